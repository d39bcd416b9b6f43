/*
 * Holds the state that every transaction on one terminal shares: a normalized data directory, a
 * wrapped event journal, the cashback flag, the terminal link, its print manager and the current
 * key. The constructor loads the stored key, logs it through TFROBTools.encData, builds the
 * terminal and then the print manager, and finally wires the key and the print manager into the
 * terminal. TPEKAOTransaction reads these package-visible fields directly, and pairing replaces
 * AESKey. The capability methods return fixed constants.
 */
package pl.com.galnolix.cardpayment.pekao;

import java.io.File;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.TFROBPrintManager;
import pl.com.galnolix.cardpayment.frob.TFROBTerminal;
import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TPEKAOService implements ICardPaymentService {
	
	final String dataDir;
	final IEventJournal eventLog;
	final boolean isCashBackAvailable;
	TFROBTerminal terminal;
	final TFROBPrintManager printManager;
	/**
	 * Non-final because pairing stores a new key here; when logging, null and empty are both
	 * treated as no key.
	 */
	byte[] AESKey;
	
	TPEKAOService(String dataDir, String connectString, ISerialPort serialPort, IEventJournal eventLog, ICardPaymentPrinter printer, String parameters, boolean isCashBackAvailable) {
		// Sprawdzenie dataDir
		if(!dataDir.endsWith(File.separator))
			this.dataDir = dataDir+File.separator;
		else
			this.dataDir = dataDir;

		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("PKO", eventLog);
		this.isCashBackAvailable = isCashBackAvailable;

		AESKey = TFROBTools.readAESKey(this.dataDir);

		// zapisz do loga parametry terminala
		try {
			if(AESKey != null && AESKey.length > 0) {
				
				this.eventLog.logEvent(Level.FINE, String.format("PEKAO_PARAMS[%s]", 
						TFROBTools.encData(TTools.bytes2HexString(AESKey))));
			} else {
				this.eventLog.logEvent(Level.FINE, String.format("PEKAO_PARAMS[]"));
			}
		} catch(Exception e) {
			// A failure while logging the key only records its message, and construction
			// continues.
			this.eventLog.logEvent(Level.FINE, String.format("PEKAO_PARAMS[%s]", e.getMessage()));
		}

		terminal = new TFROBTerminal(connectString, this.eventLog, serialPort, 
				parameters, TFROBTerminal.TERMINAL_MODE.SEPARATE, TTools.PlCharSet.ISO_8859_2);
		
		printManager = new TFROBPrintManager(printer, terminal, TTools.PlCharSet.WINDOWS, this.dataDir);
		
		// Set after construction because the print manager itself needs the terminal to be built
		// first.
		terminal.setAESKey(AESKey);
		terminal.setPrintManager(printManager);
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
		return new TPEKAOTransaction(visualEditor, this);
	}

	@Override
	public void dispose() {
		if(terminal != null) {
			terminal.disableCommunication(false);
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public String getDescription() {
		return "Pekao S.A. (terminale Ingenico iCT220, VeriFone Vx520)";
	}

	@Override
	public String getName() {
		return "PEKAO";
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
	public boolean isParingAvailable() {
		return true;
	}
}
