package eu.galnolix.pcutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Operacje na datach. */
public class DateUtil {

	public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

	/** Jednostka czasu dla dateTimeAfter. */
	public enum TimeUnit {
		SECOND(Calendar.SECOND), MINUTE(Calendar.MINUTE), HOUR(Calendar.HOUR_OF_DAY), DAY(Calendar.DAY_OF_MONTH);

		private final int calendarField;

		private TimeUnit(int calendarField) {
			this.calendarField = calendarField;
		}
	}

	public static Date now() {
		return new Date();
	}

	/** Dzisiejsza data, bez czasu. */
	public static Date today() {
		return firstTimeOfDay(new Date());
	}

	public static Date firstTimeOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Ostatnia chwila dnia (23:59:59.999). */
	public static Date lastTimeOfDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	public static Date dateAfter(Date date, int days) {
		return dateTimeAfter(date, days, TimeUnit.DAY);
	}

	public static Date dateBefore(Date date, int days) {
		return dateTimeAfter(date, -days, TimeUnit.DAY);
	}

	public static Date dateTimeAfter(Date date, int amount, TimeUnit unit) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(unit.calendarField, amount);
		return c.getTime();
	}

	/** 1 stycznia poprzedniego roku. */
	public static Date firstDayOfPreviousYear() {
		Calendar c = Calendar.getInstance();
		c.setTime(today());
		c.add(Calendar.YEAR, -1);
		c.set(Calendar.DAY_OF_YEAR, 1);
		return c.getTime();
	}

	public static String dateInFormat(Date date, String format) {
		return date == null ? "" : new SimpleDateFormat(format).format(date);
	}

	public static String dateInDefaultFormat(Date date) {
		return dateInFormat(date, DEFAULT_FORMAT);
	}

	public static String dateInYYYYMMDD(Date date) {
		return dateInFormat(date, "yyyyMMdd");
	}

	public static Date fromYYYYMMDD(String text) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(text, e);
		}
	}

	/** Data zapisana w wartości parametru (yyyyMMdd lub yyyy-MM-dd); pusta lub błędna - null. */
	public static Date parseDateFromParWartoscString(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		String t = text.trim();
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd" }) {
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			sdf.setLenient(false);
			try {
				if (t.length() == f.replace("'", "").length()) {
					return sdf.parse(t);
				}
			} catch (ParseException e) {
				// kolejny format
			}
		}
		return null;
	}
}
