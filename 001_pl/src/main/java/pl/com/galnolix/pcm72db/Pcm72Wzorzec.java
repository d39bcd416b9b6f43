/*
 * Maps one row of the Wzorzec table onto the inherited field map, with typed accessors by column
 * name; CentrWzId is nullable because its setter takes an Integer. checkByCentrId finds a row by
 * CentrWzId and returns its WzId, or null. store either inserts the record or, when checking,
 * updates the row keyed on WzId, and writes back a newly generated WzId. The change flag is set
 * when the structure is built and cleared only after a successful store.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Wzorzec extends SqlDbTable implements Cloneable {
   
	/**
	 * Unlike the sibling tables, the key list and table name here are static and shared by all
	 * instances, which lets the static checkByCentrId build its SQL from tblName.
	 */
	private static String [] idFlds = { "WzId" };
	private static String tblName = "Wzorzec";
	   	
    public Pcm72Wzorzec() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72Wzorzec( UdrStruct struct ) {
        super();
        updateStructure( struct );
    }
 
    public void setWzId( Integer value ) {
        setInteger( "WzId", value );
    }

    public Integer getWzId() {
        return getInteger( "WzId");
    }
 
    public void setTypWzorca( int value ) {
        setInteger( "TypWzorca", value );
    }

    public int getTypWzorca() {
        return getInteger( "TypWzorca");
    }
 
    public void setNazwa( String value ) {
        setString( "Nazwa", value );
    }

    public String getNazwa() {
        return getString( "Nazwa");
    }
 
    public void setCentrWzId( Integer value ) {
        setInteger( "CentrWzId", value );
    }

    public Integer getCentrWzId() {
        return getInteger( "CentrWzId");
    }
  
    // create structure
    private void updateStructure( UdrStruct struct ) {
        // Starts from an empty map, so only these four columns exist on the record. Their names
        // must match the accessors and the SQL in store.
        elements = new HashMap<>();
        putInteger( "WzId", struct );
        putInteger( "TypWzorca", struct );
        putString( "Nazwa", struct );
        putInteger( "CentrWzId", struct );
        super.setChangeFlag();
    }
    
    /**
     * Returns the WzId of a row whose CentrWzId equals centrId. No match, an ESqlDbException or a
     * UdrException all give null, since the exceptions are caught and not rethrown.
     */
    public static Integer checkByCentrId( ISqlDbResource dres, Integer centrId, boolean closeDres ) {
        Integer recordId = null;
        try {
            // przygotuj zapytanie do bazy 
            String sql = "select * from " + tblName
                       + " where CentrWzId = :dCentrWzId";
            // przygotuj parametry
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // dCentrWzId must match the :dCentrWzId placeholder built into the query.
            params.add( TSqlDbNamedFactory.createParam("dCentrWzId", centrId ) );
            // poszukaj rekordu
            UdrStruct retStruct = 
            		TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, new TWzUdrRowConverter(), false );            
            // jesli znaleziono ...
            if (retStruct != null) {
            	// ... odczytaj identyfikator
               recordId = retStruct.getFieldIntegerValue( "WzId" );
            }
        }
        catch ( ESqlDbException ex ) {
        }
        catch ( UdrException ex ) {
        }
        finally {
            // Whatever happened in the try block, dres is released exactly when closeDres is true.
            if ( closeDres )
            	dres.release();
        } 
        return recordId;
    }
    
    // store table content
    public void store( boolean updOnly, ISqlDbResource dres, boolean closeDres ) throws ESqlDbException {
        try {
            // sprawdz potrzebe sprawdzenia czy rekord istnieje
            if ( updOnly ) {
                // przygotuj parametry zapytania do bazy SQL w postaci parametr, wartosc
                ArrayList params = prepareParams( true );
                // sprawdz dostepnosc id  
                boolean idExists = false;
                // The existence check shares params with the update, so prepareParams(true) has to
                // include dWzId. With WzId null the check is skipped and the record is inserted.
                String sql = "select WzId from "  + tblName + " where WzId = :dWzId";
                // jesli ma uaktualnic rekord wysle zapytanie bez listy pol
                if ( getWzId() != null )
                    idExists = TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, null, false ) != null;
                // jesli istanieje rekord
                if ( idExists ) {
                    // to go uaktualnij
                    TSqlDbNamedFactory.write( dres, prepareUpdateSql( true, tblName, idFlds, new String[0] ), params, "", false );
                }
                else {
                    // jesli rekord nie istnieje, to go wstaw
                    int id = TSqlDbNamedFactory.write( dres, prepareInsertSqlSkipIdentityFields( tblName, new String[0], idFlds ), prepareParams( false ), dres.getLastAddedIdSql(), false );
                    // warartosc identyfikatora nowego rekordu
                    if ( id != -1 )
                        setWzId( id );
                }
            }
            else {
                // dopisz rekord
                int id = TSqlDbNamedFactory.write( dres, prepareInsertSqlSkipIdentityFields( tblName, new String[0], idFlds ), prepareParams( false ), dres.getLastAddedIdSql(), false );
                // A result of -1 means no generated key was returned, and WzId stays as it was.
                // Any other value, such as 8, is stored as the new WzId.
                if ( id != -1 )
                    setWzId( id );
            }
            // oznacz ze wartosci zostaly porzucone
            super.clearChangeFlag();
        }
        finally {
            // jesli nalezy zwolnic zasob bazy to to zrob
            if ( closeDres )
                dres.release();
        }
    }

    /**
     * The copy comes from the constructor, so it has its own map, and this record's values are
     * copied into it.
     */
    public Object clone() {
    	Pcm72Wzorzec rec = new Pcm72Wzorzec();
        super.copyTo( rec.elements );
        return rec;
    }

    /**
     * Reduces lookup rows to a struct with a single INTEGER field, WzId, at position 0, regardless
     * of how many columns select * returned.
     */
    private static class TWzUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap( UdrColumnMap cm ) {
             UdrColumnMap retCm = UdrFactory.createColumnMap();
             retCm.put( "WzId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
             return retCm;
       }

        @Override
        public Object[] convertRow( UdrColumnMap cm, Object[] row ) throws UdrException {
        	
        	Object[] rowRet = new Object[1];
        	// WzId's raw position comes from the incoming column map, and getKeyIdAsInt converts
        	// the value found there.
        	rowRet[0] = UdrFactory.getKeyIdAsInt( row[cm.get( "WzId" ).getColumnNumber()] );
        	
            return rowRet;
        }
    }	
}
