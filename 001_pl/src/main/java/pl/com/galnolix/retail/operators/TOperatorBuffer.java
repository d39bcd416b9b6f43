/*
 * Keeps an in-memory, index-addressed table of operators and refreshes it from database result
 * sets, either on the calling thread or on a supplied executor. Each row is turned into an
 * operator that is either appended or replaces the entry with the same identifier, while rows
 * flagged as deleted only mark an existing entry. After a pass, every registered change listener
 * gets the row indexes that changed, the loaded flag is set and a waiting progress listener is
 * released. Readers get duplicates of stored operators, and the accessors and the loading code
 * lock this buffer's monitor.
 */
package pl.com.galnolix.retail.operators;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TOperatorBuffer extends ADataBuffer implements IOperatorBuffer {

    /**
     * Pairs a stored operator with a deleted flag that starts from the operator's own state but is
     * then changed independently, so marking a row deleted does not touch the operator object.
     */
    private class TOperatorRec {

        public IOperator oper;
        boolean isDeleted;

        public TOperatorRec(IOperator oper) {
            this.oper = oper;
            this.isDeleted = this.oper.isDeleted();
        }
    }
    /**
     * Position in this list is the row number reported to listeners and used by the index-based
     * getters; entries are appended or replaced but never removed, so indexes stay stable.
     */
    private ArrayList<TOperatorRec> OperatorTab = null;
    /**
     * Set when a load pass finishes; decides whether addDbProgressListener releases a listener at
     * once or keeps it for the next pass.
     */
    private boolean isDataLoaded = false;
    private ProgressListener locProgress = null;
    /**
     * May be null, in which case asynchronous updates are not started.
     */
    private ExecutorService locSingleThreadExecutor = null;

    @Override
    public void addOperatorChangeListener(IBufferDataChangeListener locListener) {
        super.addChangeListener(locListener);
    }

    @Override
    public void removeOperatorChangeListener(IBufferDataChangeListener locListener) {
        super.removeChangeListener(locListener);
    }

    @Override
    synchronized public int getIndexById(UdrIdentifier dbId) {
        try {
            for (int index = 0; index < OperatorTab.size(); index++) {
                if (OperatorTab.get(index).oper.getId().compareUdr(dbId) == 0) {
                    return index;
                }
            }
        } catch (UdrException ex) {
            locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodno\u015b\u0107 typu DbId, " + "podczas \u0142adowania operatora", ex);
        }
        return -1;
    }

    @Override
    synchronized public IOperator getOperator(int index) {
        // Hands out a duplicate rather than the stored instance, so edits made by the caller do
        // not change the buffer.
        return OperatorTab.get(index).oper.duplicate(true);
    }

    @Override
    synchronized public int getOperatorCount() {
        return OperatorTab.size();
    }

    @Override
    synchronized public boolean isOperatorDeleted(int index) {
        return OperatorTab.get(index).isDeleted;
    }

    @Override
    synchronized public void setOperatorIsDeleted(int index, boolean isDeleted) {
        // Changes only the buffer's flag, not the stored operator object.
        OperatorTab.get(index).isDeleted = isDeleted;
    }

    @Override
    public void updateOperatorWithResultSet(UdrClosableIterator resultSet, boolean bWaitForEndOfProcess) {

        try {
            if (bWaitForEndOfProcess) {
                TOperatorRunnable run = new TOperatorRunnable(resultSet, locLog);
                run.run();
            } else {
                if (locSingleThreadExecutor != null) {
                    locSingleThreadExecutor.submit(new TOperatorRunnable(resultSet, locLog));
                }
            }
        } catch (RuntimeException ex) {
        }
    }

    @Override
    synchronized public boolean addDbProgressListener(ProgressListener aProgress) {
        if (isDataLoaded && aProgress != null) {
            aProgress.release();
        } else {
            locProgress = aProgress;
        }

        return !isDataLoaded;
    }

    /**
     * Used by the loading runnable to flag a row; same effect as setOperatorIsDeleted.
     */
    synchronized public void setIsDeleted(int locIndex, boolean locIsDeleted) {
        OperatorTab.get(locIndex).isDeleted = locIsDeleted;
    }

    private class TOperatorRunnable implements Runnable {

        private UdrClosableIterator resultSet;
        /**
         * Rows processed between one-millisecond sleeps; for example 250 rows sleep twice, before
         * rows 101 and 201.
         */
        private final int SLEEPCOUNT = 100;
        private IEventJournal locLog = null;

        public TOperatorRunnable(UdrClosableIterator aResultSet, IEventJournal aLog) {
            locLog = aLog;
            resultSet = aResultSet;
        }

        @Override
        public void run() {

            List<TIndexRec> locChangeList = new ArrayList<TIndexRec>();
            int i = -1;
            int liSleepCounter = 0;

            try {
                while (resultSet.next()) {
                    if (liSleepCounter >= SLEEPCOUNT) {
                        liSleepCounter = 0;
                        Thread.sleep(1);
                    }
                    liSleepCounter++;

                    UdrStruct rec = resultSet.getCurrentValue();

                    // Deleted rows are not turned into operators; they only flag an already
                    // buffered entry, and an unknown identifier is ignored.
                    if (rec.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier dbId = rec.getFieldIdentifierValue("OperatorId");
                        i = getIndexById(dbId);
                        if (i >= 0) {
                            setIsDeleted(i, true);
                            locChangeList.add(TDataBufferFactory.createIndexRec(i));
                        }
                        continue;
                    }

                    IOperator oper = TOperatorsFactory.createOperator(rec);
                    // Lookup and insertion happen under one lock, so the index found is still
                    // valid when add or set runs.
                    synchronized (TOperatorBuffer.this) {
                        i = getIndexById(oper.getId());
                        if (i == -1) {
                            // New operators go to the end, so the new index equals the previous
                            // size.
                            i = OperatorTab.size();
                            OperatorTab.add(i, new TOperatorRec(oper));
                            locChangeList.add(TDataBufferFactory.createIndexRec(i));
                        } else {
                            // Replacing the record also resets its deleted flag from the incoming
                            // operator.
                            OperatorTab.set(i, new TOperatorRec(oper));
                            locChangeList.add(TDataBufferFactory.createIndexRec(i));
                        }
                    }
                }
            } catch (InterruptedException ex) {
                if (locLog != null) {
                    locLog.logEvent(Level.INFO, "B\u0142\u0105d podczas odczytu operator\u00f3w", ex);
                }
            } catch (UdrException ex) {
                if (locLog != null) {
                    locLog.logEvent(Level.INFO, "Nieudana pr\u00f3ba utworzenia obiektu TOperator", ex);
                }
            } catch (Exception ex) {
                if (locLog != null) {
                    locLog.logEvent(Level.INFO, "B\u0142\u0105d podczas odczytu operator\u00f3w", ex);
                }
            } finally {
                // The result set is closed whether or not the loop failed.
                resultSet.close();
            }

            // Each listener gets a freshly built array of the changed row numbers; a row changed
            // twice appears twice, and listeners are called even when the array is empty.
            for (i = 0; i < ListenerTab.size(); i++) {
                long[] rowNos = new long[locChangeList.size()];
                for (int j = 0; j < locChangeList.size(); j++) {
                    rowNos[j] = locChangeList.get(j).getRowNo();
                }
                ListenerTab.get(i).notifyChange(rowNos);
            }

            // Set even after a failed pass, so later progress listeners are released immediately.
            isDataLoaded = true;

            if (locProgress != null) {
                locProgress.release();
            }
        }
    }

    /**
     * Starts with an empty table; nothing is loaded until updateOperatorWithResultSet is called.
     */
    TOperatorBuffer(ExecutorService aSingleThreadExecutor, IEventJournal aLog) {
        super(aLog);
        locSingleThreadExecutor = aSingleThreadExecutor;
        OperatorTab = new ArrayList<TOperatorRec>();
    }
}
