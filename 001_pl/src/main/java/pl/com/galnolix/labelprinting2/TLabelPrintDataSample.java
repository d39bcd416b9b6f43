/*
 * Supplies a fixed sample string for each dynamic text field reference, so that a label format can
 * be drawn without real product or document data. Most prices use a comma decimal separator and
 * dates use the year.month.day form. References without their own case fall back to their own
 * text.
 */
package pl.com.galnolix.labelprinting2;

public class TLabelPrintDataSample
		implements ILabelPrintData {

	@Override
	public String getTextFieldValue(ILabelFormatFieldTextDynamic.EFieldDynamicRef dynamicRef) throws ELabelPrintingException {
		// Switching on a null reference throws NullPointerException before any case is tried.
		switch (dynamicRef) {
			// Kodowanie odniesień.
			case REF_NONE: return "";
			// Asortyment.
			case REF_PRODUCT_NAME: return "Baklerek wytapiany w czerwonym opakowaniu";
			case REF_PRODUCT_NAME_SHORT: return "Bakl. wyt.";
			case REF_PRODUCT_BARCODE: return "5904567890126";
			case REF_PRODUCT_PRICE_1: return "1234,56";
			case REF_PRODUCT_PRICE_2: return "1234,56";
			case REF_PRODUCT_PRICE_3: return "1234,56";
			case REF_PRODUCT_PRICE_4: return "1234,56";
			case REF_PRODUCT_PRICE_PURCHASE: return "1234,56";
			case REF_PRODUCT_DESCRIPTION_1: return "Opis towaru 1";
			case REF_PRODUCT_DESCRIPTION_2: return "Opis towaru 2";
			case REF_PRODUCT_SUPPLIER_NAME: return "Nazwa dostawcy";
			case REF_PRODUCT_SUPPLIER_CODE: return "1234";
			case REF_DATE_CURRENT: return "2010.01.22";
			case REF_DOC_DATE: return "2010.01.22";
			case REF_PRODUCT_TIME_EXPIRY: return "2010.02.01";
			case REF_PRODUCT_UNIT_NAME: return "szt.";
			case REF_PRODUCT_PRICE_PER_UNIT: return "1234,56";
			case REF_PRODUCT_MANUFACTURER_NAME: return "Nazwa producenta";
			case REF_PRODUCT_MANUFACTURER_CODE: return "1234";
			case REF_PRODUCT_PKWIU: return "24.66.46-70.12";
			case REF_PRODUCT_INDEX: return "4011-21";
			case REF_PRODUCT_DESCRIPTION_3: return "Opis towaru 3";
			case REF_PRODUCT_DESCRIPTION_4: return "Opis towaru 4";
			case REF_PRODUCT_NOTES: return "Dodatkowe notatki";
			case REF_PRODUCT_PRICE_1_CURR: return "1234,56";
			case REF_CURR_RATE: return "1234,56";
			case REF_PRODUCT_PROPERTY_1: return "Cecha 1";
			case REF_PRODUCT_PROPERTY_2: return "Cecha 2";
			// Partia.
			case REF_PRODUCT_DATE_EXPIRY: return "2010.01.22";
			// Dokument
			case REF_DOC_NUMBER: return "FV/2010/1244";
			case REF_DOC_APPLIESTO: return "FV/2010/1244";
			// PartiaDAW(uzupełniające)
			case REF_PRODUCT_BATCH_QUANTITY: return "25";

			// Asortyment2
			case REF_PRODUCT_PRICE_2_CURR: return "1234,56";
			case REF_PRODUCT_PRICE_3_CURR: return "1234,56";
			case REF_PRODUCT_PRICE_4_CURR: return "1234,56";
			case REF_PRODUCT_PRICE_OF_PACKAGE: return "1234,56";
			case REF_PRODUCT_PRICE_1_AND_PACKAGE: return "1234,56";
			case REF_PRODUCT_VAT_RATE: return "22%";
			case REF_GROUP_NAME: return "Art. przemysłowe";

			// Promocje.
			case REF_TIME_FROM: return "2010.01.22";
			case REF_TIME_UNTIL: return "2010.02.22";
			// Unlike the other prices, the two promotion prices use a dot as the decimal
			// separator.
			case REF_PRICE_PROMOTION_DURING: return "1200.99";
			case REF_PRICE_PROMOTION_BEFORE: return "1399.00";

			// Any reference without its own case returns its toString text, so the drawn sample
			// still shows which field sits there.
			default:
				return dynamicRef.toString();
		}
	}

}
