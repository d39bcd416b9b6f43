/*
 * Creates two TSimpleMutex objects with the same number and calls create() on each in turn. It
 * prints "utworzony" after each call that returns normally and a stack trace otherwise, then
 * closes both.
 */
package test;

import pl.com.galnolix.mutex.TSimpleMutex;

public class TTestSimpleMutex {

    public static void main(String[] args) {

        TSimpleMutex mut1 = TSimpleMutex.create(4645);
        TSimpleMutex mut2 = TSimpleMutex.create(4645);

        System.out.print("Mutex 1 ");
        try {
            mut1.create();
            System.out.println("utworzony ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.print("Mutex 2 ");
        try {
            mut2.create();
            System.out.println("utworzony ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mut1.close();
        mut2.close();

        System.out.println("Koniec");

    }
}
