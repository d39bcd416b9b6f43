/*
 * Builds a reset record of a period report, with packet type 2 or 3, in serial fixed-width or FTP
 * semicolon form. The last-packet flag is fixed at false. The constructor rejects any other packet
 * type. It then renders the serial form and throws EXCEPTION_0E unless the packet is 147
 * characters long; both checks use that same exception type.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_YZ_PeriodReport_Reset   implements ITangoResult  {
	private final String D = "D";
	private final String Typ_zadania;							//Zadanie pobrane z headera
	public final int Typ_pakietu;								//0x02 lub 0x03
	public final String Data_zapisu;							//RRMMDD
	public final String Bajt_zarezerwowany;			
	public final String Czas;									//GGMM
	public final int Przyczyna_zerowania;						//przyczyna zerowania 1 bajt
	public final int Numer; 									//numer 3 bajty
	/**
	 * The constructor sets this to an empty string. %123s expands it to 123 spaces in the serial
	 * form; in the FTP form it is an empty field before the final ';'.
	 */
	public final String Bajty_zarezerwowane;					//123 bajty do reszty pakietu
	private final boolean isLastPacket=false;	//Ostatni pakiet wiadomosci
	private final int packetLenght = 147;		//Wymagana dlugosc pakietu

    public TDType_YZ_PeriodReport_Reset(
    		String Typ_zadania,
    		int Typ_pakietu,
    		String Data_zapisu,
    		String Czas,
    		int Przyczyna_zerowania,
    		int Numer
            ) throws ETangoDataProcessException {
    	
    	this.Typ_zadania=Typ_zadania;
    	this.Typ_pakietu=Typ_pakietu;
    	this.Data_zapisu=Data_zapisu;
    	this.Bajt_zarezerwowany=new String();
    	this.Czas=Czas;
    	this.Przyczyna_zerowania=Przyczyna_zerowania;
    	this.Numer=Numer;
    	// Every field is set before the checks below, because the length check calls getPacket,
    	// which formats all of them.
    	this.Bajty_zarezerwowane=new String();
    	    	
        //Sprawdzic co to za typ pakietu
        if ((Typ_pakietu!=2) && (Typ_pakietu!=3)) throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
        
        //Sprawdzic dlugosc pakietu
    	if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
    		throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);    	
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type) {
    	if (type==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // The data comes to 140 characters plus Typ_zadania at minimum widths: 1, 1, 6, 1, 4,
            // 1, 3 and 123 for the fixed fields. A Numer above 999 or a Czas longer than four
            // characters is not cut, so it breaks the 147 check.
            String data = String.format("%s%s%1d%6s%1s%4s%1d%3d%123s",
                  D, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Czas, Przyczyna_zerowania, Numer, Bajty_zarezerwowane);
    		return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket()));
    	} else if (type==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
            // Each value is written at its natural length and ends with ';'. The reserved fields
            // are empty, so the date is followed by ";;".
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
