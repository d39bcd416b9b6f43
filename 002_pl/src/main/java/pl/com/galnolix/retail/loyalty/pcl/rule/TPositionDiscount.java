/*
 * Carries the line data for spreading an amount discount over one receipt position: the setter
 * index, the discount per unit of price, the minimum and base prices, the quantity and the item
 * value. Fields are public and can also be changed through setValueDiscountInPrice.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// pozycja liniowa rabatu
public class TPositionDiscount
{
        public Integer index = null;                // indeks pozycji z ILoyaltyDiscountSetter
        public INumber discountInPrice = null;              // rabat w cenie
        public INumber basePriceMin = null;  
        public INumber basePrice = null;  
        public INumber quantity = null;             // ilosc z jaka jest rabatowana 
        public INumber itemValue = null;            // wartość pozycji
      
        //---------------------------------------------------------------------------            
        public TPositionDiscount(Integer index,INumber discountInPrice,INumber basePriceMin, INumber quantity,INumber itemValue, INumber basePrice)
        {
                this.index = index;
                this.discountInPrice = discountInPrice;
                this.basePriceMin = basePriceMin;
                this.basePrice=basePrice;
                this.quantity = quantity;
                this.itemValue = itemValue;
        }

        public Integer getIndex() {
            return index;
        }

        // rabat w cenie
        public void setValueDiscountInPrice(INumber discountInPrice) {
            this.discountInPrice = discountInPrice;
        }

        /**
         * Returns the per-unit discount in price, not a line total.
         */
        public INumber getValueDiscount() {
            return discountInPrice;
        }

        public INumber getBasePriceMin() {
            return basePriceMin;
        }

        public INumber getQuantity() {
            return quantity;
        }
        
        public boolean isQuantityEqualOne()
        {
            // Quantity must not be null, or this throws.
            if (this.quantity.compareTo(TNumbersFactory.ONE)==0)
                return true;
            
            return false;
        }

        //------------------------------------------------
        public INumber getDiscountValueCalculated()
        {
           // Both line totals are rounded to two decimals before subtracting. Example: base price
           // 1.99, discount in price 0.50 and quantity 3 give 5.97 minus 4.47, so 1.50.
           INumber zaokraglenie=this.basePrice.multiply(quantity).round(2).subtract((this.basePrice.subtract(this.discountInPrice)).multiply(quantity).round(2));
           return zaokraglenie;
        }
}
