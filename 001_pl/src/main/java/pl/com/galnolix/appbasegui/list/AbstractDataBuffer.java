/*
 * Holds a bounded in-memory list of records read from UDR cursors, with an identifier index and
 * change notices for listeners. Every load is a runnable submitted to singleThreadExecutor. It
 * reads the cursor, turns each struct into a D through createObject, writes docs, locTabIndex and
 * keyToIndex, and then passes the changed row numbers to listeners through notifyChange. Capacity
 * is SIZE. Once the buffer is full, UpdateRunnable only overwrites rows already buffered, while
 * the cursor-change path replaces an extreme row chosen by putObjectToFullBuffer, using the sort
 * field and direction last given to nofitySortChange. The overflow listener hears when an update
 * makes the buffer full and when a clear-and-update starts.
 */
package pl.com.galnolix.appbasegui.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListenerExtended;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Abstrakcyjny bufor z danymi z sortowaniem.
 * 
 * 
 */
public abstract class AbstractDataBuffer<D extends IBufferData> extends ABuffer {

    /**
     * Receives notifyOverflow when an UpdateRunnable pass takes the buffer from below SIZE to
     * full. Receives notifyEndOverflow at the start of every ClearAndUpdateRunnable. Receives one
     * of the two at once from setOverflowListener, matching the buffer's current state.
     */
    public interface IBufferOverflowListener {

        void notifyEndOverflow();

        void notifyOverflow();
    }

    //interfejs odpowiedzialny za pobieranie nazwy np. po id.
    public static interface IOperatorDataBufferManager {

        String getName(UdrIdentifier id);
    }
    private static final long serialVersionUID = 1L;
    protected Comparator<UdrIdentifier> binCompar = new UdrIdentifierComparator();
    /**
     * Buffered rows; a row's list position is the number that listeners get in notifyChange and
     * that getId(int) and getLastUpdate(int) read.
     */
    protected List<D> docs = Collections.synchronizedList(new ArrayList<D>());
    protected IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
    //mapa id -> index stringa w postaci string(id) -> index do tablic docs
    private Map<String, Integer> keyToIndex = new HashMap<String, Integer>();
    /**
     * Cached position of the greatest row under sortField; null means it must be computed again.
     * It is cleared after every swap and every sort change, because either one can move the
     * extreme row.
     */
    private volatile Integer maxObjectIndex = null;
    /**
     * Latest getLastUpdate value seen by UpdateRunnable; only clearData(true) resets it, so a
     * cursor change keeps it.
     */
    protected IDateTime maxTime = null;
    /**
     * Cached position of the smallest row under sortField, with the same null-means-recompute rule
     * as maxObjectIndex.
     */
    private volatile Integer minObjectIndex = null;
    private IBufferOverflowListener overflowListener = null;
    /**
     * Capacity; isBufferFull compares docs.size() >= SIZE, so with SIZE 0 the buffer counts as
     * full from the start.
     */
    protected final int SIZE;
    /**
     * Property name handed to compareObject by every ordering decision in this class.
     */
    private String sortField = "";
    /**
     * True makes putObjectToFullBuffer evict the current maximum row; false makes it evict the
     * current minimum.
     */
    private boolean sortOrder = true;

    /**
     * Tworzy bufor o pojemności SIZE.
     *
     */
    public AbstractDataBuffer(int SIZE, IEventJournal log, ExecutorService exe) {
        super(log, exe);
        this.SIZE = SIZE;
    }

    /**
     * Runnable zmieniający kursor bufora z danymi.
     * 
     */
    private class CursorChangeRunnable implements Runnable, ProgressListener {

        //obiekt kursora
        private UdrClosableIterator data;
        //obiekt postępu
        private ProgressListener progListener;
        //co ile elementów raportowany jest postęp
        private final int SLEEPCOUNT = 100;
        /**
         * Chooses the branch in run: false pivots on the current maximum row and keeps only
         * greater records; true pivots on the current minimum and keeps only smaller ones.
         */
        private boolean ascending=true;

        CursorChangeRunnable(UdrClosableIterator sc, boolean ascending, ProgressListener progListener) {
            super();
            this.data = sc;
            this.progListener = progListener;
            this.ascending=ascending;
        }

        /**
         * This progress method and the others below forward only when progListener is non-null, so
         * a null listener gives a silent run.
         */
        public void addMessage(MessageListener.ProgressMessageLevel level, String msg) {
            if (progListener != null) {
                progListener.addMessage(level, msg);
            }
        }
        
