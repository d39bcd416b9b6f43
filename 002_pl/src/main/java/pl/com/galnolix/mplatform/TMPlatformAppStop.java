package pl.com.galnolix.mplatform;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;

/**
 * Zakończanie pracy aplikacji
 */
class TMPlatformAppStop {

	public static void stopServer(String fileConf) throws EAppConfigException {
		
		// bieżący numer portu
		IConfigParamController paramControler = AppConfigFactory.createConfigParamController(fileConf, "LocalResources", "UserConfigPath");
		String serverHost = "127.0.0.1";
		// When the key is absent, port 59998 is used.
		int currLocalPortNumber = paramControler.readParamAsIntWithDefault("LocalResources", "LocalPortNumber", 59998);		
        try {
			TRemoteClientFactory.createStopRequest(serverHost, currLocalPortNumber, null,false, false).stopServer();
		} catch (EClientException e) {			
			throw new EAppConfigException(e.getMessage(), e);
		}
		
    }

}
