/*
 * Reads two sets of per-product totals from the database into in-memory dynamic tables, one set
 * per document date, and prints how long each load took, its row count and its column definitions.
 * The two tables are then merged on the TowId key column, sorted and printed. Finally the merged
 * table is reformatted through TLocConverter, which derives a unit price column, and it is sorted
 * by that price and printed again. A single ISqlDatabase supplies both query resources. The
 * variable udr always holds the most recent iterator, and that is the one the finally block
 * closes.
 */
package test;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrDataSourceDynamicTable;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Console demonstration with all work done in main; the nested classes are the callbacks it hands
 * to the dynamic-table API.
 */
public class TTestUdrDynamicTable {
	
	/**
	 * Registered on table1 only, so it prints a line for each change notification table1 sends.
	 */
	private static class TLocListener implements UdrDataSourceDynamicTable.UdrDataSourceChangeListener {
		@Override
		public void dataChanged() {
			System.out.println("  > Datachange notified");
		}
	}

	/**
	 * Passed to reformat on the merged table; it turns the table into four columns, replacing the
	 * second quantity and value with a computed unit price.
	 */
	private static class TLocConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
			
			// The incoming column map is ignored, so every result has these four columns, and
			// their positions 0 to 3 match the indexes that convertRow fills.
			UdrColumnMap result = UdrFactory.createColumnMap();
			
