/*
 * Filters loyalty rules down to those active at this moment, judged by weekday and an optional
 * daily time window. The current time is read once, so every rule is checked against the same
 * instant. Kept rules come back in input order as a new array, and empty input gives an empty
 * array.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TWebLoyaltyFuntionsPeriodicity {
    
    public static IWebLoyaltyDiscountRule[] filtrRuleActiveNow(IWebLoyaltyDiscountRule[] rulelist){
        ArrayList<IWebLoyaltyDiscountRule> ret=new ArrayList<IWebLoyaltyDiscountRule>();
        IDateTime now=TDateTimeFactory.createDateTime();
        for(IWebLoyaltyDiscountRule rule:rulelist){
            try{
                // Each time bound is a time of day, so a duplicate is given today's date before it
                // is compared with now. Both bounds are inclusive.
                if (rule.getDayOfWeek().contains(now.getDayInWeek())){
                    boolean checkTimeTo=true;
                    // Without timeFrom, the window starts at the beginning of the day and only
                    // timeTo, if set, limits it.
                    if (rule.getTimeFrom()!=null){
                        // When timeTo is earlier than timeFrom, the window wraps past midnight.
                        // For 22:00 to 06:00, a time of 03:00 is kept, while 12:00 falls after
                        // 06:00 and before 22:00 and is skipped. checkTimeTo is then cleared
                        // because timeTo has already been handled.
                        if ((rule.getTimeTo()!=null) && 
                                (rule.getTimeTo().compareTo(rule.getTimeFrom())<0)){
                            // time range crosses midnight: inactive only between timeTo and timeFrom
                            IDateTime ot=rule.getTimeFrom().duplicate();
                            ot.setDate(now.getYear(), now.getMonth(), now.getDay());
                            IDateTime do1=rule.getTimeTo().duplicate();
                            do1.setDate(now.getYear(), now.getMonth(), now.getDay());
                            if ((now.compareTo(do1)>0) && (now.compareTo(ot)<0)){
                                continue;
                            }
                            checkTimeTo=false;
                        }else{
                            IDateTime ot=rule.getTimeFrom().duplicate();
                            ot.setDate(now.getYear(), now.getMonth(), now.getDay());
                            if (now.compareTo(ot)<0) continue;
                        }
                    }
                    if (checkTimeTo && (rule.getTimeTo()!=null)){
                        IDateTime do1=rule.getTimeTo().duplicate();
                        do1.setDate(now.getYear(), now.getMonth(), now.getDay());
                        if (now.compareTo(do1)>0) continue;
                    }
                    ret.add(rule);
                }
            }catch(EInvalidDateTimeException dtex){
                dtex.toString();
            }
        }
        return ret.toArray(new IWebLoyaltyDiscountRule[ret.size()]);
    }

}
