/*
 * Builds the retail product module's objects through static methods that each hand their arguments
 * to a single constructor or factory call and return the result, mostly typed as an interface so
 * callers do not name the T classes. It also converts the product type and price-modify enums to
 * and from plain int codes. No state is kept between calls, so the methods can be used in any
 * order. For known values the int and enum converters invert each other, but each falls back to a
 * default for anything else, so an unknown value does not survive a round trip.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import javax.swing.table.TableModel;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ILabelPrinter;
import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.unitname.IPropertyUnitNameDef;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IPropertyVatRateDef;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Has no fields. Every method is static, and all but the four converters and
 * createCategoryListEditor return a fresh object built with new on each call.
 */
public class TRetailProductFactory {

    /**
     * The second constructor argument is fixed to true here and cannot be chosen by callers, who
     * see the result only as a Swing TableModel.
     */
    public static TableModel createBarodeListTableModel(IBarcodeListEditor aBarcodeListEditor, IEventJournal journal) {
        return new TBarcodeListTableModel(aBarcodeListEditor, true, journal);
    }

    /**
     * Builds a barcode from a UDR structure; the overload below builds one from text. Both need
     * the barcode format data source.
     */
    public static IBarcode createBarcode(UdrStruct udr, IBarcodeFormatDS aBarcodeFormatDS) {
        return new TBarcode(udr, aBarcodeFormatDS);
    }

    public static IBarcode createBarcode(String barcodeText, IBarcodeFormatDS aBarcodeFormatDS) {
        return new TBarcode(barcodeText, aBarcodeFormatDS);
    }

    /**
     * Creates an empty group; the UDR overload below fills one from stored fields and can fail
     * with ProductPropertyNotFoundException.
     */
    public static IProductGroup createProductGroup() {
        return new TProductGroup();
    }

    /**
     * allowEditAll is passed through unchanged, so the editor's permission is fixed when it is
     * built.
     */
    public static IProductGroupEditor createProductGroupEditor(IProductGroup productGroup, boolean allowEditAll) {
        return new TProductGroupEditor(productGroup, allowEditAll);
    }

    /**
     * Any ProductEditingException raised while the list editor is constructed reaches the caller.
     */
    public static IProductGroupListEditor createProductGroupListEditor(IPropertyProductGroupDef.IPropertyProductGroupDataSource dataSource, IEventJournal journal) throws ProductEditingException {
        return new TProductGroupListEditor(dataSource, journal);
    }

    public static IProductGroup createProductGroup(UdrStruct udr) throws ProductPropertyNotFoundException {
        return new TProductGroup(udr);
    }

    /**
     * Same pattern as the product group methods above, applied to category groups.
     */
    public static ICategoryGroup createCategoryGroup() {
        return new TCategoryGroup();
    }

    public static ICategoryGroupEditor createCategoryGroupEditor(ICategoryGroup categoryGroup, boolean allowEditAll) {
        return new TCategoryGroupEditor(categoryGroup, allowEditAll);
    }

    public static ICategoryGroupListEditor createCategoryGroupListEditor(IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource dataSource, IEventJournal journal) throws ProductEditingException {
        return new TCategoryGroupListEditor(dataSource, journal);
    }

    public static ICategoryGroup createCategoryGroup(UdrStruct udr) throws ProductPropertyNotFoundException {
        return new TCategoryGroup(udr);
    }

    /**
     * The executor, barcode format source and journal are handed to the buffer exactly as given.
     */
    public static IProductBuffer createProductBuffer(ExecutorService aTaskQueue, IBarcodeFormatDS aBarcodeFormatDS, IEventJournal aJournal) {
        return new TProductBuffer(aTaskQueue, aBarcodeFormatDS, aJournal);
    }

    /**
     * Creates a blank product; the next overload fills it from a UDR structure and can throw
     * ProductPropertyNotFoundException.
     */
    public static IProduct createProduct(IBarcodeFormatDS aBarcodeFormatDS, IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aJournal) {
        return new TProduct(aBarcodeFormatDS, aProductAdditionalDS, aJournal);
    }

    public static IProduct createProduct(UdrStruct udr, IBarcodeFormatDS aBarcodeFormatDS, IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aJournal) throws ProductPropertyNotFoundException {
        return new TProduct(udr, aBarcodeFormatDS, aProductAdditionalDS, aJournal);
    }

