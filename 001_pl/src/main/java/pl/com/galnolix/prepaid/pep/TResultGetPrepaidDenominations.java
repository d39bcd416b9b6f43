/*
 * Builds a fixed list of prepaid products from a parsed XML reply. Each child of the "operators"
 * subelement becomes one product with its code and name, and that product's enabled "denomination"
 * children become barcode/value pairs. All parsing happens once, in the constructor, and the
 * getters then return array snapshots. A NoSuchFieldException raised during parsing is rethrown as
 * EPepEvCommunicationException, keeping the original as its cause.
 */
package pl.com.galnolix.prepaid.pep;

import java.util.ArrayList;

import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;

class TResultGetPrepaidDenominations implements IPrepaidProducts {

  /**
   * Filled only by the constructor, in the order the operator elements appear, and never changed
   * afterwards.
   */
  private final ArrayList<TPrepaidProduct> products = new ArrayList<TPrepaidProduct>();

  private class TPrepaidProduct implements IPrepaidProducts.IPrepaidProduct {

    private final String code;
    private final String name;

    /**
     * The outer constructor appends to this directly; it stays empty for an operator that is
     * disabled or not named "operator".
     */
    private final ArrayList<TPrepaidDenomination> denominations = new ArrayList<TPrepaidDenomination>();

    private TPrepaidProduct(String code, String name) {
      this.code = code;
      this.name = name;
    }

    @Override
    public String getCode() {
      return code;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public IPrepaidDenomination[] getDenominations() {
      // toArray copies into a new array, so callers cannot alter the stored list.
      return denominations.toArray(new IPrepaidDenomination[denominations.size()]);
    }

  }

  private class TPrepaidDenomination implements IPrepaidProducts.IPrepaidDenomination {

    private final String barcode;
    private final INumber value;

    private TPrepaidDenomination(String barcode, INumber value) {
      this.barcode = barcode;
      this.value = value;
    }

    @Override
    public String getBarcode() {
      return barcode;
    }

    @Override
    public INumber getValue() {
      return value;
    }
  }

  TResultGetPrepaidDenominations(IXMLElement prepaidElement) throws EPepEvCommunicationException {
    try {
      for (IXMLElement operatorElement : prepaidElement.getSubelement("operators").getSubelements()) {
        // The product is added before the name and enabled checks, so every child of "operators"
        // is listed; an operator with enabled="no" appears with zero denominations.
        TPrepaidProduct product = new TPrepaidProduct(operatorElement.getAttributes().getValue("code"), operatorElement.getAttributes().getValue("name"));
        products.add(product);
        if (operatorElement.getName().equals("operator") && operatorElement.getAttributes().getValue("enabled").equals("yes")) {
          for (IXMLElement subelement : operatorElement.getSubelements()) {
            if (subelement.getName().equals("denomination") && subelement.getAttributes().getValue("enabled").equals("yes")) {
              // Only the value text goes through TNumbersFactory; the barcode is kept as a raw
              // string.
              INumber value = TNumbersFactory.createNumber(subelement.getAttributes().getValue("value"));
              TPrepaidDenomination denomination = new TPrepaidDenomination(subelement.getAttributes().getValue("barcode"), value);
              product.denominations.add(denomination);
            }
          }
        }
      }
    } catch (NoSuchFieldException e) {
      throw new EPepEvCommunicationException("Serwer Polskie eP\u0142atno\u015bci nie przys\u0142a\u0142 pola", e);
    }
  }

  @Override
  public IPrepaidProduct[] getProducts() {
    return products.toArray(new IPrepaidProduct[products.size()]);
  }
}
