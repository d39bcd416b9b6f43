/*
 * Collects how a receipt was paid: an amount and an amount in currency for each tender (card,
 * cash, check, coupon, credit, money transfer, residual), plus change, total, currency code and
 * rate. The package-private setters fill the object and the public IFPPayment getters read it
 * back, so a caller in the package must call the setters before the object is handed out. Every
 * BigDecimal setter stores the value converted by TNumbersFactory.createNumber. Fields left unset
 * keep their start values, and the seven ByCashierInCurrency getters always return ZERO.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPPayment implements IFPPayment {
	/**
	 * Every amount field starts at the shared ZERO constant, so a getter called before its setter
	 * returns ZERO, not null.
	 */
	private INumber locCard = TNumbersFactory.ZERO;
	private String locCardCode = "";
	/**
	 * Starts as an empty array, not null, so callers can loop over the descriptions of a payment
	 * that has none.
	 */
	private IFPExtPaymentDescription[] locCardDescription = new IFPExtPaymentDescription[0];
	private INumber locCardInCurrency = TNumbersFactory.ZERO;
	private INumber locCash = TNumbersFactory.ZERO;
	private INumber locCashInCurrency = TNumbersFactory.ZERO;
	private INumber locChange = TNumbersFactory.ZERO;
	private INumber locChangeInCurrency = TNumbersFactory.ZERO;
	private INumber locCheck = TNumbersFactory.ZERO;
	private INumber locCheckInCurrency = TNumbersFactory.ZERO;
	private String locCheckNumber = "";
	private INumber locCoupon = TNumbersFactory.ZERO;
	private IFPExtPaymentDescription[] locCouponDescription = new IFPExtPaymentDescription[0];
	private INumber locCouponInCurrency = TNumbersFactory.ZERO;
	private INumber locCredit = TNumbersFactory.ZERO;
	private INumber locCreditInCurrency = TNumbersFactory.ZERO;
	private String locCreditCardCode = "";
	private String locCurrencyCode = "";
	/**
	 * The rate is the only amount that starts at ONE instead of ZERO.
	 */
	private INumber locCurrencyRate = TNumbersFactory.ONE;
	private INumber locMoneyTransfer = TNumbersFactory.ZERO;
	private INumber locMoneyTransferInCurrency = TNumbersFactory.ZERO;
	private INumber locResidual = TNumbersFactory.ZERO;
	private INumber locResidualInCurrency = TNumbersFactory.ZERO;
	private INumber locTotal = TNumbersFactory.ZERO;
	private INumber locTotalInCurrency = TNumbersFactory.ZERO;
	/**
	 * Stays true unless setIsDefaultCurrency is called.
	 */
	private boolean locIsDefaultCurrency = true;

	@Override
	public INumber getCard() {
		// Returns the stored INumber itself; each setter swaps in a new INumber instead of
		// changing the old one.
		return locCard;
	}

	void setCard(BigDecimal value) {
		// A BigDecimal such as 25.50 is stored as the INumber that createNumber builds from it;
		// the card amount and the card amount in currency are set by separate calls and are not
		// linked.
		locCard = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public String getCardCode() {
		return locCardCode;
	}

	void setCardCode(String code) {
		// new String throws NullPointerException on a null code; the same holds for
		// setCheckNumber, setCreditCardCode and setCurrencyCode.
		locCardCode = new String(code);
	}
	
	@Override
	public IFPExtPaymentDescription[] getCardDescription() {
		return locCardDescription;
	}

	void setCardDescription(IFPExtPaymentDescription[] locCardDescription) {
		// Stores the caller's array reference, and getCardDescription returns that same array, so
		// later changes to its elements by either side show up in this payment.
		this.locCardDescription = locCardDescription;
	}
	
	@Override
	public INumber getCardInCurrency() {
		return locCardInCurrency;
	}

	void setCardInCurrency(BigDecimal value) {
		locCardInCurrency = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public INumber getCash() {
		return locCash;
	}

	void setCash(BigDecimal value) {
		locCash = TNumbersFactory.createNumber(value);
	}

	@Override
	public INumber getCashInCurrency() {
		return locCashInCurrency;
	}

	void setCashInCurrency(BigDecimal value) {
		locCashInCurrency = TNumbersFactory.createNumber(value);
	}

	@Override
	public INumber getChange() {
		return locChange;
	}

	void setChange(BigDecimal value) {
		locChange = TNumbersFactory.createNumber(value);
	}

	@Override
	public INumber getChangeInCurrency() {
		return locChangeInCurrency;
	}

	void setChangeInCurrency(BigDecimal value) {
		locChangeInCurrency = TNumbersFactory.createNumber(value);
	}

	@Override
	public INumber getCheck() {
		return locCheck;
	}

	void setCheck(BigDecimal value) {
		locCheck = TNumbersFactory.createNumber(value);
	}

	@Override
	public INumber getCheckInCurrency() {
		return locCheckInCurrency;
	}

	void setCheckInCurrency(BigDecimal value) {
		locCheckInCurrency = TNumbersFactory.createNumber(value);
	}

	@Override
	public String getCheckNumber() {
		return locCheckNumber;
	}

	void setCheckNumber(String number) {
		locCheckNumber = new String(number);
	}

	@Override
	public INumber getCoupon() {
		return locCoupon;
	}

	void setCoupon(BigDecimal value) {
		locCoupon = TNumbersFactory.createNumber(value);
	}

	@Override
	public IFPExtPaymentDescription[] getCouponDescription() {
		return locCouponDescription;
	}

	void setCouponDescription(IFPExtPaymentDescription[] locCouponDescription) {
		// Like setCardDescription, keeps the caller's array without copying it.
		this.locCouponDescription = locCouponDescription;
	}

	@Override
	public INumber getCouponInCurrency() {
		return locCouponInCurrency;
	}

	void setCouponInCurrency(BigDecimal value) {
		locCouponInCurrency = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public INumber getCredit() {
		return locCredit;
	}

	void setCredit(BigDecimal value) {
		locCredit = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public String getCreditCardCode() {
		return locCreditCardCode;
	}

	void setCreditCardCode(String code) {
		locCreditCardCode = new String(code);
	}
	
	@Override
	public INumber getCreditInCurrency() {
		return locCreditInCurrency;
	}

	void setCreditInCurrency(BigDecimal value) {
		locCreditInCurrency = TNumbersFactory.createNumber(value);
	}

	@Override
	public String getCurrencyCode() {
		return locCurrencyCode;
	}

	void setCurrencyCode(String code) {
		locCurrencyCode = new String(code);
	}
	
	@Override
	public INumber getCurrencyRate() {
		return locCurrencyRate;
	}

	void setCurrencyRate(BigDecimal value) {
		// Only this setter changes the rate; no setter here recomputes the in-currency amounts
		// from it.
		locCurrencyRate = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public INumber getMoneyTransfer() {
		return locMoneyTransfer;
	}

	void setMoneyTransfer(BigDecimal value) {
		locMoneyTransfer = TNumbersFactory.createNumber(value);
	}

	@Override
	public INumber getMoneyTransferInCurrency() {
		return locMoneyTransferInCurrency;
	}

	void setMoneyTransferInCurrency(BigDecimal value) {
		locMoneyTransferInCurrency = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public INumber getResidual() {
		return locResidual;
	}

	void setResidual(BigDecimal value) {
		locResidual = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public INumber getResidualInCurrency() {
		return locResidualInCurrency;
	}

	void setResidualInCurrency(BigDecimal value) {
		locResidualInCurrency = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public INumber getTotal() {
		return locTotal;
	}

	void setTotal(BigDecimal value) {
		locTotal = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public INumber getTotalInCurrency() {
		return locTotalInCurrency;
	}

	void setTotalInCurrency(BigDecimal value) {
		locTotalInCurrency = TNumbersFactory.createNumber(value);
	}
	
	@Override
	public boolean isDefaultCurrency() {
		return locIsDefaultCurrency;
	}

	void setIsDefaultCurrency(Boolean isDefault) {
		// The Boolean argument is unboxed on assignment, so passing null throws
		// NullPointerException.
		locIsDefaultCurrency = isDefault;
	}

	@Override
	public INumber getCardByCashierInCurrency() {
		// Returns the shared ZERO constant no matter what the setters stored; the other
		// ByCashierInCurrency getters below do the same.
		return TNumbersFactory.ZERO;
	}

	@Override
	public INumber getMoneyTransferByCashierInCurrency() {
		return TNumbersFactory.ZERO;
	}

	@Override
	public INumber getCashByCashierInCurrency() {
		return TNumbersFactory.ZERO;
	}

	@Override
	public INumber getCreditByCashierInCurrency() {
		return TNumbersFactory.ZERO;
	}

	@Override
	public INumber getCouponByCashierInCurrency() {
		return TNumbersFactory.ZERO;
	}

	@Override
	public INumber getCheckByCashierInCurrency() {
		return TNumbersFactory.ZERO;
	}

	@Override
	public INumber getResidualByCashierInCurrency() {
		return TNumbersFactory.ZERO;
	}

}
