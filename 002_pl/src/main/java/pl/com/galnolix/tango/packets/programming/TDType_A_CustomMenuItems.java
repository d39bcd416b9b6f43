/*
 * Carries subtype #02 of the A request: a menu id followed by a list of 3-character entries. It
 * uses either a serial packet whose length grows with the list or a semicolon-separated FTP
 * record. The entry count is stored with the array and written before the joined entries, and
 * parsing uses it to slice the entries back out. Because packetLenght is -1, the length checks in
 * both constructors are skipped.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_A_CustomMenuItems implements ITangoResult {	

	private final String D = "D";
	private final String Typ_zadania = "A";
	private final String Podtyp_zadania = "#02";
	
    public final int Id_menu;
	public final int Ilosc_pozycji;
	// 3 bajty na pozycję.
	public final String[] Pozycja;
	
	private final boolean isLastPacket = true;
	// -1: pakiet o zmiennej długości
	private final int packetLenght = -1;

	public TDType_A_CustomMenuItems(int id_menu, String[] pozycja) throws ETangoDataProcessException  {

		this.Id_menu = id_menu;
		this.Pozycja = pozycja;
		// The count is taken from the array, so a null array fails here and an empty one gives 0.
		this.Ilosc_pozycji = this.Pozycja.length;

		String rawData = getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString();
		if(packetLenght != -1 && rawData.length() != packetLenght)
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
	}
	

	public TDType_A_CustomMenuItems(TTangoPacket tangoPacket) throws ETangoDataProcessException {
		
		String rawData = tangoPacket.getPacketAsString();
		try {
			if(tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
				this.Id_menu = Integer.parseInt(rawData.substring(6,8).trim());
				this.Ilosc_pozycji = Integer.parseInt(rawData.substring(8,10).trim());
				
				this.Pozycja = new String[Ilosc_pozycji];
				// Entry i occupies columns 10+3i to 13+3i; with a count of 2, the entries are read
				// from 10..13 and 13..16. A count larger than the data present throws and becomes
				// EXCEPTION_0E.
				for(int i = 0; i < Ilosc_pozycji; i++) 
					this.Pozycja[i] = rawData.substring(10 + i * 3, 13 + i * 3).trim();
				if(packetLenght != -1 && getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
					throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
			} else if(tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
				String[] split = rawData.split(";");
				this.Id_menu = Integer.parseInt(split[1].trim());
				this.Ilosc_pozycji = Integer.parseInt(split[2].trim());
				
				this.Pozycja = new String[Ilosc_pozycji];
				// All entries share one FTP field, sliced every 3 characters. With a count of 0
				// the field is never read, which matters because split drops trailing empty
				// strings: "A#02;5;0;;" yields only three elements.
				for(int i = 0; i < Ilosc_pozycji; i++) 
					this.Pozycja[i] = split[3].substring(0 + i * 3, 3 + i * 3).trim();
			} else {
				throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
			}
		} catch (Exception e) {
			throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
		}
	}

	@Override
	public TTangoPacket getPacket(TANGO_TYPE mediumType) {
		// Entries are joined with no padding or separators. The parse constructor's fixed
		// 3-character slicing therefore only lines up when every entry is exactly 3 characters.
		String item = new String();
		for (String string : Pozycja) {
			item += string;
		}
		
		if(mediumType == TANGO_TYPE.SERIAL_PORT) {
			// The count uses %2d, so up to 99 entries keep the fixed header at 10 characters.
			String tangoPacket = String.format("%s%s%s%2d%2d%s",
					D,Typ_zadania,Podtyp_zadania,Id_menu,Ilosc_pozycji,item);

			return new TTangoPacket(TTangoTools.createPacket(tangoPacket, true));
			
		} else if(mediumType == TANGO_TYPE.FTP_MANAGER) {
			String tangoPacket = String.format("%s%s;%d;%d;%s;",
					Typ_zadania,Podtyp_zadania,Id_menu,Ilosc_pozycji,item);
			
			return new TTangoPacket(tangoPacket,true);
		}
		return new TTangoPacket();
	}

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
