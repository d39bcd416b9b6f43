/*
 * Creates UPOS card-payment transactions and describes the service to its caller. It keeps the EFT
 * server, printer, print container and config section it was given, and passes all four, along
 * with the caller's visual editor, to each new TCardPaymentTransactionUpos. It always reports
 * itself active and able to wait for a card swipe, with no daily report or last-transaction
 * replay. The name and description depend on whether the server is a TUposEft instance; any other
 * IEftServer gets the demo label.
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
	
	
    TCardPaymentServiceUpos(IEftServer eftServer, ICardPaymentPrinter eftPrinter, ICardPaymentPrintContainer eftPrintContainer, ISIngleSectionConfigParams cfgParams) {
       this.eftPrinter = eftPrinter;
       this.eftPrintContainer = eftPrintContainer;
       this.eftServer =  eftServer;
       this.cfgParams = cfgParams;
    }
	
	@Override
	public void dispose() {		
	}	

	@Override
	public boolean isActive() {
		return true;
	}	
	
	@Override
	public ICardPaymentTransaction createTransaction(
			ICardPaymentVisualEditorListener visualEditor) {
		// Each call builds a fresh transaction, and its constructor registers it as the server's
		// callback listener, so the most recently created transaction is the one the server calls
		// back.
		return new TCardPaymentTransactionUpos(eftServer, eftPrinter, eftPrintContainer, visualEditor, cfgParams);
	}

	@Override
	public boolean isFeatureWaitForCardSwipe() {
		return true;
	}

	@Override
	public String getDescription() {
		if(eftServer instanceof TUposEft) {
			return "UPOS, EuroKARTA";
		} else {
			return "UPOS, EuroKARTA (demo)";  
		}
	}

	@Override
	public String getName() {
		if (eftServer instanceof TUposEft) {
			return "UposEft";
		} else {
			return "UposDemo";
		}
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
