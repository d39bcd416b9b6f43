/*
 * Runs one prepaid top-up sale as a session that moves through the states held in state, reusing a
 * single prepaidItem for it. addNextPrepaid checks the product code and pre-authorizes it on the
 * server, then acceptSession authorizes it with the payment type and receipt number, decrypts the
 * telecode, acknowledges it and writes a masked line to the sale log. printReceipts then prints
 * the customer original and a copy, and the cancel and remove calls close the server session and
 * reset the item. Every server call after the first reuses the session_key from the first answer,
 * so calls must follow this order.
 */
package pl.com.galnolix.prepaid.pep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.dorlavio.evoucher.TEvCliException;

/**
 * Obsluga sesji preloadu
 */
class TPePEvSession implements IPrepaidSession {

	/**
	 * Shared with the owning service: log, commClient, posTID/posNo/cashierName, evclidll, printer
	 * and the headerPrinted flag all come from it.
	 */
	private final TPePEvService service;

	/**
	 * Moves from ss_1Initialized to ss_2Active after pre-authorization, then to ss_3Accepted after
	 * authorization, or to ss_4Cancelled on a server or connection error during acceptance;
	 * cancelTransaction returns it to ss_1Initialized.
	 */
	private EPrepaidSessionState state;
	/**
	 * A session holds at most this one item; it is final, so cancelTransaction clears its fields
	 * instead of replacing it.
	 */
	private final TPepEvPrepaidItem prepaidItem;

	TPePEvSession(final TPePEvService service) {
		this.service = service;

		state = EPrepaidSessionState.ss_1Initialized;
		prepaidItem = new TPepEvPrepaidItem();
	}

	@Override
	public IPrepaidService getService() {
		return service;
	}

	@Override
	public boolean isPrepaidAllowed() {
		service.log.logEvent(Level.FINE, "-> isPrepaidAllowed()");
		try {

			// Only a fresh or reset session may take a prepaid, so a second addNextPrepaid while
			// ss_2Active or later is refused by the caller's check.
			switch (state) {
			case ss_1Initialized:
				return true;
			}

			return false;
		} finally {
			service.log.logEvent(Level.FINE, "<- isPrepaidAllowed()");
		}
	}

	@Override
	public IPrepaidItem.IPrepaidItemPrepaid addNextPrepaid(final IPrepaidVisualEditorListener listener,
	        final IPrepaidInput input) {
		service.log.logEvent(Level.FINE, "-> addNextPrepaid()");
		try {
			// The editor is locked and input disabled before the blocking server calls; on success
			// it is unlocked and closed with the item as its result.
			listener.lockEditor(true);
			listener.barcodeReaderEnable(false);
			listener.btnDisableAll();
			listener.setMessage("Czekaj...");

			addNextPrepaidLogical(listener, input);
			listener.lockEditor(false);
			listener.closeEditor(prepaidItem);

			return prepaidItem;
		} catch (final Throwable e) {
			service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			showErrrorAndDisable(listener, new EPrepaidException(e.getMessage(), e));
		} finally {
			service.log.logEvent(Level.FINE, "<- addNextPrepaid()");
		}

		return null;
	}

	private void addNextPrepaidLogical(final IPrepaidVisualEditorListener listener,
	        final IPrepaidInput input) throws EPepEvCommunicationException,
	        EPepEvNativeException {
		// Both strings are copied, so the item keeps its own values even if the input object is
		// later reused.
		prepaidItem.barcode = new String(input.getProductBarcode()); // zapamietaj
																	 // kod
		                                                             // pozycji
		prepaidItem.name = new String(input.getProductName());       // zapamietaj
																	 // nazwe
		                                                             // pozycji

		prepaidItem.id = input.getProductId();

		listener.setMessage("Weryfikacja kodu do\u0142adowania. Czekaj...");
		// The session_key in this answer identifies the server session for fun02, fun03, fun04 and
		// funFinishPrepaidSession.
		prepaidItem.ans01 = service.commClient.fun01GetPrepaidProductEntries(
		        service.posTID, String.valueOf(service.posNo), service.cashierName,
		        input.getProductBarcode());

		listener.setMessage("Kod zweryfikoany. Preautoryzacja. Czekaj...");
		prepaidItem.ans02 = service.commClient
		        .fun02PreparePrepaidAuthorization(prepaidItem.ans01.session_key);

		// Reached only if both calls succeed. If fun02 throws, ans01 is already set, so a later
		// cancel still finishes the opened server session.
		state = EPrepaidSessionState.ss_2Active;
	}

