/*
 * Scheduled job that moves time-bound price lists between statuses according to their scheduled
 * price entries (THarmWpis). processJob first scans approved (ZATWIERDZONY) lists and activates
 * each one that has an active entry already in progress or finished whose valid-from time is
 * before the server time. It then scans AKTYWNY lists and either finishes them when every entry is
 * ZAKONCZONA, or sends them back to ZATWIERDZONY when planned and finished entries are mixed.
 * After activation or finishing, the TTowar cache is reloaded for the goods of that list. Any
 * exception in either pass ends the job with FAILURE, and an exception in the first pass skips the
 * second.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikczas.data.TCennikTools;
import eu.galnolix.pccenniki.cennikczas.data.THarmWpis;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.util.List;

/**
 * Zadanie agenta obsługuje cenniki czasowe.
 * 
 * 1) Cennik zostaje zakończony, gdy wszystkie
 * wpisy ceny harmonogramowej do cennika mają status: zakończona.
 * 2) Aktywacja cennika. Cennik zostaje aktywowany,
 * gdy przynajmniej jeden aktywny wpis ceny harmonogramowej
 * z cennika ma status trwająca lub zakończona, a jego data
 * "ważny od" jest wcześniejsza niż czas serwera.
 * 
 */
public class TObslugaCennikowCzasowych extends TSystemJobThread {

	public TObslugaCennikowCzasowych(final TJPADatabase db, final TTask task) {
		super(db, task);
	}

	@Override
	public JobStatus processJob() {
		try {
			// Activation runs first, so a list that the second pass sends back to ZATWIERDZONY is
			// only reconsidered for activation on the next run.
			processActivation();
			processDeactivationOrReturnToSubmit();
			return JobStatus.SUCCESS;
		} catch (final Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			return JobStatus.FAILURE;
		}
	}

	private void processActivation() throws Exception {
		final List<TCennik> cenniki = getCenniki(TJPQLFilterFactory.equal(TCennik.class,
				"status", TCennik.TStatus.ZATWIERDZONY.getValue()));
		if (TObjectUtil.nullOrEmpty(cenniki)) {
			return;
		}
		for (final TCennik cennik : cenniki) {
			throwExceptionIfInterrupted();
			final Long cennikId = cennik.getCennikId();

			// Activation looks only at entries flagged aktywny = TAK, whereas getHarmWpisy, used
			// by the second pass, takes every entry of the list.
			final List<THarmWpis> harms = getJpaDatabase().getEntityList(THarmWpis.class,
					TJPQLFilterFactory.and(new IJPQLFilter[] {
							TJPQLFilterFactory.equal(THarmWpis.class,
									"cennikHarm.cennikId", cennikId),
							TJPQLFilterFactory.equal(THarmWpis.class,
									"aktywny", TEntity.TBoolean.TAK.getValue()) }),
					null);

			// A price list without active entries is logged and skipped, so the ones after it
			// are still processed.
			if (TObjectUtil.nullOrEmpty(harms)) {
				log("Cennik " + cennik.getNumer() + ": nie znaleziono wpisów hzc");
				continue;
			}

			// An exception thrown by activate propagates out of this loop, so the remaining
			// approved lists wait for the next run.
			if (existsHarmToActivate(harms)) {
				activate(cennik);
			}
		}
	}

	private void processDeactivationOrReturnToSubmit() throws Exception {
		final List<TCennik> cenniki = getAktywne();
		if (TObjectUtil.nullOrEmpty(cenniki)) {
			return;
		}
		for (final TCennik cennik : cenniki) {
			throwExceptionIfInterrupted();
			final List<THarmWpis> harms = getHarmWpisy(cennik);

			// Unlike the activation pass, a list without entries throws here, which ends the whole
			// pass and the job with FAILURE. It also guarantees that the checks below never see an
			// empty list, for which existsHarmToDeactivate would return true.
			handleNullOrEmptyHarmsIfNecessary(cennik, harms);

			// Deactivation takes precedence: entry statuses [ZAKONCZONA, ZAKONCZONA] finish the
			// list, [ZAKONCZONA, PLANOWANA] send it back to ZATWIERDZONY, and [TRWAJACA,
			// PLANOWANA] leave it unchanged.
			if (existsHarmToDeactivate(harms)) {
				deactivate(cennik);
			} else if (existsHarmToReturnToSubmit(harms)) {
				returnToSubmit(cennik);
			}
		}
	}

	/**
	 * Saves the status straight through the database without an explicit session, and no cache
	 * reload follows, unlike activate and deactivate.
	 */
	private void returnToSubmit(final TCennik cennik) throws Exception {
		cennik.setStatusAsEnum(TCennik.TStatus.ZATWIERDZONY);
		getJpaDatabase().updateEntity(cennik);
	}

	/**
	 * True only when at least one entry is PLANOWANA and at least one is ZAKONCZONA; entries with
	 * any other status do not affect the result.
	 */
	private boolean existsHarmToReturnToSubmit(final List<THarmWpis> harms) {
		boolean existsZakonczony = false;
		boolean existsPlanowana = false;
		for (final THarmWpis harm : harms) {
			existsPlanowana |= (harm.getUwzglednionyAsEnum() == THarmWpis.TUwzgledniony.PLANOWANA);
			existsZakonczony |= (harm.getUwzglednionyAsEnum() == THarmWpis.TUwzgledniony.ZAKONCZONA);
		}
		return existsPlanowana && existsZakonczony;
	}

