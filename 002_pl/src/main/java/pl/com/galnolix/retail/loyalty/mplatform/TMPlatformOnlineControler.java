/*
 * Thin facade over TMPlatformOfflineThread that forwards listener registration and status reads,
 * and runs an immediate status refresh while the background loop is held paused.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

import pl.com.galnolix.utilities.datetime.IDateTime;

public class TMPlatformOnlineControler {
	
	public TMPlatformOfflineThread locMPlatformThread= null;
	

	public TMPlatformOnlineControler(TMPlatformOfflineThread aMPlatformThread) {
		locMPlatformThread= aMPlatformThread;
	}

	public void addListener(IMPlatformServiceListener aListener) {
		locMPlatformThread.addListener(aListener);
	}

	public void removeListener(IMPlatformServiceListener aListener) {
		// Removes every listener that shares this listener's tag, not only this instance.
		locMPlatformThread.removeListeners(aListener.getMPlTag());
	}

	public String getLastErrorMessage() {
		return locMPlatformThread.getLastErrorMessage();
	}

	public IDateTime getLastUpdate() {
		return locMPlatformThread.getLastUpdate();
	}

	public void connectToMPlService() {
		try {
			// Pausing first means the worker is parked, and not inside its own readLast, while
			// this thread calls it.
			locMPlatformThread.pause(true);

			locMPlatformThread.readLast();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Resuming in finally keeps the loop from staying paused after a failure.
			locMPlatformThread.pause(false);
		}
	}

}
