package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa narzędzie która pomaga w kalkulowaniu punktów lojalnościowych.
 */
public class TLoyaltyPointsCalculation
{
  private static String SKIP_LOYALTY_POINTS_CODE = "@SLP";

  /**
   * Dla podanej transakcji, zestawu zasad naliczania punktów tworzy tabelę
   * ze szczegółami naliczenia.
   * 
   * @param trans Transakcja ze zbiorem informacji o transakcji.
   * @param rules Tablica zasad naliczania punktów lojalnościowych.
   * @param accountMotherMode Czy naliczanie odbywa się w trybie konta głównego.
   * @param accountMotherId Identyfikator konta głównego.
   *                        Może mieć wartość NULL, wtedy nie będą naliczone punkty z zasad które opierają się
   *                        o punkty na koncie głównym (rollup).
   * @return Tabela szczegółów naliczenia.
   */
  static public TBaseUdrTable calculatePoints(ISaleTransactionInfo trans, ILoyaltyPointsRule rules[],
    boolean accountMotherMode, UdrIdentifier accountMotherId)
  {
    // Rules are processed in array order and each may add at most one detail struct; rules of
    // other types are skipped, so an empty or unmatched array yields an empty table rather than
    // null.
    TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    for (int i=0; i<rules.length; i++)
    {
      TBasicUdrStruct struct = null;
      try
      {
        if (rules[i] instanceof ILoyaltyPointsProportionalRule)
        {
          struct = calculateProportional(
            (ILoyaltyPointsProportionalRule)rules[i], trans, accountMotherMode, accountMotherId);
          if (struct != null)
            result.addElement(struct);
        }
        else if (rules[i] instanceof ILoyaltyPointsProductMixRule)
        {
          struct = calculateProductMix(
            (ILoyaltyPointsProductMixRule)rules[i], trans, accountMotherMode, accountMotherId);
          if (struct != null)
            result.addElement(struct);
        }
        else if (rules[i] instanceof ILoyaltyPointsAnyProductFromGroupRule)
        {
          struct = calculateAnyProductFromGroup(
            (ILoyaltyPointsAnyProductFromGroupRule)rules[i], trans, accountMotherMode, accountMotherId);
          if (struct != null)
            result.addElement(struct);
        }
      }
      catch (UdrException ex)
      {
        ex.printStackTrace();
      }
    }

    return result;

  }
  
  /**
   * W tablicy aktualnych zasad naliczania punktów lojalnościowych znajdzie
   * pierwszą zasadę zerującą punkty.
   * 
   * @param rules Tablica zasad naliczania punktów lojalnościowych.
   * @return Struktura szczegółu naliczenia lub null.
   */
  static public TBasicUdrStruct calculatePointsZero(ILoyaltyPointsRule rules[])
  {
    for (int i=0; i<rules.length; i++)
    {
      // Only the first no-points rule counts; any later ones are ignored.
      if (rules[i] instanceof ILoyaltyPointsNoPointsRule)
      {
        return calculateNoPoints((ILoyaltyPointsNoPointsRule)rules[i]);
      }
    }
    return null;
  }  
  
  /**
   * Prosta jak "Nie dostaniesz żadnego punktu".
   */
  static private TBasicUdrStruct calculateNoPoints(ILoyaltyPointsNoPointsRule rule)
  {
    TBasicUdrStruct result = new TBasicUdrStruct();
    result.addIdentifierValue("RuleId", rule.getRuleId());
    result.addBigDecimalValue("PointsNumber", TNumbersFactory.ZERO.asBigDecimal());
    // Type code 15 marks a zeroing detail; proportional, product mix, any-from-group and card
    // issue details use 1, 2, 3 and 14.
    result.addIntegerValue("PointsRuleType", 15);
    return result;
  }

