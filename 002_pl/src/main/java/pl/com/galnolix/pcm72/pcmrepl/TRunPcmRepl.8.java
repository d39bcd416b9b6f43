package pl.com.galnolix.pcm72.pcmrepl;

import java.util.HashSet;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {

    private TPcmReplClientService locClientService = null;

    private TPcmDb locDb = null;

    private UdrTable locPolaKonfig = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    private UdrTable locDodatkiDoWynagrodzenia = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    private String locKonfigWysylki = "";

    private String locKonfigKurierzy = "";

    private String locKonfigWojewodztwa = "";

    private UdrTable locPowodyKorektyDok = null;

    private boolean locEksportAsortBazowych = false;

    private Pcm72KontrahentReplikowanePola locKontrReplPola
            = new Pcm72KontrahentReplikowanePola();

    private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();

    private boolean isOdczytaneKonfigCentrala = false;

    private Pcm72TowarReplikowanePola locTowReplPola = new Pcm72TowarReplikowanePola();

    private Pcm72Sklep locSklep = null;

    private Integer locSklepKontrId = null;

    private String locSpecjalneBlokadyWSklepie = null;

    private IDateTime nowyCzasEksportu = null;

    private IDateTime nowyCzasImportu = null;

    private IDateTime locCzasPrzerwanejSesji = null;

    private boolean istniejeWCentraliZmianaTylkoCen = false;

    private boolean istniejeWCentraliObslugaPartii = false;

    private boolean istniejeWCentraliObslugaKontLoj = false;

    private boolean istniejeWCentraliObslugaRODO = false;

    private boolean istniejeWCentraliObslugaPaneli = false;

    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU
            = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;

    private boolean czyPelnyImport = false;

    private HashSet<String> czyPelnySklepImport = new HashSet<String>();

    private boolean wystapilBladEksportuDokumentow = false;

    private long locSessionInterval = 60000;

    private boolean locEksportPlikowEdi = false;
    private boolean locImportPlikowEdi = false;

    private boolean locCzyAktualizacjaMagSklepu = false;

    private Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur locCzyImportWzorcowReceptur
            = Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur.NieZdefiniowana;

    private Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec locCzyImportWzorcowPrzesuniec
            = Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.NieZdefiniowana;

    private Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych locCzyImportWzorcowZbiorczych
            = Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych.NieZdefiniowana;

    private boolean locCzyImportDodatkowDoWynagrodzen = false;

    private IDateTime locOstBoData = null;

    private int locOstBoKolejnyWDniu = -1;

    private Integer locMaxSklepTowId = null;

    private Integer locMaxSklepKontrId = null;

    private Integer locMaxSklepDokId = null;

    private boolean locIsImportRegulPunktowych = false;

    private boolean locIsImportStarychRegulLojalnosciowych = false;

    private boolean locIsImportTekstowDokumentow = false;

    private boolean locIsImportTransakcjiStalychKlientow = false;

    private boolean locCzyImportRodzajowStrat = false;

    private IDateTime locMinDataDok = null;

    private Pcm72KonfigCentrala.AutomatyczneDokZmStVat locCzyAutoDokZmStVat
            = Pcm72KonfigCentrala.AutomatyczneDokZmStVat.Nie;

    private Pcm72KonfigCentrala.NadpisywanieDatyZmStVat locCzyNadpisywanieDatyZmStVat
            = Pcm72KonfigCentrala.NadpisywanieDatyZmStVat.Nigdy;

    private String locDataZmStVatZCentrali = "";

    private boolean locKasowacNrRej = false;

    private boolean locWymusicReplikacjeRegulPCL = false;

    private IDateTime odczytajStaryCzasEksportu() {

        // pobierz stare czasy eksportu wysłane do serwera
        IDateTime czasDok
                = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.DokumentEksport);
        // A stored year of 1800 marks an unset time and is treated like a missing one, so it never
        // wins the minimum below; the same rule applies to each of the five export times.
        if (czasDok != null && czasDok.getYear() == 1800) {
            czasDok = null;
        }
        IDateTime czasArt
                = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ArtykulEksport);
        if (czasArt != null && czasArt.getYear() == 1800) {
            czasArt = null;
        }
        IDateTime czasKontr
                = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentEksport);
        if (czasKontr != null && czasKontr.getYear() == 1800) {
            czasKontr = null;
        }
        IDateTime czasTow
                = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarEksport);
        if (czasTow != null && czasTow.getYear() == 1800) {
            czasTow = null;
        }
        IDateTime czasPar
                = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ParagonEksport);
        if (czasPar != null && czasPar.getYear() == 1800) {
            czasPar = null;
        }

        // deternimuj wartość nowego czasu eksportu
        IDateTime wynik = null;
        if (czasDok != null) {
            wynik = czasDok;
        }
        // Each step takes the candidate when nothing is chosen yet, otherwise keeps the smaller of
        // the two; the order of the steps does not change the result.
        if (wynik == null) {
            wynik = czasArt;
        } else if (czasArt != null && czasArt.compareTo(wynik) < 0) {
            wynik = czasArt;
        }
        if (wynik == null) {
            wynik = czasKontr;
        } else if (czasKontr != null && czasKontr.compareTo(wynik) < 0) {
            wynik = czasKontr;
        }
        if (wynik == null) {
            wynik = czasTow;
        } else if (czasTow != null && czasTow.compareTo(wynik) < 0) {
            wynik = czasTow;
        }
        if (wynik == null) {
            wynik = czasPar;
        } else if (czasPar != null && czasPar.compareTo(wynik) < 0) {
            wynik = czasPar;
        }

        return wynik;
    }

    private void wyslijTymczasowyCzasEksportu(IDateTime po) throws EStoreServerDsException {
        locClientService.sendTymczasowyCzasEksportu(po);
    }

    private void usunStareCzasyRepl() {
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.DokumentEksport);
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ArtykulEksport);
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentEksport);
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ParagonEksport);
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarEksport);
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.HarmWpisImport);
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentImport);
        locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarImport);
    }

    /**
     * When a document export failed, null is written in place of the document export time, so that
     * time does not move forward while the other export time does.
     */
    private void zapisNowychCzasowReplikacji() {
        locDb.zapiszCzasyReplikacji(nowyCzasImportu, nowyCzasEksportu,
                wystapilBladEksportuDokumentow ? null : nowyCzasEksportu);
    }

    /**
     * Sends the same times as the local save, with the same null for the document time after a
     * failed export, plus the full import flag, the last BO date and its sequence number in the
     * day, and the shops needing a full import.
     */
    private void exportNowychCzasowReplikacji() throws Exception {

        try {
            TBaseUdrTable pelnySklepImportUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRING);
            // An empty set still sends an empty table, never null.
            if (!czyPelnySklepImport.isEmpty()) {
                for (String idSklepu : czyPelnySklepImport) {
                    pelnySklepImportUdrTable.addElement(idSklepu);
                }
            }

            locClientService.sendCzasyReplikacjiZeSklepu(nowyCzasImportu, nowyCzasEksportu,
                    wystapilBladEksportuDokumentow ? null : nowyCzasEksportu,
                    czyPelnyImport, locOstBoData, locOstBoKolejnyWDniu,
                    pelnySklepImportUdrTable);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Either rule set can be null only if assigned so elsewhere; a null one is skipped, not
     * cleared in the database.
     */
    private void zapiszKonfiguracjeReplikowanychPol() throws Exception {
        if (locKontrReplPola != null) {
            locDb.zapiszRegulyPolKontr(locKontrReplPola);
        }

        if (locTowReplPola != null) {
            locDb.zapiszRegulyPolTow(locTowReplPola);
        }
    }

    /**
     * Reads the replication configuration from the server and overwrites only the fields that are
     * present. An absent field keeps its earlier value, except for the shop-level blocks and the
     * interrupted session time, which are reset to null. The method fails without CzasCentrali,
     * after every earlier field has already been applied.
     */
    private void importKonfiguracjiReplikacji() throws Exception {
        UdrStruct konfigRepl = locClientService.readKonfiguracjaReplikacji();

        if (konfigRepl.hasField("PolaKontr")) {
            locKontrReplPola = new Pcm72KontrahentReplikowanePola(
                    konfigRepl.getFieldStructValue("PolaKontr"));
        }

        if (konfigRepl.hasField("PolaKonfig")) {
            locPolaKonfig
                    = konfigRepl.getFieldTableValue("PolaKonfig");
        }

        if (konfigRepl.hasField("DodatkiDoWynagrodzenia")) {
            locDodatkiDoWynagrodzenia
                    = konfigRepl.getFieldTableValue("DodatkiDoWynagrodzenia");
        }

        if (konfigRepl.hasField("KonfigKurierzy")) {
            locKonfigKurierzy
                    = konfigRepl.getFieldStringValue("KonfigKurierzy");
        }

        if (konfigRepl.hasField("KonfigWysylki")) {
            locKonfigWysylki
                    = konfigRepl.getFieldStringValue("KonfigWysylki");
        }

        if (konfigRepl.hasField("PowodyKorektyDok")) {
            locPowodyKorektyDok
                    = konfigRepl.getFieldTableValue("PowodyKorektyDok");
        }

        if (konfigRepl.hasField("KonfigWojewodztwa")) {
            locKonfigWojewodztwa
                    = konfigRepl.getFieldStringValue("KonfigWojewodztwa");
        }

        if (konfigRepl.hasField("EksportNazwAsortBazowych")) {
            locEksportAsortBazowych
                    = konfigRepl.getFieldBooleanValue("EksportNazwAsortBazowych");
        }

        // The values taken from Centrala are read before Sklep, so the shop-level EDI flags below
        // take precedence over the central ones.
        if (konfigRepl.hasField("Centrala")) {
            locKonfigCentrala = new Pcm72KonfigCentrala(
                    konfigRepl.getFieldStructValue("Centrala"));

            isOdczytaneKonfigCentrala = true;
            // The interval arrives in seconds and is kept in milliseconds. Only 30 to 86400
            // seconds, up to one day, is accepted; anything else falls back to 60000 ms. Example:
            // 120 gives 120000 ms.
            int odstepPolaczen = locKonfigCentrala.getKlientOdstepPolaczen();
            //przelicznik dla sekund
            if (odstepPolaczen >= 30 && odstepPolaczen <= 86400) {
                // The 1000L multiplier makes the product a long.
                locSessionInterval = 1000L * (odstepPolaczen);
            } else {
                locSessionInterval = 60000;
            }
            locEksportPlikowEdi = locKonfigCentrala.czyPlikiEdiEksport();
            locImportPlikowEdi = locKonfigCentrala.czyPlikiEdiImport();
            locCzyAktualizacjaMagSklepu = locKonfigCentrala.czyAktualizacjaStanowMagWgSklepow();
            locCzyImportWzorcowReceptur = locKonfigCentrala.czyReplikacjaWzorcowReceptur();
            locCzyImportWzorcowPrzesuniec = locKonfigCentrala.czyReplikacjaWzorcowPrzesuniec();
            locCzyImportWzorcowZbiorczych = locKonfigCentrala.czyReplikacjaWzorcowZbiorczych();
            locIsImportRegulPunktowych = locKonfigCentrala.czyReplikacjaRegulPunktowych();
            // Old loyalty rules are imported only when all three central switches are on.
            locIsImportStarychRegulLojalnosciowych = locKonfigCentrala.czyRabatyLojalnoscioweWCentrali()
                    && locKonfigCentrala.czyModulDodPunktyLojal()
                    && locKonfigCentrala.czyRegulyRabatowe();

            locIsImportTekstowDokumentow = locKonfigCentrala.czyReplikacjaStalychTekstowDokumentow();
            locIsImportTransakcjiStalychKlientow
                    = locKonfigCentrala.czyReplikacjaTransakcjiStalychKlientow();
            locCzyImportRodzajowStrat = locKonfigCentrala.czyNarzucacSklepomStraty();

            String minDataDokStr = locKonfigCentrala.getReplikacjaOdDaty();

            // An empty string leaves the earlier minimum document date in place; it is not reset
            // to null.
            if (minDataDokStr.length() > 0) {
                // The date text must hold 17 digits, year through milliseconds, for example
                // 20240101000000000.
                locMinDataDok = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS", minDataDokStr);
            }

            locDataZmStVatZCentrali = locKonfigCentrala.getDataZmianyStawekVat();
            locCzyNadpisywanieDatyZmStVat = locKonfigCentrala.czyNadpisywanieWSklepieDatyZmStVat();
            locCzyAutoDokZmStVat = locKonfigCentrala.czyAutomatyczneDokZmianyStVat();

            locCzyImportDodatkowDoWynagrodzen = locKonfigCentrala.czyNarzucacDodatkiDoWynagrodzen();
        }

        if (konfigRepl.hasField("PolaTow")) {
            locTowReplPola = new Pcm72TowarReplikowanePola(
                    konfigRepl.getFieldStructValue("PolaTow"));
        }

        if (konfigRepl.hasField("Sklep")) {

            // wczytaj konfigurację obiektu sklep
            UdrStruct sklepUdrStruct = konfigRepl.getFieldStructValue("Sklep");

            // DanePodstawowe is read without a hasField check, so a Sklep struct must always carry
            // it.
            UdrStruct sklepDanePodstawowe = sklepUdrStruct.getFieldStructValue(
                    "DanePodstawowe");

            locSklep = new Pcm72Sklep(sklepDanePodstawowe);

            // Each EDI flag is overridden only when the shop struct holds it; otherwise the
            // central value, or the earlier one, stays.
            if (sklepUdrStruct.hasField("PlikiEdiEksport")) {
                locEksportPlikowEdi
                        = sklepUdrStruct.getFieldBooleanValue("PlikiEdiEksport");
            }

            if (sklepUdrStruct.hasField("PlikiEdiImport")) {
                locImportPlikowEdi
                        = sklepUdrStruct.getFieldBooleanValue("PlikiEdiImport");
            }

            if (sklepUdrStruct.hasField("SpecjalneBlokadyWSklepie")) {
                locSpecjalneBlokadyWSklepie
                        = sklepUdrStruct.getFieldStringValue("SpecjalneBlokadyWSklepie");
            } else {
                locSpecjalneBlokadyWSklepie = null;
            }
            if (sklepUdrStruct.hasField("CzasPrzerwanejSesji")) {
                locCzasPrzerwanejSesji = TDateTimeFactory.createDateTime(
                        sklepUdrStruct.getFieldDateValue("CzasPrzerwanejSesji"));

            } else {
                locCzasPrzerwanejSesji = null;
            }
        }

        // CzasCentrali is required: it becomes the new import time, and everything in this branch
        // depends on it.
        if (konfigRepl.hasField("CzasCentrali")) {
            nowyCzasImportu = TDateTimeFactory.createDateTime(
                    konfigRepl.getFieldDateValue("CzasCentrali"));

            if (konfigRepl.hasField("IstniejeZmianaTylkoCen")) {
                istniejeWCentraliZmianaTylkoCen
                        = konfigRepl.getFieldBooleanValue("IstniejeZmianaTylkoCen");
            }

            // The shop contractor id is cleared each time, so an id from an earlier run does not
            // survive when the restriction no longer applies.
            locSklepKontrId = null;

            // The restriction is read only once shop data is known, because resolving the
            // contractor needs the shop id and number. Without a shop, the earlier restriction
            // value stays.
            if (konfigRepl.hasField("OgraniczenieImportuDoTowCKU")
                    && locSklep != null) {
                int centralaImportTowCKU
                        = konfigRepl.getFieldIntegerValue("OgraniczenieImportuDoTowCKU");

                // 1 means no amounts, documents, goods or contractors; 2 means no amounts,
                // documents or goods; any other value turns the restriction off.
                if (centralaImportTowCKU == 1) {
                    locOgraniczenieImportuDoTowCKU
                            = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.BezKwotDokTowarowKontrahentow;
                } else if (centralaImportTowCKU == 2) {
                    locOgraniczenieImportuDoTowCKU
                            = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.BezKwotDokTowarow;
                } else {
                    locOgraniczenieImportuDoTowCKU
                            = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
                }

                // Only the fullest restriction needs the local contractor id that stands for this
                // shop.
                if (locOgraniczenieImportuDoTowCKU
                        == Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.BezKwotDokTowarowKontrahentow) {
                    locSklepKontrId
                            = locDb.odczytajKontrIdWgCentrKontrId(locSklep.getSklepId());

                    // If the central id has no local mapping, the shop is matched by its number;
                    // when neither lookup finds it, the id stays null.
                    if (locSklepKontrId == null) {
                        // brak powiązania z centralą - szukaj lokalnego sklepu po numerze
                        Pcm72Sklep sklep = locDb.czytajLokalnySklep(locSklep.getNrSklepu());

                        if (sklep != null) {
                            locSklepKontrId = sklep.getSklepId();
                        }
                    }
                }

            }

            if (konfigRepl.hasField("IstniejeObslugaPartii")) {
                istniejeWCentraliObslugaPartii
                        = konfigRepl.getFieldBooleanValue("IstniejeObslugaPartii");
            }

            if (konfigRepl.hasField("IstniejeObslugaPaneli")) {
                istniejeWCentraliObslugaPaneli
                        = konfigRepl.getFieldBooleanValue("IstniejeObslugaPaneli");
            }

            if (konfigRepl.hasField("IstniejeObslugaKontLoj")) {
                istniejeWCentraliObslugaKontLoj
                        = konfigRepl.getFieldBooleanValue("IstniejeObslugaKontLoj");
            }

            if (konfigRepl.hasField("IstniejeObslugaRODO")) {
                istniejeWCentraliObslugaRODO
                        = konfigRepl.getFieldBooleanValue("IstniejeObslugaRODO");
            }

            // The maximum ids are overwritten only when sent, so a missing field keeps the earlier
            // value rather than clearing it.
            if (konfigRepl.hasField("MaxSklepTowId")) {
                locMaxSklepTowId = konfigRepl.getFieldIntegerValue("MaxSklepTowId");
            }

            if (konfigRepl.hasField("MaxSklepKontrId")) {
                locMaxSklepKontrId = konfigRepl.getFieldIntegerValue("MaxSklepKontrId");
            }

            if (konfigRepl.hasField("MaxSklepDokId")) {
                locMaxSklepDokId = konfigRepl.getFieldIntegerValue("MaxSklepDokId");
            }

            if (konfigRepl.hasField("KasowacNrRej")) {
                locKasowacNrRej = konfigRepl.getFieldBooleanValue("KasowacNrRej");
            }

            if (konfigRepl.hasField("WymusicReplikacjeRegulPCL")) {
                locWymusicReplikacjeRegulPCL
                        = konfigRepl.getFieldBooleanValue("WymusicReplikacjeRegulPCL");
            }
        }
        else {
            throw new Exception("Brak pola CzasCentrali, kontynuacja replikacji niemożliwa");
        }
    }

}
