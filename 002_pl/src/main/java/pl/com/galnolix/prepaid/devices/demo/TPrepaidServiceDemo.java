/*
 * Demo implementation of both the prepaid and the bill service interfaces. logIn stores the
 * cashier name and the POS number. Each session-creation call passes these, together with the
 * printer and shop info, into a new TPrepaidSessionDemoPrepaid. Call logIn first, or sessions
 * receive a null name and POS 0. Product import is switched off, and no extra functions are
 * offered.
 */
package pl.com.galnolix.prepaid.devices.demo;

import java.awt.Image;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

class TPrepaidServiceDemo implements IPrepaidService.IPrepaidServicePrepaid, IPrepaidService.IPrepaidServiceBill {

	private final IPrepaidPrinter printer;
	private final IShopInfo shopInfo;
	private String cashierName;
	private int posNo;

	TPrepaidServiceDemo(ISIngleSectionConfigParams configSection, IPrepaidPrinter printer, IShopInfo shopInfo) {
		this.printer = printer;
		this.shopInfo = shopInfo;
	}

	@Override
	public String getNameUnique() {
		return "Demo";
	}

	@Override
	public void logIn(String shopPrefix, int shopNo, String cashierName, String cashierPassword, int posNo) throws EPrepaidException {
		// Keeps a copy of the cashier name for later sessions; a null name throws
		// NullPointerException here.
		this.cashierName = new String(cashierName);
		this.posNo = posNo;
	}

	@Override
	public void logOff() {
	}

	@Override
	public IPrepaidSession.IPrepaidSessionBill createBillSession() throws EPrepaidException {
		// A bill session is built from the same session class as a prepaid session.
		return new TPrepaidSessionDemoPrepaid(this, printer, cashierName, posNo, shopInfo);
	}

	@Override
	public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession() throws EPrepaidException {
		return new TPrepaidSessionDemoPrepaid(this, printer, cashierName, posNo, shopInfo);
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isActive() {
		// Always active, with no check of any connection or login state.
		return true;
	}

	@Override
	public Image getServiceIcon() {
		return null;
	}

	@Override
	public boolean isReadProductsAllowed() {
		// Reports false, so callers should not call readProducts, which always throws.
		return false;
	}

	@Override
	public IPrepaidProducts readProducts() throws EPrepaidException {
		throw new EPrepaidException("Import kodów doładowań nie jest obsługiwany");
	}
	
	@Override
	public String[] exFuncGetNames() {
		// An empty array means no function index is valid; exFuncExecute returns an empty string
		// for any index.
		return new String[] {};
	}

	@Override
	public String exFuncExecute(int funcIndex) throws EPrepaidException {
		return "";
	}
	

}
