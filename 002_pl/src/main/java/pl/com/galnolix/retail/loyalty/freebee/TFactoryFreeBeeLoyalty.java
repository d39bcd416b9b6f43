package pl.com.galnolix.retail.loyalty.freebee;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyService;

/**
 * Factory tworzące elementy wspólpracy z systemem lojalności
 * 
 */
public class TFactoryFreeBeeLoyalty {

    
	/**
	 * Connection kinds for the loyalty link.
	 */
	static public enum Medium{
		TCPIP,
		RS232,
		Common
	};
	
    /**
     * Metoda tworząca obiekt obsługi lokalnego systemu lojalności
     * 
     * @param Journal
     * @param configSection
     * @param sSectionName
     * @param sInifileName
     * @param sAPIKey
     * @return
     * @throws ELoyaltyException 
     */
    public static ILoyaltyService createService(
    		IEventJournal Journal, 
    		ISIngleSectionConfigParams configSection, 
    		String sSectionName, 
    		String sInifileName, 
    		String sAPIKey) throws ELoyaltyException {

		// The constructor takes the API key before the ini file name, the reverse of this method's
		// parameter order.
		return new TFBLoyaltyService(Journal, configSection, sSectionName, sAPIKey, sInifileName);

    }
    
    /**
     * Metoda tworząca obiekt obsługi konfiguracji/serwisu systemu (różniących się od parametrów konfiguracyjnych aplikacji lokalnej)
     * 
     * @param sSectionName
     * @param configParams
     * @return
     */
    
	public static IConfigurableDevice createConfigurable(String sSectionName, IConfigParamController configParams) {
		return new TFBConfigurableDevice(sSectionName, configParams);
	}


}
