/*
 * Captures one receipt item as quantity, unit price, value, base prices and a UUID, so
 * discount-splitting code can test different quantity splits without touching the receipt. One
 * constructor reads every field from an ILoyaltyDiscountSetter by item position and decides
 * whether an amount discount may be granted. The other builds a piece from given numbers and
 * always allows the discount. duplicate() gives a separate holder that callers can change without
 * altering the source.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.UUID;

import pl.com.galnolix.utilities.numbers.INumber;

public class TPozycjaDoRabatuKwotowego {

    public int poz = 0;
    public INumber quantity = null;
    public INumber price = null;
    public INumber value = null;
    public INumber basePrice = null;//cena bazowa bez rabatow detal
    public INumber basePriceMin = null;//minimalna wartosc ceny dla cen hurtowych
    /**
     * Stays false unless the reading constructor's checks pass or the value-based constructor is
     * used.
     */
    public boolean isAllowDiscount = false;
    public UUID uuId = null;

    /**
     * Used only by duplicate(), which fills every field itself.
     */
    private TPozycjaDoRabatuKwotowego() {
    }

    public TPozycjaDoRabatuKwotowego(ILoyaltyDiscountSetter loyaltyZeroImpl, boolean sprawdzCzyOtwartaCena, int itemPoz) throws ELoyaltyException {
        poz = itemPoz;
        quantity = loyaltyZeroImpl.getItemQuantity(itemPoz);
        price = loyaltyZeroImpl.getPrice(itemPoz);
        value = loyaltyZeroImpl.getItemValue(itemPoz);
        basePrice = loyaltyZeroImpl.getItemBasePrice(itemPoz);
        basePriceMin = loyaltyZeroImpl.getItemBasePriceMin(itemPoz);
        uuId = loyaltyZeroImpl.getItemUUID(itemPoz);

        // The discount is allowed only when the caller asks for this check, the position has an
        // open price or takes only the card discount, and it is not cancelled (storno), a package
        // or prepaid. With the check off the flag stays false.
        if (sprawdzCzyOtwartaCena) {
            if (loyaltyZeroImpl.isItemPriceOpenOrOnlyDiscountFromCard(itemPoz)) {//sprawdz lub OPCJA CENA RĘCZNA + RABAT Z KARTY

                if (!loyaltyZeroImpl.isItemStorno(itemPoz) && !loyaltyZeroImpl.isItemPackage(itemPoz) && !loyaltyZeroImpl.isItemPrepaid(itemPoz)) {//rabatu kwotowego nie mozna udzielic na -stornowana pozycja
                    isAllowDiscount = true;
                }

            }
        }

    }

    /**
     * Builds a split piece of an existing position: poz and uuId point back to the source item,
     * and the discount flag is set true without any checks.
     */
    public TPozycjaDoRabatuKwotowego(INumber aQuantity, INumber aPrice, INumber aValue, INumber aBasePrice, INumber aBasePriceMin, int aItemPoz, UUID aUuId) {
        poz = aItemPoz;
        quantity = aQuantity;
        price = aPrice;
        value = aValue;
        basePrice = aBasePrice;
        basePriceMin = aBasePriceMin;
        uuId = aUuId;
        isAllowDiscount = true;
    }

    /**
     * Copies field references, so the INumber and UUID objects are shared with the source, but
     * reassigning a field of the copy leaves the source's field unchanged.
     */
    public TPozycjaDoRabatuKwotowego duplicate() {
        TPozycjaDoRabatuKwotowego itemDuplicate = new TPozycjaDoRabatuKwotowego();
        itemDuplicate.poz = poz;
        itemDuplicate.quantity = quantity;
        itemDuplicate.price = price;
        itemDuplicate.value = value;
        itemDuplicate.basePrice = basePrice;
        itemDuplicate.basePriceMin = basePriceMin;
        itemDuplicate.isAllowDiscount = isAllowDiscount;
        itemDuplicate.uuId = uuId;
        return itemDuplicate;
    }

    public void debug() {
        System.out.println("poz = " + poz + " quantity = " + quantity + " price = " + price + " value = " + value);
    }
}
