/*
 * Maps rows of the Barcode table, keyed by Code and ProductId, to objects whose column values live
 * in the inherited elements map. Static methods read the barcodes of a product or of a code,
 * delete one barcode, and compare two instances field by field. store writes an instance back by
 * update or insert. Methods with a returnToPool flag release the connection in a finally block
 * when it is true, while readByCode leaves the connection to its caller.
 */
package pl.com.galnolix.pos72db;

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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72Barcode extends SqlDbTable implements Cloneable {

	private String[] DEFAULT0 = new String[] {};
	private String[] KEY = new String[] { "Code", "ProductId" };
	private String TABLENAME = "Barcode";
	
	public static ArrayList<Pos72Barcode> wczytajKody(ISqlDbResource conn,
			int prodId, boolean returnToPool) throws Exception {

		// The list exists before the query runs, so a product with no barcodes gives an empty
		// list, not null.
		ArrayList<Pos72Barcode> res = new ArrayList<Pos72Barcode>();
		UdrClosableIterator udrIt = null;
		try {
			String sql_ = "select * from Barcode where ProductId = :dProductId";
			ArrayList params = TSqlDbNamedFactory
					.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dProductId", prodId));
			udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql_,
					params, null, false);
			while (udrIt.next()) {
				res.add(new Pos72Barcode(udrIt.getCurrentValue()));
			}
			// Closing here and then setting udrIt to null stops the finally block from closing the
			// iterator a second time on the normal path.
			udrIt.close();
			udrIt = null;
		} catch (Throwable e) {
			throw new Exception("[Pos72Barcode.wczytajKody] "
					+ "prodId = " + Integer.toString(prodId)
					+ e.getMessage(), e);
		} finally { 
			if (udrIt != null) {
				udrIt.close();
			}
			if (returnToPool) {
				conn.release();
			}
		}
		return res;
	}

	public static void usunKod(ISqlDbResource conn, int prodId, String kod,
			boolean returnToPool) throws Exception {

		try {
			String sql_ = "delete from Barcode where ProductId = :dProductId and Code = :dCode";
			ArrayList params = TSqlDbNamedFactory
					.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dProductId", prodId));
			params.add(TSqlDbNamedFactory.createParam("dCode", kod));
			// write gets false and the connection is released in finally, so it is returned even
			// when the delete fails.
			TSqlDbNamedFactory.write(conn, sql_, params, "", false);
		} catch (Throwable e) {
			throw new Exception("[Pos72Barcode.usunKod] "
					+ "prodId = " + Integer.toString(prodId)
					+ ", kod = " + kod
					+ "; " + e.getMessage(), e);
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
	}

	/**
	 * Compares every mapped column. Code uses equals, so a's code must not be null; Multiplier
	 * uses compareTo and ProductName goes through strEqual.
	 */
	public static boolean equalBcd(Pos72Barcode a, Pos72Barcode b) {
		if (!a.getCode().equals(b.getCode())) {
			return false;
		}
		if (a.getIsDefault() != b.getIsDefault()) {
			return false;
		}
		if (a.getMultiplier().compareTo(b.getMultiplier()) != 0) {
			return false;
		}
		if (a.getPriceLevel() != b.getPriceLevel()) {
			return false;
		}
		if (a.getProductId() != b.getProductId()) {
			return false;
		}
		if (!strEqual(a.getProductName(), b.getProductName())) {
			return false;
		}
			
		return true;
	}
	
	public Pos72Barcode() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72Barcode(UdrStruct updStruct) {
		super();
		updateStructure(updStruct);
	}

	public void setCode(String value) {
		setString("Code", value);
	}

	public String getCode() {
		return this.getString("Code");
	}

	public void setProductId(int value) {
		setInteger("ProductId", value);
	}

	public int getProductId() {
		return this.getInteger("ProductId");
	}

	public void setIsDefault(int value) {
		setInteger("IsDefault", value);
	}

	public int getIsDefault() {
		return this.getInteger("IsDefault");
	}

	public void setMultiplier(INumber value) {
		setDecimal("Multiplier", value);
	}

	public INumber getMultiplier() {
		return this.getDecimal("Multiplier");
	}

	public void setProductName(String value) {
		setString("ProductName", value);
	}

	public String getProductName() {
		return this.getString("ProductName");
	}

	public void setPriceLevel(int value) {
		setInteger("PriceLevel", value);
	}

	public int getPriceLevel() {
		return this.getInteger("PriceLevel");
	}

	/**
	 * Replaces the elements map with the six columns taken from st, then sets the change flag that
	 * store clears after a successful write.
	 */
	private void updateStructure(UdrStruct st) {
		elements = new HashMap<>();
		putString("Code", st);
		putInteger("ProductId", st);
		putInteger("IsDefault", st);
		putDecimal("Multiplier", st);
		putString("ProductName", st);
		putInteger("PriceLevel", st);
		super.setChangeFlag();
	}

	/**
	 * Zapisuje kod kreskowy w bazie: aktualizuje istniejacy rekord
	 * (Code + ProductId) lub dodaje nowy.
	 *  
	 * @param checkExists czy sprawdzac, czy kod juz istnieje w bazie
	 * @param conn otwarte po³¹czenie do bazy danych
	 * @param returnToPool czy zwolnic po³¹czenie po wykonanej operacji
	 */	
	public void store(boolean checkExists, ISqlDbResource conn, boolean returnToPool)
	throws ESqlDbException {
		    try {
			// The existence check and the update share one parameter list, which must carry both
			// dCode and dProductId for the select.
			if (checkExists) {
				ArrayList params = prepareParams(true);
		
				UdrStruct stored = TSqlDbNamedFactory
						.readStructOrNullWithRowConv(conn,
								"select Code" + " from " + TABLENAME + " where Code = :dCode and "
										+ "ProductId = :dProductId",	
								params, null, false);
				boolean exists = stored != null;
				if (exists) {
					TSqlDbNamedFactory.write(conn, prepareUpdateSql(true,
							TABLENAME, KEY, DEFAULT0), params, "", false);
				} else {
					ArrayList paramsIn = prepareParams(false);
					// Inserts through prepareInsertSql with no KEY argument, unlike the
					// identity-skipping insert used by the other table classes.
					TSqlDbNamedFactory.write(conn, prepareInsertSql(TABLENAME,
							DEFAULT0), paramsIn, "", false);
				}
			} else {
				ArrayList paramsIn = prepareParams(false);
				TSqlDbNamedFactory.write(conn, prepareInsertSql(TABLENAME,
						DEFAULT0), paramsIn, "", false);
			}
			// Skipped when a write throws, so a failed store leaves the change flag set.
			clearChangeFlag();
		} finally {
			if (returnToPool) {
				conn.release();
			}
		}
		
	}
	
	/**
	 * Metoda wyszukuje kody kreskowe o podanym kodzie.
	 * @param conn otwarte po³¹czenie do bazy danych
	 * @param code kod kreskowy, który ma zostaæ odnaleziony
	 * @param czyTylkoAktywne odnalezione kody ograniczone do wartoœci true: produktów
	 * aktywnych false: Wszystkich
	 * @return Zwraca listê odnalezionych kodów kreskowych.
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	public static List<Pos72Barcode> readByCode(ISqlDbResource conn, String code, boolean czyTylkoAktywne) throws UdrException, ESqlDbException {
		// Takes no returnToPool flag and never releases conn; the caller keeps the connection.
		UdrClosableIterator kodyIterator = null;

		String sql = "SELECT Barcode.* FROM Barcode ";
		// With czyTylkoAktywne true the query is "SELECT Barcode.* FROM Barcode JOIN Product on
		// Product.ProductId = Barcode.ProductId WHERE code = :dCode AND Product.IsActive = 1".
		// With false it filters only by code.
		if (czyTylkoAktywne) {
			sql += " JOIN Product on Product.ProductId = Barcode.ProductId ";
		}
		sql += " WHERE code = :dCode";
		if (czyTylkoAktywne) {
			sql += " AND Product.IsActive = 1 ";
		}
		List<Pos72Barcode> wyniki = null;
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dCode", code));
		try {
			kodyIterator = TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql, params, null, false);
			wyniki = new ArrayList<Pos72Barcode>();
			while (kodyIterator.next()) {
				wyniki.add(new Pos72Barcode(kodyIterator.getCurrentValue()));
			}

		} finally {
			if (kodyIterator != null) {
				kodyIterator.close();
			}
		}

		return wyniki;
	}
	
	/**
	 * The new instance gets its own elements map from the constructor, which copyTo then fills
	 * from this object.
	 */
	@Override
	public Object clone() {
		Pos72Barcode res = new Pos72Barcode();
		super.copyTo(res.elements);
		return res;
	}
}
