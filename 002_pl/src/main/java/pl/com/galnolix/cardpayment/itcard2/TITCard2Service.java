/*
 * Holds the state shared by the transactions of one terminal: a child event journal, the cashback
 * permission and one TFROBTerminal opened on the given serial port. Each transaction created here
 * gets this service and reads these package-private fields directly to drive the terminal, while
 * dispose turns the terminal's communication off. The remaining methods return fixed capabilities
 * and labels.
 */
package pl.com.galnolix.cardpayment.itcard2;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.TFROBTerminal;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TITCard2Service implements ICardPaymentService {

	final IEventJournal eventLog;
	/**
	 * Passed by each transaction to TFROBTools.processCashback when the sale request is built.
	 */
	final boolean isCashBackAvailable;

	// Właściwość na komponet komunikujący się z terminalami
	TFROBTerminal terminal;

	TITCard2Service( ISerialPort aCOMPort, IEventJournal aParentEventLog, String aLogPrefix, boolean aAllowCashBack ) {
		// Journal of type IT2 derived from the parent journal; the transactions and the terminal
		// both log to it.
		eventLog = EventJournalFactory.createTypeDependentEventJournal( "IT2", aParentEventLog );
		isCashBackAvailable = aAllowCashBack;
		// The terminal is built once per service and reused by every transaction created from it.
		terminal = new TFROBTerminal( eventLog, aCOMPort, aLogPrefix, TFROBTerminal.TERMINAL_MODE.SEPARATE, TTools.PlCharSet.WINDOWS );
	}

	@Override
	public ICardPaymentTransaction createTransaction( ICardPaymentVisualEditorListener aVisualEditor ) {
		return new TITCard2Transaction( aVisualEditor, this );
	}

	@Override
	public void dispose() {
		if ( terminal != null ) {
			terminal.disableCommunication();
		}
	}

	@Override
	public boolean isActive() {
		// No check is made; the service reports itself active.
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public String getDescription() {
		return "ITCard VeriFone Vx 520 (nowy protokół)";
	}

	@Override
	public String getName() {
		return "ITCard2";
	}

	@Override
	public boolean isDailyReportAvailable() {
		return true;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return true;
	}
}
