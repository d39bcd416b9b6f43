/*
 * Supplies a fixed, made-up set of label field values so that a label layout can be filled in
 * without real product or document data. getTextFieldValue switches on the dynamic field reference
 * and returns a constant string for each listed case. Any reference that is not listed falls back
 * to the constant's own name, taken from toString. Nothing is stored between calls, so the same
 * reference always yields the same text.
 */
package pl.com.galnolix.labelprinting2;

public class TLabelPrintDataSample implements ILabelPrintData {
    @Override
    public String getTextFieldValue(ILabelFormatFieldTextDynamic.EFieldDynamicRef fieldRef) throws ELabelPrintingException {
        switch(fieldRef) {
            // REF_NONE maps to an empty string, so a field with no reference prints nothing rather
            // than a placeholder.
            case REF_NONE                       : return "";
            case REF_PRODUCT_NAME               : return "Baklerek wytapiany w czerwonym opakowaniu";
            case REF_PRODUCT_NAME_SHORT         : return "Bakl. wyt.";
            case REF_PRODUCT_BARCODE            : return "5904567890126";
            // Prices are returned as ready-made text with a comma as the decimal separator; no
            // number formatting happens here, so the caller prints exactly these characters.
            case REF_PRODUCT_PRICE_1            : return "1234,56";
            case REF_PRODUCT_PRICE_2            : return "1234,56";
            case REF_PRODUCT_PRICE_3            : return "1234,56";
            case REF_PRODUCT_PRICE_4            : return "1234,56";
            case REF_PRODUCT_PRICE_PURCHASE     : return "1234,56";
            case REF_PRODUCT_DESCRIPTION_1      : return "Opis towaru 1";
            case REF_PRODUCT_DESCRIPTION_2      : return "Opis towaru 2";
            case REF_PRODUCT_SUPPLIER_NAME      : return "Nazwa dostawcy";
            case REF_PRODUCT_SUPPLIER_CODE      : return "1234";
            // The current-date field returns a fixed string, like the other dates, instead of
            // reading the clock, so sample output is the same on every run.
            case REF_DATE_CURRENT               : return "2010.01.22";
            case REF_DOC_DATE                   : return "2010.01.22";
            case REF_PRODUCT_TIME_EXPIRY        : return "2010.02.01";
            case REF_PRODUCT_UNIT_NAME          : return "szt.";
            case REF_PRODUCT_PRICE_PER_UNIT     : return "1234,56";
            case REF_PRODUCT_MANUFACTURER_NAME  : return "Nazwa producenta";
            case REF_PRODUCT_MANUFACTURER_CODE  : return "1234";
            case REF_PRODUCT_PKWIU              : return "24.66.46-70.12";
            case REF_PRODUCT_INDEX              : return "4011-21";
            case REF_PRODUCT_DESCRIPTION_3      : return "Opis towaru 3";
            case REF_PRODUCT_DESCRIPTION_4      : return "Opis towaru 4";
            case REF_PRODUCT_NOTES              : return "Dodatkowe notatki";
            case REF_PRODUCT_PRICE_1_CURR       : return "1234,56";
            case REF_CURR_RATE                  : return "1234,56";
            case REF_PRODUCT_PROPERTY_1         : return "Cecha 1";
            case REF_PRODUCT_PROPERTY_2         : return "Cecha 2";
            case REF_PRODUCT_DATE_EXPIRY        : return "2010.01.22";
            case REF_DOC_NUMBER                 : return "FV/2010/1244";
            case REF_DOC_APPLIESTO              : return "FV/2010/1244";
            case REF_PRODUCT_BATCH_QUANTITY     : return "25";
            case REF_PRODUCT_PRICE_2_PER_UNIT   : return "1234,56";
            case REF_PRODUCT_PRICE_3_PER_UNIT   : return "1234,56";
            case REF_CENA_DET_W_WAL_BRUTTO      : return "1234,56";
            case REF_CENA_HURT_W_WAL_BRUTTO     : return "1234,56";
            case REF_CENA_NOC_W_WAL_BRUTTO      : return "1234,56";
            case REF_PRODUCT_PRICE_OF_PACKAGE   : return "1234,56";
            case REF_PRODUCT_PRICE_1_AND_PACKAGE: return "1234,56";
            case REF_PRODUCT_VAT_RATE           : return "22%";
            case REF_NAZWA_ASORTYMENTU          : return "Art. przemysłowe";
            case REF_PROMOCJA_SPRZ_OD_CZAS_PROM : return "2010.01.22";
            case REF_PROMOCJA_SPRZ_DO_CZAS_PROM : return "2010.02.22";
            // These two promotion prices use a dot as the decimal separator, unlike the comma used
            // by the other price fields above.
            case REF_PRICE_PROMOTION_DURING     : return "1200.99";
            case REF_PRICE_PROMOTION_BEFORE     : return "1399.00";
            //----------------------------------------------------------------------
            default:return fieldRef.toString();
        }
    }
}
