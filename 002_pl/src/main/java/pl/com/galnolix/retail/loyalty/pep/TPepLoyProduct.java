/*
 * Holds one receipt line as sent to the loyalty client; the fields are set once in the
 * constructor. toXML turns the line into a "prd" element with short attribute names. The amount is
 * written with three decimals and the price and value with two, so an amount of 1.5 becomes
 * "1.500". The excise flag is written as "true" or "false".
 */
package pl.com.galnolix.retail.loyalty.pep;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

class TPepLoyProduct {

    final String ean;
    final String name;
    final INumber amount;
    final INumber price;
    final INumber value;
    final boolean excisable;

    TPepLoyProduct(String aEan, String aName, INumber aAmount, INumber aPrice, INumber aValue, boolean aExcisable) {
        ean = aEan;
        name = aName;
        amount = aAmount;
        price = aPrice;
        value = aValue;
        excisable = aExcisable;
    }

    TXMLElement toXML() {
        TXMLElement productEl = new TXMLElement("prd", "");
        productEl.addAttribute("ean", ean);
        productEl.addAttribute("nam", name);
        productEl.addAttribute("amt", amount.toStringFormatted("0.000"));
        productEl.addAttribute("prc", price.toStringFormatted("0.00"));
        productEl.addAttribute("val", value.toStringFormatted("0.00"));
        productEl.addAttribute("exc", excisable ? "true" : "false");
        return productEl;
    }
}
