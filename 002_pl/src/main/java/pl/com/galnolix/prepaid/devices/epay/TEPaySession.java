/*
 * Holds the vouchers of one sale and moves them through a fixed lifecycle. addNextPrepaid or
 * addNextBill gets a product and a price through the editor, runs a check request on the service's
 * client and appends the voucher, which makes the session active. acceptSession then sends a sale
 * for each voucher not yet processed and marks the session accepted, and printReceipts works only
 * after that. The removal methods refuse any processed voucher, and emptying the list returns the
 * state to initialized.
 */
package pl.com.galnolix.prepaid.devices.epay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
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

/**
 * Sesja sprzedaży kodów PIN/e-voucherów (prepaid) oraz płatności rachunków (bill)
 * realizowana przez usługę ePay.
 */
public class TEPaySession implements IPrepaidSession.IPrepaidSessionPrepaid, IPrepaidSession.IPrepaidSessionBill {

	//--- pola prywatne ---
	private final TEPayService service;
	/**
	 * Vouchers in the order they were added; every returned position array follows this order.
	 */
	private final ArrayList<TEPayEVoucher> vouchers = new ArrayList<TEPayEVoucher>();
	/**
	 * Starts initialized, becomes active after a successful add and accepted after acceptSession,
	 * and goes back to initialized when a remove-all empties the list.
	 */
	private IPrepaidSession.EPrepaidSessionState state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;

	TEPaySession(TEPayService _service) {
		service = _service;
	}

	// ========= IPrepaidSession.IPrepaidSessionBase =========
	@Override
	public INumber getTotalValue() {
		service.eventJournal.logEvent(Level.FINE, "-> getTotalValue()");
		try {
			// Adds up the voucher values starting from zero, so an empty session reports zero.
			INumber result = TNumbersFactory.ZERO;
			for (TEPayEVoucher voucher : vouchers) {
				result = result.add(voucher.getValue());
			}
			return result;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- getTotalValue()");
		}
	}

	@Override
	public IPrepaidItem[] getPositions() {
		service.eventJournal.logEvent(Level.FINE, "-> getPositions()");
		try {
			return vouchers.toArray(new IPrepaidItem[vouchers.size()]);
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- getPositions()");
		}
	}

	@Override
	public void acceptSession(IPrepaidVisualAcceptanceListener _visualEditor,
		int totalReceipts,
		IPrepaidSession.EPrepaidSessionPayment[] payments) throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> acceptSession()");
		// Keeps the name of the voucher being sold, so the error message names the one whose sale
		// failed.
		String productName = "";
		try {
			// zaladuj vouchery
			for (TEPayEVoucher voucher : vouchers) {
				// Vouchers that already report processed are skipped, so calling this again leaves
				// completed sales alone.
				if (!voucher.isProcessed()) {
					productName = voucher.getProductName();
					voucher.setData(service.commClient.executeSale(voucher.getProductID(),
						voucher.getValue()));
				}
			}
		} catch (Exception e) {
			// Any failure stops the loop; vouchers sold before it keep their data, and the state
			// is not moved to accepted.
			service.eventJournal.logEvent(Level.SEVERE, "Błąd podczas aktywacji evoucheru = " + productName
				+ ". Usuń z paragonu lub spróbuj ponownie.", e);
			throw new EPrepaidException("Błąd podczas aktywacji evoucheru = " + productName
				+ ". Usuń z paragonu lub spróbuj ponownie.\n"
				+ "Przyczyna: " + e.getLocalizedMessage());
		}

