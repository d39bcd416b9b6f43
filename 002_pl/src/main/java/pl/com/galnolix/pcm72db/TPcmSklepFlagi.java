/*
 * Reads and writes rows of the SklepFlagi table, keyed by the SklepId and TowId pair, and returns
 * them as UdrStruct records, single or through an iterator. Each read builds a SQL statement with
 * named parameters and passes a UdrRowConverter. Its convertColumnMap fixes each output field's
 * position and type, and its convertRow fills an array at those same positions from the raw result
 * row. The write path depends on the Aktywny flag of the incoming struct: an active record is
 * inserted or updated after a count query checks whether a row already exists, and an inactive one
 * is deleted. The converters differ in how a missing markup is filled: with zero, or with the
 * matching price from the joined Towar row.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa udostępniająca metody pobierania do struktur UDR
 * danych dotyczących statusów flag towarów.<br>
 */
public class TPcmSklepFlagi {

	/**
	 * Metoda zwraca iterator umożliwiający sekwencyjny dostęp
	 * do wszystkich rekordów statusow flag towarow z bazy danych.
	 * 
	 * @param resource
	 *            obiekt połączenia z bazą danych
	 * @param caching_enable
	 *            parametr określający czy ma stosować cache z bazy danych
	 * @return iterator
	 */
	static public UdrClosableIterator readSklepFlagi(
			ISqlDbResource resource,
			boolean caching_enable)
			throws ESqlDbException {

		// The query has no placeholders, so an empty parameter list is passed; each row goes
		// through TSklepFlagiUdrRowConverter and gets the 13-field layout defined there.
		return TSqlDbFactory.readIteratorWithRowConv(
				resource,
				"SELECT SF.* FROM SklepFlagi SF",
				TSqlDbFactory.createEmptyParamList(),
				new TSklepFlagiUdrRowConverter(),
				caching_enable);
	}

