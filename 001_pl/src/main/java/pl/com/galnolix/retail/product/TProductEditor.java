/*
 * Edits a retail product on a private duplicate and, when changes are accepted, hands that
 * duplicate to the product data source given to the constructor. Simple getters and setters pass
 * straight through to the copy. Richer properties (VAT rate, unit, group, barcodes, package,
 * price-modify level, type and categories) are exposed as definition objects that are created on
 * first request and also read and write the copy. A caller edits and then ends the session with
 * acceptChanges or cancelChanges; both finish in dispose, which releases the group data source,
 * the product table view and the category editor. Before writing, acceptChanges rejects an empty
 * name and, unless that check is switched off, a product without any barcode.
 */
package pl.com.galnolix.retail.product;

import java.awt.image.BufferedImage;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ILabelPrinter;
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
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Implementacja IProductEditor.
 * <p>
 * Edycja odbywa się na kopii artykułu; przy akceptacji zmian kopia
 * zapisywana jest przez obiekt (argument konstruktora) implementujący
 * interfejs IPropertyProductDataSource.
 */
public class TProductEditor implements IProductEditor {

    /**
     * Changed only by acceptChanges: set to true after a successful write and to false when there
     * is no data source. cancelChanges leaves it as it was, so it stays false unless an earlier
     * accept succeeded.
     */
    protected boolean locIsModified = false;
    /**
     * Forwarded to the category-values definition and to the package definition, so category edits
     * made through either use the same actions.
     */
    protected ICategoryListEditor.ICategoryListEditorActions locCatListAct = null;

    /**
     * Every setter and every property definition writes into this duplicate rather than into the
     * product passed to the constructor. Edits reach storage through acceptChanges, which passes
     * this object to writeProduct.
     */
    protected IProduct tmpProd = null;             //kopia edytowanego artykułu
    private IPropertyVatRateDef propVatRateDef = null;          //własność stawki vat
    private IPropertyUnitNameDef propUnitNameDef = null;        //własność jednostki miary
    /**
     * Null when the constructor without a saving object was used; acceptChanges then writes
     * nothing and only clears the modified flag.
     */
    protected IPropertyProductDef.IPropertyProductDataSource locProdMgr = null;
    private IPropertyProductGroupDef propProdGroupDef = null;
    private IPropertyBarcodeListDef propBarListDef = null;
    private IPropertyProductDef propProdDef = null;
    private IPropertyEnumDef propPriceModLevDef = null;
    private IPropertyEnumDef propTypeDef = null;
    /**
     * Created on the first call to getCategoryValuesDefinition and released in dispose.
     */
    protected TProductEditorPropertyCategoryValues propCategoryDef = null;

    private IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs = null;
    private IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs = null;
    /**
     * Either supplied by the table-view constructor or fetched from locProdMgr in initialize, and
     * disposed together with the editor. It can stay null when neither source is available.
     */
    private IProductTableView locProdTable = null;
    /**
     * Fixed at construction and reported by isExternalIdSupported; it comes from the constructor
     * argument or from the data source.
     */
    private boolean locIsExternalIdSupported = false;

    private IBarcodeFormatDS locBcdFmtDs = null;
    private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs = null;

    private IProduct.IProductAdditionalDS locProdDs = null;

    protected IEventJournal locLog = null;
    private ILabelPrinter locLblPrn = null;

    /**
     * When true, acceptChanges refuses a product that has no barcode; setCheckBarcodeCount turns
     * the check off.
     */
    private boolean checkBarcodeCount = true;

