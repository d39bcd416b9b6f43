/*
 * Maps rows of the SklepKontoLoj table, keyed by SklepId and SklepKontoId, onto a SqlDbTable field
 * map of integer, text, decimal and date-time columns. A static flag, shared by every instance and
 * set by sprawdzWersjeBazy, tells whether the table exists. Two static readers load records:
 * wczytajWgId fetches one by key, and wczytajWgKontrId collects a shop's records for one
 * SklepKontrId. The constructors fill the map through updateStructure and raise the change flag.
 * store writes the record back and clears that flag, and asUdr exports the current map as a
 * UdrStruct.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepKontoLoj extends SqlDbTable implements Cloneable {
	
	// statyczne
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
    	return locIsExistsTable;
    }

    /**
     * Makes the inherited toUdr, called with false, available to callers that need this record as
     * a UdrStruct.
     */
    public UdrStruct asUdr(){
    	return super.toUdr(false);
    }
    
    public static void sprawdzWersjeBazy(ISqlDbResource res,boolean close){
    	try {
    		// If the check throws, the assignment is skipped and the flag keeps its earlier value;
    		// the finally block still releases the resource when close is true.
    		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepKontoLoj", res, false);
    		
		} finally {
			if (close){
				res.release();
			}
		}
    }
    
	// konstruktory
	public Pcm72SklepKontoLoj() {
		updateStructure( new TBasicUdrStruct() );
	}
	
	public Pcm72SklepKontoLoj(UdrStruct udr) {
		updateStructure(udr);
	}
	
	// gettery i settery
        public void setSklepId(final Integer sklepId) {
                setInteger("SklepId",sklepId);
        }

        public Integer getSklepId() {
                return getInteger("SklepId");
        }

        public void setSklepKontoId(final Integer sklepKontoId) {
                setInteger("SklepKontoId",sklepKontoId);
        }

        public Integer getSklepKontoId() {
                return getInteger("SklepKontoId");

        }

        public void setSklepKontrId(final Integer sklepKontrId) {
                setInteger("SklepKontrId",sklepKontrId);
        }

        public Integer getSklepKontrId() {
                return getInteger("SklepKontrId");

        }

        public void setTypKonta(final int typKonta) {
                setInteger("TypKonta",typKonta);
        }

        public int getTypKonta() {
                return getInteger("TypKonta");

        }

        public void setAktywne(final int aktywne) {
                setInteger("Aktywne",aktywne);
        }

        public int getAktywne() {
                return getInteger("Aktywne");

        }

        public void setNazwa(final String nazwa) {
                setString("Nazwa",nazwa);
        }

        public String getNazwa() {
                return getString("Nazwa");

        }

        public void setStanPocz(final INumber stanPocz) {
                setDecimal("StanPocz",stanPocz);
        }
        
        public INumber getStanPocz() {
                return getDecimal("StanPocz");
        }
        
        public void setStan(final INumber stan) {
                setDecimal("Stan",stan);
        }
        
        public INumber getStan() {
                return getDecimal("Stan");
        }
        
        public void setZmianaStanu(final IDateTime zmianaStanu) {
                setDateTime("ZmianaStanu",zmianaStanu);
        }
        
        public IDateTime getZmianaStanu() {
                return getDateTime("ZmianaStanu");
        }
        
        public void setZmiana(final IDateTime zmiana) {
                setDateTime("Zmiana",zmiana);
        }
        
        public IDateTime getZmiana() {
                return getDateTime("Zmiana");
        }
                
        public void setKontoId(final Integer kontoId) {
                setInteger("KontoId",kontoId);
        }
        
        public Integer getKontoId() {
                return getInteger("KontoId");

        }
                
        public void setCentrKontoId(final Integer centrKontoId) {
                setInteger("CentrKontoId",centrKontoId);
        }
        
        public Integer getCentrKontoId() {
                return getInteger("CentrKontoId");

        }
        
	/**
	 *  wypełnia mapę pól wartościami ze struktury udr
	 *  i ustawia flagę zmiany
	 */
	private void updateStructure(UdrStruct udr) {
		
		// A fresh map replaces any earlier one and holds only the twelve columns put below, each
		// read from udr; the no-argument constructor passes an empty TBasicUdrStruct to get a
		// blank record.
		elements=new HashMap<String, TableElement>();
		
		putInteger("SklepId",udr);
		putInteger("SklepKontoId",udr);
		putInteger("SklepKontrId",udr);
		putInteger("TypKonta",udr);
		putInteger("Aktywne",udr);
		putString("Nazwa",udr);
		putDecimal("StanPocz",udr);
		putDecimal("Stan",udr);
		putDateTime("ZmianaStanu",udr);
		putDateTime("Zmiana",udr);
		putInteger("KontoId",udr);
		putInteger("CentrKontoId",udr);


		// Raised even for a row just read, so a loaded record counts as changed until store
		// succeeds.
		super.setChangeFlag();
	}

	/**
	 * zapisuje rekord do bazy
	 * @param testExisting 
	 * 	true, jeœli chcemy przed zapisem testowaæ obecnoœc rekordu 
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
				ArrayList params = prepareParams(true);
				// Built from idFlds, this gives "select SklepKontoId from SklepKontoLoj where
				// SklepId = :dSklepId and SklepKontoId = :dSklepKontoId", so the placeholder names
				// are d plus the column name, as in the static readers.
				String testExistSql="select "+idFlds[1]+
					" from "+tblName+" where "+idFlds[0]+" = :d"+idFlds[0]+" and "+idFlds[1]+" = :d"+idFlds[1];
				UdrStruct udrInDb = null;
				// Only SklepKontoId is tested for null; when it is null the lookup is skipped and
				// the record takes the insert path.
				if(getSklepKontoId()!=null){
					udrInDb = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, testExistSql, params, null, false);
				}
				boolean existsInDb = udrInDb!=null ? true : false; 
				
				if(existsInDb){
					// The update reuses the lookup's parameters, while the insert path builds its
					// own with prepareParams(false); idFlds and getdateFlds go to both builders.
					String updSql = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(res, updSql, params, "", false);
				} else {
					String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
				}
				
			} else {
				
				String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
			}
			
            // Reached only after a successful write, so a failed store leaves the record marked
            // changed.
            clearChangeFlag();
		} finally {
			if(closeRes){
				res.release();
			}
		}
	}

	/**
	 * The order of the entries matters because the lookup in store uses index 0 and index 1. As
	 * instance initialisers, these fields are set before any constructor body runs, even though
	 * they are declared after store.
	 */
	private String[] idFlds = new String[] {"SklepId", "SklepKontoId"};
	private String tblName = "SklepKontoLoj";
	private String[] getdateFlds = new String[]{"Zmiana"};

	// clone
	@Override
	public Object clone() {
		// The copy starts from an empty structure, and copyTo then fills its new map from this
		// record's elements.
		Pcm72SklepKontoLoj result=new Pcm72SklepKontoLoj();
		super.copyTo(result.elements);
		return result;
	}       


	// funkcje statyczne
	public static Pcm72SklepKontoLoj wczytajWgId(
			ISqlDbResource res,
			final int sklepId,
			final int sklepKontoId,
			final boolean releaseRes ) throws Exception {
		
		// Returns null when no row matches. An ESqlDbException is rethrown as a plain Exception
		// with the original as its cause, and the resource is then released in finally when
		// releaseRes is true.
		try {
			String sql="select * from SklepKontoLoj where SklepId = :dSklepId and SklepKontoId = :dSklepKontoId";
			ArrayList paramList=TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			paramList.add(TSqlDbNamedFactory.createParam("dSklepKontoId", sklepKontoId));

			UdrStruct udrWBazie=TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, paramList, null, false);

			if(udrWBazie==null) return null;

			return new Pcm72SklepKontoLoj(udrWBazie);
				
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);

		} finally {
			if (releaseRes) {
				res.release();
			}
		}
	}
        
    public static ArrayList<Pcm72SklepKontoLoj> wczytajWgKontrId(
        ISqlDbResource res,
        final int sklepId,
        final int sklepKontrId,
        final boolean releaseRes ) throws Exception {
            
            // Created before the query, so a shop with no matching records yields an empty list
            // rather than null.
            ArrayList<Pcm72SklepKontoLoj> result = new ArrayList<Pcm72SklepKontoLoj>();
            try {
                String sql="select * from SklepKontoLoj where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
                ArrayList paramList=TSqlDbNamedFactory.createEmptyParamList();
                paramList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                paramList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));

                // Each row the iterator yields becomes a new record, in the order the query
                // returns them; the query has no ORDER BY, so the database decides that order.
                UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, paramList, null, false);
                while (it.next()) {
                    result.add(new Pcm72SklepKontoLoj(it.getCurrentValue()));
                }
                // The iterator is closed here, before the finally block releases the resource when
                // releaseRes is true.
                it.close();				
            } catch (ESqlDbException e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                if (releaseRes) {
                    res.release();
                }
            }
        return result;
    }        
}
