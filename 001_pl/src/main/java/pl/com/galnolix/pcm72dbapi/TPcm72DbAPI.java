/*
 * Static entry points that save a receipt built with TDaneParagonu into the database and open
 * database handles for that purpose. A connection is made by loading the JDBC driver class by name
 * and calling TPcm72Connection.getConnection; TSqlDbFactory then wraps it in an ISqlDatabase.
 * Saving reads the database's default currency and each payment form's type, writes them into the
 * receipt's payment lines, then turns the receipt into UDR form and passes it with a freshly built
 * aspects object to TPcmDbParagon.zapiszParagon, returning the DokId it gives back. The listed
 * database and UDR exceptions are logged as SEVERE and rethrown wrapped in a plain Exception.
 */
package pl.com.galnolix.pcm72dbapi;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.KeyMappingDirect;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspectsImpl;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmPaymentForm;
import pl.com.galnolix.pcm72db.TPcmWaluta;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Prosty interfejs do zapisywania paragonów do bazy danych
 */
public class TPcm72DbAPI {

  /**
   * Utworzenie generatora danych paragonu 
   */
  public static TDaneParagonu createDaneParagonu() {
    // Each receipt gets its own builder; nothing is shared between the objects returned.
    return new TDaneParagonu();
  }

  /**
   * Zapisanie paragonu; połączenie z bazą jest tworzone i zamykane w metodzie
   * @param dbType identyfikator bazy (nieużywany)
   * @param sterownik nazwa klasy sterownika JDBC do bazy
   * @param url adres bazy danych
   * @param paragon - nagłówek wygenerowany przez TDaneParagonu 
   * @param logger obiekt do logowania bledow
   * @param zamknijPolaczenie flaga przekazywana do TPcmDbParagon.zapiszParagon
   * @return DokId zapisanego dokumentu
   */
  public static int zapiszParagon(
      String dbType,
      String sterownik, String url, String dbUser, String dbPasswd,
      TDaneParagonu paragon,
      IEventJournal logger,
      boolean zamknijPolaczenie) throws Exception {

    Connection con = null;
    ISqlDatabase sqlDb = null;
    ISqlDbResource resource = null;

    try {

      con = createConnectionToPcmDb(dbType, sterownik, url, dbUser, dbPasswd, logger);
      // getPosId returns an Integer; if setPosId was never called, unboxing throws a
      // NullPointerException here, before asUdr's own check, and none of the catches below wrap
      // it.
      int kasaId = paragon.getPosId();

      // Wraps the new connection; from here on closing sqlDb, not con, ends the connection (see
      // finally).
      sqlDb = TSqlDbFactory.createDb(con, 10, "ZapisParagonu", 8, logger);
      resource = sqlDb.getSingleResource();

      // sprawdz i wypelnij liste płatności formami płatnosci
      UdrStruct walutaDomyslna = TPcmWaluta.readWalutaDomyslna(resource, false);
      for (int indeks = 0; indeks < paragon.iloscLiniiPlatnosci(); indeks++) {
        TDaneParagonu.TLiniaPlatnInfo liniaPlatnInfo = paragon.getLiniaPlatnosci(indeks);

        UdrStruct rekordInfoPlatn = TPcmPaymentForm.readPaymentFormById(
            resource, liniaPlatnInfo.getFPlatnId(), false);

        // The payment form's type comes from its database record by id.
        liniaPlatnInfo.setFPlatnTyp(rekordInfoPlatn.getFieldIntegerValue("Typ"));
        liniaPlatnInfo.setCurrencyCode(walutaDomyslna.getFieldStringValue("Kod"));
        liniaPlatnInfo.setWalId(walutaDomyslna.getFieldIntegerValue("WalId"));

      }

      // asUdr runs only after the loop above because it empties the payment list; called earlier,
      // it would write the payments without their types and currency.
      UdrStruct paragonUdr = TPcmDbParagon.zapiszParagon(
          resource, paragon.asUdr(), 21,
          getAspects(kasaId, sqlDb.getLastAddedIdSql(), logger),
          zamknijPolaczenie, null, false);

      return paragonUdr.getFieldIntegerValue("DokId");

    } catch (SQLException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } catch (SqlDbOutOfResourcesException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } catch (UdrException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } catch (ESqlDbException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } finally {
      // The resource is released before the database is closed; the connection is closed directly
      // only when wrapping it failed, since otherwise sqlDb owns it.
      if (resource != null) {
        resource.release();
      }
      if (sqlDb != null) {
        sqlDb.close();
      } else if (con != null) {
        con.close();
      }
    }
  }

