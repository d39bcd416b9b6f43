package pl.com.galnolix.retail.document.sale.shared;

/**
 * Accepts a sale document's payments and exposes the resulting transaction data.
 */
public interface ISaleDocumentPaymentEditor {

	/**
	 * Selects the kind of document produced on acceptance.
	 */
	public enum ReceiptAcceptChangesMode {
		RECEIPT,
		WZ_PETROL,
		WZ_PARAGONOWA,
		RW,
		RECEIPT_GASTRO,
		WZ_STANDARD
	}

	/**
	 * 
	 * Akceptuje zmiany płatności dokumentu.
	 * 
	 * @param listener ISaleDocumentAcceptanceListener
	 */
	public void acceptChanges(ISaleDocumentAcceptanceListener listener, ISaleDocumentUiInteraction uNteraction, ReceiptAcceptChangesMode acceptMode) throws EDocumentPaymentException;

	/**
	 * 
	 * Daje dostęp do edytora płatności.
	 * 
	 * @return edytor listy płatności
	 */
	public IPaymentListEditor getPaymentListProperty();
	
	/**
	 * True once acceptChanges has completed.
	 */
	public boolean	isAccepted();
	
	public int getTransactionNumber();
	
	public ISaleTransactionInfo getTransactionInfo();

	public int getPosNumber();

	public void openDrawer();
}
