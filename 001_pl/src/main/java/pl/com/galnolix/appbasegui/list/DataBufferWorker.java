/*
 * Keeps a data buffer filled from a document data source on a background daemon thread, while
 * passing constraint and period queries straight to a wrapped constraint provider. Callers
 * construct the worker and then call start(name). saveCoinstraint and setVisibleColumns only queue
 * changes. The thread picks these up between sleeps and turns them into a full reload; otherwise
 * it runs periodic incremental updates from the buffer's last update time. Queued changes reach
 * the thread through synchronized methods on the inner thread object, and dispose stops the loop
 * and closes the buffer without waiting for the thread to end.
 */
package pl.com.galnolix.appbasegui.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.IVisualBlockingProgressProvider;
import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDatePeriod;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 *
 * @param <D> typ danych bufora
 */
public class DataBufferWorker<D extends IBufferData> implements IDataCoinstraintProvider {

    /**
     * Source of constraints, period maps and selection models; every IDataCoinstraintProvider
     * method of this class delegates to it.
     */
    private IDataCoinstraintProvider cProvider = null;
    /**
     * Queried by the update thread with a null date for full loads and with the buffer's last
     * update time for incremental loads.
     */
    private IDbDocumentDataSource dbDs = null;
    IUdrIdFactory factory = TUdrIdFactory.createIdFactory();
    protected IEventJournal logger = null;
    private UpdateThread uThread = null;
    private IVisualBlockingProgressProvider vbProgressProvider = null;

    /**
     * Replacing the provider affects only dialogs created after the call, since
     * createProgressListener reads the field each time.
     */
    public void setVbProgressProvider(IVisualBlockingProgressProvider vbProgressProvider) {
        this.vbProgressProvider = vbProgressProvider;
    }
    /**
     * Column-name list shared with the caller; setVisibleColumns rewrites it in place and queues
     * that same list object for the thread.
     */
    private List<String> vColumns = null;

    /**
     * The thread is created here but not started; it copies the column names into its own list and
     * stores duplicate() results of each constraint, so later changes reach it only when queued
     * through saveCoinstraint or setVisibleColumns.
     */
    public DataBufferWorker(IDataCoinstraintProvider cProvider, IDbDocumentDataSource dbDs, AbstractDataBuffer<D> buffer, List<String> vColumns, IVisualBlockingProgressProvider vbProgressProvider, IEventJournal logger) {
        this.logger = logger;
        this.dbDs = dbDs;
        this.cProvider = cProvider;
        this.vbProgressProvider = vbProgressProvider;
        this.vColumns = vColumns;
        uThread = new UpdateThread(this.vColumns, cProvider.getDataCoinstraint(), buffer);
    }

    @Override
    public Map<IDatePeriod.PeriodType, IDatePeriod> createPeriodMap(IDataCoinstraint coinstraint) {
        return cProvider.createPeriodMap(coinstraint);
    }

    /**
     * The update thread asks for two-step, cancelable dialogs with an empty title and then waits
     * on them with block().
     */
    private TUiBlockingListener createProgressListener(String title, int steps, boolean cancelable) {

        return vbProgressProvider.createBlockingProgressAnimDialog(title, steps, cancelable);
    }

    @Override
    public ISelectableDataModel createSelectableDataModel(IDataCoinstraint coinstraint) {
        return cProvider.createSelectableDataModel(coinstraint);
    }

    /**
     * Only signals the thread and closes the buffer; it does not join, so the thread may still be
     * finishing an iteration when this returns.
     */
    public void dispose() {
        uThread.disposeAsync();
    }

    @Override
    public IDataCoinstraint[] getDataCoinstraint() {
        return cProvider.getDataCoinstraint();
    }

    public synchronized void nofityCursorDown() {
    }

    public synchronized void nofityCursorUp() {
    }

    /**
     * Sorting goes to the buffer directly, outside the update thread's queues.
     */
    public synchronized void nofitySortChange(String sortColumn, boolean ascending) {
        uThread.buffer.nofitySortChange(sortColumn, ascending);
    }

    @Override
    public void saveCoinstraint(IDataCoinstraint dataConstraint) {
        // The constraint is stored with the provider and also queued, so the thread's next check
        // can replace the constraint with the same key and trigger a full reload.
        cProvider.saveCoinstraint(dataConstraint);
        uThread.setCoinstraint(dataConstraint);
    }

    @Override
    public void savePeriodMap(String key, Map< IDatePeriod.PeriodType, IDatePeriod> values) {
        cProvider.savePeriodMap(key, values);
    }

    /**
     * Idle period in milliseconds between incremental updates, 60000 by default; the thread polls
     * every 50 ms, so queued changes still act within about 50 ms.
     */
    public synchronized void setRefreshTime(int sleep) {
        uThread.sleep = sleep;
    }

