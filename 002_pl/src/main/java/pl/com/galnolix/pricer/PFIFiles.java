package pl.com.galnolix.pricer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Klasa formatująca wygląd plików PFI.
 */
public class PFIFiles {

	/**
	 * This enumeration stores kind of PFI directory.
	 */
	public	enum PFIDir {M1, I1, R7};	// rodzaj katalogów PFI

	/**
	 * Stałe opisowe nagłówka pliku.
	 */
	private final static String TAG_TARGETLINK = "TARGETLINK";

	/**
	 * Ścieżka do plików i tryb wystawiania plików
	 */
	private	String pfiDir;				// katalog PFI
	private	String metaDir;				// katalog META
	private	String resultDir;			// katalog R7
	/**
	 * true: free numbers are looked up among META files; false: among PFI files.
	 */
	private boolean mode;

	// Konstruktor PFIFiles
	public PFIFiles(String pfiDir, String metaDir, String resultDir, boolean mode) {
		this.pfiDir = pfiDir;
		this.metaDir = metaDir;
		this.resultDir = resultDir;
		this.mode = mode;

		// Sprawdź istnienie katalogów
		checkDirectory();
	}

	/**
	 * Formatuje linię cofigurejną towaru.
	 * @param code kod towaru.
	 * @param esl numer etykietki.
	 */
	public void createTARGETLINK (String code, String esl) {
		// Dodaj linią do pliku wundowego
		int		signID = checkSignID(TAG_TARGETLINK);	// podaj numer identyfikacyjny
		// If both arguments are null, str stays empty, yet the META and PFI files are still
		// written with an empty body.
		String str = "";

		if (code != null && esl != null) {
			// %.19s cuts the product code to 19 characters; e.g. signID 7 gives "0007 <code> 1 0
			// |N| 93 0 |<esl>|,".
			str = String.format("%04d %.19s 1 0 |N| 93 0 |%s|,\n", signID, code, esl);
		} else if (code != null && esl == null) {
			str = String.format("%04d %.19s 1 0 |D|,\n", signID, code);
		} else if (code == null && esl != null) {
			// "*" stands in for the product when only the label is unlinked.
			str = String.format("%04d * 1 0 |D| 93 0 |%s|,\n", signID, esl);
		}

		StringBuilder data = new StringBuilder();
		data.append(str);

		// Wystaw pliki
		exportFiles(data, TAG_TARGETLINK, signID);
	}

	/**
	 * Sprawdź katalog.
	 * Sprawdza czy istnieje podany katalog (tworzy go, jeśli go nie ma)
	 * i czy jest prawo do tworzenia i usuwania plikow w nim.
	 *
	 * @param pdir katalog do sprawdzania.
	 */
	public boolean testDirectory(String pdir) {
		// An empty path fails before any file system access.
		if (pdir.length() == 0) return false;

		// Sprawdź katalog
		if (!pdir.endsWith(File.separator)) pdir += File.separator;
		File	dir = new File(pdir);
		if (!dir.exists() && !dir.mkdir()) return false;

		// Sprawdź prawa do plikow
		File	test = new File(pdir + "test.data");
		try {
			// createNewFile returns false if test.data already exists; the check still passes, and
			// the later delete removes that existing file.
			test.createNewFile();
		} catch (IOException e) {
			return false;
		}
		test.delete();

		// Ok
		return true;
	}

	/*
	 * Formatuj ścieżkę do pliku PFI.
	 */
	private String pathPfi(String tag, int signID) {
		// The directory strings are joined straight to the file name, so they must end with a
		// separator; e.g. tag TARGETLINK, id 42 gives "<dir>TARGETLINK_0042.i1".
		return String.format("%s%s_%04d.%s", pfiDir, tag, signID, "i1");
	}

	/*
	 * Formatuj ścieżkę do pliku META.
	 */
	private String pathMeta(String tag, int signID) {
		return String.format("%s%s_%04d.%s", metaDir, tag, signID, "m1");
	}

	/*
	 * Formatuj ścieżkę do pliku RESULT.
	 */
	private String pathResult(String tag, int signID) {
		return String.format("%s%s_%04d.%s", resultDir, tag, signID, "r7");
	}

	/*
	 * Znajdź pierwszy wolny sygnaturę z przedziału 0-9999.
	 */
	private int checkSignID(String tag)
	{
		String filename = null;

		// The first free number is chosen by whether a file exists, so removing processed files
		// frees their numbers for reuse.
		if (mode) {
			/* Sprawdzaj pliki META */
			for (int i = 0; i <= 9999; i++) {
				filename = pathMeta(tag, i);
				File file = new File(filename);
				if (!file.exists())
					return i;
			}
		} else {
			/* Sprawdzaj pliki PFI */
			for (int i = 0; i <= 9999; i++) {
				filename = pathPfi(tag, i);
				File file = new File(filename);
				if (!file.exists())
					return i;
			}
		}
		// When all 10000 numbers are taken, 9999 is returned and that file's content is
		// overwritten.
		return 9999;
	}

	/*
	 * Wystaw zawartość pliku PFI.
	 */
	private void exportFiles(StringBuilder data, String classname,
			int signID) {
		File file = null;
		BufferedWriter	writer = null;

		// Znajdź plik META
		String metaContent = String.format("%s,%04d,,%s,%s",
				classname, signID,
				pathPfi(classname, signID),
				pathResult(classname, signID));
		// The META file refers to the PFI path and the result path for the same number; it is
		// written last, after the PFI file.
		file = new File(pathMeta(classname, signID));

		// Znajdź plik PFI z zawratościa
		File pfiFile = new File(pathPfi(classname, signID));

		// Dodaj plik PFI
		try {
			// This calls createNewFile on the PFI file; FileWriter
			// below creates or truncates pfiFile itself.
			pfiFile.createNewFile();
			writer = new BufferedWriter(new FileWriter(pfiFile));
			// Each line is rewritten with the platform line separator in place of "\n".
			String[] lines = data.toString().split("\n");

			for (String line : lines) {
				writer.write(line);
				writer.newLine();
			}
			writer.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		// Dodaj plik META
		try {
			file.createNewFile();
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(metaContent);
			writer.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/*
	 * Sprawdź istnienie katalogów i stwórz je.
	 */
	private void checkDirectory() {
		// Utwórz obikty katalogów i sprawdź ich istnienie
		File pfi = new File(pfiDir);
		File meta = new File(metaDir);
		File result = new File(resultDir);

		// Stwórz katalog, jeśli ich nie ma
		if (!pfi.exists()) pfi.mkdirs();
		if (!meta.exists()) meta.mkdirs();
		if (!result.exists()) result.mkdirs();
	}
}
