/*
 * Static entry point that builds a TPosTPiSCANEngine by passing every argument straight to its
 * constructor, without checking or changing any of them.
 */
package pl.com.galnolix.postpiscan;

import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryPosTPiSCAN {
	public static TPosTPiSCANEngine createPosTPiSCAN(
			final IEventJournal eventJournal,	
			final IPOSTPiSCANApplication posTPiSCANApplication,
			final String mainIP,
			final int mainPort,
			final int timeOutInterval,
			final int numberOfRetry,
			final int pollInterval) {
		return new TPosTPiSCANEngine(eventJournal, posTPiSCANApplication, mainIP, mainPort, 
				timeOutInterval, numberOfRetry, pollInterval);
	}
}
