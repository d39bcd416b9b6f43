package eu.galnolix.pccenniki.cennikczas.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;


import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pccenniki.TPCCennikiTestDb;
import eu.galnolix.pccenniki.ui.TPCCenniki;
import eu.galnolix.pcmwin.TPCMUtils;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Pozycje cennika czasowego w bazie PostgreSQL tworzonej na czas testu: towar 1 (VAT 0%) z notatką
 * najniższych cen "10;20;30;40", cennik 1 użytkownika 7.
 */
class TViewCennikTowaryTest {

	private static final String BAZA = "tviewcennikowarytest";

	private TJPADatabase db;

	private TViewCennikTowary towary;

	private String polaczenia;

	private TPCCenniki app;

	@BeforeEach
	void createDatabaseAndSession() throws Exception {
		TPCCennikiTestDb.create(BAZA,
				"INSERT INTO dbo.Uzytkownik (UzId,Identyfikator,Haslo,Nazwisko,Aktywny) VALUES (7,'jan','','Kowalski',1)",
				"INSERT INTO dbo.Asort (AsId,Nazwa) VALUES (1,'Napoje')",
				"INSERT INTO dbo.Towar (TowId,Nazwa,Kod,AsId,Stawka,CenaDet,CenaHurt,CenaNoc,CenaDod,Aktywny) VALUES (1,'Woda','W1',1,0,1,1,1,1,1)",
				"INSERT INTO dbo.Notatki (TowId,Kolejnosc,Tekst) VALUES (1,154,'10;20;30;40')",
				"INSERT INTO dbo.Cennik (CennikId,Numer,Nazwa,Status,Typ,TypHzc,UzId) VALUES (1,'CC/1','Promocja',1,2,1,7)").close();
		// formatki czytają bazę także przez menedżera połączeń, pod nazwą połączenia
		polaczenia = System.getProperty(TServletGlobals.P_CONNECTIONS);
		System.setProperty(TServletGlobals.P_CONNECTIONS, TJPADatabase.DEFAULT_PERSISTENCE_UNIT + "," + BAZA);
		System.setProperty("pccenniki.connection." + BAZA + ".url", "jdbc:postgresql://127.0.0.1:5432/" + BAZA + "?currentSchema=dbo,public");
		db = TServletGlobals.getConnectionsManager().getDatabase(BAZA);
		app = new TPCCenniki() {
			private static final long serialVersionUID = 1L;
			{
				db = TViewCennikTowaryTest.this.db;
				userInfo = new TApplication.TUserInfo(7L, "Kowalski", "", BAZA);
			}
		};
		TPCCennikiTestDb.openSession(app);
		towary = new TViewCennikTowary(new TItemCennik(1L));
	}

	@AfterEach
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
	void cenaMinimalnaZWykazuCzytaTenSamPoziomCoDodanieTowaru() throws Exception {
		towary.new TAddItem(Arrays.asList((Object) 1L)).runThreadAction();
		BigDecimal noc = (BigDecimal) db.getNativeQuerySingleResult("SELECT MinCenaNoc FROM dbo.CennikTowar WHERE CennikId = 1 AND TowId = 1");
		BigDecimal dod = (BigDecimal) db.getNativeQuerySingleResult("SELECT MinCenaDod FROM dbo.CennikTowar WHERE CennikId = 1 AND TowId = 1");

		BigDecimal wykNoc = towary.findOmnibusMinPricesFromWyk(Arrays.asList((Object) 1L), TPCMUtils.TPoziomCen.CENA_NOC).get(1L);
		BigDecimal wykDod = towary.findOmnibusMinPricesFromWyk(Arrays.asList((Object) 1L), TPCMUtils.TPoziomCen.CENA_DOD).get(1L);

		assertEquals(0, noc.compareTo(wykNoc), "nocna: " + noc + " / " + wykNoc);
		assertEquals(0, dod.compareTo(wykDod), "dodatkowa: " + dod + " / " + wykDod);
	}
}
