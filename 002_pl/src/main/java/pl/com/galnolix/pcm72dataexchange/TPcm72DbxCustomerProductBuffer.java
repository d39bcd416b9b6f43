/*
 * Keeps an in-memory copy of assortment, product, customer and loyalty tables from the source
 * database and serves them to other threads as UDR structures. The run method loops as a Runnable:
 * on each pass it connects, records the server time and calls ladujAsort, ladujTowary and
 * ladujKontrahent. Those loaders fetch only rows changed since the previous successful pass and
 * merge them into SqlRawDataMap fields. The public odczytaj methods read those maps, pick ids
 * changed after a caller-supplied time or matching an assortment, sort them and build structures
 * through the przygotuj helpers, with change-based reads capped near 500 per call. A
 * TSemaforOdczytow instance keeps loading and reading apart: a load waits until no read is in
 * progress and refuses new reads while it runs.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Notatki;
import pl.com.galnolix.pcm72db.Pcm72Przydzial;
import pl.com.galnolix.pcm72db.TPcmKontrahent;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlRawDataMap;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.RawDataClosableIterator;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Bufor towarow i kontrahentow cyklicznie wczytywanych z macierzystej bazy danych
public class TPcm72DbxCustomerProductBuffer implements Runnable {

  /**
   * Product rows filled by ladujTowary. On passes after the first, their Zmiana is restamped with
   * server time. Every product reader iterates its keys: odczytajTowary, both odczytaj...WgAsort
   * methods and ileTowarowMaProfilPartii.
   */
  private SqlRawDataMap towary; // (TowId)
  /**
   * Additional codes per product. przygotujTowar takes the sub-map of one TowId and keeps only
   * rows whose Kod, Skrot, PoziomCen and IleWKodzie are all non-null.
   */
  private SqlRawDataMap kodDod; // (TowId, Kolejnosc)
  /**
   * Stock rows. przygotujTowar reads StanMag for the requested magId and, when positive, for
   * centrMagId, and sends zero when the row value is null.
   */
  private SqlRawDataMap istw; // (TowId, MagId)
  /**
   * Packaging link rows with one product key. OpakId, Tandem and IleWOpak fall back to 0, false
   * and 1 when their values are null.
   */
  private SqlRawDataMap powiazanie; // (TowId)
  /**
   * Product notes. The second key part is a TPCMKolejnoscNotatek value, so each note kind of a
   * product is addressed as (TowId, that value).
   */
  private SqlRawDataMap notatki; // (TowId, Kolejnosc)
  /**
   * Per-shop product rows. Their Zmiana marks shop-level changes, and their NarzCena* columns hold
   * shop prices that przygotujTowar adds after the base prices.
   */
  private SqlRawDataMap sklepFlagi; // (SklepId, TowId)
  /**
   * Per-country product rows with their own Zmiana, prices and Stawka. They are consulted only
   * when a read names a krajId above zero.
   */
  private SqlRawDataMap towKraj; // (TowId, KrajId)
  /**
   * Category rows. przygotujTowar turns each (TowId, ParId) row of a product into one Kategorie
   * element carrying its Wartosc.
   */
  private SqlRawDataMap towWartosc; // (TowId, ParId)
  /**
   * Assortment rows plus an extra RodzicAsId column produced by the Zasob subquery in ladujAsort.
   */
  private SqlRawDataMap mapaAsort; // (AsId)
  /**
   * Allocation keys built as Integer.toString(KasaId)+":"+Integer.toString(AsId). For example,
   * KasaId 3 with AsId 12 gives "3:12". Both przygotujAsort and przygotujTowar look them up.
   */
  private HashSet<String> mapaPrzydzialAs; // "KasaId:AsId"

  /**
   * Customer rows plus the KontrahentKontoId column from the engine-specific subquery in
   * ladujKontrahent. Their Zmiana is restamped on later passes, as with towary.
   */
  private SqlRawDataMap kontrahent; // (KontrId)
  /**
   * Customer descriptions. The second key part is a TPCMZnaczenieKontrOpis value or, for license
   * plates, a Znaczenie between 31 and 60.
   */
  private SqlRawDataMap kontrOpis; // (KontrId, Znaczenie)
  /**
   * Registration numbers. Rows with WyborKart 0 feed a customer's LicensePlates; rows with
   * WyborKart 1 feed the per-card NrRejKart of its loyalty accounts.
   */
  private SqlRawDataMap nrRej; // (KontrId, NrFormat)
  private SqlRawDataMap nrRejKarta; // (KontrId, NrFormat, KartaId)
  /**
   * Loyalty cards keyed with the account id first, so przygotujKontoLoj can take all cards of one
   * account as a sub-map.
   */
  private SqlRawDataMap kartaLoj; // (KontoId, KartaId)
  /**
   * Loyalty accounts keyed with the customer id first, so przygotujKontoKontrLoj gets a customer's
   * accounts as a sub-map. Zmiana is restamped on later passes, while ZmianaStanu keeps the
   * database value.
   */
  private SqlRawDataMap kontoLoj; // (KontrId, KontoId)
  /**
   * Zasob rows whose Id is a changed customer. The Typ text from its second character holds
   * another customer id that przygotujKontrahenta treats as that customer's payer.
   */
  private SqlRawDataMap zasob; // (Id)
  /**
   * Both link maps are filled from the same PowKontLoj rows, one keyed by each side of the link.
   * HashMap.put makes a later row with the same key replace the earlier value.
   */
  private HashMap<Integer, Integer> powKontoLojWgStareKontoId; // (StareKontoId) -> (NoweKontoId)
  /**
   * Read when building MatkiKonta in przygotujKontoLoj. Its size is also the logged link count.
   */
  private HashMap<Integer, Integer> powKontoLojWgNoweKontoId; // (NoweKontoId) -> (StareKontoId)
  /**
   * Persons per customer. Their Nazwisko values are joined with ";" into CarDriverNames.
   */
  private SqlRawDataMap osoba; // (KontrId, Nazwisko)
  /**
   * Shop rows loaded for SklepId values equal to changed KontrId values, and later looked up with
   * the customer key.
   */
  private SqlRawDataMap sklep; // (SklepId)

  private IEventJournal locLog;
  /**
   * Connection object of the loader. Only run and the three lad methods use it: connected at the
   * start of each pass and closed in run's finally.
   */
  private TPcm72Db locDb;

  /**
   * Adds the SklepFlagi change test to the product query in ladujTowary. Read-time shop pricing
   * uses the flag in the read parameters instead.
   */
  private boolean locCenyWgSklepow; // Srodowisko obsluguje rozne ceny dla roznych sklepow
  /**
   * Set to 1900-01-01 when run starts. Afterwards it holds the server time read just before the
   * last successful pass. Only run reads and writes it.
   */
  private IDateTime locOstCzas; // Czas ostatniej aktualizacji bufora
  /**
   * Created in the constructor and shared by the loader thread and every reader thread. Its
   * methods are synchronized on the semaphore object.
   */
  private TSemaforOdczytow semafor = null; // Blokada odczytu w trakcie ladowania
  /**
   * Overwritten from the parameters in the constructor. run multiplies it by 1000 to compare it
   * with System.currentTimeMillis differences.
   */
  private long locLoopInterval = 600; // Co ile sekund ma nastepowac powtorne wczytanie danych
  /**
   * Read and written only through the synchronized finish and shouldEnd, so a change made by
   * another thread is seen by the loader loop.
   */
  private boolean locShouldEnd = false;

  /**
   * Asks run to stop. The loop checks the flag between iterations, so a load in progress finishes
   * first.
   */
  public synchronized void finish() {
    locShouldEnd = true;
  }

  public synchronized boolean shouldEnd() {
    return locShouldEnd;
  }

  /**
   * Registers one reader, or waits for a running load to finish. After a refusal it retries 40
   * times at 300 ms intervals, about 12 s in all, then throws. A normal return leaves the reader
   * count raised, so every caller places this call before its try and calls semafor.koniecOdczytu
   * in the finally.
   */
  private void sprawdzSemaforOdczytu() throws Exception {
    if (!semafor.startOdczytu()) {
      boolean wGotowosci = false;
      for (int i = 0; i < 40; i++) {
        Thread.sleep(300);
        if (semafor.startOdczytu()) {
          wGotowosci = true;
          break;
        }
      }
      if (!wGotowosci) {
        throw new Exception("Trwa ladowanie danych");
      }
    }
  }

  /**
   * Copies the settings from the data source parameters and builds a separate TPcm72Db whose label
   * names the update thread. run calls connect on it at each pass.
   */
  TPcm72DbxCustomerProductBuffer(TPcm72DbxDataSource.TPcm72DbxDataSourceParams aParams) {
    locLog = aParams.log;
    locDb = new TPcm72Db(aParams.drivers, aParams.userName, aParams.connectString,
    		aParams.serialNo, locLog, "CustomerProductBuffer - Update Thread");
    locCenyWgSklepow = aParams.independentPricesForShops;
    // Created here because ladujAsort adds to it without a null check, unlike the SqlRawDataMap
    // fields that the loaders create on first use.
    mapaPrzydzialAs = new HashSet<>();
    semafor = new TSemaforOdczytow();
    locLoopInterval = aParams.locLoopInterval;
  }

  /**
   * Loader loop. Whenever the interval has passed, it takes the semaphore for loading, connects,
   * records the server time, loads assortments, products and customers, then moves locOstCzas
   * forward. Between checks it sleeps 250 ms until finish is called. Errors are logged and delay
   * the next attempt by 10 s, and the finally releases the read block and closes the connection
   * after every attempt that took the semaphore.
   */
  @Override
  public void run() {
    // The first pass uses 1900-01-01. The loaders' year test therefore skips Zmiana restamping,
    // and their change conditions admit every row whose Zmiana is later than that date.
    try {
      // Pierwsze ladowanie wczytuje wszystkie dane
      locOstCzas = TDateTimeFactory.createDateTime(1900, 1, 1);
    } catch (EInvalidDateTimeException ex) {
      locLog.logEvent(Level.INFO, "TPcm72DbxCustomerProductBuffer - Blad: "+ex.getMessage());
    }

    // Czas ostatniego ladowania danych z macierzystej bazy danych
    long lastTryTime = 0;

    locLog.logEvent(Level.INFO, "TPcm72DbxCustomerProductBuffer - run() start");

    // Each iteration either starts a due load or only sleeps. A stop request is honoured between
    // iterations.
    while (!shouldEnd()) {

      try {

        // Czy minal okres oczekiwania na ponowne ladowanie danych (odstep podany w sekundach)
        if (System.currentTimeMillis() - lastTryTime - locLoopInterval * 1000 > 0) {

          // Timing example: with locLoopInterval 600 and lastTryTime T, the due test above passes
          // once now exceeds T + 600000 ms. A lastTryTime of 0 makes the first check pass at once.
          // A false result here means readers are still active, but the read block is already
          // raised, so new readers are refused while the old ones finish.
          if (!semafor.startLadowania()) { // Trwaja odczyty z bufora
            // If the load is more than 30 s overdue, this round is given up. Lifting the block
            // lets readers in again, and setting lastTryTime to now postpones the next attempt by
            // a full interval.
            if (System.currentTimeMillis() - lastTryTime - locLoopInterval * 1000 > 30000) {
              // Czekanie na rozpoczecie ladowania trwa zbyt dlugo - zwalniamy semafor
              lastTryTime = System.currentTimeMillis();
              semafor.koniecLadowania();
              locLog.logEvent(Level.SEVERE, "Przerwano czekanie na rozpoczecie ladowania danych");
            }
          } else {
            // Runs only with the read block raised and the reader count at zero.
            try {
              locLog.logEvent(Level.INFO, "TPcm72DbxCustomerProductBuffer - proba laczenia z baza");

              locDb.connect();
              if (!locDb.isConnectionValid()) {
                // A failed connection becomes an exception so the outer catch applies its 10 s
                // delay. Before any earlier outcome, lastTryTime is first set one interval back so
                // the delay counts from now. For example, with an interval of 600 s, lastTryTime
                // becomes now-600000, then +10000, and the retry comes about 10 s later.
                if (lastTryTime == 0) {
                  lastTryTime = System.currentTimeMillis() - (locLoopInterval * 1000);
                }
                throw new Exception("TPcm72DbxCustomerProductBuffer - brak polaczenia z baza");
              }
              locLog.logEvent(Level.INFO, "TPcm72DbxCustomerProductBuffer - jest polaczenie z baza");

              // Zapamietujemy czas serwera sprzed odczytu, by przy nastepnym odczycie
              // nie przegapic zmian zarejestrowanych w trakcie obecnego odczytu
              IDateTime dataAktOkresu = TSqlDbNamedFactory.readServerTime(locDb.getResource(), true);

              // Loaded in this order while the block is held. The product and customer loaders get
              // the start time of the previous successful pass, not dataAktOkresu.
              ladujAsort();
              ladujTowary(locOstCzas);
              ladujKontrahent(locOstCzas);
              // Reached only when all three loads succeed. A failure leaves locOstCzas unchanged,
              // so the next pass fetches the same changes again, while rows merged before the
              // failure stay in the maps.
              lastTryTime = System.currentTimeMillis();
              locOstCzas = dataAktOkresu;
            } finally {
              semafor.koniecLadowania();
              locDb.closeConnection(false);
              locLog.logEvent(Level.INFO, "TPcm72DbxCustomerProductBuffer - rozlaczenie z baza");
            }
          }
        }

        // Pause between checks. A stop request or a due load is noticed within about 250 ms after
        // the current step ends.
        Thread.sleep(250);

      } catch (Throwable ex) {
        // Po bledzie kolejna proba jest odsuwana o 10 sekund
        if (lastTryTime == 0) {
          // No attempt has completed yet, so the base is put one interval back, and the 10 s added
          // below then counts from now.
          lastTryTime = System.currentTimeMillis() - (locLoopInterval * 1000);
        }
        // Each failure adds 10 s. After a successful pass at T, retries fall at T+interval+10 s,
        // then +20 s, and so on, until a success sets lastTryTime to the current time.
        lastTryTime = lastTryTime + 10000;
        locLog.logEvent(Level.INFO, "TPcm72DbxCustomerProductBuffer - Blad: "+ex.getMessage(), ex);
      }
    }
    locLog.logEvent(Level.INFO, "TPcm72DbxCustomerProductBuffer - run() koniec");
  }

  /**
   * Reloads every Asort row on each pass, not only changed ones, with RodzicAsId taken from the
   * Zasob row of the given Tabela and Typ that has the same Id. It then adds every Przydzial row's
   * "KasaId:AsId" key to mapaPrzydzialAs. The resource is released in finally, and any error is
   * rethrown as Exception with the original as cause.
   */
  private void ladujAsort() throws Exception {
    ISqlDbResource rez = null;
    try {
      int wczytano = 0;
      rez = locDb.getResource();

      // The scalar subquery yields null when no matching Zasob row exists; przygotujAsort turns
      // that null into an empty parent id.
      String sql = "select A.*"+
          ", (select Sciezka from Zasob where Tabela = :dTabela and Typ = :dTyp and Id = A.AsId) as RodzicAsId"+
          " from Asort A";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTabela", 1052));
      params.add(TSqlDbNamedFactory.createParam("dTyp", "TREE_PARENT"));

      RawDataClosableIterator iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql, params, false);
      int[] indeksy = null;
      // First pass: the map is built from this result's columns with AsId as the key, and addRow
      // gets a null plan. Later passes get a plan from prepareMixPlan for the new column map and
      // pass it to addRow. Every map in the loaders follows this pattern.
      if (mapaAsort == null) {
        mapaAsort = new SqlRawDataMap(iter.getColumnMap(), new String[] {"AsId"});
      } else {
        indeksy = mapaAsort.prepareMixPlan(iter.getColumnMap());
      }
      while (iter.next()) {
        mapaAsort.addRow(indeksy, iter.getCurrentValue());
        wczytano++;
      }
      iter.close();

      // Wczytujemy przydzialy asortymentow tez do mapy
      String sqlPrzydzial = "select * from Przydzial";
      // Rows come back as UDR structures and are read through Pcm72Przydzial. The HashSet ignores
      // a key that is already present.
      UdrClosableIterator iterPrzydzial = TSqlDbNamedFactory.readIteratorWithRowConv(rez, sqlPrzydzial,
          TSqlDbNamedFactory.createEmptyParamList(), null, false);
      while (iterPrzydzial.next()) {
        Pcm72Przydzial przydzial = new Pcm72Przydzial(iterPrzydzial.getCurrentValue());
        String key = Integer.toString(przydzial.getKasaId().intValue())+":"+Integer.toString(przydzial.getAsId().intValue());
        mapaPrzydzialAs.add(key);
      }
      iterPrzydzial.close();

      // wczytano counts rows fetched in this pass, and jest is the map size after merging.
      locLog.logEvent(Level.INFO, "Asort      wczytano="+wczytano+" jest="+mapaAsort.getSize());
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (rez != null) {
        rez.release();
      }
    }
  }

  /**
   * Builds one assortment structure from mapaAsort: name, flags parsed from markers in the name,
   * parent id, the two hiding fields, and whether the assortment is allocated to kasaId. The
   * allocation lookup runs only when sprawdzPrzydzial is true; otherwise CzyPrzydzial is true.
   * Errors are rethrown as a plain Exception with the cause attached.
   */
  private UdrStruct przygotujAsort(Integer aAsId, int kasaId, boolean sprawdzPrzydzial) throws Exception {
    TBasicUdrStruct wsrTowAsort = new TBasicUdrStruct();
    try {
      String kluczAsort = SqlRawDataMap.utworzKluczInt(new Integer[] {aAsId});

      wsrTowAsort.addIntegerValue("AsId", aAsId);
      String nazwAs = mapaAsort.getFieldStringValue(kluczAsort, "Nazwa");
      wsrTowAsort.addStringValue("Nazwa", nazwAs);

      // Analizujemy nazwe asortymentu szukajac parametrow:
      // * @WR - wymagana waga
      // * @QR - wymagana ilosc
      // * @AR - wymagany wiek klienta
      // * @SNR - wymagany numer seryjny
      boolean wagaWymagana = false;
      boolean iloscWymagana = false;
      int wiekKlienta = 0;
      boolean wymaganyNrSeryjny = false;
      // A null or empty name leaves every flag false and the age at 0.
      if ((nazwAs != null) && (nazwAs.length() > 0)) {
        // Wymagana waga
        wagaWymagana = nazwAs.contains("@WR");

        // Wymagana ilosc
        iloscWymagana = nazwAs.contains("@QR");

        // Wymagany wiek
        if (nazwAs.contains("@AR")) {
          // The age is the two characters right after the first @AR. "Beer @AR18 x" splits into
          // "Beer " and "18 x" and gives 18. "@AR1" is too short and "@ARxx" fails to parse; both
          // leave 0.
          String[] split = nazwAs.split("@AR");
          if ((split != null) && (split.length > 1) && (split[1].length() >= 2)) {
            String wiek = split[1].substring(0, 2);
            try {
              wiekKlienta = Integer.parseInt(wiek);
            } catch (NumberFormatException ex1) { /**/ }
          }
        }

        wymaganyNrSeryjny = nazwAs.contains("@SNR");
      }

      wsrTowAsort.addBooleanValue("WagaWym", wagaWymagana);
      wsrTowAsort.addBooleanValue("IloscWym", iloscWymagana);
      wsrTowAsort.addIntegerValue("Wiek", wiekKlienta);
      wsrTowAsort.addBooleanValue("SerialNumberRequired", wymaganyNrSeryjny);

      // Pusty identyfikator rodzica oznacza asortyment najwyzszego poziomu hierarchii
      String idRodzica = "";
      // The object check comes first, so a null parent is sent as the empty string.
      if (mapaAsort.getFieldObjectValue(kluczAsort, "RodzicAsId") != null) {
        idRodzica = mapaAsort.getFieldStringValue(kluczAsort, "RodzicAsId");
      }
      wsrTowAsort.addStringValue("RodzicAsId", idRodzica);

      wsrTowAsort.addIntegerValue("UkrytyNaPanelach", mapaAsort.getFieldIntegerValue(kluczAsort, "UkrytyNaPanelach"));
      wsrTowAsort.addIntegerValue("UkrytyNaBonowniku", mapaAsort.getFieldIntegerValue(kluczAsort, "UkrytyNaBonowniku"));

      boolean czyPrzydzial = true;
      if (sprawdzPrzydzial) {
        // Example: kasaId 3 and AsId 12 look up "3:12". A missing key sends CzyPrzydzial false.
        String key = Integer.toString(kasaId)+":"+Integer.toString(aAsId.intValue());
        if (!mapaPrzydzialAs.contains(key)) {
          czyPrzydzial = false;
        }
      }
      wsrTowAsort.addBooleanValue("CzyPrzydzial", czyPrzydzial);
    } catch (Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    }
    return wsrTowAsort;
  }

  /**
   * Returns one structure per assortment, in the order of mapaAsort's key iterator, as a closable
   * iterator over a list built in full while the read slot is held. It waits for a running load
   * the same way as sprawdzSemaforOdczytu, at most 40 tries 300 ms apart, and releases the slot in
   * finally.
   */
  public UdrClosableIterator odczytajAsort(int kasaId, boolean sprawdzPrzydzial) throws Exception {
    ArrayList<UdrStruct> lista = new ArrayList<>();

    // The slot is taken before the try, so koniecOdczytu runs only after a successful
    // startOdczytu.
    if (!semafor.startOdczytu()) {
      boolean wGotowosci = false;
      for (int i = 0; i < 40; i++) {
        Thread.sleep(300);
        if (semafor.startOdczytu()) {
          wGotowosci = true;
          break;
        }
      }
      if (!wGotowosci) {
        throw new Exception("Trwa ladowanie danych");
      }
    }

    try {
      for (Iterator<String> iter = mapaAsort.getKeyIterator(); iter.hasNext();) {
        // Single-integer keys are parsed back into the AsId with Integer.parseInt.
        lista.add(przygotujAsort(Integer.valueOf(Integer.parseInt(iter.next())), kasaId, sprawdzPrzydzial));
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }
    // The iterator is built after the slot is released, so it walks only the finished list and not
    // the shared maps.
    return UdrFactory.udrStructArrayList2ClosableIterator(lista);
  }

  /**
   * Fetches products changed after aOstCzas, together with their codes, stock, notes, shop flags,
   * country rows, category values and links, one query per table, and merges each result into its
   * map. Every child query selects by the same TowId subquery, so all child rows of a changed
   * product are fetched again in that pass. The time taken and the per-table counts are logged;
   * errors are rethrown with their cause, and the resource is released in finally.
   */
  private void ladujTowary(IDateTime aOstCzas) throws Exception {
    ISqlDbResource rez = null;
    try {
      ITimeMeasure pomiar = TDateTimeFactory.createTimeMeasure();
      pomiar.start();

      rez = locDb.getResource();

      IDateTime dataSerwera = null;
      // The 1900 start time of the first pass fails this test, so only later passes read the
      // server time used to restamp Zmiana below.
      if (aOstCzas.getYear() >= 2000) {
        dataSerwera = TSqlDbNamedFactory.readServerTime(rez, false);
      }

      String warunek = "t.Zmiana > :dZmiana";
      // With shop pricing on, a product also counts as changed when one of its SklepFlagi rows
      // changed, so a shop price change refetches the product and all its child rows.
      if (locCenyWgSklepow) {
        warunek = " (t.Zmiana > :dZmiana or exists"+
            " (select 1 from SklepFlagi sf where t.TowId = sf.TowId and sf.Zmiana>:dZmiana1)) ";
      }
      String warunekTowId = "select TowId from Towar t where "+warunek;
      String sql = "select * from Towar t where "+warunek+" order by t.TowId";
      String sql2 = "select * from KodDod kd where kd.TowId in ("+warunekTowId+") order by kd.TowId";
      String sql3 = "select * from Istw i where i.TowId in ("+warunekTowId+") order by i.TowId";
      String sql4 = "select * from Notatki n where n.TowId in ("+warunekTowId+") order by n.TowId";
      String sql5 = "select * from SklepFlagi sf where sf.TowId in ("+warunekTowId+") order by sf.TowId";
      String sql6 = "select * from TowKraj tk where tk.TowId in ("+warunekTowId+") order by tk.TowId";
      String sql7 = "select * from TowWartosc tw where tw.TowId in ("+warunekTowId+") order by tw.TowId";
      String sql8 = "select * from Powiazanie p where p.TowId in ("+warunekTowId+") order by p.TowId";

      // dZmiana1 appears only in the shop variant of the condition; both parameters carry the same
      // time.
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dZmiana", aOstCzas));
      params.add(TSqlDbNamedFactory.createParam("dZmiana1", aOstCzas));
      int[] indeksy;
      RawDataClosableIterator iter;

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql, params, false);

      indeksy = null;

      UdrRowConverter.UdrColumnMap columnMap = iter.getColumnMap();
      if (towary == null) {
        towary = new SqlRawDataMap(columnMap, new String[] {"TowId"});
      } else {
        indeksy = towary.prepareMixPlan(columnMap);
      }
      int wczytanoTowar = 0;
      while (iter.next()) { // Kolumny "Zmiana" uzywamy przy wyborze zmienionych towarow
        Object[] current = iter.getCurrentValue();
        // Przy kolejnych ladowaniach zmiane oznaczamy czasem serwera
        if (dataSerwera != null) {
          // Later passes replace Zmiana in the fetched row with the server time read at the start
          // of this method. Readers comparing Zmiana with their own last-read time therefore treat
          // each product fetched in this pass as changed now, whatever its database time.
          SqlRawDataMap.setFieldDateValue(columnMap, current, "Zmiana", dataSerwera.getTime());
        }
        towary.addRow(indeksy, current);
        wczytanoTowar++;
      }
      iter.close();

      // The same parameter list is passed to every child query, whose subquery repeats the product
      // condition and its named parameters.
      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql2, params, false);
      indeksy = null;
      if (kodDod == null) {
        kodDod = new SqlRawDataMap(iter.getColumnMap(), new String[] {"TowId", "Kolejnosc"});
      } else {
        indeksy = kodDod.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoKodDod = 0;
      while (iter.next()) {
        kodDod.addRow(indeksy, iter.getCurrentValue());
        wczytanoKodDod++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql3, params, false);
      indeksy = null;
      if (istw == null) {
        istw = new SqlRawDataMap(iter.getColumnMap(), new String[] {"TowId", "MagId"});
      } else {
        indeksy = istw.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoIstw = 0;
      while (iter.next()) {
        istw.addRow(indeksy, iter.getCurrentValue());
        wczytanoIstw++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql4, params, false);
      indeksy = null;
      if (notatki == null) {
        notatki = new SqlRawDataMap(iter.getColumnMap(), new String[] {"TowId", "Kolejnosc"});
      } else {
        indeksy = notatki.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoNotatki = 0;
      while (iter.next()) {
        notatki.addRow(indeksy, iter.getCurrentValue());
        wczytanoNotatki++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql5, params, false);
      indeksy = null;

      UdrRowConverter.UdrColumnMap kolumny5 = iter.getColumnMap();
      // SklepFlagi is keyed shop first, so odczytajTowary and przygotujTowar look a row up as
      // (sklepid, TowId).
      if (sklepFlagi == null) {
        sklepFlagi = new SqlRawDataMap(kolumny5, new String[] {"SklepId", "TowId"});
      }
      else {
        indeksy = sklepFlagi.prepareMixPlan(kolumny5);
      }
      int wczytanoSklepFlagi = 0;
      while (iter.next()) {
        Object[] obiekty5 = iter.getCurrentValue();
        if (dataSerwera != null) {
          // SklepFlagi and TowKraj rows are restamped like products because odczytajTowary tests
          // their Zmiana directly. The other child maps are not tested by time.
          SqlRawDataMap.setFieldDateValue(kolumny5, obiekty5, "Zmiana", dataSerwera.getTime());
        }
        sklepFlagi.addRow(indeksy, obiekty5);
        wczytanoSklepFlagi++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql6, params, false);
      indeksy = null;

      UdrRowConverter.UdrColumnMap kolumnyKodTow = iter.getColumnMap();
      if (towKraj == null) {
        towKraj = new SqlRawDataMap(kolumnyKodTow, new String[] {"TowId", "KrajId"});
      } else {
        indeksy = towKraj.prepareMixPlan(kolumnyKodTow);
      }
      int wczytanoTowKraj = 0;
      while (iter.next()) {
        Object[] obiektyKod = iter.getCurrentValue();
        if (dataSerwera != null) {
          SqlRawDataMap.setFieldDateValue(kolumnyKodTow, obiektyKod, "Zmiana", dataSerwera.getTime());
        }
        towKraj.addRow(indeksy, obiektyKod);
        wczytanoTowKraj++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql7, params, false);
      indeksy = null;
      if (towWartosc == null) {
        towWartosc = new SqlRawDataMap(iter.getColumnMap(), new String[] {"TowId", "ParId"});
      } else {
        indeksy = towWartosc.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoTowWartosc = 0;
      while (iter.next()) {
        towWartosc.addRow(indeksy, iter.getCurrentValue());
        wczytanoTowWartosc++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql8, params, false);
      indeksy = null;
      if (powiazanie == null) {
        powiazanie = new SqlRawDataMap(iter.getColumnMap(), new String[] {"TowId"});
      } else {
        indeksy = powiazanie.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoPowiazanie= 0;
      while (iter.next()) {
        powiazanie.addRow(indeksy, iter.getCurrentValue());
        wczytanoPowiazanie++;
      }
      iter.close();

      pomiar.stop();
      // The duration is logged as minutes, seconds and milliseconds. The lines below compare the
      // rows fetched now with each map's size after merging.
      locLog.logEvent(Level.INFO, "CustomerProductBuffer - czas="+pomiar.getMinutesCount()+":"+pomiar.getSecondsCount()+":"+pomiar.getMilisecCount());
      locLog.logEvent(Level.INFO, "Towar      wczytano="+wczytanoTowar+" jest="+towary.getSize());
      locLog.logEvent(Level.INFO, "KodDod     wczytano="+wczytanoKodDod+" jest="+kodDod.getSize());
      locLog.logEvent(Level.INFO, "Istw       wczytano="+wczytanoIstw+" jest="+istw.getSize());
      locLog.logEvent(Level.INFO, "Notatki    wczytano="+wczytanoNotatki+" jest="+notatki.getSize());
      locLog.logEvent(Level.INFO, "SklepFlagi wczytano="+wczytanoSklepFlagi+" jest="+sklepFlagi.getSize());
      locLog.logEvent(Level.INFO, "TowKraj    wczytano="+wczytanoTowKraj+" jest="+towKraj.getSize());
      locLog.logEvent(Level.INFO, "TowWartosc wczytano="+wczytanoTowWartosc+" jest="+towWartosc.getSize());
      locLog.logEvent(Level.INFO, "Powiazanie wczytano="+wczytanoPowiazanie+" jest="+powiazanie.getSize());

    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (rez != null) {
        rez.release();
      }
    }
  }


  /**
   * Returns up to 500 products changed after aOstCzas with TowId above minTowId, in ascending
   * TowId order, each built by przygotujTowar with the read parameters. Because of the sort and
   * cap, a caller can page through a large change set by passing the highest TowId it received as
   * minTowId. The time test is strict, and shop and country rows are consulted only when the
   * product's own Zmiana is not newer.
   */
  public UdrTable odczytajTowary(IDateTime aOstCzas, int minTowId, TPcm72DbxDataSource.TPcm72DbxOdczytTowarowParams paramsOdczytTow) throws Exception {
    TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    sprawdzSemaforOdczytu();

    try {

      ArrayList<Integer> alTowIds = new ArrayList<>();
      for (Iterator<String> iter = towary.getKeyIterator(); iter.hasNext();) {
        String kluczTow = iter.next();
        int towId = Integer.parseInt(kluczTow);

        boolean zmieniony = false;

        // Sprawdzamy, czy towar zmienil sie po czasie aOstCzas
        if (towary.getFieldDateValue(kluczTow, "Zmiana").after(aOstCzas.getTime())) {
          zmieniony = true;
        } else {

          // Sprawdzamy, czy zmienila sie cena towaru w sklepie, ktorego dotyczy odczyt
          if (paramsOdczytTow.independentPricesForShops && paramsOdczytTow.sklepid.intValue() > 0) {
            // The shop test applies only when the read enables shop pricing and sklepid is
            // positive. A missing SklepFlagi row gives null, which does not count as a change.
            Date dataZmSklep = sklepFlagi.getFieldDateValue(SqlRawDataMap.utworzKluczInt(new Integer[] {paramsOdczytTow.sklepid, towId}), "Zmiana");
            if ((dataZmSklep != null) &&
                (dataZmSklep.after(aOstCzas.getTime()))) {
              zmieniony = true;
            }
          }
          // sprawdzamy czy towar jest zmieniony dla danego kraju
          if (!zmieniony && (paramsOdczytTow.krajId > 0)) {
            // A product can become changed through its row for the given krajId alone. For
            // example, with aOstCzas 10:00, product Zmiana 09:00 and TowKraj Zmiana 10:05 for
            // krajId 4, it is changed for country 4 only.
            Date dataZmKraj = towKraj.getFieldDateValue(SqlRawDataMap.utworzKluczInt(new Integer[] {towId, paramsOdczytTow.krajId}),
                            "Zmiana");
            if ((dataZmKraj != null) && (dataZmKraj.after(aOstCzas.getTime()))) {
              zmieniony = true;
            }
          }
        }

        if (zmieniony && (towId > minTowId)) {
          alTowIds.add(towId);
        }
      }

      // Map order is not relied on. The ids are sorted so the 500 cap keeps the lowest ids above
      // minTowId.
      Collections.sort(alTowIds, new TowarIdCmp());

      // At most 500 structures per call; the remaining ids wait for the next call with a higher
      // minTowId.
      for (int i = 0; (i < alTowIds.size()) && (i < 500); i++) {
        udrTable.addElement(przygotujTowar(alTowIds.get(i), paramsOdczytTow));
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }
    return udrTable;
  }


  /**
   * Returns full structures for every product whose AsId equals asId, sorted by TowId, with no
   * change test and no 500 cap.
   */
  public UdrStruct[] odczytajTowaryWgAsort(int asId, TPcm72DbxDataSource.TPcm72DbxOdczytTowarowParams paramsTow) throws Exception {
    UdrStruct[] res = new UdrStruct[0];

    sprawdzSemaforOdczytu();

    try {

      ArrayList<Integer> alTowIds = new ArrayList<>();
      for (Iterator<String> iter = towary.getKeyIterator(); iter.hasNext();) {
        String kluczTow = iter.next();
        int towId = Integer.parseInt(kluczTow);

        boolean zmieniony = false;

        if (towary.getFieldIntegerValue(kluczTow, "AsId").intValue() == asId) {
          zmieniony = true;
        }

        if (zmieniony) {
          alTowIds.add(towId);
        }
      }

      Collections.sort(alTowIds, new TowarIdCmp());

      res = new UdrStruct[alTowIds.size()];

      for (int i = 0; i < alTowIds.size(); i++) {
        res[i] = przygotujTowar(alTowIds.get(i), paramsTow);
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }

    return res;
  }

  /**
   * Same selection and order as odczytajTowaryWgAsort, but each result carries only TowId, so
   * przygotujTowar is not called.
   */
  public UdrStruct[] odczytajTowIdWgAsort(int asId, TPcm72DbxDataSource.TPcm72DbxOdczytTowarowParams paramsTow) throws Exception {
    UdrStruct[] res = new UdrStruct[0];

    sprawdzSemaforOdczytu();

    try {

      ArrayList<Integer> alTowIds = new ArrayList<>();
      for (Iterator<String> iter = towary.getKeyIterator(); iter.hasNext();) {
        String kluczTow = iter.next();
        int towId = Integer.parseInt(kluczTow);

        if (towary.getFieldIntegerValue(kluczTow, "AsId").intValue() == asId) {
          alTowIds.add(towId);
        }
      }

      Collections.sort(alTowIds, new TowarIdCmp());

      res = new UdrStruct[alTowIds.size()];

      for (int i = 0; i < alTowIds.size(); i++) {
        TBasicUdrStruct towar = new TBasicUdrStruct();
        towar.addIntegerValue("TowId", alTowIds.get(i));
        res[i] = towar;
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }

    return res;
  }

  /**
   * Builds the full product structure for one TowId from towary and the child maps, applying the
   * read parameters: price overrides, stock for magId and centrMagId, activity rules, assortment
   * allocation and country data. Several price and flag fields are added more than once, so the
   * order of the blocks decides which source is added last. The first failure is rethrown as
   * Exception and ends the calling read.
   */
  private UdrStruct przygotujTowar(Integer aTowId, TPcm72DbxDataSource.TPcm72DbxOdczytTowarowParams aParamsOdczytuTowarow) throws Exception {
    TBasicUdrStruct udrTow = new TBasicUdrStruct();
    try {

      String kluczTow = SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId});

      udrTow.addIntegerValue("TowId", aTowId);
      udrTow.addIntegerValue("AsId", towary.getFieldIntegerValue(kluczTow, "AsId"));
      udrTow.addIntegerValue("JMId", towary.getFieldIntegerValue(kluczTow, "JMId"));

      udrTow.addStringValue("Nazwa", towary.getFieldStringValue(kluczTow, "Nazwa"));

      udrTow.addStringValue("Skrot", towary.getFieldStringValue(kluczTow, "Skrot"));
      udrTow.addStringValue("Kod", towary.getFieldStringValue(kluczTow, "Kod"));

      udrTow.addIntegerValue("TypTowaru", towary.getFieldIntegerValue(kluczTow, "TypTowaru"));

      udrTow.addStringValue("Indeks1", towary.getFieldStringValue(kluczTow, "Indeks1"));
      udrTow.addStringValue("Indeks2", towary.getFieldStringValue(kluczTow, "Indeks2"));

      udrTow.addBigDecimalValue("CenaDet", towary.getFieldBigDecimalValue(kluczTow, "CenaDet"));
      udrTow.addBigDecimalValue("CenaHurt", towary.getFieldBigDecimalValue(kluczTow, "CenaHurt"));
      udrTow.addBigDecimalValue("CenaNoc", towary.getFieldBigDecimalValue(kluczTow, "CenaNoc"));
      udrTow.addBigDecimalValue("CenaDod", towary.getFieldBigDecimalValue(kluczTow, "CenaDod"));
      udrTow.addIntegerValue("CenaOtwarta", towary.getFieldIntegerValue(kluczTow, "CenaOtwarta"));

      udrTow.addIntegerValue("Stawka", towary.getFieldIntegerValue(kluczTow, "Stawka"));

      // Notatki towaru
      SqlRawDataMap notatki2 = notatki.getSubMap(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId}),
          SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId+1}));
      // The old-price note is used only when it splits into exactly six parts. String.split drops
      // trailing empty parts, so "a;b;1;2;3;" yields five parts and is ignored. A parse error
      // midway keeps the prices added before it.
      if (aParamsOdczytuTowarow.checkPricePlan) {
        String zawartStaryCen = notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
          aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc()}), "Tekst");
        if (zawartStaryCen != null) {
          // Notatka ma 6 pol rozdzielonych srednikami, ceny Det, Hurt, Noc i Dod sa w polach 2..5
          String[] zawPlanuCenyDzielna = zawartStaryCen.split(";");
          if (zawPlanuCenyDzielna.length == 6) {
            try {
              udrTow.addBigDecimalValue("CenaDet", TNumbersFactory.createNumber(zawPlanuCenyDzielna[2]).asBigDecimal());
              udrTow.addBigDecimalValue("CenaHurt", TNumbersFactory.createNumber(zawPlanuCenyDzielna[3]).asBigDecimal());
              udrTow.addBigDecimalValue("CenaNoc", TNumbersFactory.createNumber(zawPlanuCenyDzielna[4]).asBigDecimal());
              udrTow.addBigDecimalValue("CenaDod", TNumbersFactory.createNumber(zawPlanuCenyDzielna[5]).asBigDecimal());
            } catch (Throwable ex) {
              // Niepoprawny zapis cen w notatce - pomijamy
            }
          }
        }
      }

      // Przepisujemy ceny ze sklepu jesli aplikacja jest skonfigurowana
      // dla obslugi cen zaleznych od sklepu
      if (aParamsOdczytuTowarow.independentPricesForShops && aParamsOdczytuTowarow.sklepid.intValue() > 0) {
        // Shop prices come next. Only the values that are non-null in the SklepFlagi row for
        // (sklepid, TowId) are added; each lookup rebuilds the same key.
        BigDecimal dcenaDet = sklepFlagi.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aParamsOdczytuTowarow.sklepid, aTowId}),
            "NarzCenaDet");
        if (dcenaDet != null) {
          udrTow.addBigDecimalValue("CenaDet", dcenaDet);
        }
        BigDecimal dcenaHurt = sklepFlagi.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aParamsOdczytuTowarow.sklepid, aTowId}),
            "NarzCenaHurt");
        if (dcenaHurt != null) {
          udrTow.addBigDecimalValue("CenaHurt", dcenaHurt);
        }
        BigDecimal dcenaNoc = sklepFlagi.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aParamsOdczytuTowarow.sklepid, aTowId}),
            "NarzCenaNoc");
        if (dcenaNoc != null) {
          udrTow.addBigDecimalValue("CenaNoc", dcenaNoc);
        }
        BigDecimal dcenaDod = sklepFlagi.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aParamsOdczytuTowarow.sklepid, aTowId}),
            "NarzCenaDod");
        if (dcenaDod != null) {
          udrTow.addBigDecimalValue("CenaDod", dcenaDod);
        }
        Integer dcenaOt = sklepFlagi.getFieldIntegerValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aParamsOdczytuTowarow.sklepid, aTowId}),
            "NarzCenaOtwarta");
        if (dcenaOt != null) {
          udrTow.addIntegerValue("CenaOtwarta", dcenaOt);
        }
      }
      // przepisujemy ceny i stawke dla kraju
      if (aParamsOdczytuTowarow.krajId > 0) {
        // Country prices and Stawka are added last. When a shop row and a country row both hold
        // CenaDet, the country value is the one added last.
        BigDecimal dcenaDet = towKraj.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId, aParamsOdczytuTowarow.krajId}),
            "CenaDet");
        if (dcenaDet != null) {
          udrTow.addBigDecimalValue("CenaDet", dcenaDet);
        }
        BigDecimal dcenaHurt = towKraj.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId, aParamsOdczytuTowarow.krajId}),
            "CenaHurt");
        if (dcenaHurt != null) {
          udrTow.addBigDecimalValue("CenaHurt", dcenaHurt);
        }
        BigDecimal dcenaNoc = towKraj.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId, aParamsOdczytuTowarow.krajId}),
            "CenaNoc");
        if (dcenaNoc != null) {
          udrTow.addBigDecimalValue("CenaNoc", dcenaNoc);
        }
        BigDecimal dcenaDod = towKraj.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId, aParamsOdczytuTowarow.krajId}),
            "CenaDod");
        if (dcenaDod != null) {
          udrTow.addBigDecimalValue("CenaDod", dcenaDod);
        }
        Integer stawkaKrajowa = towKraj.getFieldIntegerValue(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId, aParamsOdczytuTowarow.krajId}),
            "Stawka");
        if (stawkaKrajowa != null) {
          udrTow.addIntegerValue("Stawka", stawkaKrajowa);
        }
      } // koniec przepisywania cen dla kraju


      udrTow.addIntegerValue("PoziomCen", towary.getFieldIntegerValue(kluczTow, "PoziomCen"));

      Integer prefPlu = towary.getFieldIntegerValue(kluczTow, "PrefPlu");
      udrTow.addIntegerValue("PrefPlu", prefPlu);

      // The value from the product row can still be forced to 0 by the CKU rule and the note rule
      // below.
      int aktywny = towary.getFieldIntegerValue(kluczTow, "Aktywny");

      // Jesli sterowanie wymusza, to aktywne sa tylko towary z niepustym CKU
      if (aParamsOdczytuTowarow.wysylacTylkoTowaryZCKU) {
        String cku = "";
        // A null CKU counts as blank, as does one made only of spaces.
        if (towary.getFieldObjectValue(kluczTow, "CKU") != null) {
          cku = towary.getFieldStringValue(kluczTow, "CKU");
        }
        if (cku.trim().length() == 0) {
          aktywny = 0;
        }
      }

      if ((aktywny == 1) && (aParamsOdczytuTowarow.emperiaSupport)) { // Obsluga Emperii
        try {
          // Towar, ktorego notatka Emperii zaczyna sie od Z, jest aktywny tylko
          // przy dodatnim stanie magazynowym
          String Grupa = notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
            aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotEmperia.getWartosc()}), "Tekst");
          // For an Emperia group starting with 'Z', the product is active only when stock in magId
          // is above zero; a missing note leaves the product active, and a missing stock row makes
          // the read throw.
          if ((Grupa != null) && (Grupa.length() > 0) && (Grupa.charAt(0) == 'Z')) {
            BigDecimal dStan = istw.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
              aTowId, Integer.valueOf(aParamsOdczytuTowarow.magId)}), "StanMag");
            aktywny = (dStan.compareTo(BigDecimal.ZERO) > 0) ? 1 : 0;
          }
        } catch (ESqlDbException e) {
          throw new UdrException(e.getMessage(), e);
        }
      }
      udrTow.addIntegerValue("Aktywny", aktywny);
      udrTow.addIntegerValue("Akcyzowy", towary.getFieldIntegerValue(kluczTow, "Akcyzowy"));

      udrTow.addDateValue("Zmiana", towary.getFieldDateValue(kluczTow, "Zmiana"));

      // Odczytywanie kodow dodatkowych towaru
      TBaseUdrTable kodyDodTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      SqlRawDataMap kodyDodPar = kodDod.getSubMap(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId}),
          SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId+1}));
      for (Iterator<String> iter = kodyDodPar.getKeyIterator(); iter.hasNext();) {
        String kluczKodDod = iter.next();

        // Rows missing any of the four values are skipped rather than sent with nulls.
        if ((kodyDodPar.getFieldStringValue(kluczKodDod, "Kod") != null)
            && (kodyDodPar.getFieldStringValue(kluczKodDod, "Skrot") != null)
            && (kodyDodPar.getFieldIntegerValue(kluczKodDod, "PoziomCen") != null)
            && (kodyDodPar.getFieldBigDecimalValue(kluczKodDod, "IleWKodzie") != null)) {
          TBasicUdrStruct parKodDod = new TBasicUdrStruct();
          parKodDod.addStringValue("kod", kodyDodPar.getFieldStringValue(kluczKodDod, "Kod"));
          parKodDod.addStringValue("skrot", kodyDodPar.getFieldStringValue(kluczKodDod, "Skrot"));
          parKodDod.addIntegerValue("poziomcen", kodyDodPar.getFieldIntegerValue(kluczKodDod, "PoziomCen"));
          parKodDod.addBigDecimalValue("IleWKodzie", kodyDodPar.getFieldBigDecimalValue(kluczKodDod, "IleWKodzie"));

          kodyDodTable.addElement(parKodDod);
        }
      }
      udrTow.addTableValue("KodyDod", kodyDodTable);

      // Parametry zakodowane w opisie 4 towaru i w nazwie asortymentu:
      // * @WR - wymagana waga
      // * @QR - wymagana ilosc
      // * @VVR - wymagana weryfikacja wizualna
      // * @AR - wymagany wiek klienta
      // * @SNR - wymagany numer seryjny
      // * kod UTA
      boolean wagaWymagana = false;
      boolean iloscWymagana = false;
      boolean kontrolaWizualna = false;
      int wiekKlienta = 0;
      String utaKod = "";
      boolean wymaganyNrSeryjny = false;

      // Sprawdzamy parametry w opisie 4 towaru
      String opis4 = towary.getFieldStringValue(kluczTow, "Opis4");
      // Markers are plain substring tests, so "@WR" anywhere in Opis4 sets the flag. The age uses
      // the two characters after the first "@AR", as in przygotujAsort.
      if ((opis4 != null) && (opis4.length() > 0)) {
        // Wymagana waga
        wagaWymagana = opis4.contains("@WR");

        // Wymagana ilosc
        iloscWymagana = opis4.contains("@QR");

        // Wymagana weryfikacja wizualna
        kontrolaWizualna = opis4.contains("@VVR");

        // Wymagany wiek
        if (opis4.contains("@AR")) {
          String[] split = opis4.split("@AR");
          if ((split != null) && (split.length > 1) && (split[1].length() >= 2)) {
            String wiek = split[1].substring(0, 2);
            try {
              wiekKlienta = Integer.parseInt(wiek);
            } catch (NumberFormatException ex1) { /**/ }
          }
        }

        // Kod UTA
        utaKod = TPcmTowar.getUtaCode(opis4);

        wymaganyNrSeryjny = opis4.contains("@SNR");
      }

      // Sprawdzamy parametry w nazwie asortymentu - ustawione flagi asortymentu maja pierwszenstwo
      boolean wagaWymagana2 = false;
      boolean iloscWymagana2 = false;
      boolean kontrolaWizualna2 = false;
      int wiekKlienta2 = 0;
      String utaKod2 = "";
      // The same markers are read from the name of the product's assortment in mapaAsort.
      String nazwAs = mapaAsort.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
        towary.getFieldIntegerValue(kluczTow, "AsId")}), "Nazwa");
      if ((nazwAs != null) && (nazwAs.length() > 0)) {
        wagaWymagana2 = nazwAs.contains("@WR");
        iloscWymagana2 = nazwAs.contains("@QR");
        kontrolaWizualna2 = nazwAs.contains("@VVR");
        if (nazwAs.contains("@AR")) {
          String[] split = nazwAs.split("@AR");
          if ((split != null) && (split.length > 1) && (split[1].length() >= 2)) {
            String wiek = split[1].substring(0, 2);
            try {
              wiekKlienta2 = Integer.parseInt(wiek);
            } catch (NumberFormatException ex1) { /**/ }
          }
        }
        utaKod2 = TPcmTowar.getUtaCode(nazwAs);
        // The serial-number requirement stays true if either source sets it.
        wymaganyNrSeryjny = nazwAs.contains("@SNR") ? true : wymaganyNrSeryjny;
      }

      // Merge rules: a boolean becomes true when either source sets it, and the age takes the
      // larger value, so @AR16 in Opis4 and @AR18 in the assortment give 18. For the UTA code
      // below, Opis4's value wins whenever it is non-empty.
      if (wagaWymagana2) {
        wagaWymagana = wagaWymagana2;
      }
      if (iloscWymagana2) {
        iloscWymagana = iloscWymagana2;
      }
      if (wiekKlienta2 > wiekKlienta) {
        wiekKlienta = wiekKlienta2;
      }
      if (kontrolaWizualna2) {
        kontrolaWizualna = kontrolaWizualna2;
      }

      udrTow.addBooleanValue("WagaWymagana", wagaWymagana);
      udrTow.addBooleanValue("IloscWymagana", iloscWymagana);
      udrTow.addBooleanValue("KontrolaWizualna", kontrolaWizualna);
      udrTow.addIntegerValue("WiekKlienta", wiekKlienta);
      udrTow.addStringValue("UtaKod", utaKod.length() > 0 ? utaKod : utaKod2);

      // Numer drukarki z kartoteki towaru
      Integer nrDrukarki = towary.getFieldIntegerValue(kluczTow, "NrDrukarki");
      TBaseUdrTable nrDrukarek = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);

      // The table stays empty when NrDrukarki is null or not above zero.
      if (nrDrukarki != null) {
        if (nrDrukarki.intValue() > 0) {
          nrDrukarek.addElement(nrDrukarki.intValue());
        }
      }

      // Lista drukarek z notatki zastepuje numer drukarki z kartoteki
      String kluczNrDrukarek = SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId,
        Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNrDrukarek.getWartosc()});
      String notatka = notatki2.getFieldStringValue(kluczNrDrukarek, "Tekst");
      // A non-empty note replaces the table completely, so "2,5" gives [2, 5]. Parts are parsed
      // without trimming, so "2, 5" throws NumberFormatException and fails the whole product.
      if ((notatka != null) && (!notatka.isEmpty())) {
        String[] numery = notatka.split("[,]");
        nrDrukarek = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
        for (int i = 0; i < numery.length; i++) {
          nrDrukarek.addElement(Integer.parseInt(numery[i]));
        }
      }
      udrTow.addTableValue("NrDrukarki", nrDrukarek);

      int opakowanieId = 0;
      // OpakId from the product's link row, or 0 when that value is null.
      if (powiazanie.getFieldObjectValue(kluczTow, "OpakId") != null) {
        opakowanieId = powiazanie.getFieldIntegerValue(kluczTow, "OpakId");
      }
      udrTow.addIntegerValue("OpakowanieId", opakowanieId);

      // Kategorie towaru
      SqlRawDataMap kategorie = towWartosc.getSubMap(SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId}),
          SqlRawDataMap.utworzKluczInt(new Integer[] {aTowId+1}));
      // Each (TowId, ParId) row of the product becomes one element holding ParId as CategoryId and
      // Wartosc as CategoryValueId.
      Iterator<String> iter1 = kategorie.getKeyIterator();
      TBaseUdrTable categories = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      while (iter1.hasNext()) {
        String klucz = iter1.next();
        TBasicUdrStruct category = new TBasicUdrStruct();
        category.addIntegerValue("TowId", kategorie.getFieldIntegerValue(klucz, "TowId"));
        category.addIntegerValue("CategoryId", kategorie.getFieldIntegerValue(klucz, "ParId"));
        category.addIntegerValue("CategoryValueId", kategorie.getFieldIntegerValue(klucz, "Wartosc"));
        categories.addElement(category);
      }
      udrTow.addTableValue("Kategorie", categories);


      udrTow.addStringValue("Opis1", towary.getFieldStringValue(kluczTow, "Opis1"));
      udrTow.addStringValue("Opis2", towary.getFieldStringValue(kluczTow, "Opis2"));
      udrTow.addStringValue("Opis3", towary.getFieldStringValue(kluczTow, "Opis3"));
      udrTow.addStringValue("Opis4", towary.getFieldStringValue(kluczTow, "Opis4"));
      udrTow.addStringValue("Cku", towary.getFieldStringValue(kluczTow, "Cku"));
      udrTow.addIntegerValue("Producent", towary.getFieldIntegerValue(kluczTow, "Producent"));

      udrTow.addBigDecimalValue("CenaEw", towary.getFieldBigDecimalValue(kluczTow, "CenaEw"));

      // Rezerwa2 is split on ";" once and reused below for WidelkiRabatu. Here only its second
      // field is read, with moveDecimalPoint(2) applied. A NumberFormatException leaves zero;
      // other errors propagate.
      String[] rezerwa2 = towary.getFieldStringValue(kluczTow, "Rezerwa2").split("[;]");
      BigDecimal dodRabatNaKasac = BigDecimal.ZERO;
      if (rezerwa2.length > 1) {
        try {
          dodRabatNaKasac = TNumbersFactory.createNumber(rezerwa2[1]).moveDecimalPoint(2).asBigDecimal();
        } catch (NumberFormatException e) {}
      }

      udrTow.addBigDecimalValue("DodRabatNaKasach", dodRabatNaKasac);

      // Stan magazynowy dla magazynu
      BigDecimal dStanMag = istw.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
        aTowId, aParamsOdczytuTowarow.magId}), "StanMag");
      // Without a stock value for magId, the stock is sent as zero.
      if (dStanMag != null) {
        udrTow.addBigDecimalValue("StanMag", dStanMag);
      }
      else {
        udrTow.addBigDecimalValue("StanMag", BigDecimal.ZERO);
      }

      // Obsluga stanow magazynowych magazynu centralnego
      if (aParamsOdczytuTowarow.centrMagId > 0) {
        // StanMagCentr is zero when the central stock value is missing, but null when centrMagId
        // is not positive.
        BigDecimal dStanMagCentr = istw.getFieldBigDecimalValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
          aTowId, aParamsOdczytuTowarow.centrMagId}), "StanMag");
        if (dStanMagCentr != null) {
          udrTow.addBigDecimalValue("StanMagCentr", dStanMagCentr);
        }
        else {
          udrTow.addBigDecimalValue("StanMagCentr", BigDecimal.ZERO);
        }
      }
      else {
        udrTow.addBigDecimalValue("StanMagCentr", null);
      }

      String nazwaKluczSledzPartiiTowaru = "SledzPartii";
      int typTowaruDlaSledzeniaProductNumber = 0;
      // hasField covers a Towar result without the SledzPartii column; the value then stays 0.
      if ((towary.hasField(nazwaKluczSledzPartiiTowaru)) &&
          (towary.getFieldObjectValue(kluczTow, nazwaKluczSledzPartiiTowaru) != null)) {
        typTowaruDlaSledzeniaProductNumber = towary.getFieldIntegerValue(kluczTow, nazwaKluczSledzPartiiTowaru);
      }
      // Wartosc 2 oznacza paliwo
      udrTow.addBooleanValue("CzyPaliwo", (typTowaruDlaSledzeniaProductNumber == 2) ? new Boolean(true): new Boolean(false));

      // PodtypTowaru carries the same SledzPartii value, 0 when absent.
      udrTow.addIntegerValue("PodtypTowaru", new Integer(typTowaruDlaSledzeniaProductNumber));

      udrTow.addBigDecimalValue("IleWCalosci", towary.getFieldBigDecimalValue(kluczTow, "IleWCalosci"));

      // Notatki
      udrTow.addStringValue("Opis5", notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
        aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc()}), "Tekst"));

      udrTow.addStringValue("GastroSerwis", notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
        aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotGastroSerwis.getWartosc()}), "Tekst"));

      udrTow.addStringValue("DanieNaWage", notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
        aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotDanieNaWage.getWartosc()}), "Tekst"));

      udrTow.addStringValue("ZestawJakoReceptura", notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
              aTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotZestawJakoReceptura.getWartosc()}), "Tekst"));

      // Laczymy kolejne notatki atrybutow gastro (do pierwszej brakujacej) i dzielimy na linie
      int [] kGastroPar = new int[] {
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro0.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro1.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro2.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro3.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro4.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro5.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro6.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro7.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro8.getWartosc(),
          Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro9.getWartosc()
      };
      // The loop covers array indexes 1 to 10, which are the kolnotAtrGastro0..9 entries, and
      // stops at the first missing note. For example, if notes 0 and 1 exist and 2 is missing,
      // only note0+note1 is used even when note 3 exists.
      String zawartNagTowGastro = "";
      for (int i = 1; i <= 10; i++) {
        String zawNotGastro = notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
            aTowId, kGastroPar[i]}), "Tekst" );
        if (zawNotGastro != null) {
          zawartNagTowGastro += zawNotGastro;
        } else {
          break;
        }
      }
      String[] atrybuty = new String[0];
      if (zawartNagTowGastro.length() > 0) {
        // Split on newlines; each part is trimmed, empty inner lines stay as empty strings, and
        // trailing empty parts are dropped by split.
        atrybuty = zawartNagTowGastro.split("\n");
      }
      TBaseUdrTable udrGastroAttributes = new TBaseUdrTable(UdrStruct.FieldType.STRING);
      for (int i = 0; i < atrybuty.length; i++) {
        udrGastroAttributes.addElement(atrybuty[i].trim());
      }
      udrTow.addTableValue("GastroComments", udrGastroAttributes);

      udrTow.addIntegerValue("ObslugaPartii", towary.getFieldIntegerValue(kluczTow, "ObslugaPartii"));

      udrTow.addBooleanValue("SerialnumberRequired", wymaganyNrSeryjny);

      // Any non-zero Tandem value counts as true.
      boolean czyTandem = false;
      if (powiazanie.getFieldObjectValue(kluczTow, "Tandem") != null) {
        czyTandem = powiazanie.getFieldIntegerValue(kluczTow, "Tandem").intValue() != 0;
      }
      udrTow.addBooleanValue("Tandem", czyTandem);

      // Ilosc w opakowaniu, domyslnie 1
      BigDecimal ileWOpak = BigDecimal.ONE;
      if (powiazanie.getFieldObjectValue(kluczTow, "IleWOpak") != null) {
        ileWOpak = powiazanie.getFieldBigDecimalValue(kluczTow, "IleWOpak");
      }
      udrTow.addBigDecimalValue("IleWOpak", ileWOpak);

      // Widelki rabatu zapisane w polu Rezerwa2
      udrTow.addTableValue("WidelkiRabatu", TPcmTowar.dodajWidelkiRabatu(rezerwa2));

      // This buffer always sends ZestawGastro as an empty table.
      udrTow.addTableValue("ZestawGastro", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));

      // Przeznaczenie defaults to 3 when the column is absent from the Towar result or its value
      // is null.
      Integer przeznaczenie = 3;
      if (towary.hasField("Przeznaczenie") && (towary.getFieldObjectValue(kluczTow, "Przeznaczenie") != null)) {
        przeznaczenie = towary.getFieldIntegerValue(kluczTow, "Przeznaczenie");
      }
      udrTow.addIntegerValue("Przeznaczenie", przeznaczenie);

      udrTow.addIntegerValue("SledzPartii", towary.getFieldIntegerValue(kluczTow, "SledzPartii"));

      int ukrycNaKasie = 0;
      if (towary.getFieldObjectValue(kluczTow, "UkrycNaKasie") != null) {
        ukrycNaKasie = towary.getFieldIntegerValue(kluczTow, "UkrycNaKasie");
      }
      udrTow.addIntegerValue("UkrycNaKasie", ukrycNaKasie);

      udrTow.addBigDecimalValue("MinCenaSp", towary.getFieldBigDecimalValue(kluczTow, "MinCenaSp"));

      // Czy asortyment towaru jest przydzielony do kasy
      String kluczPrzydzial = Integer.toString(aParamsOdczytuTowarow.kasaId)+":"+Integer.toString(towary.getFieldIntegerValue(kluczTow,
                  "AsId").intValue());
      boolean jestPrzydzial = true;
      // The allocation check applies only when both allocateProductGroupOnPos and
      // pominPrzydzialAsort are set; otherwise Przydzielony is 1. With kasaId 3 and AsId 12, the
      // product is marked 0 unless "3:12" was loaded from Przydzial.
      if (aParamsOdczytuTowarow.allocateProductGroupOnPos && aParamsOdczytuTowarow.pominPrzydzialAsort) {
        if (!mapaPrzydzialAs.contains(kluczPrzydzial)) {
          jestPrzydzial = false;
        }
      }
      udrTow.addIntegerValue("Przydzielony", jestPrzydzial ? 1: 0);

      udrTow.addIntegerValue("KatId", towary.getFieldIntegerValue(kluczTow, "KatId"));

      // Obecnosc notatki oznacza usluge gastronomiczna
      String zawartInfoOGastronomii = notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
          aTowId, Integer.valueOf(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaGastronomiczna.getWartosc())}), "Tekst");
      // Only presence counts: an existing note, even an empty one, gives 1. The same holds for the
      // catering note below.
      int uslugiGastro = (zawartInfoOGastronomii == null) ? 0 : 1;
      udrTow.addIntegerValue("UslugaGastronomiczna", uslugiGastro);

      // Obecnosc notatki oznacza usluge cateringowa
      String zawartInfoOCateringu = notatki2.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[] {
          aTowId, Integer.valueOf(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaCateringowa.getWartosc())}), "Tekst");
      int uslugiCatering = (zawartInfoOCateringu == null) ? 0 : 1;
      udrTow.addIntegerValue("UslugaCateringowa", uslugiCatering);

      BigDecimal dIleWZgrzewce = towary.getFieldBigDecimalValue(kluczTow,
          "IleWZgrzewce");
      udrTow.addBigDecimalValue("IleWZgrzewce", dIleWZgrzewce);

      Integer nStatusZamowienia = towary.getFieldIntegerValue(kluczTow, "StatusZam");
      udrTow.addIntegerValue("StatusZam", nStatusZamowienia);

      // ArtId is read as a BigDecimal and truncated by intValue; a null stays null.
      Integer dArtId = towary.getFieldBigDecimalValue(kluczTow, "ArtId")==null?null:
                       towary.getFieldBigDecimalValue(kluczTow, "ArtId").intValue();
      udrTow.addIntegerValue("ArtId", dArtId);
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    return udrTow;
  }

  /**
   * Natural ascending Integer order. It sorts both product and customer ids and orders the TreeSet
   * in odczytajKontaLoj.
   */
  private class TowarIdCmp implements Comparator<Integer> {
    @Override
    public int compare(Integer o1, Integer o2) {
      return o1.compareTo(o2);
    }
  }

  /**
   * Gate between the loader thread and reader threads. Readers raise a count while no load is
   * pending; the loader raises a block flag and proceeds only once the count is zero. Every method
   * synchronizes on the instance. Each successful startOdczytu needs one koniecOdczytu, and each
   * load ends with koniecLadowania to lift the block.
   */
  private class TSemaforOdczytow {

    private int locIloscOdczytow = 0;
    private boolean locBlokadaOdczytu = false;

    TSemaforOdczytow() {
    }

    /**
     * New readers are refused whenever the block is raised, even while the loader is still waiting
     * for earlier readers.
     */
    synchronized boolean startOdczytu() throws Exception {
      if (locBlokadaOdczytu) {
        return false;
      }
      else {
        locIloscOdczytow ++;
        return true;
      }
    }

    synchronized void koniecOdczytu() {
      locIloscOdczytow --;
    }

    /**
     * The first call raises the block and reports whether readers are already gone. Later calls,
     * while the block stays up, report true once the count reaches zero. For example, with two
     * readers active the first call returns false, and after both finish the next call returns
     * true.
     */
    synchronized boolean startLadowania() {
      if (locBlokadaOdczytu) {
        if (locIloscOdczytow > 0) {
          return false;
        }
        else {
          return true; // Blokada juz ustawiona i nie ma trwajacych odczytow
        }
      }
      else {
        locBlokadaOdczytu = true;
        return (locIloscOdczytow == 0);
      }
    }

    /**
     * Clears the block without touching the count, both after a load and when run gives up
     * waiting.
     */
    synchronized void koniecLadowania() {
      locBlokadaOdczytu = false;
    }
  }

  /**
   * Counts loaded products whose ObslugaPartii equals profil, scanning every product row while the
   * read slot is held.
   */
  public int ileTowarowMaProfilPartii(int profil) throws Exception {
    int result = 0;

    sprawdzSemaforOdczytu();

    try {

      for (Iterator<String> iter = towary.getKeyIterator(); iter.hasNext();) {
        String kluczTow = iter.next();
        // Liczymy towary o podanym profilu obslugi partii
        if (towary.getFieldIntegerValue(kluczTow, "ObslugaPartii").intValue() == profil) {
          result++;
        }
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }
    return result;

  }

  /**
   * Fetches customers changed after aOstCzas, with their descriptions, registration numbers,
   * persons, shops, card numbers and Zasob rows, all selected by the same KontrId subquery. It
   * also fetches loyalty accounts, their cards and account links, selected by the accounts' own
   * change times. Results are merged into the maps and the link rows into the two HashMaps; counts
   * are logged. The resource is released in finally, and errors are rethrown with their cause.
   */
  private void ladujKontrahent(IDateTime aOstCzas) throws Exception {
    ISqlDbResource rez = null;
    try {
      ITimeMeasure pomiar = TDateTimeFactory.createTimeMeasure();
      pomiar.start();

      rez = locDb.getResource();

      IDateTime dataSerwera = null;
      if (aOstCzas.getYear() >= 2000) {
        dataSerwera = TSqlDbNamedFactory.readServerTime(rez, false);
      }

      // Podzapytanie o aktywne konto lojalnosciowe kontrahenta zalezy od silnika bazy danych
      String subZapytanie = "";

      // Row limit by engine: "limit 1" for the MYSQL and POSTGRESQL engine types, "top 1"
      // otherwise. The subquery adds KontrahentKontoId, the id of one active account of the
      // customer, or null if there is none.
      if ((rez.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) ||
              (rez.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)) {
        subZapytanie = "KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId and KontoLoj.Aktywne=1 limit 1";
      }
      else {
        subZapytanie = "top 1 KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId and KontoLoj.Aktywne=1";
      }
      subZapytanie = ", (select " + subZapytanie + ") " + " AS KontrahentKontoId ";

      // Kontrahent's own Zmiana is the change column, and each dependent query repeats the
      // condition inside warunekKontrId.
      String warunek = "Zmiana > :dZmiana";
      String sql2 = "select K.*" + subZapytanie
              + " from Kontrahent K where " + warunek;
      String warunekKontrId = "(select KontrId from Kontrahent where " + warunek + ")";
      String sql21 = "select * from KontrOpis where KontrId in " + warunekKontrId;
      String sql22 = "select * from NrRej where KontrId in " + warunekKontrId;
      String sql26 = "select * from Osoba where KontrId in " + warunekKontrId;
      // Sklep rows are selected where SklepId equals a changed KontrId, matching how
      // przygotujKontrahenta looks them up with the customer key.
      String sql27 = "select * from Sklep where SklepId in " + warunekKontrId;
      String sql28 = "select * from NrRejKarta where KontrId in" + warunekKontrId;
      // Accounts are selected by their own Zmiana or ZmianaStanu, so a balance change alone
      // refreshes the account without refetching its customer.
      String sql23 = "select * from KontoLoj where (Zmiana > :dZmiana or ZmianaStanu > :dZmiana1)";
      String sql24 = "select * from KartaLoj where KontoId in (select KontoId from KontoLoj kl where (kl.Zmiana > :dZmiana or kl.ZmianaStanu > :dZmiana1)) ";
      // Link rows are taken when the account on either side changed. dZmiana2 and dZmiana3 repeat
      // the same time for the second subquery.
      String sql25 = "select * from PowKontLoj where RodzajPow=0 and (NoweKontoId in (select KontoId from KontoLoj kl where (kl.Zmiana > :dZmiana or kl.ZmianaStanu > :dZmiana1)) or StareKontoId in (select KontoId from KontoLoj kl where (kl.Zmiana > :dZmiana2 or kl.ZmianaStanu > :dZmiana3)))";
      // Zasob rows are limited to a single Tabela value and to the ids of changed customers.
      String sql29 = " SELECT * FROM Zasob WHERE Tabela = 1096 AND id IN " + warunekKontrId;

      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      // All four parameters carry the same Date taken from aOstCzas.
      params.add(TSqlDbNamedFactory.createParam("dZmiana", aOstCzas.getTime()));
      params.add(TSqlDbNamedFactory.createParam("dZmiana1", aOstCzas.getTime()));
      params.add(TSqlDbNamedFactory.createParam("dZmiana2", aOstCzas.getTime()));
      params.add(TSqlDbNamedFactory.createParam("dZmiana3", aOstCzas.getTime()));
      int[] indeksy;
      RawDataClosableIterator iter;

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql2, params, false);

      indeksy = null;

      UdrRowConverter.UdrColumnMap columnMap = iter.getColumnMap();
      if (kontrahent == null) {
        kontrahent = new SqlRawDataMap(columnMap, new String[] {"KontrId"});
      }
      else {
        indeksy = kontrahent.prepareMixPlan(columnMap);
      }
      int wczytanoKontrahent = 0;
      while (iter.next()) { // Kolumny "Zmiana" uzywamy przy wyborze zmienionych kontrahentow
        Object[] current = iter.getCurrentValue();
        // Przy kolejnych ladowaniach zmiane oznaczamy czasem serwera
        if (dataSerwera != null) {
          SqlRawDataMap.setFieldDateValue(columnMap, current, "Zmiana", dataSerwera.getTime());
        }
        kontrahent.addRow(indeksy, current);
        wczytanoKontrahent++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql21, params, false);
      indeksy = null;
      if (kontrOpis == null) {
        kontrOpis = new SqlRawDataMap(iter.getColumnMap(), new String[] {"KontrId", "Znaczenie"});
      }
      else {
        indeksy = kontrOpis.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoKontrOpis = 0;
      while (iter.next()) {
        kontrOpis.addRow(indeksy, iter.getCurrentValue());
        wczytanoKontrOpis++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql22, params, false);
      indeksy = null;
      if (nrRej == null) {
        nrRej = new SqlRawDataMap(iter.getColumnMap(), new String[] {"KontrId", "NrFormat"});
      }
      else {
        indeksy = nrRej.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoNrRej = 0;
      while (iter.next()) {
        nrRej.addRow(indeksy, iter.getCurrentValue());
        wczytanoNrRej++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql26, params, false);
      indeksy = null;
      if (osoba == null) {
        osoba = new SqlRawDataMap(iter.getColumnMap(), new String[] {"KontrId", "Nazwisko"});
      }
      else {
        indeksy = osoba.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoosoby = 0;
      while (iter.next()) {
        osoba.addRow(indeksy, iter.getCurrentValue());
        wczytanoosoby++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql28, params, false);
      indeksy = null;
      if (nrRejKarta == null) {
        nrRejKarta = new SqlRawDataMap(iter.getColumnMap(), new String[] {"KontrId", "NrFormat", "KartaId"});
      }
      else {
        indeksy = nrRejKarta.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoNrRejKarta = 0;
      while (iter.next()) {
        nrRejKarta.addRow(indeksy, iter.getCurrentValue());
        wczytanoNrRejKarta++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql23, params, false);
      indeksy = null;
      UdrRowConverter.UdrColumnMap kolumnyLOJ = iter.getColumnMap();
      if (kontoLoj == null) {
        kontoLoj = new SqlRawDataMap(kolumnyLOJ, new String[] {"KontrId", "KontoId"});
      }
      else {
        indeksy = kontoLoj.prepareMixPlan(kolumnyLOJ);
      }
      int wczytanoKontoLoj = 0;
      while (iter.next()) {
        Object[] objects = iter.getCurrentValue();
        if (dataSerwera != null) {
          // Only Zmiana is restamped. ZmianaStanu keeps the database time, which przygotujKontoLoj
          // and odczytajKontaLoj compare separately.
          SqlRawDataMap.setFieldDateValue(kolumnyLOJ, objects, "Zmiana", dataSerwera.getTime());
        }
        kontoLoj.addRow(indeksy, objects);
        wczytanoKontoLoj++;
      }

      iter.close();

      // Link rows are read as UDR structures and stored twice, by new and by old account id.
      UdrClosableIterator iter2 = TSqlDbNamedFactory.readIteratorWithRowConv(rez, sql25, params, null, false);
      if (powKontoLojWgNoweKontoId == null) {
        powKontoLojWgNoweKontoId = new HashMap<>();
      }
      if (powKontoLojWgStareKontoId == null) {
        powKontoLojWgStareKontoId = new HashMap<>();
      }
      UdrStruct row;
      Integer noweKontoId;
      Integer stareKontoId;
      int wczytanoPowKontoLoj = 0;
      while (iter2.next()) {
        row = iter2.getCurrentValue();
        stareKontoId = row.getFieldIntegerValue("StareKontoId");
        noweKontoId = row.getFieldIntegerValue("NoweKontoId");
        powKontoLojWgNoweKontoId.put(noweKontoId, stareKontoId);
        powKontoLojWgStareKontoId.put(stareKontoId, noweKontoId);
        wczytanoPowKontoLoj++;
      }

      iter2.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql24, params, false);
      indeksy = null;
      if (kartaLoj == null) {
        kartaLoj = new SqlRawDataMap(iter.getColumnMap(), new String[] {"KontoId", "KartaId"});
      }
      else {
        indeksy = kartaLoj.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoKartaLoj = 0;
      while (iter.next()) {
        kartaLoj.addRow(indeksy, iter.getCurrentValue());
        wczytanoKartaLoj++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql27, params, false);
      indeksy = null;
      if (sklep == null) {
        sklep = new SqlRawDataMap(iter.getColumnMap(), new String[] {"SklepId"});
      }
      else {
        indeksy = sklep.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoSklep = 0;
      while (iter.next()) {
        sklep.addRow(indeksy, iter.getCurrentValue());
        wczytanoSklep++;
      }
      iter.close();

      iter = TSqlDbNamedFactory.readRawDataIterator(rez, sql29, params, false);
      indeksy = null;
      if (zasob == null) {
        zasob = new SqlRawDataMap(iter.getColumnMap(), new String[] {"Id"});
      }
      else {
        indeksy = zasob.prepareMixPlan(iter.getColumnMap());
      }
      int wczytanoZasob = 0;
      while (iter.next()) {
        zasob.addRow(indeksy, iter.getCurrentValue());
        wczytanoZasob++;
      }
      iter.close();

      pomiar.stop();
      locLog.logEvent(Level.INFO, "CustomerProductBuffer - czas="+pomiar.getMinutesCount()+":"+pomiar.getSecondsCount()+":"+pomiar.getMilisecCount());
      locLog.logEvent(Level.INFO, "Kontrahent  wczytano="+wczytanoKontrahent+" jest="+kontrahent.getSize());
      locLog.logEvent(Level.INFO, "KontrOpis   wczytano="+wczytanoKontrOpis+" jest="+kontrOpis.getSize());
      locLog.logEvent(Level.INFO, "NrRej       wczytano="+wczytanoNrRej+" jest="+nrRej.getSize());
      locLog.logEvent(Level.INFO, "NrRejKarta  wczytano="+wczytanoNrRejKarta+" jest="+nrRejKarta.getSize());
      locLog.logEvent(Level.INFO, "KontoLoj    wczytano="+wczytanoKontoLoj+" jest="+kontoLoj.getSize());
      // The link count is the size of the map keyed by new account id.
      locLog.logEvent(Level.INFO, "PowKontoLoj wczytano="+wczytanoPowKontoLoj+" jest="+powKontoLojWgNoweKontoId.size());
      locLog.logEvent(Level.INFO, "KartaLoj    wczytano="+wczytanoKartaLoj+" jest="+kartaLoj.getSize());
      locLog.logEvent(Level.INFO, "Osoba       wczytano="+wczytanoosoby+" jest="+osoba.getSize());
      locLog.logEvent(Level.INFO, "Sklep       wczytano="+wczytanoSklep+" jest="+sklep.getSize());
      locLog.logEvent(Level.INFO, "Zas\u00f3b       wczytano="+wczytanoZasob+" jest="+zasob.getSize());
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (rez != null) {
        rez.release();
      }
    }
  }

  /**
   * Builds the full customer structure from kontrahent and the related maps: identity and address
   * fields, card and loyalty data from Rezerwa1, shop role, license plates, drivers, flags from
   * KontrOpis and the payer links from Zasob. bUseUDRPriceLevel selects the source of license
   * plates, and bUseUDRDiscountLevel decides whether TypKarty carries PoziomRabatu. Any failure is
   * rethrown as Exception.
   */
  private UdrStruct przygotujKontrahenta(Integer aKontrId, boolean bUseUDRPriceLevel, boolean bUseUDRDiscountLevel) throws Exception {
    TBasicUdrStruct udrObj = new TBasicUdrStruct();
    try {

      String kluczKontr = SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId});

      udrObj.addIntegerValue("KontrId", aKontrId);
      udrObj.addStringValue("Nazwa", kontrahent.getFieldStringValue(kluczKontr, "Nazwa"));
      udrObj.addStringValue("Kod", kontrahent.getFieldStringValue(kluczKontr, "Kod"));
      udrObj.addStringValue("Miasto", kontrahent.getFieldStringValue(kluczKontr, "Miasto"));
      udrObj.addStringValue("Ulica", kontrahent.getFieldStringValue(kluczKontr, "Ulica"));
      udrObj.addStringValue("Bank", kontrahent.getFieldStringValue(kluczKontr, "Bank"));
      udrObj.addStringValue("Konto", kontrahent.getFieldStringValue(kluczKontr, "Konto"));
      udrObj.addStringValue("NIP", kontrahent.getFieldStringValue(kluczKontr, "NIP"));
      udrObj.addStringValue("Telefon", kontrahent.getFieldStringValue(kluczKontr, "Telefon"));

      // Kod karty jest pusty, jesli karta nie jest aktywna
      int karta_aktywna = kontrahent.getFieldIntegerValue(kluczKontr, "KartaAktywna");
      String kod_karty = kontrahent.getFieldStringValue(kluczKontr, "KodKarty");
      // A card with KartaAktywna 0 is sent with an empty code, while KartaAktywna itself is sent
      // unchanged.
      if (karta_aktywna == 0) { kod_karty = ""; }
      udrObj.addStringValue("KodKarty", kod_karty);

      udrObj.addIntegerValue("KartaAktywna", karta_aktywna);

      udrObj.addDateValue("TermWaznKarty", kontrahent.getFieldDateValue(kluczKontr, "TermWaznKarty"));

      udrObj.addDateValue("Zmiana", kontrahent.getFieldDateValue(kluczKontr, "Zmiana"));
      udrObj.addIntegerValue("Aktywny", kontrahent.getFieldIntegerValue(kluczKontr, "Aktywny"));

      udrObj.addIntegerValue("PoziomRabatu", kontrahent.getFieldIntegerValue(kluczKontr, "PoziomRabatu"));

      udrObj.addBooleanValue("Producent", kontrahent.getFieldIntegerValue(kluczKontr, "Producent").intValue() == 1);
      udrObj.addBooleanValue("Odbiorca", kontrahent.getFieldIntegerValue(kluczKontr, "Odbiorca").intValue() == 1);
      udrObj.addBooleanValue("Staly", kontrahent.getFieldIntegerValue(kluczKontr, "Staly").intValue() == 1);
      udrObj.addBooleanValue("Dostawca", kontrahent.getFieldIntegerValue(kluczKontr, "Dostawca").intValue() == 1);

      Integer osobaId = null;
      String polePowiazanaOsoba = "Osoba";
      if ((kontrahent.hasField(polePowiazanaOsoba)) &&
              (kontrahent.getFieldObjectValue(kluczKontr, polePowiazanaOsoba) != null)) {
        osobaId = kontrahent.getFieldIntegerValue(kluczKontr, polePowiazanaOsoba);
      }
      udrObj.addIntegerValue(polePowiazanaOsoba, osobaId);

      String rezerwa1 = kontrahent.getFieldStringValue(kluczKontr, "Rezerwa1");
      // decodeRezerwa1 supplies the LoyaltyPoints and ReceiverDefaultTradeLevel values used below.
      UdrStruct udrRezerwa1 = TPcmKontrahent.decodeRezerwa1(rezerwa1);

      // Stan punktow lojalnosciowych
      BigDecimal stanPunktow;
      // The points are Rezerwa1's integer value turned into a BigDecimal; zero skips the
      // conversion.
      if (udrRezerwa1.getFieldIntegerValue("LoyaltyPoints").intValue() == 0) {
        stanPunktow = BigDecimal.ZERO;
      } else {
        try {
          stanPunktow = new BigDecimal(udrRezerwa1.getFieldIntegerValue("LoyaltyPoints").intValue());
        } catch (Exception aError) {
          stanPunktow = BigDecimal.ZERO;
        }
      }
      udrObj.addBigDecimalValue("LoyaltyPoints", stanPunktow);

      // Domyslny poziom cen sprzedazy dla kontrahenta (numerowany od 1)
      int pozPrzyjetyPrzezPos = 1;
      // Levels 0 to 3 map to 1 to 4, so 2 gives 3; any other value keeps 1.
      switch (udrRezerwa1.getFieldIntegerValue("ReceiverDefaultTradeLevel")) {
        case 0: {
          pozPrzyjetyPrzezPos = 1; break;
        }
        case 1: {
          pozPrzyjetyPrzezPos = 2; break;
        }
        case 2: {
          pozPrzyjetyPrzezPos = 3; break;
        }
        case 3: {
          pozPrzyjetyPrzezPos = 4; break;
        }
        default:
          break;
      }
      udrObj.addIntegerValue("PoziomCenSprzedazy", pozPrzyjetyPrzezPos);

      udrObj.addStringValue("Skrot", kontrahent.getFieldStringValue(kluczKontr, "Skrot"));
      udrObj.addStringValue("KodKontr", kontrahent.getFieldStringValue(kluczKontr, "KodKontr"));
      udrObj.addStringValue("Fax", kontrahent.getFieldStringValue(kluczKontr, "Fax"));
      udrObj.addStringValue("Email", kontrahent.getFieldStringValue(kluczKontr, "Email"));
      udrObj.addStringValue("IndeksCentr", kontrahent.getFieldStringValue(kluczKontr, "IndeksCentr"));

      Integer rolaSklepu = null;
      int nrsklepu = 0;
      boolean czyMagCentralny = false;
      // The shop lookup uses the customer key, so a customer counts as a shop when a Sklep row has
      // SklepId equal to its KontrId. Rola 2 also marks it as MagazynCentralny.
      Integer sklepId = sklep.getFieldIntegerValue(kluczKontr, "SklepId");
      if (sklepId != null) {
        rolaSklepu = sklep.getFieldIntegerValue(kluczKontr, "Rola");
        if ((rolaSklepu != null) && (rolaSklepu.intValue() == 2)) {
          czyMagCentralny = true;
        }
        nrsklepu = sklep.getFieldIntegerValue(kluczKontr, "NrSklepu");
      }

      udrObj.addBooleanValue("Sklep", sklepId != null);
      udrObj.addIntegerValue("NrSklepu", nrsklepu);
      udrObj.addBooleanValue("MagazynCentralny", czyMagCentralny);

      BigDecimal dRabatOdb = BigDecimal.ZERO;
      if (kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatOdb") != null) {
        // DiscountRate is RabatOdb with moveDecimalPoint(2) applied. A null RabatOdb gives zero,
        // and the raw RabatOdb is also sent further below.
        dRabatOdb = TNumbersFactory.createNumber(kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatOdb")).moveDecimalPoint(2).asBigDecimal();
      }
      udrObj.addBigDecimalValue("DiscountRate", dRabatOdb);

      TBaseUdrTable tabNumeryRejestracyjne = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      try {
        // With bUseUDRPriceLevel, each NrRej row of the customer with WyborKart 0 becomes one
        // plate structure. Otherwise the KontrOpis texts with Znaczenie 31 to 60 are joined with
        // ";" into one LicensePlate, so texts at 31 and 33 give "text31;text33". In that case one
        // structure is added even when there are no such texts.
        if (bUseUDRPriceLevel) { // Numery rejestracyjne z tabeli NrRej
          SqlRawDataMap nrRejKartaSubMap = nrRej.getSubMap(kluczKontr, SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId+1}));
          for (Iterator<String> iter = nrRejKartaSubMap.getKeyIterator(); iter.hasNext();) {
            String klucz = iter.next();
            if (nrRejKartaSubMap.getFieldIntegerValue(klucz, "WyborKart").intValue() == 0) {
              TBasicUdrStruct numerRejestracyjny = new TBasicUdrStruct();

              numerRejestracyjny.addIntegerValue("KontrId", aKontrId);
              numerRejestracyjny.addStringValue("NrFormat", nrRejKartaSubMap.getFieldStringValue(klucz, "NrFormat"));
              numerRejestracyjny.addStringValue("NrWpisany", nrRejKartaSubMap.getFieldStringValue(klucz, "NrWpisany"));
              numerRejestracyjny.addIntegerValue("WyborKart", nrRejKartaSubMap.getFieldIntegerValue(klucz, "WyborKart"));
              tabNumeryRejestracyjne.addElement(numerRejestracyjny);
            }
          }

        } else { // Numery rejestracyjne z opisow kontrahenta (znaczenia 31..60)
          String licensePlates = "";
          SqlRawDataMap kontrOpisSubMap = kontrOpis.getSubMap(kluczKontr, SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId+1}));
          for (Iterator<String> iter = kontrOpisSubMap.getKeyIterator(); iter.hasNext();) {
            String klucz = iter.next();
            int znaczenie = kontrOpisSubMap.getFieldIntegerValue(klucz, "Znaczenie");
            if ((znaczenie >= 31) && (znaczenie <= 60)) {
              if (licensePlates.length() > 0) {
                licensePlates += ";";
              }
              String licensePlate = kontrOpisSubMap.getFieldStringValue(klucz, "Tekst");
              licensePlates += licensePlate;
            }
          }
          TBasicUdrStruct numerRejestracyjny = new TBasicUdrStruct();
          numerRejestracyjny.addStringValue("LicensePlate", licensePlates);
          tabNumeryRejestracyjne.addElement(numerRejestracyjny);
        }

      } catch (Throwable ex) {
        throw new UdrException(ex.getMessage(), ex);
      }

      udrObj.addTableValue("LicensePlates", tabNumeryRejestracyjne);

      // Nazwy kierowcow
      String carDriverNames = "";
      try {
        // Surnames of the customer's Osoba rows, joined with ";" in key order.
        SqlRawDataMap mapaOsob = osoba.getSubMap(kluczKontr, SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId+1}));
        for (Iterator<String> iter = mapaOsob.getKeyIterator(); iter.hasNext();) {
          String klucz = iter.next();
          if (carDriverNames.length() > 0) {
            carDriverNames += ";";
          }
          carDriverNames += mapaOsob.getFieldStringValue(klucz, "Nazwisko");
        }

      } catch (Throwable ex) {
        throw new UdrException(ex.getMessage(), ex);
      }
      udrObj.addStringValue("CarDriverNames", carDriverNames);

      udrObj.addBigDecimalValue("RabatDost", kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatDost"));
      udrObj.addIntegerValue("TermPlatDost", kontrahent.getFieldIntegerValue(kluczKontr, "TermPlatDost"));
      udrObj.addIntegerValue("CzasRealZam", kontrahent.getFieldIntegerValue(kluczKontr, "CzasRealZam"));
      udrObj.addBigDecimalValue("RabatOdb", kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatOdb"));
      udrObj.addIntegerValue("TermPlatOdb", kontrahent.getFieldIntegerValue(kluczKontr, "TermPlatOdb"));
      udrObj.addIntegerValue("FormaPlatOdb", kontrahent.getFieldIntegerValue(kluczKontr, "FormaPlatOdb"));
      udrObj.addBigDecimalValue("MaxKredyt", kontrahent.getFieldBigDecimalValue(kluczKontr, "MaxKredyt"));
      udrObj.addIntegerValue("MaxPoTermPlat", kontrahent.getFieldIntegerValue(kluczKontr, "MaxPoTermPlat"));

      udrObj.addStringValue("Rezerwa1", kontrahent.getFieldStringValue(kluczKontr, "Rezerwa1"));
      udrObj.addStringValue("Rezerwa2", kontrahent.getFieldStringValue(kluczKontr, "Rezerwa2"));

      udrObj.addStringValue("NaPrzelewie1", kontrahent.getFieldStringValue(kluczKontr, "NaPrzelewie1"));
      udrObj.addStringValue("NaPrzelewie2", kontrahent.getFieldStringValue(kluczKontr, "NaPrzelewie2"));

      int poziomCenTowaru = 0;
      // Without bUseUDRDiscountLevel, TypKarty is 0.
      if (bUseUDRDiscountLevel) {
        // Typ karty odpowiada poziomowi rabatu kontrahenta
        poziomCenTowaru = kontrahent.getFieldIntegerValue(kluczKontr, "PoziomRabatu");
      }
      udrObj.addIntegerValue("TypKarty", poziomCenTowaru);

      udrObj.addIntegerValue("KontrahentKontoId", kontrahent.getFieldIntegerValue(kluczKontr, "KontrahentKontoId"));

      String nrDomu = "";
      if (kontrahent.getFieldObjectValue(kluczKontr, "NrDomu") != null) {
        nrDomu = kontrahent.getFieldStringValue(kluczKontr, "NrDomu");
      }
      udrObj.addStringValue("NrDomu", nrDomu);

      String nrLokalu = "";
      if (kontrahent.getFieldObjectValue(kluczKontr, "NrLokalu") != null) {
        nrLokalu = kontrahent.getFieldStringValue(kluczKontr, "NrLokalu");
      }
      udrObj.addStringValue("NrLokalu", nrLokalu);

      String pocztawDace = "";
      if (kontrahent.getFieldObjectValue(kluczKontr, "Poczta") != null) {
        pocztawDace = kontrahent.getFieldStringValue(kluczKontr, "Poczta");
      }
      udrObj.addStringValue("Poczta", pocztawDace);

      String wojew = "";
      // The three region fields are empty strings when the KontrOpis row for that Znaczenie is
      // missing.
      if (kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(new Integer[]
        {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc() }), "Tekst") != null) {
        wojew = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[]
          {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc() }), "Tekst");
      }
      udrObj.addStringValue("Wojewodztwo", wojew);

      String powiat = "";
      if (kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(new Integer[]
        {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc() }), "Tekst") != null) {
        powiat = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[]
          {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc() }), "Tekst");
      }
      udrObj.addStringValue("Powiat", powiat);

      String gmina = "";
      if (kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(new Integer[]
        {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc() }), "Tekst") != null) {
        gmina = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[]
          {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc() }), "Tekst");
      }
      udrObj.addStringValue("Gmina", gmina);

      boolean isCustomerNoReplicateToPos = false;
      Integer[] intHipNoReCust = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc()};
      Object oHipNoReCust = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intHipNoReCust), "Tekst");
      // The text "1", compared case-insensitively, sets the flag; any other text leaves it false.
      // OdbPlatnik, DostPlatnik and BlokadaSprzedazy use the same rule below.
      if (oHipNoReCust != null)
      {
        String hipNoReCust = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intHipNoReCust), "Tekst");
        isCustomerNoReplicateToPos = hipNoReCust.equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("isCustomerNoReplicateToPos", isCustomerNoReplicateToPos);

      boolean odPlatnik = false;
      Integer [] intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()};
      Object fieldValue
              = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        odPlatnik = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("OdbPlatnik", odPlatnik);

      boolean dostPlatnik = false;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        dostPlatnik = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("DostPlatnik", dostPlatnik);

      String centralnyIdentyfikatorFlotowy = null;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        centralnyIdentyfikatorFlotowy = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      }
      udrObj.addStringValue("CentralnyIdentyfikatorFlotowy", centralnyIdentyfikatorFlotowy);

      // These two flags default to true and turn false only for the text "0".
      boolean czynnyPodatnikUE = true;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        czynnyPodatnikUE = !kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("0");
      }
      udrObj.addBooleanValue("CzynnyPodatnikUE", czynnyPodatnikUE);

      boolean czynnyPodatnikNonUE = true;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        czynnyPodatnikNonUE = !kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("0");
      }
      udrObj.addBooleanValue("CzynnyPodatnikNonUE", czynnyPodatnikNonUE);

      // Defaults to 1. A present text is parsed with Integer.valueOf, so non-numeric text makes
      // the whole customer fail.
      int czynnyPodatnikVat = 1;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        czynnyPodatnikVat = Integer.valueOf(kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst"));
      }
      udrObj.addIntegerValue("CzynnyPodatnikVat", czynnyPodatnikVat);

      boolean blokadaSprzed = false;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        blokadaSprzed = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("BlokadaSprzedazy", blokadaSprzed);

      // Platnik kontrahenta zapisany w polu Typ zasobu (od drugiego znaku)
      intFieldList = new Integer[] {aKontrId};
      TBasicUdrStruct udrObjPlatnik = new TBasicUdrStruct();
      // For the Zasob row whose Id is this customer, the Typ text after its first character is
      // sent as Ext. Without such a row the struct stays empty.
      fieldValue = zasob.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Typ");
      if (fieldValue != null) {
        udrObjPlatnik.addStringValue("Ext",
                zasob.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Typ").substring(1));
      }
      udrObj.addStructValue("PlatnikKontrahenta", udrObjPlatnik);

      // Kontrahenci, dla ktorych ten kontrahent jest platnikiem
      TBaseUdrTable tabZalezniOdPlat = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      // Scans every loaded Zasob row and lists, as dependants, the rows whose Typ after its first
      // character equals this customer's id. A row with Id 15 whose Typ is one character followed
      // by 42 appears under customer 42 as ExtId "15". A remainder that is not a number makes
      // Integer.valueOf throw.
      Iterator<String> iterZasob = zasob.getKeyIterator();
      while (iterZasob.hasNext()) {
        Integer klucz = Integer.valueOf(iterZasob.next());
        String typ = zasob.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[]{klucz}), "Typ").substring(1);
        Integer kontr = Integer.valueOf(typ);
        if (kontr.compareTo(aKontrId) == 0) {
          TBasicUdrStruct udrObjExt = new TBasicUdrStruct();
          udrObjExt.addStringValue("ExtId", String.valueOf(klucz));
          tabZalezniOdPlat.addElement(udrObjExt);
        }
      }
      udrObj.addTableValue("KontrahentPlatnikiem", tabZalezniOdPlat);

      udrObj.addIntegerValue("KontrKrajId", kontrahent.getFieldIntegerValue(kluczKontr, "KontrKrajId"));

      boolean zgodaPrzetwarzania = false;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOpcje.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        String opcje = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
        // Consent comes from the Opcje text parsed by TPcmKontrahentOpcje.
        zgodaPrzetwarzania = new Pcm72Kontrahent.TPcmKontrahentOpcje(opcje).getZgodaPrzetwarzania();
      }
      udrObj.addBooleanValue("ZgodaPrzetwarzania", zgodaPrzetwarzania);

      Date CzynnyPodatnikVatDataSpr = null;
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        // The text is parsed in yyyyMMdd form; a malformed date fails the customer.
        CzynnyPodatnikVatDataSpr = TDateTimeFactory.createDateTime("yyyyMMdd", kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst")).getTime();
      }
      udrObj.addDateValue("CzynnyPodatnikVatDataSpr", CzynnyPodatnikVatDataSpr);

      String okresRozliczeniowy = "";
      intFieldList = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOkresRozliczeniowy.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        okresRozliczeniowy = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList),
            "Tekst");
      }
      udrObj.addStringValue("OkresRozliczeniowy", okresRozliczeniowy);
    }
    catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    return udrObj;
  }

  /**
   * Builds one customer entry for odczytajKontaLoj: KontrId, its Zmiana, whether that Zmiana is at
   * or after aOstCzas, and one przygotujKontoLoj structure for each account in the customer's
   * kontoLoj sub-map.
   */
  private UdrStruct przygotujKontoKontrLoj(Integer aKontrId, IDateTime aOstCzas) throws Exception {
    TBasicUdrStruct udrObj = new TBasicUdrStruct();
    try {
      String kluczKontr = SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId});

      udrObj.addIntegerValue("KontrId", aKontrId);

      IDateTime dataktualzegokontr = TDateTimeFactory.createDateTime(kontrahent.getFieldDateValue(kluczKontr, "Zmiana"));
      udrObj.addDateValue("KontrahentZmiana", dataktualzegokontr.getTime());

      // compareTo <= 0 also counts equal times as changed, unlike the strict after test used when
      // selecting ids.
      boolean zmieniony = aOstCzas.compareTo(dataktualzegokontr) <= 0;
      udrObj.addBooleanValue("ChangedOnCustomer", zmieniony);

      TBaseUdrTable tabKontaLoj = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      SqlRawDataMap kontoSubMap = kontoLoj.getSubMap(kluczKontr, SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId+1}));
      for (Iterator<String> iter = kontoSubMap.getKeyIterator(); iter.hasNext();) {
        String kluczKontoKontr = iter.next();
        Integer kontoId = kontoSubMap.getFieldIntegerValue(kluczKontoKontr, "KontoId");
        tabKontaLoj.addElement(przygotujKontoLoj(aKontrId, kontoId, aOstCzas));
      }
      udrObj.addTableValue("KontrahentKonta", tabKontaLoj);

    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    return udrObj;
  }

  /**
   * Builds one loyalty account: identifiers, type, state, balances, change flags for Zmiana and
   * ZmianaStanu, its cards, registration numbers paired with cards, and the parent and child links
   * from the PowKontLoj maps.
   */
  private UdrStruct przygotujKontoLoj(Integer aKontrId, Integer aKontoId, IDateTime aOstCzas) throws Exception {
    TBasicUdrStruct udrObj = new TBasicUdrStruct();
    String kluczKonto = "";
    try {
      kluczKonto = SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId, aKontoId});

      udrObj.addIntegerValue("ExternalId", aKontoId);
      udrObj.addIntegerValue("KontoId", aKontoId);
      udrObj.addIntegerValue("ExternalKontrId", aKontrId);
      udrObj.addIntegerValue("KontrId", aKontrId);
      udrObj.addIntegerValue("Type", kontoLoj.getFieldIntegerValue(kluczKonto, "TypKonta"));
      udrObj.addIntegerValue("IsActive", kontoLoj.getFieldIntegerValue(kluczKonto, "Aktywne"));
      udrObj.addStringValue("Name", kontoLoj.getFieldStringValue(kluczKonto, "Nazwa"));
      udrObj.addBigDecimalValue("InitialBalance", kontoLoj.getFieldBigDecimalValue(kluczKonto, "StanPocz"));
      udrObj.addBigDecimalValue("Balance", kontoLoj.getFieldBigDecimalValue(kluczKonto, "Stan"));

      IDateTime dataZmianyStanu = TDateTimeFactory.createDateTime(kontoLoj.getFieldDateValue(kluczKonto, "ZmianaStanu"));
      IDateTime dataZmiany = TDateTimeFactory.createDateTime(kontoLoj.getFieldDateValue(kluczKonto, "Zmiana"));
      udrObj.addDateValue("LastUpdateBalance", dataZmianyStanu.getTime());
      udrObj.addDateValue("LastUpdate", dataZmiany.getTime());

      // Both flags use the inclusive comparison against aOstCzas, so a time equal to it counts as
      // changed.
      boolean zmieniony = aOstCzas.compareTo(dataZmiany) <= 0;
      udrObj.addBooleanValue("ChangedAccountLastUpdate", zmieniony);

      zmieniony = aOstCzas.compareTo(dataZmianyStanu) <= 0;
      udrObj.addBooleanValue("ChangedAccountLastUpdateBalance", zmieniony);

      // Karty konta
      TBaseUdrTable tabKarty = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      SqlRawDataMap kartaLojSubMap = kartaLoj.getSubMap(SqlRawDataMap.utworzKluczInt(new Integer[] {aKontoId}),
          SqlRawDataMap.utworzKluczInt(new Integer[] {aKontoId+1}));
      for (Iterator<String> iter = kartaLojSubMap.getKeyIterator(); iter.hasNext();) {
        String kluczKartaLoj = iter.next();
        tabKarty.addElement(przygotujKarteLoj(kartaLojSubMap.getFieldIntegerValue(kluczKartaLoj, "KartaId"), aKontoId, aKontrId));
      }
      udrObj.addTableValue("KartyKonta", tabKarty);

      // Numery rejestracyjne przypisane do kart konta
      TBaseUdrTable tabNumRej = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      SqlRawDataMap nrRejSubMap = nrRej.getSubMap(SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId}),
          SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId+1}));
      // Each NrRej row of the customer with WyborKart 1 is paired with every card of this account.
      // Two such rows and three cards give six NrRejKart entries; an account without cards gives
      // none.
      for (Iterator<String> iter = nrRejSubMap.getKeyIterator(); iter.hasNext();) {
        String kluczBaza = iter.next();

        Integer wyborKart = nrRejSubMap.getFieldIntegerValue(kluczBaza, "WyborKart");
        if (wyborKart.compareTo(Integer.valueOf(1)) == 0) {
          String nrfiskalNr = nrRejSubMap.getFieldStringValue(kluczBaza, "NrFormat");
          String nrWpisany = nrRejSubMap.getFieldStringValue(kluczBaza, "NrWpisany");

          for (Iterator<String> iter2 = kartaLojSubMap.getKeyIterator(); iter2.hasNext();) {
            Integer kartaId = kartaLojSubMap.getFieldIntegerValue(iter2.next(), "KartaId");

            TBasicUdrStruct nrRejUDR = new TBasicUdrStruct();
            nrRejUDR.addIntegerValue("KontrId", aKontrId);
            nrRejUDR.addStringValue("NrFormat", nrfiskalNr);
            nrRejUDR.addIntegerValue("KartaId", kartaId);
            nrRejUDR.addStringValue("NrWpisany", nrWpisany);
            nrRejUDR.addIntegerValue("KontoId", aKontoId);

            tabNumRej.addElement(nrRejUDR);
          }
        }
      }
      udrObj.addTableValue("NrRejKart", tabNumRej);

      TBaseUdrTable tabKontaMatki = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      // A HashMap holds one link per key, so MatkiKonta and DzieciKonta each contain zero or one
      // element.
      if (powKontoLojWgNoweKontoId.containsKey(aKontoId)) {
        TBasicUdrStruct pokontr = new TBasicUdrStruct();
        pokontr.addStringValue("NoweKontoId", aKontoId.toString());
        pokontr.addStringValue("StareKontoId", powKontoLojWgNoweKontoId.get(aKontoId).toString());
        pokontr.addIntegerValue("KontoId", aKontoId);
        pokontr.addIntegerValue("KontrId", aKontrId);
        tabKontaMatki.addElement(pokontr);
      }
      udrObj.addTableValue("MatkiKonta", tabKontaMatki);

      TBaseUdrTable tabKontaDzieci = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      if (powKontoLojWgStareKontoId.containsKey(aKontoId)) {
        TBasicUdrStruct pokontr = new TBasicUdrStruct();
        pokontr.addStringValue("NoweKontoId", powKontoLojWgStareKontoId.get(aKontoId).toString());
        pokontr.addStringValue("StareKontoId", aKontoId.toString());
        pokontr.addIntegerValue("KontoId", aKontoId);
        pokontr.addIntegerValue("KontrId", aKontrId);
        tabKontaDzieci.addElement(pokontr);
      }
      udrObj.addTableValue("DzieciKonta", tabKontaDzieci);
    } catch (Throwable e) {
      // Prints the account key to standard output before rethrowing; the key is still empty if
      // building it failed.
      System.out.println("Error [PrzygotujKontoLoj] kontoIdS=" + kluczKonto);
      throw new Exception(e.getMessage(), e);
    }

    return udrObj;
  }

  /**
   * Builds one loyalty card from its kartaLoj row keyed (KontoId, KartaId), adding the account and
   * customer ids passed in.
   */
  private UdrStruct przygotujKarteLoj(int aKartaId, int aKontoId, int aKontrId) throws Exception {
    TBasicUdrStruct udrObj = new TBasicUdrStruct();
    try {
      String kluczKarta = SqlRawDataMap.utworzKluczInt(new Integer[] {aKontoId, aKartaId});

      udrObj.addStringValue("ExternalId", Integer.toString(aKartaId));
      udrObj.addStringValue("CardCode", kartaLoj.getFieldStringValue(kluczKarta, "KodKarty"));
      udrObj.addIntegerValue("CardType", kartaLoj.getFieldIntegerValue(kluczKarta, "TypKarty"));
      udrObj.addDateValue("ValidFrom", kartaLoj.getFieldDateValue(kluczKarta, "WaznaOd"));
      udrObj.addDateValue("ValidUntil", kartaLoj.getFieldDateValue(kluczKarta, "WaznaDo"));
      udrObj.addDateValue("Invalidated", kartaLoj.getFieldDateValue(kluczKarta, "Uniewazniono"));
      udrObj.addStringValue("Owner", kartaLoj.getFieldStringValue(kluczKarta, "Posiadacz"));
      udrObj.addStringValue("Desc1", kartaLoj.getFieldStringValue(kluczKarta, "Opis1"));
      udrObj.addStringValue("Desc2", kartaLoj.getFieldStringValue(kluczKarta, "Opis2"));
      udrObj.addIntegerValue("Kontoid", aKontoId);
      udrObj.addIntegerValue("KontrId", aKontrId);
    }
    catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    return udrObj;
  }

  /**
   * Returns up to 500 customers with Zmiana strictly after aOstCzas and KontrId above minKontrId,
   * sorted ascending, each built by przygotujKontrahenta. Unless bAllCustomers is set, only rows
   * with Odbiorca 1 are taken. Like odczytajTowary, it can be paged by passing the last returned
   * KontrId as minKontrId.
   */
  public UdrTable odczytajKontrahentow(IDateTime aOstCzas, int minKontrId, boolean bAllCustomers, boolean bUseUDRPriceLevel, boolean bUseUDRDiscountLevel)
    throws Exception {
    TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    sprawdzSemaforOdczytu();

    try {
      ArrayList<Integer> alKontrIds = new ArrayList<>();
      for (Iterator<String> iter = kontrahent.getKeyIterator(); iter.hasNext();) {
        String kluczKontr = iter.next();
        int kontrId = Integer.parseInt(kluczKontr);

        boolean zmieniony = kontrahent.getFieldDateValue(kluczKontr, "Zmiana").after(aOstCzas.getTime());
        boolean jestOdbiorca = false;
        if (zmieniony) {
          if (bAllCustomers) {
            jestOdbiorca = true;
          }
          else {
            jestOdbiorca = (kontrahent.getFieldIntegerValue(kluczKontr, "Odbiorca").intValue() == 1);
          }
        }

        if (zmieniony && jestOdbiorca && (kontrId > minKontrId)) {
          alKontrIds.add(kontrId);
        }
      }

      Collections.sort(alKontrIds, new TowarIdCmp());

      // At most 500 structures per call.
      for (int i = 0; (i < alKontrIds.size()) && (i < 500); i++) {
        udrTable.addElement(przygotujKontrahenta(alKontrIds.get(i), bUseUDRPriceLevel, bUseUDRDiscountLevel));
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }
    return udrTable;
  }

  /**
   * Builds the customer structure without personal data. The name becomes "Klient " followed by
   * the card code, the address, bank, tax and phone fields are empty, plates and drivers are sent
   * empty, and the payer links are left out. For a central warehouse the withheld fields are added
   * again with real values. ZgodaPrzetwarzania is always false and TylkoStaliKlienci always true.
   */
  private UdrStruct przygotujStalegoKlientaBezDanychOsobowych(Integer aKontrId, boolean bUseUDRPriceLevel, boolean bUseUDRDiscountLevel) throws Exception {
    TBasicUdrStruct udrObj = new TBasicUdrStruct();
    try {

      String kluczKontr = SqlRawDataMap.utworzKluczInt(new Integer[] {aKontrId});

      // Kod karty jest pusty, jesli karta nie jest aktywna
      int karta_aktywna = kontrahent.getFieldIntegerValue(kluczKontr, "KartaAktywna");
      String kod_karty = kontrahent.getFieldStringValue(kluczKontr, "KodKarty");
      if (karta_aktywna == 0) { kod_karty = ""; }

      udrObj.addIntegerValue("KontrId", aKontrId);
      // With an inactive card, the name is just "Klient " with a trailing space.
      udrObj.addStringValue("Nazwa", "Klient "+kod_karty);
      udrObj.addStringValue("Kod", "");
      // Miasto is the only address field sent with its real value for every customer.
      udrObj.addStringValue("Miasto", kontrahent.getFieldStringValue(kluczKontr, "Miasto"));
      udrObj.addStringValue("Ulica", "");
      udrObj.addStringValue("Bank", "");
      udrObj.addStringValue("Konto", "");
      udrObj.addStringValue("NIP", "");
      udrObj.addStringValue("Telefon", "");

      udrObj.addStringValue("KodKarty", kod_karty);

      udrObj.addIntegerValue("KartaAktywna", karta_aktywna);

      udrObj.addDateValue("TermWaznKarty", kontrahent.getFieldDateValue(kluczKontr, "TermWaznKarty"));

      udrObj.addDateValue("Zmiana", kontrahent.getFieldDateValue(kluczKontr, "Zmiana"));
      udrObj.addIntegerValue("Aktywny", kontrahent.getFieldIntegerValue(kluczKontr, "Aktywny"));

      udrObj.addIntegerValue("PoziomRabatu", kontrahent.getFieldIntegerValue(kluczKontr, "PoziomRabatu"));

      udrObj.addBooleanValue("Producent", kontrahent.getFieldIntegerValue(kluczKontr, "Producent").intValue() == 1);
      udrObj.addBooleanValue("Odbiorca", kontrahent.getFieldIntegerValue(kluczKontr, "Odbiorca").intValue() == 1);
      udrObj.addBooleanValue("Staly", kontrahent.getFieldIntegerValue(kluczKontr, "Staly").intValue() == 1);
      udrObj.addBooleanValue("Dostawca", kontrahent.getFieldIntegerValue(kluczKontr, "Dostawca").intValue() == 1);

      Integer osobaId = null;
      String polePowiazanaOsoba = "Osoba";
      if ((kontrahent.hasField(polePowiazanaOsoba)) &&
              (kontrahent.getFieldObjectValue(kluczKontr, polePowiazanaOsoba) != null)) {
        osobaId = kontrahent.getFieldIntegerValue(kluczKontr, polePowiazanaOsoba);
      }
      udrObj.addIntegerValue(polePowiazanaOsoba, osobaId);

      String rezerwa1 = kontrahent.getFieldStringValue(kluczKontr, "Rezerwa1");
      UdrStruct udrRezerwa1 = TPcmKontrahent.decodeRezerwa1(rezerwa1);

      // Stan punktow lojalnosciowych
      BigDecimal stanPunktow;
      if (udrRezerwa1.getFieldIntegerValue("LoyaltyPoints").intValue() == 0) {
        stanPunktow = BigDecimal.ZERO;
      } else {
        try {
          stanPunktow = new BigDecimal(udrRezerwa1.getFieldIntegerValue("LoyaltyPoints").intValue());
        } catch (Exception aError) {
          stanPunktow = BigDecimal.ZERO;
        }
      }
      udrObj.addBigDecimalValue("LoyaltyPoints", stanPunktow);

      // Domyslny poziom cen sprzedazy dla kontrahenta (numerowany od 1)
      int pozPrzyjetyPrzezPos = 1;
      switch (udrRezerwa1.getFieldIntegerValue("ReceiverDefaultTradeLevel")) {
        case 0: {
          pozPrzyjetyPrzezPos = 1; break;
        }
        case 1: {
          pozPrzyjetyPrzezPos = 2; break;
        }
        case 2: {
          pozPrzyjetyPrzezPos = 3; break;
        }
        case 3: {
          pozPrzyjetyPrzezPos = 4; break;
        }
        default:
          break;
      }
      udrObj.addIntegerValue("PoziomCenSprzedazy", pozPrzyjetyPrzezPos);

      udrObj.addStringValue("Skrot", "");
      udrObj.addStringValue("KodKontr", kontrahent.getFieldStringValue(kluczKontr, "KodKontr"));
      udrObj.addStringValue("Fax", "");
      udrObj.addStringValue("Email", "");
      udrObj.addStringValue("IndeksCentr", kontrahent.getFieldStringValue(kluczKontr, "IndeksCentr"));

      Integer rolaSklepu = null;
      int nrsklepu = 0;
      boolean czyMagCentralny = false;
      Integer sklepId = sklep.getFieldIntegerValue(kluczKontr, "SklepId");
      if (sklepId != null) {
        rolaSklepu = sklep.getFieldIntegerValue(kluczKontr, "Rola");
        if ((rolaSklepu != null) && (rolaSklepu.intValue() == 2)) {
          czyMagCentralny = true;
        }
        nrsklepu = sklep.getFieldIntegerValue(kluczKontr, "NrSklepu");
      }

      udrObj.addBooleanValue("Sklep", sklepId != null);
      udrObj.addIntegerValue("NrSklepu", nrsklepu);
      udrObj.addBooleanValue("MagazynCentralny", czyMagCentralny);

      BigDecimal dRabatOdb = BigDecimal.ZERO;
      if (kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatOdb") != null) {
        dRabatOdb = TNumbersFactory.createNumber(kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatOdb")).moveDecimalPoint(2).asBigDecimal();
      }
      udrObj.addBigDecimalValue("DiscountRate", dRabatOdb);

      // Bez numerow rejestracyjnych i nazw kierowcow
      udrObj.addTableValue("LicensePlates", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));

      udrObj.addStringValue("CarDriverNames", "");

      udrObj.addBigDecimalValue("RabatDost", kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatDost"));
      udrObj.addIntegerValue("TermPlatDost", kontrahent.getFieldIntegerValue(kluczKontr, "TermPlatDost"));
      udrObj.addIntegerValue("CzasRealZam", kontrahent.getFieldIntegerValue(kluczKontr, "CzasRealZam"));
      udrObj.addBigDecimalValue("RabatOdb", kontrahent.getFieldBigDecimalValue(kluczKontr, "RabatOdb"));
      udrObj.addIntegerValue("TermPlatOdb", kontrahent.getFieldIntegerValue(kluczKontr, "TermPlatOdb"));
      udrObj.addIntegerValue("FormaPlatOdb", kontrahent.getFieldIntegerValue(kluczKontr, "FormaPlatOdb"));
      udrObj.addBigDecimalValue("MaxKredyt", kontrahent.getFieldBigDecimalValue(kluczKontr, "MaxKredyt"));
      udrObj.addIntegerValue("MaxPoTermPlat", kontrahent.getFieldIntegerValue(kluczKontr, "MaxPoTermPlat"));

      udrObj.addStringValue("Rezerwa1", kontrahent.getFieldStringValue(kluczKontr, "Rezerwa1"));
      udrObj.addStringValue("Rezerwa2", kontrahent.getFieldStringValue(kluczKontr, "Rezerwa2"));

      // Dla magazynu centralnego wysylamy pelne dane
      if (czyMagCentralny) {
        // The same field names are added a second time with real values, so a central warehouse
        // entry carries its full data. NaPrzelewie1 and NaPrzelewie2 are added only in this case.
        udrObj.addStringValue("Nazwa", kontrahent.getFieldStringValue(kluczKontr, "Nazwa"));
        udrObj.addStringValue("Kod", kontrahent.getFieldStringValue(kluczKontr, "Kod"));
        udrObj.addStringValue("Miasto", kontrahent.getFieldStringValue(kluczKontr, "Miasto"));
        udrObj.addStringValue("Ulica", kontrahent.getFieldStringValue(kluczKontr, "Ulica"));
        udrObj.addStringValue("Bank", kontrahent.getFieldStringValue(kluczKontr, "Bank"));
        udrObj.addStringValue("Konto", kontrahent.getFieldStringValue(kluczKontr, "Konto"));
        udrObj.addStringValue("NIP", kontrahent.getFieldStringValue(kluczKontr, "NIP"));
        udrObj.addStringValue("Telefon", kontrahent.getFieldStringValue(kluczKontr, "Telefon"));
        udrObj.addStringValue("NaPrzelewie1", kontrahent.getFieldStringValue(kluczKontr, "NaPrzelewie1"));
        udrObj.addStringValue("NaPrzelewie2", kontrahent.getFieldStringValue(kluczKontr, "NaPrzelewie2"));
      }

      int typKarty = 0;
      if (bUseUDRDiscountLevel) {
        // Typ karty odpowiada poziomowi rabatu kontrahenta
        typKarty = kontrahent.getFieldIntegerValue(kluczKontr, "PoziomRabatu");
      }
      udrObj.addIntegerValue("TypKarty", typKarty);
      udrObj.addBooleanValue("TylkoStaliKlienci", true);

      String nrDomu = "";
      // House number, flat and post office stay empty except for a central warehouse.
      if (czyMagCentralny && (kontrahent.getFieldObjectValue(kluczKontr, "NrDomu") != null)) {
        nrDomu = kontrahent.getFieldStringValue(kluczKontr, "NrDomu");
      }
      udrObj.addStringValue("NrDomu", nrDomu);

      String nrLokalu = "";
      if (czyMagCentralny && (kontrahent.getFieldObjectValue(kluczKontr, "NrLokalu") != null)) {
        nrLokalu = kontrahent.getFieldStringValue(kluczKontr, "NrLokalu");
      }
      udrObj.addStringValue("NrLokalu", nrLokalu);

      String pocztawDace = "";
      if (czyMagCentralny && (kontrahent.getFieldObjectValue(kluczKontr, "Poczta") != null)) {
        pocztawDace = kontrahent.getFieldStringValue(kluczKontr, "Poczta");
      }
      udrObj.addStringValue("Poczta", pocztawDace);

      String wojew = "";
      if (kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(new Integer[]
        {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc() }), "Tekst") != null) {
        wojew = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[]
          {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc() }), "Tekst");
      }
      udrObj.addStringValue("Wojewodztwo", wojew);

      String powiat = "";
      if (kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(new Integer[]
        {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc() }), "Tekst") != null) {
        powiat = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[]
          {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc() }), "Tekst");
      }
      udrObj.addStringValue("Powiat", powiat);

      String gmina = "";
      if (kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(new Integer[]
        {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc() }), "Tekst") != null) {
        gmina = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(new Integer[]
          {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc() }), "Tekst");
      }
      udrObj.addStringValue("Gmina", gmina);

      boolean isCustomerNoReplicateToPos = false;
      Integer [] intHipNoReCust = new Integer[] {aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc()};
      Object oHipNoReCust = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intHipNoReCust), "Tekst");
      if (oHipNoReCust != null) {
        String hipNoReCust = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intHipNoReCust), "Tekst");
        isCustomerNoReplicateToPos = hipNoReCust.equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("isCustomerNoReplicateToPos", isCustomerNoReplicateToPos);

      boolean odPlatnik = false;
      Integer[] intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()};
      Object fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        odPlatnik = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("OdbPlatnik", odPlatnik);

      boolean dostPlatnik = false;
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        dostPlatnik = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("DostPlatnik", dostPlatnik);

      String centralnyIdentyfikatorFlotowy = null;
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        centralnyIdentyfikatorFlotowy = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      }
      udrObj.addStringValue("CentralnyIdentyfikatorFlotowy", centralnyIdentyfikatorFlotowy);

      boolean czynnyPodatnikUE = true;
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        czynnyPodatnikUE = !kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("0");
      }
      udrObj.addBooleanValue("CzynnyPodatnikUE", czynnyPodatnikUE);

      boolean czynnyPodatnikNonUE = true;
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        czynnyPodatnikNonUE = !kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("0");
      }
      udrObj.addBooleanValue("CzynnyPodatnikNonUE", czynnyPodatnikNonUE);

      int czynnyPodatnikVat = 1;
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        czynnyPodatnikVat = Integer.valueOf(kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst"));
      }
      udrObj.addIntegerValue("CzynnyPodatnikVat", czynnyPodatnikVat);

      boolean blokadaSprzed = false;
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        blokadaSprzed = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst").equalsIgnoreCase("1") ? true : false;
      }
      udrObj.addBooleanValue("BlokadaSprzedazy", blokadaSprzed);

      udrObj.addIntegerValue("KontrKrajId", kontrahent.getFieldIntegerValue(kluczKontr, "KontrKrajId"));
      udrObj.addIntegerValue("KontrahentKontoId", kontrahent.getFieldIntegerValue(kluczKontr, "KontrahentKontoId"));
      udrObj.addBooleanValue("ZgodaPrzetwarzania", false);

      Date CzynnyPodatnikVatDataSpr = null;
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        CzynnyPodatnikVatDataSpr = TDateTimeFactory.createDateTime("yyyyMMdd", kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst")).getTime();
      }
      udrObj.addDateValue("CzynnyPodatnikVatDataSpr", CzynnyPodatnikVatDataSpr);

      String okresRozliczeniowy = "";
      intFieldList = new Integer[]{aKontrId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOkresRozliczeniowy.getWartosc()};
      fieldValue = kontrOpis.getFieldObjectValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      if (fieldValue != null) {
        okresRozliczeniowy = kontrOpis.getFieldStringValue(SqlRawDataMap.utworzKluczInt(intFieldList), "Tekst");
      }
      udrObj.addStringValue("OkresRozliczeniowy", okresRozliczeniowy);

    }
    catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    return udrObj;
  }


  /**
   * Same selection, order and 500 cap as odczytajKontrahentow, with each customer built by
   * przygotujStalegoKlientaBezDanychOsobowych.
   */
  public UdrTable odczytajStalychKlientowBezDanychOsobowych(IDateTime aOstCzas, int minKontrId, boolean bAllCustomers, boolean bUseUDRPriceLevel, boolean bUseUDRDiscountLevel)
    throws Exception {
    TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    sprawdzSemaforOdczytu();

    try {

      ArrayList<Integer> alKontrIds = new ArrayList<>();
      for (Iterator<String> iter = kontrahent.getKeyIterator(); iter.hasNext();) {
        String kluczKontr = iter.next();
        int kontrId = Integer.parseInt(kluczKontr);

        boolean zmieniony = kontrahent.getFieldDateValue(kluczKontr, "Zmiana").after(aOstCzas.getTime());
        boolean jestOdbiorca = false;
        if (zmieniony) {
          if (bAllCustomers) {
            jestOdbiorca = true;
          }
          else {
            jestOdbiorca = (kontrahent.getFieldIntegerValue(kluczKontr, "Odbiorca").intValue() == 1);
          }
        }

        if (zmieniony && jestOdbiorca && (kontrId > minKontrId)) {
          alKontrIds.add(kontrId);
        }
      }

      Collections.sort(alKontrIds, new TowarIdCmp());

      for (int i = 0; (i < alKontrIds.size()) && (i < 500); i++) {
        udrTable.addElement(przygotujStalegoKlientaBezDanychOsobowych(alKontrIds.get(i), bUseUDRPriceLevel, bUseUDRDiscountLevel));
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }
    return udrTable;
  }


  /**
   * Returns loyalty data grouped by customer, above minKontrId. A customer is included when its
   * own Zmiana, or the Zmiana or ZmianaStanu of any of its accounts, is after aOstCzas. The
   * TreeSet removes duplicates and keeps ascending order. The loop bound i <= 500 admits up to 501
   * customers per call.
   */
  public UdrTable odczytajKontaLoj(IDateTime aOstCzas, int minKontrId) throws Exception {
    TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

    sprawdzSemaforOdczytu();

    try {
      TreeSet<Integer> alUnikalneKontrIds = new TreeSet<>(new TowarIdCmp());

      for (Iterator<String> iterKontahent = kontrahent.getKeyIterator(); iterKontahent.hasNext();) {
        String kluczKontrahent = iterKontahent.next();
        int kontrId = Integer.parseInt(kluczKontrahent);

        boolean zmieniony = kontrahent.getFieldDateValue(kluczKontrahent, "Zmiana").after(aOstCzas.getTime());

        if (zmieniony && (kontrId > minKontrId)) {
          alUnikalneKontrIds.add(kontrId);
        }
      }

      // Account rows are scanned separately, so a balance-only change brings in its customer even
      // when the customer row itself did not change.
      for (Iterator<String> iterKontr = kontoLoj.getKeyIterator(); iterKontr.hasNext();) {
        String kluczKontoLoj = iterKontr.next();
        Integer kontrId = kontoLoj.getFieldIntegerValue(kluczKontoLoj, "KontrId");

        boolean zmieniony = kontoLoj.getFieldDateValue(kluczKontoLoj, "Zmiana").after(aOstCzas.getTime()) ||
            kontoLoj.getFieldDateValue(kluczKontoLoj, "ZmianaStanu").after(aOstCzas.getTime());

        if (zmieniony && (kontrId.intValue() > minKontrId)) {
          alUnikalneKontrIds.add(kontrId);
        }
      }

      Iterator<Integer> iterNumerKontra = alUnikalneKontrIds.iterator();
      for (int i = 0; (iterNumerKontra.hasNext()) && (i <= 500); i++) {
        udrTable.addElement(przygotujKontoKontrLoj(iterNumerKontra.next(), aOstCzas));
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      semafor.koniecOdczytu();
    }
    return udrTable;
  }
}
