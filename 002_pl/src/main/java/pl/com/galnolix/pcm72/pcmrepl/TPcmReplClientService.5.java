package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Remote calls that read store data from the server and send store data to it.
 * Each call checks the connection, runs the request and returns the result or
 * throws an error.
 */
public class TPcmReplClientService extends TBaseClientService {

    /**
     * Asks the server for the rows of one store document, identified by store id and store
     * document id, and returns them as an iterator. This method never returns null: every path
     * without a result ends in an exception. The returned iterator is closable, and this method
     * does not close it.
     */
    public UdrClosableIterator readSklepPozDok(int aSklepId, int aSklepDokId)
            throws EStoreServerDsException {
        // remoteRes is tested first, so getConnectionStatus() is only called when a remote
        // resource exists. If either test fails, no request is sent and the method goes straight
        // to the error at the end.
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lMsgStruct = new TBasicUdrStruct();
            lMsgStruct.addIntegerValue("SklepId", aSklepId);
            lMsgStruct.addIntegerValue("SklepDokId", aSklepDokId);
            TPcmReplClientLib.RunDbxReadIterator ri = new TPcmReplClientLib.RunDbxReadIterator(
                    remoteRes, locLog,
                    TPcmReplCommWorker.SCSPcmReplCommandType.readSklepPozDok, lMsgStruct
            ); {
                // The braces after the constructor call open a plain statement block, not an
                // anonymous subclass, so these statements run once, right after construction. The
                // listener is cleared before run() is called. Because run() is called directly,
                // the request finishes on the calling thread before retErr and retIter are read.
                ri.listener = null;
                ri.run();
                // The error is checked before the result, so a failed call throws its own
                // exception even if retIter was also set. That exception is rethrown as it is,
                // without the connection message used below.
                if (ri.retErr != null) {
                    throw ri.retErr;
                }
                // If run() leaves both retErr and retIter null, control leaves the block and
                // reaches the same log entry and exception as a missing connection. An empty reply
                // therefore cannot be told apart from a dropped connection by the exception alone.
                if (ri.retIter != null) {
                    return ri.retIter;
                }
            }
        }
        // Logging is optional. When locLog is null, only the thrown exception reports the failure.
        // Every path that gets here uses the same message text, whatever the cause.
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Reads one struct from the server for the given document id and sequence number, optionally
     * limited to one store. It returns the struct or throws, and never returns null.
     */
    public UdrStruct readSklepRozlicza(int aSklepId, int aDokId, int aKolejnosc)
            throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lMsgStruct = new TBasicUdrStruct();
            // Unlike the store id, the document id and sequence number are always sent, including
            // zero and negative values.
            lMsgStruct.addIntegerValue("OstDokId", new Integer(aDokId));
            lMsgStruct.addIntegerValue("OstKolejnosc", new Integer(aKolejnosc));
            // The store id is added only when it is positive. Zero or a negative value leaves the
            // key out of the request. Key names are case-sensitive strings, and this one differs
            // in case from "SklepId" in readSklepPozDok, so renaming either one changes what the
            // server receives.
            if (aSklepId > 0) {
                lMsgStruct.addIntegerValue("sklepId", new Integer(aSklepId));
            }
            TPcmReplClientLib.RunDbxReadStruct rs = new TPcmReplClientLib.RunDbxReadStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepRozlicza, lMsgStruct
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.retStruct != null) {
                    return rs.retStruct;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * Reads one struct from the server for the given document id, optionally limited to one store.
     * It returns the struct or throws, and never returns null.
     */
    public UdrStruct readSklepZaleznosc(int aSklepId, int aDokId)
            throws EStoreServerDsException {
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lMsgStruct = new TBasicUdrStruct();
            lMsgStruct.addIntegerValue("OstDokId", new Integer(aDokId));
            // As in readSklepRozlicza, the store id key is sent only for positive ids and keeps
            // the lower-case spelling "sklepId".
            if (aSklepId > 0) {
                lMsgStruct.addIntegerValue("sklepId", new Integer(aSklepId));
            }
            TPcmReplClientLib.RunDbxReadStruct rs = new TPcmReplClientLib.RunDbxReadStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepZaleznosc, lMsgStruct
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.retStruct != null) {
                    return rs.retStruct;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła magazyn ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendMagazynZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        // The entry is logged at INFO before the connection check, so a call is recorded even when
        // it then fails for lack of a connection.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendMagazynZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The caller's struct is passed on as the request body without being checked or
            // extended here, so any keys the command needs must already be in aStrukt.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendMagazynZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                // A null reply with no error falls through to the no-connection exception, as in
                // the read methods.
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła dane sklepu ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The caller's struct is sent as it is. A reply struct is returned only when the call
            // reports no error and the reply is not null.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła dane sklep-magazyn ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepMagazynZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepMagazynZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepMagazynZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła opłatę ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendOplataZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendOplataZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendOplataZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła opłatę sklepu ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepOplataZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepOplataZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The caller's struct is sent as it is. Failures surface either as the rethrown call
            // error or as the no-connection exception.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepOplataZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła kartoteke asortymentu ze sklepu
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendAsortymentZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendAsortymentZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendAsortymentZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * sygnalizuje koniec wysyłania asortymentów ze sklepu
     *
     * @throws EStoreServerDsException
     */
    public UdrStruct finishAsortymentyZeSklepu()
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[finishAsortymentyZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The request body is a new empty struct on every call, so the command type is the
            // only information sent.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.finishAsortymentyZeSklepu, new TBasicUdrStruct()
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla formy platnosci ze sklepu POS 7
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendFormPlatnPos7ZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendFormPlatnPos7ZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendFormPlatnPos7ZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla nowa regule rabatowa
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendNowaRegulaRabatowaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendNowaRegulaRabatowaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendNowaRegulaRabatowaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla zalegle powiazania opakowan ze sklepu
     *
     * @throws EStoreServerDsException
     */
    public UdrStruct sendZaleglePowiazaniaOpakowanZeSklepu()
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendZaleglePowiazaniaOpakowanZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // Nothing from the caller is sent; the request body is a new empty struct.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendZaleglePowiazaniaOpakowanZeSklepu, new TBasicUdrStruct()
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla zalegle powiazania kont lojalnosciowych ze sklepu
     *
     * @throws EStoreServerDsException
     */
    public UdrStruct sendZapiszZaleglePowiazaniaKontLojZeSklepu()
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendZapiszZaleglePowiazaniaKontLojZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The command constant uses a shorter name than the method, so searching for the
            // method name will not find the command. The request body is an empty struct.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendZapiszZaleglePowKontLoj, new TBasicUdrStruct()
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla uzytkownika ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendUzytkownikaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendUzytkownikaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The caller's struct is sent as it is. A null reply is reported as a missing
            // connection.
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendUzytkownikaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla sklep uzytkownika ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepUzytkownikaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepUzytkownikaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepUzytkownikaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla role ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendRolaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendRolaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendRolaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyla sklep roli ze sklepu do centrali
     *
     * @param aStrukt
     * @throws EStoreServerDsException
     */
    public UdrStruct sendSklepRolaZeSklepu(UdrStruct aStrukt)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[sendSklepRolaZeSklepu]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepRolaZeSklepu, aStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }

    /**
     * wysyła tablicę paneli ze sklepu
     *
     * @param aTabPanel
     * @throws EStoreServerDsException
     */
    public UdrStruct sendPanelZeSklepu(UdrTable aTabPanel)
            throws EStoreServerDsException {
        // Unlike the other send methods, this one writes no INFO log on entry and builds its own
        // request instead of taking a ready struct.
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct lStrukt = new TBasicUdrStruct();
            // The table is wrapped in a new struct under the key "Panel". The server receives that
            // struct, not the bare table.
            lStrukt.addTableValue("Panel", aTabPanel);
            TPcmReplClientLib.RunDbxSendAndReceiveStruct rs = new TPcmReplClientLib.RunDbxSendAndReceiveStruct(
                    remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.sendPanelZeSklepu, lStrukt
            ); {
                rs.listener = null;
                rs.run();
                if (rs.retErr != null) {
                    throw rs.retErr;
                }
                if (rs.received != null) {
                    return rs.received;
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException("B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    }
}
