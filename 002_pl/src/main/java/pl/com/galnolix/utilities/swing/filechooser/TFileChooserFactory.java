/*
 * Static factories that each fix the selection mode, approve action and match kind for the
 * TFileChooser they build, returning it as a plain JFileChooser.
 */
package pl.com.galnolix.utilities.swing.filechooser;

import javax.swing.JFileChooser;

public class TFileChooserFactory {

	public static JFileChooser createFileChooserDialog(String directory, String fileName) {
        return new TFileChooser(JFileChooser.FILES_ONLY, directory, fileName, TFileChooser.FileAction.CHOOSE, false);
    }
    
    public static JFileChooser createFileSaverDialog(String directory, String fileName) {
        return new TFileChooser(JFileChooser.FILES_ONLY, directory, fileName, TFileChooser.FileAction.SAVE, false);
    }
    
    public static JFileChooser createDirectoriesChooserDialog(String directory) {
        // The empty name preselects the directory itself and installs no filter.
        return new TFileChooser(JFileChooser.DIRECTORIES_ONLY, directory, "", TFileChooser.FileAction.CHOOSE, false);
    }
    
    public static JFileChooser createFileExtensionChooserDialog(String directory, String fileName) {
        // This is the only factory that turns on suffix matching, so fileName acts as an ending
        // such as ".xml".
        return new TFileChooser(JFileChooser.FILES_ONLY, directory, fileName, TFileChooser.FileAction.CHOOSE, true);
    }
}
