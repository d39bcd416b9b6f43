/*
 * Carries the result of evaluating loyalty rules: the rules that fired, a flag for a discount on
 * every item, a list of TRoznicaWWartosciRabatu entries and a TLoyaltyRuleCalculatedType status.
 * Each constructor sets only part of this state, and every other field keeps its default: an empty
 * list, false, or PRZELICZONO. debug prints each fired rule with its trigger and discounted items
 * to standard output.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;

public class TLoyaltyRuleCalculated
{

  private List<IPCLRuleUsed> usedRuleList = new ArrayList<IPCLRuleUsed>();
  private List<TRoznicaWWartosciRabatu> rozniceWRabatachKwotowychList = new ArrayList<TRoznicaWWartosciRabatu>();
  private boolean isDiscountOnAllItems = false;
  private TLoyaltyRuleCalculatedType calculatedType = TLoyaltyRuleCalculatedType.PRZELICZONO;

  public TLoyaltyRuleCalculated()
  {
  }

  /**
   * Used to report a status other than PRZELICZONO; the rule list stays empty and the all-items
   * flag stays false.
   */
  public TLoyaltyRuleCalculated(TLoyaltyRuleCalculatedType calculatedType)
  {
    this.calculatedType = calculatedType;
  }

  /**
   * Stores the given list reference rather than a copy, so later changes by the caller show up
   * here. The status stays PRZELICZONO and the discount-differences list stays empty.
   */
  public TLoyaltyRuleCalculated(List<IPCLRuleUsed> usedRuleList, boolean isDiscountOnAllItems)
  {
    this.usedRuleList = usedRuleList;
    this.isDiscountOnAllItems = isDiscountOnAllItems;

  }

  public List<IPCLRuleUsed> getUsedRuleList()
  {
    return usedRuleList;
  }

  /**
   * Returns the live list itself, so callers fill it through this getter; nothing in this class
   * adds to it.
   */
  public List<TRoznicaWWartosciRabatu> getRozniceWRabatachKwotowychList()
  {
    return rozniceWRabatachKwotowychList;
  }

  public boolean isDiscountOnAllItems()
  {
    return isDiscountOnAllItems;
  }

  public TLoyaltyRuleCalculatedType getCalculatedType()
  {
    return calculatedType;
  }


  public void debug()
  {
    for (IPCLRuleUsed rule : usedRuleList)
    {
      System.out.println("Zadziałała reguła: [" + rule.getRuleName() + "], wartość rabatów: [" + rule.getDiscount() + "], ile razy: [" + rule.getHitCount() + "]");
      ArrayList<TPCLRuleUsedItem> listaTrigger = new ArrayList<TPCLRuleUsedItem>();
      ArrayList<TPCLRuleUsedItem> listaRabat = new ArrayList<TPCLRuleUsedItem>();

      for (TPCLRuleUsedItem ur : rule.getUsedItemList())
      {
        // An item whose mode is neither DISCOUNT nor TRIGGER goes into neither list, so it is not
        // printed.
        if (ur.getMode() == TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT)
            listaRabat.add(ur);
        else if (ur.getMode() == TPCLRuleUsedItem.TPCLRuleUsedItemMode.TRIGGER)
            listaTrigger.add(ur);
      }

      if (listaTrigger.size() > 0)
      {
        System.out.println(" Pozycje wyzwalające: " + listaTrigger.size());
        for (TPCLRuleUsedItem ur : listaTrigger)
        {
          System.out.println("  poz = " + ur.getKolejnosc()+" ilosc = "+ur.getQuantity());
        }
      }

      if (listaRabat.size() > 0)
      {
        System.out.println(" Pozycje rabatowane: " + listaRabat.size());
        for (TPCLRuleUsedItem ur : listaRabat)
        {
          String str = "";
            // Only RATE discounts get the expected percentage appended; for any other type the
            // line ends at the discount value.
            if (ur.getDiscountType() == IDiscount.DiscountType.RATE)
                str = " rabat procentowy = "+ur.getDiscountExpected()+"%";

          System.out.println("  poz = " + ur.getKolejnosc()+" ilość = "+ur.getQuantity() + " rabat = "+ur.getDiscountValue() + str);
        }
      }
    }

  }


  /**
   * Wynik przeliczenia reguły: trzeba ją przeliczyć jeszcze raz, trzeba
   * rozbić pozycję, nie udało się rozbić pozycji lub przeliczono.
   */
  public enum TLoyaltyRuleCalculatedType
  {
    PRZELICZ_JESZCZE_RAZ,
    ROZBIJ,
    NIE_UDALO_ROZBIC_SIE_POZYCJI,
    PRZELICZONO
  }

}
