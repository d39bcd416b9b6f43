/*
 * Strips leading zeros from numeric strings and leaves any other text untouched.
 */
package pl.com.galnolix.retail.loyalty;

import java.math.BigInteger;

public class TCardFunction {

    public static String clearLeadingZeros( String value ) {
        try{
            // BigInteger accepts any length and a sign, so "000123" becomes "123" and "-007"
            // becomes "-7".
            value = new BigInteger( value ).toString();
        }catch ( final NumberFormatException nfe ) {
            // not a number: returned unchanged
        }
        return value;
    }
}
