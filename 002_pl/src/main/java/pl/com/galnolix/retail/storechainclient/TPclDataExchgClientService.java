/*
 * Runs a printer-style data exchange session against a store-chain server. Each dbx method first
 * checks that a remote resource exists and the connection is up. It then packs its arguments into
 * a UDR structure and runs the named worker command through a TStoreChainClientLib runner. The
 * result is the runner's error rethrown, its result returned, or a logged "no connection"
 * EStoreServerDsException. startExchangeSession connects and registers the printer, and
 * stopExchangeSession ends the session with the end-of-day flag set. The remote resource, the
 * logger and the connection status come from the base client service and are shared by every call.
 */
package pl.com.galnolix.retail.storechainclient;

import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.pcm72dataexchange.TPcm72DbxDataSource;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TPclDataExchgWorker;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Package-private, so callers get instances only through TStoreChainClientFactory's pcl factory
 * methods and see them as IPclDataExchgClientService.
 */
class TPclDataExchgClientService extends TBaseClientService implements IPclDataExchgClientService {

    TPclDataExchgClientService(ISrvAdress[] sa,
            pl.com.galnolix.eventlog.IEventJournal alog,
            String topPropPath,
            int readTimeout,
            boolean isSsl,
            IAppVersion appVersionInfo,
            String appAbbreviation,
            boolean exceptionOnException) {        
        // Every setting is handed to the base service; this class keeps no fields of its own.
        super(sa, alog, topPropPath, readTimeout, isSsl, appVersionInfo, appAbbreviation, exceptionOnException);
    }
    
    TPclDataExchgClientService(ISrvAdress[] sa,
            pl.com.galnolix.eventlog.IEventJournal alog,
            String host,
            String port,
            String userEmail,
            String superUserPass,
            String keyFileName,
            int readTimeout,
            IAppVersion appVersionInfo,
            boolean exceptionOnException, 
            String appAbbreviation) {
        super(sa, alog, host, port, userEmail, superUserPass, keyFileName, readTimeout, appVersionInfo, exceptionOnException, appAbbreviation);
    }
    /**
     * Laczy sie z serwerem i rozpoczyna sesje wymiany danych jako drukarka
     *
     * @param shopNr numer drukarki
     * @throws pl.com.galnolix.retail.storechainworker.EStoreServerDsException 
     */
    @Override
    public UdrStruct startExchangeSession(int shopNr, int[] appVersion, String appAbbreviation) throws EStoreServerDsException {
        UdrStruct ret = null;
        try {
            // connect() has to run first, because dbxStartSessionAsPrinter only sends its request
            // while getConnectionStatus() is true.
            connect();
            // The write mode travels as the enum constant's name string, here "Online".
            ret = dbxStartSessionAsPrinter(shopNr, TPcm72DbxDataSource.Pcm72DataSourceDokWriteType.Online.name(), appVersion, appAbbreviation);
        } catch (EStoreServerDsException ex) {
            throw ex;
        }
        return ret;
    }
    
    /**
     * Konczy sesje wymiany danych
     */
    @Override
    public void stopExchangeSession() {
        try {
            // Errors are only printed, so callers never learn that the stop failed, and that
            // includes the no-connection case.
            dbxStopSession(true);
        } catch (EStoreServerDsException ex) {
            ex.printStackTrace();
        }
    }    

