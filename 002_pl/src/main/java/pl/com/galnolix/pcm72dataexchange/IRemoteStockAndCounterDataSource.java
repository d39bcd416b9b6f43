package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs do realizacji operacji wykonywanych separatnie dla magazynu
 * zdalnego lub lokalnego. Obejmuje operacje na pojedynczych rekordach
 * dotyczących stanu magazynu i fizycznej rezerwacji zasobów magazynowych.
 *
 */
public interface IRemoteStockAndCounterDataSource {

	/**
	 * Sprawdza czy magazyn zawiera wystarczająco dużą ilość towaru o
	 * identyfikatorze <code>productId</code>.
	 *
	 * @param productId identyfikator towaru
	 * @param quantity ilość towaru do rezerwacji
	 * @return <code>true</code> gdy na magazynie zawiera wystarczająco dużą ilość towaru
	 * @throws ESqlDbException
	 */
	boolean quantityIsAvailable(int productId, INumber quantity) throws ESqlDbException;

	/**
	 * Sprawdza stan na magazynie towaru o identyfikatorze <code>productId</code>.
	 *
	 * @param productId identyfikator towaru
	 * @return stan w postaci liczby rzeczywistej
	 * @throws ESqlDbException
	 */
	INumber quantityRead(int productId) throws ESqlDbException;

	/**
	 * Rezerwuje fizycznie towar na magazynie lub tymczasowo usuwa ze stanu
	 * istniejącą ilość.
	 *
	 * @param productId identyfikator towaru
	 * @param quantity ilość towaru do rezerwacji
	 * @param throwErrorWhenUnavailable gdy <code>true</code> i rezerwacja nie może
	 * się powieść, to rzucany jest wyjątek
	 * @return <code>true</code> gdy rezerwacja powiodła się, a w przeciwnym wypadku <code>false</code>
	 * @throws ESqlDbException
	 */
	boolean quantityLock(int productId, INumber quantity, boolean throwErrorWhenUnavailable) throws ESqlDbException;

	/**
	 * Zwalnia rezerwację towaru na magazynie.
	 *
	 * @see IRemoteStockAndCounterDataSource#quantityLock(int, INumber, boolean)
	 * @param productId identyfikator towaru
	 * @param quantity ilość towaru do zwolnienia
	 * @throws ESqlDbException
	 */
	void quantityUnlock(int productId, INumber quantity) throws ESqlDbException;

	/**
	 * Usuwa trwale zablokowaną wcześniej ilość ze stanu magazynu.
	 *
	 * @see IRemoteStockAndCounterDataSource#quantityLock(int, INumber, boolean)
	 * @param productId identyfikator towaru
	 * @param quantity ilość towaru do usunięcia
	 * @throws ESqlDbException
	 */
	void quantityRemoveLocked(int productId, INumber quantity) throws ESqlDbException;

	/**
	 * Zmienia stan magazynu towaru o podaną ilość.
	 *
	 * @param productId identyfikator towaru
	 * @param qty ilość towaru
	 * @throws ESqlDbException
	 */
	void quantityChange(int productId, INumber qty, boolean throwErrorWhenUnavailable, INumber objType) throws ESqlDbException;

	/**
	 * Podłącza magazyn zdalny.
	 *
	 * @throws ESqlDbException
	 */
	void remoteStockConnect() throws ESqlDbException;

	/**
	 * Odłącza magazyn zdalny.
	 */
	void remoteStockDisconnect();

	/**
	 * Sprawdza czy są wykorzystywane liczniki dokumentów PCM.
	 *
	 * @return <code>true</code> gdy wykorzystywane tylko liczniki dokumentów
	 * PCM
	 */
	boolean isRemoteDocumentCounterSupported();

	/**
	 * Odczytuje zawartość licznika dokumentów podsystemu PCM -72.
	 *
	 * @param docType typ dokumentu, dla którego jest odczytywany licznik dokumentów
	 * @return bieżąca wartość licznika
	 * @throws ESqlDbException
	 */
	int documentCounterRead(TDbLibDocument.DocType docType) throws ESqlDbException;

	/**
	 * Inkrementuje i odczytuje bieżącą zawartość licznika dokumentów podsystemu
	 * PCM -72.
	 *
	 * @see IRemoteStockAndCounterDataSource#documentCounterRead(TDbLibDocument.DocType) 
	 * @param docType typ dokumentu, dla którego jest odczytywany licznik dokumentów
	 * @return nowa wartość licznika
	 * @throws ESqlDbException
	 */
	int documentCounterIncAndRead(TDbLibDocument.DocType docType) throws ESqlDbException;

	/**
	 * Zapisuje zawartość licznika dokumentów podsystemu PCM -72.
	 *
	 * @param docType typ dokumentu, dla którego jest zapisywany licznik dokumentów
	 * @param date data prowadzenia sprzedaży
	 * @param counter nowa wartość licznika numerującego dokumenty
	 * @throws ESqlDbException
	 */
	void documentCounterWrite(TDbLibDocument.DocType docType, IDateTime date, int counter) throws ESqlDbException;
}
