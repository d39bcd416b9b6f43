package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KonfigReplTypDok;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72Rola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepRola;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.pcm72db.Pcm72GrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72RapWartPocz;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.pcm72.kkserwer.TKkSerwerClient;
import pl.com.galnolix.pcm72.kkserwer.TPolaEtykietkiTowaru;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72KontoBankowe;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.pcm72db.Pcm72DzienRozl;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.CzyFranszyzaMniejDanych;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.NadpisywanieDatyZmStVat;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.NarzucacRole;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.Pcm72HarmWpis;
import pl.com.galnolix.pcm72db.Pcm72Wzorzec;
import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;
import java.io.File;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.pcm72db.Pcm72SklepDzienRozl;

/**
 * Replication worker for one store database: run() either performs a single restore session or
 * loops sessions until requestStop() is called or the thread is interrupted.
 */
class TRunPcmRepl implements Runnable {

    public static enum TypPelnegoOdtwarzaniaBazySklepu {
        Brak,
        Pelne,
        Pelne_Przyrostowe
    }
    
    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    
    private UdrTable locPolaKonfig = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    private UdrTable locDodatkiDoWynagrodzenia = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    private String locKonfigWysylki = "";
    private String locKonfigKurierzy = "";
    private String locKonfigWojewodztwa = "";
    
    private UdrTable locPowodyKorektyDok = null;
    
    private boolean locEksportAsortBazowych = false;
    
    private Pcm72KontrahentReplikowanePola locKontrReplPola = new Pcm72KontrahentReplikowanePola();
    private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
    private boolean isOdczytaneKonfigCentrala = false;
    private Pcm72TowarReplikowanePola locTowReplPola = new Pcm72TowarReplikowanePola();
    private Pcm72KonfigReplTypDok locKonfReplTypDok = null;
    
    private Pcm72Sklep locSklep = null;
    
    private boolean locCentrNaModemachPelnyEksportWykazow = false;
    private Integer locSklepKontrId = null;
    private String locSpecjalneBlokadyWSklepie = null;
    
    /**
     * Start time of the document export.
     */
    private IDateTime locPoczEksportuDok  = null;// czas poczatka eksportu dokumentow
            
    private IDateTime nowyCzasEksportu = null;
    /**
     * Set only after an export reaches its end, so a failed or partial export leaves the previous
     * value as the starting point.
     */
    private IDateTime obecnyCzasEksportu = null; // czas z ostatniego udanego eksportu 'do' konca (ok.).  Nie czas poczatku ani konca eksportu, ktory moze byc nie udany!

    private IDateTime nowyCzasImportu = null;
    private IDateTime obecnyCzasImportu = null;
    
    private IDateTime locCzasPrzerwanejSesji = null;
    
    private boolean istniejeWCentraliZmianaTylkoCen = false;
    private boolean istniejeWCentraliObslugaPartii = false;
    private boolean istniejeWCentraliObslugaKontLoj = false;
    private boolean istniejeWCentraliObslugaRODO = false;
    private boolean istniejeWCentraliObslugaPaneli = false;
    
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
    
    private boolean czyPelnyImport = false;
    private HashSet<String> czyPelnySklepImport = new HashSet<>();
    
    private boolean usunStaryCzasEksportu = false;
    private boolean usunStaryCzasImportu = false;
    
    // true -> wystapilo przerwanie eksportu dokumentow 
    private boolean wystapilBladEksportuDokumentow = false;
    
    /**
     * Pause between sessions in milliseconds: 60*1000 = 60000, one minute, measured from the end
     * of a session.
     */
    private long locSessionInterval = 60*1000;

    private boolean locEksportPlikowEdi = false;
    private boolean locImportPlikowEdi = false;
    private boolean locEksportPlikowObcych = false;
    private boolean locImportPlikowObcych = false;
    private boolean locCzyAktualizacjaMagSklepu = false;
    private IDateTime locOstAktualizacjaMagSklepu = null;
    private IDateTime locOstNaprawaPrtMag = null;
    private Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur locCzyImportWzorcowReceptur = Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur.NieZdefiniowana;
    private Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec locCzyImportWzorcowPrzesuniec = Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.NieZdefiniowana;
    private Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych locCzyImportWzorcowZbiorczych = Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych.NieZdefiniowana;
    private boolean locCzyImportDodatkowDoWynagrodzen = false;
    private IDateTime locOstImportWzorcowReceptur = null;
    private IDateTime locOstBoData = null;
    private int locOstBoKolejnyWDniu = -1;
    private Integer locMaxSklepTowId = null;
    private Integer locMaxSklepKontrId = null;
    private Integer locMaxSklepDokId = null;
    private IDateTime locLastBeforeConnect = null;
    private boolean locCzyOstatnioWlaczonyImportWzorcow = true;
    private boolean locIsImportRegulPunktowych = false;
    private boolean locIsImportStarychRegulLojalnosciowych = false;
    
    private boolean locIsImportTekstowDokumentow = false;
    
    private boolean locIsImportTransakcjiStalychKlientow = false;
    
    private String locUpgradeDir = "";    
    private TypPelnegoOdtwarzaniaBazySklepu locCzyPelneOdtworzenieBazySklepu = TypPelnegoOdtwarzaniaBazySklepu.Brak;
    private boolean locCzyPrzywrocicPowiazania = false;
    private boolean locCzyImportRodzajowStrat = false;
    private IDateTime locMinDataDok = null;
    private Pcm72KonfigCentrala.AutomatyczneDokZmStVat locCzyAutoDokZmStVat = Pcm72KonfigCentrala.AutomatyczneDokZmStVat.Nie;
    private Pcm72KonfigCentrala.NadpisywanieDatyZmStVat locCzyNadpisywanieDatyZmStVat = Pcm72KonfigCentrala.NadpisywanieDatyZmStVat.Nigdy;
    private String locDataZmStVatZCentrali = "";
    
    private boolean locKasowacNrRej = false;
    
    // wymuszenie replikacji regul przez centrale
    private boolean locWymusicReplikacjeRegulPCL = false;
    
    private String locMsgDesc = "";
    
    private boolean locBezPowiazanCentralnych = false;
    
    private boolean locEksportJakCentralaNaModemach = false;
    
    public void setMsgDesc(String aMsgDesc) {
        locMsgDesc = aMsgDesc;
    }
    
    private boolean locIsStop = false;

    private String locDrukarkaIp = ""; // adres ip drukarki drukującej etykiety 
    private String locKKSPath = "";
    private int locDrukarkaPort = 0;
    private int locIleEtykiet = 1;
    
    private boolean locNieDrukujBezStanu = false;  // Dodatkowe ograniczenia do drukowania etykiet
    private boolean locNieDrukujBezCeny = false;
    
    private int locUzIdDlaPrzecen = 0;
    
    private ArrayList<TZaktTowar> listaZaktTow = new ArrayList<>();

    private ArrayList<Pcm72Sklep> locSklepy = new ArrayList<>();
    private ArrayList<Pcm72Sklep> locSklepyBrak = new ArrayList<>();

    private ArrayList<Integer> locIdSklepowDoPrzywrocenia = new ArrayList<>();
    
    /**
     * Number of document line items sent in one pack.
     */
    private static final int POZDOK_PACK_SIZE = 250;
    
    private IDateTime locOstSprNaliczaniePunktow = null;
    
    private synchronized void setLastBeforeConnect(IDateTime date) {
        this.locLastBeforeConnect = date;
    }

    /**
     * Returns a duplicate so callers on other threads cannot change the stored time; null until
     * setLastBeforeConnect has been called with a value.
     */
    public synchronized IDateTime getLastTimeBeforeConnect() {
        if(locLastBeforeConnect != null) {
            return locLastBeforeConnect.duplicate();
        } else {
            return null;
        }
    }
    
    public boolean isSendReceiveTimeout() {
        return locClientService.isSendReceiveTimeout();
    }
    
    void setBezPowiazanCentralnych(boolean locBezPowiazanCentralnych) {
        this.locBezPowiazanCentralnych = locBezPowiazanCentralnych;
    }

    void setEksportJakCentralaNaModemach(boolean locEksportJakCentralaNaModemach) {
        this.locEksportJakCentralaNaModemach = locEksportJakCentralaNaModemach;
    }
    
    TRunPcmRepl(IEventJournal aLog, TPcmReplClientService aClientService, TPcmDb aDb, String aUpgradeDir, TypPelnegoOdtwarzaniaBazySklepu czyPelneOdtworzenieBazySklepu, boolean czyPrzywrocicPowiazania) {
        locLog = aLog;
        locDb = aDb;
        locClientService = aClientService;
        locUpgradeDir = aUpgradeDir;
        locCzyPelneOdtworzenieBazySklepu = czyPelneOdtworzenieBazySklepu;
        this.locCzyPrzywrocicPowiazania = czyPrzywrocicPowiazania;
    }

    /**
     * Only sets the flag; the run loop checks it once per second and between sessions.
     */
    public synchronized void requestStop() {
        locIsStop = true;
    }
    
    synchronized boolean isStopRequested() {
        return locIsStop;
    }
    
    @Override
    public void run() {
        // A restore mode (anything but Brak) runs exactly one session and returns without entering
        // the loop, so requestStop() has no effect on it.
        if (czyPelnePrzywracanieBazySklepu() != TypPelnegoOdtwarzaniaBazySklepu.Brak) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[TRunPcmRepl.run] - przywracanie bazy sklepu");    
            executeDataExchangeSession();
        } else {
            // Zero makes the first loop pass start a session immediately.
            long nextSessionAt = 0;
            locLog.logEvent(Level.INFO, locMsgDesc + "[TRunPcmRepl.run] - start petli");
            while (true) {
                if (isStopRequested()) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "[TRunPcmRepl.run] - stop requested");
                    break;
                }
                // The next start is counted from the end of the previous session, so a session
                // that runs longer than locSessionInterval is followed by the next one about a
                // second later, never overlapping it.
                if (System.currentTimeMillis() > nextSessionAt) {
                    
                    executeDataExchangeSession();
                    
                    nextSessionAt = System.currentTimeMillis()+locSessionInterval;
                }
                try {
                    // The one second sleep bounds how long a stop request waits before it is
                    // noticed when no session is running; a running session is not cut short by
                    // it.
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "[TRunPcmRepl.run] - InterruptedException", ex);
                    break;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "[TRunPcmRepl.run] - koniec petli");
        }
    }

    /**
     * Session for a central office feeding a central-of-centrals: first imports from it the data
     * groups enabled in the configuration, then exports this database's data.
     */
    private void exchangeCentralaCentral() throws Throwable {
        if(locKonfigCentrala.czyCCAktualizacjaTowarow())
            importCentralaCentralTowarow(false);
        if(locKonfigCentrala.czyCCAktualizacjaKontrahentow())
            importCentralaCentralKontrahentow(false);
        if(locKonfigCentrala.czyCCAktualizacjaKontraktow())
            importCentralaCentralKontraktow(false);
        if(locKonfigCentrala.czyCCAktualizacjaHzc())
            importCentralaCentralHarmonogramowZmianCen(false);
        
        // The short pauses around reading the database clock keep the new export time apart from
        // the imports just finished and from changes saved right after it.
        locLog.logEvent(Level.INFO, locMsgDesc + "Wymiana danych Centrala - Centrala central");
        Thread.sleep(100);
        nowyCzasEksportu = locDb.odczytajCzasBiezacy();
        locLog.logEvent(Level.INFO, locMsgDesc + String.format("Nowy czas eksportu = %s", nowyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS")));    
        Thread.sleep(100);
        // The new export time is sent as provisional before any data goes out; it is only
        // finalized by naZakonczenieEksportuCentralaCentral, so an exception in the middle skips
        // that final step.
        wyslijTymczasowyCzasEksportu(nowyCzasEksportu);
        
        // Stores, warehouses, roles, users, currencies and cash registers go before articles,
        // contractors, goods and documents, which may refer to them.
        exportSklepowZeSklepu();
        exportSklepMagazynowZeSklepu();
        // Roles are exported only if their table exists in this database.
        if (Pcm72SklepRola.isExistsTable()) {
            exportSklepRolaZeSklepu();
        }
        exportSklepUzytkownikowZeSklepu();
        exportSklepWalutZeSklepu();
        exportSklepKasZeSklepu();
        exportSklepArtykulowZeSklepu();
        exportSklepKontrahentowZeSklepu();
        // Loyalty accounts go only when both this database and the central office support them.
        if (locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj) exportSklepKontoLojZeSklepu();
    if(Pcm72NrRej.isExistsTable())   exportSklepNrRejZeSklepuZwykly();  
        // Goods are always exported here with full data.
        exportSklepTowarowZeSklepuPelneDane();
        exportSklepDostawcowZeSklepu();
        exportSklepDokumentowZeSklepu();
        // Warehouse batches are skipped only when document-type replication is enabled and its
        // limits are not restricted to financial documents; with it disabled they always go.
        if (locKonfReplTypDok.czyWlaczone()) {
            if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {              
                exportSklepPrtMagZeSklepu();
            }
        } else {
            exportSklepPrtMagZeSklepu();
        }
        // Receipts go only when document type 21 is enabled for replication.
        if (locKonfReplTypDok.czyReplikowacTypDok(21)) {    
            exportSklepParagonowZeSklepu();
        }
        // Settlement days follow the same rule as warehouse batches above.
        if (locKonfReplTypDok.czyWlaczone()) {
            if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {              
                exportSklepDzienRozlZeSklepu();
            }
        } else {
            exportSklepDzienRozlZeSklepu();
        }
        
        naZakonczenieEksportuCentralaCentral();
    }
 
    /**
     * Same order of steps as exchangeCentralaCentral for a central office working over modems,
     * using the modem export variants and passing true to the imports.
     */
    private void exchangeCentralaNaModemachCentralaCentral() throws Throwable {
        locLog.logEvent(Level.INFO, locMsgDesc + "Wymiana danych Centrala na modemach - Centrala central");
        if(locKonfigCentrala.czyCCAktualizacjaTowarow())
            importCentralaCentralTowarow(true);
        if(locKonfigCentrala.czyCCAktualizacjaKontrahentow())
            importCentralaCentralKontrahentow(true);
        if(locKonfigCentrala.czyCCAktualizacjaKontraktow())
            importCentralaCentralKontraktow(true);
        if(locKonfigCentrala.czyCCAktualizacjaHzc())
            importCentralaCentralHarmonogramowZmianCen(true);

        // The export time is read and sent as provisional before the exports, as in
        // exchangeCentralaCentral; an exception before the final step leaves it unconfirmed.
        Thread.sleep(100);
        nowyCzasEksportu = locDb.odczytajCzasBiezacy();
        locLog.logEvent(Level.INFO, locMsgDesc + String.format("Nowy czas eksportu = %s", nowyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS")));    
        Thread.sleep(100);
        wyslijTymczasowyCzasEksportu(nowyCzasEksportu);
        
        
        exportCentrNaModemachSklepowZeSklepu();
        exportCentrNaModemachMagazynowZeSklepu();
        // This path checks for Pcm72Rola where exchangeCentralaCentral checks for Pcm72SklepRola.
        if (Pcm72Rola.isExistsTable()) {
        exportCentrNaModemachRolaZeSklepu();
        }
        exportCentrNaModemachUzytkownikowZeSklepu();
        exportCentrNaModemachWalutZeSklepu();
        exportCentrNaModemachKasZeSklepu();
        exportCentrNaModemachArtykulowZeSklepu();
        exportCentrNaModemachKontrahentowZeSklepu();
        if (locDb.czyJestObslugaKontLoj() && istniejeWCentraliObslugaKontLoj) exportCentrNaModemachKontoLojZeSklepu();
        // No registration number export is done on this path, and goods go with full data.
        exportCentrNaModemachTowarowZeSklepuPelneDane();
        exportCentrNaModemachDostawcowZeSklepu();
        exportCentrNaModemachDokumentowZeSklepu();
        // Batch, receipt and settlement-day exports depend on the document-type configuration in
        // the same way as in exchangeCentralaCentral.
        if (locKonfReplTypDok.czyWlaczone()) {
            if (locKonfReplTypDok.czyOgraniczeniaTylkoNaDokFinansowe()) {              
                exportCentrNaModemachPrtMagZeSklepu();
            }
        } else {
            exportCentrNaModemachPrtMagZeSklepu();
        }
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
        
        naZakonczenieEksportuCentralaCentral();
    }
    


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
                      locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy &&
                      locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() ==
                      Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyFranszyzowe) {
                narzucacUzytkownikow = true;
            }else if( locSklep.getRola() != null &&
                      locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny &&
                      locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() ==
                      Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyWlasne) {
                narzucacUzytkownikow = true;
            }

            if(locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() ==
                Pcm72KonfigCentrala.NarzucacRole.Tak_NaWszystkieSklepy ){
                narzucacIkonyPaska = true;
            }else if(locSklep.getRola() != null &&
                     locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy &&
                     locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() ==
                     Pcm72KonfigCentrala.NarzucacRole.Tak_TylkoNaSklepyFranszyzowe) {
                narzucacIkonyPaska = true;
            }else if(locSklep.getRola() != null &&
                     locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny &&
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

	private class TUpgradeInfo {

		boolean importOk;
		String fileName;

		public TUpgradeInfo() {

			this.importOk = false;
			this.fileName = "";
		}

		public TUpgradeInfo(boolean importOk, String fileName) {

			this.importOk = importOk;
			this.fileName = fileName;
		}
	}

	private class TZaktTowarComp implements Comparator<TZaktTowar> {

		@Override
		public int compare(TZaktTowar a, TZaktTowar b) {

			return a.nazwa.compareToIgnoreCase(b.nazwa);
		}
	}

	static class TStanTowaru {

		int magId;
		INumber cenaMag;
		INumber stanMag;
	}

	private void executeDataExchangeSession() {

		try {
			locDb.connect();
			locDb.startSesji();

			locImportPlikowObcych = locDb.isImportPlikowObcych();
			locEksportPlikowObcych = locDb.isEksportPlikowObcych();
			locKonfReplTypDok = locDb.getKonfReplTypDok();

			UdrStruct daneSklepu = locDb.czytajDaneSklepu();
			int nrSklepu = 0;

			if (daneSklepu.hasField("NrSklepu")) {
				nrSklepu = Integer.parseInt(daneSklepu.getFieldStringValue("NrSklepu"));
			}

			String nrSeryjny = daneSklepu.getFieldStringValue("NrSeryjny");
			listaZaktTow = new ArrayList<TZaktTowar>();
			locOstBoData = null;
			locOstBoKolejnyWDniu = -1;

			UdrStruct najnowszeBo = locDb.czytajNajnowszeBO();

			if (najnowszeBo != null) {
				locOstBoData = TDateTimeFactory.createDateTime(najnowszeBo.getFieldDateValue("Data"));
				locOstBoKolejnyWDniu = najnowszeBo.getFieldIntegerValue("KolejnyWDniu");
			}

			// błąd głównej części sesji jest rzucany dopiero po wymianie plików i wydruku etykiet
			Throwable bladSesji = null;

			try {
				locLog.logEvent(Level.INFO, locMsgDesc + "Sesja importu - start");
				locLog.logEvent(Level.INFO, locMsgDesc + "JPcmRepl wersja: " + TPcmReplAppClient.getApplicationVersion().toStringFormatted());
				// The time is set just before connecting and cleared only after connect returns,
				// so a connect that throws leaves it set.
				setLastBeforeConnect(TDateTimeFactory.createDateTime());
				locClientService.connect();
				setLastBeforeConnect(null);
				locLog.logEvent(Level.INFO, locMsgDesc + "Serwer wersja: " + locClientService.getServerVersion().toStringFormatted());

				// A version equal to the null version means the server version is unknown, so no
				// connection info is saved.
				if (locClientService.getConnectionStatus() && (locClientService.getServerVersion().compareTo(TAppVersionFactory.createNullAppVersion()) != 0)) {
					locDb.zapiszInfoPolaczeniaSklepu(nrSklepu, TPcmReplAppClient.getApplicationVersion(), locClientService.getServerVersion());
				}

				if (locClientService.getConnectionStatus() && (locClientService.getServerVersion().compareTo(TAppVersionFactory.createNullAppVersion()) != 0)
					&& (locClientService.getServerVersion().compareTo(TPcmReplAppClient.getApplicationVersion()) != 0)) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Ostrzezenie: Wersja klienta i serwera sa rozne. Przystepuje do wykonania upgrade'u programu");

					if (TPcmReplAppClient.getApp().czyJestProgramSerwisowy()) {
						TUpgradeInfo info = importPlikowUpgradeu(locClientService.getServerVersion());

						if (info.importOk) {
							if (TPcmReplAppClient.getApp().wywolajUpgrade(info.fileName)) {
								// System.exit skips the finally block below, so the session,
								// connection and database are closed by hand before exiting.
								locDb.zakonczenieSesji();
								locClientService.closeConnection();
								locDb.disconnect();
								System.exit(0);
							}
						} else {
							locLog.logEvent(Level.SEVERE, locMsgDesc + "Upgrade nieudany, sesja wymiany bedzie kontynuowana");
						}
					} else {
						locLog.logEvent(Level.INFO, locMsgDesc + "Aplikacja serwisowa nie zostala zdefiniowana");
					}
				}

				locClientService.startSession(nrSklepu, nrSeryjny, locDb.czyJestObslugaKontLoj(), locDb.czyJestObslugaFormPlatnPos7());
				importKonfiguracjiReplikacji();
				locLog.logEvent(Level.INFO, locMsgDesc + "OdstepPolaczen = " + (locSessionInterval / 1000) + " sek.");

				// Restoring links runs only when the shop has no linked goods and no linked
				// contractors, so existing links are never overwritten.
				if (locCzyPrzywrocicPowiazania && (locDb.ileTowarowPowiazanych().intValue() == 0) && (locDb.ileKontrahentowPowiazanych().intValue() == 0)) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Uruchomione przywracanie powiazan z centrala");
					przywracaniePowiazanZCentrala();
				}

				sprawdzCzyNieByloCzyszczeniaWpisowReplikacji();

				// A mismatch is fatal only when the shop has loyalty accounts and the head office
				// does not; the reverse case only logs and the exchange goes on with limited data.
				if (locDb.czyJestObslugaKontLoj() != istniejeWCentraliObslugaKontLoj) {

					String tekst1 = "";
					String tekst2 = "";

					if (locDb.czyJestObslugaKontLoj()) {
						String tekstLog = "Blad: Na sklepie jest wlaczona obsluga kont lojalnosciowych, ale w centrali nie, wymiana danych niemo\u017cliwa";
						String tekstWyjatku = "B\u0142\u0105d: Na sklepie jest w\u0142\u0105czona obs\u0142uga kont lojalno\u015bciowych, ale w centrali nie, wymiana danych niemo\u017cliwa";
						locLog.logEvent(Level.INFO, locMsgDesc + tekstLog);
						throw new Exception(tekstWyjatku);
					} else {
						locLog.logEvent(Level.INFO, locMsgDesc + "Blad: W centrali jest wlaczona obsluga kont lojalnosciowych, ale na sklepie nie, wymiana danych o kontrahentach i punktach ograniczona");
					}
				}

				boolean czyCentralaPodsieci = false;

				// rola 3 - centrala podsieci
				if ((locSklep.getRola() != null) && (locSklep.getRola().intValue() == Pcm72Sklep.TPCMRolaSklepu_rolsklCentralaPodsieci)) {
					czyCentralaPodsieci = true;
				}

				// A client licensed as a network head office with the extra module must have role
				// 3 in the head office of head offices.
				if (locDb.czyCentralaSieci() && locKonfigCentrala.czyModulDodCentralaSieci() && !czyCentralaPodsieci) {
					locLog.logEvent(Level.INFO, "Blad: Klient ma serializacje na Centrale Sieci, wymagana konfiguracja replikacji jako Centrali Central. " + "W Centrali Central nalezy ustawic role sklepu w sieci jako centrala podsieci.");
					throw new Exception("Blad: Klient ma serializacje na Centrale Sieci, wymagana konfiguracja replikacji jako Centrali Central");
				}

				// Role 3 is allowed for a modem head office or back office only when warehouses
				// are mapped to shops, and otherwise only for a network head office.
				if (czyCentralaPodsieci) {
					if (locDb.czyCentralaNaModemach() || locDb.czyPcPos7Zaplecze()) {
						if (!locDb.czySaSklepyNaMagazyny()) {
							locLog.logEvent(Level.INFO, "Blad: Klient ma serializacje na Centrale Na Modemach. W Centrali Central jest ustawiona rola sklepu w sieci jako centrala podsieci. " + "Ale w bazie klienta magazyny nie sa zmapowane na sklepy");
							throw new Exception("Blad: Klient ma serializacje na Centrale Na Modemach ale magazyny nie sa zmapowane na sklepy");
						}
					} else if (!locDb.czyCentralaSieci()) {
						locLog.logEvent(Level.INFO, locMsgDesc + "Blad: Klient jest sklepem i nie moze byc skonfigurowany w Centrali jako centrala podsieci.");
						throw new Exception("Blad: Klient jest sklepem i nie moze byc skonfigurowany w Centrali jako centrala podsieci.");
					}
				}

				// Replicated field settings are written only for ordinary shops, not for
				// subnetwork head offices.
				if (czyCentralaPodsieci == false) {
					zapiszKonfiguracjeReplikowanychPol();
				}

				// A missing time falls back to 1800-01-01, which makes the exchange take every
				// record newer than that date.
				obecnyCzasEksportu = locSklep.getWymImport();

				if (obecnyCzasEksportu == null) {
					obecnyCzasEksportu = TDateTimeFactory.createDateTime(1800, 1, 1);
				}

				if (locCzasPrzerwanejSesji != null) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Wykryto czas przerwanej sesji = " + locCzasPrzerwanejSesji.toString());
				}

				obecnyCzasImportu = locSklep.getPotwEksport();

				if (obecnyCzasImportu == null) {
					obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);
				}

				czyPelnyImport = locSklep.getPelnyImport().intValue() == 1;
				locLog.logEvent(Level.INFO, String.format("Czasy: obecny czas eksportu = %s, obecny czas importu = %s, nowy czas importu = %s, pelny import = %s", obecnyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"), obecnyCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"), nowyCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"), czyPelnyImport ? "tak" : "nie"));

				// The reset to 1800-01-01 comes after the log line, so the log shows the stored
				// import time, not the one used for a full import.
				if (czyPelnyImport) {
					obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);
				}

				// A saved old time replaces the current one; the flag makes it deleted only after
				// the new times are saved at the end of a session.
				IDateTime staryCzasEksportu = odczytajStaryCzasEksportu();

				if (staryCzasEksportu != null) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Stary czas eksportu = " + staryCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"));
					usunStaryCzasEksportu = true;
					obecnyCzasEksportu = staryCzasEksportu;
				}

				IDateTime staryCzasImportu = odczytajStaryCzasImportu();

				if (staryCzasImportu != null) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Stary czas importu = " + staryCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"));
					usunStaryCzasImportu = true;
					obecnyCzasImportu = staryCzasImportu;
				}

				if (czyCentralaPodsieci) {
					if (locDb.czyCentralaSieci()) {
						exchangeCentralaCentral();
					} else {
						exchangeCentralaNaModemachCentralaCentral();
					}
				} else {
					boolean czyPelnaOdbudowa = false;

					// After the shop database is rebuilt, the session is started again and import
					// begins from 1800-01-01 so all data is fetched anew.
					if (!czyMaxIdCzasPoprawne()) {
						odtworzBazeSklepuZCentrali(czyPelnePrzywracanieBazySklepu());

						locDb.startSesji();
						obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);

						if (czyPelnePrzywracanieBazySklepu() != TypPelnegoOdtwarzaniaBazySklepu.Brak) {
							czyPelnaOdbudowa = true;
						}
					}

					exchangeSklepCentrala(czyPelnaOdbudowa);
				}
			} catch (Throwable ex) {
				bladSesji = ex;
			}

			try {
				if (locImportPlikowEdi) {
					importPlikowEdi();
				}

				if (locEksportPlikowEdi) {
					exportPlikowEdiZeSklepu();
				}
			} catch (Throwable ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
			}

			try {
				if (locImportPlikowObcych) {
					importPlikowObcych();
				}

				if (locEksportPlikowObcych) {
					exportPlikowObcychZeSklepu();
				}
			} catch (Throwable ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
			}

			try {
				wydrukEtykietek();
			} catch (Throwable ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + "Blad podczas wydruku etykietek: " + ex.getMessage(), ex);
			}

			// The held error is thrown only now, so it skips saving new replication times and the
			// next session repeats from the same times.
			if (bladSesji != null) {
				throw bladSesji;
			}

			// A stop request also returns before the new times are saved.
			if (isStopRequested()) {
				locLog.logEvent(Level.INFO, locMsgDesc + "Sesja importu - przerwanie");
				return;
			}

			exportNowychCzasowReplikacji();
			zapisNowychCzasowReplikacji();

			if (usunStaryCzasEksportu || usunStaryCzasImportu) {
				usunStareCzasyRepl();
			}

			locLog.logEvent(Level.INFO, locMsgDesc + "Sesja importu - stop");
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
		} finally {
			locDb.zakonczenieSesji();

			// A failure in stopSession is caught so that the connection and the database are still
			// closed.
			try {
				locClientService.stopSession();
			} catch (EStoreServerDsException ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
			}

			locClientService.closeConnection();
			locDb.disconnect();
		}
	}

	void setDrukarkeEtykiet(String anrIpKkSerwera, int aportKkSerwera, int aileEtykiet, String aKkSerwer, boolean anieDrukujBezStanu, boolean anieDrukujBezCeny) {

		locDrukarkaIp = anrIpKkSerwera;
		locDrukarkaPort = aportKkSerwera;
		locNieDrukujBezStanu = anieDrukujBezStanu;
		locNieDrukujBezCeny = anieDrukujBezCeny;
		locKKSPath = aKkSerwer;

		// Counts above 999 are ignored and the previous value is kept, 1 by default.
		if (aileEtykiet <= 999) {
			locIleEtykiet = aileEtykiet;
		}
	}

	private void wydrukEtykietek() {

		// No printer address or no changed goods means nothing to print.
		if ((locDrukarkaIp.length() == 0) || (listaZaktTow.size() == 0)) {
			return;
		}

		locLog.logEvent(Level.INFO, locMsgDesc + "Wydruk etykietek rozpoczety");

		TZaktTowarComp comp = new TZaktTowarComp();
		// Labels are printed in name order, ignoring case.
		Collections.sort(listaZaktTow, comp);

		TKkSerwerClient client = null;

		try {
			client = TKkSerwerClient.create(locDrukarkaIp, locDrukarkaPort, locLog, locKKSPath);

			int i = 0;

			for (i = 0; i < listaZaktTow.size(); i++) {

				TZaktTowar z = listaZaktTow.get(i);
				TPolaEtykietkiTowaru p = locDb.odczytajDaneEtykietki(z.towId);

				if (locNieDrukujBezCeny && p.getCenaDet().isZero()) {
					continue;
				}

				if (locNieDrukujBezStanu && p.getStanTowaru().isZero()) {
					continue;
				}

				if (p.getBezAutoEtykiet() == 1) {
					continue;
				}

				// Only goods that are new or had a price or VAT rate change get a label.
				if (z.zmianaCeny || (z.nowyTowar) || (z.zmianaStawki)) {

					long msStart = System.currentTimeMillis();

					boolean nieWydrukowano = true;
					boolean zalogowanoBlad = false;

					// czekanie do 10 s na gotowość drukarki
					while ((System.currentTimeMillis() - msStart) < 10000) {

						TKkSerwerClient.TKkSerwerInfo serverInfo = client.askServerInfo();

						if (!serverInfo.isOk()) {

							if (!zalogowanoBlad) {
								locLog.logEvent(Level.WARNING, serverInfo.toString());
							}

							zalogowanoBlad = true;
							Thread.sleep(100);
						} else {
							client.printEtykietke(p, locIleEtykiet);

							// Only the first label gets an extra 200 ms pause after printing.
							if (i == 0) {

								Thread.sleep(200);
							}

							nieWydrukowano = false;
							break;
						}
					}

					if (nieWydrukowano) {
						// The count includes the current item; with 10 goods and a timeout at
						// index 3 it reports 7.
						throw new Exception("Przekroczony czas oczekiwania na drukarke etykiet, ilosc niewydrukowanych towarow: " + (listaZaktTow.size() - i));
					}
				}
			}

			// pauza przed wydrukiem ostatniej strony
			Thread.sleep(250);

			boolean nieZakonczono = true;

			long msStart = System.currentTimeMillis();
			boolean zalogowanoOstatni = false;

			// Flushing the last page waits up to 10 s, polling every 500 ms.
			while (System.currentTimeMillis() - msStart < 10000) {
				TKkSerwerClient.TKkSerwerInfo info = client.askServerInfo();

				if (info.isOk()) {
					client.flush();
					nieZakonczono = false;
					break;
				} else {
					if (!zalogowanoOstatni) {
						locLog.logEvent(Level.WARNING, info.toString());
					}

					zalogowanoOstatni = true;
					Thread.sleep(500);
				}
			}

			if (nieZakonczono) {
				throw new Exception("Przekroczony czas oczekiwania na drukarke etykiet podczas drukowania ostatniej strony");
			}

			locLog.logEvent(Level.INFO, locMsgDesc + "Wydruk etykietek zakonczony, wydrukowano: " + listaZaktTow.size());
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	void setUzIdDlaPrzecen(int aUzIdDlaPrzecen) {

		locUzIdDlaPrzecen = aUzIdDlaPrzecen;
	}

	/**
	 * Builds price change documents per warehouse from the goods changed in this session; errors
	 * are logged and not thrown.
	 */
	private void tworzeniePrzecen(Pcm72KonfigCentrala.PrzecenyNaSklepach przecenyNaSklepach) {

		locLog.logEvent(Level.INFO, locMsgDesc + "Tworzenie przecen rozpoczete, ilosc towarow: " + listaZaktTow.size());

		TZaktTowarComp comp = new TZaktTowarComp();
		Collections.sort(listaZaktTow, comp);

		// przeceny wg identyfikatora magazynu
		HashMap<Integer, TPcmPrzeceny.TPrzecenaInfo> posNajej = new HashMap<Integer, TPcmPrzeceny.TPrzecenaInfo>();

		try {
			for (int i = 0; i < listaZaktTow.size(); i++) {
				TZaktTowar z = listaZaktTow.get(i);

				// New goods have no old price, so they never get a price change line.
				if (z.nowyTowar) {
					continue;
				}

				if (!z.zmianaCeny && !z.zmianaStawki) {
					continue;
				}

				Set<Integer> klucze = z.stany.keySet();
				Iterator<Integer> i2 = klucze.iterator();

				while (i2.hasNext()) {
					Integer magId = i2.next();
					TStanTowaru s = z.stany.get(magId);

					boolean dodac = true;

					switch (locDb.getPrzecenyTylkoStanyDodatnie()) {
						case Nieujemne:
							if (s.stanMag.isNegative()) {
								// This changes the stock held in the goods entry itself, so the
								// zeroed value stays for any later use of it.
								s.stanMag = TNumbersFactory.ZERO;
							}
							break;
						case TylkoDodatnie:
							// Zero stock is treated like negative stock and skipped.
							if (s.stanMag.isPositive() == false) {
								dodac = false;
							}
							break;
						default:
							break;
					}

					// When VAT change documents are created automatically, goods with a rate
					// change are left out even if their price also changed.
					if (locCzyAutoDokZmStVat != Pcm72KonfigCentrala.AutomatyczneDokZmStVat.Nie) {
						if (z.zmianaStawki) {
							dodac = false;
						}
					}

					if (dodac) {
						TPcmPrzeceny.TPrzecenaInfo info = posNajej.get(magId);

						if (info == null) {
							info = TPcmPrzeceny.createPrzecInfo();
							info.ilLinii = 0;

							switch (przecenyNaSklepach) {
								case Zamrozenia:
									info.naglowek = locDb.zapiszPrzeceneZamrozenieNagl(magId, locUzIdDlaPrzecen);
									break;
								case Dokumenty:
									info.naglowek = locDb.zapiszPrzeceneNagl(magId, locUzIdDlaPrzecen);
									break;
								default:
									break;
							}
							posNajej.put(magId, info);
						}

						// Line numbers start at 1 and follow the order of goods sorted by name.
						info.dosumujPozDok(locDb.zapiszPrzeceneLinia(info.naglowek.getDokid(), info.ilLinii + 1, z.towId, z.nowaStawkaVat, s.stanMag, z.nowaCenaEw,
								z.staraCenaDet, z.nowaCenaDet, s.cenaMag), locDb.getPrzecenyVatOdWartosci(), locDb.getPrzecenyPodatekOdBrutto());

						info.ilLinii++;
					}
				}
			}

			Set<Integer> klucze2 = posNajej.keySet();
			Iterator<Integer> i2 = klucze2.iterator();

			while (i2.hasNext()) {
				Integer magId = i2.next();
				TPcmPrzeceny.TPrzecenaInfo info = posNajej.get(magId);

				switch (przecenyNaSklepach) {
					case Zamrozenia:
						// Only headers that got at least one line are activated or closed.
						if (info.ilLinii > 0) {
							locDb.aktywujPrzeceneZamrozenieNagl(info.naglowek.getDokid());
						}
						break;
					case Dokumenty:
						if (info.ilLinii > 0) {
							locDb.zapiszKoniecPrzecena(info.naglowek, info.getRozbicieTab());
						}

						break;
					default:
						break;
				}
			}

			locLog.logEvent(Level.INFO, locMsgDesc + "Tworzenie przecen zakonczone");
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, locMsgDesc + "[TRunPcmRepl.tworzeniePrzecen] " + e.getMessage(), e);
		}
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
    }
// private void importSklepDok()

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
    }
