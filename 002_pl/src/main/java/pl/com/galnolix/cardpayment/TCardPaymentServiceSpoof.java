/*
 * Placeholder card payment service that does nothing. It reports itself inactive, offers no daily
 * report, last-transaction or card-swipe features, and hands out transactions whose executePayment
 * has no effect. The pool's comparator checks its name Spoof, ignoring case, to keep it at the
 * front of the sorted list. Its description comes from the message bundle.
 */
package pl.com.galnolix.cardpayment;

/**
 * Klasa pustego serwisu platniczego.
 */
class TCardPaymentServiceSpoof implements ICardPaymentService {

    @Override
    public void dispose() {
        // pusta
    }

    @Override
    public ICardPaymentTransaction createTransaction(
            ICardPaymentVisualEditorListener aVisual ) {
        // A fresh anonymous transaction is created on each call; aVisual is not used.
        return new ICardPaymentTransaction() {
            
            @Override
            public void executePayment(ICardPaymentEditor aEditor) {
                // pusta
            }

            @Override
            public boolean isLastTransactionAvailable() {
                return false;
            }
        };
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
        
        return Messages.getInstance().getString("TCardPaymentServiceSpoof.brak_aktywnego_serwisu"); //$NON-NLS-1$
    }

    @Override
    public String getName() {
        // The pool's comparator matches this name ignoring case to keep this service first in the
        // registered list.
        return "Spoof"; //$NON-NLS-1$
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
