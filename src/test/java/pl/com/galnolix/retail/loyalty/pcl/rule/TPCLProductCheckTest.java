package pl.com.galnolix.retail.loyalty.pcl.rule;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;

class TPCLProductCheckTest {

    private static UdrIdentifier id(int i) {
        return TUdrIdFactory.createIdFactory().createFromInt(i);
    }

    @Test
    void productIncludeWithoutAssortmentParamFiltersOnTheProducts() throws Exception {
        // Rule on product 1 only, with param 11 (products: include) and no param 12.
        TBasicUdrStruct product = new TBasicUdrStruct();
        product.addIdentifierValue("ProductId", id(1));
        product.addStringValue("productcode", "P1");
        product.addIntegerValue("Type", 0);
        product.addBigDecimalValue("quantity", null);
        product.addBigDecimalValue("price", null);
        product.addIntegerValue("Param1", null);
        TBaseUdrTable products = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        products.addElement(product);
        TBasicUdrStruct include = new TBasicUdrStruct();
        include.addIntegerValue("ParamType", 11);
        include.addIntegerValue("Param1", 1);
        include.addStringValue("Param2", null);
        TBaseUdrTable params = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        params.addElement(include);
        TBasicUdrStruct s = new TBasicUdrStruct();
        s.addIntegerValue("Type", 1003);
        s.addTableValue("Products", products);
        s.addTableValue("Params", params);
        IWebLoyaltyDiscountRule rule = TWebLoyaltyDiscountRule.createWebRule(s);

        IPCLProductCheck checker = TPCLProductCheck.createChecker(rule, false);

        assertTrue(checker.check(false, id(1), "P1", id(10), true));
        assertFalse(checker.check(false, id(2), "P2", id(10), true));
    }
}
