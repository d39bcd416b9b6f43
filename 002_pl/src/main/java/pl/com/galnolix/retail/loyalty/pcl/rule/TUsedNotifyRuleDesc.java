/*
 * Holds one notification rule description behind IUsedNotifyRuleDesc. The constructor stores a
 * rule id, message, show mode and two image names, and each getter returns its stored value
 * unchanged. The class is package-private, so code elsewhere gets instances through
 * TWebLoyaltyFactory.createNotifyRule.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.retail.loyalty.IUsedNotifyRuleDesc;
import pl.com.galnolix.udr.UdrIdentifier;

class TUsedNotifyRuleDesc implements IUsedNotifyRuleDesc{
    private UdrIdentifier locRuleId=null;
    private String locImgName1="";
    private String locImgName2="";
    private String locMessage=null;
    private NotifyRuleShowMode locMode=null;
    
    public TUsedNotifyRuleDesc(UdrIdentifier locRuleId, String locMessage, NotifyRuleShowMode locMode, String locImgName1, String locImgName2) {
        this.locRuleId = locRuleId;
        this.locMessage = locMessage;
        this.locMode = locMode;
        this.locImgName1=locImgName1;
        this.locImgName2=locImgName2;
    }

    @Override
    public UdrIdentifier getRuleId(){
        return locRuleId;
    }
    
    @Override
    public String getMessage(){
        return locMessage;
    }
    
    @Override
    public NotifyRuleShowMode getMode() {
        return locMode;
    }

    @Override
    public String getImgName1() {
        return locImgName1;
    }
    
    @Override
    public String getImgName2() {
        return locImgName2;
    }
}