        public void release() {
            if (progListener != null) {
                progListener.release();
            }
        }

        public void releaseWithError(String msg) {
            if (progListener != null) {
                progListener.releaseWithError(msg);
            }
        }

        /**
         * Reloads the buffer from a new cursor relative to the row at the current edge. It tells
         * listeners to clear, takes the pivot row, empties the buffer, stores only records beyond
         * the pivot, rebuilds and sorts locTabIndex, and reports the changed rows. If docs is
         * empty at the start, nothing is read, but finally still closes the cursor and releases
         * progress.
         */
        public void run() {
            int i = 0;
            D d = null;
            D dmax = null;
            // Row numbers to report at the end; a slot that is overwritten more than once is
            // listed only once, thanks to the contains check.
            ArrayList<Integer> listIndexToChangeNotifyE = new ArrayList<Integer>();
            try {
                setOperationMainDescription("Przygotowanie do usunięcia listy");
                // 1. Powiadomienie o czyszczeniu listy słuchaczy.
                if (Listener.ListenerTab.size() > 0) {
                    // Listeners are told to clear before docs is emptied, so views drop their rows
                    // first; progress is set to 1 for each listener.
                    for (IBufferDataChangeListenerExtended s : Listener.ListenerTab) {
                        s.notifyClear();
                        setOperationMainDescription("Powiadamianie słuchaczy");
                        setOperationProgress(ProgressListener.ProgressValueType.COUNT, 1);
                    }
                }
                if (docs.size() > 0) {
                    System.out.println(ascending);
                    // Clearing both caches makes putObjectToFullBuffer compute them from the
                    // rebuilt list instead of using positions from the old contents.
                    maxObjectIndex = null;
                    minObjectIndex = null;
                    if (ascending==false) {
                        // The pivot is read before clearData empties docs. It is then stored again
                        // as row 0 and reported as changed.
                        dmax = docs.get(getMaxObjectIndex());
                        System.out.println("max = " + dmax.getId().toString());
                        clearData(false);
                        docs.add(dmax);
                        // Only keyToIndex gets row 0 here; its locTabIndex entry comes from the
                        // rebuild after the loop.
                        keyToIndex.put(dmax.getId().toString(), 0);
                        listIndexToChangeNotifyE.add(0);
                        while (data.next()) {
                            System.out.println(docs.size());
                            // Progress is reported for i = 0, 100, 200 and so on, before the
                            // counter is increased.
                            if (i % SLEEPCOUNT == 0) {
                                setOperationProgress(ProgressListener.ProgressValueType.COUNT, i);
                            }
                            i++;
                            d = createObject(data.getCurrentValue());
                            // A tie on sortField falls back to comparing identifiers. A record
                            // with the same identifier as the pivot therefore gives 0 and is not
                            // stored, because c > 0 is required.
                            int c = compareObject(sortField, d, dmax);
                            if (c == 0) {
                                c = compareUdr(d.getId(), dmax.getId());
                            }

                            if (c > 0) {
                                // Below SIZE the record is appended. When full,
                                // putObjectToFullBuffer, ruled by sortOrder rather than by this
                                // runnable's ascending flag, returns a slot to overwrite or -1 to
                                // drop the record.
                                if (!isBufferFull()) {
                                    docs.add(d);
                                    int idx = docs.size() - 1;
                                    listIndexToChangeNotifyE.add(idx);
                                    locTabIndex.add(new TabIndex(d.getId().duplicateUdr(), idx));
                                    keyToIndex.put(d.getId().toString(), idx);
                                } else {
                                    int newIndex = putObjectToFullBuffer(d);
                                    if (newIndex > -1) {
                                        // The evicted row's key is removed before the overwrite,
                                        // so keyToIndex does not keep sending that identifier to a
                                        // slot that now holds d.
                                        keyToIndex.remove(docs.get(newIndex).getId().toString());
                                        docs.set(newIndex, d);
                                        if (!listIndexToChangeNotifyE.contains(newIndex)) {
                                            listIndexToChangeNotifyE.add(newIndex);
                                        }
                                        keyToIndex.put(d.getId().toString(), newIndex);
                                    }
                                }
                            }
                        }
                    } else {
                        // Mirror of the other branch around the minimum row; here the pivot is not
                        // stored again after clearData, so only records strictly before it are
                        // kept.
                        D dmin = docs.get(getMinObjectIndex());
                        System.out.println("min = " + dmin.getId().toString());
                        clearData(false);
                        while (data.next()) {
                            System.out.println(docs.size());
                            if (i % SLEEPCOUNT == 0) {
                                setOperationProgress(ProgressListener.ProgressValueType.COUNT, i);
                            }
                            i++;
                            d = createObject(data.getCurrentValue());
                            int c = compareObject(sortField, d, dmin);
                            if (c == 0) {
                                c = compareUdr(d.getId(), dmin.getId());
                            }

                            // c < 0 keeps records that order before the pivot, counting the
                            // identifier tie-break.
                            if (c < 0) {
                                if (!isBufferFull()) {
                                    docs.add(d);
                                    int idx = docs.size() - 1;
                                    listIndexToChangeNotifyE.add(idx);
                                    locTabIndex.add(new TabIndex(d.getId().duplicateUdr(), idx));
                                    keyToIndex.put(d.getId().toString(), idx);
                                } else {
                                    int newIndex = putObjectToFullBuffer(d);
                                    if (newIndex > -1) {
                                        keyToIndex.remove(docs.get(newIndex).getId().toString());
                                        docs.set(newIndex, d);
                                        if (!listIndexToChangeNotifyE.contains(newIndex)) {
                                            listIndexToChangeNotifyE.add(newIndex);
                                        }
                                        keyToIndex.put(d.getId().toString(), newIndex);
                                    }
                                }
                            }
                        }
                    }
                    // The index is rebuilt from the list, so every slot carries the identifier of
                    // the record it now holds.
                    locTabIndex.clear();
                    // Replaces the entries added inside the loop, including those left behind for
                    // overwritten slots.
                    for (int k = 0; k < docs.size(); k++) {
                        locTabIndex.add(new TabIndex(docs.get(k).getId().duplicateUdr(), k));
                    }
                    // sortujemy tablicę indeksów
                    Collections.sort(locTabIndex);
                    // Each listener gets its own long[] copy of the collected row numbers, in the
                    // order they were collected.
                    if (listIndexToChangeNotifyE.size() > 0) {
                        // powiadomienie słuchaczy o zmianach
                        for (int l = 0; l < Listener.getListenerTab().size(); l++) {
                            long lo[] = new long[listIndexToChangeNotifyE.size()];
                            for (int k = 0; k < listIndexToChangeNotifyE.size(); k++) {
                                lo[k] = listIndexToChangeNotifyE.get(k);
                            }
                            Listener.getListenerTab().get(l).notifyChange(lo);
                        }
                    }
                }
            } catch (UdrException ex) {
                // A UdrException is logged at INFO and anything else at SEVERE. Neither is
                // rethrown, so the task ends normally, and finally closes the cursor and releases
                // progress on every path.
                locLog.logEvent(Level.INFO, "", ex);
            } catch (Throwable tr) {
                locLog.logEvent(Level.SEVERE, tr.getMessage(), tr);
            } finally {
                data.close();
                release();
            }
        }

