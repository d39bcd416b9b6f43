/*
 * Copies a named file from a storage directory into an application directory when the two copies
 * report different versions. The versions are read with DynaVerCheck, using the PcPos or
 * SerwerWymiany reader depending on the mode flag. Before an existing application file is
 * overwritten, it is copied to name.bak in the same directory. replace returns true only when the
 * copy was made, and any failure is thrown as a JReplaceException.
 */
package eu.galnolix.verupdate.utils;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipFile;

public class JReplace
{
  /**
   * Expects the application directory, the storage directory and the file name, in that order, and
   * always uses the PcPos mode.
   */
  public static void main( String[] args ) throws JReplaceException
  {
    if (args.length != 3)
      throw new JReplaceException("Użycie: JReplace <katalog aplikacji> <katalog składowania> <plik>");

    boolean tRet = replace(args[0], args[1], args[2]);

    if (tRet)
      System.out.println("Wykorzystano plik z katalogu składowania");
    else
      System.out.println("Nie wykorzystano pliku z katalogu składowania");
  }

  /**
   * Prints both paths and then copies, keeping file attributes and overwriting the target; any
   * failure is wrapped in a JReplaceException.
   */
  private static void copyFile( File srcFile, File destFile ) throws Exception
  {
    try
    {
      System.out.println(srcFile.toPath());
      System.out.println(destFile.toPath());
      Files.copy(srcFile.toPath(), destFile.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
    }
    catch( Exception ex )
    {
      throw new JReplaceException("Błąd systemowy podczas kopiowania pliku", ex);
    }
  }

  public static boolean replace( String applicationPath, String updatePath, String name ) throws JReplaceException
  {
    return replace(applicationPath, updatePath, name, true);
  }

  public static boolean replaceKKVersionCheck( String applicationPath, String updatePath, String name ) throws JReplaceException
  {
    return replace(applicationPath, updatePath, name, false);
  }

  public static boolean replace( String applicationPath, String updatePath, String name, boolean modePcPos ) throws JReplaceException
  {
    File applicationDir = null;
    try
    {
      // new File throws NullPointerException for a null path, and the File(parent, child) form
      // throws it for a null child name; each catch turns that into a specific message.
      applicationDir = new File(applicationPath);
    }
    catch( NullPointerException e )
    {
      throw new JReplaceException("Niepoprawna specyfikacja katalogu aplikacji", e);
    }

    File applicationFile = null;
    try
    {
      applicationFile = new File(applicationDir, name);
    }
    catch( NullPointerException e )
    {
      throw new JReplaceException("Niepoprawna specyfikacja pliku aplikacji", e);
    }

    File updateDir = null;
    try
    {
      updateDir = new File(updatePath);
    }
    catch( NullPointerException e )
    {
      throw new JReplaceException("Niepoprawna specyfikacja katalogu składowania", e);
    }

    File updateFile = null;
    try
    {
      updateFile = new File(updateDir, name);
    }
    catch( NullPointerException e )
    {
      throw new JReplaceException("Niepoprawna specyfikacja pliku składowania", e);
    }
    // No update file means there is nothing to do; this is not treated as an error.
    if (!updateFile.exists()) // Nie mamy pliku update
      return false;

    int[] updateVersion = null;
    try
    {
      // Opening and closing the file as a zip makes a file that is not a readable zip fail here,
      // before its version is read.
      ZipFile updateZip = new ZipFile(updateFile);
      updateZip.entries();
      updateZip.close();
      if (modePcPos == true)
        updateVersion = DynaVerCheck.getPcPosVersion("file", updateFile.toString());
      else
        updateVersion = DynaVerCheck.getSerwerWymianyVersion("file", updateFile.toString());
    }
    catch( Exception e )
    {
      throw new JReplaceException("Błąd podczas dynamicznego sprawdzania wersji pliku składowania", e);
    }

    // A null version means the reader could not get a version from the update file, so nothing is
    // copied.
    if (updateVersion == null) {
      throw new JReplaceException("Uszkodzony lub przestarzały plik składowania");
    }
    // When no application file exists, the version check and backup are skipped and the update is
    // copied straight in.
    if (applicationFile.exists())
    {
      int[] applicationVersion = null;
      try
      {
        if (modePcPos == true)
          applicationVersion = DynaVerCheck.getPcPosVersion("file", applicationFile.toString());
        else
          applicationVersion = DynaVerCheck.getSerwerWymianyVersion("file", applicationFile.toString());
      }
      catch( Exception e )
      {
        throw new JReplaceException("Błąd podczas dynamicznego sprawdzania wersji pliku aplikacji", e);
      }

      if (applicationVersion == null)
        throw new JReplaceException("Uszkodzony lub przestarzały plik aplikacji");

      // Versions are compared only for equality, not order. For example, {7,5,61} against {7,5,62}
      // copies the update, and so does {7,5} against {7,5,0}, because the lengths differ. An older
      // update therefore replaces a newer application file too.
      if (updateVersion.length == applicationVersion.length)
      {
        boolean equals = true;
        for (int i = 0; i < updateVersion.length; ++i)
          if (updateVersion[i] != applicationVersion[i])
          {
            equals = false;
            break;
          }

        if (equals == true)
          return false; // Mamy tę samą wersję
      }

      File backupFile = null;
      try
      {
        // The backup goes next to the application file and replaces any earlier .bak, so only the
        // most recent previous version is kept.
        backupFile = new File(applicationDir, name + ".bak");
      }
      catch( NullPointerException e )
      {
        throw new JReplaceException("Niepoprawna specyfikacja pliku backupu", e);
      }

      try
      {
        copyFile(applicationFile, backupFile);
      }
      catch( Exception e )
      {
        throw new JReplaceException("Nie udało się wykonać backupu pliku aplikacji", e);
      }
    }

    try
    {
      copyFile(updateFile, applicationFile);
    }
    catch( Exception e )
    {
      throw new JReplaceException("Błąd kopiowania pliku update do katalogu aplikacji", e);
    }

    return true;
  }
}
