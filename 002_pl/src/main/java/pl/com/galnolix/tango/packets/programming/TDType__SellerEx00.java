/*
 * Represents one seller entry of the % task with subtype #00: an action digit, a seller number and
 * a name. These are converted to and from a fixed-width serial packet and a semicolon-separated
 * FTP record. The last-packet flag is supplied by the caller or copied from the received packet,
 * and getPacket passes it on, so an instance can mark whether it ends a sequence. The value and
 * serial constructors both rebuild the serial packet and require packetLenght characters, which
 * bounds the width of each field.
 */
package pl.com.galnolix.tango.packets.programming;

import static pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E;
import static pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Informacje o sprzedawcach
 *
 */
public class TDType__SellerEx00 implements ITangoResult
{

  //____________________________________________________________________________
  // Stałe charakterystyczne dla danego typu pakietu
  private final String D = "D";
  /**
   * % is passed as a format argument, not as part of a format string, so String.format copies it
   * literally.
   */
  private final String Typ_zadania = "%";
  /**
   * Subtype written directly after the task character in both forms.
   */
  private final String Podtyp_zadania = "#00";

  //____________________________________________________________________________
  // Parametry    
  public final int Akcja;
  public final int Numer_sprzedawcy;
  public final String Nazwa_sprzedawcy;  
  //____________________________________________________________________________

  //____________________________________________________________________________
  private final boolean isLastPacket;

  /**
   * Stała zawierajaca informacje o dlugosci odpowiedzi (rozmiar pakietu)
   */
  private final int packetLenght = 34;

  //------------------------------- Konstruktory -------------------------------
  public TDType__SellerEx00(
          int akcja,
          int numerSprzedawcy,
          String nazwaSprzedawcy,          
          boolean isLastPacket
  )
          throws ETangoDataProcessException
  {
    // Serial widths are action %1d, number %2d and name %20s, 28 characters together with D%#00.
    // Values that need more room (action 10, number 100 or more, a name over 20 characters) widen
    // the body, and the comparison with 34 throws EXCEPTION_0E.
    this.Akcja = akcja;
    this.Numer_sprzedawcy = numerSprzedawcy;
    this.Nazwa_sprzedawcy = nazwaSprzedawcy;
    
    // Stored before the check, since getPacket hands it to createPacket.
    this.isLastPacket = isLastPacket;
    
    if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
    {
      throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  public TDType__SellerEx00( TTangoPacket tangoPacket )
          throws ETangoDataProcessException
  {
    String buffer = tangoPacket.getPacketAsString();

    try
    {
      if( tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT )
      {
        // Serial offsets are 6 for the action, 7 to 8 for the number and 9 to 28 for the name, one
        // more than in the formatted body. trim removes the padding, and a blank action or number
        // makes parseInt throw.
        this.Akcja =
                Integer.parseInt( buffer.substring( 6, 7 ).trim() );
        this.Numer_sprzedawcy =
                Integer.parseInt( buffer.substring( 7, 9 ).trim() );
        this.Nazwa_sprzedawcy =
                buffer.substring( 9, 29 ).trim();
        
        // The flag comes from the received packet, so re-encoding keeps it.
        this.isLastPacket = tangoPacket.isLastPacket();
        
        if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
        {
          throw new ETangoDataProcessException( EXCEPTION_13 );
        }
      }
      else if( tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER )
      {
        // In %#00;1;5;Name; field 0 is the task and subtype, and fields 1 to 3 hold the values. A
        // name containing ; is cut at it, since only values[3] is read.
        String[] values = buffer.split( ";" );
        this.Akcja =
                Integer.parseInt( values[1].trim() );
        this.Numer_sprzedawcy =
                Integer.parseInt( values[2].trim() );
        this.Nazwa_sprzedawcy =
                values[3].trim();
        
        this.isLastPacket = tangoPacket.isLastPacket();        
      }
      else
      {
        throw new ETangoDataProcessException( EXCEPTION_0E );
      }
    }
    catch( Exception ex )
    {
        // NumberFormatException, index errors and the like all end as EXCEPTION_0E.
        throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  //______________________________ Metody publiczne ___________________________________
  @Override
  public TTangoPacket getPacket( TANGO_TYPE mediumType )
  {
    if( mediumType == TANGO_TYPE.SERIAL_PORT )
    {
      String buffer
              = String.format( "%s%s%s%1d%2d%20s",
                      D, Typ_zadania, Podtyp_zadania,
                      Akcja,
                      Numer_sprzedawcy,
                      Nazwa_sprzedawcy
                      
              );

      return new TTangoPacket( TTangoTools.createPacket( buffer, this.isLastPacket ) );
    }
    else if( mediumType == TANGO_TYPE.FTP_MANAGER )
    {
      // The FTP form uses plain %d, so neither number is width-limited here and nothing checks
      // them.
      String buffer
              = String.format( "%s%s;%d;%d;%s;",
                      Typ_zadania, Podtyp_zadania,
                      Akcja,
                      Numer_sprzedawcy,
                      Nazwa_sprzedawcy
                      
              );

      return new TTangoPacket( buffer, this.isLastPacket );
    }
    else
    {
      // Other media give an empty packet.
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket()
  {
    return this.isLastPacket;
  }
}
