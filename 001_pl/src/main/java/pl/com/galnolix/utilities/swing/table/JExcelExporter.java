/*
 * Writes one or more table models into a single-sheet Excel workbook through the jxl library, then
 * opens it with the desktop's default application. exportToExcel works on a new thread. It picks
 * the first free numbered file name, lays out the header levels and data of the sticky-column
 * model on the left and the main model to its right, and places each summary model under its own
 * data. finalizeExport then writes, closes and opens the file and releases the progress listener.
 * The temporary directory is static state shared by setExcelTempDir, the shorter overloads and
 * clearExcelTmpDir.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.table.TableModel;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa do eksportowania danych z tabeli do Excela
 * 
 */
public class JExcelExporter {

	/**
	 * Upper bound on the numbered file names tried, so names run from output0.xls to
	 * output9999.xls; both exportToExcel and clearExcelTmpDir rely on this range.
	 */
	private final static int maxTmpFileCount = 10000; //Maksymalna ilosc tymczasowych kopii zapisywanych jednoczesnie przez eksport do Excela
	private final static String tmpFileNamePrefix = "output"; //Nazwa pliku tymczasowego
	private final static String tmpFileNameExtension = "xls"; //Rozszerzenie pliku tymczasowego
	/**
	 * Read by the shorter exportToExcel overloads and by clearExcelTmpDir; it stays null until
	 * setExcelTempDir is called.
	 */
	private static String excelTempDir = null; //Katalog tymczasowy do przechowywania plikow eksportu
	
	public static void setExcelTempDir(String excelTempDir) {
		JExcelExporter.excelTempDir = excelTempDir;
		// File names are built by plain concatenation, so a trailing backslash is added when
		// missing: "C:\tmp" becomes "C:\tmp\" and the files land inside that directory.
		if (!JExcelExporter.excelTempDir.endsWith("\\")) {
	    	JExcelExporter.excelTempDir += "\\";
	    }
	}

