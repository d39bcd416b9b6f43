/*
 * Maps a RegulaAsort row, which links an item AsId to a rule RegulaId with a meaning code
 * Znaczenie, and offers static helpers that delete one link, read one link or iterate over the
 * links of a rule. The three columns together form the key; store inserts a row, or with
 * checkExisting inserts only when no row with the same three values exists, and never updates. The
 * read helpers hand closable iterators to the caller, and the static existence flag must be filled
 * by sprawdzWersjeBazy before isExistsTable can report true.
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

public class Pcm72RegulaAsort extends SqlDbTable implements Cloneable {
	
	private static boolean locIsExistsTable = false;
	
	private String[] idFlds = { "RegulaId", "AsId", "Znaczenie" };
	private String[] getdateFlds = {};
	private String tblName = "RegulaAsort";
	
	/**
	 * Known Znaczenie codes, usable as the znaczenie arguments of the helpers below.
	 */
	public static final int znWykluczony = 0;
	public static final int znProgWykluczony = 2;
	
	public static boolean isExistsTable(){
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy( ISqlDbResource rs, boolean release ){
		// The table name is written out here because tblName is an instance field and cannot be
		// reached from a static method.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaAsort", rs, release);
	}
	
	/**
	 * Builds a key from AsId and Znaczenie only, for example AsId 15 with Znaczenie 2 gives
	 * "15:2"; RegulaId is left out, so links of different rules to the same item with the same
	 * meaning share one key. A null AsId throws NullPointerException when it is unboxed for
	 * Integer.toString.
	 */
	public String getHashKey() {
		  // Utwórz klucz na bazie indeksu rekordu
		  String key = "";
		  key += Integer.toString( getAsId() );
		  key += ":";
		  key += Integer.toString( getZnaczenie() );
		  return key;
	}
	
	public Pcm72RegulaAsort() {
		updateStructure( new TBasicUdrStruct());
	}
	public Pcm72RegulaAsort( UdrStruct struct) {
		updateStructure( struct);
	}

	/**
	 * The setters take primitive int, so none of the three key parts can be set to null through
	 * them.
	 */
	public void setRegulaId( int v) {
		super.setInteger ("RegulaId", v);
	}
	public int getRegulaId() {
		return super.getInteger("regulaId");
	}

	public void setAsId( int v) {
		super.setInteger("AsId", v);
	}
	public Integer getAsId() {
		return super.getInteger("AsId");
	}

	public void setZnaczenie( int v) {
		super.setInteger("Znaczenie", v);
	}
	/**
	 * Returns int, so a null Znaczenie throws NullPointerException on unboxing.
	 */
	public int getZnaczenie() {
		return super.getInteger("Znaczenie");
	}

	private void updateStructure( UdrStruct struct) {
		elements = new HashMap<>();
		
		putInteger("RegulaId", struct);
		putInteger("AsId", struct);
		putInteger("Znaczenie", struct);
	    
	    super.setChangeFlag();
	}

	/**
	 * Deletes only the link that matches all three values; the release flag is handed to the write
	 * call itself.
	 */
	public static void usunAsort(ISqlDbResource rs, 
	                          int intRegulaId, 
	                          int asId,
	                          int znaczenie, 
	                          boolean release) throws ESqlDbException {
		String strQry = "delete from RegulaAsort where RegulaId= :dRegulaId and AsId = :dAsId and Znaczenie = :dZnaczenie";
	    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	    params.add( TSqlDbNamedFactory.createParam( "dRegulaId", intRegulaId));
	    params.add( TSqlDbNamedFactory.createParam( "dAsId", asId));
	    params.add( TSqlDbNamedFactory.createParam( "dZnaczenie", znaczenie));
	    TSqlDbNamedFactory.write( rs, strQry, params, "", release);
	}

	
	// Wczytaj asortymenty reguły o jednym z dwóch podanych znaczeń
	public static UdrClosableIterator wczytajRegulyAsort(ISqlDbResource rs,  
	                                                 int regulaId, 
	                                                 int znaczenie,
	                                                 int znaczenie2,
	                                                 boolean release) 
	throws ESqlDbException {
		// Returns AsId, Znaczenie and the item name read from Asort through a correlated subquery,
		// which gives null for an AsId with no Asort row; passing the same code as znaczenie and
		// znaczenie2 filters on a single meaning.
		String strQry = "SELECT RegulaAsort.AsId, RegulaAsort.Znaczenie, "
					  + "(select A.Nazwa from Asort A where A.AsId=RegulaAsort.AsId) as NazwaAsort "
				      + "FROM RegulaAsort "
				      + "WHERE RegulaAsort.RegulaId= :regulaId " 
				      + "AND (RegulaAsort.Znaczenie =:znaczenie OR RegulaAsort.Znaczenie =:znaczenie2) ";
	    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	    params.add( TSqlDbNamedFactory.createParam( "RegulaId", regulaId));
	    params.add( TSqlDbNamedFactory.createParam( "znaczenie", znaczenie));
	    params.add( TSqlDbNamedFactory.createParam( "znaczenie2", znaczenie2));
	    
	    // The returned iterator is closable, and release is forwarded to the read call.
	    return TSqlDbNamedFactory.readIteratorWithRowConv( rs, strQry, params, null, release);
	}

	public static Pcm72RegulaAsort wczytajReguleAsort(ISqlDbResource rs, 
			           int regulaId,
			           int asId,
					   int znaczenie,
					   boolean release) 
	throws ESqlDbException {
		try {
			String strQry = "select * from RegulaAsort where RegulaId = :dRegulaId and AsId = :dAsId and Znaczenie = :dZnaczenie";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add( TSqlDbNamedFactory.createParam( "dRegulaId", regulaId ));
			params.add( TSqlDbNamedFactory.createParam( "dAsId", asId ));
			params.add( TSqlDbNamedFactory.createParam( "dZnaczenie", znaczenie));
			// Reads with release false so that the finally block alone decides on release, even
			// when the read throws.
			UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv( rs, strQry, params, null, false);
			// No matching link gives null rather than an exception.
			if( s == null ) {
				return null ;	
			} else {
				return new Pcm72RegulaAsort( s);
			}
		} finally {
			if( release ) rs.release();
		}
	}

	
    // Wczytaj wszystkie asortymenty reguły
    public static UdrClosableIterator wczytajAsort( ISqlDbResource rs,  
                                                    int regulaId,
                                                    boolean release) 
    throws ESqlDbException {
      // Returns every column of every link of the rule, whatever its Znaczenie.
      String strQry = "select * from RegulaAsort where RegulaId= :dRegulaId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add( TSqlDbNamedFactory.createParam( "dRegulaId", regulaId));
      
      return TSqlDbNamedFactory.readIteratorWithRowConv(rs, strQry,  params, null, release);
    }

    public void store( 
			boolean checkExisting, 
			ISqlDbResource rs, 
			boolean release) throws ESqlDbException {
		try {
		    if( checkExisting ) {
		    	boolean recordExists = false;
		        ArrayList idParams = prepareParams( false );
		        String strSel = "select RegulaId from " + tblName + " where RegulaId = :dRegulaId and AsId = :dAsId and Znaczenie = :dZnaczenie";
		        // The lookup runs for any key values; when a row is found nothing is written and
		        // only the change flag is cleared.
		        if( TSqlDbNamedFactory.readStructOrNullWithRowConv( rs, strSel, idParams, null, false) != null ) 
		        {
					recordExists = true;
		        }
		        if( ! recordExists ) {
		        	// rekord nie istnieje - wygeneruj wstawianie
		            ArrayList params = prepareParams( false );
		            // getdateFlds is empty, so no column is treated as a date field in the insert.
		            String strIns = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds);
		            TSqlDbNamedFactory.write( rs, strIns, params, "", false);
		        }
		    } else {
		    	// wygeneruj wstawianie
		        ArrayList params = prepareParams( false );
		        String strIns = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds);
		        TSqlDbNamedFactory.write( rs, strIns, params, "", false);
		    }
		    // Reached only when no write threw, so a failed insert leaves the record marked as
		    // changed.
		    clearChangeFlag();
		} finally {
		    // With release true the resource is freed in every outcome.
		    if( release ) rs.release();
		}
	}

	@Override
    public Object clone()
    {
        // The copy starts as an empty record and receives the current field values through copyTo.
        Pcm72RegulaAsort p = new Pcm72RegulaAsort();
        super.copyTo( p.elements);
        return p;
    }
}
