/*
 * Builds the Globsoft loyalty service. The constructor picks an exporter for the transport named
 * by the "Medium" config entry, and all customer sessions created later share that one exporter
 * and the UI toolkit. Session creation does not depend on the identifier, card or customer
 * supplied. dispose hands clean-up to the exporter. The pinpad is a spoof instance, and the coupon
 * and listener hooks do nothing.
 */
package pl.com.galnolix.retail.loyalty.globsoft;

import pl.com.galnolix.appbasegui.IUiToolkitBase;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.TFactoryPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAsyncListener;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TGlobsoftLoyaltyService implements ILoyaltyService {

	private final IUiToolkitBase ui;
	private final IEventJournal log;
	private final ISIngleSectionConfigParams cfgParams;
	/**
	 * Created once per service by the pinpad factory's spoof method; getPinpad returns this same
	 * instance on every call.
	 */
	private final IPinpad pinpad = TFactoryPinpad.createPinpadSpoof();
	private final AGlobsoftExporter exporter;
	
	TGlobsoftLoyaltyService(IUiToolkitBase aUi, String aDeviceName, ISerialPort aSerialPort, 
			ISIngleSectionConfigParams aCfgParams, IEventJournal aLog) throws ELoyaltyException {
		ui = aUi;
		cfgParams = aCfgParams;
		// Wraps the caller's journal with the type "GST", and this wrapped journal is passed to
		// whichever exporter is built.
		log = EventJournalFactory.createTypeDependentEventJournal("GST", aLog);
		
		// "RS232" is used when the entry is absent. The comparisons below use exact equals, so a
		// different case such as "tcpip" does not match.
		String medium = cfgParams.readParamAsStringWithDefault("Medium", "RS232");
		
		// Each transport takes different inputs: RS232 uses the serial port, TCPIP only the
		// config, and USBHID the device name. The inputs it does not take are ignored.
		if(medium.equals("RS232"))
			exporter = new TGlobsoftExporterRS232(aSerialPort, cfgParams, log);
		else if(medium.equals("TCPIP"))
			exporter = new TGlobsoftExporterTCPIP( cfgParams,log);
		else if(medium.equals("USBHID"))
			exporter = new TGlobsoftExporterUSBHID(aDeviceName, cfgParams, log);
		else
			throw new ELoyaltyException("Globsoft. Nieprawidłowy parametr \"Medium\": " + medium +".\nPrawidłowe wartości to: RS232, TCPIP lub USBHID.");
	}

	/**
	 * Gives discount level 0, a zero rate and no messages, and never requests a new customer.
	 */
	class TGlobsoftNewCustomerAction implements ILoyaltyNewCustomerAction {

		public int getDiscountLevel() {
			return 0;
		}

		public INumber getDiscountRate() {
			return TNumbersFactory.ZERO;
		}

		public ILoyaltyMessage[] getMessage() {
			return new ILoyaltyMessage[] {};
		}

		public boolean requestNewCustomer() {
			return false;
		}
		
	}
	
	public ILoyaltyCustomerSession createCustomerSession(String anUserIdentifier,
			boolean anUserIdentifierSupported) {
		// The identifier and its supported flag are not read; every call returns a new session
		// sharing this service's exporter.
		return new TGlobsoftCustomerSession(exporter, ui);
	}

	public ILoyaltyCustomerSession createCustomerSession(IPinpad.IPinpadVerifyInfo pinpadVerifyInfo, boolean anUserIdentifierSupported) throws ELoyaltyException {
		// Passes the card PAN as the identifier, so the result is the same kind of session as the
		// other overloads.
		return createCustomerSession(pinpadVerifyInfo.getCardPAN(), anUserIdentifierSupported);
	}
	
	public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
		return new TGlobsoftCustomerSession(exporter, ui);
	}

	public ILoyaltyCustomerSession createDefaultCustomerSession()
			throws ELoyaltyException {
		return new TGlobsoftCustomerSession(exporter, ui);
	}

	public void dispose() {
		// Sessions created earlier hold this same exporter instance.
		exporter.dispose();
	}

	public ILoyaltyNewCustomerAction getActionForNewCustomer(
			UdrIdentifier saleTransactionId, ILoyaltyDiscountSetter discountSetter) {
		return new TGlobsoftNewCustomerAction();
	}

	public IPinpad getPinpad() {
		return pinpad;
	}

	public boolean isCardCodeSupported(String cardCode) {
		// Any card code is accepted, including an empty one.
		return true;
	}
	
	public String getNameTitle() {
		return "System lojalnościowy Globsoft";
	}

	@Override
	public String getNameUnique() {
		return "GlobsoftLoyalty";
	}

	
	/**
	 * The printer, coupon printing and async listener calls ignore their arguments and never
	 * throw.
	 */
	@Override
	public void setCouponPrinter(ICouponsPmtPrinter printer) {
	}

	@Override
	public void printCoupon(ICouponsPmtCoupon[] coupons, int usageCounter, int pruningPoints) throws ECouponsException {
	}

	@Override
	public void setLoyaltyAsyncListener(ILoyaltyAsyncListener asyncListener) {
		
	}

	@Override
	public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] couponsAndVouchers,	int pruningPoints) throws ECouponsException {
		
	}
}
