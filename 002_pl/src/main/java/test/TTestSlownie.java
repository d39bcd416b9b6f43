/*
 * Parses a negative decimal string, turns it into words with numberToText, and prints the value
 * with two decimals next to the words, then the results of both sign checks.
 */
package test;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TTestSlownie {

    public static void main(String args[]) {
        INumber wartosc = TNumbersFactory.createNumber("-115719.99");
        String slownie = TNumbersFactory.numberToText(wartosc);
        
        System.out.println(wartosc.toStringFormatted("0.00") + ": " + slownie);
        
        System.out.println("isNegative(): " + wartosc.isNegative());
        System.out.println("isPositive(): " + wartosc.isPositive());
        
    }
}
