/*
 * Edits a product through a working copy: each constructor duplicates the given product and ends
 * by calling initialize, and most accessors read or write only that copy. Property definitions for
 * VAT rate, unit name, product group, barcodes, package, price modify level, type and categories
 * are built on first request, bound to the copy and cached in fields. acceptChanges validates the
 * copy and writes it through the product data source; both it and cancelChanges end in dispose,
 * which releases the group data source, the product table and the category definition. The barcode
 * checks compare the copy's codes with a stored record or with local and remote lookups to find
 * other products using them.
 */
package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ILabelPrinter;
import pl.com.galnolix.pcpos7dataexchange.base.EDataExchangeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.unitname.TRetailUnitNameFactory;
import pl.com.galnolix.retail.unitname.UnitNameInvalidParameterException;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Implements IProductEditor. An instance is meant for one editing session: acceptChanges and
 * cancelChanges both dispose the group data source and product table that were handed to it.
 */
public class TProductEditor implements IProductEditor {

    /**
     * Set to true only after writeProduct succeeds in acceptChanges, and to false there when no
     * product data source exists. isModified reports it.
     */
    protected boolean locIsModified = false;
    /**
     * Handed on to the category values definition and to the package definition, so all of them
     * share the same category actions.
     */
    protected ICategoryListEditor.ICategoryListEditorActions locCatListAct = null;
    /**
     * Working copy returned by duplicate(true). All edits land here and reach storage only through
     * writeProduct in acceptChanges.
     */
    protected IProduct tmpProd = null;	// produkt edytowany
    /**
     * Cached by getVatRateDefinition. It stays null if the factory throws, so the next call tries
     * again.
     */
    private IPropertyVatRateDef propVatRateDef = null;
    /**
     * Cached by getUnitNameDefinition. Like the VAT definition, it stays null after a factory
     * exception, so the next call retries.
     */
    private IPropertyUnitNameDef propUnitNameDef = null;
    /**
     * Null only when built with the first constructor. Then acceptChanges writes nothing and
     * initialize cannot fetch a product table.
     */
    protected IPropertyProductDef.IPropertyProductDataSource locProdMgr = null;
    private IPropertyProductGroupDef propProdGroupDef = null;
    private IPropertyBarcodeListDef propBarListDef = null;
    private IPropertyProductDef propProdDef = null;
    private IPropertyEnumDef propPriceModLevDef = null;
    private IPropertyEnumDef propTypeDef = null;
    /**
     * Created lazily by getCategoryValuesDefinition. It is the only cached definition that dispose
     * releases.
     */
    protected TProductEditorPropertyCategoryValues propCategoryDef = null;
    private IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs = null;
    private IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs = null;
    /**
     * Either supplied by the third constructor or fetched by initialize from locProdMgr. dispose
     * releases it when it is not null.
     */
    private IProductTableView locProdTable = null;
    /**
     * Comes from the first constructor's argument; the other constructors ask the product data
     * source. It does not change after construction.
     */
    private boolean locIsExternalIdSupported = false;
    private IBarcodeFormatDS locBcdFmtDs = null;
    /**
     * Supplied by the caller but disposed by this editor in dispose, so the caller should not
     * reuse it after accept or cancel.
     */
    private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs = null;
    /**
     * Used by isTheSameBarcode to read the stored record and by both checkBarcode methods for
     * lookups.
     */
    private IProduct.IProductAdditionalDS locProdDs = null;
    protected IEventJournal locLog = null;	// log ewentualnych bledow i informacji
    private ILabelPrinter locLblPrn = null;
    /**
     * When true, acceptChanges rejects a product that has no barcode. Default is true; change it
     * with setCheckBarcodeCount before accepting.
     */
    private boolean checkBarcodeCount = true;

    /**
     * Releases resources at the end of a session. The null checks matter because the product table
     * may never have been set and the category definition exists only if it was requested.
     */
    protected void dispose() {
        if (locPgDs != null) {
            locPgDs.dispose();
        }
        if (locProdTable != null) {
            locProdTable.dispose();
        }
        if (propCategoryDef != null) {
            propCategoryDef.dispose();
        }
    }