        public void setOperationMainDescription(String mainDescription) {
            if (progListener != null) {
                progListener.setOperationMainDescription(mainDescription);
            }
        }

        public void setOperationProgress(ProgressValueType progValType, int value) {
            if (progListener != null) {
                progListener.setOperationProgress(progValType, value);
            }
        }

        public void setOperationStageDescription(String stageDescription) {
            if (progListener != null) {
                progListener.setOperationStageDescription(stageDescription);
            }
        }
    }

    /**
     * Runnable z czyszczeniem bufora.
     *   
     */
    private class ClearAndUpdateRunnable implements Runnable, ProgressListener {

        private UdrClosableIterator data;
        private ProgressListener progListener;

        ClearAndUpdateRunnable(UdrClosableIterator sc, ProgressListener progListener) {
            super();
            this.data = sc;
            this.progListener = progListener;
        }

        @Override
        public void addMessage(MessageListener.ProgressMessageLevel level, String msg) {
            if (progListener != null) {
                progListener.addMessage(level, msg);
            }
        }
        
        @Override
        public void release() {
            if (progListener != null) {
                progListener.release();
            }
        }

        @Override
        public void releaseWithError(String msg) {
            if (progListener != null) {
                progListener.releaseWithError(msg);
            }
        }

        /**
         * Empties the buffer, then loads the cursor. The load runs on the same thread from
         * finally, so it happens even if clearing throws. Because isDataLoaded is false by then,
         * the load runs as a first load, and that UpdateRunnable closes the cursor and releases
         * progress.
         */
        @Override
        public void run() {
            try {
                if (overflowListener != null) {
                    overflowListener.notifyEndOverflow();
                }
                setOperationMainDescription("Przygotowanie do usunięcia listy");
                // Progress counter: one step per listener notified, then two more for the clearing
                // stage.
                int i = 1;
                // 1. Powiadomienie o czyszczeniu listy słuchaczy.
                if (Listener.ListenerTab.size() > 0) {
                    int p = 50 / Listener.ListenerTab.size();
                    int g = 0;
                    for (IBufferDataChangeListenerExtended s : Listener.ListenerTab) {
                        g = g + p;
                        s.notifyClear();
                        setOperationMainDescription("Powiadamianie słuchaczy");
                        setOperationProgress(ProgressListener.ProgressValueType.COUNT, i++);
                    }
                }
                // 2.Czyszczenie listy
                setOperationProgress(ProgressListener.ProgressValueType.COUNT, i++);
                setOperationMainDescription("Czyszczenie bufora");
                setOperationProgress(ProgressListener.ProgressValueType.COUNT, i++);
                // true also resets maxTime, so the following load finds the latest update time
                // from scratch.
                clearData(true);
                isDataLoaded = false;
            } finally {
                new UpdateRunnable(data, progListener).run();
            }

        }

