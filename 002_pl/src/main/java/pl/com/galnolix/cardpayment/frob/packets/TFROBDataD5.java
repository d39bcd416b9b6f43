/*
 * Models a D5 packet holding twenty-five string fields, from CPL through DodatkoweAtrybuty. The
 * no-arg constructor prepares an outgoing packet with a generated token and type D5, and the list
 * constructor maps received positions 2 to 26 onto the fields one for one. buildPacket writes the
 * header and then every field in that same order, so the list constructor, buildPacket and
 * toString all walk the fields in one shared sequence. No field is parsed or validated; each value
 * is kept as the text it arrived as.
 */
package pl.com.galnolix.cardpayment.frob.packets;

import java.util.List;

import pl.com.galnolix.cardpayment.frob.TFROBPacket;
import pl.com.galnolix.cardpayment.frob.TFROBTools;

public class TFROBDataD5 extends AFROBData {

  /**
   * Every field defaults to an empty string, so a freshly created D5 writes twenty-five empty
   * values after its header until setters fill them.
   */
  private String CPL = "";

  private String CPL2x = "";

  private String CPL4x = "";

  private String CPLN = "";

  private String H2 = "";

  private String H4 = "";

  private String Negatyw = "";

  private String DlugoscKoduKreskowego = "";

  private String DlugoscKoduQR = "";

  private String IloscGrafik = "";

  private String SzerokoscGrafiki = "";

  private String WysokoscGrafiki = "";

  private String WspolczynnikProporcji = "";

  private String WielkoscBuforaWydruku = "";

  private String DLC = "";

  private String DCPL = "";

  private String OpisyKlawiszy = "";

  private String TopologiaEFT = "";

  private String CzytnikNFC = "";

  private String CzytnikCCR = "";

  private String CzytnikMCR = "";

  private String CzytnikKodowKreskowych = "";

  private String TID = "";

  private String MID = "";

  private String DodatkoweAtrybuty = "";

  public TFROBDataD5() {
    super(TFROBTools.generateToken(), TFROBPacket.PACKET_TYPE.D5);
  }

  /**
   * Each list index is the field position plus one: the first field, CPL, is at index 2, and the
   * twenty-fifth, DodatkoweAtrybuty, is at index 26. If a list is missing later positions,
   * getField is asked for an index past its end, and the inherited getField decides what happens
   * then.
   */
  public TFROBDataD5(List<String> listOfFields) {
    super(listOfFields);
    CPL = getField(2);
    CPL2x = getField(3);
    CPL4x = getField(4);
    CPLN = getField(5);
    H2 = getField(6);
    H4 = getField(7);
    Negatyw = getField(8);
    DlugoscKoduKreskowego = getField(9);
    DlugoscKoduQR = getField(10);
    // IloscGrafik, SzerokoscGrafiki and WysokoscGrafiki come at indices 11, 12 and 13, in the same
    // order on both the read and the write paths.
    IloscGrafik = getField(11);
    SzerokoscGrafiki = getField(12);
    WysokoscGrafiki = getField(13);
    WspolczynnikProporcji = getField(14);
    WielkoscBuforaWydruku = getField(15);
    // DLC and DCPL sit at indices 16 and 17, right after WielkoscBuforaWydruku at 15. Keep this
    // run aligned with buildPacket when adding or removing fields.
    DLC = getField(16);
    DCPL = getField(17);
    OpisyKlawiszy = getField(18);
    TopologiaEFT = getField(19);
    CzytnikNFC = getField(20);
    CzytnikCCR = getField(21);
    CzytnikMCR = getField(22);
    CzytnikKodowKreskowych = getField(23);
    TID = getField(24);
    MID = getField(25);
    DodatkoweAtrybuty = getField(26);
  }

  @Override
  protected void buildPacket() {
    // The addField sequence mirrors the getField indices in the list constructor. Inserting a
    // field on only one side shifts every field after it by one position; for example, TID would
    // then be read back as MID.
    addHeader();
    addField(CPL);
    addField(CPL2x);
    addField(CPL4x);
    addField(CPLN);
    addField(H2);
    addField(H4);
    addField(Negatyw);
    addField(DlugoscKoduKreskowego);
    addField(DlugoscKoduQR);
    addField(IloscGrafik);
    addField(SzerokoscGrafiki);
    addField(WysokoscGrafiki);
    addField(WspolczynnikProporcji);
    addField(WielkoscBuforaWydruku);
    addField(DLC);
    addField(DCPL);
    addField(OpisyKlawiszy);
    addField(TopologiaEFT);
    addField(CzytnikNFC);
    addField(CzytnikCCR);
    addField(CzytnikMCR);
    addField(CzytnikKodowKreskowych);
    // TID and MID are written as the twenty-third and twenty-fourth fields, and are read back from
    // indices 24 and 25.
    addField(TID);
    addField(MID);
    addField(DodatkoweAtrybuty);
  }

  /**
   * These accessors store and return the raw strings with no conversion or checks. A value passed
   * to a setter is handed unchanged to addField by the next buildPacket.
   */
  public String getCPL() {
    return CPL;
  }

  public void setCPL(String value) {
    CPL = value;
  }

  public String getCPL2x() {
    return CPL2x;
  }

  public void setCPL2x(String value) {
    CPL2x = value;
  }

  public String getCPL4x() {
    return CPL4x;
  }

  public void setCPL4x(String value) {
    CPL4x = value;
  }

