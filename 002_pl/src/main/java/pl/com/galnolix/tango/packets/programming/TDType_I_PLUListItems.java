/*
 * Holds one PLU list entry and moves it between typed fields, a fixed-width serial record and a
 * semicolon-separated FTP record. The field constructor refuses values whose serial packet has the
 * wrong length, and the packet constructor parses a received TTangoPacket according to its medium
 * type. getPacket is the single serializer, used both for sending and for the length checks, so a
 * field that overflows its format width is refused.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Listy PLU - pozycje listy (format typu I, podtyp #02)
 */
public class TDType_I_PLUListItems implements ITangoResult {

  /**
   * Written only in the serial form; the FTP form starts with Typ_zadania and Podtyp_zadania.
   */
  private final String D            = "D";
  private final String Typ_zadania = "I";
  private final String Podtyp_zadania  = "#02";

  public final int Akcja;             // 1 znak
  public final int Indeks_listy;      // 2 znaki
  public final int Indeks_na_liscie;  // 2 znaki
  public final String Kod_PLU;        // 18 znaków
  public final String Nazwa;          // 40 znaków

  private final boolean isLastPacket;
  private final int packetLenght = 74;

  /**
   * Fields are assigned first because getPacket reads them. String.format pads but never
   * truncates, so an Akcja of 10 or a Nazwa over 40 characters lengthens the packet and raises
   * EXCEPTION_0E.
   */
  public TDType_I_PLUListItems(int akcja, int indeks_listy, int indeks_na_liscie, String kod_PLU, String nazwa, boolean isLastPacket)
      throws ETangoDataProcessException {
    Akcja             = akcja;
    Indeks_listy      = indeks_listy;
    Indeks_na_liscie  = indeks_na_liscie;
    Kod_PLU           = kod_PLU;
    Nazwa             = nazwa;
    this.isLastPacket = isLastPacket;

    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
  }

  public TDType_I_PLUListItems(TTangoPacket packet)
      throws ETangoDataProcessException {
    String rawData = packet.getPacketAsString();

    // Any exception here, such as a NumberFormatException from parseInt or an index error from
    // substring or the array, is reported to the caller as EXCEPTION_0E.
    try {
      if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
        // Offsets follow the serial widths 1, 2, 2, 18 and 40. trim removes the padding added by
        // %2d and %18s, so a raw Indeks_listy of " 7" parses to 7.
        Akcja             = Integer.parseInt(rawData.substring(6, 7).trim());
        Indeks_listy      = Integer.parseInt(rawData.substring(7, 9).trim());
        Indeks_na_liscie  = Integer.parseInt(rawData.substring(9, 11).trim());
        Kod_PLU           = rawData.substring(11, 29).trim();
        Nazwa             = rawData.substring(29, 69).trim();
        isLastPacket      = packet.isLastPacket();

        // Measures the packet rebuilt from the parsed fields, not rawData.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
      } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
        // elements[0] is the "I#02" tag. split drops trailing empty strings, so an empty Nazwa
        // leaves no elements[5] and ends in EXCEPTION_0E.
        String[] elements = rawData.split(";");

        Akcja             = Integer.parseInt(elements[1].trim());
        Indeks_listy      = Integer.parseInt(elements[2].trim());
        Indeks_na_liscie  = Integer.parseInt(elements[3].trim());
        Kod_PLU           = elements[4].trim();
        Nazwa             = elements[5].trim();
        isLastPacket      = packet.isLastPacket();
      } else
        throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    } catch (Exception e) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE mediumType) {
    if (mediumType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      String result = String.format("%s%s%s%1d%2d%2d%18s%40s",
                                    D,
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Akcja,
                                    Indeks_listy,
                                    Indeks_na_liscie,
                                    Kod_PLU,
                                    Nazwa);
      return new TTangoPacket(TTangoTools.createPacket(result, isLastPacket()));
    } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      String result = String.format("%s%s;%d;%d;%d;%s;%s;",
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Akcja,
                                    Indeks_listy,
                                    Indeks_na_liscie,
                                    Kod_PLU,
                                    Nazwa);
      return new TTangoPacket(result, isLastPacket());
    } else
      return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
