/*
 * Combines up to four independent loyalty services (M/platform, default, PC-Loyalty and
 * ProfitCard), any of which may be null, behind a single ILoyaltyService. Each session factory
 * asks every service that is present for its own session, adjusts the session's flags to fit the
 * combination, and wraps the results in a TManyLoyaltySession, also passing whether ProfitCard is
 * configured. The other calls either pass to each present service or take the first present one in
 * a fixed order. The services are set once in the constructor and never replaced.
 */
package pl.com.galnolix.retail.loyalty.many;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAsyncListener;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyService;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformCustomerSession;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformLoyaltyService;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyService;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Klasa obsługująca wiele niezależnych systemów lojalnościowych
 */
public class TManyLoyaltyService implements ILoyaltyService {

	/**
	 * Returned by getNameUnique as the identifier of the combined service.
	 */
	public static String NAME_MANY = "ManyLoyaltyService";
	
	/**
	 * Any of these four may be null; every method checks for null before use, except the
	 * default-service call inside the ProfitCard branch of createCustomerSession(String, boolean).
	 */
	private TMPlatformLoyaltyService locMPlatformLoyaltyService = null;
	private TDefaultLoyaltyService locDefaultLoyaltyService = null;
	private TPCLoyaltyService locPCLoyaltyService = null;
	private ILoyaltyService locProfitCardService = null;
		
	/**
	 * Konstruktor serwisu
	 */
	public TManyLoyaltyService(TMPlatformLoyaltyService mplatformLoyaltyService,
			TDefaultLoyaltyService defaultLoyaltyService,
			TPCLoyaltyService pcLoyaltyService,
			ILoyaltyService profitCardService)
	{
		this.locMPlatformLoyaltyService = mplatformLoyaltyService;
		this.locDefaultLoyaltyService = defaultLoyaltyService;
		this.locPCLoyaltyService = pcLoyaltyService;
		this.locProfitCardService = profitCardService;
	}
	
