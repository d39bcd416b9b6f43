/*
 * Holds the data for one card payment run and its outcome. The constructor fixes the sale data in
 * final fields. The outcome fields start as false or an empty string and change only through the
 * setters. Instances are made by TCardPaymentFactory.createCardPaymentEditor and used through
 * ICardPaymentEditor.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TCardPaymentEditor implements ICardPaymentEditor
{
	/*FIELDS.
	 * 
	 */
	private final ICardPaymentEditor.CP_Direction 
				      					direction     ;
	private final INumber			  amount        ;
	private final int								POSNumber     ;	
	/**
	 * Read by getPOSTransactionNumber.
	 */
	private final int				        POSTransactioNumber;
	private final String			    cashierName	  ;
	private final int				        cashierNumber ;
	private final IShopInfo         shopInfo      ;
  private final boolean           manualSale    ;
  private final INumber           amountCashback; 
  
	private final ISaleTransactionInfo      saleTransactionInfo;
    
	/**
	 * Outcome flags start false until a payment run sets them.
	 */
	private       boolean   				isSessionFinished	= false;
	private       boolean   				isAcceptance		= false;

	/**
	 * Start as empty strings; setters copy via new String, which throws NullPointerException on
	 * null, so these getters never return null.
	 */
	private       String    				accountNumber		= "";
	private       String    				declinedMessage		= "";
  /**
   * Unlike the other string fields, the constructor stores serviceName as given, so it can be null
   * until setServiceName is called.
   */
  private       String            locServiceName    = "";

  /*CONSTRUCTORS.
	 * 
	 */
	public TCardPaymentEditor(CP_Direction direction, boolean manualSale, INumber amount, INumber amountCashback, int POSNumber, int POSTransactionNumber, int cashierNumber, String cashierName, IShopInfo shopInfo, String serviceName, ISaleTransactionInfo saleTransactionInfo)
	{
		this.direction				    = direction;
		// amount passes through TNumbersFactory.createNumber, while amountCashback is stored as
		// given.
		this.amount					      = TNumbersFactory.createNumber(amount);
		this.POSNumber				    = POSNumber;
		this.POSTransactioNumber	= POSTransactionNumber;
		this.cashierNumber			  = cashierNumber;
		// new String throws NullPointerException if cashierName is null, so construction fails on
		// a missing cashier name.
		this.cashierName			    = new String(cashierName);
		this.shopInfo				      = shopInfo;
		this.locServiceName       = serviceName;
    this.manualSale           = manualSale;
    this.amountCashback       = amountCashback;
    
    this.saleTransactionInfo  = saleTransactionInfo;
	}
	
	/*GETTERS.
	 * 
	 */		
	@Override
	public CP_Direction getDirection()
	{
		return direction;
	}

	@Override
	public INumber getAmount()
	{
		return amount;
	}

	@Override
	public boolean isSessionFinished()
	{
		return isSessionFinished;
	}

	@Override
	public boolean isAcceptance()
	{
		return isAcceptance;
	}

	@Override
	public String getAccountNumber()
	{
		return accountNumber;
	}

	@Override
	public String getDeclinedMessage()
	{
		return declinedMessage;
	}

	/*SETTER.
	 * 
	 */
	@Override
	public void setSessionFinished(boolean isSessionFinished)
	{
		this.isSessionFinished = isSessionFinished;
	}

	@Override
	public void setAcceptance(boolean isAcceptance)
	{
		this.isAcceptance = isAcceptance;
	}

	@Override
	public void setAccountNumber(String newVal)
	{
		// A null newVal throws NullPointerException here, so the field keeps its previous value.
		this.accountNumber = new String(newVal);
	}
	
	@Override
	public void setDeclinedMessage(String newVal)
	{
		this.declinedMessage = new String (newVal);
	}

  @Override
  public int getPOSNumber()
  {
    return this.POSNumber;
  }

  @Override
  public int getPOSTransactionNumber()
  {
    return this.POSTransactioNumber;
  }

  @Override
  public String getCashierName()
  {
    return this.cashierName;
  }

  @Override
  public IShopInfo getShopInfo()
  {
    return this.shopInfo;
  }

  @Override
  public int getCashierNumber()
  {
    return this.cashierNumber;
  }

  @Override
  public String getServiceName()
  {
    return this.locServiceName;
  }
  
  @Override
  public void setServiceName(String newVal)
  {
    // A null newVal throws NullPointerException here, although the constructor accepts a null
    // service name.
    this.locServiceName = new String(newVal);
  }

  @Override
  public boolean getManualSale()
  {
    return this.manualSale;
  }

  @Override
  public INumber getAmountCashback()
  {
    return this.amountCashback;
  }

  @Override
  public ISaleTransactionInfo getSaleTransactionInfo()
  {
    return this.saleTransactionInfo;
  }
}
