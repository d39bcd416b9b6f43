/*
 * UPOS card payment service that shares one EFT server, printer, print container and configuration
 * among all the transactions it creates. Its name and description tell a real TUposEft backend
 * apart from any other, which is reported as demo.
 */
package pl.com.galnolix.cardpayment.uposeft;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

class TCardPaymentServiceUpos implements ICardPaymentService {
	
	private final ICardPaymentPrinter eftPrinter;
	private final ICardPaymentPrintContainer eftPrintContainer;
	private final IEftServer eftServer;
	private final ISIngleSectionConfigParams cfgParams;
		
	TCardPaymentServiceUpos(
		IEftServer eftServer,
		ICardPaymentPrinter eftPrinter, 
		ICardPaymentPrintContainer eftPrintContainer,
		ISIngleSectionConfigParams cfgParams) {
		
		this.eftPrinter = eftPrinter;
		this.eftPrintContainer = eftPrintContainer;
		this.eftServer = eftServer;
		this.cfgParams = cfgParams;
	}

	public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener) {
		
		// Creates a new transaction object per call, each receiving the same server and printer
		// instances held by this service.
		return new TCardPaymentTransactionUpos(eftServer, eftPrinter, eftPrintContainer, listener, cfgParams);
	}

	public void dispose() {}

	public boolean isActive() {
		return true;
	}

	/**
	 * Reports the wait-for-card-swipe feature as supported, unlike the SkiWin service.
	 */
	public boolean isFeatureWaitForCardSwipe() {
		return true;
	}

	public String getDescription() {
		// Any other IEftServer implementation yields the demo label; getName follows the same
		// rule.
		if (eftServer instanceof TUposEft) {
			return "UPOS, EuroKARTA";
		} else {
			return "UPOS, EuroKARTA (demo)";
		}
	}

	public String getName() {
		if (eftServer instanceof TUposEft) {
			return "UposEft";
		} else {
			return "UposDemo";
		}
	}
}
