/*
 * Models a D3 packet with two string fields, PolecenieAnulowaniaWydruku and DodatkoweAtrybuty. The
 * no-arg constructor starts an outgoing packet with a generated token and type D3, the list
 * constructor reads indices 2 and 3 of a received packet, and buildPacket writes the header and
 * then the two fields in that order.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataD3 extends AFROBData {

  private String PolecenieAnulowaniaWydruku = "";

  private String DodatkoweAtrybuty = "";

  public TFROBDataD3() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D3);
  }

  public TFROBDataD3(List<String> listOfFields) {
    super(listOfFields);
    PolecenieAnulowaniaWydruku = getField(2);
    DodatkoweAtrybuty = getField(3);
  }

  @Override
  protected void buildPacket() {
    // The field order here must match the indices read by the list constructor,
    // PolecenieAnulowaniaWydruku first and then DodatkoweAtrybuty.
    addHeader();
    addField(PolecenieAnulowaniaWydruku);
    addField(DodatkoweAtrybuty);
  }

  public String getPolecenieAnulowaniaWydruku() {
    return PolecenieAnulowaniaWydruku;
  }

  public void setPolecenieAnulowaniaWydruku(String value) {
    PolecenieAnulowaniaWydruku = value;
  }

  public String getDodatkoweAtrybuty() {
    return DodatkoweAtrybuty;
  }

  public void setDodatkoweAtrybuty(String value) {
    DodatkoweAtrybuty = value;
  }

  @Override
  public String toString() {
    return "TFROBDataD3 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getPolecenieAnulowaniaWydruku()=" + getPolecenieAnulowaniaWydruku() + ", getDodatkoweAtrybuty()="
        + getDodatkoweAtrybuty() + "]";
  }

}
