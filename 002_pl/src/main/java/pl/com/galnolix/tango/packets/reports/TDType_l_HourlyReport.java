/*
 * Builds the hourly-report answer, request type "l", in two encodings: a fixed-width string for
 * the serial port and a semicolon-separated line for the FTP manager. The constructor stores the
 * values, renders the serial form once and throws if its length is wrong, so a built instance
 * always gives a serial packet of the expected size. getPacket formats the final fields again on
 * every call.
 */
package pl.com.galnolix.tango.packets.reports;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_l_HourlyReport implements ITangoResult
  {
    private final String D="D";
    private final String Typ_zadania="l";
    public final String Godzina;
    public final double Sprzedaz_PLU;
    public final double Ilosc_paragonow;
    public final double Ilosc_PLU;
    public final String Znak_bilansu;
    public final double Bilans_opakowan;
    private final boolean isLastPacket;
    
    /**
     * This is the length of the string taken from the finished serial packet, not of the formatted
     * body. The body is 1+1+2+10+10+10+1+10 = 45 characters when every value fits its width, so
     * the rest of the 51 is whatever TTangoTools.createPacket adds.
     */
    private final int packetLenght=51;
    
    public TDType_l_HourlyReport(String Godzina,
              double Sprzedaz_PLU,
              double Ilosc_paragonow,
              double Ilosc_PLU,
              String Znak_bilansu,
              double Bilans_opakowan,
              boolean isLastPacket) throws ETangoDataProcessException
      { 
        this.Godzina=Godzina;
        this.Sprzedaz_PLU=Sprzedaz_PLU;
        this.Ilosc_paragonow=Ilosc_paragonow;
        this.Ilosc_PLU=Ilosc_PLU;
        this.Znak_bilansu=Znak_bilansu;
        this.Bilans_opakowan=Bilans_opakowan;
        this.isLastPacket=isLastPacket;
        // The check must stay after all assignments, because getPacket reads the fields, and an
        // unassigned String field would format as "null". Format widths are minimums and never cut
        // text. So a Godzina longer than two characters, or an 11-digit Sprzedaz_PLU such as
        // 12345678901, lengthens the string and raises EXCEPTION_0E.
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
        	String packet=String.format("%s%s%2s%10.0f%10.0f%10.0f%1s%10.0f",
                  D,
                  Typ_zadania,
                  Godzina,
                  Sprzedaz_PLU,
                  Ilosc_paragonow,
                  Ilosc_PLU,
                  Znak_bilansu,
                  Bilans_opakowan);
        	return new TTangoPacket(TTangoTools.createPacket(packet, isLastPacket));        	
          }
        else
          if (type == ITangoEngine.TANGO_TYPE.FTP_MANAGER)
            {
              // This line has no "D" prefix, no padding and no length check. Numbers are rounded
              // to whole values, and the string goes straight into TTangoPacket without
              // TTangoTools.createPacket.
              String packet=String.format("%s;%s;%.0f;%.0f;%.0f;%s;%.0f;",
            		  Typ_zadania,
                      Godzina,
                      Sprzedaz_PLU,
                      Ilosc_paragonow,
                      Ilosc_PLU,
                      Znak_bilansu,
                      Bilans_opakowan);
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
