package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs udostępniający właściwości rejestratora kasowego, 
 * który zapisuje dokumenty sprzedaży.
 *
 */
public interface PcmRetailDocAspects {
	/**
	 * Czy obsługa rozrachunków?
	 * 
	 * @return TRUE - dla obsługi rozrachunków
	 */
	boolean czyObslugaKont();
	
	/**
	 * Czy moduł bankowy?
	 * 
	 * @return TRUE - gdy moduł bankowy
	 */
	boolean czyModulBankowy();
	
	/**
	 * Obiekt UDR zawierający dane STRUCT opisujące kasę fiskalną.
	 * 
	 * @return obiekt UDR kasa fiskalna
	 */
	UdrStruct getKasaInfo();
	/**
	 * Identyfikator kontrahenta przypisywanego do dokumentu rozrachunku.
	 * 
	 * @return identyfikator kontrahenta
	 */
	int getRozrachunekKontrId();
	
	/**
	 * Mapowanie kluczy na identyfikatory rekordów w bazie danych.
	 * 
	 * @return obiekt klasy KeyMapping
	 */
	KeyMapping getKeyMapping();
	/**
	 * Instrukcja SQL zwracająca ostatnio dodany identyfikator.
	 * 
	 * @return String
	 */
	String getLastAddedIdSql();
	/**
	 * Dziennik zdarzeń.
	 * 
	 * @return obiekt dziennika zdarzeń
	 */
	IEventJournal getLogger(); 
	/**
	 *  Obiekt dziennika zarządzania zapasem w magazynie
	 * 
	 * @return obiekt dziennika magazynowego
	 */
	IEventJournal getStockLogger();
	/**
	 * Ilość miejsc po przecinku ceny sprzedaży detalicznej.
	 * 
	 * @return ilość miejsc po przecinku
	 */
	int getPriceRounding();	

	/**
	 * Znacznik wskazujący czy otwarta transakcja podczas zapisu dokumentu sprzedaży. 
	 * 
	 * @return TRUE - gdy transakcja otwarta
	 */
	boolean isOpenTransaction();
	/**
	 * Identyfikator kasy przypisany do utworzonego dokumentu.
	 *  
	 * @return id kasy
	 */
	int getKasaId();
	/**
	 * Znacznik generowania kolejnego numeru w dniu dokumentu.
	 * @return boolean
	 */
	boolean isGenerateNextInDay();
	/**
	 * Znacznik, który informuje czy przypisać grupę produktową do pozycji dokumentu sprzedaży. 
	 * 
	 * @return true  - gdy chcemy przypisać
	 */
	boolean isAllocateProdGroupOnPos();
	
}
