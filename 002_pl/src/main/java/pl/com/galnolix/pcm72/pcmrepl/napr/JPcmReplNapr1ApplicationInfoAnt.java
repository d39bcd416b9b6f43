/*
 * Writes a small Ant project file to the path given as the first argument, holding ProductionDate
 * in yyyyMMdd form and ApplicationVersion, both taken from TPcmReplNapr1App.
 */
package pl.com.galnolix.pcm72.pcmrepl.napr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Utworzenie pliku z parametrami wersji aplikacji
 * w postaci wlasciwosci projektu Ant
 */
public class JPcmReplNapr1ApplicationInfoAnt {

	public static void main(String[] args) {

		if (args.length==0) {
			System.out.println("Brak podanej ścieżki do pliku");
			return;
		}
		String newLine = System.getProperty("line.separator");
		File infoFile = new File(args[0]);
		// Any older file is removed first because RandomAccessFile in rw mode writes from the
		// start and would keep leftover bytes past the new end.
		infoFile.delete();
		try {
			RandomAccessFile out = new RandomAccessFile(infoFile, "rw");
			out.writeBytes("<project>"); out.writeBytes(newLine);
			out.writeBytes("<property name=\"ProductionDate\" value=\""+TPcmReplNapr1App.getApplicationDate().toStringFormatted("yyyyMMdd")+"\"/>"); out.writeBytes(newLine);
			out.writeBytes("<property name=\"ApplicationVersion\" value=\""+TPcmReplNapr1App.getApplicationVersion().toStringFormatted()+"\"/>"); out.writeBytes(newLine);
			out.writeBytes("</project>");
			out.close();
		}
		catch (FileNotFoundException e) { e.printStackTrace(); }
		catch (IOException e) { e.printStackTrace(); }

	}

}
