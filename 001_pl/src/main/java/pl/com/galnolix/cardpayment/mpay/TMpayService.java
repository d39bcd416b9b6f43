/*
 * Card payment service for mPay phone payments. It reads the template id and password from the
 * configuration once and wraps the given journal in an MPY-typed journal. It hands itself to each
 * new TMpayTransaction, which thus reaches the configuration, journal and working directory
 * through this object. It always reports itself active and offers no card-swipe wait, daily report
 * or last-transaction lookup, and it holds nothing that dispose must release.
 */
package pl.com.galnolix.cardpayment.mpay;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Paszport do komunikacji z systemem mPay.
 */
class TMpayService implements ICardPaymentService {
	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;
	final String cfgTemplateID;
	final String cfgPassword;
	final String cfgMpayDir;

	TMpayService(ISIngleSectionConfigParams configParams, IEventJournal eventLog, String workingPath) {
		this.configParams = configParams;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("MPY", eventLog);
		// Read once here, so configuration changes made later do not reach this service.
		this.cfgTemplateID = this.configParams.readParamAsStringWithDefault("MPY_TemplateID", "000000");
		this.cfgPassword = this.configParams.readParamAsStringWithDefault("MPY_Password", "000000");
		this.cfgMpayDir = workingPath;
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener visualEditorListener) {
		// Every call creates a separate transaction, and all of them share this service instance.
		return new TMpayTransaction(visualEditorListener, this);
	}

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
		return "P\u0142atno\u015b\u0107 telefonem, mPay";
	}

	@Override
	public String getName() {
		return "mPay";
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
