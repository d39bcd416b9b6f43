package pl.com.galnolix.documentprinting.devices;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.serialport.ISerialPort.EDataBits;
import pl.com.galnolix.serialport.ISerialPort.EParity;
import pl.com.galnolix.serialport.ISerialPort.ESpeed;
import pl.com.galnolix.serialport.ISerialPort.EStopBits;

//Sterowanie drukarką Elzab Talos

final class TDocumentPrinterElzabTalos implements IDocumentPrinter {

	private static final boolean TEST=false;
	
	private static final String MSG_1="\n"+
		"1. Wyłącz i włącz drukarkę.\n"+
		"2. Uruchom ponownie program.";
	
	private static final String CFG_PORT_NAME="ElzabTalos_Port";
	private static final String CFG_PORT_SPEED="ElzabTalos_Speed";
	
	private static final String CFG_PORT_DEFAULT="COM4";
	
	private final String cfg_SerialPortName;
	private final int cfg_SerialPortSpeed;
	
	private static final Dimension PAPER_SIZE = new Dimension(216 /*szerokość*/,4000 /*max, na razie z zapasem - lepiej byłoby ustalać dynamicznie*/);	//Elzab ma max 104, 216 lub 432 szerokości (pikseli)
	
	private final ISerialPort serialPort;

	TDocumentPrinterElzabTalos(ISIngleSectionConfigParams cfgParams, IEventJournal auditTrail, ISerialPort serialPort) throws EDocumentPrintingException {
		this.serialPort=serialPort;
		this.cfg_SerialPortName=cfgParams.readParamAsStringWithDefault(CFG_PORT_NAME,CFG_PORT_DEFAULT);
		int speed = cfgParams.readParamAsIntWithDefault(CFG_PORT_SPEED,38400);
		//jeśli jest nieprawidłowa szybkość portu..
		if (speed!=19200 && speed!=38400)
			speed=38400;		//..to ustawiamy bezpieczną, prawidłową
			
		this.cfg_SerialPortSpeed=speed;
		
		// Opening and probing here makes a wrong port or speed fail at construction time; the
		// finally closes the port again, so it is held only while a document prints.
		try {
			initConnection();
		} finally {
			if (serialPort.isActive())
				serialPort.close();
		}
	}

	@Override
	public void dispose() {
		if (serialPort.isActive())
			serialPort.close();
	}
	
	@Override
	public void printDocument(IDocumentFormat documentFormat, IDocumentPrintData documentData, int copyNo, boolean first, boolean last) throws EDocumentPrintingException {
		
		final String[] copies = documentFormat.getCopiesNames();
		if (copies.length==0)
			return;		//nie ma czego drukować...
			
		//obrazek "w pamięci"
		final BufferedImage bi = new BufferedImage(PAPER_SIZE.width, PAPER_SIZE.height, BufferedImage.TYPE_BYTE_BINARY);	//binarny
		
		//"pędzel"
		final Graphics g = bi.getGraphics();
	
		//kolor tła - biały
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, PAPER_SIZE.width, PAPER_SIZE.height);
		
		//"książka" renderująca format
		final TDocumentPrinterBook book = new TDocumentPrinterBook(documentFormat,documentData,PAPER_SIZE,copyNo,first,last);
		
