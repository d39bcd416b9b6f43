package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Implementacja interfejsu ICustomerCardInfo identyfikująca kartę klienta wystawioną przez system kart flotowych
 *
 */
class TFleetCustomerCardInfo implements ICustomerCardInfo
{
	private final String cardCode;            //    kod karty
	private final String customerCode;        //    kod podmiotu
	private final String scannedCardCode;     //	kod zeskanowanej karty
	private final IDateTime validUntil;        //    data ważności karty klienta

	public TFleetCustomerCardInfo(String cardCode, String customerCode,
			String scannedCardCode, IDateTime validUntil) {
		this.cardCode = cardCode;
		this.customerCode = customerCode;
		this.scannedCardCode = scannedCardCode;
		this.validUntil = validUntil;
	}

	/**
	 * Returns the scanned card code, not the cardCode field, which is stored but never read here.
	 */
	@Override
	public String getCardCode()
	{
		return scannedCardCode;
	}

	@Override
	public String getCustomerCode()
	{
		return customerCode;
	}

	@Override
	public IDateTime getValidUntil()
	{
		return validUntil;
	}

	/**
	 * True only when an expiry date was supplied; a null validUntil means the card has no expiry.
	 */
	@Override
	public boolean isValidUntil()
	{
		return validUntil != null;
	}

}
