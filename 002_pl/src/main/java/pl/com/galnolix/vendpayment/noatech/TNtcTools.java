package pl.com.galnolix.vendpayment.noatech;

import java.math.BigDecimal;

class TNtcTools {

	/**
	 * function converting an amount to the NTC protocol form (value multiplied by 1000).
	 */
	static String convertValue(final BigDecimal value) {
		// intValue truncates below a thousandth and overflows above about 2.1 million units.
		return String.valueOf(value.multiply(BigDecimal.valueOf(1000)).intValue());
	}

	/**
	 * function converting an NTC protocol value back to an amount (divided by 1000, two decimal places)
	 */
	static BigDecimal convertValue(final String value) {
		// Result is rounded half up to two places, so "12345" gives 12.35.
		return new BigDecimal(value).divide(BigDecimal.valueOf(1000), 2, BigDecimal.ROUND_HALF_UP);
	}

}
