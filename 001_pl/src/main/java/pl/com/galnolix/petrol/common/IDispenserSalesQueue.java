package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Stan rzeczywisty sprzedaży jaka jest obecnie na dystrybutorze, w zaależności
 * od liczby sprzedaży ile dystrubutor obsługuje będzie tyle jest stanów
 *
 */
public interface IDispenserSalesQueue {

	/**
	 * Sales currently active on one dispenser, with one entry per sale the dispenser handles at
	 * the same time.
	 */
	int getDispenserNumber();

	IDispenserStatus getLatest();

	boolean isError();

	boolean isForceLock();

	/**
	 * Active sales on the dispenser; getLatest gives the most recent overall status.
	 */
	IDispenserSale[] getSale();

	
    /**
     * Interfejs służący to pobrania tabeli ze sprzedażami aktwywnymi na dystrybutorze
     */
    public interface IDispenserSale{

        String getSaleId();

        IFuel getFuel();

        INumber getFuelAmount();

        String getFuelTankCode();

        INumber getFuelTemperature();

        String getHoseCode();

        INumber getPayment();

        IDispenserStatus.DispenserStatus getStatus();

        /**
         * Times are whole seconds, as int.
         */
        int getSaleStartInSec();

        int getFuelStartInSec();

        /**
         * getFuelTemperature is only meaningful when this returns true.
         */
        boolean isFuelTempAvailable();
        /**
         * id rezerwacji
         */
        String bookingPosid();
        
        boolean isTemporary();
    }

}
