/*
 * Reads, inserts and deletes rows of the dokdodkth table keyed by document id, using SQL text with
 * named placeholders built by small private methods. Reads return a closable iterator whose rows
 * pass through a converter that fixes the output layout to three integer columns, DokId, Znaczenie
 * and KontrId. getDokDodKthFields describes the same three fields in the same order, so the field
 * list and the converter's column positions line up.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa odpowiedzialna za odczyt i zapis rekordow z dokdodkth
 *
 */
public class TPcmDokDodKth {
	
	/**
	 * The order here (DokId, Znaczenie, KontrId) matches the positions 0, 1 and 2 that the row
	 * converter assigns.
	 */
	public static List<DbFactory.IFieldDefinition> getDokDodKthFields() {
		List<DbFactory.IFieldDefinition> retval = new ArrayList<DbFactory.IFieldDefinition>();
		retval.add(DbFactory.getFieldDefinition("DokId",ISqlDbStatementBaseParam.ParamType.INTEGER));
		retval.add(DbFactory.getFieldDefinition("Znaczenie",ISqlDbStatementBaseParam.ParamType.INTEGER));
		retval.add(DbFactory.getFieldDefinition("KontrId",ISqlDbStatementBaseParam.ParamType.INTEGER));
		return retval;
	}
	
	
	/**
	 * The placeholder is lowercase ":dokid", so the parameter registered in
	 * readdokdodkthRecordByDokId must use exactly that name.
	 */
	private static String selectdokdodkthByDokId() {
		StringBuilder retval = new StringBuilder();
		retval.append("Select * from dokdodkth");
		retval.append(" where dokid=:dokid");
		return retval.toString();
	}
	
	private static String savedokdodkth() {
		StringBuilder retval = new StringBuilder();
		// The placeholder names must match the names given in writedokdodkth; there they are added
		// in the same KontrId, DokId, Znaczenie order.
		retval.append("Insert Into dokdodkth(KontrId,DokId,Znaczenie)");
		retval.append("  Values(:KontrId,:DokId,:Znaczenie)");
		return retval.toString();
	}
	
	private static String deletedokdodkthByDokId() {
		return "DELETE FROM dokdodkth WHERE DokId=:DokId";	
	}	
	
	/**
	 * convertColumnMap ignores the incoming map and declares a fixed three-column layout, and
	 * convertRow fills a row in that layout.
	 */
	private static class TDokDodKthUdrRowConverter implements UdrRowConverter {

		
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aUdrColumnMap) {
			UdrColumnMap retval = UdrFactory.createColumnMap();
			retval.put("DokId",new TUdrColumnMapItem(0,UdrStruct.FieldType.INTEGER));
			retval.put("Znaczenie",new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			retval.put("KontrId",new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			return retval;
		}

		@Override
		public Object[] convertRow(UdrColumnMap newMap, Object[] dataAry)
				throws UdrException {
			Object[] retval = new Object[3];
			// DokId and KontrId are normalised with getKeyIdAsInt, while Znaczenie is copied
			// unchanged from the source row.
			retval[0]=UdrFactory.getKeyIdAsInt(dataAry[newMap.get("DokId").getColumnNumber()]);
			retval[1]=dataAry[newMap.get("Znaczenie").getColumnNumber()];
			retval[2]=UdrFactory.getKeyIdAsInt(dataAry[newMap.get("KontrId").getColumnNumber()]);
			return retval;
		}

	}
	/**
	 * Pobiera rekordy z tabeli dokdodkth dla danego dokid
	 * @param aDokId
	 * @param aDbResource
	 * @param releaseResource
	 * @return UdrClosableIterator
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator readdokdodkthRecordByDokId(Integer aDokId, ISqlDbResource aDbResource, boolean releaseResource) throws ESqlDbException {
		// Only one parameter is bound, so the query always filters on a single document id.
		ArrayList paramAry = TSqlDbNamedFactory.createEmptyParamList();
		paramAry.add(TSqlDbNamedFactory.createParam("dokid",aDokId));
		return TSqlDbNamedFactory.readIteratorWithRowConv(aDbResource, selectdokdodkthByDokId(),
				paramAry,
				new TDokDodKthUdrRowConverter(), releaseResource);
	}
	/**
     * Zapis rekordu do dokdodkth
     * @param aDokId
     * @param aKontrId
     * @param aTyp
     * @param aDbResource
     * @param releaseResource
     * @return
     * @throws ESqlDbException
     */
    public static int writedokdodkth(Integer aDokId, Integer aKontrId, Integer aTyp, ISqlDbResource aDbResource, boolean releaseResource) throws ESqlDbException {
    	ArrayList paramAry = TSqlDbNamedFactory.createEmptyParamList();
        paramAry.add(TSqlDbNamedFactory.createParam("KontrId",aKontrId));
        paramAry.add(TSqlDbNamedFactory.createParam("DokId",aDokId));
        paramAry.add(TSqlDbNamedFactory.createParam("Znaczenie",aTyp));
        // releaseResource is passed through, so the write call itself decides whether the resource
        // is released.
        return TSqlDbNamedFactory.write(aDbResource, savedokdodkth(), paramAry, "", releaseResource);
    }
	/**
	 * Usuniecie rekordow dokdodkth na podstawie dokid
	 * @param aDokId
	 * @param aDbResource
	 * @param releaseResource
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	public static void deletedokdodkth(int aDokId, ISqlDbResource aDbResource, boolean releaseResource) throws UdrException, ESqlDbException {
		// The write gets false and release happens in finally, so when releaseResource is true the
		// resource is released even if the delete throws.
		try{
			ArrayList paramAry = new ArrayList<>();
			paramAry.add(TSqlDbNamedFactory.createParam("DokId",aDokId));
			TSqlDbNamedFactory.write(aDbResource, deletedokdodkthByDokId(), paramAry, "", false);
		} finally {
			if (releaseResource)
				aDbResource.release();
		}
	}

}
