/*
 * Models a D4 packet whose payload is just DodatkoweAtrybuty. A new instance gets a generated
 * token and type D4, a received one reads its value from list index 2, and buildPacket writes the
 * header plus that one field.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataD4 extends AFROBData {

  private String DodatkoweAtrybuty = "";

  public TFROBDataD4() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D4);
  }

  public TFROBDataD4(List<String> listOfFields) {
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
    return "TFROBDataD4 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
  }

}
