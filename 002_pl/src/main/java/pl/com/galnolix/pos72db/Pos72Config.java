/*
 * Keeps string settings in the Config table, keyed by ParamGroup and ParamName, where a value
 * longer than 255 characters is cut into chunks saved as separate rows numbered by Ordinal.
 * writeParam compares the new chunks with the rows already stored, writes only those that differ
 * through an instance's store, and deletes ordinals that are no longer needed. readParam joins the
 * chunks back together in Ordinal order. An instance holds one row as a field map built by
 * updateStructure, and store chooses between update and insert by looking the row up on the full
 * three-column key. Every static method releases the database resource in its finally block when
 * mustRelease is true.
 */
package pl.com.galnolix.pos72db;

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
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72Config extends SqlDbTable implements Cloneable {

	/**
	 * Passed as the timestamp-column list to the insert and update SQL builders used by store.
	 */
	private String tsFlds[] = new String[] {
			"LastUpdate" };

	/**
	 * Composite key of a row; store's update selects the row by these columns, and the same three
	 * columns appear in the existence check and in delete.
	 */
	private String idFlds[] = new String[] {
			"ParamGroup", "ParamName", "Ordinal"
	};
	
	private String tableName = "Config";

	/**
	 * Returns ceil(length / n) pieces of at most n characters each. For a 600-character string and
	 * n = 255, the quotient is 2 and the remainder 90, which gives 3 pieces covering [0,255),
	 * [255,510) and [510,600). An empty string yields an empty array, and str must not be null.
	 */
	public static String[] splitStringToTab(String str, int n) {
		INumber inStrLen = TNumbersFactory.createNumber(str.length());
		INumber[] lenTab = inStrLen
				.divideAndRemainder(TNumbersFactory.createNumber(n));
		int lenTabSize = lenTab[0].asInt() + (lenTab[1].asInt() != 0 ? 1 : 0);
		String[] resultStr = new String[lenTabSize];
		for (int i = 0; i < lenTabSize; i++) {
			int fromIndex = i * n;
			int toIndex = fromIndex + n;
			// Because the piece count keeps every start index below the length, only the end index
			// of the last piece ever needs clamping.
			resultStr[i] = str.substring(fromIndex > str.length() ? str.length()
					: fromIndex, toIndex > str.length() ? str.length() : toIndex);
		}
		return resultStr;
	}

	/**
	 * Removes the single chunk row identified by the full key; any failure is rethrown as a plain
	 * Exception with the original as its cause.
	 */
	public static void delete(final ISqlDbResource dbRes,
			String aParamGroup,
			String aParamName,
			int aOrdinal,
			boolean mustRelease) throws Exception {
		try {
			String sql = "delete from Config where ParamGroup = :dParamGroup and ParamName = :dParamName and Ordinal = :dOrdinal";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dParamGroup",
					aParamGroup));
			params.add(TSqlDbNamedFactory.createParam("dParamName", aParamName));
			params.add(TSqlDbNamedFactory.createParam("dOrdinal", aOrdinal));

			TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
		} catch (Throwable th) {
			throw new Exception(th.getMessage(),th);
		} finally {
			if (mustRelease)
				dbRes.release();
		}
	}

	/**
	 * Removes every chunk row of one parameter, whatever its Ordinal.
	 */
	public static void usunCalyParam(final ISqlDbResource dbRes,
			String aParamGroup, String aParamName,
			boolean mustRelease) throws Exception {
		try {
			String sql = "delete from Config where ParamGroup = :dParamGroup and ParamName = :dParamName";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dParamGroup",
					aParamGroup));
			params.add(TSqlDbNamedFactory.createParam("dParamName", aParamName));

			TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
		} catch (Throwable th) {
			throw new Exception(th.getMessage(),th);
		} finally {
			if (mustRelease)
				dbRes.release();
		}
	}

	public static void writeParam(final ISqlDbResource dbRes,
			String aParamGroup, String aParamName, String aParamValue,
			boolean mustRelease) throws Exception {
		HashMap<Integer, String> prmTmpOridnalsMap = new HashMap<>();
		// True only when this call opened the transaction itself; then this method commits or
		// rolls back, otherwise the caller's transaction stays in charge.
		boolean externalTrans = false;
		try {
			if(!dbRes.isInTransaction()){
				dbRes.startTransaction();
				externalTrans = true;
			}
			
			// Wczytamy istniejace wartosci i ich ordinale
			String sql = "select * from Config where ParamGroup = :dParamGroup and ParamName = :dParamName";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dParamGroup",
					aParamGroup));
			params.add(TSqlDbNamedFactory.createParam("dParamName", aParamName));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, params, null,
					false);
			// Collects the stored chunks as Ordinal -> value, so each new chunk can be compared
			// against it and any old ordinal left unused can be found afterwards.
			while(it.next()){
				int oridnal = it.getCurrentValue().getFieldIntegerValue("Ordinal");
				String paramValue = it.getCurrentValue().getFieldStringValue("ParamValue");
				prmTmpOridnalsMap.put(oridnal, paramValue);
			}
			it.close();
			
			// Obliczamy liczbe porcji dla zapisu podzielonej wartosci
			String[] prmValTab = splitStringToTab(aParamValue, 255);
			// Zapiszemy nowe wartosci
			for (int i = 0; i < prmValTab.length; i++) {
				// For chunk i, the map gives null when no row exists yet, so equals fails and
				// store inserts it; an unchanged chunk is never written. Each visited ordinal is
				// removed from the map whether or not it was written.
				Pos72Config prm = new Pos72Config();
				prm.setParamGroup(aParamGroup);
				prm.setParamName(aParamName);
				prm.setOrdinal(i);
				prm.setParamValue(prmValTab[i]);
				// Jesli istnieje wpis dla takich parametrow to sprawdz czy
				// zmianilo sie pole wartosc
				if (!prm.getParamValue().equals(prmTmpOridnalsMap.get(new Integer(i))))
					// jesli tak to zmianimy wpis, przy okazji spradzamy czy
					// konfiguracja zmianila sie pod wzgledem wartosci
					prm.store(true, dbRes, false);
				// Wywal sprawdzona mapke tyle co nas obchodzi to pominieta
				prmTmpOridnalsMap.remove(new Integer(i));
			}
			
			// Jesli cos zostalo w mapie to, znaczy ze nie naleza do nowoo zapisywanego parametru
			// do sqldb wiec usuwamy
			for (Integer ordinal : prmTmpOridnalsMap.keySet()) {
				// What remains are ordinals at or beyond the new chunk count. A value stored as 3
				// chunks and rewritten as 1 leaves ordinals 1 and 2 here, and both are deleted. An
				// empty new value yields no chunks, so all of its rows go.
				delete(dbRes, aParamGroup, aParamName, ordinal, false);
			}
			
			if (externalTrans)
				dbRes.commitTransaction();
		} catch (Throwable th) {
			// Rollback happens only for a transaction opened here; inside a caller's transaction
			// the error just propagates.
			if (externalTrans)
				dbRes.rollbackTransaction();
			throw new Exception(th.getMessage(),th);
		} finally {
			if (mustRelease)
				dbRes.release();
		}
	}

	/**
	 * Returns null when the parameter has no rows; otherwise returns the chunks joined in Ordinal
	 * order and trimmed, so leading and trailing whitespace of the stored value is lost.
	 */
	public static String readParam(final ISqlDbResource dbRes,
			String aParamGroup, String aParamName,
			boolean mustRelease) throws Exception {
		// Wczytamy istniejace wartosci i ich ordinale
		String resultStr = null;
		try {
			String sql = "select * from Config where ParamGroup = :dParamGroup and ParamName = :dParamName order by Ordinal";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dParamGroup",
					aParamGroup));
			params.add(TSqlDbNamedFactory.createParam("dParamName", aParamName));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, params, null,
					false);
			while(it.next()){
				if (resultStr == null) {
					resultStr = "";
				}
				resultStr = resultStr
						+ it.getCurrentValue().getFieldStringValue("ParamValue");
			}
			it.close();
			if (resultStr != null)
				resultStr = resultStr.trim();
		} catch (Throwable th) {
			throw new Exception(th.getMessage(),th);
		} finally {
			if (mustRelease)
				dbRes.release();
		}
		return resultStr;
	}

	/**
	 * Returns the distinct parameter names of a group as map keys, each with an empty string
	 * value; a group with no rows gives an empty map.
	 */
	public static HashMap<String, String> wczytajMapeNazwParamZGrupy(
			final ISqlDbResource dbRes, String aParamGroup,
			boolean mustRelease) throws Exception {
		HashMap<String, String> resultMap = new HashMap<>();
		try {
			String sql = "select distinct ParamName from Config where ParamGroup = :dParamGroup";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dParamGroup",
					aParamGroup));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, params, null, false);
			while(it.next()){
				resultMap.put(it.getCurrentValue().getFieldStringValue("ParamName"), "");
			}
			it.close();
		} catch (Throwable th) {
			throw new Exception(th.getMessage(),th);
		} finally {
			if (mustRelease)
				dbRes.release();
		}
		return resultMap;
	}
		
	
	/**
	 * Starts from an empty structure, so all five fields exist but hold no values.
	 */
	public Pos72Config()
	{
		UdrStruct struktura = new TBasicUdrStruct();
		updateStructure(struktura);
	}


	public Pos72Config(UdrStruct struktura) {
		updateStructure(struktura);
	}
	
	public void setParamGroup(String value) {
		setString("ParamGroup", value);
	}
	
	public String getParamGroup() {
		return getString("ParamGroup");
	}
	
	public void setParamName(String value) {
		setString("ParamName", value);
	}
	
	public String getParamName() {
		return getString("ParamName");
	}
	
	public void setOrdinal(int value) {
		setInteger("Ordinal", value);
	}
	
	public int getOrdinal() {
		return getInteger("Ordinal");
	}
	
	public void setParamValue(String value) {
		setString("ParamValue", value);
	}
	
	public String getParamValue() {
		return getString("ParamValue");
	}
	
	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}
	
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}
	
	/**
	 * Replaces the field map with the five Config columns taken from struktura and marks the
	 * object as changed.
	 */
	private void updateStructure(UdrStruct struktura)
	{
		elements = new HashMap<>();	
		putString("ParamGroup", struktura);
		putString("ParamName", struktura);
		putInteger("Ordinal", struktura);
		putString("ParamValue", struktura);
		putDateTime("LastUpdate", struktura);
		super.setChangeFlag();		
	}
	
	/**
	 * With checkIfExist, the row is first looked up by all three key columns, then updated if
	 * found or inserted if not; without it, an insert is always attempted. The change flag is
	 * cleared only after the write succeeds.
	 */
	public void store(boolean checkIfExist, final ISqlDbResource dbRes, boolean mustRelease) throws ESqlDbException {
		try {
			if (checkIfExist) {
				// Do prawidlowego sprawdzenia czy wpis istnieje
				// nie wystarczy sprawdzenie sama klucza obcego do tabeli
				// w momencie gdy tabela posiada wiecej takich pol
				// wiec aby bylo to laatwe sprawdzimy czy specjalistycznie
				// skonstruowane zapytanie zwroci rekord

				// Sprobuj stowerzyc obiekt z bazy bazujac na tym co
				// przekaze
				boolean update = false;
				ArrayList params = prepareParams(true);
				String sql = "select ParamGroup from " + tableName
						+ " where ParamGroup = :dParamGroup and Ordinal = :dOrdinal and ParamName = :dParamName";
				UdrStruct udrStruct = TSqlDbNamedFactory
						.readStructOrNullWithRowConv(dbRes, sql, params, null,
								false);
				if (udrStruct != null)
					update = true; // mamy taki obiekt wiec traktuj go jak
									// zapisywany
				if (update)
					TSqlDbNamedFactory
							.write(dbRes, prepareUpdateSql(true, tableName,
									idFlds, tsFlds), params, "", false);
				else
					TSqlDbNamedFactory.write(dbRes,
							prepareInsertSql(tableName, tsFlds),
							prepareParams(false), "", false);
			} else {
				TSqlDbNamedFactory.write(dbRes,
						prepareInsertSql(tableName, tsFlds), prepareParams(false),
						"", false);
			}
			clearChangeFlag();
			
		} finally {
			if (mustRelease)
				dbRes.release();
		}

	}

	@Override
	public Object clone() {
		// Fills the new instance's own field map with this instance's values through copyTo.
		Pos72Config copy = new Pos72Config();
		super.copyTo(copy.elements);
		return copy;
	}
}
