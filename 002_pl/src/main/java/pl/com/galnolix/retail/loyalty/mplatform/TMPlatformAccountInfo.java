/*
 * Builds a read-only loyalty account view from a customer card, a customer name and a data
 * provider. Points and transaction history are not stored here: each call asks the provider for
 * them by the card's customer code. A null card gives an empty card code, zero points and an empty
 * history, and the provider is not called. Photo and sale-limit features report themselves as
 * unsupported.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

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

class TMPlatformAccountInfo extends ALoyaltyAccountInfo implements ILoyaltyAccountInfo {
	
	private ICustomerCard locCard;
	private String locName;
	private IDefaultLoyaltyServiceDataProvider locDataProv;

	public TMPlatformAccountInfo(ICustomerCard card, String name, IDefaultLoyaltyServiceDataProvider dataProv) {
		locCard = card;
		locName = name;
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
	public INumber getPoints() {
		// Without a card there is no customer code to query, so zero is returned.
		if (locCard == null)
			return TNumbersFactory.ZERO;
		return locDataProv.readPointsByCard(locCard.getCustomerCode());
	}

	@Override
	public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
		if (locCard == null)
			return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {});
		// Any exception from the provider, checked or runtime, is wrapped with its message and
		// cause, so callers only have to handle ELoyaltyException.
		try {
			return locDataProv.readLoyaltyTransactionsHistory(locCard.getCustomerCode());
		} catch (Exception e) {
			throw new ELoyaltyException(e.getMessage(), e);
		}
	}

	@Override
	public boolean isPoints() {
		return false;
	}

	@Override
	public String getServiceName() {
		return "System lojalno\u015bciowy M/platform";
	}

	@Override
	public JavaAwt_Image getCustomerPhoto(BlockingProgressListener locLock) throws ELoyaltyException {
		// Always throws; isCustomerPhoto returns false so callers can check before asking for a
		// photo.
		throw new ELoyaltyException("System lojalno\u015bciowy M/platform nie obs\u0142uguje zdj\u0119cia klienta");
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
