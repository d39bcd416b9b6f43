/*
 * Card payment service for one terminal on a serial port. The constructor wraps the given journal
 * with the "FRO" type tag and creates a TFROBTerminal on that journal and the port in SEPARATE
 * mode with the ISO-8859-2 charset. Each transaction created here receives this service, and
 * dispose stops the terminal's communication.
 */
package pl.com.galnolix.cardpayment.frob;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TFROBService implements ICardPaymentService {

	/**
	 * Left package-private, so other classes in this package can read the tagged journal, the
	 * cash-back flag and the terminal.
	 */
	final IEventJournal eventLog;
	final boolean isCashBackAvailable;
	TFROBTerminal terminal;
	
	
	TFROBService(ISerialPort serialPort,
			IEventJournal eventLog, 
			String terminalId, 
			boolean isCashBackAvailable) {
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("FRO", eventLog);
		this.isCashBackAvailable = isCashBackAvailable;
		this.terminal = new TFROBTerminal(
				this.eventLog, 
				serialPort,
				terminalId, 
				TFROBTerminal.TERMINAL_MODE.SEPARATE,
				TTools.PlCharSet.ISO_8859_2);
		
	}
	@Override
	public void dispose() {
		// dispose only stops terminal communication; the terminal object is kept, not cleared.
		if(this.terminal != null)
			this.terminal.disableCommunication();

	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener cardPaymentVisualEditor) {
		return new TFROBTransaction(cardPaymentVisualEditor, this);
	}
	
	/**
	 * The capability flags below are constants and do not depend on terminal state.
	 */
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public boolean isDailyReportAvailable() {
		return true;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return true;
	}

	@Override
	public String getDescription() {
		return "FROB - protokół";
	}
	
	@Override
	public String getName() {
		return "FROB";
	}



}
