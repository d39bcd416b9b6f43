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

/**
 * 
 * Stany towarów na magazynie - jeden rekord na towar i magazyn.
 * 
 */
public class Pcm72Istw extends SqlDbTable implements Cloneable {
    
    /**
     * Composite key: a stock row is identified by the product and warehouse pair. Both fields are
     * used in the existence check and the update.
     */
    private String idFlds[] = { "TowId", "MagId" };
    private String tblName = "Istw";

    /**
     * Tworzy nowy pusty stan
     */
    public Pcm72Istw() {
        super();
        updateStructure(new TBasicUdrStruct());
    }
    
    /**
     * Tworzy struktury rekordu bazodanowego na podstawie wczytanego z bazy
     * danych zestawu danych
     * 
     * @param struct Zestaw danych (struktura) z odczytanym rekordem
     */
    public Pcm72Istw(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    ///<summary>Identyfikator towaru</summary>
    public void setTowId(Integer value) {
        setInteger("TowId", value);
    }

    ///<summary>Identyfikator towaru</summary>
    public Integer getTowId() {
        return getInteger("TowId");
    }

    ///<summary>Identyfikator magazynu</summary>
    public void setMagId(Integer value) {
        setInteger("MagId", value);
    }

    ///<summary>Identyfikator magazynu</summary>
    public Integer getMagId() {
        return getInteger("MagId");
    }

    ///<summary>Stan magazynowy towaru sk³adaj±cy siê z czê¶ci ca³kowitej i
    /// u³amkowej</summary>
    public void setStanMag(INumber value) {
        setDecimal("StanMag", value);
    }

    ///<summary>Stan magazynowy towaru sk³adaj±cy siê z czê¶ci ca³kowitej i
    /// u³amkowej</summary>
    public INumber getStanMag() {
        return getDecimal("StanMag");
    }

    ///<summary>Ilo¶æ zablokowanego towaru</summary>
    public void setBlokadaMag(INumber value) {
        setDecimal("BlokadaMag", value);
    }

    ///<summary>Ilo¶æ zablokowanego towaru</summary>
    public INumber getBlokadaMag() {
        return getDecimal("BlokadaMag");
    }

    ///<summary>Cena magazynowa towaru</summary>
    public void setCenaMag(INumber value) {
        setDecimal("CenaMag", value);
    }

    ///<summary>Cena magazynowa towaru</summary>
    public INumber getCenaMag() {
        return getDecimal("CenaMag");
    }

    ///<summary>Minimalny stan towaru</summary>
    public void setStanMin(INumber value) {
        setDecimal("StanMin", value);
    }

    ///<summary>Minimalny stan towaru</summary>
    public INumber getStanMin() {
        return getDecimal("StanMin");
    }

    public void setStanMax(INumber value) {
        setDecimal("StanMax", value);
    }

    ///<summary>Maksymalny stan towaru</summary>
    public INumber getStanMax() {
        return getDecimal("StanMax");
    }

    ///<summary>Stan zarezerwowany towaru</summary>
    public void setRezerwacjaMag(INumber value) {
        setDecimal("RezerwacjaMag", value);
    }

    ///<summary>Stan zarezerwowany towaru</summary>
    public INumber getRezerwacjaMag() {
        return getDecimal("RezerwacjaMag");
    }
    
    /**
     * Uaktualnia strukturê rekordu, gdy wczytywane dane nie s± zgodne z
     * automatycznie tworzonymi polami zadeklarowanymi w klasie
     * 
     * @param struct Zestaw danych (struktura) z odczytanym rekordem
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("TowId", struct);
        putInteger("MagId", struct);
        putDecimal("StanMag", struct);
        putDecimal("BlokadaMag", struct);
        putDecimal("CenaMag", struct);
        putDecimal("StanMin", struct);
        putDecimal("StanMax", struct);
        putDecimal("RezerwacjaMag", struct);
        // The record is marked as changed on construction, so a freshly read row counts as changed
        // until store succeeds.
        super.setChangeFlag();
    }

    ///<summary>Zapisuje zmiany w wierszu bazy danych wykonuj±c odpowiednie
    /// sql-a</summary>
    ///<param name="checkExisting">Je¿eli wartoœæ jest ustawiona na true
    /// sprawdzane jest czy wiersz nale¿y wpierw dodaæ czy zaktualizowaæ</param>
    public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        Boolean checker = false;
        try {
            if (checkExisting) {
                // najpierw sprawdzenie czy dane istniej±
                ArrayList params = prepareParams(true);
                String sqltxt = "select TowId from " + tblName
                        + " where TowId = :dTowId and MagId = :dMagId";
                // The lookup runs only when both key parts are set. If either is null, the code
                // goes straight to insert.
                if (getTowId() != null && getMagId() != null) {
                    if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqltxt, params, null, false) != null) {
                        checker = true;
                    }                   
                }
                if (checker) {
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
                } else{
                    // No generated-id SQL is passed and the result is ignored, because the key is
                    // made up of TowId and MagId supplied by the caller.
                    TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
                }
            }else{ // insert
                TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
            }
            // Clears the change flag only after a write that did not throw.
            clearChangeFlag();
        } finally {
            if(releaseResource) resource.release();
        }
    }
    
    /**
     * Zwraca kopiê wszystkich wartoœci rekodow z sql-ka
     * 
     * @return Nowy obiekt - kopia istniej±cego
     */
    @Override
    public Object clone(){
        // The copy starts from an empty record so its elements map already holds all eight fields
        // before copyTo fills the values.
        Pcm72Istw newIstw = new Pcm72Istw();
        super.copyTo(newIstw.elements);
        return newIstw;
    }
}