// private void importSklepRozlicza()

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
    }
// private void importCentrNaModemachSklepRozlicza()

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
    }

    /**
     * Restores Zaleznosc rows for every shop in locIdSklepowDoPrzywrocenia, paging by SklepDokId.
     * A stop request returns quietly without the closing log line, so a partial import looks like
     * a normal return to the caller.
     */
    private void importCentrNaModemachSklepZaleznosc() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        // The SklepDokId cursor is declared outside the shop loop, so a new shop's first request
        // starts from the last key reached for the previous shop.
        Integer locSklepDokId = 0;

        UdrStruct locData;
        UdrTable locZaleznosc;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie Rozlicza");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {                        
                        // Keyset paging: each request passes the key of the last row already
                        // saved, and the service reports the final page through CzyOstatnia.
                        locData = locClientService.readSklepZaleznosc(locSklepId, locSklepDokId);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locZaleznosc = locData.getFieldTableValue("Zaleznosc");
                        locDb.zapiszZaleznoscPrzywracanie(locZaleznosc);
                        V = V + locZaleznosc.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, 
                                    locMsgDesc 
                                    + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+"Odtworzono " + V + " Zaleznosc");
                        }
                        // An empty page leaves the cursor unchanged. The loop then ends only if
                        // that same response had CzyOstatnia set.
                        if (locZaleznosc.getCount() > 0) {
                            locSklepDokId = UdrFactory.getKeyIdAsInt(((UdrStruct) locZaleznosc.getValue(locZaleznosc.getCount() - 1)).getFieldObjectValue("SklepDokId"));
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }    
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania Zaleznosc, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepZaleznosc] " + e.getMessage(), e);
            }
        } finally {
        }
    }
    
    /**
     * Restores PrtMag for all shops in one pass (shop id -1), paging on the composite key
     * SklepTowId plus PMId taken from the last row of each page.
     */
    private void importSklepPrtMag(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;

        UdrStruct locData;
        UdrTable locPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie PrtMag");
        try {
            try {
                do {
                    locData = locClientService.readSklepPrtMag(-1, locSklepTowId, locPmId);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locPrtMag = locData.getFieldTableValue("PrtMag");
                    // The save method receives the inverted flag: Overwrite=true passes false, and
                    // Overwrite=false passes true.
                    locDb.zapiszPrtMagPrzywracanie(locPrtMag, !Overwrite);
                    V = V + locPrtMag.getCount();
                    if (V % 1000 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " PrtMag");
                    }
                    if (locPrtMag.getCount() > 0) {
                        // Both key parts come from the same last row, because the next page is
                        // positioned after that exact pair.
                        locData = (UdrStruct) locPrtMag.getValue(locPrtMag.getCount() - 1);
                        locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                        locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                    }
                    if (isStopRequested()) {
                        return;
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania PrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Per-shop variant of importSklepPrtMag. The SklepTowId/PMId cursor is not reset between
     * shops, so it carries on from the previous shop's last key.
     */
    private void importCentrNaModemachSklepPrtMag(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;

        UdrStruct locData;
        UdrTable locPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie PrtMag");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {
                        locData = locClientService.readSklepPrtMag(locSklepId, locSklepTowId, locPmId);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locPrtMag = locData.getFieldTableValue("PrtMag");
                        locDb.zapiszPrtMagPrzywracanie(locPrtMag, !Overwrite);
                        V = V + locPrtMag.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+"Odtworzono " + V + " PrtMag");
                        }
                        if (locPrtMag.getCount() > 0) {
                            locData = (UdrStruct) locPrtMag.getValue(locPrtMag.getCount() - 1);
                            locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                            locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania PrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }
    
    /**
     * Restores SzczegPrtMag for all shops (shop id -1), paging on the three-part key SklepTowId,
     * PMId and TypDanych.
     */
    private void importSklepSzczegPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locTypDanych = 0;

        UdrStruct locData;
        UdrTable locSzczegPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie SzczegPrtMag");
        try {
            try {
                do {
                    locData = locClientService.readSklepSzczegPrtMag(-1, locSklepTowId, locPmId, locTypDanych);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locSzczegPrtMag = locData.getFieldTableValue("SzczegPrtMag");
                    locDb.zapiszSzczegPrtMagPrzywracanie(locSzczegPrtMag);
                    V = V + locSzczegPrtMag.getCount();
                    if (V % 1000 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " SzczegPrtMag");
                    }
                    // All three cursor fields must be updated together from the last row. Updating
                    // only some of them would re-request rows that were already saved or skip
                    // rows.
                    if (locSzczegPrtMag.getCount() > 0) {
                        locData = (UdrStruct) locSzczegPrtMag.getValue(locSzczegPrtMag.getCount() - 1);
                        locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                        locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                        locTypDanych = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("TypDanych"));
                    }
                    if (isStopRequested()) {
                        return;
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania SzczegPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepSzczegPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Per-shop variant of importSklepSzczegPrtMag. The three-part cursor is shared across shops
     * and is never reset to 0 when the next shop starts.
     */
    private void importCentrNaModemachSklepSzczegPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locTypDanych = 0;

        UdrStruct locData;
        UdrTable locSzczegPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie SzczegPrtMag");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {                        
                        locData = locClientService.readSklepSzczegPrtMag(locSklepId, locSklepTowId, locPmId, locTypDanych);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locSzczegPrtMag = locData.getFieldTableValue("SzczegPrtMag");
                        locDb.zapiszSzczegPrtMagPrzywracanie(locSzczegPrtMag);
                        V = V + locSzczegPrtMag.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, 
                                    locMsgDesc
                                    + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")"+" Odtworzono " + V + " SzczegPrtMag");
                        }
                        if (locSzczegPrtMag.getCount() > 0) {
                            locData = (UdrStruct) locSzczegPrtMag.getValue(locSzczegPrtMag.getCount() - 1);
                            locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                            locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                            locTypDanych = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("TypDanych"));
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania SzczegPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepSzczegPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Restores RozPrtMag for all shops (shop id -1), paging on the five-part key SklepTowId, PMId,
     * Znaczenie, SklepDokId and Kolejnosc.
     */
    private void importSklepRozPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locZnaczenie = 0;
        Integer locSklepDokId = 0;
        Integer locKolejnosc = 0;

        UdrStruct locData;
        UdrTable locRozPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie RozPrtMag");
        try {
            try {
                do {
                    locData = locClientService.readSklepRozPrtMag(-1, locSklepTowId, locPmId, locZnaczenie, locSklepDokId, locKolejnosc);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locRozPrtMag = locData.getFieldTableValue("RozPrtMag");
                    locDb.zapiszRozPrtMagPrzywracanie(locRozPrtMag);
                    V = V + locRozPrtMag.getCount();
                    if (V % 1000 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " RozPrtMag");
                    }
                    if (locRozPrtMag.getCount() > 0) {
                        locData = (UdrStruct) locRozPrtMag.getValue(locRozPrtMag.getCount() - 1);
                        locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                        locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                        // Znaczenie and Kolejnosc are read as plain integers, while the other key
                        // parts go through getKeyIdAsInt, matching how each field is stored in the
                        // row.
                        locZnaczenie = locData.getFieldIntegerValue("Znaczenie");
                        locSklepDokId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepDokId"));
                        locKolejnosc = locData.getFieldIntegerValue("Kolejnosc");
                    }
                    if (isStopRequested()) {
                        return;
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania RozPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importRozPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Per-shop variant of importSklepRozPrtMag. The five-part cursor keeps its values from one
     * shop to the next.
     */
    private void importCentrNaModemachSklepRozPrtMag() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        Integer locSklepTowId = 0;
        Integer locPmId = 0;
        Integer locZnaczenie = 0;
        Integer locSklepDokId = 0;
        Integer locKolejnosc = 0;

        UdrStruct locData;
        UdrTable locRozPrtMag;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie RozPrtMag");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {
                        locData = locClientService.readSklepRozPrtMag(locSklepId, locSklepTowId, locPmId, locZnaczenie, locSklepDokId,
                                locKolejnosc);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locRozPrtMag = locData.getFieldTableValue("RozPrtMag");
                        locDb.zapiszRozPrtMagPrzywracanie(locRozPrtMag);
                        V = V + locRozPrtMag.getCount();
                        if (V % 1000 == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+"Odtworzono " + V + " RozPrtMag");
                        }
                        if (locRozPrtMag.getCount() > 0) {
                            locData = (UdrStruct) locRozPrtMag.getValue(locRozPrtMag.getCount() - 1);
                            locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                            locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                            locZnaczenie = locData.getFieldIntegerValue("Znaczenie");
                            locSklepDokId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepDokId"));
                            locKolejnosc = locData.getFieldIntegerValue("Kolejnosc");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania RozPrtMag, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importRozPrtMag] " + e.getMessage(), e);
            }
        } finally {
        }
    }
    

    /**
     * Restores settlement days (DzienRozl) and, for each day, its stock rows (StanPrtMag), all
     * shops at once (shop id -1). A day is saved before its stock, and the stock request uses the
     * saved day's date.
     */
    private void importSklepDzienRozl(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        // The restore resumes from the latest settlement day already in the local database.
        // Overwrite, or an empty table, restarts it from 1800-01-01 so that every day is read
        // again.
        IDateTime locDzien = locDb.odczytajMaxDzienRozl();

        if (locDzien == null || Overwrite) {
            locDzien = TDateTimeFactory.createDateTime(1800, 1, 1);
        }

        UdrStruct locData;
        UdrTable locDzienRozl;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie DzienRozl");
        try {
            try {
                do {
                    locData = locClientService.readSklepDzienRozl(-1, locDzien);
                    locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                    locDzienRozl = locData.getFieldTableValue("DzienRozl");
                    for (int I = 0; I < locDzienRozl.getCount(); I++) {
                        locData = (UdrStruct) locDzienRozl.getValue(I);
                        // locDzien is moved to each saved day, so the next page request continues
                        // after the last day actually stored, not after the last day received.
                        Pcm72DzienRozl locZapDzienRozl = locDb.zapiszDzienRozlPrzywracanie(locData);
                        locDzien = locZapDzienRozl.getDzien();
                        //Teraz weź stan magazynów
                        int locK = 0;
                        Integer locSklepTowId = 0;
                        Integer locPmId = 0;
                        boolean locCzyOstatniaStanPrtMag;
                        do {
                            locData = locClientService.readSklepStanPrtMag(-1, locZapDzienRozl.getDzien(), locSklepTowId, locPmId);
                            locCzyOstatniaStanPrtMag = locData.getFieldBooleanValue("CzyOstatnia");
                            UdrTable locStanPrtMag = locData.getFieldTableValue("StanPrtMag");
                            locDb.zapiszStanPrtMagPrzywracanie(locStanPrtMag);
                            if (locStanPrtMag.getCount() > 0) {
                                locData = (UdrStruct) locStanPrtMag.getValue(locStanPrtMag.getCount() - 1);
                                locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                                locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                            }
                            locK += locStanPrtMag.getCount();
                            // Progress is logged only when the running total lands exactly on a
                            // multiple of 1000. With pages of 300 rows, the first message appears
                            // at 3000 rows.
                            if (locK % 1000 == 0) {
                                locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + locK + " StanPrtMag");
                            }
                            // The stop check inside the stock loop can return after a day has been
                            // saved but only part of its stock has been.
                            if (isStopRequested()) {
                                return;
                            }
                        } while (!locCzyOstatniaStanPrtMag);
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Dzien=" + locZapDzienRozl.getDzien().toStringFormatted("yyyy.MM.dd") 
                                + " StanPrtMag, zaimportowano: " + locK);
                        // V counts days here, not stock rows, so its log step is 500 days.
                        V = V + 1;
                        if (V % 500 == 0) {
                            locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " DzienRozl");
                        }
                        if (isStopRequested()) {
                            return;
                        }
                    }
                } while (!locCzyOstatnia);
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania DzienRozl, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepDzienRozl] " + e.getMessage(), e);
            }
        } finally {
        }
    }

    /**
     * Multi-shop variant of importSklepDzienRozl. The start day is read once, before the shop
     * loop, and locDzien carries on from the last day of one shop into the next shop's requests.
     */
    private void importCentrNaModemachSklepDzienRozl(boolean Overwrite) throws Exception {
        if (isStopRequested()) {
            return;
        }
        int V = 0;
        boolean locCzyOstatnia;

        IDateTime locDzien = locDb.odczytajMaxDzienRozl();

        if (locDzien == null || Overwrite) {
            locDzien = TDateTimeFactory.createDateTime(1800, 1, 1);
        }
                
        UdrStruct locData;
        UdrTable locDzienRozl;

        locLog.logEvent(Level.INFO, locMsgDesc + "Odtwarzanie DzienRozl");
        try {
            try {
                for (int I = 0; I < locIdSklepowDoPrzywrocenia.size(); I++) {                    
                    Integer locSklepId = locIdSklepowDoPrzywrocenia.get(I);
                    do {
                        // Each shop's pages are requested from the current locDzien. Only
                        // CzyOstatnia from the service ends the paging for that shop.
                        locData = locClientService.readSklepDzienRozl(locSklepId, locDzien);
                        locCzyOstatnia = locData.getFieldBooleanValue("CzyOstatnia");
                        locDzienRozl = locData.getFieldTableValue("DzienRozl");
                        for (int J = 0; J < locDzienRozl.getCount(); J++) {
                            locData = (UdrStruct) locDzienRozl.getValue(J);
                            Pcm72DzienRozl locZapDzienRozl = locDb.zapiszDzienRozlPrzywracanie(locData);
                            locDzien = locZapDzienRozl.getDzien();
                            //Teraz weź stan magazynów
                            int locK = 0;
                            Integer locSklepTowId = 0;
                            Integer locPmId = 0;
                            boolean locCzyOstatniaStanPrtMag;
                            do {
                                // Stock is requested for this shop and the day as saved, not for
                                // the raw value in the response row.
                                locData = locClientService.readSklepStanPrtMag(locSklepId, locZapDzienRozl.getDzien(), locSklepTowId, locPmId);
                                locCzyOstatniaStanPrtMag = locData.getFieldBooleanValue("CzyOstatnia");
                                UdrTable locStanPrtMag = locData.getFieldTableValue("StanPrtMag");
                                locDb.zapiszStanPrtMagPrzywracanie(locStanPrtMag);
                                if (locStanPrtMag.getCount() > 0) {
                                    locData = (UdrStruct) locStanPrtMag.getValue(locStanPrtMag.getCount() - 1);
                                    locSklepTowId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("SklepTowId"));
                                    locPmId = UdrFactory.getKeyIdAsInt(locData.getFieldObjectValue("PMId"));
                                }
                                locK += locStanPrtMag.getCount();
                                if (locK % 1000 == 0) {
                                    locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")  "+ "Odtworzono " + locK + " StanPrtMag");
                                }
                                if (isStopRequested()) {
                                    return;
                                }
                            } while (!locCzyOstatniaStanPrtMag);
                            // The per-day summary names the shop by its position in the list,
                            // 1-based, and not by its id.
                            locLog.logEvent(Level.INFO, locMsgDesc + "Sklep (" + (I+1) + " z " + locIdSklepowDoPrzywrocenia.size() + ")" +
                                "  Dzien=" + locZapDzienRozl.getDzien().toStringFormatted("yyyy.MM.dd") 
                                    + " StanPrtMag, zaimportowano: " + locK);
                            V = V + 1;
                            if (V % 500 == 0) {
                                locLog.logEvent(Level.INFO, locMsgDesc + "  Odtworzono " + V + " DzienRozl");
                            }
                            if (isStopRequested()) {
                                return;
                            }
                        }
                    } while (!locCzyOstatnia);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Koniec odtwarzania DzienRozl, zaimportowano: " + V);
            } catch (Throwable e) {
                throw new Exception("[importSklepDzienRozl] " + e.getMessage(), e);
            }
        } finally {
        }
    }
    
    /**
     * Returns the earliest of the three stored replication times for HarmWpisImport,
     * KontrahentImport and TowarImport, ignoring any that are null or fall in year 1800. Returns
     * null when none of the three is usable. For example, with Harm=2020-05-01, Kontr in year 1800
     * and Tow=2020-03-10, the result is 2020-03-10.
     */
    private IDateTime odczytajStaryCzasImportu() {
        IDateTime locHarmCzasOstRep = null;
        IDateTime locKontrCzasOstRep = null;
        IDateTime locTowCzasOstRep = null;
        
        IDateTime locCzasOstRep = null;
                
        locHarmCzasOstRep = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.HarmWpisImport);
        // Year 1800 is the same start value the import methods use for "no date", so it counts as
        // unset here and cannot win the minimum.
        if (locHarmCzasOstRep != null && locHarmCzasOstRep.getYear()==1800)
            locHarmCzasOstRep = null;
        locKontrCzasOstRep = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentImport);
        if (locKontrCzasOstRep!=null && locKontrCzasOstRep.getYear()==1800) 
            locKontrCzasOstRep = null;
        locTowCzasOstRep = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarImport);
        if (locTowCzasOstRep!=null && locTowCzasOstRep.getYear()==1800) 
            locTowCzasOstRep = null;
                
        // The minimum is built step by step: the first usable value is taken as is, and each later
        // one replaces it only when it is strictly earlier.
        if (locHarmCzasOstRep != null) {
            locCzasOstRep = locHarmCzasOstRep;
        }    
        if (locCzasOstRep == null) {
            locCzasOstRep = locKontrCzasOstRep;
        } else {
            if (locKontrCzasOstRep != null && locKontrCzasOstRep.compareTo(locCzasOstRep)<0) {
                locCzasOstRep = locKontrCzasOstRep;
            }    
        }
        if (locCzasOstRep == null) {
            locCzasOstRep = locTowCzasOstRep;
        } else {
            if (locTowCzasOstRep != null && locTowCzasOstRep.compareTo(locCzasOstRep)<0) {
                locCzasOstRep = locTowCzasOstRep;
            }    
        }
        
        return locCzasOstRep;
    }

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
  

  
  
  //zapisywanie parametrw z centrali ktorych sie nie kategoryzuje do jakis typow
  private void zapiszParametryZCentrali(Pcm72KonfigCentrala pKonfig) {
    TBasicUdrStruct lParams = new TBasicUdrStruct();

    lParams.addBigDecimalValue("MarginesProcBlokCenyZak",
            pKonfig.getMarginesBlokCenyZakProc().asBigDecimal());
    lParams.addBigDecimalValue("MarginesPLNBlokCenyZak",
            pKonfig.getMarginesBlokCenyZakPLN().asBigDecimal());

    if (pKonfig.czyReplikacjaWzorcowPrzesuniec() == ReplikacjaWzorcowPrzesuniec.TakBlokowacWzorceNaSklepie) {
      lParams.addIntegerValue("BlokadaWzorcowPrzesuniec", 1);
    } else {
      lParams.addIntegerValue("BlokadaWzorcowPrzesuniec", 0);
    }
    if (pKonfig.czyReplikacjaWzorcowReceptur() == ReplikacjaWzorcowReceptur.TakBlokowacWzorceNaSklepie) {
      lParams.addIntegerValue("BlokadaWzorcowReceptur", 1);
    } else {
      lParams.addIntegerValue("BlokadaWzorcowReceptur", 0);
    }
    if (pKonfig.czyReplikacjaWzorcowZbiorczych() == ReplikacjaWzorcowZbiorczych.TakBlokowacWzorceNaSklepie) {
      lParams.addIntegerValue("BlokadaWzorcowZbiorczychReceptur", 1);
    } else {
      lParams.addIntegerValue("BlokadaWzorcowZbiorczychReceptur", 0);
    }
    if (pKonfig.czyNarzucacWzorceGrupowegoGenReceptur()) {
      lParams.addIntegerValue("NarzucacWzorceGrupowegoGenReceptur", 1);
    } else {
      lParams.addIntegerValue("NarzucacWzorceGrupowegoGenReceptur", 0);
    }
    if (pKonfig.czyDokumentyPrzesuniecTylkoZWzorca()) {
      lParams.addIntegerValue("DokPrzesunieciaTylkoWzorce", 1);
    } else {
      lParams.addIntegerValue("DokPrzesunieciaTylkoWzorce", 0);
    }
    if (pKonfig.czyCentralnaObslugaReklamacji()) {
      lParams.addIntegerValue("CentralnaObslugaReklamacji", 1);
    } else {
      lParams.addIntegerValue("CentralnaObslugaReklamacji", 0);
    }  
    if (pKonfig.czyReplikacjaStalychTekstowDokumentow()) {
      lParams.addIntegerValue("StaleTekstyDokZCentrali", 1);
    } else {
      lParams.addIntegerValue("StaleTekstyDokZCentrali", 0);
    }
    if (pKonfig.czyReplikacjaRegulPunktowych()) {
      lParams.addIntegerValue("ReplikacjaRegulPunktowych", 1);
    } else {
      lParams.addIntegerValue("ReplikacjaRegulPunktowych", 0);
    } 
    if (pKonfig.czyWyborWSklepachReplikowanychTypowDok()) {
      lParams.addIntegerValue("WyborWSklepieReplikowanychTypowDok", 1);
    } else {
      lParams.addIntegerValue("WyborWSklepieReplikowanychTypowDok", 0);
    }      
    
    if (pKonfig.czyWSklepachWolnoDodawacKodyEAN()) {
      lParams.addIntegerValue("WolnoDodawacKodyEAN", 1);
    } else {
      lParams.addIntegerValue("WolnoDodawacKodyEAN", 0);
    }
    if (pKonfig.czyWSklepachWolnoDodawacKodyWazone()) {
      lParams.addIntegerValue("WolnoDodawacKodyWazone", 1);
    } else {
      lParams.addIntegerValue("WolnoDodawacKodyWazone", 0);
    }  
    if (pKonfig.czyWSklepachWolnoDodawacKodyInne()) {
      lParams.addIntegerValue("WolnoDodawacKodyInne", 1);
    } else {
      lParams.addIntegerValue("WolnoDodawacKodyInne", 0);
    }  
    if (pKonfig.czyHZCPromocjaWSklepachZnosiBlokadeCenSp()) {
      lParams.addIntegerValue("HZCPromocjaWSklepieZnosiBlokadeCenSp", 1);
    } else {
      lParams.addIntegerValue("HZCPromocjaWSklepieZnosiBlokadeCenSp", 0);
    }     

    
   
    //parametry z centrali zwiazane z systemem lojalnosci
    
    //czy istnieja stare regul punktowe replikowane jako oddzielne tabele
    if(locIsImportStarychRegulLojalnosciowych)  
        lParams.addIntegerValue("RabatyLojalnoscioweWCentrali", 1);
    else
        lParams.addIntegerValue("RabatyLojalnoscioweWCentrali", 0);
        
    //sumowanie punktow na poziomie karty klienta    
    if (pKonfig.czySumowaniePunktowWCentrali()) {
      lParams.addIntegerValue("SumowaniePunktowWCentrali", 1);
    } else {
      lParams.addIntegerValue("SumowaniePunktowWCentrali", 0);
    }
    
    // NaliczaniePktLojWCentrali is written only when the database supports loyalty accounts;
    // otherwise the key is omitted rather than set to 0.
    if (locDb.czyJestObslugaKontLoj()) {
      //wystawianie pkt lojalnosciowych w sklepie
      if (pKonfig.czyNaliczaniePunktowWCentrali()) {
        lParams.addIntegerValue("NaliczaniePktLojWCentrali", 1);
      } else {
        lParams.addIntegerValue("NaliczaniePktLojWCentrali", 0);
      }
    }
    
    
    if (pKonfig.czyNarzucacSklepomBlokadeWydrukuEtykiet()) {
      lParams.addIntegerValue("NarzucacSklepomBlokadeWydrukuEtykiet", 1);
    } else {
      lParams.addIntegerValue("NarzucacSklepomBlokadeWydrukuEtykiet", 0);
    }       
    if (pKonfig.czyNarzucacSklepomZapasGenZamAsort()) {
      lParams.addIntegerValue("NarzucacSklepomZapasGenZamAsort", 1);
    } else {
      lParams.addIntegerValue("NarzucacSklepomZapasGenZamAsort", 0);
    }

    //inne parametry
    if (pKonfig.czyNarzucacSklepomStraty()) {
      lParams.addIntegerValue("NarzucacSklepomStraty", 1);
    } else {
      lParams.addIntegerValue("NarzucacSklepomStraty", 0);
    }
    
    if(pKonfig.czyNarzucacJmNaSklepy())
        lParams.addIntegerValue("NarzucacSklepomJednostkiMiary", 1);
    else
        lParams.addIntegerValue("NarzucacSklepomJednostkiMiary", 0);
    
    if(pKonfig.czyNarzucacDodatkiDoWynagrodzen())
        lParams.addIntegerValue("NarzucacDodatkiDoWynagrodzen", 1);
    else
        lParams.addIntegerValue("NarzucacDodatkiDoWynagrodzen", 0);
    
    if(pKonfig.czyNarzucacBankiIKontaBankowe())
        lParams.addIntegerValue("NarzucacBankiIKontaBankowe", 1);
    else
        lParams.addIntegerValue("NarzucacBankiIKontaBankowe", 0);
    
    if(pKonfig.czyNarzucacProwizjeIOdsetki())
        lParams.addIntegerValue("NarzucacProwizjeIOdsetki", 1);
    else
        lParams.addIntegerValue("NarzucacProwizjeIOdsetki", 0);
    
    lParams.addIntegerValue("NarzucacSklepomUzycieZapasuZAsort", pKonfig.czyNarzucacSklepomUzycieZapasuZAsort());
    
    lParams.addIntegerValue("NarzucacWymuszanieZmianyHaslaUz", pKonfig.getNarzucacWymuszanieZmianyHaslaUz());
    
    lParams.addIntegerValue("StaleTekstyDokParamZCentrali", pKonfig.getTekstyDodatkowe());
    lParams.addStringValue("SpecjalneBlokadyWSklepie", locSpecjalneBlokadyWSklepie);
    
    //czy centrala narzuca wartosci kontroli statusu do zamowien
    lParams.addIntegerValue("NarzucacSklepomKontroleStatusuDoZam", pKonfig.getNarzucacSklepomKontroleStatusuDoZam());

    lParams.addIntegerValue("NarzucacSklepomCzasAlarmuReplikacji", pKonfig.getNarzucacSklepomCzasAlarmuReplikacji());

    lParams.addIntegerValue("NarzucacSklepomUzywanieAlarmuReplikacji", pKonfig.getNarzucacSklepomUzywanieAlarmuReplikacji());
      
    //koniec okresu zamknietego - nie zapisywany gdy ustawiona jest obsluga partii lub fifo
    String lKonOkr = pKonfig.getDataOkresuZamknietegoNaSklepach().trim();
    // The closed-period end date is written only when it is non-blank and the store uses neither
    // batch tracking nor FIFO cost settlement; otherwise the key is left out of the parameter set
    // entirely, so an earlier stored value is not overwritten here.
    if((lKonOkr.length()>0) && (locDb.czyJestObslugaPartii()==false) && (locDb.czyRozliczeniaWgCenyFifo()==false))
        lParams.addStringValue("KoniecOkresuZamknietego", lKonOkr);

    lParams.addIntegerValue("ReplikowacMniejDanychDoCentrali", locOgraniczenieImportuDoTowCKU.getValue());
    
    // Each of the four override flags below follows the same rule: 1 when the setting applies to
    // all stores, or when it targets exactly this store's role. Example: setting
    // Tak_TylkoNaSklepyWlasne with role 0 gives 1, with role 1 gives 0.
    int lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) && (locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) && (locKonfigCentrala.czyNarzucacUzytkownikowNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacUzytkownikowNaSklepy", lNadpisz);
    
    lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) && (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) && (locKonfigCentrala.czyNarzucacRoleUzytkownikow() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacRoleUzytkownikow", lNadpisz);
    
    lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) && (locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) && (locKonfigCentrala.czyNarzucacIkonyPaskaNarzNaSklepy() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacPasekNarzedziowy", lNadpisz);    
    

    lNadpisz = 0;
    if (locKonfigCentrala.czyNarzucacRoleKasjerow() == NarzucacRole.Tak_NaWszystkieSklepy) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) && (locKonfigCentrala.czyNarzucacRoleKasjerow() == NarzucacRole.Tak_TylkoNaSklepyFranszyzowe)) {
      lNadpisz = 1;
    } else if ((locSklep.getRola() != null) && (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) && (locKonfigCentrala.czyNarzucacRoleKasjerow() == NarzucacRole.Tak_TylkoNaSklepyWlasne)) {
      lNadpisz = 1;
    }
    lParams.addIntegerValue("NarzucacRoleKasjerow", lNadpisz);       

    // The auto-logout override is 1 when any entry named GlobalOverride (case ignored) parses to a
    // non-zero integer. Unparsable values are ignored, so "abc" counts as 0 and does not abort the
    // save.
    int lNadpiszAutoLogout = 0;
    {
      Pcm72Konfig[] autoLogout = pKonfig.getAutoLogout();
      for (int i = 0; i < autoLogout.length; i++) {
        if (autoLogout[i].getParNazwa().equalsIgnoreCase("GlobalOverride")) {
          try {
            int lIntWartosc = Integer.parseInt(autoLogout[i].getParWartosc());
            if(lIntWartosc!=0)
                lNadpiszAutoLogout = 1;
          } catch (Throwable th) {
          }
        }
      }
      lParams.addIntegerValue("NarzucacUstawieniaAutoLogout", lNadpiszAutoLogout);
    }    
    
    
    // JakaBlokadaMarzy and ReplikacjaSzablonowMenu are set only for role 0 or 1; for a null or
    // other role both keys are absent. A blocking mode outside the two listed cases also leaves
    // JakaBlokadaMarzy unset.
    if (locSklep.getRola() != null) {
      if (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) {
        switch (pKonfig.jakieDzialanieBlokadyFranszyza()) {
          case TylkoBlokujeMarze:
            lParams.addIntegerValue("JakaBlokadaMarzy", 0);
            break;

          case BlokujeMarzeNarzucaCenySp:
            lParams.addIntegerValue("JakaBlokadaMarzy", 1);
            break;      
        }
        if (pKonfig.czyReplikacjaSzabMenDoFranszyzowych()) {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 1);
        } else {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 0);
        }          
      } else if (locSklep.getRola() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) {
        switch (pKonfig.jakieDzialanieBlokadyWlasne()) {
          case TylkoBlokujeMarze:
            lParams.addIntegerValue("JakaBlokadaMarzy", 0);
            break;

          case BlokujeMarzeNarzucaCenySp:
            lParams.addIntegerValue("JakaBlokadaMarzy", 1);
            break;      
        }   
        if (pKonfig.czyReplikacjaSzabMenDoWlasnych()) {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 1);
        } else {
          lParams.addIntegerValue("ReplikacjaSzablonowMenu", 0);
        }            
      }
    }

    // lNadpisz is reused here for the password-settings override and must hold that value when the
    // saves below run, since it decides whether getUserPwdCfg is written. Moving another flag
    // computation after this loop would change that decision.
    lNadpisz = 0;
    Pcm72Konfig[] tmpCfg = pKonfig.getUserPwdCfg();
    for (int i = 0; i < tmpCfg.length; i++) {
      Pcm72Konfig tmpKonfig = tmpCfg[i];

      if (tmpKonfig.getParNazwa().equalsIgnoreCase("GlobalOverride")) {
        try {
          int lIntWartosc = Integer.parseInt(tmpKonfig.getParWartosc());
          if(lIntWartosc!=0)
              lNadpisz = 1;
        } catch (Throwable th) {
        }
      }
    }
    lParams.addIntegerValue("NarzucacUstawieniaHaselUz", lNadpisz);

    // Commands are saved before the configuration tables, courier, shipping and VAT-date settings.
    // Salary additions are written only when their import was enabled.
    locDb.zapiszPoleceniaZCentrali(lParams);
    locDb.zapiszKonfigZCentrali(locPolaKonfig);
    if(locCzyImportDodatkowDoWynagrodzen==true)
        locDb.zapiszDodatkiDoWynagrodzeniaZCentrali(locDodatkiDoWynagrodzenia);
    
    locDb.zapiszKonfigKurierzyZCentrali(locKonfigKurierzy, locKontrReplPola.czyDaneLogistyczne());
    locDb.zapiszKonfigWysylkiZCentrali(locKonfigWysylki, locKontrReplPola.czyDaneLogistyczne());
    locDb.zapiszDateZmianyStVatZCentrali(locDataZmStVatZCentrali, locCzyNadpisywanieDatyZmStVat);
    
    //zapisywanie ustawien z overridami 
    if (lNadpiszAutoLogout == 1) {
      locDb.zapiszKonfigGlobalOverrideZCentrali(pKonfig.getAutoLogout());
    }
    if (lNadpisz == 1) {
      locDb.zapiszKonfigGlobalOverrideZCentrali(pKonfig.getUserPwdCfg());
    }
    // Document correction reasons stay null unless they were received, in which case nothing is
    // written.
    if(locPowodyKorektyDok!=null)
    {
        locDb.zapiszPowodyKorektDok(locPowodyKorektyDok);
    }
    
    locDb.zapiszKonfigWojewodztwaZCentrali(locKonfigWojewodztwa, true);
  }
  

  /**
   * Each import returns at once if a stop was requested. The asset loop also checks after every
   * record, so a stop leaves a partial import and skips the count log; the finally block still
   * closes the iterator.
   */
  private void importAsortymentow() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
    int lRecNr = 0;
    UdrClosableIterator lAsortDataIt = locClientService.readAsortymenty();
    
    try
    {
        while(lAsortDataIt.next() == true)
        {
            lRecNr++;
            UdrStruct lTowar = lAsortDataIt.getCurrentValue();
            
            locDb.zapiszAsortyment(lTowar, locKonfigCentrala);

            if (isStopRequested()) {
              return;
            }            
        }

        locLog.logEvent(Level.INFO, locMsgDesc +"Asortymenty: " + lRecNr);       
    }
    finally//zamykaj iterator zawsze
    {
        lAsortDataIt.close();
    }
  }

  private void importJednMiary() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
    int lRecNr = 0;
    UdrClosableIterator lJMDataIt = locClientService.readJednMiary();
    
    try
    {
        // Unlike the asset import, this loop does not check for a stop request between records.
        while (lJMDataIt.next()) {
          lRecNr++;
          UdrStruct lTowarJm = lJMDataIt.getCurrentValue();

          locDb.zapiszJM(lTowarJm);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Jednostki miary: " + lRecNr);       
    }
    finally //zawsze zamykaj iterator
    {
        lJMDataIt.close();
    }
  }

  private void importStawekVat() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
   
    UdrClosableIterator lVatStawkiIt = locClientService.readStawkiVat();        

    // The VAT-rate iterator is handed to the database layer, which returns the count that is
    // logged.
    int lStVatCnt = locDb.zapiszStawkiVat(lVatStawkiIt);
    
    locLog.logEvent(Level.INFO, locMsgDesc + "Stawki vat: " + lStVatCnt);    
  }

 
  private void importWalut() throws Exception {
    if (isStopRequested()) {
      return;
    }
    
    int lRecNr = 0;
    // Currencies are imported only when exchange-rate replication is enabled at head office.
    if(locKonfigCentrala.czyReplikacjaKursowWalut()) //uzaleznienie od konfiguracji
    {
        {
            UdrClosableIterator lWalutyDataIt = locClientService.readWaluty();
            
            try
            {
                while (lWalutyDataIt.next()) {
                  lRecNr++;
                  UdrStruct lWaluta = lWalutyDataIt.getCurrentValue();

                  locDb.zapiszWalute(lWaluta);
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Waluty: " + lRecNr);
            }
            finally
            {
                lWalutyDataIt.close();
            }
        }

        // Rate history is read only if the local rate table exists and the history setting is
        // positive. That setting is passed both to the reader and to the save.
        if(locDb.isIstniejeTablicaKursWaluty()==true && locKonfigCentrala.replikacjaHistoriiKursowWalut()>0)
        {
            int lHistKurs = locKonfigCentrala.replikacjaHistoriiKursowWalut();

            UdrClosableIterator lRecs = locClientService.readKursWaluty(lHistKurs);

            try
            {
                // All rates are collected first and saved in one call, so the whole history is
                // held in memory.
                ArrayList<UdrStruct> lKursyWalutList = new ArrayList<UdrStruct>();
                while (lRecs.next()) 
                {
                    lKursyWalutList.add(lRecs.getCurrentValue());
                }

                locDb.zapiszKursWaluty(lHistKurs, lKursyWalutList);
                locLog.logEvent(Level.INFO, locMsgDesc + "Kursy Walut: " + lKursyWalutList.size());
            }
            finally //zawsze zamknij iterator
            {
                lRecs.close();
            }
        }
        else
        {
            locLog.logEvent(Level.INFO, locMsgDesc + "Import kursow walut wylaczony w konfiguracji");
        }
     }
    else
    {
        locLog.logEvent(Level.INFO, locMsgDesc + "Import walut wylaczony w konfiguracji centrali");
    }
  }
  
  private void importKrajow() throws Exception
  {
      if (isStopRequested()) 
      {
          return;
      } 
      
      int lRecNr = 0;
      // Countries are gated by the same exchange-rate replication flag as currencies; when it is
      // off, no countries are imported.
      if(locKonfigCentrala.czyReplikacjaKursowWalut()) //uzaleznienie od konfiguracji
      {
            UdrStruct lParams = locClientService.readKraje();
             
            UdrTable lKrajeData = lParams.getFieldTableValue("Kraje");
            try {
              for (int i = 0; i < lKrajeData.getCount(); i++) {
                lRecNr++;
                UdrStruct lKraj = (UdrStruct)lKrajeData.getValue(i);
                
                locDb.zapiszKraj(lKraj);
              }

              locLog.logEvent(Level.INFO, locMsgDesc + "Kraje: " + lRecNr);            
            } catch (Throwable th) {
              throw new Exception(th.getMessage(), th);
            }
      }
      else
      {
          locLog.logEvent(Level.INFO, locMsgDesc + "Import krajow wylaczony w konfiguracji centrali");
      }
  }
  
  private void importFormPlatnosciPcm() throws Exception
  {
    if (isStopRequested()) {
      return;
    }  
    

    int lRecNr = 0;
    UdrClosableIterator lFormyPlatnIt = locClientService.readFormyPlatnosciPcm();
    
    try
    {
        while (lFormyPlatnIt.next()) {
          lRecNr++;
          UdrStruct lFormaPlatn = lFormyPlatnIt.getCurrentValue();

          locDb.zapiszFormePlatnosciPcm(lFormaPlatn);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Formy platno\u015bci Pcm: " + lRecNr);           
    }
    finally
    {
        lFormyPlatnIt.close();
    }
  }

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

                lKorekta = lIterator.getCurrentValue();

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

                lOsobaKorekta = lIterator.getCurrentValue();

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
                    lLastKontoId = UdrFactory.getKeyIdAsInt(locKontoLojItem.getFieldObjectValue("KontoId"));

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
                    lLastKontoId = UdrFactory.getKeyIdAsInt(lKontoLojItem.getFieldObjectValue("KontoId"));

                    // odczytaj id kontrahenta z paczki
                    lKontrId = UdrFactory.getKeyIdAsInt(lKontoLojItem.getFieldObjectValue("KontrId"));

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
            if (locSklep.getRola().intValue() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) {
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
            if (locSklep.getRola().intValue() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) {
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
                    locLastRolaId = UdrFactory.getKeyIdAsInt(locRolaItem.getFieldObjectValue("RolaId"));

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
                    locUzytkownikNSId = UdrFactory.getKeyIdAsInt(locUzytkItem.getFieldObjectValue("UzNSId"));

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
                    locPanelKasyId = UdrFactory.getKeyIdAsInt(locPanelItem.getFieldObjectValue("PanelId"));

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
                locReklamacjaUdr = locIterator.getCurrentValue();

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
            lNowyHarmonogram.add(lIterator.getCurrentValue());
        }

        lIterator.close();

        for (int lIdx = 0; lIdx < lNowyHarmonogram.size(); lIdx++) {
            lLastTowId = 0;

            lInfo = lNowyHarmonogram.get(lIdx);

            // HarmId is used as the key for the price pages of this schedule.
            lKeyId = UdrFactory.getKeyIdAsInt(lInfo.getFieldObjectValue("HarmId"));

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
                            lLastTowId = UdrFactory.getKeyIdAsInt(((UdrStruct) (lHarmCenyTable.getValue(lHarmCenyTable.getCount() - 1))).getFieldObjectValue("TowId"));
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
    }

   //** Wykonywanie zadania

   private void importCentralaCentralHarmonogramowZmianCen(boolean czyAktualizowac) throws Exception {
      if (isStopRequested()) {
         return;
      }

      int hzcCount = 0;

      // The local copy starts at the run-wide import time and is only pushed forward by activated
      // schedules, so obecnyCzasImportu itself is never changed here.
      IDateTime czasImportu = obecnyCzasImportu;
      TBaseUdrTable nrSeryjneSklepow = wczytajNrSeryjneSklepow();
      int maxHarmIdPcm = locDb.odczytajMaxCentrHarmId();

      ArrayList<UdrStruct> hzcList = new ArrayList<UdrStruct>();

      // All schedule headers are read into a list and the iterator closed before any prices are
      // fetched, so the header stream is not held open while further service calls are made per
      // schedule.
      UdrClosableIterator hzcIter = locClientService.readCentralaCentralKolejnyHarmWpis(czasImportu, maxHarmIdPcm, nrSeryjneSklepow);
      while (hzcIter.next()) {

         hzcList.add(hzcIter.getCurrentValue());

      }
      hzcIter.close();

      // Each schedule is processed on its own: prices are fetched in pages, written to a temporary
      // table, and then activated; lastTowId restarts at 0 for every schedule.
      for (int i = 0; i < hzcList.size(); i++) {

         int lastTowId = 0;

         UdrStruct harmWpis = hzcList.get(i);
         int harmId = UdrFactory.getKeyIdAsInt(harmWpis.getFieldObjectValue("HarmId"));

         locLog.logEvent(Level.INFO, locMsgDesc + "Import HZC z centrali central, HarmId = " + harmId);
         // When hzcRozpocznij refuses a schedule it is logged and skipped, but hzcCount is still
         // incremented, so the final total counts skipped schedules too.
         boolean ok = locDb.hzcRozpocznij(harmWpis);
         if (!ok) {
            locLog.logEvent(Level.INFO, locMsgDesc + "Import HZC z centrali central, HarmId = " + harmId + " zostanie pominiety");
         }

         if (ok) {

            int hzcCnt = 0;

            try {

               boolean czyOstatnia = false;
               // Paging loop keyed on TowId: each call asks for prices after lastTowId and the
               // server sets CzyOstatnia on the final page. An empty page that is not marked last
               // leaves lastTowId unchanged and repeats the same request.
               do {
                  UdrStruct wynik = locClientService.readCentralaCentralHarmCeny(harmId, lastTowId, nrSeryjneSklepow);
                  czyOstatnia = wynik.getFieldBooleanValue("CzyOstatnia");
                  UdrTable harmCeny = wynik.getFieldTableValue("HarmCeny");
                  if (harmCeny.getCount() > 0) {
                     // Uaktualnij lastTowId
                     lastTowId = UdrFactory.getKeyIdAsInt(((UdrStruct) harmCeny.getValue(harmCeny.getCount() - 1)).getFieldObjectValue("TowId"));
                     hzcCnt += harmCeny.getCount();
                     locDb.hzcCentralaCentralZapiszCenyTmp(harmCeny, czyAktualizowac);
                     locLog.logEvent(Level.INFO, locMsgDesc + hzcCnt + " pozycji HZC");
                  }

                  // Warunek wyjścia w wypadku przerwania importu
                  if (isStopRequested()) {
                     // Returning here leaves the schedule written to the temporary table but not
                     // activated.
                     return;
                  }

               } while (!czyOstatnia);

            } catch (Throwable e) {
               // Błąd ogólny
               locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
               // Any failure, including Error, is logged and rethrown as a checked Exception,
               // which aborts the rest of the schedules.
               throw new Exception(e.getMessage(), e);
            }

            // Aktywacja
            Pcm72HarmWpis pcmHarmWpis = locDb.hzcCentralaCentralAktywuj(harmWpis);
            // czasImportu only moves forward: it takes the later Zmiana of an activated schedule.
            if (pcmHarmWpis != null && pcmHarmWpis.getZmiana().compareTo(czasImportu) > 0) {
               czasImportu = pcmHarmWpis.getZmiana();
            }
         }

         hzcCount++;

      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + hzcCount + " HZC z centrali central");

   }

   private void importFormatowKodowWazonych() throws Exception {
      if (!locKonfigCentrala.czyReplikacjaFormatowKodowWazonych()) {
         return;
      }

      if (isStopRequested()) {
         return;
      }

      int countKodWazony = 0;
      UdrClosableIterator magIter = locClientService.readFormatyKodowWazonych();
      try {

         while (magIter.next()) {

            UdrStruct magSzabKodWazony = magIter.getCurrentValue();
            locDb.zapiszKodWazony(magSzabKodWazony);

            countKodWazony++;

            // Stopping returns early, but the finally block still closes the iterator; the summary
            // log is then skipped.
            if (isStopRequested()) {
               return;
            }

         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Formaty kodów ważonych: " + countKodWazony);

      } finally {
         magIter.close();
      }
   }

   private void importWzorcowReceptur() throws Exception {
      if (isStopRequested()) {
         return;
      }

      // Ustalenie, czy wykonać import

      // Czy import w tym wypadku?
      boolean importuj = false;
      boolean importWzorcowReceptur = false;
      boolean importWzorcowPrzesuniec = false;
      boolean importWzorcowZbiorczych = false;
      if (locCzyImportWzorcowReceptur == Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur.Tak
              || (locCzyImportWzorcowReceptur == Pcm72KonfigCentrala.ReplikacjaWzorcowReceptur.TakBlokowacWzorceNaSklepie)) {
         // Tak, Tak, ale blokować na sklepie
         importWzorcowReceptur = true;
      }
      // With no separate setting for transfer patterns they follow the recipe decision; an
      // explicit Tak or TakBlokowacWzorceNaSklepie imports them even without recipes.
      if (importWzorcowReceptur && locCzyImportWzorcowPrzesuniec
              == Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.NieZdefiniowana) {
         // Przesunięcia bierz razem z recepturami
         importWzorcowPrzesuniec = true;
      } else if (locCzyImportWzorcowPrzesuniec == Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.Tak
              || locCzyImportWzorcowPrzesuniec == Pcm72KonfigCentrala.ReplikacjaWzorcowPrzesuniec.TakBlokowacWzorceNaSklepie) {
         // Jeśli wprost brana jest decyzja import przesunięć,  to niezależnie czy są 
         // wzorce receptur na sklepie
         importWzorcowPrzesuniec = true;
      }
      if (locCzyImportWzorcowZbiorczych == Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych.Tak
              || locCzyImportWzorcowZbiorczych == Pcm72KonfigCentrala.ReplikacjaWzorcowZbiorczych.TakBlokowacWzorceNaSklepie) {
         importWzorcowZbiorczych = true;
      }

      // The flag for the previous run also lets the block run once after every kind was switched
      // off, so that run imports nothing and deletes store patterns no longer on the central list.
      if (importWzorcowReceptur || importWzorcowPrzesuniec || importWzorcowZbiorczych
              || locCzyOstatnioWlaczonyImportWzorcow) {

         // Co 2 godziny i zawsze przy włączeniu import wzorców (od razu)
         IDateTime dt = TDateTimeFactory.createDateTime();
         // The first call always imports; later calls import only when more than 120 minutes
         // passed since the last one, e.g. a last import at 10:00 allows the next one after 12:00.
         if (locOstImportWzorcowReceptur != null) {
            if (dt.subtractMinutes(120).compareTo(locOstImportWzorcowReceptur) > 0) {
               importuj = true;
               locOstImportWzorcowReceptur = dt;
               // The flag and timestamp are updated only when an import actually happens, so a
               // switch-off is noticed at the next 2-hour slot.
               locCzyOstatnioWlaczonyImportWzorcow = importWzorcowReceptur || importWzorcowPrzesuniec || importWzorcowZbiorczych;
            }
         } else {
            importuj = true;
            locOstImportWzorcowReceptur = dt;
            locCzyOstatnioWlaczonyImportWzorcow = importWzorcowReceptur || importWzorcowPrzesuniec || importWzorcowZbiorczych;
         }

      }

      if (!importuj) {
         return;
      }

      if (locLog != null) {
         locLog.logEvent(Level.INFO, locMsgDesc + "[importWzorcowReceptur]");
      }

      // Starts with every central pattern on the store; each pattern saved from the central list
      // is removed, and whatever remains is deleted afterwards.
      HashSet<Integer> wzorceObecneNaSklepie = locDb.wczytajCentralneWzorceReceptur();

      int countWzorc = 0;
      UdrClosableIterator kolejnyWzorzecIter = locClientService.readWzorceReceptur(importWzorcowReceptur, importWzorcowPrzesuniec, importWzorcowZbiorczych);
      while (kolejnyWzorzecIter.next()) {

         UdrStruct wzorzecStruct = kolejnyWzorzecIter.getCurrentValue();

         Pcm72Wzorzec pcmWzorzec = locDb.zapiszWzorzecReceptury(wzorzecStruct, locKonfigCentrala);
         // A skipped pattern is not removed from the set, so if it already existed on the store it
         // will be deleted below.
         if (pcmWzorzec == null) {
            int wzid = UdrFactory.getKeyIdAsInt(wzorzecStruct.getFieldObjectValue("WzId"));
            locLog.logEvent(Level.INFO, "Pominieto wzorzec receptury o centralnym WzId=" + wzid);
         } else {
            wzorceObecneNaSklepie.remove(pcmWzorzec.getWzId());
         }

         // Counts every pattern read, saved or skipped.
         countWzorc++;

      }
      kolejnyWzorzecIter.close();

      locLog.logEvent(Level.INFO, locMsgDesc + "Wzorce receptur, zaimportowano: " + countWzorc);

      // Usunięcie ze sklepu wzorców, których nie ma na centrali
      int countUsuniete = 0;
      for (Integer idx : wzorceObecneNaSklepie) {
         locDb.usunWzorzecReceptury(idx);
         countUsuniete++;
      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Wzorce receptur, usunieto: " + countUsuniete);

   }

   private void importRegulRabatowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      UdrClosableIterator it = locClientService.readRegulyRabatowe();

      locDb.zapiszRegulyRabatowe(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Reguły rabatowe");

   }

   private void importNowychRegulRabatowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      int countRegul = 0;
      IDateTime czasPoczatkuImportu = TDateTimeFactory.createDateTime();
      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt nowych regul rabatowych dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readNoweRegulyRabatowe(czasImportu, null);
      try {

         while (it.next()) {

            UdrStruct regulaStruct = it.getCurrentValue();

            boolean czyRegulaDuza = false;

            int typ = regulaStruct.getFieldIntegerValue("Typ");

            int iloscTowarow = regulaStruct.getFieldIntegerValue("IloscTowarow");
            UdrTable regulaTowar = regulaStruct.getFieldTableValue("RegulaTowar");
            // A rule is big when the server sent fewer goods rows than IloscTowarow says it has;
            // such a rule is read again in full below.
            if (iloscTowarow > regulaTowar.getCount()) {
               czyRegulaDuza = true;
            }

            // Reguły tych typów importowane tylko przy imporcie reguł punktowych
            boolean skipImport = false;
            switch (typ) {
               case 15:
               case 16:
               case 17:
               case 18:
                  // Types 10-18 are imported only when point rules are imported; every other type
                  // always goes through.
                  skipImport = (!locIsImportRegulPunktowych);
                  break;
               case 10:
               case 11:
               case 12:
               case 13:
               case 14:
                  skipImport = (!locIsImportRegulPunktowych);
                  break;
               default:
                  break;
            }

            if (skipImport) {
               continue;
            }

            if (czyRegulaDuza) {
               // Dodatkowy odczyt reguły
               int regulaId = regulaStruct.getFieldIntegerValue("RegulaId");
               locLog.logEvent(Level.INFO, locMsgDesc + "  Dodatkowy odczyt duzej reguly rabatowej, RegulaId=" + Integer.toString(regulaId));
               // W wywołaniu readNoweRegulyRabatowe należy podać odwołanie do reguły, która
               // przekroczyła limit
               // i wtedy w regulaId powinna być jedna reguła
               UdrClosableIterator it2 = locClientService.readNoweRegulyRabatowe(czasImportu, regulaId);
               // If the second read yields nothing, the truncated rule from the first read is
               // saved instead.
               if (it2.next()) {
                  regulaStruct = it2.getCurrentValue();
               }
               it2.close();
            }
            if (locDb.zapiszNowaReguleRabatowa(regulaStruct) != null) {
               countRegul++;
            }

            // Also true while countRegul is still 0, so skipped or unsaved rules at the start log
            // "0" repeatedly.
            if ((countRegul % 500) == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + countRegul + " nowych reguł rabatowych");
            }

            if (isStopRequested()) {
               return;
            }

         }

         // Usunięcie regul punktowych pcm (niecentralnych)
         if (locIsImportRegulPunktowych) {
            // Runs only when the loop ended normally; a stop request returns before the point
            // rules not refreshed since czasPoczatkuImportu are deleted.
            locDb.usunRegulyPunktowePcmNiecentralne(czasPoczatkuImportu);
         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu nowych reguł rabatowych, zaimportowano: " + countRegul);

      } finally {
         it.close();
      }
   }

   private void importTekstowReklamacji() throws Exception {
      if (isStopRequested()) {
         return;
      }

      UdrClosableIterator it = locClientService.readTekstyReklamacji();

      int zaimportowano = locDb.zapiszTekstyReklamacji(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Teksty reklamacji - zaimportowano tekstow: " + zaimportowano);

   }

   private void importTekstowDokumentow() throws Exception {
      if (isStopRequested()) {
         return;
      }

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt tekstow dokumentow dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readTekstyDokumentow(czasImportu);

      int zaimportowano = locDb.zapiszTekstyDokumentow(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Teksty dokumentow - zaimportowano tekstow: " + zaimportowano);

   }

   private void importRegulPunktowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      UdrClosableIterator it = locClientService.readRegulyPunktowe();

      int zaimportowano = locDb.zapiszRegulyPunktowe(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Reguły punktowe - zaimportowano regul: " + zaimportowano);

   }

   private void importRodzajowStrat() throws Exception {
      if (isStopRequested()) {
         return;
      }

      IDateTime czasImportu = obecnyCzasImportu;

      UdrStruct struct = locClientService.readRodzajeStrat(czasImportu);

      int zaimportowano = locDb.zapiszRodzajeStrat(struct);

      locLog.logEvent(Level.INFO, locMsgDesc + "RodzajeStrat - zaimportowano: " + zaimportowano);

   }

   private void importSkladnikowZestawow() throws Exception {
      if (isStopRequested()) {
         return;
      }

      // Tutaj w zależności od ustawienia należy importować skladniki
      if (locTowReplPola.czyZestGastro() == Pcm72TowarReplikowanePola.W_SKLEPIE) {
         return;
      }

      int countSkladnikZes = 0;

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt skladnikow zestawow dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readSkladnikiZestawow(czasImportu);
      try {

         while (it.next()) {

            UdrStruct skladnikZestawuStruct = it.getCurrentValue();

            boolean tBlokZmian = false;
            if (skladnikZestawuStruct.hasField("TBlokZmian") && skladnikZestawuStruct.getFieldObjectValue("TBlokZmian") != null) {
               // Both lock fields are optional; a missing or null field counts as unlocked, and
               // only the value 1 counts as locked.
               tBlokZmian = (skladnikZestawuStruct.getFieldIntegerValue("TBlokZmian") == 1);
            }
            boolean sfBlokZmian = false;
            if (skladnikZestawuStruct.hasField("SFBlokZmian") && skladnikZestawuStruct.getFieldObjectValue("SFBlokZmian") != null) {
               sfBlokZmian = (skladnikZestawuStruct.getFieldIntegerValue("SFBlokZmian") == 1);
            }

            // Tutaj w zależności od ustawienia należy importować skladniki
            boolean zapiszSkladniki;
            if (locTowReplPola.czyZestGastro() == Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE) {
               zapiszSkladniki = true;
            } else if (locTowReplPola.czyZestGastro() == Pcm72TowarReplikowanePola.W_CENTRALI_GDY_BLOKADY) {
               // Składniki importowane tylko dla produktów z blokadą zmian
               if (tBlokZmian || sfBlokZmian) {
                  zapiszSkladniki = true;
               } else {
                  zapiszSkladniki = false;
               }
            } else {
               zapiszSkladniki = false;
            }

            if (zapiszSkladniki) {
               if (locDb.zapiszSkladnikZestawu(skladnikZestawuStruct) != null) {
                  countSkladnikZes++;
               }

            }

            if ((countSkladnikZes % 500) == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + countSkladnikZes + " skladnikow zestawow");
            }

            if (isStopRequested()) {
               return;
            }

         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu skladnikow zestawow, zaimportowano: " + countSkladnikZes);

      } finally {
         it.close();
      }

   }

   private void importSzablonowMenu() throws Exception {
      if (isStopRequested()) {
         return;
      }

      // With no role set the templates are always imported; role 1 and 0 each have their own
      // switch, and any other role is imported as well.
      if (locSklep.getRola() != null) {
         // Sklep typu franszyzowy?
         if (locSklep.getRola().intValue() == Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) {
            if (!locKonfigCentrala.czyReplikacjaSzabMenDoFranszyzowych()) {
               return;
            }
            // Sklep typu własny?
         } else if (locSklep.getRola().intValue() == Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) {
            if (!locKonfigCentrala.czyReplikacjaSzabMenDoWlasnych()) {
               return;
            }
         }
      }

      UdrClosableIterator it = locClientService.readSzablonyMenu();

      locDb.zapiszSzablonyMenu(it);

      locLog.logEvent(Level.INFO, locMsgDesc + "Szablony menu");

   }

   private void importRozliczenCentralnych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      int countRozlicz = 0;

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt rozliczen centralnych zestawow dla Zmiana > " + czasImportu.toString());

      UdrClosableIterator it = locClientService.readRozliczeniaCentralne(czasImportu);
      try {

         while (it.next()) {

            UdrStruct rozliczStruct = it.getCurrentValue();

            locDb.zapiszRozliczenieCentralne(rozliczStruct);
            countRozlicz++;
            if (countRozlicz % 500 == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + countRozlicz + " rozliczen centralnych");
            }

            if (isStopRequested()) {
               return;
            }

         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu rozliczen centralnych, zaimportowano: " + countRozlicz);

      } finally {
         it.close();
      }

   }

   private void importCentralnychWyciagowBankowych() throws Exception {
      if (isStopRequested()) {
         return;
      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt centralnych wyciagow bankowych");

      UdrStruct wyciagiBankStruct = locClientService.readCentralneWyciagiBankowe();

      try {

         UdrTable wyciagiBlock = wyciagiBankStruct.getFieldTableValue("Wyciagi");
         for (int i = 0; i < wyciagiBlock.getCount(); i++) {

            UdrStruct wyciagStruct = (UdrStruct) wyciagiBlock.getValue(i);

            locDb.zapiszCentralnyWyciagBankowy(wyciagStruct);

            // Logs before the first statement (i = 0) and then every 50, so the number printed
            // lags the rows already saved by one.
            if (i % 50 == 0) {
               locLog.logEvent(Level.INFO, locMsgDesc + "  Zaimportowano " + i + " centralnych wyciagow bankowych");
            }

            if (isStopRequested()) {
               return;
            }

         }

         // Reports the size of the whole block, not the number saved.
         locLog.logEvent(Level.INFO, locMsgDesc + "Koniec importu centralnych wyciagow bankowych, zaimportowano: " + wyciagiBlock.getCount());

      } catch (Throwable e) {
         // The stop-request return above skips this summary; any failure is rethrown as a checked
         // Exception.
         throw new Exception(e.getMessage(), e);
      }

   }

   private void importKontraktow() throws Exception {
      if (isStopRequested()) {
         return;
      }

      IDateTime czasImportu = obecnyCzasImportu;

      locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt kontraktow centralnych dla Zmiana > " + czasImportu.toString());

      ArrayList<UdrStruct> kontraktList = new ArrayList<UdrStruct>();

      // Headers are collected and the iterator closed first, because each contract then needs its
      // own readDok and readPozDok calls.
      UdrClosableIterator it = locClientService.readKontrakty(czasImportu);
      while (it.next()) {

         kontraktList.add(it.getCurrentValue());

      }
      it.close();

      for (int k = 0; k < kontraktList.size(); k++) {

         UdrStruct dokStruct = kontraktList.get(k);
         int centrDokId = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("DokId"));
         int iloscPoz = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("IloscPoz"));
         int typDok = dokStruct.getFieldIntegerValue("TypDok");

         String docName = "?";
         // Types other than 86 and 116 are still imported, and only their log name shows as "?".
         switch (typDok) {
            case 86:
               docName = "Kontraktu";
               break;
            case 116:
               docName = "Cennika";
               break;
         }

         locLog.logEvent(Level.INFO, locMsgDesc + "Import " + docName + ", CentrDokId = " + centrDokId + ", IloscPoz=" + iloscPoz);
         try {

            // Pobranie dok -------------------------------------------------------
            UdrStruct dokTowStruct = locClientService.readDok(centrDokId, true);
            // The contractor is saved before the document so that the document can refer to it.
            if (dokTowStruct.hasField("Kontrahent")) {
               UdrStruct kontrahentStruct = dokTowStruct.getFieldStructValue("Kontrahent");
               locDb.zapiszKontrahenta(kontrahentStruct, locKontrReplPola, locKonfigCentrala, true);
            }
            UdrStruct dokStruct2 = dokTowStruct.getFieldStructValue("Dok");
            Pcm72Dok pcmDok = locDb.zapiszDokZCentrali(dokStruct2, locUzIdDlaPrzecen);

            // A null result means the document was not saved here, so its lines are not read.
            if (pcmDok != null) {

               UdrClosableIterator poz = locClientService.readPozDok(centrDokId);
               while (poz.next()) {

                  UdrStruct pozStruct = poz.getCurrentValue();
                  locDb.zapiszPozDokZCentrali(pcmDok.getDokid(), pozStruct);

                  if (isStopRequested()) {
                     // A stop here leaves the document without its lines written and without the
                     // closing step, and the poz iterator is not closed.
                     return;
                  }

               }
               poz.close();

               // Zakończenie zapisu dokumentu
               locDb.zapiszKoniecDokZeSklepu(pcmDok.getDokid(), dokStruct2);

            }

         } catch (Throwable e) {
            // Błąd ogólny
            locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
            // The first failing contract stops the whole import; later contracts are not tried.
            throw new Exception(e.getMessage(), e);
         }

         if (isStopRequested()) {
            return;
         }

      }

      locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + kontraktList.size() + " Kontraktow");

   }

    private void importParagonow() throws Exception {
        if (isStopRequested()) {
            return;
        }
        Integer kasaId = this.locDb.odczytajMinKasaId();
        if (kasaId < 0) {
            locLog.logEvent(Level.INFO, locMsgDesc + "Brak kas w bazie sklepu, import paragonow niemozliwy");
            return;
        }

        IDateTime lastTime = obecnyCzasImportu;
        locLog.logEvent(Level.INFO, locMsgDesc + "Odczyt paragonów z karta klienta dla Zmiana > " + lastTime.toString());
        ArrayList<UdrStruct> paragony = new ArrayList<UdrStruct>();
        UdrClosableIterator iter = locClientService.readParagonyZreplikowane(lastTime);
        while (iter.next()) {
            paragony.add(iter.getCurrentValue());
        }
        iter.close();
        for (int i = 0; i < paragony.size(); i++) {
            UdrStruct paragon = paragony.get(i);
            int sklepId = UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("SklepId"));
            int sklepDokId = UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("SklepDokId"));
            locLog.logEvent(Level.INFO, locMsgDesc + "Import paragonu, SklepId = " + sklepId + ", SklepDokId = " + sklepDokId);

            try {
                UdrStruct sklepDok = locClientService.readSklepDok(sklepId, sklepDokId);
                Pcm72Paragon parSrv = locDb.zapiszParagonZCentrali(kasaId, sklepDok);

                UdrClosableIterator iterPoz = locClientService.readSklepPozDok(sklepId, sklepDokId);
                while (iterPoz.next()) {
                    UdrStruct sklepPozDok = iterPoz.getCurrentValue();
                    locDb.zapiszPozParZCentrali(parSrv.getParId(), sklepPozDok);

                    if (isStopRequested()) {
                        return;
                    }
                }
                iterPoz.close();
                locDb.zapiszKoniecParZeSklepu(parSrv.getParId(), sklepDok);

            } catch (Throwable ex) {
                locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
                throw new Exception(ex.getMessage(), ex);
            }

            if (isStopRequested()) {
                return;
            }
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano " + paragony.size() + " paragonow stalych klientow");
    }

    private void importPlikowEdi() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Import plików EDI");

        UdrClosableIterator iter = locClientService.readPlikiEdi();
        ArrayList<String> lista = locDb.zapiszPlikiEdi(iter);
        locClientService.deletePlikiEdi(lista);
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano plików: " + lista.size());
    }

    private void importPlikowObcych() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Import plikow obcych, maska=" + locDb.getMaskaImportuPlikowObcych() + ", usuwac=" + (locDb.czyUsuwacPlikiObceZSerwera() ? "tak" : "nie"));

        UdrClosableIterator iter = locClientService.readPlikiObce(locDb.getMaskaImportuPlikowObcych());
        ArrayList<String> lista = locDb.zapiszPlikiObce(iter);
        if (locDb.czyUsuwacPlikiObceZSerwera()) {
            locClientService.deletePlikiObce(lista);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano plikow obcych: " + lista.size());
    }

    private TUpgradeInfo importPlikowUpgradeu(IAppVersion version) throws Exception {
        if (isStopRequested()) {
            return new TUpgradeInfo();
        }
        String fileName = locUpgradeDir + "jpcmrepl.jar";
        {
            File f = new File(fileName);
            if (f.exists()) {
                f.delete();
            }
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Import plikow upgradeu, szukana wersja=" + version.toStringFormatted());

        UdrClosableIterator iter = locClientService.readPlikiUpgradeu(version);
        {
            File f = new File(locUpgradeDir);
            if (!f.exists()) {
                throw new ESqlDbException("Lokalny katalog do zapisu plikow upgradeu jest nieprawidlowy: " + locUpgradeDir);
            }
        }
        ArrayList<String> lista = UdrFactory.iterator2FileList(locUpgradeDir, iter);
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Zaimportowano plikow upgradeu: " + lista.size());
        
        {
            File f = new File(fileName);
            if( !f.exists() ) {
                locLog.logEvent(Level.SEVERE, locMsgDesc + "Plik jpcmrepl nie istnieje: "+fileName);
                return new TUpgradeInfo();
            }
        }
        
        int[] verField = DynaVerCheck.getAnyVersion("file", fileName);
        IAppVersion fVersion = TAppVersionFactory.createAppVersion(verField[0],verField[1],verField[2],verField[3]);
        if( fVersion.compareTo(version)!= 0 ) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + "Plik jpcmrepl jest w innej wersji niz wymagana, wymagana: "+version.toStringFormatted()+", istnieje: "+fVersion.toStringFormatted());
            return new TUpgradeInfo();
        }
        return new TUpgradeInfo(true, fileName);
    }

    private void exportMagazynowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readMagazyn(false, new Integer[0]);
        try {
            while (iter.next()) {
                UdrStruct magazyn = iter.getCurrentValue();
                locClientService.sendMagazynZeSklepu(magazyn);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano magazynów: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachMagazynowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readMagazyn(true, getMagBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct magazyn = iter.getCurrentValue();
                if( magazyn.hasField("SklepId") && magazyn.getFieldObjectValue("SklepId")!=null ) {
                    locClientService.sendMagazynZeSklepu(magazyn);
                }

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano magazynów: " + cnt);

        } finally {
            iter.close();
        }
    }
    

    private void exportOplataZeSklepu() throws Exception {
        if( !Pcm72Oplata.isExistsTable() ) {
            return;
        }
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport oplat dla Zmiana > " + lastTime.toString());
        UdrClosableIterator iter = locDb.readOplata(lastTime);
        try {
            while (iter.next()) {
                UdrStruct oplata = iter.getCurrentValue();
                locClientService.sendOplataZeSklepu(oplata);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano oplat: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private Integer[] getSklepyBrakIdTab() {
        Integer tab[]=new Integer[locSklepyBrak.size()];
        for(int i=0; i<locSklepyBrak.size(); i++) {
            tab[i]=locSklepyBrak.get(i).getSklepId();
        }
        return tab;
    }
    
    private Integer[] getMagBrakIdTab() {
        Integer tab[]=new Integer[locSklepyBrak.size()];
        for(int i=0; i<locSklepyBrak.size(); i++) {
            tab[i]=locSklepyBrak.get(i).getMagId();
        }
        return tab;
    }

    private void exportSklepowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locSklepy.clear();
        locSklepyBrak.clear();
        int cnt = 0;
        UdrClosableIterator iter = locDb.readSklep();
        try {
            while (iter.next()) {
                UdrStruct sklep = iter.getCurrentValue();
                Pcm72Sklep sk=new Pcm72Sklep(sklep);
                UdrStruct sklepOdp = locClientService.sendSklepZeSklepu(sklep);
                if( sklepOdp.hasField("CentrSklepId") && sklepOdp.getFieldObjectValue("CentrSklepId") != null ) {
                    locSklepy.add(sk);
                } else {
                    locSklepyBrak.add(sk);
                    locLog.logEvent(Level.INFO, locMsgDesc + "Sklepu "+sk.getNrSeryjny()+" nie ma w centrali");
                }
                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklepow: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private int exportCentrNaModemachSklepowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return 0;
        }
        locSklepy.clear();
        locIdSklepowDoPrzywrocenia.clear();
        int cnt = 0;
        UdrClosableIterator iter = locDb.readSklep();
        try {
            while (iter.next()) {
                UdrStruct sklep = iter.getCurrentValue();
                Pcm72Sklep sk=new Pcm72Sklep(sklep);
                if( sk.getMagId()!=null && sk.getRola()!=null && (sk.getRola()==Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny || sk.getRola()==Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy)) {
                    UdrStruct sklepOdp = locClientService.sendSklepZeSklepu(sklep);
                    if( sklepOdp.hasField("CentrSklepId") && sklepOdp.getFieldObjectValue("CentrSklepId") != null ) {
                        locSklepy.add(sk);
                        locIdSklepowDoPrzywrocenia.add(sklepOdp.getFieldIntegerValue("CentrSklepId"));
                        
                        if( sklepOdp.hasField("CzyIstniejeSklepTowar") && (!sklepOdp.getFieldBooleanValue("CzyIstniejeSklepTowar")) ) {
                            locCentrNaModemachPelnyEksportWykazow = true;
                        }
                        
                    } else {
                        locSklepyBrak.add(sk);
                        locLog.logEvent(Level.INFO, locMsgDesc + "Sklepu "+sk.getNrSeryjny()+" nie ma w centrali");
                    }
                    cnt++;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklepow: " + cnt);
            return cnt;

        } finally {
            iter.close();
        }
    }
    
    private void wczytajCentrNaModemachListeSklepowDoPrzywrocenia() throws Exception {
        if (isStopRequested()) {
            return;
        }
        locSklepy.clear();
        locIdSklepowDoPrzywrocenia.clear();
        try {
            UdrStruct dane = locDb.czytajDaneSklepu();
            if( !dane.hasField("NrSeryjny") ) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Brak numeru seryjnego w danych sklepu");
                return;
            }
            String nrSer = dane.getFieldStringValue("NrSeryjny");
            UdrStruct sklepyCentr = locClientService.readSklepyCentrNaModemach(nrSer);
            UdrTable sklepy = sklepyCentr.getFieldTableValue("Sklepy");
            for(int i = 0; i<sklepy.getCount(); i++ ) {
                UdrStruct wersja = (UdrStruct)sklepy.getValue(i);
                UdrStruct sklep = wersja.getFieldStructValue("Sklep");
                Integer sklepId = UdrFactory.getKeyIdAsInt(sklep.getFieldObjectValue("SklepId"));
                
                locIdSklepowDoPrzywrocenia.add(sklepId);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wczytano sklepow do przywrocenia: " + locIdSklepowDoPrzywrocenia.size());

        } catch (Throwable ex) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
        } 
    }
    
    private void importCentrNaModemachSklepowZCentrali() throws Exception {
        if (isStopRequested()) {
            return;
        }
        try {
            UdrStruct dane = locDb.czytajDaneSklepu();
            if( !dane.hasField("NrSeryjny") ) {
                locLog.logEvent(Level.INFO, locMsgDesc + "Brak numeru seryjnego w danych sklepu");
                return;
            }
            String nrSer = dane.getFieldStringValue("NrSeryjny");
            UdrStruct sklepyCentr = locClientService.readSklepyCentrNaModemach(nrSer);
            UdrTable sklepy = sklepyCentr.getFieldTableValue("Sklepy");
            for(int i = 0; i<sklepy.getCount(); i++ ) {
                UdrStruct wersja = (UdrStruct)sklepy.getValue(i);
                locDb.zapiszSklepPrzywracanie(wersja);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Przywrocono sklepow: " + sklepy.getCount());
            
        } catch (Throwable ex) {
            locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
        } 
    }
    
    private void exportSklepMagazynowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readSklepMagazyn(getSklepyBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct magazyn = iter.getCurrentValue();
                locClientService.sendSklepMagazynZeSklepu(magazyn);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano magazynów: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportUzytkownikowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readUzytkownik(lastTime);
        try {
            while (iter.next()) {
                UdrStruct uzytkownik = iter.getCurrentValue();
                locClientService.sendUzytkownikaZeSklepu(uzytkownik);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano użytkowników: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachUzytkownikowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        if( locCentrNaModemachPelnyEksportWykazow ) {
            lastTime = TDateTimeFactory.createDateTime(1800,1,1);
        }
        UdrClosableIterator iter = locDb.readUzytkownik(lastTime);
        try {
            while (iter.next()) {
                TBasicUdrStruct uzytkownik = UdrFactory.asBasicUdrStruct(iter.getCurrentValue());
                for(int i = 0; i<locSklepy.size(); i++ ) {
                    uzytkownik.addIntegerValue("SklepId", locSklepy.get(i).getSklepId());
                    locClientService.sendUzytkownikaZeSklepu(uzytkownik);

                    cnt++;
                    if( isStopRequested() ) {
                        return;
                    }
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano użytkowników: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportSklepUzytkownikowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readSklepUzytkownik(lastTime, getSklepyBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct uzytkownik = iter.getCurrentValue();
                locClientService.sendSklepUzytkownikaZeSklepu(uzytkownik);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano uzytkownikow: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportRolaZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readRola(lastTime);
        try {
            while (iter.next()) {
                UdrStruct rola = iter.getCurrentValue();
                locClientService.sendRolaZeSklepu(rola);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano rol: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachRolaZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readRola(lastTime);
        try {
            while (iter.next()) {
                TBasicUdrStruct rola = UdrFactory.asBasicUdrStruct(iter.getCurrentValue());
                for(int i = 0; i<locSklepy.size(); i++ ) {
                    rola.addIntegerValue("SklepId", locSklepy.get(i).getSklepId());
                    locClientService.sendRolaZeSklepu(rola);

                    cnt++;
                    if( isStopRequested() ) {
                        return;
                    }
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano rola: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportSklepRolaZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        IDateTime lastTime = obecnyCzasEksportu;
        if( czyPelnyImport ) {
            lastTime = obecnyCzasImportu;
        }
        UdrClosableIterator iter = locDb.readSklepRola(lastTime, getSklepyBrakIdTab());
        try {
            while (iter.next()) {
                UdrStruct rola = iter.getCurrentValue();
                locClientService.sendSklepRolaZeSklepu(rola);

                cnt++;
                if( isStopRequested() ) {
                    return;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano rola: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportWalutZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readWaluta();
        try {
            while (iter.next()) {
                UdrStruct waluta = iter.getCurrentValue();
                locClientService.sendWaluteZeSklepu(waluta);

                cnt++;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano walut: " + cnt);

        } finally {
            iter.close();
        }
    }
    
    private void exportCentrNaModemachWalutZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int cnt = 0;
        UdrClosableIterator iter = locDb.readWaluta();
        try {
            while (iter.next()) {
                TBasicUdrStruct waluta = UdrFactory.asBasicUdrStruct(iter.getCurrentValue());
                for(int i = 0; i<locSklepy.size(); i++ ) {
                    waluta.addIntegerValue("SklepId", locSklepy.get(i).getSklepId());
                    locClientService.sendWaluteZeSklepu(waluta);

                    cnt++;
                }
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano walut: " + cnt);

        } finally {
            iter.close();
        }
    }

    private void exportSklepWalutZeSklepu() throws Exception {

        // This method has no stop check inside the loop, so once it starts it sends every currency
        // row.
        if (isStopRequested()) {
            return;
        }

        int i = 0;
        UdrClosableIterator iterator = locDb.readSklepWaluta(getSklepyBrakIdTab());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();
                locClientService.sendSklepWaluteZeSklepu(udrStruct);

                i++;

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano walut: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportKasZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        boolean czySpeedy = false;

        int i = 0;
        // An empty id filter is passed here, unlike the per-shop exports that pass the missing
        // shop ids.
        UdrClosableIterator iterator = locDb.readKasa(czySpeedy, new Integer[0]);
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                locClientService.sendKaseZeSklepu(udrStruct);

                i++;

                if (isStopRequested()) {
                    return;
                }

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano kas: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportCentrNaModemachKasZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        boolean czySpeedy = true;

        int i = 0;
        // The speedy variant filters by the missing warehouse ids and expands each register to
        // every shop.
        UdrClosableIterator iterator = locDb.readKasa(czySpeedy, getMagBrakIdTab());
        try {
            while (iterator.next()) {
                // This iterator row is changed in place: SklepId and MagId are overwritten for
                // each shop before each send, so the send has to use the row before the next
                // shop's values are written.
                TBasicUdrStruct udrStruct = UdrFactory.asBasicUdrStruct(iterator.getCurrentValue());
                for (int j = 0; j < locSklepy.size(); j++) {
                    Pcm72Sklep sklep = locSklepy.get(j);
                    udrStruct.addIntegerValue("SklepId", sklep.getSklepId());
                    udrStruct.addIntegerValue("MagId", sklep.getMagId());

                    locClientService.sendKaseZeSklepu(udrStruct);

                    i++;

                }

                // The stop check comes after all shops of a row have been sent, so a stop never
                // leaves a row sent to only some of the shops.
                if (isStopRequested()) {
                    return;
                }

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano kas: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportSklepKasZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;
        UdrClosableIterator iterator = locDb.readSklepKasa(getSklepyBrakIdTab());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();
                locClientService.sendSklepKaseZeSklepu(udrStruct);

                i++;

                if (isStopRequested()) {
                    return;
                }

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano kas: " + i);
        } finally {
            iterator.close();
        }
    }

    private void exportPanelZeSklepu() throws Exception {

        if (isStopRequested()) {
            return;
        }

        int i = 0;

        // A full import reads from the import time and not from the last export time; the same
        // rule is used in every incremental export below.
        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // readPanel returns a pair: index 0 holds the count to send, used only for the log, and
        // index 1 holds the iterator, which the finally block closes.
        Object[] localObjects = locDb.readPanel(locCzas);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie paneli dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localObjects[0].toString());

        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                // Rows are sent in packets of 50; the batch is replaced and not cleared after
                // sending, so the sent table is never changed afterwards.
                if (udrStructTable.getCount() >= 50) {

                    //
                    // wysłanie bieżącego pakietu paneli
                    //
                    locClientService.sendPanelZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                // Tracks the latest Zmiana seen. The value stays local and is dropped on return,
                // so it does not move the stored export time.
                IDateTime lostZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (lostZmiana.compareTo(locCzas) > 0) {
                    locCzas = lostZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " paneli");
                }

                // On a stop request the partial batch of up to 49 rows is dropped unsent, and the
                // final count is not logged; the iterator is still closed by finally.
                if (isStopRequested()) {
                    return;
                }

            }

            // This sends the remainder after the loop, so a total that is not a multiple of 50 is
            // still sent; for example, 120 rows give packets of 50, 50 and 20.
            if (udrStructTable.getCount() > 0) {

                //
                // wysłanie ostatniego pakietu paneli
                //
                locClientService.sendPanelZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano paneli: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportKontrahentowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;

        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readKontrahent(locCzas, locSklepKontrId, locOgraniczenieImportuDoTowCKU);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie kontrahentów dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu kontrahentów
                    //
                    locClientService.sendKontrahentaZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " kontrahentów");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {

                //
                // wysłanie ostatniego pakietu kontrahentów
                //
                locClientService.sendKontrahentaZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano kontrahentów: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportNrRejZeSklepu() throws Exception {

        if (isStopRequested()) {
            return;
        }

        // Registration numbers are skipped when the export is limited to one shop contractor id.
        if (locSklepKontrId != null) {
            return;
        }

        // This export runs only when the registration number table exists in this database.
        if (!Pcm72NrRej.isExistsTable()) {
            return;
        }

        int i = 0;
        IDateTime locCzas = obecnyCzasEksportu;

        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readNrRej(locCzas);

        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie nr rej. dla Zmiana > " + locCzas.toString() + ", do wyslania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu nr rej.
                    //
                    locClientService.sendNrRejZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + i + " nr rej.");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu nr rej.
                //
                locClientService.sendNrRejZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano nr rej.: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportCentrNaModemachKontrahentowZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;
        IDateTime locCzas = obecnyCzasEksportu;

        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        // A full list export for modem-connected central sites ignores both the export and the
        // import times and reads from 1800-01-01, which is earlier than any real change.
        if (locCentrNaModemachPelnyEksportWykazow) {
            locCzas = TDateTimeFactory.createDateTime(1800, 1, 1);
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readKontrahent(locCzas, locSklepKontrId, locOgraniczenieImportuDoTowCKU);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        // The expected count is the number of source rows times the number of shops, because each
        // row is sent once per shop; for example, 120 rows and 3 shops give 360.
        Integer localCount = (Integer) localObjects[0] * locSklepy.size();

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie kontrahentów dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localCount.toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();
                for (int j = 0; j < locSklepy.size(); j++) {
                    Pcm72Sklep sklep = locSklepy.get(j);
                    // Each shop gets its own copy of the row, because the batch keeps references
                    // and the same source row would otherwise carry only the last SklepId.
                    TBasicUdrStruct udrStruct2 = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(udrStruct));
                    udrStruct2.addIntegerValue("SklepId", sklep.getSklepId());
                    udrStructTable.addElement(udrStruct2);

                    if (udrStructTable.getCount() >= 50) {
                        //
                        // wysłanie bieżącego pakietu kontrahentów
                        //
                        locClientService.sendKontrahentaZeSklepu(udrStructTable);
                        udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                    }

                    i++;

                    if (i % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " kontrahentów");
                    }

                    if (isStopRequested()) {
                        return;
                    }

                }

                // The high-water mark is taken once per source row after all shop copies are
                // queued, but the local value is never stored, so it has no effect outside this
                // method.
                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu kontrahentów
                //
                locClientService.sendKontrahentaZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano kontrahentów: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportSklepKontrahentowZeSklepu() throws Exception {
        // The fallback path is taken when an interrupted session time is set or at least one shop
        // (by serial number) is marked for a full import; only with neither does the single bulk
        // query in the regular variant run.
        if ((locCzasPrzerwanejSesji == null) && (czyPelnySklepImport.isEmpty())) {
            exportSklepKontrahentowZeSklepuZwykly();
        } else {
            exportSklepKontrahentowZeSklepuAwaryjny();
        }
    }

    private void exportSklepKontrahentowZeSklepuAwaryjny() throws Exception {

        if (isStopRequested()) {
            return;
        }

        // The base export time stays fixed for every shop; only the per-shop locCzas changes, so
        // each shop is read against the same lower bound on Zmiana.
        IDateTime locBazowyCzasEksportu = obecnyCzasEksportu;

        for (int i = 0; i < locSklepy.size(); i++) {

            Pcm72Sklep sklep = locSklepy.get(i);

            int j = 0;
            // The interrupted session time takes priority; without one, the base export time is
            // used as the second time bound.
            IDateTime locCzas = locCzasPrzerwanejSesji;
            if (locCzas == null) {
                locCzas = locBazowyCzasEksportu;
            }

            boolean czyCalySklepPelnyImport = false;
            // A global full import overrides the time for every shop and also keeps a shop from
            // counting as a whole-shop full import, even when its serial number is in
            // czyPelnySklepImport.
            if (czyPelnyImport) {
                locCzas = obecnyCzasImportu;
            } else if (czyPelnySklepImport.contains(sklep.getNrSeryjny())) {
                czyCalySklepPelnyImport = true;
            }

            // The last contractor id the receiving side already has for this shop; the read
            // resumes from this id, so records up to it are not sent again.
            Integer locLastSklepKontrId = locClientService.readLastSklepKontrId(sklep.getSklepId())
                    .getFieldIntegerValue("LastKontrId");

            // For a whole-shop full import a missing last id becomes 0 and the time drops to
            // 1800-01-01, so the read covers all of the shop's contractors. In other cases the id
            // may stay null, and Integer.toString in the log line below would then fail on
            // unboxing.
            if (czyCalySklepPelnyImport) {
                if (locLastSklepKontrId == null) {
                    locLastSklepKontrId = 0;
                }
                locCzas = TDateTimeFactory.createDateTime(1800, 1, 1);
            }

            TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            Object[] localObjects = locDb.readSklepKontrahent(locBazowyCzasEksportu, sklep.getSklepId(), locLastSklepKontrId, locCzas,
                    new Integer[]{}, locBezPowiazanCentralnych);

            UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

            // Integer.toString(locLastSklepKontrId) unboxes the value, so it needs a non-null id.
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep"
                    + " kontrahentow dla SklepId = " + Integer.toString(sklep.getSklepId()) + ", Zmiana > " + locBazowyCzasEksportu.toString()
                    + ", SklepKontrId>=" + Integer.toString(locLastSklepKontrId) + ", CzasPrzerwanejSesji=" + locCzas.toString()
                    + ", do wyslania = " + localObjects[0].toString() + ", SklepPelnyImport=" + ((czyCalySklepPelnyImport) ? "tak" : "nie"));

            try {
                while (iterator.next()) {
                    UdrStruct udrStruct = iterator.getCurrentValue();

                    udrStructTable.addElement(udrStruct);

                    if (udrStructTable.getCount() >= 50) {
                        //
                        // wysłanie bieżącego pakietu kontrahentów
                        //
                        locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                        udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                    }

                    j++;

                    if (j % 500 == 0) {
                        locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + j + " kontrahentow");
                    }

                    // Returning here also skips the remaining shops, not only the current one.
                    if (isStopRequested()) {
                        return;
                    }

                }

                if (udrStructTable.getCount() > 0) {
                    //
                    // wysłanie ostatniego pakietu kontrahentów
                    //
                    locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep kontrahentow: " + j);

            } finally {
                iterator.close();
            }
        }

    }

    private void exportSklepKontrahentowZeSklepuZwykly() throws Exception {

        if (isStopRequested()) {
            return;
        }

        int i = 0;

        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readSklepKontrahent(locCzas, null, null, null, getSklepyBrakIdTab(), locBezPowiazanCentralnych);

        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep kontrahentow dla Zmiana > " + locCzas.toString() + ", do wyslania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu kontrahentów
                    //
                    locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + i + " kontrahentow");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu kontrahentów
                //
                locClientService.sendSklepKontrahentaZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep kontrahentow: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportSklepNrRejZeSklepuZwykly() throws Exception {

        if (isStopRequested()) {
            return;
        }

        int i = 0;

        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }

        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readSklepNrRej(locCzas, null, null, null, getSklepyBrakIdTab());

        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep nr rej. dla Zmiana > " + locCzas.toString() + ", do wyslania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu nr rej.
                    //
                    locClientService.sendSklepNrRejZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + i + " nr rej.");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu nr rej.
                //
                locClientService.sendSklepNrRejZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep nr rej.: " + i);

        } finally {
            iterator.close();
        }
    }

    private void exportKontoLojZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        int i = 0;
        IDateTime locCzas = obecnyCzasEksportu;
        if (czyPelnyImport) {
            locCzas = obecnyCzasImportu;
        }
        TBaseUdrTable udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        Object[] localObjects = locDb.readKontoLoj(locCzas, locSklepKontrId);
        UdrClosableIterator iterator = (UdrClosableIterator) localObjects[1];

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie kont loj. dla Zmiana > " + locCzas.toString() + ", do wysłania = " + localObjects[0].toString());
        try {
            while (iterator.next()) {
                UdrStruct udrStruct = iterator.getCurrentValue();

                udrStructTable.addElement(udrStruct);

                if (udrStructTable.getCount() >= 50) {
                    //
                    // wysłanie bieżącego pakietu kont loj.
                    //
                    locClientService.sendKontoLojZeSklepu(udrStructTable);
                    udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                IDateTime localZmiana = TDateTimeFactory.createDateTime(udrStruct.getFieldDateValue("Zmiana"));

                if (localZmiana.compareTo(locCzas) > 0) {
                    locCzas = localZmiana;
                }

                i++;

                if (i % 500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "   Wysłano " + i + " kont loj.");
                }

                if (isStopRequested()) {
                    return;
                }

            }

            if (udrStructTable.getCount() > 0) {
                //
                // wysłanie ostatniego pakietu kont loj.
                //
                locClientService.sendKontoLojZeSklepu(udrStructTable);
                udrStructTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            // Pending loyalty-account links are saved only after all packets have been sent; a
            // stop return skips this call.
            locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano kont loj.: " + i);

        } finally {
            iterator.close();
        }
    }

	/**
	 * Eksport kont lojalnosciowych, powielanych dla kazdego sklepu (centrala na modemach)
	 */
	private void exportCentrNaModemachKontoLojZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		if (locCentrNaModemachPelnyEksportWykazow) {
			// A date of 1800-01-01 is earlier than any Zmiana value, so a full list export sends
			// every account regardless of the last export time. This overrides the full-import
			// time set just above.
			czasExportu = TDateTimeFactory.createDateTime(1800, 1, 1);
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readKontoLoj(czasExportu, locSklepKontrId);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		// Planned total is the row count times the number of shops, because each account is sent
		// once per shop. For example, 120 accounts and 3 shops log 360.
		Integer ilosc = ((Integer) oRes[0]).intValue() * locSklepy.size();
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysy\u0142anie konto loj. dla Zmiana > " + czasExportu.toString()
				+ ", do wys\u0142ania = " + ilosc.toString());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				for (int a = 0; a < locSklepy.size(); a++) {
					Pcm72Sklep sklep = locSklepy.get(a);
					// Each shop gets its own copy with its own SklepId, so rows already sitting in
					// the batch are not changed by the next shop's value.
					TBasicUdrStruct tmpS = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(s));
					tmpS.addIntegerValue("SklepId", sklep.getSklepId());
					tab.addElement(tmpS);
					// Rows go out in batches of 50. If a stop is requested, the method returns
					// without sending the partial batch or the final save call.
					if (tab.getCount() >= 50) {
						locClientService.sendKontoLojZeSklepu(tab);
						tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					}
					q++;
					if ((q % 500) == 0) {
						locLog.logEvent(Level.INFO, locMsgDesc + "   Wys\u0142ano " + q + " konta loj.");
					}
					if (isStopRequested()) {
						return;
					}
				}
				// The newest Zmiana seen is tracked only after the record has been queued for
				// every shop.
				IDateTime czas = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
				if (czas.compareTo(czasExportu) > 0) {
					czasExportu = czas;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendKontoLojZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			// Sent only after the whole set has been delivered. It never runs on an early return
			// for a stop request.
			locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();
			locLog.logEvent(Level.INFO, locMsgDesc + "Wys\u0142ano konta loj.: " + q);
		} finally {
			// Runs on every exit, including stop returns and send failures, so the database cursor
			// is always released.
			it.close();
		}
	}

	private void exportSklepKontoLojZeSklepu() throws Exception {
		// The ordinary single-query export runs only when there is no interrupted session and no
		// shop needs a full import. Otherwise each shop is exported separately.
		if ((locCzasPrzerwanejSesji == null) && czyPelnySklepImport.isEmpty()) {
			exportSklepKontoLojZeSklepuZwykly();
		} else {
			// Eksport z przerwanej sesji lub pelny import wybranych sklepow
			exportSklepKontoLojZeSklepuAwaryjny();
		}
	}

	private void exportSklepKontoLojZeSklepuAwaryjny() throws Exception {
		if (isStopRequested()) {
			return;
		}
		IDateTime czasExportu = obecnyCzasEksportu;
		for (int b = 0; b < locSklepy.size(); b++) {
			Pcm72Sklep sklep = locSklepy.get(b);
			// With no interrupted session, the last export time is used as the session bound.
			IDateTime czasPrzerwanejSesji = locCzasPrzerwanejSesji;
			if (czasPrzerwanejSesji == null) {
				czasPrzerwanejSesji = czasExportu;
			}
			boolean bSklepPelnyImport = false;
			// A global full import takes priority over the per-shop list, so bSklepPelnyImport
			// stays false in that case.
			if (czyPelnyImport) {
				czasPrzerwanejSesji = obecnyCzasImportu;
			} else if (czyPelnySklepImport.contains(sklep.getNrSeryjny())) {
				bSklepPelnyImport = true;
			}
			int iloscWyslanych = 0;
			// sklepKontoId may stay null when this shop is not doing a full import. The log line
			// below then calls intValue on it.
			Integer sklepKontoId = locClientService.readLastSklepKontoId(sklep.getSklepId())
					.getFieldIntegerValue("LastKontoId");
			if (bSklepPelnyImport) {
				// A shop that has no LastKontoId yet starts from id 0, so the log line below can
				// call intValue safely.
				if (sklepKontoId == null) {
					sklepKontoId = 0;
				}
				// A per-shop full import drops the session bound to 1800-01-01, so all of that
				// shop's accounts qualify.
				czasPrzerwanejSesji = TDateTimeFactory.createDateTime(1800, 1, 1);
			}
			TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// The empty array means no shops are excluded, because the query is already limited to
			// this one shop.
			Object[] oRes = locDb.readSklepKontoLoj(czasExportu, sklep.getSklepId(), sklepKontoId,
					czasPrzerwanejSesji, new Integer[0], locBezPowiazanCentralnych);
			UdrClosableIterator it = (UdrClosableIterator) oRes[1];
			locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep konta loj. dla SklepId = "
					+ Integer.toString(sklep.getSklepId().intValue()) + ", Zmiana > " + czasExportu.toString()
					+ ", SklepKontoId>=" + Integer.toString(sklepKontoId.intValue())
					+ ", CzasPrzerwanejSesji=" + czasPrzerwanejSesji.toString() + ", do wyslania = " + oRes[0].toString()
					+ ", SklepPelnyImport=" + (bSklepPelnyImport ? "tak" : "nie"));
			try {
				while (it.next()) {
					UdrStruct s = it.getCurrentValue();
					tab.addElement(s);
					if (tab.getCount() >= 50) {
						locClientService.sendSklepKontoLojZeSklepu(tab);
						tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					}
					IDateTime czas = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
					if (czas.compareTo(czasExportu) > 0) {
						czasExportu = czas;
					}
					iloscWyslanych++;
					if ((iloscWyslanych % 500) == 0) {
						locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + iloscWyslanych + " sklep konta loj.");
					}
					if (isStopRequested()) {
						return;
					}
				}
				if (tab.getCount() > 0) {
					locClientService.sendSklepKontoLojZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				// The pending links are saved once per shop, after that shop's rows are sent.
				locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();
				locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep konta loj.: " + iloscWyslanych);
			} finally {
				it.close();
			}
		}
	}

	private void exportSklepKontoLojZeSklepuZwykly() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		// Null shop, account id and session arguments select all shops at once. Shops without an
		// id, as given by getSklepyBrakIdTab, are excluded.
		Object[] oRes = locDb.readSklepKontoLoj(czasExportu, null, null, null, getSklepyBrakIdTab(),
				locBezPowiazanCentralnych);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep konta loj. dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + oRes[0].toString());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				tab.addElement(s);
				if (tab.getCount() >= 50) {
					locClientService.sendSklepKontoLojZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				IDateTime czas = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
				if (czas.compareTo(czasExportu) > 0) {
					czasExportu = czas;
				}
				q++;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " sklep konta loj.");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendSklepKontoLojZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep konta loj.: " + q);
		} finally {
			it.close();
		}
	}

	private void exportSklepDostawcowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readSklepDost(czasExportu, getSklepyBrakIdTab());
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep dostawcow dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + oRes[0].toString());
		try {
			while (it.next()) {
				tab.addElement(it.getCurrentValue());
				if (tab.getCount() >= 50) {
					locClientService.sendSklepDostawceZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				q++;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " sklep dostawcow");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendSklepDostawceZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep dostawcow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportDostawcowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		// Global suppliers are skipped when a controlling shop id is set. The per-shop supplier
		// export still runs.
		if (locSklepKontrId != null) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readDostawca(czasExportu, locOgraniczenieImportuDoTowCKU);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dostawcow dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + oRes[0].toString());
		try {
			while (it.next()) {
				tab.addElement(it.getCurrentValue());
				if (tab.getCount() >= 50) {
					locClientService.sendDostawceZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				q++;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " dostawcow");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendDostawceZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano dostawcow: " + q);
		} finally {
			it.close();
		}
	}

	/**
	 * Eksport dostawcow, powielanych dla kazdego sklepu (centrala na modemach)
	 */
	private void exportCentrNaModemachDostawcowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		// Same rule as the plain supplier export: nothing is sent when a controlling shop id is
		// set.
		if (locSklepKontrId != null) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		// Forces a full supplier list for the modem-connected head office, as in the loyalty
		// account export.
		if (locCentrNaModemachPelnyEksportWykazow) {
			czasExportu = TDateTimeFactory.createDateTime(1800, 1, 1);
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readDostawca(czasExportu, locOgraniczenieImportuDoTowCKU);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		// Logged total counts one row per supplier per shop.
		Integer ilosc = ((Integer) oRes[0]).intValue() * locSklepy.size();
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dostawcow dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + ilosc.toString());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				for (int a = 0; a < locSklepy.size(); a++) {
					Pcm72Sklep sklep = locSklepy.get(a);
					// Each shop gets a separate copy, because the batch keeps references to the
					// structs until it is sent.
					TBasicUdrStruct tmpS = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(s));
					tmpS.addIntegerValue("SklepId", sklep.getSklepId());
					tab.addElement(tmpS);
					if (tab.getCount() >= 50) {
						locClientService.sendDostawceZeSklepu(tab);
						tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					}
					q++;
					if ((q % 500) == 0) {
						locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " dostawcow");
					}
					if (isStopRequested()) {
						return;
					}
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendDostawceZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano dostawcow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportArtykulowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		// Articles always use the export time, even during a full import, unlike the supplier and
		// loyalty exports.
		IDateTime czasExportu = obecnyCzasEksportu;
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport artykulow ze sklepu");
		UdrClosableIterator it = locDb.readArtykul(czasExportu);
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				// Articles are sent one at a time, with no batching and no progress log.
				locClientService.sendArtykulZeSklepu(s);
				q++;
				if (isStopRequested()) {
					return;
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano artykulow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportCentrNaModemachArtykulowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		// A full list export sends all articles, starting from 1800-01-01.
		if (locCentrNaModemachPelnyEksportWykazow) {
			czasExportu = TDateTimeFactory.createDateTime(1800, 1, 1);
		}
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport artykulow ze sklepu (centr na modemach)");
		UdrClosableIterator it = locDb.readArtykul(czasExportu);
		try {
			while (it.next()) {
				TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(it.getCurrentValue());
				for (int a = 0; a < locSklepy.size(); a++) {
					Pcm72Sklep sklep = locSklepy.get(a);
					// The same struct is reused for every shop; only SklepId is set again before
					// each send.
					s.addIntegerValue("SklepId", sklep.getSklepId());
					locClientService.sendArtykulZeSklepu(s);
					q++;
					if (isStopRequested()) {
						return;
					}
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano artykulow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportSklepArtykulowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport artykulow (centrala central)");
		// Shops without an id are left out of the shop article export.
		UdrClosableIterator it = locDb.readSklepArtykul(czasExportu, getSklepyBrakIdTab());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				locClientService.sendSklepArtykulZeSklepu(s);
				q++;
				if (isStopRequested()) {
					return;
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano artykulow: " + q);
		} finally {
			it.close();
		}
	}

	/**
	 * Eksport asortymentów ze sklepu
	 */
	private void exportAsortymentowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		// Assortments have no time filter, so every run sends the full set.
		UdrClosableIterator i = locDb.readAsortymenty();
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport asortyment\u00f3w");
		try {
			while (i.next()) {
				UdrStruct s = i.getCurrentValue();
				locClientService.sendAsortymentZeSklepu(s);
				++q;
				// Progress is logged every 50 rows here, compared with every 500 in the batched
				// exports.
				if ((q % 50) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + q + " asortyment\u00f3w");
				}
				if (isStopRequested()) {
					return;
				}
			}
			// Finish is sent only after every assortment has been sent. A stop request skips it.
			locClientService.finishAsortymentyZeSklepu();
			locLog.logEvent(Level.INFO, locMsgDesc + "Wys\u0142ano asortyment\u00f3w: " + q);
		} finally {
			i.close();
		}
	}

	/**
	 * Eksport nowych reguł z sklepu.
	 */
	private void exportNowaRegulaRabatowaZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		// Discount rules always use the export time, even during a full import.
		UdrClosableIterator it = locDb.readNoweRegulyRabatowe(czasExportu);
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport nowych regul rabatowych");
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				locClientService.sendNowaRegulaRabatowaZeSklepu(s);
				++q;
				if ((q % 50) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + q + " regul");
				}
				if (isStopRequested()) {
					return;
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano regul: " + q);
		} finally {
			it.close();
		}
	}

	/**
	* Eksport skladników wzorca ze sklepu
	 */
	private void exportSkladnikWzorcaZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		// A full import widens the range to the import time.
		UdrClosableIterator it = locDb.readSkladnikWzorca(czasExportu);
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport skladnikow wzorca (pe\u0142ne dane) dla Zmiana > " + czasExportu.toString());
		try {
			// The batch is created inside try, so the iterator is still closed if creating it
			// throws.
			TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				tab.addElement(s);
				if (tab.getCount() >= 50) {
					locClientService.sendSkladnikiWzorcaZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				++q;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + q + " skladnikow wzorca");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendSkladnikiWzorcaZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wys\u0142ano skladnikow wzorca: " + q);
		} finally {
			it.close();
		}
	}

    private void exportTowarowZeSklepuPelneDane() throws Exception {
        if (isStopRequested()) return;
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        int lCount = 0;

        // During a full import the change-time threshold is the import time instead of the last
        // export time. Every export method here applies the same rule.
        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        // lRes[0] holds the number of rows to send and lRes[1] holds an open UdrClosableIterator,
        // which must be closed in the finally block.
        Object[] lRes = locDb.readTowarPelneDane(lCzasEksportu, locOgraniczenieImportuDoTowCKU, false, locEksportAsortBazowych, false);
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (pełne dane) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                // A batch is sent as soon as it reaches 50 records, and a fresh table is started
                // so that records already sent are not sent again.
                if (lTable.getCount() >= 50) {
                    locClientService.sendTowarZeSklepuPelneDane(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                // Progress is logged every 500 records, so long exports show activity without
                // logging each row.
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarów");
                // Returning here skips the final partial batch (up to 49 records) and the
                // pending-links send. The finally block still closes the iterator.
                if (isStopRequested()) return;
            }
            // This sends the remainder left after the last full batch of 50. It is skipped when
            // the count is an exact multiple of 50 or nothing was read.
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuPelneDane(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            // Pending package links are sent only after all item batches, and only when the loop
            // ran to completion.
            locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarów: " + lCount);

        } finally {
            // The iterator is closed on normal end, on a stop request and on an exception thrown
            // by a send call.
            lIt.close();
        }
    }

    // Eksport pelnych danych towarow dla centrali na modemach: kazdy towar wysylany jest osobno
    // dla kazdego sklepu, ze stanami (Istw) tylko z magazynu danego sklepu.
    private void exportCentrNaModemachTowarowZeSklepuPelneDane() throws Exception {
        if (isStopRequested()) return;
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;
        if (locCentrNaModemachPelnyEksportWykazow)
            lCzasEksportu = TDateTimeFactory.createDateTime(1800, 1, 1); // aby wysłać komplet danych

        Object[] lRes = locDb.readTowarPelneDane(lCzasEksportu, locOgraniczenieImportuDoTowCKU, true, false, true);

        // kazdy towar wysylany jest raz na sklep
        Integer lCountToSend = ((Integer) lRes[0]).intValue() * locSklepy.size();

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (pełne dane) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lCountToSend.toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            UdrTable lIstw;
            TBasicUdrStruct lStruct;
            TBaseUdrTable lNewIstw;
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {

                UdrStruct lUdr = lIt.getCurrentValue();

                for (int i = 0; i < locSklepy.size(); i++) {

                    Pcm72Sklep lSk = locSklepy.get(i);
                    // The record is duplicated for each shop. The SklepId and the filtered Istw
                    // added below then go into a separate copy and never into the iterator's
                    // current record, which the next shop in the loop reuses.
                    lStruct = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(lUdr));
                    // dodajemy SklepId, tak aby centrala wiedziała, z jakiego sklepu pochodzi rekord
                    lStruct.addIntegerValue("SklepId", lSk.getSklepId());

                    // wstawiamy stany tylko z magazynu sklepu
                    lIstw = lStruct.getFieldTableValue("Istw");
                    lNewIstw = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    for (int j = 0; j < lIstw.getCount(); j++) {
                        // Only the first Istw entry whose MagId equals the shop's MagId is kept.
                        // If none matches, the shop's record is sent with an empty Istw table.
                        if (new Pcm72Istw((UdrStruct) lIstw.getValue(j)).getMagId().equals(lSk.getMagId())) {
                            lNewIstw.addElement((UdrStruct) lIstw.getValue(j));
                            break; // bierzemy tylko pierwszy pasujacy magazyn
                        }
                    }
                    lStruct.addTableValue("Istw", lNewIstw);

                    lTable.addElement(lStruct); 
                    if (lTable.getCount() >= 50) {
                        locClientService.sendTowarZeSklepuPelneDane(lTable);
                        lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    // In this path the counter counts per-shop records, not distinct items, so it
                    // matches lCountToSend rather than lRes[0].
                    lCount++;
                    if (lCount % 500 == 0)
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarów");
                    if (isStopRequested()) return;
                }

            }
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuPelneDane(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarów: " + lCount);

        } finally {
            lIt.close();
        }
    }

    // Po przerwanej sesji lub przy pelnym imporcie wybranych sklepow eksport idzie osobno dla kazdego sklepu.
    private void exportSklepTowarowZeSklepuPelneDane() throws Exception {
        // Per-shop export is used only when there is an interrupted session or some shops need a
        // full import. Otherwise a single query covers every shop.
        if ((locCzasPrzerwanejSesji == null) && czyPelnySklepImport.isEmpty())
            exportSklepTowarowZeSklepuPelneDaneZwykly();
        else
            exportSklepTowarowZeSklepuPelneDaneAwaryjny();
    }

    private void exportSklepTowarowZeSklepuPelneDaneZwykly() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        Object[] lRes = locDb.readSklepTowarPelneDane( lCzasEksportu
            , null
            , null
            , null
            , getSklepyBrakIdTab()
            , locBezPowiazanCentralnych
        );

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarow sklepowych (pelne dane) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarow sklepowych");
                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarow sklepowych: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportSklepTowarowZeSklepuPelneDaneAwaryjny() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        IDateTime lCzasEksportu = obecnyCzasEksportu;

        for (int i = 0; i < locSklepy.size(); i++) {
            Pcm72Sklep lSk = locSklepy.get(i);

            // Time precedence for a shop: the interrupted-session time if one is set, otherwise
            // the current export time. A full import overrides both with the import time.
            IDateTime lCzasEksportuLoc = locCzasPrzerwanejSesji!=null?locCzasPrzerwanejSesji:lCzasEksportu;
            boolean lCzyEksportSklepuPeleny = false;

            if (czyPelnyImport) {
                lCzasEksportuLoc = obecnyCzasImportu;
            } else if (czyPelnySklepImport.contains(lSk.getNrSeryjny())) {
                lCzyEksportSklepuPeleny = true;
            }

            // ostatni SklepTowId danego sklepu odczytany z centrali
            Integer lMinSkTowId = locClientService.readLastSklepTowId(lSk.getSklepId()).getFieldIntegerValue("LastTowId");

            if (lCzyEksportSklepuPeleny) {
                if (lMinSkTowId == null)
                    lMinSkTowId = 0;
                // For a full shop export the session-time limit is pushed back to 1800-01-01, so
                // only the SklepTowId bound restricts the rows.
                lCzasEksportuLoc = TDateTimeFactory.createDateTime(1800, 1, 1);
            }

            // Here the shop is selected by SklepId and an empty exclusion array is passed. The
            // regular path instead passes getSklepyBrakIdTab() with no SklepId.
            Object[] lRes = locDb.readSklepTowarPelneDane(lCzasEksportu, lSk.getSklepId(), lMinSkTowId, lCzasEksportuLoc, new Integer[]{}, locBezPowiazanCentralnych);

            locLog.logEvent(Level.INFO, locMsgDesc
                + "Eksport towarow sklepowych (pelne dane) dla SklepId = " + Integer.toString(lSk.getSklepId())
                + ", Zmiana > " + lCzasEksportu.toString()
                + ", SklepTowId>=" + Integer.toString(lMinSkTowId)
                + ", CzasPrzerwanejSesji="+lCzasEksportuLoc.toString()
                + ", do wyslania = " + lRes[0].toString()
                + ", SklepPelnyImport=" + ((lCzyEksportSklepuPeleny)?"tak":"nie")
            );

            int lLoc = 0;

            lIt = (UdrClosableIterator) lRes[1];
            try {
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                while (lIt.next()) {
                    lTable.addElement(lIt.getCurrentValue());
                    if (lTable.getCount() >= 50) {
                        locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                        lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                    lLoc++;
                    if (lLoc % 500 == 0)
                        locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lLoc + " towarow sklepowych");
                    // A stop request returns from the whole method. The remaining shops are
                    // skipped, and the current partial batch and
                    // sendZaleglePowiazaniaOpakowanZeSklepu are not sent. The finally block still
                    // closes the iterator.
                    if (isStopRequested()) return;
                }
                if (lTable.getCount() > 0) {
                    locClientService.sendSklepTowarZeSklepuPelneDane(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                locClientService.sendZaleglePowiazaniaOpakowanZeSklepu();
                locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarow sklepowych: " + lLoc);

            } finally {
                // The iterator is closed per shop, so each shop's query is released before the
                // next shop's one is opened.
                lIt.close();
            }

        }
    }

    private void exportTowarowZeSklepuTylkoIstw() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        // This query returns stock rows, so counts and logs here are in records, not items.
        Object[] lRes = locDb.readTowarTylkoIstw(lCzasEksportu, locOgraniczenieImportuDoTowCKU);

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (tylko Istw) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString() + " rekordów");
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendTowarZeSklepuTylkoIstw(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " rekordów");

                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuTylkoIstw(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano rekordów: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportTowarowZeSklepuTylkoCeny() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        Object[] lRes = locDb.readTowarTylkoCeny(lCzasEksportu, locOgraniczenieImportuDoTowCKU);

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport towarów (tylko ceny) dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendTowarZeSklepuTylkoCeny(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " towarów");
                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendTowarZeSklepuTylkoCeny(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano towarów: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportGrupaAkcyzowaZeSklepu() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        Object[] lRes = locDb.readGrupaAkcyzowa(lCzasEksportu);

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport grup akcyzowych dla Zmiana > " + lCzasEksportu.toString() + ", do wyslania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendGrupaAkcyzowaZeSklepu(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " grup");

                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendGrupaAkcyzowaZeSklepu(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano grup: " + lCount);

        } finally {
            lIt.close();
        }
    }

    private void exportSklepGrupaAkcyzowaZeSklepu() throws Exception {
        TBaseUdrTable lTable;
        UdrClosableIterator lIt;

        if (isStopRequested()) return;

        int lCount = 0;

        IDateTime lCzasEksportu = obecnyCzasEksportu;
        if (czyPelnyImport)
            lCzasEksportu = obecnyCzasImportu;

        // getSklepyBrakIdTab() is passed the same way as in the regular shop-item export.
        Object[] lRes = locDb.readSklepGrupaAkcyzowa(lCzasEksportu, getSklepyBrakIdTab());

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport grup akcyzowych ze sklepu dla Zmiana > " + lCzasEksportu.toString() + ", do wysłania = " + lRes[0].toString());
        lIt = (UdrClosableIterator) lRes[1];
        try {
            lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (lIt.next()) {
                lTable.addElement(lIt.getCurrentValue());
                if (lTable.getCount() >= 50) {
                    locClientService.sendSklepGrupaAkcyzowaZeSklepu(lTable);
                    lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                lCount++;
                if (lCount % 500 == 0)
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + lCount + " grup akcyzowych");

                if (isStopRequested()) return;
            }
            if (lTable.getCount() > 0) {
                locClientService.sendSklepGrupaAkcyzowaZeSklepu(lTable);
                lTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }

            locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano grup akcyzowych ze sklepu: " + lCount);

        } finally {
            lIt.close();
        }
    }
 //Lista sklepow

    /**
     * Result of sending one document. When udane is false, exactly one of the other two states
     * applies: bladPowiazaniaRozliczenia is set together with the id of the linked document, or e
     * holds the error that ended the send.
     */
    private class TInfoWyslijDok {
        boolean udane = false;
        boolean bladPowiazaniaRozliczenia = false;
        Integer zaleznoscPoprzedniDokId = null;
        Integer rozliczaRozliczanyDokId = null;
        Throwable e = null;
        
        public TInfoWyslijDok() {            
        }
    }
    
    /**
     * Sends one document in up to three steps: the header, then the positions in batches, then an
     * end record. Any exception, including an Error, is caught and returned in info rather than
     * thrown.
     */
    private TInfoWyslijDok wyslijJedenDokument(int dokId, boolean centrNaModemach, boolean czyCentralny){
        TInfoWyslijDok info = new TInfoWyslijDok();
        UdrClosableIterator iterator = null;
        Level poziomLoga;
            
        try{
            int pozycji = 0;
            UdrStruct zDok = locDb.readDok(
                    dokId,
                    locOgraniczenieImportuDoTowCKU,
                    locSklepKontrId,
                    czyCentralny,
                    locMinDataDok
            ); 

            // In this branch only a reduced header is sent and the position batches are skipped,
            // so the end record then reports zero positions.
            if(centrNaModemach){
                //Wysylany jest tylko naglowek dokumentu, bez pozycji

                //Rekord nagłówka dokumentu wysyłanego ze sklepu
                TBasicUdrStruct zBasicDok = new TBasicUdrStruct();        
                zBasicDok.addIntegerValue("DokId", zDok.getFieldIntegerValue("DokId"));
                zBasicDok.addIntegerValue("TypDok", zDok.getFieldIntegerValue("TypDok"));
                zBasicDok.addIntegerValue("UzId", zDok.getFieldIntegerValue("UzId"));   
                zBasicDok.addIntegerValue("MagId", zDok.getFieldIntegerValue("MagId"));
                zBasicDok.addIntegerValue("KolejnyWDniu", zDok.getFieldIntegerValue("KolejnyWDniu"));
                zBasicDok.addStringValue("NrDok", zDok.getFieldStringValue("NrDok"));
                // The header always goes out with Aktywny 0. The real Aktywny value is sent only
                // later, in the end record.
                zBasicDok.addIntegerValue("Aktywny", 0);
                zBasicDok.addDateValue("Data", zDok.getFieldDateValue("Data"));  
                zBasicDok.addDateValue("DataDod", zDok.getFieldDateValue("DataDod"));  
                zBasicDok.addDateValue("DataPom", zDok.getFieldDateValue("DataPom"));

                //Jeśli pole istnieje to ustawiamu
                if(zDok.hasField("SklepId")){
                    zBasicDok.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
                }
                
                //Wysyłamy nagłówek dokumentu
                UdrStruct odpowiedz = locClientService.sendDokZeSklepu(zBasicDok);
                
                // The receiver could not link this document to the one it settles. The method
                // returns before positions and the end record are sent, so the caller can queue
                // this document for another attempt.
                if(odpowiedz.hasField("BladRozlicza") && 
                        odpowiedz.getFieldBooleanValue("BladRozlicza") &&
                        odpowiedz.getFieldObjectValue("RozliczaRozliczanyDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania rozliczenia dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    info.bladPowiazaniaRozliczenia = true;
                    info.rozliczaRozliczanyDokId = odpowiedz.getFieldIntegerValue("RozliczaRozliczanyDokId");
                    return info;
                }
                
                if(odpowiedz.hasField("BladZaleznosc") && 
                        odpowiedz.getFieldBooleanValue("BladZaleznosc") &&
                        odpowiedz.getFieldObjectValue("ZaleznoscPoprzedniDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania zaleznosci dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    // A dependency-link error sets the same flag as a settlement-link error, so
                    // the caller treats both kinds the same way.
                    info.bladPowiazaniaRozliczenia = true;
                    info.zaleznoscPoprzedniDokId = odpowiedz.getFieldIntegerValue("ZaleznoscPoprzedniDokId");
                    return info;
                }

            }else{
                //Wysyłamy nagłówek dokumentu
                UdrStruct odpowiedz = locClientService.sendDokZeSklepu(zDok);
                
                if(odpowiedz.hasField("BladRozlicza") && 
                        odpowiedz.getFieldBooleanValue("BladRozlicza") &&
                        odpowiedz.getFieldObjectValue("RozliczaRozliczanyDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania rozliczenia dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    info.bladPowiazaniaRozliczenia = true;
                    info.rozliczaRozliczanyDokId = odpowiedz.getFieldIntegerValue("RozliczaRozliczanyDokId");
                    return info;
                }
                
                if(odpowiedz.hasField("BladZaleznosc") && 
                        odpowiedz.getFieldBooleanValue("BladZaleznosc") &&
                        odpowiedz.getFieldObjectValue("ZaleznoscPoprzedniDokId")!= null){
                    poziomLoga = Level.WARNING;
                    locLog.logEvent(poziomLoga, "Blad zapisu powiazania zaleznosci dokumentu: DokId = " + dokId + ", dokument bedzie zapisany ponownie");
                    info.udane = false;
                    info.bladPowiazaniaRozliczenia = true;
                    info.zaleznoscPoprzedniDokId = odpowiedz.getFieldIntegerValue("ZaleznoscPoprzedniDokId");
                    return info;
                }


                //Elementow dokumentów czyli pozycji
                iterator = locDb.readPozDokPartia(dokId, locOgraniczenieImportuDoTowCKU);
                TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); 
                while(iterator.next()){

                    //Dodajemy pozycje dokumentu do tabeli
                    UdrStruct pozDok = iterator.getCurrentValue();
                    tab.addElement(pozDok);

                    //Przesylamy tabele po 250 elementow 
                    if(tab.getCount()>=250){

                        //Rekord ze skladowa tabela
                        TBasicUdrStruct partiaPozycji = new TBasicUdrStruct();          
                        partiaPozycji.addTableValue("PozDokTab", tab);
                        //Jesli pole istnieje to ustawiamu
                        if(zDok.hasField("SklepId")){
                            partiaPozycji.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
                        }
                        
                        //wysylamy pozycje
                        locClientService.sendPozDokPartiaZeSklepu(partiaPozycji);

                        //wyczyszczenie tabeli
                        tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); 
                    }
                    
                    pozycji++;                                                                                    
                    // Logs progress once per 500 positions, at 500, 1000 and so on.
                    if(pozycji%500 == 0){
                        locLog.logEvent(Level.INFO, locMsgDesc + "   PozDok: " + pozycji);                        
                    }
                }
                //Jesli jest cos jeszcze w tabeli to wysylamy reszte
                if(tab.getCount()>0){        
                    //Rekord ze skladowa tabela
                    TBasicUdrStruct partiaPozycji = new TBasicUdrStruct();          
                    partiaPozycji.addTableValue("PozDokTab", tab);
                    //Jesli pole istnieje to ustawiamu
                    if(zDok.hasField("SklepId")){
                        partiaPozycji.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
                    }

                    //wysylamy pozycje
                    locClientService.sendPozDokPartiaZeSklepu(partiaPozycji);

                    //wyczyszczenie tabeli
                    tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT); 
                }

                // The iterator is set to null after closing so that the finally block does not
                // close it a second time.
                iterator.close();
                iterator = null;
            }
            
            //rekord potwierdzający przesłanie wszystkich pozycji
            TBasicUdrStruct potwierdzenie = new TBasicUdrStruct();          
            //potwierdzenie przeslania calosci
            //nagłówek
            //Jesli pole istnieje to ustawiamy
            if(zDok.hasField("SklepId")){
                potwierdzenie.addIntegerValue("SklepId", zDok.getFieldIntegerValue("SklepId"));
            }
            // The end record confirms that the whole document has been sent. It always goes out
            // after every position batch.
            potwierdzenie.addIntegerValue("DokId", dokId);
            potwierdzenie.addIntegerValue("Aktywny", zDok.getFieldIntegerValue("Aktywny"));
            potwierdzenie.addIntegerValue("TypDok", zDok.getFieldIntegerValue("TypDok"));
            // The currency id is added only for a full send and only when the field holds a value.
            if(!centrNaModemach && zDok.hasField("CentrWalId") && zDok.getFieldObjectValue("CentrWalId") != null){
                potwierdzenie.addIntegerValue("CentrWalId", UdrFactory.getKeyIdAsInt(zDok.getFieldObjectValue("CentrWalId")));
            }
            locClientService.sendKoniecDokZeSklepu(potwierdzenie);
            
            poziomLoga = Level.INFO;
            locLog.logEvent(poziomLoga, locMsgDesc + "Zapisano dokument: DokId = " + dokId + ", pozycji: " + pozycji);            
            info.udane = true;
            return info;
        }catch (Throwable e) {
            poziomLoga = Level.WARNING;
            locLog.logEvent(poziomLoga, "Błąd podczas zapisu dokumentu: DokId = " + dokId, e);
            info.udane = false;
            info.bladPowiazaniaRozliczenia = false;
            info.e = e;
            return info;
        }finally{
            // Closes the iterator only when an exception interrupted the position loop.
            if(iterator != null){
                iterator.close();
            }
        }
    }
    
    //Procedura eksportuje dokumenty zeSklepu
    //Funkcja uzywana takze w trybie awaryjnym
    private void exportDokIteratorZeSklepu(UdrClosableIterator iterator, Integer ileDoWyslania, boolean centrNaModemach) throws Exception{
        int razem = 0;
        int iloscBledow = 0;
        // Resets the flag so that a failure from an earlier run does not carry over.
        wystapilBladEksportuDokumentow = false;

        //Lista powiastan dokumentów. W tablicy: DokId, TypDok
        ArrayList<Integer[]> lDokZaleznosci = new ArrayList<>();
        
        try {
            
            while(iterator.next()){

                UdrStruct zDok = iterator.getCurrentValue();

                int dokId = UdrFactory.getKeyIdAsInt(zDok.getFieldObjectValue("DokId"));
                int centrDokId = 0;
                if(zDok.getFieldObjectValue("CentrDokId") != null){
                    centrDokId = UdrFactory.getKeyIdAsInt(zDok.getFieldObjectValue("CentrDokId"));
                }
                String nrDok = zDok.getFieldStringValue("NrDok");
                int iloscPoz = UdrFactory.getValueAsInteger(zDok.getFieldObjectValue("IloscPoz"));
                Integer typDok = zDok.getFieldIntegerValue("TypDok");

                // When type configuration is missing or switched off, every type counts as
                // replicated.
                boolean wysylacIPojedynczo = true; //czy typ dokumentu jest replikowany wg konfiguracji
                boolean pomiec = false;
                if(locKonfReplTypDok != null && locKonfReplTypDok.czyWlaczone()){
                    wysylacIPojedynczo = locKonfReplTypDok.czyReplikowacTypDok(typDok);
                }

                //Ustalamy opis komunikatu
                String opis = "Wysylanie dokumentu ("+Integer.toString(razem+1) + " z " + ileDoWyslania.toString() + ") : " +
                        "DokId = " + dokId + ", " +
                        "NrDok = " + nrDok
                        ;
                
                //Ilosc pozycji dodajemy do komunikatu, jesli nie ma ograniczenia importu do towarow CKU
                if(locOgraniczenieImportuDoTowCKU == Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie){
                    opis = opis + ", Ilosc pozycji = " + iloscPoz;
                }

                if(wysylacIPojedynczo == false){
                    opis = opis + " , " +
                        "pominiety poniewaz ten typ dokumentu jest wylaczony w konfiguracji";
                }

                // A negative CentrDokId marks a document imported from the head office. It is
                // skipped, so it is neither sent back nor counted.
                if(centrDokId < 0){
                    opis = opis + " , " +
                        "pominiety poniewaz dokument jest zaimportowany z centrali";
                    pomiec = true;                    
                }
                
                locLog.logEvent(Level.INFO, locMsgDesc + opis);
                
                if(!pomiec){
                    TInfoWyslijDok rezWyslania = wyslijJedenDokument(dokId, !wysylacIPojedynczo, centrNaModemach);
                    if(rezWyslania.udane){
                        razem++;
                    }else if(rezWyslania.bladPowiazaniaRozliczenia){
                        //Dodaj powiazanie do listy
                        if(rezWyslania.zaleznoscPoprzedniDokId != null){
                            // The linked document is queued before the failing one. In each retry
                            // round it is therefore sent first, which lets the dependant
                            // document's link be written.
                            Integer[] tab = {rezWyslania.zaleznoscPoprzedniDokId, null};
                            lDokZaleznosci.add(tab);
                        }
                        if(rezWyslania.rozliczaRozliczanyDokId != null){
                            Integer[] tab = {rezWyslania.rozliczaRozliczanyDokId, null};
                            lDokZaleznosci.add(tab);
                        }
                        Integer[] tab = {dokId, typDok};
                        lDokZaleznosci.add(tab);
                    }else if(rezWyslania.e != null){
                        // Any other failure stops the whole export. Documents not yet sent stay
                        // unsent.
                        throw new Exception(rezWyslania.e.getMessage(), rezWyslania.e);
                    }
                }
                
                //Jesli zazadano zatrzymania replikacji
                if(isStopRequested()){
                    return;
                }

                // Co setny wyslany dokument sprawdzamy, czy replikacja ma być wstrzymana
                if (razem % 100 == 0){
                    sprawdzCzyWstrzymacReplikacje();              
                }
                
            }
            
            //Ponowna wysylka dokumentow, ktorych powiazania nie udalo sie zapisac
            int iloscZaleznosci = lDokZaleznosci.size();
            // Repeats retry rounds while any document is still pending. A round that sends nothing
            // ends the loop with an error. For example, 3 pending documents with 1 sent leave 2
            // for the next round; if that round then sends none, 2 documents are reported as
            // errors.
            while(lDokZaleznosci.size()>0){
                for(int i=0; i<lDokZaleznosci.size(); i++){
                    Integer[] tab = lDokZaleznosci.get(i);
                    boolean wysylacIPojedynczo = true;
                    // Entries with a null type are always sent in full, whatever the configuration
                    // says.
                    if(locKonfReplTypDok != null && locKonfReplTypDok.czyWlaczone() && tab[1] != null){
                        wysylacIPojedynczo = locKonfReplTypDok.czyReplikowacTypDok(tab[1]);
                    }
                    
                    //Ustalamy opis komunikatu
                    String opis = "Wysylanie dokumentu: " +
                            "DokId = " + tab[0] + " - ponowna wysylka";
                    
                    if(wysylacIPojedynczo == false){
                        opis = opis + " , " +
                            "pominiety poniewaz ten typ dokumentu jest wylaczony w konfiguracji";
                    }

                    locLog.logEvent(Level.INFO, locMsgDesc + opis);
                    
                    TInfoWyslijDok rezWyslania = wyslijJedenDokument(tab[0], !wysylacIPojedynczo, centrNaModemach);
                    if(rezWyslania.udane){
                        //Usun z listy i razem++
                        razem++;
                        // Steps the index back after the removal so that the element shifted into
                        // slot i is not skipped.
                        lDokZaleznosci.remove(i);
                        i--;
                    }
                }

                //Jesli w tej rundzie nie wyslano zadnego dokumentu, konczymy z bledem,
                //aby uniknac zapetlenia
                if(lDokZaleznosci.size()>=iloscZaleznosci){          
                    iloscBledow = lDokZaleznosci.size();
                    wystapilBladEksportuDokumentow = true;
                    break;
                }
                iloscZaleznosci = lDokZaleznosci.size();
            }
            
            if(wystapilBladEksportuDokumentow == false){
                locLog.logEvent(Level.INFO, locMsgDesc + "Ilość wysłanych dokumentów: " + razem);
            }else{
                locLog.logEvent(Level.INFO, locMsgDesc + "Ilość wysłanych dokumentów: " + razem + ", w tym błędnych: " + iloscBledow);
                // The error count is also sent to the head office as a message. Not only the local
                // log records it.
                locClientService.sendMessage(true, "Błędy przy eksporcie dokumentów, ilość błędnych dokumentów: " + iloscBledow);            
            }

        } finally {
            // Closes the iterator on every exit path.
            iterator.close();
        }     
    }

    //Procedura eksportuje dokumenty zeSklepu
    //Uwagi:
    //  - przy przerwanej poprzedniej sesji uruchamiany jest tryb awaryjny
    private void exportDokumentowZeSklepu() throws Exception{
        //Jestli nie ma czasu przerwanej sesji
        if(locCzasPrzerwanejSesji == null){
            //Zwykły eksport dokumentów
            exportDokumentowZeSklepuZwykly(false);
        }else{
            //Tryb awaryjny eksportu dokumentów
            exportDokumentowZeSklepuAwaryjny(false);
        }
    }

    //Procedura eksportuje dokumenty zeSklepow dla centrali na modemach
    //Uwagi:
    //  - przy przerwanej poprzedniej sesji uruchamiany jest tryb awaryjny - procedura exportCentrNaModemachDokumentowZeSklepuAwaryjny
    private void exportCentrNaModemachDokumentowZeSklepu() throws Exception{
        //Jesli nie ma przerwanej sesji
        if(locCzasPrzerwanejSesji == null){
            //Zwykły eksport dokumentów
            exportDokumentowZeSklepuZwykly(true);
        }else{
            //Tryb awaryjny eksportu dokumentów
            exportCentrNaModemachDokumentowZeSklepuAwaryjny(true);
        }
    }

    
    //Wysyłanie dokumentów zmienionych po obecnyCzasEksportu
    private void exportDokumentowZeSklepuZwykly(boolean centrNaModemach) throws Exception{
        if(isStopRequested()){
            return;
        }
        
        // The current database time is recorded before the document query, as the start of this
        // export.
        locPoczEksportuDok = locDb.odczytajCzasBiezacy();
        
        // Normal mode selects documents changed after obecnyCzasEksportu. obj[0] is the count and
        // obj[1] is the iterator.
        Object[] obj = locDb.readDokId(obecnyCzasEksportu, null, centrNaModemach, null, locMinDataDok, getMagBrakIdTab());
        UdrClosableIterator iterator = (UdrClosableIterator)obj[1];
        Integer ileDoWyslania = (Integer)obj[0];
        wystapilBladEksportuDokumentow = false; 
        // obecnyCzasEksportu must be set here, because it is formatted without a null check.
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport dokumentow wg pola Zmiana > " + obecnyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + ", do wyslania = " + ileDoWyslania.toString() + 
                (locMinDataDok != null ? ", MinDataDok="+locMinDataDok.toString() : "")
            );

        exportDokIteratorZeSklepu(iterator, ileDoWyslania, centrNaModemach);
    }

    
    //Wysyłanie dokumentów w trybie awaryjnym, od ostatniego dokumentu sklepu zapisanego w centrali
    private void exportDokumentowZeSklepuAwaryjny(boolean centrNaModemach) throws Exception{        
        if(isStopRequested()){
            return;
        }

        locPoczEksportuDok = locDb.odczytajCzasBiezacy();

        //odczytamy ostatni DokId sklepu
        Integer lastDokId;
        // Emergency mode restarts from the last DokId of this shop that the head office has
        // stored, limited by the time of the interrupted session.
        lastDokId = locClientService.readLastSklepDokId(locSklep.getNrSeryjny()).getFieldIntegerValue("LastDokId");
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dokumentow tryb awaryjny, " + 
                "Zmiana=" + obecnyCzasEksportu.toString() + ", " + 
                "DokId>=" +lastDokId.toString() + " " + 
                "CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString() +
                (locMinDataDok != null ? ", MinDataDok="+locMinDataDok.toString() : "")
            );

        Object obj[] = locDb.readDokId(obecnyCzasEksportu, lastDokId, centrNaModemach, locCzasPrzerwanejSesji, locMinDataDok, getMagBrakIdTab());
        UdrClosableIterator iterator = (UdrClosableIterator)obj[1];
        Integer ileDoWyslania = (Integer)obj[0];
        wystapilBladEksportuDokumentow = false; 
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport dokumentow tryb awaryjny , do wyslania = " + ileDoWyslania.toString());

        exportDokIteratorZeSklepu(iterator, ileDoWyslania, centrNaModemach);
    }

    //Wysyłanie dokumentów ze sklepów w trybie awaryjnym dla centrali na modemach
    private void exportCentrNaModemachDokumentowZeSklepuAwaryjny(boolean centrNaModemach) throws Exception{        
        if(isStopRequested()){
            return;
        }

        locPoczEksportuDok = locDb.odczytajCzasBiezacy();
                
        //odczytamy najmniejszy z ostatnich DokId wszystkich sklepow
        Integer minDokId = null;
        // Takes the smallest last DokId across all shops so that no shop's documents are missed. A
        // shop may therefore resend documents the head office already has.
        for(int i=0; i<locSklepy.size(); i++){
            Pcm72Sklep sklep = locSklepy.get(i);
            Integer lastDokId;
            lastDokId = locClientService.readLastSklepDokId(sklep.getNrSeryjny()).getFieldIntegerValue("LastDokId");            
            if(minDokId == null){
                minDokId = lastDokId;
            }else{
                if(minDokId.compareTo(lastDokId) > 0){
                    minDokId = lastDokId;
                }
            }
        }

        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dokumentow tryb awaryjny, " + 
                "Zmiana=" + obecnyCzasEksportu.toString() + ", " + 
                "DokId>=" +minDokId.toString() + ", " + 
                "CzasPrzerwanejSesji=" + locCzasPrzerwanejSesji.toString()
            );
        
        Object obj[] = locDb.readDokId(obecnyCzasEksportu, minDokId, centrNaModemach, locCzasPrzerwanejSesji, locMinDataDok, getMagBrakIdTab());
        UdrClosableIterator iterator = (UdrClosableIterator)obj[1];
        Integer ileDoWyslania = (Integer)obj[0];
        wystapilBladEksportuDokumentow = false; 
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport dokumentow tryb awaryjny, do wyslania = " + ileDoWyslania.toString());

        exportDokIteratorZeSklepu(iterator, ileDoWyslania, centrNaModemach);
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
    
       
    /**
     * Orders repair records by date so days are re-exported oldest first.
     */
    private class TNaprRecComparator implements Comparator<TLocNaprawaPrtRec> {

        @Override
        public int compare(TLocNaprawaPrtRec o1, TLocNaprawaPrtRec o2) {
            return o1.data.compareTo(o2.data);
        }
        
    }
    
    
    /**
     * One day's line count in a repair pass; getKey trims the time so local and central counts for
     * the same day share one map key.
     */
    private class TLocNaprawaPrtRec {
        IDateTime data;
        int ilosc;
        
        String getKey() {
            return data.toStringFormatted("dd.MM.yyyy");
        }
    }
    
    /**
     * Sends one batch whose line table is too large for one call: header start, lines in chunks of
     * 500, then end. Returns true when the server reports a missing document; that document is
     * sent and the caller repeats the whole batch. The end call is then skipped.
     */
    private boolean wyslijDuzaPrtMag(UdrStruct recPrtMag, boolean czyCentrUslugowyNaModemach) throws Exception {
        try {
            // The header is a copy without the RozPrtMag table, so the start and end calls carry
            // no lines.
            TBasicUdrStruct recHead = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(recPrtMag, new String[]{ 
                "RozPrtMag" }));

            UdrTable rozPrtMagTab = recPrtMag.getFieldTableValue("RozPrtMag");

            locClientService.sendPrtMagDuzaZeSklepuPoczatek(recHead);
        
            TBaseUdrTable rozTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            int licz = 0;
            for (int i=0;i<rozPrtMagTab.getCount();i++) {

                TBasicUdrStruct recRozPrtMag = UdrFactory.asBasicUdrStruct((UdrStruct) rozPrtMagTab.getValue(i));
                // In the modem variant every line carries the store id of its header, because
                // lines are sent apart from the header.
                if (czyCentrUslugowyNaModemach) {
                    recRozPrtMag.addIntegerValue("SklepId", recPrtMag.getFieldIntegerValue("SklepId"));
                }
                rozTab.addElement(recRozPrtMag);
                licz++;
                if (rozTab.getCount() >= 500) {
                    UdrStruct recRozlicz = locClientService.sendPrtMagDuzaZeSklepuRozliczenia(rozTab);
                    // A non-null BrakDokId means the server lacks a document these lines refer to.
                    // That document is sent and the method returns before later chunks go out.
                    if (recRozlicz.hasField("BrakDokId") && recRozlicz.getFieldObjectValue("BrakDokId") != null) {
                        // wykryto blad - brak
                        Integer dokId = recRozlicz.getFieldIntegerValue("BrakDokId");
                        locLog.logEvent(Level.INFO, locMsgDesc + "[wyslijDuzaPrtMag] wykryto brak DokId=" + dokId);
                        TInfoWyslijDok info = wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                        // Linking failed, so send the previous document and the settled document
                        // first, then retry the missing one.
                        if (!info.udane && info.bladPowiazaniaRozliczenia) {
                            if (info.zaleznoscPoprzedniDokId != null) {
                                wyslijJedenDokument(info.zaleznoscPoprzedniDokId, false, czyCentrUslugowyNaModemach);
                            }
                            if (info.rozliczaRozliczanyDokId != null) {
                                wyslijJedenDokument(info.rozliczaRozliczanyDokId, false, czyCentrUslugowyNaModemach);
                            }
                            wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                        }
                        return true;
                    }                    
                    // A new table per chunk, so a sent chunk is never sent again.
                    rozTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                } // if
            } // i
            
            // Sends the remainder. With 1234 lines, chunks of 500 and 500 go in the loop and 234
            // here.
            if (rozTab.getCount() > 0) {
                UdrStruct recRozlicz = locClientService.sendPrtMagDuzaZeSklepuRozliczenia(rozTab);
                if (recRozlicz.hasField("BrakDokId") && recRozlicz.getFieldObjectValue("BrakDokId") != null) {
                    // wykryto blad - brak
                    Integer dokId = recRozlicz.getFieldIntegerValue("BrakDokId");
                    locLog.logEvent(Level.INFO, locMsgDesc + "[wyslijDuzaPrtMag] wykryto brak DokId=" + dokId);
                    TInfoWyslijDok info = wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                    if (!info.udane && info.bladPowiazaniaRozliczenia) {
                        if (info.zaleznoscPoprzedniDokId != null) {
                            wyslijJedenDokument(info.zaleznoscPoprzedniDokId, false, czyCentrUslugowyNaModemach);
                        }
                        if (info.rozliczaRozliczanyDokId != null) {
                            wyslijJedenDokument(info.rozliczaRozliczanyDokId, false, czyCentrUslugowyNaModemach);
                        }
                        wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                    }
                    return true;
                }
                rozTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }
            
            locClientService.sendPrtMagDuzaZeSklepuKoniec(recHead);        
            locLog.logEvent(Level.INFO, locMsgDesc + "  Duza PrtMag wyeksportowano " + licz + " RozPrtMag");
            // false tells the caller no retry is needed.
            return false;
        } catch (Throwable e) {
            // Every Throwable, including Errors, is wrapped in a checked Exception with the
            // original as cause.
            throw new Exception(e.getMessage(), e);
        }
    }
    
    /**
     * Sends a group of small batches in one call. It returns true, with the same missing-document
     * handling as wyslijDuzaPrtMag, when the caller must resend the same group.
     */
    private boolean wyslijMalaPrtMag(UdrTable tabPrtmag, boolean czyCentrUslugowyNaModemach) throws Exception {
        try {
            UdrStruct send_res = locClientService.sendPrtMagZeSklepu(tabPrtmag);
            if (send_res.hasField("BrakDokId") && send_res.getFieldObjectValue("BrakDokId") != null) {
                // wykryto blad - brak
                Integer dokId = send_res.getFieldIntegerValue("BrakDokId");
                locLog.logEvent(Level.INFO, locMsgDesc + "[wyslijMalaPrtMag] wykryto brak DokId=" + dokId);
                TInfoWyslijDok info = wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                if (!info.udane && info.bladPowiazaniaRozliczenia) {
                    if (info.zaleznoscPoprzedniDokId != null) {
                        wyslijJedenDokument(info.zaleznoscPoprzedniDokId, false, czyCentrUslugowyNaModemach);
                    }
                    if (info.rozliczaRozliczanyDokId != null) {
                        wyslijJedenDokument(info.rozliczaRozliczanyDokId, false, czyCentrUslugowyNaModemach);
                    }
                    wyslijJedenDokument(dokId, false, czyCentrUslugowyNaModemach);
                }
                return true;
            }
            return false;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        }    
    }
    
    /**
     * Streams batches from the iterator and returns how many were read. Batches with more than
     * 1000 lines go one by one through the large path. Smaller ones are grouped by 50. The
     * iterator is always closed.
     */
    private int wysylaniePrtMagZeSklepu(UdrClosableIterator udrTableIter, boolean czyCentrUslugowyNaModemach) throws Exception {
        int res = 0;
        try {            
            // wysylanie
            TBaseUdrTable host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (udrTableIter.next()) {
                UdrStruct curPrtMag = udrTableIter.getCurrentValue();
                UdrTable rozPrtMagTab = curPrtMag.getFieldTableValue("RozPrtMag");
                // Any small batches already grouped are sent before a large one, so batches reach
                // the server in read order.
                if (rozPrtMagTab.getCount() > 1000) {
                    // PrtMag mala partia
                    if (host.getCount() > 0) {
                        int licz = 0;
                        boolean powtorzyc = true;
                        while (powtorzyc) {
                            // licz is checked before each try, so up to 11 tries run before giving
                            // up (licz 0 to 10).
                            if (licz > 10) {
                                throw new Exception("Przekroczona ilosc powtorzen wysylania partii");
                            }
                            powtorzyc = wyslijMalaPrtMag(host, czyCentrUslugowyNaModemach);
                            licz++;
                        }
                        host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    // PrtMag duza partia
                    int licz = 0;
                    boolean powtorzyc = true;
                    while (powtorzyc) {
                        if (licz > 10) {
                            throw new Exception("Przekroczona ilosc powtorzen wysylania partii");
                        }
                        powtorzyc = wyslijDuzaPrtMag(curPrtMag, czyCentrUslugowyNaModemach);
                        licz++;
                    }
                } else {
                    host.addElement(curPrtMag);
                    if (host.getCount() >= 50) {
                        // wysylanie partii malej
                        int licz = 0;
                        boolean powtorzyc = true;
                        while (powtorzyc) {
                            if (licz > 10) {
                                throw new Exception("Przekroczona ilosc powtorzen wysylania partii");
                            }
                            powtorzyc = wyslijMalaPrtMag(host, czyCentrUslugowyNaModemach);
                            licz++;
                        }
                        host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                }
                res++;
                // Every 500 batches, check for a pause request and log progress.
                if (res%500 == 0) {
                    sprawdzCzyWstrzymacReplikacje();
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + res + " PrtMag");
                }

                // A stop leaves the grouped small batches unsent; the count so far is returned.
                if (isStopRequested()) {
                    return res;
                }
            }
            if (host.getCount() > 0) {
                // The last group is sent once. A BrakDokId reply here is neither handled nor
                // retried.
                locClientService.sendPrtMagZeSklepu(host);
                host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano PrtMag: " + res);
        } finally {
            udrTableIter.close();
        }        
        return res;
    }
    
    
    /**
     * Incremental export of batches changed since locPoczEksportuDok, with no store ids excluded.
     */
    private void exportPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        // UWAGA!
        // Koniec zakresu cofniety o 2 godziny
        //
        IDateTime konDateTime = obecnyCzasEksportu.duplicate();
        // The end is two hours before the export time. With obecnyCzasEksportu at 14:30, batches
        // changed up to 12:30 are read.
        konDateTime.subtractMinutes(120);
        UdrClosableIterator udrTableIter = locDb.readPrtMag(konDateTime, locPoczEksportuDok, false, new Integer[0]);
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport PrtMag dla " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
        
        wysylaniePrtMagZeSklepu(udrTableIter, false);
    }
    
    
    /**
     * Same as exportPrtMagZeSklepu, but reads with the modem flag and the ids from
     * getMagBrakIdTab, and adds SklepId to each line.
     */
    private void exportCentrNaModemachPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        // UWAGA!
        // Koniec zakresu cofniety o 2 godziny
        //
        IDateTime konDateTime = obecnyCzasEksportu.duplicate();
        konDateTime.subtractMinutes(120);
        UdrClosableIterator udrTableIter = locDb.readPrtMag(konDateTime, locPoczEksportuDok, true, getMagBrakIdTab());
        
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport PrtMag dla " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
        
        wysylaniePrtMagZeSklepu(udrTableIter, true);
    }
    

    /**
     * Re-exports all batches of one day. Returns -1 when a stop is already requested.
     */
    private int exportPrtMagZeSklepuZaDzien(IDateTime dzien) throws Exception {
        if (isStopRequested()) {
            return -1;
        }
        
        int res = 0;
        UdrClosableIterator udrTableIter = locDb.readPrtMagZaDzien(dzien);
        return wysylaniePrtMagZeSklepu(udrTableIter, false);
    }
    
    /**
     * Allows a repair at most once per calendar day, and only from 01:00 on. Returning true
     * records now as the last repair, so a later failure does not bring a retry the same day. A
     * date error gives false.
     */
    private boolean czyNaprawiacTerazPrtMag() {
        boolean res = false;
        IDateTime teraz = TDateTimeFactory.createDateTime();
        try {
            if (locOstNaprawaPrtMag == null || (teraz.asDateOnly().compareTo(locOstNaprawaPrtMag.asDateOnly()) > 0 &&
                teraz.getHour() >= 1)) {
                res = true;
                locOstNaprawaPrtMag = teraz;
            }
        } catch (EInvalidDateTimeException ex) {
        }
        return res;
    }
    
    /**
     * Compares daily line counts, local against central, for the 91 days before today, excluding
     * today. Every day that is missing centrally or differs is re-exported whole. Errors are
     * logged as warnings and not thrown.
     */
    private void exportNaprawaPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        // Zakres: od 91 dni wstecz do wczoraj
        IDateTime poczDateTime = obecnyCzasEksportu.duplicate().asDateOnly();
        IDateTime konDateTime = obecnyCzasEksportu.duplicate().asDateOnly();
        // With the export date on 10.05, the range runs from 08.02 to 09.05.
        poczDateTime.subtractDays(91);
        konDateTime.subtractDays(1);        

        locLog.logEvent(Level.INFO, "Naprawa PrtMag" + " od " + poczDateTime.toStringFormatted("dd.MM.yyyy") + " do " + 
            konDateTime.toStringFormatted("dd.MM.yyyy"));        
        
        HashMap prtMagMap = new HashMap();
        HashMap prtCentrMap = new HashMap();
        TLocNaprawaPrtRec rec;
        
        UdrClosableIterator udrTableIter = null;
        try {            
            // pobranie info z lokalnej bazy
            udrTableIter = locDb.readIloscRozPrtMag(poczDateTime, konDateTime);        
            while (udrTableIter.next()) {
                UdrStruct rec_u = udrTableIter.getCurrentValue();
                rec = new TLocNaprawaPrtRec();
                rec.data = TDateTimeFactory.createDateTime(rec_u.getFieldDateValue("DataPrt"));
                rec.ilosc = rec_u.getFieldIntegerValue("IloscPrt");
                // Keys are day strings, so a second row for the same day replaces the first.
                prtMagMap.put(rec.getKey(), rec);
            }
            udrTableIter.close();
            udrTableIter = null;
            
            sprawdzCzyWstrzymacReplikacje();
            
            // pobranie info z centrali
            UdrStruct rt = locClientService.readIloscRozPrtMag(poczDateTime, konDateTime);
            UdrTable ilosc_t = rt.getFieldTableValue("IloscTab");
            for (int i=0;i<ilosc_t.getCount();i++) {
                UdrStruct rec_u = (UdrStruct) ilosc_t.getValue(i);
                rec = new TLocNaprawaPrtRec();
                rec.data = TDateTimeFactory.createDateTime(rec_u.getFieldDateValue("DataPrt"));
                rec.ilosc = rec_u.getFieldIntegerValue("IloscPrt");
                prtCentrMap.put(rec.getKey(), rec);                
            }
            
            // porownanie
            Iterator prtMagMapIter = prtMagMap.keySet().iterator();
            ArrayList prtMagRecArList = new ArrayList();
            while (prtMagMapIter.hasNext()) {
                prtMagRecArList.add(prtMagMap.get(prtMagMapIter.next()));
            }
            // HashMap order is undefined, so sorting makes the re-export go by date.
            Collections.sort(prtMagRecArList, new TNaprRecComparator());
            
            for (int i=0;i<prtMagRecArList.size();i++) {
                rec = (TLocNaprawaPrtRec) prtMagRecArList.get(i);
                boolean wysylac = false;
                TLocNaprawaPrtRec centrRec = (TLocNaprawaPrtRec) prtCentrMap.get(rec.getKey());
                // Days that exist only centrally are never looked at. Only days with local rows
                // can trigger a re-export.
                if (centrRec == null) {
                    wysylac = true;
                } else {
                    if (rec.ilosc != centrRec.ilosc) {
                        wysylac = true;
                    }
                }

                if (wysylac) {
                    sprawdzCzyWstrzymacReplikacje();
                    locLog.logEvent(Level.INFO, locMsgDesc + "Naprawa PrtMag, eksport za dzien: " + 
                        rec.data.toStringFormatted("dd.MM.yyyy"));
                    int w = exportPrtMagZeSklepuZaDzien(rec.data);
                    locLog.logEvent(Level.INFO, locMsgDesc + "wyeksportowano: " + Integer.toString(w));
                    prtCentrMap.remove(rec.getKey());
                }
            }
        } catch (Throwable e) {
            locLog.logEvent(Level.WARNING, "Naprawa PrtMag, Blad: " + e.getMessage(), e);
        } finally {
            if (udrTableIter != null) {
                udrTableIter.close();
            }
        }        
    }
    
        
    /**
     * Incremental export of store batch records without the two-hour offset, in groups of 50 and
     * with no retry. A stop leaves the last group unsent.
     */
    private void exportSklepPrtMagZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        int wyslano = 0;

        IDateTime konDateTime = obecnyCzasEksportu;
        UdrClosableIterator udrTableIter = locDb.readSklepPrtMag(konDateTime, locPoczEksportuDok, getSklepyBrakIdTab());

        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport SklepPrtMag dla " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
        
        try {
            // wysylanie
            TBaseUdrTable host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (udrTableIter.next()) {
                UdrStruct udr = udrTableIter.getCurrentValue();
                host.addElement(udr);
                if (host.getCount() >= 50) {
                    // wysylanie partii
                    locClientService.sendSklepPrtMagZeSklepu(host);
                    host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                wyslano++;

                if (wyslano%500 == 0) {
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + wyslano + " SklepPrtMag");
                }

                if (isStopRequested()) {
                    return;
                }
            }

            if (host.getCount() > 0) {
                locClientService.sendSklepPrtMagZeSklepu(host);
                host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }            

            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano SklepPrtMag: " + wyslano);
        } finally {
            udrTableIter.close();
        }
    }

    /**
     * Sends each settlement day changed since locPoczEksportuDok as header start, StanPrtMag lines
     * in chunks of 500, then header end.
     */
    private void exportDzienRozlZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }

        if (locLog != null) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportDzienRozlZeSklepu]");
        }

        IDateTime konDateTime = obecnyCzasEksportu;
        UdrClosableIterator udrTableIter = locDb.readDzienRozlIter(konDateTime, locPoczEksportuDok, null);

        int wyslano = 0;

        try {
            locLog.logEvent(Level.INFO, locMsgDesc + "Eksport DzienRozl wg pola " + locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + 
                " > Zmiana > " + konDateTime.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
            
            while (udrTableIter.next()) {
                sprawdzCzyWstrzymacReplikacje();
                UdrStruct udrDzienRozl = udrTableIter.getCurrentValue();
                Pcm72DzienRozl dzienRozl = new Pcm72DzienRozl(udrDzienRozl);

                locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie DzienRozl: Data = " + dzienRozl.getDzien().toStringFormatted("dd.MM.yyyy"));

                boolean tylkoZamknieteDokumenty = false;
                // With status 1, the day is read with closed documents only.
                if (dzienRozl.getStatus().intValue() == 1) {
                    tylkoZamknieteDokumenty = true;
                }
                // pobranie dnia
                UdrStruct udrRec = locDb.readDzienRozl(dzienRozl.getDzien(), tylkoZamknieteDokumenty, null);
                TBasicUdrStruct udrHead = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(udrRec, new String[]{ 
                    "StanPrtMag" }));

                // An empty StanPrtMag table makes the server remove all its stock rows for the
                // day. A missing table keeps the flag false and sends no lines.
                boolean usunWszystkieStanPrtMag = false;
                UdrTable stanPrtMag = null;
                if (udrRec.hasField("StanPrtMag")) {
                    stanPrtMag = udrRec.getFieldTableValue("StanPrtMag");
                    if (stanPrtMag.getCount() == 0) {
                        usunWszystkieStanPrtMag = true;
                    }
                }

                udrHead.addBooleanValue("UsunWszystkieStanPrtMag", usunWszystkieStanPrtMag);

                // Naglowek
                locClientService.sendDzienRozlZeSklepuPoczatek(udrHead);
                // Stan PrtMag
                int licz = 0;
                TBaseUdrTable host = null;
                if (stanPrtMag != null) {
                    host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    for (int i=0;i<stanPrtMag.getCount();i++) {
                        licz++;
                        host.addElement(stanPrtMag.getValue(i));
                        if (host.getCount() >= 500) {
                            locClientService.sendDzienRozlZeSklepuStanPrtMag(host);
                            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + 
                                licz);
                            host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        }
                    }
                    if (host.getCount() > 0) {
                        locClientService.sendDzienRozlZeSklepuStanPrtMag(host);
                        locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + 
                            licz);
                        host = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                }

                locClientService.sendDzienRozlZeSklepuKoniec(udrHead);
                wyslano++;

                if (isStopRequested()) {
                    return;
                }
            }
            
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano DzienRozl: " + wyslano);
        } finally {
            udrTableIter.close();
        }
    }

    private void exportCentrNaModemachDzienRozlZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportCentrNaModemachDzienRozlZeSklepu]");
        }
        IDateTime curEksportDzienRozl = obecnyCzasEksportu;
        // Each shop gets its own iterator over its MagId, closed in the finally block even when a
        // send throws.
        for ( int i=0; i < locSklepy.size(); i++ ) {
            Pcm72Sklep sklep = locSklepy.get(i);
            UdrClosableIterator iterator = locDb.readDzienRozlIter(curEksportDzienRozl, locPoczEksportuDok, sklep.getMagId());
            int liczbaWyslanych = 0;
            try {
                locLog.logEvent(Level.INFO, locMsgDesc + "Eksport DzienRozl dla SklepId=" + Integer.toString(sklep.getSklepId()) + " wg pola " +
                                                                                            locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + " > Zmiana > " +
                                                                                            curEksportDzienRozl.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
                while( iterator.next() ) {

                    // Checked once per day, before anything for that day is sent.
                    sprawdzCzyWstrzymacReplikacje();

                    UdrStruct dzienRozl = iterator.getCurrentValue();
                    Pcm72DzienRozl pcmDzienRozl =  new Pcm72DzienRozl(dzienRozl);

                    locLog.logEvent(Level.INFO, locMsgDesc + "Wysyłanie DzienRozl: Data = " + pcmDzienRozl.getDzien().toStringFormatted("dd.MM.yyyy"));

                    boolean czyZamkniety = false;
                    if ( pcmDzienRozl.getStatus() == 1 ) {
                        czyZamkniety = true;
                    }

                    // The day is read again with its closed flag, and that full record is what
                    // gets sent, not the row the iterator returned.
                    UdrStruct dzienRozlZPodst = locDb.readDzienRozl(pcmDzienRozl.getDzien(), czyZamkniety, sklep.getMagId());

                    // przetworz dzien rozliczeniowy
                    TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct( dzienRozlZPodst, new String[]{"StanPrtMag"} ));
                    s.addIntegerValue("SklepId", sklep.getSklepId());
                    UdrTable dzienRozlFieldStanPrtMagZPodst = null;
                    // Only an existing but empty StanPrtMag table sets this flag, telling the
                    // receiver to drop all its rows for the day. When the field is absent, the
                    // flag stays false and no batches are sent, so the receiver's rows are left as
                    // they are.
                    boolean czyUsunWszystkie = false;
                    if ( dzienRozlZPodst.hasField("StanPrtMag") ) {
                        dzienRozlFieldStanPrtMagZPodst = dzienRozlZPodst.getFieldTableValue("StanPrtMag");
                        if ( dzienRozlFieldStanPrtMagZPodst.getCount() == 0 )
                            czyUsunWszystkie = true;
                    }
                    s.addBooleanValue("UsunWszystkieStanPrtMag", czyUsunWszystkie);
                    locClientService.sendDzienRozlZeSklepuPoczatek(s);
                    int liczbaStanPrtMag = 0;
                    if ( dzienRozlFieldStanPrtMagZPodst != null ){
                        // StanPrtMag rows go out in batches of at most 500 between the start and
                        // end messages; e.g. 1201 rows are sent as 500, 500 and a final 201.
                        int paczkaMax = 500;
                        TBaseUdrTable t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        for ( int k=0; k < dzienRozlFieldStanPrtMagZPodst.getCount(); k++ ) {
                            liczbaStanPrtMag++;
                            t.addElement(dzienRozlFieldStanPrtMagZPodst.getValue(k));
                            if ( t.getCount() >= paczkaMax ){
                                locClientService.sendDzienRozlZeSklepuStanPrtMag(t);
                                locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + liczbaStanPrtMag);
                                t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                            }
                        }
                        if ( t.getCount() > 0 ) {
                            locClientService.sendDzienRozlZeSklepuStanPrtMag(t);
                            locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie DzienRozl, StanPrtMag: " + liczbaStanPrtMag);
                            t = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                        }
                    }
                    // The end message is sent only after every batch, so the receiver can treat
                    // the day as complete only once it arrives.
                    locClientService.sendDzienRozlZeSklepuKoniec(s);

                    liczbaWyslanych++;
                    // A stop request ends the export between days, never partway through a day's
                    // start, batches and end; the finally block still closes the iterator.
                    if ( isStopRequested() )
                        return;
                }
                locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano DzienRozl: " + liczbaWyslanych);
            } finally {
                iterator.close();
            }
        }
    }

    private void exportSklepDzienRozlZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportSklepDzienRozlZeSklepu]");
        }
        IDateTime curEksportDzienRozl = obecnyCzasEksportu;
        int liczbaWyslanych = 0;
        // One iterator covers every shop that getSklepyBrakIdTab returns, unlike the per-shop loop
        // of the DzienRozl export.
        UdrClosableIterator iterator = locDb.readSklepDzienRozlIter( curEksportDzienRozl, getSklepyBrakIdTab() );
        try {
            locLog.logEvent(Level.INFO, locMsgDesc + "Eksport SklepDzienRozl wg pola Zmiana > " +
                                                    curEksportDzienRozl.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
            while( iterator.next() ) {
                UdrStruct sklepDzienRozl = iterator.getCurrentValue();
                Pcm72SklepDzienRozl pcmDzienRozl =  new Pcm72SklepDzienRozl(sklepDzienRozl);

                locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie SklepDzienRozl: Data = " + pcmDzienRozl.getDzien().toStringFormatted("dd.MM.yyyy"));

                boolean czyZamkniety = false;
                if ( pcmDzienRozl.getStatus() == 1 ) {
                    czyZamkniety = true;
                }

                // The record sent is reread by shop, day and closed flag, not taken from the
                // iterator row.
                UdrStruct sklepDzienRozlZPodst = locDb.readSklepDzienRozl(pcmDzienRozl.getSklepId(), pcmDzienRozl.getDzien(), czyZamkniety);

                // przetworz dzien rozliczeniowy
                locClientService.sendSklepDzienRozlZeSklepu(sklepDzienRozlZPodst);

                liczbaWyslanych++;
                if ( isStopRequested() )
                    return;
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano SklepDzienRozl: " + liczbaWyslanych);
        } finally {
            iterator.close();
        }
    }
    
    private void exportRapWartPoczZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        // Rows are grouped 100 per send, with progress logged every 500 rows; a leftover partial
        // group is sent after the loop.
        int paczka = 100;
        IDateTime curEksportDzienRozl = obecnyCzasEksportu;
        int liczbaWyslanych = 0;
        UdrClosableIterator iterator = locDb.readRapWartPocz( curEksportDzienRozl );
        locLog.logEvent(Level.INFO, locMsgDesc + "Eksport RapWartPocz dla " +
                                                locPoczEksportuDok.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + " > Zmiana > " +
                                                curEksportDzienRozl.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") );
        try {
            TBaseUdrTable rapWartPocz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while( iterator.next() ) {
                UdrStruct dzienRozl = iterator.getCurrentValue();
                rapWartPocz.addElement(dzienRozl);
                if ( rapWartPocz.getCount() >= paczka ) {
                    locClientService.sendRapWartPoczZeSklepu(rapWartPocz);
                    rapWartPocz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                liczbaWyslanych++;
                if ( liczbaWyslanych % 500 == 0 ){
                    locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + liczbaWyslanych + " RapWartPocz");
                }
                // On a stop request the rows collected since the last send are not sent.
                if ( isStopRequested() )
                    return;
            }
            if ( rapWartPocz.getCount() > 0 ) {
                locClientService.sendRapWartPoczZeSklepu(rapWartPocz);
                rapWartPocz = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            }
            locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano RapWartPocz: " + liczbaWyslanych);
        } finally {
            iterator.close();
        }
    }

    private void naZakonczenieEksportuSklepCentrala() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[naZakonczenieEksportuSklepCentrala]");
        }
        boolean czyAktualizacjaMagSklepu = false;
        if ( locCzyAktualizacjaMagSklepu == true ) {
            IDateTime curDt = TDateTimeFactory.createDateTime();
            // The warehouse update flag is sent as true at most once per 60 minutes. The time is
            // recorded when the flag is set, so later calls within the hour send false.
            if ( locOstAktualizacjaMagSklepu == null || curDt.subtractMinutes(60).compareTo(locOstAktualizacjaMagSklepu) > 0 ) {
                czyAktualizacjaMagSklepu = true;
                locOstAktualizacjaMagSklepu = curDt;
            }
        }
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addBooleanValue("CzyAktualizacjaMagSklepu", czyAktualizacjaMagSklepu);
        locLog.logEvent(Level.INFO, locMsgDesc + "CzyAktualizacjaMagSklepu = " + czyAktualizacjaMagSklepu);
        {// info o naliczaniu punktów lojalnościowych
            IDateTime curDt = TDateTimeFactory.createDateTime();
            Integer naliczaniePktWCentrali = null;
            if ( locDb.czyJestObslugaKontLoj() == false ){
                // The central loyalty points setting is read at most every 20 minutes, and only
                // when loyalty accounts are not handled locally. Between reads the
                // NaliczaniePktLojWCentrali field is left out, not sent as a stale value.
                if ( locOstSprNaliczaniePunktow == null || curDt.subtractMinutes(20).compareTo(locOstSprNaliczaniePunktow) > 0 ) {
                    locOstSprNaliczaniePunktow = curDt;
                    if ( locDb.czyNaliczaniePktWCentrali() == true )
                        naliczaniePktWCentrali = 1;
                    else
                        naliczaniePktWCentrali = 0;
                }
                if ( naliczaniePktWCentrali != null ) {
                    args.addIntegerValue("NaliczaniePktLojWCentrali", naliczaniePktWCentrali);
                    locLog.logEvent(Level.INFO, locMsgDesc + "NaliczaniePktLojWCentrali = " + naliczaniePktWCentrali);
                }
            }
        }
        // The closed period end is sent only when present, in the unified string format.
        IDateTime koniecOkresuZamknietegoDlaReplikacji = locDb.odczytajKoniecOkresuZamknietego();
        if ( koniecOkresuZamknietegoDlaReplikacji != null )
            args.addStringValue("KoniecOkresuZamknietego", koniecOkresuZamknietegoDlaReplikacji.toStringUnified());
        locClientService.sendNaZakonczenieEksportu(args);
        locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano naZakonczenieEksportu");
    }

    /**
     * This is the same hourly throttle as the shop variant and shares its timestamp, so either
     * call resets the hour for both.
     */
    private void naZakonczenieEksportuCentralaCentral() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[naZakonczenieEksportuCentralaCentral]");
        }
        boolean czyAktualizacjaMagSklepu = false;
        if ( locCzyAktualizacjaMagSklepu == true ) {
            IDateTime curDt = TDateTimeFactory.createDateTime();
            if ( locOstAktualizacjaMagSklepu == null || curDt.subtractMinutes(60).compareTo(locOstAktualizacjaMagSklepu) > 0 ) {
                czyAktualizacjaMagSklepu = true;
                locOstAktualizacjaMagSklepu = curDt;
            }
        }
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addBooleanValue("CzyAktualizacjaMagSklepu", czyAktualizacjaMagSklepu);
        locLog.logEvent(Level.INFO, locMsgDesc + "CzyAktualizacjaMagSklepu = " + czyAktualizacjaMagSklepu);
        locClientService.sendNaZakonczenieEksportuCentralaCentral(args);
        locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano naZakonczenieEksportu");
    }

    private void exportPlikowEdiZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportPlikowEdiZeSklepu]");
        }
        int liczbaWyslanychPlikow = 0;
        try {
            // Files are taken one at a time until odczytajPlikEdi returns null; each one is
            // deleted locally after all its parts are sent.
            while ( true ){
                UdrClosableIterator iterator = locDb.odczytajPlikEdi();
                if ( iterator == null ){
                    break;
                }
                String nazwaPlikuWSklepie = "";
                UdrStruct prevCzesc = null;
                while( iterator.next() ) {
                    UdrStruct czesc = iterator.getCurrentValue();
                    final String nazwaPola = "IteratorPart";
                    TBasicUdrStruct blok = new TBasicUdrStruct();
                    blok.addStructValue(nazwaPola, czesc);
                    // Each part after the first carries the DestFileName and TmpFileName that the
                    // service returned for the previous part, so the receiver can append to the
                    // same file.
                    if ( prevCzesc != null ) {
                        blok.addStringValue("DestFileName", prevCzesc.getFieldStringValue("DestFileName"));
                        blok.addStringValue("TmpFileName", prevCzesc.getFieldStringValue("TmpFileName"));
                    }
                    nazwaPlikuWSklepie = czesc.getFieldStringValue("Name");
                    prevCzesc = locClientService.sendPlikEdiZeSklepu(blok);
                }
                // This close is not in a finally block, so when a send throws the iterator stays
                // open; the catch below logs the error and stops this export.
                iterator.close();
                final String nazwaPola = "FileNames";
                TBaseUdrTable plikiDoUsuniecia = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                plikiDoUsuniecia.addElement(nazwaPlikuWSklepie);
                TBasicUdrStruct blok = new TBasicUdrStruct();
                blok.addTableValue(nazwaPola, plikiDoUsuniecia);
                // Only the last part's Name is deleted. If a file has no parts, the name is the
                // empty initial value.
                locDb.usunPlikiEdi(blok);
                liczbaWyslanychPlikow++;
                if ( isStopRequested() )
                    break;
            }
        } catch(Throwable e){
            locLog.logEvent(Level.SEVERE, locMsgDesc + "Błąd podczas wysyłania pliku EDI", e);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Wysłano plików: " + liczbaWyslanychPlikow);
    }
    
    private void exportPlikowObcychZeSklepu() throws Exception {
        if ( isStopRequested() )
            return;
        if ( locLog != null ) {
            locLog.logEvent(Level.INFO, locMsgDesc + "[exportPlikowObcychZeSklepu] usuwac=" + 
                                 ( ( locDb.czyUsuwacPlikiObcePoWyslaniu() == true ) ? "tak" : "nie" ));
        }
        int liczbaWyslanychPlikow = 0;
        try {
            // Files are processed in the order the database returns them. A null iterator ends the
            // whole loop, not just that file.
            String nazwyPlikow[] = locDb.odczytajPlikiObce();
            for ( int i=0; i<nazwyPlikow.length; i++){
                UdrClosableIterator iterator = locDb.odczytajPlikObcy(nazwyPlikow[i]);
                if ( iterator == null ){
                    break;
                }
                String nazwaPlikuWSklepie = "";
                UdrStruct prevCzesc = null;
                while( iterator.next() ){
                    UdrStruct czesc = iterator.getCurrentValue();
                    final String nazwaPola = "IteratorPart";
                    TBasicUdrStruct blok = new TBasicUdrStruct();
                    blok.addStructValue(nazwaPola, czesc);
                    if ( prevCzesc != null ) {
                        blok.addStringValue("DestFileName", prevCzesc.getFieldStringValue("DestFileName"));
                        blok.addStringValue("TmpFileName", prevCzesc.getFieldStringValue("TmpFileName"));
                    }
                    nazwaPlikuWSklepie = czesc.getFieldStringValue("Name");
                    prevCzesc = locClientService.sendPlikObcyZeSklepu(blok);
                }
                iterator.close();
                final String nazwaPola = "FileNames";
                TBaseUdrTable plikiDoUsuniecia = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                plikiDoUsuniecia.addElement(nazwaPlikuWSklepie);
                TBasicUdrStruct blok = new TBasicUdrStruct();
                blok.addTableValue(nazwaPola, plikiDoUsuniecia);
                // Local deletion happens only when the setting allows it; otherwise the same file
                // may be sent again on the next run.
                if ( locDb.czyUsuwacPlikiObcePoWyslaniu() == true )
                    locDb.usunPlikiObce(blok);
                liczbaWyslanychPlikow++;
                if ( isStopRequested() )
                    break;
            }
        } catch(Throwable e){
            locLog.logEvent(Level.SEVERE, locMsgDesc + "Błąd podczas wysyłania pliku obcego", e);
        }
        locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano plikow obcych: " + liczbaWyslanychPlikow );
    }

    /**
     * Old and new price and VAT values for a goods item, with its stock per warehouse.
     */
    static class TZaktTowar {
        String                           nazwa;
        int                              towId;
        HashMap<Integer, TStanTowaru>    stany = new HashMap<Integer, TStanTowaru>();
        INumber                          staraCenaDet;
        INumber                          nowaCenaDet;
        INumber                          staraCenaEw;
        INumber                          nowaCenaEw;
        int                              staraStawkaVat;
        int                              nowaStawkaVat;
        boolean                          zmianaCeny;
        boolean                          zmianaStawki;
        boolean                          nowyTowar;

        TZaktTowar(int towId, String nazwa, int staraStawkaVat, int nowaStawkaVat, ArrayList<Pcm72Istw> istwList,
                   INumber staraCenaEw, INumber nowaCenaEw, INumber staraCenaDet, INumber nowaCenaDet, boolean zmianaCeny,
                   boolean zmianaStawki, boolean nowyTowar) {
            this.nazwa = nazwa;
            this.towId = towId;
            this.staraCenaDet = staraCenaDet;
            this.nowaCenaDet = nowaCenaDet;
            this.staraCenaEw = staraCenaEw;
            this.nowaCenaEw = nowaCenaEw;
            this.staraStawkaVat = staraStawkaVat;
            this.nowaStawkaVat = nowaStawkaVat;
            this.zmianaCeny = zmianaCeny;
            this.zmianaStawki = zmianaStawki;
            this.nowyTowar = nowyTowar;
            // stany towaru wg magazynu
            for ( int i=0; i < istwList.size(); i++ ) {
                Pcm72Istw istw = istwList.get(i);
                TStanTowaru stan = new TStanTowaru();
                stan.magId = istw.getMagId();
                stan.cenaMag = istw.getCenaMag();
                stan.stanMag = istw.getStanMag();
                stany.put(istw.getMagId(), stan);
            }
        }
    }
}
