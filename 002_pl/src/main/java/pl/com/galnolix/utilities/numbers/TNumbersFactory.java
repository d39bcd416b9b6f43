package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

/**
 * Factory and helpers for INumber; the only place outside the package that creates TNumber
 * instances.
 */
public class TNumbersFactory {

	/**
	 * Creates a {@code INumber} whose value is equal to that of the
     * specified {@code INumber}.
	 * @param num	Number wherein a new instance of class TNumbbers is created
	 * @return 		new TNumber instance
	 */
	public static INumber createNumber(INumber num)
	{
		return new TNumber(num);
	}

	/**
	 * 
	 * @param bd the bigdecimal base from which the new instance is to be created
	 * @return the new instance
	 */
	public static INumber createNumber(BigDecimal bd)
	{
		return new TNumber(bd);
	}
	
	/**
	 * Creates a {@code INumber} from the bytes of the unscaled value (bd[0]) and of the scale (bd[1])
	 * @param bd The byte arrays from which the new instance is to be created
	 * @return The new instance
	 */
	public static INumber createNumber(byte[][] bd)
	{
		return new TNumber(bd);
	}
	
	/**
	 * 
	 * @param int_base	the int base necessary to the process of creating a new instance
	 * @return			the new instance
	 */
	public static INumber createNumber(int int_base)
	{
		return new TNumber(int_base);
	}
	
	/**
	 * Creates a {@code INumber} of the double base provided
	 * @param double_base The double base from which the instance new is to be created
	 * @return The new instance
	 */
	public static INumber createNumber(double double_base)
	{
		return new TNumber(double_base);
	}
	
	/**
	 * 
	 * @param double_base	the long base necessary to the process of creating a new instance
	 * @return			the new instance
	 */
	public static INumber createNumber(long double_base)
	{
		return new TNumber(double_base);
	}
	
	/**
	 * 
	 * @param str_base - the string base of the new instance
	 * @return the new instance
	 * @throws NumberFormatException 
	 * @exception NumberFormatException  thrown when the string base can't be converted to the instance's base
	 */
	public static INumber createNumber(String str_base) throws NumberFormatException
	{
		return new TNumber(str_base);
	}
	
	/**
	 * Shared constants; INumber operations return new instances, so these are not changed by
	 * arithmetic.
	 */
	public static final INumber ZERO = TNumbersFactory.createNumber(0);
	public static final INumber ONE = TNumbersFactory.createNumber(1);
	public static final INumber TEN = TNumbersFactory.createNumber(10);
	public static final INumber HUNDRED = TNumbersFactory.createNumber(100);
	public static final INumber THOUSAND = TNumbersFactory.createNumber(1000);
		
	/**
	 * 
	 * @param num
	 * @return the sum of params entered to this method
	 */
	public static INumber sum(INumber ...num)
	{
		// Starting from ZERO, so no arguments give 0; a null element fails in add.
		INumber sum = ZERO;
		for (INumber x : num)
			sum = sum.add(x);
		
		return sum;
	}
	
	/**
	 * 
	 * @param numb
	 * @return the amount written out in words (Polish)
	 */
	public static String numberToText(INumber numb)
	{
		TPolNumberTxtConversion c = new TPolNumberTxtConversion();
		return c.convertNumber(numb);
	}
	
	public static String numberToTextEng(INumber numb)
	{
		TEngNumberTxtConversion c = new TEngNumberTxtConversion();
		return c.convertNumber(numb);
	}
	
	/**
	 * 
	 * @param nums
	 * @return the maximum value of params entered to this method
	 */
	public static INumber max(INumber ...nums)
	{
		// No arguments give null; the result is a new copy, not one of the arguments.
		INumber maxx = null;
		for (INumber i : nums)
		{
			if (maxx == null) maxx = createNumber(i);
			else
			{
				if (i.compareTo(maxx) > 0) maxx = createNumber(i);
			}
		}
		
		return maxx;
	}
	
	/**
	 * 
	 * @param nums
	 * @return the minimum value of params entered to this method
	 */
	public static INumber min(INumber ...nums)
	{
		INumber minn = null;
		for (INumber i : nums)
		{
			if (minn == null) minn = createNumber(i);
			else
			{
				if (i.compareTo(minn) < 0) minn = createNumber(i);
			}
		}
		
		return minn;
	}

	/**
	 * Process-wide and unsynchronized; when set, it replaces the default-locale symbols in every
	 * formatting call.
	 */
	private static DecimalFormatSymbols locDfs = null;
	public static void setDecimalFormatSymbols(DecimalFormatSymbols dfs)
	{
		locDfs = dfs;
	}
	
	static DecimalFormatSymbols getDecimalFormatSymbols()
	{
		return locDfs;
	}
}
