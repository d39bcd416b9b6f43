/*
 * Gives read access to one tank line of an SS document: tank and product identity plus
 * measurements. Each measurement getter is paired with an is-flag, the same flag-and-value pattern
 * the TTankTotalizerWeb constructor uses to choose between a value and "!!!".
 */
package pl.com.galnolix.petrol.documents;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPetrolSSTankItemEditor {
	
	int getTankNumber();
	String getTankCode();
	String getProductBarcode();
	String getProductName();
	UdrIdentifier getProductId();
	boolean isTemperature();	
	INumber getTemperature();
	boolean isDensity();
	INumber getDensity();
	boolean isFuelLevelMm();
	int getFuelLevelMm();
	boolean isWaterLevelMm();
	int getWaterLevelMm();
	
	boolean isFuelQuantity();
	INumber getFuelQuantity();
	boolean isFuelQuantity15();
	INumber getFuelQuantity15();
	boolean isWaterQuantity();
	INumber getWaterQuantity();	
}
