/*
 * Adapts a TPCLoyaltyTransInfoPoints result to the ILoyaltyPointsSession interface. The session
 * keeps one info object, and each getPoints call wraps it in a new TLocPointsInfo view. That view
 * reads balance, calculated, income and outcome points straight from the shared object and returns
 * fixed values for the rest. waitForAnswer does not wait; it only checks the offline flag and
 * throws at once if it is set. completed has no effect.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLoyaltyPointsSesssion implements ILoyaltyPointsSession {

	private TPCLoyaltyTransInfoPoints locTransInfoPoints = null;
	
	public TPCLoyaltyPointsSesssion(TPCLoyaltyTransInfoPoints locTransInfoPoints) {
		this.locTransInfoPoints = locTransInfoPoints;
	}

	@Override
	public void completed() {
	}

	@Override
	public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
		// A null info object passed to the constructor is not caught here; it fails only when a
		// getter of the returned view is called.
		return new TLocPointsInfo(locTransInfoPoints);
	}

	@Override
	public void waitForAnswer(long l) throws ELoyaltyException {
		
		// The timeout argument is not used, and an offline result raises an exception with an
		// empty message.
		if (locTransInfoPoints.isOffline())
			throw new ELoyaltyException("");
	}

	@Override
	public boolean isSavePointsLocal() {
		
		return false;
	}

	private class TLocPointsInfo implements ILoyaltyPointsInfo {

		private TPCLoyaltyTransInfoPoints transInfoPoints = null;
		
		public TLocPointsInfo(TPCLoyaltyTransInfoPoints transInfoPoints) {
			this.transInfoPoints = transInfoPoints;
		}
		
		@Override
		public INumber getAccountBalance() {
			
			return transInfoPoints.getPointsAfterTransaction();
		}

		@Override
		public INumber getTransactionPoints() {
			
			return transInfoPoints.getPointsCalculated();
		}

		@Override
		public ILoyaltyMessage[] getMessage() {
			
			// Fixed defaults that ignore the stored info: no messages, an empty details struct, a
			// false zero-points flag and zero mother-account points.
			return new ILoyaltyMessage[0];
		}

		@Override
		public UdrStruct getTransactionPointsDetails() {
			
			return new TBasicUdrStruct();
		}

		@Override
		public boolean isCalculatedZeroPoints() {
			
			return false;
		}

		@Override
		public INumber getTransactionPointsOnAccountMother() {
			
			return TNumbersFactory.ZERO;
		}

		@Override
		public INumber getTransactionIncomePoints() {
			
			return transInfoPoints.getTransactionPointsIncome();
		}

		@Override
		public INumber getTransactionOutcomePoints() {
			
			return transInfoPoints.getTransactionPointsOutcome();
		}	
	}

	
}
