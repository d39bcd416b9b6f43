/*
 * Runs the product abbreviated-name formatter once on a sample name and prints the input, the
 * result and its length. This lets the effect of the settings, such as the 12-character limit and
 * the quote delimiter, be checked by eye.
 */
package test;

import pl.com.galnolix.retail.product.TProductAbbrevNameFormatter;
import pl.com.galnolix.retail.product.TRetailProductFactory;

public class TTestAbbrevName {
  public static void main(String[] args) {
    
    int maxLen = 12;
    boolean convertToUpperCase = false;
    boolean removeDoubledSpaces = false;
    char[] abbrevDelimiters = {'"'}; 
    boolean removeAfterDelimiter = true;
    TProductAbbrevNameFormatter.AbbrevMode abbrevMode = 
        TProductAbbrevNameFormatter.AbbrevMode.amSeparate;
 
    TProductAbbrevNameFormatter formatter = 
        TRetailProductFactory.createAbbrevNameFmt(maxLen, convertToUpperCase, 
            removeDoubledSpaces, null, removeAfterDelimiter, abbrevDelimiters, abbrevMode);
    
    // The sample mixes a semicolon, the quote delimiter, a bracket and Polish letters, so the
    // output shows how each one is handled.
    String productName = "Apol;ło\"ćypry[jśki w Atenach pojawił się niespodziewanie w domu";
    String abbrev = formatter.abbreviate(productName);
    
    System.out.println("Przed: " + productName);
    System.out.println("Po   : " + abbrev);
    System.out.println("Długość: " + abbrev.length());
  }

}
