package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

class TRunPcmRepl implements Runnable {

    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    // Konfiguracja centrali
    private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
    // Bieżący sklep
    private Pcm72Sklep locSklep = null;
    private IDateTime obecnyCzasEksportu = null;
    private IDateTime obecnyCzasImportu = null;
    private boolean czyPelnyImport = false;
    // Maksymalne SklepDokId
    private Integer locMaxSklepDokId = null;
    // Prefiks komunikatów logu
    private String locMsgDesc = "";
    // Lista Id sklepów do przywrócenia
    private ArrayList<Integer> locIdSklepowDoPrzywrocenia = new ArrayList<>();

    /**
     * Brak means no rebuild; Pelne starts at SklepDokId 0; Pelne_Przyrostowe resumes from the
     * highest local DokId.
     */
    public enum TypPelnegoOdtwarzaniaBazySklepu {
        Brak,
        Pelne,
        Pelne_Przyrostowe
    }

    // Importuje StanZgody
    private void importStanZgody() throws Exception {
        // Each import and export checks the stop flag before any service call, so a stop request
        // skips the whole step.
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        int locOstKontrId = 0;
        int locOstZgId = 0;
        boolean locCzyOstatnia;
        UdrTable locTblStanZgody;
        UdrStruct locStrStanZgody;
        IDateTime locCzas = obecnyCzasImportu;

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Odczyt StanZgody dla Zmiana > " + locCzas.toString());
        try {
            do {
                locStrStanZgody = locClientService.readStanZgody(locCzas,
                    locOstKontrId, locOstZgId);
                // Paging ends only when the service sets CzyOstatnia; an empty page without that
                // flag sends the same request again.
                locCzyOstatnia = locStrStanZgody.getFieldBooleanValue("CzyOstatnia");
                locTblStanZgody = locStrStanZgody.getFieldTableValue("StanZgody");

                // import StanZgody
                for (int rowNo = 0; rowNo < locTblStanZgody.getCount(); rowNo++) {
                    UdrStruct locMasterStruct = (UdrStruct) locTblStanZgody.getValue(rowNo);
                    // The last ZgId and KontrId read become the cursor of the next readStanZgody
                    // call; both are kept because the paging key combines them.
                    locOstZgId = UdrFactory.getKeyIdAsInt(locMasterStruct.getFieldObjectValue("ZgId"));
                    locOstKontrId = UdrFactory.getKeyIdAsInt(locMasterStruct.getFieldObjectValue("KontrId"));
                    locDb.zapiszCentrStanZgody(locMasterStruct);
                    locRowCnt++;
                    // Progress is logged every 500 imported rows.
                    if (locRowCnt % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + locRowCnt + " StanZgody");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
                // Jeśli ostatni rekord, to koniec importu
                if (locCzyOstatnia) {
                    break;
                }
            } while (true);

            locLog.logEvent(Level.INFO, locMsgDesc
                + "Koniec importu StanZgody, zaimportowano: " + locRowCnt);
        } catch (Throwable e) {
            // Every failure, including errors, is rethrown as an Exception tagged with the method
            // name, keeping the cause.
            throw new Exception("[importZgoda] " + e.getMessage(), e);
        }
    }

    // Eksport ZdarzOs ze sklepu
    private void exportZdarzOsZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        TBaseUdrTable locTblZdarzOs;
        TBasicUdrStruct locStructZdarzOs;
        IDateTime locCzas = obecnyCzasEksportu;
        UdrClosableIterator udrIt = null;

        // A full import sends rows changed since the import time instead of the export time.
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        try {
            locTblZdarzOs = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Odczyt ZdarzOs i wysyłka paczkami po 100
            udrIt = locDb.odczytajZdarzOs(locCzas);
            while (udrIt.next()) {
                locTblZdarzOs.addElement(udrIt.getCurrentValue());
                // Rows are sent in batches of 100; the table is replaced after each send so the
                // next batch starts empty.
                if (locTblZdarzOs.getCount() >= 100) {
                    locStructZdarzOs = new TBasicUdrStruct();
                    locStructZdarzOs.addTableValue("ZdarzOs", locTblZdarzOs);
                    locClientService.sendZdarzOsZeSklepu(locStructZdarzOs);
                    locTblZdarzOs = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                if (isStopRequested()) {
                    // Returning here drops rows gathered since the last full batch; the finally
                    // block still closes the iterator.
                    return;
                }

                locRowCnt++;
                if (locRowCnt % 100 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc
                        + "Zapisano ZdarzOs: " + locRowCnt);
                }
            }
            // The remainder below 100 rows is sent once the iterator is exhausted; an empty
            // remainder sends nothing.
            if (locTblZdarzOs.getCount() > 0) {
                locStructZdarzOs = new TBasicUdrStruct();
                locStructZdarzOs.addTableValue("ZdarzOs", locTblZdarzOs);
                locClientService.sendZdarzOsZeSklepu(locStructZdarzOs);
            }
            locLog.logEvent(Level.INFO, locMsgDesc
                + "Zapisano ZdarzOs: " + locRowCnt);
        } catch (Throwable e) {
            throw new Exception("[exportZdarzOsZeSklepu] " + e.getMessage(), e);
        } finally {
            if (udrIt != null) {
                udrIt.close();
            }
        }
    }

