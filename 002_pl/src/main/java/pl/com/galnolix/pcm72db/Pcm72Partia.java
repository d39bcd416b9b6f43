/*
 * Maps one Partia row, keyed by DokId plus Kolejnosc, onto the inherited elements map. store
 * inserts or updates by that composite key, and the static helpers delete one position, iterate
 * all rows of a document, or fetch one row by four columns. Because the key is supplied by the
 * caller, no generated id is read back.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Partia extends SqlDbTable implements Cloneable {
	public final static int Komentarz = 3;
	private String idFlds[] = { "DokId", "Kolejnosc" };
	/**
	 * Empty list of date fields, passed to both SQL builders.
	 */
	private String[] getDateFlds = new String[] {};
	private String tblName = "Partia";

	public Pcm72Partia() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72Partia(UdrStruct rowStruct) {
		updateStructure(rowStruct);
	}

	public void setDokId(int val) {
		setInteger("DokId", val);
	}

	public int getDokId() {
		return getInteger("DokId");
	}

	public void setKolejnosc(int val) {
		setInteger("Kolejnosc", val);
	}

	public int getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	public void setTypPartii(int val) {
		setInteger("TypPartii", val);
	}

	public int getTypPartii() {
		return getInteger("TypPartii");
	}

	public void setTowId(int val) {
		setInteger("TowId", val);
	}

	public int getTowId() {
		return getInteger("TowId");
	}

	public void setPozostalo(INumber val) {
		setDecimal("Pozostalo", val);
	}

	public INumber getPozostalo() {
		return getDecimal("Pozostalo");
	}

	public void setCecha1(String val) {
		setString("Cecha1", val);
	}

	public String getCecha1() {
		return getString("Cecha1");
	}

	public void setCecha2(String val) {
		setString("Cecha2", val);
	}

	public String getCecha2() {
		return getString("Cecha2");
	}

	public void setDataWazn(IDateTime val) {
		setDate("DataWazn", val);
	}

	public IDateTime getDataWazn() {
		return getDate("DataWazn");
	}

	private void updateStructure(UdrStruct rowStruct) {
		elements = new HashMap<>();
		putInteger("DokId", rowStruct);
		putInteger("Kolejnosc", rowStruct);
		putInteger("TypPartii", rowStruct);
		putInteger("TowId", rowStruct);
		putDecimal("Pozostalo", rowStruct);
		putString("Cecha1", rowStruct);
		putString("Cecha2", rowStruct);
		putDateTime("DataWazn", rowStruct);
	}

	// Private
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add(TSqlDbNamedFactory.createParam("dDokId", getDokId()));
		param.add(TSqlDbNamedFactory.createParam("dKolejnosc", getKolejnosc()));
		param.add(TSqlDbNamedFactory.createParam("dTypPartii", getTypPartii()));
		param.add(TSqlDbNamedFactory.createParam("dTowId", getTowId()));
		param.add(TSqlDbNamedFactory.createParam("dPozostalo", getPozostalo()));
		param.add(TSqlDbNamedFactory.createParam("dCecha1", getCecha1()));
		param.add(TSqlDbNamedFactory.createParam("dCecha2", getCecha2()));
		param.add(TSqlDbNamedFactory.createParam("dDataWazn", getDataWazn()));
		return param;
	}

	public void store(boolean existsTest, ISqlDbResource dbCon, boolean releaseResource) throws ESqlDbException {
		// DokId must be positive, so 0 or a negative value is rejected before any SQL runs.
		if (getDokId() <= 0)
			throw new ESqlDbException("Brak identyfikatora dokumentu");
		try {
			// The existence check matches on the composite key, so an existing position is updated
			// and a new one is inserted.
			if (existsTest) {
				String sql = "select DokId from Partia where DokId = :dDokId and Kolejnosc = :dKolejnosc";
				ArrayList<ISqlDbStatementNamedParam> param = prepareParams();
				boolean updateRecord = false;
				UdrStruct rs = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sql, param, null, false);
				if (rs != null)
					updateRecord = true;
				if (updateRecord)
					TSqlDbNamedFactory.write(dbCon, prepareUpdateSql(true, tblName, idFlds, getDateFlds), param, "", false);
				else
					TSqlDbNamedFactory.write(dbCon, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
			} else {
				TSqlDbNamedFactory.write(dbCon, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
			}
			clearChangeFlag();
		} finally {
			if (releaseResource)
				dbCon.release();
		}
	}

	@Override
	public Object clone() {
		Pcm72Partia ret = new Pcm72Partia();
		super.copyTo(ret.elements);
		return ret;
	}

	/**
	 * Deletes exactly the one position identified by document id and Kolejnosc; the write call
	 * handles releasing the resource when the flag is set.
	 */
	public static void usunPozycje(ISqlDbResource dbCon, int dokumentId, int kolejnosc, boolean releaseResource) throws ESqlDbException {
		String sql = "delete from Partia where DokId = :dDokId and Kolejnosc = :dKolejnosc";
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add(TSqlDbNamedFactory.createParam("dDokId", dokumentId));
		param.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		TSqlDbNamedFactory.write(dbCon, sql, param, "", releaseResource);
	}

	/**
	 * Returns an open closable iterator over every row of the document; the caller iterates it and
	 * closes it.
	 */
	public static UdrClosableIterator wczytajDlaDok(ISqlDbResource dbCon, int dokumentId, boolean releaseResource) throws ESqlDbException {
		String sql = "select * from Partia where DokId = :dDokId";
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();
		param.add(TSqlDbNamedFactory.createParam("dDokId", dokumentId));
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbCon, sql, param, null, releaseResource);
		return it;
	}
	
	/**
	 * Fetches one row matching the document, position, goods id and TypPartii, or returns null
	 * when none matches.
	 */
	public static Pcm72Partia wczytajPartie(int dokumentId, int kolejnosc, int towId, int typ, ISqlDbResource dbCon, boolean releaseResource) throws ESqlDbException{
		Pcm72Partia ret = null;
		String sql = "Select * from Partia where "
				+ " dokId = :dDokId and "
				+ " Kolejnosc = :dKolejnosc and "
				+ " TowId = :dTowId and "
				+ " TypPartii = :dTyp ";
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("dDokId", dokumentId));
		params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
		params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
		UdrStruct rStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sql, params, null, releaseResource);
		if (rStruct != null)
			ret = new Pcm72Partia(rStruct);
		return ret;
	}
}
