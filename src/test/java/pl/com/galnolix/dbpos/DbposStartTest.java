package pl.com.galnolix.dbpos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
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
		try {
			onEdt(() -> {
				List<JTextField> fields = new ArrayList<>();
				collect(frame.getContentPane(), fields);
				((TComboBoxEnum<EEngine>) find(frame.getContentPane(), TComboBoxEnum.class)).setSelectedEnum(EEngine.POSTGRESQL);
				fields.get(0).setText("127.0.0.1:5432"); // adres:port, dalej haslo i login administratora
				fields.get(1).setText("postgres");
				return null;
			});
			assertEquals("postgres", frame.getUserName());

			// przycisk Polacz na watku zdarzen, jak klik: okno postepu, potem okno wyboru bazy (albo komunikat bledu)
			SwingUtilities.invokeLater(() -> button(frame, "TDbposMainFrame.Polacz").doClick());
			Window shown = null;
			for (int i = 0; i < 300 && shown == null; i++) {
				Thread.sleep(200);
				shown = onEdt(() -> Arrays.stream(frame.getOwnedWindows()).filter(Window::isShowing).findFirst().orElse(null));
			}
			Window list = shown;
			assertNotNull(list, "no window after Polacz");
			JOptionPane error = find(list, JOptionPane.class);
			assertNull(error, () -> String.valueOf(error.getMessage()));
			List<String> names = onEdt(() -> {
				JComboBox<?> combo = find(list, JComboBox.class);
				List<String> items = new ArrayList<>();
				for (int i = 0; i < combo.getItemCount(); i++)
					items.add(String.valueOf(combo.getItemAt(i)));
				return items;
			});
			assertTrue(names.contains(DB), names.toString());
			// Zapisz konczy program (System.exit w TDbposMainFrame.save()), dlatego Anuluj, a wybor bazy i kroki save() ponizej
			onEdt(() -> {
				button(list, "DbListDb.Anuluj").doClick();
				return null;
			});

			// zdarzenie zamkniecia okna wyboru (save() przy pustej nazwie) jest w kolejce przed tym wyborem
			TDbposSQL chosen = onEdt(() -> {
				frame.setDbName(DB);
				return new TDbposSQL(frame);
			});
			assertNull(onEdt(chosen::GetParamFromDb));
			assertEquals("AB12CD", chosen.serialNo);
			onEdt(() -> {
				TDbposApp.getApp().getParamController().writeParamConnect(frame.getDrivers(), frame.getConnectString(),
						frame.getDbName(), chosen.serialNo);
				return null;
			});
		} finally {
			frame.setDbName(""); // zamkniecie okna wyboru nie zapisuje (save() przy pustej nazwie nic nie robi)
			SwingUtilities.invokeLater(() -> {
				for (Window w : frame.getOwnedWindows())
					w.dispose();
				frame.dispose();
			});
		}

		IConfigParamController written = AppConfigFactory.createConfigParamController(conf.toString());
		assertEquals("org.postgresql.Driver", written.readParamAsString("ExchangeEngine", "Drivers"));
		assertEquals("jdbc:postgresql://127.0.0.1:5432/" + DB, written.readParamAsString("ExchangeEngine", "ConnectString"));
		assertEquals(DB, written.readParamAsString("ExchangeEngine", "UserName"));
		assertEquals("AB12CD", written.readParamAsString("ExchangeEngine", "SerialNo"));
	}

	/** Na watku zdarzen, z limitem czasu. */
	private static <T> T onEdt(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		return future.get(30, TimeUnit.SECONDS);
	}

	private static JButton button(Container root, String key) {
		String text = Messages.getInstance().getString(key);
		for (Component c : root.getComponents()) {
			JButton found = c instanceof JButton && text.equals(((JButton) c).getText()) ? (JButton) c
					: c instanceof Container ? button((Container) c, key) : null;
			if (found != null)
				return found;
		}
		return null;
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
