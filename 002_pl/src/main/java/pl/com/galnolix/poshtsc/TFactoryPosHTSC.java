/*
 * Creates a TPosHTSCEngine by passing the journal, application, port and trace flag straight to
 * its constructor.
 */
package pl.com.galnolix.poshtsc;

import pl.com.galnolix.eventlog.IEventJournal;

public class TFactoryPosHTSC {

  public static TPosHTSCEngine createPosHTSC(IEventJournal journal, IPOSHTSCApplication application, int port, boolean traceActive) {
    return new TPosHTSCEngine(journal, application, port, traceActive);
  }
}
