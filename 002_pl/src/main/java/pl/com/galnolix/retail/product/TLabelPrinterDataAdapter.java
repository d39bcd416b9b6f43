package pl.com.galnolix.retail.product;

import pl.com.galnolix.labelprinting2.ELabelPrintingException;
import pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic;
import pl.com.galnolix.labelprinting2.ILabelPrintData;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The Class TLabelPrinterDataAdapter.
 */
public class TLabelPrinterDataAdapter implements ILabelPrintData {
	
	/** The loc barcode. */
	private String locBarcode=null,
	/** The loc name. */
	locName=null,
	/** The loc short name. */
	locShortName=null,
	/** The loc price1. */
	locPrice1=null,
	/** The loc price2. */
	locPrice2=null,
	/** The loc price3. */
	locPrice3=null,
	/** The loc price4. */
	locPrice4=null,
	/** The loc unit name. */
	locUnitName=null,
	/** The loc unit price. */
	locUnitPrice=null,
	/** The loc unit price2. */
	locUnitPrice2=null,
	/** The loc unit price3. */
	locUnitPrice3=null,
	/** The loc vat rate. */
	locVatRate=null,
	/** The loc package price. */
	locPackagePrice=null,
	/** The loc price with package. */
	locPriceWithPackage=null,
	/** The loc group name. */
	locGroupName = null;
	
	/** The loc pkwiu. */
	private String locPkwiu = "",
	
	/** The loc desc1. */
	locDesc1 = "",
	/** The loc desc2. */
	locDesc2 = "",
	/** The loc desc3. */
	locDesc3 = "",
	/** The loc desc4. */
	locDesc4 = "",
	/** The loc desc5. */
	locDesc5 = "";
	
	/** The loc price1 curr. */
	private String locPrice1Curr=null;
	
	/** The loc curr rate. */
	private String locCurrRate=null;

	/** The loc value. */
	private String locValue = "";
	
	/** The loc quantity. */
	private String locQuantity = "";

