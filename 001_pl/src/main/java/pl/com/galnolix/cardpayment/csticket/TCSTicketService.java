/*
 * Card-payment service for CS-Ticket points. The constructor reads the station name and database
 * settings from its configuration section once and creates a single TCSTicketDbWrapper. Every
 * transaction this service creates shares that wrapper and reaches the station name, event log and
 * database through it. dispose closes the shared connection.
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
    /** parametry konfiguracji serwisu */
    final ISIngleSectionConfigParams configParams;

    /** debugowy obiekt logujący zdarzenia serwisu CSTicket */
    final IEventJournal eventLog;

    /** drukarka */
    final ICardPaymentPrinter printer;

    // nazwa miejsca (kasy) z konfiguracji serwisu
    private String nazwaMiejsca;
    
    /** CS-Ticket database */
    public TCSTicketDbWrapper cstDb;

    public String getNazwaMiejsca() {
        return nazwaMiejsca;
    }

    public TCSTicketService(ISIngleSectionConfigParams serviceConfigParams,
    			IEventJournal eventJournal, ICardPaymentPrinter printer,
    			ICashierEventsReceipt cashierEventsReceipt) throws ECardPaymentException {
        configParams = serviceConfigParams;
        // Derives a type-dependent journal for "CST" from the caller's journal; both the service
        // and its transactions log through it.
        eventLog = EventJournalFactory.createTypeDependentEventJournal("CST", eventJournal);
        this.printer = printer;

        // definicja miejsca
        nazwaMiejsca = configParams.readParamAsStringWithDefault("CST_NazwaMiejsca", "");
        // An empty or missing station name stops construction, because the stored procedure
        // identifies the register by this name; the failure is logged as SEVERE and then thrown.
        if (nazwaMiejsca.equals("")) {
            String eventDescription = "Brak identyfikatora miejsca w konfiguracji serwisu płatności CSTicket";
            eventLog.logEvent(Level.SEVERE, eventDescription);
            throw new ECardPaymentException(eventDescription);
        }

        // definicja bazy danych
    	String dbConClass = configParams.readParamAsStringWithDefault("dbConClass", "ianywhere.ml.jdbcodbc.IDriver");
    	String dbConUrl = configParams.readParamAsStringWithDefault("dbConUrl", "jdbc:odbc:CSTicket");
        cstDb = new TCSTicketDbWrapper(dbConClass, dbConUrl);
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
        // Each new transaction holds this service, so all of them use the same database wrapper
        // and connection.
        return new TCSTicketTransaction(visualEditor, this);
    }

    @Override
    public void dispose() {
    	// After this the wrapper is disconnected, and a later payment would reconnect through
    	// connect.
    	cstDb.disconnect();
        
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
        return true;
    }

    @Override
    public String getDescription() {
        return "Płatności punktami CSTicket";
    }

    @Override
    public String getName() {
        return "CSTicket";
    }
}