    /**
     * Konstruktor
     *
     * @param product produkt edytowany
     * @param externalIdSupported true gdy jest wspierana edycja identyfiktora
     * zewnetrznego
     * @param bcdFmt zakres wykorzystywania formatow kodow kreskowych
     * @param prodds zakres wykorzystywania dodatkowych danych produktow
     * @param cateventedit schowek dla kategorii
     * @param usrds zakres wykorzystywania nazw jednostek miary
     * @param vatds zakres wykorzystywania stawek VAT
     * @param pgds zakres wykorzystywania danych z grup produktow
     * @param eventLog log ewentualnych bledow i informacji
     * @param labelPrinter drukarka etykiet
     */
    protected TProductEditor(IProduct product, boolean externalIdSupported, IBarcodeFormatDS bcdFmt, IProduct.IProductAdditionalDS prodds, ICategoryListEditor.ICategoryListEditorActions cateventedit, IPropertyUnitNameDef.IPropertyUnitNameDataSource usrds, IPropertyVatRateDef.IPropertyVatRateDataSource vatds, IPropertyProductGroupDef.IPropertyProductGroupDataSource pgds, IEventJournal eventLog, ILabelPrinter labelPrinter) {
        // With no product data source to ask, the external-id capability is taken from the
        // argument.
        locIsExternalIdSupported = externalIdSupported;
        // From here on the passed product is not touched; every edit goes to the copy held in
        // tmpProd.
        tmpProd = product.duplicate(true);
        locProdMgr = null;
        // Left null here; with no product data source initialize leaves it null as well.
        locProdTable = null;
        locBcdFmtDs = bcdFmt;
        locProdDs = prodds;
        locCatListAct = cateventedit;
        locUnitNameDs = usrds;
        locVatRateDs = vatds;
        locPgDs = pgds;
        locLog = eventLog;
        locLblPrn = labelPrinter;
        // Leaves the product table null here, because locProdMgr is null.
        initialize();
    }

    /**
     * Konstrutkor. Tabela produktow pobierana jest z zakresu wykorzystywania
     * danych z modulu produktow.
     *
     * @param product produkt edytowany
     * @param prodmgr zakres wykorzystywania danych z modulu produktow
     * @param prodTableViewFactory edytor listy produktow
     * @param bcdFmt zakres wykorzystywania formatow kodow kreskowych
     * @param prodds zakres wykorzystywania dodatkowych danych produktow
     * @param cateventedit schowek w ktorym beda przechowywane kategorie
     * @param usrds zakres wykorzystywania nazw jednostek miary
     * @param vatds zakres wykorzystywania stawek VAT
     * @param pgds zakres wykorzystywania danych z grup produktow
     * @param eventLog log ewentualnych bledow i informacji
     * @param labelPrinter drukarka etykiet
     */
    protected TProductEditor(IProduct product, IPropertyProductDef.IPropertyProductDataSource prodmgr, IProductListEditor prodTableViewFactory, IBarcodeFormatDS bcdFmt, IProduct.IProductAdditionalDS prodds, ICategoryListEditor.ICategoryListEditorActions cateventedit, IPropertyUnitNameDef.IPropertyUnitNameDataSource usrds, IPropertyVatRateDef.IPropertyVatRateDataSource vatds, IPropertyProductGroupDef.IPropertyProductGroupDataSource pgds, IEventJournal eventLog, ILabelPrinter labelPrinter) {
        // prodmgr is dereferenced immediately, so it must not be null for this constructor or the
        // next one.
        locIsExternalIdSupported = prodmgr.isExternalIdSupported();
        tmpProd = product.duplicate(true);
        locProdMgr = prodmgr;
        // The table is left null so that initialize fills it from prodmgr.getProductTable().
        locProdTable = null;
        locBcdFmtDs = bcdFmt;
        locProdDs = prodds;
        locCatListAct = cateventedit;
        locUnitNameDs = usrds;
        locVatRateDs = vatds;
        locPgDs = pgds;
        locLog = eventLog;
        locLblPrn = labelPrinter;
        initialize();
    }

