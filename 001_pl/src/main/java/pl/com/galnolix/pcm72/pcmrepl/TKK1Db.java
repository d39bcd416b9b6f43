/*
 * Moves replication data between a central database and one shop at a time. Read methods return
 * iterators or 500-row pages of central data for the shop, and the `zapisz...ZeSklepu` methods
 * store rows received from the shop into shop-scoped tables, each inside its own transaction. The
 * call order is `connect` first, then `init` with the shop number and serial, because the shop
 * row, the central configuration and the EDI folders loaded there are read by most other methods.
 * A document arrives in three kinds of calls: `zapiszDokZeSklepu`, then any number of
 * `zapiszPozDokPartiaZeSklepu`, then `zapiszKoniecDokZeSklepu`. Those three share `locPozDokMap`,
 * so one document must finish before the next starts on the same instance.
 * `odczytajKonfiguracjeReplikacji` also fills `locPolaKontr`, which `odczytajKontrahentow` reads
 * afterwards.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.appconfig.TSqlJdbcConfigFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Istw;
import pl.com.galnolix.pcm72db.Pcm72JM;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Magazyn;
import pl.com.galnolix.pcm72db.Pcm72Powiazanie;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepArtykul;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepDokDodKth;
import pl.com.galnolix.pcm72db.Pcm72SklepDokPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepDokWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepIstw;
import pl.com.galnolix.pcm72db.Pcm72SklepKasa;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrOpis;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepMagazyn;
import pl.com.galnolix.pcm72db.Pcm72SklepNotatki;
import pl.com.galnolix.pcm72db.Pcm72SklepParBon;
import pl.com.galnolix.pcm72db.Pcm72SklepParPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepParWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepParagon;
import pl.com.galnolix.pcm72db.Pcm72SklepPartia;
import pl.com.galnolix.pcm72db.Pcm72SklepPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepPozPar;
import pl.com.galnolix.pcm72db.Pcm72SklepPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72SklepRozlicza;
import pl.com.galnolix.pcm72db.Pcm72SklepRozliczeniePartii;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstDok;
import pl.com.galnolix.pcm72db.Pcm72SklepTowKod;
import pl.com.galnolix.pcm72db.Pcm72SklepTowar;
import pl.com.galnolix.pcm72db.Pcm72SklepUzytkownik;
import pl.com.galnolix.pcm72db.Pcm72SklepWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepZaleznosc;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pcm72db.TPcmMagazyn;
import pl.com.galnolix.pcm72db.TPcmPaymentForm;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.pcm72db.TPcmWaluta;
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
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds per-session state: the pool from `connect`, the shop and settings from `init`, and the
 * position map of the document currently being received. A second session needs its own instance,
 * which `duplicate` provides.
 */
public class TKK1Db
{

	/**
	 * Keys are the `Kolejnosc` values of positions already stored for the document in progress;
	 * the value is always "1" and is never read. `zapiszDokZeSklepu` creates it,
	 * `zapiszPozDokPartiaZeSklepu` removes each position it receives, and
	 * `zapiszKoniecDokZeSklepu` deletes whatever keys remain and then sets it back to null.
	 */
	private HashMap<Integer, String>            locPozDokMap = null;
	/**
	 * Shop-side id of the document whose positions `locPozDokMap` tracks; -1 when no document is
	 * in progress.
	 */
	private int                                 locMapDokId = -1;
	/**
	 * Set by `init` only after the serial number check passes; the `get...` accessors return -1
	 * while it is null.
	 */
	private Pcm72Sklep                          locSklep = null;
	/**
	 * Loaded in `init`. `powiazKontrahenta`, `powiazTowar`, `odczytajKonfiguracjeReplikacji` and
	 * `odczytajKontrahentow` call into it, so they need `init` to have run first.
	 */
	private Pcm72KonfigCentrala                 locKonfigCentr = null;
	/**
	 * Filled by `odczytajKonfiguracjeReplikacji`; `odczytajKontrahentow` reads `czyNrSklepu` from
	 * it in two of its modes.
	 */
	private Pcm72KontrahentReplikowanePola      locPolaKontr = null;
	/**
	 * Both EDI folders are set by `wczytajKonfiguracjePlikowEDI` with a trailing file separator,
	 * so file names are appended to them by plain concatenation.
	 */
	private String                              locKatalogImportuEdi = "";
	private String                              locKatalogEksportuEdi = "";
	/**
	 * Set to true by `sprawdzWersjeBazy` when `SklepFlagi` has a `zmianatylkocen` column. It
	 * switches the SQL in `uzupelnijSklepFlagiDlaSklepu` and `odczytajTowaryPelneDane`, is passed
	 * to new `Pcm72Towar` objects, and is reported to the shop in the configuration struct.
	 */
	private boolean                             istniejeZmianaTylkoCen = false;
	private String                              locLogPrefix = "";
	// dane przekazane do konstruktora
	private ISIngleSectionConfigParams          locParams = null;
	private IEventJournal                       locLog = null;
	/**
	 * Null until `connect` succeeds and again after `disconnect`. Every database method takes
	 * resources from it.
	 */
	private ISqlDatabase		                locDb = null;
	/**
	 * Central warehouses, loaded lazily the first time `powiazTowar` creates a product and then
	 * reused without reloading.
	 */
	private ArrayList<Pcm72Magazyn>             magazyny = null;
	// parametry z konfiguracji
	private int                                 locReplikacjaKodowKrotkich = PCMPAR_WARTOSC_ReplKrotkichNie;
	/**
	 * Inclusive bounds for short codes when the mode is `PCMPAR_WARTOSC_ReplKrotkichZakres`. With
	 * min 100 and max 500, code "250" is kept and "50" is blanked.
	 */
	private int                                 locMinReplKodKrotki = 0;
	private int                                 locMaxReplKodKrotki = 0;
	/**
	 * These three flags become true only when the configuration text equals "1", ignoring case; an
	 * empty value keeps false.
	 */
	private boolean                             locReplikacjaWazonych = false;
	private boolean                             locReplikacjaWlasnychEAN13 = false;
	private boolean                             locReplikacjaWlasnychEAN8 = false;

	/**
	 * Modes for codes of at most six characters, as read into `locReplikacjaKodowKrotkich`: 0
	 * drops them, 1 keeps them all, 2 keeps numeric codes within the min/max range.
	 */
	private static final int PCMPAR_WARTOSC_ReplKrotkichNie = 0;
	private static final int PCMPAR_WARTOSC_ReplKrotkichWszystkie = 1;
	private static final int PCMPAR_WARTOSC_ReplKrotkichZakres = 2;
	
	
	/**
	 * Returns a new, unconnected instance built from the same configuration and log; `connect` and
	 * `init` must be called on it again.
	 */
	public TKK1Db duplicate()
	{
		return new TKK1Db(locParams, locLog);
	}
	
	/**
	 * True whenever a pool exists, even if the server can no longer be reached;
	 * `isConnectionValid` runs a real query for that check.
	 */
	public boolean getConnectionStatus()
	{
		if (locDb == null)
			return false;
		else 
			return true;
	}
	
	
	/**
	 * Checks the link by executing a small query on `Uzytkownik`; the rows are not read. SQL
	 * errors and pool exhaustion print a stack trace and yield false, and the borrowed resource is
	 * released in every case.
	 */
	public boolean isConnectionValid()
    {
		boolean result = false;
		ISqlDbResource db = null;
		
		try 
		{
			if (locDb == null)
				return false;
			else
			{
				db = locDb.getSingleResource();
				
				// test poprawności połączenia uzyskiwany poprzez odczytanie czegokolwiek z bazy danych
				PreparedStatement stmt = db.prepareStatement("select min(UzId) from Uzytkownik");
				stmt.executeQuery();
				stmt.close();
				
				return true;
			}		
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
		} 
		catch (SqlDbOutOfResourcesException e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			if (db != null)
				db.release();
		}		
		
		return result;
    }
	
	/**
	 * Takes the time from the database server's `getdate()` rather than the local clock, so the
	 * time sent to shops as `CzasCentrali` follows the server.
	 */
	public IDateTime readServerTime() throws Exception
	{
		String query = "select getdate() as czas";
		ISqlDbResource db = null;
		try
		{
			db = locDb.getSingleResource();
			UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, query, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			return TDateTimeFactory.createDateTime(data.getFieldDateValue("czas"));
		}
		finally
		{
			if (db != null)
				db.release();
		}
	}
	
