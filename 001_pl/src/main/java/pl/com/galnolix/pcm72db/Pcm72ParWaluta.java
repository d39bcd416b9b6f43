/*
 * Keeps ParId, Walid, WalKwota, ParKwota and Kurs in its own map of typed elements rather than in
 * a SqlDbTable. The constructors load each field from a UdrStruct and keep 0 when the field is
 * absent, null or unreadable. Setters and the add methods replace or accumulate values and flag
 * the touched element as changed. toUdr turns the map back into a struct; insert checks both ids,
 * passes that struct to TPcmParagon.insertParWaluta and then clears every change flag.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72ParWaluta {

    /**
     * Keyed by upper-cased field name, so lookups ignore case: setParId and getParId both reach
     * the entry stored under PARID.
     */
    private HashMap<String, PozParElement> elements = null;

    public Pcm72ParWaluta() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72ParWaluta(UdrStruct struct) {
        updateStructure(struct);
    }

    /**
     * Copies each element into a new struct under its upper-cased name, decimals as BigDecimal and
     * integers as Integer. These are the only two element types updateStructure creates, so no
     * field is left out.
     */
    public UdrStruct toUdr() {
        TBasicUdrStruct struct = new TBasicUdrStruct();

        for (PozParElement value : elements.values()) {
            if (value.getValue() instanceof INumber) {
                struct.addBigDecimalValue(value.getName(), ((INumber) value.getValue()).asBigDecimal());
            } else if (value.getValue() instanceof Integer) {
                struct.addIntegerValue(value.getName(), (Integer) value.getValue());
            }
        }
        return struct;
    }

    /**
     * Both ids must be positive, and the checks throw before anything is written. The change flags
     * are cleared only if insertParWaluta returns without throwing.
     */
    public void insert(ISqlDbResource resource) throws ESqlDbException {
        if (getParId() <= 0) {
            throw new ESqlDbException("Brak identyfikatora paragonu");
        }
        if (getWalid() <= 0) {
            throw new ESqlDbException("Brak identyfikatora waluty");
        }
        TPcmParagon.insertParWaluta(toUdr(), resource, false);
        clearChangeFlag();
    }

