/*
 * Static creation methods that return IDocDisplay and IDocDisplayItem objects instead of the
 * TDocDisplay and TDocDisplayItem classes. Each one only forwards its arguments to the matching
 * constructor, so that constructor's rules apply: the UdrStruct forms throw UdrException, and the
 * two loose-value document forms differ in creation time, quantity and storno handling.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.ArrayList;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TDocDisplayFactory {

    static public IDocDisplay createDocDisplay(UdrStruct obj_udr) throws UdrException {
        return new TDocDisplay(obj_udr);
    }

    /**
     * The document gets the current time and the given quantity, and its copied items do not keep
     * their storno flag.
     */
    static public IDocDisplay createDocDisplay(int printerNumber, String fullPosOrderNo, String orderNo, String userName, String gastroTableNo, IDocDisplay.DokumentDisplayType status, INumber quantity, String name, int kasaid, UdrIdentifier dokid, ArrayList<IDocDisplay.IDocDisplayItem> list, String locKitchenComment) {
        return new TDocDisplay(printerNumber, fullPosOrderNo, orderNo, userName, gastroTableNo, status, quantity, name, kasaid, dokid, list, locKitchenComment);
    }

    static public IDocDisplay.IDocDisplayItem createDocDisplayItem(UdrStruct struct) throws UdrException {
        return new TDocDisplayItem(struct);
    }

    static public IDocDisplay.IDocDisplayItem createDocDisplayItem(int item_id, boolean is_formula, INumber quantity, String name, String[] selectedGastroComments) {
        return new TDocDisplayItem(item_id, is_formula, quantity, name, selectedGastroComments);
    }

    static public IDocDisplay.IDocDisplayItem createDocDisplayItem(int item_id, boolean is_formula, INumber quantity, String name, String[] selectedGastroComments, boolean is_storno) {
        return new TDocDisplayItem(item_id, is_formula, quantity, name, selectedGastroComments, is_storno);
    }

    /**
     * Keeps the given time and each item's storno flag; the quantity is always ONE.
     */
    static public IDocDisplay createDocDisplay(ArrayList<IDocDisplay.IDocDisplayItem> list, int printerNumber, String fullPosOrderNo, String orderNo, String userName, String gastroTableNo, IDocDisplay.DokumentDisplayType status, IDateTime time, String name, int kasaid, UdrIdentifier dokid, String locKitchenComment) {
        return new TDocDisplay(list, printerNumber, fullPosOrderNo, orderNo, userName, gastroTableNo, status, time, name, kasaid, dokid, locKitchenComment);
    }
}
