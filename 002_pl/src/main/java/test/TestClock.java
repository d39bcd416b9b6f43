/*
 * Exercises the date-time and system-clock utilities. It builds two date-times, compares them in
 * days in both directions and prints the first. It then drives a system clock through start, a
 * manual setTime, stop and restart, with sleeps between the steps, while a local listener prints
 * each notification. Finally it prints the clock's current time.
 */
package test;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.systemclock.ISystemClock;
import pl.com.galnolix.utilities.systemclock.SystemTimeListener;
import pl.com.galnolix.utilities.systemclock.TSystemClockFactory;

public class TestClock {


	public static void main(String[] args) {
		
		// Pomiar czasu
		long startTime = System.currentTimeMillis();
		
		IDateTime d1 = null;
		try { 
			// 04 is an octal literal in Java; it equals 4 here because the digit is below 8,
			// whereas 08 or 09 would not compile.
			d1 = TDateTimeFactory.createDateTime(2007, 04, 12, 12, 12);

	    	IDateTime d2 = TDateTimeFactory.createDateTime(2007, 04, 11, 7, 12); 
		    
			// Both diffInDays results are discarded, so these two calls only run the comparison in
			// each direction.
			d1.diffInDays(d2); 

			d2.diffInDays(d1); 
		}
		catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		
		System.out.println(d1.toStringFormatted("yyyy-MM-dd HH:mm:ss:SS"));
		
		
		ISystemClock systemClock = TSystemClockFactory.createSystemClock(false);
		
		class TLocListener implements SystemTimeListener {

			public void notify(int year, int mounth, int day, int hour, int minute, int second) {
				System.out.println("Mies.: " + mounth + ", Dzien: " + day + ", Min: " + minute + ", Sec: " + second);
			}

		}
		
		TLocListener timeListener = new TLocListener();
		// The listener is registered before start, and the 5 s sleep that follows passes before
		// the clock is started.
		systemClock.registerListener(timeListener);
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		systemClock.start();

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// The clock keeps running across this jump, and the 10 s sleep after it leaves room for
		// listener output after the change.
		systemClock.setTime(2006, 7, 26, 12, 40, 15);

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		systemClock.stop();

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		systemClock.start();
		
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		// The final reading is taken after the restart, through getTimeInMillis, and turned back
		// into a date-time for printing.
		d1 = TDateTimeFactory.createDateTime(systemClock.getTimeInMillis());
		System.out.println(d1.toStringFormatted("dd.MM.yyyy hh:mm:ss"));
		
		
	}

}