// <editor-fold defaultstate="collapsed" desc="Settery i getery do wszystkich pól">
    public void setParId(int val) {
        setInteger("Parid", val);
    }

    public int getParId() {
        return getInteger("Parid");
    }

    public void setWalid(int val) {
        setInteger("Walid", val);
    }

    public int getWalid() {
        return getInteger("Walid");
    }

    public void setWalKwota(INumber val) {
        setDecimal("WalKwota", val);
    }

    public INumber getWalKwota() {
        return getDecimal("WalKwota");
    }

    /**
     * Accumulates instead of replacing: a WalKwota of 10.50 followed by addWalKwota(2.25) leaves
     * 12.75 and flags the field as changed.
     */
    public void addWalKwota(INumber val) {
        addDecimal("WalKwota", val);
    }

    /**
     * Wraps the BigDecimal with TNumbersFactory, then adds it the same way as the INumber
     * overload.
     */
    public void addWalKwota(BigDecimal val) {
        addDecimal("WalKwota", TNumbersFactory.createNumber(val));
    }

    public void setParKwota(INumber val) {
        setDecimal("ParKwota", val);
    }

    public INumber getParKwota() {
        return getDecimal("ParKwota");
    }

    public void addParKwota(INumber val) {
        addDecimal("ParKwota", val);
    }

    public void addParKwota(BigDecimal val) {
        addDecimal("ParKwota", TNumbersFactory.createNumber(val));
    }

    public void setKurs(INumber val) {
        setDecimal("Kurs", val);
    }

    public INumber getKurs() {
        return getDecimal("Kurs");
    }

    public void addKurs(INumber val) {
        addDecimal("Kurs", val);
    }

    public void addKurs(BigDecimal val) {
        addDecimal("Kurs", TNumbersFactory.createNumber(val));
    }

    // </editor-fold>
    private void putInteger(String name, UdrStruct struct) {
        elements.put(name.toUpperCase(), new PozParInteger(name, struct));
    }

    private void putDecimal(String name, UdrStruct struct) {
        elements.put(name.toUpperCase(), new PozParDecimal(name, struct));
    }

    /**
     * Casts and unboxes. Integer entries start at 0 and setInteger only passes an int, so the
     * stored value is not null.
     */
    private int getInteger(String name) {
        return (Integer) elements.get(name.toUpperCase()).getValue();
    }

    private INumber getDecimal(String name) {
        return (INumber) elements.get(name.toUpperCase()).getValue();
    }

    private void setInteger(String name, int val) {
        elements.get(name.toUpperCase()).setValue(val);
    }

    private void setDecimal(String name, INumber val) {
        elements.get(name.toUpperCase()).setValue(val);
    }

    /**
     * Valid only for the decimal entries; an integer entry would fail the cast.
     */
    private void addDecimal(String name, INumber val) {
        ((PozParDecimal) elements.get(name.toUpperCase())).addValue(val);
    }

    /**
     * Recreates the map, dropping earlier elements; each put reads its starting value from struct.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("Parid", struct);
        putInteger("Walid", struct);
        putDecimal("WalKwota", struct);
        putDecimal("ParKwota", struct);
        putDecimal("Kurs", struct);
    }

    /**
     * Resets the flag on every element; insert calls it after a successful write.
     */
    private void clearChangeFlag() {
        for (PozParElement elem : elements.values()) {
            elem.clearChange();
        }
    }

    /**
     * Base of the map entries: the name is stored upper-cased, the subclasses' setters set change
     * and clearChange resets it.
     */
    private abstract class PozParElement {

        protected String name;
        protected boolean change;

        PozParElement(String nname) {
            name = new String(nname.toUpperCase());
        }

        boolean isChange() {
            return change;
        }

        void clearChange() {
            change = false;
        }

        /**
         * Returns a new String object on each call, carrying the upper-cased name.
         */
        String getName() {
            return new String(name);
        }

        abstract Object getValue();

        abstract void setValue(Object val);

        abstract PozParElement duplicate();
    }

    private class PozParInteger extends PozParElement {

        /**
         * Stays 0 when the struct has no such field, holds null for it, or throws while reading
         * it.
         */
        private Integer value = 0;

        PozParInteger(String nname, int val) {
            super(nname);
            value = val;
        }

        PozParInteger(String nname, UdrStruct struct) {
            super(nname);
            try {
                if (struct.hasField(name)) {
                    if (struct.getFieldIntegerValue(name) != null) {
                        if (struct.getFieldIntegerValue(name) instanceof Integer) {
                            value = struct.getFieldIntegerValue(name);
                        }
                    }
                }
            } catch (UdrException e) {
                // The error is printed and swallowed, and the element keeps its default of 0.
                e.printStackTrace();
            }
        }

        @Override
        Integer getValue() {
            return value;
        }

        @Override
        void setValue(Object val) {
            // Any non-Integer argument fails the cast; setInteger only passes boxed ints.
            value = (Integer) val;
            change = true;
        }

        @Override
        PozParInteger duplicate() {
            // Carries over the change flag as well as the name and value.
            PozParInteger dup = new PozParInteger(name, value);
            dup.change = change;
            return dup;
        }
    }

    private class PozParDecimal extends PozParElement {

        /**
         * Default of zero kept when the struct supplies no value.
         */
        private INumber value = TNumbersFactory.createNumber(0);

        PozParDecimal(String nname, UdrStruct struct) {
            super(nname);
            try {
                if (struct.hasField(name)) {
                    if (struct.getFieldBigDecimalValue(name) != null) {
                        value = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue(name));
                    }
                }
            } catch (UdrException e) {
                // A read failure is only printed; the value stays zero.
                e.printStackTrace();
            }
        }

        PozParDecimal(String nname, INumber val) {
            super(nname);
            value = TNumbersFactory.createNumber(val);
        }

        @Override
        INumber getValue() {
            return value;
        }

        @Override
        void setValue(Object val) {
            value = TNumbersFactory.createNumber((INumber) val);
            change = true;
        }

        void addValue(INumber val) {
            // The result of INumber.add replaces the value: a Kurs of 4.00 plus 0.25 becomes 4.25
            // and is flagged as changed.
            value = value.add(val);
            change = true;
        }

        @Override
        PozParDecimal duplicate() {
            // Copies name, value and change flag into a new element.
            PozParDecimal dup = new PozParDecimal(name, value);
            dup.change = change;
            return dup;
        }
    }
}
