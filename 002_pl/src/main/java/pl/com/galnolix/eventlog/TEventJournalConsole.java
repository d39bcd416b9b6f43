package pl.com.galnolix.eventlog;

import java.util.logging.Level;

/**
 * Dziennik zdarzeń wypisujący wszystkie zdarzenia na konsolę
 *
 */
class TEventJournalConsole extends AEventJournal {

    private final TEventJournalFormatter formatter = new TEventJournalFormatter(null);

    @Override
    protected void write(Level level, String message, Throwable exception, boolean inCrypt) {
        System.out.println(formatter.formatPlain(TEventJournalFormatter.createRecord(level, message, exception, false)));
    }
}
