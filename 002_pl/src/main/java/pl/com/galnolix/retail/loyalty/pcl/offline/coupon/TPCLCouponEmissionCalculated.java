/*
 * Collects the result of a coupon emission as two lists: the rules that were used and the coupons
 * that were issued.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.coupon;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;

/**
 * Wynik emisji kuponów: użyte reguły i wyemitowane kupony
 */
public class TPCLCouponEmissionCalculated {
	/** użyte reguły */
	private List<IPCLRuleUsed> usedRuleList =  new ArrayList<IPCLRuleUsed>();
	/** wyemitowane kupony */
	private List<ICouponsPmtCoupon> couponEmissionList = new ArrayList<ICouponsPmtCoupon>();

	
	public TPCLCouponEmissionCalculated(){
		
	}
	/**
	 * jedna reguła i jeden kupon
	 * 
	 * @param usedRule
	 * @param couponEmission
	 */
	public TPCLCouponEmissionCalculated(IPCLRuleUsed usedRule, ICouponsPmtCoupon couponEmission){
		
		// This constructor adds to the freshly created lists, so each list holds exactly one
		// element.
		this.usedRuleList.add(usedRule);
		this.couponEmissionList.add(couponEmission);
	}
	public TPCLCouponEmissionCalculated(List<IPCLRuleUsed> usedRule, List<ICouponsPmtCoupon> couponEmission){
		
		// This constructor replaces the default lists with the caller's own list objects, so
		// changes made through either reference are visible to both, and null arguments leave the
		// fields null.
		this.usedRuleList = usedRule;
		this.couponEmissionList = couponEmission;
	}
	
	public List<IPCLRuleUsed> getUsedRuleList() {
		return usedRuleList;
	}
	
	public List<ICouponsPmtCoupon> getCouponEmission() {
		return couponEmissionList;
	}
	
}