	protected List<THarmWpis> getHarmWpisy(final TCennik cennik) {
		return getJpaDatabase().getEntityList(
				THarmWpis.class,
				TJPQLFilterFactory.equal(THarmWpis.class,
						"cennikHarm.cennikId", cennik.getCennikId()), null);
	}

	protected List<TCennik> getAktywne() {
		return getCenniki(TJPQLFilterFactory.equal(TCennik.class, "status",
				TCennik.TStatus.AKTYWNY.getValue()));
	}

	private void handleNullOrEmptyHarmsIfNecessary(final TCennik cennik, final List<THarmWpis> harms)
			throws Exception {
		if (TObjectUtil.nullOrEmpty(harms)) {
			final String message = "Cennik " + cennik.getNumer()
					+ ": nie znaleziono wpisów hzc";
			log(message);
			throw new Exception(message);
		}
	}

	private void activate(final TCennik cennik) throws Exception {
		try {
			// Activation is delegated to TCennikTools with the id of the user who approved the
			// list. TTowar cache entries are then reloaded only for goods with an active
			// assignment to it (Aktywny=1). Any failure is logged with the list number and
			// rethrown wrapped in a new Exception.
			TCennikTools.activateCennik(getJpaDatabase(), cennik, cennik.getZatwierdzil()
					.getUzId());
			log("Cennik " + cennik.getNumer() + "został aktywowany");

			final String sql = "select TowId from CennikTowar ct where ct.CennikId = ?1 and ct.Aktywny=1 ";

			final List<Object> towIds = getJpaDatabase().getSQLResultList(sql,
					new Object[] { cennik.getCennikId() });

			TPcmDbCacheUtil.reloadCache(getJpaDatabase(), TTowar.class, towIds);

		} catch (final Exception e) {
			log("CennikId = " + cennik.getNumer() + ": " + e.getMessage());
			TApplication.putOnLogIfLoggingMode(e);
			throw new Exception(e);
		}
	}

	private void deactivate(final TCennik cennik) throws Exception {
		// The status and the withdrawal reason are set on the entity before the session opens; the
		// reason text depends on whether the list type is PROMOCJA.
		cennik.setStatusAsEnum(TCennik.TStatus.ZAKONCZONY);
		if (cennik.getTypAsEnum().equals(TCennik.TTyp.PROMOCJA)) {
			cennik.setPowodWycofany("Promocja zakończona");
		} else {
			cennik.setPowodWycofany("Ceny zostały uwzględnione");
		}
		// The status update, the refresh of the base price list and the optional pull-back of
		// goods assigned under this list share one transaction, so a failure in any of them rolls
		// back all three before the wrapped exception is rethrown. The session is closed in every
		// case.
		final TJPASession se = getJpaDatabase().createJPASession();
		try {
			se.startTransaction();
			try {

				se.updateEntity(cennik);

				TCennikTools.aktualizujCennikPodstawowy(se, cennik);
				final TPCMKonfigParam param = new TPCMKonfigParam(db);

				// Goods are pulled back only on the central database and only when the
				// cennikBlokadaICennikCzasowy parameter equals 1; the mode passed on comes from
				// pcmparReplTowStatusZam.
				if (db.isCentrala() && TParamUtil.readValueAsInt(db, TParamUtil.TParamEnum.cennikBlokadaICennikCzasowy) == 1) {
					int mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);
					TCennikTools.sciagnijTowaryPrzydzieloneWRamachCennika(se, cennik, mode);
				}
				se.commit();
			} catch (final Exception e) {
				se.rollback();
				log("Cennik = " + cennik.getNumer() + ": " + e.getMessage());
				TApplication.putOnLogIfLoggingMode(e);
				throw new Exception(e);
			}
		} finally {
			se.close();
		}
		    // Reached only after a successful commit. The cache reload covers every good linked to
		    // the list, with no Aktywny filter, unlike activate.
		    log("Cennik = " + cennik.getNumer() + ": został wycofany");
			List<Object> towIds = getJpaDatabase()
					.getNativeQueryResultList(
							"SELECT distinct towId FROM CennikTowar ct WHERE ct.cennikId = ?1",
							new Object[] { cennik.getCennikId() });

			TPcmDbCacheUtil.reloadCache(getJpaDatabase(), TTowar.class, towIds);
	}

	/**
	 * Returns true for an empty list, so callers must rule that case out first.
	 */
	private boolean existsHarmToDeactivate(final List<THarmWpis> harms) {
		// wszystkie harmonogramowe wpisy cenowe z cennika musza miec
		// status 'zakonczona'
		for (final THarmWpis harm : harms) {
			if (harm.getUwzglednionyAsEnum() != THarmWpis.TUwzgledniony.ZAKONCZONA) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first matching entry; for example, one TRWAJACA entry valid from yesterday
	 * makes the list activatable even if all the other entries are PLANOWANA.
	 */
	private boolean existsHarmToActivate(final List<THarmWpis> harms) {
		for (final THarmWpis harm : harms) {
			// status trwająca lub zakończona, sprawdzamy
			// tylko datę 'ważny od'
			if (((harm.getUwzglednionyAsEnum() == THarmWpis.TUwzgledniony.ZAKONCZONA) || (harm
					.getUwzglednionyAsEnum() == THarmWpis.TUwzgledniony.TRWAJACA))
					&& harm.getWaznyOd().before(getJpaDatabase().getServerTime())) {

				return true;
			}
		}
		return false;
	}

	private List<TCennik> getCenniki(final IJPQLFilter filter) {
		return getJpaDatabase().getEntityList(TCennik.class, filter, null);
	}
}
