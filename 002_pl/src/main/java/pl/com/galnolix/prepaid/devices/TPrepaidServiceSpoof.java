/*
 * Stands in for a disabled top-up and bill-payment service. It implements both service interfaces
 * and is returned by createSpoof in both service factories, so one object can fill either slot.
 * Lifecycle calls do nothing. It reports itself inactive, with no extra functions and no icon.
 * Every attempt to open a session or import products throws EPrepaidException.
 */
package pl.com.galnolix.prepaid.devices;

import java.awt.Image;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;

class TPrepaidServiceSpoof
        implements IPrepaidService.IPrepaidServicePrepaid,
        IPrepaidService.IPrepaidServiceBill {

	@Override
	public String getNameUnique() {
		return "Spoof";
	}

	@Override
	public void logIn(String tdsn, int connectTimeout, String secretKey, String agentName, int version)
	        throws EPrepaidException {
		// NOP
	}

	@Override
	public void logOff() {
		// NOP
	}

	@Override
	public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession()
	        throws EPrepaidException {
		// Throws instead of returning null, so a caller that skips isActive gets a readable error.
		throw new EPrepaidException("Obsługa doładowań nie jest włączona.");
	}

	@Override
	public IPrepaidSession.IPrepaidSessionBill createBillSession()
	        throws EPrepaidException {
		throw new EPrepaidException("Obsługa zapłaty za rachunki nie jest włączona.");
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public String[] exFuncGetNames() {
		return new String[]{};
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

	@Override
	public Image getServiceIcon() {
		return null;
	}
}
