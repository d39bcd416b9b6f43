/*
 * Builds an Excel price-list export as a streaming SXSSF workbook, filling sheets straight from
 * SQL result sets run through a JDBCEngine. Both entry points run the same sequence: read export
 * params, name the file, create the workbook and styles, turn the product selection into towParam,
 * then fill sheets in one of two layouts. In SPLITTED_BY_MARKETS each selected shop gets a sheet
 * with one row per product and one column per chosen parameter. In SPLITTED_BY_PARAMS each
 * parameter gets a sheet with one column per shop, and prepareSklepDescription must fill
 * markets2Names first. The fields sheet, rowNumber, towParam, markets2Names and the inherited
 * column2MaxLength are mutable state rewritten for every sheet, so calls on one instance must not
 * overlap.
 */
package eu.galnolix.pccenniki.dataexport.data;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TAbstractExport;
import eu.galnolix.export.TExcelExporter;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;
import eu.galnolix.ui.TApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Exporter for the basic price list; the layout and SQL differ by export mode, while styles and
 * file handling come from TExcelExporter.
 */
public class TCennikPodstExcelExporter extends TExcelExporter {

	/**
	 * Title row index for the shop layout; the header goes two rows lower (5) and data starts at
	 * row 6.
	 */
	private static final int MARKET_ROW_NUMBER = 3;
	private static final int MARKET_FIRST_CELL_NUMBER = 3;
	private static final String NSQL_FIRST_PART = "SELECT t.towId,t.nazwa,t.kod,";
	/**
	 * ?start and ?end are replaced as plain text, either wrapping the column in
	 * dbo.cBrutto(...,t.stawka) or vanishing, before getQueryParametrized fills ?1 (price list
	 * id), ?2 (shop id) and ?3 (column name); TOP 1 keeps one value per product and shop.
	 */
	private static final String NSQL_QUERY_PART = " (select TOP 1 ?start c.?3 ?end from CennikPodstTow c where c.sklepId =?2 AND c.towId = t.towId AND c.CennikPodstId = ?1) as Col \r\n";
	/**
	 * Same per-shop subquery, but against CennikPodstPozExt, for the columns that
	 * getHeaderForProperty labels (cena*, stan, stawka).
	 */
	private static final String NSQL_QUERY_PART_2 = " (select TOP 1 ?start c.?3 ?end from CennikPodstPozExt c where c.sklepId =?2 AND c.towId = t.towId) as Col \r\n";
	/**
	 * GROUP BY collapses the per-shop CennikPodstTow rows to one row per product, so each product
	 * appears once with one subquery column per shop; ?2 receives towParam.
	 */
	private static final String NSQL_FROM_PART = " FROM CennikPodstTow cpt JOIN Towar t ON (t.TowId = cpt.towId) \r\n WHERE t.towId IN (?2) AND cpt.cennikPodstId = ?1 GROUP BY t.TowId,t.nazwa,t.kod,t.stawka \r\n ORDER BY t.nazwa ";
	static private final String P_WORK_BOOK_NAME = "CennikPodst";
	/**
	 * Only the first two entries (name and code) are read here, for the fixed leading header
	 * cells.
	 */
	public static String[] EXPORTABLE_PROPERTY_IDS = new String[] {"towar.nazwa", "towar.kod",  "poprzAktywny", "poprzBlokCenyZak", "poprzBlokCenSp", "poprzBlokDostawcow", "poprzBlokZmian", "poprzNarzCenaZak", "poprzNarzCenaDet", "poprzNarzCenaHurt", "poprzNarzCenaNoc", "poprzNarzCenaDod", "poprzNarzCenaOtwarta", "poprzStatusZam", "poprzDoKiedyPrzyjecie", "cenaZak", "cenaDet", "cenaHurt", "cenaDod", "cenaNoc", "stan", "stawka"};
	public static String[] EXPORTABLE_PROPERTY_IDS_PCM7 = new String[] {"towar.nazwa", "towar.kod", "poprzNarzCenaDet", "poprzNarzCenaHurt", "poprzNarzCenaNoc", "poprzNarzCenaDod", "poprzNarzCenaOtwarta",  "cenaDet", "cenaHurt", "cenaDod", "cenaNoc", "stan", "stawka"};
	/**
	 * Columns listed here are wrapped in dbo.cBrutto with the product's rate; cenaZak and
	 * poprzNarzCenaZak are not, so they stay as stored.
	 */
	public static String[] EXPORTABLE_BRUTTO_PROPERTIES = new String[] {"cenaDet", "cenaHurt", "cenaDod", "cenaNoc", "poprzNarzCenaDet", "poprzNarzCenaHurt", "poprzNarzCenaNoc", "poprzNarzCenaDod"};