	/**
	 * Metoda zapisuje dane do bazy danych
	 * 
	 * @param struct
	 *            zapisywana struktura
	 * @param resource
	 *            obiekt połączenia z bazą danych
	 * @param caching_enable
	 *            określa czy ma buforować operację
	 * @return wynik operacji zapisu (INSERT/DELETE) lub identyfikator sklepu (UPDATE)
	 */
	static public int writeSklepFlagi(
			UdrStruct struct,
			ISqlDbResource resource,
			boolean caching_enable)
			throws UdrException, ESqlDbException {

		// Holds the method result: the write result for INSERT and DELETE, but the shop identifier
		// after an UPDATE.
		int iRC;
		int cnt;
		ArrayList lpar;

		// The key pair read from the struct serves both as the WHERE condition and as the first
		// two INSERT values.
		Integer SklepId, wew;
		SklepId = struct.getFieldIntegerValue("SklepId");
		wew = struct.getFieldIntegerValue("TowId");

		// pobranie wartosci z aktualnej struktury
		if (struct.getFieldBooleanValue("Aktywny")) {
			// This one list is passed to both the INSERT and the UPDATE statements below, so it
			// must hold every placeholder either statement uses.
			lpar = TSqlDbNamedFactory.createEmptyParamList();
			// ustawienie wartości warunku w WHERE
			lpar.add(TSqlDbNamedFactory.createParam("SklepId", SklepId));
			lpar.add(TSqlDbNamedFactory.createParam("TowId", wew));
			// ustawienie wartości w zapisywanych polach
			if (struct.hasField("BlokDostawcow")
					&& struct.getFieldIntegerValue("BlokDostawcow") != null)
				lpar.add(TSqlDbNamedFactory.createParam("BlokDostawcow",
						struct.getFieldIntegerValue("BlokDostawcow")));
			else
				lpar.add(TSqlDbNamedFactory.createParam("BlokDostawcow", 0));

			// Each integer flag that is absent from the struct or null is written as 0, so this
			// method never sends NULL for a flag column.
			if (struct.hasField("BlokCenyZak")
					&& struct.getFieldIntegerValue("BlokCenyZak") != null)
				lpar.add(TSqlDbNamedFactory.createParam("BlokCenyZak",
						struct.getFieldIntegerValue("BlokCenyZak")));
			else
				lpar.add(TSqlDbNamedFactory.createParam("BlokCenyZak", 0));

			if (struct.hasField("BlokCenSp")
					&& struct.getFieldIntegerValue("BlokCenSp") != null)
				lpar.add(TSqlDbNamedFactory.createParam("BlokCenSp",
						struct.getFieldIntegerValue("BlokCenSp")));
			else
				lpar.add(TSqlDbNamedFactory.createParam("BlokCenSp", 0));

			if (struct.hasField("BlokZmian")
					&& struct.getFieldIntegerValue("BlokZmian") != null)
				lpar.add(TSqlDbNamedFactory.createParam("BlokZmian",
						struct.getFieldIntegerValue("BlokZmian")));
			else
				lpar.add(TSqlDbNamedFactory.createParam("BlokZmian", 0));

			// Markups, unlike the flags, fall back to a NULL of NUMBER type instead of zero;
			// readers fill the gap themselves, e.g. TSklepFlagiUdrRowConverter turns it into zero
			// and SklepFlagiNewConverter into the Towar price.
			if (struct.hasField("NarzCenaZak")
					&& struct.getFieldBigDecimalValue("NarzCenaZak") != null)
				lpar.add(TSqlDbNamedFactory.createParam("NarzCenaZak",
						struct.getFieldBigDecimalValue("NarzCenaZak")));
			else
				lpar.add(TSqlDbNamedFactory.createNullParam("NarzCenaZak",
						ISqlDbStatementBaseParam.ParamType.NUMBER));

			if (struct.hasField("NarzCenaDet")
					&& struct.getFieldBigDecimalValue("NarzCenaDet") != null)
				lpar.add(TSqlDbNamedFactory.createParam("NarzCenaDet",
						struct.getFieldBigDecimalValue("NarzCenaDet")));
			else
				lpar.add(TSqlDbNamedFactory.createNullParam("NarzCenaDet",
						ISqlDbStatementBaseParam.ParamType.NUMBER));

			if (struct.hasField("NarzCenaHurt")
					&& struct.getFieldBigDecimalValue("NarzCenaHurt") != null)
				lpar.add(TSqlDbNamedFactory.createParam("NarzCenaHurt",
						struct.getFieldBigDecimalValue("NarzCenaHurt")));
			else
				lpar.add(TSqlDbNamedFactory.createNullParam("NarzCenaHurt",
						ISqlDbStatementBaseParam.ParamType.NUMBER));

			if (struct.hasField("NarzCenaNoc")
					&& struct.getFieldBigDecimalValue("NarzCenaNoc") != null)
				lpar.add(TSqlDbNamedFactory.createParam("NarzCenaNoc",
						struct.getFieldBigDecimalValue("NarzCenaNoc")));
			else
				lpar.add(TSqlDbNamedFactory.createNullParam("NarzCenaNoc",
						ISqlDbStatementBaseParam.ParamType.NUMBER));

			if (struct.hasField("NarzCenaDod")
					&& struct.getFieldBigDecimalValue("NarzCenaDod") != null)
				lpar.add(TSqlDbNamedFactory.createParam("NarzCenaDod",
						struct.getFieldBigDecimalValue("NarzCenaDod")));
			else
				lpar.add(TSqlDbNamedFactory.createNullParam("NarzCenaDod",
						ISqlDbStatementBaseParam.ParamType.NUMBER));

			// NarzCenaOtwarta is read from the struct as an integer here and defaults to 0 in the
			// same way as the flags.
			if (struct.hasField("NarzCenaOtwarta")
					&& struct.getFieldIntegerValue("NarzCenaOtwarta") != null)
				lpar.add(TSqlDbNamedFactory.createParam("NarzCenaOtwarta",
						struct.getFieldIntegerValue("NarzCenaOtwarta")));
			else
				lpar.add(TSqlDbNamedFactory.createParam("NarzCenaOtwarta", 0));

			// Zmiana is taken as it stands, with no hasField check and no default, unlike every
			// field above.
			lpar.add(TSqlDbNamedFactory.createParam("Zmiana",
					struct.getFieldDateValue("Zmiana")));
			// sprawdzenie, czy rekord istnieje w bazie
			String query = "SELECT Count(*) AS Count FROM SklepFlagi WHERE SklepId=:SklepId AND TowId=:TowId";
			// The existence check gets its own list holding only the key pair, because the count
			// query has no other placeholders.
			ArrayList lpar2 = TSqlDbNamedFactory
					.createEmptyParamList();
			lpar2.add(TSqlDbNamedFactory.createParam("SklepId", SklepId));
			lpar2.add(TSqlDbNamedFactory.createParam("TowId", wew));
			// No converter is given, and the final argument is false rather than caching_enable.
			UdrStruct rec = TSqlDbNamedFactory.readStructWithRowConv(resource,
					query, lpar2, null, "", false);
			// jezeli nie istnieje INSERT jezeli istnieje UPDATE
			cnt = rec.getFieldIntegerValue("Count");
			// A count of 0 means there is no row for this shop and product yet; any other count,
			// e.g. 1, leads to the UPDATE branch.
			if (cnt == 0) {
				query = "INSERT INTO SklepFlagi(SklepId,TowId,BlokDostawcow,BlokCenyZak,BlokCenSp,BlokZmian,NarzCenaZak,NarzCenaDet,NarzCenaHurt,NarzCenaNoc,NarzCenaDod,NarzCenaOtwarta,Zmiana) VALUES(:SklepId,:TowId,:BlokDostawcow,:BlokCenyZak,:BlokCenSp,:BlokZmian,:NarzCenaZak,:NarzCenaDet,:NarzCenaHurt,:NarzCenaNoc,:NarzCenaDod,:NarzCenaOtwarta,:Zmiana)";
				// For an INSERT the write call's own return value is passed back to the caller.
				iRC = TSqlDbNamedFactory.write(resource, query, lpar, "",
						caching_enable);
			} else {
				// UPDATE używa tej samej tablicy lpar
				query = "UPDATE SklepFlagi SET BlokDostawcow=:BlokDostawcow,BlokCenyZak=:BlokCenyZak,BlokCenSp=:BlokCenSp,BlokZmian=:BlokZmian,NarzCenaZak=:NarzCenaZak,NarzCenaDet=:NarzCenaDet,NarzCenaHurt=:NarzCenaHurt,NarzCenaNoc=:NarzCenaNoc,NarzCenaDod=:NarzCenaDod,NarzCenaOtwarta=:NarzCenaOtwarta,Zmiana=:Zmiana WHERE SklepId=:SklepId AND TowId=:TowId";
				// The UPDATE's return value is not kept.
				TSqlDbNamedFactory.write(resource, query, lpar, "",
						caching_enable);
				// After an UPDATE the caller receives SklepId instead, so an update for shop 15
				// returns 15 however many rows changed.
				iRC = SklepId;
			}
		} else {

			// An inactive record needs only the key pair, since the DELETE statement binds nothing
			// else.
			lpar = TSqlDbNamedFactory.createEmptyParamList();
			// ustawienie wartości warunku w WHERE
			lpar.add(TSqlDbNamedFactory.createParam("SklepId", SklepId));
			lpar.add(TSqlDbNamedFactory.createParam("TowId", wew));
			// jezeli to nie aktywny to wywolywany jest delete
			String query = "DELETE FROM SklepFlagi WHERE SklepId=:SklepId AND TowId=:TowId";
			// The DELETE's write result becomes the method result unchanged.
			iRC = TSqlDbNamedFactory.write(resource, query, lpar, "",
					caching_enable);
		}

		return iRC;
	}

