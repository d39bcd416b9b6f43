package pl.com.galnolix.udrchannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

class TXmlOutputStream {

	// docelowy strumień wyjściowy
	private OutputStream locOutputStream = null;
	
	// zapisywacz WRITE do strumienia
	private XMLStreamWriter locXsw = null;
	
	// tymczasowy strumień byte
	private ByteArrayOutputStream locTmpBuf = new ByteArrayOutputStream();
	
	
	/**
	 * utwórz zapisywacz XML piszący do tymczasowego bufora
	 * @param s - strumień wyjściowy
	 * @throws Exception
	 */
	public TXmlOutputStream(OutputStream s) throws Exception {
		
		locOutputStream = s;
		
		XMLOutputFactory xmlof =   XMLOutputFactory.newInstance();
		  
		 // wyłącz walidację struktury /jeśli obsługiwana/
		 try {
			 xmlof.setProperty("com.ctc.wstx.outputValidateStructure", false); 
		 } catch (Throwable t) {
			 // ignore
		 }

		 locXsw = xmlof.createXMLStreamWriter(locTmpBuf, "UTF-8");
		
		// xml header
		locXsw.writeStartDocument();
	}
	
	/**
	 * otwórz tag z zadanymi atrybutami
	 * @param elementName
	 * @param attrs
	 * @throws Exception
	 */
	public void startElement(String elementName, HashMap<String, String> attrs) throws Exception {

		// otwórz tag
		locXsw.writeStartElement(elementName);
		
		 if (! ((attrs == null) || (attrs.isEmpty()))) {
			 Collection<String> c = attrs.keySet();
			 Iterator<String> i = c.iterator();
			 while (i.hasNext()) {
				 String n = i.next();
				 String v = attrs.get(n);
				 locXsw.writeAttribute(n, v);
			 }
		 }
		
		return;
	}

	
	/**
	 * otwórz tag bez atrybutów
	 * @param elementName
	 * @throws Exception
	 */
	public void startElement(String elementName) throws Exception {

		// otwórz tag 
		locXsw.writeStartElement(elementName);
		

		return;
	}

	
	/**
	 * The name is not checked; the writer always closes the most recently opened element.
	 */
	public void endElement(String elementName) throws Exception {
		
		locXsw.writeEndElement();
		
	}

	
	/** zrzuć tymczasowy bufor do strumienia wyjściowego
	 */
	public void flush() throws Exception {
		
		try {
			
			// The writer must be flushed before copying the buffer, or the last tags stay inside
			// the writer; the buffer is reset afterwards, also after an error, so that the next
			// packet does not resend this one. Errors go to the caller.
			locXsw.flush();
			locTmpBuf.writeTo(locOutputStream);
			locTmpBuf.flush();
			locOutputStream.flush();
			
		} finally {
			locTmpBuf.reset();
		}
	}
	
	
	/** zamknij strumień wyjściowy
	 * 
	 */
	public void close() {
		
		try {
			locOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
