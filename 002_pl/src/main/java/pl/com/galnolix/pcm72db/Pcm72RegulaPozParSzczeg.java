/*
 * Maps one row of the RegulaPozParSzczeg table, keyed by ParId, Kolejnosc, RegulaId, Typ and
 * KolejnoscRegulaPar, onto the field map inherited from SqlDbTable. Static helpers read all rows
 * for a ParId and delete rows by a partial or full key. Instance accessors read and write that
 * map. store then inserts or updates the row. Each call takes a release flag that hands the
 * resource back in a finally block once the work ends, so callers chaining several calls pass
 * false until the last.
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

public class Pcm72RegulaPozParSzczeg extends SqlDbTable implements Cloneable {

	/**
	 * Shared by every instance and false until sprawdzWersjeBazy has run against a resource, so
	 * isExistsTable reports nothing useful before that check.
	 */
	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean commit_release) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPozParSzczeg", resource, commit_release);
	}
	
	/**
	 * Joins the five key values with colons in the same order as idFlds; for example ParId 7,
	 * Kolejnosc 2, RegulaId 15, Typ 1 and KolejnoscRegulaPar 3 give "7:2:15:1:3".
	 */
	public String getHashKey() {
		return Integer.toString(getParId()) + ":" +
		Integer.toString(getKolejnosc()) + ":" +
		Integer.toString(getRegulaId()) + ":" +
		Integer.toString(getTyp()) + ":" +
		Integer.toString(getKolejnoscRegulaPar());
	}

	/**
	 * Deletes every detail row of one ParId and Kolejnosc pair, whatever its RegulaId, Typ or
	 * KolejnoscRegulaPar, and rethrows any Throwable as a plain Exception that keeps the cause.
	 */
	public static void usunWszystkieDlaPozPar(ISqlDbResource resource, int parId, int kolejnosc, boolean release) throws Exception {
		try {
			String query = "delete from RegulaPozParSzczeg where ParId = :dParId and Kolejnosc = :dKolejnosc";
			ArrayList attributes = TSqlDbNamedFactory.createEmptyParamList();
			attributes.add(TSqlDbNamedFactory.createParam("dParId", parId));
			attributes.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			// Passes false so the factory does not release the resource; the finally block
			// releases it once, and only when the caller asked for it.
			TSqlDbNamedFactory.write(resource, query, attributes, "", false);		
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (release)
				resource.release();
		}
	}

	/**
	 * Matches all five key columns, so it removes at most the single row identified by getHashKey.
	 */
	public static void usun(ISqlDbResource resource, int parId, int kolejnosc, int regulaId, int typ, int kolejnoscRegulaPar, boolean release) throws Exception {
		try {
			String query = "delete from RegulaPozParSzczeg where ParId = :dParId and Kolejnosc = :dKolejnosc and RegulaId = :dRegulaId and Typ = :dTyp  and KolejnoscRegulaPar = :dKolejnoscRegulaPar";
			ArrayList attributes = TSqlDbNamedFactory.createEmptyParamList();
			attributes.add(TSqlDbNamedFactory.createParam("dParId", parId));
			attributes.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			attributes.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
			attributes.add(TSqlDbNamedFactory.createParam("dTyp", typ));
			attributes.add(TSqlDbNamedFactory.createParam("dKolejnoscRegulaPar", kolejnoscRegulaPar));
			TSqlDbNamedFactory.write(resource, query, attributes, "", false);		
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (release)
				resource.release();
		}
	}
	
	public static ArrayList<Pcm72RegulaPozParSzczeg> wczytajDlaPar(int parId, ISqlDbResource resource, boolean release) throws ESqlDbException {
		ArrayList<Pcm72RegulaPozParSzczeg> lista = new ArrayList<Pcm72RegulaPozParSzczeg>();
		try {
			// Rows come back sorted only by Kolejnosc, so rows that share a Kolejnosc have no
			// guaranteed order among themselves.
			String query = "Select * from RegulaPozParSzczeg where ParId = :dParId order by Kolejnosc";
			ArrayList attributes = new ArrayList<>();
			attributes.add(TSqlDbNamedFactory.createParam("dParId", parId));
			UdrClosableIterator rows = TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, attributes, null, false);
			while (rows.next()){
				UdrStruct tmp = rows.getCurrentValue(); 
				// Each row is copied into a new instance through updateStructure, so instances
				// start flagged as changed.
				lista.add(new Pcm72RegulaPozParSzczeg(tmp));
			}
			rows.close();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (release)
				resource.release();
		}
		return lista;
	}

	/**
	 * Key columns used both to build the WHERE clause of the generated update and for the
	 * existence check in store; they must match the columns in getHashKey and usun.
	 */
	private String idFlds[] = new String[]{"ParId","Kolejnosc","RegulaId","Typ","KolejnoscRegulaPar"};
	private String getdateFlds[] = new String[]{};
	private String tblName = "RegulaPozParSzczeg";

	/**
	 * Kept outside the elements map that updateStructure fills, so it takes no part in the
	 * generated SQL columns, and clone copies only that map, leaving it null in the copy.
	 */
	private Integer receiptItemId = null;

	public Pcm72RegulaPozParSzczeg() {		
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72RegulaPozParSzczeg(UdrStruct anotherUdrStruct) {
		updateStructure(anotherUdrStruct);
	}
		
	public void setParId(Integer parId) {
		setInteger("ParId", parId);
	}

	public Integer getParId() {
		return this.getInteger("ParId");
	}

	public void setKolejnosc(Integer kolejnosc) {
		setInteger("Kolejnosc", kolejnosc);
	}

	public Integer getKolejnosc() {
		return this.getInteger("Kolejnosc");
	}

	public void setKolejnoscRegulaPar(Integer kolejnoscRegulaPar) {
		setInteger("KolejnoscRegulaPar", kolejnoscRegulaPar);
	}

	public Integer getKolejnoscRegulaPar() {
		return this.getInteger("KolejnoscRegulaPar");
	}
	
	public void setRegulaId(Integer regulaId) {
		setInteger("RegulaId", regulaId);
	}

	public Integer getRegulaId() {
		return this.getInteger("RegulaId");
	}	
	
	public void setTyp(int typ) {
		setInteger("Typ", typ);
	}

	public int getTyp() {
		return this.getInteger("Typ");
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

	public void setWartosc3(INumber wartosc3) {
		setDecimal("Wartosc3", wartosc3);
	}

	public INumber getWartosc3() {
		return this.getDecimal("Wartosc3");
	}

	public void setWartosc4(INumber wartosc4) {
		setDecimal("Wartosc4", wartosc4);
	}

	public INumber getWartosc4() {
		return this.getDecimal("Wartosc4");
	}

	public void setTekst(String tekst) {
		setString("Tekst", tekst);
	}

	public String getTekst() {
		return this.getString("Tekst");
	}
	
	public void setOpcja1(int value) {
		setInteger("Opcja1", value);
	}

	public int getOpcja1() {
		return this.getInteger("Opcja1");
	}
		
	public void setOpcja2(int value) {
		setInteger("Opcja2", value);
	}

	public int getOpcja2() {
		return this.getInteger("Opcja2");
	}
	
	public void setReceiptItemId(Integer value) {
		this.receiptItemId = value;;
	}

	public Integer getReceiptItemId() {
		return this.receiptItemId;
	}

	/**
	 * Rebuilds the field map from scratch with exactly these twelve columns, taking each value
	 * from the given struct; the no-argument constructor passes an empty TBasicUdrStruct.
	 */
	private void updateStructure(UdrStruct udrStruct)
	{
		elements = new HashMap<>();
		putInteger("ParId",udrStruct);
		putInteger("Kolejnosc",udrStruct);
		putInteger("RegulaId",udrStruct);
		putInteger("Typ",udrStruct);
		putInteger("KolejnoscRegulaPar",udrStruct);
		putDecimal("Wartosc1",udrStruct);
		putDecimal("Wartosc2",udrStruct);
		putDecimal("Wartosc3",udrStruct);
		putDecimal("Wartosc4",udrStruct);
		putString("Tekst",udrStruct);
		putInteger("Opcja1",udrStruct);
		putInteger("Opcja2",udrStruct);
		
		// Marks the freshly loaded values as changed; store clears the flag only after a
		// successful write.
		super.setChangeFlag();
	}
    
    /**
     * With checkIfAlreadyInserted true, first looks the row up by its five key values and updates
     * it if found, otherwise inserts; with false it always inserts, so a duplicate key then
     * surfaces as a database error from write.
     */
    public void store(boolean checkIfAlreadyInserted, ISqlDbResource resource, boolean release) throws ESqlDbException
    {
    	try {
			if (checkIfAlreadyInserted) {
				ArrayList params = this.prepareParams(false);
				String query = "select ParId from " + this.tblName + " where ParId = :dParId and Kolejnosc = :dKolejnosc and RegulaId = :dRegulaId and Typ = :dTyp and KolejnoscRegulaPar = :dKolejnoscRegulaPar";
				// The select returns ParId only to test presence; a null result means no row with
				// this full key exists yet.
				boolean existsRecord = (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, params, null, false) != null);
				if (existsRecord) {
					String u_query = this.prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds);
					TSqlDbNamedFactory.write(resource, u_query, params, "", false);
				}	
				else {
					String i_query = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
					// Parameters are rebuilt before the insert instead of reusing the list from
					// the select.
					params = this.prepareParams(false);
					TSqlDbNamedFactory.write(resource, i_query, params, "", false);
				}
			}
			else {
				String i_query = this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);
				ArrayList params = this.prepareParams(false);			
				TSqlDbNamedFactory.write(resource, i_query, params, "", false);
			}
			// Reached only when every write succeeded; on an exception the change flag stays set
			// while the finally block still releases the resource.
			this.clearChangeFlag();
    	}
    	finally {
    		if (release)
    			resource.release();
    	}
    }
    
    /**
     * Copies type, values, options, text and receipt item id from document-level detail rows into
     * new instances, one per input row and in the same order. ParId, Kolejnosc, RegulaId and
     * KolejnoscRegulaPar stay unset and must be filled before store. An empty list gives an empty
     * result.
     */
    public static ArrayList<Pcm72RegulaPozParSzczeg> copyFromRegulaDok(ArrayList<Pcm72RegulaPozDokSzczeg> rpds) {
    	ArrayList<Pcm72RegulaPozParSzczeg> result = new ArrayList<Pcm72RegulaPozParSzczeg>();
    	for (Pcm72RegulaPozDokSzczeg r : rpds) {
    		Pcm72RegulaPozParSzczeg rpl = new Pcm72RegulaPozParSzczeg();
    		rpl.setReceiptItemId(r.getReceiptItemId());
    		rpl.setTyp(r.getTyp());
    		rpl.setWartosc1(r.getWartosc1());
    		rpl.setWartosc2(r.getWartosc2());
    		rpl.setWartosc3(r.getWartosc3());
    		rpl.setWartosc4(r.getWartosc4());
    		rpl.setOpcja1(r.getOpcja1());
    		rpl.setOpcja2(r.getOpcja2());
    		rpl.setTekst(r.getTekst());
    		result.add(rpl);
    	}
    	return result;
    }
    
	@Override
	public Object clone() {
		Pcm72RegulaPozParSzczeg c = new Pcm72RegulaPozParSzczeg();
		// Copies the current field values into the fresh instance's map, replacing the empty
		// values its constructor put there.
		super.copyTo(c.elements);
		return c;
	}

}
