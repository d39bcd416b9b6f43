/*
 * Maps rows of the SklepDefinicjaKodu table onto the field map inherited from SqlDbTable, with a
 * typed getter and setter for each column. A static flag set by sprawdzWersjeBazy records whether
 * the table exists, and wczytajWgId returns null without querying until that check has found it. A
 * row read by shop id and definition id becomes a new instance built from the row structure. store
 * writes an instance back by insert or, when asked, by an update after checking with a select.
 * wczytajWgId, sprawdzWersjeBazy and store release the resource in finally when autoRelease is
 * true.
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
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72SklepDefinicjaKodu extends SqlDbTable implements Cloneable {

    public static final int typdkTowar = 0;

    /**
     * Shared by every instance. It stays false until sprawdzWersjeBazy finds the table, and a
     * failed check leaves the earlier value unchanged.
     */
    private static boolean locIsExistsTable = false;

    //pola identyfikujace rekord w tabeli
    private String[] idFlds = new String[]{"SklepId", "SklepDKId"};
    /**
     * Passed to both the update builder and the insert builder in store, together with idFlds.
     */
    private String[] getdateFlds = new String[]{"Zmiana"};
    //nazwa tabeli w bazie danych
    private String tblName = "SklepDefinicjaKodu";

    public Pcm72SklepDefinicjaKodu() {
        super();
        // An empty structure gives a fresh field map, which clone then fills by copying.
        updateStructure(new TBasicUdrStruct());
    }

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * Sprawdza czy baza danych zawiera tabele SklepDefinicjaKodu.
     *
     * @param sqldb obiekt SqlDbResource dostepu do bazy danych
     * @param autoRelease ISqlDbResource - zwalniac obiekt SqlDbResource
     */
    public static void sprawdzWersjeBazy(ISqlDbResource sqldb, boolean autoRelease) {
        try {
            // Sprawdzenie czy struktura bazy danych zawiera deklaracje tabeli
            // SklepDefinicjaKodu
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepDefinicjaKodu", sqldb, autoRelease);
        }
        catch (Throwable e) {
            // Any Throwable is printed and swallowed, so callers cannot tell a failed check from a
            // missing table.
            e.printStackTrace();
        }
        finally {
            if (autoRelease) {
                sqldb.release();
            }
        }
    }

    public Pcm72SklepDefinicjaKodu(UdrStruct newElements) {
        super();
        updateStructure(newElements);
    }

    // SklepId - Identyfikator sklepu
    public void setSklepId(Integer value) {
        setInteger("SklepId", value);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepDKId(Integer value) {
        setInteger("SklepDKId", value);
    }

    public Integer getSklepDKId() {
        return getInteger("SklepDKId");
    }

    public void setTyp(int value) {
        setInteger("Typ", value);
    }

    public int getTyp() {
        // The stored Integer is unboxed, so a null Typ throws NullPointerException here.
        return getInteger("Typ");
    }

    public void setNazwa(String value) {
        setString("Nazwa", value);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setDataOd(IDateTime value) {
        setDateTime("DataOd", value);
    }

    public IDateTime getDataOd() {
        return getDateTime("DataOd");
    }

    public void setDataDo(IDateTime value) {
        setDateTime("DataDo", value);
    }

    public IDateTime getDataDo() {
        return getDateTime("DataDo");
    }

    public void setAktywny(int value) {
        setInteger("Aktywny", value);
    }

    public int getAktywny() {
        // Unboxed like getTyp, so a null Aktywny also throws NullPointerException.
        return getInteger("Aktywny");
    }

    public void setZmiana(IDateTime value) {
        setDateTime("Zmiana", value);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    public void setDKId(Integer value) {
        setInteger("DKId", value);
    }

    public Integer getDKId() {
        return getInteger("DKId");
    }

    private void updateStructure(UdrStruct newElements) {
        // Replacing the map drops any values set earlier. After this only the nine columns listed
        // are present.
        elements = new HashMap<>();

        putInteger("SklepId", newElements);
        putInteger("SklepDKId", newElements);
        // Typ and Aktywny are the only columns put with the extra false argument.
        putInteger("Typ", newElements, false);
        putString("Nazwa", newElements);
        putDateTime("DataOd", newElements);
        putDateTime("DataDo", newElements);
        putInteger("Aktywny", newElements, false);
        putDateTime("Zmiana", newElements);
        putInteger("DKId", newElements);

        // The change flag is set even for a row just read from the database. It stays set until
        // store clears it.
        super.setChangeFlag();
    }

    public static Pcm72SklepDefinicjaKodu wczytajWgId(ISqlDbResource sqldb, int SklepId, int SklepDKId, boolean autoRelease) throws Exception {
        Pcm72SklepDefinicjaKodu result = null;
        try {
            // Without a successful table check this returns null, which looks the same as no
            // matching row.
            if (locIsExistsTable) {
                String sqlText = "select * from SklepDefinicjaKodu where SklepId = :dSklepId and SklepDKId = :dSklepDKId";
                // Parametry
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
                params.add(TSqlDbNamedFactory.createParam("dSklepDKId", SklepDKId));
                // Wczytuje wiersz w formie struktury
                UdrStruct rowStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqldb, sqlText, params, null, false);
                if (rowStruct != null) {
                    // Kopiowanie danych do obiektu
                    result = new Pcm72SklepDefinicjaKodu(rowStruct);
                }
            }
        }
        catch (ESqlDbException ex) {
            // Only ESqlDbException is wrapped with a tag prefix. Other exceptions pass through
            // unchanged, and release still runs in finally.
            throw new Exception("[Pcm72DefinicjaKodu.odczytaj] " + ex.getMessage(), ex);
        }
        finally {
            if (autoRelease) {
                sqldb.release();
            }
        }

        return result;
    }

    //----------------------------//
    //  ZAPIS
    //----------------------------//
    /**
     * Zapis obiektu do bazy danych.
     *
     * @param ifAlreadyExists jesli rekord istnieje to zrob UPDATE w przeciwnym
     * razie zrob INSERT
     * @param context kontekst
     * @param autoRelease czy ma byc zwolniony context polaczenia
     * @throws ESqlDbException
     */
    public void store(boolean ifAlreadyExists, ISqlDbResource context, boolean autoRelease) throws ESqlDbException {
        try {
            if (ifAlreadyExists) //sprawdz czy rekord istnieje i wywolaj update
            {
                boolean recordExists;
                //utworz parametry zapytania
                ArrayList sqlParams = prepareParams(false);
                //sprawdz czy rekord istnieje
                recordExists = false;
                // Only the key column is selected, because any non-null row is enough to prove the
                // record exists.
                String selectText = "select SklepDKId from " + tblName + " where SklepId = :dSklepId and SklepDKId = :dSklepDKId";
                UdrStruct rowStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(context, selectText, sqlParams, null, false);
                if (rowStruct != null) {
                    recordExists = true;
                }
                if (recordExists) {
                    // An empty id string is passed here, just as on both insert paths.
                    String idStr = "";
                    //zrob update
                    String sqlText = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
                    //update rekordu w bazie danych
                    TSqlDbNamedFactory.write(context, sqlText, sqlParams, idStr, false);
                } else {
                    //dodaj rekord do bazy danych
                    String sqlText = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    // This insert path builds a fresh parameter list instead of reusing sqlParams.
                    TSqlDbNamedFactory.write(context, sqlText, prepareParams(false), "", false);
                }
            } else //dodaj rekord do bazy danych
            {
                String sqlText = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                TSqlDbNamedFactory.write(context, sqlText, prepareParams(false), "", false);
            }
            //wyczysc flage zmiana bo zmiana jest juz zapisana w bazie
            clearChangeFlag();
        }
        finally {
            if (autoRelease) {
                context.release();
            }
        }
    }

    @Override
    public Object clone() {
        Pcm72SklepDefinicjaKodu kopia = new Pcm72SklepDefinicjaKodu();
        // The source map is copied into the new instance's map, which replaces the empty structure
        // set up by the constructor.
        super.copyTo(kopia.elements);
        return kopia;
    }

}
