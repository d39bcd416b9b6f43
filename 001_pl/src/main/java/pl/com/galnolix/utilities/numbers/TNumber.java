/*
 * Implements INumber over one BigDecimal field: constructors normalize strings, doubles, byte
 * arrays and other INumbers into it, and arithmetic reads the other operand through asBigDecimal,
 * so it accepts any INumber and returns a new TNumber. Only round changes an existing field, in
 * its zero branch. Formatting uses DecimalFormat with the decimal separator forced to '.'.
 */
package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

//TODO przemyœleæ pozostawienie metody equals dla klasy TNumber
// Zapewne uproci to obs³ugê.
class TNumber implements INumber
{


	private BigDecimal value = null;

	/**
	 * Konstruktor przyjmuje na wejœcie obiekt INumber i tworzy now¹ instancjê
	 * na podstawie wartoœci i precyzji zmiennej value
	 * @param number
	 */
	TNumber(INumber number)
	{
		this.value = (number.asBigDecimal()).add(BigDecimal.ZERO);

	}

	/**
	 * Konstruuje nowy obiekt zawieraj¹cy warto¹c podan¹ jako parameter<value>
	 * @param value
	 */
	TNumber(BigDecimal value)
	{
		// Adding BigDecimal.ZERO gives scale max(scale, 0), so a value with a negative scale such
		// as 1.2E+2 is stored as 120.
		this.value = value.add(BigDecimal.ZERO);

	}

	TNumber(int value)
	{
		this.value = new BigDecimal(value);
	}

	TNumber(long value)
	{
		this.value = new BigDecimal(value);
	}

	TNumber(double value)
	{
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
		// 0.1000000000000000055511151231257827021181583404541015625.
		this.value = new BigDecimal(value);
	}

	/**
	 * Konstruuje nowy obiekt zawieraj¹cy warto¹c podan¹ jako parameter<value>
	 * @param value
	 */
	TNumber(String value) throws NumberFormatException
	{
		// A blank string yields zero; otherwise one comma is the decimal separator: "12,5" gives
		// 12.5, ",5" gives 0.5, "12," gives 12 because split drops the trailing empty part, and
		// two commas throw.
		if(value.trim().length() == 0)
		{
			this.value = new BigDecimal(0);
			return;
		}

		String[] splittedValue = value.trim().split(",");
		if(splittedValue.length == 1)
			this.value = new BigDecimal(splittedValue[0]);
		else if(splittedValue.length == 2)
			this.value = new BigDecimal(splittedValue[0] + "."+splittedValue[1]);
		else
			throw new NumberFormatException();

	}

	/**
	 * Konstruuje nowy obiekt zawieraj¹cy warto¹c podan¹ jako parameter<value>
	 * @param value
	 * 	- tablica 2-elementowa,
	 *  - element 0 to bajty wartoœci bez skali (BigInteger)
	 *  - element 1 to bajty skali (BigInteger)
	 */
	TNumber(byte[][] value)
	{
		// Element 0 is read as big-endian two's complement, and only the low 32 bits of element 1
		// become the scale; e.g. {{0x04,0xD2},{0x02}} gives 1234 with scale 2, i.e. 12.34.
		BigInteger unscaledValue = new BigInteger(value[0]);
		BigInteger scale = new BigInteger(value[1]);

		this.value = new BigDecimal(unscaledValue, scale.intValue());
	}

@Override
public String toStringFormatted(String formatStr) throws NumberFormatException
{
		// Grouping and other symbols follow the default locale, but the decimal point is always
		// '.', so "0.00" formats 3.14159 as 3.14.
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		dfs.setDecimalSeparator('.');
		final DecimalFormat df = new DecimalFormat(formatStr,dfs);

		String out = null;
		try
		{
			out = df.format(value);
		}
		catch (Exception e)
		{
			throw new NumberFormatException(e.getMessage());
		}

		return out;
	}

	public String toString()
	{
		return toStringFormatted("0.0000");
	}

	public boolean equals(Object obj)
	{
		// Equality is numeric through compareTo, so 2.0 equals 2.00; other INumber implementations
		// are never equal.
		if(obj instanceof TNumber && this.compareTo((TNumber)obj) == 0)
			return true;
		else
			return false;
	}

