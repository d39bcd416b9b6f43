/*
 * Keeps the category-group selection that filters a product table, and exposes it as a list-index
 * property in which index 0 means no group and index n means position n-1 of the data source. The
 * constructor caches all groups by identifier hash. The lazily built property object then reads
 * and writes the shared selection list. Each set, add or clear calls the table's Filtr (ALL when
 * cleared, CATEGORY_GROUP when set) and then the table's change listener, if one is set. Its list
 * editor runs over TLocTable, which shows the data source with a leading placeholder entry so
 * editor indices use the same offset.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductTableCategoryGroupFilter implements IProductTableView.ICategoryGroupFilter{
	private IPropertyCategoryGroupDef propCGDef = null;
	/**
	 * Selected groups, where null means no filter; set replaces the contents, add appends to them,
	 * and clears reset the list to null.
	 */
	private ArrayList<ICategoryGroup> locCurrCatGroup = null;
	private IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locCatGroupMgr = null;
	/**
	 * Filled once by the constructor and keyed by getId().getHashCode(); it is never refreshed
	 * here, so groups added later are read from the data source instead.
	 */
	private HashMap<String, ICategoryGroup> catGroupMap = null;
	private IProductTableView locProdTable = null;
	private IEventJournal locLog = null;
	
	TProductTableCategoryGroupFilter (IProductTableView aProdTable, IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource aCatGroupMgr, IEventJournal aLog){
		locCatGroupMgr = aCatGroupMgr;
		locProdTable = aProdTable;
		locCurrCatGroup = null;
		locLog = aLog;
		try {
			ICategoryGroup[] locCT = locCatGroupMgr.readAllCategoryGroup();
			catGroupMap = new HashMap<String, ICategoryGroup>(locCT.length);
			for (int xa = 0; xa <locCT.length; xa++ ){
				// Groups are keyed by the identifier hash string; a duplicate key keeps the last
				// group read. If reading fails the map is left empty and setValueAsListIndex
				// reads groups from the source.
				catGroupMap.put(locCT[xa].getId().getHashCode(), locCT[xa]);
			}
		} catch (ProductGroupActionException e) {
			e.printStackTrace();
			catGroupMap = new HashMap<String, ICategoryGroup>();
		}
	}

	@Override
	public void clearFilter() {
		if ( locCurrCatGroup != null){
		locCurrCatGroup = null;
			locProdTable.Filtr(
					true,
					"", null, "", 
					IProductTableView.ProductListFilterType.ALL ); //$NON-NLS-1$
			if ( locProdTable.getTableChangeListener() != null ) 
				locProdTable.getTableChangeListener().updateData();
		}
	}

	@Override
	public IPropertyCategoryGroupDef getCategoryGroupFilter() {
		// Built once and cached, so every caller shares the same property object and therefore the
		// same selection.
		if ( propCGDef == null){
			propCGDef = new IPropertyCategoryGroupDef() {
				
				
				@Override
				public ICategoryGroupListEditor getCategoryGroupListEditor() {
					ICategoryGroupListEditor lePgpa;
					try {
						// Each call builds a new editor over a fresh TLocTable wrapper, so the
						// editor sees the placeholder at index 0, and a dispose reaching the
						// wrapper leaves the shared source open.
						lePgpa = TRetailProductFactory.createCategoryGroupListEditor( new TLocTable(locCatGroupMgr),locLog);
				// Forwards every call unchanged to the editor created above.
				return new ICategoryGroupListEditor(){
					ICategoryGroupListEditor pge = lePgpa;
					@Override
					public ICategoryGroupEditor createNewItemEditor()
							throws ProductEditingException {
						return pge.createNewItemEditor();
					}

					@Override
					public void deleteItem(int index)
							throws ProductEditingException {
						pge.deleteItem(index);						
					}

					@Override
					public ICategoryGroupEditor getItemEditor(int index,
							boolean readOnly) throws ProductEditingException {
						return pge.getItemEditor(index, readOnly);
					}

					@Override
					public boolean isModified() {
						return pge.isModified();
					}

					@Override
					public void dispose() {
						pge.dispose();
					}

					@Override
					public boolean isListReadOnly() {
						return pge.isListReadOnly();
					}

					@Override
					public boolean isObjectReadOnly(int index) {
						return pge.isObjectReadOnly(index);
					}

					@Override
					public void setChangeListener(
							ICategoryGroupListEditor.ICategoryGroupListChangeListener listener) {
						pge.setChangeListener(listener);
						
					}

					@Override
					public int getCount() {
						return pge.getCount();
					}

					@Override
					public UdrIdentifier getIdAt(int index)
							throws ProductGroupInvalidParameterException {
						return pge.getIdAt(index);
					}

					@Override
					public String getNameAt(int index)
							throws ProductGroupInvalidParameterException {
						return pge.getNameAt(index);
					}
					
				};
	} catch (ProductEditingException e) {
		locLog.logEvent(Level.INFO, "", e );
	}
				// Reached only when creating the editor threw, so callers get null.
				return null;
				}					

				@Override
				public int getValueAsListIndex() {
					int result = 0;
					
					if ( locCurrCatGroup == null )
					return result;
					try {
					// Scans the source for each selected group and keeps position + 1 of the last
					// match; for example, a group at source position 2 yields 3. With no match the
					// result stays 0, the same as no selection.
					for( int xa = 0; xa < locCurrCatGroup.size();xa++ ){
						
						for ( int xi =0; xi < locCatGroupMgr.getCategoryGroupCount(); xi++ ){
							if ( locCatGroupMgr.getCategoryGroupId(xi).compareUdr(
									(locCurrCatGroup.get(xa)).getId()) == 0){
								result = xi + 1; 
								break;
							}
						}
					}
					} catch (UdrException e) {
						locLog.logEvent(Level.INFO, "", e );
					} catch (ProductGroupInvalidParameterException e) {
						locLog.logEvent(Level.INFO, "", e );
					}
					
					return result;
				}

				@Override
				public ICategoryGroup getValueAsCategoryGroup() {
					if ( locCurrCatGroup == null )
						return null;
					ICategoryGroup result = null;
					// Only the last selected group is returned, as a copy made by duplicate(true);
					// an empty but non-null list gives null.
					for( int xa = 0; xa < locCurrCatGroup.size(); xa++ ){
						result = (locCurrCatGroup.get(xa)).duplicate(true);
					}
					
					
					return result;
				}

				@Override
				public boolean isNullValue() {
					if ( locCurrCatGroup == null )
					return true;
					return false;
				}

				@Override
				public boolean isNullValueAllowed() {
					// The property always accepts null, which corresponds to list index 0.
					return true;
				}

				@Override
				public void setNullValue() {
					// Unlike clearFilter, this refilters and notifies even when nothing was
					// selected.
					locCurrCatGroup = null;
					locProdTable.Filtr(
							true,
							"", null, "", 
							IProductTableView.ProductListFilterType.ALL ); //$NON-NLS-1$
					if ( locProdTable.getTableChangeListener() != null ) 
						locProdTable.getTableChangeListener().updateData();
					
				}

				@Override
				public void setValueAsListIndex(int index) {
					if ( index == 0 ){
						this.setNullValue();
					}else{
						try {
							// Replaces any earlier selection with a single group. For example,
							// index 3 picks source position 2, taken from the cache when its hash
							// is there and read from the source otherwise.
							locCurrCatGroup = new ArrayList<ICategoryGroup>();
							if ( catGroupMap.containsKey(locCatGroupMgr.getCategoryGroupId(index-1).getHashCode() )){
								locCurrCatGroup.add(catGroupMap.get(
										locCatGroupMgr.getCategoryGroupId(index-1).getHashCode()));
							}else
							locCurrCatGroup.add(locCatGroupMgr.readCategoryGroup(
									locCatGroupMgr.getCategoryGroupId(index-1)));
							// Runs only after the group has been stored; if the lookup throws,
							// neither the refilter nor the notification happens.
							locProdTable.Filtr(
									true,
									"", null, "", 									// podkategoria producent itp
									IProductTableView.ProductListFilterType.CATEGORY_GROUP ); //$NON-NLS-1$
							if (locProdTable.getTableChangeListener() !=null )
								locProdTable.getTableChangeListener().updateData();
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak kategorii", e );
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak kategorii", e );
						}
						
					}
					
				}
				
				// Appends to the selection instead of replacing it and always reads the group from
				// the source, skipping the cache. Index 0 clears the whole selection rather than
				// adding nothing.
				public void addValueAsListIndex(int index) {
					if ( index == 0 ){
						this.setNullValue();
					}else{
						try {
							if ( locCurrCatGroup == null )
							locCurrCatGroup = new ArrayList<ICategoryGroup>();
							locCurrCatGroup.add(locCatGroupMgr.readCategoryGroup(
									locCatGroupMgr.getCategoryGroupId(index-1)));
							locProdTable.Filtr(
									true,
									"", null, "", 									// podkategoria producent itp
									IProductTableView.ProductListFilterType.CATEGORY_GROUP ); //$NON-NLS-1$
							if (locProdTable.getTableChangeListener() !=null )
								locProdTable.getTableChangeListener().updateData();
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e );
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e );
						}
						
					}
					
				}
				
			};
		}
		return propCGDef;
	}
