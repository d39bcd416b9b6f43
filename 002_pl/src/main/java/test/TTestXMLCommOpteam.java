/*
 * Sends one SOAP UseVoucher request to a coupon web service over plain HTTP and receives the
 * parsed reply. run opens a console journal and builds a TXMLCommClient with the same 10000 and
 * 45000 timeouts used elsewhere. It assembles the envelope as a TXMLElement tree and calls
 * sendAndReceive with a SOAPAction header and Content-Encoding set to identity. The tree is built
 * top-down: each addSubElement returns the new child, which the following lines fill in.
 */
package test;

import java.io.IOException;

import org.xml.sax.SAXException;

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

public class TTestXMLCommOpteam {

    public static void main(String[] args) throws ELabelPrintingException, EXMLCommException, IOException, SAXException {

        new TTestXMLCommOpteam().run();
    }

    private void run() throws ELabelPrintingException, EXMLCommException, IOException, SAXException {

        IEventJournal log = EventJournalFactory.createEventJournalConsole();

        if (false) {
            TXMLCommClient client = new TXMLCommClient("https://loyalty.example/LoYWS1/",
                    10000,
                    45000,
                    "d:\\Instrukcje\\eVoucher\\JKS\\client.jks",
                    "KEYSTORE_PASSWORD",
                    "pepclient",
                    log,
                    new TXMLHandlerCreator());
            TXMLElement data = new TXMLElement("soap:Envelope", "");
            data.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            data.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            data.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
            IXMLElement dataRequest = data.addSubElement("soap:Body", "");
        }

        if (true) {
            TXMLCommClient client = new TXMLCommClient("http://coupons.example:85/WSCoupons/CouponsWS.asmx",
                    10000,
                    45000,
                    "d:\\Instrukcje\\eVoucher\\JKS\\client.jks",
                    "KEYSTORE_PASSWORD",
                    "pepclient",
                    log,
                    new TXMLHandlerCreator());

            // The root element declares the xsi, xsd and soap prefixes, so the soap: names added
            // below resolve against them.
            TXMLElement data = new TXMLElement("soap:Envelope", "");
            data.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            data.addAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            data.addAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
            TXMLElement dataRequest = data.addSubElement("soap:Body", "");
            // The operation element declares its own default namespace, which its identity and
            // barcode children inherit.
            TXMLElement dataConnect = dataRequest.addSubElement("UseVoucher", "");
            dataConnect.addAttribute("xmlns", "http://payments.example/");

            // login, tid and mid are grouped under identity, while barcode sits beside identity
            // directly under UseVoucher.
            TXMLElement dataVoucher = dataConnect.addSubElement("identity", "");
            dataVoucher.addSubElement("login", "1");
            dataVoucher.addSubElement("tid", "TERMINAL_ID");
            dataVoucher.addSubElement("mid", "MERCHANT_ID");
            dataConnect.addSubElement("barcode", "9040500005275362743952");
            
            // The action is the operation's namespace followed by its name, wrapped in literal
            // double quotes as the SOAP envelope convention expects.
            TXMLCommProperty prop = new TXMLCommProperty("SOAPAction", "\"http://payments.example/UseVoucher\"");
            // data is the root Envelope, so the whole document is sent; both header properties
            // follow it as extra arguments.
            IXMLElement retVal = client.sendAndReceive(data,
                    prop,
                    new TXMLCommProperty("Content-Encoding", "identity"));

        }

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
