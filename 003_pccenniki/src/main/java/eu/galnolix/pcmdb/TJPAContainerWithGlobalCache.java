package eu.galnolix.pcmdb;

import eu.galnolix.jpadb.TJPAContainer;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.cache.TGlobalEntityCacheForTowar;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;

/**
 * Kontener encji, którego właściwości wyliczane pochodzą z pamięci podręcznej bazy wspólnej dla
 * sesji aplikacji.
 */
public class TJPAContainerWithGlobalCache<T extends TEntity> extends TJPAContainer<T> {

	private static final long serialVersionUID = 1L;

	private final TGlobalEntityCacheForTowar globalCache;

	public TJPAContainerWithGlobalCache(Class<T> entityType, TJPADatabase jpaDb) {
		super(entityType, jpaDb);
		globalCache = TPcmDbCacheUtil.getCache(jpaDb).getGlobalEntityCache(entityType);
		setAdditionalPropertyProvider(globalCache);
	}

	public TGlobalEntityCacheForTowar getGlobalCache() {
		return globalCache;
	}
}
