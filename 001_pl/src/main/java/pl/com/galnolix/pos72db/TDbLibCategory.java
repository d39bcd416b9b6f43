package pl.com.galnolix.pos72db;

import static pl.com.galnolix.sqldb.TSqlDbFactory.createParam;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCategory {

    /**
     * Shared across all callers of this class. Only dataExchangeCategoryValueAdd and
     * TAPICategoryValueConverter read it; every other method takes its factory as a parameter. It
     * stays null until setIdFactory is called, so those two paths need it set beforehand.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Replaces the factory for every later call of the two external-id paths that read it through
     * getIdFactory.
     */
    public static void setIdFactory(IUdrIdFactory value) {
        locIdFactory = value;
    }

    // categories - category

    private static String unActiveCategoryQuery() {
        // Soft delete. The row and its values stay in place, IsActive becomes 0 and LastUpdate
        // takes the server time. The single parameter is the CategoryId.
        return "UPDATE Category SET IsActive=0 , LastUpdate = getDate() WHERE CategoryId = ? ";
    }

    private static String selectQuery() {
        // Base select for every category read: all Category columns plus each value's id, name and
        // external id. The aliases CategoryValueName and CategoryValueExtId are the names
        // TCategoryVerticalConverter looks up. Because of the LEFT JOIN, a category with no values
        // still yields one row whose value columns are null.
        return "SELECT Category.*, CategoryValue.CategoryValueId,CategoryValue.Name as CategoryValueName, CategoryValue.ExternalId as CategoryValueExtId"
                + " FROM Category LEFT JOIN CategoryValue on Category.CategoryId=CategoryValue.CategoryId ";
    }

    private static String readQuery() {
        // A category with three values yields three rows here, all with the same CategoryId, and
        // the converter folds them into one struct.
        return selectQuery() + " WHERE Category.CategoryId=?";
    }

    private static String readCategoryByExtIdQuery() {
        // Several categories may share an ExternalId. The rows are grouped by CategoryId, newest
        // category first, so the most recently added category is the one read.
        return selectQuery() + "  WHERE Category.ExternalId=? order by Category.CategoryId desc, CategoryValue.CategoryValueId ";
    }

    // select dla verticala

    private static String readAllforverticalQuery() {
        // Sorting by CategoryId keeps each category's rows adjacent, which isNewRow depends on.
        // For example, rows with ids 4,4,7 give two structs, while unsorted rows with ids 4,7,4
        // would give three.
        return selectQuery() + " order by Category.CategoryId";
    }

    private static String readAllforverticalLastUpdateQuery() {
        // This select carries no ORDER BY. getSelectForReadingCategorySinceLastUpdate appends a
        // WHERE clause and then its own ORDER BY, and the WHERE could not follow an ORDER BY.
        return selectQuery();
    }

    private static String updateCategoryQuery(boolean hasIsActiveField) {
        // Builds only the head of the UPDATE. Callers append the remaining SET columns and the
        // WHERE clause. Parameter order is Name, then IsActive when present. For example, with
        // true the result is "UPDATE Category SET  Name=? , isActive = ? ".
        String isActiveCaluse = "";
        if (hasIsActiveField) {
            isActiveCaluse = ", isActive = ? ";
        }
        return "UPDATE Category SET  Name=? " + isActiveCaluse;
    }

    private static String updateCategoryNowDateQuery(boolean hasIsActiveField) {
        // The finished statement takes Name, [IsActive], CategoryId. LastUpdate comes from the
        // server clock.
        return updateCategoryQuery(hasIsActiveField) + " ,LastUpdate=getdate() WHERE CategoryId=?";
    }

    private static String updateCategoryWithDateQuery(boolean isLastUpdate, boolean hasIsActiveField) {
        // Parameters are Name, [IsActive], Creation, [LastUpdate], CategoryId, with LastUpdate
        // bound only when isLastUpdate is true. Otherwise the server sets it. categoryWrite's
        // existing-category branch adds its parameters in exactly this order.
        return isLastUpdate
                ? updateCategoryQuery(hasIsActiveField) + ",Creation=?,LastUpdate=? WHERE CategoryId=?"
                : updateCategoryQuery(hasIsActiveField) + ",Creation=?,LastUpdate=getDate() WHERE CategoryId=?";
    }

    private static String insertCategoryQuery(boolean hasIsActiveField) {
        String isActive = "";
        String isActive_value = "";
        if (hasIsActiveField) {
            isActive += ",isActive";
            isActive_value += ",?";
        } 
        // Leaves the VALUES list open after the Name and IsActive placeholders, so a caller must
        // append the date values and the closing parenthesis. For example, with true the result is
        // "INSERT INTO Category(Name,isActive,Creation,LastUpdate) VALUES(?,?".
        return "INSERT INTO Category(Name" + isActive + ",Creation,LastUpdate) VALUES(?" + isActive_value;
    }

    private static String insertCategoryNowDateQuery(boolean hasIsActiveField) {
        // Both dates come from the server clock. Parameters are Name, [IsActive].
        return insertCategoryQuery(hasIsActiveField) + ",getdate(),getdate())";
    }

    private static String insertCategoryDateQuery(boolean hasIsActiveField) {
        // Creation is bound by the caller and LastUpdate comes from the server. Parameters are
        // Name, [IsActive], Creation.
        return insertCategoryQuery(hasIsActiveField) + ",?,getDate())";
    }

    private static String insertCategoryWithIdQuery(boolean hasIsActiveField) {
        String isActive = "";
        String isActive_value = "";
        if (hasIsActiveField) {
            isActive += ",isActive";
            isActive_value += ",?";
        }
        // Same open-ended shape, but the CategoryId is inserted explicitly and bound right after
        // Name and IsActive.
        return "INSERT INTO Category(Name " + isActive + " ,CategoryId,Creation,LastUpdate) VALUES(?" + isActive_value + ",?";
    }

    private static String insertCategoryWithIdWithDateQuery(boolean isLastUpdate, boolean hasIsActiveField) {
        // Parameters are Name, [IsActive], CategoryId, Creation, then LastUpdate when isLastUpdate
        // is true. When it is false, getDate() fills LastUpdate.
        return isLastUpdate
                ? insertCategoryWithIdQuery(hasIsActiveField) + ",?,?)"
                : insertCategoryWithIdQuery(hasIsActiveField) + ",?,getDate())";
    }

    private static String getIsCategory() {
        // Existence probe for categoryWrite. It returns the stored LastUpdate, which
        // TLastUpdateConverter maps so REGENERATEDATABASE can compare dates. The caller treats an
        // ESqlDbException from this read as the category being absent.
        return "Select LastUpdate FROM Category WHERE CategoryId=?";
    }

    private static String deleteCategoryQuery() {
        return "DELETE FROM Category WHERE CategoryId=?";
    }

    private static String deleteCategoryValueQuery() {
        // Removes every value of one category by CategoryId. categoryDeleteById runs it after the
        // values' ProductCategoryValue rows and before the Category row, so referring rows go
        // before the rows they refer to.
        return "DELETE FROM CategoryValue WHERE CategoryId=?";
    }


    private static String deleteCategoryValueByCategoryValueIdQuery() {
        // Deletes a single value. categoryWrite's NORMAL reconciliation runs it after
        // deleteProductCategoryValueQuery for the same id.
        return "DELETE FROM  CategoryValue where CategoryValueId=?";
    }

    private static String deleteProductCategoryValueQuery() {

        // Removes every product link to one value, keyed by CategoryValueId.
        return "DELETE FROM ProductCategoryValue WHERE CategoryValueId=?";
    }

    private static String insertCategoryValueQuery() {

        // The value id is left to the database. Parameters are Name, CategoryId.
        return "INSERT INTO CategoryValue(Name,CategoryId) VALUES(?,?)";
    }

    private static String insertCategoryValueWithIdQuery() {

        // Used by the synchronization modes to keep a source's value id. Parameters are Name,
        // CategoryId, CategoryValueId.
        return "INSERT INTO CategoryValue(Name,CategoryId,CategoryValueId) VALUES(?,?,?)";
    }

    private static String updateCategoryValueQuery() {

        // Matches on both ids, so a value id that belongs to another category updates nothing.
        // Parameters are Name, CategoryId, CategoryValueId.
        return "UPDATE CategoryValue SET  Name=? WHERE CategoryId=? and  CategoryvalueId=?";
    }

    private static String getIsCategoryValue() {

        // Existence probe. Callers ignore the returned row and only check whether the read throws.
        return "Select 1 from CategoryValue WHERE  CategoryValueId=?";
    }

    /**
     * Deletes one category in a single transaction and always answers with a new struct holding
     * the CategoryId and IsDeleted=true. On version 18 and above it only flags the category
     * inactive. On older versions it removes product links, then values, then the category row. On
     * any failure it rolls back and rethrows as ESqlDbException. The finally releases the resource
     * when closeResourceAfterExec is set, whether or not the delete succeeded.
     */
    public static UdrStruct categoryDeleteById(UdrIdentifier value, ISqlDbResource resource, IUdrIdFactory idFactory,
            TDbLibVersionControlBase.VersionOfDatabase currentVersion,
            boolean closeResourceAfterExec) throws ESqlDbException, SqlDbNoneTransactionException {

        try {
            locStartTransaction(resource);
            // Version 18 and above keeps every row: the values and their product links survive the
            // soft delete.
            if(currentVersion.getNumberVersion() >= 18) {            
                unActiveCategoryQuery();
                TSqlDbFactory.write(
                        resource,
                        unActiveCategoryQuery(),
                        TSqlDbFactory.createOneIntIdParamList(value, idFactory),
                        "",
                        false);

                locCommitTransaction(resource); 

            } else {
                // Older schema: the category is read first to learn its value ids, because the
                // product-link delete is keyed by CategoryValueId. The read runs on the same
                // resource with release off, so the open transaction stays usable.
                UdrStruct category = TSqlDbFactory.readStructWithVertConv(resource, readQuery(),
                        TSqlDbFactory.createOneIntIdParamList(value, idFactory), new TCategoryVerticalConverter(idFactory), "", false);

                try {
                    UdrTable tabProdValues = category.getFieldTableValue("CategoryValues");
                    for (int i = 0; i < tabProdValues.getCount(); i++) {
                        UdrStruct catVal = (UdrStruct) tabProdValues.getValue(i);
                        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                        // The converter builds this identifier from the value id and then the
                        // category id, and element 0 is taken as the CategoryValueId bound to the
                        // delete.
                        int catValId = idFactory.getIntTabFromId(catVal.getFieldIdentifierValue("CategoryValueId"))[0];
                        params.add(createParam(1, catValId));
                        TSqlDbFactory.write(
                                resource,
                                deleteProductCategoryValueQuery(),
                                params,
                                "",
                                false);
                    }
                } catch (UdrException ex) {
                    // Wrapped as ESqlDbException so the outer catch below rolls back the
                    // transaction as well.
                    throw new ESqlDbException(
                            "Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById " + ex.getMessage(), ex);
                }
                // The parameter list is created again for each statement rather than shared, so
                // each write gets its own one-element list.
                TSqlDbFactory.write(
                        resource,
                        deleteCategoryValueQuery(),
                        TSqlDbFactory.createOneIntIdParamList(value, idFactory),
                        "",
                        false);

                TSqlDbFactory.write(
                        resource,
                        deleteCategoryQuery(),
                        TSqlDbFactory.createOneIntIdParamList(value, idFactory),
                        "",
                                false);
                locCommitTransaction(resource); 
            }
        } catch (SqlDbNoneTransactionException ex) {
            // Also covers a transaction that could not be started, which locStartTransaction
            // reports as SqlDbNoneTransactionException.
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById " + ex.getMessage(), ex);
        }  catch (ESqlDbException ex) {
                locRollbackTransaction(resource);
                throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCategory.categoryDeleteById " + ex.getMessage(), ex);
        } finally {
            // Runs after both success and failure. When the flag is false, the caller still owns
            // the resource.
            if (closeResourceAfterExec) {
                resource.release();
            }
        }

        // Reached only when no exception escaped. The result is built fresh, not taken from the
        // database.
        TBasicUdrStruct result = new TBasicUdrStruct();
        result.addIdentifierValue("CategoryId", value);
        result.addBooleanValue("IsDeleted", true);
        return result;
    }

    /**
     * Reads one category with all its values through TCategoryVerticalConverter. Failures are
     * rewrapped with the same message. releaseResource is passed straight to the read.
     */
    public static UdrStruct categoryReadById(UdrIdentifier value, ISqlDbResource resource, IUdrIdFactory idFactory,
            boolean releaseResource) throws ESqlDbException {

        try {
            return TSqlDbFactory.readStructWithVertConv(resource, readQuery(),
                    TSqlDbFactory.createOneIntIdParamList(value, idFactory), new TCategoryVerticalConverter(idFactory),
                    "blad ProductReadById", releaseResource);

        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Resolves an external id string to the stored category struct, which gives the dataExchange
     * methods the numeric CategoryId they need for value rows. The external id is the only bound
     * parameter.
     */
    public static UdrStruct categoryReadByExtId(String externalId, ISqlDbResource resource, IUdrIdFactory idFactory,
            boolean releaseResource) throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(createParam(1, externalId));
        try {
            return TSqlDbFactory.readStructWithVertConv(resource, readCategoryByExtIdQuery(), params,
                    new TCategoryVerticalConverter(idFactory), "blad categoryReadByExtId", releaseResource);

        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }

    }

    /**
     * Returns an iterator that yields one struct per category, ordered by CategoryId. The
     * parameter list is empty because the query has no placeholders. The final flag is fixed to
     * true here, whereas the read-by-id methods let the caller choose.
     */
    public static UdrClosableIterator categoryReadListForBuffer(IUdrIdFactory idFactory, ISqlDbResource resource)
            throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            return TSqlDbFactory.readIteratorWithVertConv(resource, readAllforverticalQuery(), params,
                    new TCategoryVerticalConverter(idFactory), true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }

    }

    /**
     * Saves a category inside one transaction and returns the struct. After an insert the struct
     * carries the generated CategoryId. In SYNCHRONIZATION_WITH_CHECK it is the row read back from
     * the database. A null CategoryId means insert. Otherwise writeMode decides between an update
     * and an insert that keeps the given id. NORMAL, SYNCHRONIZATION and
     * SYNCHRONIZATION_WITH_CHECK then write the nested values too, each by its own rules.
     * maxIdentity prefixes SET IDENTITY_INSERT ... ON so explicit ids can be written into identity
     * columns.
     */
    public static UdrStruct categoryWrite(UdrStruct category, ISqlDbResource resource, String errorMsg,
            TDbLib.WriteMode writeMode, boolean maxIdentity, IUdrIdFactory idFactory, 
            TDbLibVersionControlBase.VersionOfDatabase actualDatabaseVersion, 
            boolean releaseResource) throws ESqlDbException, SqlDbNoneTransactionException {

        try {

            locStartTransaction(resource);

            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            // Drives every Category statement below: on version 18 and above each carries the
            // IsActive column and one extra parameter.
            final boolean isProbabVersion = actualDatabaseVersion.getNumberVersion() >= 18;

            try {

                UdrIdentifier catId = category.getFieldIdentifierValue("CategoryId");
                // Receives the int returned by TSqlDbFactory.write, which the insert branch takes
                // as the new CategoryId.
                int catIdToDataExchange = -1;
                if (catId.isNull()) {

                    // insert

                    params.add(createParam(1, category.getFieldStringValue("Name")));
                    // indx counts placeholder positions. It starts at 2 because Name is parameter
                    // 1, and it shifts by one when IsActive is present.
                    int indx = 2;
                    if (isProbabVersion) {
                        // IsActive is stored as the inverse of IsDeleted: IsDeleted false binds 1
                        // and IsDeleted true binds 0.
                        params.add(createParam(indx, category.getFieldBooleanValue("IsDeleted") ? 0 : 1));
                        indx++;
                    }

                    // These three modes keep the incoming Creation date and let the server set
                    // LastUpdate. Parameters are Name, [IsActive], Creation.
                    if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION) || (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
                        params.add(createParam(indx, category.getFieldDateValue("Creation")));
                        indx++;
                        catIdToDataExchange = TSqlDbFactory.write(resource, insertCategoryDateQuery(isProbabVersion), params, errorMsg,
                                false);
                    }

                    if (writeMode == TDbLib.WriteMode.NORMAL) {
                        // NORMAL takes both dates from the server clock.
                        catIdToDataExchange = TSqlDbFactory.write(resource, insertCategoryNowDateQuery(isProbabVersion), params, errorMsg,
                                false);
                    }

                    TBasicUdrStruct struktCatId = new TBasicUdrStruct();

                    // The returned id is merged into the struct because the value writes below
                    // read CategoryId from it.
                    struktCatId.addIdentifierValue("CategoryId", idFactory.createFromInt(catIdToDataExchange));
                    category = UdrFactory.combineUdrStruct(category, struktCatId);

                } else {

                    // update

                    params.add(createParam(1, category.getFieldStringValue("Name")));
                    // Same parameter head as the insert branch: Name, then IsActive on version 18
                    // and above.
                    int indx = 2;
                    if (isProbabVersion) {
                        params.add(createParam(indx, category.getFieldBooleanValue("IsDeleted") ? 0 : 1));
                        indx++;
                    }

                    // In SYNCHRONIZATION an existing id is not updated. The row is inserted with
                    // that explicit CategoryId and the incoming Creation date, and LastUpdate
                    // comes from the server.
                    if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {

                        // Synchronizacja

                        params.add(createParam(indx, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
                        indx++;

                        params.add(createParam(indx, category.getFieldDateValue("Creation")));
                        indx++;

                        // Parameters are Name, [IsActive], CategoryId, Creation, matching
                        // insertCategoryWithIdWithDateQuery(false, ...).
                        String query = maxIdentity
                                ? " SET IDENTITY_INSERT category ON; " + insertCategoryWithIdWithDateQuery(false, isProbabVersion)
                                : insertCategoryWithIdWithDateQuery(false, isProbabVersion);
                        TSqlDbFactory.write(resource, query, params, "", false);

                        TBasicUdrStruct struktCatId = new TBasicUdrStruct();  
                        category = UdrFactory.combineUdrStruct(category, struktCatId);

                    }

                    // These two modes first probe for the category. If it is present they update
                    // it, otherwise they insert it with its own id.
                    if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {

                        // SYNCHRONIZATION_WITH_CHECK i REGENERATEDATABASE - synchronizacja z data Creation i LastUpdate

                        // musze sprawdzic czy instnieje kategoria
                        boolean existCat = true;
                        try {

                            // Reads the stored LastUpdate through the same resource without
                            // releasing it. REGENERATEDATABASE uses it to skip a write when the
                            // stored row is newer.
                            UdrStruct catValFromDb = TSqlDbFactory.readStructWithRowConv(
                                    resource,
                                    getIsCategory(),
                                    TSqlDbFactory.createOneIntIdParamList(category.getFieldIdentifierValue("CategoryId"), idFactory),
                                    new TLastUpdateConverter(),
                                    "",
                                    false);

                            // w bazie jest nowsza wersja kategorii - nic nie zapisuje
                            if ((writeMode == TDbLib.WriteMode.REGENERATEDATABASE)
                                    && catValFromDb.getFieldDateValue("LastUpdate").after(category.getFieldDateValue("LastUpdate"))) {
                                // Returns from inside the transaction block, so the transaction
                                // is committed here.
                                locCommitTransaction(resource);
                                return category;
                            }
                        } catch (ESqlDbException ex) {

                            // Any ESqlDbException from the probe, not only a missing row, sends
                            // the code to the insert path.
                            existCat = false;

                        }

                        boolean useLastUpdate = false;
                        // REGENERATEDATABASE also binds the incoming LastUpdate so the stored row
                        // keeps the source's timestamp. SYNCHRONIZATION_WITH_CHECK lets the server
                        // set it.
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            useLastUpdate = true;

                        }

                        // Insert path. Parameters are Name, [IsActive], CategoryId, Creation,
                        // [LastUpdate], in the column order of insertCategoryWithIdWithDateQuery.
                        if (!existCat) {
                            
                            params.add(createParam(indx, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
                            indx++;

                            if (useLastUpdate) {
                                params.add(createParam(indx, category.getFieldDateValue("Creation")));
                                indx++;
                                params.add(createParam(indx, category.getFieldDateValue("LastUpdate")));
                                indx++;
                            } else {

                                params.add(createParam(indx, category.getFieldDateValue("Creation")));
                                indx++;
                            }

                            // The IDENTITY_INSERT prefix is sent in the same statement text as the
                            // insert.
                            String query = maxIdentity ? " SET IDENTITY_INSERT category ON; " : "";
                            TSqlDbFactory.write(resource, query + insertCategoryWithIdWithDateQuery(useLastUpdate, isProbabVersion), params, "",
                                    false);

                            TBasicUdrStruct struktCatId = new TBasicUdrStruct();

                            category = UdrFactory.combineUdrStruct(category, struktCatId);

                        } else {

                            // Update path. CategoryId goes last because it fills the WHERE
                            // placeholder: Name, [IsActive], Creation, [LastUpdate], CategoryId.
                            params.add(createParam(indx, category.getFieldDateValue("Creation")));
                            indx++;

                            if (useLastUpdate) {
                                params.add(createParam(indx, category.getFieldDateValue("LastUpdate")));
                                indx++;
                                params.add(createParam(indx, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
                                indx++;
                            } else {

                                params.add(createParam(indx, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
                                indx++;
                            }

                            if (maxIdentity) {
                                TSqlDbFactory.write(resource,
                                        " SET IDENTITY_INSERT category ON; " + updateCategoryWithDateQuery(useLastUpdate,isProbabVersion), params,
                                        "", false);

                            } else {
                                TSqlDbFactory.write(resource, updateCategoryWithDateQuery(useLastUpdate, isProbabVersion), params, "", false);

                            }

                        }
                    }

                    // NORMAL update. CategoryId is appended last for the WHERE clause, and
                    // LastUpdate takes the server time.
                    if (writeMode == TDbLib.WriteMode.NORMAL) {
                        // Dla Normalizacji
                        params.add(createParam(indx, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
                        indx++;

                        TSqlDbFactory.write(resource, updateCategoryNowDateQuery(isProbabVersion), params, "", false);
                    }

                }

            } catch (UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji categoryWrite", ex);
            }

            // NORMAL reconciles values against the database. Incoming values with a null id are
            // inserted. Incoming values with an id are renamed. Stored values whose ids are absent
            // from the incoming table are deleted together with their product links.
            if (writeMode == TDbLib.WriteMode.NORMAL) {

                // wartości z bazy; te, których nie ma w zapisywanej strukturze, zostaną usunięte
                Map<Integer, Integer> tempVariable = new HashMap<>();
                // tempVariable is used as a set of stored value ids, with key and value equal. It
                // is filled from a read on the same resource with release off, so it runs inside
                // this transaction.
                try {
                    UdrStruct currentCat = categoryReadById(category.getFieldIdentifierValue("CategoryId"), resource, idFactory, false);
                    UdrTable catVal = currentCat.getFieldTableValue("CategoryValues");
                    for (int i = 0; i < catVal.getCount(); i++) {
                        UdrStruct gtIdeMaybe = (UdrStruct) catVal.getValue(i);
                        tempVariable.put(
                                idFactory.getIntTabFromId(gtIdeMaybe.getFieldIdentifierValue("CategoryValueId"))[0],
                                idFactory.getIntTabFromId(gtIdeMaybe.getFieldIdentifierValue("CategoryValueId"))[0]);
                    }

                } catch (UdrException ex) {
                    throw new ESqlDbException("Błąd w funkcji  pobieranie  watosci categoryWrite sortowanie", ex);
                }

                try {
                    // Without a CategoryValues field the whole reconciliation is skipped, so no
                    // stored value is deleted even though tempVariable was filled.
                    if (category.hasField("CategoryValues")) {
                        UdrTable catVal = category.getFieldTableValue("CategoryValues");
                        for (int i = 0; i < catVal.getCount(); i++) {

                            UdrStruct gtIde = (UdrStruct) catVal.getValue(i);
                            ArrayList<ISqlDbStatementParam> paramstmp = new ArrayList<ISqlDbStatementParam>();
                            UdrIdentifier prodValId = gtIde.getFieldIdentifierValue("CategoryValueId");

                            // Musze sprawdzić czy ma ID czy go nie ma
                            if (prodValId.isNull()) {
                                // Parameters are Name, CategoryId. The value id comes from the
                                // database.
                                paramstmp.add(createParam(1, gtIde.getFieldStringValue("Name")));
                                paramstmp.add(createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
                                TSqlDbFactory.write(resource, insertCategoryValueQuery(), paramstmp, errorMsg, false);

                            } else {
                                // Removing the id marks the stored value as kept, so the deletion
                                // loop below leaves it alone.
                                tempVariable.remove((Integer) idFactory.getIntTabFromId(gtIde.getFieldIdentifierValue("CategoryValueId"))[0]);

                                // Parameters are Name, CategoryId, CategoryValueId. The update
                                // matches both ids.
                                paramstmp.add(createParam(1, gtIde.getFieldStringValue("Name")));
                                paramstmp.add(createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));
                                paramstmp.add(createParam(3, idFactory.getIntTabFromId(gtIde.getFieldIdentifierValue("CategoryValueId"))[0]));

                                TSqlDbFactory.write(resource, updateCategoryValueQuery(), paramstmp, "", false);
                            }

                        }

                        // Ids still in the map were stored but not sent. For example, stored
                        // {5,7,9} against incoming ids 5 and 9 plus one new value deletes 7 and
                        // inserts one row. Product links go first, then the value.
                        for (int index : tempVariable.keySet()) {

                            ArrayList<ISqlDbStatementParam> paramstmp = new ArrayList<ISqlDbStatementParam>();
                            // Each statement gets its own one-element list holding the same value
                            // id.
                            ArrayList<ISqlDbStatementParam> paramstmpProd = new ArrayList<ISqlDbStatementParam>();
                            int prodValIdToDelete = index;
                            paramstmp.add(createParam(1, prodValIdToDelete));
                            paramstmpProd.add(createParam(1, prodValIdToDelete));
                            TSqlDbFactory.write(resource, deleteProductCategoryValueQuery(), paramstmp, "", false);
                            TSqlDbFactory.write(resource, deleteCategoryValueByCategoryValueIdQuery(), paramstmpProd, "", false);

                        }
                    }
                } catch (UdrException ex) {
                    throw new ESqlDbException("Błąd w funkcji categoryWrite", ex);
                }
            }

            // Synchronizacja wartości kategorii
            if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
                // SYNCHRONIZATION writes values without checking for existing rows and deletes
                // none. A null id is inserted with a generated id, and any other id is inserted
                // with that explicit id.
                if (category.hasField("CategoryValues")) {
                    try {
                        UdrTable catVal = category.getFieldTableValue("CategoryValues");
                        for (int i = 0; i < catVal.getCount(); i++) {

                            UdrStruct prodItemVal = (UdrStruct) catVal.getValue(i);
                            ArrayList<ISqlDbStatementParam> paramstmp = new ArrayList<ISqlDbStatementParam>();
                            UdrIdentifier caVal = prodItemVal.getFieldIdentifierValue("CategoryValueId");

                            // The first two parameters are shared by both statements. The
                            // insert-with-id path adds the value id as parameter 3.
                            paramstmp.add(createParam(1, prodItemVal.getFieldStringValue("Name")));
                            paramstmp.add(createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));

                            if (caVal.isNull()) {
                                TSqlDbFactory.write(resource, insertCategoryValueQuery(), paramstmp, errorMsg, false);
                            } else {

                                paramstmp.add(createParam(3, idFactory.getIntTabFromId(prodItemVal.getFieldIdentifierValue("CategoryValueId"))[0]));

                                // Here the IDENTITY_INSERT prefix follows maxIdentity, unlike the
                                // WITH_CHECK branch below.
                                String query = maxIdentity ? " SET IDENTITY_INSERT CategoryValue ON; " + insertCategoryValueWithIdQuery()
                                        : insertCategoryValueWithIdQuery();
                                TSqlDbFactory.write(resource, query, paramstmp, "", false);

                            }
                        }
                    } catch (UdrException ex) {
                        throw new ESqlDbException(" WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", ex);
                    }
                }
            }

            if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) {
                // WITH_CHECK probes each value id. It updates a value that exists and inserts one
                // that does not, keeping its id. No stored value is deleted.
                if (category.hasField("CategoryValues")) {

                    try {
                        UdrTable catVal = category.getFieldTableValue("CategoryValues");
                        for (int i = 0; i < catVal.getCount(); i++) {

                            UdrStruct gtIde = (UdrStruct) catVal.getValue(i);
                            ArrayList<ISqlDbStatementParam> paramstmp = new ArrayList<ISqlDbStatementParam>();

                            paramstmp.add(createParam(1, gtIde.getFieldStringValue("Name")));
                            paramstmp.add(createParam(2, idFactory.getIntFromId(category.getFieldIdentifierValue("CategoryId"))));

                            if (gtIde.getFieldIdentifierValue("CategoryValueId").isNull()) {

                                // MA nulla
                                TSqlDbFactory.write(resource, insertCategoryValueQuery(), paramstmp, errorMsg, false);
                            } else {

                                // Added before the probe so both outcomes share the list: the
                                // update and the insert-with-id both take Name, CategoryId,
                                // CategoryValueId in that order.
                                paramstmp.add(createParam(3, idFactory.getIntTabFromId(gtIde.getFieldIdentifierValue("CategoryValueId"))[0]));

                                boolean existConditon = true;
                                try {

                                    ArrayList<ISqlDbStatementParam> tempParam = new ArrayList<ISqlDbStatementParam>();
                                    tempParam.add(createParam(1, idFactory.getIntTabFromId(gtIde.getFieldIdentifierValue("CategoryValueId"))[0]));

                                    // The probe's result is discarded. Only whether it throws
                                    // matters.
                                    TSqlDbFactory.readStructWithRowConv(resource, getIsCategoryValue(), tempParam,
                                            TSqlDbFactory.createEmptyUdrRowConverter(), "", false);

                                } catch (ESqlDbException ex) {
                                    existConditon = false;
                                }

                                if (existConditon) {

                                    // update
                                    TSqlDbFactory.write(resource, updateCategoryValueQuery(), paramstmp, "", false);

                                } else {

                                    // insert
                                    String query = insertCategoryValueWithIdQuery();
                                    // In this branch the IDENTITY_INSERT prefix is chosen by the
                                    // engine type, not by maxIdentity.
                                    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                                        query = " SET IDENTITY_INSERT CategoryValue ON; " + insertCategoryValueWithIdQuery();
                                    }
                                    TSqlDbFactory.write(resource, query, paramstmp, "", false);

                                }

                            }

                        }
                    } catch (UdrException ex) {
                        throw new ESqlDbException(" WriteMode.SYNCHRONIZATION Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", ex);
                    }
                }

                try {
                    // Re-reads the category and its values inside the same transaction, so the
                    // caller gets the ids the database assigned to newly inserted values.
                    category = categoryReadById(category.getFieldIdentifierValue("CategoryId"), resource, idFactory, false);
                } catch (UdrException ex) {
                    throw new ESqlDbException(" Błąd w funkcji  [TSqlDbFactoryCategory.categoryWrite]", ex);
                }

            }
            // Commit failures are not rethrown, because locCommitTransaction prints them.
            locCommitTransaction(resource);

        } catch (SqlDbNoneTransactionException ex) {
            // A transaction that could not be started also ends here, and the rollback is still
            // attempted.
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji categoryWrite", ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(resource);
            // The stack trace is printed before wrapping, so the failure appears in the output as
            // well as in the rethrown exception.
            ex.printStackTrace();
            throw new ESqlDbException("Błąd w funkcji categoryWrite", ex);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }

        // The returned struct may differ from the argument: it can carry a new CategoryId or be
        // the re-read database row.
        return category;
    }

    /**
     * Maps the single-column result of getIsCategory to a struct with one DATE field, LastUpdate.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceColMap) { 
            // Ignores the source map and declares one output field at position 0.
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap newColMap, Object[] row) throws UdrException {
            Object[] result = new Object[1];
            // Cast to java.sql.Date, so a column value of any other type would throw
            // ClassCastException here.
            result[0] = (Date) row[newColMap.get("LastUpdate").getColumnNumber()];
            return result;
        }

    }

    /**
     * Folds the joined rows of one category into a struct with seven fields, one of which is a
     * table of value structs. Its isNewRow needs the rows grouped by CategoryId.
     */
    private static class TCategoryVerticalConverter implements UdrVerticalConverter {

        /**
         * Builds both the category identifiers and the two-part value identifiers.
         */
        IUdrIdFactory udrIdFactory;

        TCategoryVerticalConverter(IUdrIdFactory idFactory) {
            udrIdFactory = idFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceColMap) {  // konwersja columnMapy
            // convertRowList fills its result array in exactly these positions, 0 to 6.
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("CategoryId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            result.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            result.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            result.put("Name", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            result.put("CategoryValues", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.TABLE));
            result.put("Creation", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            return result;

        }

        @Override
        public Object[] convertRowList(UdrColumnMap newColMap, ArrayList<Object[]> list) throws UdrException { // konwersja na obiekty
            // Scalar fields are read from the first row only, because the Category columns repeat
            // on every joined row of the group.
            Object[] result = new Object[7];
            result[0] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(list.get(0)[newColMap.get("CategoryId").getColumnNumber()]));
            // The IsActive column decides IsDeleted only when the column exists and is non-null. A
            // missing column, as on older schemas, or a null value gives IsDeleted false.
            if((newColMap.containsKey("IsActive")) && ((list.get(0)[newColMap.get("IsActive").getColumnNumber()]) != null)){
                
                // Compared as an int after converting its string form. A value of 1 means active,
                // so IsDeleted is false. Any other value, for example 0, gives IsDeleted true.
                if(TNumbersFactory.createNumber((list.get(0)[newColMap.get("IsActive").getColumnNumber()]).toString()).asInt() == 1) {
                    result[1] = new Boolean(false); //IsDeleted
                } else {
                    result[1] = new Boolean(true); //IsDeleted 
                }  
            } else {
                
                 result[1] = new Boolean(false); //IsDeleted    
            }
            

            // Categories read here are never read-only.
            result[2] = new Boolean(false); //IsReadOnly

            result[3] = (String) (list.get(0)[newColMap.get("Name").getColumnNumber()]); // Name

            TBaseUdrTable strukttabl = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); // Tabela dl Vertyczlana

            // Rows whose CategoryValueId is null, such as the single LEFT JOIN row of a category
            // with no values, add nothing, so such a category gets an empty table.
            for (int i = 0; i < list.size(); i++) {

                // Kontrukcja struktury podwęczalnej
                TBasicUdrStruct strukt = new TBasicUdrStruct();
                if (list.get(i)[newColMap.get("CategoryValueId").getColumnNumber()] != null) {
                    // The value identifier combines two ints, the value id first and the category
                    // id second. Element 0 of getIntTabFromId is later read back as the value id.
                    strukt.addIdentifierValue("CategoryValueId",
                    udrIdFactory.createFromTwoInt(UdrFactory.getKeyIdAsInt(list.get(i)[newColMap.get("CategoryValueId").getColumnNumber()]),
                    UdrFactory.getKeyIdAsInt(list.get(i)[newColMap.get("CategoryId").getColumnNumber()])));

                    strukt.addIdentifierValue("CategoryId",
                    udrIdFactory.createFromInt(Integer.parseInt(list.get(i)[newColMap.get("CategoryId").getColumnNumber()].toString())));

                    strukt.addBooleanValue("IsDeleted", new Boolean(false)); // IsDeleted
                    strukt.addBooleanValue("IsReadOnly", new Boolean(false)); // IsReadOnly
                    // A null value name becomes an empty string, so readers of Name never see
                    // null.
                    if (list.get(i)[newColMap.get("CategoryValueName").getColumnNumber()] != null) {
                        strukt.addStringValue("Name", list.get(i)[newColMap.get("CategoryValueName").getColumnNumber()].toString());   // Name
                    } else {
                        strukt.addStringValue("Name", "");   // Name
                    }
                    strukt.addBooleanValue("IsDeleted", false); // IsDeleted
                    strukt.addBooleanValue("IsReadOnly", false); // IsReadOnly
                    strukt.addBooleanValue("IsChangeAllowed", true);

                    // Type is fixed at -1 and IsChangeAllowed at true for every value read here.
                    strukt.addIntegerValue("Type", -1);
                    // A null external id becomes an empty string.
                    // dataExchageDeleteOldCategoryValues skips empty ids, so such values are never
                    // removed by that cleanup.
                    if (list.get(i)[newColMap.get("CategoryValueExtId").getColumnNumber()] != null) {

                        strukt.addStringValue("CategoryValueExtId", list.get(i)[newColMap.get("CategoryValueExtId").getColumnNumber()].toString());
                    } else {
                        strukt.addStringValue("CategoryValueExtId", "");
                    }

                    strukttabl.addElement(strukt);   // utworzenie rekordu w tabeli dynamicznej
                }
            }

            result[4] = strukttabl;
            // Both dates are cast to java.sql.Date from the first row of the group.
            result[5] = (Date) (list.get(0)[newColMap.get("Creation").getColumnNumber()]);
            result[6] = (Date) (list.get(0)[newColMap.get("LastUpdate").getColumnNumber()]);
            return result;
        }

        @Override
        public boolean isNewRow(UdrColumnMap newColMap, Object[] row, Object[] nextRow) {
            UdrColumnMapItem mapItem = newColMap.get("CategoryId");
            // Compares the CategoryId of two consecutive rows. For example, 4 then 4 continues the
            // group and 4 then 7 closes it.
            if (UdrFactory.getKeyIdAsInt(row[mapItem.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(nextRow[mapItem.getColumnNumber()])) {
                return true;
            }
            return false;
        }

    }

    /**
     * Iterates over categories whose LastUpdate is at or after the given time, one struct per
     * category including its values. The final flag of the read is fixed to true, and
     * releaseResource is not used.
     */
    public static UdrClosableIterator categoryReadListForBufferSinceLastUpdate(ISqlDbResource resource,
            boolean releaseResource, IDateTime therianDateTimeToSinchronize, IUdrIdFactory idFactory) throws ESqlDbException {

        try {

            return TSqlDbFactory.readIteratorWithVertConv(resource, getSelectForReadingCategorySinceLastUpdate(),
                    getSelectSinceLastUpdateParam(therianDateTimeToSinchronize), new TCategoryVerticalConverter(idFactory),
                    true);

        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }

    }

    private static String getSelectForReadingCategorySinceLastUpdate() {

        String result;

        result = readAllforverticalLastUpdateQuery();
        // The comparison is inclusive, so a category changed exactly at the given time is returned
        // again.
        result = result + " WHERE Category.LASTUPDATE>=? ";
        // Sorting by LASTUPDATE still keeps a category's rows together: they all share that
        // category's LastUpdate, and CategoryId breaks ties between categories with equal times.
        // For example, (10:00,3),(10:00,3),(10:00,5) gives two groups.
        result = result + " ORDER BY Category.LASTUPDATE, Category.CategoryId ";

        return result;
    }

    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime therianDateTimeToSinchronize) {

        ArrayList<ISqlDbStatementParam> result = new ArrayList<ISqlDbStatementParam>();

        // The single placeholder is bound to the given time.
        result.add(createParam(1, therianDateTimeToSinchronize));

        return result;
    }

    private static String getCountSelectSindLastUpdate() {
        // The count is aliased Ile, and the row converter reads it into the integer field Count.
        return "Select Count(*) as Ile From Category Where LastUpdate>=?";
    }

    /**
     * Returns how many categories have LastUpdate at or after the given time. Any failure is
     * rethrown with a message naming the database controller, and the new exception carries only
     * that message, without the cause.
     */
    public static int categoryCountSinceLastUpdate(ISqlDbResource resource, IDateTime therianDateTimeToSinchronize)
            throws ESqlDbException {

        // Read before the try so the text is available to both catch blocks.
        String described = resource.getDbControllerDescription();

        try {

            UdrStruct countSleSinlast = TSqlDbFactory.readStructWithRowConv(
                    resource,
                    getCountSelectSindLastUpdate(),
                    TSqlDbFactory.createOneDateTimeParamList(therianDateTimeToSinchronize),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
                    "",
                    true);

            return countSleSinlast.getFieldIntegerValue("Count");

        } catch (UdrException e) {
            throw new ESqlDbException(
                    "[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]" + described + "Wystąpił błąd przy odczycie ilości kategorii w bazie");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(
                    "[TSqlDbFactoryCategory:categoryCountSinceLastUpdate]" + described + "Wystąpił błąd przy odczycie ilości kategorii w bazie");
        }
    }

    /**
     * Renames every category with the given ExternalId and stamps LastUpdate, without touching
     * IsActive.
     */
    private static String updateCategoryExtQuery() {
        return "UPDATE Category SET  Name=?,LastUpdate=getdate() WHERE ExternalId=?";
    }

    private static String insertCategoryWithExtIdQuery(boolean hasActiveField) {
        // On version 18 and above a new category is written as active with a literal 1, so only
        // Name and ExternalId are bound.
        String activeField = hasActiveField ? ",IsActive" : "";
        String activeValue = hasActiveField ? ",1" : "";
        return "INSERT INTO Category(Name,ExternalId,Creation,LastUpdate" + activeField + ") VALUES(?,?,getdate(),getdate()" + activeValue + ")";
    }

    private static String insertCategoryValueWithExtIdQuery() {
        // Parameter order is CategoryId, Name, ExternalId. It is the same list
        // dataExchangeCategoryValueAdd builds for the update below.
        return "INSERT INTO CategoryValue(CategoryId,Name,ExternalId) VALUES(?,?,?)";
    }

    private static String updateCategoryValueWithExtIdQuery() {
        // CategoryId and Name fill the SET and ExternalId fills the WHERE, so one three-element
        // list serves both this update and the insert above.
        return "UPDATE  CategoryValue SET CategoryId=?,Name=? where ExternalId=?";
    }

    private static String getIsExtCategory(boolean hasActiveField) {
        // On version 18 and above only active categories count as found. An inactive category with
        // the same ExternalId therefore makes dataExchangeCategoryWrite insert a new row.
        String activeField = hasActiveField? " and isActive = 1": "";
        return "Select 1 FROM Category WHERE ExternalId=?" + activeField ;
    }

    private static String getIsCategoryValueExt() {
        return "Select 1 FROM CategoryValue WHERE ExternalId=?";
    }

    private static String selectExternalCategoryValue() {
        // Supplies the two columns that TAPICategoryValueConverter maps.
        return "Select CategoryValueId,ExternalId FROM CategoryValue WHERE ExternalId=?";
    }

    private static String deleteExtCategoryValueAllQuery() {
        // Has no WHERE clause: every value row in the table becomes inactive.
        return "UPDATE CategoryValue SET IsActive=0 ";
    }

    private static String deleteExtCategoryAllQuery() {
        // Has no WHERE clause: every category row becomes inactive.
        return "UPDATE  Category  SET IsActive=0  ";
    }

    private static String deleteCategoryValueByCategoryValueExtIdQuery() {
        return "DELETE FROM  CategoryValue where ExternalId=? ";
    }

    private static String deleteProductCategoryValueByCategoryValueExtIdQuery() {
        // Removes the product links of every value with the given external id through a subquery,
        // so it must run before deleteCategoryValueByCategoryValueExtIdQuery deletes those values.
        return "DELETE FROM  ProductCategoryValue WHERE CategoryValueId "
                + "In (Select CategoryValueId FROM  CategoryValue where ExternalId=? )";
    }

    /**
     * Looks up a value by its external id and returns its CategoryValueId and ExternalId. The
     * identifier is built with the shared static factory, so setIdFactory must have been called
     * before this method.
     */
    public static UdrStruct dataExchangeCategoryReadExternalCategoryValue(String categoryValueExtId,
            ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> params_stmp = new ArrayList<ISqlDbStatementParam>();
        params_stmp.add(createParam(1, categoryValueExtId));

        try {
            return TSqlDbFactory.readStructOrNullWithRowConv(resource, selectExternalCategoryValue(), params_stmp,
                    new TAPICategoryValueConverter(), releaseResource);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    public static void dataExchangeCategoryWrite(UdrStruct categoryToWrite, TDbLibVersionControlBase.VersionOfDatabase actualDatabaseVersion,
            ISqlDbResource resource, 
            String fullLogPath,
            IUdrIdFactory idFactory,
            boolean releaseResource)
            throws ESqlDbException {
        // > 17 selects the same versions as >= 18 in categoryWrite.
        final boolean isProbabVersion = actualDatabaseVersion.getNumberVersion() > 17;
        
        try {
            try {
                locStartTransaction(resource);
                ArrayList<ISqlDbStatementParam> params_stmp = new ArrayList<ISqlDbStatementParam>();
                String catidInString = categoryToWrite.getFieldStringValue("CategoryExtId");
                boolean isFindCategory = false;
                try {
                    params_stmp.clear();
                    params_stmp.add(createParam(1, catidInString));
                    // An ESqlDbException from this probe is taken to mean no matching category,
                    // and the catch below swallows it.
                    TSqlDbFactory.readStructWithRowConv(resource, getIsExtCategory(isProbabVersion), params_stmp,
                            TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
                    isFindCategory = true;
                } catch (ESqlDbException ex) {
                    // nie istnje
                }
                if (!isFindCategory) {
                    try {
                        params_stmp.clear();
                        params_stmp.add(createParam(1, categoryToWrite.getFieldStringValue("Name")));
                        params_stmp.add(createParam(2, catidInString));
                        // Inserts a new category with the given name and external id, and both
                        // dates set by the server.
                        TSqlDbFactory.write(resource, insertCategoryWithExtIdQuery(isProbabVersion), params_stmp, "", false);
                    } catch (UdrException ex) {
                        throw new ESqlDbException("Dodanie nowej kategorii", ex);
                    }
                } else {
                    try {
                        params_stmp.clear();
                        params_stmp.add(createParam(1, categoryToWrite.getFieldStringValue("Name")));
                        params_stmp.add(createParam(2, categoryToWrite.getFieldStringValue("CategoryExtId")));
                        // The external id is read from the struct again here. It matches
                        // catidInString.
                        TSqlDbFactory.write(resource, updateCategoryExtQuery(), params_stmp, "", false);
                    } catch (UdrException ex) {
                        throw new ESqlDbException("Update kategorii", ex);
                    }
                }

                // Nie ma id, musze znaleźć id kategorii
                if (categoryToWrite.hasField("CategoryValues")) {
                    try {

                        // Read after the category upsert so even a just-inserted category
                        // resolves. With release off it stays inside this transaction.
                        UdrStruct currentCategory = categoryReadByExtId(catidInString, resource, idFactory, false);

                        // przechodzę przez tabele
                        UdrTable currrentCategoryTab = currentCategory.getFieldTableValue("CategoryValues");
                        UdrTable otehertab = categoryToWrite.getFieldTableValue("CategoryValues");

                        for (int i = 0; i < otehertab.getCount(); i++) {

                            UdrStruct catValueStruct = (UdrStruct) otehertab.getValue(i);

                            // Each incoming value is copied into a struct that also carries the
                            // category's external id, which dataExchangeCategoryValueAdd needs to
                            // find the category.
                            TBasicUdrStruct catValuestrukttmp = new TBasicUdrStruct();
                            catValuestrukttmp.addStringValue("CategoryValueExtId", catValueStruct.getFieldStringValue("CategoryValueExtId"));
                            catValuestrukttmp.addStringValue("CategoryExtId", catidInString);
                            catValuestrukttmp.addBooleanValue("IsDeleted", new Boolean(false));
                            catValuestrukttmp.addBooleanValue("IsReadOnly", new Boolean(false));
                            catValuestrukttmp.addStringValue("Name", catValueStruct.getFieldStringValue("Name"));
                            // Passing false for both flags makes the add run inside this
                            // transaction and leaves the resource open.
                            dataExchangeCategoryValueAdd(catValuestrukttmp, resource, idFactory, false, false);

                        }

                        // Stored values whose external ids did not arrive are deleted. The stored
                        // list is taken before the upserts above.
                        if (currrentCategoryTab.getCount() > 0) {
                            //Coś na serwerze jest więcej niż z portalu przyszło to muszę kod usunąć
                            dataExchageDeleteOldCategoryValues(currrentCategoryTab, otehertab, resource);

                        }
                    } catch (ESqlDbException ex) {
                        // Includes a failure of categoryReadByExtId and of any value add or
                        // delete, all of which roll back the whole category write.
                        throw new ESqlDbException("Błąd w funkcji categoryWrite - odczyt kategorii ", ex);
                    }
                }
            } catch (UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji categoryWrite - brak pola ", ex);
            }
            // Commit failures are printed by locCommitTransaction, not rethrown.
            locCommitTransaction(resource);
        } catch (SqlDbNoneTransactionException ex) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd przy dodawaniu/modyfikacji kategorii", ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd przy dodawaniu/modyfikacji kategorii", ex);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Deletes the stored values whose external ids are missing from the incoming table, together
     * with their product links. Empty ids are ignored on both sides. For example, stored {A,B,C}
     * against incoming {A,C,D} deletes B only, and D is not handled here.
     */
    private static void dataExchageDeleteOldCategoryValues(UdrTable catValFromDb, UdrTable categoryValSerwer,
            ISqlDbResource resource) throws UdrException, ESqlDbException {

        ArrayList<String> tablicaPollakow = new ArrayList<String>();
        for (int i = 0; i < catValFromDb.getCount(); i++) {

            UdrStruct catfl = (UdrStruct) catValFromDb.getValue(i);
            String idFromDb = catfl.getFieldStringValue("CategoryValueExtId");
            if (idFromDb.length() > 0) {
                tablicaPollakow.add(idFromDb);
            }

        }

        ArrayList<String> valFromLinuxDb = new ArrayList<String>();
        for (int i = 0; i < categoryValSerwer.getCount(); i++) {
            UdrStruct catfl = (UdrStruct) categoryValSerwer.getValue(i);
            String idFromlinux = catfl.getFieldStringValue("CategoryValueExtId");
            if (idFromlinux.length() > 0) {
                valFromLinuxDb.add(idFromlinux);
            }
        }

        // removeAll drops every occurrence of each incoming id, so duplicates in the stored list
        // are also kept.
        tablicaPollakow.removeAll(valFromLinuxDb);
        if (tablicaPollakow.size() > 0) {

            for (String prduduk : tablicaPollakow) {

                // znaczy tyle ze z portalu znowu coś poszło i musze tu czyścic katgorie
                boolean deleteWithProd = true;
                // Product links are removed first. No transaction of its own is started and the
                // resource is not released, so the caller's transaction covers every delete.
                boolean usTrans = false;
                boolean relseResoce = false;
                try {
                    dataExchangeCategoryValueDelete(prduduk,
                            resource,
                            deleteWithProd,
                            usTrans,
                            relseResoce);
                } catch (ESqlDbException ex) {
                    throw new ESqlDbException(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Soft-deletes every category with the given external id. Before that it removes the product
     * links of their values and stamps LastUpdate on each linked product. The read only covers
     * categories that are active or have a null IsActive and that have at least one value. The
     * final update flags all categories with that external id.
     */
    public static void dataExchangeCategoryDeleteById(String catId, TDbLibVersionControlBase.VersionOfDatabase actualDatabaseVersion,
            ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {

        // The inner join drops categories without values. Ordering by CategoryId keeps each
        // category's rows adjacent for isNewRow.
        String readQuery = "SELECT C.CategoryId as catid, CV.CategoryValueId catvalid, PCV.ProductId as prodid"
                + " FROM Category C JOIN CategoryValue CV ON(C.CategoryId = CV.CategoryId)"
                + " LEFT JOIN ProductCategoryValue PCV ON (PCV.CategoryValueId=CV.CategoryValueId)"
                + " WHERE C.ExternalId = :extid and (C.IsActive = 1 OR C.IsActive is NULL)"
                + " ORDER BY C.CategoryId,CV.CategoryValueId,PCV.ProductId";

        // Matches every category with this external id, regardless of its current IsActive value.
        String deleteCategorySQL = "UPDATE Category set isActive = 0 , lastupdate = GETDATE() WHERE externalid = :extid";
        String updateProductSQL = "UPDATE Product SET LastUpdate = GETDATE() WHERE ProductId = :prodid";
        String deleteCatValSQL = "DELETE FROM ProductCategoryValue WHERE CategoryValueId = :catvalid";

        try {
            // Turns each category's rows into a struct holding its id and a table of {catvalid,
            // products} entries, one entry per value.
            UdrVerticalConverter catReader = new UdrVerticalConverter() {
                @Override
                public boolean isNewRow(UdrColumnMap newColMap, Object[] row, Object[] nextRow) {
                    UdrColumnMapItem cat = newColMap.get("catid");
                    if (UdrFactory.getKeyIdAsInt(row[cat.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(nextRow[cat.getColumnNumber()])) {
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public UdrColumnMap convertColumnMap(UdrColumnMap sourceColMap) {
                    UdrColumnMap tabFields = UdrFactory.createColumnMap();
                    tabFields.put("CategoryId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                    tabFields.put("CategoryValue", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.TABLE));
                    return tabFields;
                }

                @Override
                public Object[] convertRowList(UdrColumnMap newColMap, ArrayList<Object[]> list) throws UdrException {
                    // Groups the rows by the catvalid column. A value linked to two products
                    // appears on two rows and ends up with a list of two product ids.
                    Map<Integer, ArrayList<Integer>> catMap = new HashMap<>();
                    for (int i = 0; i < list.size(); i++) {
                        int catid = UdrFactory.getKeyIdAsInt(list.get(i)[newColMap.get("catvalid").getColumnNumber()]);
                        ArrayList<Integer> productsTab = catMap.get(catid);
                        if (productsTab == null) {
                            productsTab = new ArrayList<>();
                        }
                        Object zwrot = list.get(i)[newColMap.get("prodid").getColumnNumber()];
                        // A null prodid comes from the LEFT JOIN when a value has no product
                        // links. The value is still kept, with an empty product list.
                        if (zwrot != null) {
                            productsTab.add((UdrFactory.getKeyIdAsInt(list.get(i)[newColMap.get("prodid").getColumnNumber()])));
                        }
                        catMap.put(catid, productsTab);
                    }

                    TBaseUdrTable catTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    // HashMap iteration order is unspecified, so the values are emitted in no
                    // particular order.
                    for (Map.Entry pair : catMap.entrySet()) {
                        TBasicUdrStruct cat = new TBasicUdrStruct();
                        cat.addIntegerValue("catvalid", (Integer) pair.getKey());

                        TBaseUdrTable prodValTab = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
                        for (Integer value : (ArrayList<Integer>) pair.getValue()) {
                            prodValTab.addElement(value);
                        }
                        cat.addTableValue("products",
                                prodValTab);
                        catTab.addElement(cat);
                    }

                    Object[] tabFields1 = {UdrFactory.getKeyIdAsInt(list.get(0)[newColMap.get("CatId").getColumnNumber()]), catTab};;
                    return tabFields1;
                }
            };
            
           

            // The iterator is opened before the transaction starts, on the same resource, with its
            // final flag false.
            UdrClosableIterator itCat = TSqlDbNamedFactory.readIteratorWithVertConv(
                    resource,
                    readQuery,
                    TSqlDbNamedFactory.createOneStringParamList("extid", catId),
                    catReader,
                    false);
            locStartTransaction(resource);
            while (itCat.next()) {
                UdrTable catValTab = itCat.getCurrentValue().getFieldTableValue("CategoryValue");
                for (int i = 0; i < catValTab.getCount(); i++) {
                    UdrStruct catValStruct = (UdrStruct) catValTab.getValue(i);
                    // Removes all product links of the value before its products are stamped.
                    TSqlDbNamedFactory.write(resource, deleteCatValSQL,
                            TSqlDbNamedFactory.createOneIntParamList("catvalid", catValStruct.getFieldIntegerValue("catvalid")),
                            "", false);

                    UdrTable prodValTab = catValStruct.getFieldTableValue("products");
                    for (int j = 0; j < prodValTab.getCount(); j++) {
                        // Each linked product gets LastUpdate set to the server time. A product
                        // linked to two values of the category is stamped twice.
                        TSqlDbNamedFactory.write(resource, updateProductSQL,
                                TSqlDbNamedFactory.createOneIntParamList("prodid", new Integer(prodValTab.getValue(j).toString())),
                                        "", false);
                    }
                }
            }
            
            // Closed before the final category update is issued on the same resource.
            itCat.close();
            TSqlDbNamedFactory.write(resource, deleteCategorySQL,
                    TSqlDbNamedFactory.createOneStringParamList("extid", catId),
                            "", false);
            // Commit failures are printed by locCommitTransaction, not rethrown.
            locCommitTransaction(resource);

        } catch (SqlDbNoneTransactionException ex) {
            // This catch rethrows without calling locRollbackTransaction.
            throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " + catId, ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " + catId, ex);
        } catch (UdrException ex) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " + catId, ex);
        } catch (Throwable ex) {
            // Any other Throwable, including runtime exceptions, is also rolled back and rethrown
            // as ESqlDbException.
            locRollbackTransaction(resource);
            throw new ESqlDbException("DataExchange - kasowanie wybranej kategorii: ExtId " + catId, ex);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Flags every value and then every category inactive, in one transaction. No rows are deleted.
     */
    public static void dataExchangeCategoryDeleteAll(ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        try {
            locStartTransaction(resource);
            TSqlDbFactory.write(
                    resource,
                    deleteExtCategoryValueAllQuery(),
                    TSqlDbFactory.createEmptyParamList(), "", false);

            TSqlDbFactory.write(
                    resource,
                    deleteExtCategoryAllQuery(),
                    TSqlDbFactory.createEmptyParamList(), "", false);
            locCommitTransaction(resource);

        } catch (SqlDbNoneTransactionException ex) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("DataExchange - kasowanie wszystkich kategorii ", ex);
        } catch (ESqlDbException ex) {
            locRollbackTransaction(resource);
            throw new ESqlDbException("DataExchange - kasowanie wszystkich kategorii ", ex);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Deletes the values with a given external id. When isProductOrientation is set, their product
     * links are deleted first. userTransaction decides whether this method starts, commits and
     * rolls back its own transaction or runs inside the caller's.
     */
    public static void dataExchangeCategoryValueDelete(String deletedCategoryExtId,
            ISqlDbResource resource,
            boolean isProductOrientation,
            boolean userTransaction,
            boolean releaseResource)
            throws ESqlDbException {
        try {
            if (userTransaction) {
                locStartTransaction(resource);
            }
            ArrayList<ISqlDbStatementParam> params_stmp = new ArrayList<ISqlDbStatementParam>();
            params_stmp.add(createParam(1, deletedCategoryExtId));
            if (isProductOrientation) {
                TSqlDbFactory.write(resource, deleteProductCategoryValueByCategoryValueExtIdQuery(), params_stmp, "", false);
                // A fresh list with the same single external-id parameter is built for the second
                // statement.
                params_stmp = new ArrayList<ISqlDbStatementParam>();
                params_stmp.add(createParam(1, deletedCategoryExtId));
            }
            TSqlDbFactory.write(resource, deleteCategoryValueByCategoryValueExtIdQuery(), params_stmp, "", false);
            if (userTransaction) {
                locCommitTransaction(resource);
            }

        } catch (SqlDbNoneTransactionException ex) {
            if (userTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Dataexchange - kasowanie wartość w kategorii", ex);
        } catch (ESqlDbException ex) {
            if (userTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Dataexchange - kasowanie wartość w kategorii", ex);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Inserts or updates a value keyed by CategoryValueExtId under the category found by
     * CategoryExtId. The same three-element parameter list serves both statements. The category's
     * numeric id is converted with the shared static factory, not the idFactory argument.
     */
    public static void dataExchangeCategoryValueAdd(UdrStruct categoryValueToWrite, ISqlDbResource resource,
            IUdrIdFactory idFactory, boolean userTransaction, boolean releaseResource) throws ESqlDbException {
        try {
            if (userTransaction) {
                locStartTransaction(resource);
            }
            try {
                // If the category cannot be read, the ESqlDbException reaches the outer catch,
                // which rolls back only when userTransaction is set.
                UdrStruct findedCAtegory = categoryReadByExtId(categoryValueToWrite.getFieldStringValue("CategoryExtId"), resource,
                        idFactory, false);
                ArrayList<ISqlDbStatementParam> params_stmp = new ArrayList<ISqlDbStatementParam>();
                boolean isFindCategoryValue = false;
                try {
                    params_stmp.clear();
                    params_stmp.add(createParam(1, categoryValueToWrite.getFieldStringValue("CategoryValueExtId")));
                    TSqlDbFactory.readStructWithRowConv(resource, getIsCategoryValueExt(), params_stmp,
                            TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
                    isFindCategoryValue = true;
                } catch (ESqlDbException ex) {
                    // nie istnje 
                }
                UdrIdentifier categoryId = findedCAtegory.getFieldIdentifierValue("CategoryId");
                params_stmp.clear();
                // getIdFactory() returns the static field, so this line requires setIdFactory to
                // have been called.
                params_stmp.add(createParam(1, getIdFactory().getIntFromId(categoryId)));
                params_stmp.add(createParam(2, categoryValueToWrite.getFieldStringValue("Name")));
                params_stmp.add(createParam(3, categoryValueToWrite.getFieldStringValue("CategoryValueExtId")));
                if (!isFindCategoryValue) {
                    TSqlDbFactory.write(resource, insertCategoryValueWithExtIdQuery(), params_stmp, "", false);
                } else {
                    TSqlDbFactory.write(resource, updateCategoryValueWithExtIdQuery(), params_stmp, "", false);
                }
            } catch (UdrException ex) { ex.printStackTrace(); }
            // A UdrException above is printed and swallowed, so execution still reaches this
            // commit.
            if (userTransaction) {
                locCommitTransaction(resource);
            }
        } catch (SqlDbNoneTransactionException ex) {
            if (userTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", ex);
        } catch (ESqlDbException ex) {
            if (userTransaction) {
                locRollbackTransaction(resource);
            }
            throw new ESqlDbException("Dataexchange - Dodanie/uaktualnienie wartość w kategorii", ex);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Both failure kinds of startTransaction come out as SqlDbNoneTransactionException, which
     * every caller catches next to ESqlDbException.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws SqlDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException ex) {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * SQLException and SqlDbOutOfResourcesException from the commit are printed, not thrown, so
     * callers see no error from a failed commit.
     */
    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rollback failures are only printed, so the exception that triggered the rollback is still
     * the one the caller rethrows.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps selectExternalCategoryValue's two columns to an IDENTIFIER and a STRING field. Ids are
     * built through the shared static factory.
     */
    private static class TAPICategoryValueConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceColMap) { // konwersja columnMapy
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("CategoryValueId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            result.put("ExternalId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            return result;

        }

        @Override
        public Object[] convertRow(UdrColumnMap newColMap, Object[] row) throws UdrException { // konwersja na obiekty
            Object[] result = new Object[2];
            // Requires setIdFactory to have been called, because getIdFactory() returns the static
            // field.
            result[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(row[newColMap.get("CategoryValueId").getColumnNumber()]));
            // Cast to String, so a column value of another type would throw ClassCastException
            // here.
            result[1] = (String) (row[newColMap.get("ExternalId").getColumnNumber()]);
            return result;
        }
    }
}
