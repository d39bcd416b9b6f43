/*
 * Links a base item code to a second code in the type h packet, converting both strings to and
 * from a fixed-width serial layout and a semicolon-separated FTP record. The last-packet flag
 * comes from the caller or the received packet and goes into whatever getPacket builds, so each
 * link can mark whether it ends a sequence. Construction from values or from a serial packet
 * re-encodes the serial form and rejects it unless its length equals packetLenght.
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
 * Kod podstawowy towaru dowiązanego do innego towaru.
 *
 */
public class TDType_h_LinkedPLUCode implements ITangoResult
{
  //____________________________________________________________________________
  // Stałe charakterystyczne dla danego typu pakietu
  private final String D = "D";
  /**
   * Task letter after D in the serial body and field 0 of the FTP record.
   */
  private final String Typ_zadania = "h";

  //____________________________________________________________________________
  // Parametry  
  public final String Kod_podstawowy;
  public final String Kod_dowiazany;  
  //____________________________________________________________________________
  private final boolean isLastPacket;

  /**
   * Stała zawierajaca informacje o dlugosci odpowiedzi (rozmiar pakietu)
   */
  private final int packetLenght = 44;

  //------------------------------- Konstruktory -------------------------------
  public TDType_h_LinkedPLUCode(
          String code,
          String codeLinkedPLUCode,          
          boolean isLastPacket
  )
          throws ETangoDataProcessException
  {
    // Each code gets an 18-character slot, so the body is 38 characters when both fit. A longer
    // code is not truncated by %18s, and the comparison with 44 throws EXCEPTION_0E.
    this.Kod_podstawowy = code;
    this.Kod_dowiazany = codeLinkedPLUCode;
    // Set before the check because getPacket passes it to createPacket.
    this.isLastPacket = isLastPacket;
    
    if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
    {
      throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  public TDType_h_LinkedPLUCode( TTangoPacket tangoPacket )
          throws ETangoDataProcessException
  {
    String buffer = tangoPacket.getPacketAsString();

    try
    {
      if( tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT )
      {
        // The codes sit at offsets 3 to 20 and 21 to 38, each one past its place in the body; trim
        // strips the left padding from shorter codes.
        this.Kod_podstawowy = buffer.substring( 3, 21 ).trim();
        this.Kod_dowiazany = buffer.substring( 21, 39 ).trim();
        
        this.isLastPacket = tangoPacket.isLastPacket();
        
        if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
        {
          throw new ETangoDataProcessException( EXCEPTION_13 );
        }
      }
      else if( tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER )
      {
        // Splitting h;base;linked; puts the codes at indexes 1 and 2. An empty linked code at the
        // end is dropped by split, and values[2] then throws, which is reported as EXCEPTION_0E.
        String[] values = buffer.split( ";" );
        this.Kod_podstawowy = values[1].trim();
        this.Kod_dowiazany = values[2].trim();
        
        this.isLastPacket = tangoPacket.isLastPacket();        
      }
      else
      {
        throw new ETangoDataProcessException( EXCEPTION_0E );
      }
    }
    catch( Exception ex )
    {
        // Any exception in the try block ends as EXCEPTION_0E.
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
              = String.format( "%s%s%18s%18s",
                      D, Typ_zadania,
                      Kod_podstawowy, Kod_dowiazany
              );

      // The serial packet uses the instance's own flag rather than a constant true.
      return new TTangoPacket( TTangoTools.createPacket( buffer, this.isLastPacket ) );
    }
    else if( mediumType == TANGO_TYPE.FTP_MANAGER )
    {
      String buffer
              = String.format( "%s;%s;%s;",
                      Typ_zadania,
                      Kod_podstawowy, Kod_dowiazany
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
