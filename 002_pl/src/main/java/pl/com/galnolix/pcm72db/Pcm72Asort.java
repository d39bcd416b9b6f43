/*
 * Maps one row of the Asort table onto a SqlDbTable field map and offers static lookups that
 * return either an AsId or a loaded object. checkOptionalFields probes the table and sets static
 * flags for five optional columns. Those flags decide which fields updateStructure registers and
 * whether the optional getters and setters touch the map, so it must run before objects are built
 * or loaded. The lookups by CentrAsId, by name and by first row share a converter that reduces
 * each result to AsId alone. store inserts or updates the row and then clears the change flag, and
 * each static helper releases the connection in finally only when asked to.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72Asort extends SqlDbTable implements Cloneable {

	/**
	 * These flags are static, so every instance shares them. checkOptionalFields only ever sets
	 * them to true, never back to false, and each stays false until it has run.
	 */
	private static boolean locIsFieldCentrAsId = false;
	private static boolean locIsFieldUkrytyNaPanelach = false;
	private static boolean locIsFieldUkrytyNaBonowniku = false;
	private static boolean locIsFieldBezAutoEtykiet = false;
	private static boolean locIsFieldParam1 = false;

	/**
	 * Key column list handed to the update and insert SQL builders in store.
	 */
	private String[] idFlds = new String[] { "AsId" };
	private String tblName = "Asort";

	/**
	 * Konwerter wiersza : pozostawia tylko kolumne AsId
	 */
	private static class TAsIdUdrRowConverter implements UdrRowConverter {
		/**
		 * Replaces whatever columns the query returned with a one-entry map, AsId at position 0 as
		 * INTEGER, which matches the one-element array that convertRow builds.
		 */
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
			UdrColumnMap newMap = UdrFactory.createColumnMap();
			newMap.put("AsId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return newMap;
		}
		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
			Object[] result = new Object[1];
			// The position of AsId is looked up in the incoming map, which describes the query's
			// own columns. For example, with AsId in the third column this reads row[2] and turns
			// it into an int key through getKeyIdAsInt.
			result[0] = UdrFactory.getKeyIdAsInt(row[map.get("AsId").getColumnNumber()]);
			return result;
		}
	}
	
	/**
	 * Sprawdzic wystepowanie pol opcjonalnych: 
	 */
	public static void checkOptionalFields(ISqlDbResource sqlCon, boolean autoReleaseConnection) {		
		try {		
			// Column names are tested in lower case. On ESqlDbException the stack trace is printed
			// and any flag not yet reached stays as it was.
			HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(sqlCon, "Asort", false);
			if ( columns.contains("centrasid") ) locIsFieldCentrAsId = true;
			if ( columns.contains("ukrytynapanelach") ) locIsFieldUkrytyNaPanelach = true;
			if ( columns.contains("ukrytynabonowniku") ) locIsFieldUkrytyNaBonowniku = true;
			if ( columns.contains("bezautoetykiet") ) locIsFieldBezAutoEtykiet = true;
			if ( columns.contains("param1") ) locIsFieldParam1 = true;
		} catch (ESqlDbException ex) {
			ex.printStackTrace();
		} finally {
			// Passing false lets a caller run several calls on one connection and release it
			// itself.
			if (autoReleaseConnection)
				sqlCon.release();
		}
	}
	/**
	 * Konstruktor : tworzy nowy obiekt
	 */
	public Pcm72Asort() {
		updateStructure(new TBasicUdrStruct());
	}
	/**
	 * Konstruktor : tworzy obiekt na podstawie obiektu UDR
	 */
	public Pcm72Asort(UdrStruct udr) {
		updateStructure(udr);
	}
	/**
	 * Setter dla AsId
	 */
	public void setAsId(Integer value) {
		setInteger("AsId", value);
	}	
	/**
	 * Getter dla AsId
	 */	
	public Integer getAsId()  {
		return getInteger("AsId");
	}
	/**
	 * Setter dla Nazwa
	 */
	public void setNazwa(String value) {
		setString("Nazwa", value);
	}	
	/**
	 * Getter dla Nazwa
	 */	
	public String getNazwa()  {
		return getString("Nazwa");
	}
	/**
	 * Setter dla Marza
	 */
	public void setMarza(INumber value) {
		setDecimal("Marza", value);
	}	
	/**
	 * Getter dla Marza
	 */	
	public INumber getMarza()  {
		return getDecimal("Marza");
	}
	/**
	 * Setter dla OpcjaMarzy
	 */
	public void setOpcjaMarzy(int value) {
		setInteger("OpcjaMarzy", value);
	}
	/**
	 * Getter dla OpcjaMarzy
	 */	
	public int getOpcjaMarzy()  {
		return getInteger("OpcjaMarzy");
	}
	/**
	 * Setter dla HurtRabat
	 */
	public void setHurtRabat(INumber value) {
		setDecimal("HurtRabat", value);
	}	
	/**
	 * Getter dla HurtRabat
	 */	
	public INumber getHurtRabat()  {
		return getDecimal("HurtRabat");
	}
	/**
	 * Setter dla OpcjaRabatu
	 */
	public void setOpcjaRabatu(int value) {
		setInteger("OpcjaRabatu", value);
	}
	/**
	 * Getter dla OpcjaRabatu
	 */	
	public int getOpcjaRabatu()  {
		return getInteger("OpcjaRabatu");
	}
	/**
	 * Setter dla NocNarzut
	 */
	public void setNocNarzut(INumber value) {
		setDecimal("NocNarzut", value);
	}	
	/**
	 * Getter dla NocNarzut
	 */	
	public INumber getNocNarzut()  {
		return getDecimal("NocNarzut");
	}
	/**
	 * Setter dla OpcjaNarzutu
	 */
	public void setOpcjaNarzutu(int value) {
		setInteger("OpcjaNarzutu", value);
	}
	/**
	 * Getter dla OpcjaNarzutu
	 */	
	public int getOpcjaNarzutu()  {
		return getInteger("OpcjaNarzutu");
	}
	/**
	 * Setter dla CentrAsId
	 */
	public void setCentrAsId(int value) {
		// When the column is absent the value is dropped without error, and the getter below reads
		// 0, so the field cannot hold a value on such a database.
		if ( !locIsFieldCentrAsId ) return;
		setInteger("CentrAsId", value);
	}	
	/**
	 * Getter dla CentrAsId
	 */	
	public int getCentrAsId()  {
		if ( !locIsFieldCentrAsId ) return 0;
		return getInteger("CentrAsId");
	}
	/**
	 * Setter dla UkrytyNaPanelach
	 */
	public void setUkrytyNaPanelach(Integer value) {
		if ( !locIsFieldUkrytyNaPanelach ) return;
		setInteger("UkrytyNaPanelach", value);
	}	
	/**
	 * Getter dla UkrytyNaPanelach
	 */	
	public Integer getUkrytyNaPanelach()  {
		if ( !locIsFieldUkrytyNaPanelach ) return 0;
		return getInteger("UkrytyNaPanelach");
	}
	/**
	 * Setter dla UkrytyNaBonowniku
	 */
	public void setUkrytyNaBonowniku(Integer value) {
		if ( !locIsFieldUkrytyNaBonowniku ) return;
		setInteger("UkrytyNaBonowniku", value);
	}	
	/**
	 * Getter dla UkrytyNaBonowniku
	 */	
	public Integer getUkrytyNaBonowniku()  {
		if ( !locIsFieldUkrytyNaBonowniku ) return 0;
		return getInteger("UkrytyNaBonowniku");
	}
	/**
	 * Setter dla BezAutoEtykiet
	 */
	public void setBezAutoEtykiet(Integer value) {
		if ( !locIsFieldBezAutoEtykiet ) return;
		setInteger("BezAutoEtykiet", value);
	}	
	/**
	 * Getter dla BezAutoEtykiet
	 */	
	public Integer getBezAutoEtykiet()  {
		if ( !locIsFieldBezAutoEtykiet ) return 0;
		return getInteger("BezAutoEtykiet");
	}
	/**
	 * Setter dla Param1
	 */
	public void setParam1(INumber value) {
		if ( !locIsFieldParam1 ) return;
		setDecimal("Param1", value);
	}	
	/**
	 * Getter dla Param1
	 */	
	public INumber getParam1() {
		// Same guard as the other optional fields, with ZERO as the decimal fallback instead of 0.
		if ( !locIsFieldParam1 ) return TNumbersFactory.ZERO;
		return getDecimal("Param1");
	}
	/**
	 * Aktualizowanie stuktury : lista pol obiektu na podstawie obiektu UDR
	 */
	private void updateStructure(UdrStruct udr) {
		
		// A new map is created on every call, so fields are registered from scratch. The eight
		// fixed columns are always added; the optional ones are added only when their flag was set
		// beforehand.
		elements = new HashMap<>();
		putInteger("AsId", udr);
		putString("Nazwa", udr);
		putDecimal("Marza", udr);
		putInteger("OpcjaMarzy", udr);
		putDecimal("HurtRabat", udr);
		putInteger("OpcjaRabatu", udr);
		putDecimal("NocNarzut", udr);
		putInteger("OpcjaNarzutu", udr);
		if ( locIsFieldCentrAsId ) putInteger("CentrAsId", udr);
		if ( locIsFieldUkrytyNaPanelach ) putInteger("UkrytyNaPanelach", udr, true);
		if ( locIsFieldUkrytyNaBonowniku ) putInteger("UkrytyNaBonowniku", udr, true);
		if ( locIsFieldBezAutoEtykiet ) putInteger("BezAutoEtykiet", udr, true);
		if ( locIsFieldParam1 ) putDecimal("Param1", udr, true);
		// A newly built object starts out marked as changed, and store clears the mark after a
		// write that does not throw.
		super.setChangeFlag();
	}	
	/**
	 * Sprawdzenie przez CentrAsId
	 * Jezeli istnieje - to zwraca prawidlowy Id (32-bitowy)
	 * Jezeli nie istnieje - zwraca null
	 */
	public static Integer checkByCentrId(ISqlDbResource sqlCon, Integer centrAsId, boolean autoReleaseConnection) {
		// Returns null both when no row has this CentrAsId and when the read throws
		// ESqlDbException or UdrException, because both catch blocks are empty.
		Integer ret = null;
		try {
			final String sql = "select * from Asort where CentrAsId = :dCentrAsId";
			ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dCentrAsId", centrAsId));
			// The converter strips the row down to AsId, so that is the only field udr offers.
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					sqlCon, 
					sql, 
					p, 
					new TAsIdUdrRowConverter(), 
					false);
			if (udr != null) {
				ret = udr.getFieldIntegerValue("AsId");				
			}
		} catch (ESqlDbException ex) {
		} catch (UdrException ex) {
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
		return ret;
	}
	/**
	 * Sprawdzenie wystepowania asortymentu przez nazwe
	 * Zwraca null lub prawidlowy Id
	 */
	public static Integer checkByNazwa(ISqlDbResource sqlCon, String nazwa, boolean autoReleaseConnection) {
		Integer ret = null;
		try {
			// Exact match on Nazwa; null is returned for no match and for a failed read alike.
			final String sql = "select * from Asort where Nazwa = :dNazwa";
			ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					sqlCon, 
					sql, 
					p, 
					new TAsIdUdrRowConverter(), 
					false);
			if (udr != null) {
				ret = udr.getFieldIntegerValue("AsId");				
			}
		} catch (ESqlDbException ex) {
		} catch (UdrException ex) {
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
		return ret;
	}		
	/**
	 * Wczytanie pierwszego asortymentu z brzegu
	 */
	public static Integer wczytajPierwszyAsort(ISqlDbResource sqlCon, boolean autoReleaseConnection) {
		Integer ret = null;
		try {
			// No filter and no parameters; ordering by AsId fixes which row comes first, so the
			// lowest AsId is the candidate. An empty table gives null.
			final String sql = "select * from Asort order by AsId";
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					sqlCon, 
					sql, 
					TSqlDbNamedFactory.createEmptyParamList(), 
					new TAsIdUdrRowConverter(), 
					false);
			if (udr != null) {
				ret = udr.getFieldIntegerValue("AsId");				
			}
		} catch (ESqlDbException ex) {
		} catch (UdrException ex) {
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
		
		return ret;		
	}
	/**
	 * Dodanie domyslnego
	 */
	public static Integer dodajDomyslny(ISqlDbResource sqlCon, boolean autoReleaseConnection) {
		Integer ret = null;
		try {
			// Only the fixed columns are set, with all numbers at zero; optional fields are left
			// as the constructor made them.
			Pcm72Asort dys = new Pcm72Asort();
			dys.setHurtRabat(TNumbersFactory.ZERO);
			dys.setMarza(TNumbersFactory.ZERO);
			dys.setNocNarzut(TNumbersFactory.ZERO);
			dys.setOpcjaMarzy(0);
			dys.setOpcjaNarzutu(0);
			dys.setOpcjaRabatu(0);
			dys.setNazwa("Domyślny");
			// AsId is still null, so store skips the existence query and inserts, and the id it
			// assigns is returned. Passing false keeps the connection open so that it is released
			// once, in the finally below.
			dys.store(true, sqlCon, false);
			ret = dys.getAsId();
		} catch (ESqlDbException ex) {
			
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
		return ret;		
	}
	/**
	 * Wczytanie wg. AsId
	 */
	public static Pcm72Asort wczytajWgId(ISqlDbResource sqlCon, int asId, boolean autoReleaseConnection) {
		Pcm72Asort ret = null;
		try {
			final String sql = "select * from Asort where AsId = :dAsId";
			ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dAsId", asId));
			// With no row converter the whole row reaches the constructor, which copies the fixed
			// fields plus the optional ones whose flags are set.
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlCon, sql, p, null, false);
			if (udr != null) {
				ret = new Pcm72Asort(udr);
			}
		} catch (ESqlDbException ex) {
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}		
		return ret;
	}	
	/**
	 * Zapis (insert lub update)
	 */
	public void store(boolean checkExisting, ISqlDbResource sqlCon, boolean autoReleaseConnection) throws ESqlDbException {
		try {
			if (checkExisting) {			
				// Parameters are built once and reused for both the existence query and the
				// update.
				ArrayList prm = prepareParams(true);
				final String sql = "select AsId from " + tblName + " where AsId = :dAsId";
				boolean isExisting = false;
				// A null AsId skips the query, so such an object is always inserted.
				if (getAsId() != null) {
					isExisting = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlCon, sql, prm, null, false) != null;
				}
				if (isExisting) {
					TSqlDbNamedFactory.write(
							sqlCon, 
							prepareUpdateSql(true, tblName, idFlds, new String[] {}), 
							prm, 
							"", 
							false);			
				} else {
					// The identity column AsId is left out of the insert list, and the integer
					// that write returns serves as the candidate new id.
					int newId = TSqlDbNamedFactory.write(
							sqlCon, 
							prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), 
							prepareParams(false), 
							sqlCon.getLastAddedIdSql(), 
							false);
					// An AsId set before storing is kept. The returned id is used only when none
					// was set and write did not return -1; for example, newId 57 with AsId null
					// gives AsId 57.
					if (newId != -1 && getAsId() == null) {
						setAsId(newId);
					}
				}
			} else {
				// With checkExisting false the row is always inserted, even when AsId already
				// holds a value.
				int newId = TSqlDbNamedFactory.write(
						sqlCon, 
						prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), 
						prepareParams(false), 
						sqlCon.getLastAddedIdSql(), 
						false);
				if (newId != -1 && getAsId() == null) {
					setAsId(newId);
				}			
			}
			// Reached only when no write threw, so a failed store leaves the change flag set.
			super.clearChangeFlag();
		} finally {
			if (autoReleaseConnection)
				sqlCon.release();
		}
	}
	/**
	 * Clone function
	 */
	@Override
	public Object clone() {
		// The default constructor builds the field list from the current flags, and the parent
		// then copies this object's values into the copy's map.
		Pcm72Asort copy = new Pcm72Asort();
		super.copyTo(copy.elements);
		return copy;
	}
	
}
