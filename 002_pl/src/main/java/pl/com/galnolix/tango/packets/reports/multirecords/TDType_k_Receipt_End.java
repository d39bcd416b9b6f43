/*
 * Holds one receipt-end record (task type "k", position type 4) and renders it in two layouts. The
 * constructor stores the values, then renders the serial-port layout once and throws if that
 * packet string is not 118 characters long. getPacket builds a fixed-width record for SERIAL_PORT
 * and a semicolon-separated one for FTP_MANAGER, and returns a default-constructed TTangoPacket
 * for any other port. Every field is final, so each later call formats the same values the
 * constructor checked.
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
 * Platnosc_gotowka [ 10 ] % 10.0f
 * Platnosc_czekiem [ 10 ] % 10.0f
 * Platnosc_karta_kredytowa [ 10 ] % 10.0f
 * Platnosc_talonem [ 10 ] % 10.0f
 * Kredyt [ 10 ] % 10.0f
 * Zwrot_gotowki [ 10 ] % 10.0f
 */
public class TDType_k_Receipt_End implements ITangoResult {

  private final String D = "D";
  private final String Typ_zadania = "k";
  /**
   * Fixed at 4 and printed with %1d as the single character that follows "Dk" in the serial
   * layout.
   */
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
  public final double Platnosc_gotowka;
  public final double Platnosc_czekiem;
  public final double Platnosc_karta_kredytowa;
  public final double Platnosc_talonem;
  public final double Kredyt;
  public final double Zwrot_gotowki;
  private final boolean isLastPacket;
  /**
   * Expected length of the serial packet string; the formatted record alone is 112 characters when
   * every value fits its field width, six fewer than this.
   */
  private final int packetLenght = 118;

  public TDType_k_Receipt_End(final int liczba_pozycji,
          final double numer_paragonu,
          final double numer_wydruku,
          final String data_wystawienia,
          final String czas_wystawienia,
          final String numer_kasjera,
          final String numer_kasy,
          final String znak_wartosci_paragonu,
          final double wartosc,
          final double platnosc_gotowka,
          final double platnosc_czekiem,
          final double platnosc_karta_kredytowa,
          final double platnosc_talonem,
          final double kredyt,
          final double zwrot_gotowki, final boolean isLast) throws ETangoDataProcessException {
    this.Liczba_pozycji = liczba_pozycji;
    this.Numer_paragonu = numer_paragonu;
    this.Numer_wydruku = numer_wydruku;
    this.Data_wystawienia = data_wystawienia;
    this.Czas_wystawienia = czas_wystawienia;
    this.Numer_kasjera = numer_kasjera;
    this.Numer_kasy = numer_kasy;
    this.Znak_wartosci_paragonu = znak_wartosci_paragonu;
    this.Wartosc = wartosc;
    this.Platnosc_gotowka = platnosc_gotowka;
    this.Platnosc_czekiem = platnosc_czekiem;
    this.Platnosc_karta_kredytowa = platnosc_karta_kredytowa;
    this.Platnosc_talonem = platnosc_talonem;
    this.Kredyt = kredyt;
    this.Zwrot_gotowki = zwrot_gotowki;
    this.isLastPacket = isLast;

    // The check must run after all fields are assigned, because getPacket reads them; any final
    // field still unassigned would read as 0 or null. The format widths are minimums, so a value
    // needing more columns widens the record: a Liczba_pozycji of 1000 takes 4 columns instead of
    // 3, and an amount of 12345678901 takes 11. Either change alters the length and raises
    // EXCEPTION_0E. Strings shorter than their field are left-padded with spaces and still pass.
    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE port) {
    String packetStr;

    if (port == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // Fields are joined with no separators and right-aligned in their columns. %10.0f drops the
      // fraction with half-up rounding, so a Wartosc of 1234.5 becomes six spaces followed by
      // "1235".
      packetStr = String.format("%s%s%1d%3d%10.0f%10.0f%8s%4s%1s%2s%1s%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f",
              D, Typ_zadania, Typ_pozycji, Liczba_pozycji, Numer_paragonu, Numer_wydruku, Data_wystawienia, Czas_wystawienia,
              Numer_kasjera, Numer_kasy, Znak_wartosci_paragonu, Wartosc, Platnosc_gotowka, Platnosc_czekiem,
              Platnosc_karta_kredytowa, Platnosc_talonem, Kredyt, Zwrot_gotowki);
      return new TTangoPacket(TTangoTools.createPacket(packetStr, isLastPacket));
    } else if (port == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // No leading "D", no padding, and a ';' after every value including the last; with
      // Liczba_pozycji 3 the string starts "k;4;3;". It goes to TTangoPacket directly, without
      // createPacket.
      packetStr = String.format("%s;%d;%d;%.0f;%.0f;%s;%s;%s;%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
              Typ_zadania, Typ_pozycji, Liczba_pozycji, Numer_paragonu, Numer_wydruku, Data_wystawienia, Czas_wystawienia,
              Numer_kasjera, Numer_kasy, Znak_wartosci_paragonu, Wartosc, Platnosc_gotowka, Platnosc_czekiem,
              Platnosc_karta_kredytowa, Platnosc_talonem, Kredyt, Zwrot_gotowki);
      return new TTangoPacket(packetStr, isLastPacket);
    } else {
      // Reached for any other port value, null included, since the comparisons above use ==.
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket() {
    // The same flag that both getPacket branches pass along with the packet text.
    return isLastPacket;
  }
}
