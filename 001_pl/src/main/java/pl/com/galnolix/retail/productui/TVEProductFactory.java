/*
 * Static factory that constructs the product and category visual editors and returns them as
 * IVisualEditor, so callers do not depend on the concrete classes. Each method passes its
 * arguments through unchanged to one constructor and builds a new editor on every call; the class
 * holds no state.
 */
package pl.com.galnolix.retail.productui;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.barcodereader.IBarcodeReader;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.product.IProductEditor;
import pl.com.galnolix.retail.product.IProductListEditor;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.IPropertyCategoryDef;
import pl.com.galnolix.retail.product.IPropertyProductDef;
import pl.com.galnolix.retail.product.TProductViewTableModel;

public class TVEProductFactory {
	
	public static IVisualEditor createVEProduct( IUiToolkit aUiToolkit,
			boolean aShowVat, IProductEditor aEditor,
			IVEProductListConfig aConfig, IBarcodeReader aBarcodeReader,
			IVECategoryListConfig aCatConfig, boolean aSupportPurchasePrice,
			boolean aIsKitchenPrinterAvailable ) {
		return new TVEProduct( aUiToolkit, aShowVat, aEditor, aConfig, 
				aBarcodeReader, aCatConfig, aSupportPurchasePrice,
				aIsKitchenPrinterAvailable );
	}

	/**
	 * This overload wraps an IProductListEditor; the next one wraps a single product property
	 * definition and adds a VAT display flag.
	 */
	public static IVisualEditor createVEProductList( IUiToolkit aUiToolkit,
			IProductListEditor aEditor, IVEProductListConfig aConfig,
			IBarcodeReader aBarcodeReader, IVECategoryListConfig aCatConfig,
			boolean aSupportPurchasePrice, boolean aIsKitchenPrinterAvailable ) {
		return new TVEProductList( aUiToolkit, aEditor, aConfig, aBarcodeReader,
				aCatConfig, aSupportPurchasePrice, aIsKitchenPrinterAvailable );
	}

	/**
	 * Same argument shape as the direct TVEProductList construction that TVEGastroSkladnik uses to
	 * let the user pick a product.
	 */
	public static IVisualEditor createVEProductList( IUiToolkit aUiToolkit,
			IPropertyProductDef aProductDef, boolean aShowVat,
			IVEProductListConfig aConfig, IBarcodeReader aBarcodeReader,
			IVECategoryListConfig aCatConfig, boolean aSupportPurchasePrice,
			boolean aIsKitchenPrinterAvailable ) {
		return new TVEProductList( aUiToolkit, aProductDef, aShowVat, aConfig,
				aBarcodeReader, aCatConfig, aSupportPurchasePrice,
				aIsKitchenPrinterAvailable );
	}

	public static IVisualEditor createVECategory( IUiToolkit aUiToolkit,
			ICategoryEditor aEditor, IVECategoryListConfig aConfig ) {
		return new TVECategory( aUiToolkit, aEditor, aConfig );
	}

	/**
	 * The three category list overloads differ only in the source they wrap: a category filter
	 * item, a category list editor, or a category property definition.
	 */
	public static IVisualEditor createVECategoryList( IUiToolkit aUiToolkit,
			IProductTableView.ICategoryFilterItem aItem, IVECategoryListConfig aConfig ) {
		return new TVECategoryList( aUiToolkit, aItem, aConfig );
	}

	public static IVisualEditor createVECategoryList( IUiToolkit aUiToolkit,
			ICategoryListEditor aEditor, IVECategoryListConfig aConfig ) {
		return new TVECategoryList( aUiToolkit, aEditor, aConfig );
	}

	public static IVisualEditor createVECategoryList( IUiToolkit aUiToolkit,
			IPropertyCategoryDef aPropertyCategoryDef,
			IVECategoryListConfig aConfig ) {
		return new TVECategoryList( aUiToolkit, aPropertyCategoryDef, aConfig );
	}

	/**
	 * The filter type, sort column and sort order ints reach TVEFiltrProduct unchecked, so any
	 * range rules on them belong to that class.
	 */
	public static IVisualEditor createVEFiltrProduct( IUiToolkit aUiToolkit,
			TProductViewTableModel aItems, int aFilterType,
			int aSortOrderColumn, int aSortOrder, boolean aShowVat,
			String aSearchFieldCaption, boolean aSearchFieldOnly,
			IVEProductListConfig aProductListConfig ) {
		return new TVEFiltrProduct( aUiToolkit, aItems, aFilterType,
				aSortOrderColumn, aSortOrder, aShowVat,
				aSearchFieldCaption, aSearchFieldOnly, aProductListConfig );
	}
}
