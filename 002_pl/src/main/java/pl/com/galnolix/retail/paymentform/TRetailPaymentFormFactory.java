package pl.com.galnolix.retail.paymentform;

import javax.swing.table.TableModel;

import pl.com.galnolix.cardpayment.ICardPaymentServiceInfo;
import pl.com.galnolix.service.IServiceInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * {@link TRetailPaymentFormFactory} do obsługi rodzajów formy płatności obiektu 
 * formy płatności
 */
public class TRetailPaymentFormFactory {
  
  /**
   * Klasa zawierająca stale rodzju formy płatności
   */
  public static class PaymentFormType {
  	/**
  	 * Forma płatności - gotówka
  	 */
  	public static final int Cash = 0;
  	/**
  	 * Forma płatności - Kredyt kupiecki
  	 */
  	public static final int Credit = 1;
  	/**
  	 * Forma płatności - Karta platnicza
  	 */
  	public static final int Card = 2;
  	/**
  	 * Forma płatności - treki
  	 */
  	public static final int Check = 3;    
  	/**
  	 * Forma płatności - kupon
  	 */
  	public static final int Coupon = 4;
  	/**
  	 * Forma płatności - przelew(tramsfer)
  	 */
  	public static final int MoneyTransfer = 5;
    /**
     * Forma platosci - inna
     */
  	public static final int Other = 6;
  }    

  /**
   * A new form not yet stored; the list editor adds it only after acceptChanges, and deleting it
   * sends nothing to the database.
   */
  public static IPaymentForm createPaymentForm() {
  	return new TPaymentForm();
  }

  public static IPaymentForm createPaymentForm(UdrStruct formPayByUdr) {
  	return new TPaymentForm(formPayByUdr);
  }

  /**
   * The flags and service lists go into every editor, so one list editor hands the same options to
   * all its item editors.
   */
  public static IPaymentFormEditor createPaymentFormEditor(
  		IPaymentForm payment,
  		boolean isExternalIdSupported,
  		boolean isServiceNameSupported, 
  		ICardPaymentServiceInfo[] cardSrvInfo, 
  		IServiceInfo[] couponSrvInfo) {
  	return new TPaymentFormEditor(
  	    payment, 
  	    isExternalIdSupported, 
  	    isServiceNameSupported, 
  	    cardSrvInfo, 
  	    couponSrvInfo);
  }

  /**
   * Reads the whole iterator at once, so any UdrException becomes
   * PaymentFormInvalidParameterException before the editor exists.
   */
  public static IPaymentFormListEditor createPaymentFormListEditor(
  		UdrClosableIterator iter, 
  		IPaymentFormListEditor.PaymentFormListActions actions, 
  		boolean isListReadOnly,
  		boolean isExternalIdSupported,
  		boolean isServiceNameSupported, 
  		ICardPaymentServiceInfo[] cardSrvInfo, 
  		IServiceInfo[] couponSrvInfo) 
  throws PaymentFormInvalidParameterException {
  	return new TPaymentFormListEditor(
  			iter, 
  			actions, 
  			isListReadOnly,
  			isExternalIdSupported,
  			isServiceNameSupported, 
  			cardSrvInfo, 
  			couponSrvInfo);
  }

  
  /**
   * Takes three language strings that are passed on unchanged to the table model.
   */
  public static TableModel createPaymentFormListTableModel(
  		IPaymentFormListEditor tab,
      String lang1,
      String lang2,
      String lang3) {
  	return new TPaymentFormListTableModel(tab, lang1, lang2, lang3);
  }
  
  /**
   * Konwertuje wartość {@code int } na obiekt typu {@link IPaymentForm.PaymentType}
   * <p>Mapowanie wartości</p>
   * <ul>
   * <li> {@link PaymentFormType#Cash}=>{@link IPaymentForm.PaymentType#CASH}
   * <li> {@link PaymentFormType#Coupon}=>{@link IPaymentForm.PaymentType#COUPON}
   * <li> {@link PaymentFormType#Credit}=>{@link IPaymentForm.PaymentType#CREDIT}
   * <li> {@link PaymentFormType#Card}=>{@link IPaymentForm.PaymentType#CARD}
   * <li> {@link PaymentFormType#Check}=>{@link IPaymentForm.PaymentType#CHECK}
   * <li> {@link PaymentFormType#MoneyTransfer}=>{@link IPaymentForm.PaymentType#MONEY_TRANSFER}
   * <li> {@link PaymentFormType#Other}=>{@link IPaymentForm.PaymentType#OTHER}
   * </ul>
   * @param typ rodzaj płatności
   * @return rodzaj płatności jako {@link IPaymentForm.PaymentType}
   */
  public static IPaymentForm.PaymentType convertPaymentType(int typ) {
  	// Codes outside 0 to 6 fall back to CASH, so an unknown stored type is read as cash and cannot
  	// be told apart from it afterwards.
  	switch (typ) {
  	case PaymentFormType.Cash:
      return IPaymentForm.PaymentType.CASH;
    case PaymentFormType.Coupon:
      return IPaymentForm.PaymentType.COUPON;
    case PaymentFormType.Credit:
      return IPaymentForm.PaymentType.CREDIT;
    case PaymentFormType.Card:
      return IPaymentForm.PaymentType.CARD;
    case PaymentFormType.Check:
      return IPaymentForm.PaymentType.CHECK;
    case PaymentFormType.MoneyTransfer:
      return IPaymentForm.PaymentType.MONEY_TRANSFER;
    case PaymentFormType.Other:
      return IPaymentForm.PaymentType.OTHER;      
    default:
      return IPaymentForm.PaymentType.CASH;
    }
  }
  
  /**
   * Konwertuje wartość {@link IPaymentForm.PaymentType } na obiekt liczby całkowitej
   * <p>Mapowanie wartości</p>
   * <ul>
   * <li>{@link IPaymentForm.PaymentType#CASH}=>{@link PaymentFormType#Cash}
   * <li>{@link IPaymentForm.PaymentType#COUPON}=>{@link PaymentFormType#Coupon}
   * <li>{@link IPaymentForm.PaymentType#CREDIT}=>{@link PaymentFormType#Credit}
   * <li>{@link IPaymentForm.PaymentType#CARD}=>{@link PaymentFormType#Card}
   * <li>{@link IPaymentForm.PaymentType#CHECK}=>{@link PaymentFormType#Check}
   * <li>{@link IPaymentForm.PaymentType#MONEY_TRANSFER}=>{@link PaymentFormType#MoneyTransfer}
   * <li>{@link IPaymentForm.PaymentType#OTHER}=>{@link PaymentFormType#Other}
   * </ul>
   * @param typ rodzaj płatności jako {@link IPaymentForm.PaymentType}
   * @return wartość liczbowa rodzaju płatności
   */
  public static int convertPaymentType(IPaymentForm.PaymentType typ) {
    // A null typ throws NullPointerException in the switch; the default branch only covers enum
    // values added later, which then map to Cash.
    switch(typ) {
      case CASH:
      	return PaymentFormType.Cash;
      case COUPON:
        return PaymentFormType.Coupon;
      case CREDIT:
        return PaymentFormType.Credit;
      case CARD:
        return PaymentFormType.Card;
      case CHECK:
        return PaymentFormType.Check;
      case MONEY_TRANSFER:
        return PaymentFormType.MoneyTransfer;
      case OTHER:
        return PaymentFormType.Other;        
      // Keeps the two conversions symmetric for the seven known types: int to enum and back gives
      // the same code, for example 5 to MONEY_TRANSFER to 5.
      default:
        return PaymentFormType.Cash;
    }
  }
}
