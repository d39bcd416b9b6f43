/*
 * Models a D0 packet with four string fields: Wynik, StatusWydruku,
 * IloscWolnychLiniiWBuforzeWydruku and DodatkoweAtrybuty. Besides the generated-token and list
 * constructors, it can also be created with a token supplied by the caller. buildPacket writes the
 * header followed by the four fields, in the order the list constructor reads from indices 2 to 5.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataD0 extends AFROBData {

  private String Wynik = "";

  private String StatusWydruku = "";

  private String IloscWolnychLiniiWBuforzeWydruku = "";

  private String DodatkoweAtrybuty = "";

  public TFROBDataD0() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D0);
  }

  /**
   * Takes the token from the caller instead of generating one, so this packet can carry the same
   * token as another packet; the type is still fixed to D0.
   */
  public TFROBDataD0(String parameterToken) {
    super(parameterToken, TFROBPacket.PACKET_TYPE.D0);
  }

  public TFROBDataD0(List<String> listOfFields) {
    super(listOfFields);
    Wynik = getField(2);
    StatusWydruku = getField(3);
    IloscWolnychLiniiWBuforzeWydruku = getField(4);
    DodatkoweAtrybuty = getField(5);
  }

  @Override
  protected void buildPacket() {
    addHeader();
    addField(Wynik);
    addField(StatusWydruku);
    addField(IloscWolnychLiniiWBuforzeWydruku);
    addField(DodatkoweAtrybuty);
  }

  public String getWynik() {
    return Wynik;
  }

  public void setWynik(String value) {
    Wynik = value;
  }

  public String getStatusWydruku() {
    return StatusWydruku;
  }

  public void setStatusWydruku(String value) {
    StatusWydruku = value;
  }

  public String getIloscWolnychLiniiWBuforzeWydruku() {
    return IloscWolnychLiniiWBuforzeWydruku;
  }

  public void setIloscWolnychLiniiWBuforzeWydruku(String value) {
    IloscWolnychLiniiWBuforzeWydruku = value;
  }

  public String getDodatkoweAtrybuty() {
    return DodatkoweAtrybuty;
  }

  public void setDodatkoweAtrybuty(String value) {
    DodatkoweAtrybuty = value;
  }

  @Override
  public String toString() {
    // Unlike the other packet classes, this one prints the token and type after the payload fields
    // rather than before them.
    return "TFROBDataD0 [getWynik()=" + getWynik() + ", getStatusWydruku()=" + getStatusWydruku() + ", getIloscWolnychLiniiWBuforzeWydruku()=" + getIloscWolnychLiniiWBuforzeWydruku() + ", getDodatkoweAtrybuty()="
        + getDodatkoweAtrybuty() + ", getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + "]";
  }

}
