/*
 * Configures a Swing file chooser for either picking a file, saving a file or picking a directory,
 * all from the same constructor. The constructor opens the dialog in the given directory,
 * preselects an entry there, labels the approve button by action and, when a default file name is
 * set in a file mode, installs a filter that shows only that name.
 */
package pl.com.galnolix.utilities.swing.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

class TFileChooser extends JFileChooser {
    private static final long serialVersionUID = 1L;

    TFileChooser(int aDialogType, String aDefDir, String aDefFileName, FileAction aFileAction) {
        super(aDefDir);

        // In directory mode the preselection is the directory itself, written as aDefDir + "/.".
        // Any other mode calls aDefFileName.length() further down, so it must not be null.
        if (aDialogType != DIRECTORIES_ONLY)
            setSelectedFile(new File(aDefDir + "/" + aDefFileName));
        else
            setSelectedFile(new File(aDefDir + "/."));

        if (aFileAction == FileAction.CHOOSE) {
            setApproveButtonText("Wybierz");
            if (aDialogType == DIRECTORIES_ONLY)
                setApproveButtonToolTipText("Wybierz katalog");
            else
                setApproveButtonToolTipText("Wybierz plik");
        } else {
            // The SAVE branch uses the same file tooltip whatever the dialog type.
            setApproveButtonText("Zapisz");
            setApproveButtonToolTipText("Zapisz plik");
        }

        // aDialogType is passed straight in as the selection mode, so it must be one of
        // JFileChooser's FILES_ONLY, DIRECTORIES_ONLY or FILES_AND_DIRECTORIES.
        setFileSelectionMode(aDialogType);
        if (aDialogType != DIRECTORIES_ONLY && aDefFileName.length() > 0)
            setFileFilter(new TFileFilter(aDefFileName));
    }

    /**
     * Shows every directory, so the user can still browse, but only files whose name matches
     * locFileName ignoring case.
     */
    private class TFileFilter extends FileFilter {
        private String locFileName = "";

        public TFileFilter(String aDefFileName) {
            locFileName = aDefFileName;
        }

        @Override
        public boolean accept(File f) {
            // For example, with locFileName "data.xml" the file "DATA.XML" is accepted and
            // "data.txt" is hidden.
            if (f.isFile()) {
                if (f.getName().compareToIgnoreCase(locFileName) == 0)
                    return true;
                else
                    return false;
            } else
                return true;
        }

        @Override
        public String getDescription() {
            return locFileName;
        }
    }

    enum FileAction {
        CHOOSE, SAVE;
    }

}
