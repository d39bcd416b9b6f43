/*
 * Bridges the POS application to the self-checkout interface library. The constructor gives the
 * base IfcAdapter its host/port pairs plus a main group and a cancel group built around the
 * application. The process* methods push POS-initiated events out through the base class's
 * pos-events group. Each call builds its message objects and logs the arguments, the call and its
 * return at FINE. A CommunicationException becomes a SEVERE log entry instead of propagating. The
 * two request methods return the remote response string, or an empty string when the call fails or
 * the destination matches no case.
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationOption;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcInputDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;
import com.wn.retail.iscan.ifccommon_3_0.internal2.CommunicationException;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantStatusTextReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerStatusTextReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPosStatusChangeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterOutOfPaperReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterProblemReturn;
import com.wn.retail.iscan.ifcpos_3_0.communication.IfcAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

public class TPosTPiSCANAdapter extends IfcAdapter {
	/**
	 * Set after super() returns. The groups passed to super get the eventLog parameter directly,
	 * so they do not depend on this field.
	 */
	IEventJournal eventLog;
    
    public TPosTPiSCANAdapter(final IEventJournal eventLog,
                          final IPOSTPiSCANApplication posTPiSCANApplication,
                          final String main_interface_host,
                          final int main_interface_port,
                          final String pos_events_group_host,
                          final int pos_events_group_port,
                          final String cancel_group_host,
                          final int cancel_group_port,
                          final String keepalive_host,
                          final int keepalive_port) {
        // Arguments are positional, so swapping pairs rewires the connections without any error.
        // The main group follows the main pair, and the cancel group sits between the pos-events
        // pair and the cancel pair.
        super(
              main_interface_host,
              main_interface_port,
              new TPosTPiSCANMainGroup(eventLog, posTPiSCANApplication),
              pos_events_group_host,
              pos_events_group_port,
              new TPosTPiSCANCancelGroup(eventLog, posTPiSCANApplication),
              cancel_group_host,
              cancel_group_port,
              keepalive_host,
              keepalive_port
              );
        this.eventLog = eventLog;
    }

    /**
     * Sends text as a status message to the attendant side or the customer side, chosen by
     * destination. A destination matching neither case sends nothing.
     */
    public void processStatusText(final TPosTPiSCANEngine.SCO_ACTION_DESTINATION destination, final String text) {
    	try {
    	    IfcMessage msg = new IfcMessage();
    	    msg.setUntranslatableText(text);
    	    // The attendant call takes a second list argument; null is passed here and is logged
    	    // as such.
    	    List list = null;
    	    switch(destination) {
    	        case CASHIER:
            	    // Outgoing calls are logged under responseName and their returns under
            	    // requestName, while the cancel group uses the opposite pairing for the calls
            	    // it receives. Every process* method follows this pattern.
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("attendantStatusText"));
    	        	eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logMessage(msg));
    	        	eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logListTranslation(list));
        	        IfcAttendantStatusTextReturn iastr = 
        	        		getPosEventsGroup().attendantStatusText(msg, list);
        	        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("attendantStatusText"));
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAttendantStatusTextReturn(iastr));
        	    	break;
        	    case CUSTOMER:
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("customerStatusText"));
        	        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logMessage(msg));
        	        IfcCustomerStatusTextReturn icstr = 
        	        		getPosEventsGroup().customerStatusText(msg);
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("customerStatusText"));
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCustomerStatusTextReturn(icstr));
        	        break;
    	    }
    	} catch (CommunicationException ex) {
    		// Failures are only logged, so the caller gets no signal that the status text was not
    		// delivered.
    		eventLog.logEvent(Level.SEVERE, "Błąd przetwarzania rozkazu", ex);
        }
    }    
    
    /**
     * Asks the attendant or the customer a yes/no question and returns the option code chosen on
     * the remote side.
     */
    public String processConfirmationRequest(final TPosTPiSCANEngine.SCO_ACTION_DESTINATION destination, final String text) {
    	try {
	        IfcMessage msg = new IfcMessage();
	        msg.setUntranslatableText(text);
	        IfcConfirmationDescriptor icd = new IfcConfirmationDescriptor();
	        // Cancel is disallowed in the descriptor, which leaves the two options below as the
	        // only answers offered.
	        icd.setCancelAllowed(false);
	        icd.setMessage(msg);
	        List<IfcConfirmationOption> list = new ArrayList<IfcConfirmationOption>();
            IfcConfirmationOption ico = new IfcConfirmationOption();
            IfcMessage imt = new IfcMessage(); 
            imt.setUntranslatableText("Tak");
            ico.setLabel(imt);
            // The option code, not the label, identifies the choice: "Tak" maps to YES and "Nie"
            // to NO.
            ico.setOption("YES");
            list.add(ico);
            ico = new IfcConfirmationOption();
            imt = new IfcMessage(); 
            imt.setUntranslatableText("Nie");
            ico.setLabel(imt);
            ico.setOption("NO");
            list.add(ico);
            icd.setConfirmationOptions(list);
	        // A fixed key and a non-final flag go with every confirmation. The key goes only to
	        // the attendant call, the flag to both calls.
	        String key = "local";
	        boolean final_response = false;
    		switch(destination) {
    			case CASHIER:
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("attendantConfirmationRequest"));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logConfirmationDescriptor(icd));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(key));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logBoolean(final_response));
    		        IfcAttendantConfirmationRequestReturn iacrr = 
    		        	getPosEventsGroup().attendantConfirmationRequest(icd, key, final_response);
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("attendantConfirmationRequest"));
        	        eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAttendantConfirmationRequestReturn(iacrr));
    		        // Returning from inside the switch skips the empty-string fallback at the end.
    		        return iacrr.getResponse();
    			case CUSTOMER:
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("customerConfirmationRequest"));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logConfirmationDescriptor(icd));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logBoolean(final_response));
    		        IfcCustomerConfirmationRequestReturn iccrr = 
    		        	getPosEventsGroup().customerConfirmationRequest(icd, final_response);
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("customerConfirmationRequest"));
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCustomerConfirmationRequestReturn(iccrr));
    				return iccrr.getResponse();
	        }
    	} catch (CommunicationException ex) {
    		eventLog.logEvent(Level.SEVERE, "Błąd przetwarzania rozkazu", ex);
        }
    	// Reached on a CommunicationException or an unmatched destination, so callers cannot tell
    	// a failure from a response that matches neither option.
    	return new String();
    }    
    
    /**
     * Requests keyed text from the attendant or the customer in the mode given by input, and
     * returns the entered value.
     */
    public String processInputRequest(
    		final TPosTPiSCANEngine.SCO_ACTION_DESTINATION destination, final TPosTPiSCANEngine.SCO_ACTION_INPUT input, final String text) {
    	try {
	        IfcMessage msg = new IfcMessage();
	        msg.setUntranslatableText(text);
	        IfcInputDescriptor iid = new IfcInputDescriptor();
	        iid.setCancelAllowed(false);
	        iid.setMessage(msg);
	        // The mode is input.toString(), so the string form of each SCO_ACTION_INPUT value must
	        // be a mode the remote side accepts.
	        iid.setMode(input.toString());
	        // Keyed-in input is enabled and the minimum length is set to 3, with cancel again
	        // disallowed.
	        iid.setKeyedInInput(true);
	        iid.setMinLength(3);
	        // The key is sent only on the attendant call, as in processConfirmationRequest.
	        String key = "local";
    		switch(destination) {
    			case CASHIER:
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("attendantInputRequest"));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logInputDescriptor(iid));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logString(key));
    		        IfcAttendantInputRequestReturn iairr = 
    		        	getPosEventsGroup().attendantInputRequest(iid, key);
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("attendantInputRequest"));
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logAttendantInputRequestReturn(iairr));
    				return iairr.getResponse();
    			case CUSTOMER:
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("customerInputRequest"));
    				eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logInputDescriptor(iid));
    		        IfcCustomerInputRequestReturn icirr = 
    		        	getPosEventsGroup().customerInputRequest(iid);
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("customerInputRequest"));
            	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logCustomerInputRequestReturn(icirr));
    				return icirr.getResponse();
    		}
    	} catch (CommunicationException ex) {
    		eventLog.logEvent(Level.SEVERE, "Błąd przetwarzania rozkazu", ex);
        }
    	// Same empty-string fallback as processConfirmationRequest, for failures and for unmatched
    	// destinations.
    	return new String();
    }    

    /**
     * Reports a POS status change to the interface, with text as its message.
     */
    public void processPosStatusChange(final String text) {
    	try {
    	    IfcMessage msg = new IfcMessage();
    	    msg.setUntranslatableText(text);
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("posStatusChange"));
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logMessage(msg));
    		IfcPosStatusChangeReturn ipscr = 
    				getPosEventsGroup().posStatusChange(msg);
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("posStatusChange"));
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPosStatusChangeReturn(ipscr));
    	} catch (CommunicationException ex) {
    		eventLog.logEvent(Level.SEVERE, "Błąd przetwarzania rozkazu", ex);
        }
    }

    /**
     * Sends the out-of-paper event, which carries no payload.
     */
    public void processPrinterOutOfPaper() {
    	try {
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("printerOutOfPaper"));
    		IfcPrinterOutOfPaperReturn ipoopr = 
    				getPosEventsGroup().printerOutOfPaper();
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("printerOutOfPaper"));
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPrinterOutOfPaperReturn(ipoopr));
    	} catch (CommunicationException ex) {
    		eventLog.logEvent(Level.SEVERE, "Błąd przetwarzania rozkazu", ex);
        }
    }    

    /**
     * Sends a printer-problem event, with the description in text.
     */
    public void processPrinterProblem(final String text) {
    	try {
    	    IfcMessage msg = new IfcMessage();
    	    msg.setUntranslatableText(text);
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.responseName("printerProblem"));
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logMessage(msg));
    	    IfcPrinterProblemReturn ippr = 
    	    		getPosEventsGroup().printerProblem(msg);
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.requestName("printerProblem"));
    	    eventLog.logEvent(Level.FINE, TPosTPiSCANLogger.logPrinterProblemReturn(ippr));
    	} catch (CommunicationException ex) {
    		eventLog.logEvent(Level.SEVERE, "Błąd przetwarzania rozkazu", ex);
        }
    }
    
}
