package pl.com.galnolix.stela.tools;

/**
 * Klasa do obsluga zakwalifikowanych liczb 4 znakowych.
 *
 */
public class TI36Number {

    private static final int MAXI36DECVALUE = 1136943;

    /**
     * Zamiana liczby całkowitej na 4-cyfrową liczbę kwalifikowaną
     */
    public static String toI36String(int i32) throws Exception {
        // 1136943 is the largest value that still fits in four base-36 characters.
        if ((i32 > MAXI36DECVALUE) || (i32 < 0)) {
            throw new Exception("Liczba poza zakresem 0-" + String.valueOf(MAXI36DECVALUE));
        }
        if ((i32 >= 0) && (i32 < 10000)) {//normalne liczby
            return String.format("%04d", i32);
        } else if ((i32 >= 10000) && (i32 <= 17199)) {//zakres liczb z prefiksem 2-znakowym
            String a = "";
            String z = "";
            a = Integer.toString((i32 - 10000) / 100 + 360, 36);
            z = String.format("%02d", (i32 - 10000) % 100);
            return a.toUpperCase() + z;
        } else {//n36
            // Values from 17200 are shifted so 17200 maps to 559872 ("C000") and 1136943 maps to
            // 1679615 ("ZZZZ"). The three ranges therefore never overlap.
            return Integer.toString(i32 - 17200 + 559872, 36).toUpperCase();
        }
    }

    /**
     * Zamiana 4 cyfrowej liczby kwalifikowanej na liczbe całkowitą.
     */
    public static int toInt(String s) throws Exception {
        while (s.length() > 4) {
            throw new Exception("Zbyt długa liczba. Max 4 znaki.");
        }
        // Left-pads with zeros, so "12" is read as "0012".
        while (s.length() < 4) {
            s = "0" + s;
        }
        if (TTools.containsAnyOtherChar(s, TTools.DIGITSLETTERS)) {
            throw new Exception("Znaki muszą być cyframi lub literami A-Z: " + s);
        }
        if (!TTools.containsAnyOtherChar(s, TTools.DIGITS)) {//normalna pozycja
            return Integer.valueOf(s, 10);
        } else {//kwalifikowane liczby
            int a = Integer.parseInt(s.substring(0,2),36);
            // Prefixes up to 431 ("BZ") belong to the two-letter range. The last two characters
            // must then be decimal digits, or parseInt throws.
            if (a<=360+71){//zakres z prefiksem 2-znakowym
                return 10000 + (a - 360) * 100 + Integer.parseInt(s.substring(2,4),10);
            } else {//n36
                return Integer.parseInt(s, 36) + 17200 - 559872;
            }
        }
    }

}
