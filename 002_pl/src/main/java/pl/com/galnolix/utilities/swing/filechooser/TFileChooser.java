/*
 * Builds a file chooser that, when constructed, preselects either a named file or the start
 * directory itself, labels the approve button by action, and sets the selection mode. For file
 * modes given a non-empty name, it installs a filter that matches that name either as a suffix or
 * as an exact, case-insensitive file name.
 */
package pl.com.galnolix.utilities.swing.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

class TFileChooser extends JFileChooser {

	private static final long serialVersionUID = 1L;

	enum FileAction {

		CHOOSE, SAVE
	}

	private class TFileFilter extends FileFilter {

		private String locFileName = "";
		private final boolean locIsExtension;

		public TFileFilter(String locFileName, boolean locIsExtension) {
			this.locFileName = locFileName;
			this.locIsExtension = locIsExtension;
		}

		@Override
		public boolean accept(File file) {
			// Directories always pass so the user can still browse into them. Suffix matching is
			// case-sensitive while exact matching is not: "DATA.csv" fails suffix ".csv" but
			// passes exact name "data.csv".
			if (file.isFile()) {
				if (locIsExtension) {
					if (file.getName().endsWith(locFileName)) {
						return true;
					}	
				} else {
					if (file.getName().compareToIgnoreCase(locFileName) == 0) {
						return true;
					}	
				}
				return false;
			} else {
				return true;
			}
		}

		@Override
		public String getDescription() {
			return locFileName;
		}
	}

	TFileChooser(int selectionMode, String directory, String fileName, FileAction action, boolean isExtension) {
		super(directory);
		if (selectionMode != DIRECTORIES_ONLY) {
			// An empty name selects "directory/." so the chooser opens on the directory itself
			// instead of a file.
			if (fileName != null && fileName.equals("")) {
				setSelectedFile(new File(directory + "/."));
			} else {
				setSelectedFile(new File(directory + "/" + fileName));
			}
		} else {
			setSelectedFile(new File(directory + "/."));
		}
		if (action == FileAction.CHOOSE) {
			setApproveButtonText("Wybierz");
			if (selectionMode == DIRECTORIES_ONLY) {
				setApproveButtonToolTipText("Wybierz katalog");
			} else {
				setApproveButtonToolTipText("Wybierz plik");
			}
		} else {
			setApproveButtonText("Zapisz");
			setApproveButtonToolTipText("Zapisz plik");
		}
		setFileSelectionMode(selectionMode);
		// The filter is installed only for a non-empty name; a null or empty name keeps the
		// default filter.
		if (selectionMode != DIRECTORIES_ONLY) {
			if (fileName != null && fileName.length()>0)
				setFileFilter(new TFileFilter(fileName, isExtension));
		}
	}
}
