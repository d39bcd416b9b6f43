/*
 * Runs a one-off replication between a central database and a shop database from the command line,
 * printing progress to standard output. main loads configuration from args[0] into the static
 * config, builds the event journal from it, then connects both databases, starts a shop session
 * and initialises the central side with the shop's details. It then imports central data into the
 * shop, followed by product and contractor corrections. Each copying method reads records from one
 * side through an iterator or a table and writes them one by one to the other side. Each section
 * prints its record count and the elapsed milliseconds of one shared time measure.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72Wzorzec;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestJPcmRepl {

  /**
   * Event journal built by initializeLog and handed to both database objects; it stays null if log
   * setup fails, because main only prints that failure and carries on.
   */
  static IEventJournal locLog = null;
  /**
   * Assigned in main before anything else runs; getLogSize and initializeLog read it, so they must
   * not be called earlier.
   */
  static IConfigParamController config = null;

  /**
   * Returns {count, sizeInMegabytes}, the reverse of the order in the parameter, which is read as
   * two strings with defaults "64" and "2". Size outside 32..512 and count outside 1..64 each fall
   * back to its own default, so "1024","10" yields {10, 64}. If the parameter does not hold
   * exactly two values, {2, 64} is returned.
   */
  private static int[] getLogSize(String AGroupName, String AParamName){

    int minSize = 64;
    int maxCount = 2;
    String[] paramVal = config.readParamAsStringsWithDefault(AGroupName, AParamName,
        new String[]{String.valueOf(minSize),String.valueOf(maxCount)});

    int MaxLogSize = minSize;
    int MaxLogCount = maxCount;

    if (paramVal.length == 2) {
      try {
        // If the second value fails to parse, the size already parsed here is kept and only the
        // count keeps its default; if the first fails, both keep their defaults.
        MaxLogSize = Integer.parseInt(paramVal[0]);
        MaxLogCount = Integer.parseInt(paramVal[1]);
      } catch (NumberFormatException e) { }

      if (MaxLogSize < 32) {
        MaxLogSize = minSize;
      }
      if (MaxLogSize > 512) {
        MaxLogSize = minSize;
      }
      if (MaxLogCount < 1) {
        MaxLogCount = maxCount;
      }
      if (MaxLogCount > 64) {
        MaxLogCount = maxCount;
      }
    }
    // Count comes first, which is why initializeLog passes logSize[1] as the size and logSize[0]
    // as the count.
    return new int[] {MaxLogCount,MaxLogSize};
  }

  private static void initializeLog() throws EAppConfigException {
    try {
      // The fallback string "FINER" is used only when the parameter is absent; an unparsable value
      // leaves the level at INFO, set below.
      String sLogLevel = config.readParamAsStringWithDefault("LocalResources", "EventLoggingLevel" , "FINER");
      int[] logSize = getLogSize("LocalResources", "EventLogSize");
      Level logLevel = Level.INFO;
      try {
        logLevel = Level.parse(sLogLevel);
      }
      catch (IllegalArgumentException e) { }
      // The second returned element, the size, is multiplied by 1024*1024, so with defaults it
      // becomes 64*1024*1024 = 67108864 bytes, and the first element, 2, is passed as the count.
      locLog = EventJournalFactory.createEventJournal("pl.com.galnolix.pcpos.log",
                                                      config.readParamAsString("LocalResources", "EventLogFile"),
                                                      logSize[1]*1024*1024, logSize[0],
                                                      logLevel);
    }
    catch (EEventLogException ex) {
      ex.printStackTrace();
      // Both exception types are printed and rethrown as EAppConfigException, so callers handle a
      // single type.
      throw new EAppConfigException(ex.getMessage(),ex);
    }
    catch (EAppConfigException ex) {
      ex.printStackTrace();
      throw new EAppConfigException(ex.getMessage(),ex);
    }

  }

  /**
   * Copies shop records to the central database, tagging each with SklepId. The order is
   * warehouses, users, currencies, cash registers, articles and then receipts. The towar and
   * dokument sections read nothing and report a count of zero.
   */
  private static void eksportDanychZeSklepu(int SklepId, TPcmDb sklepDb, TKK1Db centralDb) throws Exception {

    int il = 0;
    // One measure is shared by every section; each section starts and stops it before reading the
    // elapsed time it prints.
    ITimeMeasure tmMerge = TDateTimeFactory.createTimeMeasure();

    // Magazyn

    tmMerge.start();
    UdrClosableIterator it = sklepDb.readMagazyn(false);
    while (it.next()) {
      centralDb.zapiszMagazynZeSklepu(SklepId, it.getCurrentValue());
      il++;
    }
    // Each iterator is closed before the variable is reassigned to the next read, so no earlier
    // cursor is left open.
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano magazynów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    //  Uzytkownik

    il = 0;
    tmMerge.start();
    it = sklepDb.readUzytkownik(TDateTimeFactory.createDateTime(1900, 1, 1));
    while (it.next()) {
      centralDb.zapiszUzytkownikaZeSklepu(SklepId, it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano użytkowników: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");


    // Waluta

    il = 0;
    tmMerge.start();
    it = sklepDb.readWaluta();
    while (it.next()) {
      centralDb.zapiszWaluteZeSklepu(SklepId, it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano walut: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");


    // Kasa

    il = 0;
    tmMerge.start();
    it = sklepDb.readKasa(false);
    while (it.next()) {
      centralDb.zapiszKaseZeSklepu(SklepId, it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano kas: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");


    // Artykul

    il = 0;
    tmMerge.start();
    it = sklepDb.readArtykul(TDateTimeFactory.createDateTime(1900, 1, 1));
    while (it.next()) {
      centralDb.zapiszArtykulZeSklepu(SklepId, it.getCurrentValue());
      il++;
      // Prints progress on each thousandth record, e.g. at 1000 and 2000, but not at 999 or 1001.
      if (il > 0  && (il % 1000) == 0) System.out.println("Ilość artykułów: " + il);
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano artykułów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");


   // Towar

    il = 0;
    tmMerge.start();
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano towarów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");


    // Dokument

    il = 0;
    tmMerge.start();
    tmMerge.stop();
    System.out.println("Zapisano dokumentów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");


    // Paragon

    il = 0;
    tmMerge.start();
    it = sklepDb.readParagon(TDateTimeFactory.createDateTime(1900, 1, 1), Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie, null, false, null);
    while (it.next()) {
      centralDb.zapiszParagonZeSklepu(SklepId, it.getCurrentValue());
      il++;
      if (il > 0  && (il % 1000) == 0) System.out.println("Ilość paragonów: " + il);
    }
    it.close();

    tmMerge.stop();
    System.out.println("Zapisano paragonów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

  }

  /**
   * Streams this shop's product corrections from the central database into the shop database,
   * printing progress every 1000 records and a final count with the time.
   */
  private static void importKorektTowarowZCentrali(int SklepId, TPcmDb sklepDb, TKK1Db centralDb) throws Exception {

    int il = 0;

    ITimeMeasure tmMerge = TDateTimeFactory.createTimeMeasure();
    tmMerge.start();
    UdrClosableIterator it = centralDb.odczytajKorektyTowarow(SklepId);
    while (it.next()) {
      sklepDb.zapiszKorekteTowaru(it.getCurrentValue());
      il++;
      if ((il % 1000) == 0) {
        System.out.println(il + " korekt towarów");
      }
    }
    it.close();
    tmMerge.stop();

    System.out.println("Zapisano korekt towarów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

  }

  /**
   * Same flow as the product corrections above, but for contractor corrections, read from the
   * central side and written to the shop.
   */
  private static void importKorektKontrahentowZCentrali(int SklepId, TPcmDb sklepDb, TKK1Db centralDb) throws Exception {

    int il = 0;

    ITimeMeasure tmMerge = TDateTimeFactory.createTimeMeasure();
    tmMerge.start();
    UdrClosableIterator it = centralDb.odczytajKorektyKontrahentow(SklepId);
    while (it.next()) {
      sklepDb.zapiszKorekteKontrahenta(it.getCurrentValue());
      il++;
      if ((il % 1000) == 0) {
        System.out.println(il + " korekt kontrahentów");
      }
    }
    it.close();
    tmMerge.stop();

    System.out.println("Zapisano korekt kontrahentów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

  }


  /**
   * Pulls central data into the shop in a fixed sequence: currencies, contractors, articles,
   * assortments, units, VAT rates, parameters, categories, products, weighed codes and payment
   * forms. Recipe templates, discount rules and menu templates follow. The replication
   * configuration is read once, and the settings derived from it are reused by the later
   * contractor, assortment and product writes.
   */
  private static void importDanychDoSklepu(Pcm72Sklep sklep, TPcmDb sklepDb, TKK1Db centralDb) throws Exception {

    int il = 0;
    int SklepId = sklep.getSklepId();
    ITimeMeasure tmMerge = TDateTimeFactory.createTimeMeasure();

    // Waluta

    il = 0;
    tmMerge.start();
    UdrClosableIterator it = centralDb.odczytajWaluty();
    while (it.next()) {
      sklepDb.zapiszWalute(it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano walut: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    // Kontrahent

    il = 0;
    tmMerge.start();

    // Each of the three settings objects below starts from its no-argument constructor and is
    // replaced only when the configuration struct holds the matching field, so a missing field
    // means defaults.
    UdrStruct konfiguracja = centralDb.odczytajKonfiguracjeReplikacji();

    Pcm72KontrahentReplikowanePola kontrReplPol = new Pcm72KontrahentReplikowanePola();
    if (konfiguracja.hasField("PolaKontr"))
      kontrReplPol = new Pcm72KontrahentReplikowanePola(konfiguracja.getFieldStructValue("PolaKontr"));

    Pcm72KonfigCentrala parCentrala = new Pcm72KonfigCentrala();
    if (konfiguracja.hasField("Centrala"))
      parCentrala = new Pcm72KonfigCentrala(konfiguracja.getFieldStructValue("Centrala"));

    Pcm72TowarReplikowanePola parTowReplPola = new Pcm72TowarReplikowanePola();
    if (konfiguracja.hasField("PolaTow"))
      parTowReplPola = new Pcm72TowarReplikowanePola(konfiguracja.getFieldStructValue("PolaTow"));

    // Unlike the other sections, contractors arrive as one table under the field "Kontrahenci"
    // rather than an iterator. The first argument is the shop's stored last-change time for
    // contractor import, not the fixed date used elsewhere.
    UdrTable kontrahenci = centralDb.odczytajKontrahentow(sklepDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentImport), 0, SklepId, false, false).getFieldTableValue("Kontrahenci");
    // il advances in the loop header together with i, so after the loop it equals the table's row
    // count.
    for (int i = 0; i < kontrahenci.getCount(); i++, il++)
      sklepDb.zapiszKontrahenta((UdrStruct) kontrahenci.getValue(i), kontrReplPol, parCentrala, false);
    tmMerge.stop();
    System.out.println("Zapisano kontrahentów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    // Artykul

    il = 0;
    tmMerge.start();
    it = centralDb.odczytajArtykuly(TDateTimeFactory.createDateTime(1900, 1, 1),SklepId);
    while (it.next()) {
       sklepDb.zapiszArtykul(it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano artykułów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

       // Asortyment

    il = 0;
    tmMerge.start();
    it = centralDb.odczytajAsortymenty(SklepId);
    while (it.next()) {
       sklepDb.zapiszAsortyment(it.getCurrentValue(), parCentrala);
       il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano asortymentów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

       // JM

    il = 0;
    tmMerge.start();
    it = centralDb.odczytajJednostkiMiary();
    while (it.next()) {
      sklepDb.zapiszJM(it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano jednostek miary: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    // Stawka VAT

    il = 0;
    tmMerge.start();
    // VAT rates are read and written as a single batch, so il is never incremented for this
    // section.
    sklepDb.zapiszStawkiVat(centralDb.odczytajStawkiVat());
    tmMerge.stop();
    System.out.println("Zapisano stawek vat: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    // Parametr

    il = 0;
    tmMerge.start();
    it = centralDb.odczytajParametry(SklepId);
    while (it.next()) {
      sklepDb.zapiszParametr(it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano parametrów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

        //Kategorie

    il = 0;
    tmMerge.start();
    it = centralDb.odczytajKategorie(TDateTimeFactory.createDateTime(1900, 1, 1));
    while (it.next()) {
      sklepDb.zapiszKategorie(it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano kategorii: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

   // Towar

    il = 0;
    tmMerge.start();
    // Products also come back as a table, here under the field "Towary", and each row is written
    // with the product field settings, the central settings and the shop object.
    UdrTable towary = centralDb.odczytajTowaryPelneDane(TDateTimeFactory.createDateTime(1900, 1, 1), 0, SklepId).getFieldTableValue("Towary");
    for (int i = 0; i < towary.getCount(); i++, il++)
      sklepDb.zapiszTowarPelneDane((UdrStruct) towary.getValue(i), parTowReplPola, parCentrala, sklep, false);
    tmMerge.stop();
    System.out.println("Zapisano towarów: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    // Kod Wazony

    il = 0;
    tmMerge.start();
    it = centralDb.odczytajKodyWazone();
    while (it.next()) {
      sklepDb.zapiszKodWazony(it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano kodów ważonych: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");


    //PCM Formy Platnosci

    il =0;
    tmMerge.start();
    it = centralDb.odczytajFormyPlatnosciPcm();
    while (it.next()) {
      sklepDb.zapiszFormePlatnosciPcm(it.getCurrentValue());
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano form płatności Pcm: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    //POS7 Formy Platnosci

    il =0;
    tmMerge.start();
    tmMerge.stop();
    System.out.println("Zapisano form płatności Pos7: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    //wzorzec receptur
    il = 0;
    tmMerge.start();
    it = centralDb.odczytajWzorceReceptur(SklepId,true,true,true);
    while (it.next()) {
       UdrStruct wz = it.getCurrentValue();
       // A fresh default Pcm72KonfigCentrala is passed here rather than parCentrala. A null result
       // means the shop side did not store the template, and its WzId is printed.
       Pcm72Wzorzec zapisany = sklepDb.zapiszWzorzecReceptury(wz, new Pcm72KonfigCentrala());
       if (zapisany == null)
         System.out.println("Pominięto wzorzec receptury o sklepowym WzId=" + wz.getFieldIntegerValue("WzId"));
      // Incremented whether or not the template was stored, so the printed total includes skipped
      // templates.
      il++;
    }
    it.close();
    tmMerge.stop();
    System.out.println("Zapisano wzorców receptur: " + il + ", w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    // Reguły rabatowe

    tmMerge.start();
    sklepDb.zapiszRegulyRabatowe(centralDb.odczytajRegulyRabatowe());
    tmMerge.stop();
    System.out.println("Zapisano reguły rabatowe, w czasie: " + tmMerge.getElapsedMilisec() + " ms");

    // Szablony menu

    tmMerge.start();
    // Menu templates are chosen by the shop's role, taken from the Pcm72Sklep read from the
    // central database.
    sklepDb.zapiszSzablonyMenu(centralDb.odczytajSzablonyMenu(sklep.getRola()));
    tmMerge.stop();
    System.out.println("Zapisano szablony menu, w czasie: " + tmMerge.getElapsedMilisec() + " ms");


  }

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args) {

    // args[0] must name the configuration source; run without arguments, this throws
    // ArrayIndexOutOfBoundsException before anything else happens.
    config = AppConfigFactory.createConfigParamController(args[0]);
    try {
      initializeLog();
    }
    catch (EAppConfigException ex) {
      // Log setup failure is only printed; execution continues with locLog possibly null.
      ex.printStackTrace();
    }

    TKK1Db centralDb = new TKK1Db(AppConfigFactory.createSingleSectionParams(config, "DatabaseCentral"), locLog, "");
    TPcmDb sklepDb = new TPcmDb(AppConfigFactory.createSingleSectionParams(config, "DatabaseShop"), locLog);

    try {

      // The replicated shop is fixed at id 2; both the central init and the shop lookup use it.
      final int SklepId = 2;

      //*****NAWIĄZYWANIE POŁĄCZENIA DO BAZY***
      centralDb.connect();
      sklepDb.connect();
      //**************************************

      //*****KONIEC NAWIĄZYWANIE POŁĄCZENIA DO BAZY***

      System.out.println("Start");

      //**** REPLIKCJA Z CENTRALI DO SKLEPU *******
      sklepDb.startSesji();
      // The session is started first, then the central side is initialised with the shop's serial
      // number, the application version and two capability flags read from the shop database.
      centralDb.init(SklepId, sklepDb.czytajDaneSklepu().getFieldStringValue("NrSeryjny"), TPcmReplAppClient.getApplicationVersion(), "", sklepDb.czyJestObslugaKontLoj(), sklepDb.czyJestObslugaFormPlatnPos7());
      Pcm72Sklep sklep = centralDb.odczytajSklep(SklepId);

      // The main data import runs before the two correction imports, and any exception skips the
      // rest, including zakonczenieSesji.
      importDanychDoSklepu(sklep, sklepDb,centralDb);
      importKorektTowarowZCentrali(sklep.getSklepId(), sklepDb,centralDb);
      importKorektKontrahentowZCentrali(sklep.getSklepId(), sklepDb,centralDb);
      // Reached only when every import succeeded; on an exception control jumps to the catch and
      // the session is not ended here.
      sklepDb.zakonczenieSesji();

      System.out.println("Stop");
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    // Runs after the catch, so both databases are disconnected whether or not replication threw an
    // Exception; the central side is disconnected first.
    centralDb.disconnect();
    sklepDb.disconnect();

  }

}
