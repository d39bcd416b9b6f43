package pl.com.galnolix.utilities.numbers;

import java.math.BigDecimal;

/**
 * Arbitrary-precision decimal number used for amounts; every arithmetic method returns a new
 * instance and leaves its operands unchanged.
 */
public interface INumber {
	
	/**
	 * 
	 * @return Liczba sformatowana w postaci łancucha
	 * @throws NumberFormatException
	 */
	String toStringFormatted(String format) throws NumberFormatException;
	
	/**
	 * metoda pomocnicza  przycina koncowe zera, zaokrąglając do fractionDigits miejsc po przecinku
	 * @param fractionDigits
	 * @return Liczba sformatowana w postaci łańcucha, przycięta do fractionDigits miejsc po przecinku
	 * @throws NumberFormatException
	 */
	String toStringFormattedNoTrailingZeros(int fractionDigits) throws NumberFormatException;
	
	/**
	 * @return Wartość bezwzględna liczby (see BigDecimal.abs())
	 * @see BigDecimal.abs()
	 */
	public INumber abs();
	
	/**
	 * Zwraca liczbę o wartości this + other
	 * @param other - liczba dodawana do bieżącej
	 * @return Liczba będąca sumą this i other
	 */
	public INumber add(INumber other);
	
	/**
	 * Porównuje dwie liczby
	 * @param other Liczba porównywana z bieżącą 
	 * @return -1,0 lub 1 jeżeli liczba bieżąca jest mniejsza, równu lub większa niż parametr other
	 */
    public int compareTo(INumber other);

	
	/**
     * Zwraca liczbę stanowiącą wynik dzielenia bieżącej liczby przez parametr other.
     * Liczba precyzja liczby wynikowej (scale) podana jest w zadeklarowanymi zaokrągleniem. 
     * @param other		Liczba która jest dzielnikiem
     * @param scale Precyzja/dokładność liczby wynikowej
     * @param roundingMode Rodzaj zaokrąglenia
     * @return Referencja do obiektu zawierającego wynik dzielenia
     * @throws ArithmeticException Wyjątek zgłaszany w przypadku dzielenia przez zera, oraz 
     * w przypadku kiedy scale jest za duże dla zadeklarowanego rodzaju zaokrąglenia (parametr roundingMode).  
     */
	public INumber divide(INumber other, int scale, ROUNDING_MODE roundingMode) throws ArithmeticException;
	
	/**
	 * Dzieli liczby używajac standardowego modelu zaokrąglania (HALF_UP)
	 * z podaną liczbą znaczących po przecinku (scale)
	 * @return TNumber
	 * @throws ArithmeticException
	 */
	public INumber divideStd(INumber other, int scale) throws ArithmeticException;
	

	/**
	 * @return The Number as double value (see BigDecimal.doubleValue())
	 * @see BigDecimal.doubleValue()
	 */
	public double asDouble();
	/**
	 * @return The Number as int value (see BigDecimal.intValue())
	 * @see BigDecimal.intValue()
	 */
	public int asInt();
	/**
	 * @return The Number as long value (see BigDecimal.longValue())
	 * @see BigDecimal.longValue()
	 */
	public long asLong();
	/**
	 * @return The Number as Integer value (see BigDecimal.intValue())
	 * @see BigDecimal.intValue()
	 */
	Integer asInteger();
	/**
	 * @return The Number as BigDecimal value
	 */
	public BigDecimal asBigDecimal();
	
	/**
	 * Zwraca wiekszą liczbę spośród bieżącej oraz podanej jako param
	 * @param val	Liczba do poronania z biezącą
	 * @return Liczba większa spośród bieżącej i i przekazanej tako parametr
	 */
	public INumber max(INumber val);
	/**
	 * Returns the smaller of this number and val; the counterpart of max.
	 */
	public INumber min(INumber val);

    /**
     * Returns this number multiplied by multiplicand; the implementation applies no rounding, so
     * the result scale is the sum of both scales.
     */
    public INumber multiply(INumber multiplicand); 
    /**
     * Returns a number with the opposite sign; zero stays zero.
     */
    public INumber negate();

