/*
 * Represents one row of the Zmiana table as a SqlDbTable field map, with typed accessors and a
 * store method that updates or inserts. Two enums supply numeric codes of the kind setAkcja and
 * setTabela take. Objects are built from a loaded UdrStruct or an empty one and filled through
 * setters. store then writes them and, on insert, puts the generated key into ZmId.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Zmiana extends SqlDbTable implements Cloneable{

    /**
     * Instance fields rather than static ones, used only by store as the key list and table name
     * for the SQL builders.
     */
    private String[] idFlds = {"ZmId"};
    private  String tblName = "Zmiana";

    public Pcm72Zmiana() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Zmiana(UdrStruct item) {
        super();
        updateStructure(item);
    }

    public void setZmId( Integer zmId ){
        setInteger("ZmId", zmId);
    }

    public Integer getZmId(){
        return getInteger("ZmId");
    }

    public void setSesjaId( Integer sesjaId ){
        setInteger("SesjaId", sesjaId);
    }

    public Integer getSesjaId(){
        return getInteger("SesjaId");
    }


    public void setCzas( IDateTime czas ){
        setDateTime("Czas", czas);
    }

    public IDateTime getCzas(){
        return getDateTime("Czas");
    }

    public void setAkcja( int akcja  ){
        setInteger("Akcja", akcja );
    }

    /**
     * Returns a primitive int, so reading Akcja while it holds null throws NullPointerException
     * through unboxing; getTabela behaves the same way.
     */
    public int getAkcja(){
        return getInteger("Akcja");
    }

    public void setTabela( int tabela ){
        setInteger("Tabela", tabela );
    }

    public int getTabela(){
        return getInteger("Tabela");
    }

    public void setTekst( String tekst ){
        setString("Tekst", tekst );
    }

    public String getTekst(){
        return getString("Tekst");
    }

    public void setSklepId( Integer sklepId ){
        setInteger("SklepId", sklepId);
    }

    public Integer getSklepId(){
        return getInteger("SklepId");
    }

    public void setTabId( Integer tabId ){
        setInteger("TabId", tabId);
    }

    public Integer getTabId(){
        return getInteger("TabId");
    }

    /**
     * Rebuilds the field map from the struct. SesjaId, Akcja and Tabela pass an extra false
     * argument to putInteger, while the other integer fields use the two-argument form.
     */
    private void updateStructure(UdrStruct tabItem) {

        elements = new HashMap<>();

        putInteger("ZmId", tabItem);
        putInteger("SesjaId", tabItem, false);
        putDateTime("Czas", tabItem);
        putInteger("Akcja", tabItem, false);
        putInteger("Tabela", tabItem, false);
        putString("Tekst", tabItem);
        putInteger("SklepId", tabItem);
        putInteger("TabId", tabItem);

        super.setChangeFlag();
    }

    /**
     * update=true checks for an existing row and updates it, otherwise it inserts; update=false
     * always inserts. After any insert that returns a key, ZmId is overwritten with it even if the
     * caller had set one. clearChangeFlag runs only when the write succeeds.
     */
    public void store( boolean update, ISqlDbResource resource, boolean release ) throws ESqlDbException {
        try {
                if( update ){

                    ArrayList<Object> parametryRead = prepareParams(true);

                    boolean isUpdate = false;
                    String sql = "select ZmId from " + tblName + " where ZmId = :dZmId";

                    // sprawdzamy czy wartość id jest wypełniona oraz czy istnieje dana pozycja w bazie
                    if (this.getZmId() != null) {
                        UdrStruct tmpStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, parametryRead, null, false);
                        if (tmpStruct != null) {
                            isUpdate = true;
                        }
                    }
                    
                    // For example, with ZmId null the select is skipped, isUpdate stays false and
                    // the row is inserted.
                    if(isUpdate){
                // aktualizacja
                TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), parametryRead, "", false);
            } else {
                String sqlKeyIden = "";
                // Only on MS SQL Server is the prepareIdentityInsert text put in front of the
                // insert.
                if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER )
                    sqlKeyIden = prepareIdentityInsert( tblName, idFlds, true);

                // wstawienie nowego wiersza w tabeli
                int iAutoId = TSqlDbNamedFactory.write( resource, sqlKeyIden + prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds),
                        prepareParams(false), resource.getLastAddedIdSql(), false);
                if( iAutoId != -1 ) this.setZmId( iAutoId );
            }
        } else {
                    String sqlKeyIden = "";
                    if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
                        sqlKeyIden = prepareIdentityInsert(tblName, idFlds, true);

                    // wstawienie nowego wiersza w tabeli
                    int iAutoId = TSqlDbNamedFactory.write(resource, sqlKeyIden + prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds),
                            prepareParams(false), resource.getLastAddedIdSql(), false);
                    if (iAutoId != -1) this.setZmId(iAutoId);

                }

        clearChangeFlag();
        }finally{
            if( release ) resource.release();
        }
    }

    /**
     * Each constant carries a fixed numeric code read through getZmianaType, an int of the kind
     * setAkcja takes. No lookup from a code back to a constant is defined.
     */
    public enum ZmianaAkcja{
        TowarZmianaAsortyment(208),
        TowarZmianaIndeks1(222),
        TowarZmianaStawka(102),
        TowarZmianaCenySpNetto(213),
        SklepTowarNowy(711),
        SklepTowarAktualizacja(712),
        SklepTowarZalPowiazania(713),
        SklepTowarUsuPowiazania(714),
        SklepKontrNowy(701),
        SklepKontrAktualizacja(702),
        SklepKontrZalPowiazania(703),
        SklepKontrUsuPowiazania(704);

        private int value = 0;

        ZmianaAkcja(int value){
            this.value = value;
        }

        public int getZmianaType(){
            return this.value;
        }
    }

    /**
     * Asortyment(7) and Towar(9) are declared last, so ordinal() does not match the code. For
     * example, Towar.ordinal() is 19 while getZmianaType() returns 9, so code needing the number
     * has to use getZmianaType. Each value from 0 to 19 occurs exactly once.
     */
    public enum ZmianaTabela{
        Brak(0),
        Kategoria(1),
        Uzytkownik(2),
        Dok(3),
        Kontrahent(4),
        Magazyn(5),
        Kasa(6),
        KodWazony(8),
        JM(10),
        Wzorzec(11),
        SklepKontr(12),
        SklepTowar(13),
        SklepDok(14),
        Waluta(15),
        HarmWpis(16),
        Polityka(17),
        SklepFlagi(18),
        Kraj(19),
        Asortyment(7),
        Towar(9);

        private int value = 0;

        ZmianaTabela(int value){
            this.value = value;
        }

        public int getZmianaType(){
            return this.value;
        }
    }

    @Override
    public Object clone(){
        // The copy starts as an empty-struct instance whose field map copyTo then fills from this
        // object.
        Pcm72Zmiana tmpObj = new Pcm72Zmiana();
        super.copyTo(tmpObj.elements);
        return tmpObj;
    }
}
