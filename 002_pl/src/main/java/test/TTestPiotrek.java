/*
 * Sets a fixed calendar date on a duplicated date-time and prints its day of the week and then the
 * value itself; if setDate rejects the date, the trace is printed and the copy is still printed.
 */
package test;

import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TTestPiotrek {

    public static void main(String[] args) {
        
        
        IDateTime dateTime = TDateTimeFactory.createDateTime();        
        dateTime = dateTime.duplicate();
        
        try {
            dateTime.setDate(2017, 10, 1);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
        }
        
        System.out.println(dateTime.getDayInWeek());
        
        System.out.println(dateTime);
        
    }
}
