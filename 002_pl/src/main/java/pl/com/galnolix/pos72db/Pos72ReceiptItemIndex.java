/*
 * Maps one row of ReceiptItemIndex, identified by the five columns PosId, ReceiptItemId,
 * ReceiptId, Type and Ordinal, and keeps its values in the inherited elements map. store either
 * inserts the row or, when asked to update, first checks whether a row with the same five keys
 * exists and then updates or inserts. The constructors and clone rebuild elements through
 * updateStructure.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pos72ReceiptItemIndex extends SqlDbTable implements Cloneable {

	/**
	 * Konstruktor 
	 */
	public Pos72ReceiptItemIndex() {
		updateStructure(new TBasicUdrStruct());
	}
	
	/**
	 * Konstruktor 
	 * @param s - Struktura danych
	 */
	public Pos72ReceiptItemIndex(UdrStruct s) {
		updateStructure(s);
	}
	
	public void setPosId(int PosId) {
		setInteger("PosId", PosId);
	}
	public int getPosId() {
		return getInteger("PosId");
	}
	public void setReceiptItemId(int ReceiptItemId) {
		setInteger("ReceiptItemId", ReceiptItemId);
	}
	public int getReceiptItemId() {
		return getInteger("ReceiptItemId");
	}
	public void setReceiptId(int ReceiptId) {
		setInteger("ReceiptId", ReceiptId);
	}
	public int getReceiptId() {
		return getInteger("ReceiptId");
	}
	public void setType(int Type) {
		setInteger("Type", Type);
	}
	public int getType() {
		return getInteger("Type");
	}
	public void setOrdinal(Integer Ordinal) {
		setInteger("Ordinal", Ordinal);
	}
	public Integer getOrdinal() {
		return getInteger("Ordinal");
	}
	public void setItemIndex(String ItemIndex) {
		setString("ItemIndex", ItemIndex);
	}
	public String getItemIndex() {
		return getString("ItemIndex");
	}
	
	// Funkcje klasy
	private void updateStructure(UdrStruct s) {
		// Replaces elements with a fresh map before copying the columns from s, then marks the
		// record as changed; store clears that mark after a successful write.
		elements = new HashMap<>();
		putInteger("PosId", s);
		putInteger("ReceiptItemId", s);
		putInteger("ReceiptId", s);
		putInteger("Type", s);
		putInteger("Ordinal", s);
		putString("ItemIndex", s);
		super.setChangeFlag();		
	}
	
	/*
	 * Funkcja zapisująca rekord w bazie danych
	 * @param update - 'true', jesli ma zostac wykonany UPDATE istniejacego rekordu
	 * @param res - zasob bazy danych
	 * @param closeTransaction - 'true', jesli zasob ma zostac zwolniony
	 */
	public void store(boolean update, ISqlDbResource res, boolean closeTransaction) throws ESqlDbException {
		// With update true, the row is looked up by all five key values and then updated or
		// inserted; with update false it is always inserted. Every call gets false so nothing
		// releases the resource early, and the finally block releases it once when
		// closeTransaction is true. The change flag is cleared only when no exception was thrown.
		boolean recordExists = false;
		try {
			if(update) {
				ArrayList params = prepareParams(true); 
				String sql = "select PosId from "+ tableName + " where PosId = :dPosId and ReceiptItemId = :dReceiptItemId and ReceiptId = :dReceiptId and Type = :dType and Ordinal = :dOrdinal";
				if(TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false)!=null) {
					recordExists = true;
				}	
				
				if(recordExists) {
					TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
				} else {
					TSqlDbNamedFactory.write(res, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
				} 

			} else {
				TSqlDbNamedFactory.write(res, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
			}
			
			clearChangeFlag();
		} finally {
			if(closeTransaction) {
				res.release();
			}
		}
	}	
	
	/**
	 * The copy is built from an empty struct and then filled through copyTo, so it gets its own
	 * elements map.
	 */
	public Object clone() {
        Pos72ReceiptItemIndex itemIndex = new Pos72ReceiptItemIndex();
        super.copyTo(itemIndex.elements);
        return itemIndex;	
	}
	
	// Prywatne składowe
    private String[] tsFlds = new String[0];                      // Pola typu Timestamp (bez tych, które są kluczami)
    private String[] idFlds = { "PosId", "ReceiptItemId", "ReceiptId", "Type", "Ordinal" }; // Pola identyfikacyjne
    private String	tableName = "ReceiptItemIndex"; 
}
