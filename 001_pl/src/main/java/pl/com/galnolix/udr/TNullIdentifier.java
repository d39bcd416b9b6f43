/*
 * Identifier that is always null, prints as an empty string, equals other null identifiers and
 * compares as -1 to any non-null one.
 */
package pl.com.galnolix.udr;

class TNullIdentifier implements UdrIdentifier {

	public String toString() {
		return "";
	}

	public boolean isNull() {
		return true;
	}

	public UdrIdentifier duplicateUdr() {
		return new TNullIdentifier();
	}

	public int compareUdr(UdrIdentifier value) throws UdrException {
		if (value.isNull()) {
			return 0;
		}
		return -1;
	}

	public String getHashCode() {
		return toString();
	}
}
