/*
 * Issues and redeems percentage coupons for an offline loyalty rule. emission works out a percent
 * from the transaction value against one or two thresholds, then builds a coupon from the rule's
 * prefix and code, taking its validity dates from any rule that shares the same type-20 code
 * parameter. realization first runs checkCouponToRealization, which verifies a 13-character code
 * against the same prefix and code and reads the percent from its digits. It then checks the
 * transaction value limits and applies a rate discount to each eligible item. The shared
 * TPCLPruductUsedController has each discounted item's available quantity set to zero, so later
 * rules in the same pass skip that item.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TWebParamDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Package-private holder of static methods only; it keeps no state between calls.
 */
class TRuleCouponPercent {

	/**
	 * Coupon procentowy emisja
	 * 
	 * @param rule
	 *            obiekt klasy IWebLoyaltyDiscountRule z danymi reguly
	 * @param transactionSetter
	 *            obiekt klasy ILoyaltyDiscountSetter z danyni transakcji
	 * @param rules
	 *            obiekt klsay IWebLoyaltyDiscountRule z danymi wszystkich
	 *            regul
	 * @param journal
	 *            dziennik
	 * @return obiekt klasy TPCLCouponEmissionCalculated
	 */
	static TPCLCouponEmissionCalculated emission(
			IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter transactionSetter,
			IWebLoyaltyDiscountRule[] rules, IEventJournal journal,
			String tillId) {

		// Wraps the rule to read its emission settings: the value cap (ograniczenie), rounding
		// step (zaokraglenie), prefix, kod and info text.
		TPCLRuleCouponEmission couponEmission = new TPCLRuleCouponEmission(rule);

		INumber transactionValue = TNumbersFactory.ZERO;
		INumber couponValue = TNumbersFactory.ZERO;

		// Sums the value of items accepted by the threshold checker; emission passes true as the
		// last flag, whereas realization passes false.
		transactionValue = TPCLoyaltyRuleTools
				.calculateTransactionValueWithChecker(transactionSetter,
						TPCLProductCheck.createCheckerTreshold(rule), true);

		// compareTo(...) == 1 means strictly greater, so a value of 250 with a cap of 200 becomes
		// 200, and 200 stays 200.
		if (couponEmission.isOgraniczenie() && 
			transactionValue.compareTo(couponEmission.getOgraniczenieValue()) == 1)
		{
			transactionValue = couponEmission.getOgraniczenieValue();
		}

		INumber progValue = TNumbersFactory.ZERO;

		// The second tier counts only when both Number2 and Number4 are set and non-zero; the
		// quotient is floored, so 250 / 100 gives 2 and selects Number4, while 80 / 100 gives 0
		// and falls back to the first tier.
		if (rule.getNumber2() != null && !rule.getNumber2().isZero()
				&& rule.getNumber4() != null && !rule.getNumber4().isZero()) {
			progValue = transactionValue.divide(rule.getNumber2(), 0,
					INumber.ROUNDING_MODE.DOWN);
		}

		// First tier: a zero Number1 means no minimum, so Number3 is granted; otherwise
		// floor(value / Number1) must be at least 1, i.e. value >= Number1. If neither holds,
		// couponValue stays zero and no coupon is issued.
		if (progValue.isZero()) {
			if (rule.getNumber1().isZero()) {
				couponValue = rule.getNumber3();
			} else if (transactionValue.divide(rule.getNumber1(), 0,
					INumber.ROUNDING_MODE.DOWN).isPositive()) {
				couponValue = rule.getNumber3();
			}
		} else {
			couponValue = rule.getNumber4();
		}

		// Rounds down to a multiple of the step by integer division: a percent of 17 with a step
		// of 5 gives 17 / 5 = 3, times 5 = 15. asInt also drops any fraction first.
		if (couponEmission.isZaokraglenie()
				&& couponEmission.getZaokraglenie().asInt() != 0) {
			couponValue = TNumbersFactory.createNumber(couponValue.asInt()
					/ couponEmission.getZaokraglenie().asInt()
					* couponEmission.getZaokraglenie().asInt());
		}

		// A zero result from the tiers or the rounding yields an empty calculated object, with no
		// message and no journal entry.
		if (couponValue.isPositive()) {
			// Both kod and prefix are required to form the coupon code; without them the cashier
			// sees the status message and the event is logged at FINEST.
			if (!couponEmission.isKod() || !couponEmission.isPrefix()) {
				transactionSetter
						.getStatusInfo()
						.getInvalidCouponInformation()
						.setMessage(
								"Uwaga: uszkodzona informacja o regule emisji kuponu procentowego, kupon nie zostanie wyemitowany.");
				journal.logEvent(Level.FINEST,
						"Uszkodzona informacja o regule emisji kuponu procentowego ["
								+ rule.getRuleId()
								+ "], kupon nie został wyemitowany.");
				return new TPCLCouponEmissionCalculated();
			}

			INumber couponValuePercent = couponValue;
			IDateTime couponValidityDate1 = rule.getDate1();
			IDateTime couponValidityDate2 = rule.getDate2();

			// Takes Param2 of the first type-20 parameter; if there is none, the code stays empty
			// and is still used for matching below.
			String couponCode = "";
			for (TWebParamDiscountRule param : rule.getParamList()) {
				if (param.getParamType() == 20) {
					couponCode = param.getParam2();
					break;
				}
			}

			// Every parameter in every rule whose type-20 code equals couponCode overwrites both
			// dates, so the last match in array order wins. When that rule's Int2 is 1, date1 is
			// passed through createDateOnlyWithDefaultDate.
			for (int i = 0; i < rules.length; i++) {
				ArrayList<TWebParamDiscountRule> paramList = rules[i]
						.getParamList();
				for (int j = 0; j < paramList.size(); j++) {
					if (paramList.get(j).getParamType() == 20
							&& couponCode.equals(paramList.get(j).getParam2())) {
						if (rules[i].getInt2() == 1) {
							couponValidityDate1 = TPCLoyaltyRuleOfflineCouponTools
									.createDateOnlyWithDefaultDate(rules[i]
											.getDate1());
						} else {
							couponValidityDate1 = rules[i].getDate1();
						}
						couponValidityDate2 = rules[i].getDate2();
					}
				}
			}

			// The code base is prefix followed by kod; checkCouponToRealization later compares
			// characters 0–2 with the prefix and 3–6 with kod.
			ICouponsPmtCoupon coupon = TFactoryCouponsPmt
					.createCoupon(
							couponEmission.getPrefix()
									+ couponEmission.getKod(),
							couponValuePercent, couponValidityDate1,
							couponValidityDate2, "",
							couponEmission.getInfo(),
							ICouponsPmtCoupon.CouponAmountType.procent, true,
							false, tillId);

			// Records the rule's use with the coupon's barcode and amount, so that the emission
			// can be described alongside the coupon.
			IPCLRuleUsed used = TWebLoyaltyFactory
					.createRuleDescCouponEmission(rule.getRuleId(),
							coupon.getBarcode(), coupon.getAmount(),
							rule.getType());

			return new TPCLCouponEmissionCalculated(used, coupon);
		} else {
			return new TPCLCouponEmissionCalculated();
		}

	}