    private void exportBankowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        // Both bank tables must exist, otherwise the export is skipped without error.
        if (!Pcm72Bank.isExistsTable()) {
            return;
        }
        if (!Pcm72KontoBankowe.isExistsTable()) {
            return;
        }

        int locRowCnt = 0;
        TBaseUdrTable locTblBanki, locTblKontaBankowe;
        TBasicUdrStruct locStructBanki, locStructKontaBankowe;
        IDateTime locCzas = obecnyCzasEksportu;
        UdrClosableIterator udrIt = null;
        // A full import sends rows changed since the import time instead of the export time.
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        try {
            // Przesyłanie banków
            locTblBanki = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            udrIt = locDb.odczytajBanki(locCzas);
            while (udrIt.next()) {
                locTblBanki.addElement(udrIt.getCurrentValue());
                if (locTblBanki.getCount() >= 100) {
                    locStructBanki = new TBasicUdrStruct();
                    locStructBanki.addTableValue("Bank", locTblBanki);
                    locClientService.sendBankiZeSklepu(locStructBanki);
                    locTblBanki = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                if (isStopRequested()) {
                    return;
                }

                // The same counter continues into the account section, so the KontoBankowe totals
                // include the banks already counted.
                locRowCnt++;
                if (locRowCnt % 100 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc
                        + "Zapisano Bank: " + locRowCnt);
                }
            }
            if (locTblBanki.getCount() > 0) {
                locStructBanki = new TBasicUdrStruct();
                locStructBanki.addTableValue("Bank", locTblBanki);
                locClientService.sendBankiZeSklepu(locStructBanki);
            }
            locLog.logEvent(Level.INFO, locMsgDesc
                + "Zapisano Bank: " + locRowCnt);

            // Przesyłanie Kont bankowych
            locTblKontaBankowe = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // The iterator is replaced without closing the bank iterator first; the finally block
            // closes only the last one assigned.
            udrIt = locDb.odczytajKontaBankowe(locCzas);
            while (udrIt.next()) {
                locTblKontaBankowe.addElement(udrIt.getCurrentValue());
                if (locTblKontaBankowe.getCount() >= 100) {
                    locStructKontaBankowe = new TBasicUdrStruct();
                    locStructKontaBankowe.addTableValue("KontoBankowe",
                        locTblKontaBankowe);
                    locClientService.sendKontaBankoweZeSklepu(locStructKontaBankowe);
                    locTblKontaBankowe = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                if (isStopRequested()) {
                    return;
                }

                locRowCnt++;
                if (locRowCnt % 100 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc
                        + "Zapisano KontoBankowe: " + locRowCnt);
                }
            }
            if (locTblKontaBankowe.getCount() > 0) {
                locStructKontaBankowe = new TBasicUdrStruct();
                locStructKontaBankowe.addTableValue("KontoBankowe",
                    locTblKontaBankowe);
                locClientService.sendKontaBankoweZeSklepu(locStructKontaBankowe);
            }
            locLog.logEvent(Level.INFO, locMsgDesc
                + "Zapisano KontoBankowe: " + locRowCnt);
        } catch (Throwable e) {
            throw new Exception("[exportBankZeSklepu] " + e.getMessage(), e);
        } finally {
            if (udrIt != null) {
                udrIt.close();
            }
        }
    }

    // Import Banków
    private void importBankow() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        boolean locCzyOstatnia;
        UdrTable locTblBankow;
        UdrStruct locStructBankow;
        TBasicUdrStruct locStructBank;
        int locOstBankId = 0;
        IDateTime locCzas = obecnyCzasImportu;

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Odczyt bankow dla Zmiana > " + locCzas.toString());

        do {
            locStructBankow = locClientService.readBanki(locCzas, locOstBankId);
            locCzyOstatnia = locStructBankow.getFieldBooleanValue("CzyOstatnia");
            locTblBankow = locStructBankow.getFieldTableValue("Bank");
            // The next page starts after OstBankId as reported by the service, not after the id of
            // the last row.
            locOstBankId = locStructBankow.getFieldIntegerValue("OstBankId");

            for (int rowNo = 0; rowNo < locTblBankow.getCount(); rowNo++) {
                locStructBank = UdrFactory.asBasicUdrStruct((UdrStruct) locTblBankow.getValue(rowNo));
                locDb.zapiszBank(locStructBank);
                locRowCnt++;

                if (isStopRequested()) {
                    return;
                }
            }
            // Jeśli ostatni rekord, to koniec importu
            if (locCzyOstatnia) {
                break;
            }
        } while (true);

        // Deactivation runs only after every page is stored; a stop request returns earlier and
        // skips it, so an interrupted import never deactivates rows it has not yet seen.
        locDb.deaktywowacNiecentralneBanki();

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Koniec importu bankow, zaimportowano: " + locRowCnt);
    }

    // Import kont bankowych
    private void importKontBankowych() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        boolean locCzyOstatnia;
        UdrTable locTblDef;
        UdrStruct locStructDef;
        TBasicUdrStruct locSubStruct;

        int locOstKBId = 0;
        IDateTime locCzas = obecnyCzasImportu;

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Odczyt kont bankowych dla Zmiana > " + locCzas.toString());

        do {
            locStructDef = locClientService.readKontaBankowe(locCzas, locOstKBId);
            locCzyOstatnia = locStructDef.getFieldBooleanValue("CzyOstatnia");
            locTblDef = locStructDef.getFieldTableValue("KontoBankowe");
            locOstKBId = locStructDef.getFieldIntegerValue("OstKBId");

            for (int rowNo = 0; rowNo < locTblDef.getCount(); rowNo++) {
                locSubStruct = UdrFactory.asBasicUdrStruct((UdrStruct) locTblDef.getValue(rowNo));
                // The head-office configuration is passed along with each account record.
                locDb.zapiszKontoBankowe(locSubStruct, locKonfigCentrala);
                locRowCnt++;

                if (isStopRequested()) {
                    return;
                }
            }
            // Jeśli ostatni rekord, to koniec importu
            if (locCzyOstatnia) {
                break;
            }
        } while (true);

        // Deactivation runs only after the full import; an early return on stop skips it.
        locDb.deaktywowacNiecentralneKontaBankowe();

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Koniec importu kont bankowych, zaimportowano: " + locRowCnt);
    }

    // Import opłat
    private void importOplat() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        boolean locCzyOstatnia;
        UdrTable locTblDef;
        UdrStruct locStructDef;
        TBasicUdrStruct locSubStruct;

        int locOstOplataId = 0;
        IDateTime locCzas = obecnyCzasImportu;

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Odczyt oplat dla Zmiana > " + locCzas.toString());

        do {
            locStructDef = locClientService.readOplaty(locCzas, locOstOplataId);
            locCzyOstatnia = locStructDef.getFieldBooleanValue("CzyOstatnia");
            locTblDef = locStructDef.getFieldTableValue("Oplata");
            locOstOplataId = locStructDef.getFieldIntegerValue("OstOplataId");

            for (int rowNo = 0; rowNo < locTblDef.getCount(); rowNo++) {
                locSubStruct = UdrFactory.asBasicUdrStruct((UdrStruct) locTblDef.getValue(rowNo));
                locDb.zapiszOplata(locSubStruct);
                locRowCnt++;

                if (isStopRequested()) {
                    return;
                }
            }
            // Jeśli ostatni rekord, to koniec importu
            if (locCzyOstatnia) {
                break;
            }
        } while (true);

        // Deactivation runs only after every page is saved; a stop request returns before it.
        locDb.deaktywowacNiecentralneOplaty();

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Koniec importu oplat, zaimportowano: " + locRowCnt);
    }

    // Import SklepDok [CentrNaModemach]
    private void importCentrNaModemachSklepDok(TypPelnegoOdtwarzaniaBazySklepu typSklepCentralNaModemBazy) throws Exception {
        if (isStopRequested()) {
            return;
        }

        int startSklepDokId;
        Integer parSklepIdToRestore;
        // Maksymalny DokId zapisany w bazie
        Integer locMaxDokId = locDb.odczytajMaxDokId();
        // Jeśli null to można przyjąć, że będzie 0
        if (locMaxDokId == null) {
            locMaxDokId = 0;
        }
        String parMsg;

        // Shops are restored one after another in list order; a failure in one shop stops the
        // rest.
        for (int i = 0; i < locIdSklepowDoPrzywrocenia.size(); i++) {
            // Each shop restarts just below the highest DokId already in the local database, so
            // the document at that id is requested again; with a maximum of 250 the cursor starts
            // at 249.
            startSklepDokId = locMaxDokId - 1;
            // A full rebuild ignores the local maximum and asks for every document of the shop
            // from id 0.
            if (typSklepCentralNaModemBazy == TypPelnegoOdtwarzaniaBazySklepu.Pelne) {
                startSklepDokId = 0;
            }

            parSklepIdToRestore = locIdSklepowDoPrzywrocenia.get(i);
            // Opis
            parMsg = "Sklep (" + (i + 1) + " z " + locIdSklepowDoPrzywrocenia.size() + ") CentrSklepId=" + parSklepIdToRestore;
            locLog.logEvent(Level.INFO, locMsgDesc
                + parMsg + " Odtwarzanie dokumentow CentrNaModemach");
            // Rozpoczynam przywracanie
            try {
                int cnt = doImportSklepDok(parSklepIdToRestore, startSklepDokId, parMsg);
                locLog.logEvent(Level.INFO, locMsgDesc + parMsg + " Koniec odtwarzania dokumentow CentrNaModemach zaimportowano: " + cnt);
            } catch (Throwable e) {
                throw new Exception("[importSklepDok] " + e.getMessage(), e);
            }
        }// for (int i = 0; i < locIdSklepowDoPrzywrocenia.size(); i++)
    }

    // Import dokumentów ze sklepu
    private void importSklepDok(TypPelnegoOdtwarzaniaBazySklepu typPelnegoOdtwarzania) throws Exception {
        if (isStopRequested()) {
            return;
        }
        // ilosc zaimportowanych dokumentów
        int cntDok = 0;
        // Maksymalny DokId zapisany w bazie
        Integer locMaxDokId = locDb.odczytajMaxDokId();
        // Jeśli null to przyjmuje, że to oznacza 0
        if (locMaxDokId == null) {
            locMaxDokId = 0;

        }
        // Maksymalny SklepDokId dla danego sklepu
        Integer maxSklepDokId = locMaxSklepDokId;
        // A missing shop maximum counts as 0, so with Brak and no local documents nothing is
        // imported.
        if (maxSklepDokId == null) {
            maxSklepDokId = 0;
        }

        // Documents are fetched only when a rebuild mode is requested or the shop's highest
        // SklepDokId is above the highest local DokId; with Brak and both maxima at 120 nothing is
        // read.
        if ((typPelnegoOdtwarzania != TypPelnegoOdtwarzaniaBazySklepu.Brak)
            || (maxSklepDokId > locMaxDokId)) {
            // Brak uses the shop maximum minus one, so with a shop maximum of 300 the read resumes
            // above 299.
            int startSklepDokId = maxSklepDokId - 1;

            switch (typPelnegoOdtwarzania) {
                case Pelne:
                    startSklepDokId = 0;
                    break;
                case Pelne_Przyrostowe:
                    // Pelne_Przyrostowe resumes from the local DokId maximum, not from the shop
                    // maximum, so documents the shop already holds above that point are fetched
                    // again.
                    startSklepDokId = locMaxDokId;
                    break;
            }

            locLog.logEvent(Level.INFO, locMsgDesc
                + "Odtwarzanie dokumentow dla SklepId = " + Integer.toString(locSklep.getSklepId()));

            try {
                cntDok = doImportSklepDok(locSklep.getSklepId(), startSklepDokId, "");

                locLog.logEvent(Level.INFO, locMsgDesc
                    + "Koniec odtwarzania dokumentow, zaimportowano: " + cntDok);
            } catch (Throwable e) {
                throw new Exception("[importSklepDok] " + e.getMessage(), e);
            }
        }
    }// private void importSklepDok()

    // Metoda realizująca przywracanie dokumentów
    private int doImportSklepDok(int importowanySklepId,
        int startSklepDokId, String msg)
        throws Exception {
        int cntDok = 0;

        // Ustalam liczebność dokumentów do odtworzenia ze sklepu
        UdrStruct locStructSklepCnt = locClientService.readSklepDokIdIlosc(importowanySklepId, startSklepDokId);
        // Ilosc is used only for the progress message "n of total"; the loop itself ends on
        // CzyOstatnia.
        Integer locImportowacRekordow = locStructSklepCnt.getFieldIntegerValue("Ilosc");

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie dokumentow dla SklepDokId > "
            + Integer.toString(startSklepDokId) + ", do importu: "
            + Integer.toString(locImportowacRekordow));

        try {
            while (true) {
                // Ustalam przedział dokId do importu
                boolean locCzyOstatnia;
                UdrStruct locStructSklepDok = locClientService.readSklepDokId(importowanySklepId, startSklepDokId);
                locCzyOstatnia = locStructSklepDok.getFieldBooleanValue("CzyOstatnia");
                UdrTable locTblSklepDok = locStructSklepDok.getFieldTableValue("Dok");

                for (int rowNo = 0; rowNo < locTblSklepDok.getCount(); rowNo++) {
                    UdrStruct locMasterStruct = (UdrStruct) locTblSklepDok.getValue(rowNo);
                    // The key of each listed row becomes both the document to read now and the
                    // paging cursor for the next readSklepDokId call, so after a full page the
                    // next call continues after the last id.
                    startSklepDokId = UdrFactory.getKeyIdAsInt(locMasterStruct.getFieldObjectValue("SklepDokId"));

                    // Wczytuję jeden dokument ze sklepu
                    locStructSklepDok = locClientService.readSklepDok(importowanySklepId, startSklepDokId);
                    // Zapisuje początek dokumentu do bazy
                    Pcm72Dok pcm72Dok = locDb.zapiszDokPrzywracanie(locStructSklepDok);

                    // A null result from zapiszDokPrzywracanie skips the positions and the closing
                    // step for this document and leaves it out of the count, while the cursor
                    // still moves past it.
                    if (pcm72Dok != null) {
                        // Zapisuje pozycje dokumentu
                        UdrClosableIterator locSklepPozDok = locClientService.readSklepPozDok(importowanySklepId, startSklepDokId);

                        while (locSklepPozDok.next()) {
                            // Jedna pozycja dokumentu
                            UdrStruct locStructPozDok = locSklepPozDok.getCurrentValue();
                            // Positions are written against the local DokId returned by the header
                            // save, not against the shop's SklepDokId.
                            locDb.zapiszPozDokPrzywracanie(pcm72Dok.getDokid(), locStructPozDok);

                            if (isStopRequested()) {
                                // Stopping here returns before the iterator is closed and before
                                // zapiszKoniecDokPrzywracanie, so the current document keeps its
                                // header and only the positions written so far.
                                return cntDok;
                            }
                        }
                        locSklepPozDok.close();

                        // Zakończ dokument
                        locDb.zapiszKoniecDokPrzywracanie(pcm72Dok.getDokid(), locStructSklepDok);

                        cntDok++;
                        locLog.logEvent(Level.INFO, locMsgDesc
                            + msg + " Odtworzono dokument"
                            + " (" + Integer.toString(cntDok) + " z " + Integer.toString(locImportowacRekordow) + ")"
                            + " : " + pcm72Dok.getNrDok());
                    }// if(pcm72Dok!=null)

                    // Zatrzymywanie importu
                    if (isStopRequested()) {
                        return cntDok;
                    }
                }

                if (locCzyOstatnia) {
                    break;
                }
            }// while(true)
        } catch (Throwable e) {
            throw new Exception("[doImportSklepDok] " + e.getMessage(), e);
        }
        return cntDok;
    }

    // Import Rozlicza
    private void importSklepRozlicza() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        boolean locCzyOstatnia;
        UdrTable locTblDef;
        UdrStruct locStructDef;

        Integer locOstSklepDokId = 0;
        Integer locOstKolejnosc = 0;

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Odtwarzanie Rozlicza");

        try {
            do {

                // A shop id of -1 is passed here, while the CentrNaModemach variant passes each
                // restored shop id.
                locStructDef = locClientService.readSklepRozlicza(-1, locOstSklepDokId, locOstKolejnosc);
                locCzyOstatnia = locStructDef.getFieldBooleanValue("CzyOstatnia");
                locTblDef = locStructDef.getFieldTableValue("Rozlicza");
                locDb.zapiszRozliczaPrzywracanie(locTblDef);

                locRowCnt += locTblDef.getCount();
                // The total grows by a whole page at a time, so the message appears only when the
                // running total lands exactly on a multiple of 1000, e.g. after pages of 500 and
                // 500 but not after 300 and 800.
                if (locRowCnt % 1000 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc
                        + "  Odtworzono " + locRowCnt + " Rozlicza");
                }

                // An empty page keeps the previous cursor pair, so the next request repeats the
                // same position; the loop then relies on CzyOstatnia to end.
                if (locTblDef.getCount() > 0) {
                    UdrStruct locStructTmp = (UdrStruct) locTblDef.getValue(locTblDef.getCount() - 1);
                    // The cursor is the composite SklepDokId plus Kolejnosc of the last row in the
                    // page; both parts are needed because one document holds several Rozlicza
                    // rows.
                    locOstSklepDokId = UdrFactory.getKeyIdAsInt(locStructTmp.getFieldObjectValue("SklepDokId"));
                    locOstKolejnosc = UdrFactory.getKeyIdAsInt(locStructTmp.getFieldObjectValue("Kolejnosc"));
                }

                if (isStopRequested()) {
                    return;
                }
                // Jeśli ostatni rekord, to koniec importu
                if (locCzyOstatnia) {
                    break;
                }
            } while (true);

            locLog.logEvent(Level.INFO, locMsgDesc
                + "Koniec odtwarzania Rozlicza, zaimportowano: " + locRowCnt);
        } catch (Throwable e) {
            throw new Exception("[importSklepRozlicza] " + e.getMessage(), e);
        }
    }// private void importSklepRozlicza()

    // Import Rozlicza [CentrNaModemach]
    private void importCentrNaModemachSklepRozlicza() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        boolean locCzyOstatnia;
        UdrTable locTblDef;
        UdrStruct locStructDef;

        Integer locOstSklepDokId = 0;
        Integer locOstKolejnosc = 0;

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Odtwarzanie Rozlicza");

        try {
            for (int i = 0; i < locIdSklepowDoPrzywrocenia.size(); i++) {
                Integer parSklepIdToRestore = locIdSklepowDoPrzywrocenia.get(i);
                do {
                    // The SklepDokId and Kolejnosc cursor is declared outside the shop loop, so
                    // the second and later shops start from the position where the previous shop
                    // ended.
                    locStructDef = locClientService.readSklepRozlicza(parSklepIdToRestore, locOstSklepDokId, locOstKolejnosc);
                    locCzyOstatnia = locStructDef.getFieldBooleanValue("CzyOstatnia");
                    locTblDef = locStructDef.getFieldTableValue("Rozlicza");
                    locDb.zapiszRozliczaPrzywracanie(locTblDef);

                    locRowCnt += locTblDef.getCount();
                    if (locRowCnt % 1000 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc
                            + "Sklep (" + (i + 1) + " z " + locIdSklepowDoPrzywrocenia.size() + ") "
                            + "Odtworzono " + locRowCnt + " Rozlicza");
                    }

                    if (locTblDef.getCount() > 0) {
                        UdrStruct locStructTmp = (UdrStruct) locTblDef.getValue(locTblDef.getCount() - 1);
                        locOstSklepDokId = UdrFactory.getKeyIdAsInt(locStructTmp.getFieldObjectValue("SklepDokId"));
                        locOstKolejnosc = UdrFactory.getKeyIdAsInt(locStructTmp.getFieldObjectValue("Kolejnosc"));
                    }

                    if (isStopRequested()) {
                        return;
                    }
                    // Jeśli ostatni rekord, to koniec importu
                    if (locCzyOstatnia) {
                        break;
                    }
                } while (true);
            }
            locLog.logEvent(Level.INFO, locMsgDesc
                + "Koniec odtwarzania Rozlicza, zaimportowano: " + locRowCnt);
        } catch (Throwable e) {
            throw new Exception("[importCentrNaModemachSklepRozlicza] " + e.getMessage(), e);
        }
    }// private void importCentrNaModemachSklepRozlicza()

    // Import Zaleznosc
    private void importSklepZaleznosc() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int locRowCnt = 0;
        boolean locCzyOstatnia;
        UdrTable locTblDef;
        UdrStruct locStructDef;

        Integer locOstSklepDokId = 0;

        locLog.logEvent(Level.INFO, locMsgDesc
            + "Odtwarzanie Zaleznosc");

        try {
            do {

                locStructDef = locClientService.readSklepZaleznosc(-1, locOstSklepDokId);
                locCzyOstatnia = locStructDef.getFieldBooleanValue("CzyOstatnia");
                locTblDef = locStructDef.getFieldTableValue("Zaleznosc");
                locDb.zapiszZaleznoscPrzywracanie(locTblDef);

                locRowCnt += locTblDef.getCount();
                if (locRowCnt % 1000 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc
                        + "  Odtworzono " + locRowCnt + " Zaleznosc");
                }

                // Only SklepDokId serves as the cursor for Zaleznosc, so the page boundary falls
                // between documents.
                if (locTblDef.getCount() > 0) {
                    UdrStruct locStructTmp = (UdrStruct) locTblDef.getValue(locTblDef.getCount() - 1);
                    locOstSklepDokId = UdrFactory.getKeyIdAsInt(locStructTmp.getFieldObjectValue("SklepDokId"));
                }

                if (isStopRequested()) {
                    return;
                }
                // Jeśli ostatni rekord, to koniec importu
                if (locCzyOstatnia) {
                    break;
                }
            } while (true);

            locLog.logEvent(Level.INFO, locMsgDesc
                + "Koniec odtwarzania Zaleznosc, zaimportowano: " + locRowCnt);
        } catch (Throwable e) {
            throw new Exception("[importSklepZaleznosc] " + e.getMessage(), e);
        }
    }// private void importSklepZaleznosc()

}// class TRunPcmRepl implements Runnable
