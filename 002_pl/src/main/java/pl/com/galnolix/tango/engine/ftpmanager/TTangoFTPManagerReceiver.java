/*
 * Wraps one FTP session with the configured server and moves files between the server and the
 * application directory. openConnection must succeed before the other methods, since they use
 * ftpClient directly. It keeps a live session, or else connects in passive mode, logs in and
 * enters the configured directory. Most failures are logged at SEVERE and rethrown as
 * ETangoReciverException. isFileExist and closeConnection swallow errors instead.
 */
package pl.com.galnolix.tango.engine.ftpmanager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoReciverException;
import pl.com.galnolix.tango.test.FTPClient;
import pl.com.galnolix.tango.test.FTPException;

public class TTangoFTPManagerReceiver {

    private IEventJournal journal = null;

	private FTPClient ftpClient = null;

	private final String appDirectory;
	private final TTangoFTPManagerOptions options;

	TTangoFTPManagerReceiver(TTangoFTPManagerOptions options, final String directory, IEventJournal journal) {

		this.options      = options;
		// A trailing separator lets localFile join directory and name by plain concatenation, so
		// "/app" becomes "/app/".
		this.appDirectory = directory.endsWith(File.separator) ? directory : directory + File.separator;
		this.journal      = journal;
		
	}

    public void openConnection() throws ETangoReciverException {
        
    	try {

    		// A connected client is reused as is; a null or disconnected one is replaced by a new
    		// client below.
    		if ((ftpClient != null) && ftpClient.isConnected()) return;

    		journal.logEvent(Level.FINEST, "Łączenie z serwerem: " + options.cfgConfigAddress);

			ftpClient = new FTPClient();
			ftpClient.setPassive(true);
			ftpClient.setSecurity(FTPClient.SECURITY_FTP);

			ftpClient.connect(options.cfgConfigAddress, options.cfgConfigPort);
			ftpClient.login(options.cfgConfigLogin, options.cfgConfigPassword);

			changeDirectory(options.cfgConfigDirectory);

        } catch (Exception e) {
	    	// Dropping the half-open client makes the next openConnection start from scratch
	    	// instead of reusing it.
	    	this.closeConnection();
        	journal.logEvent(Level.SEVERE, "Błąd połączenia z serwerem", e);
	        throw new ETangoReciverException("Błąd połączenia z serwerem", e);
        }
        
    }
        
    public void closeConnection() {

		if ((ftpClient != null) && ftpClient.isConnected()) {
			try { 
				ftpClient.disconnect(true);
			} catch (Exception ignore) { 
			}
		}

		ftpClient = null;

    }
    
	public void changeDirectory(String directory) throws ETangoReciverException {
        
    	try {
			// If entering fails with FTPException, the directory is created and entered again.
			// Other exceptions, or a failure in that retry, reach the outer catch.
			try {

				ftpClient.changeDirectory(directory);

			} catch (FTPException e) {

				ftpClient.createDirectory(directory);
				ftpClient.changeDirectory(directory);

			}
        } catch (Exception e) {
        	journal.logEvent(Level.SEVERE, "Błąd podczas zmiany katalogu na serwerze", e);
	        throw new ETangoReciverException("Błąd podczas zmiany katalogu na serwerze", e);
        }

    }
        
    public boolean isFileExist(String fileName) {
        try {

            // Existence is probed by asking for the size. Any exception, whether a missing file or
            // no connection, gives false.
            ftpClient.fileSize(fileName);
            return true;

        } catch (Exception e) {
            // nothing to do
        }
        return false;
    }
    
	public String[] getFileList() throws ETangoReciverException {

        try {

			return ftpClient.listNames();

		} catch (Exception e) {
        	
        	journal.logEvent(Level.SEVERE, "Błąd podczas ściągania listy plików z serwera", e);
            throw new ETangoReciverException("Błąd podczas ściągania listy plików z serwera", e);
            
        }
        
    }
        
    public void downloadFile(String fileName) throws ETangoReciverException {
        
    	try {
            
    		// The size query fails on a missing remote file, so the download is not attempted.
    		ftpClient.fileSize(fileName);
            ftpClient.download(fileName, localFile(fileName));
            
        } catch (Exception e) {
        	
        	journal.logEvent(Level.SEVERE, "Błąd podczas ściągania pliku z serwera", e);
            throw new ETangoReciverException("Błąd podczas ściągania pliku z serwera", e);
            
        }
        
    }
        
    public void uploadFile(String fileName) throws ETangoReciverException {
        
    	try {
            
    		ftpClient.upload(localFile(fileName));
            
        } catch (Exception e) {
        	
        	journal.logEvent(Level.SEVERE, "Błąd podczas wysyłania pliku na serwer", e);
            throw new ETangoReciverException("Błąd podczas wysyłania pliku na serwer", e);
            
        }
        
    }
    
	/**
	 * <p> Plik lokalny w katalogu aplikacji </p>
	 */
	private File localFile(String fileName) throws IOException {
		File file = new File(appDirectory + fileName);
		File base = new File(appDirectory).getCanonicalFile();
		// Both paths are made canonical, so a name such as "../x" that resolves outside the
		// application directory raises IOException. That is reported as a download or upload
		// failure.
		if (!file.getCanonicalFile().toPath().startsWith(base.toPath())) {
			throw new IOException("Nieprawidłowa nazwa pliku: " + fileName);
		}
		return file;
	}

	/**
	 * <p> Zmiana nazwy pliku na serwerze </p>
	 */
	public void renameFile(String oldName, String newName) throws ETangoReciverException {

		try {
			ftpClient.rename(oldName, newName);
		} catch (Exception e) {
			journal.logEvent(Level.SEVERE, "Błąd podczas zmiany nazwy pliku na serwer", e);
			throw new ETangoReciverException("Błąd podczas zmiany nazwy pliku na serwer", e);
		}

	}
    
	/**
	 * <p> Dołączenie treści do pliku </p>
	 */
	public void appendFile(String filename, String content) throws ETangoReciverException {

		try {

			try {

				// The size query throws when the remote file is absent. In that case an empty file
				// with the same name is uploaded from a fresh temporary directory, then removed
				// locally, so the append below has a target.
				ftpClient.fileSize(filename);
				// plik istnieje - nic nie rób

			} catch (Exception ignore) {
				File dir = Files.createTempDirectory(null).toFile();
				File file = new File(dir, filename);
				file.createNewFile();
				ftpClient.upload(file);
				file.delete();
				dir.delete();
			}

			ByteArrayInputStream inputStream = new ByteArrayInputStream(TTangoTools.stringToByteArray(content));
			ftpClient.append(filename, inputStream, 0, null);

		} catch (Exception e) {
			journal.logEvent(Level.SEVERE, "Błąd podczas dodawania danych do pliku: " + filename, e);
			throw new ETangoReciverException("Błąd podczas dodawania danych do pliku: " + filename, e);
		}

	}

	
}
