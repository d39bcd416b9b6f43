/*
 * SAX handler that builds a TXMLElement tree while parsing and writes such a tree back as indented
 * XML. currElement tracks the innermost open element: startElement attaches a new node to it and
 * descends, and endElement trims the text and climbs to the parent. The first element seen becomes
 * the root, and startDocument resets both so one instance can parse again.
 */
package pl.com.galnolix.utilities.xml;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler do obsługi plików XML
 */
public class TXMLHandler extends DefaultHandler {
    private TXMLElement rootElement = null;
    private TXMLElement currElement = null;

    public void startDocument() throws SAXException {
        rootElement = null;
        currElement = null;
    }

    public void startElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
        TXMLElement element = new TXMLElement();
        // Takes the local-name argument, not qName.
        element.name = name;
        element.attr = new AttributesImpl(attributes);

        if (rootElement == null)
            rootElement = element;

        if (currElement != null)
            currElement.addSubElement(element);
            
        currElement = element;
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
        currElement.value = currElement.value.trim();
        // The root has no parent, so currElement stays on the root after its end tag.
        if (currElement.parent != null)
            currElement = currElement.parent;
    }

    /**
     * The third argument is a length. Text from all chunks, including text on either side of child
     * elements, is joined into one value.
     */
    public void characters(char[] chars, int i, int e) throws SAXException {
        String s = new String(chars, i, e);
        if (s.length() > 0 && currElement != null)
            currElement.value += s;
    }

    public IXMLElement getRootElement() {
        return rootElement;
    }

    public void writeXMLDocument(IXMLElement root, OutputStream out, String charset) throws IOException, SAXException {
        final OutputFormat fmt = new OutputFormat("XML", charset, true); //NON-NLS
        fmt.setIndenting(true);
        fmt.setLineSeparator("\r\n");
        XMLSerializer serializer = new XMLSerializer(out, fmt);
        ContentHandler handler = serializer.asContentHandler();
        handler.startDocument();
        exportElement(handler, root);
        handler.endDocument();
    }

    /**
     * Depth-first: an element's own text is written before its children, so text that sat between
     * children comes out ahead of them.
     */
    private void exportElement(ContentHandler handler, IXMLElement element) throws SAXException {
        handler.startElement("", "", element.getName(), element.getAttributes());
        if (element.getValue().length() > 0)
            handler.characters(element.getValue().toCharArray(), 0, element.getValue().length());
        for (IXMLElement sub : element.getSubelements())
            exportElement(handler, sub);
        handler.endElement("", "", element.getName());
    }
}
