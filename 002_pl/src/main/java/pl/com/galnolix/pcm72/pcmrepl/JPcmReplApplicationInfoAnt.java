/*
 * Writes a small Ant project file at the path given as the first argument, defining ProductionDate
 * (yyyyMMdd) and ApplicationVersion properties taken from TPcmReplAppClient.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Klasa ta jest wywoływana przez skrypt ant-a
 *
 */
public class JPcmReplApplicationInfoAnt {

	public static void main(String[] args) {
		if (args.length == 0) {
			System.out.println("Brak podanej \u015bcie\u017cki do pliku");
			return;
		}
		String lineSeparator = System.getProperty("line.separator");

		File fileOut = new File(args[0]);
		// RandomAccessFile in rw mode does not truncate, so without this delete a longer old file
		// would leave stale bytes after the new content.
		fileOut.delete();
		try {
			RandomAccessFile fOut = new RandomAccessFile(fileOut, "rw");
			// writeBytes keeps only the low byte of each char, so only single-byte characters come
			// out intact.
			fOut.writeBytes("<project>");
			fOut.writeBytes(lineSeparator);
			fOut.writeBytes("<property name=\"ProductionDate\" value=\"" + TPcmReplAppClient.getApplicationDate().toStringFormatted("yyyyMMdd") + "\"/>");
			fOut.writeBytes(lineSeparator);
			fOut.writeBytes("<property name=\"ApplicationVersion\" value=\"" + TPcmReplAppClient.getApplicationVersion().toStringFormatted() + "\"/>");
			fOut.writeBytes(lineSeparator);
			fOut.writeBytes("</project>");
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
