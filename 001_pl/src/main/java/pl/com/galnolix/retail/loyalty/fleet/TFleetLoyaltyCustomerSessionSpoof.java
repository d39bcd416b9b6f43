/*
 * Stands in for a loyalty customer session that accepts the given customer without any card check.
 * It reports the session as accepted with no rejection reason, gives no default discount, and
 * leaves every discount, payment and receipt callback empty. Manual discounts passed in are
 * dropped, so the getters always report none. Account information comes from the customer-only
 * TFleetLoyaltyAccountInfo, which carries no fleet data.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/******************************************************************************************************************
 * Udaje sesję ze zweryfikowanym klientem - jakakolwiek karta "klienta" jest w porządku
 *****************************************************************************************************************/
class TFleetLoyaltyCustomerSessionSpoof implements ILoyaltyCustomerSession
{

	/**
	 * customer must be non-null, because getCustomerName here and the account info's
	 * getCustomerName both call getName on it.
	 */
	public TFleetLoyaltyCustomerSessionSpoof(ICustomer customer) 
	{
		this.customer = customer;
	}

	/** Klient */
	private final ICustomer customer;

	@Override
	public void calculateDiscount(ILoyaltyDiscountSetter discountSetter) { }

	@Override
	public void calculateDiscountChangedLines(
			ILoyaltyDiscountSetter discountSetter, int[] indexes) { }

	@Override
	public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter discountSetter) { }

	@Override
	public ILoyaltyPointsSession createPointsSession(UdrIdentifier pointsCustomerID, 
			ISaleTransactionInfo transactionInfo) {
		// Both arguments are ignored, and a new points session is created on each call.
		return new TFleetLoyaltyPointsSession();
	}

	@Override
	public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
		// Builds a new customer-only account object on each call, so fleet name, limit and plate
		// come back empty or zero and there are no messages.
		return new TFleetLoyaltyAccountInfo(customer);
	}

	@Override
	public ICustomerCardInfo getCardInfo() {
		// No card info is available, since the session was created from a customer alone.
		return null;
	}

	@Override
	public String getCustomerName() throws ELoyaltyException {
		return customer.getName();
	}

	@Override
	public INumber getDefaultDiscountRate() throws ELoyaltyException {
		return TNumbersFactory.ZERO;
	}

	@Override
	public String getRejectionReason() {
		return "";
	}

	@Override
	public boolean isAccepted() throws ELoyaltyException {
		// Always true, matching the empty rejection reason above.
		return true;
	}

	@Override
	public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType type,
			INumber discount) {
		// Any additional discount type and amount is allowed.
		return true;
	}

	@Override
	public boolean isCustomerInfo() {
		return false;
	}

	@Override
	public boolean isSaveOnlyAsWZ() {
		return false;
	}

	@Override
	public void notifyPaymentFormUsed(IPaymentForm.PaymentType paymentForm,
			String changeCardCode,
			ILoyaltyDiscountSetter discountSetter) { }

	@Override
	public void receiptCompleted(boolean cancelled,
			ISaleTransactionInfo transactionInfo) { }

	@Override
	public void transactionVerify(ISaleTransactionInfo transactionInfo)
			throws ELoyaltyException { }

	@Override
	public int getCustomerDefaultPriceLevel() {
		return -1;
	}

	@Override
	public boolean receiptSubtotal(ILoyaltyDiscountSetter discountSetter) {
		return false;
	}

	/**
	 * The discount is discarded, so getManualDiscount and isManualDiscountSet never reflect it.
	 */
	@Override
	public void setManualDiscount(IDiscount manualDiscount)
			throws ELoyaltyException {	}

	@Override
	public IDiscount getManualDiscount() {
		// A fresh NONE discount of zero is built on each call, matching isManualDiscountSet
		// returning false.
		return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
	}

	@Override
	public void setManualItemDiscount(int index, IDiscount manualDiscount)
			throws ELoyaltyException { }

	@Override
	public boolean isManualDiscountOverride() {
		return false;
	}

	@Override
	public boolean isManualDiscountSet() {
		return false;
	}

	@Override
	public boolean isDiscountRulesDisabled() {
		return false;
	}

	@Override
	public void setDiscountRulesDisabled(boolean newState) { }

}
