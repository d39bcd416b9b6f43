package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * BigDecimal-backed INumber; value is never null after construction, and round may reset it to
 * zero in place.
 */
class TNumber implements INumber {

	private BigDecimal value = null;
	
	TNumber(INumber num)
	{
		value = num.asBigDecimal().add(BigDecimal.ZERO);
	}
	
	TNumber(BigDecimal bd){
		value = bd.add(BigDecimal.ZERO);
	}
	
	TNumber(int i){
		value = new BigDecimal(i);
	}
	
	TNumber(long i)
	{
		value = new BigDecimal(i);
	}

	TNumber(double d)
	{
		// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long fraction and
		// not 0.1.
		value = new BigDecimal(d);
	}
	/**
	 * Accepts either "," or "." as the decimal separator; blank input gives 0, and two or more
	 * commas throw.
	 */
	TNumber(String num) throws NumberFormatException{
		if (num.trim().length() == 0)
		{
			value = new BigDecimal(0);
			return;
		}
		String tbl[] = num.trim().split(",");
		
		if (tbl.length == 1)	
			value = new BigDecimal(tbl[0]);
		else 
			if (tbl.length != 2)
				// Więcej niż jeden przecinek
				throw new NumberFormatException();
			else
				value = new BigDecimal(tbl[0]+"."+tbl[1]);
	}
	
	/**
	 * bytebuf[0] holds the two's-complement unscaled value and bytebuf[1] the scale, e.g.
	 * {0x04,0xD2} with {2} gives 12.34.
	 */
	TNumber(byte[][] bytebuf)
	{
		BigInteger unscaledVal = new BigInteger(bytebuf[0]); 
		BigInteger scale = new BigInteger(bytebuf[1]);
		value = new BigDecimal(unscaledVal, scale.intValue());
	}
	
	public String toStringFormatted(String format) throws NumberFormatException
	{
		// The separator is forced to '.', but a factory-wide symbol set, if one is set, replaces
		// it completely, separator included.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		dfs.setDecimalSeparator('.');
		
		if (TNumbersFactory.getDecimalFormatSymbols() != null)
			dfs=TNumbersFactory.getDecimalFormatSymbols();
		
		DecimalFormat df = new DecimalFormat(format, dfs);
		
		try{
			return df.format(value);
		}
		 catch (Exception e)
		 {
			throw new NumberFormatException(e.getMessage());
		 }
	}
	
	@Override
    public String toString()
    {
		// Always prints four decimal places, so toString output does not show the real scale.
		return toStringFormatted("0.0000");
    }
	
	@Override
	public boolean equals(Object obj) {
	    // Compares by value only, so 1.0 equals 1.00; hashCode is not overridden to match.
	    if (obj instanceof TNumber &&
	        compareTo((TNumber)obj) == 0)
	        return true;
	    return false;
	}	
	
	/**
	 * 	metoda pomocnicza chcąc formatować liczby xxx.yy lub xxx.0 wyrzuca wszystkie niepotrzebne 0 na końcu
	 *  dla liczb ze zbyt duzą ilością miejsc fractionDigits wyrzuca, okrąglając do fractionDigits miejsc po przecinku  
	 */
	public String toStringFormattedNoTrailingZeros(int fractionDigits) throws NumberFormatException{

		// Strips trailing zeros only to choose the pattern; the unstripped value is what gets
		// formatted.
		BigDecimal j = value.stripTrailingZeros();
		boolean decimal = true;
		try {
			//Jeżeli po stripTrailingZeros j jest liczbą całkowitą 
			j.toBigIntegerExact();
			//bez części dziesiętnej
			decimal = false;
		} catch (ArithmeticException e) {
			// liczba ma część dziesiętną
		}
		
		String pattern = "0";
		if (j.scale() > 0 && decimal == true) {

			if (j.scale() <= fractionDigits) {
				// Builds a pattern with exactly scale fraction digits, e.g. scale 2 gives "0.00".
				pattern = String.format("0.%0" + j.scale() +"d", 0);
			} else {
				// Too many fraction digits are rounded to fractionDigits by DecimalFormat; with
				// fractionDigits <= 0 the pattern stays "0".
				if (fractionDigits > 0)
					pattern = String.format("0.%0" + fractionDigits +"d", 0);
			}
		}
			
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		if (TNumbersFactory.getDecimalFormatSymbols() != null)
			dfs=TNumbersFactory.getDecimalFormatSymbols();
		
		// Unlike toStringFormatted, this sets '.' on the factory-wide symbol set itself, so the
		// change stays for later callers.
		dfs.setDecimalSeparator('.');
		
		DecimalFormat df = new DecimalFormat(pattern, dfs);
		
		try{
			return df.format(value);
		}
		 catch (Exception e)
		 {
			throw new NumberFormatException(e.getMessage());
		 }
	}
	
