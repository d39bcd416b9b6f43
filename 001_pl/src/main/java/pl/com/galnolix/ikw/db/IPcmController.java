package pl.com.galnolix.ikw.db;

import java.math.BigDecimal;
import java.util.List;

import pl.com.galnolix.ikw.db.pcm.KursWaluty;
import pl.com.galnolix.ikw.db.pcm.Waluta;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Interfejs obsługi bazy danych PCM
 *
 */
public interface IPcmController {

	/**
	 * Zamyka połączenie z bazą danych
	 */
	 void close();
	
	/**
	 * Otwiera połączenie z bazą danych
	 */
	 void connect();
	
	/**
	 * Rozpoczyna transakcje
	 */
	 void startTransaction();

	/**
	 * Zatwierdza transakcję
	 */
	 void commitTransaction();
	
	/**
	 * Anuluje transakcję
	 */
	 void rollbackTransaction();
	
	/**
	 * Zapisanie zmian w bazie danych
	 * 
	 * @param kursWaluty
	 * @param update
	 * @throws CtrlPcmException 
	 */
	 void saveKursWaluty(KursWaluty kursWaluty, boolean update) throws CtrlPcmException;

	/**
	 * Odczyt aktywnych walut
	 * @return lista walut
	 */
	List<Waluta> readAllRecordsFromWaluta() throws CtrlPcmException;

	/**
	 * Aktualizacja Waluty
	 * @param walId
	 * @param kurs
	 * @param kursZak
	 * @throws CtrlPcmException 
	 */
	void updateWaluta(long walId, BigDecimal kurs, BigDecimal kursZak) throws CtrlPcmException;

	/**
	 * @param nrTabeli
	 * @return obiekt klasy {@link IDateTime} lub null
	 * @throws CtrlPcmException 
	 */
	IDateTime existsEntry(String nrTabeli) throws CtrlPcmException;

	/**
	 * Odczyt Kursu waluty na dany dzien i waluty
	 * @param dateTime {@link IDateTime}
	 * @param walId
	 * @return obiekt klasy {@link KursWaluty} lub null
	 * @throws CtrlPcmException 
	 */
	KursWaluty readKursWaluty(long walId, IDateTime dateTime) throws CtrlPcmException;

}
