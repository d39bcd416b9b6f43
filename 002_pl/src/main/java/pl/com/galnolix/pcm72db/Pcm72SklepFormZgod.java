/*
 * Maps one row of the SklepFormZgod table onto the inherited elements map, with typed getters and
 * setters for five integer columns. The row is keyed by SklepId, SklepTypOsId and SklepZgId
 * together. Rows come in through wczytaj or the UdrStruct constructor, and both paths end in
 * updateStructure. Rows go out through store, which inserts, or first checks for the key and then
 * updates or inserts. The static locIsExistsTable flag is shared by all instances and stays false
 * until sprawdzWersjeBazy has run against a connection.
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

public class Pcm72SklepFormZgod extends SqlDbTable implements Cloneable{
    private static boolean locIsExistsTable = false;
    /**
     * Key columns, passed to the update and insert SQL builders in store, so a row is identified
     * by all three values at once.
     */
    private static String[] idFlds = new String[]{"SklepId","SklepTypOsId","SklepZgId"};
    private static String[] getdatetab = new String[]{};
    private static String tblName = "SklepFormZgod";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }
    
    /**
     * autoCommit is handed straight to the existence check instead of being acted on here, unlike
     * Pcm72SklepFormaPlatnPos7, which releases the connection itself.
     */
    public static void sprawdzWersjeBazy(ISqlDbResource conn, boolean autoCommit) {
	locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, conn, autoCommit);
    }
    
    public Pcm72SklepFormZgod() {
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72SklepFormZgod(UdrStruct data) {
        updateStructure(data);
    }

    public void setSklepId(Integer sklepId) {
        setInteger("SklepId", sklepId);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }
    
    public void setSklepTypOsId(Integer sklepTypOsId) {
        setInteger("SklepTypOsId", sklepTypOsId);
    }

    public Integer getSklepTypOsId() {
        return getInteger("SklepTypOsId");
    }

    public void setSklepZgId(Integer sklepZgId) {
        setInteger("SklepZgId", sklepZgId);
    }

    public Integer getSklepZgId() {
        return getInteger("SklepZgId");
    }

    public void setKolejnosc(Integer kolejnosc) {
        setInteger("Kolejnosc", kolejnosc);
    }

    public Integer getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    public void setWymagana(Integer wymagana) {
        setInteger("Wymagana", wymagana);
    }

    public Integer getWymagana() {
        return getInteger("Wymagana");
    }
    
    /**
     * Starts from a new map, so values set earlier on this object are dropped. The five columns
     * are registered from src, and the change flag is set last, so a freshly built object counts
     * as modified until a store succeeds.
     */
    private void updateStructure(UdrStruct src){
        elements = new HashMap<>();
        putInteger("SklepId", src);
        putInteger("SklepTypOsId", src);
        putInteger("SklepZgId", src);
        putInteger("Kolejnosc", src);
        putInteger("Wymagana", src);
        super.setChangeFlag();
    }

    public UdrStruct asUdr(){
       return super.toUdr(false);
    }
    
    public static Pcm72SklepFormZgod wczytaj(
            final ISqlDbResource conn, 
            final int idSklepu, 
            final int idTypOper, 
            final int idZgody, 
            final boolean autoCommit
    ) throws ESqlDbException{ 
        final String wczytaj = "select * from "+tblName + " "+
                "where SklepId=:dSklepId and SklepTypOsId=:dSklepTypOsId and SklepZgId = :dSklepZgId";
        // Parameters are bound by their names, so the order they are added in need not follow the
        // placeholder order in the SQL.
        ArrayList wczPar = TSqlDbNamedFactory.createEmptyParamList();
        wczPar.add(TSqlDbNamedFactory.createParam("dSklepId", idSklepu));
        wczPar.add(TSqlDbNamedFactory.createParam("dSklepZgId", idZgody));
        wczPar.add(TSqlDbNamedFactory.createParam("dSklepTypOsId", idTypOper));
        UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                conn,
                wczytaj, 
                wczPar, 
                null,
                autoCommit
        );

        // No matching row gives null rather than an empty object. Nothing here releases the
        // connection; autoCommit is only forwarded to the read.
        if( data != null){
            return new Pcm72SklepFormZgod(data);
        } else {
            return null;
        }
    }    
    
    public void store(
            final boolean usunNieistniejace,
            final ISqlDbResource conn, 
            final boolean autoCommit) throws ESqlDbException{
        try{
            if( usunNieistniejace ){
                // One list serves both the existence query and the update, so the key values used
                // to find the row are the ones written with it.
                final ArrayList pList = prepareParams(true);
                final String sql = "select SklepId from "+tblName + " "+
                            "where SklepId=:dSklepId and SklepTypOsId=:dSklepTypOsId and SklepZgId = :dSklepZgId";
                // Every query and write inside this try is passed false. The connection is
                // released once, in the finally block, and only when autoCommit is true.
                boolean czyIstniejeRekord = 
                        TSqlDbNamedFactory.readStructOrNullWithRowConv(conn,
                                sql, 
                                pList, 
                                null, 
                                false)
                        != null;

                if( czyIstniejeRekord ){
                    TSqlDbNamedFactory.write(conn, 
                        prepareUpdateSql(true, tblName, idFlds, new String[]{}),
                        pList, 
                        "",  
                        false);
                } else {
                    TSqlDbNamedFactory.write(conn, 
                        prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds),
                        prepareParams(false), 
                        "",  
                        false);                    
                }
            } else {
                // Without the check, the object is always written as an insert, whether or not its
                // key is already in the table.
                TSqlDbNamedFactory.write(conn, 
                    prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds),
                    prepareParams(false), 
                    "",  
                    false);
            }
            // Reached only when the write did not throw, so a failed store leaves the change flag
            // set.
            clearChangeFlag();
        }finally{
	    if( autoCommit ) conn.release();
        }
    }

    @Override
    public Object clone() {
        // The no-argument constructor gives the copy its own new elements map and sets its change
        // flag. copyTo then fills that map from this object.
        Pcm72SklepFormZgod pcm72SklepFormZgod = new Pcm72SklepFormZgod();
        super.copyTo(pcm72SklepFormZgod.elements);
        return pcm72SklepFormZgod;
    }
}
