/*
 * Holds one parameter row from a rule's Params table that the rule builder does not interpret
 * itself: a type code, an integer value and a string value, with helpers that parse the string
 * only when asked.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TWebParamDiscountRule {
	private int paramType = -1;
	private Integer param1 = -1;
	private String param2 = null;

	public TWebParamDiscountRule(int paramType, Integer param1, String param2) {
		this.paramType = paramType;
		this.param1 = param1;
		this.param2 = param2;
	}

	public int getParamType() {
		return paramType;
	}
	public void setParamType(int paramType) {
		this.paramType = paramType;
	}
	/**
	 * The stored Integer is unboxed here, so this throws NullPointerException when param1 was set
	 * to null.
	 */
	public int getParam1() {
		return param1;
	}
	public void setParam1(Integer param1) {
		this.param1 = param1;
	}
	public String getParam2() {
		return param2;
	}
	/**
	 * Returns null when no string value is set, otherwise the string parsed as a number.
	 */
	public INumber getParam2AsINumber() {
		if(param2 != null){
			return TNumbersFactory.createNumber(param2);
		}
		return null;
	}
	/**
	 * The value must follow the pattern yyyy-MM-dd HH:mm:ss.SSS; text in any other form throws
	 * EInvalidDateTimeException.
	 */
	public IDateTime getParam2AsDate() throws EInvalidDateTimeException {
		if(param2 != null){
			return TDateTimeFactory.createDateTime("yyyy-MM-dd HH:mm:ss.SSS", param2);
		}
		return null;
	}
	public void setParam2(String param2) {
		this.param2 = param2;
	}
}
