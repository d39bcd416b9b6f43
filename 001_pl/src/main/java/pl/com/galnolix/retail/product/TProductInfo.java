/*
 * Holds a read-only snapshot of a product's sale data: name, prices, VAT rate, type, barcodes,
 * category values and stock. It is built either from a product object or from a UDR structure.
 * Both constructors fill four price levels and pick the current price from the default level. They
 * also record each barcode with its own price level and name in a private list. setBarcodeContext
 * later finds a scanned code in that list and switches the current price, name and barcode, and
 * the getters then return the switched values.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;

import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Imlementacja interfejsu rozszerzonych o cechy handlowe Towaru.
 * Szczegółowy opis znajduje się w opisie interfejsu.
 */
class TProductInfo implements IProductInfo{
	private boolean locIsStockSupported = false;
	private INumber locStock = TNumbersFactory.ZERO;
	private String locName = "";
	private String locPkwiu = "";
	private String locIndeks = "";
	private String locDescription = "";
	/**
	 * Default price level, expected in 1..4; any other value makes every price-selection switch
	 * fall back to price 1.
	 */
	private int locDefaultPriceLevel = 1;
	private INumber locPriceMin = TNumbersFactory.ZERO;
	/**
	 * Current price; always refers to one of loc_price1..4, chosen by the constructors and again
	 * by setBarcodeContext.
	 */
	private INumber locPrice = TNumbersFactory.ZERO;
	private INumber loc_price1 = TNumbersFactory.ZERO;
	private INumber loc_price2 = TNumbersFactory.ZERO;
	private INumber loc_price3 = TNumbersFactory.ZERO;
	private INumber loc_price4 = TNumbersFactory.ZERO;
	private INumber loc_pricePurchaseNetto = TNumbersFactory.ZERO;
	/**
	 * One entry per product barcode in source order, searched linearly by normalized code.
	 */
	private ArrayList<TLocBarcode> loc_barCodeList = new ArrayList<TProductInfo.TLocBarcode>();
	private IUnitName locUnitName = null;
	private IVatRate locVatRate = null;	
	private IProduct.ProductType locType;
	private ICategoryValueInfo[] locCatValueTab = new ICategoryValueInfo[0];
	/**
	 * Barcode currently in context; starts as the product's default barcode and is replaced only
	 * by a successful setBarcodeContext.
	 */
	private String locBarcode = "";//$NON-NLS-1$
	/**
	 * Pairs a barcode with the price level and product name to apply when that code is used.
	 */
	private class TLocBarcode{
		private IBarcode locBcd;
		private int locPriceLevel;
		private String locName = ""; //$NON-NLS-1$
		
		TLocBarcode( IBarcode bcd, int level, String name ){
			locBcd = bcd;
			locPriceLevel = level;
			locName = name;
		}
		IBarcode getBarcode(){
			return locBcd;
		}
		int getPriceLevel(){
			return locPriceLevel;
		}
		String getProductName(){
			return locName;
		}
	}
	/**
	 * Fixed pair of a category value name and the name of its category, exposed through
	 * getCategoryValues.
	 */
	private class TLocCategoryValueInfo implements ICategoryValueInfo{
		private String locValueName = "";
		private String locCategoryName = "";
		public String getCategoryName() {
			return locCategoryName;
		}
		public String getCategoryValueName() {
			return locValueName;
		}
		public TLocCategoryValueInfo( String value, String categoryName ){
			locValueName = value;
			locCategoryName = categoryName;
		}
	}

	public INumber getPriceMin() {

		return locPriceMin;
	}
	public INumber getPrice() {

		return locPrice;
	}	
	public INumber getPrice1() {

		return loc_price1;
	}	
	public INumber getPrice2() {

		return loc_price2;
	}	
	public INumber getPrice3() {

		return loc_price3;
	}	
	public INumber getPrice4() {

		return loc_price4;
	}	
	public INumber getPricePurchaseNetto(){
		return loc_pricePurchaseNetto;
	}
	public String getName() {

		return locName;
	}

	public String getBarcode() {

		return locBarcode;
	}

	public IVatRate getVatRate() {

		return locVatRate;
	}

