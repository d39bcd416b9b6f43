package eu.galnolix.pccenniki.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.data.Validator;
import com.vaadin.event.FieldEvents;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.TPCCennikiTestDb;
import eu.galnolix.pccenniki.cennikczas.ui.TItemCennik;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikTowary;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmpPK;
import eu.galnolix.pccenniki.cennikpodst.ui.TGroupActionPopup;
import eu.galnolix.pccenniki.cennikpodst.ui.TItemCennikGlowny;
import eu.galnolix.pccenniki.cennikpodst.ui.TNarzDostEditor;
import eu.galnolix.pccenniki.dataexport.data.TCennikPodstExportMode;
import eu.galnolix.pccenniki.dataimport.data.TCennikFastImportFormat;
import eu.galnolix.pccenniki.dataimport.ui.TCennikFastImportFileReceiver;
import eu.galnolix.pccenniki.pcm.ui.TItemTowar;
import eu.galnolix.pccenniki.pcm.ui.TViewPCMGroupVatChange;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pccenniki.pcm.ui.TViewTowaryMain;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikTowar;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TShowLookupLink;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Widoki aplikacji cenników po zalogowaniu (sesja Vaadin i użytkownik tworzone przez test, jak po
 * logowaniu), w lokalnej bazie PostgreSQL: edycja cen pozycji cennika, cennik obowiązujący, menu
 * kontekstowe kolumny, import i eksport, akcja grupowa i zmiana stawek VAT z pasków narzędzi.
 */
class TPCCennikiWidokiTest {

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
		sql("INSERT INTO dbo.Asort (AsId,Nazwa) VALUES (1,'Napoje')");
		sql("INSERT INTO dbo.Towar (TowId,Nazwa,Kod,AsId,Stawka,CenaDet) VALUES (1,'Woda','W1',1,2300,1.00)");

