/*
 * Creates an event journal, writes start-up messages with the JVM version and the operating system
 * name and architecture at INFO, then logs a chained exception at SEVERE and a closing message.
 */
package test;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TTestEventLog {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        IEventJournal ev;
        try {
            // The size is 1024*1024 = 1,048,576; on EEventLogException the trace is printed and
            // main returns, since ev would be unassigned.
            ev=EventJournalFactory.createEventJournal(
                    "pl.com.galnolix.pcpos.log",
                    "/Users/jdoe/Desktop/TTestEventLog_",1024*1024,16,Level.FINE);
        } catch (EEventLogException ex) {
            ex.printStackTrace();
            return;
        }
        
        ev.logEvent(Level.INFO,"Rozpoczęcie pracy, TTestEventLog");
        ev.logEvent(Level.INFO,"Wersja JVM: "+System.getProperty("java.version"));
        ev.logEvent(Level.INFO,"System operacyjny: "+System.getProperty("os.name")+" "+System.getProperty("os.arch"));
        
        // The inner exception becomes the cause of the outer one, so the SEVERE entry carries a
        // two-level chain.
        try {
            try {
                throw new Exception("Wyjątek 1");
            } catch (Exception ex) {
                throw new Exception("Wyjątek 2",ex);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            ev.logEvent(Level.SEVERE, "Test wyjątku", ex);
        }
        
        ev.logEvent(Level.INFO,"Koniec pracy, TTestEventLog");
    }
    
}