  public String getCPLN() {
    return CPLN;
  }

  public void setCPLN(String value) {
    CPLN = value;
  }

  public String getH2() {
    return H2;
  }

  public void setH2(String value) {
    H2 = value;
  }

  public String getH4() {
    return H4;
  }

  public void setH4(String value) {
    H4 = value;
  }

  public String getNegatyw() {
    return Negatyw;
  }

  public void setNegatyw(String value) {
    Negatyw = value;
  }

  public String getDlugoscKoduKreskowego() {
    return DlugoscKoduKreskowego;
  }

  public void setDlugoscKoduKreskowego(String value) {
    DlugoscKoduKreskowego = value;
  }

  public String getDlugoscKoduQR() {
    return DlugoscKoduQR;
  }

  public void setDlugoscKoduQR(String value) {
    DlugoscKoduQR = value;
  }

  public String getIloscGrafik() {
    return IloscGrafik;
  }

  public void setIloscGrafik(String value) {
    IloscGrafik = value;
  }

  public String getSzerokoscGrafiki() {
    return SzerokoscGrafiki;
  }

  public void setSzerokoscGrafiki(String value) {
    SzerokoscGrafiki = value;
  }

  public String getWysokoscGrafiki() {
    return WysokoscGrafiki;
  }

  public void setWysokoscGrafiki(String value) {
    WysokoscGrafiki = value;
  }

  public String getWspolczynnikProporcji() {
    return WspolczynnikProporcji;
  }

  public void setWspolczynnikProporcji(String value) {
    WspolczynnikProporcji = value;
  }

  public String getWielkoscBuforaWydruku() {
    return WielkoscBuforaWydruku;
  }

  public void setWielkoscBuforaWydruku(String value) {
    WielkoscBuforaWydruku = value;
  }

  public String getDLC() {
    return DLC;
  }

  public void setDLC(String value) {
    DLC = value;
  }

  public String getDCPL() {
    return DCPL;
  }

  public void setDCPL(String value) {
    DCPL = value;
  }

  public String getOpisyKlawiszy() {
    return OpisyKlawiszy;
  }

  public void setOpisyKlawiszy(String value) {
    OpisyKlawiszy = value;
  }

  public String getTopologiaEFT() {
    return TopologiaEFT;
  }

  public void setTopologiaEFT(String value) {
    TopologiaEFT = value;
  }

  public String getCzytnikNFC() {
    return CzytnikNFC;
  }

  public void setCzytnikNFC(String value) {
    CzytnikNFC = value;
  }

  public String getCzytnikCCR() {
    return CzytnikCCR;
  }

  public void setCzytnikCCR(String value) {
    CzytnikCCR = value;
  }

  public String getCzytnikMCR() {
    return CzytnikMCR;
  }

  public void setCzytnikMCR(String value) {
    CzytnikMCR = value;
  }

  public String getCzytnikKodowKreskowych() {
    return CzytnikKodowKreskowych;
  }

  public void setCzytnikKodowKreskowych(String value) {
    CzytnikKodowKreskowych = value;
  }

  public String getTID() {
    return TID;
  }

  public void setTID(String value) {
    TID = value;
  }

  public String getMID() {
    return MID;
  }

  public void setMID(String value) {
    MID = value;
  }

  /**
   * DodatkoweAtrybuty is read and written after all other payload fields, as it is in every packet
   * class here that has one.
   */
  public String getDodatkoweAtrybuty() {
    return DodatkoweAtrybuty;
  }

  public void setDodatkoweAtrybuty(String value) {
    DodatkoweAtrybuty = value;
  }

  @Override
  public String toString() {
    // Lists the token and type first, then all twenty-five fields in buildPacket order, so a
    // logged D5 lines up field by field with its list form.
    return "TFROBDataD5 [getTokenPakietu()=" + getTokenPakietu() + ", getTypPakietu()=" + getTypPakietu() + ", getCPL()=" + getCPL() + ", getCPL2x()=" + getCPL2x() + ", getCPL4x()=" + getCPL4x() + ", getCPLN()="
        + getCPLN() + ", getH2()=" + getH2() + ", getH4()=" + getH4() + ", getNegatyw()=" + getNegatyw() + ", getDlugoscKoduKreskowego()=" + getDlugoscKoduKreskowego() + ", getDlugoscKoduQR()=" + getDlugoscKoduQR()
        + ", getIloscGrafik()=" + getIloscGrafik() + ", getSzerokoscGrafiki()=" + getSzerokoscGrafiki() + ", getWysokoscGrafiki()=" + getWysokoscGrafiki() + ", getWspolczynnikProporcji()=" + getWspolczynnikProporcji()
        + ", getWielkoscBuforaWydruku()=" + getWielkoscBuforaWydruku() + ", getDLC()=" + getDLC() + ", getDCPL()=" + getDCPL() + ", getOpisyKlawiszy()=" + getOpisyKlawiszy() + ", getTopologiaEFT()=" + getTopologiaEFT()
        + ", getCzytnikNFC()=" + getCzytnikNFC() + ", getCzytnikCCR()=" + getCzytnikCCR() + ", getCzytnikMCR()=" + getCzytnikMCR() + ", getCzytnikKodowKreskowych()=" + getCzytnikKodowKreskowych() + ", getTID()="
        + getTID() + ", getMID()=" + getMID() + ", getDodatkoweAtrybuty()=" + getDodatkoweAtrybuty() + "]";
  }

}
