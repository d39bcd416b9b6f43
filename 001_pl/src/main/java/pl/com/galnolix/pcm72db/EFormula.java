/*
 * Checked exception, so callers must declare or catch it. Each constructor takes a message, and
 * two of them also take a Throwable cause that Exception keeps for getCause.
 */
package pl.com.galnolix.pcm72db;

public class EFormula extends Exception 
{
	 private static final long serialVersionUID = 1;
	 
	 public EFormula( String message )
	 {
		 super( message );
	 }
	
	 public EFormula( String message, String detailedMessage )
	 {
		 super( message );
	 }
			 
	 public EFormula( String message, Throwable cause )
	 {
		 super( message, cause );
	 }
	
	 public EFormula( String message, String detailedMessage, Throwable cause )
	 {
		 super( message, cause );
	 }
	
	 public String getDetailedMessage()
	 {
		 return "";
	 }
}
