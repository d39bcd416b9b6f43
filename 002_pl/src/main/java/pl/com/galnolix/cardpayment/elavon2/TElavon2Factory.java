/*
 * Builds the Elavon2 card payment service: the static method hands every argument unchanged to the
 * package-private TElavon2Service constructor and returns it as an ICardPaymentService, so callers
 * outside the package never see the concrete class.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.net.ServerSocket;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.eventlog.IEventJournal;

public class TElavon2Factory {
	public static ICardPaymentService createServiceElavon(ISIngleSectionConfigParams configParams, ICardPaymentPrinter printer, ICardPaymentPrintContainer printContainer, IEventJournal eventLog
			, IEventJournal reportLog, String workingDir, ServerSocket server, String pathDailyReport, boolean isCashBackAvailable) {
		return new TElavon2Service(configParams, printer, printContainer, eventLog, reportLog, workingDir, server, pathDailyReport, isCashBackAvailable);
	}
}
