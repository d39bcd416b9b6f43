/*
 * Holds one tank's description for the petrol client: fuel barcode, name, number, capacity, fuel
 * density and whether a conversion array is assigned. It is built either from explicit values,
 * which keep the density at 800 with the density flag false, or from a UdrStruct record read field
 * by field. Afterwards it is only read through the ITank getters.
 */
package pl.com.galnolix.petrol.client;

import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TTankClient implements ITank {

	private  String barcode = "";
	private  String name = "";
	private  int    number = 0;
	private  INumber capacity = TNumbersFactory.ZERO;
	private  INumber density = TNumbersFactory.createNumber(800);
	private  boolean isFuelDestiny = false;
	private boolean assignedConversionArray = false;

	TTankClient(String barcode, String name, int number, INumber capacity, boolean assignedConversionArray ) {
		super();
		this.barcode = barcode;
		this.name = name;
		this.number = number;
		this.capacity = capacity;
		this.assignedConversionArray = assignedConversionArray;
	}

	TTankClient(UdrStruct val) throws UdrException {
		this.barcode = val.getFieldStringValue("barcode");
		this.name = val.getFieldStringValue("name");
		this.number = val.getFieldIntegerValue("number");
		this.capacity = TNumbersFactory.createNumber(val.getFieldBigDecimalValue("capacity"));
		// Density is taken from "destiny" and then from "Density", so when both are present the
		// later one wins; the flag is set only for a positive value, e.g. 0 is kept as the density
		// but isFuelDensity reports false.
		if (val.hasField("destiny") && val.getFieldObjectValue("destiny") != null) {
			this.density = TNumbersFactory.createNumber(val.getFieldBigDecimalValue("destiny"));
			this.isFuelDestiny = density .isPositive();;
		}
		if (val.hasField("Density") && val.getFieldObjectValue("Density") != null) {
			this.density = TNumbersFactory.createNumber(val.getFieldBigDecimalValue("Density"));
			this.isFuelDestiny = density .isPositive();;
		}
		if( val.hasField("AssignedConversionArray") )
			this.assignedConversionArray = val.getFieldBooleanValue("assignedConversionArray");
	}
	
	@Override
	public String getFuelBarcode() {
		return this.barcode;
	}

	@Override
	public String getFuelTankCode() {
		// Pads single-digit numbers to two characters, e.g. 7 gives "07" while 12 gives "12".
		return (this.number < 10 ? "0" : "")+this.number;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public int getNumber() {
		return this.number;
	}

	@Override
	public INumber getCapacity() {
		return this.capacity;
	}

	@Override
	public INumber getFuelDensity() {
		return density;
	}

	@Override
	public boolean isFuelDensity() {
		return this.isFuelDestiny;
	}

	@Override
	public boolean isAssignedConversionArray() {
		return assignedConversionArray;
	}
}
