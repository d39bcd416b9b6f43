/*
 * Stores and maintains product rows in a relational database and the rows that hang off them. It
 * covers soft delete and restore through the IsActive flag, and a full product write that also
 * rewrites barcodes, product sets, category links, descriptions and gastro set components. It also
 * handles package links, activation, and lookups of product ids by barcode or article. Incoming
 * data arrives as UdrStruct field maps: createProduct turns them into a Pos72Product record that
 * stores or updates itself, and every other statement goes through TSqlDbFactory or
 * TSqlDbNamedFactory with SQL built by the query helpers. Ids move between UdrIdentifier and
 * database ints through an IUdrIdFactory, and several methods use the static one set by
 * setIdFactory, so setIdFactory must run before them. Methods with a transaction flag bracket
 * their writes with locStartTransaction and then locCommitTransaction or locRollbackTransaction,
 * and a release flag decides whether the resource is released in finally.
 */
package pl.com.galnolix.pos72db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.retail.product.EDbProductPackagesException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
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
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every member is static, so the only state shared between callers is the id factory field below.
 */
public class TDbLibProductBase {
    
    /**
     * Process-wide id factory used by productDeleteById, productRestoreById, addParams, the
     * CatGroupId conversion in createProduct and the gastro set step of productWrite. It stays
     * null until setIdFactory is called.
     */
    private static IUdrIdFactory locIdFactory = null;
    