	/**
	 * Stores a document header from the shop and all of its child tables, except positions, in one
	 * transaction. Children keyed by a value (`Stawka`, `Znaczenie`, `Kolejnosc`) are
	 * synchronised: existing keys are read, incoming rows stored and ticked off, and the leftover
	 * keys deleted. Points, currencies and extra contractor data are deleted in full and inserted
	 * again. Positions come later through `zapiszPozDokPartiaZeSklepu`.
	 */
	public void zapiszDokZeSklepu(int sklepId, UdrStruct dok) throws Exception
	{
		Pcm72SklepDok                       dok1 = new Pcm72SklepDok(dok);
		Integer                             dokId;
		ISqlDbResource                      db = null;
		boolean                             zatwierdzMimoBledu = false;

		dok1.setSklepId(sklepId);
		// The header is saved inactive. `zapiszKoniecDokZeSklepu` sets `Aktywny` to 1 once all
		// positions are in, and only if the shop sent 1.
		dok1.setCentrEksportFK(0);
		dok1.setAktywny(0);

		dokId = UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("DokId"));
		dok1.setSklepDokId(dokId);
		dok1.setSklepMagId(UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("MagId")));
		dok1.setSklepUzId(UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("UzId")));
		// Only shop-side keys are taken from the incoming struct; the central `DokId` is left
		// null. Optional references (contractor, currency, till) stay null when absent.
		dok1.setDokId(null);

		if (dok.getFieldObjectValue("KontrId") == null)
			dok1.setSklepKontrId(null);
		else
			dok1.setSklepKontrId(UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("KontrId")));

		if (dok.getFieldObjectValue("WalId") == null)
			dok1.setSklepWalId(null);
		else
			dok1.setSklepWalId(UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("WalId")));

		if (dok.getFieldObjectValue("KasaId") == null)
            dok1.setSklepKasaId(null);
		else
			dok1.setSklepKasaId(UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("KasaId")));		                                 

		// Starts fresh tracking for this document, replacing any map left by a previous one. It
		// stays empty unless `store` returns true below, and an empty map makes position batches
		// pass false to `store`.
		locPozDokMap = new HashMap<Integer, String>();
		locMapDokId = dokId;

		db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			// The returned boolean drives every later branch. When true, existing child rows are
			// read so that outdated ones can be removed, and the value is passed on as the first
			// `store` argument for keyed children.
			boolean isInserted = dok1.store(true, db, false);
			// uwaga, trzeba zapamiętać hashtable z pozycjami dokumentu, żeby na końcu usunąć ewentualne nadmiarowe pozycje
			if (isInserted)
			{
				// Positions are not in this struct, so their existing `Kolejnosc` values are
				// recorded in the shared map for the batch and closing calls.
				UdrClosableIterator iter = Pcm72SklepPozDok.wczytajKolejnosci(db, sklepId, dokId, false);
				while (iter.next())
				{
					UdrStruct struct = iter.getCurrentValue();
					locPozDokMap.put(struct.getFieldIntegerValue("Kolejnosc"), "1");
				}
				iter.close();
			}
			
			// rozbicie dokumentu			
			// uzupelnamy mapę bieżących stawek VAT, bo trzeba usunąc rozbicia nadmiarowe, które by pozostały po aktualizacji
			HashMap<Integer, String> rozbicieMap = new HashMap<Integer, String>();
			// Example: the database holds rates 0, 1 and 2 and the shop now sends 0 and 2. After
			// the loop the map holds only 1, and that breakdown row is deleted.
			if (isInserted)
			{
				UdrClosableIterator iter = Pcm72SklepRozbicieDok.wczytajPozycje(db, sklepId, dokId, false);
				while (iter.next())
				{
					UdrStruct struct1 = iter.getCurrentValue();
					rozbicieMap.put(struct1.getFieldIntegerValue("Stawka"), "1");
				}
				iter.close();
			}

			// Each incoming breakdown row gets this shop's keys before `store`, and its `Stawka`
			// is removed from the map because it is still current.
			UdrTable udrRozbicie = dok.getFieldTableValue("RozbicieDok");
			for (int x=0; x< udrRozbicie.getCount(); x++)
			{
				UdrStruct o = (UdrStruct)udrRozbicie.getValue(x);
				Pcm72SklepRozbicieDok sklepRozbicie = new Pcm72SklepRozbicieDok(o);
				sklepRozbicie.setSklepId(sklepId);
				sklepRozbicie.setSklepDokId(dokId);

				// zapisanie pozycji rozbicia				
				sklepRozbicie.store(isInserted, db, false);
				
				// zaznaczyc rozbicie specyficznych wlasc (PCMDBStawka) jako aktualne - czyli nie wymaga usunięcia
				rozbicieMap.remove(sklepRozbicie.getStawka());
			}
			// usunąc niepotrzebne rozbicia dokumentu
			Iterator<Integer> iterMap = rozbicieMap.keySet().iterator();
			// Whatever is left in the map was stored earlier but not sent now, so those rows are
			// deleted.
			while (iterMap.hasNext())
			{
				int stawka = iterMap.next();
				Pcm72SklepRozbicieDok.usunPozycje(db, sklepId, dok1.getSklepDokId(), stawka, false);
			} 

			
			// Punkty Lojalnościowe w Dokumencie
			if (isInserted)
				Pcm72SklepDokPunkty.usunWszystkiePunkty(db, sklepId, dokId, false);
			// Loyalty points have no key to match on. When `store` returned true, all of them are
			// deleted first, and every incoming row is then stored with false as the first
			// argument.
			UdrTable udrDokPunkty = dok.getFieldTableValue("DokPunkty");
			for (int x=0; x< udrDokPunkty.getCount(); x++)
			{
				UdrStruct o = (UdrStruct)udrDokPunkty.getValue(x);
				Pcm72SklepDokPunkty punktyDok = new Pcm72SklepDokPunkty(o);
				punktyDok.setSklepId(sklepId);
				punktyDok.setSklepDokId(dokId);
				
				// `Gdzie` is always stored as 0 for points coming in with a document.
				punktyDok.setGdzie(0);
				// zapisanie punktów do dokumentu
				punktyDok.store(false, db, false);
			}
			
			
			// uzupelnamy mapę bieżących slownikow z tekstami dokumentow, bo trzeba usunąc wpisy nadmiarowe, które by pozostały po aktualizacji
			HashMap<Integer, String> tekstDokMap = new HashMap<Integer, String>();
			// Same read, tick off and delete cycle as the breakdown, keyed by `Znaczenie`.
			if (isInserted)
			{
				UdrClosableIterator iter = Pcm72SklepTekstDok.wczytajTeksty(db, sklepId, dokId, false);
				while (iter.next())
				{
					UdrStruct struct1 = iter.getCurrentValue();
					tekstDokMap.put(struct1.getFieldIntegerValue("Znaczenie"), "1");
				}
				iter.close();
			}
			UdrTable udrTekstDok = dok.getFieldTableValue("TekstDok");
			for (int x=0; x< udrTekstDok.getCount(); x++)
			{
				UdrStruct o = (UdrStruct)udrTekstDok.getValue(x);
				Pcm72SklepTekstDok tekst = new Pcm72SklepTekstDok(o);
				tekst.setSklepId(sklepId);				
				tekst.setSklepDokId(dokId);
				
				// zapisanie tekstu dokumentu
				tekst.store(isInserted, db, false);
				
				// zaznaczyc wartosc tekstu (PCMDBZnaczenie) jako aktualne - czyli nie wymaga usunięcia
				tekstDokMap.remove(tekst.getZnaczenie());
			}
			// usunąc niepotrzebne wpisy ze slownika dokumentu
			Iterator<Integer> iterTek = tekstDokMap.keySet().iterator();
			while (iterTek.hasNext())
			{
				int znaczenie = iterTek.next();
				Pcm72SklepTekstDok.usunTekst(db, sklepId, dokId, znaczenie, false);
			} 			
			

			// wstawiamy waluty FK
			if (isInserted)
				Pcm72SklepDokWaluta.usunWszystkieDlaDok(db, sklepId, dokId, false);
			
			// Currencies use the delete-all-then-store pattern. The shop `WalId` of each row is
			// kept as `SklepWalId`.
			UdrTable udrWaluta = dok.getFieldTableValue("DokWaluta");
			for (int x=0; x<udrWaluta.getCount(); x++)
			{
				UdrStruct s = (UdrStruct)udrWaluta.getValue(x);
				Pcm72SklepDokWaluta skdwal = new Pcm72SklepDokWaluta(s);
				skdwal.setSklepId(sklepId);
				skdwal.setSklepDokId(dokId);
				skdwal.setSklepWalId(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("WalId")));
				skdwal.store(
						false,
						db, false);
			}

			
			// Extra contractor data follows the same delete-all pattern, keeping the shop
			// `KontrId` of each row.
			if (isInserted)
				Pcm72SklepDokDodKth.usunWszystkieDlaDok(db, sklepId, dokId, false);
			
			// wstawiamy dodatkowe dane kontrahenta FK
			UdrTable udrDokDodKth = dok.getFieldTableValue("DokDodKth");
			for (int x=0; x<udrDokDodKth.getCount(); x++)
			{
				UdrStruct s = (UdrStruct)udrDokDodKth.getValue(x);
				Pcm72SklepDokDodKth skdKth = new Pcm72SklepDokDodKth(s);
				skdKth.setSklepId(sklepId);
				skdKth.setSklepDokId(dokId);
				skdKth.setSklepKontrId(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("KontrId")));
				skdKth.store(
						false,
						db, false);
			}			
			
			
			// zapisanie powiązań z innymi dokumentami - uzupełniamy słownik kolejnosci
			// uwaga, trzeba zapamiętać hashtable z pozycjami dokumentu, żeby na końcu usunąć ewentualne nadmiarowe pozycje
			HashMap<Integer, String> kolejnoscMap = new HashMap<Integer, String>();
			// Settlement links are synchronised by `Kolejnosc` in the same way as the breakdown.
			if (isInserted)
			{
				UdrClosableIterator iter = Pcm72SklepRozlicza.wczytaj(db, sklepId, dokId, false);
				while (iter.next())
				{
					UdrStruct struct1 = iter.getCurrentValue();
					kolejnoscMap.put(struct1.getFieldIntegerValue("Kolejnosc"), "1");
				}
				iter.close();
			}
			
			// błąd przy zapisie powiązań nie wycofuje zapisanego już dokumentu
			try
			{
				// wypełniamy tabele z powiązaniami
				UdrTable udrRozlicza = dok.getFieldTableValue("Rozlicza");
				// The settled document is always taken from the same shop; only its shop-side id
				// comes from the row.
				for (int i = 0; i < udrRozlicza.getCount(); i++)
				{
					UdrStruct pozRoz = (UdrStruct)udrRozlicza.getValue(i);
					Pcm72SklepRozlicza rozliczPoz = new Pcm72SklepRozlicza(pozRoz);
					rozliczPoz.setSklepId(sklepId);
					rozliczPoz.setSklepDokId(dokId);
					rozliczPoz.setRozliczanySklepId(sklepId);
					rozliczPoz.setRozliczanySklepDokId(UdrFactory.getKeyIdAsInt(pozRoz.getFieldObjectValue("RozliczanyDokId")));
					rozliczPoz.store(isInserted, db, false);
					kolejnoscMap.remove(rozliczPoz.getKolejnosc());
				}
				// usuwamy wpisy z tabeli dla których nie ma wskaźników do dokumentów - dokumenty były pozmieniane
				Iterator<Integer> iterKol = kolejnoscMap.keySet().iterator();
				while (iterKol.hasNext())
				{
					int kolejnosc = iterKol.next();
					Pcm72SklepRozlicza.usun(db, sklepId, dokId, kolejnosc, false);				
				} 
					
				// read previous dokument ID.
				Integer poprzednikId = null;
				// With a predecessor id a dependency row is stored; without one any existing
				// dependency row is deleted, so a link removed in the shop does not linger.
				if (dok.getFieldObjectValue("PoprzedniDokId") != null)
					poprzednikId = UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("PoprzedniDokId"));

				// write or delete record if exists.
				if (poprzednikId != null)
				{
					Pcm72SklepZaleznosc dokzal = new Pcm72SklepZaleznosc();
					dokzal.setSklepId(sklepId);
					dokzal.setSklepDokId(dokId);
					dokzal.setPoprzedniSklepId(sklepId);
					dokzal.setPoprzedniSklepDokId(poprzednikId);
					dokzal.store(true, db, false);
				}
				else
					Pcm72SklepZaleznosc.usun(db, sklepId, dokId, false);
			}
			catch (Throwable t)
			{
				// A failure while storing links sets this flag before rethrowing. The outer
				// handler then commits instead of rolling back, so the header and its other
				// children stay saved, yet the caller still receives the error.
				zatwierdzMimoBledu = true;
				throw t;
			}
			
			// Reached only when every step succeeded. All children above share this one
			// transaction.
			db.commitTransaction();
		}
		catch (Throwable t)
		{
			// Any failure before the link section is rolled back as a whole. Either way the error
			// is rethrown wrapped in an `Exception` that keeps its message and cause.
			if (zatwierdzMimoBledu)
				db.commitTransaction();
			else
				db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			// The resource is released on every path, after the commit or rollback.
			db.release();
		}
	}

	/**
	 * Stores one batch of positions, each with its optional `Partia` rows, in one transaction. It
	 * must follow `zapiszDokZeSklepu` for the same document, because it reads and updates
	 * `locPozDokMap`, which is null before that call. The document id is taken from each row
	 * rather than from `locMapDokId`.
	 */
	public void zapiszPozDokPartiaZeSklepu(int sklepId, UdrStruct dokTab) throws Exception
	{
		ISqlDbResource                      db = null;
		boolean                             action = true;

		db = locDb.getSingleResource();
		try
		{
			UdrTable udrPozDokTab = dokTab.getFieldTableValue("PozDokTab");
			// An empty map means no positions were found for this document, so false is passed to
			// `store` for every row of the batch; otherwise true. The map is checked once, before
			// any position of this batch is removed from it.
			if (locPozDokMap.isEmpty())
				action = false;
			else
				action = true;
			
			db.startTransaction();
			for (int i=0; i< udrPozDokTab.getCount(); i++)
			{
				UdrStruct pt = (UdrStruct)udrPozDokTab.getValue(i);
				// zapisanie pozycji dokumentu
				Pcm72SklepPozDok pozDok = new Pcm72SklepPozDok(pt);
				
				int dokId = UdrFactory.getKeyIdAsInt(pt.getFieldObjectValue("DokId"));
				
				pozDok.setSklepId(sklepId);                       
				pozDok.setSklepDokId(dokId);
				pozDok.setSklepTowId(UdrFactory.getKeyIdAsInt(pt.getFieldObjectValue("TowId")));
				
				pozDok.store(action, db, false);
				
				// `Partia` is optional on a position, and batch rows are stored with the same flag
				// as their position.
				if (pt.hasField("Partia"))
				{
					UdrTable partie = pt.getFieldTableValue("Partia");
					for (int p=0; p<partie.getCount(); p++)
					{
						UdrStruct str1 = (UdrStruct)partie.getValue(p);
						
						Pcm72SklepPartia part = new Pcm72SklepPartia(str1);
						part.setSklepId(sklepId);
						part.setSklepDokId(dokId);
						part.setSklepTowId(UdrFactory.getKeyIdAsInt(str1.getFieldObjectValue("TowId")));
						
						part.store(action, db, false);
					}
				}				

				// zaznaczyc pozycje dokumentu (PCMDBKolejnosc) jako aktualna
				locPozDokMap.remove(pozDok.getKolejnosc());
			}			
			db.commitTransaction();
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}
	}

	public void zapiszKoniecDokZeSklepu(int sklepId, UdrStruct dok) throws Exception
	{
		ISqlDbResource db = locDb.getSingleResource();
		try
		{
			Integer dokId = UdrFactory.getKeyIdAsInt(dok.getFieldObjectValue("DokId"));
			
			// The header is stored from an otherwise empty object. Change flags are cleared first,
			// then only the keys and, when the shop sent `Aktywny` equal to 1, `Aktywny` are set.
			Pcm72SklepDok koDok = new Pcm72SklepDok();
			koDok.clearChangeFlag();
			koDok.setSklepId(sklepId);
			koDok.setSklepDokId(dokId);
			
			// ustaw dokument na aktywny
			if (dok.getFieldIntegerValue("Aktywny").intValue() == 1)
				koDok.setAktywny(1);
			
			// The header update and all deletions below share one transaction.
			db.startTransaction();
			koDok.store(true, db, false);

			// Keys still in the map belong to positions that were stored before but not sent in
			// any batch of this round. For each one, the batch settlements, the batches and
			// finally the position row are deleted.
			for (Integer kolejnoscStr : locPozDokMap.keySet()) 
			{
				int kolejnosc = kolejnoscStr;
				
				// usuwanie rozliczeń partii dla pozycji, których już nie ma w dokumencie
				Pcm72SklepRozliczeniePartii.usunPozycjeRoz(db, sklepId, dokId, kolejnosc, false);
				Pcm72SklepRozliczeniePartii.usunPozycjePrt(db, sklepId, dokId, kolejnosc, false);
				
				// kasujemy wpisy ze slownika partii, które miały być usunięte
				Pcm72SklepPartia.usunPozycje(db, sklepId, dokId, kolejnosc, false);
				
				// kasujemy wpisy ze slownika pozycji dokumentu, które miały być usunięte
				Pcm72SklepPozDok.usunPozycje(db, sklepId, dokId, kolejnosc, false);
					
			}
			db.commitTransaction();
			
			// Tracking is cleared only after a successful commit; after a failure the map is left
			// as it was.
			locPozDokMap = null;
			locMapDokId = -1;
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}
	}
	
	/**
	 * Upserts one warehouse under the shop's key. The same pattern follows for tills, currencies,
	 * users and articles: copy the struct, set the shop-side ids, store in a single-row
	 * transaction, roll back and rethrow wrapped on failure.
	 */
	public void zapiszMagazynZeSklepu(int sklepId, UdrStruct mag) throws Exception
	{
		Pcm72SklepMagazyn magazyn = new Pcm72SklepMagazyn(mag);
		
		magazyn.setSklepId(sklepId);
		magazyn.setSklepMagId(UdrFactory.getKeyIdAsInt(mag.getFieldObjectValue("MagId")));
		
		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			magazyn.store(true, db, false);
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}		
	}

	/**
	 * A till is keyed by both its warehouse and its own shop-side id.
	 */
	public void zapiszKaseZeSklepu(int sklepId, UdrStruct kasa) throws Exception
	{
		Pcm72SklepKasa sklepKasa = new Pcm72SklepKasa(kasa);

		sklepKasa.setSklepId(sklepId);
		sklepKasa.setSklepMagId(UdrFactory.getKeyIdAsInt(kasa.getFieldObjectValue("MagId")));
		sklepKasa.setSklepKasaId(UdrFactory.getKeyIdAsInt(kasa.getFieldObjectValue("KasaId")));

		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			sklepKasa.store(true, db, false);
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}		
		
	}

	public void zapiszWaluteZeSklepu(int sklepId, UdrStruct wal) throws Exception
	{
		Pcm72SklepWaluta waluta = new Pcm72SklepWaluta(wal);

		waluta.setSklepId(sklepId);
		waluta.setSklepWalId(UdrFactory.getKeyIdAsInt(wal.getFieldObjectValue("WalId")));
		// As with documents, the central currency id is left null and only the shop-side id is
		// set.
		waluta.setWalId(null);

		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			waluta.store(true, db, false);
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}		
		
	}

	public void zapiszUzytkownikaZeSklepu(int sklepId, UdrStruct uz) throws Exception
	{
		Pcm72SklepUzytkownik uzytkownik = new Pcm72SklepUzytkownik(uz);

		uzytkownik.setSklepId(sklepId);
		uzytkownik.setSklepUzId(UdrFactory.getKeyIdAsInt(uz.getFieldObjectValue("UzId")));
		
		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			uzytkownik.store(true, db, false);
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}
	}

	/**
	 * Finds the central contractor id for a contractor sent by the shop, using the caller's
	 * resource and transaction. The steps go in order and stop at the first hit: `CentrKontrId`,
	 * then `Nip`, then `KodKarty`, then `Nazwa`, then, if the mode allows, a newly created
	 * contractor. Returns null when the mode forbids linking or nothing matches.
	 */
	private Integer powiazKontrahenta(ISqlDbResource db, UdrStruct kontrahent) throws Exception
	{
		// In this mode nothing is looked up at all.
		if (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return null;
		
		// -1 marks "no central id sent", so a missing or null `CentrKontrId` skips the id check.
		Integer kontrId = null;
		int centrKontrId = -1;
		if (kontrahent.hasField("CentrKontrId") && kontrahent.getFieldObjectValue("CentrKontrId") != null)
			centrKontrId = UdrFactory.getKeyIdAsInt(kontrahent.getFieldObjectValue("CentrKontrId"));
		    
		
		// Powiązanie z istniejącym 
		if (centrKontrId != -1)	
			kontrId = Pcm72Kontrahent.checkByKontrId(db, centrKontrId, false);
		
		// A null shop id widens the NIP, card and name searches beyond this shop. This happens
		// when `czyPowiazaniaKthZJednym` is true.
		Integer sklepId = null;
		if (locKonfigCentr.czyPowiazaniaKthZJednym() == false)
			sklepId = locSklep.getSklepId();
		
		// `Nip` is read without a `hasField` check, so the field must be present; an empty NIP
		// skips this step. Example: no central id, NIP "", card "123" goes straight to the card
		// search.
		if (kontrId == null && kontrahent.getFieldStringValue("Nip").length() > 0)
		{
			// wyszukanie po NIPie
			kontrId = Pcm72Kontrahent.checkByNIP(db, kontrahent.getFieldStringValue("Nip"), false, false, sklepId);
		}
		
		if (kontrId == null && kontrahent.hasField("KodKarty") && kontrahent.getFieldStringValue("KodKarty").length() > 0)
		{
				// wyszukanie po kodzie karty
				kontrId = Pcm72Kontrahent.checkByKodKarty(db, kontrahent.getFieldStringValue("KodKarty"), false, false, sklepId);
		}
		
		if (kontrId == null && kontrahent.hasField("Nazwa") && kontrahent.getFieldStringValue("Nazwa").length() > 0)
		{
			// wyszukanie po nazwie kontrahenta
			kontrId = Pcm72Kontrahent.checkByNazwa(db, kontrahent.getFieldStringValue("Nazwa"), false, false, sklepId);
		}
		
		// Only this mode creates a contractor, built from the shop's own data.
		if (kontrId == null && locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe)
		{
			// w centrali zakładany jest nowy kontrahent, gdy nie uda się powiązać z istniejącym
			try
			{			
				Pcm72Kontrahent kontrahentNew = new Pcm72Kontrahent(kontrahent);
				kontrahentNew.setKontrId(null);
				// A null KontrId lets store insert the row and pick up the id the database
				// assigns.
				kontrahentNew.store(true, db, false);
				// uzyskanie przypisanego ID kontrahenta
				kontrId = kontrahentNew.getKontrId();
			}
			catch (ESqlDbException dbe)
			{
				// A database error while creating the contractor is logged and not rethrown, so
				// null is returned and the shop row is saved unlinked.
				locLog.logEvent(Level.SEVERE, getLogPrefix() + dbe.getMessage(), dbe);
				// utworzenie nowego kontrahenta nie powiodło się - log zawiera opis błędu			
			}
		}
		return kontrId;
	}

	/**
	 * Stores a whole table of contractors in one transaction, so a failure on any row rolls back
	 * the entire batch. The central link is resolved before each shop row is stored, and
	 * descriptions use the `KontrId` found in each description row.
	 */
	public void zapiszKontrahentaZeSklepu(int sklepId, UdrTable kontrahenci) throws Exception
	{
		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			for (int i=0; i<kontrahenci.getCount(); i++)
			{
				UdrStruct s = (UdrStruct)kontrahenci.getValue(i);
				Pcm72SklepKontrahent kontrahent = new Pcm72SklepKontrahent(s);
				
				// Any contractor created while linking joins this same transaction.
				kontrahent.setKontrId(powiazKontrahenta(db, s));

				kontrahent.setSklepId(sklepId);
				kontrahent.setSklepKontrId(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("KontrId")));
				
				kontrahent.store(true, db, false);
				
				// opisy kontrahenta
				UdrTable udrKontrOpis = s.getFieldTableValue("KontrOpis");
				for (int o=0; o< udrKontrOpis.getCount(); o++)
				{
					UdrStruct kontrOpis = (UdrStruct)udrKontrOpis.getValue(o);
					Pcm72SklepKontrOpis sklepKontrOpis = new Pcm72SklepKontrOpis(kontrOpis);
					sklepKontrOpis.setSklepId(sklepId);
					sklepKontrOpis.setSklepKontrId(UdrFactory.getKeyIdAsInt(kontrOpis.getFieldObjectValue("KontrId")));
					sklepKontrOpis.store(true, db, false);
				}
				
			}
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}
	}

	public void zapiszArtykulZeSklepu(int sklepId, UdrStruct udrArtykul) throws Exception
	{
		Pcm72SklepArtykul artykul = new Pcm72SklepArtykul(udrArtykul);
		artykul.setSklepId(sklepId);
		artykul.setSklepArtId(UdrFactory.getKeyIdAsInt(udrArtykul.getFieldObjectValue("ArtId")));
		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			artykul.store(true, db, false);
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}		
	}
	
	/**
	 * Resolves the central product for a shop product by trying, in order, `CentrTowId`, `CKU`,
	 * `Indeks1` (when enabled in configuration), and then the main code together with the extra
	 * codes. If nothing matches and the mode allows it, a new central product is created with its
	 * packaging link and zero stock rows. Returns null otherwise.
	 */
	private Integer powiazTowar(ISqlDbResource db, UdrStruct struct) throws Exception
	{
		if (locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return null;
		
		Integer towId = null;
		int centrTowId = -1;
		if (struct.hasField("CentrTowId") && struct.getFieldObjectValue("CentrTowId") != null)
			centrTowId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CentrTowId"));

		// Powiązanie z istniejącym 
		if (centrTowId != -1)	
			towId = Pcm72Towar.checkByTowId(db, centrTowId, false);

		// `CKU` is used only when the field exists, is not null and is non-empty.
		if (towId == null && struct.hasField("CKU") && struct.getFieldObjectValue("CKU") != null && struct.getFieldStringValue("CKU").length() > 0)
		{
			towId = Pcm72Towar.checkByCKU(db, struct.getFieldStringValue("CKU"), false, false);					
		}
		
		// Powiazanie po identycznych indeksach.
		if (towId == null && locKonfigCentr.czyPowiazaniaTowPoIndeks1() &&
				struct.hasField("Indeks1") && struct.getFieldObjectValue("Indeks1") != null &&
				struct.getFieldStringValue("Indeks1").length() > 0)
		{
			towId = Pcm72Towar.checkByIndeks1(db, struct.getFieldStringValue("Indeks1"), false, false, null);
		}
		
		// Codes shorter than one character are skipped. Example: main code "590123" with extra
		// codes "" and "12345" searches for ["590123", "12345"].
		if (towId == null)
		{
			// Powiazanie po kodzie towaru ze sklepu lub kodach dodatkowych.
			ArrayList<String> kody = new ArrayList<String>();

			String sklepowyKod = struct.getFieldStringValue("Kod"); 
			if (sklepowyKod.length() >= 1)
				kody.add(sklepowyKod);
			
			UdrTable kodyDod = struct.getFieldTableValue("KodDod");
			for (int k=0; k<kodyDod.getCount(); k++)
			{
				UdrStruct kod = (UdrStruct)kodyDod.getValue(k);
				String kodPom = kod.getFieldStringValue("Kod");
				if (kodPom.length() >= 1)
					kody.add(kodPom);
			}

			if (kody.size() > 0)
			{
				// poszukiwanie artykułu po kodach
				String[] tmpKody = new String[kody.size()]; 
				for (int k=0; k<kody.size(); k++)
					tmpKody[k] = kody.get(k);
				// A null result from the code search leaves `towId` null, so the creation step may
				// follow.
				Pcm72Towar.CheckByKodInfo kodInfo = Pcm72Towar.checkByKody(db, tmpKody, false, false, true, -1, null);
				if (kodInfo != null)
					towId = kodInfo.getTowId();				
			}
		}		
		if (towId == null && locKonfigCentr.czyPowiazaniaTowWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe)
		{
			// Incjalizacja nowego artykułu
			Pcm72Towar towar = new Pcm72Towar(struct, isIstniejeZmianaTylkoCen());
			// An unknown unit name falls back to the first unit; the assortment below falls back
			// in the same way.
			Integer jmId = Pcm72JM.checkByName(db, struct.getFieldStringValue("JMNazwa"),
					false);
			if (jmId == null)
			   jmId = Pcm72JM.wczytajPierwszaJM(db, false);
			towar.setJMId(jmId);
			
			// asortymenty
			Integer asId = Pcm72Asort.checkByNazwa(db, struct.getFieldStringValue("AsortNazwa"), false);
			if (asId == null)
				asId = Pcm72Asort.wczytajPierwszyAsort(db, false);
			towar.setAsId(asId);
			
			// Category and article links are not carried over to a product created here.
			towar.setKatId(null);
			towar.setArtId(null);
			
			UdrTable powiazaniaTb = struct.getFieldTableValue("Powiazanie");
			UdrStruct powiazanie = null;
			// Only the first `Powiazanie` row is used. Its packaging id is a shop-side product id,
			// so it is mapped to the central product before storing.
			if (powiazaniaTb.getCount() > 0)
				powiazanie = (UdrStruct)powiazaniaTb.getValue(0);
			
			Pcm72Powiazanie powiazanieObj = null;
			if (powiazanie != null)
			{
				powiazanieObj = new Pcm72Powiazanie(powiazanie);
				// powiązanie opakowanie
				powiazanieObj.setOpakId(Pcm72SklepTowar.checkBySklepTowId(db, locSklep.getSklepId(),
						powiazanieObj.getOpakId(), false));
			}				

			// producent
			if (struct.getFieldObjectValue("Producent") != null)
			{
				// The shop's producer number is mapped to a central contractor through this shop's
				// contractor table; a null result is stored as is.
				Integer producentNr = UdrFactory.getValueAsInteger(struct.getFieldObjectValue("Producent"));
				Integer producentId = Pcm72Kontrahent.checkBySklepKontrId(db,
						locSklep.getSklepId(), producentNr, false);
				towar.setProducent(producentId);
			}			
			try
			{
				towar.setTowId(null);
				towar.store(true, db, false);
				// The id is taken right after the product is stored. If storing the packaging link
				// or the stock rows then fails, the error is only logged and this id is still
				// returned.
				towId = towar.getTowId();
				// zapisanie powiązania opakowania z nowym towarem
				if (powiazanie != null)
				{
					powiazanieObj.setTowId(towId);
					powiazanieObj.store(true, db, false);
				}
				// Warehouses are loaded on first use and reused for every later product this
				// instance creates.
				if (magazyny == null)
					wczytajMagazyny();				
				
				// Every central warehouse gets a stock row for the new product, with all
				// quantities and limits at zero.
				for (int i = 0; i < magazyny.size(); i++)
				{
					Pcm72Istw istw = new Pcm72Istw();
					istw.setTowId(towar.getTowId() );
					istw.setMagId(magazyny.get(i).getMagId());
					istw.setStanMag(TNumbersFactory.ZERO); 
					istw.setBlokadaMag(TNumbersFactory.ZERO); 
					istw.setStanMin(TNumbersFactory.ZERO); 
					istw.setStanMax(TNumbersFactory.ZERO); 
					istw.setRezerwacjaMag(TNumbersFactory.ZERO);
					
					istw.store(false, db, false);
				}
			}
			catch (ESqlDbException dbe)
			{			
				locLog.logEvent(Level.SEVERE, getLogPrefix() + dbe.getMessage(), dbe);
				// utworzenie nowego towaru nie powiodło się - log zawiera opis błędu			
			}
			catch (Exception e)
			{			
			 	locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
			 	// utworzenie nowego towaru nie powiodło się - log zawiera opis błędu			
			} 
		}
		return towId;
	}	
	
	/**
	 * Stores full shop product data in one transaction for the whole table. For each product it
	 * resolves the central link, fills names and packaging, then synchronises codes and notes by
	 * `Kolejnosc` and stores stock rows. A failure on any product rolls back the entire batch.
	 */
	public void zapiszTowarZeSklepuPelneDane(int sklepId, UdrTable towary) throws Exception
	{
		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			
			for (int i=0; i<towary.getCount(); i++)
			{
				UdrStruct s = (UdrStruct)towary.getValue(i);
				Pcm72SklepTowar towar = new Pcm72SklepTowar(s);
				towar.setTowId(powiazTowar(db, s));
				towar.setSklepId(sklepId);
				towar.setSklepTowId(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("TowId")));
				towar.setJM(s.getFieldStringValue("JMNazwa"));
				towar.setPrecyzja(s.getFieldIntegerValue("JMPrecyzja"));
				towar.setAsortyment(s.getFieldStringValue("AsortNazwa"));
				// `KategoriaNazwa` and `ArtId` are optional; they default to "" and null.
				if (s.hasField("KategoriaNazwa") && s.getFieldObjectValue("KategoriaNazwa") != null)
					towar.setKategoria(s.getFieldStringValue("KategoriaNazwa"));
				else
					towar.setKategoria("");
				if (s.hasField("ArtId") && s.getFieldObjectValue("ArtId") != null)
				{
					Integer artId = UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("ArtId"));
					towar.setSklepArtId(artId);
				}
				else
					towar.setSklepArtId(null);
				
				// w przypadku braku opakowania ustawiamy nulla 
				towar.setSklepOpakId(null);
				// Without a packaging link the defaults are no packaging, 1 per package and
				// `Tandem` 0. With one, only the first `Powiazanie` row supplies these three
				// values.
				towar.setIleWOpak(TNumbersFactory.ONE);
				towar.setTandem(0);
				UdrTable powiazaniaTb = s.getFieldTableValue("Powiazanie");
				if (powiazaniaTb.getCount() > 0)
				{
					UdrStruct pow = (UdrStruct)powiazaniaTb.getValue(0);
					Integer opakId = UdrFactory.getKeyIdAsInt(pow.getFieldObjectValue("OpakId"));
					towar.setSklepOpakId(opakId);
					towar.setIleWOpak(TNumbersFactory.createNumber(pow.getFieldBigDecimalValue("IleWOpak")));
					towar.setTandem(pow.getFieldIntegerValue("Tandem"));					
				}
				// kolejności kodów zapisanych w bazie - nadmiarowe zostaną usunięte
				HashMap<Integer, String> kodMap = new HashMap<Integer, String>();
				// Existing code and note positions are read before the product is stored, so
				// anything the shop no longer sends can be found afterwards.
				UdrClosableIterator kodyZBazyIter = Pcm72SklepTowKod.wczytajKodyTowaru(db, sklepId, towar.getSklepTowId(), false);
				while (kodyZBazyIter.next())
				{
					UdrStruct kodyZBazyStruct = kodyZBazyIter.getCurrentValue();
					kodMap.put(kodyZBazyStruct.getFieldIntegerValue("Kolejnosc"), "1");
				}
				kodyZBazyIter.close();
				// kolejności notatek zapisanych w bazie - nadmiarowe zostaną usunięte
				HashMap<Integer, String> notatkaMap = new HashMap<Integer, String>();
				UdrClosableIterator notatkaZBazyIter = Pcm72SklepNotatki.wczytajNotatkiTowaru(db, sklepId, towar.getSklepTowId(), false);
				while (notatkaZBazyIter.next())
				{
					UdrStruct notatkaZBazyStruct = notatkaZBazyIter.getCurrentValue();
					notatkaMap.put(notatkaZBazyStruct.getFieldIntegerValue("Kolejnosc"), "1");
				}
				notatkaZBazyIter.close();

				// The result of storing the product is passed as the first `store` argument for
				// its codes, notes and stock rows.
				boolean action = towar.store(true, db, false);

				// kody dodatkowe
				UdrTable udrKodDod = s.getFieldTableValue("KodDod");
				// Tracks the highest extra-code position so the main code can be placed right
				// after it.
				int maxKolejnosc = -1;
				for (int t=0; t < udrKodDod.getCount(); t++)
				{
					UdrStruct udrk = (UdrStruct)udrKodDod.getValue(t);
					Pcm72SklepTowKod sklepKod = new Pcm72SklepTowKod(udrk);
					sklepKod.setSklepId(sklepId);
					sklepKod.setSklepTowId(towar.getSklepTowId());
					sklepKod.store(action, db, false);					
					kodMap.remove(sklepKod.getKolejnosc());
					
					if (sklepKod.getKolejnosc() > maxKolejnosc)
						maxKolejnosc = sklepKod.getKolejnosc();					
				}				
			
				// kod główny
				maxKolejnosc++;
				// The main code goes at the highest extra-code position plus one. Example: extra
				// codes at 0, 1 and 3 put the main code at 4; with no extra codes it goes at 0.
				// Any old slot not reused is deleted below.
				Pcm72SklepTowKod sklepTowKodGlowny = new Pcm72SklepTowKod();
				sklepTowKodGlowny.setSklepId(sklepId);
				sklepTowKodGlowny.setSklepTowId(towar.getSklepTowId());
				sklepTowKodGlowny.setKolejnosc(maxKolejnosc);
				sklepTowKodGlowny.setKod(s.getFieldStringValue("Kod"));
				sklepTowKodGlowny.setTypKodu(0);
				sklepTowKodGlowny.setSkrot(s.getFieldStringValue("Skrot"));
				sklepTowKodGlowny.setPoziomCen(s.getFieldIntegerValue("PoziomCen"));
				sklepTowKodGlowny.setPrefPLU(s.getFieldIntegerValue("PrefPLU"));
				sklepTowKodGlowny.setIleWKodzie(TNumbersFactory.ONE);
				sklepTowKodGlowny.store(action, db, false);					
				// oznaczenie kodu głównego jako aktualnego
				kodMap.remove(sklepTowKodGlowny.getKolejnosc());

				// usunąc niepotrzebne wpisy ze slownika kodów sklepu
				Iterator<Integer> kodKolIter = kodMap.keySet().iterator();
				// Positions still in the map were neither an extra code nor the main code this
				// time, so they are deleted.
				while (kodKolIter.hasNext())
				{
					int kolejnosc = kodKolIter.next();
					Pcm72SklepTowKod.usunKod(db, sklepId, towar.getSklepTowId(), kolejnosc, false);
				} 
				
				// Notatki 
				UdrTable udrNotatki = s.getFieldTableValue("Notatki");
				for (int t=0; t < udrNotatki.getCount(); t++)
				{
					UdrStruct udrN = (UdrStruct)udrNotatki.getValue(t);
					Pcm72SklepNotatki notatki = new Pcm72SklepNotatki(udrN);
					notatki.setSklepId(sklepId);
					// The product id for each note comes from the note row itself, not from the
					// product being stored.
					notatki.setSklepTowId(UdrFactory.getKeyIdAsInt(udrN.getFieldObjectValue("TowId")));
					// zapisanie notatki
					notatki.store(action, db, false);					
					// oznaczenie notatki jako aktualnej, żeby nie była usunięta jako niepotrzebna
					notatkaMap.remove(notatki.getKolejnosc());
				}
				// usunąc niepotrzebne wpisy ze slownika notatek
				Iterator<Integer> notatkaKolIter = notatkaMap.keySet().iterator();
				while (notatkaKolIter.hasNext())
				{
					int kolejnosc = notatkaKolIter.next();
					Pcm72SklepNotatki.usunNotatke(db, sklepId, towar.getSklepTowId(), kolejnosc, false);
				} 
				
				// stany magazynowe
				UdrTable udrIstw = s.getFieldTableValue("Istw");
				// Stock rows are stored with the same flag; they are not synchronised, so a row
				// the shop stops sending stays in place.
				for (int t=0; t < udrIstw.getCount(); t++)
				{
					UdrStruct udrI = (UdrStruct)udrIstw.getValue(t);
					Pcm72SklepIstw istw = new Pcm72SklepIstw(udrI);

					istw.setSklepId(sklepId);
					istw.setSklepTowId(UdrFactory.getKeyIdAsInt(udrI.getFieldObjectValue("TowId")));
					istw.setSklepMagId(UdrFactory.getKeyIdAsInt(udrI.getFieldObjectValue("MagId")));
					// zapisanie/uaktualnienie stanu magazynowego
					istw.store(action, db, false);					
				}
			}			
			
			db.commitTransaction();
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}		
	}

	/**
	 * Stores stock rows only, all in one transaction. After the loop, `updateZmiana` is called
	 * once, for the product id of the last row. Example: rows for products 5, 5 and 7 call it only
	 * for 7; an empty table calls it not at all.
	 */
	public void zapiszTowarZeSklepuTylkoIstw(int sklepId, UdrTable towary) throws Exception
	{
		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			
			int lastSklepTowId = -1;
			for (int i=0; i<towary.getCount(); i++)
			{
				UdrStruct s = (UdrStruct)towary.getValue(i);
				Pcm72SklepIstw sklepIstw1 = new Pcm72SklepIstw(s);
				sklepIstw1.setSklepId(sklepId);

				lastSklepTowId = UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("TowId"));
				sklepIstw1.setSklepTowId(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("TowId")));
				sklepIstw1.setSklepMagId(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("MagId")));
				
				sklepIstw1.store(true, db, false);
			}
			
			if (lastSklepTowId != -1)
				Pcm72SklepTowar.updateZmiana(db, sklepId, lastSklepTowId, false);
			
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}
	}

	/**
	 * Updates prices and the VAT rate only, through `storeOnlyUpdate`. Each object starts with
	 * cleared change flags and gets just its keys, the five prices, the open-price flag, the rate
	 * and a fixed `Zmiana` of 1900-01-01.
	 */
	public void zapiszTowarZeSklepuTylkoCeny(int sklepId, UdrTable towary) throws Exception
	{
		ISqlDbResource db = locDb.getSingleResource();
		try 
		{
			db.startTransaction();
			
			for (int i=0; i<towary.getCount(); i++)
			{
				UdrStruct s = (UdrStruct)towary.getValue(i);
				Pcm72SklepTowar sklepTow = new Pcm72SklepTowar();
				sklepTow.clearChangeFlag();
				sklepTow.setSklepId(sklepId);
				sklepTow.setSklepTowId(UdrFactory.getKeyIdAsInt(s.getFieldObjectValue("TowId")));
			
				sklepTow.setCenaEw(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaEw")));
				sklepTow.setCenaDet(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaDet")));
				sklepTow.setCenaHurt(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaHurt")));
				sklepTow.setCenaNoc(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaNoc")));
				sklepTow.setCenaDod(TNumbersFactory.createNumber(s.getFieldBigDecimalValue("CenaDod")));
				sklepTow.setCenaOtwarta(s.getFieldIntegerValue("CenaOtwarta"));
				sklepTow.setStawka(s.getFieldIntegerValue("Stawka"));				
				sklepTow.setZmiana(TDateTimeFactory.createDateTime(1900, 1, 1));
				
				sklepTow.storeOnlyUpdate(db, false);
			}
			db.commitTransaction();			
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally 
		{
			db.release();
		}
	}

	/**
	 * Stores a receipt with its positions, points, currencies, vouchers and position details in
	 * one transaction, rolled back in full on any failure. Positions are synchronised by
	 * `Kolejnosc`; the other child tables are cleared and stored again when `store` returns true.
	 */
	public void zapiszParagonZeSklepu(int sklepId, UdrStruct paragon) throws Exception
	{
		Pcm72SklepParagon sklepParagon = new Pcm72SklepParagon(paragon);
		
		sklepParagon.setSklepId(sklepId);
		sklepParagon.setCentrEksportFK(0);

		sklepParagon.setSklepParId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")));
		sklepParagon.setSklepKasaId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("KasaId")));
		// A missing or null `WalId` leaves the receipt without a currency.
		if (paragon.hasField("WalId") && paragon.getFieldObjectValue("WalId") != null)
			sklepParagon.setSklepWalId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("WalId")));
		else
			sklepParagon.setSklepWalId(null);

		ISqlDbResource db = locDb.getSingleResource();
		try
		{
			db.startTransaction();
			boolean isInserted = sklepParagon.store(true, db, false);

			// Unlike documents, existing receipt positions are read here whatever `store`
			// returned, so leftover positions are removed on every call.
			HashMap<Integer, String> pozParMap = new HashMap<Integer, String>();
			UdrClosableIterator iter = Pcm72SklepPozPar.wczytajPozycje(db, sklepId, sklepParagon.getSklepParId(), false);
			while (iter.next())
			{
				UdrStruct pozParagonStruct = iter.getCurrentValue();
				pozParMap.put(pozParagonStruct.getFieldIntegerValue("Kolejnosc"), "1");
			}
			iter.close();
			
			UdrTable pozParagonTab = paragon.getFieldTableValue("PozPar");
			for (int i = 0; i < pozParagonTab.getCount(); i++)
			{
				UdrStruct pozParagonStruct = (UdrStruct)pozParagonTab.getValue(i);
				Pcm72SklepPozPar pozPar = new Pcm72SklepPozPar(pozParagonStruct);
				
				pozPar.setSklepId(sklepId);
				pozPar.setSklepParId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")));
				pozPar.setSklepTowId(UdrFactory.getKeyIdAsInt(pozParagonStruct.getFieldObjectValue("TowId")));
				
				pozPar.store(isInserted, db, false);
				
				pozParMap.remove(pozPar.getKolejnosc());
			}

			// usunąć niepotrzebne wpisy 
			Iterator<Integer> iterPozPar = pozParMap.keySet().iterator();
			while (iterPozPar.hasNext())
			{
				int kolejnosc = iterPozPar.next();
				Pcm72SklepPozPar.usunPozycje(db, sklepId, sklepParagon.getSklepParId(), kolejnosc, false);
			}

			// Punkty Lojalnościowe
			UdrTable parPunkty = paragon.getFieldTableValue("ParPunkty");
			// When `store` returns false, points are not cleared first; incoming rows are simply
			// stored with false. `Gdzie` is forced to 0, as for documents.
			if (isInserted)
				Pcm72SklepParPunkty.usunWszystkoDlaParagonu(db, sklepId, UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")), false);
				
			for (int z = 0; z < parPunkty.getCount(); z++)
			{	
				UdrStruct parPtr = (UdrStruct)parPunkty.getValue(z);
				Pcm72SklepParPunkty parPuktyPcm = new Pcm72SklepParPunkty(parPtr);
				parPuktyPcm.setSklepId(sklepId);
				parPuktyPcm.setSklepParId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")));
				parPuktyPcm.setGdzie(0);
					
				parPuktyPcm.store(false, db, false);
			}				
			// Waluta w Paragonie
			UdrTable parWaluty = paragon.getFieldTableValue("ParWaluta");
			if (isInserted)
				Pcm72SklepParWaluta.usunWszystkoDlaParagonu(db, sklepId, UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")), false);				
			for (int q = 0; q < parWaluty.getCount(); q++)
			{
				UdrStruct waluta = (UdrStruct)parWaluty.getValue(q);
				Pcm72SklepParWaluta parWalPCM = new Pcm72SklepParWaluta(waluta);
				
				parWalPCM.setSklepId(sklepId);
				parWalPCM.setSklepParId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")));
				parWalPCM.setSklepWalId(UdrFactory.getKeyIdAsInt(waluta.getFieldObjectValue("WalId")));
				
				parWalPCM.store(false, db, false);
			}
			
			
			// bony z paragonu
			UdrTable parBony = paragon.getFieldTableValue("ParBon");
			if (isInserted)
				Pcm72SklepParBon.usunWszystkoDlaParagonu(db, sklepId, UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")), false);
			for (int q = 0; q < parBony.getCount(); q++)
			{
				UdrStruct bonStr = (UdrStruct)parBony.getValue(q);
				Pcm72SklepParBon bon = new Pcm72SklepParBon(bonStr);
				
				bon.setSklepId(sklepId);
				bon.setSklepParId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")));

				bon.store(false, db, false);
			}
			
			// szczegoly pozycjach paragonu			
			UdrTable poz = paragon.getFieldTableValue("PozParSzczeg");
			if (isInserted)
				Pcm72SklepPozParSzczeg.usunWszystkoDlaParagonu(db, sklepId, UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")), false);
			for (int q = 0; q < poz.getCount(); q++)
			{
				UdrStruct pozStr = (UdrStruct)poz.getValue(q);
				Pcm72SklepPozParSzczeg pozz = new Pcm72SklepPozParSzczeg(pozStr);
				
				pozz.setSklepId(sklepId);
				pozz.setSklepParId(UdrFactory.getKeyIdAsInt(paragon.getFieldObjectValue("ParId")));

				pozz.store(false, db, false);
			}

			db.commitTransaction();
		}
		catch (Throwable t)
		{
			db.rollbackTransaction();
			throw new Exception(t.getMessage(), t);
		}
		finally
		{
			db.release();
		}
	}

	/**
	 * Like the other readers that return `UdrClosableIterator`, this one leaves the borrowed
	 * resource with the iterator; callers close the iterator when finished, as the paged readers
	 * here do.
	 */
	public UdrClosableIterator odczytajStawkiVat() throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TPcmVat.readVatAll(db, true);			
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}
	
	
	public UdrClosableIterator odczytajWaluty() throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			db = locDb.getSingleResource();
			
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TPcmWaluta.readWalutaAll(db, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	public UdrClosableIterator odczytajFormyPlatnosciPcm() throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			// The statement takes no parameters; the empty list satisfies the named-parameter API.
			String sql = "select * from FormaPlatnosci order by FormaPlat";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}
	
	public UdrClosableIterator odczytajFormyPlatnosciPos7() throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TPcmPaymentForm.readAllPaymentForms(db, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}
	
	public UdrClosableIterator odczytajJednostkiMiary() throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String sql = "select * from JM order by JMId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}


	public UdrClosableIterator odczytajKodyWazone() throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String sql = "select * from KodWazony order by KWId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	
	public UdrClosableIterator odczytajAsortymenty(int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			// `RodzicAsId` is the `Sciezka` text of the matching `Zasob` row, or null when there
			// is none. The `Tabela` and `Typ` values are bound as parameters, not concatenated
			// into the SQL.
			String sql = "select A.*, (select Sciezka from Zasob where Tabela = :dTabela and Typ = :dTyp and Id = A.AsId) as RodzicAsId from Asort A order by AsId";
			db = locDb.getSingleResource();
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dTabela", 1052));
			params.add(TSqlDbNamedFactory.createParam("dTyp", "TREE_PARENT"));
			
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	
	public UdrClosableIterator odczytajParametry(int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			// Selects the parameters used by products flagged for this shop in `SklepFlagi`,
			// either set directly in `TowWartosc` or inherited through the product's category in
			// `KatParam`. Two names bind the same shop id because it appears twice in the SQL.
			String sql = "select * from Parametr where ParId in (select ParId from TowWartosc where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId))"+
			             " or ParId in (select ParId from KatParam where KatId in (select KatId from Towar where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId1))) order by ParId";
			String sql1 = "select * from ParWartosc order by ParId, Wartosc";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
			
			// Rows of the second query are attached to each parameter under `ParWartosc` by
			// matching `ParId`. Both queries are ordered by `ParId`, the converter's key field.
			String[] keys = new String[] {"ParId"};
			
			TMultisetRowConverter multisetConv = new TMultisetRowConverter();
			multisetConv.setKeyFields(keys);			
			UdrClosableIterator multisetIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql1, params, null, true);
			multisetConv.addExtIterator("ParWartosc", multisetIter);
			
			// The attached iterator and the main iterator each hold their own resource from the
			// pool.
			db = locDb.getSingleResource();	
			
			// iterator zostaje utworzony i poprawnie zwrócony z funkcji
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, multisetConv, true);
			
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return iter;
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	public UdrClosableIterator odczytajKategorie(IDateTime ostZmiana) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			// Returns every category with its `KatParam` rows attached under `KatParam`, matched
			// on `KatId`; both queries are ordered by `KatId`.
			String sql = "select *  from Kategoria order by KatId";
			String sql1 = "select * from KatParam order by KatId, ParId";		
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			String[] keys = new String[] {"KatId"};
			
			TMultisetRowConverter multisetConv = new TMultisetRowConverter();
			multisetConv.setKeyFields(keys);			
			UdrClosableIterator multisetIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql1, params, null, true);
			multisetConv.addExtIterator("KatParam", multisetIter);
			
			db = locDb.getSingleResource();	
			
			// iterator zostaje utworzony i poprawnie zwrócony z funkcji
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, multisetConv, true);
			
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return iter;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	
	/**
	 * `init` treats a null result as an unknown shop.
	 */
	public Pcm72Sklep odczytajSklep(int sklepId) throws Exception
	{		
		ISqlDbResource db = locDb.getSingleResource();
		return Pcm72Sklep.wczytaj(db, sklepId, false);
	}

	/**
	 * Updates the replication times on this shop's row. `czasPotw` only acts as a switch: when it
	 * is not null, `PotwEksport` copies the new `OstEksport`. `OstImport` and `WymImport` both
	 * take `czasImport`, and a full import sets `PelnyImport` back to 0.
	 */
	public void zapiszCzasyReplikacjiZeSklepu(IDateTime czasEksport, IDateTime czasImport, IDateTime czasPotw, boolean isFullImport) throws Exception
	{
		ISqlDbResource db = locDb.getSingleResource();
		Pcm72Sklep sklep = null; 
		sklep = Pcm72Sklep.wczytajWgId(db, locSklep.getSklepId(), true);
		sklep.setOstEksport(czasEksport);
		if (czasPotw != null)
			sklep.setPotwEksport(sklep.getOstEksport());
				
		sklep.setOstImport(czasImport);
		sklep.setWymImport(sklep.getOstImport());

		if (isFullImport)
		   sklep.setPelnyImport(new Integer(0));
		
		// This store uses a second resource taken from the pool.
		sklep.store(true, locDb.getSingleResource(), true);
	}
	
	/**
	 * Inserts one `SklepFlagi` row for each product with a non-empty `CKU` that the shop does not
	 * yet have. The blocks start at 0, the central prices are copied into the `Narz...` price
	 * columns, and `Zmiana` is set to now. `ZmianaIstotna` is filled too when that column exists.
	 */
	public void uzupelnijSklepFlagiDlaSklepu(int sklepId) throws Exception
	{
		// dodanie do SklepFlagi brakujących rekordów sklepu dla towarów z CKU
		String sql = "";
		// The shop id is an `int`, so only digits are concatenated into the SQL text.
		if (istniejeZmianaTylkoCen == false)
			sql = "insert into sklepflagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet, NarzCenaHurt, NarzCenaNoc, NarzCenaDod, NarzCenaOtwarta, Zmiana) "+
			      "select "+Integer.toString(sklepId)+", TowId, " +
				  "0,0,0,0" +
			      ",CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod,CenaOtwarta, getdate() from Towar where CKU<>''" +
			      " and TowId not in (select towid from sklepflagi where sklepid="+Integer.toString(sklepId)+")";
		else
			sql = "insert into sklepflagi (SklepId, TowId, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaZak, NarzCenaDet, NarzCenaHurt, NarzCenaNoc, NarzCenaDod, NarzCenaOtwarta, Zmiana, ZmianaIstotna) "+
				  "select "+Integer.toString(sklepId)+", TowId, " +
				  "0,0,0,0" +
				  ",CenaEw,CenaDet,CenaHurt,CenaNoc,CenaDod,CenaOtwarta, getdate(), getdate() from Towar where CKU<>''" +
				  " and TowId not in (select towid from sklepflagi where sklepid="+Integer.toString(sklepId)+")";
	
			
		TSqlDbNamedFactory.write(locDb.getSingleResource(), sql, TSqlDbNamedFactory.createEmptyParamList(), "", true);
	}	
	
	/**
	 * Returns one page of up to 500 products flagged for the shop, as a struct with `Towary` and
	 * `CzyOstatnia`. Paging uses `TowId`: rows changed after `ostZmiana` with `TowId` greater than
	 * `ostTowId` are taken in `TowId` order. Codes this store does not replicate are blanked by
	 * `TTowMultisetConverter`.
	 */
	public UdrStruct odczytajTowaryPelneDane(IDateTime ostZmiana, int ostTowId, int sklepId) throws ESqlDbException
	{
		int maxLiczbaRekordow = 500;
		UdrClosableIterator iter = null;
		try
		{
			// When `ZmianaTylkoCen` exists, `ZmianaIstotna` is compared instead of `Zmiana`. This
			// page then takes products whose significant change is later than `ostZmiana`, while
			// `odczytajTowaryTylkoCeny` takes those with an earlier one, so the two sets never
			// overlap.
			String whereStr = " Zmiana > :dZmiana and TowId > :dOstTowId ";
			if (istniejeZmianaTylkoCen)
				whereStr = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";
			
			// Every child query repeats the same top-500 subquery, so each one returns only the
			// rows of the products on this page.
			String sql = "select *  from Towar where TowId in (select top " + maxLiczbaRekordow + " TowId from SklepFlagi where SklepId = :dSklepId and (" + whereStr + ") order by TowId ) order by TowId";
			String sql1 = "select * from KodDod where TowId in (select top " + maxLiczbaRekordow + " TowId from SklepFlagi where SklepId = :dSklepId and (" + whereStr + ") order by TowId ) order by TowId";
			String sql2 = "select * from Powiazanie where TowId in (select top " + maxLiczbaRekordow + " TowId from SklepFlagi where SklepId = :dSklepId and (" + whereStr + ") order by TowId ) order by TowId";
			String sql3 = "select top " + maxLiczbaRekordow + " * from SklepFlagi where SklepId = :dSklepId and ("+ whereStr + ") order by TowId";
			// This query uses the shop id in two places, hence the second name `dSklepId1`.
			String sql4 = "select * from SklepNarzDost where SklepId = :dSklepId and TowId in (select top " + maxLiczbaRekordow + " TowId from SklepFlagi where SklepId = :dSklepId1 and (" + whereStr + ") order by TowId ) order by TowId";
			String sql5 = "select * from Notatki where TowId in (select top " + maxLiczbaRekordow + " TowId from SklepFlagi where SklepId = :dSklepId and (" + whereStr + ") order by TowId ) order by TowId";
			String sql6 = "select * from TowWartosc where TowId in (select top " + maxLiczbaRekordow + " TowId from SklepFlagi where SklepId = :dSklepId and (" + whereStr + ") order by TowId ) order by TowId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstTowId", ostTowId));
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));
			
			
			String[] keys = new String[] {"TowId"};
			
			// Child rows are attached to each product under their table name by matching `TowId`.
			TMultisetRowConverter multisetConv = new TTowMultisetConverter();
			multisetConv.setKeyFields(keys);			
			
			multisetConv.addExtIterator("KodDod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql1, params, null, true));
			multisetConv.addExtIterator("Powiazanie", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql2, params, null, true));
			multisetConv.addExtIterator("SklepFlagi", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql3, params, null, true));
			multisetConv.addExtIterator("SklepNarzDost", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql4, params, null, true));
			multisetConv.addExtIterator("Notatki", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql5, params, null, true));
			multisetConv.addExtIterator("TowWartosc", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql6, params, null, true));

			iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, multisetConv, true);
			
			TBasicUdrStruct towIteratorResult = new TBasicUdrStruct();
			
			TBaseUdrTable udrTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			// The loop also stops at 500 rows. `CzyOstatnia` is false only for a full page.
			// Example: exactly 500 remaining rows give false, and the next call returns an empty
			// page with true.
			while (iter.next())
			{
				udrTab.addElement(iter.getCurrentValue());
				if (udrTab.getCount() >= maxLiczbaRekordow)
					break;
			}
			iter.close();
			iter = null;
			boolean czyOstatnia = false;
			if (udrTab.getCount() < maxLiczbaRekordow)
				czyOstatnia = true;

			towIteratorResult.addBooleanValue("CzyOstatnia", czyOstatnia);
			towIteratorResult.addTableValue("Towary", udrTab);
			
			return towIteratorResult;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		}
		catch (UdrException ex1)
		{
			throw new ESqlDbException(ex1.getMessage(), ex1);
		}
		finally
		{
			if (iter != null)
				iter.close();
		}
	}

	/**
	 * Price-only variant of the paged product reader. It returns the prices and rate of products
	 * whose `ZmianaTylkoCen` is later than `ostZmiana` while their `ZmianaIstotna` is earlier,
	 * with the matching `SklepFlagi` row attached. `dZmiana1` carries the same time under a second
	 * name.
	 */
	public UdrStruct odczytajTowaryTylkoCeny(IDateTime ostZmiana, int ostTowId, int sklepId) throws ESqlDbException
	{
		int maxLiczbaRekordow = 500;
		UdrClosableIterator iter = null;
		try
		{
			String whereStr = " (ZmianaTylkoCen > :dZmiana and ZmianaIstotna < :dZmiana1) and TowId > :dOstTowId ";
			String sql = "select TowId, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, CenaOtwarta, Stawka "+
					" from Towar where TowId in (select top " + maxLiczbaRekordow + " TowId from SklepFlagi where SklepId = :dSklepId and ("+whereStr+") order by TowId " +
					") order by TowId";
			String sql3 = "select top " + maxLiczbaRekordow + " * from SklepFlagi where SklepId = :dSklepId and ("+ whereStr + ") order by TowId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dZmiana1", ostZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstTowId", ostTowId));
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			
			String[] keys = new String[] {"TowId"};
			
			TMultisetRowConverter multisetConv = new TMultisetRowConverter();
			multisetConv.setKeyFields(keys);			
			
			multisetConv.addExtIterator("SklepFlagi", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql3, params, null, true));

			iter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql, params, multisetConv, true);
			
			TBasicUdrStruct towIteratorResult = new TBasicUdrStruct();
			
			TBaseUdrTable udrTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (iter.next())
			{
				udrTab.addElement(iter.getCurrentValue());
				if (udrTab.getCount() >= maxLiczbaRekordow)
					break;
			}
			iter.close();
			iter = null;
			boolean czyOstatnia = false;
			if (udrTab.getCount() < maxLiczbaRekordow)
				czyOstatnia = true;

			towIteratorResult.addBooleanValue("CzyOstatnia", czyOstatnia);
			towIteratorResult.addTableValue("Towary", udrTab);
			
			return towIteratorResult;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		}
		catch (UdrException ex1)
		{
			throw new ESqlDbException(ex1.getMessage(), ex1);
		}
		finally
		{
			if (iter != null)
				iter.close();
		}
	}
	
	/**
	 * Lists this shop's products whose central link disagrees with the central id the shop
	 * reported. That covers one side null and the other not, both set but different, or the linked
	 * central product's `CKU` differing from the shop's `CKU`. `CKU` in the result is the linked
	 * central product's code.
	 */
	public UdrClosableIterator odczytajKorektyTowarow(int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String sql =
	          "select ST.SklepTowId, ST.TowId, (select top 1 CKU from Towar T where T.TowId = ST.TowId) as CKU "+
			  "from SklepTowar ST ";
			sql = sql + "where ST.SklepId = :dSklepId ";
			sql = sql + "and   ((ST.CentrTowId is null and ST.TowId is not null) or ";
			sql = sql + "       (ST.CentrTowId is not null and ST.TowId is null) or ";
			sql = sql + "       (ST.CentrTowId is not null and ST.TowId is not null and ST.TowId <> ST.CentrTowId) or ";
			sql = sql + "        exists (select TowId from Towar where TowId = ST.TowId and CKU <> ST.CKU)) ";
			sql = sql + "order by ST.SklepId, ST.SklepTowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			db = locDb.getSingleResource();
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}


	/**
	 * Lists this shop's contractors whose `KontrId` disagrees with the reported `CentrKontrId`:
	 * one null and the other set, or both set but different.
	 */
	public UdrClosableIterator odczytajKorektyKontrahentow(int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String sql =
	          "select KontrId, SklepKontrId from SklepKontr ";
			sql = sql + "where SklepId = :dSklepId ";
			sql = sql + "and   ((CentrKontrId is null and KontrId is not null) or ";
			sql = sql + "       (CentrKontrId is not null and KontrId is null) or ";
			sql = sql + "       (CentrKontrId is not null and KontrId is not null and KontrId <> CentrKontrId)) ";
			sql = sql + "order by SklepId, SklepKontrId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			db = locDb.getSingleResource();
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}		
	
	
	/**
	 * Returns the articles of every product flagged for the shop in `SklepFlagi`, ordered by
	 * `ArtId`.
	 */
	public UdrClosableIterator odczytajArtykuly(IDateTime ostZmiana, int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String sql = "select *  from Artykul where ArtId in " +
			             "(select ArtId from Towar where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId)) order by ArtId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		} 
	}

	/**
	 * Builds the configuration struct sent to the shop: replicated contractor and product fields,
	 * central settings, shop data with optional EDI flags, server time and the price-only flag. It
	 * also stores the contractor field settings in `locPolaKontr` as a side effect. Any failure
	 * comes back as an `ESqlDbException`.
	 */
	public UdrStruct odczytajKonfiguracjeReplikacji() throws ESqlDbException
	{		
		try
		{			
			Pcm72KontrahentReplikowanePola polaKth = new Pcm72KontrahentReplikowanePola();
			polaKth.wczytaj(Pcm72Konfig.wczytajParametry(locDb.getSingleResource(), "ReplKth", true));
			locPolaKontr = polaKth;
			
			Pcm72TowarReplikowanePola polaTow = new Pcm72TowarReplikowanePola();
			polaTow.wczytaj(locDb.getSingleResource(), true);
			
			Boolean ediWysylane = null;
			Boolean ediOdbierane = null;

			try
			{
				Pcm72KontrOpis opis = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(), Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoEksportEdi.getWartosc(), true);
				// An EDI flag is true only for text "1", ignoring case. A missing description
				// leaves the flag null, and then it is left out of the struct.
				if (opis != null)
				  ediWysylane = opis.getTekst().equalsIgnoreCase("1");
				opis = Pcm72KontrOpis.wczytaj(locDb.getSingleResource(), locSklep.getSklepId(), Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoImportEdi.getWartosc(), true);
				if (opis != null)
				  ediOdbierane = opis.getTekst().equalsIgnoreCase("1");
			}
			catch (Throwable t2)
			{
				// A failure reading the EDI flags is only logged, so the rest of the configuration
				// is still returned.
				locLog.logEvent(Level.WARNING, getLogPrefix() + t2.getMessage(), t2);
			}
			
			TBasicUdrStruct konfiguracja = new TBasicUdrStruct();
			
			konfiguracja.addStructValue("PolaKontr", polaKth.asUdr());
			konfiguracja.addStructValue("Centrala", locKonfigCentr.asUdr());
			konfiguracja.addStructValue("PolaTow", polaTow.asUdr());
			
			TBasicUdrStruct sklepUdr = new TBasicUdrStruct();
			sklepUdr.addStructValue("DanePodstawowe", locSklep.asUdr());
			if (ediWysylane != null)
			    sklepUdr.addBooleanValue("PlikiEdiEksport", ediWysylane);
			if (ediOdbierane != null)
			    sklepUdr.addBooleanValue("PlikiEdiImport", ediOdbierane);

			konfiguracja.addStructValue("Sklep", sklepUdr);
			
			// Taken from the database clock through `readServerTime`.
			konfiguracja.addDateValue("CzasCentrali", readServerTime().getTime());
			konfiguracja.addBooleanValue("IstniejeZmianaTylkoCen", isIstniejeZmianaTylkoCen());
			
			return konfiguracja;			
		} 
		catch (Throwable e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}
	
	// z blokadą replikacji
	public UdrClosableIterator odczytajKontrahentow(IDateTime ostZmiana, int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String sql = "";
			// `Wiek`, `KartaMatka` and `NaszeKonto` are pulled from `KontrOpis` by meaning code,
			// bound as parameters.
			String kontrahenci = "select K.*, " +
			     "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieWiek) as Wiek," +
			     "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieKartaMatka) as KartaMatka," +
			     "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNaszeKonto) as NaszeKonto " +
			     " from Kontrahent K ";

			String kontrahentMultisetKeyFields = "KontrId";

			// dane sklepów dołączane do kontrahentów będących sklepami
			String sql2 = "";

			switch (locKonfigCentr.czyBlokadaReplikacjiKth())
			{
			  case BezBlokady:
				  sql = kontrahenci + " where Zmiana > :dZmiana " +
				                        " order by KontrId ";
				  // Shop rows are renamed so that `SklepId` appears as `KontrId`, letting the
				  // converter attach them under `Sklep` to the contractor with the same id.
				  sql2 = "select S.SklepId as KontrId, S.* from Sklep S where SklepId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by SklepId";
				  break;
				  
			  case TylkoNarzucaniDostawcy:
				  if (locPolaKontr.czyNrSklepu())
				  {
					  sql = kontrahenci + " where Zmiana > :dZmiana and (" +
                                            // narzucani dostawcy sklepu
				                            "KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
							                // kontrahenci będący sklepami
							                "KontrId in (select SklepId from Sklep)" +
							                ") " +
							                " order by KontrId ";
				      sql2 = "select S.SklepId as KontrId, S.* from Sklep S where SklepId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by SklepId";
				  }
				  else
				  {
					  sql = kontrahenci + " where Zmiana > :dZmiana and " +
                                            // narzucani dostawcy sklepu
										    "KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " +
										    " order by KontrId ";
				  }
				  break;
				  
			  case NarzucaniDostawcyIStaliKlienci:
				  if (locPolaKontr.czyNrSklepu())
				  {
					  sql = kontrahenci + " where Zmiana > :dZmiana and (" +
                           // narzucani dostawcy sklepu
						   "KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
						   // stali klienci z kodem karty
						   "KodKarty<>'' or " +
		                   // kontrahenci będący sklepami
						   "KontrId in (select SklepId from Sklep)" +
					       ")" +
					       " order by KontrId ";
					  sql2 = "select S.SklepId as KontrId, S.* from Sklep S where SklepId in (select KontrId from Kontrahent where Zmiana > :dZmiana) order by SklepId";
				  }
				  else
				  {
					  sql = kontrahenci + " where Zmiana > :dZmiana and (" +
						   // narzucani dostawcy sklepu
						   "KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
						   // stali klienci z kodem karty
						   "KodKarty<>''" +
	                       ")" +
	                       " order by KontrId ";
				  }
				  break;

			  default:
				  break;
			}

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			UdrClosableIterator multisetIter = null;

			params.add(TSqlDbNamedFactory.createParam("dZnaczenieWiek", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWiek.getWartosc()));
			params.add(TSqlDbNamedFactory.createParam("dZnaczenieKartaMatka", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoKartaMatka.getWartosc()));
			params.add(TSqlDbNamedFactory.createParam("dZnaczenieNaszeKonto", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNaszeKonto.getWartosc()));
			params.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			
			String[] keys = new String[] {kontrahentMultisetKeyFields};
			
			TMultisetRowConverter multisetConv = new TMultisetRowConverter();
			multisetConv.setKeyFields(keys);			
			
			// The `Sklep` rows are attached only in modes that set `sql2`; otherwise contractors
			// carry no shop data.
			if (sql2.length() > 0)
			{
				multisetIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql2, params, null, true);
				multisetConv.addExtIterator("Sklep", multisetIter);
			}
			
			db = locDb.getSingleResource();					
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, multisetConv, true);

			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return iter;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		} 
	}
	
	/**
	 * Returns all users ordered by `UzId`, each with its `Uprawnienie` rows attached by `UzId`.
	 */
	public UdrClosableIterator odczytajUzytkownikow(IDateTime ostZmiana, int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String uzytkownicy = "select *  from Uzytkownik order by UzId";
			String uzytkownicyMultisetKeyFields = "UzId";

			String uprawnienia = "select *  from Uprawnienie order by UzId";
            
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			
			String[] keys = new String[] {uzytkownicyMultisetKeyFields};
			
			TMultisetRowConverter multisetConv = new TMultisetRowConverter();
			multisetConv.setKeyFields(keys);			
			
			UdrClosableIterator multisetIter = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), uprawnienia, params, null, true);
			multisetConv.addExtIterator("Uprawnienie", multisetIter);
			
			db = locDb.getSingleResource();					
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, uzytkownicy, params, multisetConv, true);

			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return iter;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		} 
	}

	
	/**
	 * Returns schedule entries valid until later than seven days before now that either changed
	 * after `ostZmiana` or have an id above `ostHarmId`. Each entry carries its `Sklepy` paths,
	 * and `THarmWpisMultisetConverter` keeps only the entries meant for this shop.
	 */
	public UdrClosableIterator odczytajKolejnyHarmWpis(IDateTime ostZmiana, int ostHarmId, int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
		  IDateTime obecnaData = TDateTimeFactory.createDateTime();
		  obecnaData.subtractDays(7);
		  String harmonogram = "select *  from HarmWpis where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId";
		  // `Zasob.Id` is renamed to `HarmId` so the paths attach to their schedule entry; the
		  // `Typ` filter is a prefix match.
		  String sklepy = "select Id as HarmId, Sciezka from Zasob where Tabela = "+Integer.toString(1021)+" and Typ like 'Sklepy%' order by Id";
	
		  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		  params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		  params.add(TSqlDbNamedFactory.createParam("dZmiana", ostZmiana.getTime()));
		  params.add(TSqlDbNamedFactory.createParam("dHarmId", ostHarmId));
		  params.add(TSqlDbNamedFactory.createParam("dWaznyDo", obecnaData.getTime()));

	
		  String[] keys = new String[] { "HarmId" };

		  ISqlDbResource sqlDb = locDb.getSingleResource();
		  THarmWpisMultisetConverter harmWpisConv = new THarmWpisMultisetConverter(sklepId, sqlDb);
		  harmWpisConv.setKeyFields(keys);
		  harmWpisConv.addExtIterator("Sklepy", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sklepy, params, null, true));
		
		  db = sqlDb;
		  // iterator zostaje utworzony i poprawnie zwrócony z funkcji
		  UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, harmonogram, params, harmWpisConv, true);
			
		  // db nie jest zwalniane - iterator potrzebuje dostępu do bazy
		  return iter;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	/**
	 * Returns one page of up to 500 price rows of schedule `harmId` with `TowId` above `ostTowId`,
	 * as `HarmCeny` plus `CzyOstatnia`. The literal `top 500` in the SQL matches
	 * `maxLiczbaRekordow`, so a full page reports false.
	 */
	public UdrStruct odczytajHarmCeny(int harmId, int sklepId, int ostTowId) throws ESqlDbException
	{
		UdrClosableIterator iter = null;
		ISqlDbResource db = null;
		int maxLiczbaRekordow = 500;
		
		try
		{
			String sql = "select top 500 *  from HarmCeny where HarmId = :dHarmId and TowId > :dTowId order by TowId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dHarmId", harmId));
			params.add(TSqlDbNamedFactory.createParam("dTowId", ostTowId));
	
			db = locDb.getSingleResource();
			
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
			
			TBasicUdrStruct wynik = new TBasicUdrStruct();
			
			TBaseUdrTable udrTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (iter.next())
			{
				udrTab.addElement(iter.getCurrentValue());
				if (udrTab.getCount() >= maxLiczbaRekordow)
					break;
			}
			iter.close();
			iter = null;

			boolean czyOstatnia = false;
			if (udrTab.getCount() < maxLiczbaRekordow)
				czyOstatnia = true;
			
			wynik.addBooleanValue("CzyOstatnia", czyOstatnia);
			wynik.addTableValue("HarmCeny", udrTab);
			return wynik;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
		catch (UdrException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
		finally
		{
			if (iter != null)
				iter.close();
		}
	}

	
	/**
	 * Returns templates that have at least one position using a product flagged for this shop.
	 * Only those positions are attached under `PozWz`, matched on `WzId`.
	 */
	public UdrClosableIterator odczytajWzorceReceptur(int sklepId) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			
			String sql = "select * from Wzorzec where WzId in (select WzId from PozWz where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId)) order by WzId";
			String sql1 = "select * from PozWz where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId) and TowId "+
			  "in (select TowId from SklepFlagi where SklepId = :dSklepId1) order by WzId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));

			String[] keys = new String[] {"WzId"};
			
			TMultisetRowConverter multisetConv = new TMultisetRowConverter();
			multisetConv.setKeyFields(keys);			
			
			multisetConv.addExtIterator("PozWz", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sql1, params, null, true));

			db = locDb.getSingleResource();					
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, multisetConv, true);

			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return iter;
		} 
		catch (ESqlDbException e)
		{
			throw new ESqlDbException(e.getMessage(), e);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}
	
	/**
	 * Returns the `Konfig` rows of the loyalty discount group.
	 */
	public UdrClosableIterator odczytajRegulyRabatowe() throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String sql = "select * from Konfig where ParGrupa = :dParGrupa order by ParGrupa, ParNazwa";					
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dParGrupa", "RabatyLojalnosciowe"));			
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}
	
	/**
	 * Builds a `like` pattern for the menu template group. Type 0 and type 1 add different middle
	 * parts after "SzabMen", any other value adds none, and every pattern ends with a fixed suffix
	 * and a "%" wildcard.
	 */
	public UdrClosableIterator odczytajSzablonyMenu(int typSklepu) throws ESqlDbException
	{
		ISqlDbResource db = null;
		try
		{
			String grupa = "SzabMen";
			if (typSklepu == 0)
				grupa = grupa + "SklWlasne";
			else if (typSklepu == 1)
				grupa = grupa + "Franszyza";
				
			grupa = grupa + "PCMarket";
			grupa = grupa + "%";				

			String sql = "select * from Konfig where ParGrupa like :dParGrupa order by ParGrupa, ParNazwa";					
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dParGrupa", grupa));			
			db = locDb.getSingleResource();
			// db nie jest zwalniane - iterator potrzebuje dostępu do bazy
			return TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, true);
		} 
		catch (SqlDbOutOfResourcesException e1)
		{
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	
	/**
	 * Lists the `.txt` files (suffix matched in any case) in the export folder whose receiver
	 * number, read from the file, equals this shop's number. A missing folder is logged and yields
	 * an empty iterator; a file that cannot be opened is logged and skipped.
	 */
	public UdrClosableIterator odczytajPlikiEdi()
	{
		File destFolder = new File(locKatalogEksportuEdi);
		if (!destFolder.exists())
		{
           locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
		   return UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<UdrStruct>());
		}

		File[] ediFiles = destFolder.listFiles(new FileFilter() 
            {
                @Override
                public boolean accept(File pathname) 
                {
                	if (pathname.getName().toLowerCase().endsWith(".txt"))
                		return true;
                	else
                		return false;
                }
            });

        ArrayList<String> filteredFiles = new ArrayList<String>();
        // `File.listFiles` returns null when the folder cannot be listed, which leaves the list
        // empty.
        if (ediFiles != null)
			for (int i=0; i < ediFiles.length; i++)
			{
				try
				{
					int rcvNr = TPcmReplCommWorker.ediOdczytajNrOdbiorcy(locKatalogEksportuEdi + ediFiles[i].getName());
					if (rcvNr == locSklep.getNrSklepu())
					   filteredFiles.add(ediFiles[i].getName());
				} catch (FileNotFoundException e)
				{
					locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
				}
			}
		
		UdrClosableIterator result = UdrFactory.fileList2ClosableIterator(locKatalogEksportuEdi, filteredFiles);
		return result; 
	}

	/**
	 * Deletes the named files from the export folder. A missing folder is logged and nothing is
	 * deleted.
	 */
	public void usunPlikiEdi(UdrStruct udr) throws Exception
	{
		try
		{
			File destFolder = new File(locKatalogEksportuEdi);
			if (!destFolder.exists())
			{
	           locLog.logEvent(Level.SEVERE, getLogPrefix() + "Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
			   return;
			}

			UdrTable fileTb = udr.getFieldTableValue("FileNames");
			
			for (int i=0; i<fileTb.getCount(); i++)
			{
				String fileName = (String)fileTb.getValue(i);
				String fullName = locKatalogEksportuEdi + fileName;
				
				File delFile = new File(fullName);
				// A name whose canonical path falls outside the export folder, for example
				// "../x.txt", is logged and skipped.
				if (!czyPlikWKatalogu(destFolder, delFile))
				{
					locLog.logEvent(Level.SEVERE, getLogPrefix() + "Nieprawidłowa nazwa pliku EDI: " + fileName);
					continue;
				}
				delFile.delete();
			}
		}
		catch(UdrException ex)
		{
			throw ex;
		}
	}

	
	
	/**
	 * Writes one received part of an EDI file into the import folder; both folders must exist or
	 * an exception is thrown. Once the helper reports the file finished and its receiver number is
	 * positive, the file is moved into the export folder under the same name. The helper's struct
	 * is returned unchanged.
	 */
	public UdrStruct zapiszPlikEdiZeSklepu(UdrStruct part) throws Exception
	{
		if (new File(locKatalogEksportuEdi).exists() == false)
		{
	        throw new Exception("Katalog eksportu EDI jest nieprawidłowy: " + locKatalogEksportuEdi);
		}
		
		if (new File(locKatalogImportuEdi).exists() == false)
		{
	        throw new Exception("Katalog importu EDI jest nieprawidłowy: " + locKatalogImportuEdi);
		}
		
		File f1 = null;
		UdrStruct res = UdrFactory.iteratorPart2File(locKatalogImportuEdi, part);
		if (res.hasField("Finished"))
		{
			String completeFileName = "";
			if (res.getFieldBooleanValue("Finished"))
			{
				// przenosi plik do katalogu eksportu celem wysyłki
				try
				{
					completeFileName = res.getFieldStringValue("DestFileName");
	            	int rcvNr = TPcmReplCommWorker.ediOdczytajNrOdbiorcy(completeFileName);
	    		    if (rcvNr > 0)
	    		    {
						f1 = new File(completeFileName);
						// The result of `renameTo` is not checked here.
						f1.renameTo(new File(locKatalogEksportuEdi+f1.getName()));			    		    	
	    		    }
				} catch (FileNotFoundException e1)
				{
					// brak pliku - nie ma czego przenosić
				}
			}
		}
		
		return res;
	}
	
	
	/**
	 * Compares canonical paths, so ".." and links are resolved first. The separator is appended so
	 * that "/edi/out" does not match "/edi/outer/a.txt".
	 */
	private static boolean czyPlikWKatalogu(File katalog, File plik) throws IOException
	{
		String base = katalog.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return plik.getCanonicalPath().startsWith(base);
	}

	private String getDbTypeDesc()
	{
		return "KK1Db";
	}

	/**
	 * Clearing the field lets a later `connect` open a new pool, because `connect` returns at once
	 * while one exists.
	 */
	public void disconnect()
	{
		if (locDb != null)
		{
			locDb.close();
			locDb = null;
		}
	}

	public int getNrSklepu()
	{
		if (locSklep == null)
			return -1;
		else
		  return locSklep.getNrSklepu();
	}

	public int getSklepId()
	{
		if (locSklep == null)
	  		return -1;
		else
		  return locSklep.getSklepId();
	}

	public int getRolaSklepu()
	{
		if (locSklep == null)
	  		return -1;
		else
	   	  return locSklep.getRola();
	}
	
	/**
	 * Finds the shop and checks its serial number, ignoring case, then makes it the current shop.
	 * It then adds missing `SklepFlagi` rows and loads the central configuration and the EDI
	 * folders. Exceptions pass through unchanged; other throwables are wrapped with the shop
	 * number.
	 */
	public void init(int nrSklepu, String nrSeryjny) throws Exception
	{	
		Pcm72Sklep slp = null;
		
		try
		{
			slp = odczytajSklep(nrSklepu);
	
			if (slp == null)
				throw new Exception("Brak sklepu o podanym numerze: "+nrSklepu);
			
			if (slp.getNrSeryjny().equalsIgnoreCase(nrSeryjny) == false)
				throw new Exception("Nieprawidłowy numer seryjny sklepu, szukany numer: "+nrSeryjny);
		
			// This must come before the `SklepFlagi` fill, because `getSklepId` reads `locSklep`
			// and returns -1 while it is null.
			locSklep = slp;
			
			// dla sklepu musi istnieć rekord w SklepFlagi dla każdego towaru z CKU
			uzupelnijSklepFlagiDlaSklepu(getSklepId());
			locKonfigCentr = new Pcm72KonfigCentrala();
			locKonfigCentr.wczytaj(locDb.getSingleResource(), locLog, true, getLogPrefix());	
			wczytajKonfiguracjePlikowEDI();
		}
		catch (Exception e1)
		{
			throw e1;
		}
		catch (Throwable t1)
		{
			throw new Exception("Błąd podczas odczytu sklepu o numerze: "+nrSklepu, t1);
		}
	}

	/**
	 * Reads both EDI folders from one configuration group and appends the platform separator when
	 * missing, so file names can be concatenated directly.
	 */
	private void wczytajKonfiguracjePlikowEDI() throws Exception
	{
	   String grupa = "PcmReplFTPParamSklepEx";
	   Pcm72Konfig ediInDir = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, "DirInEDI", true);		   
	   Pcm72Konfig ediOutDir = Pcm72Konfig.wczytaj(locDb.getSingleResource(), grupa, "DirOutEDI", true);
	   

	   locKatalogEksportuEdi = ediOutDir.getParWartosc();
	   if (!locKatalogEksportuEdi.endsWith(System.getProperty("file.separator")))
	   	locKatalogEksportuEdi = locKatalogEksportuEdi + System.getProperty("file.separator");
	
	   locKatalogImportuEdi = ediInDir.getParWartosc();
	   if (!locKatalogImportuEdi.endsWith(System.getProperty("file.separator")))
	   	locKatalogImportuEdi = locKatalogImportuEdi + System.getProperty("file.separator");
	}

	public boolean isIstniejeZmianaTylkoCen() 
	{
		return istniejeZmianaTylkoCen;
	}

	
	/**
	 * Detects the price-only column by looking for "zmianatylkocen" in the lowercase column list
	 * of `SklepFlagi`. Any failure is only logged and leaves the flag false.
	 */
	private void sprawdzWersjeBazy() 
	{
		ISqlDbResource db = null;
		try
		{				
			db = locDb.getSingleResource();
			if (TSqlDbNamedFactory.readColumnListForTable(db, "SklepFlagi", false).contains("zmianatylkocen") )
				istniejeZmianaTylkoCen = true;
		}
		catch(Throwable t)
		{
			locLog.logEvent(Level.SEVERE, getLogPrefix()+"Błąd podczas ustalania wersji bazy Pcm", t);				
		}
		finally
		{
			if (db != null)
				db.release();
		}
	}
	

	/**
	 * Does nothing when already connected. Otherwise it reads the connection settings, loads the
	 * JDBC driver class by name, opens the pool, checks the schema for the price-only column and
	 * loads the code replication settings. Missing settings, a missing driver class and a native
	 * link error each raise an `Exception`.
	 */
	public void connect() throws Exception
	{
		if (locDb != null)
			return;

		TSqlJdbcConfigFactory.DbJdbcParams connParams = TSqlJdbcConfigFactory.getDbJdbcParams(locParams);
		if (connParams.isEmpty())
		{
			throw new Exception("Brak parametrów połączenia");
		}
		
		try
		{
			String driverStr = connParams.drivers;
			locLog.logEvent(Level.INFO, getLogPrefix()+"Próba połączenia z bazą danych: "+connParams.connectString+", "+connParams.userName);
	        Class.forName(driverStr);
            locDb = TSqlDbFactory.createDb(
            		TPcm72Connection.getConnection(
   					connParams.connectString,
   					connParams.userName,
   					connParams.serialNo,
   					"JPcmRepl serwer"),
   					connParams.maxCursors, getDbTypeDesc(), 2, locLog);
			
			locLog.logEvent(Level.INFO, getLogPrefix() + "Połączenie z bazą OK");
			locDb.setLogPrefix(getLogPrefix());


			// This must run before any product SQL is built, because `istniejeZmianaTylkoCen`
			// picks the columns used there.
			sprawdzWersjeBazy();
		}
		catch (ClassNotFoundException e)
		{
       		throw new Exception("[TKK1Db:<connect>]" + getDbTypeDesc() + " Błąd podczas łączenia z bazą KK1: "+e.getMessage(), e);
		}
		catch (UnsatisfiedLinkError e)
		{
       		throw new Exception("[TKK1Db:<connect>]" + getDbTypeDesc() + " Błąd podczas łączenia z bazą KK1: "+e.getMessage(), e);
		}

		wczytajKonfiguracje();
	}
	
	/**
	 * Reads the code replication settings. An empty value keeps the field's default. A failure,
	 * including a value that is not a number, prints a stack trace and stops reading, so later
	 * settings keep their defaults.
	 */
	private void wczytajKonfiguracje()
	{
		ISqlDbResource db = null;
		try
		{
			db = locDb.getSingleResource();
			String tmpStr = "";
			tmpStr = Pcm72Konfig.getParamWartosc(db, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparReplikacjaKodowKrotkich);
			if (tmpStr.length() > 0)
				locReplikacjaKodowKrotkich = Integer.parseInt(tmpStr);

			tmpStr = Pcm72Konfig.getParamWartosc(db, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparMinKodKrotkiDoWazonego);
			if (tmpStr.length() > 0)
				locMinReplKodKrotki = Integer.parseInt(tmpStr);
			
			tmpStr = Pcm72Konfig.getParamWartosc(db, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparMaxKodKrotkiDoWazonego);
			if (tmpStr.length() > 0)
				locMaxReplKodKrotki = Integer.parseInt(tmpStr);

			tmpStr = Pcm72Konfig.getParamWartosc(db, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparReplikacjaKodowWazonych);
			if (tmpStr.length() > 0)
				locReplikacjaWazonych = tmpStr.equalsIgnoreCase("1") ? true : false;
	
			tmpStr = Pcm72Konfig.getParamWartosc(db, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparReplikacjaKodowWlasnychEAN8);
			if (tmpStr.length() > 0)
				locReplikacjaWlasnychEAN8 = tmpStr.equalsIgnoreCase("1") ? true : false;
			
			tmpStr = Pcm72Konfig.getParamWartosc(db, Pcm72Konfig.TPCMParametrKonfiguracji.pcmparReplikacjaKodowWlasnychEAN13);
			if (tmpStr.length() > 0)
				locReplikacjaWlasnychEAN13 = tmpStr.equalsIgnoreCase("1") ? true : false;
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.release();
		}
	}

	
	/**
	 * Clears and reloads the warehouse list from all central warehouses; the resource is released
	 * even if reading fails.
	 */
	private void wczytajMagazyny() throws Exception 
	{
        if (magazyny == null)
			magazyny = new ArrayList<Pcm72Magazyn>();
		
	    magazyny.clear();

	    ISqlDbResource db = locDb.getSingleResource();
	    try 
	    {
	       UdrClosableIterator it = TPcmMagazyn.readAllMagazyn(db, true);
	       while ( it.next() )
	       {
	          Pcm72Magazyn mag = new Pcm72Magazyn(it.getCurrentValue()); 
	          magazyny.add(mag);
	       } 
	       it.close();
	    } 
	    finally 
	    {
	       db.release();
	    }
	} 
	
	public void setLogPrefix(String prefix)
	{
		locLogPrefix = prefix;
	}
	
	private String getLogPrefix()
	{
		return locLogPrefix;
	}
	
	/**
	 * Only stores the configuration and log; nothing connects until `connect` is called.
	 */
	public TKK1Db(ISIngleSectionConfigParams locParams, IEventJournal locLog)
	{
		this.locLog = locLog;
		this.locParams = locParams;
	}
	
	/**
	 * wymuskiwanie kodów w celu ustalenia czy w ogóle zostaną zapisane do replikacji 
	 */
	private class TTowMultisetConverter extends TMultisetRowConverter
	{
		
		/**
		 * Captured in `convertColumnMap` and used in `convertRow` to find the `Kod` column, so the
		 * column map must be converted before any row.
		 */
		private UdrRowConverter.UdrColumnMap      locOutMap= null;

		public TTowMultisetConverter() 
		{
		}
		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map)
		{
			 locOutMap= super.convertColumnMap(map);
			 return locOutMap;
		 }
		

		/**
		 * Keeps every product row but blanks its main code when `czyReplikowacTenKod` rejects it.
		 */
		@Override
	    public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row)
	    	              throws UdrException
	    { 
			Object[] out = super.convertRow(map, row);
	        
			String kod = (String)out[locOutMap.get("Kod").getColumnNumber()];
			if (czyReplikowacTenKod(kod) == false)
			{
				out[locOutMap.get("Kod").getColumnNumber()] = "";
			}
			
			return out;	        
	    }
		
		
		/**
		 * Decides whether a main code goes to the shop. After trimming, an empty code is rejected.
		 * Codes of up to six characters follow the short-code mode, codes containing "?" follow
		 * `locReplikacjaWazonych`, and eight-digit codes starting "20" follow the EAN-8 flag.
		 * Other codes are kept.
		 */
		boolean czyReplikowacTenKod(String kod)
		{
			int kodInt = -1;
			boolean isInt = false;
			String tmpKod = kod.trim();
			int len = 0;
			len = tmpKod.length();
			
			if (len < 1)
				return false;
			
			// A code that does not parse as an `int`, for example one with letters, leaves `isInt`
			// false and `kodInt` at -1.
			try 
			{
				kodInt = Integer.parseInt(tmpKod); //it is an int
				isInt = true;
			} 
			catch (Throwable ex) 
			{
				
			}
			
			if (len <= 6)
			{
				switch (locReplikacjaKodowKrotkich)
				{
				case PCMPAR_WARTOSC_ReplKrotkichNie:
					return false;

				case PCMPAR_WARTOSC_ReplKrotkichWszystkie:
					return true;
					
				case PCMPAR_WARTOSC_ReplKrotkichZakres:
					// A negative `kodInt` also covers non-numeric codes. Example with range 100 to
					// 500: "0250" parses to 250 and is kept, "12A" gives -1 and is rejected.
					return kodInt < 0 || kodInt < locMinReplKodKrotki || kodInt > locMaxReplKodKrotki ? false : true;
					
				default:
					return false;
				}
			}
			
			int atPos = tmpKod.indexOf("?");
			if (atPos >= 0)
				return locReplikacjaWazonych;
			
			if (len == 13 && tmpKod.charAt(0) == '2' && tmpKod.charAt(1) == '0' && isInt)
				return locReplikacjaWlasnychEAN13;

			// Example: "20123456" is eight digits starting "20", so the EAN-8 setting decides.
			if (len == 8 && tmpKod.charAt(0) == '2' && tmpKod.charAt(1) == '0' && isInt)
				return locReplikacjaWlasnychEAN8;
			
			// pozostałe kody są replikowane
			return true;
		}
	}	

	/**
	 * konwerter wpisów harmonogramu pomijający wpisy nieprzeznaczone dla sklepu
	 */
	private class THarmWpisMultisetConverter extends TMultisetRowConverter
	{
		
		private UdrRowConverter.UdrColumnMap      locOutMap= null;
		private int locSklepId = -1;
		private ISqlDbResource locDbRes = null;
		private int harmCenyColNum = -1;
		
		/**
		 * Keeps the shop id that each entry's `Sklepy` paths are compared against.
		 */
		public THarmWpisMultisetConverter(int sklepIdIn, ISqlDbResource db)
		{
			locSklepId = sklepIdIn;
			locDbRes = db;
		}
		
		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map)
		{
			 locOutMap= super.convertColumnMap(map);
			 return locOutMap;
		 }
		

		/**
		 * Returns null instead of the row when `Opcje`, upper-cased, has no "N", or when none of
		 * the attached `Sklepy` paths lists this shop's id.
		 */
		@Override
	    public Object[] convertRow(UdrRowConverter.UdrColumnMap map, Object[] row)
	    	              throws UdrException
	    { 
			Object[] out = super.convertRow(map, row);
	        
			String opcje = "";
			if (out[locOutMap.get("Opcje").getColumnNumber()]	!= null)
			{
				opcje = out[locOutMap.get("Opcje").getColumnNumber()].toString().toUpperCase();
			}
			
			if (opcje.contains("N") == false)
				return null;

			UdrTable sklepy = (UdrTable)out[locOutMap.get("Sklepy").getColumnNumber()];
			for (int i=0; i<sklepy.getCount(); i++)
			{
				String sklepyStr = ((UdrStruct)sklepy.getValue(i)).getFieldStringValue("Sciezka");
				// Each `Sciezka` is split on ";", and empty parts are skipped. Example: "3;12;"
				// with shop id 12 matches on its second part.
				String tabStrings[] = sklepyStr.split("[;]");
				for (int t=0; t<tabStrings.length; t++)
				{
					if (tabStrings[t].trim().length() > 0 &&  Integer.parseInt(tabStrings[t]) == locSklepId)
					{
						return out;
					}					
				}
			}
			
			return null;	        
	    }
		
	}	
	
}
