/*
 * Writes one message at each of eight java.util.logging levels, from ALL through OFF with FINE
 * left out, to a journal that EventJournalFactory creates with Level.ALL as its last argument. A
 * failure while creating the journal or writing to it is caught and its stack trace printed.
 */
package test;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TestEventJournalLevels {

    public static void main(String[] args) {
        IEventJournal journal;
        try {
            // 1 << 20 evaluates to 1048576 and 1 << 4 to 16; both are passed to the factory
            // unchanged.
            journal = EventJournalFactory.createEventJournal(
                    "pl.com.galnolix.pcpos.log", "D:/TTestEventLog_", 1 << 20, 1<<4,
                    Level.ALL);
            journal.logEvent(Level.ALL, "--> ALL");
            journal.logEvent(Level.FINEST, "--> FINEST");
            journal.logEvent(Level.FINER, "--> FINER");
            journal.logEvent(Level.CONFIG, "--> CONFIG");
            journal.logEvent(Level.INFO, "--> INFO");
            journal.logEvent(Level.WARNING, "--> WARNING");
            journal.logEvent(Level.SEVERE, "--> SEVERE");
            journal.logEvent(Level.OFF, "--> OFF");
        } catch (EEventLogException e) {
            e.printStackTrace();
        }
        

    }

}
