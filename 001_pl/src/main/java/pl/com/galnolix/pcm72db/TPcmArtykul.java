package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmArtykul {
		
	public static String selectByArtId(){
		return " SELECT ArtNazwa,ArtId FROM Artykul WHERE ArtId=:ArtId";
	}
	
	/**
	 * Returns null when no article has this id.
	 */
	public static UdrStruct readArtykulbyId(Integer id, ISqlDbResource dbResource, boolean isTransaction) throws ESqlDbException
	{

		String sql = selectByArtId();
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam(
				"ArtId",id));
		UdrStruct result =TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sql, params, new TArtykulUdrRowConverter(), isTransaction);

		return result;
	}
	
	/**
	 * Returns every article whose name matches exactly. The caller must close the iterator.
	 */
	public static UdrClosableIterator readArtykulByName(String name, ISqlDbResource dbResource, boolean isTransaction) throws ESqlDbException
	{
		String sql = "SELECT ArtId,ArtNazwa FROM Artykul WHERE ArtNazwa=:ArtNazwa";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam(
				"ArtNazwa",name));
		UdrClosableIterator result =TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, new TArtykulUdrRowConverter(), isTransaction);		
		return result;
	}
	
	public static String selectAllArtykul(){  
		String query = "SELECT ArtId,ArtNazwa FROM Artykul";
		return query;
	}; 
	
	public static UdrClosableIterator readAllArtykul(ISqlDbResource dbResouce, boolean trans) throws ESqlDbException{
		
		String sql = selectAllArtykul();
		ArrayList params = TSqlDbFactory.createEmptyParamList();
		UdrClosableIterator result = TSqlDbFactory.readIteratorWithRowConv(dbResouce, sql, params,
												new TArtykulUdrRowConverter(), trans);
		return result;
	}
	
	private static String saveOrUpdateArtykul(boolean isNew)
	{
		if(isNew)
		{
			return "INSERT INTO Artykul(ArtId,ArtNazwa) Values(:ArtId,:ArtNazwa)";
		}
		
		return "UPDATE Artykul SET ArtNazwa=:ArtNazwa WHERE ArtId=:ArtId";
	}
	
	private static String getMaxArtId() {
		
		return "select max(ArtId) as MaxArtId from Artykul";
	}

	/**
	 * Returns the highest ArtId plus one. An empty table, where max is NULL, yields 1.
	 */
	public static Integer getNextFreeArtId(ISqlDbResource dbResource, boolean isTransaction) throws UdrException, ESqlDbException
	{
		ArrayList params = TSqlDbFactory.createEmptyParamList();
	    
		Integer maxId = 0;
		// Passing no row converter means the aggregate is read under its alias MaxArtId.
		UdrClosableIterator result = TSqlDbFactory.readIteratorWithRowConv(dbResource,getMaxArtId(), params,null,isTransaction);

		if(result.next())
		{
			UdrStruct struktura = result.getCurrentValue();
			
			if(struktura.getFieldIntegerValue("MaxArtId")!=null){
			
				maxId=struktura.getFieldIntegerValue("MaxArtId");
			}
			
		}
		
		maxId = maxId + 1;
		
		// The iterator is closed only after the value has been read.
		result.close();
		
		return maxId;
	}
	
	
	/**
	 * Without an ArtId field a new id is taken and an INSERT is run. With one, an UPDATE by that
	 * id is run. A missing ArtNazwa is written as an empty string. Returns the id that was used.
	 */
	public static int writeArtykul(UdrStruct struktura, ISqlDbResource dbResource, String tableName, boolean isTransaction) throws UdrException, ESqlDbException
	{
		Integer result = null;
		boolean isNew = false;
	
		Integer artId=0;	
		if(struktura.hasField("ArtId"))
			artId=struktura.getFieldIntegerValue("ArtId");
		else
		{
			// The id lookup always runs outside a transaction, whatever isTransaction says.
			artId=getNextFreeArtId(dbResource,false);
			isNew=true;
		}
		
		String artNazwa="";
		if(struktura.hasField("ArtNazwa"))
			artNazwa=struktura.getFieldStringValue("ArtNazwa");
			
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("ArtNazwa",artNazwa));
		params.add(TSqlDbNamedFactory.createParam("ArtId",artId));

					
						
			// An UPDATE for an id that does not exist changes no rows and still returns that id.
			TSqlDbNamedFactory.write(dbResource, saveOrUpdateArtykul(isNew), params,"",isTransaction);
			
			
		return artId;
	}
	
	public static void deleteArtykul(Integer id, ISqlDbResource dbResource, boolean isTransaction) throws ESqlDbException
	{
		
		String sql1 = "DELETE FROM Artykul WHERE ArtId=:ArtId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("ArtId",id));
		TSqlDbNamedFactory.write(dbResource, sql1, params,"",isTransaction);
		
	}

	
	/**
	 * Maps ArtId and ArtNazwa to fixed positions 0 and 1. The queries may select them in either
	 * order.
	 */
	private static class TArtykulUdrRowConverter implements UdrRowConverter
	{
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap)
		{
			UdrColumnMap retMap=UdrFactory.createColumnMap();
			retMap.put("ArtId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			retMap.put("ArtNazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			return retMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap,Object[] row) throws UdrException
		{
			Object[] retRow=new Object[2];
			// The key is normalised to an int whatever numeric type the driver returns.
			retRow[0]=UdrFactory.getKeyIdAsInt(row[columnMap.get("ArtId").getColumnNumber()]);        												
			retRow[1]=row[ columnMap.get("ArtNazwa").getColumnNumber() ];

			return retRow;
		}

		
	};
}
