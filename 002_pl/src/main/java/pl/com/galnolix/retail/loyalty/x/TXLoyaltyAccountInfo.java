/*
 * Presents the dedicated loyalty service's account view for one customer, built from a card, a
 * customer name and a data provider. When a card is present, the card code, points and transaction
 * history come from the card and the provider. When the card is null they fall back to an empty
 * code, zero points and an empty history. The photo, sale-limit and points flags all report that
 * the feature is absent, and asking for a photo throws.
 */
package pl.com.galnolix.retail.loyalty.x;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.loyalty.ALoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TXLoyaltyAccountInfo extends ALoyaltyAccountInfo implements ILoyaltyAccountInfo {
    
    /**
     * May be null. Every card-dependent getter checks it before touching the card or the provider.
     */
    private ICustomerCard locCard;
    private String locName;
    /**
     * Not null-checked; it is only dereferenced after a card has been found.
     */
    private IDefaultLoyaltyServiceDataProvider locDataProv;
    
    public TXLoyaltyAccountInfo(
            ICustomerCard card,
            String customerName,
            IDefaultLoyaltyServiceDataProvider dataProv) {
        locCard = card;
        locName = customerName;
        locDataProv = dataProv;
    }
    
    @Override
    public String getCustomerCardCode() {
        if (locCard == null)
            return "";
        return locCard.getCardCode();
    }
    
    @Override
    public String getCustomerName() {
        return locName;
    }
    
    @Override
    public boolean isPoints() {
        // Reports false even though getPoints can still return a value read from the provider.
        return false;
    }
    
    @Override
    public INumber getPoints() {
        if (locCard == null)
            return TNumbersFactory.ZERO;
        // Points are looked up by the card's customer code, not by the card code itself.
        return locDataProv.readPointsByCard(locCard.getCustomerCode());
    }
    
    @Override
    public String getServiceName() {
        return "Dedykowany system lojalnościowy - XML";
    }
    
    @Override
    public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
        if (locCard == null) {
            // An empty iterator rather than null, so callers can iterate and close it without a
            // special case for a missing card.
            return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
        } else {
            try {
                return this.locDataProv.readLoyaltyTransactionsHistory(locCard.getCustomerCode());
            } catch (Exception ex) {
                // Any exception from the provider, runtime ones included, is rethrown as
                // ELoyaltyException with its message and cause kept.
                throw new ELoyaltyException(ex.getMessage(), ex);
            }
        }
    }
    
    @Override
    public JavaAwt_Image getCustomerPhoto(BlockingProgressListener progress) throws ELoyaltyException {
        throw new ELoyaltyException("Dedykowany system lojalnościowy nie obsługuje zdjęcia klienta");
    }
    
    @Override
    public boolean isCustomerPhoto() {
        return false;
    }
    
    @Override
    public IStoreChainSaleLimitInfo getSaleLimitInfo() {
        // Null here matches isSaleLimitInfo returning false.
        return null;
    }
    
    @Override
    public boolean isSaleLimitInfo() {
        return false;
    }
    
    @Override
    public ILoyaltyServiceType getServiceType() {
        return ILoyaltyServiceType.Default;
    }
}
