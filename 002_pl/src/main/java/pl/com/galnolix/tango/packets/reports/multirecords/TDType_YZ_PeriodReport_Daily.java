/*
 * Builds one daily record of a period report in serial fixed-width or FTP semicolon form, with the
 * same fields and layout as the daily-report daily record. The difference is the last-packet flag,
 * which is fixed at false and not taken from the caller. The constructor stores the values,
 * renders the serial form through getPacket, and throws EXCEPTION_0E unless that packet is 147
 * characters long.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_YZ_PeriodReport_Daily implements ITangoResult {
	private final String D = "D";
	private final String Typ_zadania;							//Zadanie pobrane z headera
	public final int Typ_pakietu = 0x01;						//Typ pakietu, zawsze 1
	public final String Data_zapisu;							//RRMMDD
	public final String Bajt_zarezerwowany;			
	public final double Numer_raportu;							//NNNNNNNNNN - numer raportu 10 bajtów
	public final double Suma_sprzedazy;							//NNNNNNNNNN - łączna sprzedaż 10 bajtów
	public final String Sumy_sprzedazy_w_stawkach;					//sprzedaż w stawkach 70 bajtów
	public final double Suma_podatku;							//NNNNNNNNNN - suma podatku 10 bajtów
	public final int Liczba_paragonow;							//NNNNN - liczba fiskalnych paragonów 5 bajtów
	public final int Liczba_wydrukow;							//NNNNN - liczba wydruków 	5 bajtów
	public final int Zerowanie_RAM;								//N - informacja o zerowaniu RAM 1 bajt
	public final double Numer_paragonu;							//NNNNNNNNNN - numer paragonu 10 bajtów
	public final double Numer_wydruku;							//NNNNNNNNNN - numer wydruku 10 bajtów
	/**
	 * Fixed at false, so getPacket passes false to both TTangoTools.createPacket and TTangoPacket,
	 * and this record never reports itself as the last packet.
	 */
	private final boolean isLastPacket=false;	//Ostatni pakiet	
	private final int packetLenght = 147;		//Wymagana dlugosc pakietu

    public TDType_YZ_PeriodReport_Daily(
    		String Typ_zadania,
    		String Data_zapisu,
    		double Numer_raportu,
    		double Suma_sprzedazy,
    		String Sumy_sprzedazy_w_stawkach,
    		double Suma_podatku,
    		int Liczba_paragonow,
    		int Liczba_wydrukow,
    		int Zerowanie_RAM,
    		double Numer_paragonu,
    		double Numer_wydruku
            ) throws ETangoDataProcessException {
    	
    	this.Typ_zadania=Typ_zadania;
    	this.Data_zapisu=Data_zapisu;
    	// An empty string that %1s pads to one space in the serial form. Written as a literal
    	// here, where the sibling classes use new String().
    	this.Bajt_zarezerwowany="";
    	this.Numer_raportu=Numer_raportu;
    	this.Suma_sprzedazy=Suma_sprzedazy;
    	this.Sumy_sprzedazy_w_stawkach=Sumy_sprzedazy_w_stawkach;
    	this.Suma_podatku=Suma_podatku;
    	this.Liczba_paragonow=Liczba_paragonow;
    	this.Liczba_wydrukow=Liczba_wydrukow;
    	this.Zerowanie_RAM=Zerowanie_RAM;
    	this.Numer_paragonu=Numer_paragonu;
    	// The length check below needs every field assigned first, because getPacket reads all of
    	// them to build the string it measures.
    	this.Numer_wydruku=Numer_wydruku;
    	    	
    	//Sprawdzic dlugosc pakietu
    	if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);    	
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type) {
    	if (type==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // At minimum widths the data is 1 + Typ_zadania + 1 + 6 + 1 + 10 + 10 + 70 + 10 + 5 +
            // 5 + 1 + 10 + 10, that is 140 plus Typ_zadania. A 71-character
            // Sumy_sprzedazy_w_stawkach is not cut, so it makes the packet one character too long.
            String data = String.format("%s%s%1d%6s%1s%10.0f%10.0f%70s%10.0f%5d%5d%1d%10.0f%10.0f",
                  D, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Numer_raportu,
                  Suma_sprzedazy, Sumy_sprzedazy_w_stawkach, Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM, Numer_paragonu, Numer_wydruku);
            
    		return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket()));
    	} else if (type==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

            // There are no widths and no D marker here. Doubles are rounded to whole numbers, so
            // 1234.0 prints as "1234", and every value is followed by ';'.
            String data = String.format("%s;%d;%s;%s;%.0f;%.0f;%s;%.0f;%d;%d;%d;%.0f;%.0f;",
                    Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Numer_raportu, Suma_sprzedazy,
                    Sumy_sprzedazy_w_stawkach, Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM,
                    Numer_paragonu, Numer_wydruku);
            
    		return new TTangoPacket(data, isLastPacket());
    	}
    	else return new TTangoPacket();
    }

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
