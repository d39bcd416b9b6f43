/*
 * Static factory for TPosVimanaEngine, whose constructor at once starts its connection thread.
 */
package pl.com.galnolix.posvimana;

import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryPosVimana {
    
    public static TPosVimanaEngine createPosVimana(IEventJournal log, IPOSVimanaApplication iPOSVimanaApplication, String cfgHost, int cfgPortRead, int cfgPortWrite, int heartbeatTimeout){
        return new TPosVimanaEngine(log, iPOSVimanaApplication, cfgHost, cfgPortRead, cfgPortWrite, heartbeatTimeout);
    }
}