	private TCennikPodstExportParams cennikExportParams;
	private TJPADatabase db;
	/**
	 * A field rather than a local because the anonymous row processors increment it as they write
	 * rows.
	 */
	private int rowNumber = 6;
	private String towParam;
	/**
	 * Shop id to name, in the order of the shop query; this order fixes the column order of both
	 * the header and the query in the per-parameter layout.
	 */
	private Map<Long, String> markets2Names;

	/**
	 * Sets the inherited layout values; db serves both entity lookups and a fresh JDBCEngine for
	 * each export.
	 */
	public TCennikPodstExcelExporter(IExportableView exportableView, TJPADatabase db) {
		super(exportableView);
		this.startColumnNumber = 3;
		this.startRowNumber = 3;
		this.stepBetweenSecions = 1;
		this.hdrBkgColorIndex = IndexedColors.GREY_25_PERCENT.getIndex();
		this.db = db;
	}

	@Override
	protected CellStyle createTitleStyle() {
		CellStyle titleStyle = workbook.createCellStyle();
		titleStyle.setAlignment(CellStyle.ALIGN_CENTER);
		titleStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		titleStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		Font font = workbook.createFont();
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		titleStyle.setFont(font);

		return titleStyle;
	}

	@Override
	protected CellStyle createHeaderStyle() {
		CellStyle headerStyle = createBoldStyle();
		setCellStyleForeground(headerStyle);

		return headerStyle;
	}

	/**
	 * Changes the given style in place, giving it the grey solid fill used for headers.
	 */
	protected void setCellStyleForeground(CellStyle headerStyle){
		headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		headerStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
	}

	@Override
	protected CellStyle createNormalStyle() {
		CellStyle normalStyle = workbook.createCellStyle();

		return normalStyle;
	}

	@Override
	protected CellStyle createBoldStyle() {
		CellStyle boldStyle = workbook.createCellStyle();
		Font font = workbook.createFont();
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		boldStyle.setFont(font);

		return boldStyle;
	}

	public void setCennikExportParams(TCennikPodstExportParams exportParams) {
		this.cennikExportParams = exportParams;
	}

	/**
	 * Builds the whole workbook in memory and returns it as a stream; any failure is printed and
	 * gives null instead of an exception, and the JDBC engine is closed in every case.
	 */
	public InputStream prepareStreamToDownload() {
		JDBCEngine jdbcEngine = new JDBCEngine(db);
		try {
			this.params = exportableView.getExportParams();
			this.setCustomFileName(this.generateFileName());
			this.createWorkbook();
			this.initStyles();
			prepareTowParam();
			// Reset before filling; each sheet clears it again so lengths are tracked per sheet.
			column2MaxLength = new HashMap<Integer, Integer>();
			
			switch (cennikExportParams.getExportMode()) {
				case SPLITTED_BY_MARKETS:
					// 1-based counter used as a sheet-name prefix, which keeps names distinct even
					// for shops with the same caption.
					int i=0;
					for (Object marketId : cennikExportParams.getSklepIds()) {
						i++;
						this.exportDataForSklep(jdbcEngine, marketId, i);
					}
					break;
				case SPLITTED_BY_PARAMS:
					// Must run before the parameter loop, because both the header row and the
					// generated query iterate markets2Names.
					prepareSklepDescription(jdbcEngine);
					for (Object parameter : cennikExportParams.getParameters()) {
						this.exportDataForParameter(jdbcEngine, String.valueOf(parameter));
					}
					break;
			}

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			handleAutoSizing();
			workbook.write(output);
			// The bytes are copied out before dispose, which removes the SXSSF temp files, so the
			// returned stream does not depend on them.
			ByteArrayInputStream stream = new ByteArrayInputStream(output.toByteArray());
			output.flush();
			output.close();
			if (workbook instanceof SXSSFWorkbook) {
				((SXSSFWorkbook) workbook).dispose();
			}
			this.free();
			return stream;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			jdbcEngine.close();
		}
	}

