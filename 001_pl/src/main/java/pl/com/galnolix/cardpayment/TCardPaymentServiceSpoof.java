/*
 * A placeholder payment service named "Spoof" that reports itself inactive and never waits for a
 * card swipe. Its transactions do nothing when executed. The pool's comparator always places it
 * first.
 */
package pl.com.galnolix.cardpayment;

class TCardPaymentServiceSpoof implements ICardPaymentService {

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener sViwer) {
	return new ICardPaymentTransaction() {
	    @Override
	    public void executePayment(ICardPaymentEditor baseEditor) {
	    }
	};
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isActive() {
	return false;
    }

    @Override
    public boolean isFeatureWaitForCardSwipe() {
	return false;
    }

    @Override
    public String getDescription() {
	return "<brak aktywnego serwisu>";
    }

    @Override
    public String getName() {
	return "Spoof";
    }
}
