package eu.galnolix.jobscheduler;

import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.pcmdb.upgrade.TAbstractUpgradeService;
import eu.galnolix.servlet.TServletGlobals;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Start i koniec aplikacji w kontenerze serwletów: aktualizuje bazy danych połączeń usługą
 * aktualizacji aplikacji (parametr kontekstu {@value #P_UPGRADE_SERVICE}, skrypty w katalogu
 * {@value #P_UPGRADE_FOLDER} aplikacji webowej) i uruchamia harmonogram jej zadań (parametr
 * {@value #P_JOB_SCHEDULER}); przy zamknięciu aplikacji zatrzymuje harmonogram.
 */
public class TJobSchedulerListener implements ServletContextListener {

	public static final String P_UPGRADE_SERVICE = "upgradeService";
	public static final String P_UPGRADE_FOLDER = "upgradeFolder";
	public static final String P_JOB_SCHEDULER = "jobScheduler";

	private JobScheduler scheduler;

	@Override
	public void contextInitialized(final ServletContextEvent event) {
		final ServletContext context = event.getServletContext();
		TServletGlobals.init(context);
		final IDbConnectionsManager dbmanager = TServletGlobals.getConnectionsManager();
		try {
			final String upgradeClass = context.getInitParameter(P_UPGRADE_SERVICE);
			if (upgradeClass != null) {
				final String folder = context.getRealPath(context.getInitParameter(P_UPGRADE_FOLDER));
				final TAbstractUpgradeService upgrade = (TAbstractUpgradeService) Class.forName(upgradeClass)
						.getConstructor(IDbConnectionsManager.class, String.class).newInstance(dbmanager, folder);
				upgrade.upgrade();
				for (final String name : dbmanager.getConnectionNames()) {
					context.log(upgrade.getAppName() + ": baza " + name + " - aktualizacja "
							+ upgrade.getDbUpgradeNumber(dbmanager.getDatabase(name)));
				}
			}
			final String schedulerClass = context.getInitParameter(P_JOB_SCHEDULER);
			if (schedulerClass != null) {
				scheduler = (JobScheduler) Class.forName(schedulerClass).getConstructor(IDbConnectionsManager.class).newInstance(dbmanager);
				scheduler.start();
				context.setAttribute(P_JOB_SCHEDULER, scheduler);
				context.log(scheduler.getAppName() + ": harmonogram zadań uruchomiony");
			}
		} catch (final Exception e) {
			context.log("Start aplikacji: " + e.getMessage(), e);
		}
	}

	@Override
	public void contextDestroyed(final ServletContextEvent event) {
		if (scheduler != null) {
			try {
				scheduler.shutdown();
			} catch (final Exception e) {
				event.getServletContext().log("Zatrzymanie harmonogramu zadań: " + e.getMessage(), e);
			}
		}
	}
}
