package pl.com.galnolix.dbpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.utilities.swing.fields.TComboBoxEnum;

/**
 * DbPos jak go uruchamia DbposMainEntry (okno, pod Xvfb w CI): lista baz lokalnego PostgreSQL
 * zawiera baze ze schematem programu; po jej wybraniu program loguje sie rola nazwana jak baza,
 * czyta numer seryjny z konfig, a sekcja ExchangeEngine pliku conf dostaje dane polaczenia.
 */
class DbposStartTest {

	private static final String DB = "dbpos_test";

	@TempDir
	Path dir;

	@Test
	@Timeout(120)
	void listsDatabasesAndWritesChosenOne() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb in .ci/run)");
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "");
				Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + DB);
			s.execute("CREATE DATABASE " + DB);
			s.execute("DO $$ BEGIN IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = '" + DB + "') THEN CREATE ROLE " + DB
					+ " LOGIN; END IF; END $$");
		}
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "");
				Statement s = c.createStatement(); InputStream schema = getClass().getResourceAsStream("schema.sql")) {
			s.execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
			s.execute("INSERT INTO konfig (ParNazwa, ParWartosc) VALUES ('SerialNo', 'ab12cd')");
			s.execute("GRANT SELECT ON konfig TO " + DB);
		}
		Path conf = dir.resolve("dbpos.conf");
		Files.writeString(conf, "");

		TDbposApp.initialize(new DbParamStart(new String[] {conf.toString()}), false, true);
		TDbposMainFrame frame = TDbposApp.getApp().getMainWindow();
		List<JTextField> fields = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			collect(frame.getContentPane(), fields);
			((TComboBoxEnum<EEngine>) find(frame.getContentPane(), TComboBoxEnum.class)).setSelectedEnum(EEngine.POSTGRESQL);
			fields.get(0).setText("127.0.0.1:5432"); // adres:port, dalej haslo i login administratora
			fields.get(1).setText("postgres");
		});
		assertEquals("postgres", frame.getUserName());

		TDbposSQL server = new TDbposSQL(frame);
		assertNull(server.ConnectToDb());
		assertTrue(server.getListDb().contains(DB), server.getListDb().toString());

		frame.setDbName(DB);
		TDbposSQL chosen = new TDbposSQL(frame);
		assertNull(chosen.GetParamFromDb());
		assertEquals("AB12CD", chosen.serialNo);
		// jak TDbposMainFrame.save() (ktore potem konczy program)
		TDbposApp.getApp().getParamController().writeParamConnect(frame.getDrivers(), frame.getConnectString(),
				frame.getDbName(), chosen.serialNo);
		SwingUtilities.invokeAndWait(frame::dispose);

		IConfigParamController written = AppConfigFactory.createConfigParamController(conf.toString());
		assertEquals("org.postgresql.Driver", written.readParamAsString("ExchangeEngine", "Drivers"));
		assertEquals("jdbc:postgresql://127.0.0.1:5432/" + DB, written.readParamAsString("ExchangeEngine", "ConnectString"));
		assertEquals(DB, written.readParamAsString("ExchangeEngine", "UserName"));
		assertEquals("AB12CD", written.readParamAsString("ExchangeEngine", "SerialNo"));
	}

	private static void collect(Container root, List<JTextField> fields) {
		for (Component c : root.getComponents()) {
			if (c instanceof JTextField)
				fields.add((JTextField) c);
			else if (c instanceof Container)
				collect((Container) c, fields);
		}
	}

	private static <T> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
