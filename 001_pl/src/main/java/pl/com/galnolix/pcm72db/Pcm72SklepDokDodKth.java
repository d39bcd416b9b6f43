package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Record for table SklepDokDodKth. Unlike Pcm72SklepDok, the key has three fields, so one document
 * identified by SklepId and SklepDokId can hold one row per Znaczenie value.
 */
public class Pcm72SklepDokDodKth extends SqlDbTable {
    
    // klucze podstawowe 
    private String[] idFlds = { "SklepId", "SklepDokId" , "Znaczenie" };
    
    private String sqlInsert = 
            "insert into SklepDokDodKth (" +
            "SklepId, SklepDokId, Znaczenie, SklepKontrId" +
            ") values (" +
                    ":dSklepId, :dSklepDokId, :dZnaczenie, :dSklepKontrId" +
            ")";
        
    
    public Pcm72SklepDokDodKth( UdrStruct values ){
        updateStructure(values);
    }
    
    public Pcm72SklepDokDodKth(){
        this( new TBasicUdrStruct());
    }
    
    public void setSklepId( int value) {
        setInteger("SklepId", value);
    }
    
    public int getSklepId() {
        return getInteger("SklepId");
    } 

    public void setSklepDokId( int value) {
        setInteger("SklepDokId", value);
    }
    
    public int getSklepDokId() {
        return getInteger("SklepDokId");
    } 

    public void setZnaczenie( int value) {
        setInteger("Znaczenie", value);
    }
    
    public int getZnaczenie() {
        return getInteger("Znaczenie");
    } 

    public void setSklepKontrId( int value) {
        setInteger("SklepKontrId", value);
    }
    
    public int getSklepKontrId() {
        return getInteger("SklepKontrId");
    } 

    
    // wywoływane w konstruktorach
    protected void updateStructure( UdrStruct values ){
        // inicjuj atrybuty obiektu oraz struktury danych metodami klas dziedziczących
        elements = new HashMap<String, TableElement>();
        
        // synchronizuj atrybuty obiektu i struktury danych dla wszystkich pól
        // do przepisywania wykorzystywane są nazwy istniejące w metodzie
        // class UdrStruct putXxx, aby korzystać z konwersji atrybutów struktury danych

        putInteger("SklepId", values);
        putInteger("SklepDokId", values);
        putInteger("Znaczenie", values);
        putInteger("SklepKontrId", values);
        
        // ustaw flagę zmiany
        super.setChangeFlag();
        
    }

    /*
     * Usunięcie wszystkich rekordów wskazanego dokumentu
     *
     * @param resource : pl.com.galnolix.sqldb.ISqlDbResource
     * @param skladId : int
     * @param dokId : int
     * @param releaseResource : Boolean zwalnianie zasobu po wyk. sql
     */
    public static void usunWszystkieDlaDok(
            ISqlDbResource resource,
            int skladId, int dokId, boolean releaseResource) throws ESqlDbException{

        // Only SklepId and SklepDokId are matched, so every Znaczenie row of the document is
        // removed in one statement.
        String sqlString =
                "delete from SklepDokDodKth " +
                        "where " +
                        "SklepId = :dSklepId and SklepDokId = :dSklepDokId";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        // The skladId argument is bound to the SklepId column.
        params.add(TSqlDbNamedFactory.createParam("dSklepId", skladId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", dokId));

        // The release flag is handed directly to write instead of being handled in a finally block
        // as store does.
        TSqlDbNamedFactory.write(resource, sqlString, params, "", releaseResource);
    }

    /*
     * Zapisanie rekordu w tabeli.
     * @param checkExisting : boolean - true oznacza, że zapytanie zostanie najpierw
     *                                  wykonane, a jeśli nie znaleziono rekordu, wykonane
     *                                  zostanie polecenie INSERT. Jeśli zapytanie zwróci
     *                                  rekord UPDATE. Wartość false powoduje wykonanie zapytania
     *                                  INSERT.
     * @param resource : pl.com.galnolix.sqldb.ISqlDbResource
     * @param releaseResource : Boolean zwalnianie zasobu po wyk. sql
     */
    public void store( boolean checkExisting, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException
    {
        try{
            if( checkExisting ){
                // The lookup matches all three key columns, so an existing row with a different
                // Znaczenie leads to an insert, not an update. Unlike Pcm72SklepDok.store, this
                // method returns nothing, so callers cannot tell whether an insert or an update
                // ran.
                String sqlString = 
                    "select SklepDokId from SklepDokDodKth " +
                    "where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie";
                // czy istnieje 
                boolean exists = false;
                if( TSqlDbNamedFactory.readStructOrNullWithRowConv(
                        resource, sqlString, prepareParams(false), null, false) != null ){
                    exists = true;
                }                    
                // An empty array is passed to prepareUpdateSql because this table has no column
                // filled from server time.
                if( exists ){
                    // istnieje
                    sqlString = prepareUpdateSql(true, "SklepDokDodKth", idFlds ,new String[] {} );
                    TSqlDbNamedFactory.write(resource, sqlString, prepareParams(true), "", false);
                
                } else {
                    // nie istnieje
                    TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
                    
                }    
            } else {
                TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
            }
        }finally{
            // This runs even when a statement throws, so a caller that passed releaseResource as
            // true must not release resource again.
            if( releaseResource ) resource.release();
        }
    }
}
