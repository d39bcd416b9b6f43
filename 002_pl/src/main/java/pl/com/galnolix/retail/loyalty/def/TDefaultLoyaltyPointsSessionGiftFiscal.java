package pl.com.galnolix.retail.loyalty.def;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Domyślna implementacja interfejsu do obsługi sesji naliczenia lub wykorzystania punktów lojalnościowych.
 * Klasa zwraca saldo i punkty przekazane w konstruktorze.
 */
class TDefaultLoyaltyPointsSessionGiftFiscal implements ILoyaltyPointsSession 
{
	private INumber points = TNumbersFactory.ZERO;		
	private INumber balance = TNumbersFactory.ZERO;		
	private boolean isSupportCustomerAccounts = false;

	/**
	 * Balance and points are stored exactly as given, with no sign change or check. The field
	 * defaults of zero are always overwritten here.
	 */
	public TDefaultLoyaltyPointsSessionGiftFiscal( INumber balance, INumber points, boolean isSupportCustomerAccounts )
	{
		this.balance = balance;
		this.points = points;
		this.isSupportCustomerAccounts = isSupportCustomerAccounts;
	}
	
	/**
	 * Wywoływana po zakończeniu obsługi sesji.
	 */
	@Override
	public void completed() 
	{
	}
	
	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession#getPoints()
	 */
	@Override
	public ILoyaltyPointsInfo getPoints() throws ELoyaltyException 
	{
		// Unlike the issue session, no per-rule detail table is passed on, only balance, points
		// and the accounts flag.
		return new TDefaultPointsInfo( balance, points, isSupportCustomerAccounts );
	}
	
    /**
     * Oczekuje na odpowiedź z systemu lojalnościowego.
     *
     * @param secondTimeout
     * @throws ELoyaltyException
     */
	@Override
    public void waitForAnswer( long secondTimeout ) throws ELoyaltyException 
    {
    }

    /**
     * Informuję, czy punkty dokonane w sesji powinny być również naliczone w DH 
     * do lokalnych punktów klana.
     *
     * @return
     */
    @Override
    public boolean isSavePointsLocal() 
    {
        // Always true, so this session's points are also booked locally to the customer.
        return true;
    }
}
