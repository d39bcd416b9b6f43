package eu.galnolix.pccenniki;

import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.UI;

import eu.galnolix.jpadb.TJPADatabase;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Własna baza PostgreSQL testu (127.0.0.1:5432, postgres) ze schematem aplikacji: tworzona od nowa
 * przez create, usuwana przez drop; sesja Vaadin testu: openSession, closeSession.
 */
public final class TPCCennikiTestDb {

	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/";

	private TPCCennikiTestDb() {
	}

	private static void sql(String db, String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(URL + db, "postgres", ""); Statement st = c.createStatement()) {
			for (String s : sqls) {
				if (!s.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
					st.execute(s);
				}
			}
		}
	}

	/** Tworzy bazę name ze schematem pccenniki-schema.sql, wykonuje w niej inserts i ją otwiera. */
	public static TJPADatabase create(String name, String... inserts) throws Exception {
		String script;
		try (InputStream in = TPCCennikiTestDb.class.getResourceAsStream("/pccenniki-schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		sql("postgres", "DROP DATABASE IF EXISTS " + name + " WITH (FORCE)", "CREATE DATABASE " + name);
		sql(name, script.split(";\\s*(\\r?\\n|$)"));
		sql(name, inserts);
		return new TJPADatabase(name, TJPADatabase.DEFAULT_PERSISTENCE_UNIT,
				Collections.singletonMap(TJPADatabase.P_URL, URL + name + "?currentSchema=dbo,public"));
	}

	/** Zamyka db (gdy jest) i usuwa bazę name. */
	public static void drop(TJPADatabase db, String name) throws Exception {
		if (db != null) {
			db.close();
		}
		sql("postgres", "DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
	}

	/** Otwiera sesję Vaadin (zablokowaną, jak w obsłudze żądania) z app jako bieżącym UI. */
	public static void openSession(UI app) throws Exception {
		VaadinServletService service = new VaadinServletService(new VaadinServlet(),
				new DefaultDeploymentConfiguration(TPCCennikiTestDb.class, new Properties()));
		VaadinSession session = new VaadinSession(service) {
			private static final long serialVersionUID = 1L;
			private final Lock lock = new ReentrantLock();

			@Override
			public Lock getLockInstance() {
				return lock;
			}
		};
		session.getLockInstance().lock();
		VaadinSession.setCurrent(session);
		app.setSession(session);
		UI.setCurrent(app);
	}

	/** Kończy sesję otwartą przez openSession. */
	public static void closeSession() {
		UI.setCurrent(null);
		VaadinSession.setCurrent(null);
	}
}
