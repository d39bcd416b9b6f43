package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtPrinter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Bazowa klasa z implementacja wspolnej obslugi rabatow dla utworkow
 * dealujacych z programami lojalnosciowymi opartymi na kartach.
 *   
 */
public abstract class ALoyaltyCustomerSession
        implements ILoyaltyCustomerSession {
  
  protected ILoyaltyUserInterface locLoyaltyUserInterface = null;
  protected IDefaultLoyaltyServiceDataProvider locDataProv;
  protected ICouponsPmtPrinter locCouponPrinter = null;
  protected int locDefaultPriceLevel = -1;
  protected IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] locForbiddenPaymentTypes;
  protected boolean locCzyObslugaPoziomuCen;
  // Nazwa ze slownika klienta.
  protected String locName = "";

  protected IEventJournal locLog = null;

  protected ILoyaltyCustomerSession locAddCustSessionForPoints = null;


  /**
   * Jesli true, to system powinien ponownie wyliczyc rabat na kazdej
   * pozycji.
   */
  protected boolean locEnableClearDiscount = true;
  protected boolean locIsManualDiscountOverride;
  /*
   * Mapa par : ( identyfikator pozycji, wartosc rabatu nalozonego recznie przez
   * uzytkownika na pozycje)
   */
  protected HashMap<String, ILoyaltyDiscountSetter.IDiscountWithFrom> locManualItemDiscount = new HashMap<String, ILoyaltyDiscountSetter.IDiscountWithFrom>();
  protected ILoyaltyDiscountSetter.IDiscountWithFrom locManualDiscount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED);
  /*
   * Wyliczony rabat standardowy.
   */
  protected ILoyaltyDiscountSetter.IDiscountWithFrom locDiscount =  TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED);
  /*
   * Karta.
   */
  protected ICustomerCard locCard;

  /*
   * Informacja do kiedy obowiazuje karta (dotyczy w szczegolnosci kart
   * czasowych, bazujacych na abonamencie).
   */
  protected IDateTime locValidUntil = null;

  /*
   * Flaga true, gdy klient zaakceptowany.
   */
  protected boolean locAccepted = false;
  
  /*
   * Exception obl powodu odmowy akceptacji
   * mozna podac tu dany Throwable, mozna tez dac null
   */
  protected Exception locE = null;

  // mozliwosc blokowania obsugi rabatu karty
  protected boolean isCardDiscountDisabled = false;
  //mozliwosc blokowania uslugi modulu promocji PCL
  protected boolean isPCLRuleDisabled = false; 
  
  //Okreslenie, czy przeliczyc jednoczesnie rabaty globalne
  protected boolean isRuleCalculateOnSubtotal = false;
  
  //Flaga informujaca ze zostaly pobrane reguly
  protected boolean isReadRule = false;
  
  //Defniuje wariant import rule
  //Gdy NONE => nie pobieraj regul
  protected IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType locPCLoyaltyDiscountRuleRead = IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType.NONE;
  
  protected AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead ruleSourceRead = AWebLoyaltyDiscountRule.TWebLoyaltyRuleSourceRead.ALL_WITHOUT_LOYALTY_POINT;

  /**
   * Keeps only the used rules whose type is in the MPlatform rule type set, in their original
   * order; an empty list means none matched.
   */
  protected ArrayList<IPCLRuleUsed> createNewRulesFromTransaction(
    ILoyaltyDiscountSetter transaction){
    ArrayList<IPCLRuleUsed> arrUsedRules = new ArrayList<IPCLRuleUsed>();
    HashSet<?> setType = AWebLoyaltyDiscountRule.getMPlatformRuleTypeSet();
    
    for(IPCLRuleUsed rule:transaction.getUsedRules()){
      if (setType.contains(rule.getRuleType() )){
        arrUsedRules.add(rule);
      }
    }
    return arrUsedRules;
  }
  
  /**
   * Stores collaborators as given without checks; notifyPaymentFormUsed later iterates
   * forbiddenPaymentTypes and logs through log, so these must be non-null when that path runs.
   */
  public ALoyaltyCustomerSession(
          ILoyaltyUserInterface loyaltyUserInterface,
          IEventJournal log,
          IDefaultLoyaltyServiceDataProvider dataProv,
          ICouponsPmtPrinter couponPrinter,
          IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction[] forbiddenPaymentTypes,
          boolean czyObslugaPoziomuCen,
          boolean IsManualDiscountOverride,
          Exception err,
          IWebLoyaltyDiscountRule.PCLoyaltyDiscountRuleReadType pclRuleRead
          ) {

    this.locLoyaltyUserInterface = loyaltyUserInterface;
    locLog = log;
    locDataProv = dataProv;
    locCouponPrinter = couponPrinter;
    locForbiddenPaymentTypes = forbiddenPaymentTypes;
    locCzyObslugaPoziomuCen = czyObslugaPoziomuCen;
    locIsManualDiscountOverride = IsManualDiscountOverride;
    this.locE = err;
    this.locPCLoyaltyDiscountRuleRead = pclRuleRead;
  }

  @Override
  public boolean isDiscountRulesDisabled() {
    return isPCLRuleDisabled;
  }

  @Override
  public void setDiscountRulesDisabled(boolean isDisable){
    isPCLRuleDisabled = isDisable;
  }

  @Override
  public void setIsCardDiscountDisabled(boolean isDisable) {
    isCardDiscountDisabled = isDisable;
  }

  /**
   * Zwraca wartosc rabatu procentowego, domyslnie nalozonego na pozycje
   * transakcji dla danego klienta.
   *
   * @return wartosc rabatu.
   * @throws pl.com.galnolix.retail.loyalty.ELoyaltyException
   */
  public INumber getDefaultDiscountRate() throws ELoyaltyException {
    // A nonzero manual rate takes precedence; a manual VALUE discount or a zero rate falls back to
    // the computed discount.
    if(locManualDiscount.getType() == IDiscount.DiscountType.RATE){
      if(!locManualDiscount.getValue().isZero()){
        return locManualDiscount.getValue();
      }
    }
    return locDiscount.getValue();
  }

  /**
   * Zwraca numer domyslnego poziomu cen, alokowanego dla danego klienta
   */
  public int getCustomerDefaultPriceLevel() {
    // -1 signals no customer price level whenever price-level handling is off, regardless of the
    // stored level.
    if(locCzyObslugaPoziomuCen) {
      return locDefaultPriceLevel;
    } else {
      return -1;
    }
  }

  /**
   * Sprawdza dostepnosc informacji o skojarzonym z transakcja klientem
   */
  public boolean isCustomerInfo() {
    if(locCard == null) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Zwraca nazwe ze slownika klienta.
   */
  public String getCustomerName() throws ELoyaltyException {
    return locName;
  }

  @Override
  public boolean isAccepted() throws ELoyaltyException {
    return locAccepted;
  }

  public boolean isAdditionalDiscountAllowed(
          IDiscount.DiscountType type,
          INumber value) {
    // Extra discounts are allowed only in override mode, and then only when no per-item manual
    // discount exists or the manual discount is NONE or of the same type.
    if (locIsManualDiscountOverride) {
      if (locManualItemDiscount.isEmpty()
              || (locManualDiscount.getType() == IDiscount.DiscountType.NONE || locManualDiscount.getType() == type)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Zwraca pelna informacje o karcie
   */
  public ICustomerCardInfo getCardInfo() {
    if (locCard == null) {
      // Without a card, empty codes and a freshly created date stand in for the validity date.
      return TCustomersFactory.createCustomerCardInfo("", "", TDateTimeFactory.createDateTime());
    } else {
      return TCustomersFactory.createCustomerCardInfo(locCard.getCardCode(), locCard.getCustomerCode(), locValidUntil);
    }
  }

  /**
   * @param position
   * @param discount
   * @param from
   * @throws ELoyaltyException
   */
  public void setManualItemDiscount(
          int position,
          IDiscount discount,
          ILoyaltyDiscountSetter.IDiscountFrom from)
          throws ELoyaltyException {
    // Keyed by the position as a string, so a second call for the same position replaces the
    // earlier discount.
    locManualItemDiscount.put(Integer.toString(position), TDiscountFactory.createDiscountAdapter(discount, from));
  }

  @Override
  public void setManualDiscount(IDiscount discount)
          throws ELoyaltyException {
    // A NONE or zero discount also drops all per-item manual discounts.
    if (discount.getType() == IDiscount.DiscountType.NONE || discount.getValue().isZero()) {
      locManualItemDiscount.clear();
    }
    ILoyaltyDiscountSetter.DefaultDiscountFrom arg2 = ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
    // The origin is set only for positive values; zero or negative values keep NOT_DEFINED.
    if(discount.getValue().isPositive()){
      if(discount.getType()== IDiscount.DiscountType.VALUE){
        arg2 = ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_KWOTOWY_NA_CALY_PARAGON;
      } else if(discount.getType()== IDiscount.DiscountType.RATE){
        arg2 = ILoyaltyDiscountSetter.DefaultDiscountFrom.RABAT_PROCENTOWY_NA_CALY_PARAGON;
      }
    }
    this.locManualDiscount = TDiscountFactory.createDiscountAdapter(discount, arg2);
  }

  @Override
  public void setRabatProcKDR(INumber value)
          throws ELoyaltyException {
    // Ta metoda nic nie rb...
  }

  /**
   * Zwraca wartosc domyslnego rabatu stosowanego dla danej transakcji.
   */
  public IDiscount getManualDiscount() {
    return locManualDiscount;
  }

  public boolean isManualDiscountOverride() {
    return locIsManualDiscountOverride;
  }

  public boolean isManualDiscountSet() {
    // True for any nonzero value, negative included, and independent of the discount type.
    if (!(locManualDiscount.getValue().isZero())) {
      return true;
    } else {
      return false;
    }
  }

  public String getRejectionReason() {
    // Empty string when no rejection cause was recorded.
    String f = "";
    
    Throwable err = locE;
    
    if (err != null) {
      // Appends each cause message on a new line, e.g. outer "A" with cause "B" gives "A\nB"; a
      // null message is appended as the text "null".
      f = err.getMessage();
      Throwable localize = err.getCause();
            
      while (localize != null){
        f = f + "\n" + localize.getMessage();
        localize = localize.getCause();
      }
      
    }
    
    return f;
  }
  
  /**
   * Zadaniem moze byc na przyklad zapisanie wartosci na drukarce,
   * powiadomienie zdalnego serwera o wykorzystaniu kuponu itp.
   *
   * @param receiptCompleted czy transakcja zostala zakonczona.
   * @param saleInfo
   */
  public void receiptCompleted(boolean receiptCompleted,
          ISaleTransactionInfo saleInfo) {
  }

  public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter transaction) {
  }

  /**
   * Zeruje wszystkie procentowe rabaty na liniach transakcji.
   * @param transaction - transakcja.
   */
  public void clearRateDiscounts(ILoyaltyDiscountSetter transaction)
          throws ELoyaltyException {
    // Za pomoca tego interface'u mozemy zerowac rabaty.
    for (int i = 0; i < transaction.getItemsCount(); i++) {
      // Cancelled lines keep their discount.
      if (transaction.isItemStorno(i) == false) {
        transaction.resetDiscount(i);
      }
    }

    // Sekwencja blokuje ustalanie rabatu na paragonie.
    locEnableClearDiscount = false;
  }

  /**
   * Interfejs umozliwia powiadamianie systemu o uzyciu danej formy platnosci.
   * Moze to zmienic wartosc rabatu nakladanego na pozycje transakcji.
   * @param transaction - transakcja.
   */
  public void notifyPaymentFormUsed(IPaymentForm.PaymentType type, String code,
          ILoyaltyDiscountSetter transaction) {

    // Procedura determinujaca czy wykorzysta jakas forma ograniczajaca
    // naliczanie rabatu.
    boolean priceLevelChanged = false;

    // Only the first entry matching the type with rate discount forbidden is considered; later
    // entries for the same type are ignored.
    for (IDefaultLoyaltyServiceDataProvider.IPaymentTypeDiscountRestriction pair : locForbiddenPaymentTypes) {
      if (type == pair.getType()) {
        if (pair.isDiscountRateForbidden()) {
          // A payment code containing any listed exception as a substring lifts the restriction,
          // so no recalculation happens.
          if (isPfException(code, pair.getExceptionsFromForbidden()) == false) {
            // Zmiana dopuszczalnych rabatow. Wykonaj rozliczenie nakladanych
            // rabatow.
            priceLevelChanged = true;
          }
          // Nie ma potrzeby dalszego sprawdzania.
          break;
        }
      }
    }

    // Jesli zauwazono zmiane parametrow naliczania rabatow, przelicz na nowo
    // rabaty dla pozycji.
    if (priceLevelChanged == true) {
      // Errors from recalculation are logged, not propagated, so the payment notification itself
      // never fails.
      try {
        calculateDiscount(transaction);
      } catch (ELoyaltyException elex) {
        locLog.logEvent(Level.SEVERE, elex.getMessage(), elex);
      }
    }
  }

  /**
   * Sprawdza, czy kod formy platnosci zawiera ktorykolwiek z wyjatkow
   * od zakazu naliczania rabatu.
   * @param kod kod ladowany do PaymentForm
   * @param exceptions - zestaw wyjatkow od zakazu
   */
  protected boolean isPfException(String kod, String[] exceptions) {
    // Substring match: an empty exception string matches every code.
    for (int i = 0; i < exceptions.length; i++) {
      if (kod.contains(exceptions[i]) == true) {
        return true;
      }
    }
    return false;
  }
  
  public void setRuleCalculateOnSubtotal(boolean isRuleCalculateOnSubtotal){
    this.isRuleCalculateOnSubtotal = isRuleCalculateOnSubtotal;
  }
  
  /**
   * Rules run unless disabled; with subtotal calculation on, they run only for the total
   * calculation.
   */
  protected boolean isCalculateRule(boolean isTotalCalculate){
    if(this.isPCLRuleDisabled){
      return false;
    }
    if(this.isRuleCalculateOnSubtotal && !isTotalCalculate){
      return false;
    }
    return true;
  }
}