    /**
     * Maps the enum to codes 0 to 6 in the order ARTICLE, PACKAGE, SERVICE, PREPAID, FUEL,
     * VIGNETTE, GASTROSET. A null argument throws NullPointerException at the switch.
     */
    public static int convertType(IProduct.ProductType productType) {
        switch (productType) {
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
            // Any constant without its own case gets 0, the same code as ARTICLE.
            default:
                return 0;
        }
    }

    /**
     * The codes do not follow the case order: NEVER is 0, ALWAYS is 1 and DISCOUNT_CARD_ONLY is 2.
     * A null argument throws NullPointerException at the switch.
     */
    public static int convertPriceModify(IProduct.PriceModify priceModify) {
        switch (priceModify) {
            case ALWAYS:
                return 1;
            case NEVER:
                return 0;
            case DISCOUNT_CARD_ONLY:
                return 2;
        }
        // A constant with no case falls out of the switch and gets 0, the NEVER code. The reverse
        // converter instead maps unknown codes to ALWAYS: code 5 decodes to ALWAYS and is then
        // encoded back as 1, not 5.
        return 0;
    }

    /**
     * Inverse of convertType(ProductType) for codes 0 to 6. Any other code, negative ones
     * included, becomes ARTICLE: code 9 gives ARTICLE, which encodes back as 0.
     */
    public static IProduct.ProductType convertType(int productTypeCode) {
        switch (productTypeCode) {
            case 0:
                return IProduct.ProductType.ARTICLE;
            case 1:
                return IProduct.ProductType.PACKAGE;
            case 2:
                return IProduct.ProductType.SERVICE;
            case 3:
                return IProduct.ProductType.PREPAID;
            case 4:
                return IProduct.ProductType.FUEL;
            case 5:
                return IProduct.ProductType.VIGNETTE;
            case 6:
                return IProduct.ProductType.GASTROSET;
            default:
                return IProduct.ProductType.ARTICLE;
        }
    }

    /**
     * Inverse of convertPriceModify(PriceModify) for codes 0 to 2. Any other code yields ALWAYS,
     * not the NEVER that the enum-to-int direction uses as its fallback.
     */
    public static IProduct.PriceModify convertPriceModify(int priceModifyCode) {
        switch (priceModifyCode) {
            case 0:
                return IProduct.PriceModify.NEVER;
            case 1:
                return IProduct.PriceModify.ALWAYS;
            case 2:
                return IProduct.PriceModify.DISCOUNT_CARD_ONLY;
            default:
                return IProduct.PriceModify.ALWAYS;
        }
    }

    /**
     * All arguments go to the table unchanged. showInactive and showAdditionalColumns are fixed at
     * creation, so changing them needs a new table.
     */
    public static IProductTableView createProductTable(IProductTab aProductTab, IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource categoryGroupDataSource, IPropertyProductGroupDef.IPropertyProductGroupDataSource productGroupDataSource, ICategoryTable aCategoryTable, ICategoryListEditor.ICategoryListEditorActions categoryListEditorActions, IEventJournal aJournal, boolean showInactive, boolean showAdditionalColumns) {
        return new TProductTable(aProductTab, categoryGroupDataSource, productGroupDataSource, aCategoryTable, categoryListEditorActions, aJournal, showInactive, showAdditionalColumns);
    }

    /**
     * Delegates to TCategoryFactory instead of calling new, so a CategoryInvalidParameterException
     * thrown there reaches the caller.
     */
    public static ICategoryListEditor createCategoryListEditor(ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions, IEventJournal aJournal) throws CategoryInvalidParameterException {
        return TCategoryFactory.createCategoryListEditor(aCategoryListEditorActions, aJournal);
    }

    /**
     * This overload takes an allowAddProduct flag. The next one takes a product data source and a
     * table view instead; every other argument is the same.
     */
    public static IProductEditor createProductEditor(IProduct aProduct, boolean allowAddProduct, IBarcodeFormatDS aBarcodeFormatDS, IProduct.IProductAdditionalDS aProductAdditionalDS, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions, IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource, IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource, IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, IEventJournal aJournal, ILabelPrinter aLabelPrinter) {
        return new TProductEditor(aProduct, allowAddProduct, aBarcodeFormatDS, aProductAdditionalDS, aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource, aProductGroupDataSource, aJournal, aLabelPrinter);
    }

