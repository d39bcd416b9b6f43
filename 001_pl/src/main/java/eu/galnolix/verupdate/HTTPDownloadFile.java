/*
 * Downloads one file over HTTP(S) into a target directory on a background thread, with pause,
 * resume and cancel driven by a shared status code. start() resets the counters and launches a
 * worker whose run() calls download(). download() requests a byte range starting at the current
 * count, writes into the target file at that offset and re-reads the status after every chunk, so
 * pause() or cancel() called from another thread ends the loop. Size, count, status and the last
 * exception are volatile and read through synchronized accessors, and every change of status,
 * progress or exception is pushed to the registered listeners. A partial file is kept on pause and
 * deleted on cancel or error.
 */
package eu.galnolix.verupdate;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Procesor do pobierania pliku poprzez http
 */
public class HTTPDownloadFile implements IDownloadFileProcess, Runnable {

	/**
	 * Each read copies at most this many bytes, so there is one progress notification per chunk of
	 * up to this size.
	 */
	private static final int BUFSIZE = 65536; // 64KiB

	/** Statusy */

	/**
	 * Gotowy do uruchomienia
	 */
	public final static int STATUS_INI = 0;

	/**
	 * W trakcie pobierania
	 */
	public final static int STATUS_DOWNLOADING = 1;

	/**
	 * Wstrzymane
	 */
	public final static int STATUS_PAUSED = 2;

	/**
	 * Zakończenie pobierania
	 */
	public final static int STATUS_COMPLETE = 3;

	/**
	 * Przerwanie pobierania
	 */
	public final static int STATUS_CANCELLED = 4;

	/**
	 * Wystapienie bledu
	 */
	public final static int STATUS_ERROR = 5;

	private URL url; // url to dowloaded file
	private File targetDir; // katalog do, ktorego ma nastapic pobranie
	/**
	 * Replaced on every start() or resume(), so getThread() returns only the most recent worker.
	 */
	private Thread thread;
	/**
	 * Stays -1 until a response supplies a content length, then is compared with downloaded plus
	 * the next response length to decide whether a resume can continue.
	 */
	private volatile int size; // zadeklarowany rozmiar pliku
  /**
   * Also serves as the Range start and seek offset for the next download(), so it survives a pause
   * and is zeroed only by a reset, a restart or cancel/error.
   */
  private volatile int downloaded; // ilosc pobranych bajtow
  /**
   * Holds one of the STATUS_ constants; the download loop polls it, which is how pause() and
   * cancel() reach the worker thread.
   */
  private volatile int status; // aktualny status pobierania
  private volatile Exception errorException; // wystapiony wyjatek
	/**
	 * When null, no copy of the existing file is made before it is overwritten.
	 */
	private String backupFolderName = null; // podkatalog katalogu docelowego na poprzednia wersje pliku

	/**
	 * addListener refuses duplicates; callbacks are made in insertion order on whichever thread
	 * changes the state.
	 */
	ArrayList<IDownloadFileListener> listeners; // liste obserwerow

	/**
	 * Konstruktor; pobieranie rozpoczyna dopiero start()
	 * 
	 * @param url - url do pliku
	 * @param targetDirPath - sciezka do katalogu do, ktorego ma nastapic pobranie
	 * @throws HTTPDownloadFileException - przy niepoprawnym url lub katalogu
	 */
	public HTTPDownloadFile(String url, String targetDirPath) throws HTTPDownloadFileException {
		// utworzenie obiektu url
		final String locHttpPrefix = "http://";
		if (!url.startsWith(locHttpPrefix) && !url.startsWith("https://")) {
			url = locHttpPrefix + url;
		}
		try {
			this.url = new URL(url);
		} catch (MalformedURLException ex) {
			throw new HTTPDownloadFileException("Niepoprawny url pliku do pobrania", ex);
		}
		// utworzenie obiektu targetDir
		try {
			// new File throws NullPointerException for a null path, which is turned into the
			// checked exception; the directory's existence isn't checked here.
			this.targetDir = new File(targetDirPath);
		} catch (NullPointerException ex) {
			throw new HTTPDownloadFileException("Niepoprawna specyfikacja katalogu składowania", ex);
		}
		// Zainicjalizowanie kolekcji obserwerow
		listeners = new ArrayList<IDownloadFileListener>();
		// Ustawienie stanu poczatkoweg
		resetState();
	}

