/*
 * Encodes and decodes the subtype #01 "A" programming request, which has eight option fields, in
 * two wire forms: a fixed-width serial packet and a semicolon-separated FTP record. One
 * constructor takes field values and the other parses a TTangoPacket, and getPacket rebuilds
 * either form from the stored fields. The value constructor, and the parse constructor on its
 * serial path, check their input by re-encoding it through getPacket for SERIAL_PORT and comparing
 * the length with 67. That makes the serial format string the validation rule as well.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_Alert implements ITangoResult {	

	private final String D = "D";
	private final String Typ_zadania = "A";
	private final String Podtyp_zadania = "#01";
	
    public final int Opcja_1;
	public final int Opcja_2;
	public final int Opcja_3;
	// alfanumeryczne, pole obowiązkowe. 
	public final String Opcja_4;
	// alfanumeryczne, pole obowiązkowe. 
	public final String Opcja_5;
	public final int Opcja_6;
	// alfanumeryczne, pole obowiązkowe. 
	public final String Opcja_7;
	// alfanumeryczne, pole obowiązkowe. 
	public final String Opcja_8;
	
	private final boolean isLastPacket = true;
	/**
	 * The serial body built in getPacket is 5 header characters plus 1+3+2+16+16+2+8+8 = 61. The
	 * parse offsets sit one past the format positions, so the finished packet carries 6 characters
	 * beyond the body, one of them ahead of "D".
	 */
	private final int packetLenght = 67;

	public TDType_A_Alert(int opcja_1, int opcja_2, int opcja_3, String opcja_4, 
			String opcja_5, int opcja_6, String opcja_7, String opcja_8) 
				throws ETangoDataProcessException  {

		this.Opcja_1 = opcja_1;
		this.Opcja_2 = opcja_2;
		this.Opcja_3 = opcja_3;
		// strMax gets each text field's column width: 16 here, and 8 for Opcja_7 and Opcja_8.
		// Opcja_5 gets no such call, so text longer than 16 characters makes the length check
		// below fail.
		this.Opcja_4 = TTangoTools.strMax(opcja_4,16);
		this.Opcja_5 = opcja_5;
		this.Opcja_6 = opcja_6;
		this.Opcja_7 = TTangoTools.strMax(opcja_7,8);
		this.Opcja_8 = TTangoTools.strMax(opcja_8,8);

		String rawData = getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString();
		// Format widths are minimums, so an out-of-range number widens its column. For example,
		// Opcja_2 = 1000 prints 4 digits, the packet becomes 68 characters and this throws
		// EXCEPTION_0E.
		if(rawData.length() != packetLenght)
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
	}
	

	public TDType_A_Alert(TTangoPacket tangoPacket) throws ETangoDataProcessException {
		
		String rawData = tangoPacket.getPacketAsString();
		try {
			if(tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				// Serial offsets are 6..7 Opcja_1, 7..10 Opcja_2 and 10..12 Opcja_3, then 16, 16,
				// 2, 8 and 8 columns ending at 62. trim strips the left padding the format added.
				this.Opcja_1 = Integer.parseInt(rawData.substring(6,7).trim()); 
				this.Opcja_2 = Integer.parseInt(rawData.substring(7,10).trim()); 
				this.Opcja_3 = Integer.parseInt(rawData.substring(10,12).trim()); 
				this.Opcja_4 = rawData.substring(12,28).trim(); 
				this.Opcja_5 = rawData.substring(28,44).trim();  
				this.Opcja_6 = Integer.parseInt(rawData.substring(44,46).trim());
				this.Opcja_7 = rawData.substring(46,54).trim(); 
				this.Opcja_8 = rawData.substring(54,62).trim(); 
				// This runs only after every field is assigned, because getPacket reads them all;
				// it re-encodes the parsed values and checks they still fill 67 characters.
				if(getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
			} else if(tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
				// split[0] holds the "A#01" header, so the fields start at index 1. This path does
				// no length check.
				String[] split = rawData.split(";");
				this.Opcja_1 = Integer.parseInt(split[1].trim()); 
				this.Opcja_2 = Integer.parseInt(split[2].trim());
				this.Opcja_3 = Integer.parseInt(split[3].trim());
				this.Opcja_4 = split[4].trim();
				this.Opcja_5 = split[5].trim();  
				this.Opcja_6 = Integer.parseInt(split[6].trim());
				this.Opcja_7 = split[7].trim(); 
				this.Opcja_8 = split[8].trim(); 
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
			String tangoPacket = String.format("%s%s%s%1d%3d%2d%16s%16s%2d%8s%8s",
					D,Typ_zadania,Podtyp_zadania,Opcja_1,Opcja_2,Opcja_3,
					Opcja_4,Opcja_5,Opcja_6,Opcja_7,Opcja_8);

			return new TTangoPacket(TTangoTools.createPacket(tangoPacket, true));
			
		} else if(mediumType == TANGO_TYPE.FTP_MANAGER) {
			// The FTP form has no "D" prefix and no padding, e.g. "A#01;1;2;3;...;", with a ';'
			// after every value.
			String tangoPacket = String.format("%s%s;%d;%d;%d;%s;%s;%d;%s;%s;",
					Typ_zadania,Podtyp_zadania,Opcja_1,Opcja_2,Opcja_3,
					Opcja_4,Opcja_5,Opcja_6,Opcja_7,Opcja_8);
			
			return new TTangoPacket(tangoPacket,true);
		}
		// Any other medium yields a TTangoPacket from its no-argument constructor.
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
