/*
 * Sends requests to the petrol server, with each request done by a Runnable task that packs its
 * inputs into a UDR command struct, sends it over a TConnection and unpacks the reply into
 * package-visible result fields. Callers fill a task's input fields, or call one of its setters,
 * before run, and read received, mode or retErr after it. run records the checked errors it meets
 * in retErr and logs them through the optional event journal instead of throwing them. Each task
 * nests its inputs under "Params", checks the reply status and, on success, reads a named table or
 * struct from the "Return" struct. Transport failures on the shared connection trigger
 * connection.reconnect, and the static msgError text marks the plain no-connection case in the
 * log.
 */
package pl.com.galnolix.petrol.client;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IChangeFuelPrice;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenserTotalizer;
import pl.com.galnolix.petrol.common.IFuel;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.petrol.common.ITankTotalizer;
import pl.com.galnolix.petrol.common.TChangeFuelPrice;
import pl.com.galnolix.petrol.common.TDispenserSalesQueue;
import pl.com.galnolix.petrol.common.TDispenserTotalizer;
import pl.com.galnolix.petrol.common.TFuel;
import pl.com.galnolix.petrol.common.TPetrolCommonWorker;
import pl.com.galnolix.petrol.common.TPetrolCommonWorker.PSCommandType;
import pl.com.galnolix.petrol.common.TTank;
import pl.com.galnolix.petrol.common.TTankTotalizer;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData.ReceiveDataType;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Groups the tasks as static nested classes. The only static field is msgError, and the two
 * logevent overloads are shared by every task.
 */
class TPetrolClientLib {

  /**
   * No-connection message. Each task's catch block spots this case by comparing the exception
   * message with this text. A literal with the same text elsewhere, as in RunReadFuels and
   * RunProgrammingDispenser, counts as this case only while both texts stay identical, because the
   * comparison is by content.
   */
  static String msgError = "Brak łączności z Petrol Server'em";
  /**
   * Logs with the exception attached. A null journal drops the entry, so every task also runs
   * without a journal.
   */
  private static void logevent(IEventJournal locLog, Level level, String msg, Exception exc) {
    if (locLog != null)
      locLog.logEvent(level, msg, exc);
  }
  /**
   * Same as above without an exception, used for the no-connection case so that an outage is
   * logged as a bare message.
   */
  private static void logevent(IEventJournal locLog, Level level, String msg) {
    if (locLog != null)
      locLog.logEvent(level, msg);
  }

  /**
   * Generic request that sends cmdType with toSend as its parameters and keeps the reply's
   * "Return" struct whole in received, leaving parsing to the caller. It uses
   * sendStructAndReceiveStruct, so there is no reply-type check, unlike the other tasks.
   */
  static class RunSendAndReceiveStruct implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    private PSCommandType cmdType = null;
    /**
     * Whole "Return" struct of a successful reply. It stays null when the status is not OK or when
     * any of the caught errors occurs.
     */
    UdrStruct received = null;
    /**
     * Parameters set by the caller before run. If left null, an empty struct is sent as "Params"
     * instead.
     */
    UdrStruct toSend = null;
    /**
     * Set on every failure path and never cleared by run, so a task object run twice keeps an
     * error from its first run even if the second run succeeds.
     */
    EPetrolUdrServer retErr = null;