	/**
	 * Konstruktor; pobieranie rozpoczyna dopiero start(). Plik istniejacy w katalogu docelowym
	 * przed pobraniem jest zachowywany w podkatalogu backupFolderName.
	 * 
	 * @param url - url do pliku
	 * @param targetDirPath - sciezka do katalogu do, ktorego ma nastapic pobranie
	 * @param backupFolderName - nazwa podkatalogu na poprzednia wersje pliku
	 * @throws HTTPDownloadFileException - przy niepoprawnym url lub katalogu
	 */
	public HTTPDownloadFile(String url, String targetDirPath, String backupFolderName) throws HTTPDownloadFileException {
		this(url, targetDirPath);
		// download() uses this to copy an existing target file into targetDir/backupFolderName
		// before the first byte is written.
		this.backupFolderName = backupFolderName;
	}

	/**
	 * Sets the status to STATUS_INI (notifying listeners), the size to -1 and the count to 0, so
	 * the next download() requests the whole file from byte 0.
	 */
	private void resetState() {
		// Ustawienie stanu pobierania
		setStatus(STATUS_INI);
		// Ijeszcze nie rozpoczeto pobierania pliku
		setSize(-1);
		// Brak pobranych bajtow
		setDownloaded(0);
	}

	@Override
	public void addListener(IDownloadFileListener imdErr) {
    // Adding the same listener twice is ignored, so each listener is notified once per event.
    if (listeners.contains(imdErr))
    	return;
    listeners.add(imdErr);
  }

	@Override
	public void removeListener(IDownloadFileListener imdErr) {
		listeners.remove(imdErr);
	}

	/**
	 * Nortyfikacja obserwujacych na zmiane postepu
	 * 
	 * @param downloaded
	 * @param size
	 */
	void notifyDownloadProgress(int downloaded, int size) {
		// Called from download() on the worker thread without this object's lock, after each chunk
		// and whenever the size is reset.
		if (listeners.size() > 0) {
			for (int ii = 0; ii < listeners.size(); ii++) {
				listeners.get(ii).notifyDownloadProgress(downloaded, size);
			}
		}
	}

