/*
 * Keeps the application-wide configuration controller and the panel and application settings built
 * from its "ScsStatusPanel" and "Application" sections. initialize(config) must run first, because
 * the no-argument initialize rebuilds both settings objects from the stored controller and would
 * otherwise pass null.
 */
package pl.com.galnolix.retail.storechainstatus;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusFactoryParam;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusPanel;

//singleton
public class TStoreChainStatusApplicationConfig {
 
	
	private static IConfigParamController locConfig;
	
	private static TConfigScStatusPanel confStatusPanel;	
	private static TConfigScStatusApplication confStatusApplication;
		
	
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------

    public static void initialize(IConfigParamController config) {
        TStoreChainStatusApplicationConfig.locConfig = config;
        // The sections are parsed before the tile defaults are prepared. Only this overload
        // prepares those defaults, so a later call to initialize() leaves them as they were.
        initialize();
        // przygotowujemy parametry domyslne
        TConfigScStatusFactoryParam.createConfigScStatusTilePos().prepareDefaultFields();
        TConfigScStatusFactoryParam.createConfigScStatusTileShop().prepareDefaultFields();
    }

    public static void initialize() {

		confStatusPanel = TStoreChainStatusFactory.createScStatusTConfifgVeComunication(
				locConfig, 
				AppConfigFactory.createSingleSectionParams(locConfig, "ScsStatusPanel"));
		
		confStatusApplication = TStoreChainStatusFactory.createScStatusTConfigApplication(
				AppConfigFactory.createSingleSectionParams(locConfig, "Application"));
		

	}
	public static IConfigParamController getConfig() {
		return locConfig;
	}

	
	public static TConfigScStatusApplication getConfStatusApplication() {
		return confStatusApplication;
	}
	
	public static TConfigScStatusPanel getConfStatusPanel() {
		return confStatusPanel;
	}
	
	

	
	
	
	
}
