/*
 * Holds one receipt item line: position type, item code, tax-rate letter, precision, quantity,
 * price and discounted value. The constructor stores the values, then formats the serial-port
 * packet and throws unless its string is 59 characters long. getPacket builds a fixed-width serial
 * record or a semicolon-separated FTP record. For any other port it returns a default-constructed
 * TTangoPacket. These records are never marked as last: both packet forms get false, and so does
 * isLastPacket.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 *
 * POSITION : D k [ 0 ] [ 3 ] Typ_pozycji [ 1 ] % 1d Kod_towaru [ 18 ] % 18s Stawka_PTU [ 1 ] % 1s Precyzja [ 1 ] % 1d Ilosc [ 10 ]
 * % 10.0f Cena [ 10 ] % 10.0f Wartosc_z_rabatem [ 10 ] % 10.0f
 */
public class TDType_k_Receipt_Position implements ITangoResult {

  private final String D = "D";
  private final String Typ_zadania = "k";
  /**
   * Supplied by the caller and printed with %1d. Only 0 to 9 fit one column; any other value
   * widens the record and fails the length check.
   */
  public final int Typ_pozycji;
  public final String Kod_towaru;
  public final String Stawka_PTU;
  public final int Precyzja;
  public final double Ilosc;
  public final double Cena;
  public final double Wartosc_z_rabatem;
  private final boolean isLastPacket = false;
  /**
   * The formatted record is 53 characters: three 1-column fields after "Dk", the 18-column code,
   * two more 1-column fields, and three 10-column amounts.
   */
  private final int packetLenght = 59;

  public TDType_k_Receipt_Position(final int typPozycji,
          final String kodTowaru,
          final String stawkaPTU,
          final int precyzja,
          final double ilosc,
          final double cena, final double wartoscZRabatem) throws ETangoDataProcessException {
    Typ_pozycji = typPozycji;
    Kod_towaru = kodTowaru;
    Stawka_PTU = stawkaPTU;
    Precyzja = precyzja;
    Ilosc = ilosc;
    Cena = cena;
    Wartosc_z_rabatem = wartoscZRabatem;

    // Precyzja must also fit one column. Kod_towaru may be up to 18 characters and is left-padded
    // if shorter; a 19-character code, or a null tax-rate field that prints as "null", lengthens
    // the record and raises EXCEPTION_0E.
    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE port) {
    String packetStr;

    if (port == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // For example, an item code "5901234" is printed as 11 spaces followed by the 7 digits,
      // which keeps its 18 columns.
      packetStr = String.format("%s%s%1d%18s%1s%1d%10.0f%10.0f%10.0f",
              D, Typ_zadania, Typ_pozycji, Kod_towaru, Stawka_PTU, Precyzja, Ilosc, Cena, Wartosc_z_rabatem);
      return new TTangoPacket(TTangoTools.createPacket(packetStr, false));
    } else if (port == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // The code and tax-rate strings go in unpadded, so their length is unrestricted in this
      // layout.
      packetStr = String.format("%s;%d;%s;%s;%d;%.0f;%.0f;%.0f;",
              Typ_zadania, Typ_pozycji, Kod_towaru, Stawka_PTU, Precyzja, Ilosc, Cena, Wartosc_z_rabatem);
      return new TTangoPacket(packetStr, false);
    } else {
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket() {
    // Fixed to false, so item lines never end a sequence of packets.
    return false;
  }
}
