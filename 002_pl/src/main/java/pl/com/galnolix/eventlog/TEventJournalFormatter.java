package pl.com.galnolix.eventlog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Format wiersza dziennika: data czas poziom treść (+ stos wyjątku).
 * Zdarzenie do zaszyfrowania (TCryptRecord) zapisywane jest jako jeden zaszyfrowany wiersz.
 *
 */
class TEventJournalFormatter extends Formatter {

    private static final DateTimeFormatter DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
    private static final String NEW_LINE = System.getProperty("line.separator");

    private final TLogEnc logEnc;

    /**
     * @param logEnc szyfrowanie zainicjowane hasłem, null - bez szyfrowania
     */
    TEventJournalFormatter(TLogEnc logEnc) {
        this.logEnc = logEnc;
    }

    /**
     * Zdarzenie zapisywane zaszyfrowane
     */
    static class TCryptRecord extends LogRecord {
        private static final long serialVersionUID = 1L;

        TCryptRecord(Level level, String msg) {
            super(level, msg);
        }
    }

    @Override
    public String format(LogRecord record) {
        String text = formatPlain(record);
        if (logEnc != null && record instanceof TCryptRecord) {
            return logEnc.encryptMsg(text) + NEW_LINE;
        }
        return text + NEW_LINE;
    }

    String formatPlain(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(DATE_FORMAT.format(Instant.ofEpochMilli(record.getMillis())));
        sb.append(' ').append(record.getLevel().getName());
        sb.append(' ').append(record.getMessage());
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            record.getThrown().printStackTrace(pw);
            pw.flush();
            sb.append(NEW_LINE).append(sw.toString().trim());
        }
        return sb.toString();
    }

    static LogRecord createRecord(Level level, String message, Throwable exception, boolean inCrypt) {
        LogRecord record = inCrypt ? new TCryptRecord(level, message) : new LogRecord(level, message);
        record.setThrown(exception);
        return record;
    }
}
