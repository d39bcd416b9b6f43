/*
 * Decides whether a cashier notification rule applies to the current receipt and, if so, builds
 * the notification. It first checks the threshold-filtered transaction value against an optional
 * lower and upper bound. It then sums the values of non-cancelled items that pass the rule's
 * product checker and checks that sum against an optional minimum. Only when every limit passes
 * does it read the display settings from the rule parameters, append a descriptor to usedRulesDesc
 * and return the notification; otherwise it returns null and leaves the list unchanged.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRuleKomunikatDlaKasjera {

	public static IUsedNotifyRuleDesc komunikatDlaKasjera(IWebLoyaltyDiscountRule rule, ILoyaltyDiscountSetter setter,
			ArrayList<IPCLRuleUsed> usedRulesDesc) throws ELoyaltyException {

		// Number1 is the lower bound and Number2 the upper bound, and null or zero turns either
		// bound off; e.g. min 100 with a value of 80 returns null.
		INumber limitTransactionValueMin = rule.getNumber1();
		INumber limitTransactionValueMax = rule.getNumber2();

		// Checking transaction value
		INumber transactionValue = TPCLoyaltyRuleTools
				.calculateTransactionValueWithChecker(setter, TPCLProductCheck.createCheckerTreshold(rule), false);

		// Minimal transaction check
		if (isNotNullAndNotZero(limitTransactionValueMin))
			if (transactionValue.compareTo(limitTransactionValueMin) < 0)
				return null;

		// Maximal transaction check
		if (isNotNullAndNotZero(limitTransactionValueMax))
			if (transactionValue.compareTo(limitTransactionValueMax) > 0)
				return null;

		// Suming items that match the checker
		IPCLProductCheck productCheck = TPCLProductCheck.createChecker(rule, false);

		// The sum starts at zero, so if no items match, any positive Number3 limit makes the rule
		// fail.
		INumber productWeightSum = TNumbersFactory.ZERO;

		for (int i = 0; i < setter.getItemsCount(); i++) {
			boolean storno = setter.isItemStorno(i);
			// Cancelled lines are skipped before anything else is read, so the storno value passed
			// to check below is always false.
			if (storno == true)
				continue;

			INumber productPrice = setter.getItemValue(i);
			boolean isPriceOpneOrCardDiscountOnly = setter.isItemPriceOpenOrOnlyDiscountFromCard(i);
			UdrIdentifier productCode = setter.getItemProductCode(i);
			UdrIdentifier productGroupCode = setter.getItemProductGroupId(i);
			String barcode = setter.getItemBarcode(i);

			if (productCheck.check(storno, productCode, barcode, productGroupCode, isPriceOpneOrCardDiscountOnly)) {
				productWeightSum = productWeightSum.add(productPrice);
			}
		}

		// Minimal value of matching items check
		INumber limitProductWeight = rule.getNumber3();
		// For example, a limit of 50 with matching items worth 20 and 25 gives 45, which is below
		// the limit, so null is returned.
		if (isNotNullAndNotZero(limitProductWeight))
			if (productWeightSum.compareTo(limitProductWeight) < 0)
				return null; // matching items value too low

		// Retrieving rule data
		String message = "";
		// These defaults are used when no parameter of the matching type is present.
		IUsedNotifyRuleDesc.NotifyRuleShowMode showMode = IUsedNotifyRuleDesc.NotifyRuleShowMode.QUESTION;
		String buttonTitle = "";
		String showExtraData = "";

		ArrayList<TWebParamDiscountRule> params = rule.getParamList();
		// Parameters are read in list order and each match overwrites the earlier value, so if a
		// type repeats, the last one wins; unlisted types are ignored.
		for (TWebParamDiscountRule param : params) {
			switch (param.getParamType()) {
			case 50: {
				message = param.getParam2();
				break;
			}
			case 55: {
				// Only the value 1 switches the mode to ICON; any other value leaves the current
				// mode unchanged.
				if (param.getParam1() == 1)
					showMode = IUsedNotifyRuleDesc.NotifyRuleShowMode.ICON;
				break;
			}
			case 70: {
				buttonTitle = param.getParam2();
				break;
			}
			case 71: {
				showExtraData = param.getParam2();
				break;
			}
			}
		}

		// The descriptor is added only after every limit has passed, so each time the rule fires
		// the caller's list grows by exactly one entry.
		usedRulesDesc.add(TWebLoyaltyFactory.createRuleDescDiscount(rule, TNumbersFactory.ZERO, null, null, TNumbersFactory.ZERO,
				IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KomunikatDlaKasjera, new ArrayList<>(), 1, 0));

		return TWebLoyaltyFactory.createNotifyRule(rule.getRuleId(), message, showMode, buttonTitle, showExtraData);
	}

	/**
	 * Null and zero are treated the same, so a limit of zero means the limit is not applied.
	 */
	private static boolean isNotNullAndNotZero(INumber number) {
		if (number == null || number.isZero())
			return false;

		return true;
	}

}
