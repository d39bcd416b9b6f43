/*
 * Holds the settlement of one fiscal-printer transaction: for each payment form (card, cash,
 * check, coupon, credit, money transfer) an amount and a matching amount in a currency, plus
 * change, residual, total, currency code, currency rate and a default-currency flag. Code in the
 * same package fills it through the package-private setters, while other callers only read it
 * through the IFPPayment getters. Setters taking a BigDecimal wrap it into an INumber with
 * TNumbersFactory.createNumber, so amounts are read back as INumber. Until a setter runs, amounts
 * read as TNumbersFactory.ZERO, the rate as ONE, strings as empty, description arrays as empty and
 * the currency as the default one. No call order is required: each setter replaces one field
 * independently.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPPayment;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 *
 * Klasa zawierająca rozliczenie transakcji
 */
class TFPPayment implements IFPPayment {

  /**
   * Each amount below comes in two fields, a base one and an InCurrency one; the setters do not
   * derive one from the other through the rate, so a caller that sets one must set the other
   * itself if both are to agree.
   */
  private INumber locCard = TNumbersFactory.ZERO; //suma płatności kartą
  private String locCardCode = ""; //kod karty
  /**
   * Starts as an empty array rather than null, so a reader can loop over it when no card details
   * were set.
   */
  private IFPExtPaymentDescription[] locCardDescription = new IFPExtPaymentDescription[0]; // Tablica z opisem rozliczenia kartą
  private INumber locCardInCurrency = TNumbersFactory.ZERO;  //suma płatności kartą w walucie
  private INumber locCash = TNumbersFactory.ZERO;  //suma płatności gotówką
  private INumber locCashInCurrency = TNumbersFactory.ZERO;//suma płatności gotówką w walucie
  private INumber locChange = TNumbersFactory.ZERO;//reszta wydana
  private INumber locChangeInCurrency = TNumbersFactory.ZERO;  //reszta wydana w walucie
  private INumber locCheck = TNumbersFactory.ZERO;  //suma płatności czekiem
  private INumber locCheckInCurrency = TNumbersFactory.ZERO;  //suma płatności czekiem w walucie
  private String locCheckNumber = "";   // numer czeku
  private INumber locCoupon = TNumbersFactory.ZERO;  //suma płatności kuponem
  private IFPExtPaymentDescription[] locCouponDescription = new IFPExtPaymentDescription[0];  // Opis wykorzystania kuponu
  private INumber locCouponInCurrency = TNumbersFactory.ZERO;  //suma płatności kuponem w walucie
  private INumber locCredit = TNumbersFactory.ZERO;  //suma płatności kredytem
  private INumber locCreditInCurrency = TNumbersFactory.ZERO;  //suma płatności kredytem w walucie
  private String locCreditCardCode = ""; //kod karty kredytowej
  private String locCurrencyCode = "";  // Kod waluty
  /**
   * The rate defaults to ONE rather than ZERO, so an unset rate is neutral if used as a
   * multiplier.
   */
  private INumber locCurrencyRate = TNumbersFactory.ONE;  // Kurs waluty
  private INumber locMoneyTransfer = TNumbersFactory.ZERO;  //suma płatności przelewem
  private INumber locMoneyTransferInCurrency = TNumbersFactory.ZERO;  //suma płatności przelewem w walucie
  private INumber locResidual = TNumbersFactory.ZERO;//Reszta do wydania
  private INumber locResidualInCurrency = TNumbersFactory.ZERO;//Reszta do wydania w walucie
  /**
   * Transaction total in the base amount; it is stored as given and not summed from the payment
   * fields.
   */
  private INumber locTotal = TNumbersFactory.ZERO;
  private INumber locTotalInCurrency = TNumbersFactory.ZERO;
  /**
   * True until setIsDefaultCurrency is called; nothing here changes it when a currency code or
   * rate is set.
   */
  private boolean locIsDefaultCurrency = true;


  TFPPayment() {
  }

  @Override
  public INumber getCard() {
    return locCard;
  }

  void setCard(BigDecimal aCard) {
    locCard = TNumbersFactory.createNumber(aCard);
  }

  @Override
  public String getCardCode() {
    return locCardCode;
  }

  void setCardCode(String aCardCode) {
    // new String copies the text; a null argument throws NullPointerException and the previous
    // code stays in place.
    locCardCode = new String(aCardCode);
  }

  @Override
  public IFPExtPaymentDescription[] getCardDescription() {
    return locCardDescription;
  }

  void setCardDescription(IFPExtPaymentDescription[] aCardDescription) {
    // The array is kept by reference, not copied, so later changes to the caller's array show
    // through getCardDescription; a null argument is stored and then returned as null.
    locCardDescription = aCardDescription;
  }

  @Override
  public INumber getCardInCurrency() {
    return locCardInCurrency;
  }

  void setCardInCurrency(BigDecimal aCardInCurrency) {
    locCardInCurrency = TNumbersFactory.createNumber(aCardInCurrency);
  }

  @Override
  public INumber getCash() {
    return locCash;
  }

  void setCash(BigDecimal aCash) {
    locCash = TNumbersFactory.createNumber(aCash);
  }

  @Override
  public INumber getCashInCurrency() {
    return locCashInCurrency;
  }

