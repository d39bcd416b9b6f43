/*
 * Exports TTowDoLikwidacji records that match inactive import positions listed in the export
 * view's table. prepareStreamToDownload takes every item id of the table and joins the numeric
 * ones into a comma list. A native SQL query maps that list to TowDoLikwidacji ids, and a JPQL
 * filter then loads those entities into results. writeHeaderLine and writeDataLines then fill the
 * sheet from results. The sheet has seven columns, the same as the first seven of
 * TTowDoLikwidacjiExporter, without the archived price list data.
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

public class TTowDoLikwidacjiExporterImportSummary extends TExcelExporter
{
	private TJPADatabase db;
	/**
	 * ids holds the table's item ids; ids_l holds the TowDoLikwidacji ids returned by the native
	 * query.
	 */
	private Collection<Object> ids, ids_l;
	private List<TTowDoLikwidacji> results;
	/**
	 * This field is private and never assigned in this class, so it stays 0 and the native query
	 * branch always runs.
	 */
	private int mode;
	

	public TTowDoLikwidacjiExporterImportSummary(IExportableView exportableView, TJPADatabase db)
	{
		super(exportableView);
		this.db = db;
	}

	public void writeHeaderLine()
	{
		Row headerRow = sheet.createRow(0);

		Cell headerCell = headerRow.createCell(0);
		headerCell.setCellValue("DataUtworzenia");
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
		
       	
	}

	public void writeDataLines() throws SQLException
	{
		// The header is row 0, so data starts at row 1. Each entity yields seven cells in header
		// order.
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
           		

			Row row = sheet.createRow(rowCount++);
			int columnCount = 0;

			Cell cell = row.createCell(columnCount++);
			
			// Only column 0 gets the yyyy-MM-dd date style in this report.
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
			

		}
	}

	private String generateFileName()
	{
		// Uses the same TowDoLikwidacji prefix as TTowDoLikwidacjiExporter, followed by the
		// current epoch milliseconds.
		return String.format("%s%d","TowDoLikwidacji", Calendar.getInstance().getTimeInMillis());
	}

	// Joins the ids for the native query, keeping only numeric ones
	private static String toIdList(Collection<?> ids)
	{
		StringBuilder idList = new StringBuilder();
		for(Object id : ids)
		{
			try
			{
				// Each id is parsed as a long and the parsed number is appended, so only digits
				// and a possible minus sign reach the SQL text. For example, 12, " 7 " and "x"
				// give "12, 7".
				long numericId = Long.parseLong(String.valueOf(id).trim());
				if(idList.length() > 0)
					idList.append(", ");
				idList.append(numericId);
			} catch(NumberFormatException e)
			{
				// non-numeric ids are left out
			}
		}
		return idList.toString();
	}

	public InputStream prepareStreamToDownload()
	{
		JDBCEngine jdbcEngine = new JDBCEngine(db);

		try
		{
			this.params = this.exportableView.getExportParams();
			this.setCustomFileName(generateFileName());

			createWorkbook();
			sheet = (SXSSFSheet) workbook.createSheet("Raport");

			((SXSSFSheet) sheet).setRandomAccessWindowSize(100);

			// Item ids are used here, where TTowDoLikwidacjiExporter uses the table's value. The
			// query below treats them as cennikImportPozId values.
			ids = (Collection<Object>) params.getVaadinTable().getItemIds();
			String ids_String = toIdList(ids);
			
			TJPASession se = db.createJPASession();

			try
			{
				se.startTransaction();
				// The join keeps TowDoLikwidacji rows whose shop and product match an import
				// position that is in the list and has Aktywny = 0. One TowDoLikwidacji id can
				// come back once for each matching position.
				if(mode==0) {
					// If every id is dropped, the list is empty and "IN ( )" is not valid SQL. The
					// exception is caught below and null is returned.
					ids_l = se.getEntityManager()
							.createNativeQuery("SELECT t.TowDoLikwidacjiID FROM TowDoLikwidacji as t "
									+ "join CennikImportPoz as c ON t.SklepId = c.sklepId AND t.TowId = c.towId "
									+ "WHERE c.Aktywny = 0 AND c.cennikImportPozId IN ( "+ids_String+" )")
							.getResultList();
				}
				

				IJPQLFilter filter;

				// The native query returns only ids, so the entities themselves are loaded here by
				// those ids.
				filter = TJPQLFilterFactory.and(TJPQLFilterFactory.in(TTowDoLikwidacji.class, "towDoLikwidacjiId", ids_l));
				results = se.getEntityList(TTowDoLikwidacji.class, filter, null);

				se.commit();
			} catch(Exception e)
			{
				se.rollback();
				e.printStackTrace();
				// Unlike TTowDoLikwidacjiExporter, a failed query ends the export here with null.
				// The finally blocks still close the session and jdbcEngine.
				return null;
			} finally
			{
				se.close();
			}
			
			writeHeaderLine();
			writeDataLines();
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The bytes are copied out before dispose deletes the streaming sheet's temporary
			// files.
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