	/**
	 * Each type test compares locType with one constant and is false for every other type.
	 */
	public boolean isPackage() {

		if ( locType == IProduct.ProductType.PACKAGE ){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isPrepaid() {

		if ( locType == IProduct.ProductType.PREPAID ){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isService() {

		if ( locType == IProduct.ProductType.SERVICE ){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean isFuel() {

		if ( locType == IProduct.ProductType.FUEL ){
			return true;
		}
		else{
			return false;
		}
	}

	public IUnitName getUnitName() {

		return locUnitName;
	}

	public String getPkwiu() {

		return locPkwiu;
	}
	public String getIndeks() {

		return locIndeks;
	}
	public INumber getCurrentStock() {

		return locStock;
	}
	public boolean isStockSupported() {

		return locIsStockSupported;
	}

	public ICategoryValueInfo[] getCategoryValues() {

		return locCatValueTab;
	}

	/**
	 * Looks up the code's level and name before changing anything, so an unknown code throws
	 * before any assignment and the object stays exactly as it was; the exception is only printed.
	 * Example: default level 3 and a code with level 1 gives price3, while a code with level 2
	 * gives price2 whatever the default.
	 */
	public void setBarcodeContext(String barcode) {
		try{
			int locNewLevel = getBarcodePriceLevel( barcode );
			String locNewName = getBarcodeProductName( barcode );
			// Level 1 means no level of its own, so the default level decides, as in the
			// constructors.
			if ( locNewLevel == 1 ){
				switch( locDefaultPriceLevel ){
				case 1:
					locPrice = loc_price1;
					break;
				case 2:
					locPrice = loc_price2;
					break;
				case 3:
					locPrice = loc_price3;
					break;
				case 4:
					locPrice = loc_price4;
					break;
				default:
					locPrice = loc_price1;
					break;
				}
			}
			else if ( locNewLevel == 2 ){
				locPrice = loc_price2;
			}
			else if ( locNewLevel == 3 ){
				locPrice = loc_price3;
			}
			else if ( locNewLevel == 4 ){
				locPrice = loc_price4;
			}
			// A blank per-barcode name keeps the current name instead of clearing it.
			if ( locNewName.trim().length() > 0 ){
				locName = locNewName;
			}
			// Stored as given; the lookup matches normalized codes exactly, so only a normalized
			// code is found.
			locBarcode = barcode;
		}
		catch( ProductPropertyNotFoundException e){
			e.printStackTrace();
		}
	}

	public String getDescription(){
		return locDescription;
	}
	/**
	 * Linear search using exact, case-sensitive string equality; with duplicate codes the first
	 * entry wins.
	 */
	private int getBarcodePriceLevel( String barcode ) throws ProductPropertyNotFoundException{
		for( int i = 0; i < loc_barCodeList.size(); i++ ){
			if ( loc_barCodeList.get(i).getBarcode().getNormalizedCode().compareTo(barcode) == 0 ){
				return loc_barCodeList.get(i).getPriceLevel();
			}
		}
		throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProductInfo.Brak_poziomu_cen_dla_kodu") + barcode ); //$NON-NLS-1$
	}
	/**
	 * Same search as getBarcodePriceLevel, so both results come from the same first matching
	 * entry.
	 */
	private String getBarcodeProductName( String barcode ) throws ProductPropertyNotFoundException{
		for( int i = 0; i < loc_barCodeList.size(); i++ ){
			if ( loc_barCodeList.get(i).getBarcode().getNormalizedCode().compareTo(barcode) == 0 ){
				return loc_barCodeList.get(i).getProductName();
			}
		}
		throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProductInfo.Brak_nazwy_towaru_dla_kodu") + barcode ); //$NON-NLS-1$
	}
	/*
	 * Konstruktor tworzący informacje na podstawie obiektu produktu
	 */
	TProductInfo( IProduct product, boolean stocksup, INumber stock, int priceLevel ) throws ProductPropertyNotFoundException{
		// Builds the snapshot from a full product object; the caller supplies the stock figures
		// and the default price level.
		locStock = stock;
		locIsStockSupported = stocksup;
		locName = product.getName();
		locDefaultPriceLevel = priceLevel;
		locVatRate = product.getVatRate();
		
		locPriceMin = product.getPriceMin(true);
		loc_price1 = product.getPrice1(true);
		loc_price2 = product.getPrice2(true);
		loc_price3 = product.getPrice3(true);
		loc_price4 = product.getPrice4(true);
		
		// Initial current price from the default level, before any barcode context is set.
		switch( locDefaultPriceLevel ){
		case 1:
			locPrice = loc_price1;
			break;
		case 2:
			locPrice = loc_price2;
			break;
		case 3:
			locPrice = loc_price3;
			break;
		case 4:
			locPrice = loc_price4;
			break;
		default:
			locPrice = loc_price1;
			break;
		}
		
		// An empty barcode name is replaced by the product name, and the barcode's own price level
		// is stored as is.
		for( int i = 0; i < product.getBarcodeCount(); i++ ){
			IBarcode bcd = product.getBarcode(i);
			int lvl = 1;
			String name = bcd.getName();
			if ( name.length() == 0 ){
				name = product.getName();
			}
			int bcdLevel = bcd.getPriceLevel();
			//uwzględnienie ręcznego ustawienia poziomu cen dla pojedynczego kodu kreskowego
			lvl = bcdLevel;
			
			loc_barCodeList.add( new TLocBarcode( bcd, lvl, name ) );
		}

		// Normalized form, matching what the barcode lookups compare against.
		locBarcode = product.getDefaultBarcode().getNormalizedCode();
		locType = product.getProductType();
		locPkwiu = product.getPkwiu();
		locIndeks = product.getIndeks();
		locDescription = product.getDescription( 1 );
		locUnitName = product.getUnitName();
		// Array sized to the product's value count; each value is paired with its parent
		// category's name.
		locCatValueTab = new ICategoryValueInfo[ product.getCategoryValuesCount()];
		for( int i = 0; i < product.getCategoryValuesCount(); i++ ){
			ICategoryValue catVal = product.getCategoryValue( i );
			locCatValueTab[i] = new TLocCategoryValueInfo(catVal.getName(),catVal.getParentCategory().getName());
		}
		
		loc_pricePurchaseNetto = product.getDefaultPurchasePrice(false);
	}

	/*
	 * konstruktor wydajnoœciowy tworzy produkt na podstawie struktury
	 */
	TProductInfo( UdrStruct prodStruct, 
			boolean stocksup, INumber currStock, IUnitName unit, 
			ArrayList<String[]> catValTab, IBarcodeFormatDS bcdFmtDs, int priceLevel ) throws Exception{
		// Fast path that reads fields straight from a UDR structure, with stock, unit and category
		// names passed in ready-made.
		try{
			locDefaultPriceLevel = priceLevel;
			locStock = currStock;
			locIsStockSupported = stocksup;
			locName = prodStruct.getFieldStringValue("Name"); //$NON-NLS-1$
			locBarcode = prodStruct.getFieldStringValue("DefaultBarcode"); //$NON-NLS-1$
			// The VAT rate is read before the prices because the netto fallback below needs it.
			locVatRate = TRetailVatRateFactory.createVatRate( prodStruct.getFieldStructValue("VatRate") ); //$NON-NLS-1$
			//ceny brutto są odczytywane wprost, jeśli są zapisane; w przeciwnym razie liczone z cen netto
			if ( prodStruct.hasField("Price1Brutto") ){
				loc_price1 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price1Brutto"));
			}
			else{
				loc_price1 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price1Netto"));
				loc_price1 = locVatRate.computeBruttoFrom(loc_price1).round(4);
			}
			
			if ( prodStruct.hasField("Price2Brutto") ){
				loc_price2 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price2Brutto"));
			}
			else{
				loc_price2 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price2Netto"));
				loc_price2 = locVatRate.computeBruttoFrom(loc_price2).round(4);
			}
			
			if ( prodStruct.hasField("Price3Brutto") ){
				loc_price3 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price3Brutto"));
			}
			else{
				loc_price3 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price3Netto"));
				loc_price3 = locVatRate.computeBruttoFrom(loc_price3).round(4);
			}
			
			if ( prodStruct.hasField("Price4Brutto") ){
				loc_price4 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price4Brutto"));	
			}
			else{
				loc_price4 = TNumbersFactory.createNumber( prodStruct.getFieldBigDecimalValue("Price4Netto"));	
				loc_price4 = locVatRate.computeBruttoFrom(loc_price4).round(4);
			}
			// Purchase and minimum prices are optional and stay ZERO when their fields are absent.
			if (prodStruct.hasField("PricePurchaseNetto")){
				loc_pricePurchaseNetto = TNumbersFactory.createNumber(prodStruct.getFieldBigDecimalValue("PricePurchaseNetto"));
			}
			if (prodStruct.hasField("PriceMinBrutto")){
				locPriceMin = TNumbersFactory.createNumber(prodStruct.getFieldBigDecimalValue("PriceMinBrutto"));
			}

			// Same default-level selection as in the other constructor.
			switch( locDefaultPriceLevel ){
			case 1:
				locPrice = loc_price1;
				break;
			case 2:
				locPrice = loc_price2;
				break;
			case 3:
				locPrice = loc_price3;
				break;
			case 4:
				locPrice = loc_price4;
				break;
			default:
				locPrice = loc_price1;
				break;
			}
			// Each row of the Barcodes table is turned into a barcode object using the format data
			// source.
			UdrTable barcodes = prodStruct.getFieldTableValue("Barcodes"); //$NON-NLS-1$
			for( int i = 0; i < barcodes.getCount(); i++ ){
				UdrStruct bcdKodStruct = (UdrStruct)barcodes.getValue(i);
				IBarcode bcd = TRetailProductFactory.createBarcode(bcdKodStruct, bcdFmtDs);
				// PriceLevel defaults to 1, meaning the default level, when the row has none.
				int lvl = 1;
				// The name starts as the product name, is overridden by the row's ProductName if
				// present, and falls back to locName if that is empty.
				String name = prodStruct.getFieldStringValue("Name"); //$NON-NLS-1$
				if ( bcdKodStruct.hasField("PriceLevel") ){ //$NON-NLS-1$
					lvl = bcdKodStruct.getFieldIntegerValue("PriceLevel"); //$NON-NLS-1$
				}
				if ( bcdKodStruct.hasField("ProductName") ){ //$NON-NLS-1$
					name = new String( bcdKodStruct.getFieldStringValue("ProductName") ); //$NON-NLS-1$
				}
				if ( name.length() == 0 ){
					name = new String( locName );
				}
				loc_barCodeList.add( new TLocBarcode( bcd, lvl, name ) );
			}

			// The type is stored as an integer code and converted to the enum by the factory.
			locType = TRetailProductFactory.convertType(prodStruct.getFieldIntegerValue("Type").intValue()); //$NON-NLS-1$
			// PKWIU is read unconditionally, while Indeks and Description1 are optional and
			// otherwise keep their empty defaults.
			locPkwiu = prodStruct.getFieldStringValue("PKWIU"); //$NON-NLS-1$
			if ( prodStruct.hasField("Indeks") ){ //$NON-NLS-1$

				locIndeks = prodStruct.getFieldStringValue("Indeks"); //$NON-NLS-1$
			}
			if (prodStruct.hasField("Description1")){
				locDescription = prodStruct.getFieldStringValue("Description1"); //$NON-NLS-1$
			}
			locUnitName = unit;
			// Each entry must be a two-element array of value name then category name; any other
			// length aborts construction with an Exception.
			locCatValueTab = new ICategoryValueInfo[ catValTab.size()];
			for( int i = 0; i < catValTab.size(); i++ ){
				//każdy wpis to para: nazwa wartości i nazwa kategorii
				if ( catValTab.get(i).length != 2 ){
					throw new Exception(Messages.getInstance().getString("TProductInfo.Nieprawidlowy_rozmiar_tablicy_nazw_kategorii")); //$NON-NLS-1$
				}
				locCatValueTab[i] = new TLocCategoryValueInfo(catValTab.get(i)[0], catValTab.get(i)[1] );
			}
		} catch (UdrException e) {
			throw new Exception(e.getMessage(),e);
		}
	}
}
