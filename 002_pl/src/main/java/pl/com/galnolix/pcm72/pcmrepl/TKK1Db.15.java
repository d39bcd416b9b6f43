package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72JM;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72KodWazony;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Magazyn;
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarKodyWlasne;
import pl.com.galnolix.pcm72db.Pcm72TowarNazwySkrocone;
import pl.com.galnolix.pcm72db.Pcm72Zmiana;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Matches goods sent from a shop to goods in the central database, creates central goods when
 * configuration allows, and fills in their extra codes. Bindings whose packaging is not yet mapped
 * are held in zaleglePowiazania until later.
 */
public class TKK1Db {

    private Pcm72Sklep locSklep = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private Pcm72TowarNazwySkrocone locNazwySkr = null;
    private Pcm72TowarKodyWlasne locKodyWlasne = null;
    private IEventJournal locLog = null;
    private ArrayList<Pcm72Magazyn> magazyny = null;
    private ArrayList<TKK1Db.TLocZaleglePowiazanie> zaleglePowiazania = new ArrayList<TKK1Db.TLocZaleglePowiazanie>();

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
     * Packaging binding held back because its packaging goods had no central TowId yet, kept
     * together with the shop it came from.
     */
    private class TLocZaleglePowiazanie {
        Pcm72Powiazanie locPow;
        Integer locSklepId;

        public TLocZaleglePowiazanie(Pcm72Powiazanie az, Integer sklepId) {
            locPow = az;
            locSklepId = sklepId;
        }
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
                        to.setTowId((Integer) towId);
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
                int kkkk = kodDod.getKolejnosc();
                if (kkkk == -1) {
                    //pierwsza wolna kolejnosc
                    for (int iKolej = 1; iKolej < 1000; iKolej++) {
                        if (!kolejnosciZdef.containsKey(Integer.valueOf(iKolej))) {
                            kkkk = iKolej;
                            kolejnosciZdef.put(Integer.valueOf(kkkk), "");
                            break;
                        }
                    }
                }
                if (kkkk > -1) {
                    kodDod.setKolejnosc(kkkk);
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
}
