/*
 * Builds the CLPS server resource by passing the remote loyalty server, the local CLPS database
 * controller, the journal and all timing, cache, offline-mode and login settings straight to the
 * TCLPSServerResource constructor. The result is returned through the ICLPSServerResource
 * interface.
 */
package pl.com.galnolix.clps.server;

import pl.com.galnolix.clps.db.ICLPSDbController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 *
 * Metoda tworząca komponent zajmujący się obsługą CLPS
 *
 */
public class TCLPSServerFactory {

    /**
     * Arguments are forwarded in the order they are declared, so adding a setting means changing
     * this signature, the constructor call and the constructor together. Any ECLPSServerException
     * from construction reaches the caller.
     */
    public static ICLPSServerResource createCLPSServerResource(
            ICLPSRemoteServer crmRemoteServer, ICLPSDbController clpsDB,
            IEventJournal clpsLog,
            int timeInterval, int maxDaysHistory, 
            boolean useCache, boolean offlineMode, boolean logRequests, boolean checkCards,
            IDateTime offlineModeStartTime, IDateTime offlineModeEndTime,
            IDateTime cacheLastRefresh, IDateTime cacheNextRefresh,
            String partnerId, String locationId, String salesChannelId, String userId, String password, 
            IDateTime versionTime)
            throws ECLPSServerException {

        return new TCLPSServerResource(
                crmRemoteServer, clpsDB, clpsLog, 
                timeInterval, maxDaysHistory, useCache,
                offlineMode, logRequests, checkCards,
                offlineModeStartTime, offlineModeEndTime, 
                cacheLastRefresh, cacheNextRefresh, 
                partnerId, locationId, salesChannelId, userId,password,versionTime);
    }
}
