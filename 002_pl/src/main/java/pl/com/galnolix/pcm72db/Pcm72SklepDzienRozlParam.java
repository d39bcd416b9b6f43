/*
 * Maps rows of the SklepDzienRozlParam table, keyed by shop id, day and meaning code, onto a
 * SqlDbTable record with four named fields, and adds two static helpers that work on the table
 * directly. wczytajParam collects the meaning codes stored for one shop and day, and usunParam
 * deletes one such row. store on an instance either updates or inserts the record, depending on
 * checkExists and a key lookup, and then clears the change flag. Every database method releases
 * the resource in its finally block when releaseResource is true, so a caller passing true must
 * not use that resource afterwards.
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

public class Pcm72SklepDzienRozlParam extends SqlDbTable implements Cloneable {

	/**
	 * Key columns: store passes them to the update builder and also to the insert builder.
	 */
	private String[] idFlds =  new String[] {"SklepId","Dzien","Znaczenie"};
	private String[] getDateFlds =  new String[] {};
	private String tblName = "SklepDzienRozlParam";

	/** Metoda zwraca zestaw dodatkowych parametrów rozliczenia sklepu dla danego dnia.
	 Dla każdej pozycji otrzymamy znaczenie i wartość */

    public static HashMap<Integer, String> wczytajParam(ISqlDbResource resource, int sklepId, IDateTime aDzien, boolean releaseResource) throws Exception {
    	// Keyed by Znaczenie, so duplicate codes collapse into one entry. The map comes back
    	// empty, not null, when no row matches.
    	HashMap<Integer, String> odczytaneParametry = new HashMap<Integer, String>();
    	
    	boolean iReleaseResource = releaseResource;
    	
    	try {
	    	String sql = "select Znaczenie" +
						" from SklepDzienRozlParam" +
						" where SklepId = :dSklepId and Dzien = :dDzien";
	    	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam("dSklepId",sklepId) );
			// The day is bound through asDateOnly, the same form usunParam binds, so reading and
			// deleting filter on the same kind of value.
			params.add( TSqlDbNamedFactory.createParam("dDzien",aDzien.asDateOnly()) );

			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
			while (iterator.next()) {
				//	na razie Wartoscia moze tylko byc 0
				odczytaneParametry.put( iterator.getCurrentValue().getFieldIntegerValue("Znaczenie"), "0" );
			} 
			iterator.close();
    	} catch (Throwable e) {
    		throw new Exception(e.getMessage(), e);
		} finally {
	    	// Runs on success and on failure, so a caller that passed true gets the resource
	    	// released either way.
	    	if (iReleaseResource) {
	            resource.release();
	            iReleaseResource = false;
	        }
		}
    	
    	return odczytaneParametry;
    }
    
    public static void usunParam(ISqlDbResource resource, int sklepId, IDateTime aDzien, int znaczenie, boolean releaseResource) throws Exception {
    	
    	// Deletes at most the rows matching all three key parts. Another meaning code for the same
    	// shop and day is left untouched.
    	boolean iReleaseResource = releaseResource;
    	try {
	    	String sql = "delete from SklepDzienRozlParam" +
						" where SklepId = :dSklepId and Dzien = :dDzien and Znaczenie = :dZnaczenie";
	    	ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam("dSklepId",sklepId) );
			params.add( TSqlDbNamedFactory.createParam("dDzien",aDzien.asDateOnly()) );
			params.add( TSqlDbNamedFactory.createParam("dZnaczenie",znaczenie) );
			TSqlDbNamedFactory.write(resource, sql, params, "", false);
    	} catch (Throwable e) {
    		throw new Exception(e.getMessage(), e);
		} finally {
	    	if (iReleaseResource) {
	            resource.release();
	            iReleaseResource = false;
	        }
		}
    }


	public Pcm72SklepDzienRozlParam() {
		this.updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepDzienRozlParam(UdrStruct aStr) {
		this.updateStructure(aStr);
	}

	public void setSklepId(Integer aInt) {
		this.setInteger("SklepId", aInt);
	}

	public Integer getSklepId() {
		return this.getInteger("SklepId");
	}

	public void setDzien(IDateTime aDate) {
		this.setDate("Dzien", aDate);
	}

	public IDateTime getDzien() {
		return this.getDate("Dzien");
	}

	public void setZnaczenie(Integer aInt) {
		this.setInteger("Znaczenie", aInt);
	}

	public Integer getZnaczenie() {
		return this.getInteger("Znaczenie");
	}

	public void setWartosc(String aStr) {
		this.setString("Wartosc", aStr);
	}

	public String getWartosc() {
		return this.getString("Wartosc");
	}


	/**
	 * Replaces the field map with a new one that holds the four columns taken from aStr. It then
	 * sets the change flag, so even a freshly read record counts as changed.
	 */
	private void updateStructure(UdrStruct aStr ) {
		this.elements = new HashMap<>();
		this.putInteger("SklepId", aStr);
		this.putDate("Dzien", aStr);
		this.putInteger("Znaczenie", aStr);
		this.putString("Wartosc", aStr);

		super.setChangeFlag();
	}

	public void store(boolean checkExists, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException {
		boolean iReleaseResource = releaseResource;
		try {
			boolean doInsert = true;
			// With checkExists false the lookup is skipped and store always inserts.
			if (checkExists) {
				ArrayList params = this.prepareParams(true);

				//	wyszukuję rekordu
				String sql = "select Dzien" +
								" from " + this.tblName +
								" where SklepId = :dSklepId and Dzien = :dDzien and Znaczenie = :dZnaczenie";

				IDateTime dateValue = this.getDzien();
				UdrStruct readStruct=null;
				//	wykonuję tylko jeżeli klucz filtra jest prawidłowy - w przeciwnym razie rekordu na pewno nie ma
				if (dateValue != null) readStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
				if (readStruct != null) doInsert = false;
			}

			if (!doInsert) {
				ArrayList params = this.prepareParams(true);

				String sql = prepareUpdateSql( true, tblName, idFlds, getDateFlds  );

				TSqlDbNamedFactory.write(resource, sql, params, "", false);

			} else {
				ArrayList params = this.prepareParams(false);
				String sql = prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds );
				TSqlDbNamedFactory.write(resource, sql, params, "", false);
			}

			// Reached only when the write did not throw, so a failed store leaves the change flag
			// set.
			this.clearChangeFlag();

		} finally {
			if ( iReleaseResource ) {
	        	resource.release();
	        	iReleaseResource = false;
	        }
		}

	}

	public Object clone() {
		// The no-arg constructor builds an empty field map, which copyTo then fills from this
		// record.
		Pcm72SklepDzienRozlParam anObj = new Pcm72SklepDzienRozlParam();
		super.copyTo(anObj.elements);
		return anObj;
	}
}
