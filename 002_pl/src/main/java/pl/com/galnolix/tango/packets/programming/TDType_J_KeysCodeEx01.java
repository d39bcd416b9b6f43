/*
 * Describes a key assignment extended with options, a default price and a default quantity,
 * carried as a type J subtype #01 record. Fields either arrive from the caller and are validated
 * by formatting the serial packet and comparing its length with packetLenght, or are parsed from a
 * TTangoPacket by fixed offsets or semicolon positions depending on its medium. getPacket turns
 * the same fields back into either form. Both doubles are written with no decimal places, so only
 * whole values survive a round trip.
 */
package pl.com.galnolix.tango.packets.programming;

import pl.com.galnolix.tango.TTangoTools;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.packets.ITangoResult;

/**
 * Kody klawiszy, ceny i ilości (format typu J, podtyp #01)
 */
public class TDType_J_KeysCodeEx01 implements ITangoResult {
  private final String D            = "D";
  private final String Typ_zadania = "J";
  private final String Podtyp_zadania  = "#01";

  public final int Numer_kodu_klawisza;     // 3 znaki
  public final int Rodzaj_klawisza;         // 2 znaki
  public final String Kod_towaru_Kod_Funkcji;  // 18 znaków
  public final int Opcje_klawisza_kodu;     // 2 znaki
  /**
   * Written with %10.0f, so at most ten characters and no fractional part.
   */
  public final double Cena_domyslna;        // 10 znaków
  public final double Ilosc_domyslna;      // 10 znaków

  private final boolean isLastPacket;
  private final int packetLenght = 56;

  /**
   * A price or quantity of 10000000000 or more needs an eleventh character, so the packet grows
   * past packetLenght and EXCEPTION_0E is thrown.
   */
  public TDType_J_KeysCodeEx01(int numer_kodu_klawisza, int rodzaj_klawisza, String kod_towaru_Kod_Funkcji,
                               int opcje_klawisza_kodu, double cena_domyslna, double ilosc_domyslna, boolean isLastPacket)
      throws ETangoDataProcessException {
    Numer_kodu_klawisza     = numer_kodu_klawisza;
    Rodzaj_klawisza         = rodzaj_klawisza;
    Kod_towaru_Kod_Funkcji  = kod_towaru_Kod_Funkcji;
    Opcje_klawisza_kodu     = opcje_klawisza_kodu;
    Cena_domyslna           = cena_domyslna;
    Ilosc_domyslna           = ilosc_domyslna;
    this.isLastPacket       = isLastPacket;

    if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
  }

  public TDType_J_KeysCodeEx01(TTangoPacket packet)
      throws ETangoDataProcessException {
    String rawData = packet.getPacketAsString();

    try {
      if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
        // The first three fields use the same offsets as the #00 record.
        Numer_kodu_klawisza     = Integer.parseInt(rawData.substring(6, 9).trim());
        Rodzaj_klawisza         = Integer.parseInt(rawData.substring(9, 11).trim());
        Kod_towaru_Kod_Funkcji  = rawData.substring(11, 29).trim();
        Opcje_klawisza_kodu     = Integer.parseInt(rawData.substring(29, 31).trim());
        // TTangoTools.parseDouble receives 0.0 as its second argument. Offsets 31-41 and 41-51
        // match the two %10.0f columns.
        Cena_domyslna           = TTangoTools.parseDouble(rawData.substring(31, 41).trim(), 0.0);
        Ilosc_domyslna          = TTangoTools.parseDouble(rawData.substring(41, 51).trim(), 0.0);
        isLastPacket            = packet.isLastPacket();

        // Checks the packet rebuilt from the parsed fields, which %10.0f rounds again, not
        // rawData.
        if (getPacket(ITangoEngine.TANGO_TYPE.SERIAL_PORT).getPacketAsString().length() != packetLenght)
          throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_13);
      } else if (packet.getMediumType() == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
        // elements[0] is the "J#01" tag, and price and quantity sit at indices 5 and 6. An empty
        // quantity in last place is dropped by split, so elements[6] is missing and EXCEPTION_0E
        // follows.
        String[] elements = rawData.split(";");

        Numer_kodu_klawisza     = Integer.parseInt(elements[1].trim());
        Rodzaj_klawisza         = Integer.parseInt(elements[2].trim());
        Kod_towaru_Kod_Funkcji  = elements[3].trim();
        Opcje_klawisza_kodu     = Integer.parseInt(elements[4].trim());
        Cena_domyslna           = TTangoTools.parseDouble(elements[5].trim(), 0.0);
        Ilosc_domyslna          = TTangoTools.parseDouble(elements[6].trim(), 0.0);
        isLastPacket            = packet.isLastPacket();
      } else
        throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    } catch (Exception e) {
      throw new ETangoDataProcessException(ETangoDataProcessException.EXCEPTION_TYPE.EXCEPTION_0E);
    }
  }

  @Override
  public TTangoPacket getPacket(ITangoEngine.TANGO_TYPE mediumType) {
    if (mediumType == ITangoEngine.TANGO_TYPE.SERIAL_PORT) {
      // %10.0f rounds half up, so a price of 12.5 is sent as "        13" and 12.4 as "
      // 12".
      String result = String.format("%s%s%s%3d%2d%18s%2d%10.0f%10.0f",
                                    D,
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Numer_kodu_klawisza,
                                    Rodzaj_klawisza,
                                    Kod_towaru_Kod_Funkcji,
                                    Opcje_klawisza_kodu,
                                    Cena_domyslna,
                                    Ilosc_domyslna);
      return new TTangoPacket(TTangoTools.createPacket(result, isLastPacket()));
    } else if (mediumType == ITangoEngine.TANGO_TYPE.FTP_MANAGER) {
      // The FTP form also uses %.0f, so a quantity of 2.5 travels as "3".
      String result = String.format("%s%s;%d;%d;%s;%d;%.0f;%.0f;",
                                    Typ_zadania,
                                    Podtyp_zadania,
                                    Numer_kodu_klawisza,
                                    Rodzaj_klawisza,
                                    Kod_towaru_Kod_Funkcji,
                                    Opcje_klawisza_kodu,
                                    Cena_domyslna,
                                    Ilosc_domyslna);
      return new TTangoPacket(result, isLastPacket());
    } else
      return new TTangoPacket();
  }

  @Override
  public boolean isLastPacket() {
    return isLastPacket;
  }

}