	@Override
	public String toStringFormattedNoTrailingZeros(int scale) throws NumberFormatException
	{
		BigDecimal strippedValue = value.stripTrailingZeros();

		boolean isInt = true;
		try{
			strippedValue.toBigIntegerExact();
		}catch (ArithmeticException e) {
			isInt = false;
		}

		String formatStr = "0";

		// Decimals in the pattern match the stripped fraction, capped at scale, and the pattern
		// stays "0" when scale is 0 or less: 3.1400 gives "3.14" for scale 4, "3.1" for scale 1,
		// and 5.000 gives "5".
		if(strippedValue.scale() > 0 && !isInt)
		{
			if(strippedValue.scale() <= scale)
				formatStr += "."+String.format("%0"+ strippedValue.scale() + "d", 0);
			else if(scale > 0)
				formatStr += "."+String.format("%0"+ scale + "d", 0);
		}

		final DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		dfs.setDecimalSeparator('.');
		final DecimalFormat df = new DecimalFormat(formatStr, dfs);

		String out = null;
		try
		{
			out = df.format(value);
		}
		catch (Exception e)
		{
			throw new NumberFormatException(e.getMessage());
		}
		return out;
	}



	@Override
	public INumber abs()
	{
		return new TNumber(value.abs()); 
	}

	@Override
	public INumber add(INumber other)
	{
		return new TNumber(value.add(other.asBigDecimal()));
	}

	@Override
	public int compareTo(INumber toCompare)
	{
		return this.value.compareTo((toCompare.asBigDecimal()));
	}

	@Override
	public INumber divide(INumber divisor, int resultPrecission, INumber.ROUNDING_MODE roundingMode) throws ArithmeticException
	{
		// resultPrecission is the number of decimal places of the quotient: 1 / 3 with 2 and
		// HALF_UP gives 0.33.
		if(divisor.isZero())
			throw new ArithmeticException("Pr\ufffdba dzielenia przez 0");
		
		switch (roundingMode) 
		{
		//Round away from zero. 
		case UP:
			return new TNumber(value.divide(divisor.asBigDecimal(), resultPrecission, RoundingMode.UP));
		//Round towards zero. 
		case DOWN:
			return new TNumber(value.divide(divisor.asBigDecimal(), resultPrecission, RoundingMode.DOWN));
		//Round towards positive infinity. 
		case CEILING:
			return new TNumber(value.divide(divisor.asBigDecimal(), resultPrecission, RoundingMode.CEILING));
		//Round towards negative infinity. 
		case FLOOR:
			return new TNumber(value.divide(divisor.asBigDecimal(), resultPrecission, RoundingMode.FLOOR));
		//Round towards "nearest neighbor" unless both neighbors are equidistant, in which case round up. 
		case HALF_UP:
			return new TNumber(value.divide(divisor.asBigDecimal(), resultPrecission, RoundingMode.HALF_UP));
		//Round towards "nearest neighbor" unless both neighbors are equidistant, in which case round down. 
		case HALF_DOWN:
			return new TNumber(value.divide(divisor.asBigDecimal(), resultPrecission, RoundingMode.HALF_DOWN));
		}
		// Each of the six constants returns above; this throw satisfies the compiler, and a null
		// mode already fails with NullPointerException at the switch.
		throw new ArithmeticException((String)null);
	}

	@Override
	public INumber divideStd(INumber divisor, int resultPrecission)throws ArithmeticException
	{
		return divide(divisor, resultPrecission, ROUNDING_MODE.HALF_UP);
	}

	@Override
	public double asDouble()
	{
		return value.doubleValue();
	}

	@Override
	public int asInt()
	{
		return value.intValue();
	}

	@Override
	public long asLong() {
		return value.longValue();
	}

	@Override
	public Integer asInteger() {
		return new Integer(value.intValue());
	}

	@Override
	public BigDecimal asBigDecimal() 
	{
		return value.add(BigDecimal.ZERO);
	}

	@Override
	public INumber max(INumber other)
	{
		return new TNumber(value.max((other.asBigDecimal())));
	}

	@Override
	public INumber min(INumber other)
	{
		return new TNumber(value.min((other.asBigDecimal())));
	}

	@Override
	public INumber multiply(INumber divisor)
	{
		return new TNumber(value.multiply(divisor.asBigDecimal()));
	}

	@Override
	public INumber negate()
	{
		return new TNumber(value.negate());
	}

	@Override
	public int signum()
	{
		return value.signum();
	}

	@Override
	public INumber subtract(INumber subtrahend)
	{
		return new TNumber(value.subtract(subtrahend.asBigDecimal()));
	}

