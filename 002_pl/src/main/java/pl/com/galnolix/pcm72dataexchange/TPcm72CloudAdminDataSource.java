/*
 * Gives access to the cloud admin database through one pooled SQL database handle. It reads and
 * writes databases, RDBMS entries, cash registers and their history, servers, serial parameters
 * and subscriptions. connect must run first, because every public method except closeConnection
 * and isConnectionValid uses locDb without a null check. Each operation takes one resource from
 * locDb and releases it in finally, and wraps any Throwable in a plain Exception that keeps the
 * message and cause. Operations that write several rows, or that read before they write, run in a
 * transaction that is rolled back before the exception is rethrown.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.cmarketdb.CmBazyDanych;
import pl.com.galnolix.cmarketdb.CmKasy;
import pl.com.galnolix.cmarketdb.CmKasyHistoria;
import pl.com.galnolix.cmarketdb.CmRdbms;
import pl.com.galnolix.cmarketdb.CmScserwery;
import pl.com.galnolix.cmarketdb.CmSerialParam;
import pl.com.galnolix.cmarketdb.CmSubsOpcjeDod;
import pl.com.galnolix.cmarketdb.CmSubskrypcje;
import pl.com.galnolix.encfile.ISerialParam;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPcm72CloudAdminDataSource {
  /**
   * Null until connect assigns it; only closeConnection and isConnectionValid check for null
   * before use.
   */
  private ISqlDatabase locDb = null;
  private String locDrivers;
  private String locUserName;
  private String locConnectString;
  private String locSerialNo;
  private IEventJournal locLog = null;

  public TPcm72CloudAdminDataSource(String aDrivers, String aUserName,
      String aConnectString, String aSerialNo, IEventJournal aLog) {
    super();
    this.locLog = aLog;
    locDrivers = aDrivers;
    locUserName = aUserName;
    locConnectString = aConnectString;
    locSerialNo = aSerialNo;
  }

  /**
   * Creates a new instance with the same driver, user, connect string, serial number and log, but
   * with no open database. connect must be called on the copy, and the copy builds its own locDb
   * instead of sharing this one.
   */
  public TPcm72CloudAdminDataSource duplicate() {
    return new TPcm72CloudAdminDataSource(locDrivers, locUserName,
        locConnectString, locSerialNo, locLog);
  }

  /**
   * Does nothing when connect has never run. locDb keeps its reference after close.
   */
  public void closeConnection() {
    if (locDb != null) {
      locDb.close();
    }
  }

  /**
   * Class.forName loads the driver class named in locDrivers before the connection is requested.
   * The resulting JDBC connection is handed to TSqlDbFactory together with the log to build the
   * pooled database.
   */
  public void connect() throws Exception {
    Class.forName(locDrivers);
    locDb = TSqlDbFactory.createDb(
        TPcm72Connection.getConnection(locConnectString, locUserName,
            locSerialNo, ""), 100, "[CloudAdminDb]", 8, this.locLog);
    // Runs only after locDb is set, because the checks take resources from it; a failing check
    // does not make connect throw.
    sprawdzWersjeBazy();
  }

  /**
   * Asks the database server for its time with getdate() rather than using the local clock, then
   * converts the "czas" field through TDateTimeFactory. The empty parameter list is needed because
   * the named-query helper takes a list even when there are no parameters.
   */
  public IDateTime readServerTime()
      throws Exception {
    String zapytanie = "select getdate() as czas";
    ISqlDbResource res = null;
    try {
      res = locDb.getSingleResource();
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      return TDateTimeFactory.createDateTime(TSqlDbNamedFactory
          .readStructOrNullWithRowConv(res, zapytanie, params, null, false)
          .getFieldDateValue("czas"));
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Field checks run against the newly opened database. Any failure is logged at SEVERE when a log
   * is set and is otherwise swallowed. Each check releases the resource that it takes.
   */
  private void sprawdzWersjeBazy() {
    try {
      CmKasy.checkOptionalFields(locDb.getSingleResource(), true);
      CmScserwery.checkOptionalFields(locDb.getSingleResource(), true);
    } catch (Throwable t) {
      if (this.locLog != null) {
        this.locLog.logEvent(Level.SEVERE, t.getMessage(), t);
      }
    }
  }

  /**
   * Probes the connection by running a trivial query on Uzytkownicy. It returns true only if that
   * query executes. It returns false if connect has not run, or on SQLException or
   * SqlDbOutOfResourcesException, which are printed rather than rethrown; other runtime exceptions
   * still propagate.
   */
  public boolean isConnectionValid() {
    boolean wynik;
    ISqlDbResource szr = null;
    wynik = false;
    try {
      if (locDb == null) {
        // The finally block still runs on this early return, but szr is null there, so nothing is
        // released.
        return false;
      }
      szr = locDb.getSingleResource();
      PreparedStatement stmt = szr
          .prepareStatement("select min(UzId) from Uzytkownicy");
      stmt.executeQuery();
      stmt.close();
      wynik = true;
    } catch (SQLException ex) {
      ex.printStackTrace();
    } catch (SqlDbOutOfResourcesException ex) {
      ex.printStackTrace();
    } finally {
      if (szr != null) {
        szr.release();
      }
    }
    return wynik;
  }

  /**
   * Returns whatever CmBazyDanych.readByNazwaKonta yields for the account name. Any failure,
   * including an Error, comes back as an Exception with the original as its cause.
   */
  public CmBazyDanych odczytajBazeWgNazwyKonta(String nazwaKonta)
      throws Exception {
    ISqlDbResource res = null;
    CmBazyDanych result = null;
    try {
      res = locDb.getSingleResource();
      result = CmBazyDanych.readByNazwaKonta(res, nazwaKonta, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  };

  /**
   * Same pattern as the account-name lookup, keyed by database id.
   */
  public CmBazyDanych odczytajBazeWgId(int id) throws Exception {
    ISqlDbResource res = null;
    CmBazyDanych result = null;
    try {
      res = locDb.getSingleResource();
      result = CmBazyDanych.readById(res, id, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Returns every BazyDanych row with the given RdbmsId, each wrapped in a CmBazyDanych, or an
   * empty list when there are none. The value is bound to the named placeholder :dRdbmsId, not
   * concatenated into the SQL.
   */
  public ArrayList<CmBazyDanych> odczytajBazyWgRdbmsId(int rdbmsId)
      throws Exception {
    ISqlDbResource res = null;
    ArrayList<CmBazyDanych> result = new ArrayList<CmBazyDanych>();
    CmBazyDanych baza;
    try {
      res = locDb.getSingleResource();
      String zapytanie = "select * from BazyDanych where RdbmsId = :dRdbmsId";
      ArrayList parametry = TSqlDbNamedFactory
          .createEmptyParamList();
      parametry.add(TSqlDbNamedFactory.createParam("dRdbmsId",
          rdbmsId));
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res,
          zapytanie, parametry, null, false);
      // next advances the iterator and returns false after the last row; the iterator is closed
      // before the resource is released in finally.
      while (it.next()) {
        baza = new CmBazyDanych(it.getCurrentValue());
        result.add(baza);
      }
      it.close();
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
    return result;
  }

  public CmRdbms odczytajRdbmsWgId(int id) throws Exception {
    ISqlDbResource res = null;
    CmRdbms result = null;
    try {
      res = locDb.getSingleResource();
      result = CmRdbms.readById(res, id, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Looks up a register that is not registered, by database id and register number, through
   * CmKasy.readNiezarejestrowanaDbIdNrKasy.
   */
  public CmKasy odczytajNiezarejestrowanaKaseWgDbIdNrKasy(int dbId,
      String nrKasy) throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.readNiezarejestrowanaDbIdNrKasy(res, dbId, nrKasy,
          false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Looks up a register by database id and the register's unique ECR number.
   */
  public CmKasy odczytajKaseWgDbIdNrUnikatowego(int dbId,
      String numerUnikatowyEcr)
      throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.readDbIdNrUnikatowy(res, dbId, numerUnikatowyEcr, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  
  /**
   * Looks up a register by database id and its per-database register id.
   */
  public CmKasy readByDbKasaId(int dbId, int dbKasaId)
      throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.readByDbKasaId(res, dbId, dbKasaId, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Looks up a register by database id and device identifier.
   */
  public CmKasy odczytajKaseWgDbIdIdUrzadzenia(int dbId, String idUrzadzenia)
      throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.readDbIdIdUrzadzenia(res, dbId, idUrzadzenia, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Creates a register row with status 0 under the lowest free device number in the database. The
   * numbers already taken are read on the same resource inside the transaction, so that read and
   * the insert commit or roll back together.
   */
  public CmKasy zalozKase(int dbId, String idUrzadzenia, String numerUnikatowyEcr)
      throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      res.startTransaction();

      HashSet<String> zajete_nr_urzadzen = new HashSet<String>();

      String zapytanie = "select NrUrzadzenia from Kasy where DbId=:dDbId";
      ArrayList parametry = TSqlDbNamedFactory
          .createEmptyParamList();
      parametry.add(TSqlDbNamedFactory.createParam("dDbId", dbId));
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(res,
          zapytanie, parametry, null, false);
      while (it.next()) {
        String nr_urz = it.getCurrentValue().getFieldStringValue("NrUrzadzenia");
        zajete_nr_urzadzen.add(nr_urz);
      }
      it.close();

      // lowest device number not yet used in this database
      int wolny_nr = 0;
      // Numbers are compared as decimal strings from 1 up to 99999. For example, with "1", "2" and
      // "4" taken, the loop picks 3. A stored value such as "01" does not count as taken for 1.
      for (int i = 1; i < 100000; i++) {
        if (!zajete_nr_urzadzen.contains(Integer.toString(i))) {
          wolny_nr = i;
          break;
        }
      }
      // Zero stays only when every number from 1 to 99999 is taken. The exception thrown here
      // reaches the catch block, which rolls the transaction back.
      if (wolny_nr == 0) {
        throw new Exception("Brak wolnego numeru kasy");
      }

      CmKasy nowa_kasa = new CmKasy();
      nowa_kasa.setNrUrzadzenia(Integer.toString(wolny_nr));
      nowa_kasa.setIdUrzadzenia(idUrzadzenia);
      nowa_kasa.setNumerUnikatowyEcr(numerUnikatowyEcr);
      nowa_kasa.setStatus(0);
      nowa_kasa.setDbId(dbId);

      // Stored on the same resource, so the insert belongs to the open transaction and takes
      // effect only on the commit below.
      nowa_kasa.store(true, res, false);
      result = nowa_kasa;
      res.commitTransaction();

      return result;
    } catch (java.lang.Throwable ex) {
      // isInTransaction is checked because the failure may come from getSingleResource or
      // startTransaction, before any transaction exists.
      if (res != null && res.isInTransaction()) {
        res.rollbackTransaction();
      }
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Reads a register by its KasaId.
   */
  public CmKasy wczytajKase(int id) throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.readById(res, id, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Stores the given register on its own resource without a transaction.
   */
  public CmKasy zapiszKase(CmKasy kasa)
      throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      kasa.store(true, res, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Registered counterpart of odczytajNiezarejestrowanaKaseWgDbIdNrKasy, keyed by database id and
   * register number.
   */
  public CmKasy odczytajZarejestrowanaKaseWgDbIdNrKasy(int dbId, String nrKasy)
      throws Exception {
    ISqlDbResource res = null;
    CmKasy result = null;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.readZarejestrowanaDbIdNrKasy(res, dbId, nrKasy, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Returns the count from CmKasy.ileAktywnychKasDlaDbId for the database.
   */
  public int iloscKasAktywnychWgDbId(int dbId)
      throws Exception {
    ISqlDbResource res = null;
    int result = 0;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.ileAktywnychKasDlaDbId(res, dbId, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Returns the number of registered registers for the database and application type, as counted
   * by CmKasy.
   */
  public int iloscZarejestrowanychKasDlaDbIdTypApp(int dbId, String typApp)
      throws Exception {
    ISqlDbResource res = null;
    int result = 0;
    try {
      res = locDb.getSingleResource();
      result = CmKasy.ileZarejestrowanychKasDlaDbIdTypApp(res, dbId, typApp,
          false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Registers the device in one transaction: it updates the register row by KasaId and appends a
   * history record with operation 0, so either both are written or neither is. The history fields
   * are copied from the passed object, not read back from the database.
   */
  public void zarejestrujKase(CmKasy kasa)
      throws Exception {
    ISqlDbResource res = null;
    try {
      res = locDb.getSingleResource();
      res.startTransaction();
      CmKasy.zarejestrujKase(res, kasa.getKasaId(), kasa.getIdUrzadzenia(),
          kasa.getNumerUnikatowyEcr(), false);

      CmKasyHistoria hist_rec = new CmKasyHistoria();
      hist_rec.setDbId(kasa.getDbId());
      hist_rec.setDbKasaId(kasa.getDbKasaId());
      hist_rec.setIdUrzadzenia(kasa.getIdUrzadzenia());
      hist_rec.setKasaId(kasa.getKasaId());
      hist_rec.setNrUrzadzenia(kasa.getNrUrzadzenia());
      hist_rec.setNumerUnikatowyEcr(kasa.getNumerUnikatowyEcr());
      hist_rec.setOperacja(0);
      hist_rec.store(true, res, false);
      res.commitTransaction();
    } catch (java.lang.Throwable ex) {
      if (res != null && res.isInTransaction()) {
        res.rollbackTransaction();
      }
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Mirror of zarejestrujKase: it unregisters by KasaId and writes history operation 1 in the same
   * transaction.
   */
  public void wyrejestrujKase(CmKasy kasa)
      throws Exception {
    ISqlDbResource res = null;
    try {
      res = locDb.getSingleResource();
      res.startTransaction();
      CmKasy.wyrejestrujKase(res, kasa.getKasaId(), false);

      CmKasyHistoria hist_rec = new CmKasyHistoria();
      hist_rec.setDbId(kasa.getDbId());
      hist_rec.setDbKasaId(kasa.getDbKasaId());
      hist_rec.setIdUrzadzenia(kasa.getIdUrzadzenia());
      hist_rec.setKasaId(kasa.getKasaId());
      hist_rec.setNrUrzadzenia(kasa.getNrUrzadzenia());
      hist_rec.setNumerUnikatowyEcr(kasa.getNumerUnikatowyEcr());
      hist_rec.setOperacja(1);
      hist_rec.store(true, res, false);
      res.commitTransaction();
    } catch (java.lang.Throwable ex) {
      if (res != null && res.isInTransaction()) {
        res.rollbackTransaction();
      }
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  public CmScserwery odczytajScs(int id)
      throws Exception {
    ISqlDbResource res = null;
    CmScserwery result = null;
    try {
      res = locDb.getSingleResource();
      result = CmScserwery.readById(res, id, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Converts each serial parameter row for the database into an ISerialParam and keeps the row
   * order. A nonzero CzyChroniony becomes the protected flag, and no rows gives an empty array.
   */
  public ISerialParam[] odczytajSerial(int dbId)
      throws Exception {
    ISqlDbResource res = null;
    ISerialParam[] result = new ISerialParam[0];
    ArrayList<CmSerialParam> ser;
    try {
      res = locDb.getSingleResource();
      ser = CmSerialParam.readByDbId(res, dbId, false);
      result = new ISerialParam[ser.size()];
      for (int i = 0; i < ser.size(); i++) {
        CmSerialParam serpar_rec = ser.get(i);
        boolean czy_zaszyfrowany = serpar_rec.getCzyChroniony().intValue() != 0;

        result[i] = TEncFileFactory.createParam(serpar_rec.getNazwa(),
            serpar_rec.getWartosc(), serpar_rec.getGrupa(), czy_zaszyfrowany);
      }
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Reads the serial parameter identified by "ModulyDod" and "IloscKasPos7" and parses its value
   * as an int. It returns 0 when the row is absent, and a non-numeric value surfaces as a wrapped
   * NumberFormatException.
   */
  public int odczytajIloscKasPos7(int dbId)
      throws Exception {
    ISqlDbResource res = null;
    int ilosc_kas_pos7 = 0;
    try {
      res = locDb.getSingleResource();
      CmSerialParam serpar_rec = CmSerialParam.readByDbIdAndName(res, dbId,
          "ModulyDod", "IloscKasPos7", false);
      if (serpar_rec != null) {
        ilosc_kas_pos7 = Integer.parseInt(serpar_rec.getWartosc());
      }
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
    return ilosc_kas_pos7;
  }

  /**
   * Returns the active subscription for the database as chosen by
   * CmSubskrypcje.readAktywnaSubskrypcjeDbId.
   */
  public CmSubskrypcje odczytajAktywnaSubskrypcje(int dbId)
      throws Exception {
    ISqlDbResource res = null;
    CmSubskrypcje result = null;
    try {
      res = locDb.getSingleResource();
      result = CmSubskrypcje.readAktywnaSubskrypcjeDbId(res, dbId, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Returns the additional options stored for the subscription id.
   */
  public ArrayList<CmSubsOpcjeDod> odczytajOpcjeSubskrypcji(int subsId)
      throws Exception {
    ISqlDbResource res = null;
    ArrayList<CmSubsOpcjeDod> result = new ArrayList<CmSubsOpcjeDod>();
    try {
      res = locDb.getSingleResource();
      result = CmSubsOpcjeDod.readBySubsId(res, subsId, false);
      return result;
    } catch (java.lang.Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
  }

  /**
   * Counts active registers and checks the subscription limit inside one transaction, then
   * activates the register if the limit allows. The subscription is re-read by id, so a stale
   * IloscKas in the passed object is not used. It returns the number of slots left after this
   * activation, or -1 when the subscription no longer exists or the limit is already reached.
   */
  public int uruchomWymianeDanych(CmKasy kasa, CmSubskrypcje subs)
      throws Exception {
    int result = 0;
    ISqlDbResource res = null;
    try {
      int il_urz = 0;

      res = locDb.getSingleResource();
      res.startTransaction();
      il_urz = CmKasy.ileAktywnychKasDlaDbId(res, kasa.getDbId(), false);

      int alturLimitKas = -1;
      CmSubskrypcje aktSubs = CmSubskrypcje.readById(res, subs.getSubsId(),
          false);

      // Example: IloscKas 5 with 3 active registers passes the check. The register is stored with
      // status 2, history operation 2 is written, and the method returns 5 - 3 - 1 = 1. With 5
      // active, the check fails and nothing is written.
      if ((aktSubs != null) && (il_urz < aktSubs.getIloscKas().intValue())) {
        kasa.clearChangeFlag();
        kasa.setStatus(2);
        kasa.store(true, res, false);

        CmKasyHistoria hist_rec = new CmKasyHistoria();
        hist_rec.setDbId(kasa.getDbId());
        hist_rec.setDbKasaId(kasa.getDbKasaId());
        hist_rec.setIdUrzadzenia(kasa.getIdUrzadzenia());
        hist_rec.setKasaId(kasa.getKasaId());
        hist_rec.setNrUrzadzenia(kasa.getNrUrzadzenia());
        hist_rec.setNumerUnikatowyEcr(kasa.getNumerUnikatowyEcr());
        hist_rec.setOperacja(2);
        hist_rec.store(true, res, false);

        alturLimitKas = aktSubs.getIloscKas().intValue() - il_urz - 1;
      }
      result = alturLimitKas;
      // Commits even when no write happened, which closes the transaction opened for the count and
      // the subscription read.
      res.commitTransaction();
    } catch (java.lang.Throwable ex) {
      if (res != null && res.isInTransaction()) {
        res.rollbackTransaction();
      }
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (res != null) {
        res.release();
      }
    }
    return result;
  }
}
