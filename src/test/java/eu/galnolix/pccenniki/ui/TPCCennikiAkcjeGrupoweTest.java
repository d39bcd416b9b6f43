package eu.galnolix.pccenniki.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinServlet;
import com.vaadin.server.VaadinServletService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmpPK;
import eu.galnolix.pccenniki.cennikpodst.ui.TGroupActionPopup;
import eu.galnolix.pccenniki.cennikpodst.ui.TItemCennikGlowny;
import eu.galnolix.pccenniki.cennikpodst.ui.TNarzDostEditor;
import eu.galnolix.pccenniki.pcm.ui.TViewPCMGroupVatChange;
import eu.galnolix.pccenniki.pcm.ui.TViewTowaryMain;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TApplication;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Akcja grupowa cennika podstawowego i zmiana stawek VAT towarów, uruchamiane z pasków narzędzi
 * aplikacji (sesja Vaadin i użytkownik tworzone przez test, jak po logowaniu), w lokalnej bazie
 * PostgreSQL.
 */
class TPCCennikiAkcjeGrupoweTest {

	private static final String URL = "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=dbo,public";

	private TJPADatabase db;

	private TPCCenniki app;

	/** tryb centrali sieci aplikacji */
	private boolean centrala;

	@BeforeEach
	void createSchemaAndSession() throws Exception {
		db = TServletGlobals.getConnectionsManager().getDatabase(TJPADatabase.DEFAULT_PERSISTENCE_UNIT);
		String script;
		try (InputStream in = getClass().getResourceAsStream("/pccenniki-schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		sql("DROP SCHEMA IF EXISTS dbo CASCADE");
		for (String s : script.split(";\\s*(\\r?\\n|$)")) {
			if (!s.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
				sql(s);
			}
		}
		db.getEntityManagerFactory().getCache().evictAll();
		sql("INSERT INTO dbo.Uzytkownik (UzId,Identyfikator,Haslo,Nazwisko,Aktywny) VALUES (7,'jan','','Kowalski',1)");
		sql("INSERT INTO dbo.Asort (AsId,Nazwa) VALUES (1,'Kawy')");
		sql("INSERT INTO dbo.Towar (TowId,Nazwa,Kod,Cku,AsId,Stawka,CenaDet,Aktywny) VALUES (2,'Kawa O''Neil','KAW''A','KAW''A',1,800,10.80,1)");
		sql("INSERT INTO dbo.Kontrahent (KontrId,Nazwa,Aktywny,Dostawca) VALUES (10,'Sklep 1',1,0),(20,'Hurtownia A',1,1),(21,'Hurtownia B',1,1)");
		sql("INSERT INTO dbo.Sklep (SklepId,NrSklepu) VALUES (10,1)");
		sql("INSERT INTO dbo.CennikUprAsort (UzId,AsId,Typ) VALUES (7,1,2)");
		sql("INSERT INTO dbo.CennikUprSklep (UzId,SklepId,Typ) VALUES (7,10,2)");

		VaadinServletService service = new VaadinServletService(new VaadinServlet(), new DefaultDeploymentConfiguration(getClass(), new Properties()));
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
		app = new TPCCenniki() {
			private static final long serialVersionUID = 1L;
			{
				db = TPCCennikiAkcjeGrupoweTest.this.db;
				userInfo = new TApplication.TUserInfo(7L, "Kowalski", "", TJPADatabase.DEFAULT_PERSISTENCE_UNIT);
			}

			@Override
			public boolean isCentrala() {
				return centrala;
			}
		};
		app.setSession(session);
		UI.setCurrent(app);
	}

	@AfterEach
	void close() {
		UI.setCurrent(null);
		VaadinSession.setCurrent(null);
	}

	private void sql(String s) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement()) {
			st.execute(s);
		}
	}

