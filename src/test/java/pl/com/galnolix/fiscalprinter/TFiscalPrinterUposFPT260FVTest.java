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

class TFiscalPrinterUposFPT260FVTest {

    /** Packets the driver sends, each as its parts. */
    private final List<String[]> sent = new ArrayList<>();

    private TFiscalPrinterUposFPT260FV printer() {
        ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
                (proxy, method, args) -> args[1]);
        TFiscalPrinterUposFPT260FV fp = new TFiscalPrinterUposFPT260FV(cfg, cfg, null, null) {
            @Override
            protected void sendStandardPacket(String... args) {
                sent.add(args);
            }

            @Override
            public boolean isInTransaction() {
                return false;
            }
        };
        fp.vatRates[0] = 2300;
        return fp;
    }

    @Test
    void markupAsAdditionalItemDiscountIsSentAsMarkup() throws Exception {
        TFiscalPrinterUposFPT260FV fp = printer();
        IFiscalPrinter.IFPItemDiscount markup = TFiscalPrinterFactory.createFPItemDiscount("", "NARZUT",
                TNumbersFactory.createNumber("-1.50"), TFiscalPrinterFactory.createFPVatRate(new BigDecimal("23"), false));

        fp.printAddItemDiscount(null, new IFiscalPrinter.IFPItemDiscount[] { markup }, false, false);

        assertEquals(1, sent.size());
        assertEquals('a', sent.get(0)[0].charAt(sent.get(0)[0].length() - 1), "line sign");
        assertEquals("U1.50", sent.get(0)[1]);
    }

    @Test
    void invoiceAfterFailedReceiptOpensInvoice() throws Exception {
        TFiscalPrinterUposFPT260FV fp = printer();
        // a receipt that failed before its end left its id behind
        fp.openedReceiptId = fp.new TTransactionId("S1", 5);

        fp.vatInvoiceBegin(null, "01", "S2", null, "F", "FV/1", TDateTimeFactory.createDateTime(System.currentTimeMillis()), "Firma", "",
                "Ulica 1", "1234563218", "", "");

        assertEquals("CF", sent.get(0)[0]);
    }
}
