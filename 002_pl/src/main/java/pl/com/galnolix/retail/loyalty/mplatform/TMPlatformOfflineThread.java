/*
 * Runs a background daemon loop that periodically reloads the last update time and last error
 * message from the data provider and turns them into an online or offline status. readLast is the
 * single unit of work; the loop calls it once per pass, and other code may also call it directly
 * while the loop is paused. Listeners are told only when the online flag actually flips. start,
 * pause and dispose coordinate with the worker through volatile flags that it polls every 100 ms.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

import java.util.ArrayList;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TMPlatformOfflineThread {

	/**
	 * 10 * 60 * 1000 = 600000 ms, or ten minutes between passes; the constructor sets the same
	 * value again.
	 */
	private int cfgTransmissionDelayMs= 10 * 60 * 1000;
	private Thread currentThread= null;
	private TRunnable currentRunnable= null;

	private ArrayList<IMPlatformServiceListener> listeners= new ArrayList<IMPlatformServiceListener>();

	private IMPlatformServiceDataProvider dataProv;

	private boolean isServiceOnline= false;

	private String lastErrorMessage= "";

	private IDateTime lastUpdate= null;

	public TMPlatformOfflineThread(IMPlatformServiceDataProvider aCfgDataProv) {
		cfgTransmissionDelayMs= 10 * 1000 * 60;
		dataProv= aCfgDataProv;

	}

	public synchronized void start(boolean aSingleRun) {
		// A new worker is created only when none exists or the previous one has ended, so repeated
		// calls never run two loops at once.
		if (currentThread == null || currentThread != null && !currentThread.isAlive()) {
			currentRunnable= new TRunnable(aSingleRun);
			currentThread= new Thread(currentRunnable, "TMPlatformOfflineThread");
			// Daemon, so the loop does not keep the JVM alive on exit.
			currentThread.setDaemon(true);
			currentThread.start();
		}
	}

	public synchronized void pause(boolean aValue) {
		if (currentRunnable == null)
			return;
		if (currentThread == null || !currentThread.isAlive())
			return;
		// This waits while holding this object's lock, so other synchronized calls block until the
		// worker reaches its pause point.
		currentRunnable.pauseAndWait(aValue);
	}

	public synchronized void dispose() {
		if (currentRunnable != null)
			currentRunnable.stop();
		// stop only sets a flag; join then waits for the worker to notice it, which takes up to
		// about 100 ms in a wait plus any readLast already in progress.
		if (currentThread != null && currentThread.isAlive())
			TTools.join(currentThread);
	}

	public void readLast() {
		IDateTime vLastUpdateTime= dataProv.getLastUpdateTime();
		if (vLastUpdateTime != null) {
			lastUpdate= vLastUpdateTime;
			lastErrorMessage= dataProv.getLastErrorMessage();
		}
		else {
			lastUpdate= null;
			lastErrorMessage= "";
		}
		// An empty error message means online; a missing last update time clears the state and
		// therefore also counts as online.
		setServiceOnline(lastErrorMessage.length() == 0);
	}

	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public IDateTime getLastUpdate() {
		return lastUpdate;
	}

	public void setServiceOnline(boolean aServiceOnline) {
		// Listeners fire only on a change: setting online twice in a row notifies them once.
		boolean vIsChanged= isServiceOnline != aServiceOnline;
		isServiceOnline= aServiceOnline;
		if (vIsChanged) {
			for (IMPlatformServiceListener vListener : listeners) {
				vListener.onMPlatformConnectionStatusChanged(aServiceOnline);
			}
		}
	}

	public synchronized void addListener(IMPlatformServiceListener aListener) {
		listeners.add(aListener);
	}

	public synchronized void removeListeners(String aTag) {
		// Matches are collected first and removed afterwards, so the list is not changed while it
		// is being iterated; every listener with the tag is removed.
		ArrayList<IMPlatformServiceListener> vTmpList= new ArrayList<IMPlatformServiceListener>();
		for (IMPlatformServiceListener vListener : listeners) {
			if (vListener.getMPlTag().equals(aTag))
				vTmpList.add(vListener);
		}
		for (IMPlatformServiceListener vListener : vTmpList) {
			listeners.remove(vListener);
		}
	}

	private class TRunnable implements Runnable {

		private volatile boolean pauseFlag= false;
		private volatile boolean isPaused= false;
		private volatile boolean isStopped= false;
		private volatile boolean isFinished= false;
		private final boolean singleRun;

		TRunnable(boolean aSingleRun) {
			super();
			singleRun= aSingleRun;
		}

		void pauseAndWait(boolean aValue) {
			// Passing false only clears the flag and returns at once; passing true spins until the
			// worker reports that it is paused or has finished.
			pauseFlag= aValue;
			if (pauseFlag)
				while (isPaused != pauseFlag && !isFinished)
					TTools.sleep(100);
		}

		void stop() {
			isStopped= true;
		}

		@Override
		public void run() {
			firstStartAction();
			while (!isStopped) {
				waitIfPaused();
				if (isStopped)
					break;
				// Any Throwable from a pass is swallowed, so one failed read does not end the
				// loop.
				try {
					doActions();
				}
				catch (Throwable e) {
				}
				// singleRun ends the loop after one pass, and a stop that arrives during a pass
				// ends it before the delay.
				if (singleRun || isStopped)
					break;
				waitForDelay(cfgTransmissionDelayMs);
			}
			// Lets pauseAndWait stop waiting on a worker that has already exited.
			isFinished= true;
		}

		private void firstStartAction() {
		}

		private void waitIfPaused() {
			while (pauseFlag) {
				// Set inside the loop so pauseAndWait sees the worker parked here and not inside
				// doActions.
				isPaused= true;
				if (isStopped)
					break;
				TTools.sleep(100);
			}
			isPaused= false;
		}

		private void waitForDelay(int aDelayMs) {
			long vStartTime= System.currentTimeMillis();
			// Sleeping in 100 ms steps keeps stop and pause responsive during the ten-minute wait;
			// time spent paused still counts toward the delay.
			while (System.currentTimeMillis() < vStartTime + aDelayMs && !isStopped) {
				TTools.sleep(100);
				waitIfPaused();
			}
		}

		private void doActions() {
			readLast();

		}
	}

}