	//	---------------------------------------
	//	Constructor
	//	---------------------------------------
	/**
	 * Instantiates a new t label printer data adapter.
	 *
	 * @param product the product
	 * @param CurrencyRate the currency rate
	 * @param quantity the quantity
	 * @param value the value
	 */
	public TLabelPrinterDataAdapter(IProduct product, INumber CurrencyRate, INumber quantity, INumber value) {
		// No default barcode leaves locBarcode null, and the label field then prints empty.
		try { locBarcode=new String(product.getDefaultBarcode().getNormalizedCode()); } catch (ProductPropertyNotFoundException e) {}
		try { 
			// Price of the product's package; stays null when the product has no package.
			locPackagePrice=product.getPackage().getPrice1(true).toStringFormatted("0.00"); 
		} catch (ProductPropertyNotFoundException e) {}
		locName = new String(product.getName());
		locShortName=new String(product.getName());
		locPrice1 = product.getPrice1(true).toStringFormatted("0.00");
		locPrice2 = product.getPrice2(true).toStringFormatted("0.00");
		locPrice3 = product.getPrice3(true).toStringFormatted("0.00");
		locPrice4 = product.getPrice4(true).toStringFormatted("0.00");
		locUnitName = new String(product.getUnitName().getName());
		// Unit prices are worked out only when the coefficient is nonzero. Example: price 10.00
		// with coefficient 0.5 gives 20.00.
		if (product.getPriceForUnitCoeff()!=null && !product.getPriceForUnitCoeff().isZero()) { //zeby nie dzielic przez zero
			locUnitPrice = new String(product.getPrice1(true).divideStd(product.getPriceForUnitCoeff(),2).toStringFormatted("0.00"));
			locUnitPrice2 = new String(product.getPrice2(true).divideStd(product.getPriceForUnitCoeff(),2).toStringFormatted("0.00"));
			locUnitPrice3 = new String(product.getPrice3(true).divideStd(product.getPriceForUnitCoeff(),2).toStringFormatted("0.00"));
		}
		locVatRate = new String(product.getVatRate().getName());
		locGroupName = new String(product.getGroup().getName());
		locPkwiu = product.getPkwiu();
		locDesc1 = product.getDescription(1);
		locDesc2 = product.getDescription(2);
		locDesc3 = product.getDescription(3);
		locDesc4 = product.getDescription(4);
		locDesc5 = product.getDescription(5);
		
		// cena z opakowaniem
		try {
			// Price1 plus package price. Example: 4.50 + 0.50 gives 5.00.
			locPriceWithPackage = product.getPrice1(true).add(product.getPackage().getPrice1(true)).toStringFormatted("0.00");
		} catch (ProductPropertyNotFoundException e) { //brak opakowania, nie ma ceny z opakowaniem
			// With no package this field falls back to plain price1.
			locPriceWithPackage=locPrice1;
		}

		// kurs waluty
		if (CurrencyRate.isPositive()) {
			// Price in the other currency, rounded to 2 places. Example: 8.00 / 4.00 gives 2.00.
			locPrice1Curr = new String(product.getPrice1(true).divideStd(CurrencyRate,2).toStringFormatted("0.00"));
			locCurrRate = new String(CurrencyRate.toStringFormatted("0.00"));
		}

		// value and quantity may be null; their fields then print as empty strings.
		if (value != null) {
			locValue = value.toStringFormatted("0.00");
		}

		if (quantity != null) {
			// Up to 3 decimals without trailing zeros. Example: 1.500 prints as 1.5.
			locQuantity = quantity.toStringFormattedNoTrailingZeros(3);
		}
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.labelprinting2.ILabelPrintData#getTextFieldValue(pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic.EFieldDynamicRef)
	 */
	@Override
	public String getTextFieldValue(ILabelFormatFieldTextDynamic.EFieldDynamicRef aDataFieldId)
			throws ELabelPrintingException{
		// Fields that can be null are turned into "". Fields built from product getters are
		// returned as stored.
		switch (aDataFieldId){
		case REF_PRODUCT_BARCODE :
			if (locBarcode !=null) return locBarcode; else return "";
		case REF_PRODUCT_NAME :			
			if (locName != null) return locName; else return "";
		case REF_PRODUCT_NAME_SHORT :
			if (locShortName != null) return locShortName; else return "";
		case REF_PRODUCT_PRICE_1 :
			if (locPrice1 != null) return locPrice1; else return "";
		case REF_NAZWA_ASORTYMENTU :
			if (locGroupName != null) return locGroupName; else return "";
		case REF_PRODUCT_PRICE_1_AND_PACKAGE :
			if (locPriceWithPackage != null) return locPriceWithPackage; else return "";
		case REF_PRODUCT_PRICE_1_CURR :
			if (locPrice1Curr != null) return locPrice1Curr; else return "";
		case REF_CURR_RATE :
			if (locCurrRate != null) return locCurrRate; else return "";
		case REF_PRODUCT_PRICE_2 :
			if (locPrice2 != null) return locPrice2; else return "";
		case REF_PRODUCT_PRICE_3 :
			if (locPrice3 != null) return locPrice3; else return "";
		case REF_PRODUCT_PRICE_4 :
			if (locPrice4 != null) return locPrice4; else return "";
		case REF_PRODUCT_PRICE_OF_PACKAGE :
			if (locPackagePrice != null) return locPackagePrice; else return "";
		case REF_PRODUCT_PRICE_PER_UNIT :
			if (locUnitPrice != null) return locUnitPrice; else return "";
		case REF_PRODUCT_PRICE_2_PER_UNIT:if (locUnitPrice2 != null) return locUnitPrice2; else return "";
		case REF_PRODUCT_PRICE_3_PER_UNIT:if (locUnitPrice3 != null) return locUnitPrice3; else return "";
		case REF_PRODUCT_UNIT_NAME :
			if (locUnitName != null) return locUnitName; else return "";
		case REF_PRODUCT_VAT_RATE :
			if (locVatRate != null) return locVatRate; else return "";
		case REF_TIME_CURRENT	:
			// Time and date come from the moment each field is read, not from when this adapter
			// was built.
			return TDateTimeFactory.createDateTime().toStringFormatted("HH:mm");
		case REF_DATE_CURRENT :
			return TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy");
		case REF_PRODUCT_PKWIU :return locPkwiu;
		case REF_PRODUCT_DESCRIPTION_1:return locDesc1;
		case REF_PRODUCT_DESCRIPTION_2:return locDesc2;
		case REF_PRODUCT_DESCRIPTION_3:return locDesc3;
		case REF_PRODUCT_DESCRIPTION_4:return locDesc4;
		// The notes field maps to description 5.
		case REF_PRODUCT_NOTES:return locDesc5;
		case REF_NALEZNOSC_PRICE_1:
			return locValue;
		case REF_ILOSC_TOWARU:
			return locQuantity;
		// Any field this adapter does not handle prints as empty.
		default :
			return "";
		}
	}
}
