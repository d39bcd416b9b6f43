/*
 * Event journal that prints each event to standard output as a formatted timestamp, the level name
 * and the message, separated by spaces. Every logEvent and logBytes overload ends in the
 * two-argument logEvent, so boolean flags, throwables and byte arrays never reach the output.
 * Adding or removing exception listeners does nothing.
 */
package pl.com.galnolix.tango.test;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TTestJournal implements IEventJournal {

    @Override
    public void setAdditionalConsoleOutput(boolean isActive) {
        // not used
    }

    @Override
    public void logEvent(Level level, String string) {
        System.out.println(TDateTimeFactory.createDateTime().toStringFormatted("") + " " + level.toString() + " " + string);
    }

    @Override
    public void logEvent(Level level, String string, boolean bln) {
        this.logEvent(level, string);
    }

    @Override
    public void logEvent(Level level, String string, Throwable thrwbl) {
        this.logEvent(level, string);
    }

    @Override
    public void logEvent(Level level, String string, Throwable thrwbl, boolean bln) {
        // Delegates to the three-argument overload, which in turn calls the two-argument one, so
        // both the flag and the throwable are dropped.
        this.logEvent(level, string, thrwbl);
    }

    @Override
    public void logBytes(Level level, String string, byte[] bytes) {
        // The byte array is ignored; only the text is printed.
        this.logEvent(level, string);
    }

    @Override
    public void logBytes(Level level, String string, byte[] bytes, boolean bln) {
        this.logBytes(level, string, bytes);
    }

    @Override
    public void addExceptionListener(IExceptionListener il) {
    }

    @Override
    public void removeExceptionListener(IExceptionListener il) {
    }

}