  /**
   * Zapisanie paragonu w bazie otwartej wcześniej, np. przez createPcmDb
   *
   * @param db baza danych PCM, utworzona np. poprzez createPcmDb
   * @param paragon - nagłówek wygenerowany przez TDaneParagonu 
   * @param logger obiekt do logowania bledow
   * @param zamknijDostep_PoMetodzie true, jesli metoda ma zamknąć bazę po użyciu
   * @param zamknijPolaczenie flaga przekazywana do TPcmDbParagon.zapiszParagon
   * @return DokId zapisanego dokumentu
   */
  public static int zapiszParagon(ISqlDatabase db,
      TDaneParagonu paragon,
      IEventJournal logger,
      boolean zamknijDostep_PoMetodzie,
      boolean zamknijPolaczenie) throws Exception {

    ISqlDbResource resource = null;

    try {
      // Same unboxing of PosId as in the other overload: a missing PosId ends here with a
      // NullPointerException.
      int kasaId = paragon.getPosId();
      resource = db.getSingleResource();

      // sprawdz i wypelnij liste płatności formami płatnosci
      UdrStruct walutaDomyslna = TPcmWaluta.readWalutaDomyslna(resource, false);

      for (int indeks = 0; indeks < paragon.iloscLiniiPlatnosci(); indeks++) {
        TDaneParagonu.TLiniaPlatnInfo liniaPlatnInfo = paragon.getLiniaPlatnosci(indeks);

        UdrStruct rekordInfoPlatn = TPcmPaymentForm.readPaymentFormById(
            resource, liniaPlatnInfo.getFPlatnId(), false);

        liniaPlatnInfo.setFPlatnTyp(rekordInfoPlatn.getFieldIntegerValue("Typ"));
        liniaPlatnInfo.setCurrencyCode(walutaDomyslna.getFieldStringValue("Kod"));
        liniaPlatnInfo.setWalId(walutaDomyslna.getFieldIntegerValue("WalId"));

      }

      // The caller's db supplies both the resource and the SQL for the last added id passed into
      // the aspects.
      UdrStruct paragonUdr = TPcmDbParagon.zapiszParagon(
          resource, paragon.asUdr(), 21,
          getAspects(kasaId, db.getLastAddedIdSql(), logger),
          zamknijPolaczenie, null, false);
      return paragonUdr.getFieldIntegerValue("DokId");

    } catch (SQLException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } catch (SqlDbOutOfResourcesException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } catch (UdrException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } catch (ESqlDbException ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (resource != null) {
        resource.release();
      }
      // When the flag is false the database stays open and the caller remains responsible for
      // closing it.
      if (db != null && zamknijDostep_PoMetodzie 
          ) {
        db.close();
      }
    }
  }

