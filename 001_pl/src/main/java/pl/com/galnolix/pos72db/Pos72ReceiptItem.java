/*
 * Maps one row of the ReceiptItem table, keyed by PosId, ReceiptId and ReceiptItemId, onto an
 * Entity whose column values are held by the base class and reached through typed getters and
 * setters by column name. Static finders build named parameter lists for TSqlDbNamedFactory and
 * return a wrapped row, a single key, an iterator, a filtered list, or a map from ExternalId to
 * ReceiptItemId; deleteItemsByMap takes such a map and removes those items together with their
 * LotStore and LotClear rows. Instance methods upsert one item, delete a whole receipt, or fill
 * the shared cursor rs with read so that repeated next calls copy each row into this object, so
 * read must come before next. The static methods and write release the resource in finally when
 * their flag is true, while deleteItems and read forward the flag to the base class.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.Entity;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Struktura zdarzenia na rachunku (sprzedaż na rachunku -- klasa transakcyjna)
 * <br>
 */
public class Pos72ReceiptItem extends Entity {
	
	/**
	 * Cursor shared by read and next: read replaces it, next advances it; while it is still null
	 * next returns false without touching any field.
	 */
	private UdrClosableIterator rs = null;
	
  /** Generates the accessors, the structure update and the next() method code for this class.
   */
	@SuppressWarnings("unchecked")
  public final static void main(String[] args) {
   generateGetAndSet(Pos72ReceiptItem.class);
   generateUpdateStructure(Pos72ReceiptItem.class);
   generateNextMethod(Pos72ReceiptItem.class);
  }
  
 //  FINDER METHODS 

	/**
	 * wczytaj -- odczyt pozycji
	 * @param res - transakcja
	 * @param posId - PosId
	 * @param receiptId - ReceiptId
	 * @param itemId - ReceiptItemId
	 * @param checkInTransaction - kontrola w transakcji
	 * @return zwraca czytaną pozycję
	 * @throws Exception - błąd dostępu do bazy
	 */
  public static Pos72ReceiptItem wczytaj( ISqlDbResource res, int posId, int receiptId, int itemId, boolean checkInTransaction) throws Exception {
  	// Selects every column by the full three-part key, so at most one row is expected per call.
  	final String query = "select * from ReceiptItem where PosId = :dPosId and ReceiptId = :dReceiptId and ReceiptItemId = :dReceiptItemId";
  	try {
  		ArrayList arr = TSqlDbNamedFactory.createEmptyParamList();
  		arr.add(TSqlDbNamedFactory.createParam("dPosId", posId));
  		arr.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
  		arr.add(TSqlDbNamedFactory.createParam("dReceiptItemId", itemId));
  		// Unlike wczytajReceiptItemIdByExtId, which uses the OrNull variant and tests for null,
  		// this result goes straight into the constructor, which copies its fields through
  		// updateStructure.
  		UdrStruct ustr = TSqlDbNamedFactory.readStructWithRowConv(res, query, arr, null, "", true);
  		return new Pos72ReceiptItem(ustr);
  	}
    catch (ESqlDbException e) {
    	// Only ESqlDbException is rewrapped as a plain Exception carrying the same message and the
    	// original as cause; other exceptions leave the method unchanged.
    	throw new Exception(e.getMessage(), e);
    }
    finally {
  		// Runs on both the normal and the exceptional path, after the return value has been built;
  		// with the flag false the caller keeps the resource and must release it itself.
  		if (checkInTransaction) res.release();
    }
  }
  
