package pl.com.galnolix.retail.currency;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Instancja bufora Walut.
 * <p>
 * Klasa wyspecjalizowana do operacji na typie walut.
 *
 * @see ADataBuffer
 */
public class TCurrencyBuffer extends ADataBuffer {

    /**
     * Lista walut przechowywana w strukturze
     */
    private ArrayList<TCurrencyRec> CurrencyTab = null;
    /**
     * Parametr sygnalizujacy czy dane zostaly zaladowane
     */
    private volatile boolean isDataLoaded = false;
    /**
     * Executor do ladowania danych bufora
     */
    private ExecutorService locSingleThreadExecutor = null;
    /**
     * Referencja do klasy ProgressListener do zglaszania postepu ladowania
     * danych
     */
    private ProgressListener progress = null;

    /**
     * Konstruktor
     *
     * @param journal dziennik zdarzeń
     * @param locSingleThreadExecutor Executor do zlecenia inicjalizacji
     * struktury
     */
    public TCurrencyBuffer(IEventJournal journal, ExecutorService locSingleThreadExecutor) { 
        super(journal);
        this.locSingleThreadExecutor = locSingleThreadExecutor;
        CurrencyTab = new ArrayList<TCurrencyRec>();
    }

    /**
     * Metoda obslugi DbProgressListener.
     *
     * @param progress obiekt
     * @return true, jesli dane nie zostaly jeszcze zaladowane
     */
    public boolean addDbProgressListener(ProgressListener progress) {
        // After loading, a late progress listener is released at once and not kept. Otherwise it
        // replaces any earlier listener, so only the last one receives progress and release.
        if (isDataLoaded && (progress != null)) {
            progress.release();
        } else {
            this.progress = progress;
        }
        // True tells the caller that progress will still be reported for this listener.
        return !isDataLoaded;
    }
    
    /**
     * Przesłania metodę ADataBuffer.addChangeListener
     * <p>
     * Realizacja wzorca Observer
     *
     * @param listener obiekt do zawiadomienia o aktualizacji bufora
     * @see ADataBuffer
     */
    @Override
    public synchronized void addChangeListener(IBufferDataChangeListener listener) {
  	super.addChangeListener(listener);
    }

    /**
     * Zwraca waluty o zadanym indeksie
     *
     * @param index numer indeksu listy
     * @return waluta ICurrency
     */
    public synchronized ICurrency get(int index) {
         // Callers get a duplicate, so changing the returned currency does not alter the buffered
         // record.
         return CurrencyTab.get(index).curr.duplicate(true);
    }

    /**
     * Zwraca true, jezeli waluta jest do kasowania
     *
     * @param index numer indeksu listy
     * @return boolean
     */
    public synchronized boolean getIsDelete(int index) {
        return CurrencyTab.get(index).isDelete;
    }

    /**
     * Indeks kasowanej waluty jest ustawiany na true
     *
     * @param index deskryptora
     * @param isDelete boolean
     */
    public synchronized void setIsDelete(int index, boolean isDelete) {
        CurrencyTab.get(index).isDelete = isDelete;
    }

    /**
     * Indeks kasowanej waluty
     *
     * @param index deskryptora
     */
    public synchronized void delete(int index) {
        // Removing shifts every later index down by one, so indexes held by callers or sent to
        // listeners no longer point at the same record.
        CurrencyTab.remove(index);
    }

    /**
     * Czyszczenie listy walut z bufora
     */
    public synchronized void clear() {
        CurrencyTab.clear();
    }

    /**
     * Zwraca indeks waluty na liście lub -1, jezeli jej nie ma
     *
     * @param curr ICurrency
     * @return indeks waluty lub -1
     */
    private int getById(ICurrency curr) {
        try {
            for (int inx = 0; inx < CurrencyTab.size(); inx++) {
                // A UdrException from the comparison ends the search and is reported as "not
                // found" (-1). The caller will then append the currency as a new record.
                if (CurrencyTab.get(inx).curr.getId().compareUdr(curr.getId()) == 0) {
                    return inx;
                }
            }
            return -1;
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania waluty", ex);
            return -1;
        }
    }

    /**
     * Zwraca indeks waluty na liście lub -1, jezeli jej nie ma
     *
     * @param id identyfikator waluty
     * @return indeks waluty lub -1
     */
    private int getById(UdrIdentifier id) {
        try {
            for (int inx = 0; inx < CurrencyTab.size(); inx++) {
                if (CurrencyTab.get(inx).curr.getId().compareUdr(id) == 0) {
                    return inx;
                }
            }
            return -1;
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania waluty", ex);
            return -1;
        }
    }

