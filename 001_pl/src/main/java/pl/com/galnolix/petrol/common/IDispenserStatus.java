/*
 * Read-only snapshot of one dispenser: its status, the fuel, amount, price and payment of the
 * current sale, work time, hose and tank codes, an error text and an optional fuel temperature.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Stan dystrybutora pobrany z centrali Stela
 *
 */
public interface IDispenserStatus {

	/**
	 * Status values for a dispenser; the sales queue reuses this enum for each active sale.
	 */
	enum DispenserStatus {
		READY,
		WORK,
		FORCE_LOCK,
		LOCK,
		ERROR,
		ERROR_CONNECT,
		RESERVED
	}

	
	DispenserStatus getStatus();
	IFuel getFuel();
	INumber getFuelAmount();
	INumber getFuelPrice();
	INumber getPayment();
	int getWorkTime();
	int getDispenserNumber();
	String getErrorMsg();
	String getHoseCode();
	String getFuelTankCode();
	boolean isFuelTempAvailable();
	INumber getFuelTemperature();
	String getBookingPosid();
}
