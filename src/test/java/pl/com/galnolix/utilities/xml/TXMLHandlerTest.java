package pl.com.galnolix.utilities.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/** Text read in several chunks keeps its inner spaces; only the ends of an element's text are trimmed. */
class TXMLHandlerTest {

	@Test
	void textAroundEntityKeepsInnerSpaces() throws Exception {
		TXMLHandler handler = new TXMLHandler();
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader("<a>\n  <b> Jan &amp; Syn </b>\n</a>")));

		IXMLElement root = handler.getRootElement();
		assertEquals("Jan & Syn", root.getSubelement("b").getValue());
		assertEquals("", root.getValue());
	}
}
