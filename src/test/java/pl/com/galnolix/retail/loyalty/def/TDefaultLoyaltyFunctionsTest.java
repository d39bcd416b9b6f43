package pl.com.galnolix.retail.loyalty.def;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDefaultLoyaltyFunctionsTest {

    @Test
    void fractionalMultiplierChargesTheExactPointsPerItem() throws Exception {
        // Fiscal present: allowed price 1.00, 1.5 points per zloty of the price difference.
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addBigDecimalValue("Number1", new BigDecimal("1.5"));
        s.addBigDecimalValue("Number2", new BigDecimal("1.00"));
        s.addBigDecimalValue("Number3", new BigDecimal("0.00"));
        s.addIntegerValue("Int1", 0);
        IWebLoyaltyDiscountRule rule = TWebLoyaltyDiscountRule.createWebRule(s);
        ArrayList<IWebLoyaltyDiscountRule> rules = new ArrayList<>();
        rules.add(rule);

        // Two presents at 11.00: 10.00 over the allowed price, so 15 points each; the card has 16.
        final INumber[] quantity = { TNumbersFactory.createNumber(2) };
        ILoyaltyDiscountSetter setter = (ILoyaltyDiscountSetter) Proxy.newProxyInstance(
                ILoyaltyDiscountSetter.class.getClassLoader(), new Class<?>[] { ILoyaltyDiscountSetter.class },
                (proxy, m, a) -> {
                    switch (m.getName()) {
                        case "getItemsCount": return 1;
                        case "getItemQuantity": return quantity[0];
                        case "getItemBasePrice": return TNumbersFactory.createNumber(new BigDecimal("11.00"));
                        case "getLoyaltyCardCode": return "1234";
                        case "getLoyaltyCardPoints": return TNumbersFactory.createNumber(16);
                        case "setQuanatity": quantity[0] = (INumber) a[1]; return null;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == a[0];
                    }
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? false : r == int.class ? 0 : null;
                });

        TDefaultLoyaltyFunctions.FiscalPresentChanged result = TDefaultLoyaltyFunctions.obslugaRegulDlaWydaniaPrezentuFiskalnego(
                setter, rules, new ArrayList<IPCLRuleUsed>(), null, EventJournalFactory.createEventJournalConsole());

        // The points cover one present, so the quantity is cut to 1 instead of the card being refused.
        assertEquals(TDefaultLoyaltyFunctions.FiscalPresentChanged.ILOSC_CALKOWITA_PROGRAM_JA_OBNIZYL, result);
        assertEquals(1, quantity[0].asInt());
    }
}
