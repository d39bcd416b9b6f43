/*
 * Payment service for SkiWin points. The constructor validates the configuration and prepares a
 * journal. createTransaction hands the service itself to each new transaction, which then reads
 * its shared event log field.
 */
package pl.com.galnolix.cardpayment.skiwin;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TSkiWinService implements ICardPaymentService  {

	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;
	final ICardPaymentPrinter printer;
	private String nazwaMiejsca;
	public String getNazwaMiejsca() {
		return nazwaMiejsca;
	}

	
	TSkiWinService( 
		ISIngleSectionConfigParams configParams, 
		IEventJournal eventJournal, 
		ICardPaymentPrinter printer	) throws ECardPaymentException {
		
		this.configParams = configParams;
		// Wraps the caller's journal under the type "SKI". Transactions log through this wrapper,
		// not through the journal passed in.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal( "SKI", eventJournal);
		this.printer = printer;
		// The setting SKIWIN_NazwaMiejsca defaults to an empty string, so an absent key and an
		// empty value both fail the check below.
		this.nazwaMiejsca = this.configParams.readParamAsStringWithDefault( "SKIWIN_NazwaMiejsca", "");
		
		// Logs at SEVERE before throwing, so the configuration error is journaled even if the
		// caller swallows the exception.
		if ( nazwaMiejsca.equals("")) {
			String errorMessage = "Brak identyfikatora miejsca w konfiguracji serwisu płatności SkiWin";
			eventLog.logEvent( Level.SEVERE, errorMessage);
			throw new ECardPaymentException( errorMessage );
		}
			
	}
	
		

	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditor) {
		return new TSkiWinTransaction(visualEditor, this);
	}


	public void dispose() {
		
	}


	public boolean isActive() {
		
		return true;
	}


	/**
	 * False, so the service does not wait for a card swipe; the transaction reads track 2 from the
	 * editor itself.
	 */
	public boolean isFeatureWaitForCardSwipe() {

		return false;
	}


	public String getDescription() {
		
		return "Płatności punktami SkiWin";
	}


	public String getName() {
		
		return "SkiWin";
	}

	@Override
	public boolean isDailyReportAvailable() {
		return false;
	}

	@Override
	public boolean isLastTransactionAvailable() {
		return false;
	}
}