    /**
     * Konstruktor.
     *
     * @param product produkt edytowany
     * @param prodmgr zakres wykorzystywania danych z modulu produktow
     * @param prodTableView tabela produktow
     * @param bcdFmt zakres wykorzystywania formatow kodow kreskowych
     * @param prodds zakres wykorzystywania dodatkowych danych produktow
     * @param cateventedit schowek w ktorym beda przechowywane kategorie
     * @param usrds zakres wykorzystywania nazw jednostek miary
     * @param vatds zakres wykorzystywania stawek VAT
     * @param pgds zakres wykorzystywania danych z grup produktow
     * @param eventLog log ewentualnych bledow i informacji
     * @param labelPrinter drukarka etykiet
     */
    public TProductEditor(IProduct product, IPropertyProductDef.IPropertyProductDataSource prodmgr,
            IProductTableView prodTableView, IBarcodeFormatDS bcdFmt,
            IProduct.IProductAdditionalDS prodds, ICategoryListEditor.ICategoryListEditorActions cateventedit,
            IPropertyUnitNameDef.IPropertyUnitNameDataSource usrds, IPropertyVatRateDef.IPropertyVatRateDataSource vatds,
            IPropertyProductGroupDef.IPropertyProductGroupDataSource pgds, IEventJournal eventLog, ILabelPrinter labelPrinter) {
        locIsExternalIdSupported = prodmgr.isExternalIdSupported();
        tmpProd = product.duplicate(true);
        locProdMgr = prodmgr;
        // A caller-supplied table is kept; initialize replaces it only if it is null.
        locProdTable = prodTableView;
        locBcdFmtDs = bcdFmt;
        locProdDs = prodds;
        locCatListAct = cateventedit;
        locUnitNameDs = usrds;
        locVatRateDs = vatds;
        locPgDs = pgds;
        locLog = eventLog;
        locLblPrn = labelPrinter;
        initialize();
    }

    /**
     * Fills the product table only when no constructor supplied one and a product data source
     * is present, taking it from that data source.
     */
    private void initialize() {
        if (locProdTable == null && locProdMgr != null) {
            locProdTable = locProdMgr.getProductTable();
        }
    }

    @Override
    public String getName() {
        // This accessor and the plain ones after it forward to the working copy only. Nothing is
        // persisted until acceptChanges.
        return tmpProd.getName();
    }

    @Override
    public void setName(String value) {
        tmpProd.setName(value);
    }

    @Override
    public void setActive(boolean value) {
        tmpProd.setActive(value);
    }

    @Override
    public boolean isActive() {
        return tmpProd.isActive();
    }

    @Override
    public String getAbbrevName() {
        return tmpProd.getAbbrevName();
    }

    @Override
    public void setAbbrevName(String value) {
        tmpProd.setAbbrevName(value);
    }

    @Override
    public IPropertyVatRateDef getVatRateDefinition() {
        if (propVatRateDef == null) {
            try {
                // The anonymous owner routes the definition's reads and writes of the VAT rate to
                // tmpProd. This keeps the definition in step with the copy edited here.
                propVatRateDef = TRetailVatRateFactory.createVatRatePropertyDef(new IPropertyVatRateDef.IVatRatePropertyOwner() {

                    @Override
                    public IVatRate getVatRate() {
                        return tmpProd.getVatRate();
                    }

                    @Override
                    public void setVatRate(IVatRate vatRate) {
                        tmpProd.setVatRate(vatRate);
                    }
                }, locVatRateDs, false);
            } catch (VatRateInvalidParameterException ex) {
                // On failure the trace is printed and the method returns null, because
                // propVatRateDef was not assigned.
                ex.printStackTrace();
            }
        }
        return propVatRateDef;
    }

    /**
     * Each price accessor passes the vat flag unchanged to the working copy's method of the same
     * name.
     */
    @Override
    public INumber getPriceMin(boolean vat) {
        return tmpProd.getPriceMin(vat);
    }

    @Override
    public void setPriceMin(INumber value, boolean vat) {
        tmpProd.setPriceMin(value, vat);
    }

    @Override
    public INumber getDefaultPurchasePrice(boolean vat) {
        return tmpProd.getDefaultPurchasePrice(vat);
    }

    @Override
    public void setDefaultPurchasePrice(INumber value, boolean vat) {
        tmpProd.setDefaultPurchasePrice(value, vat);
    }

    @Override
    public INumber getPrice1(boolean vat) {
        return tmpProd.getPrice1(vat);
    }

