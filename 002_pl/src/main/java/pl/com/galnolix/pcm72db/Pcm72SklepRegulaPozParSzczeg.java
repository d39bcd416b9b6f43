/*
 * Maps one row of the SklepRegulaPozParSzczeg table onto a SqlDbTable record, keeping column
 * values in the inherited elements map that updateStructure builds and types. Accessors pass each
 * column through that map by name. store writes the record, optionally first checking for a row
 * with the same six key columns, where KolejnoscRegulaPar joins the key, and then updating that
 * row or inserting a new one. Static members cache whether the table exists and delete all rows of
 * one shop and parameter pair.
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
import pl.com.galnolix.utilities.numbers.INumber;

/** Szczegoly parametrow pozycji reguly sklepowej.
 */
public class Pcm72SklepRegulaPozParSzczeg extends SqlDbTable implements Cloneable {

    /**
     * Common to all instances; false until sprawdzWersjeBazy assigns the check result, so checks
     * made before it see no table.
     */
    private static boolean locIsExistsTable = false;

    /** Czy tabela SklepRegulaPozParSzczeg istnieje w bazie.
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdz czy w bazie jest tabela SklepRegulaPozParSzczeg.
     */
    public static void sprawdzWersjeBazy( ISqlDbResource dbRs, boolean clear ) {
        // Calling it again replaces the cached answer with a fresh check.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists( "SklepRegulaPozParSzczeg", dbRs, clear );
    }

    /** Usuń wszystkie szczegoly parametrow pozycji reguly sklepowej.
     */
    public static void usunWszystkie( ISqlDbResource dbRs, int sklepId, int sklepParId, boolean clear ) throws ESqlDbException {
        // With sklepId 2 and sklepParId 40 every row of that pair is deleted, whatever its
        // Kolejnosc, SklepRegulaId, Typ or KolejnoscRegulaPar, since only the first two columns
        // are matched.
        String delSql = "delete from SklepRegulaPozParSzczeg where SklepId = :dSklepId and SklepParId = :dSklepParId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
        params.add( TSqlDbNamedFactory.createParam( "dSklepParId", sklepParId ) );
        TSqlDbNamedFactory.write( dbRs, delSql, params, "", clear );
    }

    public Pcm72SklepRegulaPozParSzczeg() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72SklepRegulaPozParSzczeg( UdrStruct struct ) {
        super();
        updateStructure( struct );
    }

    /**
     * These are the six columns the store lookup filters on, and both SQL builders receive them as
     * the key set.
     */
    private String[] idFlds = new String[] { "SklepId","SklepParId","Kolejnosc","SklepRegulaId","Typ","KolejnoscRegulaPar" };
    private String[] getdateFlds = new String[] {};
    private String tblName = "SklepRegulaPozParSzczeg";

    public void setSklepId( Integer val ) {
        setInteger( "SklepId", val );
    }
    public Integer getSklepId() {
        return getInteger( "SklepId" );
    }
    public void setSklepParId( Integer val ) {
        setInteger( "SklepParId", val );
    }
    public Integer getSklepParId() {
        return getInteger( "SklepParId" );
    }
    public void setKolejnosc( Integer val ) {
        setInteger( "Kolejnosc", val );
    }
    public Integer getKolejnosc() {
        return getInteger( "Kolejnosc" );
    }
    public void setSklepRegulaId( Integer val ) {
        setInteger( "SklepRegulaId", val );
    }
    public Integer getSklepRegulaId() {
        return getInteger( "SklepRegulaId" );
    }
    /** Rodzaj SklepRegulaParSzczeg.
     */
    public void setTyp( int val ) {
        setInteger( "Typ", val );
    }
    /** Rodzaj SklepRegulaParSzczeg.
     */
    public int getTyp() {
        return getInteger( "Typ" );
    }
    /** Kolejnosc w SklepRegulaPar.
     */
    public void setKolejnoscRegulaPar( Integer val ) {
        setInteger( "KolejnoscRegulaPar", val );
    }
    /** Kolejnosc w SklepRegulaPar.
     */
    public Integer getKolejnoscRegulaPar() {
        return getInteger( "KolejnoscRegulaPar" );
    }

    /** Id parametru reguly w centr.
     */
    public void setCentrRegulaId( Integer val ) {
        setInteger( "CentrRegulaId", val );
    }
    /** Id parametru reguly w centr.
     */
    public Integer getCentrRegulaId() {
        return getInteger( "CentrRegulaId" );
    }

