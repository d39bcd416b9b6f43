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
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarKodyWlasne;
import pl.com.galnolix.pcm72db.Pcm72TowarNazwySkrocone;
import pl.com.galnolix.pcm72db.Pcm72Zmiana;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Links shop products to head-office products during replication from a shop, creating head-office
 * products and their extra codes when configuration allows.
 */
public class TKK1Db {

  private Pcm72KonfigCentrala locKonfigCentr = null;
  private Pcm72TowarNazwySkrocone locNazwySkr = null;
  private Pcm72TowarKodyWlasne locKodyWlasne = null;
  private IEventJournal locLog = null;
  private ArrayList<Pcm72Magazyn> magazyny = null;

  // powiazanie towarow, ktore nie zostalo jeszcze zapisane do PcmDB
  private class TLocZaleglePowiazanie {
    Pcm72Powiazanie locPow;
    Integer locSklepId;

    public TLocZaleglePowiazanie(Pcm72Powiazanie NewLocPow, Integer NewLocSklepId) {
      super();
      this.locPow = NewLocPow;
      this.locSklepId = NewLocSklepId;
    }
  }

  /**
   * Packaging links whose parent product was not yet linked in head office; they hold the
   * shop-side parent id and the shop id until they can be stored.
   */
  private ArrayList<TLocZaleglePowiazanie> zaleglePowiazania = new ArrayList<TLocZaleglePowiazanie>();

  private class TLocKodRec {
    Pcm72KodDod Kod = null;
    boolean CzyGlowny = false;
    int TowId = -1;
    int CentrTowId = -1;
    boolean DoUsuniecia = false;
    boolean CzyWyslanyNaKasy = false;
  };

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
}