    /**
     * Returns the shared field as it is, without a null check, so callers depend on setIdFactory
     * having run first.
     */
    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }
    
    /**
     * Replaces the factory for every caller in the process at once, including calls that are
     * already running on other threads.
     */
    public static void setIdFactory(IUdrIdFactory locIdFactory) {
        TDbLibProductBase.locIdFactory = locIdFactory;
    }
    
    /**
     * Turns the out-of-resources failure into SqlDbNoneTransactionException and keeps the message
     * and cause. Callers then have to handle only one checked type when a transaction cannot be
     * opened.
     */
    public static void locStartTransaction(ISqlDbResource sdResource) throws pl.com.galnolix.sqldb.SqlDbNoneTransactionException {
        try {
            // Opens the transaction that the later commit or rollback calls on the same resource
            // close.
            sdResource.startTransaction();
        } catch (pl.com.galnolix.sqldb.SqlDbOutOfResourcesException ex) {
            throw new pl.com.galnolix.sqldb.SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Commits on the given resource. SQLException and SqlDbOutOfResourcesException are printed to
     * standard error and not passed on, so this method returns normally in either case and the
     * caller carries on.
     */
    public static void locCommitTransaction(ISqlDbResource sdResource) {
        try {
            sdResource.commitTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (pl.com.galnolix.sqldb.SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Rolls back on the given resource, with the same handling as the commit helper: the two
     * failure types are printed and the method returns normally.
     */
    public static void locRollbackTransaction(ISqlDbResource sdResource) {
        try {
            sdResource.rollbackTransaction();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (pl.com.galnolix.sqldb.SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();
        }
    }

    /*
     * 
     * [QUERY]:
     * 
     * UPDATE Product SET LastUpdate = getDate() WHERE ProductId=:ProductId
     * 
     */
    private static String updateProductLastUpdateQuery() {
        // The :ProductId parameter is bound by name through TSqlDbNamedFactory, not by position.
        // getDate() is evaluated by the database, so the stamp comes from the database clock and
        // not from this JVM.
        return
            "UPDATE Product SET LastUpdate = getDate() WHERE ProductId=:ProductId";
    }

    /*
     * Metoda aktualizująca pole LastUpdate tabeli Product dla podanego UdrIdentifiera.
     * Na czas wykonania zapytania nie jest tworzona transakcja.
     * */
    public static void updateProductLastUpdate(IUdrIdFactory idFactory, UdrIdentifier productId, ISqlDbResource sdResource, boolean useReleaseConnection) throws ESqlDbException {
        // The id is converted with the idFactory argument, not with the shared static factory.
        // UdrException and ESqlDbException are both rewrapped as ESqlDbException with the
        // localized message.
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        try {
            params.add(TSqlDbNamedFactory.createParam("ProductId", idFactory.getIntFromId(productId)));
            // This is a single statement, and no transaction is started here, so it takes part in
            // whatever transaction the caller has open on the resource.
            TSqlDbNamedFactory.write(sdResource, updateProductLastUpdateQuery(), params, "", false);
        } catch (pl.com.galnolix.udr.UdrException ex) {
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getLocalizedMessage(), ex);
        } finally {
            // The release runs in finally, so the resource is released on failure as well as on
            // success whenever the flag is set.
            if(useReleaseConnection)
                sdResource.release();
        }
        
    }
    
    /**
     * Soft delete: the row stays and only IsActive drops to 0 while LastUpdate is refreshed by the
     * database. The single positional parameter is the int ProductId, which productDeleteById
     * binds through createOneIntIdParamList.
     */
    public static String deleteQuery() {
        return
            "UPDATE Product SET  IsActive=0,LastUpdate=getdate() WHERE ProductId=?";
    }
    
    /**
     * Undoes deleteQuery by setting IsActive back to 1. LastUpdate is again refreshed on the
     * database side.
     */
    public static String restoreQuery() {
        return
            "UPDATE Product SET  IsActive=1,LastUpdate=getdate() WHERE ProductId=?";
    }

    /**
     * SQL do odczytywania ProductId po Barcode. 
     */
    static String readProductIdByBarcodeSql() {
        // Each Barcode row with a matching code gives one ProductId. ORDER BY makes
        // readProductIdByBarcode return the ids in ascending order.
        return new String (
            "SELECT Productid FROM Barcode WHERE code=? ORDER BY ProductId"
            );
    }
    
    
    /**
     * Funkcja oznacza towar o zadanym identyfikatorze jako nieaktywny i usuwa jego kody kreskowe.
     *      
     * @param productId Identyfikator towaru w bazie danych.
     * @param sdResource Zasób do wykonywania połączeń z bazą danych.
     * 
     * @return UdrStruct struktura zawierająca ProductId i IsDeleted
     */
    public static UdrStruct productDeleteById(UdrIdentifier productId, ISqlDbResource sdResource) throws ESqlDbException, pl.com.galnolix.sqldb.SqlDbNoneTransactionException {
        // Both statements share one transaction: the soft delete of the Product row first, then
        // removal of all its Barcode rows. An ESqlDbException or a failed transaction start rolls
        // both back and is rethrown as ESqlDbException. The resource is released in finally in
        // every case, so it cannot be reused afterwards.
        try {
            locStartTransaction(sdResource);
            // createOneIntIdParamList converts the id with the shared factory and binds it as the
            // single parameter of deleteQuery.
            TSqlDbFactory.write(sdResource, deleteQuery() ,TSqlDbFactory.createOneIntIdParamList(productId, getIdFactory()),"",false );
                        
            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            try {
                // A second list is built by hand for the barcode delete, holding the same int id
                // at position 1. A conversion failure here is wrapped and ends in the rollback
                // branch.
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(productId)));
            } catch (UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById ",ex);
            }
            TSqlDbFactory.write(sdResource, deleteBarcodeByProductIdQuery() ,params,"",false );           
            // Committing only after both statements means that a failure in the barcode delete
            // also undoes the IsActive change.
            locCommitTransaction(sdResource); 
        } catch (pl.com.galnolix.sqldb.SqlDbNoneTransactionException ex) {
            // A failed start is reported as ESqlDbException here, even though the signature also
            // declares SqlDbNoneTransactionException.
            locRollbackTransaction(sdResource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById",ex); 
        } catch (ESqlDbException ex) {
            locRollbackTransaction(sdResource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById",ex);
        } catch (Exception e){
            e.printStackTrace();
        }
        finally{
            sdResource.release();
        }
        // The result echoes the id that was passed in with IsDeleted true. It is built after
        // finally and is not read back from the database.
        TBasicUdrStruct rResult = new TBasicUdrStruct();
        rResult.addIdentifierValue("ProductId", productId);
        rResult.addBooleanValue("IsDeleted", true);

        return rResult;
    }
    
        
    /**
     * Sets IsActive back to 1 in a transaction; barcodes removed on delete are not restored. The
     * result carries IsDeleted false.
     */
    public static UdrStruct productRestoreById(UdrIdentifier productId, ISqlDbResource sdResource) throws ESqlDbException,pl.com.galnolix.sqldb.SqlDbNoneTransactionException  {
        // Unlike productDeleteById, every other exception is also rolled back and wrapped, so
        // every failure path ends in a rollback followed by ESqlDbException. The resource is
        // released in finally on every path.
        try {
            locStartTransaction(sdResource);
            // This is the only statement this method runs against the database: the single UPDATE
            // from restoreQuery.
            TSqlDbFactory.write(sdResource, restoreQuery() ,TSqlDbFactory.createOneIntIdParamList(productId, getIdFactory()),"",false );
            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            try {
                params.add(TSqlDbFactory.createParam(1, getIdFactory().getIntFromId(productId)));
            } catch (UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById ",ex);
            }
            // The commit covers only the IsActive update above.
            locCommitTransaction(sdResource);
        } catch (pl.com.galnolix.sqldb.SqlDbNoneTransactionException ex) {
            locRollbackTransaction(sdResource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById",ex); 
        } catch (ESqlDbException ex) {
            locRollbackTransaction(sdResource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productDeleteById",ex);
        } catch (Exception e){
            // The stack trace is printed before the rollback so that it is visible even though the
            // exception is then rewrapped.
            e.printStackTrace();
            locRollbackTransaction(sdResource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.productRestoreById",e);
        }
        finally{
            sdResource.release();
        }
        // The result carries the given id and IsDeleted false, which mirrors the struct returned
        // by productDeleteById.
        TBasicUdrStruct rResult = new TBasicUdrStruct();
        rResult.addIdentifierValue("ProductId", productId);
        rResult.addBooleanValue("IsDeleted", false);

        return rResult;
    }
    
    /**
     * Zapisuje dane wskazywanego towaru do bazy danych. Gdy ProductId jest pusty, dodawany jest nowy rekord;
     * w przeciwnym razie sposób zapisu zależy od trybu mode.
     * 
     * @param newProduct, UdrStruct - Struktura zawierająca identyfikator towaru
     *              oraz jego dane.
     * @param sdResource ISqlDbResource 
     * @param generatorName, String nazwa generatora (nieużywana).
     * @param mode, TDbLib.WriteMode określa jak identyfikowane są dane
     *              w celu ich synchronizacji.
     * @throws ESqlDbException
     * @return UdrStruct Struktura zawierająca identyfikator towaru
     *         oraz jego dane.
     */
    public static UdrStruct productWrite(   UdrStruct newProduct, 
            ISqlDbResource sdResource,
            String generatorName,
            TDbLib.WriteMode mode,
            boolean useGenerator,
            IUdrIdFactory idFactory,
            boolean useReleaseConnection
    ) throws pl.com.galnolix.sqldb.SqlDbNoneTransactionException, ESqlDbException, EDbProductPackagesException {
        // Delegates with skipProductCategories false and useTransaction true. Categories are
        // therefore rewritten, and the whole write runs in its own transaction on the resource.
        return productWrite(newProduct,sdResource,generatorName,mode,useGenerator, idFactory,useReleaseConnection, false, true);
    }

    /**
     * Zapisuje dane wskazywanego towaru do bazy danych. Gdy ProductId jest pusty, dodawany jest nowy rekord;
     * w przeciwnym razie sposób zapisu zależy od trybu mode. Zapisywane są również opakowanie, kody kreskowe,
     * zestawy, kategorie, opisy oraz składniki zestawu gastronomicznego.
     * 
     * @param newProduct, UdrStruct - Struktura zawierająca identyfikator towaru
     *              oraz jego dane.
     * @param sdResource ISqlDbResource 
     * @param generatorName, String nazwa generatora (nieużywana).
     * @param mode, TDbLib.WriteMode określa jak identyfikowane są dane
     *              w celu ich synchronizacji.
     * @param skipProductCategories czy pominąć zapis kategorii towaru
     * @param useTransaction czy stosowac transakcję
     * @throws ESqlDbException
     * @return UdrStruct Struktura zawierająca identyfikator towaru
     *         oraz jego dane.
     */
    public static UdrStruct productWrite(   UdrStruct newProduct, 
            ISqlDbResource sdResource,
            String generatorName,
            TDbLib.WriteMode mode,
            boolean useGenerator,
            IUdrIdFactory idFactory,
            boolean useReleaseConnection,
            boolean skipProductCategories,
            boolean useTransaction
    ) throws pl.com.galnolix.sqldb.SqlDbNoneTransactionException, ESqlDbException, EDbProductPackagesException {
        // The order of steps matters. The Product row is written first so that a new product gets
        // its id, which is merged into newProduct before any later step reads ProductId. Then come
        // the package link, barcodes, product sets, categories, descriptions and gastro set, all
        // on the same resource.
        try {
            if (useTransaction) {
                // When useTransaction is false, no transaction is opened, committed or rolled back
                // here, and every statement joins whatever transaction the caller manages.
                locStartTransaction(sdResource);
            }
            // -1 means no id has been assigned yet. Only the branches that call store set
            // productId.
            int productId = -1;

            try {
                UdrIdentifier productIdentifier = newProduct.getFieldIdentifierValue("ProductId");
                // A null identifier always means a new product, whatever the mode. The mode only
                // matters for how the row is stamped.
                if(productIdentifier.isNull()) {
                    //Pole ProductId jest puste - tworzymy nowy produkt

                    Pos72Product nowyRekord = createProduct(newProduct, idFactory);

                    //Zapisywanie LastUpdate
                    if(mode == TDbLib.WriteMode.SYNCHRONIZATION || mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        // In the three synchronization modes the incoming LastUpdate is copied
                        // onto the new record, so the stamp from the source survives. In NORMAL
                        // mode nothing is set on this line.
                        nowyRekord.setLastUpdate(TDateTimeFactory.createDateTime(newProduct.getFieldDateValue("LastUpdate")));
                    }

                    // After store with false as the first argument, the id is read back from the
                    // record on the next line, so the record supplies the int that is wrapped into
                    // a UdrIdentifier below.
                    nowyRekord.store(/* exception */
                            false, sdResource);
                    productId = nowyRekord.getProductId();
                    TBasicUdrStruct rProduct = new pl.com.galnolix.udr.TBasicUdrStruct();
                    rProduct.addIdentifierValue("ProductId", idFactory.createFromInt(productId));
                    // Every later step reads ProductId from the merged struct, and the caller gets
                    // it back, so a new product's assigned id reaches the barcode, set, category
                    // and description writes.
                    newProduct = pl.com.galnolix.udr.UdrFactory.combineUdrStruct(newProduct, rProduct);

                } else {
                    //Przekazano ProductId
                    if (mode == TDbLib.WriteMode.SYNCHRONIZATION) {
                        // In SYNCHRONIZATION mode an incoming id always goes through store with
                        // the caller's ProductId and Creation. LastUpdate is not taken from the
                        // input in this branch.
                        Pos72Product nowyRekord = createProduct(newProduct, idFactory);

                        //Zapisywanie Creation
                        nowyRekord.setCreation(TDateTimeFactory.createDateTime(newProduct.getFieldDateValue("Creation")));

                        //Zapisywanie/konwersja Id
                        nowyRekord.setProductId(idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")));
                        // The converted incoming id was set on the record just before this call,
                        // so the id read back on the next line comes from the record after store.
                        nowyRekord.store(/* exception */
                                false, sdResource);
                        productId = nowyRekord.getProductId();

                        TBasicUdrStruct rProduct = new pl.com.galnolix.udr.TBasicUdrStruct();
                        rProduct.addIdentifierValue("ProductId", idFactory.createFromInt(productId));
                        newProduct = pl.com.galnolix.udr.UdrFactory.combineUdrStruct(newProduct, rProduct);
                    } else if (mode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || mode==TDbLib.WriteMode.REGENERATEDATABASE) {
                        //PobieramyLastUpdate
                        boolean isProduct = true;
                        try {
                            // Existence check: it reads the row's LastUpdate by id through
                            // TLastUpdateConverter. Any ESqlDbException from the read is caught
                            // below and taken to mean that the row is absent.
                            UdrStruct oProduct = TSqlDbFactory.readStructWithRowConv(
                                    sdResource,
                                    getIsProduct(),
                                    TSqlDbFactory.createOneIntIdParamList(newProduct.getFieldIdentifierValue("ProductId"), idFactory),
                                    new TLastUpdateConverter(),
                                    "",
                                    /* useReleaseConnection */
                                    false
                                    );
                            // In REGENERATEDATABASE mode a row whose stored LastUpdate is later
                            // than the incoming one is left alone. For example, if the stored
                            // stamp is one second after the incoming stamp, after() is true, the
                            // method's own transaction is rolled back and newProduct is returned
                            // unchanged. Equal stamps are not after one another, so the write goes
                            // ahead.
                            if(mode == TDbLib.WriteMode.REGENERATEDATABASE
                                    && oProduct.getFieldDateValue("LastUpdate").after(newProduct.getFieldDateValue("LastUpdate"))){
                                if (useTransaction) {
                                    locRollbackTransaction(sdResource);
                                }
                                // This early return skips every later step and the commit. The
                                // finally block still releases the resource when
                                // useReleaseConnection is set.
                                return newProduct;
                            }
                        } catch (ESqlDbException exc) {
                            isProduct = false;
                        }

                        // The same record is built for both outcomes of the existence check. Only
                        // the final call differs.
                        Pos72Product nowyRekord = createProduct(newProduct, idFactory);
                        //Zapisywanie Creation
                        nowyRekord.setCreation(TDateTimeFactory.createDateTime(newProduct.getFieldDateValue("Creation")));
                        //Zapisywanie LastUpdate
                        if(mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            // Only REGENERATEDATABASE carries the incoming LastUpdate here. In
                            // SYNCHRONIZATION_WITH_CHECK mode it is not set from the input.
                            nowyRekord.setLastUpdate(TDateTimeFactory.createDateTime(newProduct.getFieldDateValue("LastUpdate")));
                        }
                        //Zapisywanie/konwersja Id
                        nowyRekord.setProductId(idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")));
                        // An absent row is inserted through store, with useGenerator passed as its
                        // first argument. A present row is updated in place.
                        if(!isProduct) {
                            nowyRekord.store(/* exception */
                                    useGenerator, sdResource);
                        } else {
                            nowyRekord.update(sdResource);
                        }
                    } else if (mode == TDbLib.WriteMode.NORMAL) {
                        // NORMAL mode with an id only updates. Creation and LastUpdate are not
                        // taken from the input, and store is never called in this mode.
                        Pos72Product nowyRekord = createProduct(newProduct, idFactory);
                        nowyRekord.setProductId(idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")));
                        nowyRekord.update(sdResource);
                    }
                }
            } catch (pl.com.galnolix.udr.UdrException e) {
                e.printStackTrace();
                // A UdrException from reading or converting fields for the Product row is wrapped
                // into ESqlDbException, which the outer handler rolls back.
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + e.getMessage(), e);
            }
            
            try {
                // Every Throwable in this block is turned into EDbProductPackagesException,
                // including SQL errors and the missing-package case. The outer handler commits
                // that type rather than rolling it back.
                if(!newProduct.getFieldIdentifierValue("PackageId").isNull()) {
                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    int packageId= idFactory.getIntFromId(newProduct.getFieldIdentifierValue("PackageId"));
                    int RecId= idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"));
                    // The package id must refer to an existing product row. If wczytajWgId returns
                    // null, the write stops with EDbProductPackagesException before the UPDATE
                    // runs.
                    Pos72Product p =  Pos72Product.wczytajWgId(sdResource, packageId, false, false);
                    if(p == null)
                        throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite brak PackageId ");
                    // The order matches updateProductPackageId: PackageId is bound at position 1
                    // and the product's own id at position 2.
                    params.add(TSqlDbFactory.createParam(1, packageId));
                    params.add(TSqlDbFactory.createParam(2, RecId));
                    TSqlDbFactory.write(sdResource, updateProductPackageId() ,params,"",false );
                } else {
                    // With no package, the column is explicitly reset to null, so an earlier
                    // package link is removed.
                    TSqlDbFactory.write(sdResource, updateNullProductPackageId(), TSqlDbFactory.createOneIntIdParamList(newProduct.getFieldIdentifierValue("ProductId"), idFactory),"",false );
                }
            } catch (Throwable ex) {
                 throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  "+ ex.getMessage(), ex);
            }
            
            
            try {
                // In SYNCHRONIZATION mode the old barcodes are kept, so the barcodes inserted
                // below are added next to any rows already stored for the product.
                if( mode != TDbLib.WriteMode.SYNCHRONIZATION) {
                    //Kody kreskowe - usuwanie
                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                    TSqlDbFactory.write(sdResource, deleteBarcodeByProductIdQuery() ,params,"",false );
                }
            } catch (pl.com.galnolix.udr.UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
            }

            // The flag is never changed after this line, so the six-column insert is always used
            // and each barcode struct is read for PriceLevel and ProductName.
            boolean addLevelsToBarcode = true;
            try {
                //Kody kreskowe - dodawanie
                UdrTable barcodes = newProduct.getFieldTableValue("Barcodes");
                for (int i = 0; i < barcodes.getCount(); i++) {
                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    UdrStruct barcodeStruct = ((UdrStruct) barcodes.getValue(i));
                    // A normalized code, when present, is stored in preference to the raw Code.
                    if (barcodeStruct.hasField("NormalizedCode")) {
                        params.add(TSqlDbFactory.createParam(1, barcodeStruct.getFieldStringValue("NormalizedCode")));
                    } else {
                        params.add(TSqlDbFactory.createParam(1, barcodeStruct.getFieldStringValue("Code")));
                    }
                    params.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                    // Every inserted barcode starts with IsDefault 0. The default is chosen
                    // afterwards with a separate UPDATE.
                    params.add(TSqlDbFactory.createParam(3, 0));
                    params.add(TSqlDbFactory.createParam(4, barcodeStruct.getFieldBigDecimalValue("Multiplier")));
                    if (addLevelsToBarcode) {
                        params.add(TSqlDbFactory.createParam(5, barcodeStruct.getFieldIntegerValue("PriceLevel")));
                        params.add(TSqlDbFactory.createParam(6, barcodeStruct.getFieldStringValue("ProductName")));
                    }
                    TSqlDbFactory.write(sdResource, insertBarcodeQuery(addLevelsToBarcode), params, "", /* exception */false);
                }
                //Domyślny kod kreskowy
                if (newProduct.hasField("DefaultBarcode")) {
                    // The update sets IsDefault to 1 on rows of this product whose Code equals
                    // DefaultBarcode. If no inserted code matches, no row changes and no error is
                    // raised.
                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                    params.add(TSqlDbFactory.createParam(2, newProduct.getFieldStringValue("DefaultBarcode")));
                    TSqlDbFactory.write(sdResource, updateDefaultBarcodeQuery(), params, "", /* exception */false);
                }
            } catch (pl.com.galnolix.udr.UdrException ex) {
                throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
            }

            // The product's set rows are cleared before the inserts below, except in
            // SYNCHRONIZATION mode, where the inserts add to the existing rows.
            if (mode != TDbLib.WriteMode.SYNCHRONIZATION) {
                try {
                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                    TSqlDbFactory.write(sdResource, deleteProductSetByProductIdQuery(), params, "", /* exception */false);
                } catch (pl.com.galnolix.udr.UdrException ex) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
                }

            }
            if (newProduct.hasField("ProductSet")) {
                try {
                    UdrTable productSetTable = newProduct.getFieldTableValue("ProductSet");
                    for (int i = 0; i < productSetTable.getCount(); i++) {
                        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct productSetStruct = (UdrStruct) productSetTable.getValue(i);
                        // Entries without both SetType and SetSubType are skipped without notice.
                        // SetElementId is optional and chooses between the four-column and the
                        // three-column insert.
                        if(productSetStruct.hasField("SetType") && productSetStruct.hasField("SetSubType")){
                            params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                            params.add(TSqlDbFactory.createParam(2, productSetStruct.getFieldIntegerValue("SetType")));
                            params.add(TSqlDbFactory.createParam(3, productSetStruct.getFieldIntegerValue("SetSubType")));
                            if(productSetStruct.hasField("SetElementId")){
                                params.add(TSqlDbFactory.createParam(4, idFactory.getIntFromId(productSetStruct.getFieldIdentifierValue("SetElementId"))));
                                TSqlDbFactory.write(sdResource, insertProductSetQuery(), params, "", /* exception */false);
                            }else {
                                TSqlDbFactory.write(sdResource, insertProductSetQueryWithoutSetElementId(), params, "", /* exception */false);
                            }
                        }
                    }

                } catch (pl.com.galnolix.udr.UdrException ex) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
                }
            }

            // The category links are deleted whenever the mode is not SYNCHRONIZATION, even if
            // skipProductCategories is true. In that combination the product is left with no
            // category links.
            if (mode != TDbLib.WriteMode.SYNCHRONIZATION) {
                try {
                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                    TSqlDbFactory.write(sdResource, deleteProductCategoryValueQuery(), params, "", /* exception */false);
                } catch (pl.com.galnolix.udr.UdrException ex) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
                }

            }
            if (!skipProductCategories && newProduct.hasField("Categories")) {
                try {
                    UdrTable categories = newProduct.getFieldTableValue("Categories");
                    for (int i = 0; i < categories.getCount(); i++) {
                        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct category = ((UdrStruct) categories.getValue(i));
                        // Only the first int of the converted CatVal identifier is stored as
                        // CategoryValueId.
                        params.add(TSqlDbFactory.createParam(1, idFactory.getIntTabFromId(category.getFieldIdentifierValue("CatVal"))[0]));
                        params.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                        TSqlDbFactory.write(sdResource, insertProductCategoryValueeQuery(), params, "", /* exception */false);
                    }
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Categories " + u.getMessage(), u);
                }
            }

            if (newProduct.hasField("KitchenPrinterNumberTab")) {
                try {
                    UdrTable kitchenPrinterNumberTab = newProduct.getFieldTableValue("KitchenPrinterNumberTab");
                    // The printer numbers are joined with commas. For example, a table holding 1
                    // and 3 gives "1,3", and an empty table gives "", which is still written. The
                    // elements must be Integer objects, or the cast fails.
                    String description = "";
                    for (int i = 0; i < kitchenPrinterNumberTab.getCount(); i++) {
                        if (i > 0) {
                            description += ",";
                        }
                        description += ((Integer) kitchenPrinterNumberTab.getValue(i)).toString();
                    }
                    // Description number 12 holds the joined list. The final false keeps the
                    // description write inside this method's transaction instead of committing it
                    // separately.
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        12,
                        description,
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + u.getMessage(), u);
                }
            }

            // Description1 is stored under number 0, not 1. Number 1 is used by the fleet code
            // below.
            if (newProduct.hasField("Description1")) {
                try {
                    String description = newProduct.getFieldStringValue("Description1");
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        0,
                        description,/* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + u.getMessage(), u);
                }
            }

            // Description2 and the following fields keep their own numbers: 2, 3, 4 and 5.
            if (newProduct.hasField("Description2")) {
                try {
                    String description = newProduct.getFieldStringValue("Description2");
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        2,
                        description,
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + u.getMessage(), u);
                }
            }

            if (newProduct.hasField("Description3")) {
                try {
                    String description = newProduct.getFieldStringValue("Description3");
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        3,
                        description,
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + u.getMessage(), u);
                }
            }

            if (newProduct.hasField("Description4")) {
                try {
                    String description = newProduct.getFieldStringValue("Description4");
                    int productId2 = idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"));
                    TDbLibProductDescription.write(sdResource, productId2, 4,
                        description,
                        /* exception */
                        true,
                        /* commitTransaction */false);

                    // The fleet code is written only when SaveFleetCode is present and true. A
                    // blank Description4 gives an empty code. Otherwise the result of getUtaCode
                    // is stored with the prefix "UTA=" when it is not empty, so an empty string is
                    // written under number 1 whenever no code is found.
                    if (newProduct.hasField("SaveFleetCode") && newProduct.getFieldBooleanValue("SaveFleetCode")) {
                        String fleetCode = "";
                        if(description.trim().length()>0) {
                            fleetCode = TPcmTowar.getUtaCode(description);
                        }
                        if(fleetCode.length() > 0) {
                            fleetCode = "UTA=" + fleetCode;
                        }
                        TDbLibProductDescription.write(sdResource, productId2, 1,
                            fleetCode,
                            /* exception */
                            true,
                            /* commitTransaction */false);
                    }
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + u.getMessage(), u);
                }
            }

            if (newProduct.hasField("Description5")) {
                try {
                    String description = newProduct.getFieldStringValue("Description5");
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        5,
                        description,
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Description " + u.getMessage(), u);
                }
            }

            if (newProduct.hasField("GastroComments")) {
                try {
                    UdrTable gastroComments = newProduct.getFieldTableValue("GastroComments");
                    // The comments are joined with newline characters and written under number 7.
                    // Each element must be a String.
                    String commentsJoined = "";
                    for (int i = 0; i < gastroComments.getCount(); i++) {
                        if (i > 0) {
                            commentsJoined += "\n";
                        }
                        commentsJoined += (String) gastroComments.getValue(i);
                    }
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        7,
                        commentsJoined,
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite [GastroComments] " + u.getMessage(), u);
                }
            }

            if (newProduct.hasField("DanieNaWage")) {
                try {
                    // The flag is stored as the text "1" or "0" under number 13. A null Boolean
                    // would throw NullPointerException on unboxing, which none of the catch blocks
                    // in this method catch.
                    Boolean danieNaWage = newProduct.getFieldBooleanValue("DanieNaWage");
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        13,
                        danieNaWage ? "1" : "0",
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite [DanieNaWage] " + u.getMessage(), u);
                }
            }
            
            if (newProduct.hasField("DiscountLimits")) {
                try {
                    UdrTable discountLimitsTable = newProduct.getFieldTableValue("DiscountLimits");
                    INumber[] discountLimits = new INumber[]{};
                    String value = "";
                    // Only a table with exactly two BigDecimal entries is encoded with
                    // zakodujWidelkiRabatowe. Any other count, such as one or three entries,
                    // writes an empty string under number 6.
                    if(discountLimitsTable.getCount()==2){
                        discountLimits = new INumber[]{
                            TNumbersFactory.createNumber((BigDecimal) discountLimitsTable.getValue(0)),
                            TNumbersFactory.createNumber((BigDecimal) discountLimitsTable.getValue(1))
                        };
                        value = TDbLibProductDescription.zakodujWidelkiRabatowe(discountLimits);
                    }
                    
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        6,
                        value,
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite [DanieNaWage] " + u.getMessage(), u);
                }
            }
            
            if (newProduct.hasField("ZestawJakoReceptura")) {
                try {
                    // The value is written unchanged under number 14.
                    String danieNaWage = newProduct.getFieldStringValue("ZestawJakoReceptura");
                    TDbLibProductDescription.write(sdResource, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId")),
                        14,
                        danieNaWage,
                        /* exception */
                        true,
                        /* commitTransaction */false);
                } catch (pl.com.galnolix.udr.UdrException u) {
                    u.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite [DanieNaWage] " + u.getMessage(), u);
                }
            }
            
            // GastroElementList rows are deleted before GastroElement rows, both keyed by the
            // product id. In SYNCHRONIZATION mode neither delete runs.
            if (mode != TDbLib.WriteMode.SYNCHRONIZATION) {
                if (newProduct.hasField("ProductId")) {
                    try {
                        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                        params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                        TSqlDbFactory.write(sdResource, deleteGastroSetListByProductIdQuery(), params, "", /* exception */false);
                        
                        params.clear();
                        params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                        TSqlDbFactory.write(sdResource, deleteGastroSetByProductIdQuery(), params, "", /* exception */false);
                    } catch (pl.com.galnolix.udr.UdrException ex) {
                        throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite (GastroSet) " + ex.getMessage(), ex);
                    }
                }
            }
            if (newProduct.hasField("GastroSet")) {
                try {
                    if (newProduct.hasField("ProductId")) {
                        UdrIdentifier ProductId = newProduct.getFieldIdentifierValue("ProductId");
                        // The id is converted with the shared static factory, not with the
                        // idFactory argument, so setIdFactory must have been called.
                        int ProductIdInt = locIdFactory.getIntFromId(ProductId);
                        UdrStruct gastroSetStruct = newProduct.getFieldStructValue("GastroSet");
                        
                        if(gastroSetStruct.hasField("Skladniki")){
                            UdrTable gastroSet = gastroSetStruct.getFieldTableValue("Skladniki");
                            
                            // Each component gets GastroSetProductId and its position i as
                            // Ordinal, and each of its products also gets its position j as
                            // ListOrdinal. For example, the third product of the second component
                            // is stored with Ordinal 1 and ListOrdinal 2. The casts to
                            // TBasicUdrStruct add these fields to the caller's own input
                            // structures.
                            for (int i = 0; i < gastroSet.getCount(); i++) {
                                UdrStruct GastroElementParam;
                                GastroElementParam = (UdrStruct)gastroSet.getValue(i);
                                ((TBasicUdrStruct) GastroElementParam).addIntegerValue("GastroSetProductId", new Integer(ProductIdInt));
                                ((TBasicUdrStruct) GastroElementParam).addIntegerValue("Ordinal", new Integer(i));

                                Pos72GastroElement GastroElement = new Pos72GastroElement(GastroElementParam);
                                // With commit false, each element is stored inside the current
                                // transaction.
                                GastroElement.store(/* exception */
                                    true, sdResource, /* commit */false);

                                if (GastroElementParam.hasField("Produkty")) {
                                    UdrTable gastroElementListTable = GastroElementParam.getFieldTableValue("Produkty");

                                    for (int j = 0; j < gastroElementListTable.getCount(); j++) {
                                        UdrStruct GastroElementListParam = (UdrStruct)gastroElementListTable.getValue(j);

                                        ((TBasicUdrStruct) GastroElementListParam).addIntegerValue("GastroSetProductId", new Integer(ProductIdInt));
                                        ((TBasicUdrStruct) GastroElementListParam).addIntegerValue("Ordinal", new Integer(i));
                                        ((TBasicUdrStruct) GastroElementListParam).addIntegerValue("ListOrdinal", new Integer(j));
                                        Pos72GastroElementList GastroElementList = new Pos72GastroElementList(GastroElementListParam);
                                        GastroElementList.store(/* exception */true, sdResource, /* commit */false);
                                    }
                                }
                            }
                        }
                    }
                } catch (pl.com.galnolix.udr.UdrException e) {
                    e.printStackTrace();
                    throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite (GastroSet) " + e.getMessage(), e);
                }
            }

            // The commit is the last step, so one transaction covers the Product row and every
            // dependent write.
            if (useTransaction) {
                locCommitTransaction(sdResource);
            }

            return newProduct;
        } catch (pl.com.galnolix.sqldb.SqlDbNoneTransactionException ex) {
            // A failed transaction start, or any later SqlDbNoneTransactionException, is rethrown
            // unchanged after a rollback.
            if (useTransaction) {
                locRollbackTransaction(sdResource);
            }
            throw ex;
        } catch (EDbProductPackagesException ex) {
            if (useTransaction) {
                //błąd zapisu PackageId nie wycofuje zapisanych danych towaru
                locCommitTransaction(sdResource);
            }
            throw ex;
        } catch (ESqlDbException ex) {
            // ESqlDbException from any step is printed, rolled back when this method owns the
            // transaction, and rewrapped with a prefix.
            ex.printStackTrace();
            if (useTransaction) {
                locRollbackTransaction(sdResource);
            }
            throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite " + ex.getMessage(), ex);
        } finally {
            // The release also runs after the early return in REGENERATEDATABASE mode and on every
            // exception path.
            if (useReleaseConnection) {
                sdResource.release();
            }
        }
    }

    /**
     * Builds an unsaved Pos72Product from the struct and does not touch the database. Name, the
     * three ids, Price1, Price3 and Price4 Brutto, Type, PriceModifyLevel, PKWIU and IsExisable
     * are read without a hasField check, while the remaining fields fall back to zero, an empty
     * string or null. Any UdrException is wrapped as ESqlDbException.
     */
    private static Pos72Product createProduct(UdrStruct newProduct, IUdrIdFactory idFactory) throws ESqlDbException {
        Pos72Product nowyRekord = new Pos72Product();
        try {
            // IsActive starts at 1, becomes 0 if IsDeleted is true, and is forced to 0 if IsActive
            // is false. For example, IsDeleted false with IsActive false gives 1 and then 0, while
            // IsDeleted true with IsActive true stays 0.
            int IsActive = 1;
            if (newProduct.hasField("IsDeleted")) {
                IsActive = !(newProduct.getFieldBooleanValue("IsDeleted")) ? 1 : 0;
            }
            if (newProduct.hasField("IsActive")) {
                IsActive = !(newProduct.getFieldBooleanValue("IsActive")) ? 0
                    : IsActive;
            }
            nowyRekord.setIsActive(IsActive);
            nowyRekord.setName(newProduct.getFieldStringValue("Name"));
            nowyRekord.setVatRateId(idFactory.getIntFromId(newProduct.getFieldIdentifierValue("VatRateId")));
            nowyRekord.setUnitNameId(idFactory.getIntFromId(newProduct.getFieldIdentifierValue("UnitNameId")));
            nowyRekord.setGroupId(idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductGroupId")));
            nowyRekord.setPrice1(TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue("Price1Brutto")));
            BigDecimal value = null;
            // Price2 takes Price2Brutto when that field exists and otherwise falls back to
            // Price2Netto.
            if(newProduct.hasField("Price2Brutto")) {
                value = newProduct.getFieldBigDecimalValue("Price2Brutto");
            }else {
                value = newProduct.getFieldBigDecimalValue("Price2Netto");
            }
            nowyRekord.setPrice2(TNumbersFactory.createNumber(value));
            nowyRekord.setPrice3(TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue("Price3Brutto")));
            nowyRekord.setPrice4(TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue("Price4Brutto")));
            nowyRekord.setProductType(newProduct.getFieldIntegerValue("Type"));
            nowyRekord.setPriceModifyLevel(newProduct.getFieldIntegerValue("PriceModifyLevel"));
            nowyRekord.setPkwiu(newProduct.getFieldStringValue("PKWIU"));
            nowyRekord.setIsExisable(newProduct.getFieldIntegerValue("IsExisable"));
            int IsSeparateFiscalPrinter = 0;
            if (newProduct.hasField("IsSeparateFiscalPrinter")) {
                IsSeparateFiscalPrinter = newProduct.getFieldIntegerValue("IsSeparateFiscalPrinter");
            }
            nowyRekord.setAdditionalFiscalPrinter(IsSeparateFiscalPrinter);
            int KitchenPrinterNumber = 0;
            if(newProduct.hasField("KitchenPrinterNumber")) {
                KitchenPrinterNumber = newProduct.getFieldIntegerValue("KitchenPrinterNumber");
            }
            nowyRekord.setKitchenPrinterNumber(KitchenPrinterNumber);
            String abbrevName = "";
            if (newProduct.hasField("AbbrevName")) {
                String tmp =newProduct.getFieldStringValue("AbbrevName");
                // Names longer than 40 characters are cut to their first 40. For example, a
                // 45-character name keeps characters 0 to 39.
                if(tmp.length()>40) {
                    tmp = tmp.substring(0, 40);
                }
                abbrevName = tmp;
            }
            nowyRekord.setAbbrevName(abbrevName);
            String externalId = "";
            if (newProduct.hasField("ExternalId")) {
                externalId = newProduct.getFieldStringValue("ExternalId");
            }
            nowyRekord.setExternalId(externalId);

            int isQunatityRequired = 0;
            if (newProduct.hasField("IsQuantityRequired")) {
                isQunatityRequired = newProduct.getFieldBooleanValue("IsQuantityRequired") ? 1 : 0;
            }
            nowyRekord.setQuantityRequired(isQunatityRequired);

            int isWeightRequired = 0;
            if (newProduct.hasField("IsWeightRequired")) {
                isWeightRequired = newProduct.getFieldBooleanValue("IsWeightRequired") ? 1 : 0;
            }
            nowyRekord.setWeightRequired(isWeightRequired);

            int customerAge = 0;
            if (newProduct.hasField("CustomerAge")) {
                customerAge = newProduct.getFieldIntegerValue("CustomerAge");
            }
            nowyRekord.setCustomerAge(customerAge);

            int isFuel = 0;
            if (newProduct.hasField("IsFuel")) {
                isFuel = newProduct.getFieldBooleanValue("IsFuel") ? 1 : 0;
            }
            nowyRekord.setIsFuel(isFuel);

            // AdditionalDiscount and PriceMin default to zero, whereas PriceForUnit and
            // PricePurchaseNetto below default to null when absent or null.
            INumber addDiscount = TNumbersFactory.ZERO;
            if (newProduct.hasField("AdditionalDiscount") && newProduct.getFieldBigDecimalValue("AdditionalDiscount") != null) {
                addDiscount = TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue("AdditionalDiscount"));
            }
            nowyRekord.setAdditionalDiscount(addDiscount);

            INumber priceMin = TNumbersFactory.ZERO;
            if (newProduct.hasField("PriceMinBrutto") && newProduct.getFieldBigDecimalValue("PriceMinBrutto") != null) {
                priceMin = TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue("PriceMinBrutto"));
            }
            nowyRekord.setPriceMin(priceMin);

            INumber priceForUnit = null;
            if (newProduct.hasField("PriceForUnit") && newProduct.getFieldBigDecimalValue("PriceForUnit") != null) {
                priceForUnit = TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue("PriceForUnit"));
            }
            nowyRekord.setPriceForUnit(priceForUnit);

            INumber pricePurchaseNetto = null;
            if (newProduct.hasField("PricePurchaseNetto") && newProduct.getFieldBigDecimalValue("PricePurchaseNetto") != null) {
                pricePurchaseNetto = TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue("PricePurchaseNetto"));
            }
            nowyRekord.setPricePurchaseNetto(pricePurchaseNetto);

            Integer manufacturerId = null;
            // ManufacturerId stays null when the field is missing, holds null, or holds a null
            // identifier. Only a real identifier is converted.
            if (newProduct.hasField("ManufacturerId")
                    && newProduct.getFieldIdentifierValue("ManufacturerId") != null
                    && !newProduct.getFieldIdentifierValue("ManufacturerId").isNull()) {
                manufacturerId = idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ManufacturerId"));
            }
            nowyRekord.setManufacturerId(manufacturerId);

            int isPending = 0;
            // IsPending and IsLocalProduct become 1 only when the field exists, is non-null and is
            // true. Every other case stores 0.
            if (newProduct.hasField("IsPending")
                    && newProduct.getFieldBooleanValue("IsPending") != null
                    && newProduct.getFieldBooleanValue("IsPending")) {
                isPending = 1;
            }
            nowyRekord.setIsPending(isPending);

            int isLocalProduct = 0;
            if (newProduct.hasField("IsLocalProduct")
                    && newProduct.getFieldBooleanValue("IsLocalProduct") != null
                    && newProduct.getFieldBooleanValue("IsLocalProduct")) {
                isLocalProduct = 1;
            }
            nowyRekord.setIsLocalProduct(isLocalProduct);

            int lotControl = 0;
            String symbol = "LotControl";
            if (newProduct.hasField(symbol)
                    && newProduct.getFieldIntegerValue(symbol) != null) {
                lotControl = newProduct.getFieldIntegerValue(symbol);
            }
            nowyRekord.setLotControl(lotControl);

            int hideOnPos = 0;
            String hideOnPosSymbol = "HideOnPos";
            if (newProduct.hasField(hideOnPosSymbol)
                && newProduct.getFieldIntegerValue(hideOnPosSymbol) != null) {
                hideOnPos = newProduct.getFieldIntegerValue(hideOnPosSymbol);
            }
            nowyRekord.setHideOnPos(hideOnPos);

            Integer catGroupId = null;
            String symbol2 = "CatGroupId";
            // CatGroupId is converted with the shared static factory rather than the idFactory
            // argument, and stays null when the field is missing, null or a null identifier.
            if( newProduct.hasField(symbol2) && newProduct.getFieldObjectValue(symbol2) != null && !newProduct.getFieldIdentifierValue(symbol2).isNull())
                catGroupId = locIdFactory.getIntFromId(newProduct.getFieldIdentifierValue(symbol2));
            nowyRekord.setCatGroupId(catGroupId);
            
            // A missing or null QuantityInBullPack is stored as zero.
            INumber quantityInBullPack = TNumbersFactory.ZERO;
            String symbol3 = "QuantityInBullPack";
            if (newProduct.hasField(symbol3)
                    && newProduct.getFieldBigDecimalValue(symbol3) != null) {
                quantityInBullPack = TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue(symbol3));
            }
            nowyRekord.setQuantityInBullPack(quantityInBullPack);
            
            int statusOrd = 0;
            String symStatusOrd = "StatusOrd";
            if (newProduct.hasField(symStatusOrd) && newProduct.getFieldIntegerValue(symStatusOrd) != null) {
                statusOrd = newProduct.getFieldIntegerValue(symStatusOrd);
            }
            nowyRekord.setStatusOrd(statusOrd);
            
            Integer articleId = null;
            String symbolArticle = "ArticleId";
            // A top-level ArticleId wins. Otherwise the value is taken from a nested "article"
            // struct when that struct has ArticleId, and if neither exists the value stays null.
            if (newProduct.hasField(symbolArticle) && newProduct.getFieldIntegerValue(symbolArticle) != null) {
                articleId = newProduct.getFieldIntegerValue(symbolArticle);
            } else if (newProduct.hasField("article") && newProduct.getFieldStructValue("article").hasField("ArticleId")) {
                articleId = newProduct.getFieldStructValue("article").getFieldIntegerValue("ArticleId");
            }
            nowyRekord.setArticleId(articleId);
            
        } catch (pl.com.galnolix.udr.UdrException e) {
            throw new ESqlDbException("Błąd w funkcji createProduct " + e.getMessage() , e);
        }
        return nowyRekord;
    }
    
    /**
     * Aktualizuje pole packageId w tabeli Product (opakowanie).
     * 
     * @param newProduct, UdrStruct - Struktura zawierająca identyfikator opakowania
     *              oraz identyfikator pakowanego
     * @param sdResource ISqlDbResource 
     * @param commit czy zwolnić połączenie po zapisie
     * @throws EDbProductPackagesException
     */
    public static void packageUpdate(   UdrStruct newProduct, 
            ISqlDbResource sdResource,
            IUdrIdFactory idFactory,
            boolean commit
    ) throws EDbProductPackagesException {
        try {            
            // The same two branches as the package step in productWrite, but without checking that
            // the package product exists. The flag named commit only controls the release in
            // finally, and no commit is issued here.
            if(!newProduct.getFieldIdentifierValue("PackageId").isNull()) {
                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                params.add(TSqlDbFactory.createParam(1, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("PackageId"))));
                params.add(TSqlDbFactory.createParam(2, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductId"))));
                TSqlDbFactory.write(sdResource, updateProductPackageId() ,params,"",false );
            } else {
                TSqlDbFactory.write(sdResource, updateNullProductPackageId(), TSqlDbFactory.createOneIntIdParamList(newProduct.getFieldIdentifierValue("ProductId"), idFactory),"",false );
            }
        } catch (ESqlDbException ex) {
            // Both failure types become EDbProductPackagesException, so callers see one exception
            // type for any package write error.
            throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  "+ ex.getMessage(), ex);
        } catch (pl.com.galnolix.udr.UdrException ex) {
            throw new EDbProductPackagesException("Błąd w funkcji TDbLibProduct.ProductWrite zapis PackageId  "+ ex.getMessage(), ex);
        } finally {
            if(commit)
                sdResource.release();
        }
    }
    
    /**
     * Positions: 1 is MainProductId, 2 is SetType, 3 is setSubType and 4 is SetElementId, which
     * matches the parameter list built in productWrite.
     */
    private static String   insertProductSetQuery() {
        return
            "INSERT INTO ProductSet("+
                "MainProductId,"+
                "SetType,"+
                "setSubType,"+ 
                "SetElementId) " +
                    "VALUES(?,?,?,?)";
    }
    
    /**
     * Used when a set entry has no SetElementId, with only the first three parameters bound.
     */
    private static String   insertProductSetQueryWithoutSetElementId() {
        return
            "INSERT INTO ProductSet("+
                "MainProductId,"+
                "SetType,"+
                "setSubType) " +
                    "VALUES(?,?,?)";
    }

    /**
     * updateProductQuery has 33 placeholders. Adding the WHERE clause makes ProductId the 34th,
     * and LastUpdate comes from the database clock.
     */
    private static String   updateProductNowDateQuery() {
        return
            updateProductQuery() + 
                ",LastUpdate=getdate() "+
                    "WHERE ProductId=?";
    }

    /**
     * With explicitDate the statement binds Creation at 34, LastUpdate at 35 and ProductId at 36.
     * Without it, Creation is 34, ProductId is 35 and LastUpdate uses getDate().
     */
    private static String   updateProductWithDateQuery(boolean explicitDate) {
        return  (explicitDate ?
            updateProductQuery() + 
                ",Creation=?,LastUpdate=? " +
                    "WHERE ProductId=?" :
            updateProductQuery() + 
                ",Creation=?" +
                    ",LastUpdate=getDate() " +
                        "WHERE ProductId=?");
    }

    /**
     * Closes the VALUES list that insertProductQuery leaves open by adding two getDate() values,
     * so 33 parameters are bound and both stamps come from the database.
     */
    private static String insertNowDateQuery() {
        return
            insertProductQuery() + ",getDate(),getDate())";
    }

    /**
     * Creation comes from the database clock, while LastUpdate becomes the 34th bound parameter.
     */
    private static String insertWithDateQuery() {
        return
            insertProductQuery() + ",getDate(),?)";
    }

    /**
     * 
     * [QUERY]:
     * 
     * DELETE FROM Barcode WHERE ProductId = ?
     * 
     */
    public static String  deleteBarcodeByProductIdQuery() {
        // Removes every barcode of one product. It is used by productDeleteById and by
        // productWrite outside SYNCHRONIZATION mode.
        return
            "DELETE FROM Barcode WHERE ProductId= ?";
    }
    
    /**
     * [QUERY]:
     * 
     * UPDATE Product SET PackageId=null WHERE ProductId=?
     * 
     */
    public static String  updateNullProductPackageId() {
        // Clears the package link of the product given as the single parameter.
        return
            "UPDATE Product SET  PackageId=null WHERE ProductId=?";
    }

    /**
     * Builds an insert that supplies ProductId itself. The first 31 columns follow the order of
     * updateProductQuery. Unlike insertProductQuery, it has no QuantityInBullPack or StatusOrd
     * column.
     */
    private static String insertProductWithIdAndDateQuery(boolean explicitDate) {
        String s =
            "INSERT INTO Product(IsActive, Name,  VatRateId , UnitNameId,GroupId " +
            ",Price1, Price2, Price3,Price4, ProductType , PriceModifyLevel,Pkwiu, IsExisable, AdditionalFiscalPrinter" +
            ",KitchenPrinterNumber, AbbrevName ,ExternalId";
        s=s+",QuantityRequired, WeightRequired,CustomerAge ";
        s+= ",isFuel ";
        s+= ",AdditionalDiscount ";
        s+= ",PriceMin ";
        s+= ",PriceForUnit, PricePurchaseNetto,ManufacturerId ";
        s=s+",IsPending ";
        s+= ",IsLocalProduct ";
        s+= ",LotControl ";
        s+= ",HideOnPos, CatGroupId ";

        s+=",Creation,LastUpdate,ProductId" +
            ")VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";
        //QuantityRequired, WeightRequired, CustomerAge
        s=s+"?,?,?,";
        //isFuel
        s=s+"?,";
        //AdditionalDiscount
        s=s+"?,";
        //PriceMin
        s=s+"?,";
        //PriceForUnit, PricePurchaseNetto, ManufacturerId
        s=s+"?,?,?,";
        //IsPending
        s=s+"?,";
        //IsLocalProduct
        s=s+"?,";
        //LotControl
        s=s+"?,";
        //HideOnPos, CatGroupId
        s+="?,?,"; 
        
        // With an explicit date, Creation, LastUpdate and ProductId are bound at 32, 33 and 34.
        // Otherwise LastUpdate uses getDate(), and ProductId is bound at 33.
        if (explicitDate) {
            s=s+"?,?,?)";
        } else {
            s=s+"?,getDate(),?)";
        }
        return s;
    }

    /**
     * Returns a SET list without a WHERE clause, so callers must append one. Its 33 placeholders
     * follow the same order as the positions 1 to 33 built by addParams.
     */
    private static String updateProductQuery() {
        String s =
            "UPDATE Product SET  IsActive=?,Name=?,VatRateId =? ,UnitNameId=?, GroupId=? " +
            ",Price1=?, Price2=?, Price3=?,Price4=?, ProductType=? , PriceModifyLevel=?,Pkwiu=?, IsExisable=?, AdditionalFiscalPrinter=?" +
            ",KitchenPrinterNumber=?, AbbrevName=? ,ExternalId = ?";
        s=s+",QuantityRequired = ? , WeightRequired  =?, CustomerAge = ?  ";
        s+= ",isFuel = ? ";
        s+= ",AdditionalDiscount = ? ";
        s+= ",PriceMin = ? ";
        s=s+",PriceForUnit = ? , PricePurchaseNetto  =?, ManufacturerId = ?  ";
        s+= ",IsPending = ? ";
        s+= ",IsLocalProduct = ? ";
        s+= ",LotControl = ? ";
        s+= ",HideOnPos = ?, CatGroupId=? ";
        s+= ",QuantityInBullPack = ?, StatusOrd=? ";
        return s;
    }


    /**
     * [QUERY]:
     * 
     * INSERT INTO ProductCategoryValue(CategoryValueId,ProductId) VALUES(?,?)
     * 
     */
    private static  String insertProductCategoryValueeQuery() {
        // CategoryValueId is bound at position 1 and ProductId at 2, as the category loop in
        // productWrite does.
        return
            "INSERT INTO  ProductCategoryValue(" +
                " CategoryValueId," +
                "ProductId)" +
                " VALUES(?,?)";
    }

    /**
     * The returned text ends with an open VALUES list of 33 placeholders for the same columns, in
     * the same order, as updateProductQuery. insertNowDateQuery or insertWithDateQuery must close
     * it.
     */
    private static String insertProductQuery() {

        String s =
                "INSERT INTO Product(" +
                    "IsActive, Name,  VatRateId ," +
                    "UnitNameId,GroupId ,Price1, Price2, Price3," +
                    "Price4, ProductType , PriceModifyLevel," +
                    "Pkwiu, IsExisable, AdditionalFiscalPrinter," +
                    "KitchenPrinterNumber, AbbrevName ,ExternalId, ";
        s=s+            "QuantityRequired,WeightRequired,CustomerAge, ";
        s+= "isFuel, ";
        s+= "AdditionalDiscount, ";
        s+= "PriceMin, ";
        s+= "PriceForUnit ,PricePurchaseNetto,ManufacturerId, ";
        s+= "IsPending, ";
        s+= "IsLocalProduct, ";
        s+= "LotControl, ";
        s+= "HideOnPos, CatGroupId, ";
        s+= "QuantityInBullPack,StatusOrd, ";
        
        // Creation i LastUpdate uzupełniają metody wywołujące
        s += "Creation,LastUpdate " +
            ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
        s=s+",?,?,?";
        s=s+",?";
        s=s+",?";
        s=s+",?";
        s=s+",?,?,?";
        s=s+",?";
        s=s+",?";
        s=s+",?";
        s=s+",?, ?";
        s=s+",?, ?";
        return s;
    }
    /**
     * Returns one column, which TLastUpdateConverter reads by name. The existence check in
     * productWrite runs it with the product id at position 1.
     */
    private static String getIsProduct() {
        return
                "Select LastUpdate " +
                    "from Product " +
                        "WHERE ProductId=?";
    }

    /**
     * PackageId is bound at position 1 and ProductId at 2.
     */
    public static String updateProductPackageId() {
        return
            "UPDATE Product " +
            "SET  PackageId=? " +
            "WHERE ProductId=?";
    }

    /**
     * [QUERY]:
     *
     * INSERT INTO Barcode(Code,ProductId,IsDefault,Multiplier,PriceLevel,ProductName) VALUES(?,?,?,?,?,?)
     *
     */
    public static  String insertBarcodeQuery(boolean addLevelAndProductNameToBarcode) {
        // The six-column form adds PriceLevel and ProductName at positions 5 and 6. The
        // four-column form binds only Code, ProductId, IsDefault and Multiplier.
        if (addLevelAndProductNameToBarcode) {
            return
                    "INSERT INTO Barcode(" +
                            "Code," +
                            "ProductId," +
                            "IsDefault," +
                            "Multiplier," +
                            "PriceLevel," +
                            "ProductName" +
                            ")" +
                            " VALUES(?,?,?,?,?,?)";
        } else {
            return
                    "INSERT INTO Barcode(Code,ProductId,IsDefault,Multiplier) VALUES(?,?,?,?)";
        }
    }

    /**
     * [QUERY]:
     * 
     * UPDATE Barcode SET  IsDefault=1 WHERE ProductId=? and Code=?
     * 
     */
    public static String updateDefaultBarcodeQuery() {
        // Marks as default the barcode rows of the product whose Code equals the second parameter.
        // Other barcodes of the product keep IsDefault as stored.
        return
            "UPDATE Barcode SET  IsDefault=1 WHERE ProductId=? and Code=?";
    }

    /**
     * [QUERY]:
     * 
     * DELETE FROM ProductSet WHERE MainProductId = ?
     * 
     */
    public static String  deleteProductSetByProductIdQuery() {
        // Clears all ProductSet rows in which the product is the main product.
        return
            "DELETE FROM ProductSet WHERE MainProductId= ?";
    }

    /**
     * [QUERY]:
     * 
     * DELETE FROM GastroElementList WHERE GastroSetProductId = ?
     * 
     */
    public static String deleteGastroSetListByProductIdQuery() {
        // Runs before the GastroElement delete in productWrite, so the list rows are removed
        // first.
        return
            "DELETE FROM GastroElementList WHERE GastroSetProductId= ?";
    }

    /**
     * [QUERY]:
     * 
     * DELETE FROM GastroElement WHERE GastroSetProductId = ?
     * 
     */
    public static String  deleteGastroSetByProductIdQuery() {
        // Removes the gastro set components themselves once their list rows are gone.
        return
            "DELETE FROM GastroElement WHERE GastroSetProductId= ?";
    }
    
    /**
     * [QUERY]:
     * 
     * DELETE FROM ProductCategoryValue WHERE ProductId = ?
     * 
     */
    public static String  deleteProductCategoryValueQuery() {
        // Removes every category link of one product before new links are inserted.
        return
            "DELETE FROM ProductCategoryValue WHERE ProductId= ?";
    }
    
    /**
     * Dodawanie parametrów do zapytania
     * @param newProduct, UdrStruct - Struktura zawierająca identyfikator towaru
     *              oraz jego dane.
     * @param sdResource ISqlDbResource 
     * @param idFactory IUdrIdFactory fabryka identyfikatorów
     * @throws ESqlDbException
     *
     */
    @Deprecated
    public static ArrayList<ISqlDbStatementParam> addParams(UdrStruct newProduct,
            ISqlDbResource sdResource,
            IUdrIdFactory idFactory
    ) throws ESqlDbException {
        // Builds positions 1 to 33 in the column order of updateProductQuery and
        // insertProductQuery, with the same defaults and fallbacks as createProduct. The caller
        // appends the date and ProductId parameters that its SQL needs after these.
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            // IsDeleted holds the value bound to IsActive at position 1. It starts at 1, becomes 0
            // when IsDeleted is true, and is forced to 0 when IsActive is false, the same rule
            // createProduct applies.
            int IsDeleted = 1;
            if (newProduct.hasField("IsDeleted")) {
                IsDeleted = !(newProduct.getFieldBooleanValue("IsDeleted")) ? 1 : 0;
            }
            if (newProduct.hasField("IsActive")) {
                IsDeleted = !(newProduct.getFieldBooleanValue("IsActive")) ? 0
                    : IsDeleted;
            }
            params.add(TSqlDbFactory.createParam(1, IsDeleted));
            params.add(TSqlDbFactory.createParam(2, newProduct.getFieldStringValue("Name")));
            params.add(TSqlDbFactory.createParam(3, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("VatRateId"))));
            params.add(TSqlDbFactory.createParam(4, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("UnitNameId"))));
            params.add(TSqlDbFactory.createParam(5, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ProductGroupId"))));
            params.add(TSqlDbFactory.createParam(6, newProduct.getFieldBigDecimalValue("Price1Brutto")));
            if(newProduct.hasField("Price2Brutto")){
                params.add(TSqlDbFactory.createParam(7, newProduct.getFieldBigDecimalValue("Price2Brutto")));
            }else {
                params.add(TSqlDbFactory.createParam(7, newProduct.getFieldBigDecimalValue("Price2Netto")));
            }
            params.add(TSqlDbFactory.createParam(8, newProduct.getFieldBigDecimalValue("Price3Brutto")));
            params.add(TSqlDbFactory.createParam(9, newProduct.getFieldBigDecimalValue("Price4Brutto")));
            params.add(TSqlDbFactory.createParam(10, newProduct.getFieldIntegerValue("Type")));
            params.add(TSqlDbFactory.createParam(11, newProduct.getFieldIntegerValue("PriceModifyLevel")));
            params.add(TSqlDbFactory.createParam(12, newProduct.getFieldStringValue("PKWIU")));
            params.add(TSqlDbFactory.createParam(13, newProduct.getFieldIntegerValue("IsExisable")));
            if(newProduct.hasField("IsSeparateFiscalPrinter")) {
                params.add(TSqlDbFactory.createParam(14, newProduct.getFieldIntegerValue("IsSeparateFiscalPrinter")));
            }else {
                params.add(TSqlDbFactory.createParam(14, 0));
            }
            if(newProduct.hasField("KitchenPrinterNumber")) {
                params.add(TSqlDbFactory.createParam(15, newProduct.getFieldIntegerValue("KitchenPrinterNumber")));
            }else {
                params.add(TSqlDbFactory.createParam(15, 0));
            }
            if (newProduct.hasField("AbbrevName")) {
                String tmp =newProduct.getFieldStringValue("AbbrevName");
                if(tmp.length()>40) {
                    tmp = tmp.substring(0, 40);
                }
                params.add(TSqlDbFactory.createParam(16, tmp));
            }else {
                params.add(TSqlDbFactory.createParam(16, ""));
            }
            if (newProduct.hasField("ExternalId")) {
                params.add(TSqlDbFactory.createParam(17, newProduct.getFieldStringValue("ExternalId")));
            }else {
                params.add(TSqlDbFactory.createParam(17, ""));
            }

            if (newProduct.hasField("IsQuantityRequired")) {
                if (newProduct.getFieldBooleanValue("IsQuantityRequired"))
                    params.add(TSqlDbFactory.createParam(18, new Integer(1)));
                else
                    params.add(TSqlDbFactory.createParam(18, new Integer(0)));
            }
            else
                params.add(TSqlDbFactory.createParam(18, new Integer(0)));

            if (newProduct.hasField("IsWeightRequired")) {
                if (newProduct.getFieldBooleanValue("IsWeightRequired"))
                    params.add(TSqlDbFactory.createParam(19, new Integer(1)));
                else
                    params.add(TSqlDbFactory.createParam(19, new Integer(0)));
            }
            else
                params.add(TSqlDbFactory.createParam(19, new Integer(0)));

            if (newProduct.hasField("CustomerAge"))
                params.add(TSqlDbFactory.createParam(20, newProduct.getFieldIntegerValue("CustomerAge")));
            else
                params.add(TSqlDbFactory.createParam(20, new Integer(0)));

            if (newProduct.hasField("IsFuel")) {
                if (newProduct.getFieldBooleanValue("IsFuel"))
                    params.add(TSqlDbFactory.createParam(21, new Integer(1)));
                else
                    params.add(TSqlDbFactory.createParam(21, new Integer(0)));
            }
            else
                params.add(TSqlDbFactory.createParam(21, new Integer(0)));
            
            if (newProduct.hasField("AdditionalDiscount") && newProduct.getFieldBigDecimalValue("AdditionalDiscount") != null) {
                params.add(TSqlDbFactory.createParam(22, newProduct.getFieldBigDecimalValue("AdditionalDiscount")));
            } else
                params.add(TSqlDbFactory.createParam(22, TNumbersFactory.ZERO.asBigDecimal()));

            if (newProduct.hasField("PriceMinBrutto") && newProduct.getFieldBigDecimalValue("PriceMinBrutto") != null) {
                params.add(TSqlDbFactory.createParam(23, newProduct.getFieldBigDecimalValue("PriceMinBrutto")));
            } else
                params.add(TSqlDbFactory.createParam(23, TNumbersFactory.ZERO.asBigDecimal()));

            if (newProduct.hasField("PriceForUnit") && newProduct.getFieldBigDecimalValue("PriceForUnit") != null) {
                params.add(TSqlDbFactory.createParam(24, newProduct.getFieldBigDecimalValue("PriceForUnit")));
            } else {
                // A typed null is bound, so the driver knows the SQL type of an empty
                // PriceForUnit. PricePurchaseNetto, ManufacturerId and CatGroupId below use the
                // same pattern with their own types.
                params.add(TSqlDbFactory.createNullParam(24, ISqlDbStatementBaseParam.ParamType.NUMBER));
            }
            
            
            if (newProduct.hasField("PricePurchaseNetto") && newProduct.getFieldBigDecimalValue("PricePurchaseNetto") != null) {
                params.add(TSqlDbFactory.createParam(25, newProduct.getFieldBigDecimalValue("PricePurchaseNetto")));
            } else {
                params.add(TSqlDbFactory.createNullParam(25, ISqlDbStatementBaseParam.ParamType.NUMBER));
            }
            
            if (newProduct.hasField("ManufacturerId") && newProduct.getFieldIdentifierValue("ManufacturerId") != null && !newProduct.getFieldIdentifierValue("ManufacturerId").isNull()) {
                params.add(TSqlDbFactory.createParam(26, idFactory.getIntFromId(newProduct.getFieldIdentifierValue("ManufacturerId"))));
            }else {
                params.add(TSqlDbFactory.createNullParam(26, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            
            if (newProduct.hasField("IsPending") && newProduct.getFieldBooleanValue("IsPending") != null && newProduct.getFieldBooleanValue("IsPending")) {
                params.add(TSqlDbFactory.createParam(27, 1));
            }else {
                params.add(TSqlDbFactory.createParam(27, 0));
            }
            
            if (newProduct.hasField("IsLocalProduct") && newProduct.getFieldBooleanValue("IsLocalProduct") != null && newProduct.getFieldBooleanValue("IsLocalProduct")) {
                params.add(TSqlDbFactory.createParam(28, 1));
            }else {
                params.add(TSqlDbFactory.createParam(28, 0));
            }
            
            String symbol = "LotControl";
            if (newProduct.hasField(symbol) && newProduct.getFieldIntegerValue(symbol) != null) {
                params.add(TSqlDbFactory.createParam(29, newProduct.getFieldIntegerValue(symbol)));
            }else {
                params.add(TSqlDbFactory.createParam(29, 0));
            }
            
            String hideOnPos = "HideOnPos";
            if (newProduct.hasField(hideOnPos) && newProduct.getFieldIntegerValue(hideOnPos) != null) {
                params.add(TSqlDbFactory.createParam(30, newProduct.getFieldIntegerValue(hideOnPos)));
            }else {
                params.add(TSqlDbFactory.createParam(30, 0));
            }
            
            
            //CatGroupId
            String symbol2 = "CatGroupId";
            
            if(newProduct.hasField(symbol2) && newProduct.getFieldObjectValue(symbol2) != null && !newProduct.getFieldIdentifierValue(symbol2).isNull()) {
                // Like createProduct, this conversion uses the shared static factory instead of
                // the idFactory argument.
                params.add(TSqlDbFactory.createParam(31, locIdFactory.getIntFromId(newProduct.getFieldIdentifierValue(symbol2))));
            } else {
                params.add(TSqlDbFactory.createNullParam(31, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }
            
            INumber quantityInBullPack = TNumbersFactory.ZERO;
            String symbol3 = "QuantityInBullPack";
            if (newProduct.hasField(symbol3)
                    && newProduct.getFieldBigDecimalValue(symbol3) != null) {
                quantityInBullPack = TNumbersFactory.createNumber(newProduct.getFieldBigDecimalValue(symbol3));
            }
            // A missing or null QuantityInBullPack is bound as zero converted to BigDecimal.
            params.add(TSqlDbFactory.createParam(32, quantityInBullPack.asBigDecimal()));
            
            String statRodOrd2 = "StatusOrd";
            if(newProduct.hasField(statRodOrd2) && newProduct.getFieldIntegerValue(statRodOrd2) != null) {
                params.add(TSqlDbFactory.createParam(33, newProduct.getFieldIntegerValue(statRodOrd2)));
            }else {
                params.add(TSqlDbFactory.createParam(33, 0));
            }
            
        } catch (pl.com.galnolix.udr.UdrException e) {
            throw new ESqlDbException("Błąd w funkcji addParams(UdrStruct vr,boolean isExt,ISqlDbResource dbRes)   " + e.getMessage() , e);
        }
        return params;
    }
    
    public static void setActivateProduct(UdrIdentifier productUid, boolean isActive, ISqlDbResource sdResource,
        IUdrIdFactory idFactory,boolean useReleaseConnection) throws ESqlDbException  {
        try {
            // Named parameters are bound by name, so their order in the list does not matter. The
            // flag is stored as 1 or 0, and LastUpdate is left unchanged here, unlike deleteQuery
            // and restoreQuery.
            String SQL_QUERY = "update Product set isActive = :isActive where ProductId = :productId";
            ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
            
            params.add(TSqlDbNamedFactory.createParam("isActive", isActive ? 1 : 0));
            params.add(TSqlDbNamedFactory.createParam("productId", idFactory.getIntFromId(productUid)));
            
            TSqlDbNamedFactory.write(sdResource, SQL_QUERY, params, "", false);
        } catch (pl.com.galnolix.udr.UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // The release runs only when the flag is set and the resource is non-null, whether the
            // write succeeded or failed.
            if(useReleaseConnection) {
                if (sdResource != null) {
                    sdResource.release();
                }
            }
        }
    }
    
    /**
     * Funkcja odczytuje z bazy danych listę identyfikatorów towarów o podanym kodzie kreskowym z tabeli Barcode.
     * Jeśli nic nie znaleziono, a kod zawiera znaki '?', są one zamieniane na '0' i odczyt jest powtarzany.
     *
     * @param barcode
     *            Kod kreskowy
     * @param throwIfNotFound
     *            czy zgłosić wyjątek, gdy nie znaleziono towaru
     * @return Tablica identyfikatorów towarów. Jeśli wywołane zapytanie nie znajdzie towaru o wskazywanym kodzie kreskowym,
     *         a throwIfNotFound jest wyłączone, to metoda zwraca pustą tablicę.
     * @throws ESqlDbException
     */
    public static UdrIdentifier[] readProductIdByBarcode(String barcode , ISqlDbResource sdResource,IUdrIdFactory idFactory,boolean throwIfNotFound,boolean commit) throws ESqlDbException {

        // This is the position of the single placeholder in readProductIdByBarcodeSql.
        final int BARCODE=1;

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        ArrayList<UdrIdentifier> list = new ArrayList<UdrIdentifier>();

        params.add(TSqlDbFactory.createParam(BARCODE, barcode));
        try {
            // useReleaseConnection is false, so the resource stays open for the possible second
            // query. Releasing it is left to the commit flag in finally.
            UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(sdResource,readProductIdByBarcodeSql(), params, /* rowOverwriteAdaptor */null, /* useReleaseConnection */false);

            while(iter.next()) {
                UdrStruct currentValue = iter.getCurrentValue();
                // The column is read under the lower-case name "productid", and getKeyIdAsInt
                // turns the raw value into an int before the factory wraps it.
                UdrIdentifier id = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(currentValue.getFieldObjectValue("productid")));
                list.add(id);

            }
            iter.close();

            // The retry runs only when the first query found nothing and the code contains '?'.
            // Every '?' becomes '0', so "59?1?" is looked up again as "59010".
            if (list.size() == 0 && barcode.contains(new String("?"))) {
                barcode = barcode.replace('?', '0');
                params.clear();
                params.add(TSqlDbFactory.createParam(BARCODE, barcode));
                UdrClosableIterator iter2 = TSqlDbFactory.readIteratorWithRowConv(sdResource,readProductIdByBarcodeSql(), params, /* rowOverwriteAdaptor */null, /* useReleaseConnection */false);
                while(iter2.next()) {
                    UdrStruct currentValue = iter2.getCurrentValue();
                    UdrIdentifier id = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(currentValue.getFieldObjectValue("productid")));
                    list.add(id);
                }
                iter2.close();
            }
            // The error message shows the barcode after any replacement, not the original text.
            if( list.size() == 0 && throwIfNotFound) {
                throw new ESqlDbException("[TDbLibProduct:readProductIdByBarcode] Wystapil blad przy odczycie Barcode z bazy: " + barcode);
            }

        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if(commit)
                sdResource.release();
        }
        // The list is copied into an array, so an empty result gives a zero-length array rather
        // than null.
        UdrIdentifier[] tmp = new UdrIdentifier[list.size()];
        for(int i=0;i<list.size();i++) {tmp[i]=list.get(i);}
        return tmp;
    }

    public static UdrIdentifier[] readProductIdByArticleId(Integer articleId, ISqlDbResource sdResource, IUdrIdFactory idFactory) throws ESqlDbException {
        ArrayList<UdrIdentifier> list = new ArrayList<UdrIdentifier>();
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        // The article id is bound by name. A null articleId is passed to the factory as it is.
        params.add(TSqlDbNamedFactory.createParam("dArticleId", articleId));

        try {
            // Returns every product with that article id in ascending ProductId order. Any
            // exception, checked or not, is rewrapped as ESqlDbException, and the resource is
            // always released in finally.
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(
                sdResource, 
                "SELECT Productid FROM Product WHERE articleId=:dArticleId ORDER BY ProductId", 
                params, null, /* useReleaseConnection */false);

            while(iter.next()) {
                UdrStruct currentValue = iter.getCurrentValue();
                UdrIdentifier id = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(currentValue.getFieldObjectValue("productid")));
                list.add(id);
            }
            iter.close();
            return list.toArray(new UdrIdentifier[list.size()]);

        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            sdResource.release();
        }
    }
    
    /**
     * Reduces a row of the LastUpdate query to one DATE column, so the existence check in
     * productWrite can call getFieldDateValue("LastUpdate") on the result.
     */
    private static class TLastUpdateConverter implements UdrRowConverter{
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
            UdrColumnMap destMap = pl.com.galnolix.udr.UdrFactory.createColumnMap();
            // The output map has one entry: LastUpdate at index 0 with type DATE, whatever the
            // source map contains.
            destMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
            return destMap;
        }

        public Object[] convertRow(UdrColumnMap sourceColumnMap, Object[] sourceRow) throws pl.com.galnolix.udr.UdrException {
            Object[] result = new Object[1];
            // The source column is found by name through the source map, and its value is cast to
            // java.sql.Date, so any other object type in that column fails with
            // ClassCastException.
            result[0] = (Date) sourceRow[sourceColumnMap.get("LastUpdate").getColumnNumber()];
            return result;
        }
    }
    
}