	// pobranie flag sklepow do struktury noddleUDR
	static public UdrStruct readSklepFlagiById(
			int sklepId,
			int towId,
			ISqlDbResource resource,
			boolean caching_enable)
			throws ESqlDbException {

		UdrStruct recUdr;
		ArrayList lpar;

		// The placeholder is spelled sklepId here and the parameter added below uses the same
		// spelling, so the two must be changed together.
		String queryRPCStatement = "SELECT * FROM SklepFlagi WHERE " +
				"SklepId = :sklepId AND TowId=:TowId";

		lpar = TSqlDbNamedFactory.createEmptyParamList();
		lpar.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));
		lpar.add(TSqlDbNamedFactory.createParam("TowId", towId));

		// Both key parts are bound, so the read is limited to the record of one shop and one
		// product.
		recUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
				queryRPCStatement, lpar, null, caching_enable);

		return recUdr;
	}

	// pobranie flag sklepow do struktury noddleUDR
	static public UdrStruct readSklepFlagiBySklepId(
			int sklepId,
			ISqlDbResource resource,
			boolean caching_enable)
			throws ESqlDbException {

		UdrStruct recUdr;
		ArrayList lpar;

		// Only the shop is filtered here, so the statement can match the flag rows of many
		// products, while the method returns a single struct.
		String queryRPCStatement = "SELECT * FROM SklepFlagi WHERE " +
				"SklepId = :sklepId";

		lpar = TSqlDbNamedFactory.createEmptyParamList();
		lpar.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));

		recUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
				queryRPCStatement, lpar, null, caching_enable);

		return recUdr;
	}

	/**
	 * Pobranie flag sklepów dla towaru wraz z typem i ceną ewidencyjną towaru
	 */
	@Deprecated
	static public UdrStruct readSklepFlagiByTowId(
			int towId,
			ISqlDbResource resource,
			boolean caching_enable)
			throws ESqlDbException {

		UdrStruct UDRrec;
		ArrayList lpar;

		// The left join keeps flag rows even when no Towar row has the same TowId; the filter is
		// on SklepFlagi.TowId.
		String queryRPCStatement = "SELECT Towar.TypTowaru, Towar.CenaEw, * FROM SklepFlagi left join Towar on (SklepFlagi.TowId = Towar.TowId) WHERE " +
				"SklepFlagi.TowId = :TowId";

		lpar = TSqlDbNamedFactory.createEmptyParamList();
		lpar.add(TSqlDbNamedFactory.createParam("TowId", towId));

		// SklepFlagiConverter reshapes the row into ten fields and fills each missing markup with
		// zero, e.g. a NULL NarzCenaHurt gives CenaHurt = 0.
		UDRrec = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
				queryRPCStatement, lpar, new SklepFlagiConverter(), caching_enable);

		return UDRrec;
	}

	/**
	 * Reads one product's flags for one shop together with the product's own prices; through
	 * SklepFlagiNewConverter each missing markup takes the matching Towar price.
	 */
	public static UdrStruct readSklepFlagiByTowIdAndShopId(
			int towId,
			int shopId,
			ISqlDbResource resource,
			boolean cacheEnable)
			throws ESqlDbException {

		UdrStruct UDRrec;
		ArrayList list;

		// Both WHERE conditions are on SklepFlagi columns, so a product without a flag row for
		// this shop yields no row even though the join starts from Towar.
		String queryRPCStatement = "SELECT SklepFlagi.*,Towar.Towid,Towar.cenaDet,towar.CenaHurt,Towar.CenaNoc, Towar.CenaDod," +
				" Towar.CenaOtwarta,Towar.TypTowaru,Towar.Cenaew FROM Towar LEFT JOIN SklepFlagi on (SklepFlagi.TowId = Towar.TowId)" +
				" WHERE SklepFlagi.TowId = :TowId  AND SklepFlagi.SklepId=:SklepId ";

		list = TSqlDbNamedFactory.createEmptyParamList();
		list.add(TSqlDbNamedFactory.createParam("TowId", towId));
		list.add(TSqlDbNamedFactory.createParam("SklepId", shopId));

		UDRrec = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
				queryRPCStatement, list, new SklepFlagiNewConverter(), cacheEnable);

		return UDRrec;
	}

	/**
	 * Batch form of the single-product read: one statement covers every product in towIdSet, and
	 * the results are keyed by product id.
	 */
	public static HashMap<Integer, UdrStruct> readSklepFlagiByTowIdAndShopId(
			HashSet<Integer> towIdSet,
			int shopId,
			ISqlDbResource resource,
			boolean cacheEnable)
			throws ESqlDbException, UdrException {

		UdrClosableIterator iterator;
		ArrayList list;

		// The product ids go into the SQL text as a literal IN list; only SklepId is bound as a
		// named parameter.
		String towIdString = convertSetToString(towIdSet);


		String queryRPCStatement = "SELECT SklepFlagi.*,Towar.Towid,Towar.cenaDet,towar.CenaHurt,Towar.CenaNoc, Towar.CenaDod," +
				" Towar.CenaOtwarta,Towar.TypTowaru,Towar.Cenaew FROM Towar LEFT JOIN SklepFlagi on (SklepFlagi.TowId = Towar.TowId)" +
				" WHERE  SklepFlagi.SklepId=:SklepId AND SklepFlagi.TowId IN " + towIdString;

		list = TSqlDbNamedFactory.createEmptyParamList();
		list.add(TSqlDbNamedFactory.createParam("SklepId", shopId));

		HashMap<Integer, UdrStruct> result = new HashMap<Integer, UdrStruct>();

		// Uses the same converter as the single-product read, so each struct has the ten-field
		// layout with Towar prices standing in for missing markups.
		iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource,
				queryRPCStatement, list, new SklepFlagiNewConverter(), cacheEnable);

		// Each row is stored under its product id; if two rows carry the same id, the later one
		// replaces the earlier one in the map.
		while (iterator.next()) {
			UdrStruct temp = iterator.getCurrentValue();
			result.put(temp.getFieldIntegerValue("towid"), temp);
		}

		// The iterator is closed once every row has been copied into the map.
		iterator.close();

		return result;
	}

	/**
	 * Metoda konwertuje HashSet<Integer> na String w postaci listy SQL "(1,2,3)"
	 */
	private static String convertSetToString(HashSet<Integer> set) {
		// Builds e.g. "(3,7)" from {3, 7}: the loop gives "(3,7," and the substring then drops the
		// trailing comma. The order follows HashSet iteration, which does not matter for an IN
		// list. For an empty set the loop adds nothing and the substring removes the "(" itself,
		// leaving ")".
		String result = "(";
		for (int i : set) {
			result += String.valueOf(i) + ",";
		}
		result = result.substring(0, result.length() - 1);
		result += ")";
		return result;
	}


	/**
	 * Konwerter zwraca mape UDRColumnMap o strukturze
	 * wskazaniej jak <pre>
	 * "FieldName" TUdrColumnMapItem
	 *  w ramach TUdrColumnMapItem parametry:
	 * 1. numer dostpnej kolumny
	 * 2. typ pola
	 * </pre>
	 * Brakujące narzuty są zastępowane zerem.
	 */
	private static class SklepFlagiConverter implements UdrRowConverter {

		/**
		 * Defines a layout of ten fields, positions 0 to 9, which convertRow fills at the same
		 * indexes; the incoming map is not consulted.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();

			resultColumnMap.put("Towid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("SklepId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("CenaZak", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaDet", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaHurt", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaNoc", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaDod", new TUdrColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaOtwarta", new TUdrColumnMapItem(7, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("TypTowaru", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("CenaEw", new TUdrColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));

			return resultColumnMap;
		}

		@Override
		public Object[] convertRow(
				UdrColumnMap columnMap,
				Object[] row) throws UdrException {
			// Lookups below use the source column names from the query; the array size of 10 must
			// match the positions declared above.
			Object[] resultRow = new Object[10];

			// Product id, shop id and product type are looked up without a containsKey check, so
			// the query must return those columns.
			resultRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);
			resultRow[1] = UdrFactory.getKeyIdAsInt(row[columnMap.get("SklepId").getColumnNumber()]);

			// Each markup slot is set only when its column is present in the result; a present but
			// NULL value becomes BigDecimal.ZERO, and an absent column leaves the slot null.
			if (columnMap.containsKey("NarzCenaZak")) {
				if (row[columnMap.get("NarzCenaZak").getColumnNumber()] != null) {
					resultRow[2] = row[columnMap.get("NarzCenaZak").
							getColumnNumber()];
				} else {
					resultRow[2] = BigDecimal.ZERO;
				}
			}

			if (columnMap.containsKey("NarzCenaDet")) {
				if (row[columnMap.get("NarzCenaDet").getColumnNumber()] != null) {
					resultRow[3] =
							row[columnMap.get("NarzCenaDet").getColumnNumber()];
				} else {
					resultRow[3] = BigDecimal.ZERO;
				}
			}

			if (columnMap.containsKey("NarzCenaHurt")) {
				if (row[columnMap.get("NarzCenaHurt").getColumnNumber()] != null) {
					resultRow[4] = row[columnMap.get("NarzCenaHurt").
							getColumnNumber()];
				} else {
					resultRow[4] = BigDecimal.ZERO;
				}
			}

			if (columnMap.containsKey("NarzCenaNoc")) {
				if (row[columnMap.get("NarzCenaNoc").getColumnNumber()] != null) {
					resultRow[5] =
							row[columnMap.get("NarzCenaNoc").getColumnNumber()];
				} else {
					resultRow[5] = BigDecimal.ZERO;
				}
			}

			if (columnMap.containsKey("NarzCenaDod")) {
				if (row[columnMap.get("NarzCenaDod").getColumnNumber()] != null) {
					resultRow[6] =
							row[columnMap.get("NarzCenaDod").getColumnNumber()];
				} else {
					resultRow[6] = BigDecimal.ZERO;
				}
			}

			if (columnMap.containsKey("NarzCenaOtwarta")) {
				if (row[columnMap.get("NarzCenaOtwarta").getColumnNumber()] != null) {
					resultRow[7] = row[columnMap.get("NarzCenaOtwarta").
							getColumnNumber()];
				} else {
					resultRow[7] = BigDecimal.ZERO;
				}
			}

			resultRow[8] =
					UdrFactory.getKeyIdAsInt(row[columnMap.get("TypTowaru").getColumnNumber()]);

			// CenaEw gets the same zero fallback, e.g. a product with no record price yields
			// CenaEw = 0.
			if (columnMap.containsKey("CenaEw")) {
				if (row[columnMap.get("CenaEw").getColumnNumber()] != null) {
					resultRow[9] = row[columnMap.get("CenaEw").getColumnNumber()];
				} else {
					resultRow[9] = BigDecimal.ZERO;
				}
			}

			return resultRow;
		}
	}

	// brakujące narzuty są zastępowane cenami z tabeli Towar
	private static class SklepFlagiNewConverter implements UdrRowConverter {

		/**
		 * Same ten-field layout as SklepFlagiConverter, except that CenaOtwarta is declared
		 * INTEGER here.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();

			resultColumnMap.put("Towid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("SklepId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("CenaZak", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaDet", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaHurt", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaNoc", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaDod", new TUdrColumnMapItem(6, UdrStruct.FieldType.BIGDECIMAL));
			resultColumnMap.put("CenaOtwarta", new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("TypTowaru", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			resultColumnMap.put("CenaEw", new TUdrColumnMapItem(9, UdrStruct.FieldType.BIGDECIMAL));

			return resultColumnMap;
		}

		@Override
		public Object[] convertRow(
				UdrColumnMap columnMap,
				Object[] row) throws UdrException {
			Object[] resultRow = new Object[10];

			resultRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Towid").getColumnNumber()]);
			resultRow[1] = UdrFactory.getKeyIdAsInt(row[columnMap.get("SklepId").getColumnNumber()]);

			// A missing purchase markup falls back to the CenaEw column, because the query selects
			// no Towar purchase price.
			if (columnMap.containsKey("NarzCenaZak")) {
				if (row[columnMap.get("NarzCenaZak").getColumnNumber()] != null) {
					resultRow[2] =
							row[columnMap.get("NarzCenaZak").getColumnNumber()];
				} else {
					resultRow[2] = row[columnMap.get("CenaEw").getColumnNumber()];
				}
			}

			if (columnMap.containsKey("NarzCenaDet")) {
				if (row[columnMap.get("NarzCenaDet").getColumnNumber()] != null) {
					resultRow[3] =
							row[columnMap.get("NarzCenaDet").getColumnNumber()];
				} else {
					// Retail, wholesale, night and extra markups each fall back to the Towar
					// column of the same name, e.g. NarzCenaDet NULL with CenaDet 12.50 gives
					// field CenaDet = 12.50; if the Towar value is NULL too, the slot stays null.
					resultRow[3] = row[columnMap.get("CenaDet").getColumnNumber()];
				}
			}

			if (columnMap.containsKey("NarzCenaHurt")) {
				if (row[columnMap.get("NarzCenaHurt").getColumnNumber()] != null) {
					resultRow[4] =
							row[columnMap.get("NarzCenaHurt").getColumnNumber()];
				} else {
					resultRow[4] = row[columnMap.get("CenaHurt").getColumnNumber()];
				}
			}

			if (columnMap.containsKey("NarzCenaNoc")) {
				if (row[columnMap.get("NarzCenaNoc").getColumnNumber()] != null) {
					resultRow[5] =
							row[columnMap.get("NarzCenaNoc").getColumnNumber()];
				} else {
					resultRow[5] = row[columnMap.get("CenaNoc").getColumnNumber()];
				}
			}

			if (columnMap.containsKey("NarzCenaDod")) {
				if (row[columnMap.get("NarzCenaDod").getColumnNumber()] != null) {
					resultRow[6] =
							row[columnMap.get("NarzCenaDod").getColumnNumber()];
				} else {
					resultRow[6] = row[columnMap.get("CenaDod").getColumnNumber()];
				}
			}

			// The open-price value is cast to Integer, matching the INTEGER type declared above; a
			// column value of any other type throws ClassCastException.
			if (columnMap.containsKey("NarzCenaOtwarta")) {
				if (row[columnMap.get("NarzCenaOtwarta").getColumnNumber()] != null) {
					resultRow[7] =
							(Integer) row[columnMap.get("NarzCenaOtwarta").getColumnNumber()];
				} else {
					resultRow[7] =
							(Integer) row[columnMap.get("CenaOtwarta").getColumnNumber()];
				}
			}

			resultRow[8] =
					UdrFactory.getKeyIdAsInt(row[columnMap.get("TypTowaru").getColumnNumber()]);

			if (columnMap.containsKey("CenaEw")) {
				if (row[columnMap.get("CenaEw").getColumnNumber()] != null) {
					resultRow[9] = row[columnMap.get("CenaEw").getColumnNumber()];
				} else {
					resultRow[9] = row[columnMap.get("CenaEw").getColumnNumber()];
				}
			}

			return resultRow;
		}
	}

	/**
	 * Konwerter zwraca mape UDRColumnMap o strukturze
	 * wskazaniej jak <pre>
	 * "FieldName" TUdrColumnMapItem
	 *  w ramach TUdrColumnMapItem parametry:
	 * 1. numer dostpnej kolumny
	 * 2. typ pola
	 * </pre>
	 */
	public static class TSklepFlagiUdrRowConverter implements UdrRowConverter {

		/**
		 * Declares 13 fields in table column order, numbered by cmn so that positions 0 to 12 line
		 * up with the cn counter in convertRow; a field inserted here must be inserted at the same
		 * spot there.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap r = UdrFactory.createColumnMap();

			int cmn = 0;
			r.put("SklepId",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.IDENTIFIER));
			r.put("TowId",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.IDENTIFIER));
			r.put("BlokDostawcow",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.INTEGER));
			r.put("BlokCenyZak",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.INTEGER));
			r.put("BlokCenSp",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.INTEGER));
			r.put("BlokZmian",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.INTEGER));
			r.put("NarzCenaZak",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.BIGDECIMAL));
			r.put("NarzCenaDet",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.BIGDECIMAL));
			r.put("NarzCenaHurt",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.BIGDECIMAL));
			r.put("NarzCenaNoc",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.BIGDECIMAL));
			r.put("NarzCenaDod",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.BIGDECIMAL));
			r.put("NarzCenaOtwarta",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.BIGDECIMAL));
			r.put("Zmiana",
					new TUdrColumnMapItem(cmn++, UdrStruct.FieldType.DATE));

			return r;
		}

		@Override
		public Object[] convertRow(
				UdrColumnMap columnMap,
				Object[] row) throws UdrException {

			// The array size of 13 equals the number of fields declared in convertColumnMap.
			Object[] rowResult = new Object[13];
			int cn = 0;

			// The two keys pass through getKeyIdAsInt, while the four Blok flags are copied from
			// the row unconverted.
			rowResult[cn++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("SklepId").getColumnNumber()]);
			rowResult[cn++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("TowId").getColumnNumber()]);
			rowResult[cn++] = row[columnMap.get("BlokDostawcow").getColumnNumber()];
			rowResult[cn++] = row[columnMap.get("BlokCenyZak").getColumnNumber()];
			rowResult[cn++] = row[columnMap.get("BlokCenSp").getColumnNumber()];
			rowResult[cn++] = row[columnMap.get("BlokZmian").getColumnNumber()];

			// A markup column that is absent or NULL becomes BigDecimal.ZERO; a present value is
			// cast to BigDecimal, so it must arrive as that type or a ClassCastException is
			// thrown.
			if (columnMap.containsKey("NarzCenaZak") &&
					row[columnMap.get("NarzCenaZak").getColumnNumber()] != null)
				rowResult[cn++] = (BigDecimal) row[columnMap.get("NarzCenaZak").getColumnNumber()];
			else
				rowResult[cn++] = BigDecimal.ZERO;

			if (columnMap.containsKey("NarzCenaDet") &&
					row[columnMap.get("NarzCenaDet").getColumnNumber()] != null)
				rowResult[cn++] = (BigDecimal) row[columnMap.get("NarzCenaDet").getColumnNumber()];
			else
				rowResult[cn++] = BigDecimal.ZERO;

			if (columnMap.containsKey("NarzCenaHurt") &&
					row[columnMap.get("NarzCenaHurt").getColumnNumber()] != null)
				rowResult[cn++] = (BigDecimal) row[columnMap.get("NarzCenaHurt").getColumnNumber()];
			else
				rowResult[cn++] = BigDecimal.ZERO;

			if (columnMap.containsKey("NarzCenaNoc") &&
					row[columnMap.get("NarzCenaNoc").getColumnNumber()] != null)
				rowResult[cn++] = (BigDecimal) row[columnMap.get("NarzCenaNoc").getColumnNumber()];
			else
				rowResult[cn++] = BigDecimal.ZERO;

			if (columnMap.containsKey("NarzCenaDod") &&
					row[columnMap.get("NarzCenaDod").getColumnNumber()] != null)
				rowResult[cn++] = (BigDecimal) row[columnMap.get("NarzCenaDod").getColumnNumber()];
			else
				rowResult[cn++] = BigDecimal.ZERO;

			// NarzCenaOtwarta is handled in the same way as the price markups here, with a
			// BigDecimal cast and a zero fallback.
			if (columnMap.containsKey("NarzCenaOtwarta") &&
					row[columnMap.get("NarzCenaOtwarta").getColumnNumber()] != null)
				rowResult[cn++] = (BigDecimal) row[columnMap.get("NarzCenaOtwarta").getColumnNumber()];
			else
				rowResult[cn++] = BigDecimal.ZERO;

			// Zmiana is copied without a containsKey check, so the query must return that column.
			rowResult[cn++] = row[columnMap.get("Zmiana").getColumnNumber()];

			return rowResult;
		}
	}

}
