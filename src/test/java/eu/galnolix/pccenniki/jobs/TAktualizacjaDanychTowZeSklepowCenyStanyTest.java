package eu.galnolix.pccenniki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.galnolix.jobscheduler.TSystemJobThread.JobStatus;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.model.TTask;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Zadanie aktualizacji cen i stanów towarów (baza sklepu) w lokalnej bazie PostgreSQL: cena
 * detaliczna kartoteki jest netto, więc marża i narzut liczą się wprost z niej i ceny zakupu.
 */
class TAktualizacjaDanychTowZeSklepowCenyStanyTest {

	private TJPADatabase db;

	@BeforeEach
	void createSchema() throws Exception {
		db = new TJPADatabase("cenyStany");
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
	void marzaINarzutZCenyNetto() throws Exception {
		db.executeNativeQuery("INSERT INTO Towar (TowId, Nazwa, Stawka, CenaDet) VALUES (1, 'Chleb', 2300, 12.50)");
		db.executeNativeQuery("INSERT INTO Istw (TowId, MagId, Stan, CenaMag) VALUES (1, 1, 5, 10)");
		db.executeNativeQuery("INSERT INTO CennikPodstPozExt (TowId, SklepId, Stawka) VALUES (1, 101, 2300)");
		TTask task = new TTask();
		task.setTyp(TPCCennikiJobScheduler.TPCCennikiTask.AKTUALIZACJA_DANYCH_RAPORTOWYCH_CENY_STANY.getValue());
		task.setNazwa(TPCCennikiJobScheduler.TPCCennikiTask.AKTUALIZACJA_DANYCH_RAPORTOWYCH_CENY_STANY.toString());
		db.insertEntity(task);

		assertEquals(JobStatus.SUCCESS, new TPCCennikiSystemJob().createTaskJob(db, task).execute());

		Object[] ext = (Object[]) db.getNativeQuerySingleResult("SELECT CenaDet, Marza, Narzut FROM CennikPodstPozExt WHERE TowId = 1");
		assertEquals(0, new BigDecimal("12.50").compareTo((BigDecimal) ext[0]));
		assertEquals(0, new BigDecimal("20.00").compareTo((BigDecimal) ext[1]));
		assertEquals(0, new BigDecimal("25.00").compareTo((BigDecimal) ext[2]));
	}
}