/**
 * Presents the wrapped source with an extra entry at index 0 (a null identifier and a localized
 * placeholder name) and shifts every other index down by one, so source position k appears at k +
 * 1. Writes, deletes, reads by identifier and listeners pass straight through.
 */
private class TLocTable implements IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource {
	private IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource locPgDs = null;
	
	TLocTable( IPropertyCategoryGroupDef.IPropertyCategoryGroupDataSource aPgDs ){
		locPgDs = aPgDs;
	}

	@Override
	public void dispose() {
		// nic nie robie nie jestem wlascicielem zrodla danych
	}

	@Override
	public void deleteCategoryGroup(UdrIdentifier id)
			throws ProductGroupActionException {
		locPgDs.deleteCategoryGroup(id);
	}

	@Override
	public int getCategoryGroupCount() {
		// One more than the source because of the placeholder, so an empty source gives 1.
		return locPgDs.getCategoryGroupCount() + 1 ;
	}

	@Override
	public UdrIdentifier getCategoryGroupId(int index)
			throws ProductGroupInvalidParameterException {
		// The placeholder entry carries a null identifier instead of reaching the source.
		if ( index == 0)
			return UdrFactory.createNullIdentifier();
		
		return locPgDs.getCategoryGroupId(index - 1);
	}

