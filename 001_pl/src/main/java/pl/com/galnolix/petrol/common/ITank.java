package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Zbiornik dla którego może być podpięta sonda do Doctora
 *
 */
public interface ITank {

	/**
	 * Tank that may have a probe attached. isFuelDensity and isAssignedConversionArray tell
	 * whether the density and the conversion table are set.
	 */
	int getNumber();
	String getName();
	
	String getFuelTankCode();
	String getFuelBarcode();

	INumber getCapacity();
	
	/**
	 * Guards getFuelDensity.
	 */
	boolean isFuelDensity();
	INumber getFuelDensity();
	
	boolean isAssignedConversionArray();
	
}
