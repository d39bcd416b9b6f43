/*
 * Reads and writes product groups in the ProductGroup table and their parent–child links in
 * ProductGroupTree. Small private builders assemble SQL text, and public methods fill positional
 * or named parameter lists from a UdrStruct and run them through TSqlDbFactory or
 * TSqlDbNamedFactory. Multi-statement writes start a transaction with locStartTransaction, then
 * end in locCommitTransaction or locRollbackTransaction. Reads turn result rows into UdrStructs
 * through the nested converter classes. Most methods release the ISqlDbResource in a finally block
 * when openTransaction is true, but several list readers release it every time.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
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
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Static helpers only; no instance state is kept, so every call depends solely on its arguments
 * and the shared id factory from JCentralDbControllerFactory.
 */
public class TDbLibProductGroup {

    /**
     * Base select for one group plus its tree links: tree gives one row per child link, and tree2
     * gives the parent link. A group with two children and one parent yields two rows; with two
     * children and two parents it yields four, because both joins multiply the rows.
     */
    private static String selectQuery() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT  ProductGroup.* , tree.childgroupid,pg1.isactive AS ChildGroupIdActive,tree2.groupid as ParentId");
        query.append(" FROM ProductGroup ");
        query.append("left join ProductGroupTree tree on (productgroup.groupId = tree.groupId)");
        // The IsActive=1 test sits in the ON clause, so an inactive child keeps its row and only
        // pg1.isactive comes back NULL; the vertical converter turns that NULL into
        // ChildGroupIdActive FALSE.
        query.append(" left join ProductGroup pg1 on (pg1.groupId = tree.childgroupid and pg1.IsActive=1)");
        // tree2 matches rows where this group is the child, so tree2.groupid is its parent id, or
        // NULL for a top-level group.
        query.append(" left join ProductGroupTree tree2 on(productgroup.groupId = tree2.childgroupId)");
        return query.toString();
    }

    /**
     * All rows returned share one GroupId, so the vertical converter folds them into a single
     * struct.
     */
    private static String readQuery() {
        StringBuilder query = new StringBuilder();
        query.append(selectQuery()).append(" WHERE ProductGroup.GroupId=? ");
        return query.toString();
    }

    private static String readAllQuery() {
        StringBuilder query = new StringBuilder();
        query.append(selectQuery()).append("WHERE isActive =1 ");
        return query.toString();
    }

    /**
     * Returns an unfinished statement: the VALUES list is left open after the 3 or 6 placeholders,
     * and each caller appends the Creation and LastUpdate values and the closing parenthesis. With
     * customerFields the first six placeholders are IsActive, Name, ExternalId, CustomerAge,
     * QuantityRequired, WeightRequired, which is the order addParams fills.
     */
    private static String insertQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ProductGroup(IsActive,Name,ExternalId");
        if (customerFields) {
            query.append(",CustomerAge,QuantityRequired,WeightRequired");
        }
        query.append(",Creation,LastUpdate) VALUES(?,?,?");
        if (customerFields) {
            query.append(",?,?,?");
        }

        return query.toString();
    }

    /**
     * Both dates come from the database server clock, so only the 3 or 6 parameters from addParams
     * are bound.
     */
    private static String insertNowDateQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append(insertQuery(customerFields));
        query.append(",getdate(),getdate())");
        return query.toString();
    }

    /**
     * Binds Creation and LastUpdate as parameters 4 and 5, or 7 and 8 with customer fields.
     */
    private static String insertWithLastUpdateQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append(insertQuery(customerFields)).append(",?,?)");
        return query.toString();
    }

    /**
     * Only Creation is bound (parameter 4 or 7); LastUpdate is set by the server.
     */
    private static String insertWithDateQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append(insertQuery(customerFields));
        query.append(",?,getDate())");
        return query.toString();
    }

    /**
     * GroupId is the last column, so the explicit id is always the final parameter. With
     * regeneratedatabase all three trailing values are bound (Creation, LastUpdate, GroupId);
     * otherwise LastUpdate comes from getDate() and only Creation and GroupId are bound.
     */
    private static String insertWithIdAndDateQuery(boolean regeneratedatabase, boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ProductGroup(IsActive,Name,ExternalId,");
        if (customerFields) {
            query.append("CustomerAge,QuantityRequired,WeightRequired,");
        }
        query.append("Creation,LastUpdate,GroupId) VALUES(?,?,?");
        if (customerFields) {
            query.append(",?,?,?");
        }

        if (regeneratedatabase) {
            query.append(",?,?,?)");
        } else {
            query.append(",?,getDate(),?)");
        }
        return query.toString();
    }

    /**
     * SET clause only, with no WHERE; the three callers append the LastUpdate handling and the
     * GroupId condition. Parameter positions match addParams, so the same list serves inserts and
     * updates.
     */
    private static String updateQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE ProductGroup SET IsActive=?,Name=?,ExternalId=? ");
        if (customerFields) {
            query.append(", CustomerAge = ? ,QuantityRequired = ? ,WeightRequired = ?");

        }

        return query.toString();
    }

    /**
     * GroupId becomes parameter 4, or 7 with customer fields.
     */
    private static String updateNowDateQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append(updateQuery(customerFields));
        query.append(",LastUpdate=getdate() WHERE GroupId=?");
        return query.toString();
    }

    /**
     * Binds LastUpdate at 4 or 7 and GroupId right after it.
     */
    private static String updateWithLastDateQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append(updateQuery(customerFields)).append(",LastUpdate=? WHERE GroupId=?");
        return query.toString();
    }

    /**
     * Creation is always rewritten from the struct. LastUpdate is bound only when
     * regeneratedatabase is true, which shifts GroupId from position 5 to 6 (or 8 to 9 with
     * customer fields).
     */
    private static String updateWithDateQuery(boolean regeneratedatabase, boolean customerFields) {
        StringBuilder query = new StringBuilder();
        if (regeneratedatabase) {
            query.append(updateQuery(customerFields)).append(",Creation=?,LastUpdate=? WHERE GroupId=?");
        } else {
            query.append(updateQuery(customerFields)).append(",Creation=?,LastUpdate=getDate() WHERE GroupId=?");

        }
        return query.toString();
    }

    /**
     * Soft delete: the row stays and only IsActive drops to 0, so reads that filter on IsActive=1
     * stop returning it.
     */
    private static String deleteQuery() {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE ProductGroup SET  IsActive=0").append(" WHERE GroupId=?");
        return query.toString();
    }

    /**
     * Returns the stored LastUpdate for an id; the write path uses it both as an existence test
     * and for the timestamp comparison.
     */
    private static String getIsProductGroup() {
        StringBuilder query = new StringBuilder();
        query.append("Select LastUpdate from ProductGroup WHERE GroupId=?");
        return query.toString();
    }

    /**
     * Removes every link where this group is the parent, i.e. all its child links.
     */
    private static String deleteProductGroupTreeQuery() {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ProductGroupTree WHERE GroupId= ? ");
        return query.toString();
    }

    /**
     * Removes one specific parent–child pair.
     */
    private static String deleteProductGroupTreeWithChildQuery() {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ProductGroupTree WHERE GroupId= ? AND ChildGroupId=?");
        return query.toString();
    }

    /**
     * Removes every link where this group is the child, i.e. all its parent links.
     */
    private static String deleteProductGroupByChildTreeQuery() {
        StringBuilder query = new StringBuilder();
        query.append("DELETE FROM ProductGroupTree WHERE ChildGroupId= ? ");
        return query.toString();
    }

    /**
     * GroupId is the parent and ChildGroupId the child, matching how selectQuery reads tree and
     * tree2.
     */
    private static String insertProductGroupTree() {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ProductGroupTree( GroupId, ChildGroupId) VALUES (?, ?)");
        return query.toString();
    }

    /**
     * Matches any Product row carrying this GroupId; no other Product column is checked.
     */
    private static String isConntectedNonDeletedProductWithProductGroup() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT 1 FROM Product ");
        query.append("WHERE GroupId = ? ");
        return query.toString();
    }

    /**
     * Refuses the delete when a product references the group, otherwise soft-deletes it in its own
     * transaction and returns a struct with ProductGroupId and IsDeleted=true. The reference check
     * runs before the transaction starts.
     */
    public static UdrStruct productGroupDeleteById(UdrIdentifier identifierValue, ISqlDbResource sqlResource, boolean openTransaction) throws EDbNoneTransactionException, ESqlDbException {

        UdrStruct outputStruct = null;

        try {
            {
                /* sprawdzamy czy towar istnieje */
                boolean isAssociatedWithProduct = false;
                try {
                    // A successful read means at least one Product row exists; any ESqlDbException
                    // from the read is taken to mean no such row.
                    ArrayList<ISqlDbStatementParam> udrParams = TSqlDbFactory.createOneIntIdParamList(identifierValue, JCentralDbControllerFactory.getUdrIdFactory());
                    TSqlDbFactory.readStructWithRowConv(sqlResource, TDbLibProductGroup.isConntectedNonDeletedProductWithProductGroup(), udrParams, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
                } catch (ESqlDbException exception) {
                    // Reached only when the read found no Product row, so the flag true here lets
                    // the delete go on.
                    isAssociatedWithProduct = true;
                }
                // Reached when the read succeeded, meaning a product still uses the group; the
                // exception leaves before any transaction is opened.
                if (!isAssociatedWithProduct) {
                    throw new ESqlDbException("Nie mo\u017cna usun\u0105\u0107 asortymentu gdy\u017c jest powi\u0105zany z nim towar");
                }
            }

            // Everything inside this block is undone by the rollback in the catch if any step
            // fails.
            try {
                /* rozpoczynamy transakcje */
                TDbLibProductGroup.locStartTransaction(sqlResource);

                /* oznaczamy asortyment jako usuniety */
                String queryString = TDbLibProductGroup.deleteQuery();
                ArrayList<ISqlDbStatementParam> udrParams = TSqlDbFactory.createOneIntIdParamList(identifierValue, JCentralDbControllerFactory.getUdrIdFactory());
                // The commit below makes this update permanent.
                TSqlDbFactory.write(sqlResource, queryString, udrParams, "", false);

                // Built before the commit, but returned only if the commit does not throw.
                TBasicUdrStruct resultStruct = new TBasicUdrStruct();
                resultStruct.addIdentifierValue("ProductGroupId", identifierValue);
                resultStruct.addBooleanValue("IsDeleted", true);

                outputStruct = resultStruct;

                /* zatwierdzamy transakcje */
                TDbLibProductGroup.locCommitTransaction(sqlResource);

            } catch (Throwable exception) {
                /*cofamy wykonane zmiany i rzucamy wyjatek o przerwaniu rozpoczętych operacji*/
                TDbLibProductGroup.locRollbackTransaction(sqlResource);
                // Catching Throwable also covers the IllegalStateException from a failed commit,
                // so every failure is rolled back and rethrown as ESqlDbException with the cause
                // kept.
                throw new ESqlDbException("B\u0142\u0105d podczas usuwania asortymentu: " + exception.getMessage(), exception);
            }
        } finally {
            // The resource is released here even when the refusal exception was thrown.
            if (openTransaction) {
                sqlResource.release();
            }
        }

        return outputStruct;
    }

    /**
     * Reads one group with its children and parent through the vertical converter; openTransaction
     * is passed to the read and also decides the release in finally.
     */
    public static UdrStruct productGroupReadById(IUdrIdFactory idFactory, UdrIdentifier identifierValue, ISqlDbResource sqlResource, boolean openTransaction) throws ESqlDbException {
        UdrStruct outputStruct = null;
        try {

            String queryString = TDbLibProductGroup.readQuery();
            ArrayList<ISqlDbStatementParam> udrParams = TSqlDbFactory.createOneIntIdParamList(identifierValue, idFactory);
            UdrVerticalConverter converter = new TProductGroupUdrVerticalConverter(idFactory);
            // The string argument is the error text used by the read.
            outputStruct = TSqlDbFactory.readStructWithVertConv(sqlResource, queryString, udrParams, converter, "blad ProductReadById", openTransaction);
        } finally {
            if (openTransaction) {
                sqlResource.release();

            }
        }
        return outputStruct;
    }

    /**
     * Reads every group with no filter and no ORDER BY, so whether one group's rows arrive
     * together depends on the database's row order.
     */
    public static UdrClosableIterator productGroupReadListForBuffer(IUdrIdFactory idFactory, ISqlDbResource sqlResource) throws ESqlDbException {
        UdrClosableIterator outputList = null;
        try {
            ArrayList<ISqlDbStatementParam> udrParams = new ArrayList<ISqlDbStatementParam>();
            String queryString = TDbLibProductGroup.selectQuery();
            UdrVerticalConverter converter = new TProductGroupUdrVerticalConverter(idFactory);
            outputList = TSqlDbFactory.readIteratorWithVertConv(sqlResource, queryString, udrParams, converter, true);
        } finally {
            // The resource is released unconditionally once the iterator has been created.
            sqlResource.release();
        }
        return outputList;

    }

    /**
     * Fills parameters 1–3 (IsActive, Name, ExternalId), plus 4–6 when customerFields is true, in
     * the column order of insertQuery and updateQuery.
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct struct, boolean customerFields) throws UdrException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {

            // The struct stores the inverse flag: IsDeleted true becomes IsActive 0, and false
            // becomes 1.
            int activ = struct.getFieldBooleanValue("IsDeleted") ? 0 : 1;
            params.add(TSqlDbFactory.createParam(1, activ));
            params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Name")));

            // A struct without ExternalId still binds parameter 3, as an empty string, so the
            // placeholder count never changes.
            if (struct.hasField("ExternalId")) {
                params.add(TSqlDbFactory.createParam(3, struct.getFieldStringValue("ExternalId")));
            } else {
                params.add(TSqlDbFactory.createParam(3, ""));
            }

            // Callers set customerFields only when CustomerAge and both required flags are present
            // and non-null, so these reads return values.
            if (customerFields) {
                params.add(TSqlDbFactory.createParam(4, struct.getFieldIntegerValue("CustomerAge")));

                // Booleans are stored as integers 1 or 0 in the QuantityRequired and
                // WeightRequired columns.
                if (struct.getFieldBooleanValue("isQuantityRequired")) {
                    params.add(TSqlDbFactory.createParam(5, new Integer(1)));
                } else {
                    params.add(TSqlDbFactory.createParam(5, new Integer(0)));
                }

                if (struct.getFieldBooleanValue("isWeightRequired")) {
                    params.add(TSqlDbFactory.createParam(6, new Integer(1)));
                } else {
                    params.add(TSqlDbFactory.createParam(6, new Integer(0)));
                }
            }

        } catch (UdrException e) {
            throw e;
        }
        return params;
    }

    /**
     * Inserts or updates one group depending on whether ProductGroupId is null and on writeMode,
     * then optionally replaces its child links and its parent link, all in one transaction.
     * Returns the struct; after an insert it also carries the new ProductGroupId. The transaction
     * is started before the try, so a failure to start propagates as EDbNoneTransactionException
     * and no rollback is attempted.
     */
    public static UdrStruct productGroupWrite(UdrStruct struct, ISqlDbResource sqlResource, String infoText, TDbLib.WriteMode writeMode, boolean identityInsert, boolean openTransaction) throws EDbControllerException, EDbNoneTransactionException {

        /* rozpoczynamy transakcje */
        TDbLibProductGroup.locStartTransaction(sqlResource);
        /* poczatkowa macierz paramatrow */
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        try {
            /*sprawdzamy czy przyszlo pole CustomerAge*/
            boolean customerFields = false;

            // All six checks must pass. For example, a struct with CustomerAge but a null
            // isWeightRequired writes only the three base columns and leaves the stored customer
            // values untouched.
            if (struct.hasField("CustomerAge")) {
                if (struct.getFieldIntegerValue("CustomerAge") != null) {
                    if (struct.hasField("isQuantityRequired")) {
                        if (struct.getFieldBooleanValue("isQuantityRequired") != null) {
                            if (struct.hasField("isWeightRequired")) {
                                if (struct.getFieldBooleanValue("isWeightRequired") != null) {
                                    customerFields = true;
                                }
                            }
                        }
                    }
                }
            }

            // A null identifier selects the insert branch. Otherwise the group is written under
            // the given id, either as an update or as an insert with an explicit id, depending on
            // the mode.
            UdrIdentifier product_groupIdentifier = struct.getFieldIdentifierValue("ProductGroupId");
            int productId = -1;

            /* wypelniamy macierz parametrow */
            params = addParams(struct, customerFields);

            // New group: the database assigns the id.
            if (product_groupIdentifier.isNull()) {

                // The synchronization-type modes keep the caller's Creation date; LastUpdate comes
                // from the server.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION || writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    // Parameter position follows the 3 or 6 values from addParams: 4 without
                    // customer fields, 7 with them.
                    params.add(TSqlDbFactory.createParam(customerFields ? 7 : 4, struct.getFieldDateValue("Creation")));
                    String queryString = TDbLibProductGroup.insertWithDateQuery(customerFields);
                    // The int returned by write is taken as the new group's id.
                    productId = TSqlDbFactory.write(sqlResource, queryString, params, infoText, false);
                }

                // A new group in NORMAL mode gets both dates from the server clock.
                if (writeMode == TDbLib.WriteMode.NORMAL) {
                    String queryString = TDbLibProductGroup.insertNowDateQuery(customerFields);
                    productId = TSqlDbFactory.write(sqlResource, queryString, params, infoText, false);
                }
                
                /* dodajemy do struktury utworzone przez bazę ID potrzebne do utworzenia drzewa*/
                TBasicUdrStruct temporaryStruct = new TBasicUdrStruct();
                // Combining adds the generated id to the struct so that the caller sees it and the
                // tree writes below can use it.
                temporaryStruct.addIdentifierValue("ProductGroupId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(productId));
                struct = UdrFactory.combineUdrStruct(struct, temporaryStruct);
                // The tree and parent writes below use this identifier, not the null one read
                // earlier.
                product_groupIdentifier = temporaryStruct.getFieldIdentifierValue("ProductGroupId");

            } /* nie ma ID */ else {

                // SYNCHRONIZATION with a known id always inserts a row with that id; it never
                // updates.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
                    // Creation goes at 4 or 7 and GroupId right after it, matching
                    // insertWithIdAndDateQuery(false, ...), where LastUpdate is getDate().
                    int x = customerFields ? 7 : 4;
                    params.add(TSqlDbFactory.createParam(x, struct.getFieldDateValue("Creation")));
                    x++;
                    params.add(TSqlDbFactory.createParam(x, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(struct.getFieldIdentifierValue("ProductGroupId"))));

                    String queryString;
                    // SET IDENTITY_INSERT ON is sent in the same batch so that SQL Server accepts
                    // an explicit value for the identity GroupId column.
                    if (identityInsert) {
                        queryString = " SET IDENTITY_INSERT productgroup ON; " + TDbLibProductGroup.insertWithIdAndDateQuery(false, customerFields);
                    } else {
                        queryString = TDbLibProductGroup.insertWithIdAndDateQuery(false, customerFields);
                    }
                    TSqlDbFactory.write(sqlResource, queryString, params, "", false);
                }

                // These two modes first check whether the id exists and then choose between update
                // and insert.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {

                    boolean isProductGroup = false;
                    UdrStruct outStruct = null;
                    try {

                        // TLastUpdateConverter exposes the stored LastUpdate as a Date; a missing
                        // row surfaces as ESqlDbException.
                        outStruct = TSqlDbFactory.readStructWithRowConv(sqlResource, TDbLibProductGroup.getIsProductGroup(), TSqlDbFactory.createOneIntIdParamList(struct.getFieldIdentifierValue("ProductGroupId"), JCentralDbControllerFactory.getUdrIdFactory()), new TLastUpdateConverter(), "", false);
                        // Reached only when the row was read, so the group already exists.
                        isProductGroup = true;


                        /*jesli write mode jest REGENERATEDATABASE, i data wpisana do struktury jest starsza
                         * od tej już istniejącej, to nie nadpisujemy
                         * jesli SYNCHRONIZATION_WITH_CHECK, to nadpisujemy zawsze
                         */

                        if (TDbLib.WriteMode.REGENERATEDATABASE == writeMode) {
                            // Only REGENERATEDATABASE compares timestamps;
                            // SYNCHRONIZATION_WITH_CHECK overwrites unconditionally.
                            Date oldDate = outStruct.getFieldDateValue("LastUpdate");
                            Date inputDate = struct.getFieldDateValue("LastUpdate");
                            // Example: stored 2 May and input 1 May means the database copy is
                            // newer, so the write is skipped. If the dates are equal, after() is
                            // false and the row is rewritten.
                            if (oldDate.after(inputDate)) {
                                // The skip still commits the open transaction, and the struct goes
                                // back unchanged; tree and parent links are not touched.
                                TDbLibProductGroup.locCommitTransaction(sqlResource);
                                return struct;
                            }

                        }


                    } catch (ESqlDbException exception) {
                        /*jesli nie istnieje to w wyniku zwrocony zostanie wyjatek ESqlDbException*/

                        isProductGroup = false;
                    }

                    /*pobieramy index do kolnki Creation. Jesli mamy customerFields - index=7*/
                    int x = customerFields ? 7 : 4;
                    // Creation is bound for both the insert and the update forms; the parameter
                    // lists of both statements agree up to here.
                    params.add(TSqlDbFactory.createParam(x, struct.getFieldDateValue("Creation")));
                    x++;
                    /*teraz sprawdzamy czy chcemy regenerowac baze na podstawie date utworzenia
                     * jesli tak to mamy jeszcze pole LastUpdate
                     */
                    boolean withDate = false;
                    // In REGENERATEDATABASE the incoming LastUpdate is kept too, so the order
                    // becomes Creation, LastUpdate, GroupId at 4,5,6 or 7,8,9. In the other mode
                    // it is Creation, GroupId at 4,5 or 7,8.
                    if (TDbLib.WriteMode.REGENERATEDATABASE == writeMode) {
                        params.add(TSqlDbFactory.createParam(x, struct.getFieldDateValue("LastUpdate")));
                        x++;
                        params.add(TSqlDbFactory.createParam(x, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(struct.getFieldIdentifierValue("ProductGroupId"))));
                        withDate = true;
                    } else {
                        params.add(TSqlDbFactory.createParam(x, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(struct.getFieldIdentifierValue("ProductGroupId"))));
                    }

                    String queryString;
                    // withDate picks the query variant whose placeholders match the parameters
                    // bound above.
                    if (!isProductGroup) {
                        if (identityInsert) {
                            queryString = " SET IDENTITY_INSERT productgroup ON; " + TDbLibProductGroup.insertWithIdAndDateQuery(withDate, customerFields);

                        } else {
                            queryString = TDbLibProductGroup.insertWithIdAndDateQuery(withDate, customerFields);
                        }

                        // The value returned by write replaces ProductGroupId in the struct below.
                        productId = TSqlDbFactory.write(sqlResource, queryString, params, "", false);

                        /*dodajemy aktualnie zapisane ID dan i do pozniejszego ich zwrocenia*/
                        TBasicUdrStruct temporaryStruct = new TBasicUdrStruct();
                        temporaryStruct.addIdentifierValue("ProductGroupId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(productId));
                        struct = UdrFactory.combineUdrStruct(struct, temporaryStruct);
                    } /* zmiana danych towaru, odnowienie towaru który wystepuje w bazie*/ else {

                        // An existing row is updated under the same parameter list that the insert
                        // would have used.
                        queryString = TDbLibProductGroup.updateWithDateQuery(withDate, customerFields);
                        productId = TSqlDbFactory.write(sqlResource, queryString, params, "", openTransaction);

                    }
                }

                // NORMAL with an id is a plain update with a server LastUpdate; Creation is not
                // touched.
                if (writeMode == TDbLib.WriteMode.NORMAL) {

                    // GroupId directly follows the base parameters, matching updateNowDateQuery.
                    int x = customerFields ? 7 : 4;
                    params.add(TSqlDbFactory.createParam(x, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(struct.getFieldIdentifierValue("ProductGroupId"))));

                    String queryString = TDbLibProductGroup.updateNowDateQuery(customerFields);
                    productId = TSqlDbFactory.write(sqlResource, queryString, params, "", false);
                }
            }

            // A ProductGroupTree field replaces the group's child links completely: all old links
            // are deleted, then one link is inserted per table row. An empty table leaves the
            // group with no children.
            if (struct.hasField("ProductGroupTree")) {

                // The delete runs before the inserts, so links that were dropped from the table do
                // not survive.
                TSqlDbFactory.write(sqlResource, TDbLibProductGroup.deleteProductGroupTreeQuery(), TSqlDbFactory.createOneIntIdParamList(product_groupIdentifier, JCentralDbControllerFactory.getUdrIdFactory()), "", false);

                UdrTable child_group_table = struct.getFieldTableValue("ProductGroupTree");

                // Each element must be a struct holding ChildGroupId; its GroupId field, if
                // present, is ignored and the current group is used as the parent.
                for (int i = 0; i < child_group_table.getCount(); i++) {

                    ArrayList<ISqlDbStatementParam> tree_params = new ArrayList<ISqlDbStatementParam>();

                    UdrStruct child_group_struct = (UdrStruct) child_group_table.getValue(i);

                    tree_params.add(TSqlDbFactory.createParam(1, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(product_groupIdentifier)));
                    // Parameter 1 is the parent (this group) and 2 the child, the column order of
                    // insertProductGroupTree.
                    tree_params.add(TSqlDbFactory.createParam(2, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(child_group_struct.getFieldIdentifierValue("ChildGroupId"))));

                    TSqlDbFactory.write(sqlResource, TDbLibProductGroup.insertProductGroupTree(), tree_params, "", false);
                }
            }

            // ParentId replaces this group's parent links with a single link. A null ParentId
            // only removes the existing parent links.
            if (struct.hasField("ParentId")) {

                // Despite the local name, this holds the parent id; the group itself is bound as
                // the child below.
                UdrIdentifier child_group_id = struct.getFieldIdentifierValue("ParentId");
                TSqlDbFactory.write(sqlResource, TDbLibProductGroup.deleteProductGroupByChildTreeQuery(), TSqlDbFactory.createOneIntIdParamList(product_groupIdentifier, JCentralDbControllerFactory.getUdrIdFactory()), "", false);
                // The delete above runs either way, so a null ParentId leaves the group with no
                // parent link.
                if (child_group_id != null) {
                ArrayList<ISqlDbStatementParam> tree_params = new ArrayList<ISqlDbStatementParam>();

                tree_params.add(TSqlDbFactory.createParam(1, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(child_group_id)));
                tree_params.add(TSqlDbFactory.createParam(2, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(product_groupIdentifier)));

                TSqlDbFactory.write(sqlResource, TDbLibProductGroup.insertProductGroupTree(), tree_params, "", false);
                }
            }

            /* zatwierdzamy transakcje */
            TDbLibProductGroup.locCommitTransaction(sqlResource);

        } catch (UdrException exception) {
            // Rolling back here also undoes any tree writes made before the failure.
            TDbLibProductGroup.locRollbackTransaction(sqlResource);
            throw new EDbControllerException("Błąd w funkcji TDbLibProductGroup.productGroupWrite " + exception.getMessage(), exception);

        } catch (ESqlDbException exception) {
            /* bład kwerend */
            TDbLibProductGroup.locRollbackTransaction(sqlResource);
            throw new EDbControllerException("Błąd w funkcji TDbLibProductGroup.productGroupWrite " + exception.getMessage(), exception);
        } finally {
            // The release runs on every exit path, including the early return after the
            // REGENERATEDATABASE date check.
            if (openTransaction) {
                sqlResource.release();
            }

        }

        // The returned struct is the caller's input, extended with ProductGroupId after an insert.
        return struct;
    }

    /**
     * Links childId under parentId, or detaches childId from all parents when parentId is null. A
     * null childId does nothing. Only the linking case runs inside a transaction.
     */
    public static void productGroupWriteTree(Integer parentId, Integer childId, ISqlDbResource sqlResource, boolean openTransaction) throws EDbNoneTransactionException, ESqlDbException, UdrException {

        try {

            /*poczatkowa macierz paramatrow */
            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

            /* usuwamy podkategorie z tabeli */
            if (parentId == null && childId != null) {
                // Detach case: removes every link where childId is the child. It runs before any
                // transaction has been started in this method.
                params.add(TSqlDbFactory.createParam(1, childId));
                TSqlDbFactory.write(sqlResource, TDbLibProductGroup.deleteProductGroupByChildTreeQuery(), params, "", true);
                return;
            }

            // A null childId with any parentId is a no-op, though the finally still releases when
            // openTransaction is true.
            if (childId == null) {
                return;
            }

            /* rozpoczynamy transakcje */
            TDbLibProductGroup.locStartTransaction(sqlResource);

            // The same pair is deleted first, inside the transaction, so that the insert does not
            // add a second link for a pair that is already stored.
            params.add(TSqlDbFactory.createParam(1, parentId));
            params.add(TSqlDbFactory.createParam(2, childId));
            TSqlDbFactory.write(sqlResource, TDbLibProductGroup.deleteProductGroupTreeWithChildQuery(), params, "", false);

            params.add(TSqlDbFactory.createParam(1, parentId));
            params.add(TSqlDbFactory.createParam(2, childId));
            // The commit below covers both the delete and the insert.
            TSqlDbFactory.write(sqlResource, TDbLibProductGroup.insertProductGroupTree(), params, "", false);

            /* zatwierdzamy transakcje */
            TDbLibProductGroup.locCommitTransaction(sqlResource);


        } catch (Throwable exception) {
            /*cofamy wykonane zmiany i rzucamy wyjątek o przerwaniu rozpoczetych operacji*/
            TDbLibProductGroup.locRollbackTransaction(sqlResource);
            // Every failure is rolled back and rethrown as ESqlDbException.
            throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.productGroupWriteTree " + exception.getMessage(), exception);
        } finally {
            if (openTransaction) {
                sqlResource.release();
            }
        }
    }

    /**
     * Same shape as productGroupWrite, but Creation and LastUpdate both come from the lastUpdate
     * argument instead of the struct or the server clock, and there is no write mode. A null id
     * inserts, any other id updates.
     */
    public static UdrStruct productGroupWriteWithLastUpdate(UdrStruct struct, IDateTime lastUpdate, ISqlDbResource sqlResource, String infoText, boolean identityInsert, boolean openTransaction) throws EDbControllerException, EDbNoneTransactionException {

        /* rozpoczynamy transkcje */
        TDbLibProductGroup.locStartTransaction(sqlResource);
        /* poczatkowa macierz paramatrow */
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        try {
            /*sprawdzamy czy przyszlo pole CustomerAge*/
            boolean customerFields = false;

            if (struct.hasField("CustomerAge")) {
                if (struct.getFieldIntegerValue("CustomerAge") != null) {
                    if (struct.hasField("isQuantityRequired")) {
                        if (struct.getFieldBooleanValue("isQuantityRequired") != null) {
                            if (struct.hasField("isWeightRequired")) {
                                if (struct.getFieldBooleanValue("isWeightRequired") != null) {
                                    customerFields = true;
                                }
                            }
                        }
                    }
                }
            }

            UdrIdentifier productGroupIdentifier = struct.getFieldIdentifierValue("ProductGroupId");
            int productId = -1;

            /* wypelniamy macierz parametrow */
            params = addParams(struct, customerFields);

            if (productGroupIdentifier.isNull()) {

                // For a new row, the same lastUpdate value is bound twice, as Creation and as
                // LastUpdate, at 4 and 5 or 7 and 8.
                int x = customerFields ? 7 : 4;
                params.add(TSqlDbFactory.createParam(x, lastUpdate));
                x++;
                params.add(TSqlDbFactory.createParam(x, lastUpdate));

                // The VALUES list from insertQuery is closed by the two extra placeholders.
                String queryString = TDbLibProductGroup.insertWithLastUpdateQuery(customerFields);
                productId = TSqlDbFactory.write(sqlResource, queryString, params, infoText, false);

                /* dodajemy utworzone przez bazę ID*/
                TBasicUdrStruct temporaryStruct = new TBasicUdrStruct();
                temporaryStruct.addIdentifierValue("ProductGroupId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(productId));
                struct = UdrFactory.combineUdrStruct(struct, temporaryStruct);
                productGroupIdentifier = temporaryStruct.getFieldIdentifierValue("ProductGroupId");

            } /* nie ma ID */ else {

                // The update binds LastUpdate and then GroupId; Creation stays as stored.
                int x = customerFields ? 7 : 4;
                params.add(TSqlDbFactory.createParam(x, lastUpdate));
                x++;
                params.add(TSqlDbFactory.createParam(x, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(struct.getFieldIdentifierValue("ProductGroupId"))));

                // The group is assumed to exist; an update of a missing id writes no row, and no
                // insert follows.
                String queryString = TDbLibProductGroup.updateWithLastDateQuery(customerFields);
                TSqlDbFactory.write(sqlResource, queryString, params, "", false);

            }

            // Replaces the child links exactly as in productGroupWrite.
            if (struct.hasField("ProductGroupTree")) {

                TSqlDbFactory.write(sqlResource, TDbLibProductGroup.deleteProductGroupTreeQuery(), TSqlDbFactory.createOneIntIdParamList(productGroupIdentifier, JCentralDbControllerFactory.getUdrIdFactory()), "", false);

                UdrTable table = struct.getFieldTableValue("ProductGroupTree");

                for (int i = 0; i < table.getCount(); i++) {

                    ArrayList<ISqlDbStatementParam> tree_params = new ArrayList<ISqlDbStatementParam>();

                    UdrStruct productGroupStruct = (UdrStruct) table.getValue(i);

                    tree_params.add(TSqlDbFactory.createParam(1, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productGroupIdentifier)));
                    tree_params.add(TSqlDbFactory.createParam(2, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productGroupStruct.getFieldIdentifierValue("ChildGroupId"))));

                    TSqlDbFactory.write(sqlResource, TDbLibProductGroup.insertProductGroupTree(), tree_params, "", false);
                }
            }

            // Replaces the parent link as in productGroupWrite; productGroupId here is the parent
            // and productGroupIdentifier the group being written.
            if (struct.hasField("ParentId")) {

                UdrIdentifier productGroupId = struct.getFieldIdentifierValue("ParentId");
                TSqlDbFactory.write(sqlResource, TDbLibProductGroup.deleteProductGroupByChildTreeQuery(), TSqlDbFactory.createOneIntIdParamList(productGroupIdentifier, JCentralDbControllerFactory.getUdrIdFactory()), "", false);
                if (productGroupId != null) {
                ArrayList<ISqlDbStatementParam> tree_params = new ArrayList<ISqlDbStatementParam>();

                tree_params.add(TSqlDbFactory.createParam(1, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productGroupId)));
                tree_params.add(TSqlDbFactory.createParam(2, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(productGroupIdentifier)));

                TSqlDbFactory.write(sqlResource, TDbLibProductGroup.insertProductGroupTree(), tree_params, "", false);
                }
            }

            /* zatwierdzamy transakcje */
            TDbLibProductGroup.locCommitTransaction(sqlResource);

        } catch (UdrException exception) {
            TDbLibProductGroup.locRollbackTransaction(sqlResource);
            throw new EDbControllerException("Błąd w funkcji TDbLibProductGroup.productGroupWrite " + exception.getMessage(), exception);

        } catch (ESqlDbException exception) {
            /* bład kwerend */
            TDbLibProductGroup.locRollbackTransaction(sqlResource);
            throw new EDbControllerException("Błąd w funkcji TDbLibProductGroup.productGroupWrite " + exception.getMessage(), exception);
        } finally {
            if (openTransaction) {
                sqlResource.release();
            }

        }

        return struct;
    }

    /**
     * Returns an iterator over groups whose LastUpdate is at or after SinceLastUpdate. Here
     * openTransaction does not control the release: it adds an IsActive=1 filter, and the resource
     * is always released in finally.
     */
    public static UdrClosableIterator productGroupReadListForBufferSinceLastUpdate(IUdrIdFactory idFactory, ISqlDbResource sqlResource, boolean openTransaction, IDateTime SinceLastUpdate) throws EDbControllerException {
        UdrClosableIterator outputList = null;
        try {
            // Sorting by LASTUPDATE and then GroupId keeps all rows of one group together, because
            // they share one LastUpdate value, which the vertical converter's GroupId grouping
            // needs.
            String queryString1 = TDbLibProductGroup.getSelectForReadingProductGroupSinceLastUpdate(openTransaction);
            ArrayList<ISqlDbStatementParam> udrParams = TDbLibProductGroup.getSelectSinceLastUpdateParam(SinceLastUpdate);
            UdrVerticalConverter converter = new TProductGroupUdrVerticalConverter(idFactory);
            // Positional parameter 1 is the SinceLastUpdate value.
            outputList = TSqlDbFactory.readIteratorWithVertConv(sqlResource, queryString1, udrParams, converter, true);
        } catch (ESqlDbException exception) {
            throw new EDbControllerException(exception.getMessage(), exception);
        } finally {
            sqlResource.release();
        }

        return outputList;
    }

    /**
     * With a tariffId, only groups that hold at least one product listed in TariffProducts for
     * that tariff are returned; without one, the call falls through to the overload above.
     */
    public static UdrClosableIterator productGroupReadListForBufferSinceLastUpdate(IUdrIdFactory idFactory, ISqlDbResource sqlResource, boolean openTransaction, IDateTime SinceLastUpdate, Integer tariffId) throws EDbControllerException {
        UdrClosableIterator outputList = null;
        try {
            if (tariffId != null) {
                StringBuilder query = new StringBuilder();
                query.append(TDbLibProductGroup.selectQuery());

                // Named parameters are used here, so this query runs through TSqlDbNamedFactory
                // rather than TSqlDbFactory.
                query.append(" WHERE ProductGroup.LASTUPDATE>=:lastUpdate");
                if (openTransaction) {
                    query.append(" AND ProductGroup.IsActive=1");
                }

                if (tariffId != null) {
                    // Nested IN filters: tariff → product ids → their GroupId values. A group with
                    // no product on the tariff is left out even if it changed.
                    query.append(" AND ProductGroup.GroupId IN (");
                    query.append("SELECT GroupId FROM Product WHERE ProductId IN (");
                    query.append("SELECT ProductId FROM TariffProducts WHERE TariffId = :tariffId))");
                }

                // The same ordering as the other overload, so that rows of one group stay adjacent
                // for the converter.
                query.append(" ORDER BY ProductGroup.LASTUPDATE, ProductGroup.GroupId");

                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                params.add(TSqlDbNamedFactory.createParam("lastUpdate", SinceLastUpdate));
                params.add(TSqlDbNamedFactory.createParam("tariffId", tariffId));

                UdrVerticalConverter converter = new TProductGroupUdrVerticalConverter(idFactory);
                outputList = TSqlDbNamedFactory.readIteratorWithVertConv(sqlResource, query.toString(), params, converter, true);
            } else {
                // The delegate releases the resource in its own finally, and this method's finally
                // releases it as well.
                outputList = productGroupReadListForBufferSinceLastUpdate(idFactory, sqlResource, openTransaction, SinceLastUpdate);
            }
        } catch (ESqlDbException exception) {
            throw new EDbControllerException(exception.getMessage(), exception);
        } finally {
            sqlResource.release();
        }

        return outputList;
    }

    /**
     * The flag named openTransaction only adds the active-only filter.
     */
    private static String getSelectForReadingProductGroupSinceLastUpdate(boolean openTransaction) {
        StringBuilder query = new StringBuilder();
        query.append(TDbLibProductGroup.selectQuery());

        // >= makes the bound inclusive, so a group updated exactly at SinceLastUpdate is returned
        // again.
        query.append(" WHERE ProductGroup.LASTUPDATE>=?");
        if (openTransaction) {
            query.append(" AND ProductGroup.IsActive=1");
        }

        query.append(" ORDER BY ProductGroup.LASTUPDATE, ProductGroup.GroupId");

        return query.toString();
    }

    /**
     * A single positional parameter at index 1.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime SinceLastUpdate) {
        ArrayList<ISqlDbStatementParam> udrParams = new ArrayList<ISqlDbStatementParam>();
        udrParams.add(TSqlDbFactory.createParam(1, SinceLastUpdate));
        return udrParams;
    }

    /**
     * Counts rows with the same inclusive LastUpdate bound as the list readers, but with no active
     * filter and no tree join, so each group counts once.
     */
    private static String getCountSelectSindLastUpdate() {
        StringBuilder query = new StringBuilder();
        query.append("Select Count(*) as Ile From ProductGroup Where LastUpdate>=?");
        return query.toString();
    }

    /**
     * Returns the number of groups changed since the given time and always releases the resource.
     */
    static int productGroupCountSinceLastUpdate(ISqlDbResource sqlResource, IDateTime SinceLastUpdate) throws EDbControllerException {

        String controllerDescription = sqlResource.getDbControllerDescription();
        int outputCount = 0;
        try {
            String queryString = TDbLibProductGroup.getCountSelectSindLastUpdate();
            ArrayList<ISqlDbStatementParam> udrParameters = TSqlDbFactory.createOneDateTimeParamList(SinceLastUpdate);
            // Maps the Ile column to an integer field named Count.
            UdrRowConverter rowConverter = TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile");

            UdrStruct udrCount = TSqlDbFactory.readStructWithRowConv(sqlResource, queryString, udrParameters, rowConverter, "", true);
            // Unboxes the Count field into the int result.
            outputCount = udrCount.getFieldIntegerValue("Count");

        } catch (UdrException exception) {
            // Both failure kinds produce the same message, prefixed with the controller
            // description.
            throw new EDbControllerException("[TDbLibProductGroup:productGroupCountSinceLastUpdate]" + controllerDescription + "Wystąpił błąd przy odczycie grup produktow bazie");
        } catch (ESqlDbException exception) {
            throw new EDbControllerException("[TDbLibProductGroup:productGroupCountSinceLastUpdate]" + controllerDescription + "Wystąpił błąd przy odczycie grup produktow bazie");
        } finally {
            sqlResource.release();
        }

        return outputCount;
    }

    /**
     * Looks up only active rows with the given ExternalId.
     */
    private static String selectExternalProductGroup() {
        StringBuilder query = new StringBuilder();
        query.append("Select GroupId,ExternalId FROM ProductGroup WHERE ExternalId=? and IsActive=1");
        return query.toString();

    }

    /**
     * ExternalId is placed after the customer columns, so its parameter is 3 or 6, matching the
     * order dataExchangeProductGroupWrite binds. Both dates come from the server.
     */
    private static String insertWithExtIdQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append("INSERT INTO ProductGroup(IsActive,Name");
        if (customerFields) {
            query.append(",CustomerAge,QuantityRequired,WeightRequired");
        }
        query.append(",ExternalId,Creation,LastUpdate) VALUES(?,?,?");
        if (customerFields) {
            query.append(",?,?,?");
        }
        query.append(",getdate(),getdate())");
        return query.toString();
    }

    /**
     * ExternalId moves into the WHERE clause, so the same parameter list as insertWithExtIdQuery
     * fits here: IsActive, Name, optional customer fields, then ExternalId.
     */
    private static String updateByExtIdQuery(boolean customerFields) {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE ProductGroup SET IsActive=?,Name=?,LastUpdate=getdate()");
        if (customerFields) {
            query.append(",CustomerAge=?,QuantityRequired=?,WeightRequired=?");
        }
        // Every active row with this ExternalId is updated, however many there are.
        query.append(" WHERE ExternalId=? and IsActive=1");
        return query.toString();
    }

    /**
     * Existence test only; the selected value is not read.
     */
    private static String getIsExtProductGroup() {
        StringBuilder query = new StringBuilder();
        query.append("Select 1 from ProductGroup WHERE ExternalId=? and IsActive=1");
        return query.toString();
    }

    /**
     * There is no WHERE clause, so every group row is deactivated, with or without an ExternalId.
     */
    private static String deleteAllWithExtIdQuery() {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE ProductGroup SET IsActive=0  ");
        return query.toString();
    }

    /**
     * Deactivates rows with this ExternalId whether or not they are already inactive.
     */
    private static String deleteExtQuery() {
        StringBuilder query = new StringBuilder();
        query.append("UPDATE ProductGroup SET IsActive=0 ");
        query.append(" WHERE ExternalId=?");
        return query.toString();
    }

    /**
     * Upserts a group keyed by ProductGroupExtId: an active row with that ext id is updated,
     * otherwise a new row is inserted. A null or empty ext id writes nothing and raises no error.
     * No transaction is started here; openTransaction is passed on to each write.
     */
    public static void dataExchangeProductGroupWrite(UdrStruct struct, ISqlDbResource sqldbResource, String infoText, boolean openTransaction) throws EDataExchangeException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            // The key field is ProductGroupExtId, while the column it matches is ExternalId.
            String extId = struct.getFieldStringValue("ProductGroupExtId");

            // Both the null and the empty-string case skip every write.
            if (extId != null) {
                if (!extId.equals("")) {
                    String queryString;

                    boolean isNewProductGroup = false;
                    // The flag is named for the opposite of its meaning: true when an active row
                    // already exists.
                    try {
                        ArrayList<ISqlDbStatementParam> checkParams = new ArrayList<ISqlDbStatementParam>();
                        checkParams.add(TSqlDbFactory.createParam(1, extId));
                        queryString = TDbLibProductGroup.getIsExtProductGroup();
                        // A successful read means a match; an ESqlDbException is taken to mean no
                        // active row.
                        TSqlDbFactory.readStructWithRowConv(sqldbResource, queryString, checkParams, TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
                        // Reached only when an active row with this ext id exists, which leads to
                        // the update branch.
                        isNewProductGroup = true;
                    } catch (ESqlDbException exception) {
                        isNewProductGroup = false;
                    }
                    // x tracks the next positional index. Without customer fields extId ends at 3;
                    // with them, at 6.
                    int x = 1;
                    params.add(TSqlDbFactory.createParam(x, 1));
                    x++;
                    params.add(TSqlDbFactory.createParam(x, struct.getFieldStringValue("Name")));
                    x++;
                    boolean customerFields = false;
                    // Here the presence of CustomerAge alone turns on the customer fields, and the
                    // flags are read from QuantityRequired and WeightRequired rather than the
                    // is-prefixed names used by productGroupWrite.
                    if (struct.hasField("CustomerAge")) {
                        customerFields = true;
                        params.add(TSqlDbFactory.createParam(x, struct.getFieldIntegerValue("CustomerAge")));
                        x++;

                        // Unboxes the flag, storing 1 or 0 as in addParams.
                        if (struct.getFieldBooleanValue("QuantityRequired")) {
                            params.add(TSqlDbFactory.createParam(x, 1));
                        } else {
                            params.add(TSqlDbFactory.createParam(x, 0));
                        }
                        x++;
                        if (struct.getFieldBooleanValue("WeightRequired")) {
                            params.add(TSqlDbFactory.createParam(x, 1));
                        } else {
                            params.add(TSqlDbFactory.createParam(x, 0));
                        }
                        x++;


                        // extId is the last parameter, which suits both the insert's column order
                        // and the update's WHERE clause.
                        params.add(TSqlDbFactory.createParam(x, extId));

                    } else {

                        // Without customer fields extId is parameter 3.
                        params.add(TSqlDbFactory.createParam(x, extId));
                    }


                    // The existence check and the update both filter on IsActive. For an ext id
                    // held only by an inactive row, a new row is inserted.
                    if (!isNewProductGroup) {
                        try {
                            queryString = insertWithExtIdQuery(customerFields);
                            // IsActive is always bound as 1, so an inserted row is active.
                            TSqlDbFactory.write(sqldbResource, queryString, params, "", openTransaction);
                        } catch (ESqlDbException exception) {
                            throw new EDataExchangeException("Błąd w funkcji TDbLibProductGroup.dataExchangeProductGroupWrite - dodanie nowego asortymentu " + exception.getMessage(), exception);
                        }
                    } else {
                        try {
                            queryString = updateByExtIdQuery(customerFields);
                            TSqlDbFactory.write(sqldbResource, queryString, params, "", openTransaction);
                        } catch (ESqlDbException exception) {
                            throw new EDataExchangeException("Błąd w funkcji TDbLibProductGroup.dataExchangeProductGroupWrite  - modyfikacja istniejącego asortymentu " + exception.getMessage(), exception);
                        }
                    }

                }
            }
        } catch (UdrException exception) {
            throw new EDataExchangeException("Błąd w funkcji TDbLibProductGroup.dataExchangeProductGroupWrite - brak wymaganego pola " + exception.getMessage(), exception);
        } finally {
            if (openTransaction) {
                sqldbResource.release();
            }
        }
    }

    /**
     * Soft-deletes by ExternalId, and releases the resource only when openTransaction is true.
     */
    public static void dataExchangeProductGroupDeleteById(String externalId, ISqlDbResource sqldbResource, boolean openTransaction) throws EDataExchangeException {
        /*macierz parametrow do zapytania do bazy*/
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        /*dodajemy parametr*/
        params.add(TSqlDbFactory.createParam(1, externalId));
        try {
            String queryString = TDbLibProductGroup.deleteExtQuery();
            // Rows that match no ext id are simply left alone.
            TSqlDbFactory.write(sqldbResource, queryString, params, "", openTransaction);
        } catch (ESqlDbException exception) {
            throw new EDataExchangeException("DataExchange - usuwanie asortymentu o extid " + externalId + "  " + exception.getMessage(), exception);
        } finally {
            if (openTransaction) {
                sqldbResource.release();
            }
        }
    }

    /**
     * Soft-deletes every product group in one statement.
     */
    public static void dataExchangeProductGroupDeleteAll(ISqlDbResource sqldbResource, boolean openTransaction) throws EDataExchangeException {
        /*macierz parametrow do zapytania do bazy*/
        ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
        try {
            // The query has no placeholders, so the empty parameter list matches it.
            String queryString = TDbLibProductGroup.deleteAllWithExtIdQuery();
            TSqlDbFactory.write(sqldbResource, queryString, params, "", openTransaction);
        } catch (ESqlDbException exception) {
            throw new EDataExchangeException("DataExchange - usuwanie wszystkich asortymentów " + exception.getMessage(), exception);
        } finally {
            if (openTransaction) {
                sqldbResource.release();
            }
        }
    }

    /*funkcja zwracajaca po podaniu externalId, struktre produktow o danym kodzie.
     * Zwraca za pomoca konwertera strukture juz przystosowana do wyslania do Java API*/
    static UdrStruct dataExchangeProductGroupReadExternal(String externalId, ISqlDbResource sqlResource, boolean openTransaction) throws ESqlDbException {
        // The struct holds ProductGroupId and ExternalId of an active group with this ext id.
        UdrStruct outputStruct = null;

        try {
            /*przygotowanie odpowiednich parametrów do wykonania zapytania*/
            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            params.add(TSqlDbFactory.createParam(1, externalId));
            String queryString = selectExternalProductGroup();
            // The converter uses the global id factory rather than one passed in.
            UdrRowConverter converter = new TAPIProductGroupConverter();
            outputStruct = TSqlDbFactory.readStructWithRowConv(sqlResource, queryString, params, converter, "blad funkcji productGroupReadExternal", openTransaction);
        } finally {
            if (openTransaction) {
                sqlResource.release();
            }
        }
        return outputStruct;
    }

    /**
     * Reads ProductGroup rows without tree data, one struct per row; localOnly keeps only active
     * rows. The resource is not released here; openTransaction is only passed to the read.
     */
    public static UdrClosableIterator productGroupReadAll(ISqlDbResource sqlResource, IUdrIdFactory idFactory, boolean localOnly, boolean openTransaction) throws ESqlDbException {

        StringBuilder query = new StringBuilder();
        query.append(TDbLibProductGroup.productGroupReadAllQuery());
        // No other WHERE is added, so this clause cannot clash with another condition.
        if (localOnly) {
            query.append(" WHERE IsActive = 1");
        }

        // Row converter: each database row becomes one struct, with no grouping by GroupId.
        UdrRowConverter converter = new TProductGroupUdrSimpleRowConverter(idFactory);
        return TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, query.toString(), TSqlDbNamedFactory.createEmptyParamList(), converter, openTransaction);
    }

    private static String productGroupReadAllQuery() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * ");
        query.append("FROM ProductGroup");
        return query.toString();
    }

    /**
     * Returns the GroupId of the group with this exact Name, or null when the read returns no
     * struct.
     */
    public static Integer readIdByName(String productGroupName, ISqlDbResource sqlResource, boolean openTransaction) throws ESqlDbException, UdrException {

        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT pg.GroupId AS ProductGroupId ");
            query.append("FROM ProductGroup pg ");
            query.append("WHERE pg.Name = :name");
            Integer productGroupId = null;

            ArrayList<ISqlDbStatementParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("name", productGroupName));

            // The OrNull variant reports a missing row as null instead of throwing.
            UdrStruct idStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, query.toString(), params, new TReadIdByNameRowConverter(), false);
            // A null struct is the not-found case, distinct from an exception.
            if (idStruct == null) {
                return null;
            }
            productGroupId = idStruct.getFieldIntegerValue("ProductGroupId");
            return productGroupId;
        } finally {
            if (openTransaction) {
                sqlResource.release();
            }
        }
    }

    /**
     * Returns the smallest GroupId among active groups, or null when the read returns no struct.
     */
    public static Integer readFirstActiveId(ISqlDbResource sqlResource, boolean openTransaction) throws ESqlDbException, UdrException {

        try {
            StringBuilder query = new StringBuilder();
            // MIN returns a single value, so at most one row comes back.
            query.append("SELECT MIN(pg.GroupId) AS ProductGroupId ");
            query.append("FROM ProductGroup pg ");
            query.append("WHERE pg.IsActive = 1");
            Integer productGroupId = null;

            ArrayList<ISqlDbStatementParam> params = TSqlDbNamedFactory.createEmptyParamList();

            // The false flag keeps the read from releasing; release is left to this method's
            // finally.
            UdrStruct idStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, query.toString(), params, new TReadFirstActiveIdRowConverter(), false);
            if (idStruct == null) {
                return null;
            }
            productGroupId = idStruct.getFieldIntegerValue("ProductGroupId");
            return productGroupId;
        } finally {
            if (openTransaction) {
                sqlResource.release();
            }
        }
    }

    /**
     * Converts both transaction-start failures into EDbNoneTransactionException, keeping the
     * message and the cause.
     */
    private static void locStartTransaction(ISqlDbResource journalResource) throws EDbNoneTransactionException {
        try {
            /* rozpoczynamy transakcję */
            journalResource.startTransaction();
        } catch (SqlDbNoneTransactionException exception) {
            throw new EDbNoneTransactionException(exception.getMessage(), exception);
        } catch (SqlDbOutOfResourcesException exception) {
            throw new EDbNoneTransactionException(exception.getMessage(), exception);
        }
    }

    /**
     * Commit failures are rethrown as unchecked exceptions, so the caller does not return as
     * though the write succeeded.
     */
    private static void locCommitTransaction(ISqlDbResource sqlResource) {
        try {

            sqlResource.commitTransaction();
        } catch (SQLException exception) {
            throw new IllegalStateException(exception.getMessage(), exception);
        } catch (SqlDbOutOfResourcesException exception) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    /**
     * Rollback failures are only printed. The original exception is the one the caller
     * rethrows.
     */
    private static void locRollbackTransaction(ISqlDbResource sqlResource) {
        try {

            /*cofamy wykonane zmiany*/
            sqlResource.rollbackTransaction();
        } catch (SQLException exception) {
            exception.printStackTrace();
        } catch (SqlDbOutOfResourcesException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Folds the multiple rows that selectQuery returns for one group into a single struct.
     * isNewRow marks a boundary whenever GroupId changes between consecutive rows; convertRowList
     * reads scalar fields from the first row and builds the ProductGroupTree table from all the
     * rows.
     */
    private static class TProductGroupUdrVerticalConverter implements UdrVerticalConverter {

        /**
         * Creates the ProductGroupId, child and parent identifiers from the integer keys.
         */
        private IUdrIdFactory locIdFactory = null;

        TProductGroupUdrVerticalConverter(IUdrIdFactory idFactory) {
            locIdFactory = idFactory;
        }

        /*funkcja modyfikujaca mape kolumn*/
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            // The input map is ignored; the output layout is fixed at 12 fields.
            UdrColumnMap outputColumnMap = UdrFactory.createColumnMap();

            // Each index here must match the slot that convertRowList fills in outputRow.
            outputColumnMap.put("ProductGroupId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
            outputColumnMap.put("IsDeleted", new TUdrColumnMapItem(1, FieldType.BOOLEAN));
            outputColumnMap.put("IsReadOnly", new TUdrColumnMapItem(2, FieldType.BOOLEAN));
            outputColumnMap.put("Name", new TUdrColumnMapItem(3, FieldType.STRING));
            outputColumnMap.put("ExternalId", new TUdrColumnMapItem(4, FieldType.STRING));
            outputColumnMap.put("Creation", new TUdrColumnMapItem(5, FieldType.DATE));
            outputColumnMap.put("LastUpdate", new TUdrColumnMapItem(6, FieldType.DATE));
            outputColumnMap.put("ProductGroupTree", new TUdrColumnMapItem(7, FieldType.TABLE));
            outputColumnMap.put("CustomerAge", new TUdrColumnMapItem(8, FieldType.INTEGER));
            outputColumnMap.put("isQuantityRequired", new TUdrColumnMapItem(9, FieldType.BOOLEAN));
            outputColumnMap.put("isWeightRequired", new TUdrColumnMapItem(10, FieldType.BOOLEAN));
            outputColumnMap.put("ParentId", new TUdrColumnMapItem(11, FieldType.IDENTIFIER));

            return outputColumnMap;
        }

        /*funkcja modyfikujaca wiersz danych*/
        public Object[] convertRowList(UdrColumnMap inputColumnMap, ArrayList<Object[]> inputKeyRows) throws UdrException {

            /*nasza modyfikowana lista z wierszami*/
            Object[] outputRow = new Object[12];

            /*GroupId*/
            outputRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(inputKeyRows.get(0)[inputColumnMap.get("GroupId").getColumnNumber()]));
            /*IsDeleted*/
            outputRow[1] = ((Integer) inputKeyRows.get(0)[inputColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(false) : new Boolean(true);
            /*IsReadOnly*/
            outputRow[2] = new Boolean(false);

            // Every scalar field is read from row 0; the other rows differ only in their tree
            // columns.
            String locNameGroup = "";

            if (inputKeyRows.get(0)[inputColumnMap.get("Name").getColumnNumber()] != null) {
                locNameGroup = inputKeyRows.get(0)[inputColumnMap.get("Name").getColumnNumber()].toString();
            }

            /*Name*/
            outputRow[3] = locNameGroup;

            /*ExtId*/
            if (inputKeyRows.get(0)[inputColumnMap.get("ExternalId").getColumnNumber()] != null) {
                // A NULL ExternalId becomes an empty string, the same default addParams writes.
                outputRow[4] = (String) inputKeyRows.get(0)[inputColumnMap.get("ExternalId").getColumnNumber()];
            } else {
                outputRow[4] = "";
            }

            /*Creation*/
            outputRow[5] = (Date) inputKeyRows.get(0)[inputColumnMap.get("CREATION").getColumnNumber()];
            /*LastUpdate*/
            outputRow[6] = (Date) inputKeyRows.get(0)[inputColumnMap.get("LASTUPDATE").getColumnNumber()];

            /* tworzymy nową tabele */
            TBaseUdrTable udrTable = new TBaseUdrTable(FieldType.STRUCT);

            // One tree entry per input row that has a child; a group whose only row has a NULL
            // ChildGroupId gets an empty table. With two parent links, each child row arrives
            // twice, because of the tree2 join.
            for (int x = 0; x < inputKeyRows.size(); x++) {
                TBasicUdrStruct udrTreeStruct = new TBasicUdrStruct();
                // Rows from the left join without a child link have a NULL ChildGroupId and are
                // skipped.
                if (inputKeyRows.get(x)[inputColumnMap.get("ChildGroupId").getColumnNumber()] != null) {

                    udrTreeStruct.addIdentifierValue("GroupId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(inputKeyRows.get(x)[inputColumnMap.get("GroupId").getColumnNumber()])));
                    udrTreeStruct.addIdentifierValue("ChildGroupId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(inputKeyRows.get(x)[inputColumnMap.get("ChildGroupId").getColumnNumber()])));
                    // pg1.isactive is non-NULL only when the child is active, which the join
                    // guarantees through its IsActive=1 condition.
                    if (inputKeyRows.get(x)[inputColumnMap.get("ChildGroupIdActive").getColumnNumber()] != null) {
                        udrTreeStruct.addBooleanValue("ChildGroupIdActive", Boolean.TRUE);
                    } else {
                        udrTreeStruct.addBooleanValue("ChildGroupIdActive", Boolean.FALSE);
                    }

                    udrTable.addElement(udrTreeStruct);
                }
            }

            /* ProductGroupTree */
            outputRow[7] = udrTable;

            // A NULL CustomerAge becomes 0 rather than null.
            if (inputKeyRows.get(0)[inputColumnMap.get("CustomerAge").getColumnNumber()] != null) {

                INumber number = TNumbersFactory.ZERO;
                // The value is parsed from its string form, so any numeric column type converts.
                number = TNumbersFactory.createNumber(inputKeyRows.get(0)[inputColumnMap.get("CustomerAge").getColumnNumber()].toString());
                outputRow[8] = number.asInteger();

            } else {
                outputRow[8] = new Integer(0);
            }

            // Only 1 counts as true; NULL and any other value become false.
            if (inputKeyRows.get(0)[inputColumnMap.get("QuantityRequired").getColumnNumber()] != null) {
                Integer temp = (Integer) inputKeyRows.get(0)[inputColumnMap.get("QuantityRequired").getColumnNumber()];
                outputRow[9] = temp == 1 ? new Boolean(true) : new Boolean(false);
            } else {
                outputRow[9] = false;
            }

            if (inputKeyRows.get(0)[inputColumnMap.get("WeightRequired").getColumnNumber()] != null) {
                Integer temp = (Integer) inputKeyRows.get(0)[inputColumnMap.get("WeightRequired").getColumnNumber()];
                outputRow[10] = temp == 1 ? new Boolean(true) : new Boolean(false);
            } else {
                outputRow[10] = false;
            }

            // Taken from the first row only. A group with no parent gets null.
            if (inputKeyRows.get(0)[inputColumnMap.get("ParentId").getColumnNumber()] != null) {
                outputRow[11] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(inputKeyRows.get(0)[inputColumnMap.get("ParentId").getColumnNumber()]));
            } else {
                outputRow[11] = null;
            }

            return outputRow;
        }

        /*sprawdza czy dodac kolejny wiersz do aktualnych*/
        public boolean isNewRow(UdrColumnMap inputColumnMap, Object[] lastRow, Object[] currentRow) {
            // Comparison uses the integer key, so two different key objects holding the same id
            // count as the same group.
            final String kIdColumnName = "GroupId";
            UdrColumnMapItem item = inputColumnMap.get(kIdColumnName);
            if (UdrFactory.getKeyIdAsInt(lastRow[item.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(currentRow[item.getColumnNumber()])) {
                return true;
            }
            return false;
        }
    }

    /***
     * Konwerter odczytujący wiersz grupy produktów
     */
    private static class TProductGroupUdrSimpleRowConverter implements UdrRowConverter {

        /**
         * Creates the GroupId identifier for each row.
         */
        private IUdrIdFactory locIdFactory = null;

        /***
         * Konstruktor
         * @param idFactory wykorzystywana fabryka klucza
         */
        TProductGroupUdrSimpleRowConverter(IUdrIdFactory idFactory) {
            locIdFactory = idFactory;
        }

        /*funkcja modyfikująca mapę kolumn*/
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            // Output layout of 11 fields. The two flag fields carry the names QuantityRequied and
            // WeightRequied as written here, while the columns read are QuantityRequired and
            // WeightRequired.
            UdrColumnMap outputColumnMap = UdrFactory.createColumnMap();

            /* dodajemy pozycje do mapy kolumn, jednoczesnie zmieniajac kolejnosc */
            outputColumnMap.put("GroupId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
            outputColumnMap.put("IsActive", new TUdrColumnMapItem(1, FieldType.BOOLEAN));
            outputColumnMap.put("Name", new TUdrColumnMapItem(2, FieldType.STRING));
            outputColumnMap.put("GroupType", new TUdrColumnMapItem(3, FieldType.INTEGER));
            outputColumnMap.put("GroupLevel", new TUdrColumnMapItem(4, FieldType.INTEGER));
            outputColumnMap.put("CustomerAge", new TUdrColumnMapItem(5, FieldType.INTEGER));
            outputColumnMap.put("QuantityRequied", new TUdrColumnMapItem(6, FieldType.BOOLEAN));
            outputColumnMap.put("WeightRequied", new TUdrColumnMapItem(7, FieldType.BOOLEAN));
            outputColumnMap.put("ExternalId", new TUdrColumnMapItem(8, FieldType.STRING));
            outputColumnMap.put("Creation", new TUdrColumnMapItem(9, FieldType.DATE));
            outputColumnMap.put("LastUpdate", new TUdrColumnMapItem(10, FieldType.DATE));

            return outputColumnMap;
        }

        /*funkcja modyfikująca wiersz danych*/
        public Object[] convertRow(UdrColumnMap inputColumnMap, Object[] inputRow) throws UdrException {

            /* nasza modyfikowana mapa*/
            Object[] outputRow = new Object[11];

            /* zbieramy wartosci z inputRow i rzespolamy je w nowej tabeli
             * dane powinny wystepowac w okreslonym porzadku*/

            outputRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(inputRow[inputColumnMap.get("GroupId").getColumnNumber()]));

            // Parsing through the number's string form accepts any numeric column type; 1 means
            // active, everything else inactive.
            INumber number = TNumbersFactory.createNumber(inputRow[inputColumnMap.get("IsActive").getColumnNumber()].toString());
            outputRow[1] = number.asInt() == 1 ? new Boolean(true) : new Boolean(false);
            outputRow[2] = (String) inputRow[inputColumnMap.get("Name").getColumnNumber()];

            // Unlike the vertical converter, NULL columns here stay null rather than getting
            // defaults.
            if (inputRow[inputColumnMap.get("GroupType").getColumnNumber()] != null) {

                outputRow[3] = (Integer) inputRow[inputColumnMap.get("GroupType").getColumnNumber()];

            } else {
                outputRow[3] = null;
            }

            if (inputRow[inputColumnMap.get("GroupLevel").getColumnNumber()] != null) {

                outputRow[4] = (Integer) inputRow[inputColumnMap.get("GroupLevel").getColumnNumber()];

            } else {
                outputRow[4] = null;
            }

            if (inputRow[inputColumnMap.get("CustomerAge").getColumnNumber()] != null) {

                outputRow[5] = (Integer) inputRow[inputColumnMap.get("CustomerAge").getColumnNumber()];

            } else {
                outputRow[5] = null;
            }

            // A flag is true only for 1; NULL stays null instead of becoming false.
            if (inputRow[inputColumnMap.get("QuantityRequired").getColumnNumber()] != null) {

                number = TNumbersFactory.createNumber(inputRow[inputColumnMap.get("QuantityRequired").getColumnNumber()].toString());

                outputRow[6] = number.asInt() == 1 ? new Boolean(true) : new Boolean(false);

            } else {
                outputRow[6] = null;
            }

            if (inputRow[inputColumnMap.get("WeightRequired").getColumnNumber()] != null) {

                number = TNumbersFactory.createNumber(inputRow[inputColumnMap.get("WeightRequired").getColumnNumber()].toString());
                outputRow[7] = number.asInt() == 1 ? new Boolean(true) : new Boolean(false);

            } else {
                outputRow[7] = null;
            }

            if (inputRow[inputColumnMap.get("ExternalId").getColumnNumber()] != null) {

                outputRow[8] = (String) inputRow[inputColumnMap.get("ExternalId").getColumnNumber()];

            } else {
                outputRow[8] = null;
            }

            // The dates are cast directly, so the column values are expected to be java.sql.Date
            // objects.
            outputRow[9] = (Date) inputRow[inputColumnMap.get("Creation").getColumnNumber()];
            outputRow[10] = (Date) inputRow[inputColumnMap.get("LastUpdate").getColumnNumber()];

            return outputRow;
        }
    }

    /***
     * Konwerter odczytujący Id pierwszej aktywnej grupy produktów
     */
    private static class TReadFirstActiveIdRowConverter implements UdrRowConverter {

        /*funkcja modyfikująca mapę kolumn*/
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            // One INTEGER field, with no identifier wrapping.
            UdrColumnMap outputColumnMap = UdrFactory.createColumnMap();

            /* dodajemy pozycje do mapy kolumn, jednoczesnie zmieniajac kolejnosc */
            outputColumnMap.put("ProductGroupId", new TUdrColumnMapItem(0, FieldType.INTEGER));

            return outputColumnMap;
        }

        /*funkcja modyfikująca wiersz danych*/
        public Object[] convertRow(UdrColumnMap inputColumnMap, Object[] inputRow) throws UdrException {

            /* nasza modyfikowana mapa*/
            Object[] outputRow = new Object[1];

            /* zbieramy wartosci z inputRow i rzespolamy je w nowej tabeli
             * dane powinny wystepowac w okreslonym porzadku*/
            outputRow[0] = UdrFactory.getKeyIdAsInt(inputRow[inputColumnMap.get("ProductGroupId").getColumnNumber()]);

            // The output holds a plain int key, read back by getFieldIntegerValue in
            // readFirstActiveId.
            return outputRow;
        }
    }

    /***
     * Konwerter odczytujący Id grupy produktów o podanej nazwie
     */
    private static class TReadIdByNameRowConverter implements UdrRowConverter {

        /*funkcja modyfikująca mapę kolumn*/
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            // Same single-field layout as TReadFirstActiveIdRowConverter.
            UdrColumnMap outputColumnMap = UdrFactory.createColumnMap();

            /* dodajemy pozycje do mapy kolumn, jednoczesnie zmieniajac kolejnosc */
            outputColumnMap.put("ProductGroupId", new TUdrColumnMapItem(0, FieldType.INTEGER));

            return outputColumnMap;
        }

        /*funkcja modyfikująca wiersz danych*/
        public Object[] convertRow(UdrColumnMap inputColumnMap, Object[] inputRow) throws UdrException {

            /* nasza modyfikowana mapa*/
            Object[] outputRow = new Object[1];

            /* zbieramy wartosci z inputRow i rzespolamy je w nowej tabeli
             * dane powinny wystepowac w okreslonym porzadku*/
            outputRow[0] = UdrFactory.getKeyIdAsInt(inputRow[inputColumnMap.get("ProductGroupId").getColumnNumber()]);

            return outputRow;
        }
    }

    /**
     * Maps a GroupId and ExternalId row to the ProductGroupId and ExternalId fields used by
     * dataExchangeProductGroupReadExternal.
     */
    private static class TAPIProductGroupConverter implements UdrRowConverter {

        /*funkcja modyfikujaca mape kolumn*/
        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            UdrColumnMap outputColumnMap = UdrFactory.createColumnMap();
            outputColumnMap.put("ProductGroupId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
            outputColumnMap.put("ExternalId", new TUdrColumnMapItem(1, FieldType.STRING));
            return outputColumnMap;
        }

        /*funkcja modyfikujaca wiersz danych*/
        public Object[] convertRow(UdrColumnMap inputColumnMap, Object[] inputRow) throws UdrException {
            /*nasza modyfikowana lista z wierszami*/
            Object[] outputRow = new Object[2];

            // The input column is GroupId, while the output field is ProductGroupId.
            outputRow[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(inputRow[inputColumnMap.get("GroupId").getColumnNumber()]));
            outputRow[1] = (String) inputRow[inputColumnMap.get("ExternalId").getColumnNumber()];
            return outputRow;
        }
    }

    /**
     * Single-column converter for getIsProductGroup; productGroupWrite compares its LastUpdate
     * with the incoming one.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {
        //funkcja modyfikujaca mape kolumn

        public UdrColumnMap convertColumnMap(UdrColumnMap inputColumnMap) {
            UdrColumnMap outputColumnMap = UdrFactory.createColumnMap();
            outputColumnMap.put("LastUpdate", new TUdrColumnMapItem(0, FieldType.DATE));
            return outputColumnMap;
        }

        public Object[] convertRow(UdrColumnMap inputColumnMap, Object[] inputRow) throws UdrException {
            //nasza modyfikowana lista z wierszami
            Object[] outputRow = new Object[1];
            // The cast expects a java.sql.Date in the LastUpdate column.
            outputRow[0] = (Date) inputRow[inputColumnMap.get("LastUpdate").getColumnNumber()];
            return outputRow;
        }
    }
}
