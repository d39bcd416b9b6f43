/*
 * Models a B4 packet with two string payload fields, Wynik and DodatkoweAtrybuty, on top of
 * AFROBData. The no-arg constructor creates an outgoing packet with a generated token and type B4,
 * and buildPacket serializes it. A received packet is rebuilt from its field list, where the
 * payload starts at index 2.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataB4 extends AFROBData {

  private String Wynik = "";

  private String DodatkoweAtrybuty = "";

  public TFROBDataB4() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.B4);
  }

  /**
   * Reads positions 2 and 3 in the same order that buildPacket writes these fields after the
   * header, so the two must change together.
   */
  public TFROBDataB4(List<String> listOfFields) {
    super(listOfFields);
    Wynik = getField(2);
    DodatkoweAtrybuty = getField(3);
  }

  @Override
  protected void buildPacket() {
    addHeader();
    addField(Wynik);
    addField(DodatkoweAtrybuty);
  }

  public String getWynik() {
    return Wynik;
  }

  public void setWynik(String value) {
    Wynik = value;
  }

  public String getDodatkoweAtrybuty() {
    return DodatkoweAtrybuty;
  }

  public void setDodatkoweAtrybuty(String value) {
    DodatkoweAtrybuty = value;
  }

  @Override
  public String toString() {
    return "TFROBDataB4 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getWynik()=" + getWynik()
        + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
  }

}
