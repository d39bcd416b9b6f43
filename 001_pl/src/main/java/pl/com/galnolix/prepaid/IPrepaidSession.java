/*
 * One sale transaction with a prepaid service. Bills or prepaid items are added through a visual
 * editor, positions can be removed by id, and the session is then accepted with a printer and
 * payment method or else cancelled. The state enum names the lifecycle steps in order.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidSession {

	/**
	 * Numbered in lifecycle order: initialized, active, then either accepted or cancelled.
	 */
	enum EPrepaidSessionState {
		ss_1Initialized,
		ss_2Active,
		ss_3Accepted,
		ss_4Cancelled
	}
	
	public enum EPrepaidSessionType {
		st_Prepaid,
		st_Bill
	}
	
	public enum EPrepaidSessionPayment {
		sp_Card,
		sp_Other
	}
	
	public IPrepaidService getService();
	
	public boolean isBillAllowed();
	public boolean isPrepaidAllowed();
	
	public EPrepaidSessionType getType() throws EPrepaidException;
	
	/**
	 * Adding bills returns an array, so a single editor pass can yield several bill positions.
	 */
	public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener pVisualEditorListener);
	public void removeBill(String pPositionId) throws EPrepaidException;
	public void removeAllBills() throws EPrepaidException;
	
	/**
	 * The optional stub pre-selects the product by barcode, name and id before the editor runs.
	 */
	public IPrepaidItem.IPrepaidItemPrepaid addNextPrepaid(IPrepaidVisualEditorListener pVisualEditorListener, IPrepaidInput pPrepaidStub );
	public void removePrepaid(String pPositionId) throws EPrepaidException;
	public void removeAllPrepaids() throws EPrepaidException;
	
	public INumber getTotalValue();
	public IPrepaidItem[] getPositions();
	
	/**
	 * pPrinter selects the printer by index. Failures come back as EPrepaidException, whose added
	 * items can expose positions already created.
	 */
	public void acceptSession(IPrepaidVisualAcceptanceListener pAcceptanceListener, int pPrinter, EPrepaidSessionPayment pPayment) throws EPrepaidException;
	public void printReceipts(IPrepaidVisualAcceptanceListener pAcceptanceListener)  throws EPrepaidException;
	public void cancelSession();
	
	public EPrepaidSessionState getState();
}
