/*
 * Holds one order-item record carrying Kod_towaru and Ilosc_towaru, and converts it between a
 * 40-character serial packet and a ';'-separated FTP line. It uses the same D$#00 prefix as
 * TDType_$_OrderHeaderEx00, so the prefix alone does not tell the two apart. Values given directly
 * are rendered once to confirm they fit. A received TTangoPacket is parsed by fixed offsets or by
 * split fields, depending on its medium type.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_$_OrderItemEx00 implements ITangoResult {
	
	private final String D = "D";
	private final String Typ_zadania = "$";
	private final String Podtyp_zadania = "#00";
	
	public final int Typ_pakietu;	
	public final String Kod_towaru;
	public final double Ilosc_towaru;

	private final boolean isLastPacket;
	/**
	 * Body width is 5+1+18+10 = 34; the 40 checked is the length of the createPacket output, six
	 * more.
	 */
	private final int packetLenght = 40;
	
	/**
	 * Konstruktor obiektu w sytuacji tworzenia pakietu z danych przeslanych
	 * bezposrednio.
	 * 
	 * @param typ_pakietu
	 * @param kod_towaru
	 * @param ilosc_towaru
	 * @param isLastPacket
	 * 
	 * @throws ETangoDataProcessException
	 */	
	public TDType_$_OrderItemEx00(int typ_pakietu,
								String kod_towaru, 
								double ilosc_towaru,
								boolean isLastPacket) throws ETangoDataProcessException {
		
		Typ_pakietu = typ_pakietu;
		Kod_towaru = kod_towaru;
		Ilosc_towaru = ilosc_towaru;
		
		this.isLastPacket = isLastPacket;
		
		/*
		 * Sprawdzenie dlugosci pakietu.
		 */		
		
		if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
			// Thrown when Kod_towaru exceeds 18 characters, Typ_pakietu is outside 0-9, or the
			// rounded quantity needs more than 10 characters, since formatting pads but never
			// truncates.
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}


	/**
	 * Konstruktor obiektu w sytuacji tworzenia pakietu z pakietu przeslanego
	 * przez zewnetrze medium.
	 * 
	 * @param packet
	 * 
	 * @throws ETangoDataProcessException
	 */
	public TDType_$_OrderItemEx00(TTangoPacket packet) throws ETangoDataProcessException {

		String packetString = packet.getPacketAsString();

		// Any exception in this block ends as EXCEPTION_0E through the catch.
		try {
			if (packet.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				
				// Offsets run one past the formatted positions: Kod_towaru is written at 6 to 23
				// and read as substring(7, 25).
				Typ_pakietu = Integer.parseInt(packetString.substring(6, 7).trim());
				Kod_towaru = packetString.substring(7, 25).trim();
				Ilosc_towaru =  TTangoTools.parseDouble(packetString.substring(25, 35).trim(), 0);
				
				this.isLastPacket = packet.isLastPacket();
				
				if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
				}
			} else if (packet.getMediumType() == TANGO_TYPE.FTP_MANAGER) {

				// Index 0 is the '$#00' prefix; an empty last field (the quantity) is dropped by
				// split, leaving no packetArray[3].
				String packetArray[] = packetString.split(";");
				
				Typ_pakietu = Integer.parseInt(packetArray[1].trim());
				Kod_towaru = packetArray[2].trim();
				Ilosc_towaru =  TTangoTools.parseDouble(packetArray[3].trim(), 0);
				
				this.isLastPacket = packet.isLastPacket();
			} else {
				throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
			}
		} catch (Exception e) {
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}
	
	/**
	 * Funkcja konstruuje pakiet z danych w formie odpowiedniej dla danego
	 * medium transmisji danych.
	 * 
	 * @return TTangoPacket
	 */
	@Override
	public TTangoPacket getPacket(TANGO_TYPE medium) {

		if (medium == TANGO_TYPE.SERIAL_PORT) {
			
			// %10.0f drops the fraction by rounding, so 1.5 is written as 2.
			String packetString = 
					String.format("%s%s%s%1d%18s%10.0f",
							this.D,
							this.Typ_zadania, 
							this.Podtyp_zadania,
							this.Typ_pakietu,
							this.Kod_towaru,
							this.Ilosc_towaru);
			
			return new TTangoPacket(TTangoTools.createPacket(packetString, this.isLastPacket));
			
		} else if (medium == TANGO_TYPE.FTP_MANAGER) {
			
			// Unpadded FTP form, e.g. $#00;1;CODE;2;
			String packetString = 
					String.format("%s%s;%d;%s;%.0f;",
							this.Typ_zadania, 
							this.Podtyp_zadania,
							this.Typ_pakietu,
							this.Kod_towaru,
							this.Ilosc_towaru);
			
			return new TTangoPacket(packetString, this.isLastPacket);
		} 
		
		// Unhandled media return a no-argument TTangoPacket.
		return new TTangoPacket();			
	}

	/**
	 * Zwraca znacznik ostatniego pakietu.
	 */
	@Override
	public boolean isLastPacket() {
		return this.isLastPacket;
	}	
}
