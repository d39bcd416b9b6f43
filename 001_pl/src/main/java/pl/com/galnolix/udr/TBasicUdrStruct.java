package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Podstawowa/bazowa implementacja obiektu UdrStruct 
 *
 */
public class TBasicUdrStruct implements UdrStruct {

    /**
     * Keeps the original spelling of the name next to its value and type, while the map key is the
     * upper-cased name.
     */
    private class TLocUdrField {
        String name;
        Object value;
        FieldType type;
    }
    
    /**
     * Keys are upper-cased names, so lookups ignore case and "Name" and "NAME" are the same field.
     * A ConcurrentHashMap rejects null values, but here the value is the holder, so null field
     * values are allowed.
     */
    private ConcurrentHashMap<String, TLocUdrField> fldMap = new ConcurrentHashMap<>();
    
    /**
     *
     * Dodaje pole o nazwie name, typie type i wartości value
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     * @param type Typ pola value
     */
    public void addObjectValue(String name, Object value, FieldType type) {
        // Adding a name that already exists, in any case, replaces the old field and its type, and
        // the name's spelling becomes the new one.
        TLocUdrField l = new TLocUdrField();
        l.type = type;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    public void addBigDecimalValue(String name, BigDecimal value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.BIGDECIMAL;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    
    public void addUdrField(UdrStructField f) {
        // Each value is cast to its declared type, so a value that does not match its type throws
        // ClassCastException here. An unlisted type is silently skipped.
        switch (f.getType()) {
            case BIGDECIMAL : {
                addBigDecimalValue(f.getName(), (BigDecimal)f.getValue());
            } break;
            case BOOLEAN : {
                addBooleanValue(f.getName(), (Boolean)f.getValue());
            } break;
            case DATE : {
                addDateValue(f.getName(), (Date)f.getValue());
            } break;
            case IDENTIFIER : {
                addIdentifierValue(f.getName(), (UdrIdentifier)f.getValue());
            } break;
            case INTEGER : {
                addIntegerValue(f.getName(), (Integer)f.getValue());
            } break;
            case STRING : {
                addStringValue(f.getName(), (String)f.getValue());
            } break;
            case STRUCT : {
                addStructValue(f.getName(), (UdrStruct)f.getValue());
            } break;
            case TABLE : {
                addTableValue(f.getName(), (UdrTable)f.getValue());
            } break;
        }
    }

    /**
     *
     * Usuwa pole o nazwie name z listy pól
     *
     * @param name Nazwa usuwanej pola
     */
    public void removeField(String name) {
        fldMap.remove(name.toUpperCase());
    }
    
    /**
     *
     * Dodaje pole boolean
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     */
    public void addBooleanValue(String name, Boolean value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.BOOLEAN;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    /**
     *
     * Dodaje pole integer
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     */
    public void addIntegerValue(String name, Integer value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.INTEGER;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    /**
     *
     * Dodaje pole Date
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     */
    public void addDateValue(String name, Date value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.DATE;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    /**
     *
     * Dodaje pole Identifier
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     */
    public void addIdentifierValue(String name, UdrIdentifier value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.IDENTIFIER;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    /**
     *
     * Dodaje pole String
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     */
    public void addStringValue(String name, String value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.STRING;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    /**
     *
     * Dodaje pole UdrStruct
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     */
    public void addStructValue(String name, UdrStruct value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.STRUCT;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }

    /**
     *
     * Dodaje pole UdrTable
     *
     * @param name Nazwa pola
     * @param value Wartość pola
     */
    public void addTableValue(String name, UdrTable value) {
        TLocUdrField l = new TLocUdrField();
        l.type = FieldType.TABLE;
        l.value = value;
        l.name = new String(name); 
        fldMap.put(name.toUpperCase(), l);
    }
    
    
    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako obiekt Object
     *
     * @param fieldName Nazwa pola którego wartość jest zwracana
     * @return Wartość jako obiekt Java typu Object
     * @throws UdrException
     */
    @Override
    public Object getFieldObjectValue(String fieldName) throws UdrException {

        // A missing field throws UdrException, while a field that is present with a null value
        // returns null.
        TLocUdrField v = fldMap.get(fieldName.toUpperCase());
        if (v == null) 
            throw new UdrException("Brak pola: " + fieldName);
        return v.value;
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako BigDecimal
     *
     * @param fieldName Nazwa pola
     * @return Wartość BigDecimal
     * @throws UdrException
     */
    @Override
    public BigDecimal getFieldBigDecimalValue(String fieldName) throws UdrException {
        // RuntimeException also covers ClassCastException for a wrong stored type and
        // NullPointerException for a null fieldName, and both are reported as a type error.
        try {
            return (BigDecimal) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako Boolean
     *
     * @param fieldName Nazwa pola
     * @return Wartość Boolean
     * @throws UdrException
     */
    @Override
    public Boolean getFieldBooleanValue(String fieldName) throws UdrException {
        try {
            return (Boolean) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako Date
     *
     * @param fieldName Nazwa pola
     * @return Wartość Date
     * @throws UdrException
     */
    @Override
    public Date getFieldDateValue(String fieldName) throws UdrException {
        try {
            return (Date) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako Identifier
     *
     * @param fieldName Nazwa pola
     * @return Wartość Identifier
     * @throws UdrException
     */
    @Override
    public UdrIdentifier getFieldIdentifierValue(String fieldName) throws UdrException {
        try {
            return (UdrIdentifier) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako Integer
     *
     * @param fieldName Nazwa pola
     * @return Wartość Integer
     * @throws UdrException
     */
    @Override
    public Integer getFieldIntegerValue(String fieldName) throws UdrException {
        try {
            // The field is looked up twice. A null value returns null before the cast.
            if (getFieldObjectValue(fieldName) == null)
                return null;
            else 
                return (Integer) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako String
     *
     * @param fieldName Nazwa pola
     * @return Wartość String
     * @throws UdrException
     */
    @Override
    public String getFieldStringValue(String fieldName) throws UdrException {
        try {
            return (String) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako UdrStruct
     *
     * @param fieldName Nazwa pola
     * @return Wartość UdrStruct
     * @throws UdrException
     */
    @Override
    public UdrStruct getFieldStructValue(String fieldName) throws UdrException {
        try {
            return (UdrStruct) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }

    /**
     *
     * Wartość pola o nazwie fieldName. Wartość jako UdrTable
     *
     * @param fieldName Nazwa pola
     * @return Wartość UdrTable
     * @throws UdrException
     */
    @Override
    public UdrTable getFieldTableValue(String fieldName) throws UdrException {
        try {
            return (UdrTable) getFieldObjectValue(fieldName);
        } catch (RuntimeException e) {
            throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", e);
        }
    }
    
    /**
     *
     * Typ pola o nazwie fieldName
     *
     * @param fieldName Nazwa pola
     * @return Typ pola
     * @throws UdrException
     */
    @Override
    public FieldType getFieldType(String fieldName) throws UdrException {

        TLocUdrField v = fldMap.get(fieldName.toUpperCase());
        if (v == null) 
            throw new UdrException("Brak pola: " + fieldName);
        return v.type;
    }
    
    /**
     *
     * Czy obiekt UdrStruct ma pole o nazwie fieldName
     *
     * @param fieldName Nazwa pola
     * @return True or False
     */
    @Override
    public boolean hasField(String fieldName) {
        // A null fieldName throws NullPointerException here, because this method has no wrapping
        // catch.
        return fldMap.containsKey(fieldName.toUpperCase());
    }

    @Override
    public Iterator<UdrStructField> asIterator() {
                    
        // The key iterator is weakly consistent, so adding or removing fields during iteration
        // does not throw, but such changes may or may not be seen.
        return new Iterator<UdrStructField>() {

            Iterator<String> locIter = null;
            {
                locIter = fldMap.keySet().iterator();
            }

            @Override
            public boolean hasNext() {
                return locIter.hasNext();
            }

            @Override
            public UdrStructField next() {
                
                String s = locIter.next();
                // If the key was removed after the iterator returned it, item is null and the next
                // line throws NullPointerException.
                TLocUdrField item = fldMap.get(s);
                
                // Copies the references at this moment, so later replacement of the field does not
                // change this entry. The value object itself is still shared.
                return new UdrStructField() {
                    
                    Object val = item.value;
                    FieldType type = item.type;
                    String name = item.name;
                    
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


}
