package pl.com.galnolix.utilities.datetime;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/* Klasa pomocnicza do operacji na dacie */
class TDateTime implements IDateTime {

	private GregorianCalendar localDate = null;
	
	/* podstawowy konstruktor - zwraca lokalną datę */
	TDateTime(){
		localDate = new GregorianCalendar();
		// Monday as first day of week affects getWeekInYear; every path that replaces localDate
		// repeats this call.
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
	}

	/* zwraca datę skonstruowaną na podstawie przekazanych wartości */
	TDateTime(int year, int month, int day) throws EInvalidDateTimeException {		
		// Months arrive as 1-12 here and are shifted to the calendar's 0-based months; every
		// getter adds the 1 back.
		localDate = new GregorianCalendar(year, month - 1, day);		
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		// GregorianCalendar is lenient, so out-of-range fields roll over (month 13 becomes January
		// of the next year); reading the fields back and comparing them is what rejects such
		// input.
		if (year != localDate.get(GregorianCalendar.YEAR)) throw new EInvalidDateTimeException("Rok jest nieprawidłowy");
		if (month != localDate.get(GregorianCalendar.MONTH) + 1) throw new EInvalidDateTimeException("Miesiąc jest nieprawidłowy");
		if (day != localDate.get(GregorianCalendar.DAY_OF_MONTH)) throw new EInvalidDateTimeException("Dzień jest nieprawidłowy");
	}

	/* zwraca datę skonstruowaną na podstawie przekazanych wartości */
	TDateTime(int year, int month, int day, int hour, int min) throws EInvalidDateTimeException {		
		localDate = new GregorianCalendar(year, month - 1, day, hour, min);
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		if (year != localDate.get(GregorianCalendar.YEAR)) throw new EInvalidDateTimeException("Rok jest nieprawidłowy");
		if (month != localDate.get(GregorianCalendar.MONTH) + 1) throw new EInvalidDateTimeException("Miesiąc jest nieprawidłowy");
		if (day != localDate.get(GregorianCalendar.DAY_OF_MONTH)) throw new EInvalidDateTimeException("Dzień jest nieprawidłowy");
		if (hour != localDate.get(GregorianCalendar.HOUR_OF_DAY)) throw new EInvalidDateTimeException("Godzina jest nieprawidłowa");
		if (min != localDate.get(GregorianCalendar.MINUTE)) throw new EInvalidDateTimeException("Minuta jest nieprawidłowa");
	}

	/* zwraca datę skonstruowaną na podstawie przekazanych wartości */
	TDateTime(int year, int month, int day, int hour, int min, int sec) throws EInvalidDateTimeException {		
		localDate = new GregorianCalendar(year, month - 1, day, hour, min, sec);
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		if (year != localDate.get(GregorianCalendar.YEAR)) throw new EInvalidDateTimeException("Rok jest nieprawidłowy");
		if (month != localDate.get(GregorianCalendar.MONTH) + 1) throw new EInvalidDateTimeException("Miesiąc jest nieprawidłowy");
		if (day != localDate.get(GregorianCalendar.DAY_OF_MONTH)) throw new EInvalidDateTimeException("Dzień jest nieprawidłowy");
		if (hour != localDate.get(GregorianCalendar.HOUR_OF_DAY)) throw new EInvalidDateTimeException("Godzina jest nieprawidłowa");
		if (min != localDate.get(GregorianCalendar.MINUTE)) throw new EInvalidDateTimeException("Wartość minut jest nieprawidłowa");
		if (sec != localDate.get(GregorianCalendar.SECOND)) throw new EInvalidDateTimeException("Wartość sekund jest nieprawidłowa");
	}

	/* zwraca nowo utworzoną datę na podstawie przekazanego obiektu daty */
	TDateTime(IDateTime data) {
		assign(data);
	}

	/* zwraca nowo utworzoną datę na podstawie przekazanego obiektu kalendarza */
	TDateTime(GregorianCalendar localDate) {
		assign(localDate);
	}