		service.eventJournal.logEvent(Level.FINE, "<- acceptSession()");
		// Reached only when every unprocessed voucher went through executeSale without an
		// exception.
		state = IPrepaidSession.EPrepaidSessionState.ss_3Accepted;
	}

	@Override
	public void printReceipts(IPrepaidVisualAcceptanceListener _visualEditor) throws EPrepaidException {
		if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) {
			service.eventJournal.logEvent(Level.FINE, "-> printPrepaids()");
		} else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) {
			service.eventJournal.logEvent(Level.FINE, "-> printBills()");
		}
		try {
			// Printing is refused unless acceptSession completed; the exception still passes
			// through the finally block that writes the exit log.
			if (state != IPrepaidSession.EPrepaidSessionState.ss_3Accepted) {
				throw new EPrepaidException("Operacja niedozwolona");
			}
			for (TEPayEVoucher voucher : vouchers) {
				EEPayTools.printEVouchers(voucher, _visualEditor, service.eventJournal, service.printer);
			}
		} finally {
			if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) {
				service.eventJournal.logEvent(Level.FINE, "<- printPrepaids()");
			} else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) {
				service.eventJournal.logEvent(Level.FINE, "<- printBills()");
			}
		}
	}

	@Override
	public void cancelSession() throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> cancelSession()");
		try {
			//return sell, czyli usun z listy przed accept session
			removeAllPrepaids();
			// Both calls empty the same list: when vouchers remain, the first does the work and
			// the second returns at once. A processed voucher makes the removal throw, and that
			// exception is logged and rethrown below.
			removeAllBills();
		} catch (EPrepaidException e) {
			service.eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
			throw e;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- cancelSession()");
		}
	}

	@Override
	public IPrepaidSession.EPrepaidSessionState getState() {
		return state;
	}

	@Override
	public IPrepaidSession.EPrepaidSessionType getType() throws EPrepaidException {
		// Taken from the service type; a service of any other type makes this throw.
		if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) {
			return IPrepaidSession.EPrepaidSessionType.st_Prepaid;
		} else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) {
			return IPrepaidSession.EPrepaidSessionType.st_Bill;
		}
		throw new EPrepaidException("Nieokreślony typ sesji");
	}

	@Override
	public IPrepaidService getService() {
		return service;
	}

	// ========= IPrepaidSession.IPrepaidSessionPrepaid =========
	@Override
	public boolean isPrepaidAllowed() {
		return true;
	}

	@Override
	public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(final IPrepaidVisualEditorListener _visualEditor, final IPrepaidInput input) {
		service.eventJournal.logEvent(Level.FINE, "-> addNextPrepaid()");
		// Created first but added to the session only after every step below succeeds, so a
		// failure leaves the list unchanged.
		final TEPayEVoucher voucher = new TEPayEVoucher(IPrepaidItem.EPrepaidItemType.sp_Prepaid);
		try {
			// ========================= parametry pozycji voucheru =================================
			final String barCode;
			final INumber price;
			// ========================= elementy graficzne synchronizacja =================================
			_visualEditor.lockEditor(true);
			_visualEditor.barcodeReaderEnable(false);
			_visualEditor.btnDisableAll();
			// ======================== tworzenie recharge'a =================================
			barCode = input.getProductBarcode();
			price = input.getProductPrice();
			voucher.setName(input.getProductName());
			final INumber value;
			// A missing or zero input price means the amount is chosen in the editor for the
			// listed product with the same barcode. The loop does not stop at the first hit, so
			// with duplicate barcodes the last entry is used.
			if (price == null || price.isZero()) {
				TEPayProductList.TEPayProduct selProduct = null;
				for (TEPayProductList.TEPayProduct p : service.productList.getPrepaids()) {
					if (p.getBarCode().equals(barCode)) {
						selProduct = p;
					}
				}
				value = EEPayTools.getProductPrice(_visualEditor, selProduct);
			} else {
				value = price;
			}
			_visualEditor.setMessage("Przetwarzanie transakcji...");
			// The check response fills the voucher; the sale request itself goes out only later,
			// in acceptSession.
			voucher.setData(service.commClient.executeCheck(barCode, value));
			voucher.setProductID(barCode);
			// ===================== przygotowanie pozycji voucheru z epay ============================
			vouchers.add(voucher);
			_visualEditor.lockEditor(false);
			_visualEditor.closeEditor(new IPrepaidItem.IPrepaidItemPrepaid[]{voucher});
			// Reaching this line means the list holds at least one voucher.
			state = IPrepaidSession.EPrepaidSessionState.ss_2Active;
			// Returns every voucher in the session, while the editor above was closed with only
			// the new one.
			return vouchers.toArray(new IPrepaidItem.IPrepaidItemPrepaid[vouchers.size()]);
		} catch (final java.lang.Throwable e) {
			// Any Throwable, runtime errors included, becomes an on-screen message instead of
			// being thrown. The caller gets null, and the editor closes with an exception only
			// when the user presses close.
			service.eventJournal.logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
			// ===================== wyswietlanie komunikatu o bledzie ============================
			_visualEditor.btnDisableAll();
			_visualEditor.barcodeReaderEnable(false);
			_visualEditor.lockEditor(false);
			_visualEditor.setMessage("Błąd podczas transakcji!\n" + e.getLocalizedMessage());
			_visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Hands the captured error to the editor, so whoever opened it learns that the
					// add failed.
					_visualEditor.closeEditor(new EPrepaidException(e.getLocalizedMessage()));
				}
			});
			return null;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- addNextPrepaid()");
		}
	}

	@Override
	public void removePrepaid(String barcode) throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> removePrepaid()");
		try {
			// zlokalizuj vouchera
			TEPayEVoucher voucher = null;
			// Takes the first voucher with an equal barcode; a missing barcode is an error here,
			// while removeBill ignores it.
			for (TEPayEVoucher v : vouchers) {
				if (v.getBarcode().equals(barcode)) {
					voucher = v;
					break;
				}
			}
			if (voucher == null) {
				throw new EPrepaidException("Nie znaleziono voucheru = " + barcode);
			}

			// sprawdz, czy nie zostal juz aktywowany
			if (voucher.isProcessed()) {
				// A processed voucher stays in the list, because the session cannot undo a
				// completed sale.
				throw new EPrepaidException("Nie można anulować voucheru = " + voucher.getProductName()
					+ ". Produkt został już aktywowany.");
			}

			//zdejmij go z listy
			vouchers.remove(voucher);
		} catch (Throwable e) {
			// Every failure, the two above included, reaches the caller as a new exception that
			// carries only the message and not the original cause.
			throw new EPrepaidException(e.getLocalizedMessage());
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removePrepaid()");
		}
	}

	@Override
	public void removeAllPrepaids() throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> removeAllPrepaids()");
		// An empty list returns early and keeps the current state, accepted included.
		if (vouchers.size() == 0) {
			return;
		}
		try {
			// Always removes the head of the list; if that voucher is processed, the exception
			// leaves the loop, the rest stay, and the state is not reset.
			while (!vouchers.isEmpty()) {
				removePrepaid(vouchers.iterator().next().getBarcode());
			}
			state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removeAllPrepaids()");
		}
	}

	// ========= IPrepaidSession.IPrepaidSessionBill =========
	@Override
	public boolean isBillAllowed() {
		return true;
	}

	@Override
	public IPrepaidItem.IPrepaidItemBill[] addNextBill(final IPrepaidVisualEditorListener _visualEditor) {
		service.eventJournal.logEvent(Level.FINE, "-> addNextBill()");
		final TEPayEVoucher voucher = new TEPayEVoucher(IPrepaidItem.EPrepaidItemType.sp_Bill);
		try {
			// ========================= parametry pozycji voucheru =================================
			final String barCode;
			// ========================= elementy graficzne synchronizacja =================================
			_visualEditor.lockEditor(true);
			// Unlike the prepaid path, the barcode reader stays enabled while a product is picked
			// in the editor.
			_visualEditor.barcodeReaderEnable(true);
			_visualEditor.btnDisableAll();
			// ======================== pobieranie listy produktów =================================
			if (!(state == IPrepaidSession.EPrepaidSessionState.ss_1Initialized || state == IPrepaidSession.EPrepaidSessionState.ss_2Active)) {
				// Refuses once the session is accepted; only an initialized or active session may
				// take more bills.
				throw new EPrepaidException("Operacja niedozwolona");
			}
			_visualEditor.setMessage("Przetwarzanie produktów...");
			// The user picks from the bill entries of the preloaded list; null means nothing was
			// chosen or the list is empty.
			TEPayProductList.TEPayProduct selProduct = EEPayTools.getProduct(_visualEditor, service.productList.getBills());
			if (selProduct == null) {
				throw new EPrepaidException("Nie wybrano lub brak list produktów");
			}
			// ======================== ustalanie ceny detalicznej =================================
			barCode = selProduct.getBarCode();
			final INumber value;
			// A zero value means the user types the amount; otherwise the fixed value is used, so
			// a product worth 50 is checked for exactly 50.
			if (selProduct.getValue().isZero()) {
				value = EEPayTools.getProductPrice(_visualEditor, selProduct);
			} else {
				value = selProduct.getValue();
			}
			voucher.setName(selProduct.getTitle());
			// ======================== ustawianie danych pozycji z epay =================================
			_visualEditor.setMessage("Przetwarzanie transakcji...");
			voucher.setData(service.commClient.executeCheck(barCode, value));
			voucher.setProductID(barCode);
			// ===================== przygotowanie pozycji voucheru z epay ============================
			vouchers.add(voucher);
			_visualEditor.lockEditor(false);
			_visualEditor.closeEditor(new IPrepaidItem.IPrepaidItemBill[]{voucher});
			state = IPrepaidSession.EPrepaidSessionState.ss_2Active;
			return vouchers.toArray(new IPrepaidItem.IPrepaidItemBill[vouchers.size()]);
		} catch (final java.lang.Throwable e) {
			service.eventJournal.logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
			// ===================== wyswietlanie komunikatu o bledzie ============================
			_visualEditor.btnDisableAll();
			_visualEditor.barcodeReaderEnable(false);
			_visualEditor.lockEditor(false);
			_visualEditor.setMessage("Błąd podczas transakcji!\n" + e.getLocalizedMessage());
			_visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					_visualEditor.closeEditor(new EPrepaidException(e.getLocalizedMessage()));
				}
			});
			return null;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- addNextBill()");
		}
	}

	@Override
	public void removeBill(String barcode, INumber value) throws EPrepaidException {
		service.eventJournal.logEvent(Level.FINE, "-> removeBill()");
		TEPayEVoucher voucher = null;
		try {
			// zlokalizuj vouchera
			for (TEPayEVoucher v : vouchers) {
				// Barcode and value must both match, so two bills with one barcode but different
				// amounts stay apart.
				if (v.getBarcode().equals(barcode) && v.getValue().equals(value)) {
					voucher = v;
					break;
				}
			}
			// An unknown bill is ignored without error, while removePrepaid throws in this case.
			if (voucher == null) {
				return;
			}

			// sprawdz, czy nie zostal juz aktywowany
			if (voucher.isProcessed()) {
				throw new EPrepaidException("Nie można anulować voucheru = " + voucher.getProductName()
					+ ". Produkt został już aktywowany.");
			}

			vouchers.remove(voucher);
		} catch (Throwable e) {
			service.eventJournal.logEvent(Level.SEVERE, "Błąd podczas anulowania", e);
			// Rethrown with only the message; the full cause is logged just above.
			throw new EPrepaidException(e.getMessage());
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removeBill()");
		}
	}

	@Override
	public void removeAllBills() throws EPrepaidException {
		// Returns before writing any log when there is nothing to remove.
		if (vouchers.size() == 0) {
			return;
		}
		service.eventJournal.logEvent(Level.FINE, "-> removeAllBills()");
		try {
			while (!vouchers.isEmpty()) {
				TEPayEVoucher voucher = vouchers.iterator().next();
				// Passes the head voucher's own barcode and value, so removeBill finds that same
				// voucher first.
				removeBill(voucher.getBarcode(), voucher.getValue());
			}
			// Reset only when the loop ended with the list empty.
			state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
		} finally {
			service.eventJournal.logEvent(Level.FINE, "<- removeAllBills()");
		}
	}
}
