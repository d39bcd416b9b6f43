/*
 * Maps rows of the SklepKasaFormaPlatn table, keyed by SklepId, SklepKasaId and SklepFormaId, onto
 * a SqlDbTable field map of four integer columns. A static flag, shared by every instance, records
 * whether the table exists; only sprawdzWersjeBazy sets it, so that check has to run before
 * isExistsTable is meaningful. The constructors fill the map via updateStructure. store writes the
 * record back either as an insert or, after a keyed lookup, as an update.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepKasaFormaPlatn extends SqlDbTable implements Cloneable {
 
    /**
     * Starts false, so isExistsTable reports no table until sprawdzWersjeBazy has run.
     */
    private static boolean locIsExistsTable = false; // czy istnieje tabela w bazie danych
    
	private String[] idFlds = new String[] {"SklepId", "SklepKasaId", "SklepFormaId"};
                                       
	/**
	 * Handed to the update and insert builders in store; here it names no columns.
	 */
	private String[] getdatetab = new String[]{};
                                       
	private static String tblName = "SklepKasaFormaPlatn";
                                 
	// statyczne
    public static boolean isExistsTable() {
    	return locIsExistsTable;
    }

    /**
     * Metoda odpytująca bazę o istnienie tabeli.
     */    
    public static void sprawdzWersjeBazy(ISqlDbResource res,boolean close){
    	try {
    		// If checkIfTableExists throws, the assignment is skipped and the flag keeps its
    		// earlier value; the resource is still released when close is true.
    		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, res, false);
		} finally {
			if (close){
				res.release();
			}
		}
    }
                              
	// konstruktory
	public Pcm72SklepKasaFormaPlatn() {
		updateStructure( new TBasicUdrStruct() );
	}
	
	public Pcm72SklepKasaFormaPlatn(UdrStruct udr) {
		updateStructure(udr);
	}
	
	// gettery i settery
	
        public void setSklepId(final Integer sklepId) {
                setInteger("SklepId",sklepId);
        }

        public Integer getSklepId() {
                return getInteger("SklepId");
        }

        public void setSklepKasaId(final Integer sklepKasaId) {
                setInteger("SklepKasaId",sklepKasaId);
        }

        public Integer getSklepKasaId() {
                return getInteger("SklepKasaId");

        }

        public void setSklepFormaId(final Integer sklepFormaId) {
                setInteger("SklepFormaId",sklepFormaId);
        }

        public Integer getSklepFormaId() {
                return getInteger("SklepFormaId");

        }

        public void setAktywny(final Integer aktywny) {
                setInteger("Aktywny",aktywny);
        }

        public Integer getAktywny() {
                return getInteger("Aktywny");

        }


	/**
	 *  wypełnia mapę pól wartościami ze struktury udr
	 */
	private void updateStructure(UdrStruct udr) {
		
		// Unlike the other record classes here, no change flag is raised after filling, so a
		// record is not marked changed by construction.
		elements=new HashMap<String, TableElement>();
		
		putInteger("SklepId",udr);
		putInteger("SklepKasaId",udr);
		putInteger("SklepFormaId",udr);
		putInteger("Aktywny",udr);

	}

	/**
	 * zapisuje rekord do bazy
	 * 
	 * @param testExisting 
	 * 	true, je¿eli chcemy przed zapisem testowaæ obecnoœæ rekordu 
	 * 	zanim go wstawimy. W rezultacie wykonane zostan¹ dwa zapytania
	 * 	do bazy zamiast jednego - insert zamiast update.
	 * 
	 * @param res - zasób pod którym zapiszemy
	 * @param closeRes - czy zasób po zapisie macie zamkn¹æ?
	 * @throws ESqlDbException 
	 */
	public void store(
			boolean testExisting,
			ISqlDbResource res,
			boolean closeRes) throws ESqlDbException {
		
		try{
			if(testExisting){
				ArrayList params = prepareParams(false);
				String testExistSql="select SklepId from "+tblName+
					" where SklepId = :dSklepId and SklepKasaId = :dSklepKasaId and SklepFormaId = :dSklepFormaId";
				UdrStruct udrInDb = null;
				// The lookup runs only when all three key parts are set; if any is null, for
				// example SklepFormaId not yet assigned, udrInDb stays null and the record takes
				// the insert path.
				if(getSklepId()!=null && getSklepFormaId()!=null && getSklepKasaId()!=null){
					udrInDb = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, testExistSql, params, null, false);
				}
				boolean existsInDb = udrInDb!=null ? true : false; 
				
				if(existsInDb){
					// Both the lookup and this update use the list from prepareParams(false),
					// whereas Pcm72SklepKasa passes true for these.
					String updSql = prepareUpdateSql(false, tblName, idFlds, getdatetab);
					TSqlDbNamedFactory.write(res, updSql, params, "", false);
				} else {
					// idFlds goes to the insert builder as well as to the update builder.
					String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
					TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
				}
				
			} else {
				String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
				TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
			}
                // Reached only when the write succeeded; a throw leaves the record as it was.
                clearChangeFlag();
		} finally {
			if(closeRes){
				res.release();
			}
		}
	}

	// clone
	@Override
	public Object clone(){
		Pcm72SklepKasaFormaPlatn result=new Pcm72SklepKasaFormaPlatn();
		super.copyTo(result.elements);
		return result;
	}
}