        @Override
        public void setOperationMainDescription(String mainDescription) {
            if (progListener != null) {
                progListener.setOperationMainDescription(mainDescription);
            }
        }

        @Override
        public void setOperationProgress(ProgressListener.ProgressValueType progValType, int value) {
            if (progListener != null) {
                progListener.setOperationProgress(progValType, value);
            }
        }

        @Override
        public void setOperationStageDescription(String stageDescription) {
            if (progListener != null) {
                progListener.setOperationStageDescription(stageDescription);
            }
        }
    }

    /**
     * Runnable uaktualniający zawartość bufora.
     *  
     */
    private class UpdateRunnable implements Runnable, ProgressListener {

        private UdrClosableIterator data;
        private ProgressListener progressl;
        //co ile elementów raportowany jest postęp
        private final int SLEEPCOUNT = 100;

        public UpdateRunnable(UdrClosableIterator sc, ProgressListener progressl) {
            super();
            this.data = sc;
            this.progressl = progressl;
        }

        @Override
        public void addMessage(MessageListener.ProgressMessageLevel level, String msg) {
            if (progressl != null) {
                progressl.addMessage(level, msg);
            }
        }

        @Override
        public void release() {
            if (progressl != null) {
                progressl.release();
            }
        }

        @Override
        public void releaseWithError(String msg) {
            if (progressl != null) {
                progressl.releaseWithError(msg);
            }
        }

