/*
 * Exports the CennikImportPoz positions from the export view's table whose weryfikacja column
 * equals 5. prepareStreamToDownload reads all the table's item ids, keeps the numeric ones and
 * narrows them with a native query on that column. It then loads the matching entities by JPQL
 * into results. writeHeaderLine and writeDataLines then fill a six-column sheet of product and
 * shop data. Any exception along the way is printed, and the method returns null.
 */
package eu.galnolix.pccenniki.dataexport.data;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExcelExporter;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class TTowDoLikwidacjiExporterImportVeryfication extends TExcelExporter
{
	private TJPADatabase db;
	/**
	 * ids holds the table's item ids; ids_l holds the subset that the native query returns.
	 */
	private Collection<Object> ids, ids_l;
	private List<TCennikImportPoz> results;
	/**
	 * This field is never assigned in this class, so it is always 0 and the query branch always
	 * runs.
	 */
	private int mode;
	

	public TTowDoLikwidacjiExporterImportVeryfication(IExportableView exportableView, TJPADatabase db)
	{
		super(exportableView);
		this.db = db;
	}

	public void writeHeaderLine()
	{
		Row headerRow = sheet.createRow(0);

		Cell headerCell = headerRow.createCell(0);
		headerCell.setCellValue("TowId");

		headerCell = headerRow.createCell(1);
		headerCell.setCellValue("KodTowaru");

		headerCell = headerRow.createCell(2);
		headerCell.setCellValue("Nazwa Towaru");

		headerCell = headerRow.createCell(3);
		headerCell.setCellValue("SklepId");

		headerCell = headerRow.createCell(4);
		headerCell.setCellValue("NumerSklepu");
        
        headerCell = headerRow.createCell(5);
		headerCell.setCellValue("NazwaSklepu");
		
       	
	}

	public void writeDataLines() throws SQLException
	{
		// Data rows start under header row 0. Each position gives six cells, filled from its own
		// getters and its towar and sklep associations.
		int rowCount = 1;

		for(TCennikImportPoz t : results)
		{
			

			Row row = sheet.createRow(rowCount++);
			int columnCount = 0;

			
			Cell cell = row.createCell(columnCount++);
			// This report has no date columns, so no cell style is created.
			cell.setCellValue(t.getTowId());

			cell = row.createCell(columnCount++);
			cell.setCellValue(t.getTowar().getKod());

			cell = row.createCell(columnCount++);
			cell.setCellValue(t.getTowar().getNazwa());

			cell = row.createCell(columnCount++);
			cell.setCellValue(t.getSklepId());

			cell = row.createCell(columnCount++);
			cell.setCellValue(t.getSklep().getNrSklepu());

			cell = row.createCell(columnCount++);
			cell.setCellValue(t.getSklep().getNazwa());
			

		}
	}

	private String generateFileName()
	{
		// The name is TCennikImportPoz followed by the current epoch milliseconds, for example
		// TCennikImportPoz1234567890123.
		return String.format("%s%d",
                "TCennikImportPoz",
                Calendar.getInstance().getTimeInMillis());
	}

	// Joins the ids for the native query, keeping only numeric ones
	private static String toIdList(Collection<?> ids)
	{
		StringBuilder idList = new StringBuilder();
		for(Object id : ids)
		{
			try
			{
				// Only numeric ids are kept: "15" becomes 15, " 8" becomes 8 and "abc" is skipped.
				// The query text therefore never contains the raw id objects.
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

			// All the table's item ids are taken and used as cennikImportPozId values.
			ids = (Collection<Object>) params.getVaadinTable().getItemIds();
			String ids_String = toIdList(ids);
			
			TJPASession se = db.createJPASession();

			try
			{
				se.startTransaction();
				// The query returns ids, not entities; the JPQL filter below loads the entities
				// for those ids.
				if(mode==0) {
					// With no numeric ids the query text has "IN ( )", which fails. The failure is
					// caught below and the export returns null.
					ids_l = se.getEntityManager()
							.createNativeQuery("SELECT CennikImportPoz.cennikImportPozId FROM CennikImportPoz "
									+ "WHERE CennikImportPoz.weryfikacja = 5 AND CennikImportPoz.cennikImportPozId IN ( "+ids_String+" ) ")
							.getResultList();
				}
				

				IJPQLFilter filter;

				filter = TJPQLFilterFactory.and(TJPQLFilterFactory.in(TCennikImportPoz.class, "cennikImportPozId", ids_l));
				results = se.getEntityList(TCennikImportPoz.class, filter, null);

				se.commit();
			} catch(Exception e)
			{
				se.rollback();
				// The error is rethrown after the rollback. The inner finally closes the session,
				// then the outer catch prints the error and the method returns null.
				throw e;
			} finally
			{
				se.close();
			}
			
			writeHeaderLine();
			writeDataLines();
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The workbook is written to bytes before dispose removes the streaming temporary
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
