/*
 * Times the span between start and stop, read back through millisecond, second, minute, hour and
 * day getters.
 */
package pl.com.galnolix.utilities.datetime;

public interface ITimeMeasure
{
	void start();
	void stop();

	int getTimeDiffMilisec();
	long getDaysCount();
	long getHoursCount();
	long getMinutesCount();
	long getSecondsCount();
	int getMilisecCount();

	// ostatni pomiar w ms
	long getElapsedMilisec();
}
