package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72GrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KonfigReplTypDok;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72RapWartPocz;
import pl.com.galnolix.pcm72db.Pcm72Rola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl
        implements
        Runnable {

    private IEventJournal locLog = null;
    private TPcmDb locDb = null;
    private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
    private boolean isOdczytaneKonfigCentrala = false;
    private Pcm72TowarReplikowanePola locTowReplPola = new Pcm72TowarReplikowanePola();
    private Pcm72KonfigReplTypDok locKonfReplTypDok = null;
    private Pcm72Sklep locSklep = null;
    private boolean locCentrNaModemachPelnyEksportWykazow = false;
    private IDateTime locPoczEksportuDok = null;
    private IDateTime nowyCzasEksportu = null;
    private boolean istniejeWCentraliZmianaTylkoCen = false;
    private boolean istniejeWCentraliObslugaPartii = false;
    private boolean istniejeWCentraliObslugaKontLoj = false;
    private boolean istniejeWCentraliObslugaRODO = false;
    private boolean istniejeWCentraliObslugaPaneli = false;    
    private boolean locIsImportRegulPunktowych = false;
    private boolean locIsImportStarychRegulLojalnosciowych = false;
    private boolean locIsImportTekstowDokumentow = false;
    private boolean locIsImportTransakcjiStalychKlientow = false;
    private boolean locCzyImportRodzajowStrat = false;
    private boolean locWymusicReplikacjeRegulPCL = false;    
    private String locMsgDesc = "";
    private boolean locEksportJakCentralaNaModemach = false;

    /**
     * import Centrala-> sklep
     */
    private void exchangeSklepCentrala(boolean zakonczPoWymianie
    ) throws Throwable {

        locLog.logEvent(Level.INFO, locMsgDesc + "Wymiana danych Sklep - Centrala");
        
        importWalut();
        importKrajow();

        if (locKonfigCentrala.czyNarzucacBankiIKontaBankowe()) {
            importBankow();
            importKontBankowych();
            if (locKonfigCentrala.czyNarzucacProwizjeIOdsetki()) {
                importOplat();
            }
        }

        // RODO consents and person types are imported before contractors; the consent states are
        // imported after them.
        if (locDb.czyJestObslugaRODO()&& istniejeWCentraliObslugaRODO) {
            importZgoda();
            importTypOs();
        }

        importKontrahentow();

        // Loyalty accounts are imported only when both this database and the central office
        // support them; if only the central office does, the older point scheme is imported
        // instead.
        if(locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj){
            importKontoLoj();
        }else if(!locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj){
            importStarePktLoj();
        }

        if (Pcm72NrRej.isExistsTable()) {
            importNrRej();
        }

        if (locDb.czyJestObslugaRODO()&& istniejeWCentraliObslugaRODO) {
            importStanZgody();
        }

        // Assortments are imported only for the two "find assortment or add missing" modes; any
        // other value skips them.
        switch (locKonfigCentrala.czyReplikacjaAsortymentowNaSklepy()) {
            case NoweTowaryZnajdzAsortymentLubDodajBrakujacy:
            case WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy:
                importAsortymentow();
                break;
        }

        if (locKonfigCentrala.czyNarzucacJmNaSklepy()) {
            importJednMiary();
        }

        importStawekVat();
        importFormPlatnosciPcm();

        if (locKonfigCentrala.czyReplikacjaFormPlatnosciPos7NaSklepy()) {
            importFormPlatnosciPos7();
        }

        importFormatowKodowWazonych();
        importParametrow();
        importKategorii();
        
        if (locDb.czyJestObslugaPartii() && locTowReplPola.czyProfilPartii() != Pcm72TowarReplikowanePola.W_SKLEPIE) {
            importProfiliPartii();
        }
        
        if (locKonfigCentrala.czyNarzucacArtykulyNaSklepy()) {
            importArtykulow();
        }
        
        if (Pcm72GrupaAkcyzowa.isExistsTable()) {
            importGrupaAkcyzowa();
        }

        if(locCzyImportRodzajowStrat){
            importRodzajowStrat();
        }
        
        // Full goods data comes after units, VAT rates, categories, articles and excise groups,
        // which the goods can refer to.
        importTowarowPelneDane();
        
        if (istniejeWCentraliZmianaTylkoCen) {
            importTowarowTylkoCeny();
        }

        importKorektTowarow();
        importKorektKontrahentow();

        if (locDb.isFieldKontrahentOsoba()) {
            importKorektOsobaKontrahentow();
        }

        importHarmonogramowZmianCen();

        if (locIsImportStarychRegulLojalnosciowych) {
            importRegulRabatowych();
        }
        
        // New discount rules come in with loyalty account support on both sides, or whenever PCL
        // rule replication is forced.
        if ((locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj) ||
             locWymusicReplikacjeRegulPCL) {
            importNowychRegulRabatowych();
        }

        // Point rules are imported only when neither side handles loyalty accounts and the
        // point-rule import flag is set, so they never come in together with the new rules.
        if (!locDb.czyJestObslugaKontLoj() && !istniejeWCentraliObslugaKontLoj && locIsImportRegulPunktowych) {
            importRegulPunktowych();
        }
        
        importTekstowReklamacji();

        if (locIsImportTekstowDokumentow) {
            importTekstowDokumentow();
        }

        importReklamacji();

        if (locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj){
            importRola();
        }

        boolean narzucacUzytkownikow = false;
        boolean narzucacIkonyPaska = false;

        // Users and toolbar icons are imposed only when the central office handles loyalty
        // accounts. A shop role of 1 counts as franchise and 0 as own; a null role matches only
        // the all-shops setting.
        if (istniejeWCentraliObslugaKontLoj) {
            if( locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() ==
                Pcm72KonfigCentrala.NarzucacRole.Tak_NaWszystkieSklepy ){
                narzucacUzytkownikow = true;
            }else if( locSklep.getRola() != null && 
                      locSklep.getRola() == 1 &&
                      locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() ==
                      Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyFranszyzowe) {
                narzucacUzytkownikow = true;
            }else if( locSklep.getRola() != null &&
                      locSklep.getRola() == 0 &&
                      locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() ==
                      Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyWlasne) {
                narzucacUzytkownikow = true;
            }

            if(locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() ==
                Pcm72KonfigCentrala.NarzucacRole.Tak_NaWszystkieSklepy ){
                narzucacIkonyPaska = true;
            }else if(locSklep.getRola() != null &&
                     locSklep.getRola() == 1 &&
                     locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() ==
                     Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyFranszyzowe) {
                narzucacIkonyPaska = true;
            }else if(locSklep.getRola() != null &&
                     locSklep.getRola() == 0 &&
                     locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() ==
                     Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyWlasne) {
                narzucacIkonyPaska = true;
            }

            // Panels are imported only together with imposed users, and only when the panel table
            // exists and the central office handles panels.
            if (narzucacUzytkownikow) {
                importUzytkownikow(narzucacIkonyPaska);
                if (locDb.isTablicaPanel() && istniejeWCentraliObslugaPaneli) {
                    importPaneli();
                }
            }
        }

        locDb.sprawdzCzyBazaPusta();

        importSkladnikowZestawow();
        importSzablonowMenu();
        importWzorcowReceptur();
        importRozliczenCentralnych();
        importCentralnychWyciagowBankowych();
        importKontraktow();

        if (locIsImportTransakcjiStalychKlientow) {
            importParagonow();
        }

        Thread.sleep(100);

        sprawdzCzyWstrzymacReplikacje();
        // po 100 ms odczytujemy i zapamiętujemy czas bieżący
        nowyCzasEksportu = locDb.odczytajCzasBiezacy();

        locLog.logEvent(Level.INFO, locMsgDesc + String.format("Nowy czas eksportu = %s", nowyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS")));

        // The stored export time is sent only after a second 100 ms pause, so it trails the last
        // import by a gap the clock resolution cannot merge.
        Thread.sleep(100);
        wyslijTymczasowyCzasEksportu(nowyCzasEksportu);

        // On this path nothing is exported to the central office; saved central parameters and the
        // end-of-exchange step still run, and the price-change and VAT-change steps are skipped.
        if (zakonczPoWymianie) {
            if (isOdczytaneKonfigCentrala) {
                zapiszParametryZCentrali(locKonfigCentrala);
            }
            naZakonczenieEksportuSklepCentrala();
            return;
        }
        // The central-office-over-modems export is used only when the flag is set, the database is
        // a modem central office or a back office, and shops are set up as warehouses; every other
        // case falls back to the shop export.
        if (locEksportJakCentralaNaModemach) {
            if ((locDb.czyCentralaNaModemach() || locDb.czyPcPos7Zaplecze()) 
                && locDb.czySaSklepyNaMagazyny()) {
                exportCentralaNaModemachDoCentrali();
            } else {
                exportSklepDoCentrali();
            }
        } else {
            exportSklepDoCentrali();
        }
        // Imported again after the export, but only while no goods are linked yet; the export may
        // have created the links that these corrections need.
        if (locDb.ileTowarowPowiazanych().intValue() == 0) {
            importKorektTowarow();
        }
        // Same rule for contractors: run again only when the contractor link count is still zero.
        if (locDb.ileKontrahentowPowiazanych().intValue() == 0) {
            importKorektKontrahentow();
        }

        // zapamietujemy parametry z centrali, które mogą się przydać
        if (isOdczytaneKonfigCentrala) {
            zapiszParametryZCentrali(locKonfigCentrala);
        }

        // Failures while creating price changes or VAT-change documents are logged and do not stop
        // the exchange, so naZakonczenieEksportuSklepCentrala still runs.
        try {
            if (locKonfigCentrala.czyPrzecenyNaSklepach() != Pcm72KonfigCentrala.PrzecenyNaSklepach.Brak) {
                tworzeniePrzecen(locKonfigCentrala.czyPrzecenyNaSklepach());
            }
            if (locKonfigCentrala.czyAutomatyczneDokZmianyStVat() != Pcm72KonfigCentrala.AutomatyczneDokZmStVat.Nie) {
                tworzenieDokZmianStVat();
            }
        } catch (Throwable e) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + "Blad podczas tworzenia przecen: " + e.getMessage(), e);
        }
        naZakonczenieEksportuSklepCentrala();
    }

    /**
     * export Sklep-->Centrala
     */
    private void exportSklepDoCentrali() throws Exception {
        exportMagazynowZeSklepu();

        if (Pcm72Rola.isExistsTable()) {
            exportRolaZeSklepu();
        }

        exportUzytkownikowZeSklepu();

        if(locDb.isTablicaPanel() && istniejeWCentraliObslugaPaneli){
            exportPanelZeSklepu();
        }

        exportWalutZeSklepu();
        exportBankowZeSklepu();
        exportOplataZeSklepu();
        exportKasZeSklepu();
        exportFormPlatnosciPos7ZeSklepu();
        exportArtykulowZeSklepu();

        if (Pcm72GrupaAkcyzowa.isExistsTable()) {
            exportGrupaAkcyzowaZeSklepu();
        }

        // Only the all-goods mode sends assortments to the central office.
        switch (locKonfigCentrala.czyReplikacjaAsortymentowDoCentrali()) {
            case WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy:
                exportAsortymentowZeSklepu();
                break;
        }

        if (locDb.czyJestObslugaRODO()&& istniejeWCentraliObslugaRODO) {
            exportZgodaZeSklepu();
            exportTypOsZeSklepu();
        }

        exportKontrahentowZeSklepu();

        if(locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj){
            exportKontoLojZeSklepu();
        }

        if (Pcm72NrRej.isExistsTable()) {
            exportNrRejZeSklepu();
        }

        if (locDb.czyJestObslugaRODO()&& istniejeWCentraliObslugaRODO) {
            exportZdarzOsZeSklepu();
        }

        exportTowarowZeSklepuPelneDane();
        exportTowarowZeSklepuTylkoIstw();
        if (locDb.isIstniejeZmianaTylkoCen()) {
            exportTowarowZeSklepuTylkoCeny();
        }
        exportSkladnikWzorcaZeSklepu();
        exportDostawcowZeSklepu();

        if (locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj) {
            exportNowaRegulaRabatowaZeSklepu();
        }

        sprawdzCzyWstrzymacReplikacje();

        // czas rozpoczęcia eksportu dokumentów
        locPoczEksportuDok = TDateTimeFactory.createDateTime();

        exportDokumentowZeSklepu();
        sprawdzCzyWstrzymacReplikacje();
        exportParagonowZeSklepu();
        if (Pcm72RapWartPocz.isExistsTable()) {
            exportRapWartPoczZeSklepu();
        }

        // Batch stock, batch repair and settlement days go out only when both sides handle
        // batches. With type filtering on, each of them is sent only when limits apply to
        // financial documents alone.
        if (locDb.czyJestObslugaPartii() && istniejeWCentraliObslugaPartii) {
            sprawdzCzyWstrzymacReplikacje();
            if (locKonfReplTypDok.czyWlaczone()) {
                if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {
                    exportPrtMagZeSklepu();
                }
            } else {
                exportPrtMagZeSklepu();
            }

            sprawdzCzyWstrzymacReplikacje();
            if (locKonfReplTypDok.czyWlaczone()) {
                if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {
                    // Batch repair also needs czyNaprawiacTerazPrtMag to agree at this moment.
                    if(czyNaprawiacTerazPrtMag())
                        exportNaprawaPrtMagZeSklepu();
                }
            } else {
                if(czyNaprawiacTerazPrtMag())
                    exportNaprawaPrtMagZeSklepu();
            }

            sprawdzCzyWstrzymacReplikacje();
            if (locKonfReplTypDok.czyWlaczone()) {
                if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {
                    exportDzienRozlZeSklepu();
                }
            } else {
                exportDzienRozlZeSklepu();
            }
        }
    }

    /**
     * export Centrala na modemach-->Centrala
     */
    private void exportCentralaNaModemachDoCentrali() throws Throwable {
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport danych Centrala na modemach - Centrala");

        // Reset on every run, so a full list export is never carried over from an earlier pass.
        locCentrNaModemachPelnyEksportWykazow = false;

        exportCentrNaModemachSklepowZeSklepu();
        exportCentrNaModemachMagazynowZeSklepu();

        if (Pcm72Rola.isExistsTable()) {
            exportCentrNaModemachRolaZeSklepu();
        }

        exportCentrNaModemachUzytkownikowZeSklepu();
        exportCentrNaModemachWalutZeSklepu();
        exportCentrNaModemachKasZeSklepu();
        exportCentrNaModemachArtykulowZeSklepu();
        exportCentrNaModemachKontrahentowZeSklepu();

        if(locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj){
            exportCentrNaModemachKontoLojZeSklepu();
        }
        exportCentrNaModemachTowarowZeSklepuPelneDane();
        exportCentrNaModemachDostawcowZeSklepu();
        exportCentrNaModemachDokumentowZeSklepu();
        // Batch stock and settlement days follow the same filtering rule as in the shop export.
        if (locKonfReplTypDok.czyWlaczone()) {
            if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {
                exportCentrNaModemachPrtMagZeSklepu();
            }
        } else {
            exportCentrNaModemachPrtMagZeSklepu();
        }
        // 21 - typ dokumentu paragonów
        if (locKonfReplTypDok.czyReplikowacTypDok(21)) {
            exportCentrNaModemachParagonowZeSklepu();
        }
        if (locKonfReplTypDok.czyWlaczone()) {
            if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {
                exportCentrNaModemachDzienRozlZeSklepu();
            }
        } else {
            exportCentrNaModemachDzienRozlZeSklepu();
        }
    }

}
