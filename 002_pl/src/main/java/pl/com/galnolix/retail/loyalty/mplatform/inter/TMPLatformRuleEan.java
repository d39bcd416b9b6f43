/*
 * Holds one EAN entry of a promotion rule, read from JSON, where amountForDiscount and discount
 * arrive as strings and are turned into numbers.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TMPLatformRuleEan {
	private boolean isDiscounted;
	private String ean;
	private INumber amountForDiscount;
	private INumber discount;

	public boolean isDiscounted() {
		return isDiscounted;
	}

	public String getEan() {
		return ean;
	}

	public INumber getAmountForDiscount() {
		return amountForDiscount;
	}

	public INumber getDiscount() {
		return discount;
	}

	public TMPLatformRuleEan( JSONObject info) {
		this.isDiscounted = info.getBoolean("isDiscounted");
		this.ean = info.getString("ean");
		this.amountForDiscount = TNumbersFactory.createNumber(info.getString("amountForDiscount"));
		this.discount = TNumbersFactory.createNumber(info.getString("discount"));
	}

	/**
	 * Match key used by TMPLatformRule to collapse repeats: the EAN text and the isDiscounted flag
	 * must both be equal, while the amounts are ignored.
	 */
	static boolean equalsEan( TMPLatformRuleEan left, TMPLatformRuleEan right ){
		if ( !left.ean.equals(right.ean) )
			return false;
		if ( left.isDiscounted!=right.isDiscounted )
			return false;
		return true;
	}

	public void debug(){
		System.out.println("    isDiscounted = "+isDiscounted);
		System.out.println("    ean = "+ean);
		System.out.println("    amountForDiscount = "+amountForDiscount);
		System.out.println("    discount = "+discount);
	}

}
