/*
 * Holds one customer bank account and moves it into and out of a UdrStruct record. The UdrStruct
 * constructor copies each field that is present and non-null into the object. The two string
 * constructors fill fixed defaults instead. asUdr builds a new struct from the current field
 * values. The getters and setters between them read and change those values, and the yes/no flags
 * can be read both as an int and as the text "TAK" or "NIE".
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

public class TCustomerBankAccount {

  private String nrKonta;
  private String bank;
  private int bankId;
  private String bankExternalId;
  private String opis;
  /**
   * Flag fields where 1 means yes; the text getters treat every other value as no.
   */
  private int wykazVat;
  private int domyslne;
  private String waluta;
  private int walutaId;
  private String walutaExternalId;
  private int isActive;
  private int kbkId;

  /**
   * Each key is read only when the struct has it and its value is non-null. A missing Bank or Opis
   * becomes an empty string. Other missing fields keep the Java defaults, which are null for
   * strings and 0 for ints.
   */
  public TCustomerBankAccount(UdrStruct struct){
    // If any read throws UdrException, fields already read stay set and later ones keep their
    // defaults, and construction still completes.
    try{
      String key = "Numer";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.nrKonta = struct.getFieldStringValue(key);
      }
      key = "Bank";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.bank = struct.getFieldStringValue(key);
      } else {
        this.bank = "";
      }
      key = "Opis";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null) {
        this.opis = struct.getFieldStringValue(key);
      } else {
        this.opis = "";
      }
      key = "WykazVat";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.wykazVat = struct.getFieldIntegerValue(key);
      }
      key = "Domyslne";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.domyslne = struct.getFieldIntegerValue(key);
      }
      key = "Waluta";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.waluta = struct.getFieldStringValue(key);
      }
      key = "isActive";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.isActive = struct.getFieldIntegerValue(key);
      }
      key = "KBKId";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        // The id fields KBKId, BankId and CurrencyId are converted from the raw object by
        // UdrFactory.getKeyIdAsInt rather than read with getFieldIntegerValue.
        this.kbkId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue(key));
      }
      key = "BankId";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.bankId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue(key));
      }
      key = "BankExternalId";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.bankExternalId = struct.getFieldStringValue(key);
      }
      key = "CurrencyId";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.walutaId = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue(key));
      }
      key = "CurrencyExternalId";
      if (struct.hasField(key) && struct.getFieldObjectValue(key) != null){
        this.walutaExternalId = struct.getFieldStringValue(key);
      }
    }
    catch(UdrException e){
      e.printStackTrace();
    }
  }

  /**
   * Defaults for an account known only by number: listed in the VAT register (1), not the default
   * account (0), PLN, active. bankId, walutaId and kbkId stay 0, and the external ids stay null.
   */
  public TCustomerBankAccount(String nrKonta){
    this.nrKonta = nrKonta;
    this.bank = "";
    this.opis = "";
    this.wykazVat = 1;
    this.domyslne = 0;
    this.waluta = "PLN";
    this.isActive = 1;
  }

  /**
   * The flags are the reverse of the one-argument constructor: wykazVat is 0 and domyslne is 1.
   */
  public TCustomerBankAccount(String nrKonta, String bank){
    this.nrKonta = nrKonta;
    this.bank = bank;
    this.opis = "";
    this.wykazVat = 0;
    this.domyslne = 1;
    this.waluta = "PLN";
    this.isActive = 1;
  }

  public String getNrKonta() {
    return nrKonta;
  }
  
  public String getNazwaBanku() {
    return bank;
  }
  
  public String getOpis() {
    return opis;
  }
  
  /**
   * For example, wykazVat 1 gives "TAK", while 0 or 2 gives "NIE".
   */
  public String getWykazVat() {
    if (this.wykazVat == 1){
      return "TAK";
    }
    return "NIE";
  }

  public String getDomyslne() {
    if (this.domyslne == 1)
      return "TAK";
    return "NIE";
  }
  
  public int getDomyslneInt() {
    return this.domyslne;
  }
  
  public int getWykazVatInt() {
    return this.wykazVat;
  }
  
  public String getWaluta() {
    return waluta;
  }
  
  public int getBankId(){
    return this.bankId;
  }
  
  public int getWalutaId(){
    return this.walutaId;
  }
  
  public void setNrKonta(String nrKonta) {
    this.nrKonta = nrKonta;
  }
  
  public void setNazwaBanku(String bank) {
    this.bank = bank;
  }
  
  public void setOpis(String opis) {
    this.opis = opis;
  }
  
  public void setWykazVat(int wykazVat) {
    this.wykazVat = wykazVat;
  }

  public void setDomyslne(int domyslne) {
    this.domyslne = domyslne;
  }
  
  public void setWaluta(String waluta) {
    this.waluta = waluta;
  }
  
  public void setBankId(int bankId){
    this.bankId = bankId;
  }
  
  public void setWalutaId(int walutaId){
    this.walutaId = walutaId;
  }

  public void setIsActive(int isActive){
    this.isActive = isActive;
  }

  public int getIsActive(){
    return this.isActive;
  }

  /**
   * Builds a new struct on each call and writes all twelve fields, so external ids that were never
   * set go out as null strings.
   */
  public UdrStruct asUdr(){
    TBasicUdrStruct struct = new TBasicUdrStruct();
    struct.addStringValue("Numer", this.nrKonta);
    struct.addStringValue("Bank", this.bank);
    struct.addStringValue("Opis", this.opis);
    struct.addIntegerValue("WykazVat", this.wykazVat);
    struct.addIntegerValue("Domyslne", this.domyslne);
    struct.addStringValue("Waluta", this.waluta);
    struct.addIntegerValue("BankId", this.bankId);
    struct.addIntegerValue("WalutaId", this.walutaId);
    struct.addStringValue("BankExternalId", this.bankExternalId);
    struct.addStringValue("WalutaExternalId", this.walutaExternalId);
    struct.addIntegerValue("IsActive", this.isActive);
    struct.addIntegerValue("KBKId", this.kbkId);
    return struct;
  }
}
