/*
 * Starts an office process that accepts socket connections, waits five seconds, then builds a UNO
 * connection by hand. The steps are a local component context, a raw socket connection, a urp
 * bridge over it, and the remote service manager. From the remote default context it creates a
 * Desktop and keeps it as the component loader. It prints whether the loader is available and then
 * disposes the bridge, which closes the connection again. The fields hold the bridge, contexts and
 * loader between these steps.
 */
package test;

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

/**
 * Simple class to test OpenOffice API through connections (and closing them at the end)
 *
 */
public class TTestOpenOfficeClose {
    private XBridge bridge = null;
    private XComponentContext xRemoteContext = null;
    private XComponentLoader officeComponentLoader;
    private XMultiComponentFactory xRemoteServiceManager = null;
    /**
     * Connection string the connector uses; its port 8100 matches the accept string passed to the
     * office process in startOO.
     */
    private String con = "socket,host=localhost,port=8100";


    /**
     * Main function
     *
     */
    public static void main (String args[]) throws Exception {
        // startOO must run first so the office process is listening before useConnection connects.
        TTestOpenOfficeClose test = new TTestOpenOfficeClose (args);
        test.startOO();
        test.useConnection();
    }

    /**
     * Constructor
     *
     */
    public TTestOpenOfficeClose (String[] args) {
    }

    /**
     * Launches the office process with a socket acceptor for the urp protocol and no startup
     * document or recovery dialogs.
     */
    private void startOO () {
        try {
            Runtime.getRuntime().exec(
                "/Applications/OpenOffice.org.app/Contents/MacOS/soffice.bin -nologo -nodefault -norestore -nocrashreport -nolockcheck -accept=socket,host=127.0.0.1,port=8100;urp;");
            // The fixed 5000 ms wait gives the process time to open its socket; if it is not
            // ready, the connect in useConnection fails.
            Thread.sleep(5000);
        } catch (IOException e) {
            // Failures are only printed, so main still goes on to useConnection.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connect to soffice using a connection string
     *
     */
    public void useConnection()
        throws Exception {

        try {
            // A null argument bootstraps a local context with no extra entries; it is used only to
            // create the connector and bridge factory.
            xRemoteContext = Bootstrap.createInitialComponentContext(null);


            Object urlResolver = xRemoteContext.getServiceManager().createInstanceWithContext("com.sun.star.connection.Connector", xRemoteContext);
            XConnector xConnector = UnoRuntime.queryInterface(XConnector.class, urlResolver);
            // Opens the raw socket connection; a refused connection throws and leaves
            // useConnection through its throws clause.
            XConnection xConnection = xConnector.connect(con);

            // A null connection is only reported and execution continues.
            if (xConnection == null) {
                System.out.println("Connection is null");
            }

            Object o = xRemoteContext.getServiceManager().createInstanceWithContext(
                "com.sun.star.bridge.BridgeFactory", xRemoteContext);
            XBridgeFactory xBridgeFactory = UnoRuntime.queryInterface(XBridgeFactory.class, o);

            if (xBridgeFactory == null) {
                System.out.println("bridge factory is null");
            }
            // create a new bridge
            bridge = xBridgeFactory.createBridge("", "urp", xConnection, null);

            // from now on the connection can be used remotely in
            // UNO calls. Get the remote service manager
            // and convert it to XMultiComponentFactory

            XComponent closeBridgeFor = UnoRuntime.queryInterface(XComponent.class, bridge);


            // The bridge, built with the urp protocol over the raw connection, hands out the
            // office's service manager under the name StarOffice.ServiceManager.
            Object s = bridge.getInstance("StarOffice.ServiceManager");
            xRemoteServiceManager = UnoRuntime.queryInterface(XMultiComponentFactory.class, s);

            // Services must be created in the remote DefaultContext, not in the local bootstrap
            // context.
            Object oConnectorContext = UnoRuntime.queryInterface(XPropertySet.class, xRemoteServiceManager).getPropertyValue("DefaultContext");
            XComponentContext xConnectorContext = UnoRuntime.queryInterface(XComponentContext.class, oConnectorContext);

            Object oDesktop = xRemoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", xConnectorContext);
            officeComponentLoader = UnoRuntime.queryInterface(XComponentLoader.class, oDesktop);



            String s1 = (null != officeComponentLoader) ? "available" : "not available";
            System.out.println("remote ServiceManager is " + s1);

            // Disposing the bridge closes the connection; officeComponentLoader keeps its
            // reference, but calls through it can no longer reach the office.
            closeBridgeFor.dispose();

        } catch (DisposedException e) {
            // On a disposed bridge the stored context is cleared before rethrowing, so a later
            // call cannot reuse it.
            xRemoteContext = null;
            throw e;
        }
    }
}
