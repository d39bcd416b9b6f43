/*
 * Demo prepaid service that makes no real login or remote calls: logIn only stores the cashier
 * name and POS number, and createSession passes those, the printer, the shop info and this service
 * to a new demo session. It always reports itself active, allows one session at a time, offers no
 * extra functions and refuses product import.
 */
package pl.com.galnolix.prepaid.devices.demo;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

class TPrepaidServiceDemo implements IPrepaidService {

	private final IPrepaidPrinter printer;
	private final IShopInfo shopInfo;
	
	private String cashierName;
	private int posNo;
	
	TPrepaidServiceDemo(ISIngleSectionConfigParams aConfig, IPrepaidPrinter aPrinter, IShopInfo aShopInfo) {
		printer = aPrinter;
		shopInfo = aShopInfo;
	}

	@Override
	public String getNameUnique() {		
		return "Demo";
	}
	
	@Override
	public void logIn(String aUser, String aCashierName, String aPassword, int aPosNo)
			throws EPrepaidException {
		
		// A null cashier name throws NullPointerException here; the user and password are not
		// checked.
		cashierName = new String(aCashierName);
		posNo = aPosNo;
	}

	@Override
	public void logOff() {
	
	}

	@Override
	public IPrepaidSession createSession() {
		
		// If called before logIn, the session gets a null cashier name and POS number 0.
		return new TPrepaidSessionDemoPrepaid(this, printer, cashierName, posNo, shopInfo);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public boolean isMultipleSessionsAllowed() {
		
		return false;
	}

	@Override
	public boolean isActive() {
		
		return true;
	}

	@Override
	public String[] exFuncGetNames() {
		
		return new String[0];
	}

	@Override
	public String exFuncExecute(int aIndex) throws EPrepaidException {
		
		return "";
	}

	@Override
	public boolean isReadProductsAllowed() {
		
		return false;
	}

	@Override
	public IPrepaidProducts readProducts() throws EPrepaidException {
		
		throw new EPrepaidException("Import kodów doładowań nie jest obsługiwany");
	}

}