	@Override
	public String getCategoryGroupName(int index)
			throws ProductGroupInvalidParameterException {
		if (index == 0 )
		 return Messages.getInstance().getString("TProductTableCategoryGroupFilter.brak"); //$NON-NLS-1$
		return locPgDs.getCategoryGroupName(index - 1);
	}

	@Override
	public boolean isExternalIdSupported() {
		return false;
	}

	@Override
	public boolean isListReadOnly() {
		return false;
	}

	@Override
	public boolean nameExists(String name, UdrIdentifier exceptId) {
		// Reports the placeholder name as already taken, ignoring case, so an editor checking
		// names treats it as a duplicate.
		if( name.equalsIgnoreCase(Messages.getInstance().getString("TProductTableCategoryGroupFilter.brak"))) //$NON-NLS-1$
			return true;
		return locPgDs.nameExists(name, exceptId);
	}

	@Override
	public ICategoryGroup readCategoryGroup(UdrIdentifier id)
			throws ProductGroupActionException {
			return locPgDs.readCategoryGroup(id);
	}

	@Override
	public ICategoryGroup[] readAllCategoryGroup()
			throws ProductGroupActionException {
		// Not shifted: the returned array holds only real groups, without the placeholder.
		return locPgDs.readAllCategoryGroup();
	}

	@Override
	public void setChangeListener(ICategoryGroupListEditor.ICategoryGroupListChangeListener listener) {
		locPgDs.setChangeListener(listener);
	}

	@Override
	public void writeCategoryGroup(ICategoryGroup categoryGroup)
			throws ProductGroupActionException {
		locPgDs.writeCategoryGroup(categoryGroup);
	}
	
}
}