        /**
         * Adds records from the cursor or overwrites them in place. New records are no longer
         * added once the buffer reaches SIZE.
         */
        @Override
        public void run() {
            // Progress counter, checked against SLEEPCOUNT so progress is reported every 100
            // records.
            int i = 0;
            D doc = null;
            //lista indeksów zmienionych elementów
            ArrayList<Integer> listIndexToChangeNotifyE = new ArrayList<Integer>();
            // Both flags are taken before reading. firstLoad treats every record as new without
            // looking it up, and wasBufferFull lets the overflow notice fire only when this pass
            // makes the buffer full.
            boolean firstLoad = !isDataLoaded;
            boolean wasBufferFull = isBufferFull();
            try {
                setOperationMainDescription(" Ładowanie danych");
                while (data.next()) {
                    if (i % SLEEPCOUNT == 0) {
                        setOperationProgress(ProgressListener.ProgressValueType.COUNT, i);
                    }
                    i++;
                    doc = createObject(data.getCurrentValue());
                    //data ostatniej aktualizacji
                    IDateTime udate = doc.getLastUpdate();
                    // Keeps the later of maxTime and udate; the first record read sets it while
                    // maxTime is null.
                    maxTime = (maxTime == null) ? udate : (maxTime.compareTo(udate) == -1) ? udate : maxTime;
                    // On later passes the identifier is looked up among buffered rows so that an
                    // existing record is overwritten in place rather than appended.
                    int pos = (firstLoad) ? -1 : getRowById(doc.getId());
                    // A new record read at this point is not stored when the buffer is full. On
                    // the first load reading stops; later, updates of buffered records still apply.
                    if (pos < 0 && isBufferFull()) {
                        if (firstLoad) {
                            break;
                        }
                        continue;
                    }
                    // The row is overwritten in place and its number reported; keyToIndex and
                    // locTabIndex are left unchanged for it.
                    if (pos > -1) {
                        docs.set(pos, doc);
                        listIndexToChangeNotifyE.add(pos);
                    } else {
                        // The new row number is the old size; for example, with 5 rows the record
                        // becomes row 5.
                        int k = docs.size();
                        docs.add(k, doc);
                        listIndexToChangeNotifyE.add(k);
                        //dodajemy do kolekcji do indeksu
                        if (firstLoad) {
                            // The insert position only differs between first and later loads; the
                            // sort after the loop puts every entry in order either way.
                            locTabIndex.add(new TabIndex(doc.getId().duplicateUdr(), k));
                        } else {
                            locTabIndex.add(0, new TabIndex(doc.getId().duplicateUdr(), k));
                        }
                        keyToIndex.put(doc.getId().toString(), k);
                    }
                }
                //uaktualniamy indeks binarny
                Collections.sort(locTabIndex);

                // Fires only when this pass took the buffer from below SIZE to full, so a pass
                // that starts full stays silent.
                if (isBufferFull() && !wasBufferFull && overflowListener != null) {
                    overflowListener.notifyOverflow();
                }

            } catch (UdrException ex) {
                ex.printStackTrace();
                locLog.logEvent(Level.INFO, "", ex);
            } catch (Throwable tr) {
                tr.printStackTrace();
                locLog.logEvent(Level.SEVERE, tr.getMessage(), tr);
            } finally {
                data.close();
                release();
            }
            // Notices go out after finally, so the cursor is closed and progress released before
            // listeners hear. They are also sent when an exception stopped reading partway,
            // covering the rows changed before it.
            if (listIndexToChangeNotifyE.size() > 0) {
                // powiadomienie słuchaczy o zmianach 
                for (int l = 0; l < Listener.getListenerTab().size(); l++) {
                    long lo[] = new long[listIndexToChangeNotifyE.size()];
                    for (int k = 0; k < listIndexToChangeNotifyE.size(); k++) {
                        lo[k] = listIndexToChangeNotifyE.get(k);
                    }
                    Listener.getListenerTab().get(l).notifyChange(lo);
                }
            }
            // Set after every pass, even one that failed, so the next pass looks records up
            // instead of treating them as new.
            isDataLoaded = true;
        }

        @Override
        public void setOperationMainDescription(String mainDescription) {
            if (progressl != null) {
                progressl.setOperationMainDescription(mainDescription);
            }
        }

        @Override
        public void setOperationProgress(ProgressListener.ProgressValueType progValType, int value) {
            if (progressl != null) {
                progressl.setOperationProgress(progValType, value);
            }
        }

        @Override
        public void setOperationStageDescription(String stageDescription) {
            if (progressl != null) {
                progressl.setOperationStageDescription(stageDescription);
            }
        }
    }

    /**
     * Zmienia kursor bufora z danymi.
     * 
     * 
     */
    public void changeCursor(UdrClosableIterator sc,boolean ascending, ProgressListener progressl) {
        // Returns at once; the reload runs later on the executor, and a rejected submission
        // propagates to the caller.
        CursorChangeRunnable clearAndUpdateTask = new CursorChangeRunnable(sc, ascending, progressl);
        singleThreadExecutor.submit(clearAndUpdateTask);
    }

    /**
     * Czysci listy obiektow bufora.
     * 
     * 
     */
    private void clearData(boolean clearMaxTime) {
        // false keeps maxTime, which the cursor-change path relies on; all three structures are
        // always emptied together so row numbers and keys stay consistent.
        if (clearMaxTime) {
            maxTime = null;
        }
        docs.clear();
        locTabIndex.clear();
        keyToIndex.clear();
    }

    /**
     * Porównuje obiekt i1 z obiektem i2 według wart pola w obiektach  oznaczonym prop.
     *
     */
    protected abstract int compareObject(String prop, D i1, D i2);