    /**
     * Releases what the editor holds. Each field is checked for null because the table and the
     * category definition may never have been obtained or created. Both cancelChanges and
     * acceptChanges end here, so these resources are released whether or not anything was saved.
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
     * Konstruktor edytora artykułu bez obiektu zapisującego zmiany.
     *
     * @param product  artykuł, który ma być edytowany
     * @param locIsExternalIdSupported czy obsługiwany jest identyfikator zewnętrzny
     * @param locBcdFmtDs zbiór obiektów obsługujących formaty kodów kreskowych
     * @param locLog obiekt loga
     */
    protected TProductEditor(
        IProduct product,
        boolean locIsExternalIdSupported,
        IBarcodeFormatDS locBcdFmtDs,
        IProduct.IProductAdditionalDS locProdDs,
        ICategoryListEditor.ICategoryListEditorActions locCatListAct,
        IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs,
        IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs,
        IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs,
        IEventJournal locLog,
        ILabelPrinter locLblPrn
    ) {
        // With no data source to ask, the caller states directly whether external identifiers are
        // supported.
        this.locIsExternalIdSupported = locIsExternalIdSupported;
        // All edits go to this duplicate; product is dereferenced here, so it must not be null.
        tmpProd = product.duplicate(true);

        // No saving object is kept, so acceptChanges will only clear the modified flag and
        // dispose.
        this.locProdMgr = null;
        this.locProdTable = null;

        this.locBcdFmtDs = locBcdFmtDs;
        this.locProdDs = locProdDs;

        this.locCatListAct = locCatListAct;

        this.locUnitNameDs = locUnitNameDs;
        this.locVatRateDs = locVatRateDs;

        this.locPgDs = locPgDs;
        this.locLog = locLog;
        this.locLblPrn = locLblPrn;
        // With locProdMgr null, initialize finds nothing to fetch and locProdTable stays null.
        initialize();
    }

    /**
     * Konstruktor edytora artykułu, który zapisuje edycję do tabeli lub listy.
     *
     * @param product artykuł, który ma być edytowany
     * @param locProdMgr  obiekt którego interfejs {@IPropertyProductDataSource}
     *   przekazuje informację o zmianach do bazowego obiektu
     * @param editor
     * @param locBcdFmtDs zbiór obiektów obsługujących formaty kodów kreskowych
     * @param locLog obiekt loga
     */
    protected TProductEditor(
        IProduct product,
        IPropertyProductDef.IPropertyProductDataSource locProdMgr,
        IProductListEditor editor,
        IBarcodeFormatDS locBcdFmtDs,
        IProduct.IProductAdditionalDS locProdDs,
        ICategoryListEditor.ICategoryListEditorActions locCatListAct,
        IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs,
        IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs,
        IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs,
        IEventJournal locLog,
        ILabelPrinter locLblPrn
    ) {
        // The data source decides whether external identifiers are supported; because it is
        // dereferenced here, locProdMgr must not be null.
        this.locIsExternalIdSupported = locProdMgr.isExternalIdSupported();
        tmpProd = product.duplicate(true);

        this.locProdMgr = locProdMgr;
        // Left null so that initialize takes the table from the data source.
        this.locProdTable = null;

        this.locBcdFmtDs = locBcdFmtDs;
        this.locProdDs = locProdDs;

        this.locCatListAct = locCatListAct;

        this.locUnitNameDs = locUnitNameDs;
        this.locVatRateDs = locVatRateDs;

        this.locPgDs = locPgDs;
        this.locLog = locLog;
        this.locLblPrn = locLblPrn;
        initialize();
    }

    /**
     * Konstruktor edytora artykułu, który zapisuje edycję do tabeli lub listy.
     *
     * @param product artykuł, który ma być edytowany
     * @param locProdMgr  obiekt którego interfejs {@IPropertyProductDataSource}
     *   przekazuje informację o zmianach do bazowego obiektu
     * @param locProdTable widok tabeli produktów
     * @param locBcdFmtDs zbiór obiektów obsługujących formaty kodów kreskowych
     * @param locLog obiekt loga
     */
    public TProductEditor(
        IProduct product,
        IPropertyProductDef.IPropertyProductDataSource locProdMgr,
        IProductTableView locProdTable,
        IBarcodeFormatDS locBcdFmtDs,
        IProduct.IProductAdditionalDS locProdDs,
        ICategoryListEditor.ICategoryListEditorActions locCatListAct,
        IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs,
        IPropertyVatRateDef.IPropertyVatRateDataSource locVatRateDs,
        IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs,
        IEventJournal locLog,
        ILabelPrinter locLblPrn
    ) {
        // The data source is dereferenced first, so it must be non-null even though a table view
        // is also supplied.
        this.locIsExternalIdSupported = locProdMgr.isExternalIdSupported();
        tmpProd = product.duplicate(true);

        this.locProdMgr = locProdMgr;
        // Kept as given. initialize fetches a table from locProdMgr only when this argument is
        // null.
        this.locProdTable = locProdTable;

        this.locBcdFmtDs = locBcdFmtDs;
        this.locProdDs = locProdDs;

        this.locCatListAct = locCatListAct;

        this.locUnitNameDs = locUnitNameDs;
        this.locVatRateDs = locVatRateDs;

        this.locPgDs = locPgDs;
        this.locLog = locLog;
        this.locLblPrn = locLblPrn;
        initialize();
    }

