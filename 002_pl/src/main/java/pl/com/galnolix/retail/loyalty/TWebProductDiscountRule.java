/*
 * Holds one product entry of a loyalty rule: its identifier, code, type, quantity, price and
 * Param1. Type, quantity and price can be changed, which lets the rule builder fold repeated
 * product rows into one entry. The two compare methods decide whether two entries are the same
 * product.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public class TWebProductDiscountRule {
	private UdrIdentifier productId;
	private String productCode;
	private Integer type;
	private INumber quantity;
	private INumber price;
	private INumber param1;
	
	public TWebProductDiscountRule(UdrIdentifier productId, String productCode, Integer type, INumber quantity, INumber price, INumber param1) {
		this.productId = productId;
		this.productCode = productCode;
		this.type = type;
		this.quantity = quantity;
		this.price = price;
		this.param1 = param1;
	}
	
	public UdrIdentifier getProductId() {
		return productId;
	}
	public String getProductCode() {
		return productCode;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public INumber getQuantity() {
		return quantity;
	}
	public void setQuantity(INumber quantity) {
		this.quantity = quantity;
	}
	public INumber getPrice() {
		return price;
	}
	public void setPrice(INumber price) {
		this.price = price;
	}
	public INumber getParam1() {
		return param1;
	}
	
	/**
	 * Two entries match when compareUdr reports 0. This entry's productId must be non-null.
	 */
	public boolean compareByProductId(TWebProductDiscountRule discountRule) throws UdrException {
		if (productId.compareUdr(discountRule.getProductId()) == 0) {
			return true;
		}
		return false;
	}
	/**
	 * Codes are compared case-insensitively, so "ab12" matches "AB12". This entry's code must be
	 * non-null, and a null code on the other entry gives false.
	 */
	public boolean compareByProductCode(TWebProductDiscountRule discountRule) throws UdrException {
		if (productCode.equalsIgnoreCase(discountRule.getProductCode())) {
			return true;
		}
		return false;
	}
}
