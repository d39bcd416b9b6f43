/*
 * Turns rows from the database iterator into the values the database layer needs, and keeps the
 * label column name between calls.
 */
package pl.com.galnolix.pricer;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;

public class TDatabasePricerData {
    private String pricerDescriptionValue = null;

    public String getPricerDescriptionValue() {
        return pricerDescriptionValue;
    }

    public String getPricerDirectory( UdrClosableIterator iterator
            ) throws UdrException {
        String value;
        // The result of next is not checked; the value is read from the current row.
        iterator.next();
        value =  iterator.getCurrentValue().getFieldStringValue(
                "ParWartosc" );
        return value;
    }

    public void getPricerDescriptionValue(UdrClosableIterator iterator
            ) throws UdrException {
        iterator.next();
        // Maps ParWartosc 0 to 3 onto columns Opis1 to Opis4. Any other number leaves the previous
        // name, or null, in place, and non-numeric text throws NumberFormatException.
        switch (Integer.parseInt(iterator.getCurrentValue().getFieldStringValue(
                "ParWartosc" ))){
            case 0:
            pricerDescriptionValue = "Opis1";
                break;
            case 1:
                pricerDescriptionValue = "Opis2";
                break;
            case 2:
                pricerDescriptionValue = "Opis3";
                break;
            case 3:
                pricerDescriptionValue = "Opis4";
                break;
        }
    }

    public String getPricerELSList(UdrClosableIterator iterator
            ) throws UdrException {
        iterator.next();
        return iterator.getCurrentValue().getFieldStringValue(
                pricerDescriptionValue);
    }
}
