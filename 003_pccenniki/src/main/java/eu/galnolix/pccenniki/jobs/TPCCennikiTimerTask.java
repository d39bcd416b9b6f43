/*
 * Timer task that passes its period and runnable unchanged to the base class and offers a static
 * check for shop mismatches.
 */
package eu.galnolix.pccenniki.jobs;

import eu.galnolix.jobscheduler.TAbstractTimerTask;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.ui.TApplication;

public class TPCCennikiTimerTask extends TAbstractTimerTask{

	public TPCCennikiTimerTask(final long period, final Runnable runnable) {
		super(period, runnable);
	}
	
	/**
	 * Returns true only when the TSklep mismatch query, run for the given user id, yields exactly
	 * 1.
	 */
	public static boolean lookForNiezgodnoscNaSklepach(final Long uzId) {
		final Integer isNiezgodnosc = (Integer) TApplication.getApp().getDb().getNativeQuerySingleResult(TSklep.SQL_NIEZGODNOSC_NA_SKLEPACH_UPR, new Object[]{ uzId });
		if(isNiezgodnosc == 1){
			return true;
		}else{
			return false;
		}
	}

}
