/*
 * Starts an HTTPS XML server and a client in the same process and makes one round trip between
 * them. run reads the XMLComm section of a config file and opens a console event journal that both
 * sides share. It then starts a TXMLCommServer on port 3452, whose TServerListener builds every
 * reply, and points a TXMLCommClient at that port with the same keystore to send a small
 * TestowyXML document. The server has to be running before the client sends, and it is disposed
 * once the reply arrives.
 */
package test;

import java.io.IOException;

import org.xml.sax.SAXException;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.labelprinting2.ELabelPrintingException;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommClient;
import pl.com.galnolix.utilities.xmlcomm.TXMLCommProperty;
import pl.com.galnolix.utilities.xmlcomm.server.IXMLCommServerListener;
import pl.com.galnolix.utilities.xmlcomm.server.TXMLCommServer;

public class TTestXMLComm {

    public static void main(String[] args) throws ELabelPrintingException, EXMLCommException, IOException, SAXException {

        new TTestXMLComm().run();
    }
    private TXMLCommClient client;

    private void run() throws ELabelPrintingException, EXMLCommException, IOException, SAXException {

        IConfigParamController ctrl = AppConfigFactory.createConfigParamController("c:\\Projects\\Java\\PcPos7.baza\\xmltest.conf", "XMLComm", "");

        AppConfigFactory.createSingleSectionParams(ctrl, "XMLComm");

        IEventJournal log = EventJournalFactory.createEventJournalConsole();

        TXMLCommServer server = new TXMLCommServer(3452, //port
                10, //timeout przy recive
                false, //czy wlaczyc wczesniej
                true, //uruchomic https
                false,  //uruchomic klient certificate
                "c:\\SSLCerts\\Server\\server.jks",
                "KEYSTORE_PASSWORD",
                log);
        // Registers the handler; whatever onDataReceived returns is what the server sends back for
        // a request.
        server.setListener(new TServerListener());
        server.start();

        // The port in this URL must match the 3452 given to the server, and the client loads the
        // same keystore file the server uses.
        client = new TXMLCommClient("https://127.0.0.1:3452/",
                10000,  // timeout przy polaczniu
                45000,   //timeout przy czytaniu
                "c:\\SSLCerts\\Server\\server.jks",
                "KEYSTORE_PASSWORD",
                "galnolix",
                log,
                new TXMLHandlerCreator());
        TXMLElement data = new TXMLElement("TestowyXML", "");
        data.addSubElement("ElementCS", "Wart1");
        // Blocks until the reply arrives, which here is the listener's TestowyXML holding
        // ElementSC; the extra property sets Content-Encoding to identity.
        IXMLElement retVal = client.sendAndReceive(data, new TXMLCommProperty("Content-Encoding", "identity"));
        
        server.dispose();
        }

    private class TServerListener implements IXMLCommServerListener {

        @Override
        public IXMLElement onDataReceived(IXMLElement data) {
            TXMLElement ret = new TXMLElement("TestowyXML", "");
            ret.addSubElement("ElementSC", "Wart2");

            return ret;
        }
    }
}
