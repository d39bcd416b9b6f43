/*
 * Holds the receipt-end record with subtype "#01". Its payment part is four fixed slots, each made
 * of a payment type, a payment form number and an amount, followed by Reszta_Euro and Reszta. The
 * constructor stores the values and the last-packet flag, then formats the serial-port packet and
 * throws unless its string is 137 characters long. getPacket writes the slots in order 1 to 4,
 * fixed-width for SERIAL_PORT and semicolon-separated for FTP_MANAGER; any other port gets a
 * default-constructed TTangoPacket. Callers must fill all four slots, because none of them is
 * optional in either layout.
 */
package pl.com.galnolix.tango.packets.reports.multirecords;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 *
 * POSITION : D k [ 4 ] [ 3 ]
 * Liczba_pozycji [ 3 ] % 3d
 * Numer_paragonu [ 10 ] % 10.0f
 * Numer_wydruku [ 10 ] % 10.0f
 * Data_wystawienia [ 8 ] %s
 * Czas_wystawienia [ 4 ] %s
 * Numer_kasjera [ 1 ]
 * Numer_kasy [ 2 ]
 * Znak_wartosci_paragonu [ 1 ]
 * Wartosc [ 10 ] % 10.0f
 * Typ_platnosci [ 2 ] % 2d
 * Nr_formy_platnosci [ 2 ] % 2d
 * Wartosc_formy_platnosci [ 10 ] % 10.0f
 * Typ_platnosci [ 2 ] % 2d
 * Nr_formy_platnosci [ 2 ] % 2d
 * Wartosc_formy_platnosci [ 10 ] % 10.0f
 * Typ_platnosci [ 2 ] % 2d
 * Nr_formy_platnosci [ 2 ] % 2d
 * Wartosc_formy_platnosci [ 10 ] % 10.0f
 * Typ_platnosci [ 2 ] % 2d
 * Nr_formy_platnosci [ 2 ] % 2d
 * Wartosc_formy_platnosci [ 10 ] % 10.0f
 * Reszta_Euro [ 10 ] % 10.0f
 * Reszta [ 10 ] % 10.0f
 */
public class TDType_k_Receipt_EndEx01 implements ITangoResult {

  private final String D = "D";
  private final String Typ_zadania = "k";
  /**
   * Sent immediately after "Dk", so the serial record opens with "Dk#01" and then the position
   * type 4.
   */
  private final String Podtyp_zadania = "#01";
  final public int Typ_pozycji = 4;
  public final int Liczba_pozycji;
  public final double Numer_paragonu;
  public final double Numer_wydruku;
  public final String Data_wystawienia;
  public final String Czas_wystawienia;
  public final String Numer_kasjera;
  public final String Numer_kasy;
  public final String Znak_wartosci_paragonu;
  public final double Wartosc;
  /**
   * Each slot is written as %2d, %2d, %10.0f, which is 14 columns, so the type and form number
   * must each stay within -9..99 for the record to keep its length.
   */
  public final int Typ_platnosci_1;
  public final int Nr_formy_platnosci_1;
  public final double Wartosc_formy_platnosci_1;
  public final int Typ_platnosci_2;
  public final int Nr_formy_platnosci_2;
  public final double Wartosc_formy_platnosci_2;
  public final int Typ_platnosci_3;
  public final int Nr_formy_platnosci_3;
  public final double Wartosc_formy_platnosci_3;
  public final int Typ_platnosci_4;
  public final int Nr_formy_platnosci_4;
  public final double Wartosc_formy_platnosci_4;
  public final double Reszta_Euro;
  public final double Reszta;

  private final boolean isLastPacket;
  /**
   * The serial record alone is 131 characters when every value fits: 55 up to and including
   * Wartosc, four 14-column slots make 56, and Reszta_Euro and Reszta add 10 each.
   */
  private final int packetLenght = 137;