	@Override
	public INumber abs(){
		return new TNumber(value.abs());
	}

	@Override
	public INumber add(INumber other){
		return new TNumber(value.add(other.asBigDecimal()));
	}

	@Override
	public int compareTo(INumber other){
		return value.compareTo(other.asBigDecimal());
	}

	@Override
	public INumber divide(INumber other, int scale, ROUNDING_MODE roundingMode) throws ArithmeticException{
		// Checked here so the message is specific; BigDecimal would throw anyway.
		if (other.isZero()){
			throw new ArithmeticException("Próba dzielenia przez 0");
		}
        switch (roundingMode)
        {
        case CEILING:
        	return new TNumber (value.divide(other.asBigDecimal(), scale,  RoundingMode.CEILING));
        case DOWN:
        	return new TNumber (value.divide(other.asBigDecimal(), scale,  RoundingMode.DOWN));
        case FLOOR:
        	return new TNumber (value.divide(other.asBigDecimal(), scale,  RoundingMode.FLOOR));
        case HALF_DOWN:
        	return new TNumber (value.divide(other.asBigDecimal(), scale,  RoundingMode.HALF_DOWN));
        case HALF_UP:
        	return new TNumber (value.divide(other.asBigDecimal(), scale,  RoundingMode.HALF_UP));
        case UP:
        	return new TNumber (value.divide(other.asBigDecimal(), scale,  RoundingMode.UP));
        default:
        	throw new ArithmeticException();
        }
	}
	
	/**
	 * Dzieli liczby używajac standardowego modelu zaokrąglania (HALF_UP)
	 * z podaną liczbą znaczących po przecinku (scale)
	 * @return TNumber
	 * @throws ArithmeticException
	 */
	@Override
	public INumber divideStd(INumber other, int scale) throws ArithmeticException{
		return divide(other, scale, ROUNDING_MODE.HALF_UP);
	}

	@Override
	public double asDouble(){
		return value.doubleValue();
	}

	@Override
	public int asInt(){
		return value.intValue();
	}

	@Override
	public long asLong(){
		return value.longValue();
	}

	@Override
	public Integer asInteger(){
		return new Integer(value.intValue());
	}
	
	@Override
	public BigDecimal asBigDecimal(){
		// Returns a new BigDecimal equal to value.
		return value.add(BigDecimal.ZERO);
	}

	@Override
	public INumber max(INumber val){
		return new TNumber(value.max(val.asBigDecimal()));
	}
	
	@Override
	public INumber min(INumber val){
		return new TNumber(value.min(val.asBigDecimal()));
	}

	@Override
	public INumber multiply(INumber multiplicand){
		return new TNumber(value.multiply(multiplicand.asBigDecimal()));
	}

	@Override
	public INumber negate(){
        return new TNumber (value.negate());
	}

	@Override
	public int signum(){
		return value.signum();
	}

	@Override
	public INumber subtract(INumber other){
		return new TNumber(value.subtract(other.asBigDecimal()));   
	}
	
	/**
	 * Zwraca precyzję.
	 * Precyzja różni się od dokładności (scale) swoim znakiem. Dokładność jest wartością dodatnia, a precyzja ujemną 
	 * @return precyzję
	 */
	@Override
	public int getPrecission()
	{
		// Example: 12.3400 strips to 12.34, scale 2, giving -2; 1200 strips to scale -2, giving 2.
		return(-1*value.stripTrailingZeros().scale());
	}
	
