package eu.galnolix.pcmdb.cache;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTowar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pamięci podręczne baz PCM, po jednej na połączenie (nazwę połączenia bazy), tworzone przy
 * pierwszym użyciu.
 */
public class TPcmDbCacheUtil {

	private static final Map<String, IPcmDbCache> CACHES = new ConcurrentHashMap<String, IPcmDbCache>();

	/** Pamięć podręczna bazy. */
	public static IPcmDbCache getCache(TJPADatabase db) {
		return CACHES.computeIfAbsent(db.getConnectionName(), n -> new TPcmDbCache(db));
	}

	/** Odświeża dane encji o podanych kluczach w pamięci podręcznej bazy. */
	public static void reloadCache(TJPADatabase db, Class<? extends TEntity> entityType, Collection<?> ids) {
		getCache(db).reload(entityType, new java.util.ArrayList<Object>(ids));
	}

	/** Wczytuje na nowo stany towarów. */
	public static void refreshStanyTowarowCache(TJPADatabase db) {
		getCache(db).getGlobalEntityCache(TTowar.class).refreshStanyTowarow();
	}

	/** Pamięć podręczna jednej bazy. */
	private static class TPcmDbCache implements IPcmDbCache {

		private final TJPADatabase db;
		private final Map<Class<?>, TEntityHierarchy> hierarchies = new ConcurrentHashMap<Class<?>, TEntityHierarchy>();
		private TGlobalEntityCacheForTowar towary;

		TPcmDbCache(TJPADatabase db) {
			this.db = db;
		}

		@Override
		public IEntityHierarchy getEntityHierarchy(Class<? extends TEntity> entityType) {
			return hierarchies.computeIfAbsent(entityType, t -> new TEntityHierarchy(db, entityType));
		}

		@Override
		public synchronized TGlobalEntityCacheForTowar getGlobalEntityCache(Class<? extends TEntity> entityType) {
			if (!TTowar.class.equals(entityType)) {
				return null;
			}
			if (towary == null) {
				towary = new TGlobalEntityCacheForTowar(db);
			}
			return towary;
		}

		@Override
		public void reload(Class<? extends TEntity> entityType, Collection<Object> ids) {
			TEntityHierarchy h = hierarchies.get(entityType);
			if (h != null) {
				h.reload();
			}
			TGlobalEntityCacheForTowar g = getGlobalEntityCache(entityType);
			if (g != null) {
				g.reload(ids);
			}
		}
	}

	/** Drzewo encji z adnotacją ATreeStructure, wczytane w całości. */
	private static class TEntityHierarchy implements IPcmDbCache.IEntityHierarchy {

		private final TJPADatabase db;
		private final Class<? extends TEntity> entityType;
		private Map<Object, TEntity> entities = Collections.emptyMap();
		private Map<Object, Object> parents = Collections.emptyMap();
		private Map<Object, List<Object>> children = Collections.emptyMap();
		private List<Object> roots = Collections.emptyList();

		TEntityHierarchy(TJPADatabase db, Class<? extends TEntity> entityType) {
			this.db = db;
			this.entityType = entityType;
			reload();
		}

		@Override
		public synchronized void reload() {
			Map<Object, TEntity> e = new LinkedHashMap<Object, TEntity>();
			Map<Object, Object> p = new HashMap<Object, Object>();
			Map<Object, List<Object>> c = new HashMap<Object, List<Object>>();
			List<Object> r = new ArrayList<Object>();
			TJPASession se = db.createJPASession();
			try {
				for (TEntity x : se.getEntityList(entityType, null, null)) {
					e.put(x.getPK(), x);
				}
			} finally {
				se.close();
			}
			String parentProperty = entityType.getAnnotation(ATreeStructure.class).parentIdProperty();
			for (TEntity x : e.values()) {
				Object parent = x.getPropertyValue(parentProperty);
				if (parent == null || !e.containsKey(parent)) {
					r.add(x.getPK());
				} else {
					p.put(x.getPK(), parent);
					c.computeIfAbsent(parent, k -> new ArrayList<Object>()).add(x.getPK());
				}
			}
			entities = e;
			parents = p;
			children = c;
			roots = r;
		}

		@Override
		public synchronized Collection<?> getRootIds() {
			return roots;
		}

		@Override
		public synchronized Collection<?> getChildrenIds(Object id) {
			List<Object> l = children.get(id);
			return l == null ? Collections.emptyList() : l;
		}

		@Override
		public synchronized List<Object> getAllDescendantIds(Object id) {
			List<Object> result = new ArrayList<Object>();
			for (Object child : getChildrenIds(id)) {
				result.add(child);
				result.addAll(getAllDescendantIds(child));
			}
			return result;
		}

		@Override
		public synchronized Object getParentId(Object id) {
			return parents.get(id);
		}

		@Override
		public synchronized boolean hasChildren(Object id) {
			return children.containsKey(id);
		}

		@Override
		public synchronized boolean isRoot(Object id) {
			return entities.containsKey(id) && !parents.containsKey(id);
		}

		@Override
		public synchronized TEntity getEntity(Object id) {
			return entities.get(id);
		}
	}
}
