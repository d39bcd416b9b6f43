/*
 * Calculates the loyalty points of one sale transaction when the session is built, for sessions
 * that save points locally. The detail entries from TLoyaltyPointsCalculation are summed into the
 * receipt's own total or, with customer-account support, into a separate mother-account total. A
 * zero-point entry is added for a total that stays zero, and with account support every entry gets
 * both account ids. getPoints then wraps the given balance, both totals and the detail table into
 * a TDefaultPointsInfo; no remote answer is awaited.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsRule;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.TLoyaltyPointsCalculation;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDefaultLoyaltyPointsSession  implements ILoyaltyPointsSession {

	private boolean locIsSavePointsLocal = false;
	private boolean locIsSupportCustomerAccount = false;
	/**
	 * The balance is stored as given and not changed by this class.
	 */
	private INumber balance = TNumbersFactory.ZERO;
	private INumber points = TNumbersFactory.ZERO;
	private INumber pointsOnAccountMother = TNumbersFactory.ZERO;
	private ILoyaltyPointsRule[] locPointsRules = null;
	private ISaleTransactionInfo locTransInfo = null;
	/**
	 * Stays null when the constructor returns early, and getPoints then passes null on.
	 */
	private TBaseUdrTable pointsDetailTab = null;
	protected IEventJournal locLog = null;
	
	public TDefaultLoyaltyPointsSession(ISaleTransactionInfo locTransInfo, INumber balance, 
							boolean locIsSavePointsLocal, ILoyaltyPointsRule[] locPointsRules,
							UdrIdentifier receiptPointsAccountId, UdrIdentifier receiptPointsAccountMotherId, boolean supportCustomerAccount,
							IEventJournal locLog, boolean refundDocument) {
		
		this.balance = balance;
		this.locIsSavePointsLocal = locIsSavePointsLocal;
		this.locTransInfo = locTransInfo;
		this.locPointsRules = locPointsRules;
		this.locIsSupportCustomerAccount = supportCustomerAccount;
		this.locLog = locLog;
		
		// Without local saving nothing is calculated, so both totals stay zero.
		if(!this.locIsSavePointsLocal)
			return;
		// A refund receipt is calculated only for a refund document with customer-account support.
		if(this.locTransInfo.isReceiptRefund() && (!refundDocument || !this.locIsSupportCustomerAccount))
			return;
		
		pointsDetailTab = TLoyaltyPointsCalculation.calculatePoints(this.locTransInfo, this.locPointsRules, this.locIsSupportCustomerAccount, receiptPointsAccountMotherId);
		
		this.points = TNumbersFactory.ZERO;
		
		for(int i = 0; i < pointsDetailTab.getCount(); i++){
			
			UdrStruct pointsCalcResult = (UdrStruct) pointsDetailTab.getValue(i);
			
			try{
				INumber pointsNumber = TNumbersFactory.createNumber(pointsCalcResult.getFieldBigDecimalValue("PointsNumber"));
				
				boolean onAccountMother = isCalculatePointsOnAccountMother(pointsCalcResult);
				
				// Entries go to the own total unless account support is on and the entry is marked
				// for the mother account; marked entries count nowhere when no mother id is given.
				if((this.locIsSupportCustomerAccount && !onAccountMother) || !this.locIsSupportCustomerAccount)
					this.points = this.points.add(pointsNumber);
				else if(receiptPointsAccountMotherId != null)
					this.pointsOnAccountMother = this.pointsOnAccountMother.add(pointsNumber);

			}catch(UdrException e){
				// A bad entry is logged and skipped, and the totals keep the rest.
				this.locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
			
		}
		
		// Numbers the appended zero entries as Ordinal 0 and then 1, in the order they are added.
		int index = 0;
		
		// Also true when every entry went to the mother account, which then adds an own-account
		// zero entry.
		if(this.points.isZero()){
			try {
				TBasicUdrStruct pointsZeroCalcResult = TLoyaltyPointsCalculation.calculatePointsZero(this.locPointsRules); 
				if(pointsZeroCalcResult != null){
					pointsZeroCalcResult.addBooleanValue("CalculatePointsOnAccountMother", false);
					pointsZeroCalcResult.addIntegerValue("Ordinal", index);
					pointsDetailTab.addElement(pointsZeroCalcResult);
					index++;
				}
			} catch (UdrException e) {
				this.locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
		// A mother-account zero entry is added only when a mother id exists.
		if(this.pointsOnAccountMother.isZero() && receiptPointsAccountMotherId != null){
			try {
				TBasicUdrStruct pointsZeroCalcResult = TLoyaltyPointsCalculation.calculatePointsZero(this.locPointsRules); 
				if(pointsZeroCalcResult != null){
					pointsZeroCalcResult.addBooleanValue("CalculatePointsOnAccountMother", true);
					pointsZeroCalcResult.addIntegerValue("Ordinal", index);
					pointsDetailTab.addElement(pointsZeroCalcResult);
					index++;
				}
			} catch (UdrException e) {
				this.locLog.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
			
		// Runs after the zero entries are added, so they also get the ids; the mother id may be
		// null.
		if(this.locIsSupportCustomerAccount){
			
			for(int i = 0; i < pointsDetailTab.getCount(); i++){
				TBasicUdrStruct pointsCalcResult = UdrFactory.asBasicUdrStruct((UdrStruct)pointsDetailTab.getValue(i));				
				try{
					pointsCalcResult.addIdentifierValue("ReceiptPointsAccountId", receiptPointsAccountId);
					pointsCalcResult.addIdentifierValue("ReceiptPointsAccountMotherId", receiptPointsAccountMotherId);
					// The converted struct replaces the original entry at the same index.
					pointsDetailTab.setElement(i, pointsCalcResult);
				}catch(UdrException e){
					this.locLog.logEvent(Level.SEVERE, e.getMessage(), e);
				}	
			}
			
		}
	}
		
	/**
	 * False when account support is off or the entry lacks the field.
	 */
	private boolean isCalculatePointsOnAccountMother(UdrStruct pointsCalcResult) throws UdrException{
		
		boolean onAccountMother = false;
		
		String calculatePointsOnAccountMotherField = "CalculatePointsOnAccountMother";
				
		if(this.locIsSupportCustomerAccount && pointsCalcResult.hasField(calculatePointsOnAccountMotherField)){
			onAccountMother = pointsCalcResult.getFieldBooleanValue(calculatePointsOnAccountMotherField);
		}
		
		return onAccountMother;
		
	}
	
	
	@Override
	public void waitForAnswer(long timeout) throws ELoyaltyException {
		// Local sessions return at once and the timeout is not used; any other session throws with
		// an empty message.
		if(!isSavePointsLocal()){
			throw new ELoyaltyException("");
		}
	}

	@Override
	public ILoyaltyPointsInfo getPoints()	throws ELoyaltyException {
		
		// Builds a new info object on each call from the values fixed at construction.
		TDefaultPointsInfo obj = new TDefaultPointsInfo(
				this.balance,
				this.points,
				this.pointsDetailTab,
				this.locIsSupportCustomerAccount);
		
		obj.setPointsOnAccountMother(this.pointsOnAccountMother);
		
		return obj;
	}

	@Override
	public void completed() {
		
	}

	@Override
	public boolean isSavePointsLocal() {
		return this.locIsSavePointsLocal;
	}

}
