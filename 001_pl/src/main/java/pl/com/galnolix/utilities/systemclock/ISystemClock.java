/*
 * Contract for an adjustable clock that runs from system time plus an offset and pushes each new
 * second to registered listeners.
 */
package pl.com.galnolix.utilities.systemclock;

public interface ISystemClock {
    void setTime(int year, int month, int day, int hour, int minute, int second);
    
    long getTimeInMillis();
    
    void registerListener(SystemTimeListener listener);
    
    void removeListener(SystemTimeListener listener);
    public void removeAllListeners();
    
    void start();
    void stop();
}
