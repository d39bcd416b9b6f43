/*
 * Builds a TXMLElement tree from SAX callbacks and writes a tree back out with StAX. While
 * parsing, rootElement keeps the first element and currElement the open one that children and text
 * attach to; startDocument clears both, so an instance can be reused for another parse.
 */
package pl.com.galnolix.utilities.xml.handler;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import pl.com.galnolix.utilities.xml.AXMLHandler;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TXMLHandler extends AXMLHandler {

	private TXMLElement rootElement = null;
	private TXMLElement currElement = null;

	@Override
	public void startDocument() throws SAXException {
		rootElement = null;
		currElement = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		TXMLElement newElement = new TXMLElement();

		newElement.name = localName;
		// SAX may reuse the Attributes object after this callback returns, so it is copied; the
		// name is taken from localName, not qName.
		newElement.attr = new AttributesImpl(attributes);

		if (rootElement == null) {
			rootElement = newElement;
		}

		if (currElement != null) {
			currElement.addSubElement(newElement);
		}

		currElement = newElement;
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The root has no parent, so currElement stays on it and any later text is appended there.
		if (currElement.parent != null) {
			currElement = currElement.parent;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text run over several calls, hence the appending; text around children
		// lands in the parent, so <a>x<b/>y</a> gives a the value "xy".
		final String strValue = new String(ch).substring(start, start + length);
		if (strValue.length() > 0 && currElement != null) {
			currElement.value += strValue;
		}
	}

	@Override
	public IXMLElement getRootElement() {
		return rootElement;
	}

	@Override
	public void writeXMLDocument(IXMLElement rootElement, OutputStream outputStream, String encoding) throws IOException, SAXException {
		try {
			final String lineSeparator = System.getProperty("line.separator");

			final XMLOutputFactory xmlOutFactory = XMLOutputFactory.newInstance();
			final XMLStreamWriter xmlStreamWriter = xmlOutFactory.createXMLStreamWriter(outputStream, encoding);

			xmlStreamWriter.writeStartDocument(encoding, "1.0");
			exportElement(xmlStreamWriter, rootElement, lineSeparator);
			xmlStreamWriter.writeCharacters(lineSeparator);
			xmlStreamWriter.writeEndDocument();
			xmlStreamWriter.flush();
			// Closing the StAX writer leaves outputStream open for its caller to close.
			xmlStreamWriter.close();
		} catch (Throwable t) {
			throw new SAXException(t.getMessage());
		}
	}

	public void writeXMLDocument(IXMLElement rootElement, OutputStream outputStream, boolean keepEntityCoding) throws IOException, SAXException {
		writeXMLDocument(rootElement, outputStream, "UTF-8");
	}

	private void exportElement(XMLStreamWriter xmlStreamWriter, IXMLElement element, String lineSeparator) throws Exception {
		xmlStreamWriter.writeStartElement("", element.getName(), "");

		// Exportujemy atrybuty
		final Attributes atts = element.getAttributes();
		for (int j = 0; j < atts.getLength(); j++)
			xmlStreamWriter.writeAttribute(atts.getQName(j), atts.getValue(j));

		// Charakters()
		if (element.getValue().length() > 0)
			xmlStreamWriter.writeCharacters(element.getValue().toCharArray(), 0, element.getValue().length());

		// Exportujemy podelementy
		for (IXMLElement sub : element.getSubelements()) {
			// Children are written after the element's whole text, so a with value "xy" and child
			// b comes out as <a>xy<b/></a>.
			exportElement(xmlStreamWriter, sub, lineSeparator);
		}

		xmlStreamWriter.writeEndElement();
		// Each closing tag is followed by a line separator, so after the root the document ends
		// with two.
		xmlStreamWriter.writeCharacters(lineSeparator);
	}

}
