/*
 * Collects payment method definitions as XML elements and writes them to payments.xml in a
 * configuration directory. The flow matches the groups writer: the constructor normalises and
 * tries to create the directory, addPayment queues one element with id, name and type, and
 * saveConfig attaches the queue under a "payments" root. It then writes the file as UTF-8,
 * overwriting it. Unlike group names, payment names are stored as given, without tag stripping.
 */
package pl.com.galnolix.poshtsc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

public class TPosHTSCConfigPayments {
    
    private String configDir;
    private String XML_NAME = "payments.xml";

    private TXMLElement paymentList;
    private List<TXMLElement> payments;
    
    public TPosHTSCConfigPayments(String configDir) {
        this.configDir = configDir;
        if(!this.configDir.endsWith(File.separator)) {
            this.configDir += File.separator;
        }
        paymentList = new TXMLElement("payments", "");
        payments = new ArrayList<>();
        try {
            if(!new File(this.configDir).isDirectory()) {
                new File(this.configDir).mkdirs();
            }
        } catch (Exception ex) { }
    }
    
    public void addPayment(int payId, String payName, String type) {
        TXMLElement group = new TXMLElement("payment", "");
        group.addSubElement("id", Integer.toString(payId));
        group.addSubElement("name", payName);
        group.addSubElement("type", type);
        payments.add(group);
    }
    
    public void saveConfig() throws Exception {
        for(TXMLElement el : payments) {
            paymentList.addSubElement(el);
        }
        TXMLHandler handler = new TXMLHandler();
        OutputStream os = null;
        try {
            os = new FileOutputStream(configDir + XML_NAME, false);
            handler.writeXMLDocument(paymentList, os, "utf-8");
            os.close();
        } catch (Exception e) {
            // Any failure while opening or writing is rethrown wrapped, with the file name in the
            // message and the original exception kept as the cause.
            throw new Exception("Błąd podczas zapisu " + XML_NAME, e);
        }
    }
}
