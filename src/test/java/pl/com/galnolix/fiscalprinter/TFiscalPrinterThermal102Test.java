package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;

class TFiscalPrinterThermal102Test {

    /** Logon frames the driver tried to send. */
    private int sends = 0;

    @Test
    void logonFrameThatFailedIsSentAgainByTheNextLogon() throws Exception {
        ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
                (proxy, method, args) -> "PrintCashierLogins".equals(args[0]) ? Boolean.FALSE : args[1]);
        TFiscalPrinterThermal102 fp = new TFiscalPrinterThermal102(cfg, cfg, null, null) {
            @Override
            protected void sendAndCheck(String cmd) throws EFiscalPrinterException {
                if (++sends == 1) {
                    throw new EFiscalPrinterException("Drukarka nie odpowiada");
                }
            }
        };
        IFiscalPrinter.IFPOperator op = TFiscalPrinterFactory.createFPOperator("1", "Jan", "", "", "");

        assertThrows(EFiscalPrinterException.class, () -> fp.operatorLogOn(op, "01"));
        fp.operatorLogOn(op, "01");

        assertEquals(2, sends);
    }
}
