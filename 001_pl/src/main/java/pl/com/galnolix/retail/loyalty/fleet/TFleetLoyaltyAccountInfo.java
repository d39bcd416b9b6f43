/*
 * Presents a fleet card customer to the loyalty layer as account information. The full constructor
 * prepares two display messages: first what the customer may buy, as PC-Flota restriction groups
 * or as UTA groups derived from the pinpad's service codes, and then the current payment limit.
 * The customer-only constructor leaves every fleet source null and adds no messages. Most fleet
 * getters read from fleetCustomer, while the plate and mileage prefer or need pinpadVerifyInfo,
 * and each falls back to an empty string, zero or false when its source is null. Points and
 * history are reported empty, and no photo or sale limit is given.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import java.util.ArrayList;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.fleetinterface.IFleetCustomer;
import pl.com.galnolix.fleetinterface.IFleetRestriction;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.TLoyaltyMessage;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/********************************************************************************************************
 * Implementacja interfejsu ILoyaltyAccountInfo dla systemów kart flotowych (PC-Flota, UTA)
 *
 ********************************************************************************************************/
class TFleetLoyaltyAccountInfo implements ILoyaltyAccountInfo
{
	// Parametry serwisu systemu flotowego
	private final String customerCode;            //    kod klienta - podmiotu
	private final ICustomer customer;             //    klient
	private final IFleetCustomer fleetCustomer;
	private final IFleetRestriction fleetRestriction;
	private final IPinpad.IPinpadVerifyInfo pinpadVerifyInfo;
	private final TFleetLoyaltyService.FleetType fleetType;

	/**
	 * fleetRestriction for PC-Flota, pinpadVerifyInfo for UTA and fleetCustomer for the limit are
	 * used without a null check, so the caller must supply them. fleetType must be PCFlota or UTA;
	 * any other value throws RuntimeException before any message is added.
	 */
	TFleetLoyaltyAccountInfo(TFleetLoyaltyService.FleetType fleetType,
			String cardCode, String customerCode, ICustomer customer, IFleetCustomer fleetCustomer,
			IFleetRestriction fleetRestriction, IPinpad.IPinpadVerifyInfo pinpadVerifyInfo)
	{
		this.customerCode = customerCode;
		this.customer = customer;
		this.fleetCustomer = fleetCustomer;
		this.fleetRestriction = fleetRestriction;
		this.pinpadVerifyInfo = pinpadVerifyInfo;
		this.fleetType = fleetType;

		String s;
		
		// Joins the group names with ", " and trims the trailing separator, so groups Fuel and Oil
		// give "Fuel, Oil"; with no groups the list is empty.
		if (fleetType == TFleetLoyaltyService.FleetType.PCFlota) {
			// PC-Flota
			StringBuilder sb = new StringBuilder();
			for(IFleetRestriction.IFleetRestrictionGroup frg : fleetRestriction.getGroups())
				sb.append(frg.getGroupName()).append(", ");
			if (sb.toString().endsWith(", "))
				sb.delete(sb.length() - 2, sb.length());
			s = String.format("Ten klient może na kartę flotową kupować towary z asortymentów: %s",
					sb.toString());
		} else
			if (fleetType == TFleetLoyaltyService.FleetType.UTA) {
				// UTA
				final int sc1 = TTools.parseInt(pinpadVerifyInfo.getRestrictionLevel1(), -1);
				final int sc2 = TTools.parseInt(pinpadVerifyInfo.getRestrictionLevel2(), -1);
				final String uta_groups = TFleetLoyaltyUTAProducts.getInstance().getAllowedGroups(sc1, sc2);
				// An empty result means no UTA group is allowed, so the message lists both service
				// codes instead of group names.
				if (uta_groups.length() == 0)
					s = String.format("Klient nie jest upoważniony do zakupu z żadnej z grup UTA!\nService code 1: %s\nService code 2: %s",
							pinpadVerifyInfo.getRestrictionLevel1(), pinpadVerifyInfo.getRestrictionLevel2());
					else
						s = String.format("Ten klient może dokonywać zakupów z następujących grup UTA:\n%s", uta_groups);
			}
			else
				throw new RuntimeException("Niezidentyfikowany typ serwisu: "+fleetType.toString());
		// The restriction text is added before the limit, so getMessage returns it first.
		msg.add(new TLoyaltyMessage(false, true, false, s));
		
		// Formatted with the pattern "0.00" and the zł suffix, so even a whole-number limit shows
		// two decimal places.
		s = String.format("Limit: %szł", this.fleetCustomer.getPaymentCurrentLimit()
				.toStringFormatted("0.00"));
		msg.add(new TLoyaltyMessage(true, false, false, s));
	}

	/**
	 * Used where no fleet data exists: with fleetType null, getServiceName returns "" and every
	 * fleet getter falls back to its empty default. customer must still be non-null for
	 * getCustomerName.
	 */
	TFleetLoyaltyAccountInfo(ICustomer customer)
	{
		this.customerCode = "";
		this.customer = customer;
		this.fleetCustomer = null;
		this.fleetRestriction = null;
		this.pinpadVerifyInfo = null;
		this.fleetType = null;
	}

