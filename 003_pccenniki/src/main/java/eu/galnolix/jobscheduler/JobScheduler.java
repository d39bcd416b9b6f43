package eu.galnolix.jobscheduler;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.model.TTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Harmonogram zadań systemowych aplikacji (Quartz) dla wszystkich baz menedżera połączeń. Przy
 * starcie zakłada w każdej bazie brakujące zadania systemowe aplikacji (nieaktywne, bez
 * harmonogramu) i planuje każde aktywne zadanie z harmonogramem (wyrażenie cron Quartz) jako
 * zadanie klasy getSystemJobClass().
 */
public abstract class JobScheduler {

	protected final IDbConnectionsManager dbmanager;

	private Scheduler scheduler;

	public JobScheduler(final IDbConnectionsManager dbmanager) {
		this.dbmanager = dbmanager;
	}

	/** Typy zadań systemowych planowanych w bazie połączenia. */
	protected abstract Collection<TEntity.IEnumType> systemScheduledTasks(String connectionName);

	/** Planuje inne zadania aplikacji w bazie połączenia. */
	protected abstract void scheduleOtherJobsForConnection(String connectionName);

	protected abstract Short getAppType();

	protected abstract String getAppName();

	protected abstract Class<? extends Job> getSystemJobClass();

	public IDbConnectionsManager getDbManager() {
		return dbmanager;
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public synchronized boolean isStarted() {
		try {
			return scheduler != null && scheduler.isStarted() && !scheduler.isShutdown();
		} catch (final SchedulerException e) {
			return false;
		}
	}

	/** Uruchamia harmonogram i planuje zadania wszystkich baz. */
	public synchronized void start() throws SchedulerException {
		if (isStarted()) {
			return;
		}
		final Properties p = new Properties();
		p.setProperty(StdSchedulerFactory.PROP_SCHED_INSTANCE_NAME, getAppName());
		p.setProperty("org.quartz.scheduler.skipUpdateCheck", "true");
		p.setProperty("org.quartz.threadPool.threadCount", "4");
		p.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
		scheduler = new StdSchedulerFactory(p).getScheduler();
		scheduler.getContext().put(SystemJob.KEY_DB_MANAGER, dbmanager);
		for (final String connectionName : dbmanager.getConnectionNames()) {
			scheduleJobsForConnection(connectionName);
		}
		scheduler.start();
	}

	/** Zatrzymuje harmonogram; trwające zadania są przerywane. */
	public synchronized void shutdown() throws SchedulerException {
		if (scheduler != null) {
			for (final org.quartz.JobExecutionContext c : scheduler.getCurrentlyExecutingJobs()) {
				scheduler.interrupt(c.getJobDetail().getKey());
			}
			scheduler.shutdown(true);
			scheduler = null;
		}
	}

	/** Planuje na nowo zadania bazy połączenia (np. po zmianie harmonogramu zadania). */
	public synchronized void scheduleJobsForConnection(final String connectionName) throws SchedulerException {
		final TJPADatabase db = dbmanager.getDatabase(connectionName);
		final List<Short> types = new ArrayList<Short>();
		for (final TEntity.IEnumType t : systemScheduledTasks(connectionName)) {
			types.add(t.getValue());
			createSystemTaskIfMissing(db, t);
		}
		for (final JobKey key : scheduler.getJobKeys(org.quartz.impl.matchers.GroupMatcher.jobGroupEquals(getGroup(connectionName)))) {
			scheduler.deleteJob(key);
		}
		for (final TTask task : db.getEntityList(TTask.class, TJPQLFilterFactory.in(TTask.class, "typ", types), null)) {
			if (TEntity.TBoolean.TAK.getValue().equals(task.getAktywny()) && task.getHarmonogram() != null
					&& !task.getHarmonogram().trim().isEmpty() && CronExpression.isValidExpression(task.getHarmonogram().trim())) {
				final Trigger trigger = TriggerBuilder.newTrigger().withIdentity(getJobKey(connectionName, task).getName(), getGroup(connectionName))
						.withSchedule(CronScheduleBuilder.cronSchedule(task.getHarmonogram().trim())).build();
				scheduler.scheduleJob(createJobDetail(connectionName, task), trigger);
			}
		}
		scheduleOtherJobsForConnection(connectionName);
	}

	/** Wykonuje zadanie bazy połączenia raz, teraz (poza jego harmonogramem). */
	public synchronized void runNow(final String connectionName, final TTask task) throws SchedulerException {
		final JobKey key = getJobKey(connectionName, task);
		if (!scheduler.checkExists(key)) {
			scheduler.addJob(JobBuilder.newJob(getSystemJobClass()).withIdentity(key).usingJobData(SystemJob.KEY_CONNECTION_NAME, connectionName)
					.usingJobData(SystemJob.KEY_TASK_ID, task.getTaskId()).storeDurably().build(), false);
		}
		scheduler.triggerJob(key);
	}

	private JobDetail createJobDetail(final String connectionName, final TTask task) {
		return JobBuilder.newJob(getSystemJobClass()).withIdentity(getJobKey(connectionName, task))
				.usingJobData(SystemJob.KEY_CONNECTION_NAME, connectionName).usingJobData(SystemJob.KEY_TASK_ID, task.getTaskId()).build();
	}

	private JobKey getJobKey(final String connectionName, final TTask task) {
		return new JobKey("task" + task.getTaskId(), getGroup(connectionName));
	}

	private String getGroup(final String connectionName) {
		return getAppType() + "/" + connectionName;
	}

	private void createSystemTaskIfMissing(final TJPADatabase db, final TEntity.IEnumType type) {
		if (!db.getEntityList(TTask.class, TJPQLFilterFactory.equal(TTask.class, "typ", type.getValue()), null).isEmpty()) {
			return;
		}
		final TJPASession se = db.createJPASession();
		try {
			final TTask t = new TTask();
			t.setTyp(type.getValue());
			t.setNazwa(type.toString());
			t.setObiektTyp(TTask.TTypObiektu.BRAK.getValue());
			t.setAktywny(TEntity.TBoolean.NIE.getValue());
			se.insertEntity(t);
		} finally {
			se.close();
		}
	}
}
