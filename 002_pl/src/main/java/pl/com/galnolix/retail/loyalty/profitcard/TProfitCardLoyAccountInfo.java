/*
 * Presents one loyalty-card lookup result through the shared loyalty account interface, reading
 * every value from the wrapped card info. Points come from the card balance, the customer name is
 * the customer code, and the message list is built from the card's error and marketing texts,
 * while photo, history and sale limits are reported as unavailable.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.ArrayList;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.loyalty.ALoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.TLoyaltyMessage;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

class TProfitCardLoyAccountInfo extends ALoyaltyAccountInfo {

    private final TProfitCardCardInfo cardInfo;

    TProfitCardLoyAccountInfo(TProfitCardCardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    @Override
    public String getServiceName(){
        return "ProfitCard";
    }

    @Override
    public String getCustomerName() {
        // Callers get the customer code here, not a personal name.
        return cardInfo.getCustomerCode();
    }

    @Override
    public String getCustomerCardCode() {
        return cardInfo.getCardCode();
    }

    @Override
    public JavaAwt_Image getCustomerPhoto(BlockingProgressListener progressMonitor) throws ELoyaltyException {
        return null;
    }

    @Override
    public boolean isCustomerPhoto() {
        return false;
    }

    @Override
    public boolean isPoints() {
        return true;
    }

    @Override
    public INumber getPoints() {
        return cardInfo.getCardBalance();
    }

    @Override
    public ILoyaltyMessage[] getMessage() {
        // The error message comes first, then the marketing message; when both are null the result
        // is an empty array, never null.
        ArrayList<ILoyaltyMessage> result = new ArrayList<>();
        if (cardInfo.getErrorMessage() != null) {
            result.add(new TLoyaltyMessage(false, true, false, cardInfo.getErrorMessage()));
        };
        if (cardInfo.getMarketingMsg() != null) {
            result.add(new TLoyaltyMessage(true, true, true, cardInfo.getMarketingMsg()));
        }
        return result.toArray(new ILoyaltyMessage[result.size()]);
    }

    @Override
    public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
        // Returns an empty iterator rather than null, so history readers can loop without a null
        // check.
        return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
    }

    @Override
    public boolean isSaleLimitInfo() {
        return false;
    }

    @Override
    public IStoreChainSaleLimitInfo getSaleLimitInfo() {
        return null;
    }

    @Override
    public ILoyaltyAccountInfo.ILoyaltyServiceType getServiceType() {
        return ILoyaltyAccountInfo.ILoyaltyServiceType.ProfitCard;
    }

    /**
     * True exactly when the lookup carried an error message, the same condition that adds the
     * error entry in getMessage.
     */
    boolean isError() {
        return cardInfo.getErrorMessage() != null;
    }
}
