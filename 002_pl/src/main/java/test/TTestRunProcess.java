/*
 * Starts an external program with a quoted file argument through TProcess, logging to a console
 * journal at INFO; IOException and InterruptedException pass out of main.
 */
package test;

import java.io.IOException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.exeapp.TProcess;

public class TTestRunProcess {

    public static void main(String[] args) throws IOException, InterruptedException {
        TProcess.runProcess("c:\\CASPL\\CASCALE\\CAScale.exe \"c:\\Program Files\\CASPL\\CASCALE\\MED\\XPLW_OUT.XML\"", EventJournalFactory.createEventJournalConsole(), Level.INFO);
    }
}
