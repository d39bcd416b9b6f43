package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;

/**
 * program lojalnościowy - emisja i obsługa kuponów kwotowych i procentowych
 */
public class TPCLoyaltyRuleOfflineCoupon {
	/**
	 * Sprawdza czy reguła ma ustaloną wartość kuponu (number1).
	 * 
	 * @param rule
	 * @return
	 */
	public static boolean checkEmisjaKuponu(IWebLoyaltyDiscountRule rule){
		boolean result = true;
		
		// Only null counts as unset, so a zero value still passes.
		if (rule.getNumber1()==null){// wartość kuponu uzgodniona?
			result = false;
		}
		return result;
	}
	
	/**
	 * Zwraca opis wartości obniżenia odczytanej z kodów kuponów.<br>
	 * Jeśli kuponów jest więcej niż 1, kwoty są sumowane.
	 * 
	 * @param incomingCoupons 
	 * @return 
	 */
	public static String calculateCouponDiscountInfo(ISaleTransactionInfo.ILoyaltyDiscountCoupon[] incomingCoupons){
		// The value is read from the five characters that come before the last character of each
		// code. For "AB0012X" that gives "00120", which is 120. Codes shorter than 6 characters
		// throw, and so does a non-numeric slice.
		Integer value = 0;
		// With several coupons the amounts are summed and always shown in zł, whatever the coupon
		// type, so mixed types are not reported as percentages.
		if (incomingCoupons.length>1){
			for (ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon : incomingCoupons) {
				value += Integer.valueOf(
						coupon.getCouponCode().substring( 
								coupon.getCouponCode().length()-6, coupon.getCouponCode().length()-1)
							);
			}
			return value.toString()+" zł";
		}else if (incomingCoupons.length==1){
			value = Integer.valueOf(incomingCoupons[0].getCouponCode().substring( 
						incomingCoupons[0].getCouponCode().length()-6, incomingCoupons[0].getCouponCode().length()-1)
					);
			// A single coupon of any type other than RATE or VALUE falls through and returns an
			// empty string, as an empty array does.
			switch(incomingCoupons[0].getCouponType()){
				case RATE://%
					return value.toString()+" %";
				case VALUE://zł
					return value.toString()+" zł";
				default:
					break;
			}
		}
		return "";
	}
	
	
	/**
	 * ------------------------- EMISJA Kwotowa
	 *
	 * @param incomingRule
	 * @param discountSetter
	 * @param incomingRules
	 * @param eventJournal
	 * @param filterCoupons
	 */
	public static TPCLCouponEmissionCalculated emisjaKuponuKwotowegoOdParagonu(IWebLoyaltyDiscountRule incomingRule, ILoyaltyDiscountSetter discountSetter, IWebLoyaltyDiscountRule[] incomingRules, IEventJournal eventJournal, String filterCoupons){
		return TRuleCouponValue.emission( incomingRule, discountSetter,  incomingRules,  eventJournal,  filterCoupons);
	}


	/**
	 * ------------------------- EMISJA Procentowa
	 *
	 * @param incomingRule
	 * @param discountSetter
	 * @param incomingRules
	 * @param eventJournal
	 * @param filterCoupons
	 */
	public static TPCLCouponEmissionCalculated emisjaKuponuProcentowegoOdParagonu(IWebLoyaltyDiscountRule incomingRule, ILoyaltyDiscountSetter discountSetter, IWebLoyaltyDiscountRule[] incomingRules, IEventJournal eventJournal, String filterCoupons){
		return TRuleCouponPercent.emission( incomingRule, discountSetter,  incomingRules,  eventJournal,  filterCoupons);
	}


/**
 * ------------------------- OBSŁUGA kwotowa
 * W razie błędu zwracany jest pusty wynik.
 * 		 
 * @param incomingRule
 * @param discountSetter
 * @param isPromotionDiscount
 * @param productUsedController
 * @param incomingCoupons
 * @param eventJournal
 * @return
 */
	public static TLoyaltyRuleCalculated obslugaKuponuKwotowegoOdParagonu(IWebLoyaltyDiscountRule incomingRule, ILoyaltyDiscountSetter discountSetter, boolean isPromotionDiscount, TPCLPruductUsedController productUsedController, TPCLCouponCalculated[] incomingCoupons, IEventJournal eventJournal){
		
		TLoyaltyRuleCalculated result = null;
		
		// Only ELoyaltyException is caught. It is turned into an empty TLoyaltyRuleCalculated so
		// callers never get null from here, while other exceptions still propagate.
		try {
			result = TRuleCouponValue.realization( incomingRule, discountSetter, isPromotionDiscount, productUsedController, incomingCoupons, eventJournal);
		} catch (ELoyaltyException e) {
			e.printStackTrace();
			result = new TLoyaltyRuleCalculated();
		}
		return result;
	}
	
	/**
	 * ------------------------- OBSŁUGA procentowa
	 * W razie błędu zwracany jest pusty wynik.
	 * 
	 * @param incomingRule
	 * @param discountSetter
	 * @param productUsedController
	 * @param couponCalculated
	 * @return
	 */
	public static TLoyaltyRuleCalculated obslugaKuponuProcentowegoOdParagonu(IWebLoyaltyDiscountRule incomingRule, ILoyaltyDiscountSetter discountSetter, TPCLPruductUsedController productUsedController, TPCLCouponCalculated couponCalculated){

		TLoyaltyRuleCalculated result = null;
		
			// Same contract as the amount variant: an ELoyaltyException gives an empty result
			// instead of null.
			try {
				result = TRuleCouponPercent.realization( incomingRule, discountSetter, productUsedController, couponCalculated);
			} catch (ELoyaltyException e) {
				e.printStackTrace();
				result = new TLoyaltyRuleCalculated();
			}
		return result;
	}


	
	
}
