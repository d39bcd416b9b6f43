/*
 * Maps a row of SklepKartaLoj onto the inherited elements map, keyed by SklepId and SklepKartaId.
 * Accessors cover eleven columns: the SklepKontoId link, card code and type, three date columns
 * and three further text columns. Static helpers read one card by key, read all cards of one
 * SklepKontoId, and delete a card together with its SklepNrRejKarta rows. store writes a single
 * object as an insert, or as an update after an existence check. Each static helper and store
 * releases the connection in a finally block when its autoCommit flag is true. The static
 * locIsExistsTable flag is shared and set only by sprawdzWersjeBazy.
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

public class Pcm72SklepKartaLoj extends SqlDbTable implements Cloneable{

    private static boolean locIsExistsTable = false;
    private String[] idFlds = new String[]{"SklepId","SklepKartaId"};
    /**
     * Unlike the sibling classes, this is an instance field. The static methods write the table
     * name as a literal instead.
     */
    private String  tblName = "SklepKartaLoj";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }
    
    /**
     * The check is told false, and the connection is released here in finally, so the release also
     * happens when the check throws.
     */
    public static void sprawdzWersjeBazy(final ISqlDbResource conn, 
	    final boolean autoCommit) {
        try {
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(
		    "SklepKartaLoj", 
		    conn, 
		    false);
        } finally {
            if( autoCommit ) conn.release();
	}
    }
    
    public Pcm72SklepKartaLoj(){
	updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepKartaLoj(UdrStruct data){
	updateStructure(data);
    }

    public UdrStruct asUdr(){
        return super.toUdr(false);
     }    
    
    public void setSklepId(Integer sklepId) {
        setInteger("SklepId", sklepId);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }
    
    public void setSklepKartaId(Integer sklepKartaId) {
        setInteger("SklepKartaId", sklepKartaId);
    }    
    
    public Integer getSklepKartaId() {
        return getInteger("SklepKartaId");
    }

    public void setSklepKontoId(Integer sklepKontoId) {
        setInteger("SklepKontoId", sklepKontoId);
    }    
    
    public Integer getSklepKontoId() {
        return getInteger("SklepKontoId");
    }

    public void setKodKarty(String kodKarty) {
        setString("KodKarty", kodKarty);
    }    
    
    public String getKodKarty() {
        return getString("KodKarty");
    }

    public void setTypKarty(Integer typKarty) {
        setInteger("TypKarty", typKarty);
    }    
    
    public Integer getTypKarty() {
        return getInteger("TypKarty");
    }

    public void setWaznaOd(IDateTime waznaOd) {
        setDateTime("WaznaOd", waznaOd);
    }    
    
    public IDateTime getWaznaOd() {
        return getDateTime("WaznaOd");
    }
    
    public void setWaznaDo(IDateTime waznaDo) {
        setDateTime("WaznaDo", waznaDo);
    }    
    
    public IDateTime getWaznaDo() {
        return getDateTime("WaznaDo");
    }

    public void setUniewazniono(IDateTime uniewazniono) {
        setDateTime("Uniewazniono", uniewazniono);
    }    
    
    public IDateTime getUniewazniono() {
        return getDateTime("Uniewazniono");
    }

    public void setPosiadacz(String posiadacz) {
        setString("Posiadacz", posiadacz);
    }    
    
    public String getPosiadacz() {
        return getString("Posiadacz");
    }

    public void setOpis1(String opis1) {
        setString("Opis1", opis1);
    }    
    
    public String getOpis1() {
        return getString("Opis1");
    }

    public void setOpis2(String opis2) {
        setString("Opis2", opis2);
    }    
    
    public String getOpis2() {
        return getString("Opis2");
    }
    
    /**
     * Starts from a new map, dropping earlier values. The first five columns use the two-argument
     * put methods; the last six pass an extra true. The change flag is set at the end, so a new or
     * loaded object counts as modified.
     */
    private void updateStructure(UdrStruct src){
        elements = new HashMap<>();
        putInteger("SklepId", src);
        putInteger("SklepKartaId", src);
        putInteger("SklepKontoId", src);
        putString("KodKarty", src);
        putInteger("TypKarty", src);
        putDateTime("WaznaOd", src, true);
        putDateTime("WaznaDo", src, true);
        putDateTime("Uniewazniono", src, true);
        putString("Posiadacz", src, true);
        putString("Opis1", src, true);
        putString("Opis2", src, true);
        super.setChangeFlag();
    }
    
    public void store(
            final boolean sprawdzCzyIstnieje,
            final ISqlDbResource conn, 
            final boolean autoCommit) throws ESqlDbException{
        try{
            if( sprawdzCzyIstnieje ){
                // One list for both the existence query and the update.
                final ArrayList pList = prepareParams(true);
                final String sql = "select SklepKartaId from "+tblName + " "+
                            "where SklepId = :dSklepId and SklepKartaId = :dSklepKartaId";
                boolean czyIstniejeRekord = false;
                // Only SklepKartaId is tested. When it is null the lookup is skipped,
                // czyIstniejeRekord stays false, and the card is inserted.
                if( getSklepKartaId() != null ) 
                    czyIstniejeRekord =
                        TSqlDbNamedFactory.readStructOrNullWithRowConv(conn,
                        sql, 
                        pList, 
                        null, 
                        false)
                        != null;

                if( czyIstniejeRekord ){
                    // The update matches on the two idFlds columns. No extra column list is given,
                    // so an empty array is passed.
                    TSqlDbNamedFactory.write(conn, 
                        prepareUpdateSql(true, tblName, idFlds,new String[]{}),
                        pList, 
                        "", //NOI18N 
                        false);
                } else {
                    TSqlDbNamedFactory.write(conn, 
                        prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds),
                        prepareParams(false), 
                        "", //NOI18N 
                        false);  		    
                }
            } else {
                // With no check requested, the card is always written as an insert.
                TSqlDbNamedFactory.write(conn, 
                    prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds),
                    prepareParams(false), 
                    "", //NOI18N 
                    false);
            }
            // Reached only after the write succeeds, so an exception leaves the change flag set.
            clearChangeFlag();
        }finally{
	    if( autoCommit ) conn.release();
        }
    }    
    
    /**
     * Removes the card with the given SklepId and SklepKartaId from SklepKartaLoj, together with
     * the rows in SklepNrRejKarta that share that same key pair.
     */
    public static void usunWgId(
            final ISqlDbResource conn, 
            final int sklepId, 
            final int sklepKartaId,
            final boolean autocommit) throws Exception{
        try{
            final String sql = "delete from SklepKartaLoj " +
                    "where SklepId = :dSklepId and SklepKartaId = :dSklepKartaId";
            final String sqlNrRej = "delete from SklepNrRejKarta " +
                    "where SklepId = :dSklepId and SklepKartaId = :dSklepKartaId";
            final ArrayList par = TSqlDbNamedFactory.createEmptyParamList();
            par.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            par.add(TSqlDbNamedFactory.createParam("dSklepKartaId",sklepKartaId));
            // The SklepNrRejKarta rows are deleted first, then the card row, and both statements
            // use the same parameter list. If the first write throws, the second is never run.
            TSqlDbNamedFactory.write(conn, sqlNrRej, par, "",false);
            TSqlDbNamedFactory.write(conn, sql, par, "",false);
        }catch(ESqlDbException e){
            throw new Exception(e.getMessage(),e);
        }finally{
	    if( autocommit ) conn.release();
        }
     }        
    
     /**
      * Returns the card matching both key values, or null when no row matches.
      */
     public static Pcm72SklepKartaLoj wczytajWgId(
            final ISqlDbResource conn, 
            final int sklepId, 
            final int sklepKartaId,
            final boolean autoCommit) throws Exception{
        try{
            final String sql = "select * from SklepKartaLoj " +
                        "where SklepId = :dSklepid and SklepKartaId = :dSklepKartaId";
            final ArrayList par = TSqlDbNamedFactory.createEmptyParamList();
            par.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            par.add(TSqlDbNamedFactory.createParam("dSklepKartaId",sklepKartaId));
            final  UdrStruct data = 
                    TSqlDbNamedFactory.readStructOrNullWithRowConv(
                            conn, 
                            sql, 
                            par, 
                            null, 
                            false
                            );
            // No matching row gives null instead of an object.
            if( data == null ) return null;
            return new Pcm72SklepKartaLoj(data);
        }catch(ESqlDbException e){
            throw new Exception(e.getMessage(),e);
        }finally{
	    if( autoCommit ) conn.release();
        }
     }
     
     /**
      * Collects every card whose SklepKontoId and SklepId match the arguments.
      */
     public static ArrayList<Pcm72SklepKartaLoj> wczytajWgKontoId(
            final ISqlDbResource conn, 
            final int sklepId, 
            final int sklepKontoId,
            final boolean autoCommit) throws Exception{
        // Created before the try, and stays empty when the account has no cards.
        final ArrayList<Pcm72SklepKartaLoj> karty = new ArrayList<Pcm72SklepKartaLoj>();
        try{
            final String sql = "select * from SklepKartaLoj " +
                        "where SklepId = :dSklepId and SklepKontoId = :dSklepKontoId";
            final ArrayList par = TSqlDbNamedFactory.createEmptyParamList();
            par.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            par.add(TSqlDbNamedFactory.createParam("dSklepKontoId",sklepKontoId));
            // The query has no order by, so cards arrive in whatever order the database returns
            // them.
            final UdrClosableIterator data = 
                TSqlDbNamedFactory.readIteratorWithRowConv(
                    conn, 
                    sql, 
                    par, 
                    null, 
                    false
                    );
            while(data.next()){
                UdrStruct kartaUdr = data.getCurrentValue();
                karty.add(new Pcm72SklepKartaLoj(kartaUdr));
            }
            data.close();
            // The finally block still runs after this return, so the connection is released when
            // autoCommit is true, once the list is complete.
            return karty;
        }catch(ESqlDbException e){
            throw new Exception(e.getMessage(),e);
        }finally{
	    if( autoCommit ) conn.release();
        }
     }

    @Override
    public Object clone() {
        // The constructor gives the copy a fresh elements map, and copyTo fills it with this
        // card's values.
        Pcm72SklepKartaLoj sklepKartaLoj = new Pcm72SklepKartaLoj();
        super.copyTo(sklepKartaLoj.elements);
        return sklepKartaLoj;
    }
}
