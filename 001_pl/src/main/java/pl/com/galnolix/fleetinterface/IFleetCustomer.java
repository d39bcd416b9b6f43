/*
 * Read-only customer and card record returned in a card query answer. It covers identity, contact
 * and tax data, card validity, payment limits, fleet and contract, and vehicle and driver data. It
 * also gives mandatory-field flags, a PIN hash and lock states.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFleetCustomer {
	public static final String UTACustomerCardCode = "957324858603218374"; //$NON-NLS-1$
	
	String getCKU();
	String getID();
	String getCustomerCode();
	String getNameLong();
	String getNameShort();
	String getNip();
	String getCity();
	String getStreet();
	String getPostalCode();
	String getPhoneNo();
	String getEmail();
	IDateTime getCardValidThru();
	INumber getPaymentCurrentLimit();
	INumber getPaymentOfflineLimit();
	String getFleetName();
	String getContract();
	String getCarRegNo();
	String getCarDriverName();
	
	boolean getIsMandatoryCarRegNo();
	boolean getIsMandatoryCarDriverName();
	boolean getIsMandatoryCarCounterValue();

	String getPinHash();

	boolean getIsCardLocked();
	boolean getIsContractLocked();
}
