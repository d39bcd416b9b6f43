/*
 * Session for the no-backend prepaid service. It holds a reference to its service and a state that
 * starts as initialized; no method writes that state again. Adding items yields nothing, the
 * positions list is empty and the total is zero. Accepting, cancelling, removing and printing
 * return without effect, so a sale passes through with nothing recorded.
 */
package pl.com.galnolix.prepaid.devices.other;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPrepaidSessionOtherPrepaid implements IPrepaidSession.IPrepaidSessionPrepaid {
    final private TPrepaidServiceOther service;
    /**
     * Written only in the constructor, so getState always returns ss_1Initialized for the whole
     * life of the session.
     */
    private IPrepaidSession.EPrepaidSessionState state;
    TPrepaidSessionOtherPrepaid(TPrepaidServiceOther service) {
        this.state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
        this.service = service;
    }
    @Override
    public IPrepaidService getService() {
        return service;
    }
    @Override
    public boolean isPrepaidAllowed() {
        return true;
    }
    /**
     * Returns null rather than an empty array, so callers must check for null before reading the
     * added items. The method is synchronized even though it touches no state.
     */
    @Override
    synchronized
    public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(IPrepaidVisualEditorListener visualListener, IPrepaidInput prepaidInput) {
        IPrepaidItem.IPrepaidItemPrepaid rPITab[] = null;
        return rPITab;
    }
    @Override
    public void acceptSession(IPrepaidVisualAcceptanceListener visualListener,int partnerInd, IPrepaidSession.EPrepaidSessionPayment[] paymentTab) throws EPrepaidException {
    }
   
    @Override
    public void cancelSession() {
    }
    @Override
    public IPrepaidItem[] getPositions() {
        // A fresh zero-length array, so the session never reports positions, matching the zero
        // total.
        IPrepaidItem ePrepItemTab[] = new IPrepaidItem[0];
        return ePrepItemTab;
    }
    @Override
    public IPrepaidSession.EPrepaidSessionState getState() {
        return state;
    }
    @Override
    public IPrepaidSession.EPrepaidSessionType getType() throws EPrepaidException {
        return IPrepaidSession.EPrepaidSessionType.st_Prepaid;
    }
    @Override
    public INumber getTotalValue() {
        // The shared zero constant from the numbers factory, consistent with the empty positions
        // list.
        return TNumbersFactory.ZERO;
    }
    @Override
    public void removePrepaid(String prepaidId) throws EPrepaidException {
    }
    @Override
    public void removeAllPrepaids() throws EPrepaidException {
    }
    @Override
    public void printReceipts(IPrepaidVisualAcceptanceListener visualAcceptanceListener)throws EPrepaidException{
    }    
}
