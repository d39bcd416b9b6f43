/*
 * Identifier wrapping one int; its text form, getHashCode and hashCode all come from that value.
 */
package pl.com.galnolix.udridfactory;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TUdrIdForInt implements UdrIdentifier {

    private int locValue;

    TUdrIdForInt(int aValue) {
        locValue = aValue;
    }

    @Override
    public String toString() {
        return new Integer(locValue).toString();
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public UdrIdentifier duplicateUdr() {
        return new TUdrIdForInt(locValue);
    }

    /**
     * Uses explicit less and greater tests rather than subtraction, so extreme pairs such as
     * Integer.MIN_VALUE against 1 cannot overflow. Comparing with any other identifier class
     * throws UdrException.
     */
    @Override
    public int compareUdr(UdrIdentifier aIdentifier) throws UdrException {
        if (aIdentifier instanceof TUdrIdForInt) {
            TUdrIdForInt tuifi = (TUdrIdForInt) aIdentifier;
            if (locValue < tuifi.locValue) {
                return -1;
            } else if (locValue > tuifi.locValue) {
                return 1;
            } else {
                return 0;
            }
        } else {
            throw new UdrException("Nieprawidłowa klasa identyfikatora: " + aIdentifier.getClass() + ", oczekiwana: " + this.getClass());
        }
    }

    int getValue() {
        return locValue;
    }

    @Override
    public String getHashCode() {
        // Returns the decimal text, e.g. "-7" for -7.
        return new Integer(locValue).toString();
    }

    @Override
    public int hashCode() {
        // The hash is the value itself, so 42 hashes to 42.
        int res = locValue;
        return res;
    }
}
