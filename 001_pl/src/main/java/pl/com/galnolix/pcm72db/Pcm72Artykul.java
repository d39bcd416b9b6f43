/*
 * Maps one row of the Artykul table onto typed fields held by the SqlDbTable base, and writes it
 * back through TSqlDbNamedFactory. An instance is filled from an empty struct or from a read
 * UdrStruct. updateStructure marks the object changed, and store clears that mark once its
 * statements finish. Two static lookups find an ArtId by central id or by name. Those lookups and
 * store release the connection only when freeConnection is true.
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

public class Pcm72Artykul extends SqlDbTable implements Cloneable {

	/**
	 * Key fields, passed to the update builder as the WHERE key and to the insert builder as
	 * fields to skip. The database supplies ArtId on insert and store reads it back.
	 */
	private String[] idFlds = new String[]{
			"ArtId"};

	
	private String tblName = "Artykul";
	
	public Pcm72Artykul() {
		super();
		TBasicUdrStruct s = new TBasicUdrStruct();
		updateStructure(s);
	}

	public Pcm72Artykul(UdrStruct s) {
		super();
		updateStructure(s);
	}

	public void setArtId(Integer ArtId) {
		setInteger("ArtId", ArtId);
	}

	public Integer getArtId() {
		return getInteger("ArtId");
	}

	public void setArtNazwa(String ArtNazwa) {
		setString("ArtNazwa", ArtNazwa);
	}

	public String getArtNazwa() {
		return getString("ArtNazwa");
	}

	public void setCentrArtId(int CentrArtId) {
		setInteger("CentrArtId", CentrArtId);
	}

	public int getCentrArtId() {
		return getInteger("CentrArtId");
	}	
	
	/**
	 * Replaces the field map with a fresh one filled from s, so earlier values are dropped, then
	 * sets the change flag so the object counts as unsaved.
	 */
	private void updateStructure(UdrStruct s) {
		elements = new HashMap<>();
		putInteger("ArtId", s);
		putString("ArtNazwa", s);
		putInteger("CentrArtId", s);

		super.setChangeFlag();
	}
	
	
	/**
	 * Returns the ArtId of a row whose CentrArtId matches. It returns null when no struct comes
	 * back, or when an ESqlDbException or UdrException is raised, because both are caught and
	 * dropped. With freeConnection true the connection is released in every case.
	 */
	public static Integer checkByCentrId(ISqlDbResource db, Integer CentrArtId, boolean freeConnection) {
		String sCommand = "";
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s = null;
		Integer oRetVal = null;
		
		try {
			sCommand = "select * from Artykul where CentrArtId = :dCentrArtId";	
			p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dCentrArtId", CentrArtId));
			
			// The converter reduces each row to one integer ArtId column, which
			// getFieldIntegerValue reads below.
			s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sCommand, p, new TArtUdrRowConverter(), false);
						
			if (s != null) {
				oRetVal = ((Integer)s.getFieldIntegerValue("ArtId"));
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
	 * Same lookup as checkByCentrId, matched on the exact name. If several rows share the name,
	 * the id comes from whichever row the factory returns.
	 */
	public static Integer checkByNazwa(ISqlDbResource db, String ArtNazwa, boolean freeConnection) {
		String sCommand = "";
		ArrayList<ISqlDbStatementNamedParam> p;
		UdrStruct s = null;
		Integer oRetVal = null;
		
		try {
			sCommand = "select * from Artykul where ArtNazwa = :dArtNazwa";	
			p = TSqlDbNamedFactory.createEmptyParamList();
			p.add(TSqlDbNamedFactory.createParam("dArtNazwa", ArtNazwa));
			
			s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sCommand, p, new TArtUdrRowConverter(), false);
						
			if (s != null) {
				oRetVal = ((Integer)s.getFieldIntegerValue("ArtId"));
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
	 * Saves the fields. With createIfNotExist it updates when ArtId is set and its row is found,
	 * and inserts otherwise; without the flag it always inserts. The change flag is cleared only
	 * when no exception escapes. The connection is released in finally when freeConnection is
	 * true.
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
				sCommand = "select ArtId from " + tblName + " where ArtId = :" + "dArtId";	
				s = null ;
				oId = getArtId();
				// A null ArtId skips the lookup and leaves s null, so a new object goes straight
				// to insert.
				if (oId != null) {
					s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, sCommand, p, null, false);
				}
			
				if (s != null) {										
					// The update reuses the parameter list built with prepareParams(true) for the
					// lookup.
					sCommand = prepareUpdateSql(true, tblName, idFlds, new String[] {});
					TSqlDbNamedFactory.write(db, sCommand, p, "", false);
				} else {
					// Example: ArtId is null, so the insert runs, and write, given the
					// last-added-id query, returns 57. setArtId(57) then lets a later store with
					// createIfNotExist find and update that row.
					sCommand = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
					p = prepareParams(false);
					nLastAdded = TSqlDbNamedFactory.write(db, sCommand, p,
							db.getLastAddedIdSql(), false);
					// A result of -1 leaves ArtId as it was, possibly null.
					if (nLastAdded != -1) {
						setArtId(nLastAdded);
					}					
				}						
			} else {
				sCommand = prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds);
				p = prepareParams(false);
				nLastAdded = TSqlDbNamedFactory.write(db, sCommand, p,
						db.getLastAddedIdSql(), false);			
				if (nLastAdded != -1) {
					setArtId(nLastAdded);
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
	 * Builds a fresh instance and copies this object's values into the new instance's own map
	 * through copyTo.
	 */
	public Object clone() {
		Pcm72Artykul o;
		o = new Pcm72Artykul();
		super.copyTo(o.elements);
		return o;
	}
	
	
	/**
	 * Row converter for the lookups. It exposes only an integer ArtId at column 0 and, for each
	 * row, converts the value at that position of the source row, which is the first selected
	 * column, with getKeyIdAsInt.
	 */
	private static class TArtUdrRowConverter implements UdrRowConverter {
		
		public TArtUdrRowConverter() {
		}
		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap) {
			UdrColumnMap columnMap;
			columnMap = UdrFactory.createColumnMap();
			columnMap.put("ArtId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return columnMap;
		}
		
		@Override
	    public Object[] convertRow(UdrColumnMap targetColumnMap, Object[] sourceRow)
	            throws UdrException {
	        return new Object[] {
	                UdrFactory.getKeyIdAsInt(sourceRow[targetColumnMap.get("ArtId").getColumnNumber()])};	                
	    }
	}
	
}
