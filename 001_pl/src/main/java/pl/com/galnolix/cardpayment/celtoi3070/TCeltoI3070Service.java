/*
 * Provides the Celto I3070 payment service, which holds only configuration, a journal wrapper
 * tagged "CL2" and the printer. Each createTransaction call builds a new TCeltoI3070Transaction
 * that reads its own host, port and wait timeout from the config and opens its own TCP connection
 * per payment. As a result, dispose has nothing to release.
 */
package pl.com.galnolix.cardpayment.celtoi3070;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

final class TCeltoI3070Service implements ICardPaymentService {
	private final ISIngleSectionConfigParams cfgParams;
	private final IEventJournal eventLog;
	private final ICardPaymentPrinter printer;
	//
	TCeltoI3070Service(ISIngleSectionConfigParams cfgParams, IEventJournal eventLog, ICardPaymentPrinter printer) throws ECardPaymentException {
		this.cfgParams = cfgParams;
		this.eventLog = EventJournalFactory.createTypeDependentEventJournal("CL2", eventLog);
		this.printer = printer;
	}

	@Override
	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener veListener) {
		// No socket or other state is shared between transactions created here.
		return new TCeltoI3070Transaction(veListener, cfgParams, eventLog, printer);
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isActive() {
		// Always reports active, because the constructor makes no connection attempt that could
		// fail.
		return true;
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return false;
	}

	@Override
	public String getDescription() {
		return "Aldelin, Celto I3070";
	}

	@Override
	public String getName() {
		return "CeltoI3070";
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