    /**
     * Porównuje identyfikatory udr; przy błędzie zwraca 0.
     *
     */
    private int compareUdr(UdrIdentifier i1, UdrIdentifier i2) {
        try {
            // A failed comparison counts as a tie, so callers treat those identifiers as equal.
            return i1.compareUdr(i2);
        } catch (UdrException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Tworzy obiekty buforowanych struktur udr.
     * 
     */
    protected abstract D createObject(UdrStruct str) throws UdrException;
    
    /**
     * Uaktualnia bufor z danymi z parzednim czyszczeniem jego zawartosci.
     *  
     */
    public void firstCleanSecondUpdateBuffer(UdrClosableIterator sc, ProgressListener progressl) {
        // isDataLoaded is cleared on the calling thread right after submission, before the task
        // itself runs.
        ClearAndUpdateRunnable clearAndUpdateTask = new ClearAndUpdateRunnable(sc, progressl);
        singleThreadExecutor.submit(clearAndUpdateTask);
        isDataLoaded = false;
    }

    /**
     * Tworzy runnable do aktualizacji bufora.
     * 
     * 
     */
    @Override
    protected Runnable getBufferUpdateRunnable(UdrClosableIterator iterator) {
        // No progress listener is attached, so the update runs without progress reports.
        return new UpdateRunnable(iterator, null);
    }

    /**
     * Zwraca obiekt o id ida.
     *
     */
    public D getById(UdrIdentifier ida) {
        // Linear scan that returns the first row whose identifier compares equal, or null. Rows
        // whose comparison throws are skipped.
        for (IBufferData d : docs) {
            try {
                if (d.getId().compareUdr(ida) == 0) {
                    return (D) d;
                }
            } catch (UdrException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Zwraca id obiektu o indexie index zbuforowanej tablicy.
     *
     */
    @Override
    public UdrIdentifier getId(int index) {
        return docs.get(index).getId().duplicateUdr();
    }

    /**
     * Zwraca tigdate ostatniego uaktualnienia bufora.
     * 
     * 
     */
    public IDateTime getLastUpdate() {
        // Null until a record has been read, and again after a clear-and-update.
        return maxTime;
    }

    /**
     * Zwraca tigdate ostatniej aktualizacji obiektu o index index.
     *
     */
    public IDateTime getLastUpdate(int index) {
        return docs.get(index).getLastUpdate();
    }

    /**
     * Zwraca index maxymalnego obiektu na liscie obiektow bufora.
     *
     */
    private int getMaxObjectIndex() {
        // Needs a non-empty docs, since it starts from row 0. On a sortField tie the larger
        // identifier wins; for example, two equal rows with identifiers A < B give B's row.
        D maxObject = docs.get(0);
        int maxIndex = 0;
        for (int i = 1; i < docs.size(); i++) {
            D temp = docs.get(i);
            int stat = compareObject(sortField, temp, maxObject);
            if (stat > 0) {
                maxObject = temp;
                maxIndex = i;
            } else if (stat == 0) {
                if (compareUdr(temp.getId(), maxObject.getId()) > 0) {
                    maxObject = temp;
                    maxIndex = i;
                }
            }
        }
        return maxIndex;
    }

    /**
     * Zwraca index minimalnego obiektu na liscie obiektow bufora.
     *
     */
    private int getMinObjectIndex() {
        // Same scan as getMaxObjectIndex, but on a sortField tie the smaller identifier wins; it
        // also needs a non-empty docs.
        D minObject = docs.get(0);
        int minIndex = 0;
        for (int i = 1; i < docs.size(); i++) {
            D temp = docs.get(i);
            int stat = compareObject(sortField, temp, minObject);
            if (stat < 0) {
                minObject = temp;
                minIndex = i;
            } else if (stat == 0) {
                if (compareUdr(temp.getId(), minObject.getId()) < 0) {
                    minObject = temp;
                    minIndex = i;
                }
            }
        }
        return minIndex;
    }

    /**
     * Zwraca liczbę wierszy listy.
     * 
     * 
     */
    @Override
    public int getRowCount() {
        return docs.size();
    }

    /**
     * Czy bufor jest pelny
     * 
     * @return true gdy bufor jest pelny lub size jego elementow przekracza dopuszczalny limit linii
     */
    public boolean isBufferFull() {
        // >= means a buffer holding more than SIZE rows also counts as full.
        return docs.size() >= SIZE;
    }

    /**
     * Czy element o zadanym id jest aktywny.
     *
     */
    @Override
    public boolean isElementActive(UdrIdentifier id) {
        return false;
    }

    /**
     * Sprawdza, czy element bufora spełnia kryterium prop; tutaj zawsze zwraca true.
     * 
     */
    @Override
    public boolean isPropertyCorrect(int id, IList.ICentralPropertyDef prop) {
        return true;
    }

    /**
     * Wywoływane przy zmianie sortowania. Zapamiętuje pole i kierunek sortowania oraz unieważnia indeksy min/max.
     * 
     * @param sortingProperty
     * @param ascending
     */
    public synchronized void nofitySortChange(String sortingProperty, boolean ascending) {
        // Synchronized together with putObjectToFullBuffer, so a sort change cannot interleave
        // with an eviction that is using the cached indices.
        sortOrder = ascending;
        sortField = sortingProperty;
        maxObjectIndex = null;
        minObjectIndex = null;
    }

    /**
     * Metoda próbuje wstawić element do pelnej listy buforowej. Jesli element zostal wstawiony/podmieniony zwraca indeks podmienionego elementu w 
     * przeciwnym razie zwraca -1.
     */
    private synchronized int putObjectToFullBuffer(D i) {
        // Computes the missing cached indices first. With sortOrder true the buffer keeps the
        // smallest records: for example, if SIZE is 3 and the sort values are 1, 4 and 7, a record
        // of 5 returns the slot of 7, while 9 returns -1. After a swap both caches are cleared,
        // and the caller overwrites the slot and updates keyToIndex.
        int compare = 0;
        D me = null;
        if (minObjectIndex == null) {
            minObjectIndex = new Integer(getMinObjectIndex());
        }
        if (maxObjectIndex == null) {
            maxObjectIndex = new Integer(getMaxObjectIndex());
        }
        // Equal sort values are settled by identifier, and only a strictly better record evicts,
        // so a record equal to the extreme row returns -1.
        if (sortOrder) {
            me = docs.get(maxObjectIndex);
            compare = compareObject(sortField, i, me);
            if (compare == 0) {
                compare = compareUdr(i.getId(), me.getId());
            }

            if (compare < 0) {
                int re = maxObjectIndex;
                minObjectIndex = null;
                maxObjectIndex = null;
                return re;
            }
        } else {
            me = docs.get(minObjectIndex);
            compare = compareObject(sortField, i, me);
            if (compare == 0) {
                compare = compareUdr(i.getId(), me.getId());
            }
            if (compare > 0) {
                int re = minObjectIndex;
                minObjectIndex = null;
                maxObjectIndex = null;
                return re;
            }
        }
        return -1;
    }

    /**
     * Ustawia słuchacza przepełnienia i od razu powiadamia go o stanie bufora.
     *  
     * 
     */
    public void setOverflowListener(IBufferOverflowListener overflowListener) {
        // The listener is told the current state immediately, then later through the update and
        // clear runnables.
        this.overflowListener = overflowListener;
        if (isBufferFull()) {
            this.overflowListener.notifyOverflow();
        } else {
            this.overflowListener.notifyEndOverflow();
        }
    }

    /**
     * Uaktualnia bufor z danymi.
     * 
     */
    @Override
    public void updateBuffer(UdrClosableIterator sc) {
        // Runs without progress reports; a rejected submission propagates, unlike in the overload
        // below.
        singleThreadExecutor.submit(new UpdateRunnable(sc, null));
    }

    /**
     * Uaktualnia automatycznie i powiadomia o zdarzeniu progressl.
     * 
     * 
     */
    public void updateBuffer(UdrClosableIterator sc, ProgressListener progressl) {
        try {
            // If the executor refuses the task, the task never runs, and progressl is released
            // with an error instead.
            singleThreadExecutor.submit(new UpdateRunnable(sc, progressl));
        } catch (RejectedExecutionException ex) {
            if (progressl != null) {
                progressl.releaseWithError("Executor abstrakcyjnego bufora danych został zamknięty!");
            }
        }
    }

    public void closeBuffer() {
        // shutdownNow returns the tasks that never started. Each of them that is a
        // ProgressListener, as all three runnables here are, is released with an error so its
        // progress listener is not left open.
        for (Runnable r : singleThreadExecutor.shutdownNow()) {
            if (r instanceof ProgressListener) {
                ((ProgressListener) r).releaseWithError("Zakończenie wątku");
            }
        }
    }
}
