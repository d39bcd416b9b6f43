/*
 * Static factory methods that return the retail product module's concrete implementations behind
 * their interfaces: barcodes, product groups, products, product buffers, editors, list editors,
 * table views, table models, product info and an abbreviated-name formatter. Each one forwards its
 * arguments straight to a constructor, except the category list editor, which is delegated to
 * TCategoryFactory. The class keeps no state, so the methods can be called in any order. It also
 * holds two pairs of converters between the IProduct enums and integer codes, where each
 * int-to-enum direction falls back to a default for codes it does not know.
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

public class TRetailProductFactory {

	/**
	 * Creating an instance gives nothing useful, because every member is static and there is no
	 * instance state.
	 */
	public TRetailProductFactory() {
	}

	/**
	 * Buduje tabele TableModel na podstawie przekazanego obiektu edytora listy
	 * kodów kreskowych. Zmiany wykonywane w tabeli beda zapisywane w przekazanej
	 * liscie.
	 *
	 * @param aBarcodeListEditor obiekt <code>IBarcodeListEditor</code> na podstawie
	 *                           ktorego ma byc zbudowana tabela
	 * @return <code>TableModel</code>
	 * 
	 * @see IBarcodeListEditor
	 * @see TableModel
	 * @see TBarcodeListTableModel
	 * 
	 */
	public static TableModel createBarodeListTableModel(IBarcodeListEditor aBarcodeListEditor, IEventJournal aEventJournal) {
		// Each call builds a new model around the given editor. The literal true is always passed
		// as the second constructor argument, so callers cannot choose that setting through this
		// method.
		return new TBarcodeListTableModel(aBarcodeListEditor, true, aEventJournal);
	}

	/**
	 * Tworzy obiekt <code>IBarcode</code> na podstawie przekazanych danych.
	 *
	 * @param aValues struktura UDR przechowujaca dane kodu kreskowego
	 * @return obiekt <code>IBarcode</code>
	 * @param aBarcodeFormatDS
	 * 
	 * @see IBarcode
	 * 
	 */
	public static IBarcode createBarcode(UdrStruct aValues, IBarcodeFormatDS aBarcodeFormatDS) {
		// The two createBarcode overloads differ only in where the value comes from: a UDR
		// structure here, a raw barcode string in the other. Both hand the same format data source
		// to TBarcode.
		return new TBarcode(aValues, aBarcodeFormatDS);
	}

	/**
	 * Tworzy obiekt <code>IBarcode</code> na podstawie przekazanych danych.
	 * 
	 * @param aBarcodeStr           kod kreskowy
	 * @param aBarcodeFormatDS
	 * @return obiekt <code>IBarcode</code>
	 * 
	 * @see IBarcode
	 * 
	 */
	public static IBarcode createBarcode(String aBarcodeStr, IBarcodeFormatDS aBarcodeFormatDS) {
		return new TBarcode(aBarcodeStr, aBarcodeFormatDS);

	}

	/**
	 * Tworzy pusty obiekt grupy towarow.
	 *
	 * @return <code>IProductGroup</code>
	 * 
	 * @see IProductGroup
	 * 
	 */
	public static IProductGroup createProductGroup() {
		// Returns a new group with no data. The UdrStruct overload below fills a group from stored
		// values and can throw ProductPropertyNotFoundException.
		return new TProductGroup();
	}

	public static IProductGroupEditor createProductGroupEditor(IProductGroup aProductGroup, boolean aIsNew) {
		// aIsNew is passed through unchanged, and its meaning is left to TProductGroupEditor.
		return new TProductGroupEditor(aProductGroup, aIsNew);
	}

	public static IProductGroupListEditor createProductGroupListEditor(
			IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, IEventJournal aEventJournal) throws ProductEditingException {
		// Constructing the list editor can fail with ProductEditingException, which reaches the
		// caller rather than being handled here.
		return new TProductGroupListEditor(aProductGroupDataSource, aEventJournal);
	}

	/**
	 * Tworzy obiekt <code>IProductGroup</code> zgodnie z przekazanymi danymi.
	 *
	 * @param aProductGroupStruct parametry grupy towarów
	 * @return <code>IProductGroup</code>
	 * @throws ProductPropertyNotFoundException
	 */
	public static IProductGroup createProductGroup(UdrStruct aProductGroupStruct) throws ProductPropertyNotFoundException {

		return new TProductGroup(aProductGroupStruct);
	}

	/**
	 * Tworzy obiekt <code>IProductBuffer</code> zgodnie z przekazanymi danymi.
	 *
	 * @return <code>IProductBuffer</code>
	 */
	public static IProductBuffer createProductBuffer(ExecutorService aExecutorService, IBarcodeFormatDS aBarcodeFormatDS,
			IEventJournal aEventJournal) {

		// Each call creates a separate buffer; this factory caches and shares nothing between
		// calls.
		return new TProductBuffer(aExecutorService, aBarcodeFormatDS, aEventJournal);
	}

	/**
	 * Tworzy pusty obiekt towaru.
	 *
	 * @return <code>IProduct</code>
	 * 
	 * @see IProduct
	 * 
	 */
	public static IProduct createProduct(IBarcodeFormatDS aBarcodeFormatDS,
			IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aEventJournal) {
		// Empty product; the overload below fills one from a UDR structure and can throw
		// ProductPropertyNotFoundException for a missing property.
		return new TProduct(aBarcodeFormatDS, aProductAdditionalDS, aEventJournal);
	}

	public static IProduct createProduct(UdrStruct aProductStruct,
			IBarcodeFormatDS aBarcodeFormatDS, IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aEventJournal) throws ProductPropertyNotFoundException {
		return new TProduct(aProductStruct, aBarcodeFormatDS, aProductAdditionalDS, aEventJournal);
	}

	public static int convertType(IProduct.ProductType aProductType) {
		// Maps each product type to its integer code: ARTICLE 0, PACKAGE 1, SERVICE 2, PREPAID 3,
		// FUEL 4, VIGNETTE 5, GASTROSET 6. The cases are not in numeric order, so check the
		// int-to-enum overload below whenever a type is added. A null argument makes the switch
		// throw NullPointerException.
		switch (aProductType) {
		case ARTICLE:
			return 0;
		case GASTROSET:
			return 6;
		case FUEL:
			return 4;
		case PACKAGE:
			return 1;
		case PREPAID:
			return 3;
		case SERVICE:
			return 2;
		case VIGNETTE:
			return 5;
		}
		// Reached only for a type without a case above, which then gets the same code as ARTICLE.
		return 0;
	}

	public static int convertPriceModify(IProduct.PriceModify aPriceModify) {
		// Codes are NEVER 0, ALWAYS 1 and DISCOUNT_CARD_ONLY 2.
		switch (aPriceModify) {
		case ALWAYS:
			return 1;
		case DISCOUNT_CARD_ONLY:
			return 2;
		case NEVER:
			return 0;
		}
		// The fallback for an unlisted constant is 0, the NEVER code, while the int-to-enum
		// overload falls back to ALWAYS. An unknown code therefore does not survive reading and
		// writing: 9 is read as ALWAYS and then written as 1.
		return 0;
	}

	public static IProduct.ProductType convertType(int aIntProductType) {
		// Inverse of the enum-to-int overload for codes 0 to 6. Any other code, for example -1 or
		// 7, yields ARTICLE, so converting a listed type to an int and back returns the same type.
		switch (aIntProductType) {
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

	public static IProduct.PriceModify convertPriceModify(int aIntPriceModify) {
		// Inverse of the enum-to-int overload for codes 0 to 2; any other code yields ALWAYS.
		switch (aIntPriceModify) {
		case 1:
			return IProduct.PriceModify.ALWAYS;
		case 2:
			return IProduct.PriceModify.DISCOUNT_CARD_ONLY;
		case 0:
			return IProduct.PriceModify.NEVER;
		default:
			return IProduct.PriceModify.ALWAYS;
		}
	}

    public static IProductTableView createProductTable(IProductTab aProductTab, IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, ICategoryTable aCategoryTable,
            ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions, IEventJournal aEventJournal) {
        // The table is built from the product tab together with the group data source, the
        // category table and the category actions; the factory only forwards them.
        return new TProductTable(aProductTab, aProductGroupDataSource, aCategoryTable, aCategoryListEditorActions, aEventJournal);
    }

	public static ICategoryListEditor createCategoryListEditor(ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions, IEventJournal aEventJournal) throws CategoryInvalidParameterException {
		// Delegates to the category package's factory, so its CategoryInvalidParameterException
		// reaches the caller unchanged.
		return TCategoryFactory.createCategoryListEditor(aCategoryListEditorActions, aEventJournal);
	}
    
	public static IProductEditor createProductEditor(IProduct aProduct, boolean aPriceChangeAllowed, IBarcodeFormatDS aBarcodeFormatDS,
			IProduct.IProductAdditionalDS aProductAdditionalDS, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions,
			IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource, IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource,
			IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, IEventJournal aEventJournal, ILabelPrinter aLabelPrinter) {
		// This overload takes a price-change flag and no product data source or table view. The
		// overload below takes a data source and a table view instead of the flag.
		return new TProductEditor(aProduct, aPriceChangeAllowed, aBarcodeFormatDS, aProductAdditionalDS,
				aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource,
				aProductGroupDataSource, aEventJournal, aLabelPrinter);
	}
    
    public static IProductEditor createProductEditor(IProduct aProduct, IPropertyProductDef.IPropertyProductDataSource aProductDataSource, IProductTableView aProductTableView, IBarcodeFormatDS aBarcodeFormatDS,
            IProduct.IProductAdditionalDS aProductAdditionalDS, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions,
            IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource, IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource,
            IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource, IEventJournal aEventJournal, ILabelPrinter aLabelPrinter) {
        return new TProductEditor(aProduct, aProductDataSource, aProductTableView, aBarcodeFormatDS, aProductAdditionalDS,
                aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource,
                aProductGroupDataSource, aEventJournal, aLabelPrinter);
    }

	public static IProductInfo createProductInfo(UdrStruct aProductInfo, boolean aTransaction,
			INumber aQuantity, IUnitName aUnitName, ArrayList<String[]> aBarcodes, IBarcodeFormatDS aBarcodeFormatDS, int aPriceLevel) throws Exception {
		// Builds product info from raw UDR values plus a separately supplied quantity, unit name
		// and barcode rows. It is declared to throw any Exception, so callers must handle that
		// broad type.
		return new TProductInfo(aProductInfo, aTransaction, aQuantity, aUnitName, aBarcodes, aBarcodeFormatDS, aPriceLevel);
	}

    public static IProductInfo createProductInfo(IProduct aProduct, boolean aTransaction, INumber aQuantity, int aPriceLevel) throws ProductPropertyNotFoundException {
        return new TProductInfo(aProduct, aTransaction, aQuantity, aPriceLevel);
    }
    
	public static IProductInfo createProductInfo(IProduct aProduct, boolean aTransaction, INumber aQuantity) throws ProductPropertyNotFoundException {
		// Same as the four-argument overload with the price level fixed at 1.
		return new TProductInfo(aProduct, aTransaction, aQuantity, 1);
	}

	public static IProductListEditor createProductListEditor(IPropertyProductDef.IPropertyProductDataSource aProductDataSource, IBarcodeFormatDS aBarcodeFormatDS,
			IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aEventJournal, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions,
			IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource,
			IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource, IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource,
			ILabelPrinter aLabelPrinter) throws ProductEditingException {
		// The constructor takes the label printer as its second argument, ahead of the barcode
		// format source, which differs from this method's parameter order. Keep the two in step
		// when editing.
		return new TProductListEditor(aProductDataSource, aLabelPrinter, aBarcodeFormatDS,
				aProductAdditionalDS, aEventJournal, aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource, aProductGroupDataSource);
	}

    public static IProductListEditor createProductListEditor(IPropertyProductDef.IPropertyProductDataSource aProductDataSource, IProductTableView aProductTableView, IBarcodeFormatDS aBarcodeFormatDS,
            IProduct.IProductAdditionalDS aProductAdditionalDS, IEventJournal aEventJournal, ICategoryListEditor.ICategoryListEditorActions aCategoryListEditorActions,
            IPropertyUnitNameDef.IPropertyUnitNameDataSource aUnitNameDataSource,
            IPropertyVatRateDef.IPropertyVatRateDataSource aVatRateDataSource, IPropertyProductGroupDef.IPropertyProductGroupDataSource aProductGroupDataSource,
            ILabelPrinter aLabelPrinter) throws ProductEditingException {
        // Same forwarding with a table view added; here the label printer comes third in the
        // constructor call.
        return new TProductListEditor(aProductDataSource, aProductTableView, aLabelPrinter, aBarcodeFormatDS,
                aProductAdditionalDS, aEventJournal, aCategoryListEditorActions, aUnitNameDataSource, aVatRateDataSource, aProductGroupDataSource);
    }
	
	public static IProductTableView createNonDisposableProductTableAdapter(IProductTableView aProductTable) {
		// Wraps an existing table in an adapter rather than creating a new table.
		return new TNonDisposableProductTableAdapter(aProductTable);
	}
    
    public static IProductGroupTable createProductGroupTableView(IProductGroupTab aProductGroupTab) {
        return new TProductGroupTable(aProductGroupTab);
    }

    public static TProductViewTableModel createProductViewTableModel(IProductTableView aProductTable) {
        // The return type is the concrete TProductViewTableModel rather than an interface.
        return new TProductViewTableModel(aProductTable);
    }
	
	public static TProductAbbrevNameFormatter createAbbrevNameFmt(int aNameFirstPos, boolean aNameFirstAsNumber, boolean aNameDuplicateAbbrevName, char[] aNameFirstDefaultAbbrevLetter,
			boolean aUseNameFirstAfterIdentifier, char[] aNameFirstDefaultIdentifiers, TProductAbbrevNameFormatter.AbbrevMode aAbbrevMode) {
		// All seven formatter settings are forwarded in the order they are received.
		return new TProductAbbrevNameFormatter(aNameFirstPos, aNameFirstAsNumber, aNameDuplicateAbbrevName, aNameFirstDefaultAbbrevLetter,
				aUseNameFirstAfterIdentifier, aNameFirstDefaultIdentifiers, aAbbrevMode);
	}
}
