/*
 * Drives a network payment device client. It prints the device state once, starts a deposit in
 * MODE2 with a 123.45 limit, then polls and prints the state five more times before a short pause.
 * The outer fields hold a simulated device state that the inner listener class sets in
 * startDeposit and endDeposit and reads in getStatus. A minimal console journal prints timestamped
 * events and ignores byte dumps and flush variants.
 */
package test;

import java.math.BigDecimal;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.vendpayment.IVPaymentEndResponse;
import pl.com.galnolix.vendpayment.noatech.ENtcNativeError;
import pl.com.galnolix.vendpayment.noatech.ENtcNativeException;
import pl.com.galnolix.vendpayment.noatech.ENtcSystemException;
import pl.com.galnolix.vendpayment.noatech.INtcDeviceStatusAdapter;
import pl.com.galnolix.vendpayment.noatech.INtcServerListener;
import pl.com.galnolix.vendpayment.noatech.TNtc2Client;
import pl.com.galnolix.vendpayment.noatech.TNtcDeviceStatus;

public class TTestNtcClientServer {

    /**
     * State read and written by TNtcServerListener; starts idle with a zero amount, no warnings
     * and error code 0.
     */
    private TNtcDeviceStatus.EDeviceState state = TNtcDeviceStatus.EDeviceState.IDLE;
    private INumber value = TNumbersFactory.ZERO;
    private int[] warningCodes = new int[0];
    private int errorCode = 0;
    private String errorMessage = "";

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        new TTestNtcClientServer().run();
    }

    private void run() throws Exception {
        final TEventJournalConsole console = new TEventJournalConsole();
        
        TEventJournalConsole consoleClient = new TEventJournalConsole();

        // The client gets its own journal, and its messages are printed through that journal's
        // logEvent methods.
        final TNtc2Client client = new TNtc2Client("192.168.5.12:3505", consoleClient);

        try 
        {
            INtcDeviceStatusAdapter status = client.getStatus();
            System.out.println(status.getVPaymentStatus().getState().toString());
             
            // Starts a deposit in working mode MODE2 with a 123.45 limit; the five status calls
            // that follow show how the reported state moves after the start.
            client.startDeposit(INtcServerListener.EWorkingMode.MODE2, new BigDecimal("123.45"));

            INtcDeviceStatusAdapter status1 = client.getStatus();
            System.out.println(status1.getVPaymentStatus().getState().toString());

            INtcDeviceStatusAdapter status2 = client.getStatus();
            System.out.println(status2.getVPaymentStatus().getState().toString());

            INtcDeviceStatusAdapter status3 = client.getStatus();
            System.out.println(status3.getVPaymentStatus().getState().toString());

            INtcDeviceStatusAdapter status4 = client.getStatus();
            System.out.println(status4.getVPaymentStatus().getState().toString());

            INtcDeviceStatusAdapter status5 = client.getStatus();
            System.out.println(status5.getVPaymentStatus().getState().toString());

            TTools.sleep(500);
            
        } catch (ENtcNativeException ex) {
            ex.printStackTrace();
        } catch (ENtcNativeError ex) {
            ex.printStackTrace();
        }
    }

    private class TNtcServerListener implements INtcServerListener {

        public TNtcServerListener() {
        }

        /**
         * Ignores mode and limit: it marks the simulated device active and resets the collected
         * amount to zero.
         */
        public void startDeposit(EWorkingMode workingMode, BigDecimal limit) throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
            state = TNtcDeviceStatus.EDeviceState.ACTIVE;
            value = TNumbersFactory.ZERO;
        }

        /**
         * Returns the simulated device to idle, clears amount and message, and returns no end
         * response.
         */
        public IVPaymentEndResponse endDeposit() throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
            System.out.println("-> endDeposit");
            state = TNtcDeviceStatus.EDeviceState.IDLE;
            value = TNumbersFactory.ZERO;
            errorMessage = "";
            return null;
        }

        /**
         * Builds a fresh status snapshot from the current fields each call, converting the amount
         * to BigDecimal.
         */
        public TNtcDeviceStatus getStatus() throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
            System.out.println("-> getStatus");
            return new TNtcDeviceStatus(state, value.asBigDecimal(), warningCodes, errorCode, errorMessage);
        }

        /**
         * The parameter shadows the value field, so this method leaves the simulated amount
         * unchanged.
         */
        public void disposeCash(BigDecimal value) throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
            System.out.println("-> disposeCash");
        }

    }

    private class TEventJournalConsole implements IEventJournal {

        /**
         * Fixed when the journal is created; every timestamp is milliseconds elapsed since then.
         */
        private final long tmStart = System.currentTimeMillis();

        public void logBytes(Level lvl, String tag, byte[] buf) {
        }

        public void logEvent(Level level, String msg) {
            // Right-aligns the elapsed time to 6 characters and the level name to 7, so 1234 ms at
            // INFO prints as "  1234    INFO: msg".
            System.out.println(String.format("%6s %7s: %s", timeStamp(), level.toString(), msg));
        }

        /**
         * Prints the tag line, then the throwable's stack trace; a null throwable throws
         * NullPointerException here.
         */
        public void logEvent(Level lvl, String tag, Throwable msg) {
            System.out.println(String.format("%6s %7s: %s", timeStamp(), lvl.toString(), tag));
            msg.printStackTrace();
        }

        private String timeStamp() {
            return String.format("%d",System.currentTimeMillis() - tmStart);
        }

        public void setAdditionalConsoleOutput(boolean flag) {
        }

        public void addExceptionListener(IExceptionListener listener) {
        }

        public void removeExceptionListener(IExceptionListener listener) {
        }

        /**
         * The flush variants print nothing, so callers that pass a flush flag produce no output.
         */
        public void logEvent(Level level, String msg, boolean flush) {
        }

        public void logEvent(Level lvl, String tag, Throwable msg, boolean flush) {
        }

        public void logBytes(Level lvl, String tag, byte[] buf, boolean flush) {
        }

    }

}
