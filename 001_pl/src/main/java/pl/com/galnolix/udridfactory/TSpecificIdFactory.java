/*
 * Builds and unpacks identifiers for three value kinds (int, int array, string) and for the null
 * identifier, giving each value its own identifier class. serialize writes "tag|value" and
 * deSerialize reads that form back. deSerialize picks the identifier class from the text before
 * the first bar, so the two must share the same tag strings and value formats. The getters check
 * the runtime class and throw UdrException for any other kind.
 */
package pl.com.galnolix.udridfactory;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

class TSpecificIdFactory implements IUdrIdFactory {

    /**
     * These tags are written by serialize and matched by deSerialize, so changing one stops
     * strings stored with the old tag from being read.
     */
    private String locUdrIdForString = "pl.com.galnolix.udridfactory.TUdrIdForString";
    private String locUdrIdForInt = "pl.com.galnolix.udridfactory.TUdrIdForInt";
    private String locUdrIdForIntTab = "pl.com.galnolix.udridfactory.TUdrIdForIntTab";
    private String locUdrIdForNull = "pl.com.galnolix.udr.TNullIdentifier";

    TSpecificIdFactory() {
    }

    @Override
    public UdrIdentifier createFromInt(int aInt) {
        return new TUdrIdForInt(aInt);
    }

    @Override
    public UdrIdentifier createFromIntTab(int[] aIntTab) {
        return new TUdrIdForIntTab(aIntTab);
    }

    @Override
    public UdrIdentifier createFromTwoInt(int aInt1, int aInt2) {
        // The pair is stored as a two-element int-array identifier, so it serializes and compares
        // exactly like createFromIntTab with a length-2 array.
        int[] tab = new int[2];
        tab[0] = aInt1;
        tab[1] = aInt2;
        return new TUdrIdForIntTab(tab);
    }

    @Override
    public UdrIdentifier createFromString(String aStr) {
        return new TUdrIdForString(aStr);
    }

    @Override
    public int getIntFromId(UdrIdentifier aIdentifier) throws UdrException {
        if (aIdentifier instanceof TUdrIdForInt) {
            return ((TUdrIdForInt) aIdentifier).getValue();
        } else {
            throw new UdrException("Nieprawidłowa klasa identyfikatora: " + aIdentifier.getClass() + ", oczekiwana: " + this.getClass());
        }
    }

    @Override
    public int[] getIntTabFromId(UdrIdentifier aIdentifier) throws UdrException {
        if (aIdentifier instanceof TUdrIdForIntTab) {
            return ((TUdrIdForIntTab) aIdentifier).getValue();
        } else {
            throw new UdrException("Nieprawidłowa klasa identyfikatora: " + aIdentifier.getClass() + ", oczekiwana: " + this.getClass());
        }
    }

    @Override
    public String getStringFromId(UdrIdentifier aIdentifier) throws UdrException {
        if (aIdentifier instanceof TUdrIdForString) {
            return ((TUdrIdForString) aIdentifier).getValue();
        } else {
            throw new UdrException("Nieprawidłowa klasa identyfikatora: " + aIdentifier.getClass() + ", oczekiwana: " + this.getClass());
        }
    }

    @Override
    public UdrIdentifier createNullIdentifier() {
        return UdrFactory.createNullIdentifier();
    }

    @Override
    public UdrIdentifier deSerialize(String aStr) throws UdrException {

        // Format: "<class name>|<value>"
        String[] arr = aStr.split("\\|", 2);
        // The limit of 2 splits only at the first bar, so a string value that itself contains bars
        // comes back whole. Input with no bar at all throws UdrException.
        if (arr.length != 2) {
            throw new UdrException("Nieprawidłowa format identyfikatora: " + aStr);
        }

        String className = arr[0];
        String val = arr[1];

        // Tags are matched ignoring case.
        if (className.compareToIgnoreCase(locUdrIdForInt) == 0) {
            // A value that is not a decimal int throws NumberFormatException from Integer rather
            // than UdrException.
            return this.createFromInt(new Integer(val).intValue());
        } else if (className.compareToIgnoreCase(locUdrIdForIntTab) == 0) {
            // For example, the value "3:7:" splits to ["3","7"] because split drops trailing empty
            // strings, giving [3,7]. An empty value gives an empty array, which matches what
            // serialize writes for a zero-length array.
            arr = val.isEmpty() ? new String[0] : val.split(":");
            int[] intTab = new int[arr.length];
            for (int i = 0; i < arr.length; i++) {
                intTab[i] = new Integer(arr[i]).intValue();
            }
            return this.createFromIntTab(intTab);
        } else if (className.compareToIgnoreCase(locUdrIdForString) == 0) {
            return this.createFromString(val);
        } else if (className.compareToIgnoreCase(locUdrIdForNull) == 0) {
            // The value text is ignored for the null identifier.
            return this.createNullIdentifier();
        } else {
            throw new UdrException("Nieprawidłowa nazwa klasy: " + className);
        }
    }

    @Override
    public String serialize(UdrIdentifier aIdentifier) throws UdrException {

        String className = "";
        String val = "";
        if (aIdentifier instanceof TUdrIdForString) {
            className = locUdrIdForString;
            val = this.getStringFromId(aIdentifier);
        } else if (aIdentifier instanceof TUdrIdForInt) {
            className = locUdrIdForInt;
            val = new Integer(this.getIntFromId(aIdentifier)).toString();
        } else if (aIdentifier instanceof TUdrIdForIntTab) {
            className = locUdrIdForIntTab;
            int[] intTab = this.getIntTabFromId(aIdentifier);
            // Each element is followed by a colon, so [3,7] becomes "3:7:" and an empty array
            // becomes an empty value; deSerialize accepts both.
            for (int i = 0; i < intTab.length; i++) {
                val = val + intTab[i];
                val = val + ":";
            }
        } else if (aIdentifier.isNull()) {
            className = locUdrIdForNull;
            val = "<null>";
        } else {
            throw new UdrException("Nieprawidłowa klasa identyfikatora: " + aIdentifier.getClass());
        }
        String res = new String(className + "|" + val);

        return res;
    }

    @Override
    public String convertToComaSeparatedList(List<UdrIdentifier> aIdentifiers) {
        // Joins each identifier's toString with commas and no spaces. For example, int 5 and array
        // [1,2] give "5,1:2", and an empty list gives "".
        String res = "";
        for (UdrIdentifier id : aIdentifiers) {
            if (res != "") {
                res = res + ",";
            }
            res = res + id.toString();
        }
        return res;
    }

}
