package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxReadIterator;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxReadStruct;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplCommWorker.SCSPcmReplCommandType;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

// Remote read and send operations for the replication client.
public class TPcmReplClientService extends TBaseClientService {
    
    /**
     * Both bounds are sent as date values under OdDnia and DoDnia, and a single struct is expected
     * back rather than an iterator.
     */
    public UdrStruct readIloscRozPrtMag( IDateTime dOd, IDateTime dDo ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readIloscRozPrtMag]" );
        // The && short-circuits, so getConnectionStatus() is not queried when remoteRes is null.
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            // getTime() is only reached inside the connected branch. A null date therefore raises
            // NullPointerException when connected, but the connection exception when not.
            dataToRead.addDateValue( "OdDnia", dOd.getTime() );
            dataToRead.addDateValue( "DoDnia", dDo.getTime() );
            // locLog may be null here and is passed on as is.
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readIloscRozPrtMag, dataToRead );
            oper.listener = null;
            // run() is called directly, so the request finishes on the calling thread before the
            // result fields are read. With listener null, no progress callbacks are made.
            oper.run();
            // The error is checked before the result, so a set retErr is thrown even if the
            // operation also produced a result.
            if (oper.retErr != null) throw oper.retErr;
            // A null result with no error falls through to the disconnected path below, so the
            // caller cannot tell an empty answer from a missing connection.
            if (oper.retStruct != null) return oper.retStruct;
        }
        // This is reached both when there is no remote resource or connection and when the
        // operation returned neither an error nor a result. Every method here logs and throws the
        // same message.
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrClosableIterator readRegulyRabatowe() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readRegulyRabatowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            // No parameter struct is built; null is passed as the request data.
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readRegulyRabatowe, null );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            // The iterator is returned still open. Nothing in this method closes it, so closing it
            // is left to the caller.
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrClosableIterator readNoweRegulyRabatowe( IDateTime czasRtlZm, Integer regulaId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readNoweRegulyRabatowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            // The change time is required here; only regulaId is optional.
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            // A null regulaId leaves the RegulaId key out of the request entirely instead of
            // sending a value.
            if (regulaId != null) {
                dataToRead.addIntegerValue( "RegulaId", regulaId.intValue() );
            }
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readNoweRegulyRabatowe, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrClosableIterator readRegulyPunktowe() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readRegulyPunktowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readRegulyPunktowe, null );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Only records after czasRtlZm are requested, sent under the OstZmiana key.
     */
    public UdrClosableIterator readSkladnikiZestawow( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSkladnikiZestawow]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readSkladnikiZestawow, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Unlike the read methods, this one logs no entry event. Only the failure path logs.
     */
    public UdrStruct sendSkladnikiWzorcaZeSklepu( UdrTable skladnikiWzorca ) throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToSend = new TBasicUdrStruct();
            // The whole table goes in one request under the single key SkladnikiWzorca.
            dataToSend.addTableValue( "SkladnikiWzorca", skladnikiWzorca );
            RunDbxSendAndReceiveStruct oper = new RunDbxSendAndReceiveStruct( remoteRes, locLog, SCSPcmReplCommandType.sendSkladnikiWzorcaZeSklepu, dataToSend );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            // The server's reply struct is returned. A null reply is treated like a lost
            // connection and ends in the exception below.
            if (oper.received != null) return oper.received;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrClosableIterator readSzablonyMenu() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSzablonyMenu]" );
        if (remoteRes != null && getConnectionStatus()) {
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readSzablonyMenu, null );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrClosableIterator readRozliczeniaCentralne( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readRozliczeniaCentralne]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readRozliczeniaCentralne, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrStruct readCentralneWyciagiBankowe() throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readCentralneWyciagiBankowe]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            // An empty struct, not null, is passed as the request data, even though no parameters
            // are added to it.
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readCentralneWyciagiBankowe, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrClosableIterator readReklamacjeCentralne( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readReklamacjeCentralne]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readReklamacjeCentralne, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrClosableIterator readKontrakty( IDateTime czasRtlZm ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readKontrakty]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", czasRtlZm.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readKontrakty, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Both the document id and the CzytajKontrahenta flag are always sent, even when the flag is
     * false.
     */
    public UdrStruct readDok( int dokId, boolean czytajKontrahenta ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readDok]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "DokId", dokId );
            dataToRead.addBooleanValue( "CzytajKontrahenta", czytajKontrahenta );
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readDok, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * Positions are requested by the same DokId key that readDok uses, and they come back as an
     * iterator rather than a struct.
     */
    public UdrClosableIterator readPozDok( int dokId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readPozDok]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "DokId", dokId );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readPozDok, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * The ostZmiana argument is sent under the same OstZmiana key as czasRtlZm in the other
     * methods.
     */
    public UdrClosableIterator readParagonyZreplikowane( IDateTime ostZmiana ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readParagonyZreplikowane]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addDateValue( "OstZmiana", ostZmiana.getTime() );
            RunDbxReadIterator oper = new RunDbxReadIterator( remoteRes, locLog, SCSPcmReplCommandType.readParagonyZreplikowane, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retIter != null) return oper.retIter;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * The serial number string is sent as is; a null or empty value is not checked here.
     */
    public UdrStruct readSklepyCentrNaModemach( String nrSeryjnyCentrNaModemach ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSklepyCentrNaModemach]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addStringValue( "NrSeryjnyCentrNaModemach", nrSeryjnyCentrNaModemach );
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepyCentrNaModemach, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    /**
     * No entry event is logged here. Both ids are always sent, including zero or negative values.
     */
    public UdrStruct readSklepDok( int sklepId, int sklepDokId ) throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "SklepId", sklepId );
            dataToRead.addIntegerValue( "SklepDokId", sklepDokId );
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepDok, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrStruct readSklepDokIdIlosc( int sklepId, int ostSklepDokId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSklepDokIdIlosc]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            // OstSklepDokId is always sent, whatever its value.
            dataToRead.addIntegerValue( "OstSklepDokId", ostSklepDokId );
            // Only a positive sklepId is sent. Zero or a negative id omits SklepId, so sklepId 0
            // with ostSklepDokId 15 sends only OstSklepDokId=15.
            if (sklepId > 0) {
                dataToRead.addIntegerValue( "SklepId", sklepId );
            }
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepDokIdIlosc, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }

    public UdrStruct readSklepDokId( int sklepId, int ostSklepDokId ) throws EStoreServerDsException {
        if (locLog != null) locLog.logEvent( Level.INFO, "[readSklepDokId]" );
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct dataToRead = new TBasicUdrStruct();
            dataToRead.addIntegerValue( "OstSklepDokId", ostSklepDokId );
            // As in readSklepDokIdIlosc, SklepId is included only when greater than zero.
            // Otherwise the request carries only OstSklepDokId.
            if (sklepId > 0) {
                dataToRead.addIntegerValue( "SklepId", sklepId );
            }
            // The request data has the same shape as in readSklepDokIdIlosc; only the command type
            // differs.
            RunDbxReadStruct oper = new RunDbxReadStruct( remoteRes, locLog, SCSPcmReplCommandType.readSklepDokId, dataToRead );
            oper.listener = null;
            oper.run();
            if (oper.retErr != null) throw oper.retErr;
            if (oper.retStruct != null) return oper.retStruct;
        }
        if (locLog != null) locLog.logEvent( Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
        throw new EStoreServerDsException( "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia" );
    }
    
}
