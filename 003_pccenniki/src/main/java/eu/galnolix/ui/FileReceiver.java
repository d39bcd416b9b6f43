package eu.galnolix.ui;

import com.vaadin.ui.Upload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Odbiorca pliku wysyłanego przez Upload: przyjmuje pliki o podanych rozszerzeniach i zapisuje je
 * w folderze wysyłek.
 */
public class FileReceiver implements Upload.Receiver, Upload.SucceededListener, Upload.FailedListener {

	private static final long serialVersionUID = 1L;

	private final String[] extensions;
	private final String uploadFolder;
	private File uploadedFile;

	public FileReceiver(String[] extensions, String uploadFolder) {
		this.extensions = extensions;
		this.uploadFolder = uploadFolder;
	}

	public File getUploadedFile() {
		return uploadedFile;
	}

	protected boolean isAccepted(String fileName) {
		if (extensions == null) {
			return true;
		}
		for (String e : extensions) {
			if (fileName.endsWith("." + e)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public OutputStream receiveUpload(String filename, String mimeType) {
		if (filename == null || filename.isEmpty() || !isAccepted(filename)) {
			TApplication.getApp().showError("Nieobsługiwany rodzaj pliku: " + filename);
			return null;
		}
		File dir = new File(uploadFolder);
		dir.mkdirs();
		uploadedFile = new File(dir, System.currentTimeMillis() + "_" + new File(filename).getName());
		try {
			return new FileOutputStream(uploadedFile);
		} catch (FileNotFoundException e) {
			TApplication.putOnLogIfLoggingMode(e);
			return null;
		}
	}

	@Override
	public void uploadSucceeded(Upload.SucceededEvent event) {
	}

	@Override
	public void uploadFailed(Upload.FailedEvent event) {
		TApplication.getApp().showErrorNotification("Nie udało się wczytać pliku " + event.getFilename());
	}
}
