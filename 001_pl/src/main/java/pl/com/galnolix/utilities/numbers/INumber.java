package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;

//TODO przemyœleæ pozostawienie metody equals dla klasy TNumber
// Zapewne uproci to obs³ugê.
public interface INumber 
{

	/**
	 * formatStr is a DecimalFormat pattern and always uses a dot as the decimal separator.
	 */
	public String toStringFormatted(String formatStr) throws NumberFormatException;
	public String toStringFormattedNoTrailingZeros(int scale) throws NumberFormatException;
	
	public INumber abs();
	public INumber add(INumber other);
	public int compareTo(INumber toCompare);
	public INumber divide(INumber divisor, int resultPrecission, ROUNDING_MODE roundingMode) throws ArithmeticException;
	public INumber divideStd(INumber divisor, int resultPrecission) throws ArithmeticException;
	public double asDouble();
	public int asInt();
	public long asLong();
	public Integer asInteger();
	public BigDecimal asBigDecimal();
	public INumber max(INumber other);
	public INumber min(INumber other);
	public INumber multiply(INumber divisor);
	public INumber negate();
	public int signum();
	public INumber subtract(INumber subtrahend);
	public int getPrecission();
	/**
	 * Rounds to significant digits relative to the integer part; see the implementation for the
	 * exact meaning of the argument.
	 */
	public INumber round(int engineeringPrecission);
	public INumber[] divideAndRemainder(INumber divisor) throws ArithmeticException;
	
	public boolean isZero();
	public boolean isPositive();
	public boolean isNegative();
	public boolean isIntegral();
    
	
    public INumber moveDecimalPoint(int move);
	
	/**
	 * Mirrors the java.math.RoundingMode values of the same names, except HALF_EVEN and
	 * UNNECESSARY.
	 */
	public static enum ROUNDING_MODE {    

        /**
         * Round towards positive infinity.  If the result is positive, behaves
         * as for <code>ROUND_UP</code>; if negative, behaves as for
         * <code>ROUND_DOWN</code>.  Note that this rounding mode never decreases the
         * calculated value.
         */
        CEILING,

        /**
         * Round towards zero.  Never increments the digit prior to a discarded
         * fraction (i.e., truncates).  Note that this rounding mode never
         * increases the magnitude of the calculated value.
         */
        DOWN,

        /**
         * Round towards negative infinity.  If the result is positive, behave
         * as for <code>ROUND_DOWN</code>; if negative, behave as for
         * <code>ROUND_UP</code>.  Note that this rounding mode never increases the
         * calculated value.
         */
        FLOOR,

        /**
         * Round towards "nearest neighbor" unless both neighbors are equidistant,
         * in which case round down.  Behaves as for <code>ROUND_UP</code> if the discarded
         * fraction is &gt; 0.5; otherwise, behaves as for <code>ROUND_DOWN</code>.
         */
        HALF_DOWN,

        /**
         * Round towards "nearest neighbor" unless both neighbors are equidistant,
         * in which case round up.  Behaves as for <code>ROUND_UP</code> if the discarded
         * fraction is &ge; 0.5; otherwise, behaves as for <code>ROUND_DOWN</code>.  Note
         * that this is the rounding mode that most of us were taught in
         * grade school.
         */
        HALF_UP,

		/**
         * Round away from zero.  Always increments the digit prior to a
         * nonzero discarded fraction.  Note that this rounding mode never
         * decreases the magnitude of the calculated value.
         */
        UP};
}
