/*
 * Holds one record of named, typed values in a concurrent map keyed by the upper-cased field name,
 * so lookups ignore case while each entry keeps the name as first given. Each typed add method
 * wraps the value with its type tag and replaces any entry under the same key, and addUdrField
 * picks one of them from a field's declared type. Reads go through getFieldObjectValue, which
 * throws UdrException for an absent field; the typed getters cast its result and turn a failed
 * cast into UdrException. asIterator walks the live map and returns a snapshot of each entry as it
 * is reached.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TBasicUdrStruct implements UdrStruct {

	/**
	 * Entry kept per field: the name exactly as passed (not upper-cased), the value, which may be
	 * null, and the type tag set by whichever add method created it.
	 */
	private class TLocUdrField {
		String name;
		Object value;
		FieldType type;
	} 
	/**
	 * Keys come from fieldName.toUpperCase(), so adding "Name" after "NAME" replaces the earlier
	 * entry; a null fieldName throws NullPointerException at toUpperCase in every method that
	 * takes a name.
	 */
	private ConcurrentHashMap<String, TLocUdrField> fldMap=new ConcurrentHashMap<String, TLocUdrField>();

	/**
	 * The type is stored as given and not checked against the value, so a mismatch surfaces only
	 * when a typed getter casts it.
	 */
	public void addObjectValue(String fieldName, Object value, FieldType type) {
	    TLocUdrField locFld=new TLocUdrField();
	    locFld.type=type;
	    locFld.value=value;
	    locFld.name=new String(fieldName);
	    // The no-argument toUpperCase() uses the default locale, so every add, remove and lookup
	    // must keep using this same call for keys to match.
	    fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addBigDecimalValue(String fieldName, BigDecimal value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.BIGDECIMAL;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	/**
	 * Casts getValue() to the Java type that matches getType(), so a value of the wrong class
	 * throws ClassCastException here; the switch has no default, so a type without a case adds
	 * nothing.
	 */
	public void addUdrField(UdrStructField field) {
		switch(field.getType()){
		case BIGDECIMAL:
			addBigDecimalValue(field.getName(),(BigDecimal)field.getValue());
			break;
		case BOOLEAN:
			addBooleanValue(field.getName(),(Boolean)field.getValue());
			break;
		case DATE:
			addDateValue(field.getName(),(Date)field.getValue());
			break;
		case IDENTIFIER:
			addIdentifierValue(field.getName(),(UdrIdentifier)field.getValue());
			break;
		case INTEGER:
			addIntegerValue(field.getName(),(Integer)field.getValue());
			break;
		case STRING:
			addStringValue(field.getName(),(String)field.getValue());
			break;
		case STRUCT:
			addStructValue(field.getName(),(UdrStruct)field.getValue());
			break;
		case TABLE:
			addTableValue(field.getName(),(UdrTable)field.getValue());
			break;
		case BYTEA:
			addBytesValue(field.getName(),(byte[])field.getValue());
			break;
		}
	}

	public void removeField(String fieldName) {
		// Removing a name that is not present does nothing.
		fldMap.remove(fieldName.toUpperCase());
	}

	public void addBooleanValue(String fieldName, Boolean value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.BOOLEAN;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addIntegerValue(String fieldName, Integer value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.INTEGER;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addDateValue(String fieldName, Date value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.DATE;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addIdentifierValue(String fieldName, UdrIdentifier value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.IDENTIFIER;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addStringValue(String fieldName, String value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.STRING;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addStructValue(String fieldName, UdrStruct value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.STRUCT;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addTableValue(String fieldName, UdrTable value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.TABLE;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	public void addBytesValue(String fieldName, byte[] value) {
		TLocUdrField locFld=new TLocUdrField();
		locFld.type=FieldType.BYTEA;
		locFld.value=value;
	    locFld.name=new String(fieldName);
		fldMap.put(fieldName.toUpperCase(), locFld);
	}

	@Override
	public Object getFieldObjectValue(String fieldName) throws UdrException {
		TLocUdrField locFld=null;
		locFld=fldMap.get(fieldName.toUpperCase());
		// Only a missing key throws; a field stored with a null value returns null, so callers use
		// hasField to tell "absent" from "null".
		if(locFld==null)
			throw new UdrException("Brak pola: "+fieldName);
		return locFld.value;
	}

	@Override
	public BigDecimal getFieldBigDecimalValue(String fieldName)	throws UdrException {
		try{
			return (BigDecimal) getFieldObjectValue(fieldName);
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public Boolean getFieldBooleanValue(String fieldName) throws UdrException {
		try{
			return (Boolean) getFieldObjectValue(fieldName);
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public Date getFieldDateValue(String fieldName) throws UdrException {
		try{
			return (Date) getFieldObjectValue(fieldName);
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public UdrIdentifier getFieldIdentifierValue	(String fieldName) throws UdrException {
		try{
			return (UdrIdentifier) getFieldObjectValue(fieldName);
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public Integer getFieldIntegerValue(String fieldName) throws UdrException {
		try{
			// Besides Integer this also accepts a BigDecimal, narrowed with intValue(), which
			// drops the fraction, e.g. 12.9 becomes 12.
			Object tmp= getFieldObjectValue(fieldName);
			// A null value is returned as is instead of being cast or narrowed.
			if(tmp==null) return null;
			else if(tmp instanceof BigDecimal) return ((BigDecimal)tmp).intValue();
			return (Integer) tmp;
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public String getFieldStringValue(String fieldName) throws UdrException {
		try{
			return (String) getFieldObjectValue(fieldName);
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public UdrStruct getFieldStructValue(String fieldName) throws UdrException {
		try{
			return (UdrStruct) getFieldObjectValue(fieldName);
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public UdrTable getFieldTableValue(String fieldName) throws UdrException {
		try{
			return (UdrTable) getFieldObjectValue(fieldName);
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

	@Override
	public FieldType getFieldType(String fieldName) throws UdrException {
		TLocUdrField locFld=null;
		locFld=fldMap.get(fieldName.toUpperCase());
		if(locFld==null){
			throw new UdrException("Brak pola: "+fieldName);
		}
		return locFld.type;
	}

	@Override
	public boolean hasField(String fieldName) {
		return fldMap.containsKey(fieldName.toUpperCase());
	}

	@Override
	public Iterator<UdrStructField> asIterator() {
		// The iterator reads fldMap's live key set, so it does not throw on concurrent adds or
		// removes but may or may not see them.
		return new Iterator<UdrStructField>() {
			Map<String,TLocUdrField> tmpMap=fldMap;
			
			Iterator<String> locIter=tmpMap.keySet().iterator();

			@Override
			public boolean hasNext() {
				return locIter.hasNext();
			}

			@Override
			public UdrStructField next() {
				String key=locIter.next();
				// Value, type and name are copied into the returned element at this moment, so
				// replacing the field later does not change an element already handed out.
				final TLocUdrField item=fldMap.get(key);
				return new UdrStructField() {
					Object val=item.value;
					
					FieldType type=item.type;
					
					String name=item.name;
					
					@Override
					public Object getValue() {
						return val;
					}
					
					@Override
					public FieldType getType() {
						return type;
					}

					@Override
					public String getName() {
						return name;
					}
				};
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Operacja usuwania nie jest obsługiwana");
			}
		};
	}

	/**
	 * Unlike the other getters this one throws for a missing field but returns null rather than
	 * throwing when the stored value is not a byte array.
	 */
	@Override
	public byte[] getFieldBytes(String fieldName) throws UdrException {
		try{
			Object tmp= getFieldObjectValue(fieldName);
			if(tmp==null) return null;
			else if(!(tmp instanceof byte[])) return null;
			return (byte[]) tmp;
		}
		catch(RuntimeException e){
			throw new UdrException("Błąd odczytu pola: "+fieldName+", nieprawidłowy typ", e);
		}
	}

}
