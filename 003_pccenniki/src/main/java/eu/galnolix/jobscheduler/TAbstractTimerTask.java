package eu.galnolix.jobscheduler;

/**
 * Zadanie cykliczne sesji aplikacji: podany kod wykonuje się co podany okres (ms), licząc od
 * utworzenia zadania. Właściciel zadania (np. aplikacja w swoim wątku) wywołuje runIfDue();
 * cancel() kończy zadanie.
 */
public abstract class TAbstractTimerTask {

	private final long period;

	private final Runnable runnable;

	private long lastRun = System.currentTimeMillis();

	private volatile boolean cancelled;

	public TAbstractTimerTask(final long period, final Runnable runnable) {
		this.period = period;
		this.runnable = runnable;
	}

	public long getPeriod() {
		return period;
	}

	public void run() {
		runnable.run();
	}

	/** Wykonuje zadanie, gdy od ostatniego wykonania minął okres. */
	public synchronized void runIfDue() {
		final long now = System.currentTimeMillis();
		if (!cancelled && now - lastRun >= period) {
			lastRun = now;
			run();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
	}
}
