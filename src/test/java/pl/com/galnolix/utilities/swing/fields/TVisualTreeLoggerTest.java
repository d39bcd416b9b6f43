package pl.com.galnolix.utilities.swing.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TVisualTreeLoggerTest {

    @TempDir
    Path dir;

    @Test
    void periodReachingBackIntoEarlierMonthLoadsEveryMonthFile() throws Exception {
        LocalDate today = LocalDate.now();
        LocalDate earlier = today.minusDays(40);
        writeLogFile(earlier, 50);
        writeLogFile(today, 60);

        TVisualTreeLogger logger = new TVisualTreeLogger(null, null, dir.toFile());
        Thread converter = (Thread) field(logger, "notifiedEventsConverter");
        if (converter != null)
            converter.join(5000);

        logger.setTimePeriod(40);

        TreeSet<Integer> ids = new TreeSet<>();
        long end = System.currentTimeMillis() + 10000;
        while (ids.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ids = mainEventIds(logger);
        }
        assertEquals("[50, 60]", ids.toString());
    }

    private void writeLogFile(LocalDate day, int operationId) throws Exception {
        String name = "visualLogFile" + day.format(DateTimeFormatter.ofPattern("_yyyy_MM")) + ".vlf";
        String line = day.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")) + "_10:00;START;" + operationId + ";Operacja " + operationId + ";1\n";
        Files.write(dir.resolve(name), line.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    private static TreeSet<Integer> mainEventIds(TVisualTreeLogger logger) throws Exception {
        List<TVisualTreeLogger.SingleEventWrapper> wrappers = (List<TVisualTreeLogger.SingleEventWrapper>) field(logger, "eventWrappersList");
        TreeSet<Integer> ids = new TreeSet<>();
        synchronized (wrappers) {
            for (TVisualTreeLogger.SingleEventWrapper w : new ArrayList<>(wrappers))
                if (w.isMainEvent())
                    ids.add(w.getOperationID());
        }
        return ids;
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
