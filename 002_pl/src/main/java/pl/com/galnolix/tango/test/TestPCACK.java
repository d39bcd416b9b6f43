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

public class TestPCACK {
	
	private final static  int SERVERPORT = 5001;
	private final static String SERVER_IP = "127.0.0.1";

	static ISerialPort ethernet = null;
	private static byte[] packet = null;

	public static void main(String[] args) {
		ethernet = SerialPortFactory.createSerialPortTCPIP();
		try {
			ethernet.open(SERVER_IP + ";" + SERVERPORT, null, null, null, null);
			ethernet.setTimeout(10000);
		} catch (ESerialPortException e1) {
			e1.printStackTrace();
		}
		
		try {
			packet = new byte[]{5}; // ENQ
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();

			packet = createPacket("SI#001000000000000000000000000000000000000",true); 
			logPacket(packet, false);
			ethernet.write(packet, true);
			getPacket();

			packet = createPacket("DI#001          80050025    0Tic Tac 16g pom?                        0000000090A3000C0101                  01                    000",true); 

			logPacket(packet, false);
			ethernet.write(packet, true);

			getPacket();

			Thread.sleep(15000);

			ethernet.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ECardPaymentException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (ESerialPortException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pobiera oraz wyświetla pakiet danych.
	 * @throws Exception
	 */
	private static void getPacket() throws Exception
	{
		do {
			packet = receivePacket();
			logPacket(packet,true);
		} while (packet[0] == 9); // WACK
	}

	/**
	 * Odczytuje z portu szeregowego wiadomość.
	 * @return Wiadomość.
	 * @throws Exception
	 */
	private static byte[] receivePacket() throws Exception
	{
		boolean stop = false;
		ArrayList<Byte> l = new ArrayList<Byte>();
		byte znak;
		do {
			znak = portGet();
			l.add(znak);
			// ENQ, ACK, NAK, EOT, WACK lub RVI kończą odczyt
			if ( znak == 5 || znak == 6 || znak == 21 || znak == 4 ||znak == 9||znak == (byte)0x40) {
				stop = true;
			} else {
				// ETX lub ETB
				if (znak == 3 || znak == 23) {
					for (int i = 0; i < 4; i++)
						l.add(portGet());	// suma kontrolna (4 znaki)
					stop = true;
				}
			}
		} while (!stop);
		byte[] b = new byte[l.size()];
		for (int i=0;i<b.length;i++)
			b[i] = l.get(i);
		return b;
	}

	/**
	 * Odczytuje z portu pojedynczy znak.
	 * @return Znak.
	 * @throws Exception
	 */
	private static byte portGet() throws Exception
	{
		try {
			if (!ethernet.isActive()) {
				throw new Exception("Próba odczytu znaku z nieotwartego portu.");
			}
			byte znak = ethernet.get();
			if (ethernet.bytesReceived() == 0) {
				throw new TimeoutException("Terminal nie odpowiada.");
			}
			return znak;
		} catch (ESerialPortException ex) {
			throw ex;
		}
	}

	/**
	 * Kompletuje pakiet do transmisji. Oblicza i dopisuje sumę kontrolną.
	 * 
	 * @param base
	 *            Treściowa część pakietu
	 * @return Pakiet gotowy do transmisji.
	 */
	public static byte[] createPacket(String base, boolean czyETX) {
		// Do bloku danych dopisywany jest znak kończący blok (ETX lub ETB)
		base += (czyETX ? "\u0003" : "\u0017");
		// Suma kontrolna jest 4-cyfrowa w postaci szesnastkowej.
		String s = String.format("%04X", calculateCRC(base.toCharArray()));
		s = s.substring(s.length()-4, s.length()); 
		
		s = "\u0002" + base + s;
		byte[] ba = TTools.strLSBBytes(s);
		return ba;
	}

	/**
	 * Oblicza sumę kontrolną dla bufora komunikatu.
	 */
	static int calculateCRC(char[] s) {
		int sum = 0;
		for (int i = 0; i < s.length; i++) {
			// Kodem znaku pozycji i-tej jest xor-owana
			// wartość uzyskana w poprzednim kroku.
			sum = sum ^ ((int) s[i] << (i % 9));
		}
		return sum;
	}

	public static void logPacket(byte[] packet, boolean in) {
		String s = TTools.strLSBBytes(packet);
		
		s = s.replaceAll("\u0002", "[STX]");
		s = s.replaceAll("\u0003", "[ETX]");
		s = s.replaceAll("\u0004", "[EOT]");
		s = s.replaceAll("\u0005", "[ENQ]");
		s = s.replaceAll("\u0006", "[ACK]");
		s = s.replaceAll("\t", "[WACK]");
		s = s.replaceAll("\u0015", "[NAK]");
		s = s.replaceAll("\u0017", "[ETB]");
		s = s.replaceAll("@", "[RVI]");

		System.out.println(TDateTimeFactory.createDateTime().toStringFormatted("HH:mm:ss.SSS")+(in?" <- ":" -> ")+s);
	}

}
