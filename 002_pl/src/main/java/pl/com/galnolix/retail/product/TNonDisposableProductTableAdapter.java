/*
 * Wraps another product table view and forwards every call to it unchanged, except dispose, which
 * does nothing. Filtering, sorting, searching, listener registration and row reads all act on the
 * wrapped table, because the adapter keeps no state beyond that one reference. Code that receives
 * the adapter can therefore read and reconfigure the shared table, and even dispose what it was
 * given, without releasing the table that other holders still use.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Pure delegate: apart from dispose, each interface method makes exactly one call to the same
 * method on the wrapped table and returns its result or exceptions as they are.
 */
class TNonDisposableProductTableAdapter 
	implements IProductTableView
{
	/**
	 * Set once by the constructor and never reassigned; no null check is made, so every forwarded
	 * call depends on the constructor having received a real table.
	 */
	private IProductTableView locTable = null;

	@Override
	public void clearAllColumnFilters() {
		locTable.clearAllColumnFilters();
	}

	@Override
	public IProductTypeFilter getProductTypeFilter() {
		return locTable.getProductTypeFilter();
	}

	@Override
	public IProductGroupFilter getProductGroupFilter() {
		return locTable.getProductGroupFilter();
	}

	@Override
	public ICategoryGroupFilter getCategoryGroupFilter() {
		return locTable.getCategoryGroupFilter();
	}

	@Override
	public ICategoryFilterList getCategoryFilter() {
		return locTable.getCategoryFilter();
	}

	@Override
	public int getCount() {
		return locTable.getCount();
	}

	@Override
	public int getIndexById(
		UdrIdentifier pId ) throws ProductInvalidParameterException
	{
		return locTable.getIndexById( pId );
	}

	@Override
	public boolean isObjectReadOnly(int aIndex) {
		return locTable.isObjectReadOnly( aIndex );
	}

	/**
	 * Not passing this call on is the whole point of the class: whoever created the wrapped table
	 * stays responsible for disposing it, and calling dispose here leaves it usable through this
	 * adapter and any other reference.
	 */
	@Override
	public void dispose()
	{
		// the wrapped table is intentionally left undisposed
	}
	
	/**
	 * The exclusion is stored in the wrapped table, so rows hidden here are also hidden for anyone
	 * else reading that same table.
	 */
	@Override
	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer container) {
		locTable.excludeIds(container);
	}

	@Override
	public void clearDbIdFilter() {
		locTable.clearDbIdFilter();
	}	

	/**
	 * Row indexes pass through unchanged, since the adapter has no index mapping of its own; an
	 * index is valid here exactly when it is valid for the wrapped table.
	 */
	@Override
	public String getProductBarCode( int aIndex )
	{
		return locTable.getProductBarCode( aIndex );
	}

	@Override
	public String getProductGroupName( int aIndex )
	{
		return locTable.getProductGroupName( aIndex );
	}

	@Override
	public UdrIdentifier getProductId( int aIndex )  throws ProductInvalidParameterException
	{
		return locTable.getProductId( aIndex );
	}

	@Override
	public IProduct.ProductType getProductType( int aIndex ) throws ProductInvalidParameterException
	{
		return locTable.getProductType( aIndex );
	}

	@Override
	public String getProductName( int aIndex ) throws ProductInvalidParameterException
	{
		return locTable.getProductName( aIndex );
	}

	@Override
	public String getProductIndeks( int aIndex ) throws ProductInvalidParameterException
	{
		return locTable.getProductIndeks( aIndex );
	}

	@Override
	public boolean getProductIsPromotion( int aIndex ) throws ProductInvalidParameterException
	{
		return locTable.getProductIsPromotion( aIndex );
	}

	/**
	 * The VAT flag is passed straight through; any choice between net and gross prices is made by
	 * the wrapped table.
	 */
	@Override
	public INumber getProductPrice1AsNumber( int aIndex, boolean aValueWithVat )
	{
		return locTable.getProductPrice1AsNumber( aIndex, aValueWithVat );
	}

	@Override
	public INumber getProductPrice2AsNumber( int aIndex, boolean aValueWithVat )
	{
		return locTable.getProductPrice2AsNumber( aIndex, aValueWithVat );
	}

	@Override
	public INumber getProductPrice3AsNumber( int aIndex, boolean aValueWithVat )
	{
		return locTable.getProductPrice3AsNumber( aIndex, aValueWithVat );
	}

	@Override
	public INumber getProductPrice4AsNumber( int aIndex, boolean aValueWithVat )
	{
		return locTable.getProductPrice4AsNumber( aIndex, aValueWithVat );
	}

	@Override
	public INumber getProductPricePurchaseAsNumber( int aIndex, boolean aValueWithVat )
	{
		return locTable.getProductPricePurchaseAsNumber( aIndex, aValueWithVat );
	}

	@Override
	public String getProductQuantity( int aIndex )
	{
		return locTable.getProductQuantity( aIndex );
	}

	@Override
	public String getProductQuantityCentral( int aIndex )
	{
		return locTable.getProductQuantityCentral( aIndex );
	}

	@Override
	public String getProductUnitName( int aIndex )
	{
		return locTable.getProductUnitName( aIndex );
	}

	@Override
	public String getProductVatRate( int aIndex )
	{
		return locTable.getProductVatRate( aIndex );
	}

	/**
	 * The listener is registered on the wrapped table itself, not on this adapter, so change
	 * notifications come from that table.
	 */
	@Override
	public void setTableDataChangeListener(ITableDataChangeListener listener)
	{
		locTable.setTableDataChangeListener( listener );
	}

	@Override
	public ITableDataChangeListener getTableChangeListener()
	{
		return locTable.getTableChangeListener();
	}

	/**
	 * Forwarded so that changes reported through the adapter reach the wrapped table's own
	 * listener handling.
	 */
	@Override
	public void notifyChange( long[] aTableIndexes )
	{
		locTable.notifyChange( aTableIndexes );
	}

	@Override
	public void clearFiltersForColumn( String aColumnName )
	{
		locTable.clearFiltersForColumn( aColumnName );		
	}

	@Override
	public boolean isColumnFilterAllowed( String aColumnName )
	{
		return locTable.isColumnFilterAllowed( aColumnName );
	}

	@Override
	public boolean isColumnSearchable( String aColumnName )
	{
		return locTable.isColumnSearchable( aColumnName );
	}

	@Override
	public boolean isColumnSortable( String aColumnName )
	{
		return locTable.isColumnSortable( aColumnName );
	}

	/**
	 * The returned index comes from the wrapped table and can be used directly with this adapter's
	 * getters.
	 */
	@Override
	public int searchInColumn(
		String aColumnName,
		String aSearchFor,
		boolean aCaseSensitive )
	{
		return locTable.searchInColumn( aColumnName, aSearchFor, aCaseSensitive );
	}

	/**
	 * The filter is applied to the wrapped table, so it stays in effect after this adapter is
	 * disposed and is seen by every other holder.
	 */
	@Override
	public void setColumnFilter(
		String aColumnName,
		ITableColumnFilter.ColumnFilterConditionType aFilterConditionType,
		String aFilterExpresion )
	{
		locTable.setColumnFilter( aColumnName, aFilterConditionType, aFilterExpresion );
		
	}

	/**
	 * Sorting reorders the shared wrapped table; getCurrentSortColumn reports the column chosen
	 * here or through any other reference.
	 */
	@Override
	public void sortByColumn(
		String aColumnName,
		boolean aAscendingDirection )
	{
		locTable.sortByColumn( aColumnName, aAscendingDirection );		
	}

	/**
	 * Removal also happens on the wrapped table, so it acts on whatever listener that table
	 * currently has.
	 */
	@Override
	public void removeTableDataChangeListener()
	{
		locTable.removeTableDataChangeListener();
		
	}

	@Override
	public boolean CheckByFiltr(
		int aIndex,
		int pFilterID )
	{
		return locTable.CheckByFiltr( aIndex, pFilterID );
	}

	/**
	 * All five filter arguments are forwarded in the same order without checks; any validation is
	 * left to the wrapped table.
	 */
	@Override
	public void Filtr(
		boolean pNegacja,
		String pNazwaPola,
		ITableColumnFilter.ColumnFilterConditionType pTypOperatora,
		String pWartosc,
		ProductListFilterType pIdFilter )
	{
		locTable.Filtr( pNegacja, pNazwaPola, pTypOperatora, pWartosc, pIdFilter );
		
	}

	@Override
	public String getCurrentSortColumn()
	{
		return locTable.getCurrentSortColumn();
	}
	/**
	 * Package-private, so code outside this package obtains instances through create; the table is
	 * stored by reference, not copied.
	 */
	TNonDisposableProductTableAdapter( 
		IProductTableView aTable )
	{
		locTable = aTable;
	}

	/**
	 * Returns the interface type, so callers see an ordinary table view whose dispose happens to
	 * be harmless.
	 */
	static IProductTableView create( IProductTableView aTable )
	{
		return new TNonDisposableProductTableAdapter( aTable );
	}

	@Override
	public INumber getProductQuantityAsNumber( int aIndex )
	{
		return locTable.getProductQuantityAsNumber( aIndex );
	}

	@Override
	public INumber getProductQuantityCentralAsNumber( int aIndex )
	{
		return locTable.getProductQuantityCentralAsNumber( aIndex );
	}

	@Override
	public String getProductAbbrevName( int aIndex ) throws ProductInvalidParameterException
	{
		return locTable.getProductAbbrevName( aIndex );
	}

	/**
	 * The array is the wrapped table's return value passed on as is; the adapter makes no copy of
	 * it.
	 */
	@Override
	public String[] getProductBarCodeTab( int aIndex )
	{
		return locTable.getProductBarCodeTab( aIndex );
	}

	@Override
	public String getProductDescription1( int aIndex )
	{
		return locTable.getProductDescription1( aIndex );
	}

	@Override
	public String getProductDescription2( int aIndex )
	{
		return locTable.getProductDescription2( aIndex );
	}

	@Override
	public String getProductDescription3( int aIndex )
	{
		return locTable.getProductDescription3( aIndex );
	}

	@Override
	public String getProductDescription4( int aIndex )
	{
		return locTable.getProductDescription4( aIndex );
	}

	@Override
	public String getProductStatusOrdAsString( int aIndex )
	{
		return locTable.getProductStatusOrdAsString( aIndex );
	}

	@Override
	public boolean isProductToSale( int aIndex )
	{
		return locTable.isProductToSale( aIndex );
	}

	/**
	 * The count is returned exactly as the wrapped table gives it, with no adjustment or caching.
	 */
	@Override
	public int getProductLotStoreCountAvailable( int aIndex )
	{
		return locTable.getProductLotStoreCountAvailable( aIndex );
	}
}
