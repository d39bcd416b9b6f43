package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterInnovaProfit451Test {

    /** End-transaction commands the driver sends. */
    private final List<String> ends = new ArrayList<>();

    /** Configuration that answers each read with its default. */
    private final ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
            (proxy, method, args) -> args[1]);

    @Test
    void totalSentAtReceiptEndHoldsThePackages() throws Exception {
        TFiscalPrinterInnovaProfit451 fp = new TFiscalPrinterInnovaProfit451(cfg, cfg, null, null) {
            @Override
            protected void sendOnly(String cmd) { }
            @Override
            protected void sendAndCheck(String cmd) { }
            @Override
            protected void sendAndCheck(String cmd, int timeout) { }
            @Override
            protected void sendEndTransaction(String cmd) { ends.add(cmd); }
        };
        fp.ecrNumber = "01";
        fp.status.ptu[0] = TNumbersFactory.createNumber(23);
        fp.openedReceiptId = fp.new TTransactionId("S1", 5);
        IFiscalPrinter.IFPDiscount none = TFiscalPrinterFactory.createFPDiscount(0, BigDecimal.ZERO);

        fp.printRecItem(fp.openedReceiptId, "MLEKO", "", TFiscalPrinterFactory.createFPVatRate(new BigDecimal("23"), false),
                TNumbersFactory.createNumber("1"), TNumbersFactory.createNumber("10.00"), none, new String[0], "", false);
        fp.printRecPackage(fp.openedReceiptId, "BUTELKA", TNumbersFactory.createNumber("1"),
                TNumbersFactory.createNumber("0.50"), none);
        fp.printRecPackage(fp.openedReceiptId, "SKRZYNKA", TNumbersFactory.createNumber("-1"),
                TNumbersFactory.createNumber("0.20"), none);
        fp.endFiscalReceipt(fp.openedReceiptId, TNumbersFactory.createNumber("10.00"), none,
                new IFiscalPrinter.IFPPayment[0], new IFiscalPrinter.IFPTransactionExtInfo[0]);

        assertTrue(ends.get(0).contains("\r10.30/"), "total with packages sold minus returned: " + ends.get(0));
    }
}
