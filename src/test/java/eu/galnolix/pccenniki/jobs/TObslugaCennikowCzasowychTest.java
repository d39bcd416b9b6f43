package eu.galnolix.pccenniki.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.galnolix.jobscheduler.TSystemJobThread.JobStatus;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.pccenniki.cennikczas.data.TCennikHarm;
import eu.galnolix.pccenniki.cennikczas.data.THarmWpis;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTaskLog;
import eu.galnolix.pcmdb.model.TUzytkownik;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Zadanie obsługi cenników czasowych w lokalnej bazie PostgreSQL: zatwierdzony cennik, którego
 * wpis harmonogramu trwa od wczoraj, zostaje aktywowany, a przebieg zadania zapisany w TaskLog.
 */
class TObslugaCennikowCzasowychTest {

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
	void cennikZTrwajacymWpisemAktywowany() throws Exception {
		TCennik cennik = new TCennik();
		TTask task = new TTask();
		TJPASession se = db.createJPASession();
		try {
			se.startTransaction();
			TUzytkownik uz = new TUzytkownik();
			uz.setUzId(7L);
			uz.setNazwisko("Kowalski");
			se.insertEntity(uz);
			cennik.setNumer("CC/1");
			cennik.setNazwa("Promocja");
			cennik.setTypAsEnum(TCennik.TTyp.PROMOCJA);
			cennik.setStatusAsEnum(TCennik.TStatus.ZATWIERDZONY);
			cennik.setUtworzyl(uz);
			cennik.setZatwierdzil(uz);
			se.insertEntity(cennik);
			THarmWpis wpis = new THarmWpis();
			wpis.setNazwa("CC/1");
			wpis.setAktywnyAsBoolean(TBoolean.TAK);
			wpis.setUwzglednionyAsEnum(THarmWpis.TUwzgledniony.TRWAJACA);
			wpis.setWaznyOd(new Date(System.currentTimeMillis() - 24L * 3600L * 1000L));
			se.insertEntity(wpis);
			TCennikHarm harm = new TCennikHarm();
			harm.setHarmId(wpis.getHarmId());
			harm.setCennikId(cennik.getCennikId());
			se.insertEntity(harm);
			task.setTyp(TPCCennikiJobScheduler.TPCCennikiTask.OBSLUGA_CENNIKOW_CZASOWYCH.getValue());
			task.setNazwa(TPCCennikiJobScheduler.TPCCennikiTask.OBSLUGA_CENNIKOW_CZASOWYCH.toString());
			se.insertEntity(task);
			se.commit();
		} finally {
			se.close();
		}

		JobStatus status = new TPCCennikiSystemJob().createTaskJob(db, task).execute();

		assertEquals(JobStatus.SUCCESS, status);
		assertEquals(TCennik.TStatus.AKTYWNY, db.getEntity(TCennik.class, cennik.getCennikId()).getStatusAsEnum());
		List<TTaskLog> logs = db.getEntityList(TTaskLog.class, TJPQLFilterFactory.equal(TTaskLog.class, "task.taskId", task.getTaskId()), null);
		assertEquals(1, logs.size());
		assertEquals(JobStatus.SUCCESS.getValue(), logs.get(0).getStatus());
	}

}
