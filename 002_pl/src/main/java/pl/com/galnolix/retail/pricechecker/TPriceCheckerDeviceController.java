/*
 * Adapts the generic device controller to price checkers. It creates devices through
 * TPriceCheckerFactory and wraps that factory's reflection errors in EDeviceBase. It allows only
 * one LAN device, and gives each device the shared configuration section, data source, work
 * directory and journal.
 */
package pl.com.galnolix.retail.pricechecker;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.AbstractDeviceController;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.configurable.IDeviceConfigProvider;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Sterownik urządzeń sprawdzania cen
 */
class TPriceCheckerDeviceController extends AbstractDeviceController<IPriceChecker> {

	/**
	 * Kept here because the base constructor does not take it; setDeviceTools passes it to each
	 * device.
	 */
	private IPriceCheckerDataSource dataSource = null;

	/**
	 * Konstruktor 
	 * @param dataSource źródło danych sprawdzarki cen 
	 * @param tpp typ urządzenia
	 * @param singleSection sekcja konfiguracji aplikacji
	 * @param provider dostawca konfiguracji
	 * @param masterPath ścieżka podstawowa do plików konfiguracyjnych urządzen
	 * @param logger logger błędów
	 */
	public TPriceCheckerDeviceController(
			IPriceCheckerDataSource dataSource,
			IDeviceConfigProvider.DeviceType tpp,
			ISIngleSectionConfigParams singleSection,
			IDeviceConfigProvider provider,
			String masterPath,
			IEventJournal logger ) {
		super( tpp, singleSection, provider, masterPath, logger );
		this.dataSource = dataSource;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPriceChecker createDevice( String className ) throws IConfigurableDeviceBase.EDeviceBase, ClassNotFoundException {
		// Only instantiation and access failures are wrapped; ClassNotFoundException passes
		// through as declared.
		try {
			return TPriceCheckerFactory.createDevice( className );
		} catch( InstantiationException err ) {
			throw new IConfigurableDeviceBase.EDeviceBase( Messages.getInstance().getString("TPriceCheckerDeviceController.Blad_typu_JVM"), err );
		} catch( IllegalAccessException err ) {
			throw new IConfigurableDeviceBase.EDeviceBase( Messages.getInstance().getString("TPriceCheckerDeviceController.Blad_typu_JVM"), err );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getInstanceMaxCount( String deviceClassName ) {
		// The LAN device is capped at one, since its listener binds fixed UDP port 1001 and a
		// second listener could not bind it. Spoof and any other class name are unlimited.
		if( deviceClassName.compareTo( AbstractPriceChecker.PriceCheckerDevice.SPOOF.getDeviceClassName() ) == 0 )
			return Integer.MAX_VALUE; 
		if( deviceClassName.compareTo( AbstractPriceChecker.PriceCheckerDevice.ELZAB_LAN.getDeviceClassName() ) == 0 )
			return 1;
		return Integer.MAX_VALUE; 
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDeviceTools( IPriceChecker device ) throws IConfigurableDeviceBase.EDeviceBase {
		// singleSection, workdir and eventJournal come from the base controller.
		device.setTools( singleSection, dataSource, workdir, eventJournal );
	}
	
	@Override
	public String[] getAvailableDevices() {
		// Lists only the LAN device, even though createDevice also accepts the spoof name.
		return TPriceCheckerFactory.getAvailableDevices();
	}
}
