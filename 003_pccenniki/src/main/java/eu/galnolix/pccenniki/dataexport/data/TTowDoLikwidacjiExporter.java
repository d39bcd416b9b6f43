/*
 * Builds an Excel report of the TTowDoLikwidacji rows given by the export view's table and returns
 * it as an in-memory stream. prepareStreamToDownload drives the whole export. It reads the view's
 * params, creates a streaming workbook with one sheet and loads the matching entities inside a JPA
 * transaction. It then calls writeHeaderLine and writeDataLines, which write into the inherited
 * sheet and workbook. The write methods depend on that order, because results is set only in
 * prepareStreamToDownload, which also creates the sheet.
 */
package eu.galnolix.pccenniki.dataexport.data;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExcelExporter;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.cennikpodst.data.TTowDoLikwidacji;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class TTowDoLikwidacjiExporter extends TExcelExporter
{
	private TJPADatabase db;
	private Collection<Object> ids;
	/**
	 * Filled by prepareStreamToDownload and read by writeDataLines; it is null until the first
	 * load.
	 */
	private List<TTowDoLikwidacji> results;

	public TTowDoLikwidacjiExporter(IExportableView exportableView, TJPADatabase db)
	{
		super(exportableView);
		this.db = db;
	}

	public void writeHeaderLine()
	{
		Row headerRow = sheet.createRow(0);

		Cell headerCell = headerRow.createCell(0);
		headerCell.setCellValue("DataUtworzenia");
        // The width is in 1/256 of a character, so 2500 gives about 9.8 characters, enough for a
        // yyyy-MM-dd date. Column 7 gets the same width.
        sheet.setColumnWidth(0,2500);

		headerCell = headerRow.createCell(1);
		headerCell.setCellValue("TowId");

		headerCell = headerRow.createCell(2);
		headerCell.setCellValue("KodTowaru");

		headerCell = headerRow.createCell(3);
		headerCell.setCellValue("Nazwa Towaru");

		headerCell = headerRow.createCell(4);
		headerCell.setCellValue("SklepId");

		headerCell = headerRow.createCell(5);
		headerCell.setCellValue("NumerSklepu");
        
        headerCell = headerRow.createCell(6);
		headerCell.setCellValue("NazwaSklepu");
		
		headerCell = headerRow.createCell(7); 
		headerCell.setCellValue("DataZatwierdzeniaCennika");
		sheet.setColumnWidth(7,2500);
		
        headerCell = headerRow.createCell(8);
		headerCell.setCellValue("OpisCennikaArch");
        
	}

	public void writeDataLines() throws SQLException
	{
		// Row 0 holds the header, so data starts at row 1. Each entity adds one row of nine cells
		// in header order.
		int rowCount = 1;

		for(TTowDoLikwidacji t : results)
		{
			
			Date dataUtworzenia = t.getDataUtworzenia();
			Long towId = t.getTowId();
			String kodTowaru = t.getTowar().getKod();
			String nazwaTowaru = t.getTowar().getNazwa();
			Long sklepId = t.getSklepId();
			Short nrSklepu = t.getSklep().getNrSklepu();
			String nazwaSklepu = t.getSklep().getNazwa();
            Date dataZatwierdzenia = t.getCennikArch().getDataZatw();
            String opisCennikaArch = t.getCennikArch().getOpis();
			

			Row row = sheet.createRow(rowCount++);
			int columnCount = 0;

			Cell cell = row.createCell(columnCount++);
			
			// The same yyyy-MM-dd style is applied again to the approval date in column 7 of this
			// row.
			CellStyle cellStyle = workbook.createCellStyle();
			CreationHelper createHelper = workbook.getCreationHelper();
    		cellStyle.setDataFormat(
        	createHelper.createDataFormat().getFormat("yyyy-MM-dd"));
			cell.setCellStyle(cellStyle);
			cell.setCellValue(dataUtworzenia);

			cell = row.createCell(columnCount++);
			cell.setCellValue(towId);

			cell = row.createCell(columnCount++);
			cell.setCellValue(kodTowaru);

			cell = row.createCell(columnCount++);
			cell.setCellValue(nazwaTowaru);

			cell = row.createCell(columnCount++);
			cell.setCellValue(sklepId);

			cell = row.createCell(columnCount++);
			cell.setCellValue(nrSklepu);

			cell = row.createCell(columnCount++);
			cell.setCellValue(nazwaSklepu);
			
			cell = row.createCell(columnCount++);
			cell.setCellStyle(cellStyle);
			cell.setCellValue(dataZatwierdzenia); 

			cell = row.createCell(columnCount++);
			cell.setCellValue(opisCennikaArch);

		}
	}

	private String generateFileName()
	{
		// Uses the prefix plus the current epoch milliseconds, for example
		// TowDoLikwidacji1234567890123. Exports started in different milliseconds therefore get
		// different names.
		return String.format("%s%d","TowDoLikwidacji", Calendar.getInstance().getTimeInMillis());
	}

	public InputStream prepareStreamToDownload()
	{
		JDBCEngine jdbcEngine = new JDBCEngine(db);

		try
		{
			this.params = this.exportableView.getExportParams();
			this.setCustomFileName(generateFileName());

			createWorkbook();
			// The cast requires the inherited workbook to be an SXSSFWorkbook. A window of 100
			// keeps only the latest 100 rows in memory and flushes older ones to a temporary file,
			// so rows are written in order.
			sheet = (SXSSFSheet) workbook.createSheet("Raport");

			((SXSSFSheet) sheet).setRandomAccessWindowSize(100);

			// The table's value is used as the id collection. If it is not a collection, the cast
			// throws, the outer catch prints the error and the method returns null.
			ids = (Collection<Object>) params.getVaadinTable().getValue();

			TJPASession se = db.createJPASession();

			try
			{
				se.startTransaction();

				IJPQLFilter filter;

				filter = TJPQLFilterFactory.and(TJPQLFilterFactory.in(TTowDoLikwidacji.class, "towDoLikwidacjiId", ids));
				results = se.getEntityList(TTowDoLikwidacji.class, filter, null);

				se.commit();
			} catch(Exception e)
			{
				// A failed load is rolled back and printed, but the method does not return here.
				// The sheet is still written from results.
				se.rollback();
				e.printStackTrace();
			} finally
			{
				se.close();
			}
			writeHeaderLine();
			writeDataLines();
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The workbook is serialized to bytes before dispose, which deletes the streaming
			// sheet's temporary files. The returned stream reads a copy of those bytes, so closing
			// output does not affect it.
			workbook.write(output);
			ByteArrayInputStream stream = new ByteArrayInputStream(output.toByteArray());
			output.flush();
			output.close();

			if(workbook instanceof SXSSFWorkbook)
				((SXSSFWorkbook) workbook).dispose();

			return stream;
		} catch(Exception e)
		{
			e.printStackTrace();
		} finally
		{
			jdbcEngine.close();
		}

		return null;
	}

}
