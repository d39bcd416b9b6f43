/*
 * Builds one daily record of a report as a fixed-width serial-port line or as a
 * semicolon-separated FTP-manager line. The constructor stores the caller's values, including the
 * last-packet flag. It then renders the serial form once through getPacket and throws EXCEPTION_0E
 * unless the resulting packet is 147 characters long. Both forms read the same final fields, so a
 * record that passes construction renders the same way on every later call.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_XW_DailyReport_Daily implements ITangoResult  {
	private final String D = "D";
	private final String Typ_zadania;							//Zadanie pobrane z headera
	public final int Typ_pakietu = 0x01;						//Typ pakietu, zawsze 1
	public final String Data_zapisu;							//RRMMDD
	/**
	 * The constructor sets this to an empty string. %1s pads it to one space in the serial form,
	 * and it appears as an empty field between semicolons in the FTP form.
	 */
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
	private final boolean isLastPacket;							//Ostatni pakiet	
	/**
	 * Length of the packet after TTangoTools.createPacket, not of the formatted data. With every
	 * field at its minimum width, the data is 140 characters plus the length of Typ_zadania.
	 */
	private final int packetLenght = 147;						//Wymagana dlugosc pakietu

    public TDType_XW_DailyReport_Daily(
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
    		double Numer_wydruku,
    		boolean isLastPacket
            ) throws ETangoDataProcessException {
    	
    	this.Typ_zadania=Typ_zadania;
    	this.Data_zapisu=Data_zapisu;
    	this.Bajt_zarezerwowany=new String();
    	this.Numer_raportu=Numer_raportu;
    	this.Suma_sprzedazy=Suma_sprzedazy;
    	this.Sumy_sprzedazy_w_stawkach=Sumy_sprzedazy_w_stawkach;
    	this.Suma_podatku=Suma_podatku;
    	this.Liczba_paragonow=Liczba_paragonow;
    	this.Liczba_wydrukow=Liczba_wydrukow;
    	this.Zerowanie_RAM=Zerowanie_RAM;
    	this.Numer_paragonu=Numer_paragonu;
    	this.Numer_wydruku=Numer_wydruku;
    	// All fields must be set before the length check below, because that check calls
    	// getPacket, which reads every one of them.
    	this.isLastPacket=isLastPacket;
    	    	
    	//Sprawdzic dlugosc pakietu
    	if (this.getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
			throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);    	
    }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type) {
    	if (type==ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
            // Field widths are minimums. A short value is right-aligned with leading spaces, but a
            // long one is not cut. For example, Liczba_paragonow 42 becomes "   42", while an
            // 11-digit Numer_raportu adds one character and fails the 147 check. %10.0f prints the
            // double rounded to a whole number with no decimal point.
            String data = String.format("%s%s%1d%6s%1s%10.0f%10.0f%70s%10.0f%5d%5d%1d%10.0f%10.0f",
                  D, Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Numer_raportu,
                  Suma_sprzedazy, Sumy_sprzedazy_w_stawkach, Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM, Numer_paragonu, Numer_wydruku);
            
    		return new TTangoPacket(TTangoTools.createPacket(data, isLastPacket));
    	} else if (type==ITangoEngine.TANGO_TYPE.FTP_MANAGER) {

            // This form has no D marker and no widths. Each value takes its natural length and is
            // followed by ';', so the empty reserved byte shows as ";;" after the date.
            String data = String.format("%s;%d;%s;%s;%.0f;%.0f;%s;%.0f;%d;%d;%d;%.0f;%.0f;",
                    Typ_zadania, Typ_pakietu, Data_zapisu, Bajt_zarezerwowany, Numer_raportu,
                    Suma_sprzedazy, Sumy_sprzedazy_w_stawkach, Suma_podatku, Liczba_paragonow, Liczba_wydrukow, Zerowanie_RAM, Numer_paragonu, Numer_wydruku);
            
    		return new TTangoPacket(data, isLastPacket);
    	}
    	else return new TTangoPacket();
    }

	@Override
	public boolean isLastPacket() {
		return isLastPacket;
	}
}