    public static IProductEditor createProductEditor(IProduct aProduct, IPropertyProductDef.IPropertyProductDataSource aProductDataSource, IProductTableView aProductTableView, IBarcodeFormatDS aBarcodeFormatDS, IProduct.IProductAdditionalDS aProductAdditionalDS, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions, IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource, IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource, IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, IEventJournal aJournal, ILabelPrinter aLabelPrinter) {
        return new TProductEditor(aProduct, aProductDataSource, aProductTableView, aBarcodeFormatDS, aProductAdditionalDS, aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource, aProductGroupDataSource, aJournal, aLabelPrinter);
    }

    /**
     * Declares plain Exception, so callers must handle any failure of TProductInfo's UDR-based
     * constructor. pricesWithoutVat is passed as an int, not a boolean.
     */
    public static IProductInfo createProductInfo(UdrStruct udrStruct, boolean productBlocked, INumber amount, IUnitName unitName, ArrayList<String[]> categoryInfo, IBarcodeFormatDS aBarcodeFormatDS, int pricesWithoutVat) throws Exception {
        return new TProductInfo(udrStruct, productBlocked, amount, unitName, categoryInfo, aBarcodeFormatDS, pricesWithoutVat);
    }

    public static IProductInfo createProductInfo(IProduct aProduct, boolean productWasLikeThis, INumber amount, int maxCentCount) throws ProductPropertyNotFoundException {
        return new TProductInfo(aProduct, productWasLikeThis, amount, maxCentCount);
    }

    /**
     * Same as the four-argument overload with maxCentCount fixed at 1.
     */
    public static IProductInfo createProductInfo(IProduct aProduct, boolean productWasLikeThis, INumber amount) throws ProductPropertyNotFoundException {
        return new TProductInfo(aProduct, productWasLikeThis, amount, 1);
    }

    /**
     * The constructor takes aLabelPrinter as its second argument, although it is the last
     * parameter here. Keep that order in mind when adding or moving parameters.
     */
    public static IProductListEditor createProductListEditor(IPropertyProductDef.IPropertyProductDataSource aProductDataSource, IBarcodeFormatDS aBarcodeFormatDS, IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aJournal, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions, IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource, IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource, IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, ILabelPrinter aLabelPrinter) throws ProductEditingException {
        return new TProductListEditor(aProductDataSource, aLabelPrinter, aBarcodeFormatDS, aProductAdditionalDS, aJournal, aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource, aProductGroupDataSource);
    }

    /**
     * Here the label printer goes third, right after the table view, so the two constructor
     * signatures differ in more than the extra view argument.
     */
    public static IProductListEditor createProductListEditor(IPropertyProductDef.IPropertyProductDataSource aProductDataSource, IProductTableView aProductTableView, IBarcodeFormatDS aBarcodeFormatDS, IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aJournal, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions, IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource, IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource, IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, ILabelPrinter aLabelPrinter) throws ProductEditingException {
        return new TProductListEditor(aProductDataSource, aProductTableView, aLabelPrinter, aBarcodeFormatDS, aProductAdditionalDS, aJournal, aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource, aProductGroupDataSource);
    }

    /**
     * Wraps the given view in the adapter and returns it under the same interface, so callers can
     * use it wherever the wrapped view was expected.
     */
    public static IProductTableView createNonDisposableProductTableAdapter(IProductTableView aProductTableView) {
        return new TNonDisposableProductTableAdapter(aProductTableView);
    }

    public static IProductGroupTable createProductGroupTableView(IProductGroupTab aProductGroupTab) {
        return new TProductGroupTable(aProductGroupTab);
    }

    /**
     * Returns the concrete model class rather than an interface, unlike most methods here.
     */
    public static TProductViewTableModel createProductViewTableModel(IProductTableView aProductTable) {
        return new TProductViewTableModel(aProductTable);
    }

    public static ICategoryGroupTable createCategoryGroupTableView(ICategoryGroupTab aCategoryGroupTab) {
        return new TCategoryGroupTable(aCategoryGroupTab);
    }

    /**
     * Arguments reach the formatter in the same order as declared here. stopwords and units are
     * passed as the caller's own arrays.
     */
    public static TProductAbbrevNameFormatter createAbbrevNameFmt(int maxLength,
            boolean includeUnitName,
            boolean dropStopwords,
            char[] stopwords,
            boolean dropDigits,
            char[] units,
            TProductAbbrevNameFormatter.AbbrevMode mode) {

        return new TProductAbbrevNameFormatter(maxLength, includeUnitName, dropStopwords, stopwords, dropDigits, units, mode);
    }

}
