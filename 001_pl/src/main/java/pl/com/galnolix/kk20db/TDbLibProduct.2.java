package pl.com.galnolix.kk20db;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * Biblioteka operacji na towarach
 */
public class TDbLibProduct {

    /**
     * Returns true when at least one product already has this barcode. A null productId counts
     * across all products; otherwise the id is added as a parameter to a separate query. The
     * resource is always released, even on error.
     */
    public static boolean isBarcodeExist(String barcode, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factory) throws EDbControllerException {
        try {
            UdrStruct res = null;
            ArrayList params = TSqlDbNamedFactory.createOneStringParamList("Code", barcode);
            // productId must not be a null reference; only its isNull() state picks the query.
            if(productId.isNull()) {
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithBarcode(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            } else {
                params.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(productId)));
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithBarcodeAndId(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            }
            // A missing result row counts as "no such barcode" rather than as an error.
            if (res==null) return false;
            if (res.getFieldIntegerValue("Count") > 0) {
                return true;
            }
            return false;
        } catch (UdrException ex) {
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } finally {
            resource.release();
        }
    }

    /**
     * Same check as isBarcodeExist but for the product name. The name is lower-cased before
     * binding, so a null productName throws NullPointerException before any query runs.
     */
    public static boolean isProductNameExist(String productName, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factory) throws EDbControllerException {
        try {
            UdrStruct res = null;
            ArrayList params = TSqlDbNamedFactory.createOneStringParamList("Name", productName.toLowerCase());
            if(productId.isNull()) {
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithName(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            } else {
                params.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(productId)));
                res = TSqlDbNamedFactory.readStructWithRowConv(
                        resource, getCountOfProductsWithNameAndId(), params,
                        TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            }
            if (res==null) return false;
            if (res.getFieldIntegerValue("Count") > 0) {
                return true;
            }
            return false;
        } catch (UdrException ex) {
            // The error text names isBarcodeExist even though this is the name check.
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } catch (ESqlDbException ex) {
            throw new EDbControllerException("Błąd w funkcji TDbLibProduct.isBarcodeExist", ex);
        } finally {
            resource.release();
        }
    }

    /**
     * The iterator is built with release enabled and the resource is also released in finally, so
     * the caller gets it after the resource has been handed back.
     */
    public static UdrClosableIterator articleProductReadListForArtId(ISqlDbResource resource,
                                                                     UdrIdentifier artId,
                                                                     IUdrIdFactory factory) throws ESqlDbException {
        try {
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getProductIdsByArticleId(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ArtId", artId, factory),
                    null, true);
            return result;
        } finally {
            resource.release();
        }
    }

