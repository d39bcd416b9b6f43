/*
 * Holds a date string and a time string and converts them to and from the type L packet, either as
 * a fixed-width serial packet or as a semicolon-separated FTP record. The value constructor and
 * the serial-parsing constructor both fill the two final fields first. They then rebuild the
 * serial packet through getPacket and compare its length with packetLenght. getPacket reads the
 * current fields each time, so both forms of one instance carry the same values.
 */
package pl.com.galnolix.tango.packets.programming;

import static pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E;
import static pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_L_Clock implements ITangoResult
{

  //____________________________________________________________________________
  // Stałe charakterystyczne dla danego typu pakietu
  private final String D = "D";
  /**
   * Task letter: it follows D in the serial body and opens the FTP record, where the parsing
   * constructor skips it as field 0.
   */
  private final String Typ_zadania = "L";

  //____________________________________________________________________________
  // Parametry
  public final String Data;
  public final String Czas;
  //____________________________________________________________________________
  private final boolean isLastPacket = true;

  /**
   * Stała zawierajaca informacje o dlugosci odpowiedzi (rozmiar pakietu)
   */
  private final int packetLenght = 20;

  //------------------------------- Konstruktory -------------------------------
  public TDType_L_Clock( String Data, String Czas )
          throws ETangoDataProcessException
  {
    // The fields must be set before the check below, because getPacket formats them. A value wider
    // than its slot (8 for Data, 4 for Czas) is not cut by %8s or %4s, so it lengthens the
    // 14-character body, the length no longer matches 20, and EXCEPTION_0E is thrown.
    this.Data = Data;
    this.Czas = Czas;
    
    if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
    {
      throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  public TDType_L_Clock( TTangoPacket tangoPacket )
          throws ETangoDataProcessException
  {
    // In serial form the date sits at offsets 3 to 10 and the time at 11 to 14 of the received
    // string, one position later than in the body getPacket formats; trim removes the padding that
    // %8s and %4s add.
    String buffer = tangoPacket.getPacketAsString();

    try
    {
      if( tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT )
      {
        this.Data = buffer.substring( 3, 11 ).trim();
        this.Czas = buffer.substring( 11, 15 ).trim();
        
        // Re-encoding the parsed values checks the received layout; input too short for the
        // offsets already fails in substring above.
        if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
        {
          throw new ETangoDataProcessException( EXCEPTION_13 );
        }        
      }
      else if( tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER )
      {
        // A record L;date;time; splits into the letter, date and time at indexes 0 to 2. An empty
        // time at the end is dropped by split, so values[2] throws and ends as EXCEPTION_0E.
        String[] values = buffer.split( ";" );
        this.Data = values[1].trim();
        this.Czas = values[2].trim();
      }
      else
      {
        // Any other medium type has no layout here and is rejected.
        throw new ETangoDataProcessException( EXCEPTION_0E );
      }
    }
    catch( Exception ex )
    {
        // Substring, array-index and other exceptions raised in the try block are turned into
        // EXCEPTION_0E.
        throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  //______________________________ Metody publiczne ___________________________________
  @Override
  public TTangoPacket getPacket( TANGO_TYPE mediumType )
  {
    // Serial body: D, L, the date right-aligned in 8 characters and the time in 4, which is 14
    // characters when both fit; createPacket receives true as the last-packet flag.
    if( mediumType == TANGO_TYPE.SERIAL_PORT )
    {
      String buffer = 
              String.format( "%s%s%8s%4s",
                      D, Typ_zadania,
                      Data, Czas
      );

      return new TTangoPacket( TTangoTools.createPacket( buffer, true ) );
    }
    else if( mediumType == TANGO_TYPE.FTP_MANAGER )
    {
      // The FTP form drops the leading D and ends every field with a semicolon, matching what the
      // parsing constructor splits.
      String buffer
              = String.format( "%s;%s;%s;",
                      Typ_zadania, Data, Czas
              );

      return new TTangoPacket( buffer, true );
    }
    else
    {
      // Other media yield an empty packet rather than an error.
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket()
  {
    // Always true, the same flag getPacket passes to createPacket and TTangoPacket.
    return isLastPacket;
  }
}
