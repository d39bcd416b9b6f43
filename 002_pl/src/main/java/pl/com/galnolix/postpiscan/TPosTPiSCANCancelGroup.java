/*
 * Handles cancel requests that arrive from the interface. The incoming call and its authentication
 * data are logged at FINE, and the POS application's cancel() runs synchronously. Once it returns,
 * the reply is always IFC_OK. auth_data is only written to the log.
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcAuthenticationData;
import com.wn.retail.iscan.ifccommon_3_0.methods.IIfcCancelGroup;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCancelReturn;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

public class TPosTPiSCANCancelGroup implements IIfcCancelGroup {
	private final IEventJournal eventLog;
	private final IPOSTPiSCANApplication posApplication;

    public TPosTPiSCANCancelGroup(final IEventJournal eventLog,
    		final IPOSTPiSCANApplication posApplication) {
        this.eventLog = eventLog;
        this.posApplication = posApplication;
    }
	
	@Override
	public IfcCancelReturn cancel(final IfcAuthenticationData auth_data){
	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("cancel"));
	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAuthenticationData(auth_data));
		IfcCancelReturn icr = new IfcCancelReturn();		
		posApplication.cancel();
        // The result is fixed because cancel() declares no checked failure. An unchecked one
        // escapes before this line, and then no reply object is returned.
        icr.setResult("IFC_OK");
	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("cancel"));
	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCancelReturn(icr));
		return icr;
	}
}
