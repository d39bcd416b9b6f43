/*
 * Client-side service that sends requests to a petrol server over one TConnection. Each public
 * request builds a runnable from TPetrolClientLib, queues it on a single executor thread and
 * blocks the caller on its own BlockingProgressListener until the executor releases it; the caller
 * then rethrows the runnable's stored error or returns its received data. Operator actions use the
 * high-priority queue, and the background TRefreshDispensersStatus thread polls the sales queue
 * through the low-priority one, so work through the executor runs one item at a time. The polling
 * thread keeps the last state of each dispenser and reports only changes to the
 * IDispenserStateListener. It also keeps local free and reserve markers, added by successful book
 * and free calls, so that later polls do not overwrite those local changes.
 * setDispenserStateListener must be called before the book, free, mode and remaining-sales calls,
 * because they go through the status thread.
 */
package pl.com.galnolix.petrol.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IChangeFuelPrice;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenserSalesQueue;
import pl.com.galnolix.petrol.common.IDispenserStatus;
import pl.com.galnolix.petrol.common.IDispenserTotalizer;
import pl.com.galnolix.petrol.common.IFuel;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.petrol.common.ITankTotalizer;
import pl.com.galnolix.petrol.common.ITankVolTab;
import pl.com.galnolix.petrol.common.TDispenserSale;
import pl.com.galnolix.petrol.common.TDispenserSalesQueue;
import pl.com.galnolix.petrol.common.TDispenserStatusAdapter;
import pl.com.galnolix.petrol.common.TPetrolCommonWorker;
import pl.com.galnolix.petrol.common.TTankVolTab;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.TSimpleBlockingListener;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPetrolClientService implements IPetrolClientService {

        /**
         * Pairs a runnable with the listener its caller blocks on. The executor runs the runnable
         * and then calls release, and that release is what lets the waiting caller's block return.
         */
        class ToDoWork {
                private Runnable run;
                private BlockingProgressListener blockingProgressListener;

                ToDoWork(BlockingProgressListener blockingProgressListener, Runnable run) {
                        this.run = run;
                        this.blockingProgressListener = blockingProgressListener;
                }

                Runnable getRunnable() {
                        return run;
                }

                void release() {
                        blockingProgressListener.release();
                }
        }

        /**
         * Background poller started by its own constructor. Each cycle fetches the whole sales
         * queue, compares each dispenser with the previous poll and reports what changed. The
         * synchronized book and free methods, called from caller threads, change the same map and
         * marker sets.
         */
        class TRefreshDispensersStatus extends Thread {
                /**
                 * Last sales queue received for each dispenser number. The next poll compares
                 * against it to find changes, and local book and free calls change it.
                 */
                private ConcurrentHashMap<Integer, TDispenserSalesQueue> map = new ConcurrentHashMap<Integer, TDispenserSalesQueue>();
                /**
                 * Sorted copies of all sales from the last poll outside DAY_SALE_QUEUE mode. The
                 * whole array is replaced each cycle, so a reader always gets one complete
                 * snapshot.
                 */
                private TDispenserSale[] remainingSales = new TDispenserSale[0];
                private volatile boolean stop;
                /**
                 * Dispensers freed locally. While a number is in this set its status changes are
                 * not reported; it is removed once the server reports any status other than LOCK
                 * for it.
                 */
                private volatile HashSet<Integer> free = new HashSet<Integer>();
                /**
                 * Dispensers reserved locally. Status reports for them are held back until the
                 * server itself reports RESERVED.
                 */
                private volatile HashSet<Integer> bookPump = new HashSet<Integer>();
                /**
                 * Sale ids freed locally. Each poll strips them from the received queues while the
                 * server still lists them, and drops an id once no queue contains it.
                 */
                private volatile HashSet<String> freeSale = new HashSet<String>();
                /**
                 * Sale ids reserved locally. Each poll marks them reserved in the received queues
                 * until the server stops listing them.
                 */
                private volatile HashSet<String> bookSale = new HashSet<String>();
                /**
                 * When set, the next successful poll reports every status and queue, even
                 * unchanged ones. It is cleared at the end of that poll.
                 */
                private volatile boolean sendAll = false;
                private IDispenserStateListener dispenserListener = null;
                private TConnection connectionServer;
                /**
                 * Last server mode seen. It starts at NOT_INITIALIZED, so the first poll that
                 * reports any other mode fires a mode change.
                 */
                private PetrolServerMode mode = PetrolServerMode.NOT_INITIALIZED;

                /**
                 * Registers itself with the connection and starts polling at once, so the listener
                 * can receive events as soon as this returns.
                 */
                TRefreshDispensersStatus(TConnection connectionServer, IDispenserStateListener dispenserListener) {
                        this.dispenserListener = dispenserListener;
                        this.connectionServer = connectionServer;
                        connectionServer.setRefreshDispensersStatus(this);
                        setName("TPetrolClientService.RefreshDispensersStatus");
                        start();
                }

                @Override
                public void run() {
                        ArrayList<TDispenserStatusAdapter> chandedListStatus;
                        ArrayList<TDispenserSalesQueue> chandedSalesQueue;
                        TDispenserStatusAdapter[] chandedListStatusArray;
                        TDispenserSalesQueue[] chandedSalesQueueArray;

                        while (!stop) {
                                if (!stop)
                                        TTools.sleep(mode != PetrolServerMode.DAY_SALE_QUEUE ? 1000 : 750);
                                try {
                                        // With no open session nothing is requested; the cycle
                                        // logs and tries again after the next sleep.
                                        if (connectionServer.getSessionStart()) {
                                                try {
                                                        TPetrolClientLib.RunReadSalesQueue result = getSalesQueue();

                                                        // A mode change fires before any status or sales
                                                        // event of the same cycle, and that cycle's events
                                                        // are filtered under the new mode.
                                                        if (mode != result.mode) {
                                                                mode = result.mode;
                                                                dispenserListener.fireServerModeChange(mode);
                                                        }
                                                        chandedListStatus = new ArrayList<TDispenserStatusAdapter>();
                                                        chandedSalesQueue = new ArrayList<TDispenserSalesQueue>();
                                                        // Synchronized with bookDispenser, freeDispenser,
                                                        // bookSale and freeSale, which change map and the
                                                        // marker sets from caller threads.
                                                        synchronized (this) {
                                                        for (TDispenserSalesQueue v : result.received) {
                                                                TDispenserStatusAdapter nextStatus = v.getLatest();
                                                                Integer pumpNumber = v.getDispenserNumber();
                                                                // Usunięcie informacji o zwolnieniu stanowiska, gdy serwer zgłasza status inny niż LOCK
                                                                if (nextStatus.getStatus() != IDispenserStatus.DispenserStatus.LOCK) {
                                                                        free.remove(pumpNumber);
                                                                }
                                                                // Once the server reports RESERVED, the local
                                                                // reserve marker is dropped and normal change
                                                                // reporting resumes for that pump.
                                                                if (nextStatus.getStatus() == IDispenserStatus.DispenserStatus.RESERVED) {
                                                                        bookPump.remove(pumpNumber);
                                                                }
                                                                // Latest status from the previous poll for the same
                                                                // pump. It is read here, before map is overwritten
                                                                // further down.
                                                                TDispenserStatusAdapter lastStatus = map.get(pumpNumber) != null ? map.get(pumpNumber).getLatest() : null;

                                                                // Statuses are reported only for pumps with no local
                                                                // free or reserve marker, and never in
                                                                // DAY_SALE_QUEUE mode, where sales queue events are
                                                                // used instead. Example: pump 3 was freed locally
                                                                // and the server still reports LOCK, so pump 3 stays
                                                                // in free and its LOCK status is not sent again.
                                                                if (!free.contains(pumpNumber) && !bookPump.contains(pumpNumber) && mode != PetrolServerMode.DAY_SALE_QUEUE) {
                                                                        if (lastStatus == null || !lastStatus.isStateEqual(nextStatus) || sendAll) {
                                                                                chandedListStatus.add(nextStatus);
                                                                        }
                                                                }

                                                                TDispenserSalesQueue lastSalesQueue = map.get(pumpNumber);

                                                                // A queue is collected when it is new, differs by
                                                                // compareTo, or sendAll is set. It is collected in
                                                                // every mode but fired only in DAY_SALE_QUEUE mode.
                                                                if (lastSalesQueue == null || lastSalesQueue.compareTo(v) != 0 || sendAll) {
                                                                        chandedSalesQueue.add(v);
                                                                }
                                                                // Stored after the comparisons, so the next cycle
                                                                // compares against this poll.
                                                                map.put(pumpNumber, v);
                                                        }
                                                        }

                                                        chandedListStatusArray = chandedListStatus.toArray(new TDispenserStatusAdapter[chandedListStatus.size()]);
                                                        if (chandedListStatusArray.length > 0)
                                                                dispenserListener.fireStatusChange(chandedListStatusArray);
                                                        // Runs after map is updated and changes the received
                                                        // queues in place. map and chandedSalesQueue hold
                                                        // these same objects, so stored queues and the fired
                                                        // sales events both lose freed sales and show
                                                        // reserved ones. This call is outside the
                                                        // synchronized block above but is itself
                                                        // synchronized.
                                                        localRemoveDifferencesInSaleFreeAndBook(result.received);
                                                        if (mode == PetrolServerMode.DAY_SALE_QUEUE) {
                                                                chandedSalesQueueArray = chandedSalesQueue.toArray(new TDispenserSalesQueue[chandedSalesQueue.size()]);
                                                                if (chandedSalesQueueArray.length > 0)
                                                                        dispenserListener.fireSalesChange(chandedSalesQueueArray);
                                                        } else {
                                                                // Outside DAY_SALE_QUEUE mode, every sale of every
                                                                // dispenser is duplicated and sorted into one array
                                                                // for sqGetRemainingSales. Because they are
                                                                // duplicates, later local edits to the queues do not
                                                                // change this snapshot.
                                                                ArrayList<TDispenserSale> salesList = new ArrayList<TDispenserSale>();

                                                                for (TDispenserSalesQueue dispenser : result.received)
                                                                        for (TDispenserSale sale : dispenser.getSales())
                                                                                salesList.add(sale.duplicate());
                                                                Collections.sort(salesList);
                                                                remainingSales = salesList.toArray(new TDispenserSale[salesList.size()]);
                                                        }
                                                        // Cleared only after a successful poll, so a pending
                                                        // setSendAll request survives a cycle that throws.
                                                        sendAll = false;
                                                } catch (EPetrolUdrServer ex) {
                                                        // A message equal to TPetrolClientLib.msgError is
                                                        // logged without the exception; any other server
                                                        // error is logged with it.
                                                        if (ex.getMessage().compareTo(TPetrolClientLib.msgError) == 0)
                                                                logError(ex.getMessage());
                                                        else
                                                                logError("Nie można pobrać aktualnego stanu dystrybutorów", ex);
                                                }
                                        } else
                                                logError("[PetrolClientRefreshDispensersStatus] Brak połączenia - nie można pobrać aktualnego stanu dystrybutorów");
                                } catch (Throwable e) {
                                        logError("Nieokreślony wyjątek", e);
                                }
                        }
                }

                /**
                 * Queues the sales-queue read at low priority and blocks this thread until the
                 * executor has run it. No received data counts as failure: the runnable's own
                 * error is thrown, or else a generic communication error. An aborted wait is
                 * wrapped in EPetrolUdrServer.
                 */
                private TPetrolClientLib.RunReadSalesQueue getSalesQueue() throws EPetrolUdrServer {
                        TPetrolClientLib.RunReadSalesQueue result = new TPetrolClientLib.RunReadSalesQueue(connection, logger);
                        BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                        try {
                                singleWorkExecutor.addOperationLowPriority(new ToDoWork(blockingProgressListener, result));
                                blockingProgressListener.block();
                                if (result.received == null)
                                        throw result.retErr != null ? result.retErr : generateCommunicationException();
                        } catch (EBlockingOperationAborted ex) {
                                throw new EPetrolUdrServer(ex);
                        }
                        return result;
                }

                /**
                 * Each locally freed sale is removed from the first received queue that still
                 * lists it; once no queue lists it, the marker is dropped. Reserved sales are
                 * handled the same way with setSaleReserved. The loops run over array copies so
                 * the sets can change during iteration. Example: freeSale holds S1 and pump 2
                 * still returns S1, so S1 is removed from that queue and kept; a later poll
                 * without S1 removes it from freeSale.
                 */
                private synchronized void localRemoveDifferencesInSaleFreeAndBook(TDispenserSalesQueue[] received) {

                        for (String sale : freeSale.toArray(new String[freeSale.size()])) {
                                boolean isInQueue = false;

                                for (TDispenserSalesQueue v : received) {
                                        if (v.contains(sale)) {
                                                v.removeSale(sale);
                                                isInQueue = true;
                                                break;
                                        }
                                }
                                if (!isInQueue)
                                        freeSale.remove(sale);
                        }

                        for (String sale : bookSale.toArray(new String[bookSale.size()])) {
                                boolean isInQueue = false;

                                for (TDispenserSalesQueue v : received) {
                                        if (v.contains(sale)) {
                                                v.setSaleReserved(sale);
                                                isInQueue = true;
                                                break;
                                        }
                                }
                                if (!isInQueue)
                                        bookSale.remove(sale);
                        }
                }

                /**
                 * Applies a reserve or unreserve that the server has accepted to the cached latest
                 * status and fires it at once, without waiting for the next poll. Unreserving sets
                 * LOCK. A pump not yet seen in any poll is ignored. Exceptions are logged and
                 * swallowed, so the caller never sees a failure from this local update.
                 */
                synchronized void bookDispenser(int pumpNumber, boolean book) {

                        try {
                                TDispenserStatusAdapter dispenserStatusAdapter = map.get(pumpNumber) != null ? map.get(pumpNumber).getLatest() : null;

                                if (dispenserStatusAdapter != null) {
                                        if (book) {
                                                // This marker stops the poll loop from reporting
                                                // server statuses for the pump until the server
                                                // reports RESERVED.
                                                bookPump.add(pumpNumber);
                                                dispenserStatusAdapter.setStatus(IDispenserStatus.DispenserStatus.RESERVED);
                                        } else {
                                                bookPump.remove(pumpNumber);
                                                dispenserStatusAdapter.setStatus(IDispenserStatus.DispenserStatus.LOCK);
                                        }
                                        dispenserListener.fireStatusChange(new TDispenserStatusAdapter[] { dispenserStatusAdapter });
                                }
                        } catch (Throwable e) {
                                logError("Nieokreślony wyjątek", e);
                        }
                }

                /**
                 * Finds the first cached queue that contains the sale, marks the sale reserved or
                 * locked, adds or drops the local marker and fires that one queue. An unknown sale
                 * id changes nothing and fires nothing.
                 */
                synchronized void bookSale(String sale, boolean book) {
                        try {
                                for (TDispenserSalesQueue dispenser : map.values()) {
                                        if (dispenser.contains(sale)) {
                                                if (book) {
                                                        bookSale.add(sale);
                                                        dispenser.setSaleReserved(sale);
                                                } else {
                                                        bookSale.remove(sale);
                                                        dispenser.setSaleLock(sale);
                                                }
                                                dispenserListener.fireSalesChange(new TDispenserSalesQueue[] { dispenser });
                                                break;
                                        }
                                }
                        } catch (Throwable e) {
                                logError("Nieokreślony wyjątek", e);
                        }
                }

                /**
                 * Sets stop and waits for the thread to end. This can take up to one sleep period
                 * plus a poll that is still running.
                 */
                void dispose() {
                        stop = true;
                        try {
                                join();
                        } catch (InterruptedException e) {

                        }
                }

                /**
                 * Frees the cached status and adds the pump to free, so the next polls do not
                 * re-report the server's LOCK. Any reserve marker is dropped at the same time. A
                 * pump not yet seen in any poll is ignored.
                 */
                synchronized void freeDispenser(int pumpNumber) {

                        try {
                                TDispenserStatusAdapter dispenserStatusAdapter = map.get(pumpNumber) != null ? map.get(pumpNumber).getLatest() : null;

                                if (dispenserStatusAdapter != null) {
                                        dispenserStatusAdapter.free();
                                        free.add(pumpNumber);
                                        bookPump.remove(pumpNumber);
                                        dispenserListener.fireStatusChange(new TDispenserStatusAdapter[] { dispenserStatusAdapter });
                                }
                        } catch (Throwable e) {
                                logError("Nieokreślony wyjątek", e);
                        }
                }

                /**
                 * Removes the sale from the first cached queue that contains it and records it in
                 * freeSale. Later polls then keep stripping it until the server stops listing it.
                 */
                synchronized void freeSale(String sale) {
                        try {
                                for (TDispenserSalesQueue dispenser : map.values()) {
                                        if (dispenser.contains(sale)) {
                                                freeSale.add(sale);
                                                dispenser.removeSale(sale);
                                                dispenserListener.fireSalesChange(new TDispenserSalesQueue[] { dispenser });
                                                break;
                                        }
                                }
                        } catch (Throwable e) {
                                logError("Nieokreślony wyjątek", e);
                        }
                }

                /**
                 * Returns the snapshot array itself. It is empty until a poll outside
                 * DAY_SALE_QUEUE mode has completed, and it is not refreshed while the mode is
                 * DAY_SALE_QUEUE.
                 */
                TDispenserSale[] getRemainingSales() {
                        return remainingSales;
                }

                void setSendAll() {
                        sendAll = true;
                }
        }

        /**
         * Single worker thread that runs queued work one item at a time and drains the
         * high-priority queue first. After each low-priority item it goes back to high-priority
         * work if any is waiting. When both queues are empty it sleeps 10 ms before checking
         * again.
         */
        private class TSingleWorkExecutor extends Thread {
                /**
                 * Unbounded queues, so add never blocks the caller; order within each queue is
                 * first in, first out.
                 */
                private LinkedBlockingQueue<ToDoWork> toDoWorksHighPriority = new LinkedBlockingQueue<TPetrolClientService.ToDoWork>();
                private LinkedBlockingQueue<ToDoWork> toDoWorksLowPriority = new LinkedBlockingQueue<TPetrolClientService.ToDoWork>();
                private boolean stop;

                TSingleWorkExecutor() {
                        setName("TPetrolClientService.TSingleWorkExecutor");
                        start();
                }

                @Override
                public void run() {
                        ToDoWork toDoWork;
                        boolean wait;

                        do {
                                // Every waiting high-priority item runs before any low-priority
                                // item, and each item's caller is released right after its
                                // runnable returns.
                                while ((toDoWork = toDoWorksHighPriority.poll()) != null && !stop) {
                                        toDoWork.getRunnable().run();
                                        toDoWork.release();
                                }
                                wait = true;
                                // Zadania o niskim priorytecie ustępują, gdy pojawi się zadanie o wysokim priorytecie
                                while ((toDoWork = toDoWorksLowPriority.poll()) != null && !stop) {
                                        toDoWork.getRunnable().run();
                                        toDoWork.release();
                                        // Example: a book request arrives while a sales-queue poll
                                        // is running. After the poll, the loop breaks with wait
                                        // false, and the book request runs at once without the 10
                                        // ms sleep.
                                        if (toDoWorksHighPriority.size() > 0) {
                                                wait = false;
                                                break;
                                        }
                                }
                                // Sleeps only when neither queue had work, so an idle thread does
                                // not spin. An interrupt ends the thread.
                                if (wait && !stop)
                                        try {
                                                sleep(10);
                                        } catch (InterruptedException e) {
                                                return;
                                        }
                        } while (!stop);
                }

                void addOperationHighPriority(ToDoWork toDoWork) {
                        toDoWorksHighPriority.add(toDoWork);
                }

                void addOperationLowPriority(ToDoWork toDoWork) {
                        toDoWorksLowPriority.add(toDoWork);
                }

                /**
                 * Stops the loop and waits for the thread to end. Items still queued are not run.
                 */
                void dispose() {
                        stop = true;
                        try {
                                join();
                        } catch (InterruptedException ex) {

                        }
                }
        }

        /**
         * Type-dependent journal built in the constructor; logError skips logging when it is null.
         */
        private IEventJournal logger = null;
        /**
         * Current polling thread. It stays null until setDispenserStateListener is given a
         * non-null listener.
         */
        private TRefreshDispensersStatus status = null;
        private TPetrolClientServiceConfig config = null;
        private TConnection connection = null;
        /**
         * Created and started with the service, before any session exists, so every request that
         * goes through the executor shares this one worker.
         */
        private TSingleWorkExecutor singleWorkExecutor = new TSingleWorkExecutor();

        /**
         * Each request gets its own listener, so a caller's block is released only by the work
         * item that carries that listener.
         */
        static BlockingProgressListener createBlockingProgressListener() {
                return new TSimpleBlockingListener();
        }

        /**
         * Wraps the given journal in a PSC-type journal and creates the connection from the
         * configured host and port. No session opens until connect is called, and no polling
         * starts until a state listener is set.
         */
        TPetrolClientService(ISIngleSectionConfigParams params, IEventJournal eventJournal) {
                logger = EventJournalFactory.createTypeDependentEventJournal("PSC", eventJournal);
                config = new TPetrolClientServiceConfig(params);
                connection = new TConnection(config.getHostIP(), config.getHostPort(), logger);
        }

        @Override
        public void bookDispenser(String cashRegNumber, int dispencerNumber, boolean isBook) throws EPetrolUdrServer {
                TBasicUdrStruct toSend = new TBasicUdrStruct();

                toSend.addStringValue("posid", cashRegNumber);
                toSend.addIntegerValue("dispencerNumber", dispencerNumber);
                toSend.addBooleanValue("decisionBook", isBook);
                TPetrolClientLib.RunSendAndReceiveStruct runner = new TPetrolClientLib.RunSendAndReceiveStruct(TPetrolCommonWorker.PSCommandType.BookDispenser, connection, logger);
                runner.toSend = toSend;
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, runner));
                        blockingProgressListener.block();
                        if (runner.retErr != null)
                                throw runner.retErr;
                        status.bookDispenser(dispencerNumber, isBook);
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void changePetrolServerMode(PetrolServerMode mode) throws EPetrolUdrServer {
                if (mode == PetrolServerMode.NOT_INITIALIZED)
                        throw new EPetrolUdrServer("Tryb " + PetrolServerMode.NOT_INITIALIZED.name() + " nie jest obsługiwany przez serwer");
                TPetrolClientLib.RunChangeServerMode runChangeServerMode = new TPetrolClientLib.RunChangeServerMode(mode, connection, logger);
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, runChangeServerMode));
                        blockingProgressListener.block();
                        if (runChangeServerMode.retErr != null)
                                throw runChangeServerMode.retErr;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void connect() {
                connection.connect();
        }

        @Override
        public void dispose() {
                if (status != null)
                        status.dispose();
                singleWorkExecutor.dispose();
                connection.stopSession();

        }

        @Override
        public void forceLockAllDispenser() throws EPetrolUdrServer {
                // ORDER_FORCE_LOCK_ALL - Zablokuj wszystkie dystrybutory.
                TPetrolClientLib.RunDispenserOrder run = new TPetrolClientLib.RunDispenserOrder(connection, logger);

                run.setOrderForceLockAll();
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void forceLockDispenser(int dispencerNumber) throws EPetrolUdrServer {
                // ORDER_FORCE_LOCK – polecenie zablokowania dystrybutora
                TPetrolClientLib.RunDispenserOrder run = new TPetrolClientLib.RunDispenserOrder(connection, logger);

                run.setOrderForceLock(dispencerNumber);
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void forceUnlockAllDispenser() throws EPetrolUdrServer {
                // ORDER_FORCE_UNLOCK_ALL – odblokowanie wszystkich dystrybutorów.
                TPetrolClientLib.RunDispenserOrder run = new TPetrolClientLib.RunDispenserOrder(connection, logger);

                run.setOrderForceUnlockAll();
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void forceUnlockDispenser(int dispencerNumber) throws EPetrolUdrServer {
                // ORDER_FORCE_UNLOCK - polecenie odblokowania dystrybutora
                TPetrolClientLib.RunDispenserOrder run = new TPetrolClientLib.RunDispenserOrder(connection, logger);

                run.setOrderForceUnlock(dispencerNumber);
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void freeDispenser(int dispencerNumber) throws EPetrolUdrServer {
                //ORDER_FREE - polecenie kasowania dystrybutora
                TPetrolClientLib.RunDispenserOrder run = new TPetrolClientLib.RunDispenserOrder(connection, logger);

                run.setOrderFree(dispencerNumber);
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                        status.freeDispenser(dispencerNumber);
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public IChangeFuelPrice[] fuelPriceChange(String barcode, INumber price) throws EPetrolUdrServer {
                TPetrolClientLib.RunFuelPriceChange run = new TPetrolClientLib.RunFuelPriceChange(connection, logger);

                run.barcode = barcode;
                run.price = price;
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                        return run.received;

                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public IChangeFuelPrice[] fuelPriceChangeManual(IChangeFuelPrice[] toSend) throws EPetrolUdrServer {
                TPetrolClientLib.RunFuelPriceChangeManual run = new TPetrolClientLib.RunFuelPriceChangeManual(connection, logger);

                run.send = toSend;
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                        return run.received;

                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public boolean getConnectionStatus() {
                return connection.getConnectionStatus();
        }

        @Override
        public IDispenser[] getDispensers() throws EPetrolUdrServer {
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                TPetrolClientLib.RunReadDispensers run = new TPetrolClientLib.RunReadDispensers(connection, logger, blockingProgressListener);
                try {
                        new Thread(run).start();
                        blockingProgressListener.block();
                        if (run.received == null)
                                throw run.retErr != null ? run.retErr : generateCommunicationException();
                        return run.received;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public IDispenserTotalizer[] getDispenserTotalizers(boolean isReset) throws EPetrolUdrServer {
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                TPetrolClientLib.RunReadDispensersTotalizer run = new TPetrolClientLib.RunReadDispensersTotalizer(isReset, connection, logger);
                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.received == null)
                                throw run.retErr != null ? run.retErr : generateCommunicationException();
                        return run.received;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public IFuel[] getFuels() throws EPetrolUdrServer {
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                TPetrolClientLib.RunReadFuels run = new TPetrolClientLib.RunReadFuels(connection, logger);
                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.received == null)
                                throw run.retErr != null ? run.retErr : generateCommunicationException();
                        return run.received;

                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public PetrolServerMode getPetrolServerMode() {
                return status.mode;
        }

        /**
         * Used when a read ends with neither data nor its own error.
         */
        private EPetrolUdrServer generateCommunicationException() {
                return new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }

@Override
public IAppVersion getServerVersion() {
        return connection.getServerAppVersion();
}     
        
        @Override
        public ITank[] getTanks() throws EPetrolUdrServer {
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                TPetrolClientLib.RunReadTanks run = new TPetrolClientLib.RunReadTanks(connection, logger);
                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.received == null)
                                throw run.retErr != null ? run.retErr : generateCommunicationException();
                        return run.received;

                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

@Override
public ITankVolTab[] getTanksVolTables() throws EPetrolUdrServer {
        TBasicUdrStruct toSend = new TBasicUdrStruct();
                
        TPetrolClientLib.RunSendAndReceiveStruct runner = new TPetrolClientLib.RunSendAndReceiveStruct(TPetrolCommonWorker.PSCommandType.TanksVolumeTables, connection, logger);
        runner.toSend = toSend;
        BlockingProgressListener listener = createBlockingProgressListener();

        try {
                singleWorkExecutor.addOperationHighPriority(new ToDoWork(listener, runner));
                listener.block();
                if (runner.retErr != null)
                        throw runner.retErr;
                UdrTable table = runner.received.getFieldTableValue("table");
                TTankVolTab[] tanks = new TTankVolTab[table.getCount()];
                for (int i = 0; i < table.getCount(); i++)
                    tanks[i] = new TTankVolTab((UdrStruct) table.getValue(i));
                return tanks;
        } catch (EBlockingOperationAborted ex) {
                throw new EPetrolUdrServer(ex);
        } catch (UdrException ex) {
                throw new EPetrolUdrServer(ex);
        }        
}   
      
        @Override
        public ITankTotalizer[] getTankTotalizers() throws EPetrolUdrServer {
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();
                TPetrolClientLib.RunReadTanksTotalizer run = new TPetrolClientLib.RunReadTanksTotalizer(connection, logger);
                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.received == null)
                                throw run.retErr != null ? run.retErr : generateCommunicationException();
                        return run.received;

                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public PetrolClientServiceType getType() {
                return PetrolClientServiceType.ACTIVE;
        }

        /**
         * Both overloads log at SEVERE and skip logging when no journal is set.
         */
        private void logError(String msg) {
                if (logger != null)
                        logger.logEvent(Level.SEVERE, msg);
        }

        private void logError(String msg, Throwable e) {
                if (logger != null)
                        logger.logEvent(Level.SEVERE, msg, e);
        }

        @Override
        public void prepayValue(int dispenserNumber, INumber value) throws EPetrolUdrServer {
                TPetrolClientLib.RunProgrammingDispenser run = new TPetrolClientLib.RunProgrammingDispenser(connection, logger);

                run.dispenserNumber = dispenserNumber;
                run.isValueProgram = true;
                run.value = value;
                BlockingProgressListener blockingProgressListener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(blockingProgressListener, run));
                        blockingProgressListener.block();
                        if (run.retErr != null)
                                throw run.retErr;
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void setConnectionStateListener(IConnectionStateListener connectionListener) {
                connection.setConnectionStateListener(connectionListener);
        }

        @Override
        public void setDispenserStateListener(IDispenserStateListener listener) {
                if (status != null)
                        status.dispose();
                if (listener != null)
                        status = new TRefreshDispensersStatus(connection, listener);
        }

        @Override
        public void setFuelDensityInTank(String fuelTankCode, INumber density) throws EPetrolUdrServer {

                // Density must be within 700 to 900, inclusive, before anything is sent. Example:
                // 720 is sent, while 650 or 901 throws at once without contacting the server.
                if (density.compareTo(TNumbersFactory.createNumber(700)) >= 0 && density.compareTo(TNumbersFactory.createNumber(900)) <= 0) {
                        TBasicUdrStruct toSend = new TBasicUdrStruct();

                        toSend.addStringValue("fuelTankCode", fuelTankCode);
                        toSend.addBigDecimalValue("density", density.asBigDecimal());
                        TPetrolClientLib.RunSendAndReceiveStruct runner = new TPetrolClientLib.RunSendAndReceiveStruct(TPetrolCommonWorker.PSCommandType.DensityOfFuelInTank, connection, logger);
                        runner.toSend = toSend;
                        BlockingProgressListener listener = createBlockingProgressListener();

                        try {
                                singleWorkExecutor.addOperationHighPriority(new ToDoWork(listener, runner));
                                listener.block();
                                if (runner.retErr != null)
                                        throw runner.retErr;
                        } catch (EBlockingOperationAborted ex) {
                                throw new EPetrolUdrServer(ex);
                        }
                } else
                        throw new EPetrolUdrServer("Gęstośc paliwa powinna być w zakresie 700..900 kg/m3");
        }

        @Override
        public void sqBookSale(String posId, String sale, boolean isBook) throws EPetrolUdrServer {
                TBasicUdrStruct toSend = new TBasicUdrStruct();

                toSend.addStringValue("posid", posId);
                toSend.addStringValue("saleid", sale);
                toSend.addBooleanValue("decisionBook", isBook);
                TPetrolClientLib.RunSendAndReceiveStruct runner = new TPetrolClientLib.RunSendAndReceiveStruct(TPetrolCommonWorker.PSCommandType.BoookSale, connection, logger);
                runner.toSend = toSend;
                BlockingProgressListener listener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(listener, runner));
                        listener.block();
                        if (runner.retErr != null)
                                throw runner.retErr;
                        status.bookSale(sale, isBook);
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public void sqFreeSale(String sale) throws EPetrolUdrServer {
                TBasicUdrStruct toSend = new TBasicUdrStruct();

                toSend.addStringValue("saleid", sale);
                TPetrolClientLib.RunSendAndReceiveStruct runner = new TPetrolClientLib.RunSendAndReceiveStruct(TPetrolCommonWorker.PSCommandType.FreeSale, connection, logger);
                runner.toSend = toSend;
                BlockingProgressListener listener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(listener, runner));
                        listener.block();
                        if (runner.retErr != null)
                                throw runner.retErr;
                        status.freeSale(sale);
                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }

        @Override
        public IDispenserSalesQueue.IDispenserSale[] sqGetRemainingSales() {
                return status.getRemainingSales();
        }

        @Override
        public void unbookAll(String posId) throws EPetrolUdrServer {
                TBasicUdrStruct toSend = new TBasicUdrStruct();

                toSend.addStringValue("posid", posId);
                TPetrolClientLib.RunSendAndReceiveStruct runner = new TPetrolClientLib.RunSendAndReceiveStruct(TPetrolCommonWorker.PSCommandType.UnbookAll, connection, logger);
                runner.toSend = toSend;
                BlockingProgressListener listener = createBlockingProgressListener();

                try {
                        singleWorkExecutor.addOperationHighPriority(new ToDoWork(listener, runner));
                        listener.block();
                        if (runner.retErr != null)
                                throw runner.retErr;

                } catch (EBlockingOperationAborted ex) {
                        throw new EPetrolUdrServer(ex);
                }
        }
}
