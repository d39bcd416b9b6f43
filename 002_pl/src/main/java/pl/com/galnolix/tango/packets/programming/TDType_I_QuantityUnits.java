/*
 * Represents one quantity unit, an index and a name, and translates it between a fixed-width
 * serial record, a semicolon-separated FTP record and typed fields. The field constructor
 * validates by building the serial packet and comparing its length with packetLenght. The packet
 * constructor parses according to the medium type, and getPacket serializes back for either
 * medium.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Jednostki miary (format typu I, podtyp #01)
 */
public class TDType_I_QuantityUnits implements ITangoResult {
  private final String D            = "D";
  private final String Typ_zadania = "I";
  private final String Podtyp_zadania  = "#01";

  public final int Indeks_jednostki;  // 2 znaki
  public final String Nazwa_jednostki;  // 10 znakow

  private final boolean isLastPacket;
  private final int packetLenght = 23;

  /**
   * A name over 10 characters or an index over 99 widens the formatted body, so the length check
   * fails with EXCEPTION_0E.
   */
  public TDType_I_QuantityUnits(int indeks_jednostki, String nazwa_jednostki, boolean isLastPacket)
      throws ETangoDataProcessException {
    Indeks_jednostki    = indeks_jednostki;
    Nazwa_jednostki     = nazwa_jednostki;
    this.isLastPacket   = isLastPacket;

    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
  }

  public TDType_I_QuantityUnits(TTangoPacket packet)
      throws ETangoDataProcessException {
    String rawData = packet.getPacketAsString();

    try {
      if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
        // A two-digit index starts at offset 6, followed by a 10-character name. A zero-padded
        // "05" parses to 5, and trim strips the name's right padding.
        Indeks_jednostki  = Integer.parseInt(rawData.substring(6, 8).trim());
        Nazwa_jednostki   = rawData.substring(8, 18).trim();
        isLastPacket      = packet.isLastPacket();

        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
      } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
        // elements[0] is the "I#01" tag; elements[1] and elements[2] carry the index and the name.
        String[] elements = rawData.split(";");

        Indeks_jednostki  = Integer.parseInt(elements[1].trim());
        Nazwa_jednostki   = elements[2].trim();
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
      // Unlike the other records, the index is zero-padded and the name left-justified: index 5
      // with name "kg" gives "DI#0105kg        ", 17 characters before createPacket.
      String result = String.format("%s%s%s%02d%-10s",
                                    D,
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Indeks_jednostki,
                                    Nazwa_jednostki);
      return new TTangoPacket(TTangoTools.createPacket(result, isLastPacket()));
    } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // The FTP form has no D prefix and no padding, so the same unit gives "I#01;5;kg;".
      String result = String.format("%s%s;%d;%s;",
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Indeks_jednostki,
                                    Nazwa_jednostki);
      return new TTangoPacket(result, isLastPacket());
    } else
      return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
