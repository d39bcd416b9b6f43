package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

// OPIS KONTRAHENTA WEDLUG RODZAJU ZNACZENIA
public class Pcm72KontrOpis extends SqlDbTable implements Cloneable {

    // ENUMERATOR DLA RODZAJOW ZNACZEN
    public enum TPCMZnaczenieKontrOpis {
        /**
         * Each constant carries the integer stored in the Znaczenie column; only getWartosc() is
         * meant to reach the database, never ordinal(), because the codes jump from 30 to 90.
         */
        znkoPolaczenieFTP(1),
        znkoKatalogLokalny(2),
        znkoKatalogZdalny(3),
        znkoSterownikEDI(4),
        znkoWiek(5),
        znkoKartaMatka(6),
        znkoNaszeKonto(7),
        znkoRezerwa8(8),
        znkoRezerwa9(9),
        znkoZweryfikowany(10),
        znkoOstTransakcja(11),
        znkoPierwTransakcja(12),
        znkoNieRuszony(13),
        znkoRezerwa14(14),
        znkoRezerwa15(15),
        znkoRezerwa16(16),
        znkoRezerwa17(17),
        znkoRezerwa18(18),
        znkoRezerwa19(19),
        znkoRezerwa20(20),
        znkoTekstDok1(21),
        znkoTekstDok2(22),
        znkoTekstDok3(23),
        znkoTekstDok4(24),
        znkoTekstDok5(25),
        znkoTekstDok6(26),
        znkoTekstDok7(27),
        znkoTekstDok8(28),
        znkoTekstDok9(29),
        znkoTekstDok10(30),
        /**
         * The codes 31 to 89 are not used, so adding a constant here must not assume the values
         * run on without a gap.
         */
        znkoEksportEdi(90),
        znkoImportEdi(91);

        private int locVal = 0;

        TPCMZnaczenieKontrOpis(int dVal) {
            locVal = dVal;
        }

        // METODA ZWRACA WARTOSC ZNACZENIA
        public int getWartosc() {
            return locVal;
        }
    }
    
    
    /**
     * The record key is the pair KontrId and Znaczenie, so one contractor holds at most one Tekst
     * for each meaning.
     */
    private static String[] idFlds = new String[] { "KontrId", "Znaczenie" };
    private static String tblName = "KontrOpis";