	@Override
	public int getPrecission()
	{
		// Power of ten of the lowest non-zero digit: 12.34 gives -2, 5 gives 0, 1200 gives 3.
		return -1 * value.stripTrailingZeros().scale();
	}

	
	@Override
	public INumber round(int digitsToCut)
	{
		// Rounds to digitsToCut decimal places, where negative values mean tens, hundreds and so
		// on, using HALF_UP on the magnitude and then restoring the sign: -2.345 with 2 gives
		// -2.35, and 123.45 with -1 gives 120.
		BigDecimal tValue = value.abs();
		
		if(tValue.unscaledValue() == BigInteger.ZERO)
		{
			tValue = BigDecimal.ZERO;
			this.value = BigDecimal.ZERO;
		}
		
		tValue = tValue.stripTrailingZeros();		
		// precision - scale is the position of the leading digit (3 for 123.45, -1 for 0.0678);
		// when the kept position lies more than one place above it, the result is zero, e.g.
		// 123.45 with -4.
		if(tValue.precision() - tValue.scale() + digitsToCut < 0)
			return new TNumber(0);
		
		// zaokraglenie na pierwszej cyfrze znaczacej: wynik to 0 albo jednostka na tej pozycji
		if(tValue.precision() - tValue.scale() + digitsToCut == 0)
		{
			// A MathContext precision of 0 means unlimited, so this case is handled separately and
			// only the leading digit decides: 0.0678 with 1 gives 0.1, 123.45 with -3 gives 0, and
			// 680 with -3 gives 1000.
			BigDecimal t2Value =  tValue.round(new MathContext(tValue.precision() - tValue.scale() + digitsToCut + 1, RoundingMode.DOWN));
			t2Value = t2Value.stripTrailingZeros();
			int tempScale = t2Value.scale();
			if(t2Value.movePointRight(t2Value.scale()).compareTo(new BigDecimal(5)) >= 0)
			{
				t2Value = BigDecimal.ONE.movePointLeft(tempScale-1);
			}else
				t2Value = BigDecimal.ZERO;
			INumber numberToReturn = new TNumber(t2Value);
			if(this.value.signum() < 0) numberToReturn = numberToReturn.negate();
			return numberToReturn;
		}
		
		INumber numberToReturn = new TNumber(tValue.round(new MathContext(tValue.precision() - tValue.scale() + digitsToCut, RoundingMode.HALF_UP)));
		
		if(this.value.signum() < 0) numberToReturn = numberToReturn.negate();
		return numberToReturn;
	}

	@Override
	public INumber[] divideAndRemainder(INumber divisor) throws ArithmeticException
	{
		TNumber[] tNumbArr = null;
		tNumbArr = new TNumber[2];
		
		if(divisor.isZero())
			throw new ArithmeticException("Próba dzielenia przez 0");
		
		// The quotient is truncated to an integer and the remainder takes the dividend's sign: 7.5
		// by 2 gives [3, 1.5], and -7 by 2 gives [-3, -1].
		BigDecimal[] bigArr = value.divideAndRemainder(divisor.asBigDecimal());
		tNumbArr[0] = new TNumber(bigArr[0]);
		tNumbArr[1] = new TNumber(bigArr[1]);

		return tNumbArr;
	}

	@Override
	public boolean isZero()
	{
		
		if(value.compareTo(BigDecimal.ZERO) == 0) return true;
		return false;
	}

	@Override
	public boolean isPositive()
	{
		if(value.compareTo(BigDecimal.ZERO) > 0) return true;
		return false;
		
	}

	@Override
	public boolean isNegative()
	{
		if(value.compareTo(BigDecimal.ZERO) < 0) return true;
		return false;
	}

	@Override
	public boolean isIntegral()
	{
		if(value.divideAndRemainder(BigDecimal.ONE)[1].compareTo(BigDecimal.ZERO) == 0) return true;
		return false;
	}

	@Override
	public INumber moveDecimalPoint(int move)
	{
		// A positive move multiplies by 10^move and a negative one divides: 12.5 with 2 gives
		// 1250, and with -2 gives 0.125; zero returns a new equal TNumber.
		if(move > 0) 
			return new TNumber(this.value.movePointRight(move));
		if(move < 0) 
			return new TNumber(this.value.movePointLeft((-1)* move));
		
		return new TNumber(this);
	}

	
}
