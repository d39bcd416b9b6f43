package eu.galnolix.jobscheduler;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;

import org.quartz.InterruptableJob;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

/**
 * Zadanie harmonogramu Quartz uruchamiające zadanie systemowe aplikacji (TTask) na bazie danych
 * połączenia: odczytuje zadanie, tworzy jego wątek (createTaskJob) i czeka na jego koniec.
 * Połączenie i identyfikator zadania są w danych zadania Quartz, menedżer połączeń w kontekście
 * harmonogramu (JobScheduler).
 */
public abstract class SystemJob implements InterruptableJob {

	public static final String KEY_CONNECTION_NAME = "connectionName";
	public static final String KEY_TASK_ID = "taskId";
	public static final String KEY_DB_MANAGER = "dbmanager";

	private volatile TSystemJobThread thread;

	/** Typ aplikacji, której zadania obsługuje. */
	protected abstract Short getAppType();

	/** Wątek wykonujący zadanie danego typu albo null, gdy typ nie ma wykonania. */
	protected abstract TSystemJobThread createTaskJob(TJPADatabase db, TTask task);

	@Override
	public void execute(final JobExecutionContext context) throws JobExecutionException {
		final JobDataMap data = context.getMergedJobDataMap();
		final String connectionName = data.getString(KEY_CONNECTION_NAME);
		final Long taskId = Long.valueOf(data.get(KEY_TASK_ID).toString());
		try {
			final IDbConnectionsManager dbmanager = (IDbConnectionsManager) context.getScheduler().getContext().get(KEY_DB_MANAGER);
			final TJPADatabase db = dbmanager.getDatabase(connectionName);
			final TTask task = db.getEntity(TTask.class, taskId);
			if (task == null) {
				return;
			}
			thread = createTaskJob(db, task);
			if (thread != null) {
				thread.execute();
			}
		} catch (final SchedulerException e) {
			throw new JobExecutionException(e);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			thread = null;
		}
	}

	@Override
	public void interrupt() {
		final TSystemJobThread t = thread;
		if (t != null) {
			t.interrupt();
		}
	}
}
