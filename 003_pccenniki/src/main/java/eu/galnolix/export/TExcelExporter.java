package eu.galnolix.export;

import eu.galnolix.ui.TApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Eksport do pliku Excel (xlsx, Apache POI): dla każdej tabeli z parametrów eksportu arkusz z
 * tytułem, wierszem nagłówków i wierszami danych; kolumny dopasowane do najdłuższej wartości.
 */
public class TExcelExporter extends TAbstractExport {

	private static final long serialVersionUID = 1L;

	/** Szerokość znaku kolumny w jednostkach arkusza (1/256 znaku). */
	private static final int CHAR_WIDTH = 256;

	private static final int MAX_COLUMN_CHARS = 100;

	protected Workbook workbook;
	protected Sheet sheet;

	protected CellStyle titleStyle;
	protected CellStyle headerStyle;
	protected CellStyle normalStyle;
	protected CellStyle boldStyle;
	protected CellStyle numberStyle;
	protected CellStyle dateStyle;

	/** Pierwsza kolumna i pierwszy wiersz danych w arkuszu. */
	protected int startColumnNumber = 0;
	protected int startRowNumber = 0;
	/** Liczba pustych wierszy między tytułem a tabelą. */
	protected int stepBetweenSecions = 1;
	protected short hdrBkgColorIndex = IndexedColors.GREY_25_PERCENT.getIndex();

	/** Najdłuższa wartość (w znakach) w kolumnie arkusza. */
	protected Map<Integer, Integer> column2MaxLength = new HashMap<Integer, Integer>();

	public TExcelExporter(IExportableView exportableView) {
		super(exportableView);
	}

	@Override
	protected String getFileExtension() {
		return "xlsx";
	}

	protected void createWorkbook() {
		workbook = new XSSFWorkbook();
	}

	protected void initStyles() {
		titleStyle = createTitleStyle();
		headerStyle = createHeaderStyle();
		normalStyle = createNormalStyle();
		boldStyle = createBoldStyle();
		numberStyle = workbook.createCellStyle();
		numberStyle.setDataFormat(workbook.createDataFormat().getFormat("#,##0.00"));
		dateStyle = workbook.createCellStyle();
		dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
	}

	protected CellStyle createTitleStyle() {
		CellStyle s = createBoldStyle();
		return s;
	}

	protected CellStyle createHeaderStyle() {
		CellStyle s = createBoldStyle();
		s.setFillForegroundColor(hdrBkgColorIndex);
		s.setFillPattern(CellStyle.SOLID_FOREGROUND);
		return s;
	}

	protected CellStyle createNormalStyle() {
		return workbook.createCellStyle();
	}

	protected CellStyle createBoldStyle() {
		CellStyle s = workbook.createCellStyle();
		Font font = workbook.createFont();
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		s.setFont(font);
		return s;
	}

	@Override
	public TAbstractExport exportToFile() throws Exception {
		params = exportableView.getExportParams();
		createWorkbook();
		initStyles();
		int n = 0;
		for (TExportParams.TTableData table : params.getTables()) {
			column2MaxLength.clear();
			String name = table.getCaption() != null && !table.getCaption().isEmpty() ? table.getCaption() : params.getReportTitle() != null ? params.getReportTitle() : "Arkusz";
			sheet = workbook.createSheet(uniqueSheetName(name, ++n));
			int rowNumber = startRowNumber;
			if (params.getReportTitle() != null) {
				Row title = sheet.createRow(rowNumber);
				setCellValueAndStyle(title.createCell(startColumnNumber), params.getReportTitle(), titleStyle, "");
				rowNumber += 1 + stepBetweenSecions;
			}
			Row header = sheet.createRow(rowNumber++);
			for (int i = 0; i < table.getHeaders().size(); i++) {
				setCellValueAndStyle(header.createCell(startColumnNumber + i), table.getHeaders().get(i), headerStyle, "");
				refreshColumn2MaxLength(table.getHeaders().get(i), startColumnNumber + i);
			}
			for (Object[] values : table.getRows()) {
				Row row = sheet.createRow(rowNumber++);
				for (int i = 0; i < values.length; i++) {
					Cell cell = row.createCell(startColumnNumber + i);
					setCellValue(cell, values[i]);
					if (values[i] instanceof Date) {
						cell.setCellStyle(dateStyle);
					}
					refreshColumn2MaxLength(values[i], startColumnNumber + i);
				}
			}
			autoSizeSheet();
		}
		saveExportedFile();
		return this;
	}

	private String uniqueSheetName(String name, int n) {
		String s = name.replaceAll("[\\\\/:*?\\[\\]]", "_");
		if (s.length() > 28) {
			s = s.substring(0, 28);
		}
		return workbook.getSheet(s) == null ? s : s + n;
	}

	/** Zapisuje wartość w komórce według jej typu (liczba, data, wartość logiczna albo tekst). */
	protected void setCellValue(Cell cell, Object value) {
		if (value == null) {
			cell.setCellValue("");
		} else if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Date) {
			cell.setCellValue((Date) value);
		} else if (value instanceof Boolean) {
			cell.setCellValue(((Boolean) value).booleanValue());
		} else {
			cell.setCellValue(value.toString());
		}
	}

	/** Zapisuje wartość (null jako wartość domyślna) i styl komórki. */
	protected void setCellValueAndStyle(Cell cell, Object value, CellStyle style, String nullValue) {
		setCellValue(cell, value == null ? nullValue : value);
		if (style != null) {
			cell.setCellStyle(style);
		}
	}

	protected void refreshColumn2MaxLength(Object value, int column) {
		int len = value == null ? 0 : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString().length() : value.toString().length();
		Integer max = column2MaxLength.get(column);
		if (max == null || max < len) {
			column2MaxLength.put(column, len);
		}
	}

	protected void refreshColumn2MaxLength(String value, int column) {
		refreshColumn2MaxLength((Object) value, column);
	}

	/** Szerokości kolumn bieżącego arkusza według najdłuższych wartości. */
	protected void autoSizeSheet() {
		if (sheet == null) {
			return;
		}
		for (Map.Entry<Integer, Integer> e : column2MaxLength.entrySet()) {
			int chars = Math.min(MAX_COLUMN_CHARS, e.getValue() + 2);
			sheet.setColumnWidth(e.getKey(), chars * CHAR_WIDTH);
		}
	}

	/** Zapisuje skoroszyt do pliku tymczasowego o nazwie eksportu. */
	protected void saveExportedFile() throws Exception {
		File dir = new File(System.getProperty("java.io.tmpdir"), "pccenniki-export");
		dir.mkdirs();
		exportedFile = new File(dir, getFileName());
		FileOutputStream out = new FileOutputStream(exportedFile);
		try {
			workbook.write(out);
		} finally {
			out.close();
		}
		try {
			workbook.close();
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}
	}
}
