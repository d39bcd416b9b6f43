/*
 * Checked exception for data-exchange failures, carrying a message and optionally a cause.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

public class EDataExchangeException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public EDataExchangeException(String message) {
		super(message);
	}
	
	public EDataExchangeException(String message, Throwable cause) {
		super(message, cause);
	}
	
	
	/**
	 * Package-private factory used by the adapters; the message embeds the given operation name
	 * through String.format.
	 */
	static EDataExchangeException getFunctionIsNotImplemented(String functionName){
		return new EDataExchangeException(String.format("Funcja %s nie została zaimpementowana.", functionName));
	}

}
