package pl.com.galnolix.eventlog;

import java.util.logging.Level;

/**
 * Fabryka dzienników zdarzeń
 *
 */
public class EventJournalFactory {

    private EventJournalFactory() {
    }

    /**
     * Dziennik zapisywany do plików fileName + numer + ".log" (rotacja co limit bajtów, count plików)
     *
     * @param name nazwa dziennika
     * @param fileName początek ścieżki plików dziennika
     * @param limit maksymalny rozmiar jednego pliku w bajtach
     * @param count liczba plików
     * @param level najniższy zapisywany poziom
     * @return dziennik
     * @throws EEventLogException gdy nie można utworzyć pliku
     */
    public static IEventJournal createEventJournal(String name, String fileName, int limit, int count, Level level)
            throws EEventLogException {
        return createEventJournal(name, fileName, limit, count, level, null);
    }

    /**
     * Jak wyżej; zdarzenia zapisywane z inCrypt są szyfrowane hasłem cryptPassword
     * (odczyt: TLogEnc / program deszyfrowania logów). Bez hasła zapisywane są jawnie.
     */
    public static IEventJournal createEventJournal(String name, String fileName, int limit, int count, Level level,
            String cryptPassword) throws EEventLogException {
        return new TEventJournalFile(name, fileName, limit, count, level, cryptPassword);
    }

    /**
     * Dziennik wypisujący zdarzenia na konsolę
     */
    public static IEventJournal createEventJournalConsole() {
        return new TEventJournalConsole();
    }

    /**
     * Dziennik poprzedzający zdarzenia prefiksem typu i przekazujący je do dziennika nadrzędnego
     * (parent null: na konsolę)
     */
    public static IEventJournal createTypeDependentEventJournal(String prefix, IEventJournal parent) {
        return new TEventJournalTypeDependent(prefix, parent);
    }
}
