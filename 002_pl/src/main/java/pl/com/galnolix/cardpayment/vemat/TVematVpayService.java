/*
 * Reads the reader settings once from a configuration section and hands them to each transaction
 * it creates, which reads these package-private fields directly. The status queries report the
 * service as always active, with no card-swipe waiting, no daily report and no last-transaction
 * lookup, and dispose does nothing.
 */
package pl.com.galnolix.cardpayment.vemat;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

class TVematVpayService implements ICardPaymentService {

	final ISIngleSectionConfigParams configParams;
	final IEventJournal eventLog;
	final String workingDir; 
	final boolean cfgCheckExpDate;
	final int cfgComPort;
	final int cfgComSpeed;
	final int cfgCode1;
	final int cfgCode2;
	final int cfgCode3;
	final int cfgTimeout;
	
	
	TVematVpayService(ISIngleSectionConfigParams configParams, IEventJournal eventLog, String workingDir) {
		this.configParams = configParams;
		// Wraps the given journal in one tagged "VEM", so every entry logged by this service and
		// its transactions carries that type.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("VEM", eventLog);
		this.workingDir = workingDir;
		
		this.cfgCheckExpDate = this.configParams.readParamAsBooleanWithDefault("VEMAT_CheckExpDate", false);
		this.cfgComPort = this.configParams.readParamAsIntWithDefault("VEMAT_Port_COM", 1);
		this.cfgComSpeed = 115200;
		
		int pCode1 = 0, pCode2 = 0, pCode3 = 0;
		// The three codes are parsed as one block: if any of them is not a valid integer, all
		// three fall back to 0. For example, CODE1 "12" with CODE2 "x" gives 0, 0, 0.
		try{
			pCode1 = Integer.parseInt(this.configParams.readParamAsStringWithDefault("VEMAT_CODE1", "0"));
			pCode2 = Integer.parseInt(this.configParams.readParamAsStringWithDefault("VEMAT_CODE2", "0"));
			pCode3 = Integer.parseInt(this.configParams.readParamAsStringWithDefault("VEMAT_CODE3", "0"));
		}catch (Exception e){
			pCode1 = 0;
			pCode2 = 0;
			pCode3 = 0;
		}
		this.cfgCode1 = pCode1;
		this.cfgCode2 = pCode2;
		this.cfgCode3 = pCode3;
		// Converts the configured seconds to milliseconds; the default of 20 gives 20000, which
		// the card-wait loop compares against.
		this.cfgTimeout = this.configParams.readParamAsIntWithDefault("VEMAT_TimeoutSec", 20) * 1000;

	}

	@Override
	public ICardPaymentTransaction createTransaction( ICardPaymentVisualEditorListener visualEditor) {
		return new TVematVpayTransaction(visualEditor, this);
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
		return "System VEMAT Vpay";
	}

	@Override
	public String getName() {
		return "Vemat";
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
