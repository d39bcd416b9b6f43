package pl.com.galnolix.petrol.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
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

///////////////////////////////////////////////////////////////////////////
//	Klasa TPetrolClientServiceSpoof - serwis implementuje połączenie z pustym serwerem. Tryb INACTIVE.
///////////////////////////////////////////////////////////////////////////
class TPetrolClientServiceSpoof implements IPetrolClientService {

	/**
	 * Stands in for the INACTIVE mode: every call succeeds without throwing and does nothing.
	 */
	TPetrolClientServiceSpoof() {

		super();		
	}

	///////////////////////////////////////////////////////////////////////////
	//	Implementacja interfejsu IPetrolClientService
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void bookDispenser(String udrd, int dispenserNumber, boolean leaveFreeIfNoRefund) throws EPetrolUdrServer {

		// serwer nie istnieje, nie ma żadnego dystrybutora, którego można by zabookować
	}

	@Override
	public void changePetrolServerMode(PetrolServerMode petrolServerMode) throws EPetrolUdrServer {

		// serwer nie istnieje, nie ma żadnej stacji, którą można by zmienić tryb pracy
	}

	@Override
	public void connect() {

		// nie ma z czym połączyć
	}

	@Override
	public void dispose() {

	}

	@Override
	public void forceLockAllDispenser() throws EPetrolUdrServer {

		// serwer nie istnieje, nie ma żadnego dystrybutora, który można by zablokować
	}

	@Override
	public void forceLockDispenser(int dispenserNumber) {

		// serwer nie istnieje, nie ma żadnego dystrybutora, który można by zablokować
	}

	@Override
	public void forceUnlockAllDispenser() throws EPetrolUdrServer {

		// serwer nie istnieje, nie ma żadnego dystrybutora, którego można by odblokować
	}

	@Override
	public void forceUnlockDispenser(int dispenserNumber) {

		// serwer nie istnieje, nie ma żadnego dystrybutora, który można by odblokować
	}
	
	/**
	 * Freeing a dispenser is a no-op, since no dispenser can be booked.
	 */
	@Override
	public void freeDispenser(int dispenserNumber) {
		
		
	}

	/**
	 * Query and price-change methods return empty arrays, never null, so callers can iterate over
	 * them without a null check.
	 */
	@Override
	public IChangeFuelPrice[] fuelPriceChange(String barcodeFuel, INumber newPrice) {

		// nie ma paliwa do zmiany ceny
		return new IChangeFuelPrice[] { };
	}

	@Override
	public IChangeFuelPrice[] fuelPriceChangeManual(IChangeFuelPrice[] fuelPrices) throws EPetrolUdrServer {
		
		return new IChangeFuelPrice[] { };
	}

	/**
	 * Always disconnected, so code that checks the status before calling the server skips the
	 * server entirely.
	 */
	@Override
	public boolean getConnectionStatus() {

		return false;
	}

	@Override
	public IDispenser[] getDispensers() {

		return new IDispenser[] { };
	}

	@Override
	public IDispenserTotalizer[] getDispenserTotalizers(boolean includeUncommunicative) {
		
		return new IDispenserTotalizer[] { };
	}

	@Override
	public IFuel[] getFuels() {

		return new IFuel[] { };
	}

	@Override
	public PetrolServerMode getPetrolServerMode() {
		
		// DAY is reported as a fixed mode because no server mode exists.
		return PetrolServerMode.DAY;
	}

	@Override
	public IAppVersion getServerVersion() {
		
		// No server exists, so a null app version object is returned in place of a real one.
		return TAppVersionFactory.createNullAppVersion();
	}

	@Override
	public ITank[] getTanks() {
		
		return new ITank[] { }; 
	}
	
	@Override
	public ITankTotalizer[] getTankTotalizers() throws EPetrolUdrServer {
		
		return new ITankTotalizer[] { };
	}

	@Override
	public PetrolClientServiceType getType() {
		
		return PetrolClientServiceType.INACTIVE;
	}

	@Override
	public void prepayValue(int dispenserNumber, INumber prepayValue) {

		// nie ma naliczycela do przedpłaty
	}

	/**
	 * The listener is never called, not even to report a lost connection.
	 */
	@Override
	public void setConnectionStateListener(IConnectionStateListener connectionStateListener) {

		// nie ma pośrednika
	}


	@Override
	public void setDispenserStateListener(IDispenserStateListener dispenserStateStreamListener) {

		// nie ma się skąd dowiedzieć o stanie dystrybutorów
	}
	
	

	@Override
	public void sqBookSale(String udrd, String udrdId, boolean leaveFreeIfNoRefund) throws EPetrolUdrServer {

		// serwer nie istnieje, nie ma żadnej kolejki
	}

	@Override
	public IDispenserSalesQueue.IDispenserSale[] sqGetRemainingSales() {

		// serwer nie istnieje, nie ma żadnej kolejki
		return new IDispenserSalesQueue.IDispenserSale[] { };
	}

	@Override
	public void sqFreeSale(String udrd) throws EPetrolUdrServer {

		// serwer nie istnieje, nie ma żadnej kolejki
	}

	@Override
	public void unbookAll(String udrd) throws EPetrolUdrServer {
		
		// serwer nie istnieje, nie ma żadnego dystrybutora
	}
	
	

	@Override
	public void setFuelDensityInTank(String tankName, INumber fuelDensity) {
		
		// nie ma potrzeby przepisywać danych paliw
	}

	@Override
	public ITankVolTab[] getTanksVolTables() throws EPetrolUdrServer {
		return new ITankVolTab[] {};

	}

}
