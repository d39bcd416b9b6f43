/*
 * Keeps an in-memory list of operators that readers reach by row index under the buffer's lock,
 * and fills or updates it from UDR result iterators. updateOperatorWithResultSet runs a
 * TOperatorRunnable either on the caller's thread or on the single-thread executor. The runnable
 * marks deleted rows, appends or replaces the others, and tells every registered change listener
 * which row indices changed. It then sets isDataLoaded and releases the stored progress listener.
 * Readers get operators through duplicate(true), so changing a returned operator does not change
 * the buffer.
 */
package pl.com.galnolix.retail.operators;

import java.util.ArrayList;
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

    private ArrayList<TOperatorRec> OperatorTab = null;
    private boolean isDataLoaded = false;
    private ProgressListener locProgress = null;
    private ExecutorService locSingleThreadExecutor = null;

    ///////////////////////////////////////////////////////////////////////////
    // Interfejs IOperatorBuffer - metody 

    @Override
    public void addOperatorChangeListener(final IBufferDataChangeListener listener) {
        this.addChangeListener(listener);
    }

    @Override
    public void removeOperatorChangeListener(final IBufferDataChangeListener listener) {
        this.removeChangeListener(listener);
    }

    @Override
    public synchronized int getIndexById(UdrIdentifier id) {
        // Linear scan comparing each stored id with id. The result is -1 when no id matches, and
        // also when a comparison throws, which is logged instead of passed on.
        int result = -1;
        try {
            for (int i = 0; i < this.OperatorTab.size(); i++) {
                if (this.OperatorTab.get(i).oper.getId().compareUdr(id) == 0) {
                    result = i;
                    break;
                }
            }
        } catch (Throwable t) {
            result = -1;
            locLog.logEvent(Level.INFO,
                    "Nieoczekiwana niezgodność typu DbId, podczas ładowania operatora", t);
        }
        return result;
    }

    @Override
    public synchronized IOperator getOperator(final int index) {
        return this.OperatorTab.get(index).oper.duplicate(true);
    }

    @Override
    public synchronized int getOperatorCount() {
        return this.OperatorTab.size();
    }
    
    @Override
    public synchronized boolean isOperatorDeleted(int rowNo) {
        try {
            // Reads the record's own flag, which setIsDeleted can change, not the operator's
            // isDeleted(). An out-of-range rowNo gives false instead of an exception.
            return this.OperatorTab.get(rowNo).isDeleted;
        } catch (Throwable e) {
            return false;
        }
    }
    
    @Override
    public synchronized void setOperatorIsDeleted(int rowNo, boolean isDeleted) {
        this.OperatorTab.get(rowNo).isDeleted = isDeleted;
    }

    
    @Override
    public void updateOperatorWithResultSet(UdrClosableIterator result, boolean doSetAndWaitForDbResult) {
        try {
            // true processes the iterator on this thread before returning. false hands it to the
            // executor, and with no executor the iterator is not processed at all.
            if (doSetAndWaitForDbResult) {
                TOperatorRunnable r = new TOperatorRunnable(result,locLog);
                r.run();
            } else if (locSingleThreadExecutor != null) {
                locSingleThreadExecutor.submit(new TOperatorRunnable(result,locLog));
            }
        } catch (RuntimeException e) {
        }
    }
    
    @Override
    public synchronized boolean addDbProgressListener(ProgressListener listener) {
        // Once loading has finished, the listener is released at once and not stored. Otherwise it
        // replaces any earlier stored listener, and a null clears it. The return value tells the
        // caller whether it must wait for a later release.
        if (isDataLoaded && (listener != null)) {
            listener.release();
        } else {
            locProgress = listener;
        }
        return !isDataLoaded;
    }

    /////////////////////////////////////////////////////////////////////////////
    //Inicjalizacja

    TOperatorBuffer(ExecutorService pSingleThreadExecutor, IEventJournal pLog) {
        super(pLog);
        locSingleThreadExecutor = pSingleThreadExecutor;
        OperatorTab = new ArrayList<TOperatorRec>();
    }

    ///////////////////////////////////////////////////////////////////////////
    // wersja wewnętrzna metod

    public synchronized void setIsDeleted(final int rowNo, final boolean isDeleted) {
        this.OperatorTab.get(rowNo).isDeleted = isDeleted;
    }

    private synchronized int addOperator(final IOperator oper) {
        // The new row's index is the size before the add, for example 0 for an empty list.
        final int rowNo = this.OperatorTab.size();
        this.OperatorTab.add(rowNo, new TOperatorRec(oper));
        return rowNo;
    }

    private synchronized void setOperator(final int rowNo,
            final IOperator oper) {
        // The new record takes its deleted flag from the new operator, so a flag set earlier
        // through setIsDeleted for that row is replaced.
        this.OperatorTab.set(rowNo, new TOperatorRec(oper));
    }

    /////////////////////////////////////////////////////////////////////////////
    //Wewnętrzne klasy 
    
    private class TOperatorRec {
        public IOperator oper;
        /**
         * Starts as oper.isDeleted() but is changed on its own by setIsDeleted. A copy from
         * getOperator can then report not deleted while isOperatorDeleted reports true.
         */
        boolean isDeleted;
        
        public TOperatorRec(IOperator pOper) {
            oper = pOper;
            isDeleted = oper.isDeleted();
        }
    }
    
    private class TOperatorRunnable implements Runnable {
        private UdrClosableIterator resultSet;
        /**
         * After every 100 rows the loop sleeps 1 ms. For example, 250 rows give sleeps before row
         * 101 and before row 201.
         */
        private final int SLEEPCOUNT = 100;
        
        private IEventJournal locLog = null;

        public TOperatorRunnable(UdrClosableIterator pResultSet,
                                 IEventJournal pLog) {
            locLog = pLog;
            resultSet = pResultSet;
        }
        
        @Override
        public void run() {
            UdrStruct queryRow;
            int rowNo = -1;
            ArrayList<TIndexRec> updOper = new ArrayList<TIndexRec>();
            IOperator oper;
            int Cnt = 0;
            
            try {
                while (resultSet.next()) {
                    if (Cnt >= SLEEPCOUNT) {
                        Thread.sleep(1);
                        Cnt = 0;
                    }
                    Cnt++;
                    queryRow = resultSet.getCurrentValue();
                    
                    if (queryRow.getFieldBooleanValue("IsDeleted")) {
                        UdrIdentifier pkv = queryRow.getFieldIdentifierValue("OperatorId");
                        // A deleted row whose id is not in the list is ignored and not reported to
                        // listeners.
                        rowNo = getIndexById(pkv);
                        if (rowNo >= 0) {
                            setIsDeleted(rowNo, true);
                            updOper.add(TDataBufferFactory.createIndexRec(rowNo));
                        }
                    } else {
                        // A new id is appended and a known id replaces its row in place. Either
                        // way the row index is reported as changed.
                        // A row that cannot be read is skipped, so the other operators still load.
                        try {
                            oper = TOperatorsFactory.createOperator(queryRow);
                        } catch (IllegalArgumentException e) {
                            if (locLog != null) {
                                locLog.logEvent(Level.INFO,
                                        "Nieudana próba utworzenia obiektu TOperator", e);
                            }
                            continue;
                        }
                        // Each buffer method takes the lock on its own, so the lookup and the
                        // following add or set are separate locked steps. If an id appears twice
                        // in one result set, its row index is reported twice.
                        rowNo = getIndexById(oper.getId());
                        if (rowNo == -1) {
                            rowNo = addOperator(oper);
                            updOper.add(TDataBufferFactory.createIndexRec(rowNo));
                        }
                        else {
                            setOperator(rowNo, oper);
                            updOper.add(TDataBufferFactory.createIndexRec(rowNo));
                        }
                    }
                }
            } catch (InterruptedException e) {
                if (locLog != null) {
                    locLog.logEvent(Level.INFO,
                            "Błąd podczas odczytu operatorów", e);
                }
            } catch (UdrException e) {
                if (locLog != null) {
                    locLog.logEvent(Level.INFO,
                            "Nieudana próba utworzenia obiektu TOperator", e);
                }
            } catch (Exception e) {
                if (locLog != null) {
                    locLog.logEvent(Level.INFO,
                            "Błąd podczas odczytu operatorów", e);
                }
            } finally {
                resultSet.close();
            }

            for (int i = 0; i < ListenerTab.size(); i++) {
                // Each listener gets its own array holding the same changed row indices, in the
                // order the rows were processed.
                long[] ta = new long[updOper.size()];
                for (int j = 0; j < updOper.size(); j++) {
                    ta[j] = updOper.get(j).getRowNo();
                }
                (ListenerTab.get(i)).notifyChange(ta);
            }
            // Taken on the buffer itself, the lock addDbProgressListener also uses. A listener
            // registered at the same time is therefore either stored before this release or
            // released at once. locProgress is not cleared, so each later run releases it again.
            synchronized (TOperatorBuffer.this) {
                isDataLoaded = true;
                if (locProgress != null) {
                    locProgress.release();
                }
            }
        }
    }    
}
