/*
 * Maps one row of the KontoLoj table onto a SqlDbTable record and groups the static reads and
 * writes for it. The row holds a loyalty account: customer, type, active flag, name, opening and
 * current balance, two change timestamps and a central id. Instances are built from a UdrStruct
 * row, edited through typed accessors, then written by update or store, which clear the change
 * flag after a successful write. Static helpers look accounts up by id, central id, card code or
 * customer, and adjust the balance. readUpdateInKontoLoj builds a nested export iterator:
 * customers changed since a date, each carrying its accounts with their cards, registration
 * numbers and linked accounts, merged by multiset converters.
 */
package pl.com.galnolix.pcm72db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.TUdrStructResultSetRow;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72KontoLoj extends SqlDbTable implements Cloneable
{

	/**
	 * Cached result of sprawdzWersjeBazy. It stays false until that method has run and found the
	 * KontoLoj table, and it is one plain static shared by every instance.
	 */
	private static boolean locIsExistsTable = false;

	public static boolean isExistsTable()
	{
		return locIsExistsTable;
	}

	/**
	 * Stores in locIsExistsTable whether KontoLoj exists. When doRelease is true, the resource is
	 * released in finally, even if the check throws.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource aSqlResource, boolean doRelease)
	{
		try
		{
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("KontoLoj", aSqlResource, false);
		} finally
		{
			if (doRelease)
				aSqlResource.release();
		}
	}

	/**
	 * Only forwards to PCM72Wersja with the same arguments, so release handling is whatever that
	 * method does.
	 */
	public static boolean czyJestObslugaKontLoj(ISqlDbResource aSqlResource, boolean doRelease) throws Exception
	{
		return PCM72Wersja.czyJestObslugaKontLoj(aSqlResource, doRelease);
	}

	/**
	 * Key column list, passed as the key fields to prepareUpdateSql and as the id list to the
	 * insert builders and prepareIdentityInsert.
	 */
	private String[] idFlds = new String[]
	{ "KontoId" };
	/**
	 * Handed to the SQL builders as their separate field list. store widens it to Zmiana and
	 * ZmianaStanu when the balance has changed.
	 */
	private String[] getdateFlds = new String[]
	{ "Zmiana" };
	/**
	 * Table name used by update and store when they build SQL.
	 */
	private String tblName = "KontoLoj";

	/**
	 * Starts from an empty TBasicUdrStruct, so the ten columns are registered from a record that
	 * holds no values.
	 */
	public Pcm72KontoLoj()
	{
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Wraps a row from the static readers. Each of them selects every KontoLoj column (select * or
	 * KL.*), so all columns mapped in updateStructure are present.
	 */
	public Pcm72KontoLoj(UdrStruct aRecord)
	{
		updateStructure(aRecord);
	}

	/**
	 * The accessors read and write elements by column name. getTypKonta and getAktywne unbox to
	 * int, so a null stored in those columns throws NullPointerException, while the Integer
	 * getters pass null through.
	 */
	public void setKontoId(Integer aValue)
	{
		setInteger("KontoId", aValue);
	}

	public Integer getKontoId()
	{
		return getInteger("KontoId");
	}

	public void setKontrId(Integer aValue)
	{
		setInteger("KontrId", aValue);
	}

	public Integer getKontrId()
	{
		return getInteger("KontrId");
	}

	public void setTypKonta(int aValue)
	{
		setInteger("TypKonta", aValue);
	}

	public int getTypKonta()
	{
		return getInteger("TypKonta");
	}

	public void setAktywne(int aValue)
	{
		setInteger("Aktywne", aValue);
	}

	public int getAktywne()
	{
		return getInteger("Aktywne");
	}

	public void setNazwa(String aValue)
	{
		setString("Nazwa", aValue);
	}

	public String getNazwa()
	{
		return getString("Nazwa");
	}

	public void setStanPocz(INumber aValue)
	{
		setDecimal("StanPocz", aValue);
	}

	public INumber getStanPocz()
	{
		return getDecimal("StanPocz");
	}

	public void setStan(INumber aValue)
	{
		setDecimal("Stan", aValue);
	}

	public INumber getStan()
	{
		return getDecimal("Stan");
	}

	public void setZmianaStanu(IDateTime aValue)
	{
		setDateTime("ZmianaStanu", aValue);
	}

	public IDateTime getZmianaStanu()
	{
		return getDateTime("ZmianaStanu");
	}

	public void setZmiana(IDateTime aValue)
	{
		setDateTime("Zmiana", aValue);
	}

	public IDateTime getZmiana()
	{
		return getDateTime("Zmiana");
	}

	public void setCentrKontoId(Integer aValue)
	{
		setInteger("CentrKontoId", aValue);
	}

	public Integer getCentrKontoId()
	{
		return getInteger("CentrKontoId");
	}

	/**
	 * Replaces elements with a fresh map and registers the ten KontoLoj columns with their types,
	 * taking values from aRecord. These column names must match the ones used by the accessors and
	 * by the SQL built in update and store.
	 */
	private void updateStructure(UdrStruct aRecord)
	{
		elements = new HashMap<String, TableElement>();

		putInteger("KontoId", aRecord);
		putInteger("KontrId", aRecord);
		putInteger("TypKonta", aRecord);
		putInteger("Aktywne", aRecord);
		putString("Nazwa", aRecord);
		putDecimal("StanPocz", aRecord);
		putDecimal("Stan", aRecord);
		putDateTime("ZmianaStanu", aRecord);
		putDateTime("Zmiana", aRecord);
		putInteger("CentrKontoId", aRecord);

		// Marks the record as changed right after loading. update and store clear the flag once
		// their write succeeds.
		super.setChangeFlag();
	}

	/**
	 * Sprawdza, czy od danej daty zmieniły się konta lojalnościowe, ich stany lub ich kontrahenci.
	 * 
	 * @param aDateFromKonto
	 *            data, od której szukane są zmiany
	 * @param wgIndefKontrahenta
	 *            gdy true, sprawdzane jest tylko istnienie dowolnego konta
	 * @param aSqlResource
	 * @param doRelease
	 * @return true, gdy znaleziono co najmniej jedno konto
	 * @throws ESqlDbException
	 */
	public static boolean updateInKontoLojalnosciowe(IDateTime aDateFromKonto, boolean wgIndefKontrahenta, ISqlDbResource aSqlResource, boolean doRelease) throws ESqlDbException
	{
		boolean locExist = false;

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		String selectKontrId = " select kontoId from KontoLoj join Kontrahent ON (KontoLoj.KontrId = Kontrahent.KontrId) ";
		// With wgIndefKontrahenta true, no date filter is added, so any account joined to an
		// existing customer makes the result true.
		if (!wgIndefKontrahenta)
		{
			selectKontrId += " WHERE KontoLoj.zmiana>=:dZmiana OR KontoLoj.zmianaStanu >=:dZmianaStanu OR Kontrahent.Zmiana >=:dZmianaKontrahenta ";

			// The same date bound is sent under three names, one for each placeholder in the WHERE
			// clause.
			params.add(TSqlDbNamedFactory.createParam("dZmiana", aDateFromKonto));
			params.add(TSqlDbNamedFactory.createParam("dZmianaStanu", aDateFromKonto));
			params.add(TSqlDbNamedFactory.createParam("dZmianaKontrahenta", aDateFromKonto));
		}
		// Only existence matters, so the query is limited to one row. readStructOrNullWithRowConv
		// gives null when nothing matches, which maps to false.
		selectKontrId = TSqlDbNamedFactory.limitSql(aSqlResource, 1, selectKontrId);
		UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(aSqlResource, selectKontrId, params, null, doRelease);
		if (res != null)
			locExist = true;

		return locExist;

	}

	/**
	 * Wczytuje iterator po kontrahentach ze zmienionymi kontami lojalnościowymi, z kontami, ich kartami, kontami
	 * powiązanymi (matki, dzieci) i numerami rejestracyjnymi kart.
	 * 
	 * @param locDateTime
	 *            data, od której szukane są zmiany
	 * @param locIdZamianaKarty
	 *            ostatni przetworzony KontrId
	 * @param wgIndefKontrahenta
	 * @param aSqlResource
	 * @param localIdFactory
	 * @param doRelease
	 * @return iterator po kontrahentach
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator readUpdateInKontoLoj(IDateTime locDateTime, int locIdZamianaKarty, boolean wgIndefKontrahenta, ISqlDbResource aSqlResource, IUdrIdFactory localIdFactory,
			boolean doRelease) throws ESqlDbException
	{
		// Sybase gets its own query text, with top N and IN subqueries. Every other engine goes
		// through readUpdateInKontoLojInne, which uses limitSql and EXISTS.
		if (aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE)
			return readUpdateInKontoLojSybase(locDateTime, locIdZamianaKarty, wgIndefKontrahenta, aSqlResource, localIdFactory, doRelease);

		return readUpdateInKontoLojInne(locDateTime, locIdZamianaKarty, wgIndefKontrahenta, aSqlResource, localIdFactory, doRelease);
	}

	/**
	 * Reads packets of at most 500 customers whose KontrId is above locIdZamianaKarty, in
	 * ascending order. Passing the last KontrId of one packet fetches the next: with a bound of
	 * 1200, customers from 1201 upward are read, at most 500 of them.
	 */
	private static UdrClosableIterator readUpdateInKontoLojSybase(IDateTime locDateTime, int locIdZamianaKarty, boolean wgIndefKontrahenta, ISqlDbResource aSqlResource, IUdrIdFactory localIdFactory,
			boolean doRelease) throws ESqlDbException
	{
		final int packetSize = 500;
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		String where = "";
		// Customer filter: KontrId is above the bound, and either the customer row or any of its
		// accounts (Zmiana or ZmianaStanu) changed on or after the date. The same text feeds every
		// query below, so they all see one customer set.
		String selectKontrId = " where k.KontrId>:dLastKontrId and "
				+ "(k.Zmiana >= :dZmianaKontrahenta or exists (select 1 from KontoLoj kl where kl.KontrId=k.KontrId and (kl.zmiana >= :dZmiana or kl.ZmianaStanu >= :dZmianaStanu)))";
		params.add(TSqlDbNamedFactory.createParam("dZmiana", locDateTime));
		params.add(TSqlDbNamedFactory.createParam("dZmianaStanu", locDateTime));
		params.add(TSqlDbNamedFactory.createParam("dZmianaKontrahenta", locDateTime));
		params.add(TSqlDbNamedFactory.createParam("dLastKontrId", locIdZamianaKarty));
		params.add(TSqlDbNamedFactory.createParam("dLastKontrId", locIdZamianaKarty));

		// Bound for the NrRej.WyborKart condition in the registration-number query. The shared
		// params list carries it to every query.
		params.add(TSqlDbNamedFactory.createParam("dWyborKart", 1));

		// Subquery that selects the customer packet. It is embedded as an IN list in each detail
		// query, so every detail query covers the same customers.
		String kontrahenciSql = "select top " + Integer.toString(packetSize) + " KontrId from Kontrahent k " + selectKontrId + " order by k.KontrId";
		if ((aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) || (aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL))
		{
			kontrahenciSql = "select KontrId from Kontrahent k " + selectKontrId + " order by k.KontrId  limit " + Integer.toString(packetSize);
		}

		// Registration numbers tied to cards. NrRej is joined to NrRejKarta on customer and number
		// format, then to the card and its account, and the card's KontoId is added so the rows
		// can be matched to accounts.
		String nowaSelectKontrId = "select NrRejKarta.*, NrRej.NrWpisany, KartaLoj.KontoId from NrRej ";
		nowaSelectKontrId += "  join NrRejKarta on (NrRej.KontrId = NrRejKarta.KontrId and NrRej.NrFormat = NrRejKarta.NrFormat)";
		nowaSelectKontrId += "  join KartaLoj on (NrRejKarta.KartaId = KartaLoj.KartaId) ";
		nowaSelectKontrId += "  join KontoLoj on (KartaLoj.KontoId = KontoLoj.KontoId) ";
		nowaSelectKontrId += "  where NrRej.WyborKart = :dWyborKart and KontoLoj.KontrId in (" + kontrahenciSql + ")";
		// Sorted by KontrId then KontoId, like every detail query here. That matches the key
		// fields set on the account converter, so the rows of one account arrive together.
		UdrClosableIterator nrRejKartExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, nowaSelectKontrId + "  order by KontoLoj.KontrId, KontoLoj.KontoId", params,
				new Pcm72NrRejKarta.TLocNrRejKontrahentKartaConverter(), doRelease);

		// Cards of each account, with the account's KontrId added. KartaRowConverterPos renames
		// the columns.
		StringBuilder kartyKontoStrbud = new StringBuilder();
		kartyKontoStrbud.append(" SELECT KartaLoj.*, KontoLoj.KontrId ");
		kartyKontoStrbud.append(" FROM KontoLoj JOIN KartaLoj ON (KartaLoj.KontoId = KontoLoj.KontoId) ");
		kartyKontoStrbud.append(" where KontoLoj.KontrId in (" + kontrahenciSql + ")");
		kartyKontoStrbud.append(" ORDER BY  KontoLoj.KontrId, KontoLoj.KontoId ");

		UdrClosableIterator kartyKontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, kartyKontoStrbud.toString(), params, new KartaRowConverterPos(), false);

		// Mother links: PowKontLoj rows with RodzajPow 0 whose NoweKontoId is the account.
		StringBuilder matkiKontoStrbud = new StringBuilder();
		matkiKontoStrbud.append(" SELECT KontoLoj.KontrId,KontoLoj.KontoId,PowKontLoj.NoweKontoId,PowKontLoj.StareKontoId");
		matkiKontoStrbud.append(" FROM KontoLoj join PowKontLoj on(PowKontLoj.NoweKontoId=KontoLoj.KontoId)");
		matkiKontoStrbud.append(" WHERE PowKontLoj.RodzajPow=0");
		matkiKontoStrbud.append(" and KontoLoj.KontrId in (" + kontrahenciSql + ")");
		matkiKontoStrbud.append(" ORDER BY  KontoLoj.KontrId, KontoLoj.KontoId");

		UdrClosableIterator matkiKontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, matkiKontoStrbud.toString(), params, new KontoMatkaConvertePos(), false);

		// Child links have the same shape but join on StareKontoId, so here the account is the old
		// side of the link.
		StringBuilder dzieciKontoStrbud = new StringBuilder();
		dzieciKontoStrbud.append(" SELECT KontoLoj.KontrId,KontoLoj.KontoId,PowKontLoj.NoweKontoId,PowKontLoj.StareKontoId ");
		dzieciKontoStrbud.append(" FROM KontoLoj join PowKontLoj on(PowKontLoj.StareKontoId=KontoLoj.KontoId) ");
		dzieciKontoStrbud.append(" WHERE PowKontLoj.RodzajPow=0 ");
		dzieciKontoStrbud.append(" and KontoLoj.KontrId in (" + kontrahenciSql + ")");
		dzieciKontoStrbud.append(" ORDER BY  KontoLoj.KontrId, KontoLoj.KontoId ");

		UdrClosableIterator dzieciKontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, dzieciKontoStrbud.toString(), params, new KontoMatkaConvertePos(), false);

		// Merges the four detail streams into table columns of each KontoLoj row, keyed on KontrId
		// and KontoId. The names given to addExtIterator are the column names that convertRow
		// later reads.
		TLocMultisetKontoRowConverterPos multisetKontoConverterPos = new TLocMultisetKontoRowConverterPos(locDateTime);
		multisetKontoConverterPos.setKeyFields(new String[] { "KontrId", "KontoId" });
		multisetKontoConverterPos.addExtIterator("KartyKonta", kartyKontoExtIterator);
		multisetKontoConverterPos.addExtIterator("MatkiKonta", matkiKontoExtIterator);
		multisetKontoConverterPos.addExtIterator("DzieciKonta", dzieciKontoExtIterator);
		multisetKontoConverterPos.addExtIterator("NrRejKart", nrRejKartExtIterator);

		// Account rows for the packet, in the same key order. This iterator becomes the detail
		// stream of the customer level.
		String kontoSql = " SELECT KontoLoj.* from KontoLoj where KontoLoj.KontrId in (" + kontrahenciSql + ") ORDER BY KontoLoj.KontrId, KontoLoj.KontoId ";
		UdrClosableIterator kontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, kontoSql, params, multisetKontoConverterPos, false);
		// master
		kontrahenciSql = "select top " + Integer.toString(packetSize) + " KontrId, k.Zmiana as KontrahentZmiana from Kontrahent k " + selectKontrId + " order by k.KontrId";
		if ((aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) || (aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL))
		{
			kontrahenciSql = "select KontrId, k.Zmiana as KontrahentZmiana from Kontrahent k " + selectKontrId + " order by k.KontrId  limit " + Integer.toString(packetSize);
		}

		// Customer-level converter. The master query, rebuilt just above with k.Zmiana as
		// KontrahentZmiana, drives the outer iterator, and each customer row receives its accounts
		// as the KontrahentKonta table, keyed on KontrId.
		TLocMultisetKontrRowConverterPos tLocNrRejKontrahentConverter = new TLocMultisetKontrRowConverterPos(locDateTime);
		tLocNrRejKontrahentConverter.setKeyFields(new String[] { "KontrId" });
		tLocNrRejKontrahentConverter.addExtIterator("KontrahentKonta", kontoExtIterator);

		// Only this outer iterator is returned. The detail iterators opened above are attached to
		// the converters and are read through it.
		return TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, kontrahenciSql, params, tLocNrRejKontrahentConverter, doRelease);

	}

	/**
	 * Same nesting as the Sybase variant. Here the customer subquery is wrapped by limitSql and
	 * attached to each detail query through EXISTS, correlated by K.KontrId = KontoLoj.KontrId
	 * with the enclosing query's KontoLoj.
	 */
	private static UdrClosableIterator readUpdateInKontoLojInne(IDateTime locDateTime, int locIdZamianaKarty, boolean wgIndefKontrahenta, ISqlDbResource aSqlResource, IUdrIdFactory localIdFactory,
			boolean doRelease) throws ESqlDbException
	{
		final int packetSize = 500;
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		String where = "";
		String selectKontrId = " where k.KontrId>:dLastKontrId and "
				+ "(k.Zmiana >= :dZmianaKontrahenta or exists (select 1 from KontoLoj kl where kl.KontrId=k.KontrId and (kl.zmiana >= :dZmiana or kl.ZmianaStanu >= :dZmianaStanu)))";
		params.add(TSqlDbNamedFactory.createParam("dZmiana", locDateTime));
		params.add(TSqlDbNamedFactory.createParam("dZmianaStanu", locDateTime));
		params.add(TSqlDbNamedFactory.createParam("dZmianaKontrahenta", locDateTime));
		params.add(TSqlDbNamedFactory.createParam("dLastKontrId", locIdZamianaKarty));
		params.add(TSqlDbNamedFactory.createParam("dLastKontrId", locIdZamianaKarty));

		params.add(TSqlDbNamedFactory.createParam("dWyborKart", 1));

		// The correlation refers to the KontoLoj of the outer detail query, so this text is only
		// usable inside those queries. The master query below is rebuilt without it.
		String kontrahenciSql = TSqlDbNamedFactory.limitSql(aSqlResource, packetSize, "select KontrId from Kontrahent k " + selectKontrId + " AND K.KontrId = KontoLoj.KontrId ORDER BY k.KontrId ");

		String nowaSelectKontrId = "select NrRejKarta.*, NrRej.NrWpisany, KartaLoj.KontoId from NrRej ";
		nowaSelectKontrId += "  join NrRejKarta on (NrRej.KontrId = NrRejKarta.KontrId and NrRej.NrFormat = NrRejKarta.NrFormat)";
		nowaSelectKontrId += "  join KartaLoj on (NrRejKarta.KartaId = KartaLoj.KartaId) ";
		nowaSelectKontrId += "  join KontoLoj on (KartaLoj.KontoId = KontoLoj.KontoId) ";
		// Keeps registration-number rows whose account's customer passes the correlated change
		// filter.
		nowaSelectKontrId += "  where NrRej.WyborKart = :dWyborKart and EXISTS (" + kontrahenciSql + ")";
		UdrClosableIterator nrRejKartExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, nowaSelectKontrId + "  order by KontoLoj.KontrId, KontoLoj.KontoId", params,
				new Pcm72NrRejKarta.TLocNrRejKontrahentKartaConverter(), doRelease);

		StringBuilder kartyKontoStrbud = new StringBuilder();
		kartyKontoStrbud.append(" SELECT KartaLoj.*, KontoLoj.KontrId ");
		kartyKontoStrbud.append(" FROM KontoLoj JOIN KartaLoj ON (KartaLoj.KontoId = KontoLoj.KontoId) ");
		// Same correlated test for cards; the mother and child link queries below repeat it.
		kartyKontoStrbud.append(" where EXISTS (" + kontrahenciSql + ")");
		kartyKontoStrbud.append(" ORDER BY  KontoLoj.KontrId, KontoLoj.KontoId ");

		UdrClosableIterator kartyKontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, kartyKontoStrbud.toString(), params, new KartaRowConverterPos(), false);

		StringBuilder matkiKontoStrbud = new StringBuilder();
		matkiKontoStrbud.append(" SELECT KontoLoj.KontrId,KontoLoj.KontoId,PowKontLoj.NoweKontoId,PowKontLoj.StareKontoId");
		matkiKontoStrbud.append(" FROM KontoLoj join PowKontLoj on(PowKontLoj.NoweKontoId=KontoLoj.KontoId)");
		matkiKontoStrbud.append(" WHERE PowKontLoj.RodzajPow=0");
		matkiKontoStrbud.append(" and EXISTS (" + kontrahenciSql + ")");
		matkiKontoStrbud.append(" ORDER BY  KontoLoj.KontrId, KontoLoj.KontoId");

		UdrClosableIterator matkiKontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, matkiKontoStrbud.toString(), params, new KontoMatkaConvertePos(), false);

		StringBuilder dzieciKontoStrbud = new StringBuilder();
		dzieciKontoStrbud.append(" SELECT KontoLoj.KontrId,KontoLoj.KontoId,PowKontLoj.NoweKontoId,PowKontLoj.StareKontoId ");
		dzieciKontoStrbud.append(" FROM KontoLoj join PowKontLoj on(PowKontLoj.StareKontoId=KontoLoj.KontoId) ");
		dzieciKontoStrbud.append(" WHERE PowKontLoj.RodzajPow=0 ");
		dzieciKontoStrbud.append(" and EXISTS (" + kontrahenciSql + ")");
		dzieciKontoStrbud.append(" ORDER BY  KontoLoj.KontrId, KontoLoj.KontoId ");

		UdrClosableIterator dzieciKontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, dzieciKontoStrbud.toString(), params, new KontoMatkaConvertePos(), false);

		TLocMultisetKontoRowConverterPos multisetKontoConverterPos = new TLocMultisetKontoRowConverterPos(locDateTime);
		multisetKontoConverterPos.setKeyFields(new String[] { "KontrId", "KontoId" });
		multisetKontoConverterPos.addExtIterator("KartyKonta", kartyKontoExtIterator);
		multisetKontoConverterPos.addExtIterator("MatkiKonta", matkiKontoExtIterator);
		multisetKontoConverterPos.addExtIterator("DzieciKonta", dzieciKontoExtIterator);
		multisetKontoConverterPos.addExtIterator("NrRejKart", nrRejKartExtIterator);

		// Account rows whose customer passes the correlated check, in KontrId, KontoId order as
		// the customer converter's keys expect.
		String kontoSql = " SELECT KontoLoj.* from KontoLoj where EXISTS (" + kontrahenciSql + ") ORDER BY KontoLoj.KontrId, KontoLoj.KontoId ";
		UdrClosableIterator kontoExtIterator = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, kontoSql, params, multisetKontoConverterPos, false);
		// master
		kontrahenciSql = TSqlDbNamedFactory.limitSql(aSqlResource, packetSize, "select KontrId, k.Zmiana as KontrahentZmiana from Kontrahent k " + selectKontrId + " order by k.KontrId");

		// The uncorrelated packet query, with KontrahentZmiana and limited to 500 by limitSql,
		// drives the returned iterator.
		TLocMultisetKontrRowConverterPos tLocNrRejKontrahentConverter = new TLocMultisetKontrRowConverterPos(locDateTime);
		tLocNrRejKontrahentConverter.setKeyFields(new String[] { "KontrId" });
		tLocNrRejKontrahentConverter.addExtIterator("KontrahentKonta", kontoExtIterator);

		return TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, kontrahenciSql, params, tLocNrRejKontrahentConverter, doRelease);
	}

	/**
	 * Returns the KontoId of the account with this central id. It returns null when no row matches
	 * or when the read fails with ESqlDbException or UdrException.
	 */
	public static Integer checkByCentrId(ISqlDbResource aSqlResource, Integer centrKontoId, boolean doRelease)
	{
		Integer kontoId = null;
		try
		{

			String getRejKartaSql = "select * from KontoLoj where CentrKontoId = :dCentrKontoId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCentrKontoId", centrKontoId));

			UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(aSqlResource, getRejKartaSql, params, null, false);
			if (res != null)
				kontoId = (Integer) UdrFactory.getKeyIdAsInt(res.getFieldObjectValue("KontoId"));
		} catch (ESqlDbException e)
		{
		} catch (UdrException e)
		{
		} finally
		{
			if (doRelease)
				aSqlResource.release();
		}
		return kontoId;
	}

	/**
	 * Finds the account that owns a card code. Only the first row of the iterator is used, and the
	 * query has no ORDER BY, so when several accounts match, the engine's row order decides.
	 */
	public static Pcm72KontoLoj checkByKodKarty(ISqlDbResource aSqlResource, String kodKarty, Integer kontrId, boolean tylkoAktywne, boolean doRelease) throws Exception
	{
		Pcm72KontoLoj konto = null;
		try
		{
			String kontoSql = "select KL.* from KontoLoj KL join KartaLoj KR on (KR.KontoId=KL.KontoId) where KR.KodKarty = :dKod ";
			// Each optional condition is appended after the base WHERE with AND. A null kontrId
			// adds no customer restriction.
			if (tylkoAktywne)
				kontoSql += " and KL.Aktywne = 1";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKod", kodKarty));
			if (kontrId != null)
			{
				kontoSql += " and KL.KontrId=:dKontrId";
				params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
			}

			UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithRowConv(aSqlResource, kontoSql, params, null, false);
			if (res.next())
				konto = new Pcm72KontoLoj(res.getCurrentValue());
			res.close();
		} finally
		{
			if (doRelease)
				aSqlResource.release();
		}
		return konto;
	}

	/**
	 * Writes all mapped columns keyed by KontoId, with no existence check and an empty separate
	 * field list, unlike store. If the write throws, the change flag stays set.
	 */
	public void update(ISqlDbResource aSqlResource, boolean doRelease) throws ESqlDbException
	{
		try
		{
			ArrayList params = prepareParams(true);

			String updateSql = prepareUpdateSql(true, tblName, idFlds, new String[]
			{});

			TSqlDbNamedFactory.write(aSqlResource, updateSql, params, "", false);
			clearChangeFlag();
		} finally
		{
			if (doRelease)
				aSqlResource.release();
		}
	}

	/**
	 * With locSprawdzCzyIstniejeWBazie false, it always inserts. With true, it reads the current
	 * row by KontoId, updates when the row is found and inserts otherwise.
	 */
	public void store(boolean locSprawdzCzyIstniejeWBazie, ISqlDbResource aSqlResource, boolean doRelease) throws ESqlDbException
	{
		try
		{
			if (locSprawdzCzyIstniejeWBazie)
			{
				String identityPrefix;
				String insertSql;

				ArrayList params = prepareParams(true);
				String selectSql = "select KontoId, Stan from " + tblName + " where KontoId = :dKontoId";
				boolean procStwierdzImnint = false;

				String[] lateFlds = this.getdateFlds;

				// Defaults to zero when the row has no Stan or Stan is null, so a stored null
				// compares as 0 against the new balance.
				INumber locStanBaza = TNumbersFactory.ZERO;
				// A record without KontoId skips the lookup and goes straight to insert.
				if (this.getKontoId() != null)
				{
					UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(aSqlResource, selectSql, params, null, false);
					if (res != null)
					{
						if (!res.hasField("Stan") || res.getFieldObjectValue("Stan") == null)
							locStanBaza = TNumbersFactory.ZERO;
						else
							locStanBaza = TNumbersFactory.createNumber(res.getFieldBigDecimalValue("Stan"));
						procStwierdzImnint = true;
					}
				}
				// Example: stored Stan 120 and new Stan 150 give a non-zero compareTo, so
				// ZmianaStanu joins Zmiana in the field list. With equal balances only Zmiana is
				// listed.
				if (procStwierdzImnint)
				{
					// zmiana stanu punktów aktualizuje także datę ZmianaStanu
					if (locStanBaza.compareTo(this.getStan()) != 0)
						lateFlds = new String[]
						{ "Zmiana", "ZmianaStanu" };

					String updateSql = prepareUpdateSql(true, tblName, idFlds, lateFlds);
					TSqlDbNamedFactory.write(aSqlResource, updateSql, params, "", false);
				} else
				{
					identityPrefix = "";
					// On SQL Server, a prefix from prepareIdentityInsert is put before the insert
					// text; other engines get an empty prefix.
					if (aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						identityPrefix = prepareIdentityInsert(tblName, idFlds, true);
					insertSql = identityPrefix + prepareInsertSqlSkipIdentityFields(tblName, lateFlds, idFlds);
					// The parameters are rebuilt with prepareParams(false) for the insert,
					// replacing the list built for the update path.
					params = prepareParams(false);
					// write also runs getLastAddedIdSql. The returned id is stored only when it is
					// not -1 and the record had no KontoId, so an id set by the caller is kept:
					// KontoId null with 57 returned gives setKontoId(57).
					int newKontoId = TSqlDbNamedFactory.write(aSqlResource, insertSql, params, aSqlResource.getLastAddedIdSql(), false);
					if (newKontoId != -1 && getKontoId() == null)
						setKontoId(newKontoId);
				}
			} else
			{
				String identityPrefix = "";
				if (aSqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					identityPrefix = prepareIdentityInsert(tblName, idFlds, true);
				String insertSql = identityPrefix + prepareInsertSqlSkipIdentityFields(tblName, this.getdateFlds, idFlds);
				ArrayList params = prepareParams(false);
				int newKontoId = TSqlDbNamedFactory.write(aSqlResource, insertSql, params, aSqlResource.getLastAddedIdSql(), false);

				if (newKontoId != -1 && getKontoId() == null)
					setKontoId(newKontoId);

			}
			// Reached only when the chosen write has returned, on either branch.
			clearChangeFlag();
		}

		catch (Throwable e)
		{
			// Any Throwable, runtime errors included, is rethrown as ESqlDbException with the
			// original as its cause.
			throw new ESqlDbException(e.getMessage(), e);
		} finally
		{
			if (doRelease)
				aSqlResource.release();
		}
	}

	@Override
	public Object clone()
	{
		// The copy is a new instance built from an empty struct, whose elements map copyTo then
		// fills from this record.
		Pcm72KontoLoj var = new Pcm72KontoLoj();
		super.copyTo(var.elements);
		return var;
	}

	/**
	 * Returns null when no account has the id. ESqlDbException is rethrown as a plain Exception
	 * with its cause kept.
	 */
	public static Pcm72KontoLoj wczytajWgId(ISqlDbResource aSqlResource, int locKontoId, boolean doRelease) throws Exception
	{
		try
		{
			String kontoLojSql = "select * from KontoLoj where KontoId = :dKontoId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKontoId", locKontoId));

			UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(aSqlResource, kontoLojSql, params, null, false);
			if (res == null)
				return null;
			else
				return new Pcm72KontoLoj(res);

		} catch (ESqlDbException DbEx)
		{
			throw new Exception(DbEx.getMessage(), DbEx);

		} finally
		{
			if (doRelease)
				aSqlResource.release();
		}
	}

	/**
	 * Accounts of one customer in KontoId order, only active ones (Aktywne = 1) when asked.
	 * Returns an empty list when none match.
	 */
	public static ArrayList<Pcm72KontoLoj> wczytajKontaDlaKontrId(ISqlDbResource sqlResource, int kontrID, boolean wybieraj_tylko_aktywne, boolean doRelease) throws Exception
	{
		ArrayList<Pcm72KontoLoj> listaKonta = new ArrayList<Pcm72KontoLoj>();
		try
		{
			String kontaSql = "select * from KontoLoj where KontrId = :dKontrId order by KontoId";
			if (wybieraj_tylko_aktywne)
				kontaSql = "select * from KontoLoj where KontrId = :dKontrId and Aktywne = 1 order by KontoId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrID));

			UdrClosableIterator res = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, kontaSql, params, null, false);
			while (res.next())
			{
				Pcm72KontoLoj kontoKartaLoj = new Pcm72KontoLoj(res.getCurrentValue());
				listaKonta.add(kontoKartaLoj);

			}
			res.close();
		} catch (ESqlDbException e)
		{
			throw new Exception(e.getMessage(), e);
		} finally
		{
			if (doRelease)
				sqlResource.release();
		}
		return listaKonta;
	}

	/**
	 * Returns the stored Stan as INumber, or null when the account does not exist.
	 */
	private static INumber wczytajStanKonta(ISqlDbResource sqlResource, int kontoID, boolean doRelease) throws ESqlDbException, UdrException
	{
		try
		{
			String aktCntSql = "SELECT Stan FROM KontoLoj WHERE kontoId = :dKontoId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKontoId", kontoID));
			UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, aktCntSql, params, null, false);
			if (res == null)
				return null;
			return TNumbersFactory.createNumber(res.getFieldBigDecimalValue("Stan"));
		} finally
		{
			if (doRelease)
				sqlResource.release();
		}
	}

	/**
	 * Sets Stan to cnt and sets ZmianaStanu with the database's getdate().
	 */
	private static void updateStanKonta(ISqlDbResource sqlResource, int kontoID, INumber cnt, boolean doRelease) throws ESqlDbException
	{
		try
		{
			String addPointsSql = " UPDATE KontoLoj SET Stan=:dStan, ZmianaStanu=getdate() WHERE kontoId =:dKontoId ";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

			params.add(TSqlDbNamedFactory.createParam("dKontoId", kontoID));
			params.add(TSqlDbNamedFactory.createParam("dStan", cnt));

			TSqlDbNamedFactory.write(sqlResource, addPointsSql, params, "", false);

		} finally
		{
			if (doRelease)
				sqlResource.release();
		}
	}

	/**
	 * Reads the balance, then writes the sum in a separate statement; a missing account is
	 * skipped. Example: Stan 100 plus ptsToAdd 25 writes 125. Both inner calls get false, so the
	 * resource is released once, here.
	 */
	public static void dodajPunkty(ISqlDbResource sqlResource, int kontoID, INumber ptsToAdd, boolean doRelease) throws ESqlDbException, UdrException
	{
		try
		{
			INumber cnt = wczytajStanKonta(sqlResource, kontoID, false);
			if (cnt != null)
				updateStanKonta(sqlResource, kontoID, cnt.add(ptsToAdd), false);
		} finally
		{
			if (doRelease)
				sqlResource.release();
		}
	}

	/**
	 * Stamps Zmiana with getdate() for a single account.
	 */
	public static void updateZmiana(ISqlDbResource sqlResource, int kontoID, boolean doRelease) throws ESqlDbException
	{
		try
		{
			String updateSql = " update KontoLoj set Zmiana=getdate() where KontoId =:dKontoId ";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dKontoId", kontoID));

			TSqlDbNamedFactory.write(sqlResource, updateSql, params, "", false);
		} finally
		{
			if (doRelease)
				sqlResource.release();
		}
	}

	/**
	 * Renames card columns and the added KontrId to output names. The positions declared in
	 * convertColumnMap must match the indexes written in convertRow.
	 */
	private static class KartaRowConverterPos implements UdrRowConverter
	{
		public KartaRowConverterPos()
		{
		}

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap inMap)
		{
			UdrRowConverter.UdrColumnMap outMap = UdrFactory.createColumnMap();

			outMap.put("ExternalId", 0, UdrStruct.FieldType.STRING);
			outMap.put("CardCode", 1, UdrStruct.FieldType.STRING);
			outMap.put("CardType", 2, UdrStruct.FieldType.INTEGER);
			outMap.put("ValidFrom", 3, UdrStruct.FieldType.DATE);
			outMap.put("ValidUntil", 4, UdrStruct.FieldType.DATE);
			outMap.put("Invalidated", 5, UdrStruct.FieldType.DATE);
			outMap.put("Owner", 6, UdrStruct.FieldType.STRING);
			outMap.put("Desc1", 7, UdrStruct.FieldType.STRING);
			outMap.put("Desc2", 8, UdrStruct.FieldType.STRING);

			outMap.put("KontoId", 9, UdrStruct.FieldType.INTEGER);
			outMap.put("KontrId", 10, UdrStruct.FieldType.INTEGER);

			return outMap;
		}

		@Override
		public Object[] convertRow(UdrRowConverter.UdrColumnMap outMap, Object[] inRow) throws UdrException
		{
			Object results[] = new Object[11];
			// Example: KartaId 42 passes through number, integer and string to become "42".
			// KontoId and KontrId take the same path but stay Integer.
			results[0] = TNumbersFactory.createNumber(inRow[outMap.get("kartaid").getColumnNumber()].toString()).asInteger().toString();
			results[1] = inRow[outMap.get("kodkarty").getColumnNumber()].toString();
			results[2] = (Integer) inRow[outMap.get("typkarty").getColumnNumber()];
			results[3] = (Date) inRow[outMap.get("waznaod").getColumnNumber()];
			results[4] = (Date) inRow[outMap.get("waznado").getColumnNumber()];
			results[5] = (Date) inRow[outMap.get("uniewazniono").getColumnNumber()];
			results[6] = (String) inRow[outMap.get("Posiadacz").getColumnNumber()];
			results[7] = (String) inRow[outMap.get("Opis1").getColumnNumber()];
			results[8] = (String) inRow[outMap.get("Opis2").getColumnNumber()];

			results[9] = TNumbersFactory.createNumber(inRow[outMap.get("KontoId").getColumnNumber()].toString()).asInteger();
			results[10] = TNumbersFactory.createNumber(inRow[outMap.get("KontrId").getColumnNumber()].toString()).asInteger();

			return results;
		}
	}

	/**
	 * Customer-level converter. convertColumnMap must run before convertRow, because it stores the
	 * inner map that convertRow decodes rows with.
	 */
	private static class TLocMultisetKontrRowConverterPos extends TMultisetRowConverter
	{
		private UdrRowConverter.UdrColumnMap locInnerMap = null;
		private IDateTime locCzasMod = null;

		public TLocMultisetKontrRowConverterPos(IDateTime aCzasModyfikacji)
		{
			locCzasMod = aCzasModyfikacji;
		}

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap _outMap)
		{
			// The parent maps the source columns plus the attached detail tables; that map is kept
			// for convertRow.
			locInnerMap = super.convertColumnMap(_outMap);
			UdrRowConverter.UdrColumnMap outMap = UdrFactory.createColumnMap();

			outMap.put("KontrId", 0, UdrStruct.FieldType.INTEGER);
			outMap.put("KontrahentKonta", 1, UdrStruct.FieldType.TABLE);
			outMap.put("KontrahentZmiana", 2, UdrStruct.FieldType.DATE);
			outMap.put("ChangedOnCustomer", 3, UdrStruct.FieldType.BOOLEAN);

			return outMap;
		}

		@Override
		public Object[] convertRow(UdrRowConverter.UdrColumnMap unusedOutMap, Object[] inRow) throws UdrException
		{
			UdrStruct internalRow = new TUdrStructResultSetRow(super.convertRow(locInnerMap, inRow), locInnerMap);

			Object[] result = new Object[4];
			IDateTime dt = TDateTimeFactory.createDateTime(internalRow.getFieldDateValue("KontrahentZmiana"));
			result[0] = internalRow.getFieldIntegerValue("KontrId");
			result[1] = internalRow.getFieldTableValue("KontrahentKonta");
			result[2] = dt.getTime();
			// ChangedOnCustomer is true when the customer changed on or after the cut-off. With a
			// cut-off of 10:00, KontrahentZmiana 10:05 gives true and 09:55 gives false.
			result[3] = locCzasMod.compareTo(dt) <= 0;
			return result;
		}
	}

	/**
	 * Account-level converter that emits 17 columns. Positions 0 and 14 both carry KontoId, and
	 * positions 1 and 11 both carry KontrId.
	 */
	private static class TLocMultisetKontoRowConverterPos extends TMultisetRowConverter
	{
		private UdrRowConverter.UdrColumnMap locInnerMap = null;
		private IDateTime locCzasMod = null;

		public TLocMultisetKontoRowConverterPos(IDateTime aCzasModyfikacji)
		{
			locCzasMod = aCzasModyfikacji;
		}

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap inMap)
		{
			locInnerMap = super.convertColumnMap(inMap);
			UdrRowConverter.UdrColumnMap outMap = UdrFactory.createColumnMap();

			outMap.put("ExternalId", 0, UdrStruct.FieldType.INTEGER);
			outMap.put("ExternalKontrId", 1, UdrStruct.FieldType.INTEGER);
			outMap.put("Type", 2, UdrStruct.FieldType.INTEGER);
			outMap.put("IsActive", 3, UdrStruct.FieldType.INTEGER);
			outMap.put("Name", 4, UdrStruct.FieldType.STRING);
			outMap.put("InitialBalance", 5, UdrStruct.FieldType.BIGDECIMAL);
			outMap.put("Balance", 6, UdrStruct.FieldType.BIGDECIMAL);
			outMap.put("LastUpdateBalance", 7, UdrStruct.FieldType.DATE);
			outMap.put("LastUpdate", 8, UdrStruct.FieldType.DATE);
			outMap.put("KartyKonta", 9, UdrStruct.FieldType.TABLE);
			outMap.put("NrRejKart", 10, UdrStruct.FieldType.TABLE);
			outMap.put("KontrId", 11, UdrStruct.FieldType.INTEGER);
			outMap.put("ChangedAccountLastUpdate", 12, UdrStruct.FieldType.BOOLEAN);
			outMap.put("ChangedAccountLastUpdateBalance", 13, UdrStruct.FieldType.BOOLEAN);
			outMap.put("KontoId", 14, UdrStruct.FieldType.INTEGER);
			outMap.put("MatkiKonta", 15, UdrStruct.FieldType.TABLE);
			outMap.put("DzieciKonta", 16, UdrStruct.FieldType.TABLE);
			return outMap;
		}

		@Override
		public Object[] convertRow(UdrRowConverter.UdrColumnMap outMap, Object[] inRow) throws UdrException
		{
			// Each source row, with its merged card, link and registration tables, is first
			// decoded through the parent's inner map and then read back by name.
			UdrStruct internalRow = new TUdrStructResultSetRow(super.convertRow(locInnerMap, inRow), locInnerMap);
			Integer extId = internalRow.getFieldIntegerValue("KontrId");

			IDateTime dtZmiana = TDateTimeFactory.createDateTime(internalRow.getFieldDateValue("Zmiana"));
			IDateTime dtZmianaStanu = TDateTimeFactory.createDateTime(internalRow.getFieldDateValue("ZmianaStanu"));

			Object[] result = new Object[17];
			result[0] = internalRow.getFieldIntegerValue("KontoId");
			result[1] = extId;
			result[2] = internalRow.getFieldIntegerValue("TypKonta");
			result[3] = internalRow.getFieldIntegerValue("Aktywne");
			result[4] = internalRow.getFieldStringValue("Nazwa");
			result[5] = internalRow.getFieldBigDecimalValue("StanPocz");
			result[6] = internalRow.getFieldBigDecimalValue("Stan");
			result[7] = dtZmianaStanu.getTime();
			result[8] = dtZmiana.getTime();
			result[9] = internalRow.getFieldTableValue("KartyKonta");
			result[10] = internalRow.getFieldTableValue("NrRejKart");
			result[11] = extId;
			// Both flags use the customer level's on-or-after rule, one for Zmiana and one for
			// ZmianaStanu. An account whose balance alone changed after the cut-off gets false at
			// 12 and true at 13.
			result[12] = locCzasMod.compareTo(dtZmiana) <= 0;
			result[13] = locCzasMod.compareTo(dtZmianaStanu) <= 0;
			result[14] = internalRow.getFieldIntegerValue("KontoId");
			result[15] = internalRow.getFieldTableValue("MatkiKonta");
			result[16] = internalRow.getFieldTableValue("DzieciKonta");

			return result;
		}
	}

	/**
	 * Maps one PowKontLoj link row and serves both the mother and child queries, which select the
	 * same four columns.
	 */
	private static class KontoMatkaConvertePos implements UdrRowConverter
	{
		public KontoMatkaConvertePos()
		{
		}

		@Override
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap inMap)
		{
			UdrRowConverter.UdrColumnMap outMap = UdrFactory.createColumnMap();

			outMap.put("NoweKontoId", 0, UdrStruct.FieldType.STRING);
			outMap.put("StareKontoId", 1, UdrStruct.FieldType.STRING);
			outMap.put("KontoId", 2, UdrStruct.FieldType.INTEGER);
			outMap.put("KontrId", 3, UdrStruct.FieldType.INTEGER);

			return outMap;
		}

		@Override
		public Object[] convertRow(UdrRowConverter.UdrColumnMap outMap, Object[] inRow) throws UdrException
		{
			Object results[] = new Object[4];
			// Link ids are emitted as strings through toString, while KontoId and KontrId are
			// parsed into Integers.
			results[0] = inRow[outMap.get("NoweKontoId").getColumnNumber()].toString();
			results[1] = inRow[outMap.get("StareKontoId").getColumnNumber()].toString();
			results[2] = TNumbersFactory.createNumber(inRow[outMap.get("KontoId").getColumnNumber()].toString()).asInteger();
			results[3] = TNumbersFactory.createNumber(inRow[outMap.get("KontrId").getColumnNumber()].toString()).asInteger();
			return results;
		}
	}

}
