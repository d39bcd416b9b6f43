/*
 * Carries the input of one card payment to a payment service and collects the result that the
 * service reports back. The input covers the direction, amount, cashback, POS and cashier
 * identity, shop, sale details and application identity. Constructor values are final, except
 * amountCashback and the service name, which have setters. The outcome fields (session finished,
 * acceptance, account number, declined message) start false or empty and change only through their
 * setters. Nothing is synchronized, so callers sharing one instance must order their calls
 * themselves.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Dane potrzebne do wykonania płatności.
 */
class TCardPaymentEditor implements ICardPaymentEditor {
    private final CP_Direction direction;
    private final INumber amount;
    private final int POSNumber;
    private final int POSTransactioNumber;
    private final String cashierName;
    private final int cashierNumber;
    private final IShopInfo shopInfo;
    private final boolean manualSale;
    private INumber amountCashback;
    private final ISaleTransactionInfo saleTransactionInfo;
    /**
     * Outcome flags start false and are set by the payment side through setSessionFinished and
     * setAcceptance.
     */
    private boolean isSessionFinished = false;
    private boolean isAcceptance = false;
    /**
     * Start as empty strings so readers see no null before a result is set.
     */
    private String accountNumber = "";
    private String declinedMessage = "";
    private String locServiceName = "";
    private String appName;
    private String appVersion;
    private IDateTime appDate;

    public TCardPaymentEditor(CP_Direction direction,
	    boolean manualSale,
	    INumber amount,
	    INumber amountCashback,
		    int POSNumber, 
		    int POSTransactionNumber, 
		    int cashierNumber,
		    String cashierName,
		    IShopInfo shopInfo,
		    String serviceName,
		    ISaleTransactionInfo saleTransactionInfo,
		    String appName,
		    String appVersion,
		    IDateTime appDate) {

    	this.direction = direction;
    	// The amount goes through TNumbersFactory.createNumber, while amountCashback below is kept
    	// as the given reference.
    	this.amount = TNumbersFactory.createNumber(amount);
    	this.POSNumber = POSNumber;
    	this.POSTransactioNumber = POSTransactionNumber;
    	this.cashierNumber = cashierNumber;
    	// new String throws NullPointerException on null, so cashierName must be non-null; the
    	// same holds for setAccountNumber, setDeclinedMessage and setServiceName, while the
    	// constructor stores serviceName as given.
    	this.cashierName = new String(cashierName);
    	this.shopInfo = shopInfo;
    	this.locServiceName = serviceName;
    	this.manualSale = manualSale;
    	this.amountCashback = amountCashback;
    	this.saleTransactionInfo = saleTransactionInfo;
    	this.appName = appName;
    	this.appVersion = appVersion;
    	this.appDate = appDate;
    }

    @Override
    public CP_Direction getDirection() {
        return direction;
    }

    @Override
    public INumber getAmount() {
        return amount;
    }

    @Override
    public boolean isSessionFinished() {
        return isSessionFinished;
    }
    
    @Override
    public boolean isAcceptance() {
        return isAcceptance;
    }
    
    @Override
    public String getAccountNumber() {
        return accountNumber;
    }
    
    @Override
    public String getDeclinedMessage() {
        return declinedMessage;
    }
    
    @Override
    public void setSessionFinished(boolean isSessionFinished) {
        this.isSessionFinished = isSessionFinished;
    }
    
    @Override
    public void setAcceptance(boolean isAcceptance) {
        this.isAcceptance = isAcceptance;
    }
    
    @Override
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = new String(accountNumber);
    }
    
    @Override
    public void setDeclinedMessage(String declinedMessage) {
        this.declinedMessage = new String(declinedMessage);
    }

    @Override
    public int getPOSNumber() {
	return POSNumber;
    }

    @Override
    public int getPOSTransactionNumber() {
	return POSTransactioNumber;
    }

    @Override
    public String getCashierName() {
	return cashierName;
    }

    @Override
    public IShopInfo getShopInfo() {
        return shopInfo;
    }

    @Override
    public int getCashierNumber() {
        return cashierNumber;
    }

    @Override
    public String getServiceName() {
        return locServiceName;
    }

    @Override
    public void setServiceName(String serviceName) {
        this.locServiceName = new String(serviceName);
    }

	@Override
	public boolean getManualSale() {
		return manualSale;
	}

	@Override
	public INumber getAmountCashback() {
		return amountCashback;
	}
	
	/**
	 * Stores the given reference without a null check, replacing the cashback passed to the
	 * constructor.
	 */
	@Override
	public void setAmountCashback(INumber amountCashback) {
		this.amountCashback = amountCashback;		
	}

	@Override
	public ISaleTransactionInfo getSaleTransactionInfo() {
		return saleTransactionInfo;
	}

	@Override
	public String getAppVersion() {
		return appVersion;
	}

	@Override
	public String getAppName() {
		return appName;
	}

	@Override
	public IDateTime getAppDate() {
		return appDate;
	}

}