  void setCashInCurrency(BigDecimal aCashInCurrency) {
    locCashInCurrency = TNumbersFactory.createNumber(aCashInCurrency);
  }

  @Override
  public INumber getChange() {
    return locChange;
  }

  void setChange(BigDecimal aChange) {
    locChange = TNumbersFactory.createNumber(aChange);
  }

  @Override
  public INumber getChangeInCurrency() {
    return locChangeInCurrency;
  }

  void setChangeInCurrency(BigDecimal aChangeInCurrency) {
    locChangeInCurrency = TNumbersFactory.createNumber(aChangeInCurrency);
  }

  @Override
  public INumber getCheck() {
    return locCheck;
  }

  void setCheck(BigDecimal aCheck) {
    locCheck = TNumbersFactory.createNumber(aCheck);
  }

  @Override
  public INumber getCheckInCurrency() {
    return locCheckInCurrency;
  }

  void setCheckInCurrency(BigDecimal aCheckInCurrency) {
    locCheckInCurrency = TNumbersFactory.createNumber(aCheckInCurrency);
  }

  @Override
  public String getCheckNumber() {
    return locCheckNumber;
  }

  void setCheckNumber(String aCheckNumber) {
    // As with the other string setters, a null check number throws NullPointerException before the
    // field changes.
    locCheckNumber = new String(aCheckNumber);
  }

  @Override
  public INumber getCoupon() {
    return locCoupon;
  }

  void setCoupon(BigDecimal aCoupon) {
    locCoupon = TNumbersFactory.createNumber(aCoupon);
  }

  @Override
  public IFPExtPaymentDescription[] getCouponDescription() {
    return locCouponDescription;
  }

  void setCouponDescription(IFPExtPaymentDescription[] aCouponDescription) {
    // Stored by reference like the card description array; getCouponDescription returns this same
    // array object.
    locCouponDescription = aCouponDescription;
  }

  @Override
  public INumber getCouponInCurrency() {
    return locCouponInCurrency;
  }

  void setCouponInCurrency(BigDecimal aCouponInCurrency) {
    locCouponInCurrency = TNumbersFactory.createNumber(aCouponInCurrency);
  }

  @Override
  public INumber getCredit() {
    return locCredit;
  }

  void setCredit(BigDecimal aCredit) {
    locCredit = TNumbersFactory.createNumber(aCredit);
  }

  @Override
  public String getCreditCardCode() {
    return locCreditCardCode;
  }

  void setCreditCardCode(String aCreditCardCode) {
    locCreditCardCode = new String(aCreditCardCode);
  }

  @Override
  public INumber getCreditInCurrency() {
    return locCreditInCurrency;
  }

  void setCreditInCurrency(BigDecimal aCreditInCurrency) {
    locCreditInCurrency = TNumbersFactory.createNumber(aCreditInCurrency);
  }

  @Override
  public String getCurrencyCode() {
    return locCurrencyCode;
  }

  void setCurrencyCode(String aCurrencyCode) {
    // Only the code is stored; the rate is set separately through setCurrencyRate.
    locCurrencyCode = new String(aCurrencyCode);
  }

  @Override
  public INumber getCurrencyRate() {
    return locCurrencyRate;
  }

  void setCurrencyRate(BigDecimal aCurrencyRate) {
    // Replaces the initial ONE with the given rate wrapped as an INumber.
    locCurrencyRate = TNumbersFactory.createNumber(aCurrencyRate);
  }

  @Override
  public INumber getMoneyTransfer() {
    return locMoneyTransfer;
  }

  void setMoneyTransfer(BigDecimal aMoneyTransfer) {
    locMoneyTransfer = TNumbersFactory.createNumber(aMoneyTransfer);
  }

  @Override
  public INumber getMoneyTransferInCurrency() {
    return locMoneyTransferInCurrency;
  }

  void setMoneyTransferInCurrency(BigDecimal aMoneyTransferInCurrency) {
    locMoneyTransferInCurrency = TNumbersFactory.createNumber(aMoneyTransferInCurrency);
  }

  @Override
  public INumber getResidual() {
    return locResidual;
  }

  void setResidual(BigDecimal aResidual) {
    locResidual = TNumbersFactory.createNumber(aResidual);
  }

  @Override
  public INumber getResidualInCurrency() {
    return locResidualInCurrency;
  }

  void setResidualInCurrency(BigDecimal aResidualInCurrency) {
    locResidualInCurrency = TNumbersFactory.createNumber(aResidualInCurrency);
  }

  @Override
  public INumber getTotal() {
    return locTotal;
  }

  void setTotal(BigDecimal aTotal) {
    locTotal = TNumbersFactory.createNumber(aTotal);
  }

  @Override
  public INumber getTotalInCurrency() {
    return locTotalInCurrency;
  }

  void setTotalInCurrency(BigDecimal aTotalInCurrency) {
    locTotalInCurrency = TNumbersFactory.createNumber(aTotalInCurrency);
  }

  @Override
  public boolean isDefaultCurrency() {
    return locIsDefaultCurrency;
  }

  void setIsDefaultCurrency(Boolean aIsDefaultCurrency) {
    // The Boolean argument is unboxed on assignment, so passing null throws NullPointerException
    // and leaves the flag unchanged.
    locIsDefaultCurrency = aIsDefaultCurrency;
  }
}
