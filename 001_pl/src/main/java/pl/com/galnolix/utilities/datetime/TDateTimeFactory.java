package pl.com.galnolix.utilities.datetime;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Public entry point; the implementation classes are package-private and reached only through
 * these methods.
 */
public class TDateTimeFactory {

	/* zwraca  nowo utworzoną datę na podstawie tablicy bajtów */
	public static IDateTime createDateTime(byte byteArray[]) throws EInvalidDateTimeException {
		return new TDateTime(byteArray);
	}

	/* zwraca  nowo utworzoną datę na podstawie przekazanego formatu oraz stringu do konwersji	 */
	public static IDateTime createDateTime(String fmt, String value) throws EInvalidDateTimeException {
		// Starts from the current time, then overwrites it; a parse failure throws, so no
		// half-built object is returned.
		IDateTime result =  new TDateTime();
		result.fromStringFormatted(fmt,value);
		return result;
	}	
	
	/* zwraca  nowo utworzoną datę na podstawie stringu w formacie jednolitym */
	public static IDateTime createDateTimeUnified(String value) throws EInvalidDateTimeException {
		IDateTime result =  new TDateTime();
		result.fromStringUnified(value);
		return result;
	}	
	
	/* zwraca datę utworzoną przez konwersję w formacie WebService */
	public static IDateTime createDateTimeSOAP(String value) throws EInvalidDateTimeException {
		IDateTime result = new TDateTime();
		result.fromStringSOAP(value);
		return result;
	}

	/* zwraca nowo utworzoną datę zgodną z podaną wartością czasu millis */
	public static IDateTime createDateTime(long millis) {
		IDateTime result =  new TDateTime();
		result.setTime(new Date(millis));
		return result;		
	}

	/* zwraca nowo utworzoną datę zgodną z podaną datą */
	public static IDateTime createDateTime(Date data) {
		IDateTime result =  new TDateTime();
		// Wraps the value in a new Date so the caller's object is not shared.
		result.setTime(new Date(data.getTime()));
		return result;		
	}

	/* zwraca  nowo utworzoną datę jako bieżący czas */
	public static IDateTime createDateTime() {
		return new TDateTime();
	}
	
	/* zwraca  nowo utworzoną datę na podstawie przekazanych wartości do konwersji	 */
	public static IDateTime createDateTime(int year, int month, int day) throws EInvalidDateTimeException {
		return new TDateTime(year,month,day);
	}
	
	/* zwraca  nowo utworzoną datę na podstawie przekazanych wartości do konwersji	 */
	public static IDateTime createDateTime(int year, int month, int day, int hour, int minute) throws EInvalidDateTimeException {
		return new TDateTime(year,month,day,hour,minute);
	}
	
	/* zwraca  nowo utworzoną datę na podstawie przekazanych wartości do konwersji	 */
	public static IDateTime createDateTime(int year, int month, int day, int hour, int minute, int sec) throws EInvalidDateTimeException {
		return new TDateTime(year,month,day,hour,minute,sec);
	}
	
	/* zwraca  nowo utworzoną datę na podstawie przekazanego obiektu daty	 */
	public static IDateTime createDateTime(IDateTime data) {
		// The object starts at the current time and is immediately overwritten by assign, dropping
		// milliseconds.
		TDateTime result =  new TDateTime();
		result.assign(data);
		return result;
	}

	/* zwraca  nowo utworzoną datę na podstawie przekazanego obiektu kalendarza */
	public static IDateTime createDateTime(GregorianCalendar cal) {
		TDateTime result =  new TDateTime();
		result.assign(cal);
		return result;
	}

	/* zwraca  nowo utworzony obiekt do pomiaru czasu */
	public static ITimeMeasure createTimeMeasure() {
		return new TTimeDiff();
	}

	/* zwraca  nowo utworzony obiekt przedziału czasu */
	public static ITimeInterval createInterval(String value) throws EInvalidDateTimeException {
		return new TTimeInterval(value);
	}	

	/* zwraca pusty obiekt okresu czasu */
	public static IDatePeriod createDateTimePeriod(){
		return new TDatePeriod();
	}
	
	/* zwraca obiekt okresu czasu podanego typu */
	public static IDatePeriod createDateTimePeriod(IDatePeriod.PeriodType pt){
		return new TDatePeriod(pt);
	}

	/* zwraca  nowo utworzony obiekt okresu czasu */
	public static IDatePeriod createDateTimePeriod(int qty, IDatePeriod.PeriodType pt) {
		return new TDatePeriod(qty,pt);
	}

	/* zwraca  nowo utworzony obiekt okresu czasu */
	public static IDatePeriod createDateTimePeriod(int qty, IDatePeriod.PeriodType pt, IDateTime start) {
		return new TDatePeriod(qty,pt,start);
	}

	/* zwraca  nowo utworzony obiekt okresu czasu */
	public static IDatePeriod createDateTimePeriod(int qty, IDatePeriod.PeriodType pt, IDateTime start, IDateTime stop) {
		return new TDatePeriod(qty,pt,start,stop);
	}

	/* zwraca najmniejszą z dwóch dat */
	public static IDateTime min(IDateTime first, IDateTime second) {
		// Null is treated as absent: with one null the other argument is returned, with both null
		// the result is null.
		if (first == null){
			return second;
		}else if (second == null){
			return first;
		} else {
			// On equal dates the first argument is returned.
			if (first.compareTo(second) > 0)
				return second;
			else
				return first;
		}				
	}	
}
