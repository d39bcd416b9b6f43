/*
 * Wraps a TPcm72Db connection to the PC-Market database for the M/platform module. It checks
 * serialization flags and a required table, reads and writes MPlatform parameters in Konfig, keeps
 * per-shop McuId and default cash-register entries in KontrOpis, and finds the last exported
 * documents. Most data-access methods take an ISqlDbResource from locDb, log any exception to
 * locLog instead of rethrowing it, and return an empty string, -1, 0 or a partial list on failure.
 * testConnection and writeDefaultParams call connect and closeConnection themselves; the other
 * methods never call connect. readMcuIds ties the parts together by choosing a single-shop or
 * multi-shop path from the cached shop serialization flag.
 */
package pl.com.galnolix.mplatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.TPcm72Db;
import pl.com.galnolix.pcm72db.PCM72Wersja;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.sqldb.TSqlDbTools;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

///  klasa do komunikacji z bazą danych
///
public class TMPLatformDb {

    /**
     * Single database wrapper shared by every method here; resources taken from it are released by
     * the method that took them.
     */
    private TPcm72Db locDb = null;
    /**
     * Cached result of the M/platform serialization check; null means not checked yet, and a false
     * from a failed check is cached just like a real false.
     */
    private Boolean isAvailableMPlatform = null;
    /**
     * Cached result of the shop serialization check, with the same null-means-unchecked rule as
     * isAvailableMPlatform.
     */
    private Boolean isAvailableShop = null;
    private IEventJournal locLog = null;

    /**
     * Only builds the TPcm72Db from four values read from the parameter controller, tagged with
     * the name "PcmPlatform"; no connect call is made here, so callers must use connect or
     * testConnection before reading data.
     */
    public TMPLatformDb(TMPlatformParamController ctrl, IEventJournal log) throws EAppConfigException {
        locLog = log;

        String database = ctrl.readParamDatabaseDrivers();
        String user = ctrl.readParamDatabaseUserName();
        String password = ctrl.readParamDatabaseConnectString();
        String serial = ctrl.readParamDatabaseSerialNo();

        locDb = new TPcm72Db(database, user, password, serial, locLog, "PcmPlatform");
    }
    
    /**
     * Connects, then runs the checks in a fixed order: the connection first, then M/platform
     * serialization, then shop serialization, then the RegulaKod table. Each failure notifies
     * progressListener and logs a warning; with rzucArgument true the first failure throws
     * EAppConfigException, otherwise the checks simply go on.
     */
    public void testConnection(boolean rzucArgument, IMPlatformProgressListener progressListener) throws EAppConfigException {
        locDb.connect();
        if (getConnectionStatus()) {
            progressListener.notifyDbConnectionOk();
            // Filling the caches here means that later calls to isAvailableMPlatform and
            // isAvailableShop do not query the database again.
            isAvailableMPlatform = isSerialAvailableMPlatform();
            if (!isAvailableMPlatform) {
                progressListener.notifyNotAvailableSerialMPLatform();
                String msg = "Brak w kluczu serializacji na M/platform. Bez serializacji program nie bedzie pracowal. ";
                locLog.logEvent(Level.WARNING, msg);
                if (rzucArgument) {
                    throw new EAppConfigException(msg);
                }
            }
            
            // Shop serialization never fails this method; it is only cached for readMcuIds.
            isAvailableShop = isSerialAvailableShop();
            if (!Pcm72RegulaKod.isExistsTable()) {
                progressListener.notifyNotExistTableRegulaKod();
                String msg = "Brak w bazie danych tabeli RegulaKod. Bez tej tabeli program nie bedzie pracowal. ";
                locLog.logEvent(Level.WARNING, msg);
                if (rzucArgument) {
                    throw new EAppConfigException(msg);
                }   
            }
        } else {
            progressListener.notifyDbConnectionError();
            if (rzucArgument) {
                String msg = "Brak polaczenia z bazą PC-Market. Bez polaczenia program nie bedzie pracowal. ";
                locLog.logEvent(Level.WARNING, msg);
                throw new EAppConfigException(msg);
            }
        }
        // Reached only when nothing above threw, so a successful run always leaves the connection
        // closed.
        closeConnection();         
    }
    
