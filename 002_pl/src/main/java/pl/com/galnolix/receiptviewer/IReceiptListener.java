/*
 * Callback through which the receipt server hands each parsed receipt to subscribers.
 */
package pl.com.galnolix.receiptviewer;

public interface IReceiptListener {
	public void notifyReceipt(TReceiptViewerReceipt receipt);
}
