/*
 * Holds Akcja, Numer_dzialu, Nazwa, Cena, Stawka_PTU, Flagi and HALO for task "H" and converts
 * them to and from a fixed-width serial packet and a semicolon-separated FTP line. No subtype
 * follows the "H" here, so serial offsets start two characters earlier than in the subtyped H
 * records. The value constructor checks the serial length only after every field is set, and the
 * packet constructor dispatches on medium type. getPacket holds both layouts, and the parse
 * offsets mirror them.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_H_PLUGroup implements ITangoResult {

  final private String D = "D";
  final private String Typ_zadania = "H";
  final public int Akcja;
  final public int Numer_dzialu;
  final public String Nazwa;
  final public String Cena;
  final public String Stawka_PTU;
  final public String Flagi;
  final public int HALO;

  private final boolean isLastPacket;
  /**
   * Six more than the 40 characters of the serial format at full width: D, H, then 1 + 2 + 18 + 10
   * + 1 + 4 + 2.
   */
  private final int packetLenght = 46;

  public TDType_H_PLUGroup(int Akcja, int Numer_dzialu, String Nazwa, String Cena, String Stawka_PTU, String Flagi, int HALO, final boolean isLastPacket) throws ETangoDataProcessException {
    this.Akcja = Akcja;
    this.Numer_dzialu = Numer_dzialu;
    this.Nazwa = Nazwa;
    this.Cena = Cena;
    this.Stawka_PTU = Stawka_PTU;
    this.Flagi = Flagi;
    this.HALO = HALO;
    this.isLastPacket = isLastPacket;

    // Example: Numer_dzialu 100 formats as three characters under %02d, and a 19-character Nazwa
    // overflows %-18s; either one widens the text checked here.
    if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
      throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  public TDType_H_PLUGroup(final TTangoPacket tangoPacket) throws ETangoDataProcessException {
    final String tmpPacket = tangoPacket.getPacketAsString();
    try {
      if (tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
        // Data starts at 3, one past format index 2. %02d zero padding such as "07" still parses
        // to 7.
        this.Akcja = Integer.parseInt(tmpPacket.substring(3, 4).trim());
        this.Numer_dzialu = Integer.parseInt(tmpPacket.substring(4, 6).trim());
        this.Nazwa = tmpPacket.substring(6, 24).trim();
        this.Cena = tmpPacket.substring(24, 34).trim();
        this.Stawka_PTU = tmpPacket.substring(34, 35).trim();
        this.Flagi = tmpPacket.substring(35, 39).trim();
        this.HALO = Integer.parseInt(tmpPacket.substring(39, 41).trim());
        this.isLastPacket = tangoPacket.isLastPacket();
        if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
        }
      } else if (tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {
        // HALO is numeric and last, so split dropping trailing empty strings removes no needed
        // field here. A ';' inside Nazwa or Flagi would shift every later index.
        final String[] splitData = tmpPacket.split(";");
        this.Akcja = Integer.parseInt(splitData[1].trim());
        this.Numer_dzialu = Integer.parseInt(splitData[2].trim());
        this.Nazwa = splitData[3].trim();
        this.Cena = splitData[4].trim();
        this.Stawka_PTU = splitData[5].trim();
        this.Flagi = splitData[6].trim();
        this.HALO = Integer.parseInt(splitData[7].trim());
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
      final String tmpPacket = String.format("%s%s"
              + "%1d%02d%-18s%10s%1s%4s%02d", D, Typ_zadania, Akcja, Numer_dzialu, Nazwa, Cena, Stawka_PTU, Flagi, HALO);
      return new TTangoPacket(TTangoTools.createPacket(tmpPacket, isLastPacket));
    } else if (tangoType == TANGO_TYPE.FTP_MANAGER) {
      final String tmpPacket = String.format("%s;%d;%d;%s;%s;%s;%s;%d;", Typ_zadania, Akcja, Numer_dzialu, Nazwa, Cena, Stawka_PTU, Flagi, HALO);
      return new TTangoPacket(tmpPacket, isLastPacket);
    }
    return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
