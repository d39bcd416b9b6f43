/*
 * Builds a unit name for kg with a null identifier and the value -3, then prints how that unit
 * formats and rounds the number 2.0, followed by its base fraction.
 */
package test;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.unitname.TRetailUnitNameFactory;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TestUnitName {

	public static void main(String[] args) {

		IUnitName unitName = TRetailUnitNameFactory.createUnitName(UdrFactory.createNullIdentifier()
				, "kg", -3);

		INumber valName;
		String valName2;
		INumber valName3;
		valName = TNumbersFactory.createNumber("2.0");
		System.out.println("Liczba: " + valName.toString());

		valName2 = unitName.numberToString(valName, true);

		System.out.println("numberToString: " + valName2);

		// The same 2.0 goes to both numberToString and round, so the printed lines can be compared
		// with the base fraction printed last.
		valName3 = unitName.round(valName);

		System.out.println("round: " + valName3.toString());
		System.out.println("baseFraction: " + unitName.getBaseFraction().toString());
	}

}
