/*
 * Builds a TSystemClock, starting its thread immediately when run is true.
 */
package pl.com.galnolix.utilities.systemclock;

public class TSystemClockFactory {
      public static ISystemClock createSystemClock(boolean run) {
        ISystemClock result = new TSystemClock();
        if (run)
            result.start();
        return result;
    }
}
