/*
 * Iterates rows as raw value arrays and exposes their column map and source SQL.
 */
package pl.com.galnolix.udr;

public interface RawDataClosableIterator {

    void close();

    boolean next() throws UdrException;

    Object[] getCurrentValue() throws UdrException;

    UdrRowConverter.UdrColumnMap getColumnMap();

    String getSql();
}
