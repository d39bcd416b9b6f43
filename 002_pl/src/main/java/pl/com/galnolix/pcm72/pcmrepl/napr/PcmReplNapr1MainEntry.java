package pl.com.galnolix.pcm72.pcmrepl.napr;

import java.io.File;
import java.io.IOException;

public class PcmReplNapr1MainEntry {

	public static void main(String[] args) throws Exception {
		// Exactly one argument, the configuration path, is accepted; any other count throws
		// instead of starting.
		if (args.length==1) {
			try {
				TPcmReplNapr1App.initializeAndRun(args[0]);
			} catch (Throwable e) {
				// Any startup failure, including Errors, ends the process with exit code 1, so
				// callers can tell it from a normal end.
				e.printStackTrace();
				// W razie bledu koncz dzialanie
				System.exit(1);
			}
		}	else
			throw new Exception("Brak pliku konfiguracyjnego");
	}

	/**
	 * Builds the path of jpcmrepl.conf in the working directory and creates an empty file there if
	 * none exists.
	 */
	private static String fileConf() throws IOException {
		String javaHomeStr = System.getProperty("user.dir");
		if (!javaHomeStr.endsWith(File.separator))
			javaHomeStr += File.separator;
		String confPathStr = javaHomeStr + "jpcmrepl.conf";
		File confFile = new File(confPathStr);
		confFile.createNewFile();
		return confPathStr;
	}

}
