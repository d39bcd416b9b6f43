/*
 * Declares an index-addressed buffer of operators. Callers find a position with getIndexById, then
 * read the operator or its deleted flag at that index. Listeners can be registered for data
 * changes and for database progress.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IOperatorBuffer {

  public boolean addDbProgressListener(ProgressListener listener);

  public void addOperatorChangeListener(IBufferDataChangeListener listener);

  public void removeOperatorChangeListener(IBufferDataChangeListener listener);

  public IOperator getOperator(int index);

  public int getIndexById(UdrIdentifier id);

  public int getOperatorCount();

  public boolean isOperatorDeleted(int index);

  public void setOperatorIsDeleted(int index, boolean operatorIsDeleted);

  public void updateOperatorWithResultSet(UdrClosableIterator resultset, boolean readyOnly);

}
