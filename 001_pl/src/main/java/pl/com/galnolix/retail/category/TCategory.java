/*
 * Holds one category in memory: its identifier, name, icon, flags and an ordered list of
 * TCategoryValue children. It is built either empty with a null identifier or from a database
 * record. asUdr writes it back using the same field names. setWriteResult later updates the
 * category and each of its values from the write result, matching values by position, so the list
 * order must not change between the two calls.
 */
package pl.com.galnolix.retail.category;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

class TCategory implements ICategory {

    /**
     * Null identifier until one is read from a record or taken from a write result.
     */
    private UdrIdentifier DbId = null;
    private String nazwa = "";
    private BufferedImage ikona = null;
    private ArrayList<ICategoryValue> lista = new ArrayList<ICategoryValue>();
    private boolean isDeleted = false;
    private boolean isReadOnly = false;
    private IEventJournal locLog = null;

    TCategory(IEventJournal locLog) {
        DbId = UdrFactory.createNullIdentifier();
        isDeleted = false;
        this.locLog = locLog;
    }

    /**
     * Reads each field and builds one child for each entry of "CategoryValues", in table order.
     * Any UdrException is printed and rethrown as CategoryPropertyNotFoundException.
     */
    TCategory(UdrStruct eCat) throws CategoryPropertyNotFoundException {
        try {
            DbId = eCat.getFieldIdentifierValue("CategoryId");
            isDeleted = eCat.getFieldBooleanValue("IsDeleted");
            isReadOnly = eCat.getFieldBooleanValue("IsReadOnly");
            nazwa = eCat.getFieldStringValue("Name");
            UdrTable eCatVal = eCat.getFieldTableValue("CategoryValues");
            for (int i = 0; i < eCatVal.getCount(); i++) {
                UdrStruct eVal = (UdrStruct) eCatVal.getValue(i);
                lista.add(new TCategoryValue(eVal, this));
            }
        } catch (UdrException e) {
            e.printStackTrace();
            if (locLog != null) {
                locLog.logEvent(Level.INFO, "", e);
            }
            throw new CategoryPropertyNotFoundException("Błąd podczas tworzenia kategorii", e);
        }
    }

    public String getName() {
        return new String(nazwa);
    }

    public void setName(String name) {
        nazwa = name;
    }

    public boolean isIcon() {
        if (ikona == null) {
            return false;
        } else {
            return true;
        }
    }

    public BufferedImage getIcon() throws CategoryPropertyNotFoundException {
        return ikona;
    }

    public void setIcon(BufferedImage ikona) {
        this.ikona = ikona;
    }

    public int getValuesCount() {
        return lista.size();
    }

    public ICategoryValue getValue(int index) {
        return lista.get(index);
    }

    /**
     * Matches by name, ignoring case, not by identity or identifier. The first value whose name
     * matches cv's gives the position, so values "Red" and "RED" would both give 0. If no name
     * matches, it throws.
     */
    public int getOrdinal(ICategoryValue cv) throws CategoryInvalidParameterException {
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getName().compareToIgnoreCase(cv.getName()) == 0) {
                return i;
            }
        }
        throw new CategoryInvalidParameterException("Brak kategorii");
    }

    public void addValue(String name, BufferedImage icon) {
        TCategoryValue categoryValue = new TCategoryValue(this, name, icon, locLog);
        lista.add(categoryValue);
    }

    public void removeValue(ICategoryValue catalogValue) {
        lista.remove(catalogValue);
    }

    /**
     * Finds the first value whose name matches vc's, ignoring case, removes vc and puts it back
     * one place earlier; a value at position 0 does not move. For [A,B,C] and B: i=1, removal
     * gives [A,C], and insertion at 0 gives [B,A,C].
     */
    public void moveUpInList(ICategoryValue vc) {
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getName().compareToIgnoreCase(vc.getName()) == 0) {
                if (i > 0) {
                    lista.remove(vc);
                    lista.add(i - 1, vc);
                    break;
                }
            }
        }
    }

    /**
     * Mirror of moveUpInList. For [A,B,C] and B: i=1 is less than 2, removal gives [A,C], and
     * insertion at 2 gives [A,C,B]; the last value does not move.
     */
    public void moveDownInList(ICategoryValue vc) {
        for (int i = 0; i < lista.size(); i++) {
            if (lista.get(i).getName().compareToIgnoreCase(vc.getName()) == 0) {
                if (i < (lista.size() - 1)) {
                    lista.remove(vc);
                    lista.add(i + 1, vc);
                    break;
                }
            }
        }
    }

    public UdrIdentifier getId() {
        return DbId.duplicateUdr();
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * The copy shares the same icon image object and starts with isReadOnly false. Each value is
     * duplicated with its identifier kept. Without copyId the copy keeps a null identifier, so
     * setWriteResult will take one from the write result.
     */
    public ICategory duplicate(boolean copyId) {
        TCategory nowy = new TCategory(locLog);
        nowy.isDeleted = isDeleted;
        nowy.nazwa = nazwa;
        nowy.ikona = ikona;

        for (int i = 0; i < lista.size(); i++) {
            nowy.lista.add(lista.get(i).duplicate(true));
        }
        if (copyId) {
            nowy.DbId = DbId.duplicateUdr();
        }

        return nowy;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * If a value's asUdr throws, the error is printed, logged when a journal is set, and that
     * value is left out of "CategoryValues".
     */
    public UdrStruct asUdr() {
        TBasicUdrStruct record = new TBasicUdrStruct();
        record.addIdentifierValue("CategoryId", DbId.duplicateUdr());
        record.addStringValue("Name", new String(nazwa));
        record.addBooleanValue("IsDeleted", new Boolean(isDeleted));
        record.addBooleanValue("IsReadOnly", new Boolean(isReadOnly));

        TBaseUdrTable field = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < lista.size(); i++) {
            try {
                field.addElement(lista.get(i).asUdr());
            } catch (UdrException e) {
                e.printStackTrace();
                if (locLog != null) {
                    locLog.logEvent(Level.INFO, "", e);
                }
            }
        }
        record.addTableValue("CategoryValues", field);

        return record;
    }

    /**
     * The identifier is taken from the result only while the stored one is null, so an existing
     * identifier is kept. Result entry i updates list value i, so the result table needs at least
     * as many entries as the list, in the same order.
     */
    public void setWriteResult(UdrStruct eWrite) throws UdrException {
        if (DbId.isNull()) {
            UdrIdentifier success = eWrite.getFieldIdentifierValue("CategoryId");
            DbId = success.duplicateUdr();
        }
        isDeleted = eWrite.getFieldBooleanValue("IsDeleted");
        UdrTable eCVal = eWrite.getFieldTableValue("CategoryValues");
        for (int i = 0; i < lista.size(); i++) {
            lista.get(i).setWriteResult((UdrStruct) eCVal.getValue(i));
        }
    }
}
