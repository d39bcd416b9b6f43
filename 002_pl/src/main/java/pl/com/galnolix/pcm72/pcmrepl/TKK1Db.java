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
            	HashMap<Integer,Pcm72SklepDzienRozlParam> paramsHm = Pcm72SklepDzienRozlParam.wczytajParam(dbResource, locSklepId, dzienRozl.getDzien(), false);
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
            	HashMap<Integer,Pcm72SklepDzienRozlParam> paramsHm = Pcm72SklepDzienRozlParam.wczytajParam(dbResource, dzienRozl.getSklepId(), dzienRozl.getDzien(), false);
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
		   IDateTime ostZmianaKartyInt = locDataSprzedazy;
		   // The date passed in is shifted in place, so the caller's sale time object ends up
		   // moved by the interval seconds as well.
		   ostZmianaKartyInt.addSeconds(interval);
		   // Example: sale at 10:00 with an interval of 3600 gives 11:00. A card change at 11:30
		   // blocks the points, while one at 10:30 does not.
		   if( ostZmianaKartyInt.compareTo(historiaKarty.getDataZdarzenia()) < 0 ) {
			   dodawacPunkty = false;
		   }
		}
		return dodawacPunkty;
	}
}
