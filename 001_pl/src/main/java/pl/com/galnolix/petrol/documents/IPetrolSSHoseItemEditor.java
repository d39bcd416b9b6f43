/*
 * Gives read access to one hose line of an SS document: the dispenser, hose and tank identity, the
 * product, and a totalizer quantity with a correction. The totalizer value is paired with the
 * isQuantityTotalizer flag.
 */
package pl.com.galnolix.petrol.documents;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPetrolSSHoseItemEditor {

	int getDispenserNumber();
	String getHoseCode();
	int getTankNumber();
	String getTankCode();
	String getProductBarcode();
	String getProductName();
	UdrIdentifier getProductId();
	boolean isQuantityTotalizer();
	INumber getQuantityTotalizer();
	INumber getQuantityCorrection();

}
