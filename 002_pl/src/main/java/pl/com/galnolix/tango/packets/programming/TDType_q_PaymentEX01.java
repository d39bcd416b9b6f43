/*
 * Defines a payment method with an exchange rate, subtype "#01" of task 'q', and converts it
 * between a serial packet and an FTP record. The layout is the "#00" one with a 20-column rate
 * appended. The last-packet flag is supplied by the caller or copied from the received packet,
 * then handed on by getPacket. The serial paths re-encode through getPacket and require a
 * 58-character packet, which rejects any value wider than its column.
 */
package pl.com.galnolix.tango.packets.programming;

import java.util.BitSet;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_q_PaymentEX01 implements ITangoResult{

	private final String D = "D";
	private final String Typ_zadania = "q";
	private final String Podtyp_zadania = "#01";

	public final int Akcja;
	public final int Numer_platnosci;
	public final int Typ_platnosci;
	public final String Opis_platnosci;
	public final BitSet Opcje;
	/**
	 * Written with no decimal places in both forms: %20.0f for serial and %.0f for FTP.
	 */
	public final double Kurs_waluty;
	
	private final boolean isLastPacket;

	/**
	 * The body is 52 characters: the 32 of the "#00" layout (1+1+3+1+2+2+20+2) plus 20 for the
	 * rate. The packet adds 6 around it.
	 */
	private final int packetLenght = 58;

	/**
	 * Column limits match "#00" plus the rate. A rate whose rounded text exceeds 20 characters,
	 * such as 1e20 (21 digits), lengthens the packet to 59 and throws EXCEPTION_0E.
	 */
	public TDType_q_PaymentEX01(int Akcja,
			int Numer_platnosci,
			int Typ_platnosci,
			String Opis_platnosci,
			BitSet Opcje,
			double Kurs_waluty,
			boolean isLastPacket) throws ETangoDataProcessException { 
		super();
		this.Akcja = Akcja;
		this.Numer_platnosci = Numer_platnosci;
		this.Typ_platnosci = Typ_platnosci;
		this.Opis_platnosci = Opis_platnosci;
		this.Opcje = Opcje;
		this.Kurs_waluty = Kurs_waluty;
		this.isLastPacket = isLastPacket;

		// pola musza zmiescic sie w pakiecie o stalej dlugosci
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}

	public TDType_q_PaymentEX01(TTangoPacket p) throws ETangoDataProcessException {
		String d = p.getPacketAsString();	
		try {
			if (p.getMediumType()==ITangoEngine.TANGO_TYPE.SERIAL_PORT){
				this.Akcja = Integer.parseInt(d.substring(6,7).trim());
				this.Numer_platnosci = Integer.parseInt(d.substring(7,9).trim());
				this.Typ_platnosci = Integer.parseInt(d.substring(9,11).trim());
				this.Opis_platnosci = d.substring(11,31).trim();	
				this.Opcje = TTangoTools.hexToBitSet(d.substring(31,33).trim());
				// The rate occupies indexes 33 to 52, right after the options at 31-32.
				this.Kurs_waluty = TTangoTools.parseDouble(d.substring(33,53).trim(), 0.0);
				this.isLastPacket = p.isLastPacket();

				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
			} else if (p.getMediumType()==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {		
				// s[0] is "q#01" and the rate is the seventh part, s[6]. A record with fewer parts
				// fails with EXCEPTION_0E.
				String[] s = d.split(";");
				this.Akcja = Integer.parseInt(s[1].trim());
				this.Numer_platnosci = Integer.parseInt(s[2].trim());
				this.Typ_platnosci = Integer.parseInt(s[3].trim());
				this.Opis_platnosci = s[4].trim();	
				this.Opcje = TTangoTools.hexToBitSet(s[5].trim());
				this.Kurs_waluty = TTangoTools.parseDouble(s[6].trim(), 0.0);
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
			// Same columns as "#00", with the rate right-aligned in the final 20 columns. For
			// example, a rate of 4 ends the body with 19 spaces and "4".
			String s = String.format("%s%s%s%1d%2d%2d%20s%2s%20.0f",
					D, Typ_zadania, Podtyp_zadania,
					Akcja,
					Numer_platnosci,
					Typ_platnosci,
					Opis_platnosci,
					TTangoTools.bitSetToHex(Opcje),
					Kurs_waluty			);
			// Passes the stored last-packet flag to createPacket.
			return new TTangoPacket(TTangoTools.createPacket(s, isLastPacket));
		} else if (t==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// "q#01" followed by the unpadded values, with the rate printed without decimals and
			// each value ending in ';'.
			String s = String.format("%s%s;%d;%d;%d;%s;%s;%.0f;",
					Typ_zadania, Podtyp_zadania,
					Akcja,
					Numer_platnosci,
					Typ_platnosci,
					Opis_platnosci,
					TTangoTools.bitSetToHex(Opcje),
					Kurs_waluty			);
			return new TTangoPacket(s, isLastPacket);
		} 
		else return new TTangoPacket();
	}

}
