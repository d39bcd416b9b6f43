package pl.com.galnolix.cardpayment;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Contract between the sale screen and a card payment plugin: the plugin reads the request values
 * and writes the outcome back through the setters.
 */
public interface ICardPaymentEditor {

	/**
	 * Selects which operation the plugin performs; getAmount is meaningful for sale and refund.
	 */
	public static enum CP_Direction{
		CPD_Sale,
		CPD_Refund,
		CPD_DayReport,
		CPD_LastTransaction,
	}
	
	public String getAppName();
	public String getAppVersion();
	public IDateTime getAppDate();
	
	public CP_Direction getDirection();
	public INumber getAmount();

	public int getPOSNumber();
	public int getPOSTransactionNumber();
	public int getCashierNumber();
	public String getCashierName();
	
	/**
	 * Informacje o sklepie
	 * @return Obiekt IShopInfo
	 */
	public IShopInfo getShopInfo();
	
	/**
	 * Metoda używana do wymuszenia zakończenia transakji
	 */
	public boolean isSessionFinished();
	/**
	 * Setting true makes the caller treat the transaction as finished, even when the plugin has
	 * not completed its own flow.
	 */
	public void setSessionFinished(boolean bSessionFinished);

	
	public boolean isAcceptance();
	/**
	 * Acceptance, account number, declined message and service name are the results the plugin
	 * reports back to the caller.
	 */
	public void setAcceptance(boolean bAcceptance);

	public String getAccountNumber();
	public void setAccountNumber(String astrAccountNumber);

	public String getDeclinedMessage();
	public void setDeclinedMessage(String astrDeclinedMessage);

	public String getServiceName();
	public void setServiceName(String serviceName);

	
	/**
	 * Informacja czy transakcja powinna być przeprowadzona ręcznie
	 */
	public boolean getManualSale();

	/**
	 * Kwota wypłacanej gotówki przy płatności kartą
	 * 
	 * @return Zwraca kwotę gotówki
	 */
	public INumber getAmountCashback();
	/**
	 * Ustawia kwotę wypłacanej gotówki przy płatności kartą
	 * 
	 * @param amountCashback Kwota gotówki
	 */
	public void setAmountCashback(INumber amountCashback);
	/**
	 *  Dane dodatkowe transakcji dla sprzedaży
	 * @return Obiekt ISaleTransactionInfo
	 */
	public ISaleTransactionInfo getSaleTransactionInfo();
	
}
