/*
 * Builds five structures, each holding an integer field Ilosc with values 1 to 5, wraps the array
 * in a closable iterator and prints each value in array order before closing the iterator.
 * Exceptions from the iterator are printed instead of being propagated.
 */
package test;

import java.util.ArrayList;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

public class TTestUdrTableIterator {
	
	public static void main(String[] args){
		
		TBasicUdrStruct t1 = new TBasicUdrStruct();
		TBasicUdrStruct t2 = new TBasicUdrStruct();
		TBasicUdrStruct t3 = new TBasicUdrStruct();
		TBasicUdrStruct t4 = new TBasicUdrStruct();
		TBasicUdrStruct t5 = new TBasicUdrStruct();

		t1.addIntegerValue("Ilosc", new Integer(1));		
		t2.addIntegerValue("Ilosc", new Integer(2));		
		t3.addIntegerValue("Ilosc", new Integer(3));		
		t4.addIntegerValue("Ilosc", new Integer(4));		
		t5.addIntegerValue("Ilosc", new Integer(5));		
	
		UdrStruct[] udrTab = {t1, t2, t3, t4, t5};
		
		ArrayList polne = new ArrayList();
		
		polne.add(t5);
		polne.add(t4);
		polne.add(t3);
		polne.add(t2);
		polne.add(t1);
		
		// The iterator walks udrTab, so it prints 1 to 5 in order regardless of the reversed list
		// built above.
		UdrClosableIterator tI = UdrFactory.udrStructTab2ClosableIterator(udrTab); 

		try {
			// next() advances the iterator and returns false once it is exhausted; getCurrentValue
			// is read only after a true result.
			while(tI.next()){
				UdrStruct us = tI.getCurrentValue();
				System.out.println(us.getFieldIntegerValue("Ilosc"));
			}
			// The iterator is closed only on the normal path, because an exception skips this
			// line.
			tI.close();
		} catch (UdrException e) {
			e.printStackTrace();
		}
	}
}
