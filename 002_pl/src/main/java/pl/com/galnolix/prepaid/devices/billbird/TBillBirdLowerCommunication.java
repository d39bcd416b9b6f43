/*
 * Builds, sends and checks EPOS packets exchanged with the server over plain TCP or SSL. The
 * nested IByteableData types each turn one field value into wire bytes plus a readable log string.
 * Callers pass a sequence of them to sendAndReceive, which joins the bytes, wraps them in a
 * 15-byte header carrying the length and a CRC, sends them, reads the reply and validates it,
 * trying up to three times. The socket and its two streams are shared instance state: sendData
 * opens them lazily, and sendAndReceive or dispose always closes them, so each exchange uses a
 * fresh connection. Error payloads from the server raise system or protocol exceptions instead of
 * a retry.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.Random;
import java.util.logging.Level;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

class TBillBirdLowerCommunication {

	protected interface IByteableData {
		public byte[] asBytes();
	}

	/**
	 * Ordinals are the packet codes on the wire, so enum order must not change; the not_used
	 * entries only keep later ordinals aligned, e.g. ChangeTransactionPayModel must stay at 40.
	 */
	protected enum PacketType {
		not_used_00,
		Login,
		Logout,

		TransactionOpen,
		AssignProduct,
		ChangeTransactionData,
		not_used_06,
		not_used_07,
		TransactionClose,
		GetTransactionRequest,
		RemoveTransaction,
		GetTransactionSet,
		CloseTransactionSet,
		RemoveTransactionSet,
		GetTransactionSets,
		AcceptTransactionSets,
		GetAgentInfoIds,
		GetAgenInfo,
		GetAgentData,
		EnforceTransmission,
		GetTransactionFiles,
		GetTransactionFile,
		EnforceAcceptTransaction,

		PrepaidAuthorization,
		ProductAuthorization,
		GetPrepaidProductsDefinitions,
		GetPrepaidProductEntries,
		PreparePrepaidAuthorization,
		PrepaidReversal,
		FastRemoveTransaction,
		GetPrepaidAuthorizationParametersRequest,
		SetPrepaidAuthorizationParametersRequest,
		GetEposInfoRequest,

		not_used_33,
		not_used_34,
		not_used_35,
		not_used_36,
		not_used_37,
		not_used_38,
		not_used_39,

		ChangeTransactionPayModel,
	};

	protected class TBDMessageType implements IByteableData {

		private final String sData;
		private final byte[] bData;

		/**
		 * The first byte packs the ordinal as two decimal digits in nibbles, e.g. ordinal 23 gives
		 * (2<<4)+3 = 0x23, which is the '#' that checkResponse matches. Subtype and sender appear
		 * only in the log string, e.g. TransactionOpen from Pos as a Request gives "0300"; the
		 * second byte stays zero.
		 */
		protected TBDMessageType(PacketType packetType) {
			sData = String.format("%02d%1d%1d", packetType.ordinal(), PacketSubType.Request.ordinal(),
					PacketSender.Pos.ordinal());
			bData = new byte[2];
			bData[0] = (byte) ((packetType.ordinal() / 10) << 4);
			bData[0] += packetType.ordinal() % 10;
		}

		protected TBDMessageType(PacketType packetType, PacketSubType subType, PacketSender packetSender) {
			sData = String.format("%02d%1d%1d", packetType.ordinal(), subType.ordinal(), packetSender.ordinal());
			bData = new byte[2];
			bData[0] = (byte) ((packetType.ordinal() / 10) << 4);
			bData[0] += packetType.ordinal() % 10;
		}

		@Override
		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}
	}

	protected enum PacketSubType {
		Request,
		Answer,
		Error,
	}

	protected enum PacketSender {
		Pos,
		Epos,
	}

	protected class TBDString implements IByteableData {

		private final String sData;
		private final byte[] bData;

		/**
		 * Converts the text from UTF8 to LATINII and passes maxSize as both the lower and the
		 * upper limit with a space filler; the log string is the fitted text.
		 */
		protected TBDString(String sData, int maxSize) {
			this.sData = TTools.strMinMax(
					TTools.convertPl(sData, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII),
					maxSize,
					maxSize,
					' ');
			bData = TTools.strLSBBytes(this.sData);
		}

		@Override
		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}
	}

	protected class TBDFloatString implements IByteableData {

		private final String sData;
		private final byte[] bData;

		/**
		 * Encoding is a floatSize-byte little-endian length followed by the text bytes. For
		 * example "ABC" with floatSize 2 gives 03 00 'A' 'B' 'C' and the log string
		 * [0x03][0x00]"ABC". Only the upper limit maxSize is enforced on the text.
		 */
		protected TBDFloatString(String sData, int maxSize, int floatSize) {
			String trimmed = TTools.strMinMax(
					TTools.convertPl(sData, TTools.PlCharSet.UTF8, TTools.PlCharSet.LATINII),
					0,
					maxSize,
					' ');

			byte[] len = new byte[floatSize];
			int dataLength = trimmed.length();
			byte[] data = new byte[dataLength];
			int k;
			for (k = 0; k < floatSize; ++k)
				len[k] = (byte) ((dataLength >> k * 8) & 0xFF);
			data = TTools.strLSBBytes(trimmed);
			bData = TTools.splitTables(len, data);
			String lenInStr = "";
			for (k = 0; k < floatSize; ++k)
				lenInStr += String.format("[0x%02X]", len[k]);
			this.sData = " " + lenInStr + "\"" + trimmed + "\"";

		}

		@Override
		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}
	}

	protected class TBDBcdNumber implements IByteableData {

		private final String sData;
		private final byte[] bData;

		/**
		 * Log string shows decimal and hex, e.g. 42 gives "42, 0x0000002A".
		 */
		protected TBDBcdNumber(int value, int size) {
			sData = String.format("%1$d, 0x%1$08X", value);
			bData = TTools.int2BcdBytes(value, size);
		}

		@Override
		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}
	}

	protected class TBDFloatBcdNumber implements IByteableData {

		private final String sData;
		private final byte[] bData;

		/**
		 * The value is BCD-encoded without a fixed width, then cut to its first size/2 bytes when
		 * longer, e.g. size 6 allows at most 3 bytes. The result is prefixed with its byte count
		 * as floatSize little-endian bytes.
		 */
		protected TBDFloatBcdNumber(int value, int size, int floatSize) {
			byte[] data = TTools.int2BcdBytes(value, 0);
			if (data.length > size / 2)
				data = TTools.subTable(data, 0, size / 2);
			byte[] len = new byte[floatSize];
			int dataLength = data.length;
			int k;
			for (k = 0; k < floatSize; ++k)
				len[k] = (byte) ((dataLength >> (k * 8)) & 0xFF);
			bData = TTools.splitTables(len, data);
			sData = String.format("%1$d, 0x%1$08X", value);
		}

		@Override
		public byte[] asBytes() {
			return bData;
		}

		@Override
		public String toString() {
			return sData;
		}

	}

	
	/**
	 * When isAck is false, receivedData is empty and sendAndReceive tries again.
	 */
	private class TCheckResponseResult {

		public final boolean isAck;
		public final byte[] receivedData;

		TCheckResponseResult(boolean isAck, byte[] receivedData) {
			this.isAck = isAck;
			this.receivedData = receivedData;
		}
	}

	/*
	 * globals
	 */
	private final ISIngleSectionConfigParams cfgParams;
	private Socket socket = null;
	private OutputStream oStream = null;
	private InputStream iStream = null;
	private final IEventJournal eventJournal;

	protected TBillBirdLowerCommunication(
			ISIngleSectionConfigParams cfgParams,
			IEventJournal eventJournal) {
		this.cfgParams = cfgParams;
		this.eventJournal = eventJournal;
	}

	/*
	 * private
	 */
	private void openConnection() throws EBillBirdCommunicationException {
		if (null == socket) {
			// Parametry lączności
			String address;
			try {
				address = cfgParams.readParamAsString("Address");
			} catch (Exception e) {
				address = cfgParams.readParamAsStringWithDefault("BillBird_Address", "203.0.113.10");
			}
			int port;
			try {
				port = cfgParams.readParamAsInt("Port");
			} catch (Exception e) {
				port = cfgParams.readParamAsIntWithDefault("BillBird_Port", 4444);
			}
			int connectionTimeout;
			try {
				connectionTimeout = cfgParams.readParamAsInt("ConnectionTimeout");
			} catch (Exception e) {
				connectionTimeout = cfgParams.readParamAsIntWithDefault("BillBird_ConnectionTimeout", 5);
			}

			boolean useSsl;
			try {
				useSsl = cfgParams.readParamAsInt("UseSSL") == 1;
			} catch (Exception e) {
				useSsl = cfgParams.readParamAsBooleanWithDefault("BillBird_UseSSL", false);
			}

			String keyStorageFile;
			try {
				keyStorageFile = cfgParams.readParamAsString("SSLKeyStorageFile");
			} catch (Exception e) {
				keyStorageFile = cfgParams.readParamAsStringWithDefault("BillBird_SSLKeyStorageFile", ".\\billbird\\sslcerts.jks");
			}

			String keyStoragePassword;
			try {
				keyStoragePassword = cfgParams.readParamAsString("SSLKeyStoragePassword");
			} catch (Exception e) {
				keyStoragePassword = cfgParams.readParamAsStringWithDefault("BillBird_SSLKeyStoragePassword", "changeit");
			}

			// Nawiązanie połączenia
			try {
				if (useSsl) {
					// The factory connects without the connectionTimeout; that timeout is used
					// only by the plain-socket connect below. The handshake is forced here so
					// certificate errors surface inside this try.
					socket = createSocketFactory(new File(keyStorageFile), keyStoragePassword).createSocket(address, port);
					((SSLSocket) socket).startHandshake();
				} else {
					socket = new Socket();
					socket.connect(new InetSocketAddress(address, port), connectionTimeout * 1000);
				}
				// The same timeout also bounds every read, so a silent server raises
				// SocketTimeoutException in receiveFromTcp.
				socket.setSoTimeout(connectionTimeout * 1000);
				iStream = socket.getInputStream();
				oStream = socket.getOutputStream();
			} catch (Exception e) {
				// Resets the fields so the next call starts from a null socket and tries again.
				closeConnection();
				eventJournal.logEvent(Level.FINE,
						"openConnection() FAILED!");
				throw new EBillBirdCommunicationException(
						"Nie można nawiązać połączenia z serwerem " + address + ":" + port, e);
			}
		}
	}

	void closeConnection() {
		if (null != socket) {
			try {
				socket.close();
			} catch (IOException e) {
				eventJournal.logEvent(Level.FINE,
						"closeConnection() FAILED!");
			}
			// The fields are cleared even when close fails, so openConnection will always
			// reconnect.
			socket = null;
			iStream = null;
			oStream = null;
		}
	}

	/**
	 * Retries on IOException (including read timeouts) and on communication errors. It also
	 * retries when checkResponse reports no ack. System and protocol exceptions leave the loop at
	 * once. After three failed attempts a communication exception is thrown. The finally block
	 * closes the socket on every exit.
	 */
	protected byte[] sendAndReceive(IByteableData... messageElems)
			throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

		try {
			byte[][] data = new byte[messageElems.length][];
			for (int t = 0; t < data.length; ++t)
				data[t] = messageElems[t].asBytes();
			byte[] messageToSend = TTools.splitTables(data);

			int cnt = 3;

			while (cnt-- > 0) {
				try {
					sendData(messageToSend);
					TCheckResponseResult checkResponseResult = checkResponse(messageToSend, receiveResponse());
					if (checkResponseResult.isAck)
						return checkResponseResult.receivedData;
				} catch (IOException | EBillBirdCommunicationException e) {
					;
				}
			}
			throw new EBillBirdCommunicationException("Błąd komunikacji z serwerem EPOS");
		} finally {
			closeConnection();
		}
	}

	/**
	 * The reply must be at least a full 15-byte header, start with EPOS, and have byte 4 not 0xFF.
	 * Its length must equal the little-endian length in bytes 7–10 plus 15. The CRC bytes are not
	 * checked.
	 */
	private TCheckResponseResult checkResponse(byte[] messageToSend, byte[] receivedMessage)
			throws EBillBirdSystemException, EBillBirdProtocolException {

		if (receivedMessage.length < 15)
			return new TCheckResponseResult(false, new byte[0]);

		if (receivedMessage[0] != 'E'
				|| receivedMessage[1] != 'P'
				|| receivedMessage[2] != 'O'
				|| receivedMessage[3] != 'S')
			return new TCheckResponseResult(false, new byte[0]);

		if ((receivedMessage[4] & 0xFF) == 0xFF)
			return new TCheckResponseResult(false, new byte[0]);

		int dataLen = (receivedMessage[7] & 0xFF)
				+ ((receivedMessage[8] & 0xFF) * 256)
				+ ((receivedMessage[9] & 0XFF) * 65536)
				+ ((receivedMessage[10] & 0XFF) * 16777216);
		if (receivedMessage.length != dataLen + 15)
			return new TCheckResponseResult(false, new byte[0]);

		byte[] data = new byte[dataLen];

		int i = 0;
		int j = 15;
		while (i < dataLen) {
			data[i] = receivedMessage[j];
			i++;
			j++;
		}

		// The payload's first byte must echo the request's packet-type byte, or be 0 for a
		// system-level reply.
		if (data.length > 0)
			if (data[0] != messageToSend[0]
					&& data[0] != 0)
				return new TCheckResponseResult(false, new byte[0]);

		// Any payload whose second byte is not '!' counts as a normal answer, including an empty
		// one.
		if (data.length < 2
				|| data[1] != '!')
			return new TCheckResponseResult(true, data);

		if (data.length < 4)
			return new TCheckResponseResult(false, new byte[0]);

		// Bytes 2–3 hold the error code in BCD.
		int errCode = TTools.bcdBytes2Int(new byte[] { data[2], data[3] });

		if (data[0] == 0)
			throw new EBillBirdSystemException(errCode);
		switch (data[0]) {
		// These bytes are the packet-type codes for ordinals 30, 31, 23, 27 and 28. Their error
		// replies carry a 2-byte length-prefixed message from offset 4.
		case '0':
		case '1':
		case '#': // 35
		case '\'': // 39
		case '(': // 40
			String msg = float2String(data, 4, 2);
			throw new EBillBirdProtocolException(errCode, msg);
		}
		throw new EBillBirdProtocolException(errCode);
	}

	void dispose() {
		closeConnection();
	}

	private byte[] receiveResponse() throws EBillBirdCommunicationException, SocketTimeoutException {
		// Body length is read little-endian from header bytes 7–10, e.g. 05 00 00 00 gives 5. If
		// byte 10 is 0x80 or more, the int overflows to a negative value and receiveFromTcp
		// rejects it.
		byte[] header = receiveFromTcp(15);
		int msgLen = ((header[7] & 0xFF)
				+ ((header[8] & 0xFF) * 256)
				+ ((header[9] & 0XFF) * 65536)
				+ ((header[10] & 0XFF) * 16777216));
		byte[] data = receiveFromTcp(msgLen);
		byte[] response = TTools.splitTables(header, data);
		eventJournal.logBytes(Level.FINEST,
				"Received header:", header);
		eventJournal.logBytes(Level.FINER,
				"Received data:", data);
		eventJournal.logBytes(Level.FINEST,
				"Received packet:", response);
		return response;
	}

	/**
	 * Reads one byte at a time until len bytes arrive. End of stream becomes a communication
	 * exception. A timeout is logged and rethrown unchanged, so sendAndReceive still catches it as
	 * an IOException and retries. Initial buffer capacity is capped at 4096 so a large declared
	 * length does not preallocate.
	 */
	private byte[] receiveFromTcp(int len) throws EBillBirdCommunicationException, SocketTimeoutException {
		if (len < 0)
			throw new EBillBirdCommunicationException("Nieprawidłowa długość danych od serwera EPOS");
		ByteArrayOutputStream result = new ByteArrayOutputStream(Math.min(len, 4096));
		try {
			for (int i = 0; i < len; ++i) {
				int q = iStream.read();
				if (q == -1)
					throw new EBillBirdCommunicationException("Zerwane połączenie z serwerem EPOS");
				result.write(q & 0xFF);
			}
		} catch (SocketTimeoutException e) {
			eventJournal.logEvent(Level.SEVERE,
					"<EPOS nie odpowiada>");
			throw e;
		} catch (IOException e) {
			throw new EBillBirdCommunicationException("Błąd podczas odczytu danych z portu TCP", e.getMessage());
		}
		return result.toByteArray();
	}

	private void sendData(byte[] data) throws EBillBirdCommunicationException {
		// Opens the connection on first use, so retries inside sendAndReceive reuse the socket
		// left from the previous attempt.
		openConnection();
		try {
			byte[] fullData = createPacket(data);
			eventJournal.logBytes(Level.FINER,
					"Sent data:", data);
			eventJournal.logBytes(Level.FINEST,
					"Sent packet:", fullData);
			oStream.write(fullData);
		} catch (IOException e) {
			throw new EBillBirdCommunicationException("Błąd podczas wysyłania danych do serwera EPOS", e);
		}
	}

	private byte[] createPacket(byte[] data) {
		byte[] header = createHeader(data);
		byte[] packet = new byte[header.length + data.length];
		int i = 0;

		for (byte b : header) {
			packet[i] = b;
			i++;
		}
		for (byte b : data) {
			packet[i] = b;
			i++;
		}
		return packet;
	}

	/**
	 * Header layout: bytes 0–3 "EPOS", 4 a random session byte, 5 and 6 fixed to 1, 7–10 the
	 * payload length little-endian, 11–12 the CRC low byte first, 13–14 the characters '0'. For
	 * example, a 300-byte payload gives length bytes 2C 01 00 00.
	 */
	private byte[] createHeader(byte[] data) {
		byte[] header = new byte[15];
		// nextInt() % 255 ranges from -254 to 254 before the byte cast.
		byte sessionId = (byte) (new Random().nextInt() % 255);

		header[0] = 'E';
		header[1] = 'P';
		header[2] = 'O';
		header[3] = 'S';
		header[4] = sessionId;
		header[5] = (byte) 1;
		header[6] = (byte) 1;
		header[7] = (byte) (data.length & 0xFF);
		header[8] = (byte) ((data.length >> 8) & 0xFF);
		header[9] = (byte) ((data.length >> 16) & 0xFF);
		header[10] = (byte) ((data.length >> 24) & 0xFF);

		long crc = calculateCrc(data);

		header[11] = (byte) (crc & 0xFF);
		header[12] = (byte) ((crc >> 8) & 0xFF);

		header[13] = '0';
		header[14] = '0';

		return header;
	}

	private long calculateCrc(byte[] data) {
		// The register starts at 0 and folds in each payload byte in order, giving a 16-bit
		// result.
		long checkSum = 0;
		for (int i = 0; i < data.length; i++) {
			checkSum = crc(data[i], checkSum);
		}
		return checkSum;
	}

	private long crc(byte b, long crc) {
		int cr = 7;
		int dbit;
		// b is sign-extended, but only bit 8 is read after each shift, so that bit holds
		// successive data bits starting from bit 7.
		int bits = b;

		// Feeds the 8 data bits, MSB first, into the CRC-CCITT register
		do {
			bits <<= 1;
			dbit = (bits >>> 8) & 1;
			// Feedback depends on the register's top bit before the shift. The data bit enters at
			// the low end, and the polynomial is applied after it.
			if ((crc & 0x8000) != 0) {
				crc <<= 1;
				crc += dbit;
				crc ^= 0x1021;
			} else {
				crc <<= 1;
				crc += dbit;
			}

		} while (cr-- > 0);

		return crc & 0xFFFF;
	}

	/**
	 * Reads a little-endian length of sizeOfSize bytes at dataOfs, then that many bytes after it.
	 * For example, 03 00 'a' 'b' 'c' at offset 4 with size 2 gives "abc". The hibyte-0 String
	 * constructor maps each byte to the char of the same value before the LATINII to UTF8
	 * conversion.
	 */
	protected String float2String(byte[] data, int dataOfs, int sizeOfSize) {
		int i;
		int len = 0;
		String result = "";
		for (i = 0; i < sizeOfSize; ++i)
			len += (data[dataOfs + i] & 0xFF) << (8 * i);
		byte[] newData = new byte[len];
		for (i = 0; i < len; ++i)
			newData[i] = data[dataOfs + sizeOfSize + i];
		result = new String(newData, 0);
		result = TTools.convertPl(result, TTools.PlCharSet.LATINII, TTools.PlCharSet.UTF8);
		return result;
	}

	/**
	 * Same length-prefixed layout as float2String, but returns the raw bytes; a zero length yields
	 * an empty array.
	 */
	protected byte[] float2Bytes(byte[] data, int dataOfs, int sizeOfSize) {
		int i;
		int len = 0;
		byte[] newData = new byte[0];
		for (i = 0; i < sizeOfSize; ++i)
			len += (data[dataOfs + i] & 0xFF) << (8 * i);
		if (len > 0) {
			newData = new byte[len];
			for (i = 0; i < len; ++i)
				newData[i] = data[dataOfs + sizeOfSize + i];
		}
		return newData;
	}

	/**
	 * A single JKS file serves as both the client key store and the trust store, opened with one
	 * password for the file and the keys.
	 */
	private SSLSocketFactory createSocketFactory(File clientKeyStoragePath, String clientKeyStoragePwd) throws Exception {
		KeyStore trustStore = KeyStore.getInstance("JKS");
		trustStore.load(new FileInputStream(clientKeyStoragePath), clientKeyStoragePwd.toCharArray());

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
		keyManagerFactory.init(trustStore, clientKeyStoragePwd.toCharArray());

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
		trustManagerFactory.init(trustStore);

		SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);
		return sslContext.getSocketFactory();
	}
}
