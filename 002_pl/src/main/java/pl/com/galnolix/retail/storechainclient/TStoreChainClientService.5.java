package pl.com.galnolix.retail.storechainclient;
import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Client-side facade for store-chain server calls. Every public method follows one pattern: log,
 * check connection, run a TStoreChainClientLib runner synchronously, rethrow its stored error,
 * else return its result. No connection, or a runner that produces neither error nor result, ends
 * in the same localized "no connection" EStoreServerDsException.
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService {

  @Override
  public UdrClosableIterator readZamowienieWewnetrzneByTime(IDateTime time,
      IDateTime firstDataExchangeStart, int storeId, int kasaId) throws EStoreServerDsException {
    // Unlike the other document readers, this one sends the store id under the key "ShopNumber"
    // instead of "MagId", so the server command for this type expects that field name.
    return readDocByTimeAndShopNumber(time, firstDataExchangeStart, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getZamowienieWewnetrzne,
        "[readZamowienieWewnetrzneByTime]");
  }

  @Override
  public UdrClosableIterator readRWByTime(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    // Passes null for FirstDataExchangeStart, so the request still carries that key, but with a
    // null date.
    return readDocByTime(time, null, storeId, kasaId, TStoreChainCommWorker.SCSCommandType.getRW,
        "[readRWByTime]");
  }

  @Override
  public UdrClosableIterator readZwrotDoDostawyByTime(IDateTime time,
      IDateTime firstDataExchangeStart, int storeId, int kasaId) throws EStoreServerDsException {
    return readDocByTime(time, firstDataExchangeStart, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getZwrotDoDostawy,
        "[readZwrotDoDostawyByTime]");
  }

  @Override
  public UdrClosableIterator readObrotOpakowaniami(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    return readDocByTime(time, null, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getObrotOpakowaniami,
        "[readObrotOpakowaniamiByTime]");
  }

  @Override
  public UdrClosableIterator readReklamacja(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    return readDocByTime(time, null, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getReklamacja, "[readReklamacja]");
  }

  @Override
  public UdrClosableIterator readPartieTowaru(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    // Goes through readPartieTowaruByTime, whose request has no FirstDataExchangeStart field at
    // all, not even a null one.
    return readPartieTowaruByTime(time, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getPartieTowaru, "[readPartieTowaruByTime]");
  }

  @Override
  public UdrStruct mmSendInternalIssue(UdrStruct aSend) throws EStoreServerDsException {
    // locLog is optional; every log call in this class is guarded, so a service without a logger
    // still works.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendInternalIssue]");
    // The remoteRes null check must come first, because getConnectionStatus is only consulted once
    // a remote resource exists.
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendInternalIssue, aSend);
      // Clearing the listener and calling run() directly makes the call synchronous on the
      // caller's thread, so retErr and received are final when read below.
      lvRun.listener = null;
      lvRun.run();
      // The runner keeps failures in retErr instead of throwing, so they have to be rethrown here
      // or they would be lost.
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // Returns whatever the runner received. A null reply is passed back as null, not turned into
      // an error, unlike the iterator reads.
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    // Only reached when there is no connection. The SEVERE log above is in the else branch, but
    // this throw runs whether or not a logger exists.
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmSendExternalIssue(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendExternalIssue]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendExternalIssue, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmSendObrotOpakowaniami(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendObrotOpakowaniami]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendObrotOpakowaniami, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmSendReclamation(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendReclamation]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendReclamation, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmZamowienieWewnetrzneSend(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmZamowienieWewnetrzneSend]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendZamowienieWewnetrzne, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  public UdrStruct mmSendZamowienieWewnetrzne(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendZamowienieWewnetrzne]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendZamowienieWewnetrzne, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmSendExternalDeliveryCorrection(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendExternalDeliveryCorrection]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendExternalDeliveryCorrection, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Builds the same request shape as readDocByTime, with MagId, KasaId, FromDate and a nullable
   * FirstDataExchangeStart, but logs the store id and start time.
   */
  @Override
  public UdrClosableIterator readInventoryByTime(IDateTime aTime,
      IDateTime aFirstDataExchangeStart, int aMagId, int aKasaId) throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("MagId", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    // aTime must be non-null: it is dereferenced here before any connection check, so a null fails
    // with NullPointerException rather than EStoreServerDsException.
    lvStruct.addDateValue("FromDate", aTime.getTime());
    // A null first-exchange start is still added as a field with a null date, so the key is always
    // present in the request.
    lvStruct.addDateValue("FirstDataExchangeStart",
        aFirstDataExchangeStart != null ? aFirstDataExchangeStart.getTime() : null);
    if (locLog != null)
      locLog.logEvent(Level.INFO,
          "[readInventoryByTime] MagId=" + aMagId + ", od czasu:" + aTime.toString());
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.getInventory, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // A successful run that returns no iterator falls through to the "no connection" error
      // below, so callers never get a null iterator.
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    // Reached both when there is no connection and when the run gave no error and no iterator. The
    // log and the exception say "no connection" in both cases.
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Shared reader for documents keyed by shop number; the same as readDocByTime except that the
   * store id is sent as "ShopNumber".
   */
  private UdrClosableIterator readDocByTimeAndShopNumber(IDateTime aTime,
      IDateTime aFirstDataExchangeStart, int aMagId, int aKasaId, TStoreChainCommWorker.SCSCommandType aDbxCommand,
      String aInfo) throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("ShopNumber", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    lvStruct.addDateValue("FromDate", aTime.getTime());
    lvStruct.addDateValue("FirstDataExchangeStart",
        aFirstDataExchangeStart != null ? aFirstDataExchangeStart.getTime() : null);
    if (locLog != null)
      locLog.logEvent(Level.INFO, aInfo);
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, aDbxCommand, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // Repeats the retErr check above. It can never fire, because the first check has already
      // thrown.
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Shared reader for time-based document reads. It sends MagId, KasaId, FromDate and
   * FirstDataExchangeStart (null when not given), and returns the server iterator or throws.
   */
  private UdrClosableIterator readDocByTime(IDateTime aTime, IDateTime aFirstDataExchangeStart,
      int aMagId, int aKasaId, TStoreChainCommWorker.SCSCommandType aDbxCommand, String aInfo)
      throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("MagId", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    // aTime is required, as in readInventoryByTime; a null fails here with NullPointerException.
    lvStruct.addDateValue("FromDate", aTime.getTime());
    lvStruct.addDateValue("FirstDataExchangeStart",
        aFirstDataExchangeStart != null ? aFirstDataExchangeStart.getTime() : null);
    if (locLog != null)
      locLog.logEvent(Level.INFO, aInfo);
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, aDbxCommand, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Variant without FirstDataExchangeStart, used only for product batches (readPartieTowaru).
   */
  private UdrClosableIterator readPartieTowaruByTime(IDateTime aTime, int aMagId, int aKasaId,
      TStoreChainCommWorker.SCSCommandType aDbxCommand, String aInfo) throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("MagId", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    lvStruct.addDateValue("FromDate", aTime.getTime());
    if (locLog != null)
      locLog.logEvent(Level.INFO, aInfo);
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, aDbxCommand, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
              "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
            "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrClosableIterator readPZCorrectionByTime(IDateTime aTime, int aMagId, int aKasaId) throws EStoreServerDsException {
    return readDocByTime(aTime, null, aMagId, aKasaId, TStoreChainCommWorker.SCSCommandType.getExternalDeliveryCorrection, "[readPZCorrectionByTime]");
  }
  
  @Override
  public UdrClosableIterator dbxReadConfigParamsForPos(IDateTime aTime) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadConfigParamsForPos]");
    if (remoteRes != null && getConnectionStatus()) {
      // The request is built only after the connection check, so with no connection a null aTime
      // is never dereferenced.
      TBasicUdrStruct lvStruct = new TBasicUdrStruct();
      lvStruct.addDateValue("ImportTime", aTime.getTime());
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readConfigParamsForPos, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }
  
  @Override
  public UdrClosableIterator dbxReadPointsRuleLoyaltySystem() throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadPointsRuleLoyaltySystem]");
    if (remoteRes != null && getConnectionStatus()) {
      // The request structure is sent empty, because this command takes no parameters.
      TBasicUdrStruct lvStruct = new TBasicUdrStruct();
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPointsRuleLoyaltySystem, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }
  
  /**
   * aExtIds may be null, which is sent as an empty ExtId table. aReadOnly and
   * aSkipRestoringSubshop are sent as readOnlyMPlatform and ImportRuleSkipShop.
   */
  @Override
  public UdrClosableIterator dbxReadWebRulesDiscountLoyaltySystem(IDateTime aTime, String[] aExtIds, boolean aReadOnly, boolean aSkipRestoringSubshop) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadWebRulesDiscountLoyaltySystem]");
    if (remoteRes != null && getConnectionStatus()) {
      TBasicUdrStruct lvStruct = new TBasicUdrStruct();
      // Anything thrown while building the request, including a NullPointerException from a null
      // aTime, is wrapped as EStoreServerDsException, so callers see one exception type.
      try {
        lvStruct.addDateValue("StartTime", aTime.getTime());
        // The table is typed STRING, so each element of aExtIds is added as a string entry; a
        // two-id array gives a two-element table.
        TBaseUdrTable lvExtIds = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        if(aExtIds != null) {
          for (int i = 0; i < aExtIds.length; i++)
            lvExtIds.addElement(aExtIds[i]);
        }
        lvStruct.addTableValue("ExtId", lvExtIds);
        lvStruct.addBooleanValue("readOnlyMPlatform", aReadOnly);
        lvStruct.addBooleanValue("ImportRuleSkipShop", aSkipRestoringSubshop);
      } catch (Throwable e) {
        throw new EStoreServerDsException(e.getMessage(), e);
      }
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readWebRulesDiscountLoyaltySystem, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }
  
  /**
   * Same send-and-receive pattern as the mm* methods, using the sendCustomer command.
   */
  @Override
  public UdrStruct dbxCustomerSend(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxCustomerSend]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendCustomer, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // As in the other send methods, a null reply from the server is returned to the caller
      // unchanged.
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
              "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
            "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }
} // TStoreChainClientService
