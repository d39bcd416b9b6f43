package pl.com.galnolix.petrol.common;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.petrol.client.IPetrolClientService;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Dostep do modułu Petrol serwer Daemon
 *
 */
public interface IPetrolWebService {

	/**
	 * Name identifying this service instance.
	 */
	String getName();

	// Fuel
	// *************************
	/**
	 * Lista paliw, która jest potrzebna do poprawnego działania Petrola
	 */
	List<TFuel> getFuelsList();

	/**
	 * Zapisuje paliwo do bazy danych
	 * 
	 * @param fuel
	 *            - porawnie zdefiniowany obiket
	 * @return id - nadane paliwu
	 * @throws EPetrolWebService
	 */
	int writeFuel(TFuel fuel) throws EPetrolWebService;

	/**
	 * @param fuelId
	 *            - id do usunięcia
	 * @throws EPetrolWebService
	 */
	void removeFuel(int fuelId) throws EPetrolWebService;

	// Tanks
	// *************************
	List<TTank> getTanksList();

	/**
	 * Returns the id given to the stored tank, as writeFuel does for fuels.
	 */
	int writeTank(TTank tank) throws EPetrolWebService;

	/**
	 * @param tankId
	 *            - id do usunięcia
	 * @throws EPetrolWebService
	 */
	void removeTank(int tankId) throws EPetrolWebService;

	// Dispensers
	// *************************
	List<TDispenser> getDispensersList();

	/**
	 * Returns the id given to the stored dispenser.
	 */
	int writeDispenser(TDispenser dispenser) throws EPetrolWebService;

	/**
	 * @param disId
	 *            - id do usunięcia
	 * @throws EPetrolWebService
	 */
	void removeDispenser(int disId) throws EPetrolWebService;

	// Devices
	// *************************
	/**
	 * Zwraca listę do konfigurowanie dostępnych klas implementujących
	 * IDeviceModule
	 * 
	 * @return przedstawia liczbę i typ danych do konfiguracji kolejnych klas
	 *         implemetujacych IDeviceModule
	 */
	ISingleParamDef[] getDeviceConfigurable();

	/**
	 * Zwraca jaka klasa o podanej nazwie jest podpięta
	 * 
	 * @param deviceName
	 * @return enum jednego parametu o wskazanej klasie
	 * @throws EPetrolWebService
	 */
	ISingleParamDef getDeviceType(String deviceName) throws EPetrolWebService;

	/**
	 * Zwraca ustawienia konfiguracyjne danego urządzenia
	 * 
	 * @param deviceName
	 * @throws EPetrolWebService
	 */
	ISingleParamDef[] getDeviceConfig(String deviceName) throws EPetrolWebService;

	/**
	 * Zdefiniowanie dla danej nazwy (deviceName) przyzpiącie konkretnej klasy
	 * 
	 * @param deviceName
	 *            - nazwa (id) oznaczenie nadawane swobodnie
	 * @param deviceType
	 *            - typ urządzenia
	 * @throws EPetrolWebService
	 */
	void setDeviceType(String deviceName, ISingleParamDef deviceType) throws EPetrolWebService;

	/**
	 * Zapisuje ustawienia konfiguracyjne danego urządzenia
	 * 
	 * @param deviceName
	 * @param config
	 * @throws EPetrolWebService
	 */
	void setDeviceConfig(String deviceName, ISingleParamDef[] config) throws EPetrolWebService;

	// Online Petrol live actions
	// *************************
	/**
	 * Skanuje centrale o dostepne dystrybutory
	 * 
	 * @param poolNames
	 *            - macierz pul portów do przeszukania
	 * @return liste dystrybutorów ktore odpowiedzialy na zapytanie
	 */
	TDispenser[] searchDispensers(String[] poolNames);

	/**
	 * Skanuje pulę portów w poszukiwaniu jednego dystrybutora
	 * 
	 * @param poolName
	 *            - nazwa puli portów do przeszukania
	 * @param isExpertAddress
	 *            - czy użyć adresacji eksperckiej
	 * @return TDispenser - obiekt dystrubutora
	 * @throws EPetrolWebService 
	 */
	TDispenser searchOneDispenser(String poolName, boolean isExpertAddress) throws EPetrolWebService ;

	/**
	 * Ręczne odświeżenie stanu dystrybutorów
	 */
	TDispenserStatusAdapter[] refreshDispensersStatus();

	/**
	 * Ręczne odświezenie stanu sprzedaży dystrybutorów
	 */
	IDispenserSalesQueue[] refreshDispensersAndSales();

	/**
	 * 
	 * @param cashierBarCode
	 *            - kod kasjera
	 * @param password
	 * @return wynik logowania
	 */
	int loginOperator(String cashierBarCode, String password);

	/**
	 * Programowanie ceny paliwa
	 * 
	 * @param fuelBarcode
	 * @param price
	 * @throws EPetrolWebService
	 */
	void programFuelPrice(String fuelBarcode, INumber price) throws EPetrolWebService;

	/**
	 * Ręczne programowanie
	 * 
	 * @param dispenserNumber
	 * @param fuelNumber
	 * @param price
	 * @throws EPetrolWebService
	 */
	void manualProgramFuelPrice(int dispenserNumber, int fuelNumber, INumber price) throws EPetrolWebService;

	/**
	 * Odczytanie zawartości wszystkich zbiorników na stacji
	 */
	TTankTotalizerWeb[] tanksState();

	/**
	 * Pobranie trybu jakie serwer Petrol posiada obecnie wzgledem centrali
	 */
	IPetrolClientService.PetrolServerMode refreshDispensersWorkMode();

	/**
	 * Ustalenie zachowania serwera Petrol wzgledem centrali
	 * 
	 * @throws EPetrolWebService
	 */
	void programDispensersWorkMode(IPetrolClientService.PetrolServerMode workMode) throws EPetrolWebService;

	/**
	 * Programowanie współczynnika konwersji
	 * 
	 * @param tankNumber
	 * @param destiny
	 * @throws EPetrolWebService
	 */
	void setFuelDestinyInTank(int tankNumber, INumber destiny) throws EPetrolWebService;
	
	/**
	 * Pobiera akcje urządzeń
	 */
	ArrayList<IDeviceAction> getDeviceAction();
	
	/**
	 * Wykonuje operacje dla danego urzadzenia
	 * @param deviceName
	 * @param data
	 */
	String doDeviceAction(String deviceName, String data) throws EPetrolWebService;

	/**
	 * Uruchamia zwolnienie rezerwacji
	 * @param posid
	 */
	void clearReservation(String posid);
	
	// Tanks
	// *************************
	List<TTankVolTab> getTanksVolumeTablesList();

	/**
	 * Returns the id given to the stored volume table.
	 */
	int writeTankVolTab(TTankVolTab tankVolTab) throws EPetrolWebService;

	/**
	 * @param tankVolTabId
	 *            - id do usunięcia
	 * @throws EPetrolWebService
	 */
	void removeTankVolTab(int tankVolTabId) throws EPetrolWebService;
}
