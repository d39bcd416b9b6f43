package eu.galnolix.pcmdb;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.cache.IPcmDbCache;

import java.util.Collection;

/** Połączenia aplikacji z bazami PCM (po nazwach połączeń) i ich pamięci podręczne. */
public interface IDbConnectionsManager {

	Collection<String> getConnectionNames();

	TJPADatabase getDatabase(String connectionName);

	IPcmDbCache getDbCache(String connectionName);
}
