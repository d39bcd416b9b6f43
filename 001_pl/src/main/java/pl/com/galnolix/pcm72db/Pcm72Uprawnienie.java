package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Row mapper for the Uprawnienie table; a record is keyed by the pair UzId and Rodzaj, so one user
 * holds at most one row per Rodzaj.
 */
public class Pcm72Uprawnienie extends SqlDbTable implements Cloneable {
   
    /**
     * Both fields are passed as identity fields; the insert in store leaves them out only when
     * they are null, and the update uses them as its key.
     */
    private String [] idFlds = { "UzId", "Rodzaj" };
    private String tblName = "Uprawnienie";

    public Pcm72Uprawnienie() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72Uprawnienie( UdrStruct struct ) {
        super();
        updateStructure( struct );
    }
 
    public void setUzId( Integer value ) {
        setInteger( "UzId", value );
    }

    public Integer getUzId() {
        return getInteger( "UzId");
    }
 
    public void setRodzaj( int value ) {
        setInteger( "Rodzaj", value );
    }

    /**
     * Unboxes the stored Integer, so a row with no Rodzaj value throws NullPointerException here.
     */
    public int getRodzaj() {
        return getInteger( "Rodzaj");
    }
 
    public void setJest( Integer value ) {
        setInteger( "Jest", value );
    }

    public Integer getJest() {
        return getInteger( "Jest");
    }
  
    // create structure
    private void updateStructure( UdrStruct struct ) {
        // A fresh map replaces any earlier fields, so the structure always holds exactly UzId,
        // Rodzaj and Jest, read from the given struct.
        elements = new HashMap<>();
        putInteger( "UzId", struct );
        putInteger( "Rodzaj", struct );
        putInteger( "Jest", struct );
        // A new structure counts as changed until store clears the flag.
        super.setChangeFlag();
    }
    
    /**
     * Returns an iterator over every Uprawnienie row of one user; the caller must close it, and
     * closeDres is handed on so the resource can be released with it.
     */
    public static UdrClosableIterator wczytajUprawnienia( ISqlDbResource dres, int ident, boolean closeDres ) throws ESqlDbException {
            // przygotuj zapytanie do bazy 
            String sql = "select * from Uprawnienie where UzId = :dUzId";
            // przygotuj parametry
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add( TSqlDbNamedFactory.createParam( "dUzId", ident ) );
            // uruchom zapytanie
            return TSqlDbNamedFactory.readIteratorWithRowConv( dres, sql, params, new TUprUdrRowConverter(), closeDres );
    }    

   /**
    * Deletes the single row matching both key parts; a pair that does not exist deletes nothing.
    */
   public static void usunUprawnienie( ISqlDbResource dres, int uzId, int rodzaj, boolean closeDres ) throws ESqlDbException {
	   
       String sql = "delete from Uprawnienie where UzId = :dUzId and Rodzaj = :dRodzaj";
       
       // przygotuj parametry
       ArrayList pms = TSqlDbNamedFactory.createEmptyParamList();
       pms.add( TSqlDbNamedFactory.createParam( "dUzId", uzId ) );
       pms.add( TSqlDbNamedFactory.createParam( "dRodzaj", rodzaj ) );
       
       // wykonaj zapytanie  
       TSqlDbNamedFactory.write( dres, sql, pms, "", closeDres );
   }

   // store table content
    public void store( boolean updOnly, ISqlDbResource dres, boolean closeDres ) throws ESqlDbException {
        // With updOnly false the row is always inserted, with no check for an existing one.
        try {
            // sprawdz potrzebe sprawdzenia czy rekord istnieje
            if ( updOnly ) {
                // przygotuj parametry zapytania do bazy SQL w postaci parametr, wartosc
                ArrayList params = prepareParams( true );
                // sprawdz dostepnosc id  
                boolean idExists = false;
                // The existence check matches on both UzId and Rodzaj.
                String sql = "select UzId from "  + tblName + " where UzId = :dUzId and Rodzaj = :dRodzaj";
                // jesli ma uaktualnic rekord wysle zapytanie bez listy pol
                if ( getUzId() != null )
                    idExists = TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, null, false ) != null;
                // jesli istanieje rekord
                if ( idExists ) {
                    // to go uaktualnij
                    TSqlDbNamedFactory.write( dres, prepareUpdateSql( true, tblName, idFlds, new String[0] ), params, "", false );
                }
                else {
                    // jesli rekord nie istnieje, to go wstaw
                    TSqlDbNamedFactory.write( dres, prepareInsertSqlSkipIdentityFields( tblName, new String[0], idFlds ), prepareParams( false ), "", false );
                }
            }
            else {
                // dopisz rekord
                TSqlDbNamedFactory.write( dres, prepareInsertSqlSkipIdentityFields( tblName, new String[0], idFlds ), prepareParams( false ), "", false );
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
     * Copies field values into a new instance; the change flag is whatever the new constructor
     * set.
     */
    public Object clone() {
        Pcm72Uprawnienie rec = new Pcm72Uprawnienie();
        super.copyTo( rec.elements );
        return rec;
    }

    /**
     * Keeps only UzId and Rodzaj from a result row, in that order, as integer columns 0 and 1.
     */
    private static class TUprUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap( UdrColumnMap cm ) {
             UdrColumnMap retCm = UdrFactory.createColumnMap();
             retCm.put( "UzId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
             retCm.put( "Rodzaj", new TUdrColumnMapItem( 1, UdrStruct.FieldType.INTEGER ) );
             return retCm;
       }

        @Override
        public Object[] convertRow( UdrColumnMap cm, Object[] row ) throws UdrException {
        	
        	Object[] rowRet = new Object[2];
        	rowRet[0] = UdrFactory.getKeyIdAsInt( row[cm.get( "UzId" ).getColumnNumber()] );
        	// A cast rather than a key conversion, so Rodzaj must already arrive as an Integer or
        	// a ClassCastException follows.
        	rowRet[1] = (Integer)row[cm.get( "Rodzaj" ).getColumnNumber()];
        	
            return rowRet;
        }
    }	
}
