/*
 * Adapts the Celto library to ICardPaymentService. The constructor obtains one TCeltoLibThread
 * handle, and every transaction created here shares that handle along with the config, the wrapped
 * journal and the printer. dispose releases the library, so it belongs after the last transaction
 * has finished. The other methods return fixed values: no card-swipe wait, daily report or
 * last-transaction lookup is offered.
 */
package pl.com.galnolix.cardpayment.celto;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.aldelin.celto.ECeltoException;
import pl.aldelin.celto.ICeltoStatusListener;
import pl.aldelin.celto.TCeltoLibThread;

final class TCeltoService implements ICardPaymentService {
	private final ISIngleSectionConfigParams cfgParams;
	private final IEventJournal eventLog;
	private final TCeltoLibThread celto;
	private final ICardPaymentPrinter printer;
	//
	public TCeltoService(final ISIngleSectionConfigParams cfgParams, IEventJournal eventLog, ICardPaymentPrinter printer) throws ECardPaymentException {
		this.cfgParams = cfgParams;
		// Transactions receive a type-dependent wrapper tagged "CLT" around the caller's journal,
		// not the caller's journal itself.
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("CLT", eventLog);
		this.printer = printer;
		try {
			// A missing DllPath parameter passes an empty string. An ECeltoException from the
			// lookup is rethrown as ECardPaymentException with the same message and cause, so
			// construction fails rather than completing without a library handle.
			celto = TCeltoLibThread.getInstance(cfgParams.readParamAsStringWithDefault("DllPath", ""));
		}
		catch (ECeltoException e) {
			throw new ECardPaymentException(e.getMessage(), e);
		}
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener veListener) {
		return new TCeltoTransaction(veListener, cfgParams, celto, eventLog, printer);
	}

	@Override
	public void dispose() {
		// Before release, a listener is registered that ignores status updates and sends log
		// events to this service's journal.
		ICeltoStatusListener x = new ICeltoStatusListener() {
			@Override
			public void updateStatus(int statusCode, String statusMessage,
					int lastErrorCode, String lastErrorMessage,
					boolean ypRequired) {
			}
			@Override
			public void logEvent(Level level, String message) {
				eventLog.logEvent(level, message);
			}
		};
		celto.registerStatusListener(x);
		eventLog.logEvent(Level.FINE, "JNEFTRelease()");
		celto.JNEFTRelease();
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
		return "Aldelin, Celto";
	}

	@Override
	public String getName() {
		return "Celto";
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
