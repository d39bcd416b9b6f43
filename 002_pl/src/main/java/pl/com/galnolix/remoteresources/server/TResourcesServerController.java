/*
 * Keeps the list of server-side resources and the closing actions for one resource server, and
 * starts that server on its own thread as soon as it is built. Lookup, add and remove hold the
 * object's lock. close runs and clears the closing actions, marks the server as ended, waits for
 * the server thread and then empties the list. The bulk test, init and close methods walk the list
 * in insertion order.
 */
package pl.com.galnolix.remoteresources.server;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

class TResourcesServerController implements IResourcesServerController {

  /**
   * czy server zakonczyl juz dzialanie
   */
  private boolean needClose = false;

  ArrayList<IActionOnClosing> actionList = new ArrayList<IActionOnClosing>();

  private ArrayList<IResourceServerSide> zasobyList = new ArrayList<IResourceServerSide>();

  private IEventJournal locEventJournal;

  private int locPort;

  private Thread serverThread = null;

  TResourcesServerController(ServerCtrlParams params)throws Exception{
    locEventJournal = params.eventJournal;
    locPort = params.port;

    TRunServer server = null;
    // The TLS server is built only when all four certificate strings are non-empty; the plain
    // branch also receives the journal and the compression flag.
    if(!params.jksServerCert.isEmpty() && !params.serverPass.isEmpty() && !params.trustedCertRepo.isEmpty() && !params.certRepoPass.isEmpty()){
      server = new TRunServer(params.jksServerCert, params.serverPass,
                              params.trustedCertRepo, params.certRepoPass,
                              params.endCertName,
                              this, locPort, params.version,
                              params.udrIdentifierConverter,
                              params.maxIloscPolaczen,
                              params.serverRestart, params.maxCount,
                              params.useJson, params.testFormat,
                              params.debugFile);
    }else{
      server = new TRunServer(this, params.eventJournal, locPort, params.version,
                              params.udrIdentifierConverter, params.compressed,
                              params.maxIloscPolaczen,
                              params.serverRestart, params.maxCount,
                              params.useJson, params.testFormat,
                              params.debugFile);
    }
    // This runs before start, so the reporter exists before the server thread runs.
    if(params.memoryReport)
      server.initializeMemoryReporter();
    serverThread = new Thread(server, "Wątek serwera zasobów");
    serverThread.start();
  }

  public void close() {
    // The closing actions and the end flag are set before join, so the wait begins after shutdown
    // is signalled; the list is cleared only after the thread finishes.
    serverEnds();
    try {
      serverThread.join();
    } catch (InterruptedException ex) {
      locEventJournal.logEvent(Level.SEVERE,
                               "[TResourcesServerController:close] Błąd podczas zamykania wątku serwera", ex);
    }
    synchronized (this) { getResourcesServerSideList().clear(); }
  }

  synchronized void serverEnds(){
    // Actions run in the order they were added and are then cleared, so a second call runs none.
    for(int loop=0;loop<actionList.size();loop++)
      actionList.get(loop).close();
    actionList.clear();
    needClose = true;
  }

  synchronized boolean isServerEnds(){
    return needClose;
  }

  public IEventJournal getLog() {
    return locEventJournal;
  }

  public void addActionOnClosing(IActionOnClosing action) {
    actionList.add(action);
  }

  public synchronized IResourceServerSide findResource(String resourceName, String resourceType)
    throws EResourceServerSideException{

    // Names and types match case-insensitively, and the first match in insertion order wins and is
    // returned through duplicate().
    for(int loop=0;loop<getResourcesServerSideList().size();loop++){
      IResourceServerSide res = getResourcesServerSideList().get(loop);
      if( res.getResourceName().equalsIgnoreCase(resourceName) &&
          res.getResourceType().equalsIgnoreCase(resourceType))
        return res.duplicate();
    }
    throw new EResourceServerSideException(EResourceServerSideException.
                                       ResourceServerSideExceptionType.
                                       RESOURCE_NOT_FIND,
                                       resourceName,
                                       resourceType);
  }

  /**
   * The synchronization only covers returning the reference. Callers that use the list hold the
   * same lock.
   */
  private synchronized ArrayList<IResourceServerSide> getResourcesServerSideList(){
    return zasobyList;
  }

  public synchronized void addResourceServerSide(IResourceServerSide res) {
    getResourcesServerSideList().add(res);
  }

  public synchronized void removeResourceServerSide(IResourceServerSide res)
    throws EResourceServerSideException{
    // ArrayList.remove drops the first equal entry; an absent resource leaves the list unchanged
    // and no exception is thrown.
    getResourcesServerSideList().remove(res);
  }

  public void testResources() throws Exception {
    // The first resource whose test throws stops the loop, so later ones are not tested.
    for(IResourceServerSide res: zasobyList)
      res.test();
  }

  public void initStaticResources() throws Exception {
    for(IResourceServerSide res: zasobyList)
      res.initStatic();
  }

  public void closeStaticResources() {
    for(IResourceServerSide res: zasobyList)
      res.closeStatic();
  }

}
