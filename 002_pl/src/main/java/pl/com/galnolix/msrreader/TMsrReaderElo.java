/*
 * Reads magnetic stripe cards from a USB HID device named "USB Swipe Reader" in a background
 * thread and passes up to four tracks to the registered listeners. connect starts TComThread, and
 * disconnect sets its stop flag and joins it. The thread runs two loops: the outer one opens the
 * device and retries every 3 seconds after USB failures, and the inner one reads fixed-size
 * reports, cuts out the track fields and calls callListeners. Registration and notification lock
 * the reader instance, so the listener list cannot change from another thread during notification.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.usb.EUsbException;
import pl.com.galnolix.usb.IUsbHid;

class TMsrReaderElo implements IMsrReader {

    private final IEventJournal eventJournal;
    private final IUsbHid usbHidPort;
    private ArrayList<IMsrListener> locListeners = new ArrayList<IMsrListener>();
    private TComThread locComThread = null;

    TMsrReaderElo(IUsbHid usbHidPort, ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
        this.usbHidPort = usbHidPort;
        this.eventJournal = EventJournalFactory.createTypeDependentEventJournal("MSR", eventJournal);

    }

    @Override
    public void connect() throws EMsrReaderException {

        // The thread starts in its constructor, so connect never fails because of the device; open
        // errors are logged and retried inside the thread.
        locComThread = new TComThread(usbHidPort);
    }

    @Override
    public void disconnect() {
        try {
            if (locComThread != null) {
                locComThread.stopTh();
                // Waits until both loops see the flag. If the thread is in the 3-second pause
                // after a USB error, that can take up to the full pause.
                locComThread.join();
                locComThread = null;
            }
        } catch (InterruptedException e) {
        }
    }

    @Override
    synchronized public void registerMsrListener(IMsrListener listener) {

        locListeners.add(listener);
    }

    @Override
    synchronized public void removeMsrListener(IMsrListener listener) {

        locListeners.remove(listener);
    }

    @Override
    synchronized public void removeAllMsrListeners() {

        locListeners.clear();
    }

    /*
     * Dane ścieżek trafiają do monitoringu zamaskowane XOR-em i zapisane
     * szesnastkowo, następnie są przekazywane zarejestrowanym słuchaczom.
     */
    private synchronized void callListeners(String track1, String track2, String track3, String track4) {

        // All four tracks go into a single monitoring string, which is XOR-masked character by
        // character with 0x33 like the other readers' data.
        String portOpiekiStr = "Track1: " + track1 + ", Track2: " + track2 + ", Track3: " + track3 + ", Track4: " + track4;
        int portOpieki = 0x33;
        StringBuilder portOpiekiSbuf = new StringBuilder("");
        char inval, outval;
        for (int i = 0; i < portOpiekiStr.length(); i++) {
            inval = portOpiekiStr.charAt(i);
            outval = (char) (inval ^ portOpieki);
            portOpiekiSbuf.append(outval);
        }
        String szyfrogram = pl.com.galnolix.stela.tools.TTools.bytes2HexString(
                pl.com.galnolix.stela.tools.TTools.strLSBBytes(portOpiekiSbuf.toString()));

        TFactoryMonitoring.sharedMonitoring.putEvent(
                TMonConstants.TMonModuleTypes.MagneticStripeReader,
                TMsrReaderFactory.TMonMsrOperationTypes.NotifyTrackRead,
                szyfrogram);

        for (IMsrListener el : locListeners) {
            el.notifyTrackRead(track1, track2, track3, track4);
        }
    }

    private class TComThread extends Thread {

        private final IUsbHid usbHidPort;
        /**
         * Read and written only through synchronized methods, so the value set by disconnect is
         * seen by run.
         */
        private boolean stopped = false;

        TComThread(IUsbHid usbHidPort) {

            this.usbHidPort = usbHidPort;
            setName("TMsrReaderElo.TComThread");
            start();
        }

        synchronized public void stopTh() {
            stopped = true;
        }

        private synchronized boolean isStopped() {
            return stopped;
        }

        @Override
        public void run() {

            // Outer loop: every pass opens the device again, so a device that was closed after a
            // USB error is reopened until a stop is requested.
            do {
                try {
                    String deviceName = "USB Swipe Reader";
                    eventJournal.logEvent(Level.FINER,
                            "Nawi\u0105zywanie po\u0142\u0105czenia z \"" + deviceName + "\"");
                    usbHidPort.open(deviceName);
                    usbHidPort.setTimeoutMs(500);
                    do {
                        try {
                            // Only a report of exactly 338 bytes whose byte at index 7 is 0, 1 or
                            // 2 is decoded; any other read is ignored without notifying anyone.
                            byte[] buffer = usbHidPort.read(338);
                            if (buffer.length == 338) {
                                if (buffer[7] == 0 || buffer[7] == 1 || buffer[7] == 2) {
                                    String track1 = pl.com.galnolix.stela.tools.TTools.
                                            bytes2String(pl.com.galnolix.stela.tools.TTools.subTable(buffer, 8, 110));
                                    String track2 = pl.com.galnolix.stela.tools.TTools.
                                            bytes2String(pl.com.galnolix.stela.tools.TTools.subTable(buffer, 118, 110));
                                    String track3 = pl.com.galnolix.stela.tools.TTools.
                                            bytes2String(pl.com.galnolix.stela.tools.TTools.subTable(buffer, 228, 110));
                                    // The device gives no fourth track, so listeners always
                                    // receive an empty string here.
                                    String track4 = "";

                                    // Start and end sentinels are stripped only from tracks longer
                                    // than 2 characters: track 1 loses '%' and '?', and track 2
                                    // loses ';' and '?', so ";1234?" becomes "1234". Track 3 is
                                    // passed on as read.
                                    if (track1.length() > 2) {
                                        if (track1.startsWith("%")) {
                                            track1 = track1.substring(1);
                                        }
                                        if (track1.endsWith("?")) {
                                            track1 = track1.substring(0, track1.length() - 1);
                                        }
                                    }
                                    if (track2.length() > 2) {
                                        if (track2.startsWith(";")) {
                                            track2 = track2.substring(1);
                                        }
                                        if (track2.endsWith("?")) {
                                            track2 = track2.substring(0, track2.length() - 1);
                                        }
                                    }
                                    callListeners(track1, track2, track3, track4);
                                }
                            }
                        } catch (Exception e) {
                            eventJournal.logEvent(Level.SEVERE,
                                    "B\u0142\u0105d typu Exception: " + e.getMessage());
                            // A USB error closes the device and rethrows. The sibling Throwable
                            // catch does not handle the rethrown exception, so it leaves the inner
                            // loop and reaches the outer EUsbException handler, which pauses 3
                            // seconds before reopening the device.
                            if (e instanceof EUsbException) {
                                // Urządzenie niedostępne - zamknij i nawiąż połączenie ponownie
                                try {
                                    usbHidPort.close();
                                } catch (Throwable ce) {
                                }
                                throw e;
                            }
                            // Any other failure keeps the device open and retries the read after
                            // 500 ms.
                            sleepMs(500);
                        } catch (Throwable e) {
                            eventJournal.logEvent(Level.SEVERE,
                                    "B\u0142\u0105d typu Throwable w p\u0119tli wewn\u0119trznej: " + e.getMessage());
                            sleepMs(500);
                        }
                    } while (!isStopped());
                    eventJournal.logEvent(Level.FINER,
                            "Zamykanie po\u0142\u0105czenia z \"" + deviceName + "\"");
                    // Normal shutdown: after a stop request the device is closed here, and the
                    // outer loop then ends too.
                    usbHidPort.close();
                } catch (EUsbException e) {
                    eventJournal.logEvent(Level.SEVERE, e.getMessage());
                    // Handles failures to open the device and USB errors rethrown from the inner
                    // loop; the pause keeps the loop from retrying without delay.
                    sleepMs(3000);
                } catch (Throwable e) {
                    eventJournal.logEvent(Level.SEVERE,
                            "B\u0142\u0105d typu Throwable w p\u0119tli zewn\u0119trznej:" + e.getMessage());
                    sleepMs(3000);
                }
            } while (!isStopped());
        }

        private void sleepMs(long ms) {

            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
            }
        }
    }
}
