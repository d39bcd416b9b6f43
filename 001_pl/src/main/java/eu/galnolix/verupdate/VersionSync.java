/*
 * Compares the version found at a URL with that of the same-named file in a local directory, and
 * reports one of seven status codes. The constructor derives the local file from the last segment
 * of the URL path. compare() asks DynaVerCheck for the remote version and then the local one,
 * choosing the PcPos or SerwerWymiany method by the pcpos flag, and stops at the first missing or
 * invalid piece. Each outcome goes through setStatus, which stores the status and both arrays and
 * notifies listeners, and is returned as a TVersionSyncResult. compareAsync runs the same
 * compare() on a new thread, where only listeners receive the outcome.
 */
package eu.galnolix.verupdate;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Klasa:
 * do sprawdzenia zgodności wersji przekazanego pliku w wskazanej lokacji
 * do wskazango pliku lokalnego
 *
 */
public class VersionSync implements IVersionSyncProcess, Runnable {

	private URL url; // url do pliku
	private File targetDir; // katalog do, ktorego ma nastapic pobranie
	private File targetFile; // plik do porownania wersji
	private Thread thread;

	private volatile VersionSyncStatus status; // aktualny status porownywania
	/**
	 * Set only through setStatus together with the status, so results and listeners see the pair
	 * that produced it; null when a step didn't yield a version.
	 */
	private int[] versionOfUrl; // Wersja z miejca przekazanego URL
	private int[] versionOfFile; // Wersja z pliku lokalnego

  private volatile Exception errorException; // wystapiony wyjatek

	ArrayList<IVersionSyncListener> listeners; // liste obserwerow

	/**
	 * Selects getPcPosVersion when true and getSerwerWymianyVersion when false, for both the URL
	 * and the local file.
	 */
	private boolean pcpos = true; // gdy true - generowanie wersji wersji PcPos, gdy false - generowanie wersji
									// wersji SerwerWymiany

	public VersionSync(String url, String targetDirPath) throws VersionSyncException {
		// utworzenie obiektu url
		final String locHttpPrefix = "http://";
		if (!url.startsWith(locHttpPrefix)) {
			url = locHttpPrefix + url;
		}
		// Budowanie obiektu URL
		try {
			this.url = new URL(url);
		} catch (MalformedURLException ex) {
			throw new VersionSyncException("Niepoprawny url pliku do pobrania", ex);
		}
		// Budowanie obiektu targetDir
		try {
			this.targetDir = new File(targetDirPath);
		} catch (NullPointerException ex) {
			throw new VersionSyncException("Niepoprawny katalog składowania", ex);
		}
		// Budowanie obiektu targetFile
		try {
			// URL.getPath drops the query, so only the file name from the path is used locally.
			File file = new File(this.url.getPath());
			targetFile = new File(this.targetDir, file.getName());
		} catch (NullPointerException ex) {
			throw new VersionSyncException("Niepoprawna specyfikacja pliku składowania", ex);
		}
		// Zainicjalizowanie kolekcji obserwerow
		listeners = new ArrayList<IVersionSyncListener>();
	}

	public VersionSync(String url, String targetDirPath, boolean pcpos) throws VersionSyncException {
		// Basic constructor
		this(url, targetDirPath);
		// Przechowanie informacji rodzaju sprawdzanej wersji
		this.pcpos = pcpos;
	}

	@Override
	public void addListener(IVersionSyncListener imdErr) {
    // A listener that is already registered is ignored, so it receives each event once.
    if (listeners.contains(imdErr))
    	return;
    listeners.add(imdErr);
  }

	@Override
	public void removeListener(IVersionSyncListener imdErr) {
		listeners.remove(imdErr);
	}

