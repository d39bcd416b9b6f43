/*
 * Connects to an office process over a UNO socket and hands out the office Desktop as a component
 * loader. connect retries the socket connection for up to 30 seconds, launching a local office
 * process once if an attempt fails and the host is local. It then builds a urp bridge on that
 * connection, reads the office's default context and creates the Desktop from it. disconnect
 * disposes the bridge and, if requested at connect time, destroys the process launched here.
 * getComponentLoader returns null until connect has completed.
 */
package pl.com.galnolix.utilities.openoffice;

import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XBridge;
import com.sun.star.bridge.XBridgeFactory;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.XConnection;
import com.sun.star.connection.XConnector;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.lang.DisposedException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.IOException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Klasa nawiązuje połączenie z OpenOffice, a następnie inicjalizuje element uno
 * - loader komponentów, który jest wykorzystywany do tworzenia instancji obiektu
 * klasy TOoDocument.
 *
 */
class TOoConnector implements IOoConnector {

    private String locApplicationBin = "";    // ścieżka do pliku binarnej aplikacji pakietu biurowego
    private String locHost = "";
    private int locPort = -1;
    private boolean locKillOnDisconnect = false;
    /**
     * Set only by startLocalOo, so disconnect can destroy only a process this connector launched.
     */
    private Process locOoProcess = null;
    /**
     * May be null, and every logging call checks it first.
     */
    private IEventJournal locLog = null;

    // Elementy UNO
    private XConnection connection = null;
    private XBridge bridge = null;
    private XComponent bridgeComponent = null;
    private XComponentContext xRemoteContext = null;
    private XComponentLoader officeComponentLoader = null;
    private XMultiComponentFactory xRemoteServiceManager = null;

    TOoConnector( final IEventJournal log ){
        locLog = log;
    }

    /**
     * Nawiązuje połączenie z OpenOffice. Nawiązywanie połączenia jest
     * operacją czasochłonną.
     */
    @Override
    public void connect(final String applicationBin, final String host,
                        final int port, final boolean killOnDisconnect) throws Exception {

        locApplicationBin = applicationBin;
        locHost = host;
        locPort = port;
        locKillOnDisconnect = killOnDisconnect;

        // This local context is used only to create the Connector and BridgeFactory services. The
        // office's own context is fetched later through the bridge.
        xRemoteContext = Bootstrap.createInitialComponentContext(null);

        // keep trying to connect for up to 30 seconds
        long startTime = System.currentTimeMillis();

        Object xConnectorObject = null;
        XConnector xConnector = null;
        connection = null;

        int i = 0;
        boolean startedLocal = false;
        // Must match the -accept string that startLocalOo gives the office, so a locally started
        // process listens where this loop connects.
        String connectionString = "socket,host=" + locHost + ",port=" + Integer.toString(locPort);

        // Attempts follow one another without any pause. The loop ends only on a non-null
        // connection or on the timeout below.
        while (true) {
            try {
                // try to establish the connection
                xConnectorObject = xRemoteContext.getServiceManager().createInstanceWithContext("com.sun.star.connection.Connector", xRemoteContext);

                xConnector = UnoRuntime.queryInterface(XConnector.class, xConnectorObject);
                connection = xConnector.connect(connectionString);
                if (connection != null) {
                    if (locLog != null) {
                        locLog.logEvent(Level.INFO, "Connected to OpenOffice with connectionString=" + connectionString);
                    }
                    break;
                }
            } // if it failed, start a local OOo
            catch (Throwable e) {
                if (!startedLocal) {
                    // The local office is launched at most once per connect call, and startLocalOo
                    // does nothing for non-local hosts. An IOException from it propagates out of
                    // this catch block and ends connect.
                    startLocalOo();
                    startedLocal = true;
                }
            }

            // break on timeout of 30sec
            if (System.currentTimeMillis() - startTime > 30000L) {
                if (locLog != null) {
                    locLog.logEvent(Level.INFO, "Establishing connection to OpenOffice failed on timeout");
                }
                throw new Exception("OpenOffice connection timeout");
            }
            i++;
        }
        Object xUrpBridgeObject;

        try {
            xUrpBridgeObject = xRemoteContext.getServiceManager().createInstanceWithContext("com.sun.star.bridge.BridgeFactory", xRemoteContext);
            XBridgeFactory xBridgeFactory = UnoRuntime.queryInterface(XBridgeFactory.class, xUrpBridgeObject);

            if (xBridgeFactory == null) {
                connection.close();

                throw new Exception("OpenOffice bridge factory is null");
            }

            // disposing the bridge means closing the connection
            bridge = xBridgeFactory.createBridge("", "urp", connection, null);
            // Kept as an XComponent so that disconnect can dispose the bridge.
            bridgeComponent = UnoRuntime.queryInterface(XComponent.class, bridge);

            // The bridge's initial object is the remote service manager. Its DefaultContext
            // property supplies the office-side context needed to create the Desktop.
            Object rInitialObject = bridge.getInstance("StarOffice.ServiceManager");
            xRemoteServiceManager = UnoRuntime.queryInterface(XMultiComponentFactory.class, rInitialObject);

            // Retrieve the component context (it's not yet exported from the office)
            // Query for the XPropertySet interface.
            XPropertySet xPropertySet = UnoRuntime.queryInterface(XPropertySet.class, xRemoteServiceManager);
            // Get the default context from the office server.
            Object oDefaultContext = xPropertySet.getPropertyValue("DefaultContext");
            // Query for the interface XComponentContext.
            XComponentContext xOfficeComponentContext = UnoRuntime.queryInterface(XComponentContext.class, oDefaultContext);

            // The Desktop is queried for XComponentLoader, which is what getComponentLoader hands
            // out for opening documents.
            Object oDesktop = xRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", xOfficeComponentContext);
            officeComponentLoader = UnoRuntime.queryInterface(XComponentLoader.class, oDesktop);

            // The raw connection is closed before failing, so no socket stays open when no loader
            // is available.
            if (officeComponentLoader == null) {
                connection.close();
                throw new Exception("officeComponentLoader not available");
            }
        } catch (DisposedException e) {
            // bridge already closed, release the target as well
            xRemoteContext = null;
            connection.close();

            throw e;
        }
    }

