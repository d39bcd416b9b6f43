/*
 * Drives a cash drawer through the JavaPOS CashDrawer control. The constructor opens the named
 * device, openDrawer claims, enables, fires and releases it on each call, and dispose closes it.
 * Failures are logged to a "DRW" journal and rethrown as EUnifiedPosException, except in dispose,
 * where they are only logged.
 */
package pl.com.galnolix.unifiedpos;

import java.util.logging.Level;

import jpos.CashDrawer;
import jpos.JposException;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TJavaPOSCashDrawer implements IUnifiedCashDrawer {

    /**
     * Milliseconds to wait for exclusive access in claim.
     */
    private static final int CLAIM_TIMEOUT = 5000;

    private final CashDrawer cashDrawer;

    private final IEventJournal log;

    TJavaPOSCashDrawer(String aName, IEventJournal aLog) throws EUnifiedPosException {
        log = EventJournalFactory.createTypeDependentEventJournal("DRW", aLog);

        cashDrawer = new CashDrawer();
        try {
            cashDrawer.open(aName);
        } catch (JposException e) {
            String msg = "Błąd inicjacji szuflady przez sterownik JavaPOS";
            log.logEvent(Level.SEVERE, msg, e);
            throw new EUnifiedPosException(msg, e);
        } catch (Throwable e) {
            String msg = "Błąd krytyczny inicjacji szuflady przez sterownik JavaPOS";
            log.logEvent(Level.SEVERE, msg, e);
            throw new EUnifiedPosException(msg, e);
        }
    }

    @Override
    public void openDrawer() throws EUnifiedPosException {
        try {
            // Claim, enable and release happen on every call, so the device is held only while the
            // drawer is fired.
            cashDrawer.claim(CLAIM_TIMEOUT);
            cashDrawer.setDeviceEnabled(true);
            cashDrawer.openDrawer();
            cashDrawer.release();
        } catch (JposException e) {
            String msg = "Błąd przy próbie otwarcia szuflady przez sterownik JavaPOS";
            log.logEvent(Level.SEVERE, msg, e);
            throw new EUnifiedPosException(msg, e);
        }
    }

    @Override
    public void dispose() {
        try {
            cashDrawer.close();
        } catch (JposException e) {
            log.logEvent(Level.WARNING, "Błąd podczas niszczenia obiektu szuflady przez sterownik JavaPOS", e);
        }
    }
}
