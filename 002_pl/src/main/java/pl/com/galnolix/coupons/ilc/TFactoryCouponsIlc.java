/*
 * Static entry points for the ILC coupons. One creates the payment service from a config section,
 * journal, company code and POS user login. The other creates the configurable device for a named
 * config section.
 */
package pl.com.galnolix.coupons.ilc;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryCouponsIlc {

	public static ICouponsPmtService createService(ISIngleSectionConfigParams cfgParams, IEventJournal journal,
			String companyCode, String posUser, String posUserPIN) throws ECouponsException {
		return new TIlcCpService(cfgParams, journal, companyCode, posUser, posUserPIN);
	}

	public static IConfigurableDevice createConfigurable(String sectionName, IConfigParamController configController) {
		return new TIlcCpConfigurableDevice(sectionName, configController);
	}

}
