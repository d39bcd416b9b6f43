/*
 * Carries UDR packets over a pair of byte streams: send turns a UdrStruct with its description and
 * ID into XML through TUdrToAndFromXml and writes it to one shared TXmlOutputStream, and receive
 * SAX-parses the next packet from the input stream into a TUdrPacket. The constructor chosen
 * decides the stream stack: plain, deflate-compressed, or wrapped in adapters that copy each byte
 * to an IDebugOutput. Both send and receive read the identifier converter at call time, so
 * setUdrIdentifierConverter affects only later calls. The input stream stays open across receives,
 * so packets are read one after another from the same source.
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

class TAsynchUdrChannel implements IAsynchUdrChannel {
	/**
	 * Built once in the constructor, so every packet goes through the same XML writer.
	 */
	private TXmlOutputStream locOutStream = null;
	private InputStream locInStream = null;
	private IUdrIdentifierConverter locConv = null;

	/**
	 * Null unless the debug constructor was used; both adapters check it before each logging call.
	 */
	private IDebugOutput locDebug = null;

	public void send(UdrStruct udr, String packetDesc, String packetId, long timeout) throws UdrChannelException {
		TUdrToAndFromXml udrToXml = new TUdrToAndFromXml(locConv);
		udrToXml.export(udr, packetDesc, packetId, locOutStream);
	}

	public IUdrPacket receive() throws UdrChannelException {
		IUdrPacket ret_val = doReceive();
		return ret_val;
	}

	/**
	 * Returns one packet or throws; error code 1 means nothing was received, while a packet that
	 * began but broke off throws with no code.
	 */
	private IUdrPacket doReceive() throws UdrChannelException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// the channel data comes from outside, so external entities are not resolved
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser does not support these features
		}
		TUdrToAndFromXml inputUdrHandler = new TUdrToAndFromXml(locConv);
		UdrStruct importedUdr = null;
		String packetDesc = "";
		String packetId = "";
		try {
			SAXParser parser = factory.newSAXParser();
			// A new wrapper for each call keeps locInStream usable by later receive calls after
			// this parse ends.
			InputStream nonClosableInputStream = new TNonClosableInputStream(locInStream);
			try {
				parser.parse(nonClosableInputStream, inputUdrHandler);
			} catch (SAXException e) {
				// completeness of the packet is checked below
			}
			// A complete packet goes on; a started but unfinished one throws without a code; if
			// nothing started, code 1 gives the no-data signal documented on
			// IAsynchUdrChannel.receive.
			if (!inputUdrHandler.isCompleted()) {
				if (inputUdrHandler.isPacketStarted()) {
					throw new UdrChannelException("Odebrany pakiet nie jest kompletny");
				}
				throw new UdrChannelException("Brak odebranych danych", 1);
			}
			importedUdr = inputUdrHandler.getImportedUdr();
			importedUdr = UdrFactory.duplicateUdrStruct(importedUdr);

			packetDesc = inputUdrHandler.getPacketDesc();
			packetId = inputUdrHandler.getPacketId();
			return new TUdrPacket(packetDesc, importedUdr, packetId);
		} catch (ParserConfigurationException e) {
			if (inputUdrHandler.isPacketStarted())
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
			throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e, 1);
		} catch (IOException e) {
			if (inputUdrHandler.isPacketStarted())
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
			throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e, 1);
		} catch (EXmlConversionException e) {
			if (inputUdrHandler.isPacketStarted())
				throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
			throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e, 1);
		} catch (UdrException e) {
			throw new UdrChannelException("Błąd podczas odczytywania obiektu UdrStruct z kanału komunikacji", e);
		}
	}

	/**
	 * Input wrapper that records each byte read in locDebug, switching the log to input direction
	 * before each read's bytes.
	 */
	private class TLocInputStreamAdapter extends InputStream
	{
		private InputStream locInputStream = null;

		@Override
		public int available() throws IOException
		{
			return locInputStream.available();
		}

		@Override
		public void close() throws IOException
		{
			locInputStream.close();
			// Closing either adapter also closes the shared debug output.
			if (locDebug != null) {
				locDebug.close();
			}
		}

		@Override
		public void mark(int readLimit) {
			locInputStream.mark(readLimit);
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
		public int read() throws IOException
		{
			int ret = locInputStream.read();
			if (locDebug != null)
			{
				locDebug.setAsInput();
				locDebug.write(ret);
			}
			return ret;
		}

		@Override
		public int read(byte[] b) throws IOException {
			int bRead = locInputStream.read(b);
			if (locDebug != null)
			{
				locDebug.setAsInput();
				// Only the bytes actually read are logged; a bRead of -1 at end of stream skips
				// the loop.
				for(int i = 0 ; i< bRead ; i++)
					locDebug.write(b[i]);
			}
			return bRead;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int bRead = locInputStream.read(b, off, len);
			if (locDebug != null)
			{
				locDebug.setAsInput();
				// Bytes are stored from offset off onward, so the log reads them from there.
				for(int i = 0 ; i< bRead ; i++)
					locDebug.write(b[i+off]);
			}
			return bRead;
		}

		@Override
		public long skip(long n) throws IOException {
			// Skipped bytes never reach the debug log.
			return locInputStream.skip(n);
		}

		TLocInputStreamAdapter(InputStream adaptedInputStream)
		{
			locInputStream = adaptedInputStream;
		}
	}

	public void setUdrIdentifierConverter(IUdrIdentifierConverter conv) {
		locConv = conv;
	}

	/**
	 * Copies written bytes to the debug output; only write(int), flush() and close() are overridden.
	 */
	private class TLocOutputStreamAdapter extends OutputStream
	{
		private OutputStream locOutputStream = null;

		@Override
		public void write(int b) throws IOException
		{
			locOutputStream.write(b);
			if (locDebug != null)
			{
				locDebug.setAsOutput();
				locDebug.write(b);
			}
		}

		@Override
		public void flush() throws IOException
		{
			locOutputStream.flush();
		}

		@Override
		public void close() throws IOException
		{
			locOutputStream.close();
			if (locDebug != null)
			{
				locDebug.close();
			}
		}

		TLocOutputStreamAdapter(OutputStream adaptedOutputStream)
		{
			locOutputStream = adaptedOutputStream;
		}
	}


	/**
	 * With enableZip the input is inflated and the output deflated, so both peers need the same
	 * setting for the byte formats to match.
	 */
	public TAsynchUdrChannel(InputStream inputStream, OutputStream outputStream, boolean enableZip) throws UdrChannelException
	{
		if (enableZip)
		{
			locInStream = new InflaterInputStream(inputStream);
		}
		else
		{
			locInStream = inputStream;
		}
		try
		{
			// With syncFlush set to true, each flush emits the compressed data so far, so a packet
			// can reach the peer without closing the stream.
			if (enableZip)
				locOutStream = new TXmlOutputStream(new DeflaterOutputStream(outputStream, true));
			else
				locOutStream = new TXmlOutputStream(outputStream);
		}
		catch (SAXException e)
		{
			throw new UdrChannelException("Błąd podczas tworzenia AsynchUdrChannel", e);
		}
		catch (IOException e)
		{
			throw new UdrChannelException("Błąd podczas tworzenia AsynchUdrChannel", e);
		}
	}

	/**
	 * Same as the three-argument constructor with enableZip set to false.
	 */
	public TAsynchUdrChannel(InputStream inputStream, OutputStream outputStream) throws UdrChannelException {
		locInStream = inputStream;
		try
		{
			locOutStream = new TXmlOutputStream(outputStream);
		}
		catch (SAXException e)
		{
			throw new UdrChannelException("Błąd podczas tworzenia AsynchUdrChannel", e);
		}
		catch (IOException e)
		{
			throw new UdrChannelException("Błąd podczas tworzenia AsynchUdrChannel", e);
		}
	}

	/**
	 * Debug variant: no compression, and both directions pass through logging adapters that write
	 * to the given IDebugOutput.
	 */
	public TAsynchUdrChannel(InputStream inputStream, OutputStream outputStream, IDebugOutput debugOutputFile) throws UdrChannelException
	{
		// The adapters read this field on every call rather than copying it.
		locDebug = debugOutputFile;

		InputStream adaptedInputStream = new TLocInputStreamAdapter(inputStream);
		locInStream = adaptedInputStream;
		try
		{
			locOutStream = new TXmlOutputStream(new TLocOutputStreamAdapter(outputStream));
		}
		catch (SAXException e)
		{
			throw new UdrChannelException("Błąd podczas tworzenia AsnychUdrChannel", e);
		}
		catch (IOException e)
		{
			throw new UdrChannelException("Błąd podczas tworzenia AsnychUdrChannel", e);
		}
	}
}
