/*
 * Maps rows of DwIloscParag, an amount per date, shop and report group, whose three-part key is
 * DataId, SklepId and GrupaRapId. A static flag, set by sprawdzWersjeBazy, records whether the
 * table exists. store chooses an update or an insert by looking up the full key first. Zmiana is
 * handed to the SQL builders as the timestamp field list.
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72DwIloscParag extends SqlDbTable implements Cloneable {

	private static boolean locIsExistsTable = false;
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource res, boolean release) {
		try {
			// Stores the result in a static field, so it reflects the most recently checked
			// database for every instance.
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("DwIloscParag", res, false);
		} finally {
			if (release)
				res.release();
		}
	}
	
	/**
	 * All three ids form the key, so a row matching only some of them counts as missing.
	 */
	private String[] idFlds = new String[] { "DataId", "SklepId", "GrupaRapId" };
	/**
	 * Passed as the timestamp fields to both the update and the insert builders.
	 */
	private String[] tsFlds = new String[] { "Zmiana" };
	private String tblName = "DwIloscParag";

	public Pcm72DwIloscParag() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72DwIloscParag(UdrStruct udrStruct) {
		super();
		updateStructure(udrStruct);
	}

	public void setDataId(Integer dataId) {
		setInteger("DataId", dataId);
	}

	public Integer getDataId() {
		return getInteger("DataId");
	}

	public void setSklepId(Integer sklepId) {
		setInteger("SklepId", sklepId);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	public void setGrupaRapId(Integer grupaRapId) {
		setInteger("GrupaRapId", grupaRapId);
	}

	public Integer getGrupaRapId() {
		return getInteger("GrupaRapId");
	}

	public void setIlosc(INumber ilosc) {
		setDecimal("Ilosc", ilosc);
	}

	public INumber getIlosc() {
		return getDecimal("Ilosc");
	}

	public void setZmiana(IDateTime zmiana) {
		setDateTime("Zmiana", zmiana);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}

	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<String, TableElement>();

		putInteger("DataId", udrStruct);
		putInteger("SklepId", udrStruct);
		putInteger("GrupaRapId", udrStruct);
		putDecimal("Ilosc", udrStruct);
		putDateTime("Zmiana", udrStruct);

		super.setChangeFlag();
	}

	public void store(boolean checkExists, ISqlDbResource res, boolean release) throws ESqlDbException {
		try {
			if (checkExists) {
				ArrayList params = prepareParams(true);

				String sql = "select DataId from " + tblName
						+ " where DataId = :dDataId and SklepId = :dSklepId and GrupaRapId = :dGrupaRapId";

				UdrStruct row = null;
				// The lookup runs only when all three keys are set. If any is null, the row counts
				// as missing and is inserted.
				if (getDataId() != null && getSklepId() != null && getGrupaRapId() != null) {
					row = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false);
				}

				boolean exists = (row != null);

				if (exists) {
					TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tblName, idFlds, tsFlds), params, "",
							false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
					// Parameters are rebuilt with false for the insert, replacing the list built
					// with true for the lookup.
					params = prepareParams(false);
					TSqlDbNamedFactory.write(res, sql, params, "", false);
				}
			} else {
				String sql = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(res, sql, params, "", false);
			}
			clearChangeFlag();
		} finally {
			if (release)
				res.release();
		}
	}

	@Override
	public Object clone() {
		Pcm72DwIloscParag result = new Pcm72DwIloscParag();
		super.copyTo(result.elements);
		return result;
	}
}
