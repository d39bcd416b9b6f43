/*
 * Contract for enabling, listing and checking stocktaking devices, keyed by the factory's device
 * type enum.
 */
package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.retail.stocktaking.TStocktakingDeviceFactory.StocktakingDevice;

public interface IStocktakingDeviceController {

	public boolean addDevice(StocktakingDevice device);

	public IStocktakingDevice[] getAvailableDevices();

	public boolean isAvailable(StocktakingDevice device);

	public boolean removeDevice(StocktakingDevice device);
}
