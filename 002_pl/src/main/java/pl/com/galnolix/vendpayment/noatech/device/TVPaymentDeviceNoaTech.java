/*
 * Drives a payment device through one of two protocol clients chosen from configuration, and
 * exposes it through the generic payment-device interface. Deposit, dispense and status calls are
 * synchronized on the driver and forwarded to the client, and convertException rewraps any failure
 * as EVPaymentException. A background thread started by the constructor polls getStatus once a
 * second and notifies registered listeners when the status differs from the last one seen. dispose
 * stops that thread and waits for it to finish.
 */
package pl.com.galnolix.vendpayment.noatech.device;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.vendpayment.EVPaymentException;
import pl.com.galnolix.vendpayment.IVPaymentDevice;
import pl.com.galnolix.vendpayment.IVPaymentEndResponse;
import pl.com.galnolix.vendpayment.IVendPaymentListener;
import pl.com.galnolix.vendpayment.TVPaymentStatus;
import pl.com.galnolix.vendpayment.noatech.ENtcNativeError;
import pl.com.galnolix.vendpayment.noatech.ENtcNativeException;
import pl.com.galnolix.vendpayment.noatech.ENtcSystemException;
import pl.com.galnolix.vendpayment.noatech.INtcServerListener;
import pl.com.galnolix.vendpayment.noatech.TNtc2Client;
import pl.com.galnolix.vendpayment.noatech.TNtcClient;

/**
 * Sterownik do urządzenia opłatomatu NoaTech.
 */
class TVPaymentDeviceNoaTech implements IVPaymentDevice {

    /**
     * Referencja do obsługi urządzenia zewnętrznego.
     */
    private final INtcServerListener ntcClient;

    /**
     * Zarejestrowani słuchacze IVendPaymentListener.
     */
    private ArrayList<IVendPaymentListener> listeners = new ArrayList<IVendPaymentListener>();

    /**
     * Loger.
     */
    private final IEventJournal log;

    /**
     * Monitor statusu urządzenia.
     */
    private final Thread statusPollerThread;
    
    /**
     * Zadanie dla monitora statusu urządzenia.
     */
    private final TRunnable poller;
    
    /**
     * Konstruktor.
     */
    TVPaymentDeviceNoaTech(ISIngleSectionConfigParams config,
            IEventJournal eventLog,
            String cash, String cashDeposit, String cashDisposable) throws EVPaymentException
    {
        // Only ENtcSystemException from building a client is wrapped here; the EVPaymentException
        // for an unknown protocol passes through unchanged.
        try 
        {
            this.log = EventJournalFactory.createTypeDependentEventJournal("VPM", eventLog);


            final int protocol;
            final String hostName;

            // Protocol 0 selects TNtcClient and 1 selects TNtc2Client, so a missing NATV_Protocol
            // entry gives TNtc2Client; any other number fails construction.
            protocol = config.readParamAsIntWithDefault("NATV_Protocol", 1);
            hostName = config.readParamAsStringWithDefault("Host_Address", "192.168.0.12:3505");
            
            switch (protocol)
            {
                // Only this client receives cashDeposit and cashDisposable.
                case 0:
                    // protokół w wersji 1
                    this.ntcClient = new TNtcClient(hostName, 5000, 2000, "0001",
                            cashDeposit, cashDisposable, log);
                    break;
                    
                case 1:
                    this.ntcClient = new TNtc2Client(hostName, log);
                    break;
                    
                default:
                    throw new EVPaymentException("Nieprawidłowy typ urządzenia (protokół) ustawiony w konfiguracji");
            }
            
            // utwórz i uruchom wątek monitora statusu urządzenia
            this.poller = new TRunnable();
            // The thread is started last, after ntcClient and log are set, because its first poll
            // uses both at once.
            this.statusPollerThread = new Thread(poller, TVPaymentDeviceNoaTech.class.getSimpleName());
            this.statusPollerThread.start();
                        
        } catch (ENtcSystemException ex) {
            throw new EVPaymentException("Błąd podcas inicjacji komunikacji z opłatomatem NoaTech", ex);
        }
    }
    
    @Override
    public String getName() {
        return "NATVPaymentDevice";
    }

    @Override
    public String getDescription() {
        return "NoaTech";
    }

    @Override
    public void dispose() {
        // The loop checks this flag only after its one second sleep, so join may wait over a
        // second.
        this.poller.stopped = true;
        try {
            statusPollerThread.join();
        } catch (InterruptedException ex) {
        }
    } 

