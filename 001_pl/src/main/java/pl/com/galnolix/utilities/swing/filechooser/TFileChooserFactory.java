/*
 * Static entry points that build preset choosers for choosing a file, saving a file or choosing a
 * directory.
 */
package pl.com.galnolix.utilities.swing.filechooser;

import javax.swing.JFileChooser;

public class TFileChooserFactory {

    public static JFileChooser createFileChooserDialog(String aDefDir, String aDefFileName) {
        return new TFileChooser(JFileChooser.FILES_ONLY, aDefDir, aDefFileName, TFileChooser.FileAction.CHOOSE);
    }

    public static JFileChooser createFileSaverDialog(String aDefDir, String aDefFileName) {
        return new TFileChooser(JFileChooser.FILES_ONLY, aDefDir, aDefFileName, TFileChooser.FileAction.SAVE);
    }

    public static JFileChooser createDirectoriesChooserDialog(String aDefDir) {
        // No default name is passed, so no file filter is installed.
        return new TFileChooser(JFileChooser.DIRECTORIES_ONLY, aDefDir, "", TFileChooser.FileAction.CHOOSE);
    }

}
