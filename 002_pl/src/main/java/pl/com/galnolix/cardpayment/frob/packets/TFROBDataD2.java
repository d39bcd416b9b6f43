/*
 * Models a D2 packet carrying a single DodatkoweAtrybuty string. The no-arg constructor assigns a
 * generated token and type D2, the list constructor takes the value from index 2 of a received
 * list, and buildPacket emits the header and then that one field.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataD2 extends AFROBData {

  private String DodatkoweAtrybuty = "";

  public TFROBDataD2() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D2);
  }

  public TFROBDataD2(List<String> listOfFields) {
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
    return "TFROBDataD2 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
  }

}
