package pl.com.galnolix.eventlog;

import java.util.logging.Level;

/**
 * Słuchacz powiadamiany o wyjątkach zapisywanych w dzienniku zdarzeń
 *
 */
public interface IExceptionListener {

    /**
     * Wywoływane, gdy do dziennika zapisano zdarzenie z wyjątkiem
     *
     * @param level poziom zdarzenia
     * @param message treść zdarzenia
     * @param exception zapisany wyjątek
     */
    void exceptionLogged(Level level, String message, Throwable exception);
}
