/*
 * Checked exception that callers must declare or catch. Its constructors take a message, and two
 * of them also take a Throwable cause that Exception keeps for getCause.
 */
package pl.com.galnolix.pcm72db;

public class EPcmCashierShift extends Exception 
{
	 private static final long serialVersionUID = 1;
	 
	 public EPcmCashierShift( String message )
	 {
		 super( message );
	 }
	
	 public EPcmCashierShift( String message, String detailedMessage )
	 {
		 super( message );
	 }
	 public EPcmCashierShift( String message, Throwable cause )
	 {
		 super( message, cause );
	 }
	
	 public EPcmCashierShift( String message, String detailedMessage, Throwable cause )
	 {
		 super( message, cause );
	 }
	
	 public String getDetailedMessage()
	 {
		 return "";
	 }
}