    /**
     * Returns -1, 0 or 1 for a negative, zero or positive value, as BigDecimal.signum does.
     */
    public int signum();
	/**
	 * Returns this minus other; the counterpart of add.
	 */
	public INumber subtract(INumber other);
	/**
	 * Zwraca precyzję.
	 * Precyzja różni się od dokładności (scale) swoim znakiem. Dokładność jest wartością dodatnia, a precyzja ujemną 
	 * @return precyzję
	 */
	public int getPrecission();
	
	/**
	 * Metoda zaokrągla liczbę (HALF_UP) do scale miejsc po przecinku
	 * @param scale
	 * @return zaokraglona liczba
	 */
	INumber round(int scale);
	/**
	 * Like round(int) but with the given mode; see the ROUNDING_MODE constants for how each one
	 * treats a discarded fraction.
	 */
	INumber round(int scale, ROUNDING_MODE mode);
	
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
	 * @param dzielnik = dzielnik
	 * @return  dwuelementową tablicę, gdzie pierwszy element tablicy jest ilorazem wartości całkowitych, 
	 * 			a drugi resztą z dzielenia
	 */
	INumber[] divideAndRemainder(INumber dzielnik) throws ArithmeticException;

	/**
	 * metoda sprawdza czy liczba jest zerem
	 * @return 
	 * 		true -  gdy liczba jest zerem
	 * 		false - gdy liczba nie jest zerem
	 */
	boolean isZero(); 
	
	/**
	 * metoda sprawdza czy liczba jest większa od 0
	 * @return 
	 * 		true -  gdy liczba jest większa od 0
	 * 		false - gdy liczba nie jest większa od 0
	 * 		false - gdy liczba jest równa 0
	 */
	boolean isPositive(); 	
	
	/**
	 * metoda sprawdza czy liczba jest mniejsza od 0
	 * @return 
	 * 		true -  gdy liczba jest mniejsza od 0
	 * 		false - gdy liczba nie jest mniejsza od 0
	 * 		false - gdy liczba jest równa 0
	 */
	boolean isNegative(); 	
	
	/*
	 * metoda sprawdza czy liczba nie ma części ułamkowej
	 * @return
	 * 		true - gdy liczba nie ma cześci ułamkowej
	 * 		false - gdy liczba ma część ułamkową
	 */
	boolean isIntegral();
	
	/**przenosi przecinek o number pozycji
	 * @param number ile pozycji ma przenieść przecinek
	 * @return liczba
	 */
	INumber moveDecimalPoint(int number);
	
	
	/**
	 * Mirrors java.math.RoundingMode without HALF_EVEN and UNNECESSARY, so callers do not depend
	 * on the JDK enum directly.
	 */
	public enum ROUNDING_MODE {
		/**
		 * Rounding mode to round towards positive infinity. If the result is
		 * positive, behaves as for RoundingMode.UP; if negative, behaves as for
		 * RoundingMode.DOWN. Note that this rounding mode never decreases the
		 * calculated value.
		 */
		CEILING,
		/**
		 * Rounding mode to round towards zero. Always means no increment to the
		 * magnitude. For example, (2.5D).round(DOWN) is 2.
		 */
		DOWN,
		/**
		 * Rounding mode to round towards negative infinity. If the result is
		 * positive, behave as for RoundingMode.DOWN; if negative, behave as for
		 * RoundingMode.UP. Note that this rounding mode never increases the
		 * calculated value.
		 */
		FLOOR,
		/**
		 * Rounding mode to round towards "nearest neighbor" unless both
		 * neighbors are equidistant, in which case round down. Behaves as for
		 * RoundingMode.UP if the discarded fraction is >0.5; otherwise,
		 * behaves as for RoundingMode.DOWN.
		 */
		HALF_DOWN,
		/**
		 * Rounding mode to round towards "nearest neighbor" unless both
		 * neighbors are equidistant, in which case round up. Behaves as for
		 * RoundingMode.UP if the discarded fraction is >=0.5; otherwise,
		 * behaves as for RoundingMode.DOWN.
		 */
		HALF_UP,
		/**
		 * Rounding mode to round away from zero. <br/>
		 * Round up the magnitude of the result. For example, (1.5D).round(UP)
		 * is 2.
		 * @see ROUNDING_MODE
		 */
		UP
	}

}
