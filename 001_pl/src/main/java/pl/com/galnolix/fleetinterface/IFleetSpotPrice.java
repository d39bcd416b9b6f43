/*
 * Read-only spot price record; IFleetDb saves arrays of these and looks one up by its code.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFleetSpotPrice {

	/**
	 * Kod
	 */
	String getCode();
	
	/**
	 * Nazwa
	 */
	String getName();
	
	/**
	 * Data dokumentu
	 */
	public IDateTime getDateTime();
	
	/**
	 * Wartość cena
	 */
	public INumber getValueNet();
	
}