	/**
	 * Nortyfikacja obserwujacych na zmiane stanu
	 * 
	 * @param syncStatus - Rodzaj wyniku porownania
	 * @param syncStatusStr - Opis wyniku porownania
	 * @param urlVerIndentChecker - Wersja wskazanego pliku w url
	 * @param localVerIndentChecker - Wersja wskazanego pliku lokalnego
	 */
	private void notifySyncStatus(VersionSyncStatus syncStatus, String syncStatusStr, int[] urlVerIndentChecker, int[] localVerIndentChecker) {
		// Runs on whichever thread calls setStatus (the compareAsync worker or the caller of
		// compare()) while this object's lock is held.
		if (listeners.size() > 0)
			for (int ii = 0; ii < listeners.size(); ii++) {
				listeners.get(ii).notifySyncStatus(syncStatus, syncStatusStr, urlVerIndentChecker, localVerIndentChecker);
			}
	}

	/**
	 * Nortyfikacja obserwujacych na zmiane statusu wystapienia wyjatku
	 * 
	 * @param exception
	 */
	private void notifyErrorException(Exception exception) {
		if (listeners.size() > 0) {
			for (int ii = 0; ii < listeners.size(); ii++) {
				listeners.get(ii).notifyErrorException(exception);
			}
		}
	}

	/**
	 * Getter status
	 * 
	 * @return kod status porownania wersji
	 */
	public synchronized VersionSyncStatus getStatus() {
		return status;
	}

	/**
	 * Setter status
	 * 
	 * @param status - kod statusu porownania wersji
	 */
	public synchronized void setStatus(VersionSyncStatus status, int[] versionOfUrl, int[] versionOfFile) {
		this.status = status;
		this.versionOfUrl = versionOfUrl;
		this.versionOfFile = versionOfFile;
		// The fields are updated before listeners run, so a listener that calls getStatus or
		// getStatusStr sees the new status.
		notifySyncStatus(status, getStatusStr(), versionOfUrl, versionOfFile);
	}

	/**
	 * Generowanie opisu statusu porownywania wersji
	 * 
	 * @param status - kod statusu porownywania wersji
	 * @return opis statusu porownywania wersji
	 */
	public static String getStatusStr(VersionSyncStatus status) {
		// Maps a status to its Polish description; every enum constant has a case, so the empty
		// fallback is never reached for a non-null status.
		switch (status) {
		case STATUS_INI:
			return "Gotowy do uruchomienia";
		case STATUS_VERSIONSEQUAL:
			return "Wersje są jednakowe";
		case STATUS_SOURCEINVALID:
			return "Brak poprawnego pliku w lokacji url";
		case STATUS_TARGETEMPTY:
			return "Brak pliku w katalogu składowania";
		case STATUS_TARGETINVALID:
			return "Niepoprawny plik w katalogu składowania";
		case STATUS_VERSIONSDIFFERENT:
			return "Wersje są różne";
		case STATUS_ERROR:
			return "Wystąpił błąd";
		}
		return "";
	}

	/**
	 * Generowanie opisu aktualnego statusu porownywania wersji
	 * 
	 * @return opis aktualnego statusu porownywania wersji
	 */
	public String getStatusStr() {
		return getStatusStr(getStatus());
	}

	/**
	 * Getter errorException
	 * 
	 * @return obiekt wystapionego wyjatku / null, gdy nie wystapil
	 */
	public synchronized Exception getErrorException() {
		return errorException;
	}

	/**
	 * Setter errorException
	 * 
	 * @param errorException - obiekt wystapionego wyjatku / null, gdy nie wystapil
	 */
	public synchronized void setErrorException(Exception errorException) {
		this.errorException = errorException;
		notifyErrorException(errorException);
	}

	/**
	 * Announces STATUS_INI with no versions before starting the worker, so listeners see the reset
	 * before any result; run() discards the value returned by compare().
	 */
	public void compareAsync() {
		thread = new Thread(this);
		// Gotowy do startu
		setStatus(VersionSyncStatus.STATUS_INI, null, null);
		thread.start();
	}