		app = new TPCCenniki() {
			private static final long serialVersionUID = 1L;
			{
				db = TPCCennikiWidokiTest.this.db;
				userInfo = new TApplication.TUserInfo(7L, "Kowalski", "", TJPADatabase.DEFAULT_PERSISTENCE_UNIT);
			}

			@Override
			public boolean isCentrala() {
				return centrala;
			}
		};
		TPCCennikiTestDb.openSession(app);
	}

	@AfterEach
	void close() {
		TPCCennikiTestDb.closeSession();
	}

	private void sql(String s) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=dbo,public", "postgres", "");
				Statement st = c.createStatement()) {
			st.execute(s);
		}
	}

	@Test
	void pozycjaMenuKolumnyDzialaPoUtracieFokusu() {
		TViewTowary towary = new TViewTowary();
		towary.createUI();
		towary.refreshUI();
		Table table = find(towary, Table.class).get(0);
		for (Object l : table.getListeners(Table.HeaderClickEvent.class)) {
			((Table.HeaderClickListener) l).headerClick(new Table.HeaderClickEvent(table, "nazwa", new MouseEventDetails()));
		}
		Window menu = app.getWindows().iterator().next();
		String filtruj = null;
		for (Button b : find(menu, Button.class)) {
			if ("Filtruj kolumnę".equals(b.getCaption())) {
				filtruj = b.getConnectorId();
			}
		}
		// przeglądarka zgłasza utratę fokusu okna menu przed kliknięciem jego pozycji, a kliknięcie
		// dociera tylko do komponentu, który jest jeszcze w UI
		for (Object l : menu.getListeners(FieldEvents.BlurEvent.class)) {
			((FieldEvents.BlurListener) l).blur(new FieldEvents.BlurEvent(menu));
		}
		((Button) app.getConnectorTracker().getConnector(filtruj)).click();
		assertEquals(1, app.getWindows().size());
		assertTrue(app.getWindows().iterator().next() != menu);
	}

	@Test
	void cenaWpisanaWPozycjiCennikaZapisana() throws Exception {
		sql("INSERT INTO dbo.CennikUprAsort (UzId,AsId,Typ) VALUES (7,1,2)");
		sql("INSERT INTO dbo.Cennik (CennikId,Numer,Nazwa,Status,Typ,TypHzc,UzId) VALUES (1,'CC/1','Promocja',1,2,1,7)");
		sql("INSERT INTO dbo.CennikTowar (CennikId,TowId,Aktywny,CenaDet,Stawka) VALUES (1,1,1,1.00,2300)");

		TItemCennik cennik = new TItemCennik(1L);
		app.showInSubWindow(cennik);
		TViewCennikTowary towary = find(cennik, TViewCennikTowary.class).get(0);
		towary.refreshUI();
		Table table = towary.getTable();
		Object itemId = table.getItemIds().iterator().next();
		Object cena = table.getColumnGenerator("cenaDetBrutto").generateCell(table, itemId, "cenaDetBrutto");
		((TextField) cena).setValue("12.30");

		assertEquals(0, new BigDecimal("10.00").compareTo(db.getEntity(TCennikTowar.class, itemId).getCenaDet()));

		// odnośnik pozycji otwiera formatkę jej towaru
		towary.editItem(itemId);
		Window okno = new ArrayList<Window>(app.getWindows()).get(app.getWindows().size() - 1);
		assertEquals("Woda", ((TItemTowar) okno.getContent()).getEntityItem().getItemProperty("nazwa").getValue());
	}

	@Test
	void cennikBezNazwyNieZapisany() throws Exception {
		sql("INSERT INTO dbo.NumDok (TypNumeru,Format,Licznik) VALUES (124,'CC/\\4N',0)");

		TItemCennik cennik = (TItemCennik) app.createItemForEntity(TCennik.class, null);
		app.showInSubWindow(cennik);

		Exception e = assertThrows(Validator.EmptyValueException.class, cennik::commit);
		assertEquals("Pole 'Nazwa' jest wymagane", e.getMessage());
		assertEquals(0, db.getEntityList(TCennik.class, null, null).size());
	}

	@Test
	void obowiazujacyOtwieraCennikGlownyZPozycjamiTowaru() throws Exception {
		sql("INSERT INTO dbo.Kontrahent (KontrId,Nazwa,Aktywny) VALUES (10,'Sklep 1',1)");
		sql("INSERT INTO dbo.Sklep (SklepId,NrSklepu) VALUES (10,1)");
		sql("INSERT INTO dbo.CennikUprAsort (UzId,AsId,Typ) VALUES (7,1,2)");
		sql("INSERT INTO dbo.CennikUprSklep (UzId,SklepId,Typ) VALUES (7,10,2)");
		sql("INSERT INTO dbo.CennikPodstTow (CennikPodstId,TowId,SklepId,Aktywny,NarzCenaDet,Stawka) VALUES (1,1,10,1,2.50,2300)");

		TItemCennikGlowny glowny = new TItemCennikGlowny();
		glowny.createUI();
		glowny.refreshUI();
		glowny.getCurrentView().getSelector().setSelectedIds(Arrays.asList((Object) 1L));

		assertEquals(1L, glowny.getCennikId());
		TAbstractViewModule pozycje = glowny.getCurrentView().getCurrentDetail();
		assertEquals(glowny, pozycje.getParentModule());
		assertEquals(1, pozycje.getAllItemSize());
	}

	@Test
	void importIEksportObowiazujacegoCzytajaWybranyTryb() throws Exception {
		TItemCennikGlowny glowny = new TItemCennikGlowny();
		glowny.createUI();

		Window importOkno = wybierzZMenu(glowny, "Import z wyeksportowanego pliku XLSX");
		ComboBox trybImportu = find(importOkno, ComboBox.class).get(0);
		trybImportu.setValue(TCennikPodstExportMode.SPLITTED_BY_PARAMS.getValue());
		Field format = TCennikFastImportFileReceiver.class.getDeclaredField("format");
		format.setAccessible(true);
		Object odbiorca = find(importOkno, Upload.class).get(0).getReceiver();
		assertEquals("C", ((TCennikFastImportFormat) format.get(odbiorca)).getColId());

		Window eksportOkno = wybierzZMenu(glowny, "Export do OO/Excel");
		TShowLookupLink parametry = null;
		for (TShowLookupLink l : find(eksportOkno, TShowLookupLink.class)) {
			parametry = "Wybór parametrów".equals(l.getDescription()) ? l : parametry;
		}
		assertFalse(parametry.isEnabled());
		find(eksportOkno, ComboBox.class).get(0).setValue(TCennikPodstExportMode.SPLITTED_BY_PARAMS.getValue());
		assertTrue(parametry.isEnabled());
	}

	@Test
	void akcjaGrupowaUsuwaWybranegoNarzuconegoDostawce() throws Exception {
		centrala = true;
		sql("INSERT INTO dbo.Towar (TowId,Nazwa,Kod,Cku,AsId,Stawka,CenaDet,Aktywny) VALUES (2,'Kawa O''Neil','KAW''A','KAW''A',1,800,10.80,1)");
		sql("INSERT INTO dbo.Kontrahent (KontrId,Nazwa,Aktywny,Dostawca) VALUES (10,'Sklep 1',1,0),(20,'Hurtownia A',1,1),(21,'Hurtownia B',1,1)");
		sql("INSERT INTO dbo.Sklep (SklepId,NrSklepu) VALUES (10,1)");
		sql("INSERT INTO dbo.CennikUprAsort (UzId,AsId,Typ) VALUES (7,1,2)");
		sql("INSERT INTO dbo.CennikUprSklep (UzId,SklepId,Typ) VALUES (7,10,2)");
		sql("INSERT INTO dbo.CennikPodstTow (CennikPodstId,TowId,SklepId,Aktywny,PoprzAktywny,BlokDostawcow,PoprzBlokDostawcow,Stawka,UzId) VALUES (1,2,10,1,1,0,0,800,7)");
		sql("INSERT INTO dbo.CennikPodstTowNarzDost (CennikPodstId,TowId,SklepId,KontrId,UzId,Akcja) VALUES (1,2,10,20,7,0),(1,2,10,21,7,0)");
		TItemCennikGlowny glowny = new TItemCennikGlowny();
		glowny.createUI();
		glowny.refreshUI();
		glowny.getCurrentView().getSelector().setSelectedIds(Arrays.asList((Object) 2L));
		TGroupActionPopup akcja = (TGroupActionPopup) wybierzZMenu(glowny, "Akcja grupowa").getContent();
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

	/** Wybiera pozycję menu akcji modułu i zwraca otwarte nią okno (błąd akcji, który aplikacja pokazuje w oknie "Błąd", kończy test). */
	private Window wybierzZMenu(Component modul, String pozycja) {
		for (MenuBar menu : find(modul, MenuBar.class)) {
			for (MenuBar.MenuItem grupa : menu.getItems()) {
				for (MenuBar.MenuItem i : grupa.getChildren() == null ? new ArrayList<MenuBar.MenuItem>() : grupa.getChildren()) {
					if (pozycja.equals(i.getText())) {
						i.getCommand().menuSelected(i);
					}
				}
			}
		}
		Window okno = lastWindow();
		String tresc = "";
		for (Label l : find(okno, Label.class)) {
			tresc += l.getValue() + " ";
		}
		assertFalse("Błąd".equals(okno.getCaption()), tresc);
		return okno;
	}

	private String query(String s) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test?currentSchema=dbo,public", "postgres", "");
				Statement st = c.createStatement(); ResultSet rs = st.executeQuery(s)) {
			List<String> l = new ArrayList<String>();
			while (rs.next()) {
				l.add(rs.getString(1));
			}
			return String.join(",", l);
		}
	}

	private static void click(Component c, String caption) {
		for (Button b : find(c, Button.class)) {
			if (caption.equals(b.getCaption())) {
				b.click();
			}
		}
	}

	private Window lastWindow() {
		return new ArrayList<Window>(app.getWindows()).get(app.getWindows().size() - 1);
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
