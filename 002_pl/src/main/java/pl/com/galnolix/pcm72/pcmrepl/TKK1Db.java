package pl.com.galnolix.pcm72.pcmrepl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Magazyn;
import pl.com.galnolix.pcm72db.Pcm72PowKontLoj;
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepDzienRozl;
import pl.com.galnolix.pcm72db.Pcm72SklepDzienRozlParam;
import pl.com.galnolix.pcm72db.Pcm72SklepPowKontLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepRozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepRozliczeniePartii;
import pl.com.galnolix.pcm72db.Pcm72SklepStanPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepTowDodatek;
import pl.com.galnolix.pcm72db.Pcm72StanPrtMag;
import pl.com.galnolix.pcm72db.Pcm72TowarKodyWlasne;
import pl.com.galnolix.pcm72db.Pcm72TowarNazwySkrocone;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepDokPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaDok;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import java.util.logging.Level;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokDodKth;
import pl.com.galnolix.pcm72db.Pcm72DokKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
import pl.com.galnolix.pcm72db.Pcm72SklepDokDodKth;
import pl.com.galnolix.pcm72db.Pcm72SklepDokKurs;
import pl.com.galnolix.pcm72db.Pcm72SklepDokWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepPartia;
import pl.com.galnolix.pcm72db.Pcm72SklepPozAkcyza;
import pl.com.galnolix.pcm72db.Pcm72SklepPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRozlicza;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstDok;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstPoz;
import pl.com.galnolix.pcm72db.Pcm72SklepZaleznosc;
import pl.com.galnolix.pcm72db.Pcm72SklepKartaLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72SklepPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepSzczegPrtMag;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.pcm72db.Pcm72SklepKasa;
import pl.com.galnolix.pcm72db.Pcm72SklepMagazyn;
import pl.com.galnolix.pcm72db.Pcm72SklepOplata;
import pl.com.galnolix.pcm72db.Pcm72SklepPowiazanieUz;
import pl.com.galnolix.pcm72db.Pcm72SklepRola;
import pl.com.galnolix.pcm72db.Pcm72SklepUprawnienie;
import pl.com.galnolix.pcm72db.Pcm72SklepUzytkownik;
import pl.com.galnolix.pcm72db.Pcm72SklepWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepZasob;
import pl.com.galnolix.pcm72db.Pcm72UzNaSklep;
import pl.com.galnolix.udr.UdrException;
import java.math.BigDecimal;
import pl.com.galnolix.pcm72db.Pcm72SklepPanel;
import pl.com.galnolix.pcm72db.Pcm72SklepPanelParam;
import java.util.HashSet;
import pl.com.galnolix.pcm72db.Pcm72KartaLoj;
import pl.com.galnolix.pcm72db.Pcm72Kraj;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.pcm72db.Pcm72SklepDost;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrOpis;
import pl.com.galnolix.pcm72db.Pcm72SklepKthTypOs;
import pl.com.galnolix.pcm72db.Pcm72SklepTypOs;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRej;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRejKarta;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Zasob;
import pl.com.galnolix.pcm72db.Pcm72Zmiana;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72JM;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72KodWazony;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72SklepIstw;
import pl.com.galnolix.pcm72db.Pcm72SklepNotatki;
import pl.com.galnolix.pcm72db.Pcm72SklepGrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72SklepTowAkcyza;
import pl.com.galnolix.pcm72db.Pcm72SklepTowStraty;
import java.util.Collection;
import pl.com.galnolix.pcm72db.Pcm72SklepParBon;
import pl.com.galnolix.pcm72db.Pcm72SklepParPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepParWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepParagon;
import pl.com.galnolix.pcm72db.Pcm72SklepPozPar;
import pl.com.galnolix.pcm72db.Pcm72SklepPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPar;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72KursWaluty;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.pcm72db.PCM72Wersja;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72RegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72RegulaTowar;
import pl.com.galnolix.pcm72db.Pcm72SklepFormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72SklepKasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72SklepRegula;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaParam;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaTowar;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.pcm72db.Pcm72SkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72SklepSkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72SklepTowarSkladnika;
import pl.com.galnolix.pcm72db.Pcm72Subsys;
import pl.com.galnolix.pcm72db.Pcm72TowAkcyza;
import pl.com.galnolix.pcm72db.Pcm72TowDodatek;
import pl.com.galnolix.pcm72db.Pcm72TowStraty;
import pl.com.galnolix.pcm72db.Pcm72TowStratyDlaSklepu;
import pl.com.galnolix.pcm72db.Pcm72TowarSkladnika;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.createEmptyParamList;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.createParam;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.limitSql;
import static pl.com.galnolix.sqldb.TSqlDbNamedFactory.readIteratorWithRowConv;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72HarmHarm;
import pl.com.galnolix.pcm72db.TPcmLoyalty;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.pcm72db.Pcm72PowiazanieUzNaSklep;
import pl.com.galnolix.pcm72db.Pcm72UprawnienieNaSklep;
import pl.com.galnolix.appconfig.TSqlJdbcConfigFactory;
import pl.com.galnolix.pcm72db.Pcm72Artykul;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72CentrStanZgody;
import pl.com.galnolix.pcm72db.Pcm72DwData;
import pl.com.galnolix.pcm72db.Pcm72DwSprzedaz;
import pl.com.galnolix.pcm72db.Pcm72DwTypDok;
import pl.com.galnolix.pcm72db.Pcm72FormZgod;
import pl.com.galnolix.pcm72db.Pcm72GrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72HarmCykl;
import pl.com.galnolix.pcm72db.Pcm72KasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72KontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72NrRejKarta;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72Panel;
import pl.com.galnolix.pcm72db.Pcm72PanelParam;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72PozAkcyza;
import pl.com.galnolix.pcm72db.Pcm72RapWartPocz;
import pl.com.galnolix.pcm72db.Pcm72RapWartPoczDane;
import pl.com.galnolix.pcm72db.Pcm72Rola;
import pl.com.galnolix.pcm72db.Pcm72SklepBank;
import pl.com.galnolix.pcm72db.Pcm72SklepFormZgod;
import pl.com.galnolix.pcm72db.Pcm72SklepRapWartPocz;
import pl.com.galnolix.pcm72db.Pcm72SklepRapWartPoczDane;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozPar;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstZgody;
import pl.com.galnolix.pcm72db.Pcm72SklepZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72SklepZgoda;
import pl.com.galnolix.pcm72db.Pcm72StanZgody;
import pl.com.galnolix.pcm72db.Pcm72TabelaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72TekstZgody;
import pl.com.galnolix.pcm72db.Pcm72TypOs;
import pl.com.galnolix.pcm72db.Pcm72ZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72Zgoda;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.pcm72db.Pcm72Sesja;
import pl.com.galnolix.pcm72db.TPcmMagazyn;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;

/**
 * Holds the connection and the per-session state for one replication run. The day-settlement calls
 * form a sequence, Poczatek, then StanPrtMag for each batch, then Koniec, which shares
 * locStanPrtMagMap and locDzienRozlSklepId between calls.
 */
public class TKK1Db {

    private class TLocZaleglePowiazanie {
        Pcm72Powiazanie locPow;
        Integer locSklepId;

        public TLocZaleglePowiazanie(Pcm72Powiazanie locPow, Integer locSklepId) {
            this.locPow = locPow;
            this.locSklepId = locSklepId;
        }
    }

    private class TRecMapaSklepow {
        Pcm72Sklep sklep;
        Pcm72Kontrahent kontr;
    }

    private Pcm72SklepStanPrtMag.StanPrtMagMap locStanPrtMagMap = null;
    private Integer locDzienRozlSklepId = null;
    private HashMap<Integer, String> locPozDokMap = null;
    private HashMap<Integer, String> locPartiaMap = new HashMap<>();
    private HashMap<Integer, String> locRozlPartiaMap = new HashMap<>();
    private int locMapDokId = -1;
    private int locMapSklepId = -1;
    HashMap<String, Pcm72SklepRozPrtMag> locTmpRozPrtMap = null;
    HashMap<Integer, String> locTmpSzczegPrtMap = null;
    private Pcm72SklepRozPrtMag locErrRozPrtMag = null;
    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    private ArrayList<Pcm72SklepArtykul> zalegleArtykuly = new ArrayList<>();
    private ArrayList<Pcm72SklepRozliczeniePartii> locListaRozlPartii = null;
    private HashMap<Integer, String> locMapDrzewkoAs = null;
    private Pcm72TowarReplikowanePola polaTow = null;
    private int locMinUzId = -1;
    private Pcm72Sklep locSklep = null;
    private Pcm72Kontrahent locSklepKontr = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private Pcm72KontrahentReplikowanePola locPolaKontr = null;
    private Pcm72TowarNazwySkrocone locNazwySkr = null;
    private String locKatalogImportuEdi = "";
    private String locKatalogEksportuEdi = "";
    private String locKatalogImportuPlikowObcych = "";
    private String locKatalogEksportuPlikowObcych = "";
    private boolean locIsHurtowniaDanych = false;
    private boolean locIsObslugaPartii = false;
    private boolean locIsObslugaKontLoj = false;
    private boolean locIsObslugaRODO = false;
    private boolean locIsSklepObslugaKontLoj = false;
    private boolean locIsSklepObslugaFormPlatnPos7 = false;
    private boolean locCCOgraniczenieWiazaniaTowarow = false;
    private boolean locEksportAsortymentowBazowych = false;
    private ArrayList<Pcm72ProfilPartii> locProfilPartiiTab = null;
    private IDateTime locDataInicjacjiPunktow = null;
    private Pcm72TowarKodyWlasne locKodyWlasne = null;
    private String locLogPrefix = "";
    private boolean locCCBezDanychCentralnych = false;
    private boolean locKasowacNrRej = false;
    private boolean locWymusicReplikacjeRegulPCL = false;
    private boolean locCzyFK = false;
    private ISIngleSectionConfigParams locParams = null;
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;
    private ArrayList<Pcm72Magazyn> magazyny = null;
    private ArrayList<TLocZaleglePowiazanie> zaleglePowiazania = new ArrayList<>();
    private ArrayList<Pcm72SklepTowDodatek> zalegleDodatkiSklepTow = new ArrayList<>();
    private ArrayList<Pcm72SklepPowKontLoj> zalegleSklepPowKontLoj = new ArrayList<>();
    private ArrayList<Pcm72PowKontLoj> zaleglePowKontLoj = new ArrayList<>();
    private Integer locSesjaId = null;
    private String locWersja = "";
    private String locNrSeryjny = "";
    private HashMap<String, Integer> locSklepNrSerMap = new HashMap<>();

    /* .................................................................. */
    public TKK1Db duplicate() {
        TKK1Db db = new TKK1Db(locParams, locLog, locWersja);
        db.setCCBezDanychCentralnych(locCCBezDanychCentralnych);
        db.setCCOgraniczenieWiazaniaTowarow(locCCOgraniczenieWiazaniaTowarow);
        db.setEksportAsortymentowBazowych(locEksportAsortymentowBazowych);
        db.setKasowacNrRej(locKasowacNrRej);
        db.setWymusicReplikacjeRegulPCL(locWymusicReplikacjeRegulPCL);
        return db;
    }

    /* .................................................................. */
    public boolean getConnectionStatus() {
        return (locDb != null ? true : false);
    }

    /* .................................................................. */
    public boolean isConnectionValid() {
        boolean locDbValid = false;

        ISqlDbResource dbResource = null;
        try {
            if (locDb == null) return false;

            dbResource = this.locDb.getSingleResource();

            PreparedStatement stmt = dbResource.prepareStatement("select min(UzId) from Uzytkownik");
            stmt.executeQuery();
            stmt.close();

            locDbValid = true;
        } catch (SQLException ex) {
            ex.printStackTrace();

        } catch (SqlDbOutOfResourcesException ex) {
            ex.printStackTrace();

        } finally {
            if (dbResource != null) dbResource.release();
        }
        return locDbValid;
    }

    /* .................................................................. */
    public IDateTime readServerTime() throws Exception {
        String sqlText = "select getdate() as czas";
        ISqlDbResource dbResource = null;
        try {
            dbResource = locDb.getSingleResource();
            UdrStruct strResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    dbResource, sqlText,
                    TSqlDbNamedFactory.createEmptyParamList(), null, false);
            return TDateTimeFactory.createDateTime(strResult.getFieldDateValue("czas"));
        } finally {
            if (dbResource != null) dbResource.release();
        }


    }

    /* .................................................................. */
    public void zapiszDzienRozlZeSklepuPoczatek(int locSklepId, UdrStruct locDane) throws Exception {

        ISqlDbResource dbResource = locDb.getSingleResource();
        try {
        	// With no settlement table the call does nothing, and locStanPrtMagMap stays unset for
        	// the later steps.
        	if(Pcm72SklepDzienRozl.isExistsTable()==false) return;
            dbResource.startTransaction();
            UdrTable params = null;
            if(locDane.hasField("DzienRozlParam") )
            	params = locDane.getFieldTableValue("DzienRozlParam");

            Integer sklepId = this.getIntFieldSafe(locDane, "SklepId");
            // When a shop map is loaded, the shop id sent in the data is mapped to the local shop
            // id. That id is kept for the StanPrtMag and Koniec calls, which override their own
            // argument with it.
            if(sklepId!=null && locMapaSklepow!=null) {
            	Pcm72Sklep sklep = this.getSklepWgSklepu(sklepId);
            	locDzienRozlSklepId = sklep.getSklepId();
            	locSklepId = locDzienRozlSklepId;
            }

            Pcm72SklepDzienRozl dzienRozl = new Pcm72SklepDzienRozl(locDane);

            boolean locUsunWszystkiePartie = locDane.getFieldBooleanValue("UsunWszystkieStanPrtMag");
            dzienRozl.setSklepId(locSklepId);
            dzienRozl.store(true, dbResource, false);
            if( params!=null ) {
            	HashMap<Integer,String> paramsHm = Pcm72SklepDzienRozlParam.wczytajParam(dbResource, locSklepId, dzienRozl.getDzien(), false);
            	for(int i=0; i<params.getCount(); i++ ) {
                    UdrStruct locRecDzienRozlParam = (UdrStruct)params.getValue(i);
                    Pcm72SklepDzienRozlParam dzienRozlParam = new Pcm72SklepDzienRozlParam(locRecDzienRozlParam);
                    dzienRozlParam.setSklepId(locSklepId);
                    dzienRozlParam.store(true, dbResource, false);
                    // Parameters that came in are taken out of the set already stored, so the loop
                    // below deletes only parameters the shop no longer reports.
                    paramsHm.remove(dzienRozlParam.getZnaczenie());
            	}
            	
            	Set<Integer> s = paramsHm.keySet();
            	Iterator<Integer> i = s.iterator();
            	while( i.hasNext() ) {
            		Integer znGus = i.next();
            		Pcm72SklepDzienRozlParam.usunParam(dbResource, locSklepId, dzienRozl.getDzien(), znGus, false);
            	}
            }
            
            // With the delete-all flag, rows are deleted now and the map starts empty, so Koniec
            // has nothing left to remove.
            if(locUsunWszystkiePartie==true) {
            	locStanPrtMagMap = new Pcm72SklepStanPrtMag.StanPrtMagMap();
            	Pcm72SklepStanPrtMag.usunWszystkieDlaDnia(dbResource, locSklepId, dzienRozl.getDzien(), false);
            } else {            	
                locStanPrtMagMap = Pcm72SklepStanPrtMag.wczytajStan(dbResource, locSklepId, dzienRozl.getDzien(),false);
            }
            dbResource.commitTransaction();
        } catch (Throwable t) {
            dbResource.rollbackTransaction();
            throw new Exception(t.getMessage(), t);
        } finally {
            if (dbResource != null) dbResource.release();
        }
    }

    /* .................................................................. */
	public void zapiszDzienRozlZeSklepuStanPrtMag(int locSklepId, UdrTable locDane) throws Exception {

        ISqlDbResource dbResource = locDb.getSingleResource();
        try {
        	if(Pcm72SklepDzienRozl.isExistsTable()==false) return;
        	
        	if(locDzienRozlSklepId!=null) locSklepId = locDzienRozlSklepId;
            dbResource.startTransaction();
            for( int j=0; j<locDane.getCount(); j++ ) {
            	UdrStruct dzienRozlStanPrtMagRec = (UdrStruct)locDane.getValue(j);

                Pcm72StanPrtMag stanPrtMagRec = new Pcm72StanPrtMag(dzienRozlStanPrtMagRec);
                
                Pcm72SklepStanPrtMag sklepStanPrtMagRec = new Pcm72SklepStanPrtMag(dzienRozlStanPrtMagRec);
                sklepStanPrtMagRec.setSklepId(locSklepId);
                sklepStanPrtMagRec.setSklepTowId(stanPrtMagRec.getTowId());
                sklepStanPrtMagRec.store(true,dbResource,false);
                
                // Each record received from the shop is dropped from the map loaded at the start,
                // so whatever is left when the sequence ends is stale and gets deleted in the
                // Koniec step.
                locStanPrtMagMap.remove(sklepStanPrtMagRec.getSklepTowId(), sklepStanPrtMagRec.getPMId());
            }
            dbResource.commitTransaction();
        } catch (Throwable t) {
            dbResource.rollbackTransaction();
            throw new Exception(t.getMessage(), t);
        } finally {
            if (dbResource != null) dbResource.release();
        }
    }

    /* .................................................................. */
	public void zapiszDzienRozlZeSklepuKoniec(int locSklepId, UdrStruct locDane) throws Exception {

        ISqlDbResource dbResource = locDb.getSingleResource();
        try {
        	if(Pcm72SklepDzienRozl.isExistsTable()==false) return;

        	if(locDzienRozlSklepId!=null) locSklepId = locDzienRozlSklepId;
            dbResource.startTransaction();
            
            Pcm72SklepDzienRozl dzienRozl = new Pcm72SklepDzienRozl(locDane);
            
            // Keys still in the map are rows for this day that the shop did not send; deleting
            // them makes the stored stock match the shop's full list. This needs the map from
            // zapiszDzienRozlZeSklepuPoczatek, and a null map fails here.
            Iterator<String> i = locStanPrtMagMap.getKeyIterator();
            
            while(i.hasNext()) {
            	String key = i.next();
            	int sklepId = locStanPrtMagMap.getSklepTowId(key);
            	int pmId = locStanPrtMagMap.getPMId(key);
            	Pcm72SklepStanPrtMag.usun(dbResource, locSklepId, dzienRozl.getDzien(), sklepId, pmId, false);
            }
            dbResource.commitTransaction();
            // Clearing the map and the shop id only after commit keeps them for a retry if the
            // deletes fail and are rolled back.
            locStanPrtMagMap = null;
            locDzienRozlSklepId = null;
        } catch (Throwable t) {
            dbResource.rollbackTransaction();
            throw new Exception(t.getMessage(), t);
        } finally {
            if (dbResource != null) dbResource.release();
        }
    }

    /* .................................................................. */
    public void zapiszSklepDzienRozlZeSklepu(UdrStruct locDane) throws Exception {

        ISqlDbResource dbResource = locDb.getSingleResource();
        try {
        	if(Pcm72SklepDzienRozl.isExistsTable()==false) return;
        	
            UdrTable params = null;
            UdrTable stanPrtMag = null;

            Pcm72Sklep sklep = this.getSklepWgSklepu(UdrFactory.getKeyIdAsInt(locDane.getFieldObjectValue("SklepId")));

            // The presence checks use SklepDzienRozlParam and SklepStanPrtMag, but the values are
            // read from DzienRozlParam and StanPrtMag.
            if(locDane.hasField("SklepDzienRozlParam") )
            	params = locDane.getFieldTableValue("DzienRozlParam");
            
            if(locDane.hasField("SklepStanPrtMag") )
            	stanPrtMag = locDane.getFieldTableValue("StanPrtMag");

            Pcm72SklepDzienRozl dzienRozl = new Pcm72SklepDzienRozl(locDane);
            dzienRozl.setSklepId(sklep.getSklepId());
            dzienRozl.store(true, dbResource, false);
            
            if( params!=null ) {
            	HashMap<Integer,String> paramsHm = Pcm72SklepDzienRozlParam.wczytajParam(dbResource, dzienRozl.getSklepId(), dzienRozl.getDzien(), false);
            	for(int i=0; i<params.getCount(); i++ ) {
                    UdrStruct locRecDzienRozlParam = (UdrStruct)params.getValue(i);
                    Pcm72SklepDzienRozlParam dzienRozlParam = new Pcm72SklepDzienRozlParam(locRecDzienRozlParam);
                    dzienRozlParam.setSklepId(dzienRozl.getSklepId());
                    dzienRozlParam.store(true, dbResource, false);
                    paramsHm.remove(dzienRozlParam.getZnaczenie());
            	}
            	
            	Set<Integer> s = paramsHm.keySet();
            	Iterator<Integer> i = s.iterator();
            	while( i.hasNext() ) {
            		Integer znGus = i.next();
            		Pcm72SklepDzienRozlParam.usunParam(dbResource, dzienRozl.getSklepId(), dzienRozl.getDzien(), znGus, false);
            	}
            }
            
            if( stanPrtMag!=null ) {
            	Pcm72SklepStanPrtMag.StanPrtMagMap stanPrtMagHm = Pcm72SklepStanPrtMag.wczytajStan(dbResource, dzienRozl.getSklepId(), dzienRozl.getDzien(), false);
            	
            	for( int i=0; i<stanPrtMag.getCount(); i++ ) {
                	UdrStruct locRecStanPrtMag = (UdrStruct)stanPrtMag.getValue(i);
                	Pcm72SklepStanPrtMag stanPrtMagRec = new Pcm72SklepStanPrtMag(locRecStanPrtMag);
                	stanPrtMagRec.setSklepId(dzienRozl.getSklepId());
                	stanPrtMagRec.store(true, dbResource, false);
                	stanPrtMagHm.remove(stanPrtMagRec.getSklepTowId(), stanPrtMagRec.getPMId());
            	}
            	
            	// Rows stored for this day but missing from the incoming list are deleted here.
            	Iterator<String> i = stanPrtMagHm.getKeyIterator();
            	while( i.hasNext() ) {
            		String key = i.next();
            		int sklepTowId = stanPrtMagHm.getSklepTowId(key);
            		int pmId = stanPrtMagHm.getPMId(key);
            		Pcm72SklepStanPrtMag.usun(dbResource, dzienRozl.getSklepId(), dzienRozl.getDzien(), sklepTowId, pmId, false);
            	}
            	
            }
            
        } finally {
            if (dbResource != null) dbResource.release();
        }
    }

    /* .................................................................. */
    /* Tells whether a document of the given type tag may change loyalty points */
    private boolean czyDokMozeZmieniacPunktyLojalnosciowe(int typ, int kierunek, int podtyp) {
    	// When points are not summed centrally, type 8 counts only for subtype 4 and type 21 only
    	// for a nonzero direction. With central summing, types 8, 21, 55, 77 and 90 all count.
    	if(locKonfigCentr.czySumowaniePunktowWCentrali()==false) {
	    	switch( typ ) {
		    	case 8:
		    		return podtyp==4;
		    		
	    		case 21:
	    			return kierunek != 0;
	    			
	    		case 55:
	    		case 90:
	    			return true;
	    		default: 
	    			return false;
	    	}
    	} else {
	    	switch( typ ) {
		    	case 8:
		    	case 21:
		    	case 55:
		    	case 77:
		    	case 90:
	    			return true;
	    		default: 
	    			return false;
	    	}
    		
    	}
    }

    /* .................................................................. */
    /* Points are not added when the card code was changed after the sale time shifted by the interval */
    private boolean czyDodawacPunktyLoj(ISqlDbResource locConn, Integer kontrId, IDateTime locDataSprzedazy, int interval) throws Exception {
    	boolean dodawacPunkty = true;
    	Pcm72Kontrahent kontr = Pcm72Kontrahent.wczytajById(locConn, kontrId, false);
	    Pcm72KontrOpis.TZdarzenieHistoriiKarty historiaKarty = 
	    		Pcm72KontrOpis.wczytajOstZmianeKoduKarty(locConn, kontrId, kontr.getKodKarty(), false);
		if( historiaKarty!=null ) {
		   IDateTime ostZmianaKartyInt = locDataSprzedazy.duplicate();
		   ostZmianaKartyInt.addSeconds(interval);
		   // Example: sale at 10:00 with an interval of 3600 gives 11:00. A card change at 11:30
		   // blocks the points, while one at 10:30 does not.
		   if( ostZmianaKartyInt.compareTo(historiaKarty.getDataZdarzenia()) < 0 ) {
			   dodawacPunkty = false;
		   }
		}
		return dodawacPunkty;
	}


   private void zapiszDokPunktyLojZeSklepu(ISqlDbResource aResource, Pcm72SklepDok aPrevSklepDokument, 
           Pcm72SklepDok aSklepDokument, UdrStruct aData) throws Exception {
      // Punkty lojalnościowe na dokumencie
      
      ArrayList<Pcm72SklepDokPunkty> tmpDokPunkty = new ArrayList<Pcm72SklepDokPunkty>();
      // mapa tmpDol zawierająca poprzednie punkty lojalnościowe dokumentu; te nieprzesłane ponownie zostaną usunięte
      HashMap<String, Pcm72SklepDokPunkty> tmpDol = new HashMap<String, Pcm72SklepDokPunkty>();

      // A previous version of the document exists only on resend. Only then are stored points and
      // rules loaded, to compare them with the incoming data and remove what was not sent again.
      int tmpInfoOLojZeSklepu = aPrevSklepDokument != null ? 1 : 0;
      if (tmpInfoOLojZeSklepu != 0) {
         tmpDokPunkty = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(aResource, 
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);
      }

      boolean bInfoOLojUstawioneDlaCentr = false;
      INumber tmpSumaLojwsp = TNumbersFactory.ZERO;
      INumber tmpSumaLojwspCentr = TNumbersFactory.ZERO;

      int tmpLicznikRek;
      for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokPunkty.size(); tmpLicznikRek++) {
         Pcm72SklepDokPunkty tmpDokPunkt;
         tmpDokPunkt = tmpDokPunkty.get(tmpLicznikRek);

         tmpSumaLojwsp = tmpSumaLojwsp.add(tmpDokPunkt.getKwota());

         tmpDol.put(tmpDokPunkt.getIdAsHash(), tmpDokPunkt);

         if (tmpDokPunkt.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
            bInfoOLojUstawioneDlaCentr = true;
         }
      }

      // On type 8 resends, the points recorded for the central office are deleted. Their sum is
      // taken off the old total, so the later delta covers shop points only. The central sum is
      // then charged back separately at line 157.
      if (aSklepDokument.getTypDok() == 8 && tmpInfoOLojZeSklepu != 0) {
         for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokPunkty.size(); tmpLicznikRek++) {
            Pcm72SklepDokPunkty tmpDokPunkt;
            tmpDokPunkt = tmpDokPunkty.get(tmpLicznikRek);

            // Kwota punktów usuwanych dla centrali. O tę kwotę
            // zmniejszymy punkty kontrahenta.
            if (tmpDokPunkt.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
               tmpSumaLojwspCentr = tmpSumaLojwspCentr.add(tmpDokPunkt.getKwota());
            }
         }
         // usunięcie dla centrali
         Pcm72SklepDokPunkty.usunPunktyCentralne(aResource, 
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);
         bInfoOLojUstawioneDlaCentr = false;
         tmpSumaLojwsp = tmpSumaLojwsp.subtract(tmpSumaLojwspCentr);
      }

      // Shop points are replaced only when no central record remains for the document. Otherwise
      // the points, and the contractor balance, are left unchanged.
      if (!bInfoOLojUstawioneDlaCentr) { // Rekord dla centrali na dok nie istnieje

         INumber tmpSumaLojwspZeSklepu = TNumbersFactory.ZERO; // suma punktów łącznie

         if (aData.hasField("DokPunkty")) { // jest rekord punktów ze sklepu

            UdrTable tmpPunktyDok = aData.getFieldTableValue("DokPunkty");
            UdrStruct tmpUdr;
            for (tmpLicznikRek = 0; tmpLicznikRek < tmpPunktyDok.getCount(); tmpLicznikRek++) {
               tmpUdr = (UdrStruct) tmpPunktyDok.getValue(tmpLicznikRek);
               Pcm72SklepDokPunkty tmpRekDokPunkt = new Pcm72SklepDokPunkty(tmpUdr);

               tmpRekDokPunkt.setSklepId(aSklepDokument.getSklepId());
               tmpRekDokPunkt.setSklepDokId(aSklepDokument.getSklepDokId());
               tmpRekDokPunkt.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);

               // Zapis punktów, czy to istniejących już czy też nowych.
               tmpRekDokPunkt.store(true, aResource, false);

               //Usunie właściwy rekord z mapy;
               tmpDol.remove(tmpRekDokPunkt.getIdAsHash());

               // Zsumowanie nowych i istniejących punktów.
               tmpSumaLojwspZeSklepu = tmpSumaLojwspZeSklepu.add(tmpRekDokPunkt.getKwota());
            }
         }

         // Usunięcie niepotwierdzonych punktów z bazy.
         Iterator<Pcm72SklepDokPunkty> tmpIt = tmpDol.values().iterator();
         Pcm72SklepDokPunkty tmpRemDokPunkt;

         while (tmpIt.hasNext()) {
            tmpRemDokPunkt = tmpIt.next();

            Pcm72SklepDokPunkty.usun(aResource, tmpRemDokPunkt.getSklepId(), 
                    tmpRemDokPunkt.getSklepDokId(), tmpRemDokPunkt.getTyp(), 
                    tmpRemDokPunkt.getGdzie(), false);
         }

         if (!czyDataSprzedInicjacjiPunktow(aSklepDokument.getData())) {
            if (aSklepDokument.getSklepKontrId() != null) {
               if (czyDokMozeZmieniacPunktyLojalnosciowe(
                                aSklepDokument.getTypDok(), aSklepDokument.getOpcja3(), aSklepDokument.getOpcja1())) {

                  // Aktualizacja stanu punktów lojalnościowych u kontrahenta.
                  INumber tmpDeltaLojwsp = tmpSumaLojwspZeSklepu.subtract(tmpSumaLojwsp);

                  Integer tmpKontrId = Pcm72Kontrahent.checkBySklepKontrId(aResource, 
                           aSklepDokument.getSklepId(), aSklepDokument.getSklepKontrId(), false);
                  if (tmpKontrId != null) {

                     // For type 55 the delta is replaced by the negated net when the document is
                     // active, and the negated net of the previous active version is subtracted
                     // from it. For example, a net of 100 both times gives -100 - (-100) = 0. When
                     // only the new version is active, the delta is -100.
                     if (aSklepDokument.getTypDok() == 55) {

                        if (aData.getFieldIntegerValue("Aktywny") == 1) {
                           tmpDeltaLojwsp = aSklepDokument.getNetto().negate();
                        }

                        // Korekta o netto poprzedniej, aktywnej wersji dokumentu.
                        if ((aPrevSklepDokument != null) && (aPrevSklepDokument.getAktywny() == 1)) {
                           tmpDeltaLojwsp = tmpDeltaLojwsp.subtract(aPrevSklepDokument.getNetto().negate());
                        }
                     }

                     // czyDodawacPunktyLoj is only called when there is something to post.
                     if ((!tmpDeltaLojwsp.isZero()) || (!tmpSumaLojwspCentr.isZero())) {

                        boolean bDodacPunktyLoj = czyDodawacPunktyLoj(aResource, 
                                tmpKontrId, aSklepDokument.getData(), aSklepDokument.getParam3());

                        if (!tmpDeltaLojwsp.isZero()) {

                           // Depending on czyDodawacPunktyLoj, the change goes either into the
                           // current points or into the opening balance.
                           if (bDodacPunktyLoj) {
                              Pcm72Kontrahent.dodajPunkty(aResource, tmpKontrId, tmpDeltaLojwsp, false);
                           } else {
                              // Zmiana początkowego stanu punktów.
                              Pcm72Kontrahent.dodajStanPoczPunktow(aResource, tmpKontrId, tmpDeltaLojwsp, false);
                           }
                        }

                        if (!tmpSumaLojwspCentr.isZero()) {
                           // Korekta punktów lojalnościowych o punkty usunięte dla centrali.

                           INumber tmpPlus = tmpSumaLojwspCentr.negate();

                           if (bDodacPunktyLoj) {
                              Pcm72Kontrahent.dodajPunkty(aResource, tmpKontrId, tmpPlus, false);
                           } else {
                              Pcm72Kontrahent.dodajStanPoczPunktow(aResource, tmpKontrId, tmpPlus, false);
                           }
                        }
                     }
                  }
               }
            }
         }
      }
      //Reguły dokumentu
      //gdyż mogły wpłynąć na stan punktów kontrahenta
      if (aData.hasField("RegulaDok")
              && Pcm72SklepRegulaDok.isExistsTable()) {

         UdrStruct tmpUdr;
         Pcm72SklepRegulaDok tmpSklepRegulaDok;
         //mapa tmpDolPktRC zawierająca poprzednie reguły dokumentu
         HashMap<String, Pcm72SklepRegulaDok> tmpDolPktRC = new HashMap<String, Pcm72SklepRegulaDok>();
         ArrayList<Pcm72SklepRegulaDok> tmpDokRegulalPunktowe = null;
         INumber starePunktyRegula = TNumbersFactory.ZERO;
         if (tmpInfoOLojZeSklepu != 0) {
            tmpDokRegulalPunktowe = Pcm72SklepRegulaDok.wczytajDlaDok(aResource, 
                    aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);
            for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktowe.size(); tmpLicznikRek++) {
               tmpSklepRegulaDok = tmpDokRegulalPunktowe.get(tmpLicznikRek);
               // Rules are keyed by "SklepRegulaId:Kolejnosc", so the same rule can sit at several
               // positions.
               tmpDolPktRC.put(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                       + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()), tmpSklepRegulaDok);

               // Only rules on type 21 documents with Opcja3 == 1, or type 8 documents with Opcja1
               // == 4, count toward rule points. Old rules count only if their central rule has
               // type 10, which needs one database read per rule.
               if ((aSklepDokument.getTypDok() == 21 && aSklepDokument.getOpcja3() == 1)
                       || (aSklepDokument.getTypDok() == 8 && aSklepDokument.getOpcja1() == 4)) {
                  //suma punktów ze starych reguł centralnych typu 10
                  if (tmpSklepRegulaDok.getCentrRegulaId() != null) {
                     Pcm72Regula tmpWezReguleCentral = Pcm72Regula.odczytaj(aResource, tmpSklepRegulaDok.getCentrRegulaId().intValue(), false);
                     if (tmpWezReguleCentral.getTyp() == 10) {
                        starePunktyRegula = starePunktyRegula.add(tmpSklepRegulaDok.getWartosc());
                     }
                  }
               }

            }
         }

         UdrTable tmpDokRegulalPunktoweNowe = aData.getFieldTableValue("RegulaDok");
         INumber noweDanePktRC = TNumbersFactory.ZERO;
         for (tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktoweNowe.getCount(); tmpLicznikRek++) {
            tmpUdr = (UdrStruct) tmpDokRegulalPunktoweNowe.getValue(tmpLicznikRek);
            tmpSklepRegulaDok = new Pcm72SklepRegulaDok(tmpUdr);

            Integer tmpRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("RegulaId"));
            Integer tmpCentrRegulaId = null;
            if (tmpUdr.getFieldObjectValue("CentrRegulaId") != null) {
               tmpCentrRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("CentrRegulaId"));
            }
            Integer tmpKontoId = null;
            // KontoId is cleared first. It only gets an id when the shop account resolves to a
            // central account. SklepKontoId always keeps the shop's id.
            tmpSklepRegulaDok.setKontoId(tmpKontoId);

            if (tmpUdr.hasField("KontoId") && tmpUdr.getFieldObjectValue("KontoId") != null) {
               tmpKontoId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("KontoId"));

               //konwersja id konta ze sklepu na id w centrali
               Pcm72SklepKontoLoj tmpPcm72SklepKontoLoj;
               tmpPcm72SklepKontoLoj = Pcm72SklepKontoLoj.wczytajWgId(aResource, 
                       aSklepDokument.getSklepId(), tmpKontoId, false);
               if (tmpPcm72SklepKontoLoj != null)
                  tmpSklepRegulaDok.setKontoId(tmpPcm72SklepKontoLoj.getKontoId());
            }

            tmpSklepRegulaDok.setSklepRegulaId(tmpRegulaId);
            tmpSklepRegulaDok.setSklepId(aSklepDokument.getSklepId());
            tmpSklepRegulaDok.setSklepDokId(aSklepDokument.getSklepDokId());
            tmpSklepRegulaDok.setCentrRegulaId(tmpCentrRegulaId);
            tmpSklepRegulaDok.setSklepKontoId(tmpKontoId);
            tmpSklepRegulaDok.store(true, aResource, false);

            if ((aSklepDokument.getTypDok() == 21 && aSklepDokument.getOpcja3() == 1)
                    || (aSklepDokument.getTypDok() == 8 && aSklepDokument.getOpcja1() == 4)) {
               if (tmpUdr.hasField("TypReguly") && tmpUdr.getFieldIntegerValue("TypReguly").equals(10)) { //punkty
                  noweDanePktRC = noweDanePktRC.add(tmpSklepRegulaDok.getWartosc());
               }
            }

            //Usunie właściwy rekord z mapy;
            tmpDolPktRC.remove(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                    + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()));

         }

         // Usunięcie niepotwierdzonych reguł z bazy.
         Iterator<Pcm72SklepRegulaDok> tmpIt = tmpDolPktRC.values().iterator();
         Pcm72SklepRegulaDok tmpRemRegulaDok;
         while (tmpIt.hasNext()) {
            tmpRemRegulaDok = tmpIt.next();

            Pcm72SklepRegulaDok.usun(aResource, tmpRemRegulaDok.getSklepId(), tmpRemRegulaDok.getSklepDokId(),
                    tmpRemRegulaDok.getSklepRegulaId(), tmpRemRegulaDok.getKolejnosc(), false);
         }

         if (!czyDataSprzedInicjacjiPunktow(aSklepDokument.getData())) {
            // jeśli dokument ma kontrahenta
            if (aSklepDokument.getSklepKontrId() != null) {
               // Czy dokument może zmieniać punkty lojalnościowe
               if (czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), 
                                                                   aSklepDokument.getOpcja3(), 
                                                                   aSklepDokument.getOpcja1())
                  && !starePunktyRegula.equals(noweDanePktRC)) {
                  
                  Integer tmpKontrId = Pcm72Kontrahent.checkBySklepKontrId(aResource,
                           aSklepDokument.getSklepId(), aSklepDokument.getSklepKontrId(), false);
                  
                  if (tmpKontrId!=null) {

                     boolean bDodacPunktyLoj = czyDodawacPunktyLoj(aResource, 
                             tmpKontrId, aSklepDokument.getData(), aSklepDokument.getParam3());

                     if (bDodacPunktyLoj) {
                        Pcm72Kontrahent.dodajPunkty(aResource, tmpKontrId, noweDanePktRC.subtract(starePunktyRegula), false);
                     } else {
                        // Zmiana początkowego stanu punktów.
                        Pcm72Kontrahent.dodajStanPoczPunktow(aResource, tmpKontrId, noweDanePktRC.subtract(starePunktyRegula), false);
                     }
                  }
               }

            }

         }

      }

   }

   /**
    * Rule types 10 to 17 are the PCM point rules. A null type is never a point rule.
    */
   private boolean czyRegulaPunktowaPcm(Integer aTypReguly) {
      boolean result = false;

      if (aTypReguly!=null) {
         if (( aTypReguly == 10 ) || ( aTypReguly == 11 ) || ( aTypReguly == 12 ) ||
             ( aTypReguly == 13 ) || ( aTypReguly == 14 ) || ( aTypReguly == 15 ) ||
                 ( aTypReguly == 16) || ( aTypReguly == 17))
           result = true;
      }

      return result;
   }

   /**
    * This is the version for loyalty accounts. Points from rules are posted per loyalty account.
    * Document points themselves are only stored and reconciled, and no balance is changed here.
    */
   private void zapiszDokPunktyLojZeSklepuKontaLoj(ISqlDbResource aResource, Pcm72SklepDok aPrevSklepDokument, 
           Pcm72SklepDok aSklepDokument, UdrStruct aData) throws Exception {

      ArrayList<Pcm72SklepDokPunkty> tmpDokPunkty = new ArrayList<Pcm72SklepDokPunkty>();
      // mapa tmpDol zawierająca poprzednie punkty lojalnościowe dokumentu; te nieprzesłane ponownie zostaną usunięte
      HashMap<String, Pcm72SklepDokPunkty> tmpDol = new HashMap<String, Pcm72SklepDokPunkty>();

      int tmpInfoOLojZeSklepu = aPrevSklepDokument != null ? 1 : 0;
      if (tmpInfoOLojZeSklepu != 0)
         tmpDokPunkty = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(aResource,
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);

      boolean bInfoOLojUstawioneDlaCentr = false;

      for (int tmpLicznikRek = 0; tmpLicznikRek < tmpDokPunkty.size(); tmpLicznikRek++) {
         Pcm72SklepDokPunkty tmpDokPunkt;
         tmpDokPunkt = tmpDokPunkty.get(tmpLicznikRek);

         tmpDol.put(tmpDokPunkt.getIdAsHash(), tmpDokPunkt);

         if (tmpDokPunkt.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala)
            bInfoOLojUstawioneDlaCentr = true;
      }

      if (aSklepDokument.getTypDok() == 8 && tmpInfoOLojZeSklepu != 0) {
         // usunięcie dla centrali
         Pcm72SklepDokPunkty.usunPunktyCentralne(aResource,
                 aSklepDokument.getSklepId(), aSklepDokument.getSklepDokId(), false);

         bInfoOLojUstawioneDlaCentr = false;
      }

      if (!bInfoOLojUstawioneDlaCentr) { // Rekord dla centrali na dok nie istnieje

         if (aData.hasField("DokPunkty")) { // jest rekord punktów ze sklepu

            UdrTable tmpPunktyDok = aData.getFieldTableValue("DokPunkty");
            UdrStruct tmpUdr;
            for (int tmpLicznikRek = 0; tmpLicznikRek < tmpPunktyDok.getCount(); tmpLicznikRek++) {
               tmpUdr = (UdrStruct) tmpPunktyDok.getValue(tmpLicznikRek);
               Pcm72SklepDokPunkty tmpRekDokPunkt = new Pcm72SklepDokPunkty(tmpUdr);

               tmpRekDokPunkt.setSklepId(aSklepDokument.getSklepId());
               tmpRekDokPunkt.setSklepDokId(aSklepDokument.getSklepDokId());
               tmpRekDokPunkt.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);

               // Zapis punktów, czy to istniejących już czy też nowych.
               tmpRekDokPunkt.store(true, aResource, false);

               //Usunie właściwy rekord z mapy;
               tmpDol.remove(tmpRekDokPunkt.getIdAsHash());
            }
         }

         // Usunięcie niepotwierdzonych punktów z bazy.
         Iterator<Pcm72SklepDokPunkty> tmpIt = tmpDol.values().iterator();
         Pcm72SklepDokPunkty tmpRemDokPunkt;

         while (tmpIt.hasNext()) {
            tmpRemDokPunkt = tmpIt.next();

            Pcm72SklepDokPunkty.usun(aResource, tmpRemDokPunkt.getSklepId(), tmpRemDokPunkt.getSklepDokId(),
                    tmpRemDokPunkt.getTyp(), tmpRemDokPunkt.getGdzie(), false);
         }
      }

      //Reguły dokumentu
      //gdyż mogły wpłynąć na stan punktów konta
      if (aData.hasField("RegulaDok")
              && Pcm72SklepRegulaDok.isExistsTable()
              && !czyDataSprzedInicjacjiPunktow(aSklepDokument.getData())) {

         UdrStruct tmpUdr;
         Pcm72SklepRegulaDok tmpSklepRegulaDok;

         //mapa tmpDolPktRC zawierająca poprzednie reguły dokumentu
         HashMap<String, Pcm72SklepRegulaDok> tmpDolPktRC = new HashMap<String, Pcm72SklepRegulaDok>();

         //mapa zawierająca stary stan punktów
         HashMap<Integer, INumber> tmpStareSklepKontLojSumaPunktow = new HashMap<Integer, INumber>();

         //mapa zawierająca nowy stan punktów
         HashMap<Integer, INumber> tmpNoweSklepKontLojSumaPunktow = new HashMap<Integer, INumber>();

         ArrayList<Pcm72SklepRegulaDok> tmpDokRegulalPunktowe;
         boolean tmpStaraReguldePunktowawPCM = false;

         if (tmpInfoOLojZeSklepu != 0) {

            tmpDokRegulalPunktowe = Pcm72SklepRegulaDok.wczytajDlaDok(aResource, aSklepDokument.getSklepId(), 
                    aSklepDokument.getSklepDokId(), false);
            for (int tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktowe.size(); tmpLicznikRek++) {
               tmpSklepRegulaDok = tmpDokRegulalPunktowe.get(tmpLicznikRek);

               // One old point rule is enough to turn this flag on for the whole document. Type 18
               // counts here even though czyRegulaPunktowaPcm does not accept it.
               if ((czyRegulaPunktowaPcm(tmpSklepRegulaDok.getTypReguly()) || (tmpSklepRegulaDok.getTypReguly() != null && tmpSklepRegulaDok.getTypReguly() == 18 )) && (tmpSklepRegulaDok.getOpcja() == 2 || (tmpSklepRegulaDok.getSklepRegulaId() < 0)))
                  tmpStaraReguldePunktowawPCM = true;

               tmpDolPktRC.put(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                       + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()), tmpSklepRegulaDok);

               //dokument mógł zmieniać punkty 
               if (czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), 
                                                          aSklepDokument.getOpcja3(), 
                                                          aSklepDokument.getOpcja1())) {
                  //Reguła pochodzi z PCM i jest punktowa
                  if ((tmpSklepRegulaDok.getCentrRegulaId() != null) && (czyRegulaPunktowaPcm(tmpSklepRegulaDok.getTypReguly())) && (tmpSklepRegulaDok.getKontoId() != null)) {
                     INumber sumaPunktow = tmpStareSklepKontLojSumaPunktow.get(tmpSklepRegulaDok.getKontoId());
                     if (sumaPunktow == null)
                        sumaPunktow = TNumbersFactory.ZERO;

                     // aPrevSklepDokument is not null here, because this branch only runs when
                     // tmpInfoOLojZeSklepu is 1. Rules of an inactive previous version add 0 to
                     // the old sum, but the account is still entered in the map, so it is still
                     // settled in the correction loop below.
                     if (aPrevSklepDokument.getAktywny() == 1) {
                        sumaPunktow = sumaPunktow.add(tmpSklepRegulaDok.getWartosc());
                     }
                     tmpStareSklepKontLojSumaPunktow.put(tmpSklepRegulaDok.getKontoId(), sumaPunktow);
                  }
               }
            }

         }

         UdrTable tmpDokRegulalPunktoweNowe = aData.getFieldTableValue("RegulaDok");

         //Dla wsparcia wprowadzania punktów w Magazynie
         if (!locIsSklepObslugaKontLoj)
         {
            //Utwórz regułę punktową
            if (aSklepDokument.getTypDok() == 55 && tmpDokRegulalPunktoweNowe.getCount() == 0)
            {
               UdrClosableIterator  reguly = Pcm72Regula.wczytajReguly(aResource, false);
               Integer idReguly = null;
               while (reguly.next()) {
                  Pcm72Regula regula = new Pcm72Regula(reguly.getCurrentValue());
                  if(regula.getTyp() == 14 && regula.getAktywny() != 0) {
                     idReguly = regula.getRegulaId();
                     break;
                  }
               }
               // The iterator is closed after the loop, including when the loop leaves early
               // through break. If next() throws, the iterator is not closed.
               reguly.close();

               if (idReguly != null)
               {
                  TBasicUdrStruct tmpCurrUdrStruct= new TBasicUdrStruct();
                  tmpCurrUdrStruct.addIntegerValue("RegulaId", -1 * idReguly);
                  tmpCurrUdrStruct.addIntegerValue("CentrRegulaId", idReguly);
                  tmpCurrUdrStruct.addIntegerValue("TypReguly", 14);
                  tmpCurrUdrStruct.addIntegerValue("KontoId", null);
                  tmpCurrUdrStruct.addStringValue("Tekst", "");
                  tmpCurrUdrStruct.addBigDecimalValue("Wartosc", aSklepDokument.getNetto().asBigDecimal().negate());
                  tmpCurrUdrStruct.addIntegerValue("Kolejnosc", 1);
                  tmpCurrUdrStruct.addIntegerValue("Opcja", 1);

                  TBaseUdrTable tmpCurrUdrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                  tmpCurrUdrTable.addElement(tmpCurrUdrStruct);

                  tmpDokRegulalPunktoweNowe = tmpCurrUdrTable;
               }
            }
         }

         for (int tmpLicznikRek = 0; tmpLicznikRek < tmpDokRegulalPunktoweNowe.getCount(); tmpLicznikRek++) {

            tmpUdr = (UdrStruct) tmpDokRegulalPunktoweNowe.getValue(tmpLicznikRek);
            tmpSklepRegulaDok = new Pcm72SklepRegulaDok(tmpUdr);

            Integer tmpRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("RegulaId"));
            Integer tmpCentrRegulaId = null;
            if (tmpUdr.getFieldObjectValue("CentrRegulaId") != null) {
               tmpCentrRegulaId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("CentrRegulaId"));
            }

            boolean tmpRegula = false; //reguła punktowa?
            if (tmpUdr.hasField("TypReguly") && tmpUdr.getFieldObjectValue("TypReguly")!= null) {
               int tyRegulyCentr = tmpUdr.getFieldIntegerValue("TypReguly");
               if (czyRegulaPunktowaPcm(tyRegulyCentr)) {
                  tmpRegula = true;
               }
            }

            //Dla wsparcia wprowadzania punktów w Magazynie
            if (!locIsSklepObslugaKontLoj)
            {
               //Wsparcie programu lojalnościowego dla automatycznej reguły
               if ((aSklepDokument.getTypDok() == 21 && aSklepDokument.getOpcja3() != 0)
                       || (aSklepDokument.getTypDok() == 8 && aSklepDokument.getOpcja1() == 4)) {
                  tmpRegula = true;
                  tmpSklepRegulaDok.setTypReguly(10);
                  tmpSklepRegulaDok.setOpcja(1);
               }
            }

            Integer tmpKontoId = null;
            tmpSklepRegulaDok.setKontoId(tmpKontoId);

            if (tmpUdr.hasField("KontoId") && tmpUdr.getFieldObjectValue("KontoId") != null) {
               tmpKontoId = UdrFactory.getKeyIdAsInt(tmpUdr.getFieldObjectValue("KontoId"));
               //konwersja id konta ze sklepu na id w centrali
               Pcm72SklepKontoLoj tmpPcm72SklepKontoLoj;
               tmpPcm72SklepKontoLoj = Pcm72SklepKontoLoj.wczytajWgId(aResource, 
                       aSklepDokument.getSklepId(), tmpKontoId, false);
               if (tmpPcm72SklepKontoLoj != null)
                  tmpSklepRegulaDok.setKontoId(tmpPcm72SklepKontoLoj.getKontoId());
            }

            tmpSklepRegulaDok.setSklepRegulaId(tmpRegulaId);
            tmpSklepRegulaDok.setSklepId(aSklepDokument.getSklepId());
            tmpSklepRegulaDok.setSklepDokId(aSklepDokument.getSklepDokId());
            tmpSklepRegulaDok.setCentrRegulaId(tmpCentrRegulaId);
            tmpSklepRegulaDok.setSklepKontoId(tmpKontoId);

            // When the document already had an old PCM point rule, incoming point rules are
            // neither stored nor counted, so the points from the old rule are not changed or
            // counted twice. Non-point rules are always stored.
            if (!tmpRegula || !tmpStaraReguldePunktowawPCM) {

               // Zapis punktów, czy to istniejących już czy też nowych.
               int tmpKolejnoscStore = tmpSklepRegulaDok.getKolejnosc();
               // The slot search starts at the incoming Kolejnosc and moves up past slots held by
               // old PCM point rules (point type with negative SklepRegulaId or Opcja 2), so those
               // rows are never overwritten. Any other occupant of the slot is overwritten. After
               // 1000 occupied slots the loop ends without setting Kolejnosc, and the record is
               // stored with its incoming value.
               for (int licz = 0; licz < 1000; licz++) {
                  Pcm72SklepRegulaDok tmpSklepRegulaDokSprawa = 
                          tmpDolPktRC.get(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId()) 
                                + ":" + Integer.toString(tmpKolejnoscStore));

                  if (tmpSklepRegulaDokSprawa == null) {
                     // pozycja wolna
                     tmpSklepRegulaDok.setKolejnosc(tmpKolejnoscStore);
                     break;
                  } else {
                     // pozycja zajęta przez regułę, która nie jest starą regułą punktową PCM - zostaje nadpisana
                     if (!czyRegulaPunktowaPcm(tmpSklepRegulaDokSprawa.getTypReguly()) || tmpSklepRegulaDokSprawa.getSklepRegulaId()>=0 && tmpSklepRegulaDokSprawa.getOpcja()!=2) {
                        tmpSklepRegulaDok.setKolejnosc(tmpKolejnoscStore);
                        break;
                     } else {
                        // pozycja zajęta przez starą regułę punktową - szukamy kolejnej
                        tmpKolejnoscStore ++;
                     }
                  }
               }

               tmpSklepRegulaDok.store(true, aResource, false);
            }
            if (!tmpStaraReguldePunktowawPCM && tmpRegula) {

               // każda nowa punktowa reguła musi zmienić punkty lojalnościowe na koncie
               if (czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), 
                                                                   aSklepDokument.getOpcja3(), 
                                                                   aSklepDokument.getOpcja1())) {

                  //Wsparcie programu lojalnościowego dla automatycznej reguły
                  Integer tmpKontoIdAut = tmpSklepRegulaDok.getKontoId();
                  // When the rule has no account, the first account returned for the document's
                  // contractor is used. If the contractor has no accounts, these points are not
                  // counted for any account.
                  if (tmpKontoIdAut == null && !locIsSklepObslugaKontLoj &&
                          aSklepDokument.getSklepKontrId() != null) {
                          Pcm72SklepKontrahent tmpPcm72SklepKontrahent = Pcm72SklepKontrahent.wczytajById(aResource, 
                      aSklepDokument.getSklepId(), aSklepDokument.getSklepKontrId(), false);

                     //Mam lokalny kontrId więc mogę wziąć jego konto
                     if(tmpPcm72SklepKontrahent.getKontrId() != null){
                        ArrayList<Pcm72KontoLoj> prosznyKontrahenci = Pcm72KontoLoj.wczytajKontaDlaKontrId(aResource, 
                      tmpPcm72SklepKontrahent.getKontrId(), true, false);
                        //bierze pierwsze konto kontrahenta
                        if (prosznyKontrahenci.size()>0)
                           tmpKontoIdAut = prosznyKontrahenci.get(0).getKontoId();
                     }
                  }

                  if (tmpKontoIdAut != null) {
                     // suma punktów z reguł dla konta
                     INumber sumaPunktow = tmpNoweSklepKontLojSumaPunktow.get(tmpKontoIdAut);
                     if (sumaPunktow == null)
                        sumaPunktow = TNumbersFactory.ZERO;

                     // Points count only while the incoming document is active, so deactivating it
                     // gives a new sum of 0 and the correction takes the old points back.
                     if (aData.getFieldIntegerValue("Aktywny") == 1) {
                        sumaPunktow = sumaPunktow.add(tmpSklepRegulaDok.getWartosc());
                     }
                     tmpNoweSklepKontLojSumaPunktow.put(tmpKontoIdAut, sumaPunktow);

                  }

               }

            }
            //Usunie właściwy rekord z mapy;
            tmpDolPktRC.remove(Integer.toString(tmpSklepRegulaDok.getSklepRegulaId())
                    + ":" + Integer.toString(tmpSklepRegulaDok.getKolejnosc()));

         }

         // Usunięcie niepotwierdzonych reguł z bazy.
         Iterator<Pcm72SklepRegulaDok> tmpIt = tmpDolPktRC.values().iterator();
         Pcm72SklepRegulaDok tmpRemRegulaDok;

         while (tmpIt.hasNext()) {
            tmpRemRegulaDok = tmpIt.next();

            //Stare reguły punktowe PCM (ujemne id lub opcja 2) zostają w bazie
            if (!czyRegulaPunktowaPcm(tmpRemRegulaDok.getTypReguly()) || tmpRemRegulaDok.getSklepRegulaId()>=0 && tmpRemRegulaDok.getOpcja()!=2)
               {
               Pcm72SklepRegulaDok.usun(aResource, tmpRemRegulaDok.getSklepId(), 
                       tmpRemRegulaDok.getSklepDokId(), tmpRemRegulaDok.getSklepRegulaId(), 
                       tmpRemRegulaDok.getKolejnosc(), false);
            }
         }

         if (!tmpStaraReguldePunktowawPCM
                 &&
                 czyDokMozeZmieniacPunktyLojalnosciowe(aSklepDokument.getTypDok(), aSklepDokument.getOpcja3(), aSklepDokument.getOpcja1())) {
            // korekta punktów kont o różnicę między starą a nową sumą
            Iterator<Integer> tmpKontoIds = tmpStareSklepKontLojSumaPunktow.keySet().iterator();
            while (tmpKontoIds.hasNext()) {
               Integer tmpKontoId = tmpKontoIds.next();
               INumber tmpStaraSumaPunktow = tmpStareSklepKontLojSumaPunktow.get(tmpKontoId);
               INumber tmpRemRegulaDokNowaSumaPunktow = tmpNoweSklepKontLojSumaPunktow.get(tmpKontoId);

               // Korekta reguł
               if (tmpRemRegulaDokNowaSumaPunktow == null) {

                  tmpRemRegulaDokNowaSumaPunktow = TNumbersFactory.ZERO;
               }

               if (!tmpStaraSumaPunktow.equals(tmpRemRegulaDokNowaSumaPunktow))
                  Pcm72KontoLoj.dodajPunkty(aResource, tmpKontoId, tmpRemRegulaDokNowaSumaPunktow.subtract(tmpStaraSumaPunktow), false);

               // konto już rozliczone
               tmpNoweSklepKontLojSumaPunktow.remove(tmpKontoId);
            }

            // to co się zostało to teraz nowe punkty konta bo poprzednio ich nie było wcale
            tmpKontoIds = tmpNoweSklepKontLojSumaPunktow.keySet().iterator();
            while (tmpKontoIds.hasNext()) {
               Integer tmpKontoId = tmpKontoIds.next();
               INumber tmpRemRegulaDokNowaSumaPunktow = tmpNoweSklepKontLojSumaPunktow.get(tmpKontoId);
               Pcm72KontoLoj.dodajPunkty(aResource, tmpKontoId, tmpRemRegulaDokNowaSumaPunktow, false);
            }
         }

      }

   }

	public UdrStruct zapiszDokZeSklepu(int sklepId, UdrStruct dokStruct) throws Exception {
		boolean bladRozlicza = false;
		boolean bladZaleznosc = false;

		Integer rozliczanyDokId = null;
		Integer poprzedniDokId = null;

		boolean isSklepIdMapped = false;

		TBasicUdrStruct ew = new TBasicUdrStruct();

		Pcm72SklepDok sklepDok = new Pcm72SklepDok(dokStruct);

		Integer tmpZnSklepId = getIntFieldSafe(dokStruct, "SklepId");
		// A shop id inside the document wins over the parameter, but only when a shop map is
		// loaded. This also marks the id as mapped, which changes how settlement and dependency
		// errors are handled further down.
		if (tmpZnSklepId != null && locMapaSklepow != null) {
			sklepId = getSklepWgSklepu(tmpZnSklepId).getSklepId();
			isSklepIdMapped = true;
		}

		sklepDok.setSklepId(sklepId);
		sklepDok.setCentrEksportFK(0);
		sklepDok.setAktywny(0);

		Integer sklepDokId = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("DokId"));
		sklepDok.setSklepDokId(sklepDokId);
		sklepDok.setSklepMagId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("MagId")));
		sklepDok.setSklepUzId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("UzId")));
		sklepDok.setDokId(null);
		sklepDok.clearDokIdChangeFlag();

		if (dokStruct.hasField("KontrId") && dokStruct.getFieldObjectValue("KontrId") != null) {
			sklepDok.setSklepKontrId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("KontrId")));
			sklepDok.setSklepPlatnikId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("KontrId")));
		} else {
			sklepDok.setSklepKontrId(null);
			sklepDok.setSklepPlatnikId(null);
		}

		if (dokStruct.hasField("DokDodKth")) {
			UdrTable udrTab = dokStruct.getFieldTableValue("DokDodKth");
			for (int i = 0; i < udrTab.getCount(); ++i) {
				UdrStruct rec = (UdrStruct) udrTab.getValue(i);
				Pcm72DokDodKth dokDodKth = new Pcm72DokDodKth(rec);
				// znaczenie 1 - platnik
				if (dokDodKth.getZnaczenie() == 1) {
					sklepDok.setSklepPlatnikId(dokDodKth.getKontrId());
					break;
				}
			}
		}

		if (dokStruct.hasField("DokKontoBankowe")) {
			UdrTable udrTab = dokStruct.getFieldTableValue("DokKontoBankowe");
			if (udrTab.getCount() > 0) {
				UdrStruct rec = (UdrStruct) udrTab.getValue(0);
				sklepDok.setSklepKBId(new Pcm72DokKontoBankowe(rec).getKBId());
			}
		}

		if (dokStruct.hasField("WalId") && dokStruct.getFieldObjectValue("WalId") != null) {
			sklepDok.setSklepWalId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("WalId")));
		} else {
			sklepDok.setSklepWalId(null);
		}

		if (dokStruct.hasField("KasaId") && dokStruct.getFieldObjectValue("KasaId") != null) {
			sklepDok.setSklepKasaId(UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("KasaId")));
		} else {
			sklepDok.setSklepKasaId(null);
		}

		// These maps are rebuilt for every document so that keys from the previous call cannot
		// leak into this one.
		locPozDokMap = new HashMap<>();
		locPartiaMap = new HashMap<>();
		locRozlPartiaMap = new HashMap<>();
		locMapDokId = sklepDokId;

		ISqlDbResource tran = locDb.getSingleResource();
		try {
			// The existing row is read before the transaction starts so that its central export
			// flag, and its own export flag when FK handling is on, carry over into the new copy
			// instead of being reset to 0.
			Pcm72SklepDok istniej = Pcm72SklepDok.wczytaj(tran, sklepId, sklepDokId, false);
			if (istniej != null) {
				sklepDok.setCentrEksportFK(istniej.getCentrEksportFk());
				if (locCzyFK) {
					sklepDok.setEksportFk(istniej.getEksportFk());
				}
			}

			tran.startTransaction();

			// The return value says whether an existing row was updated. Every child table below
			// is read or cleared only in that case, because a new document has nothing to
			// reconcile.
			boolean czyAktualizacja = sklepDok.store(true, tran, false);
			if (czyAktualizacja) {
				UdrClosableIterator pozIter = Pcm72SklepPozDok.wczytajKolejnosci(tran, sklepId, sklepDokId, false);
				while (pozIter.next()) {
					UdrStruct rec = pozIter.getCurrentValue();
					locPozDokMap.put(rec.getFieldIntegerValue("Kolejnosc"), "1");
				}
				pozIter.close();
			}
			if (czyAktualizacja) {
				if (Pcm72SklepTekstPoz.isExistsTable()) {
					Pcm72SklepTekstPoz.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
				if (Pcm72SklepRegulaPozDok.isExistsTable()) {
					Pcm72SklepRegulaPozDok.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
				if (Pcm72SklepRegulaPozDokSzczeg.isExistsTable()) {
					Pcm72SklepRegulaPozDokSzczeg.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
				if (Pcm72SklepPozAkcyza.isExistsTable()) {
					Pcm72SklepPozAkcyza.usunWszystkie(tran, sklepId, sklepDokId, false);
				}
			}

			if (czyAktualizacja) {
				UdrClosableIterator partieIter = Pcm72SklepPartia.wczytajDlaDok(tran, sklepId, sklepDokId, false);
				while (partieIter.next()) {
					UdrStruct rec = partieIter.getCurrentValue();
					locPartiaMap.put(rec.getFieldIntegerValue("Kolejnosc"), "1");
				}
				partieIter.close();
				UdrClosableIterator rozPartieIter = Pcm72SklepRozliczeniePartii.wczytajDlaDok(tran, sklepId, sklepDokId, false);
				while (rozPartieIter.next()) {
					UdrStruct rec = rozPartieIter.getCurrentValue();
					locRozlPartiaMap.put(rec.getFieldIntegerValue("RozKolejnosc"), "1");
				}
				rozPartieIter.close();
			}

			HashMap<Integer, String> stawki = null;
			Pcm72SklepRozbicieDok sklepRozbice = null;
			UdrTable tmpTab = null;
			UdrStruct tmpRec = null;

			// Reconciling by key: rates already stored are collected, rates present in the
			// incoming table are removed from the map, and whatever is left is deleted. For
			// example, stored rates {1,2,3} with incoming {1,3} delete rate 2. Child sets handled
			// this way are dropped only when their table is absent from the document, apart from
			// texts, which are always reconciled.
			stawki = new HashMap<>();
			if (dokStruct.hasField("RozbicieDok")) {
				if (czyAktualizacja) {
					UdrClosableIterator itRd = Pcm72SklepRozbicieDok.wczytajPozycje(tran, sklepId, sklepDokId, false);
					while (itRd.next()) {
						stawki.put(itRd.getCurrentValue().getFieldIntegerValue("Stawka"), "1");
					}
					itRd.close();
				}

				tmpTab = dokStruct.getFieldTableValue("RozbicieDok");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					sklepRozbice = new Pcm72SklepRozbicieDok(tmpRec);
					sklepRozbice.setSklepId(sklepId);
					sklepRozbice.setSklepDokId(sklepDokId);
					sklepRozbice.store(czyAktualizacja, tran, false);
					stawki.remove(sklepRozbice.getStawka());
				}
				for (Integer key : stawki.keySet()) {
					Pcm72SklepRozbicieDok.usunPozycje(tran, sklepId, sklepDok.getSklepDokId(), key, false);
				}
			}

			if (locIsObslugaKontLoj) {
				zapiszDokPunktyLojZeSklepuKontaLoj(tran, istniej, sklepDok, dokStruct);
			} else {
				zapiszDokPunktyLojZeSklepu(tran, istniej, sklepDok, dokStruct);
			}

			HashMap<Integer, String> slTekstDok = new HashMap<>();
			if (czyAktualizacja) {
				UdrClosableIterator itTn = Pcm72SklepTekstDok.wczytajTeksty(tran, sklepId, sklepDokId, false);
				while (itTn.next()) {
					slTekstDok.put(itTn.getCurrentValue().getFieldIntegerValue("Znaczenie"), "1");
				}
				itTn.close();
			}

			String refdok = "";
			if (dokStruct.hasField("TekstDok")) {
				tmpTab = dokStruct.getFieldTableValue("TekstDok");
				for (int i = 0; i < tmpTab.getCount(); ++i) {
					tmpRec = (UdrStruct) tmpTab.getValue(i);
					Pcm72SklepTekstDok sklepTxt = new Pcm72SklepTekstDok(tmpRec);
					sklepTxt.setSklepId(sklepId);
					sklepTxt.setSklepDokId(sklepDokId);
					// znaczenie 132 - odwolanie do dokumentu w postaci "sklepId:dokId"
					if (sklepTxt.getZnaczenie() == 132) {
						refdok = sklepTxt.getTekst();
					} else {
						sklepTxt.store(czyAktualizacja, tran, false);
					}
					slTekstDok.remove(sklepTxt.getZnaczenie());
				}
			}

			for (Integer key : slTekstDok.keySet()) {
				Pcm72SklepTekstDok.usunTekst(tran, sklepId, sklepDokId, key, false);
			}

			// Currencies, rates and extra contractors are replaced as a whole: they are deleted
			// and then inserted fresh, which is why store is called with false.
			if (dokStruct.hasField("DokWaluta")) {
				if (czyAktualizacja) {
					Pcm72SklepDokWaluta.usunWszystkieDlaDok(tran, sklepId, sklepDokId, false);
				}
				tmpTab = dokStruct.getFieldTableValue("DokWaluta");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					Pcm72SklepDokWaluta sklepDokWal = new Pcm72SklepDokWaluta(tmpRec);
					sklepDokWal.setSklepId(sklepId);
					sklepDokWal.setSklepDokId(sklepDokId);
					sklepDokWal.setSklepWalId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("WalId")));
					sklepDokWal.store(false, tran, false);
				}
			}

			if (dokStruct.hasField("DokKurs") && Pcm72SklepDokKurs.isTableExists()) {
				if (czyAktualizacja) {
					Pcm72SklepDokKurs.usunWszystkieDlaDok(tran, sklepId, sklepDokId, false);
				}
				tmpTab = dokStruct.getFieldTableValue("DokKurs");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					Pcm72SklepDokKurs sklepDokKurs = new Pcm72SklepDokKurs(tmpRec);
					sklepDokKurs.setSklepId(sklepId);
					sklepDokKurs.setSklepDokId(sklepDokId);
					sklepDokKurs.setSklepWalId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("WalId")));
					sklepDokKurs.store(false, tran, false);
				}
			}

			// Extra contractors are cleared on every update, even when the table is absent, so a
			// document that no longer has them ends up with none.
			if (czyAktualizacja) {
				Pcm72SklepDokDodKth.usunWszystkieDlaDok(tran, sklepId, sklepDokId, false);
			}
			if (dokStruct.hasField("DokDodKth")) {
				tmpTab = dokStruct.getFieldTableValue("DokDodKth");
				for (int j = 0; j < tmpTab.getCount(); ++j) {
					tmpRec = (UdrStruct) tmpTab.getValue(j);
					Pcm72SklepDokDodKth sklepDokDodaKth = new Pcm72SklepDokDodKth(tmpRec);
					sklepDokDodaKth.setSklepId(sklepId);
					sklepDokDodaKth.setSklepDokId(sklepDokId);
					sklepDokDodaKth.setSklepKontrId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("KontrId")));
					sklepDokDodaKth.store(false, tran, false);
				}
			}

			Pcm72SklepRozlicza sklepRozlicza = null;
			HashMap<Integer, String> slRozlicza = new HashMap<>();
			if (czyAktualizacja) {
				UdrClosableIterator itRoz = Pcm72SklepRozlicza.wczytaj(tran, sklepId, sklepDokId, false);
				while (itRoz.next()) {
					UdrStruct rekRoz = itRoz.getCurrentValue();
					slRozlicza.put(rekRoz.getFieldIntegerValue("Kolejnosc"), "1");
				}
				itRoz.close();
			}

			// When the shop id came from the shop map, failures in settlements, dependencies and
			// the cross-shop reference are swallowed here and the document is still committed.
			// Without a mapped shop id the failure is rethrown with its error flag set.
			try {
				if (dokStruct.hasField("Rozlicza")) {
					tmpTab = dokStruct.getFieldTableValue("Rozlicza");
					for (int j = 0; j < tmpTab.getCount(); ++j) {
						tmpRec = (UdrStruct) tmpTab.getValue(j);

						sklepRozlicza = new Pcm72SklepRozlicza(tmpRec);
						sklepRozlicza.setSklepId(sklepId);
						sklepRozlicza.setSklepDokId(sklepDokId);
						sklepRozlicza.setRozliczanySklepId(sklepId);
						rozliczanyDokId = UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("RozliczanyDokId"));
						sklepRozlicza.setRozliczanySklepDokId(UdrFactory.getKeyIdAsInt(tmpRec.getFieldObjectValue("RozliczanyDokId")));
						try {
							sklepRozlicza.store(czyAktualizacja, tran, false);
						} catch (Throwable e) {
							// Only an unmapped shop id sets the flag and propagates. With a mapped
							// id the failed row is skipped and the loop goes on to the next
							// settlement.
							if (!isSklepIdMapped) {
								bladRozlicza = true;
								throw e;
							}
						}
						slRozlicza.remove(sklepRozlicza.getKolejnosc());
					}
				}
				for (Integer key : slRozlicza.keySet()) {
					Pcm72SklepRozlicza.usun(tran, sklepId, sklepDokId, key, false);
				}

				Integer KId = null;
				if (dokStruct.hasField("PoprzedniDokId") && dokStruct.getFieldObjectValue("PoprzedniDokId") != null) {
					KId = UdrFactory.getKeyIdAsInt(dokStruct.getFieldObjectValue("PoprzedniDokId"));
				}
				// A missing previous-document id deletes any existing dependency. The previous
				// document is always taken to be in the same shop.
				if (KId != null) {
					try {
						Pcm72SklepZaleznosc sklepZaleznosc = new Pcm72SklepZaleznosc();
						sklepZaleznosc.setSklepId(sklepId);
						sklepZaleznosc.setSklepDokId(sklepDokId);
						sklepZaleznosc.setPoprzedniSklepId(sklepId);
						poprzedniDokId = KId;
						sklepZaleznosc.setPoprzedniSklepDokId(KId);
						sklepZaleznosc.store(true, tran, false);
					} catch (Throwable e) {
						if (!isSklepIdMapped) {
							bladZaleznosc = true;
							throw e;
						}
					}
				} else {
					Pcm72SklepZaleznosc.usun(tran, sklepId, sklepDokId, false);
				}

				// The reference is expected as "shopId:dokId". For example, "3:1042" loads
				// document 1042 of shop 3. Any failure in this block, including a non-numeric part
				// or a missing target, is only logged, and saving the current document goes on.
				if (refdok.length() > 0 && refdok.contains(":")) {
					Pcm72SklepDok zpoDok = null;
					try {
						zpoDok = Pcm72SklepDok.wczytaj(tran, Integer.parseInt(refdok.split("[:]")[0]), Integer.parseInt(refdok.split("[:]")[1]), false);

						if (sklepDok.getTypDok() == 8) {
							Pcm72SklepTekstDok sklepTxt = new Pcm72SklepTekstDok();

							sklepTxt.setSklepId(zpoDok.getSklepId());
							sklepTxt.setSklepDokId(zpoDok.getSklepDokId());
							sklepTxt.setZnaczenie(23);
							// The back-reference text is "dokId;yyyyMMdd;number". For example,
							// document 57 dated 2024-03-05 with number "PA/12" gives
							// "57;20240305;PA/12".
							sklepTxt.setTekst(Integer.toString(sklepDok.getSklepDokId()) + ";"
									+ sklepDok.getData().getYear() + TNumbersFactory.createNumber(sklepDok.getData().getMonth()).toStringFormatted("00")
									+ TNumbersFactory.createNumber(sklepDok.getData().getDay()).toStringFormatted("00") + ";" + sklepDok.getNrDok());
							sklepTxt.store(true, tran, false);

							Pcm72SklepTekstDok sklepTxtC = new Pcm72SklepTekstDok();
							sklepTxtC.setSklepId(sklepDok.getSklepId());
							sklepTxtC.setSklepDokId(sklepDok.getSklepDokId());
							sklepTxtC.setZnaczenie(28);
							sklepTxtC.setTekst(zpoDok.getNrDok());
							sklepTxtC.store(true, tran, false);

							sklepTxtC = new Pcm72SklepTekstDok();
							sklepTxtC.setSklepId(sklepDok.getSklepId());
							sklepTxtC.setSklepDokId(sklepDok.getSklepDokId());
							sklepTxtC.setZnaczenie(29);
							sklepTxtC.setTekst(zpoDok.getNrDok());
							sklepTxtC.store(true, tran, false);

							Pcm72SklepZaleznosc sklepZaleznosc = new Pcm72SklepZaleznosc();
							sklepZaleznosc.setSklepId(sklepDok.getSklepId());
							sklepZaleznosc.setSklepDokId(sklepDok.getSklepDokId());
							sklepZaleznosc.setPoprzedniSklepId(zpoDok.getSklepId());
							sklepZaleznosc.setPoprzedniSklepDokId(zpoDok.getSklepDokId());
							sklepZaleznosc.store(true, tran, false);
						} else if (sklepDok.getTypDok() == 36) {
							Pcm72SklepTekstDok sklTxt = new Pcm72SklepTekstDok();

							sklTxt.setSklepId(zpoDok.getSklepId());
							sklTxt.setSklepDokId(zpoDok.getSklepDokId());
							sklTxt.setZnaczenie(22);
							sklTxt.setTekst(Integer.toString(sklepDok.getSklepDokId()) + ";"
									+ sklepDok.getData().getYear() + TNumbersFactory.createNumber(sklepDok.getData().getMonth()).toStringFormatted("00")
									+ TNumbersFactory.createNumber(sklepDok.getData().getDay()).toStringFormatted("00") + ";" + sklepDok.getNrDok());
							sklTxt.store(true, tran, false);
						}
					} catch (Throwable e) {
						locLog.logEvent(Level.SEVERE, "Blad podczas zapisu powiazania InnySklepZaleznosc,"
								+ " nie przerywam zapisu dokumentu " + e.getMessage(), e);
					}
				}
			} catch (Throwable e) {
				if (!isSklepIdMapped) {
					throw e;
				}
			}

			// This runs before the commit on its own separate database resource, so it does not
			// see the uncommitted changes and is not rolled back with them.
			if (istniej != null) {
				if (istniej.getDokId() != null) {
					aktualizujDokWskaznikowy(sklepDok.getSklepId(), sklepDok.getSklepDokId(), istniej.getDokId());
				}
			}

			tran.commitTransaction();

			// This is reached only after a successful commit, so the last-stored id is never
			// advanced for a document that was rolled back.
			zapiszLastSklepDokId(sklepDok.getSklepId(), sklepDok.getSklepDokId());
		} catch (Throwable e) {
			// If the failure was marked as a settlement or dependency error, the work done so far
			// is committed rather than rolled back and the flags are reported to the caller
			// instead of an exception. Any other failure rolls back and is rethrown wrapped.
			if (bladRozlicza || bladZaleznosc) {
				tran.commitTransaction();
			} else {
				tran.rollbackTransaction();
				throw new Exception(e.getMessage(), e);
			}
		} finally {
			tran.release();
		}

		// The returned struct stays empty unless a settlement or dependency error was tolerated.
		// The id in it is the last one attempted, which is the one that failed.
		if (bladRozlicza) {
			ew.addBooleanValue("BladRozlicza", bladRozlicza);
			ew.addIntegerValue("RozliczaRozliczanyDokId", rozliczanyDokId);
		}
		if (bladZaleznosc) {
			ew.addBooleanValue("BladZaleznosc", bladZaleznosc);
			ew.addIntegerValue("ZaleznoscPoprzedniDokId", poprzedniDokId);
		}

		return ew;
	}

	/**
	 * Copies the header fields of the shop document onto the central document and recalculates the
	 * amount paid. Only central type 65 is touched, and it returns true only then.
	 */
	private boolean aktualizujDokWskaznikowy(int sklepId, int sklepDokId, int dokId) throws Exception {
		boolean wynik = false;
		Pcm72Dok centrDok = null;
		ISqlDbResource res = null;

		try {
			res = locDb.getSingleResource();
			centrDok = Pcm72Dok.selectDok(dokId, res, false);

			var pcm72SklepDok = Pcm72SklepDok.wczytaj(res, sklepId, sklepDokId, false);

			// If the shop document now points to a different central document, nothing is changed.
			if (!pcm72SklepDok.getDokId().equals(centrDok.getDokid())) {
				return false;
			}

			if (centrDok.getTypDok() == 65) {

				centrDok.setData(pcm72SklepDok.getData());

				// For shop type 121 the additional date of the central document is left as it is.
				if (pcm72SklepDok.getTypDok() != 121) {
					centrDok.setDataDod(pcm72SklepDok.getDataDod());
				}
				centrDok.setDataPom(pcm72SklepDok.getDataPom());
				centrDok.setNrDok(pcm72SklepDok.getNrDok());
				centrDok.setDoZaplaty(pcm72SklepDok.getDoZaplaty());

				INumber nowaSumaZaplat = TNumbersFactory.ZERO;
				int aktywnyWpis = -1;

				// Paid = sum of the settlements from central documents that are active (1) + the
				// amount paid in the shop document. For example, active settlements of 30 and 20
				// plus 10 paid in the shop gives 60. Settlements from inactive documents are left
				// out.
				ArrayList<Pcm72Rozlicza> aRozl = Pcm72Rozlicza.wczytajDlaRozliczanyDok(dokId, res, false);
				for (int i = 0; i < aRozl.size(); ++i) {
					Pcm72Rozlicza pcm72Rozlicza = aRozl.get(i);

					Pcm72Dok rozliczJuzW728 = Pcm72Dok.selectDok(pcm72Rozlicza.getDokId().intValue(), res, false);
					aktywnyWpis = rozliczJuzW728.getAktywny();

					if (aktywnyWpis == 1) {
						nowaSumaZaplat = nowaSumaZaplat.add(pcm72Rozlicza.getRozliczenie());
					}
				}
				centrDok.setZaplacono(nowaSumaZaplat.add((pcm72SklepDok.getZaplacono())));
				centrDok.store(true, res, false);

				wynik = true;
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (res != null) {
				res.release();
			}
		}
		return wynik;
	}

    private void zapiszSklepDokPunktyLojZeSklepu(ISqlDbResource db, Pcm72SklepDok dokOld, Pcm72SklepDok dok, UdrStruct sklepDokStruct) throws Exception {
        boolean wystepowalo = dokOld != null;
        ArrayList<Pcm72SklepDokPunkty> punktyArr = new ArrayList<Pcm72SklepDokPunkty>();
        HashMap<String, Pcm72SklepDokPunkty> mapPunktyOld = new HashMap<String, Pcm72SklepDokPunkty>();
        if (wystepowalo) {
            punktyArr = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(db, dok.getSklepId(), dok.getSklepDokId(), false);
        }
        boolean bylyPubktyCentralne = false;
        INumber sumaPunkOld = TNumbersFactory.ZERO;
        INumber sumaPunkCentrOld = TNumbersFactory.ZERO;
        for (int i = 0; i < punktyArr.size(); ++i) {
            Pcm72SklepDokPunkty punkty = punktyArr.get(i);
            sumaPunkOld = sumaPunkOld.add(punkty.getKwota());
            mapPunktyOld.put(punkty.getIdAsHash(), punkty);
            if (punkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
                bylyPubktyCentralne = true;
            }
        }
        // For type 8 documents the centrally assigned points are always dropped and then replaced
        // by the store's list; their total is subtracted from the old sum so it counts only store
        // entries, and is reversed in the balance below.
        if (dok.getTypDok() == 8 && wystepowalo) {
            for (int i = 0; i < punktyArr.size(); ++i) {
                Pcm72SklepDokPunkty punkty = punktyArr.get(i);
                if (punkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
                    sumaPunkCentrOld = sumaPunkCentrOld.add(punkty.getKwota());
                }
            }
            Pcm72SklepDokPunkty.usunPunktyCentralne(db, dok.getSklepId(), dok.getSklepDokId(), false);
            bylyPubktyCentralne = false;
            sumaPunkOld = sumaPunkOld.subtract(sumaPunkCentrOld);
        }
        // When central points exist on a non-type-8 document, the store's points are not applied
        // at all, so central values win.
        if (!bylyPubktyCentralne && sklepDokStruct.hasField("SklepDokPunkty")) {
            UdrTable sklepDokPunkttbl = sklepDokStruct.getFieldTableValue("SklepDokPunkty");
            int poz = 0;
            INumber sumaPunk = TNumbersFactory.ZERO;
            while (poz < sklepDokPunkttbl.getCount()) {
                UdrStruct punktiStruct = (UdrStruct) sklepDokPunkttbl.getValue(poz);
                Pcm72SklepDokPunkty punkty = new Pcm72SklepDokPunkty(punktiStruct);
                punkty.setSklepId(dok.getSklepId());
                punkty.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);
                punkty.store(true, db, false);
                // Entries that are sent again are removed from the old map; whatever remains was
                // dropped by the store and is deleted below.
                mapPunktyOld.remove(punkty.getIdAsHash());
                sumaPunk = sumaPunk.add(punkty.getKwota());
                ++poz;
            }
            for (Pcm72SklepDokPunkty punkty : mapPunktyOld.values()) {
                Pcm72SklepDokPunkty.usun(db, punkty.getSklepId(), punkty.getSklepDokId(), punkty.getTyp(), punkty.getGdzie(), false);
            }
            if (!czyDataSprzedInicjacjiPunktow(dok.getData()) && dok.getSklepKontrId() != null && this.czyDokMozeZmieniacPunktyLojalnosciowe(dok.getTypDok(), dok.getOpcja3(), dok.getOpcja1())) {
                // Only the change is posted, so resending the same document does not count its
                // points twice. For example, old 120 and new 150 adds 30.
                INumber diffPunkty = sumaPunk.subtract(sumaPunkOld);
                Integer kontrId = Pcm72Kontrahent.checkBySklepKontrId(db, dok.getSklepId(), dok.getSklepKontrId(), false);
                if (kontrId != null) {
                    // Type 55 uses the negated net value instead of the point rows, minus the same
                    // amount from the old version, so an unchanged net value adds nothing.
                    if (dok.getTypDok() == 55) {
                        diffPunkty = dok.getNetto().negate();
                        if (dokOld != null) {
                            diffPunkty = diffPunkty.subtract(dokOld.getNetto().negate());
                        }
                    }
                    // A balance call is made only if the point total changed or central points
                    // were removed.
                    if (!diffPunkty.isZero() || !sumaPunkCentrOld.isZero()) {
                        // Chooses between the running point balance and the opening balance, based
                        // on the customer, sale date and Param3.
                        boolean dodawacPunktyLoj = this.czyDodawacPunktyLoj(db, kontrId, dok.getData(), dok.getParam3());
                        if (!diffPunkty.isZero()) {
                            if (dodawacPunktyLoj) {
                                Pcm72Kontrahent.dodajPunkty(db, kontrId, diffPunkty, false);
                            } else {
                                Pcm72Kontrahent.dodajStanPoczPunktow(db, kontrId, diffPunkty, false);
                            }
                        }
                        // The removed central points are taken off the customer, for example 40
                        // central points posts -40.
                        if (!sumaPunkCentrOld.isZero()) {
                            diffPunkty = sumaPunkCentrOld.negate();
                            if (dodawacPunktyLoj) {
                                Pcm72Kontrahent.dodajPunkty(db, kontrId, diffPunkty, false);
                            } else {
                                Pcm72Kontrahent.dodajStanPoczPunktow(db, kontrId, diffPunkty, false);
                            }
                        }
                    }
                }
            }
        }
        if (sklepDokStruct.hasField("SklepRegulaDok")) {
            HashMap<String, Pcm72SklepRegulaDok> mapRegDokOld = new HashMap<String, Pcm72SklepRegulaDok>();
            INumber sumPunktOld = TNumbersFactory.ZERO;
            if (wystepowalo) {
                ArrayList<Pcm72SklepRegulaDok> regulyDokArr = Pcm72SklepRegulaDok.wczytajDlaDok(db, dok.getSklepId(), dok.getSklepDokId(), false);
                for (int i = 0; i < regulyDokArr.size(); ++i) {
                    Pcm72SklepRegulaDok regulaDok = regulyDokArr.get(i);
                    // Rules are keyed by SklepRegulaId and Kolejnosc, so a rule reused at a new
                    // position counts as a new row and the old position gets deleted.
                    mapRegDokOld.put(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()), regulaDok);
                    // Only old rules linked to a central rule of type 10 count toward the old
                    // point sum; a missing central rule is skipped.
                    if ((dok.getTypDok() == 21 && dok.getOpcja3() == 1 || dok.getTypDok() == 8 && dok.getOpcja1() == 4) && regulaDok.getCentrRegulaId() != null) {
                        Pcm72Regula regula = Pcm72Regula.odczytaj(db, regulaDok.getCentrRegulaId(), false);
                        if (regula == null || regula.getTyp() != 10) continue;
                        sumPunktOld = sumPunktOld.add(regulaDok.getWartosc());
                    }
                }
            }
            UdrTable regulyDok = sklepDokStruct.getFieldTableValue("SklepRegulaDok");
            INumber sumaPunktowZRegul = TNumbersFactory.ZERO;
            for (int poz = 0; poz < regulyDok.getCount(); ++poz) {
                UdrStruct regulaDokStruct = (UdrStruct) regulyDok.getValue(poz);
                Pcm72SklepRegulaDok regulaDok = new Pcm72SklepRegulaDok(regulaDokStruct);
                regulaDok.setSklepId(dok.getSklepId());
                // KontoId starts as null and is set only when the store account is found, so a
                // rule whose SklepKontoId is not found is saved with no account.
                regulaDok.setKontoId(null);
                Integer centrRegulaId = null;
                if (regulaDokStruct.hasField("CentrRegulaId") && regulaDokStruct.getFieldObjectValue("CentrRegulaId") != null) {
                    centrRegulaId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("CentrRegulaId"));
                }
                regulaDok.setCentrRegulaId(centrRegulaId);
                if (regulaDokStruct.getFieldObjectValue("SklepKontoId") != null) {
                    Integer sklepKontoId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("SklepKontoId"));
                    Pcm72SklepKontoLoj sklepKonto = Pcm72SklepKontoLoj.wczytajWgId(db, dok.getSklepId(), sklepKontoId, false);
                    if (sklepKonto != null) {
                        regulaDok.setKontoId(sklepKonto.getKontoId());
                    }
                }
                regulaDok.store(true, db, false);
                // New rules are counted by the TypReguly field sent by the store, not by reading
                // the central rule as done for the old rows.
                if ((dok.getTypDok() == 21 && dok.getOpcja3() == 1 || dok.getTypDok() == 8 && dok.getOpcja1() == 4) && regulaDokStruct.hasField("TypReguly") && regulaDokStruct.getFieldObjectValue("TypReguly") != null && regulaDokStruct.getFieldIntegerValue("TypReguly").equals(10)) {
                    sumaPunktowZRegul = sumaPunktowZRegul.add(regulaDok.getWartosc());
                }
                mapRegDokOld.remove(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()));
            }
            for (Pcm72SklepRegulaDok regulaDok : mapRegDokOld.values()) {
                Pcm72SklepRegulaDok.usun(db, regulaDok.getSklepId(), regulaDok.getSklepDokId(), regulaDok.getSklepRegulaId(), regulaDok.getKolejnosc(), false);
            }
            // The balance moves by the new rule total minus the old one, and only when the two
            // differ.
            if (!czyDataSprzedInicjacjiPunktow(dok.getData()) && dok.getSklepKontrId() != null && this.czyDokMozeZmieniacPunktyLojalnosciowe(dok.getTypDok(), dok.getOpcja3(), dok.getOpcja1()) && !sumPunktOld.equals(sumaPunktowZRegul)) {
                Integer kontrId = Pcm72Kontrahent.checkBySklepKontrId(db, dok.getSklepId(), dok.getSklepKontrId(), false);
                if (kontrId != null) {
                    if (this.czyDodawacPunktyLoj(db, kontrId, dok.getData(), dok.getParam3())) {
                        Pcm72Kontrahent.dodajPunkty(db, kontrId, sumaPunktowZRegul.subtract(sumPunktOld), false);
                    } else {
                        Pcm72Kontrahent.dodajStanPoczPunktow(db, kontrId, sumaPunktowZRegul.subtract(sumPunktOld), false);
                    }
                }
            }
        }
    }

    /**
     * Keeps loyalty points per account (KontoLoj) rather than per customer: old and new point-rule
     * values are summed for each KontoId, and only the difference is posted to that account.
     */
    private void zapiszSklepDokPunktyLojZeSklepuKontaLoj(ISqlDbResource db, Pcm72SklepDok dokOld, Pcm72SklepDok dok, UdrStruct sklepDokStruct) throws Exception {
        boolean wystepowalo = dokOld != null;
        ArrayList<Pcm72SklepDokPunkty> punktyArr = new ArrayList<Pcm72SklepDokPunkty>();
        HashMap<String, Pcm72SklepDokPunkty> mapPunktyOld = new HashMap<String, Pcm72SklepDokPunkty>();
        if (wystepowalo) {
            punktyArr = Pcm72SklepDokPunkty.wczytajPunktyDokumentu(db, dok.getSklepId(), dok.getSklepDokId(), false);
        }
        boolean bylyPubktyCentralne = false;
        for (int i = 0; i < punktyArr.size(); ++i) {
            Pcm72SklepDokPunkty punkty = punktyArr.get(i);
            mapPunktyOld.put(punkty.getIdAsHash(), punkty);
            if (punkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala) {
                bylyPubktyCentralne = true;
            }
        }
        if (dok.getTypDok() == 8 && wystepowalo) {
            Pcm72SklepDokPunkty.usunPunktyCentralne(db, dok.getSklepId(), dok.getSklepDokId(), false);
            bylyPubktyCentralne = false;
        }
        if (!bylyPubktyCentralne && sklepDokStruct.hasField("SklepDokPunkty")) {
            UdrTable sklepDokPunkttbl = sklepDokStruct.getFieldTableValue("SklepDokPunkty");
            int poz = 0;
            while (poz < sklepDokPunkttbl.getCount()) {
                UdrStruct punktiStruct = (UdrStruct) sklepDokPunkttbl.getValue(poz);
                Pcm72SklepDokPunkty punkty = new Pcm72SklepDokPunkty(punktiStruct);
                punkty.setSklepId(dok.getSklepId());
                punkty.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);
                punkty.store(true, db, false);
                mapPunktyOld.remove(punkty.getIdAsHash());
                ++poz;
            }
            for (Pcm72SklepDokPunkty punkty : mapPunktyOld.values()) {
                Pcm72SklepDokPunkty.usun(db, punkty.getSklepId(), punkty.getSklepDokId(), punkty.getTyp(), punkty.getGdzie(), false);
            }
        }
        if (sklepDokStruct.hasField("SklepRegulaDok") && Pcm72SklepRegulaDok.isExistsTable() && !czyDataSprzedInicjacjiPunktow(dok.getData())) {
            HashMap<String, Pcm72SklepRegulaDok> mapRegDokOld = new HashMap<String, Pcm72SklepRegulaDok>();
            HashMap<Integer, INumber> mapSumPunktOld = new HashMap<Integer, INumber>();
            HashMap<Integer, INumber> mapSumPunktNew = new HashMap<Integer, INumber>();
            boolean isReguly = false;
            if (wystepowalo) {
                ArrayList<Pcm72SklepRegulaDok> regulyDokArr = Pcm72SklepRegulaDok.wczytajDlaDok(db, dok.getSklepId(), dok.getSklepDokId(), false);
                for (int i = 0; i < regulyDokArr.size(); ++i) {
                    Pcm72SklepRegulaDok regulaDok = regulyDokArr.get(i);
                    // isReguly is set if any old point rule, or any rule of type 18, has Opcja 2
                    // or a negative SklepRegulaId.
                    if ((this.czyRegulaPunktowaPcm(regulaDok.getTypReguly()) || regulaDok.getTypReguly() != null && regulaDok.getTypReguly() == 18) && (regulaDok.getOpcja() == 2 || regulaDok.getSklepRegulaId() < 0)) {
                        isReguly = true;
                    }
                    mapRegDokOld.put(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()), regulaDok);
                    // Only point rules of a 21/Opcja3 1 document, or an 8/Opcja1 4 document with a
                    // central rule id, and with an account, add to the old per-account sums;
                    // everything else is only mapped for deletion.
                    if ((dok.getTypDok() != 21 || dok.getOpcja3() != 1) && (dok.getTypDok() != 8 || dok.getOpcja1() != 4 || regulaDok.getCentrRegulaId() == null) || !this.czyRegulaPunktowaPcm(regulaDok.getTypReguly()) || regulaDok.getKontoId() == null) continue;
                    INumber sumOld = mapSumPunktOld.get(regulaDok.getKontoId());
                    if (sumOld == null) {
                        sumOld = TNumbersFactory.ZERO;
                    }
                    sumOld = sumOld.add(regulaDok.getWartosc());
                    mapSumPunktOld.put(regulaDok.getKontoId(), sumOld);
                }
            }
            UdrTable regulyDok = sklepDokStruct.getFieldTableValue("SklepRegulaDok");
            for (int poz = 0; poz < regulyDok.getCount(); ++poz) {
                UdrStruct regulaDokStruct = (UdrStruct) regulyDok.getValue(poz);
                Pcm72SklepRegulaDok regulaDok = new Pcm72SklepRegulaDok(regulaDokStruct);
                Integer centrRegulaId = null;
                if (regulaDokStruct.getFieldObjectValue("CentrRegulaId") != null) {
                    centrRegulaId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("CentrRegulaId"));
                }
                boolean regulaPunktowa = false;
                if (regulaDokStruct.hasField("TypReguly") && regulaDokStruct.getFieldObjectValue("TypReguly") != null && this.czyRegulaPunktowaPcm(regulaDokStruct.getFieldIntegerValue("TypReguly"))) {
                    regulaPunktowa = true;
                }
                regulaDok.setKontoId(null);
                Integer sklepKontoId = null;
                if (regulaDokStruct.getFieldObjectValue("SklepKontoId") != null) {
                    sklepKontoId = UdrFactory.getKeyIdAsInt(regulaDokStruct.getFieldObjectValue("SklepKontoId"));
                    Pcm72SklepKontoLoj sklepKonto = Pcm72SklepKontoLoj.wczytajWgId(db, dok.getSklepId(), sklepKontoId, false);
                    if (sklepKonto != null) {
                        regulaDok.setKontoId(sklepKonto.getKontoId());
                    }
                }
                regulaDok.setSklepId(dok.getSklepId());
                regulaDok.setSklepDokId(dok.getSklepDokId());
                regulaDok.setCentrRegulaId(centrRegulaId);
                regulaDok.setSklepKontoId(sklepKontoId);
                // When the old document had kept point rules (isReguly), incoming point rules are
                // not stored at all, so the kept rows stay the only point rules for this document.
                if (!regulaPunktowa || !isReguly) {
                    // find the first position not taken by a kept point rule of the old document
                    int koleja = regulaDok.getKolejnosc();
                    // Probes at most 1000 positions from the incoming Kolejnosc; if every one is
                    // taken, the rule keeps its incoming Kolejnosc and store may overwrite the
                    // kept old row at that key.
                    for (int poza = 0; poza < 1000; ++poza) {
                        Pcm72SklepRegulaDok regulaDokOld = mapRegDokOld.get(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(koleja));
                        if (regulaDokOld == null || !this.czyRegulaPunktowaPcm(regulaDokOld.getTypReguly()) || regulaDokOld.getSklepRegulaId() >= 0 && regulaDokOld.getOpcja() != 2) {
                            regulaDok.setKolejnosc(koleja);
                            break;
                        }
                        ++koleja;
                    }
                    regulaDok.store(true, db, false);
                }
                if (!isReguly && regulaPunktowa && (dok.getTypDok() == 21 && dok.getOpcja3() == 1 || dok.getTypDok() == 8 && dok.getOpcja1() == 4) && regulaDok.getKontoId() != null) {
                    INumber sumNew = mapSumPunktNew.get(regulaDok.getKontoId());
                    if (sumNew == null) {
                        sumNew = TNumbersFactory.ZERO;
                    }
                    sumNew = sumNew.add(regulaDok.getWartosc());
                    mapSumPunktNew.put(regulaDok.getKontoId(), sumNew);
                }
                mapRegDokOld.remove(Integer.toString(regulaDok.getSklepRegulaId()) + ":" + Integer.toString(regulaDok.getKolejnosc()));
            }
            for (Pcm72SklepRegulaDok regulaDok2 : mapRegDokOld.values()) {
                // Point rules with a negative SklepRegulaId or Opcja 2 are never deleted here;
                // these are the same rows that set isReguly and that the position search skips
                // over.
                if (this.czyRegulaPunktowaPcm(regulaDok2.getTypReguly()) && (regulaDok2.getSklepRegulaId() < 0 || regulaDok2.getOpcja() == 2)) continue;
                Pcm72SklepRegulaDok.usun(db, regulaDok2.getSklepId(), regulaDok2.getSklepDokId(), regulaDok2.getSklepRegulaId(), regulaDok2.getKolejnosc(), false);
            }
            // Runs only when no kept point rules existed, since with isReguly the new sums stay
            // empty and every old account would be debited by its full old sum.
            if (!isReguly && dok.getSklepKontrId() != null && this.czyDokMozeZmieniacPunktyLojalnosciowe(dok.getTypDok(), dok.getOpcja3(), dok.getOpcja1())) {
                // An account in both maps gets new minus old, for example old 30 and new 45 adds
                // 15; removing it from the new map stops the loop below from crediting the 45
                // again.
                for (Integer kontoId : mapSumPunktOld.keySet()) {
                    INumber punktOld = mapSumPunktOld.get(kontoId);
                    INumber punktNew = mapSumPunktNew.get(kontoId);
                    if (punktNew == null) {
                        punktNew = TNumbersFactory.ZERO;
                    }
                    if (!punktOld.equals(punktNew)) {
                        Pcm72KontoLoj.dodajPunkty(db, kontoId, punktNew.subtract(punktOld), false);
                    }
                    mapSumPunktNew.remove(kontoId);
                }
                // Accounts that had no old sum are credited with their whole new sum.
                for (Integer kontoId : mapSumPunktNew.keySet()) {
                    INumber punktNew = mapSumPunktNew.get(kontoId);
                    Pcm72KontoLoj.dodajPunkty(db, kontoId, punktNew, false);
                }
            }
        }
    }

	/**
	 * Error handling for the settlement block differs from the rest. If saving settlement rows,
	 * the removal of stale ones or the predecessor link throws, the work done so far is still
	 * committed, and only the "BladRozlicza" flag in the result reports it. Any other failure
	 * rolls the whole transaction back and is rethrown.
	 */
	public UdrStruct zapiszSklepDokZeSklepu(UdrStruct value) throws Exception {
		boolean bladRozliczania = false;
		
		TBasicUdrStruct result = new TBasicUdrStruct();
		Pcm72SklepDok sklepDok, sklepDokDb;
		sklepDok = new Pcm72SklepDok(value);
		sklepDokDb = null;
		
sklepDok.setSklepId(getSklepWgSklepu(UdrFactory.getKeyIdAsInt(value.getFieldObjectValue("SklepId"))).getSklepId());
		sklepDok.setCentrEksportFK(0);
		sklepDok.setAktywny(0);
		sklepDok.setDokId(null);
		sklepDok.clearDokIdChangeFlag();
		// These maps are recreated for every document and read later by
		// zapiszPozDokPartiaZeSklepu. That method must therefore be called after this one, for the
		// same document, with no other document in between.
		locPozDokMap = new HashMap<Integer, String>();
		locPartiaMap = new HashMap<Integer, String>();
		locRozlPartiaMap = new HashMap<Integer, String>();
		// The document and shop ids of the current mapping are kept in fields so later calls can
		// tell which document the maps belong to.
		locMapDokId = sklepDok.getSklepDokId();
locMapSklepId = sklepDok.getSklepId();
		ISqlDbResource db = locDb.getSingleResource();
		try{
			// The stored copy is read before the new one is saved, so the loyalty point step still
			// sees the old values.
			sklepDokDb = Pcm72SklepDok.wczytaj(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
			db.startTransaction();
			boolean docExisted;
	        // store returns whether the document was already in the database. That flag decides
	        // whether child rows are updated or inserted, and whether stale rows are looked up at
	        // all.
	        docExisted = sklepDok.store(true, db, false);
	        if(docExisted){
				UdrClosableIterator idxPozKol = Pcm72SklepPozDok.wczytajKolejnosci(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				while(idxPozKol.next()){
					UdrStruct pobrana = idxPozKol.getCurrentValue();
					// Only the keys matter, the value "1" is a placeholder. Each Kolejnosc already
					// in the database is recorded, and zapiszPozDokPartiaZeSklepu removes every
					// one it receives again.
					locPozDokMap.put(pobrana.getFieldIntegerValue("Kolejnosc"), "1");
				}
				idxPozKol.close();
	        }
    		if(docExisted){
    			if(Pcm72SklepTekstPoz.isExistsTable()){
    				Pcm72SklepTekstPoz.usunWszystkie(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
    			}
    			if(Pcm72SklepRegulaPozDok.isExistsTable()){
    				Pcm72SklepRegulaPozDok.usunWszystkie(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
    			}
    			if(Pcm72SklepRegulaPozDokSzczeg.isExistsTable()){
    				Pcm72SklepRegulaPozDokSzczeg.usunWszystkie(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
    			}
    		}

			Pcm72SklepRozbicieDok rozbicie = null;
			// Known rates are collected first and crossed off as incoming rows are stored.
			// Whatever is left is deleted, so the database ends up with exactly the sent set. This
			// happens only when the message carries SklepRozbicieDok, otherwise existing rows are
			// not touched.
			HashMap<Integer, String> idxStawki = new HashMap<Integer, String>();
			if(value.hasField("SklepRozbicieDok")){
				if(docExisted){
					UdrClosableIterator cursor = Pcm72SklepRozbicieDok.wczytajPozycje(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
					while( cursor.next() ){
						UdrStruct dane;
						dane = cursor.getCurrentValue();
						idxStawki.put(dane.getFieldIntegerValue("Stawka"), "1");
					}
					cursor.close();
				}
				UdrTable rozbTab = value.getFieldTableValue("SklepRozbicieDok");
				for(int i = 0; i < rozbTab.getCount(); i++){
					rozbicie = new Pcm72SklepRozbicieDok((UdrStruct)rozbTab.getValue(i));
					rozbicie.setSklepId(sklepDok.getSklepId());
					rozbicie.store(docExisted, db, false);
					idxStawki.remove(rozbicie.getStawka());
				}
				Iterator<Integer> it = idxStawki.keySet().iterator();
				while(it.hasNext()){
					Pcm72SklepRozbicieDok.usunPozycje(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), it.next(), false);
				}
			}
			//przegrywanie punktow
			if(locIsObslugaKontLoj){
				zapiszSklepDokPunktyLojZeSklepuKontaLoj(db, sklepDokDb, sklepDok, value);
			} else {
				zapiszSklepDokPunktyLojZeSklepu(db, sklepDokDb, sklepDok, value);
			}
    		//usun stare pozniej z nowymi je sprawdz	
			HashMap<Integer, String> idxZnaczenie = new HashMap<Integer, String>();
			if(docExisted){
				UdrClosableIterator cursor = Pcm72SklepTekstDok.wczytajTeksty(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				while( cursor.next() ){
					UdrStruct dane;
					dane = cursor.getCurrentValue();
					idxZnaczenie.put(dane.getFieldIntegerValue("Znaczenie"), "1");
				}
				cursor.close();
			}
			if(value.hasField("SklepTekstDok")){
				UdrTable tekstTab = value.getFieldTableValue("SklepTekstDok");
				for(int i = 0; i < tekstTab.getCount(); i++){
					Pcm72SklepTekstDok tekst = new Pcm72SklepTekstDok((UdrStruct)tekstTab.getValue(i));
					tekst.setSklepId(sklepDok.getSklepId());
					tekst.store(docExisted, db, false);
					idxZnaczenie.remove(tekst.getZnaczenie());
				}	
			}
			Iterator<Integer> it = idxZnaczenie.keySet().iterator();
			while(it.hasNext()){
				Pcm72SklepTekstDok.usunTekst(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), it.next(), false);
			}
    		
    		//waluta/kurs: usuwaj stare i zapisuj to co przyszlo
			if(value.hasField("SklepDokWaluta")){
				// Currency and rate rows are fully replaced rather than compared. This happens
				// only when the field is present, and new rows are always inserted with
				// store(false).
				if(docExisted){
					Pcm72SklepDokWaluta.usunWszystkieDlaDok(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				}
				UdrTable walutaTab = value.getFieldTableValue("SklepDokWaluta");
				for(int i = 0; i < walutaTab.getCount(); i++){
					Pcm72SklepDokWaluta dokWal = new Pcm72SklepDokWaluta((UdrStruct)walutaTab.getValue(i));
					dokWal.setSklepId(sklepDok.getSklepId());
					dokWal.store(false, db, false);
				}
			}
			if(value.hasField("SklepDokKurs")){
				if(docExisted){
					Pcm72SklepDokKurs.usunWszystkieDlaDok(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				}
				UdrTable kursTab = value.getFieldTableValue("SklepDokKurs");
				for(int i = 0; i < kursTab.getCount(); i++){
					Pcm72SklepDokKurs dokKurs = new Pcm72SklepDokKurs((UdrStruct)kursTab.getValue(i));
					dokKurs.setSklepId(sklepDok.getSklepId());
					dokKurs.store(false, db, false);
				}
			}
			
			
			// Extra contractor rows are cleared whenever the document existed, even if the message
			// has no SklepDokDodKth.
			if(docExisted){
				Pcm72SklepDokDodKth.usunWszystkieDlaDok(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
			}
			if(value.hasField("SklepDokDodKth")){
				UdrTable DokDodTab = value.getFieldTableValue("SklepDokDodKth");
				for(int i = 0; i < DokDodTab.getCount(); i++){
					Pcm72SklepDokDodKth dokDodKth = new Pcm72SklepDokDodKth((UdrStruct)DokDodTab.getValue(i));
					dokDodKth.setSklepId(sklepDok.getSklepId());
					dokDodKth.store(false, db, false);
				}
			}

    		//usun stare pozniej z nowymi je sprawdz	
			HashMap<Integer, String> idxKolejnosc = new HashMap<Integer, String>();
			if(docExisted){
				UdrClosableIterator cursorRozl = Pcm72SklepRozlicza.wczytaj(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				while( cursorRozl.next() ){
					UdrStruct dane;
					dane = cursorRozl.getCurrentValue();
					idxKolejnosc.put(dane.getFieldIntegerValue("Kolejnosc"), "1");
				}
				cursorRozl.close();
			}
			try{
				if(value.hasField("SklepRozlicza")){
					UdrTable rozlTab = value.getFieldTableValue("SklepRozlicza");
					for(int i = 0; i < rozlTab.getCount(); i++){
						Pcm72SklepRozlicza rozl = new Pcm72SklepRozlicza((UdrStruct)rozlTab.getValue(i));
						rozl.setSklepId(sklepDok.getSklepId());
						// The settled document is assumed to belong to the same shop as the
						// settling one.
						rozl.setRozliczanySklepId(sklepDok.getSklepId());	
						rozl.store(docExisted, db, false);
						idxKolejnosc.remove(rozl.getKolejnosc());
					}	
				}
				Iterator<Integer> itRozl = idxKolejnosc.keySet().iterator();
				while(itRozl.hasNext()){
					Pcm72SklepRozlicza.usun(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), itRozl.next(), false);
				}
				//rozliczanie dok
				Integer prevSklepDokId = null;
				if(value.hasField("PoprzedniSklepDokId") && value.getFieldObjectValue("PoprzedniSklepDokId") != null)
					prevSklepDokId = UdrFactory.getKeyIdAsInt(value.getFieldObjectValue("PoprzedniSklepDokId"));
				// With no predecessor in the message, any earlier dependency link for this
				// document is removed.
				if(prevSklepDokId != null){
					Pcm72SklepZaleznosc zal = new Pcm72SklepZaleznosc();
					zal.setSklepId(sklepDok.getSklepId());
					zal.setSklepDokId(sklepDok.getSklepDokId());
					zal.setPoprzedniSklepId(sklepDok.getSklepId());
					zal.setPoprzedniSklepDokId(prevSklepDokId);
					zal.store(true, db, false);
				} else {
					Pcm72SklepZaleznosc.usun(db, sklepDok.getSklepId(), sklepDok.getSklepDokId(), false);
				}
			} catch(Throwable ex){
				bladRozliczania = true;
				throw ex;
			}
			//zamykanie
			db.commitTransaction();
            // The last document id is recorded only after a full commit, not on the settlement
            // error path.
            zapiszLastSklepDokId(sklepDok.getSklepId(), sklepDok.getSklepDokId());
		} catch(Throwable ex){
			//blad rozliczania: zatwierdz to co zapisano, inny blad: wycofaj
			if(bladRozliczania){
				db.commitTransaction();
			} else {
				db.rollbackTransaction();
				throw new Exception(ex.getMessage(), ex);
			}
		} finally {
			db.release();
		}
		result.addBooleanValue("BladRozlicza", bladRozliczania);
		
		return result;
	}

	/**
	 * Expects zapiszSklepDokZeSklepu to have filled locPozDokMap for the same document first. A
	 * null map here throws before the transaction starts.
	 */
	public void zapiszPozDokPartiaZeSklepu(int sklepId, UdrStruct value) throws Exception {
		ISqlDbResource db = locDb.getSingleResource();
		try{
			UdrTable pozTab = value.getFieldTableValue("PozDokTab");
			//mapowanie sklepu
			Integer magSklepId = getIntFieldSafe(value, "SklepId");
			// The shop id from the message is remapped only when a shop map is loaded. Otherwise
			// the caller's sklepId is used as given.
			if(magSklepId != null && locMapaSklepow != null){
				sklepId = getSklepWgSklepu(magSklepId).getSklepId();
			}
			
			// An empty map means either no positions were stored before or the document is new. In
			// both cases rows are inserted rather than updated.
			boolean docExisted = true; 
			if(locPozDokMap.isEmpty()) docExisted = false;

			db.startTransaction();

			for(int i = 0; i < pozTab.getCount(); i++){
				UdrStruct row = (UdrStruct)pozTab.getValue(i);
				Pcm72SklepPozDok poz = new Pcm72SklepPozDok(row);
				
				// Each row carries its own DokId. The key is taken per row, not from the document
				// header.
				int dokId = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("DokId"));
				poz.setSklepId(sklepId);
				poz.setSklepDokId(dokId);
				poz.setSklepTowId( UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("TowId")) );
				poz.store(docExisted, db, false);
    			if(row.hasField("Partia")){
    				UdrTable partiaTab = row.getFieldTableValue("Partia");
    				for(int k = 0; k < partiaTab.getCount(); k++){
    					UdrStruct subRow = (UdrStruct)partiaTab.getValue(k);
    					Pcm72SklepPartia partia = new Pcm72SklepPartia(subRow);
    					partia.setSklepId(sklepId);
    					partia.setSklepDokId(dokId);
    					partia.setSklepTowId( UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("TowId")) );
    					partia.store(docExisted, db, false);
    					locPartiaMap.remove(partia.getKolejnosc());
    				}
    			}
    			if(row.hasField("RozliczeniePartii")){
    				UdrTable rozlPartiaTab = row.getFieldTableValue("RozliczeniePartii");
    				for(int k = 0; k < rozlPartiaTab.getCount(); k++){
    					UdrStruct subRow = (UdrStruct)rozlPartiaTab.getValue(k);
    					Pcm72SklepRozliczeniePartii rozlPartia = new Pcm72SklepRozliczeniePartii(subRow);
    					rozlPartia.setSklepId(sklepId);
    					rozlPartia.setRozSklepDokId(dokId);
    					rozlPartia.setPrtSklepDokId(UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("PrtDokId")));
    					// A failing batch settlement does not abort the positions. The record is
    					// logged and queued in locListaRozlPartii for a later pass. The queue is
    					// not initialised in this class, so it must be set before this runs.
    					try{
	    					rozlPartia.store(docExisted, db, false);
	    					locRozlPartiaMap.remove(rozlPartia.getRozKolejnosc());
    					} catch(Throwable ex){
    						//jesli blad zapisu to zapisz rec do pozniejszego przerobienia
    						locLog.logEvent(Level.WARNING,  "Pominieto rozliczenie partii, zostanie zapisane pozniej");
    						locListaRozlPartii.add(rozlPartia);
    					}
    				}
    			}
    			// Texts and rules are not matched against existing rows here, because
    			// zapiszSklepDokZeSklepu already deleted all of them for an existing document.
    			if(row.hasField("TekstPoz") && Pcm72SklepTekstPoz.isExistsTable()){
    				UdrTable tekstPozTab = row.getFieldTableValue("TekstPoz");
    				for(int k = 0; k < tekstPozTab.getCount(); k++){
    					UdrStruct subRow = (UdrStruct)tekstPozTab.getValue(k);
    					Pcm72SklepTekstPoz tekstPoz = new Pcm72SklepTekstPoz(subRow);
    					tekstPoz.setSklepId(sklepId);
    					tekstPoz.setSklepDokId(dokId);
    					tekstPoz.store(docExisted, db, false);
    				}
    			}
    		    //akcyza
				if(row.hasField("PozAkcyza") && Pcm72SklepPozAkcyza.isExistsTable()){
					UdrTable akcTab = row.getFieldTableValue("PozAkcyza");
					for(int k = 0; k < akcTab.getCount(); k++){
						UdrStruct subRow = (UdrStruct)akcTab.getValue(k);
						Pcm72SklepPozAkcyza akc = new Pcm72SklepPozAkcyza(subRow);
						akc.setSklepId(sklepId);
						akc.setSklepDokId(dokId);
						akc.setSklepGrAkcId(UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("GrAkcId")));
						akc.store(docExisted, db, false);
					}
				}
				if(row.hasField("RegulaPozDok") && Pcm72SklepRegulaPozDok.isExistsTable()){
					UdrTable regulaPozDokTab = row.getFieldTableValue("RegulaPozDok");
					for(int k = 0; k < regulaPozDokTab.getCount(); k++){
						UdrStruct subRow = (UdrStruct)regulaPozDokTab.getValue(k);
						
						Integer centrRegulaId = null;
						Integer regulaId = null;
						if(subRow.hasField("RegulaId") && subRow.getFieldObjectValue("RegulaId") != null){
							regulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("RegulaId"));
						}
						if(subRow.hasField("CentrRegulaId") && subRow.getFieldObjectValue("CentrRegulaId") != null){
							centrRegulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("CentrRegulaId"));
						}
						
						Pcm72SklepRegulaPozDok regulaPozDok = new Pcm72SklepRegulaPozDok(subRow);
						regulaPozDok.setSklepId(sklepId);
						regulaPozDok.setSklepDokId(dokId);
						regulaPozDok.setSklepRegulaId(regulaId);
						regulaPozDok.setCentrRegulaId(centrRegulaId);
						regulaPozDok.store(docExisted, db, false);
					}
				}
				if(row.hasField("RegulaPozDokSzczeg") && Pcm72SklepRegulaPozDokSzczeg.isExistsTable()){
					UdrTable regulaPozDokSzczegTab = row.getFieldTableValue("RegulaPozDokSzczeg");
					for(int k = 0; k < regulaPozDokSzczegTab.getCount(); k++){
						UdrStruct subRow = (UdrStruct)regulaPozDokSzczegTab.getValue(k);
						
						Integer centrRegulaId = null;
						Integer regulaId = null;
						if(subRow.hasField("RegulaId") && subRow.getFieldObjectValue("RegulaId") != null){
							regulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("RegulaId"));
						}
						if(subRow.hasField("CentrRegulaId") && subRow.getFieldObjectValue("CentrRegulaId") != null){
							centrRegulaId = UdrFactory.getKeyIdAsInt(subRow.getFieldObjectValue("CentrRegulaId"));
						}
						
						Pcm72SklepRegulaPozDokSzczeg regulaPozDokSzczeg = new Pcm72SklepRegulaPozDokSzczeg(subRow);
						regulaPozDokSzczeg.setSklepId(sklepId);
						regulaPozDokSzczeg.setSklepDokId(dokId);
						regulaPozDokSzczeg.setSklepRegulaId(regulaId);
						regulaPozDokSzczeg.setCentrRegulaId(centrRegulaId);
						regulaPozDokSzczeg.store(docExisted, db, false);
					}
				}
    		
    			//usuwamy po wstawieniu
				locPozDokMap.remove(poz.getKolejnosc());
			}
			db.commitTransaction();
		} catch(Throwable ex){
			// Any failure here rolls back every position of the call, including settlements that
			// were queued for later.
			db.rollbackTransaction();
			ex.printStackTrace();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			db.release();
		}
		
	}
    /**
     * Central-side data of a shop contractor. Its defaults are empty strings, centrKontrId -1 and
     * an empty card list.
     */
    private class SklepKontrDaneCentralne {

        String centrKodKarty = "";
        String centrNazwa = "";
        String centrUlica = "";
        String centrKod = "";
        String centrMiasto = "";
        String centrNip = "";
        int centrKontrId = -1;
        ArrayList<String> centrKartyLoj = new ArrayList<>();
    }

    /**
     * Stores one batch of document positions and their child records (batches, batch settlements,
     * texts, rules, rule details) in a single transaction. Any failure except a settlement store
     * rolls back the whole batch and rethrows. Every record gets locMapSklepId, so that must be
     * set before this call.
     */
    public void zapiszSklepPozDokPartiaZeSklepu(UdrStruct struct) throws Exception {
        // Pobierz połączenie do bazy danych
        ISqlDbResource db = locDb.getSingleResource();

        try {
            UdrTable tabPoz = struct.getFieldTableValue("SklepPozDokTab");
            boolean isUpdate = true;

            // An empty locPozDokMap means no earlier positions of this document are tracked, so
            // every record is inserted (isUpdate false). Otherwise all stores in this batch run as
            // updates. locPozDokMap must not be null here, or this line throws.
            if (locPozDokMap.isEmpty()) {
                isUpdate = false;
            }

            db.startTransaction();

            // Kopiuj pozycje
            for (int i = 0; i < tabPoz.getCount(); i++) {
                UdrStruct sklepPozDok = (UdrStruct) tabPoz.getValue(i);

                // przekopiuj pozycje
                Pcm72SklepPozDok pcm72SklepPozDok = new Pcm72SklepPozDok(sklepPozDok);
                pcm72SklepPozDok.setSklepId(locMapSklepId);
                // The position is stored before its children, which are written under the same
                // SklepId in the same transaction.
                pcm72SklepPozDok.store(isUpdate, db, false);

                // przekopiuj partie
                if (sklepPozDok.hasField("SklepPartia")) {
                    UdrTable tabPartie = sklepPozDok.getFieldTableValue("SklepPartia");
                    for (int j = 0; j < tabPartie.getCount(); j++) {
                        UdrStruct sklepPartia = (UdrStruct) tabPartie.getValue(j);

                        Pcm72SklepPartia pcm72SklepPartia = new Pcm72SklepPartia(sklepPartia);
                        pcm72SklepPartia.setSklepId(locMapSklepId);
                        pcm72SklepPartia.store(isUpdate, db, false);

                        locPartiaMap.remove(Integer.valueOf(pcm72SklepPartia.getKolejnosc()));
                    }
                }

                // przekopiuj rozliczenia partii.
                if (sklepPozDok.hasField("SklepRozlPartii")) {
                    UdrTable tabRozPartie = sklepPozDok.getFieldTableValue("SklepRozlPartii");
                    for (int j = 0; j < tabRozPartie.getCount(); j++) {
                        UdrStruct sklepRozlPartii = (UdrStruct) tabRozPartie.getValue(j);

                        Pcm72SklepRozliczeniePartii pcm72SklepRozliczeniePartii = new Pcm72SklepRozliczeniePartii(
                                sklepRozlPartii);
                        pcm72SklepRozliczeniePartii.setSklepId(locMapSklepId);
                        try {
                            pcm72SklepRozliczeniePartii.store(isUpdate, db, false);
                            // The key is removed only after store succeeds. When store throws, the
                            // key stays in locRozlPartiaMap and the record is queued in
                            // locListaRozlPartii, so one bad settlement does not roll back the
                            // whole batch.
                            locRozlPartiaMap.remove(Integer.valueOf(pcm72SklepRozliczeniePartii.getRozKolejnosc()));
                        } catch (Throwable th) {
                            // Odkładam na liste do zapisu pozniej
                            locLog.logEvent(Level.WARNING, "Pominieto rozliczenie sklepu partii, zostanie zapisane pozniej");
                            locListaRozlPartii.add(pcm72SklepRozliczeniePartii);
                        }
                    }
                }

                // przekopiuj teksty pozycji
                if (sklepPozDok.hasField("SklepTekstPoz") && Pcm72SklepTekstPoz.isExistsTable()) {
                    UdrTable tabTekstPoz = sklepPozDok.getFieldTableValue("SklepTekstPoz");

                    for (int j = 0; j < tabTekstPoz.getCount(); j++) {
                        UdrStruct sklepTekstPoz = (UdrStruct) tabTekstPoz.getValue(j);

                        Pcm72SklepTekstPoz pcm72SklepTekstPoz = new Pcm72SklepTekstPoz(sklepTekstPoz);
                        pcm72SklepTekstPoz.setSklepId(locMapSklepId);
                        pcm72SklepTekstPoz.store(isUpdate, db, false);
                    }
                }

                // przekopiuj regulaPozDoku
                if (sklepPozDok.hasField("SklepRegulaPozDok") && Pcm72SklepRegulaPozDok.isExistsTable()) {
                    UdrTable tabRegulaPozDok = sklepPozDok.getFieldTableValue("SklepRegulaPozDok");

                    for (int j = 0; j < tabRegulaPozDok.getCount(); j++) {
                        UdrStruct udrRegulaPozDok = (UdrStruct) tabRegulaPozDok.getValue(j);
                        // CentrRegulaId stays null when the field is missing or null, and null is
                        // passed on to the record as is.
                        Integer centrRegulaId = null;
                        if (udrRegulaPozDok.hasField("CentrRegulaId") && udrRegulaPozDok.getFieldObjectValue("CentrRegulaId") != null) {
                            centrRegulaId = UdrFactory.getKeyIdAsInt(udrRegulaPozDok.getFieldObjectValue("CentrRegulaId"));
                        }

                        Pcm72SklepRegulaPozDok pcm72SklepRegulaPozDok = new Pcm72SklepRegulaPozDok(udrRegulaPozDok);
                        pcm72SklepRegulaPozDok.setSklepId(locMapSklepId);
                        pcm72SklepRegulaPozDok.setCentrRegulaId(centrRegulaId);
                        pcm72SklepRegulaPozDok.store(isUpdate, db, false);
                    }
                }

                // przekopiuj regulaPozDoku do szczegółów pozycji
                if (sklepPozDok.hasField("SklepRegulaPozDokSzczeg") && Pcm72SklepRegulaPozDokSzczeg.isExistsTable()) {
                    UdrTable tabRegulaPozDokSzczeg = sklepPozDok.getFieldTableValue("SklepRegulaPozDokSzczeg");

                    for (int j = 0; j < tabRegulaPozDokSzczeg.getCount(); j++) {
                        UdrStruct udrRegulaPozDokSzczeg = (UdrStruct) tabRegulaPozDokSzczeg.getValue(j);
                        Integer centrRegulaId = null;
                        if (udrRegulaPozDokSzczeg.hasField("CentrRegulaId") && udrRegulaPozDokSzczeg.getFieldObjectValue("CentrRegulaId") != null) {
                            centrRegulaId = UdrFactory.getKeyIdAsInt(udrRegulaPozDokSzczeg.getFieldObjectValue("CentrRegulaId"));
                        }

                        Pcm72SklepRegulaPozDokSzczeg pcm72SklepRegulaPozDokSzczeg = new Pcm72SklepRegulaPozDokSzczeg(udrRegulaPozDokSzczeg);
                        pcm72SklepRegulaPozDokSzczeg.setSklepId(locMapSklepId);
                        pcm72SklepRegulaPozDokSzczeg.setCentrRegulaId(centrRegulaId);
                        pcm72SklepRegulaPozDokSzczeg.store(isUpdate, db, false);
                    }
                }

                // Usuwam z listy pozycje juz wyslane do centrali
                locPozDokMap.remove(Integer.valueOf(pcm72SklepPozDok.getKolejnosc()));
            }

            db.commitTransaction();
        } catch (Throwable th) {
            // Rolls back even if startTransaction itself failed; the cause is kept in the rethrown
            // Exception.
            db.rollbackTransaction();
            th.printStackTrace();
            throw new Exception(th.getMessage(), th);
        } finally {
            db.release();
        }
    }

    /**
     * Closes a document: marks it stored and active, deletes positions and batches that were
     * expected but never arrived, and, for a mapped shop, links unlinked goods, contractor and
     * loyalty accounts. The tracking maps are cleared afterwards, so the next document starts
     * fresh.
     */
    public void zapiszKoniecDokZeSklepu(int sklepId, UdrStruct struct) throws Exception {
        ISqlDbResource db = locDb.getSingleResource();

        try {
            boolean czyMapowano = false;
            Integer pcm72SklepDokId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("DokId"));
            int typDok = struct.getFieldIntegerValue("TypDok");
            Integer sklepIdField = getIntFieldSafe(struct, "SklepId");
            // The sklepId argument is replaced by the mapped shop only when the struct carries
            // SklepId and a shop map exists. The linking steps below run only in that case.
            if (sklepIdField != null && locMapaSklepow != null) {
                sklepId = this.getSklepWgSklepu(sklepIdField).getSklepId();
                czyMapowano = true;
            }

            Pcm72SklepDok pcm72SklepDok = new Pcm72SklepDok();
            // Clearing the change flag before the setters means the store is expected to write
            // only the fields set after it, with Aktywny written only when it is 1.
            pcm72SklepDok.clearChangeFlag();
            pcm72SklepDok.setSklepId(sklepId);
            pcm72SklepDok.setSklepDokId(pcm72SklepDokId);
            if (struct.getFieldIntegerValue("Aktywny").intValue() == 1) {
                pcm72SklepDok.setAktywny(1);
            }

            db.startTransaction();
            pcm72SklepDok.store(true, db, false);

            // Usuwanie niewysłanych pozycji
            for (int pozId : locPozDokMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjeRoz(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);

                if (Pcm72SklepTekstPoz.isExistsTable()) {
                    Pcm72SklepTekstPoz.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                if (Pcm72SklepRozPrtMag.isExistsTable()) {
                    Pcm72SklepRozPrtMag.usunPozycjeDlaPozDok(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                Pcm72SklepPozDok.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);

            }

            // Usuwanie niewysłanych partii
            for (int pozId : locPartiaMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, sklepId, locMapDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, sklepId, locMapDokId, pozId, false);
            }

            // Commit happens before the linking below. Linking runs without an explicit
            // transaction, and a failure there no longer undoes the deletions.
            db.commitTransaction();

            if (czyMapowano) {
                if (getCCOgraniczenieWiazaniaTowarow()) {
                    // Sprawdzenie szczegółów dokumentu czy są powiązane wszystkie towary
                    String soForTowId = "select spd.SklepId, spd.SklepTowId from SklepPozDok spd join SklepTowar st on (spd.SklepId=st.SklepId and spd.SklepTowId=st.SklepTowId) "
                            + "where spd.SklepId = :dSklepId and spd.SklepDokId = :dSklepDokId and st.TowId is null";
                    // For document types 16 and 14, only lines with IloscPlus > 0 are checked for
                    // unlinked goods.
                    if (typDok == 16 || typDok == 14) {
                        soForTowId += " and spd.IloscPlus > 0";
                    }

                    ArrayList paramsForTowId = TSqlDbNamedFactory.createEmptyParamList();
                    paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                    paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepDokId", pcm72SklepDokId));

                    ArrayList<Integer> listaTowId = new ArrayList<Integer>();

                    UdrClosableIterator towIterator = TSqlDbNamedFactory.readIteratorWithRowConv(db, soForTowId, paramsForTowId, null, false);

                    while (towIterator.next()) {
                        listaTowId.add(UdrFactory.getKeyIdAsInt(towIterator.getCurrentValue().getFieldObjectValue("SklepTowId")));
                    }
                    towIterator.close();

                    // The shop and contractor are looked up by the struct's own SklepId, not by
                    // the mapped sklepId used for the queries.
                    Pcm72Sklep sklep = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));
                    Pcm72Kontrahent kontrahent = getKontrWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));

                    for (int intCount = 0; intCount < listaTowId.size(); intCount++) {
                        int towId = listaTowId.get(intCount);

                        Pcm72SklepTowar sklepTowar = Pcm72SklepTowar.wczytaj(db, sklepId, towId, false);
                        ArrayList<Pcm72SklepTowKod> listaSklepTowKod = Pcm72SklepTowKod.wczytajListeKodow(db,
                                sklepId, towId, false);

                        // Sprawdzam tylko dla niepowiązanych towarów
                        if (sklepTowar != null && sklepTowar.getTowId() == null) {
                            // Goods are linked with default values: -1 and an empty string, plus
                            // the shop contractor's code.
                            sklepTowar.setTowId(powiazSklepTowar(db, sklepTowar, listaSklepTowKod, -1, "",
                                    kontrahent.getKodKontr(), sklep, false));

                            // Zapisuje towar po dopasowaniu
                            sklepTowar.store(true, db, false);
                        }
                    }

                    // Sprawdzenie kontrahenta w dokumencie
                    Pcm72SklepDok sklepDok = Pcm72SklepDok.wczytaj(db, sklepId, pcm72SklepDokId, false);
                    if (sklepDok.getSklepKontrId() != null) {
                        Pcm72SklepKontrahent sklepKontrener = Pcm72SklepKontrahent.wczytajById(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                        if (sklepKontrener.getKontrId() == null) {
                            int czyKarta = 0;
                            // The loyalty-card check runs only when loyalty accounts are handled;
                            // czyKarta is 1 only if the shop contractor has at least one account
                            // with a card.
                            if (locIsObslugaKontLoj) {
                                //Czy kontrahent ma kartę loj
                                String soForCzyKarta = "select 1 as CzyKartaLoj where exists ("
                                        + TSqlDbNamedFactory.limitSql(db, 1, "select 1 from "
                                                + " SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) "
                                                + "where skl.Sklepid = :dSklepId and skl.SklepKontrId = :dSklepKontrId")
                                        + ")";
                                ArrayList paramsForCzyKarta = TSqlDbNamedFactory.createEmptyParamList();
                                paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                                paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrener.getSklepKontrId()));

                                UdrStruct udrCzyKartaLoj = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, soForCzyKarta, paramsForCzyKarta, null, false);
                                if (udrCzyKartaLoj != null && udrCzyKartaLoj.getFieldIntegerValue("CzyKartaLoj").intValue() == 1) {
                                    czyKarta = 1;
                                }
                            }
                            // A new, empty SklepKontrDaneCentralne is passed, so its defaults
                            // apply: empty strings, centrKontrId -1 and no cards.
                            sklepKontrener.setKontrId(powiazSklepKontrahenta(db, sklepKontrener, new SklepKontrDaneCentralne(), czyKarta, sklep, false));
                            sklepKontrener.store(true, db, false);
                        }
                        // rej kont loj
                        ArrayList<Pcm72SklepKontoLoj> lkonta = Pcm72SklepKontoLoj.wczytajWgKontrId(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                        for (int i = 0; i < lkonta.size(); i++) {
                            Pcm72SklepKontoLoj el = lkonta.get(i);
                            // Only active accounts that have no central KontoId yet are linked; a
                            // null result leaves the account unchanged.
                            if (el.getAktywne() == 1 && el.getKontoId() == null) {
                                Integer kontoId = powiazSklepKontoLoj(db, el, -1, Pcm72SklepKartaLoj.wczytajWgKontoId(db, el.getSklepId(), el.getSklepKontoId(), false), sklep, false);
                                if (kontoId != null) {
                                    el.setKontoId(kontoId);
                                    el.store(true, db, false);
                                }
                            }
                        }
                    }
                }
            }

            // Usuwam info o wysłaniu
            locPozDokMap = null;
            locPartiaMap = null;
            locRozlPartiaMap = null;
            locMapDokId = -1;

            // Type 24 is always copied to the warehouses; any other type is copied only for a
            // fleet client.
            if (czyKopiowacDokNaMagazyny(typDok)) {
                // Kopiuje dokument na magazyny
                kopiujDokNaMagazyny(sklepId, struct);
            } else if (czyKopiowacWZDlaKlientaFlotowego(sklepId, pcm72SklepDokId)) {
                // Kopiuje WZ dla klienta flotowego
                kopiujDokNaMagazyny(sklepId, struct);
            }

        } catch (Throwable th) {
            if (db.isInTransaction()) {
                db.rollbackTransaction();
            }
            throw new Exception(th.getMessage(), th);
        } finally {
            db.release();
        }
    }

    /**
     * Works like zapiszKoniecDokZeSklepu, but takes the shop and document ids from locMapSklepId
     * and locMapDokId instead of the struct. Linking here does not depend on shop mapping, only on
     * the goods-linking limit.
     */
    public void zapiszKoniecSklepDokZeSklepu(UdrStruct struct) throws Exception {
        // Pobierz połączenie do bazy danych
        ISqlDbResource db = locDb.getSingleResource();

        try {
            // Both ids come from state set while positions were being received; -1 means nothing
            // is being tracked.
            Integer sklepId = locMapSklepId;
            Integer pcm72SklepDokId = locMapDokId;

            Pcm72SklepDok pcm72SklepDok = new Pcm72SklepDok();
            pcm72SklepDok.clearChangeFlag();
            pcm72SklepDok.setSklepId(sklepId);
            pcm72SklepDok.setSklepDokId(pcm72SklepDokId);
            if (struct.getFieldIntegerValue("Aktywny").intValue() == 1) {
                pcm72SklepDok.setAktywny(1);
            }

            db.startTransaction();
            pcm72SklepDok.store(true, db, false);

            // Usuwanie niewysłanych pozycji
            for (int pozId : locPozDokMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjeRoz(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, sklepId, pcm72SklepDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);

                if (Pcm72SklepTekstPoz.isExistsTable()) {
                    Pcm72SklepTekstPoz.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                if (Pcm72SklepRozPrtMag.isExistsTable()) {
                    Pcm72SklepRozPrtMag.usunPozycjeDlaPozDok(db, sklepId, pcm72SklepDokId, pozId, false);
                }

                Pcm72SklepPozDok.usunPozycje(db, sklepId, pcm72SklepDokId, pozId, false);
            }

            // Usuwanie niewysłanych partii
            for (int pozId : locPartiaMap.keySet()) {
                Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, locMapSklepId, locMapDokId, pozId, false);
                Pcm72SklepPartia.usunPozycje(db, locMapSklepId, locMapDokId, pozId, false);
            }

            // The maps are cleared right after the commit, so a later failure during linking does
            // not restore them.
            db.commitTransaction();

            // Usuwam info o wysłaniu
            locPozDokMap = null;
            locPartiaMap = null;
            locRozlPartiaMap = null;
            locMapDokId = -1;

            if (getCCOgraniczenieWiazaniaTowarow()) {
                int typDok = struct.getFieldIntegerValue("TypDok");
                // Sprawdzenie szczegółów dokumentu czy są powiązane wszystkie towary
                String soForTowId = "select spd.SklepId, spd.SklepTowId from SklepPozDok spd join SklepTowar st on (spd.SklepId=st.SklepId and spd.SklepTowId=st.SklepTowId) "
                        + "where spd.SklepId = :dSklepId and spd.SklepDokId = :dSklepDokId and st.TowId is null";
                if (typDok == 16 || typDok == 14) {
                    soForTowId += " and spd.IloscPlus > 0";
                }

                ArrayList paramsForTowId = TSqlDbNamedFactory.createEmptyParamList();
                paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                paramsForTowId.add(TSqlDbNamedFactory.createParam("dSklepDokId", pcm72SklepDokId));

                ArrayList<Integer> listaTowId = new ArrayList<Integer>();

                UdrClosableIterator towIterator = TSqlDbNamedFactory.readIteratorWithRowConv(db, soForTowId, paramsForTowId, null, false);
                while (towIterator.next()) {
                    listaTowId.add(UdrFactory.getKeyIdAsInt(towIterator.getCurrentValue().getFieldObjectValue("SklepTowId")));
                }
                towIterator.close();

                // The shop and contractor come from the struct's SklepId, while the goods queries
                // use locMapSklepId.
                Pcm72Sklep sklep = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));
                Pcm72Kontrahent kontrahent = getKontrWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));

                for (int intCount = 0; intCount < listaTowId.size(); intCount++) {
                    int towId = listaTowId.get(intCount);

                    Pcm72SklepTowar sklepTowar = Pcm72SklepTowar.wczytaj(db, sklepId, towId, false);
                    ArrayList<Pcm72SklepTowKod> listaSklepTowKod = Pcm72SklepTowKod.wczytajListeKodow(db,
                            sklepId, towId, false);

                    // Sprawdzam tylko dla niepowiązanych towarów
                    if (sklepTowar != null && sklepTowar.getTowId() == null) {
                        sklepTowar.setTowId(powiazSklepTowar(db, sklepTowar, listaSklepTowKod, -1, "",
                                kontrahent.getKodKontr(), sklep, false));

                        // Zapisuje towar po dopasowaniu
                        sklepTowar.store(true, db, false);
                    }
                }

                // Sprawdzenie kontrahenta w dokumencie
                Pcm72SklepDok sklepDok = Pcm72SklepDok.wczytaj(db, sklepId, pcm72SklepDokId, false);
                if (sklepDok.getSklepKontrId() != null) {

                    Pcm72SklepKontrahent sklepKontrener = Pcm72SklepKontrahent.wczytajById(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                    if (sklepKontrener.getKontrId() == null) {
                        int czyKarta = 0;
                        if (locIsObslugaKontLoj) {
                            //Czy kontrahent ma kartę loj
                            String soForCzyKarta = "select 1 as CzyKartaLoj where exists ("
                                    + TSqlDbNamedFactory.limitSql(db, 1, "select 1 from "
                                            + " SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) "
                                            + "where skl.Sklepid = :dSklepId and skl.SklepKontrId = :dSklepKontrId")
                                    + ")";
                            ArrayList paramsForCzyKarta = TSqlDbNamedFactory.createEmptyParamList();
                            paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                            paramsForCzyKarta.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrener.getSklepKontrId()));
                            UdrStruct udrCzyKartaLoj = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, soForCzyKarta, paramsForCzyKarta, null, false);
                            if (udrCzyKartaLoj != null && udrCzyKartaLoj.getFieldIntegerValue("CzyKartaLoj").intValue() == 1) {
                                czyKarta = 1;
                            }
                        }
                        sklepKontrener.setKontrId(powiazSklepKontrahenta(db, sklepKontrener, new SklepKontrDaneCentralne(), czyKarta, sklep, false));
                        sklepKontrener.store(true, db, false);
                    }

                    // rej kont loj
                    ArrayList<Pcm72SklepKontoLoj> lkonta = Pcm72SklepKontoLoj.wczytajWgKontrId(db, sklepDok.getSklepId(), sklepDok.getSklepKontrId(), false);
                    for (int i = 0; i < lkonta.size(); i++) {
                        Pcm72SklepKontoLoj el = lkonta.get(i);
                        if (el.getAktywne() == 1 && el.getKontoId() == null) {
                            Integer kontoId = powiazSklepKontoLoj(db, el, -1, Pcm72SklepKartaLoj.wczytajWgKontoId(db, el.getSklepId(), el.getSklepKontoId(), false), sklep, false);
                            if (kontoId != null) {
                                el.setKontoId(kontoId);
                                el.store(true, db, false);
                            }
                        }
                    }

                }

            }

        } catch (Throwable th) {
            if (db.isInTransaction()) {
                db.rollbackTransaction();
            }
            throw new Exception(th.getMessage(), th);
        } finally {
            db.release();
        }
    }

    /**
     * Only document type 24 is copied to the warehouses by type; any other value returns false.
     */
    private boolean czyKopiowacDokNaMagazyny(int typDok) {
        // Kopiowany jest tylko dokument typu 24
        if (typDok == 24) {
            return true;
        }

        return false;
    }
    
    /**
     * Returns true only when shop documents go to warehouses, the fleet parameter is on, and the
     * document is a WZ whose shop contractor is linked to a central contractor; every other case
     * returns false.
     */
    private boolean czyKopiowacWZDlaKlientaFlotowego(int SklepId, int SklepDokId) throws Exception {
    	    	
    	ISqlDbResource res = null;
    	
    	try {
    		
    		res = locDb.getSingleResource();
    		
    		String wartKonfig = Pcm72Konfig.wczytaj(res, "Centrala", "DokumentySklepoweDoMagazynow", false).getParWartosc();    	    		
    		if (wartKonfig.equalsIgnoreCase("1")) {
    			 
    			if (!Pcm72Konfig.odczytajParametrSerializacji(res, "PcPos7LojalPCFlota", TDateTimeFactory.createDateTime())) {
    				return false;
    			}
    		} else {
    			return false;
    		}
    		
       		Pcm72SklepDok sklepDok = Pcm72SklepDok.wczytaj(res, SklepId, SklepDokId, false);
    		    		
    	    //Tylko WZ
    		if (sklepDok.getTypDok() != 5)
    			return false;
    		
    		if (sklepDok.getSklepKontrId() == null)
    			return false;
    		
    		Pcm72SklepKontrahent sklepKontrahent = Pcm72SklepKontrahent.wczytajById(res, SklepId, sklepDok.getSklepKontrId(), false);
    		
    		if (sklepKontrahent.getKontrId() == null)
    			return false;
    		
    	}  catch (Throwable e) { 
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		if (res != null) res.release();
    	}
		return true;
	}
    
    
    public void kopiujDokNaMagazyny(int SklepId, UdrStruct Dok) throws Exception {
    		  
    	// Copying needs a known user and a warehouse set for the shop; if either is missing the
    	// call does nothing.
    	if ( (locMinUzId < 0) || (locSklep.getMagId() == null) ) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try {
    		
    		//pokopiowac tylko nowe
    		Integer SklepDokId = UdrFactory.getKeyIdAsInt(Dok.getFieldObjectValue("DokId"));
    		
    		Pcm72SklepDok doKopii = Pcm72SklepDok.wczytaj(res, SklepId, SklepDokId, false);
    		    		
    		// A link row already exists for this shop document, so it was copied before; returning
    		// keeps each shop document from being copied twice.
    		if (doKopii.getDokId() != null) {
    			return;
    		}    			    		
    		
    		Integer CentrWalId = null;    		
    		if (Dok.hasField("CentrWalId")) {
    			if (Dok.getFieldObjectValue("CentrWalId") != null) {
    				CentrWalId = UdrFactory.getKeyIdAsInt(Dok.getFieldObjectValue("CentrWalId"));
    			}
        	}     		   		
    		
    		locLog.logEvent(Level.INFO,"Rozpoczynam kopiowanie dokumentu na magazyn: SklepId=" + Integer.toString(SklepId) + ", SklepDokId=" + SklepDokId);
    		
    		// The header, positions, contractors, breakdown, texts, bank accounts and the link row
    		// are written in one transaction, so a failure leaves no partial copy and no link.
    		res.startTransaction();
    		
    		Integer DokId = Pcm72Dok.copyFromSklepDok(res, SklepId, SklepDokId, locSklep.getMagId(), locMinUzId, CentrWalId, false);
    		
    		// When no central document is created nothing else is copied and no link row is
    		// stored, but the commit and the log still run, and the log shows a null DokId.
    		if (DokId != null) {
    			    		   		
        		Pcm72PozDok.copyFromSklepPozDok(res, SklepId, SklepDokId, DokId, false);
        		
    			Pcm72DokKontr.copyFromSklepDok(res, SklepId, SklepDokId, DokId, false);
    			
    			Pcm72RozbicieDok.copyFromSklepRozbicieDok(res, SklepId, SklepDokId, DokId, false);
    			
    			Pcm72TekstDok.copyFromSklepTekstDok(res, SklepId, SklepDokId, DokId, false);
    			
    			// Bank accounts are copied only when both tables exist, so databases without them
    			// still work.
    			if (Pcm72SklepKontoBankowe.isExistsTable() && Pcm72DokKontoBankowe.isTableExists()) {
    				Pcm72DokKontoBankowe.copyFromSklepDok(res, SklepId, SklepDokId, DokId, false);
    			}
    			    
    			Pcm72SklepDok SklDokKopia = new Pcm72SklepDok();
    			
    			// The link row is stored with only the key and DokId; this row is what the check
    			// above uses to skip documents that were already copied.
    			SklDokKopia.clearChangeFlag();
    			SklDokKopia.setSklepId(SklepId);
    			SklDokKopia.setSklepDokId(SklepDokId);
    			SklDokKopia.setDokId(DokId);
    		    			
    			SklDokKopia.store(true, res, false);
    			
    		}
    		
    		res.commitTransaction();
    		
    		locLog.logEvent(Level.INFO,"Skopiowalem dokument na magazyn: SklepId=" + Integer.toString(SklepId) + ", SklepDokId=" + SklepDokId + " -> DokId=" + DokId);
    		
    	} catch (Throwable e) {
    		if (res.isInTransaction()) res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	
    	
    }
   
    
    /**
     * When batch handling is off, an empty IloscTab is returned, so callers always get the table.
     */
    public UdrStruct readIloscRozPrtMag(int SklepId, IDateTime DataOd, IDateTime DataDo) throws ESqlDbException {
    	    	
    	ISqlDbResource sqlRes = null;
    	TBasicUdrStruct res = new TBasicUdrStruct();  
    	
    	try {
    		
    		if (!locIsObslugaPartii) {
    			res.addTableValue("IloscTab", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
    			return res;
    		}
    		
    		// Rows are grouped by date, so each row gives one date and the count of settlements on
    		// that date within the range.
    		String sql = "select max(data) as DataPrt, count(*) as IloscPrt from skleprozprtmag srpm " +
    	    			 "join sklepprtmag spm on (srpm.sklepid=spm.sklepid and srpm.skleptowid=spm.skleptowid and srpm.pmid=spm.pmid) " +
    	    			 "where spm.sklepid=:dSklepId and Data>=:dDataOd and Data<=:dDataDo group by Data";
    		
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            // Only the date part is compared, so the whole last day is included.
            params.add(TSqlDbNamedFactory.createParam("dDataOd", DataOd.asDateOnly()));
            params.add(TSqlDbNamedFactory.createParam("dDataDo", DataDo.asDateOnly()));
            
            sqlRes = locDb.getSingleResource();

    		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);    		
    		
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlRes, sql, params, null, false);
            
            while (iter.next()) {
            	tab.addElement(iter.getCurrentValue());            	
            }
            
            iter.close();
            
    		res.addTableValue("IloscTab", tab); 
    		
    		return res;
                                   				
    	} catch (Throwable e) {
    		throw new ESqlDbException(e.getMessage(),e);
    	} finally {
    		if (sqlRes != null) sqlRes.release();
    	}
    }
      
    
    
    private void prtMagSzczegZapisz(ISqlDbResource res, int SklepId, UdrStruct prt, boolean ZakonczObr) throws Exception {
    	
    	try {
    		
    		// Starting a batch replaces both maps, so anything left from an earlier batch that did
    		// not finish is dropped and cannot cause deletions in this one.
    		locTmpRozPrtMap = new HashMap<String, Pcm72SklepRozPrtMag>();
    		locTmpSzczegPrtMap = new HashMap<Integer, String>();
    		
    		Pcm72SklepPrtMag sklepPrtMag = new Pcm72SklepPrtMag(prt);
    		
    		int TowId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("TowId"));
    		int MagId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("MagId"));
    		
    		Integer SKlepKontrId = null;
    		
    		if (prt.getFieldObjectValue("KontrId") != null) {
        		SKlepKontrId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("KontrId"));
        	}
    		
    		boolean IstniejeSklep = true;
    		Integer tmpWartInt = getIntFieldSafe(prt, "SklepId");
    		if (tmpWartInt != null) {
    			if (locMapaSklepow != null) {    	    		
        			// A shop id sent inside the record is mapped to the central shop and takes the
        			// place of the SklepId argument; without a shop map the argument is used
        			// unchanged.
        			Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
        			SklepId = sklepWgSklepu.getSklepId();        			
        		}
    		}
    		
    		sklepPrtMag.setSklepId(SklepId);
    		sklepPrtMag.setSklepTowId(TowId);
    		sklepPrtMag.setSklepMagId(MagId);    		
    		
    		if (ZakonczObr) {
    			sklepPrtMag.setStatus(0);
    		}
    		
    		sklepPrtMag.setSklepKontrId(SKlepKontrId);
    		    		    		
    		// store returns a flag that decides whether existing settlements and details are
    		// loaded for reconciliation and how detail rows are stored below; when it is false
    		// both maps stay empty and nothing is deleted later.
    		IstniejeSklep = sklepPrtMag.store(true, res, false);
    		
    		if (IstniejeSklep) {
    				    			
    			UdrClosableIterator iter = Pcm72SklepRozPrtMag.wczytajRozliczenia(res, SklepId, TowId, sklepPrtMag.getPMId(), false);
                
                while (iter.next()) {
                	
                	Pcm72SklepRozPrtMag rozliczenie = new Pcm72SklepRozPrtMag(iter.getCurrentValue());
                	// The key must be built the same way wherever it is made, for example "2:15:3"
                	// for Znaczenie 2, SklepDokId 15 and Kolejnosc 3; otherwise remove() misses
                	// and a settlement just written is deleted at the end of the batch.
                	String Klucz = Integer.toString(rozliczenie.getZnaczenie()) + ":" + rozliczenie.getSklepDokId() + ":" + rozliczenie.getKolejnosc();
                	
                	locTmpRozPrtMap.put(Klucz, rozliczenie);                	
                }
                
                iter.close();
                
                
                iter = Pcm72SklepSzczegPrtMag.wczytajSzczegoly(res, SklepId, TowId, sklepPrtMag.getPMId(), false);
                
                while (iter.next()) {
                	
                	UdrStruct strSzczeg = iter.getCurrentValue();                	
                	// Only the key matters; the value "1" marks that the detail type is stored for
                	// this batch.
                	locTmpSzczegPrtMap.put(strSzczeg.getFieldIntegerValue("TypDanych"),"1");
                }
                
                iter.close();
    		}
    		 
    		if (prt.hasField("SzczegPrtMag")) {
    			
    			UdrTable TabSzczegPrt = prt.getFieldTableValue("SzczegPrtMag");
    			
    			for (int i = 0; i < TabSzczegPrt.getCount(); i++) {
    				
    				UdrStruct iStruct = (UdrStruct)TabSzczegPrt.getValue(i);                	    				    				    				    				    			
    				    				
    				Pcm72SklepSzczegPrtMag strSkleSzczegPrtMag = new Pcm72SklepSzczegPrtMag(iStruct);
    				
    				strSkleSzczegPrtMag.setSklepId(SklepId);    				
    				strSkleSzczegPrtMag.setSklepTowId(UdrFactory.getKeyIdAsInt(iStruct.getFieldObjectValue("TowId")));
    				
    				strSkleSzczegPrtMag.store(IstniejeSklep, res, false);
    				    				
    				// A detail type that was sent is kept, so it is taken out of the set of types
    				// to delete.
    				locTmpSzczegPrtMap.remove(strSkleSzczegPrtMag.getTypDanych());
    				    				
    			}    			    			    		
    		}    		   		    		
    		
    	} catch (Throwable e) {
    		throw new Exception(e.getMessage(),e);    		    	
    	}
    }
    
    private void prtMagRozliczeniaZapisz(ISqlDbResource res, int SklepId, UdrTable Tab) throws Exception {
    	
    	Pcm72SklepRozPrtMag skRozPrtMag = null;
    	
    	try {
    		
    		for (int i = 0; i < Tab.getCount(); i++) {
    			
    			UdrStruct iStruct = (UdrStruct)Tab.getValue(i);                	    				    				    				    				    			
    			
    			Pcm72SklepRozPrtMag strRozPrtMag = new Pcm72SklepRozPrtMag(iStruct);
    			
    			Integer tmpWartInt = getIntFieldSafe(iStruct, "SklepId");
        		if (tmpWartInt != null) {            			
        			if (locMapaSklepow != null) {
        				Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
            			SklepId = sklepWgSklepu.getSklepId();
        			}            		
        		}
        		        			
    			strRozPrtMag.setSklepId(SklepId);
    			strRozPrtMag.setSklepTowId(UdrFactory.getKeyIdAsInt(iStruct.getFieldObjectValue("TowId")));
    			
    			if (iStruct.getFieldObjectValue("DokId") != null) {
    				strRozPrtMag.setSklepDokId(UdrFactory.getKeyIdAsInt(iStruct.getFieldObjectValue("DokId")));
        		}
    			
    			// The record is remembered before store, so if store throws, the caller can tell
    			// which settlement failed.
    			skRozPrtMag = strRozPrtMag;
    			
    			strRozPrtMag.store(true, res, false);        			        			
    			        			        			        			
    			String Klucz = Integer.toString(strRozPrtMag.getZnaczenie()) + ":" + strRozPrtMag.getSklepDokId() + ":" + strRozPrtMag.getKolejnosc();
    			
            	locTmpRozPrtMap.remove(Klucz); 
            	
            	// Each successful store clears the marker, so it is set only for the record that
            	// caused the exception.
            	locErrRozPrtMag = null;
    				    				    				        				
    		}
    		    		
    	} catch (Throwable e) {
    		// The marker is set here and read by the public callers after rollback to decide
    		// whether to report a missing document instead of failing.
    		locErrRozPrtMag = skRozPrtMag;
    		throw new Exception(e.getMessage(),e);    		
    	}
    	
    }
    
    private void prtMagZakonczenie(ISqlDbResource res, int SklepId, UdrStruct prt) throws Exception {
    	
    	try {
    		
    		Pcm72SklepPrtMag sklepPrtMag = new Pcm72SklepPrtMag(prt);
    		
    		int TowId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("TowId"));
    		int MagId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("MagId"));    		    		
    		
    		Integer SKlepKontrId = null;
    		
    		if (prt.getFieldObjectValue("KontrId") != null) {
        		SKlepKontrId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("KontrId"));
        	}
    		
    		Integer tmpWartInt = getIntFieldSafe(prt, "SklepId");
    		if (tmpWartInt != null) {
    			if (locMapaSklepow != null) {
    				Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
    				SklepId = sklepWgSklepu.getSklepId();
    			}
    		}
    		
    		sklepPrtMag.setSklepId(SklepId);
    		sklepPrtMag.setSklepTowId(TowId);
    		sklepPrtMag.setSklepMagId(MagId);    		
    		sklepPrtMag.setSklepKontrId(SKlepKontrId);
    		       		    		
    		sklepPrtMag.store(true, res, false);
    		    		    		
    		Iterator iterator = locTmpSzczegPrtMap.keySet().iterator();
    		    		    		
    		while(iterator.hasNext()) {
    		   // Keys come from locTmpSzczegPrtMap, filled by prtMagSzczegZapisz with detail types
    		   // that exist in the database but were not sent again; deleting them here makes
    		   // stored details match the shop's list. If prtMagSzczegZapisz did not run first,
    		   // the map is null and this line throws.
    		   int key_szczegolu = (int)iterator.next();    		   
    		   Pcm72SklepSzczegPrtMag.usunPozycje(res, SklepId, TowId, sklepPrtMag.getPMId(), key_szczegolu, false);
    		}    		    		
    		
    		// Entries still in locTmpRozPrtMap are settlements stored earlier that the shop did
    		// not send again; prtMagRozliczeniaZapisz removed every key it stored, so only stale
    		// rows are deleted here.
    		Iterator iteratorRoz = locTmpRozPrtMap.keySet().iterator();
    		    		    		
    		while(iteratorRoz.hasNext()) {
    		   String key_rozPrt = (String)iteratorRoz.next();
    		   
    		   Pcm72SklepRozPrtMag rozPrtMag = locTmpRozPrtMap.get(key_rozPrt);
    		       		   
    		   Pcm72SklepRozPrtMag.usunPozycje(res, rozPrtMag.getSklepId(), rozPrtMag.getSklepTowId(), rozPrtMag.getPMId(), rozPrtMag.getZnaczenie(), rozPrtMag.getSklepDokId(), rozPrtMag.getKolejnosc(), false);
    		}
    		    		
    		// Clearing both maps ends one batch; the next batch must start with
    		// prtMagSzczegZapisz, which creates them again.
    		locTmpRozPrtMap = null;
    		locTmpSzczegPrtMap = null;    		    		
    		
    	} catch (Throwable e) {
    		throw new Exception(e.getMessage(),e);
    	}
    }
	
	public void zapiszPrtMagDuzaZeSklepuPoczatek(int SklepId, UdrStruct Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try { 
    		
    		res.startTransaction();
    		
    		prtMagSzczegZapisz(res, SklepId, Prt, true);
    		
    		res.commitTransaction();
    		
    	} catch (Throwable e) {
    		// The rollback is called without checking for an open transaction, unlike
    		// kopiujDokNaMagazyny.
    		res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	   	
    	
    	return;
    }
 
	
    public Integer zapiszPrtMagDuzaZeSklepuRozliczenia(int SklepId, UdrTable RozPartii) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return null;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try { 
    		
    		res.startTransaction();
    		
    		prtMagRozliczeniaZapisz(res, SklepId, RozPartii);
    		    		
    		res.commitTransaction();   
    		
    		return null;
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		
    		// When the failing settlement points to a document line that does not exist in the
    		// shop data, the missing SklepDokId is logged and returned as a normal result rather
    		// than thrown, so the caller learns which document to fetch. Any other failure is
    		// thrown again.
    		if (locErrRozPrtMag != null) {
    			
    			Pcm72SklepPozDok pozycjaDokumentu;        		
        		// This read runs after the rollback on the same resource.
        		pozycjaDokumentu = Pcm72SklepPozDok.wczytaj(res, locErrRozPrtMag.getSklepId(), locErrRozPrtMag.getSklepDokId(), locErrRozPrtMag.getKolejnosc(), false);
        		
        		if (pozycjaDokumentu == null) {
        			locLog.logEvent(Level.INFO,"[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + locErrRozPrtMag.getSklepId() + ", BrakDokId=" + locErrRozPrtMag.getSklepDokId() + ", BrakKolejnosc=" + locErrRozPrtMag.getKolejnosc()); 
        			return locErrRozPrtMag.getSklepDokId();
        		} else {
        			throw new Exception(e.getMessage(),e);
        		}
        		
    		} else {
    			throw new Exception(e.getMessage(),e);
    		}    		
    		
    	} finally {
    		res.release();
    	}    	   	
    }
 
    
    public void zapiszPrtMagDuzaZeSklepuKoniec(int SklepId, UdrStruct Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try { 
    		
    		res.startTransaction();
    		
    		prtMagZakonczenie(res, SklepId, Prt);
    		
    		res.commitTransaction();
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	   	
    	
    	return;
    }
 
        
    public Integer zapiszPrtMagZeSklepu(int SklepId, UdrTable Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return null;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try {    		    		
    		
    		res.startTransaction();
    		
    		for (int i = 0; i < Prt.getCount(); i++) {
    			UdrStruct iStruct = (UdrStruct)Prt.getValue(i);
    			prtMagSzczegZapisz(res, SklepId, iStruct, false);
    			
    			// prtMagSzczegZapisz maps the shop id only inside itself, so it is mapped again
    			// here for the settlements and the closing step.
    			Integer tmpWartInt = getIntFieldSafe(iStruct, "SklepId");
        		if (tmpWartInt != null) {
        			if (locMapaSklepow != null) {
        				Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
        				SklepId = sklepWgSklepu.getSklepId();
        			}
        		}
    			
    			if (iStruct.hasField("RozPrtMag")) {
    				prtMagRozliczeniaZapisz(res, SklepId, iStruct.getFieldTableValue("RozPrtMag"));
    			}
    			
    			// Each record is a full batch of start, settlements and end in one transaction, so
    			// deletions for one record cannot reach another.
    			prtMagZakonczenie(res, SklepId, iStruct);
    		}    		    		
    		
    		res.commitTransaction();
    		
    		return null;
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		
    		if (locErrRozPrtMag != null) {
    			
    			Pcm72SklepPozDok pozycjaDokumentu;        		
        		pozycjaDokumentu = Pcm72SklepPozDok.wczytaj(res, locErrRozPrtMag.getSklepId(), locErrRozPrtMag.getSklepDokId(), locErrRozPrtMag.getKolejnosc(), false);
        		
        		if (pozycjaDokumentu == null) {
        			locLog.logEvent(Level.INFO,"[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + locErrRozPrtMag.getSklepId() + ", BrakDokId=" + locErrRozPrtMag.getSklepDokId() + ", BrakKolejnosc=" + locErrRozPrtMag.getKolejnosc()); 
        			return locErrRozPrtMag.getSklepDokId();
        		} else {
        			throw new Exception(e.getMessage(),e);
        		}
        		
    		} else {
    			throw new Exception(e.getMessage(),e);
    		}
    		
    	} finally {
    		res.release();
    	}    	    	
    }
    
    public void zapiszSklepPrtMagZeSklepu(UdrTable Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	HashMap<String, Pcm72SklepRozPrtMag> TmpRozPrtMap;
		HashMap<Integer, String> TmpSzczegPrtMap;
    	
    	try {
    		
    		Integer SklepId;
    		boolean IstniejeSklep;
    		
    		res.startTransaction();
    		    		
    		for (int i=0; i < Prt.getCount(); i++) {
    			
    			UdrStruct SklepSklepPrtMag = (UdrStruct)Prt.getValue(i); 
    			    			
    			SklepId = UdrFactory.getKeyIdAsInt(SklepSklepPrtMag.getFieldObjectValue("SklepId"));        		
        		// Unlike the per-batch methods, this lookup does not check whether the shop map is
        		// set.
        		Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(SklepId);        		
        		SklepId = sklepWgSklepu.getSklepId();    
        		
        		// Local maps are used here instead of the fields, so each record in the table is
        		// reconciled on its own and the per-batch methods are not affected.
        		TmpRozPrtMap = new HashMap<String, Pcm72SklepRozPrtMag>();
        		TmpSzczegPrtMap = new HashMap<Integer, String>();
        		
        		Pcm72SklepPrtMag sklepPrtMag = new Pcm72SklepPrtMag(SklepSklepPrtMag);
        		
        		sklepPrtMag.setSklepId(SklepId);
        		
        		IstniejeSklep = sklepPrtMag.store(true, res, false);
        		
        		if (IstniejeSklep) {
        				        			
        			UdrClosableIterator iter = Pcm72SklepRozPrtMag.wczytajRozliczenia(res, sklepPrtMag.getSklepId(), sklepPrtMag.getSklepTowId(), sklepPrtMag.getPMId(), false);
                    
                    while (iter.next()) {
                    	
                    	Pcm72SklepRozPrtMag rozliczenie = new Pcm72SklepRozPrtMag(iter.getCurrentValue());
                    	String Klucz = Integer.toString(rozliczenie.getZnaczenie()) + ":" + rozliczenie.getSklepDokId() + ":" + rozliczenie.getKolejnosc();
                    	
                    	TmpRozPrtMap.put(Klucz, rozliczenie);                	
                    }
                    
                    iter.close();
                    
                    
                    iter = Pcm72SklepSzczegPrtMag.wczytajSzczegoly(res, sklepPrtMag.getSklepId(), sklepPrtMag.getSklepTowId(), sklepPrtMag.getPMId(), false);
                    
                    while (iter.next()) {
                    	
                    	UdrStruct strSzczeg = iter.getCurrentValue();                	
                    	TmpSzczegPrtMap.put(strSzczeg.getFieldIntegerValue("TypDanych"),"1");
                    }
                    
                    iter.close();
        		}
        		
        		if (SklepSklepPrtMag.hasField("SklepSzczegPrtMag")) {			
        			
        			UdrTable TabSzczegPrt = SklepSklepPrtMag.getFieldTableValue("SklepSzczegPrtMag");
        			
        			for (int ii = 0; ii < TabSzczegPrt.getCount(); ii++) {
        				
        				UdrStruct iStruct = (UdrStruct)TabSzczegPrt.getValue(ii);        				
        				        				
        				Pcm72SklepSzczegPrtMag strSzczegPrtMag = new Pcm72SklepSzczegPrtMag(iStruct);
        				
        				strSzczegPrtMag.setSklepId(sklepPrtMag.getSklepId());
        				
        				strSzczegPrtMag.store(IstniejeSklep, res, false);
        				
        				TmpSzczegPrtMap.remove(strSzczegPrtMag.getTypDanych());        				
        			}    			    		
        		}
        		
        		if (SklepSklepPrtMag.hasField("SklepRozPrtMag")) {			
        			
        			UdrTable TabRozPrt = SklepSklepPrtMag.getFieldTableValue("SklepRozPrtMag");
        			
        			for (int ii = 0; ii < TabRozPrt.getCount(); ii++) {
        				
        				UdrStruct iStruct = (UdrStruct)TabRozPrt.getValue(ii);        				
        				        				
        				Pcm72SklepRozPrtMag strRozPrtMag = new Pcm72SklepRozPrtMag(iStruct);
        				
        				strRozPrtMag.setSklepId(sklepPrtMag.getSklepId());
        				
        				strRozPrtMag.store(IstniejeSklep, res, false);
        				
        				String Klucz = Integer.toString(strRozPrtMag.getZnaczenie()) + ":" + strRozPrtMag.getSklepDokId() + ":" + strRozPrtMag.getKolejnosc();
        				
        				TmpRozPrtMap.remove(Klucz);        				
        			}    			    		
        		}        		
        		        		        		
        		for (Integer key_szczegolu : TmpSzczegPrtMap.keySet()) {    		   
        		   Pcm72SklepSzczegPrtMag.usunPozycje(res, sklepPrtMag.getSklepId(), sklepPrtMag.getSklepTowId(), sklepPrtMag.getPMId(), key_szczegolu, false);
        		}
        		
        		for (String key_rozPrt : TmpRozPrtMap.keySet()) {   
        			
        		    Pcm72SklepRozPrtMag rozPrtMag = TmpRozPrtMap.get(key_rozPrt);
        		          		    
        		    Pcm72SklepRozPrtMag.usunPozycje(res, rozPrtMag.getSklepId(), rozPrtMag.getSklepTowId(), rozPrtMag.getPMId(), rozPrtMag.getZnaczenie(), rozPrtMag.getSklepDokId(), rozPrtMag.getKolejnosc(), false);
        		}
        		    		        		    		        		
    		}
    		
    		res.commitTransaction();
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	   	
    	
    	return;
    }
    

    
    /**
     * Zapisuje magazyn ze sklepu
     * @param aSklepId - sklep podcentrali
     * @param aUdr - UDR
     * @throws Exception
     */
    public void zapiszMagazynZeSklepu(int aSklepId, UdrStruct aUdr) throws Exception {
        // Stores a warehouse record coming from a store. If the record carries its own SklepId and
        // the store map is loaded, the central id of the mapped store replaces aSklepId. Otherwise
        // the caller's id is used.
        Pcm72SklepMagazyn magazyn = new Pcm72SklepMagazyn(aUdr);
        Integer podcentralaSklepId = getIntFieldSafe(aUdr, "SklepId");
        // Both conditions are needed. Without a map or a SklepId in the record, the id passed in
        // is kept.
        if (podcentralaSklepId != null && locMapaSklepow != null)
            aSklepId = getSklepWgSklepu(podcentralaSklepId).getSklepId();
        magazyn.setSklepId(aSklepId);
        magazyn.setSklepMagId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("MagId")));
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            magazyn.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }

    /**
     * Zapisuje magazyn ze sklepu
     * @param aUdr - UDR
     * @throws Exception
     */
    public void zapiszSklepMagazynZeSklepu(UdrStruct aUdr) throws Exception {
        // Same as zapiszMagazynZeSklepu, but the record must carry SklepId and that store must
        // already be registered. There is no fallback id.
        Pcm72SklepMagazyn magazyn = new Pcm72SklepMagazyn(aUdr);
        Integer podcentralaSklepId = UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("SklepId"));
        magazyn.setSklepId(getSklepWgSklepu(podcentralaSklepId).getSklepId());
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            magazyn.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
 
    /**
     * Zapisuje oplate ze sklepu
     * @param aCentrSklepId - sklep podcentrali
     * @param aUdr - UDR
     * @throws Exception 
     */
    public void zapiszOplataZeSklepu(int aCentrSklepId, UdrStruct aUdr) throws Exception {
        // Without the fee table in this database, store fees are silently skipped.
        if (!Pcm72SklepOplata.isExistsTable()) return;
        Pcm72SklepOplata oplata = new Pcm72SklepOplata(aUdr);
        Integer podcentralaSklepId = getIntFieldSafe(aUdr, "SklepId");
        if (podcentralaSklepId != null && locMapaSklepow != null)
            aCentrSklepId = getSklepWgSklepu(podcentralaSklepId).getSklepId();        
        oplata.setSklepId(aCentrSklepId);
        oplata.setSklepOplataId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("OplataId")));
        // KBId and CentrOplataId are optional. A missing field or null value stores null rather
        // than failing.
        if (aUdr.hasField("KBId") && aUdr.getFieldObjectValue("KBId") != null)
            oplata.setSklepKBId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("KBId")));
        else oplata.setSklepKBId(null);
        if (aUdr.hasField("CentrOplataId") && aUdr.getFieldObjectValue("CentrOplataId") != null)
            oplata.setOplataId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("CentrOplataId")));
        else oplata.setOplataId(null);
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            oplata.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /**
     * Zapisuje oplate ze sklepu
     * @param aUdr - UDR
     * @throws Exception 
     */
    public void zapiszSklepOplataZeSklepu(UdrStruct aUdr) throws Exception {
        // Silently skipped when the fee table does not exist. The SklepId in the record is
        // mandatory and must be mapped.
        if (!Pcm72SklepOplata.isExistsTable()) return;
        Pcm72SklepOplata oplata = new Pcm72SklepOplata(aUdr);
        Integer podcentralaSklepId = UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("SklepId"));
        oplata.setSklepId(getSklepWgSklepu(podcentralaSklepId).getSklepId());
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            oplata.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /**
     * Looks up the store record by the SklepId the store uses in its own database, not the central
     * one. An entry exists only after zapiszSklepZeSklepu registered that store, so every
     * per-store write for an unregistered store fails here. The message includes the console
     * serial number to identify the source.
     */
    private Pcm72Sklep getSklepWgSklepu(int aSklepId) throws Exception {
        TRecMapaSklepow wpisMapy = locMapaSklepow.get(aSklepId);
        if (wpisMapy == null)
            throw new Exception("Brak sklepu dla sklepowego SklepId=" + aSklepId + ", Konsola=" + locSklep.getNrSeryjny());
        return wpisMapy.sklep;
    }
    
    /**
     * Same lookup as getSklepWgSklepu, but returns the contractor of the mapped store.
     */
    private Pcm72Kontrahent getKontrWgSklepu(int aSklepId) throws Exception {
        TRecMapaSklepow wpisMapy = locMapaSklepow.get(aSklepId);
        if (wpisMapy == null)
            throw new Exception("Brak kontrahenta-sklepu dla sklepowego SklepId=" + aSklepId + ", Konsola=" + locSklep.getNrSeryjny());
        return wpisMapy.kontr;
    }
    
    /**
     * Sprawdza czy klucz istnieje i zwraca jego wartosc
     * @param udr
     * @param apole
     * @return wartosc czy null jesli klucz nie istnieje
     * @throws UdrException 
     */
    private Integer getIntFieldSafe(UdrStruct udr, String apole) throws UdrException{
        Integer result = null;
        if (udr.hasField(apole) && udr.getFieldObjectValue(apole) != null)
            result = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue(apole));
        return result;
    }

    /**
     * Registers a store in locMapaSklepow keyed by its store-side SklepId. It only acts when that
     * key is not yet mapped and NrSeryjny is non-empty. Otherwise it returns an empty struct and
     * changes nothing, so repeated calls are harmless. The caller gets CentrSklepId,
     * CzyPelnyImport, NrSeryjny and CzyIstniejeSklepTowar only on first successful registration.
     */
    public UdrStruct zapiszSklepZeSklepu(int aCentrSklepId, UdrStruct aUdr) throws Exception {
        TBasicUdrStruct wynik = new TBasicUdrStruct();
        Pcm72Sklep sklep = null;
        Integer podcentralaSklepId = UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("SklepId"));
        String nrSeryjny = aUdr.getFieldStringValue("NrSeryjny");
        String nrSeryjnyMM = "";
        if ((aUdr.hasField("NrSeryjnyCentraliMM")) && (aUdr.getFieldObjectValue("NrSeryjnyCentraliMM") != null))
            nrSeryjnyMM = aUdr.getFieldStringValue("NrSeryjnyCentraliMM");
        // A serial number already mapped under a different store-side SklepId blocks registration.
        // Two entries would otherwise resolve to the same central store.
        if (!locMapaSklepow.containsKey(podcentralaSklepId) && (nrSeryjny.length() > 0)) {
            if (czyUnikalnyNumerSeryjny(nrSeryjny)) {
                ISqlDbResource res = locDb.getSingleResource();
                try {
                    sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(res, nrSeryjny, nrSeryjnyMM, false);
                    // No active store matches the serial number(s). This is logged but not thrown.
                    // The store stays unmapped, so its later records fail in getSklepWgSklepu.
                    if (sklep == null) {
                        if (nrSeryjnyMM.length() > 0)
                            locLog.logEvent(Level.INFO, "Brak aktywnego sklepu dla numeru seryjnego " + nrSeryjny + " i numeru seryjnego centrali MM " + nrSeryjnyMM);
                        else locLog.logEvent(Level.INFO, "Brak aktywnego sklepu dla numeru seryjnego " + nrSeryjny);                        
                    } else {
                        Pcm72Kontrahent kontrahent = Pcm72Kontrahent.wczytajById(res, sklep.getSklepId(), false);
                        // The contractor description of meaning znkoSklepIdWPodsieci remembers
                        // which store-side SklepId this central store was first registered with,
                        // stored as decimal text.
                        Pcm72KontrOpis opisKontr = Pcm72KontrOpis.wczytaj(res, sklep.getSklepId(), Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoSklepIdWPodsieci.getWartosc(), false);
                        // First registration writes the current store-side id, e.g. SklepId 12 is
                        // stored as "12".
                        if (opisKontr == null) {
                            opisKontr = new Pcm72KontrOpis();
                            opisKontr.setKontrId(sklep.getSklepId());
                            opisKontr.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoSklepIdWPodsieci.getWartosc());
                            opisKontr.setTekst(Integer.toString(podcentralaSklepId));
                            opisKontr.store(true, res, false);
                        } else {
                            Integer oldSklepId = 0;
                            try {
                                oldSklepId = Integer.parseInt(opisKontr.getTekst());
                            } catch (Throwable ex) {
                                locLog.logEvent(Level.INFO, "Blad odczytu SklepId KontrId: " + sklep.getSklepId());
                                throw new Exception("Blad odczytu SklepId KontrId: " + sklep.getSklepId());
                            }
                            // A store that reappears with a different store-side SklepId (e.g.
                            // stored "12", now 15) is rejected. Mapping it would attach its data
                            // to the wrong id.
                            if (podcentralaSklepId.compareTo(oldSklepId) != 0) {
                                locLog.logEvent(Level.INFO, "Wykryto zmiane SklepId sklepu w podcentrali dla numeru seryjnego: " + nrSeryjny + ", bylo: " + oldSklepId + ", jest: " + podcentralaSklepId);
                                throw new Exception("Wykryto zmiane SklepId sklepu w podcentrali dla numeru seryjnego: " + nrSeryjny + ", bylo: " + oldSklepId + ", jest: " + podcentralaSklepId);
                            }
                        }
//                        Wczytuje czy sklep ma juz zaimportowane cenniki w podcentrali
                        boolean czyJestSklepTowar = Pcm72SklepTowar.isAnyRecordSklepTowar(res, sklep.getSklepId(), false);
                        TRecMapaSklepow wpisMapy = new TRecMapaSklepow();
                        wpisMapy.sklep = sklep;
                        wpisMapy.kontr = kontrahent;
                        Integer centrSklepId = sklep.getSklepId();
                        if (centrSklepId != null) {
                            wynik.addIntegerValue("CentrSklepId", centrSklepId);
                            wynik.addIntegerValue("CzyPelnyImport", sklep.getPelnyImport());
                            wynik.addStringValue("NrSeryjny", sklep.getNrSeryjny());
                            wynik.addBooleanValue("CzyIstniejeSklepTowar", czyJestSklepTowar);
                        }
                        // The entry is added only after the id check passed, so a rejected store
                        // is retried on the next call. It is added even when getSklepId() is null,
                        // in which case the result struct stays empty.
                        locMapaSklepow.put(podcentralaSklepId, wpisMapy);
                    }
                } catch (Throwable ex) {
                    // No transaction is started in this method. The rollback only runs on the
                    // failure path before the resource is released.
                    res.rollbackTransaction();
                    throw new Exception(ex.getMessage(), ex);
                } finally {
                    res.release();
                }
            } else {
                locLog.logEvent(Level.INFO, "Numer seryjny sklepu w bazie podcentrali: " + nrSeryjny + " nie jest unikalny");
                throw new Exception("Numer seryjny sklepu w bazie podcentrali: " + nrSeryjny + " nie jest unikalny");
            }
        }
        return wynik;
    }
    
    /**
     * Sprawdzam czy numer seryjny sklepu nie zostal juz zarejestrowany w
     * podcentrali
     * @param aNrSeryjny
     * @return 
     */
    private boolean czyUnikalnyNumerSeryjny(String aNrSeryjny) {
        for (TRecMapaSklepow wpis: locMapaSklepow.values()) {
            // Comparison ignores case, so "ab1" and "AB1" count as the same serial number. Entries
            // with no store are skipped.
            if (wpis.sklep != null && wpis.sklep.getNrSeryjny().equalsIgnoreCase(aNrSeryjny))
                return false;
        }
        return true;
    }
    
    /**
     * Zapisuje kase ze sklepu
     * @param aCentrSklepId - sklep podcentrali
     * @param aUdr - UDR
     * @throws Exception 
     */    
    public void zapiszKaseZeSklepu(int aCentrSklepId, UdrStruct aUdr) throws Exception {
        // Store-side MagId and KasaId are kept as given. Only SklepId is translated to the central
        // store.
        Pcm72SklepKasa kasa = new Pcm72SklepKasa(aUdr);
        Integer podcentralaSklepId = getIntFieldSafe(aUdr, "SklepId");
        if (podcentralaSklepId != null && locMapaSklepow != null)
            aCentrSklepId = getSklepWgSklepu(podcentralaSklepId).getSklepId();        
        kasa.setSklepId(aCentrSklepId);
        kasa.setSklepMagId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("MagId")));
        kasa.setSklepKasaId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("KasaId")));
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            kasa.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /**
     * Requires a mapped SklepId in the record. An unknown store fails before any database access.
     */
    public void zapiszSklepKaseZeSklepu(UdrStruct aUdr) throws Exception {
        Pcm72SklepKasa kasa = new Pcm72SklepKasa(aUdr);
        Integer podcentralaSklepId = UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("SklepId"));
        kasa.setSklepId(getSklepWgSklepu(podcentralaSklepId).getSklepId());
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            kasa.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /**
     * Zapisuje waluty - slownik
     * @param aCentrSklepId - sklep podcentrali
     * @param aUdr - UDR
     * @throws Exception 
     */
    public void zapiszWaluteZeSklepu(int aCentrSklepId, UdrStruct aUdr) throws Exception {
        // The central currency id is always cleared. Only the store-side WalId is kept.
        Pcm72SklepWaluta waluta = new Pcm72SklepWaluta(aUdr);
        Integer podcentralaSklepId = getIntFieldSafe(aUdr, "SklepId");
        if (podcentralaSklepId != null && locMapaSklepow != null)
            aCentrSklepId = getSklepWgSklepu(podcentralaSklepId).getSklepId();                
        waluta.setSklepId(aCentrSklepId);
        waluta.setSklepWalId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("WalId")));
        waluta.setWalId(null);
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            waluta.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /**
     * Same as zapiszWaluteZeSklepu, with the record's SklepId required and mapped.
     */
    public void zapiszSklepWaluteZeSklepu(UdrStruct aUdr) throws Exception {
        Pcm72SklepWaluta waluta = new Pcm72SklepWaluta(aUdr);
        Integer podcentralaSklepId = UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("SklepId"));
        waluta.setSklepId(getSklepWgSklepu(podcentralaSklepId).getSklepId());
        waluta.setWalId(null);
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            waluta.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /**
     * Zapisuje role ze sklepu
     * @param aCentrSklepId - sklep podcentrali
     * @param aUdr - UDR
     * @throws Exception 
     */
    public void zapiszRolaZeSklepu(int aCentrSklepId, UdrStruct aUdr) throws Exception {
        // Skipped without the role table. The SklepId lookup runs inside the try, so an unmapped
        // store is also reported through the wrapped exception.
        if (!Pcm72SklepRola.isExistsTable()) return;
        ISqlDbResource res = locDb.getSingleResource();
        try {
            Integer podcentralaSklepId = getIntFieldSafe(aUdr, "SklepId");
            if (podcentralaSklepId != null && locMapaSklepow != null)
                aCentrSklepId = getSklepWgSklepu(podcentralaSklepId).getSklepId();                
            Pcm72SklepRola rola = new Pcm72SklepRola(aUdr);
            rola.setSklepId(aCentrSklepId);
            rola.setSklepRolaId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("RolaId")));
            res.startTransaction();
            rola.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /**
     * Skipped without the role table. The record's SklepId must be mapped.
     */
    public void zapiszSklepRolaZeSklepu(UdrStruct aUdr) throws Exception {
        if (!Pcm72SklepRola.isExistsTable()) return;
        Pcm72SklepRola rola = new Pcm72SklepRola(aUdr);
        Integer podcentralaSklepId = UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("SklepId"));
        rola.setSklepId(getSklepWgSklepu(podcentralaSklepId).getSklepId());
        // role centralne o id powyzej 8 nie sa przenoszone
        if ((rola.getCentrRolaId() != null) && (rola.getCentrRolaId() > 8))
            rola.setCentrRolaId(null);
        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            rola.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }
    
    /** Zapisuje uzytkownika i synchronizuje uprawnienia
         * @param aCentrSklepId - sklep podcentrali
         * @param aUdr
     * @throws java.lang.Exception
     */
    public void zapiszUzytkownikaZeSklepu(int aCentrSklepId, UdrStruct aUdr) throws Exception {
        // Saves a store user and makes the user's rights, links and resources in this database
        // match the lists sent in the UDR. Entries absent from the UDR are deleted. Everything
        // after the existing rows are read runs in one transaction, so a failure leaves the
        // previous state intact.
        UdrStruct uprawnienie = null;
        UdrTable tabUprawnienie = null; 
        UdrStruct powiazanieUz = null;
        UdrTable tabPowiazanieUz = null;
        UdrStruct zasob = null;
        UdrTable tabZasob = null;
        ISqlDbResource res = locDb.getSingleResource();
        try {
            Integer podcentralaSklepId = getIntFieldSafe(aUdr, "SklepId");
            if (podcentralaSklepId != null && locMapaSklepow != null)
                aCentrSklepId = getSklepWgSklepu(podcentralaSklepId).getSklepId();                
            Pcm72SklepUzytkownik uzytkownik = new Pcm72SklepUzytkownik(aUdr);
            uzytkownik.setSklepId(aCentrSklepId);
            uzytkownik.setSklepUzId(UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("UzId")));
            uzytkownik.setUzId(null);
//      Numer usera z UdR z warstwy sklepowej
            Integer uzIdCentr = null;
            if ((aUdr.hasField("CentrUzNSId")) && (aUdr.getFieldObjectValue("CentrUzNSId") != null))
                uzIdCentr = UdrFactory.getKeyIdAsInt(aUdr.getFieldObjectValue("CentrUzNSId"));
            // The current rows are read before the transaction starts and keyed the same way as
            // the loops below remove them. Whatever key is left after the loops was not sent and
            // gets deleted.
            HashMap<Integer, Pcm72SklepUprawnienie> uprawnienia = Pcm72SklepUprawnienie.wczytajUprawnienia(res, aCentrSklepId,uzytkownik.getSklepUzId(), false);
            HashMap<String, Pcm72SklepPowiazanieUz> powiazania = Pcm72SklepPowiazanieUz.wczytajPowiazania(res, aCentrSklepId,uzytkownik.getSklepUzId(), false);
            HashMap<String, Pcm72SklepZasob> zasoby = new HashMap<>();
            if (Pcm72SklepZasob.isExistsTable()) {
                // Without the resource table the map stays empty, so no resource is deleted.
                zasoby = Pcm72SklepZasob.wczytajZasoby(res, aCentrSklepId,uzytkownik.getSklepUzId(), 1067, false);
            }
            res.startTransaction();
            // The user is stored first, because every child row below takes its SklepId and
            // SklepUzId from it.
            uzytkownik.store(true, res, false);
            if (Pcm72UzNaSklep.isExistsTable()) {
                if(uzIdCentr != null) {
//                Aktualizuje UzNaSklep o id uzytkownika sklepowego
                    Pcm72UzNaSklep uznasklep = Pcm72UzNaSklep.readByUzId(res, uzIdCentr, false);
                    // An existing link to a store user is never overwritten. Only a row with no
                    // SklepUzId yet gets filled.
                    if ((uznasklep != null) && (uznasklep.getSklepUzId() == null)) {
                        uznasklep.setSklepUzId(uzytkownik.getSklepUzId());
                        uznasklep.store(true, res, false);
                    }
                }
            }            
//            uprawnienia
            tabUprawnienie = aUdr.getFieldTableValue("Uprawnienie"); 
            for (int i =0; i <tabUprawnienie.getCount();i++) {
                uprawnienie = (UdrStruct) tabUprawnienie.getValue(i);
                Pcm72SklepUprawnienie sklepUprawnienie = new Pcm72SklepUprawnienie(uprawnienie);
                sklepUprawnienie.setSklepId(uzytkownik.getSklepId());
                sklepUprawnienie.setSklepUzId(uzytkownik.getSklepUzId());
                sklepUprawnienie.store(true, res, false);
                // Keyed by right type (Rodzaj). A right sent twice is stored twice but removed
                // from the delete list once.
                uprawnienia.remove(sklepUprawnienie.getRodzaj());
            }
//            Usuwa z bazy podcentrali uprawnienia wykasowane w bazie centrali
            for (Integer key:uprawnienia.keySet()) {
                Pcm72SklepUprawnienie.usunUprawnienie(res, uzytkownik.getSklepId(), uzytkownik.getSklepUzId(), key, false);
            }
//            Powiazania uzytkownikow
            tabPowiazanieUz = aUdr.getFieldTableValue("PowiazanieUz");
            for (int i =0; i <tabPowiazanieUz.getCount();i++) {
                powiazanieUz = (UdrStruct) tabPowiazanieUz.getValue(i);
                Pcm72SklepPowiazanieUz sklepPowiazanie = new Pcm72SklepPowiazanieUz(powiazanieUz);
                sklepPowiazanie.setSklepId(uzytkownik.getSklepId());
                sklepPowiazanie.setSklepUzId(uzytkownik.getSklepUzId());
                sklepPowiazanie.store(true, res, false);
                // Links are matched by getIdAsHash. The delete call needs the Id and RodzajPow of
                // the row that was read, not of the incoming one.
                powiazania.remove(sklepPowiazanie.getIdAsHash());
            }
//            Usuwa z bazy podcentrali powiazania uzytkownikow, wykasowane w bazie centrali
            for (Object key: powiazania.keySet()) {
                Pcm72SklepPowiazanieUz usunParam = powiazania.get(key);
                Pcm72SklepPowiazanieUz.usun(res, uzytkownik.getSklepId(), uzytkownik.getSklepUzId(), 
                        usunParam.getId(), usunParam.getRodzajPow(), false); 
            }
//            Zasoby uzytkownikow
            if (Pcm72SklepZasob.isExistsTable()) {
                tabZasob = aUdr.getFieldTableValue("Zasob");
                for (int i =0; i <tabZasob.getCount();i++) {
                    zasob = (UdrStruct) tabZasob.getValue(i);
                    Pcm72SklepZasob sklepZasob = new Pcm72SklepZasob(zasob);
                    sklepZasob.setSklepId(uzytkownik.getSklepId());
                    // The resource row's Id is set to the store user id, which ties the resource
                    // to this user.
                    sklepZasob.setId(uzytkownik.getSklepUzId());
                    sklepZasob.store(true, res, false);
                    zasoby.remove(sklepZasob.getIdAsHash());
                }
 //            Usuwa z bazy podcentrali zasoby uzytkownikow, wykasowane w bazie centrali
                for (Object key: zasoby.keySet()) {
                    Pcm72SklepZasob usunParam = zasoby.get(key);
                    // Leftover resources are deleted by table, id and type of the row read before
                    // the transaction.
                    Pcm72SklepZasob.delete(res, uzytkownik.getSklepId(), usunParam.getTabela(), usunParam.getId(),
                        usunParam.getTyp(), false); 
                }                
            }
            res.commitTransaction();
        } catch (Throwable ex) {
            res.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            res.release();
        }
    }

    //------------------------------------------------------------------
    public void zapiszSklepUzytkownikaZeSklepu(UdrStruct struct) throws Exception {
    //------------------------------------------------------------------
        Pcm72SklepUzytkownik rec = new Pcm72SklepUzytkownik(struct);
        // The shop id in the message is the shop's own id; it is mapped to the local shop, and
        // every row below is stored under the local id.
        Pcm72Sklep sklep = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("SklepId")));
        rec.setSklepId(sklep.getSklepId());
        // The user id is cleared before storing, so store must work from the shop's own user id.
        rec.setUzId(null);
        ISqlDbResource con = locDb.getSingleResource();
        try {
            HashMap<Integer, Pcm72SklepUprawnienie> locSkpkUprLast = Pcm72SklepUprawnienie.wczytajUprawnienia(con,
                    sklep.getSklepId(), rec.getSklepUzId(), false);
            HashMap<String, Pcm72SklepPowiazanieUz> locSkpkPowLast = Pcm72SklepPowiazanieUz.wczytajPowiazania(con,
                    sklep.getSklepId(), rec.getSklepUzId(), false);
            HashMap<String, Pcm72SklepZasob> locSklepZasoby = new HashMap<String, Pcm72SklepZasob>();
            if (Pcm72SklepZasob.isExistsTable()) {
                locSklepZasoby = Pcm72SklepZasob.wczytajZasoby(con, sklep.getSklepId(), rec.getSklepUzId(), 1067, false);
            }

            // The previous permissions, links and resources are read before the transaction
            // starts, so each map is a snapshot of the stored state that the loops below cut down
            // to the rows the shop no longer sends.
            con.startTransaction();
            rec.store(true, con, false);

            UdrTable tabUpr = struct.getFieldTableValue("SklepUprawnienie");

            for (int i=0; i < tabUpr.getCount(); i++) {
                UdrStruct strucUpr = (UdrStruct)tabUpr.getValue(i);
                Pcm72SklepUprawnienie recUpr = new Pcm72SklepUprawnienie(strucUpr);
                recUpr.setSklepId(rec.getSklepId());
                recUpr.store(true, con, false);
                // Every permission type the shop sends is taken out of the snapshot, so after the
                // loop only the types missing from the message remain, and those are deleted.
                locSkpkUprLast.remove(recUpr.getRodzaj());
            }
            // usuń pozostawione uprawnienia
            Iterator<Integer> iterUpr = locSkpkUprLast.keySet().iterator();
            while (iterUpr.hasNext()) {
                Pcm72SklepUprawnienie.usunUprawnienie(con, rec.getSklepId(), rec.getSklepUzId(), iterUpr.next() , false);
            }

            UdrTable tabPow = struct.getFieldTableValue("SklepPowiazanieUz");
            for (int i=0; i < tabPow.getCount(); i++) {
                UdrStruct strucPow = (UdrStruct)tabPow.getValue(i);
                Pcm72SklepPowiazanieUz recPow = new Pcm72SklepPowiazanieUz(strucPow);
                recPow.setSklepId(rec.getSklepId());
                recPow.store(true, con, false);
                // Links are matched by getIdAsHash, so two incoming rows with the same hash count
                // as one, and only one stored row is kept.
                locSkpkPowLast.remove(recPow.getIdAsHash());
            }
            // usuń pozostawione powiązania
            for (Iterator<String> lit = locSkpkPowLast.keySet().iterator(); lit.hasNext();) {
                Pcm72SklepPowiazanieUz recPow = locSkpkPowLast.get(lit.next());
                Pcm72SklepPowiazanieUz.usun(con, rec.getSklepId(), rec.getSklepUzId(), recPow.getId(), recPow.getRodzajPow(), false);
            }

            // Resources are only synchronised when the message carries the table and the table
            // exists here; otherwise the stored resources are left as they were, even though they
            // were read above.
            if (struct.hasField("SklepZasob") && Pcm72SklepZasob.isExistsTable()) {
                UdrTable tabZasoby = struct.getFieldTableValue("SklepZasob");
                for (int i=0; i < tabZasoby.getCount(); i++) {
                    UdrStruct strucZasob = (UdrStruct) tabZasoby.getValue(i);
                    Pcm72SklepZasob recZasob = new Pcm72SklepZasob(strucZasob);
                    recZasob.setSklepId(rec.getSklepId());
                    recZasob.store(true, con, false);
                    locSklepZasoby.remove(recZasob.getIdAsHash());
                }
                // sprawdz czy są zasoby których nie ma już w centralce
                for ( Iterator<String> lit = locSklepZasoby.keySet().iterator(); lit.hasNext();) {
                    Pcm72SklepZasob recZasob = locSklepZasoby.get(lit.next());
                    Pcm72SklepZasob.delete(con, rec.getSklepId(), recZasob.getTabela(), recZasob.getId(), recZasob.getTyp(), false);
                }
            }
            con.commitTransaction();
        } catch (Throwable t) {
            con.rollbackTransaction();
            throw new Exception(t.getMessage(),t);
        } finally {
            // The connection is released on every path, after the commit or the rollback.
            con.release();
        }
    }

    //------------------------------------------------------------
    public void zapiszPanelZeSklepu(int SklepId, UdrTable tabPanele) throws Exception {
    //------------------------------------------------------------
        ISqlDbResource con = locDb.getSingleResource();
        String lastMessage="[TKK1Db.zapiszPanelZeSklepu] ";
        Pcm72SklepPanel lastRec=null; //lastRec - ostatnio przetwarzany panel
        // Every panel uses the caller's SklepId unless it carries its own SklepId and the shop map
        // is loaded; the mapped id then stays in effect for the panels that follow.
        int locSklepId = SklepId;
        try {
            con.startTransaction();
            for (int i=0; i < tabPanele.getCount(); i++) {
                // lastRec is cleared at the start of each panel, so a failure while building a
                // record does not report the previous panel in the error message.
                lastRec=null;
                UdrStruct strucPanel = (UdrStruct)tabPanele.getValue(i);
                Pcm72SklepPanel recPanel = new Pcm72SklepPanel(strucPanel);
                lastRec=recPanel;
                Integer centrPanelId = UdrFactory.getKeyIdAsInt(strucPanel.getFieldObjectValue("PanelId"));
                // The panel ids swap roles here: the shop's PanelId becomes SklepPanelId, and the
                // shop's CentrPanelId becomes PanelId.
                Integer panelIdFromSklep = getIntFieldSafe(strucPanel, "CentrPanelId");

                Integer protended = getIntFieldSafe(strucPanel, "SklepId"); // ! sklepId a nie panelId
                if ((protended!=null) && (locMapaSklepow!=null)) {
                    Pcm72Sklep sklepWgClienta = getSklepWgSklepu(protended);
                    locSklepId = sklepWgClienta.getSklepId();
                }
                recPanel.setPanelId(panelIdFromSklep);
                recPanel.setSklepId(locSklepId);
                recPanel.setSklepPanelId(centrPanelId);
                recPanel.setSklepUzId(UdrFactory.getKeyIdAsInt(strucPanel.getFieldObjectValue("UzId")));
                recPanel.store(true, con, false);
                // It stays null when the panel has no PanelParam field, so the stored parameters
                // of that panel are left alone; an empty table instead deletes them all.
                HashMap<String, String> locPPNmLast = null;
                if (strucPanel.hasField("PanelParam")) {
                    locPPNmLast = new HashMap<>();
                    ArrayList<Pcm72SklepPanelParam> al = Pcm72SklepPanelParam.wczytajWgPanelId(con, locSklepId, recPanel.getSklepPanelId(), false);
                    for(int ii = 0; ii < al.size(); ii++) {
                        // Names are lowercased on both sides, so a parameter whose name differs
                        // only in case counts as the same one and is not deleted.
                        locPPNmLast.put(al.get(ii).getParNazwa().toLowerCase(), "1");
                    }

                    UdrTable tabPanelParam = strucPanel.getFieldTableValue("PanelParam");
                    for (int i1=0; i1 < tabPanelParam.getCount(); i1++) {
                        UdrStruct strucPanelParam = (UdrStruct)tabPanelParam.getValue(i1);
                        Pcm72SklepPanelParam recPPara = new Pcm72SklepPanelParam(strucPanelParam);
                        recPPara.setSklepId(locSklepId);
                        recPPara.setSklepPanelId(centrPanelId);

                        recPPara.store(true, con, false);
                        locPPNmLast.remove(recPPara.getParNazwa().toLowerCase());
                    }
                }
                if (locPPNmLast != null) {
                    Iterator<String> pit = locPPNmLast.keySet().iterator();
                    while (pit.hasNext()) {
                        Pcm72SklepPanelParam.usunParam(con, locSklepId, centrPanelId, pit.next(), false);
                    }
                }
            }
            // All panels are committed in one transaction, so one failing panel rolls back the
            // whole batch.
            con.commitTransaction();
        } catch (Throwable t) {
            con.rollbackTransaction();
            if (lastRec!=null){
                lastMessage=lastMessage+" SklepId="+ lastRec.getSklepId();
                lastMessage=lastMessage+" SklepPanelId="+ lastRec.getSklepPanelId();
            }
            lastMessage=lastMessage+"\r\n"+ t.getMessage();
            // The message names the shop and panel being processed when the failure happened, and
            // the original cause is kept.
            throw new Exception(lastMessage,t);
        } finally {
            con.release();
        }
    }

    //------------------------------------------------------------------
    private boolean czyOgraniczenieReplikacjiStalychKlientowDla(
            String kodKarty, int statusKlienta, int indywiualneCeny, int typSzczegoly
    ) throws Exception {
    //------------------------------------------------------------------
        boolean kluczRepl = false;
        // Only applies when the setting is positive and the client has a card code, or
        // typSzczegoly is 1; then the client counts only with status 0 and no individual prices.
        if (locKonfigCentr.getReplikacjaStalychKlientowPod() > 0 &&
                (kodKarty.length() > 0 || typSzczegoly == 1)) {
            kluczRepl = (statusKlienta == 0 && indywiualneCeny == 0);
        }
        return kluczRepl;
    }

    //-------------------------------------------------
    private boolean czyOgraniczenieReplikacjiDostawcowDlaMakro() throws Exception {
    //-------------------------------------------------
        boolean czyMakro = false;

        // The result depends only on the serial number field, compared without regard to case.
        if (locNrSeryjny.equalsIgnoreCase("M33019C9A4") ) {
            czyMakro = true;
        }

        return czyMakro;
    }

    //----------------------------------------------------
    private UdrStruct czyscDaneDostawcyDlaMakro(UdrStruct udrStruct) {
    //----------------------------------------------------
        UdrStruct rec = udrStruct;
        try {
            // Only rows whose Dostawca field is exactly 1 are changed; a missing field leaves the
            // row untouched.
            if (udrStruct.getFieldIntegerValue("Dostawca") != null && udrStruct.getFieldIntegerValue("Dostawca") == 1) {
                String nip = udrStruct.getFieldStringValue("Nip");
                // Non-digit characters are stripped before comparing, so a formatted NIP with
                // dashes or spaces still matches.
                nip = nip.replaceAll("[^0-9]", "");
                if (!nip.equalsIgnoreCase("5220002860")) {
                    // The personal, address and payment fields are overwritten with blanks, zero
                    // discounts and zero payment terms, and Nip and Nazwa get fixed values.
                    TBasicUdrStruct strac = UdrFactory.asBasicUdrStruct(udrStruct);
                    strac.addStringValue("Bank","");
                    strac.addStringValue("EMail","");
                    strac.addStringValue("Fax","");
                    strac.addStringValue("KodKontr","");
                    strac.addStringValue("KodKraju","");
                    strac.addStringValue("Konto","");
                    strac.addStringValue("NaPrzelewie1","");
                    strac.addStringValue("NaPrzelewie2","");
                    strac.addStringValue("Nip","1111111111");
                    strac.addStringValue("Skrot","");
                    strac.addStringValue("Telefon","");
                    strac.addStringValue("Kod","");
                    strac.addStringValue("Miasto","");
                    strac.addStringValue("Ulica","");
                    strac.addStringValue("NrDomu","");
                    strac.addStringValue("NrLokalu","");
                    strac.addStringValue("Poczta","");
                    strac.addBigDecimalValue("RabatDost",BigDecimal.ZERO);
                    strac.addBigDecimalValue("RabatOdb",BigDecimal.ZERO);
                    strac.addStringValue("NrAnalityki","");
                    strac.addIntegerValue("TermPlatDost",0);
                    strac.addIntegerValue("TermPlatOdb",0);

                    strac.addStringValue("Nazwa", "Dostawca");

                    rec = strac;
                }
            }
        } catch(Throwable e) {
            locLog.logEvent(Level.SEVERE, "czyscDaneDostawcy " + e.getMessage(), e);
        }
        return rec;
    }

    //----------------------------------------------------
    private void czyscOsoboweDaneStalegoKlienta(Pcm72SklepKontrahent rec) {
    //----------------------------------------------------
        rec.setBank("");
        rec.setEMail("");
        rec.setFax("");
        rec.setKod("");
        rec.setKonto("");
        rec.setMiasto("");
        rec.setNaPrzelewie1("");
        rec.setNaPrzelewie2("");
        rec.setNip("");
        rec.setSkrot("");
        rec.setTelefon("");
        rec.setUlica("");
        rec.setNazwa("Staly klient nr " + rec.getKodKarty());
    }

    //----------------------------------------------------
    private void czyscOsoboweDaneStalegoKlienta(Pcm72Kontrahent rec) {
    //----------------------------------------------------
        rec.setBank("");
        rec.setEMail("");
        rec.setFax("");
        rec.setKod("");
        rec.setKonto("");
        rec.setMiasto("");
        rec.setNaPrzelewie1("");
        rec.setNaPrzelewie2("");
        rec.setNip("");
        rec.setSkrot("");
        rec.setTelefon("");
        rec.setUlica("");
        rec.setNazwa("Staly klient nr " + rec.getKodKarty());
    }


    	/**
    	 * Finds the central customer for a store customer record and returns its ID, or null. The
    	 * search order is: central ID, regular-customer fallback, NIP, loyalty cards or card code,
    	 * and name. After that come the per-store conflict checks, then optional creation.
    	 */
    	private Integer powiazKontrahenta(ISqlDbResource pConn1, UdrStruct pData) throws Exception {
		// jesli jest opcja nie powiazywac kontrahentow przy replikacji na
		// centre - to od razu wychodzimy
		if (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return (null);

		Integer lKontrId = null;
		int centrKontrId = -1;

		// ID zrodlowe
		Integer zrodloKontrId = UdrFactory.getKeyIdAsInt(pData
				.getFieldObjectValue("KontrId"));

		// kontrahent natywny - mozemy miec tylko wtedy,
		// gdy znamy ID tego kontrahenta na glownym
		if (pData.hasField("CentrKontrId")
				&& pData.getFieldObjectValue("CentrKontrId") != null)
			centrKontrId = UdrFactory.getKeyIdAsInt(pData
					.getFieldObjectValue("CentrKontrId"));

		// -1 means no central ID came with the record. The lookup by central ID runs first, so a
		// native customer always takes priority over every other match.
		if (centrKontrId != -1) {
			lKontrId = Pcm72Kontrahent.checkByKontrId(pConn1, centrKontrId,
					false);
		}

		// osoba fizyczna - zwracamy tylko to, co znaleziono po ID z centrali
		if (pData.hasField("Osoba")
				&& pData.getFieldObjectValue("Osoba") != null
				&& pData.getFieldIntegerValue("Osoba").intValue() == -1)
			return (lKontrId);

		// 1 when any card in KartyLoj has an active account, or, without a card table, when
		// KodKarty is non-empty. It later blocks the name search, so a card holder is never joined
		// to a same-named customer.
		int czyKartyLoj = 0;
		if (pData.hasField("KartyLoj")
				&& pData.getFieldTableValue("KartyLoj").getCount()>0) {
			UdrTable lKarty = pData
					.getFieldTableValue("KartyLoj");
			for (int l = 0; l < lKarty.getCount(); l++) {
				UdrStruct lKarta = (UdrStruct) (lKarty.getValue(l));
				if (lKarta.getFieldIntegerValue("KontoAktywne")
						.intValue() != 0) {
					czyKartyLoj = 1;
					break;
				}
			}
		} else if (
				pData.hasField("KodKarty") &&
				pData.getFieldStringValue("KodKarty").length() > 0)
			czyKartyLoj = 1;

		Integer kSklepId = null;
		// Null means searches run across all stores, used when linking to a single central
		// customer is configured. Otherwise searches are limited to this store.
		if (!locKonfigCentr.czyPowiazaniaKthZJednym())
			kSklepId = locSklep.getSklepId();

		// najpierw sprawdza czy jest ograniczenie replikacji
		// staly klient, pod ktorego replikujemy
		String kodKarty = "";
		int klDostawca = 0;
		int klProducent = 0;
		int klCzyKartaLoj = 0;

		if (pData.hasField("KodKarty"))
			kodKarty = pData.getFieldStringValue("KodKarty");
		klDostawca = pData.getFieldIntegerValue("Dostawca");
		klProducent = pData.getFieldIntegerValue("Producent");
		if (pData.hasField("CzyKartaLoj"))
			klCzyKartaLoj = pData.getFieldIntegerValue("CzyKartaLoj");

		// The fallback to the configured regular-customer record is used only when the central ID
		// gave nothing, so a known native customer is never redirected.
		if ((lKontrId == null)
				&& czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, klDostawca, klProducent, klCzyKartaLoj))
			lKontrId = Pcm72Kontrahent.checkByKontrId(pConn1,
					locKonfigCentr.getReplikacjaStalychKlientowPod(), false);

		// Digits only are compared for length. For example, "123-456-78-90" gives "1234567890" (10
		// digits) and passes the valid-NIP option, while a 9-digit value is blanked and skips the
		// NIP search.
		String lUprNip = pData.getFieldStringValue("Nip").replaceAll("[^0-9]", "");
		if ((locKonfigCentr.czyReplikacjaKontrTylkoPrawidlowyNIP()) && (lUprNip.length() < 10))
			lUprNip = "";
		// ..i wedlug NIP jesli podany
		if (lKontrId == null)
			if (lUprNip.length() > 0) {
				// jesli znalazl to nie musi juz dalej szukac
				lKontrId = Pcm72Kontrahent.checkByNIP(pConn1,
						pData.getFieldStringValue("Nip"), false,
						false, kSklepId);

				// jesli sie nie znalazl i aktywna opcja dotyczaca
				// zwracania tylko jesli jednoznaczny kontrahent
				// w centrali...
				if (lKontrId == null
						&& czyOgraniczenieReplikacjiDostawcowDlaMakro())
					lKontrId = Pcm72Kontrahent
							.checkByNIPJednoaktywny(pConn1,
									pData.getFieldStringValue("Nip"),
									false, false, kSklepId,
									pData.getFieldIntegerValue("Aktywny") == 1);
			}

		// ..jesli nie znalazl niczego to ma context lojalnosciowy
		// to po Loj. kartach i koncie, ale nie wiecej niz JEDEN
		// rekord kontrahenta przypisany do konta w CENTRALI
		if (lKontrId == null)
			if (locIsObslugaKontLoj && pData.hasField("KartyLoj")
					&& pData.getFieldTableValue("KartyLoj").getCount()>0) {
				UdrTable lKarty = pData
						.getFieldTableValue("KartyLoj");
				for (int l = 0; l < lKarty.getCount(); l++) {
					UdrStruct lKarta = (UdrStruct) (lKarty
							.getValue(l));
					if (Pcm72KartaLoj.czyKartaWazna(lKarta,
							TDateTimeFactory.createDateTime())) {
						Integer lKartaId = Pcm72KartaLoj
								.checkByKodKarty(
										pConn1,
										lKarta.getFieldStringValue("KodKarty"),
										TDateTimeFactory
												.createDateTime(),
										TDateTimeFactory
												.createDateTime(),
										true, false);
						if (lKartaId != null) {
							Pcm72KartaLoj lRKarta = Pcm72KartaLoj
									.wczytajWgId(pConn1, lKartaId,
											false);
							Pcm72KontoLoj lKonto = Pcm72KontoLoj
									.wczytajWgId(pConn1,
											lRKarta.getKontoId(),
											false);
							lKontrId = lKonto.getKontrId();
							// Under per-store linking, a central customer already tied to a
							// different customer of this store is not reused; only a link to this
							// same source customer is kept.
							if (lKontrId != null && kSklepId != null) {
								Integer x = Pcm72Kontrahent.checkByKontrIdSklepKontr(pConn1, kSklepId, lKontrId, false);
								if (x != null && !x.equals(zrodloKontrId))
									lKontrId = null;
							}
						}

						// The first valid card that resolves to a usable central customer ends the
						// loop. Later cards are not examined.
						if (lKontrId != null)
							break;
					}
				}
			} else {
				// szukamy wedlug numeru karty
				if ((pData.hasField("KodKarty"))
						&& (pData.getFieldStringValue("KodKarty")
								.length() > 0))
					lKontrId = Pcm72Kontrahent.checkByKodKarty(
							pConn1, pData
									.getFieldStringValue("KodKarty"),
							false, false, kSklepId);
			}

		// ..jesli nie znalazl i nie ma karty LOJ to dopiero po
		// nazwie - tylko wtedy gdy nie ma karty loj
		if (czyKartyLoj == 0)
			if ((lKontrId == null)
					&& (pData.hasField("Nazwa"))
					&& (pData.getFieldStringValue("Nazwa").length() > 0))
				lKontrId = Pcm72Kontrahent.checkByNazwa(pConn1,
						pData.getFieldStringValue("Nazwa"), false,
						false, kSklepId);

		// jesli mamy obsluge kont loj. to ograniczamy czynnosci tylko do
		// sytuacji gdy klient ma karty loj. lub jest staly klient
		if (locIsObslugaKontLoj && (lKontrId != null)
				&& (lKontrId != centrKontrId)) {
			// Only loyalty-card holders or regular customers are checked. If the store already
			// links the found central customer to another source customer, the match is dropped,
			// so one central record never serves two customers of one store.
			if ((czyKartyLoj !=0) || Pcm72Kontrahent.czyStalyKlient(pConn1,
					lKontrId, false)) {
				// stan z sklepu
				Integer x = Pcm72Kontrahent.checkByKontrIdSklepKontr(
						pConn1, locSklep.getSklepId(), lKontrId, false);
				// A match already linked to this same source customer stays; any other existing
				// link clears the match so later steps can look further.
				if (x != null && !x.equals(zrodloKontrId)) {
					// jesli nie nasz to czyscimy
					lKontrId = null;
				}
			}
		}

		// Last resort before creating: reuse an existing link for this store's customer ID, so a
		// repeated replication does not create a duplicate.
		if (lKontrId == null) {
		    // na koniec sprawdzamy, czy kontrahent sklepu nie jest juz powiazany
            Integer x = Pcm72SklepKontrahent.checkBySklepKontrId(pConn1, kSklepId, zrodloKontrId, false);
            if (x != null)
                lKontrId = x;
        }

		// tworzenie nowego kontrahenta na podstawie danych ze sklepu,
		// ale tylko wtedy, gdy jest taka opcja ustawiona
		if (lKontrId == null && locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe) {
			try {
				Pcm72Kontrahent kontr = new Pcm72Kontrahent(pData);
				// The key is cleared so store() inserts a new row instead of overwriting a central
				// row with the store's ID.
				kontr.setKontrId(null);

				// jesli jest wlaczona opcja czyszczenia danych osobowych, to sie czyscimy
				if ((czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, klDostawca, klProducent, klCzyKartaLoj)))
					czyscOsoboweDaneStalegoKlienta(kontr);

				// kraj przez kod kraju
				kontr.setKontrKrajId(null);
				if ((pData.hasField("KodKraju")) && (Pcm72SklepKontrahent.isFieldKodKraju())) {
					Pcm72Kraj lKraj = Pcm72Kraj.wczytajPoKodzie(pConn1, pData.getFieldStringValue("KodKraju"), false);
					if (lKraj != null)
						kontr.setKontrKrajId(lKraj.getKrajId());
				}

				// The store must run first: the new KontrId is needed by the descriptions and
				// person types below.
				kontr.store(false, pConn1, false);
				lKontrId = kontr.getKontrId();


				// opisy kontrahenta...
				if (pData.hasField("KontrOpis")) {
					UdrTable lKontrOpis = pData.getFieldTableValue("KontrOpis");
					for (int l2 = 0; l2 < lKontrOpis.getCount(); l2++) {
						UdrStruct lDANIE2 = (UdrStruct) (lKontrOpis.getValue(l2));
						Pcm72KontrOpis lKontrOpis1 = new Pcm72KontrOpis(lDANIE2);

						// Only payer, address-range, and taxpayer-status descriptions are copied
						// to the new central customer. Other meanings are skipped.
						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}

						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}

						if ((lKontrOpis1.getZnaczenie() >= Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoMinKontrOpisDaneAdresowe.getWartosc())
								&& (lKontrOpis1.getZnaczenie() <= Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoMaxKontrOpisDaneAdresowe.getWartosc())) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}

						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}
						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}
						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}
					}
				}

				// jesli mozemy to synchronizujemy typy os. dla kontrahenta
				if (Pcm72SklepKthTypOs.isExistsTable() && (pData.hasField("KthTypOs")) && (pData.getFieldObjectValue("KthTypOs") != null)) {
					UdrTable lDanie = pData.getFieldTableValue("KthTypOs");

					for (int l = 0; l < lDanie.getCount(); l++) {
						UdrStruct lDANIE1 = (UdrStruct) (lDanie.getValue(l));
						Pcm72KthTypOs x = new Pcm72KthTypOs(lDANIE1);
						x.setKontrId(lKontrId);

						Pcm72SklepTypOs lSklTypOs = Pcm72SklepTypOs.wczytaj(pConn1, locSklep.getSklepId(),
								UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("TypOsId")), false);
						// A person type is stored only when it maps to a central type for this
						// store. Unmapped types are dropped.
						if (lSklTypOs != null && lSklTypOs.getTypOsId() != null) {
							x.setTypOsId(lSklTypOs.getTypOsId());
							x.store(true, pConn1, false);
						}
					}
				}

			} catch (ESqlDbException E) {
				// SQL errors during creation are logged and not rethrown. Any ID already assigned
				// by store() is still returned.
				locLog.logEvent(Level.SEVERE, getLogPrefix() + E.getMessage(), E);
			}
		}

		return (lKontrId);
	}

    /**
     * Saves all store customers in one transaction. Any failure rolls back the whole batch and
     * rethrows, with the last customer's IDs added to the message.
     */
    public void zapiszKontrahentaZeSklepu(int pSklepId, UdrTable pKontraci) throws Exception {

        UdrStruct lDANIE;
        UdrStruct lDANIE1;
        UdrStruct lDANIE2;
        Pcm72SklepKontrahent lKontrSklep = null;

        ISqlDbResource connDoc = locDb.getSingleResource();

        try {
            connDoc.startTransaction();
            Pcm72SklepDost lSklepDost;
            for (int i = 0; i < pKontraci.getCount(); i++) {
                lKontrSklep = null;
                lDANIE = (UdrStruct) (pKontraci.getValue(i));
                // jesli jest ograniczenie replikacji dostawcow - czyscimy dane dostawcy
                if (czyOgraniczenieReplikacjiDostawcowDlaMakro())
                    lDANIE = czyscDaneDostawcyDlaMakro(lDANIE);

                lKontrSklep = new Pcm72SklepKontrahent(lDANIE);
                
                Integer kontrId = null;
                
                // jesli mamy jakos dostepny identyfikator sklepu...
                Integer sklepId = getIntFieldSafe(lDANIE, "SklepId");
                
                // ..i mamy mape sklepow to robimy powiazania wg sklepu z mapy
                if (sklepId != null && locMapaSklepow != null) {
                    // With a store map present, the store ID from the record replaces the pSklepId
                    // argument for this and all later records.
                    Pcm72Sklep focusStore = getSklepWgSklepu(sklepId);
                    pSklepId = focusStore.getSklepId();
                    
                    ArrayList<String> lKartyLoj = null;
                    if (lDANIE.hasField("KartyLoj") && lDANIE.getFieldTableValue("KartyLoj").getCount()>0) {
                        lKartyLoj = new ArrayList<String>();
                        UdrTable lKarty = lDANIE.getFieldTableValue("KartyLoj");
                        for (int l = 0; l < lKarty.getCount(); l++) {
                            UdrStruct lKarta = (UdrStruct) (lKarty.getValue(l));
                            lKartyLoj.add(lKarta.getFieldStringValue("KodKarty"));
                        }
                    }
                    
                    // ..jesli ograniczenie wiazania jest wlaczone, to nie robimy powiazania
                    if (!getCCOgraniczenieWiazaniaTowarow())
                        kontrId = powiazCentralaNaModemachKontrahenta(connDoc, lKontrSklep, lKartyLoj, focusStore);
                }
                else {
                    kontrId = powiazKontrahenta(connDoc, lDANIE);
                }

                // teraz w zaleznosci czy to jest osoba fizyczna czy firma...
                if (lDANIE.hasField("Osoba") && (lDANIE.getFieldObjectValue("Osoba") != null)) {
                    if (kontrId != null) {
	                    // When the store marks the customer as a person (-1) but the central
	                    // record is not, the central customer is put through the forgetting
	                    // process.
	                    if (lDANIE.getFieldIntegerValue("Osoba").intValue() == -1) {
	                        Pcm72Kontrahent lKontr = Pcm72Kontrahent.wczytajById(connDoc, kontrId, false);
	                        if (lKontr.getOsoba() != null && lKontr.getOsoba().intValue() != -1) {
	                            TKontrZapominanie.zapomnijKontrahenta(connDoc, kontrId, lDANIE.getFieldStringValue("Nazwa"), false);
	                        }
	                    }
                    }
                }

                lKontrSklep.setKontrId(kontrId);
                lKontrSklep.setSklepId(pSklepId);
                lKontrSklep.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE
                        .getFieldObjectValue("KontrId")));

                // najpierw sprawdza czy jest ograniczenie replikacji
                // staly klient, pod ktorego replikujemy
                String kodKarty = "";
                int klDostawca = 0;
                int klProducent = 0;
                int klCzyKartaLoj = 0;

                if (lDANIE.hasField("KodKarty"))
                    kodKarty = lDANIE.getFieldStringValue("KodKarty");
                klDostawca = lDANIE.getFieldIntegerValue("Dostawca");
                klProducent = lDANIE.getFieldIntegerValue("Producent");
                if (lDANIE.hasField("CzyKartaLoj"))
                    klCzyKartaLoj = lDANIE.getFieldIntegerValue("CzyKartaLoj");

                // Personal data is cleared after linking, so the lookups above still saw the full
                // data.
                if (czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, klDostawca, klProducent, klCzyKartaLoj)) {
                    // czysci dane osobowe stalego klienta przed zapisem
                    czyscOsoboweDaneStalegoKlienta(lKontrSklep);
                }

                lKontrSklep.store(true, connDoc, false);

                // The sets below hold the rows that existed before the update. Each incoming row
                // removes its key, and whatever is left is deleted afterwards. Null means the
                // section was absent, and then nothing is deleted. An empty incoming table deletes
                // all rows.
                HashSet<Integer> zakTypOs = null;
        		// jesli mozemy to synchronizujemy typy os. dla kontrahenta
        		if (Pcm72SklepKthTypOs.isExistsTable() && (lDANIE.hasField("KthTypOs")) && (lDANIE.getFieldObjectValue("KthTypOs") != null)) {
                    // stworz listewke tego co jest
                    zakTypOs = new HashSet<Integer>();
                    UdrClosableIterator it = Pcm72SklepKthTypOs.wczytajDlaKontr(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), false);
                    while (it.next()) {
                        zakTypOs.add(UdrFactory.getValueAsInteger(it.getCurrentValue().getFieldObjectValue("SklepTypOsId")));
                    }
                    // Each iterator is closed before writes on the same connection.
                    it.close();
        		
        			UdrTable lDanie = lDANIE.getFieldTableValue("KthTypOs");
        			for (int l = 0; l < lDanie.getCount(); l++) {
        				lDANIE1 = (UdrStruct) (lDanie.getValue(l));
        				Pcm72SklepKthTypOs x = new Pcm72SklepKthTypOs(lDANIE1);
        				
        				x.setSklepId(pSklepId);
        				x.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("KontrId")));
        				x.setSklepTypOsId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("TypOsId")));
        				x.store(true, connDoc, false);
        				
        				// The key is the mapped person type ID. A duplicate incoming row simply
        				// stores again.
        				zakTypOs.remove(x.getSklepTypOsId());
        			}
        		}
        		
        		// to samo dla opisow kontrahenta...
        		HashMap<Integer, String> zakKontrOpis = null;
        		if (lDANIE.hasField("KontrOpis")) {
                    // stworz listewke tego co jest
                    zakKontrOpis = new HashMap<Integer, String>();
                    UdrClosableIterator it = Pcm72SklepKontrOpis.wczytajOpisy(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), false);
                    while (it.next()) {
                        zakKontrOpis.put(it.getCurrentValue().getFieldIntegerValue("Znaczenie"), "1");
                    }
                    it.close();
                
					UdrTable lKontrOpis = lDANIE.getFieldTableValue("KontrOpis");
					for (int l2 = 0; l2 < lKontrOpis.getCount(); l2++) {
						lDANIE2 = (UdrStruct) (lKontrOpis.getValue(l2));
						Pcm72SklepKontrOpis lKontrOpis1 = new Pcm72SklepKontrOpis(lDANIE2);
						
						lKontrOpis1.setSklepId(pSklepId);
						lKontrOpis1.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE2.getFieldObjectValue("KontrId")));
						lKontrOpis1.store(true, connDoc, false);
						
						// Descriptions are keyed only by Znaczenie, so one row per meaning is
						// assumed.
						zakKontrOpis.remove(Integer.valueOf(lKontrOpis1.getZnaczenie()));
					}
        		}
				
				// to samo dla produktow dostawcy...
				HashMap<Integer, String> zakDostawca = null;
        		if (lDANIE.hasField("KontrDostawca")) {
                    // stworz listewke tego co jest
        			zakDostawca = new HashMap<Integer, String>();
                    UdrClosableIterator it = Pcm72SklepDost.wczytajDost(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), false);
                    while (it.next()) {
                    	zakDostawca.put(it.getCurrentValue().getFieldIntegerValue("SklepTowId"), "1");
                    }
                    it.close();
					
					UdrTable lKontrSklDost = lDANIE.getFieldTableValue("KontrDostawca");
					for (int l1 = 0; l1 < lKontrSklDost.getCount(); l1++) {
						lDANIE1 = (UdrStruct) (lKontrSklDost.getValue(l1));
						lSklepDost = new Pcm72SklepDost(lDANIE1);
						lSklepDost.setSklepId(pSklepId);
						lSklepDost.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("KontrId")));
						lSklepDost.setSklepTowId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("TowId")));
						lSklepDost.store(true, connDoc, false);
						
						// Supplier rows are keyed by the store product ID.
						zakDostawca.remove(Integer.valueOf(lSklepDost.getSklepTowId()));
					}
        		}
				
				// skasuj tych co niet ma
				if (zakTypOs!= null) {
					Iterator<Integer> it = zakTypOs.iterator();
					while (it.hasNext()) {
						Pcm72SklepKthTypOs.usun(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), it.next(), false);
					}
				}
				
				// skasuj tych co niet ma
				if (zakKontrOpis != null) {
					Iterator<Integer> it = zakKontrOpis.keySet().iterator();
					while (it.hasNext()) {
						Pcm72SklepKontrOpis.usunOpis(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), it.next(), false);
					}
				}

				// skasuj tych co niet ma
				if (zakDostawca != null) {
					Iterator<Integer> it = zakDostawca.keySet().iterator();
					while (it.hasNext()) {
						Pcm72SklepDost.usunDost(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), it.next(), false);
					}
				}
            }
            // The commit happens only after every record and its deletions succeed.
            connDoc.commitTransaction();
        } catch (Throwable e) {
            // Throwable is caught so that errors as well as exceptions roll back before the
            // connection is released.
            connDoc.rollbackTransaction();
            String komunikat = "[TKK1Db.zapiszKontrahentaZeSklepuPelneDane] ";
            if (lKontrSklep != null) {
                komunikat += " SklepId=" + lKontrSklep.getSklepId();
                komunikat += " SklepKontrId=" + lKontrSklep.getSklepKontrId();
                komunikat += " KontrId=" + lKontrSklep.getKontrId();
            }
            komunikat += "\r\n" + e.getMessage();
            throw new Exception(komunikat, e);
        } finally {
            // The connection is always released, after either commit or rollback.
            connDoc.release();
        }
    }

    /**
     * Tworzy lokalnie powiązania kontrahent - nr rejestracyjny wg tej samej zasady co w zapisie sklepu główny
     */
    public void zapiszNrRejZeSklepu(int przezSklep, UdrTable nrRejestracyjne) throws Exception {
        if(!Pcm72SklepNrRej.isExistsTable()) return;
        
        ISqlDbResource polaczenie = locDb.getSingleResource();
        Pcm72SklepNrRej nrRejObj = null;
        try {
            polaczenie.startTransaction();
            int przezSklepNr = przezSklep;
            for(int idx=0; idx<nrRejestracyjne.getCount(); idx++) {
                UdrStruct nrRejStruct = (UdrStruct)nrRejestracyjne.getValue(idx);

                Integer sklepId = getIntFieldSafe(nrRejStruct, "SklepId");
                // A SklepId on the record overrides the shop that sent the data, so a shop can
                // deliver registration numbers on behalf of another shop; the override is used
                // only when the shop map is loaded. The value stays in force for the following
                // records that carry no SklepId of their own.
                if(sklepId != null && locMapaSklepow != null) przezSklepNr = getSklepWgSklepu(sklepId).getSklepId();
                Integer sklepKontrId = UdrFactory.getKeyIdAsInt(nrRejStruct.getFieldObjectValue("KontrId"));                
                // These are the registration numbers the centre already holds for this shop
                // customer. Each number that arrives is removed from this map, and whatever is
                // left afterwards is deleted, so the incoming list fully replaces the stored one.
                HashMap<?, Pcm72SklepNrRej> istniejace = Pcm72SklepNrRej.wczytajDlaKontrahenta(polaczenie, przezSklepNr, sklepKontrId, false);
                                
                UdrTable nrRejestracyjneDlaKontr = nrRejStruct.getFieldTableValue("NrRej");
                for(int jdx=0; jdx<nrRejestracyjneDlaKontr.getCount(); jdx++) {
                    nrRejObj = null;
                    UdrStruct nrRejKontrStruct = (UdrStruct)nrRejestracyjneDlaKontr.getValue(jdx);
                    nrRejObj = new Pcm72SklepNrRej(nrRejKontrStruct);
                    nrRejObj.setSklepId(przezSklepNr);
                    nrRejObj.setSklepKontrId(UdrFactory.getKeyIdAsInt(nrRejKontrStruct.getFieldObjectValue("KontrId")));
                    
                    /// Zapisanie numeru rejestracyjnego
                    nrRejObj.store(true, polaczenie, false);
                    // Removing by the stored object's hash key marks the number as still present,
                    // which keeps it out of the deletion pass after the loop.
                    if(istniejace != null) istniejace.remove(nrRejObj.getIdAsHash());

                    /// Powiązanie między numerem rejestracyjny i kartami lojalnościowymi
                    HashMap<?, Pcm72SklepNrRejKarta> istniejaceKarty = null;
                    if(nrRejKontrStruct.hasField("NrRejKarta")) {
                        // The card links are loaded only when the record carries a NrRejKarta
                        // table. Without that field the existing links for this customer are
                        // neither rebound nor deleted.
                        istniejaceKarty = Pcm72SklepNrRejKarta.wczytajDlaKontrahenta(polaczenie, nrRejObj.getSklepId(), nrRejObj.getSklepKontrId(), false);
                        /// Ponowne wiązanie
                        UdrTable nrRejListaKart = nrRejKontrStruct.getFieldTableValue("NrRejKarta");
                        for(int kdx=0; kdx<nrRejListaKart.getCount(); kdx++) {
                            UdrStruct nrRejKarta = (UdrStruct)nrRejListaKart.getValue(kdx);
                            Pcm72SklepNrRejKarta nrRejKartaObj = new Pcm72SklepNrRejKarta(nrRejKarta);
                            nrRejKartaObj.setSklepId(nrRejObj.getSklepId());
                            nrRejKartaObj.setSklepKontrId(nrRejObj.getSklepKontrId());
                            nrRejKartaObj.setSklepKartaId(UdrFactory.getKeyIdAsInt(nrRejKarta.getFieldObjectValue("KartaId")));
                            nrRejKartaObj.store(true, polaczenie, false);
                            if(istniejaceKarty != null) istniejaceKarty.remove(nrRejKartaObj.getIdAsHash());
                        }
                    }
                    // Links left in the map were not in the incoming list, so they are deleted. If
                    // the field was absent the map is null and nothing is removed.
                    if(istniejaceKarty != null) {
                        Object[] klucze = istniejaceKarty.keySet().toArray();
                        for(int idx2=0; idx2<klucze.length; idx2++) {
                            Pcm72SklepNrRejKarta nrRejKartaObj = istniejaceKarty.get(klucze[idx2]);
                            Pcm72SklepNrRejKarta.usun(polaczenie, nrRejKartaObj.getSklepId(), nrRejKartaObj.getSklepKontrId(), nrRejKartaObj.getNrFormat(), nrRejKartaObj.getSklepKartaId(), false);
                        }
                    }
                    
                    /// Sprawdzam, czy istnieje taki nr rejestracyjny dla kontrahenta LS-MAG
                    Pcm72SklepKontrahent sklepKontrObj = Pcm72SklepKontrahent.wczytajById(polaczenie, nrRejObj.getSklepId(), nrRejObj.getSklepKontrId(), false);
                    // A central registration number is created only when the shop customer is
                    // already linked to a central customer. An existing central number with the
                    // same format is never overwritten.
                    if(sklepKontrObj != null && sklepKontrObj.getKontrId() != null) {
                        /// Sprawdzam, czy istnieje dla głównego powiązania kontrahentów LS-MAG
                        if(Pcm72NrRej.wczytaj(polaczenie, sklepKontrObj.getKontrId(), nrRejObj.getNrFormat(), false) == null) {
                            /// Nie istnieje - zakładam powiązanie
                            Pcm72NrRej nrRejNaCentr = new Pcm72NrRej(nrRejKontrStruct);
                            nrRejNaCentr.setKontrId(sklepKontrObj.getKontrId());
                            nrRejNaCentr.store(true, polaczenie, false);
                        }
                    }
                }
                /// Usunięcie niepotrzebnych już obiektów
                if(istniejace != null) {
                    // The keys are copied to an array first, so the entries can be read while the
                    // map is walked without touching its key set.
                    Object[] klucze = istniejace.keySet().toArray();
                    for(int idx2=0; idx2<klucze.length; idx2++) {
                        Pcm72SklepNrRej nrRejObjUsun = istniejace.get(klucze[idx2]);
                        // Card links are deleted before their registration number, so no link is
                        // left pointing at a number that has been removed.
                        Pcm72SklepNrRejKarta.usunDlaNrRej(polaczenie, nrRejObjUsun.getSklepId(), nrRejObjUsun.getSklepKontrId(), nrRejObjUsun.getNrFormat(), false);
                        Pcm72SklepNrRej.usunNrRej(polaczenie, nrRejObjUsun.getSklepId(), nrRejObjUsun.getSklepKontrId(), nrRejObjUsun.getNrFormat(), false);
                    }
                }
            }
            // All shops and customers in the table are written in one transaction, so one failing
            // record rolls back the whole batch.
            polaczenie.commitTransaction();
        }
        catch(Throwable e) {
            polaczenie.rollbackTransaction();
            String msg = "[TKK1Db.zapiszNrRejZeSklepu] ";
            // The identifiers of the last registration number that was built are added to the
            // message. If the failure came before the first one, only the prefix and the cause are
            // reported.
            if(nrRejObj!=null) {
                msg += " SklepId="+nrRejObj.getSklepId();
                msg += " SklepKontrId="+nrRejObj.getSklepKontrId();
                msg += " NrFormat="+nrRejObj.getNrFormat();
            }
            msg += "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        }
        finally {
            // The connection is released on every path, after either the commit or the rollback.
            polaczenie.release();
        } 
    }
 

    
    /**
     * Zakłada powiązania między kontem i kartami programu lojalnościowego ze sklepem
     */
    private Integer powiazKontoLoj(ISqlDbResource dbRes, UdrStruct sklepStruct) throws Exception {
        // When the configuration forbids creating links during replication, no account is linked,
        // and null tells the caller that no central account is known.
        if(locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
            return null;
        
        Integer kontoLojKontoId = null;
        boolean zmiana = false;
        // -1 means that no central account id was sent.
        int kontoLojCntrId = -1;
        
        if(sklepStruct.hasField("CentrKontoId") && sklepStruct.getFieldObjectValue("CentrKontoId") != null) {
            kontoLojCntrId = UdrFactory.getKeyIdAsInt(sklepStruct.getFieldObjectValue("CentrKontoId"));
        }
        if(kontoLojCntrId != -1) {
            /// Jest informacja o centralnym ID - szukam takiego w bazie
            Pcm72KontoLoj kontoLojObj = Pcm72KontoLoj.wczytajWgId(dbRes, kontoLojCntrId, false);
            if(kontoLojObj != null) kontoLojKontoId = kontoLojObj.getKontoId();
        }
        
        /// Najpierw szukam powiązanie Kontrahent SKLEP - Kontrahent CENTR
        Integer sklepId = locSklep.getSklepId();
        Integer sklepKontrId = UdrFactory.getKeyIdAsInt(sklepStruct.getFieldObjectValue("KontrId"));
        Integer kontrId = Pcm72SklepKontrahent.checkBySklepKontrId(dbRes, sklepId, sklepKontrId, false);        
        // Points cannot be linked before the customer is linked. Returning null leaves the account
        // unlinked until a later replication run, after the customer link has been created.
        if(kontrId == null) {
            /// Nie mam powiązania kontrahenta - nie zakładam jeszcze powiązania punktów
            return null;
        }
        
        /// Chcę znaleźć powiązanie na podstawie numeru mojej karty lojalnościowej
        /// Ma to pomóc w wypadku, gdy kontrahent w centrali nie ma jeszcze żadnej karty 
        /// i wtedy będę ją zakładał w samo powiązanie
        if(kontoLojKontoId == null && sklepStruct.hasField("KartaLoj")) {
            /// (1) Najpierw szukam aktualnego numeru karty lojalnościowej (poporawnego czasowo i aktywnego)
            /// (2) Jak to się nie uda, to szukam wg numeru na podstawie kontrahenta (to, co było wcześniej)
            UdrTable listaKartUdr = sklepStruct.getFieldTableValue("KartaLoj");
            for(int idl=0; idl<listaKartUdr.getCount(); idl++) {
                UdrStruct kartaUdr = (UdrStruct)listaKartUdr.getValue(idl);
                
                // An active card is tried first, then any card with the same code for this
                // customer. The first card that matches decides the account and the search stops.
                Pcm72KontoLoj kartaLojObj = Pcm72KontoLoj.checkByKodKarty(dbRes, kartaUdr.getFieldStringValue("KodKarty"), kontrId, true, false);
                if(kartaLojObj == null) kartaLojObj = Pcm72KontoLoj.checkByKodKarty(dbRes, kartaUdr.getFieldStringValue("KodKarty"), kontrId, false, false);
                if(kartaLojObj != null) {
                    kontoLojKontoId = kartaLojObj.getKontoId();
                    break;
                }
            }            
        }
        /// Korzystam z tego, że można powiązać kartę lojalnościową z kontrahentem
        Pcm72KartaLoj kartaLoj = null;
        if(kontoLojKontoId == null) {
            /// Nie udało się powiązać konta - sprawdzam, czy wskazany kontrahent nie ma jednak jakichś kont
            /// aby wykonywać taką operację muszę nie mieć żadnego
            if(Pcm72KontoLoj.wczytajKontaDlaKontrId(dbRes, kontrId, true, false).size() == 0) {
                /// Nie ma konta i nie ma powiązania dla kontrahenta
                try {
                    /// Zakładam konto
                    Pcm72KontoLoj kontoLojObj = new Pcm72KontoLoj(sklepStruct);
                    kontoLojObj.setKontoId(null);
                    kontoLojObj.setKontrId(kontrId);
                    kontoLojObj.setCentrKontoId(null);
                    // The first argument false stores a new row. The generated KontoId is read
                    // back right after the store.
                    kontoLojObj.store(false, dbRes, false);

                    kontoLojKontoId = kontoLojObj.getKontoId();
                    /// Zapisuję karty lojalnościowe
                    {
                        UdrTable listaKartUdr = sklepStruct.getFieldTableValue("KartaLoj");
                        for(int idl=0; idl<listaKartUdr.getCount(); idl++) {
                            UdrStruct kartaUdr = (UdrStruct)listaKartUdr.getValue(idl);
                            /// Weź kartę
                            Pcm72KartaLoj kartaLojNowa = new Pcm72KartaLoj(kartaUdr);
                            kartaLojNowa.setKartaId(null);
                            kartaLojNowa.setKontoId(kontoLojObj.getKontoId());
                            kartaLojNowa.setCentrKartaId(null);
                            kartaLojNowa.store(false, dbRes, false);
                            // Only the last stored card is remembered. Its code is later copied
                            // onto the customer.
                            kartaLoj = kartaLojNowa;
                        }
                    }
                    /// Jeśli jest podana informacja o połączeniach kont - zapisuję
                    if(sklepStruct.hasField("PowKontLoj")) {
                        UdrTable listaPolUdr = sklepStruct.getFieldTableValue("PowKontLoj");
                        for(int idl=0; idl<listaPolUdr.getCount(); idl++) {
                            UdrStruct powKontLojUdr = (UdrStruct)listaPolUdr.getValue(idl);
                            /// Szukam tu prawdziwego identyfikatora STAREGO konta 
                            Integer staroKontoId = UdrFactory.getKeyIdAsInt(powKontLojUdr.getFieldObjectValue("StareKontoId"));
                            Pcm72PowKontLoj powKontLogObj = new Pcm72PowKontLoj(powKontLojUdr);
                            powKontLogObj.setNoweKontoId(kontoLojObj.getKontoId());
                            // The shop's old account id is translated into the central id through
                            // the shop–account link.
                            Pcm72SklepKontoLoj fSklepKontoObj = Pcm72SklepKontoLoj.wczytajWgId(dbRes, sklepId, staroKontoId, false);
                            if(fSklepKontoObj != null) {
                                powKontLogObj.setStareKontoId(fSklepKontoObj.getKontoId());                            
                                powKontLogObj.store(true, dbRes, false);
                            }
                            else {
                                /// Nie ma konta w naszym powiązaniu - odkładam zapis na później,
                                /// jak przyjdzie zapis odpowiadającego mu sklepu, to je połączę
                                powKontLogObj.setStareKontoId(staroKontoId);                            
                                // The old account is not linked yet. The join is kept in memory
                                // until the record of the matching shop arrives, and it is lost if
                                // this object is discarded before then.
                                zaleglePowKontLoj.add(powKontLogObj);
                            }
                        }
                    }
                }
                catch(ESqlDbException e) {
                    // An SQL error while creating the account is logged and does not stop the
                    // replication. The method then returns whatever account id was obtained before
                    // the error.
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
                }
            }
        }
        else {
            /// Mam KontoId - istnieje powiązanie ze sklepem i centralą, przepinam wszystkie kody kart lojalnościowych
            /// które nie mają swojego CentrKartaId
            if(!locPolaKontr.czyKodKarty()) {
                UdrTable listaKartUdr = sklepStruct.getFieldTableValue("KartaLoj");
                for(int idl=0; idl<listaKartUdr.getCount(); idl++) {
                    UdrStruct kartaUdr = (UdrStruct)listaKartUdr.getValue(idl);

                    Pcm72KartaLoj kartaLojSklep = new Pcm72KartaLoj(kartaUdr);
                    // Only cards that have no central counterpart are considered. A card is added
                    // only when no active card with the same code and validity range exists and
                    // the card has not been revoked.
                    if(kartaLojSklep.getCentrKartaId() == null) {
                        /// Nie ma karty i nie mam aktualnie karty o takiej nazwie
                        if(Pcm72KartaLoj.checkByKodKarty(dbRes, kartaLojSklep.getKodKarty(), kartaLojSklep.getWaznaOd(), kartaLojSklep.getWaznaDo(), true, false) == null) {
                            /// Karta nie jest unieważniona
                            if(kartaLojSklep.getUniewazniono() == null) {
                                /// Zapisuję kartę lojalnościową
                                kartaLojSklep.setKartaId(null);
                                kartaLojSklep.setKontoId(kontoLojKontoId);
                                kartaLojSklep.setCentrKartaId(null);
                                kartaLojSklep.store(false, dbRes, false);
                                zmiana = true;
                                kartaLoj = kartaLojSklep;
                            }
                        }
                    }
                }
            }
        }
        if(kartaLoj != null) {
            /// Mam zapisaną kartę lojalnościową - przepinam kod karty kontrahenta
            Pcm72Kontrahent kontrObj = Pcm72Kontrahent.wczytajById(dbRes, kontrId, false);
            if(kontrObj != null) {
                // The change flag is cleared before setting the card code so this store does not
                // mark the customer as changed and send it back out in the next replication round.
                kontrObj.clearChangeFlag(); /// Musi tu być, żeby nie powodować ponownej wysyłki
                kontrObj.setKodKarty(kartaLoj.getKodKarty());
                kontrObj.store(true, dbRes, false);
            }
        }        
        
        /// Unieważnienie kart lojalnościowych
        if(kontoLojKontoId != null &&  !locPolaKontr.czyKartaAktywna()) {
            try {
                /// Weź wszystkie karty
                UdrTable listaKartUdr = sklepStruct.getFieldTableValue("KartaLoj");
                for(int idl=0; idl<listaKartUdr.getCount(); idl++) {
                    UdrStruct kartaUdr = (UdrStruct)listaKartUdr.getValue(idl);
                    kartaLoj = new Pcm72KartaLoj(kartaUdr);
                    if(kartaLoj.getUniewazniono() != null) {
                        if(kartaLoj.getCentrKartaId() != null) {
                            /// Istnieje powiązanie
                            Pcm72KartaLoj obecnaKartaObj = Pcm72KartaLoj.wczytajWgId(dbRes, kartaLoj.getCentrKartaId(), false);
                            // A central card that has already been revoked keeps its original
                            // revocation value. Only the first revocation is copied.
                            if(obecnaKartaObj.getUniewazniono() == null) {
                                obecnaKartaObj.setUniewazniono(kartaLoj.getUniewazniono());
                                obecnaKartaObj.store(true, dbRes, false);
                                zmiana = true;
                            }
                        }
                        else {
                            /// Ta konkretnie karta nie ma powiązania - szukam po kodzie karty
                            Integer obecnaKartaId = Pcm72KartaLoj.checkByKodKarty(dbRes, kartaLoj.getKodKarty(), kartaLoj.getWaznaOd(), kartaLoj.getWaznaDo(), true, false);
                            if(obecnaKartaId != null) {
                                /// Mam kartę o takim numerze, aktywną w tym samym zakresie dat
                                Pcm72KartaLoj obecnaKartaObj = Pcm72KartaLoj.wczytajWgId(dbRes, obecnaKartaId, false);
                                if(obecnaKartaObj.getUniewazniono() == null) {
                                    obecnaKartaObj.setUniewazniono(kartaLoj.getUniewazniono());
                                    obecnaKartaObj.store(true, dbRes, false);
                                    zmiana = true;
                                }
                            }
                        }
                    }
                }
            }
            catch(ESqlDbException e) {
                locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
            }
        }  
        
        // The account is marked as changed once, after all card changes, and only if something was
        // actually modified.
        if(zmiana) {
            Pcm72KontoLoj.updateZmiana(dbRes, kontoLojKontoId, false);
        }
        return kontoLojKontoId;
    }
    
    /**
     * Ustala konto programu lojalnościowego w centrali dla konta ze sklepu;
     * w razie potrzeby zakłada nowe konto wraz z kartami.
     */
    private Integer powiazSklepKontoLoj(ISqlDbResource dbRes, Pcm72SklepKontoLoj sklepKontoLojObj, final int kontoLojCntrId, final ArrayList<Pcm72SklepKartaLoj> kartaLojList, Pcm72Sklep przezSklep, boolean tylkoSprawdzAleBezZapisywania) throws Exception {
        if(locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
            return null;        

        Integer kontoLojKontoId = null;
        /// KontoId
        Integer sklepKontoId = sklepKontoLojObj.getSklepKontoId();
        // An existing shop–account link takes priority over every other way of finding the
        // account.
        Pcm72SklepKontoLoj sklepKontoLojCentr = Pcm72SklepKontoLoj.wczytajWgId(dbRes, przezSklep.getSklepId(), sklepKontoId, false);
        if(sklepKontoLojCentr != null) kontoLojKontoId = sklepKontoLojCentr.getKontoId();
        // In check-only mode the method returns the result of the direct link lookup alone, and it
        // neither searches further nor writes anything.
        if(tylkoSprawdzAleBezZapisywania) {
            return kontoLojKontoId;
        }
        /// Jeśli nie ma, szukam po CentrKontoId
        if(kontoLojKontoId == null && kontoLojCntrId != -1) {
            /// Jest info o CentrKontoId
            Pcm72KontoLoj kontoLojObj = Pcm72KontoLoj.wczytajWgId(dbRes, kontoLojCntrId, false);
            if(kontoLojObj != null) kontoLojKontoId = kontoLojObj.getKontoId();            
        }
        
        /// Najpierw szukam powiązanie Kontrahent SKLEP - Kontrahent CENTR
        Integer sklepKontrId = sklepKontoLojObj.getSklepKontrId();
        Integer kontrId = Pcm72SklepKontrahent.checkBySklepKontrId(dbRes, przezSklep.getSklepId(), sklepKontrId, false);        
        // Without a customer link no account is linked, and null is returned even if a central
        // account was found above.
        if(kontrId == null) {
            /// Nie mam powiązania kontrahenta - nie zakładam jeszcze powiązania punktów
            return null;
        }
        
        // The card list may be null. In that case the search by card code is skipped.
        if(kontoLojKontoId == null && kartaLojList != null) {
            /// Nie udało się - szukam po kodzie karty
            for(int idx=0; idx<kartaLojList.size(); idx++) {
                String kodKarty = kartaLojList.get(idx).getKodKarty();
                // An active card is tried first, then any card with the same code. The first match
                // wins.
                Pcm72KontoLoj kartaLojCntr = Pcm72KontoLoj.checkByKodKarty(dbRes, kodKarty, kontrId, true, false);
                if(kartaLojCntr == null) kartaLojCntr = Pcm72KontoLoj.checkByKodKarty(dbRes, kodKarty, kontrId, false, false);
                if(kartaLojCntr != null) {
                    kontoLojKontoId = kartaLojCntr.getKontoId();
                    break;
                }
            }
        }
        /// Korzystam z tego, że można powiązać kartę lojalnościową z kontrahentem
        if(kontoLojKontoId == null)  {
            // A new account is created only when the card code is not replicated and the customer
            // has no active account.
            if(!locPolaKontr.czyKodKarty() && Pcm72KontoLoj.wczytajKontaDlaKontrId(dbRes, kontrId.intValue(), true, false).size() == 0) {
                /// Tworzę nowe konto
                /// Nie ma konta i nie ma powiązania dla kontrahenta
                try {
                    /// Załóż konto
                    Pcm72KontoLoj kontoLojNowe = new Pcm72KontoLoj(sklepKontoLojObj.asUdr());
                    kontoLojNowe.setKontoId(null);
                    kontoLojNowe.setKontrId(kontrId);
                    kontoLojNowe.setCentrKontoId(null);
                    kontoLojNowe.store(false, dbRes, false);

                    kontoLojKontoId = kontoLojNowe.getKontoId();
                    /// Zapisuję karty lojalnościowe
                    for(int idl=0; idl<kartaLojList.size(); idl++) {
                        /// Weź kartę
                        Pcm72KartaLoj kartaLojNowa = new Pcm72KartaLoj(kartaLojList.get(idl).asUdr());
                        kartaLojNowa.setKartaId(null);
                        kartaLojNowa.setKontoId(kontoLojNowe.getKontoId());
                        kartaLojNowa.setCentrKartaId(null);
                        kartaLojNowa.store(false, dbRes, false);
                    }
                }
                catch(ESqlDbException e) {
                    // An SQL error is logged and does not stop the replication. The account id may
                    // already be set if the account was stored before the failure.
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
                }
            }
        }
        
        return kontoLojKontoId;
    }
    
    /**
     * Ustala konto programu lojalnościowego w centrali dla konta przesłanego ze sklepu.
     * Jeśli konfiguracja na to pozwala, zakłada nowe konto wraz z kartami lojalnościowymi.
     */
    private Integer powiazCentralaNaModemachKontoLoj(ISqlDbResource dbRes, UdrStruct sWartStruct, Pcm72Sklep przezSklep) throws Exception {
        // Links are not created when the configuration forbids it.
        if(locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
            return null;
        
        Integer kontoLojKontoId = null;
        int kontoLojCntrId = -1;

        /// Pierwsza próba - jeśli udałoby się znaleźć Sklep_KontoLoj, to jest gotowe powiązanie
        Integer sklepKontoId = UdrFactory.getKeyIdAsInt(sWartStruct.getFieldObjectValue("KontoId"));
        // The first attempt uses the ready shop–account link. The central id sent with the record
        // is only a fallback.
        Pcm72SklepKontoLoj sklepKontoLojObj = Pcm72SklepKontoLoj.wczytajWgId(dbRes, przezSklep.getSklepId(), sklepKontoId, false);
        if(sklepKontoLojObj != null) kontoLojKontoId = sklepKontoLojObj.getKontoId();            

        if(kontoLojKontoId == null) {
            /// NIE udało się wprost - szukam dalej 
            /// Jeśli jest informacja o CentrKontoId - szukam po nim ID konta
            if(sWartStruct.hasField("CentrKontoId") && sWartStruct.getFieldObjectValue("CentrKontoId") != null) {
                kontoLojCntrId = UdrFactory.getKeyIdAsInt(sWartStruct.getFieldObjectValue("CentrKontoId"));
            }
            // -1 means that no central account id was sent.
            if(kontoLojCntrId != -1) {
                /// Jest informacja o centralnym ID - szukam takiego w bazie
                Pcm72KontoLoj kontoLojObj = Pcm72KontoLoj.wczytajWgId(dbRes, kontoLojCntrId, false);
                if(kontoLojObj != null) kontoLojKontoId = kontoLojObj.getKontoId();
            }    
        }
        
        /// Najpierw szukam powiązanie Kontrahent SKLEP - Kontrahent CENTR
        Integer sklepKontrId = UdrFactory.getKeyIdAsInt(sWartStruct.getFieldObjectValue("KontrId"));
        Integer kontrId = Pcm72SklepKontrahent.checkBySklepKontrId(dbRes, przezSklep.getSklepId(), sklepKontrId, false);        
        // Without a customer link no account is linked, and null is returned even if an account
        // was already found.
        if(kontrId == null) {
            /// Nie mam powiązania kontrahenta - nie zakładam jeszcze powiązania punktów
            return null;
        }
        
        /// Podstawowa technika po kodzie karty - jeśli dostałem info o tym, że istnieją karty i punkty
        String samoWarunki = "";
        // The search by card code is used only when the configuration enables linking by card
        // code.
        if(kontoLojKontoId == null && locKonfigCentr.czyPowiazanieSklepKontrPoKodKarty()) {
            /// Techniką główną jest szukanie po KodKarty
            UdrTable kartyLoj = sWartStruct.getFieldTableValue("KartaLoj");                        
            // A non-empty CentrKartaLoj list takes precedence over the shop's own KartaLoj list,
            // both for the search and for creating cards.
            if(sWartStruct.hasField("CentrKartaLoj") && sWartStruct.getFieldTableValue("CentrKartaLoj").getCount()>0) {
                kartyLoj = sWartStruct.getFieldTableValue("CentrKartaLoj");
            }
            for(int idx=0; idx<kartyLoj.getCount(); idx++) {
                UdrStruct kartaLojObj = (UdrStruct)kartyLoj.getValue(idx);
                String kodKarty = kartaLojObj.getFieldStringValue("KodKarty");
                // An active card is tried first, then any card with the same code. The first match
                // wins.
                Pcm72KontoLoj kartaLojCntr = Pcm72KontoLoj.checkByKodKarty(dbRes, kodKarty, kontrId, true, false);
                if(kartaLojCntr == null) kartaLojCntr = Pcm72KontoLoj.checkByKodKarty(dbRes, kodKarty, kontrId, false, false);
                if(kartaLojCntr != null) {
                    kontoLojKontoId = kartaLojCntr.getKontoId();
                    break;
                }
            }
        }
        /// Technika korzystająca z tego, że można założyć nowe konto
        if(kontoLojKontoId == null && locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe)  {
            /// Zakładam nowe konto wg tego, co było w replikacji
            Pcm72KartaLoj kartaLojNowa;
            try {
                /// Załóż konto
                Pcm72KontoLoj kontoLojNowe = new Pcm72KontoLoj(sWartStruct);
                kontoLojNowe.setKontoId(null);
                kontoLojNowe.setKontrId(kontrId);
                kontoLojNowe.setCentrKontoId(null);
                // The store with false inserts a new row. The generated id becomes the central
                // account id that is returned.
                kontoLojNowe.store(false, dbRes, false);

                kontoLojKontoId = kontoLojNowe.getKontoId();
                /// Zapisuję karty lojalnościowe
                {
                    UdrTable listaKartUdr = sWartStruct.getFieldTableValue("KartaLoj");
                    if(sWartStruct.hasField("CentrKartaLoj") && sWartStruct.getFieldTableValue("CentrKartaLoj").getCount()>0) {
                        listaKartUdr = sWartStruct.getFieldTableValue("CentrKartaLoj");
                    }
                    for(int idl=0; idl<listaKartUdr.getCount(); idl++) {
                        UdrStruct kartaUdr = (UdrStruct)listaKartUdr.getValue(idl);
                        /// Weź kartę
                        kartaLojNowa = new Pcm72KartaLoj(kartaUdr);
                        kartaLojNowa.setKartaId(null);
                        kartaLojNowa.setKontoId(kontoLojNowe.getKontoId());
                        kartaLojNowa.setCentrKartaId(null);
                        kartaLojNowa.store(false, dbRes, false);
                    }
                }
            }
            catch(ESqlDbException e) {
                // An SQL error is logged and does not stop the replication. The account id may
                // already be set if the account was stored before the failure.
                locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
            }
        }
        return kontoLojKontoId;
    }

	// zapisuje konta loj. ze sklepu razem z ich kartami i powiazaniami kont
	public void zapiszKontoLojZeSklepu(int sklepId, UdrTable kontoLojTab) throws Exception {
		ISqlDbResource tran =  locDb.getSingleResource();
		Pcm72SklepKontoLoj kontoLoj = null;
		try {
			tran.startTransaction();
			// All accounts are written in one transaction. A failure on any record rolls back the
			// whole table and rethrows with the shop and account ids of the last record touched.
			for (int i=0; i<kontoLojTab.getCount(); i++) {
				Integer centralaKontoId = null;
				// It is reset before parsing, so an error message never shows the ids of the
				// previous account.
				kontoLoj = null;
				UdrStruct kontoLojSt = (UdrStruct) kontoLojTab.getValue(i);
				kontoLoj = new Pcm72SklepKontoLoj(kontoLojSt);
				
				Integer sklepWgSklepuId = getIntFieldSafe(kontoLojSt, "SklepId");
				if ( (sklepWgSklepuId != null) && (locMapaSklepow != null)  ) { // jest sklep z ktorego replikujemy. Potrzebna translacja ID
					Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(sklepWgSklepuId); // SklepId z PCMa -> SklepId z sklepu
					// sklepId is overwritten on the parameter itself, so every later record in the
					// loop, and the card and link handling below, uses the translated central shop
					// id.
					sklepId = sklepWgSklepu.getSklepId();						  // SklepId z sklepu -> SklepId z centrali
					
					// With the goods-binding restriction turned on, no central account is linked,
					// and the account is stored with a null KontoId.
					if (getCCOgraniczenieWiazaniaTowarow() == false) {
						centralaKontoId = powiazCentralaNaModemachKontoLoj(tran, kontoLojSt, sklepWgSklepu);
					}
				} else { // replikacja CC
					centralaKontoId = powiazKontoLoj(tran, kontoLojSt);
				}
				
				kontoLoj.setKontoId(centralaKontoId);
				kontoLoj.setSklepId(sklepId); 						
				kontoLoj.setSklepKontrId(UdrFactory.getKeyIdAsInt(kontoLojSt.getFieldObjectValue("KontrId")));
				kontoLoj.setSklepKontoId(UdrFactory.getKeyIdAsInt(kontoLojSt.getFieldObjectValue("KontoId")));
				kontoLoj.store(true, tran, false);
				
				HashMap<Integer, String> mapaIdKartJakoKlucze = null;
				if (kontoLojSt.hasField("KartaLoj")) {
					mapaIdKartJakoKlucze = new HashMap<Integer, String>();
					ArrayList<Pcm72SklepKartaLoj> sklepKartaLojArr = Pcm72SklepKartaLoj.wczytajWgKontoId(
																			tran, sklepId, kontoLoj.getSklepKontoId(), false); 
					for (int kk=0; kk<sklepKartaLojArr.size(); kk++) {
						Pcm72SklepKartaLoj kartaLoj = sklepKartaLojArr.get(kk);
						mapaIdKartJakoKlucze.put(kartaLoj.getSklepKartaId(), "1");
					}
					UdrTable kartaLojTab = kontoLojSt.getFieldTableValue("KartaLoj"); 
					for (int j=0; j<kartaLojTab.getCount(); j++) {
						UdrStruct kartaLojSt = (UdrStruct) kartaLojTab.getValue(j);
						Pcm72SklepKartaLoj kartaLoj = new Pcm72SklepKartaLoj(kartaLojSt);
						kartaLoj.setSklepId(sklepId);						
						kartaLoj.setSklepKontoId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("KontoId")));
						kartaLoj.setSklepKartaId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("KartaId")));
						kartaLoj.store(true, tran, false);
						
						// Each card that came from the shop is taken out of the map, so the only
						// keys left are cards the shop no longer has.
						mapaIdKartJakoKlucze.remove(kartaLoj.getSklepKartaId());
					}
				}
				// Cards that were stored for this account before but are missing from the incoming
				// list get deleted. If the record has no KartaLoj field the map stays null, so
				// nothing is deleted; an empty KartaLoj table deletes every stored card.
				if (mapaIdKartJakoKlucze != null) {
					for (Integer id : mapaIdKartJakoKlucze.keySet()) 
						Pcm72SklepKartaLoj.usunWgId(tran, sklepId, id, false);	
				}
				
				HashMap<Integer, Pcm72SklepPowKontLoj> mapaIdpowiazanChJakoKlucze = null;				
				if (kontoLojSt.hasField("PowKontLoj")) {
					mapaIdpowiazanChJakoKlucze = Pcm72SklepPowKontLoj.wczytajDlaKontoId(tran, sklepId, kontoLoj.getSklepKontoId(), false);
					UdrTable powKontLojTab = kontoLojSt.getFieldTableValue("PowKontLoj");
					for (int j=0; j<powKontLojTab.getCount(); j++) {
						UdrStruct powKontLojSt = (UdrStruct) powKontLojTab.getValue(j);
						Pcm72SklepPowKontLoj powKontLoj = new Pcm72SklepPowKontLoj(powKontLojSt);
						powKontLoj.setSklepId(sklepId);						
						
						powKontLoj.setSklepNoweKontoId(UdrFactory.getKeyIdAsInt(powKontLojSt.getFieldObjectValue("NoweKontoId")));
						powKontLoj.setSklepStareKontoId(UdrFactory.getKeyIdAsInt(powKontLojSt.getFieldObjectValue("StareKontoId")));						
						
						Pcm72SklepKontoLoj powiaztyWszedzie = Pcm72SklepKontoLoj.wczytajWgId(tran,  powKontLoj.getSklepId() , powKontLoj.getSklepNoweKontoId(), false);
						Pcm72SklepKontoLoj staryWszedzie = Pcm72SklepKontoLoj.wczytajWgId(tran,  powKontLoj.getSklepId() , powKontLoj.getSklepStareKontoId(), false);
						// The link is stored only when both the new and the old account already
						// exist for this shop. Otherwise it is parked in zalegleSklepPowKontLoj,
						// because the other account may arrive later in this batch or in a later
						// call.
						if ( (powiaztyWszedzie != null) && (staryWszedzie != null) )  
							powKontLoj.store(true, tran, false);
						else
							zalegleSklepPowKontLoj.add(powKontLoj); // brak ktoregos z kont - odkladamy na pozniej
						// The map is keyed by relation type (RodzajPow). A link the shop still
						// sends is removed from it even when it was parked in
						// zalegleSklepPowKontLoj, so the stored copy is not deleted.
						mapaIdpowiazanChJakoKlucze.remove(powKontLoj.getRodzajPow());
					}
				}
				// Links of a type the shop did not resend are deleted. As with cards, a record
				// without PowKontLoj deletes nothing.
				if (mapaIdpowiazanChJakoKlucze != null) {
					for (Object spa : mapaIdpowiazanChJakoKlucze.keySet()) {
						Pcm72SklepPowKontLoj powKontLoj = mapaIdpowiazanChJakoKlucze.get(spa);
						Pcm72SklepPowKontLoj.usun(tran, sklepId, powKontLoj.getSklepNoweKontoId(), powKontLoj.getRodzajPow(), false);
					}
				}								
			}
			tran.commitTransaction();
		} catch (Throwable t) {
			tran.rollbackTransaction();			
			String msg = "[TKK1Db.zapiszKontoLojZeSklepu] ";
			if (kontoLoj!=null) {
				msg += " SklepId=" + kontoLoj.getSklepId();
				msg += " SklepKontoId=" + kontoLoj.getSklepKontoId(); 				
			}
			msg = msg + "\r\n" + t.getMessage();
			throw new Exception(msg, t);
		}
		finally {
			tran.release();
		}	        
	}
	
	public void zapiszDostawceZeSklepu(int sklepId, UdrTable sklepKontDostawcaArr) throws Exception {
		ISqlDbResource tran =  locDb.getSingleResource();
		try {
			tran.startTransaction();
			for (int i=0; i<sklepKontDostawcaArr.getCount(); i++) {
				UdrStruct sklepKontDostawcaSt = (UdrStruct) sklepKontDostawcaArr.getValue(i);
				Integer sklepKontrId = UdrFactory.getKeyIdAsInt(sklepKontDostawcaSt.getFieldObjectValue("KontrId"));				
				
				Integer sklepWgSklepuId = getIntFieldSafe(sklepKontDostawcaSt, "SklepId");
				if ( (sklepWgSklepuId != null) && (locMapaSklepow != null)  ) { // jest sklep z ktorego replikujemy. Potrzebna translacja ID
					Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(sklepWgSklepuId); // SklepId z PCMa -> SklepId z sklepu
					// As in zapiszKontoLojZeSklepu, the parameter is reassigned and stays
					// translated for the following records.
					sklepId = sklepWgSklepu.getSklepId();						  // SklepId z sklepu -> SklepId z centrali
				}		
				
				HashMap<Integer, String> mapaIdKartJakoKlucze = null;
				if (sklepKontDostawcaSt.hasField("KontrDostawca")) {
					mapaIdKartJakoKlucze = new HashMap<Integer, String>();
					UdrClosableIterator iterator = Pcm72SklepDost.wczytajDost(tran, sklepId, sklepKontrId, false);					
						
					while(iterator.next()) {
						UdrStruct kartaLojSt = iterator.getCurrentValue();						
						mapaIdKartJakoKlucze.put(kartaLojSt.getFieldIntegerValue("SklepTowId"), "1");
					}
					// The iterator is closed before the same transaction is used for the stores
					// below. It is not closed if next() throws.
					iterator.close();
					UdrTable kontrDostawcaTab = sklepKontDostawcaSt.getFieldTableValue("KontrDostawca"); 
					for (int j=0; j<kontrDostawcaTab.getCount(); j++) {
						UdrStruct kartaLojSt = (UdrStruct) kontrDostawcaTab.getValue(j);
						Pcm72SklepDost kartaLoj = new Pcm72SklepDost(kartaLojSt);
						kartaLoj.setSklepId(sklepId);											
						kartaLoj.setSklepKontrId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("KontrId")));
						kartaLoj.setSklepTowId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("TowId")));
						kartaLoj.store(true, tran, false);	
						mapaIdKartJakoKlucze.remove(Integer.valueOf(kartaLoj.getSklepTowId()));
					}
				}
				// Supplier-goods links that exist in the database but did not come with this
				// contractor are deleted, per contractor. When the KontrDostawca field is absent,
				// nothing is removed.
				if (mapaIdKartJakoKlucze != null) {
					for (Iterator<Integer> it = mapaIdKartJakoKlucze.keySet().iterator(); it.hasNext();)
						Pcm72SklepDost.usunDost(tran, sklepId, sklepKontrId, it.next(), false);	
				}				
			}
			tran.commitTransaction();
		} catch (Throwable t) {
			tran.rollbackTransaction();			
			throw new Exception(t.getMessage(), t);
		}
		finally {
			tran.release();
		}	
	}
	
		
	private Integer powiazSklepKontrahenta(ISqlDbResource tran, Pcm72SklepKontrahent sklepKontr, SklepKontrDaneCentralne centr, int modemID, Pcm72Sklep centrSklep, boolean czyNieUsuwacZIstniejacych) throws Exception {
		if (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return null;
		
		Integer centrKontrId = null;

		boolean czyAktywnyKontr = true; 		
		if (sklepKontr.getAktywny().intValue() == 0)
			czyAktywnyKontr = false;		
		
		Integer sklepKontrId = sklepKontr.getSklepKontrId(); // id sklepowe
		
		centrKontrId = Pcm72SklepKontrahent.checkBySklepKontrId(tran, centrSklep.getSklepId(), sklepKontrId, false);
		// In this mode only an existing shop-to-central mapping is returned. No matching or
		// creation happens.
		if (czyNieUsuwacZIstniejacych) 
			return centrKontrId;
		
		// The lookup order is: existing shop mapping, then the central id sent along, then the
		// substitute contractor when loyal-customer replication is restricted, then NIP, then card
		// code. The first hit wins.
		if ( (centrKontrId == null) && (centr.centrKontrId != -1) ) {
			centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, centr.centrKontrId, false);
		}												
		
		if ( (centrKontrId == null) && czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemID) ) {
			centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, locKonfigCentr.getReplikacjaStalychKlientowPod(), false);
		}
		
		// sprawdzamy z tym co przyszlo ze sklepu, a potem z zamapowanym KodKarty
		
		// 1. Sprawdzamy na podstawie przeslanego NIP'u czy mamy kontrahenta o tym nip'e
		String nip = "";
		if (centrKontrId == null) {				
			nip = sklepKontr.getNip();
			if (centr.centrNip.length() > 0) 
				nip = centr.centrNip;
			// Only the digits are used to decide whether a search happens. With the valid-NIP
			// option on, fewer than 10 digits skips the NIP search. The raw nip, not the
			// digits-only form, is passed to the lookup.
			String nipDoSzukania = nip.replaceAll("[^0-9]", ""); 
			if (locKonfigCentr.czyReplikacjaKontrTylkoPrawidlowyNIP() && nipDoSzukania.length() < 10 )
				nipDoSzukania = "";
			if (nipDoSzukania.length() > 0) 
				centrKontrId = Pcm72Kontrahent.checkByNIPJednoaktywny(tran, nip, false, false, null, czyAktywnyKontr); 
		}
								
		// 2. Sprawdzamy na podstawie KodKarty czy jest w centralce
		String kodKarty = "";
		if	( centrKontrId == null ) {
			if (locKonfigCentr.czyPowiazanieSklepKontrPoKodKarty() ) {
				// When central loyalty cards are known, they are tried in order and the single
				// card code is ignored. In that branch kodKarty stays "", so the check below
				// depends on nip alone.
				if (centr.centrKartyLoj.size() > 0) {
					for (int ck=0; ck<centr.centrKartyLoj.size(); ck++) {
						centrKontrId = Pcm72Kontrahent.checkByKodKartyJednoaktywny(tran, centr.centrKartyLoj.get(ck), false, false, null, czyAktywnyKontr);
						if (centrKontrId != null) {
							break;
						}
					}
				}
				else {
					kodKarty = sklepKontr.getKodKarty(); 
					if (centr.centrKodKarty.length() > 0) 
						kodKarty = centr.centrKodKarty;
					if (kodKarty.length() > 0) 
						centrKontrId = Pcm72Kontrahent.checkByKodKartyJednoaktywny(tran, kodKarty, false, false, null, czyAktywnyKontr);	
				}
			}
		}				

		// A contractor with neither a NIP nor a card code is never created; at most a match found
		// earlier is returned. Note that nip stays "" whenever an earlier step already found a
		// match.
		if ( (nip.length() == 0) && (kodKarty.length() == 0)  ) // nie zaimportujemy kontrahenta, ktory nie ma zadnego id
			return centrKontrId; 
					
		if ( (centrKontrId == null) && (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe) ) {		
			// jesli nie ma, to dodajemy z modemu
			try {
				Pcm72Kontrahent kontr = new Pcm72Kontrahent(sklepKontr.asUdr());				
				// The id is cleared so that store creates a new central row instead of reusing the
				// shop's id.
				kontr.setKontrId(null);
				if (centr.centrKodKarty.length() > 0) 
					kontr.setKodKarty(centr.centrKodKarty);
				if (centr.centrNazwa.length() > 0) 
					kontr.setNazwa(centr.centrNazwa);
				if (centr.centrNip.length() > 0) 
					kontr.setNip(centr.centrNip);
				if (centr.centrUlica.length() > 0) 
					kontr.setUlica(centr.centrUlica);
				if (centr.centrKod.length() > 0) 
					kontr.setKod(centr.centrKod);
				if (centr.centrMiasto.length() > 0) 
					kontr.setMiasto(centr.centrMiasto);					
				// For restricted loyal customers, personal data is wiped before the row is saved.
				if (czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemID))
					czyscOsoboweDaneStalegoKlienta(kontr);
				kontr.store(false, tran, false);
				centrKontrId = kontr.getKontrId();
			} catch (ESqlDbException e) {
				locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
			}
		}
		return centrKontrId;
	}

	/**
	 * This follows the same order as powiazSklepKontrahenta, but with the non-"Jednoaktywny"
	 * lookups and no activity filter. Central overrides come from the shop record itself.
	 */
	private Integer powiazCentralaNaModemachKontrahenta(ISqlDbResource tran, Pcm72SklepKontrahent sklepKontr, ArrayList<String> centrKartyLoj, Pcm72Sklep sklep) throws Exception {
		if (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return null;
		
		Integer centrKontrId = null;

		Integer sklepKontrId = sklepKontr.getKontrId();
		String kodKarty = sklepKontr.getKodKarty();
		String nazwa = sklepKontr.getNazwa();
		String ulica = sklepKontr.getUlica();
		String kod = sklepKontr.getKod(); 
		String miasto = sklepKontr.getMiasto(); 
		String nip = sklepKontr.getNip();
		
		centrKontrId = Pcm72SklepKontrahent.checkBySklepKontrId(tran, sklep.getSklepId(), sklepKontrId, false);

		if (centrKontrId == null) {
			int centrKontrIdZModema = -1; 
			if (sklepKontr.getCentrKontrId() != null)
				centrKontrIdZModema = sklepKontr.getCentrKontrId();
			if (centrKontrIdZModema != -1)
				centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, centrKontrIdZModema, false);			
		}											

		int modemId = 0;
		// modemId is 1 only when central loyalty cards were supplied; otherwise it is 0.
		if (centrKartyLoj != null && centrKartyLoj.size() > 0)
			modemId = 1;
		if ( (centrKontrId == null) && czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemId) ) {
			centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, locKonfigCentr.getReplikacjaStalychKlientowPod(), false);
		}
		
		// sprawdzamy z tym co przyszlo ze sklepu, a potem z zamapowanym KodKarty
		
		// 1. Sprawdzamy na podstawie przeslanego NIP'u czy mamy kontrahenta o tym nip'e
		String nipTemp = "";
		if (centrKontrId == null) {				
			nipTemp = sklepKontr.getNip();
			if (nip.length() > 0)
				nipTemp = nip;
			String nipTempDoSzukania = nipTemp.replaceAll("[^0-9]", "");
			if (locKonfigCentr.czyReplikacjaKontrTylkoPrawidlowyNIP() && nipTempDoSzukania.length() < 10)
				nipTempDoSzukania = "";
			if (nipTempDoSzukania.length() > 0)
				centrKontrId = Pcm72Kontrahent.checkByNIP(tran, nipTemp, false, false, null);		
		}
								
		// 2. Sprawdzamy na podstawie KodKarty czy jest w centralce
		String kodKartyTemp = "";
		if	( centrKontrId == null ) {
			if (locKonfigCentr.czyPowiazanieSklepKontrPoKodKarty() ) {
				// A non-null but empty list skips the card-code search entirely, unlike
				// powiazSklepKontrahenta, which falls back to the single code when its list is
				// empty.
				if (centrKartyLoj != null) {
					for (int ck=0; ck<centrKartyLoj.size(); ck++) {
						centrKontrId = Pcm72Kontrahent.checkByKodKarty(tran, centrKartyLoj.get(ck), false, false, null);
						if (centrKontrId != null)
							break;
					}
				}
				else {
					kodKartyTemp = sklepKontr.getKodKarty(); 
					if (kodKarty.length() > 0)
						kodKartyTemp = kodKarty;
					if (kodKartyTemp.length() > 0)
						centrKontrId = Pcm72Kontrahent.checkByKodKarty(tran, kodKartyTemp, false, false, null);	
				}
			}
		}				

		if ((nipTemp.length() == 0) && (kodKartyTemp.length() == 0))  // nie zaimportujemy kontrahenta, ktory nie ma zadnego id
			return centrKontrId;
					
		if ( (centrKontrId == null) && (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe) ) {		
			// jesli nie ma, to dodajemy z modemu
			try {
				Pcm72Kontrahent kontr = new Pcm72Kontrahent(sklepKontr.asUdr());				
				kontr.setKontrId(null);
				if (kodKarty.length() > 0)
					kontr.setKodKarty(kodKarty);
				if (nazwa.length() > 0)
					kontr.setNazwa(nazwa);
				if (nip.length() > 0)
					kontr.setNip(nip);
				if (ulica.length() > 0) 
					kontr.setUlica(ulica);
				if (kod.length() > 0)
					kontr.setKod(kod);
				if (miasto.length() > 0)
					kontr.setMiasto(miasto);					
				if (czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemId))
					czyscOsoboweDaneStalegoKlienta(kontr);
				kontr.store(false, tran, false);
				centrKontrId = kontr.getKontrId();
			} catch (ESqlDbException e) {
				locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
			}
		}
		return centrKontrId;
	}

    /**
     * Stores each counterparty and syncs its descriptions and suppliers. A child list is synced
     * only when the record carries that field: listed rows are stored, and rows already in the
     * database but not in the list are deleted. If the field is absent, existing rows are left
     * untouched.
     */
    public void zapiszSklepKontrahentZeSklepu(UdrTable sklepKontrs) throws Exception {
        ISqlDbResource sklepDb = locDb.getSingleResource();
        Pcm72Sklep sklep = null;
        Pcm72SklepKontrahent sklepKontr = null;
        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepKontrs.getCount(); r++) {
                // Cleared at the start of each row so the error message names only the row that
                // failed.
                sklepKontr = null;
                sklep = null;
                UdrStruct rec = (UdrStruct) sklepKontrs.getValue(r);
                Pcm72SklepKontrahent sklepKontrRec = new Pcm72SklepKontrahent(rec);
                sklepKontr = sklepKontrRec;
                // The store id in the record is mapped through the store map. The central id of
                // that store is then used for every write below.
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Pcm72Sklep lSklep = getSklepWgSklepu(sklepId);
                sklep = lSklep;
                // próbuję pozyskać wszystkie dane centralne karty
                SklepKontrDaneCentralne sklepKontrCentr = new SklepKontrDaneCentralne();
                if (!locCCBezDanychCentralnych) {
                    // Each field is read only when it is both present and non-null. An older
                    // record without these fields then behaves like one with empty central data.
                    if (rec.hasField("SklepCentrKodKarty") && rec.getFieldObjectValue("SklepCentrKodKarty") != null)
                        sklepKontrCentr.centrKodKarty = rec.getFieldStringValue("SklepCentrKodKarty");
                    if (rec.hasField("SklepCentrNazwa") && rec.getFieldObjectValue("SklepCentrNazwa") != null)
                        sklepKontrCentr.centrNazwa = rec.getFieldStringValue("SklepCentrNazwa");
                    if (rec.hasField("SklepCentrUlica") && rec.getFieldObjectValue("SklepCentrUlica") != null)
                        sklepKontrCentr.centrUlica = rec.getFieldStringValue("SklepCentrUlica");
                    if (rec.hasField("SklepCentrKod") && rec.getFieldObjectValue("SklepCentrKod") != null)
                        sklepKontrCentr.centrKod = rec.getFieldStringValue("SklepCentrKod");
                    if (rec.hasField("SklepCentrMiasto") && rec.getFieldObjectValue("SklepCentrMiasto") != null)
                        sklepKontrCentr.centrMiasto = rec.getFieldStringValue("SklepCentrMiasto");
                    if (rec.hasField("SklepCentrNip") && rec.getFieldObjectValue("SklepCentrNip") != null)
                        sklepKontrCentr.centrNip = rec.getFieldStringValue("SklepCentrNip");
                    if (rec.hasField("SklepCentrKontrId") && rec.getFieldObjectValue("SklepCentrKontrId") != null)
                        sklepKontrCentr.centrKontrId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepCentrKontrId"));
                    // Only a non-empty card list is read. Each entry contributes only its card
                    // code.
                    if (rec.hasField("CentrKartyLoj") && rec.getFieldTableValue("CentrKartyLoj").getCount() > 0) {
                        UdrTable kartyLoj = rec.getFieldTableValue("CentrKartyLoj");
                        for (int k = 0; k < kartyLoj.getCount(); k++) {

                            UdrStruct rLoj = (UdrStruct) kartyLoj.getValue(k);

                            sklepKontrCentr.centrKartyLoj.add(rLoj.getFieldStringValue("KodKarty"));
                        }
                    }
                }
                // Stays 0 when the record has no loyalty card flag or the flag is null.
                int czyKartaLoj = 0;
                if (rec.hasField("CzyKartaLoj") && rec.getFieldObjectValue("CzyKartaLoj") != null)
                    czyKartaLoj = rec.getFieldIntegerValue("CzyKartaLoj");

                // wiążę sklepKontrahenta z kontrahentem centralnym
                sklepKontrRec.setKontrId(
                        powiazSklepKontrahenta(sklepDb, sklepKontrRec,
                                sklepKontrCentr, czyKartaLoj, lSklep, getCCOgraniczenieWiazaniaTowarow()));
                // ustawiam id sklepu
                sklepKontrRec.setSklepId(lSklep.getSklepId());

                String kodKarty = "";
                int Dostawca = 0;
                int Producent = 0;
                if (rec.hasField("KodKarty"))
                    kodKarty = rec.getFieldStringValue("KodKarty");
                // Unlike the central fields, these two are read without a presence check. Every
                // incoming record must carry them.
                Dostawca = rec.getFieldIntegerValue("Dostawca");
                Producent = rec.getFieldIntegerValue("Producent");

                // When replication of regular customers is limited for this card and
                // supplier/producer combination, personal data is cleared before the record is
                // saved.
                if (czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, Dostawca, Producent, czyKartaLoj))
                    czyscOsoboweDaneStalegoKlienta(sklepKontrRec);

                // Stored before the child lists so that getSklepKontrId() below returns the id the
                // children belong to.
                sklepKontrRec.store(true, sklepDb, false);
                // usuwam historyczne opisy kontrahenta
                HashMap<Integer, String> sklepKontrOpis = null;
                // Existing description keys are collected first. Each key still present after the
                // incoming rows are stored was not sent and is deleted below. For example, if the
                // database holds keys 1, 2 and 3 and the record sends 1 and 3, then 2 is deleted.
                if (rec.hasField("SklepKontrOpis")) {
                    sklepKontrOpis = new HashMap<Integer, String>();
                    UdrClosableIterator opisIter = Pcm72SklepKontrOpis.wczytajOpisy(sklepDb, lSklep.getSklepId(),
                            sklepKontrRec.getSklepKontrId(), false);
                    while (opisIter.next()) {
                        UdrStruct opisRec = opisIter.getCurrentValue();
                        sklepKontrOpis.put(opisRec.getFieldIntegerValue("Znaczenie"), "1");
                    }
                    // The reader is closed before the same resource is used for writes. It is not
                    // closed if reading throws, and the rollback path then handles it.
                    opisIter.close();
                    // aktualizowane są opisy kontrahenta
                    UdrTable opisy = rec.getFieldTableValue("SklepKontrOpis");
                    for (int o = 0; o < opisy.getCount(); o++) {
                        UdrStruct opisRec = (UdrStruct) opisy.getValue(o);
                        Pcm72SklepKontrOpis sklepKontrOpisRec = new Pcm72SklepKontrOpis(opisRec);
                        sklepKontrOpisRec.setSklepId(lSklep.getSklepId());
                        sklepKontrOpisRec.store(true, sklepDb, false);
                        sklepKontrOpis.remove(sklepKontrOpisRec.getZnaczenie());
                    }
                }


                HashMap<Integer, String> dostawcy = null;
                // Same diff as for descriptions, keyed by store product id: suppliers not in the
                // incoming list are removed.
                if (rec.hasField("SklepDost")) {
                    dostawcy = new HashMap<Integer, String>();
                    UdrClosableIterator dostIter = Pcm72SklepDost.wczytajDost(sklepDb, lSklep.getSklepId(),
                            sklepKontrRec.getSklepKontrId(), false);
                    while (dostIter.next()) {
                        UdrStruct dostRec = dostIter.getCurrentValue();
                        dostawcy.put(dostRec.getFieldIntegerValue("SklepTowId"), "1");
                    }
                    dostIter.close();
                    // aktualizowani są dostawcy kontrahenta
                    UdrTable opisy = rec.getFieldTableValue("SklepDost");
                    for (int o = 0; o < opisy.getCount(); o++) {
                        UdrStruct opisRec = (UdrStruct) opisy.getValue(o);
                        Pcm72SklepDost sklepDost = new Pcm72SklepDost(opisRec);
                        sklepDost.setSklepId(lSklep.getSklepId());
                        sklepDost.store(true, sklepDb, false);
                        dostawcy.remove(sklepDost.getSklepTowId());
                    }
                }

                // Deletes run only after all incoming rows of both lists are stored.
                if (sklepKontrOpis != null) {
                    Iterator<Integer> it = sklepKontrOpis.keySet().iterator();
                    while (it.hasNext()) {
                        Integer znaczenie = it.next();
                        Pcm72SklepKontrOpis.usunOpis(sklepDb, lSklep.getSklepId(),
                                sklepKontrRec.getSklepKontrId(), znaczenie, false);
                    }
                }

                if (dostawcy != null) {
                    Iterator<Integer> it = dostawcy.keySet().iterator();
                    while (it.hasNext()) {
                        Integer sklepTowId = it.next();
                        Pcm72SklepDost.usunDost(sklepDb, lSklep.getSklepId(),
                                sklepKontrRec.getSklepKontrId(), sklepTowId, false);
                    }
                }

                // Records the last counterparty id seen for this store.
                zapiszLastSklepKontrId(sklepKontrRec.getSklepId(), sklepKontrRec.getSklepKontrId());
            }


            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            // The prefix names the method. Ids are appended only for the parts already set when
            // the failure happened.
            String msg = "[TKK1Db.zapiszSklepKontrahentZeSklepu] ";

            if (sklep != null)
                msg += " SklepId=" + sklep.getSklepId();
            if (sklepKontr != null)
                msg += " SklepKontrId=" + sklepKontr.getSklepKontrId();
            msg += "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Syncs registration numbers per counterparty, and for each number its cards. Nothing is done
     * when the table is missing from the database.
     */
    public void zapiszSklepNrRejZeSklepu(UdrTable sklepNrRejU) throws Exception {
        if (!Pcm72SklepNrRej.isExistsTable())
            return;
        ISqlDbResource sklepDb = locDb.getSingleResource();
        Pcm72Sklep sklep = null;
        Pcm72SklepNrRej sklepNrRej = null;
        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepNrRejU.getCount(); r++) {
                UdrStruct rec = (UdrStruct) sklepNrRejU.getValue(r);
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Pcm72Sklep lSklep = getSklepWgSklepu(sklepId);
                sklep = lSklep;
                Integer sklepKontrId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepKontrId"));
                // Existing numbers are keyed by getIdAsHash(). Each key left after the incoming
                // rows are stored is deleted, together with its cards.
                HashMap<String, Pcm72SklepNrRej> records = Pcm72SklepNrRej.wczytajDlaKontrahenta(
                        sklepDb, lSklep.getSklepId(), sklepKontrId, false);
                // rekordy sklepNrRej mogły zmienić się dla kontrahenta
                UdrTable sklepNrRejT = rec.getFieldTableValue("SklepNrRej");
                for (int rr = 0; rr < sklepNrRejT.getCount(); rr++) {
                    sklepNrRej = null;
                    // This clears the store reference, so a failure inside this loop reports no
                    // store id even though lSklep is known.
                    sklep = null;
                    UdrStruct rLoj = (UdrStruct) sklepNrRejT.getValue(rr);
                    Pcm72SklepNrRej sklepNrRejRec = new Pcm72SklepNrRej(rLoj);
                    sklepNrRej = sklepNrRejRec;
                    sklepNrRejRec.setSklepId(lSklep.getSklepId());
                    sklepNrRejRec.store(true, sklepDb, false);
                    records.remove(sklepNrRejRec.getIdAsHash());
                    // SklepNrRejKarta
                    HashMap<String, Pcm72SklepNrRejKarta> recordsNrRejKarta = null;
                    // Cards are synced only when the number carries the field. The existing set is
                    // loaded for the whole counterparty, not just this number. Because of that,
                    // cards under a number appearing later in the same batch can be deleted when
                    // this number is processed and then stored again afterward.
                    if (rLoj.hasField("SklepNrRejKarta")) {
                        // rekordy sklepNrRejKarta mogły zmienić się dla kontrahenta
                        recordsNrRejKarta = Pcm72SklepNrRejKarta.wczytajDlaKontrahenta(
                                sklepDb, sklepNrRejRec.getSklepId(), sklepNrRejRec.getSklepKontrId(), false);
                        UdrTable sklepNrRejKartaT = rLoj.getFieldTableValue("SklepNrRejKarta");
                        for (int rrr = 0; rrr < sklepNrRejKartaT.getCount(); rrr++) {
                            UdrStruct rNrRejKarta = (UdrStruct) sklepNrRejKartaT.getValue(rrr);
                            Pcm72SklepNrRejKarta sklepNrRejKartaRec = new Pcm72SklepNrRejKarta(rNrRejKarta);
                            sklepNrRejKartaRec.setSklepId(sklepNrRejRec.getSklepId());
                            sklepNrRejKartaRec.store(true, sklepDb, false);
                            recordsNrRejKarta.remove(sklepNrRejKartaRec.getIdAsHash());
                        }
                    }
                    // usuwam teraz te rekordy, które nie przyszły w
                    // paczce - są to te, które pozostały w mapie
                    if (recordsNrRejKarta != null) {
                        Iterator<String> it = recordsNrRejKarta.keySet().iterator();
                        while (it.hasNext()) {
                            String rKey = it.next();
                            Pcm72SklepNrRejKarta rRej = recordsNrRejKarta.get(rKey);
                            Pcm72SklepNrRejKarta.usun(sklepDb, rRej.getSklepId(), rRej.getSklepKontrId(), rRej.getNrFormat(),
                                    rRej.getSklepKartaId(), false);
                        }
                    }
                }
                // usuwam teraz te rekordy, które nie przyszły w
                // paczce - są to te, które pozostały w mapie
                Iterator<String> it = records.keySet().iterator();
                while (it.hasNext()) {
                    String rKey = it.next();
                    Pcm72SklepNrRej rRej = records.get(rKey);
                    //SklepNrRejKarta
                    Pcm72SklepNrRejKarta.usunDlaNrRej(sklepDb, rRej.getSklepId(),
                            rRej.getSklepKontrId(), rRej.getNrFormat(), false);
                    //SklepNrRej
                    Pcm72SklepNrRej.usunNrRej(sklepDb, rRej.getSklepId(),
                            rRej.getSklepKontrId(), rRej.getNrFormat(), false);
                }
            }
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            // This prefix names the counterparty method, not this one.
            String msg = "[TKK1Db.zapiszSklepKontrahentZeSklepu] ";

            if (sklep != null)
                msg += " SklepId=" + sklep.getSklepId();
            if (sklepNrRej != null) {
                msg += " SklepKontrId=" + sklepNrRej.getSklepKontrId();
                msg += " NrFormat=" + sklepNrRej.getNrFormat();
            }
            msg += "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Stores loyalty accounts, links each to a central account, and syncs its cards and account
     * links.
     */
    public void zapiszSklepKontoLojZeSklepu(UdrTable sklepKontoLojT) throws Exception {
        ISqlDbResource sklepDb = locDb.getSingleResource();

        Pcm72SklepKontoLoj sklepKontoLoj = null;
        Pcm72Sklep sklep = null;
        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepKontoLojT.getCount(); r++) {
                sklepKontoLoj = null;
                UdrStruct rec = (UdrStruct) sklepKontoLojT.getValue(r);
                Pcm72SklepKontoLoj sklepKontoLojRec = new Pcm72SklepKontoLoj(rec);
                sklepKontoLoj = sklepKontoLojRec;
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Pcm72Sklep lSklep = getSklepWgSklepu(sklepId);
                sklep = lSklep;
                int centrKontoId = -1;

                ArrayList<Pcm72SklepKartaLoj> sklepKartaLojaArray = null;
                UdrTable sklepLojT = null;
                // The store's card list is the default source of cards for linking. A non-empty
                // central card list overrides it unless central data is disabled.
                if (rec.hasField("SklepKartaLoj"))
                    sklepLojT = rec.getFieldTableValue("SklepKartaLoj");

                if (!locCCBezDanychCentralnych) {
                    if (rec.hasField("SklepCentrKontoId") && rec.getFieldObjectValue("SklepCentrKontoId") != null)
                        centrKontoId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepCentrKontoId"));
                    if (rec.hasField("CentrKartaLoj") && rec.getFieldTableValue("CentrKartaLoj").getCount() > 0)
                        sklepLojT = rec.getFieldTableValue("CentrKartaLoj");
                }

                if (sklepLojT != null) {
                    sklepKartaLojaArray = new ArrayList<Pcm72SklepKartaLoj>();
                    for (int c = 0; c < sklepLojT.getCount(); c++) {
                        UdrStruct rCentr = (UdrStruct) sklepLojT.getValue(c);
                        Pcm72SklepKartaLoj sklepKartaLoj = new Pcm72SklepKartaLoj(rCentr);
                        sklepKartaLojaArray.add(sklepKartaLoj);
                    }
                }

                // Linking happens before store() so the saved record carries the resolved central
                // account id.
                sklepKontoLojRec.setKontoId(powiazSklepKontoLoj(sklepDb, sklepKontoLojRec,
                        centrKontoId, sklepKartaLojaArray, lSklep, getCCOgraniczenieWiazaniaTowarow()));
                // ustawiam id sklepu
                sklepKontoLojRec.setSklepId(lSklep.getSklepId());
                sklepKontoLojRec.store(true, sklepDb, false);

                // Same diff as elsewhere: cards stored for this account but absent from the
                // incoming list are deleted by id.
                HashMap<Integer, String> sklepKartaLoj = null;
                if (rec.hasField("SklepKartaLoj")) {
                    sklepKartaLoj = new HashMap<Integer, String>();
                    ArrayList<Pcm72SklepKartaLoj> sklepKartaLojRecs = Pcm72SklepKartaLoj.wczytajWgKontoId(sklepDb,
                            lSklep.getSklepId(), sklepKontoLojRec.getSklepKontoId(), false);
                    for (int kl = 0; kl < sklepKartaLojRecs.size(); kl++) {
                        sklepKartaLoj.put(sklepKartaLojRecs.get(kl).getSklepKartaId(), "1");
                    }

                    UdrTable kartyLoj = rec.getFieldTableValue("SklepKartaLoj");
                    for (int o = 0; o < kartyLoj.getCount(); o++) {
                        UdrStruct kartaRec = (UdrStruct) kartyLoj.getValue(o);
                        Pcm72SklepKartaLoj sklepKartaLojRec = new Pcm72SklepKartaLoj(kartaRec);
                        sklepKartaLojRec.setSklepId(lSklep.getSklepId());
                        sklepKartaLojRec.store(true, sklepDb, false);
                        sklepKartaLoj.remove(sklepKartaLojRec.getSklepKartaId());
                    }
                }

                if (sklepKartaLoj != null) {
                    Iterator<Integer> it = sklepKartaLoj.keySet().iterator();
                    while (it.hasNext()) {
                        Integer sklepKartaId = it.next();
                        Pcm72SklepKartaLoj.usunWgId(sklepDb, lSklep.getSklepId(),
                                sklepKartaId, false);
                    }
                }
                HashMap<Integer, Pcm72SklepPowKontLoj> sklepPowKontLoj = null;
                // Existing links are keyed by link type. Each type not sent again is deleted after
                // the loop.
                if (rec.hasField("SklepPowKontLoj")) {
                    sklepPowKontLoj = Pcm72SklepPowKontLoj.wczytajDlaKontoId(sklepDb,
                            lSklep.getSklepId(), sklepKontoLojRec.getSklepKontoId(), false);
                    UdrTable powTable = rec.getFieldTableValue("SklepPowKontLoj");
                    for (int o = 0; o < powTable.getCount(); o++) {
                        UdrStruct powRec = (UdrStruct) powTable.getValue(o);
                        Pcm72SklepPowKontLoj sklepPowKont = new Pcm72SklepPowKontLoj(powRec);
                        sklepPowKont.setSklepId(lSklep.getSklepId());
                        // oba konta muszą już istnieć, inaczej powiązanie czeka na później
                        if (Pcm72SklepKontoLoj.wczytajWgId(sklepDb, sklepPowKont.getSklepId(), sklepPowKont.getSklepNoweKontoId(), false) != null
                                && Pcm72SklepKontoLoj.wczytajWgId(sklepDb, sklepPowKont.getSklepId(), sklepPowKont.getSklepStareKontoId(), false) != null)
                            sklepPowKont.store(true, sklepDb, false);
                        else
                            zalegleSklepPowKontLoj.add(sklepPowKont);
                        // The key is removed even when the link is deferred, so a deferred link is
                        // not deleted as missing.
                        sklepPowKontLoj.remove(sklepPowKont.getRodzajPow());
                    }
                }

                if (sklepPowKontLoj != null) {
                    Iterator<Integer> it = sklepPowKontLoj.keySet().iterator();
                    while (it.hasNext()) {
                        Integer rodzaj = it.next();
                        Pcm72SklepPowKontLoj sklepPowKontLojRec = sklepPowKontLoj.get(rodzaj);
                        // Deleted by store, new account id and type, which are taken from the
                        // existing row.
                        Pcm72SklepPowKontLoj.usun(sklepDb, lSklep.getSklepId(),
                                sklepPowKontLojRec.getSklepNoweKontoId(), sklepPowKontLojRec.getRodzajPow(), false);
                    }
                }

                // Records the last loyalty account id seen for this store.
                zapiszLastSklepKontoId(sklepKontoLojRec.getSklepId(), sklepKontoLojRec.getSklepKontoId());
            }
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            String msg = "[TKK1Db.zapiszSklepKontoLojZeSklepu] ";
            // The account ids are preferred. The store id alone is reported only when the failure
            // came before the account record was built.
            if (sklepKontoLoj != null) {
                msg += " SklepId=" + sklepKontoLoj.getSklepId();
                msg += " SklepKontoId=" + sklepKontoLoj.getSklepKontoId();
            } else if (sklep != null)
                msg += " SklepId=" + sklep.getSklepId();
            msg += "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Syncs only the supplier lists of counterparties, using the same diff as in the counterparty
     * method. Records without the field are skipped.
     */
    public void zapiszSklepDostawcaZeSklepu(UdrTable sklepDostarcyT) throws Exception {
        ISqlDbResource sklepDb = locDb.getSingleResource();

        try {
            sklepDb.startTransaction();
            for (int r = 0; r < sklepDostarcyT.getCount(); r++) {
                UdrStruct rec = (UdrStruct) sklepDostarcyT.getValue(r);
                Integer sklepId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepId"));
                Integer sklepKontrId = UdrFactory.getKeyIdAsInt(rec.getFieldObjectValue("SklepKontrId"));
                Pcm72Sklep sklep = getSklepWgSklepu(sklepId);
                HashMap<Integer, String> dostawcy = null;
                if (rec.hasField("SklepDost")) {
                    dostawcy = new HashMap<Integer, String>();
                    UdrClosableIterator dostIter = Pcm72SklepDost.wczytajDost(sklepDb, sklep.getSklepId(),
                            sklepKontrId, false);
                    while (dostIter.next()) {
                        UdrStruct dostRec = dostIter.getCurrentValue();
                        dostawcy.put(dostRec.getFieldIntegerValue("SklepTowId"), "1");
                    }
                    dostIter.close();
                    // aktualizowani są dostawcy kontrahenta
                    UdrTable opisy = rec.getFieldTableValue("SklepDost");
                    for (int o = 0; o < opisy.getCount(); o++) {
                        UdrStruct opisRec = (UdrStruct) opisy.getValue(o);
                        Pcm72SklepDost sklepDost = new Pcm72SklepDost(opisRec);
                        sklepDost.setSklepId(sklep.getSklepId());
                        sklepDost.store(true, sklepDb, false);
                        dostawcy.remove(sklepDost.getSklepTowId());
                    }
                }
                if (dostawcy != null) {
                    Iterator<Integer> it = dostawcy.keySet().iterator();
                    while (it.hasNext()) {
                        Integer sklepTowId = it.next();
                        Pcm72SklepDost.usunDost(sklepDb, sklep.getSklepId(),
                                sklepKontrId, sklepTowId, false);
                    }
                }
            }
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            sklepDb.rollbackTransaction();
            // The error message carries no store or counterparty ids.
            throw new Exception(e.getMessage(), e);
        } finally {
            sklepDb.release();
        }
    }

    /**
     * Stores one article in its own short transaction. sklepIdW is used as the store id unless the
     * record carries SklepId and the store map is loaded, in which case the mapped central store
     * id replaces it.
     */
    public void zapiszArtykulZeSklepu(int sklepIdW, UdrStruct artRow) throws Exception {
        ISqlDbResource sklepDb = null;
        try {
            sklepDb = locDb.getSingleResource();
            Pcm72SklepArtykul sklepArt = new Pcm72SklepArtykul(artRow);
            Integer sklepId = getIntFieldSafe(artRow, "SklepId");
            if (sklepId != null && locMapaSklepow != null) {
                Pcm72Sklep sklep = getSklepWgSklepu(sklepId);
                sklepIdW = sklep.getSklepId();
            }
            sklepArt.setSklepId(sklepIdW);
            sklepArt.setSklepArtId(UdrFactory.getKeyIdAsInt(artRow.getFieldObjectValue("ArtId")));
            // Handled only when the database has the main product column and the record sends a
            // non-null main product.
            if (Pcm72SklepArtykul.czyJestGlownySklepTowId() && artRow.hasField("GlownyTowId")
                    && artRow.getFieldObjectValue("GlownyTowId") != null) {
                int glownyTowId = UdrFactory.getKeyIdAsInt(artRow.getFieldObjectValue("GlownyTowId"));
                sklepArt.setGlownySklepTowId(glownyTowId);
                // czy istnieje w znanych sklepie towarach taki towar
                if (!Pcm72SklepTowar.isRecordSklepTowId(sklepDb, sklepArt.getSklepId(), glownyTowId, false)) {
                    // The copy is taken while the main product id is still set, before it is
                    // cleared below. The copy keeps the id so the article can be written again
                    // once the product exists.
                    zalegleArtykuly.add(sklepArt.duplicate());
                    // brak towaru - zapisuję artykuł bez towaru głównego
                    sklepArt.setGlownySklepTowId(null);
                }
            }

            sklepDb.startTransaction();
            sklepArt.store(true, sklepDb, false);
            sklepDb.commitTransaction();
        } catch (Throwable e) {
            // If getSingleResource() itself threw, sklepDb is still null at this point and in the
            // finally block.
            sklepDb.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            sklepDb.release();
        }
    }

    public void zapiszSklepArtykulZeSklepu(UdrStruct obiekt) throws Exception {
        Pcm72SklepArtykul sklepArt = new Pcm72SklepArtykul(obiekt);
        // The shop id sent by the shop is replaced with the local shop id before storing.
        sklepArt.setSklepId(getSklepWgSklepu(UdrFactory.getKeyIdAsInt(obiekt.getFieldObjectValue("SklepId")))
                .getSklepId());

        ISqlDbResource res = locDb.getSingleResource();
        try {
            res.startTransaction();
            sklepArt.store(true, res, false);
            res.commitTransaction();
        } catch (Throwable err) {
            res.rollbackTransaction();
            throw new Exception(err.getMessage(), err);
        } finally {
            res.release();
        }
    }

    public void zapiszAsortymentZeSklepu(UdrStruct obiekt) throws ESqlDbException {
        ISqlDbResource res = null;
        try {
            res = locDb.getSingleResource();
            Integer asId = null;
            // Matches by name, so a store of an existing name updates that row and does not add a
            // duplicate. When there is no match, the id is cleared and store creates a new row.
            asId = Pcm72Asort.checkByNazwa(res, obiekt.getFieldStringValue("Nazwa"), false);
            Pcm72Asort as = new Pcm72Asort(obiekt);
            if (asId != null) {
                as.setAsId(asId);
            } else {
                as.setAsId(null);
            }
            as.store(true, res, false);
            String rodzicNazwa = obiekt.getFieldStringValue("RodzicAsNazwa");
            if (rodzicNazwa != null && rodzicNazwa.length() > 0) {
                try {
                    Integer rodzicId = Pcm72Asort.checkByNazwa(res, rodzicNazwa, false);
                    if (rodzicId != null) {
                        // Links a child to its parent with a resource row: the child's id, table
                        // 1052, type TREE_PARENT, and the parent id as a decimal string in the
                        // path.
                        Pcm72Zasob zas = new Pcm72Zasob();
                        zas.setId(as.getAsId());
                        zas.setSciezka(Integer.toString(rodzicId));
                        zas.setTabela(1052);
                        zas.setTyp("TREE_PARENT");
                        zas.store(true, res, false);
                    } else {
                        // parent not stored yet; resolved later in zapiszZalegleDrzewkoAsortymentowZeSklepu
                        locMapDrzewkoAs.put(as.getAsId(), rodzicNazwa);
                    }
                } catch (Throwable ex) {
                    // A failed parent lookup or link is only printed. The assortment row stored
                    // above is kept, and the method returns normally.
                    ex.printStackTrace();
                }
            } else {
                // An empty or null parent name removes any earlier parent link, so the assortment
                // becomes a root.
                Pcm72Zasob.delete(res, 1052, as.getAsId(), "TREE_PARENT", false);
            }
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (res != null) {
                res.release();
            }
        }
    }

    /**
     * Second pass over assortments whose parent name had no match when they were stored. Call it
     * only after every assortment is stored, so those parents can now be found by name. Parents
     * that still have no match are skipped and stay in the map.
     */
    public void zapiszZalegleDrzewkoAsortymentowZeSklepu() throws ESqlDbException {
        ISqlDbResource res = null;
        try {
            res = locDb.getSingleResource();
            // The map is only read here and never cleared, so a repeated call stores the same
            // parent links again.
            Iterator<Integer> iter = locMapDrzewkoAs.keySet().iterator();
            while (iter.hasNext()) {
                Integer asortId = iter.next();
                String rodzicNazwa = locMapDrzewkoAs.get(asortId);
                if (rodzicNazwa != null && rodzicNazwa.length() > 0) {
                    try {
                        Integer rodzicId = Pcm72Asort.checkByNazwa(res, rodzicNazwa, false);
                        if (rodzicId != null) {
                            Pcm72Zasob zas = new Pcm72Zasob();
                            zas.setId(asortId);
                            zas.setSciezka(Integer.toString(rodzicId));
                            zas.setTabela(1052);
                            zas.setTyp("TREE_PARENT");
                            zas.store(true, res, false);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Pcm72Zasob.delete(res, 1052, asortId, "TREE_PARENT", false);
                }
            }
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (res != null) {
                res.release();
            }
        }
    }

    /**
     * Stores every queued batch settlement on one resource. Each store has its own catch, so one
     * failed row is printed and the loop moves on to the next. The list is not cleared.
     */
    public void zapiszZalegleRozliczeniaPartiiZeSklepu() throws ESqlDbException {
        ISqlDbResource res = null;
        try {
            res = locDb.getSingleResource();
            for (int i = 0; i < locListaRozlPartii.size(); i++) {
                Pcm72SklepRozliczeniePartii rozlPartii = locListaRozlPartii.get(i);
                try {
                    rozlPartii.store(true, res, false);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (res != null) {
                res.release();
            }
        }
    }

    /**
     * Writes a change record only while a session id is set. With no session it does nothing.
     */
    private void zapiszMonitoringPowiazanieTow(ISqlDbResource res, Pcm72Zmiana zmiana, Integer sklepArtDokId, Integer sklepId) throws ESqlDbException {
        if (locSesjaId != null) {
            zmiana.setAkcja(Pcm72Zmiana.ZmianaAkcja.SklepTowarZalPowiazania.getZmianaType());
            zmiana.setTabela(Pcm72Zmiana.ZmianaTabela.SklepTowar.getZmianaType());
            zmiana.setTabId(sklepArtDokId);
            zmiana.setSklepId(sklepId);
            // The change time is the current time at the point of the call.
            zmiana.setCzas(TDateTimeFactory.createDateTime());
            zmiana.setSesjaId(locSesjaId);
            zmiana.store(true, res, false);
        }
    }

    /**
     * Working record for one extra code. DoUsuniecia, despite its name, is not what marks codes
     * for storing; membership in the kodyDoUsuniecia list is.
     */
    private class TLocKodRec {
        Pcm72KodDod Kod = null;
        boolean CzyGlowny = false;
        int TowId = -1;
        int CentrTowId = -1;
        boolean DoUsuniecia = false;
        boolean CzyWyslanyNaKasy = false;
    }

    /**
     * Wiaze towar przyslany ze sklepu z towarem w centrali (lub zaklada nowy).
     * Zwraca TowId towaru w centrali albo null, gdy nie powiazano.
     */
    private Integer powiazTowar(ISqlDbResource db,
                                int sklepId,
                                UdrStruct dane)
            throws Exception {
        // True when the shop sent a CentrTowId that does not exist centrally. The goods are then
        // created under that id, even when configuration would not create new goods.
        boolean nowyZCentrali = false;
        //czy w ogole powiazywac towary
        if (locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc) {
            // NieTworzyc turns matching off entirely, so null is returned without any lookup or
            // write.
            return null;
        }
        Integer towId = null;
        Pcm72Zmiana zm = null;
        //dane istniejacego towaru w centrali
        String nowySkrot = "";
        String nowyKod = "";
        ArrayList<TLocKodRec> kodyDoUsuniecia = new ArrayList<TLocKodRec>();
        ArrayList<TLocKodRec> kodyIstniejace = new ArrayList<TLocKodRec>();

        //towId w centrali przekazany ze sklepu
        int locCentralnyTowId = -1;
        // -1 means the shop did not send a central id. The later code-completion rule depends on
        // this sentinel.
        if (dane.hasField("CentrTowId") &&
                dane.getFieldObjectValue("CentrTowId") != null) {
            locCentralnyTowId = UdrFactory.getKeyIdAsInt(dane.getFieldObjectValue("CentrTowId"));
        }
        //towId po stronie sklepu
        Integer sklTowId = UdrFactory.getKeyIdAsInt(dane.getFieldObjectValue("TowId"));

        //jesli towaru o tym towId nie ma w centrali, zostanie zalozony z tym towId
        if (locCentralnyTowId != -1) {
            // Lookups run in fixed priority: CentrTowId, CKU, existing shop binding, Indeks1,
            // codes, name. Each later step runs only while towId is still null.
            towId = Pcm72Towar.checkByTowId(db, locCentralnyTowId, false);
            if (towId == null) {
                towId = locCentralnyTowId;
                nowyZCentrali = true;
                zm = new Pcm72Zmiana();
                // Monitoring text has the form "<towId>;<letter><key>". O marks a central id, U
                // CKU, I Indeks1, K code, Z name and N new goods. For example, "57;O57" records
                // goods created under id 57.
                zm.setTekst(Integer.toString(towId.intValue()) + ";O" + Integer.toString(locCentralnyTowId));
            }
        }

        //szukanie po CKU
        if (towId == null) {
            if (dane.hasField("CKU") &&
                    dane.getFieldObjectValue("CKU") != null
                    && dane.getFieldStringValue("CKU").length() > 0) {
                towId = Pcm72Towar.checkByCKU(db, dane.getFieldStringValue("CKU"), false, false);
                if (towId != null) {
                    zm = new Pcm72Zmiana();
                    zm.setTekst(Integer.toString(towId.intValue()) + ";U" + dane.getFieldStringValue("CKU"));
                }
            }
        }

        //szukanie w istniejacych powiazaniach towarow sklepu
        if (towId == null) {
            // A match through an existing shop-goods binding sets no zm, so nothing is written to
            // monitoring for this path.
            Pcm72SklepTowar st = Pcm72SklepTowar.wczytaj(db, sklepId, sklTowId, false);
            if (st != null && st.getTowId() != null) {
                towId = st.getTowId();
            }
        }

        //pole do filtrowanie po nazwie, kodzie i indeksie  zeby filtrowalo tylko po
        //towarach ze wspolnego sklepu
        Integer filtrSklepId = null;
        // When goods are not matched across all shops, the Indeks1, code and name searches are
        // limited to the current shop's goods.
        if (!locKonfigCentr.czyPowiazaniaTowZJednym()) {
            filtrSklepId = locSklep.getSklepId();
        }

        if (towId == null) {
            //czy szukac po Indeks1?
            if (locKonfigCentr.czyPowiazaniaTowPoIndeks1() &&
                    dane.hasField("Indeks1") &&
                    dane.getFieldObjectValue("Indeks1") != null
                    && dane.getFieldStringValue("Indeks1").length() > 0) {
                towId = Pcm72Towar.checkByIndeks1(db, dane.getFieldStringValue("Indeks1"), false, false, filtrSklepId);
                if (towId != null) {
                    zm = new Pcm72Zmiana();
                    zm.setTekst(Integer.toString(towId.intValue()) + ";I" + dane.getFieldStringValue("Indeks1"));
                }
            }
        }

        //szukanie po kodzie (i kodach dodatkowych)
        if (towId == null) {
            // Only codes the configuration treats as replicated are searched: the main code first,
            // then each extra code in the order received.
            ArrayList<String> kodyReplikowane = new ArrayList<String>();
            String kod = dane.getFieldStringValue("Kod");
            Integer CKG = null;
            if (dane.hasField("KodGlownyCentralny") &&
                    dane.getFieldObjectValue("KodGlownyCentralny") != null) {
                CKG = dane.getFieldIntegerValue("KodGlownyCentralny");
            }
            if (locKonfigCentr.czyKodReplikowany(kod, CKG)) {
                kodyReplikowane.add(kod);
            }
            UdrTable kodyDod = dane.getFieldTableValue("KodDod");
            for (int i = 0; i < kodyDod.getCount(); i++) {
                UdrStruct recDod = (UdrStruct) kodyDod.getValue(i);
                kod = recDod.getFieldStringValue("Kod");
                CKG = null;
                if (recDod.hasField("KodCentralny") &&
                        recDod.getFieldObjectValue("KodCentralny") != null) {
                    CKG = recDod.getFieldIntegerValue("KodCentralny");
                }
                if (locKonfigCentr.czyKodReplikowany(kod, CKG)) {
                    kodyReplikowane.add(kod);
                }
            }
            if (kodyReplikowane.size() > 0) {
                String[] kodySzuk = new String[kodyReplikowane.size()];
                for (int i = 0; i < kodyReplikowane.size(); i++) {
                    kodySzuk[i] = kodyReplikowane.get(i);
                }
                Pcm72Towar.CheckByKodInfo info = Pcm72Towar.checkByKody(db, kodySzuk, false, false, filtrSklepId);
                if (info != null) {
                    towId = info.getTowId();
                    zm = new Pcm72Zmiana();
                    zm.setTekst(Integer.toString(towId.intValue()) + ";K" + info.getKod());
                }
            }
        }

        //szukanie po nazwie
        if (towId == null) {
            if (locKonfigCentr.czyPowiazaniaTowPoNazwie() &&
                    dane.hasField("Nazwa") &&
                    dane.getFieldObjectValue("Nazwa") != null
                    && dane.getFieldStringValue("Nazwa").length() > 0) {
                towId = Pcm72Towar.checkByNazwa(db, dane.getFieldStringValue("Nazwa"), false, false, filtrSklepId);
                if (towId != null) {
                    zm = new Pcm72Zmiana();
                    zm.setTekst(Integer.toString(towId.intValue()) + ";Z" + dane.getFieldStringValue("Nazwa"));
                }
            }
        }

        //czy uzupelniac kody dodatkowe istniejacego towaru
        boolean wczytajRelacje = false;
        // For goods that were matched rather than created, existing codes and the central short
        // name and code are loaded only as the configuration says.
        // TylkoPrzyTworzeniuNowegoPowiazania applies only when no CentrTowId came from the shop,
        // meaning the binding is new.
        if (towId != null && !nowyZCentrali) {
            switch (locKonfigCentr.czyUzupelniacKodyDodatkowePrzyReplikacjiDoCentrali()) {
                case TylkoPrzyTworzeniuNowegoPowiazania:
                    if (locCentralnyTowId == -1) {
                        wczytajRelacje = true;
                    }
                    break;
                case PrzyKazdejAktualizacjiDanychTowaruZeSklepu:
                    wczytajRelacje = true;
                    break;
            }
            //wczytaj kody dodatkowe, nazwe skrocona i kod towaru istniejacego w centrali
            if (wczytajRelacje) {
                UdrClosableIterator it = Pcm72KodDod.wczytajKodyTowaru(db, towId, false);
                while (it.next()) {
                    Pcm72KodDod p = new Pcm72KodDod(it.getCurrentValue());
                    TLocKodRec locRec = new TLocKodRec();
                    locRec.Kod = p;
                    locRec.CzyGlowny = false;
                    locRec.TowId = towId.intValue();
                    kodyIstniejace.add(locRec);
                }
                // The iterator is closed only after normal completion. An exception inside the
                // loop leaves it open.
                it.close();
                Pcm72Towar toIstn = Pcm72Towar.wczytaj(db, towId.intValue(), Pcm72SklepFlagi.isFieldZmianaTylkoCen(), false);
                nowySkrot = toIstn.getSkrot();
                nowyKod = toIstn.getKod();
            }
        }

        //stworz towar
        if (towId == null || nowyZCentrali) {
            Pcm72Towar to = new Pcm72Towar(dane, Pcm72SklepFlagi.isFieldZmianaTylkoCen());
            //jesli stworzyc
            if (locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe
                    || nowyZCentrali
                    //a moze tworzyc nowe ale tylko dla kodow z przedzialu dozwolonego
                    || (locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych &&
                    locKonfigCentr.czyKodReplikowany(to.getKod(), to.getKodGlownyCentralny()))) {
                // CKU i skrot pochodza ze sklepu
                to.setCKU("");
                // CKU, short name and central id from the shop are cleared so the central side
                // assigns its own. CKU is restored below only for goods created under the shop's
                // CentrTowId.
                to.setSkrot("");
                to.setCentrTowId(null);
                Integer JMID = Pcm72JM.checkByName(db, dane.getFieldStringValue("JMNazwa"), false);
                // An unknown unit name falls back to the first unit found in the database.
                if (JMID == null) {
                    JMID = Pcm72JM.wczytajPierwszaJM(db, false);
                }
                to.setJMId(JMID);

                //uzgodnij kod
                boolean locGenerujKod = false;
                // The shop's code is replaced by a generated own code if it is not replicated, if
                // it is a weighed code with no defined format, or if other goods already use it.
                if (!locKonfigCentr.czyKodReplikowany(to.getKod(), to.getKodGlownyCentralny())) {
                    locGenerujKod = true;
                } else if (Pcm72KodWazony.czyKodWazony(to.getKod())
                        && Pcm72KodWazony.czytajFormatByKod(db, to.getKod(), false) == null) {
                    locGenerujKod = true;
                } else if (Pcm72Towar.checkByKod(db, to.getKod(), false) != null) {
                    locGenerujKod = true;
                }
                if (locGenerujKod) {
                    to.setKod(Pcm72Towar.generujKodWlasny(db, locKodyWlasne));
                }

                //powiazany z centrala, wskaz glowny
                to.setKodGlownyCentralny(1);
                //uzgodnij asortyment
                String locAsortNazwa = dane.getFieldStringValue("AsortNazwa");
                Integer locAsortId = null;
                try {
                    locAsortId = uzgodnijAsId(db, locKonfigCentr, locAsortNazwa);
                } catch (ESqlDbException ex) {
                    locLog.logEvent(Level.SEVERE,
                            "Blad uzgodnienia asortymentu dla towaru o SklepId=" + locSklep.getSklepId() +
                                    ", SklepTowId=" + UdrFactory.getKeyIdAsInt(dane.getFieldObjectValue("TowId")), ex);
                }
                // Fallback chain: a failed or empty match, then the first assortment, then a newly
                // added default one. The goods are still stored with a null AsId if all three
                // fail.
                if (locAsortId == null) {
                    locLog.logEvent(Level.SEVERE,
                            "Brak asortymentu dla towaru o SklepId=" + locSklep.getSklepId() +
                                    ", SklepTowId=" + UdrFactory.getKeyIdAsInt(dane.getFieldObjectValue("TowId")) +
                                    ", wczytuje asortyment o najnizszym id");
                    locAsortId = Pcm72Asort.wczytajPierwszyAsort(db, false);
                    if (locAsortId == null) {
                        locLog.logEvent(Level.SEVERE,
                                "Brak asortymentów w bazie, zakładam domyślny");
                        locAsortId = Pcm72Asort.dodajDomyslny(db, false);
                    }
                    if (locAsortId == null) {
                        locLog.logEvent(Level.SEVERE,
                                "Nieudana próba założenia asortymentu domyślnego");
                    }
                }
                to.setAsId(locAsortId);

                //nie czytaj kategorii i artykulu
                to.setKatId(null);
                to.setArtId(null);

                // Wczytaj opakowanie
                UdrTable opakTowarPow = dane.getFieldTableValue("Powiazanie");
                UdrStruct powiazanieTow = null;
                // Only the first binding row is used. Any further rows are ignored.
                if (opakTowarPow.getCount() > 0) {
                    powiazanieTow = (UdrStruct) opakTowarPow.getValue(0);
                }

                Integer kontrId = null;
                if (dane.getFieldObjectValue("Producent") != null) {
                    kontrId = UdrFactory.getValueAsInteger(dane.getFieldObjectValue("Producent"));
                    //producent w centrali odpowiadajacy kontrahentowi sklepu
                    Integer towProdId = Pcm72Kontrahent.checkBySklepKontrId(db, locSklep.getSklepId(), kontrId, false);
                    to.setProducent(towProdId);
                }
                //nowy towar wiec dajemy towId = null
                //generuj nazwe skrocona
                try {
                    // towId is cleared while the short name is proposed and is set back only for
                    // goods created under the shop's id. The store then either assigns a new id or
                    // keeps the given one.
                    to.setTowId(null);
                    inicjujNazwySkrocone();
                    to.setSkrot(locNazwySkr.propozycjaNazwySkroconej(db, to.getNazwa(), to.getSkrot(),
                            new String[]{}, 0, true, 0, false));
                    //towar zakladany z towId przyslanym ze sklepu
                    if (nowyZCentrali) {
                        to.setTowId(towId);
                        if (dane.hasField("CKU") &&
                                dane.getFieldObjectValue("CKU") != null) {
                            to.setCKU(dane.getFieldStringValue("CKU"));
                        }
                    }
                    to.store(true, db, false);
                    nowySkrot = to.getSkrot();
                    towId = to.getTowId();

                    zm = new Pcm72Zmiana();
                    zm.setTekst(Integer.toString(towId.intValue()) + ";N");

                    // tworz powiazanie jesli istnieje (jest pierwsze)
                    if (powiazanieTow != null) {
                        Pcm72Powiazanie powiazanie = new Pcm72Powiazanie(powiazanieTow);
                        powiazanie.setTowId(towId);

                        // Poprawna wartosc OpakId moze byc wyodrebniona dopiero z tabeli SklepTowar
                        Integer locIdOpakCentrala = Pcm72SklepTowar.checkBySklepTowId(db, locSklep.getSklepId(), powiazanie.getOpakId(), false);
                        // Powiazanie istnieje - zapisz od razu
                        if (locIdOpakCentrala != null) {
                            powiazanie.setOpakId(locIdOpakCentrala);
                            powiazanie.store(true, db, false);
                        } else // Opakowanie jeszcze nie powiazane - odloz powiazanie na liste zaleglych
                        {
                            // The packaging goods are not yet mapped, so the binding waits in the
                            // pending list for that shop.
                            zaleglePowiazania.add(new TLocZaleglePowiazanie(powiazanie, locSklep.getSklepId()));
                        }
                    }

                    // The warehouse list is loaded once and reused. Each new goods item gets a
                    // stock row with all values at zero in every warehouse.
                    if (magazyny == null) {
                        wczytajMagazyny();
                    }
                    for (int iMag = 0; iMag < magazyny.size(); iMag++) {
                        Pcm72Istw p = new Pcm72Istw();
                        p.setTowId(to.getTowId());
                        p.setMagId(magazyny.get(iMag).getMagId());
                        p.setCenaMag(TNumbersFactory.ZERO);
                        p.setStanMag(TNumbersFactory.ZERO);
                        p.setBlokadaMag(TNumbersFactory.ZERO);
                        p.setStanMin(TNumbersFactory.ZERO);
                        p.setStanMax(TNumbersFactory.ZERO);
                        p.setRezerwacjaMag(TNumbersFactory.ZERO);
                        p.store(false, db, false);
                    }
                    // Code completion runs only if creation succeeded. Any exception is logged,
                    // code completion is skipped, and towId may still be null or hold the shop's
                    // id.
                    wczytajRelacje = true;
                } catch (ESqlDbException ex) {
                    locLog.logEvent(Level.SEVERE,
                            getLogPrefix() + ex.getMessage(), ex);
                } catch (Exception ex) {
                    locLog.logEvent(Level.SEVERE,
                            getLogPrefix() + ex.getMessage(), ex);
                }
            }
        }

        //uzupelnij kody towaru wysylane ze sklepu na towar w centrali
        if (wczytajRelacje) {
            //zajete kolejnosci istniejacych kodow
            HashMap<Integer, String> kolejnosciZdef = new HashMap<Integer, String>();
            for (int i = 0; i < kodyIstniejace.size(); i++) {
                kolejnosciZdef.put(Integer.valueOf(kodyIstniejace.get(i).Kod.getKolejnosc()), "");
            }

            UdrTable kodyDod = dane.getFieldTableValue("KodDod");
            for (int i = 0; i < kodyDod.getCount(); i++) {
                UdrStruct recDod = (UdrStruct) kodyDod.getValue(i);
                Pcm72KodDod p = new Pcm72KodDod(recDod);
                p.setSkrot("");
                // -1 means "order not yet assigned". Codes equal to the central goods' main code
                // (compared ignoring case) are skipped, since they are not added as extra codes.
                p.setKolejnosc(-1);
                p.setKodCentralny(1);
                if (locKonfigCentr.czyKodReplikowany(p.getKod(), p.getKodCentralny())
                        && !p.getKod().equalsIgnoreCase(nowyKod)) {
                    TLocKodRec locRec = new TLocKodRec();
                    locRec.Kod = p;
                    locRec.CzyGlowny = false;
                    kodyDoUsuniecia.add(locRec);
                }
            }

            //wyrzucam z listy kody, ktore w centrali sa przypisane do innych towarow
            for (int iKod = 0; iKod < kodyDoUsuniecia.size(); iKod++) {
                String kodNaKtorymObecnoscKodu = kodyDoUsuniecia.get(iKod).Kod.getKod();
                Integer towaObecKod = Pcm72Towar.checkByKod(db, kodNaKtorymObecnoscKodu, false);
                if (towaObecKod != null && !towaObecKod.equals(towId)) {
                    kodyDoUsuniecia.remove(iKod);
                    iKod--;
                }
            }

            //wyrzucamy ze listy do dodania ze sklepu kody ktore sa juz istniejace
            for (int iKod = 0; iKod < kodyDoUsuniecia.size(); iKod++) {
                Pcm72KodDod kodDod = kodyDoUsuniecia.get(iKod).Kod;
                //sprawdz czy ten kod jest juz w bazie centrali
                for (int iCentr = 0; iCentr < kodyIstniejace.size(); iCentr++) {
                    if (Pcm72KodDod.equals(kodDod, kodyIstniejace.get(iCentr).Kod)) {
                        //taki kod juz istnieje
                        kodyDoUsuniecia.remove(iKod);
                        iKod--;
                        break;
                    }
                }
            }


            //uzupelnienie skrotow i kolejnosci na podstawie istniejacych kodow
            for (int iKod = 0; iKod < kodyDoUsuniecia.size(); iKod++) {
                Pcm72KodDod kodDod = kodyDoUsuniecia.get(iKod).Kod;
                for (int iCentr = 0; iCentr < kodyIstniejace.size(); iCentr++) {
                    Pcm72KodDod kodCentr = kodyIstniejace.get(iCentr).Kod;
                    if (kodDod.getKod().equalsIgnoreCase(kodCentr.getKod())) {
                        //kopiuj skrot i kolejnosc
                        kodDod.setSkrot(kodCentr.getSkrot());
                        kodDod.setKolejnosc(kodCentr.getKolejnosc());
                        break;
                    }
                }
            }

            //uzupelniam skroty nowo wysylanych kodow
            for (int iKod = 0; iKod < kodyDoUsuniecia.size(); iKod++) {
                Pcm72KodDod kodDod = kodyDoUsuniecia.get(iKod).Kod;
                if (kodDod.getSkrot().length() == 0) {
                    // The short name must differ from every short name already in use on this
                    // goods item, existing and new alike. Empty entries are included in that list.
                    String[] locSkroty = new String[kodyIstniejace.size() + kodyDoUsuniecia.size()];
                    for (int iCentr = 0; iCentr < kodyIstniejace.size(); iCentr++) {
                        locSkroty[iCentr] = kodyIstniejace.get(iCentr).Kod.getSkrot();
                    }
                    for (int iSklep = 0; iSklep < kodyDoUsuniecia.size(); iSklep++) {
                        locSkroty[iSklep + kodyIstniejace.size()] = kodyDoUsuniecia.get(iSklep).Kod.getSkrot();
                    }
                    inicjujNazwySkrocone();
                    kodDod.setSkrot(locNazwySkr.propozycjaNazwySkroconej(db, nowySkrot, kodDod.getSkrot(),
                            locSkroty, 1, true, towId.intValue(), false));
                }
            }

            //zapisuje wszystkie kody ze sklepu do bazy
            for (int iKod = 0; iKod < kodyDoUsuniecia.size(); iKod++) {
                Pcm72KodDod kodDod = kodyDoUsuniecia.get(iKod).Kod;
                kodDod.setTowId(towId);
                int kolejnosc = kodDod.getKolejnosc();
                if (kolejnosc == -1) {
                    //pierwsza wolna kolejnosc
                    for (int iKolej = 1; iKolej < 1000; iKolej++) {
                        if (!kolejnosciZdef.containsKey(Integer.valueOf(iKolej))) {
                            kolejnosc = iKolej;
                            kolejnosciZdef.put(Integer.valueOf(kolejnosc), "");
                            break;
                        }
                    }
                }
                if (kolejnosc > -1) {
                    kodDod.setKolejnosc(kolejnosc);
                    kodDod.store(true, db, false);
                }
            }
        }

        // Monitoring is written only when a lookup or creation set zm and the shop sent a TowId.
        if (zm != null && sklTowId != null) {
            zapiszMonitoringPowiazanieTow(db, zm, sklTowId, locSklep.getSklepId());
        }

        // Returns null when no match was found and nothing was created. It can also return the
        // shop's CentrTowId if creating goods under that id failed.
        return towId;
    }

  /**
   * Powiąż towar sklepowy z towarem centrali. Jeżeli towaru nie ma w centrali, tworzy go wraz z nazwą
   * skróconą, powiązaniem opakowania i rekordami magazynowymi, a potem uzupełnia kody dodatkowe.
   *
   * @param resource zasob bazy danych
   * @param towar towar sklepowy
   * @param kody kody towaru sklepowego
   * @param idTowaru id towaru w centrali przekazane ze sklepu albo -1
   * @param kod1EanZSklepuDlaGlownychPorzadek kod glowny ze sklepu, jezeli jest
   * @param prefiks prefiks dla krotkich i wewnetrznych kodow
   * @param sklep sklep
   * @param sprawdzenieTylko tylko sprawdza istniejace powiazanie
   * @return identyfikator towaru w centrali
   * @throws Exception
   */
  private Integer powiazSklepTowar(ISqlDbResource resource, Pcm72SklepTowar towar, ArrayList<Pcm72SklepTowKod> kody, int idTowaru, String kod1EanZSklepuDlaGlownychPorzadek,
          String prefiks, Pcm72Sklep sklep, boolean sprawdzenieTylko) throws Exception {
    Integer sklepTowarId = null;
    // With linking disabled in the configuration no lookup is done at all, so callers get null
    // even for products that are already linked.
    if (locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc) {
      return null;
    }
    try {
      Pcm72Towar locTow = null;
      Pcm72KodDod locKodDod = null;
      Pcm72KodDod locKodDod2 = null;
      Pcm72Zmiana locZmiana = null;
      Pcm72SklepTowKod locKodSklep = null;
      boolean dodanoKody = false;
      String skrotu = "";
      ArrayList<TLocKodRec> kodyDodatkowe = new ArrayList<TLocKodRec>();
      ArrayList<TLocKodRec> staraLista = new ArrayList<TLocKodRec>();

      Integer locTowarId = null;
      sklepTowarId = towar.getSklepTowId();
      locTowarId = Pcm72SklepTowar.checkBySklepTowId(resource, sklep.getSklepId(), sklepTowarId, false);
      // Check-only mode returns the existing link or null before any matching, creation or code
      // writes take place.
      if (sprawdzenieTylko) {
        return locTowarId;
      }

      // dopasowywanie towaru
      if (locTowarId == null && idTowaru != -1) {
        locTowarId = Pcm72Towar.checkByTowId(resource, idTowaru, false);
        if (locTowarId != null) {
          locZmiana = new Pcm72Zmiana();
          // The monitoring text is "<headId>;C<sentId>", for example "15;C15" when the id sent by
          // the shop matched product 15.
          locZmiana.setTekst(Integer.toString(locTowarId) + ";C" + Integer.toString(idTowaru));
        }
      }

      Integer locSklepId = null;
      // With a single shared linking mode locSklepId stays null, so the code search below is not
      // limited to this shop's links.
      if (!locKonfigCentr.czyPowiazaniaTowZJednym()) {
        // powiazania z danego sklepu
        locSklepId = sklep.getSklepId();
      }
      String locKod1 = "";
      if (locTowarId == null) {
        ArrayList<String> LocKody = new ArrayList<String>();
        String kodKontrahentaSklepu = getKodKontrSklepu();
        for (int i = 0; i < kody.size(); i++) {
          Pcm72SklepTowKod kod = kody.get(i);
          String lK = kod.getKod();
          // Codes shorter than 8 characters or starting with "2" are shop-local, so the prefix
          // makes them unique across shops. For example, prefix "S1" and code "123" give "S1123".
          // This rule is repeated below and for the extra codes, and all places must stay in step.
          if ((lK.length() < 8) || lK.startsWith("2")) {
            lK = prefiks + lK;
          }
          LocKody.add(lK);
          if (kod.getTypKodu() == 0) {
            locKod1 = lK;
          }
        }
        // A main code from the shop replaces the whole candidate list, so only that code is used
        // for matching. Its local form takes the shop's contractor code first and falls back to
        // the prefix only when that code is empty.
        if (kod1EanZSklepuDlaGlownychPorzadek.length() > 0) {
          String kod1K = kod1EanZSklepuDlaGlownychPorzadek;
          if ((kod1K.length() < 8) || kod1K.startsWith("2")) {
            // krotki lub wewnetrzny kod poprzedzony kodem kontrahenta sklepu
            if (kodKontrahentaSklepu.length() > 0) {
              kod1K = kodKontrahentaSklepu + kod1K;
            } else {
              // w przeciwnym razie prefiks
              kod1K = prefiks + kod1K;
            }
          }
          locKod1 = kod1K;
          LocKody.clear();
          LocKody.add(kod1K);
        }
        if (LocKody.size() > 0) {
          String lLocKody[] = new String[LocKody.size()];
          for (int i = 0; i < LocKody.size(); i++) {
            lLocKody[i] = LocKody.get(i);
          }
          Pcm72Towar.CheckByKodInfo lcki = Pcm72Towar.checkByKody(resource, lLocKody, false, false, locSklepId);
          if (lcki != null) {
            // znalazl powiazanie kodowe
            locTowarId = lcki.getTowId();
            locZmiana = new Pcm72Zmiana();
            // The monitoring text is "<headId>;K<matchedCode>".
            locZmiana.setTekst(Integer.toString(locTowarId) + ";K" + lcki.getKod());
          }
        }
      }

      boolean zapisacKodDodatkowy = false;
      if (locTowarId != null) {
        switch (locKonfigCentr.czyUzupelniacKodyDodatkowePrzyReplikacjiDoCentrali()) {
          case TylkoPrzyTworzeniuNowegoPowiazania:
            // In this mode codes are added only when the link came from a code match, meaning the
            // shop sent -1. A product matched by the id sent from the shop is left unchanged.
            if (idTowaru == -1) {
              zapisacKodDodatkowy = true;
            }
            break;
          case PrzyKazdejAktualizacjiDanychTowaruZeSklepu:
            zapisacKodDodatkowy = true;
            break;
        }

        if (zapisacKodDodatkowy) {
          dodanoKody = true;
          // wczytuje istniejace kody dodatkowe towaru
          UdrClosableIterator licz = Pcm72KodDod.wczytajKodyTowaru(resource, locTowarId, false);
          while (licz.next()) {
            Pcm72KodDod kod1K = new Pcm72KodDod(licz.getCurrentValue());
            TLocKodRec rek = new TLocKodRec();
            rek.Kod = kod1K;
            rek.CzyGlowny = false;
            rek.TowId = locTowarId;
            staraLista.add(rek);
          }

          licz.close();

          // wczytuje towar
          Pcm72Towar Tow = Pcm72Towar.wczytaj(resource, locTowarId, Pcm72SklepFlagi.isFieldZmianaTylkoCen(), false);

          skrotu = Tow.getSkrot();
          // The product's own code counts as the main code when the shop supplied none, so it is
          // not added again as an extra code.
          if (locKod1.length() == 0) {
            locKod1 = Tow.getKod();
          }
        }
      }
      // tworzy nowy towar
      if (locTowarId == null && locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe) {
        locTow = new Pcm72Towar(towar.asUdr(), Pcm72SklepFlagi.isFieldZmianaTylkoCen());
        locTow.setCKU("");

        locTow.setSkrot("");
        locTow.setCentrTowId(null);
        locTow.setKod(locKod1);

        Integer locJMid = null;
        locJMid = Pcm72JM.checkByName(resource, towar.getJM(), false);
        // An unknown unit name falls back to the first unit in the database.
        if (locJMid == null) {
          locJMid = Pcm72JM.wczytajPierwszaJM(resource, false);
        }
        locTow.setJMId(locJMid);

        Integer locK = null;
        boolean ist = false;
        locK = Pcm72Towar.checkByKod(resource, locTow.getKod(), false);
        ist = (locK != null);
        // If the main code already belongs to another product, a generated own code replaces it to
        // keep product codes unique.
        if (ist) {
          locTow.setKod(Pcm72Towar.generujKodWlasny(resource, locKodyWlasne));
        }
        String lK = towar.getAsortyment();
        Integer asid = null;

        try {
          asid = uzgodnijAsId(resource, locKonfigCentr, lK);
        } catch (ESqlDbException ee) {
          locLog.logEvent(Level.SEVERE, "Blad uzgodnienia asortymentu dla towaru o SklepId=" + sklep.getSklepId() + ", SklepTowId=" + UdrFactory.getKeyIdAsInt(towar.getSklepTowId()), ee);
        }
        // Fallback chain: the assortment mapping, then the lowest-id assortment, then a newly
        // added default one. If all of them fail, asid stays null and is only logged.
        if (asid == null) {
          locLog.logEvent(Level.SEVERE, "Brak asortymentu dla towaru o SklepId=" + sklep.getSklepId() + ", SklepTowId=" + UdrFactory.getKeyIdAsInt(towar.getSklepTowId())
                  + ", wczytuje asortyment o najnizszym id");
          asid = Pcm72Asort.wczytajPierwszyAsort(resource, false);
          if (asid == null) {
            locLog.logEvent(Level.SEVERE, "Brak asortyment\u00f3w w bazie, zak\u0142adam domy\u015blny");
            asid = Pcm72Asort.dodajDomyslny(resource, false);
          }
          if (asid == null) {
            locLog.logEvent(Level.SEVERE, "Nieudana proba zalozenia asortymentu domyslnego");
          }
        }

        locTow.setAsId(asid);
        locTow.setKatId(null);
        locTow.setArtId(null);
        locTow.setPoziomCen(0);
        locTow.setBlokCenSp(0);
        locTow.setBlokCenyZak(0);
        locTow.setBlokDostawcow(0);
        locTow.setBlokZmian(0);
        locTow.setPrefPlu(0);

        // producent
        if (towar.getSklepProducent() != null) {
          // przemapuj producenta na id kontrahenta istniejacego w centrali
          Integer producentSklepId = UdrFactory.getValueAsInteger(towar.getSklepProducent());
          // The shop's producent id is mapped to the head-office contractor linked from this shop.
          // The lookup may give null.
          locTow.setProducent(Pcm72Kontrahent.checkBySklepKontrId(resource, sklep.getSklepId(), producentSklepId, false));
        }

        // Errors while saving the new product are only logged. The method then goes on, and
        // locTowarId may still be null.
        try {
          locTow.setTowId(null);
          inicjujNazwySkrocone();
          locTow.setSkrot(locNazwySkr.propozycjaNazwySkroconej(resource, locTow.getNazwa(), locTow.getSkrot(), new String[0], 0, true, 0, false));
          locTow.store(true, resource, false);
          skrotu = locTow.getSkrot();
          locTowarId = locTow.getTowId();
          locZmiana = new Pcm72Zmiana();
          locZmiana.setTekst(Integer.toString(locTowarId) + ";N");

          if (towar.getSklepOpakId() != null) {
            // jesli sklepowy towar ma opakowanie, to zapisz powiazanie
            Integer idMacierzyste = Pcm72SklepTowar.checkBySklepTowId(resource, sklep.getSklepId(), UdrFactory.getKeyIdAsInt(towar.getSklepOpakId()), false);

            Pcm72Powiazanie lPow = new Pcm72Powiazanie();
            lPow.setTowId(locTowarId);
            lPow.setIleWOpak(TNumbersFactory.createNumber(towar.getIleWOpak()));
            lPow.setTandem(towar.getTandem());
            // If the parent product is not linked yet, the link is queued with the shop-side
            // parent id instead of being stored now.
            if (idMacierzyste != null) {
              lPow.setOpakId(idMacierzyste);
              lPow.store(true, resource, false);
            }
            else {
              lPow.setOpakId(UdrFactory.getKeyIdAsInt(towar.getSklepOpakId()));
              zaleglePowiazania.add(new TLocZaleglePowiazanie(lPow, sklep.getSklepId()));
            }
          }

          // tworzy rekordy magazynowe
          if (magazyny == null) {
            wczytajMagazyny();
          }
          // One zeroed stock record is created for every warehouse, so the new product has a stock
          // row in each one.
          for (int i = 0; i < magazyny.size(); i++) {
            Pcm72Istw locIstw = new Pcm72Istw();
            locIstw.setTowId(locTow.getTowId());
            locIstw.setMagId(magazyny.get(i).getMagId());
            locIstw.setCenaMag(TNumbersFactory.ZERO);
            locIstw.setStanMag(TNumbersFactory.ZERO);
            locIstw.setBlokadaMag(TNumbersFactory.ZERO);
            locIstw.setStanMin(TNumbersFactory.ZERO);
            locIstw.setStanMax(TNumbersFactory.ZERO);
            locIstw.setRezerwacjaMag(TNumbersFactory.ZERO);
            locIstw.store(false, resource, false);
          }
          // A new product always gets its extra codes, whatever the code-completion setting.
          dodanoKody = true;

        } catch (ESqlDbException ex) {
          locLog.logEvent(Level.SEVERE, getLogPrefix() + ex.getMessage(), ex);
        } catch (Exception e) {
          locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
        }
      }
      if (dodanoKody) {

        // zbiera numery kolejnosci istniejacych kodow
        HashMap<Integer, String> mapaKolejki = new HashMap<Integer, String>();
        for (int i = 0; i < staraLista.size(); i++) {
          TLocKodRec rek = staraLista.get(i);
          // Order numbers already in use are kept so that new codes never take a number that is
          // already taken.
          mapaKolejki.put(rek.Kod.getKolejnosc(), ""); // zbieram zajete numery
        }
        for (int i = 0; i < kody.size(); i++) { // dodaje nowe
          locKodSklep = kody.get(i);
          locKodDod = new Pcm72KodDod(locKodSklep.asUdr());
          String kod1 = locKodDod.getKod();
          if ((kod1.length() < 8) || kod1.startsWith("2")) {
            locKodDod.setKod(prefiks + kod1);
          }
          locKodDod.setSkrot("");
          // -1 marks "no order number yet". It is replaced either by an existing code's number or
          // by a free one when saving.
          locKodDod.setKolejnosc(-1);
          // Type 0 is the main code and is skipped, as is any extra code equal to the main code,
          // ignoring case.
          if (locKodDod.getTypKodu() != 0) {
            if (locKodDod.getKod().equalsIgnoreCase(locKod1)) {
            }
            else {
              TLocKodRec rek = new TLocKodRec();
              rek.Kod = locKodDod;
              rek.CzyGlowny = false; // nie bralem glownego i najwazniejszego
              kodyDodatkowe.add(rek);
             }
          }
        }

        // usuwam z listy nowych kodow te, ktore w PcmDb
        // naleza do innego towaru
        for (int i = 0; i < kodyDodatkowe.size(); i++) {
          TLocKodRec rekNow = kodyDodatkowe.get(i);
          Integer k = Pcm72Towar.checkByKod(resource, rekNow.Kod.getKod(), false);
          if (k != null) {
            if (!k.equals(locTowarId)) {
              kodyDodatkowe.remove(i);
              i--;
            }
          }
        }

        // usuwam nowe kody, ktore juz sa
        // na liscie istniejacych
        for (int i = 0; i < kodyDodatkowe.size(); i++) {
          TLocKodRec rekNow = kodyDodatkowe.get(i);
          locKodDod = rekNow.Kod;
          for (int i2 = 0; i2 < staraLista.size(); i2++) { // dla kazdego nowego ogladam stara liste
            TLocKodRec rekStary = staraLista.get(i2);
            locKodDod2 = rekStary.Kod;
            // Codes already stored for this product are not stored again.
            if (Pcm72KodDod.equals(locKodDod, locKodDod2)) {
              kodyDodatkowe.remove(i);
              i--;
              break;
            }
          }
        }
        // wszystkim rekordom ustawiam teraz najpierw
        // opis i kolejnosc tych
        // ktore byly
        for (int i = 0; i < kodyDodatkowe.size(); i++) {
          TLocKodRec rekNow = kodyDodatkowe.get(i);
          Pcm72KodDod kodNowy = rekNow.Kod;
          for (int i2 = 0; i2 < staraLista.size(); i2++) { // dla kazdego nowego ogladam stara liste
            TLocKodRec rekStary = staraLista.get(i2);
            Pcm72KodDod kodStary = rekStary.Kod;
            // Copies the abbreviation and order number from an existing code with the same text.
            // After the previous loop this matches only codes that equal an old one by text but
            // not by Pcm72KodDod.equals.
            if (kodNowy.getKod().equalsIgnoreCase(kodStary.getKod())) {
              kodNowy.setSkrot(kodStary.getSkrot());
              kodNowy.setKolejnosc(kodStary.getKolejnosc());
              break;
            }
          }
        }

        // potem daje skrot tym co nie maja...analiza
        // calego towaru i nowych kodow
        for (int i = 0; i < kodyDodatkowe.size(); i++) {
          TLocKodRec rekNow = kodyDodatkowe.get(i);
          Pcm72KodDod kodNowy = rekNow.Kod;
          if (kodNowy.getSkrot().length() == 0) {
            // Every abbreviation already in use, old and new, is passed in so that the proposed
            // one does not collide with them. Empty entries for codes not yet named are included
            // too.
            String LocKodyDod2[] = new String[kodyDodatkowe.size() + staraLista.size()];
            for (int i2 = 0; i2 < staraLista.size(); i2++) {
              TLocKodRec rekStary = staraLista.get(i2);
              LocKodyDod2[i2] = rekStary.Kod.getSkrot();
            }

            for (int i2 = 0; i2 < kodyDodatkowe.size(); i2++) {
              TLocKodRec rekNowy = kodyDodatkowe.get(i2);
              LocKodyDod2[i2 + staraLista.size()] = rekNowy.Kod.getSkrot();
            }

            inicjujNazwySkrocone();
            kodNowy.setSkrot(locNazwySkr.propozycjaNazwySkroconej(resource, skrotu, kodNowy.getSkrot(), LocKodyDod2, 1, true, locTowarId, false));
          }
        }

        // zapisuje kody dodatkowe, nadajac wolny numer kolejnosci
        // tym, ktore go nie maja
        for (int i = 0; i < kodyDodatkowe.size(); i++) {
          TLocKodRec rekNow = kodyDodatkowe.get(i);
          locKodDod = rekNow.Kod;
          locKodDod.setTowId(locTowarId);
          int numer = locKodDod.getKolejnosc();
          if (numer == -1) {
            // szuka pierwszego wolnego numeru
            for (int i2 = 1; i2 < 1000; i2++) {
              if (!mapaKolejki.containsKey(i2)) {
                numer = i2;
                mapaKolejki.put(numer, "");
                break;
              }
            }
          }
          if (numer > -1) {
            locKodDod.setKolejnosc(numer);
            locKodDod.store(true, resource, false);
          }
        }
      }

      // A change is recorded only when a link was found or created and the shop product id is
      // known.
      if (locZmiana != null && sklepTowarId != null) {
        // zapisuje monitoring utworzonego powiazania
        zapiszMonitoringPowiazanieTow(resource, locZmiana, sklepTowarId, sklep.getSklepId());
      }

      return locTowarId;
    } catch (Throwable e) {
      String komunikat = "[powiazSklepTowar] SklepId=" + sklep.getSklepId();
      if (sklepTowarId!=null) {
        komunikat += ", SklepTowId=" + sklepTowarId;
      }
      String komunikatZWyjatkiem = komunikat + "\r\n";
      throw new Exception(komunikatZWyjatkiem + e.getMessage(), e);
    }
  }

    /**
     * Returns the central TowId linked to the shop item in struct, or null when no link can be
     * made. Lookup order: the shop-item link table, then the CentrTowId sent by the shop, then the
     * item code. A new central item is created only when the configuration allows
     * ZIstniejacymiLubZakladacNowe. When linking is set to NieTworzyc, nothing is looked up or
     * written.
     */
    private Integer powiazCentralaNaModemachTowar(ISqlDbResource resource,
            UdrStruct struct, String prefiks, Pcm72Sklep sklep) throws Exception {
        if (locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc) {
            return null;
        }
        Pcm72Zmiana monitoringRekord = null;
        String skrotCentr = "";
        ArrayList<TLocKodRec> nowePowiazaniaKodow;
        nowePowiazaniaKodow = new ArrayList<>();
        ArrayList<TLocKodRec> istniejacePowiazaniaKodow;
        istniejacePowiazaniaKodow = new ArrayList<>();

        Integer centrTowId = null;
        Integer sklepTowId = null;
        int sklepTowIdInt = -1;
        if (centrTowId == null) {
            sklepTowId = UdrFactory.getKeyIdAsInt((struct.getFieldObjectValue("TowId")));
            centrTowId = Pcm72SklepTowar.checkBySklepTowId(resource, sklep.getSklepId(), sklepTowId, false);
        }
        if (struct.hasField("CentrTowId") && struct.getFieldObjectValue("CentrTowId") != null) {
            sklepTowIdInt = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CentrTowId"));
        }
        if (centrTowId == null && sklepTowIdInt != -1) {
            centrTowId = Pcm72Towar.checkByTowId(resource, sklepTowIdInt, false);
            if (centrTowId != null) {
                monitoringRekord = new Pcm72Zmiana();
                // Monitoring text is "<central id>;C<id sent by the shop>" when the link came from
                // the shop's CentrTowId.
                monitoringRekord.setTekst(Integer.toString(centrTowId) + ";C" + Integer.toString(sklepTowIdInt));
            }
        }
        Integer ograniczenKod = null;
        String modemKod = "";
        if (!locKonfigCentr.czyPowiazaniaTowZJednym()) {
            ograniczenKod = sklep.getSklepId();
        }
        if (centrTowId == null) {
            int indDod;

            ArrayList<String> kodyTow = new ArrayList<>();
            String kodKontrFromCentr = getKodKontrSklepu();
            String sklepTowKod = struct.getFieldStringValue("Kod");
            // Codes shorter than 8 characters or starting with "2" are treated as shop-local. They
            // get the central contractor code as a prefix, or prefiks when that code is empty. For
            // example, "1234" with prefiks "S1" becomes "S11234".
            if (sklepTowKod.length() < 8 || sklepTowKod.startsWith("2")) {
                if (kodKontrFromCentr.length() > 0) {
                    sklepTowKod = kodKontrFromCentr + sklepTowKod;
                } else {
                    sklepTowKod = prefiks + sklepTowKod;
                }
            }
            kodyTow.add(sklepTowKod);
            modemKod = sklepTowKod;
            if (kodyTow.size() > 0) {
                String[] kodTab = new String[kodyTow.size()];
                for (indDod = 0; indDod < kodyTow.size(); indDod++) {
                    kodTab[indDod] = kodyTow.get(indDod);
                }
                Pcm72Towar.CheckByKodInfo kodInfo = Pcm72Towar.checkByKody(resource,
                        kodTab, false, false, ograniczenKod);
                if (kodInfo != null) {
                    centrTowId = kodInfo.getTowId();
                    monitoringRekord = new Pcm72Zmiana();
                    // Monitoring text is "<central id>;K<matched code>" when the link came from a
                    // code match. The match is limited to this shop's codes unless linking with
                    // one item is configured.
                    monitoringRekord.setTekst(Integer.toString(centrTowId) + ";K" + kodInfo.getKod());
                }
            }
        }
        boolean czyModyfikowacKody = false;
        if (centrTowId != null) {
            switch (locKonfigCentr.czyUzupelniacKodyDodatkowePrzyReplikacjiDoCentrali()) {
                default:
                    break;
                // An existing item gets its additional codes completed only when the shop sent no
                // CentrTowId.
                case TylkoPrzyTworzeniuNowegoPowiazania:
                    if (sklepTowIdInt == -1) {
                        czyModyfikowacKody = true;
                    }
                    break;
                case PrzyKazdejAktualizacjiDanychTowaruZeSklepu:
                    czyModyfikowacKody = true;
                    break;
            }
            if (czyModyfikowacKody) {
                UdrClosableIterator kodyDod = Pcm72KodDod.wczytajKodyTowaru(resource,
                        centrTowId, false);
                while (kodyDod.next()) {
                    Pcm72KodDod kod = new Pcm72KodDod(kodyDod.getCurrentValue());
                    TLocKodRec kodRec = new TLocKodRec();
                    kodRec.Kod = kod;
                    kodRec.CzyGlowny = false;
                    kodRec.TowId = centrTowId;
                    istniejacePowiazaniaKodow.add(kodRec);
                }
                kodyDod.close();
                Pcm72Towar towar = Pcm72Towar.wczytaj(resource, centrTowId, Pcm72SklepFlagi.isFieldZmianaTylkoCen(), false);
                skrotCentr = towar.getSkrot();
                if (modemKod.length() == 0) {
                    modemKod = towar.getKod();
                }
            }
        }
        if (centrTowId == null
                && (locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe)) {
            Pcm72Towar towar = new Pcm72Towar(struct, Pcm72SklepFlagi.isFieldZmianaTylkoCen());
            towar.setCKU("");
            towar.setSkrot("");
            towar.setCentrTowId(null);
            towar.setKod(modemKod);
            String jmNazwa = struct.getFieldStringValue("JMNazwa");
            Integer jmID = Pcm72JM.checkByName(resource, jmNazwa, false);
            if (jmID == null) {
                jmID = Pcm72JM.wczytajPierwszaJM(resource, false);
            }
            towar.setJMId(jmID);
            boolean czyKodWlasny = false;
            // If the main code is already used by another central item, the new item gets a
            // generated own code instead.
            if (Pcm72Towar.checkByKod(resource, towar.getKod(), false) != null) {
                czyKodWlasny = true;
            }
            if (czyKodWlasny) {
                towar.setKod(Pcm72Towar.generujKodWlasny(resource, locKodyWlasne));
            }
            String asortNazwa = struct.getFieldStringValue("AsortNazwa");
            Integer asId;
            asId = null;
            // A failed assortment match is only logged. The item then falls back to the assortment
            // with the lowest id, and to a newly added default one if the database has none.
            try {
                asId = uzgodnijAsId(resource, locKonfigCentr, asortNazwa);
            } catch (ESqlDbException e) {
                locLog.logEvent(Level.SEVERE, "Blad uzgodnienia asortymentu dla towaru o SklepId=" + sklep.getSklepId() + ", SklepTowId=" + UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("TowId")), e);
            }
            if (asId == null) {
                locLog.logEvent(Level.SEVERE, "Brak asortymentu dla towaru o SklepId=" + sklep.getSklepId() + ", SklepTowId=" + UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("TowId")) + ", wczytuje asortyment o najnizszym id");
                asId = Pcm72Asort.wczytajPierwszyAsort(resource, false);
                if (asId == null) {
                    locLog.logEvent(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                    asId = Pcm72Asort.dodajDomyslny(resource, false);
                }
                if (asId == null) {
                    locLog.logEvent(Level.SEVERE, "Nieudana proba zalozenia asortymentu domyslnego");
                }
            }
            towar.setAsId(asId);
            towar.setKatId(null);
            towar.setArtId(null);
            towar.setPoziomCen(0);
            towar.setBlokCenSp(0);
            towar.setBlokCenyZak(0);
            towar.setBlokDostawcow(0);
            towar.setBlokZmian(0);
            towar.setPrefPlu(0);

            UdrTable powTab;
            powTab = struct.getFieldTableValue("Powiazanie");
            UdrStruct powStruct = null;
            // Only the first packaging link sent with the item is used.
            if (powTab.getCount() > 0) {
                powStruct = (UdrStruct) powTab.getValue(0);
            }
            if (struct.getFieldObjectValue("Producent") != null) {
                Integer producentID = UdrFactory.getValueAsInteger(struct.getFieldObjectValue("Producent"));
                towar.setProducent(Pcm72Kontrahent.checkBySklepKontrId(resource, locSklep.getSklepId(), producentID, false));
            }
            // Any failure while storing is logged and swallowed, so the method still returns. If
            // the item store itself fails, centrTowId stays null. If a later step fails, the id is
            // returned, but the shop codes are not added.
            try {
                towar.setTowId(null);
                inicjujNazwySkrocone();
                towar.setSkrot(locNazwySkr.propozycjaNazwySkroconej(resource, towar.getNazwa(), towar.getSkrot(), new String[0], 0, true, 0, false));
                towar.store(true, resource, false);
                skrotCentr = towar.getSkrot();
                centrTowId = towar.getTowId();
                monitoringRekord = new Pcm72Zmiana();
                // Monitoring text "<central id>;N" marks an item created here.
                monitoringRekord.setTekst(Integer.toString(centrTowId) + ";N");
                if (powStruct != null) {
                    Pcm72Powiazanie towPow = new Pcm72Powiazanie(powStruct);
                    towPow.setTowId(centrTowId);
                    // OpakId arrives as a shop item id and must be translated to the central id
                    // before storing.
                    Integer towId1 = Pcm72SklepTowar.checkBySklepTowId(resource, locSklep.getSklepId(), towPow.getOpakId(), false);
                    if (towId1 != null) {
                        towPow.setOpakId(towId1);
                        towPow.store(true, resource, false);
                    } else {
                        // packaging not replicated yet, stored later
                        zaleglePowiazania.add(new TLocZaleglePowiazanie(towPow, locSklep.getSklepId()));
                    }
                }
                // Warehouses are read once and reused for every later item.
                if (magazyny == null) {
                    wczytajMagazyny();
                }
                // Every new item gets one zeroed stock row per warehouse.
                for (int indMag = 0; indMag < magazyny.size(); indMag++) {
                    Pcm72Istw istw = new Pcm72Istw();
                    istw.setTowId(towar.getTowId());
                    istw.setMagId(magazyny.get(indMag).getMagId());
                    istw.setCenaMag(TNumbersFactory.ZERO);
                    istw.setStanMag(TNumbersFactory.ZERO);
                    istw.setBlokadaMag(TNumbersFactory.ZERO);
                    istw.setStanMin(TNumbersFactory.ZERO);
                    istw.setStanMax(TNumbersFactory.ZERO);
                    istw.setRezerwacjaMag(TNumbersFactory.ZERO);
                    istw.store(false, resource, false);
                }
                // A newly created item always takes over the shop's additional codes.
                czyModyfikowacKody = true;
            } catch (ESqlDbException e) {
                locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
            } catch (Exception e) {
                locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
            }
        }
        if (czyModyfikowacKody) {
            HashMap<Integer, String> kolejnosci;

            kolejnosci = new HashMap<>();
            int indexKodWTow;
            // Positions already taken by the item's existing codes, so new codes never reuse them.
            for (indexKodWTow = 0; indexKodWTow < istniejacePowiazaniaKodow.size(); indexKodWTow++) {
                kolejnosci.put(istniejacePowiazaniaKodow.get(indexKodWTow).Kod.getKolejnosc(), "");
            }
            UdrTable kodyWar;
            kodyWar = struct.getFieldTableValue("KodDod");
            for (int indexKod = 0; indexKod < kodyWar.getCount(); indexKod++) {
                UdrStruct kodRec = (UdrStruct) kodyWar.getValue(indexKod);
                Pcm72KodDod kod = new Pcm72KodDod(kodRec);
                String sklepTowKod = kod.getKod();
                // Additional codes get only prefiks, never the contractor code, unlike the main
                // code above.
                if (sklepTowKod.length() < 8 || sklepTowKod.startsWith("2")) {
                    kod.setKod(prefiks + sklepTowKod);
                }
                kod.setSkrot("");
                // -1 marks a code whose position is not known yet. It is replaced either by the
                // matching existing code's position or by a free one.
                kod.setKolejnosc(-1);
                TLocKodRec kodRec1 = new TLocKodRec();
                kodRec1.Kod = kod;
                kodRec1.CzyGlowny = false;
                nowePowiazaniaKodow.add(kodRec1);
            }
            // Codes owned by another item and the item's own main code are dropped. The index goes
            // back after each removal so the element that shifts into the slot is not skipped.
            for (indexKodWTow = 0; indexKodWTow < nowePowiazaniaKodow.size(); indexKodWTow++) {
                Integer towId1 = Pcm72Towar.checkByKod(resource, nowePowiazaniaKodow.get(indexKodWTow).Kod.getKod(), false);
                if ((towId1 != null && !towId1.equals(centrTowId))
                        || nowePowiazaniaKodow.get(indexKodWTow).Kod.getKod().equalsIgnoreCase(modemKod)) {
                    nowePowiazaniaKodow.remove(indexKodWTow);
                    indexKodWTow--;
                }
            }
            int indKodDod;
            int indKodTow;
            // Codes equal to an existing code of the item are dropped, so they are not stored
            // again.
            for (indKodDod = 0; indKodDod < nowePowiazaniaKodow.size(); indKodDod++) {
                Pcm72KodDod kodDod = nowePowiazaniaKodow.get(indKodDod).Kod;
                for (indKodTow = 0; indKodTow < istniejacePowiazaniaKodow.size(); indKodTow++) {
                    if (Pcm72KodDod.equals(kodDod, istniejacePowiazaniaKodow.get(indKodTow).Kod)) {
                        nowePowiazaniaKodow.remove(indKodDod);
                        indKodDod--;
                        break;
                    }
                }
            }
            // A code whose text matches an existing one but differs in other fields keeps that
            // code's short name and position, so storing it overwrites the existing row rather
            // than adding a new one.
            for (indKodDod = 0; indKodDod < nowePowiazaniaKodow.size(); indKodDod++) {
                Pcm72KodDod kodDod = nowePowiazaniaKodow.get(indKodDod).Kod;
                for (indKodTow = 0; indKodTow < istniejacePowiazaniaKodow.size(); indKodTow++) {
                    Pcm72KodDod kodTow = istniejacePowiazaniaKodow.get(indKodTow).Kod;
                    if (kodDod.getKod().equalsIgnoreCase(kodTow.getKod())) {
                        kodDod.setSkrot(kodTow.getSkrot());
                        kodDod.setKolejnosc(kodTow.getKolejnosc());
                        break;
                    }
                }
            }
            // A proposed short name must differ from every short name already held by the item's
            // existing and new codes. Entries still empty take part in that list as well.
            for (indKodDod = 0; indKodDod < nowePowiazaniaKodow.size(); indKodDod++) {
                Pcm72KodDod kodDod = nowePowiazaniaKodow.get(indKodDod).Kod;
                if (kodDod.getSkrot().length() == 0) {
                    String[] skroty;
                    skroty = new String[istniejacePowiazaniaKodow.size() + nowePowiazaniaKodow.size()];
                    for (int i = 0; i < istniejacePowiazaniaKodow.size(); i++) {
                        skroty[i] = istniejacePowiazaniaKodow.get(i).Kod.getSkrot();
                    }
                    for (int i = 0; i < nowePowiazaniaKodow.size(); i++) {
                        skroty[i + istniejacePowiazaniaKodow.size()] = nowePowiazaniaKodow.get(i).Kod.getSkrot();
                    }
                    inicjujNazwySkrocone();
                    kodDod.setSkrot(locNazwySkr.propozycjaNazwySkroconej(resource, skrotCentr, kodDod.getSkrot(), skroty, 1, true, centrTowId, false));
                }
            }
            int kolejnosc;
            // Stores the remaining new codes under the central item.
            for (indKodDod = 0; indKodDod < nowePowiazaniaKodow.size(); indKodDod++) {
                Pcm72KodDod kodDod = nowePowiazaniaKodow.get(indKodDod).Kod;
                kodDod.setTowId(centrTowId);
                kolejnosc = kodDod.getKolejnosc();
                if (kolejnosc == -1) {
                    // first free position among the item's codes
                    for (int kolejnoscTst = 1; kolejnoscTst < 1000; kolejnoscTst++) {
                        if (!kolejnosci.containsKey(kolejnoscTst)) {
                            kolejnosc = kolejnoscTst;
                            kolejnosci.put(kolejnosc, "");
                            break;
                        }
                    }
                }
                if (kolejnosc > -1) {
                    kodDod.setKolejnosc(kolejnosc);
                    kodDod.store(true, resource, false);
                }
            }
        }
        // Written only when the link was found or created in this call and the shop item id is
        // known. An earlier link from the link table produces no record.
        if (monitoringRekord != null && sklepTowId != null) {
            zapiszMonitoringPowiazanieTow(resource, monitoringRekord, sklepTowId, sklep.getSklepId());
        }
        return centrTowId;
    }

    /**
     * Stores the packaging links whose packaging item has been replicated since. Links still
     * unresolved stay in the list for the next call, and their count is logged. The resource is
     * released even when a store fails.
     */
    public void zapiszZaleglePowiazaniaOpakowan() throws Exception {
        ISqlDbResource resource = locDb.getSingleResource();
        try {
            Integer towId1;
            for (int indPow = 0; indPow < zaleglePowiazania.size(); indPow++) {
                TLocZaleglePowiazanie pow = zaleglePowiazania.get(indPow);
                towId1 = Pcm72SklepTowar.checkBySklepTowId(resource, pow.locSklepId, pow.locPow.getOpakId(), false);
                if (towId1 != null) {
                    pow.locPow.setOpakId(towId1);
                    pow.locPow.store(true, resource, false);
                    zaleglePowiazania.remove(indPow);
                    indPow--;
                }
            }
            if (zaleglePowiazania.size() > 0) {
                locLog.logEvent(Level.INFO, getDbTypeDesc() + " Ilość zaległych powiązań towar-opakowanie: " + zaleglePowiazania.size());
            }
        } finally {
            resource.release();
        }
    }

    /**
     * Stores item add-on links once the add-on's shop item exists in the central database.
     * Unresolved entries stay for a later call.
     */
    public void zapiszZalegleDodatkiSklepTow() throws Exception {
        ISqlDbResource resource = locDb.getSingleResource();
        try {
            for (int indDod = 0; indDod < zalegleDodatkiSklepTow.size(); indDod++) {
                Pcm72SklepTowDodatek dod = zalegleDodatkiSklepTow.get(indDod);
                if (Pcm72SklepTowar.isRecordSklepTowId(resource, locSklep.getSklepId(), dod.getDodSklepTowId(), false)) {
                    dod.store(true, resource, false);
                    zalegleDodatkiSklepTow.remove(indDod);
                    indDod--;
                }
            }
            if (zalegleDodatkiSklepTow.size() > 0) {
                locLog.logEvent(Level.INFO, getDbTypeDesc() + " Ilosc zaleglych powiazan skleptowar-dodatek: " + zalegleDodatkiSklepTow.size());
            }
        } finally {
            resource.release();
        }
    }

    /**
     * A shop loyalty-account link is stored only when both its old and new accounts already exist.
     * Unresolved links stay in the list for a later call.
     */
    public void zapiszZalegleSklepPowKontLoj() throws Exception {
        ISqlDbResource resource = locDb.getSingleResource();
        try {
            Pcm72SklepPowKontLoj powKont;
            for (int indKont = 0; indKont < zalegleSklepPowKontLoj.size(); indKont++) {
                powKont = zalegleSklepPowKontLoj.get(indKont);
                if (Pcm72SklepKontoLoj.wczytajWgId(resource, powKont.getSklepId(), powKont.getSklepNoweKontoId(), false) != null
                        && Pcm72SklepKontoLoj.wczytajWgId(resource, powKont.getSklepId(), powKont.getSklepStareKontoId(), false) != null) {
                    powKont.store(true, resource, false);
                    zalegleSklepPowKontLoj.remove(indKont);
                    indKont--;
                }
            }
            if (zalegleSklepPowKontLoj.size() > 0) {
                locLog.logEvent(Level.INFO, getDbTypeDesc() + " Ilość zaległych powiązań sklep kont loj.: " + zalegleSklepPowKontLoj.size());
            }
            for (int indKont = 0; indKont < zaleglePowKontLoj.size(); indKont++) {
                Pcm72PowKontLoj kontKont = zaleglePowKontLoj.get(indKont);
                // The old account id arrives as this shop's id and is replaced by the central
                // account id before storing.
                Pcm72SklepKontoLoj sklKontSkl = Pcm72SklepKontoLoj.wczytajWgId(resource, locSklep.getSklepId(), kontKont.getStareKontoId(), false);
                if (sklKontSkl != null) {
                    kontKont.setStareKontoId(sklKontSkl.getKontoId());
                    kontKont.store(true, resource, false);
                    zaleglePowKontLoj.remove(indKont);
                    indKont--;
                }
            }
            if (zaleglePowKontLoj.size() > 0) {
                locLog.logEvent(Level.INFO, getDbTypeDesc() + " Ilość zaległych powiązań konto loj - konto loj: " + zaleglePowKontLoj.size());
            }
        } finally {
            resource.release();
        }
    }

    /**
     * Stores shop articles once their main shop item exists in the central database. Articles
     * still waiting stay in the list, and their count is logged.
     */
    public void zapiszZalegleArtykuly() throws Exception {
        ISqlDbResource resource = locDb.getSingleResource();
        try {
            for (int indArt = 0; indArt < zalegleArtykuly.size(); indArt++) {
                if (Pcm72SklepTowar.isRecordSklepTowId(resource, locSklep.getSklepId(), zalegleArtykuly.get(indArt).getGlownySklepTowId(), false)) {
                    zalegleArtykuly.get(indArt).store(true, resource, false);
                    zalegleArtykuly.remove(indArt);
                    indArt--;
                }
            }
            if (zalegleArtykuly.size() > 0) {
                locLog.logEvent(Level.INFO, getDbTypeDesc() + " Ilosc zaleglych powiazan skleptowar-sklepartykul: " + zalegleArtykuly.size());
            }
        } finally {
            resource.release();
        }
    }

    

    /**
     * Picks the assortment id for a product replicated from a shop, following the central
     * configuration mode; may return null.
     */
    private Integer uzgodnijAsId(ISqlDbResource pDbResource, Pcm72KonfigCentrala pKonfigC, String pTowNazwa) throws ESqlDbException {
        Integer tmpAsId = null;
        Integer tmpDomAsId = null;

        try {
            // A missing, non-numeric or dangling default-assortment parameter leaves tmpDomAsId
            // null; the error is logged and never thrown, so the switch below falls back to the
            // first or a newly created assortment.
            tmpDomAsId = Integer.parseInt(Pcm72Konfig.getParamWartosc(pDbResource, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparDomyslnyAsortyment));
            if (Pcm72Asort.wczytajWgId(pDbResource, tmpDomAsId, false) == null) {
                tmpDomAsId = null;
            }
        } catch (Throwable tmpErr) {
            locLog.logEvent(Level.SEVERE, "Blad odczytu domyslnego asortymentu", tmpErr);
        }

        // Any mode not listed falls to default and returns null, meaning no assortment is chosen.
        switch (pKonfigC.czyReplikacjaAsortymentowDoCentrali()) {
            default:
                break;
            case NoweTowaryZnajdzAsortymentLubDodajBrakujacy:
            case WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy:
                // An existing assortment whose name equals the product name is reused; otherwise
                // one is created under that name, with zero discount, margin and markup.
                tmpAsId = Pcm72Asort.checkByNazwa(pDbResource, pTowNazwa, false);
                if (tmpAsId == null) {
                    Pcm72Asort tmpAsort = new Pcm72Asort();
                    tmpAsort.setNazwa(pTowNazwa);
                    tmpAsort.setHurtRabat(TNumbersFactory.ZERO);
                    tmpAsort.setMarza(TNumbersFactory.ZERO);
                    tmpAsort.setNocNarzut(TNumbersFactory.ZERO);
                    tmpAsort.setOpcjaMarzy(0);
                    tmpAsort.setOpcjaNarzutu(0);
                    tmpAsort.setOpcjaRabatu(0);
                    tmpAsort.store(true, pDbResource, false);
                    tmpAsId = tmpAsort.getAsId();
                }
                break;
            case NoweTowaryZawszeDoDomyslnegoAsortymentu:
                if (tmpDomAsId != null) {
                    tmpAsId = tmpDomAsId;
                    break;

                }
            {
                // brak prawidlowo ustawionego asortymentu domyslnego (w parametrach
                // konfiguracji) - wez pierwszy asortyment z bazy
                tmpAsId = Pcm72Asort.wczytajPierwszyAsort(pDbResource, false);
                if (tmpAsId == null) {
                    locLog.logEvent(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                    tmpAsId = Pcm72Asort.dodajDomyslny(pDbResource, false);
                }
                // Even after creating a default assortment the result can still be null; it is
                // only logged, and the caller receives null as the assortment id.
                if (tmpAsId == null) {
                    locLog.logEvent(Level.SEVERE, "Nieudana próba założenia asortymentu domyślnego");

                }
            }
                break;
            // Unlike the modes above, a missing named assortment is never created here: the
            // configured default is used, then the first assortment, then a newly created default.
            case NoweTowaryZnajdzAsortymentLubWezDomyslny:
                tmpAsId = Pcm72Asort.checkByNazwa(pDbResource, pTowNazwa, false);
                if (tmpAsId == null) {
                    if (tmpDomAsId != null) {
                        tmpAsId = tmpDomAsId;
                    } else {
                        // brak prawidlowo ustawionego asortymentu domyslnego (w parametrach
                        // konfiguracji) - wez pierwszy asortyment z bazy
                        tmpAsId = Pcm72Asort.wczytajPierwszyAsort(pDbResource, false);
                        if (tmpAsId == null) {
                            locLog.logEvent(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                            tmpAsId = Pcm72Asort.dodajDomyslny(pDbResource, false); 
                        }
                        if (tmpAsId == null) {
                            locLog.logEvent(Level.SEVERE, "Nieudana próba założenia asortymentu domyślnego");
                        }
                    }
                }
                break;
        }

        return tmpAsId;
    }

   

    /**
     * Saves a batch of shop products, with their codes, notes, stock rows and add-ons, in one
     * transaction: any failure rolls back the whole batch.
     */
    public void zapiszSklepTowarZeSklepuPelneDane(UdrTable pUdrSklepTowarTable) throws Exception {
        Pcm72SklepTowar tmpSklepTowar = null;
        Pcm72Sklep tmpSklep = null;

        int tmpReplCentralId = -1;
        String tmpReplCentralKod = "";

        ISqlDbResource tmpTran = locDb.getSingleResource();
        try {
            tmpTran.startTransaction();

            for (int i1 = 0; i1 < pUdrSklepTowarTable.getCount(); i1++) {
                tmpSklepTowar = null;
                tmpSklep = null;
                
                UdrStruct tmpUdrSklTow = (UdrStruct) pUdrSklepTowarTable.getValue(i1);

                Pcm72SklepTowar tmpTowar = new Pcm72SklepTowar(tmpUdrSklTow);
                tmpSklepTowar = tmpTowar;

                // The shop and its contractor are both resolved from the same SklepId of the
                // incoming record.
                Pcm72Sklep tmpSklep2 = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(tmpUdrSklTow.getFieldObjectValue("SklepId")));
                tmpSklep = tmpSklep2;

                Pcm72Kontrahent tmpReplKontrachent = getKontrWgSklepu(UdrFactory.getKeyIdAsInt(tmpUdrSklTow.getFieldObjectValue("SklepId")));

                // Reset for every record so that central ids from a previous product never leak
                // into this one.
                tmpReplCentralId = -1;
                tmpReplCentralKod = "";
                if (!locCCBezDanychCentralnych) {
                    // Pobierz dane centrali wymienione w replikowanym towarze. Moga byc one potrzebne 
                    // przy powiazywaniu sie z towarem w centrali.
                    if (tmpUdrSklTow.hasField("SklepCentrTowId") && tmpUdrSklTow.getFieldObjectValue("SklepCentrTowId") != null) {
                        tmpReplCentralId = UdrFactory.getKeyIdAsInt(tmpUdrSklTow.getFieldObjectValue("SklepCentrTowId"));
                    }
                    if (tmpUdrSklTow.hasField("SklepCentrKod") && tmpUdrSklTow.getFieldObjectValue("SklepCentrKod") != null) {
                        tmpReplCentralKod = tmpUdrSklTow.getFieldStringValue("SklepCentrKod");
                    }
                }
                
                // A separate instance from tmpTowar is passed for linking, so the linking step
                // works on its own copy of the incoming data.
                Pcm72SklepTowar tmpTowarDoPowiazania = new Pcm72SklepTowar(tmpUdrSklTow);
                ArrayList tmpSklepKods = new ArrayList();
                UdrTable tmpTablDetal = tmpUdrSklTow.getFieldTableValue("SklepTowKod");
                for (int i2 = 0; i2 < tmpTablDetal.getCount(); i2++) {
                    UdrStruct tmpUdrSklepTowKod = (UdrStruct) tmpTablDetal.getValue(i2);
                    tmpSklepKods.add(new Pcm72SklepTowKod(tmpUdrSklepTowKod));
                }
                tmpTowar.setTowId(powiazSklepTowar(tmpTran, tmpTowarDoPowiazania, tmpSklepKods,
                        tmpReplCentralId, tmpReplCentralKod, tmpReplKontrachent.getKodKontr(), tmpSklep2, getCCOgraniczenieWiazaniaTowarow()));
                
                tmpTowar.setSklepId(tmpSklep2.getSklepId());

                // zbior sklepTowKod i ich kolejnosc - na potrzeby porównania z tym co przyszlo w replikacji
                HashMap tmpSklTowKodKolejnosc = new HashMap();
                UdrClosableIterator tmpInstr = Pcm72SklepTowKod.wczytajKodyTowaru(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), false);
                while (tmpInstr.next()) {
                    UdrStruct tmpUdrSklTowKod = tmpInstr.getCurrentValue();
                    tmpSklTowKodKolejnosc.put(tmpUdrSklTowKod.getFieldIntegerValue("Kolejnosc"), "1");
                }
                tmpInstr.close();

                // zbior sklepNotatki i ich kolejnosc - na potrzeby porównania z tym co przyszlo w replikacji
                HashMap tmpSklepNotatkiKolejnosc = new HashMap();
                UdrClosableIterator tmpInstr1 = Pcm72SklepNotatki.wczytajNotatkiTowaru(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), false);
                while (tmpInstr1.next()) {
                    UdrStruct tmpUdrSklTowNot = tmpInstr1.getCurrentValue();
                    tmpSklepNotatkiKolejnosc.put(tmpUdrSklTowNot.getFieldIntegerValue("Kolejnosc"), "1");
                }
                tmpInstr1.close();
                
                // The store result decides whether the detail rows are written in update mode.
                boolean tmpUpdateMode = tmpTowar.store(true, tmpTran, false);

                // zapis kodow i wyrzucenie ich z mapy tmpSklTowKodKolejnosc -
                // pozostaja w niej te kody ktore juz nie istnieja
                int tmpMaxKolejnoscKodow = -1;
                for (int i2 = 0; i2 < tmpSklepKods.size(); i2++) {
                    Pcm72SklepTowKod tmpSklepTowKod = (Pcm72SklepTowKod) tmpSklepKods.get(i2);
                    tmpSklepTowKod.setSklepId(tmpSklep2.getSklepId());
                    tmpSklepTowKod.store(tmpUpdateMode, tmpTran, false);
                    // Codes are keyed by Kolejnosc alone, so an incoming code with the same
                    // position replaces the stored one rather than adding a second.
                    tmpSklTowKodKolejnosc.remove(tmpSklepTowKod.getKolejnosc());
                    if (tmpSklepTowKod.getKolejnosc() > tmpMaxKolejnoscKodow) {
                        tmpMaxKolejnoscKodow = tmpSklepTowKod.getKolejnosc();
                    }
                }
                // usunmy te kody, ktorych juz nie ma w replikowanym towarze
                for (Object tmpKolejnosInt : tmpSklTowKodKolejnosc.keySet()) {
                    Pcm72SklepTowKod.usunKod(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), (Integer) tmpKolejnosInt, false);
                }
                
                // SklepNotatki
                UdrTable tmpTablDetal1 = tmpUdrSklTow.getFieldTableValue("SklepNotatki");
                for (int i2 = 0; i2 < tmpTablDetal1.getCount(); i2++) {
                    UdrStruct tmpUdrSklepTowNotatki = (UdrStruct) tmpTablDetal1.getValue(i2);
                    Pcm72SklepNotatki tmpSklepNotatki = new Pcm72SklepNotatki(tmpUdrSklepTowNotatki);
                    tmpSklepNotatki.setSklepId(tmpSklep2.getSklepId());
                    tmpSklepNotatki.store(tmpUpdateMode, tmpTran, false);
                    tmpSklepNotatkiKolejnosc.remove(tmpSklepNotatki.getKolejnosc());
                }
                // usunmy te notatki, ktorych juz nie ma w replikowanym towarze
                for (Object tmpKolejnosInt : tmpSklepNotatkiKolejnosc.keySet()) {
                    Pcm72SklepNotatki.usunNotatke(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), (Integer) tmpKolejnosInt, false);
                }

                // SklepIstw
                UdrTable tmpTablDetal2 = tmpUdrSklTow.getFieldTableValue("SklepIstw");
                for (int i2 = 0; i2 < tmpTablDetal2.getCount(); i2++) {
                    UdrStruct tmpUdrSklepTowIstw = (UdrStruct) tmpTablDetal2.getValue(i2);
                    Pcm72SklepIstw tmpSklIstw = new Pcm72SklepIstw(tmpUdrSklepTowIstw);
                    tmpSklIstw.setSklepId(tmpSklep2.getSklepId());
                    tmpSklIstw.store(tmpUpdateMode, tmpTran, false);
                }
                
                // SklepTowDodatek
                if (Pcm72SklepTowDodatek.isExistsTable() && tmpUdrSklTow.hasField("SklepTowDodatek")) {
                    HashMap tmpSklepTowDodatekMap = new HashMap();
                    // Wczytamy co obecnie zapisane jako dodatki skl tow
                    UdrClosableIterator tmpItrDod = Pcm72SklepTowDodatek.wczytajDodatki(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), false);
                    while (tmpItrDod.next()) {
                        UdrStruct tmpUdrSklepTowDodatek = tmpItrDod.getCurrentValue();
                        Pcm72SklepTowDodatek tmpDsklTowDod = new Pcm72SklepTowDodatek(tmpUdrSklepTowDodatek);
                        tmpSklepTowDodatekMap.put(tmpDsklTowDod.getKolejnosc(), tmpDsklTowDod);
                    }
                    tmpItrDod.close();

                    // a teraz zapiszemy wszystkie dodatki sklep towaru
                    UdrTable tmpTablDetal5 = tmpUdrSklTow.getFieldTableValue("SklepTowDodatek");
                    for (int i2 = 0; i2 < tmpTablDetal5.getCount(); i2++) {
                        UdrStruct tmpUdrSklepTowIstw = (UdrStruct) tmpTablDetal5.getValue(i2);
                        Pcm72SklepTowDodatek tmpSklDod = new Pcm72SklepTowDodatek(tmpUdrSklepTowIstw);
                        tmpSklDod.setSklepId(tmpSklep2.getSklepId());
                        // An add-on pointing to a product not yet present in this shop is held in
                        // zalegleDodatkiSklepTow instead of being stored, because that product may
                        // arrive later in the batch or in a later batch.
                        if (Pcm72SklepTowar.isRecordSklepTowId(tmpTran, tmpSklep2.getSklepId(), tmpSklDod.getDodSklepTowId(), false)) {
                            // zapiszemy to tylko jesli istnieje rekord do ktorego 
                            // chcemy sie dowiazac, jesli nie - to odlozymy na bok
                            tmpSklDod.store(true, tmpTran, false);
                        } else {
                            zalegleDodatkiSklepTow.add(tmpSklDod);
                        }

                        // wyrzucenie dodatkow obecnych w replikowanym towarze
                        tmpSklepTowDodatekMap.remove(tmpSklDod.getKolejnosc());
                    }
                    // teraz wyrzucimy obecnie istniejace w bazie dodatki,
                    // ktorych juz nie ma w replikowanym towarze
                    for (Object tmpKolejnosInt : tmpSklepTowDodatekMap.keySet()) {
                        Pcm72SklepTowDodatek.usunDodatek(tmpTran, tmpSklep2.getSklepId(), tmpTowar.getSklepTowId(), (Integer) tmpKolejnosInt, false);
                    }
                }
                
                // zapamietanie ostatnio zapisanego sklep tow
                zapiszLastSklepTowId(tmpTowar.getSklepId(), tmpTowar.getSklepTowId());

            }
            tmpTran.commitTransaction();
        } catch (Throwable tmpErr) {
            // Rollback discards every product in the batch, including those processed before the
            // failure.
            tmpTran.rollbackTransaction();
            String tmpInfo = "[TKK1Db.zapiszSklepTowarZeSklepuPelneDane] "; //NOI18N 
            // tmpSklep and tmpSklepTowar are cleared at the start of each record, so the message
            // names only the record that failed, and only the parts resolved before the error.
            if (tmpSklep != null) {
                tmpInfo = tmpInfo + " SklepId=" + tmpSklep.getSklepId(); //NOI18N 
            }
            if (tmpSklepTowar != null) {
                tmpInfo = tmpInfo + " SklepTowId=" + tmpSklepTowar.getSklepTowId(); //NOI18N 
            }
            String tmpMes = tmpInfo + "\r\n" + tmpErr.getMessage();
            throw new Exception(tmpMes, tmpErr);
        } finally {
            // The resource is released on both success and failure.
            tmpTran.release();
        }

    }

    /**
     * Stores a batch of shop item records with their codes, notes, stock, additions, losses and
     * excise rows in one transaction, so any failure rolls back the whole batch. Child rows that
     * exist in the database but are absent from the incoming record are deleted, which makes each
     * incoming record the full state of that item.
     */
    public void zapiszTowarZeSklepuPelneDane(int fSklepId, UdrTable tabTow) throws Exception {
        ISqlDbResource dbRes = locDb.getSingleResource();
        Pcm72SklepTowar towCopy = null;
        try {
            dbRes.startTransaction();
            // the shop id found for one record carries over to the following ones
            int SklepId = fSklepId;
            for (int r = 0; r < tabTow.getCount(); r++) {
                towCopy = null;
                UdrStruct strTow = (UdrStruct) tabTow.getValue(r);

                Pcm72SklepTowar tow = new Pcm72SklepTowar(strTow);
                towCopy = tow;

                Integer TowId = null;

                Integer atrSklepId = getIntFieldSafe(strTow, "SklepId");
                if ((atrSklepId != null) && (locMapaSklepow != null)) {
                    Pcm72Sklep sklepRec = getSklepWgSklepu(atrSklepId.intValue());
                    Pcm72Kontrahent kontrRec = getKontrWgSklepu(atrSklepId.intValue());
                    SklepId = sklepRec.getSklepId();
                    // When the central binding limit is on, TowId stays null and the item is
                    // stored without a link to a central item.
                    if (!getCCOgraniczenieWiazaniaTowarow()) {
                        TowId = powiazCentralaNaModemachTowar(dbRes, strTow, kontrRec.getKodKontr(), sklepRec);
                    }
                } else {
                    // Records without their own SklepId, or received while no shop map is loaded,
                    // are bound through the carried-over SklepId instead of through the shop map.
                    TowId = powiazTowar(dbRes, SklepId, strTow);
                }

                tow.setTowId(TowId);
                tow.setSklepId(SklepId);
                tow.setSklepTowId(UdrFactory.getKeyIdAsInt(strTow.getFieldObjectValue("TowId")));

                if (strTow.hasField("Producent") && (strTow.getFieldObjectValue("Producent") != null)) {
                    tow.setSklepProducent(UdrFactory.getKeyIdAsInt(strTow.getFieldObjectValue("Producent")));
                } else {
                    tow.setSklepProducent(null);
                }
                tow.setJM(strTow.getFieldStringValue("JMNazwa"));
                tow.setPrecyzja(strTow.getFieldIntegerValue("JMPrecyzja"));
                tow.setAsortyment(strTow.getFieldStringValue("AsortNazwa"));
                if (strTow.hasField("KategoriaNazwa") && strTow.getFieldObjectValue("KategoriaNazwa") != null) {
                    tow.setKategoria(strTow.getFieldStringValue("KategoriaNazwa"));
                } else {
                    tow.setKategoria("");
                }
                if (strTow.hasField("ArtId") && (strTow.getFieldObjectValue("ArtId") != null)) {
                    tow.setSklepArtId(UdrFactory.getKeyIdAsInt(strTow.getFieldObjectValue("ArtId")));
                } else {
                    tow.setSklepArtId(null);
                }

                // Defaults for an item with no package link: no package, quantity one, tandem
                // zero. Only the first row of Powiazanie overrides them, and any further rows are
                // ignored.
                tow.setSklepOpakId(null);
                tow.setIleWOpak(TNumbersFactory.ONE);
                tow.setTandem(0);
                UdrTable tabPowiazanie = strTow.getFieldTableValue("Powiazanie");
                if (tabPowiazanie.getCount() > 0) {
                    UdrStruct strPowiazanie = (UdrStruct) tabPowiazanie.getValue(0);
                    tow.setSklepOpakId(UdrFactory.getKeyIdAsInt(strPowiazanie.getFieldObjectValue("OpakId")));
                    tow.setIleWOpak(TNumbersFactory.createNumber(strPowiazanie.getFieldBigDecimalValue("IleWOpak")));
                    tow.setTandem(strPowiazanie.getFieldIntegerValue("Tandem"));
                }

                // Collects the Kolejnosc of every code already stored for this item. Each code
                // written below removes its key, and the keys still left at the end are deleted
                // from the database. The value "1" only marks presence.
                HashMap<Integer, String> indKody = new HashMap<Integer, String>();
                UdrClosableIterator iTabKod = Pcm72SklepTowKod.wczytajKodyTowaru(dbRes, SklepId, tow.getSklepTowId(), false);
                while (iTabKod.next()) {
                    UdrStruct strKod = iTabKod.getCurrentValue();
                    indKody.put(strKod.getFieldIntegerValue("Kolejnosc"), "1");
                }
                iTabKod.close();

                HashMap<Integer, String> indNotatki = new HashMap<Integer, String>();
                UdrClosableIterator iTabNotatki = Pcm72SklepNotatki.wczytajNotatkiTowaru(dbRes, SklepId, tow.getSklepTowId(), false);
                while (iTabNotatki.next()) {
                    UdrStruct strNotatka = iTabNotatki.getCurrentValue();
                    indNotatki.put(strNotatka.getFieldIntegerValue("Kolejnosc"), "1");
                }
                iTabNotatki.close();

                // The result of storing the item is passed on as the first argument to the code,
                // note and stock stores that follow, while additions, losses and excise always
                // pass true.
                boolean wyslanePromocje = tow.store(true, dbRes, false);

                UdrTable TabKodDod = strTow.getFieldTableValue("KodDod");
                // The main code is placed one past the highest additional Kolejnosc. With
                // additional codes at 0, 1 and 4, the main code gets 5. With no additional codes
                // it gets 0.
                int maxKolejnosc = -1;
                for (int i = 0; i < TabKodDod.getCount(); i++) {
                    UdrStruct strTowKod = (UdrStruct) TabKodDod.getValue(i);
                    Pcm72SklepTowKod kod = new Pcm72SklepTowKod(strTowKod);
                    kod.setSklepId(SklepId);
                    kod.setSklepTowId(tow.getSklepTowId());
                    kod.setTypKodu(1);

                    kod.store(wyslanePromocje, dbRes, false);
                    indKody.remove(kod.getKolejnosc());
                    if (kod.getKolejnosc() > maxKolejnosc) {
                        maxKolejnosc = kod.getKolejnosc();
                    }
                }

                maxKolejnosc++;
                Pcm72SklepTowKod kod = new Pcm72SklepTowKod();
                kod.setSklepId(SklepId);
                kod.setSklepTowId(tow.getSklepTowId());
                kod.setKolejnosc(maxKolejnosc);
                kod.setKod(strTow.getFieldStringValue("Kod"));
                kod.setTypKodu(0);

                kod.setSkrot(strTow.getFieldStringValue("Skrot"));
                kod.setPoziomCen(strTow.getFieldIntegerValue("PoziomCen"));
                kod.setPrefPLU(strTow.getFieldIntegerValue("PrefPLU"));
                kod.setIleWKodzie(TNumbersFactory.ONE);
                if (strTow.hasField("KodGlownyCentralny")) {
                    kod.setKodCentralny(strTow.getFieldIntegerValue("KodGlownyCentralny"));
                }
                // The main code is written after the additional codes, so its Kolejnosc is removed
                // from the delete set. Any stored code outside the incoming ones is then deleted,
                // including an old main code at a different position.
                kod.store(wyslanePromocje, dbRes, false);
                indKody.remove(kod.getKolejnosc());

                // This loop must run after all codes have been stored, or codes that were just
                // sent would be deleted.
                for (Iterator<Integer> iInd = indKody.keySet().iterator(); iInd.hasNext(); ) {
                    Pcm72SklepTowKod.usunKod(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                }

                UdrTable TabNotatki = strTow.getFieldTableValue("Notatki");
                for (int i = 0; i < TabNotatki.getCount(); i++) {
                    UdrStruct strNotatka = (UdrStruct) TabNotatki.getValue(i);
                    Pcm72SklepNotatki notatka = new Pcm72SklepNotatki(strNotatka);
                    notatka.setSklepId(SklepId);
                    // The note's item id is taken from the note row itself and not from the parent
                    // item, while the cleanup below uses the parent's SklepTowId.
                    notatka.setSklepTowId(UdrFactory.getKeyIdAsInt(strNotatka.getFieldObjectValue("TowId")));
                    notatka.store(wyslanePromocje, dbRes, false);
                    indNotatki.remove(notatka.getKolejnosc());
                }

                // Deletes every stored note whose Kolejnosc was not among the incoming notes. An
                // empty Notatki table therefore removes all notes of the item.
                for (Iterator<Integer> iInd = indNotatki.keySet().iterator(); iInd.hasNext(); ) {
                    Pcm72SklepNotatki.usunNotatke(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                }

                // Stock rows are only inserted or updated here and are never pruned, unlike codes
                // and notes.
                UdrTable TabIstw = strTow.getFieldTableValue("Istw");
                for (int i = 0; i < TabIstw.getCount(); i++) {
                    UdrStruct strIstw = (UdrStruct) TabIstw.getValue(i);
                    Pcm72SklepIstw istw = new Pcm72SklepIstw(strIstw);
                    istw.setSklepId(SklepId);
                    istw.setSklepTowId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("TowId")));
                    istw.setSklepMagId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("MagId")));
                    istw.store(wyslanePromocje, dbRes, false);
                }

                // This block is skipped when the table does not exist or the record has no
                // TowDodatek field. In that case the stored additions are left untouched, not
                // cleared.
                if (Pcm72SklepTowDodatek.isExistsTable() && strTow.hasField("TowDodatek")) {
                    HashMap<Integer, Pcm72SklepTowDodatek> indTowDodatek = new HashMap<Integer, Pcm72SklepTowDodatek>();
                    UdrClosableIterator iTowDodatek = Pcm72SklepTowDodatek.wczytajDodatki(dbRes, SklepId, tow.getSklepTowId(), false);
                    while (iTowDodatek.next()) {
                        UdrStruct strTowDodatek = iTowDodatek.getCurrentValue();
                        Pcm72SklepTowDodatek rec = new Pcm72SklepTowDodatek(strTowDodatek);
                        indTowDodatek.put(rec.getKolejnosc(), rec);
                    }
                    iTowDodatek.close();

                    UdrTable TowDodatekTab = strTow.getFieldTableValue("TowDodatek");
                    for (int i = 0; i < TowDodatekTab.getCount(); i++) {
                        UdrStruct strTowDodatek = (UdrStruct) TowDodatekTab.getValue(i);
                        Pcm72SklepTowDodatek rec = new Pcm72SklepTowDodatek(strTowDodatek);
                        rec.setSklepId(SklepId);
                        rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strTowDodatek.getFieldObjectValue("TowId")));
                        rec.setDodSklepTowId(UdrFactory.getKeyIdAsInt(strTowDodatek.getFieldObjectValue("DodTowId")));
                        // An addition that points at a shop item not yet in the database is queued
                        // in zalegleDodatkiSklepTow instead of being stored. Its Kolejnosc is
                        // still removed from the delete set, so an existing stored row with that
                        // Kolejnosc is kept.
                        boolean istniejeDodatek = Pcm72SklepTowar.isRecordSklepTowId(dbRes, SklepId, rec.getDodSklepTowId(), false);
                        if (istniejeDodatek) {
                            rec.store(true, dbRes, false);
                        } else {
                            zalegleDodatkiSklepTow.add(rec);
                        }
                        indTowDodatek.remove(rec.getKolejnosc());
                    }
                    for (Iterator<Integer> iInd = indTowDodatek.keySet().iterator(); iInd.hasNext(); ) {
                        Pcm72SklepTowDodatek.usunDodatek(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                    }
                }

                // Losses are matched by IdxRodzStrat and not by Kolejnosc. Stored losses of kinds
                // missing from the incoming record are deleted.
                if (Pcm72SklepTowStraty.isExistsTable() && strTow.hasField("TowStraty")) {
                    HashMap<Integer, Pcm72SklepTowStraty> indStraty = new HashMap<Integer, Pcm72SklepTowStraty>();
                    UdrClosableIterator iTowStraty = Pcm72SklepTowStraty.wczytaj(dbRes, SklepId, tow.getSklepTowId(), false);
                    while (iTowStraty.next()) {
                        UdrStruct strTowStraty = iTowStraty.getCurrentValue();
                        Pcm72SklepTowStraty rec = new Pcm72SklepTowStraty(strTowStraty);
                        indStraty.put(rec.getIdxRodzStrat(), rec);
                    }
                    iTowStraty.close();

                    UdrTable TowStratyTab = strTow.getFieldTableValue("TowStraty");
                    for (int i = 0; i < TowStratyTab.getCount(); i++) {
                        UdrStruct strTowStraty = (UdrStruct) TowStratyTab.getValue(i);
                        Pcm72SklepTowStraty rec = new Pcm72SklepTowStraty(strTowStraty);
                        rec.setSklepId(SklepId);
                        rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strTowStraty.getFieldObjectValue("TowId")));
                        rec.store(true, dbRes, false);
                        indStraty.remove(rec.getIdxRodzStrat());
                    }
                    for (Iterator<Integer> iInd = indStraty.keySet().iterator(); iInd.hasNext(); ) {
                        Pcm72SklepTowStraty.usun(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                    }
                }

                // Excise rows are matched by Kolejnosc. The same rule applies: no TowAkcyza field
                // means no change, and an empty table means all rows are deleted.
                if (Pcm72SklepTowAkcyza.isExistsTable() && strTow.hasField("TowAkcyza")) {
                    HashMap<Integer, Pcm72SklepTowAkcyza> indAkcyza = new HashMap<Integer, Pcm72SklepTowAkcyza>();
                    UdrClosableIterator iTowAkcyza = Pcm72SklepTowAkcyza.wczytajWgTowId(dbRes, SklepId, tow.getSklepTowId(), false);
                    while (iTowAkcyza.next()) {
                        UdrStruct strTowAkcyza = iTowAkcyza.getCurrentValue();
                        Pcm72SklepTowAkcyza rec = new Pcm72SklepTowAkcyza(strTowAkcyza);
                        indAkcyza.put(rec.getKolejnosc(), rec);
                    }
                    iTowAkcyza.close();

                    UdrTable TowAkcyzaTab = strTow.getFieldTableValue("TowAkcyza");
                    for (int i = 0; i < TowAkcyzaTab.getCount(); i++) {
                        UdrStruct strTowAkcyza = (UdrStruct) TowAkcyzaTab.getValue(i);
                        Pcm72SklepTowAkcyza rec = new Pcm72SklepTowAkcyza(strTowAkcyza);
                        rec.setSklepId(SklepId);
                        rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strTowAkcyza.getFieldObjectValue("TowId")));
                        rec.setSklepGrAkcId(UdrFactory.getKeyIdAsInt(strTowAkcyza.getFieldObjectValue("GrAkcId")));
                        rec.store(true, dbRes, false);
                        indAkcyza.remove(rec.getKolejnosc());
                    }
                    for (Iterator<Integer> iInd = indAkcyza.keySet().iterator(); iInd.hasNext(); ) {
                        Pcm72SklepTowAkcyza.usun(dbRes, SklepId, tow.getSklepTowId(), iInd.next(), false);
                    }
                }

            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            String msg = "[TKK1Db.zapiszTowarZeSklepuPelneDane] ";
            if (towCopy != null) {
                msg = msg + " SklepId=" + towCopy.getSklepId();
                msg = msg + " SklepTowId=" + towCopy.getSklepTowId();
                msg = msg + " TowId=" + towCopy.getTowId();
            }
            msg = msg + "\r\n" + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Stores stock rows for one shop. The item change marker is then updated only for the TowId of
     * the last row, which assumes all rows belong to one item. An empty table updates nothing.
     */
    public void zapiszTowarZeSklepuTylkoIstw(int fSklepId, UdrTable tabIstw) throws Exception {
        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            int TowId = -1;
            for (int r = 0; r < tabIstw.getCount(); r++) {
                UdrStruct strIstw = (UdrStruct) tabIstw.getValue(r);
                Pcm72SklepIstw rec = new Pcm72SklepIstw(strIstw);
                rec.setSklepId(fSklepId);
                TowId = UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("TowId"));
                rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("TowId")));
                rec.setSklepMagId(UdrFactory.getKeyIdAsInt(strIstw.getFieldObjectValue("MagId")));
                rec.store(true, dbRes, false);
            }
            if (TowId != -1) {
                Pcm72SklepTowar.updateZmiana(dbRes, fSklepId, TowId, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Updates only the price fields of existing shop items. No rows are inserted here.
     */
    public void zapiszTowarZeSklepuTylkoCeny(int fSklepId, UdrTable tabCeny) throws Exception {
        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            for (int r = 0; r < tabCeny.getCount(); r++) {
                UdrStruct strCeny = (UdrStruct) tabCeny.getValue(r);
                Pcm72SklepTowar rec = new Pcm72SklepTowar();
                // Change flags are cleared first so that the setters below mark only the price
                // fields as changed.
                rec.clearChangeFlag();
                rec.setSklepId(fSklepId);
                rec.setSklepTowId(UdrFactory.getKeyIdAsInt(strCeny.getFieldObjectValue("TowId")));
                rec.setCenaEw(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaEw")));
                rec.setCenaDet(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaDet")));
                rec.setCenaHurt(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaHurt")));
                rec.setCenaNoc(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaNoc")));
                rec.setCenaDod(TNumbersFactory.createNumber(strCeny.getFieldBigDecimalValue("CenaDod")));
                rec.setCenaOtwarta(strCeny.getFieldIntegerValue("CenaOtwarta"));
                rec.setStawka(strCeny.getFieldIntegerValue("Stawka"));
                // The change date is set to 1900-01-01 for every row updated here.
                rec.setZmiana(TDateTimeFactory.createDateTime(1900, 1, 1));
                rec.storeOnlyUpdate(dbRes, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    public void zapiszGrupaAkcyzowaZeSklepu(int fSklepId, UdrTable tabGrupaAkcyzowa) throws Exception {
        // When the excise group table does not exist, the call does nothing and gives no error.
        if (!Pcm72SklepGrupaAkcyzowa.isExistsTable()) return;

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            // the shop id found for one record carries over to the following ones
            int SklepId = fSklepId;
            for (int g = 0; g < tabGrupaAkcyzowa.getCount(); g++) {
                UdrStruct strGr = (UdrStruct) tabGrupaAkcyzowa.getValue(g);

                Pcm72SklepGrupaAkcyzowa grAkcRec = new Pcm72SklepGrupaAkcyzowa(strGr);

                Integer atrSklepId = getIntFieldSafe(strGr, "SklepId");
                // A record's own SklepId is mapped to the local shop only while the shop map is
                // loaded. Otherwise the last resolved SklepId, or fSklepId, is used.
                if ((atrSklepId != null) && (locMapaSklepow != null)) {
                    Pcm72Sklep sklepRec = getSklepWgSklepu(atrSklepId.intValue());
                    SklepId = sklepRec.getSklepId();
                }

                grAkcRec.setSklepId(SklepId);
                grAkcRec.setSklepGrAkcId(UdrFactory.getKeyIdAsInt(strGr.getFieldObjectValue("GrAkcId")));
                grAkcRec.store(true, dbRes, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Every record must carry a SklepId that maps to a local shop. Unlike the methods above, there
     * is no fallback id here.
     */
    public void zapiszSklepGrupaAkcyzowaZeSklepu(UdrTable tabSklepGrupaAkcyzowa) throws Exception {

        if (!Pcm72SklepGrupaAkcyzowa.isExistsTable()) return;

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            dbRes.startTransaction();
            for (int s = 0; s < tabSklepGrupaAkcyzowa.getCount(); s++) {
                UdrStruct strSklepGrupaAkcyzowa = (UdrStruct) tabSklepGrupaAkcyzowa.getValue(s);
                Pcm72SklepGrupaAkcyzowa rec = new Pcm72SklepGrupaAkcyzowa(strSklepGrupaAkcyzowa);
                Pcm72Sklep sklepRec = getSklepWgSklepu(UdrFactory.getKeyIdAsInt(strSklepGrupaAkcyzowa.getFieldObjectValue("SklepId")));
                rec.setSklepId(sklepRec.getSklepId());
                rec.store(true, dbRes, false);
            }
            dbRes.commitTransaction();
        } catch (Throwable e) {
            dbRes.rollbackTransaction();
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }
    
    /**
     * Syncs a receipt's points rows when loyalty accounts are off; the customer balance is
     * adjusted by the difference between the new and the previously stored point totals.
     */
    private void zapiszParPunktyZeSklepu( 
            ISqlDbResource db, 
            boolean czyWczytacPozycje, 
            Pcm72SklepParagon inPcm72SklepParagon,
            UdrStruct inStruct ) throws Exception {
    	ArrayList<Pcm72SklepParPunkty> stiParPunktyLst = new ArrayList<Pcm72SklepParPunkty>();
    	Pcm72SklepParPunkty parPunkty;
    	@SuppressWarnings("unchecked")
		HashMap<String, Pcm72SklepParPunkty> hashParPunkty = new HashMap<String, Pcm72SklepParPunkty>();
    	int czyJestCentrala;
    	// When czyWczytacPozycje is false the old list stays empty, so every incoming row counts
    	// as new and nothing is deleted.
    	if( czyWczytacPozycje ) {
    		stiParPunktyLst = Pcm72SklepParPunkty.wczytajPunktyParagonu( db, inPcm72SklepParagon.getSklepId(), 
    				inPcm72SklepParagon.getSklepParId(), false );
    	}
    	czyJestCentrala = 0;
    	INumber wartoscStd = TNumbersFactory.ZERO;
    	INumber wartoscDod = TNumbersFactory.ZERO;
    	// wartoscStd sums the points already stored, so re-sending the same receipt yields a zero
    	// difference and no double booking.
    	for( int i = 0; i < stiParPunktyLst.size(); i++ ) {
    		parPunkty = stiParPunktyLst.get( i );
    		wartoscStd = wartoscStd.add( parPunkty.getKwota() );
    		hashParPunkty.put( parPunkty.getIdAsHash(), parPunkty );
    		if( parPunkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala ) {
    			czyJestCentrala = 1;
    		}
     	}
    	// If any stored row was written at the central site, the shop's version is ignored
    	// entirely and no balance change is made.
    	if( !( czyJestCentrala == 1 ) ) {
    		UdrTable table = inStruct.getFieldTableValue("ParPunkty");
    		INumber wartoscNowa = TNumbersFactory.ZERO;
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				parPunkty = new Pcm72SklepParPunkty( elem );
				
				parPunkty.setSklepId( inPcm72SklepParagon.getSklepId() );
				parPunkty.setSklepParId( inPcm72SklepParagon.getSklepParId() );
				parPunkty.setGdzie( Pcm72SklepDokPunkty.sdpGdzieSklep );
				
				parPunkty.store( true, db, false );
				
				// Rows still left in the map after this loop existed before but are absent from
				// the new data; they are deleted below.
				hashParPunkty.remove( parPunkty.getIdAsHash() );
				
				wartoscNowa = wartoscNowa.add( parPunkty.getKwota() );
			}
			
			for( Pcm72SklepParPunkty punkty : hashParPunkty.values() ) {
				Pcm72SklepParPunkty.usunPunkty( db, punkty.getSklepId(), punkty.getSklepParId(), 
					punkty.getTyp(), punkty.getGdzie(), false );
			}
			
			// Balances change only for receipts of type 0 or 1 with a card code, and only when the
			// sale date is not a points initiation date.
			if( !czyDataSprzedInicjacjiPunktow( inPcm72SklepParagon.getDataCzas() ) &&
				(inPcm72SklepParagon.getKodKarty().length() != 0) &&
				((inPcm72SklepParagon.getTypPar() == 0) || (inPcm72SklepParagon.getTypPar() == 1)) ) {
				
				// Example: stored 10, incoming 15 gives +5; incoming 0 gives -10, taking back
				// points from a shop-side removal.
				INumber wartosc = wartoscNowa.subtract( wartoscStd );
				Integer kontrahentId = Pcm72Kontrahent.checkByKodKarty( db, inPcm72SklepParagon.getKodKarty(), false, false, null );
				
				// wartoscDod is never set above zero here, so only the wartosc branch can run as
				// the code stands.
				if( ((kontrahentId != null)) && ((!wartosc.isZero()) || (!wartoscDod.isZero()))) {
					int dataInt;
					// Seconds since midnight of the sale time, e.g. 13:05:20 gives 47120.
					dataInt = inPcm72SklepParagon.getDataCzas().getHour() * 3600 +
							inPcm72SklepParagon.getDataCzas().getMinute() * 60 +
							inPcm72SklepParagon.getDataCzas().getSecond();
	
					// Depending on this check the difference goes either to ordinary points or to
					// the opening points balance.
					boolean czyPrWykorzLoj = czyDodawacPunktyLoj( db, kontrahentId, 
							inPcm72SklepParagon.getDataCzas().asDateOnly(), dataInt );
					
					if( !wartosc.isZero() ) {
						if( czyPrWykorzLoj )
							Pcm72Kontrahent.dodajPunkty( db, kontrahentId, wartosc, false );
						else
							Pcm72Kontrahent.dodajStanPoczPunktow( db, kontrahentId, wartosc, false );
					}
					
					if( !wartoscDod.isZero() ) {
						wartoscDod = wartoscDod.negate();
						if( czyPrWykorzLoj )
							Pcm72Kontrahent.dodajPunkty( db, kontrahentId, wartoscDod, false );
						else
							Pcm72Kontrahent.dodajStanPoczPunktow( db, kontrahentId, wartoscDod, false );
					}
				}
			}
		}
    }
    
    /**
     * Loyalty-account variant: syncs points rows as above, then syncs rule rows and books
     * per-account point differences.
     */
    private void zapiszParPunktyZeSklepuKontaLoj( 
            ISqlDbResource db, 
            boolean czyWczytacPozycje, 
            Pcm72SklepParagon inPcm72SklepParagon,
            UdrStruct inStruct ) throws Exception {
    	ArrayList<Pcm72SklepParPunkty> stiParPunktyLst = new ArrayList<Pcm72SklepParPunkty>();
    	Pcm72SklepParPunkty parPunkty;
    	@SuppressWarnings("unchecked")
		HashMap<String, Pcm72SklepParPunkty> hashParPunkty = new HashMap<String, Pcm72SklepParPunkty>();
    	int czyJestCentrala;
    	if( czyWczytacPozycje ) {
    		stiParPunktyLst = Pcm72SklepParPunkty.wczytajPunktyParagonu( 
    				db, inPcm72SklepParagon.getSklepId(), inPcm72SklepParagon.getSklepParId(), 
    				false );
    	}
    	czyJestCentrala = 0;
    	for( int i = 0; i < stiParPunktyLst.size(); i++ ) {
    		parPunkty = stiParPunktyLst.get( i );
    		hashParPunkty.put( parPunkty.getIdAsHash(), parPunkty );
    		if( parPunkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala ) {
    			czyJestCentrala = 1;
    		}
     	}
    	// As in the plain variant, rows written at the central site block the shop's points rows;
    	// rule rows below are still processed.
    	if( !( czyJestCentrala == 1 ) ) {
    		UdrTable table = inStruct.getFieldTableValue("ParPunkty");
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				parPunkty = new Pcm72SklepParPunkty( elem );
				
				parPunkty.setSklepId( inPcm72SklepParagon.getSklepId() );
				parPunkty.setSklepParId( inPcm72SklepParagon.getSklepParId() );
				parPunkty.setGdzie( Pcm72SklepDokPunkty.sdpGdzieSklep );
				
				parPunkty.store( true, db, false );
				
				hashParPunkty.remove( parPunkty.getIdAsHash() );
			}
			
			for( Pcm72SklepParPunkty punkty : hashParPunkty.values() ) {
				Pcm72SklepParPunkty.usunPunkty( db, punkty.getSklepId(), punkty.getSklepParId(), 
					punkty.getTyp(), punkty.getGdzie(), false );
			}
    	}
    	// Rule syncing needs the RegulaPar field in the input, the table present, and a sale date
    	// that is not a points initiation date.
    	if( inStruct.hasField("RegulaPar") && 
            Pcm72SklepRegulaPar.isExistsTable() &&
            !czyDataSprzedInicjacjiPunktow( inPcm72SklepParagon.getDataCzas().asDateOnly() ) ) {
    		ArrayList<Pcm72SklepRegulaPar> stiRegulaParLst;
    		Pcm72SklepRegulaPar regulaPar;
    		@SuppressWarnings("unchecked")
			HashMap<String, Pcm72SklepRegulaPar> hashRegulaPar = new HashMap<String, Pcm72SklepRegulaPar>();
    		@SuppressWarnings("unchecked")
			HashMap<Integer, INumber> hashWartoscWKontach = new HashMap<Integer, INumber>();
    		@SuppressWarnings("unchecked")
			HashMap<Integer, INumber> hashWartoscWKontachSklep = new HashMap<Integer, INumber>();
    		Integer kontoId;
    		boolean czyJestRegulaBezPunktow = false;
    		
    		if( czyWczytacPozycje ) {
    			stiRegulaParLst = Pcm72SklepRegulaPar.wczytajDlaDok( 
    					db, inPcm72SklepParagon.getSklepId(), 
    					inPcm72SklepParagon.getSklepParId(), false );
    			String key;
    			
    			for( int i = 0; i < stiRegulaParLst.size(); i++ ) {
    				regulaPar = stiRegulaParLst.get( i );
    				// A stored points rule with opcja 2 or a negative shop rule id, or any type 18
    				// rule, marks the receipt as having a rule without points; then no account
    				// balances are touched.
    				if( (czyRegulaPunktowaPcm( regulaPar.getTypReguly() ) ||
    					 ((regulaPar.getTypReguly() != null) && (regulaPar.getTypReguly().intValue() == 18))) && 
    					 ((regulaPar.getOpcja().intValue() == 2) || (regulaPar.getSklepRegulaId().intValue() < 0)) ) {
    					czyJestRegulaBezPunktow = true;
    				}
    				// Key format is "ruleId:sequence", e.g. "7:2"; incoming rows are matched
    				// against stored ones by this key.
    				key = Integer.toString( regulaPar.getSklepRegulaId().intValue() ) + ":" + 
    					Integer.toString( regulaPar.getKolejnosc().intValue() );
    				hashRegulaPar.put( key, regulaPar );
    				
    				// Only central points rules on type 0 or 1 receipts with an account contribute
    				// to the previously booked totals.
    				if( regulaPar.getCentrRegulaId() == null ||
    				    (inPcm72SklepParagon.getTypPar() != 0) && (inPcm72SklepParagon.getTypPar() != 1) ||
    				    !czyRegulaPunktowaPcm( regulaPar.getTypReguly() ) ) {
    					continue;
    				}
    				
    				kontoId = regulaPar.getKontoId();
        			if( kontoId == null )
    					continue;
        			
    				INumber suma = hashWartoscWKontach.get( kontoId );
        			if (suma == null) {
        				suma = TNumbersFactory.ZERO;
        			}
        			INumber sumaPoDod = suma.add( regulaPar.getWartosc() );
        			
        			hashWartoscWKontach.put( kontoId, sumaPoDod );
    			}
    		}
    		
    		UdrTable table = inStruct.getFieldTableValue("RegulaPar");
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				regulaPar = new Pcm72SklepRegulaPar( elem );
				 
				Integer regulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "RegulaId" ) );
				Integer centrRegulaId = null;
				if( elem.getFieldObjectValue("CentrRegulaId") != null ) {
					centrRegulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "CentrRegulaId" ) );
				}
				int stiCzyRegulaPunktowaPCM = 0;
				if( elem.hasField("TypReguly") ) {
					if( elem.getFieldObjectValue("TypReguly") != null ) {
						if( czyRegulaPunktowaPcm( elem.getFieldIntegerValue("TypReguly") ) ) {
							stiCzyRegulaPunktowaPCM = 1;
						}
					}
				}
				// The shop account id is mapped to the central one; if no matching account is
				// found, the central id stays null and the row earns no account points.
				regulaPar.setKontoId( null );
				kontoId = null;
    			if( elem.getFieldObjectValue("KontoId") != null ) {
    				kontoId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "KontoId" ) );
    				Pcm72SklepKontoLoj kontoLoj = Pcm72SklepKontoLoj.wczytajWgId( 
    						db, inPcm72SklepParagon.getSklepId(), kontoId, false );
					if( kontoLoj != null ) {
						regulaPar.setKontoId( kontoLoj.getKontoId() );
					}
    			}
				regulaPar.setSklepRegulaId( regulaId );
				regulaPar.setSklepId( inPcm72SklepParagon.getSklepId() );
				regulaPar.setSklepParId( inPcm72SklepParagon.getSklepParId() );
				regulaPar.setCentrRegulaId( centrRegulaId );
				regulaPar.setSklepKontoId( kontoId );
				
				// Points rules are not stored when a rule without points exists, so the kept
				// stored rows are not overwritten.
				if( (stiCzyRegulaPunktowaPCM != 1) || !czyJestRegulaBezPunktow ) {
					// skip sequence numbers already held by kept points rules
					int kolejnosc = regulaPar.getKolejnosc();
					// Moves the sequence forward past slots held by kept points rules (negative id
					// or opcja 2), trying at most 1000 slots; if all are taken, the original
					// sequence is left as it is.
					for( int aktKol = 0 ; aktKol < 1000 ; aktKol++) {
						String key = Integer.toString( regulaPar.getSklepRegulaId() ) + ":" + Integer.toString( kolejnosc );
						Pcm72SklepRegulaPar parSasiad = hashRegulaPar.get( key );
						if( parSasiad == null || !czyRegulaPunktowaPcm( parSasiad.getTypReguly() ) || 
    						((parSasiad.getSklepRegulaId().intValue() >= 0) && (parSasiad.getOpcja().intValue() != 2)) ) {
							regulaPar.setKolejnosc( kolejnosc );
							break;
						}
						kolejnosc++;
					}
					
					regulaPar.store( true, db, false );
				}
				
				// Per-account totals from the shop; compared below with the stored totals.
				if( (czyJestRegulaBezPunktow != true) && 
				    ((inPcm72SklepParagon.getTypPar() == 0) || (inPcm72SklepParagon.getTypPar() == 1)) &&
				    (regulaPar.getKontoId() != null) ) {
					INumber suma = hashWartoscWKontachSklep.get( regulaPar.getKontoId() );
					if( suma == null ) {
						suma = TNumbersFactory.ZERO;
					}
					INumber sumaPoDod = suma.add( regulaPar.getWartosc() );
					hashWartoscWKontachSklep.put( regulaPar.getKontoId(), sumaPoDod );
				}

				// Removed after any sequence shift so the row it now occupies is not deleted.
				String key = Integer.toString( regulaPar.getSklepRegulaId().intValue() ) + ":" + 
					Integer.toString( regulaPar.getKolejnosc().intValue() );
				
				hashRegulaPar.remove( key );
			}
			
			// Stored rows not sent again are deleted, except kept points rules, which hold their
			// place.
			for( Pcm72SklepRegulaPar regula : hashRegulaPar.values() ) {
				if( czyRegulaPunktowaPcm(regula.getTypReguly()) && 
				    ((regula.getSklepRegulaId().intValue() < 0) || (regula.getOpcja().intValue() == 2)) ) {
					continue;
				}
				Pcm72SklepRegulaPar.usun( db, regula.getSklepId(), regula.getSklepParId(), 
					regula.getSklepRegulaId(), regula.getKolejnosc(), false );
			}
			
			if( (czyJestRegulaBezPunktow != true) && 
				(inPcm72SklepParagon.getKodKarty().length() != 0) && 
				((inPcm72SklepParagon.getTypPar() == 0) || (inPcm72SklepParagon.getTypPar() == 1)) ) {
				// Books incoming minus stored per account, e.g. stored 20, shop 25 gives +5;
				// accounts missing from the shop data get a negative amount.
				for( Integer kontoLojId : hashWartoscWKontach.keySet() ) {
					INumber suma = hashWartoscWKontach.get( kontoLojId );
					INumber sumaInSklep = hashWartoscWKontachSklep.get( kontoLojId );
					if( sumaInSklep == null ) {
						sumaInSklep = TNumbersFactory.ZERO;
					}
					if( !suma.equals(sumaInSklep) ) {
						INumber sumaWKontoLoj = sumaInSklep.subtract( suma );
						Pcm72KontoLoj.dodajPunkty( db, kontoLojId, sumaWKontoLoj, false );
					}
					// Removing here leaves only accounts that are new in the shop data, and these
					// are booked in full below.
					hashWartoscWKontachSklep.remove( kontoLojId );
				}
				for( Integer kontoLoj : hashWartoscWKontachSklep.keySet() ) {
					INumber sumaInSklep = hashWartoscWKontachSklep.get( kontoLoj );
					Pcm72KontoLoj.dodajPunkty( db, kontoLoj, sumaInSklep, false );
				}
			}
		}
    }
    
    /**
     * Stores one shop receipt and all its child tables in one transaction; any failure rolls all
     * of it back.
     */
    public void zapiszParagonZeSklepu( int aSklepId, UdrStruct inStructPar ) throws Exception {
    	Pcm72SklepParagon inPcmSklepParagonRow;
    	int destSklepId = aSklepId;
    	
    	inPcmSklepParagonRow = new Pcm72SklepParagon( inStructPar );
    	Integer sklepId = getIntFieldSafe( inStructPar, "SklepId" );
    	if( sklepId != null ) {
	    	// Without a shop map the caller's aSklepId is used even when the receipt names its own
	    	// shop.
	    	if( locMapaSklepow != null ) {
	    		destSklepId = getSklepWgSklepu( sklepId.intValue() ).getSklepId();
	    	}
    	}
    	inPcmSklepParagonRow.setSklepId( destSklepId );
    	inPcmSklepParagonRow.setCentrEksportFK( 0 );
    	inPcmSklepParagonRow.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
    	inPcmSklepParagonRow.setSklepKasaId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "KasaId" ) ) );
		if( inStructPar.hasField("WalId") && (inStructPar.getFieldObjectValue("WalId") != null) )
			inPcmSklepParagonRow.setSklepWalId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "WalId" ) ) );
		else
			inPcmSklepParagonRow.setSklepWalId( null );

		ISqlDbResource res = locDb.getSingleResource();
		try {
			res.startTransaction();
			// The result tells whether the receipt already existed; it controls whether old child
			// rows are read, compared or deleted.
			boolean czyWczytacPozycje = inPcmSklepParagonRow.store( true, res, false );
			
			@SuppressWarnings("unchecked")
			HashMap<Integer, String> hashPozPar = new HashMap<Integer, String>();
			// Collects the sequences of stored lines; those not sent again are deleted after the
			// loop.
			UdrClosableIterator iterPar = Pcm72SklepPozPar.wczytajPozycje( res, 
					destSklepId, inPcmSklepParagonRow.getSklepParId(), false );
			while( iterPar.next() ) {
				UdrStruct struct = iterPar.getCurrentValue();
				hashPozPar.put( struct.getFieldIntegerValue( "Kolejnosc" ), "1" );
			}
			iterPar.close();
			
			UdrTable table = inStructPar.getFieldTableValue("PozPar");
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				Pcm72SklepPozPar assignee = new Pcm72SklepPozPar( elem );
				
				assignee.setSklepId( destSklepId );
				assignee.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
				assignee.setSklepTowId( UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "TowId" ) ) );
				
				assignee.store( czyWczytacPozycje, res, false );
				
				hashPozPar.remove( assignee.getKolejnosc() );
			}
			
			Iterator<Integer> iter = hashPozPar.keySet().iterator();
			while( iter.hasNext() ) {
				Integer kolejnosc = iter.next();
				Pcm72SklepPozPar.usunPozycje( res, destSklepId, inPcmSklepParagonRow.getSklepParId(), kolejnosc, false );
			}
			
			// Loyalty-account mode decides which points sync runs.
			if( locIsObslugaKontLoj ) {
				zapiszParPunktyZeSklepuKontaLoj( res, czyWczytacPozycje, inPcmSklepParagonRow, inStructPar );
			} else {
				zapiszParPunktyZeSklepu( res, czyWczytacPozycje, inPcmSklepParagonRow, inStructPar );
			}

			// Currency, voucher and detail tables are replaced as a whole: old rows are cleared
			// for an existing receipt, then all incoming rows are inserted.
			if(inStructPar.hasField("ParWaluta")) {
				UdrTable tabela = inStructPar.getFieldTableValue("ParWaluta");
				if( czyWczytacPozycje ) {
					Pcm72SklepParWaluta.usunWszystkoDlaParagonu( res, destSklepId,
							UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
				}
				for( int i = 0 ; i < tabela.getCount() ; i++ ) {
					UdrStruct elem = (UdrStruct )tabela.getValue(i);
					Pcm72SklepParWaluta assignee = new Pcm72SklepParWaluta( elem );
					assignee.setSklepId(destSklepId);
					assignee.setSklepParId(UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
					assignee.setSklepWalId(UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "WalId" ) ) );
					
					assignee.store( false, res, false );
				}
			}

			if(inStructPar.hasField("ParBon")) {
				UdrTable tabela = inStructPar.getFieldTableValue("ParBon");
				if( czyWczytacPozycje ) {
					Pcm72SklepParBon.usunWszystkoDlaParagonu( res, destSklepId,
							UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
				}
				for( int i = 0 ; i < tabela.getCount() ; i++ ) {
					UdrStruct elem = (UdrStruct )tabela.getValue(i);
					Pcm72SklepParBon assignee = new Pcm72SklepParBon( elem );
					assignee.setSklepId(destSklepId);
					assignee.setSklepParId(UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
					
					assignee.store( false, res, false );
				}
			}
			
			UdrTable tabela = inStructPar.getFieldTableValue("PozParSzczeg");
			if( czyWczytacPozycje ) {
				Pcm72SklepPozParSzczeg.usunWszystkoDlaParagonu( res, destSklepId, 
						UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
			}
			for( int i = 0 ; i < tabela.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )tabela.getValue(i);
				Pcm72SklepPozParSzczeg assignee = new Pcm72SklepPozParSzczeg( elem );
				assignee.setSklepId( destSklepId );
				assignee.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
				assignee.store( false, res, false );
			}
			
			if( inStructPar.hasField("RegulaPozParSzczeg") && Pcm72SklepRegulaPozParSzczeg.isExistsTable() ) {
				UdrTable regulePozParSzczeg;
				if( czyWczytacPozycje ) {
					Pcm72SklepRegulaPozParSzczeg.usunWszystkie( res, destSklepId, 
							UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
				}
				
				regulePozParSzczeg = inStructPar.getFieldTableValue("RegulaPozParSzczeg");
				for( int i = 0 ; i < regulePozParSzczeg.getCount() ; i++ ) {
					UdrStruct elem = (UdrStruct )regulePozParSzczeg.getValue(i);
					Integer centrRegulaId = null;
					Integer sklepRegulaId = null;
					
					if( elem.hasField("RegulaId") ) {
						if( elem.getFieldObjectValue("RegulaId") != null ) {
							sklepRegulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "RegulaId" ) );
						}
					}
					
					if( elem.hasField("CentrRegulaId") ) {
						if( elem.getFieldObjectValue("CentrRegulaId") != null ) {
							centrRegulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "CentrRegulaId" ) );
						}
					}
					
					Pcm72SklepRegulaPozParSzczeg assignee = new Pcm72SklepRegulaPozParSzczeg( elem );
					assignee.setSklepId( destSklepId );
					assignee.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
					assignee.setSklepRegulaId( sklepRegulaId );
					assignee.setCentrRegulaId( centrRegulaId );
					
					assignee.store( czyWczytacPozycje, res, false );
				}
			}
			
			res.commitTransaction();

			// Runs only after a successful commit, so the last receipt id never moves past data
			// that was rolled back.
			zapiszLastSklepParId(inPcmSklepParagonRow.getSklepId(), inPcmSklepParagonRow.getSklepParId());
		} 
		catch( Throwable inEx ) {
			res.rollbackTransaction();
			// Any Throwable, including Errors, is wrapped in an Exception after the rollback.
			throw new Exception(inEx.getMessage(), inEx );
		} finally {
			res.release();
		}
    }

	private void zapiszSklepParPunktyZeSklepu(ISqlDbResource afResource,  boolean afStored, Pcm72SklepParagon afParagon, UdrStruct afUdrParagon) throws Exception {
		ArrayList<Pcm72SklepParPunkty> myPunktyList = new ArrayList<Pcm72SklepParPunkty>();
		HashMap<String, Pcm72SklepParPunkty> punktyMap = new HashMap<String, Pcm72SklepParPunkty>();		

		if(afStored)
			myPunktyList = Pcm72SklepParPunkty.wczytajPunktyParagonu(afResource, afParagon.getSklepId(), afParagon.getSklepParId(), false);
						
		boolean isPunktyGdzieCentrala = false;
		INumber sumaPktMy = TNumbersFactory.ZERO;
		INumber sumaPktKorekta = TNumbersFactory.ZERO;
		INumber sumaPktSklep = TNumbersFactory.ZERO;		
		for(int i=0; i < myPunktyList.size(); i++) {
			Pcm72SklepParPunkty mojPktPar = myPunktyList.get(i);
			sumaPktMy = sumaPktMy.add(mojPktPar.getKwota());
			punktyMap.put(mojPktPar.getIdAsHash(), mojPktPar);
			if(mojPktPar.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala)
				isPunktyGdzieCentrala = true;
		}
		// When any stored point row is marked as entered centrally, the store's point rows are
		// ignored entirely and the stored ones are left untouched.
		if(!isPunktyGdzieCentrala) {
			UdrTable dokPunktyPar = afUdrParagon.getFieldTableValue("SklepParPunkty");
			for(int i=0; i < dokPunktyPar.getCount(); i++) {
				UdrStruct dokPunktyElem = (UdrStruct)dokPunktyPar.getValue(i);
				Pcm72SklepParPunkty punktyElem = new Pcm72SklepParPunkty(dokPunktyElem);
				punktyElem.setSklepId(afParagon.getSklepId());
				punktyElem.setSklepParId(afParagon.getSklepParId());
				punktyElem.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);				
				punktyElem.store(true, afResource, false);								
				// Rows the store sent again are taken out of the map, so whatever remains
				// afterwards belongs to earlier sends only and is deleted below.
				punktyMap.remove(punktyElem.getIdAsHash());
				sumaPktSklep = sumaPktSklep.add(punktyElem.getKwota());
			}
			
			// punkty, ktorych sklep juz nie przyslal, sa usuwane
			Iterator<Pcm72SklepParPunkty> mapIt = punktyMap.values().iterator();
			while(mapIt.hasNext()) {
				Pcm72SklepParPunkty punktyElem = mapIt.next();
				Pcm72SklepParPunkty.usunPunkty(afResource, punktyElem.getSklepId(), punktyElem.getSklepParId(), punktyElem.getTyp(), punktyElem.getGdzie(), false);
			}
						
			if(!czyDataSprzedInicjacjiPunktow(afParagon.getDataCzas())) {
				// Only a receipt with a card code and type 0 or 1 changes a customer's points;
				// other types keep their point rows but never touch a balance.
				if(afParagon.getKodKarty().length() != 0 && (afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1)) {
					INumber sumaPktDodac = sumaPktSklep.subtract(sumaPktMy);				
					Integer wKontrahentId = Pcm72Kontrahent.checkByKodKarty(afResource, afParagon.getKodKarty(), false, false, null);
					if(wKontrahentId != null && 
						(!sumaPktDodac.isZero() || !sumaPktKorekta.isZero())) {
						int sec = afParagon.getDataCzas().getHour()*3600+afParagon.getDataCzas().getMinute()*60+afParagon.getDataCzas().getSecond();
						// Whether the points count as earned or only as an opening balance depends
						// on the customer and on the sale time in seconds since midnight. Example:
						// 14:05:30 gives 14*3600+5*60+30 = 50730.
						boolean dodajPunktyLoj = czyDodawacPunktyLoj(afResource, wKontrahentId, afParagon.getDataCzas().asDateOnly(), sec);
						if(!sumaPktDodac.isZero()) {																
							if(dodajPunktyLoj)
								Pcm72Kontrahent.dodajPunkty(afResource, wKontrahentId, sumaPktDodac, false);
							else
								Pcm72Kontrahent.dodajStanPoczPunktow(afResource, wKontrahentId, sumaPktDodac, false);
						}
						if(!sumaPktKorekta.isZero()) {
							INumber nSumaPktKorekta = sumaPktKorekta.negate();
							if(dodajPunktyLoj)
								Pcm72Kontrahent.dodajPunkty(afResource, wKontrahentId, nSumaPktKorekta, false);
							else
								Pcm72Kontrahent.dodajStanPoczPunktow(afResource, wKontrahentId, nSumaPktKorekta, false);
						}													
					}
				}				
			}
		}			
	}
	
	
	private void zapiszSklepParPunktyZeSklepuKontaLoj(ISqlDbResource afResource,  boolean afStored, Pcm72SklepParagon afParagon, UdrStruct afUdrParagon) throws Exception {
		ArrayList<Pcm72SklepParPunkty> myPunktyList = new ArrayList<Pcm72SklepParPunkty>();
		HashMap<String, Pcm72SklepParPunkty> punktyMap = new HashMap<String, Pcm72SklepParPunkty>();		

		if(afStored)
			myPunktyList = Pcm72SklepParPunkty.wczytajPunktyParagonu(afResource, afParagon.getSklepId(), afParagon.getSklepParId(), false);
						
		boolean isPunktyGdzieCentrala = false;
		for(int i=0; i < myPunktyList.size(); i++) {
			Pcm72SklepParPunkty mojPktPar = myPunktyList.get(i);
			punktyMap.put(mojPktPar.getIdAsHash(), mojPktPar);
			if(mojPktPar.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala)
				isPunktyGdzieCentrala = true;
		}
		if(!isPunktyGdzieCentrala) {
			UdrTable dokPunktyPar = afUdrParagon.getFieldTableValue("SklepParPunkty");
			for(int i=0; i < dokPunktyPar.getCount(); i++) {
				UdrStruct dokPunktyElem = (UdrStruct)dokPunktyPar.getValue(i);
				Pcm72SklepParPunkty punktyElem = new Pcm72SklepParPunkty(dokPunktyElem);
				punktyElem.setSklepId(afParagon.getSklepId());
				punktyElem.setSklepParId(afParagon.getSklepParId());
				punktyElem.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);				
				punktyElem.store(true, afResource, false);								
				punktyMap.remove(punktyElem.getIdAsHash());
			}

			Iterator<Pcm72SklepParPunkty> mapIt = punktyMap.values().iterator();
			while(mapIt.hasNext()) {
				Pcm72SklepParPunkty punktyElem = mapIt.next();
				Pcm72SklepParPunkty.usunPunkty(afResource, punktyElem.getSklepId(), punktyElem.getSklepParId(), punktyElem.getTyp(), punktyElem.getGdzie(), false);
			}
		}
		
		if(afUdrParagon.hasField("SklepRegulaPar") && Pcm72SklepRegulaPar.isExistsTable()) {
			// Unlike the method above, this check is given the sale date only, without the time.
			if(!czyDataSprzedInicjacjiPunktow(afParagon.getDataCzas().asDateOnly())) {
				HashMap<String, Pcm72SklepRegulaPar> paragonRegulaPunktowaMap = new HashMap<String, Pcm72SklepRegulaPar>();
				HashMap<Integer, INumber> sumaMapCentrKontoLoj = new HashMap<Integer, INumber>();
				HashMap<Integer, INumber> sumaMapSklepKontoLoj = new HashMap<Integer, INumber>();
				boolean isRegulaPunktowaMyParagon = false;
				
				if(afStored) {
					ArrayList<Pcm72SklepRegulaPar> myPunktyRegulaList = Pcm72SklepRegulaPar.wczytajDlaDok(afResource, afParagon.getSklepId(), afParagon.getSklepParId(), false);
					
					for(int i=0; i < myPunktyRegulaList.size(); i++) {
						Pcm72SklepRegulaPar mojRegulaElem = myPunktyRegulaList.get(i);						
						
						// A stored point rule of type 18, or a point rule with option 2 or a
						// negative rule id, protects the whole receipt. The store's rows are then
						// saved only into free positions, and no account balance is changed.
						if((czyRegulaPunktowaPcm(mojRegulaElem.getTypReguly()) ||
								(mojRegulaElem.getTypReguly() != null && mojRegulaElem.getTypReguly().intValue() == 18)) && 
								(mojRegulaElem.getOpcja().intValue() == 2 ||
								mojRegulaElem.getSklepRegulaId().intValue() < 0)) {
							isRegulaPunktowaMyParagon = true;
						}
	
						// The key is rule id and position joined by a colon, for example "5:2".
						// Stored rows, the search for a free position and the removal of rows the
						// store sent again all have to build it in exactly this form.
						paragonRegulaPunktowaMap.put(Integer.toString(mojRegulaElem.getSklepRegulaId().intValue())+":"+
								Integer.toString(mojRegulaElem.getKolejnosc().intValue()), mojRegulaElem);	
						
						// Here the centrally stored values are added up per account, for receipt
						// types 0 and 1 only. This is the baseline that the store's new totals are
						// compared with below.
						if(mojRegulaElem.getCentrRegulaId() != null && 							 
							(afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1) &&
							czyRegulaPunktowaPcm(mojRegulaElem.getTypReguly()) &&
							mojRegulaElem.getKontoId() != null) {
							
							INumber sumKonto = sumaMapCentrKontoLoj.get(mojRegulaElem.getKontoId());
							if(sumKonto == null)
								sumKonto = TNumbersFactory.ZERO;
							sumKonto = sumKonto.add(mojRegulaElem.getWartosc());
							sumaMapCentrKontoLoj.put(mojRegulaElem.getKontoId(), sumKonto);
						}
					}					
				}

				UdrTable dokRegulaPunktowaPar = afUdrParagon.getFieldTableValue("SklepRegulaPar");
				for(int i=0; i < dokRegulaPunktowaPar.getCount(); i++) {				
					UdrStruct dokRegulaElemUdr = (UdrStruct)dokRegulaPunktowaPar.getValue(i);
					Pcm72SklepRegulaPar regulaElem = new Pcm72SklepRegulaPar(dokRegulaElemUdr);
					Integer centrRegulaId = null;
					if(dokRegulaElemUdr.getFieldObjectValue("CentrRegulaId") != null)
						centrRegulaId = UdrFactory.getKeyIdAsInt(dokRegulaElemUdr.getFieldObjectValue("CentrRegulaId"));
					
					boolean isRegulaPunktowa = false;
					if(dokRegulaElemUdr.hasField("TypReguly") && dokRegulaElemUdr.getFieldObjectValue("TypReguly") != null) {
						isRegulaPunktowa = czyRegulaPunktowaPcm(dokRegulaElemUdr.getFieldIntegerValue("TypReguly"));
					}
										
					// The central account is taken only from the store account looked up for this
					// store. If that account is not found, the row has no account and adds nothing
					// to any balance.
					regulaElem.setKontoId(null);
					Integer sklepKontoId = null;
					if(dokRegulaElemUdr.getFieldObjectValue("SklepKontoId") != null) {
						sklepKontoId = UdrFactory.getKeyIdAsInt(dokRegulaElemUdr.getFieldObjectValue("SklepKontoId"));
						Pcm72SklepKontoLoj sklepKontoLoj = Pcm72SklepKontoLoj.wczytajWgId(afResource, afParagon.getSklepId(), sklepKontoId, false);
						if(sklepKontoLoj != null)
							regulaElem.setKontoId(sklepKontoLoj.getKontoId());
					}
					
					regulaElem.setSklepId(afParagon.getSklepId());
					regulaElem.setSklepParId(afParagon.getSklepParId());
					regulaElem.setCentrRegulaId(centrRegulaId);
					regulaElem.setSklepKontoId(sklepKontoId);

					// When the receipt is protected, the store's point rules are not stored at
					// all, and other rules move forward to the first position not held by a
					// protected point rule.
					if(!isRegulaPunktowa || !isRegulaPunktowaMyParagon) {
						// szukanie wolnej kolejnosci, nie zajetej przez chroniona regule punktowa
						int kolejnoscCzysc = regulaElem.getKolejnosc();				
						// The search gives up after 1000 steps. If every one of those positions is
						// protected, the row keeps the position it came with.
						for(int idx=0; idx < 1000; idx++) {
							Pcm72SklepRegulaPar mojRegulaElem = paragonRegulaPunktowaMap.get(
									Integer.toString(regulaElem.getSklepRegulaId().intValue())+":"+
									Integer.toString(kolejnoscCzysc));	
							if(mojRegulaElem == null || !czyRegulaPunktowaPcm(mojRegulaElem.getTypReguly()) ||
								(mojRegulaElem.getSklepRegulaId().intValue() >= 0 && mojRegulaElem.getOpcja().intValue() != 2))
							{
								regulaElem.setKolejnosc(kolejnoscCzysc);									
								break;
							}					
							kolejnoscCzysc++;
						}
						regulaElem.store(true, afResource, false);
					}
					if(!isRegulaPunktowaMyParagon && (afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1) &&
							regulaElem.getKontoId() != null) {
						INumber sumKonto = sumaMapSklepKontoLoj.get(regulaElem.getKontoId());
						if(sumKonto == null)
							sumKonto = TNumbersFactory.ZERO;							
						sumKonto = sumKonto.add(regulaElem.getWartosc());
						sumaMapSklepKontoLoj.put(regulaElem.getKontoId(), sumKonto);
					}
					// Removal uses the position after the search, so a protected row that sat at
					// the original position stays in the map. The loop below never deletes
					// protected rows.
					paragonRegulaPunktowaMap.remove(Integer.toString(regulaElem.getSklepRegulaId().intValue())+":"+
						Integer.toString(regulaElem.getKolejnosc().intValue()));
					
				}
				Iterator<Pcm72SklepRegulaPar> mapIt = paragonRegulaPunktowaMap.values().iterator();
				while(mapIt.hasNext()) {
					Pcm72SklepRegulaPar regulaElem = mapIt.next();
					if(!czyRegulaPunktowaPcm(regulaElem.getTypReguly()) ||
							(regulaElem.getSklepRegulaId().intValue() >= 0 && regulaElem.getOpcja().intValue() != 2)) {
						Pcm72SklepRegulaPar.usun(afResource, regulaElem.getSklepId(), regulaElem.getSklepParId(),
								regulaElem.getSklepRegulaId() , regulaElem.getKolejnosc(), false);					
					}
				}
				
				// Each account is moved by the store total minus the central total. Example:
				// central 30 and store 25 give -5. An account present only centrally has its
				// points taken back in full, and the second loop adds accounts that only the store
				// has.
				if(!isRegulaPunktowaMyParagon && afParagon.getKodKarty().length() != 0 && (afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1)) {
					Iterator<Integer> kontoLojIt = sumaMapCentrKontoLoj.keySet().iterator();
					while(kontoLojIt.hasNext()) {
						Integer kontoId = kontoLojIt.next();
						INumber mySumaLoj = sumaMapCentrKontoLoj.get(kontoId);
						INumber sklepSumaLoj = sumaMapSklepKontoLoj.get(kontoId);
						if(sklepSumaLoj == null) sklepSumaLoj = TNumbersFactory.ZERO;
						if(!mySumaLoj.equals(sklepSumaLoj)) {
							INumber saldoKonto = sklepSumaLoj.subtract(mySumaLoj);
							Pcm72KontoLoj.dodajPunkty(afResource, kontoId, saldoKonto, false);
						}
						// Accounts already settled are taken out, so the second loop does not
						// count them twice.
						sumaMapSklepKontoLoj.remove(kontoId);
					}
					kontoLojIt = sumaMapSklepKontoLoj.keySet().iterator();
					while(kontoLojIt.hasNext()) {
						Integer kontoId = kontoLojIt.next();
						INumber sklepSumaLoj = sumaMapSklepKontoLoj.get(kontoId);
						Pcm72KontoLoj.dodajPunkty(afResource, kontoId, sklepSumaLoj, false);
					}
				}				
			}
		}
	}

	/**
	 * Saves one receipt sent by a store, with all its child tables, in a single transaction. A
	 * receipt that is sent again replaces the child rows stored earlier. After a successful
	 * commit, the last receipt id for the store is recorded.
	 */
	public void zapiszSklepParagonZeSklepu(UdrStruct afParagon) throws Exception {
		Pcm72SklepParagon sklepParagon = new Pcm72SklepParagon(afParagon);
		// The store id in the message is the store's own id; it is mapped to the central store id
		// before anything is written.
		sklepParagon.setSklepId(getSklepWgSklepu(UdrFactory.getKeyIdAsInt(afParagon.getFieldObjectValue("SklepId"))).getSklepId());
		sklepParagon.setCentrEksportFK(0);
		
		ISqlDbResource dbResource = locDb.getSingleResource();
		try {
			dbResource.startTransaction();
			boolean wasStored = sklepParagon.store(true, dbResource, false);
			
			// Positions stored earlier are collected by order number. Any that the store no longer
			// sends are deleted after the new ones are saved.
			HashMap<Integer, String> kolejnoscMap = new HashMap<Integer, String>();
			
			UdrClosableIterator udrIt = Pcm72SklepPozPar.wczytajPozycje(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
			while(udrIt.next()) {
				UdrStruct udrElem = udrIt.getCurrentValue();
				kolejnoscMap.put(udrElem.getFieldIntegerValue("Kolejnosc"), "1");							
			}
			udrIt.close();
			UdrTable dokParPoz = afParagon.getFieldTableValue("SklepPozPar");
			for(int i=0; i < dokParPoz.getCount(); i++) {
				UdrStruct dokParPozElemUdr = (UdrStruct)dokParPoz.getValue(i);
				Pcm72SklepPozPar dokParPozElem = new Pcm72SklepPozPar(dokParPozElemUdr);
				dokParPozElem.setSklepId(sklepParagon.getSklepId());
				dokParPozElem.store(wasStored, dbResource, false);					
				kolejnoscMap.remove(Integer.valueOf(dokParPozElem.getKolejnosc()));
			}
			Iterator<Integer> mapIt = kolejnoscMap.keySet().iterator();
			while(mapIt.hasNext()) {
				Pcm72SklepPozPar.usunPozycje(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), mapIt.next(), false);
			}
			
			// The points handling runs after the positions are saved and before the child tables
			// below, all inside the same transaction.
			if(locIsObslugaKontLoj)
				zapiszSklepParPunktyZeSklepuKontaLoj(dbResource, wasStored, sklepParagon, afParagon);
			else
				zapiszSklepParPunktyZeSklepu(dbResource, wasStored, sklepParagon, afParagon);
						
			if(afParagon.hasField("SklepParWaluta")) {
				UdrTable dokParWal = afParagon.getFieldTableValue("SklepParWaluta");				
				// Currency, voucher and detail rows are deleted and inserted again rather than
				// matched row by row. Because of this, their store calls always pass false.
				if(wasStored)
					Pcm72SklepParWaluta.usunWszystkoDlaParagonu(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
				for(int i=0; i < dokParWal.getCount(); i++) {
				UdrStruct dokParWalElemUdr = (UdrStruct)dokParWal.getValue(i);
				Pcm72SklepParWaluta dokParWalElem = new Pcm72SklepParWaluta(dokParWalElemUdr);
				dokParWalElem.setSklepId(sklepParagon.getSklepId());			
				dokParWalElem.store(false, dbResource, false);			
				}
			}
			if(afParagon.hasField("SklepParBon")) {
				UdrTable dokParBon = afParagon.getFieldTableValue("SklepParBon");				
				if(wasStored)
					Pcm72SklepParBon.usunWszystkoDlaParagonu(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
				for(int i=0; i < dokParBon.getCount(); i++) {
				UdrStruct dokParBonElemUdr = (UdrStruct)dokParBon.getValue(i);
				Pcm72SklepParBon dokParBonElem = new Pcm72SklepParBon(dokParBonElemUdr);
				dokParBonElem.setSklepId(sklepParagon.getSklepId());			
				dokParBonElem.store(false, dbResource, false);			
				}
			}

			UdrTable dokParSzczeg = afParagon.getFieldTableValue("SklepPozParSzczeg");				
			if(wasStored)
				Pcm72SklepPozParSzczeg.usunWszystkoDlaParagonu(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
			for(int i=0; i < dokParSzczeg.getCount(); i++) {
				UdrStruct dokParSzczegElemUdr = (UdrStruct)dokParSzczeg.getValue(i);
				Pcm72SklepPozParSzczeg dokParSzczegElem = new Pcm72SklepPozParSzczeg(dokParSzczegElemUdr);
				dokParSzczegElem.setSklepId(sklepParagon.getSklepId());			
				dokParSzczegElem.store(false, dbResource, false);			
			}

			// This table is only written when the message carries it and the database has it.
			if(afParagon.hasField("SklepRegulaPozParSzczeg") && Pcm72SklepRegulaPozParSzczeg.isExistsTable()) {
				if(wasStored)
					Pcm72SklepRegulaPozParSzczeg.usunWszystkie(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
				
				UdrTable dokRegulaParSzczeg = afParagon.getFieldTableValue("SklepRegulaPozParSzczeg");				
				for(int i=0; i < dokRegulaParSzczeg.getCount(); i++) {
					UdrStruct dokParSzczegElemUdr = (UdrStruct)dokRegulaParSzczeg.getValue(i);
					Integer centrRegulaId = null;
					if(dokParSzczegElemUdr.hasField("CentrRegulaId") && dokParSzczegElemUdr.getFieldObjectValue("CentrRegulaId") != null)
						centrRegulaId = UdrFactory.getKeyIdAsInt(dokParSzczegElemUdr.getFieldObjectValue("CentrRegulaId"));
					Pcm72SklepRegulaPozParSzczeg dokParSzczegElem = new Pcm72SklepRegulaPozParSzczeg(dokParSzczegElemUdr);
					dokParSzczegElem.setSklepId(sklepParagon.getSklepId());
					dokParSzczegElem.setCentrRegulaId(centrRegulaId);
					dokParSzczegElem.store(wasStored, dbResource, false);			
				}
			}


			dbResource.commitTransaction();
			// This is called only after the commit, so a rolled-back receipt never moves the last
			// saved id.
			zapiszLastSklepParId(sklepParagon.getSklepId(), sklepParagon.getSklepParId());
		}
		catch(Throwable e) {
			// Any failure, including a failed commit, rolls back the whole receipt, and the cause
			// is kept in the exception that is rethrown.
			dbResource.rollbackTransaction();
			throw new Exception(e.getMessage(), e);
		}
		finally {
			dbResource.release();
		}
	}
	
	/**
	 * The resource is not released here; the returned iterator is built with true and is expected
	 * to be closed by the caller.
	 */
	public UdrClosableIterator odczytajStawkiVat() throws ESqlDbException {
		UdrClosableIterator udrIt = null;
		try {
			ISqlDbResource dbResource = locDb.getSingleResource();
			udrIt = TPcmVat.readVatAll(dbResource, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		return udrIt;
	}

	public UdrClosableIterator odczytajWaluty() throws ESqlDbException {
		try {
			String sql = "select * from Waluta order by WalId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();			
			ISqlDbResource dbResource = locDb.getSingleResource();
			
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Returns rates from midnight afIleDni days before today onward. A value of 0 gives today's
	 * rates only.
	 */
	public UdrClosableIterator odczytajKursyWalut(int afIleDni) throws ESqlDbException {
		UdrClosableIterator udrIt = null;
		try {
			IDateTime od = TDateTimeFactory.createDateTime().asDateOnly();
			od.subtractDays(afIleDni);
			ISqlDbResource dbResource = locDb.getSingleResource();
			udrIt = Pcm72KursWaluty.readByDate(dbResource, od, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		return udrIt;
	}

	/**
	 * Unlike the iterator readers, this one copies every row into a table, so the resource is
	 * released before returning.
	 */
	public UdrTable odczytajKraje() throws ESqlDbException {
		ISqlDbResource dbResource = null;
		TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		try {
			dbResource = locDb.getSingleResource();
			UdrClosableIterator udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, "select * from Kraj order by KrajId", TSqlDbNamedFactory.createEmptyParamList(), null, true);
			while(udrIt.next()) {
				udrTable.addElement(udrIt.getCurrentValue());				
			}
			udrIt.close();
			return udrTable;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
			if(dbResource != null)
				dbResource.release();
		}
	}

	public UdrClosableIterator odczytajFormyPlatnosciPcm() throws ESqlDbException {
		try {
			String sql = "select * from FormaPlatnosci order by FormaPlat";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();			
			ISqlDbResource dbResource = locDb.getSingleResource();
			
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * The loss types are returned only when the stored change stamp is later than afZmianaData. An
	 * empty stamp, or one that is equal or earlier, sends back an empty table with Odczytano set
	 * to false.
	 */
	public UdrStruct odczytajRodzajeStrat(IDateTime afZmianaData) throws ESqlDbException {
		ISqlDbResource dbResource = null;
		boolean isZmiana = false;
	
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();
		try {
			dbResource = locDb.getSingleResource();

			Pcm72Konfig konfigData = Pcm72Konfig.wczytaj(dbResource, "RodzajeStratMiesa", "Zmiana", false);

			// lista jest odsylana tylko gdy zmieniono ja po podanej dacie
			if(konfigData.getParWartosc().length() > 0) {
				// The stamp is parsed as yyyyMMddHHmmss, for example 20240131153000; a stamp in
				// another form raises an exception, which is rethrown as ESqlDbException.
				IDateTime zmiana = TDateTimeFactory.createDateTime("yyyyMMddHHmmss", konfigData.getParWartosc());
				if(zmiana.compareTo(afZmianaData) > 0) {
					isZmiana = true;
				}
			}
			
			TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);	
			if(isZmiana) {
					// This query reads every entry in the group except the change stamp itself.
					String sql = "select * from Konfig where ParGrupa=:dParGrupa and ParNazwa<>:dParNazwa";
					ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
					params.add(TSqlDbNamedFactory.createParam("dParGrupa", "RodzajeStratMiesa"));
					params.add(TSqlDbNamedFactory.createParam("dParNazwa", "Zmiana"));
					
					UdrClosableIterator udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, false);
					while(udrIt.next()) {
						udrTable.addElement(udrIt.getCurrentValue());				
					}
					udrIt.close();
					udrStruct.addBooleanValue("Odczytano", true);
			}
			else {
				udrStruct.addBooleanValue("Odczytano", false);
			}
			udrStruct.addTableValue("RodzajeStrat", udrTable);
		
			return udrStruct; 
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
			if(dbResource != null)
				dbResource.release();
		}
	}

    public void zapiszFormyPlatnPos7ZeSklepu(int sklepId, UdrStruct udrDane) throws Exception {
        if (Pcm72SklepFormaPlatnPos7.isExistsTable() && Pcm72SklepKasaFormaPlatn.isExistsTable()) {
            // identyfikator sklepu przeslany w danych ma pierwszenstwo, o ile jest mapa sklepow
            Integer sklepIdZDanych = getIntFieldSafe(udrDane, "SklepId");
            if (sklepIdZDanych != null && locMapaSklepow != null) {
                sklepId = getSklepWgSklepu(sklepIdZDanych).getSklepId();
            }
            UdrTable tabFormy = udrDane.getFieldTableValue("FormaPlatnPos7");
            ISqlDbResource resource = locDb.getSingleResource();
            try {
                for (int idxForma = 0; idxForma < tabFormy.getCount(); idxForma++) {
                    UdrStruct udrForma = (UdrStruct) tabFormy.getValue(idxForma);
                    Pcm72SklepFormaPlatnPos7 forma = new Pcm72SklepFormaPlatnPos7(udrForma);
                    forma.setSklepId(sklepId);
                    forma.setSklepFormaId(UdrFactory.getKeyIdAsInt(udrForma.getFieldObjectValue("FormaId")));
                    if (udrForma.getFieldObjectValue("CentrFormaId") != null) {
                        forma.setFormaId(UdrFactory.getKeyIdAsInt(udrForma.getFieldObjectValue("CentrFormaId")));
                    }
                    forma.store(true, resource, false);
                    UdrTable tabKasy = udrForma.getFieldTableValue("KasaFormaPlatn");
                    for (int idxKasa = 0; idxKasa < tabKasy.getCount(); idxKasa++) {
                        UdrStruct udrKasa = (UdrStruct) tabKasy.getValue(idxKasa);
                        Pcm72SklepKasaFormaPlatn kasaForma = new Pcm72SklepKasaFormaPlatn(udrKasa);
                        kasaForma.setSklepId(forma.getSklepId());
                        kasaForma.setSklepFormaId(forma.getSklepFormaId());
                        kasaForma.setSklepKasaId(UdrFactory.getKeyIdAsInt(udrKasa.getFieldObjectValue("KasaId")));
                        kasaForma.store(true, resource, false);
                    }
                }
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                resource.release();
            }
            return;
        }
    }

    public UdrStruct odczytajFormyPlatnosciPos7(IDateTime zmiana) throws Exception {
        if (Pcm72FormaPlatnPos7.isExistsTable()
                && PCM72Wersja.czyJestObslugaFormPlatPos7(locDb.getSingleResource(), true)
                && isSklepObslugaFormPlatnPos7()) {
            return odczytajFormyPlatnosciPos7New(zmiana);
        }
        return odczytajFormyPlatnosciPos7Old();
    }

    public UdrStruct odczytajFormyPlatnosciPos7Old() throws ESqlDbException {
        try {
            TBaseUdrTable tabFormy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            ISqlDbResource resource = locDb.getSingleResource();
            String kluczFormPlatn = "PosPaymentForm";
            String kluczFormPlatnAuth = "PosPaymentFormAuth";
            UdrClosableIterator iterFormy = Pcm72Konfig.wczytajParametry(resource, kluczFormPlatn, false);
            while (iterFormy.next()) {
                tabFormy.addElement(iterFormy.getCurrentValue());
            }
            iterFormy.close();
            UdrClosableIterator iterFormyAuth = Pcm72Konfig.wczytajParametry(resource, kluczFormPlatnAuth, false);
            while (iterFormyAuth.next()) {
                tabFormy.addElement(iterFormyAuth.getCurrentValue());
            }
            iterFormyAuth.close();
            TBasicUdrStruct wynik = new TBasicUdrStruct();
            wynik.addStringValue("Source", "Konfig");
            wynik.addTableValue("FormyPlatn", tabFormy);
            return wynik;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrStruct odczytajFormyPlatnosciPos7New(IDateTime zmiana) throws ESqlDbException {
        ISqlDbResource resource = null;
        try {
            String sql = "select * from FormaPlatnPos7 where Zmiana>:dZmiana order by FormaId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
            TBaseUdrTable tabFormy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            resource = locDb.getSingleResource();
            UdrClosableIterator iterFormy = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
            while (iterFormy.next()) {
                tabFormy.addElement(iterFormy.getCurrentValue());
            }
            iterFormy.close();
            TBasicUdrStruct wynik = new TBasicUdrStruct();
            wynik.addStringValue("Source", "FormaPlatnPos7");
            wynik.addTableValue("FormyPlatn", tabFormy);
            return wynik;
        } catch (Throwable e) {
            throw new ESqlDbException("Blad odczytu form platnosci kas Pos7", e);
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }

    public UdrClosableIterator odczytajJednostkiMiary() throws ESqlDbException {
        try {
            String sql = "select * from JM order by JMId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajKodyWazone() throws ESqlDbException {
        try {
            String sql = "select * from KodWazony order by KWId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajAsortymenty(int sklepId) throws ESqlDbException {
        try {
            String sql = "select A.*, (select Sciezka from Zasob where Tabela = :dTabela and Typ = :dTyp and Id = A.AsId) as RodzicAsId from Asort A order by AsId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dTabela", 1052));
            params.add(TSqlDbNamedFactory.createParam("dTyp", "TREE_PARENT"));
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajParametry(int sklepId) throws ESqlDbException {
        try {
            String sqlParametr = "select * from Parametr ";
            if (locKonfigCentr.czyModulDodPcCenniki()) {
                // tylko parametry towarow i kategorii przypisanych do sklepu
                sqlParametr = sqlParametr + " where ParId in (select ParId from TowWartosc where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId)) or ParId in (select ParId from KatParam where KatId in (select KatId from Towar where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId1))) ";
            }
            String sqlParametrSort = sqlParametr + " order by ParId";
            String sqlParWartosc = "select * from ParWartosc order by ParId, Wartosc";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
            String[] polaKlucza = {"ParId"};
            TMultisetRowConverter converter = new TMultisetRowConverter();
            converter.setKeyFields(polaKlucza);
            converter.addExtIterator("ParWartosc",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParWartosc, params, null, true));
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParametrSort, params, converter, true);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajKategorie(IDateTime zmiana) throws ESqlDbException {
        try {
            String sqlKategoria = "select *  from Kategoria order by KatId";
            String sqlKatParam = "select * from KatParam order by KatId, ParId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            String[] polaKlucza = {"KatId"};
            TMultisetRowConverter converter = new TMultisetRowConverter();
            converter.setKeyFields(polaKlucza);
            converter.addExtIterator("KatParam",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlKatParam, params, null, true));
            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlKategoria, params, converter, true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajNoweRegulyRabatowe(IDateTime zmiana, Integer regulaId) throws ESqlDbException {
        try {
            if (!Pcm72Regula.isExistsTable() || !Pcm72RegulaTowar.isExistsTable() || !Pcm72RegulaParam.isExistsTable()) {
                locLog.logEvent(Level.INFO, "Nowe reguly rabatowe nie beda odczytane poniewaz brak tablic w bazie");
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
            }
            String warunek = "Zmiana > :dZmiana";
            if (Pcm72RegulaSklep.isExistsTable()) {
                warunek = "(R.Zmiana > :dZmiana and R.RegulaId in (select RegulaId from RegulaSklep where SklepId = :dSklepId))  or (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1)) or (R.Zmiana > :dZmiana2 and R.Typ >= 10 and R.Typ <= 18) or (R.Zmiana > :dZmiana3 and exists (select 1 from RegulaParam rp where rp.RegulaId=R.RegulaId and Znaczenie="
                        + Integer.toString(90) + " and Param1=" + Integer.toString(2) + "))";
            }
            // wskazana regula zastepuje warunek zmian
            if (regulaId != null) {
                warunek = " R.RegulaId=" + regulaId.toString();
            }
            String sqlRegula = "select R.*, (select count(*) from RegulaTowar rt where rt.RegulaId = R.RegulaId) as IloscTowarow from Regula R where "
                    + warunek + " order by R.RegulaId";
            if (Pcm72RegulaSklep.isExistsTable()) {
                sqlRegula = "select R.*, (select count(*) from RegulaTowar rt where rt.RegulaId = R.RegulaId) as IloscTowarow, (select RS.Aktywny from RegulaSklep RS where R.RegulaId=RS.RegulaId and RS.SklepId=:dSklepId2) as RegulaSklepAktywny from Regula R where "
                        + warunek + " order by R.RegulaId";
            }
            String sqlRegulaTowar = "select * from RegulaTowar where RegulaId in (select RegulaId from Regula R where " + warunek
                    + ") order by RegulaId, TowId, Znaczenie";
            String sqlRegulaParam = "select * from RegulaParam where RegulaId in (select RegulaId from Regula R where " + warunek
                    + ") order by RegulaId, Znaczenie";
            String sqlRegulaAsort = "select * from RegulaAsort where RegulaId in (select RegulaId from Regula R where " + warunek
                    + ") order by RegulaId, AsId, Znaczenie";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", locSklep.getSklepId()));
            params.add(TSqlDbNamedFactory.createParam("dZmiana1", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dZmiana2", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dZmiana3", zmiana.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", locSklep.getSklepId()));
            params.add(TSqlDbNamedFactory.createParam("dSklepId2", locSklep.getSklepId()));
            String[] polaKlucza = {"RegulaId"};
            ISqlDbResource resource = locDb.getSingleResource();
            TNoweRegulyRabatoweMultisetConverter converter = new TNoweRegulyRabatoweMultisetConverter(resource,
                    regulaId != null);
            converter.setKeyFields(polaKlucza);
            converter.addExtIterator("RegulaParam",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRegulaParam, params, null, true));
            converter.addExtIterator("RegulaTowar",
                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRegulaTowar, params, null, true));
            if (Pcm72RegulaAsort.isExistsTable()) {
                converter.addExtIterator("RegulaAsort",
                        TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRegulaAsort, params, null, true));
            }
            return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlRegula, params, converter, true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public Pcm72SklepRegula zapiszNowaReguleRabatowaZeSklepu(int sklepId, UdrStruct udrRegula) throws ESqlDbException {
        ISqlDbResource resource = null;
        boolean regulaIstnieje = false;
        try {
            if (!Pcm72Regula.isExistsTable() || !Pcm72RegulaParam.isExistsTable() || !Pcm72RegulaTowar.isExistsTable()) {
                locLog.logEvent(Level.WARNING, "Import nowych regul rabatowych nieudany, brak tablic w bazie");
                return null;
            }
            resource = locDb.getSingleResource();
            Pcm72SklepRegula regula = new Pcm72SklepRegula(udrRegula);
            Integer sklepIdZDanych = getIntFieldSafe(udrRegula, "SklepId");
            if (sklepIdZDanych != null && locMapaSklepow != null) {
                sklepId = getSklepWgSklepu(sklepIdZDanych).getSklepId();
            }
            regula.setSklepId(sklepId);
            regula.setSklepRegulaId(UdrFactory.getKeyIdAsInt(udrRegula.getFieldObjectValue("RegulaId")));
            if (Pcm72SklepRegula.odczytaj(resource, regula.getSklepId(), regula.getSklepRegulaId(), false) != null) {
                regulaIstnieje = true;
            }
            // dotychczasowe wpisy reguly; to, co nie przyjdzie w danych, zostanie usuniete
            HashMap<String, Pcm72SklepRegulaTowar> mapaTowarow = new HashMap<>();
            HashMap<String, Pcm72SklepRegulaAsort> mapaAsort = new HashMap<>();
            HashMap<Integer, String> mapaParam = new HashMap<>();
            if (regulaIstnieje) {
                UdrClosableIterator iterTowary = Pcm72SklepRegulaTowar.wczytajTowary(resource, regula.getSklepId(),
                        regula.getSklepRegulaId(), false);
                while (iterTowary.next()) {
                    UdrStruct udrTowar = iterTowary.getCurrentValue();
                    Pcm72SklepRegulaTowar towar = new Pcm72SklepRegulaTowar(udrTowar);
                    mapaTowarow.put(Integer.toString(towar.getSklepTowId()) + ":" + towar.getZnaczenie(), towar);
                }
                iterTowary.close();
                UdrClosableIterator iterParam = Pcm72SklepRegulaParam.wczytajParam(resource, regula.getSklepId(),
                        regula.getSklepRegulaId(), false);
                while (iterParam.next()) {
                    mapaParam.put(iterParam.getCurrentValue().getFieldIntegerValue("Znaczenie"), "1");
                }
                iterParam.close();
                if (Pcm72SklepRegulaAsort.isExistsTable()) {
                    UdrClosableIterator iterAsort = Pcm72SklepRegulaAsort.wczytajAsort(resource, regula.getSklepId(),
                            regula.getSklepRegulaId(), false);
                    while (iterAsort.next()) {
                        UdrStruct udrAsort = iterAsort.getCurrentValue();
                        Pcm72SklepRegulaAsort asort = new Pcm72SklepRegulaAsort(udrAsort);
                        mapaAsort.put(Integer.toString(asort.getSklepAsId()) + ":" + asort.getZnaczenie(), asort);
                    }
                    iterAsort.close();
                }
            }
            resource.startTransaction();
            regula.store(true, resource, false);
            UdrTable tabTowary = udrRegula.getFieldTableValue("RegulaTowar");
            for (int idx = 0; idx < tabTowary.getCount(); idx++) {
                UdrStruct udrTowar = (UdrStruct) tabTowary.getValue(idx);
                Pcm72SklepRegulaTowar towar = new Pcm72SklepRegulaTowar(udrTowar);
                towar.setSklepId(regula.getSklepId());
                towar.setSklepRegulaId(regula.getSklepRegulaId());
                towar.setSklepTowId(UdrFactory.getKeyIdAsInt(udrTowar.getFieldObjectValue("TowId")));
                towar.store(true, resource, false);
                mapaTowarow.remove(Integer.toString(towar.getSklepTowId()) + ":" + towar.getZnaczenie());
            }
            if (udrRegula.hasField("RegulaAsort") && Pcm72RegulaAsort.isExistsTable()) {
                UdrTable tabAsort = udrRegula.getFieldTableValue("RegulaAsort");
                for (int idx = 0; idx < tabAsort.getCount(); idx++) {
                    UdrStruct udrAsort = (UdrStruct) tabAsort.getValue(idx);
                    Pcm72SklepRegulaAsort asort = new Pcm72SklepRegulaAsort(udrAsort);
                    asort.setSklepId(regula.getSklepId());
                    asort.setSklepRegulaId(regula.getSklepRegulaId());
                    asort.setSklepAsId(UdrFactory.getKeyIdAsInt(udrAsort.getFieldObjectValue("AsId")));
                    asort.setSklepAsNazwa(udrAsort.getFieldStringValue("AsNazwa"));
                    asort.store(true, resource, false);
                    mapaAsort.remove(Integer.toString(asort.getSklepAsId()) + ":" + asort.getZnaczenie());
                }
            }
            UdrTable tabParam = udrRegula.getFieldTableValue("RegulaParam");
            for (int idx = 0; idx < tabParam.getCount(); idx++) {
                UdrStruct udrParam = (UdrStruct) tabParam.getValue(idx);
                Pcm72SklepRegulaParam param = new Pcm72SklepRegulaParam(udrParam);
                param.setSklepId(regula.getSklepId());
                param.setSklepRegulaId(regula.getSklepRegulaId());
                param.store(true, resource, false);
                mapaParam.remove(param.getZnaczenie());
            }
            for (String klucz : mapaTowarow.keySet()) {
                Pcm72SklepRegulaTowar towar = mapaTowarow.get(klucz);
                Pcm72SklepRegulaTowar.usunTowar(resource, towar.getSklepId(), towar.getSklepRegulaId(),
                        towar.getSklepTowId(), towar.getZnaczenie(), false);
            }
            for (Integer znaczenie : mapaParam.keySet()) {
                Pcm72SklepRegulaParam.usunParam(resource, regula.getSklepId(), regula.getSklepRegulaId(), znaczenie,
                        false);
            }
            for (String klucz : mapaAsort.keySet()) {
                Pcm72SklepRegulaAsort asort = mapaAsort.get(klucz);
                Pcm72SklepRegulaAsort.usunAsort(resource, asort.getSklepId(), asort.getSklepRegulaId(),
                        asort.getSklepAsId(), asort.getZnaczenie(), false);
            }
            resource.commitTransaction();
            return regula;
        } catch (Throwable e) {
            if (resource != null) {
                try {
                    resource.rollbackTransaction();
                } catch (SQLException e1) {
                    e1.printStackTrace();
                } catch (SqlDbOutOfResourcesException e1) {
                    e1.printStackTrace();
                }
            }
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }
	
	/**
	 * Odczytuje skladniki zestawow zmodyfikowane od podanej daty.
	 * 
	 * @param dataZm Data modyfikacji, od ktorej odczytywane sa skladniki.
	 * @return Lista skladnikow zestawow.
	 * @throws ESqlDbException
	 */
	public UdrClosableIterator odczytajSkladnikiZestawow(IDateTime dataZm) throws ESqlDbException {
		// Every failure, including a missing table check that throws, is rethrown as
		// ESqlDbException so callers handle a single exception type.
		try {
			//czy istnieja odpowiednie tabele
			if (!Pcm72TowarSkladnika.isExistsTable() || !Pcm72SkladnikWzorca.isExistsTable()) {
				locLog.logEvent(Level.INFO, "Skladniki zestawow nie beda odczytane poniewaz brak tablic w bazie");
				// Missing tables yield an empty iterator rather than null, so the caller's read
				// loop runs zero times and needs no special case.
				return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
			}

			ISqlDbResource conn = locDb.getSingleResource();
			UdrClosableIterator udrStrIt = Pcm72SkladnikWzorca.readSkladnikiByTime(conn, dataZm, locSklep.getSklepId(), true);
			return udrStrIt;
		} catch (Exception ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		}
	}
	
	/**
	 * Zapisuje do bazy centralnej wzorce skladnikow zestawu przeslane ze sklepu
	 * wraz z towarami wchodzacymi w ich sklad.
	 * 
	 * @param sklepId ID Sklepu
	 * @param skladniki Tablica struktur <Pcm72SklepSkladnikWzorca>.
	 * @throws ESqlDbException
	 */
	public void zapiszSkladnikWzorcaZeSklepu(int sklepId, UdrTable skladniki) throws ESqlDbException {
		// Held outside the try so the catch block can roll back and the finally block can release
		// it.
		ISqlDbResource conn = null;
		boolean czyTylkoDodac = true;
		
		try {
			//czy istnieja odpowiednie tabele
			if (!Pcm72SklepSkladnikWzorca.isExistsTable() || !Pcm72SklepTowarSkladnika.isExistsTable()) {
				locLog.logEvent(Level.WARNING, "Import skladnikow zestawu nieudany, brak tablic w bazie");
				return;
			}
			
			// One transaction covers every component in the batch, so a failure on any of them
			// rolls back all components already stored in this call.
			conn = locDb.getSingleResource();
			conn.startTransaction();
			
			for (int idx = 0; idx < skladniki.getCount(); idx++) {
				UdrStruct skladnik = (UdrStruct) skladniki.getValue(idx); 

				// Ids taken from the store are the store's own keys. CentrTowId-side ids stay null
				// when the store sent no central id.
				Integer sklepSkWzId = UdrFactory.getKeyIdAsInt(skladnik.getFieldObjectValue("SkWzId"));
				Integer skWzId = null;
				if (skladnik.getFieldObjectValue("CentrSkWzId") != null)
					skWzId = UdrFactory.getKeyIdAsInt(skladnik.getFieldObjectValue("CentrSkWzId"));

				Integer sklepTowId = UdrFactory.getKeyIdAsInt(skladnik.getFieldObjectValue("TowIdWzorca"));
				
				//tworzenie nowego obiektu Pcm72SklepSkladnikWzorca
				Pcm72SklepSkladnikWzorca skladnik0 = new Pcm72SklepSkladnikWzorca(skladnik);
				skladnik0.setSklepId(sklepId);
				skladnik0.setSklepSkWzId(sklepSkWzId);
				skladnik0.setSklepTowIdWzorca(sklepTowId);
				skladnik0.setSkWzId(skWzId);
				
				// Goods currently saved for this component, keyed by store goods id. Each id the
				// store sends again is removed from the map, and whatever is left afterwards is
				// deleted. For example, saved {5, 7, 9} and sent {5, 9} means 7 is deleted.
				HashMap<Integer,Pcm72SklepTowarSkladnika> poprzTowary = new HashMap<>();
				// This must be read before the new goods are stored, otherwise the map would also
				// hold the rows written in this pass and nothing would be deleted.
				UdrClosableIterator towarStrIt = Pcm72SklepTowarSkladnika.wczytajTowary(conn, skladnik0.getSklepSkWzId(), sklepId, false);
				while (towarStrIt.next()) {
					UdrStruct towarStr = towarStrIt.getCurrentValue();
					Pcm72SklepTowarSkladnika sklepTowarSkladnika = new Pcm72SklepTowarSkladnika(towarStr);
					poprzTowary.put(sklepTowarSkladnika.getSklepTowId(), sklepTowarSkladnika);
				}
				towarStrIt.close();

				//zapis wzorca skladnika
				skladnik0.store(czyTylkoDodac, conn, false); 
		
				//aktualizacja towarow wchodzacych w sklad zestawu
				UdrTable towarSkladnika = skladnik.getFieldTableValue("TowarSkladnika");
				for (int idx2 = 0; idx2 < towarSkladnika.getCount(); idx2++) {
					UdrStruct towarSkladnikaStr = (UdrStruct) towarSkladnika.getValue(idx2);

					Integer towId = UdrFactory.getKeyIdAsInt(towarSkladnikaStr.getFieldObjectValue("TowId"));
					
					//tworzenie nowego obiektu Pcm72SklepTowarSkladnika
					Pcm72SklepTowarSkladnika sklepTowarSkladnika = new Pcm72SklepTowarSkladnika(towarSkladnikaStr);
					sklepTowarSkladnika.setSklepId(sklepId);
					sklepTowarSkladnika.setSklepSkWzId(skladnik0.getSklepSkWzId());
					sklepTowarSkladnika.setSklepTowId(towId);
						
					//update obiektu Pcm72SklepTowarSkladnika
					sklepTowarSkladnika.store(true, conn, false);
					
					// The removal uses the same key the map was filled with (getSklepTowId), so a
					// resent goods id is never deleted below.
					poprzTowary.remove(sklepTowarSkladnika.getSklepTowId());
				}

				//usuniecie towarow, ktorych nie ma juz w skladzie przeslanym ze sklepu
				for (Integer towId : poprzTowary.keySet()) {
					Pcm72SklepTowarSkladnika sklepTowarSkladnika = poprzTowary.get(towId);
					Pcm72SklepTowarSkladnika.usunTowar(conn, skladnik0.getSklepId(), skladnik0.getSklepSkWzId(), sklepTowarSkladnika.getSklepTowId(), false);
				}
			}
			
			conn.commitTransaction();
		} catch (Throwable ex) {
			try {
				// isInTransaction guards against rolling back when the failure came before
				// startTransaction or after commit.
				if (conn != null && conn.isInTransaction())
					conn.rollbackTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (SqlDbOutOfResourcesException e) {
				e.printStackTrace();
			}
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (conn != null)
				conn.release();
		}
	}
	
	public Pcm72Sklep odczytajSklep(int sklepId) throws Exception {
		ISqlDbResource conn = locDb.getSingleResource();
		return Pcm72Sklep.wczytaj(conn, sklepId, false);
	}
	
	/**
	 * Metoda zapisuje do bazy centralnej informacje o konczacej sie replikacji ze sklepu.
	 * 
	 * @param czasOstEksport Czas ostatniego eksportu z centrali.
	 * @param czasOstImport Czas ostatniego importu ze sklepu.
	 * @param czasZgloszImport Czas wymuszonego importu (ustawiany tylko gdy podany).
	 * @param pelnyImport Czy zresetowac flage pelnego importu.
	 * @param czasBOSklep Data BO sklepu.
	 * @param kolejnaKopiaBOWDniu Kolejny numer BO w dniu.
	 * @param numerySeryjneIp Numery seryjne sklepow, dla ktorych zerowana jest flaga pelnego importu.
	 * @throws Exception 
	 */
	public void zapiszCzasyReplikacjiZeSklepu(IDateTime czasOstEksport, IDateTime czasOstImport, IDateTime czasZgloszImport, boolean pelnyImport, IDateTime czasBOSklep, int kolejnaKopiaBOWDniu, UdrTable numerySeryjneIp) throws Exception {
		//odczytywanie sklepu i ustawianie aktualnego czasu po replikacji
		Pcm72Sklep sklep0 = Pcm72Sklep.wczytajWgId(locDb.getSingleResource(), locSklep.getSklepId(), true);

		sklep0.setOstEksport(czasOstEksport);
		//uaktualnienie czasu potwierdzenia eksportu
		sklep0.setPotwEksport(sklep0.getOstEksport());
		sklep0.setOstImport(czasOstImport);
		if (czasZgloszImport != null)
			sklep0.setWymImport(czasZgloszImport);
		
		//zresetowanie flagi pelnego importu
		if (pelnyImport)
			sklep0.setPelnyImport(new Integer(0));
		
		//data BO i kolejny w dniu tylko jezeli ma wartosc
		if (czasBOSklep != null) {
			sklep0.setDataBO(czasBOSklep);
			sklep0.setKolejnyWDniuBO(kolejnaKopiaBOWDniu);
		} else {
			sklep0.setDataBO(null);
			sklep0.setKolejnyWDniuBO(null);
		}
		
		sklep0.store(true, locDb.getSingleResource(), true);

		//zresetowanie flagi pelnego importu dla sklepow o podanych numerach seryjnych
		for (int idx = 0; idx < numerySeryjneIp.getCount(); idx ++) {
			String nrSeryjny = (String)numerySeryjneIp.getValue(idx);
			Pcm72Sklep sklepByNrSeryjny = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), nrSeryjny, true);
			// An unknown serial number is skipped silently, and the remaining numbers are still
			// processed.
			if(sklepByNrSeryjny != null) {
				sklepByNrSeryjny.setPelnyImport(0);
				sklepByNrSeryjny.store(true, locDb.getSingleResource(), true);
			}
		}
		
		//usuniecie czasu przerwanej sesji (replikacja zakonczona powodzeniem)
		usunCzasPrzerwanejSesji();
	}
	
	/**
	 * Metoda zwraca paczke (do 500) towarow zmienionych po dacie dZmiana, o TowId wiekszym niz dOstTowId,
	 * oznaczonych w SklepFlagi dla sklepu sklepId.
	 * 
	 * @param dZmiana
	 * @param dOstTowId
	 * @param sklepId
	 * @throws ESqlDbException
	 */
	public UdrStruct odczytajTowaryPelneDane(IDateTime dZmiana, int dOstTowId, int sklepId) throws ESqlDbException {
		// Page size. It limits the SklepFlagi subqueries, the SklepFlagi detail query and the loop
		// below.
		int LAYER_TOW_MAKS = 500;
		
		boolean czyOstatnia = false;
		int ostTowId = 0;
		int pominieteTowary = 0;

		String warunki;
		String towarSql;
		String kodDodSql;
		String powiazanieSql;
		String sklepFlagSql;
		String sklepNarzDostSql; 
		String notatkiSql;
		String towWartoscSql;
		String towDodatekSql;
		String towStratySql;
		String towStratyDlaSklepuSql;
		String subsysSql;
		String towAkcyzaSql;

		ArrayList dbParamL = null;
		UdrClosableIterator structIt = null;

		try {
			warunki = " Zmiana > :dZmiana and TowId > :dOstTowId ";
			//gdy istnieje pole ZmianaTylkoCen, filtrujemy po zmianie istotnej
			if (Pcm72SklepFlagi.isFieldZmianaTylkoCen())
				warunki = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";

			String asortNazwaSql = "(select Asort.Nazwa from Asort where Asort.AsId = TT.AsId) as AsortNazwa, ";
			String jmSql = "(select JM.Nazwa from JM where JM.JmId = TT.JmId) as JMNazwa, (select JM.Precyzja from JM where JM.JmId = TT.JmId) as JMPrecyzja";
			// Each occurrence of the warehouse id in the SQL has its own parameter name (dMagId,
			// dMagId1, dMagId2). The same value is bound to all three below.
			String stanSql = "(select StanMin from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId) as StanMin, (select StanMax from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId1) as StanMax";
			String cenaMagSql = "(select CenaMag from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId2) as CenaMag";

			//glówne pola TOWARu
			towarSql = "select TT.*," + asortNazwaSql + jmSql;
			// These columns are appended only when the store has a warehouse, and the dMagId
			// parameters are added under the same condition, so the SQL and the parameter list
			// stay in step.
			if (locSklep.getMagId() != null) {
				//stan min i max
				if (locKonfigCentr.czyReplikacjaStanowMinMaxNaSklepy()) {
					towarSql += "," + stanSql;
				}
				//cena mag
				if (locKonfigCentr.czyNarzucacCeneMagZKartyTowaru()) {
					towarSql += "," + cenaMagSql;
				}
			}

			ISqlDbResource conn = locDb.getSingleResource();
			//podzapytanie wybierajace towary ze zmienionymi flagami sklepu
			String sklepFlagTmp = TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,"select TowId from SklepFlagi where TT.TowId=TowId and SklepId = :dSklepId and ("+warunki+") order by TowId");
			
			// Every query here is ordered by TowId, the key field set on the converter, so that
			// detail rows line up with their goods row.
			towarSql 			+= "  from Towar TT where exists ("+sklepFlagTmp+") order by TowId";
			
			kodDodSql 					= "select * from KodDod TT where exists ("+sklepFlagTmp+") order by TowId";
			powiazanieSql 			= "select * from Powiazanie TT where exists ("+sklepFlagTmp+") order by TowId";
			sklepFlagSql			= "select * from SklepFlagi where SklepId = :dSklepId and ("+warunki+") order by TowId";
			// The SklepFlagi detail rows are limited to the same page size and ordering as the
			// goods they belong to.
			sklepFlagSql			= TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,sklepFlagSql	);
			conn.release();
			sklepNarzDostSql 	= "select * from SklepNarzDost TT where SklepId = :dSklepId1 and exists ("+sklepFlagTmp+") order by TowId";
			notatkiSql 				= "select * from Notatki TT where exists ("+sklepFlagTmp+") order by TowId";
			towWartoscSql 			= "select * from TowWartosc TT where exists ("+sklepFlagTmp+") order by TowId";
			towDodatekSql 			= "select * from TowDodatek TT where exists ("+sklepFlagTmp+") order by TowId";
			towStratySql						= "select * from TowStraty TT where exists ("+sklepFlagTmp+") order by TowId, IdxRodzStrat";
			towStratyDlaSklepuSql	= "select * from TowStratyDlaSklepu TT where SklepId = :dSklepId1 and exists ("+sklepFlagTmp+") order by TowId, IdxRodzStrat";
			subsysSql = "select * from Subsys TT where exists ("+sklepFlagTmp+") order by TowId";
			towAkcyzaSql = "select * from TowAkcyza TT where exists ("+sklepFlagTmp+") order by TowId";
			
			dbParamL = TSqlDbNamedFactory.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dZmiana",dZmiana.getTime()));
			dbParamL.add(TSqlDbNamedFactory.createParam("dOstTowId",dOstTowId));
			dbParamL.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
			// dSklepId1 is a second name for the same store id, used by the queries that filter
			// SklepId on their outer table as well as in the subquery.
			dbParamL.add(TSqlDbNamedFactory.createParam("dSklepId1",sklepId));
			//stan min i max oraz cena mag
			if (locSklep.getMagId() != null) {
				dbParamL.add(TSqlDbNamedFactory.createParam("dMagId",locSklep.getMagId()));
				dbParamL.add(TSqlDbNamedFactory.createParam("dMagId1",locSklep.getMagId()));
				dbParamL.add(TSqlDbNamedFactory.createParam("dMagId2",locSklep.getMagId()));
			}
		
			TMultisetRowConverter rowConv;
			rowConv = new TMultisetRowConverter(); 
			rowConv.setKeyFields(new String[] {"TowId"});
			
			//otwieramy i dodajemy do konwertera iteratory do tabel zwiazanych
			rowConv.addExtIterator("KodDod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),kodDodSql, dbParamL, null, true));
			rowConv.addExtIterator("Powiazanie", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),powiazanieSql, dbParamL, null, true));
			rowConv.addExtIterator("SklepFlagi", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sklepFlagSql, dbParamL, null, true));
			rowConv.addExtIterator("SklepNarzDost", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sklepNarzDostSql, dbParamL, null, true));
			rowConv.addExtIterator("Notatki", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),notatkiSql, dbParamL, null, true));
			rowConv.addExtIterator("TowWartosc", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towWartoscSql, dbParamL, null, true));
			
			// Optional tables are attached only when they exist, so a goods structure may lack
			// these nested tables on older schemas.
			if (Pcm72TowDodatek.isExistsTable()) {
				rowConv.addExtIterator("TowDodatek", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towDodatekSql, dbParamL, null, true));
			}
			if (Pcm72TowStraty.isExistsTable()) {
				rowConv.addExtIterator("TowStraty", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towStratySql, dbParamL, null, true));
			}
			if (Pcm72TowStratyDlaSklepu.isExistsTable()) {
				rowConv.addExtIterator("TowStratyDlaSklepu", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towStratyDlaSklepuSql, dbParamL, null, true));
			}
			if (Pcm72Subsys.isExistsTable()) {
				rowConv.addExtIterator("Subsys", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),subsysSql, dbParamL, null, true));
			}			
			if (Pcm72TowAkcyza.isExistsTable()) {
				rowConv.addExtIterator("TowAkcyza", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towAkcyzaSql, dbParamL, null, true));
			}
			structIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towarSql, dbParamL, rowConv, true);
			
			TBasicUdrStruct udrStr = new TBasicUdrStruct();
			TBaseUdrTable towarTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (structIt.next()) {
				UdrStruct towarStr = structIt.getCurrentValue();
				//pomijamy towary, ktore nie powinny trafic do sklepu
				boolean czyFiltrujemy = true;
				// czyFiltrujemy set to false means the goods are left out of the batch but still
				// counted and still advance ostTowId.
				if (locKonfigCentr.czyModulDodPcCenniki()) {
					UdrTable sklepFlagiTab = towarStr.getFieldTableValue("SklepFlagi");
					if (sklepFlagiTab.getCount() > 0) {
						UdrStruct sklepFlagWiersz = (UdrStruct) sklepFlagiTab.getValue(0);
						if (sklepFlagWiersz.hasField("Aktywny") && sklepFlagWiersz.getFieldObjectValue("Aktywny") == null) {
							// -1 stands for "not linked", so a missing or null CentrTowId fails
							// the > 0 test below.
							Integer centrTowId = -1; 
							if (towarStr.hasField("CentrTowId") && towarStr.getFieldIntegerValue("CentrTowId") != null) {
								centrTowId = towarStr.getFieldIntegerValue("CentrTowId");
							}
							if (centrTowId <= 0)	{
								//towar bez ustawionej flagi Aktywny i niepowiazany
								//z towarem z centrali nie jest wysylany do sklepu
								czyFiltrujemy = false;
							}
						}
					}
				}

				// The batch profile name is added only when the central system, not the store,
				// owns the batch profile field.
				if (isObslugaPartii() && locProfilPartiiTab.size() > 0 && polaTow.czyProfilPartii() != Pcm72TowarReplikowanePola.W_SKLEPIE) {
					TBasicUdrStruct udrStr01 = UdrFactory.asBasicUdrStruct(towarStr);
					
					//ustalenie odpowiedniego profilu partii i dodanie jego nazwy do struktury
					int profilPartiiIdx = 0;
					if (udrStr01.hasField("ObslugaPartii") && udrStr01.getFieldObjectValue("ObslugaPartii") != null)
						profilPartiiIdx = udrStr01.getFieldIntegerValue("ObslugaPartii"); 
					// An out-of-range profile index is clamped to the last profile. For example,
					// with 3 profiles a value of 7 gives index 2.
					if (profilPartiiIdx >= locProfilPartiiTab.size())
						profilPartiiIdx = locProfilPartiiTab.size() - 1;
					udrStr01.addStringValue("ProfilPartiiNazwa", locProfilPartiiTab.get(profilPartiiIdx).getNazwa());
					
					towarStr = udrStr01;
				}

					if (czyFiltrujemy) {
						towarTab.addElement(towarStr);
					} else {
						pominieteTowary ++;
					}
				// This advances for skipped goods too, so the next page starts after them instead
				// of returning them again.
				ostTowId = UdrFactory.getKeyIdAsInt(towarStr.getFieldObjectValue("TowId"));
			
				// Stops at 500 kept goods even if more rows were read.
				if (towarTab.getCount() >= LAYER_TOW_MAKS) {
					break;
				}
			}
			
			structIt.close();
			structIt = null;
			
			//sprawdzenie czy jest to ostatnia paczka danych
			if (towarTab.getCount() + pominieteTowary < LAYER_TOW_MAKS) {
				czyOstatnia = true;
			}
			udrStr.addBooleanValue("CzyOstatnia",czyOstatnia);
			udrStr.addTableValue("Towary",towarTab);
			udrStr.addIntegerValue("OstTowId",ostTowId);
			return udrStr;
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (UdrException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} finally {
			if (structIt != null)
				structIt.close();
		}		
	}
	
	/**
	 * Odczytanie paczki (do 500) towarów, ktore maja zmiany tylko w cenie - 
	 * 				[SklepFlagi.ZmianaTylkoCen > dZmiana && 
	 * 				 SklepFlagi.ZmianaIstotna < dZmiana &&
	 * 				 TowId > dOstTowId]
	 * @param dZmiana
	 * @param dOstTowId
	 * @param sklepId
	 * @return
	 * @throws ESqlDbException 
	 */
	public UdrStruct odczytajTowaryTylkoCeny(IDateTime dZmiana, int dOstTowId, int sklepId) throws ESqlDbException {
		int LAYER_TOW_MAKS = 500;
		
		boolean czyOstatnia = false;
		
		String warunki;
		String towarSql;
		String sklepFlagSql;
		
		ArrayList dbParamL = null;
		UdrClosableIterator structIt = null;
		ISqlDbResource conn = null;
		try {
			conn = locDb.getSingleResource();
			// ZmianaIstotna < dZmiana excludes goods with a significant change, which
			// odczytajTowaryPelneDane sends in full, so no goods appear in both.
			warunki = " (ZmianaTylkoCen > :dZmiana and ZmianaIstotna < :dZmiana1) and TowId > :dOstTowId ";
			
			//glówne pola TOWARu
			towarSql = "select TowId, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, CenaOtwarta, Stawka, CKU ";
			//podzapytanie wybierajace towary ze zmienionymi flagami sklepu
			String sklepFlagTmp = TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,"select TowId from SklepFlagi where T.TowId=TowId and SklepId = :dSklepId and ("+warunki+") order by TowId ");
			
			towarSql 					+= " from Towar T where exists ("+sklepFlagTmp+") order by TowId";
			sklepFlagSql			= "select * from SklepFlagi where SklepId = :dSklepId and ("+warunki+") order by TowId";
			sklepFlagSql			= TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,sklepFlagSql);
			
			dbParamL = TSqlDbNamedFactory.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dZmiana",dZmiana.getTime()));
			// dZmiana1 binds the same time as dZmiana for the second occurrence in the condition.
			dbParamL.add(TSqlDbNamedFactory.createParam("dZmiana1",dZmiana.getTime()));
			dbParamL.add(TSqlDbNamedFactory.createParam("dOstTowId",dOstTowId));
			dbParamL.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
		
			TMultisetRowConverter rowConv;
			rowConv = new TMultisetRowConverter(); 
			rowConv.setKeyFields(new String[] {"TowId"});
			
			//dodanie do konwertera iteratora tabeli zwiazanej
			rowConv.addExtIterator("SklepFlagi", TSqlDbNamedFactory.readIteratorWithRowConv(conn,sklepFlagSql, dbParamL, null, false));
			structIt = TSqlDbNamedFactory.readIteratorWithRowConv(conn,towarSql, dbParamL, rowConv, false);
			
			TBasicUdrStruct udrStr = new TBasicUdrStruct();
			TBaseUdrTable towarTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (structIt.next()) {
				towarTab.addElement(structIt.getCurrentValue());
				
				if (towarTab.getCount() >= LAYER_TOW_MAKS) {
					break;
				}
			}
			
			structIt.close();
			structIt = null;
			
			//sprawdzenie czy jest to ostatnia paczka danych
			if (towarTab.getCount() < LAYER_TOW_MAKS) {
				czyOstatnia = true;
			}
			udrStr.addBooleanValue("CzyOstatnia",czyOstatnia);
			udrStr.addTableValue("Towary",towarTab);
			return udrStr;
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (UdrException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} finally {
			if (structIt != null)
				structIt.close();
			// This method releases its own connection, because both iterators are opened with the
			// non-owning flag (false) on it.
			if (conn != null)
				conn.release();
		}		
	}
	
	/**
	 * Odczytuje korekty towarow, to jest te rekordy tabeli SklepTowar danego sklepu, gdzie:
	 * 		CentrTowId is null, a TowId nie jest null
	 * 		CentrTowId nie jest null, a TowId is null
	 * 		TowId <> CentrTowId
	 * 		Towar.CKU <> SklepTowar.CKU (Towar.TowId = SklepTowar.TowId)
	 * 
	 * @param sklepId ID danego Sklepu
	 * @return Lista korekt towarowych (iterator)
	 * @throws ESqlDbException
	 */
	public UdrClosableIterator odczytajKorektyTowarow(int sklepId) throws ESqlDbException {
		
		String sql;
		
		try {
			ISqlDbResource conn = locDb.getSingleResource();
			// The subquery is limited to one row so it can be used as a scalar column.
			String kwerendaTopX1 	= TSqlDbNamedFactory.limitSql(conn,1,"select CKU from Towar T where T.TowId = ST.TowId");	
			sql = "select ST.SklepTowId, ST.TowId, ("+kwerendaTopX1+") as CKU ";
			sql += "from SklepTowar ST ";
			sql += "where ST.SklepId = :dSklepId ";
			// A row is a correction when the local and central ids disagree in presence or value,
			// or when the CKU differs from the current Towar.CKU.
			sql += "and   ((ST.CentrTowId is null and ST.TowId is not null) or ";
			sql += "       (ST.CentrTowId is not null and ST.TowId is null) or ";
			sql += "       (ST.CentrTowId is not null and ST.TowId is not null and ST.TowId <> ST.CentrTowId) or ";
			sql += "        exists (select TowId from Towar where TowId = ST.TowId and CKU <> ST.CKU)) ";
			sql += "order by ST.SklepId, ST.SklepTowId";
			
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			
			//wykonanie zapytania
			return TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql, param, null, true);
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} 
	}
 
	
	/**
	 * Metoda zwraca artykuly towarow oznaczonych w SklepFlagi dla sklepu o id sklepId.
	 * Parametr dZmiana nie jest uzywany.
	 * 
	 * @param dZmiana
	 * @param sklepId
	 * @throws ESqlDbException
	 */
	public UdrClosableIterator odczytajArtykuly(IDateTime dZmiana, int sklepId) throws ESqlDbException {
		String sql;
		
		try {
			// All articles of goods flagged for this store are returned, regardless of any change
			// time.
			sql = "select *  from Artykul A where exists (select ArtId from Towar T where A.ArtId=T.ArtId and exists (select TowId from SklepFlagi SF where SF.TowId=T.TowId and SklepId = :dSklepId)) order by ArtId";

			//przygotowanie parametrow zapytania
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			
			//wykonanie zapytania
			return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sql,param,null,true);
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		}
	}

	/**
	 * Odczyt dokumentów do replikacji
	 */
	public UdrClosableIterator readParagonyZreplikowane(IDateTime zmiana) throws ESqlDbException {
		try {

            String select = "select D.SklepId, D.SklepDokId, D.NrDok, STD.Tekst from SklepDok D, SklepTekstDok STD where (STD.SklepId = D.SklepId and STD.SklepDokId = D.SklepDokId and STD.Znaczenie=:dZnaczenie) ";
			// The type list is built into the SQL text, not bound as parameters. Changing the
			// accepted document types means editing this string.
			String sWhere = " and D.Zmiana > :dZmiana and D.SklepId<>:dSklepId and D.TypDok in (" + Integer.toString(21)
							      + ", " + Integer.toString(8)
							      + ", " + Integer.toString(55)
								  + ", " + Integer.toString(77)+")";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
            // locSklep must be set before this call; the store id is read from it here.
            params.add(TSqlDbNamedFactory.createParam("dSklepId", locSklep.getSklepId()));
            params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 33));

          return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), select + sWhere, params, null, true);

		} catch(Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	/**
	 * Odczyt sklepów wg numeru seryjnego centrali
	 */
	public UdrStruct odczytajSklepyCentrNaModemach(String nrWPodsieci) throws ESqlDbException {
		ISqlDbResource dbres = null;
		TBaseUdrTable sklepyTabela = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		try {
			dbres = locDb.getSingleResource();

			ArrayList<Integer> lista = new ArrayList<Integer>();
            String select = "select KontrId from Kontrahent k join Sklep s on (k.KontrId=s.SklepId) " +
                    "where exists (select 1 from KontrOpis where k.KontrId=KontrOpis.KontrId and Tekst=:dTekst and Znaczenie=:dZnaczenie) " +
                    "order by KontrId";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dTekst", nrWPodsieci));
            params.add(TSqlDbNamedFactory.createParam("dZnaczenie", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNrSeryjnyCentraliMM.getWartosc()));
            UdrClosableIterator kontrIds = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			// All ids are collected and the iterator is closed first. Only then are the per-store
			// reads run on the same dbres, so two result sets are never open on one resource at
			// once.
			while(kontrIds.next()) {
				lista.add(Integer.valueOf(UdrFactory.getKeyIdAsInt(
										kontrIds.getCurrentValue().getFieldObjectValue("KontrId")
										  )));
			}
			kontrIds.close();
			for(int i=0; i<lista.size(); i++) {
				Integer KontrId = lista.get(i);
				    // Sklep
				    Pcm72Sklep sklep = Pcm72Sklep.wczytajWgId(dbres, KontrId, false);

					// Kontrahent
					Pcm72Kontrahent kontrahent = Pcm72Kontrahent.wczytajById(dbres, KontrId, false);
					// A store without a Kontrahent row is skipped and adds no entry.
					if(kontrahent != null) {

						  TBasicUdrStruct sstruct = new  TBasicUdrStruct();
						  sstruct.addStructValue("Sklep", sklep.asUdr());
						  sstruct.addStructValue("Kontrahent", kontrahent.asUdr());
						  Pcm72KontrOpis kontrOpis = Pcm72KontrOpis.wczytaj(dbres,
									 sklep.getSklepId(),
									Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoSklepIdWPodsieci.getWartosc(), false);
						  // SklepIdWPodsieci is added only when the description exists, so readers
						  // must treat the field as optional.
						  if(kontrOpis != null) sstruct.addStringValue("SklepIdWPodsieci", kontrOpis.getTekst());

                        // Takes SklepMagId from the newest document (highest SklepDokId) that has
                        // one. MagId is left out when the store has no such document.
                        UdrStruct dokument = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, TSqlDbNamedFactory.limitSql(dbres, 1,"select SklepMagId from sklepdok where sklepid="+KontrId+" and SklepMagId is not null order by sklepdokid desc"), TSqlDbNamedFactory.createEmptyParamList(), null, false);

                        if(dokument != null && dokument.hasField("SklepMagId") && dokument.getFieldObjectValue("SklepMagId") != null) {
                            sstruct.addIntegerValue("MagId", UdrFactory.getKeyIdAsInt(dokument.getFieldObjectValue("SklepMagId")));
                        }

						  sklepyTabela.addElement(sstruct);
					}
			  }

               TBasicUdrStruct resstruct = new  TBasicUdrStruct();
               resstruct.addTableValue("Sklepy", sklepyTabela);

               return resstruct;

        } catch(Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if(dbres != null) {
                dbres.release();
            }
        }
    }
    /**
     * Pages through the document ids of one store after SklepDokId, in ascending order,
     * LICZBAREKORDOW (500) at a time. The caller passes the last id it got to fetch the next page.
     */
    public  UdrStruct odczytajSklepDokId(int SklepId, int SklepDokId) throws ESqlDbException {
    		 int LICZBAREKORDOW = 500;
    		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	         boolean czyOstatnia = false;
	         ISqlDbResource dbres = null;

	         try {
				  dbres = locDb.getSingleResource();

				 String select = "select SklepDokId from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId order by SklepDokId";

				 select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

               ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
			    params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));
	    	    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			    while(result.next()) {

					 UdrStruct curRec = result.getCurrentValue();
					 table.addElement(curRec);
					 // The limit is already in the SQL; this break also stops the page at the
					 // limit if the driver returns more rows.
					 if(table.getCount() >= LICZBAREKORDOW) break;
				}
				result.close();
				UdrStruct resultStruct = null;

				// CzyOstatnia is true only when the page is short. With exactly 500 remaining
				// rows, the first page reports false and the next call returns an empty page with
				// true.
				if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

				TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
		        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
				struct.addTableValue("Dok", table);
				return struct;

	         } catch(Exception e) {
	              throw new ESqlDbException(e.getMessage(), e);
	         } finally {
	            if(dbres != null) {
	                dbres.release();
	            }
	         }
    }

    /**
     * Counts the documents that odczytajSklepDokId would still page through. The count is 0 when
     * the query gives no row or a null value.
     */
    public  UdrStruct  odczytajSklepDokIdIlosc(int SklepId, int SklepDokId) throws ESqlDbException {
        try {
    		String select =	"select count(*) as ilosc from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId";


            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));

			UdrStruct curRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), select, params, null, false);
			Integer ilosc = 0;
            if(curRec != null && curRec.hasField("Ilosc") && curRec.getFieldObjectValue("Ilosc") != null) {
                ilosc = curRec.getFieldIntegerValue("Ilosc");
            }

            TBasicUdrStruct resultStruct = new TBasicUdrStruct();
			resultStruct.addIntegerValue("Ilosc", ilosc);
			return resultStruct;
        } catch(Exception e) {
             throw new ESqlDbException(e.getMessage(), e);
        }
    }
    /**
     * Returns the document header with its child rows attached, or null when no document matches.
     */
    public  UdrStruct odczytajSklepDok(int SklepId, int SklepDokId) throws ESqlDbException {
    		UdrClosableIterator result = null;
	        try {
				 String dokselect = "select D.*, " +
						            "(select NrSklepu from Sklep S where S.SklepId = D.SklepId) as NrSklepu, " +
						            "(select Tekst from SklepTekstDok PD where PD.SklepId = D.SklepId and PD.SklepDokId = D.SklepDokId and Znaczenie=:dZnaczenie) as KartaKlienta " +
								    "from SklepDok D where SklepId=:dSklepId and SklepDokId = :dSklepDokId";
				 String punktyselect = "select * from SklepDokPunkty where SklepId=:dSklepId and SklepDokId = :dSklepDokId and Gdzie=0 order by SklepDokId";
				 String tekstselect  = "select * from SklepTekstDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId, Znaczenie";
                 String walutaselect  = "select SDW.*, SW.Kod, SW.Nazwa from SklepDokWaluta SDW, SklepWaluta SW where SDW.SklepId=SW.SklepId and SDW.SklepWalId=SW.SklepWalId and SDW.SklepId=:dSklepId and SDW.SklepDokId = :dSklepDokId order by SDW.SklepDokId";
				 String rozbicieselect  = "select * from SklepRozbicieDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId";

                // One parameter list serves all five queries. Each query uses only the names it
                // contains.
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
                params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 33));

				// Child rows are joined to the header by SklepDokId. Each child query is ordered
				// by that key so the converter can merge the rows.
				String[] DolaczRekordyOdNaglowka = { "SklepDokId" };
				TMultisetRowConverter convertrph = new TMultisetRowConverter();
							convertrph.setKeyFields(DolaczRekordyOdNaglowka);
							convertrph.addExtIterator("SklepDokPunkty",
									TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), punktyselect, params, null, true));
							convertrph.addExtIterator("SklepTekstDok",
									TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), tekstselect, params, null, true));
                            convertrph.addExtIterator("SklepDokWaluta",
                                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), walutaselect, params, null, true));
					        convertrph.addExtIterator("SklepRozbicieDok",
								    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), rozbicieselect, params, null, true));
                // The child iterators must be registered before the header query is built with the
                // converter.
                result = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dokselect, params, convertrph, true);
				UdrStruct resultStruct = null;
				if(result.next()) {
					resultStruct = result.getCurrentValue();
				}
				return resultStruct;
	        } catch(Throwable e) {
	            throw new ESqlDbException(e.getMessage(), e);
	        } finally  {
			   if(result != null) result.close();
	        }
	}
    /**
     * Odczyt pozycji dokumentu
     */
    public   UdrClosableIterator odczytajSklepPozDok(int WProdajniId, int SklepDokId) throws ESqlDbException {
	    	try {
	    	    	String skleppozdokselect = "select SPD.*, " +
								   "(select TowId from SklepTowar ST where ST.SklepId = SPD.SklepId and ST.SklepTowId =SPD.SklepTowId) as CentrTowId " +
								   "from SklepPozDok SPD where SPD.SklepId = :dSklepId and SPD.SklepDokId = :dSklepDokId order by Kolejnosc";
	    	    	String skleptekstpozselect = "select * from SklepTekstPoz where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, Znaczenie";
			    	String sklepparstiaselect = "select * from SklepPartia where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc";
			    	// RozKolejnosc is exposed as Kolejnosc so these rows match the key field used
			    	// by the converter.
			    	String skleprozliczeniepartiiselect = "select *, RozKolejnosc as Kolejnosc from SklepRozlPartii where SklepId=:dSklepId and RozSklepDokId = :dSklepDokId order by RozKolejnosc";
			    	String sklepregulaselect 	= "select * from SklepRegulaPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, SklepRegulaId, Typ";

                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId", WProdajniId));

		    	String[] DolaczRekordyOdNaglowka = { "Kolejnosc" };
		    	TMultisetRowConverter convert	= new TMultisetRowConverter();
				convert.setKeyFields(DolaczRekordyOdNaglowka);
                //dla odczytania starej wersji tabeli tekstów sprzed aktualizacji
				if(Pcm72SklepTekstPoz.isExistsTable()) {
                	convert.addExtIterator("TekstPoz",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), skleptekstpozselect, params, null, true));
                }
				convert.addExtIterator("Partia",	TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sklepparstiaselect, params, null, true));
			   	convert.addExtIterator("RozliczeniePartii",	TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), skleprozliczeniepartiiselect, params, null, true));
			    //dla odczytania starej wersji tabeli regul
				if(Pcm72SklepRegula.isExistsTable()) {
	        	    convert.addExtIterator("RegulaPozDok", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sklepregulaselect, params, null, true));
	        	}
			    return  TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), skleppozdokselect, params, convert, true);
	 		} catch(ESqlDbException  e) {
			    throw new ESqlDbException(e.getMessage(), e);
			} catch(SqlDbOutOfResourcesException  e) {
				throw new ESqlDbException(e.getMessage(), e);
		  	}
    }

	/**
	 * Keyset paging over the pair (SklepDokId, Kolejnosc). For example, if the last row received
	 * was (10, 3), the next page starts at (10, 4) and then continues with (11, any).
	 */
	public UdrStruct odczytajSklepRozlicza(int SklepId, int SklepDokId, int Kolejnosc) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;
         try {
			dbres = locDb.getSingleResource();

		    // Each placeholder gets its own name, even when several are bound to the same value.
		    // Only rows where the store settles its own documents (SklepId = RozliczanySklepId)
		    // are read.
		    String select = "select * from SklepRozlicza where SklepId = :dSklepId and SklepId = RozliczanySklepId and (SklepDokId>:dOstDokId or (SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc)) order by SklepDokId, Kolejnosc";
		    select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId1", SklepDokId));
            params.add(TSqlDbNamedFactory.createParam("dOstKolejnosc", Kolejnosc));
		    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			while(result.next()) {

				 UdrStruct curRec = result.getCurrentValue();
				 table.addElement(curRec);
				 // A page holds at most 1000 rows. A full page reports CzyOstatnia false even when
				 // nothing is left, so one more call is needed to get true.
				 if(table.getCount() >= LICZBAREKORDOW) {
				 	break;
				 }
			}
			result.close();
			UdrStruct resultStruct = null;

			if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

			TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
			struct.addTableValue("Rozlicza", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

	/**
	 * Pages forward by SklepDokId only. Only rows with PoprzedniSklepId equal to SklepId are read.
	 */
	public UdrStruct odczytajSklepZaleznosc(int SklepId, int SklepDokId) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;
         try {
			dbres = locDb.getSingleResource();

		    // The condition is a strict >, so all rows sharing one SklepDokId must fit on the page
		    // that holds the first of them. Rows with that id past the 1000 limit would not be
		    // returned by the next call.
		    String select = "select * from SklepZaleznosc where SklepId = :dSklepId and SklepId = PoprzedniSklepId and SklepDokId>:dOstDokId order by SklepDokId";
		    select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));
		    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			while(result.next()) {

				 UdrStruct curRec = result.getCurrentValue();
				 table.addElement(curRec);
				 if(table.getCount() >= LICZBAREKORDOW) break;
			}
			result.close();
			UdrStruct resultStruct = null;

			if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

			TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
			struct.addTableValue("Zaleznosc", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

	/**
	 * Keyset paging over (SklepTowId, PMId). For example, if the last row was (5, 7), the next
	 * page starts at (5, 8) and then (6, any).
	 */
	public UdrStruct odczytajSklepPrtMag(int SklepId, int SklepTowId, int PMId) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		 // Jeśli brak obsługi partii to nic nie przesyłamy
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;
         try {
        	 // When batch handling is off, no resource is taken and no query runs. The reply is an
        	 // empty PrtMag table with CzyOstatnia true, so the caller stops at once.
        	 if(locIsObslugaPartii) {
				 dbres = locDb.getSingleResource();

				 String select = "select * from SklepPrtMag where SklepId = :dSklepId and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId)) order by SklepTowId, PMId";
				 select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
                params.add(TSqlDbNamedFactory.createParam("dOstTowId", SklepTowId));
                params.add(TSqlDbNamedFactory.createParam("dOstTowId1", SklepTowId));
                params.add(TSqlDbNamedFactory.createParam("dOstPmId", PMId));
    	   	    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
				while(result.next()) {

			         UdrStruct curRec = result.getCurrentValue();
					 table.addElement(curRec);
					 if(table.getCount() >= LICZBAREKORDOW) break;
				}
				result.close();
				UdrStruct resultStruct = null;

				if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;
				 // jęli obsłga partii jest wyłączona to nic nie wysyłać
			 } else czyOstatnia = true;
			TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);

			struct.addTableValue("PrtMag", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally  {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

	/**
	 * Keyset paging over three keys, (SklepTowId, PMId, TypDanych). For example, if the last row
	 * was (5, 7, 2), the next rows are (5, 7, 3 and up), then (5, 8 and up, any), then (6 and up,
	 * any).
	 */
	public UdrStruct odczytajSklepSzczegPrtMag(int SklepId, int SklepTowId, int PMId, int TypDanych) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		 // Jeśli brak obsługi partii to nic nie przesyłamy
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;

         try {
        	 // When batch handling is off, the reply is an empty table marked as the last page.
        	 if(locIsObslugaPartii) {
				 dbres = locDb.getSingleResource();
				 String select = "select  * from SklepSzczegPrtMag where SklepId = :dSklepId and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId) or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and TypDanych>:dOstTypDanych)) order by SklepTowId, PMId, TypDanych";
				 select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

                 ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                 params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTowId", SklepTowId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTowId1", SklepTowId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTowId2", SklepTowId));
				 params.add(TSqlDbNamedFactory.createParam("dOstPmId", PMId));
				 params.add(TSqlDbNamedFactory.createParam("dOstPmId1", PMId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTypDanych", TypDanych));
	    	     UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
				while(result.next()) {

				     UdrStruct curRec = result.getCurrentValue();
					 table.addElement(curRec);
					 if(table.getCount() >= LICZBAREKORDOW) break;
				}
				result.close();
				UdrStruct resultStruct = null;

				if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

             } else czyOstatnia = true;
	  	     TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
			struct.addTableValue("SzczegPrtMag", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally  {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

	public UdrStruct odczytajSklepRozPrtMag(int aSklepId, int aOstTowId, int aOstPmId, int aOstZnacz, int aOstDokId, int aOstKolejnosc) throws ESqlDbException {
		int iLimit;
		TBaseUdrTable iUdPrt;
		UdrStruct iUdStr;
		UdrClosableIterator iSqlIt;
		boolean iKoniec;
		String iSql;
		ArrayList iParams;
		ISqlDbResource iSqlResource = null;
		iLimit = 1000;
		iUdPrt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		iKoniec = false;
		try {
			if (locIsObslugaPartii) {
				iSqlResource = locDb.getSingleResource();
				// Keyset paging: each call returns rows strictly after the last key (SklepTowId,
				// PMId, Znaczenie, SklepDokId, Kolejnosc) of the previous batch, so the order by
				// must list the same columns in the same order as the where clause or rows get
				// skipped or repeated.
				iSql = limitSql(iSqlResource, iLimit, "select  * from SklepRozPrtMag" + 
						" where SklepId = :dSklepId" +
						" and (SklepTowId>:dOstTowId" +
						" or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId)" +
						" or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and Znaczenie>:dOstZnaczenie)" +
						" or (SklepTowId=:dOstTowId3 and PMId=:dOstPmId2 and Znaczenie=:dOstZnaczenie1 and SklepDokId>:dOstDokId)" +
						" or (SklepTowId=:dOstTowId4 and PMId=:dOstPmId3 and Znaczenie=:dOstZnaczenie2 and SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc))" +						 
						" order by SklepTowId, PMId, Znaczenie, SklepDokId, Kolejnosc");
				
				// Every placeholder name occurs once in the statement, so each repeat of a key
				// value needs its own parameter; the last key is bound up to five times under
				// different names.
				iParams = createEmptyParamList();
				iParams.add(createParam("dSklepId", aSklepId));
				iParams.add(createParam("dOstTowId", aOstTowId));
				iParams.add(createParam("dOstTowId1", aOstTowId));
				iParams.add(createParam("dOstTowId2", aOstTowId));
				iParams.add(createParam("dOstTowId3", aOstTowId));
				iParams.add(createParam("dOstTowId4", aOstTowId));
				iParams.add(createParam("dOstPmId", aOstPmId));
				iParams.add(createParam("dOstPmId1", aOstPmId));
				iParams.add(createParam("dOstPmId2", aOstPmId));				
				iParams.add(createParam("dOstPmId3", aOstPmId));
				iParams.add(createParam("dOstZnaczenie", aOstZnacz));
				iParams.add(createParam("dOstZnaczenie1", aOstZnacz));
				iParams.add(createParam("dOstZnaczenie2", aOstZnacz));
				iParams.add(createParam("dOstDokId", aOstDokId));
				iParams.add(createParam("dOstDokId1", aOstDokId));
				iParams.add(createParam("dOstKolejnosc", aOstKolejnosc));
				iSqlIt = readIteratorWithRowConv(iSqlResource, iSql, iParams, null, false);
				while (iSqlIt.next()) {
					iUdStr = iSqlIt.getCurrentValue();
					iUdPrt.addElement(iUdStr);
					// The loop stops at iLimit as well as limitSql, so a batch never holds more
					// than 1000 rows even if the limit clause is not applied.
					if (iUdPrt.getCount() >= iLimit) {
						break;
					}
				}
			    iSqlIt.close();
			    iSqlIt = null;
			    // fewer rows than the limit means this was the last batch
			    if (iUdPrt.getCount() < iLimit) iKoniec = true;
			} else {
				// Without batch handling nothing is read; the caller gets an empty table already
				// flagged as last.
				iKoniec = true;
			}
			TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
			iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
			iRetStruct.addTableValue("RozPrtMag", iUdPrt);
			return iRetStruct;
		} catch (Exception ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			// The resource is released on every path, including the exceptions rethrown above.
			if (iSqlResource != null) iSqlResource.release();
		}
	}
	
	public UdrStruct odczytajSklepDzienRozl(int aSklepId, IDateTime aZmiana) throws ESqlDbException {
		int iLimit;
		TBaseUdrTable iUdPrt;
		UdrStruct iUdStr;
		UdrClosableIterator iSqlIt;
		boolean iKoniec;
		String iSql;
		String iSqlParam;
		ArrayList iParams;
		ISqlDbResource iSqlResource = null;
		iLimit = 1000;
		iUdPrt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		iKoniec = false;
		try {
			if (locIsObslugaPartii) {
				iSqlResource = locDb.getSingleResource();
				// Unlike the other readers this one pages only by a starting day: it returns up to
				// 1000 days from aZmiana onward and takes no last-seen key.
				iSql = limitSql(iSqlResource, iLimit, "select  * from SklepDzienRozl" + 
						" where SklepId=:dSklepId" + 
						" and Dzien >= :dDzien" +
						" order by Dzien"); 
				// The parameter rows are limited through the same exists subquery, so they cover
				// the same first 1000 days the main query returns and stay aligned with them.
				iSqlParam = "select * from SklepDzienRozlParam sdrp" + 
						" where SklepId=:dSklepId" + 
						" and exists (" +
						limitSql(iSqlResource, iLimit, "select Dzien from SklepDzienRozl where sdrp.Dzien=Dzien and SklepId=:dSklepId1 and Dzien >= :dDzien order by Dzien") + ")" +
						" order by Dzien, Znaczenie";				 
				iParams = createEmptyParamList();
				// The change time is cut to the date, so every day from that date's start on
				// counts, whatever the time of day.
				iParams.add(createParam("dDzien", aZmiana.asDateOnly().getTime()));
				iParams.add(createParam("dSklepId", aSklepId));
				iParams.add(createParam("dSklepId1", aSklepId));

				// The converter pairs each SklepDzienRozl row with the SklepDzienRozlParam rows
				// that share its Dzien; both queries are ordered by Dzien for this matching.
				TMultisetRowConverter conv = new TMultisetRowConverter();
				conv.setKeyFields(new String[]{"Dzien"});
				conv.addExtIterator(
						"DzienRozlParam",
						readIteratorWithRowConv(iSqlResource, iSqlParam, iParams, null, false));

				// The same parameter list serves both queries; dSklepId1 is bound for the subquery
				// while the main query uses dSklepId.
				iSqlIt = readIteratorWithRowConv(iSqlResource, iSql, iParams, conv, false);
				while (iSqlIt.next()) {
					iUdStr = iSqlIt.getCurrentValue();
					iUdPrt.addElement(iUdStr);
					if (iUdPrt.getCount() >= iLimit) {
						break;
					}
				}
			    iSqlIt.close();
			    iSqlIt = null;
			    if (iUdPrt.getCount() < iLimit) iKoniec = true;
				// This struct is never returned; the one built after the if/else is the result.
				TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
				iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
				iRetStruct.addTableValue("DzienRozl", iUdPrt);
			} else {
				iKoniec = true;
			}
			TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
			iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
			iRetStruct.addTableValue("DzienRozl", iUdPrt);
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iSqlResource != null) iSqlResource.release();
		}
	}
	
	public UdrStruct odczytajSklepStanPrtMag(int aSklepId, IDateTime aDzien, int aOstTowId, int aOstPmId) throws ESqlDbException {
		int iLimit;
		TBaseUdrTable iUdPrt;
		UdrStruct iUdStr;
		UdrClosableIterator iSqlIt;
		boolean iKoniec;
		String iSql;
		ArrayList iParams;
		ISqlDbResource iSqlResource = null;
		iLimit = 1000;
		iUdPrt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		iKoniec = false;
		try {
			if (locIsObslugaPartii) {
				iSqlResource = locDb.getSingleResource();
				// Keyset paging within one day: rows after the last (SklepTowId, PMId) pair, in
				// the same column order as the order by.
				iSql = limitSql(iSqlResource, iLimit, "select  * from SklepStanPrtMag" + 
						" where SklepId=:dSklepId" + 
						" and Dzien = :dDzien" +
						" and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId))" +
						" order by Dzien, SklepTowId, PMId");
				iParams = createEmptyParamList();
				iParams.add(createParam("dSklepId", aSklepId));
				// Dzien is compared for equality, so the time part is dropped before binding.
				iParams.add(createParam("dDzien", aDzien.asDateOnly().getTime()));
				iParams.add(createParam("dOstTowId", aOstTowId));
				iParams.add(createParam("dOstTowId1", aOstTowId));
				iParams.add(createParam("dOstPmId", aOstPmId));
				iSqlIt = readIteratorWithRowConv(iSqlResource, iSql, iParams, null, false);
				while (iSqlIt.next()) {
					iUdStr = iSqlIt.getCurrentValue();
					iUdPrt.addElement(iUdStr);
					if (iUdPrt.getCount() >= iLimit) {
						break;
					}
				}
			    iSqlIt.close();
			    iSqlIt = null;
			    if (iUdPrt.getCount() < iLimit) iKoniec = true;
			} else {
				iKoniec = true;
			}
			TBasicUdrStruct iRetStruct = new TBasicUdrStruct();
			iRetStruct.addBooleanValue("CzyOstatnia", iKoniec);
			iRetStruct.addTableValue("StanPrtMag", iUdPrt);
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iSqlResource != null)
				iSqlResource.release();
		}
	}

	public UdrClosableIterator readKontraktyDostawcow(IDateTime aZmiana) throws ESqlDbException {
		try {
			// Document types 86 and, only when Opcja1 is non-zero, 116 are selected; the numbers
			// are inlined into the SQL text and not bound.
			String iTypDok = "( TypDok=" + Integer.toString(86) + " or ( TypDok = " + Integer.toString(116) + " and Opcja1<>" + Integer.toString(0) + ") )";
			String iWhere = " where " + iTypDok + 
					" and DokId in (select DokId from DokDodKth where KontrId = :dSklepId and Znaczenie>=1000 and Znaczenie<=9999)" + 
					" and Zmiana > :dZmiana";
			String iSql = "select DokId, TypDok, NrDok, (select count(*) from PozDok PD where PD.DokId = D.dokid) as IloscPoz from Dok D";
			ArrayList iParams;
			iParams = createEmptyParamList();
			iParams.add(createParam("dZmiana", aZmiana.getTime()));
			// dTypDok is bound but not used by the statement.
			iParams.add(createParam("dTypDok", 86));
			iParams.add(createParam("dSklepId", locSklep.getSklepId()));
			// The iterator is handed to the caller, who must close it.
			return readIteratorWithRowConv(locDb.getSingleResource(), iSql + iWhere + " order by D.DokId", iParams, null, true);
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

	public UdrStruct odczytajDok(int aDokId, boolean aZKontrahentem) throws ESqlDbException {
		TBasicUdrStruct iRetStruct = null;
		UdrClosableIterator iIt = null;
		try {
			// The scalar subqueries give KontrId and PoprzedniDokId as null when no row exists;
			// more than one matching row makes the query fail.
			String iSql = "select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " + 
					" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " + 
					" from Dok D where DokId = :dDokId";
			String iSqlRozbicie = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			String iSqlTekst = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			ArrayList iParams;
			UdrStruct iDokUdrStruct;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			// The converter attaches RozbicieDok and TekstDok rows to the document row by DokId;
			// each subquery is ordered by DokId first for this matching.
			iTms.setKeyFields(new String[]{"DokId"});
			iTms.addExtIterator("RozbicieDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlRozbicie, iParams, null, true));
			iTms.addExtIterator("TekstDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlTekst, iParams, null, true));
			iIt = readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, iTms, true);
			iDokUdrStruct = null;
			// A missing document returns null and the contractor step is skipped.
			if (iIt.next()) {
				iDokUdrStruct = iIt.getCurrentValue();
				iRetStruct = new TBasicUdrStruct();
				iRetStruct.addStructValue("Dok", iDokUdrStruct);
			}
			// attach the document's contractor unless contractor replication is unrestricted
			if (aZKontrahentem && locKonfigCentr.czyBlokadaReplikacjiKth() != Pcm72KonfigCentrala.BlokadaReplikacjiKth.BezBlokady
					&& iDokUdrStruct != null) {
				int iKontrId = -1;
				// The contractor is attached only when the document has a non-null KontrId and the
				// read returns at least one row in Kontrahenci.
				if ((iDokUdrStruct.hasField("KontrId")) && (iDokUdrStruct.getFieldObjectValue("KontrId") != null)) {
					UdrStruct iKontrStruct = odczytajKontrahenta(UdrFactory.getKeyIdAsInt(iDokUdrStruct.getFieldObjectValue("KontrId")), 0, true, true);
					if (iKontrStruct.hasField("Kontrahenci")) {
						UdrTable iKontrTab = iKontrStruct.getFieldTableValue("Kontrahenci");
						if (iKontrTab.getCount() > 0) {
							iRetStruct.addStructValue("Kontrahent", (UdrStruct) iKontrTab.getValue(0));
						}
					}
				}
			}
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iIt != null) iIt.close();
		}
	}

	public UdrClosableIterator odczytajPozDok(int aDokId) throws ESqlDbException {
		try {
			String iSql_0 = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String iSql = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			ArrayList iParams;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			// Position texts are matched to positions by Kolejnosc, so both queries are ordered by
			// it first.
			iTms.setKeyFields(new String[]{"Kolejnosc"});
			// TekstPoz rows are attached only when that table exists in the database.
			if (Pcm72TekstPoz.isExistsTable()) {
				iTms.addExtIterator("TekstPoz", readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, null, true));
			}
			return readIteratorWithRowConv(locDb.getSingleResource(), iSql_0, iParams, iTms, true);
		} catch (ESqlDbException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

	// builds a comma separated list of shop ids for the given serial numbers
	private String nrSerTab2Sql(UdrTable aNrSer) throws Exception {
		String iWart, iNrSer;
		Integer iSklepId;
		Pcm72Sklep iSklep;
		iWart = "";
		for (int i = 0; i < aNrSer.getCount(); i++) {
			iNrSer = (String) aNrSer.getValue(i);
			// Resolved ids are cached for the life of this object; serial numbers with no shop are
			// not cached and are looked up again on each call.
			iSklepId = locSklepNrSerMap.get(iNrSer);
			if (iSklepId == null) {
				iSklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), iNrSer, true);
				if (iSklep != null) {
					iSklepId = iSklep.getSklepId();
					locSklepNrSerMap.put(iNrSer, iSklepId);
				}
			}
			if (iSklepId != null) {
				if (iWart.length() > 0) iWart = iWart + ",";
				iWart = iWart + Integer.toString(iSklepId);
			}
		}
		return iWart;
	}

	/**
	 * Same lookup as nrSerTab2Sql, but yields an int array; unknown serial numbers are left out,
	 * so the array can be shorter than the input.
	 */
	private int[] nrSerTab2IdTab(UdrTable aNrSer) throws Exception {
		String iNrSer;
		Integer iSklepId;
		Pcm72Sklep iSklep;
		ArrayList<Integer> iLista = new ArrayList<Integer>();
		for (int i = 0; i < aNrSer.getCount(); i++) {
			iNrSer = (String) aNrSer.getValue(i);
			iSklepId = locSklepNrSerMap.get(iNrSer);
			if (iSklepId == null) {
				iSklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), iNrSer, true);
				if (iSklep != null) {
					iSklepId = iSklep.getSklepId();
					locSklepNrSerMap.put(iNrSer, iSklepId);
				}
			}
			if (iSklepId != null) {
				iLista.add(iSklepId);
			}
		}
		int iWartRet[] = new int[iLista.size()];
		for (int i = 0; i < iLista.size(); i++) {
			iWartRet[i] = iLista.get(i);
		}
		return iWartRet;
	}

	public UdrClosableIterator odczytajCentralaCentralKontraktyDostawcow(IDateTime aZmiana, UdrTable aSklepTab) throws ESqlDbException {
		try {
			String iNrSerSql = nrSerTab2Sql(aSklepTab);
			// With no known shop the method returns null instead of an iterator, so callers must
			// check for null.
			if (iNrSerSql.length() == 0) return null;
			String iWhere = " where " + "( TypDok=" + Integer.toString(86) + " or ( TypDok = " + Integer.toString(116) + " and Opcja1<>" + Integer.toString(0) + ") )" + 
					" and DokId in (select DokId from DokDodKth where KontrId in (" + iNrSerSql + ") and Znaczenie>=1000 and Znaczenie<=9999)" + 
					" and Zmiana > :dZmiana" + 
					" order by D.DokId";
			ArrayList iParams;
			String iSql = "select DokId, TypDok, NrDok, (select count(*) from PozDok PD where PD.DokId = D.DokId) as IloscPoz from Dok D" + iWhere;
			iParams = createEmptyParamList();
			iParams.add(createParam("dZmiana", aZmiana.getTime()));
			final UdrClosableIterator iDokIter = readIteratorWithRowConv(
					locDb.getSingleResource(), iSql, iParams, null, true);
			return iDokIter;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

	public UdrStruct odczytajCentralaCentralDok(int aDokId, UdrTable aSklepTab) throws ESqlDbException {
		UdrClosableIterator iIt = null;
		try {
			// This may be empty; the in () clauses below are then invalid SQL, which surfaces as
			// ESqlDbException.
			String iNrSerSql = nrSerTab2Sql(aSklepTab);			
			String iSql = "select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " + 
					" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " + 
					" from Dok D where DokId = :dDokId";
			String iSqlRozbicie = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			String iSqlTekst = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			ArrayList  iParams;
			UdrStruct iDokUdrStruct;
			TBasicUdrStruct iRetStruct;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			iTms.setKeyFields(new String[]{"DokId"});
			iTms.addExtIterator("RozbicieDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlRozbicie, iParams, null, true));
			iTms.addExtIterator("TekstDok", readIteratorWithRowConv(locDb.getSingleResource(), iSqlTekst, iParams, null, true));
			iIt = readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, iTms, true);
			iRetStruct = null;
			if (iIt.next()) {
				iDokUdrStruct = iIt.getCurrentValue();
				// Unlike odczytajDok, the document fields sit at the top level of the result, not
				// under a Dok field.
				iRetStruct = UdrFactory.asBasicUdrStruct(iDokUdrStruct);
				
				String iSqlKth = "select ddk.*, (select s.NrSeryjny from Sklep s where s.SklepId = ddk.KontrId) as NrSeryjny from DokDodKth ddk where ddk.DokId=:dDokId and ddk.KontrId in (" + iNrSerSql + ")";
				ArrayList iParamsKth = createEmptyParamList();
				iParamsKth.add(createParam("dDokId", aDokId));
				TBaseUdrTable iKth = new TBaseUdrTable(UdrStruct.FieldType.STRING);
				UdrClosableIterator iKthIt = readIteratorWithRowConv(locDb.getSingleResource(), iSqlKth, iParamsKth, null, true);
				// DokDodKth holds only the serial numbers of the requested shops linked to the
				// document; the other columns read are dropped.
				while (iKthIt.next()) {
					iKth.addElement(iKthIt.getCurrentValue().getFieldStringValue("NrSeryjny"));
				}
				iKthIt.close();
				iRetStruct.addTableValue("DokDodKth", iKth);
				
				// Sklepy lists the requested shops' own records for the document's contractor,
				// each with its shop's serial number.
				if ((iRetStruct.hasField("KontrId"))&&(iRetStruct.getFieldObjectValue("KontrId") != null)) {
					String iSqlSklepy = "select SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny " + 
							" from SklepKontr sk where sk.SklepId in (" + iNrSerSql + " ) and sk.KontrId = :dKontrId" + 
							" order by SklepId";
					Integer iKontrId = iRetStruct.getFieldIntegerValue("KontrId");
					ArrayList iParamsSklepy = createEmptyParamList();
					iParamsSklepy.add(createParam("dKontrId", iKontrId));
					TBaseUdrTable iDostTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					UdrClosableIterator iSklepyIt = readIteratorWithRowConv(locDb.getSingleResource(), iSqlSklepy, iParamsSklepy, null, true);
					while (iSklepyIt.next()) {
						iDostTab.addElement(iSklepyIt.getCurrentValue());
					}
					iSklepyIt.close();
					iRetStruct.addTableValue("Sklepy", iDostTab);
				}
			}
			return iRetStruct;
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (iIt != null) iIt.close();
		}
	}

	public UdrClosableIterator odczytajCentralaCentralPozDok(int aDokId, UdrTable aSklepTab) throws ESqlDbException {
		try {
			String iNrSerSql = nrSerTab2Sql(aSklepTab);
			String iSql_0 = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String iSql = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			String iSql2 = "select st.SklepTowId, pd.Kolejnosc, pd.TowId, (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny" +
					" from SklepTowar st" +
					" join PozDok pd on (pd.TowId = st.TowId)" +
					" where st.SklepId in (" + iNrSerSql + ") and pd.DokId = :dDokId" +
					" order by pd.Kolejnosc, pd.TowId";
			ArrayList iParams;
			iParams = createEmptyParamList();
			iParams.add(createParam("dDokId", aDokId));
			TMultisetRowConverter iTms = new TMultisetRowConverter();
			iTms.setKeyFields(new String[]{"Kolejnosc"});
			if (Pcm72TekstPoz.isExistsTable()) {
				iTms.addExtIterator("TekstPoz", readIteratorWithRowConv(locDb.getSingleResource(), iSql, iParams, null, true));
			}
			// Shop rows are attached only when at least one serial number resolved, since an empty
			// in () list would not parse.
			if (iNrSerSql.length() > 0) {
				iTms.addExtIterator("Sklepy", readIteratorWithRowConv(locDb.getSingleResource(), iSql2, iParams, null, true));
			}
			return readIteratorWithRowConv(locDb.getSingleResource(), iSql_0, iParams, iTms, true);
		} catch (Throwable ex) {
			throw new ESqlDbException(ex.getMessage(), ex);
		}
	}

  /**
   * Returns null when the marker is absent, empty or unparsable. Callers treat null as "no
   * interrupted session", so a corrupt value silently counts as none.
   */
  private IDateTime wczytajCzasPrzerwanejSesji() {
    IDateTime result = null;
    try {
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), "JPcmRepl_PrzerwanaSesja", "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()), true);
      if (par.getParWartosc().length() > 0) {
        // The pattern must match the one used in zapiszCzasPrzerwanejSesji exactly, down to the
        // colon before the milliseconds, e.g. "05.03.2021 14:07:09:042".
        result = TDateTimeFactory.createDateTime("dd.MM.yyyy HH:mm:ss:SSS", par.getParWartosc());
      }
    } catch (Throwable e) {
    }
    return result;
  }

  /**
   * Errors are swallowed, so a failed write leaves no marker and gives no signal to the caller.
   */
  private void zapiszCzasPrzerwanejSesji(IDateTime czasEksportuCentrali) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()));
      par.setParWartosc(czasEksportuCentrali.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS"));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  /**
   * The key combines the local shop id and the source shop id, e.g. shop 3 and sklepId 7 give
   * "Sklep_3_SklepDokId_7". The readers must build the same name.
   */
  private void zapiszLastSklepDokId(int sklepId, int sklepDokId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepDokId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepDokId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  /**
   * Returns null when nothing is stored. A non-numeric value makes parseInt throw, which is
   * swallowed and also gives null.
   */
  private Integer odczytajLastSklepDokIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepDokId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  private void zapiszLastSklepParId(int sklepId, int sklepParId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepParId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepParId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private Integer odczytajLastSklepParIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepParId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  private void zapiszLastSklepTowId(int sklepId, int sklepTowId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepTowId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepTowId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private Integer odczytajLastSklepTowIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepTowId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  private void zapiszLastSklepKontrId(int sklepId, int sklepKontrId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontrId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepKontrId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private void zapiszLastSklepKontoId(int sklepId, int sklepKontoId) {
    try {
      Pcm72Konfig par = new Pcm72Konfig();
      par.setParGrupa("JPcmRepl_PrzerwanaSesja");
      par.setParNazwa("Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontoId_" + Integer.toString(sklepId));
      par.setParWartosc(Integer.toString(sklepKontoId));
      par.store(true, locDb.getSingleResource(), true);
    } catch (Throwable e) {
    }
  }

  private Integer odczytajLastSklepKontrIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontrId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
      // nie przerywaj
    }
    return result;
  }

  /**
   * Same contract as the other readers: null for missing, empty or unparsable values.
   */
  private Integer odczytajLastSklepKontoIdImpl(int sklepId) {
    Integer result = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "_SklepKontoId_" + Integer.toString(sklepId);
      Pcm72Konfig par = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, nazwa, true);
      if (!par.getParWartosc().isEmpty()) {
        result = Integer.parseInt(par.getParWartosc());
      }
    } catch (Throwable e) {
    }
    return result;
  }

  /**
   * Deletes every marker of this shop in one statement. The LIKE pattern "Sklep_<id>%" also
   * matches shops whose id begins with the same digits, e.g. shop 1 matches
   * "Sklep_12_SklepDokId_3".
   */
  private void usunCzasPrzerwanejSesji() {
    try {
      String sql = "delete from Konfig where ParGrupa=:dParGrupa and ParNazwa like :dParNazwa";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dParGrupa", "JPcmRepl_PrzerwanaSesja"));
      params.add(TSqlDbNamedFactory.createParam("dParNazwa", "Sklep_" + Integer.toString(locSklep.getSklepId().intValue()) + "%"));
      TSqlDbNamedFactory.write(locDb.getSingleResource(), sql, params, "", true);
    } catch (Throwable e) {
    }
  }

  public void zapiszTymczasowyCzasEksportu(UdrStruct param) throws Exception {
    ISqlDbResource sqlDb = locDb.getSingleResource();
    try {
      IDateTime czasEksportu = TDateTimeFactory.createDateTime(param.getFieldDateValue("TymczasowyCzasEksportu"));

      // The first recorded time wins. A later call while a marker exists leaves the stored time
      // untouched, so a resumed session restarts from the earliest export time.
      IDateTime prevCzasEksportu = wczytajCzasPrzerwanejSesji();

      if (prevCzasEksportu == null) {
        // The transaction wraps only the write; the read above runs outside it.
        sqlDb.startTransaction();
        // zapiszCzasPrzerwanejSesji swallows its own errors, so a failed store still reaches
        // commit and the caller gets no exception.
        zapiszCzasPrzerwanejSesji(czasEksportu);
        sqlDb.commitTransaction();
      }
    } catch (Throwable e) {
      // Rollback only if a transaction was actually opened. When the marker already existed, none
      // was started.
      if (sqlDb.isInTransaction()) {
        sqlDb.rollbackTransaction();
      }
      throw new Exception(e.getMessage(), e);
    } finally {
      // Released on every path, including the rethrow.
      sqlDb.release();
    }
  }

  /**
   * Builds the configuration package sent to the shop. It also caches the customer and product
   * field sets in locPolaKontr and polaTow as a side effect, so later replication calls depend on
   * this running first.
   */
  public UdrStruct odczytajKonfiguracjeReplikacji() throws ESqlDbException {
    try {
      Pcm72KontrahentReplikowanePola polaKontr = new Pcm72KontrahentReplikowanePola();
      polaKontr.wczytaj(Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "ReplKth", true));
      locPolaKontr = polaKontr;

      polaTow = new Pcm72TowarReplikowanePola();
      polaTow.wczytaj(locDb.getSingleResource(), true);

      Boolean eksportEdi = null, importEdi = null;
      String blokadyWSklepie = null;
      // The EDI and blocking settings are optional. Any failure here is only logged and the
      // matching fields are left out of the result rather than aborting.
      try {
        Pcm72KontrOpis datEksport = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(),
          Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoEksportEdi.getWartosc(), true);
        if (datEksport != null) {
          // Only the text "1" means enabled; any other text gives false.
          eksportEdi = datEksport.getTekst().equalsIgnoreCase("1");
        }
        Pcm72KontrOpis datImport = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(),
          Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoImportEdi.getWartosc(), true);
        if (datImport != null) {
          importEdi = datImport.getTekst().equalsIgnoreCase("1");
        }
        Pcm72KontrOpis datBlokady = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(),
          Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoSpecjalneBlokadyWSklepie.getWartosc(), true);
        if (datBlokady != null) {
          blokadyWSklepie = datBlokady.getTekst();
        }
      } catch (Throwable e) {
        locLog.logEvent(Level.WARNING, getLogPrefix() + e.getMessage(), e);
      }

      TBaseUdrTable polaKonfig = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrClosableIterator parametrowMkSrv = Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "MakroSrvKK", true);
      while (parametrowMkSrv.next()) {
        polaKonfig.addElement(parametrowMkSrv.getCurrentValue());
      }
      // The iterator is closed only after a full loop. An exception while iterating leaves it
      // open.
      parametrowMkSrv.close();

      Pcm72Konfig parametrUrl = Pcm72Konfig.wczytajLubNull(locDb.getSingleResource(), "Pcb", "ResourcesUrl", true);
      if (parametrUrl != null) {
        polaKonfig.addElement(parametrUrl.asUdr());
      }
      Pcm72Konfig parametrPCLOnline = Pcm72Konfig.wczytajLubNull(locDb.getSingleResource(), "Pcb", "PCLOnline", true);
      if (parametrPCLOnline != null) {
        polaKonfig.addElement(parametrPCLOnline.asUdr());
      }
      Pcm72Konfig parametrCykl = Pcm72Konfig.wczytajLubNull(locDb.getSingleResource(), "Pcb", "ParametryCykl", true);
      if (parametrCykl != null) {
        polaKonfig.addElement(parametrCykl.asUdr());
      }

      TBaseUdrTable dodatkiDoWynagrodzen = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // Allowance parameters are read only when the central office enforces them; otherwise an
      // empty table is still sent under the same key.
      if (locKonfigCentr.czyNarzucacDodatkiDoWynagrodzen()) {
        UdrClosableIterator parametryDddWynag = Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "DodatkiDoWynagrodzenia", true);
        while (parametryDddWynag.next()) {
          dodatkiDoWynagrodzen.addElement(parametryDddWynag.getCurrentValue());
        }
        parametryDddWynag.close();
      }

      TBaseUdrTable powodyKorekty = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // Correction reasons are always read, but they are added to the result only when
      // czyNarzucacPowodyKorektyDok holds.
      UdrClosableIterator parametrowPowodyKorekty = Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "Dane_PowodyKorekty", true);
      while (parametrowPowodyKorekty.next()) {
        powodyKorekty.addElement(parametrowPowodyKorekty.getCurrentValue());
      }
      parametrowPowodyKorekty.close();

      String konfigKurierzy = Pcm72Konfig.wczytajParametrWieloskladnikowy(locDb.getSingleResource(), "Dane_logistyczne_kurierzy", "Kurierzy", 0, true);
      String konfigWysylki = Pcm72Konfig.wczytajParametrWieloskladnikowy(locDb.getSingleResource(), "Dane_logistyczne_wysylki", "Rodzaje_wysylki", 0, true);
      String konfiRodzaje = Pcm72Konfig.wczytajParametrWieloskladnikowy(locDb.getSingleResource(), "Dane_wojewodztwa", "Wojewodztwa", 0, true);
      TBasicUdrStruct data = new TBasicUdrStruct();
      data.addStringValue("KonfigWojewodztwa", konfiRodzaje);
      data.addTableValue("PolaKonfig", polaKonfig);
      data.addTableValue("DodatkiDoWynagrodzenia", dodatkiDoWynagrodzen);
      data.addStringValue("KonfigKurierzy", konfigKurierzy);
      data.addStringValue("KonfigWysylki", konfigWysylki);

      data.addStructValue("PolaKontr", polaKontr.asUdr());
      data.addStructValue("Centrala", locKonfigCentr.asUdr());
      data.addStructValue("PolaTow", polaTow.asUdr());

      TBasicUdrStruct sklep = new TBasicUdrStruct();
      sklep.addStructValue("DanePodstawowe", locSklep.asUdr());
      // Optional fields are omitted instead of being sent as false or empty, so the receiver can
      // tell "not configured" from "off".
      if (eksportEdi != null) {
        sklep.addBooleanValue("PlikiEdiEksport", eksportEdi);
      }
      if (importEdi != null) {
        sklep.addBooleanValue("PlikiEdiImport", importEdi);
      }
      if (blokadyWSklepie != null) {
        sklep.addStringValue("SpecjalneBlokadyWSklepie", blokadyWSklepie);
      }
      // Tells the shop that an earlier session broke off at this time. It is sent only while a
      // marker exists.
      IDateTime czasPrzerwanejSesji = wczytajCzasPrzerwanejSesji();
      if (czasPrzerwanejSesji != null) {
        sklep.addDateValue("CzasPrzerwanejSesji", czasPrzerwanejSesji.getTime());
      }

      data.addStructValue("Sklep", sklep);

      data.addDateValue("CzasCentrali", readServerTime().getTime());

      data.addBooleanValue("IstniejeZmianaTylkoCen", Pcm72SklepFlagi.isFieldZmianaTylkoCen());
      data.addIntegerValue("OgraniczenieImportuDoTowCKU", czyOgraniczenieImportuDoTowarowCKU().getValue());

      data.addBooleanValue("IstniejeHurtowniaDanych", isHurtowniaDanych());
      data.addBooleanValue("IstniejeObslugaPartii", isObslugaPartii());
      data.addBooleanValue("IstniejeObslugaPaneli", isObslugaPaneli());
      data.addBooleanValue("IstniejeObslugaKontLoj", isObslugaKontLoj());
      data.addBooleanValue("IstniejeObslugaRODO", czyJestObslugaRODO());
      data.addBooleanValue("IstniejeObslugaNarzucaniaUzytkownikow", isObslugaNarzucaniauzytkownikow());

      // The Max*Id values give the receiver the current upper bounds of this shop's ids for
      // resumable paging.
      data.addIntegerValue("MaxSklepTowId",
        Pcm72SklepTowar.wczytajMaxSklepTowId(locDb.getSingleResource(), locSklep.getSklepId(), true));

      data.addIntegerValue("MaxSklepKontrId",
        Pcm72SklepKontrahent.wczytajMaxSklepKontrId(locDb.getSingleResource(), locSklep.getSklepId(), true));

      data.addIntegerValue("MaxSklepDokId",
        Pcm72SklepDok.wczytajMaxSklepDokId(locDb.getSingleResource(), locSklep.getSklepId(), true));

      if (locKonfigCentr.czyNarzucacPowodyKorektyDok()) {
        data.addTableValue("PowodyKorektyDok", powodyKorekty);
      }

      // The flag is added only when true, so its absence means false.
      if (getEksportAsortymentowBazowych()) {
        data.addBooleanValue("EksportNazwAsortBazowych", getEksportAsortymentowBazowych());
      }

      data.addBooleanValue("KasowacNrRej", locKasowacNrRej);

      data.addBooleanValue("WymusicReplikacjeRegulPCL", locWymusicReplikacjeRegulPCL);

      return data;
    } catch (Throwable e) {
      throw new ESqlDbException(e.getMessage(), e);
    }
  }

  /**
   * Incremental export of customers changed since czasOstEks, paged by lastSklepKontrId and limit,
   * honouring the central replication block.
   */
  public UdrStruct odczytajKontrahentow(IDateTime czasOstEks, int lastSklepKontrId, int limit, boolean bezProgu, boolean pominKontraktyKrajow)
          throws ESqlDbException {
    return odczytajKontrahentow(czasOstEks, false, lastSklepKontrId, limit, bezProgu, pominKontraktyKrajow,
      locKonfigCentr.czyBlokadaReplikacjiKth());
  }

  /**
   * Single-customer lookup. The second and fourth positional slots carry sklepKontoId and
   * exportPeselNip where the paged overload passes limit and bezProgu. No time filter is applied
   * and the replication block is bypassed.
   */
  public UdrStruct odczytajKontrahenta(int sklepKontrId, int sklepKontoId, boolean exportPeselNip, boolean pominKontraktyKrajow)
          throws ESqlDbException {
    return odczytajKontrahentow(null, true, sklepKontrId, sklepKontoId, exportPeselNip, pominKontraktyKrajow,
        Pcm72KonfigCentrala.BlokadaReplikacjiKth.BezBlokady);
  }

	// Returns struct containing requested customers up to 500 with necessary related data
	private UdrStruct odczytajKontrahentow(
			// Only customers changed after this time are read
			IDateTime zmiana,
			// That function is used in both reading all customers and single one - if only a single one it should be true
			boolean oJednego,
			// The last processed KontrId, or the id of the single customer to read
			int dOstKontrId, 
			// Id of currently read store
			int dSklepId, 
			// Add logistics data if it is true
			boolean czyDaneLogistyczne,
			// Add address data if it is true
			boolean czyAdresy,
			// A blocking method for replicating customers
			Pcm72KonfigCentrala.BlokadaReplikacjiKth blokadaReplikacjiKth) throws ESqlDbException {
		// Batch size shared by the main query, every extra query and the read loop. A full batch
		// of 500 rows marks the result as not last, so the caller must ask again from the last
		// KontrId read.
		int locIloscMaxKontr = 500;
		UdrClosableIterator kontrahenci = null;
		ISqlDbResource kontrResource = null;
		try {			
			
			// Resource used for the main customer query and for limitSql dialect handling. It is
			// released in finally.
			kontrResource = locDb.getSingleResource();
			String locZapytanieKodKraju = ""; // Query fragment reading the customer's country code
			// The country code column is selected only when Kontrahent has a KontrKrajId field.
			// When it does not, the query carries no KodKraju column.
			if (Pcm72Kontrahent.isFieldKontrKrajId())
				locZapytanieKodKraju = " (select Kod from Kraj kr where K.KontrKrajId=kr.KrajId) as KodKraju, ";
			String locZapytanieKontrahent = "";

			// Each KontrOpis subquery returns the Tekst stored under one meaning code, bound later
			// by name, as a column of the customer row.
			String locZapytanieBazowe = "select K.*, "
						 +  locZapytanieKodKraju 
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataUr) as DataUr, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieWiek) as Wiek, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieKartaMatka) as KartaMatka, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNaszeKonto) as NaszeKonto, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNumerObcySklepu) as NumerObcySklepu, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieOpcje) as Opcje, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePunkty) as PunktyInicjacja, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNieReplikowacDoPos) as NieReplikowacDoPos, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDostPlatnik) as DostPlatnik, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieOdbPlatnik) as OdbPlatnik, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNrCentraliMM) as NrSeryjnyCentraliMM, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieCentralnyIdentyfikatorFlotowy) as CentralnyIdentyfikatorFlotowy, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieBlokadaSprzedazy) as BlokadaSprzedazy, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePotwierdzenieWsad) as PotwierdzenieWsad, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataSprStatusuVat) as DataSprStatusuVat, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataSprStatusuUE) as DataSprStatusuUE, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataSprStatusuNonUE) as DataSprStatusuNonUE, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDomyslnieZobowDost) as DomyslnieZobowDost, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDomyslnieZobowOdb) as DomyslnieZobowOdb, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePracownik) as Pracownik, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePesel) as Pesel, "
						 +  "(" 
						 +  TSqlDbNamedFactory.limitSql(
									kontrResource, 
									1, 
									"select SklepKontrId from SklepKontr where SklepKontr.KontrId = K.KontrId and SklepKontr.SklepId = " + Integer.toString(dSklepId) + " order by SklepKontrId")
						 + ") as SklepKontrId "
						 + " from Kontrahent K ";
			String locSortowanieKontr = " order by KontrId ";
			// Keyset paging. Rows come in KontrId order and the next call passes the last KontrId
			// it got. Only customers changed after zmiana are read, so a call returning 500 rows
			// up to KontrId 1234 is followed by a call with dOstKontrId 1234.
			String locWarunekKontr = " Zmiana > :dZmiana and KontrId > :dOstKontrId ";
			// Single-customer mode drops the Zmiana filter, so the customer is read whatever its
			// change time. The query then has no :dZmiana, which is why that parameter is added
			// only when paging.
			if (oJednego)
				locWarunekKontr = " KontrId = :dOstKontrId ";
									
			String locKontrahenciZapytanie      = "";
			// Each extra query reads KontrOpis rows for a fixed set of meaning codes. The main
			// query's filter is appended after "exists (" in the switch below.
			String locZapytanieLogistyka        = "select * from KontrOpis KL where Znaczenie in (63,64,65,66,67,68,69,70,71,72,73,74,75,76,77) and exists (";
			// Address rows cover codes 61 and 62 plus the whole range from 8000 to 9999 inclusive.
			String locZapytanieAdresy           = "select * from KontrOpis KL where (Znaczenie in (61,62) or (Znaczenie>=8000 and Znaczenie<=9999)) and exists (";
			String locZapytanieAdresyDod        = "select * from KontrOpis KL where Znaczenie in (115,116,117) and exists (";
			String locZapytanieCzynnyPodatnik   = "select * from KontrOpis KL where Znaczenie in (127, 129, 130) and exists (";
			// Loyalty cards are reached through their account. The account's KontrId is selected
			// so the converter can join cards to customers.
			String locZapytanieKarty            = "select KR.*, KL.KontrId from KartaLoj KR join KontoLoj KL on (KR.KontoId=KL.KontoId) where exists (";
			String locZapytanieImportFtp        = "select * from KontrOpis KL where Znaczenie in (1,2,3,4) and exists (";
			String locZapytanieEksportFtp       = "select * from KontrOpis KL where Znaczenie in (106,107,108,109) and exists (";
			String locZapytanieTypOs            = "select * from KthTypOs KL where exists (";
			// Correlated subquery. KL is the alias of the outer extra query, so each outer row is
			// tested against the customer filter.
			String locZapytaniePodKontr         = "select KontrId from Kontrahent where KL.KontrId=KontrId and ";
			// Correlated subquery for the Sklep query. A store row is kept when a customer with
			// KontrId equal to SklepId passes the filter.
			String locZapytaniePodSklep         = "select KontrId from Kontrahent where S.SklepId=KontrId and ";
			switch (blokadaReplikacjiKth) {
				case  BezBlokady :
					locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + locSortowanieKontr;
					// No blocking means return all customers within conditions
					locZapytanieKontrahent =  "select S.SklepId as KontrId, S.* from Sklep S where exists ("
													+ TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodSklep + locWarunekKontr + locSortowanieKontr)
													+ ") order by SklepId";
					// Each extra query keeps only rows whose KontrId is in the same limited and
					// ordered set of up to 500 customers as the main query. This keeps the extra
					// iterators aligned with the batch the converter is merging.
					locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					break;
					
				case TylkoNarzucaniDostawcy : 
					// Read only customers narrowed for the given store
					if (locPolaKontr.czyNrSklepu()) {
						// With the store number field present, customers that are stores, those
						// whose KontrId appears as a SklepId, are read as well as the suppliers
						// narrowed to this store.
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) " + locSortowanieKontr;
						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieKontrahent =  "select S.SklepId as KontrId, S.* from Sklep S where exists ("
								+ TSqlDbNamedFactory.limitSql(
								   kontrResource,
								   locIloscMaxKontr,
								   "select KontrId from Kontrahent where S.SklepId=KontrId and " 
								   + locWarunekKontr + locSortowanieKontr)
									 + ") order by SklepId";
						}
					else {
					   // Without the store number field return customers narrowed only to the given store
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + locSortowanieKontr;
						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						}
					break;
				case NarzucaniDostawcyIStaliKlienci : 
					// Read only customers narrowed for the given store or customers having a loyalty card
					if (locPolaKontr.czyNrSklepu()) {
						// Customers with a non-empty KodKarty are included alongside the narrowed
						// suppliers and stores.
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep))" + locSortowanieKontr;

						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieKontrahent =  "select S.SklepId as KontrId, S.* from Sklep S where exists (select KontrId from Kontrahent where S.SklepId=KontrId and " + locWarunekKontr + ") order by SklepId";

						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						}
					else {
						// Without the store number field return customers narrowed to the given store or customers having a loyalty card
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" + locSortowanieKontr;
						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
					}
					break;
				default :
					break;
			}
			
		// The converter joins each extra iterator to customer rows by KontrId. Every extra query
		// therefore ends with order by KontrId, the same order as the main query.
		String[] locKeyFieldList = new String[1];
		locKeyFieldList[0] = "KontrId"; // Key field joining the extra iterators with customer rows

		TMultisetRowConverter locKonwerter = new TMultisetRowConverter();
		locKonwerter.setKeyFields(locKeyFieldList);
		ArrayList locParamSql = TSqlDbNamedFactory.createEmptyParamList();
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataUr", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataUrodzenia.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieWiek", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWiek.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieKartaMatka", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoKartaMatka.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNaszeKonto", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNaszeKonto.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNumerObcySklepu", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNumerObcySklepu.getWartosc()));
		// PunktyInicjacja is read from the znkoRezerwa8 meaning, so the column name and the
		// meaning differ.
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePunkty", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoRezerwa8.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieOpcje", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOpcje.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNieReplikowacDoPos", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDostPlatnik", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieOdbPlatnik", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNrCentraliMM", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNrSeryjnyCentraliMM.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieCentralnyIdentyfikatorFlotowy", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieBlokadaSprzedazy", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePotwierdzenieWsad", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPotwierdzenieWSAD.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataSprStatusuVat", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataSprStatusuUE", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuUE.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataSprStatusuNonUE", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuNonUE.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDomyslnieZobowDost", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDomyslnieZobowDost.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDomyslnieZobowOdb", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDomyslnieZobowOdb.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePracownik", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPracownik.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePesel", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPesel.getWartosc()));
		// dZmiana is bound only in paging mode. In single-customer mode zmiana is never read, so
		// it may be null there.
		if (!oJednego) {
			locParamSql.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
		}
		locParamSql.add(TSqlDbNamedFactory.createParam("dOstKontrId", dOstKontrId));
		locParamSql.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
		
		// Reads store rows of customers that are stores
		if (locZapytanieKontrahent.length() > 0) {
			// Each extra iterator reads through its own resource taken from locDb. Only
			// kontrResource is released in this method.
			locKonwerter.addExtIterator("Sklep", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieKontrahent, locParamSql, null, true));
			}
		// Reads loyalty cards
		if (isObslugaKontLoj()) {
			locKonwerter.addExtIterator("KartyLoj", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieKarty, locParamSql, null, true));
		}
		// Reads logistics data
			if (czyDaneLogistyczne) 
			   locKonwerter.addExtIterator("DaneLogistyczne", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieLogistyka, locParamSql, null, true));
		// Reads customers address data
			if (czyAdresy) {
				locKonwerter.addExtIterator("Adresy", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieAdresy, locParamSql, null, true));
			}
		// Reads active taxpayer data
		locKonwerter.addExtIterator("CzynnyPodatnik", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieCzynnyPodatnik, locParamSql, null, true));
		// Reads optional FTP import data
		if (locPolaKontr.czyReplImportFtp())
			   locKonwerter.addExtIterator("ImportFtp", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieImportFtp, locParamSql, null, true));
		// Reads optional FTP export data
		if (locPolaKontr.czyReplEksportFtp())
			   locKonwerter.addExtIterator("EksportFtp", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieEksportFtp, locParamSql, null, true));
		// Reads additional customer address data
		locKonwerter.addExtIterator("AdresDod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieAdresyDod, locParamSql, null, true));
		// Reads KthTypOs rows when that table exists
		if (Pcm72KthTypOs.isExistsTable()) {
			// KthTypOs is queried only when that table exists in this database.
			locKonwerter.addExtIterator("KthTypOs", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieTypOs, locParamSql, null, true));
			}

		// Reads the customers themselves
			kontrahenci = TSqlDbNamedFactory.readIteratorWithRowConv(
															kontrResource, 
															TSqlDbNamedFactory.limitSql(
																				kontrResource, 
																				locIloscMaxKontr, 
																				locKontrahenciZapytanie), 
															locParamSql, 
															locKonwerter, 
															false);

		// The result holds CzyOstatnia and the Kontrahenci table of customer structs.
		TBasicUdrStruct locStruct = new TBasicUdrStruct();
		TBaseUdrTable locKontrahenciTabela = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (kontrahenci.next()) {
				locKontrahenciTabela.addElement(kontrahenci.getCurrentValue());
				// Stops at the batch size even if the iterator would yield more rows.
				if (locKontrahenciTabela.getCount() >= locIloscMaxKontr) 
					break;
			}
		// Closed and cleared here so the finally block does not close it a second time.
		kontrahenci.close();
		kontrahenci = null;
		boolean czyOstatnia = false;
		// Fewer than 500 rows means the filter has no further customers. Exactly 500 is reported
		// as not last even if no more rows exist, and the next call then returns an empty, last
		// batch.
		if (locKontrahenciTabela.getCount() < locIloscMaxKontr) {
			czyOstatnia = true;
		}
		locStruct.addBooleanValue("CzyOstatnia", czyOstatnia);
		locStruct.addTableValue("Kontrahenci", locKontrahenciTabela);
		return locStruct;

	} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
	} finally {
			// On failure the customer iterator is closed here. kontrResource is always released,
			// whether or not an exception occurred.
			if (kontrahenci != null) {
				kontrahenci.close();
			}
			if (kontrResource != null) {
					kontrResource.release();
			}
		}
	}
    
      /**
     * Odczytuje dane numerów rejestracyjnych kontrahentów.
     * @param OstKontrId Id ostatniego wysłanego rekordu
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrStruct odczytajNrRej( IDateTime TimeStampRepl,
                                    int OstKontrId,
                                    int SklepId) throws ESqlDbException {

       // Without the NrRej table there is nothing to send. The result is an empty table flagged as
       // the last page, so the caller stops asking.
       if( !Pcm72NrRej.isExistsTable() ){
            TBasicUdrStruct struct = new TBasicUdrStruct();
            TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
            struct.addBooleanValue( "CzyOstatnia", true );
            struct.addTableValue( "KontrNrRej", table );
            return struct; 
        }
        // The page size is used twice. It limits the SQL, and it ends the read loop below. The
        // nested subqueries use the same limit so that child rows cover the same parent ids as the
        // main page.
        int iiListSize = 500;
        UdrClosableIterator udrCIterator = null;
        ISqlDbResource res = null;
        try {
            res = this.locDb.getSingleResource();
            String sfSelectKontr = "select K.KontrId from Kontrahent K ";
            String sfOrderByKontr = " order by KontrId ";
            String sfOrderByKontrNrFormat = " order by KontrId, NrFormat ";
            String sfSql1 = "";
            // Rows must be changed after the replication time stamp and must have an id above the
            // last one sent. Because ids ascend, paging by the last id is stable only while every
            // query orders by KontrId.
            String sfCondition = " Zmiana > :dZmiana and KontrId > :dOstKontrId ";
            String sfSql2 = "select * from NrRej N where exists (";
            String sfSql3 = "select * from NrRejKarta N where exists (";

            // This correlated prefix is completed with the same filter and limit as the main
            // query, so NrRej and NrRejKarta rows are read only for the contact parties of the
            // current page.
            String sfSqlTmp = "select KontrId from Kontrahent K where N.KontrId=K.KontrId and ";

            // The blocking mode narrows the set of contact parties sent to the shop. Any other
            // value leaves every SQL string unfinished (sfSql1 stays empty and sfSql2/sfSql3 end
            // in an open "exists ("), so the reads below would fail and surface as
            // ESqlDbException.
            switch (this.locKonfigCentr.czyBlokadaReplikacjiKth()) {
                case BezBlokady:
                                sfSql1 = sfSelectKontr +
                                            " where " + sfCondition +
                                             sfOrderByKontr;

                                sfSql2 = sfSql2 + 
                                            TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                     sfCondition + 
                                                                     sfOrderByKontr ) +
                                 ") " + sfOrderByKontrNrFormat;

                                sfSql3 = sfSql3 + 
                                            TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp +
                                                                     sfCondition +
                                                                     sfOrderByKontr ) +
                                 ") " + sfOrderByKontrNrFormat;
                            break;
                case TylkoNarzucaniDostawcy:
                                // When czyNrSklepu is set, contact parties whose id appears as a
                                // SklepId in Sklep are also sent, alongside the suppliers imposed
                                // on this shop.
                                if( this.locPolaKontr.czyNrSklepu() ){
                                    sfSql1 = sfSelectKontr +
                                                " where " + sfCondition +
                                                " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) " +
                                                 sfOrderByKontr;

                                    String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                sfCondition + 
                                                                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KontrId in (select SklepId from Sklep)) order by K.KontrId") ;


                                    sfSql2 = sfSql2 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                    sfSql3 = sfSql3 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                } else {
                                    sfSql1 = sfSelectKontr +
                                                " where " + sfCondition +
                                                " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " +
                                                 sfOrderByKontr;

                                    String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                    sfCondition + 
                                                                    " and K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by K.KontrId");

                                    sfSql2 = sfSql2 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                    sfSql3 = sfSql3 +
                                                sfSqlTmp2 +
                                            ") " + sfOrderByKontrNrFormat;

                                }

                            break;
                // This mode also sends any contact party with a non-empty KodKarty, in addition to
                // the imposed suppliers.
                case NarzucaniDostawcyIStaliKlienci:
                            if( this.locPolaKontr.czyNrSklepu() ){
                                sfSql1 = sfSelectKontr +
                                            " where " + sfCondition +
                                            " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep))" +
                                             sfOrderByKontr;

                                String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                   sfCondition + 
                                                                   " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' or K.KontrId in (select SklepId from Sklep)) order by K.KontrId");

                                sfSql2 = sfSql2 + 
                                            sfSqlTmp2 +
                                        ") " + sfOrderByKontrNrFormat;

                                sfSql3 = sfSql3 + sfSqlTmp2 +
                                ") " + sfOrderByKontrNrFormat;

                            } else {
                                sfSql1 = sfSelectKontr +
                                            " where " + sfCondition +
                                            " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" +
                                             sfOrderByKontr;

                                String sfSqlTmp2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfSqlTmp + 
                                                                   sfCondition + 
                                                                   " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'') order by K.KontrId") ;
                                sfSql2 = sfSql2 + 
                                            sfSqlTmp2 +
                                        ") " + sfOrderByKontrNrFormat;

                                sfSql3 = sfSql3 + 
                                            sfSqlTmp2 +
                                ") " + sfOrderByKontrNrFormat;

                            }
                            break;
                default:
                    break;
            }

            String[] tblPKeyKontr = {"KontrId"};
            TMultisetRowConverter conv = new TMultisetRowConverter();
            conv.setKeyFields(tblPKeyKontr);

            // Child rows are matched by KontrId plus NrFormat. The ORDER BY clauses above use the
            // same key order, which the multiset converter relies on when it merges the streams.
            String[] tblPKeyNrRej = {"KontrId","NrFormat"};
            TMultisetRowConverter convNrRej = new TMultisetRowConverter();
            convNrRej.setKeyFields(tblPKeyNrRej);

            // One parameter list serves all three queries. A parameter a query does not reference,
            // such as dSklepId in BezBlokady mode, is simply left unused there.
            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dZmiana", TimeStampRepl.getTime()) );
            aParams.add( TSqlDbNamedFactory.createParam("dOstKontrId", OstKontrId) );
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", SklepId) );

            // NrRejKarta rows are nested under each NrRej row, and NrRej rows under each contact
            // party. Each child stream gets its own resource; only res is released in finally.
            convNrRej.addExtIterator("NrRejKarta", TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql3, aParams, null, true));

            conv.addExtIterator("NrRej", TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, convNrRej , true));

            // The main query runs on res without the final true flag that the child streams get.
            // Only this iterator is closed explicitly here.
            udrCIterator = TSqlDbNamedFactory.readIteratorWithRowConv(res, TSqlDbNamedFactory.limitSql(res, iiListSize, sfSql1), aParams, conv, false);

            TBasicUdrStruct struct = new TBasicUdrStruct();
            TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
            while (udrCIterator.next()) {
                table.addElement(udrCIterator.getCurrentValue());

                // The loop stops at the page size even if the SQL limit did not cap the rows.
                if (table.getCount() >= iiListSize) {
                    break;
                }
            }
            udrCIterator.close();
            udrCIterator = null;

            boolean czyOstatnia = false;
            // A page shorter than 500 rows means no more data. A page of exactly 500 rows is
            // reported as not last, so one extra, possibly empty, request follows.
            if (table.getCount() < iiListSize) {
                czyOstatnia = true;
            }

            struct.addBooleanValue("CzyOstatnia", czyOstatnia);
            struct.addTableValue( "KontrNrRej", table );

            return struct;

        } catch (Throwable Err) {
            throw new ESqlDbException(Err.getMessage(), Err);
        } finally {
            // This close is reached only on error. The normal path closes the iterator and nulls
            // it before returning.
            if (udrCIterator != null) {
                udrCIterator.close();
            }
            if (res != null) {
                res.release();
            }
        }
    }

       /**
     * Odczytuje dane Osoby kontrahentów.
     * @param sklepId Sklep
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
       public UdrClosableIterator odczytajKorektyOsobaKontrahentow(int sklepId ) throws ESqlDbException {
        try {
            // If either table lacks the Osoba column, an empty iterator is returned instead of
            // running SQL against a field that does not exist.
            if( !Pcm72Kontrahent.isFieldOsoba() ||
                !Pcm72SklepKontrahent.isFieldOsoba() ) {
                return( UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<>()) );
            }

            String sfSql0 = "select k.KontrId, SklepKontrId, k.Osoba from SklepKontr sk join Kontrahent k on (sk.KontrId=k.kontrId) " +
                            "where SklepId = :dSklepId ";

            String sfSql1 = sfSql0 +
                        "and   ((sk.Osoba is null and k.Osoba is not null) or " +
                        "      (sk.Osoba is not null and k.Osoba is not null and sk.Osoba <> k.Osoba))";

            String sfSql2 = sfSql1 + 
                            "order by SklepId, SklepKontrId";

            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId) );

            // The caller owns the returned iterator and must close it. It is not closed or
            // released here.
            return TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true ); 


        } catch (ESqlDbException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        } catch (SqlDbOutOfResourcesException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        }
    }
    
            /**
     * Odczytuje dane nieprzekazanych korekt danych kontrahentów.
     * @param sklepId Sklep
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrClosableIterator odczytajKorektyKontrahentow(int sklepId) throws ESqlDbException {
        try {
            String sfSql0 = "select KontrId, SklepKontrId from SklepKontr " +
                            "where SklepId = :dSklepId ";

            String sfSql1 = sfSql0 +
                            "and   ((CentrKontrId is null and KontrId is not null) or " + 
                                   "       (CentrKontrId is not null and KontrId is null) or " +
                                   "       (CentrKontrId is not null and KontrId is not null and KontrId <> CentrKontrId)) ";
            // sfSql1 ends with a space, so the ORDER BY is appended cleanly.
            String sfSql2 = sfSql1 + 
                            "order by SklepId, SklepKontrId";

            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId) );

            return TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true ); 

        } catch (ESqlDbException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        } catch (SqlDbOutOfResourcesException Err) {
            throw new ESqlDbException( Err.getMessage(), Err);
        }
    }
    
    /**
     * Odczytuje dane Kont Lojalnościowych.
     * @param OstKontoId Id ostatniego wysłanego rekordu
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrStruct odczytajKontoLoj( IDateTime TimeStampRepl,
                                     int OstKontoId,
                                     int SklepId,
                                     boolean czyKompatybilnoscArkonM3  ) throws ESqlDbException {
        int iiListSize = 500;
        UdrClosableIterator udrCIterator = null;
        ISqlDbResource res = null;
        try {
            res = this.locDb.getSingleResource();
            String sfTmpSql0 = "select KT.*, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            // In compatibility mode an extra column StarePktLoj is added. It is the sum of Stan
            // over the contact party's accounts, taken only when the current account is active.
            if( czyKompatybilnoscArkonM3 ){
                sfTmpSql0 = "select KT.*, (select sum(Stan) from KontoLoj where KontrId = KT.KontrId and KT.Aktywne=1) as StarePktLoj, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            }

            String sfTmpSql1 = " order by KontoId ";

            String sfSql1 = "";
            String sfSql2 = "";
            String sfSql3 = "";
            String sfSql4 = "";
            String sfSql5 = "";

            // An account is resent when either its data or its balance changed after the time
            // stamp. Both parameters receive the same time value below.
            String sfTmpSql4 = " (KT.Zmiana > :dZmiana or KT.ZmianaStanu > :dZmianaStanu) and KT.KontoId > :dOstKontoId ";
            switch (this.locKonfigCentr.czyBlokadaReplikacjiKth()) {
                // NarzucaniDostawcyIStaliKlienci shares the unfiltered BezBlokady query here:
                // unlike the other read methods, no KodKarty filter is applied for loyalty
                // accounts.
                case BezBlokady:
                case NarzucaniDostawcyIStaliKlienci:
                            sfSql1 = sfTmpSql0 + 
                                         " where " + sfTmpSql4 + 
                                          sfTmpSql1;

                            // Cards are limited to the accounts of the current page. They use the
                            // same filter, order and limit as the main query.
                            sfSql2 = "select * from KartaLoj KL where exists (" + 
                                           TSqlDbNamedFactory.limitSql(res, iiListSize, "select KontoId from KontoLoj KT where KL.KontoId=KT.KontoId and " + 
                                                                    sfTmpSql4 + 
                                                                    sfTmpSql1) +
                                     ") order by KontoId, KartaId";

                            // PowKontLoj rows are linked by NoweKontoId, which is aliased as
                            // KontoId so that the converter's key matches the parent account.
                            sfSql3 = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + 
                                           TSqlDbNamedFactory.limitSql(res, iiListSize, "select KontoId from KontoLoj KT where pkl.NoweKontoId=KT.KontoId and " + 
                                                                    sfTmpSql4 + 
                                                                    sfTmpSql1) +
                                     ") order by NoweKontoId, RodzajPow";
                            break;
                case TylkoNarzucaniDostawcy:
                                if( this.locPolaKontr.czyNrSklepu() ){
                                    String sfTmpSql2 = " where " + sfTmpSql4 + 
                                                    " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) ";
                                    // The correlation alias differs between these subqueries: KR
                                    // here refers to KartaLoj and pkl to PowKontLoj. Each must
                                    // match the outer query it is embedded in.
                                    String sfTmpSql3 = " select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and KR.KontoId=KT.KontoId   and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) " + sfTmpSql1;
                                    String sfTmpSql5 = " select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and pkl.NoweKontoId=KT.KontoId  and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) " + sfTmpSql1;


                                    String sfSqlTmpParam = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql3);
                                    String sfSqlTmpParam2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql5);

                                    sfSql1 = sfTmpSql0 + sfTmpSql2 + sfTmpSql1 ;
                                    sfSql2 = "select KR.* from KartaLoj KR where exists ("+ sfSqlTmpParam +") order by KR.KontoId, KR.KartaId";
                                    sfSql3 = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + sfSqlTmpParam2 + ") order by pkl.NoweKontoId, pkl.RodzajPow";

                                } else {
                                    String sfTmpSql2 = " where " + sfTmpSql4 + 
                                                    " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) ";
                                    String sfTmpSql3 = "select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and KR.KontoId=KT.KontoId and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + sfTmpSql1;
                                    String sfTmpSql5 = "select KT.KontoId from KontoLoj KT where " + sfTmpSql4 + " and pkl.NoweKontoId=KT.KontoId and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + sfTmpSql1;

                                    String sfSqlTmpParam3 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql3);
                                    String sfSqlTmpParam2 = TSqlDbNamedFactory.limitSql(res, iiListSize, sfTmpSql5);

                                    sfSql1 = sfTmpSql0 + sfTmpSql2 + sfTmpSql1 ;
                                    // This branch uses IN instead of EXISTS, yet the subquery
                                    // still references the outer KR. It keeps the same row set,
                                    // provided the limit wrapper accepts a correlated subquery.
                                    sfSql2 = "select KR.* from KartaLoj KR where KR.KontoId in ("+ sfSqlTmpParam3 +") order by KR.KontoId, KR.KartaId";
                                    sfSql3 = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where pkl.NoweKontoId in (" + sfSqlTmpParam2 + ") order by pkl.NoweKontoId, pkl.RodzajPow";

                                }
                            break;
                default:
                    break;
            }

            String[] tblPKey2 = {"KontoId"};
            TMultisetRowConverter conv = new TMultisetRowConverter();
            conv.setKeyFields(tblPKey2);

            ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
            aParams.add( TSqlDbNamedFactory.createParam("dZmiana", TimeStampRepl.getTime()) );
            aParams.add( TSqlDbNamedFactory.createParam("dZmianaStanu", TimeStampRepl.getTime()) );

            aParams.add( TSqlDbNamedFactory.createParam("dOstKontoId", OstKontoId) );
            aParams.add( TSqlDbNamedFactory.createParam("dSklepId", SklepId) );

            String slLoj;
            // A child stream is attached only when its SQL was built. With an unlisted blocking
            // mode, sfSql1 stays empty as well.
            if( !sfSql2.equals("") ){
               slLoj = "KartaLoj";  
               conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true));
            }

            if( !sfSql3.equals("") ){
               slLoj = "PowKontLoj";
               conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql3, aParams, null, true));
            }


            udrCIterator =  TSqlDbNamedFactory.readIteratorWithRowConv(res, TSqlDbNamedFactory.limitSql(res, iiListSize, sfSql1), aParams, conv, false);

            TBasicUdrStruct struct = new TBasicUdrStruct();
            TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

            while (udrCIterator.next()) {
                table.addElement( udrCIterator.getCurrentValue() ); 
                if( table.getCount() >= iiListSize ) 
                    break;
            }

            udrCIterator.close();
            udrCIterator = null;

            boolean czyOstatnia = false;
            // As above, a full page of exactly 500 rows produces one more request.
            if( table.getCount() < iiListSize ) 
                czyOstatnia = true;

            struct.addBooleanValue( "CzyOstatnia", czyOstatnia );
            struct.addTableValue( "KontoLoj", table );

            return struct;

        } catch (Throwable Err) {
            throw new ESqlDbException(Err.getMessage(), Err);
        } finally {
            if (udrCIterator != null) {
                udrCIterator.close();
            }
            if (res != null) {
                res.release();
            }
        }
    }
    
        /**
     * Odczytuje dane Sklepowych Kontrahentów.
     * @param OstKontrId Id ostatniego wysłanego rekordu
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public UdrStruct odczytajSklepKontrahentow( int SklepId,
                                                int OstKontrId ) throws ESqlDbException {
    
       int iiListSize = 500;
       UdrClosableIterator udrCIterator = null;
       ISqlDbResource res = null;
       try {

           res = this.locDb.getSingleResource();

           // Unlike the other methods, the limit is applied when this query is built, not when it
           // is run.
           String sfSql1 = TSqlDbNamedFactory.limitSql(res, iiListSize, "select K.* from SklepKontr K where SklepId = :dSklepId and SklepKontrId > :dOstKontrId order by SklepKontrId");
           // The inner subquery uses its own parameter dSklepId1, bound to the same value as
           // dSklepId. This keeps named parameters distinct between the outer query and the nested
           // one.
           String sfSql2 = "select SKO.* from SklepKontrOpis SKO  join SklepKontr SK on (SK.SklepId=SKO.SklepId and SK.SklepKontrId=SKO.SklepKontrId) " + 
                                    " where SKO.SklepId = :dSklepId and exists (" + TSqlDbNamedFactory.limitSql(res, iiListSize, "select SklepKontrId from SklepKontr SK1 where SKO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1 and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId")
                                    + ")  order by SKO.SklepKontrId" ;


           String sfSql3 = "select STO.* from SklepKthTypOs STO  join SklepKontr SK on (SK.SklepId=STO.SklepId and SK.SklepKontrId=STO.SklepKontrId) " +
                                    " where STO.SklepId = :dSklepId and exists (" + TSqlDbNamedFactory.limitSql(res, iiListSize, "select SklepKontrId from SklepKontr SK1 where STO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1 and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId")
                                    + ")  order by STO.SklepKontrId" ;

           // Child rows are grouped under the parent by SklepKontrId alone. That is correct
           // because every query is restricted to a single SklepId.
           String[] aPKey = {"SklepKontrId"};
           TMultisetRowConverter conv = new TMultisetRowConverter();
           conv.setKeyFields(aPKey);

           ArrayList aParams = TSqlDbNamedFactory.createEmptyParamList();
           aParams.add( TSqlDbNamedFactory.createParam("dOstKontrId", OstKontrId) );
           aParams.add( TSqlDbNamedFactory.createParam("dSklepId", SklepId) );
           aParams.add( TSqlDbNamedFactory.createParam("dSklepId1", SklepId) );

           String slLoj;
           slLoj = "KontrOpis";
           conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql2, aParams, null, true));

           // KthTypOs is attached only if the SklepKthTypOs table exists, so shops on databases
           // without it get rows without that nested table.
           if ( Pcm72SklepKthTypOs.isExistsTable() ) {
               slLoj = "KthTypOs";
               conv.addExtIterator(slLoj, TSqlDbNamedFactory.readIteratorWithRowConv(this.locDb.getSingleResource(), sfSql3, aParams, null, true));
           }

           udrCIterator =  TSqlDbNamedFactory.readIteratorWithRowConv(res, sfSql1, aParams, conv, false);

           TBasicUdrStruct struct = new TBasicUdrStruct();
           TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

           while (udrCIterator.next()) {
               table.addElement(udrCIterator.getCurrentValue()); 
               if( table.getCount() >= iiListSize ) 
                   break;
           }

           udrCIterator.close();
           udrCIterator = null;

           boolean czyOstatnia = false;
           if( table.getCount() < iiListSize ) 
               czyOstatnia = true;

           struct.addBooleanValue( "CzyOstatnia", czyOstatnia );
           struct.addTableValue( "Kontrahenci", table );

           return struct;

       } catch ( Throwable err ) {
           throw new ESqlDbException(err.getMessage(), err);
       } finally {
           if (udrCIterator != null) {
               udrCIterator.close();
           }
           if (res != null) {
               res.release();
           }
       }
   }

  
    
    /**
     * Pobiera ze sklepu następną porcję kont programu lojalnościowego
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostKontoId -- ostatnio odczytany identyfikator konta
     * @return UdrStruct { boolean CzyOstatnia ; KontaLoj : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepKonta(int sklepId, int ostKontoId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ISqlDbResource DBRes = null;
        ArrayList params;
        String sql;
        try {
            DBRes = locDb.getSingleResource();
            // The condition "SklepKontoId > :dOstKontoId" together with "order by SklepKontoId"
            // gives key-based paging. The caller passes the largest SklepKontoId from the previous
            // batch, or a value below every id for the first call.
            sql = TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select K.* from SklepKontoLoj K where SklepId = :dSklepId and SklepKontoId > :dOstKontoId order by SklepKontoId");
            // The exists sub-select repeats the main query's filter, order and limit, so only
            // cards of the same accounts (at most 500) are read. Keep the two in step, or child
            // rows will not match their parents.
            String sub_KartaLoj = "select SKL.* from SklepKartaLoj SKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=SKL.SklepId and SK.SklepKontoId=SKL.SklepKontoId) "
                    + " where SKL.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepKontoId from SklepKontoLoj SK1 where SKL.SklepKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId")
                    + ") "
                    + " order by SKL.SklepKontoId";
            // SklepNoweKontoId is aliased as SklepKontoId so that the row converter can match
            // these rows on its key field.
            String sub_PowKontLoj = "select PKL.SklepNoweKontoId as SklepKontoId, PKL.* from SklepPowKontLoj PKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=PKL.SklepId and SK.SklepKontoId=PKL.SklepNoweKontoId) "
                    + " where PKL.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepKontoId from SklepKontoLoj SK1 where PKL.SklepNoweKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId")
                    + ") "
                    + " order by PKL.SklepNoweKontoId, PKL.RodzajPow";
            // This key field joins each main row with its child rows. Every sub-query must expose
            // a column with this name and be sorted by it.
            String[] empty_fld_lst = {"SklepKontoId",};
            TMultisetRowConverter rowConv = new TMultisetRowConverter();
            rowConv.setKeyFields(empty_fld_lst);
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstKontoId", ostKontoId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            // The sub-selects use :dSklepId1 as a separate parameter name, bound to the same shop
            // id as :dSklepId.
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
            // The child iterators must be registered before the main iterator is created from
            // rowConv. They are read in step with the main rows, so their order by the key is
            // required.
            rowConv.addExtIterator("KartaLoj", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_KartaLoj, params, null, true));
            rowConv.addExtIterator("PowKontLoj", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_PowKontLoj, params, null, true));            
            // Each main row arrives with attached child tables named KartaLoj and PowKontLoj.
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sql, params, rowConv, false);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                // The loop stops at rowLimit no matter how many rows the SQL returns.
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            // Closing here and setting the field to null keeps the finally block from closing the
            // iterator a second time.
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // A batch with fewer than rowLimit rows means no more data. Example: 1200 accounts
            // come back as 500, 500, then 200 with CzyOstatnia true. With exactly 1000, the third
            // call returns 0 rows with CzyOstatnia true.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("KontaLoj", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
            // Releases only the resource held in DBRes.
            if (DBRes != null) {
                DBRes.release();
            }
        }
    }
    
    
    /**
     * Pobiera ze sklepu następną porcję artykułów sklepowych programu lojalnościowego
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostArtId -- ostatnio odczytany identyfikator artykułu
     * @return UdrStruct { boolean CzyOstatnia ; Artykuly : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepArtykuly(int sklepId, int ostArtId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepArtId. The caller passes the largest id it has already
            // received.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SA.* from SklepArtykul SA where SA.SklepId = :dSklepId and SA.SklepArtId > :dOstArtId order by SA.SklepArtId");
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstArtId", ostArtId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // Fewer than rowLimit rows means the last batch. A full batch of 500 makes the caller
            // ask again, and that call may return an empty batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Artykuly", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    
    /**
     * Pobiera ze sklepu następną porcję walut stosowanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostWalId -- ostatnio odczytany identyfikator waluty
     * @return UdrStruct { boolean CzyOstatnia ; Waluty : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepWaluty(int sklepId, int ostWalId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepWalId, the same as the other dictionaries.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SW.* from SklepWaluta SW where SW.SklepId = :dSklepId and SW.SklepWalId > :dOstWalId order by SW.SklepWalId");
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstWalId", ostWalId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // A batch of 500 rows is never marked as last. Only a short or empty batch is.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Waluty", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    
    /**
     * Pobiera ze sklepu następną porcję reguł stosowanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostRegulaId -- ostatnio odczytany identyfikator reguly
     * @return UdrStruct { boolean CzyOstatnia ; Reguly : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepReguly(int sklepId, int ostRegulaId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // The result is built before the table check, so the method always returns a struct.
            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            
            // If the rule table does not exist, no query runs. The result is an empty Reguly table
            // with CzyOstatnia true, which ends the caller's paging at once.
            if(Pcm72SklepRegula.isExistsTable()) { //czy istnieje tabela Pcm72SklepRegula
                sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SR.* from SklepRegula SR where SR.SklepId = :dSklepId and SR.SklepRegulaId > :dOstRegulaId order by SR.SklepRegulaId");

                // The exists sub-select applies the same filter and limit as the main rule query,
                // so parameters are read only for the rules in this batch.
                String sub_Param = "select SRP.* from SklepRegulaParam SRP "
                    + " join SklepRegula SR on (SR.SklepId=SRP.SklepId and SR.SklepRegulaId=SRP.SklepRegulaId) "
                    + " where SRP.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SklepRegulaId from SklepRegula SR1 where SRP.SklepRegulaId=SR1.SklepRegulaId and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                    + ") "
                    + " order by SRP.SklepRegulaId";

                // Goods linked to rules are limited to the rule ids of this batch in the same way.
                String sub_Towar = "select SRT.* from SklepRegulaTowar SRT "
                    + " join SklepRegula SR on (SR.SklepId=SRT.SklepId and SR.SklepRegulaId=SRT.SklepRegulaId) "
                    + " where SRT.SklepId = :dSklepId and exists ("
                    + TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SklepRegulaId from SklepRegula SR1 where SRT.SklepRegulaId=SR1.SklepRegulaId and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                    + ") "
                    + " order by SRT.SklepRegulaId";

                params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dOstRegulaId", ostRegulaId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
                
                TMultisetRowConverter rowConv = new TMultisetRowConverter();
                // Child rows are matched to rules on SklepRegulaId. Both sub-queries are sorted by
                // it for that reason.
                rowConv.setKeyFields(new String[]{"SklepRegulaId",});
                rowConv.addExtIterator("RegulaParam", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Param, params, null, true));
                rowConv.addExtIterator("RegulaTowar", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Towar, params, null, true));
            
                // Each rule row carries child tables named RegulaParam and RegulaTowar.
                rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, rowConv, true);

                while (rIt.next()) {
                    subTable.addElement(rIt.getCurrentValue());
                    if (subTable.getCount() >= rowLimit) {
                        break;
                    }
                }
                rIt.close();
                rIt = null;
            }
            boolean CzyOstatnia = false;
            // Also true when the table does not exist, because subTable is empty then.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Reguly", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    /**
     * Pobiera ze sklepu następną porcję definicji ról/uprawnien.
     */
    public UdrStruct odczytajSklepRole(int sklepId, int ostRolaId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        ISqlDbResource DBRes = null;
        UdrClosableIterator rIt = null;

        ArrayList params;
        String sql;
        try {
            DBRes = locDb.getSingleResource();
            // Key-based paging on SklepRolaId. There are no child tables.
            sql = TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SR.* from SklepRola SR where SR.SklepId = :dSklepId and SR.SklepRolaId > :dOstRolaId order by SR.SklepRolaId");
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstRolaId", ostRolaId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));            
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, false);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            // The result table is named SklepRola, not a plural like the other methods.
            rStruct.addTableValue("SklepRola", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            // The resource is released before the iterator is closed. On the normal path rIt is
            // already null here.
            if (DBRes != null) {
                DBRes.release();
            }
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    /**
     * Pobiera ze sklepu następną porcję pracowników wykorzystywanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostUzId -- Ostatnio odczytany identyfikator pracownika
     * @return UdrStruct { boolean CzyOstatnia ; SklepUzytkownicy : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepUzytkownicy(int sklepId, int ostUzId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        ISqlDbResource DBRes = null;
        UdrClosableIterator rIt = null;

        ArrayList params;
        String sql;
        try {
            DBRes = locDb.getSingleResource();
            // Key-based paging on SklepUzId. The sub-queries below limit their rows to the same
            // users with the same filter and limit.
            sql = TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SU.* from SklepUzytkownik SU where SU.SklepId = :dSklepId and SU.SklepUzId > :dOstUzId order by SU.SklepUzId"); 

                    // Each sub-query is sorted by SklepUzId so that the row converter can attach
                    // its rows to the matching user.
                    String sub_SklepUprawnienia = "select *  from SklepUprawnienie SUU where SUU.SklepId = :dSklepId and exists ("
                            + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepUzId from SklepUzytkownik where SUU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId")
                            + ") order by SklepUzId";
                    String sub_SklepPowiazanieUz = "select *  from SklepPowiazanieUz SPU where  SPU.SklepId = :dSklepId and exists ("
                            + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepUzId from SklepUzytkownik where SPU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId")
                            + ") order by SklepUzId";
                    // SklepZasob rows are restricted to Tabela=1067, and Id is aliased as
                    // SklepUzId so that they share the user key.
                    String sub_SklepZasob = "select Id as SklepUzId, SZ.*  from SklepZasob SZ where Tabela=1067 and  SklepId = :dSklepId and exists ("
                            + TSqlDbNamedFactory.limitSql(DBRes, rowLimit, "select SklepUzId from SklepUzytkownik where SZ.Id=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId")
                            + ") order by Id";
                    params = TSqlDbNamedFactory.createEmptyParamList();
                    params.add(TSqlDbNamedFactory.createParam("dOstUzId", ostUzId));
                    params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
                    params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));                    
                    String[] empty_fld_lst = {"SklepUzId",};
                    TMultisetRowConverter rowConv = new TMultisetRowConverter();
                    // Child rows are matched on SklepUzId.
                    rowConv.setKeyFields(empty_fld_lst);
                    rowConv.addExtIterator("SklepUprawnienie", TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sub_SklepUprawnienia, params, null, false));
                    rowConv.addExtIterator("SklepPowiazanieUz", TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sub_SklepPowiazanieUz, params, null, false));
                    // The SklepZasob child table is added only when that table exists. Otherwise
                    // users come without that table.
                    if(Pcm72SklepZasob.isExistsTable()) {rowConv.addExtIterator("SklepZasob", TSqlDbNamedFactory.readIteratorWithRowConv(DBRes, sub_SklepZasob, params, null, false));}
                    
                    // Each user row carries child tables named SklepUprawnienie and
                    // SklepPowiazanieUz, plus SklepZasob when present.
                    rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, rowConv, false);
            

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            boolean CzyOstatnia = false;
            // Fewer than rowLimit users means the last batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("SklepUzytkownicy", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (DBRes != null) {
                DBRes.release();
            }
            if (rIt != null) {
                rIt.close();
            }
        }
    }

    
    /**
     * Pobiera ze sklepu następną porcję towarów wykorzystywanych w programie lojalnościowym
     * @param sklepId -- Identyfikator sklepu (Oddziału).
     * @param ostTowId -- Ostatnio odczytany identyfikator towaru
     * @return UdrStruct { boolean CzyOstatnia ; Towary : TBaseUdrTable }
     * @throws ESqlDbException 
     */
    public UdrStruct odczytajSklepTowary(int sklepId, int ostTowId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        String sql;
        ArrayList params;
        UdrClosableIterator rIt = null;

        try {
            // Key-based paging on SklepTowId.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select ST.* from SklepTowar ST where ST.SklepId = :dSklepId and ST.SklepTowId > :dOstTowId order by ST.SklepTowId"); 
            // This sub-select is shared by the three sub-queries below. It refers to the alias
            // STK, so each of them must name its table STK.
            String existsSql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select SklepTowId from SklepTowar ST1 where STK.SklepTowId=ST1.SklepTowId and ST1.SklepId = :dSklepId1 and ST1.SklepTowId>:dOstTowId order by ST1.SklepTowId");
            // Product codes are limited to the products of this batch and sorted by SklepTowId to
            // match the key.
            String sub_TowKod = "select STK.* from SklepTowKod STK "
                    + " join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId) "
                    + " where STK.SklepId = :dSklepId and exists ("
                    + existsSql
                    + ") "
                    + " order by STK.SklepTowId";
            // Notes go through the same shared sub-select, so the STK alias is needed here as
            // well.
            String sub_Notatki = "select STK.* from SklepNotatki STK "
                    + " join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId) "
                    + " where STK.SklepId = :dSklepId and exists ("
                    + existsSql
                    + ") "
                    + " order by STK.SklepTowId";
            // The Istw rows are limited and sorted in the same way as the other two child tables.
            String sub_Istw = "select STK.* from SklepIstw STK "
                    + " join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId) "
                    + " where STK.SklepId = :dSklepId and exists ("
                    + existsSql
                    + ") "
                    + " order by STK.SklepTowId";            
            String[] empty_fld_lst = {"SklepTowId",};
            TMultisetRowConverter rowConv = new TMultisetRowConverter();
            // Child rows are matched to products on SklepTowId.
            rowConv.setKeyFields(empty_fld_lst);
            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstTowId", ostTowId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
            rowConv.addExtIterator("TowKod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_TowKod, params, null, true));
            rowConv.addExtIterator("Notatki", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Notatki, params, null, true));  
            rowConv.addExtIterator("Istw", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sub_Istw, params, null, true));            
            // Each product row carries child tables named TowKod, Notatki and Istw.
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, rowConv, true);

            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            
            boolean CzyOstatnia = false;
            // Fewer than rowLimit products means the last batch. A batch of exactly 500 leads to
            // one more, empty, call.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            
            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Towary", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }
    
    
    
    /**
     * Pobiera ze sklepu następną porcję słownika Magazyny
     */
    public UdrStruct odczytajSklepMagazyny(int sklepId, int ostMagId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepMagId. There are no child tables.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select * from SklepMagazyn where SklepId = :dSklepId and SklepMagId > :dOstMagId order by SklepMagId");

            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstMagId", ostMagId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            
            boolean CzyOstatnia = false;
            // Fewer than rowLimit warehouses means the last batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Magazyny", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }
    }
 
    
    
    /**
     * Pobiera ze sklepu następną porcję słownika Kasy
     */
    public UdrStruct odczytajSklepKasa(int sklepId, int ostKasaId) throws ESqlDbException {
        //Limit na liczność jednego zestawu danych przekazywanego w danym żądaniu
        int rowLimit = 500;
        
        UdrClosableIterator rIt = null;
        ArrayList params;
        String sql;
        try {
            // Key-based paging on SklepKasaId. There are no child tables.
            sql = TSqlDbNamedFactory.limitSql(locDb.getSingleResource(), rowLimit, true, "select * from SklepKasa where SklepId = :dSklepId and SklepKasaId > :dOstKasaId order by SklepKasaId");

            params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dOstKasaId", ostKasaId));
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            rIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);

            TBasicUdrStruct rStruct = new TBasicUdrStruct();
            
            TBaseUdrTable subTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            while (rIt.next()) {
                subTable.addElement(rIt.getCurrentValue());
                if (subTable.getCount() >= rowLimit) {
                    break;
                }
            }
            rIt.close();
            rIt=null;
            
            boolean CzyOstatnia = false;
            // Fewer than rowLimit cash registers means the last batch.
            if (subTable.getCount() < rowLimit) {
                CzyOstatnia = true;
            }
            rStruct.addBooleanValue("CzyOstatnia", CzyOstatnia);
            rStruct.addTableValue("Kasy", subTable);
            return rStruct;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (rIt != null) {
                rIt.close();
            }
        }    
    }

	/**
	 * Reads roles changed after dZmiana with RolaId above dOstRolaId, at most 500 per call. dTyp0
	 * and dTyp1 pick role types; when both are true, or both are false, no Typ filter is added.
	 */
	public UdrStruct odczytajRole(IDateTime dZmiana, int dOstRolaId,
			boolean dTyp0, boolean dTyp1)
			throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		ISqlDbResource lDbResource = null;
		try {
			lDbResource = locDb.getSingleResource();

			sql = new StringBuffer();
			String lTyp = "";
			// Only one type flag can be set here. If only dTyp1 is true the second assignment
			// replaces the first, so the filter is " and Typ = 1".
			if (dTyp0 != true || dTyp1 != true) {
				if (dTyp0)
					lTyp = " and Typ = 0";
				if (dTyp1)
					lTyp = " and Typ = 1";
			}
			sql.append(TSqlDbNamedFactory.limitSql(lDbResource, lLimit,
					"select *  from Rola where Zmiana > :dZmiana and RolaId > :dOstId "
							+ lTyp + " order by RolaId"));

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstId", dOstRolaId));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(lDbResource, sql.toString(),
							params, null, false);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// The loop stops at lLimit even if the iterator could give more, so a page never holds
			// more rows than the flag logic below expects.
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			// CzyOstatnia is true only when the page came back short. Example: 500 matching rows
			// give a full page with false, and the next call returns 0 rows with true.
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("Role", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lDbResource != null)
				lDbResource.release();
		}
	}

	/**
	 * Reads store users for dSklepId page by page and attaches their permissions, links, resources
	 * and optionally toolbar icons as detail tables keyed by UzNSId.
	 */
	public UdrStruct odczytajUzytkownikow(IDateTime dZmiana, int dOstUzNSId,
			int dSklepId, boolean dCzyIkony) throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		String lSubUzNS;
		String lSubZasob;
		String lSqlUprawnienia;
		String lSqlPowiazanie;
		String lSqlZasobTabela1069;
		String lSqlZasobTabela2007;
		ISqlDbResource lDbResource = null;
		try {
			lDbResource = locDb.getSingleResource();

			sql = new StringBuffer();
			sql.append(TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select *  from UzNaSklep where SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));

			// This subquery repeats the master page filter and limit so that details are fetched
			// only for users on the current page. It refers to the outer alias U, so it is valid
			// only inside the queries below that alias their table as U.
			lSubUzNS = TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select UzNSId from UzNaSklep where U.UzNSId=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId");

			// Same page filter as lSubZasob's sibling, but correlated on U.Id, because Zasob rows
			// are matched by their Id rather than UzNSId.
			lSubZasob = TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select UzNSId from UzNaSklep where U.Id=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId");

			lSqlUprawnienia = "select *  from UprawnienieNaSklep U where exists ("
					+ lSubUzNS + ") order by UzNSId";

			lSqlPowiazanie = "select *  from PowiazanieUzNaSklep U where exists ("
					+ lSubUzNS + ") order by UzNSId";

			// Id zasobu zwracane jako UzNSId, aby pasowało do pola klucza
			lSqlZasobTabela1069 = "select Id as UzNSId, U.*  from Zasob U where Tabela=1069 and exists ("
					+ lSubZasob + ") order by Id";

			// Id zasobu zwracane jako UzNSId, aby pasowało do pola klucza
			lSqlZasobTabela2007 = "select Id as UzNSId, U.*  from Zasob U where Tabela=2007 and exists ("
					+ lSubZasob + ") order by Id";

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			// The same parameter list is passed to every query, so each placeholder name must mean
			// the same value in all of them.
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstId", dOstUzNSId));

			// Wczytuj do wskazanej tablicy detali tablice detali
			String[] lKeyFields = { "UzNSId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("UprawnienieNaSklep",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlUprawnienia, params, null, false));

			lMultisetConverter.addExtIterator("PowiazanieUzNaSklep",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlPowiazanie, params, null, false));

			lMultisetConverter.addExtIterator("Zasob",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlZasobTabela1069, params, null, false));

			// The icon table is added only on request, so a caller without icons receives no
			// IkonyPaskaNarz detail at all.
			if (dCzyIkony)
				lMultisetConverter.addExtIterator("IkonyPaskaNarz",
						TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
								lSqlZasobTabela2007, params, null, false));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(lDbResource, sql.toString(),
							params, lMultisetConverter, false);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("Uzytkownicy", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lDbResource != null)
				lDbResource.release();
		}
	}

	/**
	 * Reads panels belonging to users of store dSklepId that changed after dZmiana, with PanelId
	 * above dOstPanelId, 500 per call, each with its PanelParam rows as a detail table.
	 */
	public UdrStruct odczytajPanele(IDateTime dZmiana, int dOstPanelId,
			int dSklepId) throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		String lSqlPanelParam;
		ISqlDbResource lDbResource = null;
		try {
			lDbResource = locDb.getSingleResource();

			sql = new StringBuffer();
			sql.append(TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select p.*  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId"));

			// Correlated on the outer alias pp, so this text can only be used inside
			// lSqlPanelParam. It repeats the master filter and limit so that parameters match the
			// current page of panels.
			String lZapytanieNaPanele = TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select PanelId  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where pp.PanelId=p.PanelId and u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId");

			lSqlPanelParam = "select * from PanelParam pp where exists ("
					+ lZapytanieNaPanele + ") order by PanelId";

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstId", dOstPanelId));

			// Wczytuj do wskazanej tablicy detali tablice detali
			String[] lKeyFields = { "PanelId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("PanelParam",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlPanelParam, params, null, false));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(lDbResource, sql.toString(),
							params, lMultisetConverter, false);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("Panel", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lDbResource != null)
				lDbResource.release();
		}
	}

	/**
	 * Builds the full list of batch profiles from the in-memory table, with no paging and no
	 * CzyOstatnia flag, so every call returns all profiles at once.
	 */
	public UdrStruct odczytajProfilePartii() throws ESqlDbException {
		try {
			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (int i = 0; i < locProfilPartiiTab.size(); i++) {
				table.addElement(locProfilPartiiTab.get(i).toUdr());
			}
			dataStr.addTableValue("ProfilePartii", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Returns an open iterator over schedule entries still valid within the last 7 days that
	 * either changed after dZmiana or have HarmId above dOstHarmId. The caller must close it.
	 */
	public UdrClosableIterator odczytajKolejnyHarmWpis(IDateTime dZmiana,
			int dOstHarmId, int dSklepId) throws ESqlDbException {
		StringBuffer sql;
		String SqlZasoby;
		ArrayList params;
		try {
			IDateTime dWaznyDo = TDateTimeFactory.createDateTime();
			// Cutoff is now minus 7 days. Example: a call made on the 10th skips entries whose
			// WaznyDo is on or before the 3rd at the same time of day.
			dWaznyDo.subtractDays(7);

			sql = new StringBuffer();
			sql.append("select HarmWpis.*");
			// The ZnaczenieHarm column is added only when the HarmHarm table exists, so rows may
			// or may not carry it depending on the database.
			if (Pcm72HarmHarm.isExistsTable()) {
				sql.append(", (select Znaczenie from HarmHarm where HarmHarm.HarmId = HarmWpis.HarmId) as ZnaczenieHarm");
			}
			sql.append("  from HarmWpis");
			sql.append(" where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId");

			// Resource rows are renamed to HarmId so the converter can attach them to entries by
			// the key field set below.
			SqlZasoby = "select Id as HarmId, Sciezka from Zasob where Tabela = "
					+ Integer.toString(1021)
					+ " and Typ like 'Sklepy%' order by Id";

			// Parametry zapytań
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dOstHarmId));
			params.add(TSqlDbNamedFactory.createParam("dWaznyDo",
					dWaznyDo.getTime()));

			ISqlDbResource resource = this.locDb.getSingleResource();
			THarmWpisMultisetConverter lMultisetConverter = new THarmWpisMultisetConverter(
					dSklepId, resource);
			String[] lKeyFields = { "HarmId" };
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("Sklepy",
					TSqlDbNamedFactory.readIteratorWithRowConv(
							locDb.getSingleResource(), SqlZasoby, params, null,
							true));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(resource, sql.toString(), params,
							lMultisetConverter, true);

			return lSqlIterator;
		} catch (ESqlDbException e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		}
	}

	/**
	 * Reads prices of schedule dHarmId with TowId above dOstTowId, 500 per call, with the same
	 * CzyOstatnia rule as the other paged readers.
	 */
	public UdrStruct odczytajHarmCeny(int dHarmId, int dIndeksHarm,
			int dOstTowId) throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		UdrClosableIterator lSqlIterator = null;
		try {
			sql = new StringBuffer();
			sql.append(TSqlDbNamedFactory
					.limitSql(
							locDb.getSingleResource(),
							lLimit,
							true,
							"select *  from HarmCeny where HarmId = :dHarmId and TowId > :dTowId order by TowId"));

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dHarmId));
			params.add(TSqlDbNamedFactory.createParam("dTowId", dOstTowId));

			lSqlIterator = TSqlDbNamedFactory.readIteratorWithRowConv(locDb
					.getSingleResource(), sql.toString(), params, null, true);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("HarmCeny", table);

			return dataStr;
		} catch (ESqlDbException e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		} catch (UdrException e3) {
			throw new ESqlDbException(e3.getMessage(), e3);
		} finally {
			// Closes the iterator when an exception is thrown before the normal close above has
			// cleared it.
			if (lSqlIterator != null) {
				lSqlIterator.close();
				lSqlIterator = null;
			}
		}
	}

	/**
	 * Like odczytajKolejnyHarmWpis, but the stores are given as a table of serial numbers,
	 * converted to store ids first. No ZnaczenieHarm column is read here.
	 */
	public UdrClosableIterator odczytajCentralaCentralKolejnyHarmWpis(
			IDateTime dZmiana, int dOstHarmId, UdrTable adNrSerTab)
			throws ESqlDbException {
		StringBuffer sql;
		String SqlZasoby;
		ArrayList params;
		try {
			int[] lSkIdTab = nrSerTab2IdTab(adNrSerTab);

			IDateTime dWaznyDo = TDateTimeFactory.createDateTime();
			dWaznyDo.subtractDays(7);

			sql = new StringBuffer();
			sql.append("select *  from HarmWpis where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId");

			SqlZasoby = "select Id as HarmId, Sciezka from Zasob where Tabela = "
					+ Integer.toString(1021)
					+ " and Typ like 'Sklepy%' order by Id";

			// Parametry zapytań
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dOstHarmId));
			params.add(TSqlDbNamedFactory.createParam("dWaznyDo",
					dWaznyDo.getTime()));

			ISqlDbResource resource = this.locDb.getSingleResource();
			TCentralaCentralHarmWpisMultisetConverter lMultisetConverter = new TCentralaCentralHarmWpisMultisetConverter(
					lSkIdTab, resource);
			String[] lKeyFields = { "HarmId" };
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("Sklepy",
					TSqlDbNamedFactory.readIteratorWithRowConv(locDb
							.getSingleResource(), SqlZasoby, params, null,
							true));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(resource, sql.toString(), params,
							lMultisetConverter, true);

			return lSqlIterator;
		} catch (Throwable e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	/**
	 * Reads one page of prices of schedule dHarmId and attaches, per TowId, the store goods rows
	 * of the given stores, each with the store serial number.
	 */
	public UdrStruct odczytajCentralaCentralHarmCeny(int dHarmId,
			int dOstTowId, UdrTable adNrSerTab) throws ESqlDbException {
		int lLimit = 500;
		ArrayList params;
		String lSqlSklepy;
		String lSqlHarmCeny;
		String lSqlSklepTowar;
		boolean lOstatnia;
		UdrClosableIterator lSqlIterator = null;
		try {
			lSqlSklepy = nrSerTab2Sql(adNrSerTab);

			// Zapytanie danych ceny dla harmonogramów
			lSqlHarmCeny = TSqlDbNamedFactory
					.limitSql(
							locDb.getSingleResource(),
							lLimit,
							true,
							"select *  from HarmCeny where HarmId = :dHarmId and TowId > :dTowId order by TowId");

			// Zapytanie na definicję sklepów gdzie im nadawać cenę
			lSqlSklepTowar = "select st.SklepTowId, st.TowId, (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny"
					+ " from SklepTowar st"
					+ " where st.SklepId in ("
					+ lSqlSklepy
					+ ")"
					+ " and exists ("
					+ TSqlDbNamedFactory
							.limitSql(
									locDb.getSingleResource(),
									lLimit,
									true,
									"select TowId from HarmCeny HC where HC.TowId=st.TowId and HarmId = :dHarmId and HC.TowId > :dTowId order by HC.TowId")
					+ ")" + " order by st.TowId, st.SklepId";

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dHarmId));
			params.add(TSqlDbNamedFactory.createParam("dTowId", dOstTowId));

			// Wczytuj do wskazanej tablicy detali tablice Sklepy
			String[] lKeyFields = { "TowId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("Sklepy",
					TSqlDbNamedFactory.readIteratorWithRowConv(locDb
							.getSingleResource(), lSqlSklepTowar, params, null,
							true));

			lSqlIterator = TSqlDbNamedFactory.readIteratorWithRowConv(locDb
					.getSingleResource(), lSqlHarmCeny, params,
					lMultisetConverter, true);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("HarmCeny", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lSqlIterator != null) {
				lSqlIterator.close();
				lSqlIterator = null;
			}
		}
	}

	/**
	 * Returns pattern recipes of the chosen types (0, 1, 3) that contain goods flagged for store
	 * dSklepId, each with its PozWz rows. With no type chosen, an empty iterator is returned and
	 * no query runs.
	 */
	public UdrClosableIterator odczytajWzorceReceptur(int dSklepId,
			boolean dTyp0, boolean dTyp1, boolean dTyp3) throws ESqlDbException {

		try {
			StringBuffer sql;
			String SqlPozWz;
			String lTypyWzorcow;
			ArrayList params;
			ArrayList<Integer> lTypTab = new ArrayList<Integer>();
			sql = new StringBuffer();
			SqlPozWz = "";

			if (dTyp0 == true)
				lTypTab.add(0);
			if (dTyp1 == true)
				lTypTab.add(1);
			if (dTyp3 == true)
				lTypTab.add(3);

			// Builds the type filter. Example: dTyp0 and dTyp3 set give " TypWzorca in (0,3) ".
			if (lTypTab.size() > 0) {
				lTypyWzorcow = " TypWzorca in (";
				for (int i = 0; i < lTypTab.size(); i++) {
					if (i > 0)
						lTypyWzorcow += ",";
					lTypyWzorcow += Integer.toString(lTypTab.get(i));
				}
				lTypyWzorcow += ") ";
				sql.append("select * from Wzorzec where "
						+ lTypyWzorcow
						+ " and WzId in (select WzId from PozWz where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId))"
						+ " order by WzId");

				// IsSklepFlagi holds the TowId when the goods have a flag for this store and is
				// null otherwise. It uses its own placeholder dSklepId1, bound to the same store
				// id below.
				SqlPozWz = "select PozWz.*, (select TowId from SklepFlagi sf where sf.TowId=PozWz.TowId and sf.SklepId = :dSklepId1) as IsSklepFlagi"
						+ " from PozWz"
						+ " where WzId in  ("
						+ "select WzId"
						+ " from Wzorzec"
						+ " where "
						+ lTypyWzorcow
						+ " and WzId in  ("
						+ "select WzId"
						+ " from PozWz"
						+ " where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId)"
						+ ")" + ")" + "  order by WzId";
			}

			// Nie wybrano żadnego typu wzorca - zwróć pusty iterator
			if (SqlPozWz.length() == 0) {
				return UdrFactory
						.udrStructTab2ClosableIterator(new UdrStruct[] {});
			}

			// Parametry zapytań
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepId1", dSklepId));

			// Wczytuj do wskazanej tablicy detali tablice detali
			String[] lKeyFields = { "WzId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("PozWz",
					TSqlDbNamedFactory.readIteratorWithRowConv(locDb
							.getSingleResource(), SqlPozWz, params, null, true));

			UdrClosableIterator lWzorceIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(locDb.getSingleResource(), sql
							.toString(), params, lMultisetConverter, true);

			return lWzorceIterator;
		} catch (ESqlDbException e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		}
	}

	public UdrClosableIterator odczytajRegulyRabatowe() throws ESqlDbException {

		try {
			StringBuffer sql;
			ArrayList params;
			sql = new StringBuffer();
			sql.append("select * from Konfig where ParGrupa = :dParGrupa order by ParGrupa, ParNazwa");

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params
					.add(TSqlDbNamedFactory.createParam("dParGrupa",
							"RabatyLojalnosciowe"));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(locDb.getSingleResource(), sql
							.toString(), params, null, true);

			return lSqlIterator;
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		}
	}

	/**
	 * Returns the loyalty point rules read with true first, followed by those read with false, as
	 * one iterator.
	 */
	public UdrClosableIterator odczytajRegulyPunktowe() throws ESqlDbException {
		UdrStruct[] udrPunktyLRegulaTab1 = null;
		UdrStruct[] udrPunktyLRegulaTab0 = null;
		try {

			udrPunktyLRegulaTab1 = TPcmLoyalty.readLoyaltyPointsRules(
					locDb.getSingleResource(),
					TUdrIdFactory.createIdFactory(), true);

			udrPunktyLRegulaTab0 = TPcmLoyalty.readLoyaltyPointsRules(
					locDb.getSingleResource(),
					TUdrIdFactory.createIdFactory(), false);

			// Joins both arrays into one. Example: 3 rules with true and 2 with false fill indexes
			// 0 to 2, then 3 to 4.
			UdrStruct[] udrPunktyLRegulaTab = new UdrStruct[udrPunktyLRegulaTab1.length
					+ udrPunktyLRegulaTab0.length];
			for (int i = 0; i < udrPunktyLRegulaTab1.length; i++) {
				udrPunktyLRegulaTab[i] = udrPunktyLRegulaTab1[i];
			}
			for (int i = 0; i < udrPunktyLRegulaTab0.length; i++) {
				udrPunktyLRegulaTab[i + udrPunktyLRegulaTab1.length] = udrPunktyLRegulaTab0[i];

			}
			return UdrFactory.udrStructTab2ClosableIterator(udrPunktyLRegulaTab);
		} catch (Throwable e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	/**
	 * Returns configuration parameters whose names match "TekstyRekl_%". Any failure is rethrown
	 * as a plain Exception.
	 */
	public UdrClosableIterator odczytajTekstyReklamacji() throws Exception {
		UdrClosableIterator lSqlIterator = null;

		try {
			lSqlIterator = Pcm72Konfig.wczytajParametry(locDb
					.getSingleResource(), "TekstyRekl_%", true);

		} catch (Throwable e1) {
			throw new Exception(e1.getMessage(), e1);
		}

		return lSqlIterator;
	}

    public UdrClosableIterator odczytajTekstyDodatkoweNaDokumentach(
            IDateTime dataDokumentow) throws Exception {

        ISqlDbResource resource = null;
        UdrClosableIterator result = null;
        IDateTime dataModyf = null;

        try {
            resource = locDb.getSingleResource();

            Pcm72Konfig parametr = Pcm72Konfig.wczytaj(resource, "TekstyD",
                    "Zmiana", false);

            // An empty value means no change time is recorded, so dataModyf stays null and the
            // full set of document texts is returned. A value that does not parse as
            // yyyyMMddHHmmssSSS, e.g. "20240101120000000", is treated the same way.
            if (parametr.getParWartosc().length() > 0) {
                try {
                    dataModyf = TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS",
                            parametr.getParWartosc());
                } catch (Throwable e) {
                    dataModyf = null;
                }
            }

            // The empty iterator assigned here is always replaced by one of the two branches below
            // before returning.
            result = UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});

            // When the recorded change time is not later than the given document date, the caller
            // already has the current texts; a single marker row TekstyD/Zmiana with value "Brak"
            // is sent instead of the parameters.
            if ((dataModyf != null) && (dataModyf.compareTo(dataDokumentow) <= 0)) {
                // brak zmian od podanej daty
                TBasicUdrStruct struktura = new TBasicUdrStruct();
                struktura.addStringValue("ParGrupa", "TekstyD");
                struktura.addStringValue("ParNazwa", "Zmiana");
                struktura.addStringValue("ParWartosc", "Brak");

                result = UdrFactory.udrStruct2ClosableIterator(struktura);
            } else {
                result = Pcm72Konfig.wczytajParametry(resource, "TekstyDok%",
                        true);
            }

            return result;
        } catch (Throwable e) {
            // Any failure, including an error reading the TekstyD parameter, is rethrown as a
            // plain Exception with the original as its cause.
            throw new Exception(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajSzablonyMenu(int rola) throws ESqlDbException {
        boolean czyReplikowac;
        String przedrostek;
        ArrayList paramValues;
        String sql;
        String parGrupa;

        try {
            czyReplikowac = false;
            przedrostek = "SzabMen";

            // Role 0 selects the template group for own shops and role 1 for franchise shops; any
            // other role leaves czyReplikowac false, so an empty iterator is returned.
            if (rola == 0) {
                przedrostek += "SklWlasne";
                czyReplikowac = locKonfigCentr.czyReplikacjaSzabMenDoWlasnych();
            } else if (rola == 1) {
                przedrostek += "Franszyza";
                czyReplikowac = locKonfigCentr.czyReplikacjaSzabMenDoFranszyzowych();
            }

            if (czyReplikowac) {
                // For role 0 the pattern becomes "SzabMenSklWlasnePCMarket%", matched with LIKE
                // against ParGrupa.
                parGrupa = przedrostek;
                parGrupa += "PCMarket";
                parGrupa += "%";

                sql = "select * from Konfig where ParGrupa like :dParGrupa order by ParGrupa, ParNazwa";

                paramValues = TSqlDbNamedFactory.createEmptyParamList();
                paramValues.add(TSqlDbNamedFactory.createParam("dParGrupa", parGrupa));

                return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, paramValues, null, true);
            } else {
                return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
            }
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajRozliczeniaCentralne(IDateTime dataDokumentow) throws ESqlDbException {
        try {
            // A settlement is returned only when the central values differ from what the shop last
            // recorded: the amount paid at the central office versus Kwota12, the VAT part of
            // linked payments versus Kwota11, or the net part versus Kwota10. Missing sums and
            // missing shop values both count as 0.0, so a document with no payments on either side
            // is not sent.
            String warunekPobraniaRozliczenCentralnych
                    = " and ( (coalesce(SD.Kwota12, 0.0)<> ( D.Zaplacono - SD.Zaplacono)) or "
                    + " ( coalesce ("
                    + "(select sum(D1.Kwota1) as ZaplaconoVat "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + " <> SD.Kwota11) "
                    + " or "
                    + " ( coalesce ("
                    + "(select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) "
                    + " and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + "<> SD.Kwota10)"
                    + ") ";

            String sql
                    = "select D.DokId, SD.TypDok, SD.SklepId, SD.SklepDokId, "
                    + "D.Zaplacono - SD.Zaplacono as ZaplaconoWCentrali, "
                    + "coalesce(SD.Kwota12, 0.0) as Kwota12, "
                    + "coalesce(SD.Kwota10, 0.0) as Kwota10, "
                    + "coalesce(SD.Kwota11, 0.0) as Kwota11, "
                    + "coalesce(SD.Kwota8, 0.0) as Kwota8, "
                    + "( coalesce ("
                    + "(select sum(D1.Kwota1) as ZaplaconoVat "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) "
                    + " and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + ") as ZaplaconoVatWCentrali, "
                    + "( coalesce ("
                    + "(select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
                    + " from Dok D1, Rozlicza R where R.RozliczanyDokId = D.DokId "
                    + " and D1.DokId = R.DokId and ( D1.TypDok = "
                    + Integer.toString(51)
                    + " or D1.TypDok = "
                    + Integer.toString(121)
                    + " ) "
                    + " and D1.Aktywny <> 0 and D1.Opcja3 = 1), 0.0 ) "
                    + ") as ZaplaconoNetWCentrali, "
                    + " (select min(Data) from Dok F, Rozlicza R "
                    + "where R.RozliczanyDokId = D.DokId "
                    + "and R.DokId = F.DokId "
                    + "and F.TypDok in ("
                    + Integer.toString(31) + ", "
                    + Integer.toString(32) + ", "
                    + Integer.toString(33) + ", "
                    + Integer.toString(34)
                    + ")) as DataFaktury, "
                    + "(select min(NrDok) from Dok F, Rozlicza R "
                    + "where R.RozliczanyDokId = D.DokId "
                    + "and R.DokId = F.DokId "
                    + "and F.TypDok in ("
                    + Integer.toString(31) + ", "
                    + Integer.toString(32) + ", "
                    + Integer.toString(33) + ", "
                    + Integer.toString(34)
                    + ")) as NrFaktury, "
                    + "(select Tekst from SklepTekstDok where "
                    + "SklepId = SD.SklepId and "
                    + "SklepDokId = SD.SklepDokId and "
                    + "Znaczenie = "
                    + Integer.toString(20)
                    + ") as FakturaWCentrali "
                    + "from Dok D, SklepDok SD where "
                    + "D.DokId = SD.DokId and "
                    + "  SD.SklepId = " + Integer.toString(getSklepId()) + " and "
                    + "  D.TypDok = " + Integer.toString(65)
                    + warunekPobraniaRozliczenCentralnych
                    + " order by D.DokId";

            ArrayList paramValues;

            paramValues = TSqlDbNamedFactory.createEmptyParamList();
            // The SQL above uses no :dZmiana placeholder, so this parameter does not limit the
            // result; the date argument has no effect on which rows are read.
            paramValues.add(TSqlDbNamedFactory.createParam("dZmiana", dataDokumentow));

            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, paramValues, null, true);
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrTable odczytajCentralneWyciagiBankowe() throws ESqlDbException {
        ISqlDbResource resource = null;
        TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        try {
            resource = locDb.getSingleResource();
            // SELECT top 1 dla MSSQL, w innych silnikach LIMIT

            String firstLimitSelect = "select top 1 RD.DokId from Dok RD, Rozlicza R where R.RozliczanyDokId = D.DokId and R.DokId = RD.DokId and RD.TypDok = " +
                    Integer.toString(123) + " and RD.Aktywny <> 0";
            // A row-limiting subquery needs different syntax per engine: TOP 1 for the default,
            // LIMIT 1 for PostgreSQL and MySQL. The same subquery is used twice, once for the
            // value and once in the filter, so both must stay identical.
            if(resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL || resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                firstLimitSelect = "select RD.DokId from Dok RD, Rozlicza R where R.RozliczanyDokId = D.DokId and R.DokId = RD.DokId and RD.TypDok = " +
                    Integer.toString(123) + " and RD.Aktywny <> 0 limit 1";
            }

            // A row is returned when the linked statement id, or 0 if none, differs from
            // SD.Param1, or when the booking date differs, so only statements the shop does not
            // have in their current form are sent.
            String sql
                    = "select SD.SklepDokId, D.DataDod as DataKsiegowania, "
                    + " (coalesce(" +
                    "(" + firstLimitSelect + ")" +
                    ", 0)) as DokIdWyciaguBank "
                    + " from Dok D, SklepDok SD "
                    + " where D.DokId = SD.DokId "
                    + " and SD.SklepId = :dSklepId "
                    + " and SD.TypDok = :dTypDok2 "
                    + " and D.TypDok = :dTypDok3 "
                    + " and "
                    + "( (SD.Param1 <> " +
                    "coalesce(" +
                    "(" + firstLimitSelect + ")"
                    + ", 0) " +
                    " ) or " +
                    "(  SD.DataDod <> D.DataDod  ) " +
                    " ) ";

            ArrayList paramValues;
            paramValues = TSqlDbNamedFactory.createEmptyParamList();
            paramValues.add(TSqlDbNamedFactory.createParam("dTypDok2", 121));
            paramValues.add(TSqlDbNamedFactory.createParam("dTypDok3", 65));
            paramValues.add(TSqlDbNamedFactory.createParam("dSklepId", getSklepId()));

            // Rows are copied into a table so the resource can be released in finally before
            // returning; the iterator is opened without the flag the other readers pass as true.
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramValues, null, false);

            while (iter.next()) {
                result.addElement(iter.getCurrentValue());
            }

            iter.close();
            return result;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }

    public UdrClosableIterator odczytajReklamacje(IDateTime dataDokumentow) throws ESqlDbException {
        try {
            // Each text column takes the single TekstDok entry with the given Znaczenie; the
            // subqueries assume at most one entry per document and meaning.
            String sql
                    = "select D.DokId, SD.SklepId, SD.SklepDokId, "
                    + "D.Opcja1, D.DataPom, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dRealizacja) as Realizacja, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dDecyzja) as Decyzja, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dHistoria1) as Historia1, "
                    + "(select TD.Tekst from TekstDok TD where "
                    + "D.DokId = TD.DokId and "
                    + "TD.Znaczenie = :dHistoria2) as Historia2 "
                    + " from Dok D, SklepDok SD where "
                    + "D.DokId = SD.DokId and "
                    + "  SD.SklepId = " + Integer.toString(getSklepId()) + " and "
                    + "  D.TypDok = " + Integer.toString(24)
                    + " and "
                    + "  D.Aktywny = 1 and "
                    + "  D.Zmiana > :dZmiana"
                    + " order by D.DokId";

            ArrayList paramValues;

            paramValues = TSqlDbNamedFactory.createEmptyParamList();
            paramValues.add(TSqlDbNamedFactory.createParam("dZmiana", dataDokumentow));
            paramValues.add(TSqlDbNamedFactory.createParam("dRealizacja", 18));
            paramValues.add(TSqlDbNamedFactory.createParam("dDecyzja", 32));
            paramValues.add(TSqlDbNamedFactory.createParam("dHistoria1", 11));
            paramValues.add(TSqlDbNamedFactory.createParam("dHistoria2", 12));

            return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, paramValues, null, true);
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public UdrClosableIterator odczytajPlikiEdi() {
        File katalogEdi = new File(locKatalogEksportuEdi);

        if (!katalogEdi.exists()) {
            locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
            return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<UdrStruct>());
        }

        File[] pliki = katalogEdi.listFiles(new FileFilter() {
            @Override
            public boolean accept(File plik) {
                // The extension check ignores case, so both ".txt" and ".TXT" files are picked up.
                if (plik.getName().toLowerCase().endsWith(".txt")) {
                    return true;
                }

                return false;
            }
        });

        ArrayList<String> listaPlikow = new ArrayList<String>();

        // listFiles returns null when the path is not a readable directory; in that case the list
        // stays empty.
        if (pliki != null) {
            for (int i = 0; i < pliki.length; i++) {
                IDateTime dataModyfikacji;
                dataModyfikacji = TDateTimeFactory.createDateTime(pliki[i].lastModified());

                String komunikat;
                komunikat = "Odczyt pliku EDI: " + pliki[i].getName() + ", "
                        + "czas pliku: " + dataModyfikacji.toStringUnified();

                try {
                    int nrOdbiorcy;
                    // The path is built by plain concatenation, so the export directory setting
                    // must end with a separator. Only files addressed to this shop's number are
                    // listed for sending.
                    nrOdbiorcy = TPcmReplCommWorker.ediOdczytajNrOdbiorcy(locKatalogEksportuEdi + pliki[i].getName());
                    komunikat += ", " + "nrOdbiorcy: " + Integer.toString(nrOdbiorcy);

                    if (nrOdbiorcy == locSklep.getNrSklepu()) {
                        listaPlikow.add(pliki[i].getName());
                        komunikat += ", do wyslania";
                    } else {
                        komunikat += ", nie do wyslania";
                    }

                    locLog.logEvent(Level.INFO, getLogPrefix() + komunikat);
                } catch (FileNotFoundException e) {
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
                }
            }
        }

        return UdrFactory.fileList2ClosableIterator(locKatalogEksportuEdi, listaPlikow);
    }

    public void usunPlikiEdi(UdrStruct nazwyPlikow) throws Exception {
        try {
            File katalogEdi = new File(locKatalogEksportuEdi);

            if (!katalogEdi.exists()) {
                locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
                return;
            }

            UdrTable listaPlikow = nazwyPlikow.getFieldTableValue("FileNames");
            for (int i = 0; i < listaPlikow.getCount(); i++) {
                String nazwaPliku = (String) listaPlikow.getValue(i);
                // Names come from the remote side; a name that is not a bare file name is logged
                // and skipped, so one bad entry does not stop deletion of the rest. The result of
                // delete() is not checked, so a file that cannot be removed is silently left in
                // place.
                if (!czyProstaNazwaPliku(nazwaPliku)) {
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + "Nieprawidlowa nazwa pliku EDI: " + nazwaPliku);
                    continue;
                }
                String pelnaNazwaPliku = locKatalogEksportuEdi + nazwaPliku;
                new File(pelnaNazwaPliku).delete();
            }

            return;
        } catch (UdrException e) {
            throw e;
        }
    }

    public UdrStruct zapiszPlikEdiZeSklepu(UdrStruct dane) throws Exception {
        if (!new File(locKatalogEksportuEdi).exists()) {
            throw new Exception("Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
        }

        if (!new File(locKatalogImportuEdi).exists()) {
            throw new Exception("Katalog importu EDI jest nieprawidłowy: " + locKatalogImportuEdi);
        }

        UdrStruct result = UdrFactory.iteratorPart2File(locKatalogImportuEdi, dane);

        // The file is complete only when the chunk writer reports Finished as true; for earlier
        // chunks the result is returned unchanged and nothing is moved.
        if (result.hasField("Finished")) {
            if (result.getFieldBooleanValue("Finished")) {
                try {
                    String sourceFileName = result.getFieldStringValue("DestFileName");
                    int nrOdbiorcy;
                    nrOdbiorcy = TPcmReplCommWorker.ediOdczytajNrOdbiorcy(sourceFileName);

                    // Only files whose recipient number is positive are moved to the export
                    // directory; a file with a number of zero or less stays in the import
                    // directory. A FileNotFoundException while reading the number is swallowed, so
                    // the received part is still returned to the caller.
                    if (nrOdbiorcy > 0) {
                        File sourceFile = new File(sourceFileName);
                        String destFileName = sourceFile.getName();
                        boolean success;
                        success = sourceFile.renameTo(new File(locKatalogEksportuEdi + destFileName));
                        int attempt = 0;

                        // renameTo fails when the target already exists (or the move is not
                        // possible), so further attempts use a fresh unique name from UdrFactory.
                        // The loop stops after success or when attempt exceeds 1000, i.e. at most
                        // about 1002 rename calls in total, and a final failure is only logged,
                        // leaving the file in the import directory.
                        while (!success) {
                            String uniquName = UdrFactory.getUniqueFileName(locKatalogEksportuEdi, destFileName);
                            success = sourceFile.renameTo(new File(locKatalogEksportuEdi + uniquName));

                            if (success || (attempt > 1000)) {
                                break;
                            }

                            attempt++;
                        }

                        if (!success) {
                            String komunikat = "Blad przeniesienia pliku EDI: " + destFileName;
                            locLog.logEvent(Level.SEVERE, komunikat);
                        }

                    }
                } catch (FileNotFoundException e) {
                }

            }
        }

        return result;
    }

    public UdrClosableIterator odczytajPlikiObce(final String maska) {
        File katalogObcy = new File(locKatalogEksportuPlikowObcych);

        if (!katalogObcy.exists()) {
            locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu plikow obcych jest nieprawidlowy: " + locKatalogEksportuPlikowObcych);
            return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<UdrStruct>());
        }

        File[] pliki = katalogObcy.listFiles(new FileFilter() {
            @Override
            public boolean accept(File plik) {
                String fullNazwaLower, masLower;

                fullNazwaLower = plik.getName().toLowerCase();
                masLower = maska.toLowerCase();

                // porownujemy nazwe calkowita pliku - z rozszerzeniem
                if (TTools.matchesAsFileNameMask(fullNazwaLower, masLower)) {
                    return true;
                }

                return false;
            }
        });

        ArrayList<String> listaPlikow = new ArrayList<String>();

        if (pliki != null) {
            for (int i = 0; i < pliki.length; i++) {
                IDateTime dataModyfikacji;
                dataModyfikacji = TDateTimeFactory.createDateTime(pliki[i].lastModified());

                String komunikat;
                komunikat = "Odczyt pliku obcego: " + pliki[i].getName() + ", "
                        + "czas pliku: " + dataModyfikacji.toStringUnified();

                listaPlikow.add(pliki[i].getName());
                komunikat += ", do wyslania";

                locLog.logEvent(Level.INFO, getLogPrefix() + komunikat);
            }
        }

        return UdrFactory.fileList2ClosableIterator(locKatalogEksportuPlikowObcych, listaPlikow);
    }

    public void usunPlikiObce(UdrStruct nazwyPlikow) throws Exception {
        try {
            File katalogObcy = new File(locKatalogEksportuPlikowObcych);

            if (!katalogObcy.exists()) {
                locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu plikow obcych jest nieprawidlowy: " + locKatalogEksportuPlikowObcych);
                return;
            }

            UdrTable listaPlikow = nazwyPlikow.getFieldTableValue("FileNames");
            for (int i = 0; i < listaPlikow.getCount(); i++) {
                String nazwaPliku = (String) listaPlikow.getValue(i);
                // Same rule as for EDI files: each name must be a bare file name in the
                // foreign-files export directory, otherwise it is logged and skipped.
                if (!czyProstaNazwaPliku(nazwaPliku)) {
                    locLog.logEvent(Level.SEVERE, getLogPrefix() + "Nieprawidlowa nazwa pliku obcego: " + nazwaPliku);
                    continue;
                }
                String pelnaNazwaPliku = locKatalogEksportuPlikowObcych + nazwaPliku;
                new File(pelnaNazwaPliku).delete();
            }

            return;
        } catch (UdrException e) {
            throw e;
        }
    }

    public UdrStruct zapiszPlikObcyZeSklepu(UdrStruct dane) throws Exception {
        if (!new File(locKatalogImportuPlikowObcych).exists()) {
            throw new Exception("Katalog importu plikow obcych jest nieprawidlowy: " + locKatalogImportuPlikowObcych);
        }

        UdrStruct result = UdrFactory.iteratorPart2File(locKatalogImportuPlikowObcych, dane);

        if (result.hasField("Finished")) {
            if (result.getFieldBooleanValue("Finished")) {
                String sourceFileName = result.getFieldStringValue("DestFileName");
                File sourceFile = new File(sourceFileName);
                String destFileName = sourceFile.getName();
                boolean success;
                // The rename target is the same import directory the file was written into, so the
                // first rename normally only succeeds if the name is unchanged; otherwise a unique
                // name is tried up to about 1000 more times before giving up with a log entry.
                success = sourceFile.renameTo(new File(locKatalogImportuPlikowObcych + destFileName));
                int attempt = 0;

                while (!success) {
                    String uniquName = UdrFactory.getUniqueFileName(locKatalogImportuPlikowObcych, destFileName);
                    success = sourceFile.renameTo(new File(locKatalogImportuPlikowObcych + uniquName));

                    if (success || (attempt > 1000)) {
                        break;
                    }

                    attempt++;
                }

                if (!success) {
                    String komunikat = "Blad przeniesienia pliku obcego: " + destFileName;
                    locLog.logEvent(Level.SEVERE, komunikat);
                }

            }
        }

        return result;
    }

    private String getDbTypeDesc() {
        return "KK1Db";
    }

    private static boolean czyProstaNazwaPliku(String nazwaPliku) {
        if (nazwaPliku == null || nazwaPliku.isEmpty()) {
            return false;
        }
        if (nazwaPliku.equals(".") || nazwaPliku.equals("..")) {
            return false;
        }
        if (nazwaPliku.indexOf('/') >= 0 || nazwaPliku.indexOf('\\') >= 0 || nazwaPliku.indexOf(':') >= 0) {
            return false;
        }
        // Last check after the character filters: the name must equal its own last path component,
        // so anything the platform would split into directory and file is rejected. Together with
        // the checks above, only a bare file name inside the export directory can pass, and ".",
        // ".." and empty or null names are refused.
        return nazwaPliku.equals(new File(nazwaPliku).getName());
    }

    /**
     * After this call the database handle is null, so other methods that use locDb fail until a
     * new one is set.
     */
    public void disconnect() {
        if (locDb != null) {
            locDb.close();
            locDb = null;
        }

        locMapDrzewkoAs = null;
        locListaRozlPartii = null;
    }

    public String getKodKontrSklepu() {
        // Without a loaded shop these getters return neutral values: an empty code, or -1 for
        // numbers and ids.
        if (locSklep == null) {
            return "";
        }

        return locSklepKontr.getKodKontr();
    }

    public int getNrSklepu() {
        if (locSklep == null) {
            return -1;
        }

        return locSklep.getNrSklepu();
    }

    public int getSklepId() {
        if (locSklep == null) {
            return -1;
        }

        return locSklep.getSklepId();
    }

    public int getRolaSklepu() {
        if (locSklep == null) {
            return -1;
        }

        // A shop with no role set is reported as role 0.
        return (locSklep.getRola() == null) ? 0 : locSklep.getRola();
    }

    /**
     * Records the connection time and versions as Sesja parameters, using one Pcm72Konfig object
     * reused for each stored value. The time is taken once, so the global and per-shop dates are
     * identical. Any error is swallowed, so recording this information never fails the caller's
     * session.
     */
    private void zapiszInfoPolaczeniaSklepu(int nrSklepu, IAppVersion appVer, String scserverVersion) {
        ISqlDbResource resource = null;

        try {
            String dataPolaczenia = TDateTimeFactory.createDateTime().toStringUnified();

            resource = locDb.getSingleResource();

            Pcm72Konfig parametr = new Pcm72Konfig();

            parametr.setParGrupa("Sesja");
            parametr.setParNazwa("ScserverDate");
            parametr.setParWartosc(dataPolaczenia);
            parametr.store(true, resource, false);

            parametr.setParGrupa("Sesja");
            parametr.setParNazwa("JPcmRepl_" + Integer.toString(nrSklepu) + "_Date");
            parametr.setParWartosc(dataPolaczenia);
            parametr.store(true, resource, false);

            parametr.setParGrupa("Sesja");
            parametr.setParNazwa("ScserverVersion");
            parametr.setParWartosc(scserverVersion);
            parametr.store(true, resource, false);

            // The per-shop version is stored only when a version object is given; the server
            // version is stored even if null.
            if (appVer != null) {
                parametr.setParGrupa("Sesja");
                parametr.setParNazwa("JPcmRepl_" + Integer.toString(nrSklepu) + "_Version");
                parametr.setParWartosc(appVer.toStringFormatted());
                parametr.store(true, resource, false);
            }
        } catch (Throwable e) {
            return;
        } finally {
            if (resource != null) {
                resource.release();
            }
        }
    }

/**
 * A shop is looked up by serial number first. Only if that fails is it looked up by number, and
 * then its serial number must still match, ignoring case. Checked exceptions pass through
 * unchanged; any other Throwable is wrapped with the shop number.
 */
public void init(int nrSklepu, String nrSeryjny, final IAppVersion appVersion, final String rvSoCommand, final boolean isSklepObslugaKontLoj, 
		final boolean isSklepObslugaFormPlatnPos7) throws Exception {
		try {
			Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), nrSeryjny, true);
		    if (sklep == null){
                sklep = odczytajSklep(nrSklepu);
                if (sklep == null)
                    throw new Exception("Brak sklepu o podanym numerze: " + nrSklepu );
                if (!sklep.getNrSeryjny().equalsIgnoreCase(nrSeryjny)) {
                    throw new Exception("Nieprawidłowy numer seryjny sklepu, szukany numer: " + nrSeryjny);
                }
			}
			this.locSklep = sklep;
			this.locSklepKontr = Pcm72Kontrahent.wczytajById(locDb.getSingleResource(), locSklep.getSklepId(), true);
			locKonfigCentr = new Pcm72KonfigCentrala();
			locKonfigCentr.wczytaj(locDb.getSingleResource(), locLog, true, getLogPrefix());
			wczytajKonfiguracjePlikowEDI();
			wczytajKonfiguracjePlikowObcych();
			
			// Both calls fill in the shop flags. The only difference is the first boolean, which
			// follows whether the PC price list module is enabled.
			if (locKonfigCentr.czyModulDodPcCenniki())
				Pcm72SklepFlagi.uzupelnijSklepFlagiDlaSklepu(locDb.getSingleResource(), getSklepId(), true, true);
			else
				Pcm72SklepFlagi.uzupelnijSklepFlagiDlaSklepu(locDb.getSingleResource(), getSklepId(), false, true);
			
			// The shop map is reset to empty on every init. aktualizacjaSklepStanowWMagSklepu
			// therefore sees only shops added after this point.
			this.locMapaSklepow = new HashMap<Integer, TRecMapaSklepow>();
			this.locErrRozPrtMag = null;
			this.locIsSklepObslugaKontLoj = isSklepObslugaKontLoj;
			this.locIsSklepObslugaFormPlatnPos7 = isSklepObslugaFormPlatnPos7; 
			
			// Called last, so connection info is written only after the shop and its configuration
			// have loaded.
			zapiszInfoPolaczeniaSklepu(locSklep.getNrSklepu(), appVersion, rvSoCommand);
		} catch (Exception e) {
			throw e;
		} catch (Throwable e) {
			throw new Exception("Błąd podczas odczytu sklepu o numerze: " + nrSklepu, e);
		}
	}

	/**
	 * Lazy, one-time load. Errors are logged, not thrown. The object is assigned before its
	 * configuration is read, so a failed read is not retried on later calls.
	 */
	private void inicjujNazwySkrocone() {
	    try {
	        if (locNazwySkr == null) {
	            locNazwySkr = new Pcm72TowarNazwySkrocone();
	            locNazwySkr.wczytajKonfiguracje(locDb.getSingleResource());
            }
	    } catch (Throwable e) {
	        locLog.logEvent(Level.SEVERE, e.getMessage(), e);
	    }
    }
	

	/**
	 * Picks the SQL dialect by engine. The resource is always released, even when the update
	 * fails.
	 */
	public void aktualizacjaStanowWMagSklepu(int sklepId) throws Exception{
		ISqlDbResource resource = null;
	    try {
			resource = locDb.getSingleResource();
	    	if(resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL){
	    		aktualizacjaStanowWMagSklepuMySql(resource, sklepId);
	    	}else{ 
	    		aktualizacjaStanowWMagSklepuInne(resource, sklepId);
	    	}
		} catch (Throwable e) {
			throw new Exception("Błąd podczas aktualizacji stanow dla SklepId=" + sklepId, e);
		} finally{
			if(resource != null){
				resource.release();
				resource = null;
			}
		}
	}

	/**
	 * Does nothing when the shop has no row or its MagId is null. The two updates share a single
	 * resource.
	 */
	private void aktualizacjaStanowWMagSklepuMySql(ISqlDbResource resource, int sklepId) throws Exception {
		try {
			int liczba = 0;
			final UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
					"select MagId from Sklep where SklepId=" + Integer.toString(sklepId),
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if(udr != null && udr.getFieldObjectValue("MagId") != null){
				final int magId = udr.getFieldIntegerValue("MagId");
				
				// Marks as changed every product whose summed shop stock differs from the
				// warehouse stock. This must run before sqlUpdateIstw: once Istw is updated the
				// two sides are equal and no product would be marked.
				String sqlUpdateTowar = "update Towar "
							+ "set Zmiana = getdate() " 
							+ " where TowId in (select TowId from SklepTowar T "
							+ " where T.TowId is not null and T.SklepId = " + Integer.toString(sklepId)
							+ " and (select sum(StanMag) from SklepIstw where SklepId=T.SklepId and SklepTowId = T.SklepTowId) " +
							" <> (select StanMag from Istw where TowId = T.TowId and MagId = " + Integer.toString(magId) + "))";
				// When a shop product has no SklepIstw rows, coalesce sets the warehouse stock to
				// 0 rather than null. For example, with no rows and StanMag 5, StanMag becomes 0.
				String sqlUpdateIstw = "update Istw " +
						 " set    StanMag = coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0) " +
						 " from SklepTowar " + 
						 " where    Istw.MagId = " + Integer.toString(magId)  +
						 "   and  SklepTowar.SklepId = " + Integer.toString(sklepId) +
						 "   and SklepTowar.TowId is not null " +
						 "   and Istw.TowId = SklepTowar.TowId " +
						 "   and StanMag <> coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0)";
				if(resource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL){
					// MySQL uses the multi-table update syntax
					sqlUpdateIstw = "update Istw, SklepTowar "
							+ " set    StanMag = coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0) "  
							+ " where    Istw.MagId = " + Integer.toString(magId)
							+ " and    SklepTowar.SklepId = " + Integer.toString(sklepId)
							+ " and    SklepTowar.TowId is not null"
							+ " and    Istw.TowId = SklepTowar.TowId"  
							+ " and    StanMag <> coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0)";
				}
				// Order matters. See the comment on sqlUpdateTowar.
				TSqlDbNamedFactory.write(resource, sqlUpdateTowar, TSqlDbNamedFactory.createEmptyParamList(), "", false);
				TSqlDbNamedFactory.write(resource, sqlUpdateIstw, TSqlDbNamedFactory.createEmptyParamList(), "", false);
			}
		}
		catch (Throwable e) {
			throw new Exception("Błąd podczas aktualizacji stanow dla SklepId=" + sklepId, e);
		}
	}
	
	private void aktualizacjaStanowWMagSklepuInne(ISqlDbResource resource, int sklepId) throws Exception {
		try {
				// Same rule as the MySQL variant: products are marked before Istw is changed, so
				// the stock difference is still visible. Here the sum has no coalesce, so products
				// with no SklepIstw rows compare against null.
				String sqlUpdateTowar = "update Towar " +
							" set Zmiana=Getdate() " +
							" from "+
							" Towar, Istw, SklepTowar T, Sklep S "+
							" where "+
							" Towar.TowId=T.TowId"+
							" and Istw.MagId=S.MagId"+
							" and T.SklepId=S.SklepId"+
							" and Istw.TowId=T.TowId"+
							" and Istw.StanMag<>(select sum(StanMag) from SklepIstw where SklepId=T.SklepId and SklepId = :dSklepId and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))" +
							" and S.SklepId = :dSklepId1";		
				
				// Each named parameter is bound separately, although all of them carry the same
				// sklepId.
				ArrayList paramsTowar = TSqlDbNamedFactory.createEmptyParamList();
				paramsTowar.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
				paramsTowar.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
				TSqlDbNamedFactory.write(resource, sqlUpdateTowar, paramsTowar, "", false);
				
				// Runs after the Towar update for the same ordering reason. Each occurrence of the
				// shop id has its own parameter name.
				String sqlUpdateIstw = "update Istw set StanMag=(select sum(StanMag) from SklepIstw where SklepId=T.SklepId and SklepId=:dSklepId and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId)) from Istw, SklepTowar T, Sklep S where Istw.MagId=S.MagId and T.SklepId=S.SklepId and Istw.TowId=T.TowId and S.SklepId=:dSklepId1 and Istw.StanMag<>(SELECT SUM(StanMag) FROM SklepIstw WHERE SklepId=T.SklepId and SklepId=:dSklepId2 and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))";
				ArrayList paramsIstw = TSqlDbNamedFactory.createEmptyParamList();
				paramsIstw.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
				paramsIstw.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
				paramsIstw.add(TSqlDbNamedFactory.createParam("dSklepId2", sklepId));
				TSqlDbNamedFactory.write(resource, sqlUpdateIstw, paramsIstw, "", false);
		}
		catch (Throwable e) {
			throw new Exception("Błąd podczas aktualizacji stanow dla SklepId=" + sklepId, e);
		}
	}
	
	
	/**
	 * Each shop gets its own resource and its own update. The first failure stops the loop, so the
	 * remaining shops are not updated. The map is null only before init.
	 */
	public void aktualizacjaSklepStanowWMagSklepu() throws Exception{
		if(locMapaSklepow == null){
			locLog.logEvent(Level.INFO, "Mapa sklepow jest pusta");
		}else{
			for(TRecMapaSklepow rec: locMapaSklepow.values()){
				aktualizacjaStanowWMagSklepu(rec.sklep.getSklepId());
			}
		}
	}
	
	/**
	 * Stores this shop's LPS_Param_Naliczanie value. It then recomputes the company-wide
	 * NaliczaniePktLojWCentrali flag: the flag is "1" when no shop entry equals "0", and "0"
	 * otherwise.
	 */
	public void aktualizacjaNaliczaniePktLojWCentrali(int sklepId, int wartoscNaliczanieWCentr) throws Exception {
		ISqlDbResource resource = null;
		try {
			resource = locDb.getSingleResource();
            boolean zmieniono = false;

			// Written only when the value differs (case-insensitive text compare), so repeated
			// calls with the same value change nothing.
			Pcm72Konfig konf = Pcm72Konfig.wczytaj(resource, "LPS_Param_Naliczanie", "SklepId_" + Integer.toString(sklepId), false);
            if (!konf.getParWartosc().equalsIgnoreCase(Integer.toString(wartoscNaliczanieWCentr))){
                konf.setParGrupa("LPS_Param_Naliczanie");
                konf.setParNazwa("SklepId_" + Integer.toString(sklepId));
                konf.setParWartosc(Integer.toString(wartoscNaliczanieWCentr));
                konf.store(true, resource, false);
                zmieniono = true;
			}

            boolean usunieto = false;
            // Entries of shops deleted since this shop's last export are removed, so they no
            // longer affect the company-wide flag.
            final ArrayList<Pcm72Sklep> usunieteSklepy = Pcm72Sklep.wczytajUsunieteOdCzasu(resource, locSklep.getOstEksport(), false);
            for (int i = 0; i < usunieteSklepy.size(); i++) {
                final Pcm72Sklep usunietySklep = usunieteSklepy.get(i);
                final Pcm72Konfig usunietyKonf = Pcm72Konfig.wczytaj(resource, "LPS_Param_Naliczanie", "SklepId_" + Integer.toString(usunietySklep.getSklepId().intValue()), false);
                if (usunietyKonf.getParWartosc().length() > 0) {
                    Pcm72Konfig.usunKonfig(resource, "LPS_Param_Naliczanie", "SklepId_" + Integer.toString(usunietySklep.getSklepId().intValue()), false);
                    usunieto = true;
                }
            }
			
            // The flag is recomputed only when an entry changed or was removed.
            if (zmieniono || usunieto) {
                // true while no shop has the value "0"
                boolean zadenNie0 = true;
                final UdrClosableIterator iter = Pcm72Konfig.wczytajParametry(resource, "LPS_Param_Naliczanie", false);
                while( iter.next() ){
                    final Pcm72Konfig konfig = new Pcm72Konfig(iter.getCurrentValue());
                    if( konfig.getParWartosc().equalsIgnoreCase("0") ){
                        zadenNie0 = false;
                        break;
                    }
                }
                // Closed only after a normal loop exit. An exception inside the loop leaves the
                // iterator open.
                iter.close();
    
                String val = Pcm72Konfig.getParamWartosc(resource, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparNaliczaniePktLojWCentrali);
                // An empty company value counts as "0".
                if (val.length() == 0)
                    val = "0";
                // Only the two transitions are written: "0" to "1" and "1" to "0". Any other
                // stored value is left as is.
                if (val.equalsIgnoreCase("0") && zadenNie0 == true){
                    konf = new Pcm72Konfig();
                    konf.setParGrupa("Firma");
                    konf.setParNazwa("NaliczaniePktLojWCentrali");
                    konf.setParWartosc("1");
                    konf.store(true, resource, false);
                }
                if (val.equalsIgnoreCase("1") && zadenNie0 == false){
                    konf = new Pcm72Konfig();
                    konf.setParGrupa("Firma");
                    konf.setParNazwa("NaliczaniePktLojWCentrali");
                    konf.setParWartosc("0");
                    konf.store(true, resource, false);
                }
            }
		} catch (Throwable e) {
			throw new Exception("Blad podczas aktualizacji stanow parametrow NaliczaniePktLojWCentrali dla SklepId=" + sklepId, e);
		} finally {
			if(resource != null){
				resource.release();
				resource = null;
			}
		}
	}

	/**
	 * Loads the shop by id, sets the end of the closed period and stores the shop. The resource is
	 * released in every case.
	 */
	public void aktualizacjaKoniecOkresuZamknietego(int sklepId, final IDateTime koniecOkresuZamkniety) throws Exception {
		ISqlDbResource resource = null;
		try {
			resource = locDb.getSingleResource();
			final Pcm72Sklep sklep = Pcm72Sklep.wczytajWgId(resource, sklepId, false);
			sklep.setOkrZamkniety(koniecOkresuZamkniety);
			sklep.store(true, resource, false);
		} catch (Throwable e) {
			throw new Exception("Blad podczas aktualizacji stanow parametrow NaliczaniePktLojWCentrali dla SklepId=" + sklepId, e);
		} finally {
			if(resource != null){
				resource.release();
				resource = null;
			}
		}
	}

	/**
	 * Reads the central configuration again on each call instead of using locKonfigCentr. Integer
	 * division truncates: 150 gives 2, and 59 gives 0.
	 */
	public int getOdstepPolaczen() throws Exception {
		try{
			Pcm72KonfigCentrala kc = new Pcm72KonfigCentrala();
			kc.wczytaj(locDb.getSingleResource(), locLog, true, getLogPrefix());
			return kc.getKlientOdstepPolaczen() / 60;
		} catch (Throwable e) {
			throw new Exception("Błąd podczas odczytu czasu odstępu połączeń",e);
		}
	}

	/**
	 * Both directories get a trailing platform separator, so file names can be appended directly.
	 * For example, "in" becomes "in/" on Unix.
	 */
	private void wczytajKonfiguracjePlikowEDI() throws Exception {
		String grupaParam = "PcmReplFTPParamSklepEx";
		Pcm72Konfig konf = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupaParam,"DirInEDI", true);
		locKatalogEksportuEdi = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupaParam, "DirOutEDI", true).getParWartosc();
		if (!locKatalogEksportuEdi.endsWith(System.getProperty("file.separator")))
			locKatalogEksportuEdi = locKatalogEksportuEdi + System.getProperty("file.separator");
		locKatalogImportuEdi = konf.getParWartosc();
		if (!locKatalogImportuEdi.endsWith(System.getProperty("file.separator")))
			locKatalogImportuEdi = locKatalogImportuEdi + System.getProperty("file.separator");
	}

	/**
	 * Same rule as the EDI directories: a trailing separator is added when it is missing.
	 */
	private void wczytajKonfiguracjePlikowObcych() throws Exception {
		String grupaParam = "PcmReplFTPParamSklepEx";
		Pcm72Konfig konf = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupaParam,"DirInPliki", true);
		locKatalogEksportuPlikowObcych = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupaParam, "DirOutPliki", true).getParWartosc();
		if (!locKatalogEksportuPlikowObcych.endsWith(System.getProperty("file.separator")))
			locKatalogEksportuPlikowObcych = locKatalogEksportuPlikowObcych + System.getProperty("file.separator");
		locKatalogImportuPlikowObcych = konf.getParWartosc();
		if (!locKatalogImportuPlikowObcych.endsWith(System.getProperty("file.separator")))
			locKatalogImportuPlikowObcych = locKatalogImportuPlikowObcych + System.getProperty("file.separator");
	}

	public boolean isHurtowniaDanych() {
		return locIsHurtowniaDanych;
	}
	
	public boolean isObslugaPartii() {
		return locIsObslugaPartii;
	}
	
	/**
	 * Depends only on whether both panel tables exist, not on any shop setting.
	 */
	public boolean isObslugaPaneli() {
		return
			Pcm72SklepPanel.isExistsTable() &&
			Pcm72SklepPanelParam.isExistsTable();
	}

	public boolean isObslugaKontLoj() {
		return locIsObslugaKontLoj;
	}
	
	public boolean czyJestObslugaRODO() {
		return locIsObslugaRODO;
	}
	
	public boolean isSklepObslugaKontLoj() {
		return locIsSklepObslugaKontLoj;
	}
	
	public boolean isSklepObslugaFormPlatnPos7() {
		return locIsSklepObslugaFormPlatnPos7;
	}

	
	/**
	 * True only when all three user-per-shop tables exist.
	 */
	public boolean isObslugaNarzucaniauzytkownikow() {
		if(Pcm72UzNaSklep.isExistsTable() &&
				Pcm72PowiazanieUzNaSklep.isExistsTable() && 
				Pcm72UprawnienieNaSklep.isExistsTable())				
					return true;
		return false;
	}
	
	private boolean getCCOgraniczenieWiazaniaTowarow() {
		return locCCOgraniczenieWiazaniaTowarow;
	}
	
	public void setCCOgraniczenieWiazaniaTowarow(boolean ccOgraniczenieWiazaniaTowarow) {
		locCCOgraniczenieWiazaniaTowarow = ccOgraniczenieWiazaniaTowarow;
	}
	
	private boolean getEksportAsortymentowBazowych() {
		return locEksportAsortymentowBazowych;
	}
	
	public void setEksportAsortymentowBazowych(boolean eksportAsortymentowBazowych) {
		locEksportAsortymentowBazowych = eksportAsortymentowBazowych;
	}
  

  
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
    public void setLogPrefix(String logPrefix) {this.locLogPrefix = logPrefix;}
    private String getLogPrefix() {return locLogPrefix;}


    private void wpisDoSesja() throws Exception {
        ISqlDbResource sdbResource = locDb.getSingleResource();
        try
        {
            if (locWersja.length() == 0)
                return;
            // Looks up an existing session for this application type and version before creating
            // one. An empty version skips session registration entirely and leaves locSesjaId as
            // it was.
            Pcm72Sesja sesja = Pcm72Sesja.szukajWgTypuIWersji(sdbResource, Pcm72Sesja.SesjaTypAplikacji.JPcmRepl.getValue(), locWersja, false);
            if (sesja == null)
            {
                // sprawdzamy czy lepiej zarejestrowac sesje dla minimalnego uzytkownika
                if (locMinUzId <= 0)
                {
                    // bez sesji
                }
                else    // mamy minimalne uzId
                {
                    Pcm72Sesja sesja2 = new Pcm72Sesja();
                    sesja2.setStanowisko("0");
                    sesja2.setTypAplikacji(Pcm72Sesja.SesjaTypAplikacji.JPcmRepl.getValue());
                    sesja2.setWersja(locWersja);
                    sesja2.setUzId(locMinUzId);
                    // After store, getSesjaId is read back so the generated id is kept in
                    // locSesjaId.
                    sesja2.store(true, sdbResource, false);
                    locSesjaId = sesja2.getSesjaId();
                }
            }
            else
            {
                locSesjaId = sesja.getSesjaId();
            }
        }
        finally
        {
            sdbResource.release();
        }
    }


    private void wczytajKonfiguracje() {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();

            // Custom-code configuration errors are logged inside wczytajKonfiguracjeKodowWlasnych
            // and do not stop the replicated goods fields from loading.
            wczytajKonfiguracjeKodowWlasnych();

            polaTow = new Pcm72TowarReplikowanePola();
            polaTow.wczytaj(sdbResource, false);
        } catch (Exception ex) {
            // A failure is logged and swallowed, so polaTow may be only partly loaded, or the
            // custom-code config may be missing.
            locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
            ex.printStackTrace();
            return;
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    private void wczytajDataInicjacjiPunktow(){
        ISqlDbResource sdbResource = null;
        try{
            sdbResource = locDb.getSingleResource();
            Pcm72Konfig parm=Pcm72Konfig.wczytaj(sdbResource,"LPS_Config","InitDate",false);
            if (parm.getParWartosc().length() > 0){
                // The stored value has the format yyyyMMddHHmmssSSS, for example
                // 20240131235959000, and only its date part is kept. An empty value leaves the
                // previous date unchanged.
                locDataInicjacjiPunktow=TDateTimeFactory.createDateTime("yyyyMMddHHmmssSSS",parm.getParWartosc()).asDateOnly();
            }
        }catch (Throwable ST) {
        locLog.logEvent(Level.SEVERE, ST.getMessage(), ST);
        }finally {
            if (sdbResource!=null)
                sdbResource.release();
        }
    }
    private void wczytajDataInicjacjiPunktowKontaLoj(){
        ISqlDbResource sdbResource = null;
        try{
            sdbResource = locDb.getSingleResource();
            // This sets the init date from the newest opening-balance points document, replacing
            // any date read from the config.
            Pcm72Dok dok=Pcm72Dok.czytajNajnowszeBOPunktow(sdbResource, false);
            if (dok != null){
                locDataInicjacjiPunktow=dok.getData();
            }
        }catch (Throwable ST) {
        locLog.logEvent(Level.SEVERE, ST.getMessage(), ST);
        }finally {
            if (sdbResource!=null)
                sdbResource.release();
        }
    }
    /**
     * True when aData falls on or before the points init date. It is always false when no init
     * date was loaded.
     */
    private boolean czyDataSprzedInicjacjiPunktow(IDateTime aData){
        boolean result=false;

        if (this.locDataInicjacjiPunktow != null){
            result=(aData.compareTo(locDataInicjacjiPunktow)<=0);
        }

        return result;
    }

    private void wczytajKonfiguracjeKodowWlasnych() throws Exception {
        try {
            this.locKodyWlasne = new Pcm72TowarKodyWlasne();
            // The resource taken here is not released in this method.
            this.locKodyWlasne.wczytajKonfiguracje(this.locDb.getSingleResource());
        } catch (Throwable t) {
            locLog.logEvent(Level.SEVERE, t.getMessage(), t);
        }
    }

    private void wczytajMinUzId() throws Exception {
        ISqlDbResource sdbResource = locDb.getSingleResource();
        try {
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            String selectSql = "select min(UzId) as minid from Uzytkownik";
            UdrStruct record = TSqlDbNamedFactory.readStructOrNullWithRowConv(sdbResource, selectSql, parList, null, false);
            if (record != null) {
                // The result of min on an empty user table is passed to getKeyIdAsInt.
                locMinUzId = UdrFactory.getKeyIdAsInt(record.getFieldObjectValue("minid"));
            }
        } finally {
            sdbResource.release();
        }
    }

    private void wczytajMagazyny() throws Exception {
        // The list is reused and cleared on every call, so repeated loading does not duplicate
        // warehouses.
        if (this.magazyny == null) {
            this.magazyny = new ArrayList<Pcm72Magazyn>();
        }
        this.magazyny.clear();
        ISqlDbResource sdbResource = this.locDb.getSingleResource();
        try {
            UdrClosableIterator udrIt = TPcmMagazyn.readAllMagazyn(sdbResource, true);
            while (udrIt.next()) {
                Pcm72Magazyn mag = new Pcm72Magazyn(udrIt.getCurrentValue());
                this.magazyny.add(mag);
            }
            udrIt.close();
        } finally {
            sdbResource.release();
        }
    }

    /**
     * Odczytuje dane maksymalnego ID kontrahenta w bazie danych.
     *
     * @param sklepKey
     *            struktura zawierajaca klucz obcy do Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastKontrId"
     */

    public UdrStruct odczytajLastSklepKontrId(Integer sklepKey) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            // A shop key missing from the shop map gives 0 rather than an error. A null result
            // from the query is also returned as 0.
            if (locMapaSklepow.containsKey(sklepKey)) {
                lastWartId = odczytajLastSklepKontrIdImpl(locMapaSklepow.get(sklepKey).sklep.getSklepId());
                if (lastWartId == null)
                    lastWartId = 0;
            }
            result.addIntegerValue("LastKontrId", lastWartId);
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Odczytuje dane maksymalnego ID kont LOJ w bazie danych.
     *
     * @param sklepKey
     *            struktura zawierajaca klucz obcy do Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastKontoId"
     */

    public UdrStruct odczytajLastSklepKontoId(Integer sklepKey) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            if (locMapaSklepow.containsKey(sklepKey)) {
                lastWartId = odczytajLastSklepKontoIdImpl(locMapaSklepow.get(sklepKey).sklep.getSklepId());
                if (lastWartId == null)
                    lastWartId = 0;
            }
            result.addIntegerValue("LastKontoId", lastWartId);
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }


    /**
     * Odczytuje dane numeru ostatnio replikowanego parametru dla przekazanego
     * sklepu.
     *
     * @param nrSeryjny
     *            numer seryjny Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastParId"
     */
    public UdrStruct odczytajLastSklepParId(String nrSeryjny) throws ESqlDbException {
        ISqlDbResource sdbResource = null;
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            sdbResource = locDb.getSingleResource();
            int nrSklepu = 0;
            // The local shop is matched by serial number ignoring case, which avoids a database
            // lookup. An unknown serial number falls through with shop id 0.
            if (locSklep.getNrSeryjny().equalsIgnoreCase(nrSeryjny))
                nrSklepu = locSklep.getSklepId();
            else {
                Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(sdbResource, nrSeryjny, false);
                if (sklep != null)
                    nrSklepu = sklep.getSklepId();
            }

            // Null means nothing has been replicated yet for this shop, and it is reported as 0.
            lastWartId = odczytajLastSklepParIdImpl(nrSklepu);
            if (lastWartId == null)
                lastWartId = 0;
            result.addIntegerValue("LastParId", lastWartId);
            return result;
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }


    /**
     * Odczytuje dane maksymalnego ID zapisanego towaru w bazie danych.
     *
     * @param sklepKey
     *            struktura zawierajaca klucz obcy do Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastTowId"
     */

    public UdrStruct odczytajLastSklepTowId(Integer sklepKey) throws ESqlDbException {
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            if (locMapaSklepow.containsKey(sklepKey)) {
                lastWartId = odczytajLastSklepTowIdImpl(locMapaSklepow.get(sklepKey).sklep.getSklepId());
                if (lastWartId == null)
                    lastWartId = 0;
            }
            result.addIntegerValue("LastTowId", lastWartId);
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Odczytuje dane numeru ostatnio replikowanego dokumentu dla przekazanego
     * sklepu.
     *
     * @param nrSeryjny
     *            numer seryjny Sklepu.
     * @return - Jedna wartosc TIntUdrField z polem 'LastDokId"
     */
    public UdrStruct odczytajLastSklepDokId(String nrSeryjny) throws ESqlDbException {
        ISqlDbResource sdbResource = null;
        TBasicUdrStruct result = new TBasicUdrStruct();
        Integer lastWartId = 0;
        try {
            int nrSklepu = 0;

            sdbResource = locDb.getSingleResource();
            if (locSklep.getNrSeryjny().equalsIgnoreCase(nrSeryjny))
                nrSklepu = locSklep.getSklepId();
            else {
                Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(sdbResource, nrSeryjny, false);
                if (sklep != null)
                    nrSklepu = sklep.getSklepId();
            }

            lastWartId = odczytajLastSklepDokIdImpl(nrSklepu);
            if (lastWartId == null)
                lastWartId = 0;

            result.addIntegerValue("LastDokId", lastWartId);
            return result;
        } catch (Exception ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    /**
     * @return ograniczenie importu dla biezacego sklepu; dla franszyzy moze
     *         oznaczac mniej danych.
     */
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych czyOgraniczenieImportuDoTowarowCKU() {
        // The limit applies only to a shop with role 1 whose head-office config allows franchise
        // reduction. A null role or any other role always gives Nie.
        if ((locSklep.getRola() == null) || (locSklep.getRola().intValue() != Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy)
                || (locKonfigCentr.czyFranszyzaMniejDanych() == Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie))
            return Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
        return locKonfigCentr.czyFranszyzaMniejDanych();
    }

    public void setCCBezDanychCentralnych(boolean aCCBezDanychCentralnych) {locCCBezDanychCentralnych = aCCBezDanychCentralnych;}
    public void setKasowacNrRej(boolean aKasowacNrRej) {locKasowacNrRej = aKasowacNrRej;}
    public void setWymusicReplikacjeRegulPCL(boolean aWymusicReplikacjeRegulPCL) {locWymusicReplikacjeRegulPCL = aWymusicReplikacjeRegulPCL;}

    public TKK1Db(ISIngleSectionConfigParams aParams, IEventJournal aLog, String aWersja) {

        locLog = aLog;
        locParams = aParams;
        locWersja = aWersja;
    }



    public void zapiszDWTypDok(UdrTable aUdrTable) throws Exception {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct udrStruct = (UdrStruct) aUdrTable.getValue(i);
                Pcm72DwTypDok buff = new Pcm72DwTypDok(udrStruct);
                // Only document types not already present are inserted, and existing rows are
                // never updated. KatId is cleared before storing.
                if (null == Pcm72DwTypDok.wczytajById(sdbResource, buff.getTypDokId(), false)) {
                    buff.setKatId(null);
                    buff.store(true, sdbResource, false);
                }
            }
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            // If getting the resource fails, sdbResource is still null here.
            sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    public void zapiszDWData(UdrTable aUdrTable) throws Exception {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct udrStruct = (UdrStruct) aUdrTable.getValue(i);
                Pcm72DwData buff = new Pcm72DwData(udrStruct);
                // This is an insert-only copy, so dates that already exist by DataId are skipped.
                if (null == Pcm72DwData.wczytajById(sdbResource, buff.getDataId(), false))
                    buff.store(true, sdbResource, false);
            }
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }

    public void zapiszDWSprzedaz(UdrTable aUdrTable) throws Exception {
        ISqlDbResource sdbResource = null;
        try {
            sdbResource = locDb.getSingleResource();
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct udrStruct = (UdrStruct) aUdrTable.getValue(i);
                Pcm72DwSprzedaz buff = new Pcm72DwSprzedaz(udrStruct);
                // SklepTowId and SklepId in the incoming row are the sending side's ids. Each one
                // is mapped to the local shop and to its local shop-goods id.
                int sklepTowCentral = UdrFactory.getKeyIdAsInt(udrStruct.getFieldObjectValue("SklepTowId"));
                Pcm72Sklep sklep= getSklepWgSklepu(UdrFactory.getKeyIdAsInt(udrStruct.getFieldObjectValue("SklepId")));
                buff.setSklepId(sklep.getSklepId());
                Integer sklepTowId=Pcm72SklepTowar.checkBySklepTowId(sdbResource,sklep.getSklepId(),sklepTowCentral,false);
                // A sale whose shop-goods record cannot be found locally is silently skipped.
                if (sklepTowId != null){
                    buff.setTowId(sklepTowId);
                    buff.store(true, sdbResource, false);
                }
            }
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            // Rollback happens only when a transaction was actually started. This covers a failure
            // while getting the resource.
            if (sdbResource!=null && sdbResource.isInTransaction() ) sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sdbResource != null)
                sdbResource.release();
        }
    }






    public void zapiszRapWartPoczZeSklepu(int sklepIdCentr, UdrTable aUdrTable) throws Exception {
        // Without the target table, the whole batch is ignored without any error.
        if (! Pcm72SklepRapWartPocz.isExistsTable() )
            return;

        int sklepId = sklepIdCentr;
        ISqlDbResource sdbResource = locDb.getSingleResource();
        try {
            sdbResource.startTransaction();
            for (int i = 0; i < aUdrTable.getCount(); i++) {
                @SuppressWarnings("unchecked")
                UdrStruct rapWPStruct = (UdrStruct) aUdrTable.getValue(i);

                // A SklepId in the row overrides the shop passed in by the caller. That override
                // also carries over to the following rows that have no SklepId of their own.
                Integer sklepIdSklepu = getIntFieldSafe(rapWPStruct, "SklepId");
                if (sklepIdSklepu != null && locMapaSklepow != null)
                    sklepId = getSklepWgSklepu(sklepIdSklepu).getSklepId();

                Pcm72SklepRapWartPocz sklWp = new Pcm72SklepRapWartPocz(rapWPStruct);
                sklWp.setSklepId(sklepId);
                // RWPId is stored as SklepRWPId so each report keeps its id as it was on the shop
                // side. The detail rows below are linked to it.
                sklWp.setSklepRWPId(UdrFactory.getKeyIdAsInt(rapWPStruct.getFieldObjectValue("RWPId")));
                sklWp.store(true, sdbResource, false);
                // zczytaj dla niego dane
                if (rapWPStruct.hasField("RapWartPoczDane")) {
                    UdrTable rapWPTable = rapWPStruct.getFieldTableValue("RapWartPoczDane");
                    for (int j = 0; j < rapWPTable.getCount(); j++) { // po liniach
                        UdrStruct rapWPDaneStruct = (UdrStruct) rapWPTable.getValue(j);
                        Pcm72SklepRapWartPoczDane sklWpDane = new Pcm72SklepRapWartPoczDane(rapWPDaneStruct);
                        //zmiana dla rapWPDane
                        sklWpDane.setSklepId(sklWp.getSklepId());
                        sklWpDane.setSklepRWPId(sklWp.getSklepRWPId());
                        // MagId from the shop is stored as it is, as the shop-side warehouse id.
                        sklWpDane.setSklepMagId(UdrFactory.getKeyIdAsInt(rapWPDaneStruct.getFieldObjectValue("MagId")));
                        sklWpDane.store(true, sdbResource, false);
                    }
                }
            }
            // All reports and their detail rows are committed together, so any failure rolls back
            // the whole table.
            sdbResource.commitTransaction();
        } catch (Throwable ex) {
            sdbResource.rollbackTransaction();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            sdbResource.release();
        }
    }

    /**
     * Odczytuje grupy akcyzowe (wraz z ich tabelami akcyzowymi) zmienione po
     * podanej dacie, o id wiekszym od podanego, najwyzej 500 naraz.
     *
     * @param udrDate
     *            data ostatniej zmiany.
     * @param lastGrAkcId
     *            id ostatnio odczytanej grupy.
     * @return - struktura z polami 'CzyOstatnia' i 'Grupy'
     */
    public UdrStruct odczytajGrupaAkcyzowa(IDateTime udrDate, int lastGrAkcId) throws ESqlDbException {
        // Pages of at most 500 groups. The caller passes the last GrAkcId it received as
        // lastGrAkcId to fetch the next page. CzyOstatnia is true when fewer than 500 rows came
        // back. A page of exactly 500 is never marked last, even if nothing follows it, so the
        // caller needs one more call that returns an empty page.
        final int LIMIT_ROW = 500;
        TBasicUdrStruct result = null;
        UdrClosableIterator udrStIt = null;
        try {
            result = new TBasicUdrStruct();
            TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            boolean czyOstatnia = false;

            if (Pcm72GrupaAkcyzowa.isExistsTable()) {

                // The same condition, change date after dZmiana and id above dOstGrAkcId, is used
                // by both selects. This way the excise tables returned belong only to the groups
                // on this page or later pages. Both selects take their parameters from the one
                // parList.
                String nieLastZmianaLastId_GrWhereStm = " ((Zmiana > :dZmiana) and GrAkcId > :dOstGrAkcId) ";
                String grSelect = "select * from GrupaAkcyzowa where " + nieLastZmianaLastId_GrWhereStm + " order by GrAkcId ";
                String tebsubSelect = "select GrAkcId from GrupaAkcyzowa where TA.GrAkcId=GrAkcId and (" + nieLastZmianaLastId_GrWhereStm + ")";
                // Ordering by GrAkcId in both selects lets the multiset converter join tables to
                // groups by the key field in a single pass. Changing either order breaks that
                // pairing.
                String taSelect = "select * from TabelaAkcyzowa TA where exists (" + tebsubSelect + ") order by GrAkcId, OdDaty";
                ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
                parList.add(TSqlDbNamedFactory.createParam("dZmiana", udrDate.getTime()));
                parList.add(TSqlDbNamedFactory.createParam("dOstGrAkcId", lastGrAkcId));

                String[] joinRowFieldNames = new String[]{"GrAkcId"};
                TMultisetRowConverter multisetRowCUrdStIt = new TMultisetRowConverter();
                multisetRowCUrdStIt.setKeyFields(joinRowFieldNames);
                // The excise tables are attached only when their table exists. Otherwise the
                // groups are returned without a nested TabelaAkcyzowa.
                if (Pcm72TabelaAkcyzowa.isExistsTable()) {
                    multisetRowCUrdStIt.addExtIterator("TabelaAkcyzowa",
                            TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), taSelect, parList, null, true));
                }

                udrStIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), grSelect, parList, multisetRowCUrdStIt,
                        true);
                while (udrStIt.next()) {
                    udrTable.addElement(udrStIt.getCurrentValue());
                    // The loop stops as soon as the page is full, and the remaining rows are left
                    // unread when the iterator is closed.
                    if (udrTable.getCount() >= LIMIT_ROW) {
                        break;
                    }
                }
                udrStIt.close();
                // Setting this to null keeps the finally block from closing the iterator a second
                // time.
                udrStIt = null; // juz zamkniety

            }
            // This is also true when the GrupaAkcyzowa table does not exist, since the table is
            // then empty.
            if (udrTable.getCount() < LIMIT_ROW) {
                czyOstatnia = true;
            }
            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("Grupy", udrTable);
            return result;
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (SqlDbOutOfResourcesException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (udrStIt != null)
                udrStIt.close();
        }
    }

    /**
     * Reads one page of changed products for the given shop serial numbers. Each product carries
     * its per-shop rows (Sklepy) and, when it has a producer, the producer's per-shop rows
     * (ProducentTab).
     */
    public UdrStruct odczytajCentralaCentralTowaryPelneDane(IDateTime aOstZmiana, int aOstTowId, UdrTable aSklepIdTab) throws ESqlDbException {
        UdrClosableIterator towIter = null;
        int nStrona = 500;

        try {
            // An empty shop list returns null rather than an empty page, so callers must handle
            // null.
            if( aSklepIdTab.getCount() == 0 )
                return null;

            String sIdSklepow = "";
            for( int n=0;n<aSklepIdTab.getCount();n++ ) {
                String sSklepNrSer = (String)aSklepIdTab.getValue(n);

                // Serial number to SklepId lookups are cached in locSklepNrSerMap across calls.
                // Unknown serial numbers are not cached, so they are looked up again on every
                // call.
                Integer iSklepId = locSklepNrSerMap.get(sSklepNrSer);
                if( iSklepId == null ) {
                    Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), sSklepNrSer, true);
                    if( sklep != null ) {
                        iSklepId = sklep.getSklepId();
                        locSklepNrSerMap.put(sSklepNrSer,iSklepId);
                    }
                }
                if( iSklepId != null ) {
                    if( sIdSklepow.length() > 0 )
                        sIdSklepow += ",";

                    sIdSklepow += Integer.toString(iSklepId);
                }
            }

            // If no serial number resolves to a shop, this yields "()". That is an empty IN list,
            // which many SQL dialects reject, and the resulting exception comes back as
            // ESqlDbException.
            sIdSklepow = "("+sIdSklepow+")";

            // The paging key is (change time, id). Rows with an id at or below aOstTowId are
            // skipped even if they changed later, so a pass has to start with a low aOstTowId.
            String sWarunkiZm = " Zmiana > :dZmiana and TowId > :dOstTowId ";
            if( Pcm72SklepFlagi.isFieldZmianaTylkoCen() )
                sWarunkiZm = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";

            String sqlTowary = "select t.*, (select Nazwa from JM where JM.JMId = t.JMId) as JmNazwa from Towar t where"+sWarunkiZm+" and t.CKU<>'' and t.TowId in (select TowId from SklepTowar st where st.SklepId in "+sIdSklepow+" and st.TowId is not null)  order by TowId";
            // This query repeats the Towar filter using plain Zmiana even when ZmianaIstotna is
            // selected above. When the two columns differ, the Sklepy rows and the Towary rows can
            // cover different sets of product ids.
            String sqlSklepy  = "select TowId, SklepTowId, (select NrSeryjny from Sklep s where s.SklepId=st.SklepId) as NrSeryjny  from SklepTowar st where st.SklepId in "+sIdSklepow+" and st.TowId in (select t.TowId from Towar t where t.Zmiana > :dZmiana and t.TowId > :dOstTowId and t.CKU<>'') order by TowId, SklepId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstTowId",aOstTowId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "TowId";

            TMultisetRowConverter towRowConverter = new TMultisetRowConverter();
            towRowConverter.setKeyFields(aKeyFields);
            // The Sklepy side iterator is merged on TowId. It must be ordered by TowId, like the
            // main query, for its rows to attach to the matching product.
            towRowConverter.addExtIterator("Sklepy",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlSklepy,parametry,null,true));

            towIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlTowary,parametry,towRowConverter,true);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable towaryTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( towIter.next() ) {
                TBasicUdrStruct towarUdr = UdrFactory.asBasicUdrStruct(towIter.getCurrentValue());
                // For each product with a Producent, the producer's per-shop rows are fetched with
                // one extra query per product. This runs up to 500 queries per page.
                if( towarUdr.hasField("Producent") && towarUdr.getFieldObjectValue("Producent") != null ) {
                    TBaseUdrTable producenci = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                    Integer iKontrId = UdrFactory.getKeyIdAsInt (towarUdr.getFieldObjectValue("Producent"));

                    // sIdSklepow contains only integers taken from SklepId, so concatenating it
                    // into the SQL adds no text supplied by the caller.
                    String sqlKontrSklepy  = "select SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny  from SklepKontr sk where sk.SklepId in "+sIdSklepow+" and sk.KontrId=:dKontrId order by SklepId";;
                    ArrayList pkontr = TSqlDbNamedFactory.createEmptyParamList();
                    pkontr.add(TSqlDbNamedFactory.createParam("dKontrId",iKontrId));

                    UdrClosableIterator kontrIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlKontrSklepy,pkontr,null,true);

                    while( kontrIter.next() ) {
                        producenci.addElement(kontrIter.getCurrentValue());
                    }

                    kontrIter.close();

                    towarUdr.addTableValue("ProducentTab",producenci);
                }

                towaryTab.addElement(towarUdr);

                // The page holds at most nStrona (500) products. The caller resumes by passing the
                // last TowId it received as aOstTowId, which works because rows are ordered by
                // TowId.
                if( towaryTab.getCount() >= nStrona )
                    break;

            } // while

            towIter.close();
            towIter = null;

            boolean bOstatnia = false;

            // A short page means no more data, so CzyOstatnia is set. The serial number cache is
            // cleared only then, which keeps shop ids stable across the pages of one pass and lets
            // the next pass see shop changes. A full page of exactly 500 is reported as not last,
            // and the following call returns an empty last page.
            if( towaryTab.getCount() < nStrona ) {
                bOstatnia = true;
                locSklepNrSerMap.clear();
            }

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("Towary",towaryTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( towIter != null )
                towIter.close();
        }
    }
 // odczytajCentralaCentralTowaryPelneDane


    /**
     * Reads one page of changed customers, with their per-shop rows, for the given shop serial
     * numbers. Paging and caching follow the product read above.
     */
    public UdrStruct odczytajCentralaCentralKontrahentPelneDane(IDateTime aOstZmiana, int aOstKontrId, UdrTable aSklepIdTab) throws ESqlDbException {
        UdrClosableIterator iter = null;
        // Only customers with Staly=3 are sent. The shop list query repeats that filter, so the
        // side iterator and the main query cover the same set of customer ids.
        int nStrona = 500;

        try {
            if( aSklepIdTab.getCount() == 0 )
                return null;

            String sIdSklepow = "";
            for( int n=0;n<aSklepIdTab.getCount();n++ ) {
                String sSklepNrSer = (String)aSklepIdTab.getValue(n);

                Integer iSklepId = locSklepNrSerMap.get(sSklepNrSer);
                if( iSklepId == null ) {
                    Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), sSklepNrSer, true);
                    if( sklep != null ) {
                        iSklepId = sklep.getSklepId();
                        locSklepNrSerMap.put(sSklepNrSer,iSklepId);
                    }
                }
                if( iSklepId != null ) {
                    if( sIdSklepow.length() > 0 )
                        sIdSklepow += ",";

                    sIdSklepow += Integer.toString(iSklepId);
                }
            }

            sIdSklepow = "("+sIdSklepow+")";
            String sWarunkiZm = " Staly=3 and Zmiana > :dZmiana and KontrId > :dOstKontrId ";

            String sqlKontraheci  = "select k.* from Kontrahent k where"+sWarunkiZm+" and k.KontrId in (select KontrId from SklepKontr sk where sk.SklepId in "+sIdSklepow+" and sk.KontrId is not null)  order by KontrId";
            String sqlSklepy      = "select KontrId, SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny  from SklepKontr sk where sk.SklepId in "+sIdSklepow+" and sk.KontrId in (select k.KontrId from Kontrahent k where k.Zmiana > :dZmiana and k.KontrId > :dOstKontrId and k.Staly=3) order by KontrId, SklepId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstKontrId",aOstKontrId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "KontrId";

            TMultisetRowConverter kontrRowConverter = new TMultisetRowConverter();
            kontrRowConverter.setKeyFields(aKeyFields);
            kontrRowConverter.addExtIterator("Sklepy",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlSklepy,parametry,null,true));

            iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sqlKontraheci,parametry,kontrRowConverter,true);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable kontrahenciTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                kontrahenciTab.addElement(UdrFactory.asBasicUdrStruct(iter.getCurrentValue()));

                if( kontrahenciTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( kontrahenciTab.getCount() < nStrona ) {
                bOstatnia = true;
                locSklepNrSerMap.clear();
            }

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("Kontrahenci",kontrahenciTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(), e);
        }
        finally {
            if( iter != null )
                iter.close();
        }
    }
 // odczytajCentralaCentralKontrahentPelneDane


    public UdrStruct odczytajTypOs(IDateTime aOstZmiana, int aOstId) throws ESqlDbException {
        ISqlDbResource res = null;

        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            // limitSql caps the query at nStrona rows. The FormZgod subquery is capped the same
            // way, so that only forms belonging to types on this page are returned.
            String sSQLTypOs = TSqlDbNamedFactory.limitSql(res,nStrona,"select *  from TypOs where Zmiana > :dZmiana and TypOsId > :dOstId order by TypOsId");
            String sSQLFormZgod = "select *  from FormZgod FZ where exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select TypOsId from TypOs where TypOsId=FZ.TypOsId and Zmiana > :dZmiana and FZ.TypOsId > :dOstId order by FZ.TypOsId")+") order by TypOsId, ZgId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "TypOsId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("FormZgod",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLFormZgod,parametry,null,true));

            // The iterator from readIteratorWithRowConv is never closed in finally. If an
            // exception is thrown before it is closed, only res is released.
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(res,sSQLTypOs,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable typOsTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                typOsTab.addElement(iter.getCurrentValue());

                if( typOsTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            // With the row limit already applied in SQL, a page of exactly nStrona rows is
            // reported as not last. The next call then returns an empty page with CzyOstatnia set.
            if( typOsTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("TypOs",typOsTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();
        }
    }
 // odczytajTypOs


    public UdrStruct odczytajSklepTypOs(int aSklepId, int aOstId) throws ESqlDbException {
        UdrClosableIterator iter = null;
        ISqlDbResource res = null;
        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            String sSQLTypOs = TSqlDbNamedFactory.limitSql(res,nStrona,"select *  from SklepTypOs where SklepId = :dSklepId and SklepTypOsId > :dOstId order by SklepTypOsId");
            // The outer filter and the inner filter each need a shop id parameter. They are bound
            // under separate names, dSklepId1 and dSklepId, both given the same aSklepId value.
            String sSQLFormZgod = "select *  from SklepFormZgod SFZ where SFZ.SklepId=:dSklepId1 and exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select SklepTypOsId from SklepTypOs where SFZ.SklepTypOsId=SklepTypOsId and SklepId = :dSklepId and SklepTypOsId > :dOstId order by SklepTypOsId")+") order by SklepTypOsId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId",aSklepId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId1",aSklepId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "SklepTypOsId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("SklepFormZgod",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLFormZgod,parametry,null,true));

            iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLTypOs,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable sklepTypOsTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                sklepTypOsTab.addElement(iter.getCurrentValue());

                if( sklepTypOsTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( sklepTypOsTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("SklepTypOs",sklepTypOsTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();

            if( iter != null )
                iter.close();
        }
    }
 // odczytajSklepTypOs

    /**
     * Stores a person type sent from a shop, together with its consent forms, in one transaction.
     * It does nothing when the SklepTypOs table does not exist.
     */
    public void zapiszTypOsZeSklepu(int aSklepId, UdrStruct aTypOsStruct) throws Exception {
        if( !Pcm72SklepTypOs.isExistsTable() )
            return;

        ISqlDbResource res = locDb.getSingleResource();
        try {
            int iSklepId;

            // A SklepId inside the struct takes precedence over aSklepId, but only when the shop
            // map has been loaded. Without the map, the argument is used.
            Integer iSkIdPoints = getIntFieldSafe(aTypOsStruct,"SklepId");
            if( iSkIdPoints != null && locMapaSklepow != null ) {
                iSklepId = getSklepWgSklepu(iSkIdPoints).getSklepId();
            }
            else {
                iSklepId = aSklepId;
            }

            UdrTable formZgodTab = aTypOsStruct.getFieldTableValue("FormZgod");

            Pcm72SklepTypOs sklepTypOs = new Pcm72SklepTypOs(aTypOsStruct);
            sklepTypOs.setSklepId(iSklepId);
            sklepTypOs.setSklepTypOsId(UdrFactory.getKeyIdAsInt(aTypOsStruct.getFieldObjectValue("TypOsId")));

            if( aTypOsStruct.hasField("CentrTypOsId") && aTypOsStruct.getFieldObjectValue("CentrTypOsId") != null )
                sklepTypOs.setTypOsId(UdrFactory.getKeyIdAsInt(aTypOsStruct.getFieldObjectValue("CentrTypOsId")));
            else
                sklepTypOs.setTypOsId(null);

            // If the row already exists, its existing TypOsId mapping is kept and the value sent
            // by the shop is discarded.
            Pcm72SklepTypOs sklepTypOsStare = Pcm72SklepTypOs.wczytaj(res,sklepTypOs.getSklepId(),sklepTypOs.getSklepTypOsId(),false);

            if( sklepTypOsStare != null )
                sklepTypOs.setTypOsId(sklepTypOsStare.getTypOsId());

            // The lookup above runs before the transaction starts. Only the writes are atomic, so
            // the type and all its forms are stored together or rolled back together.
            res.startTransaction();

            sklepTypOs.store(true,res,false);

            // If formZgodTab is null, this line throws after the type row has been stored. The
            // transaction is then rolled back.
            for( int i=0;i<formZgodTab.getCount();i++ ) {
                UdrStruct formZgodStruct = (UdrStruct)formZgodTab.getValue(i);

                Pcm72SklepFormZgod formZgod = new Pcm72SklepFormZgod(formZgodStruct);
                formZgod.setSklepId(iSklepId);
                // The form's SklepTypOsId comes from its own TypOsId field, not from the parent
                // row's. The two are expected to match.
                formZgod.setSklepTypOsId(UdrFactory.getKeyIdAsInt(formZgodStruct.getFieldObjectValue("TypOsId")));
                formZgod.setSklepZgId(UdrFactory.getKeyIdAsInt(formZgodStruct.getFieldObjectValue("ZgId")));

                formZgod.store(true,res,false);
            } // for

            res.commitTransaction();
        } catch( Throwable e ) {
            if( res.isInTransaction() )
                res.rollbackTransaction();

            throw new Exception(e.getMessage(),e);
        } finally {
            res.release();
        }
    }
 // zapiszTypOsZeSklepu

    public UdrStruct odczytajZgoda(IDateTime aOstZmiana, int aOstId) throws ESqlDbException {
        ISqlDbResource res = null;

        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            // This picks the Narzucac value of one person type, limited to a single row, that
            // imposes this consent. The result is null when none imposes it.
            String sSQLNarzucac = "select tos.Narzucac from FormZgod fz join TypOs tos on (fz.TypOsId=tos.TypOsId) where (tos.Narzucac<>0 and tos.Narzucac is not null) and fz.ZgId = zg.ZgId";
            // The closing parenthesis and alias are appended after limitSql. This is because the
            // subquery is embedded in the select list of sSQLZgoda, which opens the matching
            // parenthesis.
            sSQLNarzucac        = TSqlDbNamedFactory.limitSql(res,1,sSQLNarzucac)+") as Narzucac";

            // The Narzucac subquery refers to zg from this outer query, so it cannot be run on its
            // own.
            String sSQLZgoda      = TSqlDbNamedFactory.limitSql(res,nStrona,"select zg.*, ("+sSQLNarzucac+" from Zgoda zg where Zmiana > :dZmiana and ZgId > :dOstId order by ZgId");
            String sSQLTekstZgody = "select *  from TekstZgody TZ where exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select ZgId from Zgoda Z where TZ.ZgId=Z.ZgId and Zmiana > :dZmiana and ZgId > :dOstId order by Z.ZgId")+") order by ZgId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dZmiana",aOstZmiana.getTime()));
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "ZgId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("TekstZgody",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLTekstZgody,parametry,null,true));

            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(res,sSQLZgoda,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable zgodaTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                zgodaTab.addElement(iter.getCurrentValue());

                if( zgodaTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( zgodaTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("Zgoda",zgodaTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();
        }
    }
 // odczytajZgoda

    /**
     * Reads one page of a shop's own consents, with their texts, keyed by SklepZgId. This method
     * does not filter on change time, so each call returns all ids above aOstId.
     */
    public UdrStruct odczytajSklepZgoda(int aSklepId, int aOstId) throws ESqlDbException {
        UdrClosableIterator iter = null;
        ISqlDbResource res = null;
        int nStrona = 500;

        try {
            res = locDb.getSingleResource();

            String sSQLSklepZgoda = TSqlDbNamedFactory.limitSql(res,nStrona,"select *  from SklepZgoda where SklepId = :dSklepId and SklepZgId > :dOstId order by SklepZgId");
            String sSQLSklepTekst = "select *  from SklepTekstZgody STZ where SklepId=:dSklepId1 and exists ("+TSqlDbNamedFactory.limitSql(res,nStrona,"select SklepZgId from SklepZgoda where STZ.SklepZgId=SklepZgId and SklepId = :dSklepId and SklepZgId > :dOstId order by SklepZgId")+") order by SklepZgId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
            parametry.add(TSqlDbNamedFactory.createParam("dOstId",aOstId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId",aSklepId));
            parametry.add(TSqlDbNamedFactory.createParam("dSklepId1",aSklepId));

            String[] aKeyFields = new String[1];
            aKeyFields[0] = "SklepZgId";

            TMultisetRowConverter rowConverter = new TMultisetRowConverter();
            rowConverter.setKeyFields(aKeyFields);
            rowConverter.addExtIterator("SklepTekstZgody",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLSklepTekst,parametry,null,true));

            iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sSQLSklepZgoda,parametry,rowConverter,false);

            TBasicUdrStruct odpowiedz = new TBasicUdrStruct();
            TBaseUdrTable sklepZgodaTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while( iter.next() ) {
                sklepZgodaTab.addElement(iter.getCurrentValue());

                if( sklepZgodaTab.getCount() >= nStrona )
                    break;

            } // while

            iter.close();
            iter = null;

            boolean bOstatnia = false;

            if( sklepZgodaTab.getCount() < nStrona )
                bOstatnia = true;

            odpowiedz.addBooleanValue("CzyOstatnia",bOstatnia);
            odpowiedz.addTableValue("SklepZgoda",sklepZgodaTab);

            return odpowiedz;
        }
        catch( Throwable e ) {
            throw new ESqlDbException(e.getMessage(),e);
        }
        finally {
            if( res != null )
                res.release();

            if( iter != null )
                iter.close();
        }
    }

    /**
     * Stores one consent received from a shop, together with its text rows. It does nothing if the
     * SklepZgoda table does not exist. Errors are rethrown wrapped in Exception after a rollback.
     */
    public void zapiszZgodaZeSklepu(int pSklepId, UdrStruct pZgodaZgodaTekst) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepZgoda.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            UdrTable zgodaTekst;
            Pcm72SklepZgoda rekZgoda;
            Pcm72SklepZgoda rekZgodaCentr = null;
            Pcm72SklepTekstZgody rekZgodaTekst;


            // A SklepId inside the payload takes precedence over the parameter, but only when the
            // shop map is loaded; otherwise the parameter is used.
            Integer pSklepIdReal = getIntFieldSafe(pZgodaZgodaTekst, "SklepId");
            if (pSklepIdReal != null) {
                if (locMapaSklepow != null) {
                    Pcm72Sklep rekSklep = getSklepWgSklepu(pSklepIdReal);
                    sklepId = rekSklep.getSklepId();
                }
            }

            zgodaTekst = pZgodaZgodaTekst.getFieldTableValue("TekstZgody");

            rekZgoda = new Pcm72SklepZgoda(pZgodaZgodaTekst);
            rekZgoda.setSklepId(sklepId);
            rekZgoda.setSklepZgId(UdrFactory.getKeyIdAsInt(pZgodaZgodaTekst.getFieldObjectValue("ZgId")));
            if ((pZgodaZgodaTekst.hasField("CentrZgId")) && (pZgodaZgodaTekst.getFieldObjectValue("CentrZgId") != null)) {
                rekZgoda.setZgId(UdrFactory.getKeyIdAsInt(pZgodaZgodaTekst.getFieldObjectValue("CentrZgId")));
            } else {
                rekZgoda.setZgId(null);
            }

            //wyszukujemy jeżeli jest idak biore potem
            rekZgodaCentr = Pcm72SklepZgoda.wczytaj(dbRes, rekZgoda.getSklepId(), rekZgoda.getSklepZgId(), false);
            if(rekZgodaCentr != null) {
                rekZgoda.setZgId(rekZgodaCentr.getZgId());
            }

            // The transaction starts after the lookup, so only the consent and its texts are
            // written atomically. Any failure rolls all of them back.
            dbRes.startTransaction();

            //dopisujemy dane
            rekZgoda.store(true, dbRes, false);

            //zgody tekst
            for (int i = 0; i < zgodaTekst.getCount(); i++) {
                UdrStruct zgodaTekstRow = (UdrStruct) zgodaTekst.getValue(i);
                rekZgodaTekst = new Pcm72SklepTekstZgody(zgodaTekstRow);
                rekZgodaTekst.setSklepId(sklepId);
                rekZgodaTekst.setSklepZgId(UdrFactory.getKeyIdAsInt(zgodaTekstRow.getFieldObjectValue("ZgId")));

                rekZgodaTekst.store(true, dbRes, false);

            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }


    public UdrStruct odczytajStanZgody(IDateTime ostZmiana, int ostKontrId, int ostZgId) throws ESqlDbException {
        final int limitRow = 500;
        ISqlDbResource dbRes = null;
        try {
            dbRes = locDb.getSingleResource();
            // Keyset paging over the pair (KontrId, ZgId): the next page starts strictly after the
            // last pair returned. KontrId is bound twice under separate names, dOstKontrId and
            // dOstKontrId1, because the condition uses it twice. For example, after (7, 12) the
            // next page starts at (7, 13) or any KontrId above 7.
            String select = TSqlDbNamedFactory.limitSql(dbRes, limitRow, "select * " +
                    " from StanZgody" +
                    " where Zmiana > :dZmiana and (KontrId > :dOstKontrId or (KontrId=:dOstKontrId1 and ZgId>:dOstZgId)) order by KontrId, ZgId");

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
            listParams.add(TSqlDbNamedFactory.createParam("dOstKontrId", ostKontrId));
            listParams.add(TSqlDbNamedFactory.createParam("dOstKontrId1", ostKontrId));
            listParams.add(TSqlDbNamedFactory.createParam("dOstZgId", ostZgId));

            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);
            TBasicUdrStruct result = new TBasicUdrStruct();
            TBaseUdrTable listStanZgody = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            UdrStruct reqStanZgode;
            while (iter.next()) {
                reqStanZgode = iter.getCurrentValue();

                listStanZgody.addElement(reqStanZgode);
                // The break is a second cap on top of the SQL limit, so the page never exceeds
                // limitRow rows.
                if (listStanZgody.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            // A full page of 500 rows means more may follow, even if the table happens to hold
            // exactly 500 matching rows. Unlike the other readers, no last key is returned, so the
            // caller must take KontrId and ZgId from the final row to ask for the next page.
            boolean czyOstatnia = false;
            if (listStanZgody.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("StanZgody", listStanZgody);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    /**
     * Stores consent events from a shop in a single transaction. An event tied to a consent also
     * updates StanZgody, but only when both the consent and the contractor have central ids and
     * the event is newer than the stored state.
     */
    public void zapiszZdarzOsZeSklepu(int pSklepId, UdrTable listZdarzOs) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepZdarzOs.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            Pcm72SklepZdarzOs rekZdarzOs;

            dbRes.startTransaction();

            for (int i = 0; i < listZdarzOs.getCount(); i++) {
                UdrStruct zdarzOsRow = (UdrStruct) listZdarzOs.getValue(i);
                rekZdarzOs = new Pcm72SklepZdarzOs(zdarzOsRow);
                rekZdarzOs.setSklepId(sklepId);
                rekZdarzOs.setSklepKontrId(UdrFactory.getKeyIdAsInt(zdarzOsRow.getFieldObjectValue("KontrId")));

                if (zdarzOsRow.getFieldObjectValue("TypOsId") == null) {
                    rekZdarzOs.setSklepTypOsId(null);
                } else {
                    rekZdarzOs.setSklepTypOsId(UdrFactory.getKeyIdAsInt(zdarzOsRow.getFieldObjectValue("TypOsId")));
                }

                if (zdarzOsRow.getFieldObjectValue("ZgId") == null) {
                    rekZdarzOs.setSklepZgId(null);
                } else {
                    rekZdarzOs.setSklepZgId(UdrFactory.getKeyIdAsInt(zdarzOsRow.getFieldObjectValue("ZgId")));
                }

                rekZdarzOs.store(true, dbRes, false);

                // Events without a ZgId are stored but never change the consent state.
                if (rekZdarzOs.getSklepZgId() != null) {
                    Pcm72SklepZgoda rekZgoda;
                    rekZgoda = Pcm72SklepZgoda.wczytaj(dbRes, rekZdarzOs.getSklepId(), rekZdarzOs.getSklepZgId(), false);
                    Pcm72SklepKontrahent rekKontrahent;
                    rekKontrahent = Pcm72SklepKontrahent.wczytajById(dbRes, rekZdarzOs.getSklepId(), rekZdarzOs.getSklepKontrId(), false);


                    // This assumes the consent and the contractor were already replicated from
                    // this shop. If wczytaj or wczytajById returns null, the call throws and the
                    // whole batch rolls back.
                    if ((rekZgoda.getZgId() != null) && (rekKontrahent.getKontrId() != null)) {

                        // stan zgody aktualizujemy tylko nowszym zdarzeniem
                        if (Pcm72StanZgody.czyToNowszyRekord(dbRes, rekKontrahent.getKontrId(), rekZgoda.getZgId(), rekZdarzOs.getKiedy(), false)) {
                            Pcm72StanZgody rekStanZgod = new Pcm72StanZgody();

                            rekStanZgod.setKontrId(rekKontrahent.getKontrId());
                            rekStanZgod.setZgId(rekZgoda.getZgId());
                            rekStanZgod.setStatus(rekZdarzOs.getNowyStatus());
                            rekStanZgod.setKiedy(rekZdarzOs.getKiedy());
                            rekStanZgod.setWersja(rekZdarzOs.getWersja());

                            rekStanZgod.store(true, dbRes, false);

                        }
                    }
                }

            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Stores banks from a shop. CentrBankId, when it is present and not null, links a bank to its
     * central id; otherwise the link is cleared.
     */
    public void zapiszBankiZeSklepu(int pSklepId, UdrTable listBank) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepBank.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            Pcm72SklepBank rekBank;

            dbRes.startTransaction();

            for (int i = 0; i < listBank.getCount(); i++) {
                UdrStruct bankRow = (UdrStruct) listBank.getValue(i);
                rekBank = new Pcm72SklepBank(bankRow);
                rekBank.setSklepId(sklepId);
                rekBank.setSklepBankId(UdrFactory.getKeyIdAsInt(bankRow.getFieldObjectValue("BankId")));

                if ((bankRow.hasField("CentrBankId")) && (bankRow.getFieldObjectValue("CentrBankId") != null)) {
                    rekBank.setBankId(UdrFactory.getKeyIdAsInt(bankRow.getFieldObjectValue("CentrBankId")));
                } else {
                    rekBank.setBankId(null);
                }

                rekBank.store(true, dbRes, false);
            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    /**
     * Stores bank accounts from a shop. PowKBId and MagId are optional and reset to null when
     * absent. CentrKBId links the account to its central id the same way as CentrBankId does for
     * banks.
     */
    public void zapiszKontaBankoweZeSklepu(int pSklepId, UdrTable listKontoBank) throws Exception {
        int sklepId = pSklepId;

        if (!Pcm72SklepKontoBankowe.isExistsTable()) {
            return;
        }

        ISqlDbResource dbRes = locDb.getSingleResource();
        try {
            Pcm72SklepKontoBankowe rekKontoBank;

            dbRes.startTransaction();

            for (int i = 0; i < listKontoBank.getCount(); i++) {
                UdrStruct kontobankRow = (UdrStruct) listKontoBank.getValue(i);
                rekKontoBank = new Pcm72SklepKontoBankowe(kontobankRow);
                rekKontoBank.setSklepId(sklepId);
                rekKontoBank.setSklepKBId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("KBId")));
                rekKontoBank.setSklepBankId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("BankId")));
                rekKontoBank.setSklepWalId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("WalId")));

                rekKontoBank.setPowSklepKBId(null);
                if (kontobankRow.getFieldObjectValue("PowKBId") != null) {
                    rekKontoBank.setPowSklepKBId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("PowKBId")));
                }

                rekKontoBank.setSklepMagId(null);
                if (kontobankRow.getFieldObjectValue("MagId") != null) {
                    rekKontoBank.setSklepMagId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("MagId")));
                }

                if ((kontobankRow.hasField("CentrKBId")) && (kontobankRow.getFieldObjectValue("CentrKBId") != null)) {
                    rekKontoBank.setKBId(UdrFactory.getKeyIdAsInt(kontobankRow.getFieldObjectValue("CentrKBId")));
                } else {
                    rekKontoBank.setKBId(null);
                }

                rekKontoBank.store(true, dbRes, false);
            }
            dbRes.commitTransaction();

        } catch (Throwable e) {
            if (dbRes.isInTransaction()) {
                dbRes.rollbackTransaction();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbRes.release();
        }
    }

    public UdrStruct odczytajBanki(IDateTime ostZmiana, int ostBankId) throws ESqlDbException {
        ISqlDbResource dbRes = null;

        TBasicUdrStruct result = new TBasicUdrStruct();
        TBaseUdrTable listBanki = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        final int limitRow = 100;

        if (!Pcm72Bank.isExistsTable()) {
            result.addBooleanValue("CzyOstatnia", true);
            result.addTableValue("Bank", listBanki);
            // -1 as the resume key marks that the table does not exist, and CzyOstatnia=true tells
            // the caller to stop paging.
            result.addIntegerValue("OstBankId", -1);

            return result;
        }

        try {
            dbRes = locDb.getSingleResource();
            String select = "select * from Bank where Zmiana > :dZmiana and BankId > :dBankId order by BankId";

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
            listParams.add(TSqlDbNamedFactory.createParam("dBankId", ostBankId));

            int outBankId = ostBankId;
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);

            UdrStruct reqBanku;
            while (iter.next()) {
                reqBanku = iter.getCurrentValue();
                listBanki.addElement(reqBanku);
                // The last BankId read becomes the resume key for the next call. With no rows it
                // stays at the value passed in, so paging does not move.
                outBankId = UdrFactory.getKeyIdAsInt(reqBanku.getFieldObjectValue("BankId"));
                if (listBanki.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            boolean czyOstatnia = false;
            if (listBanki.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("Bank", listBanki);
            result.addIntegerValue("OstBankId", outBankId);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    public UdrStruct odczytajKontaBankowe(IDateTime ostZmiana, int ostKBId) throws ESqlDbException {
        ISqlDbResource dbRes = null;

        TBasicUdrStruct result = new TBasicUdrStruct();
        TBaseUdrTable listkontoBankowe = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        final int limitRow = 100;

        if (!Pcm72KontoBankowe.isExistsTable()) {
            result.addBooleanValue("CzyOstatnia", true);
            result.addTableValue("KontoBankowe", listkontoBankowe);
            result.addIntegerValue("OstKBId", -1);

            return result;
        }

        try {
            dbRes = locDb.getSingleResource();
            String select = "select KontoBankowe.*, Waluta.Kod as KbKodWaluty from KontoBankowe join Waluta on (Waluta.WalId=KontoBankowe.WalId) where KontoBankowe.Zmiana > :dZmiana and KBId > :dKBId ";
            // When exchange-rate replication is on, accounts in every currency are sent. Otherwise
            // only currencies whose znaczenie is odd are included.
            if (locKonfigCentr.czyReplikacjaKursowWalut()) {
            } else {
                select = select + " and Waluta.znaczenie%2=1 ";
            }
            select = select + " order by KBId";

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
            listParams.add(TSqlDbNamedFactory.createParam("dKBId", ostKBId));

            int outKBId = ostKBId;
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);

            UdrStruct reqKontoBanku;
            while (iter.next()) {
                reqKontoBanku = iter.getCurrentValue();
                listkontoBankowe.addElement(reqKontoBanku);
                outKBId = UdrFactory.getKeyIdAsInt(reqKontoBanku.getFieldObjectValue("KBId"));
                if (listkontoBankowe.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            boolean czyOstatnia = false;
            if (listkontoBankowe.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("KontoBankowe", listkontoBankowe);
            result.addIntegerValue("OstKBId", outKBId);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    public UdrStruct odczytajOplata(IDateTime ostZmiana, int ostOplataId) throws ESqlDbException {
        ISqlDbResource dbRes = null;

        TBasicUdrStruct result = new TBasicUdrStruct();
        TBaseUdrTable listOplata = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        final int limitRow = 100;

        if (!Pcm72Oplata.isExistsTable()) {
            result.addBooleanValue("CzyOstatnia", true);
            result.addTableValue("Oplata", listOplata);
            result.addIntegerValue("OstOplataId", -1);

            return result;
        }

        try {
            dbRes = locDb.getSingleResource();
            String select = "select * from Oplata where Zmiana > :dZmiana and OplataId > :dOplataId order by OplataId";

            ArrayList listParams = TSqlDbNamedFactory.createEmptyParamList();
            // Unlike the other readers, the IDateTime is passed itself rather than its getTime()
            // value.
            listParams.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana));
            listParams.add(TSqlDbNamedFactory.createParam("dOplataId", ostOplataId));

            int outOplataId = ostOplataId;
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, select, listParams, null, false);

            UdrStruct reqOplata;
            while (iter.next()) {
                reqOplata = iter.getCurrentValue();
                listOplata.addElement(reqOplata);
                outOplataId = UdrFactory.getKeyIdAsInt(reqOplata.getFieldObjectValue("OplataId"));
                if (listOplata.getCount() >= limitRow) {
                    break;
                }
            }
            iter.close();

            boolean czyOstatnia = false;
            if (listOplata.getCount() < limitRow) {
                czyOstatnia = true;
            }

            result.addBooleanValue("CzyOstatnia", czyOstatnia);
            result.addTableValue("Oplata", listOplata);
            result.addIntegerValue("OstOplataId", outOplataId);

            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (dbRes != null) {
                dbRes.release();
            }
        }
    }

    /**
     * Row converter for multiset reads. It keeps only new rows ("N" in Opcje) that reach at least
     * one of the given shops, and it reads shop data through the given resource, which the caller
     * owns.
     */
    private class TCentralaCentralHarmWpisMultisetConverter extends TMultisetRowConverter {

        private UdrRowConverter.UdrColumnMap locOutMap = null;
        private int[] locSklepId = new int[0];
        private ISqlDbResource locDbRes = null;

        public TCentralaCentralHarmWpisMultisetConverter(int[] pSklepId, ISqlDbResource pDbRes) {
            locSklepId = pSklepId;
            locDbRes = pDbRes;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
            // The output column map is kept because convertRow looks up the Opcje and Sklepy
            // column numbers in it; convertRow relies on this being called first.
            locOutMap = super.convertColumnMap(map);
            return locOutMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
            try {
                Object[] outRow = super.convertRow(map, row);

                String opcje = "";
                if (outRow[locOutMap.get("Opcje").getColumnNumber()] != null) {
                    opcje = outRow[locOutMap.get("Opcje").getColumnNumber()].toString().toUpperCase();
                }
                // Only rows whose Opcje contains "N" (case-insensitive) pass; a null Opcje counts
                // as empty and the row is dropped, since returning null excludes it from the
                // result.
                if (!opcje.contains("N")) { //wiersz nie jest nowy, mogl byc aktualizowany, a nie ma dodatkowych fieldow, wiec wylaczamy
                    return null;
                }

                //naprawiamy tylko sklepy i tyle
                TBaseUdrTable sklepList = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                UdrTable sklepListPom = (UdrTable) outRow[locOutMap.get("Sklepy").getColumnNumber()];

                // sciezka to lista SklepId rozdzielonych srednikami
                for (int i=0; i < locSklepId.length; i++) {
                    for (int j = 0; j < sklepListPom.getCount(); j++) {
                        // Sciezka is split on ';' into SklepId tokens. Empty tokens are skipped by
                        // the trim check below, but a token with surrounding spaces is parsed
                        // untrimmed and throws NumberFormatException, which becomes a
                        // UdrException.
                        String[] listSklepSciezka = (((UdrStruct) sklepListPom.getValue(j)).getFieldStringValue("Sciezka")).split("[;]");
                        for (int k = 0; k < listSklepSciezka.length; k++) {
                            if ((listSklepSciezka[k].trim().length() > 0) && (Integer.parseInt(listSklepSciezka[k]) == locSklepId[i])) {
                                // Every match of a requested SklepId adds its NrSeryjny again, so
                                // a shop appearing in several paths or rows is listed more than
                                // once. Each match also costs one database read.
                                String nrSeryjnyPom = Pcm72Sklep.wczytajWgId(locDbRes, locSklepId[i], false).getNrSeryjny();
                                sklepList.addElement(nrSeryjnyPom);
                            }
                        }
                    }
                }

                // The Sklepy column is replaced: its input was a table of structs with Sciezka,
                // its output is a table of strings holding serial numbers of the requested shops
                // only.
                outRow[locOutMap.get("Sklepy").getColumnNumber()] = sklepList;

                // A row that matches none of the requested shops is dropped, just like a row
                // without the "N" option.
                if (sklepList.getCount() == 0) {
                    return null;
                } else {
                    return outRow;
                }

            } catch (Throwable e) {
                throw new UdrException(e.getMessage(), e);
            }
        }
    }

  /**
   * Tworzy bufor na obiekty "HarmCykl"
   */
  private class THarmWpisMultisetConverter extends TMultisetRowConverter {
    private UdrRowConverter.UdrColumnMap locOutMap = null;
    private int locSklepId = -1;
    private ISqlDbResource locDbRes = null;
    private int harmCyklColNum = -1;

    public THarmWpisMultisetConverter(int locSklepId, ISqlDbResource locDbRes) {
      this.locSklepId = locSklepId;
      this.locDbRes = locDbRes;
    }

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
      locOutMap = super.convertColumnMap(map);

      // The HarmCykl column is declared only when that table exists; convertRow checks the same
      // condition before filling it, so map and row widths stay in step.
      if (Pcm72HarmCykl.isExistsTable()) {
        int maxColNum = -1;
        for (Iterator iterator = locOutMap.iterator(); iterator.hasNext();) {
          String colName = (String) iterator.next();
          UdrRowConverter.UdrColumnMapItem item = locOutMap.get(colName);
          if (item.getColumnNumber() > maxColNum) {
            maxColNum = item.getColumnNumber();
          }
        }
        // The new column takes the first free number, e.g. columns 0..7 give HarmCykl number 8.
        harmCyklColNum = maxColNum + 1; // kolejna kolumna

        locOutMap.put("HarmCykl", new TUdrColumnMapItem(harmCyklColNum,
                UdrStruct.FieldType.TABLE)); // dodajemy kolumne z harmonogramem
      }

      return locOutMap;
    }

    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
      // przekopiuj wg wartosci wejsciowych
      Object[] outRow = super.convertRow(map, row);
      // sprawdz opcje harmonogramu
      String opcje = "";
      // A null Opcje counts as empty, so the row is dropped below because it has no "N".
      if (outRow[locOutMap.get("Opcje").getColumnNumber()] != null) {
        opcje = outRow[locOutMap.get("Opcje").getColumnNumber()].toString().toUpperCase();
      }
      // The check is case-insensitive because opcje was upper-cased; only rows whose options
      // contain "N" are kept.
      if (!opcje.contains("N")) {
        return null; // harmonogram nieaktywny
      }
      // ZnaczenieHarm is read from the input row and map, not the converted one. A value of 0
      // drops the row, while null or a missing column leaves it active.
      if (map.containsKey("ZnaczenieHarm")) {
        if (row[map.get("ZnaczenieHarm").getColumnNumber()] != null
                && ((Integer) row[map.get("ZnaczenieHarm").getColumnNumber()]) == 0) {
          return null; // harmonogram nieaktywny
        }
      }
      // Each store entry is scanned until the first path containing locSklepId; only that match
      // loads the cycles, and both loops then stop.
      UdrTable table = (UdrTable) outRow[locOutMap.get("Sklepy").getColumnNumber()];
      boolean istnieje = false;
      for (int sklepIdx = 0; sklepIdx < table.getCount(); sklepIdx++) {
        UdrStruct tabRow = (UdrStruct) table.getValue(sklepIdx);
        String[] sciezka = tabRow.getFieldStringValue("Sciezka").split("[;]");
        for (int sciezkaIdx = 0; sciezkaIdx < sciezka.length; sciezkaIdx++) {
          // Sciezka holds store ids separated by ';'. Blank pieces are skipped, and any
          // non-numeric piece makes parseInt throw, which aborts conversion of the row.
          if (sciezka[sciezkaIdx].trim().length() > 0 && Integer.parseInt(sciezka[sciezkaIdx]) == locSklepId) {
            istnieje = true;
            // wymien i wstaw nowa kolumne
            if (Pcm72HarmCykl.isExistsTable()) {
              try {
                // The output row is widened by exactly one slot, so harmCyklColNum must equal the
                // old row length; it does because convertColumnMap places it just after the
                // highest mapped column.
                Object[] newOutRow = new Object[outRow.length + 1];
                for (int i = 0; i < outRow.length; i++) {
                  newOutRow[i] = outRow[i];
                }
                TBaseUdrTable cyklWys = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                int keyIdAsInt = UdrFactory.getKeyIdAsInt(outRow[locOutMap.get("HarmId").getColumnNumber()]);

                // HarmId comes from the row itself, so the query reads only the cycle entries for
                // this one schedule.
                String sql = "select * from HarmCykl where HarmId = " + Integer.toString(keyIdAsInt);
                ISqlDbResource dbRes = locDbRes;
                UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(
                        dbRes, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
                while (iter.next()) {
                  cyklWys.addElement(iter.getCurrentValue());
                }
                iter.close();
                newOutRow[harmCyklColNum] = cyklWys;
                outRow = newOutRow;
              } catch (Throwable ex) {
                // Any failure while reading cycles, including runtime errors, reaches the caller
                // as UdrException with the cause kept.
                throw new UdrException("Blad podczas odczytu HarmCykl: " + ex.getMessage(), ex);
              }
            }
            break;
          }
        }
        if (istnieje) {
          break;
        }
      }

      // Rows whose store paths never mention locSklepId are filtered out by returning null.
      if (!istnieje) {
        return null; // harmonogram nie dla danego sklepu
      }
      return outRow;
    }
  }

    /**
   * Tworzy bufor dla regul rabatowych (dla przynaleznych artykulow)
   */
  private class TNoweRegulyRabatoweMultisetConverter extends TMultisetRowConverter {
    private UdrRowConverter.UdrColumnMap locOutMap = null;
    private ISqlDbResource locDbRes = null;
    private boolean locReadAll = false;

    public TNoweRegulyRabatoweMultisetConverter(ISqlDbResource locDbRes, boolean locReadAll) {
      this.locDbRes = locDbRes;
      this.locReadAll = locReadAll;
    }

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map) {
      locOutMap = super.convertColumnMap(map);

      int maxColNum = super.getMaxColNum(locOutMap);
      maxColNum = maxColNum + 1;
      locOutMap.put("RegulaTowar", TSqlDbNamedFactory.createColumnMapItem(maxColNum,
              UdrStruct.FieldType.TABLE)); // dodajemy kolumne regulyTowary

      return locOutMap;
    }

    @Override
    public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row) throws UdrException {
      try {
        // przekopiuj wg wartosci wejsciowych
        Object[] outRow = super.convertRow(map, row);

        // The extra slot matches the RegulaTowar column added in convertColumnMap at the maximum
        // column number plus one.
        Object[] newOutRow = new Object[outRow.length+1];
        for (int i = 0; i < outRow.length; i++) {
          newOutRow[i] = outRow[i];
        }
        outRow = newOutRow;
        int keyIdAsInt = 0;
        if (outRow[locOutMap.get("IloscTowarow").getColumnNumber()] != null) {
          keyIdAsInt = UdrFactory.getKeyIdAsInt(outRow[locOutMap.get("IloscTowarow").getColumnNumber()]);
        }
        TBaseUdrTable regulyWartosci = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        // Linked articles are loaded only when the rule has 1 to 99 of them, or when locReadAll
        // forces it. Otherwise RegulaTowar stays an empty table, not null.
        if ((keyIdAsInt > 0 && keyIdAsInt < 100) || locReadAll) {
          // mniej niz 100 artykulow przynaleznych albo odczyt wszystkich
          String sql = "select * from RegulaTowar where RegulaId = :dRegulaId order by TowId";
          ISqlDbResource dbRes = locDbRes;
          // keyIdAsInt is reused here: it now holds RegulaId, not the article count tested above.
          keyIdAsInt = UdrFactory.getKeyIdAsInt(outRow[locOutMap.get("RegulaId").getColumnNumber()]);
          ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
          params.add(TSqlDbNamedFactory.createParam("dRegulaId", keyIdAsInt));
          UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(
                  dbRes, sql, params, null, false);
          while (iter.next()) {
            regulyWartosci.addElement(iter.getCurrentValue());
          }
          iter.close();
        }
        outRow[locOutMap.get("RegulaTowar").getColumnNumber()] = regulyWartosci;
        return outRow;
      } catch (Throwable e) {
        // Every failure in conversion is rethrown as UdrException with the original message and
        // cause.
        throw new UdrException(e.getMessage(), e);
      }
    }
  }
}
