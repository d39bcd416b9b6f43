/*
 * Table model over buffered rows that adds access by column name, mapping between row numbers and
 * record identifiers, category and property checks per element, and change and progress listeners.
 * getId and getRowById translate between a row number and its identifier, and updateBuffer takes a
 * database result iterator.
 */
package pl.com.galnolix.appbasegui.list;

import javax.swing.table.TableModel;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListenerExtended;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IBuffer extends TableModel {

    void addChangeListener(IBufferDataChangeListenerExtended l);

    void removeChangeListener(IBufferDataChangeListenerExtended l);

    boolean addDbProgressListener(ProgressListener listener);

    Object getValueAt(int row, String columnName);
    /* pobranie opisu elementu o nr aktulanym w zestawie
     */

    String getRowDescription(int rowNo);

    String getElementDescription(UdrIdentifier id);

    UdrIdentifier getId(int rowNo);

    int getRowById(UdrIdentifier id);

    boolean isElementActive(UdrIdentifier id);

    int compareRows(String sortedName, int i, int i1);

    int getCategoryValueCount(int elementNrInList);

    UdrIdentifier getCategoryValueId(int categState, int elementNrInList);

    UdrIdentifier getCategoryId(int state, int elementNrInList);

    // sprawdzenie czy spzeczny jest dany element z podnumerem dla cechy
    boolean isPropertyCorrect(int elementNrInList, String numer, String propertyFilter);

    boolean isPropertyCorrect(int elementNrInList, IList.ICentralPropertyDef columnName);

    /**
     * Aktualizuje bufor danymi pobranymi z bazy
     *
     * @param qr
     */
    public void updateBuffer(UdrClosableIterator qr);
}