	@Override
	public String getCustomerCardCode()
	{
		return customerCode;
	}

	@Override
	public String getCustomerName()
	{
		return customer.getName();
	}

	/**
	 * Declared after the constructors but initialized before any constructor body runs, so msg is
	 * ready when the full constructor adds to it.
	 */
	private final ArrayList<ILoyaltyMessage> msg = new ArrayList<ILoyaltyMessage>();

	@Override
	public ILoyaltyMessage[] getMessage()
	{	
		// Returns a new array on each call, so callers cannot change the stored list through it.
		return msg.toArray(new ILoyaltyMessage[msg.size()]);
	}

	@Override
	public boolean isPoints()
	{
		return false;
	}

	@Override
	public INumber getPoints()
	{
		return TNumbersFactory.ZERO;
	}

	@Override
	public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException
	{
		return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
	}

	@Override
	public boolean isFleetName()
	{
		return fleetCustomer != null;
	}

	@Override
	public String getFleetName()
	{
		if (fleetCustomer != null)
			return fleetCustomer.getFleetName();
		return "";
	}

	@Override
	public boolean isFleetContract()
	{
		return fleetCustomer != null;
	}

	@Override
	public String getFleetContract()
	{
		if (fleetCustomer != null)
			return fleetCustomer.getContract();
		return "";
	}

	@Override
	public boolean isFleetPaymentCurrentLimit()
	{
		return fleetCustomer != null;
	}

	@Override
	public INumber getFleetPaymentCurrentLimit()
	{
		if (fleetCustomer != null)
			return fleetCustomer.getPaymentCurrentLimit();
		return TNumbersFactory.ZERO;
	}

	@Override
	public boolean isFleetCarDriverName()
	{
		return fleetCustomer != null;
	}

	@Override
	public String getFleetCarDriverName()
	{
		if (fleetCustomer != null)
			return fleetCustomer.getCarDriverName();
		return "";
	}

	@Override
	public boolean isFleetCarLicencePlate()
	{
		return fleetCustomer != null || pinpadVerifyInfo != null;
	}

	@Override
	public String getFleetCarLicencePlate()
	{
		// The pinpad's plate is used when it is non-empty; otherwise the plate from fleetCustomer
		// is used.
		if (pinpadVerifyInfo != null)
			if (pinpadVerifyInfo.getCarLicensePlateNo().length() != 0)
				return pinpadVerifyInfo.getCarLicensePlateNo();
		if (fleetCustomer != null)
			return fleetCustomer.getCarRegNo();
		return "";
	}

	@Override
	public boolean isFleetCarMileage()
	{
		// Only pinpadVerifyInfo supplies a counter value; with only fleetCustomer set, the getter
		// below returns an empty string.
		return fleetCustomer != null || pinpadVerifyInfo != null;
	}

	@Override
	public String getFleetCarMileage()
	{
		if (pinpadVerifyInfo != null)
			return String.valueOf(pinpadVerifyInfo.getCarCounterValue());
		return "";
	}

	@Override
	public String getServiceName() {
		// A null fleetType marks an object built by the customer-only constructor.
		if (this.fleetType == null) return "";
		switch (fleetType) {
		case PCFlota: return "PC-Flota";
		case UTA: return "UTA";
		}
		// Reached only for a FleetType value other than PCFlota and UTA.
		return "?";
	}

	@Override
	public boolean getIsFleetMandatoryCarRegNo() {
		if (this.fleetCustomer != null) 
			return this.fleetCustomer.getIsMandatoryCarRegNo();
		return false;
	}

	@Override
	public boolean getIsFleetMandatoryCarDriverName() {
		if (this.fleetCustomer != null)
			return this.fleetCustomer.getIsMandatoryCarDriverName();
		return false;
	}

	@Override
	public boolean getIsFleetMandatoryCarCounterValue() {
		if (this.fleetCustomer != null)
			return this.fleetCustomer.getIsMandatoryCarCounterValue();
		return false;
	}

	@Override
	public JavaAwt_Image getCustomerPhoto(BlockingProgressListener progressListener)
			throws ELoyaltyException {
		// Always throws; it is paired with isCustomerPhoto, which returns false.
		throw new ELoyaltyException();
	}

	@Override
	public boolean isCustomerPhoto() {
		return false;
	}

	@Override
	public ILoyaltyServiceType getServiceType() {
		// The same value is returned for both fleet types; getServiceName is where PC-Flota and
		// UTA differ.
		return ILoyaltyServiceType.PCFlota;
	}

	@Override
	public IStoreChainSaleLimitInfo getSaleLimitInfo() {
		// Null goes together with isSaleLimitInfo returning false.
		return null;
	}

	@Override
	public boolean isSaleLimitInfo() {
		return false;
	}

}
