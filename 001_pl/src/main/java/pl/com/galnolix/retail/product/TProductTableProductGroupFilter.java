package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Filtr grup asortymentowych w tabeli asortymentów.
 */
class TProductTableProductGroupFilter implements IProductTableView.IProductGroupFilter {

	//definicja filtra grup
	private IPropertyProductGroupDef propPGDef=null;
	//zrodlo grup asortymentowych
	private IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupMgr=null;
	//lista wybranych grup
	private ArrayList<IProductGroup> locCurrProdGroup=null;
	//lista asortymentow
	private IProductTableView locProdTable=null;	
	//obsluga zdarzen
	private IEventJournal locLog=null;
	/**
	 * Konstruktor (bez filtra)
	 * @param prodTable
	 * @param prodGroupMgr
	 */	
	TProductTableProductGroupFilter(IProductTableView prodTable,IPropertyProductGroupDef.IPropertyProductGroupDataSource prodGroupMgr,IEventJournal log) {
		//prodGroupMgr - zrodlo grup asortymentowych
		locProdGroupMgr = prodGroupMgr;
		//prodTable - lista asortymentów
		locProdTable = prodTable;
		//locCurrProdGroup - obecnie nie zdefiniowano filtra
		locCurrProdGroup = null;
		//log - obsluga zdarzen
		locLog=log;
	}

