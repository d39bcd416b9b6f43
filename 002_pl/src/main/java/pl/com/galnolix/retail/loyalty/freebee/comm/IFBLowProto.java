package pl.com.galnolix.retail.loyalty.freebee.comm;

/**
 * Transport layer: moves raw bytes; framing and JSON live above it.
 */
public interface IFBLowProto {
	
	public static  interface IFBLowProtoListener {
		
		/**
		 * Called with each received chunk; the listener must be set before data arrives.
		 */
		void onDataReceived(byte[] data);
	}
   	
	/**
	 * Ustawia obiekt odbierający otrzymane dane
	 * 
	 * @param dataReceiveListener
	 */
   	void setDataReceiveListener(IFBLowProtoListener dataReceiveListener);

	/**
	 * Wysłanie danych do urządzenia
	 * 
	 * @param sendData
	 * @throws EFBIOException 
	 */
	void sendData(byte[] sendData) throws EFBIOException;

	/**
	 * Zestawienie połączenia z urządzeniem
	 * 
	 * @throws EFBIOException
	 */
	void connect() throws EFBIOException;

	/**
	 * Uwolnienie i zamknięcie składników protokołu 
	 *  
	 */
	void dispose();

}
