/*
 * Holds Akcja, Numer_opisu, Tytul_opisu and Opis for task "H" subtype "#01" and converts them to
 * and from a fixed-width serial packet or a semicolon-separated FTP line. Its layout matches the
 * "#02" record, except that Opis spans 123 characters instead of 40. Construction validates the
 * serial length, and parsing dispatches on the packet's medium type.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_H_PLUNotes implements ITangoResult {

  final private String D = "D";
  final private String Typ_zadania = "H";

  final private String Podtyp_zadania = "#01";
  final public int Akcja;
  final public int Numer_opisu;
  final public String Tytul_opisu;
  final public String Opis;

  private final boolean isLastPacket;
  /**
   * Six more than 151: D, H, "#01", then 1 + 2 + 20 + 123 at full width.
   */
  private final int packetLenght = 157;

  public TDType_H_PLUNotes(int Akcja, int Numer_opisu, String Tytul_opisu, String Opis, final boolean isLastPacket) throws ETangoDataProcessException {
    this.Akcja = Akcja;
    this.Numer_opisu = Numer_opisu;
    this.Tytul_opisu = Tytul_opisu;
    this.Opis = Opis;
    this.isLastPacket = isLastPacket;

    // getPacket reads every field, so all assignments must come before this call. A 124-character
    // Opis, or a Numer_opisu of 100 or -10, widens the text.
    if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
      throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  public TDType_H_PLUNotes(final TTangoPacket tangoPacket) throws ETangoDataProcessException {
    final String tmpPacket = tangoPacket.getPacketAsString();
    try {
      if (tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
        this.Akcja = Integer.parseInt(tmpPacket.substring(6, 7).trim());
        this.Numer_opisu = Integer.parseInt(tmpPacket.substring(7, 9).trim());
        this.Tytul_opisu = tmpPacket.substring(9, 29).trim();
        // Opis runs from 29 to 152, the 123 characters of %123s shifted one past their format
        // positions. Its left padding is trimmed away.
        this.Opis = tmpPacket.substring(29, 152).trim();
        this.isLastPacket = tangoPacket.isLastPacket();

        if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
        }
      } else if (tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
        // Index 0 is "H#01". Opis is the final value, so an empty Opis is dropped by split and
        // index 4 fails.
        final String[] splitData = tmpPacket.split(";");
        this.Akcja = Integer.parseInt(splitData[1].trim());
        this.Numer_opisu = Integer.parseInt(splitData[2].trim());
        this.Tytul_opisu = splitData[3].trim();
        this.Opis = splitData[4].trim();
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
              + "%1d%2d%20s%123s", D, Typ_zadania, Podtyp_zadania, Akcja, Numer_opisu, Tytul_opisu, Opis);
      return new TTangoPacket(TTangoTools.createPacket(tmpPacket, isLastPacket));
    } else if (tangoType == TANGO_TYPE.FTP_MANAGER) {
      final String tmpPacket = String.format("%s%s;%d;%d;%s;%s;", Typ_zadania, Podtyp_zadania, Akcja, Numer_opisu, Tytul_opisu, Opis);
      return new TTangoPacket(tmpPacket, isLastPacket);
    }
    return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
