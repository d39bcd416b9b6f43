package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRuleRabatOdWartosciParagonuTest {

    /** A receipt line: unit price, quantity and the value discount given on the line. */
    static class TLine {
        final INumber price;
        final INumber quantity;
        final UUID uuid = UUID.randomUUID();
        INumber discount = TNumbersFactory.ZERO;

        TLine(String price, String quantity) {
            this.price = TNumbersFactory.createNumber(new BigDecimal(price));
            this.quantity = TNumbersFactory.createNumber(new BigDecimal(quantity));
        }

        INumber value() {
            return price.multiply(quantity).round(2);
        }
    }

    /** The receipt as the loyalty rules see it. */
    static ILoyaltyDiscountSetter receipt(List<TLine> lines) {
        return (ILoyaltyDiscountSetter) Proxy.newProxyInstance(ILoyaltyDiscountSetter.class.getClassLoader(),
                new Class<?>[] { ILoyaltyDiscountSetter.class }, (proxy, m, a) -> {
                    TLine l = a != null && a.length > 0 && a[0] instanceof Integer ? lines.get((Integer) a[0]) : null;
                    switch (m.getName()) {
                        case "getItemsCount": return lines.size();
                        case "getItemProductCode": return TUdrIdFactory.createIdFactory().createFromInt((Integer) a[0] + 1);
                        case "getItemQuantity": return l.quantity;
                        case "getPrice": return l.price.subtract(l.discount.divideStd(l.quantity, 2));
                        case "getItemBasePrice": case "getItemBasePriceMin": return l.price;
                        case "getItemValue": return l.value().subtract(l.discount);
                        case "getItemBaseValue": case "getItemBaseValueNew": return l.value();
                        case "getItemDiscountedValue": return l.discount;
                        case "getItemUUID": return l.uuid;
                        case "isItemPriceOpenOrOnlyDiscountFromCard": return true;
                        case "getValueDiscountPriceRoundupMethod": return TDiscountRoundup.ValueDiscountPriceRoundup.values()[0];
                        case "addDiscount":
                            IDiscount d = ((ILoyaltyDiscountSetter.IDiscountItemRule) a[1]).getDiscount();
                            l.discount = l.discount.add(d.getValue().multiply(l.quantity).round(2));
                            return null;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == a[0];
                    }
                    Class<?> r = m.getReturnType();
                    return r == boolean.class ? false : r == int.class ? 0 : null;
                });
    }

    @Test
    void valueDiscountFromReceiptThresholdIsSpreadOverTheLines() throws Exception {
        // Rule "discount from receipt value": from 100.00 a discount of 10.00 (Int3 = 1: value).
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addIntegerValue("Type", 1010);
        s.addBigDecimalValue("Number1", new BigDecimal("100.00"));
        s.addBigDecimalValue("Number3", new BigDecimal("10.00"));
        s.addIntegerValue("Int3", 1);
        s.addIntegerValue("Int4", 0);
        IWebLoyaltyDiscountRule rule = TWebLoyaltyDiscountRule.createWebRule(s);

        List<TLine> lines = new ArrayList<>();
        lines.add(new TLine("60.00", "1"));
        lines.add(new TLine("20.00", "2"));
        ILoyaltyDiscountSetter setter = receipt(lines);

        TLoyaltyRuleCalculated result = TPCLoyaltyRuleOffline.rabatOdWartosciParagonu(rule, setter, false,
                new TPCLPruductUsedController(setter), EventJournalFactory.createEventJournalConsole());

        assertEquals(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO, result.getCalculatedType());
        assertEquals(0, new BigDecimal("10.00").compareTo(lines.get(0).discount.add(lines.get(1).discount).asBigDecimal()));
        // Spread by value (60 : 40); the two-piece line takes a whole-grosz discount per piece,
        // rounded down (2 x 1.99), and the rest goes to the other line.
        assertEquals(0, new BigDecimal("3.98").compareTo(lines.get(1).discount.asBigDecimal()));

        // Below the threshold the receipt gets nothing.
        List<TLine> small = new ArrayList<>();
        small.add(new TLine("99.99", "1"));
        ILoyaltyDiscountSetter smallSetter = receipt(small);
        TPCLoyaltyRuleOffline.rabatOdWartosciParagonu(rule, smallSetter, false,
                new TPCLPruductUsedController(smallSetter), EventJournalFactory.createEventJournalConsole());
        assertEquals(0, small.get(0).discount.asBigDecimal().signum());
    }
}
