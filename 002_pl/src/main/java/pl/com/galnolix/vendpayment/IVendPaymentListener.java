package pl.com.galnolix.vendpayment;

public interface IVendPaymentListener {
	// Status odbiornika sie zmienil
	void onStatusChanged( TVPaymentStatus status );
	
	/**
	 * Tag used by removeAllListeners(String) to pick listeners.
	 */
	String getTag();
	
}
