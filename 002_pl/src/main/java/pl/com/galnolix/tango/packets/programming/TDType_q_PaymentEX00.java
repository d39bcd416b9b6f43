/*
 * Defines one payment method, subtype "#00" of task 'q', and converts it between a serial packet
 * and an FTP record. The last-packet flag is a field here: the caller supplies it when building,
 * the parse copies it from the received packet, and getPacket passes it to the created packet. The
 * serial paths re-encode through getPacket and require a 38-character packet.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_q_PaymentEX00 implements ITangoResult{

	private final String D = "D";
	private final String Typ_zadania = "q";
	/**
	 * Written right after "q" in both forms. That is why serial values start at index 6 and each
	 * FTP record begins with "q#00".
	 */
	private final String Podtyp_zadania = "#00";

	public final int Akcja;
	public final int Numer_platnosci;
	public final int Typ_platnosci;
	public final String Opis_platnosci;
	/**
	 * Options, converted to text by TTangoTools.bitSetToHex for a two-column serial field and read
	 * back with hexToBitSet.
	 */
	public final BitSet Opcje;
	
	private final boolean isLastPacket;

	/**
	 * The body is 32 characters (1+1+3+1+2+2+20+2), so the packet adds 6 around it.
	 */
	private final int packetLenght = 38;

	/**
	 * Throws EXCEPTION_0E for any value wider than its column. That covers an action outside 0 to
	 * 9, a payment number or type outside -9 to 99, a description over 20 characters, and options
	 * whose hex text is longer than two characters.
	 */
	public TDType_q_PaymentEX00(int Akcja,
			int Numer_platnosci,
			int Typ_platnosci,
			String Opis_platnosci,
			BitSet Opcje,
			boolean isLastPacket ) throws ETangoDataProcessException {
		super();
		this.Akcja = Akcja;
		this.Numer_platnosci = Numer_platnosci;
		this.Typ_platnosci = Typ_platnosci;
		this.Opis_platnosci = Opis_platnosci;
		this.Opcje = Opcje;
		this.isLastPacket = isLastPacket;

		// pola musza zmiescic sie w pakiecie o stalej dlugosci
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}

	public TDType_q_PaymentEX00(TTangoPacket p) throws ETangoDataProcessException {
		String d = p.getPacketAsString();	
		try {
			if (p.getMediumType()==ITangoEngine.TANGO_TYPE.SERIAL_PORT){
				// Columns: action at 6, number 7-8, type 9-10, description 11-30, options 31-32.
				// The last-packet flag comes from the packet object, not from the text.
				this.Akcja = Integer.parseInt(d.substring(6,7).trim());
				this.Numer_platnosci = Integer.parseInt(d.substring(7,9).trim());
				this.Typ_platnosci = Integer.parseInt(d.substring(9,11).trim());
				this.Opis_platnosci = d.substring(11,31).trim();	
				this.Opcje = TTangoTools.hexToBitSet(d.substring(31,33).trim());
				this.isLastPacket = p.isLastPacket();

				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
			} else if (p.getMediumType()==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {		
				// s[0] is "q#00", so values start at s[1]. A record with fewer than six parts
				// fails with EXCEPTION_0E.
				String[] s = d.split(";");
				this.Akcja = Integer.parseInt(s[1].trim());
				this.Numer_platnosci = Integer.parseInt(s[2].trim());
				this.Typ_platnosci = Integer.parseInt(s[3].trim());
				this.Opis_platnosci = s[4].trim();	
				this.Opcje = TTangoTools.hexToBitSet(s[5].trim());
				this.isLastPacket = p.isLastPacket();
			} else 
				throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);

		} catch (Exception e) {
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public boolean isLastPacket() { 
		return isLastPacket; 
	}

	/** Port szeregowy: pola o stalej szerokosci; FTP: pola rozdzielone ';'. */
	@Override
	public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE t) {
		if (t==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
			// For example, action 1, number 2, type 0 and description "Cash" give "Dq#001 2 0",
			// then 16 spaces, "Cash" and the two option characters.
			String s = String.format("%s%s%s%1d%2d%2d%20s%2s",
					D, Typ_zadania, Podtyp_zadania,
					Akcja,
					Numer_platnosci,
					Typ_platnosci,
					Opis_platnosci,
					TTangoTools.bitSetToHex(Opcje));
			// Uses the stored flag, not a fixed true, so a packet parsed as non-final is
			// re-encoded as non-final.
			return new TTangoPacket(TTangoTools.createPacket(s, isLastPacket));
		} else if (t==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// "q#00" followed by the unpadded values, each ending in ';'.
			String s = String.format("%s%s;%d;%d;%d;%s;%s;",
					Typ_zadania, Podtyp_zadania,
					Akcja,
					Numer_platnosci,
					Typ_platnosci,
					Opis_platnosci,
					TTangoTools.bitSetToHex(Opcje));
			return new TTangoPacket(s, isLastPacket);
		} 
		else return new TTangoPacket();
	}

}
