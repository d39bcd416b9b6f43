/*
 * Value object for one points payment, passed to the loyalty discount setter interface. It holds
 * the points used, the monetary value, the rule name and an external id.
 */
package pl.com.galnolix.coupons.pcl.payments;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;

class TPCLPointsPayment implements ILoyaltyDiscountSetter.ILoyaltyPointsPayments {
	
	
	private INumber pointsValue;
	private INumber value;
	private String ruleName = "";
	private String externalId = "";

	/**
	 * The amount argument is stored as value and returned by getValue. The arguments are stored
	 * exactly as given, with no checks.
	 */
	public TPCLPointsPayment(INumber pointsValue, INumber amount, String ruleName, String externalId) {
		this.pointsValue = pointsValue;
		this.value = amount;
		this.ruleName = ruleName;
		this.externalId = externalId;
	}

	@Override
	public INumber getPointsValue() {
		return pointsValue;
	}

	@Override
	public INumber getValue() {
		return value;
	}

	@Override
	public String getRuleName() {
		return ruleName;
	}

	@Override
	public String getExternalId() {
		return externalId;
	}
}
