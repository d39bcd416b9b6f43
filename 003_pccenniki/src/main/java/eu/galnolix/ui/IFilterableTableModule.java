package eu.galnolix.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Collection;

/** Moduł tabeli z filtrami kolumn. */
public interface IFilterableTableModule extends IModule {

	Class<? extends TEntity> getEntityType();

	IDataContainer getDataContainer();

	TJPADatabase getDb();

	Table getTable();

	boolean existsInConfig(Object propertyId);

	boolean isFilterable(Object propertyId);

	String getHeaderFor(Object propertyId);

	String getFilterLabel(Object propertyId);

	/** Opis filtra kolumny (z nazwą kolumny). */
	String getComposedDescription(String detailDescription, Object propertyId);

	TAbstractViewModule.TColumnFilter createColumnFilter(Object propertyId);

	/** Ustawia filtr kolumny i odświeża tabelę. */
	void filter(Object propertyId, IViewModule.IViewFilter filter);

	void removeColumnFilter(Object propertyId);

	void clearAllColumnFilters();

	Collection<Object> getFilteredProperties();

	boolean alreadyHasFilter(Object propertyId);

	IViewModule.IViewFilter getFilter(Object propertyId);

	/** Zastosowanie zmienionych filtrów kolumn. */
	void applyFilters();
}
