/*
 * Maps rows of the Wzorzec table to a record object, and offers static helpers that query or
 * delete rows. checkOptionalFields reads the table's column list and sets static flags shared by
 * every instance. It has to run before records are built, because updateStructure adds an optional
 * field only when its flag is set. While a flag is off, the matching getter returns null and the
 * setter does nothing. Reads pass through a row converter keyed on WzId, and store chooses between
 * update and insert and writes a generated key back into WzId.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Wzorzec extends SqlDbTable
implements Cloneable {
	
	public static final int twReceptura = 0;
	public static final int twPrzesuniecie = 1;
	public static final int twProdukcja = 2;
	public static final int twZbiorcza = 3;
	
	/**
	 * These flags are set only by checkOptionalFields and nothing here resets them to false. Being
	 * static, one column check applies to every instance created afterwards.
	 */
	private static boolean locIsFieldAutomatyczny = false;
	private static boolean locIsFieldParam1 = false;
	private static boolean locIsFieldParam2 = false;
	private static boolean locIsFieldGrupGen = false;
	private static boolean locIsFieldOpis = false;
	
	/**
	 * Used as the key columns in the update statement and as the identity columns left out of the
	 * insert statement.
	 */
	private static String[] idFlds = {"WzId"};
	private static String tblName = "Wzorzec";
	
	/**
	 * Reduces each source row to a single INTEGER column, WzId, at position 0.
	 */
	private static class TWzUdrRowConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap res = UdrFactory.createColumnMap();
			res.put("WzId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return res;
		}

		@Override
		public Object[] convertRow(UdrColumnMap targetColumnMap,
				Object[] sourceData) throws UdrException {
			Object[] rowData = new Object[1];
			// Finds where WzId sits in the source row through the target map, then converts that
			// value with getKeyIdAsInt.
			rowData[0] = UdrFactory.getKeyIdAsInt(sourceData[targetColumnMap.get("WzId").getColumnNumber()]);
			return rowData;
		}
		
	}
	
	/**
	 * Returns the WzId of every row whose CentrWzId is set. Repeated ids collapse in the set, and
	 * the set is empty when no row matches. Any failure is rethrown as an Exception with the same
	 * message.
	 */
	public static HashSet<Integer> wczytajWzorceCentralne(ISqlDbResource res
			, boolean releaseRes) throws Exception {
		try {
			String sql = "select WzId from Wzorzec where "
					+ "CentrWzId is not null";
			HashSet<Integer> ret = new HashSet<Integer>();
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql
					, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			while (iter.next()) {
				ret.add(UdrFactory.getKeyIdAsInt(iter.getCurrentValue().getFieldObjectValue("WzId")));
			}
			iter.close();
			return ret;
		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (releaseRes) {
				res.release();
			}
		}
	}
	
	/**
	 * Deletes the PozWz rows with this WzId first, then the Wzorzec row, both under one
	 * transaction. A transaction is started only if none is active. An outer transaction is left
	 * for the caller to commit or roll back, even when this method fails.
	 */
	public static void usunWzorzec(ISqlDbResource res, int wzId, boolean releaseRes) 
			throws Exception {
		boolean transStarted = false;
		try {
			String sql = "delete from PozWz where WzId = :dWzId";
			String sqlT = "delete from Wzorzec where WzId = :dWzId";
			ArrayList<ISqlDbStatementNamedParam> prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add(TSqlDbNamedFactory.createParam("dWzId", wzId));
			if (!res.isInTransaction()) {
				res.startTransaction();
				transStarted = true;
			}
			TSqlDbNamedFactory.write(res, sql, prms, "", false);
			prms.clear();
			prms.add(TSqlDbNamedFactory.createParam("dWzId", wzId));
			TSqlDbNamedFactory.write(res, sqlT, prms, "", false);
			if (transStarted) res.commitTransaction();
		} catch (Throwable t) {
			if (transStarted) res.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		} finally {
			if (releaseRes) {
				res.release();
			}
		}
	}

	/**
	 * The names are compared in lower case, so this relies on the returned column list being lower
	 * case. SQL errors are printed and swallowed, which leaves the flags unchanged and the
	 * optional fields hidden.
	 */
	public static void checkOptionalFields(ISqlDbResource res, boolean releaseRes) {
		try {
			HashSet<String> cols = TSqlDbNamedFactory.readColumnListForTable(res
					, "Wzorzec", false);
			if (cols.contains("automatyczny")) {
				locIsFieldAutomatyczny = true;
			}
			if (cols.contains("param1")) {
				locIsFieldParam1 = true;
			}
			if (cols.contains("param2")) {
				locIsFieldParam2 = true;
			}
			if (cols.contains("grupgen")) {
				locIsFieldGrupGen = true;
			}
			if (cols.contains("opis")) {
				locIsFieldOpis = true;
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (releaseRes) {
				res.release();
			}
		}
	}
	
	/**
	 * Starts from an empty TBasicUdrStruct, so every field begins without a value taken from a
	 * database row.
	 */
	public Pcm72Wzorzec() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72Wzorzec(UdrStruct strct) {
		super();
		updateStructure(strct);
	}
	
	public void setWzId(Integer value) {
		setInteger("WzId", value);
	}
	
	public Integer getWzId() {
		return getInteger("WzId");
	}
	
	public void setTypWzorca(int value) {
		setInteger("TypWzorca", value);
	}
	
	public int getTypWzorca() {
		return getInteger("TypWzorca");
	}
	
	public void setNazwa(String value) {
		setString("Nazwa", value);
	}
	
	public String getNazwa() {
		return getString("Nazwa");
	}
	
	public void setCentrWzId(Integer value) {
		setInteger("CentrWzId", value);
	}
	
	public Integer getCentrWzId() {
		return getInteger("CentrWzId");
	}
	
	/**
	 * When the column was not detected, the value is silently dropped. The optional setters below
	 * follow the same rule.
	 */
	public void setAutomatyczny(Integer value) {
		if (locIsFieldAutomatyczny) {
			setInteger("Automatyczny", value);
		}
	}
	
	public Integer getAutomatyczny() {
		if (!locIsFieldAutomatyczny) {
			return null;
		}
		return getInteger("Automatyczny");
	}
	
	public void setParam1(INumber value) {
		if (locIsFieldParam1) {
			setDecimal("Param1", value);
		}
	}
	
	public INumber getParam1() {
		if (!locIsFieldParam1) {
			return null;
		}
		return getDecimal("Param1");
	}
	
	public void setParam2(INumber value) {
		if (locIsFieldParam2) {
			setDecimal("Param2", value);
		}
	}
	
	public INumber getParam2() {
		if (!locIsFieldParam2) {
			return null;
		}
		return getDecimal("Param2");
	}
	
	public void setGrupGen(Integer value) {
		if (locIsFieldGrupGen) {
			setInteger("GrupGen", value);
		}
	}
	
	public Integer getGrupGen() {
		if (!locIsFieldGrupGen) {
			return null;
		}
		return getInteger("GrupGen");
	}
	
	public void setOpis(String value) {
		if (locIsFieldOpis) {
			setString("Opis", value);
		}
	}
	
	public String getOpis() {
		if (!locIsFieldOpis) {
			return null;
		}
		return getString("Opis");
	}
	
	/**
	 * Replaces the element map, then copies the four fixed fields and each detected optional field
	 * from parent. Setting the change flag marks the record as modified until store clears it.
	 */
	private void updateStructure(UdrStruct parent) {
		this.elements = new HashMap<>();
		this.putInteger("WzId", parent);
		this.putInteger("TypWzorca", parent);
		this.putString("Nazwa", parent);
		this.putInteger("CentrWzId", parent);
		if (locIsFieldAutomatyczny) {
			putInteger("Automatyczny", parent);
		}
		if (locIsFieldParam1) {
			putDecimal("Param1", parent);
		}
		if (locIsFieldParam2) {
			putDecimal("Param2", parent);
		}
		if (locIsFieldGrupGen) {
			putInteger("GrupGen", parent);
		}
		if (locIsFieldOpis) {
			putString("Opis", parent);
		}
		super.setChangeFlag();
	}
	
    /**
     * Returns the WzId of the row whose CentrWzId matches, or null. SQL and UDR errors are
     * swallowed, so null can also mean the lookup failed.
     */
    public static Integer checkByCentrId( ISqlDbResource dres, Integer centrId, boolean closeDres ) {
        Integer recordId = null;
        try {
            // przygotuj zapytanie do bazy 
            String sql = "select * from " + tblName
                       + " where CentrWzId = :dCentrWzId";
            // przygotuj parametry
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add( TSqlDbNamedFactory.createParam("dCentrWzId", centrId ) );
            // poszukaj rekordu
            UdrStruct retStruct = 
            		TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, new TWzUdrRowConverter(), false );            
            // jesli znaleziono ...
            if (retStruct != null) {
            	// ... odczytaj identyfikator
               recordId = retStruct.getFieldIntegerValue( "WzId" );
            }
        }
        catch ( ESqlDbException ex ) {
        }
        catch ( UdrException ex ) {
        }
        finally {
            if ( closeDres )
            	dres.release();
        } 
        return recordId;
    }

	/**
	 * Runs the same query as checkByCentrId but wraps the converted struct in a record. It returns
	 * null when no row matches and rethrows errors as Exception.
	 */
	public static Pcm72Wzorzec readByCentrId(ISqlDbResource res
			, Integer centrId, boolean releaseRes) throws Exception {
		Pcm72Wzorzec ret = null;
		try {
			String sql = "select * from "+tblName+" where CentrWzId = :dCentrWzId";
			ArrayList<ISqlDbStatementNamedParam> pars = TSqlDbNamedFactory.createEmptyParamList();
			pars.add(TSqlDbNamedFactory.createParam("dCentrWzId", centrId));
			UdrStruct rd = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql
					, pars, new TWzUdrRowConverter(), false);
			if (rd != null) {
				ret = new Pcm72Wzorzec(rd);
			}
			return ret;
		} catch (Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if (releaseRes) {
				res.release();
			}
		}
	}
	
	/**
	 * With keepIds and a non-null WzId, the row is first looked up by WzId: if found it is
	 * updated, otherwise it is inserted. In every other case it is inserted, with the identity
	 * column skipped. For example, keepIds true with WzId 15 absent from the table inserts, and
	 * WzId becomes the id returned by getLastAddedIdSql. The change flag is cleared only if the
	 * write succeeds.
	 */
	public void store(boolean keepIds, ISqlDbResource res, boolean releaseRes) throws ESqlDbException {
		try {
			if (keepIds) {
				ArrayList<ISqlDbStatementNamedParam> pars = prepareParams(true);
				String sql;
				boolean wildUpdate = false;
				sql = "select WzId from "+tblName+" where WzId = :dWzId";
				if (this.getWzId() != null) {
					UdrStruct rd = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, pars, null, false);
					if (rd != null) {
						wildUpdate = true;
					}
				}
				if (wildUpdate) {
					sql = prepareUpdateSql(true, tblName, idFlds
							, new String[0]);
					TSqlDbNamedFactory.write(res, sql, pars, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(tblName
							, new String[0]
							, idFlds);
					int id = TSqlDbNamedFactory.write(res, sql
							, prepareParams(false), res.getLastAddedIdSql(), false);
					// A result of -1 is treated as no id returned, so the current WzId is kept.
					if (id != -1) setWzId(id);
				}
			} else {
				String sql = prepareInsertSqlSkipIdentityFields(tblName
						, new String[0]
						, idFlds);
				int id = TSqlDbNamedFactory.write(res, sql
						, prepareParams(false), res.getLastAddedIdSql(), false);
				if (id != -1) setWzId(id);
			}
			clearChangeFlag();
		} finally {
			if (releaseRes) res.release();
		}
	}
	
	/**
	 * Builds a fresh record with the current column layout and copies this record's element values
	 * into it.
	 */
	@Override
	public Object clone() {
		Pcm72Wzorzec ret = new Pcm72Wzorzec();
		super.copyTo(ret.elements);
		return ret;
	}
	
}