    @Override
    public void disconnect(){
        // Null when connect never reached bridge creation, in which case nothing is disposed.
        if (bridgeComponent != null) {
            bridgeComponent.dispose();
        }

        // Close the OOo process started by this connector, if requested
        if (locKillOnDisconnect && locOoProcess != null) {
            locOoProcess.destroy();
        }
    }

    /**
     * Implementacja IOoConnector.getComponentLoader
     * @return
     */
    @Override
    public XComponentLoader getComponentLoader() {
        // Returns null before a successful connect.
        return officeComponentLoader;
    }

    /**
     * Uruchamia lokalną instancję OpenOffice, jeśli host jest lokalny.
     * @throws IOException
     */
    private void startLocalOo() throws IOException {
        if (!(locHost.equalsIgnoreCase("localhost") || locHost.equalsIgnoreCase("127.0.0.1"))) {
            return;
        }
        try {

            // The command is a single string, and Runtime.exec(String) splits it on whitespace, so
            // the binary path must not contain spaces.
            String cmdArray = locApplicationBin  + " ";

            cmdArray += "-nologo -nodefault -norestore -nocrashreport -nolockcheck ";
            // Makes the office listen on the same host and port as connectionString in connect,
            // using the urp protocol.
            cmdArray += "-accept=socket,host=" + locHost + ",port=" + Integer.toString(locPort) + ";urp;";

            if (locLog != null) {
                locLog.logEvent(Level.INFO, "Trying to start OpenOffice with command=" + cmdArray);
            }

            // exec returns once the process is launched, not once it accepts connections, so
            // connect keeps retrying afterwards.
            locOoProcess = Runtime.getRuntime().exec(cmdArray);

            if (locLog != null) {
                locLog.logEvent(Level.INFO, "OpenOffice started");
            }
        } catch (IOException e) {
            // The stack trace is printed and the exception rethrown, so connect still fails with
            // it.
            e.printStackTrace();
            throw e;
        }
    }

}
