package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxReadIterator;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Client side of the replication commands. Each method packs its arguments into a TBasicUdrStruct
 * under fixed key names, runs one TPcmReplCommWorker command and returns the reply. A key name is
 * part of that command's request, so renaming one changes what is sent. When remoteRes is missing
 * or getConnectionStatus() is false, a method logs SEVERE and throws EStoreServerDsException
 * without contacting the server.
 */
public class TPcmReplClientService extends TBaseClientService {

    /**
     * Returns an iterator over the reply. The caller takes ownership of it and is responsible for
     * closing it.
     */
    public UdrClosableIterator readCentralaCentralPozDok(int dokId,
                                                       UdrTable sklepNrSeryjneTable)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readCentralaCentralPozDok]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addIntegerValue("DokId", dokId);
        args.addTableValue("SklepNrSeryjne", sklepNrSeryjneTable);
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                      readCentralaCentralPozDok, args);
        // No progress listener is attached. run() is called directly, so the result fields are
        // read as soon as it returns.
        runRun.listener = null;
        runRun.run();
        // The error is checked before the result, so a reported error wins even if an iterator was
        // also set.
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      // Reached both when there is no connection and when the run gave neither an error nor an
      // iterator, so an empty reply is reported with the same message as a lost connection.
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Unlike the read methods, this one logs no INFO entry line. A null reply falls through to the
     * connection exception below.
     */
    public UdrStruct sendDwTypDokZKonsoli(UdrTable listaZobiektami)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // The list is sent whole under the "DwTypDok" key. Its contents are not inspected here.
        args.addTableValue("DwTypDok", listaZobiektami);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                sendDwTypDokZKonsoli,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    public UdrStruct sendDwDataZKonsoli(UdrTable listaZobiektami)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addTableValue("DwData", listaZobiektami);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                    sendDwDataZKonsoli,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    public UdrStruct sendDwSprzedazZKonsoli(UdrTable listaZobiektami)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addTableValue("DwSprzedaz", listaZobiektami);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                    sendDwSprzedazZKonsoli,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * This command takes no arguments, so null is passed instead of an argument struct.
     */
    public UdrClosableIterator readPlikiEdi()
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readPlikiEdi]");
      if (remoteRes != null && getConnectionStatus()) {
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readPlikiEdi,
            null);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    public UdrClosableIterator readPlikiObce(String maska)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readPlikiObce]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // The mask is passed through unchanged, including null or empty values.
        args.addStringValue("Maska", maska);
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readPlikiObce,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * zadanaWersja is only dereferenced when connected. A null version then fails with
     * NullPointerException instead of EStoreServerDsException.
     */
    public UdrClosableIterator readPlikiUpgradeu(IAppVersion zadanaWersja)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readPlikiUpgradeu]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // The version goes over the wire as its formatted string, not as a structured value.
        args.addStringValue("ZadanaWersja", zadanaWersja.toStringFormatted());
        RunDbxReadIterator runRun = new RunDbxReadIterator(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.
                readPlikiUpgradeu, args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.retIter != null)
          return runRun.retIter;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Sends the replication timestamps under the sendCzasyReplikacji command. Required values are
     * ostImport and ostEksport. ostPotwEksport and dataBackup may be null, and a null one leaves
     * its key out of the request.
     */
    public UdrStruct sendCzasyReplikacjiZeSklepu(
        IDateTime ostImport, IDateTime ostEksport, IDateTime ostPotwEksport,
        boolean bylPelnyImport,
        IDateTime dataBackup, int kolejnyWDniuBackup,
        UdrTable sklepyBezPelnegoImportuTabela)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[sendCzasyReplikacjiZeSklepu]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        // ostImport and ostEksport are dereferenced without a null check. Passing null throws
        // NullPointerException after the connection check has passed.
        args.addDateValue("OstImport", ostImport.getTime());
        args.addDateValue("OstEksport", ostEksport.getTime());
        // The key is omitted entirely rather than sent empty when there is no confirmed export
        // time.
        if(ostPotwEksport!=null)
          args.addDateValue("OstPotwEksport", ostPotwEksport.getTime());
        args.addBooleanValue("BylPelnyImport", bylPelnyImport);
        // DataBo and KolejnyWDniuBo are sent together or not at all. Without dataBackup,
        // kolejnyWDniuBackup is ignored, whatever its value.
        if (dataBackup != null) {
          args.addDateValue("DataBo", dataBackup.getTime());
          args.addIntegerValue("KolejnyWDniuBo", kolejnyWDniuBackup);
        }
        // The table goes under the key "SklepPelnyImport", which is the name the request uses.
        args.addTableValue("SklepPelnyImport", sklepyBezPelnegoImportuTabela);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.sendCzasyReplikacji,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    public UdrStruct sendTymczasowyCzasEksportu(
        IDateTime tymczasowyCzasEksportu)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[sendTymczasowyCzasEksportu]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addDateValue("TymczasowyCzasEksportu",
            tymczasowyCzasEksportu.getTime());
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                sendTymczasowyCzasEksportu,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Asks for the server's last value for one shop and returns the reply struct. The same pattern
     * is repeated for Konto, Tow, Dok and Par ids.
     */
    public UdrStruct readLastSklepKontrId(Integer sklepId)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepKontrId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addIntegerValue("SklepId", sklepId);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.
                readLastSklepKontrId,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    public UdrStruct readLastSklepKontoId(Integer sklepId)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepKontoId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addIntegerValue("SklepId", sklepId);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepKontoId,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    public UdrStruct readLastSklepTowId(Integer sklepId)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepTowId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addIntegerValue("SklepId", sklepId);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepTowId,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * This one is keyed by the register serial number string, not by a shop id.
     */
    public UdrStruct readLastSklepDokId(String nrSeryjnyKasy)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepDokId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addStringValue("NrSeryjny", nrSeryjnyKasy);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepDokId,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    public UdrStruct readLastSklepParId(String nrSeryjnyKasy)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[readLastSklepParId]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        args.addStringValue("NrSeryjny", nrSeryjnyKasy);
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
            TPcmReplCommWorker.SCSPcmReplCommandType.readLastSklepParId,
            args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        else if (runRun.received != null)
          return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Sends the names to delete as a STRING table under "FileNames". Nothing is returned; success
     * is the absence of an exception.
     */
    public void deletePlikiEdi(ArrayList<String> fileNames)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[deletePlikiEdi]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        try {
          TBaseUdrTable fileNamesTable = new TBaseUdrTable(
              UdrStruct.FieldType.STRING);
          // A null list throws NullPointerException here. An empty list sends an empty table.
          for (int i = 0; i < fileNames.size(); i++) {
            fileNamesTable.addElement(fileNames.get(i));
          }
          args.addTableValue("FileNames", fileNamesTable);
        } catch (UdrException e) {
          throw new EStoreServerDsException(e.getMessage(), e);
        }
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.deletePlikiEdi,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        // The reply struct is ignored. Only retErr decides the outcome, so a null reply is not
        // treated as a lost connection here.
        return;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Same request shape as deletePlikiEdi, but under the deletePlikiObce command.
     */
    public void deletePlikiObce(ArrayList<String> fileNames)
        throws EStoreServerDsException {
      if (locLog != null)
        locLog.logEvent(Level.INFO, "[deletePlikiObce]");
      if (remoteRes != null && getConnectionStatus()) {
        TBasicUdrStruct args = new TBasicUdrStruct();
        try {
          TBaseUdrTable fileNamesTable = new TBaseUdrTable(
              UdrStruct.FieldType.STRING);
          for (int i = 0; i < fileNames.size(); i++) {
            fileNamesTable.addElement(fileNames.get(i));
          }
          args.addTableValue("FileNames", fileNamesTable);
        } catch (UdrException e) {
          throw new EStoreServerDsException(e.getMessage(), e);
        }
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.deletePlikiObce,
                args);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        return;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Unlike the other send methods, a null reply is returned to the caller instead of being
     * turned into the connection exception.
     */
    public UdrStruct sendPlikEdiZeSklepu(UdrStruct fileData)
        throws EStoreServerDsException {
      // fileData is used directly as the request struct, so its field layout must already match
      // what the sendPlikEdi command expects.
      if (remoteRes != null && getConnectionStatus()) {
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.sendPlikEdi,
                fileData);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Same contract as sendPlikEdiZeSklepu: a null reply is passed back to the caller, and
     * fileData is sent as the whole request.
     */
    public UdrStruct sendPlikObcyZeSklepu(UdrStruct fileData)
        throws EStoreServerDsException {
      if (remoteRes != null && getConnectionStatus()) {
        RunDbxSendAndReceiveStruct runRun = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                TPcmReplCommWorker.SCSPcmReplCommandType.sendPlikObcy,
                fileData);
        runRun.listener = null;
        runRun.run();
        if (runRun.retErr != null)
          throw runRun.retErr;
        return runRun.received;
      }
      if (locLog != null)
        locLog.logEvent(Level.SEVERE,
            "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
      throw new EStoreServerDsException(
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }
}
