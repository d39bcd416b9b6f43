/*
 * Builds a loyalty session for issuing a gift coupon from points: the constructor reads the
 * transaction's total loyalty points, makes them non-positive, and builds a per-rule detail table
 * from them once. getPoints then wraps the stored balance, points and detail table in a
 * points-info object, while completed and waitForAnswer do nothing.
 */
package pl.com.galnolix.retail.loyalty.def;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.TLoyaltyPointsCalculation;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sesja wystawiania kuponu podarunkowego z punktów
 */
class TDefaultLoyaltyPointsSessionGiftIssue implements ILoyaltyPointsSession 
{
	private INumber points = TNumbersFactory.ZERO;		
	private INumber balance = TNumbersFactory.ZERO;		
	private TBaseUdrTable pointsDetailTab = null;	
	private boolean isSupportCustomerAccounts;

	public TDefaultLoyaltyPointsSessionGiftIssue( ISaleTransactionInfo saleTransactionInfo, ILoyaltyPointsRule[] rules, INumber balance, UdrIdentifier udrCustomer, boolean isSupportCustomerAccounts )
	{
		this.balance = balance;
		this.points = saleTransactionInfo.getTotalLoyaltyPoints();
		// Issuing spends points, so a positive total is negated; for example 120 becomes -120,
		// while -120 or zero pass through unchanged.
		if ( this.points.isPositive() )
		{
			this.points = this.points.negate();
		}
		// The detail table is built from the already negated points, so it reflects the deduction
		// rather than the raw total.
		this.pointsDetailTab = TLoyaltyPointsCalculation.calculatePointsFiscalIssuePoints( rules, udrCustomer, this.points );
		this.isSupportCustomerAccounts = isSupportCustomerAccounts;
	}
	
	/**
	 * Wywołana po zakończeniu obsługi sesji.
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
		// Each call returns a new info object, but all of them share the detail table built once
		// in the constructor.
		return new TDefaultPointsInfo( balance, points, pointsDetailTab, isSupportCustomerAccounts );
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
        return true;
    }
}
