/*
 * Carries one tax identification number as a string and converts it between the type N serial
 * packet, where it has a fixed-width field, and a semicolon-separated FTP record. The value
 * constructor and the serial-parsing constructor both rebuild the serial packet through getPacket
 * and compare its length with packetLenght, so the number must fit in 13 characters. The FTP path
 * only splits and trims.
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
 * Numer NIP sklepu (płatnika podatków)
 *
 */
public class TDType_N_TaxID implements ITangoResult
{

  //____________________________________________________________________________
  // Stałe charakterystyczne dla danego typu pakietu
  private final String D = "D";
  /**
   * The task letter follows D in the serial body and is field 0 of the FTP record.
   */
  private final String Typ_zadania = "N";

  //____________________________________________________________________________
  // Parametry  
  public final String Numer_NIP;
  //____________________________________________________________________________
  private final boolean isLastPacket = true;

  /**
   * Stała zawierajaca informacje o dlugosci odpowiedzi (rozmiar pakietu)
   */
  private final int packetLenght = 21;

  //------------------------------- Konstruktory -------------------------------
  public TDType_N_TaxID( String Numer_NIP )
          throws ETangoDataProcessException
  {
    // %13s right-aligns and space-pads a short number but keeps a longer one whole. A value over
    // 13 characters therefore makes the 15-character body longer, and the length test against 21
    // throws EXCEPTION_0E.
    this.Numer_NIP = Numer_NIP;
    
    if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
    {
      throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  public TDType_N_TaxID( TTangoPacket tangoPacket )
          throws ETangoDataProcessException
  {
    String buffer = tangoPacket.getPacketAsString();

    try
    {
      if( tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT )
      {
        // The number is read from offsets 3 to 15, one position after where the body places it;
        // trim drops the left padding, so a 10-character value comes back without its three
        // spaces.
        this.Numer_NIP = buffer.substring( 3, 16 ).trim();
        
        if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
        {
          throw new ETangoDataProcessException( EXCEPTION_13 );
        }           
      }
      else if( tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER )
      {
        // N;value; splits into the letter and the value. An empty value is a trailing empty string
        // that split drops, so values[1] throws and the catch reports EXCEPTION_0E.
        String[] values = buffer.split( ";" );
        this.Numer_NIP = values[1].trim();
      }
      else
      {
        throw new ETangoDataProcessException( EXCEPTION_0E );
      }
    }
    catch( Exception ex )
    {
        // Parsing errors of any kind in the try block end as EXCEPTION_0E.
        throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  //______________________________ Metody publiczne ___________________________________
  @Override
  public TTangoPacket getPacket( TANGO_TYPE mediumType )
  {
    if( mediumType == TANGO_TYPE.SERIAL_PORT )
    {
      // The serial body is D, N and the number in 13 columns, 15 characters in all; createPacket
      // gets true as the last-packet flag, matching isLastPacket.
      String buffer = 
              String.format( "%s%s%13s",
                      D, Typ_zadania,
                      Numer_NIP
              );

      return new TTangoPacket( TTangoTools.createPacket( buffer, true ) );
    }
    else if( mediumType == TANGO_TYPE.FTP_MANAGER )
    {
      String buffer
              = String.format( "%s;%s;",
                      Typ_zadania, Numer_NIP
              );

      return new TTangoPacket( buffer, true );
    }
    else
    {
      // Unknown media give an empty packet, not an exception.
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket()
  {
    return isLastPacket;
  }
}