	/**
	 * Eksport danych do Excela
	 * 
	 * @param model
	 *            model tabeli z danymi do exportu
	 * @param numColumnsInHeader
	 *            ilosc poziomow naglowka
	 */
	public static void exportToExcel(final ITableModelExtended model, final TableModel summary, final ITableModelExtended modelOfColumnDescription, final TableModel summaryColumn, final int numColumnsInHeader, final ProgressListener proglist, final String dir) {
		// The export runs on its own thread, so the call returns at once; the release call on the
		// progress listener marks the end of the work.
		new Thread(new Runnable() {
			public void run() {
				WritableWorkbook workbook = null;
				//Search for file
				int i = 0;
				String filePath = "";
				// Tries output0.xls, output1.xls and so on in dir, taking the first name that does
				// not exist and for which createWorkbook succeeds; a failed create is printed and
				// the next number is tried. dir is joined without a separator, so it must already
				// end with one.
				while (true) {
					File currentFile = new File(dir+ tmpFileNamePrefix + i + "." + tmpFileNameExtension);
					if (!currentFile.exists()){
						try {
							workbook = Workbook.createWorkbook(currentFile);
							filePath = dir + tmpFileNamePrefix + i + "." + tmpFileNameExtension;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (workbook != null) {
						break;
					}
					// After maxTmpFileCount tries the listener is released and the export ends
					// without output.
					if (++i == maxTmpFileCount) {
						if (proglist != null) {
							proglist.release();
						}
						return;
					}
				}
				
				// The sheet name is looked up through Messages, and the sheet is placed first in
				// the workbook.
				WritableSheet sheet = workbook.createSheet(Messages.getInstance().getString("ExcelExporter.Arkusz1"), 0);

				TDateTimeFactory.createTimeMeasure().start();
				
				// column_offset is where the main model starts: right after the sticky columns, or
				// column 0 when there are none. row_offset_col and row_offset hold each block's
				// data row count, which places its summary directly beneath it.
				int column_offset = 0;
				//Wypelnianie zwykłych kolumn z danymi
				int row_offset_col = 0;
				if (modelOfColumnDescription != null) {
					exportExtendedHeaderWithOffset(sheet, modelOfColumnDescription, numColumnsInHeader, 0 , 0, proglist);
                    // Header rows 0 to numColumnsInHeader - 1 hold the group names and row
                    // numColumnsInHeader holds the visible names, so data starts at row
                    // numColumnsInHeader + 1.
                    exportDataWithOffset(sheet, modelOfColumnDescription, 0, numColumnsInHeader + 1, proglist);
                    column_offset = modelOfColumnDescription.getColumnCount();
                    row_offset_col = modelOfColumnDescription.getRowCount();
                }

                int row_offset = 0;
                if (model != null) {
                        exportExtendedHeaderWithOffset(sheet, model, numColumnsInHeader, column_offset, 0, proglist);
                        exportDataWithOffset(sheet, model, column_offset, numColumnsInHeader + 1, proglist);
                        row_offset = model.getRowCount();
                }                                                
                
                // Worked example: with 2 header levels and a sticky model of 3 columns and 10
                // rows, sticky data fills rows 3 to 12 of columns 0 to 2, its summary starts at
                // row 13, and the main model starts at column 3.
                if (summaryColumn != null) {
                	exportDataWithOffset(sheet, summaryColumn, 0, numColumnsInHeader + 1 + row_offset_col, proglist);
				}
                
				if (summary != null) {
                	// The data summary lines up under the main model by using the same
                	// column_offset and the main model's row count.
                	exportDataWithOffset(sheet, summary, column_offset, numColumnsInHeader + 1 + row_offset, proglist);
				}
				
				JExcelExporter.finalizeExport(workbook, sheet, proglist, filePath);
			}
		}).start();
	}

	/**
	 * Eksport danych z jednoczesnym wywolaniem wyswietlenia wskaznika postepu
	 * 
	 * @param model
	 * @param numColumnsInHeader
	 * @param proglist
	 */
	public static void exportToExcel(ITableModelExtended model, int numColumnsInHeader, ProgressListener proglist) {
		// Exports only the main model, with no sticky columns or summaries, into the shared
		// temporary directory.
		exportToExcel(model, null, null, null, numColumnsInHeader, proglist);
	}

	/**
	 * Eksport danych z jednoczesnym wywolaniem wyswietlenia wskaznika postepu
	 * 
	 * @param model
	 * @param numColumnsInHeader
	 * @param proglist
	 */
	public static void exportToExcel(ITableModelExtended model,
			TableModel summary, ITableModelExtended modelOfColumnDescription,
			TableModel summaryColumn, int numColumnsInHeader,
			ProgressListener proglist) {
		// Uses the directory set by setExcelTempDir, which by then ends with a backslash.
		JExcelExporter.exportToExcel(model, summary, modelOfColumnDescription,
				summaryColumn, numColumnsInHeader, proglist,excelTempDir);
	}

	/**
	 * For column i, group name j goes to row j + rowOffset and the visible name to row levels +
	 * rowOffset, all at column i + colOffset; a null name leaves its cell unwritten. Cell write
	 * errors are printed and the loop goes on.
	 */
	public static void exportExtendedHeaderWithOffset(WritableSheet sheet, ITableModelExtended model,
            int levels, int colOffset, int rowOffset, ProgressListener proglist) {
        if ( proglist != null)
                proglist.setOperationMainDescription(Messages.getInstance().getString("ExcelExporter.Rozpoczecie_eksportu_naglowka")); //$NON-NLS-1$
        for(int i=0; i < model.getColumnCount(); i++) {
                Label label;
                String nazwa = model.getBasicColumn(i).getVisibleName();
                if(nazwa != null) {
                        label = new Label(i + colOffset, levels + rowOffset, nazwa);
                        try {
                                sheet.addCell(label);
                        } catch (RowsExceededException e) {
                                e.printStackTrace();
                        } catch (WriteException e) {
                                e.printStackTrace();
                        }
                }
                for(int j=0; j<levels;j++) {
                        if (proglist != null) {
                                // The progress text is updated for every column and level pair and
                                // shows the pair as (column,level).
                                proglist.setOperationMainDescription(Messages.getInstance().getString("ExcelExporter.Eksport_pozycjiDWUK(") + //$NON-NLS-1$
                                                i + "," + j + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                        nazwa = model.getBasicColumn(i).getGroupName(j);
                        if(nazwa != null) {
                                label = new Label(i + colOffset, j + rowOffset, nazwa);
                                try {
                                        sheet.addCell(label);
                                } catch (RowsExceededException e) {
                                        e.printStackTrace();
                                } catch (WriteException e) {
                                        e.printStackTrace();
                                }
                        }
                }
        }
}

	/**
	 * Writes every model cell at (column + colOffset, row + rowOffset) and picks the cell type
	 * from the column's declared class. BigDecimal and Double columns get numeric cells where the
	 * value allows it, and all other columns get text cells. A cell that fails to be added is
	 * printed and skipped.
	 */
	public static void exportDataWithOffset(WritableSheet sheet, TableModel model,
            int colOffset, int rowOffset, ProgressListener proglist) {
        WritableCell writableCell;
        
        if (proglist != null) {
                proglist
                                .setOperationMainDescription(Messages.getInstance().getString("ExcelExporter.Wypelnianie_danymi")); //$NON-NLS-1$
        }
        for (int i=0; i < model.getRowCount(); i++) {
                for (int j=0; j < model.getColumnCount(); j++) {
                        Object value = null;
                        if (model.getColumnClass(j) == BigDecimal.class) {
                                if (model.getValueAt(i, j) != null) {
                                        // A non-empty string in a BigDecimal column is parsed as a
                                        // number: "12.5" becomes the number 12.5, while "12,5"
                                        // fails Double.parseDouble and is written as the text
                                        // "12,5". An empty string skips this branch and ends up as
                                        // an empty text cell.
                                        if (model.getValueAt(i, j).getClass() == String.class && model.getValueAt(i,j).toString().length() != 0) {
                                                // W wartosci tekstowej moze byc jednak liczba
                                                try {
                                                        value = new jxl.write.Number(j + colOffset,
                                                                        i + rowOffset, Double.parseDouble(model.getValueAt(i,j).toString()));
                                                } catch (NumberFormatException e) {
                                                        String zawartosc = "";
                                                        if(model.getValueAt(i, j) != null)
                                                                zawartosc = model.getValueAt(i, j).toString();
                                                        Label label = new Label(j + colOffset,
                                                                        i + rowOffset, zawartosc);
                                                        value = label;
                                                }
                                        } else 
                                                if (model.getValueAt(i, j).getClass() == BigDecimal.class){
                                                        value = new jxl.write.Number(j + colOffset, i
                                                                                        + rowOffset, ((BigDecimal)model.getValueAt(i, j)).doubleValue());                                                }
                                                else if (model.getValueAt(i, j).getClass() == Integer.class){
                                                        value = new jxl.write.Number(j + colOffset, i
                                                                        + rowOffset, ((Integer)model.getValueAt(i, j)).doubleValue());      
                                                        
                                                } else {
                                                	value = new Label(j + colOffset,
                                                                        i + rowOffset, model.getValueAt(i, j).toString());
                                        }
                                        
                                } else {
                                        value = new Label(j + colOffset, i + rowOffset, "");
                                }
                       
                        } else  if (model.getColumnClass(j) == Double.class) {
                                if (model.getValueAt(i, j) != null) {
                                        if (model.getValueAt(i, j).getClass() == String.class && model.getValueAt(i,j).toString().length() != 0) {
                                                // W wartosci tekstowej moze byc jednak liczba
                                                try {
                                                        value = new jxl.write.Number(j + colOffset,
                                                                        i + rowOffset, Double.parseDouble(model.getValueAt(i,j).toString()));
                                                } catch (NumberFormatException e) {
                                                        String zawartosc = "";
                                                        if(model.getValueAt(i, j) != null)
                                                                zawartosc = model.getValueAt(i, j).toString();
                                                        Label label = new Label(j + colOffset,
                                                                        i + rowOffset, zawartosc);
                                                        value = label;
                                                }
                                        } else 
                                                if (model.getValueAt(i, j).getClass() == Double.class){
                                                        value = new jxl.write.Number(j + colOffset, i
                                                                        + rowOffset, (Double)model.getValueAt(i, j));
                                                        
                                                } else {
                                                	value = new Label(j + colOffset,
                                                                        i + rowOffset, model.getValueAt(i, j).toString());
                                        }
                                        
                                } else {
                                       
                                        // Unlike the BigDecimal case, a null in a Double column is
                                        // written as the text "0,0" rather than left empty.
                                        value = new Label(j + colOffset, i + rowOffset, "0,0");
                                }
                       
                        }
                        else {
                                // Every other column class is written as text, and null is shown
                                // as "0,0".
                                String zawartosc;
                                if(model.getValueAt(i, j) != null)
                                        zawartosc = model.getValueAt(i, j).toString();
                                else
                                        zawartosc = "0,0";
                                Label label = new Label(j + colOffset,
                                                i + rowOffset, zawartosc);
                               
                                value = label;
                        }

                        // Every branch above sets value to a jxl Label or Number, both of which
                        // are writable cells, so the cast holds.
                        writableCell = (WritableCell)value;

                        try {
                                sheet.addCell(writableCell);

                        } catch (RowsExceededException e) {
                                e.printStackTrace();
                        } catch (WriteException e) {
                                e.printStackTrace();
                        }
                }
        }
}
	
	/**
	 * write must come before close for the workbook to reach the file, and the file is opened only
	 * if both succeed. The listener is released whatever the outcome, since the export thread ends
	 * here.
	 */
	private static void finalizeExport(WritableWorkbook workbook,WritableSheet sheet, ProgressListener proglist,String filePath) {

		try {
			workbook.write();
			workbook.close();
			try {
				Desktop.getDesktop().open(new File(filePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}

		if (proglist != null) {
			proglist.release();
		}
	}
	
	/**
	 * Czysci katalog tymczasowy, w ktorym byla wykorzystana funkcja
	 */
	public static void clearExcelTmpDir() {
		// With no directory configured, nothing is deleted.
		if (excelTempDir == null) return;
		if (excelTempDir == "") return; 
		// Same numbering as used by exportToExcel: 0 .. maxTmpFileCount - 1
		for (int i=0; i< maxTmpFileCount;i++) {
			// Deletes each numbered file that still exists; files written by exportToExcel to a
			// different dir are not touched, and failed deletes are ignored.
			File file = new File(excelTempDir + tmpFileNamePrefix + i + "." + tmpFileNameExtension);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
