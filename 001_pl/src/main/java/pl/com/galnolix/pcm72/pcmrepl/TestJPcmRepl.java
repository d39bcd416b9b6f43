/*
 * Runs one replication pass between a central database and a shop database, both configured from
 * the file named by the first program argument. main loads that configuration into the static
 * config field, builds the event journal through initializeLog and getLogSize, and connects both
 * databases. It then opens a shop session and runs importDanychDoSklepu,
 * importKorektTowarowZCentrali and importKorektKontrahentowZCentrali, in that order, for shop 2.
 * Each step reads rows from a closable iterator on one database and writes them one by one to the
 * other, while an ITimeMeasure times the step and a counter prints the total.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestJPcmRepl {

    /**
     * Journal built by initializeLog. If that fails it stays null, and main still passes it to
     * both database wrappers.
     */
    static IEventJournal locLog = null;
    /**
     * Set by main from args[0] before anything else runs; getLogSize and initializeLog both read
     * it, so they must not be called earlier.
     */
    static IConfigParamController config = null;

    // zwraca {ileKopii, rozmiar}
    private static int[] getLogSize(String lokalneZasobyID, String EventLogSize) {
        // Defaults: size 64 and 2 copies. initializeLog multiplies the first returned value by
        // 1024*1024.
        int rozmiar = 64;
        int ileKopii = 2;
        // Defaults are supplied in size, copies order, matching how res[0] and res[1] are parsed
        // below.
        String[] res = config.readParamAsStringsWithDefault(lokalneZasobyID, EventLogSize, new String[]{String.valueOf(rozmiar), String.valueOf(ileKopii)});
        // Holds the defaults as {size, copies} so the range checks can fall back to them; it is
        // reordered before returning.
        int result[] = new int[]{rozmiar, ileKopii};
        // Any count other than exactly two values keeps both defaults.
        if (res.length == 2) {
            // Parsing is sequential. If "100,x" is read, rozmiar becomes 100 but the exception
            // leaves ileKopii at 2.
            try {
                rozmiar = Integer.parseInt(res[0]);
                ileKopii = Integer.parseInt(res[1]);
            } catch (NumberFormatException e) {
                // dalej używaj wartości domyślnych
            }
            // Allowed size range is 32..512; anything outside it resets to 64. For example
            // "1024,3" yields size 64, copies 3.
            if (rozmiar < 32) {
                rozmiar = result[0];
            }
            if (rozmiar > 512) {
                rozmiar = result[0];
            }
            // Allowed copy range is 1..64; outside it resets to 2.
            if (ileKopii < 1) {
                ileKopii = result[1];
            }
            if (ileKopii > 64) {
                ileKopii = result[1];
            }
        }
        // Reorders to {ileKopii, rozmiar}, as the comment on the method states.
        result[0] = ileKopii;
        result[1] = rozmiar;
        return result;
    }

    /**
     * Reads the logging level and size parameters from the LocalResources section and creates
     * locLog. Failures are printed and rethrown as EAppConfigException; main catches that and
     * continues.
     */
    private static void initializeLog() throws EAppConfigException {
        try {
            // Defaults to FINER when the parameter is absent.
            String poziom = config.readParamAsStringWithDefault("LocalResources", "EventLoggingLevel", "FINER");
            String EventLogSize = "EventLogSize";
            String lokalneZasobyID = "LocalResources";

            int[] rozmiary_plikow_logow = getLogSize(lokalneZasobyID, EventLogSize);

            Level p;
            try {
                // Level.parse accepts standard level names such as FINER or numeric values; any
                // other text falls back to INFO below.
                p = Level.parse(poziom);
            } catch (IllegalArgumentException e) {
                p = Level.INFO;
            }
            // Receives element [0] (the copy count) times 1024*1024 and element [1] (the size) as
            // returned. With defaults that is 2*1024*1024 = 2097152 and 64.
            locLog = EventJournalFactory.createEventJournal("pl.com.galnolix.pcpos.log",
                                                            config.readParamAsString("LocalResources", "EventLogFile"),
                                                            rozmiary_plikow_logow[0] * 1024 * 1024,
                                                            rozmiary_plikow_logow[1],
                                                            p);
        } catch (EEventLogException e) {
            e.printStackTrace();
            // Both exception types are printed and then rethrown as one type, with the original as
            // cause, so the caller needs a single catch.
            throw new EAppConfigException(e.getMessage(), e);
        } catch (EAppConfigException e) {
            e.printStackTrace();
            throw new EAppConfigException(e.getMessage(), e);
        }
    }

    /**
     * Copies shop data into the central database, tagging each row with sklepID. It runs in
     * sequence through warehouses, users, currencies, tills, articles and receipts, and prints a
     * count and elapsed time per group. tm and i are reused, and each group restarts both.
     */
    private static void eksportDanychZeSklepu(int sklepID, TPcmDb shopDb,
            TKK1Db KK1Db) throws Exception {

        int i = 0;
        ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
        UdrClosableIterator it = null;

        i = 0;
        tm.start();
        // Each iterator is closed before the next group opens a new one; only one shop cursor is
        // open at a time.
        it = shopDb.readMagazyn();
        while (it.next()) {
            KK1Db.zapiszMagazynZeSklepu(sklepID, it.getCurrentValue());
            i++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano magazynów: " + i + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        i = 0;
        tm.start();
        it = shopDb.readUzytkownik();
        while (it.next()) {
            KK1Db.zapiszUzytkownikaZeSklepu(sklepID, it.getCurrentValue());
            i++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano użytkowników: " + i + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        i = 0;
        tm.start();
        it = shopDb.readWaluta();
        while (it.next()) {
            KK1Db.zapiszWaluteZeSklepu(sklepID, it.getCurrentValue());
            i++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano walut: " + i + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        i = 0;
        tm.start();
        it = shopDb.readKasa();
        while (it.next()) {
            KK1Db.zapiszKaseZeSklepu(sklepID, it.getCurrentValue());
            i++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano kas: " + i + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        i = 0;
        tm.start();
        // Passes the fixed date 1900-01-01, as in the receipt read below.
        it = shopDb.readArtykul(TDateTimeFactory.createDateTime(1900, 1, 1));
        while (it.next()) {
            KK1Db.zapiszArtykulZeSklepu(sklepID, it.getCurrentValue());
            // After increment i is at least 1, so only the modulo test matters: progress prints at
            // 1000, 2000 and so on.
            if (++i > 0) {
                if (i % 1000 == 0) {
                    System.out.println("Ilość artykułów: " + i);
                }
            }
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano artykułów: " + i + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        int o = 0;
        tm.start();
        it.close();
        tm.stop();
        System.out.println("Zapisano towarów: " + o + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        int n = 0;
        tm.start();
        tm.stop();
        System.out.println("Zapisano dokumentów: " + n + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        i = 0;
        tm.start();
        // Receipts are read with the same fixed date as articles and reported every 1000 rows.
        it = shopDb.readParagon(TDateTimeFactory.createDateTime(1900, 1, 1));
        while (it.next()) {
            KK1Db.zapiszParagonZeSklepu(sklepID, it.getCurrentValue());
            if (++i > 0) {
                if (i % 1000 == 0) {
                    System.out.println("Ilość paragonów: " + i);
                }
            }
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano paragonów: " + i + ", w czasie: " + tm.getElapsedMilisec() + " ms");
    }

    /**
     * Refreshes the shop's flags in the central database, then copies every product correction for
     * sklepID into the shop database, printing progress every 1000 rows and a final count with
     * elapsed time.
     */
    private static void importKorektTowarowZCentrali(int sklepID,
            TPcmDb shopDb, TKK1Db KK1DB) throws Exception {
        UdrClosableIterator it;
        int wykonano = 0;
        ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
        tm.start();
        // Runs before the corrections are read. importDanychDoSklepu makes the same call before
        // reading assortments.
        KK1DB.uzupelnijSklepFlagiDlaSklepu(sklepID);
        it = KK1DB.odczytajKorektyTowarow(sklepID);
        while (it.next()) {
            shopDb.zapiszKorekteTowaru(it.getCurrentValue());
            // Pre-increment makes the first report fire at 1000, not at 0.
            if (++wykonano % 1000 == 0) {
                System.out.println(wykonano + " korekt towarów");
            }
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano korekt towarów: " + wykonano + ", w czasie: " + tm.getElapsedMilisec() + " ms");
    }

    /**
     * Same pattern as the product corrections, but for contractor corrections and without the flag
     * refresh beforehand.
     */
    private static void importKorektKontrahentowZCentrali(int sklepID,
            TPcmDb shopDb, TKK1Db KK1DB) throws Exception {
        UdrClosableIterator it;
        int wykonano = 0;
        ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
        tm.start();
        it = KK1DB.odczytajKorektyKontrahentow(sklepID);
        while (it.next()) {
            shopDb.zapiszKorekteKontrahenta(it.getCurrentValue());
            if (++wykonano % 1000 == 0) {
                System.out.println(wykonano + " korekt kontrahentów");
            }
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano korekt kontrahentów: " + wykonano + ", w czasie: " + tm.getElapsedMilisec() + " ms");
    }

    /**
     * Copies central reference data into the shop database. The order is currencies, contractors,
     * articles, assortments, units, VAT rates, parameters, categories, weighed codes, both
     * payment-form sets, recipe templates, discount rules and menu templates. con is reset after
     * each counted group so the printed counts are per group.
     */
    private static void importDanychDoSklepu(Pcm72Sklep sklep, TPcmDb shopDb, TKK1Db KK1Db) throws Exception {

        Pcm72Kontrahent pcm;
        ITimeMeasure tm = TDateTimeFactory.createTimeMeasure();
        UdrClosableIterator it = null;
        int con = 0;
        int sklepID = sklep.getSklepId();

        tm.start();
        it = KK1Db.odczytajWaluty();
        while (it.next()) {
            shopDb.zapiszWalute(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano walut: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        // Each of the three replication settings starts as a default object and is replaced only
        // when the central configuration struct has the matching field.
        Pcm72KontrahentReplikowanePola replPolaMojegoSklepu = new Pcm72KontrahentReplikowanePola();
        // This local shadows the static config field within the method.
        UdrStruct config = KK1Db.odczytajKonfiguracjeReplikacji();
        if (config.hasField("PolaKontr"))
            replPolaMojegoSklepu = new Pcm72KontrahentReplikowanePola(config.getFieldStructValue("PolaKontr"));
        Pcm72KonfigCentrala cs = new Pcm72KonfigCentrala();
        if (config.hasField("Centrala"))
            cs = new Pcm72KonfigCentrala(config.getFieldStructValue("Centrala"));
        
        Pcm72TowarReplikowanePola twrPola = new Pcm72TowarReplikowanePola();
        if (config.hasField("PolaTow"))
            twrPola = new Pcm72TowarReplikowanePola(config.getFieldStructValue("PolaTow"));
        
        
        // Contractors are requested from central using the last change time the shop has stored
        // for contractor import, together with sklepID.
        IDateTime zmiana = shopDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentImport);
        it = KK1Db.odczytajKontrahentow(zmiana, sklepID);
        while (it.next()) {
            pcm = shopDb.zapiszKontrahenta(it.getCurrentValue(), replPolaMojegoSklepu, cs);
            // Keeps the latest change time among the written contractors. A row older than or
            // equal to the stored time leaves zmiana unchanged.
            if (pcm.getZmiana().compareTo(zmiana) > 0) {
                zmiana = pcm.getZmiana();
            }
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano kontrahentów: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        // Articles always use the fixed date 1900-01-01 rather than a stored change time.
        it = KK1Db.odczytajArtykuly(TDateTimeFactory.createDateTime(1900, 1, 1), sklepID);
        while (it.next()) {
            shopDb.zapiszArtykul(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano artykułów: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        // Flags must be refreshed before the assortment read, which is per shop.
        KK1Db.uzupelnijSklepFlagiDlaSklepu(sklepID);
        it = KK1Db.odczytajAsortymenty(sklepID);
        while (it.next()) {
            shopDb.zapiszAsortyment(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano asortymentów: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        it = KK1Db.odczytajJednostkiMiary();
        while (it.next()) {
            shopDb.zapiszJM(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano jednostek miary: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        it = KK1Db.odczytajStawkiVat();
        while (it.next()) {
            shopDb.zapiszStawkeVat(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano stawek vat: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        it = KK1Db.odczytajParametry(sklepID);
        while (it.next()) {
            shopDb.zapiszParametr(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano parametrów: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        it = KK1Db.odczytajKategorie(TDateTimeFactory.createDateTime(1900, 1, 1));
        while (it.next()) {
            shopDb.zapiszKategorie(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano kategorii: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        tm.stop();
        System.out.println("Zapisano towarów: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        tm.start();
        it = KK1Db.odczytajKodyWazone();
        while (it.next()) {
            shopDb.zapiszKodWazony(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano kodów ważonych: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        it = KK1Db.odczytajFormyPlatnosciPcm();
        while (it.next()) {
            shopDb.zapiszFormePlatnosciPcm(it.getCurrentValue());
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano form płatności Pcm: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        it = KK1Db.odczytajFormyPlatnosciPos7();
        // Unlike the other groups, Pos7 payment forms are collected first and written in one call.
        List<UdrStruct> formy_p_pos7 = new ArrayList<>();
        while (it.next()) {
            formy_p_pos7.add(it.getCurrentValue());
            con++;
        }
        // Copied into an array sized to the list, e.g. 3 rows give length 3. An empty result gives
        // a zero-length array.
        UdrStruct[] f = new UdrStruct[formy_p_pos7.size()];
        for (int i = 0; i < formy_p_pos7.size(); i++) {
            f[i] = formy_p_pos7.get(i);
        }
        shopDb.zapiszFormePlatnosciPos7(f);
        // The iterator is closed only after the batch write.
        it.close();
        tm.stop();
        System.out.println("Zapisano form płatności Pos7: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");
        con = 0;

        tm.start();
        UdrStruct s;
        it = KK1Db.odczytajWzorceReceptur(sklepID);
        while (it.next()) {
            s = it.getCurrentValue();
            // A null result marks a template the shop database skipped; its WzId is printed. con
            // counts skipped templates too.
            if (shopDb.zapiszWzorzecReceptury(s) == null)
                System.out.println("Pominięto wzorzec receptury o sklepowym WzId="+s.getFieldIntegerValue("WzId"));
            con++;
        }
        it.close();
        tm.stop();
        System.out.println("Zapisano wzorców receptur: " + con + ", w czasie: " + tm.getElapsedMilisec() + " ms");

        tm.start();
        // Discount rules and menu templates are passed whole, with no row count.
        shopDb.zapiszRegulyRabatowe(KK1Db.odczytajRegulyRabatowe());
        tm.stop();
        System.out.println("Zapisano reguły rabatowe, w czasie: " + tm.getElapsedMilisec() + " ms");
       
        tm.start();
        // Menu templates are selected by the shop's role, not by its ID.
        shopDb.zapiszSzablonyMenu(KK1Db.odczytajSzablonyMenu(sklep.getRola()));
        tm.stop();
        System.out.println("Zapisano szablony menu, w czasie: " + tm.getElapsedMilisec() + " ms");       
        
    }

    public static void main(String[] args) {
        // args[0] is required; with no arguments this line throws ArrayIndexOutOfBoundsException.
        config = AppConfigFactory.createConfigParamController(args[0]);
        try {
            // A logging failure is only printed; the run continues with locLog null.
            initializeLog();
        } catch (EAppConfigException e) {
            e.printStackTrace();
        }

        // Each wrapper gets its own configuration section: DatabaseCentral for central and
        // DatabaseShop for the shop.
        TKK1Db KK1Db = new TKK1Db(AppConfigFactory.createSingleSectionParams(config, "DatabaseCentral"), locLog);
        TPcmDb shopDb = new TPcmDb(AppConfigFactory.createSingleSectionParams(config, "DatabaseShop"), locLog);
        // The shop ID is fixed; the shop record is then loaded from central by this ID.
        int sklepID = 2;
        try {

            KK1Db.connect();
            shopDb.connect();
            System.out.println("Start");

            // The session is opened before any import and closed only after all three succeed. An
            // exception skips zakonczenieSesji and goes to the catch.
            shopDb.startSesji();

            Pcm72Sklep sklep = KK1Db.odczytajSklep(sklepID);
            importDanychDoSklepu(sklep, shopDb, KK1Db);
            // The corrections steps take the ID from the loaded shop record.
            importKorektTowarowZCentrali(sklep.getSklepId(), shopDb, KK1Db);
            importKorektKontrahentowZCentrali(sklep.getSklepId(), shopDb, KK1Db);
            shopDb.zakonczenieSesji();
            
            System.out.println("Stop");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after success or after any caught Exception, so both connections are closed in
        // either case.
        KK1Db.disconnect();
        shopDb.disconnect();

    }
}