	/**
	 * Weryfikuje znaleziony kupon dla reguly realizacji kuponu procentowego
	 * 
	 * @param rule
	 *            IWebLoyaltyDiscountRule
	 * @param coupon
	 *            TPCLCouponCalculated
	 * @return zwraca zweryfikowany kupon
	 */
	private static TPCLCouponCalculated checkCouponToRealization(
			IWebLoyaltyDiscountRule rule, TPCLCouponCalculated coupon) {
		// Only unverified coupons not already marked WRONG_CODE are examined; every other path
		// returns null, which realization turns into an empty result.
		if (!coupon.isCouponVerified()
				&& coupon.getStatus() != ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.WRONG_CODE) {
			String couponCode = coupon.getCoupon().getCouponCode();

			// Any length other than 13 marks the coupon WRONG_CODE.
			if (couponCode.length() != 13) {
				coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.WRONG_CODE);
				return null;
			}
			
			TPCLRuleCouponEmission couponEmission = new TPCLRuleCouponEmission(rule);
			
			// Case-insensitive match of the first three characters against the prefix and the next
			// four against kod.
			if (couponCode.substring(0, 3).equalsIgnoreCase(
					couponEmission.getPrefix())
					&& couponCode.substring(3, 7).equalsIgnoreCase(
							couponEmission.getKod())) {
				// For a 13-character code this is substring(7, 12), the five characters before the
				// last one; "00015" gives 15. Non-digit characters there make Integer.parseInt
				// throw NumberFormatException.
				coupon.setValue(TNumbersFactory.createNumber(Integer
						.parseInt(
								couponCode.substring(couponCode.length() - 6,
										couponCode.length() - 1))));

				coupon.setCouponType(ILoyaltyCouponCalculated.TPCLoyaltyCouponType.OFFLINE_RATE);
				coupon.setCouponVerified(true);
				return coupon;
			} else {
				// A code of the right length whose prefix or kod differs is reported as
				// RULE_NOT_FIND rather than WRONG_CODE.
				coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.RULE_NOT_FIND);
				return null;
			}
		}
		return null;
	}

	/**
	 * Realizacja kuponu procentowego
	 * 
	 * @param rule
	 *            obiekt klasy IWebLoyaltyDiscountRule z danymi reguly
	 * @param transactionSetter
	 *            obiekt klasy ILoyaltyDiscountSetter z danymi
	 * @return obiekt klasy TLoyaltyRuleCalculated
	 * @throws ELoyaltyException
	 */
	static TLoyaltyRuleCalculated realization(IWebLoyaltyDiscountRule rule,
			ILoyaltyDiscountSetter transactionSetter,
			TPCLPruductUsedController productUsedController,
			TPCLCouponCalculated coupon) throws ELoyaltyException {

		// The parameter is replaced by the verified coupon or null, so the checks below see only a
		// coupon that passed verification.
		coupon = checkCouponToRealization(rule, coupon);

		if (coupon == null) {
			return new TLoyaltyRuleCalculated();
		}

		INumber transactionValue = TNumbersFactory.ZERO;
		INumber couponValue = TNumbersFactory.ZERO;
		INumber transactionValueMax = TNumbersFactory.ZERO;

		transactionValue = TPCLoyaltyRuleTools
				.calculateTransactionValueWithChecker(transactionSetter,
						TPCLProductCheck.createCheckerTreshold(rule), false);

		// The upper limit comes from the first type-10 parameter with a non-null Param2; if there
		// is none, it stays zero and no upper limit applies.
		for (TWebParamDiscountRule param : rule.getParamList()) {
			if (param.getParamType() == 10
					&& param.getParam2() != null) {
				transactionValueMax = TNumbersFactory.createNumber(param
						.getParam2());
				break;
			}
		}

		// The limit applies only when it is positive, and only a value strictly above it is
		// rejected.
		if (transactionValueMax.isPositive()) {
			if (transactionValue.compareTo(transactionValueMax) == 1) {
				coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_HIGH);
				return new TLoyaltyRuleCalculated();
			}
		}

		// A value equal to Number1 passes; only a smaller one sets TRANSACTIONVALUE_IS_TOO_LOW.
		if (transactionValue.compareTo(rule.getNumber1()) < 0) {
			coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.TRANSACTIONVALUE_IS_TOO_LOW);
			return new TLoyaltyRuleCalculated();
		}

		String couponCode = coupon.getCoupon().getCouponCode();
		// Re-reads the same five digits as checkCouponToRealization, so the discount rate equals
		// the coupon's value.
		couponValue = TNumbersFactory.createNumber(Integer.parseInt(couponCode
				.substring(couponCode.length() - 6, couponCode.length() - 1)));

		IPCLProductCheck checker = TPCLProductCheck.createChecker(rule, true);

		INumber value = TNumbersFactory.ZERO;

		String discountDesc = rule.getTextDiscount() != null ? rule
				.getTextDiscount() : "";

		ArrayList<TPCLRuleUsedItem> productUsedList = new ArrayList<TPCLRuleUsedItem>();

		// An item qualifies only while the controller still has quantity left for it, the rule's
		// checker accepts it, and it is not a package, prepaid or return item.
		for (int i = 0; i < transactionSetter.getItemsCount(); i++) {
			if (productUsedController.isMoreThanZero(i)
					&& checker.check(
							transactionSetter.isItemStorno(i),
							transactionSetter.getItemProductCode(i),
							transactionSetter.getItemBarcode(i),
							transactionSetter.getItemProductGroupId(i),
							transactionSetter
									.isItemPriceOpenOrOnlyDiscountFromCard(i))
					&& !transactionSetter.isItemPackage(i)
					&& !transactionSetter.isItemPrepaid(i)
					&& !transactionSetter.isItemReturn(i)) {
				INumber price = transactionSetter.getPrice(i).round(2);
				INumber basePrice = transactionSetter.getItemBasePrice(i).round(
						2);
				INumber quantity = transactionSetter.getItemQuantity(i);
	
				IDiscount discount = TDiscountFactory
						.createDiscountAdapter(IDiscount.DiscountType.RATE,
								couponValue);
	
				transactionSetter
						.addDiscount(
								i,
								TPCLDiscountFactory
										.createItemRule(
												rule.getRuleId(),
												TNumbersFactory.ZERO,
												discount,
												discountDesc,
												ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
												IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja),
								true, false, true);
	
				UUID productUUID = transactionSetter.getItemUUID(i);
				// The item's real discounted value, built from the quantity and the prices rounded
				// to two decimals, is what gets summed into the rule's total.
				INumber itemValue = TPCLoyaltyRuleTools.calculateRealDiscountedValue(
						transactionSetter, i, quantity, price, basePrice);
				productUsedList.add(TWebLoyaltyFactory.createPCLRuleUsedItem(i,
						productUUID,
						TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
						IDiscount.DiscountType.RATE, itemValue, couponValue,
						quantity, TNumbersFactory.ZERO));
	
				value = value.add(itemValue);
	
				// Zeroing the available quantity makes isMoreThanZero false for this item in later
				// rules.
				productUsedController.setAvailableQuantity(i, TNumbersFactory.ZERO);
			}
		}

		// A zero total, whether because no item qualified or because the discounted values sum to
		// zero, is reported as NO_ITEMS_TO_DISCOUNT and returns an empty result.
		if (value.isZero()) {
			coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT);
			return new TLoyaltyRuleCalculated();
		} else {
			coupon.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK);
			coupon.setValueUsed(couponValue);
			
			boolean cutLastProductUsed = false;
			
			// cutLastProductUsed is true only for this checker type and is handed to
			// TLoyaltyRuleCalculated unchanged.
			if (checker instanceof TPCLProductCheck.TLocCheckProductStornoAndPriceNotClosed) {
				cutLastProductUsed = true;
			}
			
			ArrayList<IPCLRuleUsed> buffForLoyaltyDesc = new ArrayList<IPCLRuleUsed>();

			// One description entry carries the total discounted value and the coupon percent,
			// passed twice, together with the per-item usage list.
			buffForLoyaltyDesc
					.add(TWebLoyaltyFactory
							.createRuleDescCouponRealization(
									rule,
									couponCode,
									coupon.getCoupon(),
									IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponProcentowyRealizacja,
									value, null, couponValue,
									couponValue, productUsedList));

			return new TLoyaltyRuleCalculated(buffForLoyaltyDesc,
					cutLastProductUsed);
		}
	}
}
