/*
 * Clamps BigDecimal values into the ranges of two fixed-point column sizes, 15 digits and 10
 * digits, each with 4 after the point. Each out-of-range value is logged before it is replaced.
 */
package pl.com.galnolix.sqldb;

import java.math.BigDecimal;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TSqlDataTruncation {

	/**
	 * The bounds are all nines: 11 integer digits for the 15,4 size and 6 for the 10,4 size, each
	 * with 4 decimals.
	 */
	private static final INumber MAX_15_4 = TNumbersFactory.createNumber("99999999999.9999");
	private static final INumber MIN_15_4 = TNumbersFactory.createNumber("-99999999999.9999");
	private static final INumber MAX_10_4 = TNumbersFactory.createNumber("999999.9999");
	private static final INumber MIN_10_4 = TNumbersFactory.createNumber("-999999.9999");
	
	/**
	 * Null passes through unchanged. An out-of-range value is logged as SEVERE to the journal, or
	 * to standard error when no journal is given, and replaced by the bound on its side. For
	 * example, 123456789012.5 becomes 99999999999.9999, and -200000000000 becomes
	 * -99999999999.9999.
	 */
	public static BigDecimal checkBigDecimal_15_4 (BigDecimal parLpValue, IEventJournal parLpEvents) {
		BigDecimal locLpToReturn = parLpValue;
		String locLpLog = null;
		
		if (locLpToReturn != null) {
			if (locLpToReturn.compareTo(MAX_15_4.asBigDecimal()) > 0
					|| locLpToReturn.compareTo(MIN_15_4.asBigDecimal()) < 0) {
				locLpLog = "Warto\u015b\u0107 ["+parLpValue.toString()+"] jest poza pola zakresem od "
						+MIN_15_4.toStringFormatted("0.00")+" do "+MAX_15_4.toStringFormatted("0.00");
				if (parLpEvents != null)
					parLpEvents.logEvent(Level.SEVERE, locLpLog);
				else
					System.err.println(locLpLog);
				
				// The integer part is enough to tell the sign here, because any out-of-range value
				// has a magnitude of at least one.
				if (locLpToReturn.toBigInteger().signum() < 0)
					locLpToReturn = MIN_15_4.asBigDecimal();
				else
					locLpToReturn = MAX_15_4.asBigDecimal();

			}
		}
		return locLpToReturn;
	}

	public static BigDecimal checkBigDecimal_10_4 (BigDecimal parLpValue, IEventJournal parLpEvents) {
		BigDecimal locLpToReturn = parLpValue;
		String locLpLog = null;
		
		if (locLpToReturn != null) {
			if (locLpToReturn.compareTo(MAX_10_4.asBigDecimal()) > 0
					|| locLpToReturn.compareTo(MIN_10_4.asBigDecimal()) < 0) {
				locLpLog = "Warto\u015b\u0107 ["+parLpValue.toString()+"] jest poza pola zakresem od "
						+MIN_10_4.toStringFormatted("0.00")+" do "+MAX_10_4.toStringFormatted("0.00");
				if (parLpEvents != null)
					parLpEvents.logEvent(Level.SEVERE, locLpLog);
				else
					System.err.println(locLpLog);
				
				if (locLpToReturn.toBigInteger().signum() < 0)
					locLpToReturn = MIN_10_4.asBigDecimal();
				else
					locLpToReturn = MAX_10_4.asBigDecimal();

			}
		}
		return locLpToReturn;
	}
}