  /**
   * Utworzenie połączenia do bazy PCMarketa
   * @param dbType identyfikator bazy (nieużywany)
   * @param sterownik nazwa klasy sterownika JDBC do bazy
   * @param url adres bazy danych
   */
  public static ISqlDatabase createPcmDb(
      String dbType,
      String sterownik, String url, String dbUser, String dbPasswd,
      IEventJournal logger) throws Exception {
    Connection con = null;
    ISqlDatabase sqlDb = null;

    try {
      // On success the open database is handed to the caller, who must close it, for example
      // through zapiszParagon with zamknijDostep_PoMetodzie set to true.
      con = createConnectionToPcmDb(dbType, sterownik, url, dbUser, dbPasswd, logger);
      sqlDb = TSqlDbFactory.createDb(con, 10, "ZapisParagonu", 8, logger);
      return sqlDb;

    } catch (Throwable ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      if (sqlDb != null) {
        sqlDb.close();
      } else if (con != null) {
        con.close();
      }
      throw new Exception(ex.getMessage(), ex);
    }
  }
  
  
   /**
   * Utworzenie połączenia do bazy PCMarketa o podanej ilości
   * dostępnych zasobów
   * @param sqlDbName nazwa bazy
   * @param sterownik nazwa klasy sterownika JDBC do bazy
   * @param url adres bazy danych
   * @param resourceCount ilość zasobów bazy
   */
  public static ISqlDatabase createNamedPcmDbWithResourceCount(
      String sqlDbName,
      String sterownik, String url, String dbUser, String dbPasswd,
      IEventJournal logger, int resourceCount) throws Exception {
    Connection con = null;
    ISqlDatabase sqlDb = null;

    try {
      // Uses the overload without dbType; the caller sets the resource count and the database name
      // instead of the fixed 10 and "ZapisParagonu".
      con = createConnectionToPcmDb(sterownik, url, dbUser, dbPasswd, logger);
      sqlDb = TSqlDbFactory.createDb(con, resourceCount, sqlDbName, 8, logger);
      return sqlDb;

    } catch (Throwable ex) {
      logger.logEvent(Level.SEVERE, ex.getMessage(), ex);
      if (sqlDb != null) {
        sqlDb.close();
      } else if (con != null) {
        con.close();
      }
      throw new Exception(ex.getMessage(), ex);
    }
  }
  
  /**
   * Both overloads turn every failure into an Exception whose message starts with a fixed Polish
   * prefix, followed by the cause's message.
   */
  private static Connection createConnectionToPcmDb(
            String dbType,
      String sterownik, String url, String dbUser, String dbPasswd,
      IEventJournal logger) throws Exception {

    try {

      // Loads the driver class named by the caller; a wrong name ends in ClassNotFoundException.
      Class.forName(sterownik);
      Connection p = TPcm72Connection.getConnection(url, dbUser, dbPasswd);

      return p;

    } catch (ClassNotFoundException ex) {
      throw new Exception("Błąd podczas łączenia z bazą PcMarketu: " + ex.getMessage() , ex);
    } catch (Exception ex) {
      throw new Exception("Błąd podczas łączenia z bazą PcMarketu: " + ex.getMessage() , ex);
    } catch (UnsatisfiedLinkError ex) {
      throw new Exception("Błąd podczas łączenia z bazą PcMarketu: " + ex.getMessage() , ex);
    }
  }
  
  private static Connection createConnectionToPcmDb(
      String sterownik, String url, String dbUser, String dbPasswd,
      IEventJournal logger) throws Exception {

    try {

      Class.forName(sterownik);
      Connection p = TPcm72Connection.getConnection(url, dbUser, dbPasswd);

      return p;

    } catch (ClassNotFoundException ex) {
      throw new Exception("Błąd podczas łączenia z bazą PcMarketu: " + ex.getMessage() , ex);
    } catch (Exception ex) {
      throw new Exception("Błąd podczas łączenia z bazą PcMarketu: " + ex.getMessage() , ex);
    } catch (UnsatisfiedLinkError ex) {
      throw new Exception("Błąd podczas łączenia z bazą PcMarketu: " + ex.getMessage() , ex);
    }
  }

  /**
   * Builds a new aspects object for each save from the receipt's PosId and the database's
   * last-added-id SQL; the other settings are fixed, with no kasa info and no stock logger.
   */
  private static PcmRetailDocAspectsImpl getAspects(int kasaId, String lastAddedIdSql, IEventJournal logger) {

    PcmRetailDocAspectsImpl paother = new PcmRetailDocAspectsImpl();
    paother.setGenerateNextInDay(true);
    paother.setKasaId(kasaId);
    paother.setKasaInfo(null);
    paother.setKeyMapping(new KeyMappingDirect());
    paother.setLastAddedIdSql(lastAddedIdSql);
    paother.setLogger(logger);
    paother.setOpenTransaction(true);
    paother.setPriceRounding(0);
    paother.setStockLogger(null);

    return paother;
  }
}
