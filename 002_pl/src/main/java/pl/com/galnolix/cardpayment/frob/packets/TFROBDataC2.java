/*
 * Models a C2 packet with three string fields: IdentyfikatorPolaczenia, RezultatKodBledu and
 * DaneOdebrane. The no-arg constructor creates an outgoing packet with a generated token and type
 * C2. The list constructor rebuilds a packet from received fields at positions 2 to 4, and
 * buildPacket writes them back out after the header in that same order.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataC2 extends AFROBData {

  private String IdentyfikatorPolaczenia = "";

  private String RezultatKodBledu = "";

  private String DaneOdebrane = "";

  public TFROBDataC2() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.C2);
  }

  /**
   * Only positions 2 to 4 are read here; anything earlier in the list is handled by the superclass
   * constructor.
   */
  public TFROBDataC2(List<String> listOfFields) {
    super(listOfFields);
    IdentyfikatorPolaczenia = getField(2);
    RezultatKodBledu = getField(3);
    DaneOdebrane = getField(4);
  }

  @Override
  protected void buildPacket() {
    addHeader();
    addField(IdentyfikatorPolaczenia);
    addField(RezultatKodBledu);
    addField(DaneOdebrane);
  }

  public String getIdentyfikatorPolaczenia() {
    return IdentyfikatorPolaczenia;
  }

  public void setIdentyfikatorPolaczenia(String value) {
    IdentyfikatorPolaczenia = value;
  }

  public String getRezultatKodBledu() {
    return RezultatKodBledu;
  }

  public void setRezultatKodBledu(String value) {
    RezultatKodBledu = value;
  }

  public String getDaneOdebrane() {
    return DaneOdebrane;
  }

  public void setDaneOdebrane(String value) {
    DaneOdebrane = value;
  }

  @Override
  public String toString() {
    return "TFROBDataC2 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getIdentyfikatorPolaczenia()=" + getIdentyfikatorPolaczenia() + ", getRezultatKodBledu()="
        + getRezultatKodBledu() + ", getDaneOdebrane()=" + getDaneOdebrane() + "]";
  }

}
