/*
 * Presents one customer card's account in the online loyalty service, built from a controller, a
 * local data provider, the card and a customer name. Points are read online using the customer
 * code without leading zeros. If that call throws, points come from the local provider using the
 * full customer code. History always comes from the local provider. Customer photos and sale
 * limits are reported as unsupported.
 */
package pl.com.galnolix.retail.loyalty.pcl;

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

public class TPCLoyaltyAccountInfo extends ALoyaltyAccountInfo implements ILoyaltyAccountInfo {

    protected ICustomerCard locCard;
    private String locName = "";
    protected TPCLoyaltyOnlineControler pcLoyaltyOnlineController;
    protected IDefaultLoyaltyServiceDataProvider locDataProv = null;


    /**
     * Arguments are stored as given. A null card is allowed: code, points and history then fall
     * back to empty or zero values.
     */
    public TPCLoyaltyAccountInfo(
            TPCLoyaltyOnlineControler pcLoyaltyOnlineController,  IDefaultLoyaltyServiceDataProvider locDataProv, ICustomerCard locCard, String locName) {
        this.locCard = locCard;
        this.locName = locName;
        this.pcLoyaltyOnlineController = pcLoyaltyOnlineController;
        this.locDataProv = locDataProv;

    }

    @Override
    public ILoyaltyServiceType getServiceType() {
        return ILoyaltyServiceType.PCLoyalty;
    }

    @Override
    public String getCustomerCardCode() {
        if (locCard == null) {
            return "";
        } else {
            return locCard.getCardCode();
        }
    }

    @Override
    public String getCustomerName() {
        return locName;
    }

    @Override
    public INumber getPoints() {
        // A missing card or an empty card code yields zero without contacting the service.
        if ((locCard == null) || (locCard.getCardCode().length() == 0))
            return TNumbersFactory.ZERO;
        try {
            // A null result from the controller also lands in the catch, as a NullPointerException
            // on getPoints.
            return pcLoyaltyOnlineController.readCardInfoFromService(locCard.getCustomerCodeWithoutLeadingZeros()).getPoints();
        } catch (Exception e) {
            // The trace is printed and nothing is rethrown, so callers cannot tell online points
            // from local ones.
            e.printStackTrace();
            // usluga niedostepna - punkty z lokalnych danych
            return locDataProv.readPointsByCard(locCard.getCustomerCode());
        }
    }

    @Override
    public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
        if (locCard == null) {
            // With no card this returns an empty iterator instead of throwing.
            return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
        } else {
            try {
                return locDataProv.readLoyaltyTransactionsHistory(locCard.getCustomerCode());
            } catch (Exception e) {
                // Any provider failure is wrapped, so callers see only ELoyaltyException.
                throw new ELoyaltyException(e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean isPoints() {
        return true;
    }

    @Override
    public String getServiceName() {
        return "System lojalnościowy PC-Loyalty online";
    }

    @Override
    public JavaAwt_Image getCustomerPhoto(BlockingProgressListener listener) throws ELoyaltyException {
        // This always throws. isCustomerPhoto returns false so callers can check before calling.
        throw new ELoyaltyException("System lojalnościowy PC-Loyalty online nie obsługuje zdjęcia klienta");
    }

    @Override
    public boolean isCustomerPhoto() {
        return false;
    }

    @Override
    public IStoreChainSaleLimitInfo getSaleLimitInfo() {
        // No sale limit data is available, matching isSaleLimitInfo returning false.
        return null;
    }

    @Override
    public boolean isSaleLimitInfo() {
        return false;
    }
}
