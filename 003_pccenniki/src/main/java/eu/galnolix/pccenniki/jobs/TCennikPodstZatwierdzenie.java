/*
 * A scheduled job that approves archived price lists whose approval time has passed and whose
 * status still awaits approval. Each price list is handled in its own transaction on one shared
 * session. Goods withdrawal is prepared before publishing and updated afterwards, when a delivery
 * date exists. After the loop, cached goods entities touched by the approved lists are reloaded.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.TSystemJobThread;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchTools_Likwidacja;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TCennikPodstZatwierdzenie extends TSystemJobThread {
	
	public TCennikPodstZatwierdzenie(TJPADatabase db, TTask task) {
		super(db, task);
	}	
	
	@SuppressWarnings("unchecked")
	@Override
	public JobStatus processJob() throws Exception {
		boolean error = false;
		TPCMKonfigParam param = new TPCMKonfigParam(db);
		int mode;
		// At head office the mode comes from configuration; elsewhere it is 0. It is passed only
		// to the withdrawal preparation.
		if (db.isCentrala()) {
			mode = param.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparReplTowStatusZam);
		}
		else {
			mode = 0;
		}
		Date dt = getJpaDatabase().getServerTime();
		// Uses server time and a strict less-than, so a list dated exactly now waits for the next
		// run.
		IJPQLFilter filter = TJPQLFilterFactory.and(TJPQLFilterFactory.less(TCennikArch.class, "dataZatw", dt),TJPQLFilterFactory.equal(TCennikArch.class, "status", TCennikPodstEnum.TStatus.DO_ZATWIERDZENIA.getValue()));
		List<TCennikArch> cennikiDoZatwierdzenia = getJpaDatabase().getEntityList(TCennikArch.class, filter, null);
		if ((cennikiDoZatwierdzenia != null) && (cennikiDoZatwierdzenia.size() > 0)) {
			Collection<Object> changedTowIds = new ArrayList<Object>();
			TJPASession se = getJpaDatabase().createJPASession();
			try {
					for (TCennikArch cennikToSubmit : cennikiDoZatwierdzenia) {
						// Interruption is checked before a transaction opens, so stopping never
						// leaves one half done.
						this.throwExceptionIfInterrupted();
						se.startTransaction();
						try {
							// A null delivery date skips both withdrawal steps and only publishes
							// the list.
							Object lastDate = se.getNativeQuerySingleResult("SELECT DataDostawy FROM CennikArchParams WHERE cennikArchId = ?1 ", cennikToSubmit.getCennikPodstId());
							if(!TObjectUtil.isNull(lastDate)) {
								// Preparation must run before `confirmAndPublishCennik` and the
								// update after it, both with the same date string, owner and main
								// list id.
								TCennikArchTools_Likwidacja.TowDoLikwidacji_Prepare(se, lastDate.toString(), cennikToSubmit.getWlasciciel().getUzId(), TCennikPodstTools.GLOWNY_CENNIK_ID, cennikToSubmit.getCennikPodstId(), mode);
							}
							TCennikPodstTools.confirmAndPublishCennik(se, cennikToSubmit.getCennikPodstId());
							if(!TObjectUtil.isNull(lastDate)) {
								TCennikArchTools_Likwidacja.TowDoLikwidacji_Update(se, lastDate.toString(), cennikToSubmit.getWlasciciel().getUzId(), TCennikPodstTools.GLOWNY_CENNIK_ID, cennikToSubmit.getCennikPodstId());
							}
							se.commit();
						} catch (Exception e) {
							// Only the current list is rolled back; lists committed in earlier
							// iterations stay committed. The return still closes the session
							// through `finally`.
							se.rollback();
							log("Cennik " + cennikToSubmit.getOpis() + ": " + e.getMessage());
							TApplication.putOnLogIfLoggingMode(e);
							error = true;
							return JobStatus.FAILURE;
						}
						// Runs after the commit and accumulates goods ids across all approved
						// lists for a single cache reload.
						changedTowIds.addAll(TCennikPodstTools.getTowIdsFromCennikArch(se, cennikToSubmit.getCennikPodstId()));
					}
			} finally {
				se.close();
			}
			if (changedTowIds.size() > 0) {
				// Reloads only the goods collected above rather than the whole goods cache.
				TPcmDbCacheUtil.reloadCache(getJpaDatabase(), TTowar.class, changedTowIds);
			}
		}
		return (error) ? JobStatus.FAILURE : JobStatus.SUCCESS;
	}

}
