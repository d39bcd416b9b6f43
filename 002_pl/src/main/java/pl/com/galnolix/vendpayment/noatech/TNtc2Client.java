package pl.com.galnolix.vendpayment.noatech;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.CommunicationConstants;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.vendpayment.EVPaymentState;

public class TNtc2Client implements INtcServerListener {
	
	private static final int FUNC_STATUS = 0x20;
	private static final int FUNC_BEGIN = 0x21;
	private static final int FUNC_CANCEL = 0x22;
	private static final int FUNC_END = 0x23;
	private static final int FUNC_REFILL = 0x25;
	private static final int FUNC_END_REFILL = 0x26;
	private static final int FUNC_INIT_KEY = 0x27;
	
	private final String cfgHostIP;
	private final int cfgPortIP;
	private final int cfgSocketTimeoutSec = 5;
	
	private final IEventJournal eventLog;
 
	private Socket socket = null;
	private InputStream iStream = null;
	private OutputStream oStream = null;
	

	public TNtc2Client(String cfgHostAndPort, IEventJournal eventLog) throws ENtcSystemException {
		this.eventLog = eventLog;
		
		final String errText = "Adres hosta musi składać się z adresu i numeru portu rozdzielonych dwukropkiem. Np. \"192.168.0.5:3505\"";
		
		final String[] cfgHostAndPortSplitted = TTools.strSplit(cfgHostAndPort, ":");
		if (cfgHostAndPortSplitted.length != 2)
			throw new ENtcSystemException(errText);
		cfgHostIP = cfgHostAndPortSplitted[0];
		cfgPortIP = TTools.parseInt(cfgHostAndPortSplitted[1], -1);
		if (cfgPortIP == -1)
			throw new ENtcSystemException(errText);
	}
	
