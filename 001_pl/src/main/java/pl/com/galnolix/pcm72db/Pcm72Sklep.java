/*
 * Represents one Sklep row held in the SqlDbTable column store: identifiers, a role code, a serial
 * number, an import flag and four import/export timestamps. Objects come either from the empty
 * constructor or from the static readers wczytaj (by NrSklepu) and wczytajWgId (by SklepId), which
 * wrap the returned struct. asUdr converts the current values back to a TBasicUdrStruct. store
 * writes them using SQL built by inherited helpers from tblName and idFlds, and afterwards clears
 * the change flag that updateStructure sets.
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
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Sklep extends SqlDbTable implements Cloneable {

	/**
	 * Possible Rola values. getRola and setRola take plain Integers and do not check them against
	 * these constants.
	 */
	public static final int TPCMRolaSklepu_rolsklWlasny = 0;
	public static final int TPCMRolaSklepu_rolsklFranszyzowy = 1;

	/**
	 * SklepId serves both as the key in the update's where clause and as the column left out of
	 * the insert by prepareInsertSqlSkipIdentityFields.
	 */
	private static String[] idFlds = {"SklepId"};
	
	private static String tblName = "Sklep";
	
	/**
	 * Konstruktor
	 */
	public Pcm72Sklep() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor
	 */
	public Pcm72Sklep(UdrStruct udrStruct) {
		super();
		updateStructure(udrStruct);
	}
	
	// Gettery

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	public Integer getMagId() {
		return getInteger("MagId");
	}

	public Integer getNrSklepu() {
		return getInteger("NrSklepu");
	}

	public String getNrSeryjny() {
		return getString("NrSeryjny");
	}

	public Integer getRola() {
		return getInteger("Rola");
	}

	public Integer getPelnyImport() {
		return getInteger("PelnyImport");
	}

	public IDateTime getPotwEksport() {
		return getDateTime("PotwEksport");
	}

	public IDateTime getOstImport() {
		return getDateTime("OstImport");
	}

	public IDateTime getWymImport() {
		return getDateTime("WymImport");
	}

	public IDateTime getOstEksport() {
		return getDateTime("OstEksport");
	}

	// Settery
	
	public void setSklepId(Integer value) {
		 setInteger("SklepId", value);
	}

	public void setMagId(Integer value) {
		 setInteger("MagId",  value);
	}

	public void setNrSklepu(Integer value) {
		 setInteger("NrSklepu", value);
	}

	public void setNrSeryjny(String value) {
		 setString("NrSeryjny", value);
	}

	public void setRola(Integer value) {
		 setInteger("Rola", value);
	}

	public void setPelnyImport(Integer value) {
		 setInteger("PelnyImport", value);
	}

	public void setPotwEksport(IDateTime value) {
		setDateTime("PotwEksport", value);
	}

	public void setOstImport(IDateTime value) {
		setDateTime("OstImport", value);
	}

	public void setWymImport(IDateTime value) {
		setDateTime("WymImport", value);
	}

	public void setOstEksport(IDateTime value) {
		setDateTime("OstEksport", value);
	}

	
	
	/**
	 * Okresla wg ktorej stuktury zarzadzac danymi
	 *  
	 * @param udrStruct
	 */
	private void updateStructure(UdrStruct udrStruct) {
		// Replaces the inherited elements map, then marks the object changed, so a freshly built
		// or freshly read shop counts as modified until store clears the flag.
		elements = new HashMap<>();

		putInteger("SklepId", udrStruct);
		putInteger("MagId", udrStruct);
		putInteger("NrSklepu", udrStruct);
		putString("NrSeryjny", udrStruct);
		putInteger("Rola", udrStruct);

		putInteger("PelnyImport", udrStruct);
		putDateTime("PotwEksport", udrStruct);
		
		putDateTime("OstImport", udrStruct);
		putDateTime("WymImport", udrStruct);
		putDateTime("OstEksport", udrStruct);
		super.setChangeFlag();
	}

	
	/**
	 * Zwraca swoje wnetrze w postaci udr
	 * @return
	 */
	public UdrStruct asUdr() {
		// Integer and string columns are copied as they are, nulls included. Each timestamp is
		// null-checked first because getTime would otherwise be called on a null IDateTime, and a
		// missing date becomes a null date value.
		TBasicUdrStruct res = new TBasicUdrStruct();
		
		res.addIntegerValue("SklepId", this.getSklepId());
		res.addIntegerValue("MagId", this.getMagId());
		res.addIntegerValue("NrSklepu", this.getNrSklepu());
		res.addStringValue("NrSeryjny", this.getNrSeryjny());
		res.addIntegerValue("Rola", this.getRola());

		res.addIntegerValue("PelnyImport", this.getPelnyImport());
		if (this.getPotwEksport() == null)
			res.addDateValue("PotwEksport", null);
		else
			res.addDateValue("PotwEksport", this.getPotwEksport().getTime());
		
		if (this.getOstImport() == null)
			res.addDateValue("OstImport", null);
		else
			res.addDateValue("OstImport", this.getOstImport().getTime());

		if (this.getWymImport() == null)
			res.addDateValue("WymImport", null);
		else
			res.addDateValue("WymImport", this.getWymImport().getTime());

		if (this.getOstEksport() == null)
			res.addDateValue("OstEksport", null);
		else
			res.addDateValue("OstEksport", this.getOstEksport().getTime());

		return res;
	}
	
	/**
	 * Odczytuje sklep z bazy zrodlowej
	 * 
	 * @param resource
	 * @param nrSklepu
	 * @return Pcm72Sklep, jesli znaleziony; null jesli nie
	 * @throws ESqlDbException
	 */
	public static Pcm72Sklep wczytaj(ISqlDbResource resource, int nrSklepu) throws ESqlDbException {
		Pcm72Sklep sklep = null;
	    
	    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
	    // The table name is concatenated into the SQL, but the shop number is bound as a
	    // parameter.
	    String sSql1 = "select * from " + tblName + " where NrSklepu = :dNrSklepu";
	    params.add(TSqlDbNamedFactory.createParam("dNrSklepu", nrSklepu));
	    
	    // The final true sits in the position that wczytajWgId fills with lockOnRead, so this
	    // lookup always asks for a locking read. When no row matches, the struct is null and the
	    // method returns null.
	    UdrStruct uStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sSql1, params, null, true);
	    if (uStruct != null) {
		    sklep = new Pcm72Sklep(uStruct);        				
	    }
	    
		return sklep;
	}

	/**
	 * Odczytuje sklep z bazy zrodlowej
	 * 
	 * @param resource
	 * @param sklepId
	 * @param lockOnRead
	 * @return Pcm72Sklep, jesli znaleziony; null jesli nie
	 * @throws ESqlDbException
	 */
	public static Pcm72Sklep wczytajWgId(ISqlDbResource resource, int sklepId, boolean lockOnRead) throws ESqlDbException {
		Pcm72Sklep sklep = null;
	    
	    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
	    String sSql1 = "select * from " + tblName + " where SklepId = :dSklepId";
	    params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
	    
	    // lockOnRead is passed straight through. When no row matches, the struct is null and so is
	    // the returned shop.
	    UdrStruct uStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sSql1, params, null, lockOnRead);
	    if (uStruct != null) {
		    sklep = new Pcm72Sklep(uStruct);        				
	    }
	    
		return sklep;
	}

	/**
	 * Zapisuje obiekt w bazie danych.
	 * Jesli obiekt istnieje w bazie danych, to zostanie zaktualizowany, 
	 * jesli nie, zostanie tam wstawiony.
	 * Flaga zmian zostanie ustawiona jako czysta
	 *  
	 * @param checkExist
	 * @param resource
	 */
	public void store(boolean checkExist, ISqlDbResource resource, boolean finallyRelease) throws ESqlDbException {
		try {
			// The existence check reads with the lock flag off and binds only :dSklepId from the
			// prepareParams(true) list. That same list is then reused for the update.
			if (checkExist) {
				ArrayList<ISqlDbStatementNamedParam> extraParams = prepareParams(true); 		
				UdrStruct rawData = TSqlDbNamedFactory.readStructOrNullWithRowConv(
						resource,
						"select SklepId from " + tblName + " where SklepId = :dSklepId",
						extraParams, null, false);
				if (rawData != null) {
					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), extraParams, "", false);			
				} else {
					// The insert takes its parameters from a separately built prepareParams(false)
					// list and omits SklepId. The id the database ends up with is not read back
					// into this object.
					TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0],idFlds), prepareParams(false), "", false);									
				}
			} else {
				TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0],idFlds), prepareParams(false), "", false);						
			}
			// Skipped when a write throws, leaving the object marked as changed.
			clearChangeFlag();
		} finally {
			// When finallyRelease is true, the resource is released on both success and failure.
			if (finallyRelease) resource.release();
		}
	}

	public Object clone() {
		// The no-argument constructor sets the change flag, so the clone starts out marked changed
		// before copyTo fills it.
		Pcm72Sklep obj = new Pcm72Sklep();
		copyTo(obj.elements);
		return obj;		
	}
	
}
