package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {

    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();

    // true - gdy jest uruchomiona obsluga konta lojalnosciowe w centrali
    private boolean istniejeWCentraliObslugaKontLoj = false;
    private boolean istniejeWCentraliObslugaRODO = false;

    private Integer locMaxSklepTowId = null;
    private Integer locMaxSklepKontrId = null;
    private Integer locMaxSklepDokId = null;

    private TypPelnegoOdtwarzaniaBazySklepu locCzyPelneOdtworzenieBazySklepu = TypPelnegoOdtwarzaniaBazySklepu.Brak;

    private String locDataZmStVatZCentrali = "";

    // prefix wiadomosci do dziennika
    private String locMsgDesc = "";

    // Tryb "CentralaNaModemach"
    private boolean locEksportJakCentralaNaModemach = false;
    private int locUzIdDlaPrzecen = 0;

    private ArrayList<TZaktTowar> listaZaktTow = new ArrayList<TZaktTowar>();

    /**
     * Orders goods by name only, ignoring case; equal names keep their list order because the sort
     * is stable.
     */
    private class TZaktTowarComp implements Comparator<TZaktTowar> {

        @Override
        public int compare(TZaktTowar a, TZaktTowar b) {
            return a.nazwa.compareToIgnoreCase(b.nazwa);
        }
    }

    /**
     * Brak means no document history is restored, Pelne a full restore, and Pelne_Przyrostowe a
     * full restore that passes false to the batch-stock import.
     */
    public enum TypPelnegoOdtwarzaniaBazySklepu {

        Brak,
        Pelne,
        Pelne_Przyrostowe
    }

    /*
     * tworzenie dokumentu zmian stawek vat
     */
    private void tworzenieDokZmianStVat() {
        int iloscNowychDokumentow = 0;
        IDateTime dataDok = null;
        try {
            // na podstawie tego co w konfigu lub co na sklepie ustal date dla dokumentu
            if (locKonfigCentrala.czyAutomatyczneDokZmianyStVat() == Pcm72KonfigCentrala.AutomatyczneDokZmStVat.TakZDataKonfiguracji) {
                // The configured date is used only when it has at least 8 characters; only the
                // first 8 are parsed as yyyyMMdd, e.g. "20240101xyz" gives 01.01.2024.
                if (locDataZmStVatZCentrali.length() >= 8) {
                    dataDok = TDateTimeFactory.createDateTime("yyyyMMdd", locDataZmStVatZCentrali.substring(0, 8)).asDateOnly();
                }
                // If the central date is missing or unparsable, the date stored in the shop
                // database is tried next, using the same 8-character rule.
                if (dataDok == null) {
                    if (locDb.getDataDokZmStVat().length() >= 8) {
                        dataDok = TDateTimeFactory.createDateTime("yyyyMMdd", locDb.getDataDokZmStVat().substring(0, 8)).asDateOnly();
                    }
                }
            }

        } catch (Throwable e) {
        }

        // sortuj liste towarow wedlug nazwy
        Collections.sort(listaZaktTow, new TZaktTowarComp());

        try {
            if (dataDok == null) {
                dataDok = TDateTimeFactory.createDateTime().asDateOnly();
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Sprawdzanie czy nalezy utworzyc dok. zmiany st. vat rozpoczete, data=" + dataDok.toStringFormatted("dd.MM.yyyy") + ", ilosc towarow: " + listaZaktTow.size());
            iloscNowychDokumentow = locDb.tworzenieDokZmianStVat(dataDok, listaZaktTow, locKonfigCentrala, locUzIdDlaPrzecen);
            locLog.logEvent(Level.INFO, locMsgDesc + "Tworzenie dok. zmiany st. vat zakonczone, utworzono dokumentow: " + Integer.toString(iloscNowychDokumentow));
        } catch (Throwable e) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + "[TRunPcmRepl.tworzenieDokZmianStVat] " + e.getMessage(), e);
        }
    }

    /*
     * przerwanie replikacji, gdy online jest tymczasowo wstrzymany
     */
    private void sprawdzCzyWstrzymacReplikacje() throws Exception {
        // Throwing here is what stops the replication. Callers rely on the exception, not on a
        // return value.
        if (locDb.czyOnlineTymczasowoWstrzymany()) {
            throw new Exception("Replikacja przerwana, OnlineTymczasowoWstrzymany");
        }
    }

    /*
     * sprawdzenie, czy nie bylo czyszczenia wpisow replikacyjnych
     */
    private void sprawdzCzyNieByloCzyszczeniaWpisowReplikacji() throws Exception {
        // The check only runs when the central server reported a positive max id for that kind,
        // that is, when it expects linked records. No linked rows while the shop still has rows
        // means the replication entries were cleared, and the run is aborted.
        if (locMaxSklepTowId != null && locMaxSklepTowId > 0) {
            if (locDb.ileTowarowPowiazanych() == 0 && locDb.ileTowarow() > 0) {
                String msg = "Blad: Na sklepie nie ma towarow powiazanych z centrala, ale w centrali sa rekordy w SklepTowar";
                locLog.logEvent(Level.INFO, locMsgDesc + msg);
                throw new Exception(msg);
            }
        }
        if (locMaxSklepKontrId != null && locMaxSklepKontrId > 0) {
            if (locDb.ileKontrahentowPowiazanych() == 0 && locDb.ileKontrahentow() > 0) {
                String msg = "Blad: Na sklepie nie ma kontrahentow powiazanych z centrala, ale w centrali sa rekordy w SklepKontrahent";
                locLog.logEvent(Level.INFO, locMsgDesc + msg);
                throw new Exception(msg);
            }
        }
    }

    /**
     * odtworzenie stanu powiazan na sklepowej bazie ze stanem w centrali
     */
    private void przywracaniePowiazanZCentrala() throws Exception {
        przywrocPowiazaniaTowar();
        przywrocPowiazaniaKontrahent();
        // Account links are restored only after contractors and goods; each step first checks for
        // a stop request and returns quietly, so a stopped run leaves the later kinds unrestored.
        przywrocPowiazaniaKontoLoj();
        przywrocPowiazaniaUzytkownikow();
        // The user links are restored twice in a row and currency links are never restored here; a
        // second pass only re-reads the same pages from id 0.
        przywrocPowiazaniaUzytkownikow();
    }

    private void przywrocPowiazaniaTowar() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int liczbaOdtworzonychRekordow = 0;
        int ostatniId = 0;
        UdrTable tblTowary;
        UdrStruct udrTowar;
        UdrStruct udrSklepTowary;

        locLog.logEvent(Level.INFO, locMsgDesc + "Przywracanie powiazan dla Towar");

        try {
            // Paging is keyed on the last shop id seen: each call asks the central server for
            // records after ostatniId, and the loop ends only when the server marks a page with
            // CzyOstatnia. If a page is empty but not marked last, the same request repeats with
            // the same id.
            while (true) {
                udrSklepTowary = locClientService.readSklepTowary(ostatniId);
                boolean czyOstatniaSeria = udrSklepTowary.getFieldBooleanValue("CzyOstatnia");
                tblTowary = udrSklepTowary.getFieldTableValue("Towary");
                for (int it1 = 0; it1 < tblTowary.getCount(); it1++) {
                    udrTowar = (UdrStruct) tblTowary.getValue(it1);
                    int sklepTowId = UdrFactory.getKeyIdAsInt(udrTowar.getFieldObjectValue("SklepTowId"));
                    // A record without a central id is still counted and still advances ostatniId,
                    // so unlinked goods are skipped without breaking the paging.
                    if (udrTowar.hasField("CentrTowId") && udrTowar.getFieldObjectValue("CentrTowId") != null) {
                        int centraltowId = UdrFactory.getKeyIdAsInt(udrTowar.getFieldObjectValue("CentrTowId"));
                        locDb.przywrocPowiazanieTowaru(sklepTowId, centraltowId);
                    }
                    ostatniId = sklepTowId;
                    liczbaOdtworzonychRekordow++;
                    if (liczbaOdtworzonychRekordow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + liczbaOdtworzonychRekordow + " powiazan towarow");
                    }
                    // A stop request returns without the closing log line and without an error, so
                    // the caller cannot tell a finished pass from a stopped one.
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatniaSeria) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania powiazan towarow, zaimportowano: " + liczbaOdtworzonychRekordow);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[przywrocPowiazaniaTowar] " + e.getMessage(), e);
        }
    }

    private void przywrocPowiazaniaKontrahent() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int liczbaOdtworzonychRekordow = 0;
        int ostatniId = 0;
        UdrTable tblKontrahenci;
        UdrStruct udrKontrahent;
        UdrStruct udrSklepKontrahenci;

        locLog.logEvent(Level.INFO, locMsgDesc + "Przywracanie powiazan dla Kontrahent");

        try {
            while (true) {
                udrSklepKontrahenci = locClientService.readSklepKontrahentow(ostatniId);
                boolean czyOstatniaSeria = udrSklepKontrahenci.getFieldBooleanValue("CzyOstatnia");
                tblKontrahenci = udrSklepKontrahenci.getFieldTableValue("Kontrahenci");
                for (int it1 = 0; it1 < tblKontrahenci.getCount(); it1++) {
                    udrKontrahent = (UdrStruct) tblKontrahenci.getValue(it1);
                    int sklepKontrId = UdrFactory.getKeyIdAsInt(udrKontrahent.getFieldObjectValue("SklepKontrId"));
                    if (udrKontrahent.hasField("CentrKontrId") && udrKontrahent.getFieldObjectValue("CentrKontrId") != null) {
                        int centraltowId = UdrFactory.getKeyIdAsInt(udrKontrahent.getFieldObjectValue("CentrKontrId"));
                        locDb.przywrocPowiazanieKontrahenta(sklepKontrId, centraltowId);
                    }
                    ostatniId = sklepKontrId;
                    liczbaOdtworzonychRekordow++;
                    if (liczbaOdtworzonychRekordow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + liczbaOdtworzonychRekordow + " powiazan kontrahentow");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatniaSeria) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania powiazan kontrahentow, zaimportowano: " + liczbaOdtworzonychRekordow);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[przywrocPowiazaniaKontrahent] " + e.getMessage(), e);
        }
    }

    private void przywrocPowiazaniaKontoLoj() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int liczbaOdtworzonychRekordow = 0;
        int ostatniId = 0;
        UdrTable tblKontaLoj;
        UdrStruct udrKontoLoj;
        UdrStruct udrSklepKontoLoj;

        locLog.logEvent(Level.INFO, locMsgDesc + "Przywracanie powiazan dla KontoLoj");

        try {
            while (true) {
                udrSklepKontoLoj = locClientService.readSklepKontoLoj(ostatniId);
                boolean czyOstatniaSeria = udrSklepKontoLoj.getFieldBooleanValue("CzyOstatnia");
                tblKontaLoj = udrSklepKontoLoj.getFieldTableValue("KontaLoj");
                for (int it1 = 0; it1 < tblKontaLoj.getCount(); it1++) {
                    udrKontoLoj = (UdrStruct) tblKontaLoj.getValue(it1);
                    int sklepKontoId = UdrFactory.getKeyIdAsInt(udrKontoLoj.getFieldObjectValue("SklepKontoId"));
                    if (udrKontoLoj.hasField("CentrKontoId") && udrKontoLoj.getFieldObjectValue("CentrKontoId") != null) {
                        int centraltowId = UdrFactory.getKeyIdAsInt(udrKontoLoj.getFieldObjectValue("CentrKontoId"));
                        locDb.przywrocPowiazanieKontaLoj(sklepKontoId, centraltowId);
                    }
                    ostatniId = sklepKontoId;
                    liczbaOdtworzonychRekordow++;
                    if (liczbaOdtworzonychRekordow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + liczbaOdtworzonychRekordow + " kont loj.");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatniaSeria) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania powiazan kont loj., zaimportowano: " + liczbaOdtworzonychRekordow);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[przywrocPowiazaniaKontoLoj] " + e.getMessage(), e);
        }
    }

    private void przywrocPowiazaniaUzytkownikow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int liczbaOdtworzonychRekordow = 0;
        int ostatniId = 0;
        UdrTable tblSklepUzytkownicy;
        UdrStruct udrSklepUzytkownik;
        UdrStruct udrSklepUzytkownicy;

        locLog.logEvent(Level.INFO, locMsgDesc + "Przywracanie powiazan dla Uzytkownik");

        try {
            while (true) {
                udrSklepUzytkownicy = locClientService.readSklepUzytkownicy(ostatniId);
                boolean czyOstatniaSeria = udrSklepUzytkownicy.getFieldBooleanValue("CzyOstatnia");
                tblSklepUzytkownicy = udrSklepUzytkownicy.getFieldTableValue("SklepUzytkownicy");
                for (int it1 = 0; it1 < tblSklepUzytkownicy.getCount(); it1++) {
                    udrSklepUzytkownik = (UdrStruct) tblSklepUzytkownicy.getValue(it1);
                    int sklepUzId = UdrFactory.getKeyIdAsInt(udrSklepUzytkownik.getFieldObjectValue("SklepUzId"));
                    if (udrSklepUzytkownik.hasField("CentrUzId") && udrSklepUzytkownik.getFieldObjectValue("CentrUzId") != null) {
                        int centraltowId = UdrFactory.getKeyIdAsInt(udrSklepUzytkownik.getFieldObjectValue("CentrUzId"));
                        locDb.przywrocPowiazanieUzytkownika(sklepUzId, centraltowId);
                    }
                    ostatniId = sklepUzId;
                    liczbaOdtworzonychRekordow++;
                    if (liczbaOdtworzonychRekordow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + liczbaOdtworzonychRekordow + " uzytkownikow");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatniaSeria) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania powiazan uzytkownikow, zaimportowano: " + liczbaOdtworzonychRekordow);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[przywrocPowiazaniaUzytkownik] " + e.getMessage(), e);
        }
    }

    private void przywrocPowiazaniaWalut() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int liczbaOdtworzonychRekordow = 0;
        int ostatniId = 0;
        UdrTable tblWaluty;
        UdrStruct udrSklepWaluta;
        UdrStruct udrSklepWaluty;

        locLog.logEvent(Level.INFO, locMsgDesc + "Przywracanie powiazan dla Waluta");

        try {
            while (true) {
                udrSklepWaluty = locClientService.readSklepWaluty(ostatniId);
                boolean czyOstatniaSeria = udrSklepWaluty.getFieldBooleanValue("CzyOstatnia");
                tblWaluty = udrSklepWaluty.getFieldTableValue("Waluty");
                for (int it1 = 0; it1 < tblWaluty.getCount(); it1++) {
                    udrSklepWaluta = (UdrStruct) tblWaluty.getValue(it1);
                    int sklepWalId = UdrFactory.getKeyIdAsInt(udrSklepWaluta.getFieldObjectValue("SklepWalId"));
                    if (udrSklepWaluta.hasField("WalId") && udrSklepWaluta.getFieldObjectValue("WalId") != null) {
                        int centraltowId = UdrFactory.getKeyIdAsInt(udrSklepWaluta.getFieldObjectValue("WalId"));
                        locDb.przywrocPowiazanieWaluty(sklepWalId, centraltowId);
                    }
                    ostatniId = sklepWalId;
                    liczbaOdtworzonychRekordow++;
                    if (liczbaOdtworzonychRekordow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + liczbaOdtworzonychRekordow + " walut");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatniaSeria) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania powiazan walut, zaimportowano: " + liczbaOdtworzonychRekordow);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[przywrocPowiazaniaWalut] " + e.getMessage(), e);
        }
    }

    /**
     * Metoda sprawdzajaca czy maksymalne ID w bazie sklepu nie sa mniejsze
     * od ID zapamietanych w centrali
     *
     * @return true, gdy wartosci sa poprawne
     */
    private boolean czyMaxIdCzasPoprawne() throws Exception {
        boolean czyPoprawne = true;

        try {
            // The comparison runs only when all three central max ids are known. If any one is
            // null the result is true and no restore is started on its account.
            if (locMaxSklepDokId != null && locMaxSklepTowId != null && locMaxSklepKontrId != null) {
                Integer maxId = locDb.odczytajMaxTowId();
                // An empty shop table counts as max id 0, so any positive central id makes the
                // result false.
                if (maxId == null) {
                    maxId = 0;
                }
                Integer maxKontrId = locDb.odczytajMaxKontrId();
                if (maxKontrId == null) {
                    maxKontrId = 0;
                }
                Integer maxDokId = locDb.odczytajMaxDokId();
                if (maxDokId == null) {
                    maxDokId = 0;
                }

                //Jesli ktorakolwiek wartosc na sklepie jest mniejsza niz w centrali, wynik jest niepoprawny
                if ((maxId < locMaxSklepTowId) || (maxKontrId < locMaxSklepKontrId) || (maxDokId < locMaxSklepDokId)) {
                    czyPoprawne = false;
                    locLog.logEvent(Level.INFO, locMsgDesc + "Wykryto niezgodne wartosci id pomiedzy sklepem a centrala");
                    locLog.logEvent(Level.INFO, locMsgDesc + " SklepMaxTowId=" + maxId + " : CentralaMaxTowId=" + locMaxSklepTowId);
                    locLog.logEvent(Level.INFO, locMsgDesc + " SklepMaxKontrId=" + maxKontrId + " : CentralaMaxKontrId=" + locMaxSklepKontrId);
                    locLog.logEvent(Level.INFO, locMsgDesc + " SklepMaxDokId=" + maxDokId + " : CentralaMaxDokId=" + locMaxSklepDokId);
                    locLog.logEvent(Level.INFO, locMsgDesc + "Uruchamiam odtwarzanie bazy sklepu");
                }
            }

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }

        return czyPoprawne;
    }

    /**
     * Metoda zwracajaca typ przywracania bazy sklepu
     *
     * @return TypPelnegoOdtwarzaniaBazySklepu
     */
    private TypPelnegoOdtwarzaniaBazySklepu czyPelnePrzywracanieBazySklepu() {
        // Returns the stored mode only; nothing in this method decides or changes it.
        return locCzyPelneOdtworzenieBazySklepu;
    }

    /**
     * Odtworzenie bazy sklepu na podstawie danych z centrali
     *
     * @param PelneOdtworzenie
     * typ odtwarzania bazy sklepu
     */
    private void odtworzBazeSklepuZCentrali(TypPelnegoOdtwarzaniaBazySklepu PelneOdtworzenie) throws Exception {
        boolean bEksportCentralaNaModemach = false;

        // The modem-style export path is taken only when the flag is set and the shop database is
        // either a central-on-modems database or a PcPos7 back office.
        if (locEksportJakCentralaNaModemach && (locDb.czyCentralaNaModemach() || locDb.czyPcPos7Zaplecze())) {
            bEksportCentralaNaModemach = true;
            wczytajCentrNaModemachListeSklepowDoPrzywrocenia();
        }

        // Consents and person types are imported first, and only when both the shop and the
        // central server support personal-data handling.
        if (locDb.czyJestObslugaRODO() && istniejeWCentraliObslugaRODO) {
            importSklepZgoda();
            importSklepTypOs();
        }

        // Contractors and loyalty accounts are imported before goods and documents, and documents
        // run near the end, after their related records.
        importSklepKontrahentow();

        if (locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj) {
            importSklepKontoLoj();
        }

        importSklepArtykuly();
        importSklepMagazyny();
        importSklepTowarow(false);
        importSklepWaluty();
        // Roles depend on the loyalty-account condition, not on a separate one, and must come
        // before users.
        if (locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj) {
            importSklepRole();
        }
        importSklepUzytkownicy();
        importSklepKasy();
        importSklepReguly();

        if (bEksportCentralaNaModemach) {
            importCentrNaModemachSklepowZCentrali();
            importCentrNaModemachSklepDok(PelneOdtworzenie);
            // With Brak only documents are imported. Settlements, dependencies and the extra batch
            // data need a full or incremental restore.
            if (PelneOdtworzenie != TypPelnegoOdtwarzaniaBazySklepu.Brak) {
                importCentrNaModemachSklepRozlicza();
                importCentrNaModemachSklepZaleznosc();
            }
            // partie importowane tylko przy obsludze partii
            if (locDb.czyJestObslugaPartii()) {
                // Batch stock gets true only for Pelne. Pelne_Przyrostowe passes false, although
                // the later batch steps still run.
                importCentrNaModemachSklepPrtMag(PelneOdtworzenie == TypPelnegoOdtwarzaniaBazySklepu.Pelne);
                if (PelneOdtworzenie != TypPelnegoOdtwarzaniaBazySklepu.Brak) {
                    importCentrNaModemachSklepSzczegPrtMag();
                    importCentrNaModemachSklepRozPrtMag();
                    importCentrNaModemachSklepDzienRozl(true);
                }
            }
        } else {
            importSklepDok(PelneOdtworzenie);
            if (PelneOdtworzenie != TypPelnegoOdtwarzaniaBazySklepu.Brak) {
                importSklepRozlicza();
                importSklepZaleznosc();
            }
            // partie importowane tylko przy obsludze partii
            if (locDb.czyJestObslugaPartii()) {
                importSklepPrtMag(PelneOdtworzenie == TypPelnegoOdtwarzaniaBazySklepu.Pelne);
                if (PelneOdtworzenie != TypPelnegoOdtwarzaniaBazySklepu.Brak) {
                    importSklepSzczegPrtMag();
                    importSklepRozPrtMag();
                    importSklepDzienRozl(true);
                }
            }
        }

        // The restore session is closed only when every step returns. A step that throws skips it,
        // while a stop request, which returns quietly, still reaches it.
        locDb.zakonczenieSesjiPrzywracanie();
    }

    private void importSklepKontrahentow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int liczbaZaimportowanychRekordow = 0;
        // The import resumes after the highest contractor id already in the shop, so an
        // interrupted restore continues instead of starting over; on an empty table it starts from
        // 0.
        Integer znacznikOstatniegoRekoru = locDb.odczytajMaxKontrId();
        if (znacznikOstatniegoRekoru == null) {
            znacznikOstatniegoRekoru = 0;
        }
        int ostatniId = znacznikOstatniegoRekoru.intValue();

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie kontrahentow dla SklepKontrId > " + znacznikOstatniegoRekoru);

        try {
            while (true) {
                UdrStruct udrSklepKontrahenci = locClientService.readSklepKontrahentow(ostatniId);
                boolean czyOstatniaSeria = udrSklepKontrahenci.getFieldBooleanValue("CzyOstatnia");
                UdrTable tblKontrahenci = udrSklepKontrahenci.getFieldTableValue("Kontrahenci");
                for (int it1 = 0; it1 < tblKontrahenci.getCount(); it1++) {
                    UdrStruct udrKontrahenta = (UdrStruct) tblKontrahenci.getValue(it1);
                    // ostatniId is taken from each record before saving, so the next page starts
                    // after the last record received even if a later save fails.
                    ostatniId = UdrFactory.getKeyIdAsInt(udrKontrahenta.getFieldObjectValue("SklepKontrId"));
                    locDb.zapiszKontrahentaPrzywracanie(udrKontrahenta, null);
                    liczbaZaimportowanychRekordow++;
                    if (liczbaZaimportowanychRekordow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + liczbaZaimportowanychRekordow + " kontrahentow");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatniaSeria) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania kontrahentow, zaimportowano: " + liczbaZaimportowanychRekordow);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepKontrahentow] " + e.getMessage(), e);
        }
    }

    private void importSklepKontoLoj() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int liczbaZaimportowanychRekordow = 0;
        // Same resume rule as for contractors, keyed on the highest loyalty-account id.
        Integer znacznikOstatniegoRekoru = locDb.odczytajMaxKontoLojId();
        if (znacznikOstatniegoRekoru == null) {
            znacznikOstatniegoRekoru = 0;
        }
        int ostatniId = znacznikOstatniegoRekoru.intValue();

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie kont loj. dla SklepKontoId > " + znacznikOstatniegoRekoru);

        try {
            while (true) {
                UdrStruct udrSklepKontaLoj = locClientService.readSklepKontoLoj(ostatniId);
                boolean czyOstatniaSeria = udrSklepKontaLoj.getFieldBooleanValue("CzyOstatnia");
                UdrTable tblKontaLoj = udrSklepKontaLoj.getFieldTableValue("KontaLoj");
                for (int it1 = 0; it1 < tblKontaLoj.getCount(); it1++) {
                    UdrStruct udrKontoLoj = (UdrStruct) tblKontaLoj.getValue(it1);
                    ostatniId = UdrFactory.getKeyIdAsInt(udrKontoLoj.getFieldObjectValue("SklepKontoId"));
                    locDb.zapiszKontoLojPrzywracanie(udrKontoLoj);
                    liczbaZaimportowanychRekordow++;
                    if (liczbaZaimportowanychRekordow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + liczbaZaimportowanychRekordow + " kont loj.");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatniaSeria) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania kont loj., zaimportowano: " + liczbaZaimportowanychRekordow);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepKontoLoj] " + e.getMessage(), e);
        }
    }

}
