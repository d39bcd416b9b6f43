package pl.com.galnolix.eventlog;

import java.util.logging.Level;

/**
 * Dziennik zdarzeń. Poziomy zdarzeń są poziomami java.util.logging.
 * Wersje z parametrem inCrypt zapisują zdarzenie zaszyfrowane (gdy dziennik ma hasło).
 *
 */
public interface IEventJournal {

    /**
     * Włącza/wyłącza dodatkowe wypisywanie zdarzeń na konsolę
     */
    void setAdditionalConsoleOutput(boolean additionalConsoleOutput);

    void logEvent(Level level, String message);

    void logEvent(Level level, String message, Throwable exception);

    /**
     * Zapis bajtów (szesnastkowo) z opisem
     */
    void logBytes(Level level, String message, byte[] bytes);

    default void logEvent(Level level, String message, boolean inCrypt) {
        logEvent(level, message);
    }

    default void logEvent(Level level, String message, Throwable exception, boolean inCrypt) {
        logEvent(level, message, exception);
    }

    default void logBytes(Level level, String message, byte[] bytes, boolean inCrypt) {
        logBytes(level, message, bytes);
    }

    void addExceptionListener(IExceptionListener listener);

    void removeExceptionListener(IExceptionListener listener);
}
