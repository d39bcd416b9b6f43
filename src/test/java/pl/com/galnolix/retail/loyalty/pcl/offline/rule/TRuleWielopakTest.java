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
import pl.com.galnolix.retail.loyalty.TWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRuleWielopakTest {

    /** A receipt line: unit price, quantity and the value discount given on the line. */
    private static class TLine {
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

    /** The receipt as the loyalty rules see it; line i sells product i + 1. */
    private static ILoyaltyDiscountSetter receipt(List<TLine> lines) {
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

    private static UdrStruct product(int id) {
        TBasicUdrStruct p = new TBasicUdrStruct();
        p.addIdentifierValue("ProductId", TUdrIdFactory.createIdFactory().createFromInt(id));
        p.addStringValue("productcode", "P" + id);
        p.addIntegerValue("Type", 0);
        p.addBigDecimalValue("quantity", null);
        p.addBigDecimalValue("price", null);
        p.addIntegerValue("Param1", null);
        return p;
    }

    @Test
    void maximumNumberOfSetsCoversAllProductsOfTheRule() throws Exception {
        // Multipack: every 2 pieces give 1.00 off, at most 1 set (param 9) for the whole rule.
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addIntegerValue("Type", 1003);
        s.addIntegerValue("Int1", 2);
        s.addBigDecimalValue("Number1", new BigDecimal("1.00"));
        TBaseUdrTable products = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        products.addElement(product(1));
        products.addElement(product(2));
        s.addTableValue("Products", products);
        TBasicUdrStruct maxSets = new TBasicUdrStruct();
        maxSets.addIntegerValue("ParamType", 9);
        maxSets.addIntegerValue("Param1", 0);
        maxSets.addStringValue("Param2", "1");
        TBaseUdrTable params = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        params.addElement(maxSets);
        s.addTableValue("Params", params);
        IWebLoyaltyDiscountRule rule = TWebLoyaltyDiscountRule.createWebRule(s);

        List<TLine> lines = new ArrayList<>();
        lines.add(new TLine("5.00", "2"));
        lines.add(new TLine("6.00", "2"));
        ILoyaltyDiscountSetter setter = receipt(lines);

        TPCLoyaltyRuleOffline.calculateWielopak(rule, setter, new TPCLPruductUsedController(setter), false,
                EventJournalFactory.createEventJournalConsole());

        // One set in total: 1.00 off, on the cheaper product only.
        assertEquals("1.00", lines.get(0).discount.add(lines.get(1).discount).asBigDecimal().setScale(2).toPlainString());
        assertEquals(0, lines.get(1).discount.asBigDecimal().signum());
    }
}