		//tylko pierwsza strona
		try {
			//renderujemy na naszym obrazku "w pamięci" :)
			book.getPage(0).drawPage(g);
			
			//wysyłajmy wiersz po wierszu na drukarkę
			printOnDevice(bi, book.getPage(0).getAllSectionsHeightPP());
			
		} catch (NoSuchFieldException e) {
			throw new EDocumentPrintingException(e.getMessage(), e);
		}
	}
				
	/**
	 * Wydruk.
	 * 
	 * @param bi obraz - pierwotny, nietransponowany, w kolorze czarno-białym
	 * @param lineCount liczba wierszy obrazu do wysłania
	 * 
	 * @throws EDocumentPrintingException
	 */
	private void printOnDevice(BufferedImage bi, int lineCount) throws EDocumentPrintingException {

		try {
			
			initConnection();
	
			// One packet per raster row, rows 0 to lineCount-1; rows below the rendered sections
			// are never sent, so the 4000-pixel canvas height only caps the document length.
			for(int y=0;y<lineCount;y++)
				sendPacket(createPacket(bi,y));
			
			//5 linii "feed" na zakończenie
			sendPacket(new byte[] {(byte)0x1b,(byte)0x83,(byte)(32+5),(byte)0x0d,(byte)0x0a});

			//reset - wyzerowanie liczników
			sendPacket(new byte[] {(byte)0x1b,(byte)0x5b,(byte)0x0d,(byte)0x0a});
				
		} catch (ESerialPortException e) {
			throw new EDocumentPrintingException("Błąd podczas próby wydruku na drukarce Elzab Talos", e);
		} finally {
			if (serialPort.isActive())
				serialPort.close();
		}
		
	}
	
	/**
	 * Builds one raster row: header 0x1b 0x5d plus a width code (432→1, 216→2, 104→3) and one byte
	 * per 8 pixels. For width 216 the packet is 3+27=30 bytes.
	 */
	private byte[] createPacket(BufferedImage bi, int iY) throws EDocumentPrintingException {
		
		final int bitImageType;
		// Any other width is rejected, so PAPER_SIZE.width must stay at one of these three values.
		switch(bi.getWidth()) {
			default:
				throw new EDocumentPrintingException("Obraz do wydruku musi mieć szerokość 432, 216 lub 104 piksele");
			case 432:
				bitImageType=1;
				break;
			case 216:
				bitImageType=2;
				break;
			case 104:
				bitImageType=3;
				break;
		}
		
		//tablica na pakiet danych
		//mamy 3 bajty nagłówka (27, 93, KOD_SZEROKOŚCI_OBRAZU)
		//potem po 1 bajcie na każde 8 pikseli wiersza
		byte[] packet = new byte[3+bi.getWidth()/8];
		
		//bajty nagłówka
		packet[0]=(byte)0x1b;		//27
		packet[1]=(byte)0x5d;		//93
		packet[2]=(byte)bitImageType;
		
		//konwersja jednego wiersza obrazka - do postaci bitów
		int bitZliczone = 0;		//ile bitów przeliczono?
		int wkladka = 0;			//bajt składany z kolejnych bitów
		int p = 3;					//pozycja w tablicy do wypełnienia
		for(int iX = 0; iX < bi.getWidth(); iX++) {
			final int rgb_BW = bi.getRGB(iX, iY);			//odczyt koloru (czerni lub bieli, nie może leżeć pomiędzy)
			// A pixel whose low (blue) byte is 0 is black and sets a bit, most significant bit
			// first; any other value counts as white. Only the low byte is tested, so this relies
			// on the binary image holding pure black or white.
			wkladka += ((rgb_BW & 0xff) + (rgb_BW & 0xff) + (rgb_BW & 0xff)) > 0 ? 0 : 1 << (7 -bitZliczone);
			bitZliczone++;
			// A byte is emitted only after 8 pixels; all three allowed widths are multiples of 8,
			// so no trailing partial byte is left unsent.
			if (bitZliczone == 8) {
				packet[p++] = (byte)wkladka;
				bitZliczone = 0;
				wkladka = 0;
			}
		}
		
		return packet;
	}
	
	/**
	 * Polls status before every packet and sends only when the status byte is 0. Each round tries
	 * up to 5 status requests; if none is answered within the port timeout, it throws.
	 */
	private void sendPacket(byte[] packet) throws ESerialPortException {
		int recv=4;
		// Status 1 (busy), or any nonzero value without bits 2, 4 or 8, loops again without delay,
		// so a printer that stays busy keeps this method waiting indefinitely.
		while (true) {
			//5 prób naraz
			for (int p=0; p<5; p++) {
				//ask status
				serialPort.write(new byte[] {(byte)0x1b,(byte)0x55,(byte)0x0d,(byte)0x0a}, true);
				
				//get status byte
				recv=serialPort.get();
				
				//jeśli mamy odpowiedź to wychodzimy z pętli
				if (serialPort.bytesReceived()!=0)
					break;
			}
				
			if (serialPort.bytesReceived()==0)
				throw new ESerialPortException("Drukarka nie odpowiada");
				
			// A status byte is sent only when the printer reports ready; the data packet itself
			// gets no reply check.
			if (recv==0) {			//00H= maszyna gotowa
				serialPort.write(packet, true);
				return;
			}
			if (recv!=1) {			//01H= busy state - czekajmy chwilę, czy będzie ok...
				if ((recv& 2)!=0)	//02H= brak papieru albo podniesiona głowica
					throw new ESerialPortException("Brak papieru lub podniesiona głowica");
				if ((recv& 4)!=0)	//04H= awaria maszyny
					throw new ESerialPortException("Awaria drukarki");
				if ((recv& 8)!=0)	//08H= nastąpiło wstrzymanie pracy przez drukarkę
					throw new ESerialPortException("Nastapiło wstrzymianie wydruku przez drukarkę");
			}
		}
	}
	
	/**
	 * Only 19200 and 38400 reach here, because the constructor replaces any other configured speed
	 * with 38400.
	 */
	private void initConnection() throws EDocumentPrintingException {
		switch(cfg_SerialPortSpeed) {
			case 38400:
				initConnection38400();
				break;
			case 19200:
				initConnection19200();
				break;
			default:
				throw new EDocumentPrintingException("Elzab Talos - nieprawidłowa prędkosc komunikacji: "+cfg_SerialPortSpeed);
		}
	}
		
	/**
	 * Probes 38400 first, then 9600, then 19200. If the printer answers "ready" at another speed,
	 * it is told to switch to 38400 and an exception still ends the call, because the new speed
	 * takes effect only after the power cycle described in MSG_1.
	 */
	private void initConnection38400() throws EDocumentPrintingException {
		final byte[] status_msg = new byte[] {(byte)0x1b,(byte)0x55,(byte)0x0d,(byte)0x0a};
		
		try {
			//na początek - założyłoby się, że drukarka jest ustawiona na 38400
			serialPort.open(cfg_SerialPortName, ESpeed.BR_38400, EDataBits.DATABITS_8, EStopBits.STOPBITS_2, EParity.PARITY_EVEN);
			serialPort.setTimeout(500);		//pół sekundy
			serialPort.write(status_msg, true);
			final int response=serialPort.get();
			// Any reply at 38400, whatever its value, counts as reachable; only no reply moves on
			// to the other speeds.
			if (serialPort.bytesReceived()==0) {
				//teraz załóżmy, że jest w trybie 9600
				serialPort.close();
				serialPort.open(cfg_SerialPortName, ESpeed.BR__9600, EDataBits.DATABITS_8, EStopBits.STOPBITS_2, EParity.PARITY_EVEN);
				serialPort.setTimeout(500);		//pół sekundy
				serialPort.write(status_msg, true);
				final int response1=serialPort.get();
				if (serialPort.bytesReceived()!=0 && response1==0) {
					serialPort.write(new byte[] {(byte)0x1b,(byte)0x5e,(byte)0x19,(byte)0x0d,(byte)0x0a}, true);	// 9600 -> 38400
					serialPort.close();
					throw new ESerialPortException("Przeprogramowano drukarkę z 9600 na 38400."+MSG_1);
				} else {
					//teraz załóżmy, że jest w trybie 19200
					serialPort.close();
					serialPort.open(cfg_SerialPortName, ESpeed.BR_19200, EDataBits.DATABITS_8, EStopBits.STOPBITS_2, EParity.PARITY_EVEN);
					serialPort.setTimeout(500);		//pół sekundy
					serialPort.write(status_msg, true);
					final int response2=serialPort.get();
					if (serialPort.bytesReceived()!=0 && response2==0) {
						serialPort.write(new byte[] {(byte)0x1b,(byte)0x5e,(byte)0x19,(byte)0x0d,(byte)0x0a}, true);	// 19200 -> 38400
						serialPort.close();
						throw new ESerialPortException("Przeprogramowano drukarkę z 19200 na 38400."+MSG_1);
					} else {
						throw new ESerialPortException("Błąd podczas próby nawiązania połączenia z drukarką Elzab Talos");
					}
				}
			}
			//w przeciwnym razie połączenie jest OK
			
		} catch (ESerialPortException e) {
			if (serialPort.isActive())
				serialPort.close();
			throw new EDocumentPrintingException("Elzab Talos: "+e.getMessage(),e);
		}
	}

	/**
	 * Mirror of the 38400 probe; any reply counts here, whatever its value, so a busy printer
	 * is still taken as reachable.
	 */
	private void initConnection19200() throws EDocumentPrintingException {
		final byte[] status_msg = new byte[] {(byte)0x1b,(byte)0x55,(byte)0x0d,(byte)0x0a};
		
		try {
			//na początek - założyłoby się, że drukarka jest ustawiona na 19200
			serialPort.open(cfg_SerialPortName, ESpeed.BR_19200, EDataBits.DATABITS_8, EStopBits.STOPBITS_2, EParity.PARITY_EVEN);
			serialPort.setTimeout(500);		//pół sekundy
			serialPort.write(status_msg, true);
			serialPort.get();
			// As in the 38400 path, the status value is ignored and only whether a byte arrived
			// is checked.
			if (serialPort.bytesReceived()==0) {
				//teraz załóżmy, że jest w trybie 9600
				serialPort.close();
				serialPort.open(cfg_SerialPortName, ESpeed.BR__9600, EDataBits.DATABITS_8, EStopBits.STOPBITS_2, EParity.PARITY_EVEN);
				serialPort.setTimeout(500);		//pół sekundy
				serialPort.write(status_msg, true);
				serialPort.get();
				if (serialPort.bytesReceived()!=0) {
					serialPort.write(new byte[] {(byte)0x1b,(byte)0x5e,(byte)0x33,(byte)0x0d,(byte)0x0a}, true);	// 9600 -> 19200
					serialPort.close();
					throw new ESerialPortException("Przeprogramowano drukarkę z 9600 na 19200."+MSG_1);
				} else {
					//teraz załóżmy, że jest w trybie 38400
					serialPort.close();
					serialPort.open(cfg_SerialPortName, ESpeed.BR_38400, EDataBits.DATABITS_8, EStopBits.STOPBITS_2, EParity.PARITY_EVEN);
					serialPort.setTimeout(500);		//pół sekundy
					serialPort.write(status_msg, true);
					serialPort.get();
					if (serialPort.bytesReceived()!=0) {
						serialPort.write(new byte[] {(byte)0x1b,(byte)0x5e,(byte)0x33,(byte)0x0d,(byte)0x0a}, true);	// 38400 -> 19200
						serialPort.close();
						throw new ESerialPortException("Przeprogramowano drukarkę z 38400 na 19200."+MSG_1);
					} else {
						throw new ESerialPortException("Błąd podczas próby nawiązania połączenia z drukarką Elzab Talos");
					}
				}
			}
			//w przeciwnym razie połączenie jest OK
			
		} catch (ESerialPortException e) {
			if (serialPort.isActive())
				serialPort.close();
			throw new EDocumentPrintingException("Elzab Talos: "+e.getMessage(),e);
		}
	}

	//TEST tylko do celów testowych
	private void showInWindow (BufferedImage bi) {

		final Frame app_frame = new Frame();
		final Dialog dlg = new Dialog(app_frame);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				e.getWindow().dispose();
			}
		});
	
		final TCanvas canvas = new TCanvas(bi);
		canvas.setSize(216,1000);

		dlg.add(canvas);
		
		dlg.pack();
		dlg.setModal(true);
		dlg.setVisible(true);
		dlg.dispose();
	}

	private class TCanvas extends Canvas {
		
		private static final long serialVersionUID = 1L;
		
		private final BufferedImage bi;

		TCanvas(BufferedImage bi) {
			this.bi=bi;
		}
		
		@Override
		public void paint(Graphics g) {
			g.drawImage(bi, 0, 0, null);
		}
	}
		
}
