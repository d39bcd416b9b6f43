/*
 * Holds the settings for the Elavon2 terminal and creates a TElavon2Transaction for each payment,
 * passing itself so each transaction shares the same printer, journals, server socket and
 * configuration. All settings are read once in the constructor from EL2_* config keys; apart from
 * the print mode, the fields are final. The ICardPaymentService answers are fixed: always active,
 * no card-swipe wait, daily report available, last transaction not.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.net.ServerSocket;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TElavon2Service implements ICardPaymentService {

	final ISIngleSectionConfigParams configParams;

	final ICardPaymentPrinter printer;
	final ICardPaymentPrintContainer printContainer;
	final IEventJournal eventLog;
	final IEventJournal reportLog;
	final String workingDir;
	final ServerSocket server;
	
	final String cfgTerminalIP;
	final int cfgTimeoutSec;
	final String pathDailyReport;
	final boolean isCashBackAvailable;
	final boolean cfgSSLConnection;
	
	ICardPaymentPrinter.PRINT_MODE cfgPrintMode;

	TElavon2Service(ISIngleSectionConfigParams configParams,
			ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer,
			IEventJournal eventLog, IEventJournal reportLog, String workingDir, ServerSocket server, 
			String pathDailyReport, boolean isCashBackAvailable) {
		this.configParams = configParams;
		this.printer = printer;
		this.printContainer = printContainer;
		
		// Event log entries go through a wrapper tagged "EL2"; reportLog is kept as given.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("EL2", eventLog);
		this.reportLog = reportLog;
		this.workingDir = workingDir;
		this.server = server;

		this.pathDailyReport = pathDailyReport;
		this.isCashBackAvailable = isCashBackAvailable;
		
		this.cfgTerminalIP = configParams.readParamAsStringWithDefault(
				"EL2_IP", "192.168.0.100");
		// The config value is in seconds but is stored in milliseconds: the default 10 becomes
		// 10000.
		this.cfgTimeoutSec = configParams.readParamAsIntWithDefault(
				"EL2_TimeoutSec", 10) * 1000;
		
		this.cfgSSLConnection = configParams.readParamAsBooleanWithDefault(
				"EL2_SSLConnection", false);
		
		// EL2_PrintMode names a PRINT_MODE constant; when absent, EL2_PrintReceipt picks
		// ORIGINAL_AND_COPY (true, the default) or NONE. An unknown name makes valueOf throw,
		// which falls back to ORIGINAL_AND_COPY.
		try {
			cfgPrintMode = ICardPaymentPrinter.PRINT_MODE
					.valueOf(configParams.readParamAsStringWithDefault(
							"EL2_PrintMode", configParams
									.readParamAsBooleanWithDefault(
											"EL2_PrintReceipt", true) ? 
													ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY.toString()
													: ICardPaymentPrinter.PRINT_MODE.NONE.toString()));
		} catch (Exception ignore) {
			cfgPrintMode = ICardPaymentPrinter.PRINT_MODE.ORIGINAL_AND_COPY;
		}
	}

	@Override
	public ICardPaymentTransaction createTransaction(
			ICardPaymentVisualEditorListener visualEditor) {
		return new TElavon2Transaction(visualEditor, this);
	}
	
	/**
	 * Empty: nothing is closed here, including the server socket the service was given.
	 */
	@Override
	public void dispose() {
		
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
		return "Terminal Elavon Ingenico iPPXXX / iCTXXX";
	}

	@Override
	public String getName() {
		return "Elavon2";
	}

	@Override
	public boolean isDailyReportAvailable() {		
		return true;
	}
	
	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
