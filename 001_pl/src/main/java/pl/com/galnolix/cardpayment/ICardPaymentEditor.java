/*
 * Data exchanged with one card payment run. The sale data (direction, amount, cashback, terminal
 * and cashier numbers, shop, sale info) has only getters. Session finished, acceptance, account
 * number, declined message and service name have setters, so a payment run can write its outcome
 * back into the same object.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICardPaymentEditor
{
	/**
	 * Tells whether the amount is charged as a sale or returned as a refund.
	 */
	public enum CP_Direction{CPD_Sale, CPD_Refund};

	public CP_Direction	getDirection			();
	public INumber		getAmount				();
	public int			getPOSNumber			();				 
	public int			getPOSTransactionNumber	();				
	public int			getCashierNumber		();
	public String		getCashierName			();
	public IShopInfo	getShopInfo				();
	
	public        	boolean			isSessionFinished		();
	public        	void				setSessionFinished		(boolean value);

	public          boolean			isAcceptance				();
	public          void				setAcceptance			(boolean value);

	public          String			getAccountNumber		();
	public          void				setAccountNumber		(String value);

	public          String			getDeclinedMessage		();
	public          void				setDeclinedMessage		(String value);

  public          String      getServiceName        ();
  public          void        setServiceName        (String value);
  
  public          boolean     getManualSale         ();
  
  public          INumber     getAmountCashback     ();
  public          ISaleTransactionInfo getSaleTransactionInfo();

}
