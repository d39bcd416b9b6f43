/*
 * Base SAX handler forcing subclasses to implement the document, element and text callbacks that
 * DefaultHandler leaves empty, to expose the built tree via getRootElement, and to write an
 * element tree to a stream in a named encoding.
 */
package pl.com.galnolix.utilities.xml;

import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AXMLHandler extends DefaultHandler {

	@Override
	public abstract void startDocument() throws SAXException;

	@Override
	public abstract void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;

	@Override
	public abstract void endElement(String uri, String localName, String qName) throws SAXException;

	@Override
	public abstract void characters(char[] ch, int start, int length) throws SAXException;

	// --------------------------------------------------------------------------------------------------------

	public abstract IXMLElement getRootElement();

	/**
	 * The tree is passed in, so it need not come from this handler's own parse.
	 */
	public abstract void writeXMLDocument(IXMLElement rootElement, OutputStream outputStream, String encoding)
			throws IllegalArgumentException, IllegalStateException, IOException, SAXException;
}