	/* zwraca nowo utworzoną datę na podstawie tablicy bajtów (format z toByteArray) */
	TDateTime(byte byteArray[]) throws EInvalidDateTimeException {
		// Expects the decimal digits written by toByteArray: yyyy MM dd HH mm ss and four
		// millisecond digits, 18 digits in all. A year below 1000 gives fewer digits, so the
		// substrings shift or run short.
		String value = new BigInteger(byteArray).toString();
		int year = new Integer(value.substring(0,4));
		int month = new Integer(value.substring(4,6));
		int day = new Integer(value.substring(6,8));
		int hour = new Integer(value.substring(8,10));
		int minute = new Integer(value.substring(10,12));
		int second = new Integer(value.substring(12,14));
		// Milliseconds take four digits, e.g. 2015-03-07 08:05:09.042 encodes as
		// "201503070805090042".
		int milis = new Integer(value.substring(14,18));
		
		localDate = new GregorianCalendar(year,month-1,day,hour,minute,second);
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
		// Set after construction because the six-field constructor has no millisecond argument.
		localDate.set(GregorianCalendar.MILLISECOND, milis);
		
		if (year != localDate.get(GregorianCalendar.YEAR)) throw new EInvalidDateTimeException("Rok jest nieprawidłowy");
		if (month != localDate.get(GregorianCalendar.MONTH) + 1) throw new EInvalidDateTimeException("Miesiąc jest nieprawidłowy");
		if (day != localDate.get(GregorianCalendar.DAY_OF_MONTH)) throw new EInvalidDateTimeException("Dzień jest nieprawidłowy");
		if (hour != localDate.get(GregorianCalendar.HOUR_OF_DAY)) throw new EInvalidDateTimeException("Godzina jest nieprawidłowa");
		if (minute != localDate.get(GregorianCalendar.MINUTE)) throw new EInvalidDateTimeException("Wartość minut jest nieprawidłowa");
		if (second != localDate.get(GregorianCalendar.SECOND)) throw new EInvalidDateTimeException("Wartość sekund jest nieprawidłowa");
		// Rejects millisecond values the calendar would roll into the next second, such as 1500.
		if (milis != localDate.get(GregorianCalendar.MILLISECOND)) throw new EInvalidDateTimeException("Wartość milisekund jest nieprawidłowa");
	}

	/* przypisuje nową wartosc daty poprzez konwersję z obiektu GregorianCalendar */
	public void assign(GregorianCalendar data) {
		// Only fields down to seconds are copied, so milliseconds become 0 and the source
		// calendar's time zone is dropped in favour of the default one.
		localDate = new GregorianCalendar(data.get(GregorianCalendar.YEAR),data.get(GregorianCalendar.MONTH),data.get(GregorianCalendar.DAY_OF_MONTH),data.get(GregorianCalendar.HOUR_OF_DAY),data.get(GregorianCalendar.MINUTE),data.get(GregorianCalendar.SECOND));                
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
	}
	
	/* przypisuje nową wartosc daty poprzez konwersję z obiektu IDateTime */
	public void assign(IDateTime data) {
		// Milliseconds of the source are not carried over; a copy can compare as less than its
		// source when those differ.
		localDate = new GregorianCalendar(data.getYear(),data.getMonth()-1,data.getDay(),data.getHour(),data.getMinute(),data.getSecond());                
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
	}

	/* konwertuje obiekt data do obieku bazowego - data bez czasu */
	public IDateTime asDateOnly() throws EInvalidDateTimeException {
		// Builds a new object at midnight; this object is left unchanged.
		return new TDateTime(getYear(), getMonth(), getDay());
	}

	/* ustawia wartość daty, throws EInvalidDateTimeException, */
	public void setDate(int year, int month, int day) throws EInvalidDateTimeException {		
		// Keeps the current hour, minute and second; the new calendar is only assigned after all
		// checks pass, so a failed call leaves the object unchanged and also resets milliseconds
		// to 0 on success.
		GregorianCalendar newData = new GregorianCalendar(year, month - 1, day, getHour(), getMinute(), getSecond());
		if (year != newData.get(GregorianCalendar.YEAR)) throw new EInvalidDateTimeException("Rok jest nieprawidłowy");
		if (month != newData.get(GregorianCalendar.MONTH) + 1) throw new EInvalidDateTimeException("Miesiąc jest nieprawidłowy");
		if (day != newData.get(GregorianCalendar.DAY_OF_MONTH)) throw new EInvalidDateTimeException("Dzień jest nieprawidłowy");
		localDate = newData;
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
	}
	
