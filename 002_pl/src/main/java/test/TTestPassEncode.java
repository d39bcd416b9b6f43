/*
 * Decodes a stored encoded password with a key and the upper-cased login, then prints the login,
 * the encoded form and the decoded text. It also prints the result of odkodujHaslo for a second
 * encoded string.
 */
package test;

import pl.com.galnolix.cmarketdb.CmBazyDanych;
import pl.com.galnolix.encfile.TEncFileFactory;

public class TTestPassEncode {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        try {
            final String login = "testuser1";
            final String pcmLogon = "094236217130077217082077";

            // The login is upper-cased before decoding; the decoded bytes become a String in the
            // platform charset and are trimmed of leading and trailing whitespace.
            final String haslo = new String(TEncFileFactory.encToolsBinaryDecryptToStr(true, "ENCRYPTION_KEY_PLACEHOLDER", login.toUpperCase(), pcmLogon)).trim();
            System.out.println("login: " + login);
            System.out.println("zakodowane: " + pcmLogon);
            System.out.println("odkodowane: " + haslo);
            System.out.println(CmBazyDanych.odkodujHaslo("032000223147200216001132179098255150171076126049"));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

}
