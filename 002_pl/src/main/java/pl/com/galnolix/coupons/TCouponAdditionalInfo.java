/*
 * Holds a coupon's rule data. All six values are set once by the constructor and only read
 * afterwards, since the class has no setters.
 */
package pl.com.galnolix.coupons;

public class TCouponAdditionalInfo implements ICouponsPmtCouponAddionalInfo
{

	/**
	 * The constructor always overwrites these initializers; -1 and empty strings are the same
	 * values TCoupon and the factory pass for coupons without rule data.
	 */
	private int ruleId = -1;
	private int ruleType = -1;
	private String ruleName = "";
	private String ruleExtId = "";
	private String imgName1 = "";
	private String imgName2 = "";
	
	/**
	 * ruleId is an Integer unboxed into an int field, so passing null throws NullPointerException.
	 */
	public TCouponAdditionalInfo(Integer ruleId, int ruleType, String ruleName, String ruleExtId, String imgName1, String imgName2) 
	{
		this.ruleId = ruleId;
		this.ruleName = ruleName;
		this.ruleExtId = ruleExtId;
		this.imgName1 = imgName1;
		this.imgName2 = imgName2;
		this.ruleType = ruleType;
	}

	@Override
	public int getRuleId() 
	{
		return ruleId;
	}

	@Override
	public int getRuleType()
	{
		return ruleType;
	}
	
	@Override
	public String getRuleName() 
	{
		return ruleName;
	}

	@Override
	public String getRuleExtId()
	{
		return ruleExtId;
	}

	@Override
	public String getImgName1()
	{
		return imgName1;
	}

	@Override
	public String getImgName2()
	{
		return imgName2;
	}	

}
