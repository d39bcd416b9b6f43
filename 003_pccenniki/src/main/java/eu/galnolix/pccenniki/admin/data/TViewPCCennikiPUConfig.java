/*
 * Configuration view that passes the servlet's validator and TPCCenniki's entity jar list to its
 * base and is shown from the home page. Its job scheduler is a TPCCennikiJobScheduler built on the
 * servlet's connections manager.
 */
package eu.galnolix.pccenniki.admin.data;

import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.pccenniki.jobs.TPCCennikiJobScheduler;
import eu.galnolix.pccenniki.ui.TPCCenniki;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.TViewPUConfig;

public class TViewPCCennikiPUConfig extends TViewPUConfig {

    private static final long serialVersionUID = 1L;

    public TViewPCCennikiPUConfig() {
        super(TServletGlobals.getValidator(), TPCCenniki.jarsWithEntities);
        setShowFromHomePage(true);
    }

    @Override
    protected JobScheduler createJobScheduler() {
        return new TPCCennikiJobScheduler(TServletGlobals.getConnectionsManager());
    }

}
