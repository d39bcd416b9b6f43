package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KonfigReplTypDok;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {
    
    private IEventJournal locLog = null;
    
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private Pcm72KonfigReplTypDok locKonfReplTypDok = null;
    private Pcm72Sklep locSklep = null;


    private IDateTime locPoczEksportuDok = null;
    private IDateTime obecnyCzasEksportu = null;
    private IDateTime locCzasPrzerwanejSesji = null;
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;


  
    private boolean wystapilBladEksportuDokumentow = false;

    private IDateTime locMinDataDok = null;

  

    private String locMsgDesc = "";
    private ArrayList<Pcm72Sklep> locSklepy = new ArrayList();

 

    private class TInfoWyslijDok {

        boolean udane = false;
        boolean bladPowiazaniaRozliczenia = false;
        Integer zaleznoscPoprzedniDokId = null;
        Integer rozliczaRozliczanyDokId = null;
        Throwable e = null;

        public TInfoWyslijDok() {}

    }

    /**
     * Sends one document in three phases: header, item batches (skipped when header-only), then a
     * closing record. It never throws. Any failure is reported through the returned
     * TInfoWyslijDok, and bladPowiazaniaRozliczenia marks the retryable settlement link case.
     */
    private TInfoWyslijDok wyslijJedenSklepDokument(int aSklepId, int aDokId, boolean aTylkoNaglowek) {
        TInfoWyslijDok wynik = new TInfoWyslijDok();
        UdrClosableIterator iterPoz = null;
        try {

            //Wysylam dokumenty
            //Najpierw naglowek bez pozycji
            UdrStruct s = locDb.readSklepDok(aSklepId, aDokId, locMinDataDok);
            // The header-only variant copies a fixed set of fields and forces Aktywny to 0. Items
            // and the currency are never sent for it.
            if (aTylkoNaglowek) {
                //Wysylane sa tylko pola:
                //SklepId, SklepDokId, TypDok, SklepUzId, SklepMagId, KolejnyWDniu, NrDok, Aktywny, Data, DataDod, DataPom
                TBasicUdrStruct sNaglowek = new TBasicUdrStruct();
                sNaglowek.addIntegerValue("SklepId", s.getFieldIntegerValue("SklepId"));
                sNaglowek.addIntegerValue("SklepDokId", s.getFieldIntegerValue("SklepDokId"));
                sNaglowek.addIntegerValue("TypDok", s.getFieldIntegerValue("TypDok"));
                sNaglowek.addIntegerValue("SklepUzId", s.getFieldIntegerValue("SklepUzId"));
                sNaglowek.addIntegerValue("SklepMagId", s.getFieldIntegerValue("SklepMagId"));
                sNaglowek.addIntegerValue("KolejnyWDniu", s.getFieldIntegerValue("KolejnyWDniu"));
                sNaglowek.addStringValue("NrDok", s.getFieldStringValue("NrDok"));
                sNaglowek.addIntegerValue("Aktywny", 0);//tu daje 0 czyli NIEAKTYWNY
                sNaglowek.addDateValue("Data", s.getFieldDateValue("Data"));
                sNaglowek.addDateValue("DataDod", s.getFieldDateValue("DataDod"));
                sNaglowek.addDateValue("DataPom", s.getFieldDateValue("DataPom"));
                UdrStruct res = locClientService.sendSklepDokZeSklepu(sNaglowek);
                // A settlement link error in the reply stops the document before items or the
                // closing record are sent, so the caller can send the whole document again later.
                if (res.hasField("BladRozlicza") && res.getFieldBooleanValue("BladRozlicza")) {
                    locLog.logEvent(Level.WARNING, "Blad zapisu powiazania rozliczenia dokumentu: SklepId = " + aSklepId + " SklepDokId = " + aDokId + ", dokument bedzie zapisany ponownie");
                    wynik.udane = false;
                    wynik.bladPowiazaniaRozliczenia = true;
                    return wynik;
                }
            } else {
                UdrStruct res = locClientService.sendSklepDokZeSklepu(s);
                if (res.hasField("BladRozlicza") && res.getFieldBooleanValue("BladRozlicza")) {
                    locLog.logEvent(Level.WARNING, "Blad zapisu powiazania rozliczenia dokumentu: SklepId = " + aSklepId + " SklepDokId = " + aDokId + ", dokument bedzie zapisany ponownie");
                    wynik.udane = false;
                    wynik.bladPowiazaniaRozliczenia = true;
                    return wynik;
                }

                //Teraz partiami pozycje ze sklepu
                iterPoz = locDb.readSklepPozDokPartia(aSklepId, aDokId);

                // Items are sent in batches of at most 250. For example, 620 items go out as 250,
                // 250 and 120, with progress logged at 500.
                final int REPLICATION_PART_RECORDCNT = 250;

                TBaseUdrTable pozDokTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                int pozCnt = 0;
                while (iterPoz.next()) {

                    pozDokTab.addElement(iterPoz.getCurrentValue());

                    if (pozDokTab.getCount() >= REPLICATION_PART_RECORDCNT) {
                        TBasicUdrStruct spp = new TBasicUdrStruct();
                        spp.addTableValue("SklepPozDokTab", pozDokTab);
                        locClientService.sendSklepPozDokPartiaZeSklepu(spp);

                        pozDokTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    pozCnt++;

                    if ((pozCnt % 500) == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "   PozDok: " + pozCnt);
                    }
                }

                //Reszta pozycji (mniejsza niz REPLICATION_PART_RECORDCNT)
                if (pozDokTab.getCount() > 0) {
                    TBasicUdrStruct spp = new TBasicUdrStruct();
                    spp.addTableValue("SklepPozDokTab", pozDokTab);
                    locClientService.sendSklepPozDokPartiaZeSklepu(spp);

                    pozDokTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                // The iterator is closed and nulled on success so that the finally block does not
                // close it a second time.
                iterPoz.close();
                iterPoz = null;
            }

            //Koniec
            TBasicUdrStruct sKoniec = new TBasicUdrStruct();
            sKoniec.addIntegerValue("SklepId", aSklepId);
            sKoniec.addIntegerValue("SklepDokId", aDokId);
            // The closing record carries the original Aktywny from the database, even for
            // header-only sends whose header said 0.
            sKoniec.addIntegerValue("Aktywny", s.getFieldIntegerValue("Aktywny"));
            sKoniec.addIntegerValue("TypDok", s.getFieldIntegerValue("TypDok"));
            if (!aTylkoNaglowek) {
                // The currency id is only added when present and non-null, and never for
                // header-only documents.
                if (s.hasField("CentrWalId") && s.getFieldObjectValue("CentrWalId") != null) {
                    sKoniec.addIntegerValue("CentrWalId", UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("CentrWalId")));
                }
            }

            locClientService.sendKoniecSklepDokZeSklepu(sKoniec);
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano sklep dokument: SklepId = " + aSklepId + " SklepDokId = " + aDokId);

            wynik.udane = true;
            return wynik;

        } catch (Throwable ex) {
            locLog.logEvent(Level.WARNING, "Błąd podczas zapisu dokumentu: SklepId = " + aSklepId + " SklepDokId = " + aDokId, ex);
            wynik.udane = false;
            wynik.bladPowiazaniaRozliczenia = false;
            wynik.e = ex;
            return wynik;
        } finally {
            if (iterPoz != null) {
                iterPoz.close();
            }
        }
    }

    /**
     * Closes aIterDok in every case, including a stop request or an abort. aLiczbaDok must be
     * non-null because it is used in the log message.
     */
    private void exportSklepDokIteratorZeSklepu(UdrClosableIterator aIterDok, Integer aLiczbaDok) throws Exception {
        UdrStruct s;
        try {
            int nr = 0;
            int blednychDok = 0;
            // The flag is reset on every call. In the emergency mode this method runs once per
            // shop, so only the last shop's outcome survives in it.
            wystapilBladEksportuDokumentow = false;
            ArrayList<Integer[]> powtorkaDokumenty = new ArrayList();
            while (aIterDok.next()) {
                s = aIterDok.getCurrentValue();

                final int aSklepId = UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("SklepId"));
                final int aDokId = UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("SklepDokId"));
                String aNrDok = s.getFieldStringValue("NrDok");
                Integer typDok = s.getFieldIntegerValue("TypDok");

                //Jeśli włączona funkcja wyłączenia niektórych typów dokumentów od wysyłania na centralę
                boolean czyReplikowacTypDok = true;
                if (locKonfReplTypDok != null && locKonfReplTypDok.czyWlaczone()) {
                    czyReplikowacTypDok = locKonfReplTypDok.czyReplikowacTypDok(typDok);
                }

                // nr counts only successful sends, so after a failure the "x of y" position in the
                // message lags behind the real iterator position.
                String msg = "Wysylanie dokumentu (" + Integer.toString(nr + 1) + " z " + aLiczbaDok.toString() + ") : SklepId = " + aSklepId + " SklepDokId = " + aDokId + ", NrDok = " + aNrDok;
                if (!czyReplikowacTypDok) {
                    msg = msg + " , pominiety poniewaz ten typ dokumentu jest wylaczony w konfiguracji";
                }

                locLog.logEvent(Level.INFO, locMsgDesc + msg);

                //Wysylam dokumenty
                TInfoWyslijDok res = wyslijJedenSklepDokument(aSklepId, aDokId, !czyReplikowacTypDok);
                if (res.udane) {
                    nr++;
                } else {
                    // A settlement link error is not fatal, because the document may depend on one
                    // sent later in this same run. It is queued with its type so the
                    // replicate/header-only decision can be redone on retry.
                    if (res.bladPowiazaniaRozliczenia) {
                        powtorkaDokumenty.add(new Integer[]{aSklepId, aDokId, typDok});
                    } else {
                        // Any other failure aborts the whole export by rethrowing, so the
                        // documents after it are not sent in this run. A failure with no exception
                        // recorded is silently dropped and not counted.
                        if (res.e != null) {
                            throw (new Exception(res.e.getMessage(), res.e));
                        }
                    }
                }
                // A stop request returns before the retry pass, so queued documents are neither
                // resent nor reported as failed.
                if (isStopRequested()) {
                    return;
                }
            }

            //Ponowna proba wyslania dokumentow niewyslanych poprzednio
            int nrNiedokonczonych = powtorkaDokumenty.size();
            boolean bladPrzetwarzaniaZaleznosciDokumentow = false;

            // Documents whose settlement link failed get retried in passes until a pass places
            // none of them. A pass that sends at least one resets the baseline and allows another
            // pass. With 3 queued, where pass one sends 1 and pass two sends 0, the loop stops
            // with 2 counted as failed.
            while (powtorkaDokumenty.size() > 0) {
                for (int ai = 0; ai < powtorkaDokumenty.size(); ai++) {
                    final Integer[] aElem = powtorkaDokumenty.get(ai);
                    
                    boolean czyReplikowacTypDok = true;
                    if (locKonfReplTypDok != null && locKonfReplTypDok.czyWlaczone()) {
                        czyReplikowacTypDok = locKonfReplTypDok.czyReplikowacTypDok(aElem[2]);
                    }

                    String msg = "Wysylanie sklep dokumentu: SklepId = " + aElem[0] + " SklepDokId = " + aElem[1] + " - ponowna wysylka";
                    if (!czyReplikowacTypDok) {
                        msg = msg + " , pominiety poniewaz ten typ dokumentu jest wylaczony w konfiguracji";
                    }
                    
                    
                    locLog.logEvent(Level.INFO, locMsgDesc + msg);

                    //Wysylam dokumenty
                    TInfoWyslijDok res = wyslijJedenSklepDokument(aElem[0], aElem[1], !czyReplikowacTypDok);
                    if (res.udane) {
                        nr++;
                        // Removing while iterating by index needs the ai-- so the element that
                        // shifted into slot ai is not skipped.
                        powtorkaDokumenty.remove(ai);
                        ai--;
                    }
                }
                // The comparison is against the size at the start of this pass, so only a pass
                // with no progress at all ends the loop. Endless retrying is impossible because
                // every extra pass shrinks the list.
                if (nrNiedokonczonych == powtorkaDokumenty.size()) {
                    //Zaden dokument nie udal sie, generujemy blad
                    bladPrzetwarzaniaZaleznosciDokumentow = true;
                    break;
                } else {
                    nrNiedokonczonych = powtorkaDokumenty.size();
                }
            }
            if (!bladPrzetwarzaniaZaleznosciDokumentow) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Ilosc wyslanych sklep dokumentow: " + nr);
            } else {
                blednychDok = powtorkaDokumenty.size();
                locLog.logEvent(Level.INFO, locMsgDesc + "Ilosc wyslanych sklep dokumentow: " + nr + ", w tym blednych: " + blednychDok);
                locClientService.sendMessage(true, "Bledy przy eksporcie sklep dokumentow, ilosc blednych dokumentow: " + blednychDok);
                wystapilBladEksportuDokumentow = true;
            }
            
        } finally {
            if (aIterDok != null) {
                aIterDok.close();
            }
        }
    }

    /**
     * A non-null locCzasPrzerwanejSesji selects emergency mode, which resumes per shop from the
     * last id known to the central service.
     */
    private void exportSklepDokumentowZeSklepu() throws Exception {
        if (locCzasPrzerwanejSesji == null) {
            exportSklepDokumentowZeSklepuZwykly();
        } else {
            exportSklepDokumentowZeSklepuAwaryjny();
        }
    }

    private void exportSklepDokumentowZeSklepuZwykly() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locPoczEksportuDok = locDb.odczytajCzasBiezacy();

        final IDateTime aZmiana = obecnyCzasEksportu;

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dokumentow tryb zwykly dla Zmiana>" + aZmiana.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + (locMinDataDok != null ? ", MinDataDok=" + locMinDataDok.toString() : ""));
        // The returned array holds the total count at index 0 and the iterator at index 1.
        final Object[] aNfoIterDok = locDb.readSklepDokId(aZmiana, null, null, null, locMinDataDok, getSklepyBrakIdTab());
        exportSklepDokIteratorZeSklepu((UdrClosableIterator) aNfoIterDok[1], (Integer) aNfoIterDok[0]);
    }

    private void exportSklepDokumentowZeSklepuAwaryjny() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locPoczEksportuDok = locDb.odczytajCzasBiezacy();
        final IDateTime aZmiana = obecnyCzasEksportu;

        for (int i = 0; i < locSklepy.size(); i++) {
            Pcm72Sklep aSklep = locSklepy.get(i);
            // LastDokId is converted with toString() when logged, so a null from the service fails
            // here. The receipt variants guard this case.
            UdrStruct odpLastSklepDokId = locClientService.readLastSklepDokId(aSklep.getNrSeryjny());
            final Integer aDokId = odpLastSklepDokId.getFieldIntegerValue("LastDokId");
            final Integer aSklepId = aSklep.getSklepId();

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dokumentow tryb awaryjny dla SklepId=" + Integer.toString(aSklepId) + ", Zmiana>" + aZmiana.toString() + ", DokId>=" + aDokId.toString() + ", CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString() + (locMinDataDok != null ? ", MinDataDok=" + locMinDataDok.toString() : ""));
            // Shops are queried one at a time by id here, so no exclusion list is passed.
            final Object[] aNfoIterDok = locDb.readSklepDokId(aZmiana, aSklepId, aDokId, locCzasPrzerwanejSesji, locMinDataDok, new Integer[0]);
            exportSklepDokIteratorZeSklepu((UdrClosableIterator) aNfoIterDok[1], (Integer) aNfoIterDok[0]);
        }
    }

    private void exportParagonowZeSklepu() throws Exception {
        if (locCzasPrzerwanejSesji == null) {
            exportParagonowZeSklepuZwykly(false); //normalne paragony
        } else {
            exportParagonowZeSklepuAwaryjny(); //normalne paragony
        }
    }

    private void exportCentrNaModemachParagonowZeSklepu() throws Exception {
        if (locCzasPrzerwanejSesji == null) {
            exportParagonowZeSklepuZwykly(true); //centralowe na modemach
        } else {
            exportCentrNaModemachParagonowZeSklepuAwaryjny(); //centralowe na modemach
        }

    }

    private void exportParagonowZeSklepuZwykly(boolean aZnajdowaneNaModemachKwerenda) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int nr = 0;

        // newObecnyZmianaRekordu tracks the newest Zmiana among the records sent. In the export
        // methods of this class it is computed but never stored.
        IDateTime newObecnyZmianaRekordu = obecnyCzasEksportu;
        UdrClosableIterator iter = locDb.readParagon(obecnyCzasEksportu,
                locOgraniczenieImportuDoTowCKU,
                null,
                aZnajdowaneNaModemachKwerenda,
                null,
                getMagBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct s = iter.getCurrentValue();

                //Pomijamy paragony bez SklepId
                boolean mamIstniejacyParagonDoWyslania = true;
                // A receipt is skipped only when the modem query is active and it has no SklepId.
                if (aZnajdowaneNaModemachKwerenda) {
                    if (s.getFieldObjectValue("SklepId") == null) {
                        mamIstniejacyParagonDoWyslania = false;
                    }
                }

                if (mamIstniejacyParagonDoWyslania) {
                    locClientService.sendParagonZeSklepu(s);

                    IDateTime tmZm = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
                    if (tmZm.compareTo(newObecnyZmianaRekordu) > 0) {
                        newObecnyZmianaRekordu = tmZm;
                    }
                    nr++;
                }
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano paragonów: " + nr);
        } finally {
            iter.close();
        }
    }

    private void exportParagonowZeSklepuAwaryjny() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int nr = 0;

        IDateTime newObecnyZmianaRekordu = obecnyCzasEksportu;

        UdrStruct odpLastSklepParId = locClientService.readLastSklepParId(locSklep.getNrSeryjny());
        final Integer aParId = odpLastSklepParId.getFieldIntegerValue("LastParId");
        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie paragonow tryb awaryjny, ParId>=" + (aParId==null?"null":aParId.toString())  + ", Zmiana=" + obecnyCzasEksportu.toString() + ", CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString());
        UdrClosableIterator iter = locDb.readParagon(obecnyCzasEksportu, locOgraniczenieImportuDoTowCKU, aParId, false, locCzasPrzerwanejSesji, getMagBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct s = iter.getCurrentValue();
                locClientService.sendParagonZeSklepu(s);

                IDateTime tmZm = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
                if (tmZm.compareTo(newObecnyZmianaRekordu) > 0) {
                    newObecnyZmianaRekordu = tmZm;
                }
                nr++;
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano paragonów: " + nr);
        } finally {
            iter.close();
        }
    }

    private void exportCentrNaModemachParagonowZeSklepuAwaryjny() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int nr = 0;

        IDateTime newObecnyZmianaRekordu = obecnyCzasEksportu;

        //Wysyłamy paragony od modemu, który miał najmniejszy ParId
        Integer aParId = null;
        for (int i = 0; i < locSklepy.size(); i++) {
            Pcm72Sklep aSklep = locSklepy.get(i);
            UdrStruct odpLastSklepParId = locClientService.readLastSklepParId(aSklep.getNrSeryjny());
            final Integer currParId = odpLastSklepParId.getFieldIntegerValue("LastParId");

            if (aParId == null) {
                aParId = currParId;
            } else {
                if (aParId.compareTo(currParId) > 0) {
                    aParId = currParId;
                }
            }
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie paragonow tryb awaryjny, ParId>=" + (aParId==null?"null":aParId.toString()) + ", Zmiana=" + obecnyCzasEksportu.toString() + ", CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString());
        UdrClosableIterator iter = locDb.readParagon(obecnyCzasEksportu, locOgraniczenieImportuDoTowCKU, aParId, true, locCzasPrzerwanejSesji, getMagBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct s = iter.getCurrentValue();
                // Receipts without SklepId are not sent but are still counted in nr and still
                // advance the time.
                if (s.hasField("SklepId") && s.getFieldObjectValue("SklepId") != null) {
                    locClientService.sendParagonZeSklepu(s);
                }

                IDateTime tmZm = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
                if (tmZm.compareTo(newObecnyZmianaRekordu) > 0) {
                    newObecnyZmianaRekordu = tmZm;
                }
                nr++;
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano paragonów: " + nr);
        } finally {
            iter.close();
        }
    }

    private void exportSklepParagonowZeSklepu() throws Exception {
        if (locCzasPrzerwanejSesji == null) {
            exportSklepParagonowZeSklepuZwykly();
        } else {
            exportSklepParagonowZeSklepuAwaryjny();
        }
    }

    private void exportSklepParagonowZeSklepuZwykly() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int nr = 0;

        IDateTime newObecnyZmianaRekordu = obecnyCzasEksportu;
        UdrClosableIterator iter = locDb.readSklepParagon(obecnyCzasEksportu, null, null, null, getSklepyBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct s = iter.getCurrentValue();
                locClientService.sendSklepParagonZeSklepu(s);

                IDateTime tmZm = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
                if (tmZm.compareTo(newObecnyZmianaRekordu) > 0) {
                    newObecnyZmianaRekordu = tmZm;
                }
                nr++;
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano sklep paragonow: " + nr);
        } finally {
            iter.close();
        }
    }

    private void exportSklepParagonowZeSklepuAwaryjny() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int nr = 0;

        IDateTime newObecnyZmianaRekordu = obecnyCzasEksportu;

        for (int i = 0; i < locSklepy.size(); i++) {
            Pcm72Sklep aSklep = locSklepy.get(i);
            UdrStruct odpLastSklepParId = locClientService.readLastSklepParId(aSklep.getNrSeryjny());
            final Integer aParId = odpLastSklepParId.getFieldIntegerValue("LastParId");
            
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie paragonow tryb awaryjny dla SklepId=" + Integer.toString(aSklep.getSklepId()) + ", Zmiana>" + obecnyCzasEksportu.toString() + ", ParId>=" + (aParId==null?"null":aParId.toString())   + ", CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString());

            // Each shop gets its own iterator, closed before the next shop starts. nr accumulates
            // across shops, so each log line shows a running total.
            UdrClosableIterator iter = locDb.readSklepParagon(obecnyCzasEksportu, aSklep.getSklepId(), aParId, locCzasPrzerwanejSesji, new Integer[0]);
            try {
                while (iter.next()) {
                    UdrStruct s = iter.getCurrentValue();
                    locClientService.sendSklepParagonZeSklepu(s);

                    IDateTime tmZm = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));

                    if (tmZm.compareTo(newObecnyZmianaRekordu) > 0) {
                        newObecnyZmianaRekordu = tmZm;
                    }
                    nr++;
                    if (isStopRequested()) {
                        return;
                    }
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano sklep paragonow: " + nr);
            } finally {
                iter.close();
            }
        }
    }

}
