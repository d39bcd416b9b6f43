/*
 * Checked exception that callers must declare or catch. It is built from a message, with an
 * optional Throwable cause that Exception stores and returns from getCause.
 */
package pl.com.galnolix.pcm72db;

public class EHeadquartersModems extends Exception 
{
	 private static final long serialVersionUID = 1;
	 
	 public EHeadquartersModems( String message )
	 {
		 super( message );
	 }
	
	 public EHeadquartersModems( String message, String detailedMessage )
	 {
		 super( message );
	 }
	
	 public EHeadquartersModems( String message, Throwable cause )
	 {
		 super( message, cause );
	 }
	
	 public EHeadquartersModems( String message, String detailedMessage, Throwable cause )
	 {
		 super( message, cause );
	 }
	
	 public String getDetailedMessage()
	 {
		 return "";
	 }
}
