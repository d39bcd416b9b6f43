/*
 * Callback receiving the clock's current time split into calendar fields.
 */
package pl.com.galnolix.utilities.systemclock;

public interface SystemTimeListener {
    void notify(int year, int month, int day, int hour, int minute, int second);
}