	/*
	 * Kwota jest przeliczana do groszy, bez miejsc po przecinku, np: 3,02 zł = 302
	 */
	@Override
	public void startDeposit(EWorkingMode workingMode, BigDecimal amountDue) throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
		openConnection();
		INumber amountInt = TNumbersFactory.createNumber(amountDue);
		amountInt = amountInt.multiply(TNumbersFactory.HUNDRED).round(0);
		sendAndReceiveWithLRCCheck(FUNC_BEGIN, String.valueOf(amountInt.asInt()));
	}

	/*
	 * Aktywna transakcja jest anulowana, w przeciwnym razie jest kończona.
	 */
	@Override
	public TNtc2EndResponse endDeposit() throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
		openConnection();
		final INtcDeviceStatusAdapter status = getStatus();

		TNtc2PacketReceived packetReceived;
		if (status.getVPaymentStatus().getState() == EVPaymentState.ACTIVE) {
			sendAndReceiveWithLRCCheck(FUNC_CANCEL);
			return new TNtc2EndResponse(status.getVPaymentStatus().getDepositValue(), TNumbersFactory.ZERO, TNumbersFactory.ZERO);
		}
		else {
			packetReceived = sendAndReceiveWithLRCCheck(FUNC_END);
			return new TNtc2EndResponse(packetReceived);
		}
	}

	@Override
	public void disposeCash(BigDecimal value) throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
	}

	@Override
	public INtcDeviceStatusAdapter getStatus() throws ENtcNativeException, ENtcNativeError, ENtcSystemException {
		openConnection();
		TNtc2PacketReceived packetReceived = null;
		for (int attempt=0; attempt<2; attempt++) {
			try {
				packetReceived = sendAndReceive(FUNC_STATUS);
				break;
			}
			catch (ENtcCRCError e) {
			}
		}
		if (packetReceived == null)
			throw new ENtcSystemException("Zła suma kontrolna pakietu wysłanego/odebranego");
		return new TNtc2DeviceStatus(packetReceived);
	}

	///////////
	// Private
	private void openConnection() throws ENtcSystemException {
		if (socket == null || socket.isConnected() == false) {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(cfgHostIP, cfgPortIP), cfgSocketTimeoutSec * 1000);
				socket.setSoTimeout(cfgSocketTimeoutSec * 1000);
				iStream = socket.getInputStream();
				oStream = socket.getOutputStream();
			}
			catch (IOException e) {
				eventLog.logEvent(Level.SEVERE, "openConnection() FAILED!");
				final String message = String.format("Nie udało się połączenie TCP/IP z opłatomatem (%s:%d)", cfgHostIP, cfgPortIP);
				throw new ENtcSystemException(message, e);
			}
		}
	}
	
	private void closeConnection() {
		if (socket != null) {
			try {
				socket.close();
			}
			catch (IOException e) {
				eventLog.logEvent(Level.SEVERE, "closeConnection() FAILED!");
			}
			socket = null;
		}
		iStream = null;
		oStream = null;
	}

	private TNtc2PacketReceived sendAndReceiveWithLRCCheck(int nFunction, String... intParams) throws ENtcSystemException, ENtcNativeException {
		ENtcCRCError lastCrcError = null;
		for (int attempt=0; attempt<2; attempt++) {
			try {
				return sendAndReceive(nFunction, intParams);
			}
			catch (ENtcCRCError e) {
				lastCrcError = e;
				if (e.getType() == ENtcCRCError.ENtcCRCType.to)
					continue;
				break;
			}
		}
        throw new ENtcSystemException("Zła suma kontrolna pakietu wysłanego", lastCrcError);
	}
	
	private TNtc2PacketReceived sendAndReceive(int nFunction, String... intParams) throws ENtcSystemException, ENtcCRCError, ENtcNativeException {
		final ArrayList<Byte> packetBytes = new ArrayList<>();
		packetBytes.add((byte) 0x02);
		packetBytes.add((byte) nFunction);
		for (String intParam : intParams) {
			packetBytes.add((byte) 0x1D);
			final byte[] bytesParam = TTools.strLSBBytes(intParam);
			for (byte byteParam : bytesParam)
				packetBytes.add(byteParam);
		}
		packetBytes.add((byte) 0x03);
		packetBytes.add(calculateChecksum(convertByteArray(packetBytes)));

		final byte[] packetData = convertByteArray(packetBytes);
		
		if (oStream == null) openConnection();
		try {
			logData("-->", packetData);
			oStream.write(packetData);
		}
		catch (IOException e) {
			closeConnection();
        	throw new ENtcSystemException("Błąd podczas wysyłania pakietu na port TCP/IP opłatomatu", e);
        }
		final String[] received = receive(cfgSocketTimeoutSec);
		final TNtc2PacketReceived packetReceived = new TNtc2PacketReceived(received);
		
		////////
		// zgłoszenie błędu zwróconego przez opłatomat
		if (packetReceived.code != TNtc2PacketReceived.ENtcCode.x30_OK.getValue()) {
			TNtc2PacketReceived.ENtcCode codeNtc = TNtc2PacketReceived.ENtcCode.createEnum(packetReceived.code);
			throw new ENtcNativeException(codeNtc.getMessage());
		}
		return packetReceived;
	}
	
	private String[] receive(int receiveTimeout) throws ENtcSystemException, ENtcCRCError {
		final byte[] packetData = receiveBytes(receiveTimeout);
		return parsePacket(packetData);
	}
	
	private byte[] receiveBytes(int receiveTimeout) throws ENtcSystemException, ENtcCRCError {
		if (iStream == null) openConnection();
		
		final long receiveTime = System.currentTimeMillis();
		final ArrayList<Byte> packetBytes = new ArrayList<>();
		final ArrayList<Byte> allReceivedBytes = new ArrayList<>();
		final byte[] packetData;
		try {
			try {
				int readValue;
				byte b1 = 0;
				do {
					try {
						readValue = iStream.read();
					}
					catch (SocketTimeoutException e) {
						if (packetBytes.size() == 0) {
							//nie udało się nic przeczytać, sprawdź timeout
							if (System.currentTimeMillis() > receiveTime + receiveTimeout * 1000)
								throw e;
							//nie przekroczony timeout - czytaj dalej
							continue;
						}
						// Odbiór pakietu przerwany w trakcie
						throw e;
					}
					if (readValue == -1)
						throw new IOException("Połączenie zamknięte przez opłatomat");
					b1 = (byte) (readValue & 0xFF);
					allReceivedBytes.add(b1);
					if (b1 == 2 || packetBytes.size() != 0)
						packetBytes.add(b1);
				}
				while (b1 != 3);
				readValue = iStream.read();
				b1 = (byte) (readValue & 0xFF);
				allReceivedBytes.add(b1);
				packetBytes.add(b1);
			}
	        catch (SocketTimeoutException e) {
	        	final String message = "[timeout odbioru danych z opłatomatu]";
	        	eventLog.logEvent(Level.SEVERE, message);
	    		closeConnection();
	        	throw new ENtcSystemException(message, e);
	        }
	        catch (IOException e) {
	    		closeConnection();
	        	throw new ENtcSystemException("Błąd podczas odczytu danych z portu TCP", e);
	        }
			
			packetData = new byte[packetBytes.size()];
			for (int i=0; i<packetData.length; i++)
				packetData[i] = packetBytes.get(i);
			logData("<--", packetData);
			
			final byte chk = calculateChecksum(TTools.subTable(packetData, 0, packetData.length-1));
			if (chk != packetData[packetData.length-1])
				throw new ENtcCRCError(ENtcCRCError.ENtcCRCType.from);
		}
        finally {
        	if (allReceivedBytes.size() != packetBytes.size()) {
        		final byte[] allReceivedData = new byte[allReceivedBytes.size()];
        		for (int i=0; i<allReceivedData.length; i++)
        			allReceivedData[i] = allReceivedBytes.get(i);
        		logData("<-!", allReceivedData);
        	}
        }
        
        return packetData;
	}

	private String[] parsePacket(byte[] packetData) {
		final String[] rc;
		if (packetData.length < 3 || packetData[0] != 0x02 || packetData[packetData.length-2] != 0x03)
			rc = new String[0];
		else {
			final String packetStr = TTools.strLSBBytes(TTools.subTable(packetData, 1, packetData.length-3));
			final String[] splitted = TTools.strSplit(packetStr, "\u001C|\u001D");
			rc = splitted;
		}
		return rc;
	}

	private void logData(String direction, byte[] data) {
		String dataStr = TTools.strLSBBytes(data);
		if (dataStr.contains("\u0002"))
			dataStr = dataStr.replaceAll("\u0002", CommunicationConstants.toString((byte) 0x02));
		if (dataStr.contains("\u0003"))
			dataStr = dataStr.replaceAll("\u0003", CommunicationConstants.toString((byte) 0x03));
		if (dataStr.contains("\u001C"))
			dataStr = dataStr.replaceAll("\u001C", CommunicationConstants.toString((byte) 0x1C));
		if (dataStr.contains("\u001D"))
			dataStr.replaceAll("\u001D", CommunicationConstants.toString((byte) 0x1D));
		eventLog.logEvent(Level.FINEST, direction + " " + TTools.bytes2LogString(data));				
	}
	
	private byte[] convertByteArray(ArrayList<Byte> bytes) {
		final byte[] packetData = new byte[bytes.size()];
		for (int i=0; i<packetData.length; i++)
			packetData[i] = bytes.get(i);
		return packetData;
	}

	private byte calculateChecksum(byte[] data) {
		byte rc = (byte) 2;
		if (data.length <= 1) return rc;
		for (int i=0; i<data.length; i++)
			rc = (byte) (rc ^ data[i]);
		return rc;
	}
}
