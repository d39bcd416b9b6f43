package pl.com.galnolix.prepaid;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs wejściowy dla prepaidów. Interfejs określa dane
 * do zakupienia produktu (prepaidu).
 */
public interface IPrepaidInput {

    /**
     * Everything needed to buy one prepaid product, handed to addNextPrepaid.
     */
    public String getProductBarcode();       
   
    public String getProductName();        

    public UdrIdentifier getProductId();   

    public INumber getProductPrice();            
}
