/*
 * Builds a TPosITABEngine by passing the journal, application, port and full-logging flag straight
 * to its constructor.
 */
package pl.com.galnolix.positab;

import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryPosITAB {

	public static TPosITABEngine createPosITAB(IEventJournal log, IPOSITABApplication application, int cfgPort, boolean fullLog) {
		
		return new TPosITABEngine(log, application, cfgPort, fullLog);
		
	}

}
