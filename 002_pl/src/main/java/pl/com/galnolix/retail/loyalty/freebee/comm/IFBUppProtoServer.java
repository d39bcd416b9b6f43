package pl.com.galnolix.retail.loyalty.freebee.comm;

/**
 * Interfejs PS serwer-urządzenie
 * 
 *
 */
public interface IFBUppProtoServer {

	/***
	 * Aktywacja PS asynchronicznie
	 * 
	 * @param autToken2
	 * @throws EFBIOException 
	 * @throws EFBNativeError 
	 */
	void authUserAsync(String autToken2) throws EFBNativeError, EFBIOException;

}