	/* ustawia wartosc czasu, throws EInvalidDateTimeException, */
	public void setTime(int hour, int minute, int sec) throws EInvalidDateTimeException {
		// Keeps the current date; on success milliseconds become 0.
		GregorianCalendar newData = new GregorianCalendar(getYear(), getMonth()-1, getDay(), hour, minute, sec);
		if (hour != newData.get(GregorianCalendar.HOUR_OF_DAY)) throw new EInvalidDateTimeException("Godzina jest nieprawidłowa");
		if (minute != newData.get(GregorianCalendar.MINUTE)) throw new EInvalidDateTimeException("Wartość minut jest nieprawidłowa");
		if (sec != newData.get(GregorianCalendar.SECOND)) throw new EInvalidDateTimeException("Wartośc sekund jest nieprawidłowa");
		localDate = newData;
		localDate.setFirstDayOfWeek(GregorianCalendar.MONDAY);
	}
	
	/* sprawdza czy wartości daty są poprawne */
	public boolean isValidDate(int year, int month, int day) {
		GregorianCalendar newData = new GregorianCalendar(year, month - 1, day);		
		if (year != newData.get(GregorianCalendar.YEAR)) return false;
		if (month != newData.get(GregorianCalendar.MONTH) + 1) return false;
		if (day != newData.get(GregorianCalendar.DAY_OF_MONTH)) return false;
		return true;
	}
		
	/* sprawdza czy wartości czasu są poprawne */
	public boolean isValidTime(int hour, int minute, int sec) {		
		// Uses this object's date so that validation sees the same calendar context as setTime.
		GregorianCalendar newData = new GregorianCalendar(getYear(), getMonth() - 1, getDay(), hour, minute, sec);		
		if (hour != newData.get(GregorianCalendar.HOUR_OF_DAY)) return false;
		if (minute != newData.get(GregorianCalendar.MINUTE)) return false;
		if (sec != newData.get(GregorianCalendar.SECOND)) return false;
		return true;
	}
		
	/* sprawdza czy rok z daty jest przestępny */
	public boolean isLeapYear() {
		return localDate.isLeapYear(getYear());
	}

	/* zwraca  rok z daty */
	public int getYear() {
		return localDate.get(GregorianCalendar.YEAR);
	}

	/* zwraca  miesiąc z daty */
	public int getMonth() {		
		return localDate.get(GregorianCalendar.MONTH) + 1;
	}

	/* zwraca  dzień z daty */
	public int getDay() {
		return localDate.get(GregorianCalendar.DAY_OF_MONTH);
	}

	/* zwraca  godzinę z daty */
	public int getHour() {
		return localDate.get(GregorianCalendar.HOUR_OF_DAY);
	}
	
	/* zwraca  minutę z daty */
	public int getMinute() {
		return localDate.get(GregorianCalendar.MINUTE);
	}

	/* zwraca  sekundę z daty */
	public int getSecond() {
		return localDate.get(GregorianCalendar.SECOND);
	}

	/* zwraca  milisekundę z daty */
	public int getMillisecond() {
		return localDate.get(GregorianCalendar.MILLISECOND);
	}

	/* zwraca  dzień tygodnia dla daty */
	public int getDayInWeek(){
		switch(localDate.get(GregorianCalendar.DAY_OF_WEEK)) {
			case GregorianCalendar.MONDAY:  return 1;
			case GregorianCalendar.TUESDAY : return 2;
			case GregorianCalendar.WEDNESDAY: return 3;
			case GregorianCalendar.THURSDAY: return 4;
			case GregorianCalendar.FRIDAY: return 5;
			case GregorianCalendar.SATURDAY: return 6;
			case GregorianCalendar.SUNDAY: return 7;
		}
		// Not reached for valid DAY_OF_WEEK values; Monday is the fallback.
		return 1;
	}

	/* zwraca  dzień w roku dla daty */
	public int getDayInYear() {
		return localDate.get(GregorianCalendar.DAY_OF_YEAR);
	}
	
	/* zwraca  tydzień w roku dla daty */
	public int getWeekInYear(){		
		// Week numbering depends on the Monday first-day setting and on the default locale's
		// minimal days in first week.
		return localDate.get(GregorianCalendar.WEEK_OF_YEAR);
	}

