package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72JM;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Magazyn;
import pl.com.galnolix.pcm72db.Pcm72PowKontLoj;
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepPowKontLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepTowDodatek;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarKodyWlasne;
import pl.com.galnolix.pcm72db.Pcm72TowarNazwySkrocone;
import pl.com.galnolix.pcm72db.Pcm72Zmiana;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Replication of shop data into the central database: links shop items with
// central ones (creating the item, its additional codes, packaging links and
// warehouse stock rows where needed) and stores pending links once their
// targets exist.
public class TKK1Db {

    /**
     * One additional code with the item it belongs to. Existing codes carry the central TowId, and
     * new codes from the shop get it only when stored.
     */
    private class TLocKodRec {
        Pcm72KodDod Kod = null;
        boolean CzyGlowny = false;
        int TowId = -1;
        int CentrTowId = -1;
        boolean DoUsuniecia = false;
        boolean CzyWyslanyNaKasy = false;
    }

    private ArrayList<Pcm72SklepArtykul> zalegleArtykuly = new ArrayList<>();
    private ArrayList<Pcm72PowKontLoj> zaleglePowKontLoj = new ArrayList<>();
    private ArrayList<Pcm72SklepPowKontLoj> zalegleSklepPowKontLoj = new ArrayList<>();
    private ArrayList<Pcm72SklepTowDodatek> zalegleDodatkiSklepTow = new ArrayList<>();
    private ArrayList<Pcm72Magazyn> magazyny = null;
    private ArrayList<TLocZaleglePowiazanie> zaleglePowiazania = new ArrayList<>();
    private Pcm72Sklep locSklep = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private Pcm72TowarNazwySkrocone locNazwySkr = null;
    private Pcm72TowarKodyWlasne locKodyWlasne = null;
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;

    /**
     * A packaging link waiting for its packaging item to reach the central database. It keeps the
     * shop id, so the shop's OpakId can still be translated later.
     */
    private class TLocZaleglePowiazanie {

        Pcm72Powiazanie locPow;
        Integer locSklepId;

        public TLocZaleglePowiazanie(Pcm72Powiazanie locPow, Integer locSklepId) {
            this.locPow = locPow;
            this.locSklepId = locSklepId;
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
}
