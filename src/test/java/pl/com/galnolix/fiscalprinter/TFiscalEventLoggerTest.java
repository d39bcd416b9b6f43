package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;

class TFiscalEventLoggerTest {

    /** Methods the wrapped device received. */
    private final List<String> calls = new ArrayList<>();

    @Test
    void economizedLogonFailedOnceIsTriedAgainByTheNextCommand() throws Exception {
        ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
                (proxy, method, args) -> "EconomizeCashierLogins".equals(args[0]) ? Boolean.TRUE : args[1]);
        IFiscalPrinter device = (IFiscalPrinter) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IFiscalPrinter.class },
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    if (method.getName().equals("operatorLogOn") && calls.indexOf("operatorLogOn") == calls.size() - 1) {
                        throw new EFiscalPrinterException("device busy");
                    }
                    return null;
                });
        TFiscalEventLogger fp = new TFiscalEventLogger(device, cfg, cfg,
                EventJournalFactory.createEventJournalConsole(), false, null);
        IFiscalPrinter.IFPOperator op = TFiscalPrinterFactory.createFPOperator("1", "Jan", "", "", "");

        fp.operatorLogOn(op, "01");
        assertThrows(EFiscalPrinterException.class, () -> fp.beginFiscalReceipt(op, "", "", false, null, ""));
        fp.beginFiscalReceipt(op, "", "", false, null, "");

        assertEquals(List.of("operatorLogOn", "operatorLogOn", "beginFiscalReceipt"), calls);
    }
}
