/*
 * Command-line entry for the replication client, where the first argument picks start, stop,
 * dbrecovery or dbrecovery_increment, and any other value is taken as a config path. The word
 * renew anywhere in the arguments sets the force-renew flag, used only by start and the fallback
 * path. The config path is the first argument ending in .conf, or else jpcmrepl.conf in the
 * working directory, created empty if missing. Most failures print a stack trace and exit with
 * status 1.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import pl.com.galnolix.appconfig.EAppConfigException;

public class PcmReplClientMainEntry {

	public static void main(String[] args) throws Exception {
		// With no arguments main throws instead of exiting with status 1.
		if (args.length == 0) 
			throw new Exception("Brak wymaganego parametru: start lub stop");

		// Matched case-insensitively in every position, including the first argument.
		boolean locFORCERENEW = false;
		for (int i =0; i < args.length; i++)
			if (args[i].equalsIgnoreCase("renew"))
				locFORCERENEW = true;
				
		if (args[0].trim().equalsIgnoreCase("start")) {
			
			try {
				TPcmReplAppClient.initialize(fileConf(args), TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Brak, locFORCERENEW);
				// Blocks here until the application reports it is running, after initialize has
				// built it.
				TPcmReplAppClient.getApp().waitUntilRunning();
			}
			catch (Throwable e) {
				e.printStackTrace();
				// Exits with status 1 after a failure, so the calling script can tell
				// success from error by the exit code.
				System.exit(1);
			}
		}
		else 
		if (args[0].trim().equalsIgnoreCase("stop")) 
			try {
				// Only EAppConfigException is caught here; an IOException from fileConf leaves
				// main as an exception.
				TPcmReplAppClient.stopServer(fileConf(args));
			} catch (EAppConfigException e) {
				e.printStackTrace();
				System.exit(1);
			}
		else
		if (args[0].trim().equalsIgnoreCase("dbrecovery")) 
			try {
				String sFileConf = fileConf(args); 
				// Runs a full restore with force-renew always false, whatever the arguments say,
				// and then stops the server with the same config file.
				TPcmReplAppClient.initialize(sFileConf, TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Pelne, false);
				TPcmReplAppClient.stopServer(sFileConf);
			} 
			catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		else
		if (args[0].trim().equalsIgnoreCase("dbrecovery_increment")) 
			try {
				String sFileConf = fileConf(args); 
				// Same sequence as dbrecovery, but with the incremental restore type
				// Pelne_Przyrostowe.
				TPcmReplAppClient.initialize(sFileConf, TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Pelne_Przyrostowe, false);
				TPcmReplAppClient.stopServer(sFileConf);
			} 
			catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		
		else {
			try {
				// The first argument itself is the config path here, fileConf is not consulted,
				// and there is no wait for the running state.
				TPcmReplAppClient.initialize(args[0], TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Brak, locFORCERENEW);
			}
			catch (Throwable e) {
				e.printStackTrace();
				System.exit(1);
			}
		}
	}

	/**
	 * Argument w postaci nazwa=ścieżka_pliku; wyjście standardowe i błędów
	 * jest przekierowywane do podanego pliku.
	 */
	private static void redirectSystemOut(String arg) {
		// Splitting on every = keeps only the text between the first and second = as the file
		// name.
		String[] arguments = arg.split("=");
		try{
			if (arguments.length < 2)
				throw new Exception("Nieprawid\u0142owa nazwa pliku dla parametru systemout");
			PrintStream out = new PrintStream(new FileOutputStream(arguments[1].trim()));
			System.setOut(out);
			System.setErr(out);
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the first argument ending in .conf, ignoring case; otherwise builds
	 * working-directory/jpcmrepl.conf. createNewFile makes an empty file only if none exists, so
	 * the returned path always points at an existing file.
	 */
	private static String fileConf(String args[]) throws IOException {
		for (int i = 0; i < args.length; i++)
			if (args[i].toLowerCase().endsWith(".conf"))
				return args[i];
		
		String sPath = System.getProperty("user.dir");
		if (!sPath.endsWith(File.separator))
			sPath += File.separator;			
		sPath += "jpcmrepl.conf";
		File fCfg = new File(sPath);
		fCfg.createNewFile();
		return sPath;									
	}						

}
