/*
 * Maps rows of the KodWazony table, keyed by KWId, that describe a 13-character code format: a
 * two-digit Prefix, a number CzescStala digits wide, and '?' padding. utworzKodWazony builds such
 * a code from a format. czytajFormatByKod works backwards from a code to read its format by Prefix
 * and CzescStala. The other static helpers find a format by central id, by prefix or by KWId, and
 * store writes a row and takes a generated KWId back on insert. Each helper takes a flag saying
 * whether to release the resource when it finishes.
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
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72KodWazony extends SqlDbTable implements Cloneable {
	
	/**
	 * Used only by checkByCentrId and checkByPrefix. convertColumnMap declares seven output
	 * columns at fixed positions, and convertRow fills a seven-slot row in the same order. The id
	 * goes through UdrFactory.getKeyIdAsInt and the other values are copied unchanged. CentrKWId
	 * is not among the seven.
	 */
	private static class TJMUdrRowConverter implements UdrRowConverter {
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sourceColumnMap) {
			UdrRowConverter.UdrColumnMap columnMapJMPP = UdrFactory.createColumnMap();
			columnMapJMPP.put("KWid", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			columnMapJMPP.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			columnMapJMPP.put("Prefix", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			columnMapJMPP.put("CzescStala", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
			columnMapJMPP.put("WartoscWKodzie", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
			columnMapJMPP.put("DodKontrola", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
			columnMapJMPP.put("PrecyzjaWKodzie", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
			return columnMapJMPP;
		}
		
		@Override
		public Object[] convertRow(UdrRowConverter.UdrColumnMap udrColumnMap, Object[] udrRow) throws UdrException {
			// Slot numbers here must match the positions declared in convertColumnMap.
			Object[] row = new Object[7];
			
			UdrRowConverter.UdrColumnMapItem idColMap = udrColumnMap.get("KWid");
			row[0] = UdrFactory.getKeyIdAsInt(udrRow[idColMap.getColumnNumber()]);
			row[1] = udrRow[udrColumnMap.get("Nazwa").getColumnNumber()];
			row[2] = udrRow[udrColumnMap.get("Prefix").getColumnNumber()];
			row[3] = udrRow[udrColumnMap.get("CzescStala").getColumnNumber()];
			row[4] = udrRow[udrColumnMap.get("WartoscWKodzie").getColumnNumber()];
			row[5] = udrRow[udrColumnMap.get("DodKontrola").getColumnNumber()];
			row[6] = udrRow[udrColumnMap.get("PrecyzjaWKodzie").getColumnNumber()];
			
			return row;
		}
	}

	//SqlDbTable declarations
	private String[] idFlds = {"KWId"};	
	/**
	 * tblName is the table every statement in store targets, and idFlds, holding KWId, is the key
	 * passed to the update builder.
	 */
	private String tblName = "KodWazony";
	
	public Pcm72KodWazony() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72KodWazony(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setKWId(Integer KWId) {
		setInteger("KWId", KWId);
	}
	
	public Integer getKWId() {
		return getInteger("KWId");
	}

	public void setPrefix(int Prefix) {
		setInteger("Prefix", Prefix);
	}
	
	public int getPrefix() {
		return getInteger("Prefix");
	}
	
	public void setNazwa(String Nazwa) {
		setString("Nazwa", Nazwa);
	}
	
	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setCzescStala(int CzescStala) {
		setInteger("CzescStala", CzescStala);
	}
	
	public int getCzescStala() {
		return getInteger("CzescStala");
	}
	
	public void setWartoscWKodzie(int WartoscWKodzie) {
		setInteger("WartoscWKodzie", WartoscWKodzie);
	}
	
	public int getWartoscWKodzie() {
		return getInteger("WartoscWKodzie");
	}

	public void setDodKontrola(int DodKontrola) {
		setInteger("DodKontrola", DodKontrola);
	}
	
	public int getDodKontrola() {
		return getInteger("DodKontrola");
	}
	
	public void setPrecyzjaWKodzie(int PrecyzjaWKodzie) {
		setInteger("PrecyzjaWKodzie", PrecyzjaWKodzie);
	}
	
	public int getPrecyzjaWKodzie() {
		return getInteger("PrecyzjaWKodzie");
	}

	public void setCentrKWId(int CentrKWId) {
		setInteger("CentrKWId", CentrKWId);
	}
	
	/**
	 * The getter's name differs from the setter's, but it reads the same CentrKWId element.
	 */
	public int getCentrJKWId() {
		return getInteger("CentrKWId");
	}

	/**
	 * Rebuilds the element map with all eight columns taken from the struct, dropping any earlier
	 * values.
	 */
	private void updateStructure(UdrStruct struct) {
		this.elements = new HashMap<String, TableElement>();
		this.putInteger("KWId", struct);
		this.putInteger("Prefix", struct);
		this.putString("Nazwa", struct);
		this.putInteger("CzescStala", struct);
		this.putInteger("WartoscWKodzie", struct);
		this.putInteger("DodKontrola", struct);
		this.putInteger("PrecyzjaWKodzie", struct);
		this.putInteger("CentrKWId", struct);
		super.setChangeFlag();
	}
	
	// Static helpers	

	public static Integer checkByCentrId(ISqlDbResource mainResource, Integer centrKWId, boolean releaseMainResource) {
		// Returns the KWId of the row whose CentrKWId matches, or null when no struct is read.
		// Database and conversion errors are swallowed and also give null, so a null does not tell
		// a miss from a failure.
		Integer result = null;
		try {
			String locSqlCheck = "select * from KodWazony where CentrKWId = :dCentrKWId";
			ArrayList locParamsCheck = TSqlDbNamedFactory.createEmptyParamList();
			locParamsCheck.add(TSqlDbNamedFactory.createParam("dCentrKWId", centrKWId));
			UdrStruct locCheckStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, locSqlCheck, locParamsCheck, new TJMUdrRowConverter(), false);
			if (locCheckStruct != null)
				result = locCheckStruct.getFieldIntegerValue("KWId");
		} catch (ESqlDbException ignored) {
			// do nothing
		} catch (UdrException ignored) {
			// do nothing
		} finally {
			if (releaseMainResource)
				mainResource.release();
		}
		return result;
	}
	
	public static Integer checkByPrefix(ISqlDbResource mainResource, int Prefix, boolean releaseMainResource) {
		// Same pattern as checkByCentrId, matching on Prefix instead.
		Integer result = null;
		try {
			String locSqlCheck = "select * from KodWazony where Prefix = :dPrefix";
			ArrayList locParamsCheck = TSqlDbNamedFactory.createEmptyParamList();
			locParamsCheck.add(TSqlDbNamedFactory.createParam("dPrefix", Prefix));
			UdrStruct locCheckStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, locSqlCheck, locParamsCheck, new TJMUdrRowConverter(), false);
			if (locCheckStruct != null)
				result = locCheckStruct.getFieldIntegerValue("KWId");
		} catch (ESqlDbException ignored) {
			// do nothing
		} catch (UdrException ignored) {
			// do nothing
		} finally {
			if (releaseMainResource)
				mainResource.release();
		}
		return result;
	}
	
	public static Pcm72KodWazony czytajFormatByPrefix(ISqlDbResource serverResource, int prefix, boolean releaseServerResource) throws Exception {
		// Chains checkByPrefix and czytajFormatById on one resource. Both are told not to release
		// it, so the finally here is the only release. A prefix with no row gives null.
		try {
			Integer KWId = checkByPrefix(serverResource, prefix, false);
			if (KWId != null) {
				return czytajFormatById(serverResource, KWId, false);
			}
			return null;
		} finally {
			if (releaseServerResource)
				serverResource.release();
		}
	}

	public static Pcm72KodWazony czytajFormatByKod(ISqlDbResource serverResource, String kod, boolean releaseServerResource) throws Exception {
		Pcm72KodWazony wazony = null;
		try {
			// Only a 13-character code containing '?' is parsed; any other code returns null
			// without a query. Example: for 2100123??????, prefix is 21 from the first two
			// characters, and with the first '?' at index 7, CzescStala is 7 - 2 = 5.
			if (kod.contains("?") && kod.length() == 13) {
				// A non-numeric start makes parseInt throw. Like any failure here, it is rethrown
				// as an Exception carrying the same message.
				int prefix = Integer.parseInt(kod.substring(0, 2));
				int czescStala = kod.indexOf("?") - 2;					
				// Matches are ordered by KWId before the single struct is taken.
				String locSqlRead = "select * from KodWazony where Prefix = :dPrefix and CzescStala = :dCzescStala order by KWId";
				ArrayList locParamsRead = TSqlDbNamedFactory.createEmptyParamList();
				locParamsRead.add(TSqlDbNamedFactory.createParam("dPrefix", prefix));
				locParamsRead.add(TSqlDbNamedFactory.createParam("dCzescStala", czescStala));
				UdrStruct locStructKodWazony = TSqlDbNamedFactory.readStructOrNullWithRowConv(serverResource, locSqlRead, locParamsRead, null, false);
				if (locStructKodWazony != null) {
					wazony = new Pcm72KodWazony(locStructKodWazony);
				}
			} 
		} catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (releaseServerResource)
				serverResource.release();
		}
		return wazony;
	}
	
	public static Pcm72KodWazony czytajFormatById(ISqlDbResource mainResource, int KWId, boolean releaseMainResource) throws Exception {
		try {
			int id = KWId;
			// A KWId of -1 asks for the lowest KWId in the table. If min yields no value, id stays
			// -1 and is looked up as it is.
			if (id == -1) {
				UdrStruct locStructMinId = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, "select min(KWId) as minid from KodWazony", TSqlDbNamedFactory.createEmptyParamList(), null, false);
				if (locStructMinId != null && locStructMinId.hasField("minid") && locStructMinId.getFieldObjectValue("minid") != null)
					id = locStructMinId.getFieldIntegerValue("minid");
			}
			String locSqlRead = "select * from KodWazony where KWId = :dKwId";
			ArrayList locParamsRead = TSqlDbNamedFactory.createEmptyParamList();
			locParamsRead.add(TSqlDbNamedFactory.createParam("dKwId", id));
			
			UdrStruct locStructKodWazony = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, locSqlRead, locParamsRead, null, false);
			if (locStructKodWazony != null) {
				return new Pcm72KodWazony(locStructKodWazony);
			}
			return null;
		} catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (releaseMainResource)
				mainResource.release();
		}
	}
	
	/**
	 * Example: Prefix 21 formats as 21, CzescStala 5 gives pattern %05d, so id 123 becomes 00123.
	 * Six '?' then bring 2100123 up to 13 characters. The width is only a minimum, so a longer id
	 * is not cut, and once the length reaches 13 no '?' is added.
	 */
	public static String utworzKodWazony(Pcm72KodWazony kodWazony, int identyfikatorTowaru) {
		String result = "" +
				String.format("%02d", kodWazony.getPrefix());
		String parametr2 = "%0" + Integer.toString(kodWazony.getCzescStala()) + "d"; 
		result += String.format(parametr2, identyfikatorTowaru);
		for (int idx = result.length(); idx < 13; idx++)
			result += "?";		
		return result;
	}
	
	public static boolean czyKodWazony(String kod) {
		// Any '?' anywhere marks the code as a format pattern; its length and position are not
		// checked.
		if (kod.contains("?"))
			return true;
		else
			return false;
	}

	
	/**
	 * Follows the same update-or-insert logic as the KodDod store, but keyed on KWId alone. Every
	 * insert passes the resource's last-added-id SQL. When the write returns anything other than
	 * -1, that value becomes this object's KWId, so the object carries the generated key
	 * afterwards.
	 */
	public void store(boolean checkExisting, ISqlDbResource mainResource, boolean release) throws ESqlDbException {
		try {
			if (checkExisting) {
				ArrayList locParams = prepareParams(true);
				String 	locSqlRead = "select KWId from " + tblName + " where KWId = :dKWId";
				boolean locExists = getKWId() != null;
				
				if (locExists) {
					UdrStruct locIdTowStuct = TSqlDbNamedFactory.readStructOrNullWithRowConv(mainResource, locSqlRead, locParams, null, false);
					locExists = locIdTowStuct != null;
				}
				if (locExists) {
					String locSqlUpdate = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(mainResource, locSqlUpdate, locParams, "", false);
				} else {
					String locSqlInsert = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					int locNewId = TSqlDbNamedFactory.write(mainResource, locSqlInsert, prepareParams(false), mainResource.getLastAddedIdSql(), false);
					if (locNewId != -1) {
						this.setKWId(locNewId);
					}
				}
			} else {
				String locSqlInsert = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				int locNewId = TSqlDbNamedFactory.write(mainResource, locSqlInsert, prepareParams(false), mainResource.getLastAddedIdSql(), false);
				if (locNewId != -1) {
					this.setKWId(locNewId);
				}
			}
			clearChangeFlag();
		} finally {
			if (release) {
				mainResource.release();
			}
		}
	}

	@Override
	public Object clone() {
		// Builds a fresh object from an empty struct, then copies this object's elements into it
		// with copyTo.
		Pcm72KodWazony cloned = new Pcm72KodWazony();
		super.copyTo(cloned.elements);
		return cloned;
	}

}
