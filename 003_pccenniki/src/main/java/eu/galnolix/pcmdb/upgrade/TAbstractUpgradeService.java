package eu.galnolix.pcmdb.upgrade;

import eu.galnolix.jpadb.JDBCEngine;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;

import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * Aktualizacja baz aplikacji: dla każdego połączenia wykonuje skrypty aktualizacji o numerach
 * wyższych niż zapisany w bazie (Konfig: ParGrupa _Upgrade, ParNazwa - typ aplikacji) i zapisuje
 * numer ostatniej. Skrypt dzielą wiersze GO. Zakłada zadanie aktualizacji (TTask), gdy go nie ma.
 */
public abstract class TAbstractUpgradeService {

	private static final String NSQL_READ_NUMBER = "SELECT ParWartosc FROM Konfig WHERE ParGrupa = '_Upgrade' AND ParNazwa = ?1";
	private static final String NSQL_INSERT_NUMBER = "INSERT INTO Konfig (ParGrupa, ParNazwa, ParWartosc) VALUES ('_Upgrade', ?1, ?2)";
	private static final String NSQL_UPDATE_NUMBER = "UPDATE Konfig SET ParWartosc = ?2 WHERE ParGrupa = '_Upgrade' AND ParNazwa = ?1";

	protected final IDbConnectionsManager dbmanager;

	protected final String rootFolder;

	protected TAbstractUpgradeService(IDbConnectionsManager dbmanager, String rootFolder) {
		this.dbmanager = dbmanager;
		this.rootFolder = rootFolder;
	}

	protected abstract Short getTypObiektu();

	public abstract String getAppName();

	public abstract Short getAppType();

	public abstract String getAppVersion();

	protected abstract Short getUpgradeTaskValue();

	protected abstract String getUpgradeTaskStringValue();

	public abstract TAbstractUpgrade createUpgradeObject(String rootFolder);

	/** Numer, od którego liczą się aktualizacje aplikacji (baza bez aktualizacji). */
	public abstract short getInitUpgradeNumber();

	/** Aktualizuje wszystkie bazy. */
	public void upgrade() throws Exception {
		for (String name : dbmanager.getConnectionNames()) {
			upgrade(dbmanager.getDatabase(name));
		}
	}

	/** Numer ostatniej aktualizacji bazy. */
	public short getDbUpgradeNumber(TJPADatabase db) {
		Object v = db.getNativeQuerySingleResultBound(NSQL_READ_NUMBER, String.valueOf(getAppType()));
		return v == null ? getInitUpgradeNumber() : Short.parseShort(v.toString().trim());
	}

	/** Wykonuje brakujące aktualizacje bazy, każdą w osobnej transakcji. */
	public void upgrade(TJPADatabase db) throws Exception {
		ensureUpgradeTask(db);
		short current = getDbUpgradeNumber(db);
		boolean mysql = String.valueOf(db.getConnectionProperty(TJPADatabase.P_URL)).matches("(?i)jdbc:(mysql|mariadb):.*");
		for (TUpgradeDescription u : createUpgradeObject(rootFolder).getDefinedUpgrades()) {
			if (u.getNumber() <= current) {
				continue;
			}
			String script = u.getScript();
			if (mysql && u.getScriptMySQL() != null) {
				script = u.getScriptMySQL();
			} else if (!db.isCentrala() && u.getScriptPCM7() != null) {
				script = u.getScriptPCM7();
			}
			if (script == null) {
				throw new Exception("Brak skryptu aktualizacji " + u.getNumber() + " bazy " + db.getConnectionName());
			}
			runScript(db, script, u.getNumber());
			current = u.getNumber();
		}
	}

	private void runScript(TJPADatabase db, final String script, final short number) throws Exception {
		JDBCEngine engine = new JDBCEngine(db);
		TJPASession.TTransactionInfo info = engine.runInTransaction(con -> {
			try (Statement st = con.createStatement()) {
				for (String batch : script.split("(?im)^\\s*GO\\s*$")) {
					if (!batch.trim().isEmpty()) {
						st.execute(batch);
					}
				}
			}
			try (PreparedStatement st = JDBCEngine.prepareStatement(con, getStoredNumber(con) == null ? NSQL_INSERT_NUMBER : NSQL_UPDATE_NUMBER,
					String.valueOf(getAppType()), String.valueOf(number))) {
				st.executeUpdate();
			}
		}, "");
		if (!info.isSuccess()) {
			throw new Exception("Aktualizacja " + number + " bazy " + db.getConnectionName() + " nie powiodła się: " + info.getMessage());
		}
	}

	private String getStoredNumber(java.sql.Connection con) throws java.sql.SQLException {
		try (PreparedStatement st = JDBCEngine.prepareStatement(con, NSQL_READ_NUMBER, String.valueOf(getAppType()));
				java.sql.ResultSet rs = st.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Zakłada zadanie aktualizacji bazy, gdy go nie ma. */
	private void ensureUpgradeTask(TJPADatabase db) {
		if (!db.getEntityList(TTask.class, TJPQLFilterFactory.equal(TTask.class, "typ", getUpgradeTaskValue()), null).isEmpty()) {
			return;
		}
		TJPASession se = db.createJPASession();
		try {
			TTask t = new TTask();
			t.setTyp(getUpgradeTaskValue());
			t.setNazwa(getUpgradeTaskStringValue());
			t.setObiektTyp(getTypObiektu());
			se.insertEntity(t);
		} finally {
			se.close();
		}
	}
}
