package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KartaLoj;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72PowKontLoj;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepKartaLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRej;
import pl.com.galnolix.pcm72db.Pcm72SklepNrRejKarta;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TKK1Db {

    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;                                   /// Mapa sklepów dla centrali
    private Pcm72Sklep locSklep = null;                                             /// Obiekt reprezentujący sklep dla centrali
    private Pcm72KonfigCentrala locKonfigCentr = null;                              /// Obiekt opisujący konfigurację centrali
    private Pcm72KontrahentReplikowanePola locPolaKontr = null;                      /// Obiekt opisujący replikowane pola kontrahentów
    private IEventJournal locLog = null;                               /// Referencja logowania
    private ISqlDatabase locDb = null;                                                  /// Baza danych
           
    /** Lista zaległych połączeń kont programu lojalnościowego */
    private ArrayList<Pcm72PowKontLoj> zaleglePowKontLoj = new ArrayList<Pcm72PowKontLoj>();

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
}
