package eu.galnolix.pcmdb.cache;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Collection;
import java.util.List;

/** Pamięć podręczna danych bazy PCM wspólna dla sesji aplikacji (jedna na połączenie). */
public interface IPcmDbCache {

	/** Drzewo encji (np. asortymentów): klucze i powiązania rodzic - dzieci. */
	interface IEntityHierarchy {
		Collection<?> getRootIds();

		Collection<?> getChildrenIds(Object id);

		/** Wszyscy potomkowie węzła (bez niego). */
		List<Object> getAllDescendantIds(Object id);

		Object getParentId(Object id);

		boolean hasChildren(Object id);

		boolean isRoot(Object id);

		TEntity getEntity(Object id);

		/** Wczytuje drzewo na nowo. */
		void reload();
	}

	IEntityHierarchy getEntityHierarchy(Class<? extends TEntity> entityType);

	/** Właściwości wyliczane encji danego typu (np. stany towarów); brak - null. */
	TGlobalEntityCacheForTowar getGlobalEntityCache(Class<? extends TEntity> entityType);

	/** Odświeża dane encji o podanych kluczach. */
	void reload(Class<? extends TEntity> entityType, Collection<Object> ids);
}