	public IVersionSyncResult compare() {
		// Both stay null until a check returns a value, so an early exit reports null for any
		// version not yet read.
		int[] verLocUrl = null;
		int[] verLocFile = null;
		try {
			try {
				if (pcpos) {
					// Any exception from the remote check is wrapped in VersionSyncException and
					// reaches the outer catch as STATUS_ERROR; a null return means the source has
					// no usable version.
					verLocUrl = DynaVerCheck.getPcPosVersion("http", url.toString());
				} else {
					verLocUrl = DynaVerCheck.getSerwerWymianyVersion("http", url.toString());
				}
			} catch (Exception ex) {
				throw new VersionSyncException("Błąd podczas dynamicznego sprawdzania wersji pliku w lokacji url", ex);
			}
			if (verLocUrl == null) {
				setStatus(VersionSyncStatus.STATUS_SOURCEINVALID, verLocUrl, verLocFile);
				return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
			}
			// Tylko, gdy istnieje plik docelowe (lokalny)
			if (!targetFile.exists()) {
				// The local file is checked only after a valid remote version is found, so a
				// missing local file is reported with the remote version filled in.
				setStatus(VersionSyncStatus.STATUS_TARGETEMPTY, verLocUrl, verLocFile);
				return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
			}
			// Sprawdzenie wersji wskazanego pliku (lokalnego docelowego)
			try {
				// A failure to read the local version is not treated as an error: the exception is
				// dropped and the file is reported as STATUS_TARGETINVALID.
				if (pcpos) {
					// Sprawdzenie wersji pcpos
					verLocFile = DynaVerCheck.getPcPosVersion("file", targetFile.toString());
				} else {
					// Sprawdzenie wersji serwerwymiany
					verLocFile = DynaVerCheck.getSerwerWymianyVersion("file", targetFile.toString());
				}
			} catch (Exception ex) {
				// Nie udane sprawdzenie wersji (plik uszkodzony)
				verLocFile = null;
			}
			if (verLocFile == null) {
				// Plik docelowy niepoprawny (uszkodzony)
				setStatus(VersionSyncStatus.STATUS_TARGETINVALID, verLocUrl, verLocFile);
				return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
			}

			// Porownanie dwoch wersji
			if (verLocFile.length == verLocUrl.length) {
				// Versions match only when they have the same length and the same parts, e.g.
				// [1,2,3] and [1,2,3]; [1,2] against [1,2,0] differs in length and falls through
				// to STATUS_VERSIONSDIFFERENT.
				boolean blEqual = true;
				for (int ii = 0; ii < verLocFile.length; ++ii) {
					if (verLocFile[ii] != verLocUrl[ii]) {
						blEqual = false;
						break;
					}
				}
				if (blEqual) { // Wersje są jednakowe
					setStatus(VersionSyncStatus.STATUS_VERSIONSEQUAL, verLocUrl, verLocFile);
					return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
				}
			}
			// Wersje są niejednakowe
			setStatus(VersionSyncStatus.STATUS_VERSIONSDIFFERENT, verLocUrl, verLocFile);
			// Reached for any length or element mismatch; which version is newer isn't compared,
			// so an older URL version also counts as different.
			return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
		} catch (Exception ex) {
			// Błąd roboczy obiektu (niemożność wykonania operacji)
			setStatus(VersionSyncStatus.STATUS_ERROR, verLocUrl, verLocUrl);
			// The exception is stored and sent to listeners after the error status, so listeners
			// receive the status event first.
			setErrorException(ex);
			return new TVersionSyncResult(getStatus(), getStatusStr(), versionOfUrl, versionOfFile);
		}
	}

	/**
	 * Entry point of the thread started by compareAsync.
	 */
	@Override
	public void run() {
		// Po thread compare
		compare();
	}

	// Kody statusu porownywania wersji
	public enum VersionSyncStatus {
		STATUS_INI, // Gotowy do uruchomienia 
		STATUS_VERSIONSEQUAL, // Wersje są jednakowe
		STATUS_SOURCEINVALID, // Brak wskazanego pliku w url
		STATUS_TARGETEMPTY, // Brak pliku docelowego
		STATUS_TARGETINVALID, // Plik docelowy niepoprawny
		STATUS_VERSIONSDIFFERENT, // Wersje są różne
		STATUS_ERROR // Wystapienie bledu			
	}
}
