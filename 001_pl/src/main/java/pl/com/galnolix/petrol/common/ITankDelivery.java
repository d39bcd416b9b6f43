/*
 * Describes a tank's current or last fuel delivery: begin and end readings of time, density,
 * quantity, quantity15, temperature and water, the fuel sold meanwhile, and an error or warning
 * state. asUdr packs the delivery into a UdrStruct for transfer.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dane o bieżącej lub ostatniej dostawie
 *
 */
public interface ITankDelivery {

	/**
	 * Informacja o blędzie lub warning
	 */
	String getErrorMsg();

	/**
	 * Czy wystąpił błąd dostawy
	 */
	boolean isDeliveryError();

	/**
	 * Each is-flag in these groups has a getter with the same suffix further down; begin flags
	 * cover the delivery start, end flags its finish.
	 */
	boolean isDeliveryDatetimeBegin();
	boolean isDensityBegin();
	boolean isFuelQuantity15Begin();
	boolean isFuelQuantityBegin();
	boolean isTemperatureBegin();
	boolean isWaterQuantityBegin();

	boolean isDeliveryDatetimeEnd();
	boolean isDensityEnd();
	boolean isFuelQuantity15End();
	boolean isFuelQuantityEnd();
	boolean isTemperatureEnd();
	boolean isWaterQuantityEnd();

	boolean isSaleFuelDuringDelivery();
	boolean isSaleFuelDuringDelivery15();

	String getFuelBarcode();
	String getFuelTankCode();
	int getTankNumber();
	/**
	 * Gives the delivery as a UDR structure, the form used to pass it between modules.
	 */
	UdrStruct asUdr();

	IDateTime getDeliveryDatetimeBegin();
	IDateTime getDeliveryDatetimeEnd();
	INumber getDensityBegin();
	INumber getDensityEnd();
	INumber getFuelQuantity15Begin();
	INumber getFuelQuantity15End();
	INumber getFuelQuantityBegin();
	INumber getFuelQuantityEnd();
	INumber getSaleFuelDuringDelivery();
	INumber getSaleFuelDuringDelivery15();
	INumber getTemperatureBegin();
	INumber getTemperatureEnd();
	INumber getWaterQuantityBegin();
	INumber getWaterQuantityEnd();

}
