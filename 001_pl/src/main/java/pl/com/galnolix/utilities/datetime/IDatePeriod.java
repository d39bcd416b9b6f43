package pl.com.galnolix.utilities.datetime;

public interface IDatePeriod extends Comparable<IDatePeriod>
{
	/**
	 * Decides how TDatePeriod derives its start and stop dates; the declaration order also sets
	 * how periods compare.
	 */
	public enum PeriodType
	{
		ALL,			// Wszystkie
		BEGIN_AND_END, 	// Od,do
		DAYS_BACK,		// Ile dni wstecz,
		START_DAY,		// Od danego dnia do dnia dzisiejszego
		TODAY 			// Dzisiaj
	}

	int daysBack();

	PeriodType getPeriodType();

	/**
	 * Pierwsza data*/
	IDateTime startDate();

	/**
	 * Strona od aktywna jako wartość wyboru*/
	IDateTime startValue();

	/**
	 * Ostatnia data*/
	IDateTime stopDate();

	/**
	 * Strona do aktywna jako wartość wyboru*/
	IDateTime stopValue();

	/**
	 * Kopia okresu*/
	IDatePeriod duplicate();
}
