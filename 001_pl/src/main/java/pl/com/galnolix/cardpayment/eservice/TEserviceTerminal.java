/*
 * Handles the byte-level link to the payment terminal: it builds outgoing frames with an XOR
 * checksum, resends them until the terminal acknowledges, and reads incoming frames, which it
 * checks and acknowledges in turn. Control bytes appear as plain numbers: 2 starts a frame, 3 ends
 * it, 4 is EOT, 6 is ACK and 21 is NAK. All port access goes through portGet, portWrite and
 * portSetTimeout. Callers must call openPort before sending or reading and closePort afterwards,
 * and sendAndCheck leaves the port timeout at cfgTimeoutSec seconds for the reads that follow.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * 
 * Obsługa łącza z elektronicznym terminalem płatniczym na poziomie komunikatów.
 * 
 */

class TEserviceTerminal {
	/**
	 * Port timeout while waiting for the single ACK/NAK byte after a frame is sent; waits for
	 * whole terminal frames use cfgTimeoutSec instead.
	 */
	private final static int TIMEOUT_SHORT = 3000; // w milisekundach

	private final static int CFG_MEDIUM_RS232 = 0;
	private final static int CFG_MEDIUM_TCPIP = 1;

	enum UPHeader {
		UP0_toTerminal,
		UP1_toPC
	}
	enum TaskType {
		tt_01CardPayment,
		tt_02Fleet,
		tt_03TopUp,
		tt_04EVoucher
	}
	enum Operation {
		op_01StartApplication,
		op_52Progress,
		op_53BatchInfo,
		op_51EndTransaction
	}

	private final ISerialPort serialPort;
	private final IEventJournal log;

	private final int cfgMedium = CFG_MEDIUM_RS232;
	private final String cfgRs232ConnectString;
	private final int cfgTimeoutSec;

	TEserviceTerminal(ISerialPort serialPort, IEventJournal log, String cfgRs232ConnectString, int cfgTimeoutSec) {
		this.serialPort = serialPort;
		this.log = log;
		this.cfgRs232ConnectString = cfgRs232ConnectString;
		this.cfgTimeoutSec = cfgTimeoutSec;
	}

	void openPort() throws ECardPaymentException {
		switch (this.cfgMedium) {
		case CFG_MEDIUM_RS232:
			openRS232Port();
			break;
		case CFG_MEDIUM_TCPIP:
			throw new ECardPaymentException("");
		default:
			throw new ECardPaymentException("");
		}
	}

	void closePort() {
		switch (this.cfgMedium) {
		case CFG_MEDIUM_RS232:
			closeRS232Port();
			break;
		case CFG_MEDIUM_TCPIP:
			this.log.logEvent(Level.WARNING, "");
		default:
			this.log.logEvent(Level.WARNING, "");
			break;
		}
	}

	/**
	 * Builds a complete frame ready for sendAndCheck, with each tag's bytes written out as hex
	 * text after the data.
	 */
	byte[] createPacket(UPHeader upHeader, TaskType taskType, Operation operation, String data, TTag... tags) {
		String up = (upHeader == UPHeader.UP0_toTerminal) ? "" : "";

		String tt = "";
		switch (taskType) {
		case tt_01CardPayment:
			tt = "01";
			break;
		case tt_02Fleet:
			tt = "02";
			break;
		case tt_03TopUp:
			tt = "03";
			break;
		case tt_04EVoucher:
			tt = "04";
			break;
		default:
			assert false : "Nieznana wartość enuma TaskType";
		}

		String op = "";
		switch (operation) {
		case op_01StartApplication:
			op = "01";
			break;
		case op_51EndTransaction:
			op = "51";
			break;
		case op_52Progress:
			op = "52";
			break;
		case op_53BatchInfo:
			op = "53";
			break;
		default:
			assert false : "Nieznana wartość enuma Operation";
		}

		// zakodowanie tagów
		StringBuilder builder = new StringBuilder();
		for (TTag tag : tags) {
			builder.append(TTools.bytes2HexString(tag.getBytes()));
		}

		// cała ramka
		String s = String.format("", up, tt, op, data, builder.toString());
		byte[] xsBuf = TTools.strLSBBytes(s);

		// suma kontrolna i dopiero wysyłamy
		xsBuf[xsBuf.length - 1] = calculateLRC(TTools.subTable(xsBuf, 1, xsBuf.length - 2));
		return xsBuf;
	}

