/*
 * Builds the closing totals record of a period report, with packet type 6, in serial fixed-width
 * or FTP semicolon form. Its last-packet flag is fixed at true, where the other period-report
 * records here use false. The constructor stores the totals and renders the serial form through
 * getPacket. It throws EXCEPTION_0E unless that packet is 351 characters long.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_YZ_PeriodReport_Subtotal  implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania;							//Zadanie pobrane z headera
	public final int Typ_pakietu = 0x06;						//Typ pakietu, zawsze 6
	public final String Sprzedaz_w_stawkach;					//sprzedaz brutto w stawkach 140 bajtów
	public final String Podatek_w_stawkach;						//podatek VAT w stawkach 140 bajtów
	public final double Sumaryczny_podatek;						//NNNNNNNNNNNNNNNNNNNN - sumaryczny podatek
	public final double Sumaryczna_sprzedaz;					//NNNNNNNNNNNNNNNNNNNN - sumaryczna sprzedaz brutto
	public final int Paragony_fiskalne;							//NNNNN - liczba fiskalnych paragonów
	public final int Wydruki;									//NNNNN - liczba wydruków
	public final int Zerowania_RAM;								//NNNNN - liczba zerowań RAM
	public final int Zerowania_bazy_kontrolnej;					//NNNNN - liczba zerowań RAM bazy kontrolnej
	public final int Zerowania_pamieci_tow;						//N - liczba zerowań RAM pamieci towarowej
	public final int Zmiany_w_pamieci_tow;						//N - liczba zmian w pamieci towarów
	/**
	 * Fixed at true, so both output forms mark this record as the last packet.
	 */
	private final boolean isLastPacket=true;					//Ostatni pakiet wiadomosci
	/**
	 * Longer than the 147 of the other records because of the two 140-character rate strings. At
	 * minimum widths the formatted data is 344 characters plus Typ_zadania, before
	 * TTangoTools.createPacket.
	 */
	private final int packetLenght = 351;						//Wymagana dlugosc pakietu

    public TDType_YZ_PeriodReport_Subtotal(
    		String Typ_zadania,
    		String Sprzedaz_w_stawkach,
    		String Podatek_w_stawkach,
    		double Sumaryczny_podatek,
    		double Sumaryczna_sprzedaz,
    		int Paragony_fiskalne,
    		int Wydruki,
    		int Zerowania_RAM,
    		int Zerowania_bazy_kontrolnej,
    		int Zerowania_pamieci_tow,
    		int Zmiany_w_pamieci_tow
            ) throws ETangoDataProcessException {
    	
    	this.Typ_zadania=Typ_zadania;
    	this.Sprzedaz_w_stawkach=Sprzedaz_w_stawkach;
    	this.Podatek_w_stawkach=Podatek_w_stawkach;
    	this.Sumaryczny_podatek=Sumaryczny_podatek;
    	this.Sumaryczna_sprzedaz=Sumaryczna_sprzedaz;
    	this.Paragony_fiskalne=Paragony_fiskalne;
    	this.Wydruki=Wydruki;
    	this.Zerowania_RAM=Zerowania_RAM;
    	this.Zerowania_bazy_kontrolnej=Zerowania_bazy_kontrolnej;
    	this.Zerowania_pamieci_tow=Zerowania_pamieci_tow;
    	// All fields must be set before the length check, since getPacket reads every one of them
    	// to build the measured string.
    	this.Zmiany_w_pamieci_tow=Zmiany_w_pamieci_tow;
    	    	
    	//Sprawdzic dlugosc pakietu
    	if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);    	
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type) {
    	if (type==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // Widths are minimums: a shorter value gets leading spaces, a longer one is not cut.
            // For example, Paragony_fiskalne 7 becomes "    7", and the two totals are rounded to
            // whole numbers in 20 places each. Zerowania_pamieci_tow or Zmiany_w_pamieci_tow of 10
            // or more, or a rate string over 140 characters, lengthens the packet and fails the
            // constructor's check.
            String data = String.format("%s%s%1d%140s%140s%20.0f%20.0f%5d%5d%5d%5d%1d%1d",
                  D, Typ_zadania, Typ_pakietu, Sprzedaz_w_stawkach, Podatek_w_stawkach, Sumaryczny_podatek, Sumaryczna_sprzedaz,
                  Paragony_fiskalne, Wydruki, Zerowania_RAM, Zerowania_bazy_kontrolnej, Zerowania_pamieci_tow, Zmiany_w_pamieci_tow);
    		return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket()));
    	} else if (type==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

            // Each value has its natural length and is followed by ';'. The totals are printed
            // without decimals, so 1234.0 becomes "1234".
            String data = String.format("%s;%d;%s;%s;%.0f;%.0f;%d;%d;%d;%d;%d;%d;",
                    Typ_zadania, Typ_pakietu, Sprzedaz_w_stawkach, Podatek_w_stawkach, Sumaryczny_podatek, Sumaryczna_sprzedaz,
                    Paragony_fiskalne, Wydruki, Zerowania_RAM, Zerowania_bazy_kontrolnej, Zerowania_pamieci_tow, Zmiany_w_pamieci_tow);
            
    		return new TTangoPacket(data, isLastPacket());
    	}
    	else return new TTangoPacket();
    }

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
