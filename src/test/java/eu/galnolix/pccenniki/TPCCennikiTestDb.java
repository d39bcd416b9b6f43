package eu.galnolix.pccenniki;

import eu.galnolix.jpadb.TJPADatabase;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;

/**
 * Własna baza PostgreSQL testu (127.0.0.1:5432, postgres) ze schematem aplikacji: tworzona od nowa
 * przez create, usuwana przez drop.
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
}
