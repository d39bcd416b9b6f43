/*
 * Runs single pcmrepl remote commands as Runnable jobs, so a caller can execute them on another
 * thread and read the outcome afterwards. Each job puts its parameters under "Params" in a command
 * struct built for its command type and sends it through the remote resource. It then checks the
 * reply status and stores either the result or an EStoreServerDsException in package-visible
 * fields instead of throwing. An optional BlockingProgressListener, assigned to its field before
 * run, gets 50 percent before sending and 100 percent on success. It is always released in a
 * finally block, so the caller can wait on it and then read the result fields.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Wrapper dla metod zdalnych pcmrepl. Umozliwia swobodne przekazywanie
 * wykonania metod do osobnego watku
 *
 */
class TPcmReplClientLib {

  //Wystawienie zdarzenia w logu		
  private static void logevent(IEventJournal log, Level level, String message, Exception ex) {
    // A null journal is allowed and the event is then dropped, so jobs can be built without a log.
    if (log != null) {
      log.logEvent(level, message, ex);
    }
  }

  //**********************************************
  //Klasy wykonania sekwencji poleceń do serwera *
  //**********************************************
  //Wysłanie danych do serwera z pobraniem wyniku wysłanej operacji
  static class RunDbxSendAndReceiveStruct implements Runnable {

    private IRemoteResource locRemRes;
    private IEventJournal locLog;
    private TPcmReplCommWorker.SCSPcmReplCommandType locCmdType;
    private UdrStruct toSend = null;
    /**
     * Set only when the reply status is OK, and read by the caller after run finishes; it stays
     * null on any handled failure.
     */
    UdrStruct received = null;
    /**
     * Non-null exactly when run ended with a handled error: configuration, client and UDR errors
     * are wrapped with the same message, while an EStoreServerDsException raised during run is
     * stored unchanged.
     */
    EStoreServerDsException retErr = null;
    /**
     * Optional and null by default; it must be assigned before run starts to receive progress and
     * the release signal.
     */
    BlockingProgressListener listener = null;

    public RunDbxSendAndReceiveStruct(IRemoteResource locRemRes, IEventJournal locLog, TPcmReplCommWorker.SCSPcmReplCommandType cmdType, UdrStruct toSend) {
      this.locRemRes = locRemRes;
      this.locLog = locLog;
      this.toSend = toSend;
      this.locCmdType = cmdType;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct cmdStruct = TPcmReplCommWorker.createUdr(locCmdType);
        // A null payload is replaced by an empty struct, so the command always carries a "Params"
        // field.
        if (toSend == null) {
          toSend = new TBasicUdrStruct();
        }
        cmdStruct.addStructValue("Params", toSend);
        if (listener != null) {
          listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
        }
        //Wykonaj poleceniej
        UdrStruct resStruct = locRemRes.sendStructAndReceiveStruct(cmdStruct);
        // A failed status is handed to generateException, and any EStoreServerDsException it
        // raises ends up in retErr through the catch below.
        if (!TPcmReplCommWorker.isResultOK(resStruct)) {
          TStoreChainCommWorker.generateException(resStruct);
        } else {
          // Here "Return" is read without a hasField check, whereas RunDbxReadStruct checks for it
          // first.
          received = resStruct.getFieldStructValue("Return");
          if (listener != null) {
            listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
          }
        }
      } catch (EStoreServerConfigException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (EClientException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (EStoreServerDsException ex) {
        // Already of the type callers expect, so it is kept as is and not logged again.
        retErr = ex;
      } finally {
        // Release runs on success and after every caught error, so a thread blocked on the
        // listener is woken either way; after a failure, progress stays at 50.
        if (listener != null) {
          listener.release();
        }
      }
    }
  }

  //Pobranie rekordu z serwera
  static class RunDbxReadStruct implements Runnable {

