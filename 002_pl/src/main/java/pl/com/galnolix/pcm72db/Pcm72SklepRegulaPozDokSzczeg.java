/*
 * Maps one row of the SklepRegulaPozDokSzczeg table onto a SqlDbTable record whose values sit in
 * the inherited elements map, typed once by updateStructure. Accessors read and write columns by
 * name. store writes the record as a plain insert or, when searching first, as an update of the
 * row sharing its six key columns, or an insert if none exists. Static helpers act on the whole
 * table: sprawdzWersjeBazy caches whether it exists and usunWszystkie deletes all rows of one shop
 * and document pair.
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

/** Tabela szczegolow pozycji reguly sklepowej dla pozycji dokumentu.
 */
public class Pcm72SklepRegulaPozDokSzczeg extends SqlDbTable implements Cloneable {

    /**
     * Shared by all instances and false until sprawdzWersjeBazy runs, so isExistsTable reports
     * false before that check.
     */
    private static boolean locIsExistsTable = false;

    /** Czy tabela SklepRegulaPozDokSzczeg istnieje w bazie.
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdz czy w bazie jest tabela SklepRegulaPozDokSzczeg.
     */
    public static void sprawdzWersjeBazy( ISqlDbResource dbRs, boolean clear ) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists( "SklepRegulaPozDokSzczeg", dbRs, clear );
    }

    /** Usuń wszystkie pozycje (szczegoly pozycji) reguly sklepowej dla okreslonej pozycji dokumentu.
     */
    public static void usunWszystkie( ISqlDbResource dbRs, int sklepId, int sklepDokId, boolean clear ) throws ESqlDbException {
        // Filters only on SklepId and SklepDokId, so sklepId 3 with sklepDokId 17 removes every
        // row of that pair whatever its Kolejnosc, SklepRegulaId, Typ or KolejnoscRegulaDok.
        String delSql = "delete from SklepRegulaPozDokSzczeg where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
        params.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ) );
        TSqlDbNamedFactory.write( dbRs, delSql, params, "", clear );
    }

    public Pcm72SklepRegulaPozDokSzczeg() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72SklepRegulaPozDokSzczeg( UdrStruct struct ) {
        super();
        updateStructure( struct );
    }

    /**
     * These six columns identify one row: the lookup in store filters on exactly them, and both
     * SQL builders receive them as the key set.
     */
    private String[] idFlds = new String[] { "SklepId","SklepDokId","Kolejnosc","SklepRegulaId","Typ","KolejnoscRegulaDok" };
    private String[] getdateFlds = new String[] {};
    private String tblName = "SklepRegulaPozDokSzczeg";

    public void setSklepId( Integer val ) {
        setInteger( "SklepId", val );
    }
    public Integer getSklepId() {
        return getInteger( "SklepId" );
    }
    public void setSklepDokId( Integer val ) {
        setInteger( "SklepDokId", val );
    }
    public Integer getSklepDokId() {
        return getInteger( "SklepDokId" );
    }
    public void setKolejnosc( Integer val ) {
        setInteger( "Kolejnosc", val );
    }
    public Integer getKolejnosc() {
        return getInteger( "Kolejnosc" );
    }
    public void setKolejnoscRegulaDok( Integer val ) {
        setInteger( "KolejnoscRegulaDok", val );
    }
    public Integer getKolejnoscRegulaDok() {
        return getInteger( "KolejnoscRegulaDok" );
    }
    public void setSklepRegulaId( Integer val ) {
        setInteger( "SklepRegulaId", val );
    }
    public Integer getSklepRegulaId() {
        return getInteger( "SklepRegulaId" );
    }
    /** Rodzaj SklepRegulaDok.
     */
    public void setTyp( int val ) {
        setInteger( "Typ", val );
    }
    /** Rodzaj SklepRegulaDok.
     */
    public int getTyp() {
        return getInteger( "Typ" );
    }

    /** Id reguly w centr.
     */
    public void setCentrRegulaId( Integer val ) {
        setInteger( "CentrRegulaId", val );
    }
    /** Id reguly w centr.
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
     * Replaces elements with a new map, dropping any values held before, and registers each column
     * with its type against the given structure. Setting the change flag last marks a newly built
     * record as changed until store succeeds.
     */
    private void updateStructure( UdrStruct udr ) {
        elements = new HashMap<>();
        putInteger( "SklepId", udr );
        putInteger( "SklepDokId", udr );
        putInteger( "Kolejnosc", udr );
        putInteger( "SklepRegulaId", udr );
        putInteger( "Typ", udr );
        putInteger( "KolejnoscRegulaDok", udr );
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
            // With search off no lookup is made, so a record whose key already exists goes
            // straight to an insert.
            if( search ) {
                ArrayList params = prepareParams( false );
                String selSql = "select SklepDokId from " + tblName + " where Sklepid = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc and SklepRegulaId = :dSklepRegulaId and Typ = :dTyp and KolejnoscRegulaDok = :dKolejnoscRegulaDok";
                // Passing false keeps dbRs open for the write that follows.
                Object dbTbl = TSqlDbNamedFactory.readStructOrNullWithRowConv( dbRs, selSql, params, null, false );
                // A non-null result means a row with the same key exists, e.g. SklepId 3,
                // SklepDokId 17, Kolejnosc 1, SklepRegulaId 5, Typ 2, KolejnoscRegulaDok 1, and
                // that row is updated; otherwise a new row is inserted.
                if( dbTbl != null ) {
                    insSql = prepareUpdateSql( true, tblName, idFlds, getdateFlds );// używa elements jak dane do update - trzeba przerzucić z dbTbl
                    // The update reuses the parameter list built for the select instead of
                    // preparing a new one.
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
            // Reached only when the write did not throw, so a failed write leaves the change flag
            // set.
            clearChangeFlag();
        }
        finally {
            // Runs on success and failure alike, so with close true the resource is released even
            // if the lookup or write throws.
            if( close ) dbRs.release();
        }
    }
    @Override
    public Object clone() {
        // The copy starts from the no-argument constructor, so its columns are typed from a fresh
        // TBasicUdrStruct before copyTo fills them; super.clone is not called.
        Pcm72SklepRegulaPozDokSzczeg that = new Pcm72SklepRegulaPozDokSzczeg();
        super.copyTo( that.elements );
        return that;
    }

}
