/*
 * Defines a product's package as a property chosen from a product table view. The current value is
 * read from the edited product and mapped to a table position by package id. Setting a value reads
 * stored product data, either by table position or by barcode, through the additional data source,
 * then builds a product with TRetailProductFactory and stores it as the package. The list editor
 * for choosing is created on first use from all the data sources given to create and works on an
 * adapter around the table view. Lookup failures are logged at INFO instead of reaching the
 * caller; an ambiguous or unmatched barcode is the exception and throws.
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

/**
 * <p>TProductEditorPropertyPackageDef - class is responsible for defining 
 * product's package. The responsibility is delegated to the edited
 * IProduct object.</p>
 * 
 *
 */
class TProductEditorPropertyPackageDef implements IPropertyProductDef {

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyProductDef#getProductListEditor()
	 */
	@Override
	public IProductListEditor getProductListEditor() {
		try {
			// Created with every data source on the first call. If creation fails, the error is
			// logged at SEVERE and the field stays null, so the next call tries again.
			if ( locListEditor == null )
			{
				locListEditor = TRetailProductFactory.createProductListEditor(this.locProdMgr, this.locListEditTable, this.locBcdFmtDs, this.locProdDs, this.locLog, this.locCatListAct, this.locUnitNameDs, this.locVrDs, this.locPgDs, this.locLblPrn );
			}
		} catch (ProductEditingException e) {
			locLog.logEvent(Level.SEVERE, "Błąd podczas utworzenia edytora listy asortymentów", e );
		}
		return locListEditor;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyProductDef#getValueAsListIndex()
	 */
	@Override
	public int getValueAsListIndex() {
		// Returns -1 when no package is defined, or when the package id cannot be found in the
		// table view.
		int inx = -1;
		if ( !locProduct.isPackageDefined() )
		{
			return inx;
		}
		try {
			inx = locProdTable.getIndexById( locProduct.getPackage().getId() );
		} catch (ProductPropertyNotFoundException e) {
			locLog.logEvent(Level.INFO, "", e);			
		} catch (ProductInvalidParameterException e) {
			locLog.logEvent(Level.INFO, "", e);
		}
		return inx;
	}
	
	@Override
	public IProduct getValueAsProduct() {
		try {
			return locProduct.getPackage().duplicate(true); // returns a duplicate of the package
		} catch (ProductPropertyNotFoundException e) {
			// A failure to read the package is logged, and null is returned to the caller.
			locLog.logEvent(Level.INFO, "Błąd przy pobieraniu opakowania", e );
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyProductDef#isNullValue()
	 */
	@Override
	public boolean isNullValue()
	{
		// The empty state comes from the product's own flag.
		return !locProduct.isPackageDefined();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyProductDef#isNullValueAllowed()
	 */
	@Override
	public boolean isNullValueAllowed()
	{
		// Unlike the barcode list, this property may be empty.
		return true;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.IPropertyProductDef#setNullValue()
	 */
	@Override
	public void setNullValue()
	{
		// The package is cleared by setting a new product built only from the data sources, not by
		// passing null.
		IProduct prod = TRetailProductFactory.createProduct( locBcdFmtDs, locProdDs, locLog );
		locProduct.setPackage( prod );
	}
	
	@Override
	public boolean setValueAsListIndex( int inx )
	{
		try {
			// The table position gives a product id, whose stored record is read and turned into
			// the package product. Lookup failures are only logged, and true is returned in every
			// case.
			UdrStruct udr = locProdDs.readProduct( locProdTable.getProductId(inx) );
			IProduct prod = TRetailProductFactory.createProduct( udr, locBcdFmtDs, locProdDs, locLog );
			this.locProduct.setPackage( prod );
		} catch (ProductPropertyNotFoundException e) {
			locLog.logEvent( Level.INFO, "Brak opakowania", e );
		} catch (ProductInvalidParameterException e) {
			locLog.logEvent( Level.INFO, "Brak opakowania", e );
		}
		return true;
	}


	@Override
	public void setValueByBarcode( String strBarcode ) throws ProductEditingException { 
		try {
			UdrStruct udrs[] = locProdDs.readProduct( strBarcode );
			// The barcode must identify exactly one product, so two or more matches throw here;
			// for example, a barcode shared by 2 products cannot name a package.
			if ( udrs.length > 1 )
			{
				throw new ProductEditingException(Messages.getInstance().getString("TProductEditorPropertyPackageDef.Kod_kreskowy") + strBarcode + Messages.getInstance().getString("TProductEditorPropertyPackageDef.Kod_kreskowy_nie_jest_jednoznaczny_opakowanie_nie_moze_zostac_wskazane") ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// A barcode matching no product is rejected, because there is no package to set.
			if ( udrs.length == 0 )
			{
				throw new ProductEditingException(Messages.getInstance().getString("TProductEditorPropertyPackageDef.Kod_kreskowy") + strBarcode + " nie odpowiada żadnemu asortymentowi" ); //$NON-NLS-1$
			}
			// Only a barcode with a single match reaches this point.
			IProduct prod = TRetailProductFactory.createProduct( udrs[0], locBcdFmtDs, locProdDs, locLog );
			this.locProduct.setPackage( prod );
		} catch (ProductPropertyNotFoundException e) {
			// Other lookup failures are logged at INFO instead of being thrown.
			locLog.logEvent( Level.INFO, "Brak opakowania", e );
		} catch (ProductInvalidParameterException e) {
			locLog.logEvent( Level.INFO, "Brak opakowania", e );
		}		
	}

	
	// data members
	private IProductTableView locListEditTable = null;
	/**
	 * Table view used to map between a package id and a list position.
	 */
	private IProductTableView locProdTable = null;
	/**
	 * Created on the first getProductListEditor call.
	 */
	private IProductListEditor locListEditor = null;
	private IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs = null;
	private IPropertyProductDef.IPropertyProductDataSource locProdMgr = null;
	private IProduct locProduct = null;
	private IBarcodeFormatDS locBcdFmtDs = null;
	private IProduct.IProductAdditionalDS locProdDs = null;
	private IEventJournal locLog = null;
	private ICategoryListEditor.ICategoryListEditorActions locCatListAct = null;
	private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs = null;
	private IPropertyVatRateDef.IPropertyVatRateDataSource locVrDs = null;
	private ILabelPrinter locLblPrn = null;

	// factory method
	static IPropertyProductDef create( IProduct locProduct, IProductTableView locProdTable, IPropertyProductDef.IPropertyProductDataSource locProdMgr, IBarcodeFormatDS locBcdFmtDs, IProduct.IProductAdditionalDS locProdDs, IEventJournal locLog, ICategoryListEditor.ICategoryListEditorActions locCatListAct, IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs, IPropertyVatRateDef.IPropertyVatRateDataSource locVrDs, IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs, ILabelPrinter locLblPrn )
	{
		// This is the only way to build an instance; the private constructor takes the same
		// arguments in the same order.
		return new TProductEditorPropertyPackageDef( locProduct, locProdTable, locProdMgr, locBcdFmtDs, locProdDs, locLog, locCatListAct, locUnitNameDs, locVrDs, locPgDs, locLblPrn );
	}
	
	// constructor
	/**
	 * Constructor.
	 * 
	 * @param locProduct - product, on which base the defintion is created
	 * @param locProdTable - product table view used for selection
	 * @param locProdMgr - product data source for the list editor
	 * @param locBcdFmtDs - barcode format data source
	 * @param locProdDs - product additional data and services data source
	 * @param locLog - event journal
	 * @param locCatListAct - category list editor actions
	 * @param locUnitNameDs - unit name data source
	 * @param locVrDs - VAT rate data source
	 * @param locPgDs - product group data source
	 * @param locLblPrn - label printer
	 */
	private TProductEditorPropertyPackageDef( IProduct locProduct, IProductTableView locProdTable, IPropertyProductDef.IPropertyProductDataSource locProdMgr, IBarcodeFormatDS locBcdFmtDs, IProduct.IProductAdditionalDS locProdDs, IEventJournal locLog, ICategoryListEditor.ICategoryListEditorActions locCatListAct, IPropertyUnitNameDef.IPropertyUnitNameDataSource locUnitNameDs, IPropertyVatRateDef.IPropertyVatRateDataSource locVrDs, IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs, ILabelPrinter locLblPrn )
	{
		this.locProdTable = locProdTable;
		this.locProdMgr = locProdMgr;
		this.locProduct = locProduct;
		// The list editor receives an adapter around the table view instead of the view itself,
		// while the lookups here use the view directly.
		this.locListEditTable = new TNonDisposableProductTableAdapter( this.locProdTable ); 
		this.locBcdFmtDs = locBcdFmtDs;  
		this.locProdDs = locProdDs;
		this.locLog = locLog;
		this.locUnitNameDs = locUnitNameDs;
		this.locPgDs = locPgDs;
		this.locVrDs = locVrDs;
		this.locCatListAct = locCatListAct;
		this.locLblPrn = locLblPrn;;
	}

}
