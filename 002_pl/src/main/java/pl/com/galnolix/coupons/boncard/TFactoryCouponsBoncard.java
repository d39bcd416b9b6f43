package pl.com.galnolix.coupons.boncard;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 Factory tworzący obsługę kuponów BONCARD.
 */
public class TFactoryCouponsBoncard {

	/**
	 Tworzy obsługę elektronicznych kuponów BONCARD
	 @param boncardCpParams parametry konfiguracyjne do obsługi Boncard określone w systemie Stela.
	 @param indessLog log zdarzeń.
	 */
	public static ICouponsPmtService createService(
		final ISIngleSectionConfigParams boncardCpParams,
		final IEventJournal indessLog
	) throws ECouponsException {
		// Delegates entirely to the service constructor, which may throw ECouponsException on bad
		// configuration.
		return new TBoncardCpService(boncardCpParams,
			indessLog);
	}

	/**
	 Tworzy komponent, który umożliwia instalację Boncard przy zastosowaniu konfiguracji Stela.
	 @param configParamController kontroler zapewniający zarządzanie konfiguracją Stela.
	 */
	public static IConfigurableDevice createConfigurable(
		final IConfigParamController configParamController
	) {
		// Configurable device for Stela setup; it does not create the service itself.
		return new TBoncardCpConfigurableDevice(configParamController);
	}
}