	/**
	 * Same sequence as prepareStreamToDownload, but the result goes through saveExportedFile and
	 * exceptions reach the caller.
	 */
	@Override
	public TAbstractExport exportToFile() throws Exception {
		JDBCEngine jdbcEngine = new JDBCEngine(db);
		try {
			this.params = exportableView.getExportParams();
			this.setCustomFileName(this.generateFileName());
			this.createWorkbook();
			this.initStyles();
			prepareTowParam();
			column2MaxLength = new HashMap<Integer, Integer>();
			
			switch (cennikExportParams.getExportMode()) {
				case SPLITTED_BY_MARKETS:
					int i=0;
					for (Object marketId : cennikExportParams.getSklepIds()) {
						i++;
						this.exportDataForSklep(jdbcEngine, marketId, i);
					}
					break;
				case SPLITTED_BY_PARAMS:
					prepareSklepDescription(jdbcEngine);
					for (Object parameter : cennikExportParams.getParameters()) {
						this.exportDataForParameter(jdbcEngine, String.valueOf(parameter));
					}
					break;
			}

			saveExportedFile();
			this.free();
			return this;
		} finally {
			jdbcEngine.close();
		}
	}

	private String generateFileName() {
		// The prefix plus the current time in milliseconds, so repeated exports get different
		// names.
		return String.format("%s%d", P_WORK_BOOK_NAME, Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * Turns the product selection into text for SQL IN (...) clauses: a comma-separated id list
	 * when the ids can be taken, otherwise the SQL of a query selecting the ids of TTowar entities
	 * that match the filter.
	 */
	private void prepareTowParam() {
		IJPQLFilter filter = cennikExportParams.getTowFilter();
		if (TObjectUtil.isAbleToGetIds(cennikExportParams.getTowIds())) {
			towParam = TObjectUtil.getElementsSeparatedByComa(cennikExportParams.getTowIds());
		} else {
			TJPASession session = db.createJPASession();
			try {
				towParam = session.getSQLFromJPQL(TJPASession.createJPQLToGetEntityIds(TTowar.class, filter, null), filter.getParameterValues());
				// Parameter values are written into the SQL text by string replacement, because
				// towParam is later spliced into other statements rather than bound.
				for (String key : filter.getParameterValues().keySet()) {
					towParam = towParam.replace(key, filter.getParameterValues().get(key)+"");
				}
			} finally {
				session.close();
			}
		}

	}

	@Override
	protected void createWorkbook() {
		// Keeps 100 rows per sheet in memory and flushes older ones to compressed temp files, so
		// rows have to be written in order.
		workbook = new SXSSFWorkbook(100);
		((SXSSFWorkbook) workbook).setCompressTempFiles(true);
	}

	/**
	 * Empty hook; it does nothing unless a subclass overrides it.
	 */
	protected void handleAutoSizing() {
	}

	protected void free() {
	};

	/**
	 * Writes one shop's sheet: title row with name and id, header row, then one data row per
	 * product. Errors are logged and swallowed, so a failing shop leaves a partly filled sheet and
	 * the loop goes on with the next shop.
	 */
	protected void exportDataForSklep(final JDBCEngine engine, Object marketId, int i) {
		try {
			column2MaxLength.clear();
			final TSklep sklep = db.getEntity(TSklep.class, marketId);
			// The name joins counter, caption and contractor id, e.g. 3.Caption-17 for the third
			// shop.
			initSheet(i+ "." + sklep.getCaption() + "-" + sklep.getKontrId());
			rowNumber = MARKET_ROW_NUMBER + 3;
			createTitleRowForSklep(sheet, MARKET_ROW_NUMBER, MARKET_FIRST_CELL_NUMBER, sklep);
			createHeaderRowForSklep(sheet, MARKET_ROW_NUMBER + 2, MARKET_FIRST_CELL_NUMBER);
			// Each column is aliased to its property id so createDataRowForSklep can read values
			// by label; gross prices come from dbo.cBrutto with the product's rate, and the rate
			// itself is divided by 100.
			String sql = 
					"SELECT t.nazwa,t.kod,c.poprzAktywny,c.poprzBlokCenSp,c.poprzBlokCenyZak,\r\n" 
					+"c.poprzBlokDostawcow,c.poprzBlokZmian, c.poprzNarzCenaZak,dbo.cBrutto(c.poprzNarzCenaDet,t.stawka) as poprzNarzCenaDet,dbo.cBrutto(c.poprzNarzCenaHurt,t.stawka) as poprzNarzCenaHurt,\r\n"
					+"dbo.cBrutto(c.poprzNarzCenaNoc,t.stawka) as poprzNarzCenaNoc,dbo.cBrutto(c.poprzNarzCenaDod,t.stawka) as poprzNarzCenaDod, c.poprzNarzCenaOtwarta,"
					+" cp.cenaZak,dbo.cBrutto(cp.cenaDet,t.stawka) as cenaDet,dbo.cBrutto(cp.cenaHurt,t.stawka) as cenaHurt,dbo.cBrutto(cp.cenaDod,t.stawka) as cenaDod ,"
					+"dbo.cBrutto(cp.cenaNoc,t.stawka) as cenaNoc,cp.stan,(cp.stawka/100) as stawka ,c.poprzStatusZam, c.poprzDoKiedyPrzyjecie"
					+" FROM CennikPodstTow c JOIN Towar t ON (c.TowId = t.TowId) JOIN CennikPodstPozExt cp ON (c.sklepId = cp.sklepId AND c.towId = cp.towId) \r\n"
					+"WHERE c.SklepId = ?1 AND t.TowId IN (?2)\r\n" 
					;
			// ?1 takes the shop id and ?2 takes towParam, either an id list or an id subquery.
			ResultSet rs = engine.getQueryResultSet(sql, new Object[] { marketId, towParam });
			engine.processResultSet(rs, new JDBCEngine.IJDBCRowProcessor() {

				@Override
				public void processRow(ResultSet resultSetRow) throws Exception {
					createDataRowForSklep(sheet, rowNumber++, MARKET_FIRST_CELL_NUMBER, resultSetRow);
				}
			});
			rs.close();

			autoSizeSheet();

		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}
	}

	private void initSheet(String sheetName) {
		sheet = (SXSSFSheet) workbook.createSheet(sheetName);
		((SXSSFSheet) sheet).setRandomAccessWindowSize(100);
	}

	/**
	 * Name and code headers come first, then one cell per selected parameter in the order
	 * createDataRowForSklep uses, so labels line up with values.
	 */
	private void createHeaderRowForSklep(Sheet sheet, int rowNumber, int columnNumber) {
		Row headerRow = sheet.createRow(rowNumber);
		int i;
		String columnHeader;
		for (i=0;i<2;i++) {
			columnHeader = getHeaderForProperty(EXPORTABLE_PROPERTY_IDS[i]);
			if (TObjectUtil.isNull(columnHeader)) {
				// Without a custom label, the entity's own column header for the property is used.
				setCellValueAndStyle(headerRow.createCell(columnNumber+i), TEntity.getColumnHeaderForProperty(TCennikPodstTow.class, EXPORTABLE_PROPERTY_IDS[i]), headerStyle, "");
			} else {
				setCellValueAndStyle(headerRow.createCell(columnNumber+i), columnHeader, headerStyle, "");
			}
		}
		// i goes on from 2, so parameter headers follow the name and code columns.
		for (Object propertyId : cennikExportParams.getParameters()) {
			columnHeader = getHeaderForProperty(propertyId.toString());

			if (TObjectUtil.isNull(columnHeader)) {
				setCellValueAndStyle(headerRow.createCell(columnNumber+i++), TEntity.getColumnHeaderForProperty(TCennikPodstTow.class, propertyId+""), headerStyle, "");
			} else {
				setCellValueAndStyle(headerRow.createCell(columnNumber+i++), columnHeader, headerStyle, "");
			}
			// For stawka the header text is also counted in the column's tracked length.
			if(propertyId.equals("stawka")){
				refreshColumn2MaxLength(columnHeader.toString(), columnNumber+i-1);
			}
		}
	}
	/**
	 * W rs musza byc na pozycjach od 1 do 2 nazwa i kod a dalej wartosci
	 */
	private void createDataRowForSklep(Sheet sheet, int rowNumber, int columnNumber, ResultSet rs) throws Exception {
		Row row = sheet.createRow(rowNumber);
		String value;
		Object valueObj;

		// Name and code are read by position as strings.
		for (int i = 0; i < 2; i++) {
			value = rs.getString(i + 1);
			setCellValueAndStyle(row.createCell(columnNumber + i), value, normalStyle, "");
			refreshColumn2MaxLength(value, columnNumber + i);
		}
		
		Cell cell;
			// Values start right after the two fixed columns.
			int i = 2;
			for (Object propertyId : cennikExportParams.getParameters()) {
				// Markup columns (names containing narz, any case) and cena* prices are read as
				// BigDecimal, except poprzNarzCenaOtwarta, which is read as a short flag.
				if(propertyId.toString().toLowerCase().contains("narz") || isBigDecimalProperty(propertyId.toString())){
					if(propertyId.toString().toLowerCase().equals("poprzNarzCenaOtwarta".toLowerCase())){
						valueObj = rs.getShort(propertyId + "");
					}else{
						valueObj = rs.getBigDecimal(propertyId + "");
					}
				}else{
					if(propertyId.toString().equals("poprzStatusZam")){
						// getObject is checked first because getShort returns 0 for SQL NULL; a
						// missing status is written as -1 so it stays distinct from status 0.
						valueObj = rs.getObject(propertyId + "");
						if(valueObj == null){
							valueObj = new Short((short) -1);
						}else{
							valueObj = rs.getShort(propertyId + "");
						}
					}else if(propertyId.toString().equals("poprzDoKiedyPrzyjecie")){
						valueObj = rs.getDate(propertyId + "");
						if(valueObj == null){
							// A missing date is written as the epoch (time 0) rather than left
							// empty.
							valueObj = new java.sql.Date(0L);
						}
					}else if (propertyId.toString().equals("stan")) {
						valueObj = rs.getDouble(propertyId + "");
					} else if (propertyId.toString().equals("stawka")) {

							valueObj = rs.getShort(propertyId + "");
						// A rate of 0 is shown as the text zw instead of a number.
						if (valueObj.equals((short) 0)) {
							valueObj = "zw";
						}
					} else {
						valueObj = rs.getShort(propertyId + "");
					}
				}

				cell=row.createCell(columnNumber + i) ;
				setCellValueAndStyle(cell, valueObj, normalStyle, "");
				// The zw text gets numberStyle and right alignment; the alignment is set on the
				// shared style object, so every cell using numberStyle gets it.
				if(propertyId.equals("stawka") && valueObj.equals("zw")){
					cell.setCellStyle(numberStyle);
					cell.getCellStyle().setAlignment(CellStyle.ALIGN_RIGHT);
				}
				refreshColumn2MaxLength(valueObj, columnNumber + i);
				i++;
			}

	}

	/**
	 * Custom labels for the price, stock and rate columns; null tells callers to fall back to the
	 * entity header. A non-null result also marks a CennikPodstPozExt column, which
	 * generateQueryToHandleParameter uses to pick the table.
	 */
	public static String getHeaderForProperty(String property) {
		switch (property) {
		case "cenaZak":
			return "Cena.Zak.";
		case "cenaDet":
			return "Cena.Det.";
		case "cenaHurt":
			return "Cena.Hurt.";
		case "cenaDod":
			return "Cena.Dod.";
		case "cenaNoc":
			return "Cena.Noc.";
		case "stan":
			return "Stan";
		case "stawka":
			return "Stawka.Vat";
		}
		return null;
	}

	/**
	 * True only for the five cena* columns; callers read these as BigDecimal.
	 */
	private Boolean isBigDecimalProperty(String property) {
		switch (property) {
		case "cenaZak":
			return true;
		case "cenaDet":
			return true;
		case "cenaHurt":
			return true;
		case "cenaDod":
			return true;
		case "cenaNoc":
			return true;
		}
		return false;
	}

	/**
	 * The shop name goes in the bold grey cell and the contractor id in the plain cell next to it.
	 */
	private void createTitleRowForSklep(Sheet sheet, int rowNumber, int columnNumber, TSklep sklep) {
		Row row = sheet.createRow(rowNumber);
		Cell headerFirstCell = row.createCell(columnNumber);
		Cell headerSecondCell = row.createCell(columnNumber + 1);
		setCellValueAndStyle(headerFirstCell, sklep.getNazwa(), headerStyle, "");
		setCellValueAndStyle(headerSecondCell, sklep.getKontrId(), normalStyle, "");
	}

	/**
	 * Writes one parameter's sheet: row 6 holds the product and shop headers, and each later row
	 * holds one product with one value per shop. Errors are logged and swallowed as in
	 * exportDataForSklep.
	 */
	protected void exportDataForParameter(final JDBCEngine engine, final String parameterName) {
		String columnHeader = getHeaderForProperty(parameterName);
		if (TObjectUtil.isNull(columnHeader)) {
			initSheet(TEntity.getColumnHeaderForProperty(TCennikPodstTow.class, parameterName));
		} else {
			initSheet(columnHeader);
		}
		rowNumber = MARKET_ROW_NUMBER + 3;
		// Flags and the rate are read as Short; every value not handled by name is read as
		// BigDecimal.
		final boolean isShort = isShort(parameterName);
		column2MaxLength.clear();
		createHeaderRowForParameter();
		try {
			// No bind values: ids and the column name are already written into the generated SQL.
			ResultSet rs = engine.getQueryResultSet(generateQueryToHandleParameter(parameterName), new Object[] {});
			
			final ResultSetMetaData metaData = rs.getMetaData();
			final int columnCount = metaData.getColumnCount();
			engine.processResultSet(rs, new JDBCEngine.IJDBCRowProcessor() {
				@Override
				public void processRow(ResultSet rs) throws Exception {
					Row row = sheet.createRow(rowNumber++);
					Object wartosc = null;
					// Column 1 (towId) is skipped; columns 2 and 3 are name and code, and 4 onward
					// hold one value per shop. The cell index is i - 1, so name lands in cell 1,
					// code in 2 and the first shop in 3, matching createWareHeader and
					// MARKET_FIRST_CELL_NUMBER.
					for (int i = 2; i <= columnCount; i++) {
						if (i < 4) {
							wartosc = rs.getString(i);
						} else if(parameterName.equals("poprzStatusZam")){
							wartosc = rs.getObject(i);
							// As in the shop layout, NULL becomes -1 because getShort would give
							// 0.
							if(wartosc == null){
								wartosc = new Short((short) -1);
							}else{
								wartosc = rs.getShort(i);
							}
						}else if(parameterName.equals("poprzDoKiedyPrzyjecie")){
							wartosc = rs.getDate(i);
							if(wartosc == null){
								wartosc = new java.sql.Date(0L);
							}
						}else {
							wartosc = isShort ? Short.valueOf(rs.getShort(i)) : rs.getBigDecimal(i);
						}

						int columnNumber = -1 + i;
						// (short) 0 autoboxes to a Short, so this matches only a Short value of
						// zero from the rate column.
						if (parameterName.equals("stawka") && wartosc.equals((short) 0)) {
							wartosc = "zw";
							Cell cell = row.createCell(columnNumber);
							setCellValue(cell, wartosc);
							cell.setCellStyle(numberStyle);
							cell.getCellStyle().setAlignment(CellStyle.ALIGN_RIGHT);
							// The empty data format is also set on the shared numberStyle object,
							// not on a copy.
							cell.getCellStyle().setDataFormat(workbook.createDataFormat().getFormat(""));
						} else {
							setCellValueAndStyle(row.createCell(columnNumber), wartosc, normalStyle, "");
						}
						refreshColumn2MaxLength(wartosc, columnNumber);
					}
				}
			});
			rs.close();
			autoSizeSheet();
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}
	}

	/**
	 * Builds one SELECT per parameter: product id, name and code, then one scalar subquery per
	 * shop in markets2Names order, then the FROM clause over the main price list and towParam.
	 */
	private String generateQueryToHandleParameter(String paramName) {
		TStringBuilder query = new TStringBuilder();
		query.append(NSQL_FIRST_PART);
		int index = 0;
		int size = markets2Names.keySet().size();
		String columnHeader = getHeaderForProperty(paramName);
		boolean shouldBeBrutto;
		// No custom label means a CennikPodstTow column, queried with the price-list condition.
		if (TObjectUtil.isNull(columnHeader)) {
			shouldBeBrutto = shouldBeBrutto(paramName);
			for (Long marketId : markets2Names.keySet()) {
				// For poprzNarzCenaDet the column becomes dbo.cBrutto( c.poprzNarzCenaDet
				// ,t.stawka); for a flag such as poprzAktywny both markers vanish and bare
				// c.poprzAktywny is selected.
				query.append(JDBCEngine
						.getQueryParametrized(NSQL_QUERY_PART.replace("?start", shouldBeBrutto ? "dbo.cBrutto(" : "").replace("?end", shouldBeBrutto ? ",t.stawka)" : ""), new Object[] { TCennikPodstTools.GLOWNY_CENNIK_ID, marketId,paramName }));
				// A comma follows every subquery but the last: with three shops, index 0 and 1
				// give 1<3 and 2<3, while index 2 gives 3<3, false.
				if (index++ + 1 < size) {
					query.append(",");
				}
			}
		} else {
			shouldBeBrutto = shouldBeBrutto(paramName);
			for (Long marketId : markets2Names.keySet()) {
				// The rate is wrapped as ( c.stawka /100), e.g. 2300 becomes 23, matching the shop
				// layout.
				if(paramName.equals("stawka")){
					query.append(JDBCEngine
							.getQueryParametrized(NSQL_QUERY_PART_2.replace("?start", "(").replace("?end", "/100)"), new Object[] { TCennikPodstTools.GLOWNY_CENNIK_ID, marketId,paramName }));
				}else{
					query.append(JDBCEngine
							.getQueryParametrized(NSQL_QUERY_PART_2.replace("?start", shouldBeBrutto ? "dbo.cBrutto(" : "").replace("?end", shouldBeBrutto ? ",t.stawka)" : ""), new Object[] { TCennikPodstTools.GLOWNY_CENNIK_ID, marketId,paramName }));
				}
				if (index++ + 1 < size) {
					query.append(",");
				}
			}
		}
		// ?1 is the main price-list id and ?2 the product selection.
		query.append(JDBCEngine.getQueryParametrized(NSQL_FROM_PART, new Object[] { TCennikPodstTools.GLOWNY_CENNIK_ID, towParam }));
		return query.toString();
	}

	private boolean shouldBeBrutto(String paramName) {
		return TObjectUtil.stringInIgnoreCase(paramName, EXPORTABLE_BRUTTO_PROPERTIES);
	}

	/**
	 * Flags, the open-price marker and the rate are the columns read as Short in the per-parameter
	 * layout.
	 */
	private boolean isShort(String paramName) {
		return TObjectUtil.stringInIgnoreCase(paramName, new String[]{"poprzAktywny","poprzBlokCenyZak", "poprzBlokCenSp", "poprzBlokDostawcow", "poprzBlokZmian","poprzNarzCenaOtwarta","stawka"});
	}

	/**
	 * Writes the header at the current rowNumber (6) and advances it, so product rows start below;
	 * shop labels read as id - name from MARKET_FIRST_CELL_NUMBER onward.
	 */
	protected void createHeaderRowForParameter() {
		Row row = sheet.createRow(rowNumber++);
		int i=0;
		createWareHeader(row);
		for (Long key : markets2Names.keySet()) {
			String value = key+ ""+ " - " + markets2Names.get(key);
			int columnNumber = MARKET_FIRST_CELL_NUMBER + i;
			setCellValueAndStyle(row.createCell(columnNumber), value, headerStyle, "");
			refreshColumn2MaxLength(value, columnNumber);
			i++;
		}
	}
	/**
	 * Fixed cells 1 and 2 match where exportDataForParameter writes name and code.
	 */
	private void createWareHeader(Row row){
		setCellValueAndStyle(row.createCell(1), TEntity.getColumnHeaderForProperty(TCennikPodstTow.class,"towar.nazwa"), headerStyle, "");
		setCellValueAndStyle(row.createCell(2), TEntity.getColumnHeaderForProperty(TCennikPodstTow.class,"towar.kod"), headerStyle, "");
	}

	/**
	 * Fills markets2Names with the selected shops sorted by contractor name; the LinkedHashMap
	 * keeps that order. A failed query is only logged, which leaves the map empty or partial.
	 */
	protected void prepareSklepDescription(final JDBCEngine engine) {
		markets2Names = new LinkedHashMap<Long, String>();
		try {
			// The shop ids go in as one comma-separated value for IN(?1).
			ResultSet marketRs = engine.getQueryResultSet("SELECT s.sklepId,k.nazwa FROM Kontrahent k JOIN Sklep s ON (s.sklepId = k.kontrId) WHERE s.sklepId IN(?1) ORDER BY k.nazwa", new Object[] { TObjectUtil.getElementsSeparatedByComa(cennikExportParams.getSklepIds()) });
			engine.processResultSet(marketRs, new JDBCEngine.IJDBCRowProcessor() {
				@Override
				public void processRow(ResultSet rs) throws Exception {
					markets2Names.put(rs.getLong(1), rs.getString(2));
				}
			});
			marketRs.close();

		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
		}
	}
}