    private IRemoteResource locRemRes;
    private IEventJournal locLog;
    private TPcmReplCommWorker.SCSPcmReplCommandType locCmdType;
    private UdrStruct locParams = null;
    /**
     * Stays null both after an error and when an OK reply has no "Return" field, so callers must
     * check retErr to tell these cases apart.
     */
    UdrStruct retStruct = null;
    EStoreServerDsException retErr = null;
    BlockingProgressListener listener = null;

    public RunDbxReadStruct(IRemoteResource locRemRes, IEventJournal locLog, TPcmReplCommWorker.SCSPcmReplCommandType cmdType, UdrStruct locParams) {
      this.locRemRes = locRemRes;
      this.locLog = locLog;
      locCmdType = cmdType;
      this.locParams = locParams;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct cmdStruct = TPcmReplCommWorker.createUdr(locCmdType);
        // Same empty-parameter default as the send job, keeping "Params" present in the command.
        if (locParams == null) {
          locParams = new TBasicUdrStruct();
        }
        cmdStruct.addStructValue("Params", locParams);
        if (listener != null) {
          listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
        }
        //Wykonaj poleceniej
        UdrStruct resStruct = locRemRes.sendStructAndReceiveStruct(cmdStruct);
        if (!TPcmReplCommWorker.isResultOK(resStruct)) {
          TStoreChainCommWorker.generateException(resStruct);
        } else {
          // A missing "Return" counts as a successful empty result, not as an error.
          if (resStruct.hasField("Return")) {
            retStruct = resStruct.getFieldStructValue("Return");
          }
          if (listener != null) {
            listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
          }
        }
      } catch (EStoreServerConfigException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (EClientException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (EStoreServerDsException ex) {
        retErr = ex;
      } finally {
        if (listener != null) {
          listener.release();
        }
      }
    }
  }

  //Pobranie iteratora struktur z serwera
  static class RunDbxReadIterator implements Runnable {

    private IRemoteResource locRemRes;
    private IEventJournal locLog;
    private TPcmReplCommWorker.SCSPcmReplCommandType locCmdType;
    private UdrStruct locParams = null;
    /**
     * Filled only when the server answers with a data stream rather than a single struct.
     */
    UdrClosableIterator retIter = null;
    EStoreServerDsException retErr = null;
    BlockingProgressListener listener = null;

    public RunDbxReadIterator(IRemoteResource locRemRes, IEventJournal locLog, TPcmReplCommWorker.SCSPcmReplCommandType cmdType, UdrStruct locParams) {
      this.locRemRes = locRemRes;
      this.locLog = locLog;
      locCmdType = cmdType;
      this.locParams = locParams;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct cmdStruct = TPcmReplCommWorker.createUdr(locCmdType);
        if (locParams == null) {
          locParams = new TBasicUdrStruct();
        }
        cmdStruct.addStructValue("Params", locParams);
        if (listener != null) {
          listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
        }
        //Wykonaj poleceniej
        IReceiveData resStruct = locRemRes.sendStructAndReceiveData(cmdStruct);
        // A single-struct reply is read only as a status: a failure becomes an exception, but an
        // OK status leaves both retIter and retErr null, so the caller sees neither rows nor an
        // error.
        if (resStruct.getDataType() == IReceiveData.ReceiveDataType.UdrStruct) {
          if (!TPcmReplCommWorker.isResultOK(resStruct.getReceiveDataAsStruct())) {
            TStoreChainCommWorker.generateException(resStruct.getReceiveDataAsStruct());
          }
        } else {
          // Progress reaches 100 only on this path; an OK status struct leaves it at 50 before
          // release.
          retIter = resStruct.getReceiveDataAsIterator();
          if (listener != null) {
            listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
          }
        }
      } catch (EStoreServerConfigException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (EClientException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (EStoreServerDsException ex) {
        retErr = ex;
      } finally {
        if (listener != null) {
          listener.release();
        }
      }
    }
  }

}
