// Stand-in for com.wn.retail.iscan.ifcpos_3_0.communication.IfcAdapter (iScan self-checkout
// interface, vendor SDK not served by Maven Central). It keeps a TCP link to the self-checkout
// system's main interface host and port open until it ends or stop() is called. The vendor's wire
// protocol is not part of the stand-in, so the calls of the POS events group fail with a
// CommunicationException, which the POS side logs as for any broken link.
package com.wn.retail.iscan.ifcpos_3_0.communication;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcConfirmationDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcInputDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTranslation;
import com.wn.retail.iscan.ifccommon_3_0.internal2.CommunicationException;
import com.wn.retail.iscan.ifccommon_3_0.methods.IIfcCancelGroup;
import com.wn.retail.iscan.ifccommon_3_0.methods.IIfcMainGroup;
import com.wn.retail.iscan.ifccommon_3_0.methods.IIfcPosEventsGroup;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcAttendantStatusTextReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerConfirmationRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerInputRequestReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcCustomerStatusTextReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPosStatusChangeReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterOutOfPaperReturn;
import com.wn.retail.iscan.ifccommon_3_0.results.IfcPrinterProblemReturn;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public class IfcAdapter {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final String mainInterfaceHost;
    private final int mainInterfacePort;
    private final IIfcMainGroup mainGroup;
    private final String posEventsGroupHost;
    private final int posEventsGroupPort;
    private final IIfcCancelGroup cancelGroup;

    private volatile Socket link;

    private final IIfcPosEventsGroup posEventsGroup = new IIfcPosEventsGroup() {

        @Override
        public IfcAttendantStatusTextReturn attendantStatusText(IfcMessage message, List<IfcTranslation> translations) throws CommunicationException {
            throw unavailable("attendantStatusText");
        }

        @Override
        public IfcCustomerStatusTextReturn customerStatusText(IfcMessage message) throws CommunicationException {
            throw unavailable("customerStatusText");
        }

        @Override
        public IfcAttendantConfirmationRequestReturn attendantConfirmationRequest(IfcConfirmationDescriptor descriptor, String key, boolean finalResponse) throws CommunicationException {
            throw unavailable("attendantConfirmationRequest");
        }

        @Override
        public IfcCustomerConfirmationRequestReturn customerConfirmationRequest(IfcConfirmationDescriptor descriptor, boolean finalResponse) throws CommunicationException {
            throw unavailable("customerConfirmationRequest");
        }

        @Override
        public IfcAttendantInputRequestReturn attendantInputRequest(IfcInputDescriptor descriptor, String key) throws CommunicationException {
            throw unavailable("attendantInputRequest");
        }

        @Override
        public IfcCustomerInputRequestReturn customerInputRequest(IfcInputDescriptor descriptor) throws CommunicationException {
            throw unavailable("customerInputRequest");
        }

        @Override
        public IfcPosStatusChangeReturn posStatusChange(IfcMessage message) throws CommunicationException {
            throw unavailable("posStatusChange");
        }

        @Override
        public IfcPrinterOutOfPaperReturn printerOutOfPaper() throws CommunicationException {
            throw unavailable("printerOutOfPaper");
        }

        @Override
        public IfcPrinterProblemReturn printerProblem(IfcMessage message) throws CommunicationException {
            throw unavailable("printerProblem");
        }
    };

    public IfcAdapter(String mainInterfaceHost, int mainInterfacePort, IIfcMainGroup mainGroup,
            String posEventsGroupHost, int posEventsGroupPort, IIfcCancelGroup cancelGroup,
            String cancelGroupHost, int cancelGroupPort, String keepaliveHost, int keepalivePort) {
        this.mainInterfaceHost = mainInterfaceHost;
        this.mainInterfacePort = mainInterfacePort;
        this.mainGroup = mainGroup;
        this.posEventsGroupHost = posEventsGroupHost;
        this.posEventsGroupPort = posEventsGroupPort;
        this.cancelGroup = cancelGroup;
    }

    private CommunicationException unavailable(String call) {
        return new CommunicationException(call + ": no link to the self-checkout POS events group at "
                + posEventsGroupHost + ":" + posEventsGroupPort);
    }

    /** Connects to the main interface and returns when the link ends or stop() is called. */
    public void runWithWait() throws CommunicationException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mainInterfaceHost, mainInterfacePort), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            closeQuietly(socket);
            throw new CommunicationException("Cannot connect to " + mainInterfaceHost + ":" + mainInterfacePort, e);
        }
        link = socket;
        try {
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[1024];
            while (in.read(buffer) >= 0) {
                // Nothing is understood of what the other side sends; the link is only held.
            }
        } catch (IOException e) {
            if (link != null) {
                throw new CommunicationException("Link to " + mainInterfaceHost + ":" + mainInterfacePort + " broken", e);
            }
        } finally {
            link = null;
            closeQuietly(socket);
        }
    }

    public void stop() {
        Socket socket = link;
        link = null;
        if (socket != null) {
            closeQuietly(socket);
        }
    }

    public boolean isRunning() {
        Socket socket = link;
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    protected IIfcPosEventsGroup getPosEventsGroup() {
        return posEventsGroup;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
