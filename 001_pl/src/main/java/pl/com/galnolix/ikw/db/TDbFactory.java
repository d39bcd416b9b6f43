/*
 * Creates the PCM database controller behind IPcmController, so callers never name the
 * package-private CtrlPcm.
 */
package pl.com.galnolix.ikw.db;

import pl.com.galnolix.eventlog.IEventJournal;

public class TDbFactory{

  // --------------------------------------------------------------------------------------------
  // Public Creation Methods
  // --------------------------------------------------------------------------------------------
  public static IPcmController createPcmDatabase(String drivers, String connectString, String userName, String serialNo, int maxCursors, IEventJournal logger) {

    // Returned unconnected; call connect() before use.
    return new CtrlPcm(drivers, connectString, userName, serialNo, maxCursors, logger);
  }
}