    @Override
    public void dbxStopSession(boolean endOfDay) 
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxStopSession]");
        }
        
        // With no remote resource or no live connection, control skips the request and reaches the
        // severe log and exception at the end.
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct invokeParams = new TBasicUdrStruct();
            if (endOfDay) {
                // The flag is added only for end of day; otherwise an empty parameter struct is
                // sent.
                invokeParams.addBooleanValue("saveLastCommunicationSuccessTime", true);// zapis czasu ostatniej udanej komunikacji
            }
            TStoreChainClientLib.RunDbxReadStruct runReadStruct = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, 
                    TPclDataExchgWorker.getCommandName(TPclDataExchgWorker.PclDataExchgCmdType.pcldxStopDbxSession), invokeParams);
            // run() is called directly rather than on a new thread, so the request completes
            // before the error check below.
            runReadStruct.listener = null;
            runReadStruct.run();            
            // Success returns without reading any result; only the runner's error is passed on.
            if (runReadStruct.retErr != null) {
                throw runReadStruct.retErr;
            } else {
                return;
            }
        }
        // blad
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }
    
    /**
     * Rozpoczyna przekaz danych dla drukarki
     * @param printerNo identyfikator drukarki, ktora rejestruje sie w serwerze
     */
    @Override
    public UdrStruct dbxStartSessionAsPrinter(int printerNo, String dcWorkMode, int[] appVersion, String appAbbreviation)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[pcldxStartSessionAsPrinter] printerNr=" + printerNo + " WorkMode = " + dcWorkMode);
        }
        
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct invokeParams = new TBasicUdrStruct();
            TBaseUdrTable intTable = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);

            // Parameter names are the keys the server-side command reads, so they must match it
            // exactly.
            invokeParams.addIntegerValue("PrinterNr", new Integer(printerNo));
            invokeParams.addStringValue("DocumentWriteMode", new String(dcWorkMode));
            try {
                // appVersion must be non-null, since its length is read here. Each element is
                // boxed into the INTEGER table, so {7, 2, 15} becomes a three-element
                // ApplicationVersion table.
                for (int i = 0; i < appVersion.length; i++) {
                    intTable.addElement(new Integer(appVersion[i]));
                }
            } catch (UdrException ex) {
            }
            invokeParams.addTableValue("ApplicationVersion", intTable);
            invokeParams.addStringValue("ApplicationType", appAbbreviation);
            // A new 16-character string is generated for every session start and sent as
            // ClientVerifyPassword.
            String randomVerifyString = TStoreChainCommWorker.generateRandomString(16);// haslo weryfikujace klienta
            invokeParams.addStringValue("ClientVerifyPassword", randomVerifyString);
            
            TStoreChainClientLib.RunDbxReadStruct runReadStruct = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, 
                    TPclDataExchgWorker.getCommandName(TPclDataExchgWorker.PclDataExchgCmdType.pcldxStartDbxSessionAsPrinter), invokeParams);
            runReadStruct.listener = null;
            runReadStruct.run();            
            // The error takes precedence over any result. With neither an error nor a result
            // struct, control falls through to the no-connection log and exception below.
            if (runReadStruct.retErr != null) {
                throw runReadStruct.retErr;
            } else if (runReadStruct.retStruct != null) {
                return runReadStruct.retStruct;
            }
        }
        // blad
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));

    }

    @Override
    public UdrStruct dbxSendReceipt(UdrStruct transData)
            throws EStoreServerDsException {
        
        if (locLog != null) {
            // The log line is built only when a logger exists, so receipts are not read for
            // logging otherwise.
            String infoMessage = "[pcldxSendReceipt]";
        
            try {
                // Missing or non-integer fields are ignored, and the log then carries just the
                // tag. With PosId 3 and SystemNumber 1042 the line reads "[pcldxSendReceipt]
                // PosId=3, ReceiptId=1042".
                int posId      = transData.getFieldIntegerValue("PosId");
                int receiptId  = transData.getFieldIntegerValue("SystemNumber");

                infoMessage += " PosId=" + Integer.toString(posId) + ", ReceiptId=" + Integer.toString(receiptId);
            } catch (Throwable ex) {
            }

            locLog.logEvent(Level.INFO, infoMessage);
        }
        
        if (remoteRes != null && getConnectionStatus()) {
            // The caller's receipt struct is sent as it is, without wrapping, through the
            // send-and-receive runner instead of the read runner.
            TStoreChainClientLib.RunDbxSendAndReceiveStruct runReadStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
                    TPclDataExchgWorker.getCommandName(TPclDataExchgWorker.PclDataExchgCmdType.pcldxSendReceipt), transData);
            runReadStruct.listener = null;
            runReadStruct.run();            
            if (runReadStruct.retErr != null) {
                throw runReadStruct.retErr;
            } else {
                // The received struct is returned without a null check, unlike the other calls, so
                // a connected call with no error may return null.
                return runReadStruct.received;
            }
        }
        // blad
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }
    
    /**
     * Wysyla czas klienta do serwera i odczytuje odpowiedz
     * @param clientTime czas klienta
     */
    @Override
    public UdrStruct dbxSendAndReadTime(IDateTime clientTime) 
                       throws EStoreServerDsException {
        
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[pcldxSendAndReadTime]");
        }
        
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct invokeParams = new TBasicUdrStruct();
            // clientTime must be non-null; its getTime() value is stored as the ClientTime date
            // field.
            invokeParams.addDateValue("ClientTime", clientTime.getTime());
        
            TStoreChainClientLib.RunDbxReadStruct runReadStruct = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, 
                    TPclDataExchgWorker.getCommandName(TPclDataExchgWorker.PclDataExchgCmdType.pcldxSendAndReadTime), invokeParams);
            runReadStruct.listener = null;
            runReadStruct.run();            
            if (runReadStruct.retErr != null) {
                throw runReadStruct.retErr;
            } else if (runReadStruct.retStruct != null) {
                return runReadStruct.retStruct;
            }
        }
        // blad
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

}
