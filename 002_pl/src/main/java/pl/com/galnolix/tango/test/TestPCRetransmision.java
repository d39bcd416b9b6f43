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

public class TestPCRetransmision
{
	private static final int SERVERPORT = 5001;

	private static final String SERVER_IP = "127.0.0.1";

	static ISerialPort ethernet = null;
	private static byte[] packet = null;
	
	public static void main(String args[])
	{
		ethernet = SerialPortFactory.createSerialPortTCPIP();
		try
		{
			ethernet.open(SERVER_IP + ";" + SERVERPORT, null, null, null, null);
			ethernet.setTimeout(10 * 1000);
		}
		catch (ESerialPortException spe)
		{
			spe.printStackTrace();
		}
		
		// The order is ENQ, data frame, EOT, ACK, then six NAKs, each followed by getPacket; a
		// reply timeout jumps to the catches and skips the sleep and close.
		try
		{
			//wysylka ENQ, odbior ACK
			packet = new byte[]{ 5 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
				
			//wysylka ramki do terminala
			packet = createPacket("Sk#002000000000000000001000000000000000002", true);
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
			
			// kolejne NAK wymuszajace retransmisje
			packet = new byte[]{ 21 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			packet = new byte[]{ 21 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			packet = new byte[]{ 21 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			packet = new byte[]{ 21 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			packet = new byte[]{ 21 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			packet = new byte[]{ 21 };
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();
			// Thread.sleep takes milliseconds, so the connection stays open 15 s after the last
			// reply before close.
			Thread.sleep(15000L);
			ethernet.close();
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
	 * Skips replies that start with byte 9 ([WACK]) and leaves the first other reply in packet.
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
	
	/**
	 * After 3 or 23 the four checksum bytes are read and reading ends; otherwise it continues
	 * until a control byte in the end set arrives.
	 */
	private static byte[] receivePacket() throws Exception
	{
		boolean ending = false;
		ArrayList<Byte> arrayBytes = new ArrayList<Byte>();
		do
		{
			byte znak = portGet();
			arrayBytes.add(znak);
			if (znak == 5 || znak == 6 || znak == 21 || znak == 4 || znak == 9 || znak == 64)
				ending = true;
			else 
				if (znak == 3 || znak == 23)
				{
					// The checksum bytes come through portGet one at a time, so a timeout on any
					// of them raises TimeoutException instead of returning a short frame.
					for (int i = 0; i < 4; i++)
						arrayBytes.add(portGet());
					ending = true;
				}
		}
		while (!ending);
		
		byte[] tmpArray = new byte[arrayBytes.size()];
		for (int i = 0; i < tmpArray.length; i++)
			tmpArray[i] = arrayBytes.get(i);
		return tmpArray;
	}
	
	/**
	 * Treats a zero bytesReceived count after get() as no answer and raises TimeoutException; a
	 * port that is not active raises a plain Exception.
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
		// The checksum covers the data plus the terminator, not the STX prefixed afterwards.
		int crc = calculateCRC(tmp.toCharArray());
		// Chars shifted by up to 8 bits can push the XOR above 0xFFFF; e.g. 0x12345 formats as
		// "12345" and the substring below keeps "2345", so the frame always carries exactly four
		// hex digits.
		String hex = String.format("%04X", crc);
		// ostatnie 4 znaki sumy kontrolnej
		hex = hex.substring(hex.length() - 4, hex.length());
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
			// The shifts repeat every 9 chars (0..8); e.g. {'A', 0x03} gives 0x41 ^ (0x03 << 1) =
			// 0x47.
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
		// Control bytes are replaced by names for printing, and an '@' (0x40) in the data also
		// prints as [RVI].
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
		// The prefix is the time to the millisecond plus <- for received or -> for sent.
		System.out.println(TDateTimeFactory.createDateTime().toStringFormatted("HH:mm:ss.SSS") + 
				(receivedOrSend ? " <- " : " -> ") + frame);
	}
}
