/*
 * Maps one row of the Asort table onto typed fields held by the SqlDbTable base and saves it
 * through TSqlDbNamedFactory. The fields hold a name, three decimal values each paired with an
 * integer option, and a central id. updateStructure loads them and marks the object changed, and
 * store clears the mark after a successful write. Static helpers return an AsId found by central
 * id, by name or as the first row by AsId. Each helper returns null rather than throwing.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Asort extends SqlDbTable implements Cloneable {

	/**
	 * Key fields, used as the WHERE key of updates and skipped in inserts, so AsId comes from the
	 * database.
	 */
	private String[] idFlds = new String[]{
			"AsId"};
	
	private String tblName = "Asort";
	
	public Pcm72Asort() {
		super();
		TBasicUdrStruct s = new TBasicUdrStruct();
		updateStructure(s);
	}

	public Pcm72Asort(UdrStruct s) {
		super();
		updateStructure(s);
	}

	public void setAsId(Integer AsId) {
		setInteger("AsId", AsId);
	}

	public Integer getAsId() {
		return getInteger("AsId");
	}

	public void setNazwa(String Nazwa) {
		setString("Nazwa", Nazwa);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	/**
	 * Decimal fields are stored as INumber through setDecimal. Integer option fields use int, so
	 * their getters unbox the Integer from getInteger.
	 */
	public void setMarza(INumber Marza) {
		setDecimal("Marza", Marza);
	}

	public INumber getMarza() {
		return getDecimal("Marza");
	}
	
	public void setOpcjaMarzy(int OpcjaMarzy) {
		setInteger("OpcjaMarzy", OpcjaMarzy);
	}

	public int getOpcjaMarzy() {
		return getInteger("OpcjaMarzy");
	}	
	
	public void setHurtRabat(INumber HurtRabat) {
		setDecimal("HurtRabat", HurtRabat);
	}

	public INumber getHurtRabat() {
		return getDecimal("HurtRabat");
	}
	
	public void setOpcjaRabatu(int OpcjaRabatu) {
		setInteger("OpcjaRabatu", OpcjaRabatu);
	}

	public int getOpcjaRabatu() {
		return getInteger("OpcjaRabatu");
	}	
	
	public void setNocNarzut(INumber NocNarzut) {
		setDecimal("NocNarzut", NocNarzut);
	}

	public INumber getNocNarzut() {
		return getDecimal("NocNarzut");
	}	
	
	public void setOpcjaNarzutu(int OpcjaNarzutu) {
		setInteger("OpcjaNarzutu", OpcjaNarzutu);
	}

	public int getOpcjaNarzutu() {
		return getInteger("OpcjaNarzutu");
	}	
	
	public void setCentrAsId(int CentrAsId) {
		setInteger("CentrAsId", CentrAsId);
	}

	public int getCentrAsId() {
		return getInteger("CentrAsId");
	}	
	
	/**
	 * Creates a new field map and copies all nine fields from s, so any earlier values are
	 * replaced. It then sets the change flag so the object counts as unsaved until store succeeds.
	 */
	private void updateStructure(UdrStruct s) {
		elements = new HashMap<>();
		putInteger("AsId", s);
		putString("Nazwa", s);
		putDecimal("Marza", s);
		putInteger("OpcjaMarzy", s);
		putDecimal("HurtRabat", s);
		putInteger("OpcjaRabatu", s);
		putDecimal("NocNarzut", s);
		putInteger("OpcjaNarzutu", s);
		putInteger("CentrAsId", s);
		
		super.setChangeFlag();
	}
	

	/**
	 * Returns the AsId of a row whose CentrAsId matches. It returns null when nothing comes back
	 * or when an ESqlDbException or UdrException is caught and dropped. With freeConnection true
	 * the connection is released in finally.
	 */
	public static Integer checkByCentrId(ISqlDbResource db, Integer CentrAsId, boolean freeConnection) {
		String sCommand = "";
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s = null;
		Integer oRetVal = null;
		
		try {
			sCommand = "select * from Asort where CentrAsId = :dCentrAsId";	
			p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dCentrAsId", CentrAsId));
			
			// The converter cuts each row down to a single integer AsId column at index 0.
			s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sCommand, p, new TAsIdUdrRowConverter(), false);
						
			if (s != null) {
				oRetVal = ((Integer)s.getFieldIntegerValue("AsId"));
			}

		} catch (ESqlDbException e) {
		} catch (UdrException e) {
		} finally {
			if (freeConnection) {
				db.release();
			}	
		}
		
		return oRetVal;
	}

	/**
	 * Same lookup matched on the exact Nazwa. When several rows share a name, the id comes from
	 * whichever row the factory returns.
	 */
	public static Integer checkByNazwa(ISqlDbResource db, String Nazwa, boolean freeConnection) {
		String sCommand = "";
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s = null;
		Integer oRetVal = null;
		
		try {
			sCommand = "select * from Asort where Nazwa = :dNazwa";	
			p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dNazwa", Nazwa));
			
			s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sCommand, p, new TAsIdUdrRowConverter(), false);
						
			if (s != null) {
				oRetVal = ((Integer)s.getFieldIntegerValue("AsId"));
			}

		} catch (ESqlDbException e) {
		} catch (UdrException e) {
		} finally {
			if (freeConnection) {
				db.release();
			}	
		}
		
		return oRetVal;
	}
	
	
	/**
	 * Returns an AsId from the whole table, using no parameters. Rows are ordered by AsId so that,
	 * if the factory takes the first row, this is the lowest id. It returns null when no struct
	 * comes back or a read fails.
	 */
	public static Integer wczytajPierwszyAsort(ISqlDbResource db, boolean freeConnection) {
		String sCommand = "";
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s = null;
		Integer oRetVal = null;
		
		try {
			sCommand = "select * from Asort order by AsId";	
			p = TSqlDbNamedFactory.createEmptyParamList();

			s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sCommand, p, new TAsIdUdrRowConverter(), false);
						
			if (s != null) {
				oRetVal = ((Integer)s.getFieldIntegerValue("AsId"));
			}

		} catch (ESqlDbException e) {
		} catch (UdrException e) {
		} finally {
			if (freeConnection) {
				db.release();
			}	
		}
		
		return oRetVal;
	}
	
	
	/**
	 * Saves the fields. With createIfNotExist it updates an existing AsId row and otherwise
	 * inserts; without the flag it always inserts. The change flag is cleared only if no exception
	 * escapes. The connection is released in finally when freeConnection is true.
	 */
	public void store(boolean createIfNotExist, ISqlDbResource db, boolean freeConnection) throws ESqlDbException {
		
		String sCommand;
		
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s;
	
		Integer oId;
		
		int nLastAdded;
		 
		try {
			if (createIfNotExist) {
				p = prepareParams(true);
				sCommand = "select AsId from " + tblName + " where AsId = :" + "dAsId";	
				s = null ;
				oId = getAsId();
				// A null AsId skips the lookup, so s stays null and the object is inserted.
				if (oId != null) {
					s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sCommand, p, null, false);
				}
			
				if (s != null) {										
					// The update runs with the parameter list from prepareParams(true) that the
					// lookup used.
					sCommand = prepareUpdateSql(true, tblName, idFlds, new String[] {});
					TSqlDbNamedFactory.write(db, sCommand, p, "", false);
				} else {
					// Example: AsId is null and write, given the last-added-id query, returns 12.
					// setAsId(12) then stores that id, so a later store with createIfNotExist
					// updates row 12.
					sCommand = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
					p = prepareParams(false);
					nLastAdded = TSqlDbNamedFactory.write(db, sCommand, p,
							db.getLastAddedIdSql(), false);
					// A result of -1 keeps AsId unchanged.
					if (nLastAdded != -1) {
						setAsId(nLastAdded);
					}					
				}						
			} else {
				sCommand = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
				p = prepareParams(false);
				nLastAdded = TSqlDbNamedFactory.write(db, sCommand, p,
						db.getLastAddedIdSql(), false);			
				if (nLastAdded != -1) {
					setAsId(nLastAdded);
				}
			}
			super.clearChangeFlag();
		} finally {
			if (freeConnection) {
				db.release();
			}
		}	
	}
	
	
	/**
	 * Builds a fresh instance with its own map and copies this object's values into it through
	 * copyTo.
	 */
	public Object clone() {
		Pcm72Asort o;
		o = new Pcm72Asort();
		super.copyTo(o.elements);
		return o;
	}
	
	
	/**
	 * Row converter shared by the three lookups. It declares one integer AsId column at index 0.
	 */
	private static class TAsIdUdrRowConverter implements UdrRowConverter {
		
		public TAsIdUdrRowConverter() {
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
			UdrColumnMap columnMap;
			columnMap = UdrFactory.createColumnMap();
			columnMap.put("AsId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return columnMap;
		}
		
		@Override
	    public Object[] convertRow(UdrColumnMap targetColumnMap, Object[] sourceRow)
	            throws UdrException {
	        // Reads the source value at the target column number, 0, which is the first selected
	        // column, and turns it into an int key with getKeyIdAsInt.
	        return new Object[] {
	                UdrFactory.getKeyIdAsInt(sourceRow[targetColumnMap.get("AsId").getColumnNumber()])};	                
	    }
	}
	
}
