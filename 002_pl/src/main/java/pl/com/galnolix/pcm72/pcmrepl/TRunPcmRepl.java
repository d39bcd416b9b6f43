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
    
}
