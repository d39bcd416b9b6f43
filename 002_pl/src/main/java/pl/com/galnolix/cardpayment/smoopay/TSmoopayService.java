/*
 * Payment-service entry for phone payments: it holds the config section, the receipt printer and
 * an event journal tagged with the "SPay" type. It reports that card-swipe waiting, daily reports
 * and last-transaction lookup are not supported and that the service is always active. Each
 * createTransaction call returns a new TSmoopayTransaction that reads the config, printer and
 * journal fields of this service directly.
 */
package pl.com.galnolix.cardpayment.smoopay;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TSmoopayService implements ICardPaymentService {

	// interfejsy
	final ISIngleSectionConfigParams configParams;
	/**
	 * Used by transactions to print the receipt after a successful operation.
	 */
	final ICardPaymentPrinter printer;
	final IEventJournal eventLog;


	// parametry konfiguracyjne
	final String cfgHost;
	final String cfgLogin;
	final String cfgPassword;
	final int cfgTimeoutSec;
	
	
	// konstruktor
	TSmoopayService(ISIngleSectionConfigParams configParams,
			ICardPaymentPrinter printer, IEventJournal eventLog){
		this.configParams = configParams;
		this.printer = printer;
		// The supplied journal is wrapped with the "SPay" type, and this wrapped journal is what
		// the engine and transactions log to.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("SPay", eventLog);
		
		// host
		this.cfgHost = this.configParams.readParamAsStringWithDefault("SPay_Host", "https://api.smoopay.com");
		
		// login i hasło do bramki Smoopay
		this.cfgLogin 		= this.configParams.readParamAsStringWithDefault("SPay_Login", ""); 
		this.cfgPassword 	= this.configParams.readParamAsStringWithDefault("SPay_Password", ""); 

		// czas oczekiwania na odpowiedź serwera
		this.cfgTimeoutSec = this.configParams.readParamAsIntWithDefault("SPay_TimeoutSec", 35);
	
		
	}
	

	@Override
	public boolean isFeatureWaitForCardSwipe(){
		return false;
	}

	@Override
	public boolean isDailyReportAvailable(){
		
		return false;
	}

	@Override
	public boolean isLastTransactionAvailable(){
		
		return false;
	}

	/**
	 * Nothing is held open between transactions; each engine request opens and closes its own
	 * connection.
	 */
	@Override
	public void dispose(){
		
	}

	@Override
	public boolean isActive(){
		
		return true;
	}

	@Override
	public String getDescription(){
		
		return "Płatność telefonem, Smoopay";
	}

	@Override
	public String getName(){
		
		return "Smoopay";
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener peListener){
		
		// A fresh transaction per call, so transaction state is never shared between payments.
		return new TSmoopayTransaction(peListener, this);
	}

	
}
