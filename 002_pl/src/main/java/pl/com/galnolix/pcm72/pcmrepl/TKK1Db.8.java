package pl.com.galnolix.pcm72.pcmrepl;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepKasa;
import pl.com.galnolix.pcm72db.Pcm72SklepMagazyn;
import pl.com.galnolix.pcm72db.Pcm72SklepOplata;
import pl.com.galnolix.pcm72db.Pcm72SklepPowiazanieUz;
import pl.com.galnolix.pcm72db.Pcm72SklepRola;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72SklepUprawnienie;
import pl.com.galnolix.pcm72db.Pcm72SklepUzytkownik;
import pl.com.galnolix.pcm72db.Pcm72SklepWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepZasob;
import pl.com.galnolix.pcm72db.Pcm72UzNaSklep;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TKK1Db {
    
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;
    

    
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
        
    
    /**************************************************************************/
    private class TRecMapaSklepow {
        Pcm72Sklep sklep;
        Pcm72Kontrahent kontr;
    }
    /**************************************************************************/
    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    private Pcm72Sklep locSklep = null;
    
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
            HashMap<Object, Pcm72SklepPowiazanieUz> powiazania = Pcm72SklepPowiazanieUz.wczytajPowiazania(res, aCentrSklepId,uzytkownik.getSklepUzId(), false);
            HashMap<Object, Pcm72SklepZasob> zasoby = new HashMap<>();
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
 
}