	/**
	 * Writes the frame up to three times, each time waiting up to TIMEOUT_SHORT for one reply
	 * byte; any byte other than ACK counts as a failed attempt, as does a timeout. After three
	 * failures it sends EOT and throws, with a separate message when the last reply byte was NAK.
	 */
	void sendAndCheck(byte[] aPacket) throws ECardPaymentException {
		byte aResponseByte = 0;

		try {
			// ustalamy krótki timeout na potwierdzenie
			portSetTimeout(TIMEOUT_SHORT);

			// do trzech razy powtarzamy wysyłanie ramki
			int numberOfRetries = 0;
			while (numberOfRetries < 3) {
				portWrite(aPacket);

				try {
					aResponseByte = portGet();
					log.logEvent(Level.FINEST, "<- " + TTools.bytes2LogString(new byte[]{aResponseByte}));
					if (aResponseByte == 6) {
						// oczekiwane potwierdzenie (ACK)
						return;
					}
					numberOfRetries++;

				} catch (TimeoutException e) {
					// podjęcie ponownej próby
					log.logEvent(Level.FINEST, "<- (timeout)");
					numberOfRetries++;
				}
			}

			// jesli nie ma reakcji: EOT
			portWrite(new byte[]{4});

			// aResponseByte holds the last byte actually received, or 0 if every attempt timed
			// out, because a timeout leaves it unchanged.
			if (aResponseByte == 21) {
				throw new ECardPaymentException("");
			} else {
				// jesli sa śmieci
				throw new ECardPaymentException("Terminal nie odpowiada");
			}
			
		} finally {
			// przywrócenie timeout
			portSetTimeout(this.cfgTimeoutSec * 1000);
		}
	}

	/**
	 * Returns the next frame whose LRC matches, from start byte to terminator and without the LRC
	 * byte, after sending ACK. Only failures of receiveBytes, timeouts included, count towards the
	 * three-attempt limit; a missing or wrong LRC byte is answered with NAK and the read starts
	 * over without counting.
	 */
	byte[] readAndConfirm() throws ECardPaymentException {
		int numberOfRetries = 0;

		while (true) {
			// czytamy.
			byte[] readBytes = new byte[] {};
			try {
				readBytes = receiveBytes();

			} catch (Exception e) {
				// jeśli łącze ma zakłócenia, odpowiadamy NAKiem
				portWrite(new byte[]{21});
				
				numberOfRetries++;
				if (numberOfRetries < 3) {
					continue;
				} else {
					// jeśli łącze kuleje dłużej, rzucamy wyjątkiem
					throw new ECardPaymentException(e.getMessage(), e);
				}
			}

			// jesli terminal wysłał EOT, można się pocałować w kulę.
			if (readBytes.length >= 1 && readBytes[0] == 4 /* EOT */) {
				throw new ECardPaymentException("");
			}

			// sprawdzenie sumy kontrolnej
			byte terminalLRC;
			try {
				// jeśli nie ma doczytania, NAK
				terminalLRC = portGet();
				log.logEvent(Level.FINEST, "<- " + TTools.bytes2LogString(new byte[]{terminalLRC}));
			} catch (TimeoutException e) {
				portWrite(new byte[]{21});
				continue;
			}
			// The terminal's LRC covers the frame after the start byte up to and including the
			// terminator, so for a 15-byte frame indexes 1 to 14 are XORed.
			byte ourLRC = calculateLRC(TTools.subTable(readBytes, 1, readBytes.length - 1));

			if (ourLRC == terminalLRC) {
				// najwyższa pora pochwalić terminal.
				portWrite(new byte[]{6});
				return readBytes;

			} else {
				// odpowiadamy nakiem
				portWrite(new byte[]{21});
			}
		}
	}

