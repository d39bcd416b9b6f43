/*
 * Reads and inserts dokkasa rows that link a document id to a KasaId, using positional "?"
 * parameters bound by index. A read returns a single record, or null when there is no match, and
 * passes the row through a converter that fixes the column order.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa odpowiedzialna za odczyt i zapis rekordow z dokkasa
 *
 */
public class TPcmDokKasa {
	
	/**
	 * The column order dokid, kasaid matches positions 0 and 1 in the converter.
	 */
	private static String selectDokKasaByDokId() {
		return "Select dokid,kasaid from dokkasa where dokid=?";
	}
	
	private static class TDokKasaUdrRowConverter implements UdrRowConverter {
		

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aUdrColumnMap) {
			UdrColumnMap retval = UdrFactory.createColumnMap();
			// DokId is declared IDENTIFIER, but convertRow stores it as an int through
			// getKeyIdAsInt.
			retval.put("DokId",new TUdrColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
			retval.put("KasaId",new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			return retval;
		}

		@Override
		public Object[] convertRow(UdrColumnMap newMap, Object[] dataAry)
				throws UdrException {
			Object[] retval = new Object[2];
			retval[0]=UdrFactory.getKeyIdAsInt(dataAry[newMap.get("DokId").getColumnNumber()]);
			retval[1]=dataAry[newMap.get("KasaId").getColumnNumber()];
			return retval;
		}

	}
	
	/**
	 * Pobiera rekord kasa z tabeli dokkasa z danym dokid
	 * @param aDokId
	 * @param aDbResource
	 * @param releaseResource
	 * @return rekord lub null
	 */
	public static UdrStruct readDokKasaRecord(Integer aDokId, ISqlDbResource aDbResource, boolean releaseResource) throws ESqlDbException{
	    ArrayList paramAry = TSqlDbFactory.createEmptyParamList();
		paramAry.add(TSqlDbFactory.createParam(1,aDokId));
		// Per its doc, the result is null when no row matches, so callers must check for it.
		return TSqlDbFactory.readStructOrNullWithRowConv(aDbResource, selectDokKasaByDokId(), paramAry, new TDokKasaUdrRowConverter(), releaseResource);
	}
	/**
     * Zapis rekordu kasa do dokkasa
     */
    public static int writeDokKasa(int aKasaId, int aDokId, ISqlDbResource aDbResource, boolean releaseResource) throws ESqlDbException{
    	ArrayList paramAry = TSqlDbFactory.createEmptyParamList();
        // Both ids are bound as BigDecimal. Index 1 is KasaId and index 2 is Dokid, matching the
        // column list of the insert.
        paramAry.add(TSqlDbFactory.createParam(1,new BigDecimal(aKasaId)));
        paramAry.add(TSqlDbFactory.createParam(2,new BigDecimal(aDokId)));
        return TSqlDbFactory.write(aDbResource, "Insert Into DokKasa(" +
                " KasaId, Dokid)" +
                "  Values( ?, ?)", paramAry, "", releaseResource);
      
    }
	
   
}
