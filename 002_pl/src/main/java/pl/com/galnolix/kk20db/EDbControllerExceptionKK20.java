/*
 * Checked exception for database controller failures; the message and optional cause go to
 * Exception, and the details argument taken by two constructors is not kept.
 */
package pl.com.galnolix.kk20db;

/**
 * Ogólny wyj¹tek bazy danych
 */
public class EDbControllerExceptionKK20 extends Exception {
	private static final long serialVersionUID = 1L;

	public EDbControllerExceptionKK20(String what, String details){
		super(what);
	}
	public EDbControllerExceptionKK20(String what, Throwable cause) {
		super(what, cause);
	}
	public EDbControllerExceptionKK20(String what){
		super(what);
	}
	public EDbControllerExceptionKK20(String what, String details, Throwable cause) {
		super(what,cause);
	}

	public String getDetailedMessage(){
		return "";
	}
}
