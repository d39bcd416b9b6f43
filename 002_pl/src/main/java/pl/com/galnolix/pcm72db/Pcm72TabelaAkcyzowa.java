package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Excise table entry, keyed by GrAkcId and OdDaty, so one group can have several entries with
 * different start dates.
 */
public class Pcm72TabelaAkcyzowa extends SqlDbTable implements Cloneable {
	
	/**
	 * Pojedynczy rekord tabeli akcyzowej.
	 */
	
	private static boolean locIsExistsTable = false;
	/**
	 * Also used to build the map key in getHashKey.
	 */
	private String[] idFlds = { "GrAkcId","OdDaty" };
	private String[] getdateFlds = { };	
	private static String tblName = "TabelaAkcyzowa";
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy(ISqlDbResource db,
			boolean chk) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, db,
				chk);
	}
	
	/**
	 * Metoda usuwa rekord o określonej grupie akcyzowej i dacie obowiązywania
	 * 
	 * @param db
	 *            - połączenie z bazą danych
	 * @param grAkcId
	 * @param odDaty
	 * @param commit  
	 * @throws ESqlDbException
	 */
	public static void usun(ISqlDbResource db, int grAkcId, IDateTime odDaty, boolean commit) throws ESqlDbException {
		String tSQL = "delete from " + tblName
				+ " where GrAkcId = :dGrAkcId and OdDaty = :dOdDaty";
		ArrayList params = TSqlDbNamedFactory
				.createEmptyParamList();

		params.add(TSqlDbNamedFactory.createParam("dOdDaty", odDaty));
		params.add(TSqlDbNamedFactory.createParam("dGrAkcId", grAkcId));
		TSqlDbNamedFactory.write(db, tSQL, params, "", commit);
	}
	
	/**
	 * Metoda odczytuje rekord dla grupy akcyzowej obowiązujący od podanej daty
	 * 
	 * @param grAkcId
	 * @param odDaty
	 * @param conn
	 * @param rowConv
	 * @return rekord
	 * @throws ESqlDbException
	 */
	static public Pcm72TabelaAkcyzowa czytaj(int grAkcId, IDateTime odDaty,
			ISqlDbResource conn, boolean rowConv) throws ESqlDbException {
		Pcm72TabelaAkcyzowa ret = null;
		String tSQL = "select * from " + tblName +
				" where GrAkcId = :dGrAkcId and OdDaty = :dOdDaty";
		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("dOdDaty", odDaty));
		params.add(TSqlDbNamedFactory.createParam("dGrAkcId", grAkcId));
		UdrStruct elem = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn,
				tSQL, params, null, rowConv);
		if (elem != null) {
			ret = new Pcm72TabelaAkcyzowa(elem);
		}
		return ret;
	}
	
	/**
	 * Metoda wczytuje wszystkie wersje tabeli akcyzowej dla podanej grupy akcyzowej. 
	 * 
	 * @param grAkcId -
	 *            identyfikator grupy akcyzowej
	 * @param db -
	 *            połaczenie z bazą danych
	 * @param chk - 
	 * @return HashMap<String, Pcm72TabelaAkcyzowa> - HashMap:
	 * 			kluczem jest GrAkcId oraz OdDaty
	 * @throws ESqlDbException
	 */
	public static HashMap<String, Pcm72TabelaAkcyzowa> 
			wczytajDlaGrAkc(int grAkcId, ISqlDbResource db, boolean chk) 
					throws ESqlDbException {
		HashMap<String, Pcm72TabelaAkcyzowa> ret = 
				new HashMap<String, Pcm72TabelaAkcyzowa>();
		try {
			String sql = "select * from " + tblName +
					" where GrAkcId = :dGrAkcId order by OdDaty";
			
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dGrAkcId", grAkcId));
			
			UdrClosableIterator elems = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, false);
			
			UdrStruct elem;
			Pcm72TabelaAkcyzowa tabelaAkcyzowa;
			while(elems.next()) {
				elem = elems.getCurrentValue();
				tabelaAkcyzowa = new Pcm72TabelaAkcyzowa(elem);
				ret.put(tabelaAkcyzowa.getHashKey(), tabelaAkcyzowa);
			}
			elems.close();
		}catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}finally {
			if (chk) db.release();
		}
		return ret;
	}
	
	public Pcm72TabelaAkcyzowa() {
		updateStructure(new TBasicUdrStruct());
	}	
	
	public Pcm72TabelaAkcyzowa(UdrStruct val) {	
		updateStructure(val);
	}
	
	/**
	 * Metoda zwraca identyfikator grupy akcyzowej
	 * 
	 * @return GrAkcId
	 */
	public Integer getGrAkcId() {
		return getInteger("GrAkcId");
	}	
	
	/**
	 * Metoda ustawia identyfikator grupy akcyzowej na wartość nGrAkcId
	 * 
	 * @param nGrAkcId
	 *            -
	 */
	public void setGrAkcId(Integer nGrAkcId) {
		setInteger("GrAkcId", nGrAkcId);
	}
	
	/**
	 * Metoda zwraca datę, od której obowiązuje rekord.
	 * 
	 * @return odDaty
	 */
	public IDateTime getOdDaty() {
		return getDateTime("OdDaty");
	}
	
	/**
	 * Metoda ustawia datę, od której obowiązuje rekord.
	 * 
	 * @param odDaty
	 *            - data obowiązywania
	 */
	public void setOdDaty(IDateTime odDaty) {
		setDateTime("OdDaty", odDaty);
	}	
	
	/**
	 * @return kwota akcyzy zawarta w cenie.
	 */
	public INumber getStawkaAkc() {
		return getDecimal("StawkaAkc");
	}
	
	/**
	 * @param stawkaAkc - kwota akcyzy zawarta w cenie.
	 */
	public void setStawkaAkc(INumber stawkaAkc) {
		setDecimal("StawkaAkc", stawkaAkc);
	}
	
	/**
	 * @return Procentowo wartość akcyzy w odniesieniu do ceny produktu.
	 */
	public INumber getProcCenyMax() {
		return getDecimal("ProcCenyMax");
	}
	
	/**
	 * @param procCenyMax - Procentowo wartość akcyzy w odniesieniu do ceny produktu.
	 */
	public void setProcCenyMax(INumber procCenyMax) {
		setDecimal("ProcCenyMax", procCenyMax);
	}
	
	/**
	 * @return Minimalna wartość akcyzy dla wybranej grupy akcyzowej. 
	 */
	public INumber getMinStawkaAkc() {
		return getDecimal("MinStawkaAkc");
	}
	
	/**
	 * @param minStawkaAkc - Minimalna wartość akcyzy dla wybranej grupy akcyzowej.
	 */
	public void setMinStawkaAkc(INumber minStawkaAkc) {
		setDecimal("MinStawkaAkc",minStawkaAkc);
	}
	
	/**
	 * rekord konfigurowany na podstawie wiersza z bazy danych
	 * 
	 * @param val
	 */
	private void updateStructure(UdrStruct val) {
		elements = new HashMap<>();
		putInteger("GrAkcId", val);
		putDateTime("OdDaty", val);
		putDecimal("StawkaAkc", val);
		putDecimal("ProcCenyMax", val);
		putDecimal("MinStawkaAkc", val);
		setChangeFlag();
	}

	/**
	 * Key built from GrAkcId and OdDaty, so it is unique per table version.
	 */
	public String getHashKey() {
		return super.getIdAsHash(idFlds);
	}
	
	/**
	 * With checkExisting it updates an existing row with the same key and inserts otherwise.
	 * Without it, it always inserts.
	 */
	public void store(boolean checkExisting, ISqlDbResource conn, boolean chk)
			throws ESqlDbException {
		try {
			if (checkExisting) {
				// Unlike the other tables, the lookup uses parameters prepared with false, and the
				// update reuses them.
				ArrayList tp = prepareParams(false);
				String tsql = "select GrAkcId from " + tblName +
						" where GrAkcId = :dGrAkcId and OdDaty = :dOdDaty";
				boolean isnew = true;
				UdrStruct ustr = TSqlDbNamedFactory
						.readStructOrNullWithRowConv(conn, tsql, tp, null, false);
				if (ustr != null)
					isnew = false;
				if (isnew) {
					tp = prepareParams(false);
					tsql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					TSqlDbNamedFactory.write(conn, tsql, tp, "", false);
				} else {
					tsql = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(conn, tsql, tp, "", false);
				}
			} else {
				ArrayList tp = prepareParams(false);
				String tsql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				TSqlDbNamedFactory.write(conn, tsql, tp, "", false);
			}
			// Reached only if the write succeeded. The connection is released only when chk is
			// true.
			clearChangeFlag();
		} finally {
			if (chk)
				conn.release();
		}
	}
	
}
