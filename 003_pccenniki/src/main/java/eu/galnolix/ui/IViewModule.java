package eu.galnolix.ui;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.model.TEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/** Moduł listy encji (tabela z filtrami), także do wyboru encji (lookup). */
public interface IViewModule extends ISelectableModule {

	/** Tryb pracy widoku: przeglądanie bez wyboru, z wyborem jednej/wielu pozycji albo wybór dla innego modułu. */
	enum OperationMode {
		VIEW_NO_SELECTION, VIEW_SINGLE, VIEW_MULTI, LOOKUP_SINGLE, LOOKUP_MULTI;

		public boolean isLookup() {
			return this == LOOKUP_SINGLE || this == LOOKUP_MULTI;
		}

		public boolean isMulti() {
			return this == VIEW_MULTI || this == LOOKUP_MULTI;
		}
	}

	/** Filtr widoku podawany przez inny moduł (np. panel filtrów). */
	interface IViewFilter extends Serializable {
		IJPQLFilter getComposedFilter();

		String getComposedFilterDescription();

		List<TFilteredProperty> getFilteredPropertyList();
	}

	/** Odbiorca zmian wyboru w widoku. */
	interface IViewModuleSelectionChangeListener extends Serializable {
		void selectionChange(IViewModule module);
	}

	Class<? extends TEntity> getEntityType();

	IDataContainer getDataContainer();

	int getViewId();

	void setPrimaryFilter(IJPQLFilter filter);

	IJPQLFilter getPrimaryFilter();

	void setOperationMode(OperationMode mode);

	OperationMode getOperationMode();

	void setLookupHandler(IViewLookupResultHandler handler);

	void setToolbarVisible(boolean visible);

	Object getSelectedId();

	void deselectAll();

	/** Elementy wybranych encji. */
	@SuppressWarnings("rawtypes")
	Collection<eu.galnolix.jpadb.TJPAItem> getSelectedItems();

	void addSelectionChangeListener(IViewModuleSelectionChangeListener l);
}
