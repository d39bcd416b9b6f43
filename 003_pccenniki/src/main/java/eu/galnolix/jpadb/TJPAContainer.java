package eu.galnolix.jpadb;

import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;
import eu.galnolix.jpadb.model.TEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.AbstractContainer;

/**
 * Kontener encji jednego typu z bazy: lista kluczy według filtra (podstawowego i bieżącego) i
 * sortowania, encje czytane przy pierwszym użyciu i trzymane w pamięci podręcznej. Encje z
 * adnotacją ATreeStructure tworzą drzewo. Kontener ma własną sesję bazy.
 */
public class TJPAContainer<T extends TEntity> extends AbstractContainer implements IDataContainer {

	private static final long serialVersionUID = 1L;

	protected final Class<T> entityType;

	protected final TJPADatabase jpaDb;

	protected transient TJPASession jpaSession;

	protected IJPQLFilter primaryFilter;

	protected IJPQLFilter filter;

	protected TJPQLSorter sorter;

	/** Klucze encji w kolejności kontenera; null - do wczytania. */
	protected List<Object> index2EntityId;

	protected boolean editable = true;

	protected boolean enabled = true;

	/** Zmiana encji w komórce widoku jest od razu zapisywana w bazie; widok tylko do odczytu ustawia READ_ONLY. */
	protected WorkMode workMode = WorkMode.WRITE_THROUGH_DB_EDIT;

	protected Map<Object, TEntity> entityCache = new HashMap<Object, TEntity>();

	protected Set<Object> modifiedEntities = new HashSet<Object>();

	protected IAdditionalPropertyProvider propertyProvider;

	protected final List<Object> propertyIds = new ArrayList<Object>();

	public TJPAContainer(Class<T> entityType, TJPADatabase jpaDb) {
		this.entityType = entityType;
		this.jpaDb = jpaDb;
		this.jpaSession = jpaDb.createJPASession();
		propertyIds.addAll(TEntity.getAllPropertyNames(entityType));
	}

	@Override
	public Class<T> getEntityType() {
		return entityType;
	}

	@Override
	public TJPADatabase getJPADatabase() {
		return jpaDb;
	}

	@Override
	public TJPASession getJPASession() {
		return jpaSession;
	}

	@Override
	public WorkMode getWorkMode() {
		return workMode;
	}

	@Override
	public void setWorkMode(WorkMode workMode) {
		this.workMode = workMode;
	}

	@Override
	public boolean isMemory() {
		return workMode == WorkMode.MEMORY_EDIT;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		refresh();
	}

	@Override
	public IJPQLFilter getPrimaryFilter() {
		return primaryFilter;
	}

	@Override
	public void setPrimaryFilter(IJPQLFilter primaryFilter) {
		this.primaryFilter = primaryFilter;
	}

	@Override
	public IJPQLFilter getFilter() {
		return filter;
	}

	@Override
	public void setFilter(IJPQLFilter filter) {
		this.filter = filter;
	}

	@Override
	public TJPQLSorter getSorter() {
		return sorter;
	}

	@Override
	public void setSorter(TJPQLSorter sorter) {
		this.sorter = sorter;
	}

	/** Filtr kontenera: podstawowy i bieżący razem. */
	protected IJPQLFilter getComposedFilter() {
		return TJPQLFilterFactory.and(primaryFilter, filter);
	}

	@Override
	public void refresh() {
		index2EntityId = null;
		clearEntityCache();
		jpaSession.getEntityManager().clear();
		if (propertyProvider != null) {
			propertyProvider.clearCache();
		}
		fireItemSetChange();
	}

	/** Klucze encji kontenera (wczytywane przy pierwszym użyciu). */
	protected List<Object> getIds() {
		if (index2EntityId == null) {
			index2EntityId = enabled ? jpaSession.getEntityIdList(entityType, getComposedFilter(), sorter) : new ArrayList<Object>();
		}
		return index2EntityId;
	}

