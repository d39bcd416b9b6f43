/*
 * Prints the running JVM's vendor and version, then parses two INumber values from decimal strings
 * and prints the result of rounding each with UP and with DOWN.
 */
package test;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TestNumber {
	public static void main(String[] args) {
		System.out.println(System.getProperty("java.vendor"));
		System.out.println(System.getProperty("java.version"));
		
		INumber x = TNumbersFactory.createNumber("1.00");
		INumber y = TNumbersFactory.createNumber("0.99");
		
		System.out.println("x up = " + x.round(2, INumber.ROUNDING_MODE.UP).toString());
		System.out.println("y up = " + y.round(1, INumber.ROUNDING_MODE.UP).toString());
		// The negative precision argument goes to round unchanged; INumber decides what a negative
		// value selects.
		System.out.println("x down = " + x.round(-2, INumber.ROUNDING_MODE.DOWN).toString());
		System.out.println("y down = " + y.round(-2, INumber.ROUNDING_MODE.DOWN).toString());
		
	}

}
