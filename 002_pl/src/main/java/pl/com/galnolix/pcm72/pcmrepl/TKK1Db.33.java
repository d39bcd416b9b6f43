package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.appconfig.TSqlJdbcConfigFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Artykul;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72CentrStanZgody;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72DwData;
import pl.com.galnolix.pcm72db.Pcm72DwSprzedaz;
import pl.com.galnolix.pcm72db.Pcm72DwTypDok;
import pl.com.galnolix.pcm72db.Pcm72FormZgod;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72GrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72HarmCykl;
import pl.com.galnolix.pcm72db.Pcm72HarmHarm;
import pl.com.galnolix.pcm72db.Pcm72KartaLoj;
import pl.com.galnolix.pcm72db.Pcm72KasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72NrRejKarta;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72Panel;
import pl.com.galnolix.pcm72db.Pcm72PanelParam;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72PowiazanieUzNaSklep;
import pl.com.galnolix.pcm72db.Pcm72PozAkcyza;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.Pcm72RapWartPocz;
import pl.com.galnolix.pcm72db.Pcm72RapWartPoczDane;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72RegulaTowar;
import pl.com.galnolix.pcm72db.Pcm72Rola;
import pl.com.galnolix.pcm72db.Pcm72SkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepBank;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepDokKurs;
import pl.com.galnolix.pcm72db.Pcm72SklepDzienRozl;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepFormZgod;
import pl.com.galnolix.pcm72db.Pcm72SklepFormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72SklepGrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72SklepKartaLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepKthTypOs;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRej;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRejKarta;
import pl.com.galnolix.pcm72db.Pcm72SklepOplata;
import pl.com.galnolix.pcm72db.Pcm72SklepPanel;
import pl.com.galnolix.pcm72db.Pcm72SklepPanelParam;
import pl.com.galnolix.pcm72db.Pcm72SklepPowiazanieUz;
import pl.com.galnolix.pcm72db.Pcm72SklepPozAkcyza;
import pl.com.galnolix.pcm72db.Pcm72SklepPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepRapWartPocz;
import pl.com.galnolix.pcm72db.Pcm72SklepRapWartPoczDane;
import pl.com.galnolix.pcm72db.Pcm72SklepRegula;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPar;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaParam;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozPar;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaTowar;
import pl.com.galnolix.pcm72db.Pcm72SklepRola;
import pl.com.galnolix.pcm72db.Pcm72SklepRozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepRozliczeniePartii;
import pl.com.galnolix.pcm72db.Pcm72SklepSkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstPoz;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstZgody;
import pl.com.galnolix.pcm72db.Pcm72SklepTowAkcyza;
import pl.com.galnolix.pcm72db.Pcm72SklepTowDodatek;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72SklepTowStraty;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72SklepTowarSkladnika;
import pl.com.galnolix.pcm72db.Pcm72SklepTypOs;
import pl.com.galnolix.pcm72db.Pcm72SklepUprawnienie;
import pl.com.galnolix.pcm72db.Pcm72SklepUzytkownik;
import pl.com.galnolix.pcm72db.Pcm72SklepWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepZasob;
import pl.com.galnolix.pcm72db.Pcm72SklepZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72SklepZgoda;
import pl.com.galnolix.pcm72db.Pcm72StanZgody;
import pl.com.galnolix.pcm72db.Pcm72Subsys;
import pl.com.galnolix.pcm72db.Pcm72TabelaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72TekstZgody;
import pl.com.galnolix.pcm72db.Pcm72TowAkcyza;
import pl.com.galnolix.pcm72db.Pcm72TowDodatek;
import pl.com.galnolix.pcm72db.Pcm72TowStraty;
import pl.com.galnolix.pcm72db.Pcm72TowStratyDlaSklepu;
import pl.com.galnolix.pcm72db.Pcm72TowarSkladnika;
import pl.com.galnolix.pcm72db.Pcm72TypOs;
import pl.com.galnolix.pcm72db.Pcm72UprawnienieNaSklep;
import pl.com.galnolix.pcm72db.Pcm72UzNaSklep;
import pl.com.galnolix.pcm72db.Pcm72ZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72Zgoda;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TKK1Db {
  private ArrayList<Pcm72SklepRozliczeniePartii> locListaRozlPartii = null;                                            // lista rozliczen partii
  private HashMap<Integer, String> locMapDrzewkoAs = null;                                                              // id -> drzewkoAS
  private boolean locIsHurtowniaDanych = false;     
  private boolean locIsObslugaPartii = false;
  private boolean locIsObslugaKontLoj = false;
  private boolean locIsObslugaRODO    = false;
  private ArrayList<Pcm72ProfilPartii> locProfilPartiiTab = null;
  private boolean locCzyFK = false;
  private ISIngleSectionConfigParams locParams = null;
  private IEventJournal locLog = null;
  private ISqlDatabase locDb = null;
  private String locNrSeryjny = "";  

  
  /**
   * Probes the schema of the connected database and sets the feature flags that connect() reads
   * right after it returns. Any Throwable is logged and swallowed, so a failure partway leaves the
   * remaining checks unrun and every flag not yet set keeps its earlier value, false on a fresh
   * object.
   */
  private void sprawdzWersjeBazy() {
    ISqlDbResource conn = null;
    try {
      // One resource serves every check below and is released in the finally block, even when a
      // check throws.
      conn = locDb.getSingleResource();
      Pcm72Asort.checkOptionalFields(conn, false);
      Pcm72TekstPoz.sprawdzWersjeBazy(conn, false);      
      Pcm72SklepDokKurs.checkOptionalFields(conn, false); 
      Pcm72SklepTowar.checkOptionalFields(conn, false);
      Pcm72SklepTekstPoz.sprawdzWersjeBazy(conn, false);      
      Pcm72Regula.sprawdzWersjeBazy(conn, false);
      Pcm72RegulaTowar.sprawdzWersjeBazy(conn, false);
      Pcm72RegulaParam.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaParam.sprawdzWersjeBazy(conn, false);      
      Pcm72RegulaSklep.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegula.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaTowar.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaDok.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaPozDok.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaPozDokSzczeg.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaPozPar.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaPozParSzczeg.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRegulaPar.sprawdzWersjeBazy(conn, false);
      Pcm72SklepRozPrtMag.sprawdzWersjeBazy(conn, false);
      Pcm72SklepDzienRozl.sprawdzWersjeBazy(conn, false); 
      Pcm72SkladnikWzorca.sprawdzWersjeBazy(conn, false);
      Pcm72TowarSkladnika.sprawdzWersjeBazy(conn, false);
      Pcm72SklepSkladnikWzorca.sprawdzWersjeBazy(conn, false);
      Pcm72SklepTowarSkladnika.sprawdzWersjeBazy(conn, false); 
      Pcm72SklepFlagi.checkOptionalFields(conn, false);
      Pcm72SklepTowDodatek.sprawdzWersjeBazy(conn, false);     
      Pcm72TowDodatek.sprawdzWersjeBazy(conn, false);     
      Pcm72TowStraty.sprawdzWersjeBazy(conn, false);     
      Pcm72TowStratyDlaSklepu.sprawdzWersjeBazy(conn, false);     
      Pcm72SklepTowStraty.sprawdzWersjeBazy(conn, false);
      Pcm72DwData.sprawdzWersjeBazy(conn, false);
      Pcm72DwSprzedaz.sprawdzWersjeBazy(conn, false);
      Pcm72DwTypDok.sprawdzWersjeBazy(conn, false);
      Pcm72Kontrahent.utworzFunkcjeDlaNIP(conn, false);
      Pcm72Kontrahent.checkOptionalFields(conn, false);
      Pcm72SklepKontrahent.checkOptionalFields(conn, false);      
      // The data-warehouse flag needs all three tables, so it is set only after the checks on
      // lines 175-177 have run. If one table is absent the flag stays as it was and is never
      // cleared here.
      if (Pcm72DwTypDok.isExistsTable() && Pcm72DwData.isExistsTable() && Pcm72DwSprzedaz.isExistsTable()) 
        locIsHurtowniaDanych = true;       
      // The batch flag is read back from the database and not taken from config. The optional
      // batch columns are checked only when batch handling is present.
      locIsObslugaPartii = Pcm72SklepPrtMag.czyJestObslugaPartii(conn,false);
      if (locIsObslugaPartii) Pcm72SklepPrtMag.checkOptionalFields(conn,false); 
      // The loyalty-account flag is set here and later chooses between
      // wczytajDataInicjacjiPunktowKontaLoj and wczytajDataInicjacjiPunktow in connect().
      locIsObslugaKontLoj = Pcm72KontoLoj.czyJestObslugaKontLoj(conn, false);
      Pcm72KontoLoj.sprawdzWersjeBazy(conn, false);      
      Pcm72SklepKontoLoj.sprawdzWersjeBazy(conn, false);      
      Pcm72KartaLoj.sprawdzWersjeBazy(conn, false);      
      Pcm72SklepKartaLoj.sprawdzWersjeBazy(conn, false);      
      Pcm72RegulaAsort.sprawdzWersjeBazy(conn, false);      
      Pcm72SklepRegulaAsort.sprawdzWersjeBazy(conn, false); 
      Pcm72Paragon.checkOptionalFields(conn,false); 
      Pcm72NrRej.sprawdzWersjeBazy(conn,false);    
      Pcm72NrRejKarta.sprawdzWersjeBazy(conn,false);     
      Pcm72SklepNrRej.sprawdzWersjeBazy(conn,false);   
      Pcm72SklepNrRejKarta.sprawdzWersjeBazy(conn,false); 
      Pcm72SklepWaluta.checkOptionalFields(conn,false); 
      Pcm72SklepDok.checkOptionalFields(conn,false);
      Pcm72Dok.checkOptionalFields(conn,false);
      
      Pcm72RapWartPocz.sprawdzWersjeBazy(conn,false);
      Pcm72RapWartPoczDane.sprawdzWersjeBazy(conn,false); 
      Pcm72SklepRapWartPocz.sprawdzWersjeBazy(conn,false);
      Pcm72SklepRapWartPoczDane.sprawdzWersjeBazy(conn,false);  
      Pcm72Subsys.sprawdzWersjeBazy(conn,false);  

      Pcm72GrupaAkcyzowa.sprawdzWersjeBazy(conn, false);
      Pcm72SklepGrupaAkcyzowa.sprawdzWersjeBazy(conn, false);
      Pcm72TowAkcyza.sprawdzWersjeBazy(conn, false);
      Pcm72SklepTowAkcyza.sprawdzWersjeBazy(conn, false); 
      Pcm72PozAkcyza.sprawdzWersjeBazy(conn, false);
      Pcm72SklepPozAkcyza.sprawdzWersjeBazy(conn, false);  

      Pcm72SklepUzytkownik.checkOptionalFields(conn, false);
      Pcm72SklepPowiazanieUz.checkOptionalFields(conn, false);
      Pcm72SklepUprawnienie.checkOptionalFields(conn, false);
      
      Pcm72SklepZasob.checkOptionalFields(conn, false);
      Pcm72UzNaSklep.checkOptionalFields(conn, false);
      Pcm72PowiazanieUzNaSklep.checkOptionalFields(conn, false);
      Pcm72UprawnienieNaSklep.checkOptionalFields(conn, false);  
      
      Pcm72Rola.checkOptionalFields(conn, false);
      Pcm72SklepRola.checkOptionalFields(conn, false);  
      Pcm72Sklep.checkOptionalFields(conn, false);  
      
      Pcm72KodDod.checkOptionalFields(conn, false);
      Pcm72SklepTowKod.checkOptionalFields(conn, false);    
      
      Pcm72Artykul.checkOptionalFields(conn, false);
      Pcm72SklepArtykul.checkOptionalFields(conn, false); 
      
      Pcm72Panel.sprawdzWersjeBazy(conn,false);
      Pcm72PanelParam.sprawdzWersjeBazy(conn,false);
      Pcm72SklepPanel.sprawdzWersjeBazy(conn,false);
      Pcm72SklepPanelParam.sprawdzWersjeBazy(conn,false);      
      
      Pcm72Bank.checkOptionalFields(conn,false);
      Pcm72KontoBankowe.checkOptionalFields(conn,false);
      Pcm72SklepBank.checkOptionalFields(conn,false);
      Pcm72SklepKontoBankowe.checkOptionalFields(conn,false);
      
      Pcm72FormaPlatnPos7.sprawdzWersjeBazy(conn,false);
      Pcm72KasaFormaPlatn.sprawdzWersjeBazy(conn,false);
      Pcm72SklepFormaPlatnPos7.sprawdzWersjeBazy(conn,false);
      Pcm72SklepKasaFormaPlatn.sprawdzWersjeBazy(conn,false);
      
      Pcm72HarmHarm.sprawdzWersjeBazy(conn,false) ;
      Pcm72HarmCykl.sprawdzWersjeBazy(conn,false) ;

      Pcm72TabelaAkcyzowa.sprawdzWersjeBazy(conn,false);
      
/////// RODO ///////      
      Pcm72Zgoda.sprawdzWersjeBazy(conn,false);
      Pcm72TekstZgody.sprawdzWersjeBazy(conn,false);
      Pcm72TypOs.sprawdzWersjeBazy(conn,false);
      Pcm72FormZgod.sprawdzWersjeBazy(conn,false);
      Pcm72KthTypOs.sprawdzWersjeBazy(conn,false);
      Pcm72SklepZgoda.sprawdzWersjeBazy(conn,false);
      Pcm72SklepTekstZgody.sprawdzWersjeBazy(conn,false);
      Pcm72SklepTypOs.sprawdzWersjeBazy(conn,false);
      Pcm72SklepFormZgod.sprawdzWersjeBazy(conn,false);
      Pcm72SklepKthTypOs.sprawdzWersjeBazy(conn,false);
      Pcm72ZdarzOs.sprawdzWersjeBazy(conn,false);
      Pcm72SklepZdarzOs.sprawdzWersjeBazy(conn,false);      
      Pcm72StanZgody.sprawdzWersjeBazy(conn,false);  
      Pcm72CentrStanZgody.sprawdzWersjeBazy(conn,false);
      // The RODO flag needs the consent, person-type and person-event tables, so it has to stay
      // after all three of their checks. Like the warehouse flag, it is only ever set to true
      // here.
      if (Pcm72Zgoda.isExistsTable() && Pcm72TypOs.isExistsTable() && Pcm72ZdarzOs.isExistsTable()) {
        locIsObslugaRODO = true;
      }

      Pcm72Oplata.sprawdzWersjeBazy(conn,false);
      Pcm72SklepOplata.sprawdzWersjeBazy(conn,false);      
      
      Pcm72DokKontoBankowe.checkOptionalFields(conn, false);
      
    } catch (Throwable e) {      
           locLog.logEvent(Level.SEVERE, getLogPrefix()+"Błąd podczas ustalania wersji bazy Pcm", e);
    } finally {
       if (conn!=null) conn.release();
    }
  }  
  
  /**
   * Opens the database once and loads the state that depends on it. A second call returns at once
   * because locDb is already set. If the JDBC parameters are empty, an exception is thrown before
   * anything is assigned.
   */
  public void connect() throws Exception {
    if (locDb != null) {
      // juz polaczony
      return;
    }
    TSqlJdbcConfigFactory.DbJdbcParams jdbcParams
            = TSqlJdbcConfigFactory.getDbJdbcParams(locParams);

    if (jdbcParams.isEmpty()) {
      throw new Exception("Brak parametrów połączenia");
    }
    try {
      // The log line holds the connect string, the user name and the serial number, but no
      // password.
      locLog.logEvent(Level.INFO, getLogPrefix()+"Próba połączenia z bazą danych: "
              + jdbcParams.connectString + ", " + jdbcParams.userName + ", " + jdbcParams.serialNo );
      // Loads the driver class named in the configuration. A missing driver surfaces as
      // ClassNotFoundException and is rethrown below as a connect error.
      Class.forName(jdbcParams.drivers);
      // locDb is assigned before the schema checks run. If a later step throws, a retry of
      // connect() will not reconnect and will return early with the existing locDb.
      locDb = TSqlDbFactory.createDb(TPcm72Connection.getConnection(jdbcParams.connectString,
              jdbcParams.userName, jdbcParams.serialNo, "JPcmRepl serwer"),
              jdbcParams.maxCursors, getDbTypeDesc(), 2, locLog);
      locLog.logEvent(Level.INFO, getLogPrefix()+"Połączenie z bazą OK");
      locDb.setLogPrefix( getLogPrefix() );
      // This must run before the loads below, because they rely on the flags it sets:
      // locIsObslugaPartii and locIsObslugaKontLoj.
      sprawdzWersjeBazy();
      // The caches are created only after a connection succeeds, so they stay null while the
      // object is not connected.
      locMapDrzewkoAs = new HashMap<>();
      locListaRozlPartii = new ArrayList<>();
    } catch (ClassNotFoundException e) {
      throw new Exception("[TKK1Db:<connect>]" + getDbTypeDesc()
              + " Błąd podczas łączenia z bazą KK1: " + e.getMessage(), e);
    } catch (UnsatisfiedLinkError e) {
      throw new Exception("[TKK1Db:<connect>]" + getDbTypeDesc()
              + " Błąd podczas łączenia z bazą KK1: " + e.getMessage(), e);
    }
    // Everything from here runs outside the try above, so errors propagate to the caller as they
    // are, with the connection already open.
    wczytajKonfiguracje();
    // Batch profiles are loaded only when the schema check found batch handling. Otherwise
    // locProfilPartiiTab stays null.
    if (locIsObslugaPartii) wczytajProfilePartii();
    wczytajMinUzId();
    wpisDoSesja();
    // Which point-initialisation date is loaded depends on the loyalty-account flag set by
    // sprawdzWersjeBazy.
    if (locIsObslugaKontLoj) {
      wczytajDataInicjacjiPunktowKontaLoj();
    } else {
      wczytajDataInicjacjiPunktow(); 
    }    
    ISqlDbResource conn = locDb.getSingleResource();
    try {
      // The FK parameter is evaluated for today's date, taken as a date with no time part. The
      // value is read once at connect and is not refreshed afterwards.
      locCzyFK = Pcm72Konfig.odczytajParametrSerializacji(conn, "FK", TDateTimeFactory.createDateTime().asDateOnly());
    } finally {
      conn.release();
    }
    
    // The conn variable is reused for a second, separate resource, so each of the two lookups has
    // its own acquire and release pair.
    try {
      conn = locDb.getSingleResource();    
      locNrSeryjny = Pcm72Konfig.getParamWartosc(conn, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSerial);
    } finally {
      conn.release();
    }
  }

  /**
   * Loads the batch profiles through a short-lived resource that is always released, and replaces
   * any earlier list.
   */
  private void wczytajProfilePartii() throws Exception {
    ISqlDbResource conn = locDb.getSingleResource();
    try {
      locProfilPartiiTab = Pcm72Konfig.wczytajProfilePartii(conn,false);
    } finally {
      conn.release();
    }  
  }  
}
