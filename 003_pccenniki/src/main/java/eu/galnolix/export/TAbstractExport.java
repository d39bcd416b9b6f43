package eu.galnolix.export;

import com.vaadin.server.StreamResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Eksport danych widoku do pliku; jako źródło strumienia służy do pobrania pliku w przeglądarce.
 */
public abstract class TAbstractExport implements StreamResource.StreamSource {

	private static final long serialVersionUID = 1L;

	protected IExportableView exportableView;

	protected TExportParams params;

	protected String customFileName;

	protected File exportedFile;

	public TAbstractExport(IExportableView exportableView) {
		this.exportableView = exportableView;
	}

	/** Zapisuje dane do pliku (getExportedFile). */
	public abstract TAbstractExport exportToFile() throws Exception;

	/** Rozszerzenie pliku (bez kropki). */
	protected abstract String getFileExtension();

	public void setCustomFileName(String customFileName) {
		this.customFileName = customFileName;
	}

	/** Nazwa pliku: nazwa własna albo z parametrów eksportu, z rozszerzeniem. */
	public String getFileName() {
		String name = customFileName != null ? customFileName : params != null && params.getFileName() != null ? params.getFileName() : "eksport";
		return name.replaceAll("[\\\\/:*?\"<>|]", "_") + "." + getFileExtension();
	}

	public File getExportedFile() {
		return exportedFile;
	}

	/** Strumień wyeksportowanego pliku (null po błędzie). */
	public InputStream prepareStreamToDownload() {
		try {
			exportToFile();
			return new FileInputStream(exportedFile);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public InputStream getStream() {
		return prepareStreamToDownload();
	}
}
