/*
 * Holds a lazily created remote resource to the fuel-station server and tracks whether the link
 * and the session are up. connect opens the session and tries to connect at once.
 * getRemoteConnection then reuses the open resource or builds a new one, refusing while the
 * session is stopped. connectionStatus is assigned only in the synchronized setConnectionStatus,
 * which tells the listener only on a real transition and, on restore, asks the dispenser-status
 * refresher to resend everything. stopSession ends the session, so later getRemoteConnection calls
 * fail until connect is called again.
 */
package pl.com.galnolix.petrol.client;

import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.TPetrolCommonWorker;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * TConnection - klasa pomocnicza do zarządzania połączeniem z serwerem. 
 * 
 *
 */
class TConnection {

    //służy do komunikacji z serwerem
    private volatile IRemoteResource ds = null;
    //status połączenia z serwerem
    private volatile boolean connectionStatus;
    //status rozpoczęcia sesji połączeniowej
    private volatile boolean isSessionStart;
    /**
     * May be null, in which case logError silently drops the message.
     */
    private IEventJournal logger = null;

    //parametry połączenia do serwera
    private String host = "";
    private int port;
    //callback do zmiany w statusie serwera
    private IConnectionStateListener connectionListener = null;
    /**
     * Refresher told to resend all dispenser data after a reconnect. It is set from outside and
     * may stay null.
     */
    private TPetrolClientService.TRefreshDispensersStatus status = null;

    TConnection(String host, int port, IEventJournal logger) {
        this.host = host;
        this.port = port;
        this.logger = logger;
    }

    /**
     * The new listener is told the current state at once, so it need not wait for the next
     * transition. Passing null just detaches the old one.
     */
    void setConnectionStateListener(IConnectionStateListener l) {
        connectionListener = l;
        //przy przypisaniu callbacka inicjalizuj stan serwera
        if (connectionListener != null) {
            if (getConnectionStatus()) {
                connectionListener.connectionRestored();
            } else {
                connectionListener.connectionLost();
            }
        }
    }

    void setRefreshDispensersStatus(TPetrolClientService.TRefreshDispensersStatus status) {
        this.status = status;
    }

    boolean getConnectionStatus() {
        return connectionStatus;
    }

    boolean getSessionStart() {
        return isSessionStart;
    }

    void stopSession() {
        //zakończ sesję i zamknij połączenie
        isSessionStart = false;
        closeConnection();
    }

    //służy do pobierania wersji oprogramowania serwera
    IAppVersion getServerAppVersion() {
        return ds != null ? ds.getServerAppVersion() : TAppVersionFactory.createNullAppVersion();
    }

    /**
     * Release is tried first, and close runs in finally even if release fails. The status then
     * drops to false, notifying on a transition, and ds is cleared so the next getRemoteConnection
     * builds a fresh resource.
     */
    void closeConnection() {
        try {
            if (ds != null) {
                ds.release();
            }
        } catch (EClientException ex) {
            logError("Błąd podczas zamykania połączenia", ex);
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        setConnectionStatus(false);
        ds = null;
    }

    /**
     * A failure is swallowed here because getRemoteConnection has already set the status to false,
     * so the listener learns of it that way.
     */
    void connect() {
        isSessionStart = true;
        try {
            getRemoteConnection();
        } catch (EPetrolUdrServer ex) {
        }
    }

    /**
     * Lazy: an existing ds is returned without checking it is still alive. reconnect is how a new
     * one is forced.
     */
    IRemoteResource getRemoteConnection() throws EPetrolUdrServer
    {
        if (!isSessionStart) {
            throw new EPetrolUdrServer("Zatrzymanie sesji połączenia z serwerem stacji paliw....");
        }
        if (ds == null) {
            try {
                ds = createRemoteResource();
                setConnectionStatus(true);
            } catch (EClientException ex) {
                setConnectionStatus(false);
                throw new EPetrolUdrServer("Nie można połączyć się z serwerem");
            }
        }
        return ds;
    }

    /**
     * Closing first makes getRemoteConnection build a new resource. If the session was stopped, it
     * throws and nothing is reopened, so the status stays false.
     */
    void reconnect() {
        closeConnection();
        try {
            getRemoteConnection();
        } catch (EPetrolUdrServer ex) {
        }
    }

    /**
     * false to true calls connectionRestored, then setSendAll on the refresher. true to false
     * calls connectionLost. A repeated value notifies no one. Without a listener the refresher is
     * not told either.
     */
    private synchronized void setConnectionStatus(boolean status) {
        //gdy jest listener wywołaj go, gdy status się zmienia
        if (connectionListener != null && (status != connectionStatus)) {
            if (status) {
                connectionListener.connectionRestored();
                if (this.status != null) {
                    this.status.setSendAll();
                }
            } else {
                connectionListener.connectionLost();
            }
        }
        connectionStatus = status;
    }

    /**
     * The server type and name come from TPetrolCommonWorker. The numeric and boolean arguments go
     * to the factory unchanged.
     */
    IRemoteResource createRemoteResource() throws EClientException {
        return TRemoteClientFactory.createRemoteResource(host, port,
                TPetrolCommonWorker.getPetrolServerType(),
                TPetrolCommonWorker.getPetrolServerName(),
                UdrChannelFactory.createIdConverter(), null, logger,
                50000, false, false);

    }

    private void logError(String s, Throwable d) {
        if (logger != null) {
            logger.logEvent(Level.SEVERE, s, d);
        }
    }
}
