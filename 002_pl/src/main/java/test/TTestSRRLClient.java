/*
 * Runs an SRRL request round trip inside one process. A server is built over an XML communication
 * server on a local port, given a listener that answers every request, and started. A client is
 * then built over an HTTP client aimed at the same port and sends a card query, after which the
 * server is disposed. Each checked exception from either side is printed rather than thrown.
 */
package test;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.utilities.srrl.ESRRLException;
import pl.com.galnolix.utilities.srrl.ESRRLNativeError;
import pl.com.galnolix.utilities.srrl.ESRRLNativeException;
import pl.com.galnolix.utilities.srrl.ISRRLServerListener;
import pl.com.galnolix.utilities.srrl.TSRRLRequest;
import pl.com.galnolix.utilities.srrl.TSRRLResponse;
import pl.com.galnolix.utilities.srrl.TSRRLXMLClient;
import pl.com.galnolix.utilities.srrl.TSRRLXMLServer;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.server.TXMLCommServer;

public class TTestSRRLClient {

    public static void main(String[] args) throws VatRateInvalidParameterException {
        new TTestSRRLClient().run();
    }

    private void run() {
        try {
            IEventJournal eventJournal = EventJournalFactory.createEventJournal("aaa", "c:\\!\\!\\log", 100000, 2, Level.FINEST);
            IEventJournal consoleEventJournal = EventJournalFactory.createEventJournalConsole();
            // This port must equal the one in the client URL below, or the client's request
            // reaches no server.
            TXMLCommServer xmlCommServer = new TXMLCommServer(59890, 10, true, false, false, "", "", eventJournal);
            TSRRLXMLServer srrlXMLServer = new TSRRLXMLServer(xmlCommServer, "Opłatomat Demo", "1.0", eventJournal);
            final ISRRLServerListener serverListener = new TSRRLServerListener();
            // The listener is set before start so the first incoming request already has a
            // handler.
            srrlXMLServer.setListener(serverListener);
            srrlXMLServer.start();

            TXMLHandlerCreator xmlHandlerCreator = new TXMLHandlerCreator();
            TXMLCommClient xmlCommClient = new TXMLCommClient("http://127.0.0.1:59890", 5000, 10000, "", "", "", consoleEventJournal, xmlHandlerCreator);
            TSRRLXMLClient srrlXMLClient = new TSRRLXMLClient(xmlCommClient, "1234", 1, "pl", "PC-POS", "7.3.55.0", consoleEventJournal);

            TXMLElement body = new TXMLElement("body", "");
            body.addSubElement("cardCode", "1234567890");
            // Sends the cardQuery command with a body holding one cardCode element; the reply is
            // built by TSRRLServerListener.
            srrlXMLClient.sendAndReceive("cardQuery", body);
            srrlXMLServer.dispose();

        } catch (EXMLCommException ex) {
            ex.printStackTrace();
        } catch (ESRRLException ex) {
            ex.printStackTrace();
        } catch (ESRRLNativeError ex) {
            ex.printStackTrace();
        } catch (ESRRLNativeException ex) {
            ex.printStackTrace();
        } catch (EEventLogException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Answers every request, whatever its command or body, with a body holding isActive set to
     * true.
     */
    private class TSRRLServerListener implements ISRRLServerListener {

        @Override
        public TSRRLResponse onDataReceived(TSRRLRequest request) throws ESRRLNativeError, ESRRLNativeException {
            TXMLElement body = new TXMLElement("body", "");
            body.addSubElement("isActive", "true");
            return new TSRRLResponse(body);
        }
    }
}
