/*
 * Checked exception that carries an integer error code and an extra info text next to the standard
 * message, all three set by its single constructor.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

public class TMPLatformInterfaceException extends Exception {
    private static final long serialVersionUID = 1L;
    public int error=0;
    public String info;
    public TMPLatformInterfaceException( int ErrorNumber, String Info, String msg ) {
        super(msg);
        this.error=ErrorNumber;
        this.info = Info;
    }
    public String getInfo(){
        return info;
    }
    public int getError(){
        return error;
    }
}
