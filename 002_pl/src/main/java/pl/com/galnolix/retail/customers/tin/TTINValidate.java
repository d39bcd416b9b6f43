/*
 * Offline test of a NIP string's check digit, computed locally without calling TTINService.
 */
package pl.com.galnolix.retail.customers.tin;

import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTINValidate {

	/**
	 * Expects at least ten characters, each a digit. Fewer throws StringIndexOutOfBoundsException,
	 * a non-digit among the first ten throws NumberFormatException, and characters after the tenth
	 * are ignored, so separators must be removed first.
	 */
	public static boolean checkTIN_PL(String aParamNrNIP) {
        int ctrlNumber = 0;
        int sumCtrlNumber = 0;
        aParamNrNIP.charAt(0);

		// suma kontrolna: cyfry 1-9 mnożone przez wagi 6,5,7,2,3,4,5,6,7,
		// reszta z dzielenia przez 11 musi być równa ostatniej cyfrze
		sumCtrlNumber = sumCtrlNumber + Integer.valueOf(String.valueOf(aParamNrNIP.charAt(0))).intValue()*6
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(1))).intValue()*5
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(2))).intValue()*7
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(3))).intValue()*2
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(4))).intValue()*3
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(5))).intValue()*4
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(6))).intValue()*5
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(7))).intValue()*6
									+ Integer.valueOf(String.valueOf(aParamNrNIP.charAt(8))).intValue()*7;
        // For 1234563218 the weighted sum is 118, and 118 mod 11 is 8, which matches the last
        // digit, so it passes.
        ctrlNumber = TNumbersFactory.createNumber(sumCtrlNumber)
        		.divideAndRemainder(TNumbersFactory.createNumber("11"))[1].asInt();
        
		// A remainder of 10 can never equal a single digit, so such numbers always fail.
		if (Integer.valueOf(String.valueOf(aParamNrNIP.charAt(9))).intValue() == ctrlNumber) {
			return true;
		}
		else {
			return false;
		}
		
	}
	
}