  /**
   * Dla reguły jak "2zł = 1 punkt"
   */
  static private TBasicUdrStruct calculateProportional(ILoyaltyPointsProportionalRule rule, ISaleTransactionInfo trans,
    boolean accountMotherMode, UdrIdentifier accountMotherId)
  {
    if (!verifyDates(trans.getTransactionTime(), rule))
      return null;
    if (!verifyAccountMother(rule.isCalculatePointsOnAccountMother(), accountMotherMode, accountMotherId))
      return null;   
    
    INumber excludedItemsValue = TNumbersFactory.ZERO;
    INumber skipLoyaltyPointsValue = TNumbersFactory.ZERO;

    for (int i=0; i<trans.getItemsCount(); i++)
    {
      try
      {
        // Package lines and voided lines never count as skipped or excluded value, so they are not
        // subtracted below.
        if ((trans.getItemProductType(i) == IProduct.ProductType.PACKAGE) || trans.isItemStorno(i))
          continue;

        String productGroupName = trans.getItemProductGroup(i).getName();
        INumber itemValue = trans.getItemValue(i);

        // skan kodów @SLP
        if (productGroupName.toLowerCase().contains(SKIP_LOYALTY_POINTS_CODE.toLowerCase()))
        {
          // The absolute value is used so that refund lines, which may carry negative values,
          // still reduce the base.
          skipLoyaltyPointsValue = skipLoyaltyPointsValue.add(itemValue.abs());
        }
        // grupy/podgrupy wykluczone z obliczania punktów
        else if (rule.isGroupExcluded(trans.getItemProductGroup(i).getId()))
        {
          excludedItemsValue = excludedItemsValue.add(itemValue.abs());
        }
      }
      catch (ELoyaltyException ex)
      {
        ex.printStackTrace();
      }
    }

    // ustal wartość transakcji
    INumber trnValue = trans.getTransactionValue();

    // czy uwzględnić w transakcji wartość paczek
    if (!rule.isPackageValueExcluded())
    {
      trnValue = trnValue.add(trans.getTransactionPackagesValue());
    }

    // zwrot
    if (trans.isReceiptRefund())
      trnValue = trnValue.abs();

    INumber pkUsedValue = trnValue.subtract(skipLoyaltyPointsValue);

    // jeśli nie używasz parametru "Min/Max z wyłączonymi za sobą", to liczona wartość jest pomniejszona o pozycje wykluczone
    if (!rule.isMinMaxWithExcludedAsort())
      pkUsedValue = pkUsedValue.subtract(excludedItemsValue);

    // czy wartość liczona dla punktów mieści się w określonych ramach cenowych
    if (rule.isMinimalValue())
    {
      if (pkUsedValue.compareTo(rule.getMinimalValue()) < 0)
        return null;
    }
    if (rule.isMaximalValue())
    {
      // The maximum is exclusive: a value equal to it earns no points, while a value equal to the
      // minimum still qualifies.
      if (pkUsedValue.compareTo(rule.getMaximalValue()) >= 0)
        return null;
    }
    
    // jeśli jednak jest używany parametr "Min/Max z wyłączonymi za sobą", to wyłącz wartość pozycji wykluczonych dopiero teraz
    if (rule.isMinMaxWithExcludedAsort())
      pkUsedValue = pkUsedValue.subtract(excludedItemsValue);    

    // dzielenie przez ustalone parametry zasady punktów:
    INumber pk = TNumbersFactory.ZERO;

    // naliczanie progresywne
    if (rule.isProgessiveCalculation())
    {
      // A zero value-for-points leaves pk at zero instead of dividing, so such a rule returns a
      // detail with 0 points.
      if (!rule.getValueForPoints().isZero())
      {
        // jeśli jest MIN VALUE, to od wartości do liczenia odejmij ten min value
        if (rule.isMinimalValue())
          pkUsedValue = pkUsedValue.subtract(rule.getMinimalValue());

        // Progressive example: base 150, min 50, 20 per unit, offset 1 gives 1 + 100/20 = 6.
        pk = rule.getPointsOffset().add(pkUsedValue.divide(rule.getValueForPoints(), 6, INumber.ROUNDING_MODE.HALF_UP));
      }
    }
    // naliczanie zwykłe
    else
    {
      // jeśli jest MIN VALUE, to od wartości do liczenia NIE odejmuj ten min value
      
      if (!rule.getValueForPoints().isZero())
        pk = pkUsedValue.divide(rule.getValueForPoints(), 6, INumber.ROUNDING_MODE.HALF_UP);
    }

    //Obliczenia punktów wg sposobu zaokrąglania zasady
    TBasicUdrStruct result = new TBasicUdrStruct();
    result.addIdentifierValue("RuleId", rule.getRuleId());
    INumber pn = TNumbersFactory.ZERO;
    switch (rule.getRoundingMode())
    {
      case lprmAlwaysDown:
        // asInt truncates toward zero, so 7.5 becomes 7 before multiplying by points-for-value.
        pn = TNumbersFactory.createNumber(pk.asInt()).multiply(rule.getPointsForValue());
        break;
      case lprmAlwaysUp:
        INumber tmp = TNumbersFactory.createNumber(pk.asInt());
        // Rounds up only when there is a fraction: 7.0 stays 7, 7.2 becomes 8.
        if (tmp.compareTo(pk) < 0)
          tmp = tmp.add(TNumbersFactory.ONE);
        pn = tmp.multiply(rule.getPointsForValue());
        break;
      case lprmMath:
        pn = pk.round(0).multiply(rule.getPointsForValue());
        break;
      case lprmFractional:
        // Fractional keeps four decimal places both before and after multiplying by
        // points-for-value.
        pn = pk.round(4).multiply(rule.getPointsForValue()).round(4);
    }

    //Przy zwrocie pn jest ujemne
    if (trans.isReceiptRefund())
      pn = pn.negate();

    result.addBigDecimalValue("PointsNumber", pn.asBigDecimal());
    result.addIntegerValue("PointsRuleType", 1);
    result.addBooleanValue("CalculatePointsOnAccountMother", rule.isCalculatePointsOnAccountMother());

    return result;
  }

