/*
 * Holds a discount-card definition for task 'j' and converts it to and from a serial-port packet
 * and an FTP record. One constructor takes the values and the other parses a received
 * TTangoPacket. Both end with the same eight public fields. On the serial path each constructor
 * re-encodes itself through getPacket and compares the length with packetLenght, so getPacket also
 * acts as the width check. Rejected input surfaces as ETangoDataProcessException.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_j_DiscountCardDef implements ITangoResult{

	private final String D = "D";
	/**
	 * Task letter. Serial bodies start with D followed by this letter, while FTP records start
	 * with the letter alone.
	 */
	private final String Typ_zadania = "j";
	public final int Akcja;
	public final String Tablica_rabatow;	
	public final int Pozycja_identyfikatora_karty_rabatowej;
	public final int Dlugosc_identyfikatora_karty_rabatowej;
	public final String Wzorzec_identyfikatora_karty;
	public final int Pozycja_daty_na_karcie;
	public final int Dlugosc_daty;
	public final int Pozycja_identyfikatora_rabatu_na_karcie;

	/**
	 * Fixed at true: isLastPacket() reports it, and both encoders pass true directly rather than
	 * reading this field.
	 */
	private final boolean isLastPacket = true;

	/**
	 * The format body is 47 characters (1+1+1+30+2+1+6+2+1+2), so the packet adds 6 around it.
	 * Because the parse offsets put Akcja at index 3, one of those 6 characters precedes "Dj".
	 */
	private final int packetLenght = 53;

	public TDType_j_DiscountCardDef(int Akcja,
			String Tablica_rabatow,
			int Pozycja_identyfikatora_karty_rabatowej,
			int Dlugosc_identyfikatora_karty_rabatowej,
			String Wzorzec_identyfikatora_karty,
			int Pozycja_daty_na_karcie,
			int Dlugosc_daty,
			int Pozycja_identyfikatora_rabatu_na_karcie) throws ETangoDataProcessException { 
		// Fields are assigned before the check because the check encodes this very object.
		// String.format widths are minimums, so an oversized value widens the body instead of
		// being cut. For example, Akcja 10 or -1 makes the packet 54 long and throws EXCEPTION_0E.
		super();
		this.Akcja = Akcja;
		this.Tablica_rabatow = Tablica_rabatow;
		this.Pozycja_identyfikatora_karty_rabatowej = Pozycja_identyfikatora_karty_rabatowej;
		this.Dlugosc_identyfikatora_karty_rabatowej = Dlugosc_identyfikatora_karty_rabatowej;
		this.Wzorzec_identyfikatora_karty = Wzorzec_identyfikatora_karty;
		this.Pozycja_daty_na_karcie = Pozycja_daty_na_karcie;
		this.Dlugosc_daty = Dlugosc_daty;
		this.Pozycja_identyfikatora_rabatu_na_karcie = Pozycja_identyfikatora_rabatu_na_karcie;

		// pola musza zmiescic sie w pakiecie o stalej dlugosci
		if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	}

	/**
	 * Picks the layout from the packet's medium type. A short string, a non-numeric column or a
	 * missing FTP part throws inside the try and is turned into EXCEPTION_0E.
	 */
	public TDType_j_DiscountCardDef(TTangoPacket p) throws ETangoDataProcessException {
		String d = p.getPacketAsString();	
		try {
			if (p.getMediumType()==ITangoEngine.TANGO_TYPE.SERIAL_PORT){
				// Offsets follow the getPacket widths: action at 3, table 4-33, card id position
				// 34-35, its length 36, pattern 37-42, date position 43-44, date length 45,
				// discount id position 46-47. Values are trimmed here and padded again when
				// re-encoded.
				this.Akcja = Integer.parseInt(d.substring(3,4).trim());
				this.Tablica_rabatow = d.substring(4,34).trim();	
				this.Pozycja_identyfikatora_karty_rabatowej = Integer.parseInt(d.substring(34,36).trim());
				this.Dlugosc_identyfikatora_karty_rabatowej = Integer.parseInt(d.substring(36,37).trim());
				this.Wzorzec_identyfikatora_karty = d.substring(37,43).trim();
				this.Pozycja_daty_na_karcie = Integer.parseInt(d.substring(43,45).trim());
				this.Dlugosc_daty = Integer.parseInt(d.substring(45,46).trim());
				this.Pozycja_identyfikatora_rabatu_na_karcie = Integer.parseInt(d.substring(46,48).trim());

				if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
					throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
			} else if (p.getMediumType()==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
				// s[0] holds "j", so the values start at s[1]. A record with fewer than nine parts
				// gives an out-of-range index, reported as EXCEPTION_0E. This branch does no
				// length check.
				String[] s = d.split(";");
				this.Akcja = Integer.parseInt(s[1].trim());
				this.Tablica_rabatow = s[2].trim();	
				this.Pozycja_identyfikatora_karty_rabatowej = Integer.parseInt(s[3].trim());
				this.Dlugosc_identyfikatora_karty_rabatowej = Integer.parseInt(s[4].trim());
				this.Wzorzec_identyfikatora_karty = s[5].trim();
				this.Pozycja_daty_na_karcie = Integer.parseInt(s[6].trim());
				this.Dlugosc_daty = Integer.parseInt(s[7].trim());
				this.Pozycja_identyfikatora_rabatu_na_karcie = Integer.parseInt(s[8].trim());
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
		// For example, Akcja 1 and Tablica_rabatow "ABC" start the body with "Dj1", 27 spaces and
		// "ABC". Any medium other than the two handled here gets an empty TTangoPacket().
		if (t==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
			String s = String.format("%s%s%1d%30s%2d%1d%6s%2d%1d%2d",
					D, Typ_zadania, 
					Akcja,
					Tablica_rabatow,
					Pozycja_identyfikatora_karty_rabatowej,
					Dlugosc_identyfikatora_karty_rabatowej,
					Wzorzec_identyfikatora_karty,
					Pozycja_daty_na_karcie,
					Dlugosc_daty,
					Pozycja_identyfikatora_rabatu_na_karcie	);
			return new TTangoPacket(TTangoTools.createPacket(s, true));
		} else if (t==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
			// No D prefix and no padding. For example, values 1, ABC, 2, 8, X, 10, 6, 12 give
			// "j;1;ABC;2;8;X;10;6;12;".
			String s = String.format("%s;%d;%s;%d;%d;%s;%d;%d;%d;",
					Typ_zadania, 
					Akcja,
					Tablica_rabatow,
					Pozycja_identyfikatora_karty_rabatowej,
					Dlugosc_identyfikatora_karty_rabatowej,
					Wzorzec_identyfikatora_karty,
					Pozycja_daty_na_karcie,
					Dlugosc_daty,
					Pozycja_identyfikatora_rabatu_na_karcie	);
			return new TTangoPacket(s, true);
		} 
		else return new TTangoPacket();
	}

}
