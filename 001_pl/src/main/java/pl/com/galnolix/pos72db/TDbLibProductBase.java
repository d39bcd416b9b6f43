/*
 * Stores and maintains product rows and their child rows in a SQL Server-style database, which
 * uses getdate() and IDENTITY_INSERT. productWrite is the main path. addParams turns a product
 * struct into positional parameters 1..N. A version-driven builder supplies INSERT or UPDATE SQL
 * whose placeholders line up with those parameters. productWrite then rewrites the package link,
 * barcodes, product sets, categories, descriptions and the gastro set for the same ProductId.
 * Smaller entry points soft-delete, restore, activate, touch LastUpdate, relink a package or look
 * up products by barcode. A static id factory is shared by the delete, restore and gastro-set
 * code, so it must be set first.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.retail.product.EDbProductPackagesException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibProductBase {

    /**
     * Class-wide id factory read by productDeleteById, productRestoreById and the GastroSet step
     * of productWrite. It stays null until setIdFactory is called, so those paths need it set
     * beforehand.
     */
    private static IUdrIdFactory locIdFactory = null;

    /**
     * Returns the shared factory as stored. It may be null if setIdFactory has not run.
     */
    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Replaces the shared factory for every later caller of this class, because the field is
     * static and not per instance.
     */
    public static void setIdFactory(IUdrIdFactory aIdFactory) {
        locIdFactory = aIdFactory;
    }

    /**
     * Starts a transaction on the resource. It turns an out-of-resources failure into
     * SqlDbNoneTransactionException, so callers only need to handle the no-transaction case.
     */
    public static void locStartTransaction(ISqlDbResource dbRes) throws SqlDbNoneTransactionException {
        try {
            dbRes.startTransaction();
        } catch (SqlDbOutOfResourcesException ex) {

            // The original exception is kept as the cause, so its stack trace is preserved.
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Commits on the resource. Both SQLException and out-of-resources failures are printed and not
     * rethrown, so the caller receives no exception from a failed commit.
     */
    public static void locCommitTransaction(ISqlDbResource dbRes) {
        try {
            dbRes.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rolls back on the resource. As with commit, failures are only printed, so a rollback inside
     * a catch block never replaces the exception the caller is about to rethrow.
     */
    public static void locRollbackTransaction(ISqlDbResource dbRes) {
        try {
            dbRes.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Named-parameter SQL; the :ProductId placeholder is bound by name through TSqlDbNamedFactory,
     * not by position.
     */
    private static String updateProductLastUpdateQuery() {
        return "UPDATE Product SET LastUpdate = getDate() "
                + "WHERE ProductId=:ProductId";
    }

    /**
     * Stamps the product's LastUpdate with the database clock. The id is converted to an int
     * through the factory passed in, not the shared one. The resource is released in finally only
     * when releaseDbRes is true, so a caller holding an open transaction can pass false and keep
     * using it.
     */
    public static void updateProductLastUpdate(IUdrIdFactory theIdFactory, UdrIdentifier productId,
            ISqlDbResource dbResource, boolean releaseDbRes) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        try {
            // getIntFromId may throw UdrException. That case, and any write failure, is rethrown
            // as ESqlDbException with the message kept.
            params.add(TSqlDbNamedFactory.createParam("ProductId", theIdFactory.getIntFromId(productId)));
            TSqlDbNamedFactory.write(dbResource, updateProductLastUpdateQuery(), params, "", false);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            if (releaseDbRes) {
                dbResource.release();
            }

        }
    }

    /**
     * Soft delete. The row stays and only IsActive drops to 0, with LastUpdate refreshed. It takes
     * a single positional ProductId parameter.
     */
    public static String deleteQuery() {
        return "UPDATE Product SET "
                + " IsActive=0,LastUpdate=getdate() "
                + "WHERE ProductId=?";
    }

    /**
     * Mirror of deleteQuery: sets IsActive back to 1 and refreshes LastUpdate for one ProductId.
     */
    public static String restoreQuery() {
        return "UPDATE Product SET "
                + " IsActive=1,LastUpdate=getdate() "
                + "WHERE ProductId=?";
    }

    /**
     * Lists every product carrying the given code, in ascending ProductId order. This order is the
     * order of the array returned by readProductIdByBarcode.
     */
    static String readProductIdByBarcodeSql() {
        return new String("SELECT Productid "
                + "FROM Barcode "
                + "WHERE code=? "
                + "ORDER BY ProductId");
    }

    /**
     * Soft-deletes a product and removes all its barcodes in one transaction, then returns a
     * struct with the ProductId and IsDeleted=true. It uses the shared id factory. The resource is
     * always released in finally, whatever the outcome.
     */
    public static UdrStruct productDeleteById(UdrIdentifier productId, ISqlDbResource dbRes) throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            locStartTransaction(dbRes);
            // Marks the product inactive first. The barcode delete below runs in the same
            // transaction, so both change or neither does.
            TSqlDbFactory.write(dbRes, deleteQuery(), TSqlDbFactory.createOneIntIdParamList(productId, getIdFactory()), "", false);

            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            try {
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(productId)));
            } catch (UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById ", ex);
            }

            // Barcodes are removed for good, not flagged. productRestoreById does not recreate
            // them.
            TSqlDbFactory.write(dbRes, deleteBarcodeByProductIdQuery(), params, "", false);
            locCommitTransaction(dbRes);
        } catch (SqlDbNoneTransactionException e) {
            locRollbackTransaction(dbRes);

            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", e);
        } catch (ESqlDbException e) {
            locRollbackTransaction(dbRes);

            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbRes.release();
        }
        // Built after the finally block, so it reflects the requested state; it does not re-read
        // the database.
        TBasicUdrStruct res = new TBasicUdrStruct();
        res.addIdentifierValue("ProductId", productId);
        res.addBooleanValue("IsDeleted", true);
        return res;
    }

    /**
     * Reactivates a soft-deleted product by setting IsActive=1 in a transaction, and returns
     * ProductId with IsDeleted=false. Barcodes removed by productDeleteById are not restored here.
     * The resource is always released.
     */
    public static UdrStruct productRestoreById(UdrIdentifier productId, ISqlDbResource dbRes) throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            locStartTransaction(dbRes);
            // The id is converted by the shared factory inside createOneIntIdParamList, so
            // setIdFactory must have run.
            TSqlDbFactory.write(dbRes, restoreQuery(), TSqlDbFactory.createOneIntIdParamList(productId, getIdFactory()), "", false);

            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            try {
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(productId)));
            } catch (UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById ", ex);
            }

            locCommitTransaction(dbRes);
        } catch (SqlDbNoneTransactionException e) {
            locRollbackTransaction(dbRes);

            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", e);
        } catch (ESqlDbException e) {
            locRollbackTransaction(dbRes);

            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById", e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbRes.release();
        }
        // Like the delete variant, the result is assembled from the inputs and not read back.
        TBasicUdrStruct res = new TBasicUdrStruct();
        res.addIdentifierValue("ProductId", productId);
        res.addBooleanValue("IsDeleted", false);
        return res;
    }

    /**
     * Convenience overload. It always inserts categories (withSkipingCategories=false) and manages
     * its own transaction (checkTransaction=true).
     */
    public static UdrStruct productWrite(UdrStruct product, ISqlDbResource dbRes, String user, TDbLib.WriteMode theWriteMode, boolean identityInsert, TDbLibVersionControlBase.VersionOfDatabase version, IUdrIdFactory theIdFactory, boolean releaseDbRes) throws SqlDbNoneTransactionException, ESqlDbException, EDbProductPackagesException {

        return productWrite(product, dbRes, user, theWriteMode, identityInsert, version, theIdFactory, releaseDbRes, false, true);
    }

    /**
     * Saves a product and rewrites its child data. When ProductId is null a new row is inserted;
     * otherwise the row is inserted or updated depending on theWriteMode. Each SQL statement and
     * its parameter list are built for the given schema version, so the column count matches. When
     * checkTransaction is true the method opens, commits and rolls back its own transaction; when
     * false the caller must already hold one. It returns the product, carrying the generated
     * ProductId for new rows.
     */
    public static UdrStruct productWrite(UdrStruct product, ISqlDbResource dbRes, String user, TDbLib.WriteMode theWriteMode, boolean identityInsert, TDbLibVersionControlBase.VersionOfDatabase version, IUdrIdFactory theIdFactory, boolean releaseDbRes, boolean withSkipingCategories, boolean checkTransaction) throws SqlDbNoneTransactionException, ESqlDbException, EDbProductPackagesException {
        ArrayList<ISqlDbStatementParam> sqlPr;

        try {
            // With checkTransaction false, no transaction is started or ended here. Every
            // statement then joins whatever transaction the caller has open on dbRes.
            if (checkTransaction) {
                locStartTransaction(dbRes);
            }
            try {
                // Holds the ProductId as an int. It stays -1 unless one of the write branches
                // below assigns it.
                int maxKeySQL = -1;
                UdrIdentifier productId = product.getFieldIdentifierValue("ProductId");

                if (productId.isNull()) { // nowy

                    // Positional parameters 1..N for the product columns. For example, version 23
                    // yields 29 parameters, so the next free index is 30.
                    sqlPr = addParams(product, version, false, dbRes, null, null, null, theIdFactory);

                    // Synchronising or regenerating modes keep the source's LastUpdate. Creation
                    // still comes from getDate() in insertWithDateQuery.
                    if ((theWriteMode == TDbLib.WriteMode.SYNCHRONIZATION) || (theWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (theWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
                        // num is the next free parameter index after addParams. It starts at 18
                        // (17 base columns plus one) and grows by the columns each version adds.
                        // For version 11: 18 + 3 + 2 = 23, since isFuel and LotControl are the two
                        // added at 11. For version 23 it reaches 30.
                        int num = 18;
                        if (version.getNumberVersion() >= 3) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 11) {
                            num = num + 2;
                        }
                        if (version.getNumberVersion() >= 15) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 16) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 18) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 22) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 23) {
                            num = num + 1;
                        }
                        // Fills the single remaining '?' in insertWithDateQuery, which is the
                        // LastUpdate value.
                        sqlPr.add(TSqlDbFactory.createParam(num, product.getFieldDateValue("LastUpdate")));

                        // The int returned by write is used as the new ProductId; in this branch
                        // it is the key of the inserted row.
                        maxKeySQL = TSqlDbFactory.write(dbRes, insertWithDateQuery(version), sqlPr, user, false);
                    }
                    // Normal mode stamps both Creation and LastUpdate with getDate(), so no extra
                    // parameter is added.
                    if (theWriteMode == TDbLib.WriteMode.NORMAL) {
                        maxKeySQL = TSqlDbFactory.write(dbRes, insertNowDateQuery(version), sqlPr, user, false);
                    }

                    // Puts the new key into product, so every later step (package, barcodes, sets,
                    // categories, descriptions) reads this ProductId from it.
                    TBasicUdrStruct addIdentify = new TBasicUdrStruct();
                    addIdentify.addIdentifierValue("ProductId", theIdFactory.createFromInt(maxKeySQL));
                    product = UdrFactory.combineUdrStruct(product, addIdentify);

                } else {
                    // Plain synchronisation with a known id always inserts a row with that
                    // explicit ProductId and does not check whether the row already exists.
                    if (theWriteMode == TDbLib.WriteMode.SYNCHRONIZATION) {

                        sqlPr = addParams(product, version, false, dbRes, null, null, null, theIdFactory);
                        // Same index arithmetic as the new-product branch. Here num addresses
                        // Creation and then ProductId in insertProductWithIdAndDateQuery(false,
                        // ...), where LastUpdate is getDate().
                        int num = 18;
                        if (version.getNumberVersion() >= 3) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 11) {
                            num = num + 2;
                        }
                        if (version.getNumberVersion() >= 15) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 16) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 18) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 22) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 23) {
                            num = num + 1;
                        }
                        // Creation from the product fills the first trailing '?'.
                        sqlPr.add(TSqlDbFactory.createParam(num, product.getFieldDateValue("Creation")));
                        num = num + 1;
                        // The explicit ProductId fills the last '?', inserted into the identity
                        // column.
                        sqlPr.add(TSqlDbFactory.createParam(num, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));

                        String sql;
                        // With identityInsert the batch first switches on IDENTITY_INSERT for
                        // Product, which SQL Server needs before an explicit value can go into an
                        // identity column.
                        if (identityInsert) {
                            sql = " SET IDENTITY_INSERT product ON; " + insertProductWithIdAndDateQuery(false, version);
                        } else {
                            sql = insertProductWithIdAndDateQuery(false, version);
                        }
                        TSqlDbFactory.write(dbRes, sql, sqlPr, "", false);
                        // The id is read back from the product rather than from write, because the
                        // key was supplied rather than generated.
                        maxKeySQL = theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"));

                        TBasicUdrStruct addIdentify = new TBasicUdrStruct();
                        addIdentify.addIdentifierValue("ProductId", theIdFactory.createFromInt(maxKeySQL));
                        product = UdrFactory.combineUdrStruct(product, addIdentify);

                    }

                    // These modes first look the row up by ProductId. An existing row is updated
                    // and a missing one is inserted with its explicit id.
                    if ((theWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (theWriteMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
                        boolean isProduct = true;
                        try {
                            // Reads only LastUpdate through TLastUpdateConverter. An
                            // ESqlDbException from this read is taken to mean the row does not
                            // exist.
                            UdrStruct newProduct = TSqlDbFactory.readStructWithRowConv(dbRes, getIsProduct(), TSqlDbFactory.createOneIntIdParamList(product.getFieldIdentifierValue("ProductId"), theIdFactory), new TLastUpdateConverter(), "", false);

                            if (theWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                                // Regeneration skips a product whose stored LastUpdate is newer
                                // than the incoming one. Example: stored 10:05 and incoming 10:00,
                                // so nothing is written. The method rolls back only its own
                                // transaction and returns the product unchanged. The finally block
                                // still releases the resource if asked.
                                if (newProduct.getFieldDateValue("LastUpdate").after(product.getFieldDateValue("LastUpdate"))) {
                                    if (checkTransaction) {
                                        locRollbackTransaction(dbRes);
                                    }
                                    return product;
                                }
                            }

                        } catch (ESqlDbException e) {
                            // isProduct=false sends the code to the INSERT branch below instead of
                            // the UPDATE.
                            isProduct = false;
                        }

                        // The parameter list is rebuilt here, so any earlier list is discarded.
                        // Indexes again start at 1.
                        sqlPr = addParams(product, version, false, dbRes, null, null, null, theIdFactory);
                        int num = 18;
                        if (version.getNumberVersion() >= 3) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 11) {
                            num = num + 2;
                        }
                        if (version.getNumberVersion() >= 15) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 16) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 18) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 22) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 23) {
                            num = num + 1;
                        }

                        // Creation is always sent in these modes. Both the insert and the update
                        // statements here set Creation explicitly.
                        sqlPr.add(TSqlDbFactory.createParam(num, product.getFieldDateValue("Creation")));
                        num = num + 1;
                        boolean byDate = false;
                        // byDate selects the SQL variant with a LastUpdate placeholder.
                        // Regeneration passes the source LastUpdate at num+1 and ProductId at
                        // num+2. Synchronisation with check uses getDate() and puts ProductId at
                        // num+1.
                        if (theWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            sqlPr.add(TSqlDbFactory.createParam(num, product.getFieldDateValue("LastUpdate")));
                            num = num + 1;
                            sqlPr.add(TSqlDbFactory.createParam(num, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                            byDate = true;
                        } else {
                            sqlPr.add(TSqlDbFactory.createParam(num, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                        }

                        // A missing row is inserted with its explicit id, under the same
                        // IDENTITY_INSERT rule as plain synchronisation.
                        if (!isProduct) {
                            String sql;
                            if (identityInsert) {
                                sql = " SET IDENTITY_INSERT product ON; " + insertProductWithIdAndDateQuery(byDate, version);
                            } else {
                                sql = insertProductWithIdAndDateQuery(byDate, version);
                            }

                            TSqlDbFactory.write(dbRes, sql, sqlPr, "", false);
                        } else {

                            // An existing row is updated in place. The WHERE ProductId=? is the
                            // last parameter added above.
                            TSqlDbFactory.write(dbRes, updateProductWithDateQuery(byDate, version), sqlPr, "", false);
                        }

                    }

                    // Normal update: the product columns plus LastUpdate=getdate(), with ProductId
                    // bound at num.
                    if (theWriteMode == TDbLib.WriteMode.NORMAL) {

                        sqlPr = addParams(product, version, false, dbRes, null, null, null, theIdFactory);
                        int num = 18;
                        if (version.getNumberVersion() >= 3) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 11) {
                            num = num + 2;
                        }
                        if (version.getNumberVersion() >= 15) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 16) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 18) {
                            num = num + 3;
                        }
                        if (version.getNumberVersion() >= 22) {
                            num = num + 1;
                        }
                        if (version.getNumberVersion() >= 23) {
                            num = num + 1;
                        }

                        // Only the ProductId follows the addParams parameters, because
                        // updateProductNowDateQuery has one placeholder after the SET list.
                        sqlPr.add(TSqlDbFactory.createParam(num, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                        TSqlDbFactory.write(dbRes, updateProductNowDateQuery(version), sqlPr, "", false);
                    }

                }

            } catch (UdrException e) {
                e.printStackTrace();
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
            }

            try {
                // A non-null PackageId links the product to that package; otherwise PackageId is
                // cleared to NULL. So each save sets the column to match the struct. Failures here
                // surface as EDbProductPackagesException, not ESqlDbException.
                if (!product.getFieldIdentifierValue("PackageId").isNull()) {
                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    params.add(TSqlDbFactory.createParam(1, theIdFactory.getIntFromId(product.getFieldIdentifierValue("PackageId"))));
                    params.add(TSqlDbFactory.createParam(2, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                    TSqlDbFactory.write(dbRes, updateProductPackageId(), params, "", false);
                } else {
                    TSqlDbFactory.write(dbRes, updateNullProductPackageId(), TSqlDbFactory.createOneIntIdParamList(product.getFieldIdentifierValue("ProductId"), theIdFactory), "", false);
                }
            } catch (ESqlDbException e) {
                throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e);
            } catch (UdrException e) {
                throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e);
            }

            //zapisuj Barcody
            try {

                // In plain synchronisation existing barcodes are kept and the ones below are
                // added. Every other mode deletes them first, so the table ends up matching the
                // struct exactly.
                if (theWriteMode != TDbLib.WriteMode.SYNCHRONIZATION) {
                    ArrayList<ISqlDbStatementParam> barCodeParam = new ArrayList<ISqlDbStatementParam>();
                    barCodeParam.add(TSqlDbFactory.createParam(1, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                    TSqlDbFactory.write(dbRes, deleteBarcodeByProductIdQuery(), barCodeParam, "", false);
                }

            } catch (UdrException e) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
            }
            // Schemas ordered after ZERO have the PriceLevel and ProductName columns. This flag
            // picks both the parameter count (6 or 4) and the matching INSERT.
            boolean barCodeWithLevel = false;
            if (version.compareTo(TDbLibVersionControlBase.VersionOfDatabase.ZERO) > 0) {
                barCodeWithLevel = true;
            }

            try {
                UdrTable barcodes = product.getFieldTableValue("Barcodes");
                // Barcodes must be present as a table field. Each entry is a struct, and an empty
                // table inserts nothing.
                for (int ii = 0; ii < barcodes.getCount(); ii++) {
                    ArrayList<ISqlDbStatementParam> barCodeParam = new ArrayList<ISqlDbStatementParam>();
                    UdrStruct barcode = (UdrStruct) barcodes.getValue(ii);

                    // A NormalizedCode field, when present, is stored in preference to the raw
                    // Code.
                    if (barcode.hasField("NormalizedCode")) {
                        barCodeParam.add(TSqlDbFactory.createParam(1, barcode.getFieldStringValue("NormalizedCode")));
                    } else {
                        barCodeParam.add(TSqlDbFactory.createParam(1, barcode.getFieldStringValue("Code")));
                    }

                    barCodeParam.add(TSqlDbFactory.createParam(2, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                    // Every barcode is inserted with IsDefault=0. The DefaultBarcode step below
                    // then promotes one of them.
                    barCodeParam.add(TSqlDbFactory.createParam(3, 0));
                    barCodeParam.add(TSqlDbFactory.createParam(4, barcode.getFieldBigDecimalValue("Multiplier")));
                    if (barCodeWithLevel) {
                        barCodeParam.add(TSqlDbFactory.createParam(5, barcode.getFieldIntegerValue("PriceLevel")));
                        barCodeParam.add(TSqlDbFactory.createParam(6, barcode.getFieldStringValue("ProductName")));
                    }

                    TSqlDbFactory.write(dbRes, insertBarcodeQuery(barCodeWithLevel), barCodeParam, "", false);

                }

                // Marks as default each row of this product whose Code equals DefaultBarcode. If
                // none matches, no barcode becomes default.
                if (product.hasField("DefaultBarcode")) {
                    ArrayList<ISqlDbStatementParam> barCodeParam = new ArrayList<ISqlDbStatementParam>();
                    barCodeParam.add(TSqlDbFactory.createParam(1, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                    barCodeParam.add(TSqlDbFactory.createParam(2, product.getFieldStringValue("DefaultBarcode")));
                    TSqlDbFactory.write(dbRes, updateDefaultBarcodeQuery(), barCodeParam, "", false);
                }

            } catch (UdrException e) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
            }

            //kasuj ProductSet
            ArrayList<ISqlDbStatementParam> setParam;

            // Outside plain synchronisation, all ProductSet rows whose MainProductId is this
            // product are removed before the sets are re-inserted.
            if (theWriteMode != TDbLib.WriteMode.SYNCHRONIZATION) {
                try {
                    setParam = new ArrayList<ISqlDbStatementParam>();
                    setParam.add(TSqlDbFactory.createParam(1, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                    TSqlDbFactory.write(dbRes, deleteProductSetByProductIdQuery(), setParam, "", false);
                } catch (UdrException e) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
                }
            }

            //zapisuj ProductSet
            if (product.hasField("ProductSet")) {
                // Only entries with both SetType and SetSubType are written; others are passed
                // over. SetElementId is optional and selects the three-column or four-column
                // INSERT.
                try {
                    UdrTable sets = product.getFieldTableValue("ProductSet");
                    for (int ii = 0; ii < sets.getCount(); ii++) {
                        ArrayList<ISqlDbStatementParam> prodSetParam = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct prodSet = (UdrStruct) sets.getValue(ii);
                        System.out.println(" jestem tu");
                        Iterator it = prodSet.asIterator();
                        while (it.hasNext()) {
                            UdrStruct.UdrStructField f = (UdrStruct.UdrStructField) it.next();
                            System.out.println(" " + f.getName() + " " + f.getValue());
                        }
                        if (prodSet.hasField("SetType") && prodSet.hasField("SetSubType")) {
                            prodSetParam.add(TSqlDbFactory.createParam(1, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                            prodSetParam.add(TSqlDbFactory.createParam(2, prodSet.getFieldIntegerValue("SetType")));
                            prodSetParam.add(TSqlDbFactory.createParam(3, prodSet.getFieldIntegerValue("SetSubType")));

                            if (prodSet.hasField("SetElementId")) {
                                prodSetParam.add(TSqlDbFactory.createParam(4, theIdFactory.getIntFromId(prodSet.getFieldIdentifierValue("SetElementId"))));
                                TSqlDbFactory.write(dbRes, insertProductSetQuery(), prodSetParam, "", false);
                            } else {
                                TSqlDbFactory.write(dbRes, insertProductSetQueryWithoutSetElementId(), prodSetParam, "", false);
                            }

                        }
                    }
                } catch (UdrException e) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
                }
            }
            ArrayList<ISqlDbStatementParam> catParam;
            //kasuj ProductCategoryValue
            if (theWriteMode != TDbLib.WriteMode.SYNCHRONIZATION) {
                // Category links are deleted outside plain synchronisation even when
                // withSkipingCategories is true. In that case the product ends up with no category
                // rows.
                try {
                    catParam = new ArrayList<ISqlDbStatementParam>();
                    catParam.add(TSqlDbFactory.createParam(1, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                    TSqlDbFactory.write(dbRes, deleteProductCategoryValueQuery(), catParam, "", false);
                } catch (UdrException e) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
                }
            }

            //zapisuj Categories  ProductCategoryValue
            if (!withSkipingCategories && product.hasField("Categories")) {
                // Inserted only when the caller did not ask to skip categories and the struct has
                // a Categories table.
                try {
                    UdrTable categories = product.getFieldTableValue("Categories");
                    for (int ii = 0; ii < categories.getCount(); ii++) {
                        ArrayList<ISqlDbStatementParam> catValValues = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct catVal = (UdrStruct) categories.getValue(ii);

                        // The category id is converted to an int array and only its first element
                        // is stored as CategoryValueId.
                        catValValues.add(TSqlDbFactory.createParam(1, theIdFactory.getIntTabFromId(catVal.getFieldIdentifierValue("CatVal"))[0]));
                        catValValues.add(TSqlDbFactory.createParam(2, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));

                        TSqlDbFactory.write(dbRes, insertProductCategoryValueeQuery(), catValValues, "", false);

                    }
                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Categories " + ex.getMessage(), ex);
                }
            }

            //zapisuj Description
            if (product.hasField("Description1")) {
                // Description1 through Description5 go to description slots 0, 2, 3, 4 and 5
                // through TDbLibProductDescription.write. Slot 1 is not written by this method.
                try {

                    String description = product.getFieldStringValue("Description1");
                    TDbLibProductDescription.write(dbRes, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId")), 0, description, true, false);

                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + ex.getMessage(), ex);
                }
            }

            //zapisuj Description
            if (product.hasField("Description2")) {
                try {

                    String description = product.getFieldStringValue("Description2");
                    TDbLibProductDescription.write(dbRes, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId")), 2, description, true, false);

                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + ex.getMessage(), ex);
                }
            }

            //zapisuj Description
            if (product.hasField("Description3")) {
                try {

                    String description = product.getFieldStringValue("Description3");
                    TDbLibProductDescription.write(dbRes, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId")), 3, description, true, false);

                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + ex.getMessage(), ex);
                }
            }

            //zapisuj Description
            if (product.hasField("Description4")) {
                try {

                    String description = product.getFieldStringValue("Description4");
                    TDbLibProductDescription.write(dbRes, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId")), 4, description, true, false);

                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + ex.getMessage(), ex);
                }
            }

            //zapisuj Description
            if (product.hasField("Description5")) {
                try {

                    String description = product.getFieldStringValue("Description5");
                    TDbLibProductDescription.write(dbRes, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId")), 5, description, true, false);

                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + ex.getMessage(), ex);
                }
            }

            //GastroComments ==Description7
            if (product.hasField("GastroComments")) {
                try {

                    // GastroComments is joined into one string for description slot 7, with one
                    // newline between entries. ["a","b"] becomes "a\nb", and an empty table writes
                    // an empty string.
                    UdrTable comments = product.getFieldTableValue("GastroComments");
                    String descr = "";
                    for (int ii = 0; ii < comments.getCount(); ii++) {
                        if (ii > 0) {
                            descr = descr + '\n';
                        }
                        descr = descr + (String) comments.getValue(ii);
                    }
                    TDbLibProductDescription.write(dbRes, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId")), 7, descr, true, false);

                } catch (UdrException ex) {
                    ex.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite [GastroComments] " + ex.getMessage(), ex);
                }
            }

            //GastroSet       
            if (product.hasField("GastroSet")) {
                // Writes the gastro set's elements and their product lists, keyed by this
                // product's int id.
                try {

                    if (product.hasField("ProductId")) {
                        UdrIdentifier productIdentfier = product.getFieldIdentifierValue("ProductId");
                        // Converts through the class-wide factory set by setIdFactory, not through
                        // the theIdFactory parameter used elsewhere in this method.
                        int productId = locIdFactory.getIntFromId(productIdentfier);
                        UdrStruct gastro = product.getFieldStructValue("GastroSet");

                        if (gastro.hasField("Skladniki")) {

                            UdrTable elements = gastro.getFieldTableValue("Skladniki");
                            // Each element in Skladniki gets GastroSetProductId and Ordinal = its
                            // index i before it is stored. The cast requires the entries to be
                            // TBasicUdrStruct instances.
                            for (int i = 0; i < elements.getCount(); i++) {
                                UdrStruct elem = (UdrStruct) elements.getValue(i);
                                ((TBasicUdrStruct) elem).addIntegerValue("GastroSetProductId", new Integer(productId));
                                ((TBasicUdrStruct) elem).addIntegerValue("Ordinal", new Integer(i));
                                // The element's store is given the same dbRes, so the write joins
                                // the current transaction.
                                Pos72GastroElement elemTable = new Pos72GastroElement(elem);
                                elemTable.store(true, dbRes, false);

                                if (elem.hasField("Produkty")) {
                                    UdrTable products = elem.getFieldTableValue("Produkty");

                                    for (int iProd = 0; iProd < products.getCount(); iProd++) {
                                        // Each entry in an element's Produkty list carries the
                                        // parent's index as Ordinal and its own index as
                                        // ListOrdinal. For example, the 2nd product of the 3rd
                                        // element gets Ordinal=2 and ListOrdinal=1.
                                        UdrStruct prodElem = (UdrStruct) products.getValue(iProd);
                                        ((TBasicUdrStruct) prodElem).addIntegerValue("GastroSetProductId", new Integer(productId));
                                        ((TBasicUdrStruct) prodElem).addIntegerValue("Ordinal", new Integer(i));
                                        ((TBasicUdrStruct) prodElem).addIntegerValue("ListOrdinal", new Integer(iProd));

                                        Pos72GastroElementList prodElemTable = new Pos72GastroElementList(prodElem);
                                        prodElemTable.store(true, dbRes, false);
                                    }
                                }
                            }
                        }
                    }

                } catch (UdrException ex) {
                    // A UdrException in the gastro-set step is printed and not rethrown. The
                    // method carries on to commit the rest of the save.
                    ex.printStackTrace();
                }
            }

            // Commits only a transaction this method opened. Any failure during the commit is
            // printed by locCommitTransaction, not thrown.
            if (checkTransaction) {
                locCommitTransaction(dbRes);
            }
        } catch (SqlDbNoneTransactionException e) {
            // A transaction failure is rolled back and rethrown to the caller.
            if (checkTransaction) {
                locRollbackTransaction(dbRes);
            }
            throw e;
        } catch (EDbProductPackagesException e) {
            e.printStackTrace();
            // A package-link failure rolls back the whole save, including the product row, when
            // the method owns the transaction. The exception is rethrown as is.
            if (checkTransaction) {
                locRollbackTransaction(dbRes);
            }
            throw e;
        } catch (ESqlDbException e) {
            e.printStackTrace();
            if (checkTransaction) {
                locRollbackTransaction(dbRes);
            }
            // Every other SQL failure is rolled back under the same ownership rule and rewrapped,
            // so its message gains this method's prefix.
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
        } finally {
            // Released on every path, including the early return in regeneration mode, but only
            // when the caller asked for it.
            if (releaseDbRes) {
                dbRes.release();
            }
        }

        return product;
    }

    /**
     * Standalone version of productWrite's package step. It sets PackageId, or sets it to NULL
     * when the struct's PackageId is null. It opens no transaction of its own and releases dbRes
     * only when realeaseDbRes is true.
     */
    public static void packageUpdate(UdrStruct product, ISqlDbResource dbRes, IUdrIdFactory theIdFactory, boolean realeaseDbRes) throws EDbProductPackagesException {

        try {
            if (!product.getFieldIdentifierValue("PackageId").isNull()) {
                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                params.add(TSqlDbFactory.createParam(1, theIdFactory.getIntFromId(product.getFieldIdentifierValue("PackageId"))));
                params.add(TSqlDbFactory.createParam(2, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
                TSqlDbFactory.write(dbRes, updateProductPackageId(), params, "", false);
            } else {
                TSqlDbFactory.write(dbRes, updateNullProductPackageId(), TSqlDbFactory.createOneIntIdParamList(product.getFieldIdentifierValue("ProductId"), theIdFactory), "", false);
            }
        } catch (ESqlDbException e) {
            throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e);
        } catch (UdrException e) {
            throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  " + e.getMessage(), e);
        } finally {
            if (realeaseDbRes) {
                dbRes.release();
            }
        }

    }

    /**
     * Parameters in order: MainProductId, SetType, setSubType, SetElementId.
     */
    private static String insertProductSetQuery() {
        return "INSERT INTO ProductSet(MainProductId,SetType,setSubType,SetElementId) "
                + "VALUES(?,?,?,?)";
    }

    /**
     * Same as insertProductSetQuery but leaves SetElementId out, for set entries that lack that
     * field.
     */
    private static String insertProductSetQueryWithoutSetElementId() {
        return "INSERT INTO ProductSet(MainProductId,SetType,setSubType) "
                + "VALUES(?,?,?)";
    }

    /**
     * UPDATE for normal mode: the version-specific SET list, then LastUpdate from the server
     * clock, then one trailing ProductId placeholder.
     */
    private static String updateProductNowDateQuery(TDbLibVersionControlBase.VersionOfDatabase version) {
        return updateProductQuery(version)
                + ",LastUpdate=getdate() "
                + "WHERE ProductId=?";
    }

    /**
     * byDate=true takes Creation, LastUpdate and ProductId as the last three parameters.
     * byDate=false takes Creation and ProductId, and LastUpdate comes from getDate().
     */
    private static String updateProductWithDateQuery(boolean byDate, TDbLibVersionControlBase.VersionOfDatabase version) {
        if (byDate) {
            return updateProductQuery(version)
                    + ",Creation=?,LastUpdate=? "
                    + "WHERE ProductId=?";
        }
        return updateProductQuery(version)
                + ",Creation=?,LastUpdate=getDate() "
                + "WHERE ProductId=?";
    }

    /**
     * Closes insertProductQuery's VALUES list with getDate() for both Creation and LastUpdate, so
     * it needs exactly addParams' parameters.
     */
    private static String insertNowDateQuery(TDbLibVersionControlBase.VersionOfDatabase version) {
        return insertProductQuery(version) + ",getDate(),getDate())";
    }

    /**
     * Closes the VALUES list with getDate() for Creation and a '?' for LastUpdate, so one
     * parameter beyond addParams' list is needed.
     */
    private static String insertWithDateQuery(TDbLibVersionControlBase.VersionOfDatabase version) {
        return insertProductQuery(version) + ",getDate(),?)";
    }

    /**
     * Positional single parameter; removes every barcode of the product.
     */
    public static String deleteBarcodeByProductIdQuery() {
        return "DELETE FROM Barcode "
                + "WHERE ProductId= ?";
    }

    /**
     * Clears the package link of one product, bound by a single ProductId parameter.
     */
    public static String updateNullProductPackageId() {
        return "UPDATE Product SET  PackageId=null "
                + "WHERE ProductId=?";
    }

    /**
     * INSERT with an explicit ProductId. The column list and VALUES list are grown by the same
     * version thresholds, so the counts stay equal. After the 17 base placeholders and the
     * versioned ones come Creation, LastUpdate and ProductId.
     */
    private static String insertProductWithIdAndDateQuery(boolean byDate, TDbLibVersionControlBase.VersionOfDatabase version) {
        String res = "INSERT INTO Product(IsActive, Name,  VatRateId ,UnitNameId,"
                + "GroupId ,Price1, Price2, Price3,Price4, ProductType , PriceModifyLevel,Pkwiu, IsExisable, AdditionalFiscalPrinter,"
                + "KitchenPrinterNumber, AbbrevName ,ExternalId";

        // Thresholds 3, 11, 15, 16, 18, 22 and 23 must match addParams and the num arithmetic in
        // productWrite, or the placeholders and parameters drift apart.
        if (version.getNumberVersion() >= 3) {
            res = res + ",QuantityRequired, WeightRequired,CustomerAge ";
        }
        if (version.getNumberVersion() >= 11) {
            res = res + ",isFuel ";
        }

        if (version.getNumberVersion() >= 15) {
            res = res + ",AdditionalDiscount ";
        }

        if (version.getNumberVersion() >= 16) {
            res = res + ",PriceMin ";
        }

        if (version.getNumberVersion() >= 18) {
            res = res + ",PriceForUnit, PricePurchaseNetto,ManufacturerId ";
        }
        if (version.getNumberVersion() >= 22) {
            res = res + ",IsPending ";
        }
        if (version.getNumberVersion() >= 23) {
            res = res + ",IsLocalProduct ";
        }
        // LotControl is added last although it is gated at version 11, matching where addParams
        // appends it after IsLocalProduct.
        if (version.getNumberVersion() >= 11) {
            res = res + ",LotControl ";
        }
        // Each '?' here carries a trailing comma, so the closing fragment chosen below can follow
        // directly.
        res = res + ",Creation,LastUpdate,ProductId)"
                + "VALUES (?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?,";

        if (version.getNumberVersion() >= 3) {
            res = res + "?,?,?,";
        }
        if (version.getNumberVersion() >= 11) {
            res = res + "?,";
        }

        if (version.getNumberVersion() >= 15) {
            res = res + "?,";
        }
        if (version.getNumberVersion() >= 16) {
            res = res + "?,";
        }

        if (version.getNumberVersion() >= 18) {
            res = res + "?,?,?,";
        }
        if (version.getNumberVersion() >= 22) {
            res = res + "?,";
        }
        if (version.getNumberVersion() >= 23) {
            res = res + "?,";
        }
        if (version.getNumberVersion() >= 11) {
            res = res + "?,";
        }

        // byDate leaves three placeholders for Creation, LastUpdate and ProductId. Otherwise
        // LastUpdate is getDate() and two placeholders remain.
        if (byDate) {
            res = res + "?,?,?)";
        } else {
            res = res + "?,getDate(),?)";
        }

        return res;
    }

    /**
     * The SET list shared by both UPDATE variants. It has no trailing comma, so callers begin
     * their appended text with ','. It holds one '?' per addParams parameter for the same version.
     */
    private static String updateProductQuery(TDbLibVersionControlBase.VersionOfDatabase version) {
        String res = "UPDATE Product SET  IsActive=?,Name=?,"
                + "VatRateId =? ,UnitNameId=?, GroupId=? ,Price1=?, Price2=?, Price3=?,Price4=?, ProductType=? , PriceModifyLevel=?,Pkwiu=?, IsExisable=?, AdditionalFiscalPrinter=?,KitchenPrinterNumber=?, AbbrevName=? ,ExternalId = ?";

        if (version.getNumberVersion() >= 3) {
            res = res + ",QuantityRequired = ? , WeightRequired  =?, CustomerAge = ?  ";
        }

        if (version.getNumberVersion() >= 11) {
            res = res + ",isFuel = ? ";
        }

        if (version.getNumberVersion() >= 15) {
            res = res + ",AdditionalDiscount = ? ";
        }

        if (version.getNumberVersion() >= 16) {
            res = res + ",PriceMin = ? ";
        }

        if (version.getNumberVersion() >= 18) {
            res = res + ",PriceForUnit = ? , PricePurchaseNetto  =?, ManufacturerId = ?  ";
        }

        if (version.getNumberVersion() >= 22) {
            res = res + ",IsPending = ? ";
        }
        if (version.getNumberVersion() >= 23) {
            res = res + ",IsLocalProduct = ? ";
        }
        // Appended after IsLocalProduct to keep the same order as addParams.
        if (version.getNumberVersion() >= 11) {
            res = res + ",LotControl = ? ";
        }
        return res;
    }

    private static String insertProductCategoryValueeQuery() {
        return "INSERT INTO  ProductCategoryValue( CategoryValueId,ProductId) "
                + "VALUES(?,?)";
    }

    /**
     * INSERT without ProductId, so the key is generated. The caller must append the closing
     * Creation and LastUpdate values and the ')'. With version 23 the statement has 29
     * placeholders before that suffix.
     */
    private static String insertProductQuery(TDbLibVersionControlBase.VersionOfDatabase version) {

        String res = "INSERT INTO Product(IsActive, Name,  VatRateId ,UnitNameId,"
                + "GroupId ,Price1, Price2, Price3,Price4, ProductType , PriceModifyLevel,Pkwiu, IsExisable, AdditionalFiscalPrinter,"
                + "KitchenPrinterNumber, AbbrevName ,ExternalId, ";

        if (version.getNumberVersion() >= 3) {
            res = res + "QuantityRequired,WeightRequired,CustomerAge, ";
        }
        if (version.getNumberVersion() >= 11) {
            res = res + "isFuel, ";
        }

        if (version.getNumberVersion() >= 15) {
            res = res + "AdditionalDiscount, ";
        }

        if (version.getNumberVersion() >= 16) {
            res = res + "PriceMin, ";
        }

        if (version.getNumberVersion() >= 18) {
            res = res + "PriceForUnit ,PricePurchaseNetto,ManufacturerId, ";
        }
        if (version.getNumberVersion() >= 22) {
            res = res + "IsPending, ";
        }
        if (version.getNumberVersion() >= 23) {
            res = res + "IsLocalProduct, ";
        }
        if (version.getNumberVersion() >= 11) {
            res = res + "LotControl, ";
        }

        // Each versioned '?' is added with a leading comma here, unlike the with-id variant. The
        // suffix from insertNowDateQuery or insertWithDateQuery supplies the final comma.
        res = res + "Creation,LastUpdate ) "
                + "VALUES (?,?,?,?,?,?,?,"
                + "?,?,?,?,?,?,?,?,?,?";

        if (version.getNumberVersion() >= 3) {
            res = res + ",?,?,?";
        }
        if (version.getNumberVersion() >= 11) {
            res = res + ",?";
        }
        if (version.getNumberVersion() >= 15) {
            res = res + ",?";
        }
        if (version.getNumberVersion() >= 16) {
            res = res + ",?";
        }

        if (version.getNumberVersion() >= 18) {
            res = res + ",?,?,?";
        }
        if (version.getNumberVersion() >= 22) {
            res = res + ",?";
        }
        if (version.getNumberVersion() >= 23) {
            res = res + ",?";
        }
        if (version.getNumberVersion() >= 11) {
            res = res + ",?";
        }
        return res;

    }

    /**
     * Reads LastUpdate for one ProductId. productWrite uses it both to test whether the row exists
     * and to compare dates in regeneration.
     */
    private static String getIsProduct() {
        return "Select LastUpdate from Product WHERE ProductId=?";
    }

    /**
     * Parameter 1 is PackageId and parameter 2 is ProductId, in that order.
     */
    public static String updateProductPackageId() {
        return "UPDATE Product SET  PackageId=? "
                + "WHERE ProductId=?";
    }

    /**
     * Six columns when the schema has PriceLevel and ProductName, otherwise four. The parameter
     * list built in productWrite follows the same flag.
     */
    public static String insertBarcodeQuery(boolean barCodeWithLevel) {
        if (barCodeWithLevel) {
            return "INSERT INTO Barcode(Code,ProductId,IsDefault,Multiplier,PriceLevel,ProductName) "
                    + "VALUES(?,?,?,?,?,?)";
        } else {
            return "INSERT INTO Barcode(Code,ProductId,IsDefault,Multiplier) "
                    + "VALUES(?,?,?,?)";
        }
    }

    /**
     * Parameter 1 is ProductId and parameter 2 is the barcode text. Every barcode row of the
     * product with that code is flagged.
     */
    public static String updateDefaultBarcodeQuery() {
        return "UPDATE Barcode SET  IsDefault=1 "
                + "WHERE ProductId=? and Code=?";
    }

    /**
     * Removes the sets where this product is the main product; rows that reference it only as
     * SetElementId are untouched.
     */
    public static String deleteProductSetByProductIdQuery() {
        return "DELETE FROM ProductSet "
                + "WHERE MainProductId= ?";
    }

    /**
     * Clears all category links of one product before they are re-inserted.
     */
    public static String deleteProductCategoryValueQuery() {
        return "DELETE FROM ProductCategoryValue "
                + "WHERE ProductId= ?";
    }

    /**
     * Row converter for getIsProduct: it reduces a result row to one DATE field named LastUpdate,
     * so the caller can read it with getFieldDateValue.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        public TLastUpdateConverter() {
        }

        /**
         * Ignores the incoming map and declares a single LastUpdate column at position 0 of type
         * DATE.
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aColumnMap) {
            UdrRowConverter.UdrColumnMap res = UdrFactory.createColumnMap();

            res.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
            return res;
        }

        /**
         * Builds a one-element row holding the LastUpdate value.
         */
        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
            Object[] res = new Object[1];

            // Finds the LastUpdate column number in the map it is given and casts that cell to
            // java.sql.Date. A value of another type throws ClassCastException.
            res[0] = (Date) aRow[aColumnMap.get("LastUpdate").getColumnNumber()];

            return res;
        }
    }

    /**
     * Builds positional parameters 1..N for a product's columns, in the same order the INSERT and
     * UPDATE builders list them. Parameters 1 to 17 are always present; 18 onward depend on the
     * schema version. When external is true, VAT rate, unit and group ids come from external ids
     * unless passed in, and PriceModifyLevel 0 and 1 are swapped. Any UdrException becomes
     * ESqlDbException.
     */
    public static ArrayList<ISqlDbStatementParam> addParams(UdrStruct product, TDbLibVersionControlBase.VersionOfDatabase version, boolean external, ISqlDbResource reslocal, UdrIdentifier vatId, UdrIdentifier unitId, UdrIdentifier groupId, IUdrIdFactory theIdFactory) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            // Active unless a flag says otherwise. IsDeleted=true or IsActive=false each force 0.
            // IsDeleted=false with IsActive=false still yields 0, and a struct with neither field
            // yields 1.
            int isActive = 1;
            if (product.hasField("IsDeleted")) {
                Boolean deleted = product.getFieldBooleanValue("IsDeleted");
                isActive = (deleted) ? 0 : 1;
            }

            if (product.hasField("IsActive")) {

                Boolean active = product.getFieldBooleanValue("IsActive");
                if (!active) {
                    isActive = 0;
                }
            }

            params.add(TSqlDbFactory.createParam(1, isActive));

            params.add(TSqlDbFactory.createParam(2, product.getFieldStringValue("Name")));
            // External mode resolves ids through the external VAT, unit and group lookups on
            // reslocal. Ids passed by the caller skip their lookup.
            if (external) {

                try {
                    // A null argument triggers the lookup by VatRateExtId. The same pattern
                    // follows for UnitNameExtId and ProductGroupExtId.
                    if (vatId == null) {
                        UdrStruct vr = TDbLibVatRate.dataExchangeVatRateReadExternal(product.getFieldStringValue("VatRateExtId"), reslocal, false);
                        vatId = vr.getFieldIdentifierValue("VatRateId");
                    }

                    if (unitId == null) {
                        UdrStruct ue = TDbLibUnitName.dataExchangeUnitNameReadExternal(product.getFieldStringValue("UnitNameExtId"), reslocal, false);
                        unitId = ue.getFieldIdentifierValue("UnitNameId");
                    }

                    if (groupId == null) {
                        UdrStruct gr = TDbLibProductGroup.dataExchangeProductGroupReadExternal(product.getFieldStringValue("ProductGroupExtId"), reslocal, false);
                        groupId = gr.getFieldIdentifierValue("ProductGroupId");
                    }

                    params.add(TSqlDbFactory.createParam(3, theIdFactory.getIntFromId(vatId)));
                    params.add(TSqlDbFactory.createParam(4, theIdFactory.getIntFromId(unitId)));
                    params.add(TSqlDbFactory.createParam(5, theIdFactory.getIntFromId(groupId)));
                } catch (ESqlDbException ex) {
                    throw new ESqlDbException("Błąd w funkcji addParams(UdrStruct vr,boolean isExt,ISqlDbResource dbRes) "
                            + ex.getMessage(), ex);
                }
            } else {
                params.add(TSqlDbFactory.createParam(3, theIdFactory.getIntFromId(product.getFieldIdentifierValue("VatRateId"))));
                params.add(TSqlDbFactory.createParam(4, theIdFactory.getIntFromId(product.getFieldIdentifierValue("UnitNameId"))));
                params.add(TSqlDbFactory.createParam(5, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ProductGroupId"))));
            }

            // Price1, Price3 and Price4 must be present as brutto values. Only Price2 has a
            // fallback.
            params.add(TSqlDbFactory.createParam(6, product.getFieldBigDecimalValue("Price1Brutto")));

            // Price2Brutto is preferred; without it Price2Netto fills the same Price2 column.
            if (product.hasField("Price2Brutto")) {
                params.add(TSqlDbFactory.createParam(7, product.getFieldBigDecimalValue("Price2Brutto")));
            } else {
                params.add(TSqlDbFactory.createParam(7, product.getFieldBigDecimalValue("Price2Netto")));
            }

            params.add(TSqlDbFactory.createParam(8, product.getFieldBigDecimalValue("Price3Brutto")));
            params.add(TSqlDbFactory.createParam(9, product.getFieldBigDecimalValue("Price4Brutto")));
            params.add(TSqlDbFactory.createParam(10, product.getFieldIntegerValue("Type")));

            // External values have 0 and 1 swapped: 0→1 and 1→0. Any other value, for example 2,
            // passes through unchanged.
            if (external) {
                int flag = product.getFieldIntegerValue("PriceModifyLevel");
                if (flag == 0) {
                    flag = 1;
                } else if (flag == 1) {
                    flag = 0;
                }
                params.add(TSqlDbFactory.createParam(11, new Integer(flag)));
            } else {
                params.add(TSqlDbFactory.createParam(11, product.getFieldIntegerValue("PriceModifyLevel")));
            }

            params.add(TSqlDbFactory.createParam(12, product.getFieldStringValue("PKWIU")));
            params.add(TSqlDbFactory.createParam(13, product.getFieldIntegerValue("IsExisable")));

            if (product.hasField("IsSeparateFiscalPrinter")) {
                params.add(TSqlDbFactory.createParam(14, product.getFieldIntegerValue("IsSeparateFiscalPrinter")));
            } else {
                params.add(TSqlDbFactory.createParam(14, 0));
            }

            if (product.hasField("KitchenPrinterNumber")) {
                params.add(TSqlDbFactory.createParam(15, product.getFieldIntegerValue("KitchenPrinterNumber")));
            } else {
                params.add(TSqlDbFactory.createParam(15, 0));
            }

            // Longer names are cut to 40 characters; a 45-character name keeps its first 40. A
            // missing AbbrevName is stored as an empty string.
            if (product.hasField("AbbrevName")) {
                String abbrevName = product.getFieldStringValue("AbbrevName");
                if (abbrevName.length() > 40) {
                    abbrevName = abbrevName.substring(0, 40);
                }
                params.add(TSqlDbFactory.createParam(16, abbrevName));
            } else {
                params.add(TSqlDbFactory.createParam(16, ""));
            }

            if (product.hasField("ExternalId")) {
                params.add(TSqlDbFactory.createParam(17, product.getFieldStringValue("ExternalId")));
            } else {
                params.add(TSqlDbFactory.createParam(17, ""));
            }
            // From here each parameter takes the next index. The count must match the
            // version-gated placeholders in the SQL builders.
            int numParam = 18;

            // Every later parameter is nested in this version-3 gate, so version 0 to 2 schemas
            // get exactly 17 parameters.
            if (version.getNumberVersion() >= 3) {

                if (product.hasField("IsQuantityRequired")) {
                    if (product.getFieldBooleanValue("IsQuantityRequired")) {
                        params.add(TSqlDbFactory.createParam(numParam, new Integer(1)));
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, new Integer(0)));
                    }
                } else {
                    params.add(TSqlDbFactory.createParam(numParam, new Integer(0)));
                }
                numParam = numParam + 1;

                if (product.hasField("IsWeightRequired")) {
                    if (product.getFieldBooleanValue("IsWeightRequired")) {
                        params.add(TSqlDbFactory.createParam(numParam, new Integer(1)));
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, new Integer(0)));
                    }
                } else {
                    params.add(TSqlDbFactory.createParam(numParam, new Integer(0)));
                }
                numParam = numParam + 1;

                if (product.hasField("CustomerAge")) {
                    params.add(TSqlDbFactory.createParam(numParam, product.getFieldIntegerValue("CustomerAge")));
                } else {
                    params.add(TSqlDbFactory.createParam(numParam, new Integer(0)));
                }
                numParam = numParam + 1;

                // isFuel goes right after CustomerAge, while LotControl, also gated at version 11,
                // is appended at the very end. This order matches the SQL builders.
                if (version.getNumberVersion() >= 11) {
                    if (product.hasField("IsFuel")) {
                        if (product.getFieldBooleanValue("IsFuel")) {
                            params.add(TSqlDbFactory.createParam(numParam, new Integer(1)));
                        } else {
                            params.add(TSqlDbFactory.createParam(numParam, new Integer(0)));
                        }
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, new Integer(0)));
                    }
                    numParam = numParam + 1;
                }

                if (version.getNumberVersion() >= 15) {
                    // A missing or null AdditionalDiscount is stored as zero, not as SQL NULL.
                    // PriceMinBrutto below follows the same rule.
                    if (product.hasField("AdditionalDiscount") && product.getFieldBigDecimalValue("AdditionalDiscount") != null) {
                        params.add(TSqlDbFactory.createParam(numParam, product.getFieldBigDecimalValue("AdditionalDiscount")));
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, TNumbersFactory.ZERO.asBigDecimal()));
                    }
                    numParam = numParam + 1;
                }

                if (version.getNumberVersion() >= 16) {
                    if (product.hasField("PriceMinBrutto") && product.getFieldBigDecimalValue("PriceMinBrutto") != null) {
                        params.add(TSqlDbFactory.createParam(numParam, product.getFieldBigDecimalValue("PriceMinBrutto")));
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, TNumbersFactory.ZERO.asBigDecimal()));
                    }
                    numParam = numParam + 1;
                }

                // Version 18 adds three columns. Unlike the discount fields, missing values here
                // are bound as typed SQL NULLs.
                if (version.getNumberVersion() >= 18) {
                    if (product.hasField("PriceForUnit") && product.getFieldBigDecimalValue("PriceForUnit") != null) {
                        params.add(TSqlDbFactory.createParam(numParam, product.getFieldBigDecimalValue("PriceForUnit")));
                    } else {
                        // The null parameter still carries the NUMBER type, so the driver can bind
                        // it.
                        params.add(TSqlDbFactory.createNullParam(numParam, ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    numParam = numParam + 1;

                    if (product.hasField("PricePurchaseNetto") && product.getFieldBigDecimalValue("PricePurchaseNetto") != null) {
                        params.add(TSqlDbFactory.createParam(numParam, product.getFieldBigDecimalValue("PricePurchaseNetto")));
                    } else {
                        params.add(TSqlDbFactory.createNullParam(numParam, ISqlDbStatementBaseParam.ParamType.NUMBER));
                    }
                    numParam = numParam + 1;

                    // ManufacturerId must exist, be non-null and not be a null identifier before
                    // it is converted. Otherwise an INTEGER-typed NULL is bound.
                    if (product.hasField("ManufacturerId") && (product.getFieldIdentifierValue("ManufacturerId") != null) && !(product.getFieldIdentifierValue("ManufacturerId").isNull())) {
                        params.add(TSqlDbFactory.createParam(numParam, theIdFactory.getIntFromId(product.getFieldIdentifierValue("ManufacturerId"))));
                    } else {
                        params.add(TSqlDbFactory.createNullParam(numParam, ISqlDbStatementBaseParam.ParamType.INTEGER));
                    }
                    numParam = numParam + 1;

                }
                if (version.getNumberVersion() >= 22) {
                    if (product.hasField("IsPending") && (product.getFieldBooleanValue("IsPending") != null) && (product.getFieldBooleanValue("IsPending"))) {
                        params.add(TSqlDbFactory.createParam(numParam, 1));
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, 0));
                    }
                    numParam = numParam + 1;
                }

                if (version.getNumberVersion() >= 23) {
                    if (product.hasField("IsLocalProduct") && (product.getFieldBooleanValue("IsLocalProduct") != null) && (product.getFieldBooleanValue("IsLocalProduct"))) {
                        params.add(TSqlDbFactory.createParam(numParam, 1));
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, 0));
                    }
                    numParam = numParam + 1;
                }
                // The three flags (IsPending, IsLocalProduct, IsLotControl) store 1 only when the
                // field exists, is non-null and is true, and 0 in every other case.
                if (version.getNumberVersion() >= 11) {
                    if (product.hasField("IsLotControl") && (product.getFieldBooleanValue("IsLotControl") != null) && (product.getFieldBooleanValue("IsLotControl"))) {
                        params.add(TSqlDbFactory.createParam(numParam, 1));
                    } else {
                        params.add(TSqlDbFactory.createParam(numParam, 0));
                    }
                    numParam = numParam + 1;
                }
            }
            return params;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w funkcji addParams(UdrStruct vr,boolean isExt,ISqlDbResource dbRes)   " + ex.getMessage(), ex);
        }
    }

    /**
     * Sets IsActive to 1 or 0 for one product using named parameters. It leaves LastUpdate
     * unchanged and opens no transaction.
     */
    public static void setActivateProduct(UdrIdentifier id, boolean active, ISqlDbResource dbRes, IUdrIdFactory theIdFactory, boolean release) throws ESqlDbException {
        try {
            String sqlActivate = "update Product set isActive = :isActive where ProductId = :productId";
            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            params.add(TSqlDbNamedFactory.createParam("isActive", (active ? 1 : 0)));
            params.add(TSqlDbNamedFactory.createParam("productId", theIdFactory.getIntFromId(id)));
            TSqlDbNamedFactory.write(dbRes, sqlActivate, params, "", false);

        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // The resource is released only when asked and when it is non-null.
            if (release && dbRes != null) {
                dbRes.release();
            }
        }

    }

    /**
     * Returns every ProductId carrying the given barcode, in ascending id order, or an empty
     * array. If the first lookup finds nothing and the code contains '?', it retries once with the
     * rewritten code. With myExcept set, an empty result becomes an ESqlDbException instead.
     */
    public static UdrIdentifier[] readProductIdByBarcode(String barCode, ISqlDbResource dbRes, IUdrIdFactory theIdFactory, boolean myExcept, boolean release) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> sqlPr = new ArrayList<ISqlDbStatementParam>();
        ArrayList<UdrIdentifier> result = new ArrayList<UdrIdentifier>();

        sqlPr.add(TSqlDbFactory.createParam(1, barCode));
        try {

            // A null row converter is passed, so each row is read as returned, with the productid
            // column.
            UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(dbRes, readProductIdByBarcodeSql(), sqlPr, null, false);
            while (iter.next()) {
                UdrStruct struct = iter.getCurrentValue();
                // The key column is normalised to an int and wrapped in an identifier from the
                // given factory.
                result.add(theIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("productid"))));
            }

            iter.close();

            // retry with '?' wildcards replaced by '0'
            if ((result.size() == 0) && barCode.contains(new String("?"))) {
                // Every '?' is replaced, not only the first: "12?4?" becomes "12040".
                barCode = barCode.replace('?', '0');
                sqlPr.clear();
                sqlPr.add(TSqlDbFactory.createParam(1, barCode));

                iter = TSqlDbFactory.readIteratorWithRowConv(dbRes, readProductIdByBarcodeSql(), sqlPr, null, false);

                while (iter.next()) {
                    UdrStruct struct = iter.getCurrentValue();
                    result.add(theIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("productid"))));
                }

                iter.close();
            }

            // This check runs after the retry, so the exception reports the rewritten code if a
            // retry took place.
            if ((result.size() == 0) && myExcept) {
                throw new ESqlDbException("[TDbLibProduct:readProductIdByBarcode] Wystapil blad przy odczycie Barcode z bazy: " + barCode);
            }
            // Copies the list into an array in query order, so index 0 is the lowest matching
            // ProductId.
            UdrIdentifier productId[] = new UdrIdentifier[result.size()];
            for (int nr = 0; nr < result.size(); nr++) {
                productId[nr] = (UdrIdentifier) result.get(nr);
            }
            return productId;
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // Released in finally when requested, so it also happens when the empty-result
            // exception is thrown.
            if (release) {
                dbRes.release();
            }
        }

    }

}
