package eu.galnolix.ui.converters;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formatowanie wartości właściwości do tekstu (liczby wzorcem DecimalFormat, daty yyyy-MM-dd). */
public class TPropertyFormater {

	public static final Locale LOCALE = new Locale("pl", "PL");

	public static final String DATE_FORMAT = "yyyy-MM-dd";

	public static DecimalFormat createDecimalFormat(String pattern) {
		DecimalFormat f = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(LOCALE));
		f.setParseBigDecimal(true);
		return f;
	}

	public static String formatBigDecimal(BigDecimal value, String pattern) {
		return value == null ? "" : createDecimalFormat(pattern).format(value);
	}

	public static String convertValueToString(Object value, String pattern) {
		if (value == null) {
			return "";
		}
		if (value instanceof Number) {
			return createDecimalFormat(pattern).format(value);
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
		}
		return value.toString();
	}
}
