package pl.com.galnolix.notfiscalsprinter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCustomShiftReportDef;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TAdapterFiscalCustomReportTest {

    /** A stand-in returning the given values by method name, and zero, false or empty otherwise. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Map<String, Object> values) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            if (values.containsKey(m.getName())) return values.get(m.getName());
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == INumber.class) return TNumbersFactory.ZERO;
            if (r == String.class) return "";
            if (r.isArray()) return Array.newInstance(r.getComponentType(), 0);
            return null;
        });
    }

    @Test
    void currencyTotalShowsTotalNotCashIn() {
        IFPPayment euro = stub(IFPPayment.class, Map.of("getCurrencyCode", "EUR",
                "getCashInCurrency", TNumbersFactory.createNumber("100.00"),
                "getChangeInCurrency", TNumbersFactory.createNumber("20.00"),
                "getTotalInCurrency", TNumbersFactory.createNumber("80.00")));
        IFPCustomShiftReportDef report = stub(IFPCustomShiftReportDef.class,
                Map.of("getPaymentInfo", new IFPPayment[] { euro }));
        TAdapterFiscalCustomReport adapter = new TAdapterFiscalCustomReport(stub(IShopInfo.class, Map.of("getName", "Sklep")),
                report, TAdapterFiscalCustomReport.EHeaderType.htCustomReport);

        assertEquals("80.00", adapter.getFieldRepeatable("ds_Currency", 0, 0, "uf_CurrTotalInCurrency"));
    }
}
