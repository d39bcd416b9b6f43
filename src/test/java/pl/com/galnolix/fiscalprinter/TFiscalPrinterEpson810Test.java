package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterEpson810Test {

    /** Driver's total at each invoice end command. */
    private final List<String> endTotals = new ArrayList<>();

    /** Configuration that answers each read with its default. */
    private final ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
            (proxy, method, args) -> args[1]);

    @Test
    void secondInvoiceCarriesOnlyItsOwnTotal() throws Exception {
        TFiscalPrinterEpson810 fp = new TFiscalPrinterEpson810(cfg, cfg, null, null) {
            @Override
            public boolean isInTransaction() { return false; }
            @Override
            protected void sendOnly(String cmd) { }
            @Override
            protected void sendAndCheck(String cmd) { }
            @Override
            protected void sendAndCheck(String cmd, int timeout) { }
            @Override
            public void sendAndCheckInvoiceEnd(String cmd) { endTotals.add(total.toStringFormatted("0.00")); }
        };
        fp.status.ptu[0] = TNumbersFactory.createNumber(23);
        IFiscalPrinter.IFPOperator op = TFiscalPrinterFactory.createFPOperator("1", "Jan", "", "", "");

        invoice(fp, op, "FV/1", "10.00");
        invoice(fp, op, "FV/2", "5.00");

        assertEquals(List.of("10.00", "5.00"), endTotals, "total sent with each invoice's end");
    }

    private void invoice(TFiscalPrinterEpson810 fp, IFiscalPrinter.IFPOperator op, String number, String price)
            throws Exception {
        IFiscalPrinter.IFPTransactionId id = fp.vatInvoiceBegin(op, "01", "S1", null, "1234567890", "Faktura",
                TDateTimeFactory.createDateTime(), "Firma", "Ulica 1", "Miasto", number, "Miasto", "");
        fp.vatInvoicePrintItem(id, "MLEKO", "", TFiscalPrinterFactory.createFPVatRate(new BigDecimal("23"), false),
                TNumbersFactory.createNumber("1"), TNumbersFactory.createNumber(price),
                TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO), new String[0], "");
        fp.vatInvoiceEnd(id, TNumbersFactory.createNumber(price),
                TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO), new IFiscalPrinter.IFPPayment[0],
                new IFiscalPrinter.IFPTransactionExtInfo[0]);
    }
}
