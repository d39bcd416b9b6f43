/*
 * Copies a jar from a storage directory into the application directory when the two carry
 * different version numbers. replace reads the stored jar's version, and the application jar's
 * version if that jar exists, through DynaVerCheck. Equal versions leave everything as it is.
 * Otherwise the current jar is copied to a .bak file and the stored jar is copied over it. The
 * result says whether the stored file was used.
 */
package eu.galnolix.verupdate.utils;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class JReplace {

	public static void main(String[] args) throws JReplaceException {
		if (args.length != 3) {
			throw new JReplaceException("Użycie: JReplace <katalog aplikacji> <katalog składowania> <plik>");
		}
		if (replace(args[0], args[1], args[2])) {
			System.out.println("Wykorzystano plik z katalogu składowania");
		} else {
			System.out.println("Nie wykorzystano pliku z katalogu składowania");
		}
	}

	/**
	 * Copies in 8192-byte chunks, writing only the k bytes each read returned, until read gives
	 * -1; both streams are closed in finally.
	 */
	private static void copyFile(File source, File target) throws Exception {
		final int bufferSize = 8192;
		FileInputStream in = new FileInputStream(source);
		FileOutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[bufferSize];
			int k = 0; 
			while ((k = in.read(buffer)) != -1) {
				out.write(buffer, 0, k);
			}
		} catch (Exception e) {
		    throw new JReplaceException("Błąd systemowy podczas kopiowania pliku", e);
		} finally {
		    if (in != null) {
		        in.close();
		    }
		    if (out != null) {
		        out.close();
		    }
		}
	}

	public static boolean replace(String appDir, String storeDir, String file) throws JReplaceException {
		return replace(appDir, storeDir, file, true);
	}
	
	/**
	 * Same as replace, but reads the version through DynaVerCheck.getSerwerWymianyVersion instead
	 * of the PcPos entry class.
	 */
	public static boolean replaceKKVersionCheck(String appDir, String storeDir, String file) throws JReplaceException {
		return replace(appDir, storeDir, file, false);
	}

	public static boolean replace(String appDir, String storeDir, String file, boolean adaptVersionCheck) throws JReplaceException {

		File appDirF = null;
		try {
			appDirF = new File(appDir);
		} catch (NullPointerException e) {
			throw new JReplaceException("Niepoprawna specyfikacja katalogu aplikacji", e);
		}

		File appFileF = null;
		try {
			appFileF = new File(appDirF, file);
		} catch (NullPointerException e) {
			throw new JReplaceException("Niepoprawna specyfikacja pliku aplikacji", e);
		}

		File storeDirF = null;
		try {
			storeDirF = new File(storeDir);
		} catch (NullPointerException e) {
			throw new JReplaceException("Niepoprawna specyfikacja katalogu składowania", e);
		}

		File storeFileF = null;
		try {
			storeFileF = new File(storeDirF, file);
		} catch (NullPointerException e) {
			throw new JReplaceException("Niepoprawna specyfikacja pliku składowania", e);
		}

		// With no stored file there is nothing to do, so false is returned and the application
		// directory is not touched.
		if (storeFileF.exists() == false) {
			return false;
		}

		int[] storeVersion = null;
		try {
			if (adaptVersionCheck) {
				storeVersion = DynaVerCheck.getPcPosVersion("file", storeFileF.toString());
			} else {
				storeVersion = DynaVerCheck.getSerwerWymianyVersion("file", storeFileF.toString());
			}
		} catch (Exception e) {
			throw new JReplaceException("Błąd podczas dynamicznego sprawdzania wersji pliku składowania", e);
		}
		// A stored jar without the version class is an error rather than false, so it is never
		// copied in.
		if (storeVersion == null) {
			throw new JReplaceException("Uszkodzony lub przestarzały plik składowania");
		}

		boolean appFileExists = appFileF.exists();
		if (appFileExists) {

			int[] appVersion = null;
			try {
				if (adaptVersionCheck) {
					appVersion = DynaVerCheck.getPcPosVersion("file", appFileF.toString());
				} else {
					appVersion = DynaVerCheck.getSerwerWymianyVersion("file", appFileF.toString());
				}
			} catch (Exception e) {
				throw new JReplaceException("Błąd podczas dynamicznego sprawdzania wersji pliku aplikacji", e);
			}
			if (appVersion == null) {
				throw new JReplaceException("Uszkodzony lub przestarzały plik aplikacji");
			}

			// Only equality counts, so an older stored version also replaces the jar, and arrays
			// of different lengths always count as different. Example: {7,1,0,3} against {7,1,0,3}
			// returns false; against {7,1,0,2} the jar is backed up and replaced.
			if (storeVersion.length == appVersion.length) {

				boolean theSame = true;
				for (int i=0; i<storeVersion.length; i++) {
					if (storeVersion[i] != appVersion[i]) {
						theSame = false;
						break;
					}
				}
				if (theSame) {
					return false;
				}

			}

			// The backup is the file name plus ".bak" in the application directory; an earlier
			// backup of that name is overwritten.
			File appFileBakF = null;
			try {
				appFileBakF = new File(appDirF, file+".bak");
			} catch (NullPointerException e) {
				throw new JReplaceException("Niepoprawna specyfikacja pliku backupu", e);
			}

			try {
				copyFile(appFileF, appFileBakF);
			} catch (Exception e) {
				throw new JReplaceException("Nie uda\ufffdo sie wykona" +
						"\ufffd backupu pliku aplikacji", e);
			}

		}

		// Also reached when no application jar existed; the stored jar is then copied in without a
		// backup.
		try {
			copyFile(storeFileF, appFileF);
			return true;
		} catch (Exception e) {
			throw new JReplaceException("B" +
					"\ufffd\ufffdd kopiowania pliku update do katalogu aplikacji", e);
		}

	}

}
