package pl.com.galnolix.eventlog;

import java.util.logging.Level;

/**
 * Dziennik zdarzeń danego typu: poprzedza treść prefiksem typu i przekazuje do dziennika nadrzędnego
 * (bez dziennika nadrzędnego - na konsolę)
 *
 */
class TEventJournalTypeDependent extends AEventJournal {

    private final String prefix;
    private final IEventJournal parent;
    private final TEventJournalFormatter formatter = new TEventJournalFormatter(null);

    TEventJournalTypeDependent(String prefix, IEventJournal parent) {
        this.prefix = (prefix == null || prefix.isEmpty()) ? "" : "[" + prefix + "] ";
        this.parent = parent != null ? parent : new TEventJournalConsole();
    }

    @Override
    protected void write(Level level, String message, Throwable exception, boolean inCrypt) {
        if (exception == null) {
            parent.logEvent(level, prefix + message, inCrypt);
        } else {
            parent.logEvent(level, prefix + message, exception, inCrypt);
        }
        if (additionalConsoleOutput) {
            System.out.println(formatter.formatPlain(
                    TEventJournalFormatter.createRecord(level, prefix + message, exception, false)));
        }
    }
}
