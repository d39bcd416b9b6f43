package pl.com.galnolix.barcodereader;

/**
 * Obiekt klasy zwiera kod, który musi być ponownie wysłany
 * do listenerów.
 * 
 *
 */
class TRejectedBarcode {
	
	/**
	 * Kod kreskowy.
	 */
	final String barcode;
	
	/**
	 * Moment dodania kodu do listy odrzuconych kodów.
	 */
	final long timeStampMs;
	
	/**
	 * Listener dla którego kod jest przeznaczony.
	 */
	final BarcodeListener listener;	
	
	/**
	 * The time stamp is taken at construction, which counts as the moment the code was rejected.
	 */
	TRejectedBarcode(
			String barcode,
			BarcodeListener listener
		) {
		this.barcode = barcode;
		this.listener = listener;
		timeStampMs = System.currentTimeMillis();
	}

}
