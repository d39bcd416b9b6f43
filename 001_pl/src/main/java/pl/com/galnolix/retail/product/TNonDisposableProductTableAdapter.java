/*
 * Wraps another IProductTableView and forwards each call to it unchanged, so row reads, filtering,
 * sorting, searching and listener registration all act on the wrapped view itself. The one
 * exception is dispose, which does nothing, so the adapter can be given to code that disposes the
 * views it receives while the wrapped view stays usable. All other calls reach the same wrapped
 * object, so filter, sort and listener changes made through the adapter stay on that view after
 * the adapter is dropped or disposed.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The class is package-private and create returns it typed as the interface, so callers depend
 * only on IProductTableView.
 */
class TNonDisposableProductTableAdapter implements IProductTableView {

    /**
     * Receives every forwarded call and is set once by the constructor. If null is passed in, each
     * forwarding method throws NullPointerException when called, while dispose still returns
     * normally.
     */
    private IProductTableView locTable = null;

    /**
     * Wrapping an adapter in another adapter only adds one more forwarding hop, and dispose stays
     * a no-op at every level.
     */
    static IProductTableView create(IProductTableView view) {
        return new TNonDisposableProductTableAdapter(view);
    }

    /**
     * Stores a reference to the given view, not a copy, so state changes on the wrapped view are
     * seen through the adapter and the other way round.
     */
    TNonDisposableProductTableAdapter(IProductTableView table) {
        this.locTable = table;
    }

    @Override
    public void clearAllColumnFilters() {
        this.locTable.clearAllColumnFilters();
    }

    @Override
    public IProductTableView.IProductTypeFilter getProductTypeFilter() {
        return this.locTable.getProductTypeFilter();
    }

    @Override
    public IProductTableView.IProductGroupFilter getProductGroupFilter() {
        return this.locTable.getProductGroupFilter();
    }

    @Override
    public IProductTableView.ICategoryFilterList getCategoryFilter() {
        return this.locTable.getCategoryFilter();
    }

    @Override
    public int getCount() {
        return this.locTable.getCount();
    }

    @Override
    public int getIndexById(UdrIdentifier id) throws ProductInvalidParameterException {
        return this.locTable.getIndexById(id);
    }

    @Override
    public boolean isObjectReadOnly(int rowIdx) {
        return this.locTable.isObjectReadOnly(rowIdx);
    }

    /**
     * The wrapped view's own dispose is never reached through this adapter, so it can only be
     * disposed through another reference to it.
     */
    @Override
    public void dispose() {
        // this is a non disposable adapter
    }

