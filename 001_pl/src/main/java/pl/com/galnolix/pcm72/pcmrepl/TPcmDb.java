package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.appconfig.TSqlJdbcConfigFactory;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72.kkserwer.TPolaEtykietkiTowaru;
import pl.com.galnolix.pcm72db.Pcm72Artykul;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Bank;
import pl.com.galnolix.pcm72db.Pcm72CentrStanZgody;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokDodKth;
import pl.com.galnolix.pcm72db.Pcm72DokKasa;
import pl.com.galnolix.pcm72db.Pcm72DokKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72DokPunkty;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.Pcm72Dostawca;
import pl.com.galnolix.pcm72db.Pcm72DzienRozl;
import pl.com.galnolix.pcm72db.Pcm72DzienRozlParam;
import pl.com.galnolix.pcm72db.Pcm72FormZgod;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnPos7;
import pl.com.galnolix.pcm72db.Pcm72FormaPlatnosci;
import pl.com.galnolix.pcm72db.Pcm72GrupaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72HarmCeny;
import pl.com.galnolix.pcm72db.Pcm72HarmWpis;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72JM;
import pl.com.galnolix.pcm72db.Pcm72KartaLoj;
import pl.com.galnolix.pcm72db.Pcm72KasTow;
import pl.com.galnolix.pcm72db.Pcm72Kasa;
import pl.com.galnolix.pcm72db.Pcm72KasaFormaPlatn;
import pl.com.galnolix.pcm72db.Pcm72KatParam;
import pl.com.galnolix.pcm72db.Pcm72Kategoria;
import pl.com.galnolix.pcm72db.Pcm72KodDod;
import pl.com.galnolix.pcm72db.Pcm72KodWazony;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KonfigReplTypDok;
import pl.com.galnolix.pcm72db.Pcm72KontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Kraj;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.pcm72db.Pcm72KursWaluty;
import pl.com.galnolix.pcm72db.Pcm72Magazyn;
import pl.com.galnolix.pcm72db.Pcm72Notatki;
import pl.com.galnolix.pcm72db.Pcm72NrRej;
import pl.com.galnolix.pcm72db.Pcm72NrRejKarta;
import pl.com.galnolix.pcm72db.Pcm72Oplata;
import pl.com.galnolix.pcm72db.Pcm72Panel;
import pl.com.galnolix.pcm72db.Pcm72PanelParam;
import pl.com.galnolix.pcm72db.Pcm72ParWartosc;
import pl.com.galnolix.pcm72db.Pcm72Paragon;
import pl.com.galnolix.pcm72db.Pcm72Parametr;
import pl.com.galnolix.pcm72db.Pcm72Partia;
import pl.com.galnolix.pcm72db.Pcm72Polityka;
import pl.com.galnolix.pcm72db.Pcm72PowKontLoj;
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72PowiazanieUz;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72PozPar;
import pl.com.galnolix.pcm72db.Pcm72PozWz;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaAsort;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaTowar;
import pl.com.galnolix.pcm72db.Pcm72Rola;
import pl.com.galnolix.pcm72db.Pcm72RozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
import pl.com.galnolix.pcm72db.Pcm72RozliczeniePartii;
import pl.com.galnolix.pcm72db.Pcm72SkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72StanPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SzczegPrtMag;
import pl.com.galnolix.pcm72db.Pcm72TabelaAkcyzowa;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72TekstZgody;
import pl.com.galnolix.pcm72db.Pcm72TowStareCeny;
import pl.com.galnolix.pcm72db.Pcm72TowWartosc;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarKodyWlasne;
import pl.com.galnolix.pcm72db.Pcm72TowarNazwySkrocone;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72TowarSkladnika;
import pl.com.galnolix.pcm72db.Pcm72TypOs;
import pl.com.galnolix.pcm72db.Pcm72Uprawnienie;
import pl.com.galnolix.pcm72db.Pcm72Uzytkownik;
import pl.com.galnolix.pcm72db.Pcm72Waluta;
import pl.com.galnolix.pcm72db.Pcm72Wzorzec;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.pcm72db.Pcm72Zasob;
import pl.com.galnolix.pcm72db.Pcm72ZdarzOs;
import pl.com.galnolix.pcm72db.Pcm72Zgoda;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pcm72db.TPcmDbLibKonfig;
import pl.com.galnolix.pcm72db.TPcmLoyalty;
import pl.com.galnolix.pcm72db.TPcmMagazyn;
import pl.com.galnolix.pcm72db.TPcmPaymentForm;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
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
   private boolean locIsObslugaKontLoj = false;
   private boolean locIsObslugaPartii = false;

   private static String  locFormatCzasuImportu = "dd.MM.yyyy HH:mm:ss:SSS";
   private static String locGrupaParametrowImportu = "SCSImportParams";

   //-------- parametry programu
   private ISIngleSectionConfigParams locParams = null;
   private TSqlJdbcConfigFactory.DbJdbcParams locJdbcParams = null;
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
   public Object[] readDokId(IDateTime czas, Integer lastDokId, boolean czyCentrNaModemach, IDateTime czasPrzerwanejSesji,
                             IDateTime minDataDok, Integer[] magBrakId) throws ESqlDbException {
      try {
         Integer ilosc = 0;
         // Returns the count first and the open iterator second; the caller has to close the
         // iterator.
         String sqlIlosc = "select count(*) as ilosc from Dok where Zmiana > :dZmiana";
         String sqlDok = "select DokId, NrDok, (select count(*) from PozDok PD where PD.DokId = D.dokid) as IloscPoz from Dok D where Zmiana > :dZmiana order by Zmiana";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         String warunki = "";
         // Emergency mode: documents from the last one stored in the head office on, or changed
         // after the interrupted session.
         if (lastDokId != null) {
            params.add(TSqlDbNamedFactory.createParam("dLastDokId", lastDokId));
            if (czasPrzerwanejSesji != null) {
               params.add(TSqlDbNamedFactory.createParam("dCzasPrzerw", czasPrzerwanejSesji.getTime()));
               warunki += " and (DokId >= :dLastDokId or Zmiana > :dCzasPrzerw)";
            } else {
               warunki += " and DokId >= :dLastDokId";
            }
         }
         if (minDataDok != null) {
            params.add(TSqlDbNamedFactory.createParam("dMinDataDok", minDataDok.getTime()));
            warunki += " and Data >= :dMinDataDok";
         }
         // Documents of warehouses whose shop is missing in the head office are left out; for a
         // head office on modems only documents of a shop's warehouse are sent.
         warunki += warunekPominId("MagId", magBrakId, "dPomMag", params);
         if (czyCentrNaModemach) {
            warunki += " and MagId in (select SkS.MagId from Sklep SkS join Kontrahent SkK on (SkS.SklepId = SkK.KontrId) where SkK.Aktywny = 1)";
         }
         sqlIlosc += warunki;
         sqlDok = dopiszWarunek(sqlDok, warunki);
         // The type and the head-office id of each document, which the caller needs, are read beside it.
         final String sqlDokTyp = "select TypDok, CentrDokId from Dok where DokId = :dKlucz";

         UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc, params, null, true);

         if (struktura != null) {
            ilosc = UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
         }

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlDok, 
                                                                                   params, null, true);
         iter = dolaczPola(iter, "DokId", sqlDokTyp, params);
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
   public UdrStruct readDok(int DokId, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie, Integer sklepKontrId,
                            boolean czyCentrNaModemach, IDateTime minDataDok) throws ESqlDbException {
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

         // Read beside it and put in place of the fields read above: the contractor only when it is
         // the shop's own one (without contractor replication), the previous document and the
         // settled documents only when not older than the oldest date sent (the head office has
         // no older ones), and for a head office on modems the shop of the warehouse.
         String polaDod = "";
         String warunekRozlicza = "";
         if (czyBezKontrahentow(ograniczenie, sklepKontrId)) {
            params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId == null ? -1 : sklepKontrId.intValue()));
            polaDod += ", (select KontrId from DokKontr DK where DK.DokId = D.DokId and DK.KontrId = :dSklepKontrId) as KontrId";
         }
         if (minDataDok != null) {
            params.add(TSqlDbNamedFactory.createParam("dMinDataDok", minDataDok.getTime()));
            polaDod += ", (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId and Z.PoprzedniDokId in (select DokId from Dok where Data >= :dMinDataDok)) as PoprzedniDokId";
            warunekRozlicza = " and RozliczanyDokId in (select DokId from Dok where Data >= :dMinDataDok)";
         }
         if (czyCentrNaModemach) {
            polaDod += ", " + sqlSklepWgMagId("D.MagId") + " as SklepId";
         }
         final String sqlDokDod = "select D.DokId" + polaDod + " from Dok D where D.DokId = :dDokId";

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
         rowConv.addExtIterator("Rozlicza", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlRozlicza, warunekRozlicza), 
                                                                                                 params, null, true));

         UDRIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlDok, params, rowConv, true);

         if (UDRIter.next()) {
            retVal = UDRIter.getCurrentValue();
         }
         if (retVal != null && polaDod.length() > 0) {
            retVal = dolaczPola(retVal, TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlDokDod, params, null, true));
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
   public UdrClosableIterator readPozDokPartia(int DokId, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie) throws ESqlDbException {

      try {
         final String sqlPozDok = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
         final String sqlPartia = "select * from Partia where DokId = :dDokId order by Kolejnosc";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dDokId", DokId));
         // With the franchise restriction only lines and batches of products known to the head
         // office (CKU) are sent.
         String warunekCKU = czyTylkoTowaryCKU(ograniczenie) ? " and " + sqlTowarCKU("TowId") : "";

         // Batches are attached to document lines by Kolejnosc, so both queries are sorted by it.
         String[] keyFields = {"Kolejnosc"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);

         rowConv.addExtIterator("Partia", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlPartia, warunekCKU), 
                                                                                              params, null, true));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlPozDok, warunekCKU), 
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
   public UdrClosableIterator readMagazyn(boolean czyCentrNaModemach, Integer[] magBrakId) throws ESqlDbException {
      try {
         final String sqlMagazyn = "select * from Magazyn order by MagId";

         ArrayList  params = TSqlDbNamedFactory.createEmptyParamList();
         // Warehouses whose shop is missing in the head office are left out.
         String warunki = " where 1 = 1" + warunekPominId("MagId", magBrakId, "dPomMag", params);

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlMagazyn, warunki),
                                                                                        params, null, true);
         // For a head office on modems each warehouse carries the id of its shop (null when it
         // belongs to no active shop), read beside it.
         if (czyCentrNaModemach) {
            iter = dolaczPola(iter, "MagId", "select " + sqlSklepWgMagId("M.MagId") + " as SklepId from Magazyn M where M.MagId = :dKlucz", params);
         }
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
   public UdrClosableIterator readKasa(boolean czySpeedy, Integer[] magBrakId) throws ESqlDbException {
      try {
         final String sqlKasa = "select * from Kasa order by KasaId";

         ArrayList  params = TSqlDbNamedFactory.createEmptyParamList();
         // Registers of warehouses whose shop is missing in the head office are left out.
         String warunki = " where 1 = 1" + warunekPominId("MagId", magBrakId, "dPomMag", params);

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlKasa, warunki),
                                                                                        params, null, true);
         // The speedy (head office on modems) variant adds the shop of the register's warehouse,
         // read beside it.
         if (czySpeedy) {
            iter = dolaczPola(iter, "KasaId", "select " + sqlSklepWgMagId("KA.MagId") + " as SklepId from Kasa KA where KA.KasaId = :dKlucz", params);
         }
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
   public UdrClosableIterator readUzytkownik(IDateTime czas) throws ESqlDbException {
      try {
         final String sqlUzytkownik = "select * from Uzytkownik order by UzId";
         // Users changed after czas, each with its rights, links and resources read beside it.
         final String warunki = "select UzId from Uzytkownik where Zmiana > :dZmiana";
         final String sqlUprawnienie = "select * from Uprawnienie where UzId in (" + warunki + ") order by UzId, Rodzaj";
         final String sqlPowiazanie = "select * from PowiazanieUz where UzId in (" + warunki + ") order by UzId";
         // Resources of users (table 1067); Id is returned as UzId so that it matches the key.
         final String sqlZasob = "select Z.Id as UzId, Z.* from Zasob Z where Z.Tabela = 1067 and Z.Id in (" + warunki + ") order by Z.Id";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         // The head office expects the Uprawnienie, PowiazanieUz and Zasob tables in every user;
         // a table missing in this database gives empty ones.
         String[] keyFields = {"UzId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("Uprawnienie", czytajJesliTabela("Uprawnienie", sqlUprawnienie, params));
         rowConv.addExtIterator("PowiazanieUz", czytajJesliTabela("PowiazanieUz", sqlPowiazanie, params));
         rowConv.addExtIterator("Zasob", czytajJesliTabela("Zasob", sqlZasob, params));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlUzytkownik, " where Zmiana > :dZmiana"),
                                                                                        params, rowConv, true);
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
   public Object[] readKontrahent(IDateTime czas, Integer sklepKontrId, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie) throws Exception {

      try {
         Integer ilosc = 0;
         final String sqlIlosc = "select count(*) as ilosc from Kontrahent where Zmiana > :dZmiana";
         final String sqlKontrahent = "select K.* from Kontrahent K where Zmiana > :dZmiana order by KontrId";
         final String sqlOsoba = "select * from Osoba where KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by KontrId, Nazwisko";
         final String sqlKontrOpis = "select * from KontrOpis where KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by KontrId, Znaczenie";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         // Without contractor replication only the contractor standing for this shop is sent
         // (none when it is unknown).
         String warunki = "";
         if (czyBezKontrahentow(ograniczenie, sklepKontrId)) {
            params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId == null ? -1 : sklepKontrId.intValue()));
            warunki = " and KontrId = :dSklepKontrId";
         }

         UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc + warunki,
                                                                                   params, null, true);

         if (struktura != null) {
            ilosc = UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
         }

         String[] keyFields = {"KontrId"};

         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields( keyFields);

         rowConv.addExtIterator("Osoba",
                                   TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), 
                                                                              dopiszWarunek(sqlOsoba, warunki), 
                                                                              params,
                                                                              null, 
                                                                              true));

         rowConv.addExtIterator("KontrOpis",
                                   TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), 
                                                                              dopiszWarunek(sqlKontrOpis, warunki), 
                                                                              params,
                                                                              null, 
                                                                              true));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), 
                                                                               dopiszWarunek(sqlKontrahent, warunki), 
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
   public Object[] readTowarPelneDane(IDateTime czas, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie,
                                      boolean czyWszystkieZmiany, boolean eksportAsortBazowych,
                                      boolean czyDaneDodatkowe) throws Exception {
      try {
         Integer ilosc = 0;
         // The index hint is SQL Server syntax and is dropped for other engines.
         String hint = " with (index(idx_TowZmiana)) ";

         if (locDb.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            hint = "";
         }

         // Full data: products with a significant change after the time given. Both markers must
         // be newer than czas.
         // With czyWszystkieZmiany (head office on modems, where no separate stock/price export
         // runs) every change counts: ZmianaIstotna is then compared with the earliest date.
         String warunki = " Zmiana > :dZmiana  and ZmianaIstotna > :dZmiana1 ";
         if (czyTylkoTowaryCKU(ograniczenie)) {
            warunki += " and " + sqlTowarCKU("TowId") + " ";
         }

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
         params.add(TSqlDbNamedFactory.createParam("dZmiana1", czyWszystkieZmiany ? TDateTimeFactory.createDateTime(1800, 1, 1).getTime() : czas.getTime()));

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
         // Additions, losses and excise are attached only on request and only when this database
         // has those tables; the head office leaves its data untouched when a table is absent.
         if (czyDaneDodatkowe) {
            String[] tabeleDodatkowe = {"TowDodatek", "TowStraty", "TowAkcyza"};
            for (String tabela : tabeleDodatkowe) {
               if (czyTabela(tabela)) {
                  rowConv.addExtIterator(tabela, TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),
                        "select * from " + tabela + " where TowId in (select TowId from Towar " + hint + " where " + warunki + ") order by TowId", params, null, true));
               }
            }
         }

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlTowar, 
                                                                                        params, rowConv, true);
         // AsortNazwa then carries the name of the base (top-level) assortment.
         if (eksportAsortBazowych) {
            iter = podmienNazwyAsortBazowych(iter);
         }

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
   public Object[] readTowarTylkoIstw(IDateTime czas, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie) throws Exception {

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
         if (czyTylkoTowaryCKU(ograniczenie)) {
            warunki += " and " + sqlTowarCKU("TowId") + " ";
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
   public Object[] readTowarTylkoCeny(IDateTime czas, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie) throws Exception {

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
         if (czyTylkoTowaryCKU(ograniczenie)) {
            warunki += " and " + sqlTowarCKU("TowId") + " ";
         }
         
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
   public UdrClosableIterator readParagon(IDateTime czas, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie, Integer lastParId,
                                          boolean czyCentrNaModemach, IDateTime czasPrzerwanejSesji, Integer[] magBrakId) throws ESqlDbException {
      try {
         final String sqlParagon = "select * from Paragon where Zmiana > :dZmiana order by ParId";
         final String sqlPozPar = "select * from PozPar where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Kolejnosc";
         final String sqlParBon = "select * from ParBon where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Kolejnosc";
         final String sqlParPunkty = "select * from ParPunkty where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Typ";
         final String sqlPozParSzczeg = "select * from PozParSzczeg where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, Kolejnosc";
         final String sqlParWaluta = "select * from ParWaluta where ParId in (select ParId from Paragon where Zmiana > :dZmiana) order by ParId, WalId";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         String warunki = "";
         // Emergency mode: receipts from the last one stored in the head office on, or changed
         // after the interrupted session.
         if (lastParId != null) {
            params.add(TSqlDbNamedFactory.createParam("dLastParId", lastParId));
            if (czasPrzerwanejSesji != null) {
               params.add(TSqlDbNamedFactory.createParam("dCzasPrzerw", czasPrzerwanejSesji.getTime()));
               warunki += " and (ParId >= :dLastParId or Zmiana > :dCzasPrzerw)";
            } else {
               warunki += " and ParId >= :dLastParId";
            }
         }
         // Receipts of registers in warehouses whose shop is missing in the head office are left out.
         String listaMag = listaParametrowId(magBrakId, "dPomMag", params);
         if (listaMag != null) {
            warunki += " and (KasaId is null or KasaId not in (select KP.KasaId from Kasa KP where KP.MagId in (" + listaMag + ")))";
         }
         // The receipt conditions are appended to each statement as a condition on ParId; with the
         // franchise restriction only lines of products known to the head office (CKU) are sent.
         String warunekParId = warunki.length() > 0 ? " and ParId in (select ParId from Paragon where 1 = 1" + warunki + ")" : "";
         String warunekCKU = "";
         String warunekCKUSzczeg = "";
         if (czyTylkoTowaryCKU(ograniczenie)) {
            warunekCKU = " and " + sqlTowarCKU("TowId");
            warunekCKUSzczeg = " and Kolejnosc in (select PP.Kolejnosc from PozPar PP where PP.ParId = PozParSzczeg.ParId and " + sqlTowarCKU("PP.TowId") + ")";
         }

         String[] keyFields = {"ParId"};

         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields( keyFields);

         rowConv.addExtIterator("PozPar", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlPozPar, warunekParId + warunekCKU), 
                                                                                              params, null, true));
         rowConv.addExtIterator("ParBon", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlParBon, warunekParId), 
                                                                                              params, null, true));
         rowConv.addExtIterator("ParPunkty", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlParPunkty, warunekParId), 
                                                                                                 params, null, true));
         rowConv.addExtIterator("PozParSzczeg", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlPozParSzczeg, warunekParId + warunekCKUSzczeg), 
                                                                                                    params, null, true));
         rowConv.addExtIterator("ParWaluta", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlParWaluta, warunekParId), 
                                                                                                 params, null, true));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dopiszWarunek(sqlParagon, warunki), 
                                                                                        params, rowConv, true);
         // For a head office on modems each receipt carries the shop of its register's warehouse,
         // read beside it.
         if (czyCentrNaModemach) {
            iter = dolaczPola(iter, "ParId", "select " + sqlSklepWgMagId("(select KS.MagId from Kasa KS where KS.KasaId = P.KasaId)") +
                              " as SklepId from Paragon P where P.ParId = :dKlucz", params);
         }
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
   public int zapiszFormePlatnosciPos7(UdrStruct dane) throws ESqlDbException{
      ISqlDbResource resource = null;
      UdrClosableIterator iter = null;

      String paramGroup = "PosPaymentForm";

      try{
         UdrTable formy = dane.getFieldTableValue("FormyPlatn");
         UdrStruct[] st = new UdrStruct[formy.getCount()];
         for( int i = 0; i < st.length; i++) st[i] = (UdrStruct)formy.getValue(i);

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

         return st.length;

         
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
   public Pcm72Kontrahent zapiszKontrahenta(UdrStruct struktura, Pcm72KontrahentReplikowanePola pola, Pcm72KonfigCentrala cfg_centr,
                                            boolean czyNarzucony ) throws Exception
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
            if ( !czyNarzucony ) {
               aktualizujStaregoKontrahenta( konEx, pcm_kth, pola, lSumuj, lRegulyRabatowe);
               konEx.setZmiana(  pcm_kth.getZmiana() );
               // For an existing customer, the row read from the database, with replicated fields
               // updated, is what gets written, so fields not covered by the rules keep the shop
               // values.
               pcm_kth = konEx;
            } else if ( pcm_kth.getKodKarty().trim().length() == 0 ) {
               // Imposed customer (e.g. the contractor of a head-office contract): the head-office
               // data overwrite the shop row whatever the field rules; a card code known only
               // to the shop is kept.
               pcm_kth.setKodKarty( konEx.getKodKarty() );
            }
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
   public void zapiszAsortyment(UdrStruct struktura, Pcm72KonfigCentrala cfg_centr) throws ESqlDbException {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         Integer nrWiersza = null;

         nrWiersza = Pcm72Asort.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("AsId")), false);
         if( nrWiersza == null ) nrWiersza = Pcm72Asort.checkByNazwa(resource, struktura.getFieldStringValue("Nazwa"), false);
         
         Pcm72Asort asort = new Pcm72Asort(struktura);

         if(nrWiersza != null){
            asort.setAsId(nrWiersza);
            // Unless head office imposes the default margin of assortments, an existing
            // assortment keeps the margin set in the shop.
            if (cfg_centr != null && !cfg_centr.czyNarzucacDomyslnaMarzeNaAsortyment()) {
               Pcm72Asort asortSklep = Pcm72Asort.wczytajWgId(resource, nrWiersza, false);
               if (asortSklep != null) {
                  asort.setMarza(asortSklep.getMarza());
                  asort.setOpcjaMarzy(asortSklep.getOpcjaMarzy());
               }
            }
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
            Pcm72ParWartosc.usunWartosc( resource, parametr.getParId(), reszta.next(), false);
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
   *   Zapisuje towar na bazie; zwraca informację o zapisie (stan towaru przed i po zapisie)
   *
   */
   public ArrayList<TInfoZapisTowar> zapiszTowarPelneDane(UdrStruct struktura, Pcm72TowarReplikowanePola pola, Pcm72KonfigCentrala cfg_centrala,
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
            Pcm72Dostawca.usunDostawce( resource, nowyTowar.getTowId(), keys.next(), false);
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
            Pcm72TowWartosc.usunWartosc( resource, nowyTowar.getTowId(), keys.next(), false);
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

         return utworzInfoZapisTowar(resource, istniejacyTowar, nowyTowar.getTowId().intValue());

      }catch(Throwable t){
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception( t.getMessage(), t);

      }finally{
         if (resource != null) {
            resource.release();
         }
      }
   }

   /**
   *   Zapisuje towar na bazie - tylko ceny; zwraca informację o zapisie (null dla nieznanego towaru)
   *
   */
   public ArrayList<TInfoZapisTowar> zapiszTowarTylkoCeny(UdrStruct struktura, Pcm72TowarReplikowanePola pola, Pcm72KonfigCentrala cfg_centrala, Pcm72Sklep cfg_sklep ) throws Exception {
      ISqlDbResource resource = null;

      try{
         resource = locDb.getSingleResource();
         Integer towId = Pcm72Towar.checkByCentrId(resource, UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("TowId")),false);
         // Returns null when the product has not been imported, so prices for unknown products are
         // ignored.
         if( towId == null ) return null;

         // stan towaru przed zapisem, do porównania cen i stawki
         Pcm72Towar stary = Pcm72Towar.wczytaj(resource, towId, isIstniejeZmianaTylkoCen(), false);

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

         return utworzInfoZapisTowar(resource, stary, towId.intValue());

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
            Pcm72Uprawnienie.usunUprawnienie(resource, uzytkownik.getUzId(), klucze.next(), false);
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
   public Pcm72Wzorzec zapiszWzorzecReceptury( UdrStruct struktura, Pcm72KonfigCentrala cfg_centr ) throws ESqlDbException{
      ISqlDbResource resource = null;
      boolean czyInsert = false;

      try{

         resource = locDb.getSingleResource();
         Integer nrWiersza = null;

         nrWiersza = Pcm72Wzorzec.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("WzId")), false);
         Pcm72Wzorzec wzorzec = new Pcm72Wzorzec(struktura);
         
         if(nrWiersza != null){
            wzorzec.setWzId(nrWiersza);
            // Unless head office imposes the group generation of recipes, an existing template
            // keeps the GrupGen value set in the shop.
            if (cfg_centr != null && !cfg_centr.czyNarzucacWzorceGrupowegoGenReceptur() && wzorzec.getGrupGen() != null) {
               ArrayList paramsGg = TSqlDbNamedFactory.createEmptyParamList();
               paramsGg.add(TSqlDbNamedFactory.createParam("dWzId", nrWiersza));
               UdrStruct ggSklep = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, "select GrupGen from Wzorzec where WzId = :dWzId",
                                                                                  paramsGg, null, false);
               if (ggSklep != null && ggSklep.getFieldObjectValue("GrupGen") != null) {
                  wzorzec.setGrupGen(UdrFactory.getValueAsInteger(ggSklep.getFieldObjectValue("GrupGen")));
               }
            }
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
            Pcm72PozWz.usunPozycje( resource, wzorzec.getWzId(), reszta.next(), false);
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

      // parametry podane przez klienta chmury zastępują plik konfiguracji przy ponownym łączeniu
      connect(locJdbcParams != null ? locJdbcParams : TSqlJdbcConfigFactory.getDbJdbcParams( locParams ));
   }

   /**
   *   Łączy się z bazą danych o podanych parametrach (klient chmury nie ma pliku konfiguracji bazy)
   *
   */
   public void connect(String drivers, String userName, String connectString, String serialNo) throws Exception{
      if (locDb != null) return;

      TSqlJdbcConfigFactory.DbJdbcParams jdbcParams = new TSqlJdbcConfigFactory.DbJdbcParams();
      jdbcParams.drivers = drivers;
      jdbcParams.userName = userName;
      jdbcParams.connectString = connectString;
      jdbcParams.serialNo = serialNo;
      locJdbcParams = jdbcParams;
      connect(jdbcParams);
   }

   private void connect(TSqlJdbcConfigFactory.DbJdbcParams jdbcParams) throws Exception{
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

         // tabele i pola opcjonalne, z których korzysta wymiana danych z centralą
         Pcm72Kontrahent.checkOptionalFields(resource, false);
         Pcm72KursWaluty.checkOptionalFields(resource, false);
         Pcm72Kraj.checkOptionalFields(resource, false);
         Pcm72Asort.checkOptionalFields(resource, false);
         Pcm72Dok.checkOptionalFields(resource, false);
         Pcm72DokKontoBankowe.checkOptionalFields(resource, false);
         Pcm72PrtMag.checkOptionalFields(resource, false);
         Pcm72RozPrtMag.checkOptionalFields(resource, false);
         Pcm72TekstPoz.sprawdzWersjeBazy(resource, false);
         Pcm72RegulaPozDok.sprawdzWersjeBazy(resource, false);
         Pcm72Regula.sprawdzWersjeBazy(resource, false);
         Pcm72RegulaTowar.sprawdzWersjeBazy(resource, false);
         Pcm72RegulaParam.sprawdzWersjeBazy(resource, false);
         Pcm72RegulaAsort.sprawdzWersjeBazy(resource, false);
         Pcm72SkladnikWzorca.sprawdzWersjeBazy(resource, false);
         Pcm72TowarSkladnika.sprawdzWersjeBazy(resource, false);
         Pcm72FormaPlatnPos7.sprawdzWersjeBazy(resource, false);
         Pcm72KasaFormaPlatn.sprawdzWersjeBazy(resource, false);
         Pcm72TypOs.sprawdzWersjeBazy(resource, false);
         Pcm72FormZgod.sprawdzWersjeBazy(resource, false);
         Pcm72Zgoda.sprawdzWersjeBazy(resource, false);
         Pcm72TekstZgody.sprawdzWersjeBazy(resource, false);
         Pcm72CentrStanZgody.sprawdzWersjeBazy(resource, false);
         Pcm72ZdarzOs.sprawdzWersjeBazy(resource, false);
         Pcm72Bank.checkOptionalFields(resource, false);
         Pcm72KontoBankowe.checkOptionalFields(resource, false);
         Pcm72Oplata.sprawdzWersjeBazy(resource, false);
         Pcm72GrupaAkcyzowa.sprawdzWersjeBazy(resource, false);
         Pcm72TabelaAkcyzowa.sprawdzWersjeBazy(resource, false);
         Pcm72NrRej.sprawdzWersjeBazy(resource, false);
         Pcm72NrRejKarta.sprawdzWersjeBazy(resource, false);
         Pcm72KontoLoj.sprawdzWersjeBazy(resource, false);
         Pcm72KartaLoj.sprawdzWersjeBazy(resource, false);
         Pcm72Rola.checkOptionalFields(resource, false);
         Pcm72Uzytkownik.checkOptionalFields(resource, false);
         Pcm72Panel.sprawdzWersjeBazy(resource, false);
         Pcm72PanelParam.sprawdzWersjeBazy(resource, false);
         locIsObslugaKontLoj = Pcm72KontoLoj.czyJestObslugaKontLoj(resource, false);
         locIsObslugaPartii = Pcm72PrtMag.czyJestObslugaPartii(resource, false);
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


   //-------------------------- obsługiwane moduły i konfiguracja sklepu ----------------

   // grupa konfiguracji wymiany plików z centralą (jak katalogi plików EDI)
   private static final String GRUPA_PLIKOW_CENTRALI = "PcmReplFTPParamCentrala";

   public boolean czyJestObslugaKontLoj() {
      return locIsObslugaKontLoj;
   }

   public boolean czyJestObslugaPartii() {
      return locIsObslugaPartii;
   }

   /**
   *   RODO: obsługa zgód jest wtedy, gdy baza ma tabelę Zgoda
   *
   */
   public boolean czyJestObslugaRODO() {
      return Pcm72Zgoda.isExistsTable();
   }

   public boolean isFieldKontrahentOsoba() {
      return Pcm72Kontrahent.isFieldOsoba();
   }

   public boolean isTablicaPanel() {
      return Pcm72Panel.isExistsTable();
   }

   public boolean isIstniejeTablicaKursWaluty() {
      return Pcm72KursWaluty.isTableExists();
   }

   public boolean czyJestObslugaFormPlatnPos7() {
      return Pcm72FormaPlatnPos7.isExistsTable();
   }

   /**
   *   Czy w bazie jest aktywna forma płatności Pos7 nie pochodząca z centrali
   *
   */
   public boolean czyIstniejeAktywnaNiecentralnaFormaPlatnPos7() throws Exception {
      for (Pcm72FormaPlatnPos7 forma : Pcm72FormaPlatnPos7.wczytajListe(locDb.getSingleResource(), true)) {
         if (forma.getCentrFormaId() == null && forma.getAktywny() != null && forma.getAktywny().intValue() != 0)
            return true;
      }
      return false;
   }

   /**
   *   Rodzaj serializacji bazy: moduły dodatkowe zapisane w konfiguracji
   *
   */
   private boolean czyModulDodatkowy(String nazwa) throws Exception {
      return Pcm72Konfig.odczytajParametrSerializacji(locDb.getSingleResource(), nazwa,
                                                      TDateTimeFactory.createDateTime().asDateOnly());
   }

   public boolean czyCentralaNaModemach() throws Exception {
      return czyModulDodatkowy("CentralaNaModemach");
   }

   public boolean czyCentralaSieci() throws Exception {
      return czyModulDodatkowy("CentralaSieci");
   }

   public boolean czyPcPos7Zaplecze() throws Exception {
      return czyModulDodatkowy("PcPos7Zaplecze");
   }

   public boolean czyOnlineTymczasowoWstrzymany() throws Exception {
      return Pcm72Konfig.czyOnlineTymczasowoWstrzymany(locDb.getSingleResource(), true);
   }

   public boolean czyRozliczeniaWgCenyFifo() {
      try {
         return "1".equals(Pcm72Konfig.getParamWartosc(locDb.getSingleResource(),
                                                       Pcm72Konfig.TPCMParametrKonfiguracji.pcmparCenaFifoWCenieMag).trim());
      } catch (Throwable t) {
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<czyRozliczeniaWgCenyFifo>] " + t.getMessage(), t);
         return false;
      }
   }

   public boolean czyNaliczaniePktWCentrali() throws Exception {
      return "1".equals(Pcm72Konfig.getParamWartosc(locDb.getSingleResource(),
                                                    Pcm72Konfig.TPCMParametrKonfiguracji.pcmparNaliczaniePktLojWCentrali).trim());
   }

   /**
   *   Koniec okresu zamkniętego sklepu (yyyyMMdd w konfiguracji); null, gdy nie ustawiono
   *
   */
   public IDateTime odczytajKoniecOkresuZamknietego() throws Exception {
      String wartosc = Pcm72Konfig.getParamWartosc(locDb.getSingleResource(),
                                                   Pcm72Konfig.TPCMParametrKonfiguracji.pcmparKoniecOkresuZamknietego).trim();
      if (wartosc.length() < 8)
         return null;
      return TDateTimeFactory.createDateTime("yyyyMMdd", wartosc.substring(0, 8));
   }

   /**
   *   Czy magazyny bazy są przypisane do sklepów (centrala na modemach, zaplecze)
   *
   */
   public boolean czySaSklepyNaMagazyny() throws Exception {
      return policz("select count(*) as ilosc from Sklep where MagId is not null", TSqlDbNamedFactory.createEmptyParamList()) > 0;
   }


   public Integer ileTowarow() throws Exception {
      return policz("select count(*) as ilosc from Towar", TSqlDbNamedFactory.createEmptyParamList());
   }

   public Integer ileTowarowPowiazanych() throws Exception {
      return policz("select count(*) as ilosc from Towar where CentrTowId is not null", TSqlDbNamedFactory.createEmptyParamList());
   }

   public Integer ileKontrahentow() throws Exception {
      return policz("select count(*) as ilosc from Kontrahent", TSqlDbNamedFactory.createEmptyParamList());
   }

   public Integer ileKontrahentowPowiazanych() throws Exception {
      return policz("select count(*) as ilosc from Kontrahent where CentrKontrId is not null", TSqlDbNamedFactory.createEmptyParamList());
   }

   /**
   *   Zapisuje w dzienniku, gdy baza sklepu nie ma towarów ani kontrahentów
   *
   */
   public void sprawdzCzyBazaPusta() throws Exception {
      if (ileTowarow() == 0 && ileKontrahentow() == 0)
         locLog.logEvent(Level.INFO, "Baza sklepu jest pusta (brak towarów i kontrahentów)");
   }

   public Pcm72KonfigReplTypDok getKonfReplTypDok() throws Exception {
      Pcm72KonfigReplTypDok konf = new Pcm72KonfigReplTypDok();
      konf.wczytajKonfig(locDb.getSingleResource(), true);
      return konf;
   }

   public Pcm72Konfig.TPcmReplServerKonf odczytajPcmReplKonf() throws Exception {
      return Pcm72Konfig.odczytajPcmReplKonf(locDb.getSingleResource(), true);
   }

   /**
   *   Najnowszy bilans otwarcia punktów: Data i KolejnyWDniu; null, gdy go nie ma
   *
   */
   public UdrStruct czytajNajnowszeBO() throws Exception {
      Pcm72Dok bo = Pcm72Dok.czytajNajnowszeBOPunktow(locDb.getSingleResource(), true);
      if (bo == null)
         return null;
      TBasicUdrStruct wynik = new TBasicUdrStruct();
      wynik.addDateValue("Data", bo.getData().getTime());
      wynik.addIntegerValue("KolejnyWDniu", bo.getKolejnyWDniu());
      return wynik;
   }

   public Pcm72Sklep czytajLokalnySklep(Integer nrSklepu) throws Exception {
      return Pcm72Sklep.wczytaj(locDb.getSingleResource(), nrSklepu.intValue(), true);
   }

   /**
   *   Zapisuje w konfiguracji (grupa Sesja) datę połączenia z serwerem i wersje programów
   *
   */
   public void zapiszInfoPolaczeniaSklepu(int nrSklepu, IAppVersion appVer, IAppVersion serverVer) {
      ISqlDbResource resource = null;
      try {
         String dataPolaczenia = TDateTimeFactory.createDateTime().toStringUnified();
         resource = locDb.getSingleResource();

         Pcm72Konfig parametr = new Pcm72Konfig();
         parametr.setParGrupa("Sesja");
         parametr.setParNazwa("ScserverDate");
         parametr.setParWartosc(dataPolaczenia);
         parametr.store(true, resource, false);

         parametr.setParGrupa("Sesja");
         parametr.setParNazwa("ScserverVersion");
         parametr.setParWartosc(serverVer.toStringFormatted());
         parametr.store(true, resource, false);

         parametr.setParGrupa("Sesja");
         parametr.setParNazwa("JPcmRepl_" + Integer.toString(nrSklepu) + "_Version");
         parametr.setParWartosc(appVer.toStringFormatted());
         parametr.store(true, resource, false);
      } catch (Throwable e) {
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zapiszInfoPolaczeniaSklepu>] " + e.getMessage(), e);
      } finally {
         if (resource != null) resource.release();
      }
   }

   //--------- pliki obce: ustawienia w konfiguracji obok katalogów plików EDI
   private String czytajUstawieniePlikow(String nazwa, String domyslnie) throws Exception {
      Pcm72Konfig konf = Pcm72Konfig.wczytajLubNull(locDb.getSingleResource(), GRUPA_PLIKOW_CENTRALI, nazwa, true);
      if ((konf == null) || (konf.getParWartosc().trim().length() == 0))
         return domyslnie;
      return konf.getParWartosc().trim();
   }

   public boolean isImportPlikowObcych() throws Exception {
      return czytajUstawieniePlikow("ImportPlikow", "0").equals("1");
   }

   public boolean isEksportPlikowObcych() throws Exception {
      return czytajUstawieniePlikow("EksportPlikow", "0").equals("1");
   }

   public String getMaskaImportuPlikowObcych() throws Exception {
      return czytajUstawieniePlikow("MaskaImportuPlikow", "*");
   }

   public boolean czyUsuwacPlikiObceZSerwera() throws Exception {
      return czytajUstawieniePlikow("UsuwacPlikiZSerwera", "0").equals("1");
   }

   public boolean czyUsuwacPlikiObcePoWyslaniu() throws Exception {
      return czytajUstawieniePlikow("UsuwacPlikiPoWyslaniu", "0").equals("1");
   }
   //-------------------------- Przywracanie bazy sklepu z centrali ----------------

   // Packaging links (goods -> packaging) and article main goods that point at goods not restored
   // yet; written by zakonczenieSesjiPrzywracanie.
   private ArrayList<Pcm72Powiazanie> zaleglePowiazaniaPrzywracanie = new ArrayList<Pcm72Powiazanie>();
   private HashMap<Integer, Integer> zalegleGlowneTowaryArtykulow = new HashMap<Integer, Integer>();

   /**
   *   Zwraca wartość pola identyfikatora lub null, gdy pola brak
   *
   */
   private static Integer idZPola(UdrStruct struktura, String pole) throws UdrException {
      if ((struktura != null) && struktura.hasField(pole) && (struktura.getFieldObjectValue(pole) != null)) {
         return UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue(pole));
      }
      return null;
   }

   /**
   *   Zwraca tabelę podrzędną struktury lub null, gdy jej brak
   *
   */
   private static UdrTable tabelaZPola(UdrStruct struktura, String pole) throws UdrException {
      if ((struktura != null) && struktura.hasField(pole) && (struktura.getFieldObjectValue(pole) != null)) {
         return struktura.getFieldTableValue(pole);
      }
      return null;
   }

   private static void wycofaj(ISqlDbResource resource) {
      if ((resource != null) && resource.isInTransaction()) {
         resource.rollbackTransactionSilent();
      }
   }

   /**
   *   Zwraca największą wartość kolumny tabeli lub null dla pustej tabeli
   *
   */
   private Integer odczytajMaxId(String tabela, String kolumna) throws Exception {
      UdrStruct wiersz = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(),
                                                                        "select max(" + kolumna + ") as maxid from " + tabela,
                                                                        TSqlDbNamedFactory.createEmptyParamList(), null, true);
      if ((wiersz != null) && wiersz.hasField("maxid") && (wiersz.getFieldObjectValue("maxid") != null)) {
         return UdrFactory.getKeyIdAsInt(wiersz.getFieldObjectValue("maxid"));
      }
      return null;
   }

   /**
   *   Ustawia identyfikator centrali w rekordzie sklepu; inne rekordy z tym samym
   *   identyfikatorem centrali tracą powiązanie
   *
   */
   private void przywrocPowiazanie(String tabela, String kolId, String kolCentrId, int id, int centrId) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dCentrId", centrId));
         params.add(TSqlDbNamedFactory.createParam("dId", id));

         resource.startTransaction();
         TSqlDbNamedFactory.writeUpdate(resource, "update " + tabela + " set " + kolCentrId + " = null where "
                                                  + kolCentrId + " = :dCentrId and " + kolId + " <> :dId", params, false);
         TSqlDbNamedFactory.writeUpdate(resource, "update " + tabela + " set " + kolCentrId + " = :dCentrId where "
                                                  + kolId + " = :dId", params, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new ESqlDbException("[przywrocPowiazanie " + tabela + "] " + id + "->" + centrId + ": " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   public void przywrocPowiazanieTowaru(int towId, int centrTowId) throws Exception {
      przywrocPowiazanie("Towar", "TowId", "CentrTowId", towId, centrTowId);
   }

   public void przywrocPowiazanieKontrahenta(int kontrId, int centrKontrId) throws Exception {
      przywrocPowiazanie("Kontrahent", "KontrId", "CentrKontrId", kontrId, centrKontrId);
   }

   public void przywrocPowiazanieKontaLoj(int kontoId, int centrKontoId) throws Exception {
      przywrocPowiazanie("KontoLoj", "KontoId", "CentrKontoId", kontoId, centrKontoId);
   }

   public void przywrocPowiazanieUzytkownika(int uzId, int centrUzId) throws Exception {
      przywrocPowiazanie("Uzytkownik", "UzId", "CentrUzId", uzId, centrUzId);
   }

   public void przywrocPowiazanieWaluty(int walId, int centrWalId) throws Exception {
      przywrocPowiazanie("Waluta", "WalId", "CentrWalId", walId, centrWalId);
   }

   public Integer odczytajMaxTowId() throws Exception {
      return odczytajMaxId("Towar", "TowId");
   }

   public Integer odczytajMaxKontrId() throws Exception {
      return odczytajMaxId("Kontrahent", "KontrId");
   }

   public Integer odczytajMaxKontoLojId() throws Exception {
      return odczytajMaxId("KontoLoj", "KontoId");
   }

   public Integer odczytajMaxRegulaId() throws Exception {
      return odczytajMaxId("Regula", "RegulaId");
   }

   public Integer odczytajMaxDokId() throws Exception {
      return odczytajMaxId("Dok", "DokId");
   }

   /**
   *   Najmniejszy KasaId w bazie; -1, gdy nie ma kas
   *
   */
   public Integer odczytajMinKasaId() throws Exception {
      return Pcm72Kasa.odczytajMinKasaId(locDb.getSingleResource(), true);
   }

   public Pcm72Towar odczytajTowarWgTowId(int towId) throws Exception {
      return Pcm72Towar.wczytaj(locDb.getSingleResource(), towId, istniejeZmianaTylkoCen, true);
   }

   /**
   *   KontrId kontrahenta powiązanego z kontrahentem centrali lub null
   *
   */
   public Integer odczytajKontrIdWgCentrKontrId(Integer centrKontrId) throws Exception {
      if (centrKontrId == null) return null;
      return Pcm72Kontrahent.checkByCentrId(locDb.getSingleResource(), centrKontrId, true);
   }

   /**
   *   Kończy przywracanie bazy: zapisuje zaległe powiązania towar-opakowanie i towary główne
   *   artykułów, odświeża listę magazynów i (PostgreSQL) ustawia sekwencje za odtworzonymi id
   *
   */
   public void zakonczenieSesjiPrzywracanie() {
      if (locDb == null) return;

      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();

         for (int i = 0; i < zaleglePowiazaniaPrzywracanie.size(); i++) {
            Pcm72Powiazanie powiazanie = zaleglePowiazaniaPrzywracanie.get(i);
            if (Pcm72Towar.checkByTowId(resource, powiazanie.getOpakId(), false) != null) {
               powiazanie.store(true, resource, false);
               zaleglePowiazaniaPrzywracanie.remove(i);
               i--;
            }
         }

         Iterator<Integer> artykuly = zalegleGlowneTowaryArtykulow.keySet().iterator();
         while (artykuly.hasNext()) {
            Integer artId = artykuly.next();
            Integer towId = zalegleGlowneTowaryArtykulow.get(artId);
            if (Pcm72Towar.checkByTowId(resource, towId, false) != null) {
               ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
               params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
               params.add(TSqlDbNamedFactory.createParam("dArtId", artId));
               TSqlDbNamedFactory.writeUpdate(resource, "update Artykul set GlownyTowId = :dTowId where ArtId = :dArtId", params, false);
               artykuly.remove();
            }
         }
         resource.commitTransaction();

         if (zaleglePowiazaniaPrzywracanie.size() > 0)
            locLog.logEvent(Level.INFO, getDbTypeDesc() + " Przywracanie: brak opakowan dla powiazan towar-opakowanie: " + zaleglePowiazaniaPrzywracanie.size());
         if (zalegleGlowneTowaryArtykulow.size() > 0)
            locLog.logEvent(Level.INFO, getDbTypeDesc() + " Przywracanie: brak towarow glownych artykulow: " + zalegleGlowneTowaryArtykulow.size());
         zaleglePowiazaniaPrzywracanie.clear();
         zalegleGlowneTowaryArtykulow.clear();

         // Rows were inserted with explicit ids; on PostgreSQL the serial sequences do not move by
         // themselves (SQL Server identity insert and MariaDB auto_increment do).
         if (resource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
            final String[][] tabele = { {"towar", "towid"}, {"kontrahent", "kontrid"}, {"kontoloj", "kontoid"},
                                        {"kartaloj", "kartaid"}, {"magazyn", "magid"}, {"kasa", "kasaid"},
                                        {"waluta", "walid"}, {"regula", "regulaid"}, {"uzytkownik", "uzid"},
                                        {"typos", "typosid"}, {"zgoda", "zgid"}, {"rola", "rolaid"}, {"artykul", "artid"} };
            for (String[] tab : tabele) {
               try {
                  TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,
                        "select setval(pg_get_serial_sequence('" + tab[0] + "', '" + tab[1] + "'), max(" + tab[1] + ")) as wynik from " + tab[0],
                        TSqlDbNamedFactory.createEmptyParamList(), null, false);
               } catch (Throwable t) {
                  locLog.logEvent(Level.WARNING, getDbTypeDesc() + " Przywracanie: sekwencja " + tab[0] + ": " + t.getMessage());
               }
            }
         }

         wczytajMagazyny();

      } catch (Throwable t) {
         wycofaj(resource);
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zakonczenieSesjiPrzywracanie>]" + getDbTypeDesc() + " " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza kontrahenta sklepu z kopii w centrali (SklepKontr) wraz z opisami
   *   i typami osób; cfg_centr (może być null) narzuca regułę klientów bez danych osobowych
   *
   */
   public Pcm72Kontrahent zapiszKontrahentaPrzywracanie(UdrStruct struktura, Pcm72KonfigCentrala cfg_centr) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Kontrahent kontr = new Pcm72Kontrahent(struktura);
         int kontrId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepKontrId"));
         kontr.setKontrId(kontrId);
         kontr.setCentrKontrId(idZPola(struktura, "CentrKontrId"));
         kontr.setAkwId(null);

         if (struktura.hasField("KodKraju") && (struktura.getFieldObjectValue("KodKraju") != null)
               && (struktura.getFieldStringValue("KodKraju").length() > 0)) {
            try {
               Pcm72Kraj kraj = Pcm72Kraj.wczytajPoKodzie(resource, struktura.getFieldStringValue("KodKraju"), false);
               if (kraj != null) kontr.setKontrKrajId(kraj.getKrajId());
            } catch (Throwable t) {
               locLog.logEvent(Level.WARNING, "Brak kraju " + struktura.getFieldStringValue("KodKraju") + " dla KontrId=" + kontrId);
            }
         }

         boolean bezDanychOs = (cfg_centr != null) && cfg_centr.czyKlienciBezDanychOs() && (kontr.getKodKarty().length() > 0);
         if (bezDanychOs) {
            kontr.setBank("");
            kontr.setEMail("");
            kontr.setFax("");
            kontr.setKod("");
            kontr.setKonto("");
            kontr.setMiasto("");
            kontr.setNaPrzelewie1("");
            kontr.setNaPrzelewie2("");
            kontr.setNazwa("Klient \"" + kontr.getKodKarty() + "\"");
            kontr.setNip("");
            kontr.setSkrot("Klient \"" + kontr.getKodKarty() + "\"");
            kontr.setTelefon("");
            kontr.setUlica("");
         }

         resource.startTransaction();
         kontr.store(true, resource, false);

         UdrTable opisy = tabelaZPola(struktura, "KontrOpis");
         if ((opisy != null) && !bezDanychOs) {
            for (int i = 0; i < opisy.getCount(); i++) {
               Pcm72KontrOpis opis = new Pcm72KontrOpis((UdrStruct) opisy.getValue(i));
               opis.setKontrId(kontrId);
               opis.store(true, resource, false);
            }
         }

         UdrTable typyOs = tabelaZPola(struktura, "KthTypOs");
         if ((typyOs != null) && Pcm72KthTypOs.isExistsTable()) {
            for (int i = 0; i < typyOs.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) typyOs.getValue(i);
               Pcm72KthTypOs kthTypOs = new Pcm72KthTypOs(wiersz);
               kthTypOs.setKontrId(kontrId);
               kthTypOs.setTypOsId(idZPola(wiersz, "SklepTypOsId"));
               kthTypOs.store(true, resource, false);
            }
         }

         resource.commitTransaction();
         return kontr;

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszKontrahentaPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza konto lojalnościowe z kopii w centrali (SklepKontoLoj) wraz z kartami
   *   i powiązaniami kont
   *
   */
   public void zapiszKontoLojPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72KontoLoj konto = new Pcm72KontoLoj(struktura);
         int kontoId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepKontoId"));
         konto.setKontoId(kontoId);
         konto.setKontrId(idZPola(struktura, "SklepKontrId"));
         konto.setCentrKontoId(idZPola(struktura, "CentrKontoId"));

         resource.startTransaction();
         konto.store(true, resource, false);

         UdrTable karty = tabelaZPola(struktura, "KartaLoj");
         if ((karty != null) && Pcm72KartaLoj.isExistsTable()) {
            for (int i = 0; i < karty.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) karty.getValue(i);
               Pcm72KartaLoj karta = new Pcm72KartaLoj(wiersz);
               karta.setKartaId(idZPola(wiersz, "SklepKartaId"));
               karta.setKontoId(kontoId);
               karta.store(true, resource, false);
            }
         }

         UdrTable powiazania = tabelaZPola(struktura, "PowKontLoj");
         if (powiazania != null) {
            for (int i = 0; i < powiazania.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) powiazania.getValue(i);
               Pcm72PowKontLoj pow = new Pcm72PowKontLoj(wiersz);
               pow.setNoweKontoId(kontoId);
               pow.setStareKontoId(idZPola(wiersz, "SklepStareKontoId"));
               pow.store(true, resource, false);
            }
         }

         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszKontoLojPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza artykuł z kopii w centrali (SklepArtykul); towar główny, którego jeszcze
   *   nie ma, jest ustawiany na końcu przywracania
   *
   */
   public void zapiszArtykulPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Artykul art = new Pcm72Artykul(struktura);
         int artId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepArtId"));
         art.setArtId(artId);

         Integer glownyTowId = idZPola(struktura, "GlownySklepTowId");
         if (Pcm72Artykul.czyJestGlownyTowId()) {
            if ((glownyTowId != null) && (Pcm72Towar.checkByTowId(resource, glownyTowId, false) != null)) {
               art.setGlownyTowId(glownyTowId);
            } else {
               art.setGlownyTowId(null);
               if (glownyTowId != null) zalegleGlowneTowaryArtykulow.put(artId, glownyTowId);
            }
         }

         resource.startTransaction();
         art.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszArtykulPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza magazyn z kopii w centrali (SklepMagazyn)
   *
   */
   public void zapiszMagazynPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Magazyn magazyn = new Pcm72Magazyn(struktura);
         magazyn.setMagId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepMagId")));

         resource.startTransaction();
         magazyn.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszMagazynPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza kasę z kopii w centrali (SklepKasa)
   *
   */
   public void zapiszKasaPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Kasa kasa = new Pcm72Kasa(struktura);
         kasa.setKasaId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepKasaId")));
         kasa.setMagId(idZPola(struktura, "SklepMagId"));

         resource.startTransaction();
         kasa.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszKasaPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza towar z kopii w centrali (SklepTowar) wraz z kodami, notatkami,
   *   stanami magazynowymi i powiązaniem z opakowaniem
   *
   */
   public Pcm72Towar zapiszTowarPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Towar towar = new Pcm72Towar(struktura, istniejeZmianaTylkoCen);
         int towId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepTowId"));
         towar.setTowId(towId);
         towar.setCentrTowId(idZPola(struktura, "CentrTowId"));
         towar.setProducent(idZPola(struktura, "SklepProducent"));
         towar.setArtId(idZPola(struktura, "SklepArtId"));

         // dictionaries are sent by name
         Integer asId = null;
         if (struktura.hasField("Asortyment") && (struktura.getFieldObjectValue("Asortyment") != null))
            asId = Pcm72Asort.checkByNazwa(resource, struktura.getFieldStringValue("Asortyment"), false);
         if (asId == null) {
            asId = Pcm72Asort.wczytajPierwszyAsort(resource, false);
            locLog.logEvent(Level.WARNING, "Przywracanie towaru TowId=" + towId + ": brak asortymentu, przyjeto AsId=" + asId);
         }
         towar.setAsId(asId);

         Integer jmId = null;
         if (struktura.hasField("JM") && (struktura.getFieldObjectValue("JM") != null))
            jmId = Pcm72JM.checkByName(resource, struktura.getFieldStringValue("JM"), false);
         if (jmId == null) {
            jmId = Pcm72JM.wczytajPierwszaJM(resource, false);
            locLog.logEvent(Level.WARNING, "Przywracanie towaru TowId=" + towId + ": brak jednostki miary, przyjeto JMId=" + jmId);
         }
         towar.setJMId(jmId);

         Integer katId = null;
         if (struktura.hasField("Kategoria") && (struktura.getFieldObjectValue("Kategoria") != null)
               && (struktura.getFieldStringValue("Kategoria").length() > 0))
            katId = Pcm72Kategoria.checkByNazwa(resource, struktura.getFieldStringValue("Kategoria"), false);
         towar.setKatId(katId);

         // main code has TypKodu 0, additional codes TypKodu 1
         UdrTable kody = tabelaZPola(struktura, "TowKod");
         ArrayList<Pcm72KodDod> kodyDod = new ArrayList<Pcm72KodDod>();
         if (kody != null) {
            for (int i = 0; i < kody.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) kody.getValue(i);
               if (wiersz.getFieldIntegerValue("TypKodu") == 0) {
                  towar.setKod(wiersz.getFieldStringValue("Kod"));
                  towar.setSkrot(wiersz.getFieldStringValue("Skrot"));
                  towar.setPoziomCen(wiersz.getFieldIntegerValue("PoziomCen"));
                  towar.setPrefPlu(wiersz.getFieldIntegerValue("PrefPLU"));
                  towar.setKodGlownyCentralny(idZPola(wiersz, "KodCentralny"));
               } else {
                  Pcm72KodDod kod = new Pcm72KodDod(wiersz);
                  kod.setTowId(towId);
                  kod.setTypKodu(0);
                  kodyDod.add(kod);
               }
            }
         }

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dTowId", towId));

         resource.startTransaction();
         towar.store(true, resource, false);

         TSqlDbNamedFactory.writeUpdate(resource, "delete from KodDod where TowId = :dTowId", params, false);
         for (Pcm72KodDod kod : kodyDod) {
            kod.store(false, resource, false);
         }

         UdrTable notatki = tabelaZPola(struktura, "Notatki");
         if (notatki != null) {
            TSqlDbNamedFactory.writeUpdate(resource, "delete from Notatki where TowId = :dTowId", params, false);
            for (int i = 0; i < notatki.getCount(); i++) {
               Pcm72Notatki notatka = new Pcm72Notatki((UdrStruct) notatki.getValue(i));
               notatka.setTowId(towId);
               notatka.store(false, resource, false);
            }
         }

         UdrTable stany = tabelaZPola(struktura, "Istw");
         if (stany != null) {
            for (int i = 0; i < stany.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) stany.getValue(i);
               Pcm72Istw istw = new Pcm72Istw(wiersz);
               istw.setTowId(towId);
               istw.setMagId(idZPola(wiersz, "SklepMagId"));
               istw.store(true, resource, false);
            }
         }

         Pcm72Powiazanie.usun(resource, towId, false);
         Integer opakId = idZPola(struktura, "SklepOpakId");
         if (opakId != null) {
            Pcm72Powiazanie powiazanie = new Pcm72Powiazanie();
            powiazanie.setTowId(towId);
            powiazanie.setOpakId(opakId);
            if (struktura.hasField("IleWOpak") && (struktura.getFieldObjectValue("IleWOpak") != null))
               powiazanie.setIleWOpak(TNumbersFactory.createNumber(struktura.getFieldBigDecimalValue("IleWOpak")));
            else
               powiazanie.setIleWOpak(TNumbersFactory.ONE);
            if (struktura.hasField("Tandem") && (struktura.getFieldObjectValue("Tandem") != null))
               powiazanie.setTandem(struktura.getFieldIntegerValue("Tandem"));
            // the packaging may come later in the restore
            if (Pcm72Towar.checkByTowId(resource, opakId, false) != null)
               powiazanie.store(true, resource, false);
            else
               zaleglePowiazaniaPrzywracanie.add(powiazanie);
         }

         resource.commitTransaction();
         return towar;

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszTowarPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza walutę z kopii w centrali (SklepWaluta); WalId kopii to waluta centrali
   *
   */
   public void zapiszWalutaPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Waluta waluta = new Pcm72Waluta(struktura);
         waluta.setWalId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepWalId")));
         Integer centrWalId = idZPola(struktura, "WalId");
         if (centrWalId != null) waluta.setCentrWalId(centrWalId);

         resource.startTransaction();
         waluta.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszWalutaPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza regułę z kopii w centrali (SklepRegula) wraz z towarami i parametrami reguły
   *
   */
   public void zapiszRegulaPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Regula regula = new Pcm72Regula(struktura);
         int regulaId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepRegulaId"));
         regula.setRegulaId(regulaId);
         regula.setCentrRegulaId(idZPola(struktura, "CentrRegulaId"));

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));

         resource.startTransaction();
         regula.store(true, resource, false);

         UdrTable towary = tabelaZPola(struktura, "RegulaTowar");
         if (towary != null) {
            TSqlDbNamedFactory.writeUpdate(resource, "delete from RegulaTowar where RegulaId = :dRegulaId", params, false);
            for (int i = 0; i < towary.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) towary.getValue(i);
               Pcm72RegulaTowar towar = new Pcm72RegulaTowar();
               towar.setRegulaId(regulaId);
               towar.setTowId(UdrFactory.getKeyIdAsInt(wiersz.getFieldObjectValue("SklepTowId")));
               towar.setZnaczenie(wiersz.getFieldIntegerValue("Znaczenie"));
               if (wiersz.hasField("Ilosc") && (wiersz.getFieldObjectValue("Ilosc") != null))
                  towar.setIlosc(TNumbersFactory.createNumber(wiersz.getFieldBigDecimalValue("Ilosc")));
               if (wiersz.hasField("Cena") && (wiersz.getFieldObjectValue("Cena") != null))
                  towar.setCena(TNumbersFactory.createNumber(wiersz.getFieldBigDecimalValue("Cena")));
               if (wiersz.hasField("Parametr") && (wiersz.getFieldObjectValue("Parametr") != null))
                  towar.setParametr(wiersz.getFieldIntegerValue("Parametr"));
               towar.store(true, resource, false);
            }
         }

         UdrTable parametry = tabelaZPola(struktura, "RegulaParam");
         if (parametry != null) {
            Pcm72RegulaParam.usunParam(resource, regulaId, false);
            for (int i = 0; i < parametry.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) parametry.getValue(i);
               Pcm72RegulaParam param = new Pcm72RegulaParam();
               param.setRegulaId(regulaId);
               param.setZnaczenie(wiersz.getFieldIntegerValue("Znaczenie"));
               if (wiersz.hasField("Param1") && (wiersz.getFieldObjectValue("Param1") != null))
                  param.setParam1(wiersz.getFieldIntegerValue("Param1"));
               if (wiersz.hasField("Param2") && (wiersz.getFieldObjectValue("Param2") != null))
                  param.setParam2(wiersz.getFieldStringValue("Param2"));
               param.store(true, resource, false);
            }
         }

         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszRegulaPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza rolę z kopii w centrali (SklepRola)
   *
   */
   public void zapiszRolaPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Rola rola = new Pcm72Rola(struktura);
         rola.setRolaId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepRolaId")));
         rola.setCentrRolaId(idZPola(struktura, "CentrRolaId"));

         resource.startTransaction();
         rola.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszRolaPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza użytkownika z kopii w centrali (SklepUzytkownik) wraz z uprawnieniami
   *   i powiązaniami; UzId kopii to użytkownik centrali
   *
   */
   public void zapiszUzytkownikPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Uzytkownik uzytkownik = new Pcm72Uzytkownik(struktura);
         int uzId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepUzId"));
         uzytkownik.setUzId(uzId);
         Integer centrUzId = idZPola(struktura, "CentrUzId");
         if (centrUzId == null) centrUzId = idZPola(struktura, "UzId");
         if (centrUzId != null) uzytkownik.setCentrUzId(centrUzId);

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dUzId", uzId));

         resource.startTransaction();
         uzytkownik.store(true, resource, false);

         UdrTable uprawnienia = tabelaZPola(struktura, "SklepUprawnienie");
         if (uprawnienia != null) {
            TSqlDbNamedFactory.writeUpdate(resource, "delete from Uprawnienie where UzId = :dUzId", params, false);
            for (int i = 0; i < uprawnienia.getCount(); i++) {
               Pcm72Uprawnienie upr = new Pcm72Uprawnienie((UdrStruct) uprawnienia.getValue(i));
               upr.setUzId(uzId);
               upr.store(true, resource, false);
            }
         }

         UdrTable powiazania = tabelaZPola(struktura, "SklepPowiazanieUz");
         if (powiazania != null) {
            TSqlDbNamedFactory.writeUpdate(resource, "delete from PowiazanieUz where UzId = :dUzId", params, false);
            for (int i = 0; i < powiazania.getCount(); i++) {
               Pcm72PowiazanieUz pow = new Pcm72PowiazanieUz((UdrStruct) powiazania.getValue(i));
               pow.setUzId(uzId);
               pow.store(true, resource, false);
            }
         }

         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszUzytkownikPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza typ osoby z kopii w centrali (SklepTypOs)
   *
   */
   public void zapiszTypOsPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72TypOs typOs = new Pcm72TypOs(struktura);
         typOs.setTypOsId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepTypOsId")));
         Integer centrTypOsId = idZPola(struktura, "CentrTypOsId");
         if (centrTypOsId == null) centrTypOsId = idZPola(struktura, "TypOsId");
         typOs.setCentrTypOsId(centrTypOsId);

         resource.startTransaction();
         typOs.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszTypOsPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza zgodę z kopii w centrali (SklepZgoda)
   *
   */
   public void zapiszZgodaPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Zgoda zgoda = new Pcm72Zgoda(struktura);
         zgoda.setZgId(UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepZgId")));
         Integer centrZgId = idZPola(struktura, "CentrZgId");
         if (centrZgId == null) centrZgId = idZPola(struktura, "ZgId");
         zgoda.setCentrZgId(centrZgId);

         resource.startTransaction();
         zgoda.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszZgodaPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Odtwarza sklep podcentrali (centrala na modemach) z danych centrali:
   *   { Sklep, Kontrahent, SklepIdWPodsieci?, MagId? }; lokalny SklepId to SklepIdWPodsieci,
   *   a bez niego kontrahent powiązany z kontrahentem centrali
   *
   */
   public void zapiszSklepPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         UdrStruct udrSklep = struktura.getFieldStructValue("Sklep");
         UdrStruct udrKontr = struktura.getFieldStructValue("Kontrahent");
         int centrKontrId = UdrFactory.getKeyIdAsInt(udrKontr.getFieldObjectValue("KontrId"));

         Integer sklepId = null;
         if (struktura.hasField("SklepIdWPodsieci") && (struktura.getFieldObjectValue("SklepIdWPodsieci") != null)) {
            try {
               sklepId = Integer.valueOf(struktura.getFieldStringValue("SklepIdWPodsieci").trim());
            } catch (NumberFormatException nfe) {
               sklepId = null;
            }
         }
         if (sklepId == null) sklepId = Pcm72Kontrahent.checkByCentrId(resource, centrKontrId, false);
         if (sklepId == null) {
            locLog.logEvent(Level.INFO, "Przywracanie sklepu: brak SklepId w podsieci dla CentrSklepId=" + centrKontrId + ", pominiety");
            return;
         }

         Pcm72Kontrahent kontr = new Pcm72Kontrahent(udrKontr);
         kontr.setKontrId(sklepId);
         kontr.setCentrKontrId(centrKontrId);
         kontr.setAkwId(null);

         Pcm72Sklep sklep = new Pcm72Sklep(udrSklep);
         sklep.setSklepId(sklepId);
         // the central MagId means nothing here; take the shop's warehouse from its documents
         Integer magId = idZPola(struktura, "MagId");
         if (magId == null) {
            Pcm72Sklep istniejacy = Pcm72Sklep.wczytajWgId(resource, sklepId, false);
            if (istniejacy != null) magId = istniejacy.getMagId();
         }
         sklep.setMagId(magId);

         resource.startTransaction();
         kontr.store(true, resource, false);
         sklep.store(true, resource, false);
         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszSklepPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }
   //-------------------------- Przywracanie dokumentów, partii i dni rozliczeniowych ------------



   /**
   *   Przywracanie: zapisuje nagłówek dokumentu sklepu (SklepDok z centrali) jako Dok o DokId równym
   *   SklepDokId, wraz z kontrahentem, kasą, płatnikiem, punktami, tekstami, walutami i rozbiciem.
   *   Dokument zapisywany jest jako nieaktywny; aktywność ustawia zapiszKoniecDokPrzywracanie.
   *   Istniejący dokument o tym DokId jest usuwany i zapisywany od nowa. Zwraca null, gdy brak danych.
   */
   public Pcm72Dok zapiszDokPrzywracanie(UdrStruct struktura) throws Exception {
      if (struktura == null) return null;
      Integer dokId = idZPola(struktura, "SklepDokId");
      if (dokId == null || dokId <= 0) return null;

      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         Pcm72Dok dok = new Pcm72Dok(struktura);
         dok.setDokid(dokId);
         dok.setMagid(idZPola(struktura, "SklepMagId"));
         dok.setUzid(idZPola(struktura, "SklepUzId"));
         dok.setWalId(idZPola(struktura, "SklepWalId"));
         dok.setAktywny(0);

         resource.startTransaction();

         // the document may have been restored partly before - it is written again from scratch
         if (Pcm72Dok.checkByDokId(resource, dokId, false) != null) {
            Pcm72Dok.deleteDok(resource, dokId, false);
         }
         dok.store(false, resource, false);

         Integer kontrId = idZPola(struktura, "SklepKontrId");
         if (kontrId != null) {
            Pcm72DokKontr dokKontr = new Pcm72DokKontr();
            dokKontr.setDokId(dokId);
            dokKontr.setKontrId(kontrId);
            dokKontr.store(false, resource, false);
         }
         // Znaczenie 1 - payer, sent only when it differs from the contractor
         Integer platnikId = idZPola(struktura, "SklepPlatnikId");
         if (platnikId != null && !platnikId.equals(kontrId)) {
            Pcm72DokDodKth dodKth = new Pcm72DokDodKth();
            dodKth.setDokId(dokId);
            dodKth.setZnaczenie(1);
            dodKth.setKontrId(platnikId);
            dodKth.store(false, resource, false);
         }
         Integer kasaId = idZPola(struktura, "SklepKasaId");
         if (kasaId != null) {
            Pcm72DokKasa dokKasa = new Pcm72DokKasa();
            dokKasa.setDokId(dokId);
            dokKasa.setKasaId(kasaId);
            dokKasa.store(false, resource, false);
         }
         Integer kbId = idZPola(struktura, "SklepKBId");
         if (kbId != null && Pcm72DokKontoBankowe.isTableExists()) {
            Pcm72DokKontoBankowe dokKb = new Pcm72DokKontoBankowe();
            dokKb.setDokId(dokId);
            dokKb.setKBId(kbId);
            dokKb.store(false, resource, false);
         }

         UdrTable tab = tabelaZPola(struktura, "SklepDokPunkty");
         if (tab != null) {
            for (int i = 0; i < tab.getCount(); i++) {
               Pcm72DokPunkty punkty = new Pcm72DokPunkty((UdrStruct) tab.getValue(i));
               punkty.setDokId(dokId);
               punkty.store(true, resource, false, locLog);
            }
         }
         tab = tabelaZPola(struktura, "SklepTekstDok");
         if (tab != null) {
            for (int i = 0; i < tab.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) tab.getValue(i);
               Pcm72TekstDok tekst = new Pcm72TekstDok(dokId, wiersz.getFieldStringValue("Tekst"),
                                                       wiersz.getFieldIntegerValue("Znaczenie"));
               tekst.insert(resource);
            }
         }
         tab = tabelaZPola(struktura, "SklepDokWaluta");
         if (tab != null) {
            for (int i = 0; i < tab.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) tab.getValue(i);
               Integer walId = idZPola(wiersz, "SklepWalId");
               if (walId == null) continue;
               Pcm72DokWaluta waluta = new Pcm72DokWaluta(wiersz);
               waluta.setDokid(dokId);
               waluta.setWalid(walId);
               waluta.insert(resource, locLog);
            }
         }
         tab = tabelaZPola(struktura, "SklepRozbicieDok");
         if (tab != null) {
            for (int i = 0; i < tab.getCount(); i++) {
               Pcm72RozbicieDok rozbicie = new Pcm72RozbicieDok((UdrStruct) tab.getValue(i));
               rozbicie.setDokid(dokId);
               rozbicie.insert(resource, false, locLog, false);
            }
         }

         resource.commitTransaction();
         return dok;

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszDokPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: zapisuje jedną pozycję dokumentu (SklepPozDok z centrali) z partiami,
   *   rozliczeniami partii, tekstami i regułami pozycji.
   */
   public void zapiszPozDokPrzywracanie(Integer dokId, UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();

         Pcm72PozDok poz = new Pcm72PozDok(struktura);
         poz.setDokId(dokId);
         Integer towId = idZPola(struktura, "SklepTowId");
         if (towId != null) poz.setTowId(towId);
         poz.store(true, resource, false);

         UdrTable tab = tabelaZPola(struktura, "Partia");
         if (tab != null) {
            for (int i = 0; i < tab.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) tab.getValue(i);
               Pcm72Partia partia = new Pcm72Partia(wiersz);
               partia.setDokId(dokId);
               Integer prtTowId = idZPola(wiersz, "SklepTowId");
               if (prtTowId != null) partia.setTowId(prtTowId);
               partia.store(true, resource, false);
            }
         }
         tab = tabelaZPola(struktura, "RozliczeniePartii");
         if (tab != null) {
            for (int i = 0; i < tab.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) tab.getValue(i);
               Integer prtDokId = idZPola(wiersz, "PrtSklepDokId");
               // a settlement of a batch from a document that is not in the database is skipped
               if (prtDokId == null || Pcm72Dok.checkByDokId(resource, prtDokId, false) == null) {
                  locLog.logEvent(Level.WARNING, "[zapiszPozDokPrzywracanie] Pominieto rozliczenie partii DokId="
                                  + dokId + ", PrtDokId=" + prtDokId);
                  continue;
               }
               Pcm72RozliczeniePartii rozl = new Pcm72RozliczeniePartii(wiersz);
               rozl.setRozDokId(dokId);
               rozl.setPrtDokId(prtDokId);
               rozl.store(true, resource, false, locLog);
            }
         }
         tab = tabelaZPola(struktura, "TekstPoz");
         if (tab != null && Pcm72TekstPoz.isExistsTable()) {
            for (int i = 0; i < tab.getCount(); i++) {
               Pcm72TekstPoz tekst = new Pcm72TekstPoz((UdrStruct) tab.getValue(i));
               tekst.setDokId(dokId);
               tekst.store(true, resource, false);
            }
         }
         tab = tabelaZPola(struktura, "RegulaPozDok");
         if (tab != null && Pcm72RegulaPozDok.isExistsTable()) {
            for (int i = 0; i < tab.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct) tab.getValue(i);
               Pcm72RegulaPozDok regula = new Pcm72RegulaPozDok(wiersz);
               regula.setDokId(dokId);
               regula.setRegulaId(idZPola(wiersz, "SklepRegulaId"));
               regula.store(true, resource, false);
            }
         }

         resource.commitTransaction();

      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszPozDokPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: kończy zapis dokumentu - ustawia jego aktywność wg dokumentu z centrali.
   */
   public void zapiszKoniecDokPrzywracanie(Integer dokId, UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         Integer aktywny = idZPola(struktura, "Aktywny");

         Pcm72Dok dok = new Pcm72Dok();
         dok.clearChangeFlag();
         dok.setDokid(dokId);
         dok.setAktywny(aktywny == null ? 1 : aktywny);
         dok.update(false, resource, false, locLog);

      } catch (Throwable t) {
         throw new Exception("[zapiszKoniecDokPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: zapisuje rozliczenia dokumentów (SklepRozlicza z centrali) do Rozlicza.
   *   Wiersze, których dokumentu lub dokumentu rozliczanego nie ma w bazie, są pomijane.
   */
   public void zapiszRozliczaPrzywracanie(UdrTable tabela) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();
         int pominieto = 0;
         for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct wiersz = (UdrStruct) tabela.getValue(i);
            Integer dokId = idZPola(wiersz, "SklepDokId");
            Integer rozliczanyDokId = idZPola(wiersz, "RozliczanySklepDokId");
            if (dokId == null || rozliczanyDokId == null
                || Pcm72Dok.checkByDokId(resource, dokId, false) == null
                || Pcm72Dok.checkByDokId(resource, rozliczanyDokId, false) == null) {
               pominieto++;
               continue;
            }
            Pcm72Rozlicza rozlicza = new Pcm72Rozlicza(wiersz);
            rozlicza.setDokId(dokId);
            rozlicza.setRozliczanyDokId(rozliczanyDokId);
            rozlicza.store(true, resource, false);
         }
         resource.commitTransaction();
         if (pominieto > 0) {
            locLog.logEvent(Level.INFO, "[zapiszRozliczaPrzywracanie] Pominieto rozliczen bez dokumentu: " + pominieto);
         }
      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszRozliczaPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: zapisuje zależności dokumentów (SklepZaleznosc z centrali) do Zaleznosc.
   *   Wiersze, których dokumentu lub dokumentu poprzedniego nie ma w bazie, są pomijane.
   */
   public void zapiszZaleznoscPrzywracanie(UdrTable tabela) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();
         int pominieto = 0;
         for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct wiersz = (UdrStruct) tabela.getValue(i);
            Integer dokId = idZPola(wiersz, "SklepDokId");
            Integer poprzedniDokId = idZPola(wiersz, "PoprzedniSklepDokId");
            if (dokId == null || poprzedniDokId == null
                || Pcm72Dok.checkByDokId(resource, dokId, false) == null
                || Pcm72Dok.checkByDokId(resource, poprzedniDokId, false) == null) {
               pominieto++;
               continue;
            }
            Pcm72Zaleznosc zaleznosc = new Pcm72Zaleznosc();
            zaleznosc.setDokId(dokId);
            zaleznosc.setPoprzedniDokId(poprzedniDokId);
            zaleznosc.store(true, resource, false);
         }
         resource.commitTransaction();
         if (pominieto > 0) {
            locLog.logEvent(Level.INFO, "[zapiszZaleznoscPrzywracanie] Pominieto zaleznosci bez dokumentu: " + pominieto);
         }
      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszZaleznoscPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: zapisuje partie magazynowe (SklepPrtMag z centrali) do PrtMag.
   *   Gdy tylkoNowe, istniejące partie (TowId, PMId) zostają bez zmian, inaczej są nadpisywane.
   */
   public void zapiszPrtMagPrzywracanie(UdrTable tabela, boolean tylkoNowe) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         final String sqlIstnieje = "select PMId from PrtMag where TowId = :dTowId and PMId = :dPMId";
         resource.startTransaction();
         for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct wiersz = (UdrStruct) tabela.getValue(i);
            Pcm72PrtMag prtMag = new Pcm72PrtMag(wiersz);
            prtMag.setTowId(idZPola(wiersz, "SklepTowId"));
            prtMag.setMagId(idZPola(wiersz, "SklepMagId"));
            prtMag.setKontrId(idZPola(wiersz, "SklepKontrId"));
            if (tylkoNowe) {
               ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
               params.add(TSqlDbNamedFactory.createParam("dTowId", prtMag.getTowId()));
               params.add(TSqlDbNamedFactory.createParam("dPMId", prtMag.getPMId()));
               if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlIstnieje, params, null, false) != null) {
                  continue;
               }
            }
            prtMag.store(true, resource, false);
         }
         resource.commitTransaction();
      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszPrtMagPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: zapisuje szczegóły partii (SklepSzczegPrtMag z centrali) do SzczegPrtMag.
   */
   public void zapiszSzczegPrtMagPrzywracanie(UdrTable tabela) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();
         for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct wiersz = (UdrStruct) tabela.getValue(i);
            Pcm72SzczegPrtMag szczeg = new Pcm72SzczegPrtMag(wiersz);
            szczeg.setTowId(idZPola(wiersz, "SklepTowId"));
            szczeg.store(true, resource, false);
         }
         resource.commitTransaction();
      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszSzczegPrtMagPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: zapisuje rozliczenia partii (SklepRozPrtMag z centrali) do RozPrtMag.
   */
   public void zapiszRozPrtMagPrzywracanie(UdrTable tabela) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();
         for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct wiersz = (UdrStruct) tabela.getValue(i);
            Pcm72RozPrtMag rozPrtMag = new Pcm72RozPrtMag(wiersz);
            rozPrtMag.setTowId(idZPola(wiersz, "SklepTowId"));
            rozPrtMag.setDokId(idZPola(wiersz, "SklepDokId"));
            rozPrtMag.store(true, resource, false);
         }
         resource.commitTransaction();
      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszRozPrtMagPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: najpóźniejszy dzień rozliczeniowy w bazie albo null, gdy brak.
   */
   public IDateTime odczytajMaxDzienRozl() throws Exception {
      try {
         final String sql = "select max(Dzien) as MaxDzien from DzienRozl";
         UdrStruct wiersz = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sql,
                                                                           TSqlDbNamedFactory.createEmptyParamList(), null, true);
         if (wiersz == null || !wiersz.hasField("MaxDzien") || wiersz.getFieldObjectValue("MaxDzien") == null) {
            return null;
         }
         return TDateTimeFactory.createDateTime(wiersz.getFieldDateValue("MaxDzien"));
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Przywracanie: zapisuje dzień rozliczeniowy (SklepDzienRozl z centrali) z jego parametrami
   *   (tabela DzienRozlParam) i zwraca zapisany rekord.
   */
   public Pcm72DzienRozl zapiszDzienRozlPrzywracanie(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();

         Pcm72DzienRozl dzienRozl = new Pcm72DzienRozl(struktura);
         dzienRozl.store(true, resource, false);

         UdrTable tab = tabelaZPola(struktura, "DzienRozlParam");
         if (tab != null) {
            for (int i = 0; i < tab.getCount(); i++) {
               Pcm72DzienRozlParam param = new Pcm72DzienRozlParam((UdrStruct) tab.getValue(i));
               param.setDzien(dzienRozl.getDzien());
               param.store(true, resource, false);
            }
         }
         resource.commitTransaction();
         return dzienRozl;
      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszDzienRozlPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Przywracanie: zapisuje stany partii na dzień (SklepStanPrtMag z centrali) do StanPrtMag.
   */
   public void zapiszStanPrtMagPrzywracanie(UdrTable tabela) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();
         for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct wiersz = (UdrStruct) tabela.getValue(i);
            Pcm72StanPrtMag stan = new Pcm72StanPrtMag(wiersz);
            stan.setTowId(idZPola(wiersz, "SklepTowId"));
            stan.store(true, resource, false);
         }
         resource.commitTransaction();
      } catch (Throwable t) {
         wycofaj(resource);
         throw new Exception("[zapiszStanPrtMagPrzywracanie] " + t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   //-------------------------- Eksport partii i dni rozliczeniowych ---------------------------

   /**
    * Adds " and <kolumna> not in (:dPrefix0, ...)" for the excluded ids, with their parameters.
    */
   private static String warunekNotIn(String kolumna, Integer[] wykluczone, String prefix, ArrayList params) {
      if (wykluczone == null || wykluczone.length == 0) return "";
      String lista = "";
      for (int i = 0; i < wykluczone.length; i++) {
         if (i > 0) lista += ", ";
         lista += ":" + prefix + i;
         params.add(TSqlDbNamedFactory.createParam(prefix + i, wykluczone[i]));
      }
      return " and " + kolumna + " not in (" + lista + ")";
   }

   /**
    * Batches (PrtMag P) matching the given condition on P, each with its tables SzczegPrtMag and
    * RozPrtMag; with dodajSklepId each row also gets the SklepId of the shop on its warehouse.
    */
   private UdrClosableIterator czytajPrtMagZTabelami(String warunekP, ArrayList params, boolean dodajSklepId) throws ESqlDbException {
      try {
         String sqlSklep = "";
         if (dodajSklepId) {
            sqlSklep = ", (select min(S.SklepId) from Sklep S where S.MagId = P.MagId and S.Rola in ("
                       + Integer.toString(Pcm72Sklep.TPCMRolaSklepu_rolsklWlasny) + ", "
                       + Integer.toString(Pcm72Sklep.TPCMRolaSklepu_rolsklFranszyzowy) + ")) as SklepId";
         }
         final String sqlPrtMag = "select P.*" + sqlSklep + " from PrtMag P where " + warunekP + " order by P.TowId, P.PMId";
         final String sqlSzczeg = "select SP.* from SzczegPrtMag SP where exists (select 1 from PrtMag P where P.TowId = SP.TowId and P.PMId = SP.PMId and "
                                  + warunekP + ") order by SP.TowId, SP.PMId, SP.TypDanych";
         final String sqlRoz = "select R.* from RozPrtMag R where exists (select 1 from PrtMag P where P.TowId = R.TowId and P.PMId = R.PMId and "
                               + warunekP + ") order by R.TowId, R.PMId, R.Znaczenie, R.DokId, R.Kolejnosc";

         String[] keyFields = {"TowId", "PMId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("SzczegPrtMag", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlSzczeg,
                                                                                            params, null, true));
         rowConv.addExtIterator("RozPrtMag", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRoz,
                                                                                         params, null, true));

         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlPrtMag, params, rowConv, true);

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Partie zmienione po zmianaOd do zmianaDo (włącznie), z magazynów spoza magBrak, z tabelami
   *   SzczegPrtMag i RozPrtMag; dla centrali na modemach z SklepId sklepu magazynu.
   */
   public UdrClosableIterator readPrtMag(IDateTime zmianaOd, IDateTime zmianaDo, boolean centrNaModemach, Integer[] magBrak) throws ESqlDbException {
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dZmianaOd", zmianaOd.getTime()));
      params.add(TSqlDbNamedFactory.createParam("dZmianaDo", zmianaDo.getTime()));
      String warunek = "P.Zmiana > :dZmianaOd and P.Zmiana <= :dZmianaDo" + warunekNotIn("P.MagId", magBrak, "dMagBrak", params);
      return czytajPrtMagZTabelami(warunek, params, centrNaModemach);
   }

   /**
   *   Wszystkie partie z danego dnia (pole Data) z tabelami SzczegPrtMag i RozPrtMag.
   */
   public UdrClosableIterator readPrtMagZaDzien(IDateTime dzien) throws ESqlDbException {
      try {
         IDateTime dzienOd = dzien.duplicate().asDateOnly();
         IDateTime dzienDo = dzienOd.duplicate();
         dzienDo.addDays(1);
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dDataOd", dzienOd.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dDataDo", dzienDo.getTime()));
         return czytajPrtMagZTabelami("P.Data >= :dDataOd and P.Data < :dDataDo", params, false);
      } catch (ESqlDbException e) {
         throw e;
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Liczba rozliczeń partii (RozPrtMag) na dzień partii (PrtMag.Data) w zakresie dat:
   *   pola DataPrt i IloscPrt.
   */
   public UdrClosableIterator readIloscRozPrtMag(IDateTime dataOd, IDateTime dataDo) throws ESqlDbException {
      try {
         final String sql = "select max(P.Data) as DataPrt, count(*) as IloscPrt from RozPrtMag R"
                            + " join PrtMag P on (R.TowId = P.TowId and R.PMId = P.PMId)"
                            + " where P.Data >= :dDataOd and P.Data <= :dDataDo group by P.Data order by P.Data";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dDataOd", dataOd.duplicate().asDateOnly().getTime()));
         params.add(TSqlDbNamedFactory.createParam("dDataDo", dataDo.duplicate().asDateOnly().getTime()));
         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Partie sklepów (SklepPrtMag) zmienione po zmianaOd do zmianaDo (włącznie), bez sklepów
   *   sklepyBrak, z tabelami SklepSzczegPrtMag i SklepRozPrtMag.
   */
   public UdrClosableIterator readSklepPrtMag(IDateTime zmianaOd, IDateTime zmianaDo, Integer[] sklepyBrak) throws ESqlDbException {
      try {
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmianaOd", zmianaOd.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmianaDo", zmianaDo.getTime()));
         String warunek = "P.Zmiana > :dZmianaOd and P.Zmiana <= :dZmianaDo" + warunekNotIn("P.SklepId", sklepyBrak, "dSklepBrak", params);

         final String sqlPrtMag = "select P.* from SklepPrtMag P where " + warunek + " order by P.SklepId, P.SklepTowId, P.PMId";
         final String sqlSzczeg = "select SP.* from SklepSzczegPrtMag SP where exists (select 1 from SklepPrtMag P where"
                                  + " P.SklepId = SP.SklepId and P.SklepTowId = SP.SklepTowId and P.PMId = SP.PMId and " + warunek
                                  + ") order by SP.SklepId, SP.SklepTowId, SP.PMId, SP.TypDanych";
         final String sqlRoz = "select R.* from SklepRozPrtMag R where exists (select 1 from SklepPrtMag P where"
                               + " P.SklepId = R.SklepId and P.SklepTowId = R.SklepTowId and P.PMId = R.PMId and " + warunek
                               + ") order by R.SklepId, R.SklepTowId, R.PMId, R.Znaczenie, R.SklepDokId, R.Kolejnosc";

         String[] keyFields = {"SklepId", "SklepTowId", "PMId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("SklepSzczegPrtMag", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlSzczeg,
                                                                                                 params, null, true));
         rowConv.addExtIterator("SklepRozPrtMag", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRoz,
                                                                                              params, null, true));

         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlPrtMag, params, rowConv, true);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Dni rozliczeniowe (DzienRozl) zmienione po zmianaOd do zmianaDo (włącznie). Dni są wspólne
   *   dla wszystkich magazynów; magId ogranicza dopiero stany partii czytane w readDzienRozl.
   */
   public UdrClosableIterator readDzienRozlIter(IDateTime zmianaOd, IDateTime zmianaDo, Integer magId) throws ESqlDbException {
      try {
         final String sql = "select * from DzienRozl where Zmiana > :dZmianaOd and Zmiana <= :dZmianaDo order by Dzien";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmianaOd", zmianaOd.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmianaDo", zmianaDo.getTime()));
         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Jeden dzień rozliczeniowy z tabelą DzienRozlParam; dla dnia zamkniętego także z tabelą
   *   StanPrtMag (stany partii na ten dzień, dla magId tylko partie tego magazynu). Dla dnia
   *   niezamkniętego pola StanPrtMag nie ma.
   */
   public UdrStruct readDzienRozl(IDateTime dzien, boolean czyZamkniety, Integer magId) throws ESqlDbException {
      try {
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dDzien", dzien.duplicate().asDateOnly().getTime()));

         UdrStruct dzienRozl = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(),
               "select * from DzienRozl where Dzien = :dDzien", params, null, true);
         if (dzienRozl == null) {
            throw new Exception("Brak dnia rozliczeniowego " + dzien.toStringFormatted("dd.MM.yyyy"));
         }
         TBasicUdrStruct wynik = UdrFactory.asBasicUdrStruct(dzienRozl);

         wynik.addTableValue("DzienRozlParam", czytajTabele("select * from DzienRozlParam where Dzien = :dDzien order by Znaczenie", params));

         if (czyZamkniety) {
            String sqlStan = "select S.* from StanPrtMag S where S.Dzien = :dDzien";
            ArrayList paramsStan = TSqlDbNamedFactory.createEmptyParamList();
            paramsStan.add(TSqlDbNamedFactory.createParam("dDzien", dzien.duplicate().asDateOnly().getTime()));
            if (magId != null) {
               sqlStan += " and exists (select 1 from PrtMag P where P.TowId = S.TowId and P.PMId = S.PMId and P.MagId = :dMagId)";
               paramsStan.add(TSqlDbNamedFactory.createParam("dMagId", magId));
            }
            sqlStan += " order by S.TowId, S.PMId";
            wynik.addTableValue("StanPrtMag", czytajTabele(sqlStan, paramsStan));
         }
         return wynik;
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
    * Reads all rows of a query into a table.
    */
   private UdrTable czytajTabele(String sql, ArrayList params) throws Exception {
      TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
      try {
         while (iter.next()) {
            tab.addElement(iter.getCurrentValue());
         }
      } finally {
         iter.close();
      }
      return tab;
   }

   /**
   *   Dni rozliczeniowe sklepów (SklepDzienRozl) zmienione po zmianaOd, bez sklepów sklepyBrak.
   */
   public UdrClosableIterator readSklepDzienRozlIter(IDateTime zmianaOd, Integer[] sklepyBrak) throws ESqlDbException {
      try {
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmianaOd", zmianaOd.getTime()));
         final String sql = "select * from SklepDzienRozl where Zmiana > :dZmianaOd"
                            + warunekNotIn("SklepId", sklepyBrak, "dSklepBrak", params) + " order by SklepId, Dzien";
         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Jeden dzień rozliczeniowy sklepu z parametrami; dla dnia zamkniętego także ze stanami partii
   *   sklepu. Tabele są pod nazwami DzienRozlParam i StanPrtMag oraz (tak sprawdza je centrala)
   *   SklepDzienRozlParam i SklepStanPrtMag.
   */
   public UdrStruct readSklepDzienRozl(Integer sklepId, IDateTime dzien, boolean czyZamkniety) throws ESqlDbException {
      try {
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
         params.add(TSqlDbNamedFactory.createParam("dDzien", dzien.duplicate().asDateOnly().getTime()));

         UdrStruct dzienRozl = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(),
               "select * from SklepDzienRozl where SklepId = :dSklepId and Dzien = :dDzien", params, null, true);
         if (dzienRozl == null) {
            throw new Exception("Brak dnia rozliczeniowego sklepu " + sklepId + ", " + dzien.toStringFormatted("dd.MM.yyyy"));
         }
         TBasicUdrStruct wynik = UdrFactory.asBasicUdrStruct(dzienRozl);

         UdrTable paramTab = czytajTabele("select * from SklepDzienRozlParam where SklepId = :dSklepId and Dzien = :dDzien order by Znaczenie", params);
         wynik.addTableValue("DzienRozlParam", paramTab);
         wynik.addTableValue("SklepDzienRozlParam", paramTab);

         if (czyZamkniety) {
            UdrTable stanTab = czytajTabele("select * from SklepStanPrtMag where SklepId = :dSklepId and Dzien = :dDzien order by SklepTowId, PMId", params);
            wynik.addTableValue("StanPrtMag", stanTab);
            wynik.addTableValue("SklepStanPrtMag", stanTab);
         }
         return wynik;
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Raporty wartościowe początkowe (RapWartPocz) zmienione po zmianaOd, z tabelą RapWartPoczDane.
   */
   public UdrClosableIterator readRapWartPocz(IDateTime zmianaOd) throws ESqlDbException {
      try {
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmianaOd", zmianaOd.getTime()));
         final String sqlRap = "select * from RapWartPocz where Zmiana > :dZmianaOd order by RWPId";
         final String sqlDane = "select D.* from RapWartPoczDane D where D.RWPId in (select RWPId from RapWartPocz where Zmiana > :dZmianaOd)"
                                + " order by D.RWPId, D.MagId, D.Typ, D.Numer";

         String[] keyFields = {"RWPId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("RapWartPoczDane", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlDane,
                                                                                               params, null, true));
         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlRap, params, rowConv, true);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }
   //------------------ konfiguracja z centrali ------------------------------

   /**
   *   Zapisuje polecenia z centrali (wszystkie pola struktury) w grupie
   *   PoleceniaZCentrali tabeli Konfig; błędy są tylko logowane
   *
   */
   public void zapiszPoleceniaZCentrali(TBasicUdrStruct polecenia) {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         Iterator<UdrStruct.UdrStructField> pola = polecenia.asIterator();
         while( pola.hasNext() ){
            UdrStruct.UdrStructField pole = pola.next();
            Object wartosc = pole.getValue();
            String tekst;

            // nested structures and tables are not configuration values
            if( wartosc instanceof UdrStruct || wartosc instanceof UdrTable ) continue;

            if( wartosc == null ) tekst = "";
            else if( wartosc instanceof Boolean ) tekst = ((Boolean)wartosc).booleanValue() ? "1" : "0";
            else if( wartosc instanceof java.util.Date )
               tekst = TDateTimeFactory.createDateTime((java.util.Date)wartosc).toStringFormatted("yyyyMMddHHmmssSSS");
            else tekst = String.valueOf(wartosc);

            Pcm72Konfig konfig = new Pcm72Konfig();
            konfig.setParGrupa("PoleceniaZCentrali");
            konfig.setParNazwa(pole.getName());
            konfig.setParWartosc(tekst);
            konfig.store(true, resource, false);
         }

         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zapiszPoleceniaZCentrali>] " + t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Zapisuje (dodaje lub aktualizuje) parametry Konfig przesłane z centrali
   *   (MakroSrvKK, Pcb/ResourcesUrl, ...)
   *
   */
   public void zapiszKonfigZCentrali(UdrTable polaKonfig) {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         for( int i = 0; i < polaKonfig.getCount(); i++ ){
            Pcm72Konfig konfig = new Pcm72Konfig((UdrStruct)polaKonfig.getValue(i));
            konfig.store(true, resource, false);
         }

         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zapiszKonfigZCentrali>] " + t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Zastępuje lokalną grupę parametrów Konfig wierszami z centrali
   *   (grupa narzucana przez centralę)
   *
   */
   private void zastapGrupeKonfigZCentrali(String grupa, UdrTable wiersze) throws Exception {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         TPcmDbLibKonfig.deleteAllParamsForGroup(grupa, resource, false);
         for( int i = 0; i < wiersze.getCount(); i++ ){
            Pcm72Konfig konfig = new Pcm72Konfig((UdrStruct)wiersze.getValue(i));
            konfig.setParGrupa(grupa);
            konfig.store(true, resource, false);
         }

         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         throw new Exception(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Zapisuje dodatki do wynagrodzeń narzucone przez centralę
   *   (grupa DodatkiDoWynagrodzenia)
   *
   */
   public void zapiszDodatkiDoWynagrodzeniaZCentrali(UdrTable dodatki) {
      try{
         zastapGrupeKonfigZCentrali("DodatkiDoWynagrodzenia", dodatki);
      }catch(Throwable t){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zapiszDodatkiDoWynagrodzeniaZCentrali>] " + t.getMessage(), t);
      }
   }

   /**
   *   Zapisuje powody korekt dokumentów narzucone przez centralę
   *   (grupa Dane_PowodyKorekty)
   *
   */
   public void zapiszPowodyKorektDok(UdrTable powody) {
      try{
         zastapGrupeKonfigZCentrali("Dane_PowodyKorekty", powody);
      }catch(Throwable t){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zapiszPowodyKorektDok>] " + t.getMessage(), t);
      }
   }

   /**
   *   Zapisuje wieloczęściowy parametr Konfig (prefix_0, prefix_1, ...)
   *
   */
   private void zapiszParametrWieloskladnikowyZCentrali(String wartosc, String grupa, String prefix, String opis) {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();
         Pcm72Konfig.zapiszParametrWieloskladnikowy(resource, (wartosc == null) ? "" : wartosc, grupa, prefix, 0, false);
         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<" + opis + ">] " + t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Zapisuje konfigurację kurierów z centrali, gdy dane logistyczne
   *   są replikowane z centrali
   *
   */
   public void zapiszKonfigKurierzyZCentrali(String konfigKurierzy, boolean czyZapisac) {
      if( !czyZapisac ) return;
      zapiszParametrWieloskladnikowyZCentrali(konfigKurierzy, "Dane_logistyczne_kurierzy", "Kurierzy", "zapiszKonfigKurierzyZCentrali");
   }

   /**
   *   Zapisuje konfigurację rodzajów wysyłki z centrali, gdy dane logistyczne
   *   są replikowane z centrali
   *
   */
   public void zapiszKonfigWysylkiZCentrali(String konfigWysylki, boolean czyZapisac) {
      if( !czyZapisac ) return;
      zapiszParametrWieloskladnikowyZCentrali(konfigWysylki, "Dane_logistyczne_wysylki", "Rodzaje_wysylki", "zapiszKonfigWysylkiZCentrali");
   }

   /**
   *   Zapisuje listę województw z centrali
   *
   */
   public void zapiszKonfigWojewodztwaZCentrali(String konfigWojewodztwa, boolean czyZapisac) {
      if( !czyZapisac ) return;
      zapiszParametrWieloskladnikowyZCentrali(konfigWojewodztwa, "Dane_wojewodztwa", "Wojewodztwa", "zapiszKonfigWojewodztwaZCentrali");
   }

   /**
   *   Zapisuje datę zmiany stawek VAT (Inne/DataZmianyStawekVAT) zgodnie
   *   z ustawieniem nadpisywania w centrali
   *
   */
   public void zapiszDateZmianyStVatZCentrali(String dataZCentrali, Pcm72KonfigCentrala.NadpisywanieDatyZmStVat tryb) {
      if( tryb == null || tryb == Pcm72KonfigCentrala.NadpisywanieDatyZmStVat.Nigdy ) return;
      if( dataZCentrali == null ) dataZCentrali = "";

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Pcm72Konfig konfig = Pcm72Konfig.wczytaj(resource, "Inne", "DataZmianyStawekVAT", false);
         String dataWSklepie = (konfig.getParWartosc() == null) ? "" : konfig.getParWartosc().trim();

         boolean zapisac = false;
         switch( tryb ){
            case KiedyWSklepieNiewypelniony:
               zapisac = (dataWSklepie.length() == 0) && (dataZCentrali.trim().length() > 0);
               break;
            case KiedyWCentraliUstawiony:
               zapisac = dataZCentrali.trim().length() > 0;
               break;
            case Zawsze:
               zapisac = true;
               break;
            default:
               break;
         }

         if( zapisac && !dataWSklepie.equals(dataZCentrali.trim()) ){
            konfig = new Pcm72Konfig();
            konfig.setParGrupa("Inne");
            konfig.setParNazwa("DataZmianyStawekVAT");
            konfig.setParWartosc(dataZCentrali.trim());
            konfig.store(true, resource, false);
         }
      }catch(Throwable t){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zapiszDateZmianyStVatZCentrali>] " + t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Zapisuje ustawienia narzucone przez centralę (GlobalOverride), np. AutoLogout
   *   lub UserPWDCfg: grupy przesłanych parametrów są zastępowane ich zawartością
   *
   */
   public void zapiszKonfigGlobalOverrideZCentrali(Pcm72Konfig[] konfig) {
      if( konfig == null || konfig.length == 0 ) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         // names received per group
         HashMap<String, HashSet<String>> grupy = new HashMap<String, HashSet<String>>();
         for( int i = 0; i < konfig.length; i++ ){
            String grupa = konfig[i].getParGrupa();
            if( !grupy.containsKey(grupa) ) grupy.put(grupa, new HashSet<String>());
            grupy.get(grupa).add(konfig[i].getParNazwa().toLowerCase());
            konfig[i].store(true, resource, false);
         }

         // local parameters of these groups that the central does not have are removed
         for( String grupa : grupy.keySet() ){
            ArrayList<String> doUsuniecia = new ArrayList<String>();
            UdrClosableIterator iter = Pcm72Konfig.wczytajParametry(resource, grupa, false);
            try{
               while( iter.next() ){
                  String nazwa = iter.getCurrentValue().getFieldStringValue("ParNazwa");
                  if( !grupy.get(grupa).contains(nazwa.toLowerCase()) ) doUsuniecia.add(nazwa);
               }
            }finally{
               iter.close();
            }
            for( String nazwa : doUsuniecia ){
               Pcm72Konfig.usunKonfig(resource, grupa, nazwa, false);
            }
         }

         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<zapiszKonfigGlobalOverrideZCentrali>] " + t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   //------------------ stawki VAT, waluty, kraje, formy płatności -------------

   /**
   *   Zapisuje stawki VAT z iteratora (dodaje brakujące); zwraca liczbę
   *   odebranych stawek. Iterator jest zamykany.
   *
   */
   public int zapiszStawkiVat(UdrClosableIterator stawki) throws ESqlDbException {
      ISqlDbResource resource = null;
      int ilosc = 0;
      try{
         resource = locDb.getSingleResource();

         while( stawki.next() ){
            TPcmVat.writeStawkaVAT(stawki.getCurrentValue(), resource, false);
            ilosc++;
         }
      }catch(Throwable t){
         throw new ESqlDbException(t.getMessage(), t);
      }finally{
         stawki.close();
         if( resource != null ) resource.release();
      }
      return ilosc;
   }

   /**
   *   Zapisuje kursy walut z centrali (waluty wiązane po CentrWalId). Lokalne kursy
   *   tych walut z okresu historii, których centrala już nie ma, są usuwane.
   *
   */
   public void zapiszKursWaluty(int iloscDniHistorii, ArrayList<UdrStruct> kursy) throws Exception {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         if( !Pcm72KursWaluty.isTableExists() ){
            locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszKursWaluty>] Brak tabeli KursWaluty");
            return;
         }

         final String formatDaty = "yyyyMMddHHmmssSSS";
         HashMap<Integer, Integer> mapaWalut = new HashMap<Integer, Integer>();  // centr WalId -> WalId
         HashSet<String> odebrane = new HashSet<String>();
         int pominiete = 0;

         resource.startTransaction();

         for( UdrStruct struktura : kursy ){
            Integer centrWalId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("WalId"));
            if( !mapaWalut.containsKey(centrWalId) )
               mapaWalut.put(centrWalId, Pcm72Waluta.checkByCentrId(resource, centrWalId, false));
            Integer walId = mapaWalut.get(centrWalId);

            Pcm72KursWaluty kurs = new Pcm72KursWaluty(struktura);
            if( walId == null || kurs.getData() == null ){
               pominiete++;
               continue;
            }
            kurs.setWalId(walId);
            kurs.store(true, resource, false);
            odebrane.add(walId + "|" + kurs.getData().toStringFormatted(formatDaty));
         }

         // okno historii; jeden dzień zapasu na różnicę zegarów sklepu i centrali
         IDateTime odKiedy = TDateTimeFactory.createDateTime().asDateOnly();
         odKiedy.subtractDays(iloscDniHistorii - 1);

         ArrayList<Pcm72KursWaluty> doUsuniecia = new ArrayList<Pcm72KursWaluty>();
         UdrClosableIterator iter = Pcm72KursWaluty.readByDate(resource, odKiedy, false);
         try{
            while( iter.next() ){
               Pcm72KursWaluty lokalny = new Pcm72KursWaluty(iter.getCurrentValue());
               Integer walId = lokalny.getWalId();
               if( walId == null || lokalny.getData() == null ) continue;
               // only currencies whose rates came from the central in this batch
               if( mapaWalut.containsValue(walId) && !odebrane.contains(walId + "|" + lokalny.getData().toStringFormatted(formatDaty)) )
                  doUsuniecia.add(lokalny);
            }
         }finally{
            iter.close();
         }
         for( Pcm72KursWaluty kurs : doUsuniecia ){
            Pcm72KursWaluty.usunKursWaluty(resource, kurs.getWalId(), kurs.getData(), false);
         }

         resource.commitTransaction();

         if( pominiete > 0 )
            locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszKursWaluty>] Pominieto kursow bez powiazanej waluty: " + pominiete);
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         throw new Exception(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }


   /**
   *   Zapisuje kraj z centrali; kraj jest wiązany z lokalnym po kodzie,
   *   waluta po CentrWalId
   *
   */
   public void zapiszKraj(UdrStruct struktura) throws Exception {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();


         String kod = struktura.hasField("Kod") ? struktura.getFieldStringValue("Kod") : null;
         if( kod == null || kod.trim().length() == 0 ){
            locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszKraj>] Pominieto kraj bez kodu: "
                            + (struktura.hasField("Nazwa") ? struktura.getFieldStringValue("Nazwa") : ""));
            return;
         }

         Pcm72Kraj lokalny = Pcm72Kraj.wczytajPoKodzie(resource, kod, false);
         Pcm72Kraj kraj = new Pcm72Kraj(struktura);
         kraj.setKrajId( (lokalny != null) ? lokalny.getKrajId() : null );

         Integer walId = null;
         if( struktura.hasField("WalId") && struktura.getFieldObjectValue("WalId") != null )
            walId = Pcm72Waluta.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("WalId")), false);
         if( walId == null && lokalny != null ) walId = lokalny.getWalId();
         if( walId == null ) walId = Pcm72Waluta.wczytajDomyslna(resource, false);
         kraj.setWalId(walId);

         resource.startTransaction();
         kraj.store(true, resource, false);
         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         throw new Exception(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Odczytuje formy płatności Pos7 zmienione po podanym czasie, każdą
   *   z tabelą "KasaFormaPlatn" (ustawienia form na kasach)
   *
   */
   public UdrClosableIterator readFormyPlatnPos7(IDateTime odKiedy) throws ESqlDbException {
      ISqlDbResource resource = null;
      ArrayList<UdrStruct> wynik = new ArrayList<UdrStruct>();
      try{
         resource = locDb.getSingleResource();

         if( !Pcm72FormaPlatnPos7.isExistsTable() )
            return UdrFactory.udrStructArrayList2ClosableIterator(wynik);

         String sql = "select * from FormaPlatnPos7 where Zmiana > :dZmiana order by FormaId";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", odKiedy.getTime()));

         UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
         try{
            while( iter.next() ){
               TBasicUdrStruct forma = new TBasicUdrStruct();
               Iterator<UdrStruct.UdrStructField> pola = iter.getCurrentValue().asIterator();
               while( pola.hasNext() ) forma.addUdrField(pola.next());
               wynik.add(forma);
            }
         }finally{
            iter.close();
         }

         String sqlKasy = "select * from KasaFormaPlatn where FormaId = :dFormaId order by KasaId";
         for( UdrStruct st : wynik ){
            TBasicUdrStruct forma = (TBasicUdrStruct)st;
            TBaseUdrTable kasy = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            if( Pcm72KasaFormaPlatn.isExistsTable() ){
               ArrayList paramsKasy = TSqlDbNamedFactory.createEmptyParamList();
               paramsKasy.add(TSqlDbNamedFactory.createParam("dFormaId", UdrFactory.getKeyIdAsInt(forma.getFieldObjectValue("FormaId"))));
               UdrClosableIterator iterKasy = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlKasy, paramsKasy, null, false);
               try{
                  while( iterKasy.next() ) kasy.addElement(iterKasy.getCurrentValue());
               }finally{
                  iterKasy.close();
               }
            }
            forma.addTableValue("KasaFormaPlatn", kasy);
         }

         return UdrFactory.udrStructArrayList2ClosableIterator(wynik);
      }catch(Throwable t){
         throw new ESqlDbException(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   //------------------ profile partii --------------------------------------

   /**
   *   Wczytuje profile partii sklepu (Konfig, ProfilePrtMag) jako mapę nazwa -> profil
   *
   */
   public HashMap<String, Pcm72ProfilPartii> wczytajProfilePartii() throws Exception {
      HashMap<String, Pcm72ProfilPartii> mapa = new HashMap<String, Pcm72ProfilPartii>();
      ISqlDbResource resource = locDb.getSingleResource();
      try{
         ArrayList<Pcm72ProfilPartii> profile = Pcm72Konfig.wczytajProfilePartii(resource, false);
         for( Pcm72ProfilPartii profil : profile ){
            if( !mapa.containsKey(profil.getNazwa()) ) mapa.put(profil.getNazwa(), profil);
         }
      }finally{
         resource.release();
      }
      return mapa;
   }

   /**
   *   Zapisuje profile partii z centrali: profil o tej samej nazwie co lokalny
   *   zachowuje jego indeks, nowy dostaje kolejny wolny indeks
   *
   */
   public void zapiszProfilePartii(ArrayList<Pcm72ProfilPartii> profileCentrali) throws Exception {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         // without any stored profile wczytajProfilePartii returns one default, unsaved profile
         boolean saZapisane;
         UdrClosableIterator iter = Pcm72Konfig.wczytajProfilParti(resource, "A", false);
         try{
            saZapisane = iter.next();
         }finally{
            iter.close();
         }
         ArrayList<Pcm72ProfilPartii> lokalne = saZapisane ? Pcm72Konfig.wczytajProfilePartii(resource, false)
                                                           : new ArrayList<Pcm72ProfilPartii>();
         int nastepnyIndeks = 0;
         for( Pcm72ProfilPartii profil : lokalne ){
            if( profil.getIndeks() >= nastepnyIndeks ) nastepnyIndeks = profil.getIndeks() + 1;
         }

         for( Pcm72ProfilPartii profilCentrali : profileCentrali ){
            Pcm72ProfilPartii lokalny = null;
            for( Pcm72ProfilPartii profil : lokalne ){
               if( String.valueOf(profil.getNazwa()).trim().equalsIgnoreCase(String.valueOf(profilCentrali.getNazwa()).trim()) ){
                  lokalny = profil;
                  break;
               }
            }

            Pcm72ProfilPartii nowy = profilCentrali.duplicate();
            if( lokalny != null ){
               nowy.setIndeks(lokalny.getIndeks());
               lokalne.remove(lokalny);
            }else{
               // profiles are read back only from A00_ to A99_
               if( nastepnyIndeks > 99 ){
                  locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszProfilePartii>] Brak miejsca na profil partii: " + nowy.getNazwa());
                  continue;
               }
               nowy.setIndeks(nastepnyIndeks++);
            }
            lokalne.add(nowy);
            nowy.save(resource, false);
         }

         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         throw new Exception(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   //------------------ teksty, straty, reklamacje -----------------------------

   /**
   *   Zastępuje lokalne parametry grup pasujących do wzorca (LIKE) podanymi
   *   wierszami; zwraca liczbę zapisanych wierszy
   *
   */
   private int zastapGrupyKonfigWgWzorca(String wzorzecGrupy, ArrayList<UdrStruct> wiersze) throws Exception {
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dParGrupa", wzorzecGrupy));
         TSqlDbNamedFactory.write(resource, "delete from Konfig where ParGrupa like :dParGrupa", params, "", false);

         for( UdrStruct wiersz : wiersze ){
            new Pcm72Konfig(wiersz).store(true, resource, false);
         }

         resource.commitTransaction();
         return wiersze.size();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         throw new Exception(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Zapisuje teksty reklamacji z centrali (grupy TekstyRekl_*); zwraca
   *   liczbę zapisanych tekstów
   *
   */
   public int zapiszTekstyReklamacji(UdrClosableIterator teksty) throws Exception {
      ArrayList<UdrStruct> wiersze = new ArrayList<UdrStruct>();
      try{
         while( teksty.next() ) wiersze.add(teksty.getCurrentValue());
      }finally{
         teksty.close();
      }
      return zastapGrupyKonfigWgWzorca("TekstyRekl_%", wiersze);
   }

   /**
   *   Zapisuje stałe teksty dokumentów z centrali (grupy TekstyDok*); znacznik
   *   TekstyD/Zmiana="Brak" oznacza brak zmian. Zwraca liczbę zapisanych tekstów.
   *
   */
   public int zapiszTekstyDokumentow(UdrClosableIterator teksty) throws Exception {
      ArrayList<UdrStruct> wiersze = new ArrayList<UdrStruct>();
      boolean brakZmian = false;
      try{
         while( teksty.next() ){
            UdrStruct wiersz = teksty.getCurrentValue();
            if( "TekstyD".equalsIgnoreCase(wiersz.getFieldStringValue("ParGrupa"))
                && "Zmiana".equalsIgnoreCase(wiersz.getFieldStringValue("ParNazwa")) ){
               brakZmian = "Brak".equalsIgnoreCase(wiersz.getFieldStringValue("ParWartosc"));
               continue;
            }
            wiersze.add(wiersz);
         }
      }finally{
         teksty.close();
      }
      if( brakZmian && wiersze.isEmpty() ) return 0;

      return zastapGrupyKonfigWgWzorca("TekstyDok%", wiersze);
   }

   /**
   *   Zapisuje rodzaje strat z centrali (grupa RodzajeStratMiesa), gdy centrala
   *   je przesłała (Odczytano); zwraca liczbę zapisanych rodzajów
   *
   */
   public int zapiszRodzajeStrat(UdrStruct dane) throws Exception {
      if( !dane.hasField("Odczytano") || !Boolean.TRUE.equals(dane.getFieldBooleanValue("Odczytano")) )
         return 0;

      final String grupa = "RodzajeStratMiesa";
      UdrTable rodzaje = dane.getFieldTableValue("RodzajeStrat");

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dParGrupa", grupa));
         params.add(TSqlDbNamedFactory.createParam("dParNazwa", "Zmiana"));
         TSqlDbNamedFactory.write(resource, "delete from Konfig where ParGrupa = :dParGrupa and ParNazwa <> :dParNazwa", params, "", false);

         for( int i = 0; i < rodzaje.getCount(); i++ ){
            Pcm72Konfig konfig = new Pcm72Konfig((UdrStruct)rodzaje.getValue(i));
            konfig.setParGrupa(grupa);
            konfig.store(true, resource, false);
         }

         // znacznik zmiany listy, w formacie używanym przez centralę
         Pcm72Konfig zmiana = new Pcm72Konfig();
         zmiana.setParGrupa(grupa);
         zmiana.setParNazwa("Zmiana");
         zmiana.setParWartosc(TDateTimeFactory.createDateTime().toStringFormatted("yyyyMMddHHmmss"));
         zmiana.store(true, resource, false);

         resource.commitTransaction();
         return rodzaje.getCount();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         throw new Exception(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   /**
   *   Zapisuje aktualizację reklamacji (dokument typu 24) z centrali: status
   *   (Opcja1), DataPom i teksty Realizacja/Decyzja/Historia1/Historia2
   *   lokalnego dokumentu SklepDokId
   *
   */
   public void zapiszAktualizacjeReklamacji(UdrStruct reklamacja) throws Exception {
      final int typDokReklamacji = 24;
      final String[] polaTekstow = { "Realizacja", "Decyzja", "Historia1", "Historia2" };
      final int[] znaczeniaTekstow = { 18, 32, 11, 12 };

      if( !reklamacja.hasField("SklepDokId") || reklamacja.getFieldObjectValue("SklepDokId") == null ){
         locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszAktualizacjeReklamacji>] Brak SklepDokId w reklamacji z centrali");
         return;
      }
      int dokId = UdrFactory.getKeyIdAsInt(reklamacja.getFieldObjectValue("SklepDokId"));

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();
         resource.startTransaction();

         String sql = "update Dok set Opcja1 = :dOpcja1, DataPom = :dDataPom where DokId = :dDokId and TypDok = :dTypDok";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dOpcja1", UdrFactory.getValueAsInteger(reklamacja.getFieldObjectValue("Opcja1"))));
         params.add(TSqlDbNamedFactory.createParam("dDataPom", reklamacja.hasField("DataPom") ? reklamacja.getFieldDateValue("DataPom") : null));
         params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
         params.add(TSqlDbNamedFactory.createParam("dTypDok", typDokReklamacji));
         int zmienione = TSqlDbNamedFactory.writeUpdate(resource, sql, params, false);

         if( zmienione > 0 ){
            for( int i = 0; i < polaTekstow.length; i++ ){
               String tekst = reklamacja.hasField(polaTekstow[i]) ? reklamacja.getFieldStringValue(polaTekstow[i]) : null;
               if( tekst != null && tekst.length() > 0 )
                  new Pcm72TekstDok(dokId, tekst, znaczeniaTekstow[i]).store(true, resource, false);
               else
                  Pcm72TekstDok.delete(resource, dokId, znaczeniaTekstow[i], false);
            }
         }else{
            locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszAktualizacjeReklamacji>] Brak reklamacji w sklepie, DokId=" + dokId);
         }

         resource.commitTransaction();
      }catch(Throwable t){
         if( resource != null && resource.isInTransaction() ) resource.rollbackTransactionSilent();
         throw new Exception(t.getMessage(), t);
      }finally{
         if( resource != null ) resource.release();
      }
   }

   //------------------ pliki obce -------------------------------------------

   /**
   *   Katalog plików obcych z konfiguracji (PcmReplFTPParamCentrala, DirInPliki
   *   lub DirOutPliki) zakończony separatorem; null gdy nie ustawiony
   *
   */
   private String katalogPlikowObcych(String parNazwa) throws Exception {
      String katalog = Pcm72Konfig.wczytaj(locDb.getSingleResource(), "PcmReplFTPParamCentrala", parNazwa, true).getParWartosc();
      if( katalog == null || katalog.trim().length() == 0 ) return null;
      katalog = katalog.trim();
      if( !katalog.endsWith(System.getProperty("file.separator")) )
         katalog += System.getProperty("file.separator");
      return katalog;
   }

   /**
   *   Zapisuje pliki obce z centrali do katalogu importu plików obcych; zwraca
   *   listę zapisanych plików
   *
   */
   public ArrayList<String> zapiszPlikiObce(UdrClosableIterator listaPlikow) throws Exception {
      String katalog = katalogPlikowObcych("DirInPliki");
      if( katalog == null || !new File(katalog).isDirectory() ){
         listaPlikow.close();
         throw new Exception("Katalog importu plikow obcych jest nieprawidlowy: " + katalog);
      }

      return UdrFactory.iterator2FileList(katalog, listaPlikow);
   }

   /**
   *   Zwraca nazwy plików z katalogu eksportu plików obcych (pusta tablica,
   *   gdy katalog nie jest ustawiony lub nie istnieje)
   *
   */
   public String[] odczytajPlikiObce() {
      try{
         String katalog = katalogPlikowObcych("DirOutPliki");
         if( katalog == null || !new File(katalog).isDirectory() ){
            locLog.logEvent(Level.SEVERE, "Katalog eksportu plikow obcych jest nieprawidlowy: " + katalog);
            return new String[0];
         }

         File[] pliki = new File(katalog).listFiles(
                           new FileFilter() {
                              @Override
                              public boolean accept( File file ) {
                                 // files still being written end with .tmp
                                 return file.isFile() && !file.getName().toLowerCase().endsWith(".tmp");
                              }
                           }
                        );
         if( pliki == null ) return new String[0];

         String[] nazwy = new String[pliki.length];
         for( int i = 0; i < pliki.length; i++ ) nazwy[i] = pliki[i].getName();
         Arrays.sort(nazwy);
         return nazwy;
      }catch(Throwable t){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<odczytajPlikiObce>] " + t.getMessage(), t);
         return new String[0];
      }
   }

   /**
   *   Zwraca iterator części pliku obcego z katalogu eksportu albo null,
   *   gdy pliku nie ma
   *
   */
   public UdrClosableIterator odczytajPlikObcy(String nazwaPliku) {
      try{
         String katalog = katalogPlikowObcych("DirOutPliki");
         if( katalog == null || nazwaPliku == null ) return null;

         File plik = new File(katalog, new File(nazwaPliku).getName());
         if( !plik.isFile() || !czyWKatalogu(plik, katalog) ){
            locLog.logEvent(Level.WARNING, "Brak pliku obcego do wyslania: " + nazwaPliku);
            return null;
         }

         ArrayList<String> lista = new ArrayList<String>();
         lista.add(plik.getName());
         return UdrFactory.fileList2ClosableIterator(katalog, lista);
      }catch(Throwable t){
         locLog.logEvent(Level.SEVERE, "[TPcmDb:<odczytajPlikObcy>] " + t.getMessage(), t);
         return null;
      }
   }

   /**
   *   Kasuje z katalogu eksportu plików obcych pliki o nazwach z pola "FileNames"
   *
   */
   public void usunPlikiObce(TBasicUdrStruct pliki) throws Exception {
      String katalog = katalogPlikowObcych("DirOutPliki");
      if( katalog == null || !new File(katalog).isDirectory() ){
         locLog.logEvent(Level.SEVERE, "Katalog eksportu plikow obcych jest nieprawidlowy: " + katalog);
         return;
      }

      UdrTable nazwy = pliki.getFieldTableValue("FileNames");
      for( int i = 0; i < nazwy.getCount(); i++ ){
         String nazwa = (String)nazwy.getValue(i);
         if( nazwa == null || nazwa.length() == 0 ) continue;

         File plik = new File(katalog, new File(nazwa).getName());
         // only plain files inside the export directory are deleted
         if( plik.isFile() && czyWKatalogu(plik, katalog) ){
            plik.delete();
         }else{
            locLog.logEvent(Level.WARNING, "Plik obcy nie zostanie usuniety: " + nazwa);
         }
      }
   }
   //------------------------- przeceny, etykietki, zmiany stawek VAT ----------------

   /**
   *   Sposób traktowania stanów przy tworzeniu przecen (Zakupy/PrzecenyTylkoStanyDodatnie):
   *   0 lub brak - wszystkie stany, 1 - tylko stany dodatnie, 2 - stany ujemne liczone jako zero
   */
   public enum PrzecenyTylkoStanyDodatnie {
      Wszystkie, TylkoDodatnie, Nieujemne
   }

   /**
   *   Informacja o zapisanym towarze: stan przed i po zapisie, do tworzenia przecen i etykietek
   */
   public static class TInfoZapisTowar {
      private Pcm72Towar towar = null;
      private boolean nowy = false;
      private boolean zmianaCenyDet = false;
      private boolean zmianaStVat = false;
      private boolean zmianaNazwy = false;
      private int staraStawkaVat = 0;
      private ArrayList<Pcm72Istw> stany = new ArrayList<Pcm72Istw>();
      private INumber staraCenaEw = TNumbersFactory.ZERO;
      private INumber nowaCenaEw = TNumbersFactory.ZERO;
      private INumber staraCenaDet = TNumbersFactory.ZERO;
      private INumber nowaCenaDet = TNumbersFactory.ZERO;

      public Pcm72Towar getTowar() { return towar; }
      public boolean isNowy() { return nowy; }
      public boolean isZmianaCenyDet() { return zmianaCenyDet; }
      public boolean isZmianaStVat() { return zmianaStVat; }
      public boolean isZmianaNazwy() { return zmianaNazwy; }
      public int getStaraStawkaVat() { return staraStawkaVat; }
      public ArrayList<Pcm72Istw> getStany() { return stany; }
      public INumber getStaraCenaEw() { return staraCenaEw; }
      public INumber getNowaCenaEw() { return nowaCenaEw; }
      public INumber getStaraCenaDet() { return staraCenaDet; }
      public INumber getNowaCenaDet() { return nowaCenaDet; }
   }

   private static INumber nz(INumber n) {
      return n == null ? TNumbersFactory.ZERO : n;
   }

   private static String nz(String s) {
      return s == null ? "" : s;
   }

   /**
   *   Porównuje towar przed zapisem (stary, null dla nowego) z towarem odczytanym z bazy po zapisie
   *   i zwraca listę informacji o zapisie (jeden element); resource nie jest zwalniany
   */
   private ArrayList<TInfoZapisTowar> utworzInfoZapisTowar(ISqlDbResource resource, Pcm72Towar stary, int towId) throws Exception {
      ArrayList<TInfoZapisTowar> lista = new ArrayList<TInfoZapisTowar>();
      Pcm72Towar po = Pcm72Towar.wczytaj(resource, towId, isIstniejeZmianaTylkoCen(), false);
      if (po == null) return lista;

      TInfoZapisTowar info = new TInfoZapisTowar();
      info.towar = po;
      info.nowy = (stary == null);
      info.nowaCenaEw = nz(po.getCenaEw());
      info.nowaCenaDet = nz(po.getCenaDet());
      int nowaStawka = po.getStawka() == null ? 0 : po.getStawka().intValue();
      if (stary == null) {
         info.staraStawkaVat = nowaStawka;
         info.staraCenaEw = TNumbersFactory.ZERO;
         info.staraCenaDet = TNumbersFactory.ZERO;
      } else {
         info.staraStawkaVat = stary.getStawka() == null ? 0 : stary.getStawka().intValue();
         info.staraCenaEw = nz(stary.getCenaEw());
         info.staraCenaDet = nz(stary.getCenaDet());
         info.zmianaCenyDet = info.staraCenaDet.compareTo(info.nowaCenaDet) != 0;
         info.zmianaStVat = info.staraStawkaVat != nowaStawka;
         info.zmianaNazwy = !nz(stary.getNazwa()).equals(nz(po.getNazwa()));
      }
      info.stany = Pcm72Istw.wczytajDlaTow(resource, towId, false);
      lista.add(info);
      return lista;
   }

   /**
   *   Odczytuje wartość liczbową parametru z tabeli Konfig; pusta lub błędna daje wartość domyślną
   */
   private int czytajKonfigInt(Pcm72Konfig.TPCMParametrKonfiguracji param, int domyslna) {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         String wartosc = Pcm72Konfig.getParamWartosc(resource, param).trim();
         if (wartosc.length() == 0) return domyslna;
         return Integer.parseInt(wartosc);
      } catch (Throwable t) {
         locLog.logEvent(Level.WARNING, "Błąd odczytu parametru " + param + ": " + t.getMessage(), t);
         return domyslna;
      } finally {
         if (resource != null) resource.release();
      }
   }

   public PrzecenyTylkoStanyDodatnie getPrzecenyTylkoStanyDodatnie() {
      int wartosc = czytajKonfigInt(Pcm72Konfig.TPCMParametrKonfiguracji.pcmparPrzecenyTylkoStanyDodatnie, 0);
      if (wartosc == 1) return PrzecenyTylkoStanyDodatnie.TylkoDodatnie;
      if (wartosc == 2) return PrzecenyTylkoStanyDodatnie.Nieujemne;
      return PrzecenyTylkoStanyDodatnie.Wszystkie;
   }

   /**
   *   0 - podatek od ceny jednostkowej, 1 - podatek od wartości (Zakupy/PrzecenyVatOdWartosci)
   */
   public int getPrzecenyVatOdWartosci() {
      return czytajKonfigInt(Pcm72Konfig.TPCMParametrKonfiguracji.pcmparPrzecenyVatOdWartosci, 0);
   }

   /**
   *   0 - podatek liczony od netto, inna wartość - od brutto (Zakupy/PrzecenyPodatekOdBrutto)
   */
   public int getPrzecenyPodatekOdBrutto() {
      return czytajKonfigInt(Pcm72Konfig.TPCMParametrKonfiguracji.pcmparPrzecenyPodatekOdBrutto, 0);
   }

   /**
   *   Zapisuje nieaktywny nagłówek zamrożonej przeceny (typ 19) dla magazynu
   */
   public Pcm72Dok zapiszPrzeceneZamrozenieNagl(Integer magId, int uzId) throws Exception {
      int cenySpBrutto = czytajKonfigInt(Pcm72Konfig.TPCMParametrKonfiguracji.pcmparCenySprzedazyBrutto, 1);
      return TPcmPrzeceny.zapiszPrzeceneZamrozenieNagl(locDb.getSingleResource(), magId, uzId, cenySpBrutto);
   }

   /**
   *   Zapisuje nieaktywny nagłówek dokumentu przeceny (typ 18) dla magazynu
   */
   public Pcm72Dok zapiszPrzeceneNagl(Integer magId, int uzId) throws Exception {
      int cenySpBrutto = czytajKonfigInt(Pcm72Konfig.TPCMParametrKonfiguracji.pcmparCenySprzedazyBrutto, 1);
      // znacznik (Opcja4) nie jest ustawiany dla przecen z replikacji
      return TPcmPrzeceny.zapiszPrzeceneNagl(locDb.getSingleResource(), magId, uzId, cenySpBrutto, 0);
   }

   /**
   *   Zapisuje linię przeceny; kolejność cen jak w TPcmPrzeceny.zapiszPrzeceneLinia
   */
   public Pcm72PozDok zapiszPrzeceneLinia(Integer dokId, int nrPoz, int towId, int stawka, INumber ilosc, INumber cenaSpPozBrutto,
                                          INumber cenaSpDetBrutto, INumber cenaOstBrutto, INumber cenaZakBrutto) throws Exception {
      return TPcmPrzeceny.zapiszPrzeceneLinia(locDb.getSingleResource(), dokId.intValue(), nrPoz, towId, stawka, nz(ilosc),
                                              nz(cenaSpPozBrutto), nz(cenaSpDetBrutto), nz(cenaOstBrutto), nz(cenaZakBrutto));
   }

   /**
   *   Aktywuje nagłówek zamrożonej przeceny
   */
   public void aktywujPrzeceneZamrozenieNagl(Integer dokId) throws Exception {
      TPcmPrzeceny.aktywujDok(locDb.getSingleResource(), dokId.intValue());
   }

   /**
   *   Zapisuje sumy i rozbicie na stawki oraz aktywuje dokument przeceny
   */
   public void zapiszKoniecPrzecena(Pcm72Dok naglowek, Pcm72RozbicieDok[] rozbicieTab) throws Exception {
      TPcmPrzeceny.zapiszKoniecPrzecena(locDb.getSingleResource(), naglowek.getDokid().intValue(),
                                        nz(naglowek.getNettoMag()), nz(naglowek.getPodatekMag()), rozbicieTab);
   }

   /**
   *   Data zmiany stawek VAT zapisana w sklepie (Inne/DataZmianyStawekVAT), yyyyMMdd...; pusta gdy brak
   */
   public String getDataDokZmStVat() throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         return nz(Pcm72Konfig.getParamWartosc(resource, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparDataZmianyStawekVAT)).trim();
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Tworzy dokumenty zmiany stawek VAT (typ 100), jeden na magazyn, dla towarów, którym zmieniła
   *   się stawka; zwraca liczbę utworzonych dokumentów
   */
   public int tworzenieDokZmianStVat(IDateTime dataDok, ArrayList<TRunPcmRepl.TZaktTowar> listaTow,
                                     Pcm72KonfigCentrala cfg_centrala, int uzId) throws Exception {
      int cenySpBrutto = czytajKonfigInt(Pcm72Konfig.TPCMParametrKonfiguracji.pcmparCenySprzedazyBrutto, 1);
      int tryb = getPrzecenyVatOdWartosci();
      // ceny zakupu partii: zachowanie ceny brutto oznacza przeliczenie netto wg nowej stawki
      boolean operujWNetto = cfg_centrala.getPrzyZmianieVatZachowajCeneZak() == Pcm72KonfigCentrala.PrzyZmianieVatZachowajCene.Brutto;

      HashMap<Integer, TPcmDokZmStVat.TZmStVatInfo> dokumenty = new HashMap<Integer, TPcmDokZmStVat.TZmStVatInfo>();
      ArrayList<Integer> kolejnoscMag = new ArrayList<Integer>();
      int ileDokumentow = 0;
      ISqlDbResource resource = null;

      try {
         resource = locDb.getSingleResource();
         resource.startTransaction();

         for (int i = 0; i < listaTow.size(); i++) {
            TRunPcmRepl.TZaktTowar z = listaTow.get(i);

            if (z.nowyTowar || !z.zmianaStawki || z.staraStawkaVat == z.nowaStawkaVat) continue;
            if (Pcm72Towar.checkByTowId(resource, z.towId, false) == null) continue;

            Iterator<Integer> itMag = z.stany.keySet().iterator();
            while (itMag.hasNext()) {
               Integer magId = itMag.next();
               TRunPcmRepl.TStanTowaru s = z.stany.get(magId);

               // dokument dotyczy tylko towaru, który jest na stanie
               if (s.stanMag == null || s.stanMag.isZero()) continue;

               TPcmDokZmStVat.TZmStVatInfo info = dokumenty.get(magId);
               if (info == null) {
                  info = TPcmDokZmStVat.createInfo(dataDok);
                  info.naglowek = TPcmDokZmStVat.zapiszNagl(resource, magId, uzId, dataDok, cenySpBrutto, 0);
                  dokumenty.put(magId, info);
                  kolejnoscMag.add(magId);
               }

               // każdy towar to dwie pozycje: stara stawka i nowa stawka
               Pcm72PozDok[] linie = TPcmDokZmStVat.zapiszLinieDok(resource, true, operujWNetto, info.naglowek,
                     info.ilLinii * 2 + 1, z.towId, z.staraStawkaVat, z.nowaStawkaVat, s.stanMag,
                     nz(z.staraCenaEw), nz(z.nowaCenaEw), nz(z.staraCenaDet), nz(z.nowaCenaDet), nz(s.cenaMag), null);
               if (linie != null) {
                  info.dosumujPozDok(linie, tryb, cenySpBrutto);
                  info.ilLinii++;
               }
            }
         }

         for (int i = 0; i < kolejnoscMag.size(); i++) {
            TPcmDokZmStVat.TZmStVatInfo info = dokumenty.get(kolejnoscMag.get(i));
            int dokId = info.naglowek.getDokid().intValue();

            TPcmDokZmStVat.zapiszKoniec(resource, dokId, nz(info.naglowek.getNetto()), nz(info.naglowek.getPodatek()),
                  nz(info.naglowek.getNettoDet()), nz(info.naglowek.getPodatekDet()),
                  nz(info.naglowek.getNettoMag()), nz(info.naglowek.getPodatekMag()));

            Pcm72RozbicieDok[] rozbicieTab = info.getRozbicieTab();
            for (int r = 0; r < rozbicieTab.length; r++) {
               rozbicieTab[r].setDokid(dokId);
               rozbicieTab[r].update(true, resource, false, null);
            }
            ileDokumentow++;
            locLog.logEvent(Level.INFO, "Utworzono dok. zmiany st. vat " + info.naglowek.getNrDok() + ", magazyn " + kolejnoscMag.get(i)
                  + ", pozycji: " + info.ilLinii);
         }

         resource.commitTransaction();
         return ileDokumentow;

      } catch (Throwable t) {
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }


   /**
   *   Odczytuje dane do wydruku etykietki towaru; dla towaru, którego nie ma w bazie,
   *   zwraca dane z ustawionym BezAutoEtykiet (bez wydruku)
   */
   public TPolaEtykietkiTowaru odczytajDaneEtykietki(int towId) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         TPolaEtykietkiTowaru pola = new TPolaEtykietkiTowaru();

         Pcm72Towar towar = Pcm72Towar.wczytaj(resource, towId, isIstniejeZmianaTylkoCen(), false);
         if (towar == null) {
            pola.setBezAutoEtykiet(1);
            return pola;
         }

         pola.setNazwa(nz(towar.getNazwa()));
         pola.setNazwaSkr(nz(towar.getSkrot()));
         pola.setKodKresk(nz(towar.getKod()).trim());
         pola.setCenaDet(nz(towar.getCenaDet()));
         pola.setCenaHurt(nz(towar.getCenaHurt()));
         pola.setCenaNoc(nz(towar.getCenaNoc()));
         pola.setCenaDod(nz(towar.getCenaDod()));
         pola.setCenaZak(nz(towar.getCenaEw()));
         pola.setOpis1(nz(towar.getOpis1()));
         pola.setOpis2(nz(towar.getOpis2()));
         pola.setOpis3(nz(towar.getOpis3()));
         pola.setOpis4(nz(towar.getOpis4()));
         pola.setTerminWazn(towar.getTermWazn());

         if (towar.getJMId() != null) {
            pola.setJm(nz(Pcm72JM.wczytajJm(resource, towar.getJMId().intValue(), false).getNazwa()));
         }

         if (towar.getProducent() != null) {
            Pcm72Kontrahent producent = Pcm72Kontrahent.wczytajById(resource, towar.getProducent(), false);
            if (producent != null) {
               pola.setProducentNazwaSkr(nz(producent.getSkrot()));
               pola.setProducentKod(nz(producent.getKod()));
            }
         }

         // pierwszy dostawca towaru
         Integer dostawcaId = null;
         UdrClosableIterator iter = Pcm72Dostawca.wczytajDostawcow(resource, towId, false);
         try {
            if (iter.next() && iter.getCurrentValue().getFieldObjectValue("KontrId") != null) {
               dostawcaId = UdrFactory.getKeyIdAsInt(iter.getCurrentValue().getFieldObjectValue("KontrId"));
            }
         } finally {
            iter.close();
         }
         if (dostawcaId != null) {
            Pcm72Kontrahent dostawca = Pcm72Kontrahent.wczytajById(resource, dostawcaId, false);
            if (dostawca != null) {
               pola.setDostawcaNazwaSkr(nz(dostawca.getSkrot()));
               pola.setDostawcaKod(nz(dostawca.getKod()));
            }
         }

         pola.setNotatki(nz(Pcm72Notatki.odczytajNotatkeTowaru(resource, towId, false)));

         // stan towaru - suma po magazynach
         INumber stan = TNumbersFactory.ZERO;
         ArrayList<Pcm72Istw> stany = Pcm72Istw.wczytajDlaTow(resource, towId, false);
         for (int i = 0; i < stany.size(); i++) {
            stan = stan.add(nz(stany.get(i).getStanMag()));
         }
         pola.setStanTowaru(stan);

         // asortyment może wyłączyć automatyczne etykietki
         if (towar.getAsId() != null) {
            Pcm72Asort asort = Pcm72Asort.wczytajWgId(resource, towar.getAsId().intValue(), false);
            if (asort != null && asort.getBezAutoEtykiet() != null) {
               pola.setBezAutoEtykiet(asort.getBezAutoEtykiet().intValue());
            }
         }

         return pola;
      } catch (Throwable t) {
         throw new Exception(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   //------------------------- import z centrali central ----------------

   /**
   *   Identyfikatory lokalne wskazane przez tabelę "Sklepy" (numer seryjny sklepu i identyfikator
   *   w sklepie), wg SklepTowar (czyTowar) lub SklepKontr
   */
   private ArrayList<Integer> lokalneIdWgSklepow(ISqlDbResource resource, UdrStruct struktura, String poleTabeli,
                                                 String poleSklepId, boolean czyTowar) throws Exception {
      ArrayList<Integer> wynik = new ArrayList<Integer>();
      if (!struktura.hasField(poleTabeli) || struktura.getFieldObjectValue(poleTabeli) == null) return wynik;

      UdrTable sklepy = struktura.getFieldTableValue(poleTabeli);
      for (int i = 0; i < sklepy.getCount(); i++) {
         UdrStruct wiersz = (UdrStruct) sklepy.getValue(i);
         if (wiersz.getFieldObjectValue("NrSeryjny") == null || wiersz.getFieldObjectValue(poleSklepId) == null) continue;

         Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(resource, wiersz.getFieldStringValue("NrSeryjny"), false);
         if (sklep == null || sklep.getSklepId() == null) continue;

         Integer idSklepowe = UdrFactory.getKeyIdAsInt(wiersz.getFieldObjectValue(poleSklepId));
         Integer id = czyTowar ? Pcm72SklepTowar.checkBySklepTowId(resource, sklep.getSklepId(), idSklepowe, false)
                               : Pcm72SklepKontrahent.checkBySklepKontrId(resource, sklep.getSklepId(), idSklepowe, false);
         if (id != null && !wynik.contains(id)) wynik.add(id);
      }
      return wynik;
   }

   /**
   *   Czy rekord lokalny zmieniony później niż dane z centrali central ma zostać pominięty
   */
   private static boolean czyPominacNowszy(IDateTime zmianaLokalna, IDateTime zmianaCC, boolean czyNadpisacModyfikowaneWczesniej) {
      if (czyNadpisacModyfikowaneWczesniej) return false;
      if (zmianaLokalna == null || zmianaCC == null) return false;
      return zmianaLokalna.compareTo(zmianaCC) > 0;
   }

   /**
   *   Aktualizuje towary powiązane (przez sklepy scentralizowane) z towarem centrali central
   */
   public void zapiszCentralaCentralTowar(UdrStruct struktura, Pcm72TowarReplikowanePola pola, Pcm72KonfigCentrala cfg_centrala,
                                          boolean czyNadpisacModyfikowaneWczesniej) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         ArrayList<Integer> towary = lokalneIdWgSklepow(resource, struktura, "Sklepy", "SklepTowId", true);
         if (towary.size() == 0) {
            locLog.logEvent(Level.INFO, "Centrala central: brak powiazanego towaru dla TowId="
                  + UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("TowId")));
            return;
         }

         Pcm72Towar zCentrali = new Pcm72Towar(struktura, isIstniejeZmianaTylkoCen());

         Integer jmId = null;
         if (struktura.hasField("JmNazwa") && struktura.getFieldObjectValue("JmNazwa") != null) {
            jmId = Pcm72JM.checkByName(resource, struktura.getFieldStringValue("JmNazwa"), false);
         }
         Integer producent = null;
         ArrayList<Integer> producenci = lokalneIdWgSklepow(resource, struktura, "ProducentTab", "SklepKontrId", false);
         if (producenci.size() > 0) producent = producenci.get(0);

         resource.startTransaction();

         for (int i = 0; i < towary.size(); i++) {
            int towId = towary.get(i).intValue();
            Pcm72Towar lokalny = Pcm72Towar.wczytaj(resource, towId, isIstniejeZmianaTylkoCen(), false);
            if (lokalny == null) continue;

            if (czyPominacNowszy(lokalny.getZmiana(), zCentrali.getZmiana(), czyNadpisacModyfikowaneWczesniej)) {
               locLog.logEvent(Level.INFO, "Centrala central: towar TowId=" + towId + " zmieniony pozniej, pominiety");
               continue;
            }

            // tylko pola zapisane poniżej trafiają do update
            Pcm72Towar towar = new Pcm72Towar(isIstniejeZmianaTylkoCen());
            towar.clearChangeFlag();
            towar.setTowId(towId);
            towar.setNazwa(zCentrali.getNazwa());
            if (pola.czyStawkaVat() != Pcm72TowarReplikowanePola.W_SKLEPIE && zCentrali.getStawka() != null)
               towar.setStawka(zCentrali.getStawka().intValue());
            if (pola.czyIndeks1() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setIndeks1(zCentrali.getIndeks1());
            if (pola.czyIndeks2() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setIndeks2(zCentrali.getIndeks2());
            if (pola.czyOpis1() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setOpis1(zCentrali.getOpis1());
            if (pola.czyOpis2() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setOpis2(zCentrali.getOpis2());
            if (pola.czyOpis3() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setOpis3(zCentrali.getOpis3());
            if (pola.czyOpis4() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setOpis4(zCentrali.getOpis4());
            if (pola.czyTermWazn() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setTermWazn(zCentrali.getTermWazn());
            if (pola.czyIleWZgrzewce() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setIleWZgrzewce(nz(zCentrali.getIleWZgrzewce()));
            if (pola.czyIleWCalosci() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setIleWCalosci(nz(zCentrali.getIleWCalosci()));
            if (pola.czyNrDrukarki() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setNrDrukarki(zCentrali.getNrDrukarki());
            if (jmId != null && pola.czyJM() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setJMId(jmId);
            if (producent != null && pola.czyProducent() != Pcm72TowarReplikowanePola.W_SKLEPIE) towar.setProducent(producent);

            // ceny sprzedaży i zakupu, chyba że zablokowane w towarze lokalnym
            if (lokalny.getBlokCenSp() == 0) {
               towar.setCenaDet(nz(zCentrali.getCenaDet()));
               towar.setCenaHurt(nz(zCentrali.getCenaHurt()));
               towar.setCenaNoc(nz(zCentrali.getCenaNoc()));
               towar.setCenaDod(nz(zCentrali.getCenaDod()));
            }
            if (lokalny.getBlokCenyZak() == 0) {
               towar.setCenaEw(nz(zCentrali.getCenaEw()));
            }

            towar.setZmiana(TDateTimeFactory.createDateTime());
            if (isIstniejeZmianaTylkoCen()) {
               towar.setZmianaTylkoCen(TDateTimeFactory.createDateTime());
            }
            towar.storeOnlyUpdate(resource, false);
         }

         resource.commitTransaction();

      } catch (Throwable t) {
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Aktualizuje kontrahentów powiązanych (przez sklepy scentralizowane) z kontrahentem centrali central
   */
   public void zapiszCentralaCentralKontrahent(UdrStruct struktura, Pcm72KontrahentReplikowanePola pola, Pcm72KonfigCentrala cfg_centr,
                                               boolean czyNadpisacModyfikowaneWczesniej) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         ArrayList<Integer> kontrahenci = lokalneIdWgSklepow(resource, struktura, "Sklepy", "SklepKontrId", false);
         if (kontrahenci.size() == 0) {
            locLog.logEvent(Level.INFO, "Centrala central: brak powiazanego kontrahenta dla KontrId="
                  + UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KontrId")));
            return;
         }

         boolean lSumuj = cfg_centr.czySumowaniePunktowWCentrali();
         boolean lRegulyRabatowe = cfg_centr.czyRegulyRabatowe() && cfg_centr.czyRabatyLojalnoscioweWCentrali() && cfg_centr.czyModulDodPunktyLojal();

         resource.startTransaction();

         for (int i = 0; i < kontrahenci.size(); i++) {
            int kontrId = kontrahenci.get(i).intValue();

            Pcm72Kontrahent istniejacy = new Pcm72Kontrahent();
            istniejacy.read(kontrId, resource, false);
            if (istniejacy.getKontrId() == null) continue;

            Pcm72Kontrahent zCentrali = new Pcm72Kontrahent(struktura);
            if (czyPominacNowszy(istniejacy.getZmiana(), zCentrali.getZmiana(), czyNadpisacModyfikowaneWczesniej)) {
               locLog.logEvent(Level.INFO, "Centrala central: kontrahent KontrId=" + kontrId + " zmieniony pozniej, pominiety");
               continue;
            }

            zCentrali.setKontrId(kontrId);
            aktualizujStaregoKontrahenta(istniejacy, zCentrali, pola, lSumuj, lRegulyRabatowe);
            istniejacy.setZmiana(TDateTimeFactory.createDateTime());
            istniejacy.store(true, resource, false);
         }

         resource.commitTransaction();

      } catch (Throwable t) {
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje nagłówek dokumentu (kontrakt, cennik) z centrali central; dokument lokalny jest
   *   wskazany przez CentrDokId. Zwraca null, gdy dokument istnieje i nie należy go nadpisywać.
   */
   public Pcm72Dok zapiszCentralaCentralDokZCentrali(UdrStruct struktura, boolean czyNadpisacModyfikowaneWczesniej) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         int centrDokId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("DokId"));
         Integer lokDokId = Pcm72Dok.checkByCentrDokId(resource, centrDokId, false);

         if (lokDokId != null && !czyNadpisacModyfikowaneWczesniej) {
            locLog.logEvent(Level.INFO, "Centrala central: dokument CentrDokId=" + centrDokId + " juz istnieje (DokId=" + lokDokId + "), pominiety");
            return null;
         }

         ArrayList<Integer> kontrahenci = lokalneIdWgSklepow(resource, struktura, "Sklepy", "SklepKontrId", false);

         Pcm72Dok dok = new Pcm72Dok(struktura);
         dok.setCentrDokId(centrDokId);

         // magazyn z centrali central zamieniany na lokalny, gdy takiego nie ma
         boolean jestMagazyn = false;
         for (int i = 0; i < magazyny.size(); i++) {
            if (magazyny.get(i).getMagId() != null && magazyny.get(i).getMagId().intValue() == dok.getMagid()) jestMagazyn = true;
         }
         if (!jestMagazyn && magazyny.size() > 0) dok.setMagid(magazyny.get(0).getMagId());

         resource.startTransaction();

         if (lokDokId != null) {
            // poprzednia zawartość dokumentu jest zastępowana
            int dokId = lokDokId.intValue();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            Pcm72PozDok.usunWszystkoDlaDok(resource, 0, dokId, false);
            if (Pcm72TekstPoz.isExistsTable()) Pcm72TekstPoz.usunTekstyDlaDokumentu(resource, dokId, false);
            TSqlDbNamedFactory.write(resource, "delete from RozbicieDok where DokId = :dDokId", params, "", false);
            TSqlDbNamedFactory.write(resource, "delete from TekstDok where DokId = :dDokId", params, "", false);
            TSqlDbNamedFactory.write(resource, "delete from DokKontr where DokId = :dDokId", params, "", false);
            TSqlDbNamedFactory.write(resource, "delete from DokDodKth where DokId = :dDokId", params, "", false);

            dok.setDokid(lokDokId);
            dok.store(true, resource, false);
         } else {
            dok.setDokid(0);
            dok.store(false, resource, false);
         }
         int dokId = dok.getDokid().intValue();

         if (kontrahenci.size() > 0) {
            Pcm72DokKontr dokKontr = new Pcm72DokKontr();
            dokKontr.setDokId(dokId);
            dokKontr.setKontrId(kontrahenci.get(0).intValue());
            dokKontr.store(false, resource, false);
         }

         // sklepy, których dotyczy dokument (DokDodKth, znaczenia od 1000)
         if (struktura.hasField("DokDodKth") && struktura.getFieldObjectValue("DokDodKth") != null) {
            UdrTable sklepy = struktura.getFieldTableValue("DokDodKth");
            int znaczenie = 1000;
            for (int i = 0; i < sklepy.getCount(); i++) {
               Object nrSeryjny = sklepy.getValue(i);
               if (nrSeryjny == null) continue;
               Pcm72Sklep sklep = Pcm72Sklep.wczytajWgNumeruSeryjnego(resource, nrSeryjny.toString(), false);
               if (sklep == null || sklep.getSklepId() == null) continue;
               Pcm72DokDodKth dodKth = new Pcm72DokDodKth();
               dodKth.setDokId(dokId);
               dodKth.setZnaczenie(znaczenie++);
               dodKth.setKontrId(sklep.getSklepId().intValue());
               dodKth.store(false, resource, false);
            }
         }

         if (struktura.hasField("RozbicieDok") && struktura.getFieldObjectValue("RozbicieDok") != null) {
            UdrTable tab = struktura.getFieldTableValue("RozbicieDok");
            for (int i = 0; i < tab.getCount(); i++) {
               Pcm72RozbicieDok rozb = new Pcm72RozbicieDok((UdrStruct) tab.getValue(i));
               rozb.setDokid(dokId);
               rozb.update(true, resource, false, null);
            }
         }

         if (struktura.hasField("TekstDok") && struktura.getFieldObjectValue("TekstDok") != null) {
            UdrTable tab = struktura.getFieldTableValue("TekstDok");
            for (int i = 0; i < tab.getCount(); i++) {
               Pcm72TekstDok tekst = new Pcm72TekstDok((UdrStruct) tab.getValue(i));
               tekst.setDokid(dokId);
               tekst.insert(resource);
            }
         }

         resource.commitTransaction();
         return dok;

      } catch (Throwable t) {
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje pozycję dokumentu z centrali central; towar wskazany przez tabelę "Sklepy"
   */
   public void zapiszCentralaCentralPozDokZCentrali(Integer dokId, UdrStruct struktura, boolean czyNadpisacModyfikowaneWczesniej) throws Exception {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         int kolejnosc = struktura.getFieldIntegerValue("Kolejnosc");
         ArrayList<Integer> towary = lokalneIdWgSklepow(resource, struktura, "Sklepy", "SklepTowId", true);
         if (towary.size() == 0) {
            locLog.logEvent(Level.WARNING, "Centrala central: brak powiazanego towaru dla pozycji " + kolejnosc + " dokumentu DokId=" + dokId);
            return;
         }

         Pcm72PozDok istniejaca = Pcm72PozDok.wczytaj(resource, dokId.intValue(), kolejnosc, false);
         if (istniejaca != null && !czyNadpisacModyfikowaneWczesniej) return;

         Pcm72PozDok poz = new Pcm72PozDok(struktura);
         poz.setDokId(dokId.intValue());
         poz.setTowId(towary.get(0).intValue());

         resource.startTransaction();

         if (istniejaca != null && Pcm72TekstPoz.isExistsTable()) {
            Pcm72TekstPoz.usunTekstyDlaDokumentu(resource, dokId.intValue(), kolejnosc, false);
         }
         poz.storeStd(istniejaca != null, resource, false);

         if (Pcm72TekstPoz.isExistsTable() && struktura.hasField("TekstPoz") && struktura.getFieldObjectValue("TekstPoz") != null) {
            UdrTable tab = struktura.getFieldTableValue("TekstPoz");
            for (int i = 0; i < tab.getCount(); i++) {
               Pcm72TekstPoz tekst = new Pcm72TekstPoz((UdrStruct) tab.getValue(i));
               tekst.setDokId(dokId.intValue());
               tekst.store(true, resource, false);
            }
         }

         resource.commitTransaction();

      } catch (Throwable t) {
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   // ceny harmonogramów z centrali central: CentrHarmId -> (lokalny TowId -> cena), do aktywacji
   private HashMap<Integer, HashMap<Integer, Pcm72HarmCeny>> locCCHarmCeny = new HashMap<Integer, HashMap<Integer, Pcm72HarmCeny>>();

   /**
   *   Zbiera ceny harmonogramu z centrali central dla towarów lokalnych (wg sklepów scentralizowanych);
   *   bez czyAktualizowac ceny już zapisane w lokalnym harmonogramie nie są zmieniane
   */
   public void hzcCentralaCentralZapiszCenyTmp(UdrTable harmCeny, boolean czyAktualizowac) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         final String sqlIstnieje = "select TowId from HarmCeny where HarmId = :dHarmId and TowId = :dTowId";

         for (int i = 0; i < harmCeny.getCount(); i++) {
            UdrStruct linia = (UdrStruct) harmCeny.getValue(i);
            Integer centrHarmId = UdrFactory.getKeyIdAsInt(linia.getFieldObjectValue("HarmId"));

            ArrayList<Integer> towary = lokalneIdWgSklepow(resource, linia, "Sklepy", "SklepTowId", true);
            if (towary.size() == 0) continue;

            Pcm72HarmWpis lokalny = null;
            if (!czyAktualizowac) lokalny = Pcm72HarmWpis.readByCentrId(resource, centrHarmId, false);

            HashMap<Integer, Pcm72HarmCeny> ceny = locCCHarmCeny.get(centrHarmId);
            if (ceny == null) {
               ceny = new HashMap<Integer, Pcm72HarmCeny>();
               locCCHarmCeny.put(centrHarmId, ceny);
            }

            for (int k = 0; k < towary.size(); k++) {
               Integer towId = towary.get(k);
               if (lokalny != null) {
                  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                  params.add(TSqlDbNamedFactory.createParam("dHarmId", lokalny.getHarmId()));
                  params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
                  if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlIstnieje, params, null, false) != null) continue;
               }
               Pcm72HarmCeny cena = new Pcm72HarmCeny(linia);
               cena.setTowId(towId);
               ceny.put(towId, cena);
            }
         }
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje wpis harmonogramu z centrali central i zebrane dla niego ceny; null, gdy harmonogram
   *   został już uwzględniony
   */
   public Pcm72HarmWpis hzcCentralaCentralAktywuj(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      Integer centrHarmId = null;
      try {
         resource = locDb.getSingleResource();
         centrHarmId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("HarmId"));

         Pcm72HarmWpis istniejHarm = Pcm72HarmWpis.readByCentrId(resource, centrHarmId, false);
         Pcm72HarmWpis harmWp = new Pcm72HarmWpis(struktura);
         boolean czyInsert = false;

         if (istniejHarm != null) {
            if (istniejHarm.getUwzgledniony() == 2) {
               locLog.logEvent(Level.INFO, "Import HZC z centrali central, HarmId = " + centrHarmId + " zostal juz uwzgledniony, zostanie pominiety");
               return null;
            }
            harmWp.setHarmId(istniejHarm.getHarmId());
            harmWp.setUwzgledniony(istniejHarm.getUwzgledniony());
         } else {
            harmWp.setHarmId(null);
            harmWp.setUwzgledniony(0);
            czyInsert = true;
         }
         harmWp.setCentrHarmId(centrHarmId.intValue());

         if (harmWp.getPolId() != null) {
            Integer polId = Pcm72Polityka.checkByCentrId(resource, harmWp.getPolId(), false);
            if (polId == null) {
               Pcm72Polityka polrec = new Pcm72Polityka();
               polrec.setAktywny(1);
               polrec.setCentrPolId(harmWp.getPolId());
               polrec.setNazwa("");
               polrec.setZastosowanie(0);
               polrec.setPolId(null);
               polrec.store(false, resource, false);
               polId = polrec.getPolId();
            }
            harmWp.setPolId(polId);
         }

         resource.startTransaction();
         harmWp.store(!czyInsert, resource, false);

         HashMap<Integer, Pcm72HarmCeny> ceny = locCCHarmCeny.get(centrHarmId);
         if (ceny != null) {
            Iterator<Pcm72HarmCeny> it = ceny.values().iterator();
            while (it.hasNext()) {
               Pcm72HarmCeny cena = it.next();
               cena.setHarmId(harmWp.getHarmId());
               cena.store(true, resource, false);
            }
         }

         resource.commitTransaction();
         return harmWp;

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t2) {
            locLog.logEvent(Level.SEVERE, t2.getMessage(), t2);
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (centrHarmId != null) locCCHarmCeny.remove(centrHarmId);
         if (resource != null) resource.release();
      }
   }
   //-------------------- person types, consents, banks, fees, excise groups, reg. numbers,
   //-------------------- loyalty accounts, roles, panels (import from the central server)


   /**
   *   Pusty iterator - zwracany przy odczycie z nieistniejącej tabeli
   *
   */
   private UdrClosableIterator pustyIterator() {
      return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<UdrStruct>());
   }


   /**
   *   Zapisuje typ osoby z centrali wraz z formularzem zgód (FormZgod)
   *
   */
   public void zapiszTypOs(UdrStruct struktura) throws Exception {
      if (!Pcm72TypOs.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrTypOsId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("TypOsId"));
         Integer nrWiersza = Pcm72TypOs.checkByCentrId(resource, centrTypOsId, false);

         Pcm72TypOs typOs = new Pcm72TypOs(struktura);
         typOs.setTypOsId(nrWiersza);
         typOs.setCentrTypOsId(centrTypOsId);

         // existing consent links of this type (only for an existing type)
         HashMap<Integer,String> stareZgody = new HashMap<Integer,String>();
         boolean czyFormZgod = Pcm72FormZgod.isExistsTable() && struktura.hasField("FormZgod")
                               && struktura.getFieldObjectValue("FormZgod") != null;
         if (czyFormZgod && nrWiersza != null) {
            UdrTable stare = Pcm72FormZgod.wczytaj(resource, nrWiersza.intValue());
            for (int i = 0; i < stare.getCount(); i++) {
               stareZgody.put(UdrFactory.getKeyIdAsInt(((UdrStruct)stare.getValue(i)).getFieldObjectValue("ZgId")), "1");
            }
         }

         resource.startTransaction();
         typOs.store(true, resource, false);

         if (czyFormZgod) {
            UdrTable tabela = struktura.getFieldTableValue("FormZgod");
            for (int i = 0; i < tabela.getCount(); i++) {
               UdrStruct wiersz = (UdrStruct)tabela.getValue(i);
               Integer zgId = Pcm72Zgoda.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(wiersz.getFieldObjectValue("ZgId")), false);
               // consent not imported yet - the link is skipped
               if (zgId == null) continue;

               Pcm72FormZgod form = new Pcm72FormZgod(wiersz);
               form.setTypOsId(typOs.getTypOsId());
               form.setZgId(zgId);
               form.store(true, resource, false);
               stareZgody.remove(zgId);
            }

            // links no longer present in the central type are removed
            for (Integer zgId : stareZgody.keySet()) {
               ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
               params.add(TSqlDbNamedFactory.createParam("dTypOsId", typOs.getTypOsId()));
               params.add(TSqlDbNamedFactory.createParam("dZgId", zgId));
               TSqlDbNamedFactory.write(resource, "delete from FormZgod where TypOsId = :dTypOsId and ZgId = :dZgId", params, "", false);
            }
         }

         resource.commitTransaction();

      }catch(Throwable t){
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Odczytuje typy osób zmienione po podanym czasie (z tabelą FormZgod)
   *
   */
   public UdrClosableIterator readTypOs(IDateTime czas) throws ESqlDbException {
      if (!Pcm72TypOs.isExistsTable()) return pustyIterator();

      try {
         final String sqlTypOs = "select * from TypOs where Zmiana > :dZmiana order by TypOsId";
         final String sqlFormZgod = "select * from FormZgod where TypOsId in (select TypOsId from TypOs where Zmiana > :dZmiana) order by TypOsId, ZgId";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         String[] keyFields = {"TypOsId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("FormZgod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlFormZgod,
                                                                                       params, null, true));

         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlTypOs, params, rowConv, true);

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Zapisuje zgodę z centrali wraz z jej tekstami (TekstZgody)
   *
   */
   public void zapiszZgoda(UdrStruct struktura) throws Exception {
      if (!Pcm72Zgoda.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrZgId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("ZgId"));
         Integer nrWiersza = Pcm72Zgoda.checkByCentrId(resource, centrZgId, false);

         Pcm72Zgoda zgoda = new Pcm72Zgoda(struktura);
         zgoda.setZgId(nrWiersza);
         zgoda.setCentrZgId(centrZgId);

         resource.startTransaction();
         zgoda.store(true, resource, false);

         if (Pcm72TekstZgody.isExistsTable() && struktura.hasField("TekstZgody")
             && struktura.getFieldObjectValue("TekstZgody") != null) {
            UdrTable tabela = struktura.getFieldTableValue("TekstZgody");
            for (int i = 0; i < tabela.getCount(); i++) {
               Pcm72TekstZgody tekst = new Pcm72TekstZgody((UdrStruct)tabela.getValue(i));
               tekst.setZgId(zgoda.getZgId());
               tekst.store(true, resource, false);
            }
         }

         resource.commitTransaction();

      }catch(Throwable t){
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Odczytuje zgody zmienione po podanym czasie (z tabelą TekstZgody)
   *
   */
   public UdrClosableIterator readZgoda(IDateTime czas) throws ESqlDbException {
      if (!Pcm72Zgoda.isExistsTable()) return pustyIterator();

      try {
         final String sqlZgoda = "select * from Zgoda where Zmiana > :dZmiana order by ZgId";
         final String sqlTekst = "select * from TekstZgody where ZgId in (select ZgId from Zgoda where Zmiana > :dZmiana) order by ZgId, Wersja, Kolejnosc";

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         String[] keyFields = {"ZgId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("TekstZgody", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlTekst,
                                                                                         params, null, true));

         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlZgoda, params, rowConv, true);

      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Zapisuje stan zgody kontrahenta z centrali (CentrStanZgody, identyfikatory lokalne)
   *
   */
   public void zapiszCentrStanZgody(UdrStruct struktura) throws Exception {
      if (!Pcm72CentrStanZgody.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer kontrId = Pcm72Kontrahent.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KontrId")), false);
         Integer zgId = Pcm72Zgoda.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("ZgId")), false);

         // customer or consent not present in the shop - nothing to link the state to
         if (kontrId == null || zgId == null) return;

         Pcm72CentrStanZgody stan = new Pcm72CentrStanZgody(struktura);
         stan.setKontrId(kontrId);
         stan.setZgId(zgId);
         stan.store(true, resource, false);

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Odczytuje zdarzenia osób (ZdarzOs) zmienione po podanym czasie
   *
   */
   public UdrClosableIterator odczytajZdarzOs(IDateTime czas) throws ESqlDbException {
      return czytajWierszeTabeli("ZdarzOs", czas, null, "KontrId, Kiedy");
   }

   /**
   *   Odczytuje banki zmienione po podanym czasie
   *
   */
   public UdrClosableIterator odczytajBanki(IDateTime czas) throws ESqlDbException {
      return czytajWierszeTabeli("Bank", czas, null, "BankId");
   }

   /**
   *   Odczytuje konta bankowe zmienione po podanym czasie
   *
   */
   public UdrClosableIterator odczytajKontaBankowe(IDateTime czas) throws ESqlDbException {
      return czytajWierszeTabeli("KontoBankowe", czas, null, "KBId");
   }

   /**
   *   Zapisuje bank z centrali (powiązanie przez CentrBankId, dalej nazwa i adres)
   *
   */
   public void zapiszBank(TBasicUdrStruct struktura) throws Exception {
      if (!Pcm72Bank.isExistsTable()) return;
      if (!Pcm72Bank.isExistsFieldCentrBankId()) {
         locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszBank>] Brak pola Bank.CentrBankId - bank pominięty");
         return;
      }

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrBankId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("BankId"));
         Integer nrWiersza = Pcm72Bank.checkByCentrId(resource, centrBankId, false);
         if (nrWiersza == null) {
            nrWiersza = Pcm72Bank.checkByNazwaAdres(resource, struktura.getFieldStringValue("Nazwa"), struktura.getFieldStringValue("Adres"), false);
         }

         Pcm72Bank bank = new Pcm72Bank(struktura);
         bank.setBankId(nrWiersza);
         bank.setCentrBankId(centrBankId);
         bank.store(true, resource, false);

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Deaktywuje banki nie powiązane z centralą
   *
   */
   public void deaktywowacNiecentralneBanki() throws Exception {
      if (!Pcm72Bank.isExistsTable() || !Pcm72Bank.isExistsFieldCentrBankId()) return;

      Pcm72Bank.deaktywowacNiecentralne(locDb.getSingleResource(), true);
   }

   /**
   *   Zapisuje konto bankowe z centrali; bank, waluta i konto powiązane
   *   są tłumaczone na identyfikatory lokalne
   *
   */
   public void zapiszKontoBankowe(TBasicUdrStruct struktura, Pcm72KonfigCentrala cfg_centr) throws Exception {
      if (!Pcm72KontoBankowe.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrKBId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KBId"));

         Integer bankId = Pcm72Bank.checkByCentrId(resource, idZPola(struktura, "BankId"), false);
         Integer walId = Pcm72Waluta.checkByCentrId(resource, idZPola(struktura, "WalId"), false);
         if (walId == null && struktura.hasField("KbKodWaluty")) {
            walId = Pcm72Waluta.checkByKod(resource, struktura.getFieldStringValue("KbKodWaluty"), false);
         }
         if (bankId == null || walId == null) {
            locLog.logEvent(Level.WARNING, "[TPcmDb:<zapiszKontoBankowe>] Konto " + struktura.getFieldStringValue("Numer")
                            + " pominięte - brak banku lub waluty w bazie sklepu");
            return;
         }

         Integer nrWiersza = Pcm72KontoBankowe.checkByCentrId(resource, centrKBId, false);
         if (nrWiersza == null) {
            nrWiersza = Pcm72KontoBankowe.checkByNumer(resource, struktura.getFieldStringValue("Numer"), false);
         }

         Pcm72KontoBankowe konto = new Pcm72KontoBankowe(struktura);
         konto.setKBId(nrWiersza);
         konto.setCentrKBId(centrKBId);
         konto.setBankId(bankId);
         konto.setWalId(walId);
         Integer powKBId = idZPola(struktura, "PowKBId");
         konto.setPowKBId(powKBId == null ? null : Pcm72KontoBankowe.checkByCentrId(resource, powKBId, false));
         // the central warehouse id has no counterpart in the shop database
         konto.setMagId(null);
         konto.store(true, resource, false);

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Deaktywuje konta bankowe nie powiązane z centralą
   *
   */
   public void deaktywowacNiecentralneKontaBankowe() throws Exception {
      if (!Pcm72KontoBankowe.isExistsTable()) return;

      Pcm72KontoBankowe.deaktywowacNiecentralne(locDb.getSingleResource(), true);
   }

   /**
   *   Zapisuje opłatę (prowizję, odsetki) z centrali
   *
   */
   public void zapiszOplata(TBasicUdrStruct struktura) throws Exception {
      if (!Pcm72Oplata.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrOplataId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("OplataId"));
         Integer nrWiersza = Pcm72Oplata.checkByCentrId(resource, centrOplataId, false);

         Pcm72Oplata oplata = new Pcm72Oplata(struktura);
         oplata.setOplataId(nrWiersza);
         oplata.setCentrOplataId(centrOplataId);

         Integer centrKBId = idZPola(struktura, "KBId");
         Integer kbId = null;
         if (centrKBId != null && Pcm72KontoBankowe.isExistsTable()) {
            kbId = Pcm72KontoBankowe.checkByCentrId(resource, centrKBId, false);
         }
         oplata.setKBId(kbId);

         oplata.store(true, resource, false);

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Deaktywuje opłaty nie powiązane z centralą
   *
   */
   public void deaktywowacNiecentralneOplaty() throws Exception {
      if (!Pcm72Oplata.isExistsTable()) return;

      Pcm72Oplata.deaktywowacNiecentralne(locDb.getSingleResource(), true);
   }

   /**
   *   Odczytuje opłaty zmienione po podanym czasie
   *
   */
   public UdrClosableIterator readOplata(IDateTime czas) throws ESqlDbException {
      return czytajWierszeTabeli("Oplata", czas, null, "OplataId");
   }

   /**
   *   Zapisuje grupę akcyzową z centrali wraz z tabelą akcyzową
   *
   */
   public void zapiszGrupaAkcyzowa(UdrStruct struktura) throws Exception {
      if (!Pcm72GrupaAkcyzowa.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrGrAkcId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("GrAkcId"));
         Integer nrWiersza = Pcm72GrupaAkcyzowa.checkByCentrId(resource, centrGrAkcId, false);

         Pcm72GrupaAkcyzowa grupa = new Pcm72GrupaAkcyzowa(struktura);
         grupa.setGrAkcId(nrWiersza);
         grupa.setCentrGrAkcId(centrGrAkcId);

         boolean czyTabela = Pcm72TabelaAkcyzowa.isExistsTable() && struktura.hasField("TabelaAkcyzowa")
                             && struktura.getFieldObjectValue("TabelaAkcyzowa") != null;

         HashMap<String, Pcm72TabelaAkcyzowa> stare = new HashMap<String, Pcm72TabelaAkcyzowa>();
         if (czyTabela && nrWiersza != null) {
            stare = Pcm72TabelaAkcyzowa.wczytajDlaGrAkc(nrWiersza.intValue(), resource, false);
         }

         resource.startTransaction();
         grupa.store(true, resource, false);

         if (czyTabela) {
            UdrTable tabela = struktura.getFieldTableValue("TabelaAkcyzowa");
            for (int i = 0; i < tabela.getCount(); i++) {
               Pcm72TabelaAkcyzowa wpis = new Pcm72TabelaAkcyzowa((UdrStruct)tabela.getValue(i));
               wpis.setGrAkcId(grupa.getGrAkcId());
               wpis.store(true, resource, false);
               stare.remove(wpis.getHashKey());
            }
            // rates removed in the central group are removed here too
            for (Pcm72TabelaAkcyzowa wpis : stare.values()) {
               Pcm72TabelaAkcyzowa.usun(resource, wpis.getGrAkcId().intValue(), wpis.getOdDaty(), false);
            }
         }

         resource.commitTransaction();

      }catch(Throwable t){
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje paczkę numerów rejestracyjnych kontrahentów z centrali (NrRej, NrRejKarta).
   *   Gdy kasowac = true, numery kontrahenta nieobecne w paczce są usuwane.
   *   Zwraca centralny KontrId ostatniego kontrahenta w paczce.
   *
   */
   public int zapiszNrRej(UdrTable tabela, Pcm72KontrahentReplikowanePola pola, Pcm72KonfigCentrala cfg_centr, boolean kasowac) throws Exception {

      int ostKontrId = 0;
      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         for (int i = 0; i < tabela.getCount(); i++) {
            UdrStruct kontrStruct = (UdrStruct)tabela.getValue(i);
            Integer centrKontrId = UdrFactory.getKeyIdAsInt(kontrStruct.getFieldObjectValue("KontrId"));
            ostKontrId = centrKontrId.intValue();

            if (!Pcm72NrRej.isExistsTable()) continue;

            Integer kontrId = Pcm72Kontrahent.checkByCentrId(resource, centrKontrId, false);
            // customer not replicated to this shop
            if (kontrId == null) continue;

            boolean czyKarty = Pcm72NrRejKarta.isExistsTable() && Pcm72KartaLoj.isExistsTable();

            HashMap<String, Pcm72NrRej> stareNr = Pcm72NrRej.wczytajNrRejDlaKontrahenta(resource, kontrId.intValue(), false);
            HashMap<String, Pcm72NrRejKarta> stareKarty = new HashMap<String, Pcm72NrRejKarta>();
            if (czyKarty) {
               stareKarty = Pcm72NrRejKarta.wczytajNrRejKartaDlaKontrahenta(resource, kontrId.intValue(), false);
            }
            HashMap<String, String> otrzymaneNr = new HashMap<String, String>();

            resource.startTransaction();

            UdrTable nrTab = null;
            if (kontrStruct.hasField("NrRej") && kontrStruct.getFieldObjectValue("NrRej") != null) {
               nrTab = kontrStruct.getFieldTableValue("NrRej");
            }

            for (int j = 0; nrTab != null && j < nrTab.getCount(); j++) {
               UdrStruct nrStruct = (UdrStruct)nrTab.getValue(j);

               Pcm72NrRej nrRej = new Pcm72NrRej(nrStruct);
               nrRej.setKontrId(kontrId);
               nrRej.store(true, resource, false);

               stareNr.remove(nrRej.getIdAsHash());
               otrzymaneNr.put(nrRej.getNrFormat(), "1");

               if (czyKarty && nrStruct.hasField("NrRejKarta") && nrStruct.getFieldObjectValue("NrRejKarta") != null) {
                  UdrTable kartyTab = nrStruct.getFieldTableValue("NrRejKarta");
                  for (int k = 0; k < kartyTab.getCount(); k++) {
                     UdrStruct kartaStruct = (UdrStruct)kartyTab.getValue(k);
                     Integer kartaId = Pcm72KartaLoj.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(kartaStruct.getFieldObjectValue("KartaId")), false);
                     // card not imported into this shop
                     if (kartaId == null) continue;

                     Pcm72NrRejKarta nrKarta = new Pcm72NrRejKarta(kartaStruct);
                     nrKarta.setKontrId(kontrId);
                     nrKarta.setNrFormat(nrRej.getNrFormat());
                     nrKarta.setKartaId(kartaId);
                     nrKarta.store(true, resource, false);
                     stareKarty.remove(nrKarta.getIdAsHash());
                  }
               }
            }

            // card links of the numbers sent by the central server are taken over from it
            for (Pcm72NrRejKarta nrKarta : stareKarty.values()) {
               if (otrzymaneNr.containsKey(nrKarta.getNrFormat())) {
                  Pcm72NrRejKarta.usunNrRejKarta(resource, kontrId.intValue(), nrKarta.getNrFormat(), nrKarta.getKartaId().intValue(), false);
               }
            }

            if (kasowac) {
               for (Pcm72NrRej nrRej : stareNr.values()) {
                  if (czyKarty) {
                     Pcm72NrRejKarta.usunDlaNrRej(resource, kontrId.intValue(), nrRej.getNrFormat(), false);
                  }
                  Pcm72NrRej.usunNrRej(resource, kontrId.intValue(), nrRej.getNrFormat(), false);
               }
            }

            resource.commitTransaction();
         }

         return ostKontrId;

      }catch(Throwable t){
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje korektę osoby (pole Osoba) kontrahenta wskazanego przez SklepKontrId
   *
   */
   public void zapiszKorekteOsobaKontrahenta(UdrStruct struktura) throws Exception {
      if (!Pcm72Kontrahent.isFieldOsoba()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer kId = idZPola(struktura, "SklepKontrId");
         if (kId == null) return;

         // only an existing shop customer is corrected
         if (Pcm72Kontrahent.checkByKontrId(resource, kId, false) == null) return;

         Pcm72Kontrahent kontr = new Pcm72Kontrahent();
         kontr.clearChangeFlag();
         kontr.setKontrId(kId);
         kontr.setOsoba(UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("Osoba")));
         kontr.store(true, resource, false);

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje konto lojalnościowe z centrali wraz z kartami (KartaLoj)
   *   i powiązaniami kont (PowKontLoj)
   *
   */
   public void zapiszKontoLoj(UdrStruct struktura, Pcm72KontrahentReplikowanePola pola, Pcm72KonfigCentrala cfg_centr) throws Exception {
      if (!Pcm72KontoLoj.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrKontoId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KontoId"));
         Integer kontrId = Pcm72Kontrahent.checkByCentrId(resource, idZPola(struktura, "KontrId"), false);
         if (kontrId == null) {
            locLog.logEvent(Level.INFO, "[TPcmDb:<zapiszKontoLoj>] Konto " + centrKontoId + " pominięte - brak kontrahenta w bazie sklepu");
            return;
         }

         // the balance comes from the central server when points are summed or calculated there
         boolean punktyZCentrali = cfg_centr.czySumowaniePunktowWCentrali() || cfg_centr.czyNaliczaniePunktowWCentrali();

         Pcm72KontoLoj nowe = new Pcm72KontoLoj(struktura);
         Pcm72KontoLoj konto = null;
         Integer kontoId = Pcm72KontoLoj.checkByCentrId(resource, centrKontoId, false);
         if (kontoId != null) {
            konto = Pcm72KontoLoj.wczytajWgId(resource, kontoId.intValue(), false);
         }

         resource.startTransaction();

         if (konto != null) {
            konto.setKontrId(kontrId);
            konto.setTypKonta(nowe.getTypKonta());
            konto.setAktywne(nowe.getAktywne());
            konto.setNazwa(nowe.getNazwa());
            konto.setStanPocz(nowe.getStanPocz());
            if (punktyZCentrali) {
               konto.setStan(nowe.getStan());
            }
            konto.setCentrKontoId(centrKontoId);
            konto.store(true, resource, false);
         } else {
            konto = nowe;
            konto.setKontoId(null);
            konto.setKontrId(kontrId);
            konto.setCentrKontoId(centrKontoId);
            konto.store(false, resource, false);
         }

         // karty lojalnościowe
         if (Pcm72KartaLoj.isExistsTable() && struktura.hasField("KartaLoj") && struktura.getFieldObjectValue("KartaLoj") != null) {
            UdrTable karty = struktura.getFieldTableValue("KartaLoj");
            for (int i = 0; i < karty.getCount(); i++) {
               UdrStruct kartaStruct = (UdrStruct)karty.getValue(i);
               Integer centrKartaId = UdrFactory.getKeyIdAsInt(kartaStruct.getFieldObjectValue("KartaId"));
               Pcm72KartaLoj nowaKarta = new Pcm72KartaLoj(kartaStruct);

               Integer kartaId = Pcm72KartaLoj.checkByCentrId(resource, centrKartaId, false);
               Pcm72KartaLoj karta = null;
               if (kartaId != null) {
                  karta = Pcm72KartaLoj.wczytajWgId(resource, kartaId.intValue(), false);
               }

               if (karta == null) {
                  nowaKarta.setKartaId(null);
                  nowaKarta.setKontoId(konto.getKontoId());
                  nowaKarta.setCentrKartaId(centrKartaId);
                  nowaKarta.store(false, resource, false);
               } else {
                  // for an existing card only the fields replicated by the rules are taken over
                  karta.setKontoId(konto.getKontoId());
                  karta.setTypKarty(nowaKarta.getTypKarty());
                  if (pola.czyKodKarty()) karta.setKodKarty(nowaKarta.getKodKarty());
                  if (pola.czyKartaAktywna()) karta.setUniewazniono(nowaKarta.getUniewazniono());
                  if (pola.czyTermWaznKarty()) {
                     karta.setWaznaOd(nowaKarta.getWaznaOd());
                     karta.setWaznaDo(nowaKarta.getWaznaDo());
                  }
                  if (pola.czyPosiadaczKarty()) karta.setPosiadacz(nowaKarta.getPosiadacz());
                  if (pola.czyOpis1Karty()) karta.setOpis1(nowaKarta.getOpis1());
                  if (pola.czyOpis2Karty()) karta.setOpis2(nowaKarta.getOpis2());
                  karta.setCentrKartaId(centrKartaId);
                  karta.store(true, resource, false);
               }
            }
         }

         // powiązania kont (np. konto matka)
         if (struktura.hasField("PowKontLoj") && struktura.getFieldObjectValue("PowKontLoj") != null) {
            HashMap<Integer, Pcm72PowKontLoj> starePow = Pcm72PowKontLoj.wczytajDlaKontoId(resource, konto.getKontoId().intValue(), false);
            UdrTable powTab = struktura.getFieldTableValue("PowKontLoj");
            for (int i = 0; i < powTab.getCount(); i++) {
               UdrStruct powStruct = (UdrStruct)powTab.getValue(i);
               Integer stareKontoId = Pcm72KontoLoj.checkByCentrId(resource, idZPola(powStruct, "StareKontoId"), false);
               // linked account not imported yet
               if (stareKontoId == null) continue;

               Pcm72PowKontLoj pow = new Pcm72PowKontLoj(powStruct);
               pow.setNoweKontoId(konto.getKontoId());
               pow.setStareKontoId(stareKontoId);
               pow.store(true, resource, false);
               starePow.remove(pow.getRodzajPow());
            }
            for (Integer rodzajPow : starePow.keySet()) {
               Pcm72PowKontLoj.usun(resource, konto.getKontoId().intValue(), rodzajPow.intValue(), false);
            }
         }

         resource.commitTransaction();

      }catch(Throwable t){
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje punkty lojalnościowe (stary system - Rezerwa1 kontrahenta)
   *   dla kontrahenta o podanym centralnym KontrId
   *
   */
   public void zapiszStarePktLoj(Integer centrKontrId, INumber punkty, Pcm72KonfigCentrala cfg_centr) throws Exception {
      // points are taken from the central server only when it sums or calculates them
      if (!cfg_centr.czySumowaniePunktowWCentrali() && !cfg_centr.czyNaliczaniePunktowWCentrali()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer kontrId = Pcm72Kontrahent.checkByCentrId(resource, centrKontrId, false);
         if (kontrId == null) return;

         Pcm72Kontrahent kontr = Pcm72Kontrahent.wczytajById(resource, kontrId, false);
         if (kontr == null) return;

         String rezerwa1 = kontr.getRezerwa1();
         Pcm72Kontrahent.TPcmKontrahentRezerwa1 r1 = Pcm72Kontrahent.dekodujRezerwa1(rezerwa1 == null ? "" : rezerwa1);
         r1.setPunktyLojalnosciowe(punkty == null ? TNumbersFactory.ZERO : punkty);

         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dRezerwa1", Pcm72Kontrahent.zakodujRezerwa1(r1)));
         params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
         // Zmiana is left as is, so the customer is not sent back to the central server
         TSqlDbNamedFactory.write(resource, "update Kontrahent set Rezerwa1 = :dRezerwa1 where KontrId = :dKontrId", params, "", false);

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje rolę (użytkownika lub kasjera) z centrali
   *
   */
   public void zapiszRole(UdrStruct struktura) throws Exception {
      if (!Pcm72Rola.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrRolaId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("RolaId"));
         Integer nrWiersza = Pcm72Rola.checkByCentrId(resource, centrRolaId, false);

         // built-in roles (id up to 8) have the same id in the shop and in the central database
         if (nrWiersza == null && centrRolaId.intValue() <= 8) {
            Pcm72Rola wbudowana = Pcm72Rola.readByRolaId(resource, centrRolaId.intValue(), false);
            if (wbudowana != null && wbudowana.getCentrRolaId() == null) {
               nrWiersza = centrRolaId;
            }
         }

         Pcm72Rola rola = new Pcm72Rola(struktura);
         rola.setRolaId(nrWiersza);
         rola.setCentrRolaId(centrRolaId);
         rola.store(true, resource, false);

      }catch(Throwable t){
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Deaktywuje role nie pochodzące z centrali (wybranych typów)
   *
   */
   public void deaktywujNiecentralneRole(boolean uzytkownicy, boolean kasjerzy) throws Exception {
      if (!Pcm72Rola.isExistsTable()) return;

      Pcm72Rola.deaktywujNiecentralne(locDb.getSingleResource(), uzytkownicy, kasjerzy, true);
   }

   /**
   *   Deaktywuje użytkowników nie pochodzących z centrali
   *
   */
   public void deaktywujNiecentralnychUzytk() throws Exception {

      Pcm72Uzytkownik.deaktywujNiecentralnych(locDb.getSingleResource(), true);
   }

   /**
   *   Zapisuje panel użytkownika z centrali wraz z parametrami (PanelParam)
   *
   */
   public void zapiszPanel(UdrStruct struktura) throws Exception {
      if (!Pcm72Panel.isExistsTable()) return;

      ISqlDbResource resource = null;
      try{
         resource = locDb.getSingleResource();

         Integer centrPanelId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("PanelId"));

         // the central panel belongs to a user-in-shop record (UzNSId)
         Integer uzId = null;
         Integer centrUzNSId = idZPola(struktura, "UzNSId");
         if (centrUzNSId != null) {
            uzId = Pcm72Uzytkownik.checkByCentrUzNSId(resource, centrUzNSId, false);
            if (uzId == null) {
               locLog.logEvent(Level.INFO, "[TPcmDb:<zapiszPanel>] Panel " + centrPanelId + " pominięty - brak użytkownika w bazie sklepu");
               return;
            }
         }

         Integer nrWiersza = Pcm72Panel.checkByCentrId(resource, centrPanelId, false);

         Pcm72Panel panel = new Pcm72Panel(struktura);
         panel.setPanelId(nrWiersza);
         panel.setCentrPanelId(centrPanelId);
         panel.setUzId(uzId);
         panel.setUzNSId(null);

         HashMap<String, Pcm72PanelParam> stareParam = new HashMap<String, Pcm72PanelParam>();
         boolean czyParam = Pcm72PanelParam.isExistsTable() && struktura.hasField("PanelParam")
                            && struktura.getFieldObjectValue("PanelParam") != null;
         if (czyParam && nrWiersza != null) {
            stareParam = Pcm72PanelParam.wczytajDlaPanelId(resource, nrWiersza.intValue(), false);
         }

         resource.startTransaction();
         panel.store(true, resource, false);

         if (czyParam) {
            UdrTable tabela = struktura.getFieldTableValue("PanelParam");
            for (int i = 0; i < tabela.getCount(); i++) {
               Pcm72PanelParam param = new Pcm72PanelParam((UdrStruct)tabela.getValue(i));
               param.setPanelId(panel.getPanelId());
               param.store(true, resource, false);
               stareParam.remove(param.getParNazwa());
            }
            for (String nazwa : stareParam.keySet()) {
               Pcm72PanelParam.usunParam(resource, panel.getPanelId().intValue(), nazwa, false);
            }
         }

         resource.commitTransaction();

      }catch(Throwable t){
         if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         throw new Exception(t.getMessage(), t);

      }finally{
         if(resource != null) resource.release();
      }
   }

   /**
   *   Zwraca identyfikatory (WzId) wzorców receptur pochodzących z centrali
   *
   */
   public HashSet<Integer> wczytajCentralneWzorceReceptur() throws Exception {
      return Pcm72Wzorzec.wczytajWzorceCentralne(locDb.getSingleResource(), true);
   }

   /**
   *   Usuwa wzorzec receptury wraz z pozycjami
   *
   */
   public void usunWzorzecReceptury(Integer wzId) throws Exception {
      if (wzId == null) return;
      Pcm72Wzorzec.usunWzorzec(locDb.getSingleResource(), wzId, true);
      locLog.logEvent(Level.INFO, "Usunieto wzorzec receptury WzId=" + wzId);
   }

   /**
   *   Zapisuje regułę rabatową z centrali (Regula, RegulaTowar, RegulaParam, RegulaAsort);
   *   zwraca null, gdy reguła nie została zapisana
   *
   */
   public Pcm72Regula zapiszNowaReguleRabatowa(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         if (!Pcm72Regula.isExistsTable() || !Pcm72RegulaTowar.isExistsTable() || !Pcm72RegulaParam.isExistsTable()) {
            locLog.logEvent(Level.WARNING, "Import nowych regul rabatowych nieudany, brak tablic w bazie");
            return null;
         }

         int centrRegulaId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("RegulaId"));
         Integer regulaId = Pcm72Regula.checkByCentrId(resource, centrRegulaId, false);

         Pcm72Regula regula = new Pcm72Regula(struktura);
         regula.setRegulaId(regulaId);
         regula.setCentrRegulaId(centrRegulaId);
         // a rule switched off for this shop (RegulaSklep) is stored as inactive
         if (struktura.hasField("RegulaSklepAktywny") && struktura.getFieldObjectValue("RegulaSklepAktywny") != null
               && struktura.getFieldIntegerValue("RegulaSklepAktywny") == 0) {
            regula.setAktywny(0);
         }

         resource.startTransaction();
         regula.store(true, resource, false);
         int id = regula.getRegulaId();

         // the rule's goods, parameters and assortments are replaced by those sent from head office
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dRegulaId", id));
         TSqlDbNamedFactory.write(resource, "delete from RegulaTowar where RegulaId = :dRegulaId", params, "", false);
         Pcm72RegulaParam.usunParam(resource, id, false);
         if (Pcm72RegulaAsort.isExistsTable()) {
            TSqlDbNamedFactory.write(resource, "delete from RegulaAsort where RegulaId = :dRegulaId", params, "", false);
         }

         if (struktura.hasField("RegulaTowar")) {
            UdrTable tabTowary = struktura.getFieldTableValue("RegulaTowar");
            for (int i = 0; i < tabTowary.getCount(); i++) {
               UdrStruct udrTowar = (UdrStruct) tabTowary.getValue(i);
               Integer towId = Pcm72Towar.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(udrTowar.getFieldObjectValue("TowId")), false);
               if (towId == null) continue; // towaru nie ma w sklepie
               Pcm72RegulaTowar towar = new Pcm72RegulaTowar(udrTowar);
               towar.setRegulaId(id);
               towar.setTowId(towId);
               towar.store(true, resource, false);
            }
         }
         if (struktura.hasField("RegulaParam")) {
            UdrTable tabParam = struktura.getFieldTableValue("RegulaParam");
            for (int i = 0; i < tabParam.getCount(); i++) {
               Pcm72RegulaParam param = new Pcm72RegulaParam((UdrStruct) tabParam.getValue(i));
               param.setRegulaId(id);
               param.store(true, resource, false);
            }
         }
         if (struktura.hasField("RegulaAsort") && Pcm72RegulaAsort.isExistsTable()) {
            UdrTable tabAsort = struktura.getFieldTableValue("RegulaAsort");
            for (int i = 0; i < tabAsort.getCount(); i++) {
               UdrStruct udrAsort = (UdrStruct) tabAsort.getValue(i);
               Integer asId = Pcm72Asort.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(udrAsort.getFieldObjectValue("AsId")), false);
               if (asId == null) continue;
               Pcm72RegulaAsort asort = new Pcm72RegulaAsort(udrAsort);
               asort.setRegulaId(id);
               asort.setAsId(asId);
               asort.store(true, resource, false);
            }
         }

         resource.commitTransaction();
         return regula;

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t1) {
            t1.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Wyłącza punktowe reguły PCM (typy 10-18) założone w sklepie (bez CentrRegulaId),
   *   zmienione przed rozpoczęciem importu
   *
   */
   public void usunRegulyPunktowePcmNiecentralne(IDateTime czasPoczatkuImportu) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         if (!Pcm72Regula.isExistsTable()) return;

         final String sql = "update Regula set Aktywny = 0 where Typ >= :dTypOd and Typ <= :dTypDo"
                          + " and CentrRegulaId is null and Aktywny <> 0 and (Zmiana is null or Zmiana < :dCzas)";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dTypOd", Pcm72Regula.trPCMFiskalneWydaniePrezentu));
         params.add(TSqlDbNamedFactory.createParam("dTypDo", Pcm72Regula.trPCM_Def_InicjacjaPunktow));
         params.add(TSqlDbNamedFactory.createParam("dCzas", czasPoczatkuImportu.getTime()));
         int ile = TSqlDbNamedFactory.writeUpdate(resource, sql, params, false);
         locLog.logEvent(Level.INFO, "Wylaczono niecentralnych regul punktowych PCM: " + ile);

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje reguły punktowe systemu lojalnościowego (Konfig, grupy LPS_RulesConfiguration
   *   i LPS_RulesConfiguration_Del); dotychczasowe reguły sklepu są zastępowane; zwraca liczbę
   *   zapisanych reguł
   *
   */
   public int zapiszRegulyPunktowe(UdrClosableIterator listaRegul) throws ESqlDbException {
      final String grupaAktywne = "LPS_RulesConfiguration";
      final String grupaUsuniete = "LPS_RulesConfiguration_Del";
      ISqlDbResource resource = null;
      int ile = 0;
      try {
         IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
         resource = locDb.getSingleResource();
         resource.startTransaction();

         TPcmDbLibKonfig.deleteAllParamsForGroup(grupaAktywne, resource, false);
         TPcmDbLibKonfig.deleteAllParamsForGroup(grupaUsuniete, resource, false);

         int licznikAktywne = 0;
         int licznikUsuniete = 0;
         int maxRuleId = -1;
         while (listaRegul.next()) {
            UdrStruct regula = listaRegul.getCurrentValue();
            boolean aktywna = regula.getFieldIntegerValue("IsActive") == 1;
            int licznik = aktywna ? licznikAktywne++ : licznikUsuniete++;

            ArrayList<Pcm72Konfig> wpisy = TPcmLoyalty.prepareKonfigListForRule(regula, licznik, idFactory);
            for (Pcm72Konfig wpis : wpisy) {
               TPcmDbLibKonfig.writeOneParam(resource, wpis.getParGrupa(), wpis.getParNazwa(), wpis.getParWartosc(), false);
            }
            if (regula.hasField("RuleId")) {
               maxRuleId = Math.max(maxRuleId, idFactory.getIntFromId(regula.getFieldIdentifierValue("RuleId")));
            }
            ile++;
         }
         listaRegul.close();
         listaRegul = null;

         // new shop rules must not take the ids of head-office rules
         if (maxRuleId >= 0 && TPcmLoyalty.getNextRuleId(resource, false) <= maxRuleId) {
            TPcmLoyalty.writeNewRuleIdCounter(resource, maxRuleId);
         }

         resource.commitTransaction();
         return ile;

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t1) {
            t1.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (listaRegul != null) listaRegul.close();
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje składnik zestawu (SkladnikWzorca) z towarami (TowarSkladnika);
   *   zwraca null, gdy składnik nie został zapisany
   *
   */
   public Pcm72SkladnikWzorca zapiszSkladnikZestawu(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         if (!Pcm72SkladnikWzorca.isExistsTable() || !Pcm72TowarSkladnika.isExistsTable()) {
            locLog.logEvent(Level.WARNING, "Import skladnikow zestawow nieudany, brak tablic w bazie");
            return null;
         }

         int centrSkWzId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SkWzId"));
         int centrTowIdWzorca = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("TowIdWzorca"));
         Integer towIdWzorca = Pcm72Towar.checkByCentrId(resource, centrTowIdWzorca, false);
         if (towIdWzorca == null) {
            locLog.logEvent(Level.INFO, "Pominieto skladnik zestawu SkWzId=" + centrSkWzId + ", brak towaru zestawu CentrTowId=" + centrTowIdWzorca);
            return null;
         }

         Pcm72SkladnikWzorca skladnik = new Pcm72SkladnikWzorca(struktura);
         skladnik.setSkWzId(Pcm72SkladnikWzorca.checkByCentrId(resource, centrSkWzId, false));
         skladnik.setCentrSkWzId(centrSkWzId);
         skladnik.setTowIdWzorca(towIdWzorca);

         resource.startTransaction();
         skladnik.store(true, resource, false);
         int skWzId = skladnik.getSkWzId();

         // goods stored so far; those not sent again are deleted
         HashSet<Integer> poprzednieTowary = new HashSet<Integer>();
         UdrClosableIterator iter = Pcm72TowarSkladnika.wczytajTowary(resource, skWzId, false);
         while (iter.next()) {
            poprzednieTowary.add(UdrFactory.getKeyIdAsInt(iter.getCurrentValue().getFieldObjectValue("TowId")));
         }
         iter.close();

         if (struktura.hasField("TowarSkladnika")) {
            UdrTable towary = struktura.getFieldTableValue("TowarSkladnika");
            for (int i = 0; i < towary.getCount(); i++) {
               UdrStruct udrTowar = (UdrStruct) towary.getValue(i);
               Integer towId = Pcm72Towar.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(udrTowar.getFieldObjectValue("TowId")), false);
               if (towId == null) continue;
               Pcm72TowarSkladnika towar = new Pcm72TowarSkladnika(udrTowar);
               towar.setSkWzId(skWzId);
               towar.setTowId(towId);
               towar.store(true, resource, false);
               poprzednieTowary.remove(towId);
            }
         }
         for (Integer towId : poprzednieTowary) {
            Pcm72TowarSkladnika.usunTowar(resource, skWzId, towId, false);
         }

         resource.commitTransaction();
         return skladnik;

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t1) {
            t1.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje w dokumencie sklepu (SklepDokId) kwoty zapłacone w centrali:
   *   Kwota12 - razem, Kwota11 - VAT, Kwota10 - netto, oraz numer faktury wystawionej w centrali
   *   (TekstDok, znaczenie 20)
   *
   */
   public void zapiszRozliczenieCentralne(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         int dokId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepDokId"));
         if (Pcm72Dok.checkByDokId(resource, dokId, false) == null) {
            locLog.logEvent(Level.WARNING, "Rozliczenie centralne: brak dokumentu DokId=" + dokId);
            return;
         }

         final String sql = "update Dok set Kwota10 = :dKwota10, Kwota11 = :dKwota11, Kwota12 = :dKwota12, Zmiana = :dZmiana"
                          + " where DokId = :dDokId";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dKwota10", kwotaLubZero(struktura, "ZaplaconoNetWCentrali")));
         params.add(TSqlDbNamedFactory.createParam("dKwota11", kwotaLubZero(struktura, "ZaplaconoVatWCentrali")));
         params.add(TSqlDbNamedFactory.createParam("dKwota12", kwotaLubZero(struktura, "ZaplaconoWCentrali")));
         params.add(TSqlDbNamedFactory.createParam("dZmiana", TDateTimeFactory.createDateTime().getTime()));
         params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

         resource.startTransaction();
         TSqlDbNamedFactory.write(resource, sql, params, "", false);
         if (struktura.hasField("NrFaktury") && struktura.getFieldObjectValue("NrFaktury") != null) {
            Pcm72TekstDok tekst = new Pcm72TekstDok(dokId, struktura.getFieldStringValue("NrFaktury"), 20);
            tekst.store(true, resource, false);
         }
         resource.commitTransaction();

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t1) {
            t1.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   private BigDecimal kwotaLubZero(UdrStruct struktura, String pole) throws UdrException {
      if (!struktura.hasField(pole) || struktura.getFieldObjectValue(pole) == null) return BigDecimal.ZERO;
      return struktura.getFieldBigDecimalValue(pole);
   }

   /**
   *   Zapisuje w dokumencie sklepu (SklepDokId) powiązanie z centralnym wyciągiem bankowym:
   *   Param1 - DokId wyciągu w centrali, DataDod - data księgowania
   *
   */
   public void zapiszCentralnyWyciagBankowy(UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         int dokId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("SklepDokId"));
         if (Pcm72Dok.checkByDokId(resource, dokId, false) == null) {
            locLog.logEvent(Level.WARNING, "Wyciag bankowy: brak dokumentu DokId=" + dokId);
            return;
         }

         int dokIdWyciagu = 0;
         if (struktura.getFieldObjectValue("DokIdWyciaguBank") != null) {
            dokIdWyciagu = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("DokIdWyciaguBank"));
         }
         String sql = "update Dok set Param1 = :dParam1, Zmiana = :dZmiana";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dParam1", dokIdWyciagu));
         params.add(TSqlDbNamedFactory.createParam("dZmiana", TDateTimeFactory.createDateTime().getTime()));
         if (struktura.hasField("DataKsiegowania") && struktura.getFieldObjectValue("DataKsiegowania") != null) {
            sql += ", DataDod = :dDataDod";
            params.add(TSqlDbNamedFactory.createParam("dDataDod", struktura.getFieldDateValue("DataKsiegowania")));
         }
         params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
         TSqlDbNamedFactory.write(resource, sql + " where DokId = :dDokId", params, "", false);

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje nagłówek dokumentu z centrali (kontrakt, cennik) wraz z kontrahentem (DokKontr)
   *   i tekstami (TekstDok); dokument jest nieaktywny do wywołania zapiszKoniecDokZeSklepu,
   *   a pozycje istniejącego dokumentu są usuwane (zapisuje je zapiszPozDokZCentrali)
   *
   */
   public Pcm72Dok zapiszDokZCentrali(UdrStruct struktura, int uzId) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         int centrDokId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("DokId"));
         Integer dokId = Pcm72Dok.checkByCentrDokId(resource, centrDokId, false);

         Pcm72Dok dok = new Pcm72Dok(struktura);
         dok.setDokid(dokId != null ? dokId : Integer.valueOf(0));
         dok.setCentrDokId(centrDokId);
         dok.setUzid(uzId);
         if (magazyny.size() > 0 && magazyny.get(0).getMagId() != null) {
            dok.setMagid(magazyny.get(0).getMagId());
         }
         if (dok.getWalId() != null) {
            dok.setWalId(Pcm72Waluta.checkByCentrId(resource, dok.getWalId(), false));
         }
         dok.setAktywny(0);

         Integer kontrId = null;
         if (struktura.hasField("KontrId") && struktura.getFieldObjectValue("KontrId") != null) {
            kontrId = Pcm72Kontrahent.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("KontrId")), false);
         }

         resource.startTransaction();
         if (dokId != null) {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", dokId.intValue()));
            if (Pcm72TekstPoz.isExistsTable()) {
               Pcm72TekstPoz.usunTekstyDlaDokumentu(resource, dokId, false);
            }
            Pcm72PozDok.usunWszystkoDlaDok(resource, 0, dokId, false);
            TSqlDbNamedFactory.write(resource, "delete from TekstDok where DokId = :dDokId", params, "", false);
            TSqlDbNamedFactory.write(resource, "delete from DokKontr where DokId = :dDokId", params, "", false);
         }
         dok.store(true, resource, false);

         if (kontrId != null) {
            Pcm72DokKontr dokKontr = new Pcm72DokKontr();
            dokKontr.setDokId(dok.getDokid());
            dokKontr.setKontrId(kontrId);
            dokKontr.store(true, resource, false);
         }
         if (struktura.hasField("TekstDok")) {
            UdrTable teksty = struktura.getFieldTableValue("TekstDok");
            for (int i = 0; i < teksty.getCount(); i++) {
               Pcm72TekstDok tekst = new Pcm72TekstDok((UdrStruct) teksty.getValue(i));
               tekst.setDokid(dok.getDokid());
               tekst.store(true, resource, false);
            }
         }
         resource.commitTransaction();
         return dok;

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t1) {
            t1.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje pozycję dokumentu z centrali (PozDok, TekstPoz); pozycja towaru nieobecnego
   *   w sklepie jest pomijana
   *
   */
   public void zapiszPozDokZCentrali(Integer dokId, UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         int centrTowId = UdrFactory.getKeyIdAsInt(struktura.getFieldObjectValue("TowId"));
         Integer towId = Pcm72Towar.checkByCentrId(resource, centrTowId, false);
         if (towId == null) {
            locLog.logEvent(Level.WARNING, "Pominieto pozycje dokumentu DokId=" + dokId + ", brak towaru CentrTowId=" + centrTowId);
            return;
         }

         Pcm72PozDok poz = new Pcm72PozDok(struktura);
         poz.setDokId(dokId);
         poz.setTowId(towId);

         resource.startTransaction();
         poz.store(true, resource, false);
         if (struktura.hasField("TekstPoz") && Pcm72TekstPoz.isExistsTable()) {
            UdrTable teksty = struktura.getFieldTableValue("TekstPoz");
            for (int i = 0; i < teksty.getCount(); i++) {
               Pcm72TekstPoz tekst = new Pcm72TekstPoz((UdrStruct) teksty.getValue(i));
               tekst.setDokId(dokId);
               tekst.store(true, resource, false);
            }
         }
         resource.commitTransaction();

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t1) {
            t1.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Kończy zapis dokumentu z centrali: nadaje mu aktywność z centrali (Aktywny)
   *
   */
   public void zapiszKoniecDokZeSklepu(Integer dokId, UdrStruct struktura) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         int aktywny = 1;
         if (struktura.hasField("Aktywny") && struktura.getFieldObjectValue("Aktywny") != null) {
            aktywny = struktura.getFieldIntegerValue("Aktywny");
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dAktywny", aktywny));
         params.add(TSqlDbNamedFactory.createParam("dZmiana", TDateTimeFactory.createDateTime().getTime()));
         params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
         TSqlDbNamedFactory.write(resource, "update Dok set Aktywny = :dAktywny, Zmiana = :dZmiana where DokId = :dDokId",
                                  params, "", false);

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje paragon stałego klienta z innego sklepu sieci (SklepDok z centrali) na podaną kasę;
   *   paragon jest rozpoznawany po CechyPar i dacie, jego pozycje są usuwane, a do wywołania
   *   zapiszKoniecParZeSklepu jest nieaktywny
   *
   */
   public Pcm72Paragon zapiszParagonZCentrali(Integer kasaId, UdrStruct sklepDok) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();

         String nrSklepu = (sklepDok.hasField("NrSklepu") && sklepDok.getFieldObjectValue("NrSklepu") != null)
                           ? sklepDok.getFieldStringValue("NrSklepu")
                           : Integer.toString(UdrFactory.getKeyIdAsInt(sklepDok.getFieldObjectValue("SklepId")));
         String cechyPar = "CS" + nrSklepu + "/" + UdrFactory.getKeyIdAsInt(sklepDok.getFieldObjectValue("SklepDokId")) + "#";

         IDateTime data = TDateTimeFactory.createDateTime(sklepDok.getFieldDateValue("Data"));
         IDateTime dataCzas = data;
         if (sklepDok.hasField("DataDod") && sklepDok.getFieldObjectValue("DataDod") != null) {
            dataCzas = TDateTimeFactory.createDateTime(sklepDok.getFieldDateValue("DataDod"));
         }

         Pcm72Paragon paragon = Pcm72Paragon.szukajWgCechyParIDaty(resource, cechyPar, data.asDateOnly(), false);
         if (paragon == null) {
            paragon = new Pcm72Paragon();
         }
         paragon.setKasaId(kasaId);
         paragon.setDataCzas(dataCzas);
         paragon.setTypPar(0);
         paragon.setKasjer("");
         paragon.setCechyPar(cechyPar);
         String karta = (sklepDok.hasField("KartaKlienta") && sklepDok.getFieldObjectValue("KartaKlienta") != null)
                        ? sklepDok.getFieldStringValue("KartaKlienta") : "";
         paragon.setKodKarty(karta);
         paragon.setAktywny(0);
         paragon.setIloscPoz(0);
         paragon.setBrutto(TNumbersFactory.createNumber(kwotaLubZero(sklepDok, "Razem")));
         paragon.setOpakZwr(TNumbersFactory.ZERO);
         paragon.setOpakWyd(TNumbersFactory.ZERO);
         paragon.setRabat(TNumbersFactory.ZERO);
         paragon.setGotowka(TNumbersFactory.ZERO);
         paragon.setBony(TNumbersFactory.ZERO);
         paragon.setCzek(TNumbersFactory.ZERO);
         paragon.setKarta(TNumbersFactory.ZERO);
         paragon.setInneFPlat(TNumbersFactory.ZERO);
         paragon.setWaluty(TNumbersFactory.ZERO);
         paragon.setPrzelew(TNumbersFactory.ZERO);
         paragon.setDodFPlat(TNumbersFactory.ZERO);

         resource.startTransaction();
         if (paragon.getParId() != null) {
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dParId", paragon.getParId()));
            TSqlDbNamedFactory.write(resource, "delete from PozPar where ParId = :dParId", params, "", false);
         }
         paragon.store(true, resource, false);
         resource.commitTransaction();
         return paragon;

      } catch (Throwable t) {
         try {
            if (resource != null && resource.isInTransaction()) resource.rollbackTransaction();
         } catch (Throwable t1) {
            t1.printStackTrace();
         }
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Zapisuje pozycję paragonu z innego sklepu (SklepPozDok z centrali) jako PozPar;
   *   pozycja towaru nieobecnego w sklepie jest pomijana
   *
   */
   public void zapiszPozParZCentrali(Integer parId, UdrStruct sklepPozDok) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         Integer towId = null;
         if (sklepPozDok.hasField("CentrTowId") && sklepPozDok.getFieldObjectValue("CentrTowId") != null) {
            towId = Pcm72Towar.checkByCentrId(resource, UdrFactory.getKeyIdAsInt(sklepPozDok.getFieldObjectValue("CentrTowId")), false);
         }
         if (towId == null) {
            locLog.logEvent(Level.INFO, "Pominieto pozycje paragonu ParId=" + parId + ", brak towaru w sklepie");
            return;
         }

         BigDecimal ilosc = kwotaLubZero(sklepPozDok, "IloscMinus").subtract(kwotaLubZero(sklepPozDok, "IloscPlus"));
         BigDecimal rabat = kwotaLubZero(sklepPozDok, "CenaPrzedRab").subtract(kwotaLubZero(sklepPozDok, "CenaPoRab"))
                            .multiply(ilosc).setScale(2, RoundingMode.HALF_UP);

         Pcm72PozPar poz = new Pcm72PozPar();
         poz.setParId(parId);
         poz.setKolejnosc(sklepPozDok.getFieldIntegerValue("Kolejnosc"));
         poz.setTowid(towId);
         poz.setTypPozPar(0);
         poz.setStawka(sklepPozDok.getFieldIntegerValue("Stawka"));
         poz.setIlosc(TNumbersFactory.createNumber(ilosc));
         poz.setRabatKwot(TNumbersFactory.createNumber(rabat));
         poz.setWartoscBrutto(TNumbersFactory.createNumber(kwotaLubZero(sklepPozDok, "Wartosc")));
         poz.store(true, resource, false);

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }

   /**
   *   Kończy zapis paragonu z innego sklepu: liczba pozycji i aktywność
   *
   */
   public void zapiszKoniecParZeSklepu(Integer parId, UdrStruct sklepDok) throws ESqlDbException {
      ISqlDbResource resource = null;
      try {
         resource = locDb.getSingleResource();
         int aktywny = 1;
         if (sklepDok.hasField("Aktywny") && sklepDok.getFieldObjectValue("Aktywny") != null) {
            aktywny = sklepDok.getFieldIntegerValue("Aktywny");
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dAktywny", aktywny));
         params.add(TSqlDbNamedFactory.createParam("dParId1", parId));
         params.add(TSqlDbNamedFactory.createParam("dZmiana", TDateTimeFactory.createDateTime().getTime()));
         params.add(TSqlDbNamedFactory.createParam("dParId", parId));
         TSqlDbNamedFactory.write(resource, "update Paragon set Aktywny = :dAktywny,"
                                  + " IloscPoz = (select count(*) from PozPar where ParId = :dParId1), Zmiana = :dZmiana"
                                  + " where ParId = :dParId", params, "", false);

      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (resource != null) resource.release();
      }
   }


   /**
   *   Odczyt magazynów bez filtra magazynów pominiętych
   *
   */
   public UdrClosableIterator readMagazyn(boolean czyCentrNaModemach) throws ESqlDbException {
      return readMagazyn(czyCentrNaModemach, new Integer[0]);
   }

   /**
   *   Odczyt kas bez filtra magazynów pominiętych
   *
   */
   public UdrClosableIterator readKasa(boolean czySpeedy) throws ESqlDbException {
      return readKasa(czySpeedy, new Integer[0]);
   }

   /**
   *   Odczyt paragonów bez filtra magazynów pominiętych
   *
   */
   public UdrClosableIterator readParagon(IDateTime czas, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie, Integer lastParId,
                                          boolean czyCentrNaModemach, IDateTime czasPrzerwanejSesji) throws ESqlDbException {
      return readParagon(czas, ograniczenie, lastParId, czyCentrNaModemach, czasPrzerwanejSesji, new Integer[0]);
   }

   /**
   *   Odczyt sklepów (aktywnych kontrahentów-sklepów) z lokalnej bazy
   *
   */
   public UdrClosableIterator readSklep() throws ESqlDbException {
      try {
         final String sqlSklep = "select S.* from Sklep S join Kontrahent K on (S.SklepId = K.KontrId) where K.Aktywny = 1 order by S.SklepId";

         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlSklep,
                                                           TSqlDbNamedFactory.createEmptyParamList(), null, true);
      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Odczyt magazynów sklepów podległych (SklepMagazyn), bez sklepów pominiętych
   *
   */
   public UdrClosableIterator readSklepMagazyn(Integer[] sklepBrakId) throws ESqlDbException {
      return czytajWierszeTabeli("SklepMagazyn", null, sklepBrakId, "SklepId, SklepMagId");
   }

   /**
   *   Odczyt walut sklepów podległych (SklepWaluta), bez sklepów pominiętych
   *
   */
   public UdrClosableIterator readSklepWaluta(Integer[] sklepBrakId) throws ESqlDbException {
      return czytajWierszeTabeli("SklepWaluta", null, sklepBrakId, "SklepId, SklepWalId");
   }

   /**
   *   Odczyt kas sklepów podległych (SklepKasa), bez sklepów pominiętych
   *
   */
   public UdrClosableIterator readSklepKasa(Integer[] sklepBrakId) throws ESqlDbException {
      return czytajWierszeTabeli("SklepKasa", null, sklepBrakId, "SklepId, SklepKasaId");
   }

   /**
   *   Odczyt ról sklepów podległych (SklepRola) zmienionych po czas, bez sklepów pominiętych
   *
   */
   public UdrClosableIterator readSklepRola(IDateTime czas, Integer[] sklepBrakId) throws ESqlDbException {
      return czytajWierszeTabeli("SklepRola", czas, sklepBrakId, "SklepId, SklepRolaId");
   }

   /**
   *   Odczyt ról (Rola) zmienionych po czas
   *
   */
   public UdrClosableIterator readRola(IDateTime czas) throws ESqlDbException {
      return czytajWierszeTabeli("Rola", czas, null, "RolaId");
   }

   /**
   *   Odczyt użytkowników sklepów podległych (SklepUzytkownik) zmienionych po czas, z ich
   *   uprawnieniami, powiązaniami i zasobami, bez sklepów pominiętych
   *
   */
   public UdrClosableIterator readSklepUzytkownik(IDateTime czas, Integer[] sklepBrakId) throws ESqlDbException {
      try {
         if (!czyTabela("SklepUzytkownik")) {
            return pustyIterator();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         String warunki = " SU.Zmiana > :dZmiana " + warunekPominId("SU.SklepId", sklepBrakId, "dPomSklep", params);
         String sqlUz = "select SU.* from SklepUzytkownik SU where " + warunki + " order by SU.SklepId, SU.SklepUzId";
         String sqlIstniejeUz = "exists (select 1 from SklepUzytkownik SU where SU.SklepId = X.SklepId and SU.SklepUzId = X.SklepUzId and " + warunki + ")";
         String sqlUprawnienie = "select X.* from SklepUprawnienie X where " + sqlIstniejeUz + " order by X.SklepId, X.SklepUzId";
         String sqlPowiazanie = "select X.* from SklepPowiazanieUz X where " + sqlIstniejeUz + " order by X.SklepId, X.SklepUzId";
         // Resources of users (table 1067); Id is returned as SklepUzId so that it matches the key.
         String sqlZasob = "select Z.Id as SklepUzId, Z.* from SklepZasob Z where Z.Tabela = 1067 and exists (select 1 from SklepUzytkownik SU " +
                           "where SU.SklepId = Z.SklepId and SU.SklepUzId = Z.Id and " + warunki + ") order by Z.SklepId, Z.Id";

         // Child rows are matched on the shop and the shop's user id; the head office expects the
         // SklepUprawnienie and SklepPowiazanieUz tables in every user.
         String[] keyFields = {"SklepId", "SklepUzId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("SklepUprawnienie", czytajJesliTabela("SklepUprawnienie", sqlUprawnienie, params));
         rowConv.addExtIterator("SklepPowiazanieUz", czytajJesliTabela("SklepPowiazanieUz", sqlPowiazanie, params));
         if (czyTabela("SklepZasob")) {
            rowConv.addExtIterator("SklepZasob", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlZasob, params, null, true));
         }

         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlUz, params, rowConv, true);
      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Czyta wiersze tabeli: opcjonalnie Zmiana > czas, bez pominiętych sklepów (tabele Sklep...);
   *   pusty iterator gdy tabeli nie ma w bazie
   *
   */
   private UdrClosableIterator czytajWierszeTabeli(String tabela, IDateTime czas, Integer[] sklepBrakId, String sortowanie) throws ESqlDbException {
      try {
         if (!czyTabela(tabela)) {
            return pustyIterator();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         String warunki = " 1 = 1 ";
         if (czas != null) {
            params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));
            warunki += " and Zmiana > :dZmiana ";
         }
         warunki += warunekPominId("SklepId", sklepBrakId, "dPomSklep", params);

         final String sql = "select * from " + tabela + " where " + warunki + " order by " + sortowanie;
         return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
      } catch (ESqlDbException edbe) {
         throw new ESqlDbException(edbe.getMessage(), edbe);
      } catch (SqlDbOutOfResourcesException sodroe) {
         throw new ESqlDbException(sodroe.getMessage(), sodroe);
      }
   }

   /**
   *   Iterator zapytania, a gdy tabeli nie ma w bazie - pusty iterator
   *
   */
   private UdrClosableIterator czytajJesliTabela(String tabela, String sql, ArrayList params) throws ESqlDbException, SqlDbOutOfResourcesException {
      if (!czyTabela(tabela)) {
         return pustyIterator();
      }
      return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, null, true);
   }


   /**
   *   Lista nazwanych parametrów ":p0x, :p1x..." dla niepustych id (dodaje je do params);
   *   null gdy nie ma żadnego id
   *
   */
   private String listaParametrowId(Integer[] ids, String prefiks, ArrayList params) {
      if (ids == null) return null;
      StringBuilder lista = new StringBuilder();
      int n = 0;
      for (Integer id : ids) {
         if (id == null) continue;
         // The trailing "x" keeps one name from being the beginning of another (p1x / p10x).
         String nazwa = prefiks + n + "x";
         if (n > 0) lista.append(", ");
         lista.append(":").append(nazwa);
         params.add(TSqlDbNamedFactory.createParam(nazwa, id.intValue()));
         n++;
      }
      return n == 0 ? null : lista.toString();
   }

   /**
   *   Warunek " and (kolumna is null or kolumna not in (...))" dla pomijanych id, pusty gdy brak
   *
   */
   private String warunekPominId(String kolumna, Integer[] ids, String prefiks, ArrayList params) {
      String lista = listaParametrowId(ids, prefiks, params);
      if (lista == null) return "";
      return " and (" + kolumna + " is null or " + kolumna + " not in (" + lista + ")) ";
   }

   /**
   *   Dopisuje warunek do zapytania przed jego "order by" (na końcu, gdy go nie ma)
   *
   */
   private static String dopiszWarunek(String sql, String warunek) {
      int i = sql.lastIndexOf(" order by ");
      return i < 0 ? sql + warunek : sql.substring(0, i) + warunek + sql.substring(i);
   }

   /**
   *   Struktura z polami odczytanymi osobnym zapytaniem (zastępują pola o tych samych nazwach)
   *
   */
   private static UdrStruct dolaczPola(UdrStruct wiersz, UdrStruct pola) {
      if (pola == null) return wiersz;
      TBasicUdrStruct wynik = UdrFactory.asBasicUdrStruct(wiersz);
      for (Iterator<UdrStruct.UdrStructField> it = pola.asIterator(); it.hasNext();) {
         wynik.addUdrField(it.next());
      }
      return wynik;
   }

   /**
   *   Iterator, który do każdego wiersza dołącza pola odczytane osobnym zapytaniem sql
   *   (parametr :dKlucz to wartość pola klucz wiersza)
   *
   */
   private UdrClosableIterator dolaczPola(final UdrClosableIterator iter, final String klucz, final String sql, final ArrayList params) {
      return new UdrClosableIterator() {
         private UdrStruct biezacy = null;

         public void close() {
            iter.close();
         }

         public boolean next() throws UdrException {
            if (!iter.next()) return false;
            UdrStruct wiersz = iter.getCurrentValue();
            ArrayList p = new ArrayList(params);
            p.add(TSqlDbNamedFactory.createParam("dKlucz", UdrFactory.getKeyIdAsInt(wiersz.getFieldObjectValue(klucz))));
            try {
               biezacy = dolaczPola(wiersz, TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sql, p, null, true));
            } catch (ESqlDbException | SqlDbOutOfResourcesException e) {
               throw new UdrException(e.getMessage(), e);
            }
            return true;
         }

         public UdrStruct getCurrentValue() {
            return biezacy;
         }

         public String getSql() {
            return iter.getSql();
         }
      };
   }

   /**
   *   Podzapytanie: id aktywnego sklepu, którego magazynem jest wyrażenie magIdSql
   *
   */
   private String sqlSklepWgMagId(String magIdSql) {
      return "(select min(SkS.SklepId) from Sklep SkS join Kontrahent SkK on (SkS.SklepId = SkK.KontrId) " +
             "where SkK.Aktywny = 1 and SkS.MagId = " + magIdSql + ")";
   }

   /**
   *   Warunek: towar (wyrażenie towIdSql) ma CKU, czyli jest znany centrali
   *
   */
   private String sqlTowarCKU(String towIdSql) {
      return towIdSql + " in (select TC.TowId from Towar TC where TC.CKU is not null and TC.CKU <> '')";
   }

   /**
   *   Ograniczenie franczyzy do towarów z CKU (dowolny wariant "mniej danych")
   *
   */
   private boolean czyTylkoTowaryCKU(Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie) {
      return ograniczenie != null && ograniczenie != Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
   }

   /**
   *   Czy kontrahenci poza kontrahentem-sklepem nie są replikowani
   *
   */
   private boolean czyBezKontrahentow(Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie, Integer sklepKontrId) {
      return sklepKontrId != null
             || ograniczenie == Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.BezKwotDokTowarowKontrahentow;
   }

   /**
   *   Podmienia AsortNazwa w rekordach towarów na nazwę asortymentu bazowego (korzenia drzewa
   *   asortymentów, Zasob 1052/TREE_PARENT)
   *
   */
   private UdrClosableIterator podmienNazwyAsortBazowych(final UdrClosableIterator iterTow) throws Exception {
      final HashMap<Integer, String> nazwyBazowe = new HashMap<Integer, String>();
      HashMap<Integer, String> nazwy = new HashMap<Integer, String>();
      HashMap<Integer, Integer> rodzice = new HashMap<Integer, Integer>();
      HashMap<Integer, Integer> korzenie = new HashMap<Integer, Integer>();

      final String sqlAsort = "select A.AsId, A.Nazwa, (select Z.Sciezka from Zasob Z where Z.Tabela = :dTabela and Z.Typ = :dTyp and Z.Id = A.AsId) as RodzicAsId from Asort A";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTabela", 1052));
      params.add(TSqlDbNamedFactory.createParam("dTyp", "TREE_PARENT"));

      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sqlAsort, params, null, true);
      try {
         while (it.next()) {
            UdrStruct w = it.getCurrentValue();
            Integer asId = UdrFactory.getKeyIdAsInt(w.getFieldObjectValue("AsId"));
            nazwy.put(asId, w.getFieldStringValue("Nazwa"));
            Object sciezka = w.getFieldObjectValue("RodzicAsId");
            if (sciezka == null) continue;
            // The parent entry holds either the parent id or a path of ids from the root.
            String[] czesci = sciezka.toString().trim().split("[^0-9]+");
            ArrayList<Integer> idy = new ArrayList<Integer>();
            for (String c : czesci) {
               if (c.length() > 0) idy.add(Integer.valueOf(c));
            }
            if (idy.size() == 1) {
               rodzice.put(asId, idy.get(0));
            } else if (idy.size() > 1) {
               korzenie.put(asId, idy.get(0));
            }
         }
      } finally {
         it.close();
      }

      for (Integer asId : nazwy.keySet()) {
         Integer biezacy = asId;
         HashSet<Integer> odwiedzone = new HashSet<Integer>();
         while (odwiedzone.add(biezacy)) {
            if (korzenie.containsKey(biezacy)) {
               biezacy = korzenie.get(biezacy);
               break;
            }
            Integer rodzic = rodzice.get(biezacy);
            if (rodzic == null || !nazwy.containsKey(rodzic)) break;
            biezacy = rodzic;
         }
         if (nazwy.containsKey(biezacy)) {
            nazwyBazowe.put(asId, nazwy.get(biezacy));
         }
      }

      return new UdrClosableIterator() {
         public void close() {
            iterTow.close();
         }

         public boolean next() throws UdrException {
            return iterTow.next();
         }

         public UdrStruct getCurrentValue() throws UdrException {
            UdrStruct towar = iterTow.getCurrentValue();
            if (towar.hasField("AsId") && towar.getFieldObjectValue("AsId") != null) {
               String nazwa = nazwyBazowe.get(UdrFactory.getKeyIdAsInt(towar.getFieldObjectValue("AsId")));
               if (nazwa != null) {
                  TBasicUdrStruct zmieniony = UdrFactory.asBasicUdrStruct(towar);
                  zmieniony.addStringValue("AsortNazwa", nazwa);
                  return zmieniony;
               }
            }
            return towar;
         }

         public String getSql() {
            return iterTow.getSql();
         }
      };
   }

   //-------------------------- export reads for the 002 replication client (shop side) ----------

   // table name (lower case) -> existing column names (lower case); filled on first use
   private HashMap<String, Set<String>> locKolumnyTabel = new HashMap<String, Set<String>>();
   private int locNrParam = 0;

   /**
   *   Column names (lower case) of a table; an empty set when the table does not exist.
   */
   private Set<String> kolumnyTabeli(String tabela) {
      String klucz = tabela.toLowerCase();
      Set<String> kolumny = locKolumnyTabel.get(klucz);
      if (kolumny == null) {
         try {
            kolumny = TSqlDbNamedFactory.readColumnListForTable(locDb.getSingleResource(), tabela, true);
         } catch (Throwable t) {
            kolumny = null;
         }
         if (kolumny == null) {
            kolumny = new java.util.HashSet<String>();
         }
         locKolumnyTabel.put(klucz, kolumny);
      }
      return kolumny;
   }

   private boolean czyTabela(String tabela) {
      return !kolumnyTabeli(tabela).isEmpty();
   }

   /**
   *   Where-condition for shop tables (alias a, id column idKol) used by the shop exports.
   *   Normal mode (sklepId null): Zmiana > czas. Per-shop mode: rows of one shop changed after
   *   czas, plus rows changed after the interrupted-session time whose id is not lower than the
   *   last id known to the central (no id bound when ostId is null). Shops in brak are left out.
   *   Every call adds its own uniquely named parameters, so the condition may be used in several
   *   statements sharing one parameter list.
   */
   private String warunekSklep(String a, String idKol, IDateTime czas, Integer sklepId, Integer ostId,
                                 IDateTime czasPrzerw, Integer[] brak, ArrayList params) {
      int n = ++locNrParam;
      StringBuilder w = new StringBuilder();
      if ((sklepId != null) && (czasPrzerw != null)) {
         w.append("(").append(a).append(".Zmiana > :dZmW").append(n).append(" or (").append(a).append(".Zmiana > :dZmP").append(n);
         params.add(TSqlDbNamedFactory.createParam("dZmW" + n, czas.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmP" + n, czasPrzerw.getTime()));
         if (ostId != null) {
            w.append(" and ").append(a).append(".").append(idKol).append(" >= :dOstId").append(n);
            params.add(TSqlDbNamedFactory.createParam("dOstId" + n, ostId));
         }
         w.append("))");
      } else {
         w.append(a).append(".Zmiana > :dZmW").append(n);
         params.add(TSqlDbNamedFactory.createParam("dZmW" + n, czas.getTime()));
      }
      if (sklepId != null) {
         w.append(" and ").append(a).append(".SklepId = :dSkId").append(n);
         params.add(TSqlDbNamedFactory.createParam("dSkId" + n, sklepId));
      }
      w.append(warunekBrakSklepow(a, brak, params));
      return w.toString();
   }

   /**
   *   " and a.SklepId not in (...)" for the shops without a central id; empty when there are none.
   */
   private String warunekBrakSklepow(String a, Integer[] brak, ArrayList params) {
      if (brak == null) {
         return "";
      }
      int n = ++locNrParam;
      StringBuilder w = new StringBuilder();
      int k = 0;
      for (int i = 0; i < brak.length; i++) {
         if (brak[i] == null) {
            continue;
         }
         w.append(k == 0 ? "" : ", ").append(":dBrak").append(n).append("x").append(k);
         params.add(TSqlDbNamedFactory.createParam("dBrak" + n + "x" + k, brak[i]));
         k++;
      }
      if (k == 0) {
         return "";
      }
      return " and " + a + ".SklepId not in (" + w.toString() + ")";
   }

   private Integer policz(String sqlIlosc, ArrayList params) throws ESqlDbException, SqlDbOutOfResourcesException, UdrException {
      UdrStruct struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), sqlIlosc, params, null, true);
      if ((struktura != null) && (struktura.getFieldObjectValue("ilosc") != null)) {
         return UdrFactory.getValueAsInteger(struktura.getFieldObjectValue("ilosc"));
      }
      return 0;
   }

   private Object[] pustyWynik() throws UdrException {
      Object[] retVal = new Object[2];
      retVal[0] = Integer.valueOf(0);
      retVal[1] = pustyIterator();
      return retVal;
   }

   private UdrClosableIterator czytaj(String sql, ArrayList params, TMultisetRowConverter conv) throws ESqlDbException, SqlDbOutOfResourcesException {
      return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, conv, true);
   }

   /**
   *   Panels changed after czas with their parameters (Panel, PanelParam).
   *   Returns {count, iterator}.
   */
   public Object[] readPanel(IDateTime czas) throws ESqlDbException {
      try {
         if (!czyTabela("Panel")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         Integer ilosc = policz("select count(*) as ilosc from Panel where Zmiana > :dZmiana", params);

         String[] keyFields = {"PanelId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         if (czyTabela("PanelParam")) {
            rowConv.addExtIterator("PanelParam", czytaj("select * from PanelParam where PanelId in (select PanelId from Panel where Zmiana > :dZmiana) order by PanelId, ParNazwa", params, null));
         }
         UdrClosableIterator iter = czytaj("select * from Panel where Zmiana > :dZmiana order by PanelId", params, rowConv);

         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Registration numbers of the contractors changed after czas: one row per contractor
   *   (KontrId) with table NrRej, each number with table NrRejKarta (NrRej, NrRejKarta).
   *   Contractors without numbers are sent too, so the central removes numbers deleted here.
   *   Returns {count, iterator}.
   */
   public Object[] readNrRej(IDateTime czas) throws ESqlDbException {
      try {
         if (!czyTabela("NrRej")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         Integer ilosc = policz("select count(*) as ilosc from Kontrahent where Zmiana > :dZmiana", params);

         String[] keyKontr = {"KontrId"};
         TMultisetRowConverter conv = new TMultisetRowConverter();
         conv.setKeyFields(keyKontr);

         String[] keyNrRej = {"KontrId", "NrFormat"};
         TMultisetRowConverter convNrRej = new TMultisetRowConverter();
         convNrRej.setKeyFields(keyNrRej);
         if (czyTabela("NrRejKarta")) {
            convNrRej.addExtIterator("NrRejKarta", czytaj("select N.* from NrRejKarta N where N.KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by N.KontrId, N.NrFormat", params, null));
         }
         conv.addExtIterator("NrRej", czytaj("select N.* from NrRej N where N.KontrId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by N.KontrId, N.NrFormat", params, convNrRej));

         UdrClosableIterator iter = czytaj("select K.KontrId, K.Zmiana from Kontrahent K where K.Zmiana > :dZmiana order by K.KontrId", params, conv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Shop contractors (SklepKontr) with descriptions (SklepKontrOpis) and supplied goods
   *   (SklepDost). Unless bezPowiazanCentralnych, the data of the linked local contractor
   *   (Kontrahent: CentrKontrId, name, address, NIP, card code) and its loyalty card codes
   *   (KontoLoj, KartaLoj) are added as SklepCentr* fields and table CentrKartyLoj.
   *   Returns {count, iterator}.
   */
   public Object[] readSklepKontrahent(IDateTime czas, Integer sklepId, Integer ostSklepKontrId, IDateTime czasPrzerwanejSesji,
                                       Integer[] sklepyBrak, boolean bezPowiazanCentralnych) throws ESqlDbException {
      try {
         if (!czyTabela("SklepKontr")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         Integer ilosc = policz("select count(*) as ilosc from SklepKontr SK where "
               + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params), params);

         String[] keyFields = {"SklepId", "SklepKontrId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);

         if (czyTabela("SklepKontrOpis")) {
            rowConv.addExtIterator("SklepKontrOpis", czytaj("select O.* from SklepKontrOpis O where exists (select 1 from SklepKontr SK where SK.SklepId = O.SklepId and SK.SklepKontrId = O.SklepKontrId and "
                  + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params)
                  + ") order by O.SklepId, O.SklepKontrId, O.Znaczenie", params, null));
         }
         if (czyTabela("SklepDost")) {
            rowConv.addExtIterator("SklepDost", czytaj("select D.* from SklepDost D where exists (select 1 from SklepKontr SK where SK.SklepId = D.SklepId and SK.SklepKontrId = D.SklepKontrId and "
                  + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params)
                  + ") order by D.SklepId, D.SklepKontrId, D.SklepTowId", params, null));
         }

         boolean kartyLoj = czyTabela("KontoLoj") && czyTabela("KartaLoj");
         if (!bezPowiazanCentralnych && kartyLoj) {
            rowConv.addExtIterator("CentrKartyLoj", czytaj("select SK.SklepId, SK.SklepKontrId, KL.KodKarty from SklepKontr SK"
                  + " join KontoLoj KO on (KO.KontrId = SK.KontrId) join KartaLoj KL on (KL.KontoId = KO.KontoId) where "
                  + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params)
                  + " order by SK.SklepId, SK.SklepKontrId", params, null));
         }

         String czyKartaLoj = "0 as CzyKartaLoj";
         if (czyTabela("SklepKontoLoj") && czyTabela("SklepKartaLoj")) {
            czyKartaLoj = "case when exists (select 1 from SklepKontoLoj SKL join SklepKartaLoj SKA on (SKA.SklepId = SKL.SklepId and SKA.SklepKontoId = SKL.SklepKontoId)"
                  + " where SKL.SklepId = SK.SklepId and SKL.SklepKontrId = SK.SklepKontrId) then 1 else 0 end as CzyKartaLoj";
         }
         String sql;
         if (bezPowiazanCentralnych) {
            sql = "select SK.*, " + czyKartaLoj + " from SklepKontr SK where ";
         } else {
            sql = "select SK.*, " + czyKartaLoj + ", K.CentrKontrId as SklepCentrKontrId, K.Nazwa as SklepCentrNazwa, K.Ulica as SklepCentrUlica,"
                  + " K.Kod as SklepCentrKod, K.Miasto as SklepCentrMiasto, K.Nip as SklepCentrNip, K.KodKarty as SklepCentrKodKarty"
                  + " from SklepKontr SK left join Kontrahent K on (K.KontrId = SK.KontrId) where ";
         }
         sql = sql + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params)
               + " order by SK.SklepId, SK.SklepKontrId";

         UdrClosableIterator iter = czytaj(sql, params, rowConv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Registration numbers of shop contractors changed after czas: one row per shop contractor
   *   (SklepId, SklepKontrId) with table SklepNrRej, each number with table SklepNrRejKarta.
   *   Returns {count, iterator}.
   */
   public Object[] readSklepNrRej(IDateTime czas, Integer sklepId, Integer ostSklepKontrId, IDateTime czasPrzerwanejSesji,
                                  Integer[] sklepyBrak) throws ESqlDbException {
      try {
         if (!czyTabela("SklepNrRej") || !czyTabela("SklepKontr")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         Integer ilosc = policz("select count(*) as ilosc from SklepKontr SK where "
               + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params), params);

         String[] keyKontr = {"SklepId", "SklepKontrId"};
         TMultisetRowConverter conv = new TMultisetRowConverter();
         conv.setKeyFields(keyKontr);

         String[] keyNrRej = {"SklepId", "SklepKontrId", "NrFormat"};
         TMultisetRowConverter convNrRej = new TMultisetRowConverter();
         convNrRej.setKeyFields(keyNrRej);
         if (czyTabela("SklepNrRejKarta")) {
            convNrRej.addExtIterator("SklepNrRejKarta", czytaj("select N.* from SklepNrRejKarta N where exists (select 1 from SklepKontr SK where SK.SklepId = N.SklepId and SK.SklepKontrId = N.SklepKontrId and "
                  + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params)
                  + ") order by N.SklepId, N.SklepKontrId, N.NrFormat", params, null));
         }
         conv.addExtIterator("SklepNrRej", czytaj("select N.* from SklepNrRej N where exists (select 1 from SklepKontr SK where SK.SklepId = N.SklepId and SK.SklepKontrId = N.SklepKontrId and "
               + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params)
               + ") order by N.SklepId, N.SklepKontrId, N.NrFormat", params, convNrRej));

         UdrClosableIterator iter = czytaj("select SK.SklepId, SK.SklepKontrId, SK.Zmiana from SklepKontr SK where "
               + warunekSklep("SK", "SklepKontrId", czas, sklepId, ostSklepKontrId, czasPrzerwanejSesji, sklepyBrak, params)
               + " order by SK.SklepId, SK.SklepKontrId", params, conv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Loyalty accounts changed (Zmiana or ZmianaStanu) after czas, only those of contractor
   *   kontrId when it is given, with their cards (KartaLoj) and account links (PowKontLoj).
   *   Returns {count, iterator}.
   */
   public Object[] readKontoLoj(IDateTime czas, Integer kontrId) throws ESqlDbException {
      try {
         if (!czyTabela("KontoLoj")) {
            return pustyWynik();
         }
         String warunek = "(KL.Zmiana > :dZmiana or KL.ZmianaStanu > :dZmianaStanu)";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));
         params.add(TSqlDbNamedFactory.createParam("dZmianaStanu", czas.getTime()));
         if (kontrId != null) {
            warunek = warunek + " and KL.KontrId = :dKontrId";
            params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
         }

         Integer ilosc = policz("select count(*) as ilosc from KontoLoj KL where " + warunek, params);

         String[] keyFields = {"KontoId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         if (czyTabela("KartaLoj")) {
            rowConv.addExtIterator("KartaLoj", czytaj("select K.* from KartaLoj K where K.KontoId in (select KL.KontoId from KontoLoj KL where " + warunek
                  + ") order by K.KontoId, K.KartaId", params, null));
         }
         if (czyTabela("PowKontLoj")) {
            // the link belongs to its new account; KontoId is added as the merge key
            rowConv.addExtIterator("PowKontLoj", czytaj("select P.*, P.NoweKontoId as KontoId from PowKontLoj P where P.NoweKontoId in (select KL.KontoId from KontoLoj KL where " + warunek
                  + ") order by P.NoweKontoId, P.RodzajPow", params, null));
         }
         UdrClosableIterator iter = czytaj("select KL.* from KontoLoj KL where " + warunek + " order by KL.KontoId", params, rowConv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Shop loyalty accounts (SklepKontoLoj) with their cards (SklepKartaLoj) and links
   *   (SklepPowKontLoj). Unless bezPowiazanCentralnych, the central id of the linked local
   *   account (KontoLoj.CentrKontoId as SklepCentrKontoId) and its cards (KartaLoj, table
   *   CentrKartaLoj) are added. Returns {count, iterator}.
   */
   public Object[] readSklepKontoLoj(IDateTime czas, Integer sklepId, Integer ostSklepKontoId, IDateTime czasPrzerwanejSesji,
                                     Integer[] sklepyBrak, boolean bezPowiazanCentralnych) throws ESqlDbException {
      try {
         if (!czyTabela("SklepKontoLoj")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         Integer ilosc = policz("select count(*) as ilosc from SklepKontoLoj SK where "
               + warunekSklep("SK", "SklepKontoId", czas, sklepId, ostSklepKontoId, czasPrzerwanejSesji, sklepyBrak, params), params);

         String[] keyFields = {"SklepId", "SklepKontoId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         if (czyTabela("SklepKartaLoj")) {
            rowConv.addExtIterator("SklepKartaLoj", czytaj("select C.* from SklepKartaLoj C where exists (select 1 from SklepKontoLoj SK where SK.SklepId = C.SklepId and SK.SklepKontoId = C.SklepKontoId and "
                  + warunekSklep("SK", "SklepKontoId", czas, sklepId, ostSklepKontoId, czasPrzerwanejSesji, sklepyBrak, params)
                  + ") order by C.SklepId, C.SklepKontoId, C.SklepKartaId", params, null));
         }
         if (czyTabela("SklepPowKontLoj")) {
            rowConv.addExtIterator("SklepPowKontLoj", czytaj("select P.*, P.SklepNoweKontoId as SklepKontoId from SklepPowKontLoj P where exists (select 1 from SklepKontoLoj SK where SK.SklepId = P.SklepId and SK.SklepKontoId = P.SklepNoweKontoId and "
                  + warunekSklep("SK", "SklepKontoId", czas, sklepId, ostSklepKontoId, czasPrzerwanejSesji, sklepyBrak, params)
                  + ") order by P.SklepId, P.SklepNoweKontoId, P.RodzajPow", params, null));
         }
         boolean powiazania = !bezPowiazanCentralnych && czyTabela("KontoLoj");
         if (powiazania && czyTabela("KartaLoj")) {
            rowConv.addExtIterator("CentrKartaLoj", czytaj("select KL.*, SK.SklepId, SK.SklepKontoId from SklepKontoLoj SK join KartaLoj KL on (KL.KontoId = SK.KontoId) where "
                  + warunekSklep("SK", "SklepKontoId", czas, sklepId, ostSklepKontoId, czasPrzerwanejSesji, sklepyBrak, params)
                  + " order by SK.SklepId, SK.SklepKontoId, KL.KartaId", params, null));
         }
         String sql = "select SK.* from SklepKontoLoj SK where ";
         if (powiazania) {
            sql = "select SK.*, KO.CentrKontoId as SklepCentrKontoId from SklepKontoLoj SK left join KontoLoj KO on (KO.KontoId = SK.KontoId) where ";
         }
         sql = sql + warunekSklep("SK", "SklepKontoId", czas, sklepId, ostSklepKontoId, czasPrzerwanejSesji, sklepyBrak, params)
               + " order by SK.SklepId, SK.SklepKontoId";
         UdrClosableIterator iter = czytaj(sql, params, rowConv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Goods supplied by shop contractors changed after czas: one row per shop contractor
   *   (SklepId, SklepKontrId) with table SklepDost (SklepKontr, SklepDost).
   *   Returns {count, iterator}.
   */
   public Object[] readSklepDost(IDateTime czas, Integer[] sklepyBrak) throws ESqlDbException {
      try {
         if (!czyTabela("SklepDost") || !czyTabela("SklepKontr")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         Integer ilosc = policz("select count(*) as ilosc from SklepKontr SK where "
               + warunekSklep("SK", "SklepKontrId", czas, null, null, null, sklepyBrak, params), params);

         String[] keyFields = {"SklepId", "SklepKontrId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("SklepDost", czytaj("select D.* from SklepDost D where exists (select 1 from SklepKontr SK where SK.SklepId = D.SklepId and SK.SklepKontrId = D.SklepKontrId and "
               + warunekSklep("SK", "SklepKontrId", czas, null, null, null, sklepyBrak, params)
               + ") order by D.SklepId, D.SklepKontrId, D.SklepTowId", params, null));

         UdrClosableIterator iter = czytaj("select SK.SklepId, SK.SklepKontrId from SklepKontr SK where "
               + warunekSklep("SK", "SklepKontrId", czas, null, null, null, sklepyBrak, params)
               + " order by SK.SklepId, SK.SklepKontrId", params, rowConv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Suppliers: contractors changed after czas that are suppliers, each with table
   *   KontrDostawca of its goods (Kontrahent, Dostawca). With a franchise restriction only
   *   goods known to the central (Towar.CentrTowId set) are sent. Returns {count, iterator}.
   */
   public Object[] readDostawca(IDateTime czas, Pcm72KonfigCentrala.CzyFranszyzaMniejDanych ograniczenie) throws ESqlDbException {
      try {
         String warunek = "K.Zmiana > :dZmiana and (K.Dostawca = 1 or exists (select 1 from Dostawca D1 where D1.KontrId = K.KontrId))";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         Integer ilosc = policz("select count(*) as ilosc from Kontrahent K where " + warunek, params);

         String warunekTow = "";
         if ((ograniczenie != null) && (ograniczenie != Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie)) {
            warunekTow = " and D.TowId in (select T.TowId from Towar T where T.CentrTowId is not null)";
         }

         String[] keyFields = {"KontrId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("KontrDostawca", czytaj("select D.* from Dostawca D where D.KontrId in (select K.KontrId from Kontrahent K where " + warunek + ")"
               + warunekTow + " order by D.KontrId, D.TowId", params, null));

         UdrClosableIterator iter = czytaj("select K.KontrId, K.Zmiana from Kontrahent K where " + warunek + " order by K.KontrId", params, rowConv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Shop articles (SklepArtykul) of the shops with a central id. The table has no change
   *   time, so all rows are read; czas is not used.
   */
   public UdrClosableIterator readSklepArtykul(IDateTime czas, Integer[] sklepyBrak) throws ESqlDbException {
      try {
         if (!czyTabela("SklepArtykul")) {
            return pustyIterator();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         String sql = "select SA.* from SklepArtykul SA where 1 = 1" + warunekBrakSklepow("SA", sklepyBrak, params)
               + " order by SA.SklepId, SA.SklepArtId";
         return czytaj(sql, params, null);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   All assortments with the name of the parent assortment (RodzicAsNazwa) taken from the
   *   assortment tree (Asort, Zasob: Tabela 1052, Typ TREE_PARENT).
   */
   public UdrClosableIterator readAsortymenty() throws ESqlDbException {
      UdrClosableIterator iter = null;
      try {
         String sql = "select A.*, (select Z.Sciezka from Zasob Z where Z.Tabela = :dTabela and Z.Typ = :dTyp and Z.Id = A.AsId) as RodzicAsId from Asort A order by A.AsId";
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dTabela", Pcm72Zasob.PCM_DRZEWKO_ASORTYMENTOW_KOD_TABELI));
         params.add(TSqlDbNamedFactory.createParam("dTyp", Pcm72Zasob.PCM_DRZEWKO_ASORTYMENTOW_TYP_ZASOBU));

         ArrayList<UdrStruct> lista = new ArrayList<UdrStruct>();
         HashMap<Integer, String> nazwy = new HashMap<Integer, String>();
         iter = czytaj(sql, params, null);
         while (iter.next()) {
            UdrStruct s = iter.getCurrentValue();
            lista.add(s);
            nazwy.put(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("AsId")), s.getFieldStringValue("Nazwa"));
         }
         iter.close();
         iter = null;

         UdrStruct[] wynik = new UdrStruct[lista.size()];
         for (int i = 0; i < lista.size(); i++) {
            TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(lista.get(i));
            String rodzicNazwa = "";
            Object rodzic = s.getFieldObjectValue("RodzicAsId");
            if (rodzic != null) {
               try {
                  String nazwa = nazwy.get(Integer.valueOf(rodzic.toString().trim()));
                  if (nazwa != null) {
                     rodzicNazwa = nazwa;
                  }
               } catch (NumberFormatException nfe) {
                  // a path that is not an id has no parent name
               }
            }
            s.addStringValue("RodzicAsNazwa", rodzicNazwa);
            wynik[i] = s;
         }
         return UdrFactory.udrStructTab2ClosableIterator(wynik);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (iter != null) {
            iter.close();
         }
      }
   }

   /**
   *   Discount rules created in this database (no CentrRegulaId) and changed after czas, with
   *   their parameters, goods and assortments (Regula, RegulaParam, RegulaTowar, RegulaAsort).
   */
   public UdrClosableIterator readNoweRegulyRabatowe(IDateTime czas) throws ESqlDbException {
      try {
         if (!czyTabela("Regula") || !czyTabela("RegulaParam") || !czyTabela("RegulaTowar")) {
            return pustyIterator();
         }
         String warunek = "R.Zmiana > :dZmiana";
         if (kolumnyTabeli("Regula").contains("centrregulaid")) {
            warunek = warunek + " and R.CentrRegulaId is null";
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));

         String[] keyFields = {"RegulaId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         rowConv.addExtIterator("RegulaParam", czytaj("select RP.* from RegulaParam RP where RP.RegulaId in (select R.RegulaId from Regula R where " + warunek
               + ") order by RP.RegulaId, RP.Znaczenie", params, null));
         rowConv.addExtIterator("RegulaTowar", czytaj("select RT.* from RegulaTowar RT where RT.RegulaId in (select R.RegulaId from Regula R where " + warunek
               + ") order by RT.RegulaId, RT.TowId, RT.Znaczenie", params, null));
         if (czyTabela("RegulaAsort")) {
            rowConv.addExtIterator("RegulaAsort", czytaj("select RA.*, (select A.Nazwa from Asort A where A.AsId = RA.AsId) as AsNazwa from RegulaAsort RA where RA.RegulaId in (select R.RegulaId from Regula R where "
                  + warunek + ") order by RA.RegulaId, RA.AsId, RA.Znaczenie", params, null));
         }
         return czytaj("select R.* from Regula R where " + warunek + " order by R.RegulaId", params, rowConv);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Recipe (pattern) components changed after czas with their goods
   *   (SkladnikWzorca, TowarSkladnika).
   */
   public UdrClosableIterator readSkladnikWzorca(IDateTime czas) throws ESqlDbException {
      try {
         if (!czyTabela("SkladnikWzorca")) {
            return pustyIterator();
         }
         return Pcm72SkladnikWzorca.readSkladnikiByTime(locDb.getSingleResource(), czas, 0, true);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Shop goods (SklepTowar) with codes (SklepTowKod), notes (SklepNotatki), stock
   *   (SklepIstw) and additions (SklepTowDodatek). Unless bezPowiazanCentralnych, the central id
   *   and code of the linked local goods (Towar.CentrTowId, Towar.Kod) are added as
   *   SklepCentrTowId and SklepCentrKod. Returns {count, iterator}.
   */
   public Object[] readSklepTowarPelneDane(IDateTime czas, Integer sklepId, Integer ostSklepTowId, IDateTime czasPrzerwanejSesji,
                                           Integer[] sklepyBrak, boolean bezPowiazanCentralnych) throws ESqlDbException {
      try {
         if (!czyTabela("SklepTowar")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         Integer ilosc = policz("select count(*) as ilosc from SklepTowar ST where "
               + warunekSklep("ST", "SklepTowId", czas, sklepId, ostSklepTowId, czasPrzerwanejSesji, sklepyBrak, params), params);

         String[] keyFields = {"SklepId", "SklepTowId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);

         String[][] dzieci = {
            {"SklepTowKod", "Kolejnosc"},
            {"SklepNotatki", "Kolejnosc"},
            {"SklepIstw", null},
            {"SklepTowDodatek", "Kolejnosc"}
         };
         for (int i = 0; i < dzieci.length; i++) {
            String tabela = dzieci[i][0];
            if (!czyTabela(tabela)) {
               continue;
            }
            String porzadek = " order by C.SklepId, C.SklepTowId";
            if ((dzieci[i][1] != null) && kolumnyTabeli(tabela).contains(dzieci[i][1].toLowerCase())) {
               porzadek = porzadek + ", C." + dzieci[i][1];
            }
            rowConv.addExtIterator(tabela, czytaj("select C.* from " + tabela + " C where exists (select 1 from SklepTowar ST where ST.SklepId = C.SklepId and ST.SklepTowId = C.SklepTowId and "
                  + warunekSklep("ST", "SklepTowId", czas, sklepId, ostSklepTowId, czasPrzerwanejSesji, sklepyBrak, params)
                  + ")" + porzadek, params, null));
         }

         String sql = "select ST.* from SklepTowar ST where ";
         if (!bezPowiazanCentralnych) {
            sql = "select ST.*, T.CentrTowId as SklepCentrTowId, T.Kod as SklepCentrKod from SklepTowar ST left join Towar T on (T.TowId = ST.TowId) where ";
         }
         sql = sql + warunekSklep("ST", "SklepTowId", czas, sklepId, ostSklepTowId, czasPrzerwanejSesji, sklepyBrak, params)
               + " order by ST.SklepId, ST.SklepTowId";
         UdrClosableIterator iter = czytaj(sql, params, rowConv);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Excise groups changed after czas (GrupaAkcyzowa). Returns {count, iterator}.
   */
   public Object[] readGrupaAkcyzowa(IDateTime czas) throws ESqlDbException {
      try {
         if (!czyTabela("GrupaAkcyzowa")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dZmiana", czas.getTime()));
         Integer ilosc = policz("select count(*) as ilosc from GrupaAkcyzowa where Zmiana > :dZmiana", params);
         UdrClosableIterator iter = czytaj("select * from GrupaAkcyzowa where Zmiana > :dZmiana order by GrAkcId", params, null);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Shop excise groups (SklepGrupaAkcyzowa) of the shops with a central id. The table has no
   *   change time, so all rows are read; czas is not used. Returns {count, iterator}.
   */
   public Object[] readSklepGrupaAkcyzowa(IDateTime czas, Integer[] sklepyBrak) throws ESqlDbException {
      try {
         if (!czyTabela("SklepGrupaAkcyzowa")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         Integer ilosc = policz("select count(*) as ilosc from SklepGrupaAkcyzowa SG where 1 = 1" + warunekBrakSklepow("SG", sklepyBrak, params), params);
         UdrClosableIterator iter = czytaj("select SG.* from SklepGrupaAkcyzowa SG where 1 = 1" + warunekBrakSklepow("SG", sklepyBrak, params)
               + " order by SG.SklepId, SG.SklepGrAkcId", params, null);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   One shop document header with its VAT split, texts, currencies, rates, extra contractors
   *   and settlements (SklepDok, SklepRozbicieDok, SklepTekstDok, SklepDokWaluta, SklepDokKurs,
   *   SklepDokDodKth, SklepRozlicza) and the previous document id (SklepZaleznosc). Links to
   *   documents dated before minDataDok are left out, because those documents are not exported.
   */
   public UdrStruct readSklepDok(int sklepId, int sklepDokId, IDateTime minDataDok) throws ESqlDbException {
      UdrClosableIterator iter = null;
      try {
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
         params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
         String warunekPoprz = "";
         String warunekRozl = "";
         if (minDataDok != null) {
            params.add(TSqlDbNamedFactory.createParam("dMinData", minDataDok.getTime()));
            params.add(TSqlDbNamedFactory.createParam("dMinData1", minDataDok.getTime()));
            warunekPoprz = " and not exists (select 1 from SklepDok P where P.SklepId = Z.PoprzedniSklepId and P.SklepDokId = Z.PoprzedniSklepDokId and P.Data < :dMinData)";
            warunekRozl = " and not exists (select 1 from SklepDok P where P.SklepId = R.RozliczanySklepId and P.SklepDokId = R.RozliczanySklepDokId and P.Data < :dMinData1)";
         }
         String warunek = " where C.SklepId = :dSklepId and C.SklepDokId = :dSklepDokId";

         String[] keyFields = {"SklepId", "SklepDokId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         String[] dzieci = {"SklepRozbicieDok", "SklepTekstDok", "SklepDokWaluta", "SklepDokKurs", "SklepDokDodKth"};
         for (int i = 0; i < dzieci.length; i++) {
            if (czyTabela(dzieci[i])) {
               rowConv.addExtIterator(dzieci[i], czytaj("select C.* from " + dzieci[i] + " C" + warunek + " order by C.SklepId, C.SklepDokId", params, null));
            }
         }
         if (czyTabela("SklepRozlicza")) {
            rowConv.addExtIterator("SklepRozlicza", czytaj("select R.* from SklepRozlicza R where R.SklepId = :dSklepId and R.SklepDokId = :dSklepDokId"
                  + warunekRozl + " order by R.SklepId, R.SklepDokId, R.Kolejnosc", params, null));
         }
         String poprzedni = "";
         if (czyTabela("SklepZaleznosc")) {
            poprzedni = ", (select Z.PoprzedniSklepDokId from SklepZaleznosc Z where Z.SklepId = C.SklepId and Z.SklepDokId = C.SklepDokId"
                  + warunekPoprz + ") as PoprzedniSklepDokId";
         }
         iter = czytaj("select C.*" + poprzedni + " from SklepDok C" + warunek, params, rowConv);
         UdrStruct retVal = null;
         if (iter.next()) {
            retVal = iter.getCurrentValue();
         }
         return retVal;
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      } finally {
         if (iter != null) {
            iter.close();
         }
      }
   }

   /**
   *   Lines of one shop document with their batches, batch settlements, texts and rule data
   *   (SklepPozDok, SklepPartia, SklepRozlPartii, SklepTekstPoz, SklepRegulaPozDok,
   *   SklepRegulaPozDokSzczeg). The caller closes the iterator.
   */
   public UdrClosableIterator readSklepPozDokPartia(int sklepId, int sklepDokId) throws ESqlDbException {
      try {
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
         params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
         String warunek = " where C.SklepId = :dSklepId and C.SklepDokId = :dSklepDokId";

         String[] keyFields = {"SklepDokId", "Kolejnosc"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         String[] dzieci = {"SklepPartia", "SklepTekstPoz", "SklepRegulaPozDok", "SklepRegulaPozDokSzczeg"};
         for (int i = 0; i < dzieci.length; i++) {
            if (czyTabela(dzieci[i])) {
               rowConv.addExtIterator(dzieci[i], czytaj("select C.* from " + dzieci[i] + " C" + warunek + " order by C.SklepDokId, C.Kolejnosc", params, null));
            }
         }
         if (czyTabela("SklepRozlPartii")) {
            // settlements of batches consumed by this document's lines (Roz* columns)
            rowConv.addExtIterator("SklepRozlPartii", czytaj("select R.*, R.RozSklepDokId as SklepDokId, R.RozKolejnosc as Kolejnosc from SklepRozlPartii R"
                  + " where R.SklepId = :dSklepId and R.RozSklepDokId = :dSklepDokId order by R.RozSklepDokId, R.RozKolejnosc", params, null));
         }
         return czytaj("select C.* from SklepPozDok C" + warunek + " order by C.SklepDokId, C.Kolejnosc", params, rowConv);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Ids of the shop documents to export (SklepDok: SklepId, SklepDokId, NrDok, TypDok), dated
   *   not before minDataDok when it is given. Returns {count, iterator}.
   */
   public Object[] readSklepDokId(IDateTime czas, Integer sklepId, Integer ostSklepDokId, IDateTime czasPrzerwanejSesji,
                                  IDateTime minDataDok, Integer[] sklepyBrak) throws ESqlDbException {
      try {
         if (!czyTabela("SklepDok")) {
            return pustyWynik();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
         String warunekData = "";
         if (minDataDok != null) {
            warunekData = " and D.Data >= :dMinData";
            params.add(TSqlDbNamedFactory.createParam("dMinData", minDataDok.getTime()));
         }
         Integer ilosc = policz("select count(*) as ilosc from SklepDok D where "
               + warunekSklep("D", "SklepDokId", czas, sklepId, ostSklepDokId, czasPrzerwanejSesji, sklepyBrak, params) + warunekData, params);
         UdrClosableIterator iter = czytaj("select D.SklepId, D.SklepDokId, D.NrDok, D.TypDok, D.Zmiana from SklepDok D where "
               + warunekSklep("D", "SklepDokId", czas, sklepId, ostSklepDokId, czasPrzerwanejSesji, sklepyBrak, params) + warunekData
               + " order by D.Zmiana, D.SklepId, D.SklepDokId", params, null);
         return new Object[] {ilosc, iter};
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }

   /**
   *   Shop receipts (SklepParagon) with lines, vouchers, currencies, line details and rule
   *   details (SklepPozPar, SklepParBon, SklepParWaluta, SklepPozParSzczeg,
   *   SklepRegulaPozParSzczeg).
   */
   public UdrClosableIterator readSklepParagon(IDateTime czas, Integer sklepId, Integer ostSklepParId, IDateTime czasPrzerwanejSesji,
                                               Integer[] sklepyBrak) throws ESqlDbException {
      try {
         if (!czyTabela("SklepParagon")) {
            return pustyIterator();
         }
         ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

         String[] keyFields = {"SklepId", "SklepParId"};
         TMultisetRowConverter rowConv = new TMultisetRowConverter();
         rowConv.setKeyFields(keyFields);
         String[] dzieci = {"SklepPozPar", "SklepParBon", "SklepParWaluta", "SklepPozParSzczeg", "SklepRegulaPozParSzczeg"};
         for (int i = 0; i < dzieci.length; i++) {
            // lines and line details are always sent, the receiver reads them unconditionally
            if ((i == 0) || (i == 3) || czyTabela(dzieci[i])) {
               String porzadek = " order by C.SklepId, C.SklepParId";
               if (kolumnyTabeli(dzieci[i]).contains("kolejnosc")) {
                  porzadek = porzadek + ", C.Kolejnosc";
               }
               rowConv.addExtIterator(dzieci[i], czytaj("select C.* from " + dzieci[i] + " C where exists (select 1 from SklepParagon P where P.SklepId = C.SklepId and P.SklepParId = C.SklepParId and "
                     + warunekSklep("P", "SklepParId", czas, sklepId, ostSklepParId, czasPrzerwanejSesji, sklepyBrak, params)
                     + ")" + porzadek, params, null));
            }
         }
         return czytaj("select P.* from SklepParagon P where "
               + warunekSklep("P", "SklepParId", czas, sklepId, ostSklepParId, czasPrzerwanejSesji, sklepyBrak, params)
               + " order by P.SklepId, P.SklepParId", params, rowConv);
      } catch (Throwable t) {
         throw new ESqlDbException(t.getMessage(), t);
      }
   }
}//TPcmDB

