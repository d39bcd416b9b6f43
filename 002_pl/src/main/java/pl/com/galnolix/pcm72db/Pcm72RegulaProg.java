/*
 * Maps one threshold row of the RegulaProg table, keyed by RegulaId and Kolejnosc, with a ProgOd
 * to ProgDo range and two values. Static helpers read every threshold of a rule in Kolejnosc order
 * and delete one threshold. Instances load their values through updateStructure, and store inserts
 * or updates them by the two-column key. Static helpers hand their release flag straight to the
 * factory. store releases the resource in its own finally block.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72RegulaProg extends SqlDbTable implements Cloneable {

	/**
	 * Set only by sprawdzWersjeBazy and shared by all instances; false until that check has run.
	 */
	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean commit_release) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaProg", resource, commit_release);
	}

	/**
	 * Returns the open iterator rather than a list, so the caller must walk it in Kolejnosc order
	 * and close it; the release flag is given to the read call itself.
	 */
	public static UdrClosableIterator wczytajProgi(ISqlDbResource connection, int regulaId, boolean release) throws ESqlDbException {
		String query ="select * from RegulaProg where RegulaId= :dRegulaId order by Kolejnosc";
		ArrayList attributes = TSqlDbNamedFactory.createEmptyParamList();
		attributes.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
		UdrClosableIterator rows = TSqlDbNamedFactory.readIteratorWithRowConv(connection, query, attributes, null, release);
		return rows;	
	}
	
	/**
	 * Removes exactly one threshold of a rule, identified by RegulaId and Kolejnosc.
	 */
	public static void usunProg(ISqlDbResource connection, int regulaId, int kolejnosc, boolean release) throws ESqlDbException {
		String query = "delete from RegulaProg where RegulaId = :dRegulaId and Kolejnosc = :dKolejnosc";
		ArrayList attributes = TSqlDbNamedFactory.createEmptyParamList();
		attributes.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
		attributes.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		TSqlDbNamedFactory.write(connection, query, attributes, "", release);		
	}
	
	/**
	 * Two-column key used as the WHERE clause of the generated update and in the existence check
	 * in store.
	 */
	private String idFlds[] = new String[]{"RegulaId","Kolejnosc"};
	private String getdateFlds[] = new String[]{};
	private String tblName = "RegulaProg";

	public Pcm72RegulaProg() {		
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72RegulaProg(UdrStruct anotherUdrStruct) {
		updateStructure(anotherUdrStruct);
	}

	public void setRegulaId(Integer regulaId) {
		setInteger("RegulaId", regulaId);
	}

	public Integer getRegulaId() {
		return this.getInteger("RegulaId");
	}	

	public void setKolejnosc(int kolejnosc) {
		setInteger("Kolejnosc", kolejnosc);
	}

	public int getKolejnosc() {
		return this.getInteger("Kolejnosc");
	}

	public void setProgOd(INumber progOd) {
		setDecimal("ProgOd", progOd);
	}

	public INumber getProgOd() {
		return this.getDecimal("ProgOd");
	}

	public void setProgDo(INumber progDo) {
		setDecimal("ProgDo", progDo);
	}

	public INumber getProgDo() {
		return this.getDecimal("ProgDo");
	}

	public void setWartosc1(INumber wartosc1) {
		setDecimal("Wartosc1", wartosc1);
	}

	public INumber getWartosc1() {
		return this.getDecimal("Wartosc1");
	}

	public void setWartosc2(INumber wartosc2) {
		setDecimal("Wartosc2", wartosc2);
	}

	public INumber getWartosc2() {
		return this.getDecimal("Wartosc2");
	}

	/**
	 * Rebuilds the field map with these six columns from the given struct; ProgDo and the two
	 * values are put with an extra true argument, unlike ProgOd, RegulaId and Kolejnosc.
	 */
	private void updateStructure(UdrStruct anotherUdrStruct)
	{
		elements = new HashMap<>();
		putInteger("RegulaId",anotherUdrStruct);
		putInteger("Kolejnosc",anotherUdrStruct);
		putDecimal("ProgOd",anotherUdrStruct);
		putDecimal("ProgDo",anotherUdrStruct,true);
		putDecimal("Wartosc1",anotherUdrStruct,true);
		putDecimal("Wartosc2",anotherUdrStruct,true);		
		super.setChangeFlag();
	}

	/**
	 * With checkIfAlreadyInserted true, looks the threshold up by RegulaId and Kolejnosc and
	 * updates it when found, otherwise inserts it; with false it always inserts. The change flag
	 * is cleared only after a successful write, and the resource is released in finally when
	 * release is true.
	 */
	public void store(boolean checkIfAlreadyInserted, ISqlDbResource resource, boolean release) throws ESqlDbException
	{
		try {
			if (checkIfAlreadyInserted) {
				ArrayList params = this.prepareParams(false);
				String query = "select RegulaId from " + this.tblName + " where RegulaId = :dRegulaId and Kolejnosc = :dKolejnosc";
				boolean existsRecord = (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) != null);
				if (existsRecord) {
					String u_query = this.prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds);
					TSqlDbNamedFactory.write(resource, u_query, params, "", false);
				}	
				else {
					String i_query = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
					params = this.prepareParams(false);
					TSqlDbNamedFactory.write(resource, i_query, params, "", false);
				}
			}
			else {
				String i_query = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
				ArrayList params = this.prepareParams(false);			
				TSqlDbNamedFactory.write(resource, i_query, params, "", false);
			}
			this.clearChangeFlag();
		}
		finally {
			if (release)
				resource.release();
		}
	}

	/**
	 * Copies all six column values into a new instance; nothing else is held outside the field
	 * map.
	 */
	@Override
	public Object clone() {
		Pcm72RegulaProg c = new Pcm72RegulaProg();
		super.copyTo(c.elements);
		return c;
	}
}
