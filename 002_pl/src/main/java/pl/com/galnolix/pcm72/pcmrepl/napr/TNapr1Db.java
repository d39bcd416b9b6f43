/*
 * Gives the replication job its Pcm72 database access. Connection parameters come from a
 * configuration section, and connect() opens one ISqlDatabase that stays in locDb until
 * disconnect() closes it. Each query and update method borrows a resource from that database and
 * runs one statement, or a short sequence, with named parameters. It then releases the resource in
 * a finally block and rewraps any Throwable as an Exception. connect() must be called before any
 * of them, since they use locDb outside their try blocks. Document reads return batches of at most
 * 100 rows ordered by DokId, and the customer-link writes also refresh the parent Dok row's Zmiana
 * time.
 */
package pl.com.galnolix.pcm72.pcmrepl.napr;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.appconfig.TSqlJdbcConfigFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Polaczenie z Baza danych
 * parametry polaczenia pochodza z obiektu {@link ISIngleSectionConfigParams}
 */
public class TNapr1Db {

	/**
	 * Konfiguracja aplikacji
	 */
	private ISIngleSectionConfigParams locParams = null;

	/**
	 * Log zdarzen aplikacji
	 */
	private IEventJournal locLog = null;

	/**
	 * Baza danych
	 */
	private ISqlDatabase locDb = null;

	/**
	 * Konstruktor
	 * @param pParams Konfiguracja aplikacji
	 * @param pLog Log zdarzen aplikacji
	 */
	TNapr1Db(ISIngleSectionConfigParams pParams, IEventJournal pLog) {
		// Only stores the references; no connection is opened until connect().
		locLog = pLog;
		locParams = pParams;
	}

	/**
	 * Opis typu bazy
	 * @return opis typu bazy
	 */
	private String getDbTypeDesc() {
		// Passed to TSqlDbFactory.createDb and used as a prefix in the error messages built in
		// connect().
		return "Pcm72Db-JPcmRepl-Napr1";
	}

	/**
	 * Rozlaczenie
	 */
	public void disconnect() {
		// A second call does nothing. Resetting locDb to null is what lets a later connect() build
		// a new database object instead of returning early.
		if (locDb != null) {
			locDb.close();
			locDb = null;
		}
	}

	/**
	 * Polaczenie
	 * @throws Exception
	 */
	public void connect() throws Exception {
		// An existing connection is reused, so repeated connect() calls do not open a second one.
		if (locDb!=null)
			return;
		TSqlJdbcConfigFactory.DbJdbcParams connParams = TSqlJdbcConfigFactory.getDbJdbcParams(locParams);
		// Fails before any driver is loaded when the configuration section yields no connection
		// parameters.
		if (connParams.isEmpty())
			throw new Exception("Brak parametrów połączenia");
		try {
			// Loads the JDBC driver class named in the configuration; a wrong name raises
			// ClassNotFoundException, handled below.
			Class.forName(connParams.drivers);
			locLog.logEvent(Level.INFO, "Próba połączenia z bazą danych: "+connParams.connectString+", "+connParams.userName+", "+connParams.serialNo);
			// Opens the connection with the configured connect string, user name and serial number
			// and a fixed client label. The configured maxCursors, getDbTypeDesc() and the log
			// then go to the factory that wraps it.
			locDb = TSqlDbFactory.createDb(
					TPcm72Connection.getConnection(connParams.connectString, connParams.userName, connParams.serialNo,	"JPcmRepl klient"),
					connParams.maxCursors, getDbTypeDesc(), 2, locLog);
			locLog.logEvent(Level.INFO, "Połączenie z bazą OK");
		} catch (ClassNotFoundException e) {
			// Driver-loading and native-library failures are rewrapped with the type description.
			// Any other exception from getConnection or createDb passes through unchanged.
			throw new Exception("[TPcmDb:<connect>]"+getDbTypeDesc()+" Błąd podczas łączenia z bazą Pcm72: "+e.getMessage(), e);
		} catch (UnsatisfiedLinkError e) {
			throw new Exception("[TPcmDb:<connect>]"+getDbTypeDesc()+" Błąd podczas łączenia z bazą Pcm72: "+e.getMessage(), e);
		}
	}

