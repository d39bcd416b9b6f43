package eu.galnolix.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.data.util.IndexedContainer;
import com.vaadin.ui.Table;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TCell;
import eu.galnolix.excelimport.TUniversalImporter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Cell;
import org.junit.jupiter.api.Test;

/** Eksport wierszy tabeli widoku do pliku Excel i ich odczyt przez TUniversalImporter. */
class TExcelExporterTest {

	@Test
	void exportsViewRowsAndImportsThemBack() throws Exception {
		IndexedContainer c = new IndexedContainer();
		c.addContainerProperty("nazwa", String.class, null);
		c.addContainerProperty("cena", BigDecimal.class, null);
		c.addContainerProperty("kod", String.class, null);
		c.addContainerProperty("ukryta", String.class, null);
		Object[][] rows = { { "Mleko 2%", new BigDecimal("3.49"), "590001" }, { "Chleb", new BigDecimal("4.20"), "590002" } };
		for (Object[] r : rows) {
			Object id = c.addItem();
			c.getContainerProperty(id, "nazwa").setValue(r[0]);
			c.getContainerProperty(id, "cena").setValue(r[1]);
			c.getContainerProperty(id, "kod").setValue(r[2]);
			c.getContainerProperty(id, "ukryta").setValue("x");
		}
		final Table table = new Table("Towary", c);
		table.setVisibleColumns("nazwa", "cena", "kod", "ukryta");
		table.setColumnHeaders("Nazwa", "Cena", "Kod", "Ukryta");
		table.setColumnCollapsingAllowed(true);
		table.setColumnCollapsed("ukryta", true);

		IExportableView view = new IExportableView() {
			@Override
			public TExportParams getExportParams() {
				return new TExportParams().setReportTitle("Lista towarów").setFileName("towary").setVaadinTable(table);
			}

			@Override
			public boolean isExportPossible() {
				return true;
			}
		};
		TExcelExporter exporter = new TExcelExporter(view);
		exporter.exportToFile();
		assertTrue(exporter.getExportedFile().getName().endsWith("towary.xlsx"));

		final Map<Integer, List<TCell>> read = new TreeMap<Integer, List<TCell>>();
		final List<String> sheets = new ArrayList<String>();
		TUniversalImporter importer = new TUniversalImporter(new IImportHandler() {
			private List<TCell> row;

			@Override
			public boolean isSheetToBoProcessed(String sheetName) {
				return true;
			}

			@Override
			public void handleNewSheet(String sheetName) {
				sheets.add(sheetName);
			}

			@Override
			public void handleNewRow(int rowIndex) {
				row = new ArrayList<TCell>();
			}

			@Override
			public void handleNewCell(TCell cell) {
				row.add(cell);
			}

			@Override
			public void handleEndOfRow(int rowIndex) {
				read.put(rowIndex, row);
			}

			@Override
			public void handleEndOfSheet(String sheetName) {
			}

			@Override
			public void handleImportFinished() {
			}
		}, exporter.getExportedFile());
		importer.startImport();

		assertFalse(importer.isNoCorespondingSheetNameFound());
		assertEquals(List.of("Towary"), sheets);
		// tytuł, (pusty wiersz odstępu nie istnieje w arkuszu), nagłówki (bez zwiniętej kolumny), dwa wiersze danych
		assertEquals("Lista towarów", read.get(1).get(0).getCellValue());
		assertEquals(List.of("Nazwa", "Cena", "Kod"), values(read.get(3)));
		assertEquals(List.of("Mleko 2%", 3.49, "590001"), values(read.get(4)));
		assertEquals(List.of("Chleb", 4.2, "590002"), values(read.get(5)));
		assertEquals(Cell.CELL_TYPE_NUMERIC, read.get(5).get(1).getCellType());
		assertEquals(1, read.get(5).get(1).getCellIndex());
		assertEquals(5, read.get(5).get(1).getRowIndex());
		assertEquals(4, read.size());
	}

	private static List<Object> values(List<TCell> cells) {
		List<Object> l = new ArrayList<Object>();
		for (TCell c : cells) {
			l.add(c.getCellValue());
		}
		return l;
	}
}
