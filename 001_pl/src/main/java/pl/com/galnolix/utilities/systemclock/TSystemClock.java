/*
 * Keeps a settable clock as an offset from system time and, on a daemon thread, tells listeners
 * whenever the second changes. setTime stores the offset, and getTimeInMillis and the worker loop
 * both add it to System.currentTimeMillis. The offset and stop flag share the clock's monitor,
 * while listeners sit behind their own lock. start and stop only create a thread or raise a flag,
 * and the thread clears its own reference once it sees the flag.
 */
package pl.com.galnolix.utilities.systemclock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

class TSystemClock implements ISystemClock {
    /**
     * Offset added to system time. For example, setting a time 5000 ms ahead of now stores 5000,
     * so getTimeInMillis returns system time + 5000.
     */
    private long deltaMillis = 0;
    private boolean stopRequested = false;
    private TimeRunnable clockRun = null;
    private Thread clockThread = null;
    private TListenerTab tab = new TListenerTab();

    TSystemClock() {
        clockRun = new TimeRunnable();
    }

    @Override
    public synchronized void setTime(int year, int month, int day, int hour, int minute, int second) {
        // month arrives 1-based and is shifted to the calendar's 0-based month; fields are
        // interpreted in the default time zone.
        GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // reject values the calendar had to normalise (e.g. 31 February)
        if (year != calendar.get(Calendar.YEAR)) {
            // Invalid fields return silently, leaving the previous offset in place.
            return;
        }
        if (month != calendar.get(Calendar.MONTH) + 1) {
            return;
        }
        if (day != calendar.get(Calendar.DAY_OF_MONTH)) {
            return;
        }
        if (hour != calendar.get(Calendar.HOUR_OF_DAY)) {
            return;
        }
        if (minute != calendar.get(Calendar.MINUTE)) {
            return;
        }
        if (second != calendar.get(Calendar.SECOND)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        deltaMillis = calendar.getTimeInMillis() - currentTime;
    }

    @Override
    public void registerListener(SystemTimeListener listener) {
        tab.registerListener(listener);
    }

    @Override
    public void removeListener(SystemTimeListener listener) {
        tab.removeListener(listener);
    }

    @Override
    public void removeAllListeners() {
        tab.removeAll();
    }

    @Override
    public synchronized void start() {
        // The flag is cleared first, so a start called soon after stop, while the old thread is
        // still alive, cancels that stop and keeps the same thread running.
        stopRequested = false;
        if (clockThread != null && clockThread.isAlive()) {
            return;
        }
        clockThread = new Thread(clockRun);
        clockThread.setDaemon(true);
        clockThread.start();
    }

    @Override
    public void stop() {
        requestStop();
    }

    @Override
    public long getTimeInMillis() {
        return System.currentTimeMillis() + getDeltaMillis();
    }

    private synchronized void requestStop() {
        stopRequested = true;
    }

    private synchronized boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * The worker calls this after each sleep. When a stop is pending it consumes the flag and
     * drops the thread reference under the same lock, so start sees either a live thread or null.
     */
    private synchronized boolean finishIfStopRequested() {
        if (!stopRequested) {
            return false;
        }
        stopRequested = false;
        clockThread = null;
        return true;
    }

    private synchronized long getDeltaMillis() {
        return deltaMillis;
    }

    private class TimeRunnable implements Runnable {
        private GregorianCalendar currentTime = new GregorianCalendar();

        @Override
        public void run() {
            // -1 matches no real second, so the first pass always notifies.
            int lastSecond = -1;
            int timeoutCounter = 0;
            do {
                currentTime.setTimeInMillis(System.currentTimeMillis() + getDeltaMillis());
                int second = currentTime.get(Calendar.SECOND);
                if (second != lastSecond) {
                    lastSecond = second;
                    int year = currentTime.get(Calendar.YEAR);
                    int month = currentTime.get(Calendar.MONTH) + 1;
                    int day = currentTime.get(Calendar.DAY_OF_MONTH);
                    int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = currentTime.get(Calendar.MINUTE);
                    second = currentTime.get(Calendar.SECOND);
                    tab.notify(year, month, day, hour, minute, second);
                }
                try {
                    // Polling every 250 ms notices a new second, a changed offset or a stop
                    // request within about a quarter second.
                    Thread.sleep(250);
                } catch (InterruptedException ex) {
                    // An interrupt ends the loop without clearing clockThread; start still
                    // replaces it because isAlive then returns false.
                    break;
                }
            } while (!finishIfStopRequested());
        }
    }

    /**
     * Membership is by reference identity, so a duplicate registration is ignored and removing an
     * unknown listener does nothing.
     */
    private class TListenerTab {
        private ArrayList<SystemTimeListener> tab = new ArrayList<>();

        synchronized void registerListener(SystemTimeListener listener) {
            for (int i = 0; i < tab.size(); ++i) {
                if (tab.get(i) == listener) {
                    return;
                }
            }
            tab.add(listener);
        }

        synchronized void removeListener(SystemTimeListener listener) {
            for (int i = 0; i < tab.size(); ++i) {
                if (tab.get(i) == listener) {
                    tab.remove(i);
                    return;
                }
            }
        }

        synchronized void removeAll() {
            tab.clear();
        }

        /**
         * Runs on the clock thread while holding this lock, so a slow listener delays later ones
         * and blocks registration from other threads until it returns.
         */
        synchronized void notify(int year, int month, int day, int hour, int minute, int second) {
            for (int i = 0; i < tab.size(); ++i) {
                tab.get(i).notify(year, month, day, hour, minute, second);
            }
        }
    }
}