			result.put("towId", 0, UdrStruct.FieldType.IDENTIFIER);
			result.put("ilosc1", 1, UdrStruct.FieldType.BIGDECIMAL);
			result.put("cena1", 2, UdrStruct.FieldType.BIGDECIMAL);
			result.put("wartosc1", 3, UdrStruct.FieldType.BIGDECIMAL);
			
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columns, Object[] srcRow)
				throws UdrException {
			
			// Reads only source indexes 0, 1 and 2 (identifier, quantity, value); any later source
			// columns are dropped.
			Object[] result = new Object[4];
			
			result[0] = srcRow[0];
			result[1] = srcRow[1];
			// Price is value divided by quantity to 5 decimal places, rounded HALF_UP; for
			// example, value 10 and quantity 3 give 3.33333, and value 2 with quantity 3 gives
			// 0.66667.
			if ((srcRow[1] != null) && (srcRow[2] != null)){
				BigDecimal ilosc = (BigDecimal) srcRow[1];
				BigDecimal wartosc = (BigDecimal) srcRow[2];
				// compareTo is used because BigDecimal.equals also compares scale, so 0.00 would
				// not equal ZERO; a zero quantity yields price 0 instead of letting divide throw
				// ArithmeticException.
				if (ilosc.compareTo(BigDecimal.ZERO) == 0){
					result[2] = BigDecimal.ZERO;
				} else {
					result[2] = wartosc.divide(ilosc, 5, RoundingMode.HALF_UP);
				}
			} else {
				result[2] = null;
			}
			// The source value at index 2 moves to result index 3, after the price.
			result[3] = srcRow[2];
			
			return result;
		}
		
	}
	
	public static void main(String[] args) {
		
		String jdbcClass = null;
		String protocol = null;
		
		// PROSZĘ WPISAĆ WŁAŚCIWE WARTOŚCI!!!
		jdbcClass = "net.sourceforge.jtds.jdbc.Driver";
		protocol = "jdbc:jtds:sqlserver://172.16.162.129:1433/Baza_Zdalna";
		String url = "";
		String user = "Baza_Zdalna"; // Nazwa bazy
		String password = "<db-password>";
		String libName = "/Users/someuser/Projects/EclipseWorkspace/PcPos7.lib/libPcm72Connection.dylib";
		Connection conn = null;
		try {
			// The driver class must be loaded before a connection is requested; if it is missing,
			// the program stops here.
			Class.forName(jdbcClass);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		try {
			// If the connection attempt fails, the stack trace is printed and conn stays null.
			conn = TPcm72Connection.getConnection(protocol + url, user, password);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		UdrClosableIterator udr = null;
		try {
			
			ISqlDatabase db = TSqlDbFactory.createDb(conn, 20, "[TestUdrConverter]", 2, null);
			ISqlDbResource dbRes = db.getSingleResource();
			
			// Both queries group document lines by towid for documents of one date, sum net
			// quantity (iloscplus minus iloscminus) and value, and order by towid. Their aliases
			// differ (ilosc1/ilosc2, wartosc1/wartosc2), so after the merge the two dates stay in
			// separate columns.
			String query1 = "select max(towid) as towid, sum(iloscplus-iloscminus) as ilosc1, sum(wartosc) as wartosc1 from pozdok where dokid in (select dokid from dok where data='2008-04-29') group by towid order by towid";
			String query2 = "select max(towid) as towid, sum(iloscplus-iloscminus) as ilosc2, sum(wartosc) as wartosc2 from pozdok where dokid in (select dokid from dok where data='2008-04-26') group by towid order by towid";
			
			// The queries have no placeholders, so the parameter list stays empty.
			ArrayList params = TSqlDbFactory.createEmptyParamList();
			
			udr = TSqlDbFactory.readIteratorWithVertConv(dbRes, query1, params, null, true);
			// The timer covers only createDynamicTable, which reads the whole iterator into the
			// table; query execution started on the line above.
			ITimeMeasure time = TDateTimeFactory.createTimeMeasure();
			time.start();
			UdrDataSourceDynamicTable table1 = UdrFactory.createDynamicTable(udr);
			time.stop();
			
			System.out.println("Tablica 1 utworzona w czasie " + time.getTimeDiffMilisec() + " ms.");
			System.out.println("Rozmiar tablicy 1: " + table1.getRowCount());
			
			System.out.println("-----");
			System.out.println("Definicje kolumn 1:");
			
			for (int i=0; i < table1.getColumnsDef().length; i++) {
				System.out.println(Integer.toString(i) + ": Nazwa: " + table1.getColumnsDef()[i].getName() + ", Typ: " + table1.getColumnsDef()[i].getType() + ", Numer: " + table1.getColumnsDef()[i].getNumber());
			}
			
			System.out.println("-----");
			
			// The second query runs on a fresh resource taken from the same database object, and
			// udr now refers to this new iterator.
			udr = TSqlDbFactory.readIteratorWithVertConv(db.getSingleResource(), query2, params, null, true);
			time = TDateTimeFactory.createTimeMeasure();
			time.start();
			UdrDataSourceDynamicTable table2 = UdrFactory.createDynamicTable(udr);
			time.stop();
			
			System.out.println("Tablica 2 utworzona w czasie " + time.getTimeDiffMilisec() + " ms.");
			System.out.println("Rozmiar tablicy 2: " + table2.getRowCount());
			
			System.out.println("-----");
			System.out.println("Definicje kolumn 2:");
			
			for (int i=0; i < table2.getColumnsDef().length; i++) {
				System.out.println(Integer.toString(i) + ": Nazwa: " + table2.getColumnsDef()[i].getName() + ", Typ: " + table2.getColumnsDef()[i].getType() + ", Numer: " + table2.getColumnsDef()[i].getNumber());
			}
			
			System.out.println("-----");
			
			table1.addChangeListener(new TLocListener());
			
			// Column names in these lookups differ in case from the SQL aliases.
			table1.sortByColumn("Ilosc1", true);
			
			System.out.println("Zawartość tablicy 2:");
			// Printing is capped at 100 rows so large results do not flood the console.
			int size = table2.getRowCount();
			if (size > 100) {
				size = 100;
			}
			for (int i=0; i < size; i++) {
				System.out.println(table2.getValueAsObject(i, "Ilosc2").toString());
			}

			// TowId is the single key column used to match rows between the two tables during the
			// merge.
			String[] keyColumns = new String[1];
			keyColumns[0] = "TowId";
			
			UdrDataSourceDynamicTable[] tabs = new UdrDataSourceDynamicTable[2];
			
			tabs[0] = table1;
			tabs[1] = table2;
			
			time = TDateTimeFactory.createTimeMeasure();
			time.start();
			// The merged table takes columns from both inputs; the print loop below allows null in
			// the per-date columns but calls toString on TowId directly.
			UdrDataSourceDynamicTable table3 = UdrFactory.mergeDynamicTables(keyColumns, tabs);
			time.stop();
			
			System.out.println("");
			System.out.println("=====");
			System.out.println("");
			
			// Sorting ascending by key before printing makes rows from both dates easy to compare.
			table3.sortByColumn("towid", true);
			
			System.out.println("Tablica zmergowana w czasie " + time.getTimeDiffMilisec() + " ms.");
			System.out.println("Rozmiar tablicy: " + table3.getRowCount());
			
			System.out.println("-----");
			System.out.println("Definicje kolumn tablicy zmergowanej:");
			
			for (int i=0; i < table3.getColumnsDef().length; i++) {
				System.out.println(Integer.toString(i) + ": Nazwa: " + table3.getColumnsDef()[i].getName() + ", Typ: " + table3.getColumnsDef()[i].getType() + ", Numer: " + table3.getColumnsDef()[i].getNumber());
			}
			
			System.out.println("-----");
			System.out.println("Zawartość tablicy zmergowanej:");

			size = table3.getRowCount();
			if (size > 100) {
				size = 100;
			}
			for (int i=0; i < size; i++) {
				Object towId = table3.getValueAsObject(i, "TowId");
				Object ilosc1 = table3.getValueAsObject(i, "Ilosc1");
				Object ilosc2 = table3.getValueAsObject(i, "Ilosc2");
				Object wartosc1 = table3.getValueAsObject(i, "Wartosc1");
				Object wartosc2 = table3.getValueAsObject(i, "Wartosc2");
				
				System.out.print("TowId: " + towId.toString() + " ");
				System.out.print("Ilosc1: " + ((ilosc1 == null) ? "null" : ilosc1.toString()) + " ");
				System.out.print("Ilosc2: " + ((ilosc2 == null) ? "null" : ilosc2.toString()) + " ");
				System.out.print("Wartosc1: " + ((wartosc1 == null) ? "null" : wartosc1.toString()) + " ");
				System.out.print("Wartosc2: " + ((wartosc2 == null) ? "null" : wartosc2.toString()));
				System.out.println("");
			}
			
			System.out.println("-----");

			// After reformat, only the four converter columns exist, which is why the loop below
			// reads Cena1 and no longer reads the date-2 columns.
			table3.reformat(new TLocConverter());
			
			System.out.println("Definicje kolumn tablicy po reformatowaniu:");
			
			for (int i=0; i < table3.getColumnsDef().length; i++) {
				System.out.println(Integer.toString(i) + ": Nazwa: " + table3.getColumnsDef()[i].getName() + ", Typ: " + table3.getColumnsDef()[i].getType() + ", Numer: " + table3.getColumnsDef()[i].getNumber());
			}
			
			// Sorts by the derived price, so rows whose zero quantity gave price 0 are grouped
			// together.
			table3.sortByColumn("Cena1", true);
			
			System.out.println("Zawartość tablicy po reformatowaniu:");
			
			size = table3.getRowCount();
			if (size > 100) {
				size = 100;
			}
			for (int i=0; i < size; i++) {
				Object towId = table3.getValueAsObject(i, "TowId");
				Object ilosc1 = table3.getValueAsObject(i, "Ilosc1");
				Object cena1 = table3.getValueAsObject(i, "Cena1");
				Object wartosc1 = table3.getValueAsObject(i, "Wartosc1");
				
				System.out.print("TowId: " + towId.toString() + " ");
				System.out.print("Ilosc1: " + ((ilosc1 == null) ? "null" : ilosc1.toString()) + " ");
				System.out.print("Cena1: " + ((cena1 == null) ? "null" : cena1.toString()) + " ");
				System.out.print("Wartosc1: " + ((wartosc1 == null) ? "null" : wartosc1.toString()) + " ");
				System.out.println("");
			}
			
		} catch (SQLException sqlException) {
			sqlException.printStackTrace();
		} catch (SqlDbOutOfResourcesException outOfResException) {
			outOfResException.printStackTrace();
		} catch (ESqlDbException databaseException) {
			databaseException.printStackTrace();
		} catch (UdrException udrException) {
			udrException.printStackTrace();
		} finally {
			// Only the iterator that udr last referenced, the one from the second query, is closed
			// here.
			if (udr != null) {
				udr.close();
			}
		}
		
	}
	
}
