/*
 * Holds one bill payment as a prepaid item together with the receipt data needed to print it. Two
 * constructors fill it: one from a transaction-open and assign-product answer pair with
 * caller-supplied ids, the other from a product-authorization answer that carries the ids and
 * session key itself. Both build an original and a copy printable from the same inputs, differing
 * only in the final flag. The getters then expose fixed values, and getPrintable chooses between
 * the two printables.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TBillItem implements IPrepaidItem.IPrepaidItemBill {

	/*
	 * globals
	 */
	private final IBillPrintableData printable;
	/**
	 * Built with the same arguments as printable except the final flag, which is true here;
	 * getPrintable(true) returns it.
	 */
	private final IBillPrintableData printableCopy;
	private final INumber totalValue;
	private final String barcode;
	private final INumber interest;
	private final INumber commission;
	private final String issuer;
	private final String reason;
	private final int transactionId;
	/**
	 * Taken from eventPosSession in the first constructor but from the authorization answer in the
	 * second.
	 */
	private final String sessionKey;
	private final int transactionSetId;

	/*
	 * constructors
	 */
	TBillItem(
			TBillBirdUpperCommunication.ITransactionOpen transactionOpen,
			TBillBirdUpperCommunication.IAssignProductAnswer assignProductAnswer,
			int transactionId,
			int transactionSetId,
			TEposSession eposSession,
			INumber amountToDebitOrCredit,
			INumber interestAmount,
			INumber commissionAmount,
			INumber totalValueToDebitOrCredit) {
		printableCopy = new TBillPrintableData(
				transactionOpen,
				assignProductAnswer,
				transactionId,
				transactionSetId,
				eposSession.cashierName,
				eposSession.posNo,
				eposSession.posTID,
				eposSession.shopInfo,
				eposSession.agentInfoNotice,
				eposSession.useCfgAgentInfoNotice,
				amountToDebitOrCredit,
				interestAmount,
				commissionAmount,
				totalValueToDebitOrCredit,
				true);
		printable = new TBillPrintableData(
				transactionOpen,
				assignProductAnswer,
				transactionId,
				transactionSetId,
				eposSession.cashierName,
				eposSession.posNo,
				eposSession.posTID,
				eposSession.shopInfo,
				eposSession.agentInfoNotice,
				eposSession.useCfgAgentInfoNotice,
				amountToDebitOrCredit,
				interestAmount,
				commissionAmount,
				totalValueToDebitOrCredit,
				false);
		// Amounts pass through TNumbersFactory.createNumber rather than being stored as given.
		totalValue = TNumbersFactory.createNumber(totalValueToDebitOrCredit);
		barcode = new String(assignProductAnswer.getPrimaryBarcode());
		interest = TNumbersFactory.createNumber(interestAmount);
		commission = TNumbersFactory.createNumber(commissionAmount);
		issuer = new String(assignProductAnswer.getBillerName());
		reason = new String(assignProductAnswer.getProductName());
		this.transactionId = transactionId;
		sessionKey = eposSession.sessionKey;
		this.transactionSetId = transactionSetId;
	}

	TBillItem(
			TBillBirdUpperCommunication.IProductAuthorizationAnswer prodAuthAnswer,
			TEposSession eposSession,
			INumber amountToDebitOrCredit,
			INumber interestAmount,
			INumber commissionAmount,
			INumber totalValueToDebitOrCredit) {
		printableCopy = new TBillPrintableData(
				prodAuthAnswer,
				eposSession.cashierName,
				eposSession.posNo,
				eposSession.posTID,
				eposSession.shopInfo,
				eposSession.agentInfoNotice,
				eposSession.useCfgAgentInfoNotice,
				amountToDebitOrCredit,
				interestAmount,
				commissionAmount,
				totalValueToDebitOrCredit,
				true);
		printable = new TBillPrintableData(
				prodAuthAnswer,
				eposSession.cashierName,
				eposSession.posNo,
				eposSession.posTID,
				eposSession.shopInfo,
				eposSession.agentInfoNotice,
				eposSession.useCfgAgentInfoNotice,
				amountToDebitOrCredit,
				interestAmount,
				commissionAmount,
				totalValueToDebitOrCredit,
				false);
		commission = TNumbersFactory.createNumber(commissionAmount);
		interest = TNumbersFactory.createNumber(interestAmount);
		totalValue = TNumbersFactory.createNumber(totalValueToDebitOrCredit);
		barcode = new String(prodAuthAnswer.getPrimaryBarcode());
		issuer = new String(prodAuthAnswer.getBillerName());
		reason = new String(prodAuthAnswer.getProductName());
		// Unlike the first constructor, both ids and the session key come from the authorization
		// answer, and eposSession supplies only receipt fields.
		transactionId = prodAuthAnswer.getTransactionId();
		transactionSetId = prodAuthAnswer.getTransactionSetId();
		sessionKey = new String(prodAuthAnswer.getSessionKey());
	}

	/*
	 * IPrepaidItem
	 */
	@Override
	public String getBarcode() {
		return barcode;
	}

	@Override
	public IPrepaidItem.EPrepaidItemType getType() {
		return IPrepaidItem.EPrepaidItemType.sp_Bill;
	}

	@Override
	public INumber getValue() {
		return totalValue;
	}

	@Override
	public INumber getInterest() {
		return interest;
	}

	@Override
	public INumber getCommission() {
		return commission;
	}

	@Override
	public String getIssuer() {
		return issuer;
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public String getTransactionId() {
		return Integer.toString(transactionId);
	}

	/*
	 * others
	 */
	int getTransactionSetId() {
		return transactionSetId;
	}

	String getSessionKey() {
		return sessionKey;
	}

	/**
	 * true selects the copy printable and false the original; both are fixed at construction.
	 */
	IBillPrintableData getPrintable(boolean printCopy) {
		if (printCopy)
			return printableCopy;
		else
			return printable;
	}

	@Override
	public IPrepaidItem.EBillType getBillType() {
		return IPrepaidItem.EBillType.BILL;
	}
}
