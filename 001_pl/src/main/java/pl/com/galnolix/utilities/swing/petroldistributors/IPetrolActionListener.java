/*
 * Callback that a dispenser editor uses to add, authorize or cancel fuel sale items, identified by
 * dispenser, barcode and name, with amounts and prices given as INumber values.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPetrolActionListener {

    public int petrolAddItem(int aDispenserID, String aBarcode, String aItemName, String aUser, INumber aAmount, INumber aUnitPrice, INumber aAmountPrice) throws EVPetrolException;

    public void petrolAddItemAuthorize(int aDispenserID, String barcode, String aItemName, String aUser, INumber aVolume, INumber aUnitPrice, INumber aAmountPrice) throws EVPetrolException;

    public void petrolCancelItem(int aDispenserID, String aBarcode, String aItemName, int aLineID) throws EVPetrolException;

}
