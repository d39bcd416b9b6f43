/*
 * Column map backed by a HashMap whose keys are lower-cased column names, so get, containsKey and
 * put ignore case; it also keeps the highest column number put.
 */
package pl.com.galnolix.udr;

import java.util.HashMap;
import java.util.Iterator;

class TUdrColumnMap implements UdrRowConverter.UdrColumnMap {

	private HashMap<String, UdrRowConverter.UdrColumnMapItem> locMap = null;
	/**
	 * -1 until something is put; puts with numbers 3 and then 1 leave it at 3, and a later smaller
	 * number never lowers it.
	 */
	private int locMaxColNumber = -1;

	
	/**
	 * Uses the given map as it is, without lower-casing its keys, so only entries already keyed in
	 * lower case are found; the maximum reflects only later puts.
	 */
	public TUdrColumnMap(HashMap<String, UdrRowConverter.UdrColumnMapItem> locMap) {
		super();
		this.locMap = locMap;
	}

	public TUdrColumnMap() {
		super();
		locMap = new HashMap<String, UdrRowConverter.UdrColumnMapItem>(30, 0.75f);
	}

	public UdrRowConverter.UdrColumnMapItem get(String columnName) {
		return locMap.get(columnName.toLowerCase());
	}

	public boolean containsKey(String columnName) {
		return locMap.containsKey(columnName.toLowerCase());
	}

	/**
	 * Yields the stored lower-cased keys in HashMap order, which is unspecified.
	 */
	public Iterator<String> iterator() {
		return locMap.keySet().iterator();
	}

	public void put(String columnName, UdrRowConverter.UdrColumnMapItem item) {
		locMap.put(columnName.toLowerCase(), item);
		if (item.getColumnNumber() > locMaxColNumber) {
			locMaxColNumber = item.getColumnNumber();
		}
	}

	public void put(String columnName, int columnNumber, UdrStruct.FieldType columnType) {
		UdrRowConverter.UdrColumnMapItem item = new TUdrColumnMapItem(columnNumber, columnType);
		locMap.put(columnName.toLowerCase(), item);
		if (item.getColumnNumber() > locMaxColNumber) {
			locMaxColNumber = item.getColumnNumber();
		}
	}

	public int getMaxColumnNumber() {
		return locMaxColNumber;
	}

}
