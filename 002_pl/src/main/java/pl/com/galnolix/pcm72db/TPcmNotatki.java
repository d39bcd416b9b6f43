/*
 * Reads and writes rows of the Notatki table, keyed by product id (towid) and note type
 * (kolejnosc), through static helpers that each take an ISqlDbResource. Apart from the iterator
 * getter, each helper releases that resource in a finally block when closeResourceAfterUse is
 * true. readText joins all matching texts, while the two price readers split one
 * semicolon-separated note into numbers and fall back to an empty array or ZERO on any bad or
 * repeated entry. Queries built from the shared select prefix use TNotatkiRowConverter, which maps
 * columns by position.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Odczyt/zapis notatek towarów w tabeli <c>Notatki</c>, m.in. starych cen
 * przy Harmonogramie cen.
 * 
 */
public class TPcmNotatki {

	/**
	 * Appends the tekst of every row for towId and kolejnosc in iteration order, with no
	 * separator, so no rows gives an empty string. A UdrException is rethrown wrapped in
	 * ESqlDbException.
	 */
	public static String readText(int towId, int kolejnosc, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException {
		try {
			StringBuilder text = new StringBuilder();
			// Only towid is bound as a named parameter; kolejnosc is written into the SQL text by
			// selectByIdAndType.
			String sql = selectByIdAndType(kolejnosc);
			ArrayList params = TSqlDbNamedFactory.createOneIntParamList("towid", towId);

			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TNotatkiRowConverter(), false);
			while (it.next()) {
				text.append(it.getCurrentValue().getFieldStringValue("tekst"));
			}
			it.close();

			return text.toString();
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeResourceAfterUse) {
				resource.release();
			}
		}
	}

	/**
	 * Reads the kolnotStareCeny note and returns either four numbers or an empty array, never
	 * null.
	 */
	public static INumber[] odczytCenBezPromocji_Sprzedaz(int towId, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException {
		return odczytCenyBezPromocji(towId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc(), resource, closeResourceAfterUse);
	}

	/**
	 * Reads the kolnotStaraCenaZak note and returns one number, or ZERO when the note is missing
	 * or malformed.
	 */
	public static INumber odczytCenBezPromocji_Zakup(int towId, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException {
		return odczytCenyZakBezPromocji(towId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStaraCenaZak.getWartosc(), resource, closeResourceAfterUse);
	}

	/**
	 * Expects exactly one row whose text has six fields split on ';'. The first two fields are
	 * ignored and fields 2 to 5 become the result, so "a;b;1.00;2.00;3.00;4.00" gives [1.00, 2.00,
	 * 3.00, 4.00].
	 */
	private static INumber[] odczytCenyBezPromocji(int towId, int kolejnosc, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException {
		try {
			INumber[] stareCenyBezPromocji = null;
			String sql = selectByIdAndType(kolejnosc);
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("towid", towId));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TNotatkiRowConverter(), false);
			String[] split = null;
			int counter = 0;
			// split keeps only the last row's fields and is set to null when that row has the
			// wrong field count, while counter counts every row.
			while (it.next()) {
				// split string
				split = it.getCurrentValue().getFieldStringValue("tekst").split(";");
				if (split.length != 6) {
					split = null;
					System.out.println("Błąd przy parsowaniu starej ceny przy Harmonogramie cen.");
				}
				counter++;
			}
			it.close();

			// No rows gives an empty array without a message. Any other case that is not a single
			// six-field row falls through to the else branch.
			if (counter == 0) {
				stareCenyBezPromocji = new INumber[0];
			} else if (counter == 1 && split != null && split.length == 6) {
				try {
					stareCenyBezPromocji = new INumber[4];
					stareCenyBezPromocji[0] = TNumbersFactory.createNumber(split[2]);
					stareCenyBezPromocji[1] = TNumbersFactory.createNumber(split[3]);
					stareCenyBezPromocji[2] = TNumbersFactory.createNumber(split[4]);
					stareCenyBezPromocji[3] = TNumbersFactory.createNumber(split[5]);
				} catch (NumberFormatException e) {
					stareCenyBezPromocji = new INumber[0];
					System.out.println("Błąd przy parsowaniu starej ceny przy Harmonogramie cen. Zły format wpisu");
				}
			} else {
				stareCenyBezPromocji = new INumber[0];
				System.out.println("Błąd przy parsowaniu starej ceny przy Harmonogramie cen. Zbyt wele wpisów w tabeli notatki");
			}
			return stareCenyBezPromocji;
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeResourceAfterUse) {
				resource.release();
			}
		}
	}

	/**
	 * Same single-row rule as the sale-price reader, but with three fields of which only index 2
	 * is parsed, so "x;y;12.50" gives 12.50.
	 */
	private static INumber odczytCenyZakBezPromocji(int towId, int kolejnosc, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException {
		try {
			INumber stareCenyBezPromocji;
			String sql = selectByIdAndType(kolejnosc);
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("towid", towId));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TNotatkiRowConverter(), false);
			String[] split = null;
			int counter = 0;
			while (it.next()) {
				// split string
				split = it.getCurrentValue().getFieldStringValue("tekst").split(";");
				if (split.length != 3) {
					split = null;
					System.out.println("Błąd przy parsowaniu starej ceny zakupu przy Harmonogramie cen.");
				}
				counter++;
			}
			it.close();

			if (counter == 0) {
				stareCenyBezPromocji = TNumbersFactory.ZERO;
			} else if (counter == 1 && split != null && split.length == 3) {
				try {
					stareCenyBezPromocji = TNumbersFactory.ZERO;
					stareCenyBezPromocji = TNumbersFactory.createNumber(split[2]);
				} catch (NumberFormatException e) {
					stareCenyBezPromocji = TNumbersFactory.ZERO;
					System.out.println("Błąd przy parsowaniu starej zakupu ceny przy Harmonogramie cen. Zły format wpisu");
				}
			} else {
				System.out.println("Błąd przy parsowaniu starej ceny zakupu przy Harmonogramie cen. Zbyt wele wpisów w tabeli notatki");
				stareCenyBezPromocji = TNumbersFactory.ZERO;
			}
			return stareCenyBezPromocji;
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeResourceAfterUse) {
				resource.release();
			}
		}
	}

	/**
	 * Adds the towid filter to the shared select; callers must bind a parameter named towid.
	 */
	private static String selectById() {
		return select + " WHERE N.towid = :towid";
	}

	/**
	 * Appends kolejnosc as an integer literal, so the query text differs for each note type.
	 */
	private static String selectByIdAndType(int kolejnosc) {
		return selectById() + " AND N.kolejnosc = " + kolejnosc;
	}

	/**
	 * Returns the Tekst of the matching row, or null when there is none. No row converter is
	 * passed, so the field is read under the SQL alias Tekst, and UdrException propagates
	 * unwrapped.
	 */
	public static String getNotatka(int iTowID, int kolejnosc, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException, UdrException {
		try {
			String sql = "SELECT n.Tekst AS Tekst FROM Notatki n WHERE n.TowId = :towId AND n.Kolejnosc = :kolejnosc";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("towId", iTowID));
			params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));

			UdrStruct notatka = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (notatka == null) {
				return null;
			} else {
				return notatka.getFieldStringValue("Tekst");
			}
		} finally {
			if (closeResourceAfterUse) {
				resource.release();
			}
		}
	}

	/**
	 * Deletes every row for this towId and kolejnosc; zero matching rows is not an error.
	 */
	public static void removeNotatka(int towId, int kolejnosc, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException, UdrException {
		try {
			String sql = "DELETE FROM Notatki WHERE TowId=:TowId AND Kolejnosc=:Kolejnosc";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("towId", towId));
			params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));

			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} finally {
			if (closeResourceAfterUse) {
				resource.release();
			}
		}
	}

	/**
	 * Deletes notes of the given type for every product whose Opis4 is NULL or an empty string.
	 */
	public static void removeNotatkaForTowaryWithoutOpis4(int kolejnosc, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException, UdrException {
		try {
			String sql = "DELETE FROM Notatki WHERE Kolejnosc=:Kolejnosc AND TowId In (SELECT TowId FROM Towar WHERE Opis4 is NULL OR Opis4='')";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));

			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} finally {
			if (closeResourceAfterUse) {
				resource.release();
			}
		}
	}

	/**
	 * Checks for an existing row first and then chooses UPDATE or INSERT. The check passes false
	 * so the resource stays usable for the write that follows.
	 */
	public static void writeNotatka(int iTowID, int kolejnosc, String tekst, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException, UdrException {
		try {
			String sql;
			if (getNotatka(iTowID, kolejnosc, resource, false) != null) {
				sql = "UPDATE Notatki SET Tekst = :tekst WHERE TowId = :towId AND Kolejnosc = :kolejnosc";
			} else {
				// New rows are inserted with KoniecLinii set to 0.
				sql = "INSERT INTO Notatki(TowId, Kolejnosc, Tekst, KoniecLinii) VALUES (:towId, :kolejnosc, :tekst, 0)";
			}

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("towId", iTowID));
			params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));
			params.add(TSqlDbNamedFactory.createParam("tekst", tekst));

			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} finally {
			if (closeResourceAfterUse) {
				resource.release();
			}
		}
	}

	public static UdrClosableIterator getNotatkaIteratorForKolejnosc(int kolejnosc, ISqlDbResource resource, boolean closeResourceAfterUse) throws ESqlDbException, UdrException {
		UdrClosableIterator it = null;
		try {
			String sql = "SELECT n.TowId AS TowId, n.Tekst AS Tekst FROM Notatki n WHERE n.Kolejnosc = :kolejnosc";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));

			// The iterator is returned still open and the caller must close it; with
			// closeResourceAfterUse true closing it releases the resource.
			it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, closeResourceAfterUse);
			return it;
		} finally {
			// The resource is released here only when the iterator was never created, for example
			// when the query throws. Once it exists, releasing is left to the caller.
			if (closeResourceAfterUse && it == null) {
				resource.release();
			}
		}

	}

	/**
	 * Shared column list. Its order (towid, kolejnosc, tekst, konieclinii) matches the fixed
	 * positions 0 to 3 that TNotatkiRowConverter uses.
	 */
	private static String select = "SELECT N.towid as towid, N.kolejnosc as kolejnosc, N.tekst as tekst, N.konieclinii as konieclinii FROM Notatki N ";

	/**
	 * Converts rows from the shared select into structs that expose Towid, kolejnosc and tekst.
	 */
	private static class TNotatkiRowConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMapInput) {
			UdrColumnMap columnMap = UdrFactory.createColumnMap();
			columnMap.put("Towid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			columnMap.put("kolejnosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			columnMap.put("tekst", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
			columnMap.put("konieclinii", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
			return columnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] inputRow) throws UdrException {
			// Only three values are copied, so konieclinii is mapped but never carried into the
			// output row.
			Object[] outputRow = new Object[3];

			// Towid is converted to an int with getKeyIdAsInt, while kolejnosc and tekst are
			// passed through unchanged.
			outputRow[0] = UdrFactory.getKeyIdAsInt(inputRow[columnMap.get("Towid").getColumnNumber()]);
			outputRow[1] = inputRow[columnMap.get("kolejnosc").getColumnNumber()];
			outputRow[2] = inputRow[columnMap.get("tekst").getColumnNumber()];

			return outputRow;
		}
	}

}
