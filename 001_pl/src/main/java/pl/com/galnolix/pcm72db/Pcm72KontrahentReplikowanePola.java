package pl.com.galnolix.pcm72db;

import java.util.Iterator;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Holds the flags of group ReplKth as a map from parameter name to integer; a flag counts as on
 * only when it is present and not zero.
 */
public class Pcm72KontrahentReplikowanePola {

    // ZMIENNE LOKALNE
    private UdrStruct locUdr = new TBasicUdrStruct();

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE NAZWY
    public boolean czyNazwa() {
        return this.czytajZMapy("ReplKthNazwa");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE NAZWY NAPRZELEWIE
    public boolean czyNaPrzelewie() {
        return this.czytajZMapy("ReplKthNaPrzelewie");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE SKROTU
    public boolean czySkrot() {
        return this.czytajZMapy("ReplKthSkrot");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE ADRESU
    public boolean czyAdres() {
        return this.czytajZMapy("ReplKthAdres");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE TELEFONU
    public boolean czyTelefon() {
        return this.czytajZMapy("ReplKthTelefon");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE FAX
    public boolean czyFax() {
        return this.czytajZMapy("ReplKthFax");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE EMAIL
    public boolean czyEMail() {
        return this.czytajZMapy("ReplKthEMail");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE BANK I KONTO
    public boolean czyBankIKonto() {
        return this.czytajZMapy("ReplKthBankIKonto");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE NASZE KONTO
    public boolean czyNaszeKonto() {
        return this.czytajZMapy("ReplKthNaszeKonto");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE NIP
    public boolean czyNIP() {
        return this.czytajZMapy("ReplKthNIP");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE STALY
    public boolean czyStaly() {
        return this.czytajZMapy("ReplKthStaly");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE NUMER ANALITYKI
    public boolean czyNrAnalityki() {
        return this.czytajZMapy("ReplKthNrAnalityki");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE KOD KONTR
    public boolean czyKodKontr() {
        return this.czytajZMapy("ReplKthKodKontr");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE ZAKAZ PRACY Z CHRONIONYM
    public boolean czyZakPracChron() {
        return this.czytajZMapy("ReplKthZakPracChron");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE AKTYWNY
    public boolean czyAktywny() {
        return this.czytajZMapy("ReplKthAktywny");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE CZY DOSTAWCA
    public boolean czyCzyDostawca() {
        return this.czytajZMapy("ReplKthCzyDostawca");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE RABAT DOST.
    public boolean czyRabatDost() {
        return this.czytajZMapy("ReplKthRabatDost");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE FORMA PLATNOSCI DOST.
    public boolean czyFormaPlatDost() {
        return this.czytajZMapy("ReplKthFormaPlatDost");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE TERMIN PRZELEWU DOST.
    public boolean czyTermPlatDost() {
        return this.czytajZMapy("ReplKthTermPlatDost");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE CZAS REALIZACJI ZAMOWIENIA DOST.
    public boolean czyCzasRealZam() {
        return this.czytajZMapy("ReplKthCzasRealZam");
    }

    
    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE NETTO BRUTTO CEN DOSTAWCY
    public boolean czyCenyDostNettoBrutto() {
        return this.czytajZMapy("ReplKthCenyDostNettoBrutto");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE PRZED PO
    // KWOTA RABATU NA DOSTAWCY
    public boolean czyKwotyDostPrzedPoRab() {
        return this.czytajZMapy("ReplKthKwotyDostPrzedPoRab");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE CZY PRODUCENT
    public boolean czyCzyProducent() {
        return this.czytajZMapy("ReplKthCzyProducent");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE CZY ODBIORCA
    public boolean czyCzyOdbiorca() {
        return this.czytajZMapy("ReplKthCzyOdbiorca");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE RABAT ODB
    public boolean czyRabatOdb() {
        return this.czytajZMapy("ReplKthRabatOdb");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE FORMA PLATNOSCI ODB
    public boolean czyFormaPlatOdb() {
        return this.czytajZMapy("ReplKthFormaPlatOdb");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE TERMIN PRZELEWU ODB
    public boolean czyTermPlatOdb() {
        return this.czytajZMapy("ReplKthTermPlatOdb");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE MAX KREDYT
    public boolean czyMaxKredyt() {
        return this.czytajZMapy("ReplKthMaxKredyt");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE MAX PO TERMIN PLATNOSCI
    public boolean czyMaxPoTermPlat() {
        return this.czytajZMapy("ReplKthMaxPoTermPlat");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE POZIOM CEN SPRZEDAZY
    public boolean czyPoziomCenSp() {
        return this.czytajZMapy("ReplKthPoziomCenSp");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE KOD KARTY
    public boolean czyKodKarty() {
        return this.czytajZMapy("ReplKthKodKarty");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE KARTA AKTYWNA
    public boolean czyKartaAktywna() {
        return this.czytajZMapy("ReplKthKartaAktywna");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE TERMIN WAZN KARTY
    public boolean czyTermWaznKarty() {
        return this.czytajZMapy("ReplKthTermWaznKarty");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE POZIOM RAB
    public boolean czyPoziomRab() {
        return this.czytajZMapy("ReplKthPoziomRab");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE WIEK
    public boolean czyWiek() {
        return this.czytajZMapy("ReplKthWiek");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE KARTA MATKA
    public boolean czyKartaMatka() {
        // These two names have no Kth infix, unlike the others, so they must match the stored
        // ParNazwa exactly as written.
        return this.czytajZMapy("ReplKartaMatka");
    }

    // METODA SPRAWDZA CZY ZASTOSOWAC REPLIKOWANIE NUMER SKLEPU
    public boolean czyNrSklepu() {
        return this.czytajZMapy("ReplNrSklepu");
    }

    // METODA ZACZYTUJE PARAMETRY KONTRAHENTA
    public void wczytaj(ISqlDbResource resource, boolean scentrala) throws Exception {
        // CONST
        final String LOC_GROUP = "ReplKth";

        // LOC TYPES
        UdrStruct locRow = null;
        Integer locWartosc = null;
        UdrClosableIterator locIter = null;

        // LOC VARIABLES
        TBasicUdrStruct locList = null;

        // BODY
        try {
            // TWORZY NOWA MAPE
            locList = new TBasicUdrStruct();

            // scentrala is passed on to the parameter read; what it selects depends on
            // Pcm72Konfig.
            locIter = Pcm72Konfig.wczytajParametry(resource, LOC_GROUP, scentrala);

            while (locIter.next()) {
                locRow = locIter.getCurrentValue();

                // An empty or blank ParWartosc is stored as 0, so it reads as off; a value that is
                // not a number throws NumberFormatException and stops loading.
                locWartosc = 0;
                if (locRow.getFieldStringValue("ParWartosc").trim().length() > 0) {
                    // The text is parsed without trimming, so " 1" with spaces around it fails to
                    // parse even though the blank check above trims.
                    locWartosc = new Integer(locRow.getFieldStringValue("ParWartosc"));
                }

                locList.addIntegerValue(locRow.getFieldStringValue("ParNazwa"), locWartosc);
            }

            // WCZYTUJE LISTE
            locUdr = locList;
        } finally {
            if (locIter != null) {
                locIter.close();
            }
        }
    }

    // METODA WCZYTUJE PARAMETRY Z PRZEKAZANEGO ITERATORA I GO ZAMYKA
    public void wczytaj(UdrClosableIterator locIter) throws Exception {
        try {
            // LOC TYPES
            UdrStruct locRow = null;
            Integer locWartosc = null;

            // LOC VARIABLES
            TBasicUdrStruct locList = null;

            // BODY

            // TWORZY NOWA MAPE
            locList = new TBasicUdrStruct();

            // POBIERZ STANDARDOWE WARTOSCI
            while (locIter.next()) {
                locRow = locIter.getCurrentValue();

                locWartosc = 0;
                if (locRow.getFieldStringValue("ParWartosc").trim().length() > 0) {
                    locWartosc = new Integer(locRow.getFieldStringValue("ParWartosc"));
                }

                locList.addIntegerValue(locRow.getFieldStringValue("ParNazwa"), locWartosc);
            }

            // WCZYTUJE LISTE
            locUdr = locList;
        } finally {
            if (locIter != null) {
                locIter.close();
            }
        }
    }

    // METODA ZWRACA AKTUALNA WARTOSC Z MAPY W STRUKTURZE
    private boolean czytajZMapy(String oName) {
        // LOC VARIABLES
        Integer locWartosc = null;
        // Defaults to false, so a missing name, a null value or a read error all read as off.
        boolean locBool = false;
        // BODY

        locBool = false;

        // GDY NAZWA PARAMETRU JEST W STRUKTURZE
        if (locUdr.hasField(oName)) {
            try {
                // POBIERA WARTOSC
                locWartosc = locUdr.getFieldIntegerValue(oName);

                // BRAK WARTOSCI TRAKTUJE JAK WYLACZONE
                if (locWartosc == null) {
                    locBool = false;
                }
                // DEFINIUJE
                else if (locWartosc == 0) {
                    locBool = false;
                } else {
                    locBool = true;
                }
            } catch (UdrException e) {

                // A read error is printed and treated as off instead of being thrown.
                e.printStackTrace();
            }
        }

        // RETURN
        return locBool;
    }

    // METODA ZAPISUJE PARAMETRY REPLIKOWANIA KONTRAHENTA
    public void zapisz(ISqlDbResource resource) throws Exception {
        // CONST
        final String LOC_GROUP = "ReplKth";

        // LOC TYPES
        UdrStruct locRow = null;
        UdrStruct.UdrStructField locField = null;
        Integer locWartosc = null;
        Integer locOldWartosc = null;
        UdrClosableIterator locIter = null;

        // LOC VARIABLES
        Iterator locIterUdr = null;
        TBasicUdrStruct locList = null;
        Pcm72Konfig locKonfig = null;

        // BODY

        try {
            // DEFINICJA
            locList = new TBasicUdrStruct();

            // POBIERA AKTUALNE WARTOSCI PARAMETROW Z BAZY DANYCH
            locIter = Pcm72Konfig.wczytajParametry(resource, LOC_GROUP, false);
            while (locIter.next()) {
                // BIERZY WARTOSC PARAMETRU DLA POLA
                locRow = locIter.getCurrentValue();

                // LOC WARTOSC
                locWartosc = 0;
                if (locRow.getFieldStringValue("ParWartosc").trim().length() > 0) {
                    locWartosc = new Integer(locRow.getFieldStringValue("ParWartosc"));
                }

                locList.addIntegerValue(locRow.getFieldStringValue("ParNazwa"), locWartosc);
            }
            // Closed at once and set to null so the finally block does not close it a second time.
            locIter.close();
            locIter = null;

            // BIERZE KOLEJNY PARAMETR
            locIterUdr = locUdr.asIterator();
            while (locIterUdr.hasNext()) {
                // BIEZACY REKORD
                locField = (UdrStruct.UdrStructField) locIterUdr.next();

                // SPRAWDZA CZY BAZA MA TENNZE POLE W ZESTAWIE
                locOldWartosc = -1;
                if (locList.hasField(locField.getName())) {
                    locOldWartosc = locList.getFieldIntegerValue(locField.getName());
                }

                // POBIERA WARTOSC POLA
                locWartosc = (Integer) locField.getValue();

                // GDY WARTOSC POLA W BAZIE DANYCH JEST ROZNA OD PAMIECIOWEJ TO AKTUALIZUJE
                if (locOldWartosc.compareTo(locWartosc) != 0) {
                    // NOWY PARAMETR
                    locKonfig = new Pcm72Konfig();

                    // USTAWIA POLA
                    locKonfig.setParGrupa(LOC_GROUP);
                    locKonfig.setParNazwa(locField.getName());
                    locKonfig.setParWartosc(locWartosc.toString());

                    // ZAPISUJE
                    locKonfig.store(true, resource, false);
                }
            }
        } catch (Throwable e) {
            // Every failure, including Errors, is wrapped in one Exception that keeps the original
            // as its cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            if (locIter != null) {
                locIter.close();
            }

            // The resource is always released, on success and on failure, so a caller must not use
            // it after zapisz.
            resource.release();
        }
    }

    // METODA ZWRACA STRUKTURE
    public UdrStruct asUdr() {
        return locUdr;
    }

    // KONSTRUKTOR
    public Pcm72KontrahentReplikowanePola(UdrStruct locUdr) {
        super();
        // The given structure is used as is and not copied, so later changes to it show through
        // the czy methods.
        this.locUdr = locUdr;
    }

    public Pcm72KontrahentReplikowanePola() {
        super();
    }

}
