/*
 * Maps rows of the SkladnikWzorca table to a record object whose values live in the inherited
 * element map, and reads or writes them through TSqlDbNamedFactory. Static flags record whether
 * the table and its optional columns exist; sprawdzWersjeBazy sets them and must run before
 * records are built, because updateStructure and the optional accessors consult them.
 * readSkladnikiByTime returns an iterator of changed components. Each component is paired with its
 * TowarSkladnika rows by a multiset converter keyed on SkWzId. store inserts or updates one record
 * and then clears its change flag.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SkladnikWzorca extends SqlDbTable implements Cloneable {

	// informuje czy tabela istnieje w bazie
	private static boolean locIsExistsTable = false;
	// informuje czy istnieje opcjonalne pole CentrSkWzId
	private static boolean locIsFieldCentrId = false;

	/**
	 * Like the other optional-column flags, this is only ever set to true, so once detected it
	 * stays true for the life of the class.
	 */
	private static boolean locIsFieldWyborWielu = false;

	private static boolean locIsFieldCzyDodatek = false;

	private static boolean locIsFieldRozneCeny = false;

	/**
	 * Klucze jednoznaczne identyfikujące rekord
	 */
	private String[] idFlds = new String[] { "SkWzId" };

	/**
	 * Pola typu Date i Time
	 */
	private String[] getdateFlds = new String[] { "Zmiana" };

	// ------------------------------------------------------------------------

	private static String tblName = "SkladnikWzorca";

	// ------------------------------------------------------------------------

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	// ------------------------------------------------------------------------

	// Sprawdza istnienie tabeli oraz jej pól opcjonalnych

	public static void sprawdzWersjeBazy(ISqlDbResource aDbr, boolean aReleaseResource) {
		// Any Throwable, including a failure in checkOptionalFields, is swallowed here, and the
		// flags keep whatever values they already had.
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, aDbr, false);
			// Passes false so that the resource is released at most once, by this method's finally
			// block.
			checkOptionalFields(aDbr, false);
		} catch (Throwable e) {
			// błąd odczytu struktury bazy jest pomijany
			return;
		} finally {
			if (aReleaseResource) {
				aDbr.release();
			}
		}
	}

	public static void checkOptionalFields(ISqlDbResource aDbr, boolean aReleaseResource) {

		try {

			if (!locIsExistsTable) return;
			// The names are compared in lower case, so a column matches only if the returned set
			// holds it in lower case.
			HashSet<String> optionalFields = TSqlDbNamedFactory.readColumnListForTable(aDbr, tblName, false);

			if (optionalFields.contains("centrskwzid")) {
				locIsFieldCentrId = true;
			}
			if (optionalFields.contains("wyborwielu")) {
				locIsFieldWyborWielu = true;
			}
			if (optionalFields.contains("czydodatek")) {
				locIsFieldCzyDodatek = true;
			}
			if (optionalFields.contains("rozneceny")) {
				locIsFieldRozneCeny = true;
			}
		} catch (ESqlDbException e) {
			// The error is only printed; flags already set to true stay set and the rest stay
			// false.
			e.printStackTrace();
		} finally {
			if (aReleaseResource) {
				aDbr.release();
			}
		}
	}

	// ------------------------------------------------------------------------

	// sprawdza składnik wzorca po jego CentrSkWzId
	// Jezeli nie ma to zwraca null
	public static Integer checkByCentrId(ISqlDbResource aDbr, Integer aCentrId, boolean aReleaseResource) {

		// Stays null when no row matches or when either exception is caught, so callers cannot
		// tell a miss from a read error.
		Integer skladnikId = null;

		try {

			String getSql = "select * from SkladnikWzorca where CentrSkWzId = :dCentrSkWzId";

			ArrayList pl = TSqlDbNamedFactory.createEmptyParamList();
			pl.add(TSqlDbNamedFactory.createParam("dCentrSkWzId", aCentrId));

			// TUdrRowConverter narrows the select * row to the two id fields, and the struct is
			// read from that narrowed form.
			UdrStruct rec = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbr, getSql, pl, new TUdrRowConverter(),
					false);
			if (rec != null) {
				skladnikId = rec.getFieldIntegerValue("SkWzId");
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			if (aReleaseResource) {
				aDbr.release();
			}
		}

		return skladnikId;
	}

	// ------------------------------------------------------------------------

	public Pcm72SkladnikWzorca() {
		// Starts from an empty struct, so every field put into the map begins without a value.
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SkladnikWzorca(UdrStruct aRec) {
		updateStructure(aRec);
	}

	public void setSkWzId(Integer aVal) {
		setInteger("SkWzId", aVal);
	}

	public Integer getSkWzId() {
		return getInteger("SkWzId");
	}

	public void setTowIdWzorca(Integer aVal) {
		setInteger("TowIdWzorca", aVal);
	}

	public Integer getTowIdWzorca() {
		return getInteger("TowIdWzorca");
	}

	public void setNazwa(String aVal) {
		setString("Nazwa", aVal);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setKolejnosc(Integer aVal) {
		setInteger("Kolejnosc", aVal);
	}

	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	public void setIlosc(INumber aVal) {
		setDecimal("Ilosc", aVal);
	}

	public INumber getIlosc() {
		return getDecimal("Ilosc");
	}

	public void setCena(INumber aVal) {
		setDecimal("Cena", aVal);
	}

	public INumber getCena() {
		return getDecimal("Cena");
	}

	public void setObowiazkowy(Integer aVal) {
		setInteger("Obowiazkowy", aVal);
	}

	public Integer getObowiazkowy() {
		return getInteger("Obowiazkowy");
	}

	public void setAktywny(Integer aVal) {
		setInteger("Aktywny", aVal);
	}

	public Integer getAktywny() {
		return getInteger("Aktywny");
	}

	public void setZmiana(IDateTime aVal) {
		setDate("Zmiana", aVal);
	}

	public IDateTime getZmiana() {
		return getDate("Zmiana");
	}

	public void setCentrSkWzId(Integer aVal) {
		// If the column was not detected, the value is silently dropped, because updateStructure
		// never created this element.
		if (!locIsFieldCentrId) return;
		setInteger("CentrSkWzId", aVal);
	}

	public Integer getCentrSkWzId() {
		// Returns null both when the column is absent and when it holds no value.
		if (!locIsFieldCentrId) return null;

		return getInteger("CentrSkWzId");
	}

	public void setWyborWielu(Integer aVal) {
		if (!locIsFieldWyborWielu) return;
		setInteger("WyborWielu", aVal);
	}

	public Integer getWyborWielu() {
		if (!locIsFieldWyborWielu) return null;
		return getInteger("WyborWielu");
	}

	public void setCzyDodatek(Integer aVal) {
		if (!locIsFieldCzyDodatek) return;
		setInteger("CzyDodatek", aVal);
	}

	public Integer getCzyDodatek() {
		if (!locIsFieldCzyDodatek) return null;
		return getInteger("CzyDodatek");
	}

	public void setRozneCeny(Integer aVal) {
		if (!locIsFieldRozneCeny) return;
		setInteger("RozneCeny", aVal);
	}

	public Integer getRozneCeny() {
		if (!locIsFieldRozneCeny) return null;
		return getInteger("RozneCeny");
	}

	// ------------------------------------------------------------------------

	private void updateStructure(UdrStruct aRec) {
		// Replaces the whole map, and optional fields are added only for flags that are true at
		// this moment, so an object built before sprawdzWersjeBazy lacks them even after later
		// detection.
		this.elements = new HashMap<String, TableElement>();
		putInteger("SkWzId", aRec);
		putInteger("TowIdWzorca", aRec);
		putString("Nazwa", aRec);
		putInteger("Kolejnosc", aRec);
		putDecimal("Ilosc", aRec);
		putDecimal("Cena", aRec);
		putInteger("Obowiazkowy", aRec);
		putInteger("Aktywny", aRec);
		putDate("Zmiana", aRec);

		if (locIsFieldCentrId) {
			putInteger("CentrSkWzId", aRec);
		}
		if (locIsFieldWyborWielu) {
			putInteger("WyborWielu", aRec);
		}
		if (locIsFieldCzyDodatek) {
			putInteger("CzyDodatek", aRec);
		}
		if (locIsFieldRozneCeny) {
			putInteger("RozneCeny", aRec);
		}
		// Marks the freshly loaded record as changed; only a successful store clears the flag.
		super.setChangeFlag();
	}

	/***
	 * Odczytuje składniki wzorca zmienione po podanym czasie wraz z ich towarami
	 * 
	 * @param aDbr
	 * @param aDateTime
	 * @param aSklepId
	 * @param aReleaseResource
	 * @throws Exception
	 */
	public static UdrClosableIterator readSkladnikiByTime(ISqlDbResource aDbr, IDateTime aDateTime, int aSklepId,
			boolean aReleaseResource) throws Exception {

		try {

			String addColSql = "";

			// BlokZmian, gdzie pobieramy z tabeli towar
			String blokZmianTowSql = "(select BlokZmian from Towar t where t.TowId=SkladnikWzorca.TowIdWzorca) as TBlokZmian";
			// jezeli jest sklepId to pobieramy także z tabeli SklepFlagi
			String blokZmianFlTowSql = "";
			// The two BlokZmian subquery columns are added only when a shop id is given, and
			// aSklepId is spliced in as plain integer text. For aSklepId = 5 the query becomes
			// "select * , (…) as TBlokZmian, (… sf.SklepId=5 …) as SFBlokZmian from SkladnikWzorca
			// where Zmiana >:dZmiana".
			if (aSklepId > 0) {
				blokZmianFlTowSql = ", (select BlokZmian from SklepFlagi sf where sf.SklepId=" + Integer.toString(aSklepId)
						+ " and sf.TowId=SkladnikWzorca.TowIdWzorca) as SFBlokZmian";
				addColSql = ", " + blokZmianTowSql + blokZmianFlTowSql;
			}

			String getSql01 = "select * " + addColSql + " from SkladnikWzorca where Zmiana >:dZmiana";

			// towary składnika, tylko dla składników pobranych powyżej
			String getSql02 = "select * from TowarSkladnika where SkWzId in " + "(select SkWzId from SkladnikWzorca SW "
					+ "where SW.Zmiana>:dZmiana) order by SkWzId, TowId";

			ArrayList pl = TSqlDbNamedFactory.createEmptyParamList();
			// One parameter list feeds both queries, so the main rows and the child rows are
			// filtered with the same time and, when given, the same shop id.
			pl.add(TSqlDbNamedFactory.createParam("dZmiana", aDateTime.getTime()));

			// jeżeli mamy sklep, to pobieramy tylko te towary, które są w SklepFlagi
			if (aSklepId > 0) {
				getSql01 = getSql01 + " and TowIdWzorca in (select TowId from SklepFlagi where "
						+ "SklepFlagi.SklepId = :dSklepId)";
				pl.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
				// The child query is rebuilt with the same shop filter so that it returns only
				// TowarSkladnika rows whose parent appears in the main query.
				getSql02 = "select * from TowarSkladnika where SkWzId in  " + "(select SkWzId from SkladnikWzorca SW "
						+ "where SW.Zmiana>:dZmiana and SW.TowIdWzorca in (select TowId from SklepFlagi where "
						+ "SklepFlagi.SklepId = :dSklepId)) " + "order by SkWzId, TowId";
			}
			// sortowanie musi być takie samo, aby oba zbiory dały się ze sobą dopasować
			String getSql01Order = getSql01 + " order by SkWzId";

			// SkWzId is the key the converter uses to attach child rows to each parent row, which
			// is why both queries are ordered by it.
			String[] keyFields = { "SkWzId" };
			TMultisetRowConverter rtx = new TMultisetRowConverter();
			rtx.setKeyFields(keyFields);

			// The child iterator is opened first and passes false as the release flag, so the
			// resource stays held for the main query.
			rtx.addExtIterator("TowarSkladnika",
					TSqlDbNamedFactory.readIteratorWithRowConv(aDbr, getSql02, pl, null, false));

			// zwracam posortowane rosnąco po polu SkWzId
			return TSqlDbNamedFactory.readIteratorWithRowConv(aDbr, getSql01Order, pl, rtx, true);

		} catch (Throwable e) {
			// On any failure the resource is released and the error is rethrown as a plain
			// Exception that keeps the cause.
			aDbr.release();
			throw new Exception(e.getMessage(), e);
		}

	}

	// ------------------------------------------------------------------------

	/**
	 * Zapisuje składnik wzorca (insert lub update)
	 * 
	 * @param aCheckExisting
	 * @param aDbr
	 * @param aReleaseResource
	 * @throws ESqlDbException
	 */
	public void store(boolean aCheckExisting, ISqlDbResource aDbr, boolean aReleaseResource) throws ESqlDbException {
		try {
			if (aCheckExisting) {

				// The same list, built from the current field values, feeds both the existence
				// check and the update.
				ArrayList pl = prepareParams(false);

				String sqlcheck = "select SkWzId from " + tblName + " where SkWzId = :dSkWzId";
				UdrStruct rstr = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbr, sqlcheck, pl, null, false);
				boolean bexist = false;
				if (rstr != null) {
					bexist = true;
				}

				if (bexist) {
					// The update is keyed on idFlds, and getdateFlds marks Zmiana as a date field.
					TSqlDbNamedFactory.write(aDbr, prepareUpdateSql(true, tblName, idFlds, getdateFlds), pl, "", false); // UPDATE
				} else {
					// The identity column is left out of the insert, and getLastAddedIdSql reads
					// back the generated key. A result of -1 leaves SkWzId unchanged.
					int newId = TSqlDbNamedFactory.write(aDbr,
							prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false),
							aDbr.getLastAddedIdSql(), false); // INSERT
					if (newId != -1) {
						setSkWzId(newId);
					}
				}
			} else {
				int newId = TSqlDbNamedFactory.write(aDbr, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds),
						prepareParams(false), aDbr.getLastAddedIdSql(), false); // INSERT SIMPLE
				if (newId != -1) {
					setSkWzId(newId);
				}
			}
			// Reached only if the write did not throw, so a failed store leaves the record marked
			// as changed.
			clearChangeFlag();
		} finally {
			if (aReleaseResource) {
				aDbr.release();
			}
		}
	}

	// ------------------------------------------------------------------------

	/**
	 * Tworzy kopię obiektu
	 */
	@Override
	public Object clone() {
		// The default constructor builds the element set from the current flags, and copyTo then
		// fills it from this object's map.
		Pcm72SkladnikWzorca o = new Pcm72SkladnikWzorca();
		super.copyTo(o.elements);
		return o;
	}

	// ------------------------------------------------------------------------

	// Konwerter pomijający składniki bez towarów

	static class SkladnikConverter extends TMultisetRowConverter {

		/**
		 * Cached by convertColumnMap and read by convertRow, so convertColumnMap must be called
		 * before any row is converted.
		 */
		private UdrColumnMap locColMap;
		IUdrIdFactory ud;

		public SkladnikConverter() {
			ud = TUdrIdFactory.createIdFactory();
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aColMap) {

			locColMap = super.convertColumnMap(aColMap);
			return locColMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aColMap, Object[] aRow) throws UdrException {
			Object[] oFields;
			oFields = super.convertRow(aColMap, aRow);

			// A row is dropped, by returning null, when its raw TowarSkladnika cell is a UdrTable
			// and the converted table at that column has zero rows. For example, a component with
			// no assigned goods is skipped, while a row without that column passes through
			// unchanged.
			if ((locColMap.get("TowarSkladnika") != null) && (aRow[locColMap.get("TowarSkladnika").getColumnNumber()] != null)
					&& (aRow[locColMap.get("TowarSkladnika").getColumnNumber()] instanceof UdrTable)
					&& (((UdrTable) oFields[locColMap.get("TowarSkladnika").getColumnNumber()]).getCount() == 0)) {
				return null;
			}

			return oFields;

		}

	}

	// ------------------------------------------------------------------------

	// Konwerter zwracający tylko pola SkWzId i CentrSkWzId

	private static class TUdrRowConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aColMap) {

			TUdrColumnMapItem mapItem;
			// The output always has exactly two columns in fixed positions, SkWzId at 0 and
			// CentrSkWzId at 1, whatever columns the source map held.
			UdrColumnMap LocColMap = UdrFactory.createColumnMap();

			mapItem = new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER);
			LocColMap.put("SkWzId", mapItem);

			mapItem = new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER);
			LocColMap.put("CentrSkWzId", mapItem);

			return LocColMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aColMap, Object[] aRow) throws UdrException {

			Object[] oFields = new Object[2];

			// Only CentrSkWzId is null-checked before conversion; SkWzId is converted directly.
			oFields[0] = UdrFactory.getKeyIdAsInt(aRow[aColMap.get("SkWzId").getColumnNumber()]);
			// CentrSkWzId może być pusty
			oFields[1] = null;
			if(aRow[aColMap.get("CentrSkWzId").getColumnNumber()]!=null)
			{
				oFields[1] = UdrFactory.getKeyIdAsInt(aRow[aColMap.get("CentrSkWzId").getColumnNumber()]);
			}

			return oFields;
		}

	}
}
