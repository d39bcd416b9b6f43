/*
 * Passes each verified receipt of a customer with a card code to the service's commClient at once,
 * and saves it to the service's unsent buffer when sending fails; the other session callbacks do
 * nothing.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.unsent.EUnsentException;

class TNmvXCustomerSession extends TNmvXCustomerSessionSpoof implements ILoyaltyCustomerSession {

	private final TNmvXLoyaltyService service;
	
	TNmvXCustomerSession(TNmvXLoyaltyService iservice, String cardCode) {
		super(iservice.logNMV, cardCode);
		service = iservice;
	}


	@Override
	public void transactionVerify(ISaleTransactionInfo rcpt) {
		if(cardCode.isEmpty())
			return;
		
		// The receipt's stored loyalty id is copied in, so verifying a receipt that was already
		// added leads to an update or delete instead of a second add.
		TNmvTransaction trn = new TNmvTransaction(service.cfgMpkNumber, service.cfgSellerId, rcpt, service.cfgSendProducts);
		
		try {
			service.commClient.sendTransaction(trn, false);
		} catch (EUnsentException e) {
			// Buforuję każdą transakcję bez względu na rodzaj błędu.
			try {
				service.unsentDb.saveTransaction(trn);
			} catch (Exception e_db) {
				// błąd zapisu do bufora jest pomijany
			}
		}
		
	}

	@Override
	public void receiptCompleted(boolean commit, ISaleTransactionInfo rcpt) {
		// nic nie rób
		
	}

	@Override
	public void setWebRuleTab(IWebLoyaltyDiscountRule[] rules) {
		// reguły rabatowe nie są tu używane
		
	}

	
	
}
