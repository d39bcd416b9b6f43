/*
 * Wraps one row of the PozWz table on SqlDbTable with five fields: the WzId and Kolejnosc key,
 * TowId, and the IloscPlus and IloscMinus quantities. Static helpers work directly on the table:
 * one returns an iterator over the key pairs of a given WzId, another deletes one line by its key.
 * store inserts the row, or updates it when a row with the same key exists, and clears the change
 * flags only after the write succeeds. clone builds a new instance and copies the current element
 * values into it.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72PozWz extends SqlDbTable implements Cloneable {
    
	/**
	 * Used as the key for updates and as the field list that insert statements skip.
	 */
	private static String[] idFlds = {"WzId", "Kolejnosc"};
	private static String tblName = "PozWz";

	public Pcm72PozWz()
	{
		updateStructure(new TBasicUdrStruct());
	}
	

	public Pcm72PozWz(UdrStruct wzStruct)
	{
		updateStructure(wzStruct);
	}

	public void setWzId(Integer wzid){
		setInteger("WzId", wzid);
	}
	public Integer getWzId(){
		return getInteger("WzId");
	}

	public void setKolejnosc(int kolejnosc){
		setInteger("Kolejnosc", kolejnosc);
	}
	public int getKolejnosc(){
		return getInteger("Kolejnosc");
	}

	public void setTowId(Integer towId){
		setInteger("TowId", towId);
	}
	public Integer getTowId(){
		return getInteger("TowId");
	}
	
	public void setIloscPlus(INumber iloscPlus){
		setDecimal("IloscPlus", iloscPlus);
	}
	public INumber getIloscPlus(){
		return getDecimal("IloscPlus");
	}

	public void setIloscMinus(INumber iloscMinus){
		setDecimal("IloscMinus", iloscMinus);
	}
	public INumber getIloscMinus(){
		return getDecimal("IloscMinus");
	}

	/**
	 * Replaces the element map with these five fields read from the struct, then marks them
	 * changed so the next store writes them.
	 */
	private void updateStructure(UdrStruct wzStruct)
	{
		elements = new HashMap<>();
		
		putInteger("WzId", wzStruct);
		putInteger("Kolejnosc", wzStruct);
		putInteger("TowId", wzStruct);
		putDecimal("IloscPlus", wzStruct);
		putDecimal("IloscMinus", wzStruct);
		
		super.setChangeFlag();
	}

	/**
	 * Returns only the WzId and Kolejnosc of each line, converted by TWzUdrRowConverter. The close
	 * flag is passed on to the read, and the caller must close the returned iterator.
	 */
	public static UdrClosableIterator wczytajPozycje(ISqlDbResource conn, int wzId, boolean close) throws ESqlDbException
	{
		String sql = "select WzId, Kolejnosc from PozWz where WzId = :dWzId";
		ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
		paramList.add(TSqlDbNamedFactory.createParam("dWzId", wzId));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql, paramList, new TWzUdrRowConverter(), close);
	}

    public static void usunPozycje(ISqlDbResource conn, int wzId, int kolejnosc, boolean close) throws ESqlDbException
	{
        String sql = "delete from PozWz where WzId = :dWzId and Kolejnosc = :dKolejnosc";
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("dWzId", wzId));
        paramList.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

        TSqlDbNamedFactory.write(conn, sql, paramList, "", close);
	}

	public void store(boolean update, ISqlDbResource conn, boolean close) throws ESqlDbException {
		try
		{
		    ArrayList paramList;

			boolean exist = false;
			
		    if (update)
			{
		        paramList = prepareParams(true);

		        String sql = "select Kolejnosc from " + tblName + " where WzId = :dWzId and Kolejnosc = :dKolejnosc";
		        Object dbobject = null;
		        // When getWzId() is null, the lookup is skipped entirely and the code falls
		        // through to an insert.
		        if (getWzId() != null && (dbobject = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, sql, paramList, null, false)) != null)
		        {
		            exist = true;
		        }
		        
		        if (exist)
		        {
		            TSqlDbNamedFactory.write(conn, prepareUpdateSql(true, tblName, idFlds, new String[0]), paramList, "", false);
		        }
		        else
		        {
		            // Inserts with idFlds as the fields to skip, the same call the plain insert
		            // path below uses.
		            TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
		        }
			}
			else
			{
	            TSqlDbNamedFactory.write(conn, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
			}
            
            // Reached only when the write did not throw, so a failure leaves the fields flagged as
            // changed.
            clearChangeFlag();
		}
		finally
		{
			if (close)
			{
				conn.release();
			}
        }
	}

	@Override
    public Object clone()
	{
        // Builds a fresh instance instead of calling super.clone, then copies this object's
        // elements into its map.
        Pcm72PozWz clone = new Pcm72PozWz();
        super.copyTo(clone.elements);
        return (Object) clone;
    }
	
	/**
	 * Ignores the incoming column map and fixes WzId at column 0 and Kolejnosc at column 1,
	 * matching the select in wczytajPozycje.
	 */
	private static class TWzUdrRowConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap map)
		{
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("WzId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("Kolejnosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			return result;			
		}

		@Override
		public Object[] convertRow(UdrColumnMap colMap, Object[] row)
				throws UdrException
		{
	        // WzId goes through UdrFactory.getKeyIdAsInt. Kolejnosc is cast directly, so a driver
	        // value that is not an Integer throws ClassCastException.
	        Object[] converted =
	            {
                    UdrFactory.getKeyIdAsInt(row[colMap.get("WzId").getColumnNumber()]),
	                (Integer)row[colMap.get("Kolejnosc").getColumnNumber()],
	            };
	        return converted;
		}
	}
}
