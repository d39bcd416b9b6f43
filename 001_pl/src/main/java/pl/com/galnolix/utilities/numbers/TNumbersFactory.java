/*
 * Public way to obtain INumber values: each createNumber overload forwards to the matching
 * package-private TNumber constructor, the constants are shared instances, and sum, max and min
 * fold a varargs list through INumber's own add and compareTo.
 */
package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;


public class TNumbersFactory 
{
	public static final INumber ZERO = new TNumber(0);
	public static final INumber ONE = new TNumber(1);
	public static final INumber TEN = new TNumber(10);
	public static final INumber HUNDRED = new TNumber(100);
	public static final INumber THOUSAND = new TNumber(1000);
	
	public static INumber createNumber(byte[][] value)
	{
		return new TNumber(value);
	}


	public static INumber createNumber(INumber value)
	{
		return new TNumber(value);
	}	
	
	public static INumber createNumber(BigDecimal value)
	{
		return new TNumber(value);
	}

	public static INumber createNumber(int value)
	{
		 return new TNumber(value);
	}

	public static INumber createNumber(long value)
	{
		 return new TNumber(value);
	}

	public static INumber createNumber(double value)
	{
		 return new TNumber(value);
	}

	public static INumber createNumber(String value) throws NumberFormatException
	{
		 return new TNumber(value);
	}

	public static INumber sum(INumber... numbers)
	{
		// Starting from ZERO makes a call with no arguments return that shared constant.
		INumber sum = ZERO;

		for(INumber sigleNumber : numbers)
		{
			sum = sum.add(sigleNumber);
		}
		
		return sum;
	}
	
	public static String numberToText(INumber number)
	{
		TPolNumberTxtConversion converter = new TPolNumberTxtConversion();
		return converter.convertNumber(number);
	}
	
	public static INumber max(INumber... numbers)
	{
		INumber max = null;

		for(INumber sigleNumber : numbers)
		{
			// A strict > keeps the first of equal maxima and returns a copy of it; with no
			// arguments the result is null.
			if(max == null || sigleNumber.compareTo(max) > 0)
				max = TNumbersFactory.createNumber(sigleNumber);
		}
		
		return max;
	}	
	

	public static INumber min(INumber... numbers)
	{
		INumber min = null;

		for(INumber sigleNumber : numbers)
		{
			// As in max, ties keep the first element and an empty list yields null.
			if(min == null || sigleNumber.compareTo(min) < 0)
				min = TNumbersFactory.createNumber(sigleNumber);
		}
		
		return min;
	}	
}
