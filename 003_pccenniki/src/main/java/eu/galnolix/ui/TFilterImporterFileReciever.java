package eu.galnolix.ui;

import com.vaadin.ui.Upload;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TCell;
import eu.galnolix.excelimport.TUniversalImporter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Wczytuje frazy filtra z pliku: z pliku Excel pierwsza kolumna pierwszego arkusza, z pliku
 * tekstowego (csv) pierwsza wartość każdej linii; frazy (w osobnych liniach) trafiają do filtra
 * przez backgroundProcessCallback.
 */
public class TFilterImporterFileReciever extends FileReceiver {

	private static final long serialVersionUID = 1L;

	private final IModule filter;

	public TFilterImporterFileReciever(IModule filter) {
		super(new String[] { "xls", "xlsx", "csv", "txt", "XLS", "XLSX", "CSV", "TXT" }, TApplication.getApp().getAppFolder() + "WEB-INF/uploads/");
		this.filter = filter;
	}

	@Override
	public void uploadSucceeded(Upload.SucceededEvent event) {
		super.uploadSucceeded(event);
		try {
			final String text = readPhrases(getUploadedFile());
			filter.backgroundProcessCallback(new IModule.BackgroundProcessData() {
				private static final long serialVersionUID = 1L;

				@Override
				public Object getResultId() {
					return text;
				}
			});
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			TApplication.getApp().showError(e.getMessage());
		} finally {
			getUploadedFile().delete();
		}
	}

	public static String readPhrases(File f) throws Exception {
		final StringBuilder sb = new StringBuilder();
		String name = f.getName().toLowerCase();
		if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
			new TUniversalImporter(new IImportHandler() {
				private boolean first = true;

				@Override
				public boolean isSheetToBoProcessed(String sheetName) {
					return first;
				}

				@Override
				public void handleNewSheet(String sheetName) {
				}

				@Override
				public void handleNewRow(int rowIndex) {
				}

				@Override
				public void handleNewCell(TCell cell) {
					if (cell.getCellIndex() == 0) {
						Object v = cell.getCellValue();
						if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
							v = Long.valueOf(((Double) v).longValue());
						}
						sb.append(v).append('\n');
					}
				}

				@Override
				public void handleEndOfRow(int rowIndex) {
				}

				@Override
				public void handleEndOfSheet(String sheetName) {
					first = false;
				}

				@Override
				public void handleImportFinished() {
				}
			}, f).startImport();
		} else {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String v = line.split("[;,\\t]")[0].trim();
				if (!v.isEmpty()) {
					sb.append(v).append('\n');
				}
			}
		}
		return sb.toString().trim();
	}
}
