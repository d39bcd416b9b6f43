/*
 * Iterates over a fixed array of structs, starting before the first element, so getCurrentValue
 * throws until next has returned true.
 */
package pl.com.galnolix.udr;

class TTableUdrClosableIterator implements UdrClosableIterator {

	UdrStruct locTab[];
	int i = -1;

	TTableUdrClosableIterator( UdrStruct[] locTab ) {
		super();
		this.locTab = locTab;
	}

	public void close() {
	}

	public boolean next() throws UdrException {
		// At the end, next returns false and the position stays on the last element.
		if (i + 1 < locTab.length) {
			i++;
			return true;
		}
		return false;
	}

	public UdrStruct getCurrentValue() throws UdrException {
		if (i >= 0 && i < locTab.length) {
			return locTab[i];
		}
		throw new UdrException("Brak wartości");
	}

}
