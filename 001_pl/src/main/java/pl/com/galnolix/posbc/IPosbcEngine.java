/*
 * Declares the engine that a POS application drives. After start, the application pushes receipt,
 * totals and status events through it, and each of these calls may fail with I/O or XML parsing
 * errors. It can also wait on a callback for input.
 */
package pl.com.galnolix.posbc;

import java.io.IOException;

import org.xml.sax.SAXException;

public interface IPosbcEngine {
	public void start();
	/**
	 * aUpdateType is one of Add, EndReceipt, Modify or Remove, applied to the lines in aArray
	 * starting at aStartIdx.
	 */
	public void eventPOSReceipt(int aEntryId, IPOSApplication.EEventPOSReceiptUpdateType aUpdateType, int aStartIdx, TFormattedReceiptLine[] aArray) throws IOException, SAXException;
	public void eventTotals(int aTransactionID,IPOSApplication.ITransactionTotals aTotals)  throws IOException, SAXException;
	public void eventTransactionStatus(int aEntryId, IPOSApplication.EEventTransactionStatus aStatus) throws IOException, SAXException;
	public void eventPosbcStatus(int aEntryId, IPOSApplication.IEventPosbcStatus aPosbcStatus) throws IOException, SAXException;
	public	IPOSApplication.ICallbackResponse callback(IPOSApplication.ICallbackRequest aCallback,int aMaxAttempts) throws IOException, SAXException, NoSuchFieldException;
	public boolean isCancelledAction();
}
