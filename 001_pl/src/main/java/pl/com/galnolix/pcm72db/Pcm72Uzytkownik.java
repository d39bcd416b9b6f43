/*
 * Maps one row of the Uzytkownik table onto the field map inherited from SqlDbTable, and typed
 * accessors read and write that map by column name. Two static lookups, by CentrUzId and by
 * Identyfikator, run a query and return only the matching UzId, using a private row converter that
 * cuts each row down to that one key. store writes the map back as an insert or, when asked to
 * check, as an update keyed on UzId, and puts any newly generated key back into the map.
 * Rebuilding the structure sets the change flag, and only a store whose writes succeed clears it.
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

public class Pcm72Uzytkownik extends SqlDbTable implements Cloneable {
   
    /**
     * Identity columns are left out of the generated inserts, and store reads their new value back
     * afterwards; they also form the key of the generated update.
     */
    private String [] idFlds = { "UzId" };
    /**
     * Table name used in the SQL that store builds.
     */
    private String tblName = "Uzytkownik";

    public Pcm72Uzytkownik() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72Uzytkownik( UdrStruct struct ) {
        super();
        updateStructure( struct );
    }
 
    public void setUzId( Integer value ) {
        setInteger( "UzId", value );
    }

    public Integer getUzId() {
        return getInteger( "UzId");
    }
 
    public void setIdentyfikator( String value ) {
        setString( "Identyfikator", value );
    }

    public String getIdentyfikator() {
        return getString( "Identyfikator");
    }
 
    public void setHaslo( String value ) {
        setString( "Haslo", value );
    }

    public String getHaslo() {
        return getString( "Haslo");
    }
 
    public void setNazwisko( String value ) {
        setString( "Nazwisko", value );
    }

    public String getNazwisko() {
        return getString( "Nazwisko");
    }
 
    public void setAktywny( int value ) {
        setInteger( "Aktywny", value );
    }

    public int getAktywny() {
        return getInteger( "Aktywny");
    }
 
    public void setNrKasjera( int value ) {
        setInteger( "NrKasjera", value );
    }

    public int getNrKasjera() {
        return getInteger( "NrKasjera");
    }
 
    public void setRola( int value ) {
        setInteger( "Rola", value );
    }

    public int getRola() {
        return getInteger( "Rola");
    }
 
    public void setKodKasjera( String value ) {
        setString( "KodKasjera", value );
    }

    public String getKodKasjera() {
        return getString( "KodKasjera");
    }
 
    public void setNrSzuflady( int value ) {
        setInteger( "NrSzuflady", value );
    }

    public int getNrSzuflady() {
        return getInteger( "NrSzuflady");
    }
 
    public void setCentrUzId( int value ) {
        setInteger( "CentrUzId", value );
    }

    public int getCentrUzId() {
        return getInteger( "CentrUzId");
    }
  
    // create structure
    private void updateStructure( UdrStruct struct ) {
        // Replaces the whole map, so no values from an earlier structure survive. Each put
        // registers one column with its type and takes the source struct. The names here are the
        // keys that the accessors and the generated SQL look up.
        elements = new HashMap<>();
        putInteger( "UzId", struct );
        putString( "Identyfikator", struct );
        putString( "Haslo", struct );
        putString( "Nazwisko", struct );
        putInteger( "Aktywny", struct );
        putInteger( "NrKasjera", struct );
        putInteger( "Rola", struct );
        putString( "KodKasjera", struct );
        putInteger( "NrSzuflady", struct );
        putInteger( "CentrUzId", struct );
        // A freshly built record counts as changed until a store succeeds.
        super.setChangeFlag();
    }
    
    /**
     * Returns the UzId of a row whose CentrUzId equals centrId, or null when no row matches. Any
     * ESqlDbException or UdrException is caught and also gives null, so null covers both a missing
     * row and a failed query or conversion. The read passes false for closing, which leaves
     * release to the finally block.
     */
    public static Integer checkByCentrId( ISqlDbResource dres, Integer centrId, boolean closeDres ) {
        Integer recordId = null;
        try {
            // przygotuj zapytanie do bazy 
            String sql = "select * from Uzytkownik "  
                       + "where CentrUzId = :dCentrUzId";
            // przygotuj parametry
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // The parameter name has to match the :dCentrUzId placeholder in the query text.
            params.add( TSqlDbNamedFactory.createParam("dCentrUzId", centrId ) );
            // poszukaj rekordu
            UdrStruct retStruct = 
            		TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, new TUzUdrRowConverter(), false );            
            // jesli znaleziono ...
            if (retStruct != null) {
            	// ... odczytaj identyfikator
               recordId = retStruct.getFieldIntegerValue( "UzId" );
            }
        }
        catch ( ESqlDbException ex ) {
        }
        catch ( UdrException ex ) {
        }
        finally {
            // Runs on every path, including the caught exceptions, so dres is released exactly
            // when closeDres is true.
            if ( closeDres )
            	dres.release();
        } 
        return recordId;
    }
    
    /**
     * Same flow as checkByCentrId, but the match is on Identyfikator. An ident that matches no
     * row, or a failing query, returns null.
     */
    public static Integer checkByIdentyfikator( ISqlDbResource dres, String ident, boolean closeDres ) {
        Integer recordId = null;
        try {
            // przygotuj zapytanie do bazy 
            String sql = "select * from Uzytkownik "  
                       + "where Identyfikator = :dIdentyfikator";
            // przygotuj parametry
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add( TSqlDbNamedFactory.createParam("dIdentyfikator", ident ) );
            // poszukaj rekordu
            UdrStruct retStruct = 
            		TSqlDbNamedFactory.readStructOrNullWithRowConv( dres, sql, params, new TUzUdrRowConverter(), false );            
            // jesli znaleziono ...
            if (retStruct != null) {
            	// ... odczytaj identyfikator
               recordId = retStruct.getFieldIntegerValue( "UzId" );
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
        // Inner calls pass false for closing, so only the finally block below releases dres. If a
        // write throws, clearChangeFlag is skipped and the record stays marked as changed.
        try {
            // sprawdz potrzebe sprawdzenia czy rekord istnieje
            if ( updOnly ) {
                // przygotuj parametry zapytania do bazy SQL w postaci parametr, wartosc
                ArrayList params = prepareParams( true );
                // sprawdz dostepnosc id  
                boolean idExists = false;
                // The check and the later update share the params from prepareParams(true), so
                // those params must carry dUzId. The check runs only for a non-null UzId: a new
                // record with null UzId goes straight to the insert, while UzId 7 with an existing
                // row goes to the update.
                String sql = "select UzId from "  + tblName + " where UzId = :dUzId";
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
                    int id = TSqlDbNamedFactory.write( dres, prepareInsertSqlSkipIdentityFields( tblName, new String[0], idFlds ), prepareParams( false ), dres.getLastAddedIdSql(), false );
                    // warartosc identyfikatora nowego rekordu
                    if ( id != -1 )
                        setUzId( id );
                }
            }
            else {
                // dopisz rekord
                int id = TSqlDbNamedFactory.write( dres, prepareInsertSqlSkipIdentityFields( tblName, new String[0], idFlds ), prepareParams( false ), dres.getLastAddedIdSql(), false );
                // write returns the key fetched by the resource's last-added-id SQL. A value of -1
                // means no key came back, and UzId then keeps its old value. If write returns 42,
                // getUzId() gives 42 afterwards.
                if ( id != -1 )
                    setUzId( id );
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
     * The copy is built through the no-argument constructor, so it gets its own idFlds and its own
     * map. This record's field values are then copied into that map.
     */
    public Object clone() {
    	Pcm72Uzytkownik rec = new Pcm72Uzytkownik();
        super.copyTo( rec.elements );
        return rec;
    }

    /**
     * Shapes results for the static lookups: whatever columns select * returns, the output holds
     * one INTEGER field, UzId, at position 0.
     */
    private static class TUzUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap( UdrColumnMap cm ) {
             // The incoming map is ignored; the returned map declares only the output layout.
             UdrColumnMap retCm = UdrFactory.createColumnMap();
             retCm.put( "UzId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
             return retCm;
       }

        @Override
        public Object[] convertRow( UdrColumnMap cm, Object[] row ) throws UdrException {
        	
        	Object[] rowRet = new Object[1];
        	// Finds UzId's position in the raw row through the incoming column map, because select
        	// * may place it anywhere, and converts it with getKeyIdAsInt.
        	rowRet[0] = UdrFactory.getKeyIdAsInt( row[cm.get( "UzId" ).getColumnNumber()] );
        	
            return rowRet;
        }
    }	
}