	/**
	 * Kasuje filtr
	 */
	@Override
	public void clearFilter() {		
		//lista grup
		locCurrProdGroup=null;
		//filtr listy asortymentow - brak filtra
		locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL);
		//wywolanie metody zmiany elementu tabeli asortymentow (aktualizacja pozycji w tabeli)
		if(locProdTable.getTableChangeListener()!=null) {
			// The listener may be absent; the filter state is changed either way.
			locProdTable.getTableChangeListener().updateData();
		}
	}

	@Override
	public IPropertyProductGroupDef getProductGroupFilter() {
		//wartosc filtra
		if(propPGDef==null) {
			// Built once and cached; every caller shares this definition and the selection in
			// locCurrProdGroup.
			propPGDef = new IPropertyProductGroupDef(){				
				
				//reguly edycji wartosci
				@Override
				public IProductGroupListEditor getProductGroupListEditor(){				
					// The list editor works on TLocTable, so its index 0 is the "all" entry and
					// real groups start at 1.
					try {
						return new IProductGroupListEditor() {
							
							//utworzenie list grup
							IProductGroupListEditor pge=
								TRetailProductFactory.createProductGroupListEditor(new TLocTable(locProdGroupMgr),locLog);				
							
							@Override
							public IProductGroupEditor createNewItemEditor()
									throws ProductEditingException {
								//utworzenie tablicy edycji grupy
								return pge.createNewItemEditor();
							}
							
							@Override
							public void deleteItem(int index)
									throws ProductEditingException {
								//usuniecie pozycji spod wskazanego indeksu
								pge.deleteItem(index);							
							}
							
							@Override
							public IProductGroupEditor getItemEditor(int index)
									throws ProductEditingException {
								//dostęp do listy grup spod wskazanego indeksu
								return pge.getItemEditor(index);
							}
							
							@Override
							public boolean isModified() {
								//stan listy grup
								return pge.isModified();
							}
							
							@Override
							public void dispose() {
								//zwolnienie tab.listy grup
								pge.dispose();
							}
							
							@Override
							public boolean isListReadOnly() {
								//grupy edytowalne
								return pge.isListReadOnly();
							}
							
							@Override
							public boolean isObjectReadOnly(int index) {
								//pozycja edytowalna
								return pge.isObjectReadOnly(index);
							}
							
							@Override
							public void setChangeListener(
									IProductGroupListChangeListener listener) {
								//zmiana
								pge.setChangeListener(listener);
							}
							
							@Override
							public int getCount() {
								//ilość grup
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
						locLog.logEvent(Level.INFO, "", e);
						// Callers get null when the editor cannot be created.
						return null;
					}
				}				
				
				@Override
				public int[] getValueAsListIndex() {
					//wartość grupy
					int[] employeeValueIndex = new int[1];
					//ustawienie wartosci domyslnej
					employeeValueIndex[0] = 0;
					//jesli nie wybrano grup
					if( locCurrProdGroup == null ) return employeeValueIndex;
					// With no selection a single 0 is returned, the "all" position.
					try {
						//ustawienie liczby grup
						employeeValueIndex = new int[ locCurrProdGroup.size() ];
						//wyszukanie pozycji grupy na liscie (pozycja 0 to wszystkie)
						for(int i = 0; i < locCurrProdGroup.size(); i++) {							
							// Positions are shifted by one because position 0 is "all": a group at
							// source index 2 is reported as 3; a group not found stays 0.
							for(int idx = 0; idx < locProdGroupMgr.getProductGroupCount(); idx++)
								if( locProdGroupMgr.getProductGroupId(idx).compareUdr( (locCurrProdGroup.get(i)).getId() ) == 0 ) {
									employeeValueIndex[i] = idx + 1;
									break;
								}
						}
					} catch (UdrException e) {
						// On error, entries not filled yet stay 0.
						locLog.logEvent(Level.INFO, "", e);
					} catch (ProductGroupInvalidParameterException e) {
						locLog.logEvent(Level.INFO, "", e);
					}
					
					return employeeValueIndex;
				}
				
				@Override
				public IProductGroup[] getValueAsProductGroup() {
					//jesli nie wybrano grup
					if( locCurrProdGroup == null ) return null;
					//nowa lista
					IProductGroup[] employe = new IProductGroup[locCurrProdGroup.size()];
					//pobranie rekordu z listy
					for(int i = 0; i < locCurrProdGroup.size(); i++) 
						employe[i] = ( (locCurrProdGroup.get(i) ).duplicate(true) );
					//wartosc filtra
					return employe;
				}
				
				@Override
				public boolean isNullValue() {
		            if (locCurrProdGroup == null) {
		                return true;
		            }
		            return false;
				}
				
				@Override
				public boolean isNullValueAllowed() {
		            return true;
				}
				
				@Override
				public void setNullValue() {
		            // Null, not an empty list, means no group filter and shows all products.
		            locCurrProdGroup = null;
					//filtr listy asortymentow
					locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL);
					//wywolanie metody zmiany elementu tabeli asortymentow (aktualizacja pozycji w tabeli)
					if(locProdTable.getTableChangeListener()!=null) {
						locProdTable.getTableChangeListener().updateData();
					}					
				}
				
				@Override
				public void setValueAsListIndex(int index) {
					// wartosc NULL
					if( index == 0 ) {
						//ustawienie dla wszystkich
			            setNullValue();
			        } else {
						try {
							// The selection is replaced before the read, so if the read fails an
							// empty list is left and the table is not refiltered.
							locCurrProdGroup = new ArrayList<IProductGroup>();
							//wybrana grupa z listy
							locCurrProdGroup.add( locProdGroupMgr.readProductGroup( locProdGroupMgr.getProductGroupId( index-1 ) ) );
							//filtr listy asortymentow - wg grupy
							locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_GROUP);
							//wywolanie metody zmiany elementu tabeli asortymentow (aktualizacja pozycji w tabeli)
							if(locProdTable.getTableChangeListener()!=null) {
								locProdTable.getTableChangeListener().updateData();
							}
						} catch (ProductGroupActionException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e);
						} catch (ProductGroupInvalidParameterException e) {
							locLog.logEvent(Level.INFO, "Brak asortymentu", e);
						}
					}				
				}
				
				@Override
				public void addValueAsListIndex(int index) {
		            if( index == 0 ) {
		                setNullValue();
		            } else {
		                try {
		                    // Adding to no selection starts a new list; the same group can be
		                    // added twice.
		                    if( locCurrProdGroup == null ) {
		                        locCurrProdGroup = new ArrayList<IProductGroup>();
		                    }
		                    //wybrana grupa
		                    locCurrProdGroup.add( locProdGroupMgr.readProductGroup( locProdGroupMgr.getProductGroupId( index - 1 ) ) );
		                    //filtr listy asortymentow
		                    locProdTable.Filtr( true, "", null, "", IProductTableView.ProductListFilterType.PRODUCT_GROUP );
		                    //wywolanie metody zmiany elementu tabeli asortymentow (aktualizacja pozycji w tabeli)
		                    if( locProdTable.getTableChangeListener() != null ) {
		                        locProdTable.getTableChangeListener().updateData();
		                    }
		                } catch( ProductGroupActionException e ) {
		                	locLog.logEvent(Level.INFO, "Brak asortymentu", e);
		                } catch( ProductGroupInvalidParameterException e ) {
		                	locLog.logEvent(Level.INFO, "Brak asortymentu", e);
		                }
		            }
				}
				
			};
		}
		
		return propPGDef;		
	}

	/**
	 * Adapter zrodla grup asortymentowych z pozycja "wszystkie" na poczatku listy.
	 */
	private class TLocTable implements IPropertyProductGroupDef.IPropertyProductGroupDataSource {
		//zrodlo grup
		private IPropertyProductGroupDef.IPropertyProductGroupDataSource locPgDs=null;
		/**
		 * Konstruktor
		 * @param prodGroupMgr - zrodlo grup asortymentowych
		 */		
		TLocTable(IPropertyProductGroupDef.IPropertyProductGroupDataSource prodGroupMgr) {
			//prodGroupMgr - zrodlo grup
			locPgDs=prodGroupMgr;
		}
		/**
		 * Does nothing, so disposing the editor never disposes the wrapped source.
		 */
		@Override
		public void dispose() {
			
		}

		@Override
		public void deleteProductGroup(UdrIdentifier id) throws ProductGroupActionException {
			//usuniecie grupy
			locPgDs.deleteProductGroup(id);
		}

		@Override
		public int getProductGroupCount() {
			//ilosc grup
			return locPgDs.getProductGroupCount()+1;
		}

		@Override
		public UdrIdentifier getProductGroupId(int index) throws ProductGroupInvalidParameterException {
			//jesli index=0 wartosc NULL
			if(index==0) return UdrFactory.createNullIdentifier();
			//identyfikator grupy spod wskazanego indeksu
			return locPgDs.getProductGroupId(index-1);
		}

		@Override
		public String getProductGroupName(int index) throws ProductGroupInvalidParameterException {
			//wartosc NULL
			if(index==0) return Messages.getInstance().getString("TProductTableProductGroupFilter.wszystkie");
			//nazwa grupy spod wskazanego indeksu
			return locPgDs.getProductGroupName(index-1);
		}

		@Override
		public boolean isExternalIdSupported() {
			//odwolanie zewnetrzne
			return false;
		}

		@Override
		public boolean isListReadOnly() {
			//edytowalne
			return false;
		}

		@Override
		public boolean nameExists(String name, UdrIdentifier exId) {
			//rezerwacja wartosci wszystkie
			if(name.equalsIgnoreCase(Messages.getInstance().getString("TProductTableProductGroupFilter.wszystkie"))) return true;
			return locPgDs.nameExists(name, exId);
		}

		@Override
		public IProductGroup readProductGroup(UdrIdentifier id) throws ProductGroupActionException {
			//odczyt grupy
			return locPgDs.readProductGroup(id);
		}

		@Override
		public void setChangeListener(IProductGroupListEditor.IProductGroupListChangeListener listener) {
			//zmiana
			locPgDs.setChangeListener(listener);
		}

		@Override
		public void writeProductGroup(IProductGroup prodGroup) throws ProductGroupActionException {
			//zapis
			locPgDs.writeProductGroup(prodGroup);								
		}		
	}
}
