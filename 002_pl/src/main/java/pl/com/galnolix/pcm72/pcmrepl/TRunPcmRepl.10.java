package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {

    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private Pcm72KontrahentReplikowanePola locKontrReplPola = new Pcm72KontrahentReplikowanePola();
    private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
    private Pcm72TowarReplikowanePola locTowReplPola = new Pcm72TowarReplikowanePola();
    private Pcm72Sklep locSklep = null;

    /**
     * czas na serwerze z ostatniej replikacji
     */
    private IDateTime obecnyCzasEksportu = null;
    /**
     * czas na serwerze z przed chwila
     */
    private IDateTime obecnyCzasImportu = null;

    private boolean czyPelnyImport = false;

    private String locMsgDesc = "";

    private boolean locEksportJakCentralaNaModemach = false;

    /**
     * Changed items are added here across import calls. Nothing shown clears the list, so it grows
     * for the life of this object.
     */
    private ArrayList<TZaktTowar> listaZaktTow = new ArrayList<TZaktTowar>();

    /**
     * <h3>Import do bazy danych form płatności Pos7</h3>
     */
    private void importFormPlatnosciPos7() throws Exception {
        if (isStopRequested()) {
            return;
        }
        IDateTime odKiedy = obecnyCzasImportu;
        // When an active non-central Pos7 payment form exists locally, the start date is moved
        // back to 1800-01-01. All forms are then read again instead of only those changed since
        // the last import.
        if (locDb.czyIstniejeAktywnaNiecentralnaFormaPlatnPos7()) {
            odKiedy = TDateTimeFactory.createDateTime(1800, 01, 01);
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt form platnosci Pos7 dla Zmiana > " + odKiedy.toString());

        UdrStruct formPlatnPos7 = locClientService.readFormyPlatnosciPos7(odKiedy);

        int iloscFormPlatn = locDb.zapiszFormePlatnosciPos7(formPlatnPos7);

        locLog.logEvent(Level.INFO, locMsgDesc + "Formy płatności Pos7: " + String.valueOf(iloscFormPlatn));

    }

    /**
     * <h3>Eksport do bazy centralnej form płatności Pos7 zdefiniowanych
     * lokalnie w sklepie</h3>
     */
    private void exportFormPlatnosciPos7ZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscFormPlatn = 0;
        IDateTime odKiedy = obecnyCzasEksportu;
        // On a full import, the start point for the export is the import time rather than the last
        // export time. Both values are set outside these methods and are never null checked here.
        if (czyPelnyImport) {
            odKiedy = obecnyCzasImportu;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport form płatności PcPos7 dla Zmiana > " + odKiedy.toString());
        UdrClosableIterator itFormPlatn = locDb.readFormyPlatnPos7(odKiedy);
        try {
            TBaseUdrTable formyPlatn = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (itFormPlatn.next()) {
                UdrStruct formPlatn = itFormPlatn.getCurrentValue();
                formyPlatn.addElement(formPlatn);
                iloscFormPlatn += 1;
            }
            // The request is sent only when at least one form was read, so a run with nothing
            // changed makes no service call. The count is logged either way.
            if (formyPlatn.getCount() > 0) {
                TBasicUdrStruct request = new TBasicUdrStruct();
                request.addTableValue("FormaPlatnPos7", formyPlatn);
                locClientService.sendFormPlatnPos7ZeSklepu(request);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano form płatności: " + String.valueOf(iloscFormPlatn));
        } finally {
            // The iterator is closed in the finally block, so it is released both on an exception
            // and on a normal finish.
            itFormPlatn.close();

        }
    }

    /**
     * <h3>Import z głównej bazy danych parametrów do lokalnej bazy danych na
     * sklepie</h3>
     */
    private void importParametrow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscKat = 0;
        UdrClosableIterator it = locClientService.readParametry();
        try {
            while (it.next()) {
                UdrStruct data = it.getCurrentValue();
                locDb.zapiszParametr(data);
                iloscKat++;
                // A stop request is checked after every saved record, so a stopped run leaves part
                // of the batch written. The finally block still closes the iterator, but the
                // summary log line is skipped.
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Parametry: " + String.valueOf(iloscKat));
        } finally {
            it.close();
        }
    }

    /**
     * <h3>Import podstawowych danych kategorii towarowych do lokalnej bazy
     * danych na sklepie</h3>
     */
    private void importKategorii() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscKat = 0;
        UdrClosableIterator it = locClientService.readKategorie();
        try {
            while (it.next()) {
                UdrStruct data = it.getCurrentValue();
                locDb.zapiszKategorie(data);
                iloscKat++;
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Kategorie: " + String.valueOf(iloscKat));
        } finally {
            it.close();
        }
    }

    /**
     * <h3>Import podstawowych danych artykułów do lokalnej bazy danych na
     * sklepie</h3>
     */
    private void importArtykulow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscArtykulow = 0;
        UdrClosableIterator it = locClientService.readArtykuly();
        try {
            while (it.next()) {
                UdrStruct data = it.getCurrentValue();
                locDb.zapiszArtykul(data);
                iloscArtykulow++;
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Artykuły: " + String.valueOf(iloscArtykulow));
        } finally {
            it.close();
        }

    }

    /**
     * <h3>Import danych towarów do lokalnej bazy danych na sklepie</h3>
     */
    private void importTowarowPelneDane() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscTowarow = 0;
        int maxTowId = 0;
        boolean czyOstatnia;
        IDateTime odKiedy = obecnyCzasImportu;
        UdrStruct data;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt towarów (pełne dane) dla Zmiana > " + odKiedy.toString());

        HashMap<String, Pcm72ProfilPartii> mapaProfiliPartii = locDb.wczytajProfilePartii();

        do {
            data = locClientService.readTowaryPelneDane(odKiedy, maxTowId);
            czyOstatnia = data.getFieldBooleanValue("CzyOstatnia");
            UdrTable towary = data.getFieldTableValue("Towary");
            // The cursor is read from the package header before the rows are processed. The next
            // request then starts after the last TowId the server reported, not after the last row
            // written here.
            maxTowId = data.getFieldIntegerValue("OstTowId");
            // This check is made once per package, not once per item. Its result is passed
            // unchanged to every save in the package.
            boolean czySaNiewyslaneKody = locDb.czySaJakiesKodyWyslane();

            for (int ipos = 0; ipos < towary.getCount(); ipos++) {
                TBasicUdrStruct towar = UdrFactory.asBasicUdrStruct((UdrStruct) towary.getValue(ipos));
                // The batch profile is looked up by name in a map loaded once before paging
                // starts. An unknown name leaves ObslugaPartii unset on the item, and the item is
                // still saved.
                if (towar.hasField("ProfilPartiiNazwa")) {
                    Pcm72ProfilPartii profil = mapaProfiliPartii.get(towar.getFieldStringValue("ProfilPartiiNazwa"));
                    if (profil != null) {
                        towar.addIntegerValue("ObslugaPartii", profil.getIndeks());
                    }
                }
                ArrayList<TPcmDb.TInfoZapisTowar> listaInfoZapisTow = locDb.zapiszTowarPelneDane(towar, locTowReplPola, locKonfigCentrala, locSklep, czySaNiewyslaneKody);
                if ((listaInfoZapisTow != null) && (listaInfoZapisTow.size() > 0)) {

                    for (int i = 0; i < listaInfoZapisTow.size(); i++) {
                        TPcmDb.TInfoZapisTowar lteInfoZapisTow = listaInfoZapisTow.get(i);

                        // A change is queued only for a new item, a change in retail price, a
                        // change in VAT rate, or a change of name. Changes to other fields are
                        // written to the database but not queued.
                        if (lteInfoZapisTow.isNowy() || lteInfoZapisTow.isZmianaCenyDet()
                                || lteInfoZapisTow.isZmianaStVat() || lteInfoZapisTow.isZmianaNazwy()) {

                            TZaktTowar lzaktTow = new TZaktTowar(
                                    lteInfoZapisTow.getTowar().getTowId().intValue(), lteInfoZapisTow.getTowar().getNazwa(),
                                    lteInfoZapisTow.getStaraStawkaVat(), lteInfoZapisTow.getTowar().getStawka().intValue(),
                                    lteInfoZapisTow.getStany(), lteInfoZapisTow.getStaraCenaEw(),
                                    lteInfoZapisTow.getNowaCenaEw(), lteInfoZapisTow.getStaraCenaDet(),
                                    lteInfoZapisTow.getNowaCenaDet(), lteInfoZapisTow.isZmianaCenyDet(),
                                    lteInfoZapisTow.isZmianaStVat(), lteInfoZapisTow.isNowy());

                            listaZaktTow.add(lzaktTow);
                        }
                    }
                }
                iloscTowarow++;
                // Progress is logged once per 500 items. For example, 1250 items produce log lines
                // at 500 and 1000, followed by the final total.
                if (iloscTowarow % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + iloscTowarow + " towarów");
                }
                if (isStopRequested()) {
                    return;
                }
            }
        } while (!czyOstatnia);  // pobieraj kolejny pakiet towarów

        locLog.logEvent(Level.INFO, locMsgDesc + " Koniec importu towarów, zaimportowano: " + iloscTowarow);
    }

    /*
        Wersja do importu tylko cen
     */
    private void importTowarowTylkoCeny() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscTowarow = 0;
        int maxTowId = 0;
        boolean czyOstatnia;
        IDateTime odKiedy = obecnyCzasImportu;
        // The database clock is read before any price is written. The mark set later then covers
        // every change made during this run, even if the import takes a long time.
        IDateTime czasSystemuBaDanychPcm = locDb.odczytajCzasBiezacy();
        UdrStruct data;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt towarów (tylko ceny) dla Zmiana > " + odKiedy.toString());
        do {
            data = locClientService.readTowaryTylkoCeny(odKiedy, maxTowId);
            czyOstatnia = data.getFieldBooleanValue("CzyOstatnia");
            UdrTable towary = data.getFieldTableValue("Towary");
            for (int ipos = 0; ipos < towary.getCount(); ipos++) {
                UdrStruct towar = (UdrStruct) towary.getValue(ipos);
                // The last TowId written becomes the cursor for the next request, so rows must
                // arrive sorted by TowId. If a package comes back empty with CzyOstatnia false,
                // the same request repeats with an unchanged cursor.
                maxTowId = UdrFactory.getKeyIdAsInt(towar.getFieldObjectValue("TowId"));
                ArrayList<TPcmDb.TInfoZapisTowar> infoZapisTowArray = locDb.zapiszTowarTylkoCeny(towar, locTowReplPola, locKonfigCentrala, locSklep);
                if (infoZapisTowArray != null) {
                    for (int i = 0; i < infoZapisTowArray.size(); i++) {
                        TPcmDb.TInfoZapisTowar infoZapisTow = infoZapisTowArray.get(i);
                        if (infoZapisTow.isNowy() || infoZapisTow.isZmianaCenyDet() || infoZapisTow.isZmianaStVat()) {
                            // Both the old and new VAT fields take the item's current rate here,
                            // because the price-only save provides no old rate.
                            TZaktTowar zaktTow = new TZaktTowar(
                                    infoZapisTow.getTowar().getTowId().intValue(),
                                    infoZapisTow.getTowar().getNazwa(),
                                    infoZapisTow.getTowar().getStawka().intValue(),
                                    infoZapisTow.getTowar().getStawka().intValue(),
                                    infoZapisTow.getStany(),
                                    infoZapisTow.getStaraCenaEw(),
                                    infoZapisTow.getNowaCenaEw(),
                                    infoZapisTow.getStaraCenaDet(),
                                    infoZapisTow.getNowaCenaDet(),
                                    infoZapisTow.isZmianaCenyDet(),
                                    infoZapisTow.isZmianaStVat(),
                                    infoZapisTow.isNowy()
                            );
                            listaZaktTow.add(zaktTow);
                        }
                    }
                }
                iloscTowarow++;
                if (iloscTowarow % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + iloscTowarow + " towarów");
                }
                if (isStopRequested()) {
                    return;
                }
            }
        } while (!czyOstatnia);  // pobieraj kolejny pakiet towarów
        // The price-change mark is set only when at least one item was processed. An early return
        // on a stop request also skips it, so the mark is never set for a partial run.
        if (iloscTowarow > 0) {
            locDb.ustawZmianyCenWKasTow(czasSystemuBaDanychPcm);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu towarów, zaimportowano: " + iloscTowarow);
    }

    /**
     * <h3>Import korekt towarów do lokalnej bazy danych na sklepie</h3>
     */
    private void importKorektTowarow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscKorekt = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Korekty towarów");
        UdrClosableIterator it = locClientService.readKorektyTowarow();
        try {
            while (it.next()) {
                UdrStruct data = it.getCurrentValue();
                locDb.zapiszKorekteTowaru(data);
                iloscKorekt++;
                if (iloscKorekt % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + iloscKorekt + " korekt towarów");
                }
                if (isStopRequested()) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Korekty towarów: " + iloscKorekt);
        } finally {
            it.close();
        }
    }

    private TBaseUdrTable wczytajNrSeryjneSklepow() throws Exception {
        UdrClosableIterator itSklepy = locDb.readSklep();
        TBaseUdrTable listaNumerowSeryjnych = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        while (itSklepy.next()) {
            Pcm72Sklep sklep = new Pcm72Sklep(itSklepy.getCurrentValue());
            // Shops with an empty serial number are left out. An empty result table is still
            // passed to the service calls that use it.
            if (sklep.getNrSeryjny().length() > 0) {
                listaNumerowSeryjnych.addElement(sklep.getNrSeryjny());
            }
        }
        // The iterator is closed only after the loop ends normally. It is not closed if reading a
        // shop throws.
        itSklepy.close();
        return listaNumerowSeryjnych;
    }

    /**
     * <h3>Import danych o towarach z centrali central</h3>
     * <p>
     * zbierane są wszystkie towary z danymi które zostały zapisane przez sklepy
     * scentralizowane</p>
     */
    private void importCentralaCentralTowarow(boolean czyNadpisacModyfikowaneWczesniej) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscTowarow = 0;
        int maxTowId = 0;
        boolean czyOstatnia;
        IDateTime odKiedy = obecnyCzasImportu;

        // trzeba pobrać listę scentralizowanych sklepów
        TBaseUdrTable listaNumerowSeryjnych = wczytajNrSeryjneSklepow();
        UdrStruct data;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt towarow z centrali central dla Zmiana > " + odKiedy.toString());
        do {
            data = locClientService.readCentralaCentralTowaryPelneDane(odKiedy, maxTowId, listaNumerowSeryjnych);
            czyOstatnia = data.getFieldBooleanValue("CzyOstatnia");
            UdrTable towary = data.getFieldTableValue("Towary");
            for (int ipos = 0; ipos < towary.getCount(); ipos++) {
                UdrStruct towar = (UdrStruct) towary.getValue(ipos);
                maxTowId = UdrFactory.getKeyIdAsInt(towar.getFieldObjectValue("TowId"));
                locDb.zapiszCentralaCentralTowar(towar, locTowReplPola, locKonfigCentrala, czyNadpisacModyfikowaneWczesniej);
                iloscTowarow++;
                if (iloscTowarow % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + iloscTowarow + " towarow z centrali central");
                }
                if (isStopRequested()) {
                    return;
                }
            }
        } while (!czyOstatnia);  // pobieraj kolejny pakiet towarów
        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu towarow z centrali central, zaimportowano: " + iloscTowarow);
    }

    /**
     * <h3>Import danych o kontrahentach z centrali central</h3>
     * <p>
     * zbierane są wszyscy kontrahenci z danymi które zostały zapisane przez
     * sklepy scentralizowane</p>
     */
    private void importCentralaCentralKontrahentow(boolean czyNadpisacModyfikowaneWczesniej) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscKontrahentow = 0;
        int maxKontrId = 0;
        boolean czyOstatnia;
        IDateTime odKiedy = obecnyCzasImportu;

        // trzeba pobrać listę scentralizowanych sklepów
        TBaseUdrTable listaNumerowSeryjnych = wczytajNrSeryjneSklepow();
        UdrStruct data;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt kontrahentow z centrali central dla Zmiana > " + odKiedy.toString());
        do {
            data = locClientService.readCentralaCentralKontrahentPelneDane(odKiedy, maxKontrId, listaNumerowSeryjnych);
            czyOstatnia = data.getFieldBooleanValue("CzyOstatnia");
            UdrTable kontrahenci = data.getFieldTableValue("Kontrahenci");
            for (int ipos = 0; ipos < kontrahenci.getCount(); ipos++) {
                UdrStruct kontrahent = (UdrStruct) kontrahenci.getValue(ipos);
                maxKontrId = UdrFactory.getKeyIdAsInt(kontrahent.getFieldObjectValue("KontrId"));
                locDb.zapiszCentralaCentralKontrahent(kontrahent, locKontrReplPola, locKonfigCentrala, czyNadpisacModyfikowaneWczesniej);
                iloscKontrahentow++;
                if (iloscKontrahentow % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + iloscKontrahentow + " kontrahentow z centrali central");
                }
                if (isStopRequested()) {
                    return;
                }
            }
        } while (!czyOstatnia);  // pobieraj kolejny pakiet kontrahentów
        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu kontrahentow z centrali central, zaimportowano: " + iloscKontrahentow);
    }

    private void importCentralaCentralKontraktow(boolean czyNadpisacModyfikowaneWczesniej) throws Exception {
        if (isStopRequested()) {
            return;
        }
        IDateTime odKiedy = obecnyCzasImportu;

        // trzeba pobrać listę scentralizowanych sklepów
        TBaseUdrTable listaNumerowSeryjnych = wczytajNrSeryjneSklepow();
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt dokumentow z centrali central dla Zmiana > " + odKiedy.toString());
        ArrayList<UdrStruct> listaNaglowkowZCentr = new ArrayList<UdrStruct>();
        // All headers are collected and the iterator is closed before any document is read. As a
        // result, only one header iterator is open at a time.
        UdrClosableIterator itNaglowkowZCentralDanych = locClientService.readCentralaCentralKontrakty(odKiedy, listaNumerowSeryjnych);
        while (itNaglowkowZCentralDanych.next()) {
            UdrStruct dok = itNaglowkowZCentralDanych.getCurrentValue();
            listaNaglowkowZCentr.add(dok);
        }
        itNaglowkowZCentralDanych.close();

        for (int iDok = 0; iDok < listaNaglowkowZCentr.size(); iDok++) {
            UdrStruct dokZCentr = listaNaglowkowZCentr.get(iDok);
            int centrDokId = UdrFactory.getKeyIdAsInt(dokZCentr.getFieldObjectValue("DokId"));
            int iloscPoz = UdrFactory.getKeyIdAsInt(dokZCentr.getFieldObjectValue("IloscPoz"));
            int typDok = dokZCentr.getFieldIntegerValue("TypDok");
            String opisDokumentu = "?";
            // Type 86 is logged as a contract and type 116 as a price list. Any other type is
            // logged as "?" and is still imported.
            switch (typDok) {
                case 86:
                    opisDokumentu = "Kontraktu";
                    break;
                case 116:
                    opisDokumentu = "Cennika";
                    break;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Import " + opisDokumentu + ", CentrDokId = " + centrDokId + ", IloscPoz=" + iloscPoz);
            try {
                // odczyt nagłówka nadrzędnego
                UdrStruct danePodrDokumentu = locClientService.readCentralaCentralDok(centrDokId, listaNumerowSeryjnych);
                Pcm72Dok dokBazowy = locDb.zapiszCentralaCentralDokZCentrali(danePodrDokumentu, czyNadpisacModyfikowaneWczesniej);
                // A null result means the base document was not saved. Its items and the closing
                // step are then skipped, and the loop moves on to the next header.
                if (dokBazowy != null) {
                    // jeżeli został zapisany dokument bazowy
                    // to pobiera i zapisuje do niego dane pozycji z centrali central
                    UdrClosableIterator itPozycjiDokumentuWCentrCentr = locClientService.readCentralaCentralPozDok(centrDokId, listaNumerowSeryjnych);
                    while (itPozycjiDokumentuWCentrCentr.next()) {
                        UdrStruct dane = itPozycjiDokumentuWCentrCentr.getCurrentValue();
                        locDb.zapiszCentralaCentralPozDokZCentrali(dokBazowy.getDokid(), dane, czyNadpisacModyfikowaneWczesniej);
                        if (isStopRequested()) {
                            // Returning here leaves the item iterator open, and the document is
                            // never marked finished.
                            return;
                        }
                    }
                    itPozycjiDokumentuWCentrCentr.close();
                    // The document is marked finished only after all of its items have been
                    // written.
                    locDb.zapiszKoniecDokZeSklepu(dokBazowy.getDokid(), danePodrDokumentu);
                }
            } catch (Throwable e) {
                locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
                throw new Exception(e.getMessage(), e);
            }

            if (isStopRequested()) {
                return;
            }
        }
        // The count logged here is the number of headers read, not the number of documents
        // actually saved.
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + listaNaglowkowZCentr.size() + " dokumentow z centrali central");
    }

    /**
     * <h3>Import grup akcyzowych</h3>
     */
    private void importGrupaAkcyzowa() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int iloscGrup = 0;
        IDateTime odKiedy = obecnyCzasImportu;
        int ostGrAkcId = 0;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt grup akcyzowych dla Zmiana > " + odKiedy.toString());
        boolean czyOstatnia;
        do {
            UdrStruct grupyAkcyzowe = locClientService.readGrupaAkcyzowa(odKiedy, ostGrAkcId);
            czyOstatnia = grupyAkcyzowe.getFieldBooleanValue("CzyOstatnia");
            UdrTable grupyAkcyzoweTab = grupyAkcyzowe.getFieldTableValue("Grupy");
            for (int ipos = 0; ipos < grupyAkcyzoweTab.getCount(); ipos++) {
                UdrStruct grupaAkcyzowa = (UdrStruct) grupyAkcyzoweTab.getValue(ipos);
                // The cursor is taken from the last GrAkcId in each package, so the server must
                // return groups sorted by that id.
                ostGrAkcId = UdrFactory.getKeyIdAsInt(grupaAkcyzowa.getFieldObjectValue("GrAkcId"));
                locDb.zapiszGrupaAkcyzowa(grupaAkcyzowa);
                iloscGrup++;
                if (iloscGrup % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + iloscGrup + " grup akcyzowych");
                }
                if (isStopRequested()) {
                    return;
                }
            }
        } while (!czyOstatnia);
        locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu grup akcyzowych, zaimportowano: " + iloscGrup);
    }

    /**
     * <h3>Import danych o kontrahentach</h3>
     */
    private void importKontrahentow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        try {
            int iloscKontrahentow = 0;
            boolean czyOstatnia;
            int kontrId = 0;
            IDateTime odKiedy = obecnyCzasImportu;
            locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt kontrahentów dla Zmiana > " + odKiedy.toString());
            do {
                UdrStruct kontrahenci = locClientService.readKontrahentow(odKiedy, kontrId, locKontrReplPola.czyDaneLogistyczne(), locKontrReplPola.czyAdresy());
                czyOstatnia = kontrahenci.getFieldBooleanValue("CzyOstatnia");
                UdrTable kontrahenciTab = kontrahenci.getFieldTableValue("Kontrahenci");
                for (int ipos = 0; ipos < kontrahenciTab.getCount(); ipos++) {
                    UdrStruct kontrahent = (UdrStruct) kontrahenciTab.getValue(ipos);
                    kontrId = UdrFactory.getKeyIdAsInt(kontrahent.getFieldObjectValue("KontrId"));
                    if (kontrahent.hasField("Sklep")) {
                        // kontrahent przypisany do sklepów
                        UdrTable sklepTab = kontrahent.getFieldTableValue("Sklep");
                        // A contractor assigned to at least one shop is skipped only in the
                        // modem-headquarters export mode. In that case it is not counted and no
                        // stop check is made for it.
                        if (sklepTab.getCount() > 0) {
                            if (locEksportJakCentralaNaModemach) {
                                // przy eksporcie jak centrala na modemach pomijany
                                continue;
                            }
                        }
                    }
                    // The last argument is always false for ordinary imports. The
                    // central-of-centrals imports pass their own overwrite flag instead.
                    locDb.zapiszKontrahenta(kontrahent, locKontrReplPola, locKonfigCentrala, false);
                    iloscKontrahentow++;
                    if (iloscKontrahentow % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + iloscKontrahentow + " kontrahentow");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                }
            } while (!czyOstatnia);
            locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu kontrahentów, zaimportowano: " + iloscKontrahentow);
        } catch (Throwable e) {
            // Every failure, including Errors, is rethrown as an Exception with the method name in
            // front of the message. The original is kept as the cause.
            throw new Exception("[importKontrahentow] " + e.getMessage(), e);
        }
    }

}
