/*
 * Turns the service's transaction-info reply into one object holding the call result and the parts
 * of the reply body. createFromXML always parses the "result" element first and reads "body" only
 * when the code is EWSError.OK. The card entry, rule-application entry, coupon entry and the two
 * emission lists are filled from that body. After a non-OK result the three entries stay null and
 * both lists are empty. The getters return the stored lists themselves, so changes made through
 * them reach this object.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyWSError.EWSError;
import pl.com.galnolix.utilities.xml.IXMLElement;

public class TRPCLTransInfoAnswer {
    private TRPCLResult result = null;
    private TRPCLCardEntry cardEntry = null;
    private TRPCLTransInfoEntry transInfoEntry = null;
    private TRPCLCouponEntry couponEntry = null;
    /**
     * These initial lists are replaced by the ones the constructor receives.
     */
    private ArrayList<TRPCLTransactionVoucher> voucherEmissionList = new ArrayList();
    private ArrayList<TRPCLTransactionCoupon> couponEmissionList = new ArrayList();

    TRPCLTransInfoAnswer(TRPCLResult result, TRPCLCardEntry cardEntry, TRPCLTransInfoEntry transInfoEntry, TRPCLCouponEntry couponEntry, ArrayList<TRPCLTransactionVoucher> voucherEmissionList, ArrayList<TRPCLTransactionCoupon> couponEmissionList) {
        this.result = result;
        this.cardEntry = cardEntry;
        this.transInfoEntry = transInfoEntry;
        this.couponEntry = couponEntry;
        this.voucherEmissionList= voucherEmissionList;
        this.couponEmissionList = couponEmissionList;
    }
    
    static TRPCLTransInfoAnswer createFromXML(IXMLElement xml) throws NoSuchFieldException {

        ArrayList<TRPCLTransactionVoucher> voucherEmissionList = new ArrayList();
        ArrayList<TRPCLTransactionCoupon> couponEmissionList = new ArrayList();
        // A failure to read the result element surfaces here as NoSuchFieldException and stops the
        // whole parse.
        TRPCLResult result = TRPCLResult.createFromXML(xml.getSubelement("result"));
        TRPCLCardEntry cardEntry = null;
        TRPCLTransInfoEntry transInfoEntry = null;
        TRPCLCouponEntry couponEntry = null;
        
        //Parsowanie kolejnych pół bazując na statusie
        if (result.getResultCode() == EWSError.OK) {                        
            // An OK reply is expected to carry "body", and the card entry is always built from it.
            IXMLElement body = xml.getSubelement("body");              
            cardEntry = TRPCLCardEntry.createFromXML(body);            
            
            // "ruleApplItems" is fetched whether or not it has rules. The rule entry is built only
            // when at least one "ruleAppl" child exists, and it then receives every child of
            // ruleApplItems.
            IXMLElement ruleApplItems = body.getSubelement("ruleApplItems");            
            if (ruleApplItems.hasSubelement("ruleAppl"))
                transInfoEntry = TRPCLTransInfoEntry.createFromXML(body, ruleApplItems.getSubelements());            
            
            if(body.hasSubelement("coupon")){
                IXMLElement couponItem = body.getSubelement("coupon");            
                couponEntry  = TRPCLCouponEntry.createFromXML(couponItem);
                // The coupon's optional "id" attribute becomes the rule id. Integer.valueOf throws
                // NumberFormatException for non-numeric text, which ends parsing.
                String ruleId = couponItem.getAttributes().getValue("id");
                if (ruleId!= null)
                    couponEntry.setRuleId(Integer.valueOf(ruleId));
            }
                        
            if(body.hasSubelement("voucherEmItems")){
                IXMLElement voucherEmIt = body.getSubelement("voucherEmItems");
                // Every child of voucherEmItems is parsed as a voucher, whatever its tag name.
                for(IXMLElement it: voucherEmIt.getSubelements()){
                    voucherEmissionList.add(TRPCLTransactionVoucher.createFromXML(it));
                }      
            }
            
            if(body.hasSubelement("couponEmItems")){                
                IXMLElement couponEmIt = body.getSubelement("couponEmItems");
                // Each child of couponEmItems becomes a coupon built by
                // TRPCLTransactionCoupon.createFromXML, so its rule info is null.
                for(IXMLElement it: couponEmIt.getSubelements()){
                    couponEmissionList.add(TRPCLTransactionCoupon.createFromXML(it));
                }
            }
            
        }
                
        // For a non-OK result this passes null entries and two empty lists.
        return new TRPCLTransInfoAnswer(result, cardEntry, transInfoEntry, couponEntry, voucherEmissionList, couponEmissionList);
    }
    
    public TRPCLResult getResult() {
        return result;
    }

    public TRPCLCardEntry getCardEntry() {
        return cardEntry;
    }

    public TRPCLTransInfoEntry getTransInfoEntry() {
        return transInfoEntry;
    }

    public TRPCLCouponEntry getCouponEntry() {
        return couponEntry;
    }

    public ArrayList<TRPCLTransactionVoucher> getVoucherEmissionList() {
        return voucherEmissionList;
    }


    public ArrayList<TRPCLTransactionCoupon> getCouponEmissionList() {
        return couponEmissionList;
    }
       
}
