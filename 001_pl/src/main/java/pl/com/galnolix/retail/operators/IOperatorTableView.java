package pl.com.galnolix.retail.operators;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Index based view of operators that can also be filtered and notified of buffer changes.
 */
public interface IOperatorTableView extends IDbIdDataFilter, IBufferDataChangeListener, ITableColumnFilter {

  /**
   * Ilosc operatorow
   */
  public int getCount();

  /**
   * An index outside 0 to getCount minus one throws.
   */
  public UdrIdentifier getIdAt(int index) throws OperatorInvalidParameterException;

  /**
   * Funkcja uzywana do pobierania informacji o operatorze
   * 
   * @param index indeks operatora w zakresie 0..ilosc operatorow
   * @return nazwa operatora
   */
  public String getNameAt(int index) throws OperatorInvalidParameterException;

  public String getFirstNameAt(int index) throws OperatorInvalidParameterException;

  public String getFamilyNameAt(int index) throws OperatorInvalidParameterException;

  public String getDescriptionAt(int index) throws OperatorInvalidParameterException;

  public IPrivilegeController.AccessRole getAccessRoleAt(int index) throws OperatorInvalidParameterException;

  /**
   * An unknown id throws instead of returning an index.
   */
  public int getIndexById(UdrIdentifier operatorId) throws OperatorInvalidParameterException;

  /**
   * Zglasza true gdy operator jest read-only
   */
  public boolean isObjectReadOnly(int index);

  /**
   * Zwalnia lokalne zasoby
   */
  public void dispose();

  /**
   * Takes the listener that receives table data changes.
   */
  public void setTableDataChangeListener(ITableDataChangeListener context);

}