	@Override
	public TEntity getEntity(Object entityId) {
		TEntity e = entityCache.get(entityId);
		if (e == null) {
			e = jpaSession.getEntity(entityType, entityId);
			if (e != null) {
				entityCache.put(entityId, e);
			}
		}
		if (e != null && propertyProvider != null) {
			e.setPropertyProvider(propertyProvider);
		}
		return e;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <E extends TEntity> TJPAItem<E> getItemForThisEntity(Object entityId) {
		TEntity e = getEntity(entityId);
		return e == null ? null : new TJPAItem<E>((E) e, this);
	}

	@Override
	public Item getItem(Object itemId) {
		return getItemForThisEntity(itemId);
	}

	@Override
	public IAdditionalPropertyProvider getAdditionalPropertyProvider() {
		return propertyProvider;
	}

	@Override
	public void setAdditionalPropertyProvider(IAdditionalPropertyProvider provider) {
		this.propertyProvider = provider;
		if (provider != null) {
			provider.setJPASession(jpaSession);
		}
	}

	@Override
	public Map<Object, TEntity> getEntityCache() {
		return entityCache;
	}

	@Override
	public void setEntityCache(Map<Object, TEntity> cache) {
		this.entityCache = cache;
	}

	@Override
	public void clearEntityCache() {
		entityCache.clear();
	}

	@Override
	public Set<Object> getModifiedEntitiesCache() {
		return modifiedEntities;
	}

	@Override
	public void setModifiedEntitiesCache(Set<Object> cache) {
		this.modifiedEntities = cache;
	}

	@Override
	public void entityModified(TEntity entity) {
		if (workMode == WorkMode.WRITE_THROUGH_DB_EDIT) {
			jpaSession.updateEntity(entity);
		} else {
			modifiedEntities.add(entity.getPK());
		}
	}

	@Override
	public void setMode(int mode) {
	}

	@Override
	public void setCennikImportId(Long cennikImportId) {
	}

	// ------------------------------------------------------------------ Container

	@Override
	public Collection<?> getContainerPropertyIds() {
		return Collections.unmodifiableList(propertyIds);
	}

	@Override
	public Collection<?> getItemIds() {
		return Collections.unmodifiableList(getIds());
	}

	@Override
	public Property<?> getContainerProperty(Object itemId, Object propertyId) {
		Item item = getItem(itemId);
		return item == null ? null : item.getItemProperty(propertyId);
	}

	@Override
	public Class<?> getType(Object propertyId) {
		Class<?> t = TEntity.getTypeOfProperty(entityType, String.valueOf(propertyId));
		return t == null || t.isPrimitive() ? Object.class : t;
	}

	@Override
	public int size() {
		return getIds().size();
	}

	@Override
	public boolean containsId(Object itemId) {
		return getIds().contains(itemId);
	}

	@Override
	public Item addItem(Object itemId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object addItem() {
		throw new UnsupportedOperationException();
	}

	/** Usuwa encję z bazy (gdy kontener pozwala na zmiany). */
	@Override
	public boolean removeItem(Object itemId) {
		if (!editable) {
			return false;
		}
		TEntity e = getEntity(itemId);
		if (e == null) {
			return false;
		}
		jpaSession.removeEntity(e);
		refresh();
		return true;
	}

	/** Dodaje do kontenera właściwość spoza encji (np. od dostawcy właściwości wyliczanych). */
	@Override
	public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
		if (!propertyIds.contains(propertyId)) {
			propertyIds.add(propertyId);
		}
		return true;
	}

	@Override
	public boolean removeContainerProperty(Object propertyId) {
		return propertyIds.remove(propertyId);
	}

	@Override
	public boolean removeAllItems() {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------ Indexed

	@Override
	public int indexOfId(Object itemId) {
		return getIds().indexOf(itemId);
	}

	@Override
	public Object getIdByIndex(int index) {
		return getIds().get(index);
	}

	@Override
	public List<?> getItemIds(int startIndex, int numberOfItems) {
		List<Object> ids = getIds();
		return Collections.unmodifiableList(ids.subList(startIndex, Math.min(startIndex + numberOfItems, ids.size())));
	}

	@Override
	public Object addItemAt(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Item addItemAt(int index, Object newItemId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object nextItemId(Object itemId) {
		int i = indexOfId(itemId);
		return i < 0 || i + 1 >= size() ? null : getIdByIndex(i + 1);
	}

	@Override
	public Object prevItemId(Object itemId) {
		int i = indexOfId(itemId);
		return i <= 0 ? null : getIdByIndex(i - 1);
	}

	@Override
	public Object firstItemId() {
		return size() == 0 ? null : getIdByIndex(0);
	}

	@Override
	public Object lastItemId() {
		return size() == 0 ? null : getIdByIndex(size() - 1);
	}

	@Override
	public boolean isFirstId(Object itemId) {
		return itemId != null && itemId.equals(firstItemId());
	}

	@Override
	public boolean isLastId(Object itemId) {
		return itemId != null && itemId.equals(lastItemId());
	}

	@Override
	public Object addItemAfter(Object previousItemId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Item addItemAfter(Object previousItemId, Object newItemId) {
		throw new UnsupportedOperationException();
	}

	// ------------------------------------------------------------------ Sortable

	@Override
	public void sort(Object[] propertyId, boolean[] ascending) {
		TJPQLSorter s = new TJPQLSorter();
		for (int i = 0; i < propertyId.length; i++) {
			s.addPropertySorter(entityType, String.valueOf(propertyId[i]), ascending[i]);
		}
		sorter = s;
		refresh();
	}

	@Override
	public Collection<?> getSortableContainerPropertyIds() {
		return getContainerPropertyIds();
	}

	// ------------------------------------------------------------------ Hierarchical

	private boolean isTree() {
		return entityType.isAnnotationPresent(ATreeStructure.class);
	}

	@Override
	public Collection<?> getChildren(Object itemId) {
		if (!enabled || !isTree()) {
			return Collections.emptyList();
		}
		return jpaSession.getChildrenIdsOfEntity(entityType, itemId, getComposedFilter(), sorter);
	}

	@Override
	public Object getParent(Object itemId) {
		if (!enabled || !isTree()) {
			return null;
		}
		TEntity e = getEntity(itemId);
		return e == null ? null : e.getParentPK();
	}

	@Override
	public Collection<?> rootItemIds() {
		if (!enabled) {
			return Collections.emptyList();
		}
		if (!isTree()) {
			return getItemIds();
		}
		return jpaSession.getRootEntityIdList(entityType, getComposedFilter(), sorter);
	}

	@Override
	public boolean setParent(Object itemId, Object newParentId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean areChildrenAllowed(Object itemId) {
		return isTree();
	}

	@Override
	public boolean setChildrenAllowed(Object itemId, boolean areChildrenAllowed) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRoot(Object itemId) {
		return getParent(itemId) == null;
	}

	@Override
	public boolean hasChildren(Object itemId) {
		return !getChildren(itemId).isEmpty();
	}

	// ------------------------------------------------------------------ ItemSetChangeNotifier

	@Override
	public void addItemSetChangeListener(ItemSetChangeListener listener) {
		super.addItemSetChangeListener(listener);
	}

	@Override
	public void removeItemSetChangeListener(ItemSetChangeListener listener) {
		super.removeItemSetChangeListener(listener);
	}

	@Override
	@Deprecated
	public void addListener(ItemSetChangeListener listener) {
		super.addItemSetChangeListener(listener);
	}

	@Override
	@Deprecated
	public void removeListener(ItemSetChangeListener listener) {
		super.removeItemSetChangeListener(listener);
	}
}
