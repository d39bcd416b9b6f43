package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.udr.UdrStruct;

/**
 * Połączenie ze zdalną drukarką fiskalną.
 */
public interface IFPRemoteConnection {
		
	/**
	 * Wysyłanie komunikatu i odbiór odpowiedzi z drukarki fiskalnej.
	 * @throws ERemoteConnectionException
	 */
	public UdrStruct sendAndReceive(UdrStruct Request) throws ERemoteConnectionException;

	/**
	 * Rozpoczyna korzystanie ze zdalnej drukarki fiskalnej.
	 * @throws ERemoteConnectionException
	 */
	public void lock() throws ERemoteConnectionException;
	
	/**
	 * Kończy korzystanie ze zdalnej drukarki fiskalnej.
	 */
	public void release() ;

	/**
	 * Declares no checked exception, unlike lock and sendAndReceive, so it can be called from
	 * cleanup code without a try block.
	 */
	public void close();

	/**
	 * Ustawianie obiektu do obsługi komunikatów o błędach,
	 * ostrzeżeniach itd zwracanych przez drukarkę.
	 */
	public void setMessageListener(IFPMessageListener i_listener);
}
