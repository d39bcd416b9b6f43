package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa definiująca metody zdalnego serwera do obsługi transmisji danych do urządzenia WPOS 7
 */
public interface IPosExchangeServerResource {

	/**
	 * Przekazuje obiekt z danymi do systemu zewnętrznego, wraz z nazwą metody do obsługi tego obietu.
	 * @param dob obiekt klasy UdrStruct, który zawiera dane do przekazania do systemu zewnętrznego
	 * @return obiekt IPosExchangeReturnData z danymi zwróconymi przez metodę wykonującą operację
	 * @throws EDataExchangeException
	 *             wyjątek obsługi
	 */
	IPosExchangeReturnData executeStructCommand(UdrStruct dob) throws EDataExchangeException;
	
	/**
	 * Wysyła do systemu zewnętrznego dane zwrócone przez obiekt iteratora. Dane wysłane w postaci strumienia danych.
	 * Zdalny serwer nie posiada w pamięci całego zbioru danych do wysyłki w całości.
	 * @param iDaneDoWysylki iterator z danymi do wysyłki
	 * @return obiekt reprezentujący dane wysłane do systemu zewnętrznego lub obiekt iteratora z danymi.
	 * @throws EDataExchangeException wyjątek transportu danych
	 */
	IPosExchangeReturnData executeIteratorCommand(UdrClosableIterator iDaneDoWysylki) throws EDataExchangeException;
	
	/**
	 * Zwalnia zasoby przywłaszczone przez serwer (rozłącza polączenie)
	 */
	void close();

	/**
	 * Result of a server call. getReturnDataType tells how to cast getReturnData: UdrStruct for a
	 * single structure, UdrIterator for streamed data.
	 */
	public interface IPosExchangeReturnData {
		/**
		 * Metoda zwraca typ danych w postaci enum
		 */
		PosExchangeReturnDataType getReturnDataType();
		
		/**
		 * Metoda zwraca dane w obiekcie klasy Object
		 */
		Object getReturnData();
		
		/**
		 * Constant names match the UDR class names but are enum values, not the types themselves.
		 */
		static enum PosExchangeReturnDataType {
        	UdrStruct,
        	UdrIterator;
        }
		
	}
	
	
}
