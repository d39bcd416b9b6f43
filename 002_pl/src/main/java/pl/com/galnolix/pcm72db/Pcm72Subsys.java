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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Row of the Subsys table; the key is KodSubsys, and Zmiana is filled by the database on insert.
 */
public class Pcm72Subsys extends SqlDbTable implements Cloneable {
	private static boolean locIsExistsTable = false;
	private String[] idFlds = { "KodSubsys" };
	private String[] getDateFlds = { "Zmiana" };
	private static String tblName = "Subsys"; 

	static public boolean isExistsTable() {
		return locIsExistsTable;
	}

	static public void sprawdzWersjeBazy(ISqlDbResource db,
			boolean chk) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, db, chk);
	}	
	
	
	/**
	 * Metoda odczytuje z bazy wszystkie subsystemy należące do danego towaru.
	 * @param db
	 * @param towId - 
	 * @throws Exception
	 * @return HashMap<String, Pcm72Subsys>, gdzie KodSubsys jest kluczem obiektu w mapie.
	 */
	public static HashMap<String, Pcm72Subsys> wczytajDlaTowId(ISqlDbResource db, int towId,
			boolean chk) throws Exception {
		final HashMap<String, Pcm72Subsys> res = new HashMap<String, Pcm72Subsys>();
		UdrClosableIterator it = null;
		try {
			// The table name is written out here and in usun rather than taken from tblName, so
			// renaming tblName does not affect these two queries.
			String tSQL = "select * from Subsys where TowId = :dTowId";
			final ArrayList po = TSqlDbNamedFactory
					.createEmptyParamList();
			po.add(TSqlDbNamedFactory.createParam("dTowId", towId));
			it = TSqlDbNamedFactory.readIteratorWithRowConv(db,
					tSQL, po, null, false);
			Pcm72Subsys subsys;
			while (it.next()) {
				subsys = new Pcm72Subsys(it.getCurrentValue());
				res.put(subsys.getKodSubsys(), subsys);
			}
			it.close();
			// Cleared so the catch block does not close the iterator a second time.
			it = null;
		} catch (Throwable e) {
			if (it != null) it.close();
			throw new Exception(e.getMessage(), e);
		} finally {
			if (chk) db.release();
		}
		return res;
	}
	
	
	/**
	 * Metoda usuwa subsystem o podanym KodSubsys z bazy danych
	 * @param db
	 * @param kodSubsys
	 * @param chk
	 * @throws Exception
	 */
	public static void usun(ISqlDbResource db, String kodSubsys,
			boolean chk) throws Exception {
		try {
			String tSQL = "delete from Subsys where KodSubsys = :dKodSubsys";
			ArrayList ps = TSqlDbNamedFactory.createEmptyParamList();
			ps.add(TSqlDbNamedFactory.createParam("dKodSubsys", kodSubsys));
			TSqlDbNamedFactory.write(db, tSQL, ps, "", false);
		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (chk) db.release();
		}
	}
	
	
	public Pcm72Subsys() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72Subsys(UdrStruct val) {
		updateStructure(val);
	}
	
	/**
	 * Metoda ustawia KodSubsys.
	 * @param nKodSubsys - kod kreskowy subsystemu.
	 */
	public void setKodSubsys( String nKodSubsys ) {
		setString("KodSubsys", nKodSubsys);
	}
	
	/**
	 * Metoda zwraca KodSubsys.
	 * @return kod kreskowy subsystemu.
	 */
	public String getKodSubsys( ) {
		return getString("KodSubsys");
	}

	/**
	 * Metoda ustawia TowId.
	 * 
	 * @param nTowId
	 *            - id towaru do którego należy subsystem.
	 */
	public void setTowId(Integer nTowId) {
		setInteger("TowId", nTowId);
	}

	/**
	 * Metoda zwraca TowId.
	 * 
	 * @return id towaru do którego należy subsystem.
	 */
	public Integer getTowId() {
		return getInteger("TowId");
	}

	/**
	 * Metoda ustawia Domyslny.
	 * 
	 * @param nDomyslny
	 *            - identyfikuje domyślny subsystem.
	 */
	public void setDomyslny(Integer nDomyslny) {
		setInteger("Domyslny", nDomyslny);
	}

	/**
	 * Metoda zwraca Domyslny.
	 * 
	 * @return Domyślność subsystemu.
	 */
	 public Integer getDomyslny() {
	 return getInteger("Domyslny");
	 }
	
	/**
	 * Metoda ustawia DataDok.
	 * @param nDataDok - data na dokumencie z którego noci subsystem.
	 */
	public void setDataDok(IDateTime nDataDok) {
		setDateTime("DataDok", nDataDok);
	}
	
	/**
	 * Metoda zwraca DataDok.
	 * @return DataDok - data na dokumencie z którego noci subsystem.
	 */
	public IDateTime getDataDok() {
		return getDateTime("DataDok");
	}
	
	/**
	 * Metoda ustawia NrDok.
	 * @param nNrDok - numer dokumentu.
	 */
	public void setNrDok(String nNrDok) {
		setString("NrDok", nNrDok);
	}
	
	/**
	 * Metoda zwraca NrDok.
	 * @return NrDok - numer dokumentu.
	 */
	public String getNrDok() {
		return getString("NrDok");
	}
	
	/**
	 * Metoda ustawia kod zgrzewki.
	 * @param nKodZgrzewki - kod zgrzewki.
	 */
	public void setKodZgrzewki(String nKodZgrzewki) {
		setString("KodZgrzewki", nKodZgrzewki);
	}
	
	/**
	 * Metoda zwraca kod zgrzewki.
	 * @return Kod zgrzewki.
	 */
	public String getKodZgrzewki() {
		return getString("KodZgrzewki"); 
	}
	
	/**
	 * Metoda ustawia IleWZgrzewce.
	 * @param nIleWZgrzewce
	 */
	public void setIleWZgrzewce(INumber nIleWZgrzewce) {
		setDecimal("IleWZgrzewce", nIleWZgrzewce);
	}
	
	/**
	 * Metoda zwraca IleWZgrzewce.
	 * @return
	 */
	public INumber getIleWZgrzewce() {
		return getDecimal("IleWZgrzewce");
	}
	
	/**
	 * Metoda ustawia Zmiana.
	 * @param nZmiana - data ostatniej zmiany.
	 */
	public void setZmiana(IDateTime nZmiana) {
		setDateTime("Zmiana", nZmiana );
	}

	/**
	 * Metoda zwraca Zmiana.
	 * @return Data ostatniej zmiany.
	 */
	public IDateTime getZmiana(){
		return getDateTime("Zmiana");
	}
	
	/**
	 * Metoda koniguruje strukturę rekordu
	 * 
	 * @param val - struktura rekordu
	 */
	private void updateStructure(UdrStruct val) {
		elements = new HashMap<>();
		putString("KodSubsys", val);
		putInteger("TowId", val);
		putInteger("Domyslny", val);
		putDateTime("DataDok", val);
		// NrDok is the only field registered with the extra true flag.
		putString("NrDok", val, true);
		putString("KodZgrzewki", val);
		putDecimal("IleWZgrzewce", val);
		putDateTime("Zmiana", val);
		setChangeFlag();
	}
	
	/**
	 * Metoda przepisuje rekord do bazy danych.
	 * 
	 * @param checkExisting
	 * @param db
	 * @param chk
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExisting, ISqlDbResource db, boolean chk)
			throws ESqlDbException {
		try {
			if (checkExisting) {
				ArrayList params = prepareParams(true);
				String tSQL = "select KodSubsys from " + tblName
						+ " where KodSubsys = :dKodSubsys";

				UdrStruct defRec = null;
				if(getKodSubsys() != null)
					defRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(db,
						tSQL, params, null, false);
				if(defRec != null) {
					// The update excludes the Zmiana column, the same one the database fills on
					// insert.
					tSQL = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
					TSqlDbNamedFactory.write(db, tSQL, params, "", false);
				}else {
					params = prepareParams(false);
					tSQL = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
					TSqlDbNamedFactory.write(db, tSQL, params, "", false);
				}
			} else {
				ArrayList params = prepareParams(false);
				String tSQL = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
				TSqlDbNamedFactory.write(db, tSQL, params, "", false);
			}
			// Reached only if the write succeeded.
			clearChangeFlag();
		} finally {
			if(chk) db.release();
		}
	}
	
	
	@Override
	public Object clone() {
		Pcm72Subsys res = new Pcm72Subsys();
		super.copyTo(res.elements);
		return res;
	}
}
