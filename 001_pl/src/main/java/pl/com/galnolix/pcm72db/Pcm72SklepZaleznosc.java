/*
 * Maps one row of the SklepZaleznosc table, which links a shop document (SklepId, SklepDokId) to
 * another one (PoprzedniSklepId, PoprzedniSklepDokId). Field values live in the inherited elements
 * map, which updateStructure fills from a UDR structure and the typed accessors read and write.
 * store turns the fields into named parameters with prepareParams and then inserts the row, or
 * updates it when asked to check and the key already exists. The static usun deletes a row by the
 * same two-column key. Each database call releases the shared resource only when its flag asks for
 * it.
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
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepZaleznosc extends SqlDbTable implements Cloneable
{
	public Pcm72SklepZaleznosc() {
		TBasicUdrStruct lUdrData = new TBasicUdrStruct();
		updateStructure(lUdrData);
	}
	
	public Pcm72SklepZaleznosc(UdrStruct lUdrStruct) {
		updateStructure(lUdrStruct);
	}
	
	public void setSklepDokId(int pSklepDokId) {
		setInteger("SklepDokId", pSklepDokId);
	}
	
	public int getSklepDokId() {
		return getInteger("SklepDokId");
	}

	public void setSklepId(int pSklepId) {
		setInteger("SklepId", pSklepId);
	}
	
	public int getSklepId() {
		return getInteger("SklepId");
	}

	public void setPoprzedniSklepDokId(Integer pPoprzedniSklepDokId) {
		setInteger("PoprzedniSklepDokId", pPoprzedniSklepDokId);
	}
	
	public Integer getPoprzedniSklepDokId() {
		return getInteger("PoprzedniSklepDokId");
	}

	public void setPoprzedniSklepId(Integer pPoprzedniSklepId) {
		setInteger("PoprzedniSklepId", pPoprzedniSklepId);
	}
	
	public Integer getPoprzedniSklepId() {
		return getInteger("PoprzedniSklepId");
	}

	/**
	 * Rebuilds the field map from scratch, taking the four integer columns from the given UDR; the
	 * empty TBasicUdrStruct passed by the no-argument constructor gives a fresh record. The change
	 * flag is set last, so a newly built object counts as modified.
	 */
	private void updateStructure(UdrStruct lUdrData){
		elements = new HashMap<>();
		putInteger("SklepId", lUdrData);
		putInteger("SklepDokId", lUdrData);
		putInteger("PoprzedniSklepId", lUdrData);
		putInteger("PoprzedniSklepDokId", lUdrData);
		// Ustawienie flagi zmian
		super.setChangeFlag();
	}

	// Usuwanie zaleznosci o wskazanym identyfikatorze
	static public void usun(ISqlDbResource pResource, int pSklepId, int pSklepDokId, boolean pReleaseResource)
			throws ESqlDbException{
		// The key is the pair SklepId plus SklepDokId, so only the row matching both values is
		// removed; the write releases the resource only when pReleaseResource is true.
		String lSqlStmt = "delete from SklepZaleznosc where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
		ArrayList<ISqlDbStatementNamedParam> lParamList = TSqlDbNamedFactory.createEmptyParamList();
		lParamList.add(TSqlDbNamedFactory.createParam("dSklepId", pSklepId));
		lParamList.add(TSqlDbNamedFactory.createParam("dSklepDokId", pSklepDokId));
		TSqlDbNamedFactory.write(pResource, lSqlStmt, lParamList, "", pReleaseResource);
	}
	
	//Przygotowanie listy parametrow na podstawie danych obiektu nalezacego do klasy dziedziczacej z SqlDbTable
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() 
	{
		 // Parameter names carry a d prefix to match the :d placeholders, and the same list serves
		 // the insert, the select and the update.
		 ArrayList<ISqlDbStatementNamedParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
		 paramList.add(TSqlDbNamedFactory.createParam("dSklepId", getSklepId()));
		 paramList.add(TSqlDbNamedFactory.createParam("dSklepDokId", getSklepDokId()));
		 paramList.add(TSqlDbNamedFactory.createParam("dPoprzedniSklepId", getPoprzedniSklepId()));
		 paramList.add(TSqlDbNamedFactory.createParam("dPoprzedniSklepDokId", getPoprzedniSklepDokId()));
		 return paramList;
	}
	
	public void store(boolean pPKErrorHandling,ISqlDbResource pResource, boolean pReleaseResource)
			throws ESqlDbException {
		try{
			// With key handling, a select by SklepId and SklepDokId decides between update and
			// insert; without it, the row is inserted straight away.
			if (pPKErrorHandling) {
				//	Sprawdzenie, czy rekord o podanym kluczu istnieje w bazie
				ArrayList<ISqlDbStatementNamedParam> lParamList = prepareParams();
				String lSelectSql = "select SklepDokId from SklepZaleznosc where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
				boolean lIfExist = (TSqlDbNamedFactory.readStructOrNullWithRowConv(pResource,lSelectSql, lParamList, null, false) != null);

				if (lIfExist) {
					boolean lWhereByPK = true;
					// The base class builds the update with its where clause on these two key
					// columns; the date-field list is left empty.
					String[] lPkFields = new String[] { "SklepId", "SklepDokId" };
					String[] lDateFields = new String[] { }; 
					String lUpdateSql = prepareUpdateSql(lWhereByPK, "SklepZaleznosc", lPkFields, lDateFields);
					
					//	Update rekordu
					TSqlDbNamedFactory.write(pResource,lUpdateSql, lParamList, "", false);
				}
				else{
					//	Rekord o podanym kluczu nie istnieje, moze ale nie musi istniec w bazie rekord z inna identyfikacja  
					String lInsertSql = "insert into SklepZaleznosc (SklepId, SklepDokId, PoprzedniSklepId, PoprzedniSklepDokId) values (:dSklepId, :dSklepDokId, :dPoprzedniSklepId, :dPoprzedniSklepDokId)";
					//	insert rekordu
					TSqlDbNamedFactory.write(pResource, lInsertSql, lParamList,"", false);
				}
			}
			else{
				String lInsertSql = "insert into SklepZaleznosc (SklepId, SklepDokId, PoprzedniSklepId, PoprzedniSklepDokId) values (:dSklepId, :dSklepDokId, :dPoprzedniSklepId, :dPoprzedniSklepDokId)";
				//	insert rekordu
				TSqlDbNamedFactory.write(pResource,lInsertSql, prepareParams(),"", false);
			}
			//	Zresetowanie flagi zmian -zapamietanie wartosci aktualnych
			clearChangeFlag();
		}	
		finally{
			// This runs whether or not a write threw, so the resource is released on failure too;
			// clearChangeFlag above is reached only after a successful write.
			if (pReleaseResource)
				pResource.release();
		}
	}
	
	@Override
	public Object clone()
	{
		// The copy starts from the no-argument constructor and then receives the current field
		// values through copyTo, into its own elements map.
		Pcm72SklepZaleznosc clone = new Pcm72SklepZaleznosc();
		super.copyTo(clone.elements);
		return clone;
		
	}
}