	/**
	 * Nortyfikacja obserwujacych na zmiane stanu
	 * 
	 * @param downloadStatus
	 * @param downloadStatusStr
	 */
	private void notifyDownloadStatus(int downloadStatus, String downloadStatusStr) {
		if (listeners.size() > 0) {
			for (int ii = 0; ii < listeners.size(); ii++) {
				listeners.get(ii).notifyDownloadStatus(downloadStatus, downloadStatusStr);
			}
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
	 * Getter url
	 * 
	 * @return url
	 */
	public String getUrl() {
		return url.toString();
	}

	/**
	 * Getter thread
	 * 
	 * @return watek
	 */
	public synchronized Thread getThread() {
		return thread;
	}

	/**
	 * Getter size
	 * 
	 * @return zadeklarowana wielkosc
	 */
	public synchronized int getSize() {
		return size;
	}

	/**
	 * Setter size
	 * 
	 * @param size - zadeklarowana wielkosc
	 */
	public synchronized void setSize(int size) {
		this.size = size;
	}

	/**
	 * Getter downloaded
	 * 
	 * @return ilosc juz pobranych bajtow
	 */
	public synchronized int getDownloaded() {
		return downloaded;
	}

	/**
	 * Setter downloaded
	 * 
	 * @param downloaded - ilosc juz pobranych bajtow
	 */
	public synchronized void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * Getter progress
	 * 
	 * @return procent zaawansowania pobierania
	 */
	public synchronized float getProgress() {
		// Based on the declared size, e.g. 300 of 1200 bytes gives 25.0.
		return ((float) downloaded / size) * 100;
	}

	/**
	 * Getter status
	 * 
	 * @return kod statusu pobierania
	 */
	public synchronized int getStatus() {
		return status;
	}

	/**
	 * Setter status
	 * 
	 * @param status - kod statusu pobierania
	 */
	public synchronized void setStatus(int status) {
		this.status = status;
		// Listeners run on the calling thread while this object's monitor is held; that thread may
		// be the caller of pause()/cancel() or the worker.
		notifyDownloadStatus(status, getStatusStr());
	}

	/**
	 * Generowanie opisu statusu pobierania
	 * 
	 * @param status - kod statusu pobierania
	 * @return opis statusu pobierania
	 */
	public static String getStatusStr(int status) {
		// Maps a code to its Polish description; a code outside the six constants gets an empty
		// description.
		switch (status) {
		case STATUS_INI:
			return "Gotowy do uruchomienia";
		case STATUS_DOWNLOADING:
			return "Pobieranie ...";
		case STATUS_PAUSED:
			return "Pobieranie wstrzymane";
		case STATUS_COMPLETE:
			return "Pobieranie zakończone";
		case STATUS_CANCELLED:
			return "Pobieranie przerwane";
		case STATUS_ERROR:
			return "Wystąpił błąd";
		}
		return "";
	}

	/**
	 * Generowanie opisu aktualnego statusu pobierania
	 * 
	 * @return opis aktualnego statusu pobierania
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
	 * Rozpoczenie pobierania
	 */
	public synchronized void start() {
		// Ustawienie stanu poczatkowego
		resetState();
		// Pobieranie
		downloadAsync();
	}

	/**
	 * Wstrzymanie pobierania
	 */
	public synchronized void pause() {
		// Only changes the status; the worker sees it at its next loop check and leaves without
		// completing, and the partial file and count are kept for resume().
		setStatus(STATUS_PAUSED);
	}

	/**
	 * Wznowienie pobierania
	 */
	public synchronized void resume() {
		// Starts a new worker without resetState, so download() sends a Range that begins at the
		// kept byte count.
		downloadAsync();
	}

	/**
	 * Przerwanie pobierania
	 */
	public synchronized void cancel() {
		// The worker stops at its next status check, and its finally block deletes the target file
		// and zeroes the count.
		setStatus(STATUS_CANCELLED);
	}

	/**
	 * Wycinanie nazwy pliku docelowego z url
	 * 
	 * @param url
	 * @return string nazwa pliku
	 */
	private String getFileNameFromURL(URL url) {
		// Get file name from URL.
		String fileName = "";
		fileName = url.getPath();
		File fl = new File(fileName);
		fileName = fl.getName();
		return fileName;
	}

	/**
	 * Generowanie pelnej sciezki pliku docelowego
	 * 
	 * @return pelna sciezka pliku docelowego
	 */
	public File getTargetPath() {
		// Recomputed from url and targetDir on every call, so the backup, the writing and the
		// deletion all use the same path.
		File targetFilePath = new File(targetDir, getFileNameFromURL(url));
		return targetFilePath;
	}

	/**
	 * Pobranie pliku z wykorzysaniem nowego watku
	 */
	private void downloadAsync() {
		// The status is set to STATUS_INI before the thread starts, so listeners see it before the
		// worker switches to STATUS_DOWNLOADING.
		thread = new Thread(this, "Download task");
		setStatus(STATUS_INI);
		thread.start();
	}

	/**
	 * Pobieranie pliku
	 */
	public void download() {
		// stream, output
		RandomAccessFile targetFileStream = null;
		InputStream targetStream = null;
		// Any exception below, including a non-2xx reply or a missing length, ends in STATUS_ERROR
		// with the exception stored and sent to listeners. getContentLength returns -1 when the
		// length is unknown or above Integer.MAX_VALUE, so such replies are rejected.
		try {
			// Otworzenie polaczenie do url
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Okreslenie zakresu bajtow, ktore maja zostac pobrane
			connection.setRequestProperty("Range", "bytes=" + getDownloaded() + "-");

			// Połączenie
			connection.connect();

			// Potwierdzenie stanu odpowiedzi
			if (connection.getResponseCode() / 100 != 2) {
				// Błąd
				throw new HTTPDownloadFileException("Błąd połączenia ze wskazanym url");
			}

			// Rozmiar zawartosci
			int contentLength = connection.getContentLength();
			// Brak zawartości
			if (contentLength < 1) {
				// Błąd
				throw new HTTPDownloadFileException("Brak pliku pod wskazanym adresem url");
			}

			// Nowy rozmiar pobieranego pliku
			if (getSize() == -1 || (getSize() != (getDownloaded() + contentLength))) {
				// Taken when the size is unknown or the server ignored the range. With size 1000
				// and 400 bytes downloaded, a 600-byte reply keeps the offset (400+600=1000), but
				// a full 1000-byte reply restarts at 0 and writes over the file from the start.
				setSize(contentLength);
				setDownloaded(0);
				// Raportowy postupu pobierania
				notifyDownloadProgress(0, getSize());
			}

			// Ustalenie sciezki docelowej pliku
			File targetFilePath = getTargetPath();

			// Zachowanie poprzedniej wersji pliku przed rozpoczeciem zapisu
			if (backupFolderName != null && getDownloaded() == 0 && targetFilePath.exists()) {
				// The backup is made only when writing starts at byte 0, so a resumed download
				// never copies its own partial file over the earlier version; the copy replaces
				// any previous backup.
				File backupDir = new File(targetDir, backupFolderName);
				backupDir.mkdirs();
				Files.copy(targetFilePath.toPath(), new File(backupDir, targetFilePath.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}

			// Utworzenie obiektu do zapisu
			targetFileStream = new RandomAccessFile(targetFilePath, "rw");
			// rw mode doesn't truncate an existing file, so writing resumes at the offset, and
			// older bytes beyond it stay until setLength runs at completion.
			targetFileStream.seek(getDownloaded());

			// Okreslenie obiektu wejsciowego dla pobieranej zawartosci url
			targetStream = connection.getInputStream();

			// Ustawienie stanu pobierania
			setStatus(STATUS_DOWNLOADING);

			// The status is re-read for every chunk, so pause() or cancel() takes effect after the
			// current read returns.
			while (getStatus() == STATUS_DOWNLOADING) {
				// Bufor przechowywanie porcji pobieranych danych
				byte buffer[] = new byte[BUFSIZE];

				// Odczyt danych
				int read = targetStream.read(buffer);
				// -1 marks the end of the response body; the status is still STATUS_DOWNLOADING,
				// so the file is finished below.
				if (read == -1) {
					// Koniec pobierania
					break;
				}

				// Zapis do pliku docelowego
				targetFileStream.write(buffer, 0, read);
				// The count advances only after the bytes are written, so it matches the bytes on
				// disk and can serve as the next Range offset.
				setDownloaded(getDownloaded() + read);
				// Raport o postepie
				notifyDownloadProgress(getDownloaded(), getSize());
			}

			// Czy pobieranie zakonczone
			if (getStatus() == STATUS_DOWNLOADING) {
				// Cuts off whatever rw mode left of a longer earlier file, so the file ends up
				// exactly the declared size.
				targetFileStream.setLength(getSize());
				setStatus(STATUS_COMPLETE);
			}
		} catch (Exception ex) {
			// Nieudane pobieranie pliku
			setStatus(STATUS_ERROR);
			// Zapamiętnaie wyjatku
			setErrorException(ex);
		} finally {
			// Both streams are closed even after an error, and close failures are ignored so they
			// don't replace the recorded status.
			if (targetFileStream != null) {
				try {
					targetFileStream.close();
				} catch (Exception ex) {
				}
			}
			if (targetStream != null) {
				try {
					targetStream.close();
				} catch (Exception ex) {
				}
			}

			// Usuwanie pliku w przypadku:
			// 1) przerwania
			// 2) błędu pobierania
			if (getStatus() == STATUS_ERROR || getStatus() == STATUS_CANCELLED) {
				// Only cancel and error remove the file; a paused download keeps the file and its
				// count so resume() can continue.
				getTargetPath().delete();
				setDownloaded(0);
			}
		}
	}

	/**
	 * Entry point of the worker started by downloadAsync; the outcome is reported only through the
	 * status, the fields and the listeners.
	 */
	@Override
	public void run() {
		// Pobranie pliku
		download();
	}
}
