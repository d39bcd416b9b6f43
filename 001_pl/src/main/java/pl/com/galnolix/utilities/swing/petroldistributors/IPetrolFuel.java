/*
 * Read access to one fuel's barcode, name and old price, plus a new price that can be set.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPetrolFuel {

    public String getBarcode();

    public String getName();

    public INumber getOldPrice();

    public INumber getNewPrice();

    public void setNewPrice(INumber aPrice);
}
