/*
 * Checked exception declared by icon loading and keypad construction, passed up to the caller.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

public class VisualKeypadException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public VisualKeypadException(Exception _e){
		super(_e);
	}
	public VisualKeypadException(){
		
	}
	public VisualKeypadException(String msg){
		super(msg);
	}
}
