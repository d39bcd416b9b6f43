/*
 * Builds IPCLRuleUsed records that describe how a loyalty rule was applied to a sale, and converts
 * them to and from UDR structures and receipt-points rows. Every create method goes through the
 * TPCLRuleUsed constructor and then sets coupon fields with setters. Those without explicit counts
 * use hit count 1, status 0 and, unless a list is given, an empty item list. webRuleDesc2Udr
 * writes a record with its per-item table, while webRuleDescfromUdr and webRuleDescfromRp rebuild
 * a narrower record from stored data. Coupon use is stored as 2 for emission and 3 for
 * consumption, and any other value means none.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.pos72db.Pos72ReceiptPoints;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TWebLoyaltyFactory {

    /**
     * This is the factory path to the package-private TUsedNotifyRuleDesc, and all five arguments
     * pass through unchanged.
     */
    public static IUsedNotifyRuleDesc createNotifyRule(UdrIdentifier locRuleId, String locMessage, 
            IUsedNotifyRuleDesc.NotifyRuleShowMode locMode, String locImgName1, String locImgName2){
        return new TUsedNotifyRuleDesc(locRuleId, locMessage, locMode, locImgName1, locImgName2);
    }
    
    /**
     * Id, name and external id come from the rule, while the caller supplies the hit count and
     * status.
     */
    public static IPCLRuleUsed createRuleDescDiscount(IWebLoyaltyDiscountRule rule, 
            INumber discount, INumber discountExpected, INumber discountPercent, INumber unitpartdiscount,
            IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruletyp, List<TPCLRuleUsedItem> usedItems, int hitCount, int status){
        return new TPCLRuleUsed(rule.getRuleId(),rule.getName(), rule.getExternalId(), 
                ruletyp, discount, discountExpected, discountPercent, usedItems, hitCount, status);
    }

    /**
     * A present record has no name, external id, expected value or percent. The account id set
     * here is what webRuleDesc2Udr writes as ReceiptPointsAccountId for the fiscal present rule
     * type.
     */
    public static IPCLRuleUsed createRuleDescFiscalPresent(UdrIdentifier rule, 
            INumber discountValue, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruletyp, UdrIdentifier accountId){
        TPCLRuleUsed ret=new TPCLRuleUsed(rule, null, null, ruletyp, discountValue, 
                null, null, new ArrayList(), 1, 0);
        ret.setAccountId(accountId);
        return ret;
    }
    
    /**
     * An emission record carries only the rule id, coupon code, value and type, with no used
     * items.
     */
    public static IPCLRuleUsed createRuleDescCouponEmission(UdrIdentifier rule, 
            String couponcode, INumber discountValue, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruletyp){
        TPCLRuleUsed ret=new TPCLRuleUsed(rule, null, null, ruletyp, discountValue, 
                null, null, new ArrayList(), 1, 0);
        ret.setCouponUse(IPCLRuleUsed.CouponUseType.Emission);
        ret.setCouponCode(couponcode);
        return ret;
    }

    /**
     * This consumption overload is for callers that have only a rule id, so name and external id
     * are passed in directly. Expected and percent stay null, so webRuleDesc2Udr writes neither
     * Number_2 nor Number_3.
     */
    public static IPCLRuleUsed createRuleDescCouponRealization(UdrIdentifier rule,String rulename,String ext, String couponcode, 
            ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruletyp, 
            INumber discountValue, INumber couponValue, List<TPCLRuleUsedItem> usedItems){
        TPCLRuleUsed ret=new TPCLRuleUsed(rule, rulename, ext, ruletyp, discountValue, 
                null, null, usedItems, 1, 0);
        ret.setCouponUse(IPCLRuleUsed.CouponUseType.Consuption);
        ret.setCouponCode(couponcode);
        ret.setCouponValue(couponValue);
        ret.setCoupon(coupon);
        return ret;
    }

    /**
     * Works like the overload above, but reads id, name and external id from the rule. It also
     * stores discount and discountPercent in the constructor's expected and percent positions.
     */
    public static IPCLRuleUsed createRuleDescCouponRealization(IWebLoyaltyDiscountRule rule, 
            String couponcode, ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruletyp, 
            INumber discountValue, INumber discount, INumber discountPercent, 
            INumber couponValue, List<TPCLRuleUsedItem> usedItems){
        TPCLRuleUsed ret=new TPCLRuleUsed(rule.getRuleId(), rule.getName(), rule.getExternalId(), 
                ruletyp, discountValue, discount, discountPercent, usedItems, 1, 0);
        ret.setCouponUse(IPCLRuleUsed.CouponUseType.Consuption);
        ret.setCouponCode(couponcode);
        ret.setCouponValue(couponValue);
        ret.setCoupon(coupon);
        return ret;
    }
    
    public static TBasicUdrStruct webRuleDesc2Udr(IPCLRuleUsed ruledesc) throws UdrException{
        // Returns null instead of a structure when the rule id is a null identifier, so callers
        // must check the result before storing it.
        if (ruledesc.getRuleId().isNull()) return(null);
        TBasicUdrStruct ret=new TBasicUdrStruct();
        ret.addIdentifierValue("RuleId", ruledesc.getRuleId());
        ret.addBigDecimalValue("DiscountedValue", ruledesc.getDiscount().asBigDecimal());
        // The account is written only for the fiscal present rule type, and only when an account
        // id is set and is not a null identifier.
        if ((ruledesc.getRuleType()!=null) && 
                (ruledesc.getRuleType()==IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_FiskalneWydaniePrezentu) &&
                (ruledesc.getAccountId()!=null) && (!ruledesc.getAccountId().isNull())) {
            // getStringFromId yields an empty string when the id cannot be turned into an int.
            ret.addStringValue("ReceiptPointsAccountId", String.valueOf(getStringFromId(ruledesc.getAccountId())));
        }
        // Coupon fields are written only for a non-empty code. ReceiptPointsType becomes 2 for
        // Emission, 3 for Consuption and stays 1 for any other use, the same numbers
        // webRuleDescfromRp reads back.
        if (ruledesc.getCouponCode().length()>0) {
            ret.addStringValue("CouponCode", ruledesc.getCouponCode());
            int zn=1;
            switch (ruledesc.getCouponUse()){
                case Emission: zn=2;
                    break;
                case Consuption: zn=3;
                    break;
            }
            ret.addIntegerValue("ReceiptPointsType", zn);
        }
        // Optional numbers are skipped when null, so the structure simply lacks those fields.
        if (ruledesc.getDiscountExpected()!=null)
            ret.addBigDecimalValue("Number_2", ruledesc.getDiscountExpected().asBigDecimal());
        if (ruledesc.getDiscountPercent()!=null)
            ret.addBigDecimalValue("Number_3", ruledesc.getDiscountPercent().asBigDecimal());
        ret.addIntegerValue("Int_1", ruledesc.getHitCount());
        ret.addIntegerValue("Int_2", ruledesc.getStatusAsInteger());
        
        // Each used item becomes one nested structure inside ReceiptItemRuleTbl, in list order.
        // The table is added even when the list is empty.
        TBaseUdrTable tblitems=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for(TPCLRuleUsedItem item : ruledesc.getUsedItemList()){
            TBasicUdrStruct itemstruct=new TBasicUdrStruct();
            itemstruct.addIntegerValue("KolejnoscNaParagonie", item.getKolejnosc());
            // The UUID is stored in string form. Discount value, mode and discount type are always
            // written, while expected value, quantity and points are written only when present.
            itemstruct.addStringValue("UUIDReceiptItem",item.getUUID().toString());
            itemstruct.addBigDecimalValue("Number1", item.getDiscountValue().asBigDecimal());
            if (item.getDiscountExpected()!=null)
                itemstruct.addBigDecimalValue("Number2", item.getDiscountExpected().asBigDecimal());
            if (item.getQuantity()!=null)
                itemstruct.addBigDecimalValue("Number3", item.getQuantity().asBigDecimal());
            if (item.getPointsValue()!=null)
                itemstruct.addBigDecimalValue("Number4", item.getPointsValue().asBigDecimal());
            itemstruct.addIntegerValue("Int1", item.getModeAsInteger());
            itemstruct.addIntegerValue("Int2", item.getDiscountTypeAsInt());
            tblitems.addElement(itemstruct);
        }
        ret.addTableValue("ReceiptItemRuleTbl", tblitems);
        return(ret);
    }

    public static IPCLRuleUsed webRuleDescfromUdr(UdrStruct udrstruct) throws UdrException{
        UdrIdentifier rule=udrstruct.getFieldIdentifierValue("RuleId");
        // Only the rule id, the discount, the coupon code and, for RuleType 10, an account are
        // restored. Everything else keeps constructor defaults: hit count 1, status 0, no items,
        // and null name and type.
        TPCLRuleUsed ret=new TPCLRuleUsed(rule, null, null, null, null, null, null, new ArrayList(), 1, 0);
        // DiscountedValue, the name webRuleDesc2Udr writes, takes precedence over Discount. With
        // neither field present the discount stays null.
        if (udrstruct.hasField("DiscountedValue"))
            ret.setDiscount(TNumbersFactory.createNumber(udrstruct.getFieldBigDecimalValue("DiscountedValue")));
        else if (udrstruct.hasField("Discount"))
            ret.setDiscount(TNumbersFactory.createNumber(udrstruct.getFieldBigDecimalValue("Discount")));
        if (udrstruct.hasField("CouponCode"))
            ret.setCouponCode(udrstruct.getFieldStringValue("CouponCode"));
        if (udrstruct.hasField("ReceiptPointsAccountId"))
            ret.setCouponCode(udrstruct.getFieldStringValue("ReceiptPointsAccountId"));
        if (udrstruct.hasField("RuleType")){
            // For RuleType 10, a non-empty Str1 holds the account as a decimal int, so "42"
            // becomes the id created from 42. A non-numeric Str1 makes Integer.valueOf throw
            // NumberFormatException out of this method.
            if (udrstruct.getFieldIntegerValue("RuleType").intValue()==10){
                if ((udrstruct.getFieldStringValue("Str1")!=null) && 
                        (udrstruct.getFieldStringValue("Str1").length()>0)){
                    ret.setAccountId(TUdrIdFactory.createIdFactory().createFromInt(
                            Integer.valueOf(udrstruct.getFieldStringValue("Str1"))));
                }
            }
            
        }
        
        return(ret);
    }
    
    /**
     * Maps a receipt-points row: the rule id comes through the given factory, the discount from
     * Number_1 and the coupon code from Str1. Any Throwable along the way makes the method return
     * null rather than a partial record.
     */
    public static IPCLRuleUsed webRuleDescfromRp(Pos72ReceiptPoints rp, IUdrIdFactory factory){
        TPCLRuleUsed ret=null;
        try{
            ret=new TPCLRuleUsed(factory.createFromInt(rp.getRuleId()), null, null, null, rp.getNumber_1(), null, null, new ArrayList(), 1, 0);
            ret.setCouponCode(rp.getStr1());
            // None is set first, so a type other than 2 or 3 leaves the record with no coupon use.
            ret.setCouponUse(IPCLRuleUsed.CouponUseType.None);
            switch(rp.getType()){
                case 2:ret.setCouponUse(IPCLRuleUsed.CouponUseType.Emission);break;
                case 3:ret.setCouponUse(IPCLRuleUsed.CouponUseType.Consuption);break;
            }
        }catch(Throwable t){
            return(null);
        }
        return(ret);
    }
    
    /**
     * Builds one used-item entry for the lists passed to the create methods and written by
     * webRuleDesc2Udr, passing every argument to the constructor unchanged.
     */
    public static TPCLRuleUsedItem createPCLRuleUsedItem(int no, UUID uuid, 
                                                TPCLRuleUsedItem.TPCLRuleUsedItemMode mode, 
                                                IDiscount.DiscountType type, INumber val, 
                                                INumber exp, INumber qty, 
                                                INumber pointsValue) {
        return new TPCLRuleUsedItem(no, uuid, mode, type, val, exp, qty,pointsValue);
    }
 
    /**
     * Converts an id to its int form as text. On UdrException it prints the stack trace and
     * returns an empty string, so the caller still writes the field.
     */
    private static String getStringFromId(UdrIdentifier id){
        String ret="";
        try {
            ret=String.valueOf(TUdrIdFactory.createIdFactory().getIntFromId(id));
        } catch (UdrException ex) {
            ex.printStackTrace();
        }
        return (ret);
    }
}
