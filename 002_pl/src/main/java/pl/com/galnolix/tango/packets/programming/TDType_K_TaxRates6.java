/*
 * Holds six tax rates, A through F, as strings and converts them between a fixed-width serial type
 * K record, a semicolon-separated FTP record and fields. The last-packet flag is the constant
 * true, passed to both wire forms and returned by isLastPacket, instead of coming from the caller
 * or the received packet. The field constructor validates by formatting the serial packet and
 * checking its length, and the packet constructor parses by medium type.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * 6 stawek podatkowych (format typu K)
 */
public class TDType_K_TaxRates6 implements ITangoResult {
  private final String D            = "D";
  private final String Typ_zadania = "K";

  /**
   * Rates stay as text. Each is right-aligned in a 4-character column by %4s, and nothing here
   * parses them as numbers.
   */
  public final String Stawka_A;    // 4 znaki
  public final String Stawka_B;    // 4 znaki
  public final String Stawka_C;    // 4 znaki
  public final String Stawka_D;    // 4 znaki
  public final String Stawka_E;    // 4 znaki
  public final String Stawka_F;    // 4 znaki

  private final boolean isLastPacket = true;
  private final int packetLenght = 32;

  /**
   * A rate longer than four characters widens its column, so the length check fails and
   * EXCEPTION_0E is raised.
   */
  public TDType_K_TaxRates6(String stawka_A, String stawka_B, String stawka_C
      , String stawka_D, String stawka_E, String stawka_F)
      throws ETangoDataProcessException {
    Stawka_A = stawka_A;
    Stawka_B = stawka_B;
    Stawka_C = stawka_C;
    Stawka_D = stawka_D;
    Stawka_E = stawka_E;
    Stawka_F = stawka_F;

    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
  }

  /**
   * Unlike the other records, the received packet's own last-packet flag is not read.
   */
  public TDType_K_TaxRates6(TTangoPacket packet)
      throws ETangoDataProcessException {
    String rawData = packet.getPacketAsString();

    try {
      if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
        // With no subtype in this record, the six 4-character columns start at offset 3: A at 3-7
        // through F at 23-27.
        Stawka_A    = rawData.substring(3, 7).trim();
        Stawka_B    = rawData.substring(7, 11).trim();
        Stawka_C    = rawData.substring(11, 15).trim();
        Stawka_D    = rawData.substring(15, 19).trim();
        Stawka_E    = rawData.substring(19, 23).trim();
        Stawka_F    = rawData.substring(23, 27).trim();

        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
      } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
        // elements[0] is the "K" tag. An empty Stawka_F at the end is removed by split, leaving no
        // elements[6], which ends in EXCEPTION_0E.
        String[] elements = rawData.split(";");

        Stawka_A    = elements[1].trim();
        Stawka_B    = elements[2].trim();
        Stawka_C    = elements[3].trim();
        Stawka_D    = elements[4].trim();
        Stawka_E    = elements[5].trim();
        Stawka_F    = elements[6].trim();
      } else
        throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    } catch (Exception e) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE mediumType) {
    if (mediumType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // Rates "23", "8", "5", "0", "7" and "3" give "DK  23   8   5   0   7   3", a 26-character
      // body.
      String result = String.format("%s%s%4s%4s%4s%4s%4s%4s",
                                    D,
                                    Typ_zadania,
                                    Stawka_A,
                                    Stawka_B,
                                    Stawka_C,
                                    Stawka_D,
                                    Stawka_E,
                                    Stawka_F);
      return new TTangoPacket(TTangoTools.createPacket(result, true));
    } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      String result = String.format("%s;%s;%s;%s;%s;%s;%s;",
                                    Typ_zadania,
                                    Stawka_A,
                                    Stawka_B,
                                    Stawka_C,
                                    Stawka_D,
                                    Stawka_E,
                                    Stawka_F);
      return new TTangoPacket(result, true);
    } else
      return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return true;
  }

}