  /**
   * Dla zasady "za zestaw produktów dostaniesz punkty"
   */
  static private  TBasicUdrStruct calculateProductMix(ILoyaltyPointsProductMixRule rule, ISaleTransactionInfo trans, 
    boolean accountMotherMode, UdrIdentifier accountMotherId)
  {
    if (!verifyDates(trans.getTransactionTime(), rule))
      return null;

    if (!verifyAccountMother(rule.isCalculatePointsOnAccountMother(), accountMotherMode, accountMotherId))
      return null; 
    
    try
    {
      INumber points;

      // -1 means no definition seen yet; the smallest whole-set count over all products becomes
      // the number of complete mixes.
      int multiplier = -1;
      ILoyaltyPointsRule.ILoyaltyProductDef pd[] = rule.getProductMix();

      for (int i = 0; i < pd.length; i++)
      {
        int itemMultiplier = 0;
        INumber qty = TNumbersFactory.ZERO;
        for (int j = 0; j < trans.getItemsCount(); j++)
        {
          if (trans.isItemStorno(j))
            continue;

          // Quantities of every non-voided line with the same product code are summed as absolute
          // values.
          if (trans.getItemProductCode(j).compareUdr(pd[i].getProductId()) == 0)
            qty = qty.add(trans.getItemQuantity(j).abs());
        }

        try
        {
          // A zero required quantity leaves the multiplier at 0, which makes the whole mix earn
          // nothing.
          if (!pd[i].getProductQuantity().isZero()) //Quantity gdy = 0 to zabezpiecza wyskoczenie/
            itemMultiplier = qty.divide(pd[i].getProductQuantity(), 0, INumber.ROUNDING_MODE.DOWN).asInt();
        }
        catch (Exception ex)
        {
          itemMultiplier = 0;
        }

        if (multiplier == -1 || itemMultiplier < multiplier)
          multiplier = itemMultiplier;
      }

      // zestaw bez produktów
      if (multiplier == -1)
        multiplier = 0;

      points = rule.getPointsNumberForMix().multiply(TNumbersFactory.createNumber(multiplier));

      //Przy zwrocie punkty są ujemne
      if (trans.isReceiptRefund())
        points = points.negate();

      TBasicUdrStruct result = new TBasicUdrStruct();
      result.addIdentifierValue("RuleId", rule.getRuleId());
      result.addBigDecimalValue("PointsNumber", points.asBigDecimal());
      result.addIntegerValue("PointsRuleType", 2);
      result.addBooleanValue("CalculatePointsOnAccountMother", rule.isCalculatePointsOnAccountMother());

      return result;
    }
    catch (UdrException ex)
    {
      ex.printStackTrace();
    }
    catch (ELoyaltyException ex)
    {
      ex.printStackTrace();
    }

    return null;
  }  
  
