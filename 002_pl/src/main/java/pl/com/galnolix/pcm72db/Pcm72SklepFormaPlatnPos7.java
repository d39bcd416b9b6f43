/*
 * Maps a row of SklepFormaPlatnPos7, keyed by SklepId and SklepFormaId, onto the inherited
 * elements map, with typed accessors for ten columns including the Zmiana timestamp. wczytajListe
 * turns every row of the table into an object, sorted by key. store writes one object back as an
 * insert, or as an update when an existence check finds the key. The static locIsExistsTable flag
 * is shared by every instance and is set only by sprawdzWersjeBazy. sprawdzWersjeBazy,
 * wczytajListe and store each release the connection in a finally block when their autoCommit
 * argument is true.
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

public class Pcm72SklepFormaPlatnPos7  extends SqlDbTable implements Cloneable{

    private static boolean locIsExistsTable = false;
    /**
     * Key columns, used for the parameters of the existence check and as the match columns of the
     * update.
     */
    private String[] idFlds = new String[]{"SklepId","SklepFormaId"};
    /**
     * Zmiana is handed to the update and insert SQL builders as a separate column list, apart from
     * the key columns.
     */
    private String[] tdFlds = new String[]{"Zmiana"};
    private static String tblName = "SklepFormaPlatnPos7";

    public Pcm72SklepFormaPlatnPos7() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepFormaPlatnPos7(UdrStruct src) {
        updateStructure(src);
    }
    
    
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }
    
    /**
     * The check itself is told false. The release happens here instead, inside finally, so it also
     * runs when the check throws.
     */
    public static void sprawdzWersjeBazy(ISqlDbResource sourceConn, boolean autoCommit) {
	try {
	    locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, sourceConn, false);
	} finally {
	    if( autoCommit ) sourceConn.release();
	}
    }

    public void setSklepId(Integer sklepId) {
        setInteger("SklepId", sklepId);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }
    
    public void setSklepFormaId(Integer formaId) {
        setInteger("SklepFormaId", formaId);
    }

    public Integer getSklepFormaId() {
        return getInteger("SklepFormaId");
    }

    public void setNazwa(String nazwa) {
        setString("Nazwa", nazwa);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }
    
    public void setTyp(Integer typ) {
        setInteger("Typ", typ);
    }

    public Integer getTyp() {
        return getInteger("Typ");
    }

    public Integer getReszta() {
        return getInteger("Reszta");
    }

    public void setReszta(Integer reszta) {
        setInteger("Reszta", reszta);
    }

    public Integer getAutoryzacja() {
        return getInteger("Autoryzacja");
    }

    public void setAutoryzacja(Integer autoryzacja) {
        setInteger("Autoryzacja", autoryzacja);
    }

    public String getSerwisPlatniczy() {
        return getString("SerwisPlatniczy");
    }

    public void setSerwisPlatniczy(String serwisPlatniczy) {
        setString("SerwisPlatniczy", serwisPlatniczy);
    }
    
    /**
     * The setter name differs, but it writes the same Aktywny column that getAktywny reads.
     */
    public void setAtywny(Integer aktywny) {
        setInteger("Aktywny", aktywny);
    }
    
    public Integer getAktywny() {
        return getInteger("Aktywny");
    }
    
    public void setZmiana(IDateTime createDate) {
        setDateTime("Zmiana", createDate);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }
    
    /**
     * FormaId is a column of its own, separate from the SklepFormaId key column.
     */
    public void setFormaId(Integer formaId) {
        setInteger("FormaId", formaId);
    }

    public Integer getFormaId() {
        return getInteger("FormaId");
    }        
    
    /**
     * Starts from a new map, so earlier values are dropped. It registers the ten columns from src,
     * Zmiana as a date-time, then sets the change flag so the object counts as modified.
     */
    private void updateStructure(UdrStruct src){
        elements = new HashMap<>();
        putInteger("SklepId", src);
        putInteger("SklepFormaId", src);
        putString("Nazwa", src);
        putInteger("Typ", src);
        putInteger("Reszta", src);
        putInteger("Autoryzacja", src);
        putString("SerwisPlatniczy", src);
        putInteger("Aktywny", src);
        putDateTime("Zmiana", src);
        putInteger("FormaId", src);
        super.setChangeFlag();
        }    

    public static ArrayList<Pcm72SklepFormaPlatnPos7> wczytajListe(
            final ISqlDbResource sourceConn, 
            final boolean autoCommit) throws Exception{
        
        // Filled row by row, so an empty table gives an empty list, never null.
        final ArrayList<Pcm72SklepFormaPlatnPos7> arr = new ArrayList<Pcm72SklepFormaPlatnPos7>();
        try{
            // Ordering by SklepId and then SklepFormaId keeps each shop's rows together, in
            // ascending form id.
            UdrClosableIterator iter = 
                    TSqlDbNamedFactory.readIteratorWithRowConv(
                            sourceConn,
                            "select * from SklepFormaPlatnPos7 order by SklepId, SklepFormaId",
                            TSqlDbNamedFactory.createEmptyParamList(),
                            null,
                            false
                );
            while(iter.next()){
                arr.add(new Pcm72SklepFormaPlatnPos7(iter.getCurrentValue()));
            }
            iter.close();
        }catch(Throwable e){
            // Any Throwable, runtime errors included, is rethrown as a checked Exception that
            // keeps the original as its cause.
            throw new Exception(e.getMessage(),e);
        }finally{
	    if( autoCommit ) sourceConn.release();
        }
        return arr;
    }
    
    public void store(
            final boolean sprawdzCzyIstnieje,
            final ISqlDbResource sourceConn, 
            final boolean autoCommit) throws ESqlDbException{
        try{
            if( sprawdzCzyIstnieje ){
                // Built once and reused for both the existence query and the update.
                final ArrayList pList = prepareParams(true,idFlds);
                final String sql = "select SklepFormaId from "+tblName + " "+
                            "where SklepId = :dSklepId and SklepFormaId = :dSklepFormaId";

                boolean czyIstniejeRekord = false; 
                // If either key field is null, the query is skipped and czyIstniejeRekord stays
                // false, so the object goes to an insert. For example, an object with SklepId 3
                // but no SklepFormaId is inserted without any lookup.
                if( getSklepId() != null && getSklepFormaId() != null ) 
                    czyIstniejeRekord = 
                            TSqlDbNamedFactory.readStructOrNullWithRowConv(
                                    sourceConn, 
                                    sql, 
                                    pList, 
                                    null, 
                                    false)
                            != null;

                if( czyIstniejeRekord ){
                    TSqlDbNamedFactory.write(
                        sourceConn, 
                        prepareUpdateSql(true, tblName, idFlds,tdFlds),
                        pList, 
                        "", //NOI18N 
                        false);
                } else {
                    TSqlDbNamedFactory.write(
                        sourceConn, 
                        prepareInsertSqlSkipIdentityFields(tblName, tdFlds, idFlds),
                        prepareParams(false), 
                        "", //NOI18N 
                        false);                    
                }
            } else {
                // With no check requested, the object is always written as an insert.
                TSqlDbNamedFactory.write(
                    sourceConn, 
                    prepareInsertSqlSkipIdentityFields(tblName, tdFlds, idFlds),
                    prepareParams(false), 
                    "", //NOI18N 
                    false);
            }
            // Reached only after a write that did not throw, so on an exception the change flag
            // stays set.
            clearChangeFlag();
        }finally{
	    if( autoCommit ) sourceConn.release();
        }
    }

    @Override
    public Object clone() {
        // The new instance brings its own elements map, which copyTo fills from this object.
        Pcm72SklepFormaPlatnPos7 pcm72SklepFormaPlatnika = new Pcm72SklepFormaPlatnPos7();
        super.copyTo(pcm72SklepFormaPlatnika.elements);
        return pcm72SklepFormaPlatnika;
    }
}
