/*
 * Console-only event journal: every logging overload reduces to a single printed line with a
 * millisecond timestamp, the level and the message. Exception details, byte arrays and console
 * flags are accepted but dropped, and listener registration does nothing.
 */
package pl.com.galnolix.posvimana;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TTestJournal implements IEventJournal
{

	@Override
	public void setAdditionalConsoleOutput(boolean additionalConsoleOutput)
	{
	}

	@Override
	public void logEvent(Level level, String msg)
	{
		// The timestamp pattern gives output such as "2000-01-01 12:00:00.000 INFO started".
		System.out.println(
				TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS")+" "+level.toString()+" "+msg
				);
	}

	@Override
	public void logEvent(Level level, String msg, boolean additionalConsoleOutput)
	{
		logEvent(level, msg);
	}

	@Override
	public void logEvent(Level level, String msg, Throwable e)
	{
		// The throwable is not printed, so only the message text appears.
		logEvent(level, msg);
	}

	@Override
	public void logEvent(Level level, String msg, Throwable e, boolean additionalConsoleOutput)
	{
		logEvent(level, msg, e);
	}

	@Override
	public void logBytes(Level level, String msg, byte[] bytes)
	{
		// The byte contents are not printed, only the message.
		logEvent(level, msg);
	}

	@Override
	public void logBytes(Level level, String msg, byte[] bytes, boolean additionalConsoleOutput)
	{
		logBytes(level, msg, bytes);
	}

	/**
	 * Listeners are neither stored nor called.
	 */
	@Override
	public void addExceptionListener(IExceptionListener e)
	{
	}

	@Override
	public void removeExceptionListener(IExceptionListener e)
	{
	}

}
