/*
 * Maps one row of the StanZgody table, keyed by the KontrId and ZgId pair, onto a record object
 * whose column values live in the inherited elements map. Static readers run named-parameter SQL
 * through TSqlDbNamedFactory and wrap each returned UdrStruct in a new instance. Instance writers
 * build their SQL and parameters from that map and clear the change flag only after the write
 * returns. The static existence flag is shared by all instances and stays false until
 * sprawdzWersjeBazy has run.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72StanZgody extends SqlDbTable implements Cloneable {

	/**
	 * Rekord zawiera status zgody dla kontrhenta
	 * 
	 * Primary key:
	 * 
	 * KontrId
	 * ZgId
	 * 
	 */

	// -- static part --

	private static boolean locIsExistsTable = false;
	/**
	 * Key columns, given to the insert and update SQL builders as the identity fields.
	 */
	private static String idFlds[] = { "KontrId", "ZgId" };
	/**
	 * Only the insert builders get this list; update calls pass an empty array instead.
	 */
	private static String[] getdatetab = { "Zmiana" };
	private static String tblName = "StanZgody";

	static public boolean isExistsTable() {
		return locIsExistsTable;
	}

	static public void sprawdzWersjeBazy(ISqlDbResource db,
			boolean chk) {
		// The result is kept in a static field, so one check covers every instance until the next
		// call.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, db,
				chk);
	}

	static public boolean equalsPrimaryKey(Pcm72StanZgody o0,
			Pcm72StanZgody o1) {
		// compareTo compares the Integer values, so two separate Integer objects holding the same
		// number count as equal, which == would not guarantee.
		if (o0.getKontrId().compareTo(o1.getKontrId()) != 0)
			return false;
		if (o0.getZgId().compareTo(o1.getZgId()) != 0)
			return false;
		return true;
	}

	/**
	 * Compares every non-key column: Status and Zmiana by value, Kiedy by exact string equality,
	 * and Wersja ignoring case.
	 */
	static public boolean equalsOtherFields(Pcm72StanZgody o0,
			Pcm72StanZgody o1) {
		if (o0.getStatus().compareTo(o1.getStatus()) != 0)
			return false;
		if (!o0.getKiedy().equals(o1.getKiedy()))
			return false;
		// A null Wersja matches only another null; with one side null the records differ, and the
		// case-insensitive check below runs only when both are set.
		if ((o0.getWersja()==null && o1.getWersja()!=null) ||
			(o0.getWersja()!=null && o1.getWersja()==null))
			return false;
		if (o0.getWersja()!=null && o1.getWersja()!=null && !o0.getWersja().equalsIgnoreCase(o1.getWersja()))
			return false;
		if (o0.getZmiana().compareTo(o1.getZmiana()) != 0)
			return false;
		return true;
	}

	// -- instance part --

	/**
	 * Konstruktor tworzący pusty rekord
	 */
	public Pcm72StanZgody() {
		// An empty source struct registers all six columns with no values read in.
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor tworzący rekord na podstawie wierszu z bazy danych
	 * @param currentValue
	 */
	public Pcm72StanZgody(UdrStruct currentValue) {
		super();

		updateStructure(currentValue);
	}

	public void setKontrId( Integer nKontrId ) {
		setInteger("KontrId", nKontrId);
	}
	
	public Integer getKontrId( ) {
		return getInteger("KontrId");
	}
	
	public void setZgId( Integer nZgId ) {
		setInteger("ZgId", nZgId);
	}
	
	public Integer getZgId( ) {
		return getInteger("ZgId");
	}
	
	public void setStatus( Integer nStatus ) {
		setInteger("Status", nStatus);
	}
	
	public Integer getStatus( ) {
		return getInteger("Status");
	}
	
	public void setKiedy( String nKiedy ) {
		setString("Kiedy", nKiedy);
	}
	
	
	public String getKiedy( ) {
		return getString("Kiedy");
	}
	
	public void setWersja( String nWersja ) {
		setString("Wersja", nWersja);
	}
	
	
	public String getWersja( ) {
		return getString("Wersja");
	}
	
	public IDateTime getZmiana( ) {
		return getDateTime("Zmiana");
	}
	
	public void setZmiana( IDateTime zmiana ) {
		setDateTime("Zmiana", zmiana );
	}
	
	
	/**
	 * Metoda koniguruje strukturę rekordu
	 * 
	 * @param val
	 *            - nowa struktura
	 */
	private void updateStructure(UdrStruct val) {
		// Replaces the whole map, so nothing from an earlier structure survives; each put
		// registers a column by type and takes its value from val.
		elements = new HashMap<>();
		putInteger("KontrId", val);
		putInteger("ZgId", val);
		putInteger("Status", val);
		putString("Kiedy", val);
		putString("Wersja", val);
		putDateTime("Zmiana", val);
		// Marks the fresh record as changed; store, update and insert clear this flag after
		// writing.
		setChangeFlag();
	}

	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	/**
	 * Metoda odczytuje rekord stanu zgody dla podanego kontrahenta i zgody
	 * 
	 * @param db
	 *            - połączenie z bazą danych
	 * @param ktrId 
	 * @param zgId
	 * @return udr rekordu
	 * @throws ESqlDbException
	 */
	static public Pcm72StanZgody wczytaj(ISqlDbResource db, int ktrId, int zgId, 
			boolean rowConv) throws ESqlDbException {
		// Stays null when no row matches the key pair.
		Pcm72StanZgody ret = null;

		ArrayList params = TSqlDbNamedFactory
				.createEmptyParamList();

		String tSQL = "select * from " + tblName
				+ " where KontrId=:dKontrId and ZgId = :dZgId";
		params.add(TSqlDbNamedFactory.createParam("dKontrId", ktrId ));
		params.add(TSqlDbNamedFactory.createParam("dZgId", zgId ));

		UdrStruct currentValue = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(db, tSQL, params, null, rowConv);
		if (currentValue != null)
			ret = new Pcm72StanZgody(currentValue);
		return ret;
	}

	/**
	 * Returns every consent row for one contractor, and an empty list when there is none.
	 */
	static public List<Pcm72StanZgody> wczytaj(ISqlDbResource db, int ktrId) throws ESqlDbException, UdrException {
		List<Pcm72StanZgody> ret = new ArrayList<Pcm72StanZgody>();
		String tSQL = "SELECT * FROM " + tblName + " WHERE KontrId = :dKontrId";
		ArrayList params = TSqlDbNamedFactory
				.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dKontrId", ktrId));
		UdrClosableIterator iter = null;
		try {
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(db, tSQL,
					params, null, false);
			UdrStruct buff = null;
			while ((iter.next())) {
				buff = iter.getCurrentValue();
				Pcm72StanZgody p = new Pcm72StanZgody(buff);
				ret.add(p);
			}
		} finally {
			// Closes the iterator even when reading or building a record throws.
			if (iter != null)
				iter.close();
		}
		return ret;
	}
	
	/**
	 * Metoda zwraca iterator do rekorów posortowanych wg zmiana
	 * dla danych o zmianach nowszych niż zmiana
	 * @param db
	 * @param zmiana
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	static public UdrClosableIterator wczytajOd(ISqlDbResource db, IDateTime zmiana,
			int ktrId, int zgId) throws ESqlDbException, UdrException {
		
		// Reads pages ordered by key that start after (ktrId, zgId) and keep only rows changed
		// after zmiana; with ktrId=5 and zgId=3, rows (5,4) and (6,1) qualify but (5,3) and (4,9)
		// do not; the caller must close the returned iterator.
		String tSQL = "SELECT * FROM " + tblName + " WHERE Zmiana > :dZmiana and " +
				"(KontrId > :dKontrId or (KontrId = :dKontrId1 and ZgId > :dZgId)) ORDER BY KontrId ASC, ZgId ASC";
		ArrayList params = TSqlDbNamedFactory
				.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana));
		params.add(TSqlDbNamedFactory.createParam("dKontrId", ktrId));
		// The contractor id is bound a second time under its own name because the query uses it
		// twice.
		params.add(TSqlDbNamedFactory.createParam("dKontrId1", ktrId));
		params.add(TSqlDbNamedFactory.createParam("dZgId", zgId));
		return TSqlDbNamedFactory.readIteratorWithRowConv(db, tSQL,
				params, null, false);
	}
	
	/**
	 * Zwraca true - jeśli rekord ze statusem jest nowszy niż ten już istniejący
	 * 
	 * @param db
	 * @param ktrId
	 * @param zgId
	 * @param kiedy
	 * @param rowConv
	 * @return
	 * @throws ESqlDbException
	 */
		static public boolean czyToNowszyRekord(ISqlDbResource db, int ktrId, int zgId, 
				String kiedy, boolean rowConv) throws ESqlDbException {
		// Stays true when no row exists for the pair, and becomes false when any stored Kiedy is
		// greater than or equal to kiedy, so an equal value does not count as newer.
		boolean ret = true;

		ArrayList params = TSqlDbNamedFactory
				.createEmptyParamList();

		String tSQL = "select * from " + tblName
				+ " where KontrId=:dKontrId and ZgId = :dZgId and Kiedy>=:dKiedy";
		params.add(TSqlDbNamedFactory.createParam("dKontrId", ktrId ));
		params.add(TSqlDbNamedFactory.createParam("dZgId", zgId ));
		// Kiedy is a string column, so the database orders it as text, not as a date.
		params.add(TSqlDbNamedFactory.createParam("dKiedy", kiedy ));

		UdrStruct currentValue = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(db, tSQL, params, null, rowConv);
		if (currentValue != null)
				ret = false;
		return ret;
	}

	/**
	 * Zapisz rekord do bazy danych
	 * @param check
	 * @param conn
	 * @param chk
	 * @throws ESqlDbException
	 */
	public void store(boolean check, ISqlDbResource conn, boolean chk)
			throws ESqlDbException {
		try {
			if (check) {
				// This parameter list serves both the existence query and, for an existing row,
				// the update.
				ArrayList tp = prepareParams(true);
				String tsql = "select KontrId from " + tblName
						+ " where KontrId=:dKontrId and ZgId = :dZgId";

				boolean isnew = true;
				UdrStruct ustr = TSqlDbNamedFactory
						.readStructOrNullWithRowConv(conn, tsql, tp, null,
								false);

				if (ustr != null)
					isnew = false;

				if (isnew) {
					// A new row gets a fresh list built with false before the insert.
					tp = prepareParams(false);
					tsql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
					TSqlDbNamedFactory.write(conn, tsql, tp, "", false);
				} else {
					// No date fields are passed to the update, so Zmiana is written from the
					// record's own value.
					tsql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(conn, tsql, tp, "", false);
				}
			} else {
				// With check off the insert runs directly; if the key already exists, the error
				// from write reaches the caller.
				ArrayList tp = prepareParams(false);
				String tsql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
				TSqlDbNamedFactory.write(conn, tsql, tp, "", false);
			}
			// Reached only when the write returned normally, so a failed write leaves the record
			// marked as changed.
			clearChangeFlag();
		} finally {
			// When chk is true the connection is released whether the write succeeded or threw.
			if (chk)
				conn.release();
		}
	}

	/**
	 * Uaktualnij rekord do bazy danych
	 * 
	 * @param db
	 * @throws ESqlDbException
	 */
	public void update(ISqlDbResource db) throws ESqlDbException {
		// Updates by key without first checking that the row exists.
		ArrayList params = prepareParams(true);
		String tsql = prepareUpdateSql(true, tblName, idFlds, new String[0] );
		TSqlDbNamedFactory.write(db, tsql, params, "", false);
		clearChangeFlag();
	}
	
	/**
	 * Wstaw rekord do bazy danych
	 * 
	 * @param db
	 * @throws ESqlDbException
	 */
	public void insert(ISqlDbResource db) throws ESqlDbException {
		ArrayList params = prepareParams(false);
		String tsql = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
		TSqlDbNamedFactory.write(db, tsql, params, "", false);
		clearChangeFlag();
	}

	@Override
	public Object clone() {
		// Builds an empty record, then overwrites its element map with this record's values.
		Pcm72StanZgody res = new Pcm72StanZgody();
		super.copyTo(res.elements);
		return res;
	}
	
	
}
