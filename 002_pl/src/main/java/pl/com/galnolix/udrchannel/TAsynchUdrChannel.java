/*
 * Carries UDR packets over a pair of byte streams as XML. send serialises a UdrStruct through a
 * new TUdrToAndFromXml into a TXmlOutputStream, and receive parses one packet from the input with
 * a SAX parser driven by another TUdrToAndFromXml. The constructors choose how the streams are
 * wrapped: left plain; inflated on input, with the output required to be a DeflaterOutputStream;
 * or wrapped in inner adapters that copy each byte to an IDebugOutput. The converter set through
 * setUdrIdentifierConverter is passed to each new handler, so it should be set before send or
 * receive.
 */
package pl.com.galnolix.udrchannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

class TAsynchUdrChannel implements IAsynchUdrChannel
{
	private IUdrIdentifierConverter locConv = null;
	private InputStream locInStream = null;
	private TXmlOutputStream locOutStream = null;

	private IDebugOutput locDebug = null;
	
	// Czy uzywac nowego kodowania czasu.
	private boolean locNoweKodowanieCzasu = false;
	/**
	 * Both accessors are synchronized, so a value set on one thread is seen by another thread that
	 * reads it through isNoweKodowanieCzasu.
	 */
	protected synchronized void setNoweKodowanieCzasu(boolean v) { locNoweKodowanieCzasu = v; }
	protected synchronized boolean isNoweKodowanieCzasu() { return locNoweKodowanieCzasu; }
	


	public TAsynchUdrChannel(InputStream inStream, OutputStream outStream, boolean compressInOut) throws UdrChannelException {
		super();
		InputStream is;
		if (!compressInOut)
			is = inStream;
		else	
			is = new InflaterInputStream(inStream);
		// With compression on, incoming bytes are inflated here, while outgoing bytes are expected
		// to be deflated by the caller's own stream.
		locInStream = is;
	
		TXmlOutputStream os = null;
		try {
			if (!compressInOut)
				os = new TXmlOutputStream(outStream);
			else {
				// This exception is thrown inside the try, so the catch below wraps it: the caller
				// gets the generic creation error with this message as its cause.
				if (!(outStream instanceof DeflaterOutputStream))
					throw new UdrChannelException("Przy włączonej kompresji, outStream musi być instancją DeflaterOutputStream");
				os = new TXmlOutputStream(outStream);	
			};
		} catch (Throwable e) {
			throw new UdrChannelException("Błąd podczas tworzenia AsynchUdrChannel", e);
		};
		
		locOutStream = os;
	}



	/**
	 * Sets up the streams exactly as the three-argument compressing constructor does; the debug
	 * output is stored, but the streams are not wrapped in the copying adapters.
	 */
	public TAsynchUdrChannel(InputStream inStream, OutputStream outStream, boolean compressInOut, IDebugOutput debug) throws UdrChannelException {
		super();
		locDebug = debug;
		InputStream is;
		if (!compressInOut)
			is = inStream;
		else	
			is = new InflaterInputStream(inStream);
		locInStream = is;
	
		TXmlOutputStream os = null;
		try {
			if (!compressInOut)
				os = new TXmlOutputStream(outStream);
			else {
				if (!(outStream instanceof DeflaterOutputStream))
					throw new UdrChannelException("Przy włączonej kompresji, outStream musi być instancją DeflaterOutputStream");
				os = new TXmlOutputStream(outStream);	
			};
		} catch (Throwable e) {
			throw new UdrChannelException("Błąd podczas tworzenia AsynchUdrChannel", e);
		};
		
		locOutStream = os;
	}



	/**
	 * No compression and no debug copying: the input stream is used exactly as given.
	 */
	public TAsynchUdrChannel(InputStream inStream, OutputStream outStream) throws UdrChannelException {
		super();

		locInStream = inStream;
		TXmlOutputStream os = null;
		try {
			os = new TXmlOutputStream(outStream);
		} catch (Throwable e) {
			throw new UdrChannelException("Błąd podczas tworzenia AsynchUdrChannel", e);
		};
		locOutStream = os;
	}
	
	
	
	/**
	 * Wraps both streams in the adapters, so every byte read or written is also copied to debug,
	 * marked by its direction.
	 */
	public TAsynchUdrChannel(InputStream inStream, OutputStream outStream, IDebugOutput debug) throws UdrChannelException {
		super();
		locDebug = debug;

		locInStream = new TLocInputStreamAdapter(inStream);
		TXmlOutputStream os = null;
		try {
			os = new TXmlOutputStream(new TLocOutputStreamAdapter(outStream));
		} catch (Throwable e) {
			throw new UdrChannelException("Błąd podczas tworzenia AsnychUdrChannel", e);
		};
		locOutStream = os;
	}
	
	
	
	
	/**
	 * Metoda odbiera obiekt UdrStruct przy użyciu tego kanału komunikacji.
	 * Zawsze odbiera tylko jeden instację obiektu UdrStruct.
	 * Wszystko co znajdzie się po odebranym obiekcie jest ignorowane.
	 */
	@Override
	public IUdrPacket receive() throws UdrChannelException {
		return doReceive();
	}

	
	/**
	 * Metoda wysyła obiekt UdrStruct przy użyciu tego kanału komunikacji.
	 */
	@Override
	public void send(UdrStruct udr, String packetDesc, String packetId, long packetId2) throws UdrChannelException {
		new TUdrToAndFromXml(locConv, this).export(udr, packetDesc, packetId, locOutStream);
	}