    /**
     * Rebuilds the shared column list from the editor's columns and queues it; the thread compares
     * it with its own copy before deciding to reload.
     */
    public synchronized void setVisibleColumns(TVEColumnsEditor.IColumnList cl) {
        vColumns.clear();
        for (TVEColumnsEditor.Column column : cl.getList()) {
            vColumns.add(new String(column.getName()));
        }
        uThread.setNewFields(vColumns);
    }

    /**
     * Call once after construction; the given name replaces the default thread name.
     */
    public void start(String name) {
        uThread.setName(name);
        uThread.start();
    }

    /**
     * Queued request to move or reset the database cursor; run asks reset, then down, then up,
     * acts on the first that returns true, and releases the listener with an error if none does.
     */
    private interface IDbCursorScroll {

        boolean down();

        boolean up();

        boolean reset();

        TUiBlockingListener getBlockingListener();

    }

    /**
     * Backend that the thread configures with fields and constraints before each full reload.
     */
    public interface IDbDocumentDataSource {

        public UdrClosableIterator getData(IDateTime date) throws ESqlDbException;

        public void setDataCoinstraint(IDataCoinstraint[] coinstraint);

        public void setFields(List<String> vcl);

        public void setIncludedDocTypes(Integer... includedDocTypes);

    }

    /**
     * Returns 0 when every name in o2 also appears in o1 and 1 otherwise, never a negative value,
     * so it tests containment rather than order; with o1 [A, B, C], o2 [B, A] gives 0 while o2 [A,
     * D] gives 1.
     */
    private class ColumnListComparator implements Comparator<List<String>> {

        @Override
        public int compare(List< String> o1, List<String> o2) {
            int result = 0;
            for (int index = 0; index < o2.size() && result == 0; index++) {
                boolean found = false;
                for (int index2 = 0; index2 < o1.size() && !found; index2++) {
                    if (o2.get(index).compareTo(o1.get(index2)) == 0) {
                        found = true;
                    }
                }
                result = found ? result : 1;
            }
            return result;
        }
    }

    /**
     * Daemon thread that owns the refresh; other threads queue changes in dataCoinstraint,
     * fieldSet and cursorChange, and run serves constraint and column changes before cursor
     * requests and these before incremental updates.
     */
    private class UpdateThread extends Thread {

        private AbstractDataBuffer<D> buffer = null;
        private IDataCoinstraint[] coinstraints = null;
        /**
         * Synchronized list because requests may be added from other threads while run reads and
         * removes entries.
         */
        private List<IDbCursorScroll> cursorChange = Collections.synchronizedList(new ArrayList<>());
        private List<IDataCoinstraint> dataCoinstraint = new ArrayList<>();

        private List<List<String>> fieldSet = new ArrayList<>();
        private int sleep = 60000;
        /**
         * Volatile so the polling loop in run sees a stop set by disposeAsync from another thread.
         */
        private volatile boolean stop = false;

        private List<String> vcl = new ArrayList<>();

        private UpdateThread(List<String> fields, IDataCoinstraint[] coinstraint, AbstractDataBuffer<D> buffer) {
            // Must precede start, so the thread never keeps the JVM alive on its own.
            setDaemon(true);
            this.buffer = buffer;
            setName("AbstractDataWorker.UpdateThread");
            for (String string : fields) {
                vcl.add(new String(string));
            }

            coinstraints = new IDataCoinstraint[coinstraint.length];
            for (int i = 0; i < coinstraint.length; i++) {
                coinstraints[i] = coinstraint[i].duplicate();
            }
        }

        /**
         * Applies the queued constraints and column lists and reports whether anything changed. A
         * queued constraint replaces the current one only when their keys match and compareTo is
         * non-zero, so an equal constraint or one with an unknown key yields no change. Both
         * queues are emptied either way.
         */
        private synchronized boolean checkCoinstraint() {
            boolean changed = false;
            for (IDataCoinstraint dataCoinstraint1 : dataCoinstraint) {
                for (int index = 0; index < coinstraints.length; index++) {
                    if (coinstraints[index].getKey().compareTo(dataCoinstraint1.getKey()) == 0 && coinstraints[index].compareTo(dataCoinstraint1) != 0) {
                        coinstraints[index] = dataCoinstraint1.duplicate();
                        changed = true;
                    }
                }
            }
            dataCoinstraint.clear();
            // A queued list counts as a change only if it holds a name missing from vcl; for vcl
            // [A, B], a queued [A] is ignored while [A, C] replaces vcl.
            for (List<String> list : fieldSet) {
                if (new ColumnListComparator().compare(vcl, list) != 0) {
                    vcl.clear();
                    for (String string : list) {
                        vcl.add(new String(string));
                    }
                    changed = true;
                }
            }
            fieldSet.clear();
            return changed;
        }

        /**
         * Does not wait for run to finish; dispose adds the join.
         */
        synchronized void disposeAsync() {
            stop = true;

            if (buffer != null) {
                buffer.closeBuffer();
            }
        }

