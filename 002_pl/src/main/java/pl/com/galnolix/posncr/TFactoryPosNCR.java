/*
 * Static factory that builds a TPosNCREngine, passing its eight arguments unchanged to the
 * engine's constructor.
 */
package pl.com.galnolix.posncr;

import pl.com.galnolix.eventlog.IEventJournal;

public final class TFactoryPosNCR {
    public static TPosNCREngine createPosNCR(final IEventJournal log, final IPOSNCRApplication posApplication, final String host, final int port, final String directory, final int httpPort, final String uiLanguage, final boolean scanMode) {
        return new TPosNCREngine(log, posApplication, host, port, directory, httpPort, uiLanguage, scanMode);
    }
}
