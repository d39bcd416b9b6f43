/*
 * Wraps one inner IPrepaidSession and forwards the IPrepaidSession calls to it, logging the entry
 * and exit of each public method at FINE level in a finally block. The first addNextBill or
 * addNextPrepaid creates the inner session: either a bill session whose class is chosen by the
 * service's cfgBillImplementation, or a prepaid session. The reference returns to null when the
 * inner session is cancelled or removed, or when an add leaves it with no positions. The next add
 * then starts a fresh inner session of the kind that add needs. While the reference is null, the
 * query methods return neutral answers and the type-dependent calls throw through
 * throwIfNoSession.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.util.logging.Level;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPrepaidSession implements IPrepaidSession {

	private final TPrepaidServiceBillbird service;
	
	TPrepaidSession( TPrepaidServiceBillbird service ) {
		this.service = service;
	}
	
	@Override
	public IPrepaidService getService() {
		return service;
	}
	
	@Override
	public void acceptSession(
			IPrepaidVisualAcceptanceListener acceptanceListener,
			int paymentType,
			EPrepaidSessionPayment sessionPayment ) throws EPrepaidException {
		
		service.eventJournal.logEvent( Level.FINE, "-> acceptSession()" );
		
		try {
			
			// With no inner session there is nothing to accept, so the call does nothing.
			if ( locSession != null ) locSession.acceptSession(
					acceptanceListener,
					paymentType,
					sessionPayment );
			
		} finally {
			service.eventJournal.logEvent( Level.FINE, "<- acceptSession()" );
		}

	}
	
    /**
     * Null until the first add; every method below checks it before delegating.
     */
    private IPrepaidSession locSession = null;

	@Override
	public IPrepaidItem.IPrepaidItemBill[] addNextBill(
			IPrepaidVisualEditorListener addPrepaidListener ) {

		service.eventJournal.logEvent( Level.FINE, "-> addNextBill()" );
        
        try {
        	if ( locSession == null ) {
				// BI_0400 maps to TPrepaidSessionBill and BI_2400 to TPrepaidSessionBill2400. An
				// existing inner session is reused as it is, whatever its kind.
				switch ( service.cfgBillImplementation ) {
				case BI_0400: locSession = new TPrepaidSessionBill( service ); break;
				case BI_2400: locSession = new TPrepaidSessionBill2400( service ); break;
				default: break;
				}
        	}
            
        	IPrepaidItem.IPrepaidItemBill[] result = locSession.addNextBill( addPrepaidListener );
        	
        	// If the add left the inner session empty, the inner session is cancelled and dropped,
        	// so the next add creates a new one.
        	cancelSessionIfNoPositions( false );

        	return result;
        } finally {
            service.eventJournal.logEvent( Level.FINE, "<- addNextBill()" );
        }   
	}

	@Override
    public IPrepaidItem.IPrepaidItemPrepaid addNextPrepaid( 
            IPrepaidVisualEditorListener addPrepaidListener, 
            IPrepaidInput input ) {
        
        service.eventJournal.logEvent( Level.FINE, "-> addNextPrepaid()" );
        
        try {
        	if ( locSession == null ) {
        		locSession = new TPrepaidSessionPrepaid( service );
        	}
            
        	IPrepaidItem.IPrepaidItemPrepaid result = locSession.addNextPrepaid( addPrepaidListener, input );
        	
        	cancelSessionIfNoPositions( false );

        	return result;
        } finally {
            service.eventJournal.logEvent( Level.FINE, "<- addNextPrepaid()" );
        }   
        
	}

	// dontCancel: drop an empty session without calling its cancelSession()
	private void cancelSessionIfNoPositions( boolean dontCancel ) {
		// Example: when removeBill takes out the last of two bills, the length becomes 0 and the
		// reference is cleared without a cancel. After an add that produced nothing, cancelSession
		// runs instead.
		if ( locSession != null && locSession.getPositions().length == 0 ) {
			if ( dontCancel ) {
				locSession = null;
			} else 
			cancelSession();
		}
	}
	
	@Override
    public void cancelSession() {
		
		service.eventJournal.logEvent( Level.FINE, "-> cancelSession()" );
        
        try {
        	if ( locSession != null ) {
        		locSession.cancelSession();
        		locSession = null;
        	}
        } finally {
            service.eventJournal.logEvent( Level.FINE, "<- cancelSession()" );
        }   
        
	}

	@Override
	public IPrepaidItem[] getPositions() {
        service.eventJournal.logEvent( Level.FINE, "-> getPositions()" );
        
        try {
            if ( locSession == null ) return new IPrepaidItem[ 0 ];
            
            return locSession.getPositions();
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- getPositions()" );
        }   
	}

	@Override
	public EPrepaidSessionState getState() {
		
		service.eventJournal.logEvent( Level.FINE, "-> getState()" );
        
        try {
            // With no inner session the state reported is the initial one.
            if ( locSession == null ) return EPrepaidSessionState.ss_1Initialized;
            
            return locSession.getState();
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- getState()" );
        }   

	}

	@Override
	public INumber getTotalValue() {
        service.eventJournal.logEvent( Level.FINE, "-> getTotalValue()" );
        
        try {
            // With no inner session the total is zero.
            if ( locSession == null ) return TNumbersFactory.ZERO;
            
            return locSession.getTotalValue();
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- getTotalValue()" );
        }   
 
	}

	@Override
	public EPrepaidSessionType getType() throws EPrepaidException {
        service.eventJournal.logEvent( Level.FINE, "-> getType()" );
        
        try {
        	// Unlike getState, this has no neutral answer and throws when no inner session exists.
        	throwIfNoSession();
            
            return locSession.getType();
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- getType()" );
        }   
 
	}

	@Override
	public boolean isBillAllowed() {
        service.eventJournal.logEvent( Level.FINE, "-> isBillAllowed()" );
        
        try {
        	// The license flag is checked first, so a missing bill module gives false even before
        	// any session exists.
        	if ( !service.isSerialBillAvailable ) return false;
        	
            if ( locSession == null ) return true;
            
            return locSession.isBillAllowed();
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- isBillAllowed()" );
        }   
 
	}

	@Override
	public boolean isPrepaidAllowed() {
        service.eventJournal.logEvent( Level.FINE, "-> isPrepaidAllowed()" );
        
        try {
        	// Same order as isBillAllowed, but using the prepaid module flag.
        	if ( !service.isSerialPrepaidAvailable ) return false;
        	
            if ( locSession == null ) return true;
            
            return locSession.isPrepaidAllowed();
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- isPrepaidAllowed()" );
        }   
 
	}

	@Override
	public void printReceipts(
			IPrepaidVisualAcceptanceListener acceptanceListener )
					throws EPrepaidException {

        // The log text says printPrepaids, but the method prints the receipts of either kind of
        // inner session.
        service.eventJournal.logEvent( Level.FINE, "-> printPrepaids()" );
        
        try {
            if ( locSession == null ) return;
            
            locSession.printReceipts( acceptanceListener );
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- printPrepaids()" );
        }   
 
	}

	@Override
	public void removeBill( String id ) throws EPrepaidException {
        service.eventJournal.logEvent( Level.FINE, "-> removeBill()" );
        
        try {
        	throwIfNoSession();
        	
        	// The inner session handles the id; afterwards an empty inner session is dropped
        	// without calling its cancelSession.
        	locSession.removeBill( id );
        	
        	cancelSessionIfNoPositions( true );
            
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- removeBill()" );
        }   
 
	}

	@Override
	public void removePrepaid(String id) throws EPrepaidException {
        service.eventJournal.logEvent( Level.FINE, "-> removePrepaid()" );
        
        try {
         	
        	// The id is ignored; the whole inner session is cancelled and dropped, whatever its
        	// kind.
        	cancelSession();
            
        } finally {
        	service.eventJournal.logEvent( Level.FINE, "<- removePrepaid()" );
        }   
 
	}

	/**
	 * The checks run in a fixed order. If both module flags are false, the prepaid-module message
	 * wins. The generic no-positions message appears only when both modules are available.
	 */
	private void throwIfNoSession() throws EPrepaidException {
		if ( locSession == null ) {
			if ( !service.isSerialPrepaidAvailable ) {
				throw new EPrepaidException( "Moduł \"Moje Doładowania\" nie został zakupiony" );
			}
			if ( !service.isSerialBillAvailable ) {
				throw new EPrepaidException( "Moduł \"Moje Rachunki\" nie został zakupiony" );
			}
			throw new EPrepaidException( "Brak pozycji w tej sesji TPrepaidSession!" );
		}
	}
	
	@Override
	public void removeAllBills() throws EPrepaidException {
		
        service.eventJournal.logEvent( Level.FINE, "-> removeAllBills()" );
        
        try {
        	if ( locSession != null ) {
            	// A prepaid inner session is left untouched and the call fails instead of
            	// cancelling it.
            	if ( locSession.getType() != EPrepaidSessionType.st_Bill ) {
            		throw new EPrepaidException( "Otwarta transakcja nie jest transakcją \"Moich rachunków\"." );
            	}
        		locSession.cancelSession();
        		locSession = null;
        	}
        } finally {
            service.eventJournal.logEvent( Level.FINE, "<- removeAllBills()" );
        }   
	
	}
	
	@Override
	public void removeAllPrepaids() throws EPrepaidException {
		
        service.eventJournal.logEvent( Level.FINE, "-> removeAllPrepaids()" );
        
        try {
        	// No type check is made, so this also cancels an open bill session.
        	if ( locSession != null ) {
        		locSession.cancelSession();
        		locSession = null;
        	}
        } finally {
            service.eventJournal.logEvent( Level.FINE, "<- removeAllPrepaids()" );
        }   
		
	}


}
