package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72PowiazanieUzNaSklep;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepPanel;
import pl.com.galnolix.pcm72db.Pcm72SklepPanelParam;
import pl.com.galnolix.pcm72db.Pcm72SklepRozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72TowarNazwySkrocone;
import pl.com.galnolix.pcm72db.Pcm72UprawnienieNaSklep;
import pl.com.galnolix.pcm72db.Pcm72UzNaSklep;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Keeps the shop data used by the replication session, read once in init and then used by the
 * update methods below.
 */
public class TKK1Db {

	
	/**
	 * Pairs a shop with its contractor record; values of locMapaSklepow are keyed by an Integer.
	 */
	private class TRecMapaSklepow {
		Pcm72Sklep sklep;
		Pcm72Kontrahent kontr;
	}

	private Pcm72SklepRozPrtMag locErrRozPrtMag = null;
	private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
	private Pcm72Sklep locSklep = null;
	private Pcm72Kontrahent locSklepKontr = null;
	private Pcm72KonfigCentrala locKonfigCentr = null;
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

	private IEventJournal locLog = null;
	private ISqlDatabase locDb = null;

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

}
