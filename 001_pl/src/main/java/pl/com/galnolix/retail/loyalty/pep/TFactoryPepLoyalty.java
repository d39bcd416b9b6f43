package pl.com.galnolix.retail.loyalty.pep;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;

/**
 * Static entry points that keep the package-private service and configurable classes hidden behind
 * their interfaces.
 */
public class TFactoryPepLoyalty {

    /**
     * zwraca obiekt serwisu lojalnościowego Polskie ePłatności
     * @param name - nazwa serwisu
     * @param journal - obiekt dziennika zdarzeń
     * @param config - obiekt klasy odczytującej wartości parametrów z ini
     * @param sectionName - sekcja parametrów
     * @return 
     */
    static public ILoyaltyService createService(String name,
            IEventJournal journal,
            ISIngleSectionConfigParams config,
            String sectionName)
            throws ELoyaltyException
    {
        // Each call builds a new service instance, and any startup failure comes out as
        // ELoyaltyException.
        return new TPepLoyaltyService(name, journal, config, sectionName);
    }
    
    /**
     * zwraca obiekt obsługi konfiguracji serwisu lojalnościowego Polskie ePłatności
     * @param name - nazwa serwisu
     * @param config - obiekt klasy odczytującej wartości parametrów z ini     
     * @return 
     */
    static public IConfigurableDevice createConfigurable(String name,
            IConfigParamController config)
    {
        // The returned device reads its parameters from config inside its constructor, so config
        // must be ready before this call.
        return new TPepLoyConfigurableDevice(name, config);
    }
    
}
