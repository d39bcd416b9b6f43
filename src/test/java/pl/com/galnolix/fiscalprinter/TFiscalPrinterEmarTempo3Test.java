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

class TFiscalPrinterEmarTempo3Test {

    /** Commands the driver sends. */
    private final List<String> sent = new ArrayList<>();

    /** Driver's total at each invoice end command. */
    private final List<String> endTotals = new ArrayList<>();

    /** Configuration that answers each read with its default. */
    private final ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
            (proxy, method, args) -> args[1]);

    @Test
    void openReceiptIsCancelledAfterReadingTheStatus() throws Exception {
        TFiscalPrinterEmarTempo3 fp = new TFiscalPrinterEmarTempo3(cfg, cfg, null, null) {
            @Override
            protected void sendOnly(String cmd) { sent.add(cmd); }
            @Override
            protected void sendAndCheck(String cmd, int timeout) { sent.add(cmd); }
            @Override
            protected String receivePacket() {
                // error, modes, flags, date, six PTU rates, receipt number 5, seven gross totals, cash, serial number
                return "0;0;1;1;0;0;2026;1;15;23/8/5/0/0/0/5/10/20/30/0/0/0/0/150/ABC12345678";
            }
        };
        fp.openedReceiptId = fp.new TTransactionId("S1", 5);

        fp.cancelReceipt();

        assertEquals(2, sent.size(), "status read, then the cancel command");
    }

    @Test
    void secondInvoiceCarriesOnlyItsOwnTotal() throws Exception {
        TFiscalPrinterEmarTempo3 fp = new TFiscalPrinterEmarTempo3(cfg, cfg, null, null) {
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

        for (String price : new String[] { "10.00", "5.00" }) {
            IFiscalPrinter.IFPTransactionId id = fp.vatInvoiceBegin(op, "01", "S1", null, "FV/1", "Faktura",
                    TDateTimeFactory.createDateTime(), "Firma", "Ulica 1", "Miasto", "1234567890", "Miasto", "");
            fp.vatInvoicePrintItem(id, "MLEKO", "", TFiscalPrinterFactory.createFPVatRate(new BigDecimal("23"), false),
                    TNumbersFactory.createNumber("1"), TNumbersFactory.createNumber(price),
                    TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO), new String[0], "");
            fp.vatInvoiceEnd(id, TNumbersFactory.createNumber(price),
                    TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO), new IFiscalPrinter.IFPPayment[0],
                    new IFiscalPrinter.IFPTransactionExtInfo[0]);
        }

        assertEquals(List.of("10.00", "5.00"), endTotals, "total sent with each invoice's end");
    }
}
