/*
 * Maps rows of the Notatki table, keyed by TowId plus Kolejnosc, each holding a Tekst fragment and
 * KoniecLinii. The nested enum gives names to Kolejnosc values. The instance methods store and
 * read handle one row. The static methods delete one row, iterate all rows of a TowId, join the
 * texts of a fixed range of Kolejnosc values, and build a map from each requested Kolejnosc to its
 * joined text. store releases db in a finally block; read, delete, wczytajNotatkiTowaru and
 * readTab instead pass freeResource on to TSqlDbNamedFactory.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Notatki extends SqlDbTable implements Cloneable {
	
	/**
	 * Each constant carries the Kolejnosc number returned by getWartosc. These numbers are neither
	 * contiguous nor in declaration order, so ordinal() differs from getWartosc: for example,
	 * kolnotEmperia has ordinal 6 but value 10, and kolnotNotatki2 (22) is declared after 29.
	 */
	public enum TPCMKolejnoscNotatek {
		kolnotNotatki(0), 
		kolnotUwagiDoDostaw(1),
		kolnotStareCeny(2),
		kolnotPlikZdjecia(3), 
		kolnotStaraCenaZak(4),
		kolnotLimitJedenDrugiemu(5), 
		kolnotEmperia(10),
		kolnotAtrGastro0(12), 
		kolnotAtrGastro1(13), 
		kolnotAtrGastro2(14),
		kolnotAtrGastro3(15), 
		kolnotAtrGastro4(16), 
		kolnotAtrGastro5(17),
		kolnotAtrGastro6(18), 
		kolnotAtrGastro7(19),
		kolnotAtrGastro8(20),
		kolnotAtrGastro9(21),
		kolnotKosztTransportu(24),
		kolnotKosztPrzechowywania(25),
		kolnotKosztInny(26),
		kolnotExtTowId(27),
		kolnotGastroSerwis(28),
		kolnotNrDrukarek(29),
		kolnotNotatki2(22),
		kolnotNotatki3(31),
		kolnotNotatki4(32),
		kolnotNotatki5(34),
		kolnotNotatki100(129),
		kolnotDanieNaWage(130),
		kolnotZestawJakoReceptura(131),
		kolnotUslugaGastronomiczna(132),
		kolnotUslugaCateringowa(133),
		kolnotNazwaWSklepieInternetowym(135),
		kolnotWyprzDoKiedyPrzyjecie(137),
		kolnotAktywnyWSklepieInternetowym(138),
		kolnotPodlegaOO(139);
		
		private int locVal = 0;
		
		private TPCMKolejnoscNotatek(int v){
			this.locVal = v;
		}
		
		public int getWartosc(){
			return this.locVal;
		}
	}
	
	/**
	 * Composite key: a row is found by TowId together with Kolejnosc, both in the existence check
	 * and in the update.
	 */
	private String[] idFlds = new String[] { "TowId", "Kolejnosc" };
	private String tblName = "Notatki";
	
	
	public Pcm72Notatki() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Notatki(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setTowId(int towId) {
		setInteger("TowId", towId);
	}
	
	public int getTowId() {
		return getInteger("TowId");
	}
	
	public void setKolejnosc(int kolejnosc) {
		setInteger("Kolejnosc", kolejnosc);
	}
	
	public int getKolejnosc() {
		return getInteger("Kolejnosc");
	}
	
	public void setTekst(String tekst) {
		setString("Tekst", tekst);
	}
	
	public String getTekst() {
		return getString("Tekst");
	}
	
	public void setKoniecLinii(int koniecLinii) {
		setInteger("KoniecLinii", koniecLinii);
	}
	
	public int getKoniecLinii() {
		return getInteger("KoniecLinii");
	}
	
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		
		putInteger("TowId", struct);
		putInteger("Kolejnosc", struct);
		putString("Tekst", struct);
		putInteger("KoniecLinii", struct);
		
		super.setChangeFlag();
	}
	
	public void store(boolean checkExisting, ISqlDbResource db, boolean freeResource)
			throws ESqlDbException {
		
		try {		
			if (checkExisting) {
				ArrayList paramList = prepareParams(true);
				// The lookup always runs, because neither key part can be null in the way the
				// check for MarId or MagId does elsewhere.
				String sql = "select TowId from " + tblName + " where TowId = :dTowId and Kolejnosc = :dKolejnosc";
				boolean existing = false;
				
				UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sql, paramList, null, false);
				if (st != null)
					existing = true;
				
				if (existing) {										
					TSqlDbNamedFactory.write(db, prepareUpdateSql(true, tblName, idFlds, new String[] {}), paramList, "", false);						
				} else {					
					// The insert includes every field, because the caller supplies the key. The
					// empty id query means no generated id is fetched.
					TSqlDbNamedFactory.write(db, prepareInsertSql(tblName, new String[]{}), prepareParams(false), "", false);					
				}
			} else {
				// Without checkExisting, store always inserts, even when a row with the same key
				// already exists.
				TSqlDbNamedFactory.write(db, prepareInsertSql(tblName, new String[]{}), prepareParams(false), "", false);
			}
			
			this.clearChangeFlag();
		} finally {
			if (freeResource) {
				db.release();
			}
		}
	}
	
	/**
	 * Leaves this object unchanged when no row matches; a database error is thrown as
	 * ESqlDbException.
	 */
	public void read(ISqlDbResource db, int towId, int kolejnosc, boolean freeResource) throws Exception {
		try {
			String sql = "select * from Notatki where TowId = :dTowId and Kolejnosc = :dKolejnosc"; 
			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			paramList.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));		
		
			// freeResource is passed through here, so releasing db is left to
			// readStructOrNullWithRowConv.
			UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sql, paramList, null, freeResource);
			
			if (st != null) {
				// On a match the whole field map is replaced by the loaded row and the change flag
				// is set again.
				this.updateStructure(st);				
			}
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	
	/**
	 * Any Throwable is caught and discarded, so the method returns normally whether a row was
	 * deleted, no row matched, or the statement failed.
	 */
	public static void delete(ISqlDbResource db, int towId, int kolejnosc, boolean freeResource) throws Exception {
		try {
			String sql = "delete from Notatki where TowId = :dTowId and Kolejnosc = :dKolejnosc"; 
			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			paramList.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));				
				
			TSqlDbNamedFactory.write(db, sql, paramList, null, freeResource);	
		
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Returns the open iterator over all note rows of towId, in no set order; the caller must step
	 * through it with next and close it.
	 */
	public static UdrClosableIterator wczytajNotatkiTowaru(ISqlDbResource db, int towId, boolean freeResource)
			throws ESqlDbException {
		String sql = "select * from Notatki where TowId = :dTowId";
		ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
		paramList.add(TSqlDbNamedFactory.createParam("dTowId", towId));
		UdrClosableIterator result = TSqlDbNamedFactory
				.readIteratorWithRowConv(db, sql, paramList, null, freeResource);

		return result;
	}
	
	public static String odczytajNotatkeTowaru(ISqlDbResource db, int towId, boolean freeResource)
			throws ESqlDbException {
		String result = "";
		
		try {
			// Selects positions 0, 22, 31, 32 and 34 to 129, which covers the kolnotNotatki,
			// kolnotNotatki2 to kolnotNotatki5 and kolnotNotatki100 values, in ascending
			// Kolejnosc. For example, rows (0, "ab") and (22, "cd") give "abcd".
			String sql = "select * from Notatki where TowId = :dTowId and (Kolejnosc=0 or Kolejnosc=22 or Kolejnosc=31 or Kolejnosc=32 or (Kolejnosc>=34 and Kolejnosc<=129)) order by Kolejnosc";
			ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, paramList, null, false);
			while (it.next()) {
				UdrStruct st = it.getCurrentValue();
				// Rows without a Tekst field or with a null Tekst add nothing; with no matching
				// rows the result stays "".
				if (st.hasField("Tekst") && st.getFieldObjectValue("Tekst") != null)
					result += st.getFieldStringValue("Tekst");
			}
			
			// close is reached only when the loop finishes; an exception skips it and is rethrown
			// wrapped in ESqlDbException.
			it.close();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Builds an IN list of named placeholders dKol0 to dKol(kolCount-1), so kolCount must equal
	 * the number of dKol parameters that readTab binds. For example, 3 gives "in
	 * (:dKol0,:dKol1,:dKol2)".
	 */
	private static String readSqlTab(int kolCount) {
		String sql = "select Kolejnosc, Tekst from Notatki where TowId = :dTowId and Kolejnosc in (";
		for (int i = 0; i < kolCount; i++) {
			if (i > 0)
				sql += ",";
			sql += ":dKol" + i;
		}
		sql += ") order by Kolejnosc";
		
		return sql;
	}
	
	/**
	 * Map keys are Kolejnosc values as decimal strings. All rows of one position are joined in
	 * query order, and requested positions that have no rows are left out.
	 */
	public static HashMap<String, String> readTab(ISqlDbResource db, int towId,  int[] kolejnosci, boolean freeResource) 
			throws ESqlDbException, UdrException {
		HashMap<String, String> result = new HashMap<String, String>();
		
		ArrayList paramList = new ArrayList<>(); 
		paramList.add(TSqlDbNamedFactory.createParam("dTowId", towId));
		for (int i = 0; i < kolejnosci.length; i++) {
			paramList.add(TSqlDbNamedFactory.createParam("dKol" + i, kolejnosci[i]));
		}
		
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(db, readSqlTab(kolejnosci.length), 
				paramList, null, freeResource);
		String tekst = "";
		// -1 marks that no group has started yet, which also tells the final flush whether any row
		// was read.
		int lastKol = -1;
		
		while (it.next()) {
			// Because the query orders by Kolejnosc, the rows of one position arrive together, and
			// a change of value closes the previous group. For example, rows (0,"a"), (0,"b"),
			// (3,"c") give {"0":"ab","3":"c"}.
			if (lastKol != it.getCurrentValue().getFieldIntegerValue("Kolejnosc")) {
				if (lastKol != -1) {
					//zapisuję tekst poprzedniej kolejności
					result.put(Integer.toString(lastKol), tekst);
				}
				lastKol = it.getCurrentValue().getFieldIntegerValue("Kolejnosc");
				tekst = "";
			}
			
			tekst += it.getCurrentValue().getFieldStringValue("Tekst");
		}
		it.close();
		
		// The last group has no later change to trigger its store, so it is added here.
		if (lastKol != -1) {
			result.put(Integer.toString(lastKol), tekst);
		}
		
		return result;
	}

	@Override
	public Object clone() {
		// Creates a blank instance and lets copyTo fill its elements from this object.
		Pcm72Notatki obj = new Pcm72Notatki();
		super.copyTo(obj.elements);
		return obj;
	}
}
