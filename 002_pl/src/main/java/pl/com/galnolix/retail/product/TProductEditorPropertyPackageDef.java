/*
 * Exposes a product's package, itself a product, through the editor property interface, so it can
 * be read as a list index or a product and set from a list index, a barcode or an empty value. The
 * edited product, a product table view and the data sources are handed in once through create and
 * shared by all methods. Each setter reads a record through locProdDs, builds a new product from
 * it with TRetailProductFactory and passes it to locProduct.setPackage. Failures on the read and
 * index paths are logged at INFO rather than thrown. The product list editor is built only on
 * first request.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ILabelPrinter;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

class TProductEditorPropertyPackageDef implements IPropertyProductDef
{
    /**
     * Static factory that hands every argument unchanged to the private constructor; orgProd
     * becomes the product whose package is read and replaced.
     */
    static IPropertyProductDef create(IProduct orgProd,
        IProductTableView prodTable,
        IPropertyProductDataSource prodMgr,
            IBarcodeFormatDS bcdFmtDs,
            IProduct.IProductAdditionalDS prodDs,
            IEventJournal locLog,
            ICategoryListEditor.ICategoryListEditorActions catListAct,
            IPropertyUnitNameDef.IPropertyUnitNameDataSource unitNameDs,
            IPropertyVatRateDef.IPropertyVatRateDataSource vrDs,
            IPropertyProductGroupDef.IPropertyProductGroupDataSource pgDs,
            ILabelPrinter locLblPrn)
    {
        return new TProductEditorPropertyPackageDef( orgProd, prodTable,
                prodMgr, bcdFmtDs, prodDs, locLog,
                catListAct, unitNameDs, vrDs, pgDs, locLblPrn);
    }

    /**
     * Builds the list editor on the first call and returns the cached one afterwards. If creation
     * throws, the error is logged and null is returned, and the field stays null, so the next call
     * tries again.
     */
    @Override
    public IProductListEditor getProductListEditor()
    {
        try
        {
            if ( locListEditor == null )
            {
                    // The list editor receives the wrapped table from the constructor, not
                    // locProdTable itself.
                    locListEditor = TRetailProductFactory.createProductListEditor(
                            locProdMgr, locListEditTable,
                            locBcdFmtDs, locProdDs,
                            locLog, locCatListAct, locUnitNameDs,
                            locVrDs, locPgDs, locLblPrn);
            }

        } catch (ProductEditingException ex)
        {
            locLog.logEvent(Level.SEVERE, "Błąd podczas utworzenia edytora listy asortymentów", ex);

        }

        return locListEditor;
    }

    /**
     * Returns the package's position in locProdTable, or -1 when no package is defined or the
     * lookup throws.
     */
    @Override
    public int getValueAsListIndex()
    {
        int l = -1;
        // Returning early keeps getPackage from being called on a product without a package.
        if ( ! locProduct.isPackageDefined()) return l;

        // get package id
        try {
            l = locProdTable.getIndexById(locProduct.getPackage().getId());
        } catch (ProductPropertyNotFoundException ex)
        {
            // No package error code -1

            locLog.logEvent(Level.INFO, "", ex);

        } catch (ProductInvalidParameterException ex)
        {
            // No package error code -1

            locLog.logEvent(Level.INFO,"", ex);
        }

        return l;
    }

    /**
     * Returns a copy of the package made with duplicate(true), so changes to the result do not
     * reach locProduct. Returns null when the package cannot be read.
     */
    @Override
    public IProduct getValueAsProduct()
    {
        try
        {
            return locProduct.getPackage().duplicate(true);

        } catch (ProductPropertyNotFoundException ex)
        {

            locLog.logEvent(Level.INFO,"Błąd przy pobieraniu opakowania", ex);
        }

        return null;
    }

    /**
     * Tracks isPackageDefined, so it is the inverse of the early-return test in
     * getValueAsListIndex.
     */
    @Override
    public boolean isNullValue()
    {
        return (! locProduct.isPackageDefined());
    }

    @Override
    public boolean isNullValueAllowed()
    {
        return true;
    }

    /**
     * The package is cleared by installing a newly built, empty product instead of null.
     */
    @Override
    public void setNullValue()
    {
        // Substitute current pack with empty product
        IProduct p = TRetailProductFactory.createProduct(locBcdFmtDs, locProdDs, locLog);
        // Masz pustego Packa:-)
        locProduct.setPackage(p);
    }

    /**
     * Index l goes through locProdTable to a product id, then through locProdDs to a record, from
     * which a new product is built and set as the package. The method returns true even when a
     * lookup fails and the package is left unchanged.
     */
    @Override
    public boolean setValueAsListIndex(int l)
    {
        try
        {
            IProduct p = TRetailProductFactory.createProduct(
                   locProdDs.readProduct(
                        locProdTable.getProductId(l)),
                        locBcdFmtDs, locProdDs, locLog);
            // Masz Packa
            locProduct.setPackage(p);

        } catch (ProductPropertyNotFoundException ex)
        {

            // No package error code -1
            locLog.logEvent(Level.INFO, "Brak opakowania", ex);

        } catch (ProductInvalidParameterException ex)
        {
            // No package error code -1
            locLog.logEvent(Level.INFO, "Brak opakowania", ex);

        }
        
        return true;
    }

    /**
     * Document selection is not handled here and always reports false.
     */
    @Override
    public boolean setValueAsListForDocument(int l) throws Exception
    {
        return false;
    }
    
    /**
     * Looks the argument up as a barcode and sets the single matching product as the package. More
     * than one match or no match throws ProductEditingException, so a barcode is accepted only
     * when it is unambiguous.
     */
    @Override
    public void setValueByBarcode(String bcdType) throws ProductEditingException
    {
        try
        {
            // Each array element is one product record matching the barcode.
            UdrStruct[] udrList = locProdDs.readProduct( bcdType );

            if ( udrList.length > 1 )
            {
                throw new ProductEditingException(
                        Messages.getInstance().getString("TProductEditorPropertyPackageDef.Kod_kreskowy") + bcdType + Messages.getInstance().getString("TProductEditorPropertyPackageDef.Kod_kreskowy_nie_jest_jednoznaczny_opakowanie_nie_moze_zostac_wskazane")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // A barcode matching no product is rejected, because there is no package to set.
            if ( udrList.length == 0 )
            {
                throw new ProductEditingException(
                        Messages.getInstance().getString("TProductEditorPropertyPackageDef.Kod_kreskowy") + bcdType + " nie odpowiada żadnemu asortymentowi"); //$NON-NLS-1$
            }

            // OK - znaleziony jednoznacznie nowy produkt pakowania
            IProduct p = TRetailProductFactory.createProduct(udrList[0],
                    locBcdFmtDs, locProdDs, locLog);
            // Masz Packa
            locProduct.setPackage(p);

        }
        catch (ProductPropertyNotFoundException ex)
        {
            // Brak opakowania
            locLog.logEvent(Level.INFO, "Brak opakowania", ex);

        }
        catch (ProductInvalidParameterException ex)
        {
            // No package error code -1
            locLog.logEvent(Level.INFO, "Brak opakowania", ex);

        }
    }

    /**
     * Does nothing: no document-specific barcode handling for a package.
     */
    @Override
    public void setValueByBarcodeForDocument(String bcdType, INumber n,boolean o) throws Exception
    {
    }                                                   
    /**
     * No lot information applies to a package, so this returns at once.
     */
    @Override
    public void fillInfoAboutLotPart() throws Exception
    {
        return;
    }
    /////////////////////////////////////////////////////////////////
    //
    // Implementation
    //
    /////////////////////////////////////////////////////////////////
    private IProductTableView locListEditTable = null;
    /**
     * Table used for index-to-id and id-to-index lookups of candidate packages.
     */
    private IProductTableView locProdTable = null;
    /**
     * Cached list editor, created lazily by getProductListEditor.
     */
    private IProductListEditor locListEditor = null;
    private IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs = null;
    private IPropertyProductDataSource locProdMgr = null;
    /**
     * Product being edited; every setter replaces its package.
     */
    private IProduct locProduct = null;
    private IBarcodeFormatDS locBcdFmtDs = null;
    private IProduct.IProductAdditionalDS locProdDs = null;
    private IEventJournal locLog = null;
    private ICategoryListEditor.ICategoryListEditorActions locCatListAct = null;
    private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs = null;
    private IPropertyVatRateDef.IPropertyVatRateDataSource locVrDs = null;
    private ILabelPrinter locLblPrn = null;
    private TProductEditorPropertyPackageDef( IProduct prod, IProductTableView prodTable,
            IPropertyProductDataSource prodMgr,
            IBarcodeFormatDS bcdFmtDs,
            IProduct.IProductAdditionalDS prodDs,
            IEventJournal log,
            ICategoryListEditor.ICategoryListEditorActions catListAct,
            IPropertyUnitNameDef.IPropertyUnitNameDataSource unitNameDs,
            IPropertyVatRateDef.IPropertyVatRateDataSource vrDs,
            IPropertyProductGroupDef.IPropertyProductGroupDataSource pgDs,
            ILabelPrinter lblPrn )
    {
        locProdTable = prodTable;
        locProdMgr = prodMgr;
        locProduct = prod;
        // The list editor gets an adapter around the table, while index lookups here use the table
        // directly.
        locListEditTable = new TNonDisposableProductTableAdapter(locProdTable);
        locBcdFmtDs = bcdFmtDs;
        locProdDs = prodDs;
        locLog = log;

        locUnitNameDs = unitNameDs;

        locPgDs = pgDs;
        locVrDs = vrDs;
        locCatListAct = catListAct;

        locLblPrn = lblPrn;
    }
}
