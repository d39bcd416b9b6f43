/*
 * Client for the store-chain status server that fills and refreshes the shared buffer from
 * TStoreChainStatusApplication.getBufferStatus(). read() loads everything: it connects if there is
 * no resource, reads the connection interval from the server config once, and passes the POS, shop
 * group and shop list iterators to initBuffer. It then merges status records through
 * updatePosStatus and closes the connection. update() refreshes the three lists through
 * updateBuffer, and updateStatusInfo() refreshes only the status records. Each server call runs a
 * RunDbx worker on the calling thread and rethrows its retErr, while locLastUpdatedStatusInfo
 * carries the newest status change from one call to the next.
 */
package pl.com.galnolix.retail.storechainstatus;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainstatus.element.TPosStatusData;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TStoreChainStatusClientService extends TBaseClientService {

  /**
   * Minutes passed to updatePosStatus as the lost threshold. prepareOsdstepPolaczen overwrites the
   * constructor value when the server config gives an interval.
   */
  private int locLostThresholdMin = 0;
  /**
   * Passed unchanged to updatePosStatus; both constructors replace the -1 default.
   */
  private int locDopuszczalnaRoznicaCzasuMinuty = -1;
  private int locDisconnectedThresholdMin = 0;
  /**
   * Newest LastStatusChange seen by readStatusInfo. It is null until a record carries that field,
   * and it is sent as lastupdate in status and shop list requests.
   */
  private IDateTime locLastUpdatedStatusInfo = null;
  /**
   * Sent as OdCzasu with each POS list request; both constructors set it to a fixed early date.
   */
  private IDateTime lastServerTime = null;
  /**
   * Interval read from the server config. It stays null when the config gives none or -1, so every
   * read, update and updateStatusInfo call asks for the config again.
   */
  private Integer locOdstepPolaczen = null;
  /**
   * Text of the form ip:port, set only when exactly one address is given and null otherwise. It is
   * copied to serverName of each status record.
   */
  private String locName = null;
  /**
   * Sent as a boolean request parameter with both POS list and shop list requests.
   */
  private boolean skipCentralStock = true;
  /**
   * Sent only with POS list requests.
   */
  private boolean showJPCMReplShop = true;

  /**
   * Builds a client for the given addresses and keeps the threshold values for updatePosStatus.
   */
  TStoreChainStatusClientService(ISrvAdress[] aAddres, IEventJournal aLog, String aTenant,
    int aTimeOut, boolean aTransEn, int aLostThresholdMin, int aDisconnectedThresholdMin,
    int aDopuszczalnaRoznicaCzasuMinuty, boolean aSkipCentralStock, boolean aShowJPCMReplShop,
    boolean aCompressed) throws Exception {
    super(aAddres, aLog, aTenant, aTimeOut, aTransEn, null, "", aCompressed);

    locLostThresholdMin = aLostThresholdMin;
    locDisconnectedThresholdMin = aDisconnectedThresholdMin;
    locDopuszczalnaRoznicaCzasuMinuty = aDopuszczalnaRoznicaCzasuMinuty;
    lastServerTime = TDateTimeFactory.createDateTime(1800, 1, 1);

    skipCentralStock = aSkipCentralStock;
    showJPCMReplShop = aShowJPCMReplShop;
    if (aAddres != null && aAddres.length == 1) {
      locName = aAddres[0].getIp() + ":" + aAddres[0].getPort();
    }
  }

  /**
   * Same setup as the other constructor, except that the base class also receives the key store
   * and CA certificate files with their passwords.
   */
  TStoreChainStatusClientService(ISrvAdress[] aAddres, IEventJournal aLog, String aTenant,
    int aTimeOut, boolean aTransEn, int aLostThresholdMin, int aDisconnectedThresholdMin,
    int aDopuszczalnaRoznicaCzasuMinuty, boolean aSkipCentralStock, boolean aShowJPCMReplShop,
    boolean aCompressed, String aKeyStoreTC, String aKeyStorePW, String aCacertsFileTC,
    String aCacertsPW) throws Exception {
    super(aAddres, aLog, aTenant, aKeyStoreTC, aKeyStorePW, aCacertsFileTC, aCacertsPW, aTimeOut, null, aCompressed, "");

    locLostThresholdMin = aLostThresholdMin;
    locDisconnectedThresholdMin = aDisconnectedThresholdMin;
    locDopuszczalnaRoznicaCzasuMinuty = aDopuszczalnaRoznicaCzasuMinuty;
    lastServerTime = TDateTimeFactory.createDateTime(1800, 1, 1);

    skipCentralStock = aSkipCentralStock;
    showJPCMReplShop = aShowJPCMReplShop;
    if (aAddres != null && aAddres.length == 1) {
      locName = aAddres[0].getIp() + ":" + aAddres[0].getPort();
    }
  }

  /**
   * Returns the CzasSerwera field of the reply. It throws the worker's error, or a no-connection
   * exception when there is no live resource or the reply was not a struct, because both cases
   * reach the final throw.
   */
  private IDateTime readServerTime() throws Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[readServerTime]");
    if (remoteRes != null && getConnectionStatus()) {
      UdrStruct locParams = new TBasicUdrStruct();
      TStoreChainStatusClientLib.RunDbxReadStruct worker =
        new TStoreChainStatusClientLib.RunDbxReadStruct(
          getResource(),
          locLog,
          TStoreChainStatusWorker.SCSStatusCommandType.statusReadServerTime,
          locParams);
      worker.listener = null;
      // Runs synchronously on the calling thread; with a null listener no progress is reported.
      worker.run();
      if (worker.retErr != null) {
        throw worker.retErr;
      }
      if (worker.retStruct != null) {
        IDateTime locServerTime =
          TDateTimeFactory.createDateTime(worker.retStruct.getFieldDateValue("CzasSerwera"));
        return locServerTime;
      }
    }

    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new Exception("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Uses the same request pattern as readServerTime but returns the whole config struct, which
   * prepareOsdstepPolaczen reads.
   */
  private UdrStruct readServerConfig() throws Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[readServerConfig]");
    if (remoteRes != null && getConnectionStatus()) {
      UdrStruct locParams = new TBasicUdrStruct();
      TStoreChainStatusClientLib.RunDbxReadStruct worker =
        new TStoreChainStatusClientLib.RunDbxReadStruct(
          getResource(),
          locLog,
          TStoreChainStatusWorker.SCSStatusCommandType.statusReadServerConfig,
          locParams);
      worker.listener = null;
      worker.run();
      if (worker.retErr != null) {
        throw worker.retErr;
      }
      if (worker.retStruct != null) {
        return worker.retStruct;
      }
    }

    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new Exception("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Requests the POS list from OdCzasu with the two filter flags. It returns null without a live
   * connection and also when the server answered with a struct, so the buffer can receive null
   * iterators.
   */
  private UdrClosableIterator readPosInfoSrv() throws Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[readPosInfoSrv]");
    if (remoteRes != null && getConnectionStatus()) {
      TBasicUdrStruct locParams = new TBasicUdrStruct();
      locParams.addDateValue("OdCzasu", lastServerTime.getTime());
      locParams.addBooleanValue("skipCentralStock", skipCentralStock);
      locParams.addBooleanValue("showJPCMReplShop", showJPCMReplShop);

      TStoreChainStatusClientLib.RunDbxReadIterator worker =
        new TStoreChainStatusClientLib.RunDbxReadIterator(
          getResource(),
          locLog,
          TStoreChainStatusWorker.SCSStatusCommandType.statusReadPosList,
          locParams);
      worker.listener = null;
      worker.run();
      if (worker.retErr != null) {
        throw worker.retErr;
      }
      return worker.retIter;
    }

    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    return null;
  }

  /**
   * Full load in a fixed order: connection, config interval, the three lists for initBuffer, then
   * status records for updatePosStatus. closeConnection is reached only when every step succeeds.
   */
  public void read() throws UdrException, TStoreChainStatusException, Exception {
    // Connects only when no resource exists yet; a failed connect ends the call with
    // NO_CONNECTION.
    if (getResource() == null) {
      connect();
      if (!getConnectionStatus())
        throw new TStoreChainStatusException("Błąd podczas próby połączenia z serwerem",
          TStoreChainStatusException.ChainStatusExceptionType.NO_CONNECTION);
    }
    if (locOdstepPolaczen == null) {
      prepareOsdstepPolaczen();
    }
    UdrClosableIterator posInfo = readPosInfoSrv();
    UdrClosableIterator groupInfo = readGroupShopInfoSrv();
    // With false, the shop list request carries no lastupdate field.
    UdrClosableIterator shopInfo = readShopListInfoSrv(false);
    TStoreChainStatusApplication.getBufferStatus()
      .initBuffer(posInfo, groupInfo, shopInfo);
    ArrayList<TPosStatusData> statusInfo = readStatusInfo();
    TStoreChainStatusApplication.getBufferStatus()
      .updatePosStatus(statusInfo, locDisconnectedThresholdMin, locLostThresholdMin,
        locDopuszczalnaRoznicaCzasuMinuty);
    closeConnection();
  }

  /**
   * Fetches status records through statusReadInfoByTime and converts each one into a
   * TPosStatusData. It returns an empty list when there is no connection or when the server sent
   * no iterator.
   */
  private ArrayList<TPosStatusData> readStatusInfo() throws Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[updateStatusInfo]");
    if (remoteRes != null && getConnectionStatus()) {
      TBasicUdrStruct locParams = new TBasicUdrStruct();

      if (locLastUpdatedStatusInfo != null) {
        locParams.addDateValue("lastupdate", locLastUpdatedStatusInfo.getTime());
      } else {
        // On the first call, lastupdate is sent with a null value rather than left out.
        locParams.addDateValue("lastupdate", null);
      }

      TStoreChainStatusClientLib.RunDbxReadIterator worker =
        new TStoreChainStatusClientLib.RunDbxReadIterator(
          getResource(),
          locLog,
          TStoreChainStatusWorker.SCSStatusCommandType.statusReadInfoByTime,
          locParams);
      worker.listener = null;
      worker.run();
      if (worker.retErr != null) {
        throw worker.retErr;
      }

      if (worker.retIter != null) {
        ArrayList<TPosStatusData> locServerPosStatusList =
          new ArrayList<TPosStatusData>();
        try {
          while (worker.retIter.next()) {
            UdrStruct locUdrStruct = worker.retIter.getCurrentValue();
            // Records without ClientType are dropped first, so they do not move the watermark
            // either.
            if (!locUdrStruct.hasField("ClientType")) {
              continue;
            }
            // The watermark moves before the ClientNumber check, so records skipped for -1 still
            // advance it. For example, changes at 10:00 and 10:05 leave 10:05, which is sent as
            // lastupdate next time.
            if (locUdrStruct.hasField("LastStatusChange")) {
              IDateTime locLastAK = TDateTimeFactory.createDateTime(locUdrStruct.getFieldDateValue("LastStatusChange"));
              if (locLastUpdatedStatusInfo == null
                || locLastAK.compareTo(locLastUpdatedStatusInfo) > 0)
                locLastUpdatedStatusInfo = locLastAK;
            }
            int posnumber = locUdrStruct.getFieldIntegerValue("ClientNumber");
            // Records with ClientNumber -1 are left out of the list.
            if (posnumber == -1) {
              continue;
            }
            TPosStatusData locPosStatus = new TPosStatusData(locUdrStruct);
            locPosStatus.locPosNumber = posnumber;
            if (locUdrStruct.hasField("LastSessionStart")) {
              locPosStatus.lastSessionStart =
                TDateTimeFactory.createDateTime(locUdrStruct.getFieldDateValue("LastSessionStart"));
            }
            if (locUdrStruct.hasField("LastSessionStop")) {
              locPosStatus.lastSessionStop =
                TDateTimeFactory.createDateTime(locUdrStruct.getFieldDateValue("LastSessionStop"));
            }

            if (locUdrStruct.hasField("ServerError")) {
              UdrStruct locSc = locUdrStruct.getFieldStructValue("ServerError");
              locPosStatus.locServerError =
                TStoreChainStatusWorker
                  .generateServerExceptionInfoFromUdrStruct(locSc);
            } else
              locPosStatus.locServerError = null;
            if (locUdrStruct.hasField("ClientErrorTab")) {
              UdrTable clientErrorTab = locUdrStruct.getFieldTableValue("ClientErrorTab");
              locPosStatus.locClientExceptionTab = TStoreChainStatusWorker.generateExceptionInfoTabFromUdrTable(clientErrorTab);
            }
            if (locUdrStruct.hasField("OldClientErrorTab")) {
              UdrTable oldClientErrorTab = locUdrStruct.getFieldTableValue("OldClientErrorTab");
              locPosStatus.locOldClientExceptionTab = TStoreChainStatusWorker.generateExceptionInfoTabFromUdrTable(oldClientErrorTab);
            }
            if (locUdrStruct.hasField("OldClientServerTab")) {
              UdrTable oldClientServerTab = locUdrStruct.getFieldTableValue("OldClientServerTab");
              ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[] retArr = TStoreChainStatusWorker.generateServerExceptionInfoTabFromUdrTable(oldClientServerTab);
              locPosStatus.locOldServerErrorTab = retArr;
            } else {
              // A missing OldClientServerTab gives an empty array rather than null; the client
              // error tabs keep whatever the TPosStatusData constructor set.
              locPosStatus.locOldServerErrorTab = new ICommunicationStatusDataSource.IStoreChainServerExceptionInfo[0];
            }

            if (locUdrStruct.hasField("LocalClientTime")) {
              locPosStatus.localClientTime =
                TDateTimeFactory.createDateTime(locUdrStruct.getFieldDateValue("LocalClientTime"));
            }
            if (locUdrStruct.hasField("ServerTime")) {
              locPosStatus.serverTime =
                TDateTimeFactory.createDateTime(locUdrStruct.getFieldDateValue("ServerTime"));
            }

            if (locUdrStruct.hasField("ApplicationVersion")) {
              UdrTable versionTab = locUdrStruct.getFieldTableValue("ApplicationVersion");
              locPosStatus.locVersion = TStoreChainStatusWorker.generateVersionTabFromUdrTab(versionTab);
            }

            // Records the server address, which is null when several addresses were configured.
            locPosStatus.serverName = locName;
            locServerPosStatusList.add(locPosStatus);
          }
        } catch (UdrException locReadExc) {
          throw locReadExc;
        } finally {
          worker.retIter.close();
        }
        return locServerPosStatusList;
      }

    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    // Reached when there is no connection or when the worker returned no iterator.
    return new ArrayList<TPosStatusData>();
  }

  /**
   * Only logs and sends the POS list request through readPosInfoSrv.
   */
  @Deprecated
  public void readStatusInfoOld(ICommunicationStatusListener.ClientType forType) throws TStoreChainStatusException,
    Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[readStatusInfoOld]");
    readPosInfoSrv();
  }

  /**
   * Refreshes only the status records; unlike read and update, it leaves the connection open.
   */
  public void updateStatusInfo(ICommunicationStatusListener.ClientType forType) throws TStoreChainStatusException, Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[updateStatusInfo]");
    if (getResource() == null) {
      connect();
      if (!getConnectionStatus())
        throw new TStoreChainStatusException("Błąd podczas próby połączenia z serwerem",
          TStoreChainStatusException.ChainStatusExceptionType.NO_CONNECTION);
    }
    if (locOdstepPolaczen == null) {
      prepareOsdstepPolaczen();
    }
    // The time value is not kept, but the call throws when the server is unreachable or replies
    // without a struct. That stops the update before status records are read.
    readServerTime();
    ArrayList<TPosStatusData> locServerPosStatusList =
      readStatusInfo();
    TStoreChainStatusApplication.getBufferStatus().updatePosStatus(
      locServerPosStatusList,
      locDisconnectedThresholdMin,
      locLostThresholdMin,
      locDopuszczalnaRoznicaCzasuMinuty);
  }

  /**
   * Requests the shop groups with empty parameters and follows the same null rules as
   * readPosInfoSrv.
   */
  private UdrClosableIterator readGroupShopInfoSrv() throws Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[readGroupShopInfoSrv]");

    if (remoteRes != null && getConnectionStatus()) {
      UdrStruct locParams = new TBasicUdrStruct();

      TStoreChainStatusClientLib.RunDbxReadIterator worker =
        new TStoreChainStatusClientLib.RunDbxReadIterator(
          getResource(),
          locLog,
          TStoreChainStatusWorker.SCSStatusCommandType.statusReadShopGroup,
          locParams);
      worker.listener = null;
      worker.run();
      if (worker.retErr != null) {
        throw worker.retErr;
      }
      return worker.retIter;
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    return null;
  }

  /**
   * Refreshes the POS, group and shop lists through updateBuffer, with lastupdate sent in the shop
   * list request; status records are not read here.
   */
  void update() throws UdrException, Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[getUpdateInfo]");
    if (getResource() == null) {
      connect();
      if (!getConnectionStatus())
        throw new TStoreChainStatusException("Błąd podczas próby połączenia z serwerem",
          TStoreChainStatusException.ChainStatusExceptionType.NO_CONNECTION);
    }
    if (locOdstepPolaczen == null) {
      prepareOsdstepPolaczen();
    }
    // Without a live connection, the buffer update is skipped and only logged, and the connection
    // is still closed.
    if (remoteRes != null && getConnectionStatus()) {
      UdrClosableIterator posInfo = readPosInfoSrv();
      UdrClosableIterator groupInfo = readGroupShopInfoSrv();
      UdrClosableIterator shopInfo = readShopListInfoSrv(true);
      TStoreChainStatusApplication.getBufferStatus().updateBuffer(posInfo, groupInfo, shopInfo);
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    closeConnection();
  }

  /**
   * When aUpdate is true, lastupdate is added, and it is null before any status record has been
   * read. read() passes false and update() passes true.
   */
  private UdrClosableIterator readShopListInfoSrv(boolean aUpdate) throws Exception {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[readShopListInfoSrv]");

    if (remoteRes != null && getConnectionStatus()) {
      TBasicUdrStruct locParams = new TBasicUdrStruct();
      locParams.addBooleanValue("skipCentralStock", skipCentralStock);
      if (aUpdate) {
        if (locLastUpdatedStatusInfo != null) {
          locParams.addDateValue("lastupdate", locLastUpdatedStatusInfo.getTime());
        } else {
          locParams.addDateValue("lastupdate", null);
        }
      }

      TStoreChainStatusClientLib.RunDbxReadIterator worker =
        new TStoreChainStatusClientLib.RunDbxReadIterator(
          getResource(),
          locLog,
          TStoreChainStatusWorker.SCSStatusCommandType.statusReadShopList,
          locParams);
      worker.listener = null;
      worker.run();
      if (worker.retErr != null) {
        throw worker.retErr;
      }

      return worker.retIter;
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    return null;
  }

  /**
   * Reads KlientOdstepPolaczen from the server config and derives locLostThresholdMin from it. Any
   * failure while reading the config becomes NO_CONNECTION, and the original cause is not kept.
   */
  private void prepareOsdstepPolaczen() throws TStoreChainStatusException, UdrException {
    UdrStruct config = null;
    try {
      config = readServerConfig();
    } catch (Exception e1) {
      throw new TStoreChainStatusException("Błąd podczas próby połączenia z serwerem",
        TStoreChainStatusException.ChainStatusExceptionType.NO_CONNECTION);
    }
    // A missing or -1 interval keeps the constructor's lost threshold and leaves locOdstepPolaczen
    // null.
    if (!config.hasField("KlientOdstepPolaczen")
      || config.getFieldIntegerValue("KlientOdstepPolaczen") == -1) {
      return;
    }
    // lost threshold is 4/3 of the connection interval, at least 1 and at most 15 above it
    locOdstepPolaczen = config.getFieldIntegerValue("KlientOdstepPolaczen");
    // Uses integer division. An interval of 30 gives 40. An interval of 2 gives 2, which is raised
    // to 3 below. An interval of 60 gives 80, which is capped to 75.
    locLostThresholdMin = (4 * locOdstepPolaczen / 3);
    if (locLostThresholdMin == locOdstepPolaczen) {
      locLostThresholdMin = locOdstepPolaczen + 1;
    }
    if (locLostThresholdMin - locOdstepPolaczen > 15) {
      locLostThresholdMin = locOdstepPolaczen + 15;
    }
  }

  /**
   * Returns ip:port of the single configured address, or null.
   */
  public String getName() {
    return locName;
  }

}
