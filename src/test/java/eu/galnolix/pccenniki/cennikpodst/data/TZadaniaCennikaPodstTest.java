package eu.galnolix.pccenniki.cennikpodst.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.ui.TSimpleUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Zadania cennika podstawowego, które czytają pliki SQL (TCennikPodstTools, TNarzDostUpdater,
 * import cennika TCennikImport), w lokalnej bazie PostgreSQL: użytkownik 5 edytuje towary 1 i 2
 * (asortyment 1, VAT 23%) w sklepach 101 i 102; dostawcy 201 i 202.
 */
class TZadaniaCennikaPodstTest {

	private static final String TOW = "FCeny, FIstotne, Aktywny, BlokDostawcow, BlokCenyZak, BlokCenSp, BlokZmian, NarzCenaDet, PoprzAktywny, PoprzNarzCenaDet, Stawka, CennikPodstId, SklepId, TowId, UzId";

	private TJPADatabase db;

	@BeforeEach
	void createSchema() throws Exception {
		db = new TJPADatabase("test");
		String script;
		try (InputStream in = getClass().getResourceAsStream("/pccenniki-schema.sql")) {
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				Statement st = c.createStatement()) {
			st.execute("DROP SCHEMA IF EXISTS dbo CASCADE");
			for (String sql : script.split(";\\s*(\\r?\\n|$)")) {
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
		sql("INSERT INTO Uzytkownik (UzId, Nazwisko, Aktywny) VALUES (5, 'Kowalski', 1)",
				"INSERT INTO Kontrahent (KontrId, Nazwa, Nip, Aktywny, Dostawca) VALUES (101, 'Sklep 1', '', 1, 0), (102, 'Sklep 2', '', 1, 0), (201, 'Hurtownia', '123-456', 1, 1), (202, 'Piekarnia', '789', 1, 1)",
				"INSERT INTO Sklep (SklepId, NrSklepu) VALUES (101, 1), (102, 2)",
				"INSERT INTO Asort (AsId, Nazwa) VALUES (1, 'Pieczywo')",
				"INSERT INTO Towar (TowId, Nazwa, AsId, Stawka, Aktywny, CenaDet) VALUES (1, 'Chleb', 1, 2300, 1, 10), (2, 'Bułka', 1, 2300, 1, 10)",
				"INSERT INTO CennikPodstTow (" + TOW + ") SELECT 0, 0, 1, 0, 0, 0, 0, 10, 1, 10, 2300, 1, s.SklepId, t.TowId, 5 FROM Sklep s, Towar t",
				"INSERT INTO CennikPodstAsort (Aktywny, PoprzAktywny, AsId, CennikPodstId, SklepId, UzId) SELECT 1, 1, 1, 1, SklepId, 5 FROM Sklep",
				"INSERT INTO SklepFlagi (SklepId, TowId, Aktywny, NarzCenaDet) SELECT SklepId, TowId, 1, 10 FROM CennikPodstTow",
				"INSERT INTO CennikPodstStatusUz (CennikPodstId, UzId, Status) VALUES (1, 5, 2)");
	}

	@AfterEach
	void close() {
		db.close();
	}

	@Test
	void zatwierdzenieCennikaPrzezUzytkownika() {
		sql("UPDATE CennikPodstTow SET NarzCenaDet = 12, FCeny = 1 WHERE TowId = 1",
				"UPDATE CennikPodstTow SET NarzCenaDet = 15 WHERE TowId = 2",
				"INSERT INTO CennikPodstTowNarzDost (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja) VALUES (1, 101, 1, 201, 5, 1)");

		Long archId = inTransaction(se -> TCennikPodstTools.confirmAndPublishCennikPodstByUser(se, 5L, "Nowe ceny chleba").getCennikPodstId());

		// zmieniony towar 1 ma nową cenę zatwierdzoną i bieżącą, towar 2 (bez FCeny) wraca do zatwierdzonej
		assertEquals(0, new BigDecimal("12").compareTo(num("SELECT PoprzNarzCenaDet FROM CennikPodstTow WHERE TowId = 1 AND SklepId = 102 AND NarzCenaDet = 12")));
		assertEquals(0, new BigDecimal("10").compareTo(num("SELECT NarzCenaDet FROM CennikPodstTow WHERE TowId = 2 AND SklepId = 101")));
		assertEquals(0, value("SELECT count(*) FROM CennikPodstTow WHERE UzId IS NOT NULL"));
		assertEquals(2, value("SELECT count(*) FROM CennikArchTow WHERE CennikPodstId = " + archId));
		assertEquals(1, value("SELECT count(*) FROM CennikArch WHERE Status = 3 AND Zatwierdzony IS NOT NULL AND CennikPodstId = " + archId));
		assertEquals(2, value("SELECT count(*) FROM SklepFlagi WHERE TowId = 1 AND NarzCenaDet = 12"));
		assertEquals(1, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE UzId = -1 AND KontrId = 201 AND TowId = 1 AND SklepId = 101"));
		assertEquals(3, value("SELECT Status FROM CennikPodstStatusUz WHERE UzId = 5"));
		assertEquals(2, value("SELECT count(*) FROM RapZmCen WHERE CennikId = " + archId));
	}

	@Test
	void zatwierdzenieZadaniaZAutousuwaniemIKopiaCennika() {
		sql("UPDATE CennikPodstTow SET UzId = -10, Aktywny = 0 WHERE TowId = 2",
				"UPDATE RapParam SET Wartosc = '1' WHERE Skrot = '_Autousuwanie'");

		Long archId = inTransaction(se -> TCennikPodstTools.confirmAndPublishCennikPodstByTask(se, 5L, "Zad.Syst", -10L).getCennikPodstId());
		// odłączony towar 2 traci przydział; pozycje użytkownika 5 zostają w edycji
		assertEquals(2, value("SELECT count(*) FROM CennikPodstTow WHERE TowId = 2 AND UzId IS NULL AND Aktywny IS NULL AND PoprzAktywny IS NULL"));
		assertEquals(2, value("SELECT count(*) FROM CennikPodstTow WHERE TowId = 1 AND UzId = 5"));
		assertEquals(2, value("SELECT count(*) FROM CennikArchTow WHERE UzId = 5 AND CennikPodstId = " + archId));

		Long kopiaId = inTransaction(se -> TCennikPodstTools.createCennikArchCopy(se, 5L, se.getEntity(TCennikArch.class, archId), "Kopia", null).getCennikPodstId());
		assertEquals(2, value("SELECT count(*) FROM CennikArchTow WHERE Aktywny = 0 AND CennikPodstId = " + kopiaId));
	}

	@Test
	void przerwanieEdycjiWybranychPozycjiIKoniecEdycji() {
		sql("UPDATE CennikPodstTow SET NarzCenaDet = 12, FCeny = 1",
				"INSERT INTO CennikPodstAsortNarzDost (CennikPodstId, SklepId, AsId, KontrId, UzId, Akcja) VALUES (1, 102, 1, 201, 5, 1)");
		List<Long> uz = Arrays.asList(5L);

		inTransaction(se -> {
			TCennikPodstTools.cancelEditSessionForSelectedPos(se, uz, Arrays.asList(101L), Arrays.asList(1L), false);
			return null;
		});
		assertEquals(1, value("SELECT count(*) FROM CennikPodstTow WHERE UzId IS NULL AND NarzCenaDet = 10 AND FCeny = 0"));

		inTransaction(se -> {
			TCennikPodstTools.cancelEditSessionForSelectedPos(se, uz, Arrays.asList(102L), Arrays.asList(1L), true);
			return null;
		});
		assertEquals(3, value("SELECT count(*) FROM CennikPodstTow WHERE UzId IS NULL"));
		assertEquals(1, value("SELECT count(*) FROM CennikPodstAsort WHERE UzId IS NULL AND SklepId = 102"));
		assertEquals(0, value("SELECT count(*) FROM CennikPodstAsortNarzDost"));

		inTransaction(se -> {
			TCennikPodstTools.cancelEditSession(se, 5L);
			return null;
		});
		assertEquals(0, value("SELECT count(*) FROM CennikPodstTow WHERE UzId IS NOT NULL OR NarzCenaDet <> 10"));
		assertEquals(1, value("SELECT Status FROM CennikPodstStatusUz WHERE UzId = 5"));
	}

	@Test
	void narzuceniDostawcyTowarowIAsortymentow() {
		sql("INSERT INTO CennikPodstNarzDostTmp (CennikPodstId, KontrId) VALUES (5, 201), (5, 202)");
		List<Object> tow1 = Arrays.asList(1L);
		List<Object> sklep101 = Arrays.asList(101L);
		TNarzDostUpdater u = new TNarzDostUpdater(1L, false).setUserId(5L).setTowIds(tow1).setSklepIds(sklep101)
				.setAkcja(TCennikPodstEnum.TDostawcaTabAction.DODAJ);
		inTransaction(se -> {
			u.handleDodanieForTowar(se);
			return null;
		});
		assertEquals(2, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE TowId = 1 AND SklepId = 101 AND Akcja = 1"));
		assertEquals(0, value("SELECT count(*) FROM CennikPodstNarzDostTmp"));

		// usunięcie: lista do usunięcia z dostawców pozycji, użytkownik zostawia na niej tylko 202
		inTransaction(se -> {
			u.prepareToDeleteForTowar(se);
			se.executeNativeQuery("DELETE FROM CennikPodstNarzDostTmp WHERE KontrId = 201");
			u.handleUsuwanieForTowar(se);
			return null;
		});
		assertEquals(201L, value("SELECT KontrId FROM CennikPodstTowNarzDost WHERE TowId = 1 AND SklepId = 101"));

		// wklejenie parametrów pozycji (towar 1, sklep 101) do pozostałych pozycji
		String clear = TCennikPodstSql.prepare(TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_narzdost_usun_tow_paste.sql"), false);
		String copy = TCennikPodstSql.prepare(TSimpleUtil.readSQLFromFile(TCennikPodstTools.class, "cp_narzdost_kopiuj_tow.sql"), false);
		inTransaction(se -> {
			se.executeNativeQuery(clear, 1L, 5L, "1,2", "101,102", 1L, 101L, 1L);
			se.executeNativeQuery(copy, "1", "5", "1,2", "101,102", 1L, 101L, 1L);
			return null;
		});
		assertEquals(4, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE KontrId = 201"));

		// asortyment: nadpisanie dostawcą 202 w obu sklepach, potem usunięcie go - zostaje pusta lista (-1)
		List<Object> as1 = Arrays.asList(1L);
		List<Object> sklepy = Arrays.asList(101L, 102L);
		TNarzDostUpdater a = new TNarzDostUpdater(1L, false).setUserId(5L).setAsIds(as1).setSklepIds(sklepy)
				.setAkcja(TCennikPodstEnum.TDostawcaTabAction.NADPISZ);
		inTransaction(se -> {
			se.executeNativeQuery("INSERT INTO CennikPodstNarzDostTmp (CennikPodstId, KontrId) VALUES (5, 202)");
			a.handleNadpisanieForAsort(se);
			return null;
		});
		assertEquals(2, value("SELECT count(*) FROM CennikPodstAsortNarzDost WHERE KontrId = 202 AND Akcja = 2"));
		assertEquals(4, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE KontrId = 202 AND Akcja = 2"));
		inTransaction(se -> {
			a.prepareToDeleteForAsort(se);
			a.handleUsuwanieForAsort(se);
			return null;
		});
		assertEquals(2, value("SELECT count(*) FROM CennikPodstAsortNarzDost WHERE KontrId = -1"));
		assertEquals(4, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE KontrId = -1"));

		// dodanie do towarów znosi znacznik pustej listy
		sql("INSERT INTO CennikPodstNarzDostTmp (CennikPodstId, KontrId) VALUES (5, 201)");
		TNarzDostUpdater t = new TNarzDostUpdater(1L, false).setUserId(5L).setTowIds(Arrays.asList((Object) 2L)).setSklepIds(sklepy);
		inTransaction(se -> {
			t.handleNadpisanieForTowar(se);
			return null;
		});
		assertEquals(2, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE TowId = 2 AND KontrId = 201"));
		assertEquals(0, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE TowId = 2 AND KontrId = -1"));
	}

	@Test
	void zapisImportuDoCennikaPodstawowego() {
		sql("INSERT INTO CennikImport (CennikImportId, CennikPodstId, UzId) VALUES (1, 1, 5)",
				"INSERT INTO CennikImportPoz (CennikImportId, TowId, SklepId, Weryfikacja, NarzCenaDet, NarzCenaZak, BlokCenSp, NipDostawcy) VALUES "
						+ "(1, 1, NULL, 1, 24.60, 8, 1, '123456'), (1, 2, 102, 1, NULL, NULL, NULL, '1-2-3-4-5-6'), (1, 2, 101, -1, 99, NULL, NULL, '789')");

		// import: cena detaliczna brutto z pliku, zakupu netto; tylko sklep 101
		String imp = TSimpleUtil.readSQLFromFile(TCennikImport.class, "zapisz_import_do_cennika_podst.sql");
		inTransaction(se -> se.executeNativeQuery(imp + " AND CennikPodstTow.sklepId IN(?5) ", 1L, 5L, (short) 1, (short) 1, "101"));
		assertEquals(1, value("SELECT count(*) FROM CennikPodstTow WHERE TowId = 1 AND SklepId = 101 AND NarzCenaDet = 20.00 AND NarzCenaZak = 8 AND BlokCenSp = 1 AND FCeny = 1 AND FIstotne = 1"));
		assertEquals(3, value("SELECT count(*) FROM CennikPodstTow WHERE NarzCenaDet = 10"));

		String impPcm7 = TSimpleUtil.readSQLFromFile(TCennikImport.class, "zapisz_import_do_cennika_podst_pcm7.sql");
		inTransaction(se -> se.executeNativeQuery(impPcm7, 1L, 5L, (short) 1, (short) 0));
		assertEquals(2, value("SELECT count(*) FROM CennikPodstTow WHERE TowId = 1 AND NarzCenaDet = 24.60"));

		// szybki import (ceny netto): pozycja towaru 2 w sklepie 102, bez przydziału - przydział przy allocatedON
		sql("UPDATE CennikPodstTow SET Aktywny = NULL WHERE TowId = 2 AND SklepId = 102",
				"UPDATE CennikImportPoz SET NarzCenaHurt = 5 WHERE TowId = 2");
		for (String plik : new String[] { "zapisz_fastimport_do_cennika_podst.sql", "zapisz_fastimport_do_cennika_podst_pcm7.sql",
				"zapisz_fastimport_do_cennika_podst_allocatedON.sql" }) {
			String fast = TSimpleUtil.readSQLFromFile(TCennikImport.class, plik).replace("?startZakBrutto", " ").replace("?stopZakBrutto", " ")
					.replace("?startSprzedBrutto", " ").replace("?stopSprzedBrutto", " ").replace("?main", "CennikPodstTow");
			inTransaction(se -> se.executeNativeQuery(fast, 1L, 5L, 1L, "1,4"));
		}
		assertEquals(1, value("SELECT count(*) FROM CennikPodstTow WHERE TowId = 2 AND SklepId = 102 AND NarzCenaHurt = 5 AND Aktywny = 1 AND NarzCenaDet = 10"));
		assertNull(num("SELECT NarzCenaHurt FROM CennikPodstTow WHERE TowId = 2 AND SklepId = 101"));

		// narzuceni dostawcy z importu (NIP bez kresek), z nadpisaniem; tylko sklep 102
		sql("INSERT INTO CennikPodstTowNarzDost (CennikPodstId, SklepId, TowId, KontrId, UzId, Akcja) VALUES (1, 102, 1, 202, 5, 1)");
		String przygotuj = TSimpleUtil.readSQLFromFile(TCennikImport.class, "przygotuj_importnarzdost_do_cennika_podst.sql");
		String zapisz = TSimpleUtil.readSQLFromFile(TCennikImport.class, "zapisz_importnarzdost_do_cennika_podst.sql");
		inTransaction(se -> {
			se.executeNativeQuery(przygotuj, 1L, 5L, (short) 2, 1L, "102");
			return se.executeNativeQuery(zapisz + " and ct.sklepId IN(?5)  ", 1L, 5L, (short) 2, 1L, "102");
		});
		assertEquals(2, value("SELECT count(*) FROM CennikPodstTowNarzDost WHERE SklepId = 102 AND KontrId = 201 AND Akcja = 2"));
		assertEquals(2, value("SELECT count(*) FROM CennikPodstTowNarzDost"));
	}

	private interface ICode<T> {
		T run(TJPASession se) throws Exception;
	}

	private <T> T inTransaction(ICode<T> code) {
		TJPASession se = db.createJPASession();
		try {
			se.startTransaction();
			T result = code.run(se);
			se.commit();
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			se.close();
		}
	}

	private void sql(String... statements) {
		for (String s : statements) {
			db.executeNativeQuery(s);
		}
	}

	private long value(String sql) {
		return ((Number) db.getNativeQuerySingleResult(sql)).longValue();
	}

	private BigDecimal num(String sql) {
		return (BigDecimal) db.getNativeQuerySingleResult(sql);
	}
}
