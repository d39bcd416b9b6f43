package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

class TRuleWielopakTest {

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

        List<TRuleRabatOdWartosciParagonuTest.TLine> lines = new ArrayList<>();
        lines.add(new TRuleRabatOdWartosciParagonuTest.TLine("5.00", "2"));
        lines.add(new TRuleRabatOdWartosciParagonuTest.TLine("6.00", "2"));
        // line i sells product i + 1
        ILoyaltyDiscountSetter setter = TRuleRabatOdWartosciParagonuTest.receipt(lines);

        TPCLoyaltyRuleOffline.calculateWielopak(rule, setter, new TPCLPruductUsedController(setter), false,
                EventJournalFactory.createEventJournalConsole());

        // One set in total: 1.00 off, on the cheaper product only.
        assertEquals("1.00", lines.get(0).discount.add(lines.get(1).discount).asBigDecimal().setScale(2).toPlainString());
        assertEquals(0, lines.get(1).discount.asBigDecimal().signum());
    }
}