    /**
     * Returns null when no product row matches. A matching row whose ArtId is SQL NULL yields the
     * null-identifier value from the converter instead.
     */
    public static UdrIdentifier readArticleId(ISqlDbResource resource, UdrIdentifier productId, IUdrIdFactory factory) throws ESqlDbException, UdrException {
        try {
            String sql = "SELECT ArtId FROM Product WHERE ProductId=:ProductId";
            ArrayList params = TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, factory);
            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, TSqlDbNamedFactory.createOneUdrNullIdentifierRowConverter("ArtId", factory), true);
            if (res == null) {
                return null;
            }
            return res.getFieldIdentifierValue("ArtId");
        } finally {
            resource.release();
        }
    }

    /**
     * With zwolnijZasoby false the resource stays held so the caller can iterate; the caller then
     * owns releasing it.
     */
    public static UdrClosableIterator articleProductReadListForArtIdWithOptionalRealea(ISqlDbResource resource,
                                                                     UdrIdentifier artId,
                                                                     IUdrIdFactory factory, boolean zwolnijZasoby) throws ESqlDbException {
        try {
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getProductIdsByArticleId(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ArtId", artId, factory),
                    null, zwolnijZasoby);
            return result;
        } finally {
            if (zwolnijZasoby) {
                resource.release();
            }
        }
    }

    public static UdrClosableIterator getMaxProdArtCountByProductOfCustomer(UdrIdentifier customerId, ISqlDbResource resource,
                                                                            IUdrIdFactory factory) throws ESqlDbException {
        try {
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    getMAxProdArtCountOfCustomer(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProducerId", customerId, factory),
                    null, true);
            return result;
        } finally {
            resource.release();
        }
    }

    /**
     * Named "is..." but returns an iterator, not a boolean; the caller decides "taken" from
     * whether it yields rows. The product id is passed to the query as the one to exclude, so a
     * product never collides with its own ProdArtCount.
     */
    public static UdrClosableIterator isProdArtCountTakenByOther(UdrIdentifier excludedProductId, UdrIdentifier customerId, int prodArtCount, ISqlDbResource resource,
                                                                 IUdrIdFactory factory) throws ESqlDbException {
        ArrayList params =  new ArrayList<>();
        try {
            params.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(excludedProductId)));
            params.add(TSqlDbNamedFactory.createParam("ProducerId", factory.getIntFromId(customerId)));
            params.add(TSqlDbNamedFactory.createParam("ProdArtCount", prodArtCount));
            UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    isProdArtCountTakenByOther(),
                    params,
                    null, true);
            return result;
        } catch (UdrException ex) {
            // The UdrException, raised while converting ids, is rethrown as ESqlDbException with
            // only its message, so the original cause is not kept.
            ex.printStackTrace();
            throw new ESqlDbException(ex.getLocalizedMessage());
        } finally {
            resource.release();
        }
    }

    public static UdrStruct productReadById(IUdrIdFactory factoryExt, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factoryIn) throws EDbControllerException {
        return productReadById(factoryExt, productId, resource, factoryIn, true);
    }

    /**
     * Reads the product row through the vertical converter, then attaches the ids read for it as a
     * table field "ArticleProducts". Both reads run with release disabled, so the one resource
     * stays open across them; it is released once at the end, and only when zwolnijZasoby is true.
     */
    public static UdrStruct productReadById(IUdrIdFactory factoryExt, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factoryIn, boolean zwolnijZasoby) throws EDbControllerException {
        try {
            UdrStruct tmp = TSqlDbNamedFactory.readStructWithVertConv(resource, selectAllconectedbyProductId(),
                    TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId, factoryExt),
                    new TProductVerticalConverter(factoryExt, resource, null), "Błąd w funkcji TDbLibProduct.productReadById", false);
            // productId is passed where the helper expects an ArtId, and factoryIn is used here
            // while the main read used factoryExt. Passing false keeps the resource open for the
            // iteration below.
            UdrClosableIterator artIds = articleProductReadListForArtIdWithOptionalRealea(resource, productId, factoryIn, false);
            TBaseUdrTable lst = new TBaseUdrTable(UdrStruct.FieldType.IDENTIFIER);
            while (artIds.next()) {
                // Each row's integer "ProductId" goes through UdrFactory.getKeyIdAsInt and then
                // factoryIn, so list entries are identifiers of the inner factory. With no rows
                // the table is added empty, not omitted.
                lst.addElement(factoryIn.createFromInt(UdrFactory.getKeyIdAsInt(artIds.getCurrentValue().getFieldIntegerValue("ProductId"))));
            }
            TBasicUdrStruct tmp2 = new TBasicUdrStruct();
            tmp2.addTableValue("ArticleProducts", lst);
            // The combined struct carries all product fields plus "ArticleProducts".
            UdrStruct res = UdrFactory.combineUdrStruct(tmp, tmp2);

            return res;
        } catch (ESqlDbException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new EDbControllerException(ex.getMessage(), ex);
        } finally {
            if (zwolnijZasoby) {
                resource.release();
            }
        }
    }

    /**
     * Uses the global id factory from JCentralDbControllerFactory rather than one passed in.
     */
    static UdrStruct productReadByExtId(String externalId, ISqlDbResource resource, boolean zwolnijZasoby) throws ESqlDbException {
        try {
            UdrStruct res = TSqlDbNamedFactory.readStructWithVertConv(resource, selectAllconectedbyProductExtId(),
                    TSqlDbNamedFactory.createOneStringParamList("ExternalId", externalId),
                    new TProductVerticalConverter(JCentralDbControllerFactory.getUdrIdFactory(), resource, null),
                    "Błąd w funkcji TDbLibProduct.productReadByExtId",
                    zwolnijZasoby);
            return res;
        } finally {
            if (zwolnijZasoby) {
                resource.release();
            }
        }
    }

    
    /**
     * Categories are read first and handed to the converter, so each product row can be joined to
     * its category from that iterator. The resource is not released here, and rows are read in
     * batches of 5000.
     */
    public static UdrClosableIterator productReadListForBuffer(IUdrIdFactory factoryIn, ISqlDbResource resource) throws ESqlDbException {
        UdrClosableIterator it = productReadCategories(factoryIn, resource, null);
        ArrayList params = new ArrayList();
        UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithVertConv(resource, selectAllForBufferOnly(), params,
                new TProductVerticalConverter(factoryIn, resource, it), true, 5000);
        return res;
    }

    public static UdrClosableIterator productReadListWithDifferentLastUpdateAndKKSynchTime(IUdrIdFactory factoryIn, ISqlDbResource resource, boolean onlyNull) throws ESqlDbException {
        ArrayList params = new ArrayList();
        UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithVertConv(resource, selectAllForSynchOnly(onlyNull), params,
                new TProductVerticalConverter(factoryIn, null, null), true, 5000);
        return res;
    }
    public static UdrClosableIterator productReadListWithAllData(IUdrIdFactory factoryIn, ISqlDbResource resource) throws ESqlDbException {
        UdrClosableIterator it = productReadCategories(factoryIn, resource, null);
        ArrayList params = new ArrayList();
        UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithVertConv(resource, selectAllconected(), params,
                new TProductVerticalConverter(factoryIn, resource, it), true, 5000);
        return res;
    }

    private static String updateLastProdArtCount() {
        // Parameters are positional: 1 is ProdArtCount, 2 is ProductId; their order in
        // productSetArtCountById must match. LastUpdate is set by the database clock.
        return "UPDATE Product SET ProdArtCount=?,LastUpdate=getDate() where ProductId=?";
    }

    /**
     * Operacja zapisu ProdArtCount dla towaru
     *
     * @param prodArtCount nowa wartosc ProdArtCount
     * @param productId identyfikator towaru
     * @param factory fabryka identyfikatorów
     * @param resource - zasób dostępu do bazy danych
     * @param zwolnijZasoby - czy zwolnic zasoby
     * @throws ESqlDbException
     * @throws EDbNoneTransactionException
     */
    public static void productSetArtCountById(int prodArtCount, UdrIdentifier productId, ISqlDbResource resource,
            IUdrIdFactory factory, boolean zwolnijZasoby) throws ESqlDbException, EDbNoneTransactionException {
        try {
            ArrayList params = new ArrayList();
            params.add(TSqlDbFactory.createParam(1, prodArtCount));
            params.add(TSqlDbFactory.createParam(2, factory.getIntFromId(productId)));
            // The write is given the same zwolnijZasoby flag and the resource is also released in
            // finally, so with true the release is requested twice.
            TSqlDbFactory.write(resource, updateLastProdArtCount(),
                    params, "", zwolnijZasoby);
            return;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd w funkcji Product.productSetArtCountById", ex);
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w funkcji Product.productSetArtCountById", ex);
        } finally {
            if (zwolnijZasoby) {
                resource.release();
            }
        }

    }

}
