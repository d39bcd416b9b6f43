/*
 * Read-only, single-column table buffer over a list of strings supplied by the caller. Every
 * column index or column name yields the string at that row index. Row identifiers come from the
 * id factory applied to the row index. No background update runnable is provided, and every
 * element reports as active.
 */
package pl.com.galnolix.appbasegui.list;

import java.util.List;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class JSimpleBuffer extends ABuffer {

  static final long serialVersionUID = 1L;
  private List<String> oneCol=null;
  private IUdrIdFactory idFact=null;
  
  public JSimpleBuffer(List<String> oneColumn, IUdrIdFactory fact){
    super(null, null);
    
    oneCol=oneColumn;
    idFact=fact;
  }
  
  @Override
  protected Runnable getBufferUpdateRunnable(
      final UdrClosableIterator udrIter) {
    return null;
  }

  @Override
  public String getColumnName(int columnIndex) {
    switch(columnIndex){
    case 0: return "Name";
    }
    return null;
  }

  protected void clearBuffer() {
    // Clears the caller's list object itself, because oneCol holds the same reference that was
    // passed to the constructor.
    oneCol.clear();
  }

  @Override
  public int compareRows(String columnName, int rowIndex1, int rowIndex2) {
    // columnName is ignored because there is one column; the two rows' strings are compared with
    // the parent's plCollator.
    return plCollator.compare(oneCol.get(rowIndex1), oneCol.get(rowIndex2));
  }

  @Override
  public UdrIdentifier getId(int rowIndex) {
    // The id comes from the position alone, so row 3 maps to createFromInt(3); after the list is
    // reordered or cleared, the same id names a different string or none.
    return idFact.createFromInt(rowIndex);
  }

  @Override
  public String getRowDescription(int rowIndex) {
    return oneCol.get(rowIndex);
  }

  @Override
  public int getColumnCount() {
    return 1;
  }

  @Override
  public int getRowCount() {
    return oneCol.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return oneCol.get(rowIndex);
  }

  @Override
  public Object getValueAt(int rowIndex, String columnName) {
    return oneCol.get(rowIndex);
  }

  @Override
  public boolean isElementActive(UdrIdentifier id) {
    return true;
  }

}