    // KONSTRUKTORY OBIEKTU
    public Pcm72KontrOpis() {
        super();

        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72KontrOpis(UdrStruct locStruct) {
        super();

        updateStructure(locStruct);
    }

    // METODA USTAWIA ID KONTRAHENTA
    public void setKontrId(int dVal) {
        this.setInteger("KontrId", dVal);
    }

    // METODA ZWRACA ID KONTRAHENTA
    public int getKontrId() {
        return this.getInteger("KontrId");
    }

    // METODA USTAWIA ZNACZENIE
    public void setZnaczenie(int dVal) {
        this.setInteger("Znaczenie", dVal);
    }

    // METODA ZWRACA ZNACZENIE
    public int getZnaczenie() {
        return this.getInteger("Znaczenie");
    }

    // METODA USTAWIA TEKST
    public void setTekst(String sVal) {
        this.setString("Tekst", sVal);
    }

    // METODA ZWRACA TEKST
    public String getTekst() {
        return this.getString("Tekst");
    }

    // METODA AKTUALIZUJE STRUKTURE
    private void updateStructure(UdrStruct locStruct) {
        // The field map is rebuilt from scratch, so no value from an earlier structure survives;
        // only these three fields exist on the object.
        elements = new HashMap<>();

        this.putInteger("KontrId", locStruct);
        this.putInteger("Znaczenie", locStruct);
        this.putString("Tekst", locStruct);

        // A freshly built object counts as changed until store() succeeds and clears the flag.
        super.setChangeFlag();
    }

    // METODA ZAPISUJE OBIEKT W BAZIE DANYCH
    public void store(boolean updateOnly, ISqlDbResource resource, boolean release) throws ESqlDbException {
        // LOC VARIABLES
        ArrayList locParams = null;
        String checkSql = null;
        String insertSql = null;
        UdrStruct locStruct = null;
        boolean locUpdate = false;
        // BODY

        try {
            // With updateOnly the row is looked up by its full key first, and an UPDATE is run if
            // it exists or an INSERT if not; without it an INSERT is always tried, so a row that
            // already exists makes the write fail on the key.
            if (updateOnly) {
                // PRZYGOTOWUJE LISTE PARAMETROW DLA APLIKACJI
                locParams = this.prepareParams(true);

                // PRZYGOTOWUJE ZAPYTANIE DO BAZY DANYCH
                checkSql = "select " + idFlds[0] + " from " + tblName + " where KontrId = :dKontrId and Znaczenie = :dZnaczenie";

                // SPRAWDZA CZY REKORD ISTNIEJE
                locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, checkSql, locParams, null, false);

                // Any row found, whatever its content, is enough to pick UPDATE.
                if (locStruct != null) {
                    locUpdate = true;
                }

                // UPDATE LUB INSERT
                if (locUpdate) {
                    // TWORZY SQL
                    insertSql = this.prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    // WYKONUJE ZAPYTANIE W BAZIE DANYCH
                    TSqlDbNamedFactory.write(resource, insertSql, locParams, "", false);
                    // KONIEC UPDATE
                } else {
                    // TWORZY SQL INSERT
                    insertSql = this.prepareInsertSql(tblName, new String[0]);
                    // WYKONUJE ZAPYTANIE W BAZIE DANYCH
                    TSqlDbNamedFactory.write(resource, insertSql, this.prepareParams(false), "", false);
                }
            } else {
                // TWORZY SQL INSERT
                insertSql = this.prepareInsertSql(tblName, new String[0]);
                // WYKONUJE ZAPYTANIE W BAZIE DANYCH
                TSqlDbNamedFactory.write(resource, insertSql, this.prepareParams(false), "", false);
            }

            // FLAGA
            super.clearChangeFlag();
        } finally {
            // The resource is released even when the write throws, but only if the caller passed
            // release; otherwise the caller keeps ownership of it.
            if (release) {
                resource.release();
            }
        }
    }

    // METODA KLONUJE STRUKTURE
    @Override
    public Object clone() {
        // LOC VARIABLES
        Pcm72KontrOpis locObj = null;
        // BODY

        // TWORZY KOPIE I KOPIUJE STRUKTURE
        locObj = new Pcm72KontrOpis();
        // The copy starts as a new empty object and then gets this object's fields, so it shares
        // no field map with the original.
        super.copyTo(locObj.elements);
        // RETURN
        return locObj;
    }

    // LADUJE OBIEKT
    public static Pcm72KontrOpis wczytaj(ISqlDbResource resource, int kontrId, int znaczenie) throws ESqlDbException {
        // LOC VARIABLES
        Pcm72KontrOpis locKontrOpis = null;
        // Returns null when no row matches the pair, so callers must check for null before use.
        UdrStruct locStruct = null;
        ArrayList locParams = null;
        String sql = "";
        // BODY

        // LOC KONTR OPIS
        locKontrOpis = null;

        // TWORZY LISTE PARAMETROW DLA SQL
        locParams = TSqlDbNamedFactory.createEmptyParamList();
        // TWORZY SQL
        sql = "select * from " + tblName + " where KontrId = :dKontrId and Znaczenie = :dZnaczenie";
        // DODAJE PARAMETR
        locParams.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
        locParams.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));

        // ODCZYTUJE STRUKTURA Z BAZY DANYCH
        locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, locParams, null, true);

        // LOC KONTR OPIS
        if (locStruct != null) {
            // The read row becomes the object's structure, so columns other than the three mapped
            // ones are not kept.
            locKontrOpis = new Pcm72KontrOpis(locStruct);
        }

        // RETURN
        return locKontrOpis;
    }
}
