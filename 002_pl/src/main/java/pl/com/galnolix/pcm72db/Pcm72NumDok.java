/*
 * Maps one row of the NumDok table, keyed by TypNumeru and holding Licznik and Format, onto a
 * SqlDbTable record. wczytaj reads the row for one TypNumeru or returns null. store writes the
 * record back either as an insert-or-update or as a bare insert. Constructing a record marks it as
 * changed, and a completed store clears that mark.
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

public class Pcm72NumDok extends SqlDbTable  implements Cloneable {

    /**
     * These are static, so every instance and the static wczytaj share the same key list and table
     * name.
     */
    private static String[] idFlds = {"TypNumeru"};
    private static String tblName = "NumDok";

    public Pcm72NumDok() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72NumDok( UdrStruct aStruct) {
        updateStructure(aStruct);
    }

    public void setTypNumeru(int aVal) { setInteger("TypNumeru", aVal); }
    public int getTypNumeru() { return getInteger("TypNumeru"); }

    public void setLicznik(int aVal) { setInteger("Licznik", aVal); }
    public int getLicznik() { return getInteger("Licznik"); }

    public void setFormat(String aVal) { setString("Format", aVal); }
    public String getFormat() { return getString("Format"); }

    private void updateStructure( UdrStruct aStruct) {
        elements = new HashMap<>();
        putInteger("TypNumeru", aStruct);
        putInteger("Licznik", aStruct);
        putString("Format", aStruct);
        super.setChangeFlag();
    }

    public void store(boolean fStoreUsingInsert,ISqlDbResource aResource,boolean fRelease)
            throws ESqlDbException
    {
        try{
            // On the insert-or-update path, the key-only parameters serve both the existence check
            // and the update, while the insert receives the full parameter list.
            if (fStoreUsingInsert){
                //	Sprawdzmy, czy istnieje rekord w tabeli.
                ArrayList Params = prepareParams(true,idFlds);
                String NmSql = "select TypNumeru from "+tblName+
                        " where TypNumeru = :dTypNumeru";
                UdrStruct aStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv( aResource,NmSql,Params,null,false);
                boolean fExist = (aStruct != null);
                if( fExist ) {
                    //	Jeśli rekord istniej, dokonujemy updat-e-a
                    TSqlDbNamedFactory.write(aResource,prepareUpdateSql(true,tblName,idFlds,new String[0]), Params,"",false);
                } else {
                    //	Rekordu jeszcze nie ma, więc go wstawiamy.
                    TSqlDbNamedFactory.write(aResource, prepareInsertSql(tblName,new String[0]), prepareParams(false),"",false);
                }
            } else {
                // A bare insert with no existing-row check, so what happens with a duplicate
                // TypNumeru depends on the database.
                TSqlDbNamedFactory.write(aResource,prepareInsertSql(tblName,new String[0]), prepareParams(false),"",false);
            }
            //	Zablokowanie flagi zmiany, ponieważ zapisaliśmy rekord.
            clearChangeFlag();
        } finally {
            if (fRelease)
                aResource.release();
        }
    }

    @Override
    public Object clone() {
        Pcm72NumDok copy = new Pcm72NumDok();
        super.copyTo(copy.elements);
        return copy;
    }

    public static Pcm72NumDok wczytaj(ISqlDbResource aResource, int aTypNumeru, boolean fRelease)
            throws ESqlDbException
    {
        Pcm72NumDok numDok = null;
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        String sql = "select * from "+tblName+" where TypNumeru = :dTypNumeru";
        params.add( TSqlDbNamedFactory.createParam("dTypNumeru", aTypNumeru));
        // fRelease is passed to the factory; a missing row yields null instead of an exception.
        UdrStruct struct =  TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, sql,params,null,fRelease);
        if (struct != null)
            numDok = new Pcm72NumDok(struct);
        return numDok;
    }
}