	@Override
	public ILoyaltyCustomerSession createDefaultCustomerSession() throws ELoyaltyException {
		TMPlatformCustomerSession mplatformSession = null;
		if (locMPlatformLoyaltyService != null)
		{
			// The cast requires the M/platform service to return a TMPlatformCustomerSession, or a
			// ClassCastException is thrown.
			mplatformSession = (TMPlatformCustomerSession)locMPlatformLoyaltyService.createDefaultCustomerSession();
			mplatformSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
		}
		
		TDefaultLoyaltyCustomerSession defaultSession = null;
		if (locDefaultLoyaltyService != null)
		{
			defaultSession = (TDefaultLoyaltyCustomerSession)locDefaultLoyaltyService.createDefaultCustomerSession();
			// The default session calculates rules on the subtotal only when M/platform runs
			// alongside it.
			if (locMPlatformLoyaltyService != null)
			{
				defaultSession.setRuleCalculateOnSubtotal(true);
			}
		}
		
		TPCLoyaltyCustomerSession pcSession = null;
		if (locPCLoyaltyService != null)
		{
			pcSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createDefaultCustomerSession();
			// A PC-Loyalty session always calculates rules on the subtotal, whichever services
			// accompany it.
			pcSession.setRuleCalculateOnSubtotal(true);
		}

		ILoyaltyCustomerSession profitCardSession = null;
		if (locProfitCardService != null)
		{
			profitCardSession = locProfitCardService.createDefaultCustomerSession();
		}
		
		// The last argument tells the combined session whether ProfitCard is configured,
		// independent of whether its session exists.
		return new TManyLoyaltySession( mplatformSession, defaultSession, pcSession, profitCardSession, locProfitCardService != null );
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(	String cardCode, boolean statelessOperation) {
		
		TMPlatformCustomerSession mplatformSession = null;
		if (locMPlatformLoyaltyService != null)
		{
			mplatformSession = (TMPlatformCustomerSession)locMPlatformLoyaltyService.createCustomerSession(cardCode, statelessOperation);
			mplatformSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
		}

		TPCLoyaltyCustomerSession pcSession = null;
		if (locPCLoyaltyService != null)
		{
			pcSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createCustomerSession(cardCode, statelessOperation);
			pcSession.setRuleCalculateOnSubtotal(true);
		}
		
		// With ProfitCard configured, the card code goes to ProfitCard and the default service
		// only gets a cardless default session; otherwise the default service receives the card
		// code.
		ILoyaltyCustomerSession profitCardSession = null;
		TDefaultLoyaltyCustomerSession defaultSession = null;
		if (locProfitCardService != null)
		{
			// Any exception from either call is printed and swallowed, so the combined session is
			// built from whichever sessions were assigned before the failure.
			try {
				profitCardSession = locProfitCardService.createCustomerSession(cardCode, statelessOperation);
				
				defaultSession = (TDefaultLoyaltyCustomerSession) locDefaultLoyaltyService.createDefaultCustomerSession();
				if (mplatformSession != null)
				{
					// The test here uses the M/platform session instead of the service; since that
					// session is set whenever the service exists, the outcome matches the other
					// factories.
					defaultSession.setRuleCalculateOnSubtotal(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (locDefaultLoyaltyService != null)
		{
			defaultSession = (TDefaultLoyaltyCustomerSession) locDefaultLoyaltyService.createCustomerSession(cardCode, statelessOperation);
			// Unlike the other factories, this branch sets subtotal calculation even without
			// M/platform.
			defaultSession.setRuleCalculateOnSubtotal(true);
		}
		
		return new TManyLoyaltySession( mplatformSession, defaultSession, pcSession, profitCardSession, locProfitCardService != null );
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(ICustomer customer) throws ELoyaltyException {
		
		TMPlatformCustomerSession mplatformSession = null;
		if (locMPlatformLoyaltyService != null)
		{
			mplatformSession = (TMPlatformCustomerSession)locMPlatformLoyaltyService.createCustomerSession(customer);
			mplatformSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
		}
		
		TDefaultLoyaltyCustomerSession defaultSession = null;
		if (locDefaultLoyaltyService != null)
		{
			defaultSession = (TDefaultLoyaltyCustomerSession)locDefaultLoyaltyService.createCustomerSession(customer);
			if (locMPlatformLoyaltyService != null)
			{
				defaultSession.setRuleCalculateOnSubtotal(true);
			}
		}
		
		TPCLoyaltyCustomerSession pcSession = null;
		if (locPCLoyaltyService != null)
		{
			pcSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createCustomerSession(customer);
			pcSession.setRuleCalculateOnSubtotal(true);
		}
		
		// ProfitCard gets no session when the customer is given as an object; null is passed in
		// its place, while the flag still reports whether it is configured.
		return new TManyLoyaltySession(mplatformSession, defaultSession, pcSession, null, locProfitCardService != null);
	}

	@Override
	public ILoyaltyCustomerSession createCustomerSession(
			IPinpad.IPinpadVerifyInfo pinpadKard, boolean statelessOperation)
			throws ELoyaltyException 
	{
		TMPlatformCustomerSession mplatformSession = null;
		if (locMPlatformLoyaltyService != null)
		{
			mplatformSession = (TMPlatformCustomerSession)locMPlatformLoyaltyService.createCustomerSession(pinpadKard, statelessOperation);
			mplatformSession.setAllowPosDiscount(isMplatformAllowPosDiscount());
		}
		
		TDefaultLoyaltyCustomerSession defaultSession = null;
		if (locDefaultLoyaltyService != null)
		{
			defaultSession = (TDefaultLoyaltyCustomerSession)locDefaultLoyaltyService.createCustomerSession(pinpadKard, statelessOperation);
			if (locMPlatformLoyaltyService != null)
			{
				defaultSession.setRuleCalculateOnSubtotal(true);
			}
		}
		
		TPCLoyaltyCustomerSession pcSession = null;
		if (locPCLoyaltyService != null)
		{
			pcSession = (TPCLoyaltyCustomerSession)locPCLoyaltyService.createCustomerSession(pinpadKard, statelessOperation);
			pcSession.setRuleCalculateOnSubtotal(true);
		}		
			
		// As with the customer-object factory, ProfitCard gets no session for pinpad card input.
		return new TManyLoyaltySession( mplatformSession, defaultSession, pcSession, null, locProfitCardService != null );
	}

	@Override
	public void setCouponPrinter(ICouponsPmtPrinter couponPrinter) {
		
		// The same printer goes to every present service.
		if (locDefaultLoyaltyService != null)
			locDefaultLoyaltyService.setCouponPrinter(couponPrinter);
		
		if (locPCLoyaltyService != null)
			locPCLoyaltyService.setCouponPrinter(couponPrinter);
		
		if (locMPlatformLoyaltyService != null)
			locMPlatformLoyaltyService.setCouponPrinter(couponPrinter);
		
		if (locProfitCardService != null)
			locProfitCardService.setCouponPrinter(couponPrinter);
	}

	@Override
	public ILoyaltyNewCustomerAction getActionForNewCustomer(UdrIdentifier id, ILoyaltyDiscountSetter discountSetter) {
		
		// The first present service in the order default, PC-Loyalty, M/platform decides;
		// ProfitCard is never consulted, and null comes back when none of the three exists.
		if (locDefaultLoyaltyService != null)
		{
			return locDefaultLoyaltyService.getActionForNewCustomer(id, discountSetter);
		}
		
		if (locPCLoyaltyService != null)
		{
			return locPCLoyaltyService.getActionForNewCustomer(id, discountSetter);
		}
		
		if (locMPlatformLoyaltyService != null)
		{
			return locMPlatformLoyaltyService.getActionForNewCustomer(id, discountSetter);
		}
		
		return null;
	}

	@Override
	public IPinpad getPinpad() {
		// M/platform's pinpad takes priority over ProfitCard's.
		if (locMPlatformLoyaltyService != null)
		{
			return locMPlatformLoyaltyService.getPinpad();
		}
		else
		if (locProfitCardService != null)
		{
			return locProfitCardService.getPinpad();
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean isCardCodeSupported(String cardCode) {
		
		// Accepts every card code; the code is not checked against any of the underlying services.
		return true;
	}

	@Override
	public String getNameUnique() {
		return NAME_MANY;
	}

	@Override
	public String getNameTitle() {
		// The pairs are tested in order, so with default, PC-Loyalty and M/platform all present
		// the first title wins; any other combination gives an empty title.
		if ((locDefaultLoyaltyService != null ) && (locMPlatformLoyaltyService != null))
			return "System lojalnościowy Domyślny i M/platform";
		else
		if ((locPCLoyaltyService != null ) && (locMPlatformLoyaltyService != null))
			return "System lojalnościowy PC-Loyalty i M/platform";
		else
		if ((locDefaultLoyaltyService != null ) && (locProfitCardService != null))
			return "System lojalnościowy Domyślny i ProfitCard";
		else
			return "";
	}

	@Override
	public void dispose() {
		// Only PC-Loyalty is disposed; the other services are left as they are.
		if (locPCLoyaltyService != null)
		{
			locPCLoyaltyService.dispose();
		}
	}

	@Override
	public void printCoupon( ICouponsPmtCoupon[] ownSavedCoupons, int kartId, int vouchersId ) throws ECouponsException {
		// Default prints before PC-Loyalty; if the default service throws, PC-Loyalty is not
		// called.
		if (locDefaultLoyaltyService != null)
		{
			locDefaultLoyaltyService.printCoupon(ownSavedCoupons, kartId, vouchersId);
		}		
		if (locPCLoyaltyService != null)
		{
			locPCLoyaltyService.printCoupon(ownSavedCoupons, kartId, vouchersId);
		}
	}

	/**
	 * The listener is ignored and not passed to any underlying service.
	 */
	@Override
	public void setLoyaltyAsyncListener(ILoyaltyAsyncListener asyncListener) {
		//brak implementacji
	}

	@Override
	public void printCouponsAndVouchersOnline(ICouponsPmtCoupon[] ownSavedCoupons, int vouchersId) throws ECouponsException {

		// Only PC-Loyalty handles online coupons and vouchers; without it the call does nothing.
		if (locPCLoyaltyService != null) 
			locPCLoyaltyService.printCouponsAndVouchersOnline(ownSavedCoupons, vouchersId);
	}

	/**
	 * @return Zwraca obiekt PC-loyalty
	 */
	public TPCLoyaltyService getPCLoyaltyService() {
		return locPCLoyaltyService;
	}
	
	/**
	 * @return Zwraca obiekt M/platform
	 */
	public TMPlatformLoyaltyService getMPlatformLoyaltyService() {
		return locMPlatformLoyaltyService;
	}
	
	/**
	 * @return Zwraca obiekt ProfitCard
	 */
	public ILoyaltyService getProfitCardService() {
		return locProfitCardService;
	}

	/**
	 * Metoda określa czy sesja M/platform ma zezwalać na rabatowanie pozycji
	 * 
	 * @return true, jeżeli rabatowanie pozycji jest dozwolone
	 */
	private boolean isMplatformAllowPosDiscount() {

		// True only when exactly M/platform and ProfitCard are configured; for example, adding the
		// default service turns item discounts off in the M/platform session.
		if ((locMPlatformLoyaltyService != null) && (locProfitCardService != null) && (locPCLoyaltyService == null) && (locDefaultLoyaltyService == null))
		{
			// Przypadek jeżeli M/platform i Profitcard są używane same
			return true;
		}
		else
			return false;
	}
}