    /**
     * Copies defaults from the parameter file into the database while it holds its own connection.
     * The transmission delay is written only when it differs from the stored value. Because
     * readParamTransmissionDelaySec returns -1 for a missing or unreadable value, a missing value
     * is always overwritten by the file's value.
     */
    public void writeDefaultParams(TMPlatformParamController ctrl) {
        locDb.connect();
        if (getConnectionStatus()) {
            //ustawianie domyslnych parametrow z pliku do bazy CRM
            int delaySec = ctrl.readParamTransmissionDelaySec();
            int delaySecDB = readParamTransmissionDelaySec();
            if( delaySecDB != delaySec ) {
                writeParamTransmissionDelaySec(delaySec);
            }

            
            ISqlDbResource dr = null;
            try {
                dr = getResource();
                
                // Any failure while reading or storing the version is only logged; the delay write
                // above has already happened by then.
                String version = Pcm72Konfig.getParamWartosc(dr, Pcm72Konfig.TPCMParametrKonfiguracji.mplatformPcmPlatform_Version);
                String versionAplication = TMPlatformApp.getAppversion().toString();
                // Stores the running application version whenever the value in Konfig differs, so
                // Konfig always shows the version that last ran writeDefaultParams.
                if( !version.equals(versionAplication) ) {
                    //wersja aplikacji inna niz zapisana w bazie
                    //zmiana wersji w tabeli Konfig
                    Pcm72Konfig konfig = new Pcm72Konfig();
                    konfig.setParGrupa("MPlatform");
                    konfig.setParNazwa("PcmPlatform_Version");
                    konfig.setParWartosc(versionAplication);
                    konfig.store(true, dr, false);
                }                    
            } catch (Exception ex) {
                locLog.logEvent(Level.SEVERE, "Blad podczas odczytu zapisu wersji PcmPlatform do bazy: " + ex.getMessage(), ex);
            } finally {
                if( dr != null ) {
                    dr.release();
                }
            }
        }      
        closeConnection();        
    }
    
    /**
     * Lazy getter: the first call with an empty cache queries the database through the current
     * connection, and every later call returns the cached value.
     */
    public boolean isAvailableMPlatform() {
        if( isAvailableMPlatform == null ) {
            isAvailableMPlatform = isSerialAvailableMPlatform();
        }
        return isAvailableMPlatform;
    }

    public boolean isAvailableShop() {
        if( isAvailableShop == null ) {
            isAvailableShop = isSerialAvailableShop();
        }
        return isAvailableShop;
    }
    
    /**
     * Asks Konfig whether the "PcPos7LojalMplatform" serialization is on for today's date only,
     * without a time part; any exception, including one from getResource, gives false.
     */
    private boolean isSerialAvailableMPlatform( ) {
        ISqlDbResource dr = null;
        boolean MPlatformOn = false;
        try {
            dr = locDb.getResource();
            MPlatformOn = Pcm72Konfig.odczytajParametrSerializacji(dr, "PcPos7LojalMplatform", TDateTimeFactory.createDateTime().asDateOnly());
        } catch (Exception ex) {
            MPlatformOn = false;
            locLog.logEvent(Level.SEVERE, "Blad podczas sprawdzania serializacji na modul M/platform: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();
            }
        }
        return MPlatformOn;
    }
    
    /**
     * Returns true when either "CentralaNaModemach" or "PcPos7Zaplecze" is on for today. An
     * exception from either read returns false at once, even if the first read had already
     * succeeded.
     */
    private boolean isSerialAvailableShop( ) {
        ISqlDbResource dr = null;
        boolean centralaNaModemach = false;
        boolean pcPos7Zaplecze = false;
        try {
            dr = locDb.getResource();
            centralaNaModemach = Pcm72Konfig.odczytajParametrSerializacji(dr, "CentralaNaModemach", TDateTimeFactory.createDateTime().asDateOnly());   
            pcPos7Zaplecze = Pcm72Konfig.odczytajParametrSerializacji(dr, "PcPos7Zaplecze", TDateTimeFactory.createDateTime().asDateOnly());
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu parametrow serializacji: " + ex.getMessage(), ex);
            return false;
        } finally {
            if( dr != null ) {
                dr.release();
            }
        }
        return centralaNaModemach || pcPos7Zaplecze;
    }
    
    /**
     * Returns the shop id stored as the mplatformIdCrm Konfig parameter, or "" when the read
     * throws; readMcuIds treats "" as a missing id.
     */
    public String readMcuId() {
        ISqlDbResource dr = null;
        try {
            dr = getResource();
            //pobranie McuId z bazy        
            return Pcm72Konfig.getParamWartosc(dr, Pcm72Konfig.TPCMParametrKonfiguracji.mplatformIdCrm);
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru sklepu M/platform: " + ex.getMessage(), ex);  
        }  finally {
            if( dr != null ) {
                dr.release();
            }
        }
        return "";
    }  
    
