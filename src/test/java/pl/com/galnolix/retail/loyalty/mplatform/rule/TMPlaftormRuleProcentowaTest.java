package pl.com.galnolix.retail.loyalty.mplatform.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TMPlaftormRuleProcentowaTest {

    private static INumber n(String v) {
        return TNumbersFactory.createNumber(new BigDecimal(v));
    }

    @Test
    void capAboveTheWholeSetCountKeepsTheWholeSets() {
        // 10% off per 2 units, at most 5 times; 7 units at 10.00 make 3 whole sets.
        final ArrayList<TWebProductDiscountRule> products = new ArrayList<>();
        products.add(new TWebProductDiscountRule(null, "A", 0, n("2"), n("10"), null));
        IWebLoyaltyDiscountRule rule = (IWebLoyaltyDiscountRule) Proxy.newProxyInstance(
                IWebLoyaltyDiscountRule.class.getClassLoader(), new Class<?>[] { IWebLoyaltyDiscountRule.class },
                (proxy, m, a) -> {
                    switch (m.getName()) {
                        case "getProductList": return products;
                        case "getInt1": return 5;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == a[0];
                    }
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? false : r == int.class ? 0 : null;
                });

        ArrayList<TWebLoyalty.TProductPosition> positions = new ArrayList<>();
        positions.add(new TWebLoyalty.TProductPosition("A", 0, n("7"), n("10.00"), n("10.00"), n("10.00"),
                n("70.00"), n("70.00"), UUID.randomUUID(), false));
        TWebLoyalty.TTRansactionProductGroupManager manager = new TWebLoyalty.TTRansactionProductGroupManager(
                TDiscountRoundup.ValueDiscountPriceRoundup.values()[0], positions, 1);

        TDaneObliczonePrzezRegule result = TMPlaftormRuleProcentowa.calculate(rule, manager, null, null,
                EventJournalFactory.createEventJournalConsole());

        // 6 units at 1.00 off each, applied 3 times.
        assertEquals("6.00", result.getRabatList().get(0).getDiscount().getValue().toStringFormatted("0.00"));
        assertEquals(3, result.getIloscZadzialanReguly());
    }
}
