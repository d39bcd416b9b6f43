/*
 * Holds one product-and-shop row of a price list: lock flags, markup values, ordering status,
 * change dates and activity, with a second copy of each in the poprz fields. Owner-dependent
 * getters return the current fields when owner() finds that the logged-in application user is the
 * row's uzytkownik, and return the poprz copies otherwise. Setters of the current fields raise
 * fCeny for price-related changes and fIstotne for other changes, and getZmodyfikowanyAsBoolean
 * combines the two flags. Brutto getters and setters convert through TVatRate. Akt values come
 * from the TCennikPodstPozExt extension, and some values come from the inherited property
 * provider, keyed by getPK(). Many getters return null or NIE while the row is inactive.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmwin.TVatRate;
import eu.galnolix.ui.TApplication;

import java.math.BigDecimal;
import java.util.Date;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public abstract class TCennikPodstPoz extends TEntity {

  private static final long serialVersionUID = 4914085491940216219L;
  //
  // BEGIN pola korespondujace z polami z bazy danych
  //
  private TCennikPodstTowPK primaryKey;
  // dostawcy
  // 0=nie blokuj, 1=blokuj wpisywanie dostawcy na pozycji dokumentu
  private Short blokDostawcow = (short) 0;
  // cena zakupu
  // 0=nie blokuj, 1=blokuj zmiane ceny zakupu
  private Short blokCenyZak = (short) 0;
  // ceny sprzedazy
  // 0=nie blokuj, 1=blokuj zmiane cen sprzedazy i marek
  private Short blokCenSp = (short) 0;
  // zmiany
  // 0=nie blokuj, 1=blokuj wszelkie zmiany danych na poziomie towar-sklep
  //   (cena zakupu, ceny sprzedazy, dostawcy, marki, ...)
  private Short blokZmian = (short) 0;
  // Status zamawiania
  private Short statusZam;
  // do kiedy przyjecie typu 'Wyprzedaz'
  private Date doKiedyPrzyjecie;
  // narzut ceny zakupu
  private BigDecimal narzCenaZak;
  // narzut ceny detalicznej
  private BigDecimal narzCenaDet;
  // narzut ceny hurtowej
  private BigDecimal narzCenaHurt;
  // narzut ceny nockowej
  private BigDecimal narzCenaNoc;
  // narzut ceny dodatkowej
  private BigDecimal narzCenaDod;
  // czy narzut ceny nie jest blokowany (dla ceny detalicznej)
  // 0=Blokowana, 1=Otwarta (nie jest blokowana), 2=Zaokraglana
  private Short narzCenaOtwarta = (short) 0;
  // data ostatniej zmiany jakiegokolwiek parametru asortymentu
  private Date zmiana = new Date();
  // data ostatniej zmiany istotnego parametru
  private Date zmianaIstotna = new Date();
  // data ostatniej zmiany tylko cen
  private Date zmianaTylkoCen = new Date();
  // czy pozycja aktywna
  // 0=nie, 1=tak
  private Short aktywny;
  // czy pozycja ma przydzielony izdany jakiś parametr cen!!!
  // 0=nie, 1=tak
  private Short fCeny = (short) 0;
  // czy pozycja ma przydzielony izdany jakiś parametr (poza cenami)
  // 0=nie, 1=tak
  private Short fIstotne = (short) 0;
  //
  // END pola korespondujace z polami z bazy danych
  //
  private Short poprzBlokDostawcow;
  /**
   * This field and the other poprz fields hold the previous snapshot. Owner-dependent getters
   * return them whenever owner() is false, so a user who is not the row's uzytkownik never sees
   * values written through the normal setters.
   */
  private Short poprzBlokCenyZak;
  private Short poprzBlokCenSp;
  private Short poprzBlokZmian;
  private Short poprzStatusZam; //  Status zamawiania
  private Date poprzDoKiedyPrzyjecie; // do kiedy przyjecie typu 'Wyprzedaz'
  private BigDecimal poprzNarzCenaZak;
  private BigDecimal poprzNarzCenaDet;
  private BigDecimal poprzNarzCenaHurt;
  private BigDecimal poprzNarzCenaNoc;
  private BigDecimal poprzNarzCenaDod;
  private Short poprzNarzCenaOtwarta;
  private Date poprzZmiana;
  private Date poprzZmianaIstotna;
  private Date poprzZmianaTylkoCen;
  private Short poprzAktywny;
  private Short poprzFCeny;
  private Short poprzFIstotne;

  //
  // BEGIN powiazanie z obiektami korespondujacymi z encjami w bazie danych
  //  
  private TSklep sklep;
  private TTowar towar;
  /**
   * Source of every Akt value and of the last-PZ data. When it is null, all of those getters
   * return null.
   */
  private TCennikPodstPozExt extension;
  // stawka vat 
  protected Integer stawka = 0;
  /**
   * Row owner. owner() compares its getUzId() with the logged-in user's id, and countStatus maps a
   * null owner to status 0.
   */
  private TUzytkownik uzytkownik;
  //
  // END  powiazanie z obiektami korespondujacymi z encjami w bazie danych
  //

  //
  // BEGIN pola wrozacznie do wykorzystania przy implementowaniu logiki
  //  
  private Date przejData;
  //
  // BEGIN  aby nie z bazy danych, dodatkowe kolumny do wygodnego
  // manipulowania
  // dane z pk
  private Short towAktywny;
  private Short sklepAktywny;
  /**
   * Cached result of countStatus(). getStatus refreshes it on every read.
   */
  private Short status;

  protected TCennikPodstTowPK getPrimaryKey() {
    return primaryKey;
  }

  protected void setPrimaryKey(TCennikPodstTowPK primaryKey) {
    this.primaryKey = primaryKey;
  }

  protected TUzytkownik getUzytkownik() {
    return uzytkownik;
  }

  protected void setUzytkownik(TUzytkownik uzytkownik) {
    this.uzytkownik = uzytkownik;
  }

  // stawka vat 
  protected Integer getStawka() {
    return stawka;
  }

  protected void setStawka(Integer stawka) {
    this.stawka = stawka;
  }

  // stawka vat 
  protected TVatRate getStawkaVat() {
    // A new TVatRate is built from stawka on each call, so the result is never null. To change the
    // rate, use setStawkaVat rather than the returned object.
    return new TVatRate(stawka);
  }

  // stawka vat 
  protected void setStawkaVat(TVatRate stawka) {
    // Only the rate's database value is kept. A null argument throws NullPointerException.
    this.stawka = stawka.getDbValue();
  }

  public TTowar getTowar() {
    return towar;
  }

  protected void setTowar(TTowar towar) {
    this.towar = towar;
  }

  protected TSklep getSklep() {
    return sklep;
  }

  protected void setSklep(TSklep sklep) {
    this.sklep = sklep;
  }

  protected TCennikPodstPozExt getExtension() {
    return extension;
  }

  // roszerzenie inofrmacji o pozycji
  protected void setExtension(TCennikPodstPozExt pozExt) {
    extension = pozExt;
  }

  //
  // BEGIN pola Transient
  //   
  protected TEntity.TBoolean getWPromocjiAsBoolean() {
    if (getPropertyProvider() == null) {
      return null;
    }
    // Transient value looked up by name through the property provider for this row's key. It is
    // null when no provider is attached.
    return (TEntity.TBoolean ) getPropertyProvider().getPropertyValue(getPK(), "wPromocjiAsBoolean");
  }
  //
  // END pola Transient
  //   
  // 
  // BEGIN pola wirtualne korespondujace z polami obiektow powiazanych
  // 

  // narzut ceny zakupu netto
  protected INumber getNarzCenaZakNetto() {
    // Returns a value only for an active row whose purchase-price lock is TAK. An inactive row, an
    // unlocked price or a missing markup gives null. getNarzCenaZak picks the current or poprz
    // value by owner().
    if (isAktywnyNullOrNie()) {
      return null;
    }
    if (getBlokCenyZakAsBoolean() == null) {
      return null;
    }
    if (getBlokCenyZakAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    if (getNarzCenaZak() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getNarzCenaZak());
  }

  protected void setNarzCenaZakNetto(INumber v) {
    if (v == null) {
      return;
    }
    // A null argument leaves the stored markup unchanged. setNarzCenaZak raises fCeny only when
    // the number differs.
    setNarzCenaZak(v.asBigDecimal());
  }

  // narzut ceny zakupu brutto
  protected INumber getNarzCenaZakBrutto() {
    // There is no explicit activity check here, but getBlokCenyZakAsBoolean already answers NIE
    // for an inactive row, so the result is null there as well. The stored netto is converted with
    // this row's stawka.
    if (getBlokCenyZakAsBoolean() == null) {
      return null;
    }
    if (getBlokCenyZakAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    if (getNarzCenaZak() == null) {
      return null;
    }
    return getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getNarzCenaZak()));
  }

  protected void setNarzCenaZakBrutto(INumber v) {
    if (v == null) {
      return;
    }
    
    if ( getStawkaVat() == null ) {
      setNarzCenaZak(v.asBigDecimal());
    } else {
      // The entered brutto is turned back into netto with this row's own rate before storing, so
      // netto is what setNarzCenaZak compares and keeps.
      setNarzCenaZak(getStawkaVat().computeNettoFrom(TNumbersFactory.createNumber(v)).asBigDecimal());
    }
  }

  /**
   * Retail brutto is shown only for an active row with the sales-price lock set. The netto markup
   * is converted with this row's stawka, not with the extension's rate.
   */
  protected INumber getNarzCenaDetBrutto() {
    if (isAktywnyNullOrNie()) {
      return null;
    }
    if (getBlokCenSpAsBoolean() == null) {
      return null;
    }
    if (getBlokCenSpAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    if (getNarzCenaDet() == null) {
      return null;
    }
    return getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getNarzCenaDet()));
  }

  protected void setNarzCenaDetBrutto(INumber v) {
    // pusta wartosc zdejmuje narzut tylko gdy "centrala" = "0"
    Object isCentr = getPropertyProvider() == null ? null : getPropertyProvider().getPropertyValue(getPK(), "centrala");
    // The provider value must equal the string "0". With no provider, isCentr is null, so a null v
    // falls through to the next branch and the stored markup stays.
    if ( (v == null) && ("0".equals(isCentr)) ) {      
        setNarzCenaDet(null);
    } else if ( v == null) {     
      return;
    } else if ( getStawkaVat() == null ) {
      setNarzCenaDet(v.asBigDecimal());
    } else {
      // Brutto is converted to netto with this row's rate. setNarzCenaDet then raises fCeny if the
      // resulting number differs from the stored one.
      setNarzCenaDet(getStawkaVat().computeNettoFrom(TNumbersFactory.createNumber(v)).asBigDecimal());
    }
  }

  /**
   * Like the retail variant, this relies on getBlokCenSpAsBoolean, which answers NIE for inactive
   * rows, so the result is null there too.
   */
  protected INumber getNarzCenaHurtBrutto() {
    if (getBlokCenSpAsBoolean() == null) {
      return null;
    }
    if (getBlokCenSpAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    if (getNarzCenaHurt() == null) {
      return null;
    }
    return getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getNarzCenaHurt()));
  }

  /**
   * Follows the same null rule and brutto-to-netto conversion as setNarzCenaDetBrutto, applied to
   * the wholesale markup.
   */
  protected void setNarzCenaHurtBrutto(INumber v) {
    // pusta wartosc zdejmuje narzut tylko gdy "centrala" = "0"
    Object isCentr = getPropertyProvider() == null ? null : getPropertyProvider().getPropertyValue(getPK(), "centrala");
    if ( (v == null) && ("0".equals(isCentr)) ) {      
        setNarzCenaHurt(null);
    } else if ( v == null) {     
      return;
    } else if ( getStawkaVat() == null ) {
      setNarzCenaHurt(v.asBigDecimal());
    } else {
    setNarzCenaHurt(getStawkaVat().computeNettoFrom(TNumbersFactory.createNumber(v)).asBigDecimal());
    }
  }

  /**
   * Night markup brutto, gated by the sales-price lock exactly as the wholesale getter is.
   */
  protected INumber getNarzCenaNocBrutto() {
    if (getBlokCenSpAsBoolean() == null) {
      return null;
    }
    if (getBlokCenSpAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    if (getNarzCenaNoc() == null) {
      return null;
    }
    return getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getNarzCenaNoc()));
  }

  /**
   * Follows the same centrala-dependent clearing and conversion as the other brutto setters.
   */
  protected void setNarzCenaNocBrutto(INumber v) {
    // pusta wartosc zdejmuje narzut tylko gdy "centrala" = "0"
    Object isCentr = getPropertyProvider() == null ? null : getPropertyProvider().getPropertyValue(getPK(), "centrala");
    if ( (v == null) && ("0".equals(isCentr)) ) {      
        setNarzCenaNoc(null);
    } else if ( v == null) {     
      return;
    } else if ( getStawkaVat() == null ) {
      setNarzCenaNoc(v.asBigDecimal());
    } else {
    setNarzCenaNoc(getStawkaVat().computeNettoFrom(TNumbersFactory.createNumber(v)).asBigDecimal());
    }
  }

  protected INumber getNarzCenaDodBrutto() {
    if (getBlokCenSpAsBoolean() == null) {
      return null;
    }
    if (getBlokCenSpAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    if (getNarzCenaDod() == null) {
      return null;
    }
    return getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getNarzCenaDod()));
  }

  /**
   * Follows the same centrala-dependent clearing and conversion as the other brutto setters, for
   * the additional-price markup.
   */
  protected void setNarzCenaDodBrutto(INumber v) {
    // pusta wartosc zdejmuje narzut tylko gdy "centrala" = "0"
    Object isCentr = getPropertyProvider() == null ? null : getPropertyProvider().getPropertyValue(getPK(), "centrala");
    if ( (v == null) && ("0".equals(isCentr)) ) {      
        setNarzCenaDod(null);
    } else if ( v == null) {     
      return;
    } else if ( getStawkaVat() == null ) {
      setNarzCenaDod(v.asBigDecimal());
    } else {
    setNarzCenaDod(getStawkaVat().computeNettoFrom(TNumbersFactory.createNumber(v)).asBigDecimal());
    }
  }

  // narzucony dostawca, tylko przy aktywnej blokadzie dostawcow
  protected String getNarzDostawcy() {
    // The supplier comes from the provider's narzDostawcy value. It is returned only for an active
    // row with the supplier lock TAK, and only when a provider is attached. The cast expects the
    // provider to hold a String.
    if (isAktywnyNullOrNie()) {
      return null;
    }
    if (getPropertyProvider() == null) {
      return null;
    }
    if (getAktywnyAsBoolean() == null) {
      return null;
    }
    if (getAktywnyAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }    
    if (getBlokDostawcowAsBoolean() == null) {
      return null;
    }
    if (getBlokDostawcowAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    return (String) getPropertyProvider().getPropertyValue(getPK(), "narzDostawcy");
  }

  // aktualna cena zakupu netto
  protected INumber getAktCenaZakNetto() {
    // Akt values are read from the extension, not from this row's fields, and they do not depend
    // on owner() or on the row's activity.
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getCenaZak() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getCenaZak());
  }

  // aktualna cena zakupu brutto
  protected INumber getAktCenaZakBrutto() {
    // Brutto uses the extension's VAT rate, not this row's stawka, and is null when the extension
    // has no rate.
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getCenaZak() == null) {
      return null;
    }
    if (getExtension().getStawkaVat() == null) {
      return null;
    }
    return getExtension().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getExtension().getCenaZak()));
  }

  // ilosc z ostatniej PZ
  protected INumber getIloscOstPZ() {
    // The last-PZ quantity is wrapped as an INumber; a missing extension or value gives null.
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getIloscOstPZ() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getIloscOstPZ());
  }

  // cena z ostatniej PZ
  protected INumber getCenaOstPZ() {
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getCenaOstPZ() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getCenaOstPZ());
  }

  // dostawca z ostatniej PZ
  protected String getDostawcaOstPZ() {
    // Unlike the numeric getters, the extension's string is passed through unchanged, null
    // included.
    if (getExtension() == null) {
      return null;
    }
    return getExtension().getDostawcaOstPZ();
  }

  // data ostatniej PZ
  protected Date getDataOstPZ() {
    if (getExtension() == null) {
      return null;
    }
    // The extension's date is passed through as it is.
    return getExtension().getDataOstPZ();
  }

  // aktualna cena detaliczna brutto
  protected INumber getAktCenaDetBrutto() {
    // Retail brutto is computed from the extension's current retail netto and the extension's
    // rate. Any missing part gives null.
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getCenaDet() == null) {
      return null;
    }
    if (getExtension().getStawkaVat() == null) {
      return null;
    }
    return getExtension().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getExtension().getCenaDet()));
  }

  // aktualna stawka VATU 
  protected TVatRate getAktStawkaVat() {
    // Returns the extension's rate, which can differ from the TVatRate built from this row's
    // stawka.
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getStawkaVat() == null) {
      return null;
    }
    return getExtension().getStawkaVat();
  }

  // aktualna cena hurtowa brutto
  protected INumber getAktCenaHurtBrutto() {
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getCenaHurt() == null) {
      return null;
    }
    if (getExtension().getStawkaVat() == null) {
      return null;
    }
    return getExtension().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getExtension().getCenaHurt()));
  }

  // aktualna cena nocna brutto
  protected INumber getAktCenaNocBrutto() {
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getCenaNoc() == null) {
      return null;
    }
    if (getExtension().getStawkaVat() == null) {
      return null;
    }
    return getExtension().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getExtension().getCenaNoc()));
  }

  // aktualna cena dodatkowa brutto
  protected INumber getAktCenaDodBrutto() {
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getCenaDod() == null) {
      return null;
    }
    if (getExtension().getStawkaVat() == null) {
      return null;
    }
    return getExtension().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getExtension().getCenaDod()));
  }

  // marza [%]
  protected INumber getAktMarza() {
    // The percentage is taken from the extension as stored, without VAT conversion.
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getMarza() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getMarza());
  }

  // narzut [%]
  protected INumber getAktNarzut() {
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getNarzut() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getNarzut());
  }

  // rotacja  
  protected INumber getAktRotacja() {
    // Rotation, consumption and stock below are all plain wrappers of extension values. Each is
    // null when the extension or the value is missing.
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getRotacja() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getRotacja());
  }

  // rozchod
  protected INumber getAktRozchod() {
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getRozchod() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getRozchod());
  }

  // stan
  protected INumber getAktStan() {
    if (getExtension() == null) {
      return null;
    }
    if (getExtension().getStan() == null) {
      return null;
    }
    return TNumbersFactory.createNumber(getExtension().getStan());
  }

  //
  // END pola wirtualne korespondujace z polami obiektow powiazanych
  // 
  // BEGIN pola korespondujace z polami z bazy danych + skojarzone pola wirtualne
  //
  protected Short getBlokDostawcow() {
    return blokDostawcow;
  }

  /**
   * A null argument is ignored. fIstotne is raised only when the lock is switched to 1; switching
   * back to 0 stores the value without raising any flag.
   */
  protected void setBlokDostawcow(Short v) {
    if (v == null) {
      return;
    }
    if (blokDostawcow == null || blokDostawcow != v) {
      if (v == 1) {
        setFIstotne(TEntity.TBoolean.TAK.getValue());
      }
    }
    blokDostawcow = v;
  }

  /**
   * An inactive row reports NIE whatever is stored. Otherwise the owner sees blokDostawcow and
   * others see poprzBlokDostawcow, each mapped to TBoolean by getEnumValue.
   */
  protected TEntity.TBoolean getBlokDostawcowAsBoolean() {
    if (isAktywnyNullOrNie()) {
      return TEntity.TBoolean.NIE;
    }
    return TEntity
      .getEnumValue(TEntity.TBoolean .values(), (owner() ? getBlokDostawcow() : getPoprzBlokDostawcow()));
  }

  protected void setBlokDostawcowAsBoolean(TEntity.TBoolean v) {
    if (v == null) {
      return;
    }
    setBlokDostawcow(v.getValue());
  }

  protected Short getBlokCenyZak() {
    return blokCenyZak;
  }

  /**
   * The purchase-price lock counts as a price change, so switching it to 1 raises fCeny rather
   * than fIstotne. Switching it to 0 raises nothing.
   */
  protected void setBlokCenyZak(Short v) {
    if (v == null) {
      return;
    }
    if (blokCenyZak == null || blokCenyZak != v) {
      if (v == 1) {
        setFCeny(TEntity.TBoolean.TAK.getValue());
      }
    }
    blokCenyZak = v;
  }

  protected TEntity.TBoolean getBlokCenyZakAsBoolean() {
    if (isAktywnyNullOrNie()) {
      return TEntity.TBoolean.NIE;
    }
    return TEntity
      .getEnumValue(TEntity.TBoolean.values(), (owner() ? getBlokCenyZak() : getPoprzBlokCenyZak()));
  }

  protected void setBlokCenyZakAsBoolean(TEntity.TBoolean v) {
    if (v == null) {
      return;
    }
    setBlokCenyZak(v.getValue());
  }

  protected Short getBlokCenSp() {
    return blokCenSp;
  }

  /**
   * The sales-price lock also raises fCeny only when it is switched to 1.
   */
  protected void setBlokCenSp(Short v) {
    if (v == null) {
      return;
    }
    if (blokCenSp == null || blokCenSp != v) {
      if (v == 1) {
        setFCeny(TEntity.TBoolean.TAK.getValue());
      }
    }
    blokCenSp = v;
  }

  /**
   * This reads the fields directly rather than through getters. The result gates every Narz*Brutto
   * getter and getNarzCenaOtwarta.
   */
  protected TEntity.TBoolean getBlokCenSpAsBoolean() {
    if (isAktywnyNullOrNie()) {
      return TEntity.TBoolean.NIE;
    }
    return TEntity
      .getEnumValue(TEntity.TBoolean.values(), (owner() ? blokCenSp : poprzBlokCenSp));
  }

  protected void setBlokCenSpAsBoolean(TEntity.TBoolean v) {
    if (v == null) {
      return;
    }
    setBlokCenSp(v.getValue());
  }

  protected Short getBlokZmian() {
    return blokZmian;
  }

  /**
   * Unlike the other locks, any change of blokZmian, to 0 as well as to 1, raises fIstotne.
   */
  protected void setBlokZmian(Short v) {
    if (v == null) {
      return;
    }
    if (blokZmian == null || blokZmian != v) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    blokZmian = v;
  }

  protected TEntity.TBoolean getBlokZmianAsBoolean() {
    if (isAktywnyNullOrNie()) {
      return TEntity.TBoolean.NIE;
    }
    return TEntity
      .getEnumValue(TEntity.TBoolean.values(), (owner() ? getBlokZmian() : getPoprzBlokZmian()));
  }

  protected void setBlokZmianAsBoolean(TEntity.TBoolean v) {
    if (v == null) {
      return;
    }
    setBlokZmian(v.getValue());
  }

  /**
   * This is an owner-dependent read. Non-owners get poprzNarzCenaZak, so a value written through
   * setNarzCenaZak is visible only to the owner.
   */
  protected BigDecimal getNarzCenaZak() {
    return owner() ? narzCenaZak : poprzNarzCenaZak;
  }

  protected void setNarzCenaZak(BigDecimal v) {
    if (v == null) {
      return;
    }
    // The comparison uses doubleValue, so scale is ignored. For example, stored 5.00 and new 5.0
    // both give 5.0, no flag is raised, and the field still takes the new object.
    if (narzCenaZak == null || narzCenaZak.doubleValue() != v.doubleValue()) {
      setFCeny(TEntity.TBoolean.TAK.getValue());
    }
    narzCenaZak = v;
  }

  protected BigDecimal getNarzCenaDet() {
    return owner() ? narzCenaDet : poprzNarzCenaDet;
  }

  /**
   * Unlike setNarzCenaZak, null is accepted and clears the markup. Clearing a stored value raises
   * fCeny; clearing an already empty field does not.
   */
  protected void setNarzCenaDet(BigDecimal v) {
    if (v == null) {
      if (narzCenaDet != null) {
        setFCeny(TEntity.TBoolean.TAK.getValue());
      }
    } else if (narzCenaDet == null || narzCenaDet.doubleValue() != v.doubleValue()) {
      setFCeny(TEntity.TBoolean.TAK.getValue());
    }
    narzCenaDet = v;
  }

  protected BigDecimal getNarzCenaHurt() {
    return owner() ? narzCenaHurt : poprzNarzCenaHurt;
  }

  /**
   * Same null handling and doubleValue comparison as setNarzCenaDet.
   */
  protected void setNarzCenaHurt(BigDecimal v) {
    if (v == null) {
      if (narzCenaHurt != null) {
        setFCeny(TEntity.TBoolean.TAK.getValue());
      }
    } else if (narzCenaHurt == null || narzCenaHurt.doubleValue() != v.doubleValue()) {
      setFCeny(TEntity.TBoolean.TAK.getValue());
    }
    narzCenaHurt = v;
  }

  protected BigDecimal getNarzCenaNoc() {
    return owner() ? narzCenaNoc : poprzNarzCenaNoc;
  }

  /**
   * Same null handling and doubleValue comparison as setNarzCenaDet.
   */
  protected void setNarzCenaNoc(BigDecimal v) {
    if (v == null) {
      if (narzCenaNoc != null) {
        setFCeny(TEntity.TBoolean.TAK.getValue());
      }
    } else if (narzCenaNoc == null || narzCenaNoc.doubleValue() != v.doubleValue()) {
      setFCeny(TEntity.TBoolean.TAK.getValue());
    }
    narzCenaNoc = v;
  }

  protected BigDecimal getNarzCenaDod() {
    return owner() ? narzCenaDod : poprzNarzCenaDod;
  }

  /**
   * Same null handling and doubleValue comparison as setNarzCenaDet.
   */
  protected void setNarzCenaDod(BigDecimal v) {
    if (v == null) {
      if (narzCenaDod != null) {
        setFCeny(TEntity.TBoolean.TAK.getValue());
      }
    } else if (narzCenaDod == null || narzCenaDod.doubleValue() != v.doubleValue()) {
      setFCeny(TEntity.TBoolean.TAK.getValue());
    }
    narzCenaDod = v;
  }

  // 0=Blokowana, 1=Otwarta (nie jest blokowana), 2=Zaokraglana   
  protected Short getNarzCenaOtwarta() {
    // This returns null unless an active row has the sales-price lock TAK, so the mode matters
    // only while sales prices are locked. The field itself is read without an owner() choice.
    if (getBlokCenSpAsBoolean() == null) {
      return null;
    }
    if (getBlokCenSpAsBoolean().equals(TEntity.TBoolean.NIE)) {
      return null;
    }
    return narzCenaOtwarta;
  }

  /**
   * A null argument is ignored, and no change flag is raised for this field.
   */
  protected void setNarzCenaOtwarta(Short v) {
    if (v == null) {
      return;
    }
    narzCenaOtwarta = v;
  }

  protected TCennikPodstEnum.TNarzCenaOtwarta getNarzCenaOtwartaAsEnum() {
    // Owners go through getNarzCenaOtwarta and its lock check; non-owners get poprzNarzCenaOtwarta
    // without that check.
    Short nco = owner() ? getNarzCenaOtwarta() : getPoprzNarzCenaOtwarta();
    if (nco == null) {
      return null;
    }
    return TEntity.getEnumValue(TCennikPodstEnum.TNarzCenaOtwarta.values(), nco);
  }

  protected void setNarzCenaOtwartaAsEnum(TCennikPodstEnum.TNarzCenaOtwarta v) {
    if (v == null) {
      return;
    }
    setNarzCenaOtwarta(v.getValue());
  }

  /**
   * The change-date setters store values without raising flags, and a new instance starts with its
   * creation time. The getters pick the current or poprz date by owner().
   */
  protected Date getZmiana() {
    return owner() ? zmiana : poprzZmiana;
  }

  protected void setZmiana(Date zmiana) {
    this.zmiana = zmiana;
  }

  protected Date getZmianaIstotna() {
    return owner() ? zmianaIstotna : poprzZmianaIstotna;
  }

  protected void setZmianaIstotna(Date zmianaIstotna) {
    this.zmianaIstotna = zmianaIstotna;
  }

  protected Date getZmianaTylkoCen() {
    return owner() ? zmianaTylkoCen : poprzZmianaTylkoCen;
  }

  protected void setZmianaTylkoCen(Date zmianaTylkoCen) {
    this.zmianaTylkoCen = zmianaTylkoCen;
  }

  protected Short getAktywny() {
    return aktywny;
  }

  /**
   * There is no null guard. Setting null raises fIstotne in every case, because the stored value
   * is then either null or different from null. A first assignment also raises fIstotne.
   */
  protected void setAktywny(Short v) {
    if (aktywny == null || aktywny != v) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    aktywny = v;
  }

  protected TEntity.TBoolean getAktywnyAsBoolean() {
    // The local variable shadows the field, and non-owners read poprzAktywny. Null stays null
    // here, whereas isAktywnyNullOrNie treats it like NIE.
    Short aktywny = owner() ? this.aktywny : poprzAktywny;
    if (aktywny == null) {
      return null;
    }
    return TEntity.getEnumValue(TEntity.TBoolean.values(), aktywny);
  }

  protected void setAktywnyAsBoolean(TEntity.TBoolean v) {
    if (v == null) {
      // brak wartosci traktowany jako NIE
      v = TEntity.TBoolean.NIE;
    }
    setAktywny(v.getValue());
  }

  protected Short getFCeny() {
    if (fCeny == null) {
      // A null flag reads as the NIE value, so the AsBoolean variant maps a definite value.
      return TEntity.TBoolean.NIE.getValue();
    }
    return fCeny;
  }

  protected void setFCeny(Short v) {
    fCeny = v;
  }

  protected TEntity.TBoolean getFCenyAsBoolean() {
    return TEntity.getEnumValue(TEntity.TBoolean.values(), getFCeny());
  }

  protected void setFCenyAsBoolean(TEntity.TBoolean v) {
    // A null argument throws NullPointerException; use setFCeny to clear the raw flag.
    setFCeny(v.getValue());
  }

  protected Short getFIstotne() {
    if (fIstotne == null) {
      // A null flag reads as the NIE value, as with fCeny.
      return TEntity.TBoolean.NIE.getValue();
    }
    return fIstotne;
  }

  protected void setFIstotne(Short v) {
    fIstotne = v;
  }

  protected TEntity.TBoolean getFIstotneAsBoolean() {
    return TEntity.getEnumValue(TEntity.TBoolean.values(), getFIstotne());
  }

  protected void setFIstotneAsBoolean(TEntity.TBoolean v) {
    setFIstotne(v.getValue());
  }

  protected boolean isAktywnyNullOrNie() {
    // True when activity is missing or NIE in the view chosen by owner(). The lock, markup,
    // supplier and status getters use it to return NIE or null for inactive rows.
    return getAktywnyAsBoolean() == null || TEntity.TBoolean.NIE == getAktywnyAsBoolean();
  }

  //
  //
  // END pola korespondujace z polami z bazy danych + skojarzone pola wirtualne
  //
  //
  // BEGIN  pola o dowolnym przeznaczeniu
  //
  
  // Status zamawiania
  protected Short getStatusZam() {
    return statusZam;
  }

  protected void setStatusZam(Short v) {
    // fIstotne is raised when going from null to a value, from a value to null, or to a different
    // int value. For example, 2 followed by 2 raises nothing, while 2 followed by 3 raises
    // fIstotne.
    if ((v == null) && (statusZam != null)) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    if ((v != null) && (statusZam == null)) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    if ((v != null) && (statusZam != null) && (v.intValue() != statusZam.intValue())) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    statusZam = v;
  }

  protected TCennikPodstEnum.TStatusZam getStatusZamAsEnum() {
    if (isAktywnyNullOrNie()) {
      return null;
    }

    // The empty string is used when no provider is attached.
    String replStatusZam = "";
    if (getPropertyProvider() != null) {
      replStatusZam = (String) getPropertyProvider().getPropertyValue(getPK(), "replStatusZam");
    }

    // Both the current and the previous status are resolved on each call, using the product's own
    // status, and owner() picks one. getTowar() must be set, or this throws NullPointerException.
    TCennikPodstEnum.TStatusZam sz = TCennikPodstEnum.TStatusZam.findByValuesAndReplPar(
      statusZam,
      getTowar().getStatusZam(), blokZmian,
      replStatusZam);

    TCennikPodstEnum.TStatusZam poprzsz = TCennikPodstEnum.TStatusZam.findByValuesAndReplPar(poprzStatusZam,
      getTowar().getStatusZam(), poprzBlokZmian,
      replStatusZam);
    return owner() ? sz : poprzsz;
  }

  protected void setStatusZamAsEnum(TCennikPodstEnum.TStatusZam v) {
    if (v == null) {
      setStatusZam(null);
    } else {
      setStatusZam(v.getDbValue());
    }
  }
  // data dostawy typu wyprzedaz

  protected Date getDoKiedyPrzyjecie() {
    if (isAktywnyNullOrNie()) {
      return null;
    }
    if (getStatusZamAsEnum() == null) {
      return null;
    }
    // Only CennikWyprzedaz uses this row's own date, chosen by owner(). The other listed statuses
    // fall back to the product's date, and any status not listed gives null.
    switch (getStatusZamAsEnum()) {
      case CennikWyprzedaz:
        return owner() ? doKiedyPrzyjecie : poprzDoKiedyPrzyjecie;
      case CennikNieUstawiono:
      case CennikObowiazkowy:
      case CennikRekomendowany:
      case ReplBlokWSklepie:
      case ReplWSklepie:
      case WgUstawienReplTow:
      case TowAllWyprzedaz:
      case TowBlokWyprzedaz:
        return getTowar().getDoKiedyPrzyjecie();
      default:
        return null;
    }
  }

  protected void setDoKiedyPrzyjecie(Date v) {
    // This uses the same three-way change test as setStatusZam. Dates are compared with compareTo,
    // so two Date objects holding the same instant raise no flag.
    if ((v == null) && (doKiedyPrzyjecie != null)) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    if ((v != null) && (doKiedyPrzyjecie == null)) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    if ((v != null) && (doKiedyPrzyjecie != null) && (v.compareTo(doKiedyPrzyjecie) != 0)) {
      setFIstotne(TEntity.TBoolean.TAK.getValue());
    }
    doKiedyPrzyjecie = v;
  }

  //  
  // END  pola o dowolnym przeznaczeniu 
  //  
  // BEGIN  poprzednie pola
  //
  protected Short getPoprzFIstotne() {
    return poprzFIstotne;
  }

  /**
   * The poprz setters only store the previous snapshot and never raise fCeny or fIstotne.
   */
  protected void setPoprzFIstotne(Short poprzFIstotne) {
    this.poprzFIstotne = poprzFIstotne;
  }

  protected Short getPoprzNarzCenaOtwarta() {
    return poprzNarzCenaOtwarta;
  }

  protected void setPoprzNarzCenaOtwarta(Short poprzNarzCenaOtwarta) {
    this.poprzNarzCenaOtwarta = poprzNarzCenaOtwarta;
  }

  protected Short getPoprzBlokDostawcow() {
    return poprzBlokDostawcow;
  }

  protected void setPoprzBlokDostawcow(Short poprzBlokDostawcow) {
    this.poprzBlokDostawcow = poprzBlokDostawcow;
  }

  protected Short getPoprzBlokCenyZak() {
    return poprzBlokCenyZak;
  }

  protected void setPoprzBlokCenyZak(Short poprzBlokCenyZak) {
    this.poprzBlokCenyZak = poprzBlokCenyZak;
  }

  protected Short getPoprzBlokZmian() {
    return poprzBlokZmian;
  }

  protected void setPoprzBlokZmian(Short poprzBlokZmian) {
    this.poprzBlokZmian = poprzBlokZmian;
  }

  protected BigDecimal getPoprzNarzCenaZak() {
    return poprzNarzCenaZak;
  }

  protected void setPoprzNarzCenaZak(BigDecimal poprzNarzCenaZak) {
    this.poprzNarzCenaZak = poprzNarzCenaZak;
  }

  protected BigDecimal getPoprzNarzCenaDet() {
    return poprzNarzCenaDet;
  }

  protected void setPoprzNarzCenaDet(BigDecimal poprzNarzCenaDet) {
    this.poprzNarzCenaDet = poprzNarzCenaDet;
  }

  protected BigDecimal getPoprzNarzCenaHurt() {
    return poprzNarzCenaHurt;
  }

  protected void setPoprzNarzCenaHurt(BigDecimal poprzNarzCenaHurt) {
    this.poprzNarzCenaHurt = poprzNarzCenaHurt;
  }

  protected BigDecimal getPoprzNarzCenaNoc() {
    return poprzNarzCenaNoc;
  }

  protected void setPoprzNarzCenaNoc(BigDecimal poprzNarzCenaNoc) {
    this.poprzNarzCenaNoc = poprzNarzCenaNoc;
  }

  protected BigDecimal getPoprzNarzCenaDod() {
    return poprzNarzCenaDod;
  }

  protected void setPoprzNarzCenaDod(BigDecimal poprzNarzCenaDod) {
    this.poprzNarzCenaDod = poprzNarzCenaDod;
  }

  protected Date getPoprzZmianaTylkoCen() {
    return poprzZmianaTylkoCen;
  }

  protected void setPoprzZmianaTylkoCen(Date poprzZmianaTylkoCen) {
    this.poprzZmianaTylkoCen = poprzZmianaTylkoCen;
  }

  protected Date getPoprzZmianaIstotna() {
    return poprzZmianaIstotna;
  }

  protected void setPoprzZmianaIstotna(Date poprzZmianaIstotna) {
    this.poprzZmianaIstotna = poprzZmianaIstotna;
  }

  protected Date getPoprzZmiana() {
    return poprzZmiana;
  }

  protected void setPoprzZmiana(Date poprzZmiana) {
    this.poprzZmiana = poprzZmiana;
  }

  protected Short getPoprzAktywny() {
    return poprzAktywny;
  }

  protected void setPoprzAktywny(Short poprzAktywny) {
    this.poprzAktywny = poprzAktywny;
  }

  protected Short getPoprzFCeny() {
    return poprzFCeny;
  }

  protected void setPoprzFCeny(Short poprzFCeny) {
    this.poprzFCeny = poprzFCeny;
  }
  //
  // END poprzednie pola
  //

  //
  // BEGIN  pola wykorzytywanw do implementowania a logiki 
  //
  protected Date getPrzejData() {
    return przejData;
  }

  protected void setPrzejData(Date przejData) {
    this.przejData = przejData;
  }
  //
  // END  pola wykorzytywanw do implementowania a logiki 
  //

  //
  // BEGIN aby nie z bazy danych, dodatkowe kolumny do wygodnego manipulowania
  //
  protected Short getPoprzBlokCenSp() {
    return poprzBlokCenSp;
  }

  protected void setPoprzBlokCenSp(Short poprzBlokCenSp) {
    this.poprzBlokCenSp = poprzBlokCenSp;
  }

  protected Short getStatus() {
    // The status is recomputed on every read, and the cached field is overwritten when it differs.
    // A value passed to setStatus therefore lasts only while it matches countStatus.
    Short countStatus = countStatus();
    if (countStatus != status) {
      setStatus(countStatus);
    }
    return status;
  }

  // 0=brak uzytkownika, 1=zalogowany uzytkownik jest wlascicielem, 2=inny uzytkownik
  private Short countStatus() {
    // The result depends on the logged-in user at call time, so the same row can report 1 for its
    // owner and 2 for anyone else.
    if (uzytkownik == null) {
      return 0;
    } else if (owner()) {
      return 1;
    } else {
      return 2;
    }
  }

  protected void setStatus(Short status) {
    this.status = status;
  }

  protected Short getTowAktywny() {
    return towAktywny;
  }

  protected void setTowAktywny(Short towAktywny) {
    this.towAktywny = towAktywny;
  }

  protected TEntity.TBoolean getTowAktywnyAsBoolean() {
    // The raw value is mapped without the activity check that the lock getters apply.
    return TEntity.getEnumValue(TEntity.TBoolean.values(), getTowAktywny());
  }

  protected Short getSklepAktywny() {
    return sklepAktywny;
  }

  protected void setSklepAktywny(Short sklepAktywny) {
    this.sklepAktywny = sklepAktywny;
  }

  protected TEntity.TBoolean getSklepAktywnyAsBoolean() {
    // The shop's activity is mapped the same way as the product's, with no owner() choice.
    return TEntity.getEnumValue(TEntity.TBoolean.values(), getSklepAktywny());
  }

  // TAK, gdy ustawiona jest flaga fCeny lub fIstotne
  protected TEntity.TBoolean getZmodyfikowanyAsBoolean() {
    // Null flags count as NIE, because getFCeny and getFIstotne substitute NIE for null.
    return getFCenyAsBoolean() == TEntity.TBoolean.TAK || getFIstotneAsBoolean() == TEntity.TBoolean.TAK ? TEntity.TBoolean.TAK : TEntity.TBoolean.NIE;
  }

  //
  // END aby nie z bazy danych, dodatkowe kolumny do wygodnego
  // manipulowania
  //

  protected TCennikPodstEnum.TTypRekord getTypRekordAsEnum() {
    // The mapping uses getStatus, which refreshes the status first, so the record type follows
    // whoever is logged in when it is called.
    return TEntity.getEnumValue(TCennikPodstEnum.TTypRekord.values(), getStatus());
  }

  // poprzedni status zamawiania
  protected TCennikPodstEnum.TStatusZam getPoprzStatusZamAsEnum() {
    // This always resolves from the previous fields, with no owner() choice and no activity check,
    // unlike getStatusZamAsEnum. getTowar() must still be set.
    String replStatusZam = "";
    if (getPropertyProvider() != null) {
      replStatusZam = (String) getPropertyProvider().getPropertyValue(getPK(), "replStatusZam");
    }

    return TCennikPodstEnum.TStatusZam.findByValuesAndReplPar(poprzStatusZam,
      getTowar().getStatusZam(), poprzBlokZmian,
      replStatusZam);
  }

  protected Short getPoprzStatusZam() {
    return poprzStatusZam;
  }

  protected void setPoprzStatusZam(Short poprzStatusZam) {
    this.poprzStatusZam = poprzStatusZam;
  }

  protected Date getPoprzDoKiedyPrzyjecie() {
    return poprzDoKiedyPrzyjecie;
  }

  protected void setPoprzDoKiedyPrzyjecie(Date poprzDoKiedyPrzyjecie) {
    this.poprzDoKiedyPrzyjecie = poprzDoKiedyPrzyjecie;
  }

  // czy uzytkownik pozycji jest aktualnie zalogowany w systemie
  protected boolean owner() {
    // A current application is needed: its getUserInfo() supplies the id compared by equals with
    // uzytkownik.getUzId(). With no owner or no application, every owner-dependent getter reads
    // the poprz fields.
    return uzytkownik != null
    && TApplication.getCurrent() != null
    && uzytkownik.getUzId().equals(((TApplication  ) TApplication.getCurrent()).getUserInfo().getUserId());
  }

}
