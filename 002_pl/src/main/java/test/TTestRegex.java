/*
 * Checks four product-like strings against one pattern and prints whether each matches.
 * Pattern.matches must match the whole input, so each alternative is wrapped in .* to accept "syp"
 * or "ele" anywhere.
 */
package test;

import java.util.regex.Pattern;

public class TTestRegex {

    public static void main(String[] args) {        
        String tow1 = "Towar 23";
        String tow2 = "w3 towar ele";
        String tow3 = "r4 towar 45 sypki k9";
        String tow4 = "g5g sypki oi8i";      
        
        
        String pattern = ".*syp.*|.*ele.*";
        
        // Only this comparison lowercases both sides; the others are case-sensitive. Here tow1
        // holds neither substring and fails, tow2 matches through "ele", and tow3 and tow4 match
        // through "syp".
        if(Pattern.matches(pattern.toLowerCase(), tow1.toLowerCase()))
            System.out.println("tow1     pasuje do: " + pattern);
        else
            System.out.println("tow1 NIE pasuje do: " + pattern);
        
        if(Pattern.matches(pattern, tow2))
            System.out.println("tow2     pasuje do: " + pattern);
        else
            System.out.println("tow2 NIE pasuje do: " + pattern);        
        
        if(Pattern.matches(pattern, tow3))
            System.out.println("tow3     pasuje do: " + pattern);
        else
            System.out.println("tow3 NIE pasuje do: " + pattern);             
        
        if(Pattern.matches(pattern, tow4))
            System.out.println("tow4     pasuje do: " + pattern);
        else
            System.out.println("tow4 NIE pasuje do: " + pattern);                 
    }
}
