/*
 * Carries one goods code, made of a number and an 18-character code, between the serial and FTP
 * wire forms of a type J record without a subtype. Fields come either from the caller, checked by
 * re-serializing to the serial form, or from a received packet parsed by medium type. getPacket
 * produces either form from the same fields.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Kody towarów (format typu J)
 */
public class TDType_J_KeysCode implements ITangoResult {
  private final String D            = "D";
  private final String Typ_zadania = "J";

  public final int Numer_kodu;    // 2 znaki
  public final String Kod_towaru;  // 18 znaków

  private final boolean isLastPacket;
  private final int packetLenght = 28;

  /**
   * Fields are set before the check because getPacket reads them. A Numer_kodu above 99 or a code
   * over 18 characters makes the packet too long and raises EXCEPTION_0E.
   */
  public TDType_J_KeysCode(int numer_kodu, String kod_towaru, boolean isLastPacket)
      throws ETangoDataProcessException {
    Numer_kodu        = numer_kodu;
    Kod_towaru        = kod_towaru;
    this.isLastPacket = isLastPacket;

    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
  }

  public TDType_J_KeysCode(TTangoPacket packet)
      throws ETangoDataProcessException {
    String rawData = packet.getPacketAsString();

    try {
      if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
        // With no subtype in the prefix, the number starts at offset 3 rather than 6 as in the
        // subtype records.
        Numer_kodu    = Integer.parseInt(rawData.substring(3, 5).trim());
        Kod_towaru    = rawData.substring(5, 23).trim();
        isLastPacket  = packet.isLastPacket();

        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
      } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
        // elements[0] is the bare "J" tag. A parse failure or a missing element is rethrown as
        // EXCEPTION_0E by the catch below.
        String[] elements = rawData.split(";");

        Numer_kodu    = Integer.parseInt(elements[1].trim());
        Kod_towaru    = elements[2].trim();
        isLastPacket  = packet.isLastPacket();
      } else
        throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    } catch (Exception e) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE mediumType) {
    if (mediumType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // Code number 7 with code "ABC" yields "DJ 7", followed by 15 spaces and "ABC", for a
      // 22-character body.
      String result = String.format("%s%s%2d%18s",
                                    D,
                                    Typ_zadania,
                                    Numer_kodu,
                                    Kod_towaru);
      return new TTangoPacket(TTangoTools.createPacket(result, isLastPacket()));
    } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      String result = String.format("%s;%d;%s;",
                                    Typ_zadania,
                                    Numer_kodu,
                                    Kod_towaru);
      return new TTangoPacket(result, isLastPacket());
    } else
      return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
