/*
 * Read-only rule data attached to a coupon: rule id and type, rule name, external id and two image
 * names.
 */
package pl.com.galnolix.coupons;

public interface ICouponsPmtCouponAddionalInfo 
{
	public int getRuleId();
	public int getRuleType();
	public String getRuleName();
	public String getRuleExtId();
	public String getImgName1();
	public String getImgName2();
}
