package pl.com.galnolix.petrol.client;

import pl.com.galnolix.petrol.common.IDispenserSalesQueue;
import pl.com.galnolix.petrol.common.IDispenserStatus;

/**
 * IDispenserStateListener - Interfejs do powiadamiania o stanie dystrybutorów i ich kolejki sprzedaży
 * 
 *
 */
public interface IDispenserStateListener
{
    /**
     * This is called when the server switches between day, day sale queue, night and
     * not-initialized modes.
     */
    void fireServerModeChange(IPetrolClientService.PetrolServerMode mode);
    /**
     * The whole array of statuses is passed at once.
     */
    void fireStatusChange(IDispenserStatus[] status);
    void fireSalesChange(IDispenserSalesQueue[] sales);
}
