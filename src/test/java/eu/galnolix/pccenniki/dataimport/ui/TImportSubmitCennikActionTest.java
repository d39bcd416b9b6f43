package eu.galnolix.pccenniki.dataimport.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.TPCCennikiTestDb;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.ui.TPCCenniki;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TApplication;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * Zatwierdzenie cennika z szybkiego importu w centrali sieci (ReplTow/StatusZam = 1), w bazie
 * PostgreSQL tworzonej na czas testu, w sesji użytkownika 7.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TImportSubmitCennikActionTest {

	private static final String BAZA = "timportsubmitcennikactiontest";

	private TJPADatabase db;

	private String polaczenia;

	private TPCCenniki app;

	@BeforeAll
	void createDatabaseAndSession() throws Exception {
		TPCCennikiTestDb.create(BAZA,
				"INSERT INTO dbo.Uzytkownik (UzId,Identyfikator,Haslo,Nazwisko,Aktywny) VALUES (7,'jan','','Kowalski',1)",
				"INSERT INTO dbo.Konfig (ParGrupa,ParNazwa,ParWartosc) VALUES ('ReplTow','StatusZam','1')").close();
		// formatki czytają bazę także przez menedżera połączeń, pod nazwą połączenia
		polaczenia = System.getProperty(TServletGlobals.P_CONNECTIONS);
		System.setProperty(TServletGlobals.P_CONNECTIONS, TJPADatabase.DEFAULT_PERSISTENCE_UNIT + "," + BAZA);
		System.setProperty("pccenniki.connection." + BAZA + ".url", "jdbc:postgresql://127.0.0.1:5432/" + BAZA + "?currentSchema=dbo,public");
		db = TServletGlobals.getConnectionsManager().getDatabase(BAZA);
		app = new TPCCenniki() {
			private static final long serialVersionUID = 1L;
			{
				db = TImportSubmitCennikActionTest.this.db;
				userInfo = new TApplication.TUserInfo(7L, "Kowalski", "", BAZA);
			}

			@Override
			public boolean isCentrala() {
				return true;
			}
		};
		TPCCennikiTestDb.openSession(app);
	}

	@AfterAll
	void close() throws Exception {
		TPCCennikiTestDb.closeSession();
		TPCCennikiTestDb.drop(db, BAZA);
		System.clearProperty("pccenniki.connection." + BAZA + ".url");
		if (polaczenia == null) {
			System.clearProperty(TServletGlobals.P_CONNECTIONS);
		} else {
			System.setProperty(TServletGlobals.P_CONNECTIONS, polaczenia);
		}
	}

	@Test
	void podsumowaniePokazujeDateDostawyWybranaPrzyZatwierdzeniu() {
		TCennikImport cennikImport = new TCennikImport();
		cennikImport.setCennikPodstId(1L);
		TCennikFastImportForm form = new TCennikFastImportForm(null, cennikImport);
		// krok weryfikacji: w oknie zatwierdzenia wybrana data ostatniej dozwolonej dostawy
		form.createCheckBoxes();
		Component zatwierdzenie = form.createSubmitPanel(265);
		for (DateField d : find(zatwierdzenie, DateField.class)) {
			if ("Data ostatniej dozwolonej dostawy".equals(d.getCaption())) {
				d.setValue(new GregorianCalendar(2031, 0, 15).getTime());
			}
		}

		String podsumowanie = "";
		for (Label l : find(form.createSubmitPanelSummary(265), Label.class)) {
			podsumowanie += l.getValue();
		}
		assertTrue(podsumowanie.contains("datę ostatniej dozwolonej dostawy na 2031-01-15<"), podsumowanie);
	}

	@Test
	void zatwierdzenieCzytaLikwidacjeZWlasnegoImportu() {
		TCennikImport cennikImport = new TCennikImport();
		cennikImport.setCennikPodstId(1L);
		TCennikFastImportForm form = new TCennikFastImportForm(null, cennikImport);
		// weryfikacja tego importu wykryła towary do likwidacji
		form.likwidacjaImport = true;
		TCennikFastImportForm.setCheck_likwidacja_import(true);
		// w innej sesji ktoś otwiera import
		new TCennikFastImportForm(null, new TCennikImport());
		form.createCheckBoxes();
		form.createSubmitPanel(265);

		assertTrue(form.submitAction.download.isVisible());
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
