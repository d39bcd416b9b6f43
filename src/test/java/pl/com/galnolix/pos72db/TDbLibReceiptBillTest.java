package pl.com.galnolix.pos72db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Podział płatności w walucie obcej na rachunki.
 */
class TDbLibReceiptBillTest {

    @Test
    void platnoscWWalucieDzielonaProporcjonalnieDoKursu() throws Exception {
        // Gotówka w EUR: 108.00 zł, czyli 25.00 EUR.
        TBasicUdrStruct pf = new TBasicUdrStruct();
        pf.addBigDecimalValue("Value", new BigDecimal("108.00"));
        pf.addBigDecimalValue("ValueInCurrency", new BigDecimal("25.00"));
        pf.addIntegerValue("PaymentFormType", 0);
        TBaseUdrTable pfTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        pfTab.addElement(pf);

        TBasicUdrStruct eur = new TBasicUdrStruct();
        eur.addBigDecimalValue("CurrencyRate", new BigDecimal("4.32"));
        eur.addBigDecimalValue("Total", new BigDecimal("108.00"));
        eur.addBigDecimalValue("TotalInCurrency", new BigDecimal("25.00"));
        eur.addBigDecimalValue("Change", BigDecimal.ZERO);
        eur.addBigDecimalValue("ChangeInCurrency", BigDecimal.ZERO);
        eur.addBooleanValue("isdefault", false);
        eur.addStringValue("CurrencyExtId", "EUR");
        eur.addStringValue("CurrencyCode", "EUR");
        eur.addTableValue("PaymentForms", pfTab);
        TBaseUdrTable currencyInfo = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        currencyInfo.addElement(eur);

        // Rachunek na 54.00 zł, czyli połowa płatności.
        TBasicUdrStruct bill = new TBasicUdrStruct();
        bill.addBigDecimalValue("Value", new BigDecimal("54.00"));
        bill.addBigDecimalValue("Fee", BigDecimal.ZERO);
        bill.addBigDecimalValue("Interest", BigDecimal.ZERO);
        ArrayList<TBasicUdrStruct> bills = new ArrayList<TBasicUdrStruct>();
        bills.add(bill);

        UdrTable result = TDbLibReceiptBill.prepareBillPayment(bills, 0, currencyInfo);

        UdrStruct billCurrency = (UdrStruct) ((UdrStruct) result.getValue(0)).getFieldTableValue("CurrencyInfo").getValue(0);
        UdrStruct used = (UdrStruct) billCurrency.getFieldTableValue("PaymentForms").getValue(0);
        assertEquals(0, new BigDecimal("54.00").compareTo(used.getFieldBigDecimalValue("Value")));
        assertEquals(new BigDecimal("12.50"), used.getFieldBigDecimalValue("ValueInCurrency"));
    }
}
