/*
 * Implements the DEMO work mode of the petrol client service without a real server. Dispenser,
 * fuel, tank and totalizer queries, price changes by barcode, and booking, freeing and locking of
 * dispensers are delegated to one TDemoDispenserState object made in the constructor. connect
 * starts that object and dispose calls its stopRefresh. Operations with no demo meaning, such as
 * prepayment, server mode changes, sales-queue calls and density updates, do nothing or return
 * empty arrays, while mode and version queries return fixed values.
 */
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
//	Klasa TPetrolClientServiceDemo - serwis implementuje połączenie z 
//	demonstracyjnym serwerem. Tryb DEMO.
///////////////////////////////////////////////////////////////////////////
class TPetrolClientServiceDemo implements IPetrolClientService {

	// obiekt odświeżający zawartość bufora
	TDemoDispenserState refreskThread = null;

	///////////////////////////////////////////////////////////////////////////
	//  Konstruktor
	///////////////////////////////////////////////////////////////////////////
	TPetrolClientServiceDemo() {
		
		// The delegate exists from construction on, so getConnectionStatus already reports true
		// before connect is called.
		super();
		
		// utwórz obiekt odświeżający bufor danych
		refreskThread = new TDemoDispenserState();
		
	}

	///////////////////////////////////////////////////////////////////////////
	//	Implementacja interfejsu IPetrolClientService
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void bookDispenser(String key, int dispenserNumber, boolean leaveFreeIfNoRefund) throws EPetrolUdrServer {
		
		refreskThread.bookDispenser(key, dispenserNumber, leaveFreeIfNoRefund);
	}

	/**
	 * Accepted and ignored, so getPetrolServerMode keeps returning DAY whatever mode is requested.
	 */
	@Override
	public void changePetrolServerMode(PetrolServerMode petrolServerMode) throws EPetrolUdrServer {

		// nie ma potrzeby zmieniać stanu serwera w trybie demo
	}

	@Override
	public void connect() {
		
		refreskThread.start();
	}

	@Override
	public void dispose() {

		// Only stops the delegate without clearing the field, so getConnectionStatus still reports
		// true after dispose.
		refreskThread.stopRefresh();
	}

	@Override
	public void forceLockAllDispenser() throws EPetrolUdrServer {

		refreskThread.forceLockAllDispenser();
	}

	@Override
	public void forceLockDispenser(int dispenserNumber) throws EPetrolUdrServer {
		
		refreskThread.forceLockDispenser(dispenserNumber);
	}

	@Override
	public void forceUnlockAllDispenser() throws EPetrolUdrServer {

		refreskThread.forceUnlockAllDispenser();
	}

	@Override
	public void forceUnlockDispenser(int dispenserNumber) throws EPetrolUdrServer {
		
		refreskThread.forceUnlockDispenser(dispenserNumber);
	}
	
	@Override
	public void freeDispenser(int dispenserNumber) throws EPetrolUdrServer {
		
		refreskThread.freeDispenser(dispenserNumber);
	}

	@Override
	public IChangeFuelPrice[] fuelPriceChange(String fuelBarcode, INumber price) throws EPetrolUdrServer {
		
		return refreskThread.fuelPriceChange(fuelBarcode, price);
	}

	@Override
	public IChangeFuelPrice[] fuelPriceChangeManual(IChangeFuelPrice[] prices)
			throws EPetrolUdrServer {
		
		// Always returns an empty result, unlike fuelPriceChange, which goes to the delegate.
		return new IChangeFuelPrice[] { };
	}

	/**
	 * Status comes only from whether the delegate exists, not from any live link; the field is
	 * read under this instance's lock.
	 */
	@Override
	public synchronized boolean getConnectionStatus() {

		return refreskThread != null;
	}

	@Override
	public IDispenser[] getDispensers() throws EPetrolUdrServer {

		// Dispensers and fuels check the status first and throw EPetrolUdrServer when it is false,
		// whereas the tank and totalizer getters call the delegate directly.
		if (getConnectionStatus())
			return refreskThread.getDispensers();
		else
			throw new EPetrolUdrServer("Brak połączenia z serwerem");
	}

	@Override
	public IDispenserTotalizer[] getDispenserTotalizers(
			boolean includeUncommunicative) throws EPetrolUdrServer {

		return refreskThread.getDispenserTotalizers(includeUncommunicative);
	}

	@Override
	public IFuel[] getFuels() throws EPetrolUdrServer {

		if (getConnectionStatus())
			return refreskThread.getFuels();
		else
			throw new EPetrolUdrServer("Brak połączenia z serwerem");
	}

	@Override
	public PetrolServerMode getPetrolServerMode() {
		
		// Fixed DAY, consistent with changePetrolServerMode ignoring its argument.
		return PetrolServerMode.DAY;
	}

	@Override
	public IAppVersion getServerVersion() {
		
		// No server version exists, so the null version object from TAppVersionFactory is
		// returned.
		return TAppVersionFactory.createNullAppVersion();
	}

	@Override
	public ITank[] getTanks() throws EPetrolUdrServer {

		return refreskThread.getTanks();
	}

	@Override
	public ITankTotalizer[] getTankTotalizers() throws EPetrolUdrServer {

		return refreskThread.getTankTotalizers();
	}

	@Override
	public PetrolClientServiceType getType() {
		
		return PetrolClientServiceType.DEMO;
	}

	@Override
	public void prepayValue(int dispenserNumber, INumber prepayValue) throws EPetrolUdrServer {

		// nie ma potrzeby przedpłaty za paliwo w trybie demo
	}

	@Override
	public void setConnectionStateListener(IConnectionStateListener connectionStateListener) {

		// poinformuj obiekt rejestrujący stan połączenia z końcówkami o aktualnym stanie połączenia
		if (getConnectionStatus())
			connectionStateListener.connectionRestored();
		else
			connectionStateListener.connectionLost();
	}


	@Override
	public void setDispenserStateListener(IDispenserStateListener dispenserStateStreamListener) {

		// The listener reaches the delegate only when the status is true; otherwise it is silently
		// dropped.
		if (getConnectionStatus())
			refreskThread.set(dispenserStateStreamListener);
	}
	
	@Override
	public void sqBookSale(String udrd, String udrdId, boolean leaveFreeIfNoRefund) throws EPetrolUdrServer {

		// nie ma potrzeby kolejkowania sprzedaży w trybie demo
	}

	@Override
	public IDispenserSalesQueue.IDispenserSale[] sqGetRemainingSales() {

		// nie ma potrzeby kolejkowania sprzedaży w trybie demo
		return new IDispenserSalesQueue.IDispenserSale[] { };
	}

	@Override
	public void sqFreeSale(String udrd) throws EPetrolUdrServer {

		// nie ma potrzeby kolejkowania sprzedaży w trybie demo
	}
	
	@Override
	public void unbookAll(String udrd) throws EPetrolUdrServer {
		
		refreskThread.unbookAll(udrd);
	}


	
	@Override
	public void setFuelDensityInTank(String tankName, INumber fuelDensity) {
		
		// nie ma potrzeby przepisywać danych paliw
	}
	
	@Override
	public ITankVolTab[] getTanksVolTables() throws EPetrolUdrServer {
		// Demo tanks carry no volume tables, so this is empty even though getTanks returns the
		// delegate's tanks.
		return new ITankVolTab[] {};

	}
}
