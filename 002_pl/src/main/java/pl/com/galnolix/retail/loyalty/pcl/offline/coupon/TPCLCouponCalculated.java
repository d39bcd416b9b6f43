/*
 * Holds the outcome of checking one loyalty discount coupon: the coupon itself, its type and
 * status, whether verification has run, and the discount value together with the part already
 * used. Every field except the coupon starts as UNKOWN, false or ZERO and is filled in later
 * through setters by the code that evaluates the coupon. getStatusAsString turns the status into a
 * Polish message for display.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa obsługuje informacje o kuponach dla programu lojalnościowego
 */
public class TPCLCouponCalculated implements ILoyaltyCouponCalculated{
	/** kupon, którego dotyczą wyliczenia */
	private ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon;
	/** status kuponu */
	private TPCLoyaltyCouponStatus status = TPCLoyaltyCouponStatus.UNKOWN;
	/** typ kuponu */
	private TPCLoyaltyCouponType couponType = TPCLoyaltyCouponType.UNKOWN;
	/** 
	 * TRUE:  kupon został sprawdzony <p>
	 * FALSE: sprawdzenie jeszcze nie wykonywane
	 */
	private boolean isCouponVerified = false;
	/** wykorzystana wartość obniżenia */
	private INumber valueUsed  = TNumbersFactory.ZERO;
	/** wartość obniżenia */
	private INumber value  = TNumbersFactory.ZERO;
	
	/**
	 * The coupon is the only value fixed at construction and is stored without a null check;
	 * getRuleId relies on it.
	 */
	public TPCLCouponCalculated(ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon){
		this.coupon = coupon;
	}
	

	@Override
	public ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon() {
		return coupon;
	}

	@Override
	public void setCouponType(TPCLoyaltyCouponType couponType) {
		this.couponType = couponType;
	}

	@Override
	public TPCLoyaltyCouponType getCouponType() {
		return couponType;
	}
	
	@Override
	public TPCLoyaltyCouponStatus getStatus() {
		return status;
	}
	
	@Override
	public String getStatusAsString(){
		// UNKOWN is shown as a dash, while any status without a case here falls through to the
		// default and yields an empty string.
		switch (status) {
		case UNKOWN: return "-";
		case NO_ITEMS_TO_DISCOUNT: return "Brak pozycji do z rabatowania";
		case RULE_NOT_FIND: return "Nie znaleziono reguły";
		case TRANSACTIONVALUE_IS_TOO_HIGH: return "Za duża wartość transakcji";
		case TRANSACTIONVALUE_IS_TOO_LOW: return "Za mała wartość transakcji";
		case WRONG_CODE: return "Nie rozpoznany kod";

		default:
			break;
		}
		
		return "";
	}
	
	@Override
	public void setStatus(TPCLoyaltyCouponStatus status) {
		this.status = status;
	}

	public boolean isCouponVerified() {
		return isCouponVerified;
	}

	public void setCouponVerified(boolean isCouponVerified) {
		this.isCouponVerified = isCouponVerified;
	}
	
	/**
	 * Setters store the reference as passed, so passing null replaces the ZERO default with null.
	 */
	@Override
	public void setValue(INumber value){
		this.value = value;
	}
	
	@Override
	public INumber getValue() {
		return value;
	}
	
	@Override
	public void setValueUsed(INumber valueUsed){
		this.valueUsed = valueUsed;
	}
	
	@Override
	public INumber getValueUsed() {
		return valueUsed;
	}


	@Override
	public Integer getRuleId() {
		
		// The rule id is not kept here but read from the wrapped coupon on each call.
		return coupon.getRuleId();
	}
}
