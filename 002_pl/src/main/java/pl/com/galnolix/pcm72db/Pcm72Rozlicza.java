/*
 * Maps rows of the Rozlicza table, each keyed by DokId and Kolejnosc and linking a document to
 * another document id with a decimal amount. Static helpers read rows by DokId or by
 * RozliczanyDokId, delete one row, and copy all of a document's rows under a new DokId. Instance
 * writes take one of three paths. persist deletes and then inserts using fixed SQL. store looks up
 * the key and chooses between a generated UPDATE and a generated INSERT. update and insert run
 * their generated statement directly and, like store, then clear the change flag.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72Rozlicza extends SqlDbTable implements Cloneable{

	/**
	 * The parameter names here and in SQL_INSERT are lower-case so that they match the names built
	 * by get().
	 */
	private static String SQL_DELETE = "DELETE FROM Rozlicza WHERE "+
			"DokId = :dokid AND Kolejnosc = :kolejnosc"; 

	private static String SQL_INSERT = "INSERT INTO Rozlicza("+
			"DokId,Kolejnosc,RozliczanyDokId,Rozliczenie"+
			") VALUES("+
			":dokid,:kolejnosc,:rozliczanydokid,:rozliczenie"+
			")";
	
	/**
	 * The key field names handed to the superclass SQL generators; no date fields are declared.
	 */
	private String [] idFlds = {"DokId","Kolejnosc"};
	private String [] getDateFlds = {};
	private String tblName = "Rozlicza";
	
	public Pcm72Rozlicza() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Rozlicza(UdrStruct udr) {
		super();
		updateStructure(udr);
	}
	
	public Pcm72Rozlicza(int doc_id) {
		// Example: new Pcm72Rozlicza(12) gives DokId 12, Kolejnosc 1, RozliczanyDokId 0 and
		// Rozliczenie zero.
		this(doc_id, 1,0, TNumbersFactory.ZERO);
	}
	
	public Pcm72Rozlicza(int doc_id, int kolejnosc, int doc_rozliczany_id, INumber rozliczenie) {
		super();
		// The structure must exist before the setters run, since each setter writes into an
		// element of the map.
		updateStructure(new TBasicUdrStruct());
		setDokId(doc_id);
		setKolejnosc(kolejnosc);
		setRozliczanyDokId(doc_rozliczany_id);
		setRozliczenie(rozliczenie);
	}
	
	/**
	 * Returns Integer, unlike the other int getters; equalsPrimaryKey compares it with compareTo
	 * and store tests it against null.
	 */
	public Integer getDokId(){	
		return getInteger("DokId");
	}
	
	public void setDokId(Integer dokId){
		setInteger("DokId", dokId);
	}
	
	public int getKolejnosc(){
		return getInteger("Kolejnosc");
	}
	
	public void setKolejnosc(int kolejnosc){
		setInteger("Kolejnosc", kolejnosc);
	}
	
	public int getRozliczanyDokId(){
		return getInteger("RozliczanyDokId");
	}
	
	public void setRozliczanyDokId(int rozliczanyDokId){
		 setInteger("RozliczanyDokId", rozliczanyDokId);
	}
	
	public INumber getRozliczenie(){
		return getDecimal("Rozliczenie");
	}

	public void setRozliczenie(INumber rozliczenie){
		setDecimal("Rozliczenie", rozliczenie);
	}	
	
	
	/**
	 * Works as an upsert: first the delete, then the insert, both with the same parameters. The
	 * delete matches on DokId and Kolejnosc alone, so any row under the same key is replaced,
	 * whatever linked document it points to.
	 */
	public void persist(ISqlDbResource resource) throws ESqlDbException{
		TSqlDbNamedFactory.write(resource, SQL_DELETE, get(), "", false);
		TSqlDbNamedFactory.write(resource, SQL_INSERT, get(), "", false);
	}
	
	
	/**
	 * Builds one parameter list that serves both statements. SQL_DELETE uses two of the four
	 * names, SQL_INSERT uses all four.
	 */
	private ArrayList<ISqlDbStatementNamedParam> get() {
		ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory
				.createEmptyParamList();

		prm.add(TSqlDbNamedFactory.createParam("dokid", getDokId()));
		prm.add(TSqlDbNamedFactory.createParam("kolejnosc", getKolejnosc()));
		prm.add(TSqlDbNamedFactory
				.createParam("rozliczanydokid", getRozliczanyDokId()));
		prm.add(TSqlDbNamedFactory.createParam("rozliczenie", getRozliczenie()));
		
		return prm;
	}
	
	
	/**
	 * Builds the same query that wczytajDlaDok builds inline.
	 */
	private static String selectRozlicza(){
		String sql = "Select * from Rozlicza WHERE DokId=:dDokId";
		return sql;
	}
	
	public static UdrClosableIterator getSelectRozliczaDok(int doc_id,
			ISqlDbResource resource) throws ESqlDbException{
		
		ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
		prm.add(TSqlDbNamedFactory.createParam("dDokId", doc_id));
		
		// The reader gets false, so the caller must close the returned iterator and release the
		// resource.
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectRozlicza(), prm, null, false);
	}
	
	public static ArrayList<Pcm72Rozlicza> wczytajDlaDok(int document_id, ISqlDbResource resource, boolean closeResource) throws ESqlDbException{
		ArrayList<Pcm72Rozlicza> result = new ArrayList<Pcm72Rozlicza>();
		try {
			String sql = "select * from Rozlicza where DokId=:dDokId";
			ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
			prm.add(TSqlDbNamedFactory.createParam("dDokId", document_id));
			UdrClosableIterator	i = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, prm, null, false);
			while (i.next()){
				// Each current row becomes a new record through the UdrStruct constructor, which
				// also marks it as changed.
				Pcm72Rozlicza rozlicza = new Pcm72Rozlicza(i.getCurrentValue());
				result.add(rozlicza);
			}
			i.close();
		} catch (Throwable e) {
			// Any Throwable is rewrapped as ESqlDbException with the message and cause kept.
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(closeResource)
				resource.release();
		}
		return result;
	}	
	
	public static ArrayList<Pcm72Rozlicza> wczytajDlaRozliczanyDok(int document_id, ISqlDbResource resource, boolean closeResource) throws ESqlDbException{
		ArrayList<Pcm72Rozlicza> result = new ArrayList<Pcm72Rozlicza>();
		try {
			// Reverse lookup: returns the rows whose linked document is document_id, under the
			// same parameter name dDokId.
			String sql = "select * from Rozlicza where RozliczanyDokId=:dDokId";
			ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
			prm.add(TSqlDbNamedFactory.createParam("dDokId", document_id));
			UdrClosableIterator	i = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, prm, null, false);
			while (i.next()){
				Pcm72Rozlicza rozlicza = new Pcm72Rozlicza(i.getCurrentValue());
				result.add(rozlicza);
			}
			i.close();
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if(closeResource)
				resource.release();
		}
		return result;
	}
	
	public static void usun(ISqlDbResource resource, int dokid, int kolejnosc,  boolean closeResource) throws ESqlDbException{
		try {
			// Removes exactly one row, picked by both key parts.
			String sql = "delete from Rozlicza where DokId = :dDokId and Kolejnosc = :dKolejnosc";
			ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory.createEmptyParamList();
			prm.add(TSqlDbNamedFactory.createParam("dDokId", dokid));
			prm.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			TSqlDbNamedFactory.write(resource, sql, prm, "", false);
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeResource)
				resource.release();
		}
	}
	
	
	/**
	 * Works like RozbicieDok's copy; Kolejnosc and the link columns are copied as they are, so the
	 * new document keeps the same sequence numbers.
	 */
	public static void copyFromRozlicza(ISqlDbResource resource, int source_dokId, int new_dokId, boolean closeResource)
			throws Exception {
	
		try {
			HashSet<String> flds = TSqlDbNamedFactory
					.readColumnListForTable(resource, "Rozlicza", false);
			String colString = "";
			String altColString = "";
			Iterator <String> i = flds.iterator();
			while (i.hasNext()) {
				String col = i.next();
				String alt = col;
				// Example: new_dokId 40 turns the select list entry for DokId into the literal 40,
				// while every other column is selected by name.
				if (col.equalsIgnoreCase("DokId"))
					alt = Integer.toString(new_dokId);
				if ((col.length() > 0) && (alt.length() > 0)) {
					if (colString.length() > 0)
						colString += ",";
					if (altColString.length() > 0)
						altColString += ",";
					colString += col;
					altColString += alt;
				}
			}
			String sql = "insert into Rozlicza (" + colString + ") select "
					+ altColString + " from Rozlicza " + "where DokId = :dDokId";
			ArrayList<ISqlDbStatementNamedParam> prm = TSqlDbNamedFactory
					.createEmptyParamList();
			prm.add(TSqlDbNamedFactory.createParam("dDokId", source_dokId));
			TSqlDbNamedFactory.write(resource, sql, prm, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (closeResource)
				resource.release();
		}
		
	}
	
	private void updateStructure(UdrStruct udr){
		elements = new HashMap<String, TableElement>();		
		
		putInteger("DokId", udr);
		putInteger("Kolejnosc", udr);
		putInteger("RozliczanyDokId", udr);
		putDecimal("Rozliczenie", udr);
			
		// Called on every structure build, so both fresh and loaded records start with the change
		// flag set; writes clear it again.
		super.setChangeFlag();	
	}
	
	public void store (boolean writeAll, ISqlDbResource resource, boolean closeResource) throws ESqlDbException{
		try{
			if (writeAll){
				// The lookup runs only when writeAll is set and decides whether the key already
				// exists in the table.
				ArrayList<ISqlDbStatementNamedParam> prm = prepareParams(true);
				String sql = "select DokId" + " from " + tblName + " where DokId = :dDokId" + " and Kolejnosc = :dKolejnosc";

				boolean insertSQL = false;
				// When DokId is null the lookup is skipped and the insert branch runs.
				if (getDokId() != null){
					UdrStruct udr = TSqlDbNamedFactory
						.readStructOrNullWithRowConv(resource, sql, prm, null,
								false);
					// insertSQL becomes true when a row with this key is found, and that sends
					// control to the UPDATE branch.
					if (udr != null)
						insertSQL = true;
				}
				if (insertSQL){
					sql = prepareUpdateSql(false, tblName, idFlds, getDateFlds);
					TSqlDbNamedFactory.write(resource, sql, prepareParams(false), "", false);
				}
				else{
					sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
					TSqlDbNamedFactory.write(resource, sql, prepareParams(false), "", false);
				}	
			} else{
				// Without writeAll no existence check is made and the row is always inserted.
				String sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
				TSqlDbNamedFactory.write(resource, sql, prepareParams(false), "", false);
			}
			// Reached only after the write returns; a thrown error leaves the flag set.
			clearChangeFlag();
		} finally{
			if(closeResource){
				resource.release();
			}
		}
	}
	
	public void update(ISqlDbResource resource) throws ESqlDbException{
		// Uses true as the first argument and prepareParams(true), unlike the update branch of
		// store, which uses false for both.
		String sql = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
		TSqlDbNamedFactory.write(resource, sql, prepareParams(true), "", false);
		clearChangeFlag();
	}
	
	public void insert(ISqlDbResource resource) throws ESqlDbException{
		String sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
		TSqlDbNamedFactory.write(resource, sql, prepareParams(false), "", false);
		clearChangeFlag();
	}	
	
	public boolean equalsPrimaryKey(Pcm72Rozlicza another){
		// DokId is compared with compareTo because it is an Integer; Kolejnosc is compared as a
		// plain int.
		if(this.getDokId().compareTo(another.getDokId()) != 0) return false;
		if(this.getKolejnosc() != another.getKolejnosc()) return false;
		return true;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, so it runs only when the argument's static
	 * type is Pcm72Rozlicza. The amount is compared with compareTo.
	 */
	public boolean equals(Pcm72Rozlicza member){
		if(!this.equalsPrimaryKey(member)) return false;
		if(this.getRozliczanyDokId() != member.getRozliczanyDokId()) return false;
		if(this.getRozliczenie().compareTo(member.getRozliczenie()) != 0) return false;
		return true;
	}

	public UdrStruct asUdr() {
		return toUdr(false);
	}

	@Override
	public Object clone() {
		Pcm72Rozlicza clone = new Pcm72Rozlicza();
		// The constructor built a fresh structure; copyTo then fills the clone's own map from this
		// record's elements.
		copyTo(clone.elements);
		return clone;
	}
	
}
