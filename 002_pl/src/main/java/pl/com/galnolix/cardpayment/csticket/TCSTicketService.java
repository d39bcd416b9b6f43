/*
 * Sets up the CSTicket points-payment service. The constructor reads the place identifier and the
 * database connection settings from one config section, wraps the journal under the "CST" type and
 * creates a TCSTicketDbWrapper. Each createTransaction call hands this service to a new
 * TCSTicketTransaction, which reads eventLog, cstDb and getNazwaMiejsca from it. dispose
 * disconnects the shared database wrapper, so it belongs after the last transaction has finished.
 */
package pl.com.galnolix.cardpayment.csticket;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cashierevents.ICashierEventsReceipt;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TCSTicketService implements ICardPaymentService {
	
	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;
	final ICardPaymentPrinter printer;
	private String nazwaMiejsca;
	/**
	 * Created once in the constructor and shared by every transaction from this service; only
	 * dispose disconnects it.
	 */
	public TCSTicketDbWrapper cstDb;

	public String getNazwaMiejsca() {
		return nazwaMiejsca;
	}

	public TCSTicketService(final ISIngleSectionConfigParams configParams, final IEventJournal eventLog,
			final ICardPaymentPrinter printer, final ICashierEventsReceipt Receipt) throws ECardPaymentException {
		this.configParams = configParams;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("CST", eventLog);
		this.printer = printer;

		// identyfikator miejsca potrzebny do autoryzacji transakcji
		this.nazwaMiejsca = this.configParams.readParamAsStringWithDefault("CST_NazwaMiejsca", "");
		// An empty value, including the default used when the key is missing, aborts construction
		// with ECardPaymentException before any database wrapper is created.
		if (this.nazwaMiejsca.equals("")) {
			final String message = "Brak identyfikatora miejsca w konfiguracji serwisu płatności CSTicket";
			this.eventLog.logEvent(Level.SEVERE, message);
			throw new ECardPaymentException(message);
		}
		
		// klasa obslugi bazy danych i parametry połączenia z nią
		final String dbConClass = this.configParams.readParamAsStringWithDefault("dbConClass", "ianywhere.ml.jdbcodbc.IDriver");
		final String dbConUrl = this.configParams.readParamAsStringWithDefault("dbConUrl", "jdbc:odbc:CSTicket");
		this.cstDb = new TCSTicketDbWrapper(dbConClass, dbConUrl);
	}

	public ICardPaymentTransaction createTransaction(final ICardPaymentVisualEditorListener visualEditor) {
		return new TCSTicketTransaction(visualEditor, this);
	}

	public void dispose() {
		this.cstDb.disconnect();
	}

	public boolean isActive() {
		return true;
	}

	public boolean isDailyReportAvailable() {
		return false;
	}

	/**
	 * True because each transaction blocks while reading the card's magnetic track 2 before it
	 * authorizes.
	 */
	public boolean isFeatureWaitForCardSwipe() {
		return true;
	}

	public boolean isLastTransactionAvailable() {
		return false;
	}

	public String getDescription() {
		return "Płatności punktami CSTicket";
	}

	public String getName() {
		return "CSTicket";
	}
}
