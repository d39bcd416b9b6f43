/*
 * Holds one fuel's barcode, name and price for price editing; the old price is fixed at
 * construction, while the new price can be changed.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import pl.com.galnolix.utilities.numbers.INumber;

class TPetrolFuel implements IPetrolFuel {

    private final String name;
    private final String barcode;
    private final INumber oldPrice;
    private INumber newPrice = null;

    TPetrolFuel(String aBarcode, String aName, INumber aOldPrice) {
        barcode = aBarcode;
        name = aName;
        oldPrice = aOldPrice;
        // The new price starts equal to the old one, so a fuel that is never edited reports the
        // same value for both.
        newPrice = oldPrice;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public INumber getOldPrice() {
        return oldPrice;
    }

    @Override
    public INumber getNewPrice() {
        return newPrice;
    }

    @Override
    public void setNewPrice(INumber aPrice) {
        // Only newPrice can change, so oldPrice still holds the value from construction for
        // comparison.
        newPrice = aPrice;
    }

}
