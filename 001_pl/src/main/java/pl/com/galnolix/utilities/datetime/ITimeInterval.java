/*
 * An interval bounded by start and stop hours and minutes, tested by isInInterval.
 */
package pl.com.galnolix.utilities.datetime;

public interface ITimeInterval
{
	int getStartHour();
	int getStartMinute();
	int getStopHour();
	int getStopMinute();

	boolean isInInterval(int Hour, int Minute) throws EInvalidDateTimeException;
}