	/* porownuje date z przekazanym parametrem */
	public int compareTo(IDateTime data) {
		// Compares field by field, including milliseconds, so two objects are equal only if they
		// match to the millisecond.
		if (getYear() < data.getYear()) return -1;
		if (getYear() > data.getYear()) return 1;
		if (getMonth() < data.getMonth()) return -1;
		if (getMonth() > data.getMonth()) return 1;
		if (getDay() < data.getDay()) return -1;
		if (getDay() > data.getDay()) return 1;
		if (getHour() < data.getHour()) return -1;
		if (getHour() > data.getHour()) return 1;
		if (getMinute() < data.getMinute()) return -1;
		if (getMinute() > data.getMinute()) return 1;
		if (getSecond() < data.getSecond()) return -1;
		if (getSecond() > data.getSecond()) return 1;
		if (getMillisecond() < data.getMillisecond()) return -1;
		if (getMillisecond() > data.getMillisecond()) return 1;
		return 0;
	}
	
	/* dodaje liczbe dni do daty */
	public void addDays(int days){
		localDate.add(GregorianCalendar.DATE,days);
	}
	
	/* odejmuje liczbe dni od daty */
	public void subtractDays(int days){
		localDate.add(GregorianCalendar.DATE,-1*days);
	}

	/* odejmuje liczbe minut od daty */
	public IDateTime subtractMinutes(int minutes){
		localDate.add(GregorianCalendar.MINUTE,-1*minutes);
		return this;
	}

	/* dodaje liczbe milisekund do daty */
	public void addMiliseconds(int msec){
		localDate.add(GregorianCalendar.MILLISECOND,msec);
	}
	
	/* dodaje liczbe minut do daty */
	public IDateTime addMinutes(int minutes){
		localDate.add(GregorianCalendar.MINUTE,minutes);
		return this;
	}

	/* dodaje liczbe sekund do daty */
	public IDateTime addSeconds(int seconds){
		localDate.add(GregorianCalendar.SECOND,seconds);
		return this;
	}

	/* zwraca  liczbę dni dla podanego roku */
	private int getYearLen(int rok){
		// Uses this object's calendar rules for leap years, so the answer is independent of which
		// date this object holds.
		return localDate.isLeapYear(rok)?366:365;
	}
	
	/* zwraca  ile dni występuje pomiędzy datą data a bieżaca datą */
	public int diffInDays(IDateTime data) {	
		int result = 0;
		// compareTo also sees time of day, so two moments on the same day still enter this branch
		// and yield 0 days.
		if (data.compareTo(this) < 0){
			int startYear = data.getYear(), stopYear = this.getYear();
			if (startYear==stopYear){
				result = this.getDayInYear() - data.getDayInYear(); 
			}else{
				// Sums the rest of the first year, whole middle years and the day-of-year reached
				// in the last one; for 2019-12-30 to 2021-01-02 that is 1 + 366 + 2 = 369.
				for (int year=startYear;year<=stopYear;year++){
					if (year==startYear){
						result += getYearLen(year)-data.getDayInYear();
					}else if(year==stopYear){
						result += this.getDayInYear();
					}else{
						result += getYearLen(year);
					}
				}//for
			}//else			
		} else if (data.compareTo(this) > 0){		
			int startYear = this.getYear(), stopYear = data.getYear();
			if (startYear==stopYear){
				result = data.getDayInYear() - this.getDayInYear(); 
			}else{
				for (int year=startYear;year<=stopYear;year++){
					if (year==startYear){
						result += getYearLen(year)-this.getDayInYear();
					}else if(year==stopYear){
						result += data.getDayInYear();
					}else{
						result += getYearLen(year);
					}
				}//for
			}//else
			// Same sum computed with the dates swapped, then negated.
			result *= -1;
		} else {
			// daty sa sobie rowne
			result = 0 ;
		}
		return result;
	}
			
	/* formatuje date i czas do stringa i zwraca */
	public String toStringFormatted(String fmt) {
		// A new formatter each call; SimpleDateFormat instances are not thread-safe.
		SimpleDateFormat sdf  = new SimpleDateFormat(fmt);
		String result = "";
		result = sdf.format(localDate.getTime());
		return result;	
	}
	
	/* formatuje date i czas do stringa i zwraca */
	@Override
	public String toString() {		
		return toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS");		
	}
	