    /**
     * Same pattern as readMcuId, for the mplatformIdDomyslnyNumerKasy parameter; "" on failure
     * lets readMcuIds fall back to przygotujDomyslnyNumerKasy.
     */
    public String readDomyslnyNumerKasy() {
        ISqlDbResource dr = null;
        try {        
            dr = getResource();
            //pobranie domyslnego numeru kasy z bazy         
            return Pcm72Konfig.getParamWartosc(dr, Pcm72Konfig.TPCMParametrKonfiguracji.mplatformIdDomyslnyNumerKasy);              
        } catch (Exception e) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu domyślnego numeru kasy: " + e.getMessage(), e);            
        } finally {
            if( dr != null ) {
                dr.release();
            }                
        }             
        return "";
    } 
    
    /**
     * Picks the lowest register number among the registers that readKasy returns for magId.
     * Example: registers numbered 4, 2 and 9 sort to 2, 4, 9, and 2 is returned. 0 is returned
     * when the list is empty, which includes a failed read, and readMcuIds rejects 0.
     */
    public int przygotujDomyslnyNumerKasy(int magId) {        
        //odczyt listy dostepnych kas
        ArrayList<TMPlatformKasa>kasyList = readKasy(magId);
        
        //sortowanie kas wg numeru
        Collections.sort(kasyList, new Comparator<TMPlatformKasa>() {
            @Override
            public int compare(TMPlatformKasa kasa1, TMPlatformKasa kasa2) {
                // Boxing both numbers to Integer and using compareTo gives ascending order without
                // the overflow risk of subtracting them.
                return ((Integer) kasa1.getNumer()).compareTo((Integer) kasa2.getNumer());
            }
        });     
        
        if( kasyList.size() > 0 ) {
            //ustawienie domyslnego numeru kasy
            return kasyList.get(0).getNumer();
        }            
        
        return 0;
    } 
    
    
    /**
     * Used in single-shop mode. It first deactivates every M/platform rule returned for an empty
     * exclusion set by setting Aktywny to 0 and stamping Zmiana. It then stores the new IdCrm and
     * DomyslnyNumerKasy under the MPlatform group. The first exception stops the sequence and is
     * only logged, so later steps are skipped.
     */
    public void writeMcuid(int mcuId, int domyslnyNumerKasy) {
        ISqlDbResource dr = null;
        String logMsg;
        try {
            dr = getResource(); 

            // The rules are deactivated before the new id is saved, so no rule still active on the
            // old id is left once the new id is in place.
            for( Pcm72Regula r: Pcm72Regula.readRegulaMPlatformDoUsuniecia(dr, new HashSet<String>()) ) {
                //dezaktywacja wszystkich reguł służących do wysyłania danych do M/platform
                logMsg = "Deaktywacja reguły regulaId = " + r.getRegulaId() +
                         " identyfikator reguły w M/platform = " + r.getStr2();
                TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, logMsg);
                r.setAktywny(0);
                r.setZmiana(TDateTimeFactory.createDateTime());
                r.update(dr, false);
            }

            //zapisanie nowego numeru mcuid
            Pcm72Konfig param = new Pcm72Konfig();
            param.setParGrupa("MPlatform");
            param.setParNazwa("IdCrm"); //mplatformIdCrm
            // The id is passed through TTools.strPadRight with width 8 and fill '0', the same form
            // that writeMcuIdsForShop uses for KontrOpis.
            param.setParWartosc(TTools.strPadRight(String.valueOf(mcuId), 8, '0'));
            param.store(true, dr, false);
            
            param = new Pcm72Konfig();
            param.setParGrupa("MPlatform");
            param.setParNazwa("DomyslnyNumerKasy");
            param.setParWartosc(String.valueOf(domyslnyNumerKasy));
            param.store(true, dr, false);
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru sklepu M/platform i domyślnego numeru kasy: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();
            }
        }
    } 

    /**
     * Builds one editor row for each active Kontrahent that is a Sklep with a non-null MagId. The
     * McuId comes from the KontrOpis row joined on the shop-number meaning, and the default
     * register comes from a subselect on the default-register meaning. Rola 0 and 1 are always
     * included; Rola 2 is added only when readRolaCentralny is true.
     */
    public ArrayList<TMPlatformMCUIDEditor> readMcuIdsForShop(boolean readRolaCentralny) {
        //tworzenie listy sklepow dla edytora mcuid
        ArrayList<TMPlatformMCUIDEditor> mcuidList = new ArrayList<TMPlatformMCUIDEditor>(); 
        
        ISqlDbResource dr = null;
        try {
            dr = getResource(); 
            String sql;
            
            StringBuilder sb = new StringBuilder();
            
            sb.append("SELECT Kontrahent.KontrId, Sklep.NrSklepu, Kontrahent.Nazwa, KontrOpis.Tekst, "); 
            sb.append("Sklep.magId, ");
            sb.append(" (SELECT KontrOpis.Tekst from KontrOpis WHERE KontrOpis.KontrId = Kontrahent.KontrId AND KontrOpis.Znaczenie = " 
                                                                        + Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDomyslnyNrKasyMPlatform.getWartosc() + ") AS DomyslnyNumerKasy ");
            sb.append("FROM Sklep ");
            sb.append("JOIN Kontrahent ON (Kontrahent.KontrId = Sklep.SklepId) "); 
            sb.append(" LEFT JOIN KontrOpis ON (Kontrahent.KontrId = KontrOpis.KontrId AND KontrOpis.Znaczenie = " + Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNumerSklepuMPlatform.getWartosc() + ")");
            sb.append(" WHERE Kontrahent.Aktywny = 1 ");
            // When readRolaCentralny is false, a single space goes in place of the extra OR, so
            // the parentheses still close correctly.
            sb.append(" AND (Sklep.Rola = 0 OR Sklep.Rola = 1" + (readRolaCentralny ?  " OR Sklep.Rola = 2" : " ") + " ) ");
            sb.append(" AND Sklep.MagId IS NOT NULL ");            

            sql = sb.toString();
            
            // Runs with an empty argument list because every value is concatenated into the SQL
            // text from the KontrOpis meaning codes.
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(dr, sql, new ArrayList<>(), null, false);            
            
            IUdrIdFactory udrIdFactory = TUdrIdFactory.createIdFactory(); 
            
            while (it.next()) {
                UdrStruct st = it.getCurrentValue();
                                 
                //pozycja listy
                String kontrNazwa = st.getFieldStringValue("nazwa");
                String mcuid = st.getFieldStringValue("tekst");
                Integer nrSklepu = st.getFieldIntegerValue("nrsklepu");
                
                //id sklepu w PC-Market
                UdrIdentifier udrIdSklep = udrIdFactory.createFromInt( TNumbersFactory.createNumber(st.getFieldBigDecimalValue("kontrid")).asInt() );
                //id magazynu
                int magId = st.getFieldBigDecimalValue("magId").intValue();
                 
                // Integer.valueOf rewrites the stored text in its plain decimal form. Non-numeric
                // text throws NumberFormatException, which ends the loop in the catch below, so
                // only the rows read before it are returned.
                if( mcuid != null ) {
                    mcuid = Integer.valueOf(mcuid).toString();
                }
                
                String domyslnyNumerKasy = st.getFieldStringValue("DomyslnyNumerKasy");
                boolean domyslnyNumerKasyNieZapisany = false;
                
                if( domyslnyNumerKasy == null ) {
                    domyslnyNumerKasy = "";
                }
                               
                // A missing, empty or "0" default register is replaced by the lowest register of
                // the shop's warehouse and flagged as not saved, so writeMcuIdsForShop stores it
                // even if the user never changes it.
                if( domyslnyNumerKasy.length() == 0 || domyslnyNumerKasy.equals("0") ) {
                    domyslnyNumerKasy = String.valueOf( przygotujDomyslnyNumerKasy(magId) );
                    domyslnyNumerKasyNieZapisany = true;
                }                
                
                TMPlatformMCUIDEditor mcuidEditor = new TMPlatformMCUIDEditor(udrIdSklep, mcuid, kontrNazwa, nrSklepu, magId, domyslnyNumerKasy, domyslnyNumerKasyNieZapisany);
                
                mcuidList.add(mcuidEditor);
            }
            // Closed only on the normal path; on an exception only the resource is released in
            // finally.
            it.close();
        
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numerow sklepow M/platform: " + ex.getMessage(), ex);            
        } finally { 
            if( dr != null ) {
                dr.release();
            }                
        }
        return mcuidList;        
    }
    
    
    
        /**
         * Saves edits from the McuId editor for each shop in order: it logs the changes,
         * deactivates the shop's RegulaSklep links for its M/platform rules, writes or deletes the
         * McuId, and then writes the default register if needed. The first exception ends the loop
         * and is only logged, so later shops are not processed.
         */
        public void writeMcuIdsForShop(ArrayList<TMPlatformMCUIDEditor> mcuidEditorArray) {
        ISqlDbResource dr = null;
        try {
            dr = getResource(); 
            
            int kontrId;
            boolean defaultSkip;
                        
            IUdrIdFactory udrIdFactory =  TUdrIdFactory.createIdFactory();
            
            for (TMPlatformMCUIDEditor mcuidEditor: mcuidEditorArray) {
           
                kontrId = udrIdFactory.getIntFromId(mcuidEditor.getKontrId());
                
                // czy domyslny numer kasy nie byl jeszcze zapisany
                defaultSkip = mcuidEditor.isDomyslnyNumerKasyNieZapisany();
                
                // tylko gdy sie zmienil nr. sklepu
                if( mcuidEditor.isChangedMCUid() ) {
                    TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, "Dla sklepu [kontrId = " + mcuidEditor.getKontrId() + "] " +
                                                                            "zmiana numeru McuId z " + mcuidEditor.getMcuIdOrg() +
                                                                            " na " + mcuidEditor.getMcuId());
                }
                
                if( defaultSkip ) {
                    TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, "Dla sklepu [kontrId = " + mcuidEditor.getKontrId() + "] " +
                                                                            "ustawienie domyślnego numeru kasy mplatform  na " + mcuidEditor.getDomyslnyNumerKasy()); 
                } else if( mcuidEditor.isChangedDomyslnyNumerKasy() ) {
                    TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, "Dla sklepu [kontrId = " + mcuidEditor.getKontrId() + "] " +
                                                                            "zmiana domyślnego numeru kasy mplatform z " + mcuidEditor.getOrgDomyslnyNumerKasy() +
                                                                            " na " + mcuidEditor.getDomyslnyNumerKasy());     
                }
            
                // Runs for every shop in the list, changed or not, so saving the editor always
                // sets Aktywny to 0 on that shop's RegulaSklep rows for these rules.
                for( Pcm72Regula regulaDel: Pcm72Regula.readRegulaMPlatformDoUsunieciaDlaSklepu(dr, kontrId) ) {
                    //dezaktywacja wszystkich reguł dla tego sklepu służących do wysyłania danych do M/platform
                    TMPlatformApp.getApp().getLogger().logEvent(Level.INFO, "Dla sklepu [kontrId = " + kontrId + "] " +
                                                                            "deaktywacja reguły regulaId = " + regulaDel.getRegulaId() +
                                                                            " identyfikator reguły w M/platform = " + regulaDel.getStr2());
                    
                    //dezaktywowanie regulaSklep
                    Pcm72RegulaSklep rs = new Pcm72RegulaSklep();
                    rs.setRegulaId(regulaDel.getRegulaId());
                    rs.setSklepId(kontrId);
                    rs.setAktywny(0);
                    rs.setZmiana(TDateTimeFactory.createDateTime());
                    rs.update(dr);                                    
                }
                                
                // An empty McuId deletes the shop-number KontrOpis entry. Any other value is
                // stored padded to 8 characters with '0', as writeMcuid does for IdCrm.
                if( mcuidEditor.isChangedMCUid() ) {
                   //usuniecie numeru sklepu
                   if( mcuidEditor.getMcuId().length() == 0 ) {
                       Pcm72KontrOpis.usun(dr, kontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNumerSklepuMPlatform.getWartosc(), false);
                   } else {
                       //zapisanie numeru sklepu            
                       Pcm72KontrOpis kontrOpis = new Pcm72KontrOpis();
                       kontrOpis.setKontrId(kontrId);
                       kontrOpis.setTekst(TTools.strPadRight(String.valueOf(mcuidEditor.getMcuId()), 8, '0')); //mcuId
                       kontrOpis.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNumerSklepuMPlatform.getWartosc());
                       kontrOpis.store(true, dr, false);            
                   }
                }                  
                
                // Also covers a value that was only filled in by readMcuIdsForShop, so a computed
                // default register ends up in the database on the first save.
                if( mcuidEditor.isDomyslnyNumerKasyNieZapisany() || mcuidEditor.isChangedDomyslnyNumerKasy() ) {
                    //zapisanie domyslnego numeru kasy
                    Pcm72KontrOpis kontrOpis = new Pcm72KontrOpis();
                    kontrOpis.setKontrId(kontrId);
                    kontrOpis.setTekst( mcuidEditor.getDomyslnyNumerKasy() ); //domyslnyNumerKasy
                    kontrOpis.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDomyslnyNrKasyMPlatform.getWartosc());
                    kontrOpis.store(true, dr, false);
                }
            } 
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas zapisu numeru sklepow M/platform: " + ex.getMessage(), ex);            
        } finally {
            if( dr != null ) {
                dr.release();
            }                
        }           
    }    
    
    /**
     * Returns the shop list used for transmission. Without shop serialization there is one element
     * built from Konfig, with magId 0, a null KontrId and shop number 0. Otherwise there is one
     * element for each row of readMcuIdsForShop. EMcuIdException reports a missing id, a zero
     * default register, or a warehouse assigned to more than one shop.
     */
    public List<TMPLatformMCUID> readMcuIds(boolean wczytajKasyDlaSklepu) throws EMcuIdException {
        String mcuId;
        int magId;
        String domyslnyNumerKasy;
        
        List<TMPLatformMCUID> mcuIds = new ArrayList<TMPLatformMCUID>();
        List<TMPlatformMCUIDEditor> mcuIdsEditorList;
        
        // jesli brak serializacji na sklepy
        if( !isAvailableShop() ) {
            // tylko jedna wartosc
            mcuId = readMcuId();
            // readMcuId returns "" both when the value is missing and when the read fails, so both
            // cases stop here.
            if( mcuId.equals("") ) {
                throw new EMcuIdException("Brak zdefiniowanego id sklepu M/platform");
            }
            
            domyslnyNumerKasy = readDomyslnyNumerKasy();
            if( domyslnyNumerKasy.equals("") ) {
                domyslnyNumerKasy = String.valueOf( przygotujDomyslnyNumerKasy(-1) );
            }
            // przygotujDomyslnyNumerKasy returns 0 when readKasy(-1) finds no register, and a
            // stored "0" also ends up here.
            if( domyslnyNumerKasy.equalsIgnoreCase("0") ) {
                throw new EMcuIdException("Zły domyślny numer kasy. Sprawdz listę kas.");
            }
           
            //alokacja wartosci id sklepu
            TMPLatformMCUID mcuIdsElem = new TMPLatformMCUID(mcuId, 0, 
                                                                        TUdrIdFactory.createIdFactory().createNullIdentifier(), 
                                                                        0, 
                                                                        Integer.valueOf(domyslnyNumerKasy));
            

            if( wczytajKasyDlaSklepu ) {             
                mcuIdsElem.setKasyList(readKasy( -1 ));
            }
            mcuIds.add(mcuIdsElem);
        } else {
            // The same setting that decides whether Rola 2 shops appear in the editor also decides
            // whether they are sent.
            boolean isWarehouseCentral = TMPlatformApp.getApp().getParamController().readParamShowCentralWarehouse();
            mcuIdsEditorList = readMcuIdsForShop(isWarehouseCentral);
            Map<Integer,Integer> czyZdublowaneMagId = new HashMap<Integer,Integer>();
            //wczytanie id sklepow
            for ( TMPlatformMCUIDEditor mcuIdsEditor : mcuIdsEditorList ) { 
                magId = mcuIdsEditor.getMagId();
                
                Integer ns = mcuIdsEditor.getNrSklepu();
                
                // Each warehouse may belong to only one shop. Example: shops 3 and 7 both on magId
                // 5; shop 3 puts (5, 3) in the map, then shop 7 finds key 5 and the message lists
                // "7,3".
                if( czyZdublowaneMagId.containsKey(magId) ) {
                    Integer nr = czyZdublowaneMagId.get(magId);
                    throw new EMcuIdException("Magazyn o identyfikatorze [" + magId + "] przypisany jest do sklepów o numerach: " 
                                                + ns + "," + nr + ". Popraw przypisanie sklepu do magazynu");
                }
                czyZdublowaneMagId.put(magId, ns);
                
                //alokacja wartosci id sklepu
                TMPLatformMCUID mcuIdsElem = new TMPLatformMCUID( mcuIdsEditor.getMcuId(), magId, 
                                                                    mcuIdsEditor.getKontrId(), 
                                                                    mcuIdsEditor.getNrSklepu(), 
                                                                    Integer.valueOf( mcuIdsEditor.getDomyslnyNumerKasy() ) );
                // Register lists are loaded only on request, one readKasy query per shop, filtered
                // by that shop's warehouse.
                if( wczytajKasyDlaSklepu ) {             
                    mcuIdsElem.setKasyList(readKasy( magId ));
                }
                mcuIds.add(mcuIdsElem);
            }
        }
        return mcuIds;
    }
    
    /**
     * Writes the TekstDok entry with meaning 185 that readLastReceiptNo and readLastDokId search
     * for. writeNew chooses between insert and update. The caller owns dr: it is not released
     * here, and SQL errors go back to the caller.
     */
    public void writeTekstDokMPlatform(ISqlDbResource dr, int dokid, String tekst, boolean writeNew) throws ESqlDbException {
        //zapisanie do TekstDok 
        Pcm72TekstDok dociekstdok = new Pcm72TekstDok();
        dociekstdok.setDokid(dokid);
        dociekstdok.setZnaczenie(185);
        dociekstdok.setTekst(tekst);
        if (writeNew) {
            dociekstdok.insert(dr);
        } else {
            dociekstdok.update(dr);
        }
    }   
    
    /**
     * Records a communication attempt as two MPlatform parameters: LastUpdate gets the current
     * time in unified text form, then LastErrorMsg gets msg. If the first store fails, the second
     * is skipped.
     */
    public void writeLastUpdateErrorMsg( String msg ) {
        ISqlDbResource dr = null;
        try {
            dr = locDb.getResource();
            Pcm72Konfig kp = new Pcm72Konfig();
            kp.setParGrupa("MPlatform");
            kp.setParNazwa("LastUpdate");
            kp.setParWartosc(TDateTimeFactory.createDateTime().toStringUnified());
            kp.store(true, dr, false);  
            
            kp = new Pcm72Konfig();
            kp.setParGrupa("MPlatform");
            kp.setParNazwa("LastErrorMsg");
            kp.setParWartosc(msg);
            kp.store(true, dr, false);  
        } catch (ESqlDbException ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas zapisu statusu komunikacji z M/platform: " + ex.getMessage(), ex);  
        }  finally {
            if( dr != null ) {
                dr.release();
            }
        }                
    }    
    
    
      /**
       * Stores the delay as text under Config_Service_TransmissionDelaySec; store errors are
       * logged and not rethrown.
       */
      public void writeParamTransmissionDelaySec(int delaySec) {
        ISqlDbResource dr = null;
        try {
            dr = locDb.getResource();

            Pcm72Konfig kp = new Pcm72Konfig();
            kp.setParGrupa("MPlatform");
            kp.setParNazwa("Config_Service_TransmissionDelaySec");
            kp.setParWartosc(String.valueOf(delaySec));
            kp.store(true, dr, false);
            
        } catch (ESqlDbException ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas zapisu parametru konfiguracji serwisu M/platform: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();
            }
        }
    }
    
    /**
     * Returns the stored delay in seconds. It returns -1 for an empty value or any failure,
     * including non-numeric text, whose NumberFormatException is caught below.
     */
    public int readParamTransmissionDelaySec() {
        ISqlDbResource dr = null;
        try {
            dr = getResource();    
            //pobranie parametru konfiguracji z bazy                        
            String paramTransmissionDelaySec = Pcm72Konfig.getParamWartosc(dr, Pcm72Konfig.TPCMParametrKonfiguracji.mplatformTransmissionDelaySec);
            if( paramTransmissionDelaySec.length() > 0 ) {
                return Integer.valueOf(paramTransmissionDelaySec);
            }            
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru NIP z parametrow konfiguracji programu PC-Market: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();                
            }                
        }       
        return -1;        
    }    
    
    /**
     * Lists the registers from TPcmKasa.readPos7PrintersOnly for the given warehouse as number and
     * kasaId pairs. readMcuIds passes -1 in single-shop mode. A failure part-way returns the
     * registers read so far.
     */
    public ArrayList<TMPlatformKasa> readKasy(int magId) {
        ArrayList<TMPlatformKasa> kasy  = new ArrayList<TMPlatformKasa>();  
        
        //czytanie listy kas przypisanych do magazynu
        UdrClosableIterator it = null;
        UdrStruct ustruct;        
        try {
            // The resource from getResource is passed straight to the reader, and only the
            // iterator is closed in finally.
            it =  TPcmKasa.readPos7PrintersOnly(getResource(), magId, true);
            while( it.next() ) {
                ustruct = it.getCurrentValue();
                kasy.add( new TMPlatformKasa( 
                                    ustruct.getFieldIntegerValue("numer").intValue(), 
                                    ustruct.getFieldIntegerValue("kasaId").intValue()
                                    ) ); 
            }
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu kas: " + ex.getMessage(), ex);  
        } finally {
            if( it != null) {
                it.close();
            }
        }
        return kasy;
    }
    
    
    

    /**
     * Returns the firm's NIP from Konfig, or "" on failure.
     */
    public String readNipForPos() {
        ISqlDbResource dr = null;
        try {
            dr = getResource();    
            return Pcm72Konfig.getParamWartosc(dr, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparFirmaNIP);              //pobranie NIP            
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru NIP z parametrow konfiguracji programu PC-Market: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();                
            }                
        }
        return "";        
    }
    
    /**
     * Loads the Kontrahent by its int id and returns its NIP. A failure, including a null from
     * wczytajById, is caught and gives "".
     */
    public String readNipForKontrahent( UdrIdentifier kontrId ) {
        ISqlDbResource dr = null;
        try {
            dr = getResource();    
            return Pcm72Kontrahent.wczytajById(dr,  TUdrIdFactory.createIdFactory().getIntFromId(kontrId), false).getNip();          //pobranie NIP            
            
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru NIP dla sklepu: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();                
            }                
        }
        return "";        
    }  
    
    /**
     * Returns the pcmparSerial Konfig value, or "" on failure.
     */
    public String readSerialNumber() {
        ISqlDbResource dr = null;
        try {
            dr = getResource();    
            return Pcm72Konfig.getParamWartosc(dr, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparSerial);
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru NIP dla sklepu: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();                
            }                
        }
        return "";         
    }
    
    /**
     * Finds Param1 of the newest type-21 document for register kasa whose meaning-185 TekstDok
     * starts with '0'. Rows are sorted as text, descending, on characters 3 to 16 of that text.
     * Returns 0 when no row matches or the query fails.
     */
    public int readLastReceiptNo(int kasa) {
        //numer ostatniego wyslanego paragonu dla danej kasy/////////////////////////////////////////////////////////////////////////
        StringBuilder sb = new StringBuilder();
        sb.append("SUBSTRING(TekstDok.Tekst, 3, 14) as czasEksportMplatform , Dok.DokId,Param1 ");
        sb.append(" FROM Dok");
        sb.append("  JOIN DokKasa ON (Dok.DokId = DokKasa.dokid)");
        sb.append("  JOIN TekstDok ON(TekstDok.DokId = Dok.Dokid AND TekstDok.Znaczenie = 185)");
        sb.append(" WHERE (TekstDok.Tekst IS NOT NULL AND SUBSTRING(TekstDok.Tekst, 1, 1) = '0' )");
        sb.append("   AND Dok.TypDok = 21");
        // :dKasaId is bound through the named parameter list below rather than concatenated into
        // the SQL text.
        sb.append("   AND DokKasa.KasaId = :dKasaId");
        sb.append(" ORDER BY (SUBSTRING(TekstDok.Tekst, 3, 14)) DESC");        
        
        ArrayList sqlArgList = new ArrayList();
        sqlArgList.add(TSqlDbNamedFactory.createParam("dKasaId", kasa));

        //odczyt z bazy danych
        ISqlDbResource dr = null;
        UdrStruct ustruct;
        int dokId = 0;

        try {
            dr = locDb.getResource();
            // addLimit receives the statement body without SELECT, together with the engine type,
            // so it can apply a one-row limit for that engine; the keyword is added in front of
            // its result.
            String s = "SELECT " + TSqlDbTools.addLimit(sb.toString(), 1, dr.getEngineType());
            ustruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dr, s, sqlArgList, null, false);
            if(ustruct != null) {
                dokId = ustruct.getFieldIntegerValue("Param1");
            }
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru ostatniego wyslanego dokumentu: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();   
            }             
        }
        return dokId;         
    }

    
    
    /**
     * Same query as readLastReceiptNo without the register filter, so it covers every register. It
     * returns DokId instead of Param1, and 0 when nothing matches or the query fails.
     */
    public int readLastDokId() {
        //DokId ostatniego wyslanego dokumentu////////////////////////////////////////////////////////////////////////////////////////
        StringBuilder sb = new StringBuilder();
        sb.append("SUBSTRING(TekstDok.Tekst, 3, 14) as czasEksportMplatform , Dok.DokId, Param1");
        sb.append(" FROM Dok");
        sb.append("  JOIN TekstDok ON(TekstDok.DokId = Dok.Dokid AND TekstDok.Znaczenie = 185)");
        sb.append(" WHERE (TekstDok.Tekst IS NOT NULL AND SUBSTRING(TekstDok.Tekst, 1, 1) = '0' )");
        sb.append("   AND Dok.TypDok = 21"); 
        sb.append(" ORDER BY (SUBSTRING(TekstDok.Tekst, 3, 14)) DESC");        
        
        // Empty because this query has no named parameters.
        ArrayList sqlArgList = new ArrayList();

        //odczyt z bazy danych
        ISqlDbResource dr = null;
        UdrStruct ustruct;
        int dokId = 0;

        try {
            dr = locDb.getResource();
            String s = "SELECT " + TSqlDbTools.addLimit(sb.toString(), 1, dr.getEngineType());
            ustruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dr, s, sqlArgList, null, false);
            if(ustruct != null) {
                dokId = ustruct.getFieldIntegerValue("DokId");
            }
        } catch (Exception ex) {
            locLog.logEvent(Level.SEVERE, "Blad podczas odczytu numeru ostatniego wyslanego dokumentu: " + ex.getMessage(), ex);
        } finally {
            if( dr != null ) {
                dr.release();   
            }             
        }
        return dokId;         
    }
    
   
    
    
    
    

    /**
     * @return zasob bazy danych
     */
    public ISqlDbResource getResource() throws ESqlDbException {
        // Every caller must release the returned resource, normally in a finally block, as the
        // methods above do.
        return locDb.getResource();     
    }

    public PCM72Wersja.PCM72Version_7_4_121 getVersion121() {
        return locDb.getVersion121();
    }
         
    public void connect() {
        locDb.connect();
    }
    
    /**
     * The true argument is passed unchanged to TPcm72Db.closeConnection.
     */
    public void closeConnection() {
        locDb.closeConnection(true);
    }    
    
    /**
     * Delegates to locDb; testConnection and writeDefaultParams call this right after connect to
     * decide whether to go on.
     */
    public boolean getConnectionStatus() {
        return locDb.getConnectionStatus();
    }
    
}