	@Override
	public void setUdrIdentifierConverter(IUdrIdentifierConverter conv) {
		locConv = conv;
	}




	private IUdrPacket doReceive() throws UdrChannelException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// Wyłączenie ładowania zewnętrznych encji i DTD
		try {
			// Turning off external entities and external DTD loading stops the parser from reading
			// anything beyond the channel stream; if a factory rejects a feature, that feature
			// keeps its default.
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser nie obsługuje tych ustawień
		};
		TUdrToAndFromXml handler = new TUdrToAndFromXml(locConv, this);

		UdrStruct udr = null;
		String packetDesc = "";
		String packetId = "";

		try {
			try {
				SAXParser parser = parserFactory.newSAXParser();
				// Parse errors are ignored here because input that ends in the middle of a packet
				// also raises SAXException; whether a whole packet arrived is decided only by the
				// handler's completed flag below.
				parser.parse(new TNonClosableInputStream(locInStream), handler);
			} catch (SAXException e) {
				// Kompletność pakietu sprawdzana jest poniżej
			};
				
			// Jeśli odebrane dane nie są kompletne generuję błąd
			if (!handler.isCompleted()) {
				// Error code 1 marks the case where no part of a packet was read, as opposed to a
				// packet cut short after it began.
				if (handler.isPacketStarted())
					throw new UdrChannelException("Odebrany pakiet nie jest kompletny");
				else
						throw new UdrChannelException("Brak odebranych danych", 1);
			};
			
			// duplicateUdrStruct can throw UdrException, which the last catch maps without code 1.
			udr = UdrFactory.duplicateUdrStruct(handler.getImportedUdr());
			packetDesc = handler.getPacketDesc();
			packetId = handler.getPacketId();
			return new TUdrPacket(packetDesc, udr, packetId);
		} catch (ParserConfigurationException e) {
			// As above, code 1 is added only when the failure came before any packet began.
			if (handler.isPacketStarted())
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
			else
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e, 1);
		} catch (IOException e) {
			if (handler.isPacketStarted())
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
			else
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e, 1);
		} catch (EXmlConversionException e) {
			if (handler.isPacketStarted())
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
			else
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e, 1);
		} catch (UdrException e) {
			throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
		}	
	}








	private class TLocInputStreamAdapter extends InputStream {
		private InputStream locInputStream = null;
		
		TLocInputStreamAdapter(InputStream inputStream) {
			super();
			locInputStream = inputStream;
		};


		@Override
		public int read() throws IOException {
			int b = locInputStream.read();
			if (locDebug != null) {
				locDebug.setAsInput();
				locDebug.write(b);
			};
			return b;
		}

		@Override
		public int available() throws IOException {
			return locInputStream.available();
		}

		@Override
		public void close() throws IOException {
			// Closing the adapter also closes the debug output, which ends the log.
			locInputStream.close();
			if (locDebug != null)
				locDebug.close();
		}

		@Override
		public void mark(int readlimit) {
			locInputStream.mark(readlimit);
		}

		@Override
		public void reset() throws IOException {
			locInputStream.reset();
		}

		@Override
		public boolean markSupported() {
			return locInputStream.markSupported();
		}

		@Override
		public int read(byte[] b) throws IOException {
			int ch = locInputStream.read(b);
			if (locDebug != null) {
				locDebug.setAsInput();
				// At end of stream ch is -1, so the loop copies nothing.
				for (int i=0 ; i<ch ; i++)
					locDebug.write(b[i]);
			};
			
			return ch;
		}

		@Override
		public int read(byte[] b, int offset, int length) throws IOException {
			int ch = locInputStream.read(b, offset, length);
			if (locDebug != null) {
				locDebug.setAsInput();
				// Only the ch bytes actually filled, starting at offset, are copied; for example,
				// offset 10 with ch 3 copies b[10] to b[12].
				for (int i=0 ; i<ch ; i++)
					locDebug.write(b[i+offset]);
			};
			
			return ch;
		}

		@Override
		public long skip(long offset) throws IOException {
			return locInputStream.skip(offset);
		}
	};
	
	
	/**
	 * Only write(int) is overridden, so the array writes inherited from OutputStream pass through
	 * it one byte at a time, and each byte is copied after setAsOutput marks the direction.
	 */
	private class TLocOutputStreamAdapter extends OutputStream {
		private OutputStream locOutputStream = null;
	
		TLocOutputStreamAdapter(OutputStream outputStream) {
			super();
			locOutputStream = outputStream;
		};

		@Override
		public void write(int b) throws IOException {
			locOutputStream.write(b);
			if (locDebug != null) {
				locDebug.setAsOutput();
				locDebug.write(b);
			};
		}

		@Override
		public void flush() throws IOException {
			locOutputStream.flush();
		}

		@Override
		public void close() throws IOException {
			locOutputStream.close();
			if (locDebug != null)
				locDebug.close();
		}
		
	};

	
	
}
