/*
 * Maps one row of the SklepRegulaPozPar table, holding a single decimal Wartosc and a Tekst, onto
 * a SqlDbTable record whose values live in the inherited elements map. Setters and getters go
 * through that map by column name. store inserts the record, or, with search on, first looks for a
 * row with the same five key columns and updates it when found. The static flag set by
 * sprawdzWersjeBazy and the bulk delete in usunWszystkie work on the table without an instance.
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

/** Parametry pozycji reguly sklepowej.
 */
public class Pcm72SklepRegulaPozPar extends SqlDbTable implements Cloneable {

    /**
     * Stays false until sprawdzWersjeBazy is called, and its value is shared by every instance.
     */
    private static boolean locIsExistsTable = false;

    /** Czy tabela SklepRegulaPozPar istnieje w bazie.
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /** Sprawdz czy w bazie jest tabela SklepRegulaPozPar.
     */
    public static void sprawdzWersjeBazy( ISqlDbResource dbRs, boolean clear ) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists( "SklepRegulaPozPar", dbRs, clear );
    }

    /** Usuń wszystkie parametry pozycji reguly sklepowej.
     */
    public static void usunWszystkie( ISqlDbResource dbRs, int sklepId, int sklepParId, boolean clear ) throws ESqlDbException {
        // Only SklepId and SklepParId are matched, so all rows of that pair are deleted, across
        // every Kolejnosc, SklepRegulaId and Typ.
        String delSql = "delete from SklepRegulaPozPar where SklepId = :dSklepId and SklepParId = :dSklepParId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ) );
        params.add( TSqlDbNamedFactory.createParam( "dSklepParId", sklepParId ) );
        TSqlDbNamedFactory.write( dbRs, delSql, params, "", clear );
    }

    public Pcm72SklepRegulaPozPar() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72SklepRegulaPozPar( UdrStruct struct ) {
        super();
        updateStructure( struct );
    }

    /**
     * The store lookup filters on exactly these five columns, and both SQL builders receive them
     * as the key set.
     */
    private String[] idFlds = new String[] { "SklepId","SklepParId","Kolejnosc","SklepRegulaId","Typ" };
    private String[] getdateFlds = new String[] {};
    private String tblName = "SklepRegulaPozPar";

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
    /** Rodzaj SklepRegulaPar
     */
    public void setTyp( int val ) {
        setInteger( "Typ", val );
    }
    /** Rodzaj SklepRegulaPar
     */
    public int getTyp() {
        return getInteger( "Typ" );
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
    public void setWartosc( INumber val ) {
        setDecimal( "Wartosc", val );
    }
    public INumber getWartosc() {
        return getDecimal( "Wartosc" );
    }
    public void setTekst( String val ) {
        setString( "Tekst", val );
    }
    public String getTekst() {
        return getString( "Tekst" );
    }


    private void updateStructure( UdrStruct udr ) {
        // Starts a new map each time, so earlier values are lost, then types each of the eight
        // columns against udr; the change flag set last stays on until a store completes.
        elements = new HashMap<>();
        putInteger( "SklepId", udr );
        putInteger( "SklepParId", udr );
        putInteger( "Kolejnosc", udr );
        putInteger( "SklepRegulaId", udr );
        putInteger( "Typ", udr );
        putInteger( "CentrRegulaId", udr );
        putDecimal( "Wartosc", udr );
        putString( "Tekst", udr );
        super.setChangeFlag();
    }
    /** Zapisz pozycję do bazy.
     * @param search - wpierw wyszukaj w bazie czy juz istnieje?
     */
    public void store( boolean search, ISqlDbResource dbRs, boolean close ) throws ESqlDbException {
        try {
            String insSql;
            if( search ) {
                ArrayList params = prepareParams( false );
                String selSql = "select SklepParId from " + tblName + " where Sklepid = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc and SklepRegulaId = :dSklepRegulaId and Typ = :dTyp";
                // With the last argument false the resource stays open for the write below; a
                // non-null row means the key is taken and leads to the update path.
                Object dbTbl = TSqlDbNamedFactory.readStructOrNullWithRowConv( dbRs, selSql, params, null, false );
                if( dbTbl != null ) {
                    insSql = prepareUpdateSql( true, tblName, idFlds, getdateFlds );// używa elements jak dane do update - trzeba przerzucić z dbTbl
                    // Parameters from the select are reused here, while the insert paths build a
                    // fresh list.
                    TSqlDbNamedFactory.write( dbRs, insSql, params, "", false );
                }
                else {
                    insSql = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
                    TSqlDbNamedFactory.write( dbRs, insSql, prepareParams( false ), "", false );
                }
            }
            else {
                // No lookup on this path: a record whose key already exists is still sent as an
                // insert.
                insSql = prepareInsertSqlSkipIdentityFields( tblName, getdateFlds, idFlds );
                TSqlDbNamedFactory.write( dbRs, insSql, prepareParams( false ), "", false );
            }
            // Skipped when a write throws, leaving the record marked changed.
            clearChangeFlag();
        }
        finally {
            // Releases dbRs whether or not an exception was thrown, but only when the caller asked
            // for it.
            if( close ) dbRs.release();
        }
    }
    @Override
    public Object clone() {
        // The copy gets its own typed map from the no-argument constructor, which copyTo then
        // fills from this record.
        Pcm72SklepRegulaPozPar that = new Pcm72SklepRegulaPozPar();
        super.copyTo( that.elements );
        return that;
    }

}
