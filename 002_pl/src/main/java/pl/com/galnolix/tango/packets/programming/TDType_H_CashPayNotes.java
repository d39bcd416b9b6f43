/*
 * Holds Akcja, Numer_opisu, Tytul_opisu and Opis for task "H" subtype "#02" and converts them to
 * and from a fixed-width serial packet and a semicolon-separated FTP line. The value constructor
 * stores the fields and then builds the serial packet to check its length. The packet constructor
 * chooses a parser by medium type. Parser offsets and split indexes must follow any change to the
 * formats in getPacket.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_H_CashPayNotes implements ITangoResult {

  final private String D = "D";
  final private String Typ_zadania = "H";

  final private String Podtyp_zadania = "#02";
  final public int Akcja;
  final public int Numer_opisu;
  final public String Tytul_opisu;
  final public String Opis;

  private final boolean isLastPacket;
  /**
   * Six more than the 68 characters the serial format yields when each value fits its width (5 + 1
   * + 2 + 20 + 40).
   */
  private final int packetLenght = 74;

  public TDType_H_CashPayNotes(int Akcja, int Numer_opisu, String Tytul_opisu, String Opis, final boolean isLastPacket) throws ETangoDataProcessException {
    this.Akcja = Akcja;
    this.Numer_opisu = Numer_opisu;
    this.Tytul_opisu = Tytul_opisu;
    this.Opis = Opis;
    this.isLastPacket = isLastPacket;

    // getPacket reads every field, so this check must run after all assignments. Format widths are
    // minimums, so Akcja 12 or a 41-character Opis widens the formatted text and changes the
    // length checked here.
    if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
      throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  public TDType_H_CashPayNotes(final TTangoPacket tangoPacket) throws ETangoDataProcessException {
    final String tmpPacket = tangoPacket.getPacketAsString();
    try {
      if (tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
        // Offsets run one past the positions in the getPacket format string (Akcja is formatted at
        // 5 and read at 6). trim removes the padding, and with it any leading or trailing spaces
        // in the values.
        this.Akcja = Integer.parseInt(tmpPacket.substring(6, 7).trim());
        this.Numer_opisu = Integer.parseInt(tmpPacket.substring(7, 9).trim());
        this.Tytul_opisu = tmpPacket.substring(9, 29).trim();
        this.Opis = tmpPacket.substring(29, 69).trim();
        this.isLastPacket = tangoPacket.isLastPacket();

        if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
        }
      } else if (tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
        // Index 0 holds "H#02" and is not checked. split drops trailing empty strings, so an empty
        // Opis leaves four elements and reading index 4 fails.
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
              + "%1d%2d%20s%40s", D, Typ_zadania, Podtyp_zadania, Akcja, Numer_opisu, Tytul_opisu, Opis);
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
