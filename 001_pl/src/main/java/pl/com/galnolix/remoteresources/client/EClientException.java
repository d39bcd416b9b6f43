package pl.com.galnolix.remoteresources.client;

/**
 * Wyjątek w trakcie czynności s klienta, np. przy komunikacji z serwerem
 * 
 */
public class EClientException extends Exception{

	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception for client-side failures, for example in communication with the server.
	 */
	public EClientException(){}

	public EClientException(String msg) {
        super(msg);
    }

	public EClientException(String msg, Throwable t) {
        super(msg, t);
    }

}
