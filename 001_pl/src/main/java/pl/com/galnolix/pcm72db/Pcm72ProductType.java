/*
 * Translates between the retail product-type enum and the PCM register's pair of type and subtype
 * codes, in both directions. The constructors fill the two fields from an enum value, and the int
 * constructor first converts its code through the factory. The static method maps a stored pair
 * back to a retail int code. The mapping is not symmetric: for type 0, subtypes 1, 3 and unlisted
 * values read back as ARTICLE.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;

/** Reprezentuje kombinację Type i Subtype kasy PCM
 *  Na podstawie ProductType steruje produktami na kasie PCM.
 *  Odczytuje Type i Subtype z produktów kasy PCM
 */
public class Pcm72ProductType {

    /**
     * Any enum value without a case in the switch keeps these defaults, so it is stored as 0/0,
     * the same pair as ARTICLE.
     */
    private int pcmType = 0;
    private int pcmSubtype = 0;
    
    /**
     * The int code is turned into the enum first, so both constructors share one mapping.
     */
    public Pcm72ProductType(int productType) {
        this(TRetailProductFactory.convertType(productType));
    }
    
    public Pcm72ProductType(IProduct.ProductType type)
    {
        switch (type) {
            case ARTICLE:
                pcmType = 0;
                pcmSubtype = 0;
                break;
            case FUEL:
                pcmType = 0;
                pcmSubtype = 2;
                break;
            case PACKAGE:
                pcmType = 1;
                pcmSubtype = 0;
                break;
            case PREPAID:
                pcmType = 3;
                pcmSubtype = 0;
                break;
            case SERVICE:
                pcmType = 2;
                pcmSubtype = 0;
                break;
            case VIGNETTE:
                pcmType = 0;
                pcmSubtype = 4;
                break;
            case GASTROSET:
                pcmType = 0;
                pcmSubtype = 5;
                break;                
        }
    }

    /** Zamienia pola Type i Subtype z kasy PCM na typ Produktu
     * 
     * @param pcmType
     * @param pcmSubtype
     * @return 
     */
    public static int getProductType(int pcmType, int pcmSubtype) {
        // A non-zero type is returned as the raw number itself, without conversion through the
        // factory.
        int productType = pcmType;
        
        // Only type 0 looks at the subtype. For example, 0/2 gives the FUEL code and 0/5 the
        // GASTROSET code, while any other subtype gives the ARTICLE code.
        if(pcmType == 0) {
            switch(pcmSubtype) {
                case 0 :
                    productType = TRetailProductFactory.convertType(IProduct.ProductType.ARTICLE);
                    break;
                case 1 :
                    productType = TRetailProductFactory.convertType(IProduct.ProductType.ARTICLE);
                    break;
                case 2 :
                    productType = TRetailProductFactory.convertType(IProduct.ProductType.FUEL);
                    break;
                case 3 :
                    productType = TRetailProductFactory.convertType(IProduct.ProductType.ARTICLE);
                    break;
                case 4 :
                    productType = TRetailProductFactory.convertType(IProduct.ProductType.VIGNETTE);
                    break;
                case 5 :
                    productType = TRetailProductFactory.convertType(IProduct.ProductType.GASTROSET);
                    break;
                default:
                    productType = TRetailProductFactory.convertType(IProduct.ProductType.ARTICLE);
                    break;
            }
        }
        return productType;
    }
    
    public int getPcmType() {
        return pcmType;
    }

    public int getPcmSubtype() {
        return pcmSubtype;
    }
    
}
