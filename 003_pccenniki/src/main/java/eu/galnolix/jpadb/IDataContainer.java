package eu.galnolix.jpadb;

import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Map;
import java.util.Set;

import com.vaadin.data.Container;

/**
 * Kontener danych widoku: encje jednego typu z bazy (elementy TJPAItem o kluczach encji), z
 * filtrem, sortowaniem, pamięcią podręczną encji i trybem pracy.
 */
public interface IDataContainer extends Container.Indexed, Container.Hierarchical, Container.Sortable, Container.ItemSetChangeNotifier {

	/** Tryb pracy: tylko odczyt, edycja zapisywana od razu do bazy, edycja w pamięci. */
	enum WorkMode {
		READ_ONLY, WRITE_THROUGH_DB_EDIT, MEMORY_EDIT
	}

	Class<? extends TEntity> getEntityType();

	TJPADatabase getJPADatabase();

	TJPASession getJPASession();

	WorkMode getWorkMode();

	void setWorkMode(WorkMode workMode);

	/** Czy zmiany są trzymane w pamięci (nie zapisywane od razu). */
	boolean isMemory();

	boolean isEnabled();

	/** Wyłączony kontener jest pusty. */
	void setEnabled(boolean enabled);

	IJPQLFilter getPrimaryFilter();

	void setPrimaryFilter(IJPQLFilter filter);

	IJPQLFilter getFilter();

	void setFilter(IJPQLFilter filter);

	TJPQLSorter getSorter();

	void setSorter(TJPQLSorter sorter);

	/** Wczytuje na nowo listę kluczy (i czyści pamięć podręczną encji). */
	void refresh();

	/** Encja o kluczu (z pamięci podręcznej albo z bazy). */
	TEntity getEntity(Object entityId);

	/** Element encji o kluczu, także gdy klucz nie należy do listy kontenera. */
	<T extends TEntity> TJPAItem<T> getItemForThisEntity(Object entityId);

	IAdditionalPropertyProvider getAdditionalPropertyProvider();

	void setAdditionalPropertyProvider(IAdditionalPropertyProvider provider);

	Map<Object, TEntity> getEntityCache();

	void setEntityCache(Map<Object, TEntity> cache);

	void clearEntityCache();

	/** Klucze encji zmienionych w pamięci, a nie zapisanych. */
	Set<Object> getModifiedEntitiesCache();

	void setModifiedEntitiesCache(Set<Object> cache);

	/** Zapisuje zmianę encji (w trybie WRITE_THROUGH_DB_EDIT od razu do bazy). */
	void entityModified(TEntity entity);

	/** Tryb kontenera określony przez podklasę (np. sposób grupowania); domyślnie bez znaczenia. */
	void setMode(int mode);

	/** Import cennika, którego dotyczą dane kontenera (w kontenerach danych importu). */
	void setCennikImportId(Long cennikImportId);
}
