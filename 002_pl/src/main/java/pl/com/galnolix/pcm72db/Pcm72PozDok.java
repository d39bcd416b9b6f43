/*
 * Maps one row of the PozDok table to an in-memory record of named field elements and adds static
 * helpers that read, copy and delete those rows through an ISqlDbResource. Most helpers build SQL
 * text, fill a named-parameter list and hand both to TSqlDbNamedFactory. A boolean argument (isRR
 * or releaseResource) decides whether the resource is released once the call ends. Instance store
 * methods choose between insert and update, then clear the change flag. A private row converter
 * reshapes a joined position query into a fixed nine-column layout, and a small key class lets
 * batched reads match rows back to the keys requested.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Each column is held as a TableElement in the inherited elements map. getFieldValue upper-cases
 * the name before lookup, so it finds an element only if it is stored under the upper-case key.
 */
public class Pcm72PozDok extends SqlDbTable {

	/**
	 * Key columns of a position; passed to the base class as the key list for UPDATE and as the
	 * fields the identity-skipping INSERT leaves out.
	 */
	private String[] idFlds = {"DokId", "Kolejnosc"};
	/**
	 * Empty, so no column is passed to the base SQL builders as a date field.
	 */
	private String[] dateFlds = new String[0];
	private String tblName = "PozDok";

