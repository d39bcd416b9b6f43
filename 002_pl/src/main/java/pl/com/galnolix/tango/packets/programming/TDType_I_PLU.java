/*
 * Holds one task "I" record (Akcja, Kod_towaru, Nazwa, Cena, Stawka_PTU, Precyzja, Flagi, Dzial,
 * HALO and Tandem) and converts it to and from a fixed-width serial packet or a
 * semicolon-separated FTP line. Cena is a double here, and both forms write it with no decimals.
 * The value constructor validates the serial length, and the packet constructor dispatches on
 * medium type. getPacket holds the two layouts, which the offsets and indexes mirror.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoDataProcessException.EXCEPTION_TYPE;
import pl.com.galnolix.tango.engine.ITangoEngine.TANGO_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

public class TDType_I_PLU implements ITangoResult {

  final private String D = "D";
  final private String Typ_zadania = "I";
  final public int Akcja;
  final public String Kod_towaru;
  final public String Nazwa;
  final public double Cena;
  final public String Stawka_PTU;
  final public int Precyzja;
  final public String Flagi;
  final public int Dzial;
  final public int HALO;
  final public String Tandem;

  private final boolean isLastPacket;
  /**
   * Six more than the 78 full-width serial characters: D, I, then 1 + 18 + 18 + 10 + 1 + 1 + 5 + 2
   * + 2 + 18.
   */
  private final int packetLenght = 84;

  public TDType_I_PLU(int Akcja, String Kod_towaru, String Nazwa, double Cena, String Stawka_PTU, int Precyzja, String Flagi, int Dzial, int HALO, String Tandem, final boolean isLastPacket) throws ETangoDataProcessException {
    this.Akcja = Akcja;
    this.Kod_towaru = Kod_towaru;
    this.Nazwa = Nazwa;
    this.Cena = Cena;
    this.Stawka_PTU = Stawka_PTU;
    this.Precyzja = Precyzja;
    this.Flagi = Flagi;
    this.Dzial = Dzial;
    this.HALO = HALO;
    this.Tandem = Tandem;
    this.isLastPacket = isLastPacket;

    // Example: a 19-character Kod_towaru, or a Cena of 1e10, which needs 11 digits under %10.0f,
    // widens the text and fails this check.
    if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
      throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  public TDType_I_PLU(final TTangoPacket tangoPacket) throws ETangoDataProcessException {
    final String tmpPacket = tangoPacket.getPacketAsString();
    try {
      if (tangoPacket.getMediumType() == TANGO_TYPE.SERIAL_PORT) {
        // Offsets run one past the format positions (Akcja is formatted at 2 and read at 3) and
        // cover 3 to 79.
        this.Akcja = Integer.parseInt(tmpPacket.substring(3, 4).trim());
        this.Kod_towaru = tmpPacket.substring(4, 22).trim();
        this.Nazwa = tmpPacket.substring(22, 40).trim();
        // Cena is read from the whole-number text that getPacket writes, so a round trip keeps no
        // fraction.
        this.Cena = TTangoTools.parseDouble(tmpPacket.substring(40, 50).trim(), 0);
        this.Stawka_PTU = tmpPacket.substring(50, 51).trim();
        this.Precyzja = Integer.parseInt(tmpPacket.substring(51, 52).trim());
        this.Flagi = tmpPacket.substring(52, 57).trim();
        this.Dzial = Integer.parseInt(tmpPacket.substring(57, 59).trim());
        this.HALO = Integer.parseInt(tmpPacket.substring(59, 61).trim());
        this.Tandem = tmpPacket.substring(61, 79).trim();
        this.isLastPacket = tangoPacket.isLastPacket();
        if (getPacket(TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght) {
          throw new ETangoDataProcessException(EXCEPTION_TYPE.EXCEPTION_13);
        }
      } else if (tangoPacket.getMediumType() == TANGO_TYPE.FTP_MANAGER) {

        // Index 0 is the type letter and tandem is index 10. An empty tandem is kept as an empty
        // field by split.
        final String[] splitData = tmpPacket.split(";", -1);
        this.Akcja = Integer.parseInt(splitData[1].trim());
        this.Kod_towaru = splitData[2].trim();
        this.Nazwa = splitData[3].trim();
        this.Cena = TTangoTools.parseDouble(splitData[4].trim(), 0);
        this.Stawka_PTU = splitData[5].trim();
        this.Precyzja = Integer.parseInt(splitData[6].trim());
        this.Flagi = splitData[7].trim();
        this.Dzial = Integer.parseInt(splitData[8].trim());
        this.HALO = Integer.parseInt(splitData[9].trim());
        this.Tandem = splitData[10].trim();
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
      // %10.0f rounds half up, so Cena 12.5 is written as 13 and 12.4 as 12. Kod_towaru and Tandem
      // are right-aligned, but Nazwa is left-aligned.
      final String tmpPacket = String.format("%s%s"
              + "%1d%18s%-18s%10.0f%1s%1d%5s%2d%2d%18s", D, Typ_zadania, Akcja, Kod_towaru, Nazwa, Cena, Stawka_PTU, Precyzja, Flagi, Dzial, HALO, Tandem);
      return new TTangoPacket(TTangoTools.createPacket(tmpPacket, isLastPacket));
    } else

    if (tangoType == TANGO_TYPE.FTP_MANAGER) {
      // A ';' inside Kod_towaru, Nazwa or Tandem would shift the indexes the parser reads.
      final String tmpPacket = String.format("%s;%d;%s;%s;%.0f;%s;%d;%s;%d;%d;%s;", Typ_zadania, Akcja, Kod_towaru, Nazwa, Cena, Stawka_PTU, Precyzja, Flagi, Dzial, HALO, Tandem);
      return new TTangoPacket(tmpPacket, isLastPacket);
    }
    return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
