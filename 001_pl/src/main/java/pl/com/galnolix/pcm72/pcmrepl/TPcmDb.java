package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.appconfig.TSqlJdbcConfigFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Artykul;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Dostawca;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnosci;
import pl.com.galnolix.pcm72db.Pcm72HarmCeny;
import pl.com.galnolix.pcm72db.Pcm72HarmWpis;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72JM;
import pl.com.galnolix.pcm72db.Pcm72KasTow;
import pl.com.galnolix.pcm72db.Pcm72KatParam;
import pl.com.galnolix.pcm72db.Pcm72Kategoria;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72KodWazony;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Magazyn;
import pl.com.galnolix.pcm72db.Pcm72Notatki;
import pl.com.galnolix.pcm72db.Pcm72ParWartosc;
import pl.com.galnolix.pcm72db.Pcm72Parametr;
import pl.com.galnolix.pcm72db.Pcm72Polityka;
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72PozWz;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TowStareCeny;
import pl.com.galnolix.pcm72db.Pcm72TowWartosc;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarKodyWlasne;
import pl.com.galnolix.pcm72db.Pcm72TowarNazwySkrocone;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Uprawnienie;
import pl.com.galnolix.pcm72db.Pcm72Uzytkownik;
import pl.com.galnolix.pcm72db.Pcm72Waluta;
import pl.com.galnolix.pcm72db.Pcm72Wzorzec;
import pl.com.galnolix.pcm72db.Pcm72Zasob;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pcm72db.TPcmDbLibKonfig;
import pl.com.galnolix.pcm72db.TPcmMagazyn;
import pl.com.galnolix.pcm72db.TPcmPaymentForm;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDb {

   //--------------------------- zmienne prywatne ---------------------

   private class TLocKodRec {
      Pcm72KodDod Kod = null;
      boolean CzyGlowny = false;
      int TowId = -1;
      int CentrTowId = -1;
      boolean DoUsuniecia = false;
      boolean CzyWyslanyNaKasy = false;
   }

   private String locKatalogImportuEdi = "";
   private String locKatalogEksportuEdi = "";

   //--------------------------- parametry kodów własnych (import towaru)
   private Pcm72Towar.SposobTworzeniaKoduWlasnego locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.NumerKolejny;
   private String locPrefixKoduWlasnegoEan = "200";
   private int locPierwszyNumerKoduWlasnego = 1;

   private boolean istniejeZmianaTylkoCen = false;

   private static String  locFormatCzasuImportu = "dd.MM.yyyy HH:mm:ss:SSS";
   private static String locGrupaParametrowImportu = "SCSImportParams";

   //-------- parametry programu
   private ISIngleSectionConfigParams locParams = null;
   private IEventJournal locLog = null;

   private ISqlDatabase locDb = null;

   private Pcm72TowarNazwySkrocone locNazwySkr = null;  //generowanie nazw skróconych

   private ArrayList<Pcm72Powiazanie> zaleglePowiazania = new ArrayList<Pcm72Powiazanie>(); //powiązania pomiędzy towarem i opakowaniem, które nie zostały
                                                                                //zapisane, bo brakowało opakowania; zapis jest ponawiany
                                                                                //na końcu sesji replikacji

   private ArrayList<Pcm72Magazyn> magazyny = new ArrayList<Pcm72Magazyn>(); //lista wszystkich magazynów

   // numer sklepu odczytany z konfiguracji; pliki EDI, których odbiorcą
   // jest ten sklep, nie są wysyłane
   private int locNrSklepu = 0;

   //-------------------------- Metody realizujące import ----------------

   /**
   *   Czyta numer seryjny, numer sklepu i numer seryjny centrali z konfiguracji
   *
   */
   public UdrStruct czytajDaneSklepu() throws Exception {
      try {
         TBasicUdrStruct wynik = new TBasicUdrStruct();
         final String sqlConf = "select ParNazwa, ParWartosc from Konfig where" +
                           " (ParGrupa='Firma' and (ParNazwa='NrSeryjnyCentrali' or ParNazwa='NrSklepu'))" +
                           " or (ParGrupa='_Serial' and ParNazwa='SerialNo')";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         UdrClosableIterator UDRIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlConf, params, null, true);
         while (UDRIter.next()) {
            UdrStruct wiersz = UDRIter.getCurrentValue();
            if (wiersz.getFieldStringValue("ParNazwa").equalsIgnoreCase("SerialNo")) {
               wynik.addStringValue("NrSeryjny", wiersz.getFieldStringValue("ParWartosc"));
            } else if (wiersz.getFieldStringValue("ParNazwa").equalsIgnoreCase("NrSklepu")) { 
               wynik.addStringValue("NrSklepu", wiersz.getFieldStringValue("ParWartosc"));
               // Sets the shop number that odczytajPlikEdi uses to skip files addressed to this
               // shop; a value that is not a number throws.
               locNrSklepu = Integer.parseInt(wynik.getFieldStringValue("NrSklepu"));
            } else if (wiersz.getFieldStringValue("ParNazwa").equalsIgnoreCase("NrSeryjnyCentrali")) { 
               wynik.addStringValue("NrSeryjnyCentrali", wiersz.getFieldStringValue("ParWartosc"));
            } 
         }
         UDRIter.close();

         return wynik;

      } catch (Exception exception) {
         throw new Exception(exception.getMessage(), exception);
      }
   }

   /**
   *   Funkcja pomocnicza do odczytu czasu bazy
   *
   */
   public IDateTime odczytajCzasBiezacy() throws Exception {
      try {
         final String sqlQry = "select getdate() as czas";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         

         final UdrStruct wiersz = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlQry,
                                                                                      params, null, true);
         if ((wiersz != null) && wiersz.hasField("czas")) {
            return TDateTimeFactory.createDateTime(wiersz.getFieldDateValue("czas"));
         }

         throw new Exception("Błąd odczytu czasu bazy");

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Funkcja do czytania dokumentów.
   *
   */
   public Object[] readDokId(IDateTime czas) throws ESqlDbException {
      try {
         Integer ilosc = 0;
         // Returns the count first and the open iterator second; the caller has to close the
         // iterator.
         String sqlIlosc = "select count(*) as ilosc from Dok where Zmiana > :dZmiana";
         String sqlDok = "select DokId, NrDok, (select count(*) from PozDok PD where PD.DokId = D.dokid) as IloscPoz from Dok D where Zmiana > :dZmiana order by Zmiana";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc, params, null, true);

         if (struktura != null) {
            ilosc = UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
         }

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlDok, 
                                                                                   params, null, true);
         Object[] wynik = new Object[2];

         wynik[0] = ilosc;
         wynik[1] = iter;

         return wynik;

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Funkcja do czytania danych dla jednego dokumentu
   *
   */
   public UdrStruct readDok(int DokId) throws ESqlDbException {
      UdrClosableIterator UDRIter = null;

      try {
         UdrStruct retVal = null;

         final String sqlDok = "select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId , (select KasaId from DokKasa DK where DK.DokId = D.DokId) as KasaId  from Dok D where DokId = :dDokId";
         final String sqlDokPunkty = "select * from DokPunkty where DokId = :dDokId order by DokId, Typ";
         final String sqlRozbicie = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
         final String sqlTekst = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
         final String sqlWaluta = "select * from DokWaluta where DokId = :dDokId order by DokId, WalId";
         final String sqlDodKth = "select * from DokDodKth where DokId = :dDokId order by DokId, Znaczenie";
         final String sqlRozlicza = "select * from Rozlicza where DokId = :dDokId order by DokId, Kolejnosc";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dDokId", DokId));

         // Child sets are attached to the main row by matching DokId, so every child query is
         // sorted by DokId first.
         String[] keyFields = {"DokId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);

         rowConv.addExtIterator("DokPunkty", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlDokPunkty, 
                                                                                                    params, null, true));
         rowConv.addExtIterator("RozbicieDok", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRozbicie,
                                                                                                     params, null, true));
         rowConv.addExtIterator("TekstDok", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlTekst, 
                                                                                                params, null, true));
         rowConv.addExtIterator("DokWaluta", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlWaluta,
                                                                                                 params, null, true));
         rowConv.addExtIterator("DokDodKth", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlDodKth, 
                                                                                                 params, null, true));
         rowConv.addExtIterator("Rozlicza", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRozlicza, 
                                                                                                 params, null, true));

         UDRIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlDok, params, rowConv, true);

         if (UDRIter.next()) {
            retVal = UDRIter.getCurrentValue();
         }

         return retVal;

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (UDRIter != null) {
            UDRIter.close();
         }
      }
   }

   /**
   *   Funkcja do czytania pozycji dokumentu
   *
   */
   public UdrClosableIterator readPozDokPartia(int DokId) throws ESqlDbException {

      try {
         final String sqlPozDok = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
         final String sqlPartia = "select * from Partia where DokId = :dDokId order by Kolejnosc";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dDokId", DokId));

         // Batches are attached to document lines by Kolejnosc, so both queries are sorted by it.
         String[] keyFields = {"Kolejnosc"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);

         rowConv.addExtIterator("Partia", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlPartia, 
                                                                                              params, null, true));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlPozDok, 
                                                                                        params, rowConv, true);
         return iter;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Funkcja służąca do odczytu danych ze struktury MAGAZYN
   *
   */
   public UdrClosableIterator readMagazyn() throws ESqlDbException {
      try {
         final String sqlMagazyn = "select * from Magazyn order by MagId";

         ArrayList  params = TSqlDbNamedFactory.createEmptyParamList();

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlMagazyn,
                                                                                        params, null, true);
         return iter;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Funkcja służąca do odczytu danych ze struktury Artykul
   *
   */
   public UdrClosableIterator readArtykul(IDateTime czas) throws ESqlDbException {
      try {
         final String sqlArtykul = "select * from Artykul order by ArtId";

         ArrayList  params = TSqlDbNamedFactory.createEmptyParamList();

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlArtykul, 
                                                                                        params, null, true);
         return iter;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Funkcja służąca do odczytu danych ze struktury Kasa
   *
   */
   public UdrClosableIterator readKasa() throws ESqlDbException {
      try {
         final String sqlKasa = "select * from Kasa order by KasaId";

         ArrayList  params = TSqlDbNamedFactory.createEmptyParamList();

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlKasa,
                                                                                        params, null, true);
         return iter;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Funkcja do odczytu danych ze struktury Waluta
   *
   */
   public UdrClosableIterator readWaluta() throws ESqlDbException {
      try {
         final String sqlWaluta = "select * from Waluta order by WalId";

         ArrayList  params = TSqlDbNamedFactory.createEmptyParamList();

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlWaluta,
                                                                                        params, null, true);
         return iter;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Funkcja służąca do odczytu danych ze struktury Uzytkownik
   *
   */
   public UdrClosableIterator readUzytkownik() throws ESqlDbException {
      try {
         final String sqlUzytkownik = "select * from Uzytkownik order by UzId";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlUzytkownik,
                                                                                        params, null, true);
         return iter;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Funkcja służąca do odczytu danych dla struktury Kontrahent
   *
   */
   public Object[] readKontrahent(IDateTime czas) throws Exception {

      try {
         Integer ilosc = 0;
         final String sqlIlosc = "select count(*) as ilosc from Kontrahent where Zmiana > :dZmiana";
         final String sqlKontrahent = "select K.* from Kontrahent K where Zmiana > :dZmiana order by KontrId";
         final String sqlOsoba = "select * from Osoba where KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by KontrId, Nazwisko";
         final String sqlKontrOpis = "select * from KontrOpis where KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by KontrId, Znaczenie";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc,
                                                                                   params, null, true);

         if (struktura != null) {
            ilosc = UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
         }

         String[] keyFields = {"KontrId"};

         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields( keyFields);

         rowConv.addExtIterator("Osoba",
                                   TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), 
                                                                              sqlOsoba, 
                                                                              params,
                                                                              null, 
                                                                              true));

         rowConv.addExtIterator("KontrOpis",
                                   TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), 
                                                                              sqlKontrOpis, 
                                                                              params,
                                                                              null, 
                                                                              true));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), 
                                                                               sqlKontrahent, 
                                                                               params, 
                                                                               rowConv, 
                                                                               true);

         Object[] retVal = new Object[2];
         retVal[0] = ilosc;
         retVal[1] = iter;

         return retVal;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Zwraca największy centrTowId w bazie
   *
   */
   public int odczytajMaxCentrTowId() throws Exception {
      int max = -1;

      UdrStruct params = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(),
                                                                             "select max(CentrTowId) as maxid from Towar",
                                                                             TSqlDbNamedFactory.createEmptyParamList(),
                                                                             null, true);

      // The null check looks at "maxId" while the value is read from "maxid"; an empty table or a
      // null max returns -1.
      if ((params != null) && (params.getFieldObjectValue("maxId") != null)) {
         max = UdrFactory.getKeyIdAsInt(params.getFieldObjectValue("maxid"));
      }

      return max;
   }

   /**
   *   Zwraca największy centrHarmId w bazie
   *
   */
   public int odczytajMaxCentrHarmId() throws Exception {
      int max = -1;

      UdrStruct params = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(),
                                                                                  "select max(CentrHarmId) as maxid from HarmWpis",
                                                                                  TSqlDbNamedFactory.createEmptyParamList(),
                                                                                  null, true);

      if ((params != null) && (params.getFieldObjectValue("maxId") != null)) {
         max = UdrFactory.getKeyIdAsInt(params.getFieldObjectValue("maxid"));
      }

      return max;
   }

   /**
   *   Funkcja służąca do odczytu danych dla struktury Towar
   *
   */
   public Object[] readTowarPelneDane(IDateTime czas) throws Exception {
      try {
         Integer ilosc = 0;
         // The index hint is SQL Server syntax and is dropped for other engines.
         String hint = " with (index(idx_TowZmiana)) ";

         if (locDb.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            hint = "";
         }

         // Full data: products with a significant change after the time given. Both markers must
         // be newer than czas.
         String warunki = " Zmiana > :dZmiana  and ZmianaIstotna > :dZmiana1 ";

         String sqlIlosc = "select count(*) as ilosc from Towar " + hint + " where " + warunki;
         String sqlTowar = "select T.*, " +
                           "(select Nazwa from Asort A where A.AsId = T.AsId) as AsortNazwa, " +
                           "(select Nazwa from JM where JM.JMId = T.JMId) as JMNazwa , " +
                           "(select Precyzja from JM where JM.JMId = T.JMId) as JMPrecyzja , " +
                           "(select Nazwa from Kategoria K where K.KatId = T.KatId) as KategoriaNazwa  " +
                           "from Towar T " + hint + " where " + warunki +
                           " order by TowId";

         String sqlNotatki = "select * from Notatki where TowId in (select TowId from Towar " + hint + " where " + warunki + ") order by TowId, Kolejnosc";
         String sqlPowiazanie = "select * from Powiazanie where TowId in (select TowId from Towar " + hint + " where " + warunki + ") order by TowId";
         String sqlKodDod = "select * from KodDod where TowId in (select TowId from Towar " + hint + " where " + warunki + ") order by TowId, Kolejnosc";
         String sqlIstw = "select * from Istw where TowId in (select TowId from Towar " + hint + " where " + warunki + ") order by TowId, MagId";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmiana1", czas.getTime()));

         UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc,
                                                                                   params, null, true);
         if (struktura != null) {
            ilosc = UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
         }

         String[] keyFields = {"TowId"};

         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields( keyFields);

         rowConv.addExtIterator("Notatki", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlNotatki, 
                                                                                               params, null, true));
         rowConv.addExtIterator("Powiazanie", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlPowiazanie, 
                                                                                                  params, null, true));
         rowConv.addExtIterator("KodDod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlKodDod, 
                                                                                              params, null, true));
         rowConv.addExtIterator("Istw", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlIstw, 
                                                                                            params, null, true));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlTowar, 
                                                                                        params, rowConv, true);

         Object[] retVal = new Object[2];
         retVal[0] = ilosc;
         retVal[1] = iter;

         return retVal;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Funkcja służąca do odczytu danych dla struktury Towar
   *   oraz Istw (tylko zmiany stanów)
   *
   */
   public Object[] readTowarTylkoIstw(IDateTime czas) throws Exception {

      try {
         Integer ilosc = 0;

         String hint = " with (index(idx_TowZmiana)) ";

         if (locDb.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            hint = "";
         }

         // Stock only: products changed after czas with no significant change since; when the
         // column exists, price-only changes since czas are left out, because readTowarTylkoCeny
         // reads them.
         String warunki = " Zmiana > :dZmiana and ZmianaIstotna < :dZmiana1 ";
         if (istniejeZmianaTylkoCen == true) {
            warunki = " Zmiana > :dZmiana and ZmianaIstotna < :dZmiana1 and (ZmianaTylkoCen is null or ZmianaTylkoCen < :dZmiana2) ";
         }
         
         String sqlIlosc = "select count(*) as ilosc from Towar " + hint + " where " + warunki;
         String sqlIstw = "select * from Istw where TowId in (select TowId from Towar " + hint + " where " + warunki + ") order by TowId, MagId";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmiana1", czas.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmiana2", czas.getTime()));

         UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc, 
                                                                                   params, null, true);
         if (struktura != null) {
            ilosc = UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
         }

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlIstw, 
                                                                                        params, null, true);

         Object[] retVal = new Object[2];
         retVal[0] = ilosc;
         retVal[1] = iter;

         return retVal;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Sluzy do odczytu cen dla tych artykułów, dla których zmianie uległy
   *   tylko ceny
   *
   */
   public Object[] readTowarTylkoCeny(IDateTime czas) throws Exception {

      try {
         // Without the ZmianaTylkoCen column there are no price-only changes to read; a zero count
         // and an empty iterator are returned.
         if (istniejeZmianaTylkoCen == false) {
            Object[] retVal = new Object[2];
            retVal[0] = new Integer(0);
            retVal[1] = UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
            return retVal;
         }
         
         Integer ilosc = 0;

         String hint = " with (index(idx_TowZmiana)) ";

         if (locDb.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            hint = "";
         }

         String warunki = " Zmiana > :dZmiana  and ZmianaIstotna < :dZmiana1 and ZmianaTylkoCen > :dZmiana2 "; 
         
         String sqlIlosc = "select count(*) as ilosc from Towar " + hint + " where " + warunki;
                           
         String sqlTowary = "select TowId, CenaEw, CenaDet, CenaHurt, CenaDod, CenaNoc, CenaOtwarta, Stawka from Towar T " +
                              hint + " where " + warunki + " order by TowId";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmiana1", czas.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmiana2", czas.getTime()));
         
         UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc,
                                                                                   params, null, true);

         if (struktura != null) {
            ilosc = UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
         }

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlTowary,
                                                                                     params, null, true);
         
         Object[] retVal = new Object[2];
         retVal[0] = ilosc;
         retVal[1] = iter;

         return retVal;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Sluzy do odczytu paragonów
   *
   */
   public UdrClosableIterator readParagon(IDateTime czas) throws ESqlDbException {
      try {
         final String sqlParagon = "select * from Paragon where Zmiana > :dZmiana order by ParId";
         final String sqlPozPar = "select * from PozPar where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Kolejnosc";
         final String sqlParBon = "select * from ParBon where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Kolejnosc";
         final String sqlParPunkty = "select * from ParPunkty where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Typ";
         final String sqlPozParSzczeg = "select * from PozParSzczeg where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Kolejnosc";
         final String sqlParWaluta = "select * from ParWaluta where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, WalId";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         String[] keyFields = {"ParId"};

         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields( keyFields);

         rowConv.addExtIterator("PozPar", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlPozPar, 
                                                                                              params, null, true));
         rowConv.addExtIterator("ParBon", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParBon, 
                                                                                              params, null, true));
         rowConv.addExtIterator("ParPunkty", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParPunkty, 
                                                                                                 params, null, true));
         rowConv.addExtIterator("PozParSzczeg", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlPozParSzczeg, 
                                                                                                    params, null, true));
         rowConv.addExtIterator("ParWaluta", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParWaluta, 
                                                                                                 params, null, true));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlParagon, 
                                                                                        params, rowConv, true);
         return iter;

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   //-------------------------- Metody realizujące zapis ---------------------------

   /**
   *   Zapisuje dane o stawce Vat
   *
   */
   public void zapiszStawkeVat(UdrStruct stawka) throws ESqlDbException {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         TPcmVat.writeStawkaVAT(stawka, resource, false);

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         if(resource != null) resource.release();
      }

   }

   /**
   *   Zapisuje dane o walucie
   *
   */
   public void zapiszWalute(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer nrWiersza = null;

         nrWiersza = Pcm72Waluta.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("WalId")), false);
         if( nrWiersza == null ) nrWiersza = Pcm72Waluta.checkByKod(resource, struktura.getFieldStringValue("Kod"), false);

         Pcm72Waluta walk = new Pcm72Waluta( struktura);

         if( nrWiersza != null ){
            walk.setWalId(nrWiersza);
         }else{
            walk.setWalId( null);
         }
         walk.setCentrWalId( UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("WalId")));
         resource.startTransaction();

         walk.store(true, resource, false);

         resource.commitTransaction();

      }catch(Throwable t){
         resource.rollbackTransaction();
         throw new Exception( t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje forme platnosci dla centrali POS
   *
   */
   public void zapiszFormePlatnosciPcm(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;

      try{
         resource = locDb.getSingleResource();

         Pcm72FormaPlatnosci zapisywany = new Pcm72FormaPlatnosci(struktura);
         zapisywany.store(true, resource, false);

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje formy platnosci dla centrali POS7
   *
   */
   public void zapiszFormePlatnosciPos7(UdrStruct[] st) throws ESqlDbException{
      ISqlDbResource resource = null;
      UdrClosableIterator iter = null;

      String paramGroup = "PosPaymentForm";

      try{
         resource = locDb.getSingleResource();

         HashMap<String, String> mapa = new HashMap<String, String>();

         iter = TPcmPaymentForm.readAllPaymentForms(resource, false);

         UdrStruct current = null;

         //wypełnij mapę
         while( iter.next() ){
            current = iter.getCurrentValue();

            mapa.put( current.getFieldStringValue("ParNazwa"),current.getFieldStringValue("ParWartosc"));
         }

         iter.close();
         iter = null;

         String key = null;
         String wartosc = null;

         for( int i = 0; i < st.length; i++){
            key = st[i].getFieldStringValue("ParNazwa");
            wartosc = st[i].getFieldStringValue("ParWartosc");

            // Existing payment forms are updated, new ones are inserted, and stored ones missing
            // from the array are deleted afterwards.
            if( mapa.get(key) != null){
               //update
               mapa.remove(key);
               TPcmDbLibKonfig.writeOneParam(resource, paramGroup, key, wartosc, true);
            }else{
               //insert
               TPcmDbLibKonfig.writeOneParam(resource, paramGroup, key, wartosc, false);
            }
         }

         //delete
         Set<String> key_set = mapa.keySet();
         
         for( String klucz: key_set){
            TPcmDbLibKonfig.deleteAllParamsForGroupAndParNazwa(paramGroup, klucz, resource, false);
         }

         
      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      
      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{

         if( iter != null) iter.close();

         if(resource != null){
            resource.release();
         }
      }         
   }

   /**
   *   Zapisuje dane o JM
   *
   */
   public void zapiszJM(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource  resource = null;

      try{
         resource = locDb.getSingleResource();

         Integer nrWiersza = null;

         nrWiersza = Pcm72JM.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("JMId")), false);
         if( nrWiersza == null ) nrWiersza = Pcm72JM.checkByName(resource, struktura.getFieldStringValue("Nazwa"), false);

         Pcm72JM jm = new Pcm72JM(struktura);
         //jeśli jm istnieje w bazie to zmień jej id
         if( nrWiersza != null ){
            jm.setJMId( nrWiersza);
         }else{
            jm.setJMId( null);
         }

         jm.setCentrJMId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("JMId")));

         jm.store(true, resource, false);

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Funkcja zapisuje dane o tablicy KodWażony
   *
   */
    public void zapiszKodWazony(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer nrWiersza = null;
         nrWiersza = Pcm72KodWazony.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KWId")), false);

         Pcm72KodWazony wazony = new Pcm72KodWazony(struktura);
         if(nrWiersza != null){
            wazony.setKWId(nrWiersza);
         }else{
            wazony.setKWId(null);
         }
         wazony.setCentrKWId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KWId")));
         wazony.store(true, resource, false);
      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Przepisuje do istniejącego kontrahenta pola replikowane z centrali
   *
   */
   private void aktualizujStaregoKontrahenta( final Pcm72Kontrahent istniejacy, final Pcm72Kontrahent towarNowyCentr,
                                              final Pcm72KontrahentReplikowanePola pola, boolean sumowanie, boolean reguly )
   {
      boolean zapisz = false;

      final Pcm72Kontrahent.TPcmKontrahentRezerwa1    r1i = Pcm72Kontrahent.dekodujRezerwa1(   towarNowyCentr.getRezerwa1() );
      final Pcm72Kontrahent.TPcmKontrahentRezerwa1    r1s = Pcm72Kontrahent.dekodujRezerwa1(   istniejacy.getRezerwa1() );
      final Pcm72Kontrahent.TPcmKontrahentRezerwa2    r2i = Pcm72Kontrahent.dekodujRezerwa2(   towarNowyCentr.getRezerwa2() );
      final Pcm72Kontrahent.TPcmKontrahentRezerwa2    r2s = Pcm72Kontrahent.dekodujRezerwa2(   istniejacy.getRezerwa2() );
      
      if ( pola.czyNazwa() ) {
         istniejacy.setNazwa( towarNowyCentr.getNazwa() );
      }
      if ( pola.czyNaPrzelewie())
      {
         istniejacy.setNaPrzelewie1( towarNowyCentr.getNaPrzelewie1() );
         istniejacy.setNaPrzelewie2( towarNowyCentr.getNaPrzelewie2() );
      }
      if ( pola.czySkrot() ) {
         istniejacy.setSkrot( towarNowyCentr.getSkrot() );
      }
      if ( pola.czyAdres() ) 
      {
         istniejacy.setUlica(  towarNowyCentr.getUlica() );
         istniejacy.setKod(    towarNowyCentr.getKod() );
         istniejacy.setMiasto( towarNowyCentr.getMiasto() );
      }
      if ( pola.czyTelefon() ) {
         istniejacy.setTelefon( towarNowyCentr.getTelefon() );
      }
      if ( pola.czyFax() ) {
         istniejacy.setFax( towarNowyCentr.getFax() );
      }
      if ( pola.czyEMail() ) {
         istniejacy.setEMail( towarNowyCentr.getEMail() );
      }
      if ( pola.czyBankIKonto() ) 
      {
         istniejacy.setBank(  towarNowyCentr.getBank() );
         istniejacy.setKonto( towarNowyCentr.getKonto() );
      }
      if ( pola.czyNIP() ) {
         istniejacy.setNip( towarNowyCentr.getNip()  );
      }
      if ( pola.czyStaly() ) {
         istniejacy.setStaly( towarNowyCentr.getStaly() );
      }
      if ( pola.czyNrAnalityki() ) {
         istniejacy.setNrAnalityki( towarNowyCentr.getNrAnalityki() );
      }
      if ( pola.czyKodKontr() ) {
         istniejacy.setKodKontr( towarNowyCentr.getKodKontr() );
      }
      if ( pola.czyZakPracChron() ) {
         istniejacy.setZakPracChron( towarNowyCentr.getZakPracChron() );
      }
      if ( pola.czyAktywny() ) {
         istniejacy.setAktywny( towarNowyCentr.getAktywny() );
      }
      if ( pola.czyCzyDostawca() ) {
         istniejacy.setDostawca( towarNowyCentr.getDostawca() );
      }
      if ( pola.czyRabatDost() ) {
         istniejacy.setRabatDost( towarNowyCentr.getRabatDost() );
      }
      if ( pola.czyFormaPlatDost() ) {

         istniejacy.setFormaPlatDost( towarNowyCentr.getFormaPlatDost() );
      }
      if ( pola.czyTermPlatDost() ) {
         istniejacy.setTermPlatDost( towarNowyCentr.getTermPlatDost() );
      }
      if ( pola.czyCzasRealZam() ) {
         istniejacy.setCzasRealZam( towarNowyCentr.getCzasRealZam() );
      }
      if ( pola.czyCzyProducent() ) {
         istniejacy.setProducent( towarNowyCentr.getProducent() );
      }
      if ( pola.czyCzyOdbiorca() ) {
         istniejacy.setOdbiorca( towarNowyCentr.getOdbiorca() );
      }
      // With discount rules on, the customer discount is always taken from head office, whatever
      // the field rule says.
      if ( pola.czyRabatOdb() || reguly ) {
         istniejacy.setRabatOdb( towarNowyCentr.getRabatOdb() );
      }

      if ( pola.czyFormaPlatOdb() ) {
         istniejacy.setFormaPlatOdb( towarNowyCentr.getFormaPlatOdb() );
      }
      if ( pola.czyTermPlatOdb() ) {
         istniejacy.setTermPlatOdb( towarNowyCentr.getTermPlatOdb() );
      }
      if ( pola.czyMaxKredyt() ) {
         istniejacy.setMaxKredyt( towarNowyCentr.getMaxKredyt() );
      }
      if ( pola.czyMaxPoTermPlat() ) {
         istniejacy.setMaxPoTermPlat( towarNowyCentr.getMaxPoTermPlat() );
      }
      //rezerwa1 jest zapisywana tylko, gdy zmieniono któreś z jej pól
      if ( pola.czyPoziomCenSp() )
      {
         r1s.setPoziomCenSprzedazy( r1i.getPoziomCenSprzedazy() );
         zapisz = true;
      }

      if ( sumowanie ) {
         r1s.setPunktyLojalnosciowe( r1i.getPunktyLojalnosciowe() );
         zapisz = true;
      }
      if ( pola.czyCenyDostNettoBrutto() ) {

         r1s.setKwotyZakupuBrutto( r1i.getKwotyZakupuBrutto() );

         zapisz = true;
      }

      if ( pola.czyKwotyDostPrzedPoRab() ) {

         r1s.setKwotyZakupuPrzedRabatem( r1i.getKwotyZakupuPrzedRabatem() );

         zapisz = true;
      }

      //dane karty przepisujemy tylko, gdy kod karty pochodzi z centrali
      String kKarty = towarNowyCentr.getKodKarty().trim();
      boolean czyUstawionoKodKarty = false;
      if ( kKarty.length() > 0 )
      {
        //karta po stronie centrali 
        if ( pola.czyKodKarty() || istniejacy.getKodKarty().trim().length() == 0 ) 
        {
           czyUstawionoKodKarty = true;
           //przepisz nowy kod karty.
           istniejacy.setKodKarty( kKarty );               
        }

        if ( kKarty.equals( istniejacy.getKodKarty().trim() ) )
          czyUstawionoKodKarty = true;           
      }
      
      if ( czyUstawionoKodKarty )
      {
         if ( pola.czyKartaAktywna() )
         {
            istniejacy.setKartaAktywna( towarNowyCentr.getKartaAktywna() );
         }
         if ( pola.czyTermWaznKarty() )
         {
            istniejacy.setTermWaznKarty( towarNowyCentr.getTermWaznKarty() );
         }
         if ( pola.czyPoziomRab() ) {

            istniejacy.setPoziomRabatu( towarNowyCentr.getPoziomRabatu() );
         }
      }
      //zawsze z centrali
      r2s.setBlokadaDostawcy( r2i.getBlokadaDostawcy() );
      istniejacy.setRezerwa2( Pcm72Kontrahent.zakodujRezerwa2( r2s.getBlokadaDostawcy(), r2s.getLicznikArtykulow() ));

      if (zapisz){
        istniejacy.setRezerwa1( Pcm72Kontrahent.zakodujRezerwa1( r1s));
      }
   }

   /**
   *   Zapisuje kontrahenta w bazie
   *
   */
   public Pcm72Kontrahent zapiszKontrahenta(UdrStruct struktura, Pcm72KontrahentReplikowanePola pola, Pcm72KonfigCentrala cfg_centr ) throws Exception
   {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         Integer nrWiersza = null;
         
         nrWiersza = Pcm72Kontrahent.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KontrId")), false);
         
         //jeśli nie znaleziono po CentrId, szukaj po NIP, kodzie karty i nazwie
         if (nrWiersza == null && struktura.hasField("Nip") && struktura.getFieldStringValue("Nip").length() > 0 ) {
            nrWiersza = Pcm72Kontrahent.checkByNIP(resource, struktura.getFieldStringValue("Nip"), false, true, null);
         }

         if ( nrWiersza == null && struktura.hasField("KodKarty") && struktura.getFieldStringValue("KodKarty").length() > 0 ) {
            nrWiersza = Pcm72Kontrahent.checkByKodKarty(resource, struktura.getFieldStringValue("KodKarty"), false, true, null);
         }

         if ( nrWiersza == null && struktura.hasField("Nazwa") && struktura.getFieldStringValue("Nazwa").length() > 0 ) {
            nrWiersza = Pcm72Kontrahent.checkByNazwa(resource, struktura.getFieldStringValue("Nazwa"), false, true, null);
         }

         Pcm72Kontrahent pcm_kth = new Pcm72Kontrahent(struktura);
         Pcm72Kontrahent konEx = null;
         Pcm72KontrOpis centrKontrOpis  = null;
         Pcm72KontrOpis centrKontrOpisKM = null;
         Pcm72KontrOpis centrKontrOpisNK = null;
         Pcm72Sklep nowySklep = null;

         //konfiguracja czy sumujemy punkty i czy modyfikujemy reguly rabatowe
         boolean lSumuj = cfg_centr.czySumowaniePunktowWCentrali() || cfg_centr.czySumowaniePunktowWCentrali();
         boolean lRegulyRabatowe = cfg_centr.czyRegulyRabatowe() && cfg_centr.czyRabatyLojalnoscioweWCentrali() && cfg_centr.czyModulDodPunktyLojal();

         if(nrWiersza != null){
           //kontrahent istnieje - aktualizujemy go zgodnie z regułami replikacji pól
            konEx = new Pcm72Kontrahent();
            konEx.read(nrWiersza, resource, false);

            pcm_kth.setKontrId( nrWiersza);  
            aktualizujStaregoKontrahenta( konEx, pcm_kth, pola, lSumuj, lRegulyRabatowe);
            konEx.setZmiana(  pcm_kth.getZmiana() );
            // For an existing customer, the row read from the database, with replicated fields
            // updated, is what gets written, so fields not covered by the rules keep the shop
            // values.
            pcm_kth = konEx;
         }else
         {
           // A null KontrId marks a new customer for store, which then gets the id the database
           // assigns.
           pcm_kth.setKontrId( null );
         }

         //dodatkowe opisy kontrahenta: wiek, karta matka, nasze konto
         if (pola.czyWiek() && struktura.hasField("Wiek") && struktura.getFieldObjectValue("Wiek") != null ) 
         {
            centrKontrOpis = new Pcm72KontrOpis();
            centrKontrOpis.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWiek.getWartosc());
            centrKontrOpis.setTekst(struktura.getFieldStringValue("Wiek"));            
         }
         if (pola.czyKartaMatka() && struktura.hasField("KartaMatka") && struktura.getFieldObjectValue("KartaMatka") != null) 
         {
            centrKontrOpisKM = new Pcm72KontrOpis();
            centrKontrOpisKM.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoKartaMatka.getWartosc());
            centrKontrOpisKM.setTekst(struktura.getFieldStringValue("KartaMatka"));
         }
         if (pola.czyNaszeKonto() && struktura.hasField("NaszeKonto") && struktura.getFieldObjectValue("NaszeKonto") != null) 
         {
            centrKontrOpisNK = new Pcm72KontrOpis();
            centrKontrOpisNK.setZnaczenie(Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNaszeKonto.getWartosc());
            centrKontrOpisNK.setTekst(struktura.getFieldStringValue("NaszeKonto"));
         }
         
         if (struktura.hasField("Sklep")) {
            UdrTable stabela = struktura.getFieldTableValue("Sklep");
            // A customer with a shop record is always made both supplier and recipient; the shop
            // row later takes the customer's id as SklepId.
            if (stabela.getCount() > 0) {
               nowySklep = new Pcm72Sklep((UdrStruct)stabela.getValue(0));
               pcm_kth.setDostawca(1);
               pcm_kth.setOdbiorca(1);
            }
         }
         
         pcm_kth.setCentrKontrId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KontrId")));

         // Under this blocking mode a customer with a card code is stored without personal data:
         // address, contact and bank fields are blanked, and the name becomes "Klient" plus the
         // card code.
         if( cfg_centr.czyKlienciBezDanychOs() &&
             pcm_kth.getKodKarty().length() > 0 ){
           //stały klient bez danych osobowych
           
           centrKontrOpis = null;
           
           pcm_kth.setBank("");
           pcm_kth.setEMail("");
           pcm_kth.setFax("");
           pcm_kth.setKod("");
           pcm_kth.setKonto("");
           pcm_kth.setMaxKredyt( TNumbersFactory.ZERO );
           pcm_kth.setMaxPoTermPlat(0);
           pcm_kth.setMiasto("");
           pcm_kth.setNaPrzelewie1("");
           pcm_kth.setNaPrzelewie2("");
           pcm_kth.setNazwa("Klient \"" + pcm_kth.getKodKarty() + "\"");
           pcm_kth.setNip("");
           pcm_kth.setSkrot("Klient \"" + pcm_kth.getKodKarty() + "\"");
           pcm_kth.setTelefon("");
           pcm_kth.setUlica("");  
         }
         // The customer and its extra descriptions and shop row are written in one transaction; on
         // the three caught exception types it is rolled back.
         resource.startTransaction();
         pcm_kth.store( true, resource, false);

         //dopisz opisy dodatkowe i dane sklepu
         if( centrKontrOpis != null ){
            centrKontrOpis.setKontrId( pcm_kth.getKontrId());
            centrKontrOpis.store( true, resource, false);
         }
         if( centrKontrOpisKM != null ){
            centrKontrOpisKM.setKontrId( pcm_kth.getKontrId());
            centrKontrOpisKM.store( true, resource, false);
         }
         if( centrKontrOpisNK != null ){
            centrKontrOpisNK.setKontrId( pcm_kth.getKontrId());
            centrKontrOpisNK.store( true, resource, false);
         }
         
         if( nowySklep != null) {
            nowySklep.setSklepId( pcm_kth.getKontrId());
            nowySklep.setMagId(null);
            nowySklep.store( true, resource, false);
         }

         resource.commitTransaction();
         return pcm_kth;

      }catch(SqlDbOutOfResourcesException sodroe){
         if (resource != null && resource.isInTransaction()) {
            resource.rollbackTransaction();
         }
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         if (resource != null && resource.isInTransaction()) {
            resource.rollbackTransaction();
         }
         throw new ESqlDbException(udre.getMessage(), udre);

      }catch (SQLException ex) {
         if (resource != null && resource.isInTransaction()) {
            resource.rollbackTransaction();
         }
         throw new ESqlDbException(ex.getMessage(), ex);
      }finally{
         if(resource != null) resource.release();
      }
   }

   
   /**
   *   Zapisuje korektę powiązania kontrahenta z centralą
   *
   */
   public void zapiszKorekteKontrahenta(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         Pcm72Kontrahent kontr = new Pcm72Kontrahent();
         Integer kId = null;
         Integer cKtrId = null;
         if (struktura.getFieldObjectValue("SklepKontrId") != null) kId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepKontrId")); 
         if (struktura.getFieldObjectValue("KontrId") != null) cKtrId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KontrId"));

         kontr.setKontrId(kId);

         if(cKtrId == null) cKtrId = 0;
         kontr.setCentrKontrId( cKtrId);

         // The head-office id is written only when the shop customer with that id exists; a
         // missing SklepKontrId leaves the row unchanged.
         if( Pcm72Kontrahent.checkByKontrId(resource, kId, false) != null ){
            kontr.store( true, resource, false);
         }

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje dane o asortymencie
   *
   */
   public void zapiszAsortyment(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         Integer nrWiersza = null;

         nrWiersza = Pcm72Asort.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("AsId")), false);
         if( nrWiersza == null ) nrWiersza = Pcm72Asort.checkByNazwa(resource, struktura.getFieldStringValue("Nazwa"), false);
         
         Pcm72Asort asort = new Pcm72Asort(struktura);

         if(nrWiersza != null){
            asort.setAsId(nrWiersza);
         }else{
            asort.setAsId(null);
         }

         asort.setCentrAsId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("AsId")));

         asort.store(true, resource, false);
         
         String rodzicAsId = struktura.getFieldStringValue("RodzicAsId");

         // A non-empty RodzicAsId links the category to its parent in the tree through a Zasob
         // row; an empty one removes that link. Parent lookup errors are printed but do not stop
         // the save.
         if( rodzicAsId != null && rodzicAsId.length() > 0){
            try{
               Integer rodzic = Pcm72Asort.checkByCentrId(resource, Integer.parseInt(rodzicAsId), false);
               if( rodzic != null ){
                  Pcm72Zasob zasob = new Pcm72Zasob();
                  zasob.setId(asort.getAsId());
                  zasob.setSciezka(Integer.toString(rodzic));
                  zasob.setTabela( 1052); //tabela Asort
                  zasob.setTyp("TREE_PARENT");

                  zasob.store(true, resource, false);
               }
            }catch(Throwable t){
               t.printStackTrace();
            }
         }else{
            Pcm72Zasob.delete(resource, 1052, asort.getAsId(), "TREE_PARENT", false);
         }
      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         if(resource != null) resource.release();
      }

   }

   /**
   *   Zapisuje dane o parametrze
   *
   */
   public void zapiszParametr(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      boolean czyInsert = false;
      try{
         resource = locDb.getSingleResource();
         Integer nrWiersza = null;
         nrWiersza = Pcm72Parametr.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("ParId")), false);
         if( nrWiersza == null ) nrWiersza = Pcm72Parametr.checkByNazwa(resource, struktura.getFieldStringValue("Nazwa"), false);
         

         Pcm72Parametr parametr = new Pcm72Parametr(struktura);

         if(nrWiersza != null){
            parametr.setParId(nrWiersza);
         }else{
            parametr.setParId( null);
            czyInsert = true;
         }

         parametr.setCentrParId( UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("ParId")) );

         // Keys are the values stored before the update; each value sent by head office is taken
         // off the map, and what remains is deleted, so the stored set ends up equal to the sent
         // set.
         HashMap<Integer,String> mapa = new HashMap<Integer,String>();

         if(czyInsert == false){
            //wczytać wartości
            UdrClosableIterator iter = Pcm72ParWartosc.wczytajWartosci( resource, parametr.getParId(), false);
            while( iter.next() ){
               mapa.put(iter.getCurrentValue().getFieldIntegerValue("Wartosc"), "1");
            }
            iter.close();
         }

         resource.startTransaction();
         parametr.store( true, resource, false);

         UdrTable tabelaWartosci = struktura.getFieldTableValue("ParWartosc");
         UdrStruct structWartosc = null;

         Pcm72ParWartosc wartosc = null;

         for(int i=0; i < tabelaWartosci.getCount();i++){
            structWartosc = (UdrStruct)tabelaWartosci.getValue(i);
            wartosc = new Pcm72ParWartosc(structWartosc);
            wartosc.setParId(parametr.getParId());
            wartosc.store(true, resource, false);

            mapa.remove(Integer.valueOf(wartosc.getWartosc()));
         }

         Iterator<Integer> reszta = mapa.keySet().iterator();

         while( reszta.hasNext() ){
            Pcm72ParWartosc.usunWartosc( resource, parametr.getParId(), (Integer)reszta.next(), false);
         }

         resource.commitTransaction();

      }catch(Throwable t){
         try{
            resource.rollbackTransaction();
         }catch(SQLException ex1){
            ex1.printStackTrace();
            
         }catch(SqlDbOutOfResourcesException obs){
            obs.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje dane o kategoriach
   *
   */
   public void zapiszKategorie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      boolean czyInsert = false;

      try{
         resource = locDb.getSingleResource();

         Integer nrWiersza = null;
         nrWiersza = Pcm72Kategoria.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KatId")), false);
         if( nrWiersza == null ) nrWiersza = Pcm72Kategoria.checkByNazwa(resource, struktura.getFieldStringValue("Nazwa"), false);

         Pcm72Kategoria kategoria = new Pcm72Kategoria(struktura);

         if(nrWiersza != null){
            kategoria.setKatId(nrWiersza);
         }else{
            kategoria.setKatId( null);
            czyInsert = true;
         }

         kategoria.setCentrKatId( UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KatId")) );

         HashMap<Integer,String> mapa = new HashMap<Integer,String>();

         if(czyInsert == false){
            //wczytać wartości
            UdrClosableIterator iter = Pcm72KatParam.wczytajPar( resource, kategoria.getKatId(), false);
            while( iter.next() ){
               mapa.put(iter.getCurrentValue().getFieldIntegerValue("ParId"), "1");
            }
            iter.close();
         }

         resource.startTransaction();
         // store gets true for an update and false for an insert, unlike most other save methods
         // here, which always pass true.
         kategoria.store( !czyInsert, resource, false);

         UdrTable tabelaPar = struktura.getFieldTableValue("KatParam");
         UdrStruct structPar = null;

         Pcm72KatParam par = null;
         Integer parId = null;

         for(int i=0; i < tabelaPar.getCount(); i++){
            structPar = (UdrStruct)tabelaPar.getValue(i);
            par = new Pcm72KatParam(structPar);
            par.setKatId(kategoria.getKatId());

            parId = Pcm72Parametr.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(structPar.getFieldObjectValue("ParId")), false);

            // Category parameters whose parameter has not been imported yet are skipped, and the
            // stored link with that parameter is then deleted along with the rest of the map.
            if(parId != null){
               par.setParId(parId);
               par.store( !czyInsert, resource, false);

               mapa.remove(par.getParId());
            }
         }

         //usunąć to co zostało w mapie
         Iterator<Integer> iter = mapa.keySet().iterator();

         while( iter.hasNext()){
            Pcm72KatParam.usunPar( resource, kategoria.getKatId(), iter.next(), false);
         }
         
         resource.commitTransaction();

      }catch(Throwable t){
         resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje dane o tablicy Artykul
   *
   */
   public void zapiszArtykul(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         Integer nrWiersza = null;

         nrWiersza  = Pcm72Artykul.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("ArtId")),false);
         if( nrWiersza == null) nrWiersza =  Pcm72Artykul.checkByNazwa(resource, struktura.getFieldStringValue("ArtNazwa"), false);

         Pcm72Artykul art = new Pcm72Artykul(struktura);

         if(nrWiersza != null){
            art.setArtId(nrWiersza);
         }else{
            art.setArtId( null);
         }

         art.setCentrArtId( UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("ArtId")));
         
         resource.startTransaction();

         art.store(true, resource, false);

         resource.commitTransaction();

      }catch(Throwable t){
         resource.rollbackTransaction();
         throw new Exception( t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }


   /**
   *   Przepisuje do towaru z centrali pola istniejącego towaru, których
   *   centrala nie narzuca
   *
   */
   private void aktualizujNowyTowar( Pcm72Towar towarStaryPcm, Pcm72Towar towarNowyCentr, Pcm72TowarReplikowanePola pola){

      towarNowyCentr.setCenaEw(      towarStaryPcm.getCenaEw() );
      towarNowyCentr.setMarza(       towarStaryPcm.getMarza());
      towarNowyCentr.setMaxCenaZak(  towarStaryPcm.getMaxCenaZak() );
      towarNowyCentr.setHurtRabat(   towarStaryPcm.getHurtRabat() );
      towarNowyCentr.setNocNarzut(   towarStaryPcm.getNocNarzut() );
      towarNowyCentr.setProducent(   towarStaryPcm.getProducent() );
      towarNowyCentr.setJMId(        towarStaryPcm.getJMId());
      towarNowyCentr.setSkrot(       towarStaryPcm.getSkrot() );

      //towar w sklepie ma blokadę - zachowaj pola, które są ustalane w sklepie
      if(  towarNowyCentr.getBlokZmian() != 0 )
      {
         if(  pola.czyStawkaVat() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setStawka(     towarStaryPcm.getStawka() );
         }
         if(  pola.czyIndeks1() == Pcm72TowarReplikowanePola.W_SKLEPIE  )
         {
            towarNowyCentr.setIndeks1(     towarStaryPcm.getIndeks1() );
         }
         if(  pola.czyIndeks2()  == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setIndeks2(     towarStaryPcm.getIndeks2() );
         }
         if(  pola.czyOpis1()  == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setOpis1(   towarStaryPcm.getOpis1() );
         }
         if (  pola.czyOpis2()  == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setOpis2(  towarStaryPcm.getOpis2() );
         }
         if ( pola.czyOpis3()  == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setOpis3(   towarStaryPcm.getOpis3() );
         }
         if ( pola.czyOpis4()  == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setOpis4(   towarStaryPcm.getOpis4() );
         }
         if ( pola.czyTermWazn() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setTermWazn( towarStaryPcm.getTermWazn() );
         }
         if ( pola.czyNrDrukarki() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setNrDrukarki( towarStaryPcm.getNrDrukarki() );
         }
         if ( pola.czyIleWZgrzewce() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setIleWZgrzewce( towarStaryPcm.getIleWZgrzewce() );
         }
         if ( pola.czyIleWCalosci() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setIleWCalosci( towarStaryPcm.getIleWCalosci() );
         }
         if ( pola.czyLogistyczne() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            towarNowyCentr.setWaga( towarStaryPcm.getWaga() );
            towarNowyCentr.setSzerokosc( towarStaryPcm.getSzerokosc() );
            towarNowyCentr.setWysokosc( towarStaryPcm.getWysokosc() );
            towarNowyCentr.setGlebokosc( towarStaryPcm.getGlebokosc() );

            //pobierz rezerwa1 stary, rezerwa1 nowy i przepisz ze starego na nowego
            final Pcm72Towar.TPcmTowarRezerwa1 r1s = Pcm72Towar.dekodujRezerwa1ZTekstu( towarStaryPcm.getRezerwa1());
            final Pcm72Towar.TPcmTowarRezerwa1 r1n = Pcm72Towar.dekodujRezerwa1ZTekstu( towarNowyCentr.getRezerwa1());
            r1n.setSkladowanie(  r1s.getSkladowanie() );
            r1n.setIleNaPalecie( r1s.getIleNaPalecie() );

            towarNowyCentr.setRezerwa1( Pcm72Towar.zakodujRezerwa1( r1n ));
         }
         //pobierz rezerwa2 stary, rezerwa2 nowy i przepisz ze starego na nowego
         final Pcm72Towar.TPcmTowarRezerwa2 r2s = Pcm72Towar.dekodujRezerwa2ZTekstu( towarStaryPcm.getRezerwa2());
         final Pcm72Towar.TPcmTowarRezerwa2 r2n = Pcm72Towar.dekodujRezerwa2ZTekstu( towarNowyCentr.getRezerwa2());
         if ( pola.czyUbytki() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
            r2n.setUbytki(  r2s.getUbytki() );
         }
         if ( pola.czyRabatNaKasach() == Pcm72TowarReplikowanePola.W_SKLEPIE )
         {
           r2n.setRabatKasowy(  r2s.getRabatKasowy() );
         }
         towarNowyCentr.setRezerwa2( Pcm72Towar.zakodujRezerwa2( r2n ));
      }else //towar.getBlokZmian() == 0
      {
         if ( ( pola.czyStawkaVat() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ) )
         {
            towarNowyCentr.setStawka(     towarStaryPcm.getStawka() );
         }
         if ( ( pola.czyIndeks1() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ) )
         {
            towarNowyCentr.setIndeks1(     towarStaryPcm.getIndeks1() );
         }
         if ( ( pola.czyIndeks2()  != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ))
         {
            towarNowyCentr.setIndeks2(     towarStaryPcm.getIndeks2() );
         }
         if ( ( pola.czyOpis1()  != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE )  )
         {
            towarNowyCentr.setOpis1(   towarStaryPcm.getOpis1() );
         }
         if (  ( pola.czyOpis2() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ))
         {
            towarNowyCentr.setOpis2(  towarStaryPcm.getOpis2() );
         }
         if (   ( pola.czyOpis3() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE  ))
         {
            towarNowyCentr.setOpis3(   towarStaryPcm.getOpis3() );
         }
         if ( ( pola.czyOpis4() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ))
         {
            towarNowyCentr.setOpis4(   towarStaryPcm.getOpis4() );
         }
         if ( ( pola.czyTermWazn() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ))
         {
            towarNowyCentr.setTermWazn( towarStaryPcm.getTermWazn() );
         }
         if ( ( pola.czyNrDrukarki() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE) )
         {
            towarNowyCentr.setNrDrukarki( towarStaryPcm.getNrDrukarki() );
         }
         if ( ( pola.czyIleWZgrzewce()  != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ))
         {
            towarNowyCentr.setIleWZgrzewce( towarStaryPcm.getIleWZgrzewce() );
         }
         if ( ( pola.czyIleWCalosci() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ))
         {
            towarNowyCentr.setIleWCalosci( towarStaryPcm.getIleWCalosci() );
         }
         if ( ( pola.czyLogistyczne() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ) )
         {
            towarNowyCentr.setWaga( towarStaryPcm.getWaga() );
            towarNowyCentr.setSzerokosc( towarStaryPcm.getSzerokosc() );
            towarNowyCentr.setWysokosc( towarStaryPcm.getWysokosc() );
            towarNowyCentr.setGlebokosc( towarStaryPcm.getGlebokosc() );

            //pobierz rezerwa1 stary, rezerwa1 nowy i przepisz ze starego na nowego
            final Pcm72Towar.TPcmTowarRezerwa1 r1s = Pcm72Towar.dekodujRezerwa1ZTekstu( towarStaryPcm.getRezerwa1());
            final Pcm72Towar.TPcmTowarRezerwa1 r1n = Pcm72Towar.dekodujRezerwa1ZTekstu( towarNowyCentr.getRezerwa1());
            r1n.setSkladowanie(  r1s.getSkladowanie() );
            r1n.setIleNaPalecie( r1s.getIleNaPalecie() );

            towarNowyCentr.setRezerwa1( Pcm72Towar.zakodujRezerwa1( r1n ));
         }

         //pobierz rezerwa2 stary, rezerwa2 nowy i przepisz ze starego na nowego
         final Pcm72Towar.TPcmTowarRezerwa2 r2s = Pcm72Towar.dekodujRezerwa2ZTekstu( towarStaryPcm.getRezerwa2());
         final Pcm72Towar.TPcmTowarRezerwa2 r2n = Pcm72Towar.dekodujRezerwa2ZTekstu( towarNowyCentr.getRezerwa2());
         if (  ( pola.czyUbytki() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ) )
         {
            r2n.setUbytki(  r2s.getUbytki() );
         }
         if ( (  pola.czyRabatNaKasach() != Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE ) )
         {
           r2n.setRabatKasowy(  r2s.getRabatKasowy() );
         }
         towarNowyCentr.setRezerwa2( Pcm72Towar.zakodujRezerwa2( r2n) );
      }//if towar.getBlokZmian() == 0
   }           

   private boolean czyKodReplikowany( final String kodTow, final Pcm72KonfigCentrala cfg_centrala )
   {         
      // Codes of at most 7 characters after trimming are replicated only when short-code
      // replication is switched on in the head-office configuration.
      if ( kodTow.trim().length() <= 7 ) // kody krótkie tylko, jeśli ustawiono parametr
      {
        if (cfg_centrala.getReplikacjaKodowKrotkich() != Pcm72KonfigCentrala.ReplikacjaKodowKrotkich.Nie) 
          return true;
      }else{
         // Other codes starting with "20" are treated as own EAN codes and replicated only when
         // their length (8 or 13) has its own flag set; every remaining code is always replicated.
         if (kodTow.startsWith("20")) // kody własne EAN8 / EAN13 tylko, jeśli ustawiono parametry
         {
            if ( kodTow.length() == 8 && cfg_centrala.czyReplikacjaKodowWlasnychEAN8())
              return true;
            if ( kodTow.trim().length() == 13 && cfg_centrala.czyReplikacjaKodowWlasnychEAN13())
              return true; 
         }else       
           return true; //pozostałe kody zawsze
      }
      return false;
   }

   /**
   *   Szuka pierwszej wolnej kolejności kodu dodatkowego; kod do usunięcia
   *   zajmujący kolejność jest usuwany z listy i jego kolejność zwalniana
   *
   */
   private int szukajWolnaKolejnoscKodDod(ArrayList<TLocKodRec> listaKodow)
   {
      
      // Positions 1 to 999 are tried in order. A position held by a code marked for deletion is
      // freed by taking that code off the list, so it can be reused; -1 means all 999 are taken.
      for (int k=1; k<1000; k++)
      {
         boolean zajety = false;
         for (int n=0; n < listaKodow.size(); n++)
         {
            TLocKodRec rekord = listaKodow.get(n);
            // Only the first code with position k is looked at; the loop breaks right after, so a
            // second code with the same position is not seen.
            if ( rekord.Kod.getKolejnosc() == k)
            {
               if (rekord.DoUsuniecia)
                 listaKodow.remove(n);
               else
                 zajety = true;               
               break;
            }
         }
         if ( !zajety) return k; 
      }
      return -1;
   }

   /**
   *   Łączy kody towaru z bazy sklepu (listaRekDlaNowego) z kodami przysłanymi
   *   z centrali (listaRekDlaIstn), ustala kod główny towaru i zwraca listę
   *   kodów dodatkowych do zapisu lub usunięcia
   *
   */
   private ArrayList<TLocKodRec> przygotujListeKodowDod(ISqlDbResource resource, Pcm72Towar towarIstniejacy,
                                                   Pcm72Towar towarNowyCentr, 
                                                   ArrayList<TLocKodRec> listaRekDlaNowego, 
                                                   ArrayList<TLocKodRec> listaRekDlaIstn)
   throws Exception{

     // znajdz kody główne
     TLocKodRec kIstn = null;
     TLocKodRec kNowy = null;
     ArrayList<TLocKodRec> lista = new ArrayList<TLocKodRec>();

     for (int i = 0; i < listaRekDlaIstn.size(); i++)
     {
        TLocKodRec rekord = listaRekDlaIstn.get(i);
        if (rekord.CzyGlowny ) 
        {
          kIstn = rekord;
          listaRekDlaIstn.remove(i);
          break;
        }
     }
     for (int i = 0; i < listaRekDlaNowego.size(); i++)
     {
        TLocKodRec rekord = listaRekDlaNowego.get(i);
        if (rekord.CzyGlowny ) 
        {
          kNowy = rekord;
          listaRekDlaNowego.remove(i);
          break;
        }
     }
     // Here kIstn is the main code sent by head office and kNowy is the shop's current main code.
     // When both are equal, kIstn is cleared, so the shop's code stays as the main code.
     if ( kIstn != null && kNowy != null )
     {  //czy kod główny z centrali jest równy kodowi głównemu w sklepie
       if ( kIstn.Kod.getKod().equalsIgnoreCase(kNowy.Kod.getKod()) ) 
       {
         kIstn = null;
       }else
       {
         //kod główny sklepu wysłany na kasy zostaje jako kod dodatkowy
         if ( kNowy.CzyWyslanyNaKasy)
         {
            kNowy.CzyGlowny = false;
            kNowy.Kod.setIleWKodzie( towarIstniejacy.getIleWZgrzewce() );
            kNowy.Kod.setPrefPLU( towarIstniejacy.getPrefPlu() );
            kNowy.Kod.setPoziomCen( towarIstniejacy.getPoziomCen() );
            kNowy.Kod.setSkrot( towarIstniejacy.getSkrot() );
            kNowy.Kod.setKolejnosc( szukajWolnaKolejnoscKodDod( listaRekDlaNowego) );
            lista.add(kNowy);
            kNowy = null;
         }              
       }
     }else 
     if (kIstn == null && kNowy != null)
     { //kod główny sklepu przysłany z centrali jako kod dodatkowy nie będzie usuwany
       for (int k=0; k< listaRekDlaIstn.size(); k++)
       {
         TLocKodRec kodDoPor = listaRekDlaIstn.get(k);
         if ( kNowy.Kod.getKod().equalsIgnoreCase(kodDoPor.Kod.getKod()))
         {
            kNowy.DoUsuniecia = false;
            listaRekDlaIstn.remove(k);
            k--;           
         }
       }
     }else
     if ( kIstn == null || kNowy != null )
     { //brak kodu głównego - weź pierwszy kod z centrali albo wygeneruj kod własny
       if (listaRekDlaIstn.size() > 0)
       {
          kIstn = listaRekDlaIstn.get(0);
          listaRekDlaIstn.remove(0);
       }else
       {
          Pcm72TowarKodyWlasne kodyWlasne = new Pcm72TowarKodyWlasne();
          kodyWlasne.wczytajKonfiguracje(resource);
          String kodTow =  Pcm72Towar.generujKodWlasny(resource, kodyWlasne);
          kIstn = new TLocKodRec();
          kIstn.Kod = new Pcm72KodDod();
          kIstn.Kod.setKod( kodTow );
       }
     }

     //kody z centrali, które już są w sklepie, zostają i nie są dopisywane ponownie
     for(int i=0; i < listaRekDlaIstn.size(); i++)
     {
        TLocKodRec kodDoPor = listaRekDlaIstn.get(i);
        boolean czyDodatek = false;
        for (int k=0; k < listaRekDlaNowego.size(); k++)
        {
          TLocKodRec kodDoPor1 = listaRekDlaNowego.get(k);
          if ( kodDoPor.Kod.getKod().equalsIgnoreCase(kodDoPor1.Kod.getKod()))
          {
            czyDodatek = true;
            kodDoPor1.DoUsuniecia = false;
            break;
          }
        }
        if (czyDodatek)
        {
          listaRekDlaIstn.remove(i);
          i--;
        }
     }

     //kody sklepu trafiają do zapisu lub usunięcia
     for (int m=0; m < listaRekDlaNowego.size(); m++)
     {
       lista.add( listaRekDlaNowego.get(m) );
     }

     //nowe kody z centrali dostają wolne kolejności
     for (int k=0; k < listaRekDlaIstn.size(); k++)
     {
       TLocKodRec kodNowy = listaRekDlaIstn.get(k);
       int kolejnosc1 = szukajWolnaKolejnoscKodDod(lista);

       if ( kolejnosc1 != -1)
       {
         kodNowy.Kod.setKolejnosc( kolejnosc1 );
         lista.add(kodNowy);
       }
     }
     
     // The head-office main code wins over the shop main code; when both are null the product code
     // is left as it is.
     if (kIstn != null)
     {
       towarNowyCentr.setKod( kIstn.Kod.getKod() );
     }else
     if ( kNowy != null)
     {
        towarNowyCentr.setKod( kNowy.Kod.getKod() );
     }
     return lista;
   }

   public boolean czySaJakiesKodyWyslane() throws Exception{
     ISqlDbResource resource = locDb.getSingleResource();
     return Pcm72KasTow.czySaJakiesKodyWyslane(resource, true );
   }


   /**
   *   Zapisuje towar na bazie
   *
   */
   public Pcm72Towar zapiszTowarPelneDane(UdrStruct struktura, Pcm72TowarReplikowanePola pola, Pcm72KonfigCentrala cfg_centrala,
                                          Pcm72Sklep cfg_sklep, boolean lKontrolaKodowEDIKasTowary ) throws Exception {
      ISqlDbResource resource = null;

      try{
         //--- lista kodów towaru w sklepie i lista kodów przysłanych z centrali
         ArrayList<TLocKodRec> lstKodySkl = new ArrayList<TLocKodRec>();
         ArrayList<TLocKodRec> lstKodyKas = new ArrayList<TLocKodRec>();
         
         Pcm72Towar istniejacyTowar = null;
         TLocKodRec kodKasowy = new TLocKodRec();
         kodKasowy.Kod = new Pcm72KodDod();
         kodKasowy.Kod.setKod( struktura.getFieldStringValue("Kod") );
         kodKasowy.CzyGlowny = true;

         //--- kody trafiają na listę tylko, jeśli podlegają replikacji
         if ( czyKodReplikowany(kodKasowy.Kod.getKod(), cfg_centrala) )
         {
             lstKodyKas.add(kodKasowy);
         }
         final UdrTable tKodDod = struktura.getFieldTableValue("KodDod");
         for (int i = 0; i < tKodDod.getCount(); i++ )
         {
           final UdrStruct struktKodDod = (UdrStruct)tKodDod.getValue(i);
           TLocKodRec kodKas = new TLocKodRec();

           kodKas.Kod = new Pcm72KodDod( struktKodDod );

           kodKas.Kod.setSkrot( "" ); //--nazwa skrócona zostanie zaproponowana przy zapisie
            if ( czyKodReplikowany(kodKas.Kod.getKod(), cfg_centrala) )
            {
               lstKodyKas.add(kodKas);
            }
         }

         boolean czyInsertTowar = false;

         resource = locDb.getSingleResource();

         //--- dla każdego kodu pobierz TowId i CentrTowId towaru, który ma ten kod w bazie
         for(int k=0; k < lstKodyKas.size(); k++ ){
            String[] tabKodow = new String[1];
            TLocKodRec kodTowaru = lstKodyKas.get(k);
            tabKodow[0] = kodTowaru.Kod.getKod();

            Pcm72Towar.CheckByKodInfo istTow1 = Pcm72Towar.checkByKody(resource, tabKodow, false);
            if ( istTow1 != null )
            {
               if ( istTow1.getTowId() != null )//TowId
               {
                  kodTowaru.TowId = istTow1.getTowId().intValue();
               }

               if ( istTow1.getCentrTowId() != null ) //centrId
               {
                  kodTowaru.CentrTowId = istTow1.getCentrTowId();
               }
            }
         }

         //--- szukaj towaru po CentrTowId, CKU, Indeks1, a na końcu po kodzie
         //--- towaru nieprzypisanego do centrali
         Integer istTow = Pcm72Towar.checkByCentrId(resource, UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("TowId")),false);

         if ( istTow == null && struktura.getFieldStringValue("CKU").trim().length() > 0)
         {
            istTow = Pcm72Towar.checkByCKU( resource, struktura.getFieldStringValue("CKU"), false, true);
         }
         if ( istTow == null && cfg_centrala.czyPowiazaniaTowPoIndeks1() && struktura.getFieldStringValue("Indeks1").trim().length() > 0)
         {
            istTow = Pcm72Towar.checkByIndeks1( resource, struktura.getFieldStringValue("Indeks1"), false, true, null);
         }
         // As a last resort the first code belonging to a product with no head-office id is used;
         // a product already tied to another head-office id is never taken over this way.
         if ( istTow == null  ){
           for( int k=0; k < lstKodyKas.size(); k++)
           {
              TLocKodRec rekTow = lstKodyKas.get(k);
              if ( rekTow.TowId != -1 && rekTow.CentrTowId == -1)
              {
                 //towar istniejący w bazie, ale nieprzypisany do centrali
                 istTow = rekTow.TowId;
                 break; // bierz pierwszy
              }
           }
         }
         //--- usuń kody należące do innych towarów
         for( int k=0; k < lstKodyKas.size(); k++)
         {
              TLocKodRec rekTow = lstKodyKas.get(k);
              if ( istTow != null ) 
              {
                 if ( rekTow.TowId != -1  && rekTow.TowId != istTow.intValue())
                 {
                   lstKodyKas.remove(k);
                   k--;
                 }
              }else if ( rekTow.TowId != -1)
              {
                lstKodyKas.remove(k);
                k --;
              }
         }

         // Two copies are built from the same data: nowyTowar is changed below with shop values,
         // while towarZCentrali keeps head-office prices for when the configuration imposes them.
         Pcm72Towar nowyTowar = new Pcm72Towar( struktura, isIstniejeZmianaTylkoCen());
         Pcm72Towar towarZCentrali = new Pcm72Towar( struktura, isIstniejeZmianaTylkoCen());
         UdrTable tabela = struktura.getFieldTableValue("SklepFlagi");

         if( tabela.getCount() > 0 ){
            UdrStruct skl = (UdrStruct)tabela.getValue(0);

            nowyTowar.setBlokDostawcow(  skl.getFieldIntegerValue("BlokDostawcow"));
            nowyTowar.setBlokCenyZak(  skl.getFieldIntegerValue("BlokCenyZak"));
            nowyTowar.setBlokCenSp(  skl.getFieldIntegerValue("BlokCenSp"));
            nowyTowar.setBlokZmian(  skl.getFieldIntegerValue("BlokZmian"));
         }

         if( istTow != null ){ //towar istnieje
            istniejacyTowar   = new Pcm72Towar( isIstniejeZmianaTylkoCen() );
            istniejacyTowar.read( istTow, resource, false);
            nowyTowar.setTowId( istTow); //przywroc towId
            aktualizujNowyTowar(istniejacyTowar, nowyTowar, pola);
            
            TLocKodRec rekord = new TLocKodRec();
            rekord.Kod = new Pcm72KodDod();
            rekord.Kod.setKod( istniejacyTowar.getKod());
            rekord.Kod.setTowId(istTow);
            rekord.CzyGlowny = true;
            rekord.DoUsuniecia = true;
            lstKodySkl.add(rekord);
         }else{                     
            czyInsertTowar = true;
            nowyTowar.setTowId(null);
            String skrotTW = locNazwySkr.propozycjaNazwySkroconej( resource, nowyTowar.getNazwa(), nowyTowar.getSkrot(), new String[0], 0, true, 0, false);
            nowyTowar.setSkrot( skrotTW ) ;
         }
         nowyTowar.setCentrTowId( UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("TowId")) );

         // For an existing product the price change flags are cleared, so stored prices are not
         // overwritten unless a later step sets them again; a new product starts at zero prices.
         if ( czyInsertTowar == false ) 
         {
           nowyTowar.clearFlagCenaDet();
           nowyTowar.clearFlagCenaHurt();
           nowyTowar.clearFlagCenaDod();
           nowyTowar.clearFlagCenaNoc();
           nowyTowar.clearFlagCenaEw();
         }else
         {//nowy towar - ceny zerowe
           nowyTowar.setCenaDet(TNumbersFactory.ZERO);
           nowyTowar.setCenaHurt(TNumbersFactory.ZERO);
           nowyTowar.setCenaNoc(TNumbersFactory.ZERO);
           nowyTowar.setCenaDod(TNumbersFactory.ZERO);
           nowyTowar.setCenaEw(TNumbersFactory.ZERO);
           nowyTowar.setMarza(TNumbersFactory.ZERO);
           nowyTowar.setMaxCenaZak(TNumbersFactory.ZERO);
           nowyTowar.setHurtRabat(TNumbersFactory.ZERO);
           nowyTowar.setNocNarzut(TNumbersFactory.ZERO);
         }
         
         // The SklepFlagi block flags are set a second time here, after the price flags were
         // cleared above, so they stay marked as changed and are written.
         if( tabela.getCount() > 0){
            UdrStruct skl = (UdrStruct)tabela.getValue(0);
            nowyTowar.setBlokDostawcow(  skl.getFieldIntegerValue("BlokDostawcow"));
            nowyTowar.setBlokCenyZak(  skl.getFieldIntegerValue("BlokCenyZak"));
            nowyTowar.setBlokCenSp( skl.getFieldIntegerValue("BlokCenSp"));
            nowyTowar.setBlokZmian( skl.getFieldIntegerValue("BlokZmian"));

            Pcm72TowStareCeny stareCeny = null;

            if( nowyTowar.getBlokCenSp() != 0){
               // ceny sprzedaży narzucane ze SklepFlagi
               stareCeny = new Pcm72TowStareCeny();

               // For a new product the saved prices are not read from the database, because no row
               // exists for it yet.
               if( czyInsertTowar == false){
                  stareCeny.wczytajStareCeny(resource, nowyTowar.getTowId(), false);

               }

               // trwa promocja centralna - narzucone ceny zapisujemy jako ceny po promocji
               if( stareCeny.czyTrwaPromocja() && stareCeny.czyPromocjaCentralna() ){
                  if( skl.getFieldBigDecimalValue("NarzCenaDet") != null )
                     stareCeny.setCenaDet( TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaDet")));

                  if( skl.getFieldBigDecimalValue("NarzCenaHurt") != null )
                     stareCeny.setCenaHurt(TNumbersFactory.createNumber(  skl.getFieldBigDecimalValue("NarzCenaHurt")));

                  if( skl.getFieldBigDecimalValue("NarzCenaNoc") != null )
                     stareCeny.setCenaNoc(TNumbersFactory.createNumber(  skl.getFieldBigDecimalValue("NarzCenaNoc")));

                  if( skl.getFieldBigDecimalValue("NarzCenaDod") != null )
                     stareCeny.setCenaDod(TNumbersFactory.createNumber(  skl.getFieldBigDecimalValue("NarzCenaDod")));

                  stareCeny.zapiszStareCeny(resource, nowyTowar.getTowId(), false);

               }else{ // promocja lokalna jest kończona, narzucone ceny trafiają do towaru
                  if( stareCeny.czyTrwaPromocja() && !stareCeny.czyPromocjaCentralna() ){
                     stareCeny.usunStareCeny(resource, nowyTowar.getTowId(), false);
                  }
                  if( skl.getFieldBigDecimalValue("NarzCenaDet") != null )
                     nowyTowar.setCenaDet( TNumbersFactory.createNumber(skl.getFieldBigDecimalValue("NarzCenaDet")) );

                  if( skl.getFieldBigDecimalValue("NarzCenaHurt") != null )
                     nowyTowar.setCenaHurt(TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaHurt")));

                  if( skl.getFieldBigDecimalValue("NarzCenaNoc") != null )
                     nowyTowar.setCenaNoc( TNumbersFactory.createNumber(skl.getFieldBigDecimalValue("NarzCenaNoc")));

                  if( skl.getFieldBigDecimalValue("NarzCenaDod") != null )
                     nowyTowar.setCenaDod( TNumbersFactory.createNumber(skl.getFieldBigDecimalValue("NarzCenaDod")));
               }
            }else{ //nie blokujemy ceny
               if( cfg_centrala.czyNarzucacCenySpZKartyTowaru() ){
                  nowyTowar.setCenaDet( towarZCentrali.getCenaDet() );
                  nowyTowar.setCenaHurt( towarZCentrali.getCenaHurt() );
                  nowyTowar.setCenaDod( towarZCentrali.getCenaDod() );
                  nowyTowar.setCenaNoc( towarZCentrali.getCenaNoc() );
                  nowyTowar.setBlokCenSp( 1 );
               }else if (! cfg_centrala.czyNarzucacCenySpZKartyTowaru() ) 
                  nowyTowar.setBlokCenSp( 0 );
            }

            if( nowyTowar.getBlokCenyZak() != 0){
               // cena zakupu narzucana ze SklepFlagi
               if( skl.getFieldBigDecimalValue("NarzCenaZak") != null )
                  nowyTowar.setCenaEw( TNumbersFactory.createNumber(  skl.getFieldBigDecimalValue("NarzCenaZak")));

            }else{
               if( cfg_centrala.czyNarzucacCeneZakZKartyTowaru() ){
                  nowyTowar.setCenaEw( towarZCentrali.getCenaEw() );
                  nowyTowar.setBlokCenyZak(1);
               }else{
                  nowyTowar.setBlokCenyZak(0);
                  if ( czyInsertTowar) nowyTowar.setCenaEw(TNumbersFactory.ZERO);
               }
            }

            if( skl.getFieldIntegerValue("NarzCenaOtwarta") != null ){
               nowyTowar.setCenaOtwarta(skl.getFieldIntegerValue("NarzCenaOtwarta"));
            }
            nowyTowar.setZmiana( TDateTimeFactory.createDateTime( skl.getFieldDateValue("Zmiana")));
         }
         // Role 1 shops may be set to use the retail price as purchase price; this runs after all
         // other price rules, so it overrides them.
         if ( cfg_sklep.getRola() == 1 )
           if ( cfg_centrala.czyCenyDetJakoZakDlaSklepowFranszyzowych() ) nowyTowar.setCenaEw(nowyTowar.getCenaDet());
         Integer kat = null;
         Integer as = null;
         Integer art = null;
         Integer jm = null;
         Integer producent = null;
         if( struktura.getFieldObjectValue("KatId") != null ) kat = Pcm72Kategoria.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KatId")), false );

         as = Pcm72Asort.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("AsId")), false);
         if( as == null ) locLog.logEvent(Level.SEVERE, "Brak asortymentu dla towaru o CentrTowId=" + UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("TowId")));

         if( struktura.getFieldObjectValue("ArtId") != null )  art = Pcm72Artykul.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("ArtId")), false);

         jm = Pcm72JM.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("JMId")),false);
         if( jm == null ) locLog.logEvent(Level.SEVERE, "Brak jednostki miary dla towaru o CentrTowId=" + UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("TowId")));

         if( struktura.getFieldObjectValue("Producent") != null ) producent = Pcm72Kontrahent.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("Producent")), false);

         nowyTowar.setKatId(kat);
         nowyTowar.setAsId(as);
         nowyTowar.setArtId(art);
         // Unit and producent are set for a new product, or for a blocked product whose field is
         // not managed by the shop; otherwise the values copied from the existing product in
         // aktualizujNowyTowar remain.
         if( czyInsertTowar == true || (nowyTowar.getBlokZmian() != 0 && pola.czyJM() != Pcm72TowarReplikowanePola.W_SKLEPIE) ) nowyTowar.setJMId(jm);
         if( czyInsertTowar == true || (nowyTowar.getBlokZmian() != 0 && pola.czyProducent() != Pcm72TowarReplikowanePola.W_SKLEPIE)) nowyTowar.setProducent(producent);

         UdrClosableIterator iter = null;
         if( czyInsertTowar == false){
            //--- kody dodatkowe towaru w sklepie; domyślnie do usunięcia
            iter = Pcm72KodDod.wczytajKodyTowaru(resource, nowyTowar.getTowId(), false);

            while( iter.next() ){
               UdrStruct kodr = iter.getCurrentValue();
               TLocKodRec rekKodDod = new TLocKodRec();
               rekKodDod.Kod = new Pcm72KodDod(kodr);
               rekKodDod.CzyGlowny = false;
               rekKodDod.DoUsuniecia = true;
               lstKodySkl.add(rekKodDod);
            }
            iter.close();
            
            // When till code checking is on, codes already sent to the tills are never marked for
            // deletion, even if head office no longer sends them.
            if (lKontrolaKodowEDIKasTowary)
            {
               //--- kody wysłane na kasy nie są usuwane
               iter = Pcm72KasTow.wczytajKodyWyslaneNaKasy(resource, nowyTowar.getTowId(), false);
               while( iter.next() )
               {
                  UdrStruct kodr = iter.getCurrentValue();
                  String kodtow  = kodr.getFieldStringValue("KodWyslany");

                  for( int i=0; i < lstKodySkl.size(); i++)
                  {
                     TLocKodRec rekordTmp = lstKodySkl.get(i);
                     if ( rekordTmp.Kod.getKod().equalsIgnoreCase(kodtow) )
                     {
                        rekordTmp.CzyWyslanyNaKasy = true;
                        rekordTmp.DoUsuniecia = false;
                     }
                  }
               }
               iter.close();
           }
         }

         //--- dotychczasowe wartości parametrów towaru
         HashMap<Integer, Pcm72TowWartosc> mapaTWart = new HashMap<Integer, Pcm72TowWartosc>();
         
         if( czyInsertTowar == false){
            iter = Pcm72TowWartosc.wczytajWartosci( resource, nowyTowar.getTowId(), false);
            while( iter.next() ){
               UdrStruct wiersz = iter.getCurrentValue();
               Pcm72TowWartosc wartosc = new Pcm72TowWartosc(wiersz);
               mapaTWart.put( UdrFactory.getKeyIdAsInt(wiersz.getFieldIntegerValue("ParId")), wartosc);
            }
            iter.close();
         }
         
         resource.startTransaction();
       
         // The code list must be ready before the product is stored, because it sets the product's
         // main code; extra codes are written after the store, so the product id exists.
         ArrayList<TLocKodRec> listaKodowDlaZapisu = przygotujListeKodowDod(resource, istniejacyTowar, nowyTowar, lstKodySkl, lstKodyKas);
         nowyTowar.store( true, resource, false);
         //--- zapis kodów dodatkowych
         for (int k = 0; k < listaKodowDlaZapisu.size();k++ )
         {
            TLocKodRec rek = listaKodowDlaZapisu.get(k);
            Pcm72KodDod kodDod = rek.Kod;

            if ( rek.DoUsuniecia )   
            {
              Pcm72KodDod.usunKod( resource, nowyTowar.getTowId(), kodDod.getKolejnosc(), false);  
            }else
            {
              // Codes with no short name get one proposed; the short names of every code on the
              // list are passed in, so the new name is checked against them.
              if ( kodDod.getSkrot().length() == 0)
              {
                String[] wyklKodyDoPorownania = new String[listaKodowDlaZapisu.size()];
                for( int i =0; i < listaKodowDlaZapisu.size(); i++ )   
                {
                  wyklKodyDoPorownania[i] = listaKodowDlaZapisu.get(i).Kod.getSkrot();
                }
                kodDod.setSkrot( locNazwySkr.propozycjaNazwySkroconej( resource, nowyTowar.getNazwa(), nowyTowar.getSkrot(), wyklKodyDoPorownania, 1, true, nowyTowar.getTowId(), false) );         
              }            
              kodDod.setTowId( nowyTowar.getTowId());
              kodDod.store( true, resource, false);
            }
            
         }
         //--- notatki i zdjęcie
         if( czyInsertTowar == true || (nowyTowar.getBlokZmian() != 0 && (pola.czyNotatki() != Pcm72TowarReplikowanePola.W_SKLEPIE || pola.czyZdjecie() != Pcm72TowarReplikowanePola.W_SKLEPIE)) ){
            UdrTable tabelaNotatek = struktura.getFieldTableValue("Notatki");
            UdrStruct struktNotatek = null;
            Pcm72Notatki notatka = null;

            for(int i=0; i < tabelaNotatek.getCount(); i++ ){
               struktNotatek = (UdrStruct)tabelaNotatek.getValue(i);
               notatka = new Pcm72Notatki(struktNotatek);

               if( notatka.getKolejnosc() == Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc() ){
                  if( pola.czyNotatki() != Pcm72TowarReplikowanePola.W_SKLEPIE){
                     notatka.setTowId( nowyTowar.getTowId());
                     notatka.store(true, resource, false);
                  }
               }else if( notatka.getKolejnosc() == Pcm72Notatki.TPCMKolejnoscNotatek.kolnotPlikZdjecia.getWartosc() )
               {
                  if( pola.czyZdjecie() != Pcm72TowarReplikowanePola.W_SKLEPIE){
                     notatka.setTowId( nowyTowar.getTowId());
                     notatka.store( true, resource, false );
                  }
               }            
            }
         }
         //--- powiązanie z opakowaniem
         UdrTable tabelaPowiazan = struktura.getFieldTableValue("Powiazanie");
         UdrStruct struktPowiazania = null;
         
         if( tabelaPowiazan.getCount() > 0 ){
            struktPowiazania = (UdrStruct)tabelaPowiazan.getValue(0);
         }

         if(struktPowiazania != null){
            Pcm72Powiazanie powiazanie = new Pcm72Powiazanie( struktPowiazania );
            powiazanie.setTowId(nowyTowar.getTowId());

            // The packaging product is found by its head-office id. When it has not been imported
            // yet, the link is kept in zaleglePowiazania and retried when the session ends.
            Integer centrTowOpkId = Pcm72Towar.checkByCentrId(resource, powiazanie.getOpakId(), false);

            if( centrTowOpkId != null){
               powiazanie.setOpakId(centrTowOpkId);
               powiazanie.store(true, resource, false);
            }else{
               zaleglePowiazania.add(powiazanie);
            }
         }

         Pcm72Dostawca dostawca  = null;
         Pcm72TowWartosc towWartosc = null;
         Integer centrKntrId = null;
         Integer parId = null;
         UdrStruct strDostawca = null;
         UdrStruct strWartosc = null;

         // Suppliers already linked to the product are gathered first; any that are not among the
         // imposed suppliers are removed after the loop.
         HashMap<Integer, String> dostawcy = new HashMap<Integer, String>();

         if( czyInsertTowar == false ){

            iter = Pcm72Dostawca.wczytajDostawcow(resource, nowyTowar.getTowId(), false);

            while( iter.next() ){
               dostawcy.put( UdrFactory.getKeyIdAsInt(iter.getCurrentValue().getFieldObjectValue("KontrId")), "1");
            }

            iter.close();
         }
             
         // NARZUCANI DOSTAWCY           
         final UdrTable narzDostTable = struktura.getFieldTableValue("SklepNarzDost");

         for (int i = 0; i < narzDostTable.getCount(); i++ )
         {
             strDostawca = (UdrStruct)narzDostTable.getValue(i);

             dostawca = new Pcm72Dostawca();
             centrKntrId = null; 
             
             if( strDostawca.getFieldObjectValue("KontrId") != null)
                  centrKntrId = Pcm72Kontrahent.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(strDostawca.getFieldObjectValue("KontrId")), false);

             if( centrKntrId != null){
                dostawca.setTowId(nowyTowar.getTowId());
                dostawca.setKontrId(centrKntrId );
                dostawca.setCenaZak(TNumbersFactory.ZERO);
                dostawca.setNarzucany(1);
                dostawca.setRabatOdWart(TNumbersFactory.ZERO);

                dostawca.store( true, resource, false);

                dostawcy.remove(dostawca.getKontrId());

             }
         }
         Iterator<Integer> keys = dostawcy.keySet().iterator();
         
         while( keys.hasNext() ){
            Pcm72Dostawca.usunDostawce( resource, nowyTowar.getTowId(), (Integer)keys.next(), false);
         }

         //NARZUCANE PARAMETRY
         final UdrTable towParamTable = struktura.getFieldTableValue("TowWartosc");

         for (int i = 0; i < towParamTable.getCount(); i++ )
         {
             strWartosc = (UdrStruct)towParamTable.getValue(i);

             towWartosc  = new Pcm72TowWartosc();
             parId = null;

             if( strWartosc.getFieldObjectValue("ParId") != null)
                   parId = Pcm72Parametr.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(strWartosc.getFieldObjectValue("ParId")) , false);

             if( parId != null){
                towWartosc.setTowId(nowyTowar.getTowId());
                towWartosc.setParId(parId);
                towWartosc.setWartosc(strWartosc.getFieldIntegerValue("Wartosc"));
        
                //zapis tylko nowych lub zmienionych wartości
                Pcm72TowWartosc istniejWar = mapaTWart.get( towWartosc.getParId());

                // A parameter value is written only when it is new or different from the stored
                // one; values no longer sent by head office are deleted after the loop.
                if( istniejWar == null || (istniejWar != null && istniejWar.getWartosc() != towWartosc.getWartosc() )){
                   towWartosc.store(true, resource, false);
                }

                mapaTWart.remove( new Integer(towWartosc.getParId()));
             }
         }

         keys = mapaTWart.keySet().iterator();

         while( keys.hasNext() ){
            Pcm72TowWartosc.usunWartosc( resource, nowyTowar.getTowId(), (Integer)keys.next(), false);
         }


         // A new product gets a stock row with zeros in every warehouse loaded by wczytajMagazyny
         // at the start of the session.
         if( czyInsertTowar == true ){
            //--- nowy towar dostaje zerowe stany we wszystkich magazynach
            final Iterator tableLookup = magazyny.iterator();

            Pcm72Magazyn mag = null;
            Pcm72Istw stanProd = null;

            while( tableLookup.hasNext() ){
               mag = (Pcm72Magazyn)tableLookup.next();
               stanProd = new Pcm72Istw();

               stanProd.setTowId(nowyTowar.getTowId());
               stanProd.setMagId(mag.getMagId());
               stanProd.setStanMag(TNumbersFactory.ZERO);
               stanProd.setBlokadaMag(TNumbersFactory.ZERO);
               stanProd.setStanMin(TNumbersFactory.ZERO);
               stanProd.setStanMax(TNumbersFactory.ZERO);
               stanProd.setRezerwacjaMag(TNumbersFactory.ZERO);

               stanProd.store(false, resource, false);
            }
         }

         resource.commitTransaction();

         return nowyTowar;

      }catch(Throwable t){
         resource.rollbackTransaction();
         throw new Exception( t.getMessage(), t);

      }finally{
         if (resource != null) {
            resource.release();
         }
      }
   }

   /**
   *   Zapisuje towar na bazie - tylko ceny
   *
   */
   public Pcm72Towar zapiszTowarTylkoCeny(UdrStruct struktura, Pcm72TowarReplikowanePola pola, Pcm72KonfigCentrala cfg_centrala, Pcm72Sklep cfg_sklep ) throws Exception {
      ISqlDbResource resource = null;

      try{
         resource = locDb.getSingleResource();
         Integer towId = Pcm72Towar.checkByCentrId(resource, UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("TowId")),false);
         // Returns null when the product has not been imported, so prices for unknown products are
         // ignored.
         if( towId == null ) return null;

         Pcm72Towar towar = new Pcm72Towar(isIstniejeZmianaTylkoCen());
         // Change flags are cleared so that storeOnlyUpdate writes only the columns set below.
         towar.clearChangeFlag();

         towar.setTowId(towId);

         UdrTable tabela = struktura.getFieldTableValue("SklepFlagi");
         UdrStruct skl = null;

         Pcm72TowStareCeny stareCeny = null;

         if( tabela.getCount() > 0 ){
            skl = (UdrStruct)tabela.getValue(0);

            towar.setBlokDostawcow(skl.getFieldIntegerValue("BlokDostawcow"));
            towar.setBlokCenyZak(skl.getFieldIntegerValue("BlokCenyZak"));
            towar.setBlokCenSp(skl.getFieldIntegerValue("BlokCenSp"));
            towar.setBlokZmian(skl.getFieldIntegerValue("BlokZmian"));
         }

         // The VAT rate is taken from head office for a blocked product unless the rule is
         // W_SKLEPIE, and for an unblocked one only when the rule is W_CENTRALI_ZAWSZE.
         if( towar.getBlokZmian() != 0 ){
            if( pola.czyStawkaVat() != Pcm72TowarReplikowanePola.W_SKLEPIE){
               towar.setStawka(struktura.getFieldIntegerValue("Stawka"));              
            }
         }else if ( pola.czyStawkaVat() == Pcm72TowarReplikowanePola.W_CENTRALI_ZAWSZE )
         {
           towar.setStawka(struktura.getFieldIntegerValue("Stawka"));
         }

         if( tabela.getCount() > 0 ){
            skl = (UdrStruct)tabela.getValue(0);

            towar.setBlokDostawcow(skl.getFieldIntegerValue("BlokDostawcow"));
            towar.setBlokCenyZak(skl.getFieldIntegerValue("BlokCenyZak"));
            towar.setBlokCenSp(skl.getFieldIntegerValue("BlokCenSp"));
            towar.setBlokZmian(skl.getFieldIntegerValue("BlokZmian"));

            if( towar.getBlokCenSp() != 0){
               stareCeny = new Pcm72TowStareCeny();
               stareCeny.wczytajStareCeny(resource, towar.getTowId(), false);

               // trwa promocja centralna - narzucone ceny zapisujemy jako ceny po promocji
               if(stareCeny.czyTrwaPromocja() && stareCeny.czyPromocjaCentralna() ){
                  if( skl.getFieldBigDecimalValue("NarzCenaDet") != null )
                     stareCeny.setCenaDet(TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaDet")));

                  if( skl.getFieldBigDecimalValue("NarzCenaHurt") != null )
                     stareCeny.setCenaHurt(TNumbersFactory.createNumber(  skl.getFieldBigDecimalValue("NarzCenaHurt")));

                  if( skl.getFieldBigDecimalValue("NarzCenaNoc") != null )
                     stareCeny.setCenaNoc( TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaNoc")));

                  if( skl.getFieldBigDecimalValue("NarzCenaDod") != null )
                     stareCeny.setCenaDod( TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaDod")));

                  stareCeny.zapiszStareCeny(resource, towar.getTowId(), false);
               }else{ // promocja lokalna jest kończona, narzucone ceny trafiają do towaru
                  if(stareCeny.czyTrwaPromocja() && !stareCeny.czyPromocjaCentralna() ){
                     stareCeny.usunStareCeny(resource, towar.getTowId(), false);
                  }

                  if( skl.getFieldBigDecimalValue("NarzCenaDet") != null )
                     towar.setCenaDet(TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaDet")));

                  if( skl.getFieldBigDecimalValue("NarzCenaHurt") != null )
                     towar.setCenaHurt(TNumbersFactory.createNumber(  skl.getFieldBigDecimalValue("NarzCenaHurt")));

                  if( skl.getFieldBigDecimalValue("NarzCenaNoc") != null )
                     towar.setCenaNoc( TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaNoc")));

                  if( skl.getFieldBigDecimalValue("NarzCenaDod") != null )
                     towar.setCenaDod( TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaDod")));
               }
            }else{
               if( cfg_centrala.czyNarzucacCenySpZKartyTowaru() ){
                  towar.setCenaDet(TNumbersFactory.createNumber( struktura.getFieldBigDecimalValue("CenaDet")));
                  towar.setCenaHurt( TNumbersFactory.createNumber(struktura.getFieldBigDecimalValue("CenaHurt")));
                  towar.setCenaDod( TNumbersFactory.createNumber(struktura.getFieldBigDecimalValue("CenaDod")));
                  towar.setCenaNoc( TNumbersFactory.createNumber(struktura.getFieldBigDecimalValue("CenaNoc")));
                  towar.setBlokCenSp(1);
               }else if( !cfg_centrala.czyNarzucacCenySpZKartyTowaru() )
                  towar.setBlokCenSp(0);
            }

            if( towar.getBlokCenyZak() != 0){
               if( skl.getFieldBigDecimalValue("NarzCenaZak") != null )
                  towar.setCenaEw( TNumbersFactory.createNumber( skl.getFieldBigDecimalValue("NarzCenaZak")));
            }else{
               if( cfg_centrala.czyNarzucacCeneZakZKartyTowaru() ){
                  towar.setCenaEw( TNumbersFactory.createNumber( struktura.getFieldBigDecimalValue("CenaEw")));
                  towar.setBlokCenyZak(1);
               }else
                  towar.setBlokCenyZak(0);
            }

            if( skl.getFieldIntegerValue("NarzCenaOtwarta") != null )
               towar.setCenaOtwarta(skl.getFieldIntegerValue("NarzCenaOtwarta"));

            towar.setZmiana(TDateTimeFactory.createDateTime( skl.getFieldDateValue("Zmiana")));
         }//if
         if ( cfg_sklep.getRola() == 1 )
           if ( cfg_centrala.czyCenyDetJakoZakDlaSklepowFranszyzowych() ) towar.setCenaEw(towar.getCenaDet());
         towar.setZmiana(TDateTimeFactory.createDateTime());
         
         // ZmianaTylkoCen is set only when the column exists; sprawdzWersjeBazy sets the flag.
         if( isIstniejeZmianaTylkoCen() ) 
         {
           towar.setZmianaTylkoCen(TDateTimeFactory.createDateTime());
         }  
         towar.storeOnlyUpdate( resource, false);

         return towar;

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Ustawia flagi ZmianyCen dla kasTow
   *
   */
   public void ustawZmianyCenWKasTow(IDateTime czas) throws ESqlDbException{
      ISqlDbResource resource = null;

      try{
         resource = locDb.getSingleResource();

         // Marks tills to get new prices for products whose last change was price-only after the
         // given time; rows with FlagaExp -1 are skipped.
         String sqlUpdate = "update KasTow set ZmianyCen=1 from " +
                              "KasTow inner join Towar T " +
                              "on (KasTow.TowId = T.TowId) " +
                              "where T.ZmianaTylkoCen>:dZmiana and KasTow.FlagaExp<>-1";
         
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         TSqlDbNamedFactory.write(resource, sqlUpdate, params, "", false);

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje dane o korekcie towaru
   *
   */
    public void zapiszKorekteTowaru(UdrStruct struktura) throws ESqlDbException{
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Pcm72Towar towar = new Pcm72Towar(isIstniejeZmianaTylkoCen());

         Integer tId = null;
         Integer cTId = null;

         if (struktura.getFieldObjectValue("SklepTowId") != null) tId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepTowId"));
         if (struktura.getFieldObjectValue("TowId") != null) cTId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("TowId"));
         
         final String sCKU = struktura.getFieldStringValue("CKU"); 
         
         if( Pcm72Towar.checkByTowId(resource, tId, false) != null ){
            towar.clearChangeFlag();

            towar.setTowId( tId );
            towar.setCentrTowId(cTId);
            if (sCKU != null) 
            {
              towar.setCKU( sCKU);
            }
            towar.store(true,  resource, true);
         }

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Wpisuje zaległe powiązania pomiędzy towarem a opakowaniem do tabeli Powiązanie
   *
   */
   private void zapiszZaleglePowiazania() throws Exception {
      ISqlDbResource resource = locDb.getSingleResource();

      try{
         Pcm72Powiazanie powiazanie = null;
         Integer centrTowOpId = null;

         // Links whose packaging is now present are stored and taken off the list; the index goes
         // back one step after a removal, so the next element is not skipped.
         for(int i=0; i < zaleglePowiazania.size(); i++){
            powiazanie = zaleglePowiazania.get(i);
            centrTowOpId = Pcm72Towar.checkByCentrId(resource, powiazanie.getOpakId(), false);

            if( centrTowOpId != null){
               powiazanie.setOpakId(centrTowOpId);
               powiazanie.store(true, resource, false);

               zaleglePowiazania.remove(i);
               i--;
            }
         }

         if(zaleglePowiazania.size() > 0)
            locLog.logEvent(Level.INFO, getDbTypeDesc() + " Ilość zaległych powiązań towar-opakowanie: "+ zaleglePowiazania.size() );

      }finally{
         resource.release();
      }
   }

   /**
   *   Zapisuje dane o uzytkowniku
   *
   */
    public Pcm72Uzytkownik zapiszUzytkownika(UdrStruct struktura) throws Exception{
      ISqlDbResource resource = null;

      try{
         boolean czyInsertUser = false;
         resource = locDb.getSingleResource();

         Integer nrWiersza = null;
         nrWiersza = Pcm72Uzytkownik.checkByCentrId(resource, UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("UzId")), false);

         Pcm72Uzytkownik uzytkownik = new Pcm72Uzytkownik(struktura);
         if(nrWiersza != null){
            //update
            uzytkownik.setUzId(nrWiersza);
         }else{
            //insert
            uzytkownik.setUzId(null);
            czyInsertUser = true;
         }

         uzytkownik.setCentrUzId( UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("UzId")) );

         HashMap<Integer,String> mapa = new HashMap<Integer,String>();

         if(czyInsertUser == false){
            //wczytać wartości
            for( Integer rodzaj : Pcm72Uprawnienie.wczytajUprawnienia( resource, uzytkownik.getUzId(), false).keySet() ){
               mapa.put(rodzaj, "1");
            }
         }

         resource.startTransaction();
         uzytkownik.store( true, resource, false);
         UdrTable tabela = struktura.getFieldTableValue("Uprawnienie");
         UdrStruct wiersz = null;
         
         Pcm72Uprawnienie upr = null;

         for(int i=0; i < tabela.getCount(); i++){
            wiersz = (UdrStruct)tabela.getValue(i);

            upr = new Pcm72Uprawnienie(wiersz);
            upr.setUzId(uzytkownik.getUzId());
            upr.store( true, resource, false);
            mapa.remove(Integer.valueOf(upr.getRodzaj()));
         }
         Iterator<Integer> klucze = mapa.keySet().iterator();
         while( klucze.hasNext() ){
            Pcm72Uprawnienie.usunUprawnienie(resource, uzytkownik.getUzId(), (Integer)klucze.next(), false);
         }

         resource.commitTransaction();

         return uzytkownik;

      }catch(Throwable t){
         resource.rollbackTransaction();
         throw new Exception( t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Funkcja wywoływana na rozpoczęcie importu harmonogramu zmian cen;
   *   tworzy tabelę tymczasową na ceny
   *
   */
   public boolean hzcRozpocznij( UdrStruct struktura ) throws ESqlDbException
   {
      ISqlDbResource resource = null;

      try{
        //----------- wczytywanie harmonogramu ----------------
         resource = locDb.getSingleResource();

         final Pcm72HarmWpis istniejace = Pcm72HarmWpis.readByCentrId(
                                               resource,
                                               UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("HarmId")),
                                               false );             

         // Uwzgledniony == 2 marks a schedule that has already been applied; it is skipped and no
         // temporary table is made.
         if (istniejace != null && istniejace.getUwzgledniony() == 2){
            //----- harmonogram już uwzględniony - pomijamy
            return false;
         }

         if (istniejace == null ){
            locLog.logEvent(Level.INFO , "Nowy HZC");
         }else{
            locLog.logEvent(Level.INFO , "Aktualizacja HZC o lokalnym HarmId = "+istniejace.getHarmId() );
         }
            // #HarmCenyTMP is a connection-local temporary table (SQL Server / Sybase syntax); any
            // copy left over is dropped before it is made again, and the table is read later by
            // hzcAktywuj.
            final String sql1 = "if exists (select 1 from tempdb..sysobjects where name Like '#HarmCenyTMP%' and type='u')" +
                                 " DROP TABLE #HarmCenyTMP";
            TSqlDbNamedFactory.writeStatic(resource,
                                                sql1,
                                                "",
                                                false);
         final String sql2 = "CREATE TABLE #HarmCenyTMP ( "+
                              "CentrTowId  numeric(9,0)    not null, "+
                              "CenaDet decimal(15,4)   null, "+
                              "CenaHurt    decimal(15,4)   null, "+
                              "CenaDod decimal(15,4)   null, "+
                              "CenaNoc decimal(15,4)   null, "+
                              "Inne varchar(40) "+
                              ")";

         TSqlDbNamedFactory.writeStatic( resource,
                                              sql2,
                                              "",
                                              false);
      }catch(Throwable t){
         throw new ESqlDbException(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
      return true;
   }

   /**
   *   Zapisuje ceny harmonogramu do tabeli tymczasowej
   *
   */
public void hzcZapiszCenyTmp( UdrTable struktura ) throws ESqlDbException 
{
   ISqlDbResource resource = null;
   
   String sql1,sql2,sql3;
   final String sql0= "insert into #HarmCenyTMP(CentrTowId, CenaDet, CenaHurt, CenaDod, CenaNoc, Inne) ";

   try{
         resource = locDb.getSingleResource();
         
         for(int i=0; i < struktura.getCount(); i++)
         {
            UdrStruct linia = (UdrStruct)struktura.getValue(i);
            Pcm72HarmCeny rekord = new Pcm72HarmCeny( linia );
            int centrTowId = UdrFactory.getKeyIdAsInt(linia.getFieldObjectValue("TowId")); 
            String inne = rekord.getInne();
            
            sql1 = sql0 + "values (";
            // Prices are put into the SQL text with four decimals, e.g. 12.5 becomes "12.5000";
            // apostrophes in Inne are doubled, so "O'Neil" is sent as 'O''Neil'.
            sql2 = sql1 + Integer.toString(centrTowId) + ",";
            sql3 = sql2 + rekord.getCenaDet().toStringFormatted("0.0000")  + ",";
            sql1 = sql3 + rekord.getCenaHurt().toStringFormatted("0.0000") + ",";  
            sql2 = sql1 + rekord.getCenaDod().toStringFormatted("0.0000")  + ",";
            sql3 = sql2 + rekord.getCenaNoc().toStringFormatted("0.0000")  + ",";
            // apostrofy w tekście są podwajane
            sql1 = sql3 + "'" + (inne == null ? null : inne.replace("'", "''")) + "')";
            TSqlDbNamedFactory.writeStatic(resource,sql1,"",false);
         }

   }catch(Throwable t){
      try{
         resource.rollbackTransaction();
      }catch(SQLException ex1){
         ex1.printStackTrace();
         
      }catch(SqlDbOutOfResourcesException obs){
         obs.printStackTrace();
      }
      throw new ESqlDbException(t.getMessage(), t);
   }finally{
      if(resource != null) resource.release();
   }
}

   /**
   *   Funkcja wywoływana na zakończenie importu harmonogramu zmian cen;
   *   zapisuje wpis harmonogramu i przenosi ceny z tabeli tymczasowej
   *
   */
   public Pcm72HarmWpis hzcAktywuj( UdrStruct struktura) throws ESqlDbException{
      ISqlDbResource resource = null;
      boolean czyInsert = false;

      try{
         
         resource = locDb.getSingleResource();
         Pcm72HarmWpis istniejHarm = null;

         istniejHarm = Pcm72HarmWpis.readByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("HarmId")), false);

         Pcm72HarmWpis harmWp = new Pcm72HarmWpis(struktura);

         if(istniejHarm != null){
            if(istniejHarm.getUwzgledniony() == 2){
               locLog.logEvent( Level.INFO,"Import HZC, HarmId = "+istniejHarm.getCentrHarmId()+" zostal uwzgledniony w trakcie importu, zostanie pominiety");
               return null;
            }

            harmWp.setHarmId( istniejHarm.getHarmId());
            harmWp.setUwzgledniony(istniejHarm.getUwzgledniony());
         }else{
            harmWp.setHarmId(null);
            harmWp.setUwzgledniony(0);
            
            czyInsert = true;
         }
         
         harmWp.setCentrHarmId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("HarmId")));

         if(harmWp.getPolId() != null){
            Integer polId; 
            polId = Pcm72Polityka.checkByCentrId(resource, harmWp.getPolId(), false);

            if(polId == null){
               Pcm72Polityka polrec = new Pcm72Polityka();

               polrec.setAktywny(1);
               polrec.setCentrPolId(harmWp.getPolId());
               polrec.setNazwa("");
               polrec.setZastosowanie(0);
               polrec.setPolId( null);

               polrec.store(false, resource, false);

               polId = polrec.getPolId();
            }
            harmWp.setPolId(polId);
         }

         if( czyInsert )
         {
           resource.startTransaction();
           harmWp.store( !czyInsert, resource, false);

           // Only products with a non-empty CKU and a head-office id get scheduled prices; the
           // temporary rows are matched by CentrTowId.
           final String sql2 = "INSERT INTO [HarmCeny]([HarmId], [TowId], [CenaDet], [CenaHurt], [CenaDod], [CenaNoc], [Inne]) "+
                               "SELECT "+Integer.toString(harmWp.getHarmId())+", T.TowId, H.CenaDet, H.CenaHurt, H.CenaDod, H.CenaNoc, H.Inne "+ 
                               "FROM #HarmCenyTMP H, Towar T "+
                               "WHERE T.CKU<>'' AND T.CentrTowId IS NOT NULL AND T.CentrTowId=H.CentrTowId" ;
           TSqlDbNamedFactory.writeStatic( resource, sql2,"",false);

           resource.commitTransaction();
         }else{
           // istniejący harmonogram - usuń stare ceny i wstaw nowe
           resource.startTransaction();
           
           harmWp.store( !czyInsert, resource, false);
           
           final String sql1 = "Delete from HarmCeny where HarmId = :dHarmId"; 

           ArrayList  params = TSqlDbNamedFactory.createEmptyParamList();
           
           params.add(TSqlDbNamedFactory.createParam("dHarmId", harmWp.getHarmId()));
           TSqlDbNamedFactory.write(resource, sql1, params,"",false);

            final String sql2 = "INSERT INTO [HarmCeny]([HarmId], [TowId], [CenaDet], [CenaHurt], [CenaDod], [CenaNoc], [Inne]) "+
                                "SELECT "+Integer.toString(harmWp.getHarmId())+", T.TowId, H.CenaDet, H.CenaHurt, H.CenaDod, H.CenaNoc, H.Inne "+ 
                                "FROM #HarmCenyTMP H, Towar T "+
                                "WHERE T.CKU<>'' AND T.CentrTowId IS NOT NULL AND T.CentrTowId=H.CentrTowId" ;
          
           TSqlDbNamedFactory.writeStatic( resource, sql2,"",false);
           
           harmWp.store( !czyInsert, resource, false);
           resource.commitTransaction();

         }
         return harmWp;
      }catch(Throwable t){
         try{
            if (resource.isInTransaction()) 
              resource.rollbackTransaction();
         }catch(SQLException ex1){
            ex1.printStackTrace();
            
         }catch(SqlDbOutOfResourcesException obs){
            obs.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje dane o wzorcu receptury
   *
   */
   public Pcm72Wzorzec zapiszWzorzecReceptury( UdrStruct struktura ) throws ESqlDbException{
      ISqlDbResource resource = null;
      boolean czyInsert = false;

      try{

         resource = locDb.getSingleResource();
         Integer nrWiersza = null;

         nrWiersza = Pcm72Wzorzec.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("WzId")), false);
         Pcm72Wzorzec wzorzec = new Pcm72Wzorzec(struktura);
         
         if(nrWiersza != null){
            wzorzec.setWzId(nrWiersza);
         }else{
            wzorzec.setWzId(null);
            czyInsert = true;
         }
         wzorzec.setCentrWzId( UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("WzId")));

         HashMap<Integer, String> mapa = new HashMap<Integer, String>();

         if(czyInsert == false){
            UdrClosableIterator iter = Pcm72PozWz.wczytajPozycje( resource, wzorzec.getWzId(), false);
            while( iter.next() ){
               mapa.put( iter.getCurrentValue().getFieldIntegerValue("Kolejnosc"), "1");
            }

            iter.close();
         }
         boolean flaga = true;
         resource.startTransaction();
         wzorzec.store( !czyInsert, resource, false);

         UdrStruct strukturaPoz = null;
         Pcm72PozWz pozycjaWz = null;
         Integer centrTowId = null;

         UdrTable tabelaPoz = struktura.getFieldTableValue("PozWz");

         for(int i=0; i < tabelaPoz.getCount(); i++){
            strukturaPoz  = (UdrStruct)tabelaPoz.getValue(i);
            pozycjaWz = new Pcm72PozWz(strukturaPoz);

            centrTowId = Pcm72Towar.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(strukturaPoz.getFieldObjectValue("TowId")), false);
            // When any recipe line points to a product not imported yet, the whole template is
            // rolled back and null is returned, so a half-written recipe is never left behind.
            if(centrTowId == null){
               flaga = false;
               break;
            }

            pozycjaWz.setWzId(wzorzec.getWzId());
            pozycjaWz.setTowId( centrTowId );
            pozycjaWz.store( true, resource, false);

            mapa.remove(Integer.valueOf(pozycjaWz.getKolejnosc()));
         }
         if( !flaga ){
            resource.rollbackTransaction();
            return null;
         }

         Iterator<Integer> reszta = mapa.keySet().iterator();

         while( reszta.hasNext() ){
            Pcm72PozWz.usunPozycje( resource, wzorzec.getWzId(), (Integer)reszta.next(), false);
         }

         resource.commitTransaction();
         return wzorzec;

      }catch(Throwable t){
         try{
            resource.rollbackTransaction();
         }catch(SQLException ex1){
            ex1.printStackTrace();
            
         }catch(SqlDbOutOfResourcesException obs){
            obs.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje reguly rabatowe
   *
   */
   public void zapiszRegulyRabatowe(UdrClosableIterator listaPar) throws ESqlDbException {
      ISqlDbResource resource = null;
      UdrClosableIterator konfSql = null;
      String group = "RabatyLojalnosciowe";

      try{
         resource = locDb.getSingleResource();
         
         HashMap<String, String> mapa = new HashMap<String, String>();
         konfSql = Pcm72Konfig.wczytajParametry(resource, group, false );
         
         while( konfSql.next() ){
            mapa.put( konfSql.getCurrentValue().getFieldStringValue("ParNazwa"),"1");
         }

         konfSql.close();
         konfSql = null;

         UdrStruct wiersz = null;

         String name = null;
         String value = null;

         while( listaPar.next() ){
            wiersz = listaPar.getCurrentValue();
            name = wiersz.getFieldStringValue("ParNazwa");
            value = wiersz.getFieldStringValue("ParWartosc");
            
            // Same sync as for payment forms: present names are updated, new ones inserted, stored
            // ones not sent are deleted.
            if( mapa.get(name) != null){
               mapa.remove(name);
               TPcmDbLibKonfig.writeOneParam(resource, group, name, value, true);
            }else{
               TPcmDbLibKonfig.writeOneParam(resource, group, name, value, false);
            }
         }
         listaPar.close();
         listaPar = null;

         Set<String> mapaKeys = mapa.keySet();

         for( String nazwa: mapaKeys){
             TPcmDbLibKonfig.deleteAllParamsForGroupAndParNazwa(group, nazwa, resource, false);
         }

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         if(konfSql != null) konfSql.close();
         if(listaPar != null) listaPar.close(); 

         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje szablony menu
   *
   */
   public void zapiszSzablonyMenu(UdrClosableIterator listaPar ) throws ESqlDbException{
      ISqlDbResource resource = null;
      UdrClosableIterator konfSql = null;
      String szablonMenu = "SzabMenLokalnyPCMarket";

      try{
         resource = locDb.getSingleResource();

         HashMap<String,String[]> mapa = new HashMap<String,String[]>();
         String key = null;
         String parGroup = null;
         String parNazwa = null;
         konfSql = Pcm72Konfig.wczytajParametry(resource, szablonMenu + "%", false);

         while( konfSql.next() ){
            UdrStruct wiersz = konfSql.getCurrentValue();
            String[] values = new String[2];

            values[0] = wiersz.getFieldStringValue("ParGrupa");
            values[1] = wiersz.getFieldStringValue("ParNazwa");

            key = (wiersz.getFieldStringValue("ParGrupa").toLowerCase()) + "_" +
                  (wiersz.getFieldStringValue("ParNazwa").toLowerCase());

            mapa.put(key, values);
         }

         konfSql.close();
         konfSql = null;
         String value = null;
         UdrStruct wiersze = null;

         while( listaPar.next() ){
            wiersze = listaPar.getCurrentValue();
            parGroup = wiersze.getFieldStringValue("ParGrupa").toLowerCase();
            parNazwa = wiersze.getFieldStringValue("ParNazwa");
            value = wiersze.getFieldStringValue("ParWartosc");

            // Any group name containing rola1 to rola4 is mapped to that role's template group;
            // other names are kept lowercased.
            if(parGroup.contains("rola1")){
               parGroup = szablonMenu + "Rola1";
            }else if(parGroup.contains("rola2")){
               parGroup = szablonMenu + "Rola2";
            }else if(parGroup.contains("rola3")){
               parGroup = szablonMenu + "Rola3";
            }else if(parGroup.contains("rola4")){
               parGroup = szablonMenu + "Rola4";
            }

            // Keys are the lowercased group and name, so matching with the stored parameters
            // ignores case.
            key = parGroup.toLowerCase() + "_" + parNazwa.toLowerCase();
            
            if( mapa.get(key) != null ){
               //update;
               mapa.remove(key);
               TPcmDbLibKonfig.writeOneParam(resource, parGroup, parNazwa, value, true);
            }else{
               //insert
               TPcmDbLibKonfig.writeOneParam(resource, parGroup, parNazwa, value, false);
            }
         }

         listaPar.close();
         listaPar = null;

         //delete reszta
         Set<String> mapaKeys = mapa.keySet();

         for( String klucz: mapaKeys ){
            String[] dane = mapa.get(klucz);

            TPcmDbLibKonfig.deleteAllParamsForGroupAndParNazwa(dane[0], dane[1], resource, false);
         }

      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }catch(UdrException udre){
         throw new ESqlDbException(udre.getMessage(), udre);

      }finally{
         
         if(konfSql != null) konfSql.close();
         if(listaPar != null) listaPar.close();

         if(resource != null) resource.release();
      }
   }

   /**
   *   Procedura czytajaca liste magazynow
   *
   */
   private void wczytajMagazyny() throws Exception {
      magazyny.clear();

      ISqlDbResource resource = locDb.getSingleResource();
      
      try{
         UdrClosableIterator iter = TPcmMagazyn.readAllMagazyn(resource, true);

         //wczytywanie wartości do listy magazynów
         while( iter.next()){
            Pcm72Magazyn magazyn = new Pcm72Magazyn( iter.getCurrentValue() );
            magazyny.add( magazyn) ;
         }
         iter.close();

      }finally{
         resource.release();
      }
   }

   /**
   *   Procedura, ktora wczytuje wartosci z konfiguracji od centrali dotyczace
   *   miejsc importu i eksportu danych edi
   *
   */
   private void wczytajKonfiguracjePlikowEDI() throws Exception {

         final String lokSekcja = "PcmReplFTPParamCentrala";

         //katalog importu
         Pcm72Konfig konfigWartosc = Pcm72Konfig.wczytaj( locDb.getSingleResource(), lokSekcja, "DirInEDI", true);

         locKatalogEksportuEdi = Pcm72Konfig.wczytaj( locDb.getSingleResource(), lokSekcja, "DirOutEDI", true).getParWartosc();
         // Both EDI directories end with the system file separator, so file names can be appended
         // directly.
         if( !locKatalogEksportuEdi.endsWith( System.getProperty("file.separator") ) )
            locKatalogEksportuEdi += System.getProperty("file.separator");

         locKatalogImportuEdi = konfigWartosc.getParWartosc();
         if( !locKatalogImportuEdi.endsWith(System.getProperty("file.separator") ) )
            locKatalogImportuEdi += System.getProperty("file.separator");
   }

   /**
   *   Procedura, ktora wczytuje wartosci z konfiguracji na ustalenia dotyczace
   *   tworzenia kodow wlasnych
   *
   */
   private void wczytajKonfiguracjeKodowWlasnych() throws Exception {

         int wartosc;
         
         final String lokSekcja = "Wykazy";

         //sposób tworzenia kodu własnego
         Pcm72Konfig konfigWartosc = Pcm72Konfig.wczytaj( locDb.getSingleResource(), lokSekcja, "JakTworzycKodWlasny", true);
         try{
            wartosc = Integer.parseInt(konfigWartosc.getParWartosc());

            // Values other than 0, 1 and 2, and text that is not a number, keep the default
            // NumerKolejny.
            if( wartosc == 0) locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.NumerKolejny;
            else if( wartosc == 1) locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.Ean8;
            else if( wartosc == 2) locJakTworzycKodWlasny = Pcm72Towar.SposobTworzeniaKoduWlasnego.Ean13;
         }catch(Throwable t){}

         //pierwszy kod własny
         Pcm72Konfig konfigWartosc1 = Pcm72Konfig.wczytaj( locDb.getSingleResource(), lokSekcja, "PierwszyKodWlasny", true);
         try{
            locPierwszyNumerKoduWlasnego = Integer.parseInt(konfigWartosc1.getParWartosc());
         }catch(Throwable t){}

         //prefix kodu własnego
         Pcm72Konfig konfigWartosc2  = Pcm72Konfig.wczytaj( locDb.getSingleResource(), lokSekcja, "PrefixKoduWlasnego", true);
         try{
            wartosc = Integer.parseInt(konfigWartosc2.getParWartosc());

            // The own-code prefix is changed only for values 200 to 209; anything else keeps
            // "200".
            if( wartosc >= 200 && wartosc <= 209 )
               locPrefixKoduWlasnegoEan = Integer.toString(wartosc);
         }catch(Throwable t){
            locLog.logEvent(Level.SEVERE, t.getMessage(), t);
         }
   }

   /**
   *   Procedura służąca do tworzenia nazw skróconych
   *
   */
   public void inicjujNazwySkrocone(){
      try{
         locNazwySkr = new Pcm72TowarNazwySkrocone();
         locNazwySkr.wczytajKonfiguracje(locDb.getSingleResource());
      }catch(Throwable t){
         locLog.logEvent(Level.SEVERE, t.getMessage(), t);
      }
   }

   /**
   *   Zapisuje pliki EDI z iteratora do katalogu importu i zwraca listę
   *   zapisanych plików
   *
   */
   public ArrayList<String> zapiszPlikiEdi( UdrClosableIterator listaPlikow) throws ESqlDbException{
      ArrayList<String> listaPlikowWFs;

      try{
         File katalog = new File(locKatalogImportuEdi);
         if(!katalog.exists() ) throw new ESqlDbException("Katalog importu EDI jest nieprawidłowy: " + locKatalogImportuEdi);

         listaPlikowWFs = UdrFactory.iterator2FileList(locKatalogImportuEdi, listaPlikow);
      }catch(Exception exc){
         throw new ESqlDbException(exc.getMessage(), exc);
      }

      return listaPlikowWFs;
   }

   /**
   *   Zwraca pierwszy plik EDI (*.txt) z katalogu eksportu, którego odbiorcą
   *   nie jest ten sklep, albo null
   *
   */
   public UdrClosableIterator odczytajPlikEdi() {
      File katalog = new File( locKatalogEksportuEdi );

      if( !katalog.exists() ){
         locLog.logEvent(Level.SEVERE, "Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
   
         return null;
      }
      File[] pliki = katalog.listFiles(
                        new FileFilter() {
                           @Override
                           public boolean accept( File file ) {
                              if( file.getName().toLowerCase().endsWith( ".txt" ) )
                                 return true;

                              return false;
                           }//accept
                        }//new java.io.FileFilter
                     );

      String nazwaPliku = null;

      if( pliki != null && pliki.length > 0){
         for(int i=0; i < pliki.length; i++){
            try{
               // The parsed recipient number is -1 when none could be read; such files, and files
               // addressed to this shop, are skipped, so only the first file meant for another
               // recipient is returned.
               int czyDokNaSklep = TPcmReplCommWorker.ediOdczytajNrOdbiorcy(locKatalogEksportuEdi + pliki[i].getName());

               if( czyDokNaSklep != -1 && czyDokNaSklep != locNrSklepu){ //plik ma odbiorcę innego niż ten sklep
                  nazwaPliku = pliki[i].getName();
                  break;
               }
            }catch(FileNotFoundException fnfe ){
               locLog.logEvent(Level.SEVERE, fnfe.getMessage(), fnfe);
            }
         }
         
         if (nazwaPliku != null)
           return UdrFactory.file2ClosableIterator(locKatalogEksportuEdi + nazwaPliku);
         else {
            return null; //nie ma pliku do wysłania
         }
      }
      return null;
   }

   /**
   *   Kasuje z dysku pliki o nazwach przekazanych w polu "FileNames"
   *
   */
   public void usunPlikiEdi( UdrStruct edi ) throws Exception{
      try{
         UdrTable tabelaWFs = edi.getFieldTableValue("FileNames");
         
         for(int i=0; i < tabelaWFs.getCount(); i++) {
            String nazwaWFs = (String)tabelaWFs.getValue(i);
            File plik = new File(nazwaWFs);
            // A file is deleted only when it resolves inside the EDI export or import directory;
            // any other name in "FileNames" is logged and left on disk.
            if( czyWKatalogu(plik, locKatalogEksportuEdi) || czyWKatalogu(plik, locKatalogImportuEdi) ) {
               plik.delete();
            } else {
               locLog.logEvent(Level.WARNING, "Plik spoza katalogów EDI nie zostanie usunięty: " + nazwaWFs);
            }
         }
      }catch(UdrException udre){
         throw udre;
      }
   }

   private boolean czyWKatalogu( File plik, String katalog ) throws IOException {
      String bazowy = new File(katalog).getCanonicalPath();
      if( !bazowy.endsWith(File.separator) )
         bazowy += File.separator;
      // Both paths are made canonical and the base gets a trailing separator, so "..\" segments
      // cannot escape the directory and a sibling such as "edi2" does not match a base of "edi".
      return plik.getCanonicalPath().startsWith(bazowy);
   }

   /**
   *  Funkcja pomocnicza
   *
   */
   private String getDbTypeDesc() {
      return "Pcm72Db";
   }

   /**
   *   Rozłącza bazę
   *
   */
   public void disconnect(){
      if (locDb == null) return;

      locDb.close();

      locDb = null;
   }

   /**
   *   Łączy się z bazą danych
   *
   */
   public void connect() throws Exception{
      // Connecting twice does nothing; the structure update and version check run only on a new
      // connection.
      if (locDb != null) return;

      TSqlJdbcConfigFactory.DbJdbcParams jdbcParams = TSqlJdbcConfigFactory.getDbJdbcParams( locParams );
      if ( jdbcParams.isEmpty() ) 
         throw new Exception( "Brak parametrów połączenia");
      
      try{
         Class.forName( jdbcParams.drivers );

         locLog.logEvent( Level.INFO,"Próba połączenia z bazą danych: " +
                          jdbcParams.connectString + ", " +
                          jdbcParams.userName + ", " +
                          jdbcParams.serialNo);

         ISqlDatabase alokalDb = TSqlDbFactory.createDb( TPcm72Connection.getConnection( jdbcParams.connectString,
                                                                                              jdbcParams.userName,
                                                                                              jdbcParams.serialNo, "JPcmRepl klient"),
                                                              jdbcParams.maxCursors, getDbTypeDesc(),
                                                              2, locLog );
         locDb = alokalDb;
         
         locLog.logEvent( Level.INFO,"Połączenie z bazą OK");

         // The head-office id columns must exist before anything looks records up by them.
         upgradeStructure();

         //Sprawdź wersję bazy danych
         sprawdzWersjeBazy();

      }catch( ClassNotFoundException e ){
         throw new Exception( "[TPcmDb:<connect>]" + getDbTypeDesc() +
                              " Błąd podczas łączenia z bazą Pcm72: " + e.getMessage(),e);

      }catch( java.lang.UnsatisfiedLinkError e ){
         throw new Exception( "[TPcmDb:<connect>]" + getDbTypeDesc() +
                              " Błąd podczas łączenia z bazą Pcm72: " + e.getMessage(),e);
      }
   }

  /**
   *   Uzupełnia puste pole ZmianaIstotna w towarach wartością pola Zmiana
   *
   */
   private void naprawZmianaIstotna() {
      try{
         String sql = "select top 1 * from Towar where ZmianaIstotna is null";
         
         UdrStruct uRes = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sql, 
                                                                               TSqlDbNamedFactory.createEmptyParamList(), null, true);
            
         if (uRes != null) {
            // Products with no ZmianaIstotna are given their Zmiana value, so the import queries
            // that compare ZmianaIstotna do not miss them.
            String sql1 = "update Towar set ZmianaIstotna = Zmiana where ZmianaIstotna is null";
            locLog.logEvent(Level.INFO, "Znaleziono towary ze ZmianaIstotna = NULL, przystepuje do naprawy");
            
            int iloscTow = TSqlDbNamedFactory.writeUpdate( locDb.getSingleResource(), sql1, 
                                                                TSqlDbNamedFactory.createEmptyParamList(), true); 
            
            locLog.logEvent(Level.INFO, "Zmieniono towarow: " + iloscTow);            
         }
      }catch(Throwable t){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<naprawZmianaIstotna>]" + getDbTypeDesc() + " " + t.getMessage(),t);
      }   
   }  
   
   /**
   *   rozpoczyna sesję
   *
   */
   public void startSesji(){
      try{
         naprawZmianaIstotna();

         wczytajMagazyny();
         wczytajKonfiguracjePlikowEDI();
         wczytajKonfiguracjeKodowWlasnych();
         
         inicjujNazwySkrocone();
      
      }catch(Exception e){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<startSesji>]" + getDbTypeDesc() + " " + e.getMessage(),e);
      }
   }

   /**
   *   Zakoncz sesje
   *
   */
   public void zakonczenieSesji(){
      // Pending packaging links are retried only while connected; what is still missing is logged
      // with its count.
      if (locDb == null) return;
      
      try{
         zapiszZaleglePowiazania();

      }catch(Exception e){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zakonczenieSesji>]" + getDbTypeDesc() + " " + e.getMessage(),e);
      }
   }

   /**
   *   Metoda pusta; reguły replikacji towarów zapisuje zapiszRegulyPolTow
   *
   */
   public void zapiszRegulyPolTowarow(Pcm72TowarReplikowanePola pola)
   {
   }

   /**
   *   Zapisuje konfigurację  reguł replikacji kontrahentów
   *   dla sklepu
   *
   */
   public void zapiszRegulyPolKontr(Pcm72KontrahentReplikowanePola pola)
      throws Exception
   {
     pola.zapisz(this.locDb.getSingleResource());
   }

   /**
   *   Zapisuje konfigurację  reguł replikacji towarów
   *   dla sklepu
   *
   */
   public void zapiszRegulyPolTow(Pcm72TowarReplikowanePola pola) throws Exception
   {
     pola.zapisz(this.locDb.getSingleResource());
   }

   TPcmDb(ISIngleSectionConfigParams params, IEventJournal log) 
   {
      locLog = log;
      locParams = params;
   }

   public boolean isIstniejeZmianaTylkoCen(){
      return istniejeZmianaTylkoCen;
   }

   private void sprawdzWersjeBazy() {
      ISqlDbResource resource = null;

      try{
         resource = locDb.getSingleResource();

         // The column list is compared in lower case, so "zmianatylkocen" matches any case used in
         // the schema.
         if (TSqlDbNamedFactory.readColumnListForTable(resource, "Towar", false).contains("zmianatylkocen")) {
            istniejeZmianaTylkoCen = true;
         }
      }catch (Throwable t){
         locLog.logEvent(Level.SEVERE, "Błąd podczas ustalania wersji bazy Pcm", t);
      }finally{
         if (resource != null) resource.release();
      }
   }

   /**
   *   metoda rozszerza strukture bazy pcm o pola z identyfikatorami
   *   centrali w encjach podstawowych
   *
   */
   private void upgradeStructure() throws ESqlDbException {
      ISqlDbResource resource = null;
      
      try{
         resource = locDb.getSingleResource();

         // Each column and its index are added only when the column is missing, so the upgrade can
         // run at every connection.
         if (!locDb.getColumnList("JM").contains( new String("CentrJMId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table JM add CentrJMId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table JM add CentrJMId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table JM add CentrJMId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index JMCentrIdIndex on JM ( CentrJMId )", TSqlDbFactory.createEmptyParamList(), "", false);
         }

         if (!locDb.getColumnList("Waluta").contains( new String("CentrWalId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Waluta add CentrWalId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Waluta add CentrWalId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Waluta add CentrWalId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index WalutaCentrIdIndex on Waluta ( CentrWalId )", TSqlDbFactory.createEmptyParamList(), "", false);
         }

         if (!locDb.getColumnList("KodWazony").contains( new String("CentrKWId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table KodWazony add CentrKWId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table KodWazony add CentrKWId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table KodWazony add CentrKWId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index KodWazonyCentrIdIndex on KodWazony ( CentrKWId )", TSqlDbFactory.createEmptyParamList(), "", false);            
         }

         if (!locDb.getColumnList("Asort").contains( new String("CentrAsId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Asort add CentrAsId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Asort add CentrAsId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Asort add CentrAsId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index AsortCentrIdIndex on Asort ( CentrAsId )", TSqlDbFactory.createEmptyParamList(), "", false);
         }

         if (!locDb.getColumnList("Parametr").contains( new String("CentrParId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Parametr add CentrParId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Parametr add CentrParId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Parametr add CentrParId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index ParametrCentrIdIndex on Parametr ( CentrParId )", TSqlDbFactory.createEmptyParamList(), "", false);            
         }

         if (!locDb.getColumnList("Kategoria").contains( new String("CentrKatId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Kategoria add CentrKatId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Kategoria add CentrKatId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Kategoria add CentrKatId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index KategoriaCentrIdIndex on Kategoria ( CentrKatId )", TSqlDbFactory.createEmptyParamList(), "", false);
         }

         if (!locDb.getColumnList("Artykul").contains( new String("CentrArtId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Artykul add CentrArtId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Artykul add CentrArtId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Artykul add CentrArtId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index ArtykulCentrIdIndex on Artykul ( CentrArtId )", TSqlDbFactory.createEmptyParamList(), "", false);
         }

         if (!locDb.getColumnList("Uzytkownik").contains( new String("CentrUzId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Uzytkownik add CentrUzId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Uzytkownik add CentrUzId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Uzytkownik add CentrUzId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index UzytkownikCentrIdIndex on Uzytkownik ( CentrUzId )", TSqlDbFactory.createEmptyParamList(), "", false);
         }

         if (!locDb.getColumnList("Polityka").contains( new String("CentrPolId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Polityka add CentrPolId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Polityka add CentrPolId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Polityka add CentrPolId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index PolitykaCentrIdIndex on Polityka ( CentrPolId )", TSqlDbFactory.createEmptyParamList(), "", false);

         }

         if (!locDb.getColumnList("Wzorzec").contains( new String("CentrWzId").toLowerCase() )){
            String sql = "";

            switch (resource.getEngineType()){
               case POSTGRESQL:{
                  sql = "alter table Wzorzec add CentrWzId integer null";
                  break;
               }
               case MS_SQL_SERVER:{
                  sql = "alter table Wzorzec add CentrWzId numeric(9) null";
                  break;
               }
               case SYBASE:{
                  sql = "alter table Wzorzec add CentrWzId numeric(9) null";
                  break;
               }
               default:
                  break;
            }

            TSqlDbFactory.write(resource, sql, TSqlDbFactory.createEmptyParamList(), "", false);
            TSqlDbFactory.write(resource, "create index WzorzecCentrIdIndex on Wzorzec ( CentrWzId )", TSqlDbFactory.createEmptyParamList(), "", false);            
         }
      }catch(SqlDbOutOfResourcesException sodroe){
         throw new ESqlDbException(sodroe.getMessage(), sodroe);

      }finally{
         if (resource != null) resource.release();
      }
   }

   //---------------------------------------------------------------------
   // Przechowywanie daty ostatniego eksportu i importu

   /**
    * Jakie dane będą synchronizowane
    */
   public enum REPLIKOWANE_DANE {
      /* REPLIKACJA IMPORT */
      TowarImport,
      KontrahentImport,
      HarmWpisImport,
      /* REPLIKACJA EKSPORT */
      KontrahentEksport,
      TowarEksport,
      ArtykulEksport,
      DokumentEksport,
      ParagonEksport
   }

   /**
    * Daje nam nazwę parametru, który przechowuje datę ostatniego eksportu
    * lub importu danych
    * 
    */
   private String getNazwaParamForRepl( REPLIKOWANE_DANE replDane ) {
    String nazwaParam = "";
    switch (replDane ) {
      /* REPLIKACJA EKSPORT */
       case ParagonEksport:
          nazwaParam = "Eksport_Paragon_OstZmiana";
          break;
       case DokumentEksport:
          nazwaParam = "Eksport_Dokument_OstZmiana";
          break;
        case ArtykulEksport:
          nazwaParam = "Eksport_Artykul_OstZmiana";
          break;
       case TowarEksport:
          nazwaParam = "Eksport_Towar_OstZmiana";
          break;
       case KontrahentEksport:
          nazwaParam = "Eksport_Kontrahent_OstZmiana";
          break;
      /* REPLIKACJA IMPORT */
       case TowarImport:
          nazwaParam = "Towar_OstZmiana";
          break;
       case KontrahentImport:
          nazwaParam = "Kontrahent_OstZmiana";
          break;
       case HarmWpisImport:
          nazwaParam = "HarmWpis_OstZmiana";
          break;
       default:
          break;
     }
     return nazwaParam;
   }

   /**
    * Odczytuje z bazy czas ostatniej zmiany dla danego rodzaju replikowanych
    * danych; zwraca null, gdy brak wartości lub wystąpił błąd
    */
   public IDateTime odczytajCzasOstZmianyDlaReplikacji( REPLIKOWANE_DANE replDane ) {
      try {
            TDateTimeFactory.createDateTime(1800, 1, 1);
           /* wczytanie danych */
            String nazwaParam = getNazwaParamForRepl(replDane);
            Pcm72Konfig konfig =  Pcm72Konfig.wczytaj(locDb.getSingleResource(),locGrupaParametrowImportu,nazwaParam, true);
           // An empty or missing value returns null, as does any read or parse error, which is
           // logged as a warning.
           if( konfig.getParWartosc() == null ||  konfig.getParWartosc().length() == 0 ) return null;
           /*konwersja na czas*/
           return TDateTimeFactory.createDateTime(locFormatCzasuImportu,konfig.getParWartosc());
      } catch (Throwable exc) {
           locLog.logEvent(Level.WARNING, exc.getMessage(), exc );
      }
      return null;
   }

   /**
    * Usuwa wartość parametru odpowiedzialnego za datę ostatniej zmiany
    */
   public void usunCzasOstZmianyDlaReplikacji(REPLIKOWANE_DANE replDane )
   {
     try {
       String nazwaParam = getNazwaParamForRepl(replDane);
       Pcm72Konfig.usunKonfig(locDb.getSingleResource(),
                              locGrupaParametrowImportu,
                              nazwaParam,
                              true);
      } catch (Throwable exc) {
            locLog.logEvent(Level.WARNING, exc.getMessage(), exc );         
      }
   }

  /**
   * Zapisuje czasy ostatniej komunikacji z Centrala
   * 
   */
   public void zapiszCzasyReplikacji( IDateTime importZCentrali, IDateTime eksportZeSklepu, IDateTime potwierdzenieEksportu) {      
     try {
         String grupa = "PoleceniaZCentrali";
         String temp;
        
         // Times are stored as yyyyMMddHHmmssSSS, e.g. 2 March, 14:05:09.007 in a given year
         // becomes that year followed by "0302140509007".
         temp = importZCentrali.toStringFormatted("yyyyMMddHHmmssSSS");
       
         Pcm72Konfig konfig = new Pcm72Konfig();
         
         konfig.setParGrupa( grupa   );
         konfig.setParNazwa( "OstatniImportZCentrali");
         konfig.setParWartosc(temp);
         konfig.store( true, locDb.getSingleResource(), true );
          
         temp = eksportZeSklepu.toStringFormatted("yyyyMMddHHmmssSSS");
      
         konfig = new Pcm72Konfig();
       
         konfig.setParGrupa( grupa   );
         konfig.setParNazwa( "OstatniEksportZeSklepu");
         konfig.setParWartosc(temp);
         konfig.store( true, locDb.getSingleResource(), true );
          
         // The export confirmation is optional; with null only the first two times are saved.
         if (potwierdzenieEksportu != null )
         {
           temp = potwierdzenieEksportu.toStringFormatted("yyyyMMddHHmmssSSS");
      
           konfig = new Pcm72Konfig();
       
           konfig.setParGrupa( grupa   );
           konfig.setParNazwa( "PotwierdzenieEksportuZeSklepu");
           konfig.setParWartosc(temp);
           konfig.store( true, locDb.getSingleResource(), true );           
         }
      } catch (Throwable exc) {
            locLog.logEvent(Level.WARNING, exc.getMessage(), exc );   
      }
   }

}//TPcmDB
