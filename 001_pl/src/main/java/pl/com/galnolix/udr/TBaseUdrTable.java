/*
 * Holds an ordered list of values whose element type is fixed at construction. Values appended
 * through addElement are checked against that type with instanceof before being stored, while the
 * array-taking constructor copies its values in as given. Reads are by position, and getValue
 * accepts only indexes from 0 to getCount() minus 1.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 *
 * Podstawowa/bazowa implementacja obiektu UdrTable
 *
 */
public class TBaseUdrTable implements UdrTable {

    /**
     * Declared element type; every value passed to addElement is compared against it, and
     * getTableType returns it unchanged.
     */
    private UdrStruct.FieldType locElementType = null;
    /**
     * Backing list in insertion order, so index 0 is the first value added.
     */
    private ArrayList<Object> locData = null;

    /**
     *
     * @param elementType Typ pola tablicy
     * @param startVals Lista wartości z którymi należy utworzyć nową tablicę
     */
    public TBaseUdrTable(UdrStruct.FieldType elementType, Object[] startVals) {
        this.locElementType = elementType;
        this.locData = new ArrayList<>();
        // Copies startVals in order without the type check that addElement applies; a null array
        // fails here with NullPointerException.
        for (int i = 0; i < startVals.length; ++i) {
            locData.add(startVals[i]);
        }
    }

    /**
     *
     * @param elementType Typ pola tablicy
     */
    public TBaseUdrTable(UdrStruct.FieldType elementType) {
        this.locElementType = elementType;
        this.locData = new ArrayList<>();
    }

    /**
     *
     * Typ elementów tablicy
     */
    @Override
    public UdrStruct.FieldType getTableType() {
        return locElementType;
    }

    /**
     *
     * Wartość o indeksie index
     *
     * @param index
     * @return wartość pola
     */
    @Override
    public Object getValue(int index) throws IndexOutOfBoundsException {
        // Explicit range check so callers get a plain IndexOutOfBoundsException, e.g. with 3
        // elements both 3 and -1 are rejected.
        if (index >= 0 && index < locData.size()) {
            return locData.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     *
     * @return Liczba elementów w tablicy
     */
    @Override
    public int getCount() {
        return locData.size();
    }

    /**
     *
     * Dodaje nowy element na koniec listy
     *
     * @param value Dodawana wartość
     * @throws UdrException
     */
    public void addElement(Object value) throws UdrException {

        // Each case accepts only the Java class matching the declared type; a null value fails
        // every instanceof test, and nothing is added when a check fails.
        switch (locElementType) {
            case BIGDECIMAL: {
                if (!(value instanceof BigDecimal)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: BigDecimal");
                }
            } break;
            case BOOLEAN: {
                if (!(value instanceof Boolean)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Boolean");
                }
            } break;
            case DATE: {
                if (!(value instanceof Date)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Date");
                }
            } break;
            case IDENTIFIER: {
                if (!(value instanceof UdrIdentifier)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrIdentifier");
                }
            } break;
            case INTEGER: {
                if (!(value instanceof Integer)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: Integer");
                }
            } break;
            case STRING: {
                if (!(value instanceof String)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: String");
                }
            } break;
            case STRUCT: {
                if (!(value instanceof UdrStruct)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrStruct");
                }
            } break;
            case TABLE: {
                if (!(value instanceof UdrTable)) {
                    throw new UdrException("Typ elementu niezgodny z zadeklarowanym, oczekiwano: UdrTable");
                }
            } break;
        }
        
        // Reached only after the type check passed, so the list keeps values of the declared type.
        locData.add(value);
    }
}
