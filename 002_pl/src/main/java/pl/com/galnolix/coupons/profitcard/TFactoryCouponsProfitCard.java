package pl.com.galnolix.coupons.profitcard;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Fabryka klasy {@link ICouponsPmtService} zapewniającej realizację usług
 * obsługi kuponów ProfitCard.
 */
public class TFactoryCouponsProfitCard {

    /**
     *
     * @param cfgParams Parametry konfiguracji serwisu.
     * @param parentLog dziennik zdarzeń.
     * @throws pl.com.galnolix.coupons.ECouponsException
     */
    public static ICouponsPmtService createService(ISIngleSectionConfigParams cfgParams, IEventJournal parentLog) throws ECouponsException {
        // Any ECouponsException from building the communication client propagates from here, since
        // the service creates it in its constructor.
        return new TProfitCardCpService(cfgParams, parentLog);
    }

    /**
     * Describes the configuration parameters of the service; it does not create or connect the
     * service itself.
     */
    public static IConfigurableDevice createConfigurable(IConfigParamController pcw) {
        return new TProfitCardCpConfigurableDevice(pcw);
    }

}
