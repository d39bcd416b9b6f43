/*
 * Runs one card payment through the shared Celto library and receives results through the
 * status-listener callbacks it registers for itself. executePayment calls JNEFTOpen, then
 * JNEFTAuthorize, then JNEFTFinalize only if authorization succeeded. During these calls
 * updateStatus stores the last error code and message in fields that executePayment reads
 * afterwards. A lastErrorCode of 0 after the finally block means the payment is accepted and the
 * editor is closed.
 */
package pl.com.galnolix.cardpayment.celto;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.aldelin.celto.ICeltoStatusListener;
import pl.aldelin.celto.TCeltoLibThread;

final class TCeltoTransaction implements ICardPaymentTransaction, ICeltoStatusListener {
	private final IEventJournal eventLog;
	private final ICardPaymentVisualEditorListener veListener;
	private final TCeltoLibThread celto;
	private final ICardPaymentPrinter printer;
	/**
	 * Starts at 0, meaning success. It changes only through updateStatus, the two early exits in
	 * executePayment, and the cashier's answer in the finally block.
	 */
	private int lastErrorCode = 0;
	private String lastErrorMessage = "";
	//
	public TCeltoTransaction(ICardPaymentVisualEditorListener veListener, final ISIngleSectionConfigParams cfgParams, TCeltoLibThread celto, IEventJournal eventLog, ICardPaymentPrinter printer) {
		this.veListener = veListener;
		//
		this.celto = celto;
		this.eventLog = eventLog;
		this.printer = printer;
		// From here on, the shared library's callbacks reach updateStatus and logEvent on this
		// object.
		this.celto.registerStatusListener(this);
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		boolean libraryInitalized = false;
		try {
			// Refunds are refused before the editor is locked or the library opened. The -1 makes
			// the finally block report non-acceptance, and that block still calls JNEFTMinimize
			// and unlockEditor.
			if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund) {
				veListener.setMessage("Nie w ten sposób.\nZwrot pieniędzy na kartę wykonaj bezpośrednio na terminalu Celto S1.");
				lastErrorCode = -1;
				return;
			}
			veListener.lockEditor();
			//
			eventLog.logEvent(Level.FINE, "JNEFTOpen()");
			if (!celto.JNEFTOpen("")) {
				veListener.setMessage("Problem z uruchomieniem terminala Celto S1.");
				lastErrorCode = -1;
				return;
			}
			//
			eventLog.logEvent(Level.FINE, "JNEFTAuthorize()");
			int amount = editor.getAmount().multiply(TNumbersFactory.HUNDRED).asInt();
			celto.JNEFTAuthorize(amount);
			//
			if (lastErrorCode == 0) {
				libraryInitalized = true;
				eventLog.logEvent(Level.FINE, "JNEFTFinalize()");
				celto.JNEFTFinalize();
			}
		}
		finally {
			//	-256: nie udało się odczytać stanu transakcji
			if (libraryInitalized && lastErrorCode == -256) {
				// A yes answer turns the unknown outcome into 0, so the payment is accepted. A no
				// keeps -256 and shows the stored message together with the code.
				if (veListener.getYesNo("Nie powiodło sie odczytanie stanu transakcji\n\nCzy Celto wykonało transakcję płatniczą?")) {
					lastErrorCode = 0;
				}
				else {
					final String errMessage = String.format("%s\nNumer błędu: %d", lastErrorMessage, lastErrorCode);
					veListener.setMessage(errMessage);
				}
			}
			editor.setSessionFinished(true);
			editor.setAcceptance(lastErrorCode == 0);
			celto.JNEFTMinimize();
			veListener.unlockEditor();
			if (lastErrorCode == 0) {
				veListener.closeEditor();
			}
		}
	}

	@Override
	public void updateStatus(int statusCode, String statusMessage, int lastErrorCode, String lastErrorMessage, boolean ypRequired) {
		eventLog.logEvent(Level.FINE, String.format("Status: \"%s\" [%d], Error: \"%s\" [%d], YieldPrinter: %s", statusMessage, statusCode, lastErrorMessage, lastErrorCode, ypRequired));
		this.lastErrorCode = lastErrorCode;
		this.lastErrorMessage = lastErrorMessage;
		boolean editorHelperRequired = false;
		if (lastErrorCode != 0) {
			editorHelperRequired = true;
		}
		else {
			//	Statusy traktowane jako niepowodzenie operacji
			switch (statusCode) {
			case 3:
			case 150:
			case 170:
			case 190:
				editorHelperRequired = true;
				break;
			}
		}
		// On success only the status text is shown. On any failure, status, error text and code
		// are shown together; for example, status 150 with error 0 still gives the three-line
		// message ending in code 0.
		if (editorHelperRequired == false) {
			veListener.setMessage(statusMessage);
		}
		else {
			final String errMessage = String.format("%s\n%s\nNumer błędu: %d", statusMessage, lastErrorMessage, lastErrorCode);
			veListener.setMessage(errMessage);
		}
		//
		if (ypRequired) {
			try {
				// The second argument tells the printer whether this status was a success. A
				// printer exception is discarded, so the callback always returns normally.
				printer.freePrinter(true, editorHelperRequired == false, "");
			}
			catch (ECardPaymentPrinterException e) {
			}
		}
	}

	@Override
	public void logEvent(Level level, String message) {
		if (eventLog != null) {
			eventLog.logEvent(level, message);
		}
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