        synchronized void dispose() {
            disposeAsync();
            TTools.join(this);
        }

        @Override
        public void run() {
            // Configured once before the loop, so the first incremental pass queries with the
            // initial columns and constraints.
            dbDs.setFields(vcl);
            dbDs.setDataCoinstraint(coinstraints);
            boolean first = true;
            while (!stop) {
                long t = System.currentTimeMillis();

                // Waits up to sleep ms in 50 ms steps and leaves early on stop or on any queued
                // change; with the default 60000 that is up to 1200 checks.
                while ((System.currentTimeMillis() - t < sleep) && !stop && dataCoinstraint.size() == 0 && cursorChange.size() == 0 && fieldSet.size() == 0) {
                    TTools.sleep(50);
                }
                if (stop) {
                    return;
                }
                UdrClosableIterator qr = null;
                try {
                    // Constraint or column changes force a full reload: the source is reconfigured
                    // and queried with a null date, and the buffer is cleaned before it is
                    // refilled.
                    if (checkCoinstraint() && !stop) {
                        TUiBlockingListener progrList = createProgressListener("", 2, true);
                        dbDs.setFields(vcl);
                        dbDs.setDataCoinstraint(coinstraints);
                        qr = dbDs.getData(null);
                        buffer.firstCleanSecondUpdateBuffer(qr, progrList);
                        try {
                            // Waits for the dialog; an abort is only logged and the loop
                            // continues.
                            progrList.block();
                        } catch (EBlockingOperationAborted ex) {
                            logger.logEvent(Level.SEVERE, "Odświeżanie danych w uniwersalnym buforze", ex);
                        }

                    } else if (cursorChange.size() > 0 && !stop) {

                        // Only the oldest cursor request is served per iteration; it is removed
                        // afterwards, so the rest wait for later passes.
                        IDbCursorScroll dbCursorScroll = cursorChange.get(0);
                        TUiBlockingListener progrList = dbCursorScroll.getBlockingListener();
                        if (dbCursorScroll.reset()) {
                            qr = dbDs.getData(null);
                            buffer.firstCleanSecondUpdateBuffer(qr, progrList);
                        } else if (dbCursorScroll.down()) {
                            qr = dbDs.getData(null);
                            buffer.changeCursor(qr, true, progrList);
                        } else if (dbCursorScroll.up()) {
                            qr = dbDs.getData(null);
                            buffer.changeCursor(qr, false, progrList);
                        }else{
                            progrList.releaseWithError("Zadna opcja nie zostala wybrana");
                        }
                        cursorChange.remove(dbCursorScroll);

                    } else {
                        
                        // The first incremental pass runs without a dialog and later ones show
                        // one; an SQL failure also clears first, so the next attempt shows a
                        // dialog.
                        TUiBlockingListener progrList = first? null: createProgressListener("", 2, true);
                        first = false;
                        IDateTime lastUpdate = buffer.getLastUpdate();
                        buffer.updateBuffer(dbDs.getData(lastUpdate), progrList);
                        if (progrList != null) {
                            try {
                                progrList.block();
                            } catch (EBlockingOperationAborted ex) {
                                logger.logEvent(Level.SEVERE, "Odświeżanie danych w uniwersalnym buforze", ex);
                            }
                        }
                    }
                } catch (ESqlDbException ex2) {
                    // Database errors are logged and the loop keeps running until stop is set.
                    first = false;
                    logger.logEvent(Level.SEVERE, "Odświeżanie danych w uniwersalnym buforze", ex2);
                }
            }
            // Requests still queued when the loop exits have their listeners released with an
            // error rather than left pending.
            for (IDbCursorScroll dbCursorScroll : cursorChange) {
                dbCursorScroll.getBlockingListener().releaseWithError("Thread end!");
            }
        }

        /**
         * Only queues the constraint; checkCoinstraint applies it on the update thread.
         */
        private synchronized void setCoinstraint(IDataCoinstraint dataCoinstraint1) {
            dataCoinstraint.add(dataCoinstraint1);
        }

        private synchronized void setNewFields(List<String> list) {
            fieldSet.add(list);
        }
    }

    /**
     * Data source that returns an empty iterator for every date and ignores all configuration, so
     * each load yields no rows.
     */
    public static class DummyDocumentDataSource implements IDbDocumentDataSource {

        public DummyDocumentDataSource() {
            return;
        }

        @Override
        public UdrClosableIterator getData(IDateTime date) throws ESqlDbException {
            return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<>());
        }

        @Override
        public void setDataCoinstraint(IDataCoinstraint[] coinstraint) {
            return;
        }

        @Override
        public void setFields(List<String> vcl) {
            return;
        }

        @Override
        public void setIncludedDocTypes(Integer... includedDocTypes) {
           return;
        }
    }



}
