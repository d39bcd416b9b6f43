package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import pl.com.galnolix.pcm72db.Pcm72HarmHarm;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.TPcmLoyalty;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Reads replication data for the recipient from the database. Most readers return at most 500 rows
 * per call, keyed by an id greater than the last one already sent, so a caller pages by passing
 * the highest id it received.
 */
public class TKK1Db {

	// Tablica profili partii
	private ArrayList<Pcm72ProfilPartii> locProfilPartiiTab = null;

	private ISqlDatabase locDb = null;

	/**
	 * Reads roles changed after dZmiana with RolaId above dOstRolaId, at most 500 per call. dTyp0
	 * and dTyp1 pick role types; when both are true, or both are false, no Typ filter is added.
	 */
	public UdrStruct odczytajRole(IDateTime dZmiana, int dOstRolaId,
			boolean dTyp0, boolean dTyp1)
			throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		ISqlDbResource lDbResource = null;
		try {
			lDbResource = locDb.getSingleResource();

			sql = new StringBuffer();
			String lTyp = "";
			// Only one type flag can be set here. If only dTyp1 is true the second assignment
			// replaces the first, so the filter is " and Typ = 1".
			if (dTyp0 != true || dTyp1 != true) {
				if (dTyp0)
					lTyp = " and Typ = 0";
				if (dTyp1)
					lTyp = " and Typ = 1";
			}
			sql.append(TSqlDbNamedFactory.limitSql(lDbResource, lLimit,
					"select *  from Rola where Zmiana > :dZmiana and RolaId > :dOstId "
							+ lTyp + " order by RolaId"));

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstId", dOstRolaId));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(lDbResource, sql.toString(),
							params, null, false);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// The loop stops at lLimit even if the iterator could give more, so a page never holds
			// more rows than the flag logic below expects.
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			// CzyOstatnia is true only when the page came back short. Example: 500 matching rows
			// give a full page with false, and the next call returns 0 rows with true.
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("Role", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lDbResource != null)
				lDbResource.release();
		}
	}

	/**
	 * Reads store users for dSklepId page by page and attaches their permissions, links, resources
	 * and optionally toolbar icons as detail tables keyed by UzNSId.
	 */
	public UdrStruct odczytajUzytkownikow(IDateTime dZmiana, int dOstUzNSId,
			int dSklepId, boolean dCzyIkony) throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		String lSubUzNS;
		String lSubZasob;
		String lSqlUprawnienia;
		String lSqlPowiazanie;
		String lSqlZasobTabela1069;
		String lSqlZasobTabela2007;
		ISqlDbResource lDbResource = null;
		try {
			lDbResource = locDb.getSingleResource();

			sql = new StringBuffer();
			sql.append(TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select *  from UzNaSklep where SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));

			// This subquery repeats the master page filter and limit so that details are fetched
			// only for users on the current page. It refers to the outer alias U, so it is valid
			// only inside the queries below that alias their table as U.
			lSubUzNS = TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select UzNSId from UzNaSklep where U.UzNSId=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId");

			// Same page filter as lSubZasob's sibling, but correlated on U.Id, because Zasob rows
			// are matched by their Id rather than UzNSId.
			lSubZasob = TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select UzNSId from UzNaSklep where U.Id=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId");

			lSqlUprawnienia = "select *  from UprawnienieNaSklep U where exists ("
					+ lSubUzNS + ") order by UzNSId";

			lSqlPowiazanie = "select *  from PowiazanieUzNaSklep U where exists ("
					+ lSubUzNS + ") order by UzNSId";

			// Id zasobu zwracane jako UzNSId, aby pasowało do pola klucza
			lSqlZasobTabela1069 = "select Id as UzNSId, U.*  from Zasob U where Tabela=1069 and exists ("
					+ lSubZasob + ") order by Id";

			// Id zasobu zwracane jako UzNSId, aby pasowało do pola klucza
			lSqlZasobTabela2007 = "select Id as UzNSId, U.*  from Zasob U where Tabela=2007 and exists ("
					+ lSubZasob + ") order by Id";

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			// The same parameter list is passed to every query, so each placeholder name must mean
			// the same value in all of them.
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstId", dOstUzNSId));

			// Wczytuj do wskazanej tablicy detali tablice detali
			String[] lKeyFields = { "UzNSId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("UprawnienieNaSklep",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlUprawnienia, params, null, false));

			lMultisetConverter.addExtIterator("PowiazanieUzNaSklep",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlPowiazanie, params, null, false));

			lMultisetConverter.addExtIterator("Zasob",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlZasobTabela1069, params, null, false));

			// The icon table is added only on request, so a caller without icons receives no
			// IkonyPaskaNarz detail at all.
			if (dCzyIkony)
				lMultisetConverter.addExtIterator("IkonyPaskaNarz",
						TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
								lSqlZasobTabela2007, params, null, false));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(lDbResource, sql.toString(),
							params, lMultisetConverter, false);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("Uzytkownicy", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lDbResource != null)
				lDbResource.release();
		}
	}

	/**
	 * Reads panels belonging to users of store dSklepId that changed after dZmiana, with PanelId
	 * above dOstPanelId, 500 per call, each with its PanelParam rows as a detail table.
	 */
	public UdrStruct odczytajPanele(IDateTime dZmiana, int dOstPanelId,
			int dSklepId) throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		String lSqlPanelParam;
		ISqlDbResource lDbResource = null;
		try {
			lDbResource = locDb.getSingleResource();

			sql = new StringBuffer();
			sql.append(TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select p.*  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId"));

			// Correlated on the outer alias pp, so this text can only be used inside
			// lSqlPanelParam. It repeats the master filter and limit so that parameters match the
			// current page of panels.
			String lZapytanieNaPanele = TSqlDbNamedFactory
					.limitSql(
							lDbResource,
							lLimit,
							"select PanelId  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where pp.PanelId=p.PanelId and u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId");

			lSqlPanelParam = "select * from PanelParam pp where exists ("
					+ lZapytanieNaPanele + ") order by PanelId";

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dOstId", dOstPanelId));

			// Wczytuj do wskazanej tablicy detali tablice detali
			String[] lKeyFields = { "PanelId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("PanelParam",
					TSqlDbNamedFactory.readIteratorWithRowConv(lDbResource,
							lSqlPanelParam, params, null, false));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(lDbResource, sql.toString(),
							params, lMultisetConverter, false);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("Panel", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lDbResource != null)
				lDbResource.release();
		}
	}

	/**
	 * Builds the full list of batch profiles from the in-memory table, with no paging and no
	 * CzyOstatnia flag, so every call returns all profiles at once.
	 */
	public UdrStruct odczytajProfilePartii() throws ESqlDbException {
		try {
			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (int i = 0; i < locProfilPartiiTab.size(); i++) {
				table.addElement(locProfilPartiiTab.get(i).toUdr());
			}
			dataStr.addTableValue("ProfilePartii", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Returns an open iterator over schedule entries still valid within the last 7 days that
	 * either changed after dZmiana or have HarmId above dOstHarmId. The caller must close it.
	 */
	public UdrClosableIterator odczytajKolejnyHarmWpis(IDateTime dZmiana,
			int dOstHarmId, int dSklepId) throws ESqlDbException {
		StringBuffer sql;
		String SqlZasoby;
		ArrayList params;
		try {
			IDateTime dWaznyDo = TDateTimeFactory.createDateTime();
			// Cutoff is now minus 7 days. Example: a call made on the 10th skips entries whose
			// WaznyDo is on or before the 3rd at the same time of day.
			dWaznyDo.subtractDays(7);

			sql = new StringBuffer();
			sql.append("select HarmWpis.*");
			// The ZnaczenieHarm column is added only when the HarmHarm table exists, so rows may
			// or may not carry it depending on the database.
			if (Pcm72HarmHarm.isExistsTable()) {
				sql.append(", (select Znaczenie from HarmHarm where HarmHarm.HarmId = HarmWpis.HarmId) as ZnaczenieHarm");
			}
			sql.append("  from HarmWpis");
			sql.append(" where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId");

			// Resource rows are renamed to HarmId so the converter can attach them to entries by
			// the key field set below.
			SqlZasoby = "select Id as HarmId, Sciezka from Zasob where Tabela = "
					+ Integer.toString(1021)
					+ " and Typ like 'Sklepy%' order by Id";

			// Parametry zapytań
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dOstHarmId));
			params.add(TSqlDbNamedFactory.createParam("dWaznyDo",
					dWaznyDo.getTime()));

			ISqlDbResource resource = this.locDb.getSingleResource();
			THarmWpisMultisetConverter lMultisetConverter = new THarmWpisMultisetConverter(
					dSklepId, resource);
			String[] lKeyFields = { "HarmId" };
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("Sklepy",
					TSqlDbNamedFactory.readIteratorWithRowConv(
							locDb.getSingleResource(), SqlZasoby, params, null,
							true));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(resource, sql.toString(), params,
							lMultisetConverter, true);

			return lSqlIterator;
		} catch (ESqlDbException e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		}
	}

	/**
	 * Reads prices of schedule dHarmId with TowId above dOstTowId, 500 per call, with the same
	 * CzyOstatnia rule as the other paged readers.
	 */
	public UdrStruct odczytajHarmCeny(int dHarmId, int dIndeksHarm,
			int dOstTowId) throws ESqlDbException {
		int lLimit = 500;
		StringBuffer sql;
		ArrayList params;
		boolean lOstatnia;
		UdrClosableIterator lSqlIterator = null;
		try {
			sql = new StringBuffer();
			sql.append(TSqlDbNamedFactory
					.limitSql(
							locDb.getSingleResource(),
							lLimit,
							true,
							"select *  from HarmCeny where HarmId = :dHarmId and TowId > :dTowId order by TowId"));

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dHarmId));
			params.add(TSqlDbNamedFactory.createParam("dTowId", dOstTowId));

			lSqlIterator = TSqlDbNamedFactory.readIteratorWithRowConv(locDb
					.getSingleResource(), sql.toString(), params, null, true);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("HarmCeny", table);

			return dataStr;
		} catch (ESqlDbException e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		} catch (UdrException e3) {
			throw new ESqlDbException(e3.getMessage(), e3);
		} finally {
			// Closes the iterator when an exception is thrown before the normal close above has
			// cleared it.
			if (lSqlIterator != null) {
				lSqlIterator.close();
				lSqlIterator = null;
			}
		}
	}

	/**
	 * Like odczytajKolejnyHarmWpis, but the stores are given as a table of serial numbers,
	 * converted to store ids first. No ZnaczenieHarm column is read here.
	 */
	public UdrClosableIterator odczytajCentralaCentralKolejnyHarmWpis(
			IDateTime dZmiana, int dOstHarmId, UdrTable adNrSerTab)
			throws ESqlDbException {
		StringBuffer sql;
		String SqlZasoby;
		ArrayList params;
		try {
			int[] lSkIdTab = nrSerTab2IdTab(adNrSerTab);

			IDateTime dWaznyDo = TDateTimeFactory.createDateTime();
			dWaznyDo.subtractDays(7);

			sql = new StringBuffer();
			sql.append("select *  from HarmWpis where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId");

			SqlZasoby = "select Id as HarmId, Sciezka from Zasob where Tabela = "
					+ Integer.toString(1021)
					+ " and Typ like 'Sklepy%' order by Id";

			// Parametry zapytań
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dZmiana",
					dZmiana.getTime()));
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dOstHarmId));
			params.add(TSqlDbNamedFactory.createParam("dWaznyDo",
					dWaznyDo.getTime()));

			ISqlDbResource resource = this.locDb.getSingleResource();
			TCentralaCentralHarmWpisMultisetConverter lMultisetConverter = new TCentralaCentralHarmWpisMultisetConverter(
					lSkIdTab, resource);
			String[] lKeyFields = { "HarmId" };
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("Sklepy",
					TSqlDbNamedFactory.readIteratorWithRowConv(locDb
							.getSingleResource(), SqlZasoby, params, null,
							true));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(resource, sql.toString(), params,
							lMultisetConverter, true);

			return lSqlIterator;
		} catch (Throwable e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	/**
	 * Reads one page of prices of schedule dHarmId and attaches, per TowId, the store goods rows
	 * of the given stores, each with the store serial number.
	 */
	public UdrStruct odczytajCentralaCentralHarmCeny(int dHarmId,
			int dOstTowId, UdrTable adNrSerTab) throws ESqlDbException {
		int lLimit = 500;
		ArrayList params;
		String lSqlSklepy;
		String lSqlHarmCeny;
		String lSqlSklepTowar;
		boolean lOstatnia;
		UdrClosableIterator lSqlIterator = null;
		try {
			lSqlSklepy = nrSerTab2Sql(adNrSerTab);

			// Zapytanie danych ceny dla harmonogramów
			lSqlHarmCeny = TSqlDbNamedFactory
					.limitSql(
							locDb.getSingleResource(),
							lLimit,
							true,
							"select *  from HarmCeny where HarmId = :dHarmId and TowId > :dTowId order by TowId");

			// Zapytanie na definicję sklepów gdzie im nadawać cenę
			lSqlSklepTowar = "select st.SklepTowId, st.TowId, (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny"
					+ " from SklepTowar st"
					+ " where st.SklepId in ("
					+ lSqlSklepy
					+ ")"
					+ " and exists ("
					+ TSqlDbNamedFactory
							.limitSql(
									locDb.getSingleResource(),
									lLimit,
									true,
									"select TowId from HarmCeny HC where HC.TowId=st.TowId and HarmId = :dHarmId and HC.TowId > :dTowId order by HC.TowId")
					+ ")" + " order by st.TowId, st.SklepId";

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dHarmId", dHarmId));
			params.add(TSqlDbNamedFactory.createParam("dTowId", dOstTowId));

			// Wczytuj do wskazanej tablicy detali tablice Sklepy
			String[] lKeyFields = { "TowId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("Sklepy",
					TSqlDbNamedFactory.readIteratorWithRowConv(locDb
							.getSingleResource(), lSqlSklepTowar, params, null,
							true));

			lSqlIterator = TSqlDbNamedFactory.readIteratorWithRowConv(locDb
					.getSingleResource(), lSqlHarmCeny, params,
					lMultisetConverter, true);

			// Zbuduj strukturę danych do przesłania do recipienta
			TBasicUdrStruct dataStr = new TBasicUdrStruct();
			TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (lSqlIterator.next()) {
				table.addElement(lSqlIterator.getCurrentValue());
				if (table.getCount() >= lLimit)
					break;
			}
			lSqlIterator.close();
			lSqlIterator = null;

			lOstatnia = false;
			if (table.getCount() < lLimit)
				lOstatnia = true;
			dataStr.addBooleanValue("CzyOstatnia", lOstatnia);
			dataStr.addTableValue("HarmCeny", table);

			return dataStr;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (lSqlIterator != null) {
				lSqlIterator.close();
				lSqlIterator = null;
			}
		}
	}

	/**
	 * Returns pattern recipes of the chosen types (0, 1, 3) that contain goods flagged for store
	 * dSklepId, each with its PozWz rows. With no type chosen, an empty iterator is returned and
	 * no query runs.
	 */
	public UdrClosableIterator odczytajWzorceReceptur(int dSklepId,
			boolean dTyp0, boolean dTyp1, boolean dTyp3) throws ESqlDbException {

		try {
			StringBuffer sql;
			String SqlPozWz;
			String lTypyWzorcow;
			ArrayList params;
			ArrayList<Integer> lTypTab = new ArrayList<Integer>();
			sql = new StringBuffer();
			SqlPozWz = "";

			if (dTyp0 == true)
				lTypTab.add(0);
			if (dTyp1 == true)
				lTypTab.add(1);
			if (dTyp3 == true)
				lTypTab.add(3);

			// Builds the type filter. Example: dTyp0 and dTyp3 set give " TypWzorca in (0,3) ".
			if (lTypTab.size() > 0) {
				lTypyWzorcow = " TypWzorca in (";
				for (int i = 0; i < lTypTab.size(); i++) {
					if (i > 0)
						lTypyWzorcow += ",";
					lTypyWzorcow += Integer.toString(lTypTab.get(i));
				}
				lTypyWzorcow += ") ";
				sql.append("select * from Wzorzec where "
						+ lTypyWzorcow
						+ " and WzId in (select WzId from PozWz where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId))"
						+ " order by WzId");

				// IsSklepFlagi holds the TowId when the goods have a flag for this store and is
				// null otherwise. It uses its own placeholder dSklepId1, bound to the same store
				// id below.
				SqlPozWz = "select PozWz.*, (select TowId from SklepFlagi sf where sf.TowId=PozWz.TowId and sf.SklepId = :dSklepId1) as IsSklepFlagi"
						+ " from PozWz"
						+ " where WzId in  ("
						+ "select WzId"
						+ " from Wzorzec"
						+ " where "
						+ lTypyWzorcow
						+ " and WzId in  ("
						+ "select WzId"
						+ " from PozWz"
						+ " where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId)"
						+ ")" + ")" + "  order by WzId";
			}

			// Nie wybrano żadnego typu wzorca - zwróć pusty iterator
			if (SqlPozWz.length() == 0) {
				return UdrFactory
						.udrStructTab2ClosableIterator(new UdrStruct[] {});
			}

			// Parametry zapytań
			params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepId1", dSklepId));

			// Wczytuj do wskazanej tablicy detali tablice detali
			String[] lKeyFields = { "WzId" };
			TMultisetRowConverter lMultisetConverter = new TMultisetRowConverter();
			lMultisetConverter.setKeyFields(lKeyFields);

			lMultisetConverter.addExtIterator("PozWz",
					TSqlDbNamedFactory.readIteratorWithRowConv(locDb
							.getSingleResource(), SqlPozWz, params, null, true));

			UdrClosableIterator lWzorceIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(locDb.getSingleResource(), sql
							.toString(), params, lMultisetConverter, true);

			return lWzorceIterator;
		} catch (ESqlDbException e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		}
	}

	public UdrClosableIterator odczytajRegulyRabatowe() throws ESqlDbException {

		try {
			StringBuffer sql;
			ArrayList params;
			sql = new StringBuffer();
			sql.append("select * from Konfig where ParGrupa = :dParGrupa order by ParGrupa, ParNazwa");

			// Parametry zapytania
			params = TSqlDbNamedFactory.createEmptyParamList();
			params
					.add(TSqlDbNamedFactory.createParam("dParGrupa",
							"RabatyLojalnosciowe"));

			UdrClosableIterator lSqlIterator = TSqlDbNamedFactory
					.readIteratorWithRowConv(locDb.getSingleResource(), sql
							.toString(), params, null, true);

			return lSqlIterator;
		} catch (SqlDbOutOfResourcesException e2) {
			throw new ESqlDbException(e2.getMessage(), e2);
		}
	}

	/**
	 * Returns the loyalty point rules read with true first, followed by those read with false, as
	 * one iterator.
	 */
	public UdrClosableIterator odczytajRegulyPunktowe() throws ESqlDbException {
		UdrStruct[] udrPunktyLRegulaTab1 = null;
		UdrStruct[] udrPunktyLRegulaTab0 = null;
		try {

			udrPunktyLRegulaTab1 = TPcmLoyalty.readLoyaltyPointsRules(
					locDb.getSingleResource(),
					TUdrIdFactory.createIdFactory(), true);

			udrPunktyLRegulaTab0 = TPcmLoyalty.readLoyaltyPointsRules(
					locDb.getSingleResource(),
					TUdrIdFactory.createIdFactory(), false);

			// Joins both arrays into one. Example: 3 rules with true and 2 with false fill indexes
			// 0 to 2, then 3 to 4.
			UdrStruct[] udrPunktyLRegulaTab = new UdrStruct[udrPunktyLRegulaTab1.length
					+ udrPunktyLRegulaTab0.length];
			for (int i = 0; i < udrPunktyLRegulaTab1.length; i++) {
				udrPunktyLRegulaTab[i] = udrPunktyLRegulaTab1[i];
			}
			for (int i = 0; i < udrPunktyLRegulaTab0.length; i++) {
				udrPunktyLRegulaTab[i + udrPunktyLRegulaTab1.length] = udrPunktyLRegulaTab0[i];

			}
			return UdrFactory.udrStructTab2ClosableIterator(udrPunktyLRegulaTab);
		} catch (Throwable e1) {
			throw new ESqlDbException(e1.getMessage(), e1);
		}
	}

	/**
	 * Returns configuration parameters whose names match "TekstyRekl_%". Any failure is rethrown
	 * as a plain Exception.
	 */
	public UdrClosableIterator odczytajTekstyReklamacji() throws Exception {
		UdrClosableIterator lSqlIterator = null;

		try {
			lSqlIterator = Pcm72Konfig.wczytajParametry(locDb
					.getSingleResource(), "TekstyRekl_%", true);

		} catch (Throwable e1) {
			throw new Exception(e1.getMessage(), e1);
		}

		return lSqlIterator;
	}
}
