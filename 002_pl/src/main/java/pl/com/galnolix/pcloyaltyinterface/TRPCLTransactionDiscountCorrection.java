/*
 * Describes one discount correction sent with a transaction. It is serialized as a
 * "discountCorrection" element carrying only attributes, and it is compared for equality inside
 * TRPCLTransaction.compareTo.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItemDiscount.DiscountSrc;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.xml.TXMLElement;

public class TRPCLTransactionDiscountCorrection implements Comparable<TRPCLTransactionDiscountCorrection> {

    private String code = null;
    private INumber value = null;
    private DiscountSrc src = null;
    private INumber points = null;

    public TRPCLTransactionDiscountCorrection(DiscountSrc src, String code, INumber value, INumber points) {
        this.src = src;
        this.code = code;
        this.value = value;
        this.points = points;
    }
    
    /**
     * All four fields must be non-null. nom is formatted with two decimals and points with four.
     */
    TXMLElement toXML(){
        TXMLElement discountcorrection = new TXMLElement("discountCorrection", "");
        discountcorrection.addAttribute("src", src.getSrc());
        discountcorrection.addAttribute("code", code);
        discountcorrection.addAttribute("nom", value.toStringFormatted("0.00"));        
        discountcorrection.addAttribute("points", points.toStringFormatted("0.0000"));
        return discountcorrection;
    }

    @Override
    public int compareTo(TRPCLTransactionDiscountCorrection o) {
        if(!this.src.equals(o.src))return -1;
        if(!this.code.equals(o.code))return -1;
        if(this.value.compareTo(o.value) != 0)return -1;
        if(this.points.compareTo(o.points) != 0)return -1;
        return 0;
    }
    
}
