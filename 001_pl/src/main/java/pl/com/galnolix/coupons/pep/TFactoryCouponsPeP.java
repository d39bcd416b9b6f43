/*
 * Public factory for this package's server-backed coupon service and its configuration device,
 * both package-private classes. createService passes its arguments to the TPepCpService
 * constructor and can throw ECouponsException; createConfigurable returns a device that loads its
 * parameters from cfg while it is being built.
 */
package pl.com.galnolix.coupons.pep;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryCouponsPeP {
    public static ICouponsPmtService createService(ISIngleSectionConfigParams cfg, IEventJournal logger, String keyStorage, String logLevel, String keyPassword) throws ECouponsException {
        return new TPepCpService(cfg, logger, keyStorage, logLevel, keyPassword);
    }
    public static IConfigurableDevice createConfigurable(String unique, IConfigParamController cfg) {
        return new TPepCpConfigurableDevice(unique, cfg);
    }
}