	/**
	 * XOR of all bytes, and an empty buffer gives 0; for example, 0x31 and 0x33 give 0x02.
	 */
	private byte calculateLRC(byte[] buffer) {
		byte result = 0;
		for (int x = 0; x < buffer.length; x++) {
			result ^= buffer[x];
		}
		return result;
	}

	/**
	 * Reads byte by byte until ETX (3) or EOT (4). Each start byte 0x02 discards what was
	 * collected before it, so noise ahead of a frame is dropped and the array begins with 0x02 if
	 * one arrived. A TimeoutException from portGet propagates, and the partial frame is lost.
	 */
	private byte[] receiveBytes() throws ECardPaymentException, TimeoutException {
		ArrayList<Byte> buffer = new ArrayList<Byte>();
		byte lastByte = 0;
		do {
			lastByte = portGet();
			if (lastByte == 0x02) {
				buffer.clear();
			}
			buffer.add(lastByte);
		} while (lastByte != 4 && lastByte != 3);

		byte result[] = new byte[buffer.size()];
		for (int x = 0; x < result.length; x++) {
			result[x] = buffer.get(x).byteValue();
		}
		log.logEvent(Level.FINEST, "<- " + TTools.bytes2LogString(result));
		return result;
	}

	/**
	 * Opens the port only if it is not already active, so a port opened elsewhere keeps its
	 * settings; a newly opened port waits 500 ms per read until sendAndCheck changes the timeout.
	 */
	private void openRS232Port() throws ECardPaymentException {
		try {
			if (!this.serialPort.isActive()) {
				this.serialPort.open(this.cfgRs232ConnectString);
				this.serialPort.setTimeout(500);
			}
		} catch (ESerialPortException e) {
			throw new ECardPaymentException("Błąd otwarcia portu szeregowego", e);
		}
	}

	private void closeRS232Port() {
		if (this.serialPort.isActive()) {
			this.serialPort.close();
		}
	}

	/**
	 * A get that returns with bytesReceived() equal to 0 counts as no byte having arrived and
	 * becomes a TimeoutException, which the retry loops treat as a missing reply; a closed port
	 * raises ECardPaymentException instead.
	 */
	private byte portGet() throws ECardPaymentException, TimeoutException {
		if (cfgMedium == CFG_MEDIUM_RS232) {
			try {
				if (this.serialPort.isActive()) {
					byte result = serialPort.get();
					if (serialPort.bytesReceived() == 0) {
						throw new TimeoutException("Terminal nie odpowiada.");
					}
					return result;
				} else {
					throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");
				}
			} catch (ESerialPortException e) {
				throw new ECardPaymentException("", e);
			}

		} else if (cfgMedium == CFG_MEDIUM_TCPIP) {
			throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
		} else {
			throw new ECardPaymentException("");
		}
	}

	/**
	 * Logs the bytes before writing, so the journal shows the attempt even when the write then
	 * fails.
	 */
	private void portWrite(byte[] buffer) throws ECardPaymentException {
		log.logEvent(Level.FINEST, "-> " + TTools.bytes2LogString(buffer));

		if (cfgMedium == CFG_MEDIUM_RS232) {
			if (this.serialPort.isActive()) {
				try {
					this.serialPort.write(buffer, true);
				} catch (ESerialPortException e) {
					throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
				}
			} else {
				throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
			}
		} else if (cfgMedium == CFG_MEDIUM_TCPIP) {
			throw new ECardPaymentException("Nieoprogramowane medium komunikacyjne TCP/IP.");
		} else {
			throw new ECardPaymentException("");
		}
	}

	/**
	 * Only the RS232 medium has a timeout to set; any other value is ignored without error.
	 */
	private void portSetTimeout(int timeout) {
		switch (this.cfgMedium) {
		case CFG_MEDIUM_RS232:
			this.serialPort.setTimeout(timeout);
			break;
		}
	}
}
