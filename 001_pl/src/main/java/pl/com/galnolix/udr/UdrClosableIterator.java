package pl.com.galnolix.udr;

/**
 * Closable iterator for UDR Tables. 
 * 
 *
 */
public interface UdrClosableIterator {
    /**
     * Close iterator.
     */
    public void close();
    /**
     * Check is another value available.
     * 
     * @return true if another value available.
     * @throws UdrException 
     */
    public boolean next() throws UdrException;
    /**
     * Gets current value.
     * 
     * @return Data for current position.
     * @throws UdrException
     */
    public UdrStruct getCurrentValue() throws UdrException;
}