    public RunSendAndReceiveStruct(PSCommandType cmdType, TConnection connection, IEventJournal locLog) {
      this.cmdType = cmdType;
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(cmdType);
        // The server command always gets a "Params" entry, even when the caller has nothing to
        // send.
        struct.addStructValue("Params", toSend == null ? new TBasicUdrStruct() : toSend);
        UdrStruct resultStruct = connection.getRemoteConnection().sendStructAndReceiveStruct(struct);
        // The status check here comes from TStoreChainCommWorker, while the other tasks use
        // TPetrolCommonWorker.isResultOK.
        if (TStoreChainCommWorker.isResultOK(resultStruct)) {
          received = resultStruct.getFieldStructValue("Return");
        } else {
          EPetrolUdrServer e = null;
          // getException may give no exception for a failed reply. The fallback below then
          // substitutes msgError, so retErr is never null after a failed status.
          e = TPetrolCommonWorker.getException(resultStruct);
          e = e == null ? new EPetrolUdrServer(msgError) : e;
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
          retErr = e;
        }
      } catch (EPetrolUdrServer ex) {
        retErr = ex;
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        connection.reconnect();
      } catch (EClientException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
        connection.reconnect();
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Reads the tank totalizer rows with the FuelTanksTotalizer command and wraps each row of the
   * "tanksTotalizer" table in a TTankTotalizer.
   */
  static class RunReadTanksTotalizer implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Result array, set only on success. An empty table yields a zero-length array rather than
     * null, so null means the read failed.
     */
    ITankTotalizer[] received = null;
    EPetrolUdrServer retErr = null;

    public RunReadTanksTotalizer(TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.FuelTanksTotalizer);
        struct.addStructValue("Params", new TBasicUdrStruct());
        IReceiveData recData = null;
        // The inner try only covers the send. On an error it sets retErr and reconnects, then
        // carries on with recData still null. The check below then throws the msgError exception,
        // and the outer catch replaces retErr with it. So after a transport failure the caller
        // sees the no-connection exception, and the earlier one survives only in the log.
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        // The outer test catches both bad cases and the inner test picks the message. No reply
        // gives msgError, while a reply of any other type, such as an iterator, gives the internal
        // communication error.
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        // A failed status is handed to generateException. Whatever it throws lands in the catches
        // below, and received stays null.
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          UdrTable tab = recData.getReceiveDataAsStruct().getFieldStructValue("Return").getFieldTableValue("tanksTotalizer");
          // Sizes the array by the table count and fills it index by index, so the rows keep the
          // server's order.
          received = new ITankTotalizer[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = new TTankTotalizer((UdrStruct) tab.getValue(i));
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        // compareTo equal to 0 means the message text matches msgError, and only then is the bare
        // message logged without the exception.
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Reads the tank list with the Tanks command, using the same send, check and parse steps as the
   * totalizer task, and turns each "tanks" row into a TTank.
   */
  static class RunReadTanks implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Null unless the read succeeded. It is a zero-length array when the server lists no tanks.
     */
    ITank[] received = null;
    EPetrolUdrServer retErr = null;

    public RunReadTanks(TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.Tanks);
        struct.addStructValue("Params", new TBasicUdrStruct());
        IReceiveData recData = null;
        try {
          // Shared remote connection. A failure here is recorded, then superseded by the msgError
          // exception from the null check below.
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // Rows come from the "tanks" table inside the "Return" struct of the reply.
          UdrTable tab = recData.getReceiveDataAsStruct().getFieldStructValue("Return").getFieldTableValue("tanks");
          received = new ITank[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = new TTank((UdrStruct) tab.getValue(i));
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        // Lost-connection failures are logged as a bare message, and all others are logged with
        // their exception.
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Reads the fuel list with the Fuels command. Each "fuels" row goes through the
   * TFuel.createFromUdr factory instead of a constructor.
   */
  static class RunReadFuels implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Null unless the read succeeded.
     */
    IFuel[] received = null;
    EPetrolUdrServer retErr = null;

    public RunReadFuels(TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.Fuels);
        struct.addStructValue("Params", new TBasicUdrStruct());
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();

        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer("Brak łączności z Petrol Server'em");
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          UdrTable tab = recData.getReceiveDataAsStruct().getFieldStructValue("Return").getFieldTableValue("fuels");
          // An empty "fuels" table gives a zero-length array.
          received = new IFuel[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = TFuel.createFromUdr((UdrStruct) tab.getValue(i));

        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        // Text comparison with msgError, which is why the literal above must keep the same text.
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);

        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Reads the dispenser totalizers with the DispensersTotalizer command and can ask the server to
   * reset the sale totalizer in the same request.
   */
  static class RunReadDispensersTotalizer implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Fixed at construction and sent as the boolean "resetSaleTotalizer" parameter. false asks for
     * a plain read.
     */
    private boolean resetSaleTotalizer = false;
    IDispenserTotalizer[] received = null;
    EPetrolUdrServer retErr = null;

    public RunReadDispensersTotalizer(boolean resetSaleTotalizer, TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
      this.resetSaleTotalizer = resetSaleTotalizer;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.DispensersTotalizer);
        TBasicUdrStruct params = new TBasicUdrStruct();
        // Unlike the read-only tasks, the parameters struct carries a value here.
        params.addBooleanValue("resetSaleTotalizer", this.resetSaleTotalizer);
        struct.addStructValue("Params", params);
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // The table name is read exactly as written here, so it must match the field name in the
          // server reply.
          UdrTable tab = recData.getReceiveDataAsStruct().getFieldStructValue("Return").getFieldTableValue("dipensersTotalizer");
          received = new IDispenserTotalizer[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = new TDispenserTotalizer((UdrStruct) tab.getValue(i));
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Reads the dispenser sales queues together with the server work mode, both taken from one
   * SalesQueueAndStatus reply.
   */
  static class RunReadSalesQueue implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    TDispenserSalesQueue[] received = null;
    /**
     * Work mode parsed from the reply. It stays null unless the read succeeded.
     */
    IPetrolClientService.PetrolServerMode mode = null;
    EPetrolUdrServer retErr = null;

    public RunReadSalesQueue(TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
    }

    /**
     * Matches the text against the enum names, ignoring case. "night" gives NIGHT. "DAY" sets DAY
     * in the first test, fails both later tests and so stays DAY. Any other text stays
     * NOT_INITIALIZED. A null text throws a NullPointerException, which run does not catch.
     */
    private IPetrolClientService.PetrolServerMode getServerMode(String _mode) {
      // Starts from NOT_INITIALIZED so that an unknown mode text still gives a value.
      IPetrolClientService.PetrolServerMode mode_ = IPetrolClientService.PetrolServerMode.NOT_INITIALIZED;
      if (_mode.equalsIgnoreCase(IPetrolClientService.PetrolServerMode.DAY.name())) {
        mode_ = IPetrolClientService.PetrolServerMode.DAY;
      }
      if (_mode.equalsIgnoreCase(IPetrolClientService.PetrolServerMode.DAY_SALE_QUEUE.name())) {
        mode_ = IPetrolClientService.PetrolServerMode.DAY_SALE_QUEUE;
      } else if (_mode.equalsIgnoreCase(IPetrolClientService.PetrolServerMode.NIGHT.name())) {
        mode_ = IPetrolClientService.PetrolServerMode.NIGHT;
      }
      return mode_;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.SalesQueueAndStatus);
        struct.addStructValue("Params", new TBasicUdrStruct());
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          // Prints the stack trace to standard error in addition to the journal entry, which is
          // the only task here that does so.
          ex.printStackTrace();
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // One "Return" struct holds both the queue table and the mode string.
          UdrStruct ds = recData.getReceiveDataAsStruct().getFieldStructValue("Return");
          UdrTable tab = ds.getFieldTableValue("SalesQueue");
          // The mode is set before the rows are built, so a failure while building rows can leave
          // mode set while received stays null.
          mode = getServerMode(ds.getFieldStringValue("ServerWorkMode"));
          received = new TDispenserSalesQueue[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = new TDispenserSalesQueue((UdrStruct) tab.getValue(i));
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Reads the dispenser list with the Dispensers command over a remote resource it opens itself,
   * instead of the shared connection, and on exit releases a progress listener that a caller may
   * be blocked on.
   */
  static class RunReadDispensers implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    IDispenser[] received = null;
    EPetrolUdrServer retErr = null;
    /**
     * Must be non-null. The outer finally releases it on every exit, whether the run succeeds or
     * fails. If it were null, that release would throw a NullPointerException out of run.
     */
    private BlockingProgressListener bpl = null;

    public RunReadDispensers(TConnection connection, IEventJournal locLog, BlockingProgressListener bpl) {
      this.bpl = bpl;
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.Dispensers);
        struct.addStructValue("Params", new TBasicUdrStruct());
        IReceiveData recData = null;
        IRemoteResource resource = null;
        try {
          // Opens a resource of its own for this request. Its failures therefore trigger no
          // reconnect of the shared connection, unlike the other tasks.
          resource = connection.createRemoteResource();
          recData = resource.sendStructAndReceiveData(struct);
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
        } finally {
          if (resource != null)
            try {
              resource.release();
              resource.close();
            } catch (EClientException ex) {
              // Do nothing
            }
        }
        // A failed send leaves recData null, so this throws the msgError exception, which replaces
        // the retErr set above.
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          UdrTable tab = recData.getReceiveDataAsStruct().getFieldStructValue("Return").getFieldTableValue("dispensers");
          received = new IDispenser[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = new TDispenserClient((UdrStruct) tab.getValue(i));

        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
        // The finally block below still runs after this return, so the listener is released on
        // error paths too.
        return;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
        return;
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
        return;
      } finally {
        // Release point for every path out of run: success, each caught error and any uncaught
        // exception.
        bpl.release();
      }
    }
  }

  /**
   * Sends a programming request for one dispenser: the dispenser number, a flag for value mode and
   * the amount as a BigDecimal. The reply carries no data, so success means retErr is still null
   * after run.
   */
  static class RunProgrammingDispenser implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Inputs set by the caller before run. They are sent as "dispenserNumber", "isValueProgram"
     * and "value".
     */
    int dispenserNumber;
    boolean isValueProgram;
    /**
     * Must be set before run. A null value throws a NullPointerException from asBigDecimal, and
     * that exception is not one of the caught types.
     */
    INumber value;
    EPetrolUdrServer retErr = null;

    public RunProgrammingDispenser(TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.ProgrammingDispenser);
        TBasicUdrStruct params = new TBasicUdrStruct();
        params.addIntegerValue("dispenserNumber", dispenserNumber);
        params.addBooleanValue("isValueProgram", isValueProgram);
        params.addBigDecimalValue("value", value.asBigDecimal());
        struct.addStructValue("Params", params);
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer("Brak łączności z Petrol Server'em");
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // The "Return" struct is fetched but not kept, because this command has no result data.
          recData.getReceiveDataAsStruct().getFieldStructValue("Return");
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Sends a batch of fuel price changes with the FuelPriceChangeManual command and collects the
   * "fails" rows from the reply.
   */
  static class RunFuelPriceChangeManual implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Must be set and non-null before run, because the loop below iterates over it. An empty array
     * sends an empty "ToPriceChange" table.
     */
    IChangeFuelPrice[] send = null;
    IChangeFuelPrice[] received;
    EPetrolUdrServer retErr = null;

    public RunFuelPriceChangeManual(TConnection connection, IEventJournal locLog) {
      // Starts as an empty array and stays empty when the run fails, so an empty result alone does
      // not mean success; callers must check retErr.
      received = new IChangeFuelPrice[0];
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.FuelPriceChangeManual);
        TBasicUdrStruct params = new TBasicUdrStruct();
        // A STRUCT-typed table that holds one asUdr struct per requested change, in array order.
        TBaseUdrTable tabPCR = new TBaseUdrTable(FieldType.STRUCT);
        for (IChangeFuelPrice i : send) {
          tabPCR.addElement(i.asUdr());
        }
        params.addTableValue("ToPriceChange", tabPCR);
        struct.addStructValue("Params", params);
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // Only the "fails" rows are returned. With two changes sent and none listed there,
          // received ends as a zero-length array with retErr null.
          UdrTable tab = recData.getReceiveDataAsStruct().getFieldStructValue("Return").getFieldTableValue("fails");
          received = new TChangeFuelPrice[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = new TChangeFuelPrice((UdrStruct) tab.getValue(i));
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Changes the price of one fuel, identified by barcode, with the FuelPriceChange command and
   * returns the "fails" rows from the reply as TChangeFuelPrice objects.
   */
  static class RunFuelPriceChange implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Inputs set by the caller before run. price must not be null, because asBigDecimal is called
     * on it.
     */
    String barcode = null;
    INumber price = null;
    TChangeFuelPrice[] received;
    EPetrolUdrServer retErr = null;

    public RunFuelPriceChange(TConnection connection, IEventJournal locLog) {
      // Empty until a successful reply replaces it, so on failure it remains a zero-length array.
      received = new TChangeFuelPrice[0];
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.FuelPriceChange);
        TBasicUdrStruct params = new TBasicUdrStruct();
        params.addStringValue("barcode", barcode);
        params.addBigDecimalValue("price", price.asBigDecimal());
        struct.addStructValue("Params", params);
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // Same "fails" table as in the manual batch task, parsed the same way.
          UdrTable tab = recData.getReceiveDataAsStruct().getFieldStructValue("Return").getFieldTableValue("fails");
          received = new TChangeFuelPrice[tab.getCount()];
          for (int i = 0; i < tab.getCount(); i++)
            received[i] = new TChangeFuelPrice((UdrStruct) tab.getValue(i));
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }

  /**
   * Sends one of five dispenser orders: lock, unlock or free a single dispenser, or lock or unlock
   * all of them. A setter must be called before run to choose the order.
   */
  static class RunDispenserOrder implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    /**
     * Set only by the per-dispenser setters and sent only for those orders.
     */
    private int dispenserNumber;
    /**
     * Null until a setter runs, and that null would be passed straight to createUdr.
     */
    private PSCommandType type = null;
    EPetrolUdrServer retErr = null;

    public RunDispenserOrder(TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(type);
        TBasicUdrStruct params = new TBasicUdrStruct();
        // Only the three single-dispenser orders carry a number. The "All" orders send an empty
        // parameter struct, so a number left by an earlier setter call is not sent.
        if (type == PSCommandType.FreeDispenser
                || type == PSCommandType.ForceLockDispenser
                || type == PSCommandType.ForceUnlockDispenser) {
          params.addIntegerValue("dispenserNumber", dispenserNumber);
        }
        struct.addStructValue("Params", params);
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // The "Return" struct is read but not kept. An order that works is seen only as retErr
          // staying null.
          recData.getReceiveDataAsStruct().getFieldStructValue("Return");
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);

        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }

    /**
     * Selects a forced lock of one dispenser and records its number for the "dispenserNumber"
     * parameter.
     */
    void setOrderForceLock(int dispNumber) {
      type = PSCommandType.ForceLockDispenser;
      dispenserNumber = dispNumber;
    }

    /**
     * Selects locking all dispensers and leaves dispenserNumber untouched, since it is not sent.
     */
    void setOrderForceLockAll() {
      type = PSCommandType.ForceLockAllDispenser;
    }

    /**
     * Selects a forced unlock of one dispenser and records its number.
     */
    void setOrderForceUnlock(int dispNumber) {
      type = PSCommandType.ForceUnlockDispenser;
      dispenserNumber = dispNumber;
    }

    /**
     * Selects unlocking all dispensers, which sends no number.
     */
    void setOrderForceUnlockAll() {
      type = PSCommandType.ForceUnlockAllDispenser;
    }

    /**
     * Selects freeing one dispenser and records its number.
     */
    void setOrderFree(int disenserNumber) {
      type = PSCommandType.FreeDispenser;
      dispenserNumber = disenserNumber;
    }
  }

  /**
   * Asks the server to switch work mode, sending the mode's enum name as "PetrolServerMode". The
   * reply carries no data.
   */
  static class RunChangeServerMode implements Runnable {

    private TConnection connection;
    private IEventJournal locLog;
    EPetrolUdrServer retErr = null;
    /**
     * Fixed at construction and must be non-null, because run calls name() on it.
     */
    private IPetrolClientService.PetrolServerMode psMode = null;

    public RunChangeServerMode(IPetrolClientService.PetrolServerMode psMode, TConnection connection, IEventJournal locLog) {
      this.connection = connection;
      this.locLog = locLog;
      this.psMode = psMode;
    }

    @Override
    public void run() {
      try {
        TBasicUdrStruct struct = TPetrolCommonWorker.createUdr(PSCommandType.ChangeServerMode);
        TBasicUdrStruct params = new TBasicUdrStruct();
        // Sends the enum name, the same form that getServerMode matches when it reads the mode
        // back from a sales-queue reply.
        params.addStringValue("PetrolServerMode", this.psMode.name());
        struct.addStructValue("Params", params);
        IReceiveData recData = null;
        try {
          recData = connection.getRemoteConnection().sendStructAndReceiveData(struct);
        } catch (EPetrolUdrServer ex) {
          retErr = ex;
          connection.reconnect();
        } catch (EClientException ex) {
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
          retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
          connection.reconnect();
        }
        if (recData == null || recData.getDataType() != ReceiveDataType.UdrStruct)
          if (recData == null)
            throw new EPetrolUdrServer(msgError);
          else
            throw new EPetrolUdrServer("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
        if (TPetrolCommonWorker.isResultOK(recData.getReceiveDataAsStruct())) {
          // Only the status matters here. The "Return" struct is fetched and discarded.
          recData.getReceiveDataAsStruct().getFieldStructValue("Return");
        } else {
          TPetrolCommonWorker.generateException(recData.getReceiveDataAsStruct());
        }
      } catch (EPetrolUdrServer ex) {
        if (ex.getMessage().compareTo(msgError) == 0)
          logevent(locLog, Level.SEVERE, msgError);
        else
          logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);

        // The server error, or the msgError exception after a failed send, becomes the result a
        // caller reads from retErr.
        retErr = ex;
      } catch (UdrException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      } catch (InvalidObjectException ex) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
        retErr = new EPetrolUdrServer("Błąd przy pobieraniu informacji z serwera", ex);
      }
    }
  }
}
