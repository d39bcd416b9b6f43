/*
 * Reads one product's stock levels across stores from a UDR structure: the product name plus a
 * StockInfo table whose rows each become an inner record. The constructor sorts these records by
 * store name, ignoring case. The index-based getters then read fields of that sorted list and
 * throw for any index outside it.
 */
package pl.com.galnolix.retail.storechainclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TStoreChainProductStockInfo implements IStoreChainProductStockInfo {

	@Override
	public int getCount() {
		return locTab.size();
	}

	@Override
	public String getProductName() {
		return locProductName;
	}

	@Override
	public String getShopAddress(int pIndex) throws Exception {
		// Valid indexes run from 0 to getCount()-1 in sorted order. Any other value throws an
		// Exception rather than returning null, and the four getters below check indexes the same
		// way.
		if (pIndex >= 0 && pIndex < locTab.size())
			return locTab.get(pIndex).getShopAddress();
		throw new Exception("Brak rekordu dla indeksu: " + String.valueOf(pIndex));
	}

	@Override
	public String getShopCode(int pIndex) throws Exception {
		if (pIndex >= 0 && pIndex < locTab.size())
			return locTab.get(pIndex).getShopCode();
		throw new Exception("Brak rekordu dla indeksu: " + String.valueOf(pIndex));
	}

	@Override
	public String getShopName(int pIndex) throws Exception {
		if (pIndex >= 0 && pIndex < locTab.size())
			return locTab.get(pIndex).getShopName();
		throw new Exception("Brak rekordu dla indeksu: " + String.valueOf(pIndex));
	}

	@Override
	public String getShopPhone(int pIndex) throws Exception {
		if (pIndex >= 0 && pIndex < locTab.size())
			return locTab.get(pIndex).getShopPhone();
		throw new Exception("Brak rekordu dla indeksu: " + String.valueOf(pIndex));
	}

	@Override
	public INumber getStock(int pIndex) throws Exception {
		if (pIndex >= 0 && pIndex < locTab.size())
			return locTab.get(pIndex).getStock();
		throw new Exception("Brak rekordu dla indeksu: " + String.valueOf(pIndex));
	}

	/**
	 * @throws UdrException
	 * 
	 */
	TStoreChainProductStockInfo(UdrStruct pStruct) throws UdrException {
		super();

		locProductName = pStruct.getFieldStringValue("ProductName");
		
		UdrTable stockTable = pStruct.getFieldTableValue("StockInfo");
		for (int i = 0; i < stockTable.getCount(); i++) {
			// A RuntimeException from a row, such as a failed cast when an element is not a
			// UdrStruct, is wrapped as a UdrException. A UdrException thrown by a row passes
			// through unchanged.
			try {
				locTab.add(new TLocStockInfo((UdrStruct) stockTable.getValue(i)));
			} catch (RuntimeException e) {
				throw new UdrException("B\u0142\u0105d odczytu informacji o stanie towaru",
						e);
			}
		}
		//Posortowanie całej listy wg. nazwy sklepu
		Collections.sort(locTab,new Comparator<TLocStockInfo>(){
			@Override
			public int compare(TStoreChainProductStockInfo.TLocStockInfo o1,
					TStoreChainProductStockInfo.TLocStockInfo o2) {
				return o1.getShopName().compareToIgnoreCase(o2.getShopName());
			}});
	}

	/**
	 * One StockInfo row. Its fields default to empty strings and ZERO, and the constructor
	 * overwrites every one of them.
	 */
	private class TLocStockInfo {
		public TLocStockInfo(UdrStruct pStruct) throws UdrException {
			super();
			locShopCode = pStruct.getFieldStringValue("StoreId");
			locShopName = pStruct.getFieldStringValue("StoreName");
			locShopAddress = pStruct.getFieldStringValue("StoreAddress");
			locShopPhone = pStruct.getFieldStringValue("StorePhone");
			locStock = TNumbersFactory.createNumber(pStruct
					.getFieldBigDecimalValue("ProductStock"));
		}

		String getShopName() {
			return locShopName;
		}

		String getShopAddress() {
			return locShopAddress;
		}

		String getShopPhone() {
			return locShopPhone;
		}

		String getShopCode() {
			return locShopCode;
		}

		INumber getStock() {
			return locStock;
		}

		private String locShopName = "";
		private String locShopAddress = "";
		private String locShopCode = "";
		private String locShopPhone = "";
		private INumber locStock = TNumbersFactory.ZERO;
	}

	private String locProductName = "";
	/**
	 * Filled and sorted only in the constructor.
	 */
	private ArrayList<TLocStockInfo> locTab = new ArrayList<>();
}
