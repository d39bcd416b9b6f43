/*
 * Identifier wrapping a string that is copied on construction and on each read. Its text form is
 * the string itself, and both hash methods are built from it.
 */
package pl.com.galnolix.udridfactory;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TUdrIdForString implements UdrIdentifier {

    private String locValue;

    public TUdrIdForString(String aValue) {
        // A null argument throws NullPointerException from the String constructor.
        locValue = new String(aValue);
    }

    @Override
    public String toString() {
        return new String(locValue);
    }

    @Override
    public int compareUdr(UdrIdentifier aIdentifier)
            throws UdrException {
        if (aIdentifier instanceof TUdrIdForString) {
            TUdrIdForString tuids = (TUdrIdForString) aIdentifier;
            // Uses String.compareTo, which is case-sensitive and lexicographic, so "B" sorts
            // before "a". Other identifier classes throw UdrException.
            return locValue.compareTo(tuids.locValue);
        } else {
            throw new UdrException("Nieprawidłowa klasa identyfikatora: " + aIdentifier.getClass() + ", oczekiwana: " + this.getClass());
        }
    }

    @Override
    public UdrIdentifier duplicateUdr() {
        return new TUdrIdForString(locValue);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public String getHashCode() {
        return this.toString();
    }

    @Override
    public int hashCode() {
        return this.getHashCode().hashCode();
    }

    String getValue() {
        return new String(locValue);
    }
}
