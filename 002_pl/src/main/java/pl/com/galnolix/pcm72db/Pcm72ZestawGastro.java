/*
 * Reads and writes gastro set rows in the ZestawGastro table together with their product rows in
 * ZestawGastroTowar. Reading goes through readZestawGastroById, whose iterator runs each row
 * through ZestawGastroConverter. For every row, the converter runs a second query on the same
 * resource to fill a nested table of products. Writing inserts one header row and then hands each
 * entry of the struct's Produkty table to pcm72ZestawGastroTowar, while clearZestawGastro deletes
 * both tables' rows for one set id. Where a method has a finally block, it releases the resource
 * only when its release flag is true.
 */
package pl.com.galnolix.pcm72db;

import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72ZestawGastro {

	/**
	 * Starts a transaction and turns both failures the resource can report into the single
	 * EDbNoneTransactionException type, which writeZestawGastro catches.
	 */
	private static void locStartTransaction(ISqlDbResource dbRes)throws TPcmDbParagon.EDbNoneTransactionException{
		try {
			dbRes.startTransaction();

		} catch (SqlDbNoneTransactionException e1) {
			throw new TPcmDbParagon.EDbNoneTransactionException(e1.getMessage(), e1);
		} catch (SqlDbOutOfResourcesException e1) {
			throw new TPcmDbParagon.EDbNoneTransactionException(e1.getMessage(), e1);
		}
	}

	private static void locCommitTransaction(ISqlDbResource dbRes){
		try {
			dbRes.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rolls back and prints any failure rather than throwing it, so it can be called from a catch
	 * block without hiding the exception being handled there.
	 */
	private static void locRollbackTransaction(ISqlDbResource dbRes){
		try {
			dbRes.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Wczytuje pozycje zestawu gastro o podanym id, posortowane wg kolumny Kolejny.
	 * 
	 * @param zestawId - id zestawu.
	 * @return - iterator po pozycjach zestawu.
	 * @throws ESqlDbException 
	 */
	public static UdrClosableIterator readZestawGastroById( int zestawId, ISqlDbResource dbRes, boolean release)throws ESqlDbException{
		String sql = "Select * from ZestawGastro where ZestawGastroId =:ZestawId order by Kolejny";
		
		ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("zestawId", zestawId));
		// The converter gets the same resource so it can read each set's products while the outer
		// iterator is still open; release is passed on to the read itself instead of being applied
		// here.
		return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, params, new ZestawGastroConverter(dbRes), release);
	}
	
    /**
     * Treats any ESqlDbException from a probe query on ZestawGastro as a missing table and returns
     * false. A successful read returns true whether or not the table holds rows, and the probe
     * passes release=false so only the finally block decides on release.
     */
    public static boolean checkIfExists( ISqlDbResource resource, boolean release ) {

    	// sprawdzenie czy tabela istnieje w bazie
    	String sql = "select 1 from ZestawGastro";
    	try {
    		TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql,
                                                TSqlDbNamedFactory.createEmptyParamList(), null, false);
    	} catch ( ESqlDbException e ) {
        	return false;
        } finally {
        	if( release ) resource.release();
        }

        return true;
    }
	
	
	public static void clearZestawGastro( UdrStruct tabItem, ISqlDbResource resource, boolean release)throws ESqlDbException{
		
		try {
			String sql = "delete from ZestawGastro where ZestawGastroId = :zestawId";
			String sqlTowar = "delete from ZestawGastroTowar where ZestawGastroId = :zestawId";
			
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			
			// Both deletes share this one parameter list, bound to the set id from
			// GastroSetProductId. A UdrException reading that field is rethrown as ESqlDbException
			// before anything is deleted.
			params.add(TSqlDbNamedFactory.createParam("zestawId", tabItem.getFieldBigDecimalValue("GastroSetProductId")));
			// Header rows go first, then product rows. Both writes pass false for their release
			// argument, leaving release to the finally block so the resource stays usable for the
			// second delete.
			TSqlDbNamedFactory.write(resource, sql, params, "", false);
			TSqlDbNamedFactory.write(resource, sqlTowar, params, "", false);
			
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage());
		
		} finally{
			if( release )
				resource.release();
		}
	}
	
	/**
	 * Inserts one ZestawGastro row from the struct's fields, then each entry of its Produkty
	 * table. beginTran only starts a transaction. If starting it fails, the method rolls back,
	 * prints the stack trace and returns without throwing. A UdrException rolls back and is
	 * rethrown as ESqlDbException.
	 */
	public static void writeZestawGastro( UdrStruct tabItem, ISqlDbResource resource, boolean beginTran, boolean release)throws ESqlDbException{
		
		try {
			if(beginTran)
				locStartTransaction(resource);
			
			String sql = "insert into ZestawGastro (ZestawGastroId, Kolejny, Typ, Cena, Ilosc, Nazwa) " + 
					 "values(:zestawId, :kolejny, :typ, :cena, :ilosc, :nazwa)";
			
			ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
			
			// Struct fields GastroSetProductId, ordinal, Type, Price, Quantity and name fill
			// columns ZestawGastroId, Kolejny, Typ, Cena, Ilosc and Nazwa. A UdrException from any
			// of these reads leads to the rollback.
			params.add(TSqlDbNamedFactory.createParam("zestawId", tabItem.getFieldBigDecimalValue("GastroSetProductId")));
			params.add(TSqlDbNamedFactory.createParam("kolejny", tabItem.getFieldIntegerValue("ordinal")));
			params.add(TSqlDbNamedFactory.createParam("typ", tabItem.getFieldIntegerValue("Type")));
			params.add(TSqlDbNamedFactory.createParam("cena", tabItem.getFieldBigDecimalValue("Price")));
			params.add(TSqlDbNamedFactory.createParam("ilosc", tabItem.getFieldBigDecimalValue("Quantity")));
			params.add(TSqlDbNamedFactory.createParam("nazwa", tabItem.getFieldStringValue("name")));
			
			TSqlDbNamedFactory.write(resource, sql, params, "", false);
			
			UdrTable tabTowar = tabItem.getFieldTableValue("Produkty");
			
			// Each product entry is copied into a fresh struct that carries the parent's set id,
			// tying the child rows to the header just inserted. Entries of Produkty must be
			// UdrStruct, or the cast throws ClassCastException.
			for (int i=0; i<tabTowar.getCount(); i++){
				UdrStruct tabTItem = (UdrStruct)tabTowar.getValue(i);
				
				TBasicUdrStruct elem = new TBasicUdrStruct();
				
				elem.addIntegerValue("Ordinal", tabTItem.getFieldIntegerValue("Ordinal"));
				elem.addBigDecimalValue("ElementProductId", tabTItem.getFieldBigDecimalValue("ElementProductId"));
				elem.addBigDecimalValue("GastroSetProductid", tabItem.getFieldBigDecimalValue("GastroSetProductId"));
				elem.addIntegerValue("ListOrdinal", tabTItem.getFieldIntegerValue("ListOrdinal"));
				elem.addStringValue("ExternalId",tabTItem.getFieldStringValue("ExternalId"));
				
				elem.addBigDecimalValue("Price", tabTItem.getFieldBigDecimalValue("Price"));
				elem.addBigDecimalValue("Quantity", tabTItem.getFieldBigDecimalValue("Quantity"));
				
				// Passing release=false on every iteration keeps the shared resource open across
				// the loop; it is released at most once, in the finally block.
				pcm72ZestawGastroTowar.insertOrUpdateZestawGastroTowar(elem, resource, false);
			}
			
		} catch (TPcmDbParagon.EDbNoneTransactionException ex) {
			locRollbackTransaction(resource);
			ex.printStackTrace();
		}catch (UdrException e) {
			locRollbackTransaction(resource);
			throw new ESqlDbException(e.getMessage(), e);
			
		}finally{
			if( release )
				resource.release();
		}
	}

    /**
     * Turns raw ZestawGastro rows into seven-element arrays and, for each row, loads that set's
     * product rows through the resource captured at construction.
     */
    private static class ZestawGastroConverter implements UdrRowConverter {
        ISqlDbResource dbRes = null; 
    	
		ZestawGastroConverter(ISqlDbResource resource){
			this.dbRes = resource;
		}
    	
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap original) {
			// Builds a fixed layout of seven fields regardless of the original map. Column numbers
			// 0 to 6 match the indexes convertRow fills, and index 6 is a nested table of STRUCT
			// elements.
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("ZestawGastroId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("Kolejny", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            result.put("Typ", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            result.put("Cena", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
            result.put("Ilosc", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            result.put("Nazwa", new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
            result.put("ZesawGastroTowar", new TUdrColumnMapItem(6, UdrStruct.FieldType.TABLE));
			
			return result;
		}
	
		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] row)throws UdrException{
			
			// Kolejny is parsed through its string form and kept in a local because it is stored
			// at index 1 and is also used, with the set id, to select the product rows.
			int tmpOrdinal = TNumbersFactory.createNumber(row[map.get("Kolejny").getColumnNumber()].toString()).asInt();
			
			Object[] result = new Object[7];
			result[0] = UdrFactory.getKeyIdAsInt(row[map.get("ZestawGastroId").getColumnNumber()]);
			result[1] = tmpOrdinal;
			result[2] = TNumbersFactory.createNumber(row[map.get("Typ").getColumnNumber()].toString()).asInt();
			// Cena and Ilosc stay null when the column is absent from the map or its value is
			// null. Kolejny, Typ and Nazwa have no such guard, so a null there throws
			// NullPointerException from toString.
			if(map.get("Cena")!=null && row[map.get("Cena").getColumnNumber()]!=null)
				result[3] = TNumbersFactory.createNumber(row[map.get("Cena").getColumnNumber()].toString()).asBigDecimal();
			if(map.get("Ilosc")!=null && row[map.get("Ilosc").getColumnNumber()]!=null)
				result[4] = TNumbersFactory.createNumber(row[map.get("Ilosc").getColumnNumber()].toString()).asBigDecimal();
			result[5] = row[map.get("Nazwa").getColumnNumber()].toString();
			
			TBaseUdrTable localTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			
			// A NumberFormatException or ESqlDbException during the nested read is only printed.
			// The row is still returned, holding whatever products were added before the failure,
			// possibly none.
			try {
				// Passes release=false, so closing the iterator after the read leaves the shared
				// dbRes open for the next rows.
				UdrClosableIterator tmpIterator = pcm72ZestawGastroTowar.readZestawGastroTowarById(TNumbersFactory.createNumber(row[map.get("ZestawGastroId").getColumnNumber()].toString()).asInt(), tmpOrdinal, dbRes , false);
				
				while (tmpIterator.next()){
				
					localTab.addElement(tmpIterator.getCurrentValue());
				
				
				}
				tmpIterator.close();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ESqlDbException e) {
				e.printStackTrace();
			}
			
			
			result[6] = localTab;
			
			return result;
		}		
	}
}
