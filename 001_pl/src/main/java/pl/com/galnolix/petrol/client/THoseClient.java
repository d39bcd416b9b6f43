/*
 * Describes one dispenser hose and formats its display codes from the dispenser, hose and tank
 * numbers.
 */
package pl.com.galnolix.petrol.client;

import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

class THoseClient implements IDispenser.IDispenserHose {

	private int tankNumber;
	private int hoseNumber;
	private int dispenserNumber;

	/**
	 * counter becomes the hose number.
	 */
	THoseClient(int counter, int dispenserNumber, int tankNumber) {
		super();
		this.tankNumber = tankNumber;
		this.hoseNumber = counter;
		this.dispenserNumber = dispenserNumber;
	}

	THoseClient(UdrStruct udr) throws UdrException {
		super();
		this.tankNumber = udr.getFieldIntegerValue("tankNumber");
		this.hoseNumber = udr.getFieldIntegerValue("hoseNumber");
		this.dispenserNumber = udr.getFieldIntegerValue("dispenserNumber");
	}

	@Override
	public int getHoseNumber() {
		return hoseNumber;
	}

	@Override
	public int getTankNumber() {
		return tankNumber;
	}

	@Override
	public String getHoseCode() {
		// Dispenser numbers below 10 get one leading zero: dispenser 3, hose 2 gives 03-2, and
		// dispenser 10, hose 1 gives 10-1.
		return (dispenserNumber < 10 ? "0" : "")
				+ Integer.toString(dispenserNumber) + "-"
				+ Integer.toString(hoseNumber);
	}

	@Override
	public String getFuelTankCode() {
		// Tank 4 gives 04 and tank 12 gives 12.
		return (tankNumber < 10 ? "0" : "") + Integer.toString(tankNumber);
	}

	@Override
	public int getDispenserNumber() {
		return dispenserNumber;
	}

	/**
	 * Always returns null, so callers must handle a missing barcode.
	 */
	public String getFuelBarcode() {
		return null;
	}

}
