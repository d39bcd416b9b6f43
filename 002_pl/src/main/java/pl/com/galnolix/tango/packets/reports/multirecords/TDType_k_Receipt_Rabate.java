/*
 * Holds a discount-card record, position type 5, made of a card code and a discount value. The
 * constructor formats the serial-port packet and throws unless its string is 30 characters long.
 * getPacket returns this fixed-width text for SERIAL_PORT, "k;5;code;discount;" for FTP_MANAGER,
 * and a default-constructed TTangoPacket for any other port. The record is never marked as the
 * last packet.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 *
 * POSITION : D k [ 5 ] [ 3 ]
 * Kod_karty_rabatowej [ 18 ] % 18s
 * Rabat [ 3 ] % 3d
 */
public class TDType_k_Receipt_Rabate implements ITangoResult {

  private final String D = "D";
  private final String Typ_zadania = "k";
  /**
   * This is a constant, so the serial record always starts with "Dk5".
   */
  final public int Typ_pozycji = 5;
  public final String Kod_karty_rabatowej;
  public final int Rabat;
  private final boolean isLastPacket = false;
  /**
   * The formatted record is 24 characters: 3 for "Dk5", 18 for the card code and 3 for Rabat.
   */
  private final int packetLenght = 30;

  public TDType_k_Receipt_Rabate(final String kodKartyRabatowej, final int rabat) throws ETangoDataProcessException {
    Kod_karty_rabatowej = kodKartyRabatowej;
    Rabat = rabat;

    // Rabat must fit %3d, i.e. -99 to 999. A value of 5 is printed as "  5", while 1000 takes 4
    // columns and fails the check. A card code longer than 18 characters fails the same way.
    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE port) {
    String packetStr;

    if (port == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // A card code shorter than 18 characters is padded with leading spaces, so the code is
      // right-aligned in its field.
      packetStr = String.format("%s%s%1d%18s%3d",
              D, Typ_zadania, Typ_pozycji, Kod_karty_rabatowej, Rabat);
      return new TTangoPacket(TTangoTools.createPacket(packetStr, false));
    } else if (port == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // Neither value is padded here, so the 18-character and 3-digit limits apply only to the
      // serial layout.
      packetStr = String.format("%s;%d;%s;%d;",
              Typ_zadania, Typ_pozycji, Kod_karty_rabatowej, Rabat);
      return new TTangoPacket(packetStr, false);
    } else {
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket() {
    return false;
  }

}
