/*
 * Checked exception that carries only a message text.
 */
package pl.com.galnolix.mplatform;

public class EMcuIdException  extends Exception{

    private static final long serialVersionUID = 1L;

    public EMcuIdException(String komunikat) {
        super(komunikat);
    }    
}
