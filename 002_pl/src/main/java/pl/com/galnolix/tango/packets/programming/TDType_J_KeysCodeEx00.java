/*
 * Describes one key assignment: a key code number, a key kind and a goods or function code,
 * exchanged as a type J subtype #00 record. Construction from fields validates by formatting the
 * serial packet and comparing its length with packetLenght. Construction from a TTangoPacket picks
 * fixed offsets or semicolon fields by medium type. getPacket is the common serializer used by
 * both validation paths and by senders.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Kody klawiszy (format typu J, podtyp #00)
 */
public class TDType_J_KeysCodeEx00 implements ITangoResult {
  private final String D            = "D";
  private final String Typ_zadania = "J";
  private final String Podtyp_zadania  = "#00";

  public final int Numer_kodu_klawisza;     // 3 znaki
  public final int Rodzaj_klawisza;         // 2 znaki
  public final String Kod_towaru_Kod_Funkcji;  // 18 znaków

  private final boolean isLastPacket;
  private final int packetLenght = 34;

  /**
   * A key code number above 999, a kind above 99 or a code longer than 18 characters is not
   * truncated by the format, so it fails the length check with EXCEPTION_0E.
   */
  public TDType_J_KeysCodeEx00(int numer_kodu_klawisza, int rodzaj_klawisza, String kod_towaru_Kod_Funkcji, boolean isLastPacket)
      throws ETangoDataProcessException {
    Numer_kodu_klawisza     = numer_kodu_klawisza;
    Rodzaj_klawisza         = rodzaj_klawisza;
    Kod_towaru_Kod_Funkcji  = kod_towaru_Kod_Funkcji;
    this.isLastPacket       = isLastPacket;

    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
  }

  public TDType_J_KeysCodeEx00(TTangoPacket packet)
      throws ETangoDataProcessException {
    String rawData = packet.getPacketAsString();

    // Any failure inside, from substring bounds to parseInt, reaches the caller as EXCEPTION_0E.
    try {
      if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
        // Offsets 6-9, 9-11 and 11-29 match the widths 3, 2 and 18 of the serial format below.
        Numer_kodu_klawisza     = Integer.parseInt(rawData.substring(6, 9).trim());
        Rodzaj_klawisza         = Integer.parseInt(rawData.substring(9, 11).trim());
        Kod_towaru_Kod_Funkcji  = rawData.substring(11, 29).trim();
        isLastPacket            = packet.isLastPacket();

        // Validates the re-formatted fields, not the length of rawData itself.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
      } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
        // elements[0] is the "J#00" tag, so the data starts at index 1.
        String[] elements = rawData.split(";");

        Numer_kodu_klawisza     = Integer.parseInt(elements[1].trim());
        Rodzaj_klawisza         = Integer.parseInt(elements[2].trim());
        Kod_towaru_Kod_Funkcji  = elements[3].trim();
        isLastPacket            = packet.isLastPacket();
      } else
        throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    } catch (Exception e) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE mediumType) {
    if (mediumType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // Key 12 of kind 1 with code "F5" gives "DJ#00 12 1", then 16 spaces and "F5", for 28
      // characters.
      String result = String.format("%s%s%s%3d%2d%18s",
                                    D,
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Numer_kodu_klawisza,
                                    Rodzaj_klawisza,
                                    Kod_towaru_Kod_Funkcji);
      return new TTangoPacket(TTangoTools.createPacket(result, isLastPacket()));
    } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      String result = String.format("%s%s;%d;%d;%s;",
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Numer_kodu_klawisza,
                                    Rodzaj_klawisza,
                                    Kod_towaru_Kod_Funkcji);
      return new TTangoPacket(result, isLastPacket());
    } else
      return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
