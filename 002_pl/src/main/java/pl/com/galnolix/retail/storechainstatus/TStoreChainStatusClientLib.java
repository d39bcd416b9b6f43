/*
 * Runs one request to the store-chain status server per worker object and keeps the outcome in
 * fields instead of returning or throwing it. A caller builds RunDbxReadStruct or
 * RunDbxReadIterator with a connection, journal, command type and parameters, may set listener,
 * and calls run(). It then checks retErr before it reads retStruct or retIter. Both workers put
 * the parameters under "Params" in a request from TStoreChainStatusWorker.createUdr and send it
 * through sendStructAndReceiveData.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.ProgressListener.ProgressValueType;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker.SCSStatusCommandType;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class TStoreChainStatusClientLib {
  
  /**
   * Lets the workers run with a null journal, in which case nothing is logged.
   */
  private static void logevent(IEventJournal aLog, Level aLevel, String aText, Exception aE) {
    if (aLog != null)
      aLog.logEvent(aLevel, aText, aE);
  }
  
  /**
   * Worker for commands the server answers with a single struct.
   */
  static class RunDbxReadStruct implements Runnable {
    private pl.com.galnolix.remoteresources.client.IRemoteResource locRemRes = null;
    private IEventJournal locLog = null;
    private SCSStatusCommandType locCmdType = null;
    private UdrStruct locParams = null;
    
    /**
     * Set only for a struct reply. It stays null for any other reply type even when retErr is
     * null, so callers check both.
     */
    UdrStruct retStruct = null;
    /**
     * Holds the exception raised in run(), wrapped with its cause, because run() itself cannot
     * throw checked exceptions.
     */
    EStoreServerDsException retErr = null;
    
    /**
     * Set this before run() to get progress: the listener gets 50 percent before the request is
     * sent, and release() is called on every exit path.
     */
    BlockingProgressListener listener = null;
    
    public RunDbxReadStruct(
      pl.com.galnolix.remoteresources.client.IRemoteResource aConn,
      IEventJournal aLog,
      SCSStatusCommandType aCmdType,
      UdrStruct aPar) {
      locRemRes = aConn;
      locLog = aLog;
      locCmdType = aCmdType;
      locParams = aPar;
    }
    
    @Override
    public void run() {
      try {
        TBasicUdrStruct struserin = TStoreChainStatusWorker.createUdr(locCmdType);
        // A null parameter struct is replaced by an empty one, so the request always carries a
        // Params field.
        if (locParams == null) {
          locParams = new TBasicUdrStruct();
        }
        struserin.addStructValue("Params", locParams);
        if (listener != null)
          listener.setOperationProgress(ProgressValueType.PERCENT, 50);
        
        IReceiveData serverout = locRemRes.sendStructAndReceiveData(struserin);
        if (serverout.getDataType() == IReceiveData.ReceiveDataType.UdrStruct) {
          // A reply that isResultOK rejects goes to generateException; whatever that throws is
          // caught below and stored in retErr.
          if (!TStoreChainStatusWorker.isResultOK(serverout.getReceiveDataAsStruct()))
            TStoreChainStatusWorker.generateException(serverout.getReceiveDataAsStruct());
          this.retStruct = serverout.getReceiveDataAsStruct();
        }
      } catch (Exception e) {
        // Catches Exception, so even an EStoreServerDsException is wrapped again rather than
        // passed through as it is.
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
      } finally {
        if (listener != null) {
          listener.release();
        }
      }
    }
  }
  
  /**
   * Worker for commands the server answers with row data, read through a UdrClosableIterator.
   */
  static class RunDbxReadIterator implements Runnable {
    private pl.com.galnolix.remoteresources.client.IRemoteResource locRemRes = null;
    private IEventJournal locLog = null;
    private SCSStatusCommandType locCmdType = null;
    private UdrStruct locParams = null;
    
    /**
     * Set only when the reply is not a struct; closing it is left to whoever receives it.
     */
    UdrClosableIterator retIter = null;
    EStoreServerDsException retErr = null;
    
    BlockingProgressListener listener = null;
    
    public RunDbxReadIterator(
      pl.com.galnolix.remoteresources.client.IRemoteResource aConn,
      IEventJournal aLog,
      SCSStatusCommandType aCmdType,
      UdrStruct aPar) {
      locRemRes = aConn;
      locLog = aLog;
      locCmdType = aCmdType;
      locParams = aPar;
    }
    
    @Override
    public void run() {
      try {
        TBasicUdrStruct struserin = TStoreChainStatusWorker.createUdr(locCmdType);
        if (locParams == null) {
          locParams = new TBasicUdrStruct();
        }
        struserin.addStructValue("Params", locParams);
        if (listener != null)
          listener.setOperationProgress(ProgressValueType.PERCENT, 50);
        
        IReceiveData serverout = locRemRes.sendStructAndReceiveData(struserin);
        
        // A struct reply carries no rows here. It is only checked for an error result, and retIter
        // stays null.
        if (serverout.getDataType() == IReceiveData.ReceiveDataType.UdrStruct) {
          if (!TStoreChainStatusWorker.isResultOK(serverout.getReceiveDataAsStruct()))
            TStoreChainStatusWorker.generateException(serverout.getReceiveDataAsStruct());
        } else {
          this.retIter = serverout.getReceiveDataAsIterator();
          if (listener != null)
            listener.setOperationProgress(ProgressValueType.PERCENT, 100);
        }
      } catch (EStoreServerConfigException | EClientException | InvalidObjectException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
      } catch (EStoreServerDsException e) {
        // Already the stored type, so it is kept unchanged and not logged.
        retErr = e;
      } finally {
        if (listener != null) {
          listener.release();
        }
      }
    }
  }
}
