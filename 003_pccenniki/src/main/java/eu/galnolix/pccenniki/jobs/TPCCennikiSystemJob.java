/*
 * Quartz job for the PCCenniki agent that turns a scheduled task record into the thread that does
 * its work. createTaskJob decodes the task's type code into a TPCCennikiTask and picks the
 * matching job class. The two report-refresh tasks get a central or PCM7 variant depending on the
 * database. @DisallowConcurrentExecution keeps Quartz from running two instances of the same job
 * definition at once.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.SystemJob;
import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepow;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepowCenyStany;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepowCenyStany_PCM7;
import eu.galnolix.jobscheduler.jobs.TAktualizacjaDanychTowZeSklepowPCM7;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.jobs.TPCCennikiJobScheduler.TPCCennikiTask;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.servlet.ApplicationId;

import org.quartz.DisallowConcurrentExecution;

/**
 * 
 * Klasa startujaca w autonomicznym wątku proces realizacji zadania w ramach
 * systemu harmonogramu zadan.
 * 
 * 
 */
@DisallowConcurrentExecution
public class TPCCennikiSystemJob extends SystemJob {

	@Override
	protected Short getAppType() {
		return ApplicationId.PCCenniki.getValue();
	}

	@Override
	protected TSystemJobThread createTaskJob(final TJPADatabase db, final TTask task) {
		final TPCCennikiTask typ = TEntity.getEnumValue(TPCCennikiTask.values(), task.getTyp());

		switch (typ) {
		case OBSLUGA_CENNIKOW_CZASOWYCH:
			return new TObslugaCennikowCzasowych(db, task);

		case ZATWIERDZANIE_CENNIKA_PODST:
			return new TCennikPodstZatwierdzenie(db, task);

		case AKTUALIZACJA_DANYCH_RAPORTOWYCH:
			if (db.isCentrala()) {
				return new TAktualizacjaDanychTowZeSklepow(db, task);
			}
			return new TAktualizacjaDanychTowZeSklepowPCM7(db, task);

		// Both change-handling task types use the same handler class, which itself chooses central
		// or PCM7 SQL.
		case PCMDB_OBSLUGA_ZMIAN:
			return new TPCCennikiDbChangeHandler(db, task);
		case PCM7DB_OBSLUGA_ZMIAN:
			return new TPCCennikiDbChangeHandler(db, task);
		case OBSŁUGA_NIEPRZYDZIELONYCH_TOWARÓW:
			return new TInsertMissingTowar(db, task);
		case LIKWIDACJA_PRZYDZIALU_STAN_NIEZEROWY:
			return new TLikwidacjaPrzydzialuStanZero(db, task);
		case AKTUALIZACJA_DANYCH_RAPORTOWYCH_CENY_STANY:
			if (db.isCentrala()) {
				return new TAktualizacjaDanychTowZeSklepowCenyStany(db, task);
			}
			return new TAktualizacjaDanychTowZeSklepowCenyStany_PCM7(db, task);
		case ZMIANA_STAWEK_VAT:
			return new TPlanowanaZmianaVat(db, task);
		// UPGRADE has no case and lands here, so null is returned for it.
		default:
			return null;
		}
	}
}
