/*
 * Contract for a date-time value that callers change in place: setters, assign and the add and
 * subtract methods all return void, and TDatePeriod copies one through duplicate.
 */
package pl.com.galnolix.utilities.datetime;

import java.util.Date;
import java.util.GregorianCalendar;

public interface IDateTime extends Comparable<IDateTime>
{
	void assign(IDateTime value);
	void assign(GregorianCalendar value);

	/**
	 * The numeric setters declare EInvalidDateTimeException, while setTime(Date) and both assign
	 * forms declare none.
	 */
	void setDate(int Year, int Month, int Day) throws EInvalidDateTimeException;
	void setTime(int Hour, int Minute, int Second) throws EInvalidDateTimeException;
	void setTime(Date d);

	boolean isValidDate(int Year, int Month, int Day);
	boolean isValidTime(int Hour, int Minute, int Second);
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
	 * TDatePeriod orders its periods with this comparison of start and stop dates.
	 */
	int compareTo( IDateTime aDateTime );
	void addDays( int days );
	void subtractDays( int days );
	int diffInDays( IDateTime aDateTime );
	IDateTime asDateOnly() throws EInvalidDateTimeException;

	String toStringFormatted( String aFormat );
	String toStringUnified();
	/**
	 * Each from-string parser declares EInvalidDateTimeException for text it cannot read.
	 */
	void fromStringUnified( String aValue ) throws EInvalidDateTimeException;
	void fromStringSOAP( String aValue ) throws EInvalidDateTimeException;
	void fromStringFormatted( String aValue, String aFormat ) throws EInvalidDateTimeException;
	java.util.Date getTime();
	java.util.GregorianCalendar getCalendar();

	byte[] toByteArray();
	void subtractMinutes(int minutes);
	void addMinutes(int minutes);
    void addMiliseconds(int miliseconds);

	IDateTime duplicate();
}
