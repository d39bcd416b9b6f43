package pl.com.galnolix.eventlog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

/**
 * Wspólna część dzienników zdarzeń: słuchacze wyjątków, zapis bajtów, dodatkowe wyjście na konsolę
 *
 */
abstract class AEventJournal implements IEventJournal {

    private final List<IExceptionListener> exceptionListeners = new CopyOnWriteArrayList<IExceptionListener>();
    protected volatile boolean additionalConsoleOutput = false;

    /**
     * Zapis jednego zdarzenia (exception może być null)
     */
    protected abstract void write(Level level, String message, Throwable exception, boolean inCrypt);

    public void setAdditionalConsoleOutput(boolean additionalConsoleOutput) {
        this.additionalConsoleOutput = additionalConsoleOutput;
    }

    public void logEvent(Level level, String message) {
        logEvent(level, message, false);
    }

    public void logEvent(Level level, String message, Throwable exception) {
        logEvent(level, message, exception, false);
    }

    public void logBytes(Level level, String message, byte[] bytes) {
        logBytes(level, message, bytes, false);
    }

    @Override
    public void logEvent(Level level, String message, boolean inCrypt) {
        write(level, message, null, inCrypt);
    }

    @Override
    public void logEvent(Level level, String message, Throwable exception, boolean inCrypt) {
        write(level, message, exception, inCrypt);
        if (exception != null) {
            for (IExceptionListener listener : exceptionListeners) {
                listener.exceptionLogged(level, message, exception);
            }
        }
    }

    @Override
    public void logBytes(Level level, String message, byte[] bytes, boolean inCrypt) {
        write(level, message + " " + bytesToHex(bytes), null, inCrypt);
    }

    public void addExceptionListener(IExceptionListener listener) {
        exceptionListeners.add(listener);
    }

    public void removeExceptionListener(IExceptionListener listener) {
        exceptionListeners.remove(listener);
    }

    /**
     * Bajty szesnastkowo: [długość] XX XX ...
     */
    static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "[null]";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 3 + 8);
        sb.append('[').append(bytes.length).append(']');
        for (byte b : bytes) {
            sb.append(' ').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0x0F, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0x0F, 16)));
        }
        return sb.toString();
    }
}
