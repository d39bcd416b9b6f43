/*
 * Models a C1 packet carrying eight string fields, from TypOperacji to Port. Outgoing packets
 * start from the no-arg constructor, which takes a fresh token from TFROBTools and fixes the type
 * to C1; they are filled through setters and serialized by buildPacket. Incoming packets go
 * through the list constructor, which maps list positions 2 to 9 onto the same fields. Every value
 * stays a String, and nothing here parses or range-checks values such as Timeout or Port.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataC1 extends AFROBData {

  /**
   * All fields start as empty strings, so a field left unset is still written by buildPacket, as
   * an empty value.
   */
  private String TypOperacji = "";

  private String IdentyfikatorPolaczenia = "";

  private String Timeout = "";

  private String SpodziewanaWielkoscOdbieranychDanych = "";

  private String MaksymalnaWielkoscBuforaOdbiorczego = "";

  private String DaneDoWyslania = "";

  private String Adres = "";

  private String Port = "";

  public TFROBDataC1() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.C1);
  }

  /**
   * List index n holds the field written by the (n-1)th addField call. For example, index 2 is
   * TypOperacji and index 9 is Port, the eighth field after the header.
   */
  public TFROBDataC1(List<String> listOfFields) {
    super(listOfFields);
    TypOperacji = getField(2);
    IdentyfikatorPolaczenia = getField(3);
    Timeout = getField(4);
    SpodziewanaWielkoscOdbieranychDanych = getField(5);
    MaksymalnaWielkoscBuforaOdbiorczego = getField(6);
    DaneDoWyslania = getField(7);
    Adres = getField(8);
    Port = getField(9);
  }

  @Override
  protected void buildPacket() {
    // The header comes first, then the eight addField calls follow in the exact order the list
    // constructor reads them. Reordering either side shifts every later field by one position.
    addHeader();
    addField(TypOperacji);
    addField(IdentyfikatorPolaczenia);
    addField(Timeout);
    addField(SpodziewanaWielkoscOdbieranychDanych);
    addField(MaksymalnaWielkoscBuforaOdbiorczego);
    addField(DaneDoWyslania);
    addField(Adres);
    addField(Port);
  }

  public String getTypOperacji() {
    return TypOperacji;
  }

  public void setTypOperacji(String value) {
    TypOperacji = value;
  }

  public String getIdentyfikatorPolaczenia() {
    return IdentyfikatorPolaczenia;
  }

  public void setIdentyfikatorPolaczenia(String value) {
    IdentyfikatorPolaczenia = value;
  }

  public String getTimeout() {
    return Timeout;
  }

  public void setTimeout(String value) {
    Timeout = value;
  }

  public String getSpodziewanaWielkoscOdbieranychDanych() {
    return SpodziewanaWielkoscOdbieranychDanych;
  }

  public void setSpodziewanaWielkoscOdbieranychDanych(String value) {
    SpodziewanaWielkoscOdbieranychDanych = value;
  }

  public String getMaksymalnaWielkoscBuforaOdbiorczego() {
    return MaksymalnaWielkoscBuforaOdbiorczego;
  }

  public void setMaksymalnaWielkoscBuforaOdbiorczego(String value) {
    MaksymalnaWielkoscBuforaOdbiorczego = value;
  }

  public String getDaneDoWyslania() {
    return DaneDoWyslania;
  }

  public void setDaneDoWyslania(String value) {
    DaneDoWyslania = value;
  }

  public String getAdres() {
    return Adres;
  }

  public void setAdres(String value) {
    Adres = value;
  }

  public String getPort() {
    return Port;
  }

  public void setPort(String value) {
    Port = value;
  }

  @Override
  public String toString() {
    return "TFROBDataC1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getTypOperacji()=" + getTypOperacji()
        + ", getIdentyfikatorPolaczenia()=" + getIdentyfikatorPolaczenia() + ", getTimeout()=" + getTimeout() + ", getSpodziewanaWielkoscOdbieranychDanych()=" + getSpodziewanaWielkoscOdbieranychDanych()
        + ", getMaksymalnaWielkoscBuforaOdbiorczego()=" + getMaksymalnaWielkoscBuforaOdbiorczego() + ", getDaneDoWyslania()=" + getDaneDoWyslania() + ", getAdres()=" + getAdres() + ", getPort()=" + getPort()
        + "]";
  }

}
