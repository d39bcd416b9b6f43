/*
 * Describes one receipt position that took part in a loyalty rule: its order index and UUID, and
 * whether it triggered the rule, was discounted, or was discounted by compensation. It also holds
 * the discount type and amount, the expected discount, the quantity and a points value. All fields
 * are set once by the package-private constructor and are only read afterwards. Two helpers turn
 * the mode and the discount type into integer codes.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.UUID;

import pl.com.galnolix.pos72db.Pos72ReceiptItemRule;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLRuleUsedItem
{
    //**************************************************
    public enum TPCLRuleUsedItemMode
    {
       TRIGGER,
       DISCOUNT,
       DISCOUNT_BY_COMPENSATION
    }
    
    // a to opisuje że dana pozycja wyzwoliła regułę
    private int index=0;                                          // jakiej pozycji dotyczyła reguła
    private UUID uuid;                                                    // guid pozycji dotyczącej reguły
    private TPCLRuleUsedItemMode mode = TPCLRuleUsedItemMode.DISCOUNT;    // czy była to pozycja wyzwalająca czy rabatowana
    private IDiscount.DiscountType discountType = IDiscount.DiscountType.VALUE;             // jaki był typ rabatu dla tej pozycji VALUE = kwotowy i RATE=procentowy
    private INumber discountValue = TNumbersFactory.ZERO;                 // jaki rabat naliczyłby się jeśli ta pozycja zostałaby rabatowana tą regułą
    private INumber discountExpected = null;                              // jaki rabat był spodziewany na tej pozycji - info dodatkowe
    private INumber quantity = null;                                      // jakiej ilości dotyczyła pozycja wyzwalająca
    private INumber pointsValue = TNumbersFactory.ZERO;
    
    //**************************************************
    TPCLRuleUsedItem(int kolejnosc,UUID uuid,TPCLRuleUsedItemMode mode,IDiscount.DiscountType discountType,INumber discountValue,INumber discountExpected,INumber quantity,INumber pointsValue)
    {
        this.index = kolejnosc;
        this.uuid = uuid;
        this.mode = mode;
        this.discountType = discountType;
        this.discountValue = discountValue;
        this.discountExpected = discountExpected;
        this.quantity = quantity;
        this.pointsValue = pointsValue;
    }

    public void debug()
    {
            // Prints the order index, mode, discount and quantity to standard output; pointsValue
            // and discountExpected are not printed.
            System.out.println("kolejnosc     ="+index);
            System.out.println("mode           ="+mode);
            System.out.println("discount      ="+discountType+"  "+discountValue);
            System.out.println("discountValue ="+discountValue);
            System.out.println("quantity      ="+quantity);
    }

    public TPCLRuleUsedItemMode getMode() {
        return mode;
    }

    public int getModeAsInteger() {
        // Each of the three modes maps to its own Pos72ReceiptItemRule constant. The initial
        // znDiscount only satisfies definite assignment, because every enum value has a case. A
        // null mode makes the switch throw a NullPointerException.
        int mode = Pos72ReceiptItemRule.znDiscount;
        switch(this.mode)
        {
          case DISCOUNT:
              mode = Pos72ReceiptItemRule.znDiscount;
              break;
          case TRIGGER:
              mode = Pos72ReceiptItemRule.znTrigger;
              break;
          case DISCOUNT_BY_COMPENSATION:
              mode = Pos72ReceiptItemRule.znDiscountByCompensation;
              break;
        }
        return mode;
    }

    /**
     * Returns the index field, which the constructor fills from its kolejnosc argument.
     */
    public int getKolejnosc() {
        return index;
    }

    public UUID getUUID() {
        return uuid;
    }

    public INumber getQuantity() {
        return quantity;
    }

    public INumber getDiscountValue() {
        return discountValue;
    }

    public INumber getDiscountExpected() {
        return discountExpected;
    }

    public IDiscount.DiscountType getDiscountType() {
        return discountType;
    }

    public int getDiscountTypeAsInt() {
        // VALUE gives 0 and RATE gives 1. Every other discount type, such as MARKUP_VALUE, falls
        // to the default and also gives 0, so this code cannot tell it apart from VALUE. A null
        // type makes the switch throw.
        int value = 0;
        switch(this.discountType)
        {
              case VALUE:
                    value = 0;
                    break;
              case RATE:
                    value = 1;
                    break;
              default:
                    value = 0;
                    break;
        }
	return value;
    }

    public INumber getPointsValue() {
        return pointsValue;
    }
}