	/**
	 * Metoda zaokrągla liczbę (HALF_UP) do scale miejsc po przecinku
	 * @param scale
	 * @return zaokraglona liczba
	 */
	@Override
	public INumber round(int scale)
	{
		// Rounds the magnitude and puts the sign back at the end, so HALF_UP works symmetrically
		// around zero.
		BigDecimal bd = value.abs();
		// Jeżeli wartość "zerowa" to zwracamy zero :)
		if (bd.unscaledValue() == BigInteger.ZERO)
		{
			bd = BigDecimal.ZERO;
			value = BigDecimal.ZERO;
		}
		
		bd = bd.stripTrailingZeros();
		//Sprawdzam tu czy scale nie przekracza precyzji
		if ((bd.precision() - bd.scale()) + scale < 0)
			return new TNumber(0);
		//Gdy ilosc znaczących po przecinku wraz z scale równa się 0 to wykonuję ten kod
			if ((bd.precision() - bd.scale()) + scale == 0)
			{
				bd = bd.round(new MathContext((bd.precision() - bd.scale()) + scale + 1, RoundingMode.DOWN)).stripTrailingZeros();
				int ilosc = bd.scale();
				
				if (bd.movePointRight(bd.scale()).compareTo(new BigDecimal(5)) >= 0)
					bd = BigDecimal.ONE.movePointLeft(ilosc - 1);
				else 
					bd = BigDecimal.ZERO;

				INumber num = new TNumber(bd);
				if (value.signum() < 0)
					num = num.negate();
				
				return num;
			}
		// HALF_UP to the derived digit count, e.g. 12.345 at scale 2 keeps 4 digits and gives
		// 12.35.
		INumber num =  new TNumber(bd.round(new MathContext((bd.precision() - bd.scale()) + scale, RoundingMode.HALF_UP)));
		if (value.signum() < 0) 
				num = num.negate();
		return num;
		
	}
	
	@Override
	public INumber round(int scale, ROUNDING_MODE roundingMode)
	{
		BigDecimal bd = value.abs();
		if (bd.unscaledValue() == BigInteger.ZERO)
		{
			bd = BigDecimal.ZERO;
			value = BigDecimal.ZERO;
			return new TNumber(bd);
		}
		
		bd = bd.stripTrailingZeros();
		
		// The magnitude is rounded, so CEILING and FLOOR are UP or DOWN by the sign of the value.
		if (roundingMode == ROUNDING_MODE.CEILING)
			roundingMode = value.signum() < 0 ? ROUNDING_MODE.DOWN : ROUNDING_MODE.UP;
		else if (roundingMode == ROUNDING_MODE.FLOOR)
			roundingMode = value.signum() < 0 ? ROUNDING_MODE.UP : ROUNDING_MODE.DOWN;
		
		// Too small to reach the target position: UP gives one unit at that position, with the
		// sign of the value; other modes give 0.
		if ((bd.precision() - bd.scale()) + scale < 0)
			if (roundingMode == ROUNDING_MODE.UP)
			{ 
				bd = BigDecimal.ONE;
				if (scale < 0)
					bd = bd.movePointRight(-1*scale);
				else
					bd = bd.movePointLeft(scale);
				return new TNumber(value.signum() < 0 ? bd.negate() : bd);
			}
			else return new TNumber(0);
		
		if ((bd.precision() - bd.scale()) + scale == 0)
		{
			
			bd = bd.round(new MathContext((bd.precision() - bd.scale()) + scale + 1, RoundingMode.DOWN)).stripTrailingZeros();
			int ilosc = bd.scale();
			
			BigDecimal bd2 = bd.movePointRight(bd.scale());
			BigDecimal bd3 = BigDecimal.ZERO;
			
			INumber num;

			
			switch (roundingMode)
	         {
	         case DOWN:
	        	 bd3 = BigDecimal.ZERO;
	        	 break;
	         case UP:
	        	 bd3 = BigDecimal.ONE;
	        	 if (scale < 0)
					bd3 = bd3.movePointRight(-1*scale);
	        	 else
					bd3 = bd3.movePointLeft(scale);
	        	 break;
	         case HALF_DOWN:
	        	 bd3 = value.abs().setScale(scale, RoundingMode.HALF_DOWN).stripTrailingZeros();
	        	 break;
	         // HALF_UP rounds half up here.
	         default:
	        	
	        	if (bd2.compareTo(new BigDecimal(5)) >= 0)
	        	 bd3 = BigDecimal.ONE.movePointLeft(ilosc - 1);
	        	
	        	else bd3 = BigDecimal.ZERO;
	        	break;
	         }
			num = new TNumber (bd3);
			
			if (value.signum() < 0)
				num = num.negate();
			
			return num;
		}
		
		INumber num =  new TNumber(bd.round(new MathContext((bd.precision() - bd.scale()) + scale, RoundingMode.HALF_UP)));
		switch (roundingMode)
        {
        case HALF_DOWN:
        	num = new TNumber (bd.round(new MathContext((bd.precision() - bd.scale()) + scale, RoundingMode.HALF_DOWN)));
        	break;
        case DOWN:
        	num = new TNumber (bd.round(new MathContext((bd.precision() - bd.scale()) + scale, RoundingMode.DOWN)));
        	break;
        case UP:
        	num = new TNumber (bd.round(new MathContext((bd.precision() - bd.scale()) + scale, RoundingMode.UP)));
        	break;
        default:
        	break;
        }
		if (value.signum() < 0) 
				num = num.negate();
		return num;
		
	}

	
	/** 
	 * Metoda dzieli bieżącą liczbę przez divisor zwraca dwuelementową tablicę, 
	 * gdzie pierwszy element tablicy jest ilorazem wartości całkowitych, 
	 * a drugi element tablicy jest resztą z dzielenia tak aby ilorazby tego by mnożony przez dzielnik +  reszta dała liczbę dzielną
	 * Przykładowo: 
	 * 		liczba dzielna = 10
	 * 		dzielnik = 6
	 * 
	 * metoda zwróci dwuelementową tablicę 
	 * tabl[0] = 1 (wynik dzielenia wartości całkowitej liczby dzielnej przez dzielną) 
	 * tabl[1] = 4 (reszta z dzielenia lub mówiąc dokładniej liczba która by trzeba było doliczyć do iloczynu ilorazu przez dzielna, 
	 * 				aby uzyskać wartość liczby dzielnej) 
	 * jak widać tabl[0]*6 = 6
	 * 6+4  = 10 = liczba dzielna :-)
	 * 
	 * @param other = dzielnik
	 * @return  dwuelementową tablicę, gdzie pierwszy element tablicy jest ilorazem wartości całkowitych, a drugi resztą z dzielenia
	 */
	@Override
	public INumber[] divideAndRemainder(INumber other) throws ArithmeticException{
		BigDecimal[] bd;
		TNumber[] tbl = new TNumber[2];
		
		if (other.isZero()){
			throw new ArithmeticException("Próba dzielenia przez 0");
		}
		bd = value.divideAndRemainder(other.asBigDecimal());
		tbl[0] = new TNumber(bd[0]);
		tbl[1] = new TNumber(bd[1]);
		
		return tbl;
	}

