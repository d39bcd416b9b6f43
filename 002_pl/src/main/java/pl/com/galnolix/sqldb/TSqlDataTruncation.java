/*
 * Checks decimals against two fixed ranges, ±99999999999.9999 and ±999999.9999. A value out of
 * range is reported at SEVERE to the given journal, or to standard error when there is none. The
 * check methods then clamp it to the nearer bound, while isBigDecimal_15_4 only reports it and
 * returns false. A null passes every check unchanged.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TSqlDataTruncation {

	// ############################################
	// ############################################
	// ############################################
	//
	//
	// PRZYCINANIE WARTOSCI DO ZAZWOLONEGO ZAKRESU
	// W SQL I/LUB UDR
	//
	// ############################################
	// ############################################
	// ############################################
	
	
	
	// liczba, wartość graniczna
	private final static INumber MAX_15_4= TNumbersFactory.createNumber("99999999999.9999");
	/**
	 * The bounds hold 15 digits with 4 after the point: 11 integer digits plus 4 fraction digits.
	 */
	private final static INumber MIN_15_4= TNumbersFactory.createNumber("-99999999999.9999");

//	liczba
	private final static INumber MAX_10_4= TNumbersFactory.createNumber("999999.9999");
	/**
	 * The bounds hold 10 digits with 4 after the point: 6 integer digits plus 4 fraction digits.
	 */
	private final static INumber MIN_10_4= TNumbersFactory.createNumber("-999999.9999");
	
	
	// ##### ######
	// NUMERY PRZYCINANE     
	
	public static BigDecimal checkBigDecimal_15_4(BigDecimal bigdec, IEventJournal journal){
		// compareTo ignores scale, so 99999999999.99990 counts as in range.
		if( bigdec != null && (bigdec.compareTo(MAX_15_4.asBigDecimal()) > 0 || bigdec.compareTo(MIN_15_4.asBigDecimal()) <0)){
			String err = "Wartość ["+bigdec.toString()+"] jest poza pola zakresem od "+MIN_15_4.toStringFormatted("0.00")+" do "+MAX_15_4.toStringFormatted("0.00");
			if(journal !=null)
				journal.logEvent(Level.SEVERE, err);
			else
				System.err.println(err);

			// Any value that gets here has a magnitude above 10^11, so the sign of its integer
			// part matches its own sign; for example, 123456789012.5 becomes MAX_15_4.
			if(bigdec.toBigInteger().signum() < 0)
				bigdec = MIN_15_4.asBigDecimal();
			else
				bigdec = MAX_15_4.asBigDecimal();
		}
		return bigdec;
	}
	

	/**
	 * Uses the same range test and log message as checkBigDecimal_15_4 but leaves the value
	 * unchanged.
	 */
	public static boolean isBigDecimal_15_4(BigDecimal bigdec, IEventJournal journal){
		if( bigdec != null && (bigdec.compareTo(MAX_15_4.asBigDecimal()) > 0 || bigdec.compareTo(MIN_15_4.asBigDecimal()) <0)){
			String err = "Wartość ["+bigdec.toString()+"] jest poza zakresem od "+MIN_15_4.toStringFormatted("0.00")+" do "+MAX_15_4.toStringFormatted("0.00");
			if(journal !=null)
				journal.logEvent(Level.SEVERE, err);
			else
				System.err.println(err);

			return false;
		}
		return true;
	}

	
	public static BigDecimal checkBigDecimal_10_4(BigDecimal bigdec, IEventJournal journal){
		if( bigdec != null && (bigdec.compareTo(MAX_10_4.asBigDecimal()) > 0 || bigdec.compareTo(MIN_10_4.asBigDecimal()) <0)){
			String err = "Wartość ["+bigdec.toString()+"] jest poza pola zakresem od "+MIN_10_4.toStringFormatted("0.00")+" do "+MAX_10_4.toStringFormatted("0.00");
			if(journal !=null)
				journal.logEvent(Level.SEVERE, err);
			else
				System.err.println(err);

			// For example, -1234567.5 has a negative integer part and becomes -999999.9999.
			if(bigdec.toBigInteger().signum() < 0)
				bigdec = MIN_10_4.asBigDecimal();
			else
				bigdec = MAX_10_4.asBigDecimal();
		}
		return bigdec;
	}

	
	
	
	
}