    /** Dodatkowe wartości.
     */
    public void setWartosc1( INumber val ) {
        setDecimal( "Wartosc1", val );
    }
    public INumber getWartosc1() {
        return getDecimal( "Wartosc1" );
    }
    public void setWartosc2( INumber val ) {
        setDecimal( "Wartosc2", val );
    }
    public INumber getWartosc2() {
        return getDecimal( "Wartosc2" );
    }
    public void setWartosc3( INumber val ) {
        setDecimal( "Wartosc3", val );
    }
    public INumber getWartosc3() {
        return getDecimal( "Wartosc3" );
    }
    public void setWartosc4( INumber val ) {
        setDecimal( "Wartosc4", val );
    }
    public INumber getWartosc4() {
        return getDecimal( "Wartosc4" );
    }
    public void setTekst( String val ) {
        setString( "Tekst", val );
    }
    public String getTekst() {
        return getString( "Tekst" );
    }
    public void setOpcja1( int val ) {
        setInteger( "Opcja1", val );
    }
    public int getOpcja1() {
        return getInteger( "Opcja1" );
    }
    public void setOpcja2( int val ) {
        setInteger( "Opcja2", val );
    }
    public int getOpcja2() {
        return getInteger( "Opcja2" );
    }


    /**
     * A new map replaces any previous one, so values set earlier are lost; each of the fourteen
     * columns is typed against udr, and the change flag set at the end stays on until store
     * finishes a write.
     */
    private void updateStructure( UdrStruct udr ) {
        elements = new HashMap<>();
        putInteger( "SklepId", udr );
        putInteger( "SklepParId", udr );
        putInteger( "Kolejnosc", udr );
        putInteger( "SklepRegulaId", udr );
        putInteger( "Typ", udr );
        putInteger( "KolejnoscRegulaPar", udr );
        putInteger( "CentrRegulaId", udr );
        putDecimal( "Wartosc1", udr );
        putDecimal( "Wartosc2", udr );
        putDecimal( "Wartosc3", udr );
        putDecimal( "Wartosc4", udr );
        putString( "Tekst", udr );
        putInteger( "Opcja1", udr );
        putInteger( "Opcja2", udr );
        super.setChangeFlag();
    }
    /** Zapisz pozycję do bazy.
     * @param search - wpierw wyszukaj w bazie czy juz istnieje?
     */
    public void store( boolean search, ISqlDbResource dbRs, boolean close ) throws ESqlDbException {
        try {
            String insSql;
            // Only this branch looks the key up; with search false the record is always inserted,
            // even if the key already exists.
            if( search ) {
                ArrayList params = prepareParams( false );
                String selSql = "select SklepParId from " + tblName + " where Sklepid = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc and SklepRegulaId = :dSklepRegulaId and Typ = :dTyp and KolejnoscRegulaPar = :dKolejnoscRegulaPar";
                // False as the last argument keeps dbRs open because the update or insert below
                // still needs it.
                Object dbTbl = TSqlDbNamedFactory.readStructOrNullWithRowConv( dbRs, selSql, params, null, false );
                // For a record keyed SklepId 2, SklepParId 40, Kolejnosc 1, SklepRegulaId 7, Typ
                // 3, KolejnoscRegulaPar 2, a matching row sends it to the update; no match sends
                // it to the insert.
                if( dbTbl != null ) {
                    insSql = prepareUpdateSql( true, tblName, idFlds, getdateFlds );// używa elements jak dane do update - trzeba przerzucić z dbTbl
                    // The update is run with the same parameter list the select used; the insert
                    // branches prepare their own.
                    TSqlDbNamedFactory.write( dbRs, insSql, params, "", false );
                }
                else {
                    insSql = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
                    TSqlDbNamedFactory.write( dbRs, insSql, prepareParams( false ), "", false );
                }
            }
            else {
                insSql = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
                TSqlDbNamedFactory.write( dbRs, insSql, prepareParams( false ), "", false );
            }
            // Not reached when a write throws, so the record stays marked changed.
            clearChangeFlag();
        }
        finally {
            // Executes on every exit from the try, so when close is true the resource is released
            // even after an exception.
            if( close ) dbRs.release();
        }
    }
    @Override
    public Object clone() {
        // Uses the no-argument constructor so the copy owns a typed map, which copyTo then fills
        // from this record; super.clone is not called.
        Pcm72SklepRegulaPozParSzczeg that = new Pcm72SklepRegulaPozParSzczeg();
        super.copyTo( that.elements );
        return that;
    }

}