    /**
     * Zwraca wielkość buforowanej listy walut
     *
     * @return wielkość buforowanej listy walut
     */
    public synchronized int getCount() {
        return CurrencyTab.size();
    }

    /**
     * Przeglądanie listy walut ze zbioru wynikowego. Operacja jest wykonywana
     * w osobnym wątku.
     *
     * @param data obiekt dostarczający elementów
     */
    public void updateWithResultSet(UdrClosableIterator data) {
        // Loading runs asynchronously and this returns before any row is read. Without an executor
        // the data is not loaded and the iterator is left open.
        try {
            if (locSingleThreadExecutor != null) {
	    	locSingleThreadExecutor.submit(new TCurrencyRunnable(data));
            }
	} catch (java.lang.RuntimeException e) {
	}
    }

    /**
     * Rekord bufora: waluta wraz ze znacznikiem usuniecia
     */
    private class TCurrencyRec {

        public ICurrency curr;
        private boolean isDelete = false;

        /**
         * The record starts with the currency's own deleted state, which can be changed later
         * through setIsDelete.
         */
        public TCurrencyRec(ICurrency curr) {
            this.curr = curr;
            isDelete = curr.isDeleted();
        }
    }

    /**
     * Podklasa wykonywana przez inny wątek
     */
    private class TCurrencyRunnable implements Runnable {

        private UdrClosableIterator data;
        private final int SLEEPCOUNT = 100;

        public TCurrencyRunnable(UdrClosableIterator data) {
            this.data = data;
        }

        @Override
        public void run() {
            int inx = -1;
            ICurrency tmpCurr;
            ArrayList<TInxRec> delList = new ArrayList<TInxRec>();
            int gcInx = 0; //odmierzanie cyklu na czas przerwy
            int curProgress = 0; //odmierzanie elementu na progress bar
            Boolean isInit = false;

            try {

                while (data.next()) {
                    //pozwol innym wątkom chwilę zrobic robotę na liście (odmierzane co SLEEPCOUNT)
                    if (gcInx >= SLEEPCOUNT) {
                        gcInx = 0;
                        if (progress != null) {
                            progress.setOperationProgress(ProgressListener.ProgressValueType.COUNT, curProgress);
                        }
                        Thread.sleep(1);
                    }
                    //zwieksz liczniki
                    gcInx++;
                    curProgress++;
                    UdrStruct currency = data.getCurrentValue();
                    // A deleted row is never turned into a currency. It only marks an already
                    // buffered record by id, and an unknown id is ignored.
                    if (currency.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier CurrencyId = currency.getFieldIdentifierValue("CurrencyId");
                        inx = getById(CurrencyId);
                        if (inx >= 0) {
                            setIsDelete(inx, true);
                        }
                        continue;
                    }

                    tmpCurr = TRetailCurrencyFactory.createCurrency(currency);

                    // Matching is by currency id. A known id replaces its record in place, so its
                    // index stays stable. A new id is appended at the end.
                    synchronized (TCurrencyBuffer.this) {
                        inx = getById(tmpCurr);
                        if (inx == -1) {
                            int newInx = CurrencyTab.size();
                            CurrencyTab.add(newInx, new TCurrencyRec(tmpCurr));
                            delList.add(new TInxRec(newInx));
                        } else {
                            // A new TCurrencyRec takes its delete flag from the incoming currency.
                            // A flag set earlier by setIsDelete is therefore overwritten.
                            CurrencyTab.set(inx, new TCurrencyRec(tmpCurr));
                            delList.add(new TInxRec(inx));
                        }
                    }

                }

            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, "", ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, "Nieoczekiwany brak waluty podczas przeglądania zbioru wynikowego", ex);
            } catch (Exception ex) {
                locLog.logEvent(Level.INFO, "Nieoczekiwany błąd podczas odczytu waluty", ex);
            } finally {
                data.close();
            }
            // Listeners are notified once per load with the row indexes that were added or
            // replaced, in arrival order. Rows only flagged as deleted are not included. An index
            // can appear more than once if the result set repeats a currency.
            for (int i = 0; i < ListenerTab.size(); i++) {
                long[] changes = new long[delList.size()];
                for (int j = 0; j < delList.size(); j++) {
                    changes[j] = delList.get(j).rowNo;
                }
                ListenerTab.get(i).notifyChange(changes);
            }
            
            if (progress != null) {
                progress.release();
            }
            // This is set only after listeners and the progress listener are handled. A caller of
            // addDbProgressListener therefore sees "not loaded" until notification is finished.
            isDataLoaded = true;
        }
    }

    /**
     * Przechowuje numery wierszy zmienionych
     */
    private class TInxRec {

        public int rowNo;

        public TInxRec(int rowNo) {
            this.rowNo = rowNo;
        }
    }
}
