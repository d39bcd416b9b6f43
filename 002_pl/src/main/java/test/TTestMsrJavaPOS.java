/*
 * Connects a magnetic stripe reader built from the OPOSDevices configuration section, logging to
 * the console. It registers itself as the listener, waits while reads arrive, then disconnects.
 * Each track read is printed as its second track only.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.msrreader.EMsrReaderException;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;
import pl.com.galnolix.msrreader.TMsrReaderFactory;
import pl.com.galnolix.stela.tools.TTools;

public class TTestMsrJavaPOS implements IMsrListener {

    public static void main(String[] args) throws EMsrReaderException {
        new TTestMsrJavaPOS().run();
    }

    private void run() throws EMsrReaderException {
        ISIngleSectionConfigParams cfgParams = AppConfigFactory.createSingleSectionParams(
                        AppConfigFactory.createConfigParamController("c:\\Projects\\Java\\PcPos7.baza\\pcpos7.conf", "OPOSDevices", ""), "OPOSDevices");
        IEventJournal logger = EventJournalFactory.createEventJournalConsole();
        IMsrReader msr = TMsrReaderFactory.createMsrReaderJavaPOS(cfgParams, logger);
        try {
            msr.connect();
        } catch (EMsrReaderException ex) {
            // A failed first connect is retried once with a freshly created reader; a second
            // failure propagates out of run and main.
            msr = TMsrReaderFactory.createMsrReaderJavaPOS(cfgParams, logger);
            msr.connect();
        }

        System.out.println("MSR: STARTED");

        // Registration happens after connect, so only reads notified from then on reach
        // notifyTrackRead.
        msr.registerMsrListener(this);

        TTools.sleep(10000);

        System.out.println("MSR: STOPPED");

        msr.disconnect();
    }

    /**
     * Tracks 1, 3 and 4 are ignored here; a null track 2 prints as "MSR: null".
     */
    public void notifyTrackRead(String newTrack1, String newTrack2, String newTrack3, String newTrack4) {
        System.out.println("MSR: " + newTrack2);
    }

}
