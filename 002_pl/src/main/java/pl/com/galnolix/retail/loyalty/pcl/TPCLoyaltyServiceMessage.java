/*
 * Builds warning texts about loyalty coupons and passes each one to
 * ILoyaltyUserInterface.showInfoMessage under the title "Uwaga". Each method turns its sets into
 * comma-separated lists and wraps them in fixed Polish sentences. A dialog appears only when at
 * least one list is non-empty. Codes are listed in HashSet iteration order, which is not fixed.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import java.util.HashSet;

import pl.com.galnolix.retail.loyalty.ILoyaltyUserInterface;
import pl.com.galnolix.stela.tools.TTools;

public class TPCLoyaltyServiceMessage {

    public static void showNotUsedCouponsInfo(HashSet<String> notUsedCoupons, ILoyaltyUserInterface userInterface) {
        String strMessage = "";
        for (String code : notUsedCoupons) {
            // Each code is cut to its first 12 characters and passed to TTools.calculateEAN13Sum,
            // and that result is what gets listed. A code shorter than 12 characters makes
            // substring throw StringIndexOutOfBoundsException.
            strMessage += TTools.calculateEAN13Sum(code.substring(0, 12)) + ", ";
        }
        if (strMessage.length() > 0) {
            // Drops the trailing ", " left by the loop, so "A, B, " becomes "A, B".
            strMessage = strMessage.substring(0, strMessage.length() - 2);
            // Uses the singular sentence for exactly one coupon and the plural one otherwise.
            strMessage = notUsedCoupons.size() == 1
                    ? "Serwis lojalnościowy PC-Loyalty online nie wykorzystał następującego kuponu: " + strMessage + "."
                    : "Serwis lojalnościowy PC-Loyalty online nie wykorzystał następujących kuponów: " + strMessage + ".";
            userInterface.showInfoMessage("Uwaga", strMessage);
        }
    }

    /**
     * Builds up to three sections: invalid, not accepted and ignored codes. A section stays empty
     * when its set is empty, and the non-empty ones are shown together in that order.
     */
    public static void showInvalidCouponsInfo(HashSet<String> invalidCoupons, HashSet<String> notServedCoupons, HashSet<String> ignoredCoupons, ILoyaltyUserInterface userInterface) {
        String strMessage1 = "";
        String strMessage2 = "";
        String strMessage3 = "";
        for (String code : invalidCoupons) {
            strMessage1 += code + ", ";
        }
        if (strMessage1.length() > 0) {
            strMessage1 = strMessage1.substring(0, strMessage1.length() - 2);
            strMessage1 = "Wprowadzono nieprawidłowe numery kuponów: " + strMessage1 + ".";
        }
        for (String code : notServedCoupons) {
            strMessage2 += code + ", ";
        }
        if (strMessage2.length() > 0) {
            strMessage2 = strMessage2.substring(0, strMessage2.length() - 2);
            strMessage2 = "Serwis lojalnościowy PC-L nie zaakceptował nastepujących kuponów: " + strMessage2 + ". ";
            strMessage2 += notServedCoupons.size() == 1
                    ? "Kupon został już zrealizowany lub przeterminowany.\n"
                    : "Kupony zostały już zrealizowane lub są przeterminowane. \n";
        }
        for (String code : ignoredCoupons) {
            strMessage3 += code + ", ";
        }
        if (strMessage3.length() > 0) {
            strMessage3 = strMessage3.substring(0, strMessage3.length() - 2);
            strMessage3 = "W oparciu o kryterium priorytetu, odrzucone zostaną następujące kupony: " + strMessage3 + ".";
        }
        // A newline follows only a non-empty section, so empty sets leave no blank lines. With
        // only ignored codes, the text is just the third section.
        if (strMessage1.length() > 0 || strMessage2.length() > 0 || strMessage3.length() > 0) {
            String strMessage = strMessage1;
            strMessage += strMessage1.length() > 0 ? "\n" : "";
            strMessage += strMessage2;
            strMessage += strMessage2.length() > 0 ? "\n" : "";
            strMessage += strMessage3;
            userInterface.showInfoMessage("Uwaga", strMessage);
        }
    }
}
