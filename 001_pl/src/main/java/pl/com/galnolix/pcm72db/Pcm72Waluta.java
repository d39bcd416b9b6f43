/*
 * Maps one row of the Waluta table onto the field map inherited from SqlDbTable, and typed
 * accessors work on that map by column name; Kurs is held as an INumber decimal. Static lookups by
 * CentrWalId and by Kod return only the matching WalId, or null. store writes the record back
 * either as a plain insert or as an update keyed on WalId when the row already exists, and records
 * a newly generated WalId in the map. The change flag is set on every structure rebuild and
 * cleared only after a store succeeds.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Waluta extends SqlDbTable implements Cloneable {
   
    /**
     * WalId is left out of the generated inserts and serves as the key of the generated update.
     */
    private String [] idFlds = { "WalId" };
    private String tblName = "Waluta";

    public Pcm72Waluta() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72Waluta( UdrStruct struct ) {
        super();
        updateStructure( struct );
    }
 
    public void setWalId( Integer value ) {
        setInteger( "WalId", value );
    }

    public Integer getWalId() {
        return getInteger( "WalId");
    }
 
    public void setKod( String value ) {
        setString( "Kod", value );
    }

    public String getKod() {
        return getString( "Kod");
    }
 
    public void setNazwa( String value ) {
        setString( "Nazwa", value );
    }

    public String getNazwa() {
        return getString( "Nazwa");
    }
 
    public void setKurs( INumber value ) {
        setDecimal( "Kurs", value );
    }

    public INumber getKurs() {
        return getDecimal( "Kurs");
    }
 
    public void setZnaczenie( int value ) {
        setInteger( "Znaczenie", value );
    }

    public int getZnaczenie() {
        return getInteger( "Znaczenie");
    }
 
    public void setAktywny( int value ) {
        setInteger( "Aktywny", value );
    }

    public int getAktywny() {
        return getInteger( "Aktywny");
    }
 
    public void setCentrWalId( int value ) {
        setInteger( "CentrWalId", value );
    }

    public int getCentrWalId() {
        return getInteger( "CentrWalId");
    }
  
    // create structure
    private void updateStructure( UdrStruct struct ) {
        // A new map replaces the old one, so nothing from a previous structure remains. The column
        // names registered here are the keys used by the accessors and by the SQL built in store.
        elements = new HashMap<>();
        putInteger( "WalId", struct );
        putString( "Kod", struct );
        putString( "Nazwa", struct );
        // Kurs is the only decimal column, which is why it goes through putDecimal and is exposed
        // as INumber.
        putDecimal( "Kurs", struct );
        putInteger( "Znaczenie", struct );
        putInteger( "Aktywny", struct );
        putInteger( "CentrWalId", struct );
        // Marks the record as unsaved until store clears the flag.
        super.setChangeFlag();
    }
    
    /**
     * Yields the WalId of a row whose CentrWalId equals centrId. A missing row, an ESqlDbException
     * or a UdrException all end in null, because the exceptions are caught here.
     */
    public static Integer checkByCentrId( ISqlDbResource dres, Integer centrId, boolean closeDres ) {
        Integer recordId = null;
        try {
            // przygotuj zapytanie do bazy 
            String sql = "select * from Waluta "  
                       + "where CentrWalId = :dCentrWalId";
            // przygotuj parametry
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add( TSqlDbNamedFactory.createParam("dCentrWalId", centrId ) );
            // poszukaj rekordu
            UdrStruct retStruct = 
            		TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, new TWalUdrRowConverter(), false );            
            // jesli znaleziono ...
            if (retStruct != null) {
            	// ... odczytaj identyfikator
               recordId = retStruct.getFieldIntegerValue( "WalId" );
            }
        }
        catch ( ESqlDbException ex ) {
        }
        catch ( UdrException ex ) {
        }
        finally {
            // Releases dres on every path when closeDres is true; the read itself is told not to
            // close it.
            if ( closeDres )
            	dres.release();
        } 
        return recordId;
    }
    
    /**
     * Same pattern keyed on the Kod column. For example, a code with no matching row returns null.
     */
    public static Integer checkByKod( ISqlDbResource dres, String ident, boolean closeDres ) {
        Integer recordId = null;
        try {
            // przygotuj zapytanie do bazy 
            String sql = "select * from Waluta "  
                       + "where Kod = :dKod";
            // przygotuj parametry
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add( TSqlDbNamedFactory.createParam("dKod", ident ) );
            // poszukaj rekordu
            UdrStruct retStruct = 
            		TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, new TWalUdrRowConverter(), false );            
            // jesli znaleziono ...
            if (retStruct != null) {
            	// ... odczytaj identyfikator
               recordId = retStruct.getFieldIntegerValue( "WalId" );
            }
        }
        catch ( ESqlDbException ex ) {
        }
        catch ( UdrException ex ) {
        }
        finally {
            if ( closeDres )
            	dres.release();
        } 
        return recordId;
    }

   // store table content
    public void store( boolean updOnly, ISqlDbResource dres, boolean closeDres ) throws ESqlDbException {
        // The finally block is the only place that releases dres, and only when closeDres is set.
        // An exception from any write skips clearChangeFlag, so the record stays marked as
        // changed.
        try {
            // sprawdz potrzebe sprawdzenia czy rekord istnieje
            if ( updOnly ) {
                // przygotuj parametry zapytania do bazy SQL w postaci parametr, wartosc
                ArrayList params = prepareParams( true );
                // sprawdz dostepnosc id  
                boolean idExists = false;
                // The existence check reuses the update's params, so prepareParams(true) must
                // provide dWalId. A null WalId skips the check and leads to an insert.
                String sql = "select WalId from "  + tblName + " where WalId = :dWalId";
                // jesli ma uaktualnic rekord wysle zapytanie bez listy pol
                if ( getWalId() != null )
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
                        setWalId( id );
                }
            }
            else {
                // dopisz rekord
                int id = TSqlDbNamedFactory.write( dres, prepareInsertSqlSkipIdentityFields( tblName, new String[0], idFlds ), prepareParams( false ), dres.getLastAddedIdSql(), false );
                // -1 means the last-added-id SQL returned no key, and WalId is left unchanged.
                // Otherwise the generated key, say 15, becomes the record's WalId.
                if ( id != -1 )
                    setWalId( id );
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
     * Builds a new record through the constructor and copies this record's values into the new
     * record's own map, not into a shared one.
     */
    public Object clone() {
    	Pcm72Waluta rec = new Pcm72Waluta();
        super.copyTo( rec.elements );
        return rec;
    }

    /**
     * Turns query rows for the static lookups into a one-field struct that holds WalId as an
     * INTEGER at position 0.
     */
    private static class TWalUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap( UdrColumnMap cm ) {
             UdrColumnMap retCm = UdrFactory.createColumnMap();
             // The output layout is fixed; the incoming map is not consulted here.
             retCm.put( "WalId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
             return retCm;
       }

        @Override
        public Object[] convertRow( UdrColumnMap cm, Object[] row ) throws UdrException {
        	
        	Object[] rowRet = new Object[1];
        	// Looks up where WalId sits in the raw row by name through the incoming map, then
        	// converts it with getKeyIdAsInt.
        	rowRet[0] = UdrFactory.getKeyIdAsInt( row[cm.get( "WalId" ).getColumnNumber()] );
        	
            return rowRet;
        }
    }	
}
