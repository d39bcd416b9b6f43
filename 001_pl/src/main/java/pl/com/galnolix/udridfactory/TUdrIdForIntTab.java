/*
 * Identifier wrapping an int array whose contents are copied in on construction. Its text form
 * joins the elements with colons, and both hash methods are built from that text.
 */
package pl.com.galnolix.udridfactory;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TUdrIdForIntTab implements UdrIdentifier {

    private int[] locValue;

    public TUdrIdForIntTab(int a1, int a2) {
        locValue = new int[2];
        locValue[0] = a1;
        locValue[1] = a2;
    }

    public TUdrIdForIntTab(int[] aIntTab) {
        // Copying keeps later changes to the caller's array from reaching this identifier.
        locValue = new int[aIntTab.length];
        for (int i = 0; i < aIntTab.length; i++) {
            locValue[i] = aIntTab[i];
        }
    }

    @Override
    public String toString() {
        // No separator goes before the first element, so [3,7] gives "3:7" and an empty array
        // gives "".
        String val = "";
        for (int i = 0; i < locValue.length; i++) {
            if (i > 0) {
                val = val + ":";
            }
            val = val + new Integer(locValue[i]).toString();
        }

        return val;
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public UdrIdentifier duplicateUdr() {
        return new TUdrIdForIntTab(locValue);
    }

    @Override
    public int compareUdr(UdrIdentifier aIdentifier) throws UdrException {

        if (aIdentifier instanceof TUdrIdForIntTab) {
            TUdrIdForIntTab tab = (TUdrIdForIntTab) aIdentifier;
            // Length decides first: any shorter array sorts before a longer one, so [9] is less
            // than [1,2]. Arrays of equal length compare element by element from index 0.
            if (locValue.length > tab.locValue.length) {
                return 1;
            } else if (locValue.length < tab.locValue.length) {
                return -1;
            }

            for (int i = 0; i < locValue.length; i++) {
                if (locValue[i] < tab.locValue[i]) {
                    return -1;
                } else if (locValue[i] > tab.locValue[i]) {
                    return 1;
                }
            }
            return 0;
        } else {
            throw new UdrException("Nieprawidłowa klasa identyfikatora: " + aIdentifier.getClass() + ", oczekiwana: " + this.getClass());
        }
    }

    @Override
    public String getHashCode() {
        return this.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the colon text, so arrays with equal contents hash alike.
        return this.getHashCode().hashCode();
    }

    int[] getValue() {
        // Returns the stored array itself, not a copy.
        return locValue;
    }
}
