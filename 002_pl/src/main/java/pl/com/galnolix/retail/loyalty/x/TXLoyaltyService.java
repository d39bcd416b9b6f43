/*
 * Builds TXLoyaltyCustomerSession objects for the dedicated service from the configuration held by
 * the base class. Default and customer requests give a connected session without an error. Card
 * requests, by magnetic card or pinpad, give a session marked not connected that carries an error
 * saying loyalty cards are not supported. The service holds no resources of its own, so dispose
 * does nothing.
 */
package pl.com.galnolix.retail.loyalty.x;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.loyalty.ALoyaltyServiceBase;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.retail.loyalty.IRuleManager;

public class TXLoyaltyService extends ALoyaltyServiceBase implements ILoyaltyService {

    /**
     * Returned by getNameUnique as the service's identifier.
     */
    static final public String NAME = "X";
    /**
     * The constructor takes two show-name flags. The first goes to the base class; this second one
     * is what sessions receive.
     */
    private boolean locIsShowCustomerName = true;

    public TXLoyaltyService(IRuleManager Ruler,
                            IDefaultLoyaltyServiceDataProvider locDataProv,
                            ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDs,
                            ICustomerListEditor.ICustomerDataSource customerDataSource,
                            ILoyaltyUserInterface userInterface,
                            boolean czyObslugaPoziomuCen,
                            boolean isShowCustomerName,
                            IEventJournal log,
                            int printMedia, boolean isShowCustomerName1) {
        super(Ruler, locDataProv, cardFormatDs, customerDataSource, userInterface, czyObslugaPoziomuCen,
              isShowCustomerName, log, printMedia);
        this.locIsShowCustomerName = isShowCustomerName1;
    }
       
    
    @Override
    public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
        // Manual override is forced to true and the session is connected with no error.
        return new TXLoyaltyCustomerSession(locRuleManager, locLog, locDataProv,
                locForbiddenPaymentTypes, locCzyObslugaPoziomuCen, locIsShowCustomerName, true, true, null);
    }
    
    @Override
    public ILoyaltyCustomerSession createCustomerSession(String magcard, boolean activatePoint) {
        // The card code and activatePoint are ignored; the session is not connected and carries
        // the unsupported-card error.
        return new TXLoyaltyCustomerSession(locRuleManager, locLog, locDataProv,
                locForbiddenPaymentTypes, locCzyObslugaPoziomuCen, locIsShowCustomerName, true, false
                , new Exception("Dedykowany system lojalnościowy nie obsługuje kart stałego klienta."));
    }

    @Override
    public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadcard, boolean activatePoint
            )throws ELoyaltyException{
        // Delegating with the PAN gives pinpad cards the same unsupported-card session.
        return createCustomerSession(pinpadcard.getCardPAN(),  activatePoint);
    }
    
    @Override
    public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) {
        // The customer itself is not passed on. The session gets the base class's manual override
        // setting and is connected.
        return new TXLoyaltyCustomerSession(locRuleManager, locLog, locDataProv,
                locForbiddenPaymentTypes,
                locCzyObslugaPoziomuCen, locIsShowCustomerName, locIsManualDiscountOverride, true
                , null);
    }  

    @Override
    public String getNameTitle() {
      return "Dedykowany system lojalnościowy XML";
    }
 
    @Override
    public String getNameUnique() {
        return NAME;
    }

    @Override
    public void dispose() {
    }
}
