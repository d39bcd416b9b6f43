package eu.galnolix.jpadb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.pccenniki.cennikczas.data.THarmWpis;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TCennikTowar;
import eu.galnolix.pcmdb.model.TCennikTowarPK;
import eu.galnolix.pcmdb.model.TPolityka;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Zapis i odczyt cennika czasowego z pozycjami przez TJPASession w lokalnej bazie PostgreSQL. */
class TJPASessionCennikTest {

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
	}

	@AfterEach
	void close() {
		db.close();
	}

	@Test
	void cennikZPozycjamiZapisanyIOdczytany() {
		TJPASession se = db.createJPASession();
		TCennik cennik = new TCennik();
		try {
			se.startTransaction();
			TUzytkownik uz = new TUzytkownik();
			uz.setUzId(7L);
			uz.setNazwisko("Kowalski");
			se.insertEntity(uz);
			cennik.setNumer("CC/1");
			cennik.setNazwa("Promocja wiosenna");
			cennik.setTypAsEnum(TCennik.TTyp.PROMOCJA);
			cennik.setTypHzcAsEnum(TCennik.TTypHzc.CENY_SPRZEDAZY);
			cennik.setStatusAsEnum(TCennik.TStatus.NOWY);
			cennik.setDataPoczCenySp(new Date());
			cennik.setUtworzyl(uz);
			se.insertEntity(cennik);
			for (int i = 1; i <= 2; i++) {
				TTowar towar = new TTowar();
				towar.setNazwa("Towar " + i);
				towar.setStawka(2300);
				se.insertEntity(towar);
				TCennikTowar poz = new TCennikTowar();
				poz.setCennikTowarPK(new TCennikTowarPK(cennik.getCennikId(), towar.getTowId()));
				poz.setStawka(2300);
				poz.setCenaDet(new BigDecimal("10.00").multiply(BigDecimal.valueOf(i)));
				poz.setAktywnyAsBoolean(TBoolean.TAK);
				se.insertEntity(poz);
			}
			se.executeNamedQuery("TCennikTowar.setZmianaCenByCennikId", cennik.getCennikId());
			se.commit();
		} finally {
			se.close();
		}

		se = db.createJPASession();
		try {
			TCennik odczytany = se.getEntity(TCennik.class, cennik.getCennikId());
			assertEquals("Promocja wiosenna", odczytany.getNazwa());
			assertEquals(TCennik.TTyp.PROMOCJA, odczytany.getTypAsEnum());
			assertEquals("Kowalski", odczytany.getUtworzyl().getNazwisko());

			List<TCennikTowar> pozycje = se.getEntityList(TCennikTowar.class,
					TJPQLFilterFactory.equal(TCennikTowar.class, "cennikTowarPK.cennikId", cennik.getCennikId()),
					new TJPQLSorter().addPropertySorter(TCennikTowar.class, "cenaDet", false));
			assertEquals(2, pozycje.size());
			assertEquals("Towar 2", pozycje.get(0).getTowar().getNazwa());
			assertEquals(new BigDecimal("24.60"), pozycje.get(0).getCenaDetBrutto().asBigDecimal());
			assertEquals(Short.valueOf((short) 1), pozycje.get(1).getZmianaCen());

			List<Object> aktywne = se.getNativeQueryResultList("SELECT TowId FROM CennikTowar WHERE CennikId = ?1 AND Aktywny = 1 AND TowId IN (?2)",
					cennik.getCennikId(), pozycje.get(0).getTowar().getTowId() + "," + pozycje.get(1).getTowar().getTowId());
			assertEquals(2, aktywne.size());
		} finally {
			se.close();
		}
	}

	/** Wpisy harmonogramu cen sprzedaży i zakupu jednego cennika łączy nowa polityka (jak w THzc.save). */
	@Test
	void politykaWspolnaDlaWpisowHarmonogramu() {
		TJPASession se = db.createJPASession();
		THarmWpis sprzedaz = new THarmWpis();
		try {
			se.startTransaction();
			TPolityka p = new TPolityka();
			se.insertEntity(p);
			sprzedaz.setNazwa("CC/2");
			sprzedaz.setPolityka(p);
			se.insertEntity(sprzedaz);
			se.commit();
		} finally {
			se.close();
		}
		assertNotNull(sprzedaz.getPolityka().getPolId());
		assertEquals(sprzedaz.getPolityka().getPolId(),
				db.getEntity(THarmWpis.class, sprzedaz.getHarmId()).getPolityka().getPolId());
	}
}
