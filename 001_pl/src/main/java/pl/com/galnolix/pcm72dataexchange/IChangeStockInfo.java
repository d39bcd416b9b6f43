/*
 * Read-only contract of a field name, two type codes and boolean flags that describe a stock
 * change.
 */
package pl.com.galnolix.pcm72dataexchange;

public interface IChangeStockInfo {

    String getFieldName();

    boolean addToStock();

    boolean putCenaEwidencyjna();

    int getTypPozy();

    boolean putCenaMagFormTowar();

    int getTypDok();

    boolean changeQuantityInStock();

}