  public TDType_k_Receipt_EndEx01(final int liczba_pozycji,
          final double numer_paragonu,
          final double numer_wydruku,
          final String data_wystawienia,
          final String czas_wystawienia,
          final String numer_kasjera,
          final String numer_kasy,
          final String znak_wartosci_paragonu,
          final double wartosc,
          final int typ_platnosci_1,
          final int nr_formy_platnosci_1,
          final double wartosc_formy_platnosci_1,
          final int typ_platnosci_2,
          final int nr_formy_platnosci_2,
          final double wartosc_formy_platnosci_2,
          final int typ_platnosci_3,
          final int nr_formy_platnosci_3,
          final double wartosc_formy_platnosci_3,
          final int typ_platnosci_4,
          final int nr_formy_platnosci_4,
          final double wartosc_formy_platnosci_4,
          final double reszta_Euro,
          final double reszta,
          final boolean isLast) throws ETangoDataProcessException {
    this.Liczba_pozycji = liczba_pozycji;
    this.Numer_paragonu = numer_paragonu;
    this.Numer_wydruku = numer_wydruku;
    this.Data_wystawienia = data_wystawienia;
    this.Czas_wystawienia = czas_wystawienia;
    this.Numer_kasjera = numer_kasjera;
    this.Numer_kasy = numer_kasy;
    this.Znak_wartosci_paragonu = znak_wartosci_paragonu;
    this.Wartosc = wartosc;
    this.Typ_platnosci_1 = typ_platnosci_1;
    this.Nr_formy_platnosci_1 = nr_formy_platnosci_1;
    this.Wartosc_formy_platnosci_1 = wartosc_formy_platnosci_1;
    this.Typ_platnosci_2 = typ_platnosci_2;
    this.Nr_formy_platnosci_2 = nr_formy_platnosci_2;
    this.Wartosc_formy_platnosci_2 = wartosc_formy_platnosci_2;
    this.Typ_platnosci_3 = typ_platnosci_3;
    this.Nr_formy_platnosci_3 = nr_formy_platnosci_3;
    this.Wartosc_formy_platnosci_3 = wartosc_formy_platnosci_3;
    this.Typ_platnosci_4 = typ_platnosci_4;
    this.Nr_formy_platnosci_4 = nr_formy_platnosci_4;
    this.Wartosc_formy_platnosci_4 = wartosc_formy_platnosci_4;
    this.Reszta_Euro = reszta_Euro;
    this.Reszta = reszta;
    this.isLastPacket = isLast;

    // The check runs last because getPacket reads every field. A slot value of 100 for a type or
    // form number, or an amount of 11 digits, widens its column. The record then no longer has the
    // expected length, and EXCEPTION_0E is thrown. Swapping two slots keeps the length and passes.
    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE port) {
    String packetStr;

    if (port == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // After the 1-column sign, each slot is written in order as type, form number and amount.
      // For example, slot 1 with type 2, form 5 and value 1500 gives " 2 5      1500". The two
      // change amounts come last.
      packetStr = String.format("%s%s%s%1d%3d%10.0f%10.0f%8s%4s%1s%2s%1s%10.0f%2d%2d%10.0f%2d%2d%10.0f%2d%2d%10.0f%2d%2d%10.0f%10.0f%10.0f",
              D, Typ_zadania, Podtyp_zadania, Typ_pozycji, Liczba_pozycji, Numer_paragonu, Numer_wydruku, Data_wystawienia, Czas_wystawienia,
              Numer_kasjera, Numer_kasy, Znak_wartosci_paragonu, Wartosc, Typ_platnosci_1, Nr_formy_platnosci_1, Wartosc_formy_platnosci_1,
              Typ_platnosci_2, Nr_formy_platnosci_2, Wartosc_formy_platnosci_2, Typ_platnosci_3, Nr_formy_platnosci_3,
              Wartosc_formy_platnosci_3, Typ_platnosci_4, Nr_formy_platnosci_4, Wartosc_formy_platnosci_4, Reszta_Euro, Reszta);
      return new TTangoPacket(TTangoTools.createPacket(packetStr, isLastPacket));
    } else if (port == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // The same order as the serial layout, but without "D" and without padding. Integers use %d,
      // amounts use %.0f, and each value ends with ';'. A slot of 2, 5, 1500 therefore appears as
      // "2;5;1500;".
      packetStr = String.format("%s%s;%d;%d;%.0f;%.0f;%s;%s;%s;%s;%s;%.0f;%d;%d;%.0f;%d;%d;%.0f;%d;%d;%.0f;%d;%d;%.0f;%.0f;%.0f;",
              Typ_zadania, Podtyp_zadania, Typ_pozycji, Liczba_pozycji, Numer_paragonu, Numer_wydruku, Data_wystawienia, Czas_wystawienia,
              Numer_kasjera, Numer_kasy, Znak_wartosci_paragonu, Wartosc, Typ_platnosci_1, Nr_formy_platnosci_1, Wartosc_formy_platnosci_1,
              Typ_platnosci_2, Nr_formy_platnosci_2, Wartosc_formy_platnosci_2, Typ_platnosci_3, Nr_formy_platnosci_3,
              Wartosc_formy_platnosci_3, Typ_platnosci_4, Nr_formy_platnosci_4, Wartosc_formy_platnosci_4, Reszta_Euro, Reszta);
      return new TTangoPacket(packetStr, isLastPacket);
    } else {
      // Taken for a null port or any port value besides the two handled above.
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket() {
    // The flag was set at construction and is the same one that getPacket passes into both packet
    // forms.
    return isLastPacket;
  }
}
