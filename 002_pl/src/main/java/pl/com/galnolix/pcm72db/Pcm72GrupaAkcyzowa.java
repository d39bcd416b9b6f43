/*
 * Maps rows of the GrupaAkcyzowa table to records held in the inherited named-element map. The
 * class can look up a local id by its central id and can insert or update a record. A static flag
 * set by sprawdzWersjeBazy records whether the table exists. Unlike the other tables' existence
 * checks, it does not change which fields a record has.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72GrupaAkcyzowa extends SqlDbTable implements Cloneable {

	private static boolean locIsExistsTable;
	static {
		locIsExistsTable = false;
	}

	/**
	 * idFlds is the key used by the update builder and skipped by the insert builder; getDateFlds
	 * is the list passed with it to both.
	 */
	private String[] idFlds = { "GrAkcId" };
	private String[] getDateFlds = { "Zmiana" };

	private static String tblName = "GrupaAkcyzowa";

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * The release decision is handed to checkIfTableExists through relRsrc, since nothing else
	 * here uses the resource.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource rsrc, boolean relRsrc) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rsrc, relRsrc);
	}

	/**
	 * Returns the local GrAkcId of the row whose CentrGrAkcId matches, or null. It also returns
	 * null when a database or UDR error occurs; that error is only printed.
	 */
	public static Integer checkByCentrId(ISqlDbResource rsrc, Integer centrGrAkcId, boolean relRsrc) {
		Integer result = null;
		try {
			String sql = "select * from GrupaAkcyzowa " + "where CentrGrAkcId = :dCentrGrAkcId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrGrAkcId", centrGrAkcId));

			UdrStruct united = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
			if (united != null) {
				Object keyObj = (Object) united.getFieldIntegerValue("GrAkcId");
				result = UdrFactory.getKeyIdAsInt(keyObj);
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			if (relRsrc)
				rsrc.release();
		}

		return result;
	}

	// Konstruktory --------------------------------------------------------------

	public Pcm72GrupaAkcyzowa() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72GrupaAkcyzowa(UdrStruct strukturaBazowa) {
		updateStructure(strukturaBazowa);
	}

	// Dostęp do pól klasy -------------------------------------------------------

	public void setGrAkcId(Integer aGrAkcId) {
		setInteger("GrAkcId", aGrAkcId);
	}

	public Integer getGrAkcId() {
		return getInteger("GrAkcId");
	}

	public void setKod(String aKod) {
		setString("Kod", aKod);
	}

	public String getKod() {
		return getString("Kod");
	}

	public void setNazwa(String aNazwa) {
		setString("Nazwa", aNazwa);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setAkcJM(String aAkcJM) {
		setString("AkcJM", aAkcJM);
	}

	public String getAkcJM() {
		return getString("AkcJM");
	}

	public void setOpcjeWzoru(String aOpcjeWzoru) {
		setString("OpcjeWzoru", aOpcjeWzoru);
	}

	public String getOpcjeWzoru() {
		return getString("OpcjeWzoru");
	}

	public void setPrefiksyCN(String aPrefiksyCN) {
		setString("PrefiksyCN", aPrefiksyCN);
	}

	public String getPrefiksyCN() {
		return getString("PrefiksyCN");
	}

	public void setOpis(String aOpis) {
		setString("Opis", aOpis);
	}

	public String getOpis() {
		return getString("Opis");
	}

	public void setCentrGrAkcId(Integer aCentrGrAkcId) {
		setInteger("CentrGrAkcId", aCentrGrAkcId);
	}

	public Integer getCentrGrAkcId() {
		return getInteger("CentrGrAkcId");
	}

	public void setDodJM(String aDodJM) {
		setString("DodJM", aDodJM);
	}

	public String getDodJM() {
		return getString("DodJM");
	}

	public INumber getIleDodJMWAkcJM() {
		return getDecimal("IleDodJMWAkcJM");
	}

	public void setIleDodJMWAkcJM(INumber aIleDodJMWAkcJM) {
		setDecimal("IleDodJMWAkcJM", aIleDodJMWAkcJM);
	}

	public void setZmiana(IDateTime aZmiana) {
		setDateTime("Zmiana", aZmiana);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}

	// Aktualizacja struktury
	// ----------------------------------------------------------

	private void updateStructure(UdrStruct strukturaBazowa) {
		// The element map is rebuilt from scratch from the base struct, and the record is then
		// flagged as changed so that store has something to write.
		elements = new HashMap<String, TableElement>();
		putInteger("GrAkcId", strukturaBazowa);
		putString("Kod", strukturaBazowa);
		putString("Nazwa", strukturaBazowa);
		putString("AkcJM", strukturaBazowa);
		putString("OpcjeWzoru", strukturaBazowa);
		putString("PrefiksyCN", strukturaBazowa);
		putString("Opis", strukturaBazowa);
		putInteger("CentrGrAkcId", strukturaBazowa);
		putDate("Zmiana", strukturaBazowa);
		putString("DodJM", strukturaBazowa);
		putDecimal("IleDodJMWAkcJM", strukturaBazowa);
		super.setChangeFlag();
	}

	// Zapis do bazy ch-r --------------------------------------------------------

	public void store(boolean checkExisting, ISqlDbResource rsrc, boolean relRsrc) throws ESqlDbException {
		int iResult;
		try {
			if (checkExisting) {
				ArrayList params = prepareParams(true);
				boolean isExisting = false;
				String sql = "select GrAkcId from " + tblName + " where GrAkcId = :dGrAkcId";
				if (getGrAkcId() != null) {
					UdrStruct results = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
					if (results != null)
						isExisting = true;
				}
				if (isExisting) {
					String updateSql = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
					TSqlDbNamedFactory.write(rsrc, updateSql, params, "", false);
				} else {
					String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
					iResult = TSqlDbNamedFactory.write(rsrc, insertSql, prepareParams(false),
							rsrc.getLastAddedIdSql(), false);
					// The generated id is kept only when the write returned something other than
					// -1 and GrAkcId had not been set by the caller.
					if (iResult != -1)
						if (getGrAkcId() == null)
							setGrAkcId(iResult);
				}
			} else {
				String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
				iResult = TSqlDbNamedFactory.write(rsrc, insertSql, prepareParams(false),
						rsrc.getLastAddedIdSql(), false);
				if (iResult != -1)
					if (getGrAkcId() == null)
						setGrAkcId(iResult);
			}
			// Runs only after a successful write. On an exception the change flag stays set, while
			// the finally block still releases the resource when relRsrc is true.
			clearChangeFlag();
		} finally {
			if (relRsrc)
				rsrc.release();
		}
	}

	// Pobranie jako TudrStruct
	// ----------------------------------------------------------

	public UdrStruct asUdr() {
		// Passes false to toUdr.
		return super.toUdr(false);
	}

	@Override
	public Object clone() {
		// Builds an empty-structured record, then copies this record's elements into it through
		// copyTo.
		Pcm72GrupaAkcyzowa result = new Pcm72GrupaAkcyzowa();
		super.copyTo(result.elements);
		return result;
	}
}