    @Override
    public void setPrice1(INumber value, boolean vat) {
        tmpProd.setPrice1(value, vat);
    }

    @Override
    public INumber getPrice2(boolean vat) {
        return tmpProd.getPrice2(vat);
    }

    @Override
    public void setPrice2(INumber value, boolean vat) {
        tmpProd.setPrice2(value, vat);
    }

    @Override
    public INumber getPrice3(boolean vat) {
        return tmpProd.getPrice3(vat);
    }

    @Override
    public void setPrice3(INumber value, boolean vat) {
        tmpProd.setPrice3(value, vat);
    }

    @Override
    public INumber getPrice4(boolean vat) {
        return tmpProd.getPrice4(vat);
    }

    @Override
    public void setPrice4(INumber value, boolean vat) {
        tmpProd.setPrice4(value, vat);
    }

    @Override
    public IPropertyUnitNameDef getUnitNameDefinition() {
        if (propUnitNameDef == null) {
            try {
                // Same pattern as the VAT definition: the owner adapter ties the unit name to
                // tmpProd.
                propUnitNameDef = TRetailUnitNameFactory.createUnitNamePropertyDef(new IPropertyUnitNameDef.IUnitNamePropertyOwner() {

                    @Override
                    public IUnitName getUnitName() {
                        return tmpProd.getUnitName();
                    }

                    @Override
                    public void setUnitName(IUnitName unitName) {
                        tmpProd.setUnitName(unitName);
                    }
                },
                        locUnitNameDs, false);
            } catch (UnitNameInvalidParameterException ex) {
            }
        }
        return propUnitNameDef;
    }

    @Override
    public IPropertyProductGroupDef getProductGroupDefinition() {
        if (propProdGroupDef == null) {
            // Built once per editor from the copy, the group data source and the log.
            propProdGroupDef = TProductEditorPropertyProductGroupDef.create(tmpProd, locPgDs, locLog);
        }
        return propProdGroupDef;
    }

    @Override
    public IPropertyBarcodeListDef getBarcodeDefinition() {
        if (propBarListDef == null) {
            // Built once from the copy and the barcode format source. Barcode edits made through
            // it therefore affect the copy that acceptChanges later validates.
            propBarListDef = TProductEditorPropertyBarcodeListDef.create(tmpProd, locBcdFmtDs, locLog);
        }
        return propBarListDef;
    }

    /**
     * Zwraca property produktu podlegajacego z obecnie edytowanym
     *
     * @return property produktu podlegajacego z obecnie edytowanym
     */
    @Override
    public IPropertyProductDef getPackageDef() {
        if (propProdDef == null) {
            // Receives every data source held here, plus locProdTable, which is null when no
            // constructor and no initialize call supplied one.
            propProdDef = TProductEditorPropertyPackageDef.create(tmpProd, locProdTable, locProdMgr, locBcdFmtDs, locProdDs, locLog, locCatListAct, locUnitNameDs, locVatRateDs, locPgDs, locLblPrn);
        }
        return propProdDef;
    }

