/*
 * Command-line entry for the cloud replication client, following the same pattern as the non-cloud
 * entry but with TPcmReplAppCloudClient. It handles only start, stop, and a fallback that treats
 * the first argument as a config path. The fallback waits until the application is running and
 * then closes data exchange. The default config is cjpcmrepl.conf in the working directory.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.IOException;

import pl.com.galnolix.appconfig.EAppConfigException;

public class PcmReplCloudClientMainEntry {
	
	public static void main(String[] args) throws Exception {
		if (args.length == 0) 
			throw new Exception("Brak wymaganego parametru: start lub stop");

		boolean locFORCERENEW = false;
		for (int i =0; i < args.length; i++)
			if (args[i].equalsIgnoreCase("renew"))
				locFORCERENEW = true;
				
		if (args[0].trim().equalsIgnoreCase("start")) {
			try {
				TPcmReplAppCloudClient.initialize(fileConf(args), TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Brak, locFORCERENEW);
				TPcmReplAppCloudClient.getApp().waitUntilRunning();
			}
			catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
		else 
		if (args[0].trim().equalsIgnoreCase("stop")) 
			try {
				// Only EAppConfigException is caught; an IOException from fileConf propagates out
				// of main.
				TPcmReplAppCloudClient.stopServer(fileConf(args));
			} catch (EAppConfigException e) {
				e.printStackTrace();
				System.exit(1);
			}
		else {
			try {
				TPcmReplAppCloudClient.initialize(args[0], TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Brak, locFORCERENEW);
				TPcmReplAppCloudClient.getApp().waitUntilRunning();
				// Called only after waitUntilRunning returns, so data exchange is closed on an
				// application that has reached the running state.
				TPcmReplAppCloudClient.getApp().closeDataExchange();
			}
			catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	private static String fileConf(String args[]) throws IOException {
		for (int i = 0; i < args.length; i++)
			if (args[i].toLowerCase().endsWith(".conf"))
				return args[i];
		
		String sPath = System.getProperty("user.dir");
		if (!sPath.endsWith(File.separator))
			sPath += File.separator;			
		// The default file name differs from the non-cloud client's jpcmrepl.conf, so each client
		// gets its own config in the same working directory.
		sPath += "cjpcmrepl.conf";
		File fCfg = new File(sPath);
		fCfg.createNewFile();
		return sPath;									
	}						

}
