/*
 * Maps one ReceiptItem row, keeping its columns in the inherited elements map that updateStructure
 * builds from a UdrStruct. store writes the row and returns its ReceiptItemId: with update true it
 * checks whether that id exists and updates or inserts; otherwise it inserts. On insert, the id
 * comes back through the engine's getLastAddedIdSql query and, on MS SQL Server, the SQL is
 * prefixed with prepareIdentityInsert. The accessors only read and write the named columns of
 * elements.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72ReceiptItemNew extends SqlDbTable implements Cloneable{

	/**
	 * Konstruktor 
	 */
	public Pos72ReceiptItemNew() {
		updateStructure(new TBasicUdrStruct());
	}
	
	/**
	 * Konstruktor 
	 * @param s - Struktura danych
	 */
	public Pos72ReceiptItemNew(UdrStruct s) {
		updateStructure(s);
	}
	
	public void setPosId(Integer PosId) {
		setInteger("PosId", PosId);
	}
	public Integer getPosId() {
		return getInteger("PosId");
	}
	
	public void setReceiptId(Integer ReceiptId) {
		setInteger("ReceiptId", ReceiptId);
	}
	public Integer getReceiptId() {
		return getInteger("ReceiptId");
	}
	
	public void setReceiptItemId(Integer ReceiptItemId) {
		setInteger("ReceiptItemId", ReceiptItemId);
	}
	public Integer getReceiptItemId() {
		return getInteger("ReceiptItemId");
	}
	
	public Integer getProductId() {
		return getInteger("ProductId");
	}
	public void setProductId(Integer ProductId) {
		setInteger("ProductId", ProductId);
	}
	
	public INumber getVatRate() {
		return getDecimal("VatRate");
	}
	public void setVatRate(INumber VatRate) {
		setDecimal("VatRate", VatRate);
	}
	
	public Integer getProductType() {
		return getInteger("ProductType");
	}
	public void setProductType(Integer ProductType) {
		setInteger("ProductType", ProductType);
	}
	
	public INumber getBasePrice() {
		return getDecimal("BasePrice");
	}
	public void setBasePrice(INumber BasePrice) {
		setDecimal("BasePrice", BasePrice);
	}
	
	public INumber getPrice() {
		return getDecimal("Price");
	}
	public void setPrice(INumber Price) {
		setDecimal("Price", Price);
	}
	
	
	public Integer getDiscountType() {
		return getInteger("DiscountType");
	}
	public void setDiscountType(Integer DiscountType) {
		setInteger("DiscountType", DiscountType);
	}
	
	public INumber getDiscountValue() {
		return getDecimal("DiscountValue");
	}
	public void setDiscountValue(INumber DiscountValue) {
		setDecimal("DiscountValue", DiscountValue);
	}
	
	public INumber getQuantity() {
		return getDecimal("Quantity");
	}
	public void setQuantity(INumber Quantity) {
		setDecimal("Quantity", Quantity);
	}
	
	public INumber getTotalBrutto() {
		return getDecimal("TotalBrutto");
	}
	public void setTotalBrutto(INumber TotalBrutto) {
		setDecimal("TotalBrutto", TotalBrutto);
	}
	
	public INumber getTotalNetto() {
		return getDecimal("TotalNetto");
	}
	public void setTotalNetto(INumber TotalNetto) {
		setDecimal("TotalNetto", TotalNetto);
	}
	
	public INumber getTotalDiscount() {
		return getDecimal("TotalDiscount");
	}
	public void setTotalDiscount(INumber TotalDiscount) {
		setDecimal("TotalDiscount", TotalDiscount);
	}
	
	public Integer getIsStorno() {
		return getInteger("IsStorno");
	}
	public void setIsStorno(Integer IsStorno) {
		setInteger("IsStorno", IsStorno);
	}
	
	public Integer getIsReturn() {
		return getInteger("IsReturn");
	}
	public void setIsReturn(Integer IsReturn) {
		setInteger("IsReturn", IsReturn);
	}
	
	public String getBarcode() {
		return getString("Barcode");
	}
	public void setBarcode(String Barcode) {
		setString("Barcode", Barcode);
	}
	
	public Integer getItemType() {
		return getInteger("ItemType");
	}
	public void setItemType(Integer ItemType) {
		setInteger("ItemType", ItemType);
	}
	
	public INumber getRemainingQuantity() {
		return getDecimal("RemainingQuantity");
	}
	public void setRemainingQuantity(INumber RemainingQuantity) {
		setDecimal("RemainingQuantity", RemainingQuantity);
	}
	
	public INumber getSellPrice() {
		return getDecimal("SellPrice");
	}
	public void setSellPrice(INumber SellPrice) {
		setDecimal("SellPrice", SellPrice);
	}
	
	public INumber getPriceMin() {
		return getDecimal("PriceMin");
	}
	public void setPriceMin(INumber PriceMin) {
		setDecimal("PriceMin", PriceMin);
	}
	
	public INumber getDiscountedPrice() {
		return getDecimal("DiscountedPrice");
	}
	public void setDiscountedPrice(INumber DiscountedPrice) {
		setDecimal("DiscountedPrice", DiscountedPrice);
	}
	
	public Integer getCalcType() {
		return getInteger("CalcType");
	}
	public void setCalcType(Integer CalcType) {
		setInteger("CalcType", CalcType);
	}
	
	public IDateTime getExpireDate() {
		return getDate("ExpireDate");
	}
	public void setExpireDate(IDateTime ExpireDate) {
		setDate("ExpireDate", ExpireDate);
	}
	
	public String getExternalId() {
		return getString("ExternalId");
	}
	public void setExternalId(String ExternalId) {
		setString("ExternalId", ExternalId);
	}
	
	public Integer getLotId() {
		return getInteger("LotId");
	}
	public void setLotId(Integer LotId) {
		setInteger("LotId", LotId);
	}
	
	public String getLotNr() {
		return getString("LotNr");
	}
	/**
	 * Although named like a getter, this overload stores the value into LotNr.
	 */
	public void getLotNr(String LotNr) {
		setString("LotNr", LotNr);
	}
	
	public Integer getExtReceiptItemId() {
		return getInteger("ExtReceiptItemId");
	}
	public void setExtReceiptItemId(Integer ExtReceiptItemId) {
		setInteger("ExtReceiptItemId", ExtReceiptItemId);
	}
	
	
	public Integer getPriceLevel() {
		return getInteger("PriceLevel");
	}
	public void setPriceLevel(Integer PriceLevel) {
		setInteger("PriceLevel", PriceLevel);
	}
	
	public Integer getOrdinal() {
		return getInteger("Ordinal");
	}
	public void setOrdinal(Integer Ordinal) {
		setInteger("Ordinal", Ordinal);
	}
	
	public void setQuantityInBullPack(INumber quantityInBullPack) {
		setDecimal("QuantityInBullPack", quantityInBullPack);
	}
	public INumber getQuantityInBullPack() {
		return getDecimal("QuantityInBullPack");
	}
	
	
	// Funkcje klasy
	private void updateStructure(UdrStruct s) {
		// PosId, ReceiptId, ReceiptItemId and QuantityInBullPack are registered without the extra
		// true argument that every other column here is given.
		elements = new HashMap<>();
		putInteger("PosId", s);
		putInteger("ReceiptId", s);
		putInteger("ReceiptItemId", s);
		putInteger("ProductId", s, true);
		putDecimal("VatRate", s, true);
		putInteger("ProductType", s, true);
		putDecimal("BasePrice", s, true);
		putDecimal("Price", s, true);
		putInteger("DiscountType", s, true);
		putDecimal("DiscountValue", s, true);
		putDecimal("Quantity", s, true);
		putDecimal("TotalBrutto", s, true);
		putDecimal("TotalNetto", s, true);
		putDecimal("TotalDiscount", s, true);
		putInteger("IsStorno", s, true);
		putInteger("IsReturn", s, true);
		putString("Barcode", s, true);
		putInteger("ItemType", s, true);
		putDecimal("RemainingQuantity", s, true);
		putDecimal("SellPrice", s, true);
		putDecimal("PriceMin", s, true );
		putDecimal("DiscountedPrice", s, true );
		putInteger("CalcType", s, true );
		putDate("ExpireDate", s, true );
		putString("ExternalId", s, true);
		putInteger("LotId", s, true);
		putString("LotNr", s, true);
		putInteger("ExtReceiptItemId", s, true );
		putInteger("PriceLevel", s, true );
		putInteger("Ordinal", s, true );

		putDecimal("QuantityInBullPack", s);
		
		super.setChangeFlag();
	}
	
	/*
	 * Funkcja zapisująca rekord w bazie danych
	 * @param update - 'true', jesli ma zostac wykonany UPDATE istniejacego rekordu
	 * @param res - zasob bazy danych
	 * @param closeTransaction - 'true', jesli zasob ma zostac zwolniony
	 * @return identyfikator pozycji paragonu
	 */
	public int store(boolean update, ISqlDbResource res, boolean closeTransaction) throws ESqlDbException {
		// idSql stays empty unless the engine is MS SQL Server; id keeps -1 until a write reports
		// an id.
		String idSql = "" ;
		int id = -1;
		boolean recordExists = false;
		try {
			if(update) {
				ArrayList params = prepareParams(true); 
				// The existence check uses only ReceiptItemId, the single entry of idFlds.
				String sql = "select ReceiptItemId" +" FROM "+ tableName +" WHERE ReceiptItemId =:dReceiptItemId " ;
				if(TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false)!=null) {
					recordExists = true;
				}	
					
					
				if(recordExists) {
					TSqlDbNamedFactory.write(res, prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
					// An update does not generate an id, so the current ReceiptItemId is returned.
					id = getReceiptItemId() ;
				} else {
					// Only MS SQL Server gets the prepareIdentityInsert prefix; other engines run
					// the insert SQL alone.
					if(res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						idSql = prepareIdentityInsert(tableName, idFlds, true);
					}
					// getLastAddedIdSql is passed as the follow-up query, and write returns the id
					// it yields.
					id = TSqlDbNamedFactory.write(res, 
							idSql+
							prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), res.getLastAddedIdSql(), false);
				} 
			} else {
				if(res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
					idSql = prepareIdentityInsert(tableName, idFlds, true);
				}
				id = TSqlDbNamedFactory.write(res, 
						idSql+prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), res.getLastAddedIdSql(), false);
			}

			// Copies the new id into the object only when it had none, so a later store(true, ...)
			// finds the row. Example: a new item with a null ReceiptItemId whose insert returns 57
			// now holds 57.
			if(id != -1 && getReceiptItemId() == null) {
				setReceiptItemId(id);
			}
			// Runs only after the write succeeded, so a failed store leaves the record marked as
			// changed.
			clearChangeFlag();
		} finally {
			if(closeTransaction) {
				res.release();
			}
		}
		return id;
	}

	/**
	 * Creates a fresh instance and copies the values into its own elements map.
	 */
	public Object clone() {
        Pos72ReceiptItemNew itemNew = new Pos72ReceiptItemNew();
        super.copyTo(itemNew.elements);
        return itemNew;	
	}

	
	// Prywatne składowe
    private String[] tsFlds = new String[0];                      // Pola typu Timestamp (bez tych, które są kluczami)
    /**
     * ReceiptItemId is the only key; store uses it for the existence check, the UPDATE and the
     * insert.
     */
    private String[] idFlds = { "ReceiptItemId"}; // Pola identyfikacyjne
    private String	tableName = "ReceiptItem"; 
	
}