	/**
	 * Procedura wczytuje dane od daty
	 * @param pDataOd 
	 * @param pDataDo
	 * @throws Exception 
	 */
	ArrayList<Pcm72TekstDok> wczytajPaczkeDokumentow(IDateTime pDataOd, IDateTime pDataDo, int pLastDokId) throws Exception {
		ArrayList<Pcm72TekstDok> dane = new ArrayList<Pcm72TekstDok>();
		// Utworz zapytanie
		ISqlDbResource res = locDb.getSingleResource();
		try {
			// Returns at most 100 text rows with DokId above pLastDokId, ordered by DokId, with
			// both date bounds inclusive. A caller can page through a range by passing the highest
			// DokId of the previous batch: if a batch ends at DokId 540, the next call with 540
			// returns only documents after it.
			String locSelect =
					"select top 100 td.*, d.data " +
							"from TekstDok td " +
					"join Dok d on (td.DokId = d.DokId) " +
					"where td.Znaczenie=33 and "+
							" d.Data>=:dDataOd and d.Data<=:dDataDo and d.DokId>:dLastDokId " +
									"order by DokId"
					;
			// Parameters are bound by name; both dates are reduced to their date part before
			// binding.
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dDataOd", pDataOd.asDateOnly()));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dDataDo", pDataDo.asDateOnly()));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dLastDokId", pLastDokId));
			// Each row becomes a Pcm72TekstDok; an empty result gives an empty list, never null.
			UdrClosableIterator dbRowsIter = TSqlDbNamedFactory.readIteratorWithRowConv(res, locSelect, paramsNamed, null, false);
			while (dbRowsIter.next()) {
				UdrStruct row = dbRowsIter.getCurrentValue();
				dane.add(new Pcm72TekstDok(row));
			}
			dbRowsIter.close();
		} catch (Throwable e) {
			// Any failure, Errors included, leaves as a checked Exception with the same message
			// and the original kept as cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			// The borrowed resource is released whether the read succeeded or failed.
			res.release();
		}
		return dane;
	}
	
	/**
	 * Procedura wczytuje dane od daty
	 * @param pDataOd 
	 * @param pDataDo
	 * @throws Exception 
	 */
	ArrayList<Pcm72DokKontr> wczytajPaczkeDokumentowPoDokKontr(IDateTime pDataOd, IDateTime pDataDo, int pLastDokId) throws Exception {
		ArrayList<Pcm72DokKontr> dane = new ArrayList<Pcm72DokKontr>();
		// Utworz zapytanie
		ISqlDbResource res = locDb.getSingleResource();
		try {
			// Same paging as wczytajPaczkeDokumentow, but over DokKontr rows, filtered only by the
			// date range and the DokId lower bound.
			String locSelect =
					"select top 100 dk.*, d.data " +
					"from DokKontr dk " +
					"join Dok d on (dk.DokId = d.DokId) " +
					"where "+
					" d.Data>=:dDataOd and d.Data<=:dDataDo and d.DokId>:dLastDokId " +
					"order by DokId"
					;
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dDataOd", pDataOd.asDateOnly()));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dDataDo", pDataDo.asDateOnly()));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dLastDokId", pLastDokId));
			UdrClosableIterator dbRowsIter = TSqlDbNamedFactory.readIteratorWithRowConv(res, locSelect, paramsNamed, null, false);
			while (dbRowsIter.next()) {
				UdrStruct row = dbRowsIter.getCurrentValue();
				dane.add(new Pcm72DokKontr(row));
			}
			dbRowsIter.close();
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			res.release();
		}
		return dane;
	}
	
	/**
	 * Wczytaj id klienta na podstawie kodu jego karty
	 * @param pKodKarty 
	 * @return id klienta lub null
	 * @throws Exception 
	 */
	Integer wczytajKlientaPoKodzieKarty(String pKodKarty) throws Exception {
		// Stays null when the lookup by card code returns no row.
		Integer res = null;
		// Utworz zapytanie
		ISqlDbResource dbRes = locDb.getSingleResource();
		try {
			String locSelect =
					"select KontrId "	+
					"from Kontrahent " +
					"where KodKarty=:dKodKarty"
			;
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dKodKarty", pKodKarty));
			UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, locSelect, paramsNamed, null, false);
			if (row!=null)
				res = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("KontrId"));
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
		return res;
	}
	
	/**
	 * Odczytaj CentrKontrId klienta
	 * @param pKontrId
	 * @throws Exception 
	 */
	Integer odczytajCentrKontrId(Integer pKontrId) throws Exception {
		// Stays null when no Kontrahent row has pKontrId; a found CentrKontrId is converted
		// through UdrFactory.getKeyIdAsInt.
		Integer res = null;
		// Utworz zapytanie
		ISqlDbResource dbRes = locDb.getSingleResource();
		try {
			String locSelect =
					"select CentrKontrId "	+
					"from Kontrahent " +
					"where KontrId=:dKontrId"
			;
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dKontrId", pKontrId));
			UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, locSelect, paramsNamed, null, false);
			if (row!=null)
				res = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("CentrKontrId"));
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
		return res;
	}

	/**
	 * Zapisz id klienta do bazy
	 * @param pKontrId 
	 * @param pCentrKontrId 
	 * @throws Exception 
	 */
	void zapiszCentrKontrIdDoKontrahenta(Integer pKontrId, Integer pCentrKontrId) throws Exception {
		// Utworz zapytanie
		ISqlDbResource dbRes = locDb.getSingleResource();
		try {
			// Links the customer to pCentrKontrId, blanks its card code and sets TermWaznKarty to
			// the fixed date built below. An unknown pKontrId matches no rows.
			String locUpdate =
					"update Kontrahent " +
					"set CentrKontrId = :dCentrKontrId, KodKarty = '', TermWaznKarty = :dTermWaznKarty " +
					"where KontrId=:dKontrId"
			;
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dKontrId", pKontrId));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dCentrKontrId", pCentrKontrId));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dTermWaznKarty", TDateTimeFactory.createDateTime(2010, 5, 1)));
			TSqlDbNamedFactory.write(dbRes, locUpdate, paramsNamed, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
	}
	
	/**
	 * Zwraca nr sklepu z konfiguracji bazy
	 * @return nr sklepu
	 * @throws Exception 
	 */
	Integer wczytajNrSklepu() throws Exception {
		Integer res = null;
		// Utworz zapytanie
		ISqlDbResource dbRes = locDb.getSingleResource();
		try {
			// Reads the Firma/NrSklepu configuration entry and parses it as an int; a non-numeric
			// value raises NumberFormatException, which is rewrapped like any other failure.
			res = Integer.parseInt(Pcm72Konfig.wczytaj(dbRes, "Firma", "NrSklepu", false).getParWartosc()); 
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
		return res;
	}
	
	/** 
	 * Wczytaj klienta po DokId
	 * @param pDokId 
	 * @throws Exception 
	 */
	Integer wczytajKlientaPoDokKontr(int pDokId) throws Exception {
		// Stays null when the document has no DokKontr row.
		Integer res = null;
		ISqlDbResource dbRes = locDb.getSingleResource();
		try {
			String locSelect =
					"select KontrId "	+
					"from DokKontr " +
					"where DokId=:dDokId"
			;
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
			UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, locSelect, paramsNamed, null, false);
			if (row!=null)
				res = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("KontrId"));
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
		return res;
	}
	
	/**
	 * Zamien stare KontrId na nowe we wszystkich DokKontr dla danego dokumentu
	 * @param pDokId 
	 * @param pStaryKontrId 
	 * @param pNowyKontrId 
	 * @throws Exception 
	 */
	void przepiszKontrIdWDokKontr(Integer pDokId, Integer pStaryKontrId, Integer pNowyKontrId) throws Exception {
		// Utworz zapytanie
		ISqlDbResource dbRes = locDb.getSingleResource();
		try {
			// Only rows of this document that still hold pStaryKontrId change, so other customers
			// linked to the same document keep their links.
			String locUpdate =
					"update DokKontr " +
					"set KontrId = :dNowyKontrId " +
					"where DokId=:dDokId and KontrId=:dStaryKontrId"
			;
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dNowyKontrId", pNowyKontrId));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dStaryKontrId", pStaryKontrId));
			TSqlDbNamedFactory.write(dbRes, locUpdate, paramsNamed, "", false);
			
			// Stamps Dok.Zmiana with the database server's current time after the DokKontr change;
			// if the first update throws, this one does not run.
			String locUpdateDok =
				"update Dok " +
				"set Zmiana = getdate() " +
				"where DokId=:dDokId"
			;
			ArrayList paramsNamedDok = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamedDok.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
			TSqlDbNamedFactory.write(dbRes, locUpdateDok, paramsNamedDok, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
	}
	
	/**
	 * Dodaj KontrId do DokKontr dla danego dokumentu
	 * @param pDokId 
	 * @param pNowyKontrId 
	 * @throws Exception 
	 */
	void dodajKontrIdDoDokKontr(Integer pDokId, Integer pNowyKontrId) throws Exception {
		// Utworz zapytanie
		ISqlDbResource dbRes = locDb.getSingleResource();
		try {
			// Inserts a new link row for the document and customer, then stamps Dok.Zmiana the
			// same way przepiszKontrIdWDokKontr does.
			String locUpdate =
					"insert into DokKontr(DokId, KontrId) " +
					"values(:dDokId, :dNowyKontrId)"
			;
			ArrayList paramsNamed = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamed.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
			paramsNamed.add(TSqlDbNamedFactory.createParam("dNowyKontrId", pNowyKontrId));
			TSqlDbNamedFactory.write(dbRes, locUpdate, paramsNamed, "", false);
			
			String locUpdateDok =
				"update Dok " +
				"set Zmiana = getdate() " +
				"where DokId=:dDokId"
			;
			ArrayList paramsNamedDok = TSqlDbNamedFactory.createEmptyParamList();
			paramsNamedDok.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
			TSqlDbNamedFactory.write(dbRes, locUpdateDok, paramsNamedDok, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			dbRes.release();
		}
	}

}
