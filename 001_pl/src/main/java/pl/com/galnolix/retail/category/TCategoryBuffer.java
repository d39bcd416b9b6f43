/*
 * Keeps loaded categories in a list, each paired with a delete flag, plus a map from each value
 * identifier's hash to that value. updateWithResultSet hands the record stream to the given
 * executor. That task merges the records into the list and the map one at a time under the buffer
 * lock, then sends each listener the rows it touched. Public reads synchronize on the same buffer.
 */
package pl.com.galnolix.retail.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TCategoryBuffer extends ADataBuffer implements ICategoryBuffer {

    private ArrayList<TCategoryRec> CategoryTab = null;
    /**
     * Keyed by getHashCode of each value's identifier. Entries are only added or overwritten by
     * addToIndex, so reloading a category replaces the entries for its values with the new
     * objects.
     */
    private HashMap<String, ICategoryValue> locCatValInx = null;
    /**
     * When this is null, updateWithResultSet does nothing.
     */
    private ExecutorService locSingleThreadExecutor;

    TCategoryBuffer(IEventJournal locLog, ExecutorService locSingleThreadExecutor) {
        super(locLog);
        CategoryTab = new ArrayList<TCategoryRec>();
        locCatValInx = new HashMap<String, ICategoryValue>();
        this.locSingleThreadExecutor = locSingleThreadExecutor;
    }

    public synchronized void addChangeListener(IBufferDataChangeListener bufList) {
        super.addChangeListener(bufList);
    }

    /**
     * Returns a copy made with duplicate(true), not the stored category. An index out of range
     * throws from ArrayList.
     */
    public synchronized ICategory get(int i) {
        return CategoryTab.get(i).cat.duplicate(true);
    }

    public synchronized boolean getIsDelete(int i) {
        return CategoryTab.get(i).isDelete;
    }

    public synchronized void setIsDelete(int ordinal, boolean isDelete) {
        CategoryTab.get(ordinal).isDelete = isDelete;
    }

    public synchronized void delete(int i) {
        CategoryTab.remove(i);
    }

    public synchronized void clear() {
        CategoryTab.clear();
    }

    /**
     * Linear search that compares identifiers with compareUdr. It returns -1 when nothing matches,
     * or when a comparison throws, in which case the error is logged. The load task calls it while
     * holding the buffer lock.
     */
    private int getById(ICategory cA) {
        try {
            for (int i = 0; i < CategoryTab.size(); i++) {
                if (CategoryTab.get(i).cat.getId().compareUdr(cA.getId()) == 0) {
                    return i;
                }
            }
            return -1;
        } catch (UdrException e) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania kategorii", e);
            return -1;
        }
    }

    private int getById(UdrIdentifier DbId) {
        try {
            for (int i = 0; i < CategoryTab.size(); i++) {
                if (CategoryTab.get(i).cat.getId().compareUdr(DbId) == 0) {
                    return i;
                }
            }
            return -1;
        } catch (UdrException e) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, podczas ładowania kategorii", e);
            return -1;
        }
    }

    private void addToIndex(ICategory dbCategory) {
        for (int i = 0; i < dbCategory.getValuesCount(); i++) {
            ICategoryValue categoryValue = dbCategory.getValue(i);

            locCatValInx.put(categoryValue.getId().getHashCode(), categoryValue);
        }
    }

    public synchronized int getCount() {
        return CategoryTab.size();
    }

    /**
     * Returns at once, and the loading runs on the executor. A RuntimeException from submit, such
     * as a rejection after shutdown, is caught and ignored.
     */
    public void updateWithResultSet(UdrClosableIterator ict) {
        try {
            if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TCategoryRunnable(ict, this, locLog));
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Looks a value up only by its identifier's hash; a missing entry raises a plain Exception.
     */
    @Override
    public synchronized ICategoryValue getCategoryValueById(UdrIdentifier id) throws Exception {
        // A lookup waits while a load is adding a record to the index.
        ICategoryValue catVal = locCatValInx.get(id.getHashCode());
        if (catVal != null) {
            return catVal;
        } else {
            throw new Exception("Wartość kategorii o podanym identyfikatorze nie została znaleziona");
        }
    }


    /**
     * A stored category with its own delete flag. The flag starts from the category's deleted
     * state and can then be changed through setIsDelete without touching the category.
     */
    private class TCategoryRec {

        public TCategoryRec(ICategory cat) {
            this.cat = cat;
            this.isDelete = cat.isDeleted();
        }
        public ICategory cat = null;
        private boolean isDelete = false;

    }

    /**
     * Load task run on the executor. It reads the iterator until it ends or an exception stops it,
     * closes the iterator in every case, and only then notifies listeners. Rows applied before a
     * failure are therefore still reported, and an empty stream gives each listener an empty
     * array.
     */
    private class TCategoryRunnable implements Runnable {

        private UdrClosableIterator data;
        private IEventJournal locLog = null;
        private final int SLEEPCOUNT = 100;
        private TCategoryBuffer locBuf = null;

        public TCategoryRunnable(UdrClosableIterator ict, TCategoryBuffer buf, IEventJournal journal) {
            locBuf = buf;
            data = ict;
            locLog = journal;
        }

        public void run() {
            ArrayList<TInxRec> indexes = new ArrayList<TInxRec>();
            int index = -1;
            int sleepcount = 0;
            Boolean result = false;
            ICategory cat = null;
            try {
                while (data.next()) {
                    // After every 100 records the task sleeps 1 ms so other threads can take the
                    // buffer lock: records 1 to 100 run without a pause, and record 101 starts
                    // after a sleep.
                    if (sleepcount >= SLEEPCOUNT) {
                        sleepcount = 0;
                        Thread.sleep(1L);
                    }
                    sleepcount++;
                    UdrStruct record = data.getCurrentValue();
                    // Each record is applied under the buffer lock, so readers never see a half
                    // changed list or index; the lock is released between records.
                    synchronized (locBuf) {
                        // A deleted record only sets the delete flag on the row with that
                        // identifier and records the row; the category is neither rebuilt nor
                        // removed. A deleted record with an unknown identifier is skipped.
                        if (record.getFieldBooleanValue("IsDeleted")) {
                            UdrIdentifier dbid = record.getFieldIdentifierValue("CategoryId");
                            index = getById(dbid);
                            if (index >= 0) {
                                locBuf.setIsDelete(index, true);
                                indexes.add(new TInxRec(index));
                            }
                            continue;
                        }

                        cat = TCategoryFactory.createCategory(record);
                        index = getById(cat);
                        // A new category is appended and an existing one is replaced in place, so
                        // the row numbers of other categories do not shift. Both paths add the
                        // category's values to the map.
                        if (index == -1) {
                            int ordinal = CategoryTab.size();
                            CategoryTab.add(ordinal, new TCategoryRec(cat));
                            indexes.add(new TInxRec(ordinal));
                            addToIndex(cat);
                        } else {
                            CategoryTab.set(index, new TCategoryRec(cat));
                            indexes.add(new TInxRec(index));
                            addToIndex(cat);
                        }
                    }
                }
            } catch (CategoryPropertyNotFoundException e) {
                locLog.logEvent(Level.INFO, "Nieudana próba utworzenia obiektu TCategory", e);
            } catch (InterruptedException e) {
                locLog.logEvent(Level.INFO, "Błąd podczas aktualizacji bufora kategorii", e);
            } catch (UdrException e) {
                locLog.logEvent(Level.INFO, "Nieoczekiwany brak kategorii podczas przeglądania zbioru wynikowego", e);
            } catch (Exception e) {
                locLog.logEvent(Level.INFO, "Błąd podczas aktualizacji bufora kategorii", e);
            } finally {
                data.close();
            }
            // Every listener gets its own array of the touched rows in processing order. A row can
            // appear twice, for example as [3, 3] when row 3 is replaced and later marked deleted
            // in the same stream.
            for (int i = 0; i < ListenerTab.size(); i++) {
                long[] listaInx = new long[indexes.size()];
                for (int x = 0; x < indexes.size(); x++) {
                    listaInx[x] = indexes.get(x).rowNo;
                }
                ListenerTab.get(i).notifyChange(listaInx);
            }
        }
    }

    private class TInxRec {

        public int rowNo;

        public TInxRec(int rowNo) {
            this.rowNo = rowNo;
        }
    }
}