  /**
   * wczytajReceiptItemIdByExtId -- odczyt ReceiptItemId bazując na ExternalId
   * @param res - transakcja
   * @param posId - PosId
   * @param receiptId - ReceiptId
   * @param extItemId - ExternalId
   * @param checkInTransaction - kontrola w transackji
   * @return zwraca wartość ReceiptItemId odczytaną bazując na ExternalId, jezeli nie znaleziono rekordu zwraca null
   * @throws Exception - błąd dostępu do bazy
   */
  public static Integer wczytajReceiptItemIdByExtId( ISqlDbResource res, int posId, int receiptId, String extItemId, boolean checkInTransaction) throws Exception {
  	// Reads only the key column; the lookup is scoped to one receipt, so the same ExternalId may
  	// appear on other receipts without affecting the result.
  	final String query = "select ReceiptItemId from ReceiptItem where PosId = :dPosId and ReceiptId = :dReceiptId and ExternalId = :dExternalId";
  	try {
  		ArrayList arr = TSqlDbNamedFactory.createEmptyParamList();
  		arr.add(TSqlDbNamedFactory.createParam("dPosId", posId));
  		arr.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
  		arr.add(TSqlDbNamedFactory.createParam("dExternalId", extItemId));
  		UdrStruct ustr = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, query, arr, null, false);
  		// A null struct means no item on this receipt carries that ExternalId, and the caller gets
  		// null instead of an exception.
  		if (ustr == null) return null;
  		// The raw column object is converted by getKeyIdAsInt, so the result does not depend on
  		// which numeric type the driver returned.
  		return UdrFactory.getKeyIdAsInt(ustr.getFieldObjectValue("ReceiptItemId"));
  	}
    catch (ESqlDbException e) {
    	throw new Exception(e.getMessage(), e);
    }
    finally {
  		if (checkInTransaction) res.release();
    }
  }
  
  /**
   * wczytajListe -- wczytuje listę pozycji dla podanego dokumentu
   * @param res - transakcja
   * @param posId - PosId
   * @param receiptId - ReceiptId
   * @param checkInTransaction - kontrola w transakcji
   * @return zwraca iterator do listy pozycji
   * @throws Exception - błąd dostępu do bazy
   */
  public static UdrClosableIterator wczytajListe(ISqlDbResource res, int posId, int receiptId, boolean checkInTransaction) throws Exception {
  	// Ordered by ReceiptItemId, so callers and the map built in readItemMapByExternalId see items
  	// in key order.
  	final String query = "select * from ReceiptItem where PosId = :dPosId and ReceiptId = :dReceiptId order by ReceiptItemId";
  	try {
  		ArrayList arr = TSqlDbNamedFactory.createEmptyParamList();
  		arr.add(TSqlDbNamedFactory.createParam("dPosId", posId));
  		arr.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
  		// The open iterator is handed back to the caller, who advances and closes it, as
  		// wczytajListeReceiptItem does.
  		return TSqlDbNamedFactory.readIteratorWithRowConv(res, query, arr, null, false);
  	}
    catch (ESqlDbException e) {
    	throw new Exception(e.getMessage(), e);
    }
    finally {
  		if (checkInTransaction) res.release();
    }
  }

  /**
   * wczytajListeReceiptItem -- wczytuje listę pozycji dla podanego dokumentu (wczytajListe)
   * @param res - transakcja
   * @param posId - PosId
   * @param receiptId - ReceiptId
   * @param tylkoNieStornowane - true: tylko pozycje niestornowane (IsStorno = 0)
   * @param checkInTransaction - kontrola w transakcji
   * @return zwraca listę pozycji
   * @throws Exception - błąd dostępu do bazy
   */
  public static List<Pos72ReceiptItem> wczytajListeReceiptItem(ISqlDbResource res, int posId, int receiptId, boolean tylkoNieStornowane, boolean checkInTransaction) throws Exception {
  	try {
  		List<Pos72ReceiptItem> lista = new ArrayList<Pos72ReceiptItem>();
  		// Passes false so the inner call does not release the resource; this method's own finally
  		// does it once, according to its own flag.
  		UdrClosableIterator iter = wczytajListe(res, posId, receiptId, false);
  		while (iter.next()) {
  			Pos72ReceiptItem item = new Pos72ReceiptItem(iter.getCurrentValue());
  			// The short-circuit skips getIsStorno entirely when filtering is off; when on, the
  			// Integer is unboxed for the comparison, so each row must carry IsStorno. Example:
  			// rows with IsStorno 0, 1, 0 give three items unfiltered and two filtered.
  			if (!tylkoNieStornowane || item.getIsStorno() == 0) lista.add(item);
  		}
  		// Reached only after the loop finishes; exceptions from wczytajListe arrive already
  		// wrapped, and there is no catch here, so any other exception passes through.
  		iter.close();
  		return lista;
  	}
  	finally {
  		if (checkInTransaction) res.release();
  	}
  }

  /**
   * readItemMapByExternalId -- odczytuje pozycje rachunku i umieszcza do mapy
   * @param res - transakcja
   * @param posId - PosId
   * @param receiptId - ReceiptId
   * @param checkInTransaction - kontrola w transackji
   * @return zwraca mapę pozycji rachunku gdzie kluczem jest ExternalId
   * @throws Exception - błąd odczytu
   */
  public static HashMap<String, Integer> readItemMapByExternalId(ISqlDbResource res, int posId, int receiptId, boolean checkInTransaction) throws Exception {
  	try {
  		HashMap<String, Integer> item_map = new HashMap<String, Integer>();
  		
  		// Only the two columns needed for the map are read, ordered by ReceiptItemId.
  		final String query = "select ExternalId, ReceiptItemId from ReceiptItem where PosId = :dPosId and ReceiptId = :dReceiptId order by ReceiptItemId";
  		ArrayList arr = TSqlDbNamedFactory.createEmptyParamList();
  		arr.add(TSqlDbNamedFactory.createParam("dPosId", posId));
  		arr.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
  		UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(res, query, arr, null, false);
  		while (iter.next()) {
  			UdrStruct ustr = iter.getCurrentValue();
  			// Rows without an ExternalId are skipped. Because HashMap.put replaces an existing
  			// entry and rows come in ascending ReceiptItemId, a duplicated ExternalId keeps the
  			// highest id: items 3 and 7 both with ExternalId "A" give A mapped to 7.
  			if (ustr.getFieldObjectValue("ExternalId") != null) {
  				item_map.put(ustr.getFieldStringValue("ExternalId"), UdrFactory.getKeyIdAsInt(ustr.getFieldIntegerValue("ReceiptItemId")));
  			}
  		}
  		iter.close();
  		
  		return item_map;
  	}
  	catch (ESqlDbException e) {
  		throw new Exception(e.getMessage(), e);
  	}
  	finally {
  		if (checkInTransaction) res.release();
  	}
  }
  /**
   * deleteItemsByMap -- usuwanie pozycji po ExternalId
   * @param res - transakcja
   * @param posId - PosId
   * @param receiptId - ReceiptId
   * @param item_map - mapa z indeksami pozycji gdzie kluczem jest ExternalId
   * @param checkInTransaction - kontrola w transeakcji
   * @throws Exception - błąd dostępu do bazy
   */
  public static void deleteItemsByMap(ISqlDbResource res, int posId, int receiptId, HashMap<String, Integer> item_map, boolean checkInTransaction) throws Exception {
  	try {
  		// Three statements share the same three parameters, so one parameter list per item serves
  		// all of them.
  		final String ITEM_QUERY = "delete from ReceiptItem where PosId = :dPosId and ReceiptId = :dReceiptId and ReceiptItemId = :dReceiptItemId";
  		final String LOTSTORE_QUERY = "delete from LotStore where PosId = :dPosId and ReceiptId = :dReceiptId and ReceiptItemId = :dReceiptItemId";
  		final String LOTCLEAR_QUERY = "delete from LotClear where LotId in (select LotId from LotStore where PosId = :dPosId and ReceiptId = :dReceiptId and ReceiptItemId = :dReceiptItemId)";
  		// Only the map values (ReceiptItemIds) reach the SQL; the ExternalId keys are used just to
  		// look them up. An empty map runs no statement and only the optional release happens.
  		for (String key : item_map.keySet()) {
  			ArrayList arr = TSqlDbNamedFactory.createEmptyParamList();
  			arr.add(TSqlDbNamedFactory.createParam("dPosId", posId));
  			arr.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
  			// A fresh parameter list is built for each item so values from the previous iteration
  			// never leak into the next.
  			arr.add(TSqlDbNamedFactory.createParam("dReceiptItemId", item_map.get(key)));
  			// LotClear must go first because its subquery finds LotIds through the LotStore rows
  			// of this item; deleting LotStore first would leave that subquery empty and keep the
  			// LotClear rows. The ReceiptItem row is removed last.
  			TSqlDbNamedFactory.write(res, LOTCLEAR_QUERY, arr, "", false);
  			TSqlDbNamedFactory.write(res, LOTSTORE_QUERY, arr, "", false);
  			TSqlDbNamedFactory.write(res, ITEM_QUERY, arr, "", false);
  		}
  	}
  	catch (Throwable e) {
  		// Catches any Throwable, including runtime exceptions and errors, and rethrows it as a
  		// checked Exception with the same message and the original as cause.
  		throw new Exception(e.getMessage(), e);
  	}
  	finally {
  		if (checkInTransaction) {
  			res.release();
  		}
  	}
  }

  
  
  //  CONSTRUCTORS

  public Pos72ReceiptItem() {
    // Starts from an empty TBasicUdrStruct, so every column is filled from an empty structure
    // before setters are used.
    this(new TBasicUdrStruct());
  }

  public Pos72ReceiptItem(UdrStruct ustr) {
    // Copies the given row into this entity through updateStructure with force set to false.
    updateStructure(ustr, false);
  }

  
  //  DATABASE MANAGEMENT

  @Override
  protected String getTableName() {
    // Returned to the Entity base class for its generic dbx operations; it names the same table
    // that the literal queries in this class use.
    return "ReceiptItem";
  }

  /**
   * write -- zapis zdarzenia sprzedaży na paragonie
   * @param res -- transakcja
   * @param query query wykorzystywane do insertu
   * @param checkInOut -- true - kontrola w transakcji
   * @param tables -- nazwa tabel, do których ma zostać wykonany insert
   * @throws ESqlDbException 
   */
  public int write( ISqlDbResource res, String query, boolean checkInOut, String... tables) throws ESqlDbException {
  	// Decides between update and insert by first checking whether a row with the current PosId,
  	// ReceiptId and ReceiptItemId already exists.
  	try {
  		// na podstawie posId, receiptId oraz receiptItemId sprawdzam, czy taki rekord istnieje
  		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
  		params.add(TSqlDbNamedFactory.createParam("dPosId", getPosId()));
  		params.add(TSqlDbNamedFactory.createParam("dReceiptId", getReceiptId()));
  		params.add(TSqlDbNamedFactory.createParam("dReceiptItemId", getReceiptItemId()));
  		final String row_query = "select ReceiptItemId from ReceiptItem where PosId = :dPosId and ReceiptId = :dReceiptId and ReceiptItemId = :dReceiptItemId";
  		// The inner read is called with false, so it never releases the resource; release is left
  		// to this method's finally.
  		UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, row_query, params, null, false);
  		boolean exists = row != null;

  		if (exists) {
  			// Existing row: the current field values are written back through the base class, and
  			// the key stays as it is.
  			dbxUpdate( true, res, false);
  		}
  		else {
  			// New row: the value returned by dbxInsert becomes this item's ReceiptItemId, so the
  			// method's result is the inserted key. Example: key (1, 5, 12) already present returns
  			// 12 after an update; otherwise the id returned by the insert is stored and returned.
  			setReceiptItemId(dbxInsert(query, res, false, tables));
  		}

    }
    catch (ESqlDbException e) {
    	// Rethrown unchanged; the catch exists only alongside the finally, so callers still see
    	// ESqlDbException.
    	throw e;
    }
    finally {
  		if (checkInOut) res.release();
    }    		
  	// Read from this object's fields after the finally has run, so the resource may already be
  	// released when the id is returned.
  	return getReceiptItemId();
  }

  /**
   * deleteItems -- usuwanie pozycji rachunku
   * @param res -- transakcja
   * @param checkInOut -- kontrola w transacji
   * @throws ESqlDbException 
   */
  public void deleteItems( ISqlDbResource res, boolean checkInOut) throws ESqlDbException {
  	try {
  		// Deletes every item of the receipt, not only this one, because the condition uses only
  		// ReceiptId and PosId. Example: ReceiptId 5, PosId 1 gives "ReceiptId=5 AND PosId=1"; a
  		// null id throws NullPointerException from toString before any database call.
  		dbxDelete(res, checkInOut, "ReceiptId=" + getReceiptId().toString() + " AND PosId=" + getPosId().toString());
  	}
  	catch (ESqlDbException e) {
  		throw e;
  	}
  }
  
  /**
   * read -- funkcja wczytuje rekordy pasujące do klucza i umieszcza je w iteratorze rs
   * @param res
   * @param checkInOut
   * @throws ESqlDbException
   * @throws UdrException
   */
  public void read ( ISqlDbResource res, boolean checkInOut) throws ESqlDbException, UdrException {
  	// Uses the same receipt-wide condition as deleteItems and only stores the cursor; this
  	// object's fields change only when next is called.
  	rs = dbxSelect(res, checkInOut, "ReceiptId=" + getReceiptId().toString() + " AND PosId=" + getPosId().toString(), "");
  }
  
  // GETTERS AND SETTERS
  
  
 //  -
 // -------------------------------------------------------------------------
 // POSID - Numer kasy, tj. Identyfikator kasy. 
 //  -
  public Integer getPosId() {
      // Every accessor below reads or writes a value held by the Entity base class under the
      // column name given as a string.
      return getInteger("PosId");
  }

  public void setPosId(Integer value) {
      setInteger("PosId", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // RECEIPTITEMID - Identyfikator pozycji (rekordu w tabeli)
 //  -
  public Integer getReceiptItemId() {
      return getInteger("ReceiptItemId");
  }

  public void setReceiptItemId(Integer value) {
      setInteger("ReceiptItemId", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // RECEIPTID - Numer dokumentu. Identyfikator rachunku
 //  -
  public Integer getReceiptId() {
      return getInteger("ReceiptId");
  }

  public void setReceiptId(Integer value) {
      setInteger("ReceiptId", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // PRODUCTID - Identyfikator towaru
 //  -
  public Integer getProductId() {
      return getInteger("ProductId");
  }

  public void setProductId(Integer value) {
      setInteger("ProductId", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // EXTRECEIPTITEMID - Numer pozycji w dokumencie przekazany przez kasę
 //  -
  public Integer getExtReceiptItemId() {
      return getInteger("ExtReceiptItemId");
  }

  public void setExtReceiptItemId(Integer value) {
      setInteger("ExtReceiptItemId", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // VATRATE - Stawka VAT
 //  -
  public INumber getVatRate() {
      return getINumber("VatRate");
  }

  public void setVatRate(INumber value) {
      setINumber("VatRate", value);
  }

  /**
   * The add variants delegate to addINumber on the same column instead of replacing the stored
   * value.
   */
  public void addVatRate(INumber value) {
      addINumber("VatRate", value);
  }

  /**
   * The BigDecimal overloads wrap the value with TNumbersFactory.createNumber; next uses them
   * because it reads numeric columns as BigDecimal.
   */
  public void setVatRate(BigDecimal value) {
      setINumber("VatRate", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // PRODUCTTYPE - Typ pozycji sprzedaży towaru
 //  -
  public Integer getProductType() {
      return getInteger("ProductType");
  }

  public void setProductType(Integer value) {
      setInteger("ProductType", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // BASEPRICE - Cena bazowa
 //  -
  public INumber getBasePrice() {
      return getINumber("BasePrice");
  }

  public void setBasePrice(INumber value) {
      setINumber("BasePrice", value);
  }

  public void addBasePrice(INumber value) {
      addINumber("BasePrice", value);
  }

  public void setBasePrice(BigDecimal value) {
      setINumber("BasePrice", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // PRICE - Cena pozycji rachunku (po rabacie)
 //  -
  public INumber getPrice() {
      return getINumber("Price");
  }

  public void setPrice(INumber value) {
      setINumber("Price", value);
  }

  public void addPrice(INumber value) {
      addINumber("Price", value);
  }

  public void setPrice(BigDecimal value) {
      setINumber("Price", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // DISCOUNTTYPE - Typ rabatu
 //  -
  public Integer getDiscountType() {
      return getInteger("DiscountType");
  }

  public void setDiscountType(Integer value) {
      setInteger("DiscountType", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // DISCOUNTVALUE - Wartość rabatu pozycji
 //  -
  public INumber getDiscountValue() {
      return getINumber("DiscountValue");
  }

  public void setDiscountValue(INumber value) {
      setINumber("DiscountValue", value);
  }

  public void addDiscountValue(INumber value) {
      addINumber("DiscountValue", value);
  }

  public void setDiscountValue(BigDecimal value) {
      setINumber("DiscountValue", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // QUANTITY - Ilość
 //  -
  public INumber getQuantity() {
      return getINumber("Quantity");
  }

  public void setQuantity(INumber value) {
      setINumber("Quantity", value);
  }

  public void addQuantity(INumber value) {
      addINumber("Quantity", value);
  }

  public void setQuantity(BigDecimal value) {
      setINumber("Quantity", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // TOTALBRUTTO - Suma sprzedaży brutto
 //  -
  public INumber getTotalBrutto() {
      return getINumber("TotalBrutto");
  }

  public void setTotalBrutto(INumber value) {
      setINumber("TotalBrutto", value);
  }

  public void addTotalBrutto(INumber value) {
      addINumber("TotalBrutto", value);
  }

  public void setTotalBrutto(BigDecimal value) {
      setINumber("TotalBrutto", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // TOTALNETTO - Suma sprzedaży netto
 //  -
  public INumber getTotalNetto() {
      return getINumber("TotalNetto");
  }

  public void setTotalNetto(INumber value) {
      setINumber("TotalNetto", value);
  }

  public void addTotalNetto(INumber value) {
      addINumber("TotalNetto", value);
  }

  public void setTotalNetto(BigDecimal value) {
      setINumber("TotalNetto", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // TOTALDISCOUNT - = rabat całkowity (suma rabatów dla zdarzenia)
 //  -
  public INumber getTotalDiscount() {
      return getINumber("TotalDiscount");
  }

  public void setTotalDiscount(INumber value) {
      setINumber("TotalDiscount", value);
  }

  public void addTotalDiscount(INumber value) {
      addINumber("TotalDiscount", value);
  }

  public void setTotalDiscount(BigDecimal value) {
      setINumber("TotalDiscount", TNumbersFactory.createNumber(value));
  }

 //  -
 // -------------------------------------------------------------------------
 // ISSTORNO - Czy pozycja sprzedaży jest stornem
 //  -
  public Integer getIsStorno() {
      // wczytajListeReceiptItem compares this value with 0 to keep only non-storno items.
      return getInteger("IsStorno");
  }

  public void setIsStorno(Integer value) {
      setInteger("IsStorno", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // ISRETURN - Czy pozycja sprzedaży jest zwrotem. 
 //  -
  public Integer getIsReturn() {
      return getInteger("IsReturn");
  }

  public void setIsReturn(Integer value) {
      setInteger("IsReturn", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // Barcode - kod kreskowy przekazany z kasy
 //  -
  public String getBarcode() {
  		return getString("Barcode");
  }
  
  public void setBarcode(String barcode) {
  		setString("Barcode", barcode);
  }
  
 //  -
 // -------------------------------------------------------------------------
 // ItemType - typ pozycji
 //  -
  public Integer getItemType() {
  	return getInteger("ItemType");
  }

  public void setItemType(Integer value) {
  	setInteger("ItemType", value);
  }

 //  -
 // -------------------------------------------------------------------------
 // Remaining Quantity - pozostała ilość do rozliczenia sprzedaży
 //  -
  public INumber getRemainingQuantity() {
  	return getINumber("RemainingQuantity");
  }
  public void setRemainingQuantity(INumber remainquantity) {
  		setINumber("RemainingQuantity", remainquantity);
  	
  }

  public void addRemainingQuantity(INumber remainquantity) {
  		addINumber("RemainingQuantity", remainquantity);
  }
  
  public void setRemainingQuantity(BigDecimal remainquantity) {
  		setINumber("RemainingQuantity", TNumbersFactory.createNumber(remainquantity));
	
  }
//  -
//  -------------------------------------------------------------------------
//  SELLPRICE - cena sprzedaży pozycji rachunku
//  -
  public INumber getSellPrice() {
		return getINumber("SellPrice");
	}

	public void setSellPrice(INumber sellprice) {
		setINumber("SellPrice", sellprice);
		
	}
	public void addSellPrice(INumber sellprice) {
		addINumber("SellPrice", sellprice);
	}
	public void setSellPrice(BigDecimal sellprice) {
		setINumber("SellPrice", TNumbersFactory.createNumber(sellprice));
		
	}
//   -
//  -------------------------------------------------------------------------
//  PRICEMIN
//  -
  public INumber getPriceMin() {
		return getINumber("PriceMin");
	}
	public void setPriceMin(INumber pricemin) {
			setINumber("PriceMin", pricemin);
	}
	public void addPriceMin(INumber pricemin) {
			addINumber("PriceMin", pricemin);
		
	}
	public void setPriceMin(BigDecimal pricemin) {
			setINumber("PriceMin", TNumbersFactory.createNumber(pricemin));
		
	}

//  -
 //  -------------------------------------------------------------------------
 //  DISCOUNTEDPRICE - Cena pozycji rachunku po rabacie
 //  -
  public INumber getDiscountedPrice() {
		return getINumber("DiscountedPrice");
	}
	public void setDiscountedPrice(INumber discountedprice) {
			setINumber("DiscountedPrice", discountedprice);
		
	}
	public void addDiscountedPrice(INumber discountedprice) {
			addINumber("DiscountedPrice", discountedprice);

	}
	public void setDiscountedPrice(BigDecimal discountedprice) {
			setINumber("DiscountedPrice", TNumbersFactory.createNumber(discountedprice));
		
	}
//  -
 //  -------------------------------------------------------------------------
 //  CALCTYPE - jaki typ ceny przyjąć do obliczeń
 //  -
  public Integer getCalcType() {
		return getInteger("CalcType");
	}
	public void setCalcType(Integer calctype) {
			setInteger("CalcType", calctype);
		
	}
	
	// -----------------------------------------------------------------------
  // EXPIREDATE - Data przydatności towarów
  // -----------------------------------------------------------------------
    
  public IDateTime getExpireDate() {
    return getIDateTime("ExpireDate");
  }

  public void setExpireDate(IDateTime value) {
    setIDateTime("ExpireDate", value);
  }
  
  // EXTERNALID -- identyfikator zewnętrzny
  
  public String getExternalId() {
  	// ExternalId is the key used by wczytajReceiptItemIdByExtId and readItemMapByExternalId to
  	// find an item within a receipt.
  	return getString("ExternalId");
  }
  
  public void setExternalId(String ext_id) {
  	setString("ExternalId", ext_id);
  }
  
	// -----------------------------------------------------------------------
  // LOTID - Identyfikator LOTU
  // -----------------------------------------------------------------------
	public void setLotId(Integer lotId) {
		setInteger("LotId", lotId);
	}

	public Integer getLotId() {
		return getInteger("LotId");
	}

	// -----------------------------------------------------------------------
  // LOTNR - Numer LOTU
  // -----------------------------------------------------------------------
	
  public String getLotNr() {
  	return getString("LotNr");
  }
  
  public void setLotNr(String lotNr) {
  	setString("LotNr", lotNr);
  }
  
  // UDR STRUCTURE UPDATE
  /*
   * Maps the fields of the given structure onto the columns of this entity.
   */
  private void updateStructure(UdrStruct ustr, boolean force) {
    // Copies each listed column from the given structure into this entity's own storage, with the
    // put variant chosen by column type.
    putIdInteger("ReceiptId", ustr, false, force);
    putIdInteger("PosId", ustr, false, force);
    // ReceiptItemId is the only id column passed true as the third argument; ReceiptId, PosId,
    // ProductId and ExtReceiptItemId pass false.
    putIdInteger("ReceiptItemId", ustr, true, force);
    putIdInteger("ProductId", ustr, false, force);
    putIdInteger("ExtReceiptItemId", ustr, false, force);
    putINumber("VatRate", ustr, force);
    putInteger("ProductType", ustr, force);
    putINumber("BasePrice", ustr, force);
    putINumber("Price", ustr, force);
    putInteger("DiscountType", ustr, force);
    putINumber("DiscountValue", ustr, force);
    putINumber("Quantity", ustr, force);
    putINumber("TotalBrutto", ustr, force);
    putINumber("TotalNetto", ustr, force);
    putINumber("TotalDiscount", ustr, force);
    putInteger("IsStorno", ustr, force);
    putInteger("IsReturn", ustr, force);
    putString("Barcode", ustr, force);
    putInteger("ItemType", ustr, force);
    putINumber("RemainingQuantity", ustr, force);
    putINumber("SellPrice", ustr, force);
    putINumber("PriceMin", ustr, force);
    putINumber("DiscountedPrice", ustr, force);
    putInteger("CalcType", ustr, force);
    // The date is the only column mapped with an extra numeric argument, here 0.
    putIDateTime("ExpireDate", ustr, 0 , force);
    putString("ExternalId",ustr, force);
    putInteger("LotId", ustr, force);
    putString("lotNr", ustr, force);
    
  }
  
  /**
   * następny wiersz z odpowiedzi
   * @return prawda - jeżeli są jeszcze dane, fałsz - jeżeli odpowiedź została wyczerpana
   * @throws UdrException
   */
  public boolean next() throws UdrException {
  	// Stays false when read has not run yet (rs is null) or when the cursor is exhausted; true
  	// only when a new row was copied.
  	boolean b = false;
  	try {
  		if (rs != null) {
  			// A column is copied only when it is non-null in the row, so a null leaves the value
  			// from the previous row in place. Example: Barcode "X" on the first row and null on
  			// the second leaves getBarcode returning "X" after the second call.
  			if (rs.next()) {
  				b = true;
  				UdrStruct ustr = rs.getCurrentValue();
  				
  				Integer posId = ustr.getFieldIntegerValue("PosId");
  				if (posId != null) setPosId(posId);
  				
  				Integer receiptItemId = ustr.getFieldIntegerValue("ReceiptItemId");
  				if (receiptItemId != null) setReceiptItemId(receiptItemId);
  				
  				Integer receiptId = ustr.getFieldIntegerValue("ReceiptId");
  				if (receiptId != null) setReceiptId(receiptId);
  				
  				Integer productId = ustr.getFieldIntegerValue("ProductId");
  				if (productId != null) setProductId(productId);
  				
  				Integer extReceiptItemId = ustr.getFieldIntegerValue("ExtReceiptItemId");
  				if (extReceiptItemId != null) setExtReceiptItemId(extReceiptItemId);
  				
  				// Numeric columns are read as BigDecimal and stored through the BigDecimal setter
  				// overloads, which convert them to INumber.
  				BigDecimal vatRate = ustr.getFieldBigDecimalValue("VatRate");
  				if (vatRate != null) setVatRate(vatRate);
  					
  				Integer productType = ustr.getFieldIntegerValue("ProductType");
  				if (productType != null) setProductType(productType);
  				
  				BigDecimal basePrice = ustr.getFieldBigDecimalValue("BasePrice");
  				if (basePrice != null) setBasePrice(basePrice);
  				
  				BigDecimal price = ustr.getFieldBigDecimalValue("Price");
  				if (price != null) setPrice(price);
  				
  				Integer discountType = ustr.getFieldIntegerValue("DiscountType");
  				if (discountType != null) setDiscountType(discountType);
  				
  				BigDecimal discountValue = ustr.getFieldBigDecimalValue("DiscountValue");
  				if (discountValue != null) setDiscountValue(discountValue);
  				
  				BigDecimal quantity = ustr.getFieldBigDecimalValue("Quantity");
  				if (quantity != null) setQuantity(quantity);

  				BigDecimal totalBrutto = ustr.getFieldBigDecimalValue("TotalBrutto");
  				if (totalBrutto != null) setTotalBrutto(totalBrutto);

  				BigDecimal totalNetto = ustr.getFieldBigDecimalValue("TotalNetto");
  				if (totalNetto != null) setTotalNetto(totalNetto);

  				BigDecimal totalDiscount = ustr.getFieldBigDecimalValue("TotalDiscount");
  				if (totalDiscount != null) setTotalDiscount(totalDiscount);

  				Integer isStorno = ustr.getFieldIntegerValue("IsStorno");
  				if (isStorno != null) setIsStorno(isStorno);
  				
  				Integer isReturn = ustr.getFieldIntegerValue("IsReturn");
  				if (isReturn != null) setIsReturn(isReturn);

  				String barcode = ustr.getFieldStringValue("Barcode");
  				if (barcode != null) setBarcode(barcode);
  				
  				Integer itemType = ustr.getFieldIntegerValue("ItemType");
  				if (itemType != null) setItemType(itemType);

  				BigDecimal remainingQuantity = ustr.getFieldBigDecimalValue("RemainingQuantity");
  				if (remainingQuantity != null) setRemainingQuantity(remainingQuantity);

  				BigDecimal sellPrice = ustr.getFieldBigDecimalValue("SellPrice");
  				if (sellPrice != null) setSellPrice(sellPrice);

  				BigDecimal priceMin = ustr.getFieldBigDecimalValue("PriceMin");
  				if (priceMin != null) setPriceMin(priceMin);

  				BigDecimal discountedPrice = ustr.getFieldBigDecimalValue("DiscountedPrice");
  				if (discountedPrice != null) setDiscountedPrice(discountedPrice);
  				
  				Integer calcType = ustr.getFieldIntegerValue("CalcType");
  				if (calcType != null) setCalcType(calcType);
  				
  				Date expireDate = ustr.getFieldDateValue("ExpireDate");
  				// The java.util.Date from the row is converted to IDateTime with TDateTimeFactory
  				// before storing.
  				if (expireDate != null) setExpireDate(TDateTimeFactory.createDateTime(expireDate));
  				
  				String extId = ustr.getFieldStringValue("ExternalId");
  				if (extId != null) setExternalId(extId);

  				// LotId and LotNr are the only columns checked with hasField first, so rows whose
  				// structure lacks them are still accepted.
  				if (ustr.hasField("LotId") && ustr.getFieldObjectValue("LotId") != null) {
  					setLotId(ustr.getFieldIntegerValue("LotId"));
  				}
  				
  				if (ustr.hasField("LotNr") && ustr.getFieldObjectValue("LotNr") != null) {
  					setLotNr(ustr.getFieldStringValue("LotNr"));
  				}
  			}
  		}
  	}
  	catch (UdrException e) {
  		// UdrException is rethrown unchanged, so the signature's declared exception is exactly
  		// what callers receive.
  		throw e;
  	}
  	
  	return b;
  }
  
  
}
