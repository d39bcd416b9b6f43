/*
 * Iterator over a single struct: next returns true on its first call only, and getCurrentValue
 * returns the struct even before next.
 */
package pl.com.galnolix.udr;

class TSingleUdrClosableIterator implements UdrClosableIterator {

	UdrStruct struct;
	int i = 0;

	TSingleUdrClosableIterator( UdrStruct struct ) {
		super();
		this.struct = struct;
	}

	public void close() {
	}

	public boolean next() throws UdrException {
		return i++ == 0;
	}

	public UdrStruct getCurrentValue() throws UdrException {
		return struct;
	}

}
