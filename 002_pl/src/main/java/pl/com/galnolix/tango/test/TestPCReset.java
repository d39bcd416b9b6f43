package pl.com.galnolix.tango.test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.SerialPortFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TestPCReset
{
	private static final int SERVERPORT = 5001;

	private static final String SERVER_IP = "127.0.0.1";

	static ISerialPort ethernet = null;
	/**
	 * Last frame sent or received; getPacket overwrites it with each reply.
	 */
	private static byte[] packet = null;
	
	public static void main(String args[])
	{
		ethernet = SerialPortFactory.createSerialPortTCPIP();
		try
		{
			ethernet.open(SERVER_IP + ";" + SERVERPORT, null, null, null, null);
			ethernet.setTimeout(5000);
		}
		catch (ESerialPortException spe)
		{
			spe.printStackTrace();
		}
		
		// The script sends ENQ, a data frame and EOT twice, then ACK twice and a final EOT, and
		// each write except the last waits in getPacket, so a reply that never comes ends the
		// script in the catch blocks.
		try
		{
			//wysylka ENQ, odbior ACK
			packet = new byte[]{ 5 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
				
			//wysylka ramki do terminala
			packet = createPacket("Si2000000000000000001000000000000000000", true);
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
				
			//rozlaczenie
			packet = new byte[]{ 4 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
				
			//wysylka ENQ, odbior ACK
			packet = new byte[]{ 5 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
				
			//wysylka ramki do terminala
			packet = createPacket("Si2000000000000000002000000000000000000", true);
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
				
			//rozlaczenie
			packet = new byte[]{ 4 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
				
			//wysylka ACK
			packet = new byte[]{ 6 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			
			packet = new byte[]{ 6 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			
			packet = new byte[]{ 4 };
			logPacket(packet, false);
			ethernet.write(packet, true);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		catch (ECardPaymentException cpe)
		{
			cpe.printStackTrace();
		}
		catch (TimeoutException cpe)
		{
			cpe.printStackTrace();
		}
		catch (ESerialPortException spe)
		{
			spe.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads frames until one does not start with byte 9 (logged as [WACK]) and logs each one, so
	 * wait replies are shown but skipped and the first other frame is left in packet.
	 */
	private static void getPacket() throws Exception
	{
		do
		{
			packet = receivePacket();
			logPacket(packet, true);
		}
		while (packet[0] == (byte) 9);
	}
	
	private static byte[] receivePacket() throws Exception
	{
		boolean ending = false;
		ArrayList<Byte> arrayBytes = new ArrayList<Byte>();
		do
		{
			byte znak = portGet();
			arrayBytes.add(znak);
			// Each byte in this set is a whole reply on its own, e.g. a lone 6 comes back as {6}.
			if (znak == 5 || znak == 6 || znak == 21 || znak == 4 || znak == 9 || znak == 64)
				ending = true;
			else 
				if (znak == 3 || znak == 23)
				{
					// After ETX (3) or ETB (23) come the four checksum characters that
					// createPacket appends on the sending side, so they are read as one block and
					// the frame ends.
					byte checksum[] = null;
					try
					{
						checksum = portGet(4);
					}
					catch (ESerialPortException e)
					{
						byte[] nak = { 21 };
						ethernet.write(nak, true);
					}
					for (byte b : checksum)
						arrayBytes.add(b);
					ending = true;
				}
		}
		while (!ending);
		
		byte[] tmpArray = new byte[arrayBytes.size()];
		for (int i = 0; i < tmpArray.length; i++)
			tmpArray[i] = arrayBytes.get(i);
		
		if (tmpArray.length > 1)
		{
		}
		return tmpArray;
	}
	
	/**
	 * Reads one byte and treats a bytesReceived count of zero after the read as no answer, raising
	 * TimeoutException; a port that is not active raises a plain Exception.
	 */
	private static byte portGet() throws Exception
	{
		try
		{
			if (!ethernet.isActive())
			{
				throw new Exception("Próba odczytu znaku z nieotwartego portu.");
			}

			byte znak = ethernet.get();
			if (ethernet.bytesReceived() == 0)
			{
				throw new TimeoutException("Terminal nie odpowiada.");
			}
			
			return (znak);
		}
		catch (ESerialPortException e)
		{
			throw e;
		}
	}
	
	private static byte[] portGet(int bytesNumber) throws ESerialPortException
	{
		try
		{
			if (!ethernet.isActive())
			{
				throw new ESerialPortException("Próba odczytu danych z nieotwartego portu.");
			}

			byte[] readBytes = ethernet.readBytes(bytesNumber);
			if (ethernet.bytesReceived() == 0)
			{
				throw new ESerialPortException("Urządzenie nie odpowiada.");
			}
			
			return readBytes;
		}
		catch (ESerialPortException e)
		{
			throw e;
		}
	}
	
	/**
	 * Metoda pobiera ramkę i dopisuje CRC
	 */
	public static byte[] createPacket(String dane, boolean etxOrEtb)
	{
		byte[] packet = null;
		String tmp = dane;
		if (etxOrEtb)
			tmp += ((char) 0x03);
		else
			tmp += ((char) 0x17);
		// The checksum covers the data plus the terminator, but not the STX (0x02) prefixed
		// afterwards.
		int crc = calculateCRC(tmp.toCharArray());
		// %04X pads to at least four uppercase hex digits, e.g. a crc of 0x47 becomes "0047",
		// while values above 0xFFFF give more digits.
		String hex = String.format("%04X", crc);
		tmp = ((char) 0x02) + tmp + hex;
		packet = TTools.strLSBBytes(tmp);
		return packet;
	}
	
	/**
	 * Metoda oblicza sume kontrolna
	 * 
	 * @param zdanie
	 *            Dane do przeliczenia
	 * @return Wynik sumy kontrolnej
	 */
	static int calculateCRC(char[] zdanie)
	{
		int crc = 0x0000;
		for (int i = 0; i < zdanie.length; i++)
		{
			// Each char is shifted left by its position modulo 9, so the shifts run 0..8 and
			// repeat; e.g. {'A', 0x03} gives 0x41 ^ (0x03 << 1) = 0x47.
			crc = crc ^ (zdanie[i] << (i % 9));
		}
		return crc;
	}
	
	/**
	 * Metoda pomocnicza, umozliwiajaca przekonwersowanie 
	 * bajtow ramek w tym celu, zeby mozliwy byl ich zapis w pliku logow.
	 * 
	 * @param packetFrame
	 *            Tablica do przekonwersowania
	 * @param receivedOrSend
	 *            Czy wiadomosc wysylana czy odebrana przez PINPada
	 */
	public static void logPacket(byte[] packetFrame, boolean receivedOrSend)
	{
		// Control bytes become bracketed names so the frame prints readably, and an '@' (0x40) in
		// the data also prints as [RVI].
		String frame = TTools.strLSBBytes(packetFrame);
		frame = frame.replaceAll(((char) 0x02) + "", "[STX]");
		frame = frame.replaceAll(((char) 0x03) + "", "[ETX]");
		frame = frame.replaceAll(((char) 0x04) + "", "[EOT]");
		frame = frame.replaceAll(((char) 0x05) + "", "[ENQ]");
		frame = frame.replaceAll(((char) 0x06) + "", "[ACK]");
		frame = frame.replaceAll(((char) 0x09) + "", "[WACK]");
		frame = frame.replaceAll(((char) 0x15) + "", "[NAK]");
		frame = frame.replaceAll(((char) 0x17) + "", "[ETB]");
		frame = frame.replaceAll(((char) 0x40) + "", "[RVI]");
		System.out.println(TDateTimeFactory.createDateTime().toStringFormatted("HH:mm:ss.SSS") + 
				(receivedOrSend ? " <- " : " -> ") + frame);
	}
}
