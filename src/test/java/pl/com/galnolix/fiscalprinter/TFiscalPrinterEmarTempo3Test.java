package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;

class TFiscalPrinterEmarTempo3Test {

    /** Commands the driver sends. */
    private final List<String> sent = new ArrayList<>();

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
}