	/**
	 * metoda sprawdza czy liczba jest zerem
	 * @return 
	 * 		true -  gdy liczba jest zerem
	 * 		false - gdy liczba nie jest zerem
	 */
	@Override
	public boolean isZero() {
		if (value.compareTo(BigDecimal.ZERO) == 0)
		{
			return true;
		}	
		return false;
	}
	
	/**
	 * metoda sprawdza czy liczba jest większa od 0
	 * @return 
	 * 		true -  gdy liczba jest większa od 0
	 * 		false - gdy liczba nie jest większa od 0
	 * 		false - gdy liczba jest równa 0
	 */
	@Override
	public boolean isPositive() {
		if (value.compareTo(BigDecimal.ZERO) > 0)
		{
			return true;
		}	
		return false;
	}
	
	/**
	 * metoda sprawdza czy liczba jest mniejsza od 0
	 * @return 
	 * 		true -  gdy liczba jest mniejsza od 0
	 * 		false - gdy liczba nie jest mniejsza od 0
	 * 		false - gdy liczba jest równa 0
	 */
	@Override
	public boolean isNegative() {
		if (value.compareTo(BigDecimal.ZERO) < 0)
		{
			return true;
		}	
		return false;
	}
	
	/*
	 * metoda sprawdza czy liczba nie ma części ułamkowej
	 * @return
	 * 		true - gdy liczba nie ma cześci ułamkowej
	 * 		false - gdy liczba ma część ułamkową
	 */
	@Override
	public boolean isIntegral () {
		BigDecimal[] bd;
		// The remainder of dividing by 1 is the fractional part; a zero remainder at any scale
		// counts as integral.
		bd = value.divideAndRemainder(BigDecimal.ONE);
		if (bd[1].compareTo(BigDecimal.ZERO) == 0)
		{
			return true;
		}	
		return false;
	}
	
	@Override
	public INumber moveDecimalPoint (int number) {
		if (number > 0)
			return new TNumber(value.movePointRight(number));
		if (number < 0)
			return new TNumber(value.movePointLeft(-number));
		// Zero shift still returns a new instance.
		return new TNumber(this);
		
	}


}
