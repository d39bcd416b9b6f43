/*
 * Maps one row of the Kraj table (KrajId, WalId, Kod, Nazwa and an optional Aktywny column) onto
 * the field map inherited from SqlDbTable. Static finders load a row by id or by code, and store
 * inserts or updates it. Whether Aktywny exists is a static flag shared by all instances.
 * checkOptionalFields must run before entities are built, because updateStructure adds the Aktywny
 * field only when the flag is already set.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
* Base table class for Kraj table.<br>
**/
public class Pcm72Kraj extends SqlDbTable implements Cloneable {
	/**
	 * Only ever switched from false to true; a failed check leaves it as it was.
	 */
	private static boolean locIsFieldAktywny = false;

	private static String[] idFlds = new String[]{
		"KrajId" // PK
	};
	private static String tblName = "Kraj";

	/**
	* Checks for fields that may not be present in database schema.
	**/
	public static void checkOptionalFields(ISqlDbResource sqldbrc, boolean closeRc) {
		try{
			// Matches the exact string "aktywny", so it relies on the column list reporting the
			// name in that case.
			if (TSqlDbNamedFactory.readColumnListForTable(sqldbrc, tblName, false).contains("aktywny")) {
				locIsFieldAktywny = true;
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (closeRc) {
				sqldbrc.release();
			}
		}
	}

	/**
	* Create an entity with no backing data.
	**/
	public Pcm72Kraj(){
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	* Create an entity from SqlDbTable udr representation.
	**/
	public Pcm72Kraj(UdrStruct decodeStruct){
		super();
		updateStructure(decodeStruct);
	}

	public void setKrajId(Integer value){
		setInteger("KrajId", value);
	}

	public Integer getKrajId(){
		return getInteger("KrajId");
	}

	public void setWalId(Integer value){
		setInteger("WalId", value);
	}

	public Integer getWalId(){
		return getInteger("WalId");
	}

	public void setKod(String value){
		setString("Kod", value);
	}

	public String getKod(){
		return getString("Kod");
	}

	public void setNazwa(String value){
		setString("Nazwa", value);
	}

	public String getNazwa(){
		return getString("Nazwa");
	}

	/**
	* Setter - ignored when the column is absent; null is stored as 1.
	**/
	public void setAktywny(Integer value){
		if (!locIsFieldAktywny) {
			return;
		}
		// For example, setAktywny(null) stores 1, the same default that the getter and store use.
		if (value == null) {
			value = 1;
		}
		setInteger("Aktywny", value);
	}

	/**
	* Getter - returns 1 when the column is absent or empty.
	**/
	public Integer getAktywny(){
		if (!locIsFieldAktywny) {
			return 1;
		}
		if (isNull("Aktywny")) {
			return 1;
		} else {
			return getInteger("Aktywny");
		}
	}

	/**
	* Updates internal structures for entity.
	**/
	private void updateStructure(UdrStruct src){
		// Rebuilding elements discards earlier values. Each put copies the named field from src,
		// and the change flag is then set; store clears it after a successful write.
		elements = new HashMap<>();
		putInteger("KrajId", src);
		putInteger("WalId", src);
		putString("Kod", src);
		putString("Nazwa", src);
		if (locIsFieldAktywny) {
			putInteger("Aktywny", src);
		}
		super.setChangeFlag();
	}

	/**
	* Returns UdrStructure for SqlDbTable.
	**/
	public UdrStruct asUdr(){
		return super.toUdr(false);
	}

	/**
	 * Returns null when no row has the given KrajId; closeRc is passed on to the read.
	 */
	public static Pcm72Kraj wczytaj(ISqlDbResource rc, int aKrajId, boolean closeRc) throws ESqlDbException{
		Pcm72Kraj retCls = null;
		String qry;
		qry = "select * from " + tblName + " where KrajId = :dKrajId";

		ArrayList qryPar = TSqlDbNamedFactory.createEmptyParamList();
		qryPar.add(TSqlDbNamedFactory.createParam("dKrajId", aKrajId));

		UdrStruct dataSet = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, qry, qryPar, null, closeRc);
		if (dataSet != null) {
			retCls = new Pcm72Kraj(dataSet);
		}
		return retCls;
	}

	public static Pcm72Kraj wczytajPoKodzie(ISqlDbResource rc, String aKod, boolean closeRc) throws ESqlDbException{
		Pcm72Kraj retCls = null;
		String qry;
		// Ordering by KrajId keeps the row order stable when several rows share the same code.
		qry = "select * from " + tblName + " where Kod = :dKod order by KrajId";

		ArrayList qryPar = TSqlDbNamedFactory.createEmptyParamList();
		qryPar.add(TSqlDbNamedFactory.createParam("dKod", aKod));

		UdrStruct dataSet = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, qry, qryPar, null, closeRc);
		if (dataSet != null) {
			retCls = new Pcm72Kraj(dataSet);
		}
		return retCls;
	}

	/**
	* Stores an entity in database.
	**/
	public void store(boolean isLookup, ISqlDbResource rc, boolean closeRc) throws ESqlDbException {
		try {
			// A missing Aktywny is set to 1 before parameters are built, so the column is not
			// written as null.
			if (locIsFieldAktywny) {
				if (isNull("Aktywny")) {
					setAktywny(1);
				}
			}
			if (isLookup) {
				String qry;
				boolean exists;

				// One parameter list serves both the existence query and, if the row exists, the
				// update. The insert branch rebuilds it with prepareParams(false).
				ArrayList qryPar = prepareParams(true);
				qry = "select KrajId from " + tblName + " where KrajId = :dKrajId";
				UdrStruct dataSet = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, qry, qryPar, null, false);
				exists = (dataSet != null);

				if (exists) {
					qry = prepareUpdateSql(true, tblName, idFlds, new String[] {});
					TSqlDbNamedFactory.write(rc, qry, qryPar, "", false);
				} else {
					qry = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
					qryPar = prepareParams(false);
					TSqlDbNamedFactory.write(rc, qry, qryPar, "", false);
				}
			} else {
				// Without lookup the row is always inserted, with no existence check.
				String qry;
				qry = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
				ArrayList qryPar = prepareParams(false);
				TSqlDbNamedFactory.write(rc, qry, qryPar, "", false);
			}
			// Reached only if the write returned normally; an exception leaves the change flag
			// set.
			clearChangeFlag();
		} finally {
			if (closeRc) {
				rc.release();
			}
		}
	}

	/**
	* Creates a copy of the entity.
	**/
	@Override
	public Object clone(){
		// Starts from an empty entity and copies the field map into it.
		Pcm72Kraj retEntity = new Pcm72Kraj();
		super.copyTo(retEntity.elements);
		return retEntity;
	}

}
