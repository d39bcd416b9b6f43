/*
 * Holds Akcja, Numer_listy and Nazwa_listy for task "H" subtype "#00" and converts them to and
 * from a fixed-width serial packet or a semicolon-separated FTP line. The value constructor
 * validates the fields by building the serial packet, and the packet constructor picks a parser by
 * medium type. getPacket defines both layouts, and the parse offsets and split indexes must match
 * it.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_H_PLULists implements ITangoResult {

  final private String D = "D";
  final private String Typ_zadania = "H";
  final private String Podtyp_zadania = "#00";

  final public int Akcja;
  final public int Numer_listy;
  final public String Nazwa_listy;

  private final boolean isLastPacket;
  /**
   * Six more than the 28 serial characters at full width: D, H, "#00", then 1 + 2 + 20.
   */
  private final int packetLenght = 34;

  public TDType_H_PLULists(int Akcja, int Numer_listy, String Nazwa_listy, final boolean isLastPacket) throws ETangoDataProcessException {
    this.Akcja = Akcja;
    this.Numer_listy = Numer_listy;
    this.Nazwa_listy = Nazwa_listy;
    this.isLastPacket = isLastPacket;

    // Numer_listy 100 or a 21-character Nazwa_listy overflows its field, because format widths are
    // minimums, and changes the length checked here.
    if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
      throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  public TDType_H_PLULists(final TTangoPacket tangoPacket) throws ETangoDataProcessException {
    final String tmpPacket = tangoPacket.getPacketAsString();
    try {
      if (tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
        this.Akcja = Integer.parseInt(tmpPacket.substring(6, 7).trim());
        // Numer_listy is right-aligned with spaces under %2d, so " 5" trims to "5" before parsing.
        this.Numer_listy = Integer.parseInt(tmpPacket.substring(7, 9).trim());
        this.Nazwa_listy = tmpPacket.substring(9, 29).trim();
        this.isLastPacket = tangoPacket.isLastPacket();
        if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
        }
      } else if (tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
        // Index 0 is "H#00" and is not checked. Nazwa_listy is the last value, so an empty one is
        // dropped by split and index 3 fails.
        final String[] splitData = tmpPacket.split(";");
        this.Akcja = Integer.parseInt(splitData[1].trim());
        this.Numer_listy = Integer.parseInt(splitData[2].trim());
        this.Nazwa_listy = splitData[3].trim();
        this.isLastPacket = tangoPacket.isLastPacket();
      } else {
        throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
      }

    } catch (Exception ex) {
      throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(TANGO_TYPE tangoType) {

    if (tangoType == TANGO_TYPE.SERIAL_PORT) {
      final String tmpPacket = String.format("%s%s%s"
              + "%1d%2d%-20s", D, Typ_zadania, Podtyp_zadania, Akcja, Numer_listy, Nazwa_listy);
      return new TTangoPacket(TTangoTools.createPacket(tmpPacket, isLastPacket));
    } else if (tangoType == TANGO_TYPE.FTP_MANAGER) {
      final String tmpPacket = String.format("%s%s;%d;%d;%s;", Typ_zadania, Podtyp_zadania, Akcja, Numer_listy, Nazwa_listy);
      return new TTangoPacket(tmpPacket, isLastPacket);
    }
    return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
