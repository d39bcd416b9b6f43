/*
 * Static entry point that returns a new TSpecificIdFactory on every call.
 */
package pl.com.galnolix.udridfactory;

public class TUdrIdFactory {

    public static IUdrIdFactory createIdFactory() {
        return new TSpecificIdFactory();
    }
}
