package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa mapująca na rekord w tabeli CodeDefinitionElement
 */
public class Pos72CodeDefinitionElement extends SqlDbTable implements Cloneable {

	public static final int rsdkKodTowaru = 0;
	public static final int rsdkPomijalneZnaki = 1;
	public static final int rsdkStaleZnaki = 2;
	public static final int rsdkCenaGr = 3;
	public static final int rsdkCenaZl = 4;
	
	/**
	 * Composite key CDId plus Ordinal, used to find the row on update; no generated id is read
	 * back after an insert.
	 */
	private String[] idFlds = { "CDId", "Ordinal" };
	private String[] getdateFlds = {};
	private String tblName = "CodeDefinitionElement";
	
	/**
	 * Czyta z bazy danych rekordy odpowiadające kryteriom
	 */
	public static Pos72CodeDefinitionElement wczytajWgIdOrdinal(ISqlDbResource conn, 
			int cdId, int ordinal, boolean close) throws Exception {

		Pos72CodeDefinitionElement result = null;

		try {

			String SQL = "select * from CodeDefinitionElement where CDId = :dCDId and Ordinal = :dOrdinal";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dCDId", cdId));
			mainParams.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
			UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
			if (dataStruct != null)
				result = new Pos72CodeDefinitionElement(dataStruct);

		} catch (Throwable th) {

			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

		return result;
	}

	/**
	 * Czyta z bazy danych rekordy odpowiadające kryteriom
	 */
	public static HashMap<String, Pos72CodeDefinitionElement> wczytajDlaDef(ISqlDbResource conn, 
			int cdId, boolean close) throws Exception {

		HashMap<String, Pos72CodeDefinitionElement> result = new HashMap<String, Pos72CodeDefinitionElement>();

		try {

			String SQL = "select * from CodeDefinitionElement where CDId = :dCDId order by Ordinal";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dCDId", cdId));
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(conn, SQL, mainParams, null, false);
			while (iter.next()) {
				Pos72CodeDefinitionElement tmp = new Pos72CodeDefinitionElement(iter.getCurrentValue());
				// Keyed by Ordinal as a decimal string, e.g. ordinal 3 becomes "3". The HashMap
				// drops the query's order by Ordinal, and sorting the keys as strings puts "10"
				// before "2". A duplicate ordinal keeps the last row.
				result.put(Integer.toString(tmp.getOrdinal()), tmp);
			}
			iter.close();

		} catch (Throwable th) {

			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

		return result;
	}

	/**
	 * Usuwa rekordy w bazie danych odpowiadające id
	 */
	public static void usun(ISqlDbResource conn, 
			int cdId, int ordinal, boolean close) throws ESqlDbException {

		// No try/finally here: close is passed to write, and ESqlDbException propagates unwrapped,
		// unlike the readers.
		String SQL = "delete from CodeDefinitionElement where CDId = :dCDId and Ordinal = :dOrdinal";
		ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
		mainParams.add(TSqlDbNamedFactory.createParam("dCDId", cdId));
		mainParams.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
		TSqlDbNamedFactory.write(conn, SQL, mainParams, "", close);

	}

	/**
	 * Tworzy pusty obiekt
	 */
	public Pos72CodeDefinitionElement() {
		this.updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Tworzy obiekt z danych zawartych w strukturze struct
	 */
	public Pos72CodeDefinitionElement(UdrStruct struct) {
		this.updateStructure(struct);
	}

	/**
	 * Ustawia wartość pola CDId
	 */
	public void setCDId(Integer value) {
		setInteger("CDId", value);
	}

	/**
	 * Pobiera wartość pola CDId
	 */
	public Integer getCDId() {
		return getInteger("CDId");
	}

	/**
	 * Ustawia wartość pola Ordinal
	 */
	public void setOrdinal(int value) {
		setInteger("Ordinal", value);
	}

	/**
	 * Pobiera wartość pola Ordinal
	 */
	public int getOrdinal() {
		// A null Ordinal makes this unboxing throw NullPointerException.
		return getInteger("Ordinal");
	}

	/**
	 * Ustawia wartość pola Brand
	 */
	public void setBrand(Integer value) {
		setInteger("Brand", value);
	}

	/**
	 * Pobiera wartość pola Brand
	 */
	public Integer getBrand() {
		return getInteger("Brand");
	}

	/**
	 * Ustawia wartość pola Length
	 */
	public void setLength(Integer value) {
		setInteger("Length", value);
	}

	/**
	 * Pobiera wartość pola Length
	 */
	public Integer getLength() {
		return getInteger("Length");
	}

	/**
	 * Ustawia wartość pola Text
	 */
	public void setText(String value) {
		setString("Text", value);
	}

	/**
	 * Pobiera wartość pola Text
	 */
	public String getText() {
		return getString("Text");
	}

	/**
	 * Uaktualnia parametry obiektu na podstawie danych zawartych w strukturze
	 * struct
	 */
	private void updateStructure(UdrStruct struct) {

		elements = new HashMap<>();

		this.putInteger("CDId", struct);
		this.putInteger("Ordinal", struct);
		this.putInteger("Brand", struct);
		this.putInteger("Length", struct);
		this.putString("Text", struct, true);
		super.setChangeFlag();

	}

	/**
	 * Wstawia lub modyfikuje rekord w bazie danych
	 */
	public void store(boolean trySQLupdate, ISqlDbResource conn, boolean close) throws ESqlDbException {

		try {

			if (trySQLupdate == true) {
				// Próba modyfikacji danych za pomocą SQL update
				ArrayList mainParams = this.prepareParams(false);
				// Sprawdza czy rekord istnieje
				String SQL = "select CDId from " + tblName + " where CDId = :dCDId and Ordinal = :dOrdinal";
				boolean exists = false;
				UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
				if (dataStruct != null)
					exists = true;
				if (exists == true) {
					// Aktualizuje
					String updateSQL = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(conn, updateSQL, mainParams, "", false);
				} else {
					// Wstawia
					String insertSQL = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					// No id is read back, so CDId and Ordinal on this object are left as they
					// were.
					TSqlDbNamedFactory.write(conn, insertSQL, prepareParams(false), "", false);
				}
			} else {
				// Wstawia dane za pomocą SQL insert
				String insertSQL = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				// Without trySQLupdate no check for an existing row with the same key is made; the
				// insert is sent directly.
				TSqlDbNamedFactory.write(conn, insertSQL, prepareParams(false), "", false);
			}

			// Wyzerowuje flagę zmian danych w elementach
			clearChangeFlag();
		} finally {

			if (close)
				conn.release();

		}

	}

	/**
	 * Klonuje element
	 */
	public Object clone() {
		// The clone starts from an empty object and receives this object's elements through
		// copyTo.
		Pos72CodeDefinitionElement res = new Pos72CodeDefinitionElement();
		super.copyTo(res.elements);
		return res;
	}

}
