/*
 * Narrows a product table to one or more product groups and exposes that selection as a
 * product-group property for an editor UI. The property uses list indexes in which 0 means "all
 * groups" and index n maps to data-source index n-1, matching the TLocTable wrapper that the list
 * editor is built on. Every setter stores the selected groups in locCurrProdGroup, calls Filtr on
 * the table with the ALL or PRODUCT_GROUP filter type, and then notifies the table's change
 * listener if one is set. Groups are taken from a map filled once in the constructor, or read from
 * the data source when the map lacks them.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductTableProductGroupFilter implements IProductTableView.IProductGroupFilter {
	
	/**
	 * Created on the first getProductGroupFilter call and returned on every later call, so all
	 * callers share one property object and one selection.
	 */
	private IPropertyProductGroupDef propPGDef = null;
	/**
	 * Null means no group filter is active. A non-null list holds the selected groups in the order
	 * they were chosen.
	 */
	private ArrayList<IProductGroup> locCurrProdGroup = null;
	private IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupMgr = null;
	/**
	 * Keyed by the String from getId().getHashCode(), so lookups must build the key the same way
	 * from a data-source identifier.
	 */
	private HashMap<String,IProductGroup> productGruopMap = null;
	private IProductTableView locProdTable = null;
	private IEventJournal locLog = null;
	
	/**
	 * The constructor ends with no active selection. The data source is the unshifted one; only
	 * the list editor sees the extra "all" row.
	 */
	TProductTableProductGroupFilter(IProductTableView locProdTable, IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupMgr,IEventJournal locLog) {
		this.locProdGroupMgr = locProdGroupMgr;
		this.locProdTable = locProdTable;
		this.locCurrProdGroup = null;
		this.locLog = locLog;
		try {
			// Preloads every group keyed by its identifier's hash code so later selections can
			// skip a read. If the read throws, productGruopMap is left empty and later
			// selections read each group from the data source.
			IProductGroup[] ar = this.locProdGroupMgr.readAllProductGroup();
			// Sizing the map to the array length avoids rehashing while it is filled. Duplicate
			// keys keep the last group read.
			this.productGruopMap = new HashMap<String, IProductGroup>(ar.length);
			for (int i = 0; i < ar.length; i++) {
				this.productGruopMap.put(ar[i].getId().getHashCode(), ar[i]);
			}
		} catch (ProductGroupActionException e) {
		// Falling back to an empty map keeps the containsKey checks in the setters from meeting a
		// null map.
		this.productGruopMap = new HashMap<String, IProductGroup>();
		e.printStackTrace();
		}
	

	}


	/**
	 * Acts only when a selection exists: it drops the selection, refilters with ALL and notifies
	 * the listener. With no selection it does nothing, unlike setNullValue.
	 */
	@Override
	public void clearFilter() {
		if (locCurrProdGroup != null) {
			locCurrProdGroup = null;
			locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL);
			if (locProdTable.getTableChangeListener() != null) {
				locProdTable.getTableChangeListener().updateData();
			}		
		}	
	}


	/**
	 * Builds the property lazily. Its methods read and write the enclosing filter's fields
	 * directly, so changes made through it are seen by clearFilter and the reverse.
	 */
	@Override
	public IPropertyProductGroupDef getProductGroupFilter() {
		if (propPGDef == null) {
			propPGDef = new IPropertyProductGroupDef() {
							

				// Each call returns a new wrapper around a new editor. If building the editor
				// throws ProductEditingException, the error is logged and null is returned, so
				// callers must check the result.
				@Override
				public IProductGroupListEditor getProductGroupListEditor() {
					try {
						return new IProductGroupListEditor() {
							
							IProductGroupListEditor pge = null;
							{
								// Runs when the wrapper is constructed. The editor is built over
								// TLocTable rather than the raw source, so its index 0 is the
								// "all" row, and every method below passes straight through to it.
								pge = TRetailProductFactory.createProductGroupListEditor(new TLocTable(locProdGroupMgr), locLog);
							}

							@Override
							public IProductGroupEditor createNewItemEditor() throws ProductEditingException {
								return pge.createNewItemEditor();
							}

							@Override
							public void deleteItem(int index) throws ProductEditingException {
								pge.deleteItem(index);
								
							}

							@Override
							public IProductGroupEditor getItemEditor(int index, boolean readOnly)
									throws ProductEditingException {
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
							public void setChangeListener(IProductGroupListEditor.IProductGroupListChangeListener listener) {
								pge.setChangeListener(listener);
								
							}

							@Override
							public int getCount() {
								return pge.getCount();
							}

							@Override
							public UdrIdentifier getIdAt(int index) throws ProductGroupInvalidParameterException {
								return pge.getIdAt(index);
							}

							@Override
							public String getNameAt(int index) throws ProductGroupInvalidParameterException {
								return pge.getNameAt(index);
							}

							@Override
							public UdrIdentifier[] getChildrenForId(UdrIdentifier id)
									throws ProductGroupInvalidParameterException {
								return pge.getChildrenForId(id);
							}

							@Override
							public UdrIdentifier getParentForId(UdrIdentifier id)
									throws ProductGroupInvalidParameterException {
								return pge.getParentForId(id);
							}
							
						};
					} catch (ProductEditingException e) {
						locLog.logEvent(Level.INFO, "", e);
					}
					return null;
				}
				
				// Turns the selection back into list indexes by scanning the data source for each
				// group's identifier and adding 1. For example, a group found at source index 2 is
				// reported as 3.
				@Override
				public int[] getValueAsListIndex() {
					// With no selection, the result {0} points at the "all" row.
					int[] id = {0} ;
					if (locCurrProdGroup == null) {
						return id;
					}
					try {
						id = new int[locCurrProdGroup.size()];
						for (int i = 0; i < locCurrProdGroup.size(); i++) {
							// A group whose identifier matches no source entry keeps the default 0
							// in its slot, which reads as "all".
							for (int index = 0; index < locProdGroupMgr.getProductGroupCount(); index++) {
								if (locProdGroupMgr.getProductGroupId(index).compareUdr(locCurrProdGroup.get(i).getId()) == 0) {
									id[i] = index + 1;
									break;
								}
							}
						}
					} catch (UdrException e) {
						// On either exception the array is returned as filled so far, with the
						// remaining slots left at 0.
						locLog.logEvent(Level.INFO, "", e);
					} catch (ProductGroupInvalidParameterException e) {
						locLog.logEvent(Level.INFO, "", e);
					}
					return id;
				}

				// Returns null with no selection. Otherwise returns one duplicate(true) result per
				// selected group, in selection order.
				@Override
				public IProductGroup[] getValueAsProductGroup() {
					if (locCurrProdGroup == null ) {
						return null;
					}
					IProductGroup[] pg = new IProductGroup[locCurrProdGroup.size()];
					for (int i = 0; i < locCurrProdGroup.size(); i++) {
						pg[i] = locCurrProdGroup.get(i).duplicate(true);
					}
					return pg;
					
				}

				@Override
				public boolean isNullValue() {
					if (locCurrProdGroup == null) {
						return true;
					}
					return false;
				}

				// A null value is always accepted here, because it stands for "no group filter".
				@Override
				public boolean isNullValueAllowed() {
					return true;
				}

				// Unlike clearFilter, this refilters and notifies even when no selection existed.
				@Override
				public void setNullValue() {
					locCurrProdGroup = null;
					locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL);
					if (locProdTable.getTableChangeListener() != null) {
						locProdTable.getTableChangeListener().updateData();
					}					
					
				}

				// An empty array or the single index {0} clears the filter. Otherwise each index
				// is shifted down by one into data-source space and replaces any selection already
				// there. An index that fails to resolve is logged and
				// skipped, and the table is still filtered by whatever was collected.
				@Override
				public void setValueAsListIndexList(int[] indexArray) {
					if (indexArray.length == 0 || (indexArray.length == 1 && indexArray[0] == 0) ) {
						locCurrProdGroup = null;
						locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL);
						if (locProdTable.getTableChangeListener() != null) {
							locProdTable.getTableChangeListener().updateData();
						}	
					
					}else {
						locCurrProdGroup = new ArrayList<IProductGroup>();
						for (int i = 0; i < indexArray.length; i++) {
							try {
								if (locCurrProdGroup == null) {
									locCurrProdGroup = new ArrayList<IProductGroup>();
								}
								// The id is fetched again for the map lookup and for the read. For
								// example, index 4 resolves source index 3 each time.
								if (productGruopMap.containsKey(locProdGroupMgr.getProductGroupId(indexArray[i] - 1).getHashCode())) {
									locCurrProdGroup.add(productGruopMap.get(locProdGroupMgr.getProductGroupId(indexArray[i] - 1).getHashCode()));
								}else {
									locCurrProdGroup.add(locProdGroupMgr.readProductGroup(locProdGroupMgr.getProductGroupId(indexArray[i] - 1)));
								}
							} catch (ProductGroupActionException e) {
								locLog.logEvent(Level.INFO, "Brak asortymentu", e);
							} catch (ProductGroupInvalidParameterException e) {
								locLog.logEvent(Level.INFO, "Brak asortymentu", e);
							}
						}	
						// Runs after the loop even when every index failed, leaving an empty,
						// non-null selection with the PRODUCT_GROUP filter type.
						locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_GROUP);
						if (locProdTable.getTableChangeListener() != null) {
							locProdTable.getTableChangeListener().updateData();
						}	
					}
					
				}

				// Replaces the selection with a single group: index 0 delegates to setNullValue,
				// and index n resolves source index n-1.
				@Override
				public void setValueAsListIndex(int index) {
					if (index == 0) {
						setNullValue();
					}else {
						try {
							// The list is replaced before the lookup, so if the lookup throws, the
							// selection is left empty, Filtr is not called, and the error is
							// logged.
							locCurrProdGroup = new ArrayList<IProductGroup>();
							if (productGruopMap.containsKey(locProdGroupMgr.getProductGroupId(index - 1).getHashCode())) {
								locCurrProdGroup.add(productGruopMap.get(locProdGroupMgr.getProductGroupId(index - 1).getHashCode()));
							}else {
								locCurrProdGroup.add(locProdGroupMgr
										.readProductGroup(locProdGroupMgr.getProductGroupId(index - 1)));
							}
								
							locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_GROUP);
							if (locProdTable.getTableChangeListener() != null) {
								locProdTable.getTableChangeListener().updateData();
							}					
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e);
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e);
						}
					}
					
				}

				// Appends to the current selection, starting a new list if there is none. Index 0
				// still clears everything through setNullValue.
				@Override
				public void addValueAsListIndex(int index) {
					if (index == 0) {
						setNullValue();
					}else {
						try {
							if (locCurrProdGroup == null) {
								locCurrProdGroup = new ArrayList<IProductGroup>();
							}
							// This path always reads from the data source and skips the preloaded
							// map. Adding an index twice stores the group twice.
							locCurrProdGroup.add(locProdGroupMgr
									.readProductGroup(locProdGroupMgr.getProductGroupId(index - 1)));
							locProdTable.Filtr(true, "", null,"", IProductTableView.ProductListFilterType.PRODUCT_GROUP);
							if (locProdTable.getTableChangeListener() != null) {
								locProdTable.getTableChangeListener().updateData();
							}					
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e);
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e);
						}
					}
					
				}
				
			};
		}
		return propPGDef;
	}

	
	// Wraps a data source and prepends a synthetic "all groups" entry at index 0.
	private class TLocTable implements IPropertyProductGroupDef.IPropertyProductGroupDataSource {

		/**
		 * The wrapped source is held but not owned, so dispose below leaves it open.
		 */
		private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs = null;
		
		TLocTable(IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs) {
			this.locPgDs = locPgDs;		
		}
		
		/**
		 * Intentionally empty, because the wrapped source's lifetime belongs to whoever passed it
		 * in.
		 */
		@Override
		public void dispose() {
			
		}

		@Override
		public void deleteProductGroup(UdrIdentifier prodGroupId) throws ProductGroupActionException {
			locPgDs.deleteProductGroup(prodGroupId);
			
		}

		/**
		 * One more than the source reports, to count the "all" row. An empty source gives 1.
		 */
		@Override
		public int getProductGroupCount() {
			return locPgDs.getProductGroupCount() + 1;
		}

		@Override
		public UdrIdentifier getProductGroupId(int index) throws ProductGroupInvalidParameterException {
			// Index 0 yields a null identifier for the "all" row. Any other index is shifted down
			// by one, so index 1 reads source entry 0.
			if (index == 0) {
				return UdrFactory.createNullIdentifier();
			}
			return locPgDs.getProductGroupId(index - 1);
		}

		@Override
		public String getProductGroupName(int index) throws ProductGroupInvalidParameterException {
			if (index == 0) {
				return Messages.getInstance().getString("TProductTableProductGroupFilter.wszystkie"); //$NON-NLS-1$
			}
			return locPgDs.getProductGroupName(index - 1);
		}

		@Override
		public boolean isExternalIdSupported() {
			return false;
		}

		@Override
		public boolean isListReadOnly() {
			return false;
		}

		/**
		 * Reports the localized "all" label as taken, ignoring case, so no group can be created
		 * with that name. Other names are checked by the source.
		 */
		@Override
		public boolean nameExists(String name, UdrIdentifier enclosingProdGroupId) {
			if (name.equalsIgnoreCase(Messages.getInstance().getString("TProductTableProductGroupFilter.wszystkie")))//$NON-NLS-1$
				return true;
			return locPgDs.nameExists(name, enclosingProdGroupId);
		}

		@Override
		public IProductGroup readProductGroup(UdrIdentifier prodGroupId) throws ProductGroupActionException {
			return locPgDs.readProductGroup(prodGroupId);
		}

		@Override
		public IProductGroup[] readAllProductGroup() throws ProductGroupActionException {
			return locPgDs.readAllProductGroup();
		}

		@Override
		public void setChangeListener(IProductGroupListEditor.IProductGroupListChangeListener listener) {
			locPgDs.setChangeListener(listener);
			
		}

		@Override
		public void writeProductGroup(IProductGroup prodGroup) throws ProductGroupActionException {
			locPgDs.writeProductGroup(prodGroup);
			
		}

		@Override
		public UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier prodGroupId)
				throws ProductGroupInvalidParameterException {
			return locPgDs.getChildrenForProductGroupId(prodGroupId);
		}

		@Override
		public UdrIdentifier getParentForProductGroupId(UdrIdentifier prodGroupId)
				throws ProductGroupInvalidParameterException {
			return locPgDs.getParentForProductGroupId(prodGroupId);
		}
		
	}
}
