package eu.galnolix.servlet;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.cache.IPcmDbCache;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcutils.DateUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * Dane wspólne aplikacji webowej: kontekst serwletu, połączenia z bazami danych (nazwy połączeń z
 * właściwości systemowej {@value #P_CONNECTIONS}, rozdzielone przecinkami, domyślnie jedno połączenie
 * {@link TJPADatabase#DEFAULT_PERSISTENCE_UNIT}; adres każdego z właściwości
 * pccenniki.connection.NAZWA.url/user/password/driver) i sprawdzenie parametrów instalacji.
 */
public class TServletGlobals {

	public static final String P_CONNECTIONS = "pccenniki.connections";

	private static ServletContext servletContext;

	private static final TConnectionsManager connectionsManager = new TConnectionsManager();

	private static final IParametersCheck validator = new TParametersCheck();

	public static void init(ServletContext context) {
		servletContext = context;
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	/** Zasób aplikacji webowej (albo z classpath, gdy aplikacja nie działa w kontenerze). */
	public static InputStream getResourceAsStream(String path) {
		if (servletContext != null) {
			InputStream in = servletContext.getResourceAsStream(path);
			if (in != null) {
				return in;
			}
		}
		return TServletGlobals.class.getResourceAsStream(path);
	}

	public static IDbConnectionsManager getConnectionsManager() {
		return connectionsManager;
	}

	public static IParametersCheck getValidator() {
		return validator;
	}

	/** Połączenia z bazami danych otwierane przy pierwszym użyciu. */
	private static class TConnectionsManager implements IDbConnectionsManager {

		private final Map<String, TJPADatabase> databases = new LinkedHashMap<String, TJPADatabase>();

		@Override
		public Collection<String> getConnectionNames() {
			Collection<String> names = new ArrayList<String>();
			for (String n : System.getProperty(P_CONNECTIONS, TJPADatabase.DEFAULT_PERSISTENCE_UNIT).split(",")) {
				if (!n.trim().isEmpty()) {
					names.add(n.trim());
				}
			}
			return names;
		}

		@Override
		public synchronized TJPADatabase getDatabase(String connectionName) {
			if (!getConnectionNames().contains(connectionName)) {
				throw new IllegalArgumentException("Nieznane połączenie: " + connectionName);
			}
			TJPADatabase db = databases.get(connectionName);
			if (db == null) {
				db = new TJPADatabase(connectionName, TJPADatabase.DEFAULT_PERSISTENCE_UNIT, connectionProperties(connectionName));
				databases.put(connectionName, db);
			}
			return db;
		}

		/**
		 * Właściwości połączenia z właściwości systemowych pccenniki.connection.NAZWA.url / user /
		 * password / driver (bez nich - ustawienia jednostki trwałości).
		 */
		private Map<String, Object> connectionProperties(String connectionName) {
			Map<String, Object> props = new LinkedHashMap<String, Object>();
			String prefix = "pccenniki.connection." + connectionName + ".";
			String[][] keys = { { "url", TJPADatabase.P_URL }, { "user", TJPADatabase.P_USER }, { "password", TJPADatabase.P_PASSWORD }, { "driver", TJPADatabase.P_DRIVER } };
			for (String[] k : keys) {
				String v = System.getProperty(prefix + k[0]);
				if (v != null) {
					props.put(k[1], v);
				}
			}
			return props;
		}

		@Override
		public IPcmDbCache getDbCache(String connectionName) {
			return TPcmDbCacheUtil.getCache(getDatabase(connectionName));
		}
	}

	/**
	 * Moduł PC Cenniki bazy (Konfig, grupa _ModulyDod): kupiony (PCCenniki różne od 0) - pełna wersja;
	 * inaczej wersja demonstracyjna do dnia PCCenniki_DataDemo włącznie; bez żadnego z nich baza jest
	 * odrzucana.
	 */
	private static class TParametersCheck implements IParametersCheck {

		private static final long serialVersionUID = 1L;

		@Override
		public TAppVersionEnum checkParameters(TJPADatabase db) throws Exception {
			if (db.isModulKupiony()) {
				return TAppVersionEnum.FULL_VERSION;
			}
			Date demo = db.getDemoExpirationDate();
			if (demo == null) {
				throw new Exception("Brak licencji modułu PC Cenniki w bazie danych");
			}
			if (demo.before(DateUtil.today())) {
				throw new Exception("Wersja demonstracyjna modułu PC Cenniki wygasła " + DateUtil.dateInDefaultFormat(demo));
			}
			return TAppVersionEnum.DEMO_VERSION;
		}
	}
}
