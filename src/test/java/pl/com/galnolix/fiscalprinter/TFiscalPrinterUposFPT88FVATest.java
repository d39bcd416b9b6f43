package pl.com.galnolix.fiscalprinter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterUposFPT88FVATest {

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object... nameValues) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            for (int i = 0; i < nameValues.length; i += 2)
                if (nameValues[i].equals(method.getName()))
                    return nameValues[i + 1];
            return method.getReturnType() == boolean.class ? false : TNumbersFactory.ZERO;
        });
    }

    @Test
    void saleReportPrintsWholeForeignAmount() throws Exception {
        List<String> sent = new ArrayList<>();
        ISIngleSectionConfigParams cfg = (ISIngleSectionConfigParams) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { ISIngleSectionConfigParams.class },
                (proxy, method, args) -> args[1]);
        TFiscalPrinterUposFPT88FVA fp = new TFiscalPrinterUposFPT88FVA(cfg, cfg, null, null) {
            @Override
            protected void sendStandardPacket(String... args) {
                sent.add(args[0]);
            }
        };
        IFiscalPrinter.IFPPayment eur = stub(IFiscalPrinter.IFPPayment.class, "getCurrencyCode", "EUR",
                "getTotal", TNumbersFactory.createNumber("530.00"), "getTotalInCurrency", TNumbersFactory.createNumber("123.45"));
        IFiscalPrinter.IFPCustomShiftReportDef report = stub(IFiscalPrinter.IFPCustomShiftReportDef.class,
                "getPaymentInfo", new IFiscalPrinter.IFPPayment[] { eur });

        fp.printSaleReport(report);

        assertTrue(sent.contains("Z1606  EUR123.45"), sent.toString());
    }
}