  /**
   * Rozliczanie zasady "za każdy produkt z grupy dostaniesz punkty"
   * 
   * @param rule Reguła
   * @param trans Transakcja
   */
  private static TBasicUdrStruct calculateAnyProductFromGroup(ILoyaltyPointsAnyProductFromGroupRule rule, ISaleTransactionInfo trans,
    boolean accountMotherMode, UdrIdentifier accountMotherId)
  {
    if (!verifyDates(trans.getTransactionTime(), rule))
    {
      return null;
    }
    
    if (!verifyAccountMother(rule.isCalculatePointsOnAccountMother(), accountMotherMode, accountMotherId))
      return null;        

    try
    {
      INumber cnt = TNumbersFactory.ZERO;
      int ilosc;
      ILoyaltyPointsRule.ILoyaltyProductDef pd[] = rule.getProductGroup();

      for (int j = 0; j < pd.length; j++)
      {
        INumber qty = TNumbersFactory.ZERO;
        ilosc = 0;

        for (int i = 0; i < trans.getItemsCount(); i++)
        {
          if (trans.isItemStorno(i))
            continue;

          if (trans.getItemProductCode(i).compareUdr(pd[j].getProductId()) == 0)
            qty = qty.add(trans.getItemQuantity(i).abs());
        }
        try
        {
          if (!pd[j].getProductQuantity().isZero()) //Quantity gdy = 0 to zabezpiecza wyskoczenie/
            ilosc = qty.divide(pd[j].getProductQuantity(), 0, INumber.ROUNDING_MODE.DOWN).asInt();
        }
        catch (Exception ex)
        {
          ilosc = 0;
        }

        // Each product adds its own whole-set count; unlike the mix rule, one missing product does
        // not zero the total.
        cnt = TNumbersFactory.createNumber(cnt.asInt() + ilosc);
      }

      // Example: 5 sets at 1.5 points each gives 7.5, rounded to whole points.
      INumber points = rule.getPointsNumberForAnyProduct().multiply(cnt).round(0);

      //Przy zwrocie punkty są ujemne
      if (trans.isReceiptRefund())
        points = points.negate();

      TBasicUdrStruct result = new TBasicUdrStruct();
      result.addIdentifierValue("RuleId", rule.getRuleId());
      result.addBigDecimalValue("PointsNumber", points.asBigDecimal());
      result.addIntegerValue("PointsRuleType", 3);
      result.addBooleanValue("CalculatePointsOnAccountMother", rule.isCalculatePointsOnAccountMother());

      return result;
    }
    catch (UdrException ex)
    {
      ex.printStackTrace();
    }
    catch (ELoyaltyException ex)
    {
      ex.printStackTrace();
    }

    return null;
  }


