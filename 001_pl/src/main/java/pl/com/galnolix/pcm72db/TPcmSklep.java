/*
 * Reads and writes shop records: rows of the Sklep table, mostly joined with the Kontrahent row
 * whose KontrId equals SklepId. Each static method builds its SQL text and a parameter list
 * (empty, or named parameters bound to placeholders like :SklepId). It then hands them to
 * TSqlDbFactory or TSqlDbNamedFactory, which return either a closable iterator of UdrStruct rows
 * or a single struct. The two nested row converters reshape each joined row into one fixed
 * 28-column layout. writeSklep decides between INSERT and UPDATE with a count query, and
 * deleteSklep removes dependent POWIAZANIESKLEP rows before the shop row.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TPcmSklep
{

	public enum RolaField
	{
		SKLEP_W_SIECI,
		SKLEP_FRANCZYZOWY,
		MAGAZYN_CENTRALNY
	}

	/**
	 * Returns every shop joined with its Kontrahent row, active or not. It selects S.* plus an
	 * explicit list of Kontrahent columns, so TSklepUdrRowConverter can find each name it looks up
	 * in the original column map. Positional parameters come from TSqlDbFactory because the SQL
	 * has no placeholders; the caller owns the returned iterator and must close it.
	 */
	public static UdrClosableIterator readSklep(ISqlDbResource sqlDbResource, boolean commit)
			throws ESqlDbException
	{
		// return iterator with all, regardless of the Aktywny flag
		return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, "SELECT S.*,Kontrid,Nazwa,Kod,Miasto,Ulica,Bank,Konto,"
				+ "NIP,Telefon,KodKarty,KartaAktywna,TermWaznKarty,Zmiana,Aktywny,PoziomRabatu,Skrot"
				+ " FROM Kontrahent K,Sklep S"
				+ " WHERE K.KontrId=S.SklepId"
				, TSqlDbFactory.createEmptyParamList(), new TSklepUdrRowConverter(), commit);
	}

	/**
	 * Same join as readSklep but filtered to K.Aktywny=1, and it selects all columns of both
	 * tables. Rows still pass through TSklepUdrRowConverter, which looks up columns by name, so
	 * the output keeps the same 28-column layout.
	 */
	public static UdrClosableIterator readAllSklep(ISqlDbResource sqlDbResource, boolean commit)
			throws ESqlDbException
	{
		// return iterator with active ones only
		return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource,
				"SELECT * FROM Sklep S,Kontrahent K where S.SklepId=K.KontrId and K.Aktywny=1"
				, TSqlDbFactory.createEmptyParamList(), new TSklepUdrRowConverter(), commit);
	}

	
	/**
	 * Builds a two-way lookup between shop id and shop number from every shop, including inactive
	 * ones, because it reads through readAllSklepCorrected. With getKeyById true, a row
	 * SklepId=12, NrSklepu=3 gives {12=3}; with false it gives {3=12}. When two shops share a
	 * number and getKeyById is false, the later row overwrites the earlier one, since HashMap.put
	 * replaces the value. The map is empty if no shops exist.
	 */
	public static Map<Integer, Integer> readMappingSklepIdSklepNr(ISqlDbResource sqlDbResource, boolean getKeyById, boolean commit)
			throws ESqlDbException, UdrException
	{
		Map<Integer, Integer> mapSklepyNrToSklepyId = new HashMap<>();
		// The "Corrected" converter types SklepId and NrSklepu as INTEGER, which is what
		// getFieldIntegerValue below reads.
		UdrClosableIterator sklepy = readAllSklepCorrected(sqlDbResource, commit);
		while (sklepy.next()) {
			UdrStruct sklep = sklepy.getCurrentValue();
			Integer sklepId = sklep.getFieldIntegerValue("SklepId");
			Integer sklepNr = sklep.getFieldIntegerValue("NrSklepu");
			
			if (getKeyById) {
				mapSklepyNrToSklepyId.put(sklepId, sklepNr);
			} else {
				mapSklepyNrToSklepyId.put(sklepNr, sklepId);
			}
		};
		// Closing releases the underlying result set; it is reached only after the loop has
		// consumed every row.
		sklepy.close();
		return mapSklepyNrToSklepyId;
	}


	/**
	 * Returns all shops with their Kontrahent data regardless of the Aktywny flag. The rows go
	 * through TSklepUdrRowConverterCorrected, so the id columns come out as plain INTEGER fields
	 * rather than IDENTIFIER fields.
	 */
	public static UdrClosableIterator readAllSklepCorrected(ISqlDbResource sqlDbResource, boolean commit) throws ESqlDbException
	{
		// return iterator with all, regardless of the Aktywny flag
		return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource,
				"SELECT * FROM Sklep S,Kontrahent K where S.SklepId=K.KontrId"
				, TSqlDbFactory.createEmptyParamList(), new TSklepUdrRowConverterCorrected(), commit);
	}
	
	/**
	 * Row converter that gives each output row 28 positions: 12 Sklep columns, then 9 Kontrahent
	 * contact columns, then 7 card and status columns. The columns are located in the source row
	 * by name, so their order in the SELECT does not matter. It differs from TSklepUdrRowConverter
	 * only in declaring SklepId, MagId and Kontrid as INTEGER instead of IDENTIFIER.
	 */
	public static class TSklepUdrRowConverterCorrected implements UdrRowConverter
	{

		/**
		 * Positions come from cnt++ in put order (SklepId=0 through Skrot=27). convertRow must
		 * fill its array in exactly this sequence, or field names will point at the wrong values.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap colMap)
		{
			UdrColumnMap res = UdrFactory.createColumnMap();
			int cnt = 0;
			res.put("SklepId", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("MagId", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("NrSklepu", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("NrSeryjny", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("OstImport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("WymImport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("DataBo", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("KolejnyWDniuBO", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("PelnyImport", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("OstEksport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("PotwEksport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("Rola", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));

			res.put("Kontrid", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("Nazwa", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Kod", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Miasto", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Ulica", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Bank", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Konto", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("NIP", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Telefon", new TUdrColumnMapItem(cnt++, FieldType.STRING));

			res.put("KodKarty", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("KartaAktywna", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("TermWaznKarty", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("Zmiana", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("Aktywny", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("PoziomRabatu", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("Skrot", new TUdrColumnMapItem(cnt++, FieldType.STRING));

			return res;
		}

		/**
		 * Copies each value by looking up its source position by name in the original column map,
		 * so a column absent from the query makes the get return null and the call fail. The id
		 * columns are normalised to int through UdrFactory.getKeyIdAsInt; all other values are
		 * passed through unchanged.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap originalColumnMap, Object[] row)
				throws UdrException
		{
			// Size 28 must equal the number of entries declared in convertColumnMap.
			Object[] res = new Object[28];

			int cnt = 0;
			res[cnt++] = UdrFactory.getKeyIdAsInt(row[originalColumnMap.get("SklepId").getColumnNumber()]);
			// MagId may be NULL in the database, so the conversion is applied only to a non-null
			// value; otherwise the slot stays null. SklepId and Kontrid are converted without this
			// check.
			if (row[originalColumnMap.get("MagId").getColumnNumber()] != null)
				res[cnt++] = UdrFactory.getKeyIdAsInt(row[originalColumnMap.get("MagId").getColumnNumber()]);
			else
				res[cnt++] = null;
			res[cnt++] = row[originalColumnMap.get("NrSklepu").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("NrSeryjny").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("OstImport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("WymImport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("DataBo").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("KolejnyWDniuBO").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("PelnyImport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("OstEksport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("PotwEksport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Rola").getColumnNumber()];

			res[cnt++] = UdrFactory.getKeyIdAsInt(row[originalColumnMap.get("Kontrid").getColumnNumber()]);
			res[cnt++] = row[originalColumnMap.get("Nazwa").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Kod").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Miasto").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Ulica").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Bank").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Konto").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("NIP").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Telefon").getColumnNumber()];

			res[cnt++] = row[originalColumnMap.get("KodKarty").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("KartaAktywna").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("TermWaznKarty").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Zmiana").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Aktywny").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("PoziomRabatu").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Skrot").getColumnNumber()];

			return res;
		}

	}
	
	/**
	 * Returns shops whose Kontrahent.Zmiana timestamp is at or after the given date, ignoring the
	 * Aktywny flag. The date is bound to the named :Zmiana placeholder, which is why this uses
	 * TSqlDbNamedFactory rather than TSqlDbFactory.
	 */
	public static UdrClosableIterator readZmienioneSklepy(ISqlDbResource sqlDbResource, boolean commit, IDateTime date) throws ESqlDbException
	{
		// return iterator with all, regardless of the Aktywny flag
		String sql = "SELECT * FROM Sklep S,Kontrahent K where S.SklepId=K.KontrId AND K.Zmiana>=:Zmiana";

		ArrayList<ISqlDbStatementBaseParam> paraLista = TSqlDbNamedFactory.createEmptyParamList();
		paraLista.add(TSqlDbNamedFactory.createParam("Zmiana", date));

		return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql, paraLista, new TSklepUdrRowConverterCorrected(), commit);
	}

	/**
	 * Same 28-column layout and row copying as TSklepUdrRowConverterCorrected, but SklepId, MagId
	 * and Kontrid are declared as IDENTIFIER fields. convertRow still stores ints produced by
	 * getKeyIdAsInt in those slots.
	 */
	public static class TSklepUdrRowConverter implements UdrRowConverter
	{

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap colMap)
		{
			UdrColumnMap res = UdrFactory.createColumnMap();
			int cnt = 0;
			// Put order defines positions 0..27 and must stay aligned with the assignment order in
			// convertRow.
			res.put("SklepId", new TUdrColumnMapItem(cnt++, FieldType.IDENTIFIER));
			res.put("MagId", new TUdrColumnMapItem(cnt++, FieldType.IDENTIFIER));
			res.put("NrSklepu", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("NrSeryjny", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("OstImport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("WymImport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("DataBo", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("KolejnyWDniuBO", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("PelnyImport", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("OstEksport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("PotwEksport", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("Rola", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));

			res.put("Kontrid", new TUdrColumnMapItem(cnt++, FieldType.IDENTIFIER));
			res.put("Nazwa", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Kod", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Miasto", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Ulica", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Bank", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Konto", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("NIP", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("Telefon", new TUdrColumnMapItem(cnt++, FieldType.STRING));

			res.put("KodKarty", new TUdrColumnMapItem(cnt++, FieldType.STRING));
			res.put("KartaAktywna", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("TermWaznKarty", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("Zmiana", new TUdrColumnMapItem(cnt++, FieldType.DATE));
			res.put("Aktywny", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("PoziomRabatu", new TUdrColumnMapItem(cnt++, FieldType.INTEGER));
			res.put("Skrot", new TUdrColumnMapItem(cnt++, FieldType.STRING));

			return res;
		}

		@Override
		public Object[] convertRow(UdrColumnMap originalColumnMap, Object[] row)
				throws UdrException
		{
			// Array length and assignment order must match the 28 entries declared above.
			Object[] res = new Object[28];

			int cnt = 0;
			res[cnt++] = UdrFactory.getKeyIdAsInt(row[originalColumnMap.get("SklepId").getColumnNumber()]);
			// A NULL MagId is kept as null instead of being passed to getKeyIdAsInt.
			if (row[originalColumnMap.get("MagId").getColumnNumber()] != null)
				res[cnt++] = UdrFactory.getKeyIdAsInt(row[originalColumnMap.get("MagId").getColumnNumber()]);
			else
				res[cnt++] = null;
			res[cnt++] = row[originalColumnMap.get("NrSklepu").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("NrSeryjny").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("OstImport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("WymImport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("DataBo").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("KolejnyWDniuBO").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("PelnyImport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("OstEksport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("PotwEksport").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Rola").getColumnNumber()];

			res[cnt++] = UdrFactory.getKeyIdAsInt(row[originalColumnMap.get("Kontrid").getColumnNumber()]);
			res[cnt++] = row[originalColumnMap.get("Nazwa").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Kod").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Miasto").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Ulica").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Bank").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Konto").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("NIP").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Telefon").getColumnNumber()];

			res[cnt++] = row[originalColumnMap.get("KodKarty").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("KartaAktywna").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("TermWaznKarty").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Zmiana").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Aktywny").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("PoziomRabatu").getColumnNumber()];
			res[cnt++] = row[originalColumnMap.get("Skrot").getColumnNumber()];

			return res;
		}

	}

	/**
	 * Inserts or Updates a given Sklep in the database.
	 * 
	 * @return on UPDATE the SklepId, on INSERT the result of the write
	 */
	public static int writeSklep(UdrStruct sklepDbStruct, ISqlDbResource sqlDbResource, boolean commit)
			throws UdrException, ESqlDbException
	{

		// One named parameter list is reused by the count query and by whichever write follows.
		// Every placeholder in both the INSERT and the UPDATE therefore needs an entry here, even
		// when the struct lacks the field.
		ArrayList<ISqlDbStatementBaseParam> param = TSqlDbNamedFactory.createEmptyParamList();
		Integer sklepId = sklepDbStruct.getFieldIntegerValue("SklepId");
		param.add(TSqlDbNamedFactory.createParam("SklepId", sklepId));

		// Each optional field is bound from the struct only when the field exists and is non-null;
		// otherwise a typed null parameter is bound. The type is needed because the driver cannot
		// infer a type from a bare null.
		if (sklepDbStruct.hasField("MagId") && sklepDbStruct.getFieldIntegerValue("MagId") != null) {
			param.add(TSqlDbNamedFactory.createParam("MagId", sklepDbStruct.getFieldIntegerValue("MagId")));
		} else {
			param.add(TSqlDbNamedFactory.createNullParam("MagId", ParamType.INTEGER));
		}

		// NrSklepu, NrSeryjny, PelnyImport and Rola fall back to fixed values (1, an empty string,
		// 1, 0) instead of SQL NULL. An UPDATE from a struct missing these fields therefore
		// overwrites the stored values with those defaults.
		if (sklepDbStruct.hasField("NrSklepu") && sklepDbStruct.getFieldIntegerValue("NrSklepu") != null) {
			param.add(TSqlDbNamedFactory.createParam("NrSklepu", sklepDbStruct.getFieldIntegerValue("NrSklepu")));
		} else {
			param.add(TSqlDbNamedFactory.createParam("NrSklepu", 1));
		}

		if (sklepDbStruct.hasField("NrSeryjny") && sklepDbStruct.getFieldStringValue("NrSeryjny") != null) {
			param.add(TSqlDbNamedFactory.createParam("NrSeryjny", sklepDbStruct.getFieldStringValue("NrSeryjny")));
		} else {
			param.add(TSqlDbNamedFactory.createParam("NrSeryjny", ""));
		}

		// Date fields default to a null TIMESTAMP parameter, so on UPDATE a missing date clears
		// the column.
		if (sklepDbStruct.hasField("OstImport") && sklepDbStruct.getFieldDateValue("OstImport") != null) {
			param.add(TSqlDbNamedFactory.createParam("OstImport", sklepDbStruct.getFieldDateValue("OstImport")));
		} else {
			param.add(TSqlDbNamedFactory.createNullParam("OstImport", ParamType.TIMESTAMP));
		}

		if (sklepDbStruct.hasField("WymImport") && sklepDbStruct.getFieldDateValue("WymImport") != null) {
			param.add(TSqlDbNamedFactory.createParam("WymImport", sklepDbStruct.getFieldDateValue("WymImport")));
		} else {
			param.add(TSqlDbNamedFactory.createNullParam("WymImport", ParamType.TIMESTAMP));
		}

		if (sklepDbStruct.hasField("DataBo") && sklepDbStruct.getFieldDateValue("DataBo") != null) {
			param.add(TSqlDbNamedFactory.createParam("DataBo", sklepDbStruct.getFieldDateValue("DataBo")));
		} else {
			param.add(TSqlDbNamedFactory.createNullParam("DataBo", ParamType.TIMESTAMP));
		}

		if (sklepDbStruct.hasField("KolejnyWDniuBo") && sklepDbStruct.getFieldIntegerValue("KolejnyWDniuBo") != null) {
			param.add(TSqlDbNamedFactory.createParam("KolejnyWDniuBo",
					sklepDbStruct.getFieldIntegerValue("KolejnyWDniuBo")));
		} else {
			param.add(TSqlDbNamedFactory.createNullParam("KolejnyWDniuBo", ParamType.INTEGER));
		}

		if (sklepDbStruct.hasField("PelnyImport") && sklepDbStruct.getFieldIntegerValue("PelnyImport") != null) {
			param.add(TSqlDbNamedFactory.createParam("PelnyImport", sklepDbStruct.getFieldIntegerValue("PelnyImport")));
		} else {
			param.add(TSqlDbNamedFactory.createParam("PelnyImport", 1));
		}

		if (sklepDbStruct.hasField("OstEksport") && sklepDbStruct.getFieldDateValue("OstEksport") != null) {
			param.add(TSqlDbNamedFactory.createParam("OstEksport", sklepDbStruct.getFieldDateValue("OstEksport")));
		} else {
			param.add(TSqlDbNamedFactory.createNullParam("OstEksport", ParamType.TIMESTAMP));
		}

		if (sklepDbStruct.hasField("PotwEksport") && sklepDbStruct.getFieldDateValue("PotwEksport") != null) {
			param.add(TSqlDbNamedFactory.createParam("PotwEksport", sklepDbStruct.getFieldDateValue("PotwEksport")));
		} else {
			param.add(TSqlDbNamedFactory.createNullParam("PotwEksport", ParamType.TIMESTAMP));
		}

		if (sklepDbStruct.hasField("Rola") && sklepDbStruct.getFieldIntegerValue("Rola") != null) {
			param.add(TSqlDbNamedFactory.createParam("Rola", sklepDbStruct.getFieldIntegerValue("Rola")));
		} else {
			param.add(TSqlDbNamedFactory.createParam("Rola", 0));
		}

		// The count decides the branch: 0 existing rows for this SklepId means INSERT, any other
		// count means UPDATE.
		String sqlSelect = "SELECT Count(*) AS Count FROM Sklep WHERE SklepId=:SklepId";
		ArrayList<ISqlDbStatementBaseParam> paramNew = TSqlDbNamedFactory.createEmptyParamList();
		paramNew.add(TSqlDbNamedFactory.createParam("SklepId", sklepId));
		// The count query receives the full parameter list; only :SklepId appears in its SQL.
		int iCount = TSqlDbNamedFactory.readStructWithRowConv(sqlDbResource, sqlSelect, param,
				null, "", false).getFieldIntegerValue("Count");

		if (iCount == 0)
		{
			String sqlInsert = "INSERT INTO Sklep(SklepId,MagId,NrSklepu,NrSeryjny,OstImport,WymImport,DataBo,KolejnyWDniuBo,PelnyImport"
							+ ",OstEksport,PotwEksport,Rola) VALUES(:SklepId,:MagId,:NrSklepu,:NrSeryjny,:OstImport,:WymImport"
							+ ",:DataBo,:KolejnyWDniuBo,:PelnyImport,:OstEksport,:PotwEksport,:Rola)";

			// On INSERT the method returns whatever the write reports, not the SklepId. Callers
			// needing the id should take it from the struct they passed in.
			return TSqlDbNamedFactory.write(sqlDbResource, sqlInsert, param, "", commit);

		}
		else
		{
			String sqlUpdate = "UPDATE Sklep SET MagId=:MagId,NrSklepu=:NrSklepu,NrSeryjny=:NrSeryjny"
							+ ",OstImport=:OstImport,WymImport=:WymImport,DataBo=:DataBo,KolejnyWDniuBo=:KolejnyWDniuBo,PelnyImport=:PelnyImport"
							+ ",OstEksport=:OstEksport,PotwEksport=:PotwEksport,Rola=:Rola"
							+ " WHERE SklepId=:SklepId";

			// Only Sklep columns are written; the Kontrahent row for this shop is neither created
			// nor changed here.
			TSqlDbNamedFactory.write(sqlDbResource, sqlUpdate, param, "", commit);

			return sklepId;

		}
	}

	/**
	 * Removes a sklep and its POWIAZANIESKLEP entries from the database.
	 */
	public static void deleteSklep(int sklepId, ISqlDbResource sqlDbResource, boolean commit) throws ESqlDbException
	{
		// Dependent rows in POWIAZANIESKLEP are deleted before the shop row. Reversing the order
		// could leave links pointing at a missing shop, or be refused if the database enforces a
		// reference between the tables.
		String sqlpowiazanieSklep = "DELETE FROM POWIAZANIESKLEP WHERE SklepId=:SklepId";
		ArrayList<ISqlDbStatementBaseParam> paramPowSkl = TSqlDbNamedFactory.createEmptyParamList();
		paramPowSkl.add(TSqlDbNamedFactory.createParam("SklepId", sklepId));

		String sqlSklep = "DELETE FROM Sklep WHERE SklepId=:SklepId";
		// The same commit flag is passed to both deletes. The Kontrahent row with KontrId=sklepId
		// is left in place.
		TSqlDbNamedFactory.write(sqlDbResource, sqlpowiazanieSklep, paramPowSkl, "", commit);

		ArrayList<ISqlDbStatementBaseParam> paramSklep = TSqlDbNamedFactory.createEmptyParamList();
		paramSklep.add(TSqlDbNamedFactory.createParam("SklepId", sklepId));
		TSqlDbNamedFactory.write(sqlDbResource, sqlSklep, paramSklep, "", commit);
	}

	/**
	 * Reads only the Sklep table's columns for one shop, with no row converter. The result is null
	 * when no row matches.
	 */
	public static UdrStruct readSklepById(int sklepId, ISqlDbResource sqlDbResource, boolean commit) throws ESqlDbException
	{
		String sqlText = "SELECT * FROM Sklep WHERE SklepId = :sklepId";
		
		ArrayList<ISqlDbStatementBaseParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));
		
		return TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlText, param, null, commit);
	}
	
	/**
	 * Same lookup as readSklepById but joined to Kontrahent, so the struct also carries name,
	 * address and status columns. A shop without a matching Kontrahent row yields null.
	 */
	public static UdrStruct readSklepAllDataById(int sklepId, ISqlDbResource sqlDbResource, boolean commit) throws ESqlDbException
	{
		String sqlText = "SELECT * FROM Sklep S,Kontrahent K WHERE s.SklepId = :sklepId AND S.SklepId = K.KontrId";
		
		ArrayList<ISqlDbStatementBaseParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));
		
		return TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlText, param, null, commit);
	}
	
	/**
	 * Looks up by NrSklepu instead of SklepId. writeSklep does not prevent several shops from
	 * having the same number, so which row comes back for a duplicated number depends on the
	 * factory.
	 */
	public static UdrStruct readSklepByNumber(int sklepNumber, ISqlDbResource sqlDbResource, boolean commit) throws ESqlDbException
	{
		String sqlText = "SELECT * FROM Sklep WHERE NrSklepu = :Number";
		
		ArrayList<ISqlDbStatementBaseParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add(TSqlDbNamedFactory.createParam("Number", sklepNumber));
		
		return TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlText, param, null, commit);
	}
	
	
	/**
	 * Reads the single MagId column through an identifier converter built from udrIdFactory, then
	 * turns the identifier back into an int with the same factory. Both steps must use the same
	 * factory so the conversion round-trips.
	 */
	public static Integer readMagIdBySklepId(int sklepId, ISqlDbResource sqlDbResource, boolean commit, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException
	{
		String sqlText = "SELECT MagId FROM Sklep WHERE SklepId = :sklepId";
		
		ArrayList<ISqlDbStatementBaseParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));
		
		UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlText, param, TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("MagId", udrIdFactory), commit);
		return udrIdFactory.getIntFromId(res.getFieldIdentifierValue("MagId"));
	}
	
	
	  /**
	   * Finds the shop whose MagId matches, but only if its Kontrahent row is active. The subquery
	   * selects the SklepIds for the warehouse, and the outer query keeps those KontrIds with
	   * Aktywny = 1.
	   */
	  public static Integer readSklepIdByMagId(int magId, ISqlDbResource sqlDbResource,
	      boolean commit, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException {
	    String sqlText = "select KontrId from Kontrahent where KontrId in (SELECT SklepId FROM Sklep WHERE MagId=:magId) and Aktywny = 1";

	    ArrayList<ISqlDbStatementBaseParam> param = TSqlDbNamedFactory
	        .createEmptyParamList();
	    param.add(TSqlDbNamedFactory.createParam("magId", magId));

	    UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(
	        sqlDbResource, sqlText, param, TSqlDbNamedFactory
	        .createOneUdrIdentifierRowConverter("KontrId", udrIdFactory),
	         commit);
	    return udrIdFactory.getIntFromId(res.getFieldIdentifierValue("KontrId"));
	  }
	
	
	/**
	 * Returns the highest NrSklepu in use, or 0 when the read yields no struct at all. A caller
	 * can add 1 to the result to get the next shop number.
	 */
	public static Integer readMaxShopNumber(ISqlDbResource sqlDbResource, boolean commit) throws ESqlDbException, UdrException
	{
		try
		{
			String sqlText = "SELECT MAX(NrSklepu) AS MaxNumer FROM Sklep";
			String colName = "MaxNumer";

			UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sqlText, TSqlDbNamedFactory.createEmptyParamList(),
					TSqlDbNamedFactory.createOneIntUdrRowConverter(colName, colName), commit);
			if (res != null)
				return res.getFieldIntegerValue(colName);
			else
				return 0;

		} finally
		{
			// Unlike the other methods here, this one releases the resource itself, in a finally
			// block so it also runs after an exception. It does so only when commit is true,
			// leaving a caller-managed transaction open otherwise.
			if (commit)
			{
				sqlDbResource.release();
			}
		}
	}
}
