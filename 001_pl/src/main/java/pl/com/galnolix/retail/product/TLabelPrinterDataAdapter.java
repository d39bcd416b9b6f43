/*
 * Copies a product's label values into strings once, at construction, and getTextFieldValue then
 * maps each dynamic field reference of the label format to one of those strings. Prices are
 * formatted with "0.00". If the product has no default barcode or no package, the related fields
 * stay null. A null field, or any reference without a case, yields the "<brak danych>"
 * placeholder, while the current date is formatted at each call.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.labelprinting2.ELabelPrintingException;
import pl.com.galnolix.labelprinting2.ILabelFormatFieldTextDynamic;
import pl.com.galnolix.labelprinting2.ILabelPrintData;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa przekazuje dane o produkcie do systemu drukowania etykiet bazujacego na wtyczkach
 */
public class TLabelPrinterDataAdapter implements ILabelPrintData{

	public TLabelPrinterDataAdapter(IProduct prod) { 
		try{
			// If there is no default barcode, locBarcode stays null, so the barcode field prints
			// the placeholder.
			locBarcode=new String(prod.getDefaultBarcode().getNormalizedCode());
		} catch (ProductPropertyNotFoundException e) {
		}

		try{
			locPackagePrice=prod.getPackage().getPrice1(true).toStringFormatted("0.00");
		} catch (ProductPropertyNotFoundException e) {
		}

		locName=new String(prod.getName());
		// The short name is filled with the same full product name.
		locShortName=new String(prod.getName());
		locPrice1=prod.getPrice1(true).toStringFormatted("0.00");
		locPrice2=prod.getPrice2(true).toStringFormatted("0.00");
		locPrice3=prod.getPrice3(true).toStringFormatted("0.00");
		locPrice4=prod.getPrice4(true).toStringFormatted("0.00");
		locUnitName=new String(prod.getUnitName().getName());
		locVatRate=new String(prod.getVatRate().getName());
		locGroupName=new String(prod.getGroup().getName());

		locPkwiu=prod.getPkwiu();
		locDesc1=prod.getDescription(1);
		locDesc2=prod.getDescription(2);
		locDesc3=prod.getDescription(3);
		locDesc4=prod.getDescription(4);
		locDesc5=prod.getDescription(5);

		try{
			// Adds the package's price 1 to the product's price 1, e.g. 3.49 + 0.50 gives "3.99".
			// Without a package the field falls back to the plain price 1 text.
			locPriceWithPackage=prod.getPrice1(true).add(prod.getPackage().getPrice1(true)).toStringFormatted("0.00");
		} catch (ProductPropertyNotFoundException e) {
			locPriceWithPackage=locPrice1;
		}
	}
	
	@Override
	public String getTextFieldValue(ILabelFormatFieldTextDynamic.EFieldDynamicRef dynamicValue) throws ELabelPrintingException {
		// Price, name, unit, VAT, group and barcode cases return their value only when it is not
		// null; otherwise they break to the placeholder. PKWIU and description cases return the
		// stored value directly.
		switch (dynamicValue){
		case REF_PRODUCT_BARCODE:
			if (locBarcode!=null) return locBarcode;
			break;
		case REF_PRODUCT_NAME:
			if (locName!=null) return locName;
			break;
		case REF_PRODUCT_NAME_SHORT:
			if (locShortName!=null) return locShortName;
			break;
		case REF_PRODUCT_PRICE_1:
			if (locPrice1!=null) return locPrice1;
			break;
		case REF_GROUP_NAME:
			if (locGroupName!=null) return locGroupName;
			break;
		case REF_PRODUCT_PRICE_1_AND_PACKAGE:
			if (locPriceWithPackage!=null) return locPriceWithPackage;
			break;
		case REF_PRODUCT_PRICE_2:
			if (locPrice2!=null) return locPrice2;
			break;
		case REF_PRODUCT_PRICE_3:
			if (locPrice3!=null) return locPrice3;
			break;
		case REF_PRODUCT_PRICE_4:
			if (locPrice4!=null) return locPrice4;
			break;
		case REF_PRODUCT_PRICE_OF_PACKAGE:
			if (locPackagePrice!=null) return locPackagePrice;
			break;
		case REF_PRODUCT_UNIT_NAME:
			if (locUnitName!=null) return locUnitName;
			break;
		case REF_PRODUCT_VAT_RATE:
			if (locVatRate!=null) return locVatRate;
			break;
		case REF_DATE_CURRENT:
			return TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy");
		case REF_PRODUCT_PKWIU:
			return locPkwiu;
		case REF_PRODUCT_DESCRIPTION_1:
			return locDesc1;
		case REF_PRODUCT_DESCRIPTION_2:
			return locDesc2;
		case REF_PRODUCT_DESCRIPTION_3:
			return locDesc3;
		case REF_PRODUCT_DESCRIPTION_4:
			return locDesc4;
		// The notes field is served from description 5.
		case REF_PRODUCT_NOTES:
			return locDesc5;
		}
		return "<brak danych>";
	}
	
	private String locBarcode=null;
	private String locName=null;
	private String locShortName=null;
	private String locPrice1=null;
	private String locPrice2=null;
	private String locPrice3=null;
	private String locPrice4=null;
	private String locUnitName=null;
	private String locVatRate=null;
	private String locPackagePrice=null;
	private String locPriceWithPackage=null;
	private String locGroupName=null;
	private String locPkwiu="";
	private String locDesc1="";
	private String locDesc2="";
	private String locDesc3="";
	private String locDesc4="";
	private String locDesc5="";
	
}