  /**
   * Metoda wyszukuje czy wystąpiła reguła, która pozytywnie weryfikuje czy się
   * należy punkty w wyniku wydania karty przy kasie.
   * Reguła to ILoyaltyPointsPresentIssue.
   * 
   * @param rules Tablica zasad naliczenia.
   * @param cardNo identyfikator konta punktów zapisywany w szczególe naliczenia.
   * @param points ilość punktów do naliczenia.
   * @return Tabela z jednym szczegółem naliczenia lub null.
   */
  static public TBaseUdrTable calculatePointsFiscalIssuePoints(ILoyaltyPointsRule rules[], UdrIdentifier cardNo, INumber points)
  {
    try
    {
      TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

      boolean found = false;
      int i;
      // i is kept after the loop so the first present-issue rule supplies the RuleId below.
      for (i=0; i<rules.length; i++)
      {
        if (rules[i] instanceof ILoyaltyPointsPresentIssue)
        {
          found = true;
          break;
        }
      }

      // Null, not an empty table, means no card-issue rule exists.
      if (!found)
        return null;

      TBasicUdrStruct struct = new TBasicUdrStruct();
      struct.addIdentifierValue("RuleId", rules[i].getRuleId());
      struct.addBigDecimalValue("PointsNumber", points.asBigDecimal());
      struct.addIntegerValue("PointsRuleType", 14);
      struct.addIdentifierValue("ReceiptPointsAccountId", cardNo);
      result.addElement(struct);
      return result;

    }
    catch (UdrException ex)
    {
      ex.printStackTrace();
    }
    return null;
  }  
  
  // WERYFIKACJA DATY STARTOWEJ I KOŃCOWEJ
  private static boolean verifyDates(IDateTime transactionTime, ILoyaltyPointsProportionalRule rule)
  {
    boolean result1 = true;
    boolean result2 = true;

    // weryfikuj datę początkową zasady
    if (rule.isStartDate())
    {
      if (transactionTime.compareTo(rule.getStartDate()) < 0)
        result1 = false;
    }

    // weryfikuj datę końcową zasady
    if (rule.isEndDate())
    {
      IDateTime endDate = rule.getEndDate();
      // The end day is included. addDays is applied to the object the rule returned, which might
      // be the rule's own end date.
      endDate.addDays(1); // !!! bo zasada ma być ważna do końca dnia
      // A time equal to the start date or to end date plus one day still passes, as both checks
      // are not strict.
      if (transactionTime.compareTo(endDate) > 0)
        result2 = false;
    }

    if (!(result1 && result2))
      return false;
    else
      return true;
  }  
  
  private static boolean verifyDates(IDateTime transactionTime, ILoyaltyPointsProductMixRule rule)
  {
    boolean result1 = true;
    boolean result2 = true;

    // weryfikuj datę początkową zasady
    if (rule.isStartDate())
    {
      if (transactionTime.compareTo(rule.getStartDate()) < 0)
        result1 = false;
    }

    // weryfikuj datę końcową zasady
    if (rule.isEndDate())
    {
      IDateTime endDate = rule.getEndDate();
      endDate.addDays(1); // !!! bo zasada ma być ważna do końca dnia
      if (transactionTime.compareTo(endDate) > 0)
        result2 = false;
    }

    if (!(result1 && result2))
      return false;
    else
      return true;
  }
  
  private static boolean verifyDates(IDateTime transactionTime, ILoyaltyPointsAnyProductFromGroupRule rule)
  {
    boolean result1 = true;
    boolean result2 = true;
    
    // weryfikuj datę początkową zasady
    if (rule.isStartDate())
    {
      if (transactionTime.compareTo(rule.getStartDate()) < 0)
        result1 = false;
    }

    // weryfikuj datę końcową zasady
    if (rule.isEndDate())
    {
      IDateTime endDate = rule.getEndDate();
      endDate.addDays(1); // !!! bo zasada ma być ważna do końca dnia
      if (transactionTime.compareTo(endDate) > 0)
        result2 = false;
    }

    if (!(result1 && result2))
      return false;
    else
      return true;
  }  

  /**
   * False only when running in main-account mode for a rule that books on the main account and no
   * main account id was given.
   */
  private static boolean verifyAccountMother(boolean calculatePointsOnAccountMother, boolean accountMotherMode, UdrIdentifier accountMotherId)
  {
    if (!accountMotherMode) // nie działamy w trybie konta głównego, więc nie ma ograniczeń
      return true;
      
    if (!calculatePointsOnAccountMother) // tryb konta głównego, ale zasada nie liczy punktów na koncie głównym
      return true;
    
    // tutaj mamy system z konta głównego i musimy mieć identyfikator, żeby zadziałać
    if (accountMotherId == null)
      return false;
    
    return true;
  }

}
