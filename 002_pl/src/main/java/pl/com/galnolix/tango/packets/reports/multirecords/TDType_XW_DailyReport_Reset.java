/*
 * Builds a reset record of a daily report, with packet type 2 or 3, in serial fixed-width or FTP
 * semicolon form. The constructor stores the values and the caller's last-packet flag. It then
 * rejects any other type and any serial packet whose length is not 147, using EXCEPTION_0E for
 * both cases.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_XW_DailyReport_Reset implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania;							//Zadanie pobrane z headera
	public final int Typ_pakietu;								//0x02 lub 0x03
	public final String Data_zapisu;							//RRMMDD
	public final String Bajt_zarezerwowany;			
	public final String Czas;									//GGMM
	public final int Przyczyna_zerowania;						//przyczyna zerowania 1 bajt
	public final int Numer; 									//numer 3 bajty
	/**
	 * The constructor sets this to an empty string. %123s turns it into 123 spaces that fill the
	 * serial record; in the FTP form it is an empty last field.
	 */
	public final String Bajty_zarezerwowane;					//123 bajty do reszty pakietu
	private final boolean isLastPacket;	//Ostatni pakiet wiadomosci
	private final int packetLenght = 147;		//Wymagana dlugosc pakietu

    public TDType_XW_DailyReport_Reset(
    		String Typ_zadania,
    		int Typ_pakietu,
    		String Data_zapisu,
    		String Czas,
    		int Przyczyna_zerowania,
    		int Numer,
    		boolean isLastPacket
            ) throws ETangoDataProcessException {
    	
    	this.Typ_zadania=Typ_zadania;
    	this.Typ_pakietu=Typ_pakietu;
    	this.Data_zapisu=Data_zapisu;
    	this.Bajt_zarezerwowany=new String();
    	this.Czas=Czas;
    	this.Przyczyna_zerowania=Przyczyna_zerowania;
    	this.Numer=Numer;
    	this.Bajty_zarezerwowane=new String();
    	// The type check runs before the length check, and both checks call getPacket only after
    	// every field is set. A wrong type and a wrong length raise the same exception type, so a
    	// caller cannot tell them apart.
    	this.isLastPacket=isLastPacket;
    	    	
        //Sprawdzic co to za typ pakietu
        if ((Typ_pakietu!=2) && (Typ_pakietu!=3)) throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        
        //Sprawdzic dlugosc pakietu
    	if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
    		throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);    	
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type) {
    	if (type==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // Widths are minimums, and the data is 140 characters plus Typ_zadania at minimum
            // width. For example, Numer 7 becomes "  7" and Czas "930" becomes " 930". A Numer of
            // 1000 or a two-digit Przyczyna_zerowania lengthens the line and fails the
            // constructor's check.
            String data = String.format("%s%s%1d%6s%1s%4s%1d%3d%123s",
                  D, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Przyczyna_zerowania, Numer, Bajty_zarezerwowane);
    		return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket));
    	} else if (type==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // Each value is written at its natural length and followed by ';', so the line ends
            // with the empty reserved field and a final ';'.
            String data = String.format("%s;%d;%s;%s;%s;%d;%d;%s;",
                    Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Przyczyna_zerowania, Numer, Bajty_zarezerwowane);
    		return new TTangoPacket(data, isLastPacket);
    	}
    	else return new TTangoPacket();
    }

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
