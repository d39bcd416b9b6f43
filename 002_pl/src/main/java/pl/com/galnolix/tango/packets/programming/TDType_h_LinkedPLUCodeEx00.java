/*
 * Extends the type h link with subtype #00, adding a default price and a quantity multiple, both
 * doubles, to the two item codes. Values move between a fixed-width serial packet, where the
 * doubles are printed as right-aligned whole numbers, and a semicolon-separated FTP record.
 * TTangoTools.parseDouble reads them back in both paths. Construction from values or from a serial
 * packet re-encodes via getPacket and requires packetLenght characters, and the last-packet flag
 * is kept per instance.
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
public class TDType_h_LinkedPLUCodeEx00 implements ITangoResult
{
  //____________________________________________________________________________
  // Stałe charakterystyczne dla danego typu pakietu
  private final String D = "D";
  private final String Typ_zadania = "h";
  /**
   * Subtype written straight after the task letter in both forms.
   */
  private final String Podtyp_zadania = "#00";

  //____________________________________________________________________________
  // Parametry  
  public final String Kod_podstawowy;
  public final String Kod_dowiazany;
  /**
   * Both doubles are sent without fractional digits, so a fraction is rounded on output and is
   * gone when the packet is parsed back.
   */
  public final double Cena_domyslna;
  public final double Krotnosc_ilosci;
  
  //____________________________________________________________________________
  private final boolean isLastPacket;

  /**
   * Stała zawierajaca informacje o dlugosci odpowiedzi (rozmiar pakietu)
   */
  private final int packetLenght = 67;

  //------------------------------- Konstruktory -------------------------------
  public TDType_h_LinkedPLUCodeEx00(
          String code,
          String codeLinkedPLUCode,          
          double defaultPrice, 
          double quantity,
          boolean isLastPacket
  )
          throws ETangoDataProcessException
  {
    // Body widths: D h #00 takes 5 characters, the codes 18 each and both numbers 10, 61 in all.
    // %10.0f rounds half up, so 12.5 prints as 13. A value of 1e10 needs 11 digits, which widens
    // the body so the test against 67 throws EXCEPTION_0E.
    this.Kod_podstawowy = code;
    this.Kod_dowiazany = codeLinkedPLUCode;
    this.Cena_domyslna = defaultPrice;
    this.Krotnosc_ilosci = quantity;
    this.isLastPacket = isLastPacket;
    
    if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
    {
      throw new ETangoDataProcessException( EXCEPTION_0E );
    }
  }

  public TDType_h_LinkedPLUCodeEx00( TTangoPacket tangoPacket )
          throws ETangoDataProcessException
  {
    String buffer = tangoPacket.getPacketAsString();

    try
    {
      if( tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT )
      {
        // Offsets 6, 24, 42 and 52 are each one past the body positions 5, 23, 41 and 51. The
        // number fields are trimmed before parseDouble, with 0.0 passed as its second argument.
        this.Kod_podstawowy = buffer.substring( 6, 24 ).trim();
        this.Kod_dowiazany = buffer.substring( 24, 42 ).trim();
        this.Cena_domyslna = TTangoTools.parseDouble( buffer.substring( 42, 52 ).trim(), 0.0 );
        this.Krotnosc_ilosci = TTangoTools.parseDouble( buffer.substring( 52, 62 ).trim(), 0.0 );
        
        this.isLastPacket = tangoPacket.isLastPacket();
        
        if( getPacket( TANGO_TYPE.SERIAL_PORT ).getPacketAsString().length() != packetLenght )
        {
          throw new ETangoDataProcessException( EXCEPTION_13 );
        }
      }
      else if( tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER )
      {
        // The record h#00;base;linked;price;qty; splits into five parts, so values[4] is the last
        // one read. An empty trailing field is dropped by split and causes an index error, mapped
        // to EXCEPTION_0E.
        String[] values = buffer.split( ";" );
        this.Kod_podstawowy = values[1].trim();
        this.Kod_dowiazany = values[2].trim();
        this.Cena_domyslna = TTangoTools.parseDouble( values[3].trim(), 0.0 );
        this.Krotnosc_ilosci = TTangoTools.parseDouble( values[4].trim(), 0.0 );
        
        this.isLastPacket = tangoPacket.isLastPacket();        
      }
      else
      {
        throw new ETangoDataProcessException( EXCEPTION_0E );
      }
    }
    catch( Exception ex )
    {
        // Parsing failures of every kind in the try block surface as EXCEPTION_0E.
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
              = String.format( "%s%s%s%18s%18s%10.0f%10.0f",
                      D, Typ_zadania, Podtyp_zadania,
                      Kod_podstawowy, Kod_dowiazany, Cena_domyslna, Krotnosc_ilosci
              );

      return new TTangoPacket( TTangoTools.createPacket( buffer, this.isLastPacket ) );
    }
    else if( mediumType == TANGO_TYPE.FTP_MANAGER )
    {
      // %.0f has no width here, so large numbers fit in the FTP form but still lose their
      // fractional digits.
      String buffer
              = String.format( "%s%s;%s;%s;%.0f;%.0f;",
                      Typ_zadania, Podtyp_zadania,
                      Kod_podstawowy, Kod_dowiazany, Cena_domyslna, Krotnosc_ilosci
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