	/**
	 * Building from an empty struct still registers every column, so getters and setters find an
	 * element before any data is loaded.
	 */
	public Pcm72PozDok() {
		elements = new HashMap<String, SqlDbTable.TableElement>();		
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72PozDok(UdrStruct struct) {		
		// this() runs first and builds a default map; updateStructure then replaces that whole map
		// with the values from struct.
		this();
		updateStructure(struct);
	}
	
	/**
	 * Builds a separate instance from the struct that toUdr(false) returns, so later setter calls
	 * act on the new object's own element map.
	 */
	public Pcm72PozDok duplicate(){
		return new Pcm72PozDok(toUdr(false));
	}

	
	/**
	 * Net quantity is IloscPlus minus IloscMinus, e.g. 5 and 2 give 3, and 0 and 2 (a pure minus
	 * row) give -2.
	 */
	public INumber ilosc(){
		return getIloscPlus().subtract( getIloscMinus() );
	}
	
	/**
	 * Copies the positions of one SklepPozDok document into PozDok document docId with a single
	 * INSERT ... SELECT. The column list comes from this class's elements. DokId becomes the
	 * literal docId, TowId is taken from the SklepTowar row joined on SklepId and SklepTowId, and
	 * every other column is read from the SklepPozDok column of the same name. Any failure is
	 * rethrown as Exception with the original cause. The resource is released in finally whenever
	 * releaseResource is set, also after a failure.
	 */
	public static void copyFromSklepPozDok(ISqlDbResource resRes, int sklepId, int sklepDokId, int docId, boolean releaseResource)
			throws Exception {

		try {
			Pcm72PozDok pozDok = new Pcm72PozDok();
			String fieldsList = "";
			String valuesList = "";
			// HashMap iteration order is unspecified, but field and value are appended in the same
			// pass, so the nth column always pairs with the nth value.
			for (SqlDbTable.TableElement tblElm : pozDok.elements.values()) {

				String field = "";
				String value = "";
				if (tblElm.getName().equalsIgnoreCase("DokId")) {
					field = "DokId";
					value = Integer.toString(docId);
				} else if (tblElm.getName().equalsIgnoreCase("TowId")) {
					field = "TowId";
					value = "ST.TowId";
				} else {
					field = tblElm.getName();
					value = "SPD." + tblElm.getName();
				}

				if (field.length() > 0 && value.length() > 0) {
					// A comma is added only once a list already holds an item, so neither list
					// starts or ends with a separator.
					if (fieldsList.length() > 0)
						fieldsList += ",";
					if (valuesList.length() > 0)
						valuesList += ",";
					fieldsList += field;
					valuesList += value;
				}

			}

			// For docId 12 the select list holds 12 for DokId, ST.TowId for TowId and SPD.<name>
			// for the rest, in the same order as the insert columns.
			String sql = "insert into PozDok ("
					+ fieldsList
					+ ") "
					+ "select "
					+ valuesList
					+ " from SklepPozDok SPD "
					+ "join SklepTowar ST on (SPD.SklepId=ST.SklepId and SPD.SklepTowId=ST.SklepTowId) "
					+ "where SPD.SklepId = :dSklepId and SPD.SklepDokId = :dSklepDokId";

			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));

			// Release is false here because the finally block below owns releasing the resource.
			TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
		} catch (Throwable th) {
			throw new Exception(th.getMessage(), th);
		} finally {
			if (releaseResource) {
				resRes.release();
			}
		}
	}

	/**
	 * Duplicates every position of document oldDocId under newDocId. The column set is read from
	 * the live PozDok table rather than from this class's elements, so columns this class does not
	 * know are copied as well. Only DokId is replaced, by the literal newDocId, so each copy keeps
	 * its Kolejnosc. Errors are wrapped and the resource is released as in copyFromSklepPozDok.
	 */
	public static void copyFromPozDok(ISqlDbResource resRes, int oldDocId, int newDocId, boolean releaseResource)
			throws Exception {

		try {
			// pobieranie pól bazy lokalnej
			HashSet<String> localFields = TSqlDbNamedFactory.readColumnListForTable(resRes, "PozDok", false);
			// tworzenie selecta podmianiajac pole docID
			String fieldsList = "";
			String valuesList = "";

			// Columns come from a HashSet; fields and values are built in one pass, so they stay
			// aligned whatever order the set yields.
			for (String pozdok : localFields) {
				String field = pozdok;
				String value = pozdok;

				if (pozdok.equalsIgnoreCase("DokId")) {
					value = Integer.toString(newDocId);
				} else {
					value = pozdok;
				}

				if (field.length() > 0 && value.length() > 0) {
					if (fieldsList.length() > 0)
						fieldsList += ",";
					if (valuesList.length() > 0)
						valuesList += ",";
					fieldsList += field;
					valuesList += value;
				}
			}

			// Each column selects itself except DokId, which selects the new id; rows are taken in
			// Kolejnosc order.
			String sql = "insert into PozDok (" + fieldsList + ") " + "select " + valuesList
					+ " from PozDok " + "where DokId = :dDokId order by Kolejnosc";

			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", oldDocId));

			TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
		} catch (Throwable th) {
			throw new Exception(th.getMessage(), th);
		} finally {
			if (releaseResource) {
				resRes.release();
			}
		}
	}

	/**
	 * Returns the position with key (dokId, kolejnosc), or null when readStructOrNullWithRowConv
	 * finds no row. Any failure is wrapped in ESqlDbException, and isRR releases the resource in
	 * finally on both paths.
	 */
	public static Pcm72PozDok wczytaj(ISqlDbResource resource, int dokId, int kolejnosc, boolean isRR)
			throws ESqlDbException {

		Pcm72PozDok result = null;

		try {
			String sql = "select * from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";

			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, sqlParams, null, false);

			if (udr != null) {
				result = new Pcm72PozDok(udr);
			}
		} catch (Throwable th) {
			throw new ESqlDbException(th.getMessage(), th);
		} finally {
			if (isRR) {
				resource.release();
			}
		}

		return result;
	}

	/**
	 * Zwraca listę pobranych pozycji w kolejności odpowiadającej kolejności
	 * kluczy podanych na liście.
	 */
	public static ArrayList<Pcm72PozDok> wczytajGrupowo(ISqlDbResource resource, List<Pcm72PozDokPK> keys, boolean isRR)
			throws ESqlDbException {

		// Loads many positions in one query with an OR of key pairs. Keys (7,1) and (7,3) give
		// "where (DokId=7 and Kolejnosc=1) or (DokId=7 and Kolejnosc=3)". The result has one entry
		// per key, in key order. A key with no row yields null at its index, and a key listed
		// twice yields the same object twice.
		ArrayList<Pcm72PozDok> result = null;
		UdrClosableIterator udrIter = null;
		HashMap<Pcm72PozDokPK, Pcm72PozDok> udrMap = null;

		try {

			// An empty list would leave "where" with no condition. The exception is thrown inside
			// try, so the catch below wraps it in a second ESqlDbException.
			if (keys.isEmpty())
				throw new ESqlDbException("Lista kluczy do odczytania nie może być pusta");

			String sql = "select * from PozDok where";
			String sqlParm = "";

			// Key values are written into the SQL text as ints, so this parameter list stays
			// empty.
			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			for (int i = 0; i < keys.size(); ++i) {
				if (sqlParm.length() > 0)
					sqlParm += " or ";
				Pcm72PozDokPK constIdPK = keys.get(i);
				sqlParm += "(DokId=" + constIdPK.getDokId() + " and Kolejnosc=" + constIdPK.getKolejnosc() + ")";
			}
			sql += " " + sqlParm;

			udrMap = new HashMap<Pcm72PozDokPK, Pcm72PozDok>();
			udrIter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, sqlParams, null, false);
			while (udrIter.next()) {
				UdrStruct udr = udrIter.getCurrentValue();
				// The key is rebuilt from the row itself. It must equal the caller's key under
				// Pcm72PozDokPK.equals, or the lookup below misses it.
				Pcm72PozDokPK constIdPK = new Pcm72PozDokPK(UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue("DokId")), udr
						.getFieldIntegerValue("Kolejnosc"));
				udrMap.put(constIdPK, new Pcm72PozDok(udr));
			}
			// Closing here and nulling the variable keeps the finally block from closing the
			// iterator a second time.
			udrIter.close();
			udrIter = null;

			// przekopiowanie struktur do listy w odpowiedniej kolejności
			result = new ArrayList<Pcm72PozDok>();
			for (int i = 0; i < keys.size(); ++i) {
				// HashMap.get returns null for keys that matched no row, which produces the null
				// entries.
				result.add(udrMap.get(keys.get(i)));
			}
		} catch (Throwable th) {
			throw new ESqlDbException(th.getMessage(), th);
		} finally {
			if (udrIter != null) {
				udrIter.close();
			}
			if (isRR) {
				resource.release();
			}
		}

		return result;
	}

	/**
	 * Opens an iterator over all positions of dokId joined to their Towar card, shaped by
	 * MPLatformConverter. The inner join drops positions whose TowId has no Towar row. Release is
	 * passed as false, so the caller must close the iterator and release the resource.
	 */
	public static UdrClosableIterator wczytajPozycjeDokumentuDlaMPlatform(ISqlDbResource docRes, int dokId)
			throws ESqlDbException {

		
		StringBuilder buf = new StringBuilder("");
		buf.append("SELECT Kolejnosc, IloscPlus, IloscMinus, Pozdok.Stawka, CenaPoRab, Wartosc, Towar.Nazwa as NazwaTowaruZKarty, Towar.Kod as KodKreskowyZKarty ");
		// Scalar subqueries pick position texts from TekstPoz by DokId, Kolejnosc and Znaczenie: 1
		// feeds KodKreskowy and 37 feeds NazwaTowaru, each null when absent.
		buf.append(",(SELECT TekstPoz.Tekst FROM TekstPoz WHERE TekstPoz.DokId = PozDok.DokId AND TekstPoz.Kolejnosc=PozDok.Kolejnosc AND Znaczenie = 1) AS KodKreskowy ");
		buf.append(",(SELECT TekstPoz.Tekst FROM TekstPoz WHERE TekstPoz.DokId = PozDok.DokId AND TekstPoz.Kolejnosc=PozDok.Kolejnosc AND Znaczenie = 37) AS NazwaTowaru ");
		// Unit name is looked up via the product card; if the product has no Jm row the column is
		// null, and the converter passes it on as null.
		buf.append(",(SELECT Jm.Nazwa FROM Jm WHERE Jm.jmId in (SELECT Towar.jmId FROM Towar where Towar.towid=Pozdok.Towid)) AS Jednostka ");
		buf.append(" FROM Pozdok ");
		buf.append(" JOIN Towar ON (Towar.towid = Pozdok.towid) ");
		buf.append(" WHERE dokId = :dDokid");
		
		String sql = buf.toString();

		ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
		sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
		UdrClosableIterator udrFlow = TSqlDbNamedFactory.readIteratorWithRowConv(docRes, sql, sqlParams, new MPLatformConverter(),
				false);
		return udrFlow;
	}

	/**
	 * Reads only the Kolejnosc column of each position; isRR is forwarded, so releasing the
	 * resource is left to the factory call.
	 */
	public static UdrClosableIterator wczytajPozycje(ISqlDbResource docRes, int dokId, boolean isRR)
			throws ESqlDbException {

		String sql = "select Kolejnosc from PozDok where DokId = :dDokId";

		ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
		sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
		UdrClosableIterator udrFlow = TSqlDbNamedFactory.readIteratorWithRowConv(docRes, sql, sqlParams, null, isRR);
		return udrFlow;
	}

	/**
	 * Deletes one position by its full key; isRR is forwarded to write, which handles release.
	 */
	public static void usunPozycje(ISqlDbResource resource, int dokId, int kolejnosc, boolean isRR) throws ESqlDbException {

		String sql = "delete from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";

		ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
		sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
		sqlParams.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		TSqlDbNamedFactory.write(resource, sql, sqlParams, "", isRR);

	}

	/**
	 * platnId plays no part in the statement; every position of dokId is deleted.
	 */
	public static void usunWszystkoDlaDok(ISqlDbResource resource, @SuppressWarnings("unused") int platnId, int dokId,
			boolean isRR) throws ESqlDbException {

		String sql = "delete from PozDok where DokId = :dDokId";

		ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
		sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
		TSqlDbNamedFactory.write(resource, sql, sqlParams, "", isRR);
	}

	/**
	 * Reads every position of docId through TPcmPozDok.readPozDok and returns them sorted by
	 * ascending Kolejnosc. The iterator is closed in finally. There is no catch, so exceptions
	 * reach the caller unchanged.
	 */
	public static ArrayList<Pcm72PozDok> readAllDocumentPositions(int docId, ISqlDbResource localDBRes,
			boolean isRR) throws ESqlDbException, UdrException {

		ArrayList<Pcm72PozDok> result = new ArrayList<Pcm72PozDok>();
		UdrClosableIterator posIter = null;

		try {
			posIter = TPcmPozDok.readPozDok(docId, localDBRes, isRR);
			while (posIter.next()) {
				result.add(new Pcm72PozDok(posIter.getCurrentValue()));
			}

			// sorted list by kolejność column
			Collections.sort(result, new Comparator<Pcm72PozDok>() {
				public int compare(Pcm72PozDok udr1, Pcm72PozDok udr2) {
					return (udr1.getKolejnosc() < udr2.getKolejnosc() ? -1 : (udr1.getKolejnosc() == udr2.getKolejnosc() ? 0
							: 1));
				}
			});
		} finally {
			if (posIter != null) {
				posIter.close();
			}
		}

		return result;
	}

	/**
	 * Same as readAllDocumentPositions, but the rows come from TPcmPozDok.readPozDokByTowIds,
	 * which is given the towIdS list.
	 */
	public static ArrayList<Pcm72PozDok> readDocumentPositionsByTowIds(int docId, ArrayList<Integer> towIdS,
			ISqlDbResource localDBRes, boolean isRR) throws ESqlDbException, UdrException {
		ArrayList<Pcm72PozDok> result = new ArrayList<Pcm72PozDok>();
		UdrClosableIterator posIter = null;
		try {
			posIter = TPcmPozDok.readPozDokByTowIdS(docId, towIdS, localDBRes, isRR);
			while (posIter.next()) {
				result.add(new Pcm72PozDok(posIter.getCurrentValue()));
			}
			// sorted list by kolejnosc column
			Collections.sort(result, new Comparator<Pcm72PozDok>() {
				public int compare(Pcm72PozDok udr1, Pcm72PozDok udr2) {
					return (udr1.getKolejnosc() < udr2.getKolejnosc() ? -1 : (udr1.getKolejnosc() == udr2.getKolejnosc() ? 0
							: 1));
				}
			});
		} finally {
			if (posIter != null) {
				posIter.close();
			}
		}
		return result;
	}

	/**
	 * Deletes the same single row as usunPozycje, but wraps any failure in Exception and releases
	 * the resource itself in finally.
	 */
	public static void usun(ISqlDbResource resRes, int dokId, int kolejnosc, boolean releaseResource) throws Exception {

		try {

			String sql = "delete from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";
			ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			sqlParams.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);

		} catch (Throwable th) {
			throw new Exception(th.getMessage(), th);
		} finally {
			if (releaseResource) {
				resRes.release();
			}
		}
	}

	/**
	 * Appends this position at the end of its document: Kolejnosc becomes the current maximum for
	 * DokId plus one, e.g. 4 gives 5. The write then goes through writePozDokOld with the journal.
	 * Both calls pass release false, so the caller keeps the resource.
	 */
	public void store(ISqlDbResource localDBRes, IEventJournal journal) throws UdrException, ESqlDbException {

		int nextKolejnosc = TPcmPozDok.readMaxPozDokKolejnosc(getDokId(), localDBRes, false);
		++nextKolejnosc;
		setKolejnosc(nextKolejnosc);
		TPcmPozDok.writePozDokOld(toUdr(false), localDBRes, "", false, journal);
	}
	
	/**
	 * With bKluczyIstnieja, probes for an existing row with this key: it updates the row if found
	 * and otherwise inserts it. Without the flag it inserts directly. The change flag is cleared
	 * only after a write returns, because an exception skips that line. The resource is released
	 * in finally when requested.
	 */
	public void store(boolean bKluczyIstnieja, ISqlDbResource resRes, boolean releaseResource) throws ESqlDbException {

		try {
			if (bKluczyIstnieja) {
				// Parameters built with true serve both the probe and the UPDATE; the insert path
				// rebuilds them with false.
				ArrayList sqlParams = prepareParams(true);
				String sql = "select DokId from " + this.tblName + " where DokId = :dDokId and Kolejnosc = :dKolejnosc";
				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resRes, sql, sqlParams, null, false);
				boolean istnieje = (udr != null);

				if (istnieje) {
					sql = prepareUpdateSql(true, tblName, idFlds, dateFlds);
					TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
				} else {
					sql = prepareInsertSqlSkipIdentityFields(this.tblName, dateFlds, idFlds);
					sqlParams = prepareParams(false);
					TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
				}
			} else {
				String sql = prepareInsertSqlSkipIdentityFields(this.tblName, dateFlds, idFlds);
				ArrayList sqlParams = prepareParams(false);
				TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
			}
			clearChangeFlag();
		} finally {
			if (releaseResource) {
				resRes.release();
			}
		}
	}
	
	/**
	 * Follows the same decision as store. Here the parameters are built from idFlds, no date
	 * fields are passed, and inserts use prepareInsertSql instead of the identity-skipping
	 * builder.
	 */
	public void storeStd(boolean bKluczyIstnieja, ISqlDbResource resRes, boolean releaseResource) throws ESqlDbException {

		try {
			if (bKluczyIstnieja) {
				ArrayList sqlParams = prepareParams(true, idFlds);
				String sql = "select DokId from " + this.tblName + " where DokId = :dDokId and Kolejnosc = :dKolejnosc";
				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resRes, sql, sqlParams, null, false);
				boolean istnieje = (udr != null);

				if (istnieje) {
					sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
					// An empty UPDATE string means nothing was generated, so no statement is sent.
					if(sql.length() > 0){
						TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
					}
				} else {
					sql = prepareInsertSql(this.tblName, new String[] {});
					sqlParams = prepareParams(false);
					TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
				}
			} else {
				String sql = prepareInsertSql(this.tblName, new String[] {});
				ArrayList sqlParams = prepareParams(false);
				TSqlDbNamedFactory.write(resRes, sql, sqlParams, "", false);
			}
			clearChangeFlag();
		} finally {
			if (releaseResource) {
				resRes.release();
			}
		}
	}

	public Object getFieldValue(String name) {

		// An unknown name returns null from the map, and calling getValue on it throws
		// NullPointerException.
		SqlDbTable.TableElement tblElm = elements.get(name.toUpperCase());
		return tblElm.getValue();
	}

	public int getDokId() {
		return getInteger("DokId");
	}

	public int getTowId() {
		return getInteger("TowId");
	}

	public int getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	public int getNrPozycji() {
		return getInteger("NrPozycji");
	}

	public int getTypPoz() {
		return getInteger("TypPoz");
	}

	public INumber getIloscPlus() {
		return getDecimal("IloscPlus");
	}

	public INumber getIloscMinus() {
		return getDecimal("IloscMinus");
	}

	public int getPoziomCen() {
		return getInteger("PoziomCen");
	}

	public int getMetoda() {
		return getInteger("Metoda");
	}

	public INumber getCenaDomyslna() {
		return getDecimal("CenaDomyslna");
	}

	public INumber getCenaPrzedRab() {
		return getDecimal("CenaPrzedRab");
	}

	public INumber getRabatProc() {
		return getDecimal("RabatProc");
	}

	public INumber getCenaPoRab() {
		return getDecimal("CenaPoRab");
	}

	public INumber getWartosc() {
		return getDecimal("Wartosc");
	}

	public INumber getCenaDet() {
		return getDecimal("CenaDet");
	}

	public INumber getCenaMag() {
		return getDecimal("CenaMag");
	}

	public int getStawka() {
		return getInteger("Stawka");
	}

	public int getTypTowaru() {
		return getInteger("TypTowaru");
	}

	public INumber getIleWZgrzewce() {
		return getDecimal("IleWZgrzewce");
	}

	public Integer getStawkaDod() {
		return getInteger("StawkaDod");
	}

	public INumber getNetto() {
		return getDecimal("Netto");
	}

	public INumber getPodatek() {
		return getDecimal("Podatek");
	}

	public void setDokId(int dokId) {
		setInteger("DokId", dokId);
	}

	public void setTowId(int towId) {
		setInteger("TowId", towId);
	}

	public void setKolejnosc(int kolejnosc) {
		setInteger("Kolejnosc", kolejnosc);
	}

	public void setNrPozycji(int nrPozycji) {
		setInteger("NrPozycji", nrPozycji);
	}

	public void setTypPoz(int typPoz) {
		setInteger("TypPoz", typPoz);
	}

	public void setIloscPlus(INumber iloscPlus) {
		setDecimal("IloscPlus", iloscPlus);
	}

	public void setIloscMinus(INumber iloscMinus) {
		setDecimal("IloscMinus", iloscMinus);
	}

	public void setPoziomCen(int poziomCen) {
		setInteger("PoziomCen", poziomCen);
	}

	public void setMetoda(int metoda) {
		setInteger("Metoda", metoda);
	}

	public void setCenaDomyslna(INumber cenaDomyslna) {
		setDecimal("CenaDomyslna", cenaDomyslna);
	}

	public void setCenaPrzedRab(INumber cenaPrzedRab) {
		setDecimal("CenaPrzedRab", cenaPrzedRab);
	}

	public void setRabatProc(INumber rabatProc) {
		setDecimal("RabatProc", rabatProc);
	}

	public void setCenaPoRab(INumber cenaPoRab) {
		setDecimal("CenaPoRab", cenaPoRab);
	}

	public void setWartosc(INumber wartosc) {
		setDecimal("Wartosc", wartosc);
	}

	public void setCenaDet(INumber cenaDet) {
		setDecimal("CenaDet", cenaDet);
	}

	public void setCenaMag(INumber cenaMag) {
		setDecimal("CenaMag", cenaMag);
	}

	public void setStawka(int stawka) {
		setInteger("Stawka", stawka);
	}

	public void setTypTowaru(int typTowaru) {
		setInteger("TypTowaru", typTowaru);
	}

	public void setIleWZgrzewce(INumber ileWZgrzewce) {
		setDecimal("IleWZgrzewce", ileWZgrzewce);
	}

	public void setStawkaDod(Integer stawkaDod) {
		setInteger("StawkaDod", stawkaDod);
	}

	public void setNetto(INumber netto) {
		setDecimal("Netto", netto);
	}

	public void setPodatek(INumber podatek) {
		setDecimal("Podatek", podatek);
	}

	/**
	 * Replaces the whole element map with one element per PozDok column, each read from udr. The
	 * two-argument put calls (DokId, TowId, Kolejnosc, Netto, Podatek) use the base class default
	 * for the third argument.
	 */
	protected void updateStructure(UdrStruct udr) {

		elements = new HashMap<String, SqlDbTable.TableElement>();
		putInteger("DokId", udr);
		putInteger("TowId", udr);
		putInteger("Kolejnosc", udr);
		putInteger("NrPozycji", udr, false);
		putInteger("TypPoz", udr, false);
		putDecimal("IloscPlus", udr, false);
		putDecimal("IloscMinus", udr, false);
		putInteger("PoziomCen", udr, false);
		putInteger("Metoda", udr, false);
		putDecimal("CenaDomyslna", udr, false);
		putDecimal("CenaPrzedRab", udr, false);
		putDecimal("RabatProc", udr, false);
		putDecimal("CenaPoRab", udr, false);
		putDecimal("Wartosc", udr, false);
		putDecimal("CenaDet", udr, false);
		putDecimal("CenaMag", udr, false);
		putInteger("Stawka", udr, false);
		putInteger("TypTowaru", udr, false);
		putDecimal("IleWZgrzewce", udr, false);
		putInteger("StawkaDod", udr, true);
		putDecimal("Netto", udr);
		putDecimal("Podatek", udr);

		// A freshly built or reloaded instance is marked changed; the store methods clear the flag
		// after writing.
		super.setChangeFlag();
	}

	/**
	 * Konwerter wierszy pozycji dokumentu do iteratora dla MPlatform.
	 */
	private static class MPLatformConverter implements UdrRowConverter {

		/**
		 * Declares the output layout: nine columns at indices 0 to 8 with their types. These
		 * indices must match the slots that convertRow fills. The incoming map is not used.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap map) {

			UdrColumnMap outMap = UdrFactory.createColumnMap();
			outMap.put("Kolejnosc", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			outMap.put("Ilosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
			outMap.put("IsZwrot", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			outMap.put("Stawka", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
			outMap.put("CenaPoRab", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
			outMap.put("Wartosc", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
			outMap.put("KodKreskowy", new TUdrColumnMapItem(6, UdrStruct.FieldType.STRING));
			outMap.put("NazwaTowaru", new TUdrColumnMapItem(7, UdrStruct.FieldType.STRING));
			outMap.put("Jednostka", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));

			return outMap;
		}

		/**
		 * Reads input columns by the names selected in wczytajPozycjeDokumentuDlaMPlatform. A
		 * positive IloscPlus becomes Ilosc with IsZwrot false. Otherwise IloscMinus becomes Ilosc
		 * with IsZwrot true, e.g. plus 0 and minus 2 give Ilosc 2, IsZwrot true. Numeric values
		 * are parsed from toString(), so a null numeric column throws NullPointerException.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {

			Object[] newRow = new Object[9];
			newRow[0] = TNumbersFactory.createNumber(row[map.get("Kolejnosc").getColumnNumber()].toString()).asInt();
			boolean bIsZwrot = false;
			INumber ilosc = TNumbersFactory.createNumber(row[map.get("IloscPlus").getColumnNumber()].toString());
			// Zero is not positive, so a row with IloscPlus 0 takes the IloscMinus branch.
			if (ilosc.isPositive()) {
				newRow[1] = ilosc.asBigDecimal();
			} else {
				INumber iloscZ = TNumbersFactory
						.createNumber(row[map.get("IloscMinus").getColumnNumber()].toString());
				newRow[1] = iloscZ.asBigDecimal();
				bIsZwrot = true;
			}
			newRow[2] = bIsZwrot;
			newRow[3] = TNumbersFactory.createNumber(row[map.get("Stawka").getColumnNumber()].toString()).asInteger();
			newRow[4] = TNumbersFactory.createNumber(row[map.get("CenaPoRab").getColumnNumber()].toString())
					.asBigDecimal();
			newRow[5] = TNumbersFactory.createNumber(row[map.get("Wartosc").getColumnNumber()].toString())
					.asBigDecimal();
			// The card barcode is the default and is replaced by the TekstPoz text when one
			// exists. The card value itself must be non-null, because toString is called on it.
			newRow[6] = row[map.get("KodKreskowyZKarty").getColumnNumber()].toString();
			if(row[map.get("KodKreskowy").getColumnNumber()] != null){
				newRow[6] = row[map.get("KodKreskowy").getColumnNumber()].toString();
			}
			// The card name is likewise the default, overridden by the position's own name text
			// when present.
			newRow[7] = row[map.get("NazwaTowaruZKarty").getColumnNumber()].toString();
			if(row[map.get("NazwaTowaru").getColumnNumber()] != null){
				newRow[7] = row[map.get("NazwaTowaru").getColumnNumber()].toString();
			}
			Object jednostka = row[map.get("Jednostka").getColumnNumber()];
			newRow[8] = jednostka != null ? jednostka.toString() : null;

			return newRow;
		}

	}

	/**
	 * Value key (DokId, Kolejnosc) that wczytajGrupowo uses as a HashMap key. Equality and hashing
	 * use both ints.
	 */
	public static class Pcm72PozDokPK {

		private int locDokId;
		private int locKolejnosc;

		public Pcm72PozDokPK(int dokId, int kolejnosc) {
			locDokId = dokId;
			locKolejnosc = kolejnosc;
		}

		public int getDokId() {
			return locDokId;
		}

		public int getKolejnosc() {
			return locKolejnosc;
		}

		@Override
		public int hashCode() {
			// For key (7,3): 31*1+7 = 38, then 31*38+3 = 1181.
			final int prime = 31;
			int result = 1;
			result = prime * result + locDokId;
			result = prime * result + locKolejnosc;
			return result;
		}

		@Override
		public boolean equals(Object obj) {

			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing exact classes means an instance of a subclass is never equal to a plain
			// key.
			if (getClass() != obj.getClass())
				return false;

			Pcm72PozDokPK other = (Pcm72PozDokPK) obj;
			if (locDokId != other.locDokId)
				return false;
			if (locKolejnosc != other.locKolejnosc)
				return false;

			return true;
		}
	}

	/**
	 * Delegates unchanged to SqlDbTable; duplicate and store(localDBRes, journal) rely on it to
	 * snapshot the current values.
	 */
	@Override
	public UdrStruct toUdr(boolean onlyUpdate) {
		return super.toUdr(onlyUpdate);
	}
}
