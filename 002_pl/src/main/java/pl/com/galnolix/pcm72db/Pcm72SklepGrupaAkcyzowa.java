/*
 * Maps a row of SklepGrupaAkcyzowa, keyed by SklepId and SklepGrAkcId, onto the inherited elements
 * map, with accessors for its four columns, three integers and the text column Kod. Objects are
 * built empty or from a UdrStruct. store writes them back as an insert, or as an update when a
 * check finds the key already present. sprawdzWersjeBazy sets the static locIsExistsTable flag
 * shared by all instances.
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

public class Pcm72SklepGrupaAkcyzowa extends SqlDbTable implements Cloneable{
    private static boolean locIsExistsTable = false;
    private String[] idFlds = new String[]{"SklepId","SklepGrAkcId"};
    private String[] getDateFlds = new String[]{};
    private static String tblName = "SklepGrupaAkcyzowa";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * autoCommit goes straight to the existence check; this method does not release the connection
     * itself.
     */
    public static void sprawdzWersjeBazy(ISqlDbResource conn, boolean autoCommit) {
	locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, conn, autoCommit);
    }

    public Pcm72SklepGrupaAkcyzowa() {
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72SklepGrupaAkcyzowa(UdrStruct data) {
        updateStructure(data);
    }

    public void setSklepId(Integer sklepId) {
        setInteger("SklepId", sklepId);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepGrAkcId(Integer sklepGrAkcId) {
        setInteger("SklepGrAkcId", sklepGrAkcId);
    }

    public Integer getSklepGrAkcId() {
        return getInteger("SklepGrAkcId");
    }

    public void setKod(String kod) {
        setString("Kod", kod);
    }

    public String getKod() {
        return getString("Kod");
    }

    public void setCentrGrAkcId(Integer centrGrAkcId) {
        setInteger("CentrGrAkcId", centrGrAkcId);
    }

    public Integer getCentrGrAkcId() {
        return getInteger("CentrGrAkcId");
    }

    /**
     * Starts from a new map and registers the four columns from src. The change flag is then set,
     * so even an object read from the database counts as modified.
     */
    private void updateStructure(UdrStruct src){
        elements = new HashMap<>();
        putInteger("SklepId", src);
        putInteger("SklepGrAkcId", src);
        putString("Kod", src);
        putInteger("CentrGrAkcId", src);
        super.setChangeFlag();
    }

    public void store(
            final boolean usunNieistniejace,
            final ISqlDbResource conn, 
            final boolean autoCommit) throws ESqlDbException{
        try{
            if( usunNieistniejace ){
                // Shared by the existence query and the update that may follow.
                final ArrayList pList = prepareParams(true);
                final String sql = "select SklepGrAkcId from "+tblName + " "+
                            "where SklepId = :dSklepId and SklepGrAkcId = :dSklepGrAkcId";

                boolean czyIstniejeRekord = false;
                // Only SklepGrAkcId is tested for null. When it is null the query is skipped and
                // the object is inserted, while a null SklepId does not skip the query.
                if( getSklepGrAkcId() != null ) 
                    czyIstniejeRekord =
                        TSqlDbNamedFactory.readStructOrNullWithRowConv(conn,
                            sql, 
                            pList, 
                            null, 
                            false
                        ) != null;
                
                if( czyIstniejeRekord ){
                    TSqlDbNamedFactory.write(conn, 
                        prepareUpdateSql(true, tblName, idFlds,getDateFlds),
                        pList, 
                        "", //NOI18N 
                        false);
                } else {
                    TSqlDbNamedFactory.write(conn, 
                        prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds),
                        prepareParams(false), 
                        "", //NOI18N 
                        false);  		    
                }
            } else {
                // With no check requested, every store is an insert.
                TSqlDbNamedFactory.write(conn, 
                    prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds),
                    prepareParams(false), 
                    "", //NOI18N 
                    false);
            }
            // Reached only when the write did not throw, so a failed store keeps the change flag
            // set.
            clearChangeFlag();
        }finally{
	    if( autoCommit ) conn.release();
        }
    }    

    public UdrStruct asUdr(){
       return super.toUdr(false);
    }
  

    @Override
    public Object clone() {
        // The copy gets its own elements map from the constructor, which copyTo then fills from
        // this object.
        Pcm72SklepGrupaAkcyzowa pcm72SklepGrupaAkcyzowa = new Pcm72SklepGrupaAkcyzowa();
        super.copyTo(pcm72SklepGrupaAkcyzowa.elements);
        return pcm72SklepGrupaAkcyzowa;
    }

}
