/*
 * Keeps rows in a TreeMap keyed by text built from the chosen key fields, so rows can be found by
 * key, walked in key order and cut into ranges with getSubMap. Rows enter through addRow, which
 * first applies a plan from prepareMixPlan, and then through add, which builds the key. A later
 * row with the same key replaces the earlier one. The typed getters read a field by key and column
 * map, and wrap runtime failures in UdrException.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;

public class SqlRawDataMap extends SqlRawData {

	/**
	 * Ordered by plain string comparison, which is why numeric ids are zero-padded in the keys.
	 */
	private SortedMap<String,Object> locData = null;
	/**
	 * Field names whose values form the key, in key order.
	 */
	private String locKey[] = null;

	public SqlRawDataMap(UdrColumnMap structColMap, String[] locKey){
		super(structColMap);
		this.locData = new TreeMap<String,Object>();
		this.locKey = locKey;
	}
	
	/**
	 * Joins the key field values with ':', writing a null as the word null and ids that UdrFactory
	 * treats as integers as ten-digit zero-padded numbers. For example, id=42 and kod=A give
	 * 0000000042:A, so 42 sorts before 100.
	 */
	private String prepareKeyVal(Object[] row) throws Exception{
		
		String ret = "";
		for (int i = 0; i < locKey.length; i++) {
			if(i >0) ret+=":";
			UdrColumnMapItem item = structColMap.get(locKey[i].toLowerCase());
			if(item == null)
				throw new Exception("Key value preparation failed, field not found: "+locKey[i]);
			// The value is read at its structColMap slot, so the row must already be in this
			// layout; addRow reorders it before calling add.
			Object obj = row[ item.getColumnNumber() ];
			if( obj == null)
				ret+= "null";
			else if( UdrFactory.isKeyIdAsInt(obj) ) {
				ret+= String.format("%010d", UdrFactory.getKeyIdAsInt(obj) );
			} else {
				ret+=obj.toString();
			}
		}

		return ret;
	}


	/**
	 * Builds a key in the same shape from values passed straight in, so callers can look rows up.
	 * Integer and BigDecimal values are padded to ten digits; (42, "A") gives 0000000042:A, which
	 * matches a row only if prepareKeyVal turns each value into the same text.
	 */
	public static String utworzKluczInt(Object[] pk) throws Exception{
		
		String ret = "";
		for (int i = 0; i < pk.length; i++) {
			if(ret.length() > 0) ret+=":";
			Object obj = pk[ i ];
			if( obj == null)
				ret+= "null";
			else if( obj instanceof Integer ) {
				ret+= String.format("%010d", obj );
			} else if( obj instanceof BigDecimal ) {
				ret+= String.format("%010d", UdrFactory.getKeyIdAsInt(obj) );
			} else {
				ret+=obj.toString();
			}
		}

		return ret;
	}

	/**
	 * Keys come out in ascending string order.
	 */
	public Iterator<String> getKeyIterator(){
		return locData.keySet().iterator();
	}
	
	public void addRow(int[] mixPlan, Object[] sqlRow) throws Exception{
		// A null plan means the layouts match, so the caller's array is stored as it is.
		if(mixPlan != null) {
			if(mixPlan.length != sqlRow.length)
				throw new Exception("Map and row have different length");
			Object newRow[] = new Object[sqlRow.length];
			for (int i = 0; i < newRow.length; i++) 
				newRow[i] = mixPlan[i] < 0 ? sqlRow[i] : sqlRow[ mixPlan[i] ];
			sqlRow = newRow;
		}

		this.add( sqlRow );
	}
	
	public void add(Object[] item) throws Exception{
		String key = prepareKeyVal(item);
		// put overwrites any row already stored under the same key.
		locData.put(key, item);
	}
	
	@Override
	public int getSize() {
		return locData.size();
	}
	
	/**
	 * Returns null both for a missing key and for a stored null, while an unknown field throws.
	 */
	public Object getFieldObjectValue(String keyValue, String fieldName) throws UdrException{
		UdrColumnMapItem fd = structColMap.get(fieldName.toLowerCase());
		if(fd == null)
			throw new UdrException("Brak pola: "+fieldName);
		Object[] row =(Object[]) locData.get(keyValue);
		if(row ==null) return null;
		return row[ fd.getColumnNumber() ];
	}

	@Override
	public UdrStruct.FieldType getFieldType(String fieldName) throws UdrException{
		UdrColumnMapItem fd = structColMap.get(fieldName.toLowerCase());
		if(fd == null)
			throw new UdrException("Brak pola: "+fieldName);
		return fd.getColumnType();
	}

	@Override
	public boolean hasField(String fieldName) {
		if(structColMap.containsKey(fieldName.toLowerCase()))
			return true;
		return false;
	}

	
	public BigDecimal getFieldBigDecimalValue(String keyValue, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(keyValue, fieldName);
			if(obj ==null) return null;
			return UdrFactory.getValueAsBigDecimal( obj );
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}

	public Boolean getFieldBooleanValue(String keyValue, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(keyValue, fieldName);
			if(obj ==null) return null;
			// An Integer is read as false when it is 0 and as true otherwise; any other
			// non-Boolean type makes the cast throw, and that exception is wrapped.
			if(obj instanceof Integer)
				return (Integer)obj !=0 ? true : false;
			else
			return (Boolean) obj;
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}
	
	public Date getFieldDateValue(String keyValue,String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(keyValue, fieldName);
			if(obj ==null) return null;
			return (Date) obj;
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}

	/**
	 * Static, so it can fill a row array before the row is added; it writes at the field's slot,
	 * and an out-of-range slot becomes a UdrException.
	 */
	public static void setFieldDateValue(UdrColumnMap structColMap, Object row[], String fieldName,Date value) throws UdrException{
		try {
			UdrColumnMapItem fd = structColMap.get(fieldName.toLowerCase());
			if(fd == null)
				throw new UdrException("Brak pola: "+fieldName);
			row[ fd.getColumnNumber() ] = value;
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}
	
	public Integer getFieldIntegerValue(String keyValue, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(keyValue, fieldName);
			if(obj ==null) return null;
			return UdrFactory.getValueAsInteger( obj );
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}
	
	public String getFieldStringValue(String keyValue, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(keyValue, fieldName);
			if(obj ==null) return null;
			return (String) obj;
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}
	
	public byte[] getFieldBytes(String keyValue, String fieldName) throws UdrException{
		try {
			Object obj = this.getFieldObjectValue(keyValue, fieldName);
			if(obj ==null) return null;
			// A value that is not a byte array gives null instead of an exception.
			if( ! (obj instanceof byte[]))
				return null;
			return (byte[]) obj;
		} catch (RuntimeException e) {
			throw new UdrException("Błąd odczytu pola: "+fieldName,e);
		}
	}


	
	
	/**
	 * TreeMap.subMap includes from and excludes to, and it is a view backed by this map, so later
	 * adds to either map show in both. The key names are copied, while the column map is shared.
	 */
	public SqlRawDataMap getSubMap(String from, String to){
		SortedMap<String, Object> tmpMap = locData.subMap(from, to);
		String sc[] = new String[locKey.length];
		for (int i = 0; i < locKey.length; i++) sc[i] = locKey[i];
		SqlRawDataMap tmpDs = new SqlRawDataMap(structColMap,sc);
		tmpDs.locData = tmpMap;
		return tmpDs;
	}

}
