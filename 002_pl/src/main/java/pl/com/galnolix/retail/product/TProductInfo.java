package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.retail.barcode.IBarcodeFormatDS;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementacja {@link IProductInfo}. Dane sa pobierane z obiektu produktu
 * ({@link IProduct}) lub ze struktury UDR.
 */
class TProductInfo implements IProductInfo {

	private boolean locIsStockSupported = false; // czy produkt ma rejestrowac
													// ilosc magazynowa
	private INumber locStock = TNumbersFactory.ZERO; // aktualna ilosc
														// magazynowa
	private String locName = ""; // nazwa
	private String locPkwiu = ""; // symbol PKWiU
	private String locIndeks = ""; // indeks
	private String locDescription1 = "";
	private String locDescription2 = "";
	private String locDescription3 = "";
	private String locDescription4 = "";
	private String locDescription5 = "";
	private int locDefaultPriceLevel = 1; // oryginalny poziom cen domyslny
	private INumber locPriceMin = TNumbersFactory.ZERO;
	private INumber locPrice = TNumbersFactory.ZERO; // cena biezaca dopasowana
														// do aktualnego kodu
														// kreskowego (wskazuje
														// na jedna z cen z
														// ponizszych)
	private INumber loc_price1 = TNumbersFactory.ZERO; // cena brutto
	private INumber loc_price2 = TNumbersFactory.ZERO; // cena brutto
	private INumber loc_price3 = TNumbersFactory.ZERO; // cena brutto
	private INumber loc_price4 = TNumbersFactory.ZERO; // cena brutto
	private INumber loc_pricePurchaseNetto = TNumbersFactory.ZERO; // cena
																	// zakupu
																	// netto
	private ArrayList<TLocBarcode> loc_barCodeList = new ArrayList<TLocBarcode>(); // kody kreskowe powiazane z produktem
														// (liste dzieci z nazw
														// "Barcodes")
	private IUnitName locUnitName = null; // nazwa jednostki miary
	private IVatRate locVatRate = null; // stawka vat
	private IProduct.ProductType locType; // typ towaru
	private ICategoryValueInfo[] locCatValueTab = new ICategoryValueInfo[0]; // nazwy wartosci kategorii, nalezacych do produktu, wraz z nazwa kategorii
	private String locBarcode = ""; // biezacy kod kreskowy
	private Integer locArticleId = null; // article id powiazanego artykulu (moze rowniez byc 'null')
	private String locArticleName = ""; // nazwa artykulu powiazanego (moze rowniez byc 'puste')
	private UdrIdentifier locProductId = null;

	@Override
	public UdrIdentifier getProductId() {
		return locProductId;
	}

	@Override
	public INumber getPriceMin() {
		return locPriceMin;
	}

	@Override
	public INumber getPrice() {
		return this.locPrice;
	}

	@Override
	public INumber getPrice1() {
		return this.loc_price1;
	}

	@Override
	public INumber getPrice2() {
		return this.loc_price2;
	}

	@Override
	public INumber getPrice3() {
		return this.loc_price3;
	}

	@Override
	public INumber getPrice4() {
		return this.loc_price4;
	}

	@Override
	public INumber getPricePurchaseNetto() {
		return this.loc_pricePurchaseNetto;
	}

	@Override
	public String getName() {
		return locName;
	}

	@Override
	public String getBarcode() {
		return locBarcode;
	}

	@Override
	public List<IBarcode> getBarcodeList() {
		List<IBarcode> barcodes = new ArrayList<IBarcode>();
		for (TLocBarcode bcd: loc_barCodeList) {
			barcodes.add(bcd.getBarcode());
		}
		return barcodes;
	}

	@Override
	public IVatRate getVatRate() {
		return locVatRate;
	}

	@Override
	public boolean isPackage() {
		if (locType == IProduct.ProductType.PACKAGE)
			return true;
		return false;
	}

	@Override
	public boolean isPrepaid() {
		if (locType == IProduct.ProductType.PREPAID)
			return true;
		return false;
	}

	@Override
	public boolean isService() {
		if (locType == IProduct.ProductType.SERVICE)
			return true;
		return false;
	}

	@Override
	public boolean isFuel() {
		if (locType == IProduct.ProductType.FUEL)
			return true;
		return false;
	}

	@Override
	public IUnitName getUnitName() {
		return locUnitName;
	}

