/*
 * Holds one order-header record and converts it between a fixed-width serial-port line and a
 * semicolon-separated FTP line. A record is built either from field values or from a received
 * TTangoPacket. When built from values, the serial form is rendered once to check that every value
 * fits its column. When built from a packet, its medium type picks fixed offsets or split fields.
 * getPacket renders the current fields on demand, so each constructor calls it only after all
 * fields are assigned.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_$_OrderHeaderEx00 implements ITangoResult {
	
	/**
	 * With Typ_zadania and Podtyp_zadania this forms the prefix D$#00 of the serial body; the FTP
	 * form drops the D.
	 */
	private final String D = "D";
	private final String Typ_zadania = "$";
	private final String Podtyp_zadania = "#00";
	
	public final int Typ_pakietu;	
	public final int Stan_zamowienia;	
	public final String Numer_zamowienia;	
	public final String Nazwa_kasjera;	
	public final int Identyfikator_kasjera;	
	public final String Data_godzina_zamowienia;	
	public final String Opis;	
	public final double Ilosc_pozycji;

	private final boolean isLastPacket;
	/**
	 * The formatted body is 5+1+1+10+20+4+12+20+10 = 83 characters; the expected 89 is the length
	 * of the createPacket output, six more.
	 */
	private final int packetLenght = 89;
	
	/**
	 * Konstruktor obiektu w sytuacji tworzenia pakietu z danych przeslanych
	 * bezposrednio.
	 * 
	 * @param typ_pakietu
	 * @param stan_zamowienia
	 * @param numer_zamowienia
	 * @param nazwa_kasjera
	 * @param identyfikator_kasjera
	 * @param data_godzina_zamowienia
	 * @param opis
	 * @param ilosc_pozycji
	 * @param isLastPacket
	 * 
	 * @throws ETangoDataProcessException
	 */	
	public TDType_$_OrderHeaderEx00(int typ_pakietu,
									int stan_zamowienia,
									String numer_zamowienia, 
									String nazwa_kasjera,
									int identyfikator_kasjera,
									String data_godzina_zamowienia, 
									String opis,
									double ilosc_pozycji,
									boolean isLastPacket) throws ETangoDataProcessException {
		
		Typ_pakietu = typ_pakietu;
		Stan_zamowienia = stan_zamowienia;
		Numer_zamowienia = numer_zamowienia;
		Nazwa_kasjera = nazwa_kasjera;
		Identyfikator_kasjera = identyfikator_kasjera;
		Data_godzina_zamowienia = data_godzina_zamowienia;
		Opis = opis;
		Ilosc_pozycji = ilosc_pozycji;
		
		this.isLastPacket = isLastPacket;
		
		/*
		 * Sprawdzenie dlugosci pakietu.
		 */		
		
		if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
			// String.format pads to a minimum width but never truncates, so an overflowing value
			// fails here: Typ_pakietu = 10 under %1d gives 90 characters instead of 89.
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
	public TDType_$_OrderHeaderEx00(TTangoPacket packet) throws ETangoDataProcessException {

		String packetString = packet.getPacketAsString();

		// A short string, a non-numeric number or a missing array element all end in EXCEPTION_0E
		// through the catch below.
		try {
			if (packet.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				
				// Offsets sit one past the formatted positions (Typ_pakietu is written at index 5
				// and read at index 6), and trim strips the padding added by %Ns.
				Typ_pakietu = Integer.parseInt(packetString.substring(6, 7).trim());
				Stan_zamowienia = Integer.parseInt(packetString.substring(7, 8).trim());
				Numer_zamowienia = packetString.substring(8, 18).trim();
				Nazwa_kasjera = packetString.substring(18, 38).trim();
				Identyfikator_kasjera = Integer.parseInt(packetString.substring(38, 42).trim());
				Data_godzina_zamowienia = packetString.substring(42, 54).trim();
				Opis = packetString.substring(54, 74).trim();
				// The quantity is written with %10.0f, so a value such as 2.5 comes back from a
				// round trip as 3.
				Ilosc_pozycji = TTangoTools.parseDouble(packetString.substring(74, 84).trim(), 0);
				
				this.isLastPacket = packet.isLastPacket();
				
				if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
				}
			} else if (packet.getMediumType() == TANGO_TYPE.FTP_MANAGER) {

				// Element 0 is the '$#00' prefix. This split drops trailing empty strings, so an
				// empty Ilosc_pozycji leaves no packetArray[8] and parsing fails.
				String packetArray[] = packetString.split(";");
				
				Typ_pakietu = Integer.parseInt(packetArray[1].trim());
				Stan_zamowienia = Integer.parseInt(packetArray[2].trim());
				Numer_zamowienia = packetArray[3].trim();
				Nazwa_kasjera = packetArray[4].trim();
				Identyfikator_kasjera = Integer.parseInt(packetArray[5].trim());
				Data_godzina_zamowienia = packetArray[6].trim();
				Opis = packetArray[7].trim();
				Ilosc_pozycji =  TTangoTools.parseDouble(packetArray[8].trim(), 0);
				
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
			
			// %10.0f rounds the quantity to a whole number with no decimal point.
			String packetString = 
					String.format("%s%s%s%1d%1d%10s%20s%4d%12s%20s%10.0f",
							this.D,
							this.Typ_zadania, 
							this.Podtyp_zadania,
							this.Typ_pakietu,
							this.Stan_zamowienia,
							this.Numer_zamowienia,
							this.Nazwa_kasjera,
							this.Identyfikator_kasjera,
							this.Data_godzina_zamowienia,
							this.Opis,
							this.Ilosc_pozycji);
			
			return new TTangoPacket(TTangoTools.createPacket(packetString, this.isLastPacket));
			
		} else if (medium == TANGO_TYPE.FTP_MANAGER) {
			
			// FTP line: '$#00', then each field followed by ';', unpadded, so widths are not
			// checked on this path.
			String packetString = 
					String.format("%s%s;%d;%d;%s;%s;%d;%s;%s;%.0f;",
							this.Typ_zadania, 
							this.Podtyp_zadania,
							this.Typ_pakietu,
							this.Stan_zamowienia,
							this.Numer_zamowienia,
							this.Nazwa_kasjera,
							this.Identyfikator_kasjera,
							this.Data_godzina_zamowienia,
							this.Opis,
							this.Ilosc_pozycji);
			
			// Passed with the flag directly, without createPacket.
			return new TTangoPacket(packetString, this.isLastPacket);
		} 
		
		// Other media get a TTangoPacket from the no-argument constructor, not an exception.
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
