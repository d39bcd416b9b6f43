/*
 * Builds a deep copy of another UdrTable and then serves all reads from that copy, so later
 * changes to mutable objects held by the source do not show through. The constructor walks the
 * source by index, makes a fresh value for each element according to the source's table type, and
 * appends it to a private TBaseUdrTable, which applies its own type check; the accessors only
 * delegate.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

class TDuplicateUdrTable implements UdrTable {

    /**
     * Owns the copied elements; nothing here adds to it after construction.
     */
    private TBaseUdrTable udrTable;

    TDuplicateUdrTable(UdrTable udrTable) throws UdrException {

        this.udrTable = new TBaseUdrTable(udrTable.getTableType());
        
        for (int i = 0; i < udrTable.getCount(); ++i) {
            Object val = null;
            // The source's table type picks the copy rule for each element; an unrecognised type
            // aborts the whole copy with UdrException.
            switch (udrTable.getTableType()) {
                case BIGDECIMAL: {
                    if (udrTable.getValue(i) == null)
                        val = null;
                    else {
                        BigDecimal b = (BigDecimal)udrTable.getValue(i);
                        // Rebuilding from unscaled value and scale keeps the exact scale, e.g.
                        // 12.50 becomes unscaled 1250 with scale 2 rather than 12.5.
                        val = new BigDecimal(b.unscaledValue(), b.scale());
                    }
                } break;
                case BOOLEAN: {
                    if (udrTable.getValue(i) == null)
                        val = null;
                    else
                        val = new Boolean((Boolean)udrTable.getValue(i));
                } break;
                case DATE: {
                    if (udrTable.getValue(i) == null)
                        val = null;
                    else {
                        Date d = (Date)udrTable.getValue(i);
                        // Copies the millisecond timestamp into a new Date, so the copy does not
                        // share the mutable source Date.
                        val = new Date(d.getTime());
                    }
                } break;
                case IDENTIFIER: {
                    //Tworzymy dla elementu tablicy nową wartość
                    val = ((UdrIdentifier) udrTable.getValue(i)).duplicateUdr();
                } break;
                case INTEGER: {
                    if (udrTable.getValue(i) == null)
                        val = null;
                    else
                        val = new Integer((Integer) udrTable.getValue(i));
                } break;
                case STRING: { 
                    if (udrTable.getValue(i) == null)
                        val = null;
                    else
                        val = new String((String) udrTable.getValue(i)); 
                } break;
                case STRUCT: {
                    val = UdrFactory.duplicateUdrStruct((UdrStruct)udrTable.getValue(i));
                } break;
                case TABLE: {
                    // Nested tables are copied recursively through this same constructor.
                    val = new TDuplicateUdrTable((UdrTable)udrTable.getValue(i));
                } break;
                default: {
                    throw new UdrException("Nierozpoznany typ pola");
                }
            }
            this.udrTable.addElement(val);
        }
    }

    /**
     *
     * Typ elementów tablicy
     */
    @Override
    public UdrStruct.FieldType getTableType() {
        return udrTable.getTableType();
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
        return udrTable.getValue(index);
    }

    /**
     *
     * @return Liczba elementów w tablicy
     */
    @Override
    public int getCount() {
        return udrTable.getCount();
    }

}