	@Override
	public String getPkwiu() {
		return locPkwiu;
	}

	@Override
	public String getIndeks() {
		return locIndeks;
	}

	@Override
	public INumber getCurrentStock() {
		return locStock;
	}

	@Override
	public boolean isStockSupported() {
		return locIsStockSupported;
	}

	@Override
	public ICategoryValueInfo[] getCategoryValues() {
		return locCatValueTab;
	}

	@Override
	public Integer getArticleId() {
		return locArticleId;
	}

	@Override
	public String getArticleName() {
		return locArticleName;
	}
	
	/**
	 * Switches the price and display name to the ones tied to pBarcode, matched against each
	 * stored barcode's normalized code. If the code is not in the barcode list, the lookup throws
	 * and is caught here, so price, name and current barcode all stay as they were.
	 */
	@Override
	public void setBarcodeContext(final String pBarcode) {
		String _test;
		int _priceLevel=1;
		// Both lookups run before any field is assigned, so a missing barcode can never leave the
		// price changed while the name and barcode are not.
		try {
			_priceLevel=getBarcodePriceLevel(pBarcode);
			_test=getBarcodeProductName(pBarcode);	/* Raz aby sprawdzic ewentualny Exception, raz aby utworzyc nowa nazwe. */
			// Level 1 is treated as "no special level" and falls back to the default price level,
			// so a level-1 barcode on a product whose default is 3 still sells at price 3.
			if( _priceLevel == 1 ) {
				switch (locDefaultPriceLevel) {
					case 1:locPrice=loc_price1;break;
					case 2:locPrice=loc_price2;break;
					case 3:locPrice=loc_price3;break;
					case 4:locPrice=loc_price4;break;
					default:locPrice=loc_price1;break;
				}
			} else {
				// A level outside 1..4 leaves locPrice unchanged, so the price from the previous
				// barcode context stays in effect.
				if(_priceLevel==2) locPrice=loc_price2;
				else if(_priceLevel==3) locPrice=loc_price3;
				else if(_priceLevel==4) locPrice=loc_price4;
			}
			// A blank name tied to the barcode keeps the current name instead of clearing it.
			if(_test.trim().length()>0) {
				locName = _test;
			}
			locBarcode=pBarcode;
		} catch (ProductPropertyNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String getDescription( int pNumber ) {
		switch (pNumber) {
			case 1:return locDescription1;
			case 2:return locDescription2;
			case 3:return locDescription3;
			case 4:return locDescription4;
			case 5:return locDescription5;
			default:return "";
		}
	}
	
	/**
	 * Lokalna uproszczona klasa dla informacji o kategorii.
	 *
	 */
	private class TLocCategoryValueInfo implements ICategoryValueInfo {

		private String locValueName = "";
		private String locCategoryName = "";

		@Override
		public String getCategoryName() {
			return locCategoryName;
		}

		@Override
		public String getCategoryValueName() {
			return locValueName;
		}

		public TLocCategoryValueInfo(String pValueName, String pCategoryName) {

			locValueName = pValueName;
			locCategoryName = pCategoryName;
		}
	}
	
	/*
	 * Lokalna klasa uproszczona kodu kreskowego. Informacje o kodzie
	 * kreskowym.
	 *  
	 */
	private class TLocBarcode {
		private IBarcode locBcd;
		private int locPriceLevel;
		private String locName="";

		TLocBarcode( IBarcode pBarcode, int pPriceLevel, final String pName) {
			locBcd = pBarcode;
			locPriceLevel = pPriceLevel;
			this.locName = pName;
		}

		IBarcode getBarcode() {
			return locBcd;
		}

		int getPriceLevel() {
			return locPriceLevel;
		}
		
		String getProductName() {
			return this.locName;
		}
	}
	
	/**
	 * Returns the price level of the first barcode whose normalized code equals pBarcodeId
	 * exactly; the comparison is case-sensitive and duplicates after the first are ignored.
	 */
	private int getBarcodePriceLevel(final String pBarcodeId) throws ProductPropertyNotFoundException {
		for(int i=0;i<loc_barCodeList.size();i++) {
			if(loc_barCodeList.get(i).getBarcode().getNormalizedCode().compareTo(pBarcodeId)==0) {
				return loc_barCodeList.get(i).getPriceLevel();
			}
		}
		throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProductInfo.Brak_poziomu_cen_dla_kodu")+pBarcodeId); //$NON-NLS-1$
	}
	
	/**
	 * Same matching rule as getBarcodePriceLevel, so both lookups always agree on which barcode
	 * entry is used.
	 */
	private String getBarcodeProductName(final String pBarcodeId) throws ProductPropertyNotFoundException {
		for(int i=0;i<loc_barCodeList.size();i++) {
			if(loc_barCodeList.get(i).getBarcode().getNormalizedCode().compareTo(pBarcodeId)==0) {
				return loc_barCodeList.get(i).getProductName();
			}
		}
		throw new ProductPropertyNotFoundException(Messages.getInstance().getString("TProductInfo.Brak_nazwy_towaru_dla_kodu")+pBarcodeId); //$NON-NLS-1$
	}

	/**
	 * Tworzy instancje czytajaca dane z obiektu produktu. Informacje o produktach
	 * pobierane sa z obiektu facadowego
	 * 
	 * @param product
	 *            produkt
	 * @param withStocks
	 *            czy produkt rejestruje stan
	 * @param currentStock
	 *            aktualny stan (opcjonalnie - moze byc null)
	 * @param pDefaultPriceLevel
	 * 			  domyslny poziom cen
	 * @throws ProductPropertyNotFoundException 
	 */
	TProductInfo(IProduct product, boolean withStocks, INumber currentStock, int pDefaultPriceLevel) throws ProductPropertyNotFoundException {

		// currentStock may be null, in which case getCurrentStock returns null rather than zero.
		locStock = currentStock;
		locIsStockSupported = withStocks;
		locName = product.getName();
		
		locDefaultPriceLevel=pDefaultPriceLevel;
		
		locProductId = product.getId();				
		locVatRate = product.getVatRate();
		locPriceMin=product.getPriceMin(true);
		loc_price1 = product.getPrice1(true);
		loc_price2 = product.getPrice2(true);
		loc_price3 = product.getPrice3(true);
		loc_price4 = product.getPrice4(true);
		// Any default level outside 1..4 falls back to price 1; the same mapping is repeated in
		// setBarcodeContext and the UDR constructor and must stay consistent.
		switch (locDefaultPriceLevel) {
			case 1:locPrice=loc_price1;break;
			case 2:locPrice=loc_price2;break;
			case 3:locPrice=loc_price3;break;
			case 4:locPrice=loc_price4;break;
			default:locPrice=loc_price1;break;
		}
		// Each barcode keeps its own price level and display name; a barcode without a name takes
		// the product name so setBarcodeContext never sees an empty name from this path.
		for (int i = 0; i < product.getBarcodeCount(); i++) {
			IBarcode barcode = product.getBarcode(i);
			int _priceLevel=1;
			String _name=barcode.getName();
			if(_name.length()==0) _name=product.getName();

			_priceLevel = barcode.getPriceLevel();

			loc_barCodeList.add(new TLocBarcode(barcode, _priceLevel, _name));
		}
		// The current barcode starts as the normalized default barcode, so it matches the
		// normalized codes used by setBarcodeContext lookups.
		locBarcode = product.getDefaultBarcode().getNormalizedCode();		
		locType = product.getProductType();
		locPkwiu = product.getPkwiu();
		locIndeks = product.getIndeks();
		this.locDescription1 = product.getDescription(1);
		this.locDescription2 = product.getDescription(2);
		this.locDescription3 = product.getDescription(3);
		this.locDescription4 = product.getDescription(4);
		this.locDescription5 = product.getDescription(5);
		locUnitName = product.getUnitName();

		// Category names are copied into local value objects, so later reads do not call back into
		// the product.
		locCatValueTab = new ICategoryValueInfo[product.getCategoryValuesCount()];
		for (int i = 0; i < product.getCategoryValuesCount(); i++) {
			ICategoryValue cv = product.getCategoryValue(i);
			locCatValueTab[i] = new TLocCategoryValueInfo(cv.getName(), cv.getParentCategory().getName());
		}
		
		// The purchase price is requested with false, while sale prices above are requested with
		// true.
		this.loc_pricePurchaseNetto = product.getDefaultPurchasePrice(false);
		// Without a linked article, the id stays null and the name stays empty.
		if(product.getProductArticle()!=null) {
			this.locArticleId=product.getProductArticle().getArticleId();
			this.locArticleName=product.getProductArticle().getName();
		}
	}

	/**
	 * Tworzy instancje czytajaca dane ze struktury UDR.
	 * 
	 * @param productStruct
	 *            struktura z informacjami o produkcie
	 * @param withStocks
	 *            czy produkt rejestruje stan
	 * @param currentStock
	 *            aktualny stan (opcjonalnie - moze byc null)
	 * @param categoryValues
	 *            lista nazw wartosci i kategorii przypisanych do produktu, gdzie [0] - nazwa wartosci, [1] - nazwa kategorii
	 * @param barCodeService
	 *            serwis do obslugi kodow kreskowych
	 * @param pDefaultPriceLevel
	 * 			  domyslny poziom cen
	 * @throws Exception
	 */
	TProductInfo(UdrStruct productStruct, boolean withStocks, INumber currentStock, IUnitName unitName,
			ArrayList<String[]> categoryValues, IBarcodeFormatDS barCodeService, int pDefaultPriceLevel) throws Exception {
		
		// Every UdrException raised while reading the structure is rethrown as a plain Exception
		// carrying the original as cause.
		try { 
			locDefaultPriceLevel=pDefaultPriceLevel;
			
			// currentStock may be null, in which case getCurrentStock returns null rather than
			// zero.
			locStock = currentStock;
			locIsStockSupported = withStocks;
			locName = productStruct.getFieldStringValue("Name"); //$NON-NLS-1$
			locBarcode = productStruct.getFieldStringValue("DefaultBarcode"); //$NON-NLS-1$
			locVatRate = TRetailVatRateFactory.createVatRate(productStruct.getFieldStructValue("VatRate")); //$NON-NLS-1$
			if(productStruct.hasField("productid")) { //$NON-NLS-1$
				locProductId = productStruct.getFieldIdentifierValue("productid"); //$NON-NLS-1$
			}

			// A brutto price is used as given; otherwise the netto price is converted with the
			// product VAT rate and rounded to 4 decimal places. Because of this, locVatRate must
			// be set before the prices are read.
			if (productStruct.hasField("Price1Brutto")) //$NON-NLS-1$
				loc_price1 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price1Brutto")); //$NON-NLS-1$
			else {
				loc_price1 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price1Netto")); //$NON-NLS-1$
				loc_price1 = locVatRate.computeBruttoFrom(loc_price1).round(4);
			}
			if (productStruct.hasField("Price2Brutto")) //$NON-NLS-1$
				loc_price2 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price2Brutto")); //$NON-NLS-1$
			else {
				loc_price2 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price2Netto")); //$NON-NLS-1$
				loc_price2 = locVatRate.computeBruttoFrom(loc_price2).round(4);
			}
			if (productStruct.hasField("Price3Brutto")) //$NON-NLS-1$
				loc_price3 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price3Brutto")); //$NON-NLS-1$
			else {
				loc_price3 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price3Netto")); //$NON-NLS-1$
				loc_price3 = locVatRate.computeBruttoFrom(loc_price3).round(4);
			}
			if (productStruct.hasField("Price4Brutto")) //$NON-NLS-1$
				loc_price4 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price4Brutto")); //$NON-NLS-1$
			else {
				loc_price4 = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("Price4Netto")); //$NON-NLS-1$
				loc_price4 = locVatRate.computeBruttoFrom(loc_price4).round(4);
			}
			// Purchase and minimum prices are optional and stay zero when their fields are absent.
			if (productStruct.hasField("PricePurchaseNetto")) { //$NON-NLS-1$
				this.loc_pricePurchaseNetto = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("PricePurchaseNetto")); //$NON-NLS-1$
			}
			/* Cena minimalna */
			if (productStruct.hasField("PriceMinBrutto")) { //$NON-NLS-1$
				locPriceMin = TNumbersFactory.createNumber(productStruct.getFieldBigDecimalValue("PriceMinBrutto")); //$NON-NLS-1$
			}
			
			// Any default level outside 1..4 falls back to price 1, matching the other constructor
			// and setBarcodeContext.
			switch (locDefaultPriceLevel) {
				case 1:locPrice=loc_price1;break;
				case 2:locPrice=loc_price2;break;
				case 3:locPrice=loc_price3;break;
				case 4:locPrice=loc_price4;break;
				default:locPrice=loc_price1;break;
			}
			
			UdrTable barcodeTable = productStruct.getFieldTableValue("Barcodes"); //$NON-NLS-1$

			for (int i = 0; i < barcodeTable.getCount(); i++) {
				UdrStruct _barcodeStruct;
				_barcodeStruct = (UdrStruct) barcodeTable.getValue(i);

				IBarcode barcode = TRetailProductFactory.createBarcode(_barcodeStruct, barCodeService);

				// jesli nie podany to poziom cen 1
				int _priceLevel = 1;
				// A barcode without PriceLevel gets level 1, which setBarcodeContext maps to the
				// default price level. The name falls back to ProductName and then to the product
				// name, so it is never left empty when the product has a name.
				String _name = productStruct.getFieldStringValue("Name"); //$NON-NLS-1$
				if (_barcodeStruct.hasField("PriceLevel")) //$NON-NLS-1$
					_priceLevel = _barcodeStruct.getFieldIntegerValue("PriceLevel"); //$NON-NLS-1$
				if (_barcodeStruct.hasField("ProductName")) { //$NON-NLS-1$
					/* Nazwy produktu przypisana do kodu kreskowego - opcjonalnie mozna pozostac przy
					 * pewnych domyslnych ustawieniach.
					 */
					_name = new String(_barcodeStruct.getFieldStringValue("ProductName")); //$NON-NLS-1$
				}
				if(_name.length()==0) _name=new String(locName);
				loc_barCodeList.add(new TLocBarcode(barcode, _priceLevel, _name));
			}
			// The numeric Type field is required; a missing field fails the whole construction.
			locType = TRetailProductFactory.convertType(productStruct.getFieldIntegerValue("Type").intValue()); //$NON-NLS-1$
			locPkwiu = productStruct.getFieldStringValue("PKWIU"); //$NON-NLS-1$
			if (productStruct.hasField("Indeks")) { //$NON-NLS-1$
				locIndeks = productStruct.getFieldStringValue("Indeks"); //$NON-NLS-1$
			}
			/* Opcjonalne dodatkowe pola opisowe. */
			if( productStruct.hasField("Description1") ) //$NON-NLS-1$
				this.locDescription1 = productStruct.getFieldStringValue("Description1"); //$NON-NLS-1$
			if( productStruct.hasField("Description2") ) //$NON-NLS-1$
				this.locDescription2 = productStruct.getFieldStringValue("Description2"); //$NON-NLS-1$
			if( productStruct.hasField("Description3") ) //$NON-NLS-1$
				this.locDescription3 = productStruct.getFieldStringValue("Description3"); //$NON-NLS-1$
			if( productStruct.hasField("Description4") ) //$NON-NLS-1$
				this.locDescription4 = productStruct.getFieldStringValue("Description4"); //$NON-NLS-1$
			if( productStruct.hasField("Description5") ) //$NON-NLS-1$
				this.locDescription5 = productStruct.getFieldStringValue("Description5"); //$NON-NLS-1$

			this.locUnitName = unitName;

			// Each entry must be a two-element array of value name then category name; any other
			// length aborts construction with an exception.
			this.locCatValueTab = new ICategoryValueInfo[categoryValues.size()];
			for (int i = 0; i < categoryValues.size(); i++) {
				if (categoryValues.get(i).length != 2) {
					throw new Exception(Messages.getInstance().getString("TProductInfo.Nieprawidlowy_rozmiar_tablicy_nazw_kategorii"));
				}
				locCatValueTab[i] = new TLocCategoryValueInfo(categoryValues.get(i)[0],categoryValues.get(i)[1]);
			}
			/* Obsluga powiazania artykulu z produktem. Powiazanie polega na przekazaniu w 
			 * strukturze produktu pola 'article' zawierajacego strukture z polem 'ArticleId'
			 * (identyfikator artykulu) oraz 'Name' (nazwa artykulu).
			 */
			String _articleField="article";
			// The article link is taken only when the article struct exists and has ArticleId;
			// otherwise the id stays null and the name stays empty.
			if(productStruct.hasField(_articleField) && productStruct.getFieldStructValue(_articleField)!=null && productStruct.getFieldStructValue(_articleField).hasField("ArticleId")) {
				locArticleId=productStruct.getFieldStructValue(_articleField).getFieldIntegerValue("ArticleId");
				locArticleName=productStruct.getFieldStructValue(_articleField).getFieldStringValue("Name");
			}
		} catch (UdrException e) {
			throw new Exception(e.getMessage(), e);
		}
	}

}
