package eu.galnolix.jobscheduler;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTaskLog;
import eu.galnolix.pcmdb.model.TTaskLogDetail;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Wątek wykonujący jedno uruchomienie zadania harmonogramu (TTask) na bazie danych. Przebieg
 * zapisuje w TaskLog (początek, koniec, wynik), komunikaty log() w TaskLogDetail, a czas
 * uruchomienia w zadaniu.
 */
public class TSystemJobThread extends Thread {

	/** Wynik wykonania zadania (TaskLog.Status). */
	public static enum JobStatus implements TEntity.IEnumType {
		RUNNING("W trakcie", 0), SUCCESS("Zakończone", 1), FAILURE("Błąd", 2);

		private final String name;
		private final Short value;

		private JobStatus(final String n, final int v) {
			name = n;
			value = Short.valueOf((short) v);
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	protected final TJPADatabase db;

	protected final TTask task;

	private TTaskLog taskLog;

	private volatile JobStatus jobStatus;

	public TSystemJobThread(final TJPADatabase db, final TTask task) {
		super("Task " + task.getTaskId() + " " + task.getNazwa());
		this.db = db;
		this.task = task;
	}

	public TJPADatabase getJpaDatabase() {
		return db;
	}

	public TTask getTask() {
		return task;
	}

	/**
	 * Praca zadania. Zadanie, które wykonuje swoją pracę w nadpisanym run(), nie nadpisuje tej
	 * metody.
	 */
	protected JobStatus processJob() throws Exception {
		return JobStatus.SUCCESS;
	}

	@Override
	public void run() {
		try {
			jobStatus = processJob();
		} catch (final InterruptedException e) {
			log("Zadanie przerwane");
			jobStatus = JobStatus.FAILURE;
		} catch (final Exception e) {
			log(e.toString());
			jobStatus = JobStatus.FAILURE;
		}
	}

	/**
	 * Wykonuje zadanie w tym wątku i czeka na jego koniec; zapisuje wynik w dzienniku zadania. Błąd
	 * wyrzucony z run() daje wynik FAILURE.
	 */
	public JobStatus execute() throws InterruptedException {
		setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(final Thread t, final Throwable e) {
				jobStatus = JobStatus.FAILURE;
				log(e.toString());
			}
		});
		start();
		join();
		final JobStatus status = jobStatus == null ? JobStatus.SUCCESS : jobStatus;
		finishLog(status);
		return status;
	}

	/** Przerywa zadanie, gdy wątek został przerwany (np. przy zatrzymaniu harmonogramu). */
	protected void throwExceptionIfInterrupted() throws InterruptedException {
		if (isInterrupted()) {
			throw new InterruptedException();
		}
	}

	/** Zapisuje komunikat w dzienniku bieżącego uruchomienia zadania. */
	protected synchronized void log(final String message) {
		System.out.println(getName() + ": " + message);
		final TJPASession se = db.createJPASession();
		try {
			se.startTransaction();
			final TTaskLogDetail d = new TTaskLogDetail();
			d.setTaskLog(getTaskLog(se));
			d.setData(new Date());
			d.setOpis(message == null ? null : message.length() > 255 ? message.substring(0, 255) : message);
			se.insertEntity(d);
			se.commit();
		} finally {
			se.close();
		}
	}

	private TTaskLog getTaskLog(final TJPASession se) {
		if (taskLog == null) {
			final TTaskLog l = new TTaskLog();
			l.setTask(se.getEntity(TTask.class, task.getTaskId()));
			l.setStart(new Date());
			l.setStatus(JobStatus.RUNNING.getValue());
			l.setOpis(task.getNazwa());
			se.insertEntity(l);
			taskLog = l;
		}
		return se.getEntity(TTaskLog.class, taskLog.getTaskLogId());
	}

	/** Zapisuje wynik i koniec uruchomienia zadania oraz czas uruchomienia w zadaniu. */
	protected synchronized void finishLog(final JobStatus status) {
		final TJPASession se = db.createJPASession();
		try {
			se.startTransaction();
			final TTaskLog l = getTaskLog(se);
			l.setKoniec(new Date());
			l.setStatus(status.getValue());
			se.updateEntity(l);
			final TTask t = se.getEntity(TTask.class, task.getTaskId());
			if (t != null) {
				t.setOstatnieUruchomienie(l.getStart());
				se.updateEntity(t);
			}
			se.commit();
		} finally {
			se.close();
		}
	}

	/** Treść pliku SQL z zasobów obok klasy zadania. */
	protected String readSQLFromFile(final String fileName) {
		try (InputStream in = getClass().getResourceAsStream(fileName)) {
			if (in == null) {
				throw new IllegalStateException("Brak pliku " + fileName + " obok " + getClass().getName());
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (final IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
