/*
 * Maps one row of the RegulaParam table, where a rule parameter of a given meaning (Znaczenie, one
 * of the ZN_ constants) is stored as Param1 and Param2 under the key RegulaId plus Znaczenie.
 * Static helpers read the rows of one rule as an open iterator and delete one or all parameters of
 * a rule, while store inserts or updates a single row. The two equalsRegulaParam methods compare
 * two rows or two parameter sets, treating Param2 texts that differ only in surrounding whitespace
 * as equal. sprawdzWersjeBazy only records whether the table exists, which isExistsTable reports.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72RegulaParam extends SqlDbTable implements Cloneable {
	// Regula ma 2 parametry (Param1 i Param2 - patrz TRodzRegula.regulaparam1 i TRodzRegula.regulaparam2)
	// w ramach danej regulay parametry ida, w tabeli RegulaParam, od jednego do drugiegio
	// tabele nie mam pozycji dla danego parametru, ten wystepuje jako wiersz w tej tabeli (jesli parametr nie ma wartosci domyslnej)
	// lub go nie ma (na zasadzie jak go nie ma - wart domyslna
	public static final int ZN_PKT_OD_PROGU = 0;
	/**
	 * These values go into the Znaczenie column and, together with RegulaId, pick out a single row
	 * for store and usunParam.
	 */
	public static final int ZN_DOD_PK = 1;
	public static final int ZN_POMIJANIE_OPAK_ZWR = 2;  // dod dla Zwroty
	public static final int ZN_POPRZ_CENTR_REGULA_ID = 3;  // dla raporow 
	public static final int ZN_POPRZ_REGULA_ID = 4;  // m. in dla dyst
	public static final int ZN_WRT_MIN_MAX_Z_WYKL_ASORT = 5;  // param dla regula typu 25
	public static final int ZN_OGR_PODSTAWY_RABATU = 10;
	public static final int ZN_TRYB_REGULATOWAR = 11;
	public static final int ZN_TRYB_REGULAASORT = 12;
	public static final int ZN_TRYB_REGULATOWAR_PROG = 15;
	public static final int ZN_TRYB_REGULAASORT_PROG = 16;
	public static final int ZN_KOD_PROMO = 20;
	public static final int ZN_GODZ_OD = 30;
	public static final int ZN_GODZ_DO = 31;
	public static final int ZN_DNI_TYGODNIA = 32;
	public static final int ZN_ZAOKR_RABATU = 40; // patrz Pcm72TRegulaRodzModule.TParamZaokrRabatu
	public static final int ZN_INFO_NA_WYDRUK = 50;
	public static final int ZN_TRYB_KOMUNIKATU = 55; // patrz komentarz przy Pcm72TRegulaRodzModule.TRegulaTrybInfo 
	public static final int ZN_TRYB_WYLICZANIA_PROGU = 60;
	
	public static final int ZN_GRAFIKA_0 = 70;  // 0 grafika na gole
	public static final int ZN_GRAFIKA_1 = 71;  // 1 grafika na pasek

	public static final int ZN_UTWORZONO = 80;

	public static final int ZN_TRYB_REGULASKLEP = 90;
	
	// wartosci Param1 dla ZN_TRYB_REGULASKLEP
	public static final int ZN_TRYB_REGULASKLEP_Param1_SklepyWykl = 0;
	public static final int ZN_TRYB_REGULASKLEP_Param1_SklepyUwzgl = 1;
	public static final int ZN_TRYB_REGULASKLEP_Param1_SklepyWszystkie = 2;  // na razie nie uzywana ale zadeklarowana 
	
	/**
	 * Stays false until sprawdzWersjeBazy runs, and is shared by all instances.
	 */
	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource dbResource, boolean closeOnExit) {
		// There is no try block here, so closeOnExit is handed on to the factory and anything it
		// throws reaches the caller.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaParam", dbResource, closeOnExit);
	}
	
	/**
	 * Returns the iterator still open over all parameter rows of the rule, with no order set by
	 * the query; the caller must advance and close it.
	 */
	public static UdrClosableIterator wczytajParam(ISqlDbResource dbResource, int regulaId, boolean closeOnExit) throws ESqlDbException {
		String sql = "select * from RegulaParam where RegulaId= :dRegulaId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
		
		UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, closeOnExit);
		return result; 
	}
	
	/**
	 * Removes only the parameter with the given meaning, e.g. regulaId 7 with znaczenie 20 deletes
	 * that one row and keeps the rule's other parameters.
	 */
	public static void usunParam(ISqlDbResource dbResource, int regulaId, int znaczenie, boolean closeOnExit) throws ESqlDbException {
		String sql = "delete from RegulaParam where RegulaId = :dRegulaId and Znaczenie = :dZnaczenie";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
		params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
		
		TSqlDbNamedFactory.write(dbResource, sql, params, "", closeOnExit);
	}
	
	/**
	 * Removes every parameter row of the rule, whatever its meaning.
	 */
	public static void usunParam(ISqlDbResource dbResource, int regulaId, boolean closeOnExit) throws ESqlDbException {
		String sql = "DELETE from RegulaParam WHERE RegulaId = :dRegulaId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
		TSqlDbNamedFactory.write(dbResource, sql, params, "", closeOnExit);
	}
	
	
	// Fields
	private String[] idFlds = {
		"RegulaId",
		"Znaczenie"
	};
		
	private String[] getdateFlds = new String[] {};

	private String tblName = "RegulaParam";

	// Constructors
	public Pcm72RegulaParam() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72RegulaParam(UdrStruct source) {
		updateStructure(source);
	}
	
	/**
	 * Builds an unsaved row in one step; it is written to the table only through store.
	 */
	public Pcm72RegulaParam(Integer regulaId, int znaczenie, Integer param1, String param2) {
		this();
		this.setRegulaId(regulaId);
		this.setZnaczenie(znaczenie);
		this.setParam1(param1);
		this.setParam2(param2);
	}
	
	// Properties
	
	// RegulaId : Integer
	public void setRegulaId(Integer value) {
		setInteger("RegulaId", value);
	}
	public Integer getRegulaId() {
		return getInteger("RegulaId");
	}
	
	// Znaczenie : int
	public void setZnaczenie(int value) {
		setInteger("Znaczenie", Integer.valueOf(value));
	}
	public int getZnaczenie() {
		return getInteger("Znaczenie").intValue();
	}
	
	// Param1 : Integer
	public void setParam1(Integer value) {
		setInteger("Param1", value);
	}
	public Integer getParam1() {
		return getInteger("Param1");
	}
	
	// Param2 : String
	public void setParam2(String value) {
		setString("Param2", value);
	}
	public String getParam2() {
		return getString("Param2");
	}
	
	//--- Services ---//
	private void updateStructure(UdrStruct source) {
		
		// Rebuilds the column map from source; Param2 alone is registered with the extra true
		// argument.
		elements = new HashMap<String,TableElement>();

		putInteger("RegulaId", source);
		putInteger("Znaczenie", source);
		putInteger("Param1", source);
		putString("Param2", source, true);
		
		super.setChangeFlag();
	}
	
	/**
	 * Follows the same select-then-update-or-insert flow as RegulaPar.store, keyed on RegulaId and
	 * Znaczenie. The change flag is cleared only after a successful write.
	 */
	public void store(boolean updateIfExists, ISqlDbResource dbResource, boolean closeOnExit) throws ESqlDbException {
		try {
			if (updateIfExists) {
				ArrayList params0 = prepareParams(false);
				String sql0 = "select RegulaId from "+tblName+" where RegulaId = :dRegulaId and Znaczenie = :dZnaczenie"; 
				boolean isExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sql0, params0, null, false) != null;
				if (isExists)
					TSqlDbNamedFactory.write(dbResource, prepareUpdateSql(true, tblName, idFlds, getdateFlds), params0, "", false);
				else
					TSqlDbNamedFactory.write(dbResource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			} else {
				TSqlDbNamedFactory.write(dbResource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}
			clearChangeFlag();
		} finally {
			if (closeOnExit)
				dbResource.release();
		}
	}
	
	/**
	 * Copies this row's elements into a freshly built instance through copyTo.
	 */
	public Object clone() {
		Pcm72RegulaParam result = new Pcm72RegulaParam();
		super.copyTo(result.elements);
		return result;
	}
	
	/**
	 * Compares RegulaId, Znaczenie and Param1 through intEqual, then Param2. If strEqual fails and
	 * either text is null, the rows differ; otherwise the trimmed texts are compared, so " 10" and
	 * "10 " match.
	 */
	public static boolean equalsRegulaParam(Pcm72RegulaParam par1, Pcm72RegulaParam par2) {
		if (!intEqual(par1.getRegulaId(), par2.getRegulaId()))
			return false;
		if (!intEqual(par1.getZnaczenie(), par2.getZnaczenie()))
			return false;
		if (!intEqual(par1.getParam1(), par2.getParam1()))
			return false;
		if (!strEqual(par1.getParam2(), par2.getParam2())) {
			// roznica tylko w bialych znakach na koncach nie jest roznica
			if ((par1.getParam2() == null) || (par2.getParam2() == null))
				return false;
			if (!strEqual(par1.getParam2().trim(), par2.getParam2().trim()))
				return false;
		}
		return true;
	}
	
	/**
	 * Treats the lists as sets keyed by RegulaId:Znaczenie, and lists of different length differ
	 * at once. Each list is folded into a map where a later entry with the same key replaces an
	 * earlier one, so a duplicate key can make the map sizes differ. For example, keys 7:11 and
	 * 7:11 against 7:11 and 7:12 give maps of size 1 and 2 and return false. Each key must then be
	 * present in both maps with rows that equalsRegulaParam accepts, checked in both directions.
	 */
	public static boolean equalsRegulaParam(List<Pcm72RegulaParam> list1, List<Pcm72RegulaParam> list2) {
		if (list1.size() != list2.size())
			return false;

		HashMap<String, Pcm72RegulaParam> parMap1 = new HashMap<String, Pcm72RegulaParam>();
		HashMap<String, Pcm72RegulaParam> parMap2 = new HashMap<String, Pcm72RegulaParam>();
		for (Pcm72RegulaParam par : list1)
			parMap1.put(String.valueOf(par.getRegulaId()) + ":" + String.valueOf(par.getZnaczenie()), par);
		for (Pcm72RegulaParam par : list2)
			parMap2.put(String.valueOf(par.getRegulaId()) + ":" + String.valueOf(par.getZnaczenie()), par);
		if (parMap1.size() != parMap2.size())
			return false;
		for (Map.Entry<String, Pcm72RegulaParam> parEntry : parMap1.entrySet()) {
			if (!parMap2.containsKey(parEntry.getKey()))
				return false;
			if (!equalsRegulaParam(parEntry.getValue(), parMap2.get(parEntry.getKey())))
				return false;
		}
		for (Map.Entry<String, Pcm72RegulaParam> parEntry : parMap2.entrySet()) {
			if (!parMap1.containsKey(parEntry.getKey()))
				return false;
			if (!equalsRegulaParam(parEntry.getValue(), parMap1.get(parEntry.getKey())))
				return false;
		}		
		return true;		
	}
}
