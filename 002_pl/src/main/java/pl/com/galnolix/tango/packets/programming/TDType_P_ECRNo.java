/*
 * Stores a cash register number as an int and carries it in type P packets as one character: 0 to
 * 9 as digits, larger numbers as letters from A. Serial and FTP parsing turn that character back
 * into a number with the same arithmetic. The value constructor and the serial constructor rebuild
 * the serial packet via getPacket and require packetLenght characters. The body is D, P and one
 * character for any int, so that check never bounds the number itself.
 */
package pl.com.galnolix.tango.packets.programming;

import static pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E;
import static pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_P_ECRNo implements ITangoResult
{
  //____________________________________________________________________________
  // Stałe charakterystyczne dla danego typu pakietu
  private final String D = "D";
  /**
   * Task letter placed after D in the serial body and as field 0 of the FTP record.
   */
  private final String Typ_zadania = "P";

  //____________________________________________________________________________
  // Parametry
  public final int Numer_kasy;
  //____________________________________________________________________________
  private final boolean isLastPacket = true;

  /**
   * Stała zawierajaca informacje o dlugosci odpowiedzi (rozmiar pakietu)
   */
  private final int packetLenght = 9;

  //------------------------------- Konstruktory -------------------------------
  public TDType_P_ECRNo( int Numer_kasy )
          throws ETangoDataProcessException
  {
    // Any int becomes a single character in getPacket, so the length check below does not limit
    // the range; 12 becomes C and 35 becomes Z.
    this.Numer_kasy = Numer_kasy;
    
    if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
    {
      throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  public TDType_P_ECRNo( TTangoPacket tangoPacket )
          throws ETangoDataProcessException
  {
    String buffer = tangoPacket.getPacketAsString();

    try
    {
      if( tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT )
      {
        // charAt gives the character code as an int; offset 3 is one past where the body puts the
        // character.
        int ecrNo = tangoPacket.getPacketAsString().charAt( 3 );
        
        // Reverses the encoding: '7' (0x37) gives 7, and 'C' (0x43) minus 0x37 gives 12. Codes
        // outside both ranges are kept as the raw character code.
        if( ecrNo >= 0x30 && ecrNo <= 0x39 )
          ecrNo -= 0x30;
        else if( ecrNo >= 0x41 && ecrNo <= 0x9A )
          ecrNo -= 0x37;
        
        this.Numer_kasy = ecrNo;
        
        if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
        {
          throw new ETangoDataProcessException( EXCEPTION_13 );
        }        
      }
      else if( tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER )
      {
        String[] values = buffer.split( ";" );
        // Only the first character of field 1 is used. An empty field (P;;) is dropped by split,
        // so values[1] throws and becomes EXCEPTION_0E.
        int ecrNo = values[1].charAt( 0 );
        
        if( ecrNo >= 0x30 && ecrNo <= 0x39 )
          ecrNo -= 0x30;
        else if( ecrNo >= 0x41 && ecrNo <= 0x9A )
          ecrNo -= 0x37;                
        
        this.Numer_kasy = ecrNo;
      }
      else
      {
        throw new ETangoDataProcessException( EXCEPTION_0E );
      }
    }
    catch( Exception ex )
    {
        // Index and other exceptions from either parsing path surface as EXCEPTION_0E.
        throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  //______________________________ Metody publiczne ___________________________________
  @Override
  public TTangoPacket getPacket( TANGO_TYPE mediumType )
  {
    
    // Przeliczamy numer kasy na znak wysylany do Tango
    char ecrNo_char;    
    // Digits map by adding 0x30, and every other value adds 0x37, so 10 gives 'A' and 35 gives
    // 'Z'. The parsing constructors subtract the same offsets.
    if( Numer_kasy >= 0 && Numer_kasy <= 9 )
      ecrNo_char = (char) (Numer_kasy + 0x30);  // cyfra 0-9
    else
      ecrNo_char = (char) (Numer_kasy + 0x37); // litera A-Z
    
    if( mediumType == TANGO_TYPE.SERIAL_PORT )
    {
      // Body is D, P and the single character, three characters long.
      String buffer = 
              String.format( "%s%s%s",
                      D, Typ_zadania,
                      ecrNo_char
              );

      return new TTangoPacket( TTangoTools.createPacket( buffer, true ) );
    }
    else if( mediumType == TANGO_TYPE.FTP_MANAGER )
    {
      String buffer
              = String.format( "%s;%s;",
                      Typ_zadania, ecrNo_char
              );

      return new TTangoPacket( buffer, true );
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
    return isLastPacket;
  }
}
