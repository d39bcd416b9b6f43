package pl.com.galnolix.retail.loyalty.loyaltypoint.conf;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;

/**
 * Fabryka dla Loyalty Point.
 */
public class TFactoryLoyaltyPoint {

	/**
	 * Metoda tworzy obiekt klasy TLPLoyaltyConfigurableDevice dla Loyalty Point
	 * @param config obiekt obsługujący odczyt parametrów konfiguracyjnych
	 * @return obiekt klasy TLPLoyaltyConfigurableDevice
	 */
	public static IConfigurableDevice createConfigurable( IConfigParamController config ) {
		// Each call builds a new device that reads its values from the given controller at once,
		// so values reflect the configuration at call time.
		return new TLPLoyaltyConfigurableDevice( config );
	}
}
