/*
 * Writes a small Ant project file to the path given as the first argument, defining two properties
 * that hold JLauncher's application date and version.
 */
package eu.galnolix.verupdate.launcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class JLauncherInfoAnt
{

  public static void main( String[] args )
  {
    if (args.length == 0)
    {
      System.out.println("Brak podanej ścieżki do pliku");
      return;
    }

    String lineSeparator = System.getProperty("line.separator");
    File locFile = new File(args[0]);
    // The old file is removed first because opening a RandomAccessFile in "rw" mode does not
    // truncate it, so leftover bytes from longer earlier content would remain.
    locFile.delete();
    try
    {
      RandomAccessFile raCurFile = new RandomAccessFile(locFile, "rw");
      // writeBytes keeps only the low byte of each character, which is enough for this ASCII text.
      raCurFile.writeBytes("<project>");
      raCurFile.writeBytes(lineSeparator);
      raCurFile.writeBytes("<property name=\"ProductionDate\" value=\"" + JLauncher.getApplicationDate() + "\"/>");
      raCurFile.writeBytes(lineSeparator);
      raCurFile.writeBytes("<property name=\"ApplicationVersion\" value=\"" + JLauncher.getApplicationVersion() + "\"/>");
      raCurFile.writeBytes(lineSeparator);
      raCurFile.writeBytes("</project>");
      raCurFile.close();

    }
    catch( FileNotFoundException e )
    {
      e.printStackTrace();
    }
    catch( IOException e )
    {
      e.printStackTrace();
    }
  }
}