	@Override
	public void acceptSession(final IPrepaidVisualAcceptanceListener listener,
	        final int receiptNo, final EPrepaidSessionPayment payment)
	        throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> acceptSession()");
		try {
			// Authorization needs a pre-authorized item; any other state is rejected before
			// anything is sent.
			if (state != EPrepaidSessionState.ss_2Active) {
				throw new EPrepaidException("Operacja niedozwolona - brak pozycji prepaid");
			}

			listener.showMessage("\"eVoucher PeP\" - akceptacja...");

			// Only sp_Card maps to CARD; every other payment value is sent as CASH.
			final TPepEvCommClient.EPaymentType paymentType = //
			(payment == EPrepaidSessionPayment.sp_Card) ? TPepEvCommClient.EPaymentType.CARD
			        : TPepEvCommClient.EPaymentType.CASH;

			prepaidItem.ans03 = service.commClient
			        .fun03PrepaidAuthorization(prepaidItem.ans01.session_key, paymentType,
			                TDateTimeFactory.createDateTime(), String.valueOf(receiptNo));

			// The state becomes ss_3Accepted as soon as the server authorizes, before decryption.
			// A decryption failure therefore does not undo the sale; it only swaps in a
			// placeholder telecode text.
			prepaidItem.receiptNo = receiptNo;
			state = EPrepaidSessionState.ss_3Accepted;

			// Deszyfruje telekod

			boolean telecodeDecrypted = false;
			try {
				prepaidItem.decryptedTelecode = service.evclidll.decryptPrepaid(TTools
				        .strLSBBytes(prepaidItem.ans03.voucher_telecode));
				// The flag is set only after decryptPrepaid returns, so an exception leaves it
				// false.
				telecodeDecrypted = true;
			} catch (final TEvCliException e) {
				service.log.logEvent(Level.SEVERE,
				        "Nie uda\u0142o si\u0119 zdeszyfrowa\u0107 telekodu! Zaszyfrowany telekod: "
				                + prepaidItem.ans03.voucher_telecode);
				listener.waitForOk("Nie uda\u0142o si\u0119 zdeszyfrowa\u0107 telekodu!\n"
				        + "Transakcja zosta\u0142a zaksi\u0119gowana na serwerze Polskich eP\u0142atno\u015bci.\n"
				        + "Zg\u0142o\u015b problem do serwisu.\n"
				        + "Zaszyfrowany telekod: " + prepaidItem.ans03.voucher_telecode);
				// This placeholder becomes the printed code, so the receipt does not show the
				// encrypted value.
				prepaidItem.decryptedTelecode = "B\u0142\u0105d! Zg\u0142o\u015b serwisowi!";
			}

			// The acknowledgement is sent only for a successfully decrypted telecode. Its failure
			// is logged and does not affect the accepted state.
			if (telecodeDecrypted) {
				try {
					service.commClient.fun04PrepaidAck(prepaidItem.ans01.session_key);
				} catch (Exception e) {
					service.log.logEvent(Level.SEVERE, e.getMessage(), e);
				}
			}
			// Runs for accepted sales whether or not decryption succeeded.
			logPrepaidSale();
		} catch (final EPepEvCommunicationException e) {
			// Operacja anulowana przy problemach z polaczeniem
			state = EPrepaidSessionState.ss_4Cancelled;
			// Only these two exception types cancel the session; the state is set before the
			// exception is rethrown as EPrepaidException for the caller.
			service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new EPrepaidException("B\u0142\u0105d komunikacji z serwerem PeP", e);
		} catch (final EPepEvNativeException e) {
			// Operacja anulowana w przypadku bledow zgloszonych przez serwer Pep'a
			state = EPrepaidSessionState.ss_4Cancelled;
			service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new EPrepaidException("Serwer PeP odrzuci\u0142 transakcj\u0119", e);
		} finally {
			service.log.logEvent(Level.FINE, "<- acceptSession()");
		}
	}

	private void logPrepaidSale() {

		// The flag lives on the service, so the table header is written once per service, not once
		// per session.
		if (!service.headerPrinted) {
			service.headerPrinted = true;
			service.log
			        .logEvent(
			                Level.INFO,
			                " ------------------------------------------------------------------------------------------------------ ");
			service.log
			        .logEvent(
			                Level.INFO,
			                "|Nr sesji.|Nazwa               |Wartosc|  Nr tr.| Nr par.|Nr ser.     |Telekod                         |");
			service.log
			        .logEvent(
			                Level.INFO,
			                "|---------|--------------------|-------|--------|--------|------------|--------------------------------|");
		}

		// maskuje telekod
		StringBuilder maskedTelecode = new StringBuilder(
		        prepaidItem.ans03.voucher_telecode);
		// Hides the first 16 characters. StringBuilder.replace clamps the end index to the length,
		// so a shorter telecode is masked entirely.
		maskedTelecode.replace(0, 16, "****************");

		// Column widths match the header above (9, 20, 7, 8, 8, 12, 32). The finished line is
		// converted from UTF8 to ASCII Polish characters before logging.
		final String line = TTools.convertPl(String.format(
		        "|%9s|%-20s|%7s|%8d|%8d|%-12s|%-32s|",
		        TTools.strMax(prepaidItem.ans01.session_key, 8),
		        TTools.strMax(prepaidItem.ans02.print_text, 20),
		        prepaidItem.ans02.amount.toStringFormatted("0.00"),
		        prepaidItem.ans03.transaction_id, prepaidItem.receiptNo,
		        prepaidItem.ans03.voucher_serial_number, maskedTelecode.toString()),
		        TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);

		service.log.logEvent(Level.INFO, line);
	}

	@Override
	public IPrepaidItem[] getPositions() {
		service.log.logEvent(Level.FINE, "-> getPositions()");
		try {

			// The item is reported from pre-authorization through acceptance; initialized and
			// cancelled sessions report an empty array.
			if ((state == EPrepaidSessionState.ss_2Active)
			        || (state == EPrepaidSessionState.ss_3Accepted)) {
				return new IPrepaidItem[] { prepaidItem };
			}

			return new IPrepaidItem[0];
		} finally {
			service.log.logEvent(Level.FINE, "<- getPositions()");
		}
	}

	@Override
	public EPrepaidSessionState getState() {
		service.log.logEvent(Level.FINE, "-> getState()");
		try {
			return state;
		} finally {
			service.log.logEvent(Level.FINE, "<- getState()");
		}
	}

	@Override
	public INumber getTotalValue() {
		service.log.logEvent(Level.FINE, "-> getTotalValue()");
		try {
			return prepaidItem.getValue();
		} finally {
			service.log.logEvent(Level.FINE, "<- getTotalValue()");
		}
	}

	@Override
	public EPrepaidSessionType getType() throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> getType()");
		try {
			return EPrepaidSessionType.st_Prepaid;
		} finally {
			service.log.logEvent(Level.FINE, "<- getType()");
		}
	}

	@Override
	public void printReceipts(final IPrepaidVisualAcceptanceListener listener)
	        throws EPrepaidException {
		// Declared outside the try so both print blocks and their error logs can reuse the
		// variable.
		IPrepaidPrintableData printable = null;
		service.log.logEvent(Level.FINE, "-> printPrepaids()");
		try {
			// Printing requires an accepted sale.
			if (state != EPrepaidSessionState.ss_3Accepted) {
				throw new EPrepaidException("Operacja niedozwolona");
			}

			listener.showMessage("\"eVoucher PeP\" - drukowanie pokwitowa\u0144...");

			// oryginal
			printable = new TPepEvPrepaidPrintable(prepaidItem, service, false);
			try {
				// If the original fails and the operator declines a retry, the code is shown for
				// manual copying and the flow goes on to the copy.
				printPrepaid(printable, listener, false);
			} catch (final EPrepaidPrinterException e) {
				service.log.logEvent(Level.SEVERE,
				        "B\u0142\u0105d przy pr\u00f3bie wydruku orygina\u0142u  pokwitowania. TELEKOD: "
				                + printable.getCode(), e);
				listener.waitForOk("Uwaga!!! Nie uda\u0142o si\u0119 wydrukowa\u0107 TELEKODU!\n\n"
				        + "Odpisz TELEKOD: " + printable.getCode());
			}

			// oderwij
			listener.waitForOk("\"eVoucher PeP\": Oderwij wydruk dla klienta");

			// kopia
			printable = new TPepEvPrepaidPrintable(prepaidItem, service, true);
			try {
				// A failed copy is only logged, because the customer already has the code from the
				// original or the on-screen message.
				printPrepaid(printable, listener, true);
			} catch (final EPrepaidPrinterException e) {
				service.log.logEvent(Level.SEVERE,
				        "B\u0142\u0105d przy pr\u00f3bie wydruku kopii pokwitowania.", e);
			}

		} finally {
			service.log.logEvent(Level.FINE, "<- printPrepaids()");
		}

	}

	private void printPrepaid(final IPrepaidPrintableData printable,
	        final IPrepaidVisualAcceptanceListener listener, final boolean isCopy)
	        throws EPrepaidPrinterException {

		// Repeats printing while the operator answers yes after each failure; a no turns the last
		// error into EPrepaidPrinterException.
		boolean stillDoPrint = false;
		do {
			listener.showMessage("Trwa wydruk pokwitowania...");
			try {
				service.printer.printPrepaid(printable, isCopy);
				// Clears the retry flag after a successful print so the loop ends.
				stillDoPrint = false;
			} catch (final Throwable e) {
				stillDoPrint = listener.getYesNo("B\u0142\u0105d podczas wydruku.\n" + e.getMessage()
				        + "\n\nCzy powt\u00f3rzy\u0107 pr\u00f3b\u0119?");
				if (!stillDoPrint) {
					throw new EPrepaidPrinterException("B\u0142\u0105d podczas wydruku pokwitowania", e);
				}
			}
		} while (stillDoPrint);

	}

	@Override
	public void removePrepaid(final String barcode) throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removePrepaid()");
		try {
			// The barcode is ignored; with one item per session, removing it cancels the whole
			// transaction.
			cancelTransaction();
		} finally {
			service.log.logEvent(Level.FINE, "<- removePrepaid()");
		}
	}

	@Override
	public void removeAllPrepaids() throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removeAllPrepaids()");
		try {
			cancelTransaction();
		} finally {
			service.log.logEvent(Level.FINE, "<- removeAllPrepaids()");
		}
	}

	@Override
	public void cancelSession() {
		service.log.logEvent(Level.FINE, "-> cancelSession()");
		try {
			cancelTransaction();
		} finally {
			service.log.logEvent(Level.FINE, "<- cancelSession()");
		}
	}

	private void cancelTransaction() {
		// A server session exists only once fun01 has answered; before that there is nothing to
		// finish.
		if (prepaidItem.ans01 != null) {
			try {
				service.commClient.funFinishPrepaidSession(prepaidItem.ans01.session_key);
			} catch (Exception e) {
				// Errors are logged only, so the local reset below always runs.
				service.log.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}

		// After the reset, isPrepaidAllowed returns true again and getPositions returns an empty
		// array.
		prepaidItem.clear();
		state = EPrepaidSessionState.ss_1Initialized;
	}

	@Override
	public boolean isBillAllowed() {
		// This session type never allows bills.
		boolean result = false;
		service.log.logEvent(Level.FINE, "-> isBillAllowed()");
		service.log.logEvent(Level.FINE, "<- isBillAllowed()");
		return result;
	}

	@Override
	public IPrepaidItem.IPrepaidItemBill[] addNextBill(final IPrepaidVisualEditorListener listener) {
		service.log.logEvent(Level.FINE, "-> addNextBill()");
		try {
			// Always reports the operation as not allowed and leaves the editor with only the
			// close button.
			showErrrorAndDisable(listener, new EPrepaidException("Operacja niedozwolona"));
		} finally {
			service.log.logEvent(Level.FINE, "<- addNextBill()");
		}
		return null;
	}

	@Override
	public void removeBill(final String barcode) throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removeBill()");
		try {
			// not implemented
		} finally {
			service.log.logEvent(Level.FINE, "<- removeBill()");
		}

	}

	@Override
	public void removeAllBills() throws EPrepaidException {
		service.log.logEvent(Level.FINE, "-> removeAllBills()");
		try {
			// not implemented
		} finally {
			service.log.logEvent(Level.FINE, "<- removeAllBills()");
		}
	}

	/**
	 * Puts the editor into a terminal error view: every button and the reader are disabled, and
	 * only BTN_CLOSE is enabled. Its action passes the exception to closeEditor, so the caller
	 * receives the error as the editor's result.
	 */
	private void showErrrorAndDisable(final IPrepaidVisualEditorListener _visualEditor,
	        final EPrepaidException _e) {
		_visualEditor.btnDisableAll();
		_visualEditor.barcodeReaderEnable(false);
		_visualEditor.setMessage("B\u0142\u0105d podczas transakcji!\n" + _e.getMessage());
		_visualEditor.lockEditor(false);
		_visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				_visualEditor.closeEditor(_e);
			}

		});
	}

}
