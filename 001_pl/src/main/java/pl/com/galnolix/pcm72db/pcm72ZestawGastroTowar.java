/*
 * Reads and inserts ZestawGastroTowar rows, one item of a set per row, keyed by set id and
 * ordinal. Reads go through a nested converter that fixes a six-column layout, turns the key
 * columns into ints and turns Ilosc and Cena into BigDecimal when they are present. Inserts take
 * their values from a UdrStruct whose field names differ from the column names. In both methods
 * the resource is released only when releaseInstance is true.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class pcm72ZestawGastroTowar {

  /**
  * Pobranie iteratora wskazującego na pozycje ZestawGastroTowar
  * @param pcmZestawGastroId
  * @param kolejny
  * @param sqlDbResource
  * @param releaseInstance
  * @return 
  * @throws ESqlDbException
  */
  public static UdrClosableIterator readZestawGastroTowarById(int pcmZestawGastroId, int kolejny, ISqlDbResource sqlDbResource, boolean releaseInstance) throws ESqlDbException {
  	// Both filters are applied, so the iterator covers only the rows of one set with the given
  	// kolejny value.
  	String sql = "select * from ZestawGastroTowar where ZestawGastroId = :zestawId and kolejny =:kolejny";
  	java.util.List paramList = TSqlDbNamedFactory.createEmptyParamList();
	paramList.add(TSqlDbNamedFactory.createParam("zestawId", pcmZestawGastroId));
  	paramList.add(TSqlDbNamedFactory.createParam("kolejny", kolejny));
  	// releaseInstance is passed straight to the read, so the read itself decides whether to
  	// release the resource.
  	return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql, paramList,
  														  new ZestawGastroTowarConverter(),
  														  releaseInstance);

  }

  /**
	* Metoda umożliwia zapisanie w bazie obiektu ZestawGastroTowar
   * @param zestawGastroTowarStruct
   * @param sqlDbResource
   * @param releaseInstance
   * @throws ESqlDbException
   */
  public static void insertOrUpdateZestawGastroTowar(UdrStruct zestawGastroTowarStruct, ISqlDbResource sqlDbResource, boolean releaseInstance) throws ESqlDbException
  {
  	try 
  	{
  		// Issues a plain INSERT every time. No existing row is looked up or updated.
  		String sql = "insert into ZestawGastroTowar (ZestawGastroId, TowId, Kolejny, KolejnyTowar, Ilosc, Cena) values (:zestawId, :towId, :kolejny, :kolejnyTowar, :ilosc, :cena)";
  		java.util.List paramList = TSqlDbNamedFactory.createEmptyParamList();
  		paramList.add( TSqlDbNamedFactory.createParam("zestawId", zestawGastroTowarStruct.getFieldBigDecimalValue("GastroSetProductId")));
  		// ExternalId is stored in the struct as a string and is parsed to a number before binding
  		// to TowId.
  		paramList.add( TSqlDbNamedFactory.createParam("towId", TNumbersFactory.createNumber(zestawGastroTowarStruct.getFieldStringValue("ExternalId")).asBigDecimal()));
  		// Ordinal fills Kolejny and ListOrdinal fills KolejnyTowar, and the two BigDecimal fields
  		// map to Ilosc and Cena.
  		paramList.add( TSqlDbNamedFactory.createParam("kolejny", zestawGastroTowarStruct.getFieldIntegerValue("Ordinal")));
  		paramList.add( TSqlDbNamedFactory.createParam("kolejnyTowar", zestawGastroTowarStruct.getFieldIntegerValue("ListOrdinal")));
  		paramList.add( TSqlDbNamedFactory.createParam("ilosc", zestawGastroTowarStruct.getFieldBigDecimalValue("Quantity")));
  		paramList.add( TSqlDbNamedFactory.createParam("cena", zestawGastroTowarStruct.getFieldBigDecimalValue("Price")));
  		// false keeps the write from releasing the resource; release is left to the finally block.
  		TSqlDbNamedFactory.write(sqlDbResource, sql, paramList, "", false);
      } 
  	catch (UdrException e) 
      {e.printStackTrace();	throw new ESqlDbException(e.getMessage());}
      catch (ESqlDbException e){	e.printStackTrace(); throw new ESqlDbException(e.getMessage());}
      finally
      {
      	if(releaseInstance) sqlDbResource.release();
      }
  }
  
  /**
   * Ignores the incoming map and places ZestawGastroId, TowId, Kolejny, KolejnyTowar, Ilosc and
   * Cena at indexes 0 to 5.
   */
  private static class ZestawGastroTowarConverter implements UdrRowConverter {

  	public UdrColumnMap convertColumnMap(UdrColumnMap columnMapOf) {
  		UdrColumnMap locColumnMap = UdrFactory.createColumnMap();
  			locColumnMap.put("ZestawGastroId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER));
  			locColumnMap.put("TowId", new TUdrColumnMapItem( 1, UdrStruct.FieldType.INTEGER));
  			locColumnMap.put("Kolejny", new TUdrColumnMapItem( 2, UdrStruct.FieldType.INTEGER));
  			locColumnMap.put("KolejnyTowar", new TUdrColumnMapItem( 3, UdrStruct.FieldType.INTEGER));			
  			locColumnMap.put("Ilosc", new TUdrColumnMapItem( 4, UdrStruct.FieldType.BIGDECIMAL));
  			locColumnMap.put("Cena", new TUdrColumnMapItem( 5, UdrStruct.FieldType.BIGDECIMAL));				
  			return locColumnMap;
  	}

  	public Object[] convertRow(UdrColumnMap locColumnMap, Object[] locRawRow) throws UdrException {
  			Object[] locRow = null;
  			locRow = new Object[6];

  			// The two key columns are converted with getKeyIdAsInt, with no null check, unlike the
  			// two amount columns below.
  			locRow[0] = UdrFactory.getKeyIdAsInt(locRawRow[locColumnMap.get("ZestawGastroId").getColumnNumber()]); 
  			locRow[1] = UdrFactory.getKeyIdAsInt(locRawRow[locColumnMap.get("TowId").getColumnNumber()]);
  			locRow[2] = locRawRow[locColumnMap.get("Kolejny").getColumnNumber()];
  			locRow[3] = locRawRow[locColumnMap.get("KolejnyTowar").getColumnNumber()];
  			// An amount is converted only when its map entry exists and its raw value is non-null,
  			// otherwise the slot stays null. The value's string form is parsed through
  			// TNumbersFactory into a BigDecimal.
  			if (locColumnMap.get("Ilosc") != null && locRawRow[locColumnMap.get("Ilosc").getColumnNumber()] != null)
  			    locRow[4] = TNumbersFactory.createNumber(locRawRow[locColumnMap.get("Ilosc").getColumnNumber()].toString()).asBigDecimal();
  			if (locColumnMap.get("Cena") != null && locRawRow[locColumnMap.get("Cena").getColumnNumber()] != null)
  				locRow[5] = TNumbersFactory.createNumber(locRawRow[locColumnMap.get("Cena").getColumnNumber()].toString()).asBigDecimal();

  		   	return locRow;
  	}
  }
  
}
