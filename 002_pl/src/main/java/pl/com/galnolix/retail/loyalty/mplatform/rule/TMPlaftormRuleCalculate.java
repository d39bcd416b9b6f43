/*
 * Static entry points that map each rule kind to the calculate method of its own class. Each
 * forwards the rule, the discount setter and the used-product controller, and returns that class's
 * TDaneObliczonePrzezRegule unchanged. Only okresowaObnizka works from one product code and its
 * TProductList; the other entry points hand over the transaction's product group manager and the
 * event journal instead.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;

public class TMPlaftormRuleCalculate {

    /**
     * The only entry point without the journal or group manager, so the caller must already have
     * chosen the product list that matches productCode.
     */
    public static TDaneObliczonePrzezRegule okresowaObnizka(final IWebLoyaltyDiscountRule regulaLojalnosciowa, final String productCode, final TWebLoyalty.TProductList produkty, final ILoyaltyDiscountSetter discountSetter, final TPCLPruductUsedController productUsedController) {
        return TMPlaftormRuleOkresowaObnizka.calculate(regulaLojalnosciowa, productCode, produkty, discountSetter, productUsedController);
    }

    public static TDaneObliczonePrzezRegule promosztukaZaCene(final IWebLoyaltyDiscountRule regulaLojalnosciowa, final TWebLoyalty.TTRansactionProductGroupManager transactionProductGroupManager, final String productCode, final TWebLoyalty.TProductList produkty, final ILoyaltyDiscountSetter loyaltyDiscountSetter, final TPCLPruductUsedController productUsedController, final IEventJournal eventJournal) {
        return TMPlaftormRulePromosztukaZaCene.calculate(regulaLojalnosciowa, transactionProductGroupManager, loyaltyDiscountSetter, productUsedController, eventJournal);
    }

    /**
     * The percentage rule class finds the product itself, in the group manager's map, by the code
     * of the rule's first product entry.
     */
    public static TDaneObliczonePrzezRegule procentowa(final IWebLoyaltyDiscountRule regulaLojalnosciowa, final TWebLoyalty.TTRansactionProductGroupManager transactionProductGroupManager, final ILoyaltyDiscountSetter loyaltyDiscountSetter, final TPCLPruductUsedController productUsedController, final IEventJournal eventJournal) {
        return TMPlaftormRuleProcentowa.calculate(regulaLojalnosciowa, transactionProductGroupManager, loyaltyDiscountSetter, productUsedController, eventJournal);
    }

    public static TDaneObliczonePrzezRegule promosztukaZProduktem(final IWebLoyaltyDiscountRule regulaLojalnosciowa, final TWebLoyalty.TTRansactionProductGroupManager transactionProductGroupManager, final ILoyaltyDiscountSetter loyaltyDiscountSetter, final TPCLPruductUsedController productUsedController, final IEventJournal eventJournal) {
        return TMPlaftormRulePromosztukaZProduktem.calculate(regulaLojalnosciowa, transactionProductGroupManager, loyaltyDiscountSetter, productUsedController, eventJournal);
    }

    public static TDaneObliczonePrzezRegule zestawWirtualny(final IWebLoyaltyDiscountRule regulaLojalnosciowa, final TWebLoyalty.TTRansactionProductGroupManager transactionProductGroupManager, final ILoyaltyDiscountSetter loyaltyDiscountSetter, final TPCLPruductUsedController productUsedController, final IEventJournal eventJournal) {
        return TMPlaftormRuleZestawWirtualny.calculate(regulaLojalnosciowa, transactionProductGroupManager, loyaltyDiscountSetter, productUsedController, eventJournal);
    }
}
