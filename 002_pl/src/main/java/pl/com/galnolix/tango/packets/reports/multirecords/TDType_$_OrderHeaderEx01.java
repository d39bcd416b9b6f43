/*
 * Holds an order-header record with the #01 subtype: the same first columns as the #00 header,
 * followed by Data_godzina_realizacji_zamowienia, Numer_unikatowy, Numer_sklepu and a 60-wide
 * Pole_zarezerwowane. Building from values renders the serial form once and rejects any value that
 * overflows its column. Parsing a received TTangoPacket reads fixed offsets for the serial port or
 * ';'-separated fields for the FTP manager. getPacket produces either form from the current
 * fields, so the constructors call it only after all fields are set.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_$_OrderHeaderEx01 implements ITangoResult {
	
	private final String D = "D";
	private final String Typ_zadania = "$";
	/**
	 * Makes the serial prefix D$#01 and the FTP prefix $#01.
	 */
	private final String Podtyp_zadania = "#01";
	
	public final int Typ_pakietu;	
	public final int Stan_zamowienia;	
	public final String Numer_zamowienia;	
	public final String Nazwa_kasjera;	
	public final int Identyfikator_kasjera;	
	public final String Data_godzina_zamowienia;	
	public final String Opis;	
	public final double Ilosc_pozycji;
	public final String Data_godzina_realizacji_zamowienia;	
	public final String Numer_unikatowy;	
	public final String Numer_sklepu;	
	public final String Pole_zarezerwowane;

	private final boolean isLastPacket;
	/**
	 * Body width is 5+1+1+10+20+4+12+20+10+12+11+10+60 = 176; the checked 182 is the length of the
	 * createPacket output, six more.
	 */
	private final int packetLenght = 182;
	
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
	 * @param data_godzina_realizacji_zamowienia
	 * @param numer_unikatowy
	 * @param numer_sklepu
	 * @param pole_zarezerwowane
	 * @param isLastPacket
	 * 
	 * @throws ETangoDataProcessException
	 */	
	public TDType_$_OrderHeaderEx01(int typ_pakietu,
								int stan_zamowienia,
								String numer_zamowienia, 
								String nazwa_kasjera,
								int identyfikator_kasjera,
								String data_godzina_zamowienia, 
								String opis,
								double ilosc_pozycji,
								String data_godzina_realizacji_zamowienia,
								String numer_unikatowy,
								String numer_sklepu,
								String pole_zarezerwowane,
							    boolean isLastPacket) throws ETangoDataProcessException {
		
		// All fields must be assigned before the check below, which renders them through
		// getPacket.
		Typ_pakietu = typ_pakietu;
		Stan_zamowienia = stan_zamowienia;
		Numer_zamowienia = numer_zamowienia;
		Nazwa_kasjera = nazwa_kasjera;
		Identyfikator_kasjera = identyfikator_kasjera;
		Data_godzina_zamowienia = data_godzina_zamowienia;
		Opis = opis;
		Ilosc_pozycji = ilosc_pozycji;
		Data_godzina_realizacji_zamowienia = data_godzina_realizacji_zamowienia;	
		Numer_unikatowy = numer_unikatowy;
		Numer_sklepu = numer_sklepu;
		Pole_zarezerwowane = pole_zarezerwowane;
		
		this.isLastPacket = isLastPacket;
		
		/*
		 * Sprawdzenie dlugosci pakietu.
		 */		
		
		if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
			// Reached when a value is wider than its column, since %Ns and %Nd pad but never
			// truncate; a 61-character Pole_zarezerwowane, for example, yields 183.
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
	public TDType_$_OrderHeaderEx01(TTangoPacket packet) throws ETangoDataProcessException {

		String packetString = packet.getPacketAsString();

		// Any exception inside, including an out-of-range substring on a short string or a bad
		// number, becomes EXCEPTION_0E.
		try {
			if (packet.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				
				// Read offsets are the formatted positions plus one: Typ_pakietu is written at
				// index 5 and read at 6, and Pole_zarezerwowane is written at 116 to 175 and read
				// as substring(117, 177).
				Typ_pakietu = Integer.parseInt(packetString.substring(6, 7).trim());
				Stan_zamowienia = Integer.parseInt(packetString.substring(7, 8).trim());
				Numer_zamowienia = packetString.substring(8, 18).trim();
				Nazwa_kasjera = packetString.substring(18, 38).trim();
				Identyfikator_kasjera = Integer.parseInt(packetString.substring(38, 42).trim());
				Data_godzina_zamowienia = packetString.substring(42, 54).trim();
				Opis = packetString.substring(54, 74).trim();
				Ilosc_pozycji = TTangoTools.parseDouble(packetString.substring(74, 84).trim(), 0);
				// The four extra columns follow the quantity and are 12, 11, 10 and 60 characters
				// wide; trim removes their left padding.
				Data_godzina_realizacji_zamowienia = packetString.substring(84, 96).trim();	
				Numer_unikatowy = packetString.substring(96, 107).trim();
				Numer_sklepu = packetString.substring(107, 117).trim();
				Pole_zarezerwowane = packetString.substring(117, 177).trim();
				
				this.isLastPacket = packet.isLastPacket();
				
				// Re-rendering the parsed values checks them against the 182-character layout.
				if (this.getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
				}
			} else if (packet.getMediumType() == TANGO_TYPE.FTP_MANAGER) {

				// An empty trailing field, often Pole_zarezerwowane, is kept by the negative
				// split limit, so packetArray[12] stays in range.
				String packetArray[] = packetString.split(";", -1);
				
				// Index 0 holds the '$#01' prefix, so data runs from index 1 to 12; a line with
				// fewer fields fails on the array index.
				Typ_pakietu = Integer.parseInt(packetArray[1].trim());
				Stan_zamowienia = Integer.parseInt(packetArray[2].trim());
				Numer_zamowienia = packetArray[3].trim();
				Nazwa_kasjera = packetArray[4].trim();
				Identyfikator_kasjera = Integer.parseInt(packetArray[5].trim());
				Data_godzina_zamowienia = packetArray[6].trim();
				Opis = packetArray[7].trim();
				Ilosc_pozycji = TTangoTools.parseDouble(packetArray[8].trim(), 0);
				Data_godzina_realizacji_zamowienia = packetArray[9].trim();	
				Numer_unikatowy = packetArray[10].trim();
				Numer_sklepu = packetArray[11].trim();
				Pole_zarezerwowane = packetArray[12].trim();
				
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
			
			// Columns are right-aligned and padded to fixed widths; %10.0f writes the quantity as
			// a whole number, so 7.6 becomes 8.
			String packetString = 
					String.format("%s%s%s%1d%1d%10s%20s%4d%12s%20s%10.0f%12s%11s%10s%60s",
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
							this.Ilosc_pozycji,
							this.Data_godzina_realizacji_zamowienia,
							this.Numer_unikatowy,
							this.Numer_sklepu,
							this.Pole_zarezerwowane);
			
			// The output of createPacket, not the bare body, is what the length checks measure.
			return new TTangoPacket(TTangoTools.createPacket(packetString, this.isLastPacket));
			
		} else if (medium == TANGO_TYPE.FTP_MANAGER) {
			
			// FTP form: '$#01', then each value followed by ';', unpadded and without the D, so
			// widths are not enforced here.
			String packetString = 
					String.format("%s%s;%d;%d;%s;%s;%d;%s;%s;%.0f;%s;%s;%s;%s;",
							this.Typ_zadania, 
							this.Podtyp_zadania,
							this.Typ_pakietu,
							this.Stan_zamowienia,
							this.Numer_zamowienia,
							this.Nazwa_kasjera,
							this.Identyfikator_kasjera,
							this.Data_godzina_zamowienia,
							this.Opis,
							this.Ilosc_pozycji,
							this.Data_godzina_realizacji_zamowienia,
							this.Numer_unikatowy,
							this.Numer_sklepu,
							this.Pole_zarezerwowane);
			
			// Sent with the flag as is, without createPacket.
			return new TTangoPacket(packetString, this.isLastPacket);
		} 
		
		// Media other than the two handled yield a no-argument TTangoPacket rather than an
		// exception.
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
