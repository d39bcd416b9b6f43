package pl.com.galnolix.tango.engine.serialport;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoReciverException;
import pl.com.galnolix.tango.engine.TTangoPacket;

/**
 * <p> Obsługa komunikacji na fizycznym poziomie dla RS232 </p>
 *
 */
public class TTangoSerialPortReceiver {

    private IEventJournal  journal    = null;
    private ISerialPort    serialPort = null;

    /**
     * <p> Konstruktor obsługi portu szeregowego </p>
     *
     * @param port - port szeregowy
     * @param journal - narzędzie do logowania zdarzeń
     */
    TTangoSerialPortReceiver(ISerialPort port, IEventJournal journal) {
         this.journal     = journal;
         this.serialPort  = port;

         // Short read timeout. An empty read surfaces as an exception in getPacket and yields an
         // empty packet.
         this.serialPort.setTimeout(5);
    }

	/**
	 * <p> Odbiór danych z portu i wygenerowanie pakietu danych </p>
	 * 
	 * @return pakiet
	 */
	public TTangoPacket getPacket() {

		try {

			boolean     strobe     = false;
			ArrayList<Byte> arrayList = new ArrayList<Byte>();

			byte cmd = portGet();
			arrayList.add(cmd);

			// A frame starting with 2 is read until one of the listed single control bytes appears
			// or an end byte appears.
			if (cmd == 2) {         // Sekwencja DATA
				do {
					cmd = portGet();
					arrayList.add(cmd);
					if (cmd == 5 || cmd == 6 || cmd == 21 || cmd == 4 || cmd == 9 || cmd == 64)
								strobe = true;      // prosty bajt przerywamy

							if (cmd == 3 || cmd == 23) {
								// After 3 or 23 come four checksum characters, read in one call.
								strobe = true;           // koniec danych - dalej 4 znaki sumy kontrolnej
								byte[] dodekc = null;
								try {
									dodekc = portGet(4);
								} catch (ESerialPortException exc) {
									byte[] packetNAK = new byte[1];
									packetNAK[0] = 21;
									journal.logEvent(Level.FINER, TTangoTools.parsePacket(packetNAK, true));
									serialPort.write(packetNAK, true);
								}

								// brak sumy kontrolnej kończy odbiór pustym pakietem
								for (byte b : dodekc) {
									arrayList.add(b);
								}

							}
				} while (strobe == false);

			} else if (cmd == 0x1B) {                     // Sekwencja ESC

				do {
					cmd = portGet();
					arrayList.add(cmd);
					// An ESC sequence ends at the next 0x1B plus one more byte.
					if (cmd == 0x1B) {
						strobe = true;
						arrayList.add(portGet());
					}
				} while (strobe == false);

			}

			// zamia z Listy do zwykłego pakietu
			byte[] byteArray = new byte[arrayList.size()];
			for (int i = 0; i < byteArray.length; i++) {
				byteArray[i] = arrayList.get(i);
			}

			journal.logEvent(Level.FINER, TTangoTools.parsePacket(byteArray, false));

			// sprawdź że mamy więcej niż 1 byte i że to nie ESC
			if ((byteArray.length > 1) && (byteArray[0] != 0x1b)) {

				// Covers bytes from index 1 up to, but not including, the end byte and checksum.
				// For 2,A,B,3,c1,c2,c3,c4 (length 8) that is A,B.
				int dodekc = TTangoTools.calculateCRC(TTangoTools.subTable(byteArray, 1, byteArray.length - 5));               // crc bez bajtu startu, bajtu końca i sumy kontrolnej

				// The CRC is written as upper-case hex, at least four digits, and compared with
				// the four received ASCII characters.
				String dodekcStr = String.format("%04X", dodekc);
				if (dodekcStr.substring(dodekcStr.length() - 4, dodekcStr.length())
						.equals(new String(TTangoTools.subTable(byteArray, byteArray.length - 4, byteArray.length)))) {
					// NOOP
				} else {
					byte[] packetNAK = new byte[1];

					packetNAK[0] = 21;

					journal.logEvent(Level.FINER, TTangoTools.parsePacket(packetNAK, true));

					serialPort.write(packetNAK, true);

					// A null array makes the packet built below empty, because the NAK has already
					// been sent here.
					byteArray = null;                        // obsługa przez wysyłkę NAK

				}

			}

			// Any exception in reading, including a timeout, becomes an empty TTangoPacket, so the
			// caller never sees read errors.
			return new TTangoPacket(byteArray);

		} catch (Exception e) {
			// Timeout lub błąd odczytu

			return new TTangoPacket();
		}
	}

	public void sendPacket(TTangoPacket validPacket) throws ETangoReciverException {
		try {

			journal.logEvent(Level.FINER, TTangoTools.parsePacket(validPacket.getPacketAsByteArray(), true));
			serialPort.write(validPacket.getPacketAsByteArray(), true);

		} catch (ESerialPortException e) {
			throw new ETangoReciverException("Błąd podczas wysyłania pakietu", e);
		}
	}

	public void close() {
		serialPort.close();
	}

	/**
	 * <p>Odczyt danych z portu COM</p>
	 *
	 * @return bajt danych
	 * @throws ESerialPortException
	 */
	private byte portGet() throws ESerialPortException, TimeoutException {

		try {

			if (!serialPort.isActive()) {
				throw new ESerialPortException("Próba odczytu danych z nieotwartego portu.");
			}
			byte data = serialPort.get();

			// A call that returns no bytes is treated as a timeout, not as data.
			if (serialPort.bytesReceived() == 0) {
				throw new TimeoutException("Urządzenie nie odpowiada.");
			}

			return data;

		} catch (ESerialPortException e) {
			throw e;
		}

	}

	/**
	 * <p> Metoda czyta znaki  z portu COM </p>
	 *
	 * @return bajty danych
	 * @throws ESerialPortException
	 */
	private byte[] portGet(int length) throws ESerialPortException {

		try {

			if (!serialPort.isActive()) {
				throw new ESerialPortException("Próba odczytu danych z nieotwartego portu.");
			}

			byte[] data = serialPort.readBytes(length);

			// A short read without data is reported as a port exception, which getPacket turns
			// into an empty packet.
			if (serialPort.bytesReceived() == 0) {
				throw new ESerialPortException("Urządzenie nie odpowiada.");
			}

			return data;

		} catch (ESerialPortException e) {
			throw e;
		}

	}

    
}
