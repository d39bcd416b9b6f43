/*
 * Holds the extended receipt-end record, subtype "#00", which adds transfer, Euro and Euro-change
 * amounts to the fields of the plain receipt-end record. The constructor copies the nineteen
 * values and the last-packet flag, then renders the serial-port layout and rejects the object
 * unless that packet string is 151 characters long. getPacket returns a fixed-width record for
 * SERIAL_PORT, a semicolon-separated record for FTP_MANAGER, and a default-constructed
 * TTangoPacket for any other port. isLastPacket reports the flag given to the constructor.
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
 * Platnosc_przelewu [ 10 ] % 10.0f
 * Platnosc_Euro [ 10 ] % 10.0f
 * Reszta_Euro [ 10 ] % 10.0f
 * Zwrot_gotowki [ 10 ] % 10.0f
 */
public class TDType_k_Receipt_EndEx00 implements ITangoResult {

  private final String D = "D";
  private final String Typ_zadania = "k";
  /**
   * Three characters written directly after "Dk" in the serial layout and directly after "k" in
   * the FTP layout, so the FTP string starts "k#00;4;".
   */
  private final String Podtyp_zadania = "#00";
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
  public final double Platnosc_przelewu;
  public final double Platnosc_Euro;
  public final double Reszta_Euro;
  public final double Zwrot_gotowki;
  private final boolean isLastPacket;
  /**
   * Target length of the serial packet string. With every value inside its width the formatted
   * record is 145 characters: 9 for "Dk#00", the position type and the item count, then 36 for the
   * numbers, date, time, cashier, till and sign fields, then ten 10-column amounts.
   */
  private final int packetLenght = 151;

  public TDType_k_Receipt_EndEx00(final int liczba_pozycji,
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
          final double platnosc_przelewu,
          final double platnosc_Euro,
          final double reszta_Euro,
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
    this.Platnosc_przelewu = platnosc_przelewu;
    this.Platnosc_Euro = platnosc_Euro;
    this.Reszta_Euro = reszta_Euro;
    this.Zwrot_gotowki = zwrot_gotowki;
    this.isLastPacket = isLast;

    // getPacket reads the fields, so this check runs only once they are all set. An amount of 11
    // or more digits, a string longer than its field, or a Liczba_pozycji outside -99..999 makes
    // the record longer than 145, so the length check fails and EXCEPTION_0E is thrown.
    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != this.packetLenght) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE port) {
    String packetStr;

    if (port == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // The ten amounts follow the sign column in a fixed order: Wartosc, the five payment kinds,
      // Platnosc_przelewu, Platnosc_Euro, Reszta_Euro, and finally Zwrot_gotowki. Reordering the
      // arguments would shift columns without changing the length, so the check above would not
      // notice.
      packetStr = String.format("%s%s%s%1d%3d%10.0f%10.0f%8s%4s%1s%2s%1s%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f%10.0f",
              D, Typ_zadania, Podtyp_zadania, Typ_pozycji, Liczba_pozycji, Numer_paragonu, Numer_wydruku, Data_wystawienia, Czas_wystawienia,
              Numer_kasjera, Numer_kasy, Znak_wartosci_paragonu, Wartosc, Platnosc_gotowka, Platnosc_czekiem,
              Platnosc_karta_kredytowa, Platnosc_talonem, Kredyt, Platnosc_przelewu, Platnosc_Euro, Reszta_Euro, Zwrot_gotowki);
      return new TTangoPacket(TTangoTools.createPacket(packetStr, isLastPacket));
    } else if (port == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // Subtype is glued to the task letter with no separator, values are unpadded, amounts are
      // rounded to whole numbers by %.0f, and the string ends with ';'.
      packetStr = String.format("%s%s;%d;%d;%.0f;%.0f;%s;%s;%s;%s;%s;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;%.0f;",
              Typ_zadania, Podtyp_zadania, Typ_pozycji, Liczba_pozycji, Numer_paragonu, Numer_wydruku, Data_wystawienia, Czas_wystawienia,
              Numer_kasjera, Numer_kasy, Znak_wartosci_paragonu, Wartosc, Platnosc_gotowka, Platnosc_czekiem,
              Platnosc_karta_kredytowa, Platnosc_talonem, Kredyt, Platnosc_przelewu, Platnosc_Euro, Reszta_Euro, Zwrot_gotowki);
      return new TTangoPacket(packetStr, isLastPacket);
    } else {
      // Any other port, or null, falls through to this default-constructed packet.
      return new TTangoPacket();
    }
  }

  @Override
  public boolean isLastPacket() {
    // Returns the constructor flag, which also goes into createPacket and the FTP packet.
    return isLastPacket;
  }
}
