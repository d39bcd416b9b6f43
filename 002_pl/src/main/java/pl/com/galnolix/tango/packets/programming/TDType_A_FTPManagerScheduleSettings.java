/*
 * Carries subtype #06 of the A request, an FTP connection schedule, as a 153-character serial
 * packet or a semicolon-separated FTP record. The record holds six fixed-width text and number
 * fields, six BitSets sent as hex, and a reserved area. BitSets go through TTangoTools.bitSetToHex
 * when encoding and hexToBitSet when parsing, each in an 8-column field. Every constructor path
 * sets the reserved field to an empty string, so it is sent only as padding. The value constructor
 * and the serial parse path re-encode the fields to confirm the 153-character length.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_FTPManagerScheduleSettings implements ITangoResult {	

	private final String D = "D";
	private final String Typ_zadania = "A";
	private final String Podtyp_zadania = "#06";
	
	 /** 32 bity */
    public final BitSet Opcje_polaczenia;
	/** alfanumeryczne, pole obowiązkowe. */
	public final String Start_o_godzinie;
	/** alfanumeryczne, pole obowiązkowe. */
	public final String Stop_o_godzinie;
	public final int Lacz_co;
	public final int Ilosc_prob_wykonania;
	public final int Odstep_pomiedzy_probami;

    public final BitSet Polecenie_wykonania_raportow;
	public final BitSet Eksport_bazy_danych;
	public final BitSet Ustawienia_eksportu;
	public final BitSet Dodatkowe_polecenie;
	public final BitSet Opcje_raportow;
	public final BitSet Lista_raportow_do_drukowania;
	// Wypełnione "spacjami" (0x20).	
	public final String Pole_zarezerwowane;
	
	private final boolean isLastPacket = true;
	/**
	 * The body is 5 header characters, then 8 + 4 + 4 + 4 + 2 + 4, then six 8-column hex fields
	 * (48), then 68 reserved, which totals 147; createPacket's result adds 6.
	 */
	private final int packetLenght = 153;

	public TDType_A_FTPManagerScheduleSettings(BitSet opcje_polaczenia, String start_o_godzinie, 
			String stop_o_godzinie, int lacz_co, int ilosc_prob_wykonania, 
			int odstep_pomiedzy_probami, BitSet polecenie_wykonania_raportow, 
			BitSet eksport_bazy_danych, BitSet ustawienia_eksportu, BitSet dodatkowe_polecenie, 
			BitSet opcje_raportow, BitSet lista_raportow_do_drukowania) throws ETangoDataProcessException  {

		// The BitSets are stored by reference. A caller that later changes one of them changes
		// what getPacket encodes.
		this.Opcje_polaczenia = opcje_polaczenia;
		this.Start_o_godzinie = start_o_godzinie;
		this.Stop_o_godzinie = stop_o_godzinie;
		this.Lacz_co = lacz_co;
		this.Ilosc_prob_wykonania = ilosc_prob_wykonania;
		this.Odstep_pomiedzy_probami = odstep_pomiedzy_probami;

		this.Polecenie_wykonania_raportow = polecenie_wykonania_raportow;
		this.Eksport_bazy_danych = eksport_bazy_danych;
		this.Ustawienia_eksportu = ustawienia_eksportu;
		this.Dodatkowe_polecenie = dodatkowe_polecenie;
		this.Opcje_raportow = opcje_raportow;
		this.Lista_raportow_do_drukowania = lista_raportow_do_drukowania;

		// %68s pads this empty value to 68 spaces, which fills the reserved area.
		this.Pole_zarezerwowane = new String();

		String rawData = getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString();
		// This fails when any field outgrows its column. Examples are Lacz_co = 10000 (5 digits in
		// %4d), a start value longer than 4 characters, or a hex string longer than 8.
		if(rawData.length() != packetLenght)
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
	}
	

	public TDType_A_FTPManagerScheduleSettings(TTangoPacket tangoPacket) throws ETangoDataProcessException {
		
		String rawData = tangoPacket.getPacketAsString();
		try {
			if(tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				// The connection options are at 6..14, start and stop at 14..18 and 18..22, and
				// the three numbers at 22..26, 26..28 and 28..32. Six 8-character hex fields
				// follow from 32 to 80. The reserved columns after 80 are not read.
				this.Opcje_polaczenia = TTangoTools.hexToBitSet(rawData.substring(6,14).trim());
				this.Start_o_godzinie = rawData.substring(14,18).trim(); 
				this.Stop_o_godzinie = rawData.substring(18,22).trim(); 
				this.Lacz_co = Integer.parseInt(rawData.substring(22,26).trim());
				this.Ilosc_prob_wykonania = Integer.parseInt(rawData.substring(26,28).trim());
				this.Odstep_pomiedzy_probami = Integer.parseInt(rawData.substring(28,32).trim());

				this.Polecenie_wykonania_raportow = TTangoTools.hexToBitSet(rawData.substring(32,40).trim());
				this.Eksport_bazy_danych = TTangoTools.hexToBitSet(rawData.substring(40,48).trim());
				this.Ustawienia_eksportu = TTangoTools.hexToBitSet(rawData.substring(48,56).trim());
				this.Dodatkowe_polecenie = TTangoTools.hexToBitSet(rawData.substring(56,64).trim());
				this.Opcje_raportow = TTangoTools.hexToBitSet(rawData.substring(64,72).trim());
				this.Lista_raportow_do_drukowania = TTangoTools.hexToBitSet(rawData.substring(72,80).trim());

				// The reserved field is reset to empty rather than read, so re-encoding pads it
				// back to spaces.
				this.Pole_zarezerwowane = new String();
				if(getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
			} else if(tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
				// Fields 1 to 12 are read. The reserved value is empty, so the record ends with
				// ";;", and split drops that trailing empty string, leaving index 12 as the last
				// element.
				String[] split = rawData.split(";");
				this.Opcje_polaczenia = TTangoTools.hexToBitSet(split[1].trim());
				this.Start_o_godzinie = split[2].trim();
				this.Stop_o_godzinie = split[3].trim();
				this.Lacz_co = Integer.parseInt(split[4].trim());
				this.Ilosc_prob_wykonania = Integer.parseInt(split[5].trim());
				this.Odstep_pomiedzy_probami = Integer.parseInt(split[6].trim());

				this.Polecenie_wykonania_raportow = TTangoTools.hexToBitSet(split[7].trim());
				this.Eksport_bazy_danych = TTangoTools.hexToBitSet(split[8].trim());
				this.Ustawienia_eksportu = TTangoTools.hexToBitSet(split[9].trim());
				this.Dodatkowe_polecenie = TTangoTools.hexToBitSet(split[10].trim());
				this.Opcje_raportow = TTangoTools.hexToBitSet(split[11].trim());
				this.Lista_raportow_do_drukowania = TTangoTools.hexToBitSet(split[12].trim());

				this.Pole_zarezerwowane = new String();
			} else {
				throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
			}
		} catch (Exception e) {
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public TTangoPacket getPacket(TANGO_TYPE mediumType) {

		if(mediumType == TANGO_TYPE.SERIAL_PORT) {
			// The numeric widths %4d, %2d and %4d limit those fields to -999..9999, -9..99 and
			// -999..9999 if the length check is to pass.
			String tangoPacket = String.format("%s%s%s%8s%4s%4s%4d%2d%4d%8s%8s%8s%8s%8s%8s%68s",
					D,Typ_zadania,Podtyp_zadania,TTangoTools.bitSetToHex(Opcje_polaczenia),
					Start_o_godzinie,Stop_o_godzinie,Lacz_co,Ilosc_prob_wykonania,Odstep_pomiedzy_probami,
					TTangoTools.bitSetToHex(Polecenie_wykonania_raportow), TTangoTools.bitSetToHex(Eksport_bazy_danych), 
					TTangoTools.bitSetToHex(Ustawienia_eksportu), TTangoTools.bitSetToHex(Dodatkowe_polecenie), 
					TTangoTools.bitSetToHex(Opcje_raportow), TTangoTools.bitSetToHex(Lista_raportow_do_drukowania),
					Pole_zarezerwowane);

			return new TTangoPacket(TTangoTools.createPacket(tangoPacket, true));
			
		} else if(mediumType == TANGO_TYPE.FTP_MANAGER) {
			// The hex fields keep their %8s left padding in the FTP form too; the parser trims it
			// before hexToBitSet.
			String tangoPacket = String.format("%s%s;%8s;%s;%s;%d;%d;%d;%8s;%8s;%8s;%8s;%8s;%8s;%s;",
					Typ_zadania,Podtyp_zadania,TTangoTools.bitSetToHex(Opcje_polaczenia),
					Start_o_godzinie,Stop_o_godzinie,Lacz_co,Ilosc_prob_wykonania,Odstep_pomiedzy_probami,
					TTangoTools.bitSetToHex(Polecenie_wykonania_raportow), TTangoTools.bitSetToHex(Eksport_bazy_danych), 
					TTangoTools.bitSetToHex(Ustawienia_eksportu), TTangoTools.bitSetToHex(Dodatkowe_polecenie), 
					TTangoTools.bitSetToHex(Opcje_raportow), TTangoTools.bitSetToHex(Lista_raportow_do_drukowania),
					Pole_zarezerwowane);
			
			return new TTangoPacket(tangoPacket,true);
		}
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
