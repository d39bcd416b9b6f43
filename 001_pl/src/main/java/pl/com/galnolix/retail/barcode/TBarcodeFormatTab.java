package pl.com.galnolix.retail.barcode;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * klasa zawierajaca liste obiektów TBarcodeFormat. Bazuje na ADataBuffer. Listener podpinamay do listy przekazanej
 * jako parametr wykonywanego ladowania.
 *
 */
public class TBarcodeFormatTab extends ADataBuffer {

    private ArrayList<TBarcodeFormatRec> BarcodeFormatTab = null;
    private ExecutorService locSingleThreadExecutor;

    /**
     * konstruktor
     *
     * @param locELog obiekt przechowujacy logi
     * @param locSingleThreadExecutor obiekt wykonujacy ladowanie danych w osobnym watku
     */
    public TBarcodeFormatTab(IEventJournal locELog, ExecutorService locSingleThreadExecutor) {
        super(locELog);
        BarcodeFormatTab = new ArrayList<TBarcodeFormatRec>();
        this.locSingleThreadExecutor = locSingleThreadExecutor;
    }

    /**
     * rejestruje obserwatora
     *
     * @param listener obiekt klasy implementujacej metodę notifyChange()
     */
    @Override
    public synchronized void addChangeListener(IBufferDataChangeListener listener) {
        super.addChangeListener(listener);
    }

    /**
     * pobiera obiekt z listy
     *
     * @param ind numer obiektu w liscie
     * @return obiekt klasy IBarcodeFormat
     *
     * @see IBarcodeFormat
     */
    public synchronized IBarcodeFormat get(int ind) {
        // A duplicate is returned, so callers cannot change the stored format through the result.
        return BarcodeFormatTab.get(ind).barcodeFormat.duplicate(true);
    }

    /**
     * pobiera wartosc pola IsDelete obiektu o numerze ind
     *
     * @param ind numer obiektu
     * @return wartosc pola IsDelete na pozycji ind
     */
    public synchronized boolean getIsDelete(int ind) {
        return BarcodeFormatTab.get(ind).isDelete;
    }

    /**
     * ustawia wartosc pola IsDelete obiektu o numerze ind
     *
     * @param ind numer obiektu
     * @param val nowa wartosc pola
     */
    public synchronized void setIsDelete(int ind, boolean val) {
        BarcodeFormatTab.get(ind).isDelete = val;
    }

    /**
     * usuwa z listy obiekt o numerze ind
     *
     * @param ind numer obiektu
     */
    public synchronized void delete(int ind) {
        BarcodeFormatTab.remove(ind);
    }

    /**
     * usyna wszystkie wpisy z listy
     */
    public synchronized void clear() {
        BarcodeFormatTab.clear();
    }

