package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Restores and synchronises shop data with a remote client service. Each importSklep* method pages
 * through one entity type by key, and each export* method streams local changes out. Every loop
 * checks isStopRequested() so a stop request ends the work between records.
 */
class TRunPcmRepl implements Runnable {

    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private IDateTime obecnyCzasEksportu = null;
    private IDateTime obecnyCzasImportu = null;
    private boolean czyPelnyImport = false;
    private String locMsgDesc = "";

    /**
     * Pages through shop articles starting after key zero. Every page is requested with the last
     * SklepArtId seen, so the service must return rows in ascending key order, or rows will be
     * skipped or read again.
     */
    private void importSklepArtykuly() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        // Fixed at zero, so article restore always starts from the beginning. Unlike the goods
        // import, no stored maximum is read here.
        Integer maxSklepArtId = 0;
        int importSklepArtId = maxSklepArtId;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie artykulow dla SklepArtId > " + maxSklepArtId);
        try {
            while (true) {
                UdrStruct wynik = locClientService.readSklepArtykuly(importSklepArtId);
                boolean czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                UdrTable artykuly = wynik.getFieldTableValue("Artykuly");
                for (int i = 0; i < artykuly.getCount(); i++) {
                    UdrStruct struct = (UdrStruct) artykuly.getValue(i);
                    // The cursor moves to the key of each row as it is processed. After a page
                    // with ids 1..500, the next request asks for SklepArtId > 500.
                    importSklepArtId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepArtId"));
                    locDb.zapiszArtykulPrzywracanie(struct);
                    licznik++;
                    if (licznik % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " artykulow");
                    }
                    // A stop request returns without the closing log entry and without throwing,
                    // so callers cannot tell a stopped import from a finished one.
                    if (isStopRequested()) {
                        return;
                    }
                }
                // Only the service's CzyOstatnia flag ends the loop. A page that is empty but not
                // marked last repeats the request with the same key and never ends.
                if (czyOstatnia) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania artykulow, zaimportowano: " + licznik);
                    break;
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including Errors, is wrapped in a checked Exception. The method name
            // is prefixed to the message so the failing stage shows in the log.
            throw new Exception("[importSklepArtykuly] " + e.getMessage(), e);
        }
    }

    /**
     * Restores warehouses with the same keyset paging as the article restore, always starting from
     * SklepMagId zero.
     */
    private void importSklepMagazyny() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepMagId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie magazynow dla SklepMagId > " + importSklepMagId);
        try {
            while (true) {
                UdrStruct wynik = locClientService.readSklepMagazyny(importSklepMagId);
                boolean czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                UdrTable magazyny = wynik.getFieldTableValue("Magazyny");
                for (int i = 0; i < magazyny.getCount(); i++) {
                    UdrStruct struct = (UdrStruct) magazyny.getValue(i);
                    importSklepMagId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepMagId"));
                    locDb.zapiszMagazynPrzywracanie(struct);
                    licznik++;

                    if (licznik % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " magazynow");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatnia) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania magazynow, zaimportowano: " + licznik);
                    break;
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepMagazyny] " + e.getMessage(), e);
        }
    }

    /**
     * Restores tills, paging by SklepKasaId from zero. The inner block only limits the scope of
     * the page variables. The break inside it still leaves the while loop.
     */
    private void importSklepKasy() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepKasaId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie kas dla SklepKasaId > " + importSklepKasaId);
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readSklepKasy(importSklepKasaId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable kasy = wynik.getFieldTableValue("Kasy");
                    for (int i = 0; i < kasy.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) kasy.getValue(i);
                        importSklepKasaId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepKasaId"));
                        locDb.zapiszKasaPrzywracanie(struct);
                        licznik++;
                        if (licznik % 500 == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " kas");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania kas, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepKasy] " + e.getMessage(), e);
        }
    }

    /**
     * Restores goods. An incremental run resumes after the highest TowId already stored locally. A
     * full run reads every row from zero, but writes only rows above that maximum and checks the
     * rows below it for consistency.
     */
    private void importSklepTowarow(boolean pelnyImport) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        Integer maxTowId = locDb.odczytajMaxTowId();
        // A null maximum means no goods are stored yet, so both modes start from zero and the
        // consistency check below never fires.
        if (maxTowId == null) {
            maxTowId = 0;
        }
        // The local maximum is read once, before any row is written, so later writes during this
        // run do not move the line between checked and written rows.
        int importTowId = maxTowId;
        if (pelnyImport) {
            importTowId = 0;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie towarow dla SklepTowId > " + importTowId);
        try {
            while (true) {
                UdrStruct wynik = locClientService.readSklepTowary(importTowId);
                boolean czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                UdrTable towary = wynik.getFieldTableValue("Towary");
                for (int i = 0; i < towary.getCount(); i++) {
                    UdrStruct struct = (UdrStruct) towary.getValue(i);
                    importTowId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepTowId"));
                    if (pelnyImport) {
                        // A row at or below the local maximum is not overwritten. If it has a
                        // non-empty CKU that differs, ignoring case, from the CKU of the local row
                        // with the same TowId, the whole import stops. A missing local row or an
                        // empty remote CKU is accepted without a write.
                        if (importTowId <= maxTowId) {
                            // A null CKU would throw here, and the catch below turns that into the
                            // wrapped import exception.
                            String cku = struct.getFieldStringValue("Cku");
                            if (cku.length()>0) {
                                Pcm72Towar docTowar = locDb.odczytajTowarWgTowId(importTowId);
                                if (docTowar != null) {
                                    if (docTowar.getCKU().compareToIgnoreCase(cku)!=0) {
                                        // This exception aborts the import. Rows already written
                                        // above the maximum stay written, because the shown code
                                        // does no rollback.
                                        throw new Exception("Wykryto niespojnosc danych towarow, w SklepTowar towar o TowId=" +
                                                String.valueOf(importTowId) + " ma CKU=" + cku + ", a na sklepie ma CKU=" + docTowar.getCKU());
                                    }
                                }
                            }
                        } else {
                            locDb.zapiszTowarPrzywracanie(struct);
                        }
                    } else {
                        locDb.zapiszTowarPrzywracanie(struct);
                    }
                    
                    // The counter also counts rows that were only checked and not written, so in a
                    // full import the logged total can be larger than the number of inserts.
                    licznik++;
                    if ((licznik % 500) == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " towarow");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatnia) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania towarow, zaimportowano: " + licznik);
                    break;
                }
            }
        } catch (Throwable e) {
            throw new Exception("[importSklepTowarow] " + e.getMessage(), e);
        }
    }

    /**
     * Restores currencies, paging by SklepWalId from zero.
     */
    private void importSklepWaluty() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepWalutaId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie walut dla SklepWalId > " + importSklepWalutaId);
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readSklepWaluty(importSklepWalutaId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable waluty = wynik.getFieldTableValue("Waluty");
                    for (int i = 0; i < waluty.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) waluty.getValue(i);
                        importSklepWalutaId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepWalId"));
                        locDb.zapiszWalutaPrzywracanie(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " walut");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania walut, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepWaluty] " + e.getMessage(), e);
        }
    }

    /**
     * Restores rules incrementally, starting after the highest rule id already stored locally, or
     * from zero when none is stored.
     */
    private void importSklepReguly() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        Integer maxSklepRegulaId = locDb.odczytajMaxRegulaId();
        if (maxSklepRegulaId==null) {
            maxSklepRegulaId = 0;
        }
        int importSklepRegulaId = maxSklepRegulaId;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie regul dla SklepRegulaId > " + importSklepRegulaId);
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readSklepReguly(importSklepRegulaId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable reguly = wynik.getFieldTableValue("Reguly");
                    for (int i = 0; i < reguly.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) reguly.getValue(i);
                        importSklepRegulaId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepRegulaId"));
                        locDb.zapiszRegulaPrzywracanie(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " regul");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania regul, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            // The wrapper tag is the singular importSklepRegula, which differs from the method
            // name. Search for that text when tracing log entries.
            throw new Exception("[importSklepRegula] " + e.getMessage(), e);
        }
    }

    /**
     * Restores roles, paging by SklepRolaId from zero. The rows come from the SklepRola table of
     * each response.
     */
    private void importSklepRole() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepRolaId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie rol dla SklepRolaId > " + importSklepRolaId);
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readSklepRole(importSklepRolaId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable reguly = wynik.getFieldTableValue("SklepRola");
                    for (int i = 0; i < reguly.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) reguly.getValue(i);
                        importSklepRolaId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepRolaId"));
                        locDb.zapiszRolaPrzywracanie(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " rol");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania rol, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepRole] " + e.getMessage(), e);
        }
    }

    /**
     * Restores users, paging by SklepUzId from zero.
     */
    private void importSklepUzytkownicy() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepUzId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie uzytkownikow dla SklepUzId > " + importSklepUzId);
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readSklepUzytkownicy(importSklepUzId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable reguly = wynik.getFieldTableValue("SklepUzytkownicy");
                    for (int i = 0; i < reguly.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) reguly.getValue(i);
                        importSklepUzId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepUzId"));
                        locDb.zapiszUzytkownikPrzywracanie(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " uzytkownikow");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania uzytkownikow, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepUzytkownicy] " + e.getMessage(), e);
        }
    }

    /**
     * Restores shop-level TypOs rows, paging by SklepTypOsId from zero. Compare importTypOs, which
     * pulls changed central rows instead.
     */
    private void importSklepTypOs() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepTypOsId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie TypOs dla SklepTypOsId > " + importSklepTypOsId);
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readSklepTypOs(importSklepTypOsId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable reguly = wynik.getFieldTableValue("SklepTypOs");
                    for (int i = 0; i < reguly.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) reguly.getValue(i);
                        importSklepTypOsId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepTypOsId"));
                        locDb.zapiszTypOsPrzywracanie(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " TypOs");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania TypOs, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepTypOs] " + e.getMessage(), e);
        }
    }

    /**
     * Pulls TypOs rows changed after the current import time. Each page is keyed by both that time
     * and the last TypOsId, so rows sharing a change time are paged without gaps. The time must be
     * set before this runs, or toString below throws NullPointerException outside the try.
     */
    private void importTypOs() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepTypOsId = 0;
        // The time stays fixed for the whole loop, and only the id cursor moves between pages.
        IDateTime czasOdczytuOd = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt TypOs dla Zmiana > " + czasOdczytuOd.toString());
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readTypOs(czasOdczytuOd, importSklepTypOsId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable reguly = wynik.getFieldTableValue("TypOs");
                    for (int i = 0; i < reguly.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) reguly.getValue(i);
                        importSklepTypOsId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("TypOsId"));
                        locDb.zapiszTypOs(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + licznik + " TypOs");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu TypOs, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importTypOs] " + e.getMessage(), e);
        }
    }

    /**
     * Sends locally changed TypOs rows to the service one at a time. A full import sends changes
     * since the import time instead of the export time, so it covers the same window it just
     * received.
     */
    private void exportTypOsZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        IDateTime czasOdczytuOd = obecnyCzasEksportu;
        if (czyPelnyImport) {
            czasOdczytuOd = obecnyCzasImportu;
        }
        boolean czyContinue = true;
        // This call is made before the try, so if it throws, there is no iterator to close.
        UdrClosableIterator iterator = locDb.readTypOs(czasOdczytuOd);
        try {
            while (iterator.next()) {
                UdrStruct pTypOs = iterator.getCurrentValue();
                locClientService.sendTypOsZeSklepu(pTypOs);
                licznik += 1;
                // Stopping part way skips the summary log, so a "Zapisano" entry appears only
                // after the iterator is fully drained.
                czyContinue = !isStopRequested();
                if (!czyContinue) {
                    break;
                }
            }
            if (czyContinue) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano TypOs: " + licznik);
            }
        } finally {
            // Closed on every path, including send failures. Send exceptions are passed on
            // unwrapped, unlike in the import methods.
            iterator.close();
        }
    }

    /**
     * Restores consent (Zgoda) rows, paging by SklepZgId from zero.
     */
    private void importSklepZgoda() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importSklepZgId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie Zgoda dla SklepZgId > " + importSklepZgId);
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readSklepZgoda(importSklepZgId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable reguly = wynik.getFieldTableValue("SklepZgoda");
                    for (int i = 0; i < reguly.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) reguly.getValue(i);
                        importSklepZgId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepZgId"));
                        locDb.zapiszZgodaPrzywracanie(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + licznik + " Zgoda");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania Zgoda, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importSklepZgoda] " + e.getMessage(), e);
        }
    }

    /**
     * Pulls consent rows changed after the current import time, paged by change time and the last
     * ZgId, in the same way as importTypOs. A null import time throws before the try.
     */
    private void importZgoda() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        int importZgId = 0;
        IDateTime czasOdczytuOd = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt Zgoda dla Zmiana > " + czasOdczytuOd.toString());
        try {
            while (true) {
                boolean czyOstatnia;
                {
                    UdrStruct wynik = locClientService.readZgoda(czasOdczytuOd, importZgId);
                    czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                    UdrTable reguly = wynik.getFieldTableValue("Zgoda");
                    for (int i = 0; i < reguly.getCount(); i++) {
                        UdrStruct struct = (UdrStruct) reguly.getValue(i);
                        importZgId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("ZgId"));
                        locDb.zapiszZgoda(struct);
                        licznik++;
                        if ((licznik % 500) == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + licznik + " Zgoda");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                    if (czyOstatnia) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu Zgoda, zaimportowano: " + licznik);
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            throw new Exception("[importZgoda] " + e.getMessage(), e);
        }
    }

    /**
     * Sends locally changed consent rows. It chooses the time window the same way as
     * exportTypOsZeSklepu: export time normally, import time on a full import.
     */
    private void exportZgodaZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int licznik = 0;
        IDateTime czasOdczytuOd = obecnyCzasEksportu;
        if (czyPelnyImport) {
            czasOdczytuOd = obecnyCzasImportu;
        }
        boolean czyContinue = true;
        UdrClosableIterator iterator = locDb.readZgoda(czasOdczytuOd);
        try {
            while (iterator.next()) {
                UdrStruct pZgoda = iterator.getCurrentValue();
                locClientService.sendZgodaZeSklepu(pZgoda);
                licznik += 1;
                czyContinue = !isStopRequested();
                if (!czyContinue) {
                    break;
                }
            }
            if (czyContinue) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano Zgoda: " + licznik);
            }
        } finally {
            iterator.close();
        }
    }
}
