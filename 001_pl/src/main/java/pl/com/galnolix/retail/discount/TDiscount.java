/*
 * Discount record built only through the factory. The type is stored exactly as given, including
 * null. The value is stored as whatever TNumbersFactory.createNumber returns for the argument, and
 * neither field changes afterwards.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDiscount implements IDiscount
{
  private DiscountType locType = null;
  private INumber locValue = null;

  TDiscount(DiscountType argDiscountType, INumber argValue)
  {
		locType = argDiscountType;
		locValue = TNumbersFactory.createNumber(argValue);
  }
  
	
	/**
   * @return the type
   */
  @Override
	public DiscountType getType() {
		return locType;
	}

	/**
	 * @return the value
	 */
  @Override
	public INumber getValue() {
		return locValue;
	}

}
