/*
 * Turns configuration and a device class name into price-checker objects, using static methods
 * only. createPriceCheckerController reads the PriceChecker config section, backs it with a file
 * config provider and passes both to a TPriceCheckerDeviceController. createDevice maps the SPOOF
 * and ELZAB_LAN names to TSpoof and TPcDevElzabL and otherwise loads the given string as a class
 * name, rejecting any class that does not implement IPriceChecker.
 */
package pl.com.galnolix.retail.pricechecker;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.AbstractDeviceController;
import pl.com.galnolix.configurable.IDeviceConfigProvider;
import pl.com.galnolix.configurable.TFileDeviceConfigProvider;
import pl.com.galnolix.eventlog.IEventJournal;

public class TPriceCheckerFactory {

    private static final String ConfigSectionName = "PriceChecker";

    public static AbstractDeviceController<IPriceChecker> createPriceCheckerController(
            IPriceCheckerDataSource dataSource, String deviceClassName, IConfigParamController appConfigController,
            IEventJournal eventJournal) {

        // konfiguracja
        ISIngleSectionConfigParams configParams = createSingleSectionConfigParams(appConfigController);
        // The same configParams instance goes to both the provider and the controller, so both
        // work on the one PriceChecker section.
        TFileDeviceConfigProvider configProvider = new TFileDeviceConfigProvider(configParams, eventJournal);

        return new TPriceCheckerDeviceController(dataSource, IDeviceConfigProvider.DeviceType.PriceChecker,
                configParams, configProvider, deviceClassName, eventJournal);
    }

    public static ISIngleSectionConfigParams createSingleSectionConfigParams(IConfigParamController configController) {
        return AppConfigFactory.createSingleSectionParams(configController, ConfigSectionName);
    }

    /**
     * Only the ELZAB_LAN name is listed here, although createDevice also accepts the SPOOF name.
     */
    public static String[] getAvailableDevices() {
        return new String[] { AbstractPriceChecker.PriceCheckerDevice.ELZAB_LAN.getDeviceClassName() };
    }

    /**
     * Names are matched exactly and case-sensitively, and a null name throws NullPointerException
     * at the first compareTo; for example the ELZAB_LAN class name yields a TPcDevElzabL, while
     * "a.b.MyChecker" is loaded as that class.
     */
    public static IPriceChecker createDevice(String deviceClassName)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {

        IPriceChecker priceChecker = null;

        // urzadzenie testowe
        //
        if (deviceClassName.compareTo(AbstractPriceChecker.PriceCheckerDevice.SPOOF.getDeviceClassName()) == 0)
            priceChecker = load(TSpoof.class.getCanonicalName());

        // urzadzenia produkcyjne
        //
        else if (deviceClassName.compareTo(AbstractPriceChecker.PriceCheckerDevice.ELZAB_LAN.getDeviceClassName()) == 0)
            priceChecker = load(TPcDevElzabL.class.getCanonicalName());
        else
            priceChecker = load(deviceClassName);

        return priceChecker;
    }

    private static IPriceChecker load(String className) throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {

        // The class needs a no-argument constructor reachable from this package, and only classes
        // visible to the system class loader are found; the object is built before the type check
        // below.
        Object lObj = ClassLoader.getSystemClassLoader().loadClass(className).newInstance();

        if (lObj instanceof IPriceChecker)
            return (IPriceChecker) lObj;
        else
            throw new ClassNotFoundException(
                    "Wskazana klasa[" + className + "] nie implementuje IPriceChecker : "
                            + IPriceChecker.class.getCanonicalName());
    }
}