    /**
     * Zwraca definicje poziomu modyfikacji ceny sprzedazy. <b>Rabat</b> moze
     * byc zablokowany, odblokowany, odblokowany tylko z karta
     *
     * @return definicja poziomu modyfikacji ceny sprzedazy. <b>Rabat</b> moze
     * byc zablokowany, odblokowany, odblokowany tylko z karta
     * @see IPropertyEnumDef
     */
    @Override
    public IPropertyEnumDef getPriceModifyLevelDefinition() {
        if (propPriceModLevDef == null) {
            // Maps the product's PriceModify value to a three-entry list. Index 0 is NEVER, 1 is
            // DISCOUNT_CARD_ONLY and 2 is ALWAYS, in the same order as the labels below.
            propPriceModLevDef = new IPropertyEnumDef() {

                @Override
                public IEnumValueList getPropertyDomain() {
                    // A fresh list object is returned on each call. The labels come from Messages
                    // at the moment they are read.
                    return new IEnumValueList() {

                        @Override
                        public int getCount() {
                            return 3;
                        }

                        @Override
                        public String getValueAt(int i) {
                            switch (i) {
                                case 0:
                                    return Messages.getInstance().getString("TProductEditor.Rabat_zamknieta");
                                case 1:
                                    return Messages.getInstance().getString("TProductEditor.Rabat_tylko_na_karte");
                                case 2:
                                    return Messages.getInstance().getString("TProductEditor.Rabat_otwarta");
                            }
                            // An index outside 0..2 yields an empty label instead of an exception.
                            return "";
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // An unexpected level is shown as index 0, the NEVER entry.
                    switch (tmpProd.getPriceModifyLevel()) {
                        case NEVER:
                            return 0;
                        case DISCOUNT_CARD_ONLY:
                            return 1;
                        case ALWAYS:
                            return 2;
                        default:
                            return 0;
                    }
                }

                @Override
                public void setValueAsDomainIndex(int i) {
                    // An index outside 0..2 leaves the stored level unchanged. The type setter
                    // below instead falls back to ARTICLE.
                    switch (i) {
                        case 0:
                            tmpProd.setPriceModifyLevel(IProduct.PriceModify.NEVER);
                            break;
                        case 1:
                            tmpProd.setPriceModifyLevel(IProduct.PriceModify.DISCOUNT_CARD_ONLY);
                            break;
                        case 2:
                            tmpProd.setPriceModifyLevel(IProduct.PriceModify.ALWAYS);
                            break;
                    }
                }
            };
        }
        return propPriceModLevDef;
    }

    @Override
    public String getPkwiu() {
        return tmpProd.getPkwiu();
    }

    @Override
    public void setPkwiu(String value) {
        tmpProd.setPkwiu(value);
    }

    @Override
    public String getIndeks() {
        return tmpProd.getIndeks();
    }

    @Override
    public void setIndeks(String value) {
        tmpProd.setIndeks(value);
    }

    @Override
    public boolean isExisable() {
        return tmpProd.isExisable();
    }

    @Override
    public void setExisable(boolean value) {
        tmpProd.setExisable(value);
    }

    @Override
    public boolean isAdditionalFiscalPrinter() {
        return tmpProd.isAdditionalFiscalPrinter();
    }

    @Override
    public void setAdditionalFiscalPrinter(boolean value) {
        tmpProd.setAdditionalFiscalPrinter(value);
    }

    @Override
    public void cancelChanges() {
        // Discarding edits needs no rollback, since only the working copy was changed. What
        // remains is releasing resources.
        dispose();
    }

    @Override
    public void acceptChanges() throws ProductEditingException {
        //zapisanie produktu
        if (locProdMgr != null) {
            try {
                // This matches only the empty string, so a name made only of spaces passes the
                // check.
                if (tmpProd.getName().compareToIgnoreCase("") == 0)
                {
                    throw new ProductEditingException(Messages.getInstance().getString("TProductEditor.Blad_podczas_zapisu_produktu_Brak_nazwy"));
                }
                // Skipped entirely after setCheckBarcodeCount(false). Otherwise a copy with zero
                // barcodes is rejected before any write.
                if (checkBarcodeCount && tmpProd.getBarcodeCount() == 0) {
                    // Co najmniej jeden kod musi być przydzielony
                    throw new ProductEditingException(Messages.getInstance().getString("TProductEditor.Blad_podczas_zapisu_produktu_Brak_kodu"));
                }
                // This is the only place the copy is persisted.
                locProdMgr.writeProduct(tmpProd);
            } catch (ProductActionException ex) {
                // The failure is logged at INFO and rethrown with the same message. Because the
                // throw leaves before locIsModified and dispose, the editor stays usable for
                // another attempt.
                locLog.logEvent(Level.INFO, "", ex);
                throw new ProductEditingException(ex.getMessage());
            }
            locIsModified = true;
        } else {
            // Without a product data source nothing is saved, so the editor reports that it is
            // unmodified.
            locIsModified = false;
        }
        // Reached only on success or when there is no data source. After it, the group data source
        // and product table are released.
        dispose();

    }

    public void checkProductIsUnique(boolean mode) {
    }

    @Override
    public boolean isModified() {
        return locIsModified;
    }

    @Override
    public IPropertyEnumDef getTypeDefinition() {
        if (propTypeDef == null) {
            propTypeDef = new IPropertyEnumDef() {

                // Six labels, read once when this definition is created. Their positions match the
                // indexes used by the two methods below.
                String[] tabType = {
                    Messages.getInstance().getString("TProductEditor.Typ_towar"),
                    Messages.getInstance().getString("TProductEditor.Typ_opakowanie"),
                    Messages.getInstance().getString("TProductEditor.Typ_usluga"),
                    Messages.getInstance().getString("TProductEditor.Typ_prepaid"),
                    Messages.getInstance().getString("TProductEditor.Typ_paliwo"),
                    Messages.getInstance().getString("TProductEditor.Winietka")};

                @Override
                public IEnumValueList getPropertyDomain() {
                    return new IEnumValueList() {

                        @Override
                        public int getCount() {
                            return tabType.length;
                        }

                        @Override
                        public String getValueAt(int i) {
                            // The index goes straight into the array, so callers must stay within
                            // 0..getCount()-1 or an ArrayIndexOutOfBoundsException is thrown.
                            return tabType[i];
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // The order follows tabType: ARTICLE is 0, PACKAGE is 1, SERVICE is 2, PREPAID
                    // is 3, FUEL is 4 and VIGNETTE is 5. Any type not listed is shown as 0.
                    switch (tmpProd.getProductType()) {
                        case ARTICLE:
                            return 0;
                        case PACKAGE:
                            return 1;
                        case SERVICE:
                            return 2;
                        case PREPAID:
                            return 3;
                        case FUEL:
                            return 4;
                        case VIGNETTE:
                            return 5;
                        case GASTROSET:
                            return 6;
                        default:
                            return 0;
                    }
                }

                @Override
                public void setValueAsDomainIndex(int i) {
                    // Any index not listed, for example -1, sets ARTICLE. This way a type is
                    // always assigned.
                    switch (i) {
                        case 0:
                            tmpProd.setProductType(IProduct.ProductType.ARTICLE);
                            break;
                        case 1:
                            tmpProd.setProductType(IProduct.ProductType.PACKAGE);
                            break;
                        case 2:
                            tmpProd.setProductType(IProduct.ProductType.SERVICE);
                            break;
                        case 3:
                            tmpProd.setProductType(IProduct.ProductType.PREPAID);
                            break;
                        case 4:
                            tmpProd.setProductType(IProduct.ProductType.FUEL);
                            break;
                        case 5:
                            tmpProd.setProductType(IProduct.ProductType.VIGNETTE);
                            break;
                        case 6:
                            tmpProd.setProductType(IProduct.ProductType.GASTROSET);
                            break;
                        default:
                            tmpProd.setProductType(IProduct.ProductType.ARTICLE);
                            break;
                    }
                }
            };

        }
        return propTypeDef;
    }

    @Override
    public boolean isIcon() {
        // Icons are not handled by this editor: isIcon reports none, getIcon returns null and
        // setIcon ignores its argument.
        return false;
    }

    @Override
    public BufferedImage getIcon() throws ProductPropertyNotFoundException {
        return null;
    }

    @Override
    public void setIcon(BufferedImage icon) {
    }

    @Override
    public IPropertyCategoryValueListDef getCategoryValuesDefinition() {
        if (propCategoryDef == null) {
            // Shares the copy, the log and the category actions. dispose releases this object if
            // it was created.
            propCategoryDef = new TProductEditorPropertyCategoryValues(tmpProd, locLog, locCatListAct);
        }
        return propCategoryDef;
    }

    @Override
    public String getExternalId() {
        return tmpProd.getExternalId();
    }

    @Override
    public boolean isExternalIdSupported() {
        // A fixed value decided at construction, not read from the product.
        return locIsExternalIdSupported;
    }

    @Override
    public void setExternalId(String value) {
        tmpProd.setExternalId(value);
    }

    @Override
    public int getCustomerAge() {
        return tmpProd.getCustomerAge();
    }

    @Override
    public INumber getPackageWeight() {
        return tmpProd.getPackageWeight();
    }

    @Override
    public void setCustomerAge(int customerAge) {
        tmpProd.setCustomerAge(customerAge);
    }

    @Override
    public void setKitchenPrinterNumberTab(int[] kitchenPrinterNumberTab) {
        tmpProd.setKitchenPrinterNumberTab(kitchenPrinterNumberTab);
    }

    @Override
    public int[] getKitchenPrinterNumberTab() {
        return tmpProd.getKitchenPrinterNumberTab();
    }

    @Override
    public void setPackageWeight(INumber packageWeight) {
        tmpProd.setPackageWeight(packageWeight);
    }

    @Override
    public boolean isQuantityRequired() {
        return tmpProd.isQuantityRequired();
    }

    @Override
    public boolean isWeightRequired() {
        return tmpProd.isWeightRequired();
    }

    @Override
    public void setQuantityRequired(boolean quantityRequired) {
        tmpProd.setQuantityRequired(quantityRequired);
    }

    @Override
    public void setWeightRequired(boolean weightRequired) {
        tmpProd.setWeightRequired(weightRequired);
    }

    @Override
    public boolean isFuel() {
        return tmpProd.isFuel();
    }

    @Override
    public int getLotProfileId() {
        return tmpProd.getLotProfileId();
    }

    @Override
    public INumber getAdditionalDiscount() {
        return tmpProd.getAdditionalDiscount();
    }

    @Override
    public void setAdditionalDiscount(INumber addDiscount) {
        tmpProd.setAdditionalDiscount(addDiscount);
    }

    @Override
    public String getDescription(int idx) {
        return tmpProd.getDescription(idx);
    }

    @Override
    public void setDescription(int idx, String text) {
        tmpProd.setDescription(idx, text);
    }

    @Override
    public void setGastroComments(String[] gastroComments) {
        tmpProd.setGastroComments(gastroComments);
    }

    @Override
    public String[] getGastroComments() {
        return tmpProd.getGastroComments();
    }

    @Override
    public boolean isLocalProduct() {
        return tmpProd.isLocalProduct();
    }

    @Override
    public void setIsLocalProduct(boolean isLocalProduct) {
        tmpProd.setIsLocalProduct(isLocalProduct);
    }

    @Override
    public UdrIdentifier getId() {
        return tmpProd.getId();
    }

    /**
     * Ustawienie czy przy zapisie produktu ma byc sprawdzana liczba przypisanych
     * kodow.
     * 
     * @param checkBarcodeCount true gdy ma byc sprawdzana liczba kodow
     */
    public void setCheckBarcodeCount(boolean checkBarcodeCount) {
        // Takes effect only for later acceptChanges calls, since the check runs there.
        this.checkBarcodeCount = checkBarcodeCount;
    }

    @Override
    public IZestawEditor getZestawEditor() {
        return tmpProd.getZestawEditor();
    }

    @Override
    public void setZestawEditor(IZestawEditor zestawEditor) {
        tmpProd.setZestawEditor(zestawEditor);
    }

    @Override
    public boolean isDanieNaWage() {
        return tmpProd.isDanieNaWage();
    }

    @Override
    public void setDanieNaWage(boolean b) {
        tmpProd.setDanieNaWage(b);
    }

    @Override
    public void setCatGroupId(UdrIdentifier catgroupid) {
        tmpProd.setCatGroupId(catgroupid);
    }

    @Override
    public boolean isTheSameBarcode() throws ProductInvalidParameterException, ProductPropertyNotFoundException {
        // A product without an id has no stored record to compare against, so it counts as
        // unchanged.
        if (tmpProd.getId().isNull()) {
            return true;
        }
        // Rebuilds the stored product from its record so its barcodes can be compared with the
        // copy's.
        UdrStruct record = locProdDs.readProduct(tmpProd.getId());
        TProduct prod = new TProduct(record, locBcdFmtDs, locProdDs, locLog);

        // The default codes are compared ignoring case, while the loop below compares the
        // remaining codes case-sensitively.
        if (!prod.getDefaultBarcode().getCode().equalsIgnoreCase(tmpProd.getDefaultBarcode().getCode())) {
            return false;
        }

        // A copy with more codes than the stored product cannot be a subset, so it fails at once.
        // For example, 3 codes against 2 stored returns false.
        if (tmpProd.getBarcodeCount() > prod.getBarcodeCount()) {
            return false;
        }

        // Each code of the copy must occur among the stored codes. For example, stored {A,B,C}
        // with copy {A,C} returns true, but copy {A,D} returns false when it reaches D.
        for (int i = 0; i < tmpProd.getBarcodeCount(); i++) {
            String tmpproductcode = tmpProd.getBarcode(i).getCode();
            boolean code = false;
            for (int j = 0; j < prod.getBarcodeCount(); j++) {
                if (tmpproductcode.equals(prod.getBarcode(j).getCode())) {
                    code = true;
                    break;
                }
            }
            if (code == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sprawdza kody kreskowe produktu na lokalnej bazie danych.
     *
     * @return lista innych produktow posiadajacych kody kreskowe edytowanego
     * produktu
     * @throws ProductInvalidParameterException błąd walidacji kodu
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<TBarcodeProductExists> checkBarcodeOnLocalDatabase() throws ProductInvalidParameterException {
        try {
            // The default barcode is queried first. Other codes are queried only if they differ
            // from it, so the default is not looked up twice.
            String barcode = tmpProd.getDefaultBarcode().getCode();
            List<TBarcodeProductExists> exists = locProdDs.checkBarcodeOnLocalDatabase(barcode);
            for (int i = 0; i < tmpProd.getBarcodeCount(); i++) {
                String comparedBarcode = tmpProd.getBarcode(i).getCode();
                if (!comparedBarcode.equals(barcode)) {
                    exists.addAll(locProdDs.checkBarcodeOnLocalDatabase(comparedBarcode));
                }
            }

            List<TBarcodeProductExists> result = new ArrayList<>();
            // Matches are kept only for a product that already has an id, so a new product always
            // gets an empty list.
            if (!tmpProd.getId().isNull()) {
                for (TBarcodeProductExists prd : exists) {
                    // The copy's id is converted to its integer form so it can be compared with
                    // each match's product id. Matches belonging to this same product are dropped.
                    if (prd.getProductId().compareTo(TUdrIdFactory.createIdFactory().getIntFromId(tmpProd.getId())) != 0) {
                        result.add(prd);
                    }
                }
            }

            return result;
        } catch (ProductPropertyNotFoundException ex) {
            // Both failure types are rethrown as ProductInvalidParameterException carrying the
            // original message.
            throw new ProductInvalidParameterException(ex.getMessage());
        } catch (UdrException ex) {
            throw new ProductInvalidParameterException(ex.getMessage());
        }
    }

    /**
     * Sprawdza kody kreskowe produktu na zdalnej bazie danych
     *
     * @return lista innych produktow posiadajacych kody kreskowe edytowanego
     * produktu
     * @throws ProductInvalidParameterException błąd walidacji kodu
     * @throws EDataExchangeException błąd wymiany danych z bazą główną
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<TBarcodeProductExists> checkBarcodeOnRemoteDatabase() throws ProductInvalidParameterException, EDataExchangeException {
        try {
            String barcode = tmpProd.getDefaultBarcode().getCode();
            // The lookups mirror checkBarcodeOnLocalDatabase, but against the remote source.
            // Exchange failures propagate as EDataExchangeException.
            List<TBarcodeProductExists> exists = locProdDs.checkBarcodeOnRemoteDatabase(barcode);
            for (int i = 0; i < tmpProd.getBarcodeCount(); i++) {
                String comparedBarcode = tmpProd.getBarcode(i).getCode();
                if (!comparedBarcode.equals(barcode)) {
                    exists.addAll(locProdDs.checkBarcodeOnRemoteDatabase(comparedBarcode));
                }
            }

            List<TBarcodeProductExists> result = new ArrayList<>();
            //Jesli produkt ma id zewnetrzne musimy sprawdzic czy istnieje juz na zdalnej bazie danych
            if (tmpProd.getExternalId().length() > 0) {
                for (TBarcodeProductExists prd : exists) {
                    // Entries with the same external id are the product itself and are excluded;
                    // any other entry is reported.
                    if (!prd.getExternald().equals(tmpProd.getExternalId())) {
                        result.add(prd);
                    }
                }
            }

            return result;
        } catch (ProductPropertyNotFoundException ex) {
            throw new ProductInvalidParameterException(ex.getMessage());
        }

    }

    @Override
    public int getStatusOrd() {
        return tmpProd.getStatusOrd();
    }

    @Override
    public TProductArticle getProductArticle() {
        return tmpProd.getProductArticle();
    }

}