	/* konwertuje string na date wg podanego formatu */
	public void fromStringFormatted(String fmt, String value) throws EInvalidDateTimeException {
		SimpleDateFormat sdf  = new SimpleDateFormat(fmt);		
		try{
			// Non-lenient parsing rejects values like month 13 instead of rolling them over.
			sdf.setLenient(false);
			Date data = sdf.parse(value);			
			// localDate is only changed when parsing succeeds.
			localDate.setTime(data);
		}catch(ParseException e){
			throw new EInvalidDateTimeException("Błąd podczas tworzenia daty, format: " + fmt + ", wartość: " + value, e);
		}
	}
	
	/* konwertuje string w formacie jednolitym na date */
	public void fromStringUnified(String value) throws EInvalidDateTimeException {
		// Same 17-digit layout as toStringUnified, so the two round-trip, milliseconds included.
		String fmt = "yyyyMMddHHmmssSSS";
		SimpleDateFormat sdf  = new SimpleDateFormat(fmt);		
		try{
			sdf.setLenient(false);
			Date data = sdf.parse(value);
			localDate.setTime(data);
		}catch(ParseException e){
			throw new EInvalidDateTimeException("Błąd podczas tworzenia daty, format: " + fmt + ", wartość: " + value, e);
		}
	}	
	
	public void fromStringSOAP(String value) throws EInvalidDateTimeException {
		String fmt = "yyyy-MM-dd HH:mm:ss";	
		SimpleDateFormat sdf  = new SimpleDateFormat(fmt);
		
		// znak rozdzielający datę i czas (np. 'T') zamieniany na spację
		StringBuilder sb = new StringBuilder(value);
		// Replaces the character at index 10 whatever it is; shorter input is left as it is and
		// fails parsing. Trailing text after the seconds, such as a fraction or zone, is ignored
		// by parse.
		if (sb.length() >= 11) {
			sb.setCharAt(10, ' ');
		}
		
		try {
			sdf.setLenient(false);
			// Parsed in the default time zone; any zone suffix in the input has no effect.
			Date data = sdf.parse(sb.toString());
			localDate.setTime(data);
		} catch (ParseException e) {
			throw new EInvalidDateTimeException("Błąd podczas tworzenia daty, format: " + fmt + ", wartość: " + value, e);
		}
	}

	/* formatuje date i czas do stringa (format jednolity) i zwraca */
	public String toStringUnified() {		
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(localDate.getTime());		
	}
	
	/* czas obiektu jako obiekt Date */
	public Date getTime() {		
		return localDate.getTime();				
	}

	/* czas obiektu jako obiekt GregorianCalendar */
	public GregorianCalendar getCalendar() {
		// Returns a new calendar without milliseconds, so changes to it never reach this object.
		return new GregorianCalendar(getYear(),getMonth()-1,getDay(),getHour(),getMinute(),getSecond());				
	}

	/* czas obiektu jako tablica bajtów */
	public byte[] toByteArray() {
		/* metoda bazuje na reprezentacji wartości jako BigInt */
		String value = "";
		// Year is padded to four digits, so years above 9999 produce a longer string and break the
		// fixed offsets the byte-array constructor reads.
		value += String.format("%04d", getYear());
		value += String.format("%02d", getMonth());
		value += String.format("%02d", getDay());
		value += String.format("%02d", getHour());
		value += String.format("%02d", getMinute());
		value += String.format("%02d", getSecond());
		// Four digits although milliseconds never exceed 999, matching the 14-18 substring in the
		// byte-array constructor.
		value += String.format("%04d", getMillisecond());
		BigInteger result = new BigInteger(value);
		// The digit string is turned into a number, so leading zeros of the year vanish in
		// decoding.
		return result.toByteArray();
	}

	/* ustawia czas obiektu z java.util.Date */
	public void setTime(Date data) {
		localDate.setTime(data);				
	}

	/* zwraca kopię obiektu */
	public IDateTime duplicate() {
		// Copies the exact moment, milliseconds included.
		TDateTime copy = new TDateTime();
		copy.setTime(getTime());
		return copy;		
	}
	
	/**
	 * hashCode is overridden alongside this method.
	 */
	@Override
	public int hashCode()
	{
		return toStringUnified().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof IDateTime){
			if (this.compareTo((IDateTime)obj) == 0) 
				return true;			
			else
				return false;
		}
		return false;
		
	}
}
