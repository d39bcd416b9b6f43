/*
 * Routes one prepaid or bill transaction to an inner session that is created on the first add call
 * and held in locSession. A bill add picks TPrepaidSessionBill or TPrepaidSessionBill2400 from the
 * service's cfgBillImplementation, and a prepaid add picks TPrepaidSessionPrepaid. Later calls
 * delegate to that inner object. While locSession is null, queries return defaults (no positions,
 * zero total, initialized state), accept and print do nothing, and getType and single removes
 * throw. Once the inner session has no positions left it is discarded, so the next add starts a
 * fresh one.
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

class TPrepaidSession implements IPrepaidSession.IPrepaidSessionPrepaid, IPrepaidSession.IPrepaidSessionBill {

	private final TPrepaidServiceBillbird service;
	/**
	 * This is null until the first add, and null again after the inner session is cancelled or
	 * left empty.
	 */
	private IPrepaidSession locSession = null;

	TPrepaidSession(TPrepaidServiceBillbird service) {
		super();
		this.service = service;
	}

	@Override
	public IPrepaidService getService() {
		return service;
	}

	@Override
	public void acceptSession(IPrepaidVisualAcceptanceListener viewListener, int transactionId, IPrepaidSession.EPrepaidSessionPayment[] payments) throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> acceptSession()");
		try {
			// With no inner session there is nothing to accept, so the call returns without error.
			if (locSession == null) return;
			locSession.acceptSession(viewListener, transactionId, payments);
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- acceptSession()");
		}
	}

	@Override
	public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener editorListener) {
		service.eventJournal.logEvent(Level.FINE, "-> addNextBill()");
		try {
			if (locSession == null) {
				// The type is chosen only on the first add. Later adds reuse the inner session,
				// whatever its type.
				switch (service.cfgBillImplementation) {
				case BI_0400:
					locSession = new TPrepaidSessionBill(service);
					break;
				case BI_2400:
					locSession = new TPrepaidSessionBill2400(service);
					break;
				default:
					break;
				}
			}

			IPrepaidItem.IPrepaidItemBill[] newItems = ((IPrepaidSession.IPrepaidSessionBill) locSession).addNextBill(editorListener);
			// An add that leaves no positions goes through cancelSession, which calls the inner
			// cancel. If that cancel throws, the inner session is kept.
			cancelSessionIfNoPositions(false);
			return newItems;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- addNextBill()");
		}
	}

	@Override
	public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(IPrepaidVisualEditorListener editorListener, IPrepaidInput value) {
		service.eventJournal.logEvent(Level.FINE, "-> addNextPrepaid()");
		try {
			if (locSession == null) locSession = new TPrepaidSessionPrepaid(service);
			IPrepaidItem.IPrepaidItemPrepaid[] newItems =  ((IPrepaidSession.IPrepaidSessionPrepaid) locSession).addNextPrepaid(editorListener, value);
			cancelSessionIfNoPositions(false);
			return newItems;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- addNextPrepaid()");
		}
	}

	/**
	 * With immediate set to true, the reference is dropped without calling the inner cancel;
	 * otherwise the call goes through cancelSession.
	 */
	private void cancelSessionIfNoPositions(boolean immediate) {
		if (locSession != null) {
			if ( locSession.getPositions().length == 0) {
				if (immediate) {
					locSession =  null;
				} else {
					cancelSession();
				}
			}
		}

	}

	@Override
	public void cancelSession() {
		service.eventJournal.logEvent(Level.FINE, "-> cancelSession()");
		try {
			if (locSession == null) {
				return;
			}

			try {
				// The reference is cleared only after a successful cancel. On EPrepaidException,
				// locSession still points at the old inner session.
				locSession.cancelSession();
				locSession = null;
			} catch (EPrepaidException e1) {
				// Błąd anulowania jest pomijany, sesja pozostaje otwarta
			}
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- cancelSession()");
		}
	}

	@Override
	public IPrepaidItem[] getPositions() {
		service.eventJournal.logEvent(Level.FINE, "-> getPositions()");
		try {
			if (locSession == null) return new IPrepaidItem[]{};
			return locSession.getPositions();
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- getPositions()");
		}
	}

	@Override
	public IPrepaidSession.EPrepaidSessionState getState() {
		service.eventJournal.logEvent(Level.FINE, "-> getState()");
		try {
			// With no inner session the wrapper reports the initialized state, not an error.
			if (locSession == null) return IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
			return locSession.getState();
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- getState()");
		}
	}

	@Override
	public INumber getTotalValue() {
		service.eventJournal.logEvent(Level.FINE, "-> getTotalValue()");
		try {
			if (locSession == null) return TNumbersFactory.ZERO;
			return locSession.getTotalValue();

		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- getTotalValue()");
		}
	}

	@Override
	public IPrepaidSession.EPrepaidSessionType getType() throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> getType()");
		try {
			// Unlike getState, this throws instead of returning a default when there is no inner
			// session.
			throwIfNoSession();
			return locSession.getType();
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- getType()");
		}
	}

	@Override
	public boolean isBillAllowed() {
		service.eventJournal.logEvent(Level.FINE, "-> isBillAllowed()");
		try {
			// The service flag is checked first. With no inner session yet, a bill is allowed;
			// otherwise the inner session decides.
			if (service.isSerialBillAvailable == false)
				return false;

			if (locSession == null) return true;
			return ((IPrepaidSession.IPrepaidSessionBill) locSession).isBillAllowed();
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- isBillAllowed()");
		}
	}

	@Override
	public boolean isPrepaidAllowed() {
		service.eventJournal.logEvent(Level.FINE, "-> isPrepaidAllowed()");
		try {
			if (service.isSerialPrepaidAvailable == false)
				return false;

			if (locSession == null) return true;
			return ((IPrepaidSession.IPrepaidSessionPrepaid) locSession).isPrepaidAllowed();
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- isPrepaidAllowed()");
		}
	}

	@Override
	public void printReceipts(IPrepaidVisualAcceptanceListener viewListener) throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> printPrepaids()");
		try {
			// With no inner session, nothing is printed and no error is raised.
			if (locSession == null) return;
			locSession.printReceipts(viewListener);
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- printPrepaids()");
		}
	}

	@Override
	public void removeBill(String sBillNumber, INumber value) throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> removeBill()");
		try {
			throwIfNoSession();

			IPrepaidSession.IPrepaidSessionBill theSession = (IPrepaidSession.IPrepaidSessionBill) locSession;
			theSession.removeBill(sBillNumber, value);
			// The inner session has already removed its item, so an empty one is just dropped
			// without another cancel call.
			cancelSessionIfNoPositions(true);
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removeBill()");
		}
	}

	@Override
	public void removePrepaid(String prepaidNumber) throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> removePrepaid()");
		try {
			throwIfNoSession();
			IPrepaidSession.IPrepaidSessionPrepaid theSession=  (IPrepaidSession.IPrepaidSessionPrepaid) locSession;
			theSession.removePrepaid(prepaidNumber);
			cancelSessionIfNoPositions(true);
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removePrepaid()");
		}
	}

	/**
	 * The message is chosen in order: missing prepaid module, then missing bill module, then no
	 * positions. With both service flags true, as the service constructor sets them, only the last
	 * message is produced.
	 */
	private void throwIfNoSession() throws EPrepaidException {
		if (locSession == null) {
			if (service.isSerialPrepaidAvailable==false) {
				throw new EPrepaidException("Modu\u0142 \"Moje Do\u0142adowania\" nie zosta\u0142 zakupiony");
			} else if (service.isSerialBillAvailable==false) {
				throw new EPrepaidException("Modu\u0142 \"Moje Rachunki\" nie zosta\u0142 zakupiony");
			} else {
				throw new EPrepaidException("Brak pozycji w tej sesji TPrepaidSession!");
			}
		}
	}

	@Override
	public void removeAllBills() throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> removeAllBills()");
		try {
			if (locSession == null) return;
			// A non-bill inner session is left untouched and the call throws. If the inner cancel
			// throws, locSession is not cleared.
			if (locSession.getType() !=  IPrepaidSession.EPrepaidSessionType.st_Bill)
				throw new EPrepaidException("Otwarta transakcja nie jest transakcj\u0105 \"Moich rachunk\u00f3w\".");
			locSession.cancelSession();
			locSession = null;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removeAllBills()");
		}
	}

	@Override
	public void removeAllPrepaids() throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> removeAllPrepaids()");
		try {
			if (locSession == null) return;
			// Unlike removeAllBills there is no type check, so an inner session of either type is
			// cancelled and then dropped.
			locSession.cancelSession();
			locSession = null;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removeAllPrepaids()");
		}
	}
}
