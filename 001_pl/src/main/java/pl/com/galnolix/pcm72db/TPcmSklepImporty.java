/*
 * Logs and reads the per-shop import and export records kept in the SklepImporty table. Each of
 * the three public write methods fixes a TypImportu code (the export one also writes zero numbers)
 * and delegates to writeImport, which binds named parameters and runs one INSERT through
 * TSqlDbNamedFactory.write. Each read method builds its SQL by appending conditions to the same
 * base SELECT and hands the rows to ImportDateRowConverter, which renames the Polish columns to
 * English names in a fixed 12-slot layout. The autoRelese flag decides who releases the resource:
 * methods returning an iterator pass the flag to it and release the resource themselves only if
 * the iterator was never built.
 */
package pl.com.galnolix.pcm72db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.kk20db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TPcmSklepImporty {
	
	/**
	 * Values stored in the TypImportu column; the write methods below pick one of them, and the
	 * current value of CENTRAL_IMPORT_FROM_SHOP is also concatenated into the SQL text of the
	 * last-successful-import query rather than bound as a parameter.
	 */
	public static int CENTRAL_IMPORT_FROM_SHOP = 0;
	public static int CENTRAL_EXPORT_TO_SHOP   = 1;
	public static int CENTRAL_IMPORT_FROM_SHOP_FAILED = 2;
	public static int CENTRAL_EXPORT_TO_SHOP_FAILED   = 3;

	private static String getInsertImport() {
		// ImportId is not supplied, and OstatniaZmiana and Utworzenie take the database's
		// getDate() rather than a parameter; every :Name placeholder must match a parameter name
		// created in writeImport.
		return "INSERT INTO SklepImporty(SklepId,TypImportu,Dzien,CzasImportu,CzasEksport,Wersja,Opis,Numer,NumerWDniu,OstatniaZmiana,Utworzenie) " +
		"Values (:ShopId,:ImportType,:DayDate,:ImportDate,:ExportDate,:Version,:Description,:Number,:NumberInDay,getDate(),getDate())";
	}
	
	private static String getReadAllImports() {
		return "SELECT * FROM SklepImporty";
	}

	private static String getReadImportsForShop() {
		return getReadAllImports()+" WHERE SklepId=:ShopId";
	}

	private static String getReadLastSuccescfulImportsForShopForDaySql() {
		// Expands to SELECT * FROM SklepImporty WHERE SklepId=:ShopId AND TypImportu=0 AND
		// Dzien=:DayDate ORDER BY Utworzenie DESC while the constant is 0, so the newest
		// successful import of that day comes first.
		return getReadImportsForShop()+" AND TypImportu="+CENTRAL_IMPORT_FROM_SHOP+" AND Dzien=:DayDate ORDER BY Utworzenie DESC";
	}

	private static String getReadImportsForShopBetweenDateTimeAndWithExportGraterThan() {
		// Both day bounds and the export time are inclusive, so rows with Dzien equal to StartDate
		// or EndDate, or CzasEksport equal to ExportDate, are returned.
		return getReadImportsForShop()+" AND CzasEksport>=:ExportDate AND Dzien>=:StartDate AND Dzien<=:EndDate";
	}

	/**
	 * Returns an iterator over every SklepImporty row of one shop, converted by
	 * ImportDateRowConverter. When autoRelese is true, the resource is released by the returned
	 * iterator, or here if building it fails.
	 */
	public static UdrClosableIterator readAllImportsForShop(UdrIdentifier shopId, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws ESqlDbException, UdrException {
		// Set only once the iterator exists; if a parameter conversion or the query itself throws,
		// the finally block releases the resource when autoRelese is true, otherwise the iterator,
		// which was given autoRelese, is left to handle it.
		boolean handedOver = false;
		try {
			final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
			UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadImportsForShop(), params, new ImportDateRowConverter(idFactory), autoRelese);
			handedOver = true;
			return result;
		} finally {
			if(autoRelese && !handedOver) {
				resource.release();
			}
		}
	}
	
	/**
	 * Returns the first row of the newest-first query, that is the latest successful import of the
	 * shop on that day, or null when there is none; the iterator is closed and, with autoRelese,
	 * the resource released in the finally block on every path.
	 */
	public static UdrStruct readLastSuccesfulSklepImportyForDay(UdrIdentifier shopId, IDateTime date, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws ESqlDbException, UdrException {
		UdrClosableIterator it = null;
		try {
			final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
			params.add(TSqlDbNamedFactory.createParam("DayDate", date));
			
			it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadLastSuccescfulImportsForShopForDaySql(), params, new ImportDateRowConverter(idFactory), autoRelese);
			if(it.next()) {
				return it.getCurrentValue();
			}
		} finally {
			if(it!=null) {
				it.close();
			}
			if(autoRelese) {
				resource.release();
			}
		}
		return null;
	}

	/**
	 * Returns imports of one shop whose Dzien lies in [startDate, endDate] and whose CzasEksport
	 * is at or after exportDateTime; the returned iterator is left open for the caller, and
	 * resource handling follows readAllImportsForShop.
	 */
	public static UdrClosableIterator readImportsFromShopBetweenDatesAndExportFromShopBiggerThan(UdrIdentifier shopId, IDateTime startDate, IDateTime endDate, IDateTime exportDateTime, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws ESqlDbException, UdrException {
		boolean handedOver = false;
		try {
			final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
			params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
			params.add(TSqlDbNamedFactory.createParam("StartDate", startDate));
			params.add(TSqlDbNamedFactory.createParam("EndDate", endDate));
			params.add(TSqlDbNamedFactory.createParam("ExportDate", exportDateTime));
			UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getReadImportsForShopBetweenDateTimeAndWithExportGraterThan(), params, new ImportDateRowConverter(idFactory), autoRelese);
			handedOver = true;
			return result;
		} finally {
			if(autoRelese && !handedOver) {
				resource.release();
			}
		}
	}

	/**
	 * Records a successful import with type CENTRAL_IMPORT_FROM_SHOP; the int result and the
	 * handling of errorDesc come from TSqlDbNamedFactory.write.
	 */
	public static int writeImportToShop(UdrIdentifier shopId, IDateTime day, IDateTime importDateTime, IDateTime exportDateTime, String appVersion, String desc, int number, int numberInDay, String errorDesc, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		return writeImport(CENTRAL_IMPORT_FROM_SHOP, shopId, day, importDateTime,  exportDateTime, appVersion, desc, number, numberInDay, errorDesc, resource, autoRelese, idFactory);
	}
	
	/**
	 * Same as writeImportToShop but stored with type CENTRAL_IMPORT_FROM_SHOP_FAILED, so the
	 * last-successful query, which filters on type 0, skips these rows.
	 */
	public static int writeFailedImportToShop(UdrIdentifier shopId, IDateTime day, IDateTime importDateTime, IDateTime exportDateTime, String appVersion, String desc, int number, int numberInDay, String errorDesc, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		return writeImport(CENTRAL_IMPORT_FROM_SHOP_FAILED, shopId, day, importDateTime,  exportDateTime, appVersion, desc, number, numberInDay, errorDesc, resource, autoRelese, idFactory);
	}

	/**
	 * Exports carry no sequence numbers: Numer and NumerWDniu are written as 0.
	 */
	public static int writeExportToShop(UdrIdentifier shopId, IDateTime dzien, IDateTime czasImportu, IDateTime czasEksport, String wersja, String opis, String errorDesc, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		return writeImport(CENTRAL_EXPORT_TO_SHOP, shopId, dzien, czasImportu, czasEksport, wersja, opis, 0, 0, errorDesc, resource, autoRelese, idFactory);
	}

	/**
	 * Builds the nine named parameters for getInsertImport and runs the insert; autoRelese is
	 * passed on, so releasing the resource is left to TSqlDbNamedFactory.write.
	 */
	private static int writeImport(int typImportu, UdrIdentifier shopId, IDateTime dzien, IDateTime czasImportu, IDateTime czasEksport, String wersja, String opis, int numer, int numerWDniu, String errorDesc, ISqlDbResource resource, boolean autoRelese, IUdrIdFactory idFactory) throws UdrException, ESqlDbException {
		final List<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
		params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
		params.add(TSqlDbNamedFactory.createParam("ImportType", typImportu));
		params.add(TSqlDbNamedFactory.createParam("DayDate", dzien));
		params.add(TSqlDbNamedFactory.createParam("ImportDate", czasImportu));
		params.add(TSqlDbNamedFactory.createParam("ExportDate", czasEksport));
		params.add(TSqlDbNamedFactory.createParam("Version", wersja));
		params.add(TSqlDbNamedFactory.createParam("Description", opis));
		params.add(TSqlDbNamedFactory.createParam("Number", numer));
		params.add(TSqlDbNamedFactory.createParam("NumberInDay", numerWDniu));
		return TSqlDbNamedFactory.write(resource, getInsertImport(), params, errorDesc, autoRelese);
	}
	
	/**
	 * Turns a raw SklepImporty row into a 12-slot row under English names; convertColumnMap and
	 * convertRow must list the fields in the same order, since the map's positions are the indexes
	 * convertRow writes to.
	 */
	private static class ImportDateRowConverter implements UdrRowConverter {

		/**
		 * Rebuilds UdrIdentifier values from the int keys read for ImportId and SklepId.
		 */
		IUdrIdFactory idFactory = null;
		
		public ImportDateRowConverter(IUdrIdFactory idFactory) {
			this.idFactory = idFactory;
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap originalColumnMap) {
			final UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
			
			// Post-increment gives ImportId position 0, ShopId 1, and so on up to NumberInDay at
			// 11; moving a put line shifts every later position and must be mirrored in
			// convertRow.
			int colNewPosPointer = 0;
			newColumnMap.put("ImportId", new TUdrColumnMapItem(colNewPosPointer++, FieldType.IDENTIFIER));
			newColumnMap.put("ShopId", new TUdrColumnMapItem(colNewPosPointer++, FieldType.IDENTIFIER));
			newColumnMap.put("ImportType", new TUdrColumnMapItem(colNewPosPointer++, FieldType.INTEGER));
			newColumnMap.put("DayDate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("ImportDate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("ExportDate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("Version", new TUdrColumnMapItem(colNewPosPointer++, FieldType.STRING));
			newColumnMap.put("Description", new TUdrColumnMapItem(colNewPosPointer++, FieldType.STRING));
			newColumnMap.put("LastUpdate", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("Creation", new TUdrColumnMapItem(colNewPosPointer++, FieldType.DATE));
			newColumnMap.put("Number", new TUdrColumnMapItem(colNewPosPointer++, FieldType.INTEGER));
			newColumnMap.put("NumberInDay", new TUdrColumnMapItem(colNewPosPointer++, FieldType.INTEGER));
			return newColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap newColumnMap, Object[] row) throws UdrException {
			int colNewPosPointer = 0;
			final Object[] newRow = new Object[12];
			// Source cells are found by their table column names and converted to ints before
			// idFactory rebuilds the identifiers; each later cast throws ClassCastException if the
			// driver returns another type, while a null cell passes through as null.
			newRow[colNewPosPointer++] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[newColumnMap.get("ImportId").getColumnNumber()]));
			newRow[colNewPosPointer++] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[newColumnMap.get("SklepId").getColumnNumber()]));
			newRow[colNewPosPointer++] = (Integer)row[newColumnMap.get("TypImportu").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("Dzien").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("CzasImportu").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("CzasEksport").getColumnNumber()];
			newRow[colNewPosPointer++] = (String)row[newColumnMap.get("Wersja").getColumnNumber()];
			newRow[colNewPosPointer++] = (String)row[newColumnMap.get("Opis").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("OstatniaZmiana").getColumnNumber()];
			newRow[colNewPosPointer++] = (Date)row[newColumnMap.get("Utworzenie").getColumnNumber()];
			// Wartości domyślne, gdy kolumny są puste
			DbFactory.fillDataWithDefaultIfNull(newRow, row, colNewPosPointer, "Numer", ParamType.INTEGER, newColumnMap);
			colNewPosPointer++;
			DbFactory.fillDataWithDefaultIfNull(newRow, row, colNewPosPointer, "NumerWDniu", ParamType.INTEGER, newColumnMap);
			colNewPosPointer++;
			
			return newRow;
		}
		
	}
}
