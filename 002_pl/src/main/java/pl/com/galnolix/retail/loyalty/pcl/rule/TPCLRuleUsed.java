/*
 * Holds the record of how one loyalty rule was applied to a sale document: the rule's identity and
 * type, how many times it fired, the item positions it triggered or discounted, the discount given
 * and the one expected, optional coupon and account data, and a status flag. The constructor fixes
 * the rule data and the item list. The coupon code, use type, value and coupon object, the account
 * and the status are filled in afterwards through setters, most of them package-private. The
 * getters serve the IPCLRuleUsed interface, and compareToUsedRule matches two records on rule type
 * and discount amounts.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//--------------------------------------------------------------
class TPCLRuleUsed implements IPCLRuleUsed {
    
    // objekt opisujacy zuzycie reguły na dokumencie
    private UdrIdentifier ruleId = UdrFactory.createNullIdentifier();  // identyfikator reguły
    private int hitCount = 0;                                           // ile razy dana reguła została wykonana
    private List<TPCLRuleUsedItem> usedItemList = new ArrayList<>();        // lista pozycji reguły dla których naliczono rabat lub wyzwolenie promocji
    private String couponCode = "";                                     // kod kuponu z którego wykonano regułę
    private CouponUseType couponUsedType=CouponUseType.None;           // czy kupon został użyty i jak
    private INumber discount = TNumbersFactory.ZERO;                    // rabat wykonany z reguły
    /**
     * May stay null; compareNumber treats a null on either side as a match, so a record without an
     * expected discount matches any expected discount in the other record.
     */
    private INumber discountExpected = null;                            // jaki rabat spodziewano sie - info dodatkowe
    /**
     * Stored and returned only; it plays no part in compareToUsedRule.
     */
    private INumber discountPercent = null;
    private INumber couponValue = TNumbersFactory.ZERO;                 // jesli rabat byl z kuponu wartość tego kuponu
    private String ruleName;                                            // zeby zasygnalizowac uzytkownikowi co sie stalo
    private IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType = null;
    private String ruleExternalId;
    /**
     * Null until setAccountId is called; getAccountId returns it as is.
     */
    private UdrIdentifier accountId = null;
    /**
     * Starts as OK and changes only through setOption; getStatusAsInteger turns it into 0 or 1.
     */
    private TPCLRuleUsedStatus status = TPCLRuleUsedStatus.OK;
    private ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon;

    /**
     * Set only by the constructor and read back through getLimit; nothing in this class checks
     * hitCount against it.
     */
    private int limit;

    //----------------------------------------------
    TPCLRuleUsed(UdrIdentifier ruleId, String ruleName, String ruleExternalId, IWebLoyaltyDiscountRule.WebLoyaltyRuleType ruleType, INumber discount, INumber discountExpected, INumber discountPercent, List<TPCLRuleUsedItem> usedItemList, int hitCount, int limit) {
        // The list is stored by reference, not copied, so later changes the caller makes to it
        // show up in getUsedItemList and debug. The coupon fields, account and status keep their
        // defaults until their setters run.
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.ruleExternalId = ruleExternalId;
        this.discount = discount;
        this.discountExpected = discountExpected;
        this.discountPercent = discountPercent;
        this.ruleType = ruleType;
        this.usedItemList = usedItemList;
        this.hitCount = hitCount;
        this.limit = limit;
    }

    //----------------------------------------------
    void setCouponCode(String couponCode) {
      // Package-private, like setCouponUse, setCouponValue and setCoupon, so coupon data can only
      // be attached from inside this package after construction.
      this.couponCode = couponCode;
    }

    //----------------------------------------------
    @Override
    public String getCouponCode() {
      return couponCode;
    }

    //----------------------------------------------
    void setCouponUse(CouponUseType couponUsedType) {
      this.couponUsedType = couponUsedType;
    }

    //----------------------------------------------
    @Override
    public CouponUseType getCouponUse() {
      return couponUsedType;
    }

    //----------------------------------------------
    void setDiscount(INumber discount) {
      this.discount = discount;
    }

    //----------------------------------------------
    @Override
    public INumber getDiscount() {
      return discount;
    }

    //----------------------------------------------
    @Override
    public INumber getDiscountExpected() {
        return this.discountExpected;
    }

    //----------------------------------------------
    @Override
    public INumber getDiscountPercent() {
        return this.discountPercent;
    }

    //----------------------------------------------
    @Override
    public UdrIdentifier getRuleId() {
        return this.ruleId;
    }

    //----------------------------------------------
    @Override
    public String getRuleName() {
        return this.ruleName;
    }

    //----------------------------------------------
    @Override
    public IWebLoyaltyDiscountRule.WebLoyaltyRuleType getRuleType() {
        return this.ruleType;
    }

    //----------------------------------------------
    @Override
    public String getRuleExternalId() {
        return this.ruleExternalId;
    }

    /**
     * @return the accountId
     */
    @Override
    public UdrIdentifier getAccountId() {
        return accountId;
    }

    /**
     * @param accountId the accountId to set
     */
    public void setAccountId(UdrIdentifier accountId) {
        // Public, unlike the coupon setters, and replaces the account reference without any check.
        this.accountId = accountId;
    }

    //----------------------------------------------
    @Override
    public INumber getCouponValue() {
       return couponValue;
    }

    //----------------------------------------------
    void setCouponValue(INumber couponValue) {
       this.couponValue = couponValue;
    }

   /**
     * @return the coupon
     */
    @Override
    public ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon() {
        return coupon;
    }

    /**
     * @param coupon the coupon to set
     */
    void setCoupon(ISaleTransactionInfo.ILoyaltyDiscountCoupon coupon) {
        this.coupon = coupon;
    }

    //----------------------------------------------
    public void setUsedItemList(List<TPCLRuleUsedItem> usedItemList) {
      // Replaces the stored list with the given reference; debug iterates it, so it must not be
      // null when debug runs.
      this.usedItemList = usedItemList;
    }

    //----------------------------------------------
    @Override
    public List<TPCLRuleUsedItem> getUsedItemList() {
        return this.usedItemList;
    }

    //----------------------------------------------
    @Override
    public int getHitCount() {
        return this.hitCount;
    }

    @Override
    public int getLimit() {
        return limit;
    }

    //----------------------------------------------
    public TPCLRuleUsedStatus getStatus()
    {
       return status;
    }
    
    //----------------------------------------------
    @Override
    public int getStatusAsInteger()
    {
       // OK gives 0 and NOTIFY_READ gives 1; any other status value falls through the switch and
       // keeps the initial 0. A null status makes the switch throw.
       int status = 0;
       switch(this.status)
       {
         case OK:
            status = 0;
            break;
         case NOTIFY_READ:
            status = 1;
            break;
       }
       return status;
    }

    //----------------------------------------------
    @Override
    public void setOption(TPCLRuleUsedStatus status)
    {
       this.status = status;
    }

    //----------------------------------------------
    @Override
    public boolean compareToUsedRule(IPCLRuleUsed compareTo)
    {
        // Only the rule type, the expected discount and the actual discount decide a match; rule
        // id, name, hit count, coupon data and item list are ignored. Enum constants are compared
        // by identity, and two null types also match.
        if ( this.ruleType != compareTo.getRuleType())
           return false;
        
        if (!compareNumber(this.discountExpected, compareTo.getDiscountExpected()))
                return false;
        
        if (!compareNumber(this.discount, compareTo.getDiscount()))
                return false;
        
        return true;
    }

    /**
     * Returns true when either value is null, so only two non-null numbers can cause a mismatch,
     * and those match when compareTo gives 0. For example, an expected discount of null against
     * 12.50 matches, while a discount of 10 against 9.99 does not.
     */
    private boolean compareNumber(INumber number, INumber compareTo) {
        if (number == null && compareTo == null)
                return true;
        if (number != null && compareTo == null)
                return true;
        if (number == null && compareTo != null)
                return true;
        
        return number.compareTo(compareTo) == 0;
    }

    //----------------------------------------------
    @Override
    public void debug()
    {
        // Writes to standard output rather than a logger; each used item is printed with its
        // order, mode, discount type, values and quantity.
        System.out.println("<TPCLRuleUsed>");
        System.out.println(" ruleId           = "+this.ruleId);
        System.out.println(" hitCount         = "+this.hitCount);
        System.out.println(" discount         = "+this.discount);
        System.out.println(" discountExpected = "+this.discountExpected);
        for (TPCLRuleUsedItem item: this.usedItemList) {
            System.out.println("    kolejnosc        ="+item.getKolejnosc());
            System.out.println("    typ              ="+item.getMode());
            System.out.println("    discountType     ="+item.getDiscountType());
            System.out.println("    discountValue    ="+item.getDiscountValue());
            System.out.println("    discountExpected ="+item.getDiscountExpected());
            System.out.println("    quantity         ="+item.getQuantity());
            System.out.println();
        }
        System.out.println("</TPCLRuleUsed>");
    }
}