	@Test
	void akcjaGrupowaUsuwaWybranegoNarzuconegoDostawce() throws Exception {
		centrala = true;
		sql("INSERT INTO dbo.CennikPodstTow (CennikPodstId,TowId,SklepId,Aktywny,PoprzAktywny,BlokDostawcow,PoprzBlokDostawcow,Stawka,UzId) VALUES (1,2,10,1,1,0,0,800,7)");
		sql("INSERT INTO dbo.CennikPodstTowNarzDost (CennikPodstId,TowId,SklepId,KontrId,UzId,Akcja) VALUES (1,2,10,20,7,0),(1,2,10,21,7,0)");
		TItemCennikGlowny glowny = new TItemCennikGlowny();
		glowny.createUI();
		glowny.refreshUI();
		glowny.getCurrentView().getSelector().setSelectedIds(Arrays.asList((Object) 2L));
		menu(glowny, "Akcja grupowa");
		TGroupActionPopup akcja = (TGroupActionPopup) lastWindow().getContent();
		akcja.getCurrentDetail().setSelectedIds(Arrays.asList((Object) 10L));

		// tryb "Usuwanie" narzuconych dostawców, w ich liście zaznaczony do usunięcia dostawca 20
		TGroupActionPopup.TNarzDostComponent dostawcy = find(akcja, TGroupActionPopup.TNarzDostComponent.class).get(0);
		((CheckBox) ((HorizontalLayout) dostawcy.getParent()).getComponent(0)).setValue(true);
		find(dostawcy, ComboBox.class).get(0).setValue(TGroupActionPopup.TNarzDostMode.DELETE.getValue());
		find(dostawcy, Button.class).get(0).click();
		TNarzDostEditor lista = (TNarzDostEditor) lastWindow().getContent();
		for (Object id : lista.getVisibleIds()) {
			if (((TCennikPodstNarzDostTmpPK) id).getKontrId() == 20L) {
				lista.setSelectedIds(Arrays.asList(id));
			}
		}
		click(lista.getToolbar(), "Zatwierdź - USUWANIE wybranych dostawców");
		click(akcja, "Zatwierdź");
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("TUIActionRunner".equals(t.getName())) {
				t.join(20000);
			}
		}

		assertEquals("21", query("SELECT KontrId FROM dbo.CennikPodstTowNarzDost WHERE TowId = 2 AND SklepId = 10"));
	}

	@Test
	void planowanaZmianaVatZDataMinionaIZmianaAutomatycznaPytaODate() throws Exception {
		sql("INSERT INTO dbo.Vat (Stawka,Nazwa) VALUES (800,'8%'),(2300,'23%')");
		TViewTowaryMain towary = new TViewTowaryMain();
		towary.createUI();
		towary.refreshUI();
		click(towary.getToolbar(), "Zmiana VAT");
		Window okno = lastWindow();
		for (ComboBox c : find(okno, ComboBox.class)) {
			if ("Tak".equals(c.getItemCaption(TViewPCMGroupVatChange.TYesNo.YES.getValue()))) {
				c.setValue(TViewPCMGroupVatChange.TYesNo.YES.getValue());
			}
		}
		find(okno, DateField.class).get(0).setValue(new Date(System.currentTimeMillis() - 86400000L));
		click(okno, "OK");

		String pytanie = "";
		for (Label l : find(lastWindow(), Label.class)) {
			pytanie += l.getValue();
		}
		assertTrue(pytanie.contains("Data planowanej zmiany stawek VAT jest ustawiona na równą lub wcześniejszą niż data obecna"), pytanie);
	}

	private String query(String s) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "postgres", ""); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(s)) {
			List<String> l = new ArrayList<String>();
			while (rs.next()) {
				l.add(rs.getString(1));
			}
			return String.join(",", l);
		}
	}

	private Window lastWindow() {
		return new ArrayList<Window>(app.getWindows()).get(app.getWindows().size() - 1);
	}

	private static void menu(TAbstractModule m, String caption) {
		for (MenuBar bar : find(m.getToolbar(), MenuBar.class)) {
			for (MenuBar.MenuItem group : bar.getItems()) {
				for (MenuBar.MenuItem item : group.getChildren() == null ? new ArrayList<MenuBar.MenuItem>() : group.getChildren()) {
					if (caption.equals(item.getText())) {
						item.getCommand().menuSelected(item);
					}
				}
			}
		}
	}

	private static void click(Component c, String caption) {
		for (Button b : find(c, Button.class)) {
			if (caption.equals(b.getCaption())) {
				b.click();
			}
		}
	}

	private static <T> List<T> find(Component c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		if (type.isInstance(c)) {
			l.add(type.cast(c));
		}
		if (c instanceof HasComponents) {
			for (Component child : (HasComponents) c) {
				l.addAll(find(child, type));
			}
		}
		return l;
	}
}
