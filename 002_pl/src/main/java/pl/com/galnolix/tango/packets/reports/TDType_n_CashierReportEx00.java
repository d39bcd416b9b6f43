/*
 * Builds the "#00" variant of the cashier report. It holds the same counters as the plain variant,
 * plus Przelew, Konto_klienta and two more reserved fields, in a fixed-width serial record and a
 * semicolon-separated FTP line. The constructor fills the final fields, formats the serial record
 * once and throws EXCEPTION_0E when its length is not the expected one. getPacket then formats the
 * record again on each call, and returns an empty packet for any channel other than the serial
 * port or the FTP manager.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_n_CashierReportEx00 implements ITangoResult
  {
    private final String D="D";
    private final String Typ_zadania="n";
    /**
     * This is written straight after "n" in both encodings, so the serial record begins "Dn#00"
     * and the FTP line begins "n#00;".
     */
    private final String Podtyp_zadania="#00";
    
    /**
     * Unlike the plain variant, the cashier number here is an int formatted with %2d. The number 7
     * gives " 7", padded with a space rather than a zero. Values from -9 to 99 fit in two
     * characters, while 100 or -10 take three and make the length check fail.
     */
    public final int Numer_kasjera;            //(2)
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
    
    public final double Przelew;               //(20)
    public final double Konto_klienta;         //(20)
    
    public final String Zarezerwowane2;         //(20)
    public final String Zarezerwowane3;         //(20)
    
    private final boolean isLastPacket;
    
    /**
     * The body adds up to 1+1+3+2+1 + 11×20 + 4×10 + 3×20 + 10 + 4×20 + 10 + 2×20 + 2×20 = 508
     * characters, with a one-character Znak_wartosci_gotowki. TTangoTools.createPacket accounts
     * for the other 6 of the 514.
     */
    private final int packetLenght=514;
    
    public TDType_n_CashierReportEx00(int Numer_kasjera,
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
            double Przelew,
            double Konto_klienta,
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
        // All three reserved fields are empty strings. The serial format still pads them to 10, 20
        // and 20 spaces, so they count toward the expected length.
        this.Zarezerwowane = new String();
        this.Przelew=Przelew;
        this.Konto_klienta=Konto_klienta;
        this.Zarezerwowane2 = new String();
        this.Zarezerwowane3 = new String();
        this.isLastPacket=isLastPacket;
        // This runs after every field is set, since getPacket reads all of them. A
        // Znak_wartosci_gotowki that is not exactly one character, a cashier number outside two
        // characters, or any amount wider than its slot changes the length and raises
        // EXCEPTION_0E.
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
        	// Up to the first reserved field, this layout matches the plain cashier report,
        	// including the left-aligned 10-wide counts. Then come Przelew and Konto_klienta, each
        	// right-aligned in 20 characters, and the two 20-character reserved blocks.
        	String packet=String.format("%s%s%s%2d%s%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%20.0f%-10.0f%-10.0f%-10.0f%-10.0f%20.0f%20.0f%20.0f%-10.0f%20.0f%20.0f%20.0f%20.0f%10s%20.0f%20.0f%20s%20s",
        			D,
        			Typ_zadania,
        			Podtyp_zadania,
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
        			Zarezerwowane,
        			Przelew,
        			Konto_klienta,
        			Zarezerwowane2,
        			Zarezerwowane3);
        	return new TTangoPacket(TTangoTools.createPacket(packet, isLastPacket));        	
          }
        else
          if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
            {
              // Type and subtype are joined without a separator before the first ";", and the
              // cashier number is not padded here. For cashier 7 the line starts "n#00;7;", and
              // because the last reserved field is empty it ends with ";;".
              String packet=String.format("%s%s;%d;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%s;%.0f;%.0f;%s;%s;",
            		  Typ_zadania,
            		  Podtyp_zadania,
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
        			Zarezerwowane,
        			Przelew,
        			Konto_klienta,
        			Zarezerwowane2,
        			Zarezerwowane3);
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
