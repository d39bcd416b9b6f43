/*
 * Writes a small Ant project file to the path given as the first argument, with two property
 * elements: ProductionDate, the application date formatted as yyyyMMdd, and ApplicationVersion,
 * both taken from TPcmReplAppClient's static getters.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Zapisuje datę produkcji i wersję aplikacji do podanego pliku
 * jako projekt ant z właściwościami ProductionDate i ApplicationVersion.
 */
public class JPcmReplApplicationInfoAnt {

	public static void main(String[] args) {
		if (args.length==0){
			System.out.println("Brak podanej \u015bcie\u017cki do pliku");
			return;
		}
		
		String endline = System.getProperty("line.separator");
		File prop = new File(args[0]);
		// The old file is deleted first because RandomAccessFile in "rw" mode writes over it in
		// place, so shorter new content would leave old trailing bytes behind.
		prop.delete();

		/* <project>
		 *   <property name="ProductionDate" value="yyyyMMdd"/>
		 *   <property name="ApplicationVersion" value="..."/>
		 * </project>
		 */  
		try {
			RandomAccessFile props = new RandomAccessFile(prop, "rw");
			props.writeBytes("<project>");
			props.writeBytes(endline);
			// writeBytes keeps only the low byte of each char, so these values come out intact
			// only when they are plain ASCII.
			props.writeBytes("<property name=\"ProductionDate\" value=\"" + TPcmReplAppClient.getApplicationDate().toStringFormatted("yyyyMMdd") + "\"/>");
			props.writeBytes(endline);
			props.writeBytes("<property name=\"ApplicationVersion\" value=\"" + TPcmReplAppClient.getApplicationVersion() + "\"/>");
			props.writeBytes(endline);
			props.writeBytes("</project>");
			props.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
