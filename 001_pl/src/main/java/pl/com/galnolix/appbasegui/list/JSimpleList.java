/*
 * Read-only list view that shows one column of strings, backed by a JSimpleBuffer over the
 * supplied list. The constructor builds the buffer and a single column, then calls Filtr so the
 * visible rows are computed at once. The item actions add, delete, restore, edit and show do
 * nothing. Category and type features report as inactive, and both filter hooks leave the view
 * tables untouched. Columns can be searched and sorted but not filtered.
 */
package pl.com.galnolix.appbasegui.list;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.appbasegui.TVEColumnsEditor;
import pl.com.galnolix.appbasegui.list.ui.JColumnList;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.JBasicColumn;

public class JSimpleList extends AList implements IList {

  static final long serialVersionUID = 1L;
  private String title="";
  private IBasicColumn Name=null;
  private IBuffer buf=null;
  
  public JSimpleList(IListConfig cfg, String listTitle, String firstColHeader, List<String> oneColumn, IUdrIdFactory fact){
    super(cfg);
    // Stores the factory in the inherited idFact, and the same factory is also handed to the
    // buffer.
    idFact=fact;
    title=listTitle;
    buf=new JSimpleBuffer(oneColumn, fact);
    // The column gets two empty lists, the given header text and false; its internal name
    // elsewhere is the fixed "Name", the same key that JSimpleBuffer.getColumnName(0) returns.
    Name=new JBasicColumn(new ArrayList<>(), new ArrayList<>(), firstColHeader, false);
    
    // Builds the initial view straight away, with empty filter strings and ListFilterType.ALL.
    Filtr(true, "", null, "", ListFilterType.ALL);
  }
  
  @Override
  protected void initColumnList() {
    avColList=new JColumnList();
    // Registers the single available column with width 100, using the constructor's header as its
    // visible name.
    avColList.addColumn(new TVEColumnsEditor.Column("Name", 100, Name.getVisibleName()));
  }

  /**
   * @see pl.com.galnolix.appbasegui.list.AList#getBasicColumn(int)
   */
  @Override
  public IBasicColumn getBasicColumn(int columnIndex) {
    // Every index returns the same column object, since the list has only one.
    return Name;
  }

  @Override
  public void addNewItem() {}

  @Override
  public void deleteItem(UdrIdentifier id) {}

  @Override
  public void restoreItem(UdrIdentifier id) {}

  @Override
  public void editItem(UdrIdentifier id) {}

  @Override
  public IBuffer getBuffer() {
    return buf;
  }

  @Override
  public IProductTableView.ICategoryFilterList getCategoryFilterList() {
    return null;
  }

  @Override
  public IPropertyFilterList getPropertyFilterList() {
    return null;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public boolean isCategoryActive() {
    return false;
  }
  @Override
  public boolean isCategoryTreeActive() {
    return false;
  }

  @Override
  public boolean isObjectReadOnly(int row) {
    return false;
  }

  @Override
  public boolean isTypeActive() {
    return false;
  }

  @Override
  public boolean isListReadOnly() {
    return true;
  }

  @Override
  public boolean isColumnFilterAllowed(String columnName) {
    return false;
  }

  @Override
  public boolean isColumnSearchable(String columnName) {
    return true;
  }

  @Override
  public boolean isColumnSortable(String columnName) {
    return true;
  }

  @Override
  public boolean checkByAccessLevel(UdrIdentifier id) {
    // Both checks return false for every id, whatever the id is.
    return false;
  }

  @Override
  public boolean checkByCategory(UdrIdentifier id) {
    return false;
  }

  @Override
  public void filtrByAccessLevel(ArrayList<IIndexRec> ViewTab,
      List<IIndexRec> OldViewTab) {
  }

  @Override
  public void filtrByCategory(ArrayList<IIndexRec> ViewTab,
      List<IIndexRec> OldViewTab) {
  }

  @Override
  public void showItem(UdrIdentifier id) {
  }

}
