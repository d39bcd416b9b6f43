/*
 * Defines a date-time value that can be compared, set from calendars, dates, strings or fields,
 * and shifted by days, minutes, seconds or milliseconds. It reads back as fields, Date,
 * GregorianCalendar, formatted or unified strings, or bytes.
 */
package pl.com.galnolix.utilities.datetime;

import java.util.Date;
import java.util.GregorianCalendar;

public interface IDateTime extends Comparable<IDateTime> {
	
	/**
	 * The void setters and assign overloads can only take effect by changing the receiver's state.
	 */
	void assign(GregorianCalendar javaCalendar);


	void assign(IDateTime dateTime);


	IDateTime asDateOnly() throws EInvalidDateTimeException;

	void setDate(int rok, int miesiac, int dzien)
		throws EInvalidDateTimeException;
	
	void setTime( int hour, int minute, int second)
		throws EInvalidDateTimeException;
	
	void setTime(Date date);


	boolean isValidDate( int rok, int miesiac, int dzien);

	boolean isValidTime( int godzina, int minuta, int sekunda);

	boolean isLeapYear();


	int getYear();

	int getMonth();

	int getDay();


	int getHour();

	int getMinute();

	int getSecond();

	int getMillisecond();

	int getDayInWeek();

	int getDayInYear();

	int getWeekInYear();


	/**
	 * This redeclares the Comparable method, so values can be sorted or kept in ordered
	 * collections through that interface.
	 */
	int compareTo(IDateTime dateTime);


	void addDays( int iloscDni);

	void subtractDays( int iloscDni);
	
	int diffInDays(IDateTime dateTime);


	String toStringFormatted(String format);

	String toStringUnified();

	void fromStringUnified(String initial)
		throws EInvalidDateTimeException;
	
	void fromStringSOAP(String initial)
		throws EInvalidDateTimeException;


	void fromStringFormatted(String initial, String format)
		throws EInvalidDateTimeException;


	Date getTime();

	GregorianCalendar getCalendar();



	
    byte[] toByteArray();

	/**
	 * Whether the returned value is the receiver or a new object is not fixed here, so callers
	 * should use the result.
	 */
	public IDateTime subtractMinutes( int minSubstract);
	
	public IDateTime addMinutes( int minAdd);
	
	public void addMiliseconds( int msToAdd);

	public IDateTime addSeconds( int secToAdd);
	
	public IDateTime duplicate();
}
