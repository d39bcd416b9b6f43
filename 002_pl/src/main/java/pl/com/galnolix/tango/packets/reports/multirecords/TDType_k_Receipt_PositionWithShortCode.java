/*
 * Holds one receipt item line that ends with a numeric item index. It has the same fields as the
 * plain item record, plus Indeks_towaru written in 6 columns. The constructor stores the values,
 * then formats the serial-port packet and throws unless the packet string is 65 characters long.
 * getPacket returns fixed-width text for SERIAL_PORT and semicolon-separated text for FTP_MANAGER.
 * For any other port it returns a default-constructed TTangoPacket. Both layouts always mark the
 * packet as not last.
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
 * % 10.0f Cena [ 10 ] % 10.0f Wartosc_z_rabatem [ 10 ] % 10.0f Indeks_towaru [ 6 ] % 6d
 */
public class TDType_k_Receipt_PositionWithShortCode implements ITangoResult {

  private final String D = "D";
  private final String Typ_zadania = "k";
  public final int Typ_pozycji;
  public final String Kod_towaru;
  public final String Stawka_PTU;
  public final int Precyzja;
  public final double Ilosc;
  public final double Cena;
  public final double Wartosc_z_rabatem;
  /**
   * Printed with %6d, so the serial layout accepts only values from -99999 to 999999. For example,
   * 42 becomes four spaces followed by "42".
   */
  public final int Indeks_towaru;
  private final boolean isLastPacket = false;
  /**
   * The formatted record is 59 characters: 53 for the item fields and 6 for the index.
   */
  private final int packetLenght = 65;

  public TDType_k_Receipt_PositionWithShortCode(final int typPozycji,
          final String kodTowaru,
          final String stawkaPTU,
          final int precyzja,
          final double ilosc,
          final double cena,
          final double wartoscZRabatem,
          final int indeksTowaru) throws ETangoDataProcessException {
    Typ_pozycji = typPozycji;
    Kod_towaru = kodTowaru;
    Stawka_PTU = stawkaPTU;
    Precyzja = precyzja;
    Ilosc = ilosc;
    Cena = cena;
    Wartosc_z_rabatem = wartoscZRabatem;
    Indeks_towaru = indeksTowaru;

    // The check runs after every field is set, because getPacket reads them all. An index of
    // 1000000 or more takes 7 columns, as does an 11-digit amount or a 19-character code. Any of
    // these changes the length and raises EXCEPTION_0E.
    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(final ITangoEngine.TANGO_TYPE port) {
    String packetStr;

    if (port == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // The index is appended after the discounted value, so any reader of this layout finds it in
      // the last six columns.
      packetStr = String.format("%s%s%1d%18s%1s%1d%10.0f%10.0f%10.0f%6d",
              D, Typ_zadania, Typ_pozycji, Kod_towaru, Stawka_PTU, Precyzja, Ilosc, Cena, Wartosc_z_rabatem, Indeks_towaru);
      return new TTangoPacket(TTangoTools.createPacket(packetStr, false));
    } else if (port == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // In this layout the index is the last value, unpadded and followed by ';'.
      packetStr = String.format("%s;%d;%s;%s;%d;%.0f;%.0f;%.0f;%d;",
              Typ_zadania, Typ_pozycji, Kod_towaru, Stawka_PTU, Precyzja, Ilosc, Cena, Wartosc_z_rabatem, Indeks_towaru);
      return new TTangoPacket(packetStr, false);
    } else {
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket() {
    // Always false; item lines are never marked as last, whatever the caller intends.
    return false;
  }
}
