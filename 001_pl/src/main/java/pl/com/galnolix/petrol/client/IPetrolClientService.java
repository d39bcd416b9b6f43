/*
 * Declares the client-side contract for a fuel-station server: reading fuels, dispensers, tanks
 * and their totalizers, booking and releasing dispensers or queued sales for a cashier, locking
 * and prepaying dispensers, changing prices and server mode, and registering listeners for
 * dispenser and connection state. Most calls declare EPetrolUdrServer for server-side failure.
 * connect, dispose, the listener setters and the status and version getters declare none.
 */
package pl.com.galnolix.petrol.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IChangeFuelPrice;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenserSalesQueue;
import pl.com.galnolix.petrol.common.IDispenserTotalizer;
import pl.com.galnolix.petrol.common.IFuel;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.petrol.common.ITankTotalizer;
import pl.com.galnolix.petrol.common.ITankVolTab;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * IPetrolClientService - Interfejs serwisu stacji paliw do zastosowań klienckich
 * 
 *
 */
public interface IPetrolClientService
{ 

    /**
     * Operating modes of the server, reported to clients through
     * IDispenserStateListener.fireServerModeChange.
     */
    public enum PetrolServerMode
    {
        DAY, DAY_SALE_QUEUE, NIGHT, NOT_INITIALIZED
    }

    public enum PetrolClientServiceType
    {
        ACTIVE, DEMO, INACTIVE
    }

    void connect() ;

    IFuel[] getFuels() throws EPetrolUdrServer;
    IDispenser[] getDispensers() throws EPetrolUdrServer;
    ITank[] getTanks() throws EPetrolUdrServer;
    void changePetrolServerMode(PetrolServerMode newMode)throws EPetrolUdrServer;
    /**
     * Booking is keyed by cashier id, the same id unbookAll takes to release that cashier's
     * bookings.
     */
    void bookDispenser(String cashierId,
                              int dispenserNo,
                              boolean prepay)throws EPetrolUdrServer;
    void unbookAll(String cashierId)throws EPetrolUdrServer;
    boolean getConnectionStatus();
    PetrolServerMode getPetrolServerMode();
    
    void forceLockDispenser(int id) throws EPetrolUdrServer;
    void forceUnlockDispenser(int id) throws EPetrolUdrServer;
    void forceLockAllDispenser() throws EPetrolUdrServer;
    void forceUnlockAllDispenser() throws EPetrolUdrServer;
    void freeDispenser(int id) throws EPetrolUdrServer;
    void prepayValue(int id, INumber price) throws EPetrolUdrServer;
    void dispose();
    IDispenserTotalizer[] getDispenserTotalizers(boolean nullify) throws EPetrolUdrServer;
    void setDispenserStateListener(IDispenserStateListener l);
    void setConnectionStateListener(IConnectionStateListener l);
    IChangeFuelPrice[] fuelPriceChangeManual(IChangeFuelPrice[] pc) throws EPetrolUdrServer;
    IChangeFuelPrice[] fuelPriceChange(String fuelName, INumber newValue) throws EPetrolUdrServer;
    IAppVersion getServerVersion();
    PetrolClientServiceType getType();

    void setFuelDensityInTank(String tankName, INumber density) throws EPetrolUdrServer;
    ITankVolTab[] getTanksVolTables() throws EPetrolUdrServer;
    ITankTotalizer[] getTankTotalizers() throws EPetrolUdrServer;

    /**
     * The sq methods address a queued sale by its string id instead of a dispenser number,
     * alongside bookDispenser and freeDispenser.
     */
    void sqBookSale(String cashierId, String saleId, boolean prepay) throws EPetrolUdrServer;
    void sqFreeSale(String saleId) throws EPetrolUdrServer;
    /**
     * Unlike the other server queries, this declares no checked exception.
     */
    IDispenserSalesQueue.IDispenserSale[] sqGetRemainingSales();

}
