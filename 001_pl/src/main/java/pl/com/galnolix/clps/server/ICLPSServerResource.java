package pl.com.galnolix.clps.server;

import pl.com.galnolix.udr.UdrStruct;

/**
 *
 * Interfejs definiuje wymagane metody świadczone przez serwer obsługi
 * systemu CLPS
 *
 */
public interface ICLPSServerResource {

	/**
	 *	Metoda wykonująca komendę
	 *
	 * @param command komenda do wykonania
	 *
	 * @return struktura wynikowa wykonanej komendy
	 *
	 * @throws ECLPSServerException
	 */
	public UdrStruct executeCommand(UdrStruct command)
		throws ECLPSServerException;

	/**
	 *	Metoda zamyka serwer
	 *
	 */
	public void close();
}
