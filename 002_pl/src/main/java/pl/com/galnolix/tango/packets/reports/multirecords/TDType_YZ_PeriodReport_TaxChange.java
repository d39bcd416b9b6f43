/*
 * Builds a tax-rate-change record of a period report, with packet type 4, in serial fixed-width or
 * FTP semicolon form. The last-packet flag is fixed at false. The constructor stores the date and
 * the programmed rates, fills the reserved fields with empty strings, and renders the serial form
 * through getPacket. It throws EXCEPTION_0E unless the packet is 147 characters long.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_YZ_PeriodReport_TaxChange  implements ITangoResult  {
	private final String D = "D";
	private final String Typ_zadania;							//Zadanie pobrane z headera
	public final int Typ_pakietu = 0x04;						//Typ pakietu, zawsze 4
	public final String Data_zapisu;							//RRMMDD
	public final String Bajt_zarezerwowany;			
	public final String Zaprogramowane_stawki;					//zaprogramowane stawki 24 bajty
	/**
	 * The constructor sets this to an empty string. %107s expands it to 107 spaces in the serial
	 * form, and it is an empty field in the FTP form.
	 */
	public final String Bajty_zarezerwowane;					//107 bajtów do reszty pakietu
	private final boolean isLastPacket=false;					//Ostatni pakiet wiadomosci
	private final int packetLenght = 147;						//Wymagana dlugosc pakietu

    public TDType_YZ_PeriodReport_TaxChange(
    		String Typ_zadania,
    		String Data_zapisu,
    		String Zaprogramowane_stawki
            ) throws ETangoDataProcessException {
    	
    	this.Typ_zadania=Typ_zadania;
    	this.Data_zapisu=Data_zapisu;
    	this.Bajt_zarezerwowany=new String();
    	this.Zaprogramowane_stawki=Zaprogramowane_stawki;
    	// Both reserved fields must be set before the length check, because getPacket formats
    	// them.
    	this.Bajty_zarezerwowane=new String();
    	    	
    	//Sprawdzic dlugosc pakietu
    	if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);    	
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type) {
    	if (type==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // At minimum widths the data is 1 + Typ_zadania + 1 + 6 + 1 + 24 + 107, that is 140
            // plus Typ_zadania. A shorter Zaprogramowane_stawki is right-aligned with leading
            // spaces, but a string over 24 characters is kept whole and fails the 147 check.
            String data = String.format("%s%s%1d%6s%1s%24s%107s",
                  D, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Zaprogramowane_stawki, Bajty_zarezerwowane);
    		return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket()));
    	} else if (type==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

            // This form has no widths and no D marker. The two empty reserved fields show as ";;"
            // after the date and as ";;" at the end of the line.
            String data = String.format("%s;%d;%s;%s;%s;%s;",
                    Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Zaprogramowane_stawki, Bajty_zarezerwowane);
            
    		return new TTangoPacket(data, isLastPacket);
    	}
    	else return new TTangoPacket();
    }

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
