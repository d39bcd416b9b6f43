package pl.com.galnolix.retail.pricechecker;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.AbstractDeviceController;
import pl.com.galnolix.configurable.IDeviceConfigProvider;
import pl.com.galnolix.configurable.TFileDeviceConfigProvider;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Fabryka danych dla sterownika PRICECHECKERA
 */
public class TPriceCheckerFactory {
	private static final String ConfigSectionName = "PriceChecker";

	/**
	 * Metoda fabryki do dostarczenia kontrolera
	 * @param dataSource dostawca danych PriceChecker
	 * @param workDir katalog roboczy
	 * @param provider dostawca konfiguracji
	 * @param logg logger błędów
	 * @return sterownik urządzenia PriceChecker
	 */
	public static AbstractDeviceController<IPriceChecker> createPriceCheckerController(
			IPriceCheckerDataSource dataSource,
			String workDir,
			IConfigParamController provider,
			IEventJournal logg ) {
		// The same section parameters object is shared by the controller and its file
		// configuration provider.
		ISIngleSectionConfigParams single = createSingleSectionConfigParams( provider );
		// utwórz kontroler
		return new TPriceCheckerDeviceController(
			dataSource,
			IDeviceConfigProvider.DeviceType.PriceChecker,
			single,
			new TFileDeviceConfigProvider( single, logg ),
			workDir,
			logg );
	}
	/**
	 * Metoda fabryki
	 */
	public static ISIngleSectionConfigParams createSingleSectionConfigParams( IConfigParamController provider ) {
		return AppConfigFactory.createSingleSectionParams( provider, ConfigSectionName );
	}

	/**
	 * Pobierz dostępne urządzenia tego typu
	 * @return lista urządzeń
	 */
	public static String[] getAvailableDevices() {
		// Only ELZAB_LAN is offered for selection; SPOOF and external classes can still be created
		// by name in createDevice.
		return new String[] { AbstractPriceChecker.PriceCheckerDevice.ELZAB_LAN.getDeviceClassName() };
	}
	
	/**
	 * Twórz obiekt danego urządzenia na podstawie jego nazwy
	 * @param className klasa urządzenia do utworzenia
	 * @return instancja klasy urządzenia
	 * @throws InstantiationException błąd utworzenia egzemplarza urządzenia
	 * @throws IllegalAccessException błąd uzyskania dostępu do egzemplarza urządzenia
	 * @throws ClassNotFoundException brak klasy urządzenia
	 */
	public static IPriceChecker createDevice( String className ) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// Known names are created directly; any other name is treated as a fully qualified class
		// loaded through the system class loader.
		IPriceChecker result = null;
		if( className.compareTo( AbstractPriceChecker.PriceCheckerDevice.SPOOF.getDeviceClassName() ) == 0 )
			result = new TSpoof();
		else if( className.compareTo( AbstractPriceChecker.PriceCheckerDevice.ELZAB_LAN.getDeviceClassName() ) == 0 )
			result = load( className );
		else
			result = load( className );
		return result;
	}

	/**
	 * Załaduj nieznaną klasę urządzenia
	 * @param className nazwa klasy urządzenia
	 * @return załadowana instancja urządzenia
	 * @throws InstantiationException błąd utworzenia egzemplarza urządzenia
	 * @throws IllegalAccessException błąd uzyskania dostępu do egzemplarza urządzenia
	 * @throws ClassNotFoundException brak klasy urządzenia
	 */
	private static IPriceChecker load( String className ) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		Object obj = null;
		// Classes outside the system class path cannot be found here; the class needs a public
		// no-argument constructor for newInstance.
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		Class< ? > c = loader.loadClass( className );
		obj = c.newInstance();
		// A class that loads but does not implement IPriceChecker is reported as
		// ClassNotFoundException, after its instance has already been created.
		if( obj instanceof IPriceChecker )
			return (IPriceChecker)obj;
		throw new ClassNotFoundException( Messages.getInstance().getString("TPriceCheckerFactory.Wskazana_klasa") + className + Messages.getInstance().getString("TPriceCheckerFactory.Nie_implementuje_IPRICECHECKER") + IPriceChecker.class.getCanonicalName() );
	}
}
