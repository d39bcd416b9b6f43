/*
 * Collects product groups and products as XML elements in memory and writes them to groups.xml in
 * one configuration directory. The constructor makes the directory path end with the separator and
 * tries to create the directory. addGroup and addItem only queue elements; nothing reaches disk
 * until saveConfig attaches the queued groups, then the products, under one "groups" root and
 * writes it as UTF-8. Names are cleaned by TPosHTSCConfigTools.parseName before they are stored.
 */
package pl.com.galnolix.poshtsc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

public class TPosHTSCConfigGroups {
    
    private String configDir;
    private String XML_NAME = "groups.xml";

    private TXMLElement groupList;
    private List<TXMLElement> groups;
    private List<TXMLElement> products;
    
    public TPosHTSCConfigGroups(String configDir) {
        this.configDir = configDir;
        // The trailing separator lets saveConfig build the file path by plain concatenation: on a
        // system using "/", "cfg" becomes "cfg/", giving "cfg/groups.xml".
        if(!this.configDir.endsWith(File.separator)) {
            this.configDir += File.separator;
        }
        groupList = new TXMLElement("groups", "");
        groups = new ArrayList<>();
        products = new ArrayList<>();
        try {
            // A failure to create the directory is swallowed here; it shows up later as the
            // exception from saveConfig when the file cannot be opened.
            if(!new File(this.configDir).isDirectory()) {
                new File(this.configDir).mkdirs();
            }
        } catch (Exception ex) { }
    }
    
    public void addGroup(int groupId, String groupName, String groupExtId) {
        TXMLElement group = new TXMLElement("group", "");
        group.addSubElement("id", Integer.toString(groupId));
        group.addSubElement("name", TPosHTSCConfigTools.parseName(groupName));
        group.addSubElement("extid", groupExtId);
        groups.add(group);
    }
    
    public void addItem(String extId, int groupId, String name, String barcode) {
        
        TXMLElement product = new TXMLElement("product", "");
        product.addSubElement("extId", extId);
        product.addSubElement("groupid", Integer.toString(groupId));
        product.addSubElement("name", TPosHTSCConfigTools.parseName(name));
        product.addSubElement("barcode", barcode);
        products.add(product);
    }
    
    public void saveConfig() throws Exception {
        
        // Groups are attached first, so in the written file every group element precedes every
        // product element, whatever order the add calls came in.
        for(TXMLElement el : groups) {
            groupList.addSubElement(el);
        }
        for(TXMLElement el : products) {
            groupList.addSubElement(el);
        }
        
        TXMLHandler handler = new TXMLHandler();
        OutputStream os = null;
        try {
            // false opens the file for overwriting, not appending, so each save replaces the
            // previous content.
            os = new FileOutputStream(configDir + XML_NAME, false);
            handler.writeXMLDocument(groupList, os, "utf-8");
            os.close();
        } catch (Exception e) {
            throw new Exception("Błąd podczas zapisu " + XML_NAME, e);
        }
    }
    
}
