/*
 * Wraps another IOperatorTableView and forwards each call to it unchanged, except dispose, which
 * does nothing. A consumer that disposes the views it is handed can therefore get this adapter,
 * and the shared underlying table stays usable after that consumer is done. Filtering, sorting,
 * searching and listener registration all act directly on the wrapped table, so their effects are
 * visible to every other user of that table.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

class TNonDisposableOperatorTableViewAdapter implements IOperatorTableView
{
  /**
   * The forwarding target, set only by the constructor; every delegating method dereferences it
   * without a check, so the adapter must be built with a real table.
   */
  private IOperatorTableView locTable = null;

  /**
   * Empty body: disposing the adapter leaves the wrapped table untouched, so whoever created that
   * table remains responsible for disposing it.
   */
  public void dispose()
  {
  }

  public IPrivilegeController.AccessRole getAccessRoleAt(
      int pnIndex)
          throws OperatorInvalidParameterException
  {
    return locTable.getAccessRoleAt(pnIndex);
  }

  public int getCount()
  {
    return locTable.getCount();
  }

  public String getDescriptionAt(
      int pnIndex)
          throws OperatorInvalidParameterException
  {
    return locTable.getDescriptionAt(pnIndex);
  }

  @Override
  public String getFamilyNameAt(
      int pnIndex)
          throws OperatorInvalidParameterException
  {
    return locTable.getFamilyNameAt(pnIndex);
  }

  @Override
  public String getFirstNameAt(
      int pnIndex)
          throws OperatorInvalidParameterException
  {
    return locTable.getFirstNameAt(pnIndex);
  }

  public UdrIdentifier getIdAt(
      int pnIndex)
          throws OperatorInvalidParameterException
  {
    return locTable.getIdAt(pnIndex);
  }

  public int getIndexById(
      UdrIdentifier poId)
          throws OperatorInvalidParameterException
  {
    return locTable.getIndexById(poId);
  }

  public String getNameAt(
      int pnIndex)
          throws OperatorInvalidParameterException
  {
    return locTable.getNameAt(pnIndex);
  }

  public boolean isObjectReadOnly(
      int poIndex)
  {
    return locTable.isObjectReadOnly(poIndex);
  }

  /**
   * The listener is registered on the wrapped table itself, so it stays attached after this
   * adapter is disposed.
   */
  public void setTableDataChangeListener(ITableDataChangeListener poListener)
  {
    locTable.setTableDataChangeListener(poListener);

  }

  public void clearDbIdFilter()
  {
    locTable.clearDbIdFilter();
  }

  public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer poIdFilter)
  {
    locTable.excludeIds(poIdFilter);
  }

  /**
   * Change notifications go straight to the shared table, so all of its views see the modified
   * ids, not just this adapter.
   */
  public void notifyChange(long[] paModifiedDbId)
  {
    locTable.notifyChange(paModifiedDbId);
  }

  public void clearAllColumnFilters()
  {
    locTable.clearAllColumnFilters();
  }

  public void clearFiltersForColumn(String sName)
  {
    locTable.clearFiltersForColumn(sName);
  }

  public boolean isColumnFilterAllowed(String sName)
  {
    return locTable.isColumnFilterAllowed(sName);
  }

  public boolean isColumnSearchable(String sName)
  {
    return locTable.isColumnSearchable(sName);
  }

  public boolean isColumnSortable(String sName)
  {
    return locTable.isColumnSortable(sName);
  }

  public int searchInColumn(String sName, String psValue, boolean pbSearchUp)
  {
    return locTable.searchInColumn(sName, psValue, pbSearchUp);
  }

  public void setColumnFilter(String sName, ITableColumnFilter.ColumnFilterConditionType eType, String sValue)
  {
    locTable.setColumnFilter(sName, eType, sValue);
  }

  public void sortByColumn(String sName, boolean bAscending)
  {
    locTable.sortByColumn(sName, bAscending);
  }

  public String getCurrentSortColumn()
  {
    return locTable.getCurrentSortColumn();
  }

  /**
   * Package-private; it is meant to be created inside this package around an existing table view.
   */
  TNonDisposableOperatorTableViewAdapter(IOperatorTableView poTable)
  {
    locTable = poTable;
  }
}
