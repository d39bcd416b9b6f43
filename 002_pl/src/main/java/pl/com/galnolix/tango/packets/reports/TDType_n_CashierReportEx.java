/*
 * Builds the cashier-report answer, request type "n", as either a fixed-width serial record or a
 * semicolon-separated FTP line. The constructor copies every counter into public final fields and
 * then formats the serial form once. It throws EXCEPTION_0E when that length differs from the
 * expected one, so a built object always gives a serial packet of that size. Any other channel
 * type gets an empty TTangoPacket.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_n_CashierReportEx implements ITangoResult
  {
    private final String D="D";
    private final String Typ_zadania="n";
    
    /**
     * The serial format writes this with %1s and Znak_wartosci_gotowki with a bare %s, so neither
     * is padded to a fixed size. The total length only comes out right when the two together give
     * three characters, as the width notes here say: two for the cashier and one for the sign.
     */
    public final String Numer_kasjera;         //(2)
    public final String Znak_wartosci_gotowki; //(1)
    public final double Gotowka;               //(20)
    public final double Czeki;                 //(20)
    public final double Karty_kredytowe;       //(20)
    public final double Kredyt;                //(20)
    public final double Talony;                //(20)
    public final double Zwroty;                //(20)
    public final double Wplaty;                //(20)
    public final double Wyplaty;               //(20)
    public final double Storno;                //(20)
    public final double Rabaty;                //(20)
    public final double Narzuty;               //(20)
        
    public final double Paragony_anulowane;    //(10)
    public final double Storno_ilosc;          //(10)
    public final double Rabaty1;               //(10)
    public final double Rabaty2;               //(10)
    public final double Rabaty3;               //(20)
    public final double Rabaty4;               //(20)
    public final double Paragony_anulowane_wartosc;//(20)
    public final double Ilosc;                 //(10)
    public final double Stan1;                 //(20)
    public final double Stan2;                 //(20)
    public final double Wplaty_EUR;            //(20)
    public final double Wyplaty_EUR;           //(20)
    public final String Zarezerwowane;         //(10)
    
    private final boolean isLastPacket;
    
    /**
     * The body adds up to 1+1+2+1 + 11×20 + 4×10 + 3×20 + 10 + 4×20 + 10 = 424 characters. The
     * remaining 6 of the 430 come from TTangoTools.createPacket, the same difference as in the
     * hourly report, where 45 becomes 51.
     */
    private final int packetLenght=430;
    
    public TDType_n_CashierReportEx(String Numer_kasjera,
            String Znak_wartosci_gotowki,
            double Gotowka,
            double Czeki,
            double Karty_kredytowe,
            double Kredyt,
            double Talony,
            double Zwroty,
            double Wplaty,
            double Wyplaty,
            double Storno,
            double Rabaty,
            double Narzuty,
            double Paragony_anulowane,
            double Storno_ilosc,
            double Rabaty1,
            double Rabaty2,
            double Rabaty3,
            double Rabaty4,
            double Paragony_anulowane_wartosc,
            double Ilosc,
            double Stan1,
            double Stan2,
            double Wplaty_EUR,
            double Wyplaty_EUR,
            boolean isLastPacket) throws ETangoDataProcessException 
      {
        super();
        this.Numer_kasjera = Numer_kasjera;
        this.Znak_wartosci_gotowki = Znak_wartosci_gotowki;
        this.Gotowka = Gotowka;
        this.Czeki = Czeki;
        this.Karty_kredytowe = Karty_kredytowe;
        this.Kredyt = Kredyt;
        this.Talony = Talony;
        this.Zwroty = Zwroty;
        this.Wplaty = Wplaty;
        this.Wyplaty = Wyplaty;
        this.Storno = Storno;
        this.Rabaty = Rabaty;
        this.Narzuty = Narzuty;
        this.Paragony_anulowane = Paragony_anulowane;
        this.Storno_ilosc = Storno_ilosc;
        this.Rabaty1 = Rabaty1;
        this.Rabaty2 = Rabaty2;
        this.Rabaty3 = Rabaty3;
        this.Rabaty4 = Rabaty4;
        this.Paragony_anulowane_wartosc = Paragony_anulowane_wartosc;
        this.Ilosc = Ilosc;
        this.Stan1 = Stan1;
        this.Stan2 = Stan2;
        this.Wplaty_EUR = Wplaty_EUR;
        this.Wyplaty_EUR = Wyplaty_EUR;
        // An empty reserved field still fills its slot. %10s pads it to ten spaces in the serial
        // record, and it appears as an empty last field before the closing ";" in the FTP line.
        this.Zarezerwowane = "";
        this.isLastPacket=isLastPacket;
        // This must run last, after every field is set, because getPacket reads them all. Any
        // value wider than its slot raises EXCEPTION_0E instead of producing a shifted record: an
        // 11-digit number in a 10-wide count, or a negative amount whose minus sign needs a 21st
        // place.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length()!=packetLenght)
	      {
	    	throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
	      }
      }

    @Override
    public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE type)
      {
        if (type == ITangoEngine.TANGO_TYPE.SERIAL_PORT)
          {
        	// The 10-wide counts use %-10.0f, so they are left-aligned and padded with spaces on
        	// the right. The 20-wide amounts are right-aligned. All numbers are rounded to whole
        	// values, so 1234.6 becomes "1235" padded to its width.
        	String packet=String.format("%s%s%1s%s%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%-10.0f%-10.0f%-10.0f%-10.0f%20.0f%20.0f%20.0f%-10.0f%20.0f%20.0f%20.0f%20.0f%10s",
        			D,
        			Typ_zadania,
        			Numer_kasjera,
        			Znak_wartosci_gotowki,
        			Gotowka,
        			Czeki,
        			Karty_kredytowe,
        			Kredyt,
        			Talony,
        			Zwroty,
        			Wplaty,
        			Wyplaty,
        			Storno,
        			Rabaty,
        			Narzuty,
        		    Paragony_anulowane,
        		    Storno_ilosc,
        			Rabaty1,
        			Rabaty2,
        			Rabaty3,
        			Rabaty4,
        			Paragony_anulowane_wartosc,
        			Ilosc,
        			Stan1,
        			Stan2,
        			Wplaty_EUR,
        			Wyplaty_EUR,
        			Zarezerwowane);
        	return new TTangoPacket(TTangoTools.createPacket(packet, isLastPacket));        	
          }
        else
          if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
            {
              // The FTP line leaves out the "D" prefix and all padding, and the constructor does
              // not check its length. Each value is followed by ";", so the line ends with ";;"
              // because the reserved field is empty.
              String packet=String.format("%s;%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%s;",
            		  Typ_zadania,
        			Numer_kasjera,
        			Znak_wartosci_gotowki,
        			Gotowka,
        			Czeki,
        			Karty_kredytowe,
        			Kredyt,
        			Talony,
        			Zwroty,
        			Wplaty,
        			Wyplaty,
        			Storno,
        			Rabaty,
        			Narzuty,
        		    Paragony_anulowane,
        		    Storno_ilosc,
        			Rabaty1,
        			Rabaty2,
        			Rabaty3,
        			Rabaty4,
        			Paragony_anulowane_wartosc,
        			Ilosc,
        			Stan1,
        			Stan2,
        			Wplaty_EUR,
        			Wyplaty_EUR,
        			Zarezerwowane);
              return new TTangoPacket(packet, isLastPacket);        	
            }
          else
      	    return new TTangoPacket();
      }

	@Override
	public boolean isLastPacket()
	  {
		return isLastPacket;
	  }
  }
