/*
 * Maps one row of the HarmWpis table, keyed by HarmId, onto the inherited field map, with typed
 * accessors for its eleven columns. readById and readByCentrId load a row through
 * THarmUdrRowConverter, which fixes each column's position and type before the row becomes a
 * Pcm72HarmWpis. aktywujHarmWPis and aktualizujZmiana update Aktywny and Zmiana in place without
 * loading the row. store inserts or updates the current values, copies a database-generated key
 * into HarmId after an insert, and clears the change flag. Every static method and store takes an
 * aShouldRelease flag and releases the resource in finally when it is true.
 */
package pl.com.galnolix.pcm72db;

import java.sql.Date;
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class Pcm72HarmWpis extends SqlDbTable implements Cloneable
{
	/**
	 * Single key column: it is the WHERE column of the update and is left out of the insert so the
	 * database can generate it.
	 */
	private String[] idFlds = new String[]{"HarmId"};
	/**
	 * Zmiana goes to the insert and update builders as their extra column list, where the HarmHarm
	 * and JM classes pass an empty array.
	 */
	private String[] getdatetab = new String[]{"Zmiana"};
	
	/**
	 * An instance field here, so the static readers spell the table name out in their SQL instead
	 * of using it.
	 */
	private String tblName = "HarmWpis";
		
	//stałe typu wpisu
    public static final int TPCMHarmTypWpisu_htwZmiana = 0;
    /**
     * Entry-type codes run 0 to 3 and inclusion-state codes 0 to 2; they are plain ints, and no
     * setter in this class checks HarmTyp or Uwzgledniony against them.
     */
    public static final int TPCMHarmTypWpisu_htwPromocja = 1;
    public static final int TPCMHarmTypWpisu_htwCenaZak = 2;
    public static final int TPCMHarmTypWpisu_htwPromocjaZak = 3;
    
    //stałe stanu uwzględnienia
    public static final int TPCMHarmUwzglednienieWpisu_huwNieuwzgledniony = 0;
    public static final int TPCMHarmUwzglednienieWpisu_huwTrwa = 1;
    public static final int TPCMHarmUwzglednienieWpisu_huwUwzgledniony = 2;
	
	public Pcm72HarmWpis()
	{
		super();
		updateStructure(new TBasicUdrStruct());
	}
	public Pcm72HarmWpis(UdrStruct aStruct) {
		super();
		updateStructure(aStruct);
	}
	
	// *************************************************************************
	// HarmId
	// *************************************************************************
	
	public void setHarmId(Integer aValue)
	{
		setInteger("HarmId", aValue);
	}
	
	public Integer getHarmId()
	{
		return getInteger("HarmId");
	}
	// *************************************************************************
	// end HarmId
	// *************************************************************************
	
	
	// *************************************************************************
	// HarmTyp
	// *************************************************************************
	
	public void setHarmTyp(int aValue)
	{
		setInteger("HarmTyp", aValue);
	}
	
	public int getHarmTyp()
	{
		// The return type is int, so the stored Integer is unboxed and a null HarmTyp throws
		// NullPointerException; getAktywny and getUwzgledniony behave the same way.
		return getInteger("HarmTyp");
	}
	// *************************************************************************
	// end HarmTyp
	// *************************************************************************
	
	
	// *************************************************************************
	// Nazwa
	// *************************************************************************
	
	public void setNazwa(String aValue)
	{
		setString("Nazwa", aValue);
	}
	
	public String getNazwa()
	{
		return getString("Nazwa");
	}
	// *************************************************************************
	// end Nazwa
	// *************************************************************************
	
	
	// *************************************************************************
	// Opcje
	// *************************************************************************
	
	public void setOpcje(String aValue)
	{
		setString("Opcje", aValue);
	}
	
	public String getOpcje()
	{
		return getString("Opcje");
	}
	// *************************************************************************
	// end Opcje
	// *************************************************************************
	
	
	
	// *************************************************************************
	// Aktywny
	// *************************************************************************
	
	public void setAktywny(int aValue)
	{
		setInteger("Aktywny", aValue);
	}
	
	public int getAktywny()
	{
		return getInteger("Aktywny");
	}
	// *************************************************************************
	// end Aktywny
	// *************************************************************************
	
	
	// *************************************************************************
	// Uwzgledniony
	// *************************************************************************
	
	public void setUwzgledniony(int aValue)
	{
		setInteger("Uwzgledniony", aValue);
	}
	
	public int getUwzgledniony()
	{
		return getInteger("Uwzgledniony");
	}
	// *************************************************************************
	// end Uwzgledniony
	// *************************************************************************
	
	
	// *************************************************************************
	// Zmiana
	// *************************************************************************
	
	public void setZmiana(IDateTime aValue)
	{
		setDateTime("Zmiana", aValue);
	}
	
	public IDateTime getZmiana()
	{
		return getDateTime("Zmiana");
	}
	// *************************************************************************
	// end Zmiana
	// *************************************************************************
	
	
	// *************************************************************************
	// PolId
	// *************************************************************************
	
	public void setPolId(Integer aValue)
	{
		setInteger("PolId", aValue);
	}
	
	public Integer getPolId()
	{
		return getInteger("PolId");
	}
	// *************************************************************************
	// end PolId
	// *************************************************************************
	
	
	// *************************************************************************
	// CentrHarmId
	// *************************************************************************
	
	public void setCentrHarmId(int aValue)
	{
		// Takes int, so null cannot be written through this setter, while the getter returns
		// Integer and gives null for a row read with an empty CentrHarmId.
		setInteger("CentrHarmId", aValue);
	}
	
	public Integer getCentrHarmId()
	{
		return getInteger("CentrHarmId");
	}
	// *************************************************************************
	// end CentrHarmId
	// *************************************************************************
	
	// *************************************************************************
	// WaznyOd
	// *************************************************************************
	
	public void setWaznyOd(IDateTime aValue)
	{
		setDateTime("WaznyOd", aValue);
	}
	
	public IDateTime getWaznyOd()
	{
		return getDateTime("WaznyOd");
	}
	// *************************************************************************
	// end WaznyOd
	// *************************************************************************
	
	// *************************************************************************
	// WaznyDo
	// *************************************************************************
	
	public void setWaznyDo(IDateTime aValue)
	{
		setDateTime("WaznyDo", aValue);
	}
	
	public IDateTime getWaznyDo()
	{
		return getDateTime("WaznyDo");
	}
	// *************************************************************************
	// end WaznyDo
	// *************************************************************************
	
	private void updateStructure(UdrStruct aStruct){
		// Each put takes the field of the same name from aStruct; readById and readByCentrId pass
		// in structs built by THarmUdrRowConverter, whose keys are these eleven names.
		elements = new HashMap();
		putInteger("HarmId", aStruct);
		putInteger("HarmTyp", aStruct);
		putString("Nazwa", aStruct);
		putString("Opcje", aStruct);
		putInteger("Aktywny", aStruct);
		putInteger("Uwzgledniony", aStruct);
		putDateTime("Zmiana", aStruct);
		putInteger("PolId", aStruct);
		putInteger("CentrHarmId", aStruct);
		putDateTime("WaznyOd", aStruct);
		putDateTime("WaznyDo", aStruct);
		
		// Even an object just loaded from the database counts as changed until store clears the
		// flag.
		super.setChangeFlag();
	}
	
	public static Pcm72HarmWpis readByCentrId(ISqlDbResource aRes, Integer aCentrHarmId, boolean aShouldRelease) throws Exception {
		// Stays null when no row matches; any Throwable from the query or the conversion is
		// rethrown as a checked Exception with the same message and the original as cause.
		Pcm72HarmWpis harm = null;
		try{
			String sql = "select * from HarmWpis where CentrHarmId = :dCentrHarmId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrHarmId", aCentrHarmId));
			UdrStruct h = TSqlDbNamedFactory.readStructOrNullWithRowConv(aRes, sql, params, new THarmUdrRowConverter(), false);
			if ( h != null )
				harm = new Pcm72HarmWpis(h);
		}
		catch(Throwable e){
			// After this wrapping a caller sees only Exception and must inspect getCause to tell
			// an ESqlDbException from other failures.
			throw new Exception(e.getMessage(), e);
		}
		finally{
			if(aShouldRelease){
				aRes.release();
			}
		}
		return harm;
	}
	
	public static Pcm72HarmWpis readById(ISqlDbResource aRes, Integer aHarmId, boolean aShouldRelease) throws Exception {
		// Same flow as readByCentrId, filtering on the primary key instead.
		Pcm72HarmWpis harm = null;
		try{
			String sql = "select * from HarmWpis where HarmId = :dHarmId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dHarmId", aHarmId));
			UdrStruct h = TSqlDbNamedFactory.readStructOrNullWithRowConv(aRes, sql, params, new THarmUdrRowConverter(), false);
			if ( h != null )
				harm = new Pcm72HarmWpis(h);
		}
		catch(Throwable e){
			throw new Exception(e.getMessage(), e);
		}
		finally{
			if(aShouldRelease){
				aRes.release();
			}
		}
		return harm;
	}
	
	public static void aktywujHarmWPis(ISqlDbResource aRes, Integer aHarmId, boolean aShouldRelease) throws Exception {
		try{
			// Sets both columns in one statement, with the database's getdate() supplying Zmiana;
			// failures from write are not wrapped and propagate after the optional release.
			String sql = "update HarmWpis set Aktywny = 1, Zmiana = getdate() where HarmId = :dHarmId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dHarmId", aHarmId));
			TSqlDbNamedFactory.write(aRes, sql, params, "", false);
			
		}
		finally{
			if(aShouldRelease){
				aRes.release();
			}
		}
		
	}

	/**
	 * Ustawia Zmiana wpisu harmonogramu na biezacy czas, tak aby wpis zostal uznany za zmieniony.
	 */
	public static void aktualizujZmiana(ISqlDbResource aRes, Integer aHarmId, boolean aShouldRelease) throws Exception {
		try{
			String sql = "update HarmWpis set Zmiana = :dZmiana where HarmId = :dHarmId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			// The timestamp comes from TDateTimeFactory on the Java side and is bound as :dZmiana,
			// unlike aktywujHarmWPis, which lets the database fill Zmiana.
			params.add(TSqlDbNamedFactory.createParam("dZmiana", TDateTimeFactory.createDateTime()));
			params.add(TSqlDbNamedFactory.createParam("dHarmId", aHarmId));
			TSqlDbNamedFactory.write(aRes, sql, params, "", false);
		}
		finally{
			if(aShouldRelease){
				aRes.release();
			}
		}
	}
	
	public void store(boolean checkExisting, ISqlDbResource conn, boolean aShouldRelease) throws ESqlDbException {
		try
		{
			// -1 stands for no generated key; it is also the value left when the update branch
			// runs.
			int p = -1;
			if ( checkExisting ){
				// The same parameter list feeds both the existence query and, if the row exists,
				// the update.
				ArrayList params = prepareParams(false, idFlds);
				String sSql = "select HarmId from " + tblName +
						" where HarmId = :dHarmId";
				boolean bExists = false;
		        // With no HarmId the existence query is skipped and the object is inserted.
		        if ( (getHarmId() != null) && TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, sSql, params, null, false) != null )
		                bExists = true;
				
				if ( bExists )
					TSqlDbNamedFactory.write(conn, prepareUpdateSql(true, tblName, idFlds, getdatetab), params, "", false);
				else{
					// conn.getLastAddedIdSql() supplies the query for the new identity value,
					// which write returns in p.
					p = TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), conn.getLastAddedIdSql(), false);
					// A HarmId set by the caller is kept; only a missing one is filled. Example:
					// an object with no HarmId inserted under generated key 57 comes back with
					// getHarmId() equal to 57.
					if (p != -1 && getHarmId() == null)
		            	this.setHarmId(p);
				}
			}
			else{
				// Without checkExisting the insert path is always taken, even if HarmId is set.
				p = TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), conn.getLastAddedIdSql(), false);
				if (p != -1 && getHarmId() == null)
	            	this.setHarmId(p);
			}
			
			// Cleared only after a write that returned normally.
			clearChangeFlag();
		}
		finally
		{
			if (aShouldRelease)
			{
				conn.release();
			}
		}
	}
	
	@Override
    public Object clone()
	{
		// Starts from a fully registered empty object, then copyTo fills its map from this one.
		Pcm72HarmWpis srcStruct = new Pcm72HarmWpis();
        super.copyTo(srcStruct.elements);
        return srcStruct;
	}
	
	/**
	 * Fixes the layout of rows read from HarmWpis: convertColumnMap ignores its argument and
	 * returns the eleven names at positions 0 to 10, and convertRow builds its array in exactly
	 * that order.
	 */
	private static class THarmUdrRowConverter implements UdrRowConverter
	{
		public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap)
		{
			UdrColumnMap columnMap = UdrFactory.createColumnMap();

			columnMap.put("HarmId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			columnMap.put("HarmTyp", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			columnMap.put("Nazwa", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
			columnMap.put("Opcje", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			columnMap.put("Aktywny", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
			columnMap.put("Uwzgledniony", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
			columnMap.put("Zmiana", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
			columnMap.put("PolId", new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
			columnMap.put("CentrHarmId", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			columnMap.put("WaznyOd", new TUdrColumnMapItem(9, UdrStruct.FieldType.DATE));
			columnMap.put("WaznyDo", new TUdrColumnMapItem(10, UdrStruct.FieldType.DATE));
			
			return columnMap;
		}

		public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRowValues) throws UdrException
		{
			// The size 11 must match positions 0 to 10 declared in convertColumnMap; adding a
			// column means changing both methods.
			Object[] convRowValues = new Object[11];
					
			// HarmId goes through getKeyIdAsInt with no null test, while PolId and CentrHarmId
			// below are tested first so that a NULL column stays null.
			convRowValues[0] = UdrFactory.getKeyIdAsInt(aRowValues[aColumnMap.get("HarmId").getColumnNumber()]);
			// Plain casts: if the driver returns another type for a column, a ClassCastException
			// is thrown.
			convRowValues[1] = (Integer) aRowValues[aColumnMap.get("HarmTyp").getColumnNumber()];
			convRowValues[2] = (String) aRowValues[aColumnMap.get("Nazwa").getColumnNumber()];
			convRowValues[3] = (String) aRowValues[aColumnMap.get("Opcje").getColumnNumber()];
			convRowValues[4] = (Integer) aRowValues[aColumnMap.get("Aktywny").getColumnNumber()];
			convRowValues[5] = (Integer) aRowValues[aColumnMap.get("Uwzgledniony").getColumnNumber()];
			// Date here is java.sql.Date from the imports, so each date column must arrive as that
			// class or a subclass of it.
			convRowValues[6] = (Date) aRowValues[aColumnMap.get("Zmiana").getColumnNumber()];
			
			if (aRowValues[aColumnMap.get("PolId").getColumnNumber()] == null)
						convRowValues[7] = null;
			else
				convRowValues[7] = UdrFactory.getKeyIdAsInt(aRowValues[aColumnMap.get("PolId").getColumnNumber()]);
			
			if (aRowValues[aColumnMap.get("CentrHarmId").getColumnNumber()] == null)
				convRowValues[8] = null;
			else
				convRowValues[8] = UdrFactory.getKeyIdAsInt(aRowValues[aColumnMap.get("CentrHarmId").getColumnNumber()]);
			
			convRowValues[9] = (Date) aRowValues[aColumnMap.get("WaznyOd").getColumnNumber()];
			convRowValues[10] = (Date) aRowValues[aColumnMap.get("WaznyDo").getColumnNumber()];

			return convRowValues;
		}

	}
}