    /**
     * szuka obiektu <code>bf</code> w tablicy przechowywanych obiektow i zwraca jego indeks (-1 gdy brak).
     * Porownanie przeprowadza na podstawie wartosci pola Id
     */
    private int getById(IBarcodeFormat bf) {
        // This is not synchronized itself and is only called from the loader thread. If the id
        // types do not match, it logs the problem and returns -1, so the record is then treated as
        // new.
        try {
            for (int i = 0; i < BarcodeFormatTab.size(); i++) {
                if (BarcodeFormatTab.get(i).barcodeFormat.getId().compareUdr(bf. getId())== 0)
                    return i;
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodno\u015b\u0107 typu DbId, podczas \u0142adowania formatu kart dla klienta", ex);
        }
        return -1;
    }

    /**
     * to samo co wyzej jesli chodzi o wynik tylko do porownania uzywamy identyfikator id
     */
    private int getById(UdrIdentifier id) {
        try {
            for (int i = 0; i < BarcodeFormatTab.size(); i++) {
                if (BarcodeFormatTab.get(i).barcodeFormat.getId().compareUdr(id) == 0)
                    return i;
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodno\u015b\u0107 typu DbId, podczas \u0142adowania formatu kart dla klienta", ex);
        }
        return -1;
    }

    /**
     * zwraca liczbe elementow listy
     *
     * @return liczba elementow listy
     */
    public synchronized int getCount() {
        return BarcodeFormatTab.size();
    }

    /**
     * zaladowuje zbior danych przekazany w parametrze do wewnetrznych zbiorow obiektowsych
     * listy. Fukcja wykonywana w watku.
     *
     * @param data zbior danych
     */
    public void updateWithResultSet(UdrClosableIterator data) {
        try {
            if (locSingleThreadExecutor != null) {
                // Loads run on the supplied single-thread executor, so result sets are applied one
                // at a time and in order. With a null executor the data is neither read nor
                // closed, and a rejected submit is ignored silently.
                locSingleThreadExecutor.submit(new TBarcodeFormatRunnable(data));
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * klasa pomocnicza implementujaca fukcje <code>run()</code> interfejsu <code>Runnable</code>
     * w klasie tej jest wlasciwie wykonywane ladowanie danych do listy zrodlowej danych
     */
    private class TBarcodeFormatRunnable implements Runnable {

        private UdrClosableIterator data;
        /**
         * This is the number of records read between 1 ms sleeps, so a long load yields the CPU to
         * other threads.
         */
        private final int SLEEPCOUNT = 100;

        public TBarcodeFormatRunnable(UdrClosableIterator data) {
            this.data = data;
        }

        public void run() {
            int i = -1;
            int c = 0;
            ArrayList<TInxRec> inxTab = new ArrayList<TInxRec>();
            try {
                while (data.next()) {
                    //                  magiczna liczba, pozwalająca innym procesom wykorzystać CPU
                    if (c >= SLEEPCOUNT) {
                        c = 0;
                        Thread.sleep(1);
                    }
                    c++;
                    UdrStruct item = data.getCurrentValue();
                    // A deleted record only marks an existing entry as deleted; it is never added.
                    // Ids not present are skipped and produce no notification.
                    if (item.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier id = item.getFieldIdentifierValue("BarcodeFOrmatId");
                        i = getById(id);
                        if (i >= 0) {
                            setIsDelete(i, true);
                            inxTab.add(new TInxRec(i));
                        }
                        continue; // rekord usuniety - przechodzimy do nastepnego
                    }
                    IBarcodeFormat f =  TBarcodeFactory.createBarcodeFormat(item);
                    synchronized (TBarcodeFormatTab.this) {
                        i = getById(f);
                        // A new id is appended at the end, and a known id replaces its entry in place.
                        // Row indexes of existing entries therefore never shift during a load, and the
                        // reported indexes stay valid. The list itself is changed here while holding
                        // the object lock.
                        if (i == -1)
                        {
                            int l = BarcodeFormatTab.size();
                            BarcodeFormatTab.add(l, new TBarcodeFormatRec(f));
                            inxTab.add(new TInxRec(l));
                        }
                        else
                        {
                            BarcodeFormatTab.set(i, new TBarcodeFormatRec(f));
                            inxTab.add(new TInxRec(i));
                        }
                    }
                }
            } catch (EBarcodeException ex) {
                locLog.logEvent(Level.INFO, "Nieudana pr\u00f3ba utworzenia obiektu TBarcodeFormat", ex);
            } catch (InterruptedException ex) {
                locLog.logEvent(Level.INFO, "", ex);
            } catch (UdrException ex) {
                locLog.logEvent(Level.INFO, "Nieoczekiwany brak formatu kodu podczas przegl\u0105dania zbioru wynikowego", ex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                data.close();
            }
            // powiadamiamy słuchaczy listy o zmianach
            for (int j = 0; j < ListenerTab.size(); j++) {
                // Every listener gets its own copy of the index array, so a listener that changes
                // it does not affect the others. The same row can appear more than once if the
                // result set repeats an id.
                long[] laIndex = new long[inxTab.size()];
                for (int k = 0; k < inxTab.size(); k++) {
                    laIndex[k] = inxTab.get(k).rowNo;
                }
                (ListenerTab.get(j)).notifyChange(laIndex);
            }
        }
    }

    /**
     * klasa pomocnicza info
     */
    private class TBarcodeFormatRec {

        public IBarcodeFormat barcodeFormat;
        /** pole logicznie usuniete */
        private boolean isDelete = false;

        public TBarcodeFormatRec(IBarcodeFormat barcodeFormat) {
            this.barcodeFormat = barcodeFormat;
            // The logical-delete flag starts from the format's own deleted state, so a format
            // loaded as deleted is kept but marked.
            isDelete=barcodeFormat.isDeleted();
        }
    }

    private class TInxRec {
        public int rowNo;

        public TInxRec(int rn) {
            rowNo = rn;
        }
    }
}
