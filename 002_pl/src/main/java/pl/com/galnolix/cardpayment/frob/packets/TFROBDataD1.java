/*
 * Models a D1 packet whose only payload is the DodatkoweAtrybuty string. It is created either with
 * a generated token and type D1, or rebuilt from a received field list by reading index 2, and
 * buildPacket writes the header followed by that single field.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataD1 extends AFROBData {

  private String DodatkoweAtrybuty = "";

  public TFROBDataD1() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D1);
  }

  public TFROBDataD1(List<String> listOfFields) {
    super(listOfFields);
    DodatkoweAtrybuty = getField(2);
  }

  @Override
  protected void buildPacket() {
    addHeader();
    addField(DodatkoweAtrybuty);
  }

  public String getDodatkoweAtrybuty() {
    return DodatkoweAtrybuty;
  }

  public void setDodatkoweAtrybuty(String value) {
    DodatkoweAtrybuty = value;
  }

  @Override
  public String toString() {
    return "TFROBDataD1 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
  }

}