    @Override
    public synchronized void addListener(IVendPaymentListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(IVendPaymentListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void removeAllListeners() {
        listeners.clear();
    }

    @Override
    public synchronized void removeAllListeners(String tag) {
        // Matches are collected first and removed afterwards, because removing from listeners
        // while the for-each loop walks it would throw ConcurrentModificationException.
        final ArrayList<IVendPaymentListener> toRemove = new ArrayList<IVendPaymentListener>();
        for(IVendPaymentListener listener : listeners) {
            if (listener.getTag().equals(tag)) {
                toRemove.add(listener);
            }
        }
        for(IVendPaymentListener listener : toRemove) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized void startDeposit(ECAWorkingMode workingMode, INumber maxCash) throws EVPaymentException {
        try {
            // The working mode is mapped by its toString name through createEnum, so this relies
            // on both enums using the same constant names.
            ntcClient.startDeposit(INtcServerListener.EWorkingMode.createEnum(workingMode.toString()), maxCash.asBigDecimal());
        } catch(Exception ex) {
            // convertException always throws, so a failure never returns normally from here.
            convertException(ex);
        }
    }

    @Override
    public synchronized IVPaymentEndResponse endDeposit() throws EVPaymentException {
        try {
            return ntcClient.endDeposit();
        } catch(Exception ex) {
            convertException(ex);
            // Never reached, since convertException always throws; it only satisfies the
            // compiler's return check.
            return null;
        }
    }

    @Override
    public synchronized void disposeCash(INumber amount) throws EVPaymentException {
        try {
            ntcClient.disposeCash(amount.asBigDecimal());
        } catch(Exception ex) {
            convertException(ex);
        }
    }
    
    @Override
    public synchronized TVPaymentStatus getStatus() throws EVPaymentException {
        try {
            // Also called every second by the poller thread, so each call waits for any deposit or
            // dispense call holding the driver's lock, and vice versa.
            return ntcClient.getStatus().getVPaymentStatus();
        } catch(Exception ex) {
            convertException(ex);
            return null;
        }
    }      

    @Override
    public boolean isSpoof()
    {
        return false;
    }
    
    /**
     * Konwersja wyjątków urządzenia na wyjątki własne.
     * 
     * @param ti Przechwycony wyjątek zewnętrzny.
     * @throws pl.com.galnolix.vendpayment.EVPaymentException Wyjątek.
     */
    private void convertException(Exception ti) throws EVPaymentException 
    {
        // Every branch throws and keeps the caught exception as the cause, so the method never
        // returns normally.
        if (ti instanceof ENtcNativeException) 
        {
            throw new EVPaymentException(
                    "Opłatomat zgłosił poważny błąd: " + ti.getMessage(),
                    ti);
        }
        else if (ti instanceof ENtcNativeError)
        {
            final ENtcNativeError ere = (ENtcNativeError) ti;
            final String fmt = "Opłatomat zgłosił błąd nr %d, o treści \"%s\"";
            throw new EVPaymentException(String.format(fmt, ere.getErrorNo(), ere.getMessage()), (ENtcNativeError) ti);
        } 
        else if (ti instanceof ENtcSystemException) 
        {
            throw new EVPaymentException(
                    "Błąd komunikacji z opłatomatem",
                    ti);
        }
        else
        {
            throw new EVPaymentException(
                    "Nietypowy błąd komunikacji z opłatomatem",
                    ti);
        }
    }

    /**
     * Runs on statusPollerThread; only that thread touches lastStatus, while stopped is volatile
     * so the write made by dispose on another thread is seen.
     */
    private class TRunnable implements Runnable {

        /**
         * Atrybut, który zatrzymuje pętle monitorującą.
         */
        private volatile boolean stopped = false;

        /**
         * Ostatnio otrzymany status.
         */
        private TVPaymentStatus lastStatus = null;

        @Override
        public void run() {
            // A do-while, so at least one poll and one sleep happen even if dispose sets stopped
            // before the loop begins.
            do
            {
                final TVPaymentStatus st;
                try {
                    // Goes through the synchronized getStatus, so a failure arrives already
                    // wrapped as EVPaymentException and lands in the catch below.
                    st = getStatus(); 
                    
                    // zmiana stanu
                    if ((lastStatus == null) || !st.equals(lastStatus)) 
                    {
                        // zaloguj zmianę stanu
                        if (listeners.size() != 0) {
                            log.logEvent(Level.INFO, String.format("onStatusChanged(%s)", st.toString()));
                        }
 
                        // prześlij słuchaczom powiadomienie o zmianie stanu
                        for(IVendPaymentListener listener : listeners.toArray(new IVendPaymentListener[listeners.size()])) {
                            listener.onStatusChanged(st);
                        }
                    }
                    
                    // Skipped when getStatus or a listener throws, so the next read is compared
                    // against the last status that was fully processed.
                    lastStatus = st;
                    
                } catch (Throwable ie) {
                    // Catching Throwable keeps the loop alive through device errors and listener
                    // failures alike.
                    log.logEvent(Level.WARNING, "Błąd przy odczycie statusu opłatomatu NoaTech", ie);
                }

                // sprawdzaj w interwale jednosekundowym
                TTools.sleep(1000);
            } while (!stopped);
        }
    }
}
