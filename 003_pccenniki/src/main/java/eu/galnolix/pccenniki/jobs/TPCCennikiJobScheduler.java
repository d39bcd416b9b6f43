/*
 * Job scheduler for the PCCenniki agent that tells the shared scheduling base which system tasks
 * to plan for each database connection and which Quartz job class runs them. TPCCennikiTask maps
 * each task type to a display name and a stored numeric code. scheduledTasks lists the types that
 * are scheduled automatically, and every connection gets the same list. No extra per-connection
 * jobs are added.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.IDbConnectionsManager;
import eu.galnolix.servlet.ApplicationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.quartz.Job;

/**
 * Obsługa zadań harmonogramu dla PC Cenniki dla danej bazy danych.
 * 
 * 
 */
public class TPCCennikiJobScheduler extends JobScheduler {

	public TPCCennikiJobScheduler(final IDbConnectionsManager dbmanager) {
		super(dbmanager);
	}

	/**
	 * The Short code is what TPCCennikiSystemJob matches, through TEntity.getEnumValue, against a
	 * task's type to choose the job thread.
	 */
	public static enum TPCCennikiTask implements TEntity.IEnumType {
		OBSLUGA_CENNIKOW_CZASOWYCH("Obsługa cenników czasowych", 3), ZATWIERDZANIE_CENNIKA_PODST(
				"Zatwierdzanie zmian w cenniku podstawowym", 9), AKTUALIZACJA_DANYCH_RAPORTOWYCH(
				"Aktualizacja danych o dostawach i rozchodzie", 10), UPGRADE("Upgrade bazy danych PC-CENNIKI", 11), 
		PCMDB_OBSLUGA_ZMIAN("Obsługa zmian w bazie danych Konsoli Kupca", 8),
		PCM7DB_OBSLUGA_ZMIAN("Obsługa zmian w bazie danych PC Market", 25),
		OBSŁUGA_NIEPRZYDZIELONYCH_TOWARÓW("Obsługa nieprzydzielonych towarów",7),
		LIKWIDACJA_PRZYDZIALU_STAN_NIEZEROWY("Likwidacja przydziału do sklepów towarów ze stanem niezerowym",23),
		AKTUALIZACJA_DANYCH_RAPORTOWYCH_CENY_STANY("Aktualizacja danych o cenach i stanach", 24),
		ZMIANA_STAWEK_VAT("Obsługa planowanych zmian stawek VAT", 26);

		private final String name;
		private final Short value;

		private TPCCennikiTask(final String n, final int v) {
			name = n;
			value = new Short((short) v);
		}

		@Override
		public String toString() {
			return name;
		}

		public Short getValue() {
			return value;
		}

		/**
		 * UPGRADE is the only type left out, so this class never schedules it.
		 */
		public static TPCCennikiTask[] scheduledTasks = { OBSLUGA_CENNIKOW_CZASOWYCH,
				ZATWIERDZANIE_CENNIKA_PODST, AKTUALIZACJA_DANYCH_RAPORTOWYCH, AKTUALIZACJA_DANYCH_RAPORTOWYCH_CENY_STANY,
				PCMDB_OBSLUGA_ZMIAN, PCM7DB_OBSLUGA_ZMIAN, OBSŁUGA_NIEPRZYDZIELONYCH_TOWARÓW, LIKWIDACJA_PRZYDZIALU_STAN_NIEZEROWY, ZMIANA_STAWEK_VAT };
	}

	@Override
	protected Collection<TEntity.IEnumType> systemScheduledTasks(final String connectionName) {
		// A new list is built on every call and connectionName is ignored, so callers can modify
		// the result without affecting scheduledTasks.
		final List<TEntity.IEnumType> tasks = new ArrayList<TEntity.IEnumType>();

		for (final TPCCennikiTask t : TPCCennikiTask.scheduledTasks) {
			tasks.add(t);
		}
		return tasks;
	}

	@Override
	protected void scheduleOtherJobsForConnection(final String connectionName) {

	}

	@Override
	protected Short getAppType() {
		return ApplicationId.PCCenniki.getValue();
	}

	@Override
	protected String getAppName() {
		return "PCCenniki Agent";
	}

	@Override
	protected Class<? extends Job> getSystemJobClass() {
		// The returned job class turns each scheduled system task into the concrete thread for its
		// type.
		return TPCCennikiSystemJob.class;
	}

}
