package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72HarmWpis;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRunPcmRepl implements Runnable {

    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private Pcm72KontrahentReplikowanePola locKontrReplPola = new Pcm72KontrahentReplikowanePola();
    private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
    private Pcm72Sklep locSklep = null;

    private IDateTime obecnyCzasImportu = null;

    private boolean locKasowacNrRej = false;
    private String locMsgDesc = "";

    /**
     * Reads registration numbers page by page, from the server's change time onward. The next page
     * starts after the last contractor id that zapiszNrRej returns, not one read from the page
     * here.
     */
    private void importNrRej() throws Exception {
        int i;
        int locLastContrId;
        UdrStruct locInfo;
        UdrTable locNrRejTable;
        boolean locCzyOstatnia;

        // A stop requested before the start skips the whole import. Later pages are only fetched
        // while no stop is requested, which is checked at the end of each pass.
        if (isStopRequested()) {
            return;
        }

        i = 0;
        locLastContrId = 0;

        final IDateTime lDataZmiany = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt numerow rejestracyjnych dla Zmiana > " + lDataZmiany.toString());

        try {
            do {
                // odczytaj numery rejestracyjne kontrahentow
                locInfo = locClientService.readNrRej(lDataZmiany, locLastContrId);

                // dane odzyskane, zapamietaj je w bazie
                locCzyOstatnia = locInfo.getFieldBooleanValue("CzyOstatnia");
                locNrRejTable = locInfo.getFieldTableValue("KontrNrRej");

                // An empty page leaves locLastContrId unchanged. If the server sends an empty page
                // without CzyOstatnia, the same request is repeated until a stop is requested.
                if (locNrRejTable.getCount() > 0) {
                    // zapamietaj informacje w bazie
                    locLastContrId = locDb.zapiszNrRej(
                            locNrRejTable,
                            locKontrReplPola,
                            locKonfigCentrala,
                            locKasowacNrRej);
                }

                // CzyOstatnia ends the loop only after its page has been saved, so the last page
                // is never dropped.
                if (locCzyOstatnia) {
                    // to koniec odczytu
                    locLog.logEvent(Level.INFO,
                            locMsgDesc + "Koniec importu nr rej., zaimportowano: "
                            + String.valueOf(i));
                    break;
                }

                i = i + locNrRejTable.getCount();
                locLog.logEvent(Level.INFO,
                        locMsgDesc + "  Zaimportowano " + String.valueOf(i) + " nr rej.");

            } while (isStopRequested() == false);
        } catch (Throwable e) {
            // Every failure, including errors that are not exceptions, is rethrown with the method
            // name in front so the log shows which stage failed.
            throw new Exception("[importNrRej] " + e.getMessage(), e);
        }
    }

    // Import korekt kontrahentow
    private void importKorektKontrahentow() throws Exception {
        int i;
        UdrClosableIterator lIterator;
        UdrStruct lKorekta;

        if (isStopRequested()) {
            return;
        }

        i = 0;

        lIterator = locClientService.readKorektyKontrahentow();

        locLog.logEvent(Level.INFO, locMsgDesc + "Import korekt kontrahentów");

        try {
            do {
                // When the iterator is exhausted, the total is logged before leaving. A stop
                // leaves the loop without this summary.
                if (lIterator.next() == false) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Korekty kontrahentów: " + String.valueOf(i));
                    break;
                }

                lKorekta = (UdrStruct) lIterator.getCurrentValue();

                // zapamietaj korekte w bazie
                locDb.zapiszKorekteKontrahenta(lKorekta);

                i += 1;

                // Progress is logged every 500 records to keep the log short on large imports.
                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Zaimportowano " + String.valueOf(i) + " korekt kontrahentów");
                }
            } while (isStopRequested() == false);
        } finally {
            // The iterator is closed in finally, so it is released on a normal end, a stop, or a
            // failed save.
            lIterator.close();
        }
    }

    // Import korekt osob kontrahentow
    private void importKorektOsobaKontrahentow() throws Exception {
        int i;
        UdrClosableIterator lIterator;
        UdrStruct lOsobaKorekta;

        if (isStopRequested()) {
            return;
        }

        i = 0;

        lIterator = locClientService.readKorektyOsobaKontrahentow();

        locLog.logEvent(Level.INFO, locMsgDesc + "Import korekt osoba kontrahentów");

        try {
            do {
                if (lIterator.next() == false) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Korekty osoba kontrahentów: " + String.valueOf(i));
                    break;
                }

                lOsobaKorekta = (UdrStruct) lIterator.getCurrentValue();

                // zapamietaj korekte w bazie
                locDb.zapiszKorekteOsobaKontrahenta(lOsobaKorekta);

                i += 1;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Zaimportowano " + String.valueOf(i) + " korekt osoba kontrahentów");
                }
            } while (isStopRequested() == false);
        } finally {
            lIterator.close();
        }
    }

    /**
     * Pages loyalty accounts changed after obecnyCzasImportu. The false flag asks the server for
     * the regular accounts rather than the old-points variant.
     */
    private void importKontoLoj() throws Exception {
        IDateTime lDataZmiany;
        int i;
        int lLastKontoId;
        UdrStruct locInfo;
        UdrTable locKontoLojTable;
        UdrStruct locKontoLojItem;
        boolean locCzyOstatnia;

        if (isStopRequested()) {
            return;
        }

        i = 0;
        lLastKontoId = 0;
        lDataZmiany = this.obecnyCzasImportu;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt kont lojalnosciowych dla Zmiana > " + lDataZmiany.toString());

        try {
            do {
                // odczytaj konta lojalnosciowe
                locInfo = locClientService.readKontoLoj(lDataZmiany, lLastKontoId, false);

                // dane odzyskane, zapamietaj je w bazie
                locCzyOstatnia = locInfo.getFieldBooleanValue("CzyOstatnia");
                locKontoLojTable = locInfo.getFieldTableValue("KontoLoj");

                for (int j = 0; j < locKontoLojTable.getCount(); j++) {
                    locKontoLojItem = (UdrStruct) locKontoLojTable.getValue(j);

                    // zapamietaj ostatnio odczytane ID
                    lLastKontoId = (int) UdrFactory.getKeyIdAsInt(locKontoLojItem.getFieldObjectValue("KontoId"));

                    // zapamietaj informacje w bazie
                    locDb.zapiszKontoLoj(
                            locKontoLojItem,
                            locKontrReplPola,
                            locKonfigCentrala);

                    i++;

                    if (i % 500 == 0) {
                        locLog.logEvent(Level.INFO,
                                locMsgDesc + "  Zaimportowano " + String.valueOf(i) + " kont lojalnosciowych");
                    }

                    // A stop is checked after each saved account. It returns straight away without
                    // the final summary, and the next run starts again from KontoId 0.
                    if (isStopRequested()) {
                        return;
                    }
                }

                if (locCzyOstatnia) {
                    // to koniec odczytu
                    locLog.logEvent(Level.INFO,
                            locMsgDesc + "Koniec importu kont lojalnosciowych, zaimportowano: "
                            + String.valueOf(i));
                    break;
                }
            } while (true);
        } catch (Throwable e) {
            throw new Exception("[importKontoLoj] " + e.getMessage(), e);
        }
    }

    /**
     * Imports old loyalty points using the same paging as importKontoLoj, with the true flag.
     * Points are stored per contractor, not per account.
     */
    private void importStarePktLoj() throws Exception {
        IDateTime lDataZmiany;
        int i;
        int lLastKontoId;
        UdrStruct lInfo;
        UdrTable lKontoLojTable;
        UdrStruct lKontoLojItem;
        boolean lCzyOstatnia;
        Integer lKontrId;
        HashMap<Integer, String> lKontrIdMap;
        INumber lStarePkt;

        if (isStopRequested()) {
            return;
        }

        i = 0;
        lLastKontoId = 0;
        // Holds the contractors already written during this run, across all pages. Only the keys
        // matter; the values are empty strings.
        lKontrIdMap = new HashMap<Integer, String>();

        lDataZmiany = this.obecnyCzasImportu;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt starych punktow lojalnosciowych dla Zmiana > " + lDataZmiany.toString());

        try {
            do {
                // odczytaj stare punkty lojalnosciowe kontrahentow
                lInfo = locClientService.readKontoLoj(lDataZmiany, lLastKontoId, true);

                // dane odzyskane, zapamietaj je w bazie
                lCzyOstatnia = lInfo.getFieldBooleanValue("CzyOstatnia");
                lKontoLojTable = lInfo.getFieldTableValue("KontoLoj");

                for (int j = 0; j < lKontoLojTable.getCount(); j++) {
                    lKontoLojItem = (UdrStruct) lKontoLojTable.getValue(j);

                    // zapamietaj ostatnio odczytane ID
                    lLastKontoId = (int) UdrFactory.getKeyIdAsInt(lKontoLojItem.getFieldObjectValue("KontoId"));

                    // odczytaj id kontrahenta z paczki
                    lKontrId = (int) UdrFactory.getKeyIdAsInt(lKontoLojItem.getFieldObjectValue("KontrId"));

                    // An account without the StarePktLoj field, or with a null value, is skipped.
                    // Its KontoId still advances the cursor.
                    if (lKontoLojItem.hasField("StarePktLoj")
                            && lKontoLojItem.getFieldObjectValue("StarePktLoj") != null) {
                        // Only the first account with points is saved for each contractor. For
                        // example, if accounts 10 and 11 both belong to contractor 5, only account
                        // 10's points are written, and i rises by one.
                        if (lKontrIdMap.containsKey(lKontrId) == false) {
                            // odczytaj stare punkty z paczki
                            lStarePkt = TNumbersFactory.createNumber(lKontoLojItem.getFieldBigDecimalValue("StarePktLoj"));

                            // zapamietaj informacje w bazie
                            locDb.zapiszStarePktLoj(
                                    lKontrId,
                                    lStarePkt,
                                    locKonfigCentrala);

                            i++;
                            lKontrIdMap.put(lKontrId, "");
                        }
                    }

                    if (i % 500 == 0) {
                        locLog.logEvent(Level.INFO,
                                locMsgDesc + "  Zaimportowano " + String.valueOf(i) + " starych punktow lojalnosciowych");
                    }

                    if (isStopRequested()) {
                        return;
                    }
                }

                if (lCzyOstatnia) {
                    // to koniec odczytu
                    locLog.logEvent(Level.INFO,
                            locMsgDesc + "Koniec importu starych punktow lojalnosciowych, zaimportowano: "
                            + String.valueOf(i));
                    break;
                }
            } while (true);
        } catch (Throwable e) {
            throw new Exception("[importStarePktLoj] " + e.getMessage(), e);
        }
    }

    /**
     * Role import runs only when the headquarters config says to impose roles on this kind of
     * store. Rola 1 is treated as franchise and 0 as own.
     */
    private void importRola() throws Exception {
        int i;
        int locLastRolaId;
        UdrStruct locInfo;
        UdrTable locRoleTable;
        UdrStruct locRolaItem;
        boolean locCzyOstatnia;
        boolean lNarzucacUzytkownikow;
        boolean lNarzucacKasjerow;

        if (isStopRequested()) {
            return;
        }

        i = 0;
        locLastRolaId = 0;

        lNarzucacUzytkownikow = false;
        lNarzucacKasjerow = false;

        // A null Rola, or any value other than 0 or 1, leaves both flags false, so the method
        // returns below without contacting the server.
        if (locSklep.getRola() != null) {
            // sklep franszyzowy
            if (locSklep.getRola().intValue() == 1) {
                if ((locKonfigCentrala.czyNarzucacRoleUzytkownikow() == Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)
                        || (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == Pcm72KonfigCentrala.NarzucacRole.Tak_NaWszystkieSklepy)) {
                    lNarzucacUzytkownikow = true;
                }
                if ((locKonfigCentrala.czyNarzucacRoleKasjerow() == Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)
                        || (locKonfigCentrala.czyNarzucacRoleKasjerow() == Pcm72KonfigCentrala.NarzucacRole.Tak_NaWszystkieSklepy)) {
                    lNarzucacKasjerow = true;
                }
            }
            // sklep wlasny
            if (locSklep.getRola().intValue() == 0) {
                if ((locKonfigCentrala.czyNarzucacRoleUzytkownikow() == Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyWlasne)
                        || (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == Pcm72KonfigCentrala.NarzucacRole.Tak_NaWszystkieSklepy)) {
                    lNarzucacUzytkownikow = true;
                }
                if ((locKonfigCentrala.czyNarzucacRoleKasjerow() == Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyWlasne)
                        || (locKonfigCentrala.czyNarzucacRoleKasjerow() == Pcm72KonfigCentrala.NarzucacRole.Tak_NaWszystkieSklepy)) {
                    lNarzucacKasjerow = true;
                }
            }
        }

        final IDateTime lDataZmiany = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt rol kasjerow dla Zmiana > " + lDataZmiany.toString()
                + ": uzytkownikow=" + (lNarzucacUzytkownikow ? "Y" : "N") + ", kasjerow=" + (lNarzucacKasjerow ? "Y" : "N"));

        // Nothing to impose means nothing is read and no roles are deactivated.
        if ((lNarzucacUzytkownikow == false) && (lNarzucacKasjerow == false)) {
            return;
        }

        try {
            do {
                // odczytaj role
                locInfo = locClientService.readRole(
                        lDataZmiany,
                        locLastRolaId,
                        lNarzucacUzytkownikow,
                        lNarzucacKasjerow);

                // dane odzyskane, zapamietaj je w bazie
                locCzyOstatnia = locInfo.getFieldBooleanValue("CzyOstatnia");
                locRoleTable = locInfo.getFieldTableValue("Role");

                for (int j = 0; j < locRoleTable.getCount(); j++) {
                    locRolaItem = (UdrStruct) locRoleTable.getValue(j);

                    // zapamietaj ostatnio odczytane ID
                    locLastRolaId = (int) UdrFactory.getKeyIdAsInt(locRolaItem.getFieldObjectValue("RolaId"));

                    // zapamietaj rolę w bazie
                    locDb.zapiszRole(locRolaItem);

                    i++;

                    if (i % 500 == 0) {
                        locLog.logEvent(Level.INFO,
                                locMsgDesc + "  Zaimportowano " + String.valueOf(i) + " rol");
                    }

                    if (isStopRequested()) {
                        return;
                    }
                }

                // Roles outside the central set are deactivated only after the last page has been
                // saved. A stop or a failure earlier leaves existing local roles active.
                if (locCzyOstatnia) {
                    // to koniec odczytu
                    locDb.deaktywujNiecentralneRole(lNarzucacUzytkownikow, lNarzucacKasjerow);

                    locLog.logEvent(Level.INFO,
                            locMsgDesc + "Koniec importu rol kasjerow, zaimportowano: "
                            + String.valueOf(i));

                    break;
                }
            } while (true);
        } catch (Throwable e) {
            throw new Exception("[importRola] " + e.getMessage(), e);
        }
    }

    /**
     * aKasowac is passed through to the server read unchanged. The local save does not use it.
     */
    private void importUzytkownikow(boolean aKasowac) throws Exception {
        int i;
        int locUzytkownikNSId;
        UdrStruct locInfo;
        UdrTable locUzytkownicyTable;
        UdrStruct locUzytkItem;
        boolean locCzyOstatnia;

        if (isStopRequested()) {
            return;
        }

        i = 0;
        locUzytkownikNSId = 0;

        final IDateTime lDataZmiany = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt uzytkownikow dla Zmiana > " + lDataZmiany.toString());

        try {
            do {
                // odczytaj uzytkownikow
                locInfo = locClientService.readUzytkownikow(lDataZmiany, locUzytkownikNSId, aKasowac);

                // dane odzyskane, zapamietaj je w bazie
                locCzyOstatnia = locInfo.getFieldBooleanValue("CzyOstatnia");
                locUzytkownicyTable = locInfo.getFieldTableValue("Uzytkownicy");

                for (int j = 0; j < locUzytkownicyTable.getCount(); j++) {
                    locUzytkItem = (UdrStruct) locUzytkownicyTable.getValue(j);

                    // zapamietaj ostatnie. id uzytkownika
                    locUzytkownikNSId = (int) UdrFactory.getKeyIdAsInt(locUzytkItem.getFieldObjectValue("UzNSId"));

                    // zapamietaj uzytkownika w bazie
                    locDb.zapiszUzytkownika(locUzytkItem);

                    i++;

                    if (i % 500 == 0) {
                        locLog.logEvent(Level.INFO,
                                locMsgDesc + "  Zaimportowano " + String.valueOf(i) + " uzytkownikow");
                    }

                    if (isStopRequested()) {
                        return;
                    }
                }

                // Users outside the central set are deactivated only once every page has arrived.
                // If the import is interrupted, that step is skipped.
                if (locCzyOstatnia) {
                    // to koniec odczytu
                    locDb.deaktywujNiecentralnychUzytk();

                    locLog.logEvent(Level.INFO,
                            locMsgDesc + "Koniec importu uzytkownikow, zaimportowano: "
                            + String.valueOf(i));

                    break;
                }
            } while (true);
        } catch (Throwable e) {
            throw new Exception("[importUzytkownikow] " + e.getMessage(), e);
        }
    }

    /**
     * Same paging pattern as the other imports, keyed by PanelId. No deactivation step follows.
     */
    private void importPaneli() throws Exception {
        int i;
        int locPanelKasyId;
        UdrStruct locInfo;
        UdrTable locPanelTable;
        UdrStruct locPanelItem;
        boolean locCzyOstatnia;

        if (isStopRequested()) {
            return;
        }

        i = 0;
        locPanelKasyId = 0;

        final IDateTime lDataZmiany = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt paneli dla Zmiana > " + lDataZmiany.toString());

        try {
            do {
                // odczytaj panele
                locInfo = locClientService.readPanele(lDataZmiany, locPanelKasyId);

                // dane odzyskane, zapamietaj je w bazie
                locCzyOstatnia = locInfo.getFieldBooleanValue("CzyOstatnia");
                locPanelTable = locInfo.getFieldTableValue("Panel");

                for (int j = 0; j < locPanelTable.getCount(); j++) {
                    locPanelItem = (UdrStruct) locPanelTable.getValue(j);

                    // zapamietaj ostatnie. id panelu
                    locPanelKasyId = (int) UdrFactory.getKeyIdAsInt(locPanelItem.getFieldObjectValue("PanelId"));

                    // zapamietaj panel w bazie
                    locDb.zapiszPanel(locPanelItem);

                    i++;

                    if (i % 500 == 0) {
                        locLog.logEvent(Level.INFO,
                                locMsgDesc + "  Zaimportowano " + String.valueOf(i) + " paneli");
                    }

                    if (isStopRequested()) {
                        return;
                    }
                }

                if (locCzyOstatnia) {
                    // to koniec odczytu
                    locLog.logEvent(Level.INFO,
                            locMsgDesc + "Koniec importu paneli, zaimportowano: "
                            + String.valueOf(i));

                    break;
                }
            } while (true);
        } catch (Throwable e) {
            throw new Exception("[importPaneli] " + e.getMessage(), e);
        }
    }

    /**
     * Profiles come in a single response with no paging. All of them are collected first and
     * written in one call.
     */
    private void importProfiliPartii() throws Exception {
        UdrStruct lInfo;
        UdrTable lProfiliPartiiTable;
        Pcm72ProfilPartii lProfilPartiiItem;
        ArrayList<Pcm72ProfilPartii> lProfilePartii;

        if (isStopRequested()) {
            return;
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt profili partii");

        try {
            // odczytaj profile partii
            lInfo = locClientService.readProfilePartii();
            lProfilePartii = new ArrayList<Pcm72ProfilPartii>();

            // dane odzyskane, zapamietaj je w bazie
            lProfiliPartiiTable = lInfo.getFieldTableValue("ProfilePartii");

            for (int j = 0; j < lProfiliPartiiTable.getCount(); j++) {
                // pobierz profil partii z listy
                lProfilPartiiItem = new Pcm72ProfilPartii((UdrStruct) lProfiliPartiiTable.getValue(j));

                // zapamietaj go
                lProfilePartii.add(lProfilPartiiItem);
            }

            // A stop requested while building the list skips the save entirely, so no partial set
            // of profiles is stored.
            if (isStopRequested()) {
                return;
            }

            // zapamietaj profile partii w bazie
            locDb.zapiszProfilePartii(lProfilePartii);

            locLog.logEvent(Level.INFO,
                    locMsgDesc + "Koniec importu profili partii, zaimportowano: "
                    + String.valueOf(lProfilePartii.size()));

        } catch (Throwable e) {
            throw new Exception("[importProfiliPartii] " + e.getMessage(), e);
        }
    }

    // Reklamacje
    private void importReklamacji() throws Exception {
        int i;
        UdrStruct locReklamacjaUdr;
        UdrClosableIterator locIterator;

        if (isStopRequested()) {
            return;
        }

        i = 0;

        locLog.logEvent(Level.INFO, locMsgDesc + "Import reklamacji");

        IDateTime lDataZmiany = obecnyCzasImportu;
        // odczyt nowych / zmienionych reklamacji
        locIterator = locClientService.readReklamacjeCentralne(lDataZmiany);

        try {
            do {
                if (locIterator.next() == false) {
                    // brak reklamacji do zaimportowania
                    locLog.logEvent(Level.INFO, locMsgDesc + "Aktualizacja reklamacji: " + String.valueOf(i));

                    break;
                }

                // reklamacja do zaimportowania
                locReklamacjaUdr = (UdrStruct) locIterator.getCurrentValue();

                // zapisz aktualizację reklamacji w bazie
                locDb.zapiszAktualizacjeReklamacji(locReklamacjaUdr);

                i += 1;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + String.valueOf(i) + " aktualizacji reklamacji");
                }
            } while (isStopRequested() == false);
        } finally {
            // sprzataj
            locIterator.close();
        }
    }

    /*
     Import harmonogramow zmian cen:
     1) Pobierz ID ostatniego zaimportowanego harmonogramu
     2) Pobierz listę nowych harmonogramów
     3) Dla każdego harmonogramu pobieraj jego ceny porcjami i zapisuj je,
        a na koniec aktywuj harmonogram
     */
    private void importHarmonogramowZmianCen() throws Exception {
        int i;
        int j;
        int lMaxHarmId;
        int lLastTowId;
        UdrStruct lInfo;
        UdrStruct lCenyInfo;
        Pcm72HarmWpis lHarmWpis;
        UdrTable lHarmCenyTable;
        UdrClosableIterator lIterator;
        int lKeyId;
        ArrayList<UdrStruct> lNowyHarmonogram;

        if (isStopRequested()) {
            return;
        }

        i = 0;

        IDateTime xStart = obecnyCzasImportu;

        // New schedules are requested after the highest central schedule id already in the local
        // database.
        lMaxHarmId = locDb.odczytajMaxCentrHarmId();

        lNowyHarmonogram = new ArrayList<UdrStruct>();

        // All new schedule headers are read into memory, and the iterator is closed before any
        // price reads begin. That way only one server iterator is open at a time.
        lIterator = locClientService.readKolejnyHarmWpis(xStart, lMaxHarmId);

        while (lIterator.next()) {
            lNowyHarmonogram.add((UdrStruct) lIterator.getCurrentValue());
        }

        lIterator.close();

        for (int lIdx = 0; lIdx < lNowyHarmonogram.size(); lIdx++) {
            lLastTowId = 0;

            lInfo = (UdrStruct) lNowyHarmonogram.get(lIdx);

            // HarmId is used as the key for the price pages of this schedule.
            lKeyId = (int) UdrFactory.getKeyIdAsInt(lInfo.getFieldObjectValue("HarmId"));

            locLog.logEvent(Level.INFO, locMsgDesc + "Import HZC, HarmId = " + String.valueOf(lKeyId));

            // A false result from hzcRozpocznij skips this schedule's prices and activation. It is
            // still counted in i and becomes lMaxHarmId.
            boolean lIsOk = locDb.hzcRozpocznij(lInfo);
            if (!lIsOk) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Import HZC, HarmId = " + String.valueOf(lKeyId) + " zostanie pominiety");
            }

            if (lIsOk) {
                // Each schedule starts its price paging from TowId 0.
                lLastTowId = 0;
                j = 0;
                do {
                    try {
                        lCenyInfo = locClientService.readHarmCeny(lKeyId, lLastTowId);
                        boolean lIsLastRecord = lCenyInfo.getFieldBooleanValue("CzyOstatnia");

                        lHarmCenyTable = lCenyInfo.getFieldTableValue("HarmCeny");
                        if (lHarmCenyTable.getCount() > 0) {
                            // The cursor is the TowId of the last row on the page. An empty page
                            // keeps the previous cursor.
                            lLastTowId = (int) UdrFactory.getKeyIdAsInt(((UdrStruct) (lHarmCenyTable.getValue(lHarmCenyTable.getCount() - 1))).getFieldObjectValue("TowId"));
                            j = j + lHarmCenyTable.getCount();
                            // Prices go to temporary storage first and become active only through
                            // hzcAktywuj after the last page.
                            locDb.hzcZapiszCenyTmp(lHarmCenyTable);

                            locLog.logEvent(Level.INFO, locMsgDesc + String.valueOf(j) + " pozycji HZC");
                        }

                        // A stop mid-schedule returns without activating it. Its rows already
                        // saved stay only in temporary storage.
                        if (isStopRequested()) {
                            return;
                        }

                        if (lIsLastRecord) {
                            break;
                        }
                    } catch (Throwable e) {
                        locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
                        throw new Exception(e.getMessage(), e);
                    }
                } while (true);

                // po wykonaniu importu cen aktywuj harmonogram
                lHarmWpis = locDb.hzcAktywuj(lInfo);

                // xStart only moves forward: it takes the activated entry's change time if that
                // time is later.
                if (lHarmWpis != null) {
                    IDateTime lZmiana = lHarmWpis.getZmiana();
                    if (lZmiana.compareTo(xStart) > 0) {
                        xStart = lZmiana;
                    }
                }
            }

            i++;
            lMaxHarmId = lKeyId;
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + String.valueOf(i) + " HZC");
    } // importHarmonogramowZmianCen

}
