/*
 * Command-line entry point for the replication client. "start" initializes the application from
 * jpcmrepl.conf in the working directory and blocks until the data-exchange thread ends. "stop"
 * sends a stop request to the instance running on this machine at the configured local port. Any
 * other argument is used as a config file path for initialize alone, with no waiting afterwards.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import pl.com.galnolix.appconfig.EAppConfigException;

public class PcmReplClientMainEntry {

	public PcmReplClientMainEntry() {
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0)
			throw new Exception("Brak wymaganego parametru: start lub stop");

		// The argument is trimmed and compared ignoring case, so " Start " also selects this
		// branch.
		if (args[0].trim().equalsIgnoreCase("start")) {
			try{
				TPcmReplAppClient.initialize(fileConf());
				TPcmReplAppClient.getApp().waitUntilRunning();
			}catch(Throwable t){
				t.printStackTrace();
				// Any startup failure exits with status 1, so callers can tell failure from
				// success by exit code.
				System.exit(1);
			}
		}else if (args[0].trim().equalsIgnoreCase("stop")) {
			// Only EAppConfigException is caught here, and stopServer wraps client errors into
			// that type, so a failed stop request also exits with status 1.
			try {
				TPcmReplAppClient.stopServer(fileConf());
			} catch (EAppConfigException e) {
				e.printStackTrace();
				System.exit(1);
			}
		}else{
			try{
				// parametr traktowany jako ścieżka do pliku konfiguracyjnego
				TPcmReplAppClient.initialize(args[0]);
			}catch(Throwable t){
				t.printStackTrace();
				System.exit(0);
			}
		}
	}

	private static void redirectSystemOut(String parameter){
		String[] sektion = parameter.split("=");
		try{
			if (sektion.length<2){
				throw new Exception("Nieprawid\u0142owa nazwa pliku dla parametru systemout");
			}
			FileOutputStream output = new FileOutputStream(sektion[1].trim());
			PrintStream print = new PrintStream(output);
			System.setOut(print);
			System.setErr(print);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * Builds the path as user.dir plus jpcmrepl.conf, adding the separator only when it is
	 * missing. createNewFile makes an empty file when none exists and leaves an existing one
	 * unchanged, so the config controller always gets a path that exists.
	 */
	private static String fileConf() throws IOException{
		String  newPath = System.getProperty("user.dir");
		if (!newPath.endsWith(File.separator))
			newPath = newPath+File.separator;
		String fileconf = newPath + "jpcmrepl.conf";
		File con = new File(fileconf);
		con.createNewFile();
		return fileconf;
	}

}