    /**
     * Exclusions are held by the wrapped view, so excluded rows disappear for any other code using
     * that view until clearDbIdFilter is called through either reference.
     */
    @Override
    public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer ids) {
        this.locTable.excludeIds(ids);
    }

    @Override
    public void clearDbIdFilter() {
        this.locTable.clearDbIdFilter();
    }

    @Override
    public String getProductBarCode(int idx) {
        return this.locTable.getProductBarCode(idx);
    }

    @Override
    public String[] getProductBarCodeTab(final int idx) {
        return this.locTable.getProductBarCodeTab(idx);
    }

    @Override
    public String getProductGroupName(int idx) {
        return this.locTable.getProductGroupName(idx);
    }

    @Override
    public UdrIdentifier getProductId(int idx) throws ProductInvalidParameterException {
        return this.locTable.getProductId(idx);
    }

    @Override
    public String getProductName(int idx) throws ProductInvalidParameterException {
        return this.locTable.getProductName(idx);
    }

    @Override
    public String getProductAbbrevName(int idx) throws ProductInvalidParameterException {
        return this.locTable.getProductAbbrevName(idx);
    }

    @Override
    public String getProductIndeks(int idx) throws ProductInvalidParameterException {
        return this.locTable.getProductIndeks(idx);
    }

    @Override
    public boolean getProductIsPromotion(int idx) throws ProductInvalidParameterException {
        return this.locTable.getProductIsPromotion(idx);
    }

    @Override
    public INumber getProductPrice1AsNumber(int idx, final boolean gross) {
        return this.locTable.getProductPrice1AsNumber(idx, gross);
    }

    @Override
    public INumber getProductPrice2AsNumber(int idx, final boolean gross) {
        return this.locTable.getProductPrice2AsNumber(idx, gross);
    }

    @Override
    public INumber getProductPrice3AsNumber(int idx, final boolean gross) {
        return this.locTable.getProductPrice3AsNumber(idx, gross);
    }

    @Override
    public INumber getProductPrice4AsNumber(int idx, final boolean gross) {
        return this.locTable.getProductPrice4AsNumber(idx, gross);
    }

    @Override
    public String getProductQuantity(int idx) {
        return this.locTable.getProductQuantity(idx);
    }

    @Override
    public INumber getProductQuantityAsNumber(int idx) {
        return this.locTable.getProductQuantityAsNumber(idx);
    }

    @Override
    public String getProductUnitName(int idx) {
        return this.locTable.getProductUnitName(idx);
    }

    @Override
    public String getProductVatRate(int idx) {
        return this.locTable.getProductVatRate(idx);
    }

    /**
     * The listener is stored on the wrapped view, so getTableChangeListener and
     * removeTableDataChangeListener through the adapter act on that same registration, and it
     * stays registered after the adapter's dispose.
     */
    @Override
    public void setTableDataChangeListener(ITableDataChangeListener locTableDataChangeListener) {
        this.locTable.setTableDataChangeListener(locTableDataChangeListener);
    }

    @Override
    public ITableDataChangeListener getTableChangeListener() {
        return this.locTable.getTableChangeListener();
    }

    @Override
    public void notifyChange(long[] ids) {
        this.locTable.notifyChange(ids);
    }

    @Override
    public void clearFiltersForColumn(String nameCol) {
        this.locTable.clearFiltersForColumn(nameCol);
    }

    @Override
    public boolean isColumnFilterAllowed(String nameCol) {
        return this.locTable.isColumnFilterAllowed(nameCol);
    }

    @Override
    public boolean isColumnSearchable(String nameCol) {
        return this.locTable.isColumnSearchable(nameCol);
    }

    @Override
    public boolean isColumnSortable(String nameCol) {
        return this.locTable.isColumnSortable(nameCol);
    }

    @Override
    public void removeTableDataChangeListener() {
        this.locTable.removeTableDataChangeListener();
    }

    @Override
    public int searchInColumn(String columnName, String whatToFind, boolean forward) {
        return this.locTable.searchInColumn(columnName, whatToFind, forward);
    }

    @Override
    public boolean CheckByFiltr(int idx, int arraysize) {
        return this.locTable.CheckByFiltr(idx, arraysize);
    }

    /**
     * All five arguments are passed on in their original order, and only the wrapped view
     * interprets cleanfiltr and filterType.
     */
    @Override
    public void Filtr(boolean cleanfiltr, String column, ITableColumnFilter.ColumnFilterConditionType relationOperator, String filterString, IProductTableView.ProductListFilterType filterType) {
        this.locTable.Filtr(cleanfiltr, column, relationOperator, filterString, filterType);
    }

    @Override
    public void setColumnFilter(String colName, ITableColumnFilter.ColumnFilterConditionType relationOperator, String filterOperand) {
        this.locTable.setColumnFilter(colName, relationOperator, filterOperand);
    }

    /**
     * Row indexes given to the getters are resolved by the same wrapped view, so any reordering
     * done there applies to every holder of that view.
     */
    @Override
    public void sortByColumn(String columnName, boolean ascending) {
        this.locTable.sortByColumn(columnName, ascending);
    }

    @Override
    public String getCurrentSortColumn() {
        return this.locTable.getCurrentSortColumn();
    }
}