    /**
     * Inicjalizacja edytora artykułu.
     *
     */
    private void initialize() {
        // Falls back to the data source's own product table when the caller gave none. If there is
        // neither a table nor a data source, the table stays null and getPackageDef passes that
        // null on.
        if (locProdTable == null && locProdMgr != null) {
            locProdTable = locProdMgr.getProductTable();
        }
    }

    @Override
    public String getName() {
        return tmpProd.getName();
    }

    @Override
    public void setName(String name) {
        tmpProd.setName(name);
    }

    @Override
    public void setActive(boolean active) {
        tmpProd.setActive(active);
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
    public void setAbbrevName(String abbrevName) {
        tmpProd.setAbbrevName(abbrevName);
    }

    /**
     * @return zwraca definicje właściwości stawki vat
     */
    @Override
    public IPropertyVatRateDef getVatRateDefinition() {
        // Built once and cached. The owner callbacks read and write tmpProd, so a rate chosen
        // through the definition lands on the copy, not on the original product.
        if (propVatRateDef == null) {
            try {
                propVatRateDef =
                    TRetailVatRateFactory.createVatRatePropertyDef(
                        new IPropertyVatRateDef.IVatRatePropertyOwner() {
                            @Override
                            public IVatRate getVatRate() {
                                return tmpProd.getVatRate();
                            }

                            @Override
                            public void setVatRate(IVatRate rate) {
                                tmpProd.setVatRate(rate);
                            }
                        },
                        locVatRateDs,
                        false
                    );
            } catch (VatRateInvalidParameterException e) {
                // The exception is printed but not rethrown, so the field stays null and null is
                // returned; the next call tries to build the definition again.
                e.printStackTrace();
            }
        }
        return propVatRateDef;
    }

    @Override
    public INumber getPriceMin(boolean gross) {
        return tmpProd.getPriceMin(gross);
    }

    @Override
    public void setPriceMin(INumber number, boolean gross) {
        tmpProd.setPriceMin(number, gross);
    }

    @Override
    public INumber getDefaultPurchasePrice(boolean gross) {
        return tmpProd.getDefaultPurchasePrice(gross);
    }

    @Override
    public void setDefaultPurchasePrice(INumber number, boolean gross) {
        tmpProd.setDefaultPurchasePrice(number, gross);
    }

    @Override
    public INumber getPrice1(boolean gross) {
        return tmpProd.getPrice1(gross);
    }

    @Override
    public void setPrice1(INumber number, boolean gross) {
        tmpProd.setPrice1(number, gross);
    }

    @Override
    public INumber getPrice2(boolean gross) {
        return tmpProd.getPrice2(gross);
    }

    @Override
    public void setPrice2(INumber number, boolean gross) {
        tmpProd.setPrice2(number, gross);
    }

    @Override
    public INumber getPrice3(boolean gross) {
        return tmpProd.getPrice3(gross);
    }

    @Override
    public void setPrice3(INumber number, boolean gross) {
        tmpProd.setPrice3(number, gross);
    }

    @Override
    public INumber getPrice4(boolean gross) {
        return tmpProd.getPrice4(gross);
    }

    @Override
    public void setPrice4(INumber number, boolean gross) {
        tmpProd.setPrice4(number, gross);
    }

    /**
     * Zwraca definicję miary produktu.
     */
    @Override
    public IPropertyUnitNameDef getUnitNameDefinition() {
        // Built once and cached. Like the VAT definition, its owner reads and writes the unit name
        // of tmpProd.
        if (propUnitNameDef == null) {
            //inicjalizuj obiekt zarządzający miarą
            try {
                propUnitNameDef =
                    TRetailUnitNameFactory.createUnitNamePropertyDef(
                        new IPropertyUnitNameDef.IUnitNamePropertyOwner() {
                            @Override
                            public IUnitName getUnitName() {
                                return tmpProd.getUnitName();
                            }

                            @Override
                            public void setUnitName(IUnitName name) {
                                tmpProd.setUnitName(name);
                            }
                        },
                        locUnitNameDs,
                        false
                    );
            } catch (UnitNameInvalidParameterException e) {
            }
        }

        // If the factory threw UnitNameInvalidParameterException, the exception was ignored
        // silently. The field is then still null, this returns null, and a later call retries.
        return propUnitNameDef;
    }

    @Override
    public IPropertyProductGroupDef getProductGroupDefinition() {
        if (propProdGroupDef == null) {
            // Created once for the copy. The group data source used here is the same one that
            // dispose releases.
            propProdGroupDef =
                TProductEditorPropertyProductGroupDef.create(
                    tmpProd,
                    locPgDs,
                    locLog
                );
        }

        return propProdGroupDef;
    }

    @Override
    public IPropertyBarcodeListDef getBarcodeDefinition() {
        if (propBarListDef == null) {
            // Barcodes added or removed through this definition change tmpProd. acceptChanges
            // later counts them when checkBarcodeCount is on.
            propBarListDef =
                TProductEditorPropertyBarcodeListDef.create(
                    tmpProd,
                    locBcdFmtDs,
                    locLog
                );
        }
        return propBarListDef;
    }

    /**
     * Zwraca definicję packageu(wielokrotności)
     */
    @Override
    public IPropertyProductDef getPackageDef() {
        if (propProdDef == null) {
            // The package definition receives every collaborator of this editor, including a data
            // source and table that may be null, so it works against the same data sources, log,
            // category actions and label printer.
            propProdDef =
                TProductEditorPropertyPackageDef.create(
                    tmpProd,
                    locProdTable,
                    locProdMgr,
                    locBcdFmtDs,
                    locProdDs,
                    locLog,
                    locCatListAct,
                    locUnitNameDs,
                    locVatRateDs,
                    locPgDs,
                    locLblPrn
                );
        }
        return propProdDef;
    }

    @Override
    public IPropertyEnumDef getPriceModifyLevelDefinition() {
        if (propPriceModLevDef == null) {
            // Exposes the price-modify level as a list of three labels. Index 0 is NEVER, 1 is
            // DISCOUNT_CARD_ONLY and 2 is ALWAYS, matching the order of the labels in getValueAt.
            propPriceModLevDef =
                new IPropertyEnumDef() {
                    @Override
                    public IEnumValueList getPropertyDomain() {
                        return new IEnumValueList() {
                            @Override
                            public int getCount() {
                                // Fixed at three, one entry per label case below.
                                return 3;
                            }

                            @Override
                            public String getValueAt(int index) {
                                switch (index) {
                                    case 0:
                                        return Messages.getInstance().getString(
                                            "TProductEditor.Rabat_zamknieta"
                                        );
                                    case 1:
                                        return Messages.getInstance().getString(
                                            "TProductEditor.Rabat_tylko_na_karte"
                                        );
                                    case 2:
                                        return Messages.getInstance().getString(
                                            "TProductEditor.Rabat_otwarta"
                                        );
                                }
                                // Any index other than 0, 1 or 2 yields an empty label instead of
                                // an exception.
                                return "";
                            }
                        };
                    }

                    @Override
                    public int getValueAsDomainIndex() {
                        // Inverse of setValueAsDomainIndex. For example, ALWAYS is shown as index
                        // 2, the open-discount label.
                        switch (tmpProd.getPriceModifyLevel()) {
                            case ALWAYS:
                                return 2;
                            case DISCOUNT_CARD_ONLY:
                                return 1;
                            case NEVER:
                                return 0;
                        }
                        // Reached only when the level matches none of the three cases; it is then
                        // shown as index 0.
                        return 0;
                    }

                    @Override
                    public void setValueAsDomainIndex(int index) {
                        // For example, selecting entry 1 stores DISCOUNT_CARD_ONLY. Indexes
                        // outside 0 to 2 match no case and leave the level unchanged.
                        switch (index) {
                            case 0:
                                tmpProd.setPriceModifyLevel(IProduct.PriceModify.NEVER);
                                break;
                            case 1:
                                tmpProd.setPriceModifyLevel(
                                    IProduct.PriceModify.DISCOUNT_CARD_ONLY
                                );
                                break;
                            case 2:
                                tmpProd.setPriceModifyLevel(IProduct.PriceModify.ALWAYS);
                                break;
                        }
                    }
                };
        }

        // Cached like the other definitions, so repeated calls return the same object bound to
        // tmpProd.
        return propPriceModLevDef;
    }

    @Override
    public String getPkwiu() {
        return tmpProd.getPkwiu();
    }

    @Override
    public void setPkwiu(String pkwiu) {
        tmpProd.setPkwiu(pkwiu);
    }

    @Override
    public String getIndeks() {
        return tmpProd.getIndeks();
    }

    @Override
    public void setIndeks(String indeks) {
        tmpProd.setIndeks(indeks);
    }

    @Override
    public boolean isExisable() {
        return tmpProd.isExisable();
    }

    @Override
    public void setExisable(boolean existable) {
        tmpProd.setExisable(existable);
    }

    @Override
    public boolean isAdditionalFiscalPrinter() {
        return tmpProd.isAdditionalFiscalPrinter();
    }

    @Override
    public void setAdditionalFiscalPrinter(boolean additionalFiscalPrinter) {
        tmpProd.setAdditionalFiscalPrinter(additionalFiscalPrinter);
    }

    @Override
    public void cancelChanges() {
        // Nothing is copied back: the duplicate is dropped and the held resources are released.
        dispose();
    }

    @Override
    public void acceptChanges() throws ProductEditingException {
        // Saving happens only when a data source was supplied; the first constructor leaves it
        // null.
        if (locProdMgr != null) {
            //edycję należy zapisać odwołując się do metody writeProduct
            //interfejsu {@IPropertyProductDataSource}
            try {
                // Only an exactly empty name is rejected here; a name made of spaces passes this
                // check.
                if (
                    tmpProd
                        .getName()
                        .compareToIgnoreCase("") ==
                    0
                ) {
                    throw new ProductEditingException(
                        Messages
                            .getInstance()
                            .getString(
                                "TProductEditor.Blad_podczas_zapisu_produktu_Brak_nazwy"
                            )
                    );
                }

                // For example, with the default flag, a product whose barcodes were all removed
                // fails here, before writeProduct is called. setCheckBarcodeCount(false) lets such
                // a product be written.
                if (checkBarcodeCount && tmpProd.getBarcodeCount() == 0) {
                    throw new ProductEditingException(
                        Messages
                            .getInstance()
                            .getString(
                                "TProductEditor.Blad_podczas_zapisu_produktu_Brak_kodu"
                            )
                    );
                }
                // On success, the data source stores the edited copy.
                locProdMgr.writeProduct(tmpProd);
            } catch (ProductActionException e) {
                // Write failures of type ProductActionException are logged at INFO level and
                // rethrown with the same message as ProductEditingException. Every exception
                // leaves the method before locIsModified and dispose run, so after a failed
                // validation or write the editor still holds its copy and resources, and
                // acceptChanges can be called again.
                locLog.logEvent(Level.INFO, "", e);
                throw new ProductEditingException(e.getMessage());
            }
            // Reported by isModified so that callers know the stored product changed.
            locIsModified = true;
        } else {
            //brak obiektu zapisującego - zmiany nie są zapisywane
            locIsModified = false;
        }
        // Reached on both branches once saving succeeded or was not attempted.
        dispose();
    }

    @Override
    public boolean isModified() {
        return locIsModified;
    }

    /**
     * Zwraca definicję właściwości "typ produktu" tzn. oferuje
     * edytowanie z poziomu list.
     */
    @Override
    public IPropertyEnumDef getTypeDefinition() {
        if (propTypeDef == null) {
            // Exposes the product type as a selectable list. The labels in tabType are looked up
            // once, when this definition is first created.
            propTypeDef =
                new IPropertyEnumDef() {
                    String[] tabType = {
                        Messages.getInstance().getString("TProductEditor.Typ_towar"),
                        Messages
                            .getInstance()
                            .getString("TProductEditor.Typ_opakowanie"),
                        Messages.getInstance().getString("TProductEditor.Typ_usluga"),
                        Messages.getInstance().getString("TProductEditor.Typ_prepaid"),
                        Messages.getInstance().getString("TProductEditor.Typ_paliwo"),
                        Messages.getInstance().getString("TProductEditor.Winietka"),
                    };

                    @Override
                    public IEnumValueList getPropertyDomain() {
                        return new IEnumValueList() {
                            @Override
                            public int getCount() {
                                // The count is the number of labels in tabType, so the list shows
                                // exactly the types that have a label.
                                return tabType.length;
                            }

                            @Override
                            public String getValueAt(int index) {
                                return tabType[index];
                            }
                        };
                    }

                    @Override
                    public int getValueAsDomainIndex() {
                        // ARTICLE to VIGNETTE map to indexes 0 to 5 in the order of tabType, and
                        // GASTROSET maps to 6. A type matching no case is shown as index 0.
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
                        }
                        return 0;
                    }

                    @Override
                    public void setValueAsDomainIndex(int index) {
                        // Inverse of getValueAsDomainIndex. For example, index 4 stores FUEL.
                        switch (index) {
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
                                tmpProd.setProductType(
                                    IProduct.ProductType.GASTROSET
                                );
                                break;
                            // Any other index resets the type to ARTICLE. This differs from the
                            // price-modify setter, which leaves the value unchanged for an unknown
                            // index.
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
        // The editor keeps no icon: isIcon always reports false, getIcon returns null, and setIcon
        // discards the image.
        return false;
    }

    @Override
    public BufferedImage getIcon() throws ProductPropertyNotFoundException {
        return null;
    }

    @Override
    public void setIcon(BufferedImage image) {}

    @Override
    public IPropertyCategoryValueListDef getCategoryValuesDefinition() {
        if (propCategoryDef == null) {
            // Built on the copy with the log and the category-list actions; dispose releases it.
            propCategoryDef =
                new TProductEditorPropertyCategoryValues(
                    tmpProd,
                    locLog,
                    locCatListAct
                );
        }

        return propCategoryDef;
    }

    @Override
    public String getExternalId() {
        return tmpProd.getExternalId();
    }

    @Override
    public boolean isExternalIdSupported() {
        // Answers from the flag fixed at construction, not from the product.
        return locIsExternalIdSupported;
    }

    @Override
    public void setExternalId(String externalId) {
        // Stored on the copy whether or not locIsExternalIdSupported is true; this method does not
        // check the flag.
        tmpProd.setExternalId(externalId);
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
    public void setCustomerAge(int age) {
        tmpProd.setCustomerAge(age);
    }

    @Override
    public void setKitchenPrinterNumber(int number) {
        tmpProd.setKitchenPrinterNumber(number);
    }

    @Override
    public int getKitchenPrinterNumber() {
        return tmpProd.getKitchenPrinterNumber();
    }

    @Override
    public void setPackageWeight(INumber number) {
        tmpProd.setPackageWeight(number);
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
    public boolean isLotControl() {
        return tmpProd.isLotControl();
    }

    @Override
    public void setIsLotControl(boolean lotControl) {
        tmpProd.setIsLotControl(lotControl);
    }

    @Override
    public INumber getAdditionalDiscount() {
        return tmpProd.getAdditionalDiscount();
    }

    @Override
    public void setAdditionalDiscount(INumber number) {
        tmpProd.setAdditionalDiscount(number);
    }

    @Override
    public String getDescription(int index) {
        // The index is passed through unchecked; the product decides which indexes are valid.
        return tmpProd.getDescription(index);
    }

    @Override
    public void setDescription(int index, String text) {
        tmpProd.setDescription(index, text);
    }

    @Override
    public void setGastroComments(String[] comments) {
        // The array is handed to the copy as given; this class makes no copy of it.
        tmpProd.setGastroComments(comments);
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
    public void setIsLocalProduct(boolean localProduct) {
        tmpProd.setIsLocalProduct(localProduct);
    }

    @Override
    public UdrIdentifier getId() {
        // Read from the duplicate, so it reflects whatever identifier duplicate(true) gave the
        // copy.
        return tmpProd.getId();
    }

    //posłuzy do wyłączenia sprawdzania czy towar ma co najmniej jeden kod przed jego zapisaniem do bazy....
    public void setCheckBarcodeCount(boolean checkBarcodeCount) {
        // Takes effect on the next acceptChanges and stays in force for the rest of the editor's
        // life.
        this.checkBarcodeCount = checkBarcodeCount;
    }

    @Override
    public IZestawEditor getZestawEditor() {
        // The set editor is read from the copy, not from the original product.
        return tmpProd.getZestawEditor();
    }

    @Override
    public void setZestawEditor(IZestawEditor editor) {
        // Stored on the copy, so it is part of the product that acceptChanges passes to
        // writeProduct.
        tmpProd.setZestawEditor(editor);
    }
}
