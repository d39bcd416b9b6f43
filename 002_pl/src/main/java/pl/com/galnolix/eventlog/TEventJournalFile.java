package pl.com.galnolix.eventlog;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Dziennik zdarzeń zapisywany do plików: fileName0.log, fileName1.log, ... (rotacja wg rozmiaru)
 *
 */
class TEventJournalFile extends AEventJournal {

    private final String name;
    private final FileHandler fileHandler;
    private final TEventJournalFormatter formatter;

    TEventJournalFile(String name, String fileName, int limit, int count, Level level, String cryptPassword)
            throws EEventLogException {
        this.name = name;
        TLogEnc logEnc = null;
        if (cryptPassword != null) {
            logEnc = new TLogEnc();
            logEnc.initEncryption(cryptPassword);
        }
        formatter = new TEventJournalFormatter(logEnc);
        try {
            File parent = new File(fileName).getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fileHandler = new FileHandler(fileName.replace("%", "%%") + "%g.log", limit, Math.max(count, 1), true);
            fileHandler.setEncoding("UTF-8");
        } catch (IOException e) {
            throw new EEventLogException("Nie można utworzyć dziennika zdarzeń " + name + ": " + fileName, e);
        }
        fileHandler.setFormatter(formatter);
        fileHandler.setLevel(level);
        // zamkniecie pliku (i zwolnienie blokady .lck) przy zakonczeniu programu
        Runtime.getRuntime().addShutdownHook(new Thread(fileHandler::close));
    }

    @Override
    protected void write(Level level, String message, Throwable exception, boolean inCrypt) {
        LogRecord record = TEventJournalFormatter.createRecord(level, message, exception, inCrypt);
        record.setLoggerName(name);
        if (!fileHandler.isLoggable(record)) {
            return;
        }
        fileHandler.publish(record);
        fileHandler.flush();
        if (additionalConsoleOutput) {
            System.out.println(formatter.formatPlain(record));
        }
    }
}
